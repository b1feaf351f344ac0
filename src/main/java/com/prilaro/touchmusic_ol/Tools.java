/*
 * Static helpers for the game: random numbers in closed ranges, turning text into Angle sprites,
 * recursive file deletion, merging key/value pairs into an XML file, packing an asset folder into
 * one ".all" file, and point-to-segment distance. The private constructor means the class is never
 * instantiated, so the only shared state is its public static fields and the single Random that
 * both GetRandom overloads draw from. createText and createTextEx run the same pipeline: measure
 * the rows with a Paint, draw them into a power-of-two bitmap, wrap that bitmap in a sprite layout
 * of the true text size, then place the pivot from the font's alignment code.
 */
package com.prilaro.touchmusic_ol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.menu.MyFont;
import com.menu.SongMessage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * 工具类
 */
public class Tools 
{
	public static int VW;					//视口宽
	public static int VH;					//视口高
	
	public static int VPW;
	public static int VPH;
	
													
	/**
	 * Folder name under external storage; genAll builds its "zip" output folder beneath it.
	 */
	public static final String PATHROOT=".MG_CY";	//路径
	
	public static final int PRETIME = 1018;
	public static final int MAXTIME = 2146483647;
	/**
	 * Read once from the "dstName" system property when the class loads, falling back to the given
	 * address if the property is unset.
	 */
	public static final String dstName = System.getProperty("dstName", "203.0.113.10");
	
	//歌曲来源
	public static final byte FROM_ASSETS=0x01;		//从asset里面加载歌曲
	public static final byte FROM_SD_DOWNLOAD=0x03;	//从sdcard/download里面加在歌曲
	public static final byte FROM_SERVER=0x04;		//从服务器加在歌曲
	public static final byte FROM_SD=0x05;			//从sd卡里加载

	public static final int LANGUAGEID=2;			//语言平台编号
	
	public static final float PI = 3.1415925f;  
	
	
	public static float SCREENBI;					//屏幕像素密度
	private Tools()
	{
		
	}

	/**
	 * Shared by both GetRandom overloads, so their results come from one sequence.
	 */
	public static Random ran1 = new Random(); 
	/**
	 * 获得随机数		(左闭右闭)
	 * @param xiao	最小数
	 * @param da	最大数
	 * @return  	随机数
	 */
	public final static int GetRandom(int xiao,int da)
	{		
		// The remainder lies between -(da-xiao) and da-xiao, and negating a negative one folds it
		// into 0..da-xiao. Example: xiao=3, da=5 gives a modulus of 3, a remainder in -2..2, and a
		// result in 3..5. Requires da >= xiao.
		int ran=ran1.nextInt()%(da-xiao+1);
		if(ran>=0) return ran+xiao;
		else return -ran+xiao;
	}	
	/**
	 * 获得随机数，精确到小数点四位	(左闭右闭)
	 * @param xiao	最小数
	 * @param da	最大数
	 * @return  	随机数
	 */
	public final static float GetRandom(float xiao,float da)
	{			
		// Bounds are scaled by 10000 and truncated, so steps are 0.0001. Example: xiao=0.5, da=1.5
		// gives a modulus of 10001, a remainder in -10000..10000, and after folding and dividing a
		// result in 0.5..1.5.
		int ran=ran1.nextInt()%((int)(da*10000)-(int)(xiao*10000)+1);
		if(ran>=0) return ran/10000f+xiao;
		else return -ran/10000f+xiao;
	}
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 * 判断字符串数组scr里面是否包含字符串d
	 * @param scr	数据源
	 * @param d		比较字符串
	 * @return		true代表找到
	 */
	public static boolean isContain(String [] scr ,String d)
	{
		boolean bt=false;
		// A null array yields false; every element must be non-null because equals is called on
		// it.
		if(scr != null){
			for(int i=0;i<scr.length;i++)
				if(scr[i].equals(d)) return true;
		}
		return bt;
	}
	
