/*
 * Shows the conference room's file transfers, one row each with name, sender and size, plus a
 * state text chosen from isDownload and downloadStatic. A row offered for download and still
 * waiting (state 0) shows a take button. The button queues a download request on the application
 * and marks the row as downloading, so the button hides on the next redraw.
 */
package lantanor;

import java.util.List;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.v2.phone.R;

import v2conf.V2Application;
import v2conf.message.MsgFileDownload;

/**
 * 文件传输列表: sender, file name, size and state of each offered or sent file. An offer not yet
 * taken shows a button that asks for its download path.
 */
public class FileDownAdapter extends BaseAdapter
{
	private Context mContext;
	private List<ConfRoomActivity.FileUploadAndDownload> mList;

	public FileDownAdapter(Context context, List<ConfRoomActivity.FileUploadAndDownload> list)
	{
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_down_item, parent, false);
		final ConfRoomActivity.FileUploadAndDownload row = mList.get(position);
		((TextView) convertView.findViewById(R.id.file_item_name)).setText(row.mDesc);
		((TextView) convertView.findViewById(R.id.file_item_info)).setText(row.mFromUser + "  "
				+ Formatter.formatFileSize(mContext, row.mSize));

		// downloadStatic: 0 等待下载, 1 下载中, 3 下载完成
		TextView state = (TextView) convertView.findViewById(R.id.file_item_state);
		// Files sent by this user always read as uploaded; for offers, values other than 1 and 3,
		// including 0, clear the text so a recycled row shows no old state.
		if (!row.isDownload)
			state.setText(R.string.file_uploaded);
		else if (row.downloadStatic == 3)
			state.setText(R.string.download_complete);
		else if (row.downloadStatic == 1)
			state.setText(R.string.file_downloading);
		else
			state.setText("");

		Button take = (Button) convertView.findViewById(R.id.file_item_take);
		// Visibility is set for every row because recycled views keep their last setting.
		take.setVisibility(row.isDownload && row.downloadStatic == 0 ? View.VISIBLE : View.GONE);
		// A fresh listener is attached on each bind so it acts on the row shown now, not one from
		// an earlier use of this view.
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The application answers with the file's download path (Msg_FileDownloadPath).
				MsgFileDownload msg = new MsgFileDownload();
				msg.mFileJID = row.mJid;
				msg.mFileName = row.mDesc;
				V2Application.GetApplication().EnqueueMsg(msg);
				// Set at once so the button hides and the state reads downloading before any
				// reply; the request itself is only queued here.
				row.downloadStatic = 1;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
