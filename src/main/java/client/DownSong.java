/*
 * Downloads a song package and installs it. Down() streams the reply into "<id>.all", unpacks it
 * into a scratch "temp_" folder and stamps song.xml with the download time, language, type and
 * device id. It then renames that folder to the song's id folder in the download path. curLength
 * first counts received bytes, then marks the stage: totalLength + 10 once unpacked and
 * totalLength + 100 once installed. stopDownLoad(), or the activity going inactive, cancels the
 * download and removes partial files.
 */
package client;

import com.menu.SongMessage;
import com.prilaro.touchmusic_ol.CYActivity;
import com.prilaro.touchmusic_ol.Tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * 歌曲下载类
 */
public class DownSong extends DownFile {
	public boolean isInterrupt;
	public static final String DEVICEID = "s_did";
	SongMessage mSM;
	/**
	 * Volatile, so a stop request from another thread is seen by the download loop.
	 */
	private volatile boolean isStop;
	public DownSong(CYActivity context, SongMessage mSM) {
		super(context, CMD_DOWNSONG, mSM.id);
		this.mSM = mSM;
	}

	public void stopDownLoad() {
		this.isStop = true;
	}

	// 下载
	@Override
	public void Down(DataInputStream dis) {
		// 将下载文件保存为文件
		File allFile = new File(context.rootPath, mSM.id + ".all");
		if (allFile.exists()) {
			allFile.delete();
		}
		try {
			allFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(allFile);
			byte[] _temp = new byte[1024];
			int count = 0;
			totalLength = dis.readInt();
			while (true) {
				int ch = dis.read(_temp);
				if (ch == -1) {
					break;
				}
				// 程序退出或用户主动停止
				if (!CYActivity.isActive || isStop) {
					break;
				}
				count = count + ch;
				curLength = count;
				fos.write(_temp, 0, ch);
			}
			fos.flush();
			fos.close();
			dis.close();
		} catch (IOException e) {
			// 删除失败文件
			allFile.delete();
			e.printStackTrace();
			netExcept();
			return;
		}
		// A cancelled transfer leaves a partial archive, so it is deleted instead of unpacked.
		if (!CYActivity.isActive || isStop) {
			allFile.delete();
		} else {
			File tempPath = new File(context.rootPath, "temp_");
			if (!tempPath.exists()) {
				tempPath.mkdirs();
			} else {
				// Clearing old contents keeps leftovers of an earlier failed install out of the
				// new song folder.
				Tools.deleterAllFile(tempPath);
			}

			// 解压
			try {
				unZip(allFile, tempPath);
				allFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				netExcept();
				return;
			}
			curLength = totalLength + 10;
			HashMap<String, String> tempHM = new HashMap<String, String>();
			tempHM.put("s_downTime",
					String.valueOf(System.currentTimeMillis()));
			tempHM.put("Language", String.valueOf(mSM.language));
			tempHM.put("s_type", String.valueOf(mSM.musicType));
			tempHM.put(DEVICEID, context.deviceID);
			Tools.UpdateXml(tempHM, new File(tempPath + "/song.xml"));

			File fileDir = new File(context.downPath, String.valueOf(mSM.id));
			if (fileDir.exists()) {
				Tools.deleterDir(fileDir);
			}
			tempPath.renameTo(fileDir);
			// A stop that arrives during unpacking or renaming still removes the installed folder.
			if (isStop) {
				Tools.deleterDir(fileDir);
			} else {
				curLength = totalLength + 100;
			}
		}
	}

	// 解压缩(分块读取)
	private void unZip(File zipFile, File fileDir) throws IOException {
		// Archive layout: a UTF string that is skipped, an int file count, then for each file a
		// UTF name, an int length and that many bytes. A name whose canonical path falls outside
		// fileDir aborts with an IOException.
		DataInputStream is = new DataInputStream(new FileInputStream(zipFile));
		is.readUTF();
		// 文件个数
		int size = is.readInt();
		byte[] buffer = new byte[102400];
		String basePath = fileDir.getCanonicalPath() + File.separator;
		for (int i = 0; i < size; i++) {
			// 文件名
			String keyName = is.readUTF();
			File tFile = new File(fileDir, keyName);
			if (!tFile.getCanonicalPath().startsWith(basePath)) {
				is.close();
				throw new IOException("Entry outside target directory: "
						+ keyName);
			}
			tFile.createNewFile();
			int lenght = is.readInt();
			if (lenght > 0) {
				FileOutputStream fos = new FileOutputStream(tFile);
				// Full 102400-byte blocks are copied first, then the tail; a 250000-byte entry is
				// two blocks plus 45200 bytes.
				while (lenght >= buffer.length) {
					is.readFully(buffer);
					fos.write(buffer, 0, buffer.length);
					lenght = lenght - buffer.length;
				}
				if (lenght > 0) {
					is.readFully(buffer, 0, lenght);
					fos.write(buffer, 0, lenght);
				}
				fos.flush();
				fos.close();
			}
		}
		is.close();
	}

	@Override
	void netExcept() {
		// The flag lets the owner tell a failed download from a finished one, and message 1 is the
		// same code MyMessage posts for a connection failure.
		isInterrupt = true;
		context.net_handler.sendEmptyMessage(1);
	}
}