	public static String getURLEncoder(String url)
	{
		if(url != null)
		{
			// Only the part after the last slash is encoded, so the directory separators survive.
			// With no slash the index is -1, the whole string is encoded and the prefix is empty.
			int index = url.lastIndexOf("/");
			String name = url.substring(index+1);
			String upurl = url.substring(0,index+1);
			
			try {
				// If the charset is rejected, the name is kept unencoded and the method still
				// returns a URL.
				name = URLEncoder.encode(name,"utf-8");
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}	
			url = upurl.concat(name);	
			// URLEncoder writes spaces as "+", while a literal "+" in the name has already become
			// "%2B". Example: "dir/a b.mp3" becomes "dir/a%20b.mp3".
			url = url.replace("+", "%20");
		}
		
		return url;
	}
	/**
	 * 根据文字信息创建精灵
	 * @param r				渲染视图
	 * @param s				需要渲染的文字，按换行分行
	 * @param font			字体（尺寸、颜色、加粗、对齐方式）
	 * @param mw			文本框宽度，0为自适应
	 * @return				返回一个精灵
	 */

	//根据font创建文本
	public static AngleSprite createText(AngleSurfaceView r,String s,MyFont font,int mw)
	{
		// A null or empty string is drawn as "???", so the bitmap never has zero rows.
		if(s == null || s.length() == 0) s = "???";
		
		int totalWidth = 0;				//总宽度
		int totalHeight = 0;			//总高度
		
		float widthTemp = 0;			//用于获取宽度	
		int fontHeight = 0;				//单个字的高度
				
		//画笔配置
		Paint paint = new Paint();
		paint.setTextSize(font.size);
		paint.setAntiAlias(true);	 	//锯齿
		paint.setColor(font.color);

		// 获取最终的y轴位置
		Paint.FontMetrics fm = paint.getFontMetrics();	
		// One row's height spans the font's full top-to-bottom extent, and rows are stacked at
		// this pitch.
		fontHeight = (int)Math.ceil(fm.bottom - fm.top);
		
		if(font.isStrong)  paint.setTypeface(Typeface.DEFAULT_BOLD );			//加粗
		else paint.setTypeface(Typeface.DEFAULT );			

		// A positive mw fixes the width and rows are not wrapped to it; with mw 0 the width
		// becomes the widest row.
		if(mw > 0) totalWidth = mw;			//如果mw有值
				
		String[] rows = s.split("\n");
		totalHeight = fontHeight*rows.length;
		
		//计算最长字符串的长度
		for(int z=0;z<rows.length;z++)
		{
			// An empty row leaves widthTemp unchanged from the row before it.
			if(rows[z].length() != 0) widthTemp = paint.measureText(rows[z]);			
			if(mw == 0 && widthTemp  > totalWidth)	
				{
					totalWidth = (int)Math.ceil(widthTemp );
				}
		}
		
		// Each side is rounded up to a power of two. Example: text 100x45 gives a 128x64 bitmap.
		// The sprite layout below still receives the true 100x45.
		Bitmap bmp = Bitmap.createBitmap((int)Math.pow(2, Math.ceil(Math.log(totalWidth)/Math.log(2))), (int)Math.pow(2, Math.ceil(Math.log(totalHeight)/Math.log(2))), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bmp);  
	
		for(int z=0;z<rows.length;z++)
			canvas.drawText(rows[z], 0, -fm.top+z*fontHeight, paint);
		
		//根据屏幕创建文字列表
		AngleSprite ro = new AngleSprite(new AngleSpriteLayout(r,bmp,totalWidth,totalHeight));	
		
		int ax = 0;			//确定轴心点
		int ay = 0;
		
		//对齐方式
		if((font.align%16) == 1) ax = 0;									//左对齐
		else if((font.align%16) == 2) ax = ro.roLayout.roWidth;				//右对齐
		else ax = ro.roLayout.roWidth/2;									//中间对齐
		
		if((font.align/16)*16 == 16) ay = 0;								//上对齐
		else if((font.align/16)*16 == 32) ay = ro.roLayout.roHeight;		//下对齐
		else ay = ro.roLayout.roHeight/2;									//中间对齐
		
		ro.roLayout.setPivot(ax, ay);		//按对齐方式设置轴心
	
		return ro;	
	}
	
