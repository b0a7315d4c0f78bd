package util;

import com.v2.webservice.MyUtils;

public class MyDate {

	// 聊天记录的时间
	public static String getDate() {
		return MyUtils.getTime();
	}
}
