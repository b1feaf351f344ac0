/*
 * Holds the state that animated objects and groups share. loadAtt parses XML attributes into
 * initial values, Init turns those into live position, scale, color, alpha and rotation, and copy
 * passes the setup to clones. run lines each Animation up with the current cycle and lets the live
 * ones change this object, using the duration that genT derives or that loadAtt read. The get
 * methods compose each value with the container chain, and synP copies chosen properties from
 * another object. genSavePos and triggerLight drive a static grid of light effects along a
 * segment.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;
import com.prilaro.touchmusic_ol.gameCanvas;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * Subclasses supply drawing, cloning and end handling. The live fields below are set by Init from
 * the initial ones and are then changed by the animations in animL.
 */
public abstract class SomeWithAnimation {//Object,Group对动画、共同属性的集合体


	/**
	 * One or more RGB rows with channels in 0..1; when there are several, Init picks one at
	 * random.
	 */
	float[][] mInitColor;//初始颜色
	/**
	 * A fixed scale from scaleX or scaleY; in Init it takes precedence over the mInitScale_ list.
	 */
	AngleVector mInitScale;
	/**
	 * Candidate uniform scales from the scale list; Init picks one and uses it for both axes.
	 */
	float[] mInitScale_;
	public float mInitAlpha = 1;//初始的
	int mInitFrame;//初始的贴图帧
	// ---------------
	public float mAlpha = 1;
	float[] mColor = new float[] {1, 1, 1};
	public AngleVector mScale = new AngleVector(1, 1);
	public AngleVector mPosition = new AngleVector();
	public float mRotation;
	int curFrame;//当前贴图帧

	/**
	 * Parent whose rotation, scale, position, alpha and color are folded into this object's values
	 * by the get methods; null at top level.
	 */
	SomeWithAnimation mContainer;
	/**
	 * Each animation's mSWA points back to this object, set by addAnim and by copy.
	 */
	ArrayList<Animation> animL = new ArrayList<Animation>();
	int duration;//一个周期的时间
	private final static String LID = "lId";
	public final static byte LS_NOSTART = 1;
	public final static byte LS_RUNNING = 2;
	public final static byte LS_OVER = 3;
	public byte lifeState = LS_NOSTART;//对象所处的生命时期