	//根据font创建文本，按逗号分行，带白色底影
	public static AngleSprite createTextEx(AngleSurfaceView r,String s,MyFont font,int mw)
	{
		// Unlike createText, s must not be null here because length() is called first.
		if(s.length() == 0) s = "???";
		
		int totalWidth = 0;				//总宽度
		int totalHeight = 0;			//总高度
		
		float widthTemp = 0;			//用于获取宽度	
		int fontHeight = 0;				//单个字的高度
				
		//画笔配置
		Paint paint = new Paint();
		paint.setTextSize(font.size);
		paint.setAntiAlias(true);	 //锯齿
		paint.setColor(font.color);

		// 获取最终的y轴位置
		Paint.FontMetrics fm = paint.getFontMetrics();	
		fontHeight = (int)Math.ceil(fm.bottom - fm.top);
		
		if(font.isStrong)  paint.setTypeface(Typeface.DEFAULT_BOLD );			//加粗
		else paint.setTypeface(Typeface.DEFAULT );			

		if(mw > 0) totalWidth = mw;			//如果mw有值
				
		// Rows are split at commas rather than newlines. split drops trailing empty pieces, so
		// "a,b," yields two rows.
		String[] rows = s.split(",");
		totalHeight = fontHeight*rows.length;
		
		//计算最长字符串的长度
		for(int z=0;z<rows.length;z++)
		{
			if(rows[z].length() != 0)
				widthTemp = paint.measureText(rows[z]);
			
			if(mw == 0 && widthTemp  > totalWidth)	
				{
					totalWidth = (int)Math.ceil(widthTemp );
				}
		}
		
		Bitmap bmp = Bitmap.createBitmap((int)Math.pow(2, Math.ceil(Math.log(totalWidth)/Math.log(2))), 
				 							 (int)Math.pow(2, Math.ceil(Math.log(totalHeight)/Math.log(2))), 
				 							 Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bmp); 

		for(int z=0;z<rows.length;z++)
		{		
			//白色底影
			paint.setTextSize(font.size);
			paint.setColor(Color.WHITE);
			canvas.drawText(rows[z], 0, -fm.top+z*fontHeight, paint); 
			//文字本体，下移2像素
			paint.setColor(font.color);
			canvas.drawText(rows[z], 0, -fm.top+2+z*fontHeight, paint);
		}
		
		//根据屏幕创建文字列表
		AngleSprite ro = new AngleSprite(new AngleSpriteLayout(r,bmp,totalWidth,totalHeight));	
		
		int ax = 0;			//确定轴心点
		int ay = 0;
		
		//对齐方式
		if((font.align%16) == 1) ax = 0;									//左对齐
		else if((font.align%16) == 2) ax = ro.roLayout.roWidth;				//右对齐
		else ax = ro.roLayout.roWidth/2;									//中间对齐
		
		if((font.align/16)*16 == 16) ay = 0;								//上对齐
		else if((font.align/16)*16 == 32) ay = ro.roLayout.roHeight;		//下对齐
		else ay = ro.roLayout.roHeight/2;									//中间对齐
		
		ro.roLayout.setPivot(ax, ay);		//按对齐方式设置轴心
	
		return ro;	
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * 删除文件夹所有下的文件和文件夹
	 * @param file
	 */
	public static void deleterDir(File file)
	{
		//首先列出文件列表
		File[] f = file.listFiles();
	
		for(int z=0;z<f.length;z++)
		{
			if(f[z].isDirectory())
			{
				deleterDir(f[z]);
			}
			else
			{
				f[z].delete();
			}
		}
		// The folder is removed last, after recursion has emptied it, because File.delete does not
		// remove a non-empty directory.
		file.delete();
	}
	/**
	 * 删除文件夹下的文件
	 * @param file
	 */
	public static void deleterAllFile(File file)
	{
		//首先列出文件列表
		File[] f = file.listFiles();
	
		// Same walk as deleterDir, except the folder itself is kept, leaving it empty.
		for(int z=0;z<f.length;z++)
		{
			if(f[z].isDirectory())
			{
				deleterDir(f[z]);
			}
			else
			{
				f[z].delete();
			}
		}
	}
	public static void UpdateXml(HashMap<String,String> hm ,File smFile)		
	{
		//使用DOM解析XMl更新数据
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 try {
		DocumentBuilder  dombuilder  =  factory.newDocumentBuilder();	
		
		Document doc = null;
		Element root = null;			
		
		// A missing file starts a fresh document with a "root" element; otherwise the existing
		// root is reused and its children are updated.
		if(smFile.exists() == false)
		{
			doc = dombuilder.newDocument();				//新建document
			root = doc.createElement("root");		//创建节点元素
			doc.appendChild(root);					//添加入根节点
		}
		else
		{
			doc = dombuilder.parse(smFile);			//获取xml文件的所有document
			root = doc.getDocumentElement();		//获取根元素 root
		}
		// getChildNodes is a live list, so elements appended for earlier keys are searched for
		// later keys. Whitespace text nodes are named "#text" and never match a key.
		NodeList list = root.getChildNodes();		//获取root的子节点
		
		if(list != null)
		{
			Iterator<Entry<String, String>> tempIter = hm.entrySet().iterator();
			while(tempIter.hasNext()) 
			{
				Entry<String, String> tempEntry = tempIter.next();
				String key = tempEntry.getKey();
				String value = tempEntry.getValue();
				
				//遍历查找这个节点是否存在
				boolean you = false;
				for(int i=0;i<list.getLength();i++)
				{
					Node node = list.item(i);
					if(node.getNodeName().equals(key)) 
					{
						// The "s_did" value is held as a CDATA section, so an existing node's
						// first child is cast to CDATASection and its value replaced.
						if(key.equals("s_did"))
						{
							CDATASection tempCData = (CDATASection)node.getFirstChild();
							tempCData.setNodeValue(value);
						}
						else
						{
							node.setTextContent(value);		//直接更新				
						}
						you = true;
						break;
					}
				}
				//不存在就新建一个节点
				if(you == false)
				{
					Element Ename = doc.createElement(key);
					if(key.equals("s_did"))
					{
						CDATASection tempCData = doc.createCDATASection(value);
						Ename.appendChild(tempCData);
					}
					else
					{
						Ename.setTextContent(value);
					}
					
					root.appendChild(Ename);
				}
			}
			// The caller's map is emptied once its entries are merged into the document.
			hm.clear();
		}
		//把更新后的串写入到文件
		TransformerFactory tFactory = TransformerFactory.newInstance();
   	 	Transformer transformer = null;
   	 		
   	 		try {
   	 			transformer = tFactory.newTransformer();
   	 		} catch (TransformerConfigurationException e) {
   	 			e.printStackTrace();
   	 		}
   	 
	   	 	// The whole document is written back over the file, including entries this call did
	   	 	// not change.
	   	 	transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");//设置编码
	         DOMSource source = new DOMSource(doc);
	
	        FileOutputStream fos = new FileOutputStream(smFile);
			
	        StreamResult result = new StreamResult(fos);
		
			try {
				transformer.transform(source, result);
			} catch (TransformerException e) {
				e.printStackTrace();
			}

			fos.flush();
			fos.close();
		 } catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}		
	}
	
