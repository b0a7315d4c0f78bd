/*
 * Static helpers for checking input, formatting times and storing conference details in the
 * "confinfo" preferences, plus one shared instance that filters the conference room's user rows.
 * saveConfInfo and getConfInfo use the same seven keys, so one reads back what the other stores,
 * and any key never saved comes back as "". updateListData reads its rows from the room activity's
 * static instance, so it works only while that room exists.
 */
package com.v2.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lantanor.ConfRoomActivity;

/**
 * 工具：输入检查、时间格式、进入会议时保存的会议信息，以及会议室的用户列表
 */
public class MyUtils {
	/**
	 * Created when the class loads; GetUtils always returns this one object, so mChatUserList is
	 * shared by every caller.
	 */
	private static final MyUtils s_Utils = new MyUtils();
	// 会议室的私聊用户列表: the room clears it when it leaves; nothing adds to it
	private List<Map<String, Object>> mChatUserList = new ArrayList<Map<String, Object>>();

	public static MyUtils GetUtils() {
		return s_Utils;
	}

	public static boolean isNumeric(String str) {
		// At least one digit and nothing else: "" and "-1" give false, and there is no length
		// limit.
		return str.matches("[0-9]+");
	}

	public static boolean isIp(String str) {
		return str.matches("((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)");
	}

	/**
	 * 域名解析在工作线程上进行，最多等 3 秒；失败返回 ""
	 */
	public static String GetInetAddress(final String host) {
		// A one-element array lets the worker thread write the result that the caller reads after
		// join.
		final String[] address = { "" };
		Thread thread = new Thread() {
			public void run() {
				try {
					address[0] = InetAddress.getByName(host).getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		try {
			// After at most 3 seconds the caller returns whatever address[0] holds, which is "" if
			// the lookup has not finished or failed.
			thread.join(3000);
		} catch (InterruptedException e) {
		}
		return address[0];
	}

	// 时间格式中不能有 "/"：微信邀请链接以 "/" 分段
	public static String longTime2Str(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	public static String getTime() {
		return longTime2Str(System.currentTimeMillis());
	}

	/**
	 * 保存会议室读取的会议信息 (getConfInfo)
	 */
	public static void saveConfInfo(Context context, int port, String serverIp, String nickName,
			String confPwd, String confId, String topic, String subject, String attendnum,
			String beginTime, String endTime, String bandwidth) {
		// commit writes the values before returning, under the same keys getConfInfo reads.
		context.getSharedPreferences("confinfo", Context.MODE_PRIVATE).edit()
				.putString("mTopic", topic)
				.putString("mAttendnum", attendnum)
				.putString("mBeginTime", beginTime)
				.putString("mEndTime", endTime)
				.putString("mServerIp", serverIp)
				.putString("mRoomId", confId)
				.putString("mPasswd", confPwd)
				.commit();
	}

	public static Map<String, String> getConfInfo(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences pref = context.getSharedPreferences("confinfo", Context.MODE_PRIVATE);
		for (String key : new String[] { "mTopic", "mAttendnum", "mBeginTime", "mEndTime", "mServerIp", "mRoomId", "mPasswd" }) {
			map.put(key, pref.getString(key, ""));
		}
		return map;
	}

	// 按 key 对应的字符串排序
	public static List<Map<String, Object>> Sort(List<Map<String, Object>> list, final String key) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// String.valueOf turns a missing value into the text "null", so such rows sort as
				// that text instead of throwing; the list is sorted in place and returned.
				return String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key)));
			}
		});
		return list;
	}

	/**
	 * 会议室的用户行中名字或拼音含有 filter 的行；"" 保留全部
	 */
	public List<Map<String, Object>> updateListData(String filter) {
		// Both sides are lower-cased for a case-insensitive match; "" is contained in every
		// string, so an empty filter keeps all rows.
		filter = filter.toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : ConfRoomActivity.mConfActivity.updateListData2()) {
			if (String.valueOf(row.get("name")).toLowerCase().contains(filter)
					|| String.valueOf(row.get("pinyin")).toLowerCase().contains(filter)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public List<Map<String, Object>> getChatUserList() {
		return mChatUserList;
	}
}
