// Stand-in for the native engine's video player: keeps where and how big it would draw; draws nothing.
package v2av;

import android.view.SurfaceHolder;

public class VideoPlayer
{
	// rotation of the display in degrees
	public static int DisplayRotation = 0;

	SurfaceHolder mHolder;
	int mWidth, mHeight;
	private boolean mEnabled = false;
	private boolean mFullScreen = false;

	public void enable(boolean enabled)
	{
		mEnabled = enabled;
	}

	public void ToggleFullScreen()
	{
		mFullScreen = !mFullScreen;
	}
}
