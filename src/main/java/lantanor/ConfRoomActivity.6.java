package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.R;
import com.v2.webservice.MySeekBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import util.CommonDialog;

import v2av.ConfAV;

import v2conf.ConfUser;
import v2conf.V2Application;
import v2conf.message.MsgCloseVideo;

@SuppressLint({"ResourceAsColor", "NewApi"}) public class ConfRoomActivity extends Activity {
    private static String mLogTag = "ConfRoomActivity";
    public ConfAV mConfRoom = null;
    // Static reference to the activity; the camera switch toast uses it as its context.
    public static ConfRoomActivity mConfActivity = null;

	private boolean isSilence;
	RadioButton mChat;
	private PopupWindow mPopupMenu;
	LinearLayout linearLayout_left;
    CommonDialog exitDialog;
    private Dialog fileTransportDialog;
    private Dialog videoSettingDialog;
    private Dialog audioSettingDialog;
    RadioButtonOnclickListener listener;
    private RadioButton[] radioButtons;
    private RadioButton[] radioButtonsCodeRates;
    private Map<Integer, RadioButton> map = null; 
    private Map<Integer, RadioButton> mapCodeRates = null;

	private int currentBroadcaseVolume;
	private int lastCheckFlag = 1;
    private int lastCheckCodeRateFlag = 1;
    // Starts at 5, while restore default sets 10.
    private int lastFpsFlag = 5;
	
	private V2Application mApplication = null;
	
    private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();
    private FileDownAdapter fileDownAdapter = null;
    
    public void CloseRemoteVideo(String devID) 
    {
    	ConfUser user = mApplication.GetUserByDevID(devID);
    	if( user==null)     		  //用户已经退出会议了,就不关闭视频
    		return;
    	
        LinkedList<String> tempList = (LinkedList<String>)mApplication.GetLatestApplyVideoMMIDList();

        // A close message is sent only for a device still in the applied-video list, so closing a
        // video that was never opened, or was already closed, sends nothing.
        if (tempList.contains(devID)) 
        { 
            tempList.remove(devID);
            mApplication.GetLatestApplyCloseVideoMMIDList().add(devID);
            MsgCloseVideo msgClose = new MsgCloseVideo();
            msgClose.mSrcDeviceID = devID;
            msgClose.mSrcLocate = mApplication.GetMyLocate();
            msgClose.mMyMMID = mApplication.GetMyMMID();
            
            mApplication.EnqueueMsg(msgClose);
        }
        
    }

    public void CloseRemoteVideoforMSG_deviceRemove(String devID)
    {        

        // Unlike CloseRemoteVideo, this always enqueues a close message, even if the device is not
        // in the list or its user has left, and it does not add to the close list.
        LinkedList<String> tempList = (LinkedList<String>)mApplication.GetLatestApplyVideoMMIDList();
        tempList.remove(devID);
   
        MsgCloseVideo msgClose = new MsgCloseVideo();
        msgClose.mSrcDeviceID = devID;
        msgClose.mSrcLocate = mApplication.GetMyLocate();
        msgClose.mMyMMID = mApplication.GetMyMMID();
        
        mApplication.EnqueueMsg(msgClose);
    }    
    
    public void SwitchRemoteVideo(String originDevID, String newDevID) {
    	// The close half does nothing if the original device's user has left or its video is not
    	// open; the open still runs.
    	CloseRemoteVideo(originDevID);
    	OpenRemoteVideo(newDevID);
    }
    
