package xml;

import com.angle.AngleAbstractSprite;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Effect parser for files holding many named effect and data arrays (TB, TL and click effects).
 * index is the slot the file fills, read from the first element with an index attribute.
 */
public class Sax_MultiEffect extends Sax_Effect
{
	private final static String KEY_INDEX="index";
	
	public int index;
	private boolean isIndexRead=false;
	
	public Sax_MultiEffect(AngleAbstractSprite[] as)
	{
		super(as);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		// Only the first index attribute counts; if none appears, index stays 0.
		if(!isIndexRead)
		{
			String tempS=attributes.getValue(KEY_INDEX);
			if(tempS!=null)
			{
				// A non-numeric value throws before isIndexRead is set.
				index=Integer.parseInt(tempS);
				isIndexRead=true;
			}
		}
	}
}
