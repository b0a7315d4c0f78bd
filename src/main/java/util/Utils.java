package util;

import android.os.SystemClock;

public class Utils {
	private static long mLastClickTime;

	/**
	 * 与上一次点击相隔不到 800 毫秒时返回 true
	 */
	public static boolean isCreateMeetingFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long delta = time - mLastClickTime;
		mLastClickTime = time;
		return 0 < delta && delta < 800;
	}
}
