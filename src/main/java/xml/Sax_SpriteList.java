/*
 * Turns Sprite elements into sprites keyed by their id attribute, each built from a bitmap name
 * and comma-separated layout numbers. Where the bitmap is looked up depends on the source code at:
 * source 1 checks the asset listing under path, any other source appends "_" to the name.
 * getSprites then lays the collected sprites into an array indexed by id.
 */
package xml;

import android.util.SparseArray;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.menu.SongMessage;
import com.prilaro.touchmusic_ol.CYActivity;
import com.prilaro.touchmusic_ol.Tools;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sax_SpriteList extends DefaultHandler
{	
	private static final String BNAME="bitmapname",BDATA="bitmapdata",STYPE="spriteType";
	public static final String EXTRA="_";
	public static final String SUFFIX="png";
	
	private byte at;
	private String path;
	private String[] assetsFiles;
	private SongMessage mSM;
	private final String SPRITE="Sprite";
	
	public Sax_SpriteList(CYActivity c,String ppath,byte pfrom)
	{
		list=new SparseArray<AngleAbstractSprite>();
		context=c;
		at=pfrom;
		path=ppath;
		// Only source 1 reads the asset listing; if listing fails, assetsFiles stays null.
		if(at==1)
		{
			try {
				assetsFiles=context.getAssets().list(path);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Takes the path and source from the song's theme fields and keeps the song for the asset
	 * fallback.
	 */
	public Sax_SpriteList(CYActivity c,SongMessage psm)
	{
		this(c,psm.themePicPath,psm.themePicFrom);
		mSM=psm;
	}
	
	private CYActivity context;
    private SparseArray<AngleAbstractSprite> list;
	public AngleAbstractSprite[] getSprites( ) 
	{
		//table的id项不一定按照数目顺次编写，即有跳号的情况，故以此方法生成一个其id项为arr下标索引的数组
		int i,max=0;
		for(i=list.size()-1;i>=0;i--)
		{
			if(max<list.keyAt(i))
				max=list.keyAt(i);
		}                                   
		AngleAbstractSprite[] s=new AngleAbstractSprite[max+1];
		for(i=list.size()-1;i>=0;i--)
		{
			int index=list.keyAt(i);
			s[index]=list.valueAt(i);
		}
		return s;
	}
	
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{ 
		if(qName.equals(SPRITE))
		{
			// Missing attributes keep these defaults, so a Sprite without an id lands at 0 and
			// replaces any sprite already there.
			int id=0,spriteType=0;
			String bitmapname=null;
			int bitmapdata[]=null;
			for(int i=0;i<attributes.getLength();i++)
			{
				if(attributes.getLocalName(i).equals("id"))
				{	
					id=Integer.parseInt(attributes.getValue(i));
					continue;
				}
				if(attributes.getLocalName(i).equals(STYPE))
				{	
					spriteType=Integer.parseInt(attributes.getValue(i));
					continue;
				}
				if(attributes.getLocalName(i).equals(BNAME))
				{	
					bitmapname=attributes.getValue(i);//不可有二次修改或特殊处理，坚持数据的原始性
					continue;
				}
				if(attributes.getLocalName(i).equals(BDATA))
				{
					// bitmapdata needs at least ten values, since indexes 8 and 9 set the pivot
					// below.
					String[] tempS=String.valueOf(attributes.getValue(i)).split(",");
					bitmapdata=new int[tempS.length];
					for(int k=0;k<tempS.length;k++)
					{
						bitmapdata[k]=Integer.valueOf(tempS[k]);
					}
				}
			}
			
			AngleSpriteLayout sl=null;
			if(at==1)
			{
				// A bitmap missing from the assets falls back to the theme data path when the
				// music source is 1, and otherwise to the music path with the suffix added and
				// source type 5; a list of no song has no fallback and keeps the asset path.
				if(Tools.isContain(assetsFiles, bitmapname)||mSM==null)
				{
					sl=new AngleSpriteLayout(context.mGLSurfaceView,bitmapdata,path+"/"+bitmapname,at);
				}
				else
				{
					if(mSM.musicFrom==Tools.FROM_ASSETS)
					{
						sl=new AngleSpriteLayout(context.mGLSurfaceView,bitmapdata,mSM.themeDataPath+"/"+bitmapname,1);
					}
					else
					{
						bitmapname+=EXTRA;
						sl=new AngleSpriteLayout(context.mGLSurfaceView,bitmapdata,mSM.musicPath+"/"+bitmapname,5);
					}
				}
			}
			else
			{
				// Other sources append "_" to the file name, so "bg" becomes "bg_".
				bitmapname+=EXTRA;
				sl=new AngleSpriteLayout(context.mGLSurfaceView,bitmapdata,path+"/"+bitmapname,at);
			}
			sl.setPivot(bitmapdata[8], bitmapdata[9]);
			
			AngleAbstractSprite tempSprite=null;
			// Types 1 and 2 make rotating sprites; any other type stores null under the id.
			if(spriteType==0)
			{
				tempSprite=new AngleSprite(sl);
			}
			else if(spriteType==1||spriteType==2)
			{
				tempSprite=new AngleRotatingSprite(sl,spriteType);
			}
			
			list.put(id, tempSprite);
		} 
	}
}
