package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.R;
import com.v2.webservice.MyUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import util.CommonDialog;

import v2av.ConfAV;

import v2conf.ConfUser;
import v2conf.DeviceInfo;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgRaisingHand;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity
{
	private static int[] $SWITCH_TABLE$lantanor$ConfConstants;

	Task userListViewUpdataTask=new Task();
	
	private MyUtils mUtils = MyUtils.GetUtils();

	// 将秒数格式化为 [天数] 时:分:秒
	private static String getFormatDate(String fileSize){

		// Null or blank input gives "00:00:00". Other text goes to Long.parseLong unchanged, so
		// non-digits or padding spaces throw NumberFormatException.
		if (fileSize == null || "".equals(fileSize.trim())){
			return "00:00:00";
		}
		
		long times = Long.parseLong(fileSize);

		long day = times / (24 * 3600);

		long hour = times % (24 * 3600) / 3600;

		long minute = times % 3600 / 60;

		long second = times % 60 / 1;


		if (day == 0){
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
		}else{
			return String.format(Locale.getDefault(), "%d day(s) %02d:%02d:%02d", day, hour, minute, second);
		}
	}
	
	private boolean isSilence;
	private int currentBroadcaseVolume;
	@Override
	protected void onStart() {
		super.onStart();
		AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isSilence = sharedPreferences.getBoolean("is_silence", false);
		currentBroadcaseVolume = sharedPreferences.getInt("broadcase_volume", -1);
		// A value of -1 means no volume has been saved yet, so the current call volume is adopted
		// and left unchanged.
		if (currentBroadcaseVolume == -1)
		{
			currentBroadcaseVolume = audiom.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		else if (isSilence)
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		}
		else
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
		}
		Editor editor = sharedPreferences.edit();
		// This stores the call volume as it is after the change above, and onStop restores it from
		// this key.
		editor.putInt("system_broadcase_volume", audiom.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		editor.commit();
	}

	public static ConfRoomActivity mConfActivity = null;
	private static String mLogTag = "ConfRoomActivity";

	
	private PopupWindow fileSaveWindow;
	private Dialog fileTransportDialog;
	private volatile boolean fileDownStop = false;
		
	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public ImageView mNoVideoPic = null;
	public ConfAV mConfRoom = null;
	private int lastCheckFlag = 1;
	private int lastCheckCodeRateFlag = 1;
	private int lastFpsFlag = 5;
	private Timer mConfTimer = null;
	private TimerTask mConfTimerTask = null;

	
	CommonDialog confinfoDialog;
	CommonDialog inviteDialog;
	CommonDialog exitDialog;
	CommonDialog becomeChairDialog;
	CommonDialog mRaisingHandDialog;
	CommonDialog mCallingNameDialog;
	CommonDialog mCallingNameResult;
	private Dialog videoSettingDialog;
	private Dialog audioSettingDialog;
	
	private BroadcastReceiver mBCReceiver;

	private String mConfid;
	
	private EditText mSearchUser;
	
	private boolean mbConfExited;
	private boolean mbAlreadyEnter = false;
	private boolean mbWindowFront = false;

	
	private PopupWindow resolutionPopupWindow = null;
	private V2Application mApplication = null;
	
	private BroadcastReceiver mHeadsetBC = null;
	private PopupWindow mSettingPopWindow = null;
	private MyListAdapter adapter =null;
	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();  
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(mLogTag, "---- onResume() ----");
		
		// On a return to the room, Msg_ConfResume is broadcast after a one-second delay on a
		// separate thread. An interrupted sleep still sends it.
		if(mbAlreadyEnter)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", Messages.Msg_ConfResume);
					sendBroadcast(intent);
				}
			}.start();
		}
		else
		{
			mbWindowFront = true;
			Toast.makeText(mConfActivity, getString(R.string.confroom_welcome), Toast.LENGTH_SHORT).show();
		}		
	}
	
	
	@Override
	public void onPause()
	{
		mbWindowFront = false;
		Log.i(mLogTag, "---- onPause() ----");
		
		// Once the conference has been exited, there is nothing to pause and the remote views are
		// left alone.
		if (!mbConfExited)
		{
			PauseConf();
			remoteVideoLayout.removeAllViews();	
		}
		super.onPause();
	}
	
	
	@Override
	protected void onStop()
	{
		Log.i(mLogTag, "---- onStop() ----");
		AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("is_silence", isSilence);
		// The saved volume is clamped to the stream maximum before it is stored, so the next
		// onStart never sets a value above that maximum.
		if (currentBroadcaseVolume > audiom.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))
		{
			currentBroadcaseVolume = audiom.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}
		editor.putInt("broadcase_volume", currentBroadcaseVolume);
		editor.commit();
		int sVolume = sharedPreferences.getInt("system_broadcase_volume", -1);
		// The call volume is restored only if onStart recorded one.
		if (sVolume != -1)
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sVolume, 0);
		}
		super.onStop();
	}
	
	
	@Override
	public void onDestroy()
	{
		Log.i(mLogTag, "---- onDestroy() ----");
		if (userListViewUpdataTask!=null) {
			if (userListViewUpdataTask.isAlive()) 
				userListViewUpdataTask.interrupt();
		}
		
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putInt("lastCheckFlag", lastCheckFlag);
		editor.putInt("lastCheckCodeRateFlag", lastCheckCodeRateFlag);
		editor.putInt("lastFpsFlag", lastFpsFlag);
		editor.commit();
		// Dialogs are closed before the exit and teardown below so that none stays attached to a
		// finishing window.
		closeAllDialog();
		// The flag is volatile, so other threads see this write.
		fileDownStop = true;
		OperExitConf();		
		// unregisterReceiver throws IllegalArgumentException if a receiver was never registered,
		// so both receivers must be registered before onDestroy.
		unregisterReceiver(mBCReceiver);

		unregisterReceiver(mHeadsetBC);
		if (mConfTimerTask != null)
		{
			mConfTimerTask.cancel();
			mConfTimerTask = null;
		}
		if (mConfTimer != null)
		{
			mConfTimer.cancel();
			mConfTimer.purge();
			mConfTimer = null;
		}
		// mConfRoom is null after this, so ChangeAudioMode and UpdateRemoteVideoBackground must
		// not run after onDestroy.
		mConfRoom.Uninit();

		mConfRoom = null;
		
		super.onDestroy();
	}
	
	// Only windows that exist and are showing are dismissed, so this may be called at any time.
	private void closeAllDialog(){
		
		if (mPopupMenu != null && mPopupMenu.isShowing())
		{
			mPopupMenu.dismiss();
		}	
		if (resolutionPopupWindow != null && resolutionPopupWindow.isShowing())
		{
			resolutionPopupWindow.dismiss();
		}
		if (mSettingPopWindow != null && mSettingPopWindow.isShowing())
		{
			mSettingPopWindow.dismiss();
		}	
		if (exitDialog != null && exitDialog.isShowing())
		{
			exitDialog.dismiss();
		}	
		if (confinfoDialog != null && confinfoDialog.isShowing())
		{
			confinfoDialog.dismiss();
		}		
		if (inviteDialog != null && inviteDialog.isShowing())
		{
			inviteDialog.dismiss();
		}	
		if (becomeChairDialog != null && becomeChairDialog.isShowing())
		{
			becomeChairDialog.dismiss();
		}
		if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
		{
			mRaisingHandDialog.dismiss();
		}
		if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
		{
			mCallingNameDialog.dismiss();
		}
		if (mCallingNameResult != null && mCallingNameResult.isShowing())
		{
			mCallingNameResult.dismiss();
		}		
		if (videoSettingDialog != null && videoSettingDialog.isShowing())
		{
			videoSettingDialog.dismiss();
		}
		if (audioSettingDialog != null && audioSettingDialog.isShowing())
		{
			audioSettingDialog.dismiss();
		}
		if (fileTransportDialog != null && fileTransportDialog.isShowing())
		{
			fileTransportDialog.dismiss();
		}
		if (fileSaveWindow != null && fileSaveWindow.isShowing())
		{
			fileSaveWindow.dismiss();
		   }	
	}

	// Each user gets one row, which holds the user's default device. Each non-default device gets
	// its own row, named user_caption, with the same mmid and isdevice "1". A user "A" with an
	// extra device "B" gives rows "A" and "A_B".
	public List<Map<String, Object>> updateListData2(){
    	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    	Vector<ConfUser> mUsers = V2Application.GetApplication().GetUsers();
    	if (mUsers != null)
		{
			for (int i = 0; i < mUsers.size(); i++)
			{
				ConfUser tmpUser = mUsers.elementAt(i);
				Map<String, Object> itemUser = new HashMap<String, Object>();
				itemUser.put("name", tmpUser.GetName());
				itemUser.put("pinyin", Chinese2String.getV2Pinyin(tmpUser.GetName()));
				itemUser.put("mmid", tmpUser.GetMMID());				
				itemUser.put("voice", tmpUser.IsAudioCap() ? 1 : null);
				itemUser.put("master","true");
				itemUser.put("usertype", tmpUser.getmLoginDevice());
				if (tmpUser.IsChairMan())
				{					
					itemUser.put("chairman", "true");
				}
				itemUser.put("color",tmpUser.getmColor());
				itemUser.put("wbctrltype",tmpUser.GetWbCtrlType());
				
				Vector<DeviceInfo> devices = tmpUser.Devices();
				if (devices.size()==0) {//如果设备都没有
					listData.add(itemUser);
				}else{
					listData.add(itemUser);//自己在前
				for (int j = 0; j < devices.size(); j++) {
					DeviceInfo device = devices.elementAt(j);					
					// If several devices are marked default, the last one wins, because put
					// overwrites earlier values.
					if (device.mDeviceDefault.equals("true")) {
						itemUser.put("devicestyle", device.mDeviceStyle);
						itemUser.put("deviceid", device.mMMID);						
					} else{//非默认设备单独成行,名称为 用户名_设备名
						Map<String, Object> itemDevice = new HashMap<String, Object>();
						itemDevice.put("name",tmpUser.GetName()+"_"+device.mDeviceCaption);
						itemDevice.put("pinyin", Chinese2String.getV2Pinyin(tmpUser.GetName()+"_"+device.mDeviceCaption));
						itemDevice.put("mmid", tmpUser.GetMMID());	
						itemDevice.put("voice",null);
						itemDevice.put("deviceid", device.mMMID);//设备MMID						
						itemDevice.put("devicestyle", device.mDeviceStyle);//设备风格标示	
						itemDevice.put("isdevice","1");//是否显示成设备列
						listData.add(itemDevice);
					}
				}
			  }
			}
			// The rows are sorted by pinyin. A null user vector gives an empty, unsorted list.
			return MyUtils.Sort(listData,"pinyin");

		}
		return listData;

    }
		
	private void UpdateUserList()
	{
		if (adapter == null){
			return;
		}else{
			// The list is filtered by the trimmed search text. Blank or absent text passes "", and
			// nothing is done until the adapter exists.
			if (mSearchUser != null && !"".equals(mSearchUser.getText().toString().trim())){
			    adapter.notifyDataSetChanged(mUtils.updateListData(mSearchUser.getText().toString().trim()));			 
			}else{
		        adapter.notifyDataSetChanged(mUtils.updateListData(""));
			}
		}
	}

	
