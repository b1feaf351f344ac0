package xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for info.xml: arrays, s_ strings and vt-arrays as in its superclasses, plus one FileNode
 * per file element, kept in document order under the key "files".
 */
public class Sax_Info extends Sax_VT
{
	private final static String KEY_FILES="files",KEY_FILE="file",KEY_PATH="path",KEY_PW="parseWay";
	
	private ArrayList<FileNode> fileL=new ArrayList<FileNode>();
	
	public Sax_Info()
	{
		// Stored at once so getData("files") gives an empty list when no file is listed.
		arrayHM.put(KEY_FILES, fileL);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// The superclass runs first, so arrays and vt elements are handled before the file check.
		super.startElement(uri, localName, qName, attributes);
		
		if(qName.equals(KEY_FILE))
		{
			FileNode tempFN=new FileNode();
			tempFN.path=attributes.getValue(KEY_PATH);
			// A missing or non-numeric parseWay throws NumberFormatException and aborts the parse.
			tempFN.parseWay=Integer.parseInt(attributes.getValue(KEY_PW));
			fileL.add(tempFN);
		}
	}
}
