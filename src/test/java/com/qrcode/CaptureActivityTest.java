/*
 * Feeds a built camera frame to the scanner's preview callback and follows the decoded text into
 * QRScanResult, whose open button resolves a link to URLEnterMeeting or toasts for plain text. The
 * second test checks that a blank frame starts nothing and that leaving releases the camera.
 */
package com.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.v2.URLEnterMeeting;
import com.v2.phone.QRScanResult;
import com.v2.phone.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * QR scan: a camera frame holding a code opens the result screen, whose open button views the
 * link.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	// An NV21 frame of the camera's preview size (640x480): white, with the code drawn in it.
	private static byte[] Frame(String text) throws Exception {
		// NV21 is a full-size luminance plane followed by chroma at a quarter of the pixels, so
		// 640*480*3/2 = 460800 bytes; luminance 255 everywhere is white.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// Only the luminance plane is written, dark modules as 0, at offset 200,120 so the
			// 240x240 code is centred: (640-240)/2 = 200, (480-240)/2 = 120; the last byte
			// touched, 359*640+439, stays below 307200.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 240; x++)
					if (m.get(x, y))
						frame[(120 + y) * 640 + 200 + x] = 0;
		}
		return frame;
	}

	@Test
	public void codeInFrameOpensResultWhoseButtonEntersByLink() throws Exception {
		String link = "v2tech://127.0.0.1/512345/guest/";
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView view = (SurfaceView) scan.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The holder does not announce its surface by itself, so the callbacks are run by hand
		// before the preview is checked.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder); // the system makes the surface
		assertTrue(shadowOf(scan.mCamera).isPreviewing());

		// One decoded frame must both start the result screen and finish the scanner.
		shadowOf(scan.mCamera).invokePreviewCallback(Frame(link));
		Intent result = shadowOf(scan).getNextStartedActivity();
		assertEquals(QRScanResult.class.getName(), result.getComponent().getClassName());
		assertTrue(scan.isFinishing());

		QRScanResult screen = Robolectric.buildActivity(QRScanResult.class, result).setup().get();
		assertEquals(link, ((EditText) screen.findViewById(R.id.qr_text_result)).getText().toString());
		screen.findViewById(R.id.open_url).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(URLEnterMeeting.class.getName(),
				screen.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		// plain text that no app opens
		shadowOf(screen.getApplication()).checkActivities(true);
		// With checkActivities on, an intent no activity resolves fails as on a device; the result
		// screen takes its text from the "result" extra, so "hello" must end in the error toast.
		screen = Robolectric.buildActivity(QRScanResult.class, result.putExtra("result", "hello")).setup().get();
		screen.findViewById(R.id.open_url).performClick();
		assertEquals(screen.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frameWithoutCodeStartsNothingAndBackLeavesReleasingCamera() throws Exception {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity scan = c.get();
		Camera camera = scan.mCamera;
		// No surface callbacks run in this test; the blank frame decodes to nothing, and it is the
		// pause after back that releases the camera.
		shadowOf(camera).invokePreviewCallback(Frame(null));
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertFalse(scan.isFinishing());

		scan.onBackPressed();
		assertTrue(scan.isFinishing());
		c.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}
}