//根据耳机/蓝牙连接状态设置音频模式和路由
	private void ChangeAudioMode(boolean forced, boolean isPlaying)
	{
		AudioManager audioman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only a forced call changes the audio mode; otherwise the current mode is kept.
		if (forced)
		{		
			if (isPlaying)
				audioman.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				audioman.setMode(AudioManager.MODE_NORMAL);
		}

		// SCO is stopped first so each call starts from a known state; the A2DP branch or the
		// headset check below turns it back on.
		audioman.stopBluetoothSco();

		boolean isPlugOn = false;
		if (audioman.isWiredHeadsetOn() || audioman.isBluetoothA2dpOn()|| audioman.isBluetoothScoOn()){
			isPlugOn = true;
		}

		if (audioman.isBluetoothA2dpOn())
		{
			Log.i(mLogTag, "------蓝牙设备------");
			if (isPlaying)
			{
				audioman.startBluetoothSco();
				audioman.setBluetoothScoOn(true);
			}
			else
			{
				audioman.stopBluetoothSco();
				audioman.setBluetoothScoOn(false);
			}
		}

		// Any wired or Bluetooth output selects routing 0 and AECM 1; the built-in path selects
		// routing 1 and AECM 4.
		if (isPlugOn)
		{
			mConfRoom.SetRoutingMode(0);
			mConfRoom.SetAecmMode(1);
		}
		else
		{
			mConfRoom.SetRoutingMode(1);
			mConfRoom.SetAecmMode(4);	
		}
		
		// This check runs last, so a connected Bluetooth headset overrides the routing and AECM
		// set above and any mode set by a forced call: mode becomes normal and SCO is started.
		if (blueadapter != null && BluetoothAdapter.STATE_CONNECTED == blueadapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {  
			audioman.setMode(AudioManager.MODE_NORMAL);
			mConfRoom.SetRoutingMode(0);
			mConfRoom.SetAecmMode(1);	

			audioman.startBluetoothSco();
			audioman.setBluetoothScoOn(true);
	
		}
	}
	
	private void UpdateVoiceState(ConfConstants type)
	{
		// 按 ConfConstants 的序号分支
		switch ($SWITCH_TABLE$lantanor$ConfConstants()[type.ordinal()])
		{
			case 1:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				break;
			case 2:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_allow), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice_ing, 0, 0, 0);
				break;
			case 3:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				break;
			case 4:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_refuse), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				break;
			case 6:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_refuse_all), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_canle), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	
	private void UpdateRemoteVideoBackground(boolean isHidden)
	{
		if (isHidden)
		{
			mNoVideoPic.setVisibility(View.VISIBLE);
			mSVPlayer.setOnTouchListener(null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSVAuthor.getLayoutParams();
			
			// The same params are set again so the view is laid out again.
			mSVAuthor.setLayoutParams(layoutParams);
		}
		else
		{
			mNoVideoPic.setVisibility(View.INVISIBLE);
			// Touch handling on the player view is enabled only while remote video is shown.
			mSVPlayer.setOnTouchListener(new VideoTouchListener(mConfRoom.getVideoPlayer()));
		}
	}
	
	
	private void CheckRaisingHandStatus()
	{
		if (mApplication.IsRaisingHand())
		{
			popupRaisingHandWindow();
		}
		else
		{
			if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
			{
				mRaisingHandDialog.dismiss();
			}
		}
	}
	
	@SuppressLint("CutPasteId")
	private void popupRaisingHandWindow()
	{
		// Each call builds a new dialog and replaces the field, so only the latest one can be
		// dismissed through it.
		mRaisingHandDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
		mRaisingHandDialog.show();
		TextView titleText = (TextView) mRaisingHandDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView) mRaisingHandDialog.findViewById(R.id.message);
		titleText.setText(getString(R.string.hands_up));
		msgText.setText(getString(R.string.handraising_title));
		Button cancelbut = (Button) mRaisingHandDialog.findViewById(R.id.cancelbut);
		cancelbut.setText(getString(R.string.handraising_disagree));
		Button okbut = (Button) mRaisingHandDialog.findViewById(R.id.okbut);
		okbut.setText(getString(R.string.handraising_agree));
		cancelbut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRaisingHandDialog.dismiss();
			}			
		});
		
		okbut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The request goes to the chair by name only if there is a chair; the dialog
				// closes in either case.
				ConfUser chairUser = mApplication.GetChairUser();
				if (chairUser != null)
				{
					MsgRaisingHand msg = new MsgRaisingHand();
					msg.mConfid = mApplication.mConfId;
					msg.mTo = chairUser.GetName();
					mApplication.EnqueueMsg(msg);
				}
				mRaisingHandDialog.dismiss();
			}			
		});
	}
	
	private void CheckCallingNameStatus()
	{
		if (mApplication.isCallingName())
		{		
			// The flag is cleared before the popup, so each call request shows the dialog once.
			mApplication.setCallingName(false);
			popupCallingNameWindow();
		}
		else
		{
			if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
			{
				mCallingNameDialog.dismiss();
			}
		}
	}

	
	RadioButton mUsers;
	private PopupWindow mPopupMenu;
	
	private Button BT_speak;

}
