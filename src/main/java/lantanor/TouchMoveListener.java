package lantanor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动本地视频窗口: moves the touched view with the finger, kept inside its parent.
 */
public class TouchMoveListener implements View.OnTouchListener
{
	private float mDx, mDy;	// view position minus finger position at the press

	public TouchMoveListener(Context context)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			mDx = v.getX() - event.getRawX();
			mDy = v.getY() - event.getRawY();
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			View parent = (View) v.getParent();
			v.setX(Math.max(0, Math.min(parent.getWidth() - v.getWidth(), event.getRawX() + mDx)));
			v.setY(Math.max(0, Math.min(parent.getHeight() - v.getHeight(), event.getRawY() + mDy)));
		}
		return true;
	}
}
