/*
 * Wraps a payment plugin behind static calls that are dispatched by index into the reflected
 * method table ms. init loads a bundled native library on the main thread, then forwards the app
 * id. pay and query check their arguments and forward them. invoke reports failure through the
 * caller's listener when no library loaded, the table does not hold six methods, or the plugin
 * version is below 6. init must run first, since only it sets the loaded flag.
 */
package c.b;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class BP {

	/**
	 * Reported in the load-failure message that invoke builds.
	 */
	public static final int getPaySdkVersion() {
		return 9;
	}

	/**
	 * Set only after System.load succeeds; l uses it to skip reloading and invoke uses it to
	 * refuse calls.
	 */
	private static AtomicBoolean loaded = new AtomicBoolean(false);
	/**
	 * Indexed by operation: 0 init, 1 pay, 2 query, 3 ForceFree, 4 plugin version, 5 ForceExit;
	 * invoke requires exactly six entries.
	 */
	private static volatile Method[] ms;

	// Writes each bundled native library to a temporary file and tries to load it,
	// stopping at the first one that loads; the temporary file is removed afterwards.
	private static final void l(Context ctx) {
		if (loaded.get())
			return;
		try{
		byte s[][] = so();
		for (byte[] sb : s) {
			File dex = null;
			try {

				// Every candidate writes to the same path, so a failed candidate's file is
				// replaced by the next one.
				final File so = dex = new File(ctx.getDir("bop", 0), "libbp.so");
				
				FileOutputStream fos = new FileOutputStream(so);
				fos.write(sb);
				fos.close();
				System.load(so.getAbsolutePath());
				loaded.set(true);
			} catch (Throwable t) {
				if (dex != null && dex.isFile()) {
					dex.delete();
					// File.delete removes a directory only when it is empty, so other files in it
					// keep it in place.
					dex.getParentFile().delete();
				}
				continue;
			}
			if (dex != null && dex.isFile()) {
				dex.delete();
				dex.getParentFile().delete();
			}
			break;
		}
		}
		catch (Throwable e) {
			e.printStackTrace();
		
		}

	}

	// The native pay libraries bundled with the app; none is bundled, so nothing loads and
	// every payment fails as unpaid.
	private static byte[][] so() {
		return new byte[0][];
	}

	public static final void init(final Context context, final String appid) {
		if (context == null)
			throw new IllegalArgumentException("context cannot be null");
		if (TextUtils.isEmpty(appid))
			throw new IllegalArgumentException("AppKey cannot be null");

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				l(context);
				invoke(0, appid);
			}
		};
		// Off the main thread the work is posted, so init returns before the library has loaded.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(runnable);
		}
	}

	public static final void pay(String name, String body, double amount, boolean isAli, PListener listener) {
		if (listener == null)
			return;
		// Only negative amounts are rejected; zero is passed on to the plugin.
		if (amount < 0) {
			listener.fail(10003, "money cannot be less than 0");
			return;
		}

		// The listener goes last because invoke's failure path reads it from the last argument.
		invoke(1, name, body, amount, isAli, listener);
	}

	public static final void query(String orderNo, QListener listener) {
		if (listener == null)
			return;
		if (TextUtils.isEmpty(orderNo)) {
			listener.fail(5277, "order id cannot be null");
			return;
		}
		invoke(2, orderNo, listener);
	}

	public static final void ForceFree() {
		invoke(3);
	}
	public static final void ForceExit() {
		invoke(5);
	}

	private static final void invoke(int index, Object... values) {
		int code = Integer.MIN_VALUE;
		String msg = null;
		if (!loaded.get()) {
			code = -2;
			msg = "load so library failed, please contact bmob developer.Cpu:"+Build.CPU_ABI+"&"+Build.CPU_ABI2+",Ver:"+getPaySdkVersion();
		}
		else if (ms == null || ms.length != 6) {
			code = -2;
			msg = "请不要混淆\"c.b.BP\""
					+ "类,当前被混淆成了\"" + BP.class
					+ "\",请在混淆规则内添加\n"
					+ "-keep class c.b.BP\n"
					+ "-keepclasseswithmembers class c.b.BP{ *; }\n"
					+ "-keep class c.b.PListener\n"
					+ "-keep class c.b.QListener\n"
					+ "-keepclasseswithmembers class * implements c.b.PListener{ *; }\n"
					+ "-keepclasseswithmembers class * implements c.b.QListener{ *; }";
		} else {
			int ver = getPluginVersion();
			// Below version 6, init is still forwarded, but every call, init included, then fails
			// with -3: version 0 means not installed, and 1 to 5 means out of date.
			if (ver < 6) {
				if (index == 0) {
					try {
						ms[index].invoke(null, values);
					} catch (Throwable t) {
					}
				}
				code = -3;
				if (ver == 0) {
					msg = "bmob plugin isn't installed";
				} else {
					msg = "bmob pay plugin version is out-of-date ,please update it";
				}
			}
		}
		if (msg != null) {
			// Only pay and query carry listeners; failures of the other indices are dropped
			// silently.
			switch (index) {
			case 1:
				try {
					((PListener) (values[values.length - 1])).fail(code,
							msg);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			case 2:
				try {
					((QListener) (values[values.length - 1])).fail(code,
							msg);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			}
			return;
		}
		try {
			ms[index].invoke(null, values);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Any exception, including a null ms, leaves the result at 0, which invoke reads as plugin not
	 * installed.
	 */
	public static final int getPluginVersion() {
		int ver = 0;
		try {

				Log.e("BmobPay",ms[4].toString());

			ver = (Integer) ms[4].invoke(null, (Object[]) null);
		} catch (Throwable t) {
			Log.e("BmobPay",t.toString());

			t.printStackTrace();
		}
		return ver;
	}

}