	/**
	 * 生成打包文件
	 * @param sm
	 * @throws IOException 
	 */
	public static void genAll(Activity context,SongMessage sm) throws IOException 
	{
		
		 //如果存放路径没有，就创建
		File pFile = new File(Environment.getExternalStorageDirectory()+"/"+PATHROOT + "/zip");			
		if(pFile.exists() == false)
		{
			pFile.mkdir();
		}	
			
		//创建打包文件
		File allFile = new File(pFile,sm.id+".all");		
		// The file is created before the source check, so non-asset songs leave an empty ".all"
		// file behind.
		allFile.createNewFile();
		
		if(sm.musicFrom == FROM_ASSETS)
		{
			HashMap<String, InputStream> fileData = new HashMap<String, InputStream>();
			
			//--------------------------------------------------------------------------------------------------------------------------
			 //遍历asset文件夹下的文件
			String projectPath = sm.musicPath;
			// Every asset in the folder is opened up front and held in the map until it is copied.
			// Entries come out in HashMap order, not directory order.
			String[] files = context.getAssets().list(projectPath);
			
			for(int z=0;z<files.length;z++)
				fileData.put(files[z], context.getAssets().open(projectPath+"/"+files[z]));
			//--------------------------------------------------------------------------------------------------------------------------

			FileOutputStream fos = new FileOutputStream(allFile);
			DataOutputStream dos = new DataOutputStream(fos);	
				
			// Layout: the archive's own name (writeUTF), the entry count (int), then for each
			// entry its name (writeUTF), byte length (int) and raw bytes.
			dos.writeUTF(allFile.getName());					//写文件头信息
			dos.writeInt(fileData.size());						//写入文件总数		
				
			Iterator<Entry<String, InputStream>> it = fileData.entrySet().iterator(); 
			
			// Each asset is read into this buffer until it ends or the buffer is full, so an entry
			// holds at most 12 MB.
			byte[] buffer = new byte[12*1024*1024];			//定义12m的缓冲区
			
			while (it.hasNext()) 
			{
				Entry<String, InputStream> entry = it.next();
				InputStream dis = entry.getValue();
				String fileName = entry.getKey();
				// Names ending in "png" are stored with a trailing "_".
				if(fileName.endsWith("png"))
				{
					fileName += "_";
				}
				
				dos.writeUTF(fileName);
				// A read may return less than the asset holds; an empty asset gets length 0.
				int d = 0, r;
				while((r = dis.read(buffer, d, buffer.length - d)) > 0)
					d += r;
				dos.writeInt(d);					
				dos.write(buffer,0,d);	
				
				if(dis != null) dis.close();
			}
		
			dos.flush();
			dos.close();	
			fos.close();
			
		}
	}	
	
