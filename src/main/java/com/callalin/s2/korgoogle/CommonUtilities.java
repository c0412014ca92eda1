package com.callalin.s2.korgoogle;

/**
 * Values GCMIntentService stores for the game to read back through s2UnityActivity and MyAlert.
 */
public final class CommonUtilities
{
	/**
	 * Sender id that GCMIntentService serves and s2UnityActivity.TokenCheck registers for.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static String REGISTRATION_ID = "";
	public static long USER_CID = 0;
	public static String NOTICE_MESSAGE = "";
	public static String NOTICE_ERROR = "";
}
