// Stand-in for the native engine's camera recorder settings: where the local preview would be drawn.
package v2av;

import android.view.SurfaceHolder;

public class VideoRecorder
{
	// rotation of the display in degrees
	public static int DisplayRotation = 0;
	public static SurfaceHolder VideoPreviewSurfaceHolder = null;
}
