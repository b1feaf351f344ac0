/*
 * Downloads one file over a plain socket on a background thread. The constructor builds a JSON
 * request holding the command, the file id and a path id. run() opens a connection, writes that
 * request through send() as a 4-byte length followed by the encoded UTF-8 bytes, and then hands
 * the input stream to Down(). Down() here handles only the cover command, writing the reply to
 * "<id>.dat" in the activity's icon folder. Subclasses override Down() and netExcept() to change
 * what is saved and how failures are reported.
 */
package client;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prilaro.touchmusic_ol.CYActivity;
import com.prilaro.touchmusic_ol.Tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文件下载类
 */
public class DownFile extends Thread {
	// 下载封面
	public static final int CMD_DOWNICON = 1;
	// 下载交流语音
	public static final int CMD_DOWNREC = 2;
	// 下载歌曲
	static final int CMD_DOWNSONG = 3;
	// 所有请求下载文件id(一次性一个文件)
	public static final String ID_SONG = "Id_song";
	/**
	 * Progress counters written by the download thread; totalLength is taken from the first int of
	 * the reply.
	 */
	public int curLength;
	public int totalLength;

	public Bitmap bmp;
	CYActivity context;
	JSONObject jo_message;
	int command;
	// 所有请求下载文件id(一次性一个文件)
	int songID;
	// 协议服务端下载路径id
	static final int PATHID = 1;

	/**
	 * The request is built once here so run() only has to serialize it; a JSONException leaves it
	 * partly filled and is only logged.
	 */
	public DownFile(CYActivity context, int command, int songID) {
		this.context = context;
		this.command = command;
		this.songID = songID;
		jo_message = new JSONObject();
		try {
			jo_message.put(MyMessage.CMD, command);
			jo_message.put(ID_SONG, songID);
			jo_message.put(MyMessage.MSG, PATHID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Without a network nothing is sent and no callback is made.
		if (context.isNetworkAvailable()) {
			Socket socketson = null;
			DataInputStream dis = null;
			DataOutputStream dos = null;
			try {
				//通信
				socketson = new Socket(Tools.dstName, 65530);
				dis = new DataInputStream(socketson.getInputStream());
				dos = new DataOutputStream(socketson.getOutputStream());
			} catch (UnknownHostException e) {
				// Connection failures go through netExcept(), which does nothing here but lets a
				// subclass report the error.
				netExcept();
				e.printStackTrace();
				return;
			} catch (IOException e) {
				netExcept();
				e.printStackTrace();
				return;
			}
			String msg = jo_message.toString();
			if (msg != null && !TextUtils.isEmpty(msg)) {
				try {
					// 发送协议
					send(msg, dos);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Down() runs even when sending failed, and then deals with whatever the stream
				// returns or throws.
				Down(dis);
				try {
					if (dos != null) {
						dos.close();
					}
                    if(socketson != null){
                        socketson.close();
                    }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// 发送
	public synchronized void send(String str, DataOutputStream dos)
			throws IOException {
		// A null stream is skipped silently. The length written first counts encoded UTF-8 bytes,
		// not characters, so the server knows where the request ends.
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

	// 下载封面
	public void Down(DataInputStream dis) {
		switch (command) {
		case CMD_DOWNICON: {
			// 将下载文件保存本地
			File iconFile = new File(context.iconPath, songID + ".dat");
			// An old cover with the same id is removed first, so a fresh empty file receives the
			// data.
			if (iconFile.exists()) {
				iconFile.delete();
			}
			try {
				iconFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(iconFile);
				byte[] _temp = new byte[1024];
				// The leading int is kept as the expected size, but reading goes on until the
				// server closes the stream rather than stopping at that size.
				totalLength = dis.readInt();
				while (true) {
					int ch = dis.read(_temp);
					if (ch == -1) {
						break;
					}
					fos.write(_temp, 0, ch);
				}
				fos.flush();
				fos.close();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
			break;
		}
	}
	void netExcept(){
		
	}
}
