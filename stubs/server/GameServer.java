// Plain stand-in of the game's server (not rebuilt), written from the client's callers:
// client.MyMessage, client.DownFile/DownSong, CYActivity.net_handler, MenuUI and SongDialog.
package server;

import android.app.Activity;
import android.os.Environment;

import client.MyMessage;

import com.menu.SongMessage;
import com.prilaro.touchmusic_ol.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xml.Sax_Array;

/**
 * Listens on Tools.dstName: port 65535 takes one message per connection (an int length, then the
 * UTF-8 JSON, read through MyMessage.getJEM) and answers likewise, except CMD 9, 13, 17, 18 and 19;
 * port 65530 takes DownFile's request and answers the file's length, its bytes, then closes.
 * Users, coins and challenges live in memory; the store is read from store.json beside this file,
 * and a song's package is its asset folder packed with Tools.genAll, its song.xml carrying the
 * catalogue's name, singer and time.
 */
public class GameServer {
	// the store catalogue, relative to the project root (the working directory)
	static final String STORE = "stubs/server/store.json";
	// rows per page of CMD 4 and CMD 14
	static final int PAGE = 3;
	// open challenges one user may have at once (CMD 10)
	static final int MAX_OPEN = 3;

	// requests received on the message port / the file port, decoded, in arrival order
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> fileRequests = Collections.synchronizedList(new ArrayList<JSONObject>());

	Activity activity;
	JSONObject store;
	LinkedHashMap<Integer, JSONObject> songs = new LinkedHashMap<Integer, JSONObject>();
	HashMap<Integer, Integer> plays = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> downloads = new HashMap<Integer, Integer>();
	ArrayList<User> userList = new ArrayList<User>();
	ArrayList<Challenge> challengeList = new ArrayList<Challenge>();
	int nextChallenge = 1;
	ServerSocket msgSocket, fileSocket;
	Thread msgThread, fileThread;

	static class User {
		int id, coins;
		String account, password, name;
	}

	// state: 0 open, 2 the creator lost (CMD 17), 3 the creator defended (CMD 18)
	static class Challenge {
		int id, songID, userID, difficult, score, acc, coins, state;
	}

	public static GameServer start(Activity a) throws IOException, JSONException {
		GameServer s = new GameServer();
		s.activity = a;
		s.store = new JSONObject(new String(Files.readAllBytes(Paths.get(STORE)), "UTF-8"));
		JSONArray ja = s.store.getJSONArray("songs");
		for (int i = 0; i < ja.length(); i++) {
			s.songs.put(ja.getJSONObject(i).getInt("id"), ja.getJSONObject(i));
		}
		s.msgSocket = bind(65535);
		s.fileSocket = bind(65530);
		s.msgThread = s.listen(s.msgSocket, false);
		s.fileThread = s.listen(s.fileSocket, true);
		return s;
	}

	public void stop() {
		try {
			msgSocket.close();
		} catch (IOException e) {
		}
		try {
			fileSocket.close();
		} catch (IOException e) {
		}
		try {
			msgThread.join();
			fileThread.join();
		} catch (InterruptedException e) {
		}
	}

