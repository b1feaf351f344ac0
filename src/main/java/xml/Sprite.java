/*
 * Drives one animated sprite described by XML attributes, resolving its state each frame onto a
 * shared engine sprite picked by spriteID. run updates the life state from the container's ast
 * plus StartOffset and, for synced (isSyn) entries, pushes animated alpha, color, frame, position,
 * rotation and scale into the static mSpriteSynArray slot with the same ID. draw works only for
 * non-synced entries: it combines its own values with that slot when mSpriteSynArray exists, wraps
 * the position across screen edges, optionally snaps it to a grid, and then draws. Frame ints pack
 * the frame index in bits 0-7, the flip in bits 8-15 and the blend from bit 16 up.
 */
package xml;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.prilaro.touchmusic_ol.Tools;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

public class Sprite extends SomeWithAnimation {

	/**
	 * Static table shared by every Sprite: synced sprites write into it in run and Init, and
	 * non-synced sprites with the same spriteID read from it in draw; when it is null, draw uses
	 * its own values alone.
	 */
	public static Sprite[] mSpriteSynArray;

	/**
	 * Engine sprites indexed by spriteID; copies share this same array reference.
	 */
	private AngleAbstractSprite[] mSpriteArray;

	private static final String DOWNE = "downEdge";

	static final String ID = "id";

	private static final String ISSYN = "isSyn";

	private static final String LEFTE = "leftEdge";

	private static final String RIGHTE = "rightEdge";

	private static final String UPE = "upEdge";

	private int spriteID;

	private boolean isSyn;

	private int upEdge;

	private int downEdge;

	private int leftEdge;

	private int rightEdge;

	/**
	 * Created only for synced sprites: slots 0, 1 and 2 record whether alpha, rotation and frame
	 * have initial values, so Init copies just those into the synced slot.
	 */
	private boolean[] isInitAtt;

	public Sprite() {

	}

	public Sprite(Attributes attributes, AngleAbstractSprite[] sArray) {
		// Runs first so inherited initial values such as mInitAlpha and initRotationRange are
		// loaded before the isSyn checks below.
		super.loadAtt(attributes);
		this.mSpriteArray = sArray;
		for (int i = 0; i < attributes.getLength(); i++) {
			String tempStr = attributes.getLocalName(i);
			if (tempStr.equals(Sprite.ID)) {
				this.spriteID = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals(ISSYN)) {
				this.isSyn = Boolean.parseBoolean(attributes.getValue(i));
			} else if (tempStr.equals("frame")) {
				// Integer.decode accepts hex such as 0x10203, so packed frame, flip and blend
				// bytes can be written directly.
				mInitFrame = Integer.decode(attributes.getValue(i));
			} else if (tempStr.equals(UPE)) {
				this.upEdge = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals(DOWNE)) {
				this.downEdge = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals(LEFTE)) {
				this.leftEdge = Integer.parseInt(attributes.getValue(i));
			} else if (tempStr.equals(RIGHTE)) {
				this.rightEdge = Integer.parseInt(attributes.getValue(i));
			}
		}
		if (isSyn) {
			isInitAtt = new boolean[3];
			// Alpha 1.0 counts as the default, so Init pushes only a different initial alpha to
			// the synced slot.
			if (mInitAlpha != 1.0f) {
				isInitAtt[0] = true;
			}
			if (initRotationRange != null) {
				isInitAtt[1] = true;
			}
			if (mInitFrame != 0) {
				isInitAtt[2] = true;
			}
		}
	}

	@Override
	void genT() {
		super.genT();
		// Zero duration means "run forever": both fields become Tools.MAXTIME, and repeatCount is
		// ignored.
		if (duration == 0) {
			duration = Tools.MAXTIME;
			T = Tools.MAXTIME;
		} else if (repeatCount == -1) {
			T = Tools.MAXTIME;
		} else {
			// Example: duration 1000 with repeatCount 2 gives T = 3000.
			T = duration * (repeatCount + 1);
		}
	}