    // 创建简单的PopupMenu.
 	private void openSimplePopupMenu() 
 	{
 		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View mainView = inflater.inflate(R.layout.meeting_user_item_popupwindow, null, true);
 		TextView sendMessage = (TextView) mainView.findViewById(R.id.user_item_pop_send_message);
 		TextView sendFile = (TextView) mainView.findViewById(R.id.user_item_pop_send_file);
 		TextView kickOut = (TextView) mainView.findViewById(R.id.user_item_pop_kick_out);
 		TextView changeChair = (TextView) mainView.findViewById(R.id.user_item_pop_replacement_chair);
 		
 		View line1 = (View) mainView.findViewById(R.id.viewline_1);
 		View line2 = (View) mainView.findViewById(R.id.viewline_2);
 		
 		sendMessage.setOnClickListener(listener);
 		sendFile.setOnClickListener(listener);
 		kickOut.setOnClickListener(listener);
 		changeChair.setOnClickListener(listener);
 		
 		// Non-chair users see only the message and file items; kick-out, change-chair and their
 		// dividers are hidden.
 		if (!mApplication.IsChair()) {
 			line1.setVisibility(View.GONE);
 			line2.setVisibility(View.GONE);
 			kickOut.setVisibility(View.GONE);
 			changeChair.setVisibility(View.GONE);
 		}
 		
 		mPopupMenu = new PopupWindow(mainView, dip2px(78), LinearLayout.LayoutParams.WRAP_CONTENT, false);
 		// set outTouchable true
 		mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
 		mPopupMenu.setAnimationStyle(R.style.popupUserItemClickAnimation);
 		mPopupMenu.setOutsideTouchable(true);
 		// Offset is in pixels: 15 px to the right of the left pane, vertically centred.
 		mPopupMenu.showAtLocation(mChat, Gravity.LEFT | Gravity.CENTER_VERTICAL, linearLayout_left.getWidth() + 15, 0);
 		mPopupMenu.update();
 	}
 	
