package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.v2.phone.R;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import v2conf.V2Application;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity
{
	private V2Application mApplication = null;
	
	private String mUserName;
	// These fields hold values for the row being drawn and are overwritten on every getView call.
	Map<String, Object> cv = null;
	String isdevice = null;
	String color = null;
	String strDevID = null;
	String userType = null;
	String strStyle = null;
	List<String> openList = null;
	// 参会人员数据的适配器
	private class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = LayoutInflater.from(ConfRoomActivity.this);
		private List<Map<String, Object>> mList;

		public MyListAdapter(List<Map<String, Object>> data)
		{
			mList = data;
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
			// The id is the row position, so it changes when rows move.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.meeting_userlist_item, null);
				holder = new ViewHolder();
				//用户颜色区域
				holder.relativeLayout_user_color = (RelativeLayout) convertView.findViewById(R.id.lineLayout_user_color);
				//用户颜色标记
				holder.admin = convertView.findViewById(R.id.user_flag);
				//角色名字
				holder.name = (TextView) convertView.findViewById(R.id.userlist_username);
				//白板图标
				holder.wbctrl = (ImageView) convertView.findViewById(R.id.userlist_wbctrl);
				//视频状态
				holder.video = (ImageView) convertView.findViewById(R.id.userlist_videocap);
				//麦克风
				holder.voice = (ImageView) convertView.findViewById(R.id.userlist_voice);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			cv = mList.get(position);
			
			isdevice = (String) cv.get("isdevice");
			color = (String) cv.get("color");
			// A row marked as a device ("1") hides its colour area whatever colour it has.
			if (isdevice != null && isdevice.equals("1"))
			{
				holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
			}
			else if (color == null)
			{
				holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
			}
			else
			{ 
				holder.relativeLayout_user_color.setVisibility(View.VISIBLE);
				holder.admin.setBackgroundColor(Color.parseColor(color));
			}
			
			mUserName = (String) cv.get("name");	


			holder.name.setText(mUserName);

			// Putting the literal first gives false when "chairman" is missing or not a String.
			if ("true".equals(cv.get("chairman")))
			{
				//黄色主讲人
				holder.name.setTextColor(ConfRoomActivity.this.getResources().getColor(R.color.yellow));
				holder.name.getPaint().setFakeBoldText(true);
			}


			else
			{
				//其他参会人
				holder.name.setTextColor(ConfRoomActivity.this.getResources().getColor(R.color.white));
								
				if (mUserName.startsWith("<"))
				{
					// Only the compared value loses its outer characters, so "<abc>" becomes "abc"
					// and can match V2Application.mLastNickname; the name shown on screen keeps
					// them.
					mUserName = mUserName.substring(1, mUserName.length() - 1);
				}

				// The current user's row is drawn bold at 15, other rows plain at 12; both values
				// are set each time because a recycled row may carry the last row's look.
				if (mUserName.equals(V2Application.mLastNickname))
					{
						holder.name.getPaint().setFakeBoldText(true);
						holder.name.setTextSize(15f);
					}
				else
					{
						holder.name.setTextSize(12f);
						holder.name.getPaint().setFakeBoldText(false);
					}
			}

			
			strDevID = (String) cv.get("deviceid");
			openList = mApplication.GetRemoteVideoMMIDList();
			
			// A row is highlighted only when it has a device id and that id is in the
			// application's remote video MMID list, which is fetched again for every row.
			if( strDevID != null && openList.contains(strDevID) )
			{
				convertView.setBackgroundResource(R.color.user_item_opened_video_bg);
			}
			else
			{
				// A value of 0 clears the highlight a recycled row may still carry.
				convertView.setBackgroundResource(0);
			}
			
			if (cv.get("wbctrltype") != null)
			{
				if (cv.get("wbctrltype").equals("controller"))
				{
					holder.wbctrl.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_controller));
				}
				else if (cv.get("wbctrltype").equals("operator"))
				{
					holder.wbctrl.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_operator));
				}
				else
				{
					holder.wbctrl.setImageDrawable(null);
				}
			}
			else
			{
				holder.wbctrl.setImageDrawable(null);
			}

			// With no device id, the camera is shown as disabled; with one, a "mobi" user type
			// shows the phone icon before devicestyle is read.
			if (strDevID == null)
			{
				holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_camera_disabled));
			}
			else
			{
				userType = (String) cv.get("usertype");
				if (userType != null && userType.equals("mobi"))
				{
					holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_phone));
				}
				else
				{
					strStyle = (String) cv.get("devicestyle");
					if (strStyle.equals(""))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_camera_usable));
					}
					else if (strStyle.equals("audiovideo"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_audiovideo));
					}
					else if (strStyle.equals("onlyvideo"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_audiovideo));
					}
					else if (strStyle.equals("onlyaudio"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_onlyaudio));
					}
					else if (strStyle.equals("master_video"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_h323));
					}
				}
			}

			if (cv.get("voice") == null)
				holder.voice.setImageDrawable(null);
			else
				holder.voice.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_voice));

			return convertView;
		}
		private class ViewHolder
		{
			RelativeLayout relativeLayout_user_color;
			View admin;
			TextView name;
			ImageView wbctrl;
			ImageView video;
			ImageView voice;
		}

		/**
		 * Replaces the list by reference before notifying, so later changes to that list show on
		 * the next redraw.
		 */
		public void notifyDataSetChanged(List<Map<String, Object>> list)
		{
			mList = list;
			super.notifyDataSetChanged();
		}
	}
	
    public class PlayerViewInfo
    {
    	public FrameLayout playerView = null;              // 视频播放用view
    	public TextView userName = null;                   // 用户名
    	public boolean isUsing = false;					   // 是否正在使用
    	public String usedMMID = null;                     // 正在使用的MMID
		public Lock lock = new ReentrantLock();            // 锁
		public boolean surfaceViewCreated = false;         // 当前view中是否存在SurfaceView
    }
}
