package com.prilaro.touchmusic_ol;

/**
 * An asset index consisting of resource identifiers.
 */
public final class R {

	/**
	 * An asset index consisting of resource identifiers for attributes. 
	 */
	public static final class attr {
	}
	
	/**
	 * An asset index consisting of resource identifiers for arrays.
	 */
	public static final class array {
		public static final int Challenge_coins = 0x7f060000;
		public static final int login_buttonText = 0x7f060001;
		public static final int reg_buttonText = 0x7f060002;
		public static final int challenge_msg = 0x7f060003;
		public static final int scoreText = 0x7f060004;
		public static final int songDialog_btn = 0x7f060005;
		public static final int challenge_btn = 0x7f060006;
		public static final int challenge_state = 0x7f060007;
		public static final int exitText = 0x7f060008;
		public static final int settingText = 0x7f060009;
		public static final int url = 0x7f06000a;
		public static final int buy = 0x7f06000b;
	}
	
	/**
	 * An asset index consisting of resource identifiers for styles.
	 */
	public static final class style {

		public static final int AppBaseTheme = 0x7f070000;		
		public static final int AppTheme = 0x7f070001;
	}
	
	/**
	 * An asset index consisting of resource identifiers for layouts.
	 */
	public static final class layout {
		/**
		 * An asset index for <code>challenge.xml</code>
		 */
		public static final int challenge = 0x7f030000;
		/**
		 * An asset index for <code>login.xml</code>
		 */
		public static final int login = 0x7f030001;
		/**
		 * An asset index for <code>login_.xml</code>
		 */
		public static final int login_ = 0x7f030002;
		/**
		 * An asset index for <code>main.xml</code>
		 */
		public static final int main = 0x7f030003;
	}
	
	/**
	 * An asset index consisting of resource identifiers for raw.
	 */
	public static final class raw {
		public static final int hit1_ = 0x7f040000;
		public static final int hit3_ = 0x7f040001;
		public static final int hit5_ = 0x7f040002;
		public static final int hit8_ = 0x7f040003;
		public static final int shoot = 0x7f040004;
	}
	
	/**
	 * An asset index consisting of a resource identifier for drawable.
	 */
	public static final class drawable {
		public static final int icon = 0x7f020000;
		public static final int icon_d = 0x7f020001;
	}
	
	/**
	 * An asset index consisting of resource identifiers for string.
	 */
	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int coins = 0x7f050003;
		public static final int coins_less = 0x7f050004;
		public static final int challenge_acc100 = 0x7f050005;
		public static final int challenge_exceed = 0x7f050006;
		public static final int login_1 = 0x7f050007;
		public static final int login_2 = 0x7f050008;
		public static final int login_3 = 0x7f050009;
		public static final int login_4 = 0x7f05000a;
		public static final int login_5 = 0x7f05000b;
		public static final int login_10 = 0x7f05000c;
		public static final int login_11 = 0x7f05000d;
		public static final int login_13 = 0x7f05000e;
		public static final int login_14 = 0x7f05000f;
		public static final int login_15 = 0x7f050010;
		public static final int login_16 = 0x7f050011;
		public static final int login_17 = 0x7f050012;
		public static final int login_18 = 0x7f050013;
		public static final int netError_1 = 0x7f050014;
		public static final int netError_2 = 0x7f050015;
		public static final int netError_3 = 0x7f050016;
		public static final int netError_4 = 0x7f050017;
		public static final int Challenge_release_ok = 0x7f050001;
		public static final int aboutText = 0x7f050002;
		public static final int challenge_1 = 0x7f050018;
		public static final int challenge_2 = 0x7f050019;
		public static final int challenge_3 = 0x7f05001a;
		public static final int challenge_4 = 0x7f05001b;
		public static final int challenge_title = 0x7f05001c;
		public static final int songDialog_1 = 0x7f05001d;
		public static final int songDialog_2 = 0x7f05001e;
		public static final int songDialog_3 = 0x7f05001f;
		public static final int songDialog_4 = 0x7f050020;
		public static final int songDialog_5 = 0x7f050021;
		public static final int songDialog_6 = 0x7f050022;
		public static final int prompt = 0x7f050023;
		public static final int exit_1 = 0x7f050024;
		public static final int exit_2 = 0x7f050025;
		public static final int exit_3 = 0x7f050026;
		public static final int progress_title = 0x7f050027;
		public static final int progress_title_buy = 0x7f050028;
		public static final int progress_login = 0x7f050029;
		public static final int progress_reg = 0x7f05002a;
		public static final int progress_send_challenge = 0x7f05002b;
		public static final int progress_check_challenge = 0x7f05002c;
		public static final int update_version = 0x7f05002d;
		public static final int has_send = 0x7f050030;
		public static final int message_buy = 0x7f05002f;
		public static final int title_buy = 0x7f05002e;
		public static final int update = 0x7f050031;
	}
	
	/**
	 * An asset index consisting of view ids.
	 */
	public static final class id {
		/**
		 * An asset index for tv_publish
		 * */
		public static final int tv_publish = 0x7f080000;
		/**
		 * An asset index for txt_loginerror
		 * */
		public static final int txt_loginerror = 0x7f080001;
		/**
		 * An asset index for txt_username
		 * */
		public static final int txt_username = 0x7f080003;
		/**
		 * An asset index for username
		 * */
		public static final int username = 0x7f080002;
		/**
		 * An asset index for password
		 * */
		public static final int password = 0x7f080004;
		/**
		 * An asset index for txt_password
		 * */
		public static final int txt_password = 0x7f080005;
		/**
		 * An asset index for txt_toregister
		 * */
		public static final int txt_toregister = 0x7f080006;
		/**
		 * An asset index for nicename
		 * */
		public static final int nicename = 0x7f080007;
		/**
		 * An asset index for txt_nicename
		 * */
		public static final int txt_nicename = 0x7f080008;
		/**
		 * An asset index for main
		 * */
		public static final int main = 0x7f080009;
	}
	
	
}
