/*
 * Tracks one finger held on a note and turns its movement into judgement codes. Clicked binds a
 * pointer and a start note. Each call to check then reads that pointer's position and up flag from
 * gameCanvas, clamps the position onto the slide path with modTouchPos, and returns a nonzero code
 * once the note is settled, or 0 while there is no result yet. changeTrack moves on to the next
 * linked segment, and Draw fades the icon and tail. Action is the shared state: 10 after Clicked,
 * 1 while the icon shows, 3 while it fades, 0 when finished, and -1 once the hand is up and
 * nothing is left to draw.
 */
package com.prilaro.touchmusic_ol;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

// 滑键触摸条：跟踪按住的手指，判定滑键和方向键的完成情况

public final class TouchBar {
	gameCanvas mUI;
	AngleSprite mSprite;
	/**
	 * Index into mUI.TouchPos, ClickPos and isUp for the finger this bar follows.
	 */
	int PointerID;
	int Action;
	/**
	 * When true, check treats the finger as lifted and reads the stored mUpPos instead of the live
	 * touch.
	 */
	boolean mIsUp;	
	/**
	 * Latched by check once the pointer reports up; Draw will not return the bar to -1 without it.
	 */
	boolean isHandUp;
	
	// 方向键
	static AngleVector[] dirVector;
	/**
	 * Direction-swipe stage: 0 not started, 1 anchoring at dirStartTouch, 2 moving the right way
	 * and waiting to reach DIR_THRESHOLD.
	 */
	byte DStep;
	AngleVector dirStartTouch;

	/**
	 * The touch point after modTouchPos has clamped it onto the current slide segment.
	 */
	private AngleVector mTouchPos;
	Note1 sNote;
	 // 如果是null就是一个单键头，否则就是滑键头
	Note1 eNote;
	/**
	 * Set only when the end note is a plain end with no further link, and only when the tracks
	 * differ.
	 */
	byte eTrackID;
	// 方向键时为轨道号加方向乘100
	// 停留处轨道时为轨道号加50
	int oTrackID;
	Tail mTail;
	
	/**
	 * dirVector is static, so the first instance builds it and later ones reuse it. It is indexed
	 * by dir - 1 for dirs 1 to 8. Its diagonals use 0.7, giving a length of about 0.99, so swipe
	 * thresholds come out nearly equal in every direction. mTail exists only when
	 * defaultSlideEffect is set, and Draw touches it only in that mode.
	 */
	public TouchBar(gameCanvas ui, AngleSpriteLayout asl, int color) {
		mUI = ui;
		
		Action = -1;

		mSprite = new AngleSprite(asl);
		mSprite.blend = 1;

		mTouchPos = new AngleVector();
		
		if (mUI.defaultSlideEffect)
			mTail = new Tail(asl, color);
		
		dirStartTouch = new AngleVector();
		mUpPos = new AngleVector();

		if (dirVector == null)
			dirVector = new AngleVector[] {
				new AngleVector(0, -1), // 上
				new AngleVector(0.7f, -0.7f), // 右上
				new AngleVector(1f, 0), // 右
				new AngleVector(0.7f, 0.7f), // 右下
				new AngleVector(0, 1), // 下
				new AngleVector(-0.7f, 0.7f), // 左下
				new AngleVector(-1, 0), // 左
				new AngleVector(-0.7f, -0.7f), // 左上
			};
	}
	
	/**
	 * Alpha starts at 0, so the icon stays hidden until check calls appear. The pointer is first
	 * clamped onto the path so mTouchPos is valid before the first check.
	 */
	public void Clicked(int pID, Note1 sn) {
		PointerID = pID;
		sNote = sn;
		eNote = sn.endLink;
		Action = 10;
		mSprite.mAlpha = 0;
		mSprite.mPosition.set(mUI.curTEPoint[sNote.trackID]);
		oTrackID = -1;
		
		// 其它轨迹
		if (eNote != null) {
			modTouchPos(mUI.ClickPos[pID]);
			
			Note1 tStartNote = sNote;
			Note1 tEndNote = eNote;
			if (tEndNote.endLink == null && tEndNote.other == 0 && (tEndNote.dir == 0 || tEndNote.dir == 9)) {
				int trackDis = Math.abs(tStartNote.trackID - tEndNote.trackID);
				if (trackDis != 0) {
					// Example: ToEndTime 600 over 2 tracks gives 300, which is at least 119, so
					// oTrackID is trackID + 50. The same time over 6 tracks gives 100, so it stays
					// trackID.
					if (tStartNote.ToEndTime / trackDis >= 119 && tEndNote.type != 1)
						oTrackID = tStartNote.trackID + LINK_OFFSET;
					else
						oTrackID = tStartNote.trackID;
					eTrackID = tEndNote.trackID;
				}
			}
		} else if (sNote.dir != 0 && sNote.other == 0){
			// For a lone direction note the swipe is measured from the touch-down point itself.
			dirStartTouch.set(mUI.ClickPos[pID]);
			oTrackID = sNote.trackID + sNote.dir * 100;
		}
		DStep = 0;

		mIsUp = false;
		isHandUp = false;
	}
	
