/*
 * Launches the activity the manifest marks as launcher, with no saved sign-in, and checks that
 * after the splash the conference list opens as a guest.
 */
package com.v2.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start: the manifest's launcher passes the splash and opens the conference list.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherPassesSplashToConferenceList() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("mServerIP", "127.0.0.1").commit();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Class.forName gives Class<?>, hence the unchecked cast the annotation allows.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
		// Advancing the main looper by 3 s runs whatever the splash posted for that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ConferenceList.class.getName(), next.getComponent().getClassName());
		// "unRegister" in isRegister tells the list it opens without a sign-in.
		assertEquals("unRegister", next.getStringExtra("isRegister"));
	}
}
