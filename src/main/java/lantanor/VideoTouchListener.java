package lantanor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.v2.phone.R;

import v2av.VideoPlayer;

/**
 * 主视频窗口手势: a double tap toggles the main player between its own size and full screen; a single tap
 * is the video area's click.
 */
public class VideoTouchListener implements View.OnTouchListener
{
	private VideoPlayer mPlayer;
	private GestureDetector mDetector;

	public VideoTouchListener(VideoPlayer player)
	{
		mPlayer = player;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event)
	{
		if (mDetector == null)
			mDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e)
				{
					mPlayer.ToggleFullScreen();
					return true;
				}

				// a single tap is the video area's click
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e)
				{
					return v.getRootView().findViewById(R.id.videoarea).performClick();
				}
			});
		mDetector.onTouchEvent(event);
		return true;
	}
}
