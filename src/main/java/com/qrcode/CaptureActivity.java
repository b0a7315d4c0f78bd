/*
 * Opens the camera in onResume and releases it in onPause, and starts the preview only once the
 * camera is open and the surface exists, whichever of onResume or surfaceCreated comes second.
 * Each preview frame goes to a QR reader as a luminance image of the full preview size. Frames
 * without a code are dropped. The first decoded text is handed to the result screen, and this
 * activity then finishes.
 */
package com.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.v2.phone.QRScanResult;
import com.v2.phone.R;

import java.io.IOException;

/**
 * QR scanner: shows the camera's preview and decodes each preview frame (NV21); the first code
 * found opens QRScanResult with its text. Back leaves without a result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static String mTag = "CaptureActivity";
	Camera mCamera;
	/**
	 * Read once when the camera opens; onPreviewFrame uses it to interpret every frame buffer, so
	 * it must match the size the camera delivers.
	 */
	private Camera.Size mSize;
	private SurfaceHolder mHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; together with mCamera being non-null
	 * it decides which callback starts the preview.
	 */
	private boolean mHasSurface = false;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		mSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(this);
		if (mHasSurface)
			StartPreview();
	}

	@Override
	protected void onPause() {
		// Clearing the callback before release stops frames from arriving for a camera that is
		// being torn down.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		super.onPause();
	}

	private void StartPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(mTag, "preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null)
			StartPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Result result;
		try {
			// The source reads only the first width*height bytes of the NV21 buffer, which form
			// the Y plane; a 640x480 preview uses bytes 0 to 307199 and ignores the chroma after
			// them, and false means no horizontal flip.
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, mSize.width, mSize.height, 0, 0, mSize.width, mSize.height, false))));
		} catch (ReaderException e) {
			return; // no code in this frame
		}
		// Clearing the callback keeps later frames from being decoded again and opening a second
		// result screen.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, QRScanResult.class);
		intent.putExtra("result", result.getText());
		startActivity(intent);
		finish();
	}
}
