/*
 * Emits pooled particles (LZ) from a moving emitter along a randomly chosen VirtualTrack, parsed
 * from XML attributes or copied from a template Port. A PS builds a Port, calls setEffect and
 * createLz to fill the idle pool deadL, then starts it through linkNote, linkNoteL or init, which
 * move state from 3 to 1. Each frame step() advances the emitter, moving particles from deadL to
 * aliveL on a timed schedule. lzStep() returns finished particles to deadL, and draw() renders
 * according to drawOrder. stop() ends or winds down the run, and the pool lists are the only state
 * that crosses runs.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Note;
import com.prilaro.touchmusic_ol.Note1;
import com.prilaro.touchmusic_ol.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

public class Port extends EffectWithVT {
	private static final String CSID = "csID";
	private static final String DRAWORDER = "drawOrder";
	private static final String ECOUNT = "ecount";
	private static final String ES = "es";
	private static final String ISLO = "isLO";
	private static final String ISLZAR = "isLzAR";
	private static final String ISND = "isND";
	private static final String ISWL = "isWL";
	private static final String ISWORD = "isWord";
	private static final String LZDISWAY = "lzDisWay";
	private static final String RANGE = "range";
	private static final String STOPWAY = "stopWay";
	float initRotation;
	static final String TT = "T";
	/**
	 * Each row is {index into mPS.LzStyle, particle count, byte passed to the LZ constructor};
	 * createLz sums the counts to size both pool lists.
	 */
	int[][] styleData;
	public ArrayList<LZ> aliveL;
	ArrayList<LZ> deadL;
	PS mPS;
	
	/**
	 * 1 means linked and waiting for startTime, 2 means active, and 3 means ended or idle, which
	 * is the default before any link.
	 */
	byte state = 3;
	int lzShowTime;
	
	int wordIndex;
	private Sprite controlSprite;
	private VirtualTrack[] VTs;

	/**
	 * Unknown attribute names are ignored. A zero or missing T becomes Tools.MAXTIME, and a
	 * missing drawOrder becomes {-1}, which draw() matches to nothing.
	 */
	public Port(Attributes att, PS ps, VirtualTrack[] pVts) {
		edge = ps.liveRange;
		mPS = ps;
		

		for (int i = 0; i < att.getLength(); i++) {
			String tempStr = att.getLocalName(i);
			if (tempStr.equals(TT)) {
				T = Integer.parseInt(att.getValue(i));
			} else if (tempStr.equals("startOffset")) {
				startOffset = Integer.parseInt(att.getValue(i));
			} else if (tempStr.equals(RANGE)) {
				String[] tempSs = att.getValue(i).split(",");
				rangeData = new int[tempSs.length];
				for (int k = 0; k < rangeData.length; k++) {
					rangeData[k] = Integer.parseInt(tempSs[k]);
				}
			} else if (tempStr.equals("speed")) {
				speed_vt = Float.parseFloat(att.getValue(i));
				if (speed_vt < 0) {
					speed_o = speed_vt;
				}
			} else if (tempStr.equals(ES)) {
				exitSpacing = Float.parseFloat(att.getValue(i));
			} else if (tempStr.equals(ECOUNT)) {
				String[] tempSs = att.getValue(i).split(",");
				exitCount = new int[tempSs.length];
				for (int k = 0; k < exitCount.length; k++) {
					exitCount[k] = Integer.parseInt(tempSs[k]);
				}
			} else if (tempStr.equals(DRAWORDER)) {
				String[] tempSs = att.getValue(i).split(",");
				drawOrder = new byte[tempSs.length];
				for (int k = 0; k < drawOrder.length; k++) {
					drawOrder[k] = Byte.parseByte(tempSs[k]);
				}
			} else if (tempStr.equals(LZDISWAY)) {
				lzDisWay = Byte.parseByte(att.getValue(i));
			} else if (tempStr.equals(ISWL)) {
				// A value longer than one character is read as a boolean ("true" gives 1, anything
				// else 0), while a single character is read as a byte, so "2" selects mode 2.
				String tS = att.getValue(i);
				if(tS.length()>1){
					boolean tB = Boolean.parseBoolean(tS);
					isWL = tB ? (byte) 1 : (byte) 0;
				}else{
					isWL = Byte.parseByte(tS);
				}
			} else if (tempStr.equals(ISWORD)) {
				isWord = Boolean.parseBoolean(att.getValue(i));
			} else if (tempStr.equals(STOPWAY)) {
				stopWay = Byte.parseByte(att.getValue(i));
			} else if (tempStr.equals("vtID")) {
				String[] tempSs = att.getValue(i).split(",");
				VTs = new VirtualTrack[tempSs.length];
				for (int k = 0; k < VTs.length; k++) {
					VTs[k] = pVts[Integer.parseInt(tempSs[k])];
				}
			}else if (tempStr.equals(ISLZAR)) {
				isLzAR = Boolean.parseBoolean(att.getValue(i));
				savePos  = new AngleVector();
			}else if (tempStr.equals(ISND)) {
				isSpecial = Boolean.parseBoolean(att.getValue(i));
			}else if(tempStr.equals(ISLO)){
				isLzOrder = Boolean.parseBoolean(att.getValue(i));
			}else if (tempStr.equals(CSID)) {
				controlSprite = Sprite.mSpriteSynArray[Integer.parseInt(att.getValue(i))];
			}
		}
		if(T==0){
			T = Tools.MAXTIME;
		}
		if(drawOrder==null){
			drawOrder = new byte[]{-1};
		}
	}
	/**
	 * The mEffect and animSG objects are duplicated through copySelf, but the arrays are shared by
	 * reference with the template. The pools are not copied, so createLz must run before the copy
	 * can emit.
	 */
	public Port(Port copy, PS ps) {
		edge = ps.liveRange;
		mPS = ps;
		if (copy.mEffect != null) {
			mEffect = (Effect) copy.mEffect.copySelf();
		}
		if (copy.animSG != null) {
			animSG = (SpriteGroup) copy.animSG.copySelf();
		}
		exitSpacing = copy.exitSpacing;
		exitCount = copy.exitCount;

		speed_vt = copy.speed_vt;
		speed_o = copy.speed_o;

		rangeData = copy.rangeData;
		styleData = copy.styleData;
		VTs = copy.VTs;
		T = copy.T;
		startOffset = copy.startOffset;
		drawOrder = copy.drawOrder;
		lzDisWay = copy.lzDisWay;
		isWL = copy.isWL;
		isWord = copy.isWord;
		stopWay = copy.stopWay;
		if(copy.isLzAR){
			isLzAR = copy.isLzAR;
			savePos  = new AngleVector();
		}
		isSpecial = copy.isSpecial;
		isSynLz = copy.isSynLz;
		isLzOrder = copy.isLzOrder;
		controlSprite = copy.controlSprite;
	}
	private int T;
	private int factCurTime;
	private float exitSpacing;
	private int[] exitCount;
	private int[] rangeData;//xMin,xMax,yMin,yMax
	private byte[] drawOrder;
	byte lzDisWay;//0: dis immediately stop ;1: when stop dis
	private byte isWL;// 0: none; 1:holoAngle ;2:chip
	boolean isWord;
	private byte stopWay;// 0: can complete ;1: delete;2: can't appear
	private boolean[] isSynLz;
	private float lzARotation;
	private boolean isLzAR;//auto fix rotation
	private boolean isLzOrder;
	private AngleVector savePos;
	private boolean isSpecial;//no dead;
	/**
	 * isSynLz[0] marks an alpha animation and isSynLz[1] a scale animation on the emitter; shoot
	 * then mirrors that value onto each new particle.
	 */
	void setEffect(Effect e) {
		if (e.otherSG != null) {
			animSG = e.otherSG;
			e.otherSG = null;
		}

		if (e.mSG != null) {
			mEffect = e;
			ArrayList<Animation> tempL = mEffect.mSG.animL;
			if (tempL.size() > 0) {
				isSynLz = new boolean[2];
				for (int i = tempL.size() - 1; i >= 0; i--) {
					Animation tempA = tempL.get(i);
					if (tempA.type == "alpha")
						isSynLz[0] = true;
					else if (tempA.type == "scale")
						isSynLz[1] = true;
				}
			}
		}
	}

	private boolean isNotDead;
	void createLz() {
		if (styleData != null) {
			int count = 0;
			int typeCount = styleData.length;
			int i;
			for ( i = 0; i < typeCount; i++) {
				count += styleData[i][1];
			}
			deadL = new ArrayList<LZ>(count);
			aliveL = new ArrayList<LZ>(count);
			for (i = 0; i < typeCount; i++) {
				for (int z = 0; z < styleData[i][1]; z++) {
					deadL.add(new LZ(mPS.LzStyle[styleData[i][0]], this,
							(byte) styleData[i][2]));
				}
			}
		}
	}

	private void setVT() {
		VirtualTrack v;
		// With several tracks, one is chosen at random on every link. A track endpoint flagged 100
		// is pinned to the PS position, and flag 10 is handled by the callers using the note
		// position.
		if (VTs.length == 1) {
			v = VTs[0];
		} else {
			v = VTs[Tools.GetRandom(0, (VTs.length - 1))];
		}
		VT = v;
		if (v.s_gl == 100) {
			vtp.sPoint.set(mPS.mPosition);
		}
		if (v.e_gl == 100) {
			vtp.ePoint.set(mPS.mPosition);
		}
		if (v.isZ) {
			op = mPS.op;
		} else {
			op = null;
		}
	}

	void linkNote(final Note note) {
		vtp.trackID = note.trackID;
		if (VTs != null) {
			setVT();
			// A track startOffset above 9000 encodes a progress-based offset, for example
			// startOffset 9500 with progress 0.4 gives vtSO 500.4, where progress is capped at 1.
			if(VT.startOffset>9000){
				vtSO=note.getProgress();
				if(vtSO>1){
					vtSO=1;
				}
				vtSO += 10000-VT.startOffset;
			}
			if (VT.s_gl == 10) {
				vtp.sPoint.set(note.mPosition);
			}
			if (VT.e_gl == 10) {
				vtp.ePoint.set(note.mPosition);
			}
		}

		lzShowTime = -1;
		factCurTime = 0;
		isNotDead = isSpecial;
		
		if (isWord) {
			wordIndex = note.clickEffID;
			if (mEffect != null) {
				SomeWithAnimation tempSWA = mEffect.mSG.matterL.get(0);
				// Bits 8 to 23 are kept, the top byte is cleared, and the low byte is replaced,
				// for example 0x001203 with wordIndex 7 gives 0x001207.
				tempSWA.mInitFrame = (tempSWA.mInitFrame & 0xffff00)|wordIndex;
			}
		}
		
		state = 1;
		start(AngleUI.curMediaTime + startOffset);
		if(isLzAR){
			savePos.set(startPoint);
		}
		if(isSpecial){
			if(animSG!=null){
				initRotation = animSG.mRotation;
			}
		}
	}
	
	/**
	 * Same as linkNote, but the track end uses the note's current link point and the start is
	 * delayed by time. isWL then needs a non-null mEffect.
	 */
	void linkNoteL(final Note1 note, int time) {
		vtp.trackID = note.trackID;
		if (VTs != null) {
			setVT();
			if(VT.startOffset>9000){
				vtSO=note.getProgress();
				if(vtSO>1){
					vtSO=1;
				}
				vtSO += 10000-VT.startOffset;
			}
			AngleVector[] tLP = note.linkPoint;
			int tLI = note.linkIndex;
			if (VT.s_gl == 10) {
				vtp.sPoint.set(tLP[tLI]);
			}
			if (VT.e_gl == 10) {
				vtp.ePoint.set(tLP[tLI]);
			}
		}

		lzShowTime = -1;
		factCurTime = 0;
		isNotDead = isSpecial;
		
		if (isWord) {
			wordIndex = note.clickEffID;
			if (mEffect != null) {
				SomeWithAnimation tempSWA = mEffect.mSG.matterL.get(0);
				tempSWA.mInitFrame = (tempSWA.mInitFrame & 0xffff00)|wordIndex;
			}
		}
		
		state = 1;
		start(AngleUI.curMediaTime + startOffset + time);
		if(isLzAR){
			savePos.set(startPoint);
		}
		if(isSpecial){
			if(animSG!=null){
				initRotation = animSG.mRotation;
			}
		}
		if (isWL>0) {
			float tAngle = note.linkAngle;
			if(isWL==1){
				mEffect.mSG.mRotation =tAngle;
			}else if(isWL==2){
				if(tAngle>0){
					// In chip mode a positive link angle triggers animation 8, and zero or a
					// negative angle triggers animation 9.
					mEffect.triggerAnim(8);
				}else{
					mEffect.triggerAnim(9);
				}
			}
		}
	}
	
	void init() {
		if (VTs != null) {
			setVT();
		}

		lzShowTime = -1;
		factCurTime = 0;
		isNotDead = isSpecial;
		state = 1;
		start(AngleUI.curMediaTime + startOffset);
		if(isLzAR){
			savePos.set(startPoint);
		}
		if(isSpecial){
			if(animSG!=null){
				initRotation = animSG.mRotation;
			}
		}
	}

	/**
	 * Pool-draining variant used by special (isSpecial) ports: each particle starts at (0,0) with
	 * no range, sync, rotation or trigger, and emission stops early once deadL is empty.
	 */
	private  void shoot(int Time) {
		int shootCount = Tools.GetRandom(exitCount[0], exitCount[1]);
		for (int i = 0; i < shootCount; i++) {
			final int deadSize = deadL.size();
			if (deadSize <= 0) {
				break;
			}
			LZ tempLz = deadL.remove(Tools.GetRandom(0, deadSize - 1));
			if (isWord) {
				SomeWithAnimation tempSWA = tempLz.mEffect.mSG.matterL.get(0);
				tempSWA.mInitFrame = (tempSWA.mInitFrame & 0xffff00)|wordIndex;
			}
			tempLz.Init(0, 0, Time);
			aliveL.add(tempLz);
		}
	}
	
	/**
	 * Returns false when evtStep reports no position, which step() treats as the end of the
	 * emitter's path.
	 */
	private boolean shoot(int Time, int taID) {
		if (evtStep(Time)) {
			portPos.set(returnAV);
			if(isLzAR){
				float atanP1 = portPos.mY - savePos.mY;
				float atanP2 = savePos.mX - portPos.mX;
				if (atanP1 != 0 || atanP2 != 0) {
					// The heading comes from the movement since the last shot. A move from (0,0)
					// to (0,10) gives atan2(0,10) = 0 degrees, and a move to (10,0) gives -90.
					// With no movement, the previous angle is kept.
					lzARotation = (float) Math.toDegrees(Math.atan2(atanP2, atanP1));
				}
				savePos.set(portPos);
			}
			int shootCount = Tools.GetRandom(exitCount[0], exitCount[1]);
			for (int i = 0; i < shootCount; i++) {
				final int deadSize = deadL.size();
				if (deadSize <= 0) {
					break;
				}
				LZ tempLz;
				if(!isLzOrder){
					tempLz = deadL.remove(Tools.GetRandom(0, deadSize - 1));
				}else{
					tempLz = deadL.remove(0);
				}
				float tempX, tempY;
				SpriteGroup tempLzSG = tempLz.mEffect.mSG;
				if (rangeData == null) {
					tempX = portPos.mX;
					tempY = portPos.mY;
				} else {
					// rangeData holds xMin,xMax,yMin,yMax offsets, and each particle is scattered
					// randomly inside that box around portPos.
					tempX = (portPos.mX + Tools.GetRandom(rangeData[0],
							rangeData[1]));
					tempY = (portPos.mY + Tools.GetRandom(rangeData[2],
							rangeData[3]));
				}
				if (isWord) {
					SomeWithAnimation tempSWA = tempLzSG.matterL.get(0);
					tempSWA.mInitFrame = (tempSWA.mInitFrame & 0xffff00)|wordIndex;
				}
				tempLz.Init(tempX, tempY, Time);
				if (isSynLz != null&& !tempLz.mEffect.isSynP) {
					final SpriteGroup tempSG = mEffect.mSG;
					if (isSynLz[0]) {
						tempLzSG.mAlpha = tempSG.mAlpha;
					}
					if (isSynLz[1]) {
						tempLzSG.mScale.set(tempSG.mScale);
					}
				}
				if(isLzAR){
					tempLzSG.mRotation = lzARotation;
				}
				if(taID>0){
					tempLz.mEffect.triggerAnim(taID);
				}
				aliveL.add(tempLz);
			}
			return true;
		}
		return false;
	}
	private AngleVector portPos = new AngleVector();
	int[] edge;
	
	/**
	 * Active only while startTime <= now <= startTime + T; after that the port is marked ended.
	 */
	void step() {
		int Time = AngleUI.curMediaTime;
		if (Time > startTime + T) {
			state = 3;
		} else if (startTime <= Time) {
			state = 2;
			int shootWay = 16;
			int control = 0;
			if(controlSprite!=null){
				control = controlSprite.curFrame;
				// curFrame of the control sprite is packed: the top byte triggers an emitter
				// animation and is then cleared, bits 16 to 23 give the particle animation for
				// timed shots, bits 8 to 15 give it for a single shot, and the low byte selects
				// the shoot mode.
				int tID = control>>24;
				if(tID>0){
					mEffect.triggerAnim(tID);
					control &= 0xffffff;
					controlSprite.curFrame = control;
				}
				// Mode 16 emits on the schedule, 17 emits on the schedule plus one extra shot, 1
				// emits one shot, and 0 skips emission and fast-forwards factCurTime. Other values
				// emit nothing and leave factCurTime behind, so the backlog is caught up when the
				// mode returns to 16.
				shootWay = control & 0xff;
			}
			boolean isEnd = false;
			// Emission is skipped when there is no pool, or when the emitter effect has stopped
			// and either stopWay is 1 or the port is special.
			if (((stopWay == 1||isSpecial) && mEffect.isStop)==false && deadL != null) {
				if (isSpecial == false) {
					if (shootWay >= 16) {
						int curTime = Time - startTime;
						int spacing;
						if (speed_o < 0) {
							if (speed_o < -1000) {
								// Because of operator precedence, this divides only PRETIME by
								// curPreTime and then adds the remainder of -speed_o modulo 1000.
								speed_vt = -speed_o % 1000 + (float) Tools.PRETIME
										/ AngleUI.curPreTime;
							} else {
								speed_vt = -speed_o * Tools.PRETIME / AngleUI.curPreTime;
							}
							// Shots are spaced in media time derived from exitSpacing and the
							// speed. The factor 44 appears in both this branch and the
							// static-track branch.
							spacing = (int) (exitSpacing * Tools.PRETIME / (speed_vt * 44));
						} else {
							if (VT == null || VT.isDynamic) {
								spacing = (int) (exitSpacing * Note.tailDisTime / speed_vt);
							} else {
								spacing = (int) (exitSpacing * Tools.PRETIME / (speed_vt * 44));
							}
						}
						int taID = control >> 16;
						// Catches up every shot due since the last frame, for example spacing 50
						// with curTime 120 from 0 fires at 0, 50 and 100 and leaves factCurTime at
						// 150. This relies on spacing being positive.
						while (factCurTime <= curTime) {
							if (!shoot(factCurTime + startTime, taID)) {
								isEnd = true;
								break;
							}
							factCurTime += spacing;
						}

						if (shootWay == 17) {
							taID = (control & 0xff00) >> 8;
							shoot(Time, taID);
							// Clears the extra-shot request by setting the low byte back to 16
							// while keeping bits 16 to 23, for example 0x050A11 becomes 0x050010.
							controlSprite.curFrame = (control & 0xff0000) | 16;
						}
					} else if (shootWay == 1) {
						int taID = (control & 0xff00) >> 8;
						shoot(Time, taID);
						controlSprite.curFrame = 0;
					} else if (shootWay == 0) {
						factCurTime = Time - startTime;
					}
				}else{

					int curTime = Time - startTime;
					int spacing;
					if (speed_o < 0) {
						if (speed_o < -1000) {
							speed_vt = -speed_o % 1000 + (float) Tools.PRETIME
									/ AngleUI.curPreTime;
						} else {
							speed_vt = -speed_o * Tools.PRETIME / AngleUI.curPreTime;
						}
						spacing = (int) (exitSpacing * Tools.PRETIME / (speed_vt * 44));
					} else {
						if (VT == null || VT.isDynamic) {
							spacing = (int) (exitSpacing * Note.tailDisTime / speed_vt);
						} else {
							spacing = (int) (exitSpacing * Tools.PRETIME / (speed_vt * 44));
						}
					}
					while (factCurTime <= curTime) {
						shoot(factCurTime + startTime);
						factCurTime += spacing;
					}
				
				}
			}
			// A non-special port ends when its path runs out or when its position leaves the box
			// in edge (xMin,xMax,yMin,yMax from ps.liveRange).
			if (isEnd == false && evtStep(Time)) {
				if (edge != null && isNotDead==false) {
					if ((returnAV.mX < edge[0] || returnAV.mX > edge[1]
							|| returnAV.mY < edge[2] || returnAV.mY > edge[3])) {
						state = 3;
					}
				}
			} else if (isNotDead == false) {
				state = 3;
			}

		}
	}

	/**
	 * Iterates backwards so that removing at index k does not skip the next particle; a particle
	 * whose step() returns false goes back to deadL for reuse.
	 */
	void lzStep() {
		for (int k = aliveL.size() - 1; k >= 0; k--) {
			LZ tempLz = aliveL.get(k);
			if (!tempLz.step()) {
				deadL.add(aliveL.remove(k));
			}
		}
	}

	/**
	 * Codes 0, 1 and 2 draw the emitter (only while active), the particles in list order, and the
	 * particles in reverse order; the array gives both the layering and which layers appear.
	 */
	void draw(GL10 gl) {
		for (int i = 0; i < drawOrder.length; i++) {
			final int order = drawOrder[i];
			if (order == 0) {
				if (state == 2) {
					mEffect.draw(gl);
				}
			} else if (order == 1) {
				final int tempSize = aliveL.size();
				for (int k = 0; k < tempSize; k++) {
					aliveL.get(k).mEffect.draw(gl);
				}
			} else if (order == 2) {
				for (int k = aliveL.size() - 1; k >= 0; k--) {
					aliveL.get(k).mEffect.draw(gl);
				}
			}
		}

	}

	/**
	 * A port not yet started ends at once. An active port with an effect only stops the effect and
	 * clears isNotDead, so the next step() can end it. lzDisWay 1 records 0 in lzShowTime, 2 and 3
	 * record the time elapsed since the start, and other values leave it as set at link.
	 */
	void stop() {
		if (state == 1) {
			state = 3;
		} else if (state == 2) {
			if (mEffect != null) {
				mEffect.stop();
				isNotDead = false;
			} else {
				state = 3;
			}
		}
		
		if (lzDisWay == 1) {
			lzShowTime = 0;
		} else if (lzDisWay == 2 || lzDisWay ==3) {
			lzShowTime = AngleUI.curMediaTime - startTime;
		}
	}
	@Override
	void Synthesis(int timeToStart) {
		if(VT==null){
			returnAV.mX += mPS.mPosition.mX;
			returnAV.mY += mPS.mPosition.mY;
		}
	}
	
	@Override
	void triggerEffect() {
		if(deadL==null){
			super.triggerEffect();
		}else{
			mEffect.Trigger(startTime, startPoint);
		}
	}
}
