package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.v2.phone.R;
import java.util.Map;

import util.CommonDialog;

import v2conf.ConfUser;
import v2conf.V2Application;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgConfChair;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgConfSyncList;
import v2conf.message.MsgKickOut;
import v2conf.shareddoc.SharedDocManager;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity
{	
	public static ConfRoomActivity mConfActivity;
	LinearLayout docmode_layout;

	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public SharedDocContentWindow mSharedWin = null;
	RadioButton mChat;
	private EditText chat_edit;
	private V2Application mApplication = null;
	private PopupWindow mSettingPopWindow = null;
	private int chatFlag = 2;
	
	// One listener serves the settings popup, the tab radio buttons and the user popup,
	// dispatching on view id.
	private class RadioButtonOnclickListener implements View.OnClickListener
	{
		@Override
		@SuppressLint("NewApi")
		public void onClick( View v )
		{					
			switch ( v.getId() )
			{
				case R.id.linearLayout_01://邀请
					// Each settings item closes the popup before opening its dialog, so the two
					// are never shown together.
					mSettingPopWindow.dismiss();
					inviteDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_invite, R.style.customDialog );
					inviteDialog.show();
					final TelephonyManager mgr = (TelephonyManager)ConfRoomActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
					layout_sms = (LinearLayout) inviteDialog.findViewById(R.id.invite_sms);
					layout_wechat = (LinearLayout) inviteDialog.findViewById(R.id.invite_wechat);
					layout_sms.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							inviteDialog.dismiss();
							// getSimState() 0 and 1 are SIM_STATE_UNKNOWN and SIM_STATE_ABSENT; in
							// either case no SMS is attempted and only a toast is shown.
							if(1==mgr.getSimState()||0==mgr.getSimState()){
								Toast.makeText(ConfRoomActivity.this, (int)(R.string.no_simcard), Toast.LENGTH_SHORT).show();
							}else{
								sendSMS();
							}
						}
					});
					layout_wechat.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WXAppExtendObject appdata = new WXAppExtendObject();
							// Fields are joined with "/" in a fixed order with a trailing slash;
							// any null field is written as the text "null" by Java string
							// concatenation.
							appdata.extInfo = "v2tech://"+mServerIp+"/"+mConfid+"/"+mAttendnum+"/"+mConfPasswd+"/"+mBeginTime+"/"+mEndTime+"/";
							WXMediaMessage msg = new WXMediaMessage();
							msg.title = getString(R.string.wx_meeting_message);
							msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.wx76));//微信分享缩略图
							msg.description = new StringBuilder().append(getString(R.string.sms_meetid)).append(mConfid).append("\r\n").append(getString(R.string.wx_ip_address)).append(mServerIp).toString();//微信分享内容
							msg.mediaObject = appdata;
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("appdata");
							req.message = msg;
							// WXSceneSession sends the invitation to a single chat rather than to
							// the timeline.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
							inviteDialog.dismiss();
						}
					});
					break;
				case R.id.linearLayout_02://会议信息
					mSettingPopWindow.dismiss();
					confinfoDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_confinfo, R.style.customDialog );
					confinfoDialog.show();
					TextView topic = (TextView) confinfoDialog.findViewById(R.id.confinfo_topic);
					TextView time = (TextView) confinfoDialog.findViewById(R.id.confinfo_time);
					TextView attend = (TextView) confinfoDialog.findViewById(R.id.confinfo_attendnum);
					TextView server = (TextView) confinfoDialog.findViewById(R.id.confinfo_serverip);
					topic.setText(mTopic);
					time.setText(mBeginTime+" -- "+mEndTime);
					attend.setText(mAttendnum);
					server.setText(V2Application.mServerIP);
					break;
				case R.id.linearLayout_03://文件传输
					mSettingPopWindow.dismiss();
					showFileTransportDialog();
					break;
				case R.id.linearLayout_04://退出会议
					mSettingPopWindow.dismiss();
					OpenExitDialog();
					break;
				case R.id.linearLayout_05://视频设置
					mSettingPopWindow.dismiss();
					showVideoSettingDialog();
					break;
				case R.id.linearLayout_06://语音设置
					mSettingPopWindow.dismiss();
					showAudioSettingDialog();
					break;
				case R.id.linearLayout_07://申请主席
					mSettingPopWindow.dismiss();
					// Applying is refused if this user is already chair or any chair exists; the
					// dialog opens only when no chair jid is known.
					if(mApplication.IsChair())
					{
						Toast.makeText(ConfRoomActivity.this, (int)( R.string.is_chairman ), Toast.LENGTH_SHORT).show();
					}
					else if(ConfUser.getChairManJid()!=null)
					{
						Toast.makeText(ConfRoomActivity.this, (int)( R.string.exist_chairman ), Toast.LENGTH_SHORT).show();
					}
					else
					{
						becomeChairDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_apply_chair, R.style.customDialog );
						becomeChairDialog.show();
						final EditText passwd = (EditText) becomeChairDialog.findViewById(R.id.apply_chair_passwd);
						Button bt_apply = (Button) becomeChairDialog.findViewById(R.id.bt_apply_chair);
						bt_apply.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pass = passwd.getText().toString().trim();
								// An empty or all-blank password keeps the dialog open and sends
								// nothing.
								if("".equals(pass)){
									Toast.makeText(ConfRoomActivity.this, (int)( R.string.input_chairman_pwd), Toast.LENGTH_SHORT).show();
								}else{
									MsgApplyChair mac=new MsgApplyChair();
							        mac.mMyLocate=mApplication.GetMyLocate();
							        mac.mChairPasswd = pass;
							        mApplication.EnqueueMsg(mac);
							        becomeChairDialog.dismiss();
								}
							}
						});
					}
					break;
				case R.id.linearLayout_08://视频同步
					mSettingPopWindow.dismiss();
					// Anyone may switch sync off while it is on, but only the chair may switch it
					// on. The local sync list is cleared either way.
					if(V2Application.mVideoSync)
					{
						V2Application.mVideoSync = false;
						V2Application.mVideoSyncList.removeAllElements();
						MsgConfSync msg = new MsgConfSync();
						msg.mFlag = "none";
						mApplication.EnqueueMsg( msg );
					}
					else if(mApplication.IsChair())
					{
						V2Application.mVideoSync = true;
						V2Application.mVideoSyncList.removeAllElements();
						MsgConfSync msg = new MsgConfSync();
						msg.mFlag = "sync";
						mApplication.EnqueueMsg( msg );
						
						// The list request is queued after the "sync" flag message, so the two go
						// out in that order.
						MsgConfSyncList mcs = new MsgConfSyncList();
						mApplication.EnqueueMsg(mcs);
					}
					else
					{
						Toast.makeText(ConfRoomActivity.this, (int)( R.string.be_chair_can_sync_video ), Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.btnswitchcamera:
					btnSwitchCameraClick();
					break;
				case R.id.chat_send:
					send();
					break;
				case R.id.radio_userlist:
					mFloadChange = true;
					// Pressing the already active tab only toggles a floating left column; a
					// docked column stays as it is.
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mUsers.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mUsers.setChecked(false);
								// mzhanwei is checked whenever the column hides.
								mzhanwei.setChecked(true);
							}
						}
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						layoutMode = LayoutMode.USERLIST_LAYOUT;
						openUserList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						layoutMode = LayoutMode.USERLIST_LAYOUT;
						openUserList();
						showLeftColumn();
					}
					break;
				case R.id.radio_chat:				
					// Choosing the chat tab drops any private-chat target set from the user popup
					// and sets chatFlag to 0.
					mChatToWho = "";
					mChatToText = "";
					chatFlag = 0;
					mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);
					mFloadChange = true;
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						layoutMode = LayoutMode.CHAT_LAYOUT;
						openChatPopList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						layoutMode = LayoutMode.CHAT_LAYOUT;
						openChatPopList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						chat_edit.setHint((int)R.string.chat_input_text);
						chat_edit.clearFocus();
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mChat.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mChat.setChecked(false);
								mzhanwei.setChecked(true);
							}
						}
					}
					// Runs for every layout mode, so the hint always returns to the generic prompt
					// after this tab is pressed.
					chat_edit.setHint((int)R.string.chat_input_text);
					break;
				case R.id.radio_document:	
					// Created lazily here because both branches below call OpenLastPage() on it.
					if(mApplication.mSharedManager == null)
						mApplication.mSharedManager = new SharedDocManager();
					mFloadChange = true;
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						layoutMode = LayoutMode.DOC_LAYOUT;
						openShareDocList();
						showLeftColumn();
						// The layout is looked up once and cached for later switches into document
						// mode.
						if(null == docmode_layout)
							docmode_layout = (LinearLayout)findViewById(R.id.docmode_layout);
						docmode_layout.setVisibility(View.VISIBLE);
						remoteVideoLayout.setVideoLayoutMode( 2 );
						// The window is reused across switches, but initShareDocWindow() still
						// runs on every entry to document mode.
						if(null == mSharedWin)
							mSharedWin = new SharedDocContentWindow(mConfActivity);
						mSharedWin.initShareDocWindow();
						mApplication.mSharedManager.OpenLastPage();
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mDocument.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mDocument.setChecked(false);
								mzhanwei.setChecked(true);
							}
						}
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						layoutMode = LayoutMode.DOC_LAYOUT;
						openShareDocList();
						showLeftColumn();
						if(null == docmode_layout)
							docmode_layout = (LinearLayout)findViewById(R.id.docmode_layout);
						docmode_layout.setVisibility(View.VISIBLE);
						remoteVideoLayout.setVideoLayoutMode( 2 );
						if(null == mSharedWin)
							mSharedWin = new SharedDocContentWindow(mConfActivity);
						mSharedWin.initShareDocWindow();
						mApplication.mSharedManager.OpenLastPage();
					}
					break;
				case R.id.radio_voice:
					DoVoice();
					break;
				case R.id.user_item_pop_send_message:
					mPopupMenu.dismiss();	
					mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);
					openChatPopList();
					showLeftColumn();
					layoutMode = LayoutMode.CHAT_LAYOUT;
					mChat.setChecked(true);
					mChatToText = getString(R.string.talk_to)+" "+mChatToWho+" "+getString(R.string.talking)+":";
					chat_edit.setHint(mChatToText);
					// chatFlag is 1 only after picking a user from the popup; it starts at 2 and
					// the chat tab sets it to 0.
					chatFlag=1;
					// Cast to String; a value of another type in the map would throw
					// ClassCastException.
					V2Application.mChatCurrent = (String) mCurUserState.get("name");
					break;	
				case R.id.user_item_pop_send_file:
					mPopupMenu.dismiss();
					if(!isForbid()){
						showFileChooserPop(false);
					}
					break;			
				case R.id.user_item_pop_kick_out:
					mPopupMenu.dismiss();
	    			String strMMID = (String ) mCurUserState.get( "mmid" );
					ConfUser user = mApplication.GetUserByMMid( strMMID );
					// An mmid that matches no user sends nothing, and the popup is still
					// dismissed.
					if( user != null ) {
				 		MsgKickOut msgKick = new MsgKickOut();
						msgKick.mMyLocate = mApplication.GetMyLocate();
						msgKick.mUserJid = user.GetJid();
						mApplication.EnqueueMsg(msgKick);
					}
					break;
 				case R.id.user_item_pop_replacement_chair:
 					mPopupMenu.dismiss();
 					// Only the current chair can hand over the role; otherwise the click does
 					// nothing beyond closing the popup.
 					if(mApplication.IsChair()){
	 					ConfUser curuser=mApplication.
	        					GetUserByMMid((String)mCurUserState.get("mmid"));
	 					if(curuser!=null){
	 						// Video sync is turned off locally before the chair change is queued.
	 						V2Application.mVideoSync = false;
	 						MsgConfChair msg=new MsgConfChair();
	 			    		msg.mUserJid=curuser.GetJid();
	 			    		msg.mMyLocate=mApplication.GetMyLocate();
	 			    		mApplication.EnqueueMsg(msg);
	 					}
 					}
 					break;
				default:
					break;				
			}			
		}
	}
	RadioButton mUsers;
	RadioButton mDocument, mzhanwei;
	LinearLayout linearLayout_left;
	// Starts in user-list mode, so a first press on the user tab only toggles a floating column.
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	private String mTopic,mBeginTime,mEndTime,mAttendnum,mServerIp,mConfid,mConfPasswd;
	public boolean mFloadChange = false;
	CommonDialog inviteDialog,confinfoDialog,becomeChairDialog;
	LinearLayout layout_sms,layout_wechat;
	TextView mVideoSync;
	private IWXAPI api;
	private Map<String,Object> mCurUserState;
    private PopupWindow mPopupMenu;
	private String mChatToWho = "";
	private String mChatToText = "";

	// Which panel the left column shows; each tab handler switches mode first and then opens that
	// panel.
	enum LayoutMode
	{
		USERLIST_LAYOUT,
		DOC_LAYOUT,
		CHAT_LAYOUT
	}
}