	private static final byte LINK_OFFSET = 50;
	/**
	 * HIT_RANGE and LINK_OFFSET are multiplied by gameCanvas.offsetScale where they are used;
	 * DIR_THRESHOLD is compared unscaled.
	 */
	private static final byte HIT_RANGE = 31;
	private static final byte DIR_THRESHOLD = 11;
	/**
	 * The dot product with TE_SEVector is reused as a distance along it, so that vector is taken
	 * as unit length. Projections before the start snap to the start endpoint, and those past
	 * toEndLinkDis snap to the end note's endpoint.
	 */
	private void modTouchPos(AngleVector point) {
		AngleVector[] curTEP = mUI.curTEPoint;
		
		mTouchPos.set(point);
		AngleVector sTEP = curTEP[sNote.trackID];
		float touying = sNote.TE_SEVector.dot(mTouchPos.mX - sTEP.mX, mTouchPos.mY - sTEP.mY);
		if (touying < 0) // 投影在起点之前
			mTouchPos.set(sTEP);
		else if (touying > sNote.toEndLinkDis) // 投影超过终点
			mTouchPos.set(curTEP[eNote.trackID]);
		else {
			mTouchPos.mX = sTEP.mX + sNote.TE_SEVector.mX * touying;
			mTouchPos.mY = sTEP.mY + sNote.TE_SEVector.mY * touying;
		}
	}

	// 显示滑键图标
	private void appear() {
		mSprite.mAlpha = 1;
		Action = 1;
	}
	
	/**
	 * If the icon was never shown (still 10 with alpha 0), the fade is skipped and the bar goes
	 * straight to 0.
	 */
	private void over() {
		if (Action == 10 && mSprite.mAlpha == 0)
			Action = 0;
		else
			Action = 3;
	}
	
	private void disappearToTen() {
		Action = 10;
	}

	/**
	 * Alpha drops 0.05 per frame, so a fully shown icon fades out in 20 frames.
	 */
	public void Draw(GL10 gl) {
		if (mUI.defaultSlideEffect) {
			if (Action != 1) {
				if (Action == 3) {
					if (mSprite.mAlpha != 0) {
						mSprite.mAlpha -= 0.05f;
						if (mSprite.mAlpha <= 0) {
							mSprite.mAlpha = 0;
							Action = 0;
						}
					}
				} else if (Action == 10 && mSprite.mAlpha != 0) {
					mSprite.mAlpha -= 0.05f;
					if (mSprite.mAlpha <= 0) {
						mSprite.mAlpha = 0;
					}
				}
			}
			
			mTail.draw(gl);
			// The bar is freed only after the tail has no live pieces and the finger has been
			// lifted.
			if (Action == 0 && mTail.aliveV.size() == 0 && isHandUp)
				Action = -1;

			mSprite.draw(gl);
		} else {
			if (Action == 3) {
				Action = 0;
			}
			if (Action == 0 && isHandUp)
				Action = -1;
		}
	}
	
	// 判定当前触摸状态，返回判定结果代码，0表示暂无结果

	AngleVector mUpPos;

