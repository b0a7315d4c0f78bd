package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import util.MyDate;

import v2av.ConfAV;

import v2conf.ConfUser;
import v2conf.FileTransInfo;
import v2conf.V2Application;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgTransferFile;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class ConfRoomActivity extends Activity {

	public ConfAV mConfRoom = null;
	private V2Application mApplication = null;
	private ChatMsgViewAdapter mChatAdapter;// 聊天窗口使用的adapter
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();

	private ListView chat_list;
	private EditText chat_edit;
	private String contentMsg = "";
	private ConfUser mCurUser;
	private int chatFlag = 2;

	private List<File> fileList;

	private static String mLogTag = "ConfRoomActivity";

	private Map<String, Object> mCurUserState;

	
	class HeadSetPlugListenner extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Only state 0 or 1 changes the audio routing. Any other value, like the default 2,
			// leaves it as is.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 2) == 0) {
					mConfRoom.SetRoutingMode(1);
					mConfRoom.SetAecmMode(4);
				} else if (intent.getIntExtra("state", 2) == 1) {
					mConfRoom.SetRoutingMode(0);
					mConfRoom.SetAecmMode(1);
				}
			}
		}
	}

	/* 界面布局模式： 用户列表、文档、聊天 */
	enum LayoutMode {
		/* 用户列表 */
		USERLIST_LAYOUT,
		/* 文档 */
		DOC_LAYOUT,
		/* 聊天 */
		CHAT_LAYOUT
	}
	

	private class MyBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			
		}
	}

	private void initData() {
		mChatAdapter = getListAdapter(mDataArrays);
		chat_list.setAdapter(mChatAdapter);
		// With no messages this passes -1.
		chat_list.setSelection(mChatAdapter.getCount() - 1); // this will scroll
																// list view to
																// bottom
	}

	public ChatMsgViewAdapter getListAdapter(List<ChatMsgBean> data) {
		ChatMsgViewAdapter adp = new ChatMsgViewAdapter(ConfRoomActivity.this,
				data);
		adp.registerDataSetObserver(new DataSetObserver() {
		});
		return adp;
	}

	private static final int MEETING_CHAT = 0; // 公聊
	private static final int USER_CHAT = 1; // 私聊

	private String mChatToWho = "";
	private String mChatToText = "";

	private String mChatFrom = "";

	// Private messages are checked before sending: if the peer was marked as gone, the user list
	// is rescanned, and sending is refused until the peer shows up again. A null user list aborts
	// the send without any toast.
	private void send() {

		// 判断对方是否离开会议。
		if (chatFlag == USER_CHAT) {
			if (V2Application.mChatCurrentLeave == true) {
				Vector<ConfUser> mUsers = V2Application.GetApplication()
						.GetUsers();
				if (mUsers == null)
					return;

				boolean tag = false;
				for (ConfUser mUser : mUsers) {
					if (mUser.GetName().equals(V2Application.mChatCurrent)) {
						tag = true;
						break;
					}
				}
				if (tag == false) {
					Toast.makeText(this, R.string.chat_opposite_out,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					V2Application.mChatCurrentLeave = false;
				}
			}
			if (mApplication.isChatForbid() && mApplication.IsChair() == false) {
				// While chat is forbidden, a non-chair with no known state cannot send, and no
				// message is shown.
				if (mCurUserState == null)
					return;

				if (!mCurUserState.get("name").equals(mChatFrom)
						|| !mApplication.GetChairUser().GetName()
								.equals(mChatFrom)) {
					Toast.makeText(this, R.string.text_chat_forb_by_boss,
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
		}

		// Input is trimmed, so text of only spaces counts as empty and triggers the "not null"
		// toast.
		contentMsg = (chat_edit.getText()).toString().trim();
		if (contentMsg.length() > 0) {
			ChatMsgBean entity6 = new ChatMsgBean();
			// Any chatFlag other than MEETING_CHAT, including the initial 2, takes the private
			// path with mChatToWho as the target.
			if (chatFlag == MEETING_CHAT) {
				entity6.setName("[" + getString(R.string.chat_public) + "] "
						+ getString(R.string.me));
			} else {
				entity6.setName("[" + getString(R.string.chat_private) + "] "
						+ getString(R.string.me_talk_to) + mChatToWho
						+ getString(R.string.talking));
			}
			entity6.setDate(MyDate.getDate());
			entity6.setMessage(contentMsg);
			entity6.setMsgType(false);
			// The local echo is added to the list and scrolled into view before the message is
			// queued, so it shows even if delivery later fails.
			mDataArrays.add(entity6);
			mChatAdapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
			chat_list.setSelection(chat_list.getCount() - 1); // 发送一条消息时，ListView显示选择最后一项
			MsgChatMessage msg = new MsgChatMessage();
			if (chatFlag == MEETING_CHAT) {
				Log.i(mLogTag, " -------- 公聊 --------");
				// Group messages go to this user's location as is. Private ones append "/" and the
				// peer name, e.g. "L" and "bob" give "L/bob".
				msg.mTo = V2Application.GetApplication().GetMyLocate();
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.GROUPCHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(R.string.chat_input_text);
				entity6.setFlag("groupchat");
			} else {
				Log.i(mLogTag, " ******** 私聊 ***********");
				msg.mTo = V2Application.GetApplication().GetMyLocate() + "/"
						+ mChatToWho;
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.CHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(mChatToText);
				entity6.setFlag("chat");
			}

		} else {
			Toast.makeText(this, R.string.chat_text_notnull, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private String mServerIp;
	private String mConfid;
	private String mConfPasswd;
	private String mTopic;

	private void sendSMS() {

		// "smsto:" has no number, so the user picks the recipient in the SMS app. Unset fields
		// appear as "null" in the body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra(
				"sms_body",

				getString(R.string.sms_welcome) + "IP:" + mServerIp + ", "
						+ getString(R.string.sms_meetname) + mTopic + ", "
						+ getString(R.string.sms_meetid) + mConfid + ", "
						+ getString(R.string.meeting_pwd) + mConfPasswd);
		startActivity(mIntent);
	}

	/**** 弹出文件选择窗口 ******/

	private PopupWindow fileSaveWindow;
	private FileChooserAdapter fileSaveAdapter;
	private TextView folder_path_textview; // 文件夹路径
	private Button button_save;

	@SuppressWarnings("deprecation")
	private void showFileChooserPop(final boolean flag) {

		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fileSaveView = factory.inflate(R.layout.file_chooser, null, true);
		ListView folderNFile_listview = (ListView) fileSaveView
				.findViewById(R.id.listFiles);
		button_save = (Button) fileSaveView.findViewById(R.id.btn_save);

		String filePath = Environment.getExternalStorageDirectory().getPath();
		Log.i(mLogTag, "filePath = " + filePath);
		int position = 0;

		File mfile = new File(filePath);
		// If the start path is a file, its parent folder is listed and that file is preselected.
		if (mfile.isFile()) {
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
			fileList = getDirs(filePath);
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).getName().equals(fileName)) {
					position = i;
				}
			}
		} else {
			fileList = getDirs(filePath);
		}

		fileSaveAdapter = new FileChooserAdapter(this, fileList);
		folderNFile_listview.setAdapter(fileSaveAdapter);
		Log.i("ConfUserListWindow", "~~" + position);
		folderNFile_listview.setSelection(position);

		folderNFile_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(isForbid()) {
							return;
						}
						if (fileList.get(position).isDirectory()) {
							String tmp = folder_path_textview.getText()
									.toString();
							File file = new File(tmp);
							// When the path field holds a previously chosen file, its last segment
							// is replaced, not extended, e.g. "/a/x.txt" and folder "b" give
							// "/a/b".
							if (file.isFile()) {
								tmp = tmp.substring(0, tmp.lastIndexOf("/"));
								tmp += "/" + fileList.get(position).getName();
							} else {

								// The trailing slash is dropped so joining never yields "//".
								if (tmp.endsWith("/")) {
									tmp = tmp.substring(0, tmp.length() - 1);
								}
								tmp += "/" + fileList.get(position).getName();
							}
							fileList = getDirs(tmp);
							folder_path_textview.setText(tmp);

							button_save.setEnabled(false);

							// Entering a folder clears the selection, and Save stays off until a
							// file is picked.
							fileSaveAdapter.setSelectedPosition(-1);
							fileSaveAdapter.setFileList(fileList);
							fileSaveAdapter.notifyDataSetChanged();
						} else {
							String tmp = folder_path_textview.getText()
									.toString();
							File file = new File(tmp);
							if (file.isFile()) {
								tmp = tmp.substring(0, tmp.lastIndexOf("/"));
								tmp += "/" + fileList.get(position).getName();
							} else {
								tmp = folder_path_textview.getText().toString();
								if (tmp.endsWith("/")) {
									tmp = tmp.substring(0, tmp.length() - 1);
								}
								tmp += "/" + fileList.get(position).getName();
							}

							folder_path_textview.setText(tmp);
							button_save.setEnabled(true);

							fileSaveAdapter.setSelectedPosition(position);
							fileSaveAdapter.notifyDataSetChanged();
						}

					}

				});

		// The click listeners read this field only when clicked, so assigning it after they are
		// set is enough.
		folder_path_textview = (TextView) fileSaveView
				.findViewById(R.id.folder_path);
		folder_path_textview.setText(filePath);

		Button back_to_parent_folder_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_parent_folder);
		back_to_parent_folder_imagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fileSaveAdapter.setSelectedPosition(-1);
				button_save.setEnabled(false);
				Log.i(mLogTag, "路径：" + folder_path_textview.getText().toString());
				// Navigation stops at "/storage" or an empty path, and the popup closes instead of
				// going higher.
				if ("/storage/".equalsIgnoreCase(folder_path_textview.getText().toString()) || 
						"/storage".equalsIgnoreCase(folder_path_textview.getText().toString()) || 
						"".equalsIgnoreCase(folder_path_textview.getText().toString())) {
					if(fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
					return;
				}
				String tmp = folder_path_textview.getText().toString();
				if (tmp.endsWith("/")) {
					tmp = tmp.substring(0, tmp.length() - 1);
				}
				// Drops the last segment, e.g. "/storage/emulated/0" becomes "/storage/emulated".
				// A selected file goes to its folder.
				int pos = tmp.lastIndexOf("/");
				tmp = tmp.substring(0, pos);

				folder_path_textview.setText(tmp);
				fileList = getDirs(tmp);
				fileSaveAdapter.setFileList(fileList);

				fileSaveAdapter.notifyDataSetChanged();
			}
		});
		Button back_to_chat_win_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_chat_win);
		back_to_chat_win_imagebutton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (fileSaveWindow != null) {
							fileSaveWindow.dismiss();
						}
					}
				});
		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isForbid()) {
					return;
				}
				String filePath = folder_path_textview.getText().toString();
				File file = new File(filePath);
				if (file.isDirectory()) {
					Toast.makeText(ConfRoomActivity.this,
							getString(R.string.plz_choose_a_file),
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences sharePreferences = getSharedPreferences(
							"V2conference", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = sharePreferences.edit();
					editor1.putString("transFilePath", filePath);
					// commit() writes synchronously, so the path is stored before the transfer is
					// queued.
					editor1.commit();

					// One timestamp is shared by the local record and the outgoing message so they
					// match.
					Calendar cd = Calendar.getInstance();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss", Locale.getDefault());
					String strTime = formatter.format(cd.getTime());
					FileTransInfo lInfo = new FileTransInfo();
					lInfo.mFilePath = filePath;
					if (flag == true) {
						lInfo.mToUserName = "";
					} else {
						lInfo.mToUserName = mCurUser.GetName();
					}
					lInfo.mTime = strTime;
					// length() returns 0 for a missing file, and that size is still recorded and
					// sent.
					lInfo.mFileSize = file.length();
					lInfo.mSendFileToAll = flag;
					mApplication.AddTransFileInfo(lInfo);

					MsgTransferFile lMsg = new MsgTransferFile();

					lMsg.mConfID = mApplication.mConfId;
					lMsg.mFileSize = file.length();
					lMsg.mFilePath = filePath;
					lMsg.mTime = strTime;
					
					// Logged-in users send under their real name. Others use the conference member
					// name.
					if(V2Application.mHasLogin){
						lMsg.mMyName = V2Application.mRealName;
					} else {
						lMsg.mMyName = mApplication.mMySelf.GetName();
					}

					mApplication.EnqueueMsg(lMsg);

					if (fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
				}

			}
		});

		View parentView = findViewById(R.id.confroom);
		fileSaveWindow = new PopupWindow(fileSaveView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// A background drawable must be set for outside touches and the back key to dismiss the
		// popup.
		fileSaveWindow.setOutsideTouchable(true);
		fileSaveWindow.setBackgroundDrawable(new ColorDrawable(0));
		fileSaveWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
			}

		});

		fileSaveWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		fileSaveWindow.update();
	}

	// Returns the folders first, then the files, each in listFiles order (unsorted). An unreadable
	// path or one that is not a folder yields an empty list.
	private List<File> getDirs(String ipath) {
		List<File> resultList = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		List<File> filess = new ArrayList<File>();
		File dir = new File(ipath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					dirs.add(f);
				}
				if (f.isFile()) {
					filess.add(f);
				}
			}
		}
		resultList.addAll(dirs);
		resultList.addAll(filess);
		return resultList;
	}

	// The chair is never blocked. Others get a toast whenever file transfer is forbidden.
	private boolean isForbid() {
		boolean flag = false;
		if (mApplication.IsChair() == false) {
			if (mApplication.isTransferFileForbid()) {
				Toast.makeText(this, getString(R.string.file_transfer_forb_by_boss),
						Toast.LENGTH_SHORT).show();
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	public class FileUploadAndDownload {
		public boolean isDownload = true;
		public String mFromUser = null;
		public String mDesc = null;
		public int mSize = 0;

		public String mJid = null;
		public String mConfID = null;
		public String mFilePath = null;
		public String mType = null;
		public int downloadStatic = 0;
	}

	RadioButton mUsers;

}
