/*
 * Runs a touch-music rhythm game inside one activity. It swaps a menu scene and a game scene on a
 * GL surface as the screen turns: portrait shows the menu and landscape shows the game. Two
 * handlers drive the work: mHD takes UI and game events from the scenes, and net_handler takes
 * server replies from MyMessage requests that several methods here start. The player's account,
 * challenge flags and coin balance live in fields shared by both handlers and the dialogs. Coin
 * changes go through refreshCoins, which saves the balance locally under the player ID and sends
 * it to the server. onConfigurationChanged finishes each scene switch once a requested rotation
 * lands, using backToMenu to carry a pending return across the turn.
 */
package com.prilaro.touchmusic_ol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;

import client.MyMessage;

import com.angle.AngleActivity;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.ScrollList;
import com.menu.SongMessage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xml.Sprite;

public class CYActivity extends AngleActivity implements PointsChangeNotify {
	/**
	 * Set true in onCreate and false in onDestroy or when the exit dialog finishes the activity;
	 * net_handler drops every message while it is false, and onPause and the back key act only
	 * while it is true.
	 */
	public static boolean isActive = false;
	/**
	 * Root view from the layout; Init inserts the GL surface view at index 0 so it sits beneath
	 * the other children.
	 */
	ViewGroup main;

	public MenuUI menu;
	/**
	 * Null while the menu scene is showing; onPause, onResume, backToMenu and net messages 11 and
	 * 21 test for null to tell the menu from a running game.
	 */
	public gameUI game;
	public Zhen zhenDong;// 震动
	/**
	 * Chosen in onCreate from the CPU core count and maximum frequency, then paused and resumed
	 * with the activity while no game runs.
	 */
	public MPlayer Music;
	public final String assetsMusicPath = "music";
	

	public String deviceID;// jam
	public File rootPath;//根目录
	public File downPath;// 下载的歌存储路径
	public File iconPath;// 图标文件存储路径
	
	/**
	 * Read from the package info in onCreate, sent in the startup request and compared with a
	 * song's vCode in net message 25; stays 0 if the lookup fails.
	 */
	public int versionCode;
	public HashMap<Integer, AngleSpriteLayout> recommandSL_HM;// 热门推荐
	/**
	 * Filled from the version reply (net message 11) by splitting its Url field; updateUrl backs
	 * the update dialog of mHD message 29, and pushUrl is a notice link offered until the user
	 * opens it.
	 */
	String updateUrl, pushUrl;

	/**
	 * Real pixel size of the display, refreshed by setSW_SH19 before every viewport setup.
	 */
	public int SW;
	public int SH;

	/**
	 * 0 means no return is pending; mHD sets 2 or 20 when a game ends in landscape, and the next
	 * portrait configuration change passes that code to backToMenu(int).
	 */
	private byte backToMenu;// 在乐谱完全加载完成的情况下如果此时横屏并完成本首歌曲，应该将屏幕设定成竖屏，然后回到菜单场景
	/**
	 * Loaded from Pref in onCreate, defaulted when Pref gives -1, and flipped between the two
	 * portrait directions by mHD message 4.
	 */
	private int vo;// 保存竖屏时选择的方向（正向或反向）
	private int ho;// 保存横屏时选择的方向（正向或反向）

	private AudioManager mAudioManager;

	private AlertDialog.Builder mDL;
	private ProgressDialog mProgress;
	/**
	 * Message id of the last progress dialog, so that net_handler's error branch can reopen the
	 * register or login form that started the failed request.
	 */
	int progressDlgMesID;
	AlertDialog exitDlg;
	/**
	 * Selects what the exit dialog's positive button does: exit_3 forfeits the challenge and
	 * resumes the game, exit_2 deducts the challenge stake and then finishes, and exit_1 only
	 * finishes.
	 */
	int exitDlgMesID;

	// 登陆信息
	private String PassWord;
	private String Account;
	private String NiceName;
	public int ID = -1;// -1表示无登陆信息，>=0 表示登陆后的ID
	public int goldCoins = -1;// -1 表示玩家金币未获取,>=0则服务器获取或都本地获取到的

