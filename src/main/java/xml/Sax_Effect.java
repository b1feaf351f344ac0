/*
 * Builds effect objects from an XML description, on top of the inherited handler that runs first
 * in each callback. Opening elements push new Effect, SpriteGroup, Sprite and Animation objects
 * onto mStack, and each closing element pops its object and attaches it to the one below, so the
 * Effect at index 0 ends up owning the tree. A finished Effect goes into eHM under "noname", or,
 * inside an e-array element, into one-, two- or three-dimensional Effect arrays gathered the same
 * way as numeric arrays; getEffect reads them back.
 */
package xml;

import com.angle.AngleAbstractSprite;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Sax_Effect extends Sax_VT
{
	/**
	 * 该类的特点，同一时间点只存在一个sg容器，如果预见到需要不止一个，需要考虑加一个int，并及时在结尾处+1或-1，
	 * 以正确的找到关联性，在sg之内的matter为一个sg*/
	
	final String KEY_EA="e-array";
	private final String EFFECT="Effect",
						SPRITEGROUP="SG",TAG="tag",
						SPRITE="Sprite",
						ANIM="Anim",
						NULL="null";
	final String HDID="hdID",HDCOUNT="hdCount";
	
	private byte tag=0;
	
	private boolean isEArray=false;//是否正在处理二维，三维节点
    private int eDimen;//节点维度
    private String eName;//节点名称
    
	/**
	 * Index 0 is expected to hold the open Effect and the top the innermost open element.
	 */
	private ArrayList<Object> mStack=new ArrayList<Object>();//临时存放解析中的节点
	HashMap<String,Object> eHM=new HashMap<String,Object>();//存放所有对象都节点
	
	private AngleAbstractSprite[] sArray;
	public Sax_Effect(AngleAbstractSprite[] as)
	{
		sArray=as;
		eHM=new HashMap<String,Object>();
		oneEL=new ArrayList<Effect>();
		twoEL=new ArrayList<Effect[]>();
		threeEL=new ArrayList<Effect[][]>();
	}
	
	public Object getEffect(String name)
	{
		// A null name reads the single unnamed slot, which holds the last unnamed Effect or
		// e-array stored.
		if(name==null)
		{
			return eHM.get("noname");
		}
		else
		{
			return eHM.get(name);
		}
	}
	
	int hdID,hd_count;//硬件id与硬件使用个数
	public int getHDID(){return hdID;}
	public int getHDCount(){return hd_count;}
	
	private ArrayList<Effect> oneEL;
	private ArrayList<Effect[]> twoEL;
	private ArrayList<Effect[][]> threeEL;
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		if(qName.equals(KEY_EA))
		{
			isEArray=true;	
			eDimen=1; //一维
			eName=attributes.getValue(Sax_Array.KEY_NAME);
		}
		else if(qName.equals(Sax_Array.KEY_ITEM1))
		{
			if(isEArray)
			{
				eDimen=3;//三维
			}
		}
		else if(qName.equals(Sax_Array.KEY_ITEM))
		{
			if(isEArray)
			{
				if(eDimen!=3)
				{
					eDimen=2;//二维
				}
			}
		}
		else if(qName.equals(NULL))
		{
			// A null element is a placeholder: inside an e-array it keeps a null slot, outside it
			// sets the unnamed entry to null.
			if(isEArray)
			{
				oneEL.add(null);
			}
			else
			{
				eHM.put("noname", null);
			}
		}
		else if(qName.equals(EFFECT))
		{
			String tempS=attributes.getValue(HDID);
			if(tempS!=null)
			{
				hdID=Integer.parseInt(tempS);
			}
			// hd_count is only filled while still 0, so the first Effect decides it, defaulting to
			// 1, and later Effects keep that value.
			if(hd_count==0)//不是累积
			{
				tempS=attributes.getValue(HDCOUNT);
				if(tempS!=null)
				{
					hd_count=Integer.parseInt(tempS);
				}
				else
				{
					hd_count=1;
				}
			}
			
			Effect tempE=new Effect(attributes);
			mStack.add(tempE);
		}
		else if(qName.equals(SPRITEGROUP))
		{
			String tempS=attributes.getValue(TAG);
			if(tempS!=null)
			{
				tag=Byte.parseByte(tempS);
			}
			
			SpriteGroup tempSG=new SpriteGroup(attributes);
			mStack.add(tempSG);
		}
		else if(qName.equals(SPRITE))
		{
			Sprite tempS=new Sprite(attributes,sArray);
			mStack.add(tempS);
		}
		else if(qName.equals(ANIM))//enter分支都完成赋值特效对象顺带关联了
		{
			Animation tempA=null;
			String type=attributes.getValue("type");
			if(type.equals("alpha"))
			{
				tempA=new AnimAlpha(attributes);
			}
			else if(type.equals("color"))
			{
				tempA=new AnimColor(attributes);
			}
			else if(type.equals("frame"))
			{
				tempA=new AnimFrame(attributes);
			}
			else if(type.equals("move"))
			{
				tempA=new AnimTrans(attributes);
				// Click-made moves copy isDynamic from the Effect at the bottom of the stack, so
				// an Effect element must enclose the Anim.
				if(tempA.way==1)//点击生成
				{
					Effect tempE=(Effect)mStack.get(0);
					((AnimTrans)tempA).isDyn=tempE.isDynamic;
				}
			}
			else if(type.equals("rotate"))
			{
				tempA=new AnimRotate(attributes);
				if(tempA.way==1)//点击生成
				{
					Effect tempE=(Effect)mStack.get(0);
					((AnimRotate)tempA).isDyn=tempE.isDynamic;
				}
			}
			else if(type.equals("scale"))
			{
				tempA=new AnimScale(attributes);
			}
			
			mStack.add(tempA);
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{ 
		super.endElement(uri, localName, qName);
		
		if(qName.equals(KEY_EA))
		{
			isEArray=false;
			
			if(eDimen==1)//一维
			{
				// Effects added straight into the e-array become one Effect[]; an unnamed array is
				// stored under "noname".
				Effect[] tempEs=new Effect[oneEL.size()];
				for(int i=0;i<tempEs.length;i++)
				{
					tempEs[i]=oneEL.get(i);
				}
				
				if(eName==null)
				{
					eName="noname";
				}
				
				eHM.put(eName, tempEs);
				oneEL.clear();
			}
			else if(eDimen==2)//二维
			{
				Effect[][] tempEs=new Effect[twoEL.size()][];
				for(int i=0;i<tempEs.length;i++)
				{
					tempEs[i]=twoEL.get(i);
				}
				
				if(eName==null)
				{
					eName="noname";
				}
				
				eHM.put(eName, tempEs);
				twoEL.clear();
			}
			else if(eDimen==3)//三维
			{
				Effect[][][] tempEs=new Effect[threeEL.size()][][];
				for(int i=0;i<tempEs.length;i++)
				{
					tempEs[i]=threeEL.get(i);
				}
				
				if(eName==null)
				{
					eName="noname";
				}
				
				eHM.put(eName, tempEs);
				threeEL.clear();
			}
		}
		else if(qName.equals(Sax_Array.KEY_ITEM1))//threeEL
		{
			if(isEArray)
			{
				// Like item1 in Sax_Array: rows of Effects become one block, and an empty item1
				// adds a null block.
				if(twoEL.size()!=0)
				{
					Effect[][] tempEs=new Effect[twoEL.size()][];
					for(int i=0;i<tempEs.length;i++)
					{
						tempEs[i]=twoEL.get(i);
					}
					
					threeEL.add(tempEs);
					twoEL.clear();
				}
				else
				{
					threeEL.add(null);
				}
			}
		}
		else if(qName.equals(Sax_Array.KEY_ITEM))//twoEL
		{
			if(isEArray)
			{
				if(oneEL.size()!=0)
				{
					Effect[] tempEs=new Effect[oneEL.size()];
					for(int i=0;i<tempEs.length;i++)
					{
						tempEs[i]=oneEL.get(i);
					}
					
					twoEL.add(tempEs);
					oneEL.clear();
				}
				else
				{
					twoEL.add(null);
				}
			}
		}
		else if(qName.equals(EFFECT))
		{
			// The Effect comes from the bottom of the stack; one with neither group is replaced by
			// null, which is still stored so array positions stay aligned.
			Effect self=(Effect)mStack.remove(0);
			if(self.mSG==null&&self.otherSG==null)
			{
				self=null;//没有任何东西会被运行，该特效无用，去掉
			}
			else if(self.mSG!=null)
			{
				self.genTrigerALs();//列出监视清单
				self.genStopT();
			}
			
			if(isEArray)
			{
				oneEL.add(self);
			}
			else
			{
				eHM.put("noname", self);
			}
		}
		else if(qName.equals(SPRITEGROUP))
		{
			int tSize=mStack.size();
			SpriteGroup self=(SpriteGroup)mStack.remove(tSize-1);
			// Stack size gives the depth: [Effect, SG] gives 2, a top-level group tied to the
			// Effect; [Effect, SG, SG] gives 3, so the inner group joins the one at index 1.
			if(tSize>2)//是另一个sg的子集
			{
				SpriteGroup container=(SpriteGroup)mStack.get(tSize-2);
				self.mContainer=container;//在addMatter之前设置容器
				container.addMatter(self);
				self.genT();
			}
			else if(tSize==2)//本身就是顶层sg
			{
				Effect e=(Effect)mStack.get(0);
				// With tag 0 a group with matters becomes mSG and an empty one otherSG; tag 1
				// always becomes otherSG; any other tag attaches nothing. The tag is then reset so
				// the next top-level group starts at 0.
				if(tag==0)//普通特效
				{
					if(self.matterL.size()>0)//粒子或其他四种特效
					{
						e.mSG=self;
					}
					else
					{
						e.otherSG=self;
					}
				}
				else
				{
					if(tag==1)//轮廓
					{
						e.otherSG=self;
					}
					
					tag=0;//恢复
				}
				
				self.genT();
			}
			
			// Synchronisation and light flags on any group or sprite are raised on the owning
			// Effect.
			if(self.isSynP!=null)
			{
				((Effect)mStack.get(0)).isSynP=true;
			}
			if(self.mLight!=null)
			{
				((Effect)mStack.get(0)).isTLight=true;
			}
		}
		else if(qName.equals(SPRITE))
		{
			// After the pop the top is the enclosing SpriteGroup, so a Sprite must sit directly
			// inside an SG.
			Sprite self=(Sprite)mStack.remove(mStack.size()-1);
			SpriteGroup container=(SpriteGroup)mStack.get(mStack.size()-1);
			
			self.mContainer=container;//在addMatter之前设置容器
			container.addMatter(self);
			self.genT();
			
			if(self.isSynP!=null)
			{
				((Effect)mStack.get(0)).isSynP=true;
			}
			if(self.mLight!=null)
			{
				((Effect)mStack.get(0)).isTLight=true;
			}
		}
		else if(qName.equals(ANIM))
		{
			// The element directly enclosing an Anim must be a SomeWithAnimation.
			Animation self=(Animation)mStack.remove(mStack.size()-1);
			SomeWithAnimation container=(SomeWithAnimation)mStack.get(mStack.size()-1);
			
			container.addAnim(self);
			self.genT();
		}
	}
}