	/**
	 * Matches each attribute by local name and ignores names it does not know. A malformed number
	 * throws NumberFormatException from the parse call. For the position and rotation lists, one
	 * value means a fixed value and two mean a range that Init draws from.
	 */
	void loadAtt(Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			String tempStr = attributes.getLocalName(i);

			if (tempStr.equals("repeat")) {
				repeatCount = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals("offsetX")) {
				String[] tempSs = attributes.getValue(i).split(",");
				initPosRangeX = new int[tempSs.length];
				for (int k = 0; k < initPosRangeX.length; k++) {
					initPosRangeX[k] = Integer.parseInt(tempSs[k]);
				}

			} else if (tempStr.equals("offsetY")) {
				String[] tempSs = attributes.getValue(i).split(",");
				initPosRangeY = new int[tempSs.length];
				for (int k = 0; k < initPosRangeY.length; k++) {
					initPosRangeY[k] = Integer.parseInt(tempSs[k]);
				}

			} else if (tempStr.equals("scaleX")) {
				// scaleX and scaleY each fill one axis of a vector that starts at 1,1, so giving
				// only one leaves the other axis at 1.
				if (mInitScale == null) {
					mInitScale = new AngleVector(1, 1);
				}
				mInitScale.mX = Float.parseFloat(attributes.getValue(i));
			} else if (tempStr.equals("scaleY")) {
				if (mInitScale == null) {
					mInitScale = new AngleVector(1, 1);
				}
				mInitScale.mY = Float.parseFloat(attributes.getValue(i));
			} else if (tempStr.equals("scale")) {
				String[] tempSs = attributes.getValue(i).split(",");
				mInitScale_ = new float[tempSs.length];
				for (int k = 0; k < mInitScale_.length; k++) {
					mInitScale_[k] = Float.parseFloat(tempSs[k]);
				}
			} else if (tempStr.equals("alpha")) {
				mInitAlpha = Float.parseFloat(attributes.getValue(i));
			}

			else if (tempStr.equals("red")) {
				// red, green and blue each set one channel of a single row that starts white; a
				// later color attribute overwrites that row.
				if (mInitColor == null) {
					mInitColor = new float[][] { new float[] { 1, 1, 1 } };
				}
				mInitColor[0][0] = Float.parseFloat(attributes.getValue(i));
			} else if (tempStr.equals("green")) {
				if (mInitColor == null) {
					mInitColor = new float[][] { new float[] { 1, 1, 1 } };
				}
				mInitColor[0][1] = Float.parseFloat(attributes.getValue(i));
			} else if (tempStr.equals("blue")) {
				if (mInitColor == null) {
					mInitColor = new float[][] { new float[] { 1, 1, 1 } };
				}
				mInitColor[0][2] = Float.parseFloat(attributes.getValue(i));
			} else if (tempStr.equals("color")) {

				String[] tempSs = attributes.getValue(i).split(",");
				if (mInitColor == null || mInitColor.length < tempSs.length) {
					mInitColor = new float[tempSs.length][];
				}
				for (int k = 0; k < tempSs.length; k++) {
					// Each entry is decoded as 0xRRGGBB into 0..1 channels. Example: 0xFF8000
					// gives 1, 0.5, 0. A list longer than the single row that red, green or blue
					// made gets an array of its own length.
					int tColor = Integer.decode(tempSs[k]);
					mInitColor[k] = new float[] { (tColor >> 16) / 255f,
							((tColor & 0x00ff00) >> 8) / 255f, (tColor & 0x0000ff) / 255f };
				}

			} else if (tempStr.equals("rotation")) {
				String[] tempSs = attributes.getValue(i).split(",");
				initRotationRange = new int[tempSs.length];
				for (int k = 0; k < initRotationRange.length; k++) {
					initRotationRange[k] = Integer.parseInt(tempSs[k]);
				}
			} else if (tempStr.equals("startOffset")) {
				String[] tempSs = attributes.getValue(i).split(",");
				if (tempSs.length == 1) {
					// A single value fixes the offset. Two values are kept as a range, and an
					// offset is drawn from it now and again for each copy.
					StartOffset = Integer.parseInt(tempSs[0]);
				} else {
					StartOffset_ = new int[2];
					StartOffset_[0] = Integer.parseInt(tempSs[0]);
					StartOffset_[1] = Integer.parseInt(tempSs[1]);

					StartOffset = Tools.GetRandom(StartOffset_[0], StartOffset_[1]);
				}
			} else if (tempStr.equals("duration")) {
				// genT derives a duration only while duration is still 0, so a nonzero value given
				// here is kept.
				isDingDuration = true;
				duration = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals("synP")) {
				// The value is name,mode pairs such as color,1,move,2. The slots run color, frame,
				// move, scale, rotate, alpha, and slots not named stay 0. A name with no mode
				// after it throws ArrayIndexOutOfBoundsException.
				isSynP = new byte[6];
				String[] tempSs = attributes.getValue(i).split(",");
				String tempS;
				for (int k = 0; k < tempSs.length; k += 2) {
					tempS = tempSs[k];
					if (tempS.equals("color")) {
						isSynP[0] = Byte.parseByte(tempSs[k + 1]);
					} else if (tempS.equals("frame")) {
						isSynP[1] = Byte.parseByte(tempSs[k + 1]);
					} else if (tempS.equals("move")) {
						isSynP[2] = Byte.parseByte(tempSs[k + 1]);
					} else if (tempS.equals("scale")) {
						isSynP[3] = Byte.parseByte(tempSs[k + 1]);
					} else if (tempS.equals("rotate")) {
						isSynP[4] = Byte.parseByte(tempSs[k + 1]);
					} else if (tempS.equals("alpha")) {
						isSynP[5] = Byte.parseByte(tempSs[k + 1]);
					}
				}
			} else if (tempStr.equals("lhWay")) {
				lhWay = Byte.parseByte(attributes.getValue(i));
			} else if (tempStr.equals(LID)) {
				mLight = new Light();
				savePos = new AngleVector();
				String[] tempSs = attributes.getValue(i).split(",");

				// The first number packs three fields in its decimal digits: 12345 gives lightID
				// 45, pointVariant 3 and pID 12.
				int tempI = Integer.parseInt(tempSs[0]);
				mLight.lightID = (byte) (tempI % 100);
				mLight.pointVariant = (byte) ((tempI / 100) % 10);
				mLight.pID = (byte) (tempI / 1000);

				// isNotFade makes triggerLight use full alpha at any distance inside the radius,
				// and isScale makes that radius follow the y scale.
				for (int k = 1; k < tempSs.length; k++) {
					if (tempSs[k].equals("alpha")) {
						mLight.isNotFade = true;
					} else if (tempSs[k].equals("scale")) {
						mLight.isScale = true;
					} else if (tempSs[k].equals(ISLINE)) {
						mLight.isLine = true;
					}
				}

			}
		}
	}

	// read
	int[] initRotationRange;
	int StartOffset;//begin after tracjtimeline
	private int[] StartOffset_;
	int repeatCount;
	int[] initPosRangeX;
	int[] initPosRangeY;
	// timeline
	int ast;
	int T;//循环动画周期的时长
	int startTime;//自身根据动画的开始时间进行绘制的时间参照？？
	boolean isDingDuration;//是否定义了时长属性

	//Group层的同步属性
	private final static String SYNP = "synP";
	byte[] isSynP;//0为不同步（真实数据），1为同步父层，2为同步子层

	/**
	 * Initial arrays, ranges, the synP table and the Light object are shared by reference with the
	 * clone. Animations are copied one by one and pointed at the clone. Live fields such as
	 * position are not touched.
	 */
	void copy(SomeWithAnimation copy) {
		// read
		copy.mInitScale = mInitScale;
		copy.mInitScale_ = mInitScale_;
		copy.mInitColor = mInitColor;
		copy.mInitAlpha = mInitAlpha;
		copy.mInitFrame = mInitFrame;

		// animation
		if (animL != null) {
			copy.animL = new java.util.ArrayList<Animation>(animL.size());
			for (int i = 0; i < animL.size(); i++) {
				Animation tempA = animL.get(i).Copy();
				copy.animL.add(tempA);
				tempA.mSWA = copy;
			}

		}

		// The offset range is drawn again for each copy, so clones made from one template can
		// start at different times.
		if (StartOffset_ != null) {
			copy.StartOffset = Tools.GetRandom(StartOffset_[0], StartOffset_[1]);
		} else {
			copy.StartOffset = StartOffset;
		}
		copy.repeatCount = repeatCount;

		copy.initRotationRange = initRotationRange;
		copy.initPosRangeX = initPosRangeX;
		copy.initPosRangeY = initPosRangeY;
		copy.isDingDuration = isDingDuration;
		copy.isSynP = isSynP;
		copy.lhWay = lhWay;
		if (mLight != null) {
			copy.mLight = mLight;
			// Each clone gets its own savePos, because genSavePos writes into it.
			copy.savePos = new AngleVector();
		}

	}

	private final static String ISLINE = "line";

	/**
	 * Puts each animation whose triggerID is not -1 into the Effect.tempALs list at that index,
	 * creating the list on first use. The ids must be valid indices into that array. Because the
	 * scan runs backwards, each list gets animations in reverse animL order.
	 */
	void getTrigerALs() {

		ArrayList<Animation>[] al = Effect.tempALs;
		Animation tempA;
		int tID;
		for (int i = animL.size() - 1; i >= 0; i--) {
			tempA = animL.get(i);
			tID = tempA.triggerID;
			if (tID != -1) {
				if (al[tID] == null) {
					al[tID] = new ArrayList<Animation>();
				}
				al[tID].add(tempA);
			}
		}
	}

	void addAnim(Animation anim) {
		animL.add(anim);
		anim.mSWA = this;
	}

	// 所属组的相关运算
	private AngleVector TV_Pos = new AngleVector();
	/**
	 * Scratch results reused by getPos, getScale and getColor. A vector they return is overwritten
	 * by the next call on the same object, so callers copy it, as synP does with set.
	 */
	private AngleVector TV_Scale = new AngleVector();
	private float[] returnColor = { 0, 0, 0 };

	/**
	 * Rotates the local position by the container's total rotation in degrees, scales it per axis
	 * by the container's total scale, then adds the container's world position, recursing up the
	 * chain. Example: local (10,5) under a parent with rotation 0, scale (2,3) at (100,100) gives
	 * (120,115).
	 */
	AngleVector getPos() {
		AngleVector result;
		if (mContainer == null) {
			result = mPosition;
		} else {

			float tRotation = mContainer.getRotation();
			if (tRotation == 0) {
				TV_Pos.mX = mPosition.mX;
				TV_Pos.mY = mPosition.mY;
			}

			else {
				// Degrees to radians.
				float tempAngle = 3.1415925f * tRotation / 180;
				TV_Pos.set(mPosition);
				TV_Pos.rotate(tempAngle);
			}

			AngleVector cScale = mContainer.getScale();
			float tempScale = cScale.mX;
			if (tempScale != 1) {
				TV_Pos.mX *= tempScale;
			}

			tempScale = cScale.mY;
			if (tempScale != 1) {
				TV_Pos.mY *= tempScale;
			}

			TV_Pos.add(mContainer.getPos());
			result = TV_Pos;
		}
		return result;
	}

	/**
	 * The scale is the product of the local scale and every ancestor's scale, axis by axis.
	 */
	AngleVector getScale() {
		AngleVector result;

		if (mContainer == null) {
			result = mScale;
		} else {
			AngleVector tempAV = mContainer.getScale();
			TV_Scale.mX = mScale.mX * tempAV.mX;
			TV_Scale.mY = mScale.mY * tempAV.mY;
			result = TV_Scale;
		}
		return result;
	}

	float getAlpha() {
		// Alpha multiplies down the chain: 0.5 under a parent at 0.4 gives 0.2.
		return mContainer == null ? mAlpha : mAlpha * mContainer.getAlpha();
	}

	float[] getColor() {
		float[] result;
		if (mContainer == null) {
			result = mColor;
		} else {
			// Each channel is multiplied by the parent's composed channel.
			float[] tempFs = mContainer.getColor();
			returnColor[0] = mColor[0] * tempFs[0];
			returnColor[1] = mColor[1] * tempFs[1];
			returnColor[2] = mColor[2] * tempFs[2];
			result = returnColor;
		}
		return result;
	}

	float getRotation() {

		// Rotations add up along the chain.
		return mContainer == null ? mRotation
				: mRotation + mContainer.getRotation();
	}

	int getFrame() {
		return curFrame;
	}

	void run(int Time) {
		Animation tempA;
		int tempTT;
		int tempT = Time - startTime;
		{
			// ast is the start of the cycle that contains Time. With startTime 1000, duration 500
			// and Time 2300, tempT is 1300 and ast is 2000. Once tempT reaches T, one cycle is
			// taken off, giving 1500. duration must be nonzero here.
			if (tempT < T) {

				ast = (tempT / duration) * duration + startTime;
			} else {

				ast = ((tempT / duration) * duration - duration + startTime);

			}
		}

		// Type 0 animations restart every cycle at ast plus their own offset. Type 1 keep their
		// current startTime, and type 2 are skipped. The list is walked from last to first.
		for (int i = animL.size() - 1; i >= 0; i--) {
			tempA = animL.get(i);
			tempTT = tempA.triggerType;
			if (tempTT == 0) {
				tempA.startTime = ast + tempA.StartOffset;
			} else if (tempTT == 1) {
				// triggertime决定
			} else if (tempTT == 2) {
				continue;
			}

			if (tempA.isAlive(Time)) {
				tempA.changeSWA(this);
			}
		}

	}

	/**
	 * When no duration was given, it becomes the largest T plus StartOffset among untriggered
	 * animations. For example, T 300 with offset 200 and T 400 with offset 0 give 500. An
	 * animation whose T equals Tools.MAXTIME sets both duration and T to it and ends the scan;
	 * otherwise T is left as it was.
	 */
	void genT() {
		if (duration == 0) {

			Animation tempA;

			for (int i = animL.size() - 1; i >= 0; i--) {
				tempA = animL.get(i);
				if (tempA.triggerID == -1) {
					if (tempA.T == Tools.MAXTIME) {
						duration = Tools.MAXTIME;
						T = Tools.MAXTIME;
						return;
					}

					if ((tempA.T + tempA.StartOffset) > duration) {
						duration = (tempA.T + tempA.StartOffset);
					}
				}
			}

		}

	}

	/**
	 * Each list of one value is used as it is, and a two-value list passes both ends to
	 * Tools.GetRandom. Missing data resets to position 0, scale 1, white and rotation 0. curFrame
	 * is not set here.
	 */
	void Init() {
		// read
		if (initPosRangeX != null) {
			if (initPosRangeX.length == 1) {
				mPosition.mX = initPosRangeX[0];
			} else {
				mPosition.mX = Tools.GetRandom(initPosRangeX[0], initPosRangeX[1]);
			}
		} else {
			mPosition.mX = 0;
		}
		if (initPosRangeY != null) {
			if (initPosRangeY.length == 1) {
				mPosition.mY = initPosRangeY[0];
			} else {
				mPosition.mY = Tools.GetRandom(initPosRangeY[0], initPosRangeY[1]);
			}
		} else {
			mPosition.mY = 0;
		}

		if (mInitScale != null) {
			mScale.set(mInitScale);
		} else if (mInitScale_ != null) {
			float tempScale = mInitScale_[Tools.GetRandom(0,
					mInitScale_.length - 1)];
			mScale.mX = tempScale;
			mScale.mY = tempScale;
		} else {
			mScale.set(1, 1);
		}

		if (mInitColor == null) {
			mColor[0] = 1;
			mColor[1] = 1;
			mColor[2] = 1;
		} else {
			int tLength = mInitColor.length;
			float[] tColor;
			if (tLength == 1) {
				tColor = mInitColor[0];
			} else {
				tColor = mInitColor[Tools.GetRandom(0, tLength - 1)];
			}
			for (int i = 0; i < mColor.length; i++) {
				mColor[i] = tColor[i];
			}
		}
		mAlpha = mInitAlpha;

		if (initRotationRange != null) {
			if (initRotationRange.length == 1) {
				mRotation = initRotationRange[0];
			} else {
				mRotation = Tools.GetRandom(initRotationRange[0],
						initRotationRange[1]);
			}
		} else {
			mRotation = 0;
		}

	}

	abstract void over();

	abstract public void draw(GL10 gl);

	abstract SomeWithAnimation copySelf();

	/**
	 * Default for objects without children.
	 */
	ArrayList<SomeWithAnimation> getMatterL() {
		return null;
	}

	/**
	 * For each slot, mode 1 copies the other object's composed value from its get method, any
	 * other nonzero mode copies its local field, and 0 leaves the property alone. The frame slot
	 * copies curFrame for any nonzero mode. Without a synP attribute nothing changes.
	 */
	void synP(SomeWithAnimation pSWA) {
		if (isSynP != null) {
			byte tempP = isSynP[0];
			if (tempP != 0) {
				float[] pColor;
				if (tempP == 1) {
					pColor = pSWA.getColor();
				} else {
					pColor = pSWA.mColor;
				}
				mColor[0] = pColor[0];
				mColor[1] = pColor[1];
				mColor[2] = pColor[2];
			}

			tempP = isSynP[1];
			if (tempP != 0) {
				curFrame = pSWA.curFrame;
			}

			tempP = isSynP[2];
			if (tempP != 0) {
				if (tempP == 1) {
					mPosition.set(pSWA.getPos());
				} else {
					mPosition.set(pSWA.mPosition);
				}
			}

			tempP = isSynP[3];
			if (tempP != 0) {
				if (tempP == 1) {
					mScale.set(pSWA.getScale());
				} else {
					mScale.set(pSWA.mScale);
				}
			}

			tempP = isSynP[4];
			if (tempP != 0) {
				if (tempP == 1) {
					mRotation = pSWA.getRotation();
				} else {
					mRotation = pSWA.mRotation;
				}
			}

			tempP = isSynP[5];
			if (tempP != 0) {
				if (tempP == 1) {
					mAlpha = pSWA.getAlpha();
				} else {
					mAlpha = pSWA.mAlpha;
				}
			}
		}
	}

	// /////////light
	private final static String LHWAY = "lhWay";
	/**
	 * Per-pID grids of effects indexed by row and column, which triggerLight fills and replaces.
	 */
	public static Effect[][][] eLight;
	public static float[][] lhParam;
	byte lhWay;
	Light mLight;
	public static byte[][][] Light_p;//记录当前格子上点光源的结构的id
	AngleVector savePos;

	/**
	 * Settings decoded from the lId attribute, shared by reference between copies.
	 */
	class Light {
		private byte lightID;
		byte pID;
		private byte pointVariant;//多面体的特征id；
		private boolean isNotFade;
		private boolean isScale;
		boolean isLine;
	}

	/**
	 * Uses the same cycle alignment as run but applies only move, rotate and scale animations.
	 * When a light is set, it then stores the resulting world position, plus oPos if given, in
	 * savePos.
	 */
	void genSavePos(int Time, AngleVector oPos) {
		Animation tempA;
		int tempTT;

		int tempT = Time - startTime;

		{
			if (tempT < T) {

				ast = (tempT / duration) * duration + startTime;
			} else {

				ast = (tempT / duration) * duration - duration + startTime;

			}
		}

		for (int i = animL.size() - 1; i >= 0; i--) {
			tempA = animL.get(i);
			tempTT = tempA.triggerType;
			if (tempTT == 0) {
				tempA.startTime = ast + tempA.StartOffset;
			} else if (tempTT == 1) {
				// triggertime决定
			} else if (tempTT == 2) {
				// triggertime决定
				continue;
			}

			if (tempA.type == "move" || tempA.type == "rotate"
					|| tempA.type == "scale") {
				if (tempA.isAlive(Time)) {
					tempA.changeSWA(this);
				}
			}

		}
		// With an offset given, it is added to the position getPos returns.
		if (mLight != null) {
			if (oPos == null) {
				savePos.set(getPos());
			} else {
				savePos.set(getPos());
				savePos.add(oPos);

			}
		}

	}

	/**
	 * Lights every grid cell whose centre lies within radius r of the segment from startP to endP.
	 * The segment's bounding box becomes rows and columns, widened by tt cells on each side and
	 * clamped to the grid. An empty cell gets a new effect, and a cell holding the same
	 * pointVariant is triggered again. A cell holding a lower variant is replaced, and one holding
	 * a higher variant is left alone.
	 */
	void triggerLight(AngleVector startP, AngleVector endP) {

		byte tpID = mLight.pID;
		Effect[][] tE = eLight[tpID];
		byte[][] tLP = Light_p[tpID];

		int halfW = Tools.VPW / 2;
		// offx (min), offy (min), horizontal width, vertical height,
		// display radius of the particles(before scale ,if isNotFade==1).
		float[] tLHParam = lhParam[tpID];
		byte srow, scol//起始的纵，横坐标
		, erow, ecol;//终点
		float tw = tLHParam[2], th = tLHParam[3];
		float startX, endX;
		// x is shifted by half the view width so that columns count from the left edge; y is used
		// as it is.
		endX = endP.mX + halfW;
		startX = startP.mX + halfW;
		if (endP.mY > startP.mY) {

			srow = (byte) (startP.mY / th);
			erow = (byte) (endP.mY / th);
		} else {

			srow = (byte) (endP.mY / th);
			erow = (byte) (startP.mY / th);
		}

		if (endX > startX) {
			scol = (byte) (startX / tw);
			ecol = (byte) (endX / tw);
		} else {
			scol = (byte) (endX / tw);
			ecol = (byte) (startX / tw);
		}
		int r;
		if (mLight.isScale) {
			r = (int) (tLHParam[4] * getScale().mY);
		} else {
			r = (int) tLHParam[4];
		}

		// Cells added on each side: r 50 with tw 20 gives (50 - 10) / 20 = 2.
		byte tt = (byte) ((r - tw / 2) / tw);
		srow -= tt;
		if (srow < 0) {
			srow = 0;
		}
		scol -= tt;
		if (scol < 0) {
			scol = 0;
		}
		erow += tt;
		int temp = tE.length - 1;
		if (erow > temp) {
			erow = (byte) temp;
		}
		ecol += tt;
		temp = tE[0].length - 1;
		if (ecol > temp) {
			ecol = (byte) temp;
		}

		float pointX, pointY;// 每个格子的中心位置的x,y坐标
		float tempSO;// tempSO effect的透明度
		float dis;

		for (byte i = srow; i <= erow; i++) {

			// The cell centre plus the grid offset from lhParam; x is shifted back by halfW into
			// the coordinates of startP and endP.
			pointY = (i + 0.5f) * th + tLHParam[1];

			for (byte k = scol; k <= ecol; k++) {

				pointX = ((k + 0.5f) * tw + tLHParam[0]) - halfW;
				dis = Tools.PointToSegDist(pointX, pointY, startP, endP);
				if (dis <= r) {
					if (mLight.isNotFade) {
						tempSO = getAlpha();
					} else {
						// Alpha fades linearly to 0 at the radius: alpha 1, r 50 and dis 20 give
						// 0.6.
						tempSO = getAlpha() * (r - dis) / r;
					}

					if (tE[i][k] == null) {//无特效需要增添特效
						// 创建新的特效

						Effect tempE = gameCanvas.TriggerHD_Light(
								mLight.lightID, tempSO);
						tempE.row_l = i;
						tempE.col_l = k;
						tempE.LPID = tpID;
						tE[i][k] = tempE;
						tLP[i][k] = mLight.pointVariant;

						tempE.mSG.mPosition.set(pointX, pointY);
					} else {

						int tDis = mLight.pointVariant - tLP[i][k];
						if (tDis == 0) {

							Effect tempE = tE[i][k];

							tempE.Trigger(AngleUI.curMediaTime, tempSO);
							tempE.mSG.mPosition.set(pointX, pointY);
						} else if (tDis > 0) {
							{// 删去原特效，加新特效

								Effect tempE = tE[i][k];
								// The old effect is detached from the grid by LPID -1, and its
								// startTime and alpha are set to -10000 and 0 before the new
								// effect takes the cell.
								tempE.LPID = -1;
								tempE.mSG.startTime = -10000;
								tempE.mSG.mAlpha = 0;

							}
							{

								Effect tempE = gameCanvas.TriggerHD_Light(
										mLight.lightID, tempSO);
								tempE.row_l = i;
								tempE.col_l = k;
								tempE.LPID = tpID;
								tE[i][k] = tempE;
								tLP[i][k] = mLight.pointVariant;

								tempE.mSG.mPosition.set(pointX, pointY);
							}
						}
					}
				}

			}
		}

	}
}
