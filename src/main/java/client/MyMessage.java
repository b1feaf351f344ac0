/*
 * Sends one JSON request to the server on its own thread and passes the reply to the activity's
 * net_handler. run() connects and writes the request with send() as a 4-byte byte count plus the
 * encoded UTF-8 text. For commands that expect an answer, it reads the framed reply with getMsg(),
 * parses it as JSON and posts it with what = command + 10. The coin-update, purchase-complete and
 * challenge success, failure and delete commands close the connection right after sending. Errors
 * are posted as empty messages: 0 for no network, 1 for a connection failure, 2 for send or
 * missing-reply errors, 3 for an unknown host.
 */
package client;

import android.os.Message;
import android.text.TextUtils;

import com.prilaro.touchmusic_ol.CYActivity;
import com.prilaro.touchmusic_ol.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页网络通信类
 */
public class MyMessage extends Thread {
	// 协议
	// 所有协议必有int型CMD;
	public static final String CMD = "CMD";
	// 请求视图缓存,值为本地缓存最大h指针
	public static final String VERSIONCODE = "VERSIONCODE";
	// 歌曲ID
	public static final String ID_SONG = "Id_song";
	// 用户ID
	public static final String ID_USER = "Id_user";
	// 用户ID
	public static final String ID = "Id";
	// 单个参数或文字
	public static final String DATA1 = "data1";
	// 单个参数或字库分段请求索引
	public static final String BUFFERINDEX = "bIndex";
	// 请求结束
	public static final String MSG = "MSG";
	// 语言
	public static final String LANGUAGE = "Language";
	// 付费金额数量
	public static final String COINS = "coins";

	// 网络异常处理问题
	public static final int CMD_START = 1;
	// 获取推荐视图
	public static final int CMD_GETRECOMMEND = 2;
	// 获取排行视图
	public static final int CMD_GETSORT = 3;
	// 排行榜条目
	public static final int CMD_GETSORTLIST = 4;
	// 添加用户
	public static final int CMD_ADDUSER = 8;
	// 交易成功
	public static final int CMD_DOWNCOMPLETE = 9;

	// 签到
	public static final int CMD_CHECKIN = 11;
	// 发起指定挑战
	public static final int CMD_Challenge = 10;
	// 查询挑战信息
	public static final int CMD_Challenge_Query = 14;
	// 查询普通歌曲信息
	public static final int CMD_GETSONGMESSAGE = 15;
	// 单挑查询
	public static final int CMD_Challenge_One = CMD_Challenge + 6;
	// 更新用戶金幣
	public static final int CMD_UPDATACOINS = 13;
	// 挑战胜利
	public static final int CMD_Challenge_Succeed = CMD_Challenge + 7;
	// 挑战失败
	public static final int CMD_Challenge_Fail = CMD_Challenge + 8;
	// 删除挑战
	public static final int CMD_Challenge_Del = CMD_Challenge + 9;
	// 协议
	JSONObject jo_message;
	/**
	 * Read from the CMD field at construction; if that field is missing it stays 0, which is not a
	 * fire-and-forget command, so a reply is awaited.
	 */
	int command;
	// 加密密钥(占位值)
	private static final int[] key = { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };
	CYActivity context;

