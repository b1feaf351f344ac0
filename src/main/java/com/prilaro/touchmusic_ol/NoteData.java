/*
 * Parses one note element's SAX attributes into fields by local name; unknown names are ignored.
 * Absent attributes keep their defaults: 0, or -1 for the three link indices. Byte fields throw
 * NumberFormatException outside -128 to 127, as do other malformed numbers.
 */
package com.prilaro.touchmusic_ol;

import org.xml.sax.Attributes;

public final class NoteData {
	byte tlID,trackID,other,type,effID,endEffID,accID,pID,dir;
	int[] hdPorts;
	int clickEffID,zhenLength,	endZhenLength,MediaTime,endMediaTime,headIndex=-1,endIndex=-1,synIndex=-1;
	public NoteData(){}
	public NoteData(final Attributes att, final int syncModify){
		for (int i = 0; i < att.getLength(); i++) {
			final String tempS = att.getLocalName(i);
			if(tempS.equals("tlID"))tlID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("tID"))trackID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("mt"))MediaTime = Integer.parseInt(att.getValue(i))+syncModify;
			else if(tempS.equals("emt"))endMediaTime = Integer.parseInt(att.getValue(i))+syncModify;
			else if(tempS.equals("other"))other = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("type"))type = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("effID"))effID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("hdPorts")){
				// A value of "1,4,7" becomes {1, 4, 7}.
				final String[] tempSs=att.getValue(i).split(",");hdPorts=new int[tempSs.length];
				for(int k=0;k<hdPorts.length;k++)hdPorts[k]=Integer.parseInt(tempSs[k]);
			}
			else if(tempS.equals("eeffID"))endEffID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("cEffID"))clickEffID = Integer.parseInt(att.getValue(i))-1;
			else if(tempS.equals("zhen")) zhenLength= Integer.parseInt(att.getValue(i));
			else if(tempS.equals("eZhen")) endZhenLength= Integer.parseInt(att.getValue(i));
			else if(tempS.equals("hLink"))headIndex = Integer.parseInt(att.getValue(i));
			else if(tempS.equals("eLink"))endIndex = Integer.parseInt(att.getValue(i));
			else if(tempS.equals("sLink"))synIndex = Integer.parseInt(att.getValue(i));
			else if(tempS.equals("accID"))accID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("pID"))pID = Byte.parseByte(att.getValue(i));
			else if(tempS.equals("dir"))dir = Byte.parseByte(att.getValue(i));
		}
	}
}
