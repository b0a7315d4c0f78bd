// Stand-in for the native engine's video player: it draws nothing.
package v2av;

public class VideoPlayer
{
	// rotation of the display in degrees
	public static int DisplayRotation = 0;

	private boolean mFullScreen = false;

	public void enable(boolean enabled)
	{
	}

	public void ToggleFullScreen()
	{
		mFullScreen = !mFullScreen;
	}
}
