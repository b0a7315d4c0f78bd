/*
 * Adapts a caller-owned list of chat messages to list rows, reusing inflated rows. Each row shows
 * the name, date and text, and getMsgType chooses alignment and bubble colour. The list is read
 * directly, so callers must call notifyDataSetChanged after changing it.
 */
package lantanor;

import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;

/**
 * 聊天列表: name, date and text of each message; received ones on the left, my own on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<ChatMsgBean> mData;

	public ChatMsgViewAdapter(Context context, List<ChatMsgBean> data)
	{
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A reused row already holds the three text views; every field is set again below so
		// nothing from the earlier message remains.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.chat_msg_item, parent, false);
		ChatMsgBean bean = mData.get(position);
		((TextView) convertView.findViewById(R.id.chat_item_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.chat_item_date)).setText(bean.getDate());
		TextView text = (TextView) convertView.findViewById(R.id.chat_item_text);
		text.setText(bean.getMessage());
		// 收到的消息靠左灰底, 自己发的靠右绿底
		((LinearLayout) convertView).setGravity(bean.getMsgType() ? Gravity.START : Gravity.END);
		text.setBackgroundColor(bean.getMsgType() ? 0xFFE0E0E0 : 0xFFB8E0A8);
		return convertView;
	}
}
