package lantanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 远端视频区域: video mode (0) lays the remote video slots out as a 2x2 grid; document mode (2)
 * shrinks them into a column of small tiles along the right edge.
 */
public class RemotVidoeFrameLayout extends FrameLayout
{
	private int mMode = 0;

	public RemotVidoeFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setVideoLayoutMode(int mode)
	{
		mMode = mode;
		requestLayout();
	}

	// Width and height of one slot: half the area in video mode, a quarter in document mode.
	private int cellW()
	{
		return getMeasuredWidth() / (mMode == 2 ? 4 : 2);
	}

	private int cellH()
	{
		return getMeasuredHeight() / (mMode == 2 ? 4 : 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellH(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int w = cellW(), h = cellH();
		for (int i = 0; i < getChildCount(); i++)
		{
			// grid: slot i at column i%2, row i/2; column: slot i at row i of the right edge
			int x = mMode == 2 ? getMeasuredWidth() - w : (i % 2) * w;
			int y = mMode == 2 ? i * h : (i / 2) * h;
			getChildAt(i).layout(x, y, x + w, y + h);
		}
	}
}