	/**
	 * Only CMD is read here; its value decides in run() whether a reply is awaited and which
	 * message id is posted.
	 */
	public MyMessage(CYActivity context, JSONObject jo) {
		this.context = context;
		jo_message = jo;
		try {
			command = jo_message.getInt(CMD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// No socket is opened without a network; only message 0 is posted.
		if (!context.isNetworkAvailable()) {
			context.net_handler.sendEmptyMessage(0);
		} else {
			Socket socketson = null;
			DataInputStream dis = null;
			DataOutputStream dos = null;
			try {
				socketson = new Socket(Tools.dstName, 65535);
				dis = new DataInputStream(socketson.getInputStream());
				dos = new DataOutputStream(socketson.getOutputStream());
			} catch (UnknownHostException e) {
				context.net_handler.sendEmptyMessage(3);
				e.printStackTrace();
				return;
			} catch (IOException e) {
				context.net_handler.sendEmptyMessage(1);
				e.printStackTrace();
				return;
			}
			String msg = jo_message.toString();
			if (msg != null && !TextUtils.isEmpty(msg)) {
				try {
					send(msg, dos);
				} catch (IOException e) {
					// A send failure is reported, but run() still goes on to read, close and
					// possibly post for the same request.
					context.net_handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
				if (command != CMD_UPDATACOINS && command != CMD_DOWNCOMPLETE
						&& command != CMD_Challenge_Succeed
						&& command != CMD_Challenge_Fail
						&& command != CMD_Challenge_Del) {
					String temp = getMsg(dis);
					try {
						if (dos != null) {
							dos.close();
						}
						if (dis != null) {
							dis.close();
						}
						if (socketson != null) {
							socketson.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A failed or empty read yields null; only the add-user and the two challenge
					// requests report it as error 2, and the other commands post nothing.
					if (temp == null) {
						if (command == CMD_ADDUSER
								|| command == CMD_Challenge
								|| command == CMD_Challenge_One) {
							context.net_handler.sendEmptyMessage(2);
						}
					} else {
						try {
							Message msgmsg = new Message();
							// Example: a CMD_GETSORT (3) request posts its reply under what = 13,
							// so reply codes are always the command plus 10.
							msgmsg.what = command + 10;
							msgmsg.obj = new JSONObject(temp);
							context.net_handler.sendMessage(msgmsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						if (dos != null) {
							dos.close();
						}
						if (socketson != null) {
							socketson.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				context.net_handler.sendEmptyMessage(2);
				try {
					socketson.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized void send(String str, DataOutputStream dos)
			throws IOException {
		if (dos != null) {
			// 协议加密
			byte[] _temp = MyMessage.getJAM(str).getBytes("utf-8");
			// 发数据长度
			dos.writeInt(_temp.length);
			// 发数据
			dos.write(_temp);
			dos.flush();
		}
	}
	
	//加密工具
	public static String getJAM(String str) {
		// Each character's one-character String hashCode equals its char value; that value is
		// XORed with a key entry and cast back to char. k cycles 0, 1, 2, 3, 0, so only the first
		// four key entries are used, and the fifth character uses key[0] again.
		int k = 0;
		StringBuffer strbuBuffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ikey = key[k];
			strbuBuffer.append((char) (ikey ^ str.substring(i, i + 1)
					.hashCode()));
			if (k < 3) {
				k++;
			} else {
				k = 0;
			}
		}
		return strbuBuffer.toString();
	}

	public String getMsg(DataInputStream dis) {
		try {
			if (dis != null) {
				// The first int is the reply's byte count; blocks are appended until that many
				// bytes arrive, and the last block is trimmed. Example: with size 2500 and three
				// 1024-byte reads, count reaches 3072, so 1024 - 572 = 452 bytes of the third
				// block are kept.
				int size = dis.readInt();
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
				byte[] _temp = new byte[1024];
				int count = 0;
				while (dis != null) {
					int ch = dis.read(_temp);
					if (ch == -1) {
						break;
					}
					count = count + ch;
					if (count >= size) {
						int lenght = ch - (count - size);
						byteArray.write(_temp, 0, lenght);
						break;
					} else {
						byteArray.write(_temp, 0, ch);
					}
				}
				byte[] _temp2 = byteArray.toByteArray();
				byteArray.close();
				dis.close();
				return new String(_temp2, "utf-8");
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("====================空");
			return null;
		}
	}

	// 解密工作 与加密相同
	public static String getJEM(String str) {
		// Same transform as getJAM; XOR with the same key entry restores the original char, so
		// applying it to encoded text decodes it.
		int k = 0;
		StringBuffer strbuBuffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ikey = key[k];
			strbuBuffer.append((char) (ikey ^ str.substring(i, i + 1)
					.hashCode()));
			if (k < 3) {
				k++;
			} else {
				k = 0;
			}
		}
		return strbuBuffer.toString();
	}
}