 	public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 78 dp at density 1.5 gives 78 * 1.5 + 0.5 = 117.5, which
        // becomes 117 px.
        return (int) (dpValue * scale + 0.5f);
    }
    
    private void OpenExitDialog() {
    	exitDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
    	exitDialog.show();
    	TextView titleText = (TextView)exitDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView)exitDialog.findViewById(R.id.message);
		titleText.setText(R.string.common_tooltip);
		msgText.setText(R.string.exit_conference);
		
    	Button cancelbut = (Button) exitDialog.findViewById(R.id.cancelbut);
		Button okbut = (Button) exitDialog.findViewById(R.id.okbut);
		
		cancelbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		
		okbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OperExitConf();
			}
		});
    }
 	
    public void btnSwitchCameraClick() {
    	switchCamera();
    }
    
    private void showFileTransportDialog() {
        // The dialog and adapter are built only on the first call and reused later; the upload
        // listener is set again on each call.
        if (fileTransportDialog == null) {
        	fileTransportDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
			fileTransportDialog.setContentView(R.layout.dialog_file_transport);
			fileDownAdapter = new FileDownAdapter(this, mFileUpAndDownList);
        }
        
        ListView lv = (ListView) fileTransportDialog.findViewById(R.id.file_down_list);
        lv.setAdapter(fileDownAdapter);
        
		Button upLoading = (Button) fileTransportDialog.findViewById(R.id.uploading);
		upLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileTransportDialog.dismiss();
				if (!isForbid())
					showFileChooserPop(true);
			}
		});
		// With only one user in the conference, upload is greyed out and made unclickable.
		if (mApplication.GetUsers().size() == 1) {
			upLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_pressed));
			upLoading.setClickable(false);
		} else {
			upLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
		}
		
		fileTransportDialog.show();
    }
    
    private void showAudioSettingDialog() 
    {
    	audioSettingDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
    	audioSettingDialog.setContentView(R.layout.dialog_volume_controller);
		final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		//最大音量值
		int broadcastVolumeMax = audioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		//当前音量值不超过最大音量值
		if (currentBroadcaseVolume > broadcastVolumeMax) {
			currentBroadcaseVolume = broadcastVolumeMax;
		}
		
		final MySeekBar broadcastVolumeSeekbar = (MySeekBar)audioSettingDialog.findViewById(R.id.broadcast_volume);
		final Button broadcasetSilence = (Button)audioSettingDialog.findViewById(R.id.broadcaset_volume_silence);
		
		broadcastVolumeSeekbar.setMax(broadcastVolumeMax);
		broadcastVolumeSeekbar.setProgress(currentBroadcaseVolume);
		broadcastVolumeSeekbar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(MySeekBar seekBar, int progress,boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
				// Dragging only clears the mute flag and icon; the stream volume changes on Save,
				// not while dragging.
				if (isSilence) {
					isSilence = false;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0); 
				}
			}

			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
			}
		});

		broadcasetSilence.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				if (!isSilence) {
					isSilence = true;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_off, 0, 0, 0); 
					// Muting sets the stream to 0 but keeps currentBroadcaseVolume, so unmuting
					// restores the earlier level. Flag 0 shows no system volume UI.
					audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
					broadcastVolumeSeekbar.setProgress(0);
				} else {
					isSilence = false;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0); 
					audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
					broadcastVolumeSeekbar.setProgress(currentBroadcaseVolume);
				}
			}
		});
		
		// Opening the dialog forces the voice-call stream to match the mute flag and the stored
		// level.
		if (isSilence) {
			broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_off, 0, 0, 0); 
			audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		} else {
			broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0);
			audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
		}
		
		Button saveBtn = (Button)audioSettingDialog.findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
                // The saved bar position becomes the level used on the next unmute.
                currentBroadcaseVolume = broadcastVolumeSeekbar.getProgress();
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
				audioSettingDialog.dismiss();
			}
		});
		
		Button restoreDefaultBtn = (Button)audioSettingDialog.findViewById(R.id.restore_default);
		restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
                // Default level is 3 on the voice-call stream; it is not checked against the
                // stream maximum here.
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
				currentBroadcaseVolume = 3;
				isSilence = false;
				
				audioSettingDialog.dismiss();
			}
		});
		audioSettingDialog.show();
	}
    
    @SuppressLint("UseSparseArrays") public void showVideoSettingDialog() 
    {
		videoSettingDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
		
		videoSettingDialog.setContentView(R.layout.dialog_video_controller);
    	radioButtons = new RadioButton[4];
    	radioButtons[0] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_11);
    	radioButtons[1] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_22);
    	radioButtons[2] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_33);
    	radioButtons[3] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_44);
    	// lastCheckFlag must be 0 to 3 to index radioButtons; 1 is the default choice.
    	radioButtons[lastCheckFlag].setChecked(true);
    	
    	map = new HashMap<Integer ,RadioButton>();
    	
    	for (int i = 0; i < radioButtons.length; i++) {
    		radioButtons[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Each resolution button unchecks the others by hand; map keys are 0 to 3,
					// matching radioButtons, so map.get(i) covers every button.
					for (int i = 0; i < map.size(); i++) {
						if (map.get(i).getId() == v.getId()) {
							map.get(i).setChecked(true);
						} else {
							map.get(i).setChecked(false);
						}
					}
				}
			});
    		map.put(i, radioButtons[i]);
    	}
    	
    	radioButtonsCodeRates = new RadioButton[4];
    	radioButtonsCodeRates[0] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate1);
    	radioButtonsCodeRates[1] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate2);
    	radioButtonsCodeRates[2] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate3);
    	radioButtonsCodeRates[3] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate4);
    	radioButtonsCodeRates[lastCheckCodeRateFlag].setChecked(true);
    	
    	mapCodeRates = new HashMap<Integer ,RadioButton>();
    	
    	for (int i = 0; i < radioButtonsCodeRates.length; i++) {
    		radioButtonsCodeRates[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Same manual one-of-four selection for the bit-rate buttons.
					for (int i = 0; i < mapCodeRates.size(); i++) {
						if (mapCodeRates.get(i).getId() == v.getId()) {
							mapCodeRates.get(i).setChecked(true);
						} else {
							mapCodeRates.get(i).setChecked(false);
						}
					}
				}
			});
    		mapCodeRates.put(i, radioButtonsCodeRates[i]);
    	}
    	
    	final MySeekBar seekBar = (MySeekBar) videoSettingDialog.findViewById(R.id.frame_rate_seekbar);
    	seekBar.setMax(15);  //精确到帧/秒
    	
    	// A stored fps outside 0 to 15 is not shown and the bar keeps its own starting position.
    	if(this.lastFpsFlag >= 0 && this.lastFpsFlag <= 15)
    	{
    	    seekBar.setProgress(this.lastFpsFlag);
    	}        
    	
    	
    	Button saveBtn = (Button) videoSettingDialog.findViewById(R.id.save);
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
			    int width = 320;
                int height = 240;
                String myResolution = "";
				for (int i = 0; i < map.size(); i++) 
				{
					if (map.get(i).isChecked()) {
						
						RadioButton resolutionC = map.get(i);
						myResolution = (String) resolutionC.getText();
						lastCheckFlag = i;
						break;
					}
				}
				
				if (!"".equals(myResolution)) 
				{
					// Resolution text must read "<width>X<height>" with an upper-case X, for
					// example "640X480" giving 640 and 480; if no button is checked, 320x240
					// stays.
					String[] resultStr = myResolution.split("X");
					width = Integer.parseInt(resultStr[0]);
					height = Integer.parseInt(resultStr[1]);
				}
				
				
				int codeRate = 128*1000;
                String codeRateText = "";
                for (int i = 0; i < mapCodeRates.size(); i++) 
                {
                    if (mapCodeRates.get(i).isChecked()) 
                    {
                        RadioButton codeRateC = mapCodeRates.get(i);
                        codeRateText = (String) codeRateC.getText();
                        lastCheckCodeRateFlag = i;
                        break;
                    }
                }

                if (!"".equals(codeRateText)) 
                {
                	codeRateText.trim();
                	// Only the first two characters are read as kilo units, so text starting "96"
                	// gives 96000; 128000 stays only when no bit-rate button is checked.
                	String str = codeRateText.substring(0, 2);
                	codeRate = Integer.parseInt(str)*1000;
                }
				
				// Frame rate is snapped to 5, 10 or 15: progress 0 to 5 gives 5, 6 to 10 gives 10,
				// 11 to 15 gives 15, so 7 is saved as 10.
				lastFpsFlag = seekBar.getProgress();
				if(lastFpsFlag <= 5)
				{
				    lastFpsFlag = 5;
				}
				else if(lastFpsFlag <= 10)
				{
				    lastFpsFlag = 10;
				}
				else
				{
				    lastFpsFlag = 15;
				}
				Log.i(mLogTag, "\u8bbe\u7f6e\u5f53\u524dzhen\u7387 = " + lastFpsFlag);
				
				
			    // Recorder settings are applied only between VideoRecordUninit and
			    // VideoRecordInit, in the order stop, uninit, set size, bit rate and fps, init,
			    // start; the restore-default path keeps the same order.
			    mConfRoom.StopVideoRecord();
			    mConfRoom.VideoRecordUninit();
			    mConfRoom.SetVRecordSize(width, height);
			    mConfRoom.SetVRecordBitRate(codeRate);
			    mConfRoom.SetVRecordFPS(lastFpsFlag);
			    mConfRoom.VideoRecordInit();
			    mConfRoom.StartVideoRecord();
				
				videoSettingDialog.dismiss();
			}
		});
    	
    	Button restoreDefaultBtn = (Button) videoSettingDialog.findViewById(R.id.restore_default);
    	restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
		        // Defaults are 320x240, 128000 bit/s and 10 fps; index 1 in both button groups
		        // matches these defaults.
		        mConfRoom.StopVideoRecord();
			    mConfRoom.VideoRecordUninit();
			    mConfRoom.SetVRecordSize(320, 240);
			    lastCheckFlag = 1;
			    mConfRoom.SetVRecordBitRate(128000);
                lastCheckCodeRateFlag = 1;
			    mConfRoom.SetVRecordFPS(10);
			    lastFpsFlag = 10;
			    mConfRoom.VideoRecordInit();
			    mConfRoom.StartVideoRecord();
			    
				videoSettingDialog.dismiss();
			}
		});
    	videoSettingDialog.show();
    }
    
	//切换摄像头
	private void switchCamera() 
    {
        mConfRoom.StopVideoRecord();
        mConfRoom.VideoRecordUninit();

        // Waits 500 ms between releasing the recorder and switching camera; an interrupt during
        // the wait is ignored.
        try {Thread.sleep(500);} catch(Exception e) {}

        //切换摄像头
        mConfRoom.SwitchCamera();

        //提示当前正在打开那个方向的摄像头
        Toast.makeText(mConfActivity, 
        		mConfRoom.GetCamType() == ConfAV.CameraType.Front ? getString(R.string.meeting_to_subcamera) : getString(R.string.meeting_to_rearcamera), 
        				Toast.LENGTH_SHORT).show();

        //打开摄像头
        mConfRoom.VideoRecordInit();
        // The recorder is always re-initialised, but recording restarts only if this user's video
        // was open.
        if(mApplication.IsMyVideoOpened())
        {
            mConfRoom.StartVideoRecord();
        }
    }
}
