// Stand-in for the native engine's list of capture devices: it counts the device's cameras.
package v2av;

import android.hardware.Camera;

public class VideoCaptureDevInfo
{
	private static VideoCaptureDevInfo mDevInfo = null;
	int mCameraNum;

	// made once, when the app starts
	public static VideoCaptureDevInfo CreateVideoCaptureDevInfo()
	{
		if (mDevInfo == null)
		{
			mDevInfo = new VideoCaptureDevInfo();
			mDevInfo.mCameraNum = Camera.getNumberOfCameras();
		}
		return mDevInfo;
	}
}
