package com.menu;

/**
 * One challenge. songFrom is 1 for a bundled song, 3 for a downloaded one and 4 for a song still
 * on the server. userID stays -1 in the player's own challenges, where state is set instead
 * (0 open, 1 expired, 2 beaten, 3 defended).
 */
public class ChallengeMessage {
	public int ID;
	public int songID;
	public int songFrom;
	public int userID=-1;
	public int coins;
	public int songCoins;
	public int difficult;
	public int score;
	public int acc;
	/**
	 * Shown through R.array.challenge_state, and only while userID is -1.
	 */
	public int state;
	public String songName;
	public String userName;
}