	/**
	 * Codes are decided before the slide logic runs. A note with no end link is judged by hold
	 * time or swipe direction. A linked note is judged by how far the clamped touch has moved
	 * along the path and whether it reaches the end track.
	 */
	public int check() {
		AngleVector ttPos = mUI.TouchPos[PointerID];
		boolean tIsUp = mUI.isUp[PointerID];
		if (tIsUp)
			isHandUp = true;
		if (mIsUp) {
			tIsUp = true;
			ttPos = mUpPos;
		}

		// A finished or fading bar never reports again.
		if (Action == 0 || Action == 3)
			return 0;
		
		// 没有连接的末接点
		if (eNote == null) {
			byte tDir = sNote.dir;
			// other == 1 marks a held note. timeLeft counts down to its endMediaTime.
			if (sNote.other == 1) {
				// 获取相对时间
				int timeLeft = sNote.endMediaTime - AngleUI.curMediaTime;

				if (tDir == 0) {
					if (timeLeft > 0) {
						if (tIsUp) {
							sNote.upInPress();
							over();
							return 4;
						}
					} else {
						// 直接Over
						over();
					}
				} else {
					// 检测超时
					if (timeLeft <= mUI.DownLimited) {
						over();
						return 8;
					}
					
					if (tDir == 9) {
						if (tIsUp) {
							sNote.upInPress();
							over();
							// For dir 9, releasing within UpLimited of the end scores 7, and
							// releasing earlier scores 8.
							return (timeLeft <= mUI.UpLimited) ? 7 : 8;
						}
					} else {
						// 进入判定时间后检测方向滑动
						if (timeLeft <= mUI.UpLimited) {
							// In stage 1, any move not along the direction re-anchors the start
							// point. Only motion that keeps going the right way can reach the
							// threshold.
							if (DStep == 0) {
								dirStartTouch.set(ttPos);
								DStep = 1;
								oTrackID = sNote.trackID + tDir * 100;
							} else if (DStep == 1) {
								if (dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) > 0) {
									DStep = 2;
								} else {
									dirStartTouch.set(ttPos);
								}
							} else if (DStep == 2) {
								if (dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) >= DIR_THRESHOLD) {
									// 方向正确，成功
									sNote.upInPress();
									over();
									return 7;
								}
							}
						}
						
						if (tIsUp) {
							sNote.upInPress();
							over();
							return 8;
						}
					}
				}
			} else {
				if (tDir != 0) {
					if (sNote.ToHappenDis <= mUI.DownLimited) {
						over();
					} else {
						// A release only needs 5 units of travel in the direction, while a
						// still-held finger needs 11.
						byte threshold = tIsUp ? (byte)5 : DIR_THRESHOLD;
						if (dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) >= threshold) {
							over();
							return 5;
						}
					}
				} else {
					over();
				}
			}
			return 0;
		}

		// The first check on a timed slide makes the icon visible.
		if (Action == 10 && sNote.slideTotalTime > 0)
			appear();
		
		// A segment with no slide time ends on release with code 1.
		if (sNote.slideTotalTime == 0) {
			if (tIsUp) {
				over();
				if (sNote.other == 1 && sNote.endMediaTime > AngleUI.curMediaTime)
					sNote.upInPress();
				return 1;
			}
			
			modTouchPos(ttPos);
		} else {
			if (sNote.slideTotalTime > 0 && sNote.endLink != null) {
				modTouchPos(ttPos); // modTouchPos已经把触摸点限制在滑槽范围内
			
				AngleVector spPos = mSprite.mPosition;
				AngleVector p1 = sNote.p1;

				// 图标放在p1和触摸点的中间
				spPos.mX = p1.mX + (mTouchPos.mX - p1.mX) / 2;
				spPos.mY = p1.mY + (mTouchPos.mY - p1.mY) / 2;

				float spriteToP1Dis = Math.abs(sNote.TE_SEVector.dot(spPos.mX - p1.mX, spPos.mY - p1.mY));
				
				if (sNote.addLinkLzS(mTouchPos, mTail)) {
					// 按图标与p1的距离计算等级
					Led.clickLevel = 1 - spriteToP1Dis / (LINK_OFFSET * gameCanvas.offsetScale);
					mUI.mScore.addNum(mUI.stageBar.factor * (int)(100 * Led.clickLevel));
				}

				if (tIsUp) {
					over();
					byte tDir = eNote.dir;
					if (tDir > 0 && tDir < 9 && eNote.other == 0) {
						// 方向不对或者没有完成方向滑动
						if (DStep != 2 || dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) < DIR_THRESHOLD) {
							return 1;
						} else { 
							float offset = 0;
							offset += eNote.ToHappenDis;
							Led.clickLevel = 1 - Math.abs(offset / mUI.DownLimited);
							spPos.set(mUI.curTEPoint[eNote.trackID]);
							sNote.addLinkLzAll(mTail);
							return 6;
						}
					} else {
						AngleVector eTEP = mUI.curTEPoint[eNote.trackID];
						// A plain end scores on release only if the end note has happened and the
						// icon lies within HIT_RANGE of its endpoint along the path.
						if (eNote.isHappen() && Math.abs(sNote.TE_SEVector.dot(spPos.mX - eTEP.mX, spPos.mY - eTEP.mY)) <= HIT_RANGE * gameCanvas.offsetScale) {
							float offset = 0;
							offset += eNote.ToHappenDis;
							Led.clickLevel = 1 - Math.abs(offset / mUI.DownLimited);
							spPos.set(eTEP);
							sNote.addLinkLzAll(mTail);
							
							return eNote.dir == 9 ? 6 : 3;
						}
					}
					return 1;
				}

				// 到达末接点时的判定
				if (eNote.isHappen()) {
					// 方向键判断
					byte tDir = eNote.dir;
					if (tDir != 0 && eNote.other != 1) {
						if (tDir > 0 && tDir < 9) {
							if (DStep == 0) {
								// 看看是否按在相接的轨上面
								AngleVector eTEP = mUI.curTEPoint[eNote.trackID];
								if (Math.abs(sNote.TE_SEVector.dot(spPos.mX - eTEP.mX, spPos.mY - eTEP.mY)) <= HIT_RANGE * gameCanvas.offsetScale) {
									dirStartTouch.set(ttPos);
									DStep = 1;
									oTrackID = eNote.trackID + tDir * 100;
								}
							} else if (DStep == 1) {
								if (dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) > 0) {
									DStep = 2;
								} else {
									dirStartTouch.set(ttPos);
								}
							} else if (DStep == 2) {
								if (dirVector[tDir - 1].dot(ttPos.mX - dirStartTouch.mX, ttPos.mY - dirStartTouch.mY) >= DIR_THRESHOLD) {
									float offset = 0;
									offset += eNote.ToHappenDis;
									Led.clickLevel = 1 - Math.abs(offset / mUI.DownLimited);
									spPos.set(mUI.curTEPoint[eNote.trackID]);
									sNote.addLinkLzAll(mTail);
									over();
									return 6;
								}
							}
						}
					} else {
						// 根据两轨之间的距离和剩余时间决定是否进行判定
						boolean isCheck = false;
						// Example: adjacent tracks with ToEndTime 80 check at once. With ToEndTime
						// 200 they wait until the end note's ToHappenDis is at most 50. Wider
						// jumps use 500 as the cutoff instead of 100.
						int trackDis = sNote.trackID - eNote.trackID;
						if (trackDis == 1 || trackDis == -1) {
							// 相邻轨道
							if (sNote.ToEndTime > 100) {
								if (eNote.ToHappenDis <= 50)
									isCheck = true;
							} else {
								isCheck = true;
							}
						} else if (sNote.ToEndTime > 500) {
							if (eNote.ToHappenDis <= 50)
								isCheck = true;
						} else {
							isCheck = true;
						}
						
						// 如果允许不用点直接应用到目标轨
						AngleVector eTEP = mUI.curTEPoint[eNote.trackID];
						if (isCheck && Math.abs(sNote.TE_SEVector.dot(spPos.mX - eTEP.mX, spPos.mY - eTEP.mY)) <= HIT_RANGE * gameCanvas.offsetScale) {
							Led.clickLevel = 1 - spriteToP1Dis / (LINK_OFFSET * gameCanvas.offsetScale);
							// Code 2 leaves Action at 10, which lets changeTrack advance to the
							// next segment.
							disappearToTen();
							spPos.set(eTEP);
							sNote.addLinkLzAll(mTail);
							return 2;
						}
					}
				} else if (eNote.ToHappenDis <= mUI.DownLimited) {
					over();
					return 1;
				}

				// 距离结束时间还长时，检查是否偏离滑槽太远
				if (sNote.ToEndTime > 360) {
					int trackDis = Math.abs(sNote.trackID - eNote.trackID) - 1;
					// Example: ToEndTime 720 gives (780 × 40) / 1140 = 27. A 3-track jump has
					// trackDis 2, so the allowed drift is (2 × 27 + 50) × offsetScale = 104 ×
					// offsetScale. At 1500 or more, tt clamps to 0 and the limit is 50 ×
					// offsetScale.
					int tt = (int)((1500 - sNote.ToEndTime) * (LINK_OFFSET - 10) / 1140);
					if (tt < 0)
						tt = 0;
					if (spriteToP1Dis > (trackDis * tt + LINK_OFFSET) * gameCanvas.offsetScale) {
						over();
						return 1;
					}
				} else {
					// Within 360 of the end, drift is no longer checked.
					return 0;
				}
			}
		}

		return 0;
	}

	// 切换到下一段滑键
	public void changeTrack() {
		// Only a bar at Action 10 advances; the new segment's oTrackID and eTrackID follow the
		// same rule as Clicked.
		if (Action == 10) {
			sNote = eNote;
			eNote = sNote.endLink;
			if (eNote != null) {
				// As in Clicked: no track is marked until a case below sets one.
				oTrackID = -1;
				Note1 tStartNote = sNote;
				Note1 tEndNote = eNote;
				// 这里与Clicked中的判断一样
				if (tEndNote.endLink == null && tEndNote.other == 0 && (tEndNote.dir == 0 || tEndNote.dir == 9)) {
					int trackDis = Math.abs(tStartNote.trackID - tEndNote.trackID);
					if (trackDis != 0) {
						if (tStartNote.ToEndTime / trackDis >= 119 && tEndNote.type != 1)
							oTrackID = tStartNote.trackID + LINK_OFFSET;
						else
							oTrackID = tStartNote.trackID;
						eTrackID = tEndNote.trackID;
					}
				}
			}
		}
	}
}
