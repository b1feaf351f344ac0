package xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Adds virtual tracks to the array parser. A vt-array element holds vt elements, each made into a
 * VirtualTrack from its attributes, with optional 2-D float-arrays sPoints and ePoints inside it;
 * the closing vt-array stores the VirtualTrack[] in VTHM under the vt-array name.
 */
public class Sax_VT extends Sax_Array
{
	private final static String KEY_VA="vt-array",KEY_VT="vt",KEY_SP="sPoints",KEY_EP="ePoints";
	
	HashMap<String,Object> VTHM=new HashMap<String,Object>();//存放所有虚拟轨道数组
	
	private String vtName;
	private VirtualTrack curVT;
	private ArrayList<VirtualTrack> vtL=new ArrayList<VirtualTrack>();
	
	public Object getVT(String name)
	{
		return VTHM.get(name);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		if(qName.equals(KEY_VA))
		{
			// Kept until the closing vt-array, which stores the tracks under this name.
			vtName=attributes.getValue(Sax_Array.KEY_NAME);
		}
		else if(qName.equals(KEY_VT))
		{
			curVT=new VirtualTrack(attributes);
			// Tracks go in document order unless vtID gives their index; skipped slots stay null.
			String tempS=attributes.getValue(VirtualTrack.VTID);
			// For example, vtIDs 0 and 3 give [vt0, null, null, vt3]; a later vt without vtID goes
			// to index 4.
			int id=(tempS==null)?vtL.size():Integer.parseInt(tempS);
			while(vtL.size()<=id)
			{
				vtL.add(null);
			}
			// A repeated vtID replaces the earlier track.
			vtL.set(id, curVT);
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{ 
		super.endElement(uri, localName, qName);
		
		// Both tables are removed from arrayHM, so a following vt without points gets none.
		if(qName.equals(KEY_VT))
		{
			// The point tables were stored by Sax_Array when their float-arrays closed; either may
			// be null.
			curVT.setSEPs((float[][])arrayHM.remove(KEY_SP), (float[][])arrayHM.remove(KEY_EP));
		}
		else if(qName.equals(KEY_VA))
		{
			VirtualTrack[] tempVTs=new VirtualTrack[vtL.size()];
			for(int i=0;i<tempVTs.length;i++)
			{
				tempVTs[i]=vtL.get(i);
			}
			
			// A repeated vt-array name replaces the earlier array.
			VTHM.put(vtName, tempVTs);
			// Cleared so the next vt-array starts empty.
			vtL.clear();
		}
	}
}