	private static ServerSocket bind(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(Tools.dstName, port));
		return ss;
	}

	private Thread listen(final ServerSocket ss, final boolean files) {
		Thread t = new Thread() {
			@Override
			public void run() {
				while (true) {
					final Socket so;
					try {
						so = ss.accept();
					} catch (IOException e) {
						return;// closed by stop()
					}
					Thread c = new Thread() {
						@Override
						public void run() {
							serve(so, files);
						}
					};
					c.setDaemon(true);
					c.start();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	void serve(Socket so, boolean files) {
		try {
			DataInputStream dis = new DataInputStream(so.getInputStream());
			DataOutputStream dos = new DataOutputStream(so.getOutputStream());
			byte[] _temp = new byte[dis.readInt()];
			dis.readFully(_temp);
			JSONObject jo = new JSONObject(MyMessage.getJEM(new String(_temp, "utf-8")));
			byte[] out;
			if (files) {
				out = file(jo.getInt("CMD"), jo.getInt("Id_song"));
				fileRequests.add(jo);
			} else {
				JSONObject reply = answer(jo);
				requests.add(jo);
				out = reply == null ? null : reply.toString().getBytes("utf-8");
			}
			if (out != null) {
				dos.writeInt(out.length);
				dos.write(out);
				dos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				so.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The reply to one message-port request, or null for the commands the client does not read
	 * (9, 13, 17, 18, 19). Unknown accounts, songs or commands get {}.
	 */
	public synchronized JSONObject answer(JSONObject jo) throws JSONException {
		JSONObject r = new JSONObject();
		switch (jo.getInt("CMD")) {
		case 1: {// notice; the play counts in MSG are added to PlayCount
			if (jo.has("MSG")) {
				JSONObject p = new JSONObject(jo.getString("MSG"));
				Iterator<String> it = p.keys();
				while (it.hasNext()) {
					String k = it.next();
					int id = Integer.parseInt(k);
					plays.put(id, count(plays, id) + p.getInt(k));
				}
			}
			if (store.optString("notice").length() > 0) {
				r.put("Notice", store.getString("notice"));
			}
			if (store.optString("url").length() > 0) {
				r.put("Url", store.getString("url"));
			}
		}
			break;
		case 2: {// recommended songs
			JSONArray ids = store.getJSONArray("recommend");
			JSONArray ja = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				ja.put(song(songs.get(ids.getInt(i))));
			}
			r.put("MSG", ja);
		}
			break;
		case 3: {// categories
			JSONArray cs = store.getJSONArray("categories");
			JSONArray ja = new JSONArray();
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				JSONObject o = new JSONObject();
				o.put("Id", c.getInt("id"));
				o.put("Name", c.getString("name"));
				if (c.has("color")) {
					o.put("Color", c.getString("color"));
				}
				ja.put(o);
			}
			r.put("MSG", ja);
		}
			break;
		case 4: {// a category's songs
			ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject s : songs.values()) {
				if (s.getInt("category") == jo.getInt("Id")) {
					rows.add(song(s));
				}
			}
			page(r, rows, jo);
		}
			break;
		case 8: {// register; {} refuses
			String account = jo.optString("account"), password = jo.optString("password"), name = jo.optString("name");
			if (account.length() == 0 || password.length() == 0 || name.length() == 0 || user(account) != null) {
				break;
			}
			User u = new User();
			u.id = userList.size() + 1;
			u.account = account;
			u.password = password;
			u.name = name;
			u.coins = store.getInt("coins");
			userList.add(u);
			r.put("coins", u.coins);
			r.put("Id", u.id);
		}
			break;
		case 9:// download done
			downloads.put(jo.getInt("Id_song"), count(downloads, jo.getInt("Id_song")) + 1);
			return null;
		case 10: {// release a challenge
			int open = 0;
			for (Challenge c : challengeList) {
				if (c.userID == jo.getInt("Id_user") && c.state == 0) {
					open++;
				}
			}
			if (open >= MAX_OPEN) {
				r.put("Id", -1);
				break;
			}
			Challenge c = new Challenge();
			c.id = nextChallenge++;
			c.songID = jo.getInt("Id_song");
			c.userID = jo.getInt("Id_user");
			c.difficult = jo.getInt("difficult");
			c.score = jo.getInt("score");
			c.acc = jo.getInt("acc");
			c.coins = jo.getInt("coins");
			challengeList.add(c);
			r.put("Id", c.id);
		}
			break;
		case 11: {// login; MSG holds the user's settled challenges
			User u = user(jo.optString("account"));
			if (u == null || !u.password.equals(jo.optString("password"))) {
				break;
			}
			r.put("coins", u.coins);
			r.put("name", u.name);
			r.put("Id", u.id);
			JSONArray ja = new JSONArray();
			for (Challenge c : challengeList) {
				if (c.userID == u.id && c.state != 0) {
					JSONObject o = new JSONObject();
					o.put("Id", c.id);
					o.put("state", c.state);
					o.put("coins", c.coins);
					ja.put(o);
				}
			}
			if (ja.length() > 0) {
				r.put("MSG", ja);
			}
		}
			break;
		case 13: {// the client's coin total
			User u = user(jo.getInt("Id"));
			if (u != null) {
				u.coins = jo.getInt("coins");
			}
		}
			return null;
		case 14: {// open challenges, newest first
			ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = challengeList.size() - 1; i >= 0; i--) {
				if (challengeList.get(i).state == 0) {
					rows.add(row(challengeList.get(i)));
				}
			}
			page(r, rows, jo);
		}
			break;
		case 15: {// song info
			JSONObject s = songs.get(jo.getInt("Id_song"));
			if (s != null) {
				r.put("Language", s.getInt("language"));
				r.put("Type", s.getInt("type"));
				r.put("vCode", s.getInt("vCode"));
			}
		}
			break;
		case 16: {// accept check
			Challenge c = challenge(jo.getInt("Id"));
			r.put("data1", c != null && c.state == 0 ? c.id : -1);
		}
			break;
		case 17:// the taker won
			settle(jo.getInt("Id"), 2);
			return null;
		case 18:// the taker lost
			settle(jo.getInt("Id"), 3);
			return null;
		case 19: {// delete settled challenges "id1,id2,"
			for (String s : jo.getString("MSG").split(",")) {
				Challenge c = s.length() == 0 ? null : challenge(Integer.parseInt(s));
				if (c != null && c.state != 0) {
					challengeList.remove(c);
				}
			}
		}
			return null;
		}
		return r;
	}

	// the file port: 1 the song folder's icon.png, 2 its l.png, 3 the folder packed by Tools.genAll,
	// its song.xml carrying the catalogue's name, singer and time
	synchronized byte[] file(int cmd, int songID) throws IOException, JSONException {
		JSONObject s = songs.get(songID);
		if (s == null || cmd < 1 || cmd > 3) {
			return null;
		}
		String folder = s.getString("folder");
		if (cmd == 3) {
			SongMessage sm = new SongMessage(Tools.FROM_ASSETS);
			sm.id = songID;
			sm.musicPath = folder;
			Tools.genAll(activity, sm);
			DataInputStream in = new DataInputStream(new FileInputStream(new File(
					Environment.getExternalStorageDirectory(), Tools.PATHROOT + "/zip/" + songID + ".all")));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			out.writeUTF(in.readUTF());
			int n = in.readInt();
			out.writeInt(n);
			for (int i = 0; i < n; i++) {
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (name.equals("song.xml")) {
					String xml = new String(data, "UTF-8");
					xml = tag(tag(tag(xml, "s_pname", s.getString("name")), "s_songer", s.getString("singer")), "s_time",
							s.getString("time"));
					data = xml.getBytes("UTF-8");
				}
				out.writeUTF(name);
				out.writeInt(data.length);
				out.write(data);
			}
			in.close();
			return b.toByteArray();
		}
		InputStream in = activity.getAssets().open(folder + (cmd == 1 ? "/icon.png" : "/l.png"));
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	// the xml with the text of the element named tag replaced by value
	private static String tag(String xml, String tag, String value) {
		value = value.replace("&", "&amp;").replace("<", "&lt;");
		return xml.replaceFirst("<" + tag + ">[^<]*</" + tag + ">", Matcher.quoteReplacement("<" + tag + ">" + value + "</" + tag + ">"));
	}

	// one page from the cursor data1; the reply's data1 is the next cursor (0 after the last page), bIndex counts pages
	private void page(JSONObject r, ArrayList<JSONObject> rows, JSONObject jo) throws JSONException {
		int from = jo.optInt("data1"), to = Math.min(from + PAGE, rows.size());
		JSONArray ja = new JSONArray();
		for (int i = from; i < to; i++) {
			ja.put(rows.get(i));
		}
		r.put("MSG", ja);
		r.put("data1", to < rows.size() ? to : 0);
		r.put("bIndex", jo.optInt("bIndex") + 1);
	}

	private JSONObject song(JSONObject s) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("Id", s.getInt("id"));
		o.put("Coins", s.getInt("coins"));
		o.put("Language", s.getInt("language"));
		o.put("PlayCount", s.getInt("playCount") + count(plays, s.getInt("id")));
		o.put("Name", s.getString("name"));
		o.put("Type", s.getInt("type"));
		o.put("Singer", s.getString("singer"));
		o.put("Time", s.getString("time"));
		o.put("vCode", s.getInt("vCode"));
		return o;
	}

	private JSONObject row(Challenge c) throws JSONException {
		JSONObject s = songs.get(c.songID);
		User u = user(c.userID);
		JSONObject o = new JSONObject();
		o.put("Id", c.id);
		o.put("Id_song", c.songID);
		o.put("Id_user", c.userID);
		o.put("coins", c.coins);
		o.put("music_list.Coins", s == null ? 0 : s.getInt("coins"));
		o.put("difficult", c.difficult);
		o.put("score", c.score);
		o.put("acc", c.acc);
		o.put("music_list.Name", s == null ? bundledName(c.songID) : s.getString("name"));
		o.put("user.name", u == null ? "" : u.name);
		return o;
	}

	// a bundled song's (id < 1000) name: s_pname of assets music/<id>/song.xml
	private String bundledName(int songID) {
		String name = null;
		try {
			Sax_Array h = new Sax_Array();
			InputStream in = activity.getAssets().open("music/" + songID + "/song.xml");
			SAXParserFactory.newInstance().newSAXParser().parse(in, h);
			in.close();
			name = (String) h.getData("s_pname");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name == null ? "" : name;
	}

	private void settle(int id, int state) {
		Challenge c = challenge(id);
		if (c != null && c.state == 0) {
			c.state = state;
		}
	}

	private static int count(HashMap<Integer, Integer> m, int id) {
		Integer n = m.get(id);
		return n == null ? 0 : n;
	}

	private User user(String account) {
		for (User u : userList) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	private User user(int id) {
		return id >= 1 && id <= userList.size() ? userList.get(id - 1) : null;
	}

	private Challenge challenge(int id) {
		for (Challenge c : challengeList) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	// for tests: a user's coins (-1 for no such user)
	public synchronized int coinsOf(int userID) {
		User u = user(userID);
		return u == null ? -1 : u.coins;
	}

	// for tests: the user's challenges not yet deleted, CMD 14's fields plus state
	public synchronized JSONArray challengesOf(int userID) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Challenge c : challengeList) {
			if (c.userID == userID) {
				ja.put(row(c).put("state", c.state));
			}
		}
		return ja;
	}

	// for tests: how many CMD 9 a song has had
	public synchronized int downloadsOf(int songID) {
		return count(downloads, songID);
	}
}