	public static float PointToSegDist(float x, float y, AngleVector p1,AngleVector p2)  
	{  
		float distance = 0;  
		
		float x1 = p1.mX;
		float y1 = p1.mY;
		float x2 = p2.mX;
		float y2 = p2.mY;
		
		// A point whose projection falls beyond an end is nearest to that end. Coinciding end
		// points give NaN here and are handled below.
		float t = ((x-x1)*(x2-x1) + (y-y1)*(y2-y1)) / ((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
		if(t < 0 || t > 1)
		{
			float ex = (t < 0) ? x1 : x2, ey = (t < 0) ? y1 : y2;
			return (float) Math.sqrt((x-ex)*(x-ex) + (y-ey)*(y-ey));
		}
		
		// A vertical segment has no finite slope, so the distance is just the horizontal offset.
		// When both ends coincide, t is NaN, both comparisons above are false, and the plain
		// point-to-point distance is used.
		if(x1 == x2)
		{
			if(y1 != y2) distance = Math.abs(x-x1);						//求垂线长度			
			else distance = (float) Math.sqrt((x-x1)*(x-x1) + (y-y1)*(y-y1));   
		}
		else
		{	
			float k = (y1-y2)/(x1-x2);					//求出直线的斜率		
			float b = y1 - k*x1;						//求出截距
			// Distance to the line y = kx + b, the projection lying on the segment. Example: the
			// line through (0,0) and (1,1) with point (1,0) gives |1-0+0|/sqrt(2) ≈ 0.707.
			distance = Math.abs(k*x-y+b)/(float)Math.sqrt(k*k+1);							//求垂线长度			
		}
		
		return distance;   
	}
}