	// 挑战模式
	public boolean isChallenge;// true挑战模式
	/**
	 * Stake picked in the challenge dialog, (index + 1) * 20 coins, kept so that the publish reply
	 * (net message 20) can save and show it.
	 */
	private int challenge_coins;
	private boolean isSendChall;// 防止挑战连点两次
	

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * branch below runs on the UI thread; each msg.what code is a separate request from the
	 * scenes.
	 */
	public Handler mHD = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 存储卡没有插入
				Toast.makeText(CYActivity.this, "Sdcard was not found!",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				// Message 1 builds the game scene on first use and reuses it after that, then ends
				// the menu's loading animation.
				if (game == null) {
					game = new gameUI(CYActivity.this, menu);
				}
				menu.stopLoading(500, 4);
			} else if (msg.what == 2) {
				// 完成游戏，屏幕设定成竖屏，然后回到菜单场景
				int o = getRequestedOrientation();
				// While still in landscape the menu can't be shown yet, so portrait is requested
				// and code 2 is stored for onConfigurationChanged to finish the return; in
				// portrait the return happens at once.
				if (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					backToMenu = 2;
					setRequestedOrientation(vo);
				} else {
					backToMenu(2);
				}
			} else if (msg.what == 3) {
				// Message 3: three-track songs start in the current portrait layout; any other
				// song rotates to the saved landscape direction, and onConfigurationChanged then
				// prepares the game canvas.
				if (game.trackNum == 3) {
					game.canvasInit();
					setUI(game);
				} else {
					setRequestedOrientation(ho);
				}
			} else if (msg.what == 4) {
				// Message 4 flips the current orientation to its reverse on the same axis and
				// saves it, for example PORTRAIT becomes REVERSE_PORTRAIT stored under VO; any
				// other requested value is left unchanged.
				int curRotation = getRequestedOrientation();
				if (curRotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					vo = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					setRequestedOrientation(vo);
					Pref.saveInt(CYActivity.this, Pref.VO, vo);
				} else if (curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					vo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					setRequestedOrientation(vo);
					Pref.saveInt(CYActivity.this, Pref.VO, vo);
				} else if (curRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					ho = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					setRequestedOrientation(ho);
					Pref.saveInt(CYActivity.this, Pref.HO, ho);
				} else if (curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					ho = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					setRequestedOrientation(ho);
					Pref.saveInt(CYActivity.this, Pref.HO, ho);
				}
			} else if (msg.what == 10) {
				// Message 10 releases the scenes, the static caches and the music player.
				release();
			} else if (msg.what == 11) {
				if (menu != null) {
					menu.getLocalList();
				}
			} else if (msg.what == 20) {
				// 完成游戏，屏幕设定成竖屏，然后回到菜单场景
				isSendChall = false;
				// Same as message 2 but returns to menu page 8, and clears isSendChall first so
				// the next result may publish a challenge again.
				int o = getRequestedOrientation();
				if (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						|| o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					backToMenu = 20;
					setRequestedOrientation(vo);
				} else {
					backToMenu(20);
				}
			} else if (msg.what == 22) {
				// 积分墙
				OffersManager.getInstance(CYActivity.this).showOffersWall();
			} else if (msg.what == 23) {
				Toast.makeText(CYActivity.this, R.string.coins_less,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 24) {
				Toast.makeText(CYActivity.this, R.string.challenge_1,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 25) {
				// Message 25 asks whether to abandon the running challenge; exitDlgMesID routes
				// the positive button to the forfeit branch.
				exitDlg.setMessage(getText(R.string.exit_3));
				exitDlgMesID = R.string.exit_3;
				exitDlg.show();
			} else if (msg.what == 26) {
				Toast.makeText(CYActivity.this, R.string.coins_less,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 27) {
				Toast.makeText(CYActivity.this, R.string.login_18,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 29) {
				AlertDialog tempDlg;
				// Without an update link the prompt only informs and has no button; with one, the
				// button opens updateUrl in a viewer.
				if (updateUrl == null) {
					tempDlg = new AlertDialog.Builder(CYActivity.this)
							.setIcon(R.drawable.icon_d).setTitle(R.string.prompt)
							.setMessage(R.string.update_version).create();
				} else {
					tempDlg = new AlertDialog.Builder(CYActivity.this)
							.setIcon(R.drawable.icon_d).setTitle(R.string.prompt)
							.setMessage(R.string.update_version)
							.setPositiveButton(R.string.update,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(updateUrl)));
										}
									}).create();
				}
				tempDlg.show();
			} else if (msg.what == 31) {
				// Message 31 logs in with the stored credentials when both are present; otherwise
				// it shows an empty login form.
				Account = Pref.loadString(CYActivity.this, Pref.ACCOUNT);
				PassWord = Pref.loadString(CYActivity.this, Pref.PASSWORD);
				if (Account != null && PassWord != null) {
					Login(Account, PassWord);
				} else {
					CreateLoginAlert(false);
				}
			} else if (msg.what == 33) {
				// Blocks a second publish until mHD message 20 clears isSendChall.
				if (isSendChall) {
					Toast.makeText(CYActivity.this, R.string.has_send,
							Toast.LENGTH_SHORT).show();
				} else {
					ShowChallengeAlert();
				}
			} else if (msg.what == 34) {
				// 给挑战歌曲上传检查挑战的状态
				showProgress(R.string.progress_check_challenge, false);
				// The progress dialog is not cancelable here, so it stays up until net_handler
				// dismisses it on an error code below 10 or on message 26.
				JSONObject tempJ = new JSONObject();
				try {
					tempJ.put("CMD", 16);
					tempJ.put("Id", menu.Dlg_Song.mCM.ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new MyMessage(CYActivity.this, tempJ).start();
			} else if (msg.what == 40) {
				Toast.makeText(CYActivity.this,
						"Congratulations on earning " + msg.arg1 + " coins",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 41) {
				// Message 41 reads the current offer-wall balance and turns it into coins.
				int tC = (int) PointsManager.getInstance(CYActivity.this)
						.queryPoints();
				checkAward(tC);
			} else if (msg.what == 44) {
				// 初始化游戏
				if (menu == null) {
					// Runs only once, because menu is non-null after Init.
					Init();
				}
			} else if (msg.what == 45) {
				// Message 45 offers a coin purchase; the positive button, labelled with the second
				// entry of the buy array, calls payByAli(false).
				final String[] tempS = getResources().getStringArray(R.array.buy);
				AlertDialog tDlg = new AlertDialog.Builder(CYActivity.this)
				.setIcon(R.drawable.icon_d).setTitle(R.string.title_buy)
				.setMessage(R.string.message_buy)
				.setPositiveButton(tempS[1], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						payByAli(false);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
				tDlg.show();
			}
		}
	};

	/**
	 * Receives server replies, checking isActive first so that replies which land after exit are
	 * ignored.
	 */
	public Handler net_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isActive) {
				// Codes below 10 are network errors. If a progress dialog is up, it is dismissed
				// and the form that started the request reopens so the user can retry. With no
				// dialog, the error is dropped unless the menu is on page 3, 7 or 10 or no menu
				// exists yet.
				if (msg.what < 10) {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
						if (progressDlgMesID == R.string.progress_reg) {
							CreateRegisterAlert(false);
						} else if (progressDlgMesID == R.string.progress_login) {
							CreateLoginAlert(false);
						}
					} else if (menu != null && menu.Page != 3
							&& menu.Page != 7
							&& menu.Page != 10) {
						return;
					}
				}

				// Codes 0 to 3 each show their own error text and stop the menu's loading
				// animation with code 0.
				if (msg.what == 0) {
					Toast.makeText(CYActivity.this, R.string.netError_1,
							Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				} else if (msg.what == 1) {
					Toast.makeText(CYActivity.this, R.string.netError_2,
							Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				} else if (msg.what == 2) {
					Toast.makeText(CYActivity.this, R.string.netError_3,
							Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				} else if (msg.what == 3) {
					Toast.makeText(CYActivity.this, R.string.netError_4,
							Toast.LENGTH_SHORT).show();
					if (menu != null) {
						menu.stopLoading(200, 0);
					}
				} else if (msg.what == 12) {
					// Store data is applied only while the loading element is still in ACT_IN, so
					// replies that come after loading ended are dropped; messages 13, 14 and 24
					// follow the same rule.
					if (menu != null && menu.loading.action == ElementOfUI.ACT_IN) {
						menu.setStore_Recommand((JSONObject) (msg.obj));
					}
				} else if (msg.what == 13) {
					if (menu != null && menu.loading.action == ElementOfUI.ACT_IN) {
						menu.setStore_Sort((JSONObject) (msg.obj));
					}
				} else if (msg.what == 14) {
					if (menu != null && menu.loading.action == ElementOfUI.ACT_IN) {
						ScrollList.message_ListL.add((JSONObject) (msg.obj));
					}
				} else if (msg.what == 11) {
					// 版本信息
					if (game == null) {
						// Version and notice replies are handled only on the menu; a reply that
						// comes during a game is discarded.
						JSONObject tempjs = (JSONObject) (msg.obj);
						String notice = null,tUrl = null ;
						String[] tempStrs = { "Notice", "Url" };
						try {
							// isNull is true for missing and null keys alike, so either case
							// leaves the local null.
							if (!tempjs.isNull(tempStrs[0])) {
								notice = tempjs.getString(tempStrs[0]);
							}
							if (!tempjs.isNull(tempStrs[1])) {
								tUrl = tempjs.getString(tempStrs[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (tUrl != null) {
							// The Url field holds up to two links joined by four slashes: "a////b"
							// gives updateUrl "a" and pushUrl "b", while a value with no separator
							// sets only updateUrl.
							String[] urls = tUrl.split("////");
							updateUrl = urls[0];
							if (urls.length > 1) {
								pushUrl = urls[1];
							}
						}
						
						if (notice != null) {
							// A notice with a link is shown only if the link differs from the last
							// one opened, saved under Pref.URL; opening it saves it so it isn't
							// offered again, and either button clears pushUrl.
							if (pushUrl != null) {
								if (!pushUrl.equals(Pref.loadString(CYActivity.this, Pref.URL))) {
									final String[] tempS = getResources().getStringArray(R.array.url);
									AlertDialog messDlg = new AlertDialog.Builder(CYActivity.this)
									.setIcon(R.drawable.icon_d)
									.setTitle(tempS[2])
									.setMessage(notice)
									.setPositiveButton(tempS[0], new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse(pushUrl)));
											Pref.saveString(CYActivity.this, Pref.URL, pushUrl);
											pushUrl = null;
										}
									}).setNegativeButton(tempS[1], new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											pushUrl = null;
										}
									}).create();
									messDlg.show();
								}
							} else {
								AlertDialog messDlg = new AlertDialog.Builder(CYActivity.this)
								.setIcon(R.drawable.icon_d).setTitle(R.string.prompt).setMessage(notice)
								.create();
								messDlg.show();
							}
						}
					}
				} else if (msg.what == 21) {
					if (game == null) {
						// 登陆回反
						JSONObject tempjs = (JSONObject) (msg.obj);
						// An empty object means the login failed and the form returns with its
						// error line visible; three or more keys mean success; one or two keys
						// only reach the progress dismissal below.
						if (tempjs.length() == 0) {
							Toast.makeText(CYActivity.this, R.string.login_16,
									Toast.LENGTH_SHORT).show();
							CreateLoginAlert(true);
						} else if (tempjs.length() >= 3) {
							// Credentials are saved only after the server accepts them, so mHD
							// message 31 retries only a working login.
							Pref.saveString(CYActivity.this, Pref.ACCOUNT, Account);
							Pref.saveString(CYActivity.this, Pref.PASSWORD, PassWord);
							int serverCoins = 0;
							try {
								serverCoins = tempjs.getInt("coins");
								NiceName = tempjs.getString("name");
								ID = tempjs.getInt("Id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A local balance for this ID wins over the server's; Pref gives -1
							// when none is stored, and then the server value is used.
							int coins_Local = Pref.loadCoins(CYActivity.this, ID);
							if (coins_Local == -1) {
								coins_Local = serverCoins;
							}

							if (!tempjs.isNull("MSG")) {
								JSONArray chaJA = null;
								try {
									chaJA = tempjs.getJSONArray("MSG");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Challenge results are merged into the per-player file
								// rootPath/ID.ch, which needs the SD card; HaveSDCard also sets
								// rootPath on its first success.
								if (chaJA != null && HaveSDCard()) {
									File file = new File(rootPath, ID + ".ch");
									// Index 0 holds the player's own challenges as a JSON array
									// text; index 1 holds the comma-separated challenge ids
									// already paid out.
									String[] myChallenge = menu.getMyChallenge_(file);
									JSONArray myChaJA = null;
									int[] lastUpdateCoinChaIDs = null;
									StringBuffer del_chaIDs = new StringBuffer();
									StringBuffer newUpdateCoinChaIDs = new StringBuffer();
									try {
										String separator = ",";
										if (myChallenge[0] != null) {
											myChaJA = new JSONArray(myChallenge[0]);
										} 
										if (myChallenge[1] != null) {
											String[] tempStr = myChallenge[1].split(separator);
											lastUpdateCoinChaIDs = new int[tempStr.length];
											for (int i = 0; i < lastUpdateCoinChaIDs.length; i++) {
												lastUpdateCoinChaIDs[i] = Integer
														.parseInt(tempStr[i]);
											}
										}

										// States 1, 2 and 3 are processed and the rest skipped.
										// States 1 and 3 pay the stake once or twice, unless the
										// id was paid before, and state 2 pays nothing. Each
										// processed id is queued for deletion and its state copied
										// into the local array. Example: state 3 with coins 40,
										// not yet paid, adds 80 to coins_Local.
										for (int i = chaJA.length() - 1; i >= 0; i--) {
											JSONObject tempChaJO = chaJA.getJSONObject(i);
											int state = tempChaJO.getInt("state");
											int chaID = tempChaJO.getInt("Id");
											if (state == 2 || state == 3 || state == 1) {
												int coins = tempChaJO.getInt("coins");
												if (state == 3 || state == 1) {
													// The paid list is rebuilt from this reply alone and
													// replaces the stored list when written below.
													newUpdateCoinChaIDs.append(chaID);
													newUpdateCoinChaIDs.append(separator);

													boolean isYou = false;
													if (lastUpdateCoinChaIDs != null) {
														for (int k = 0; k < lastUpdateCoinChaIDs.length; k++) {
															if (lastUpdateCoinChaIDs[k] == chaID) {
																isYou = true;
																break;
															}
														}
													}

													if (!isYou) {
														if (state == 3) {
															coins_Local += coins * 2;
														} else if (state == 1) {
															coins_Local += coins;
														}
													}
												}
												del_chaIDs.append(chaID);
												del_chaIDs.append(separator);

												if (myChaJA != null) {
													for (int k = myChaJA.length() - 1; k >= 0; k--) {
														JSONObject tempJO = myChaJA.getJSONObject(k);
														if (tempJO.getInt("Id") == chaID) {
															tempJO.put("state", state);
															break;
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										// A JSON error ends the loop early, but the ids gathered
										// before it are still written and sent for deletion.
										e.printStackTrace();
									}
									HashMap<String, String> tempHM = new HashMap<String, String>();
									if (myChaJA != null) {
										tempHM.put("s_data", myChaJA.toString());
									}
									// An empty paid list is written as "|" rather than as an empty
									// string.
									if (newUpdateCoinChaIDs.length() == 0) {
										tempHM.put("s_data2", "|");
									} else {
										tempHM.put("s_data2", newUpdateCoinChaIDs.toString());
									}

									Tools.UpdateXml(tempHM, file);
									// Asks the server (CMD 19) to drop the processed results,
									// sending a list with a trailing comma, such as "12,15,".
									if (del_chaIDs.length() > 0) {
										JSONObject tempJ = new JSONObject();
										try {
											tempJ.put("CMD", 19);
											tempJ.put("MSG", del_chaIDs.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										new MyMessage(CYActivity.this, tempJ).start();
									}
								}
							}
							if (coins_Local == serverCoins) {
								menu.setPerson(NiceName, serverCoins);
							} else {
								menu.setPerson(NiceName, coins_Local);
							}
							Toast.makeText(CYActivity.this, R.string.login_17,
									Toast.LENGTH_SHORT).show();
							// After login, any offer-wall points earned meanwhile are turned into
							// coins.
							int tC = (int) PointsManager.getInstance(CYActivity.this)
									.queryPoints();
							checkAward(tC);
						}
						if (mProgress.isShowing()) {
							mProgress.dismiss();
						}
					}
				} else if (msg.what == 18) {
					// 注册成功返回信息
					JSONObject tempjs = (JSONObject) (msg.obj);
					// A successful registration reply has exactly two keys, coins and Id; anything
					// else reopens the form with its error line visible.
					if (tempjs.length() != 2) {
						Toast.makeText(CYActivity.this, R.string.login_14,
								Toast.LENGTH_SHORT).show();// 注册失败,把注册窗口显示出来
						CreateRegisterAlert(true);
					} else {
						int serverCoins = 0;
						try {
							serverCoins = tempjs.getInt("coins");
							ID = tempjs.getInt("Id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The server's starting balance becomes the local balance for the new ID,
						// and the credentials are saved so that mHD message 31 can log in next
						// time.
						Pref.saveCoins(CYActivity.this, ID, serverCoins);
						menu.setPerson(NiceName, serverCoins);
						Toast.makeText(CYActivity.this, R.string.login_15,
								Toast.LENGTH_SHORT).show();
						Pref.saveString(CYActivity.this, Pref.ACCOUNT, Account);
						Pref.saveString(CYActivity.this, Pref.PASSWORD, PassWord);
					}
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} else if (msg.what == 20) {
					//挑战发行成功和失败回反
					JSONObject tempjs = (JSONObject) (msg.obj);
					int challengeID = -10;
					try {
						challengeID = tempjs.getInt("Id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An id of -1 means the server refused, shown with the challenge-limit text;
					// any other id is saved as the new challenge and the stake is shown in the
					// menu.
					if (challengeID == -1) {
						Toast.makeText(CYActivity.this, R.string.challenge_exceed, Toast.LENGTH_SHORT).show();
					} else {
						menu.saveMyChallenge(challenge_coins, challengeID);
						Toast.makeText(CYActivity.this, R.string.Challenge_release_ok, Toast.LENGTH_SHORT).show();
						menu.challengeDismiss(challenge_coins);
					}
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				} else if (msg.what == 24) {
					if (menu != null && menu.loading.action == ElementOfUI.ACT_IN) {
						ScrollList.message_ListL.add((JSONObject) (msg.obj));
					}
				} else if (msg.what == 25) {
					// 下载完整歌曲
					if (menu.Dlg_Song.action == ElementOfUI.ACT_IN) {
						boolean isOk = true;
						JSONObject tempjs = (JSONObject) (msg.obj);
						menu.Dlg_Song.mSongMessage = new SongMessage(Tools.FROM_SERVER);
						SongMessage tempSM = menu.Dlg_Song.mSongMessage;
						tempSM.id = menu.Dlg_Song.mCM.songID;
						try {
							tempSM.language = tempjs.getInt("Language");
							tempSM.musicType = tempjs.getInt("Type");
							tempSM.vCode = tempjs.getInt("vCode");
						} catch (JSONException e) {
							e.printStackTrace();
							isOk = false;
							Toast.makeText(CYActivity.this, R.string.netError_3,
									Toast.LENGTH_SHORT).show();
						}
						if (isOk) {
							if (versionCode < tempSM.vCode) {
								mHD.sendEmptyMessage(29);
							} else {
								menu.Dlg_Song.startDown_challenge();
							}
						}
					}
				} else if (msg.what == 26) {
					// The reply counts only while the check's progress dialog is still up; data1
					// of -1 shows a refusal, and any other value queues the song dialog into
					// messageV.
					if (mProgress.isShowing()) {
						JSONObject tempjs = (JSONObject) (msg.obj);
						try {
							if (tempjs.getInt("data1") == -1) {
								Toast.makeText(CYActivity.this, R.string.challenge_2,
										Toast.LENGTH_SHORT).show();
							}else{
					        	ElementOfUI.messageV.add(menu.Dlg_Song);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mProgress.dismiss();
					}
				}
			}
		}
	};

	/**
	 * Clears the game and the pending code, then loads the menu page for the code: 2 loads page 2,
	 * 20 loads page 8 and 10 loads page 1. Any other code, or a null menu, only clears.
	 */
	private void backToMenu(int message) {
		game = null;
		backToMenu = 0;
		if (message == 2) {
			if (menu != null) {
				menu.Load(2);
				setUI(menu);
			}
		} else if (message == 20) {
			if (menu != null) {
				menu.Load(8);
				setUI(menu);
			}
		}else if (message == 10) {
			if (menu != null) {
				menu.Load(1);
				setUI(menu);
			}
		}
	}
	/**
	 * CPU_MAXHZ is read only on single-core devices and stays 0 when the frequency can't be read.
	 */
	int CPU_COUNT, CPU_MAXHZ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The music player depends on the hardware. More than one core gives ATPlayer(true). A
		// single core above 1000 gives ATPlayer(false), and anything slower gives SoundClass. The
		// sysfs value is in kHz, so 1200000 becomes 1200, which is above 1000.
		CPU_COUNT = getNumCores();
		if (CPU_COUNT <= 1) {
			String cpuMaxHz = getMaxCpuFreq();
			if (cpuMaxHz.length() > 0) {
				CPU_MAXHZ = (Integer.parseInt(cpuMaxHz) / 1000);
			}
		}
		// Pref gives -1 for an unset key, so a first launch stores the default directions.
		vo = Pref.loadInt(this, Pref.VO);
		if (vo == -1) {
			vo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			Pref.saveInt(this, Pref.VO, vo);
		}
		ho = Pref.loadInt(this, Pref.HO);
		if (ho == -1) {
			ho = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			Pref.saveInt(this, Pref.HO, ho);
		}		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		isActive = true;
		// The device id passed to MyMessage.getJAM is the manufacturer and device name joined
		// together.
		deviceID = MyMessage.getJAM(getDevice());
		if (CPU_COUNT > 1) {
			Music = new ATPlayer(new Audio(), true);
		} else {
			if (CPU_MAXHZ > 1000) {
				Music = new ATPlayer(new Audio(), false);
			} else {
				Music = new SoundClass();
			}
		}
		zhenDong = new Zhen(this);
		setContentView(R.layout.main);
		main = (ViewGroup) findViewById(R.id.main);
		recommandSL_HM = new HashMap<Integer, AngleSpriteLayout>();
		PackageManager pm = getPackageManager();
		try {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        	e1.printStackTrace();
        }
		
		// The startup request (CMD 1) carries the language, versionCode and any stored play
		// records; the records are cleared as soon as they are attached, so they are sent at most
		// once from here.
		if (isNetworkAvailable()) {
			JSONObject JsonStart = new JSONObject();
			try {
				JsonStart.put("CMD", 1);
				JsonStart.put("Language", Tools.LANGUAGEID);
				JsonStart.put("VERSIONCODE", versionCode);
				String tempStr = Pref.getPlayData(CYActivity.this);
				if (tempStr != null) {
					JsonStart.put("MSG", tempStr);
					Pref.clear(CYActivity.this, Pref.playRecord);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new MyMessage(this, JsonStart).start();
		}
		final String[] tempS = getResources().getStringArray(
				R.array.exitText);
		// Built once; its message and exitDlgMesID are set just before each show.
		exitDlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_d)
				.setTitle(R.string.prompt)
				.setPositiveButton(tempS[0], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (exitDlgMesID == R.string.exit_3) {
							// Forfeit path: deducts the challenge stake, reports the forfeit (CMD
							// 18) with the challenge id, then resumes the game by fading its black
							// layer in and clearing isLostScreen.
							refreshCoins(-menu.Dlg_Song.mCM.coins);
							JSONObject tempJ = new JSONObject();
							try {
								tempJ.put("CMD", 18);
								tempJ.put("Id", menu.Dlg_Song.mCM.ID);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							new MyMessage(CYActivity.this, tempJ).start();
							game.black.setAction(ElementOfUI.ACT_IN, 300, 2);
							game.isLostScreen = false;
						} else {
							if (exitDlgMesID == R.string.exit_2) {
								refreshCoins(-menu.Dlg_Song.mCM.coins);
							}
							isActive = false;
							finish();
						}
					}
				}).setNegativeButton(tempS[1], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();

		// 积分墙初始化
		AdManager.getInstance(this).init("YOUR_APP_ID",
				"YOUR_APP_SECRET");
		// Registers this activity as the points listener, undone in onDestroy, so that balance
		// changes reach onPointBalanceChange.
		OffersManager.getInstance(this).onAppLaunch();
		PointsManager.getInstance(this).registerNotify(this);
		OffersBrowserConfig.setBrowserTitleText("免费赚取金币");
		OffersBrowserConfig.setPointsLayoutVisibility(false);
		
		BP.init(this, "YOUR_PAY_APP_KEY");
		// Called last because Init, reached through mHD message 44 or a rotation, needs main,
		// Music and the dialogs already set up.
		Launch();
	}

	/**
	 * A running game is marked as having lost the screen and paused; on the menu only the music
	 * pauses.
	 */
	public void onPause() {
		if (isActive) {
			if (game != null) {
				game.isLostScreen = true;
				game.Pause();
			} else {
				Music.pause();
			}
		}
		super.onPause();
	}

	/**
	 * Menu music resumes only if onPause paused it; a logged-in player also gets any new offer
	 * points as coins.
	 */
	public void onResume() {
		if (game == null) {
			if (Music.isPaused()) {
				Music.play();
			}
		}

		super.onResume();
		if (ID >= 0) {
			int tC = (int) PointsManager.getInstance(this)
					.queryPoints();
			checkAward(tC);
		}
	}

	public void onDestroy() {
		isActive = false;
		// Deletes the downloaded icon cache before ending.
		if (iconPath != null && iconPath.exists() && iconPath.isDirectory()) {
			Tools.deleterDir(iconPath);
		}
		iconPath = null;
		PointsManager.getInstance(this).unRegisterNotify(this);
		OffersManager.getInstance(this).onAppExit();
		super.onDestroy();
		// Ends the process after the normal teardown, so the static fields start fresh on the next
		// launch.
		System.exit(0);
	}

	/**
	 * Returns true, meaning the key is consumed, for the menu key, for back while active and for
	 * both volume keys; any other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (isActive) {
				if (game != null) {
					game.isLostScreen = true;
					game.Pause();
					if (isChallenge) {
						exitDlg.setMessage(this.getText(R.string.exit_2));
						exitDlgMesID = R.string.exit_2;
					} else {
						exitDlg.setMessage(this.getText(R.string.exit_1));
						exitDlgMesID = R.string.exit_1;
					}
				} else {
					// While the menu shows loading for message 8, 5 or 6, back cancels the loading
					// instead of asking to exit.
					if (menu != null && menu.isLoading) {
						int message = menu.loading.messageID;
						if (message == 8
								|| message == 5
								|| message == 6) {
							menu.stopLoading(200, -1);
							break;
						}
					}
					exitDlg.setMessage(this.getText(R.string.exit_1));
					exitDlgMesID = R.string.exit_1;
				}
				exitDlg.show();
				// The dialog asks; passing the key on would finish the activity on its release.
				break;
			}
			// Once inactive, back falls through to the default handling.
			b = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys pause a running game before changing the music stream volume with the
			// system slider shown.
			if (game != null) {
				game.isLostScreen = true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (game != null) {
				game.isLostScreen = true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	/**
	 * Drops both scenes, the storage paths and the static caches of other classes, then closes the
	 * music player. Both MenuUI download arrays are left null, so they need setting up again
	 * before reuse.
	 */
	public void release() {
		if (menu != null) {
			menu.release();
			menu = null;
		}
		if (game != null) {
			game.UIclear();
			game = null;
		}
		rootPath = null;
		downPath = null;
		MenuUI.downIconTSA.clear();
		MenuUI.downIconTSA = null;
		MenuUI.downRecommandTSA.clear();
		MenuUI.downRecommandTSA = null;
		recommandSL_HM = null;
		releaseSong();
		if (Sprite.mSpriteSynArray != null) {
			Sprite.mSpriteSynArray = null;
		}
		if (gameCanvas.TAG != null) {
			gameCanvas.TAG = null;
		}
		if(TouchBar.dirVector != null){
			TouchBar.dirVector = null;
		}
	}
	
	/**
	 * Returns false and posts mHD message 0 when external storage isn't mounted. Otherwise it sets
	 * up rootPath and the DownLoad and Icon folders once, with mkdirs also creating the root, and
	 * returns true.
	 */
	public boolean HaveSDCard() {
		boolean b = false;
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (!sDStateString
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			mHD.sendEmptyMessage(0);
		} else {
			if (rootPath == null) {
				rootPath = new File(Environment.getExternalStorageDirectory(),
						Tools.PATHROOT);

			}
			if (downPath == null) {
				downPath = new File(rootPath, "DownLoad");
				if (!downPath.exists()) {
					downPath.mkdirs();
				}
			}
			if (iconPath == null) {
				iconPath = new File(rootPath, "Icon");
				if (!iconPath.exists()) {
					iconPath.mkdirs();
				}
			}
			b = true;
		}
		return b;
	}
	
	/**
	 * True only when there is an active network that reports itself available.
	 */
	public boolean isNetworkAvailable() {
		boolean b = false;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				b = true;
			}
		}
		return b;
	}

	private void releaseSong() {
		if (Music != null) {
			Music.close();
		}
	}
	
	/**
	 * Counts the sysfs entries named cpu plus exactly one digit, cpu0 to cpu9; any failure, such
	 * as an unreadable folder, counts as one core.
	 */
	private int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }
	/**
	 * Reads the first core's maximum frequency through cat in 24-byte reads and returns it
	 * trimmed; it returns an empty string on an I/O error, which onCreate skips.
	 */
	private String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = { "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
            
        } catch (IOException ex) {
        	ex.printStackTrace();
        }
        return result.trim();
    }

	/**
	 * Sends the login request (CMD 11) behind a cancelable progress dialog whose id lets a network
	 * error reopen the login form.
	 */
	private void Login(String acc, String pass) {
		showProgress(R.string.progress_login, true);
		JSONObject tempJO = new JSONObject();
		try {
			tempJO.put("CMD", 11);
			tempJO.put("account", acc);
			tempJO.put("password", pass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new MyMessage(this, tempJO).start();
	}

	/**
	 * Builds the login form. The positive button copies both fields into Account and PassWord
	 * before calling Login, so the login reply can save them. The error line is made visible only
	 * after show, once the dialog's views exist. The register link opens the registration form and
	 * closes this one.
	 */
	private void CreateLoginAlert(boolean isShowText) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_10);
		ad.setView(View.inflate(this, R.layout.login, null));
		final AlertDialog loginDialog = ad.create();
		loginDialog.setIcon(R.drawable.icon_d);
		String[] buttonText = getResources().getStringArray(
				R.array.login_buttonText);
		loginDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText[0],
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText password = (EditText) loginDialog
								.findViewById(R.id.txt_password);
						EditText account = (EditText) loginDialog
								.findViewById(R.id.txt_username);
						PassWord = password.getText().toString();
						Account = account.getText().toString();
						Login(Account, PassWord);
					}

				});
		loginDialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttonText[1],
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		loginDialog.show();
		if (isShowText) {
			loginDialog.findViewById(R.id.txt_loginerror).setVisibility(
					View.VISIBLE);
		}
		TextView register = (TextView) loginDialog
				.findViewById(R.id.txt_toregister);
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreateRegisterAlert(false);
				loginDialog.dismiss();
			}
		});
	}

	private void CreateRegisterAlert(boolean isShowText) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_11);
		ad.setView(View.inflate(this, R.layout.login_, null));
		final AlertDialog registerDialog = ad.create();
		registerDialog.setIcon(R.drawable.icon_d);
		String[] buttonText = getResources().getStringArray(
				R.array.reg_buttonText);
		registerDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				buttonText[0], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText password = (EditText) registerDialog
								.findViewById(R.id.txt_password);
						EditText account = (EditText) registerDialog
								.findViewById(R.id.txt_username);
						EditText nicename = (EditText) registerDialog
								.findViewById(R.id.txt_nicename);
						PassWord = password.getText().toString();
						Account = account.getText().toString();
						NiceName = nicename.getText().toString();
						// Sends the registration request (CMD 8) with the device's Android id; the
						// progress id lets a network error reopen this form.
						showProgress(R.string.progress_reg, true);
						JSONObject tempJO = new JSONObject();
						try {
							tempJO.put("CMD", 8);
							tempJO.put("account", Account);
							tempJO.put("password", PassWord);
							tempJO.put("name", NiceName);
							tempJO.put("langId", Tools.LANGUAGEID);
							tempJO.put("d_id", getAndroidId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new MyMessage(CYActivity.this, tempJO).start();
					}

				});
		registerDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				buttonText[1], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		registerDialog.show();
		if (isShowText) {
			registerDialog.findViewById(R.id.txt_loginerror).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Shows the stake picker, the Spinner at child index 1. A perfect-accuracy score preselects
	 * index 2 (60 coins), and a lower index is rejected by reopening the dialog. A stake above
	 * goldCoins is refused, and otherwise the challenge request (CMD 10) is sent.
	 */
	private void ShowChallengeAlert() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.challenge_title);
		ad.setIcon(R.drawable.icon_d);
		final ViewGroup challengeVG = (ViewGroup) View.inflate(this,
				R.layout.challenge, null);
		ad.setView(challengeVG);
		if (menu.Accuracy == 1.0f) {
			((Spinner) challengeVG.getChildAt(1)).setSelection(2);
		}
		final AlertDialog challengeDialog = ad.create();
		challengeDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getText(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int coinIndex = ((Spinner) challengeVG.getChildAt(1))
								.getSelectedItemPosition();
						// Stake from the spinner position: index 0 gives 20 coins and index 2
						// gives 60.
						challenge_coins = (coinIndex + 1) * 20;
						if (goldCoins < challenge_coins) {
							Toast.makeText(CYActivity.this,
									R.string.coins_less, Toast.LENGTH_SHORT)
									.show();
						} else if (menu.Accuracy == 1.0f && coinIndex < 2) {
							Toast.makeText(CYActivity.this,
									R.string.challenge_acc100,
									Toast.LENGTH_SHORT).show();
							ShowChallengeAlert();
						} else {
							showProgress(R.string.progress_send_challenge, true);
							JSONObject tempJ = new JSONObject();
							try {
								tempJ.put("CMD", 10);
								tempJ.put("Id_song",
										menu.Dlg_Song.mSongMessage.id);
								tempJ.put("Id_user", ID);
								tempJ.put("difficult",
										menu.Dlg_Song.mSongMessage.selectedDiff);
								tempJ.put("score", menu.Score);
								int acc ;
								// Above 0.99 the accuracy is floored so that only a true 100%
								// sends 100: 0.996 sends 99. Below that it is rounded: 0.875 sends
								// 88.
								if (menu.Accuracy > 0.99) {
									acc = (int)Math.floor(menu.Accuracy * 100);
								} else {
									acc = Math.round(menu.Accuracy * 100);
								}
								tempJ.put("acc", acc);
								tempJ.put("coins", challenge_coins);
								new MyMessage(CYActivity.this, tempJ).start();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Set after sending; mHD message 33 refuses a second send until mHD
							// message 20 clears it.
							isSendChall = true;
						}
					}
		});
		challengeDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
		});
		challengeDialog.show();
	}

	private String getDevice() {
		return Build.MANUFACTURER + Build.DEVICE;
	}

	/**
	 * Falls back to "0" when the system gives no Android id.
	 */
	private String getAndroidId() {
		String ID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (ID == null) {
			ID = "0";
		}
		return ID;
	}
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Landscape sets up the game viewport only when a song is selected and the game isn't
		// already the current UI; it relies on the game scene built by mHD message 1.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (menu != null && menu.Dlg_Song.mSongMessage != null
					&& mGLSurfaceView.getCurUI() != game) {
				// Songs with ids above 2097 use a 768x480 virtual canvas and the rest use 512x320.
				if (menu.Dlg_Song.mSongMessage.id > 2097) {
					Tools.VPH = 480;
					Tools.VPW = 768;
				}else{
					Tools.VPH = 320;
					Tools.VPW = 512;
				}
				setSW_SH19();
				// Fits the virtual canvas to the screen height: with SH 720 and 512x320, VW = 512
				// * 720 / 320 = 1152 and the scale is 720 / 320 = 2.25, with the origin centered
				// horizontally.
				Tools.VH = SH;
				Tools.VW = Tools.VPW * Tools.VH / Tools.VPH;
				AngleUI.OX = SW / 2;
				AngleUI.OY = 0;
				Tools.SCREENBI = (float) Tools.VH / Tools.VPH;
				game.canvasInit();
				setUI(game);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The first portrait change runs Init; later ones finish a pending return to the menu
			// after resetting the 320x512 portrait viewport.
			if (menu == null) {
				Init();
			} else if (backToMenu != 0) {
				setSW_SH19();
				Tools.VPW = 320;
				Tools.VPH = 512;
				Tools.VW = SW;
				Tools.VH = Tools.VPH * Tools.VW / Tools.VPW;
				AngleUI.OX = Tools.VW / 2;
				AngleUI.OY = (SH - Tools.VH) / 2;
				Tools.SCREENBI = (float) Tools.VW / Tools.VPW;
				backToMenu(backToMenu);
			}
		}
	}

	/**
	 * On KitKat and newer the real metrics include the system bars' area, matching the full-screen
	 * layout that hideSystemUI sets.
	 */
	@SuppressLint("NewApi")
	private void setSW_SH19() {
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		SW = dm.widthPixels;
		SH = dm.heightPixels;
	}
	@SuppressLint("NewApi")
	public void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	/**
	 * Immersive full-screen flags are set again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			hideSystemUI();
		}
	}
	


	/**
	 * One builder is kept; each call sets the new message and shows a new dialog with a single OK
	 * button.
	 */
	public void alert(String message) {
		if (mDL == null) {
			mDL = new AlertDialog.Builder(this);
			mDL.setNeutralButton(android.R.string.ok, null);
			mDL.create();
		}
		mDL.setMessage(message);
		mDL.show();
	}

	/**
	 * One progress dialog is reused; every call resets the title, message and cancelability and
	 * records messageId for net_handler.
	 */
	private void showProgress(int messageId, boolean isCancelAble) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(CYActivity.this);
			mProgress.setIcon(R.drawable.icon_d);
		}
		mProgress.setTitle(getText(R.string.progress_title));
		mProgress.setMessage(getText(messageId));
		mProgress.setIndeterminate(true);
		 // 设置ProgressDialog 是否可以按退回按键取消
		mProgress.setCancelable(isCancelAble);
		progressDlgMesID = messageId;
		mProgress.show();
	}

	
	/**
	 * Builds the portrait viewport: 320x512 scaled to the screen width, so SW 1080 gives VH 1728
	 * and scale 3.375. OY centers it vertically and is negative when VH is taller than SH. The
	 * menu is then built and the GL view added beneath the other views.
	 */
	private void Init() {
		setSW_SH19();
		Tools.VPW = 320;
		Tools.VPH = 512;
		Tools.VW = SW;
		Tools.VH = Tools.VPH * Tools.VW / Tools.VPW;
		AngleUI.OX = Tools.VW / 2;
		AngleUI.OY = (SH - Tools.VH) / 2;
		Tools.SCREENBI = (float) Tools.VW / Tools.VPW;
		menu = new MenuUI(this);
		menu.init();
		setUI(menu);		
		main.addView(mGLSurfaceView, 0);
	}

	/**
	 * If the activity isn't in a portrait direction yet, it requests the saved one and lets
	 * onConfigurationChanged run Init; otherwise it posts mHD message 44 to run Init.
	 */
	private void Launch() {
		int curRotation = getRequestedOrientation();
		if (curRotation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& curRotation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			setRequestedOrientation(vo);
		} else {
			mHD.sendEmptyMessage(44);
		}
	}

	/**
	 * Balance changes turn into coins only for a logged-in player.
	 */
	@Override
	public void onPointBalanceChange(float balance) {
		if (ID >= 0) {
			checkAward((int)balance);
		}
	}

	/**
	 * Turns every positive point into one coin and spends the same points from the offer balance,
	 * so the same points aren't added again by later checks.
	 */
	private void checkAward(int points) {
		if (points > 0) {
			refreshCoins(points);
			PointsManager.getInstance(this).spendPoints(points);
			Toast.makeText(this, "恭喜你获得" + points + "金币", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	void payByAli(boolean isAli){
		// A plugin version below 7 shows a toast, 0 giving the not-installed text and any other
		// the out-of-date text, then starts the bundled plugin install and returns without paying.
		final int PLUGINVERSION=7;//当前有使用支付的插件的话，每次改动记得要更新这个最新版本，这样才可以对低版本的插件进行提示更新
        int pluginVersion = BP.getPluginVersion();
        if (pluginVersion < PLUGINVERSION ) {
            Toast.makeText(
                    CYActivity.this,
                    pluginVersion==0?"监测到本机尚未安装支付插件,无法进行支付,请先安装插件(无流量消耗)":"监测到本机的支付插件不是最新版,最好进行更新,请先更新插件(无流量消耗)", Toast.LENGTH_SHORT).show();
            installBmobPayPlugin();
            return ;
        }
        showProgress(R.string.progress_title_buy, false);
		// Pays 5.0 for 1000 coins behind a non-cancelable progress dialog. Both succeed and unknow
		// dismiss it and credit 1000 coins; orderId only dismisses it; fail code -3 starts the
		// plugin install and any other failure shows an interrupted notice.
		BP.pay("KTV_OL","1000金币5元", 5.0, isAli,
                new PListener(){
					@Override
            		public void unknow() {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						refreshCoins(1000);
                        alert("你已经成功购买 1000 金币.");
                    }

                    @Override
                    public void succeed() {
                    	if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
                    	refreshCoins(1000);
                        alert("你已经成功购买 1000 金币.");
                    }

					@Override
                    public void orderId(String order) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
                    }

					@Override
                    public void fail(int code, String reason) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
                        if(code ==  -3){
                            Toast.makeText(
                                    CYActivity.this,
                                    "监测到你尚未安装支付插件,无法进行支付,请先安装插件(已打包在本地,无流量消耗),安装结束后重新支付", Toast.LENGTH_SHORT).show();
                            installBmobPayPlugin();
                        }else{
                            alert("支付中断.");
                        }
                    }});
	}
	//一键安装Bmob支付插件
    void installBmobPayPlugin(){
        // Copies the bundled plugin from the assets into the app's files folder in 1 KB chunks,
        // replacing any earlier copy, then hands it to the package installer through a file URI.
        // Any exception is printed and no installer opens.
        try {
            String fileName = "BmobPlugin.apk";
            InputStream is = getAssets().open(fileName);
            // Kept in app-private storage, where no other app can swap it before the install.
            File file = new File(getFilesDir(), fileName + ".apk");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            // Readable by the installer, which reads it through the file URI.
            file.setReadable(true, false);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file),
                    "application/vnd.android.package-archive");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Applies a signed coin change. A zero change skips the save and the server report but still
     * refreshes the menu. With the balance still unknown (-1), the first change becomes the
     * balance. For example, -1 plus 1000 gives 1000, and then -40 gives 960. Each change is saved
     * under ID and reported to the server (CMD 13).
     */
    public void refreshCoins(int coins) {
		if (coins != 0) {
			if (goldCoins == -1) {
				goldCoins = coins;
			} else {
				goldCoins += coins;
			}
			Pref.saveCoins(this, ID, goldCoins);
			JSONObject tempJO = new JSONObject();
			try {
				tempJO.put("CMD", 13);
				tempJO.put("Id", ID);
				tempJO.put("coins", goldCoins);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new MyMessage(CYActivity.this, tempJO).start();
		}
		if (menu != null) {
			menu.setCoins(goldCoins);
		}
	}
}
