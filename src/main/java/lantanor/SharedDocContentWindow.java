package lantanor;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.phone.R;

import v2conf.V2Application;
import v2conf.shareddoc.SharedDoc;

/**
 * 文档显示窗口: shows the current shared document page in the room's docmode_layout, with the
 * document name and page number on top and the labels drawn on the page below.
 */
public class SharedDocContentWindow
{
	private ConfRoomActivity mRoom;
	private FrameLayout mView;
	private ImageView mPage;
	private TextView mTitle;
	private TextView mLabels;

	public SharedDocContentWindow(ConfRoomActivity room)
	{
		mRoom = room;
		mView = new FrameLayout(room);
		mPage = new ImageView(room);
		mTitle = new TextView(room);
		mLabels = new TextView(room);
		mView.addView(mPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mView.addView(mTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mView.addView(mLabels, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	// 放入文档区 (docmode_layout); called on every switch into document mode
	public void initShareDocWindow()
	{
		if (mView.getParent() == null)
			mRoom.docmode_layout.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void unInitShareDocWindow()
	{
		mRoom.docmode_layout.removeView(mView);
	}

	public boolean IsShow()
	{
		return mView.getParent() != null && mRoom.docmode_layout.getVisibility() == View.VISIBLE;
	}

	// pageName is the page image's local file (SharedDoc.GetDocPageName); null shows no document,
	// "wbSharing" an empty whiteboard, under its own name. pageNo counts from 0.
	public void DisplayBmp(String fileName, String pageName, int pageNo, int pageSum)
	{
		mPage.setImageBitmap(pageName == null || pageName.equals("wbSharing") ? null : BitmapFactory.decodeFile(pageName));
		if ("wbSharing".equals(pageName))
			fileName = mRoom.getString(R.string.white_board_share);
		mTitle.setText(fileName == null ? "" : fileName + "  " + (pageNo + 1) + "/" + pageSum);
		DrawLabel();
	}

	// 显示当前页上的标注, one a line
	public void DrawLabel()
	{
		SharedDoc doc = mRoom.mstrCurrentFileJid == null ? null
				: V2Application.GetApplication().mSharedManager.FindDocByJid(mRoom.mstrCurrentFileJid);
		mLabels.setText(doc == null ? "" : TextUtils.join("\n", doc.GetPageLabels(mRoom.mCurrentPageNum - 1)));
	}
}