	@Override
	void run(int Time) {
		// Recomputed on every call from the container's current ast; mContainer must not be null
		// here.
		startTime = mContainer.ast + StartOffset;
		int tempTime = Time - startTime;
		// The extra AngleUI.step keeps the last frame of the life alive for one more step before
		// lifeState becomes LS_OVER.
		if (tempTime >= T + AngleUI.step) {
			lifeState = LS_OVER;
		} else if (tempTime < 0) {
			lifeState = LS_NOSTART;
		} else {
			lifeState = LS_RUNNING;
			super.run(Time);

			// Fires the light with the previous and current positions, then stores the current one
			// for the next step.
			if (this.mLight != null) {
				AngleVector Pos = getPos();
				triggerLight(this.savePos, Pos);
				this.savePos.mX = Pos.mX;
				this.savePos.mY = Pos.mY;
			}

			// Only animation types present in animL are copied, so the synced slot keeps its own
			// values for untouched properties.
			if (isSyn) {
				Sprite SynSprite = mSpriteSynArray[spriteID];
				for (int i = animL.size() - 1; i >= 0; i--) {
					Animation tempA = animL.get(i);
					if (tempA.type == "alpha") {
						SynSprite.mAlpha = getAlpha();
					} else if (tempA.type == "color") {
						float[] tColor = SynSprite.mColor;
						float[] tempColor = getColor();
						tColor[0] = tempColor[0];
						tColor[1] = tempColor[1];
						tColor[2] = tempColor[2];
					} else if (tempA.type == "frame") {
						// The frame is copied only while that animation is alive at Time, so the
						// slot keeps its last frame after the animation ends.
						if (tempA.isAlive(Time)) {
							SynSprite.curFrame = this.curFrame;
						}
					} else if (tempA.type == "move") {
						SynSprite.mPosition.set(getPos());
					} else if (tempA.type == "rotate") {
						// With way 1 the rotation is added onto the slot's rotation and this
						// sprite's own mRotation is then zeroed; otherwise the slot's rotation is
						// replaced.
						if (tempA.way == 1) {
							SynSprite.mRotation += getRotation();
							mRotation = 0f;
						} else {
							SynSprite.mRotation = getRotation();
						}
					} else if (tempA.type == "scale") {
						SynSprite.mScale.set(getScale());
					}

				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		// Synced sprites draw nothing themselves; their values reach the screen through the
		// non-synced sprites that share their slot.
		if (!this.isSyn) {
			AngleAbstractSprite sprite = mSpriteArray[spriteID];
			if (Sprite.mSpriteSynArray == null) {
				sprite.mAlpha = getAlpha();
				if (sprite.mAlpha <= 0)
					return;
				float[] tempColor = getColor();
				sprite.mRed = tempColor[0];
				sprite.mGreen = tempColor[1];
				sprite.mBlue = tempColor[2];

				AngleVector tempAV = getPos();
				sprite.mPosition.mX = tempAV.mX;
				sprite.mPosition.mY = tempAV.mY;
				sprite.mScale.set(getScale());
				int tempFrame = getFrame();
				// Example: frame 0x010203 gives frame index 3, flip 2 and blend 1; setFrame and
				// setFlip run only when the value changes.
				int temp = tempFrame & 0xff;
				if (temp != sprite.roFrame) {
					sprite.setFrame(temp);
				}
				temp = tempFrame >> 16;
				sprite.blend = temp;
				// Blend value 5 restores full alpha after the earlier alpha check.
				if (temp == 5) {
					sprite.mAlpha = 1.0f;
				}
				temp = (tempFrame & 0xff00) >> 8;
				if (temp != sprite.flipWay) {
					sprite.setFlip(temp);
				}
				if (sprite.isRotate) {
					float angle = getRotation();
					((AngleRotatingSprite) sprite).mRotation = angle;
				}
			} else {
				Sprite synSprite = Sprite.mSpriteSynArray[spriteID];
				// Alpha, color and scale multiply with the synced slot, position and rotation add,
				// and frame index and blend sum their bytes.
				sprite.mAlpha = getAlpha() * synSprite.mAlpha;
				if (sprite.mAlpha <= 0) {
					return;
				}
				float[] tempColor = getColor();
				float[] synColor = synSprite.mColor;
				sprite.mRed = tempColor[0] * synColor[0];
				sprite.mGreen = tempColor[1] * synColor[1];
				sprite.mBlue = tempColor[2] * synColor[2];

				AngleVector tempAV = getPos();
				AngleVector tSynAV = synSprite.mPosition;
				sprite.mPosition.mX = tempAV.mX + tSynAV.mX;
				sprite.mPosition.mY = tempAV.mY + tSynAV.mY;
				tempAV = getScale();
				tSynAV = synSprite.mScale;
				sprite.mScale.mX = tempAV.mX * tSynAV.mX;
				sprite.mScale.mY = tempAV.mY * tSynAV.mY;

				int selfFrame = getFrame();
				int synFrame = synSprite.curFrame;
				int temp = (selfFrame & 0xff) + (synFrame & 0xff);
				if (temp != sprite.roFrame) {
					sprite.setFrame(temp);
				}
				temp = (selfFrame >> 16) + (synFrame >> 16);
				sprite.blend = temp;
				if (temp == 5) {
					sprite.mAlpha = 1.0f;
				}
				temp = (selfFrame & 0xff00) >> 8;
				int synFlip = (synFrame & 0xff00) >> 8;
				// Equal flips cancel to 0; otherwise a sum above 17 is folded back, so 0x10 with
				// 0x11 sums to 33 and becomes 1, while 1 with 0x10 stays 17.
				if (temp == synFlip) {
					temp = 0;
				} else {
					temp += synFlip;
					if (temp > 17) {
						temp = 34 - temp;
					}
				}

				if (temp != sprite.flipWay) {
					sprite.setFlip(temp);
				}
				if (sprite.isRotate) {
					float angle = getRotation() + synSprite.mRotation;
					((AngleRotatingSprite) sprite).mRotation = angle;
				}
			}

			// Both the engine sprite and this object's own mPosition move, so the wrap persists
			// into later frames.
			AngleVector dis = sprite.mPosition;
			// Example: VPH 800, upEdge -50, y -60 becomes -60 + 850 = 790; downEdge 50 with y 860
			// becomes 860 - 850 = 10.
			if (upEdge < 0 && dis.mY <= upEdge) {
				final int tempInt = Tools.VPH - upEdge;
				dis.mY += tempInt;
				this.mPosition.mY += tempInt;
			} else if (downEdge > 0 && dis.mY >= downEdge + Tools.VPH) {
				final int tempInt = Tools.VPH + downEdge;
				dis.mY -= tempInt;
				this.mPosition.mY -= tempInt;
			}
			if (leftEdge < 0 && dis.mX <= leftEdge) {
				final int tempInt = Tools.VPW - leftEdge;
				dis.mX += tempInt;
				this.mPosition.mX += tempInt;
			} else if (rightEdge > 0 && dis.mX >= rightEdge + Tools.VPW) {
				final int tempInt = Tools.VPW + rightEdge;
				dis.mX -= tempInt;
				this.mPosition.mX -= tempInt;
			}
			// Snaps the engine sprite to the centre of a grid cell of size lhParam[0][2], offset
			// by lhParam[0][0] and [1]; draw rewrites the position from getPos on every call, so
			// the snapped value is not restored.
			if (lhWay != 0) {
				int halfW = Tools.VPW / 2;
				AngleVector sgPos = sprite.mPosition;
				float realSGX = sgPos.mX;
				float realSGY = sgPos.mY;
				float[] tLHP = lhParam[0];
				float size = tLHP[2];
				if (lhWay == 1) {
					// Example: VPW 480, x -200, size 40 gives column (240-200)/40 = 1, centre x =
					// 1.5*40-240 = -180 plus offset.
					int col = (int) ((halfW + realSGX) / size);
					// The int cast truncates toward zero, so a point just left of the grid (halfW
					// + x = -10, size 40) still gives column 0; only points at least one full size
					// out return without drawing.
					if (col < 0) {
						sgPos.mX = realSGX;
						sgPos.mY = realSGY;
						return;
					}
					int row = (int) (realSGY / size);
					if (row < 0) {
						sgPos.mX = realSGX;
						sgPos.mY = realSGY;
						return;
					}
					sgPos.mX = (col + 0.5f) * size - halfW + tLHP[0];
					sgPos.mY = (row + 0.5f) * size + tLHP[1];
				}
			}
			sprite.draw(gl);

		}
	}

	@Override
	SomeWithAnimation copySelf() {
		// The engine sprite array and isInitAtt are shared by reference with the original rather
		// than duplicated.
		Sprite copy = new Sprite();
		copy.mSpriteArray = this.mSpriteArray;
		this.copy(copy);
		copy.spriteID = this.spriteID;
		copy.isSyn = this.isSyn;
		copy.isInitAtt = this.isInitAtt;
		// With isDingDuration set, duration and T are taken as they are; otherwise genT recomputes
		// them from the copy's own values.
		if (this.isDingDuration) {
			copy.duration = this.duration;
			copy.T = this.T;
		} else {
			copy.genT();
		}
		return copy;
	}

	/**
	 * Calls only the base Init, skipping this class's random frame/flip and synced-slot writes,
	 * and resets curFrame to 0.
	 */
	public void restart() {
		super.Init();
		this.curFrame = 0;
	}

	@Override
	void Init() {
		super.Init();
		this.curFrame = mInitFrame;
		if (!this.isSyn) {
			int temp;
			// A low byte of 255 picks a random frame index; the mask keeps bits 8-23, so flip and
			// blend survive.
			if ((mInitFrame & 255) == 255) {
				temp = Tools.GetRandom(0,
						mSpriteArray[spriteID].roLayout.roFrameCount - 1);
				curFrame = curFrame & 0xffff00 | temp;
			}

			// A flip byte of 255 picks among 0, 1, 0x10 and 0x11; 15 picks 0 or 1; 240 picks 0 or
			// 0x10; other values stay as given.
			temp = (mInitFrame & 0xff00) >> 8;
			if (temp == 255) {
				temp = Tools.GetRandom(0, 3);
				if (temp == 2) {
					temp = 0x10;
				} else if (temp == 3) {
					temp = 0x11;
				}
				curFrame = curFrame & 0xff00ff | temp << 8;
			} else if (temp == 15) {
				temp = Tools.GetRandom(0, 1);
				curFrame = curFrame & 0xff00ff | temp << 8;
			} else if (temp == 240) {
				temp = Tools.GetRandom(0, 1);
				if (temp == 1) {
					temp = 0x10;
				}
				curFrame = curFrame & 0xff00ff | temp << 8;
			}
		} else {
			// Synced sprites push only the properties that have initial settings into their slot,
			// so unset ones keep the slot's current values.
			Sprite synSprite = Sprite.mSpriteSynArray[spriteID];

			if (initPosRangeX != null || initPosRangeY != null) {
				synSprite.mPosition.set(getPos());
			}

			if (mInitScale != null || mInitScale_ != null) {
				synSprite.mScale.set(getScale());
			}

			if (mInitColor != null) {
				float[] tempColor = getColor();
				synSprite.mColor[0] = tempColor[0];
				synSprite.mColor[1] = tempColor[1];
				synSprite.mColor[2] = tempColor[2];
			}

			if (isInitAtt[0]) {
				synSprite.mAlpha = getAlpha();
			}

			if (isInitAtt[1]) {
				synSprite.mRotation = getRotation();
			}

			if (isInitAtt[2]) {
				// A negative frame is subtracted, which adds its magnitude to the slot's current
				// frame.
				if (this.curFrame >= 0)
					synSprite.curFrame = this.curFrame;
				else
					synSprite.curFrame -= this.curFrame;
			}

		}
	}

	@Override
	void genSavePos(int Time, AngleVector oPos) {
		// Forwards only within the life window, up to one AngleUI.step past T, matching run.
		startTime = mContainer.ast + StartOffset;
		int tempTime = Time - startTime;
		if (tempTime < T + AngleUI.step) {
			super.genSavePos(Time, oPos);
		}
	}
	
	@Override
	void over(){
		// Ends every attached animation, last to first.
		for(int i=animL.size()-1;i>=0;i--){
			Animation tempA = animL.get(i);
			tempA.over();
		}
	}
}
