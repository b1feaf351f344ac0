/*
 * SAX handler that turns every element whose qualified name is "Note" into a NoteData. Each
 * NoteData is built from that element's attributes and the offset given to the constructor, and is
 * kept in document order in noteDataV. All other element handling is passed to Sax_Array first.
 */
package com.prilaro.touchmusic_ol;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import xml.Sax_Array;

public class Sax_Note extends Sax_Array
{

	/**
	 * String keys for the note data. Of these, only NOTE is read in this class.
	 */
	static final String NOTE="Note",ZHENTIME="zhen",
	ENDZHENTIME="eZhen",ENDEFFID="eeffID",PID="pID",TYPE = "type",ACC="acc",
	TLID = "tlID",ACC_="acc_",EMT="emt",MT="mt",HLINK="hLink",SLINK="sLink",
	ELINK="eLink",ACCID = "accID",DIR="dir",HDPORTS="hdPorts",CEFFID="cEffID",EFFID="effID",SPEED="speed",
	TRACKID="tID",OTHER="other";
	ArrayList<NoteData> noteDataV;
	private int offset;
	
	public Sax_Note(int offset)
	{
		this.offset=offset;
		noteDataV=new ArrayList<NoteData>();
	}
	public ArrayList<NoteData> getNoteDataV() 
	{
		return noteDataV;
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, name, attributes);
		// Compares the qualified-name parameter, not localName.
		if(name.equals(NOTE))
		{
			noteDataV.add(new NoteData(attributes, offset));
		}


	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{
		super.endElement(uri, localName, name);
		if(name.equals(NOTE))
		{

		}
	}

	
}
