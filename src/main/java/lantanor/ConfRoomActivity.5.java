package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.R;
import com.v2.webservice.MyUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import v2conf.ConfUser;
import v2conf.V2Application;
import v2conf.message.MsgConfSyncList;
import v2conf.message.MsgOpenVideo;
import v2conf.shareddoc.SharedDoc;

/**
 * Conference room screen: user list, chat panel, shared document list and
 * remote video handling.
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class ConfRoomActivity extends Activity
{
	static private String mLogTag = "ConfRoomActivity";
	
	View mUserView = null;
	View mShareDocView = null;
	View mChatView = null;
	
	LinearLayout linearLayout_left;
	RelativeLayout linearLayout_right;
	ImageView imageViewChat;
	ImageView imageViewShareDoc;
	
	private ListView mListView = null;
	private V2Application mApplication = null;
	private MyListAdapter adapter = null;
	
	TextView mVideoSync;
	
	public String mstrCurrentFileJid;
	
	public String mstrLastFileJid;
	
	public boolean mFloadChange = false;
	
	String strDevID = null;
	
	private ConfUser mCurUser;

	private int chatFlag = 2;
	
	private String mChatToWho = "";
	
	private String mChatToText = "";
	
	private MyUtils mUtils = MyUtils.GetUtils();
	
	private EditText mSearchUser;
	
	private ImageView mClean;
	
	private String mSearchText = "";
	
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String, Object>>();
	
	private Map<String, Object> mCurUserState;
	
	private ProgressBar mLoadingUser;
	
	RadioButtonOnclickListener listener;
	private EditText chat_edit;
	private ListView chat_list;
	private ChatMsgViewAdapter mChatAdapter;
	private ImageButton mBtnSend;

	private View UserList()
	{
		mUserView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meeting_userlist, null);
		
		mAllUsersListData.clear();
		mLoadingUser = (ProgressBar)mUserView.findViewById(R.id.loading_users);
		
		mSearchUser = (EditText)mUserView.findViewById(R.id.search_user);
		mListView = (ListView)mUserView.findViewById(R.id.listview);
		
		mClean = (ImageView)mUserView.findViewById(R.id.search_clear);
		mClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchUser.setText("");
			}
		});
		
		mSearchUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Trimmed text drives both the clear button and the filter; all-blank input counts
				// as empty.
				mSearchText = s.toString().trim();
				if("".equals(mSearchText))
				{
					mClean.setVisibility(View.GONE);
				}
				else
				{
					mClean.setVisibility(View.VISIBLE);
				}
				
				if(adapter != null)
				{
					// 搜索不区分大小写
					adapter.notifyDataSetChanged(mUtils.updateListData(mSearchText.toLowerCase()));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mListView.requestFocus();
        // A zero cache color hint is transparent, so the list background shows while scrolling.
        mListView.setCacheColorHint(0);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				
				ListView listView = (ListView) parent;
			    @SuppressWarnings("unchecked")
				Map<String,Object> user = (Map<String, Object>) listView.getItemAtPosition(position);
			    
			    String isdivice = (String)user.get("isdevice");			    
			    // A long press acts only on non-device rows and returns true to consume the event,
			    // so no click follows; device rows return false.
			    if(isdivice == null || !"1".equals(isdivice))
			    {
			    	// Long-pressing your own entry clears the selected user and opens no menu.
			    	if(mApplication.IsMyselfMMID((String)user.get("mmid")))
			    	{
				    	// 是自己
			    		mCurUserState = null;
			    	}
				    else
				    {
				    	mCurUser = mApplication.GetUserByName((String)user.get("name"));
						mChatToWho = mCurUser.GetName();	
						
				    	mCurUserState = user;
						// 弹出菜单
						openSimplePopupMenu();
				    }
					return true;
			    }
				// 设备项不处理长按
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> user = (Map<String, Object>) listView
						.getItemAtPosition(position);

				String isdivice = (String) user.get("isdevice");
				
				// In sync mode a click toggles the device in the sync list: removal closes its
				// remote video, and both removal and addition broadcast the whole list.
				if( V2Application.mVideoSync )
				{
					// 如果当前是音视频同步状态
					// 那么点击切换该设备是否在同步列表中
					boolean find = false;
					String deviceid = (String) user.get("deviceid");

					if (deviceid != null)
					{
						if (V2Application.mVideoSyncList.contains(deviceid))
						{
							find = true;
							V2Application.mVideoSyncList.remove(deviceid);
						}
						
						if( find )
						{
							CloseRemoteVideo(deviceid);
							MsgConfSyncList mcsl = new MsgConfSyncList();
							// The message holds a reference to mVideoSyncList itself, while
							// mNormalNum is the size taken when the message is queued.
							mcsl.mNormalMMIDs = V2Application.mVideoSyncList; 
				    		mcsl.mNormalNum = V2Application.mVideoSyncList.size();
				    		mApplication.EnqueueMsg(mcsl);
						}
						else
						{
							// Your own entry is never added to the sync list; a toast says local
							// video is already open.
							if (mApplication.IsMyselfMMID((String) user.get("mmid")))
					    	{
					    		Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
					    	}
							else
							{
								// The sync list holds at most four devices; when it already has
								// four, adding is refused and nothing is sent.
								if( V2Application.mVideoSyncList.size() == 4 )
								{
									Toast.makeText(ConfRoomActivity.this, R.string.max_sync_video_4, Toast.LENGTH_SHORT).show();
								}
								else
								{
									V2Application.mVideoSyncList.add( deviceid );
									
									MsgConfSyncList mcsl = new MsgConfSyncList();
									mcsl.mNormalMMIDs = V2Application.mVideoSyncList; 
						    		mcsl.mNormalNum = V2Application.mVideoSyncList.size();
						    		mApplication.EnqueueMsg(mcsl);
								}
							}
						}
					}
				}
				else
				{
					// Device rows toggle between applying for and cancelling video, but only
					// outside sync mode.
					if (isdivice != null && "1".equals(isdivice))
					{
						// 如果当前是音视频同步状态
						// 那么开启事件失效
					
						if (mApplication.IsVideoSync())
						{
							Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
						} else
						{
							String deviceid = (String) user.get("deviceid");
		
							if (deviceid != null)
							{
								LinkedList<String> tempList = (LinkedList<String>) mApplication.GetLatestApplyVideoMMIDList();
								if (tempList.contains(deviceid))
								{
									// 取消申请视频
									CloseRemoteVideo(deviceid);
								}
								else
								{
									// 申请视频
									OpenRemoteVideo(deviceid);
								}
							}
						}
					}
					else
					{
						mCurUser = mApplication.GetUserByName((String) user.get("name"));
						if (mCurUser != null)
						{
							// 如果当前是音视频同步状态
							// 那么开启事件失效
							mCurUserState = user;
							if (mApplication.IsMyselfMMID((String) mCurUserState.get("mmid")))
							{
								Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
								mCurUserState = null;
							} else
							{
								if (mApplication.IsVideoSync())
								{
									Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
								} else
								{
									List<String> tempLatestApplyVideoMMIDs = mApplication.GetLatestApplyVideoMMIDList();
									// This local strDevID hides the field of the same name; the
									// field is left unchanged.
									String strDevID = (String) mCurUserState.get("deviceid");
									// A null device id falls through to OpenRemoteVideo, which
									// shows the camera-not-available toast and returns.
									if (strDevID != null && tempLatestApplyVideoMMIDs.contains(strDevID))// 判断此设备是否在之前打开过
									{
										// 取消申请视频
										CloseRemoteVideo(strDevID);
									}
									else
									{
										// 申请视频
										OpenRemoteVideo(strDevID);
									}
								}
							}
						}
					}
				}
			}
		});

		return mUserView;
	}

	private void openShareDocList()
	{
		// The panel and its toggle listener are built once and reused on later opens.
		if(mShareDocView == null)
		{
			mShareDocView = initShareDocList();
		}
		
		if(imageViewShareDoc == null)
		{
			imageViewShareDoc = (ImageView)mShareDocView.findViewById(R.id.change_state_sharedoc_list);
			imageViewShareDoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(V2Application.mLeftColumnIsFloat){
						V2Application.mLeftColumnIsFloat = false;
						linearLayout_left.setBackgroundResource(R.drawable.bg_2);
						imageViewShareDoc.setImageResource(R.drawable.pop_yes);
					}
					else{
						// mFloadChange is set only when switching to float and is never cleared
						// here.
						mFloadChange = true;
						V2Application.mLeftColumnIsFloat = true;
						linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
						imageViewShareDoc.setImageResource(R.drawable.pop_not);
					}
					
					// 每次打开左侧栏（静/浮动）都要调整左侧栏和主体内容的位置关系
					showLeftColumn();
				}
			});
		}
		
		// The left column shows one panel at a time; removing views first also detaches a cached
		// panel, since a view with a parent cannot be added again.
		linearLayout_left.removeAllViews();	
		linearLayout_left.addView(mShareDocView);
		
		// Background and icon are re-synced here because the float state may have been toggled
		// from the other panel.
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_not);
		} else {
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_yes);
		}

	}
	
	
	@SuppressLint("NewApi")
	public void openChatPopList(){
		if(mChatView == null){
			mChatView = ChatMessageList();
		}
		// The focus listener is replaced on each open; chatFlag 0 shows the general hint, and any
		// other value shows mChatToText.
		chat_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText)v;
				if( chatFlag == 0 )
				{
					_v.setHint(R.string.chat_input_text);	
				}
				else
				{
					_v.setHint(mChatToText);
				}
			}
		});
		if(imageViewChat == null){
			imageViewChat = (ImageView)mChatView.findViewById(R.id.change_state);
			imageViewChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(V2Application.mLeftColumnIsFloat){
						V2Application.mLeftColumnIsFloat = false;
						linearLayout_left.setBackgroundResource(R.drawable.bg_2);
						imageViewChat.setImageResource(R.drawable.pop_yes);
					}
					else{
						mFloadChange = true;
						V2Application.mLeftColumnIsFloat = true;
						linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
						imageViewChat.setImageResource(R.drawable.pop_not);
					}
					
					// 每次打开左侧栏（静/浮动）都要调整左侧栏和主体内容的位置关系
					showLeftColumn();
				}
			});
		}
		
		linearLayout_left.removeAllViews();	
		linearLayout_left.addView(mChatView);
		
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewChat.setImageResource(R.drawable.pop_not);
		} else {
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewChat.setImageResource(R.drawable.pop_yes);
		}		
		
		// 滚动到最后一条消息
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}
	
	private View ChatMessageList() {
		mChatView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat, null);
		chat_edit = (EditText) mChatView.findViewById(R.id.chat_editmessage);
		chat_list = (ListView) mChatView.findViewById(R.id.chat_list);
		mBtnSend = (ImageButton)mChatView.findViewById(R.id.chat_send);
		mBtnSend.setOnClickListener(listener);

		Log.i(mLogTag, "私聊对象的用户名 = "+mChatToWho);
		
		initData();
		
		chat_edit.setHint(R.string.chat_input_text);
		return mChatView;
	}
	

	
	private void adjustLeftColumn()
	{
		// Floating lets the left column overlay the content with a zero margin; docked pushes the
		// content right by the left column's current width.
		if(V2Application.mLeftColumnIsFloat){
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right.getLayoutParams();
			p.leftMargin = 0; 
			linearLayout_right.setLayoutParams(p);
		}
		else{
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right.getLayoutParams();
			p.leftMargin = linearLayout_left.getWidth(); 
			linearLayout_right.setLayoutParams(p);	
		}
	}

	public void showLeftColumn()
	{		
		// 调整完左边和右边主体部分的位置后才显示左侧栏
		adjustLeftColumn();
		linearLayout_left.setVisibility(View.VISIBLE);
	}
	
	// Does nothing until the adapter exists; only the current document's group stays open, and it
	// is expanded and selected only when the current file differs from the last one.
	private void UpdateShareDocList() {
		if (madapter != null) {
			getShareDocListData();
			madapter.notifyDataSetChanged();
			for (int i = 0; i < shareDocListParentData.size(); i++) {
				if (mstrCurrentFileJid != null && mstrCurrentFileJid.equals(shareDocListParentData.get(i).get("fileJid"))) {
					if (!mstrCurrentFileJid.equals(mstrLastFileJid)) {
						mShareDocListView.expandGroup(i);
						mShareDocListView.setSelectedGroup(i);
					}
					mstrLastFileJid = mstrCurrentFileJid;
				} else {
					mShareDocListView.collapseGroup(i);
				}
			}
	
		}
	}

	List<Map<String, Object>> shareDocListParentData = null;
	List<List<Map<String, Object>>> shareDocListallChildData = null;

	// Both lists are rebuilt from scratch, and parent i always pairs with child list i, so each
	// parent adds exactly one child list, even an empty one.
	private void getShareDocListData()
	{
		if (shareDocListParentData == null) {
			shareDocListParentData = new ArrayList<Map<String, Object>>();
		}
		if (shareDocListallChildData == null) {
			shareDocListallChildData = new ArrayList<List<Map<String, Object>>>();
		}
		shareDocListParentData.clear();
		shareDocListallChildData.clear();
		if (mApplication.mSharedManager != null && mApplication.mSharedManager.mDocList != null) 
		{
			for (SharedDoc doc : mApplication.mSharedManager.mDocList)
			{
				// A notation doc shows the note title and has no page children.
				if (doc.mNotation != null && doc.mNotation.equals("1")) 
				{
					Map<String, Object> parentData = new HashMap<String, Object>();
					parentData.put("TITLE", getString(R.string.app_note));
					parentData.put("fileJid", doc.mSharedDocJid);
					shareDocListParentData.add(parentData);
					List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
					shareDocListallChildData.add(childList);					
				} 
				else
				{
					Map<String, Object> parentData = new HashMap<String, Object>();
					if (getFileNameFromPath(doc.mSharedFileName).equals("wbSharing"))
					{
						parentData.put("TITLE", getString(R.string.white_board_share));
					} 
					else 
					{
						parentData.put("TITLE", getFileNameFromPath(doc.mSharedFileName));
					}
					parentData.put("fileJid", doc.mSharedDocJid);
					shareDocListParentData.add(parentData);
					List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	
					// One child per page: with mFilePageSum = 3, the titles end in ":1", ":2" and
					// ":3"; zero or fewer pages give no children.
					for (int j = 0; j < doc.mFilePageSum; j++) 
					{
						Map<String, Object> childData = new HashMap<String, Object>();
						childData.put("TITLE", getString(R.string.page_num) + ":" + (j + 1));
						childList.add(childData);
					}
					shareDocListallChildData.add(childList);				
				}
			}
		}
	}

	private ExpandableListView mShareDocListView;

	ShareDocListAdapter madapter = null;

	private ViewGroup initShareDocList() {

		ViewGroup shareDocList = (ViewGroup) getLayoutInflater().inflate(R.layout.meeting_sharedoc_list, null);

		mShareDocListView = (ExpandableListView) shareDocList.findViewById(R.id.sharedoc_list);
		getShareDocListData();
		// The adapter outlives re-inflation and is reused for each new list view.
		if (madapter == null) {
			madapter = new ShareDocListAdapter();
		}
		mShareDocListView.setAdapter(madapter);
		return shareDocList;
	}	
	
    public void OnNetError(int type)
    {
    }
    
    // 处理返回、菜单和音量键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  	
    	Log.e("onKeyDown", String.format(Locale.getDefault(), "%d", keyCode));
    	AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	boolean ret = false;
    	
    	switch (keyCode)
    	{
    	// Back opens the exit dialog and is consumed, so the activity is not finished directly.
    	case KeyEvent.KEYCODE_BACK:
			OpenExitDialog();
			ret = true;
			break;
    	case KeyEvent.KEYCODE_MENU:
    		super.openOptionsMenu();
    		ret = true;
    		break;

    	// Volume keys change the voice-call stream with no flags, so no volume UI is shown;
    	// returning true stops the default volume handling.
    	case 24: // KeyEvent.KEYCODE_VOLUME_UP
    		audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
    		ret = true;
    		break;
    	case 25: // KeyEvent.KEYCODE_VOLUME_DOWN
    		audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
    		ret = true;
    		break;
    		
    	default:
    		ret = super.onKeyDown(keyCode, event);
    		break;
    	}
    	
    	return ret;
    }
	public void OpenRemoteVideo(String devID)
	{
		// A missing device id means no camera to open, so the user is told and no request is made.
		if (devID == null)
		{
			Toast.makeText(ConfRoomActivity.this, R.string.camera_is_not_available, Toast.LENGTH_SHORT).show();

			return;
		}
	
	    // Both caps are checked against the same list before anything is sent, so the lower of
	    // MAX_VIDEO_NUM and 4 decides when a request is refused with a toast.
	    if (mApplication.GetLatestApplyVideoMMIDList().size() >= V2Application.MAX_VIDEO_NUM)
	    {
	    	// 提示：屏幕显示已达上限，不能再打开视频
	    	Toast.makeText(ConfRoomActivity.this, getString(R.string.max_open) + V2Application.MAX_VIDEO_NUM + getString(R.string.way_video), Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    
	    if (mApplication.GetLatestApplyVideoMMIDList().size() >= 4)
	    {
	    	// 提示：屏幕显示已达上限，不能再打开视频
	    	Toast.makeText(ConfRoomActivity.this, getString(R.string.max_open) + "4" + getString(R.string.way_video), Toast.LENGTH_SHORT).show();
	    	return;
	    }
	
	    ConfUser user = mApplication.GetUserByDevID(devID);
	    if (user != null)
	    {
	        // Nothing is added or sent unless the device maps to a known user and TestOver returns
	        // true.
	        if (mApplication.TestOver())
	        {
	            // The cast requires the returned list to be a LinkedList, or it throws
	            // ClassCastException; the device is added to this returned list before its
	            // open-video message is queued.
	            LinkedList<String> tempList = (LinkedList<String>) mApplication.GetLatestApplyVideoMMIDList();
	            // A device already in the list is skipped, so one device never gets a second open
	            // request.
	            if (tempList.size() <= 4 && !tempList.contains(devID))
	            {
	                tempList.add(devID);
	                
				    MsgOpenVideo video = new MsgOpenVideo();
				    
				    video.mSrcDeviceID = devID;
				    video.mMyLocate = mApplication.GetMyLocate();
				    video.mMyMMID = mApplication.GetMyMMID();
				    
				    mApplication.EnqueueMsg(video);
	            }
	        }
	    }
	}

}
