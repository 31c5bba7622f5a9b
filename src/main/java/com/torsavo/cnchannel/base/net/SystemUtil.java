/*
 * Device and process helpers for the channel layer. A user id is built from a native android id
 * or, when that is empty, from the clock and random letters. It is then cached through
 * SharePreferenceHelper so that later calls return the same value. The class also offers
 * number-to-text conversions (base 36 and padded base 62), an MD5 hex digest, and a hard process
 * exit.
 */
package com.torsavo.cnchannel.base.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvevio.base.util.TelvevioNativeUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.Stack;

public class SystemUtil {

	/**
	 * Digit alphabet for _10_to_62: indexes 0-9 are digits, 10-35 uppercase letters and 36-61
	 * lowercase letters.
	 */
	private static char[] charSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();


	public static String getAndroidID(Context context) {
		String androidId = "";
		// Any failure, including a ClassCastException when context is not an Activity, is
		// swallowed and yields "".
		try {
			TelvevioNativeUtil.init((Activity) context);
			androidId = TelvevioNativeUtil.getAndroidId();
		} catch (Exception e) {

		}
		return androidId;
	}


	// 十进制数字串转 36 进制（0-9 a-z），解析失败返回空串
	public static String convertUserid(String userid) {
		String _36String = "";
		try {
			_36String = Long.toString(Long.parseLong(userid), 36);
		} catch (Exception e) {
		}
		return _36String;
	}

	/**
	 * number must be non-negative, because a negative remainder would index charSet below zero.
	 * Example: number 62 with len 4 pushes '0' (62 % 62), then '1' (62 / 62 = 1). Popping gives
	 * "10", and padding gives "0010". Zero gives len zeros, and a result longer than len is not
	 * cut.
	 */
	public static String _10_to_62(long number, int len) {
		long rest = number;
		Stack<Character> stack = new Stack<Character>();
		StringBuilder result = new StringBuilder(0);

		while (rest != 0) {
			stack.add(charSet[(int) (rest % 62)]);
			rest = (rest / 62);
		}
		for (; !stack.isEmpty(); ) {
			result.append(stack.pop());
		}

		int result_len = result.length();
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < len - result_len; i++) {
			temp.append('0');
		}
		return temp.toString() + result.toString();
	}

	private static String toMD5(String plainText) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");

		md.update(plainText.getBytes());

		byte b[] = md.digest();

		int i;

		StringBuilder buf = new StringBuilder();
		for (int offset = 0; offset < b.length; offset++) {
			// Bytes are signed, so adding 256 maps -1 to 255. Prefixing 0 below 16 keeps each byte
			// at two hex digits, so the 16-byte digest always becomes 32 characters.
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append(0);
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}
	public static void ExitGame(Activity act) {
		if(act != null)
		{
			act.finish();

		}
		// The process is killed whether or not act was null.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	public static void exitGameProcess(Activity act) {
		try {
			ExitGame(act);
		} catch (Exception e) {
			// The retry covers an exception thrown inside ExitGame itself, for example from
			// finish.
			ExitGame(act);
		}
	}
	/**
	 * The id is built once and cached under KEY_ANDROIDID; later calls return the cached value.
	 * context must be an Activity, because it is cast below.
	 */
	public static String getUniqueId(int channelId,  Context context) {
		if(context == null)
		{
			return "";
		}
		String userid = SharePreferenceHelper.getString(SharePreferenceHelper.KEY_ANDROIDID, "");
		if (!TextUtils.isEmpty(userid))
			return userid;
		else {
			Log.d("check", " call getUniqueId get androidid ");
			TelvevioNativeUtil.init((Activity) context);
			String androidid = TelvevioNativeUtil.getAndroidId();
			// The hex channel prefix comes first. Example: channelId 255 gives "ff" followed by
			// the android id. Without an android id a random id is used instead.
			userid = Integer.toHexString(channelId) + androidid;
			if (TextUtils.isEmpty(androidid)) {
				// Fallback id: the current millis plus 0-999, written in base 36, followed by
				// three random lowercase letters.
				userid = convertUserid("" + (System.currentTimeMillis() + new Random().nextInt(1000)));
				userid += "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
				userid += "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
				userid += "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
			}
			// Ids are capped at 44 characters before caching, so a long android id is cut rather
			// than rejected.
			if (userid.length() > 44)
				userid = userid.substring(0, 44);
			SharePreferenceHelper.setString(SharePreferenceHelper.KEY_ANDROIDID, userid);
		}
		return userid;
	}
}
