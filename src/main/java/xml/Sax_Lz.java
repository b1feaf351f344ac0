/*
 * Extends effect parsing to an LZ element: it builds a PS from the LZ attributes, collects Port
 * and LzMove rules as they open, and at the LZ end gives the PS its time and port arrays, ports
 * and rules before genT and createLz. Each callback runs the inherited handler first, so arrays
 * and effects closed by the same end tag are already stored when this class removes them.
 */
package xml;

import com.angle.AngleAbstractSprite;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Sax_Lz extends Sax_Effect
{
	private final String LZ="LZ",
						PORT="Port",
						LZMOVERULE="LzMove";
	
	private static final String STYLED="styleD",
								VTS="vtS",
								STIME="sTime",
								TPORTS="tPorts";
	
	private PS mPS;
	
	private ArrayList<Port> portL=new ArrayList<Port>();
	private ArrayList<LzMoveRule> lzmrL=new ArrayList<LzMoveRule>();
	
	private VirtualTrack[] vts;
	
	public Sax_Lz(AngleAbstractSprite[] as)
	{
		super(as);
	}
	
	public PS getPS()
	{
		return mPS;
	}
	
	@Override
	public int getHDID()
	{
		return hdID;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
	
		if(qName.equals(LZ))
		{
			String tempStr=attributes.getValue(HDID);
			if(tempStr!=null)
			{
				hdID=Integer.parseInt(tempStr);
			}
			// Unlike an Effect, LZ always sets hd_count, and a nonzero value keeps later Effects
			// from changing it.
			tempStr=attributes.getValue(HDCOUNT);
			if(tempStr!=null)
			{
				hd_count=Integer.parseInt(tempStr);
			}
			else
			{
				hd_count=1;
			}
			
			mPS=new PS(attributes);
		}
		else if(qName.equals(PORT))
		{
			portL.add(new Port(attributes,mPS,vts));
		}
		else if(qName.equals(LZMOVERULE))
		{
			lzmrL.add(new LzMoveRule(attributes,vts));
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{ 
		super.endElement(uri, localName, qName);
		
		if(qName.equals("vt-array"))
		{
			// vts must be set before Port and LzMove elements open, since they receive it when
			// built.
			vts=(VirtualTrack[])VTHM.remove(VTS);//一次性使用，减少仓库占有
		}
		else if(qName.equals(LZ))
		{
			mPS.time=(int[][])arrayHM.remove(STIME);
			mPS.setTPorts((int[][])arrayHM.remove(TPORTS));
			mPS.setPorts(portL);portL.clear();
			if(lzmrL.size()>0)
			{
				mPS.setLzMR(lzmrL);lzmrL.clear();
			}
			mPS.genT();
			mPS.createLz();
		}
		else if(qName.equals(PORT))
		{
			// The Port's effect is the unnamed Effect just stored by the inherited handler;
			// removing it keeps it from reaching the next Port.
			Effect portEffect=(Effect)eHM.remove("noname");
			Port tempPort=portL.get(portL.size()-1);//必定是最后一个与本新增port相关
			if(portEffect!=null)
			{
				tempPort.setEffect(portEffect);
			}
			
			tempPort.styleData=(int[][])arrayHM.remove(STYLED);
		}
		else if(qName.equals(KEY_EA))
		{
			// Expects an unnamed one-dimensional e-array, which the inherited handler stored as
			// Effect[] under "noname".
			mPS.LzStyle=(Effect[])eHM.remove("noname");//一次性使用
		}
	}
}
