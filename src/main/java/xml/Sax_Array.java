/*
 * Collects named numeric arrays and plain strings from SAX events into arrayHM, which callers read
 * through getData. startElement resets the text buffer and fixes each array's type and dimension
 * from the nesting it meets, characters gathers the text, and endElement parses comma-separated
 * text into int or float rows. Each item end adds a row to twoDataV or twoDataFV, each item1 end
 * wraps those rows into a block in the three-dimensional lists, and the array's own end turns the
 * list matching its dimension into one array and clears it. Elements whose names start with "s_"
 * store their raw text instead.
 */
package xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sax_Array extends DefaultHandler
{
	private final static String KEY_PREFIX="s_",KEY_FA="float-array",KEY_IA="int-array";
	final static String KEY_ITEM="item",KEY_ITEM1="item1",KEY_NAME="name";
	
	private final byte AT_INT=0,AT_FLOAT=1;
	/**
	 * chars is the current element's text, beforeChars holds text saved by a br until the next
	 * chunk arrives, and arrageName is the key for the finished array.
	 */
	private String chars,beforeChars,arrageName;
	private byte arrageDimen,arrayType;
	/**
	 * True from an int-array or float-array start to its end; item and item1 elements outside that
	 * span are ignored.
	 */
	boolean isArray=false;
	/**
	 * Values are int or float arrays of one to three dimensions, a String for "s_" elements, or
	 * null for an empty array.
	 */
	HashMap<String,Object> arrayHM=new HashMap<String,Object>();
	
	private final static String SPLIT=",",_N="\n";
	
	public Sax_Array()
	{
		twoDataV=new ArrayList<int[]>();
		threeDataV=new ArrayList<int[][]>();
		
		twoDataFV=new ArrayList<float[]>();
		threeDataFV=new ArrayList<float[][]>();
	}
	
	public Object getData(String k)
	{
		return arrayHM.get(k);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// Each element's text starts empty; a br continues the text it stands in.
		if(!qName.equals("br"))
		{
			chars="";
			beforeChars=null;
		}
		if(qName.equals(KEY_IA))
		{	
			isArray=true;
			arrayType=AT_INT;
			arrageDimen=1; //一维
			arrageName=attributes.getValue(KEY_NAME);
		}
		else if(qName.equals(KEY_FA))
		{	
			isArray=true;
			arrayType=AT_FLOAT;
			arrageDimen=1; //一维
			arrageName=attributes.getValue(KEY_NAME);
		}
		else if(qName.equals(KEY_ITEM1))
		{
			if(isArray)
			{
				// Once an item1 appears the whole array is three-dimensional, so a later item must
				// not drop it back to 2; its items then only build rows inside blocks.
				arrageDimen=3;//三维
			}
		}
		else if(qName.equals(KEY_ITEM))
		{
			if(isArray)
			{
				if(arrageDimen!=3)
				{
					arrageDimen=2;//二维
				}
			}
		}
	}
	
	/**
	 * The parser may hand one text over in several chunks (at buffer ends or entity references), so
	 * the chunks are joined; a br element saved the text before it into beforeChars.
	 */
	public void characters(char[] buffer, int start, int length) 
	{ 
		if(beforeChars!=null)
		{
			// Text after a br is the saved text, a newline, then this chunk: "ab", br, "cd" gives
			// "ab\ncd".
			chars=beforeChars+_N+new String(buffer,start,length);//防止被解析成多段
			beforeChars=null;
		}
		else
		{
			chars+=new String(buffer,start,length);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{ 
		if(qName.equals(KEY_IA))
		{
			isArray=false;
			if(arrageDimen==1)//一维
			{
				// A lone comma or no text marks an empty array, which is stored as a null value
				// rather than a zero-length array.
				if(!chars.equals(SPLIT)&&chars.length()!=0)//不是空
				{
					// String.split drops trailing empty strings, so "1,2," gives two values;
					// Integer.valueOf throws NumberFormatException on any non-digit, such as the
					// space in "1, 2".
					String[] tempStrArr=chars.split(SPLIT);
					int []oneData=new int[tempStrArr.length];
					for(int i=0;i<oneData.length;i++)
					{
						oneData[i]=Integer.valueOf(tempStrArr[i]);
					}
					
					arrayHM.put(arrageName, oneData);
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
			else if(arrageDimen==2)//二维
			{
				// Items "1,2" and "3" give {{1,2},{3}}; the row list is shared by all int arrays,
				// so it is cleared here for the next array.
				if(twoDataV.size()!=0)
				{
					int [][] tempArr=new int[twoDataV.size()][];
					for(int i=0;i<tempArr.length;i++)
					{
						tempArr[i]=twoDataV.get(i);
					}
					
					arrayHM.put(arrageName, tempArr);
					twoDataV.clear();
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
			else if(arrageDimen==3)//三维
			{
				if(threeDataV.size()!=0)
				{
					int [][][] tempArr=new int[threeDataV.size()][][];
					for(int i=0;i<tempArr.length;i++)
					{
						tempArr[i]=threeDataV.get(i);
					}
					
					arrayHM.put(arrageName, tempArr);
					threeDataV.clear();
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
		}
		else if(qName.equals(KEY_FA))
		{
			isArray=false;
			if(arrageDimen==1)//一维
			{
				if(!chars.equals(SPLIT)&&chars.length()!=0)//不是空
				{
					String[] tempStrArr=chars.split(SPLIT);
					float []oneDataF=new float[tempStrArr.length];
					for(int i=0;i<oneDataF.length;i++)
					{
						oneDataF[i]=Float.parseFloat(tempStrArr[i]);
					}
					
					arrayHM.put(arrageName, oneDataF);
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
			else if(arrageDimen==2)//二维
			{
				if(twoDataFV.size()!=0)
				{
					float [][] tempArr=new float[twoDataFV.size()][];
					for(int i=0;i<tempArr.length;i++)
					{
						tempArr[i]=twoDataFV.get(i);
					}
					
					arrayHM.put(arrageName, tempArr);
					twoDataFV.clear();
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
			else if(arrageDimen==3)//三维
			{
				if(threeDataFV.size()!=0)
				{
					float [][][] tempArr=new float[threeDataFV.size()][][];
					for(int i=0;i<tempArr.length;i++)
					{
						tempArr[i]=threeDataFV.get(i);
					}
					
					arrayHM.put(arrageName, tempArr);
					threeDataFV.clear();
				}
				else
				{
					arrayHM.put(arrageName, null);
				}
			}
		}
		else if(qName.equals(KEY_ITEM1))
		{
			// Moves the rows gathered since the previous item1 into one block; an item1 without
			// items adds a null block so block positions still match.
			if(isArray)
			{
				if(arrayType==AT_INT)
				{
					if(twoDataV.size()!=0)
					{
						int[][] tempArr=new int[twoDataV.size()][];
						for(int i=0;i<tempArr.length;i++)
						{
							tempArr[i]=twoDataV.get(i);
						}
						
						threeDataV.add(tempArr);
						twoDataV.clear();
					}
					else
					{	
						threeDataV.add(null);
					}
				}
				else if(arrayType==AT_FLOAT)
				{
					if(twoDataFV.size()!=0)
					{
						float[][] tempArr=new float[twoDataFV.size()][];
						for(int i=0;i<tempArr.length;i++)
						{
							tempArr[i]=twoDataFV.get(i);
						}
						
						threeDataFV.add(tempArr);
						twoDataFV.clear();
					}
					else
					{	
						threeDataFV.add(null);
					}
				}
			}
		}
		else if(qName.equals(KEY_ITEM))
		{
			if(isArray)
			{
				if(arrayType==AT_INT)
				{
					// An empty or lone-comma item adds a null row, so row indexes keep matching
					// item order.
					if(!chars.equals(SPLIT)&&chars.length()!=0)//不是空
					{
						String[] tempStrArr=chars.split(SPLIT);
						int []oneData=new int[tempStrArr.length];
						for(int i=0;i<oneData.length;i++)
						{
							oneData[i]=Integer.valueOf(tempStrArr[i]);
						}
						
						twoDataV.add(oneData);
					}
					else
					{
						twoDataV.add(null);
					}
				}
				else if(arrayType==AT_FLOAT)
				{
					if(!chars.equals(SPLIT)&&chars.length()!=0)//不是空
					{
						String[] tempStrArr=chars.split(SPLIT);
						float []oneDataF=new float[tempStrArr.length];
						for(int i=0;i<oneDataF.length;i++)
						{
							oneDataF[i]=Float.parseFloat(tempStrArr[i]);
						}
						
						twoDataFV.add(oneDataF);
					}
					else
					{
						twoDataFV.add(null);
					}
				}
			}
		}
		else if(qName.startsWith(KEY_PREFIX))
		{
			// The key keeps the prefix, so <s_title> is stored under "s_title"; this works inside
			// or outside an array.
			arrayHM.put(qName, chars);
		}
		else if(qName.equals("br"))
		{
			// The text so far is kept so characters can join it with the text after the br.
			beforeChars=chars;
		}
	}
	
	private ArrayList<int[]> twoDataV;
	private ArrayList<int[][]> threeDataV;
	
	private ArrayList<float[]> twoDataFV;
	private ArrayList<float[][]> threeDataFV;
}
