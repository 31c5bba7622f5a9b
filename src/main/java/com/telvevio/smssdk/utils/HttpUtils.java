/*
 * Sends HTTP requests for the SMS login flow and returns the response body as a string. PUT, POST
 * and file upload share initHttpConnection for timeouts and JSON headers, and make up to three
 * attempts with a one-second pause, returning "" when all fail. GET and DELETE make one attempt
 * and return the body only for status 200 or 201. After its request, httpPost also turns the URL
 * and outcome into a statistics string and reports it through SmsLoginHelp. Every call blocks the
 * caller, including the retry sleeps.
 */
package com.telvevio.smssdk.utils;

import android.text.TextUtils;

import com.telvevio.Login.LoginSDK;
import com.telvevio.loginUtil.DeviceInfo;
import com.telvevio.loginUtil.KInfocCommon;
import com.telvevio.loginUtil.LogUtil;
import com.telvevio.loginUtil.NetUtil;
import com.telvevio.loginUtil.SignUtil;
import com.telvevio.smssdk.SmsLoginHelp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Connect timeout for all requests, and also the read timeout for GET and DELETE; the methods
	 * that send a body read with SOCKET_READ_TIMEOUT instead.
	 */
	private final static int SOCKET_TIMEOUT = 10 * 1000;
	private static final int SOCKET_READ_TIMEOUT = 20 * 1000;
	/**
	 * Total attempts, not extra retries: the third failure ends the loop.
	 */
	private static final int RETRY_TIME = 3;

	public static String httpPut(String url, String jsonString) {
		LogUtil.d(TAG, "httpPut  url:" + url + "   jsonString:" + jsonString);
		// A null or empty url or body returns null before any connection is made, whereas httpPost
		// returns "" for an empty url.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonString)) {
			return null;
		}
		HttpURLConnection connection = null;
		String responseBody = "";
		int try_time = 0;
		while (true) {
			try {
				URL getUrl = new URL(url);
				connection = (HttpURLConnection) getUrl.openConnection();
				initHttpConnection(connection, SignUtil.EHttpMethod.PUT, "7d51e5840296");
				// 输出
				DataOutputStream paramWriter = new DataOutputStream(connection.getOutputStream());
				paramWriter.write(jsonString.getBytes("UTF-8"));
				paramWriter.flush();
				// 响应
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, len);
				}
				paramWriter.close();
				in.close();
				// Decoded with the platform default charset.
				responseBody = baos.toString();
				int resultCode = connection.getResponseCode();
				LogUtil.d(TAG, "httpPut  success");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try_time++;
				if (try_time < RETRY_TIME) {
					LogUtil.d(TAG, "httpPut  retry   time:" + try_time + "  e:" + e.getMessage());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}
					continue;
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
			// Reached only after the final failed attempt, because success breaks and earlier
			// failures continue.
			if (try_time >= RETRY_TIME) {
				break;
			}
		}

		LogUtil.d(TAG, "httpPut  responseBody:" + responseBody);
		return responseBody;
	}

	public static String httpGet(String path) {
		HttpURLConnection conn = null;
		BufferedReader buffer;
		String resultData = "";

		try {
			URL mURL = new URL(path);
			LogUtil.d(TAG, "httpGet  url:" + mURL.toString());
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setConnectTimeout(SOCKET_TIMEOUT);
			conn.setRequestMethod("GET");

			// Start connection.
			conn.connect();

			int resultCode = conn.getResponseCode();
			// Any other status, or an exception, leaves resultData as "".
			if (resultCode == HttpURLConnection.HTTP_OK || resultCode == HttpURLConnection.HTTP_CREATED) {
				StringBuffer mBuffer = new StringBuffer();
				buffer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 10240);
				String line = "";
				// readLine drops line terminators, so each line is re-joined with "\n"; a
				// non-empty body therefore always ends with a newline.
				while ((line = buffer.readLine()) != null) {
					mBuffer.append(line);
					mBuffer.append("\n");
				}
				buffer.close();

				LogUtil.d(TAG, "httpGet success");
				resultData = mBuffer.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		LogUtil.d(TAG, "httpGet  responseBody:" + resultData);
		return resultData;
	}

	public static String httpPost(String url, String jsonString) {

		LogUtil.d(TAG, "httpPut  url:" + url + "   jsonString:" + jsonString);
		// An empty url returns "" without reporting statistics; a null body is sent as empty.
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (jsonString == null) {
			jsonString = "";
		}
		HttpURLConnection connection = null;
		int resultCode = 0;
		String responseBody = "";
		int try_time = 0;
		// Default statistics action, kept for URLs containing "savedata".
		int action = 3;
		while (true) {
			try {
				URL getUrl = new URL(url);
				connection = (HttpURLConnection) getUrl.openConnection();
				initHttpConnection(connection, SignUtil.EHttpMethod.POST, "7d51e5840296");
				// 输出
				DataOutputStream paramWriter = new DataOutputStream(connection.getOutputStream());
				paramWriter.write(jsonString.getBytes("UTF-8"));
				paramWriter.flush();
				// 响应
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, len);
				}
				paramWriter.close();
				in.close();
				responseBody = baos.toString();
				// Stays 0 when every attempt fails, which sends the report down the non-200
				// branch.
				resultCode = connection.getResponseCode();
				LogUtil.d(TAG, "httpPut  success");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try_time++;
				if (try_time < RETRY_TIME) {
					LogUtil.d(TAG, "httpPut  retry   time:" + try_time + "  e:" + e.getMessage());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}
					continue;
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
			if (try_time >= RETRY_TIME) {
				break;
			}
		}
		LogUtil.d(TAG, "httpPut  responseBody:" + responseBody);
		int retCode = 0;
		int jsonCode = 0;
		int data_empty = 0;

		try {// 统计
			// Classifies the request by the first matching URL keyword in this order, so a URL
			// containing both "sendcode" and "verification" counts as action 1. Codes: sendcode 1,
			// verification 2, savedata 3, savename 4, getuserdata 5, anything else or a non-200
			// status 0.
			if (200 == resultCode) {
				boolean sendcode = false;
				boolean verification = false;
				boolean savedata = false;
				if (TextUtils.isEmpty(url)) {
					return responseBody;
				}
				if (url.contains("sendcode")) {
					sendcode = true;
					action = 1;
				} else if (url.contains("verification")) {
					verification = true;
					action = 2;
				} else if (url.contains("savedata")) {
					savedata = true;
				} else if (url.contains("savename")) {
					savedata = true;
					action = 4;
				} else if (url.contains("getuserdata")) {
					verification = true;
					action = 5;
				} else {
					action = 0;
				}

				// For verification and getuserdata the response is inspected: json_code takes its
				// "code" (0 if absent), and data_empty is 2 when "data" is a JSON object,
				// otherwise 1, including unparsable bodies. Example: {"code":0,"data":{}} from a
				// verification URL gives action 2, json_code 0, data_empty 2.
				if (verification) {
					try {
						JSONObject obj = new JSONObject(responseBody);
						retCode = obj.optInt("code");
						if (!obj.isNull("data") && obj.getJSONObject("data") != null) {
							data_empty = 2;
						} else {
							data_empty = 1;
						}
					} catch (Exception e) {
						data_empty = 1;
						e.printStackTrace();
					}
				}
				// For savedata and savename it is the request body, not the response, whose "data"
				// decides data_empty; for other actions data_empty stays 0.
				if (savedata) {
					try {
						JSONObject obj = new JSONObject(jsonString);
						if (obj.isNull("data") || obj.getJSONObject("data") == null) {
							data_empty = 1;
						} else {
							data_empty = 2;
						}
					} catch (Exception e) {
						data_empty = 1;
						e.printStackTrace();
					}
				}
			} else {
				action = 0;
			}
			// uptime is in whole seconds; the query-style string is passed to reportData under a
			// fixed event name.
			String data = "uptime=" + System.currentTimeMillis() / 1000 + "&network=" + NetUtil.getNetworkState(SmsLoginHelp.mContext) + "&action=" + action + "&http_rsp_code=" + resultCode
					+ "&json_code=" + retCode + "&data_empty=" + data_empty;
			SmsLoginHelp.reportData("telvevio_sms_login", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBody;
	}

	public static String httpDelete(String path) {

		HttpURLConnection conn = null;
		BufferedReader buffer;
		String resultData = "";
		try {
			URL mURL = new URL(path);
			LogUtil.d(TAG, "httpDelete  url:" + mURL.toString());
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setConnectTimeout(SOCKET_TIMEOUT);
			conn.setRequestMethod("DELETE");

			// Start connection.
			conn.connect();

			int resultCode = conn.getResponseCode();
			// Same status handling and line joining as httpGet.
			if (resultCode == HttpURLConnection.HTTP_OK || resultCode == HttpURLConnection.HTTP_CREATED) {
				StringBuffer mBuffer = new StringBuffer();
				buffer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 10240);
				String line = "";
				while ((line = buffer.readLine()) != null) {
					mBuffer.append(line);
					mBuffer.append("\n");
				}
				buffer.close();

				LogUtil.d(TAG, "httpDelete success");
				resultData = mBuffer.toString();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		LogUtil.d(TAG, "httpDelete  responseBody:" + resultData);
		return resultData;
	}

	public static String UploadFile(String url, String filePath) {
		LogUtil.d(TAG, "UploadFile  url:" + url + "   filePath:" + filePath);
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = null;
		String responseBody = "";
		int try_time = 0;
		while (true) {
			try {
				int bytesAvailable = 0;
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				URL getUrl = new URL(url);
				connection = (HttpURLConnection) getUrl.openConnection();
				// Uploads go out as PUT with the same headers as httpPut.
				initHttpConnection(connection, SignUtil.EHttpMethod.PUT, "7d51e5840296");
				// 输出
				DataOutputStream paramWriter = new DataOutputStream(connection.getOutputStream());
				// An empty path or a missing file sends an empty body rather than failing.
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					if (file.exists()) {
						try (FileInputStream fileInputStream = new FileInputStream(file)) {
							// Streams the file in 1024-byte chunks; the same buffer is reused
							// below to read the response.
							bytesAvailable = fileInputStream.read(buffer, 0, bufferSize);
							while (bytesAvailable > 0) {
								paramWriter.write(buffer, 0, bytesAvailable);
								bytesAvailable = fileInputStream.read(buffer, 0, bufferSize);
							}
						}
					}
				}
				paramWriter.flush();
				// 响应
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = 0;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, len);
				}
				paramWriter.close();
				in.close();
				responseBody = baos.toString();

				int resultCode = connection.getResponseCode();
				LogUtil.d(TAG, "UploadFile  success");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try_time++;
				if (try_time < RETRY_TIME) {
					LogUtil.d(TAG, "UploadFile  retry   time:" + try_time + "  e:" + e.getMessage());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}
					continue;
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
			if (try_time >= RETRY_TIME) {
				break;
			}
		}

		LogUtil.d(TAG, "UploadFile  responseBody:" + responseBody);
		return responseBody;
	}

	/**
	 * Must run before getOutputStream, because the method and request properties cannot be changed
	 * once the connection is open. mBoundary only feeds the first Content-Type, which the later
	 * setRequestProperty call replaces with application/json.
	 */
	private static void initHttpConnection(HttpURLConnection connection, SignUtil.EHttpMethod type, String mBoundary) throws ProtocolException {
		connection.setConnectTimeout(SOCKET_TIMEOUT);
		connection.setReadTimeout(SOCKET_READ_TIMEOUT);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod(type.getMethodName());
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);

		connection.setRequestProperty("User-Agent", getUserAgent());
		Locale locale = Locale.getDefault();
		String lang = locale.getCountry();
		String defaultLang = locale.getLanguage();
		// Example: locale en_US gives "en-US,en;q=0.8", and a locale without a country gives
		// "en-,en;q=0.8".
		connection.setRequestProperty("Accept-Language", String.format("%s-%s,%s;q=0.8", defaultLang, lang, defaultLang));
		connection.setRequestProperty("Content-Type", "application/json");
	}

	/** 获取userAgent **/
	private static String getUserAgent() {
		// Builds "mt=<model>;os=<sdk>;cv=<version code>" from device info read through LoginSDK's
		// context.
		DeviceInfo mDeviceInfo = KInfocCommon.getDeviceInfo(LoginSDK.mContext);
		return String.format("mt=%s;os=%s;cv=%s", mDeviceInfo.strModel, String.valueOf(mDeviceInfo.sdk), mDeviceInfo.strVersionCode);
	}

}
