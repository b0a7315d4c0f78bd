package v2conf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.v2.URLEnterMeeting;
import com.v2.phone.MeetingInfo;
import com.v2.phone.R;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lantanor.ConfRoomActivity;
import v2conf.message.Messages;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgConfEnter;
import v2stub.StandIn;
import v2stub.Store;

/**
 * A participant as a plain socket client of the conference server (frames: a Messages type, then its payload),
 * and what the conference tests share: the stand-in in-process, a conference of their own, waiting on the
 * paused main looper, entering the room through MeetingInfo.
 */
public class Participant {
	public static final String CHAIR_PWD = "654321";
	private static int mNextConf = 700000;
	private static String mConf, mPwd;	// the conference NewConf made last
	public static final List<Participant> mAll = new ArrayList<Participant>();	// those made since CloseAll

	private final Socket mSocket;
	private final ObjectOutputStream mOut;
	private final ObjectInputStream mIn;
	public MsgConfEnter mRoom;		// the room as the server gave it; null if refused
	public Object mLast;			// payload of the frame read last

	public Participant(String confId, String nick, String pwd) throws Exception {
		this(confId, nick, pwd, null);
	}

	// entering with a web account (may be null)
	public Participant(String confId, String nick, String pwd, String userName) throws Exception {
		mSocket = new Socket("127.0.0.1", 5222);
		mSocket.setSoTimeout(5000);
		mOut = new ObjectOutputStream(mSocket.getOutputStream());
		mIn = new ObjectInputStream(mSocket.getInputStream());
		MsgConfEnter e = new MsgConfEnter();
		e.mConfId = confId;
		e.mNickName = nick;
		e.mConfPwd = pwd;
		e.mUserName = userName;
		Send(Messages.Msg_ConfEnter, e);
		if (Read() == Messages.Msg_ConfEnter) {
			mRoom = (MsgConfEnter) mLast;
		}
		mAll.add(this);
	}

	// a participant of the conference NewConf made last
	public static Participant Join(String nick) throws Exception {
		return new Participant(mConf, nick, mPwd);
	}

	public void Send(Messages type, Serializable msg) throws IOException {
		mOut.writeObject(type);
		mOut.writeObject(msg);
		mOut.flush();
		mOut.reset();
	}

	public Messages Read() throws Exception {
		Messages type = (Messages) mIn.readObject();
		mLast = mIn.readObject();
		return type;
	}

	// takes the chair with its password; returns once the app knows
	public void TakeChair() throws Exception {
		MsgApplyChair a = new MsgApplyChair();
		a.mChairPasswd = CHAIR_PWD;
		Send(Messages.Msg_ApplyChair, a);
		Until(() -> mRoom.mJid.equals(ConfUser.getChairManJid()));
	}

	// reads until a frame of that type comes
	public Object ReadUntil(Messages type) throws Exception {
		while (Read() != type) {
		}
		return mLast;
	}

	// stores data in the server's file store; gives its id there
	public String Upload(byte[] data) throws IOException {
		File f = File.createTempFile("upload", null);
		Files.write(f.toPath(), data);
		return FileDownloadThread.fileUploadFromFile(mRoom.mFileURL, f.getPath());
	}

	public void Close() throws IOException {
		mSocket.close();
	}

	public static void CloseAll() throws IOException {
		for (Participant p : mAll) {
			p.Close();
		}
		mAll.clear();
	}

	// a new conference (chair password CHAIR_PWD) in the stand-in's store, the app pointed at the stand-in as a
	// guest; remove it with DropConf
	public static String NewConf(String topic, String pwd) throws IOException {
		V2Application.mServerIP = "127.0.0.1";
		V2Application.mServerList.clear();
		V2Application.mSelection = 0;
		V2Application.mHasLogin = false;
		Serve();
		V2Application.mServerPort = "" + StandIn.mWebPort;
		Store.Conf c = new Store.Conf();
		c.confid = "" + mNextConf++;
		c.topic = c.subject = topic;
		c.confpwd = pwd;
		c.chairmanpwd = CHAIR_PWD;
		c.confType = "publicconf";
		c.hoster = "alice";
		c.begintime = "2030-01-01 10:00:00";
		c.endtime = "2030-01-01 12:00:00";
		c.maxclient = "10";
		StandIn.mStore.mConfs.put(c.confid, c);
		mPwd = pwd;
		return mConf = c.confid;
	}

	// the stand-in in-process, its web service on a free port
	public static void Serve() throws IOException {
		if (StandIn.mStore == null) {
			ServerSocket s = new ServerSocket(0);
			int port = s.getLocalPort();
			s.close();
			StandIn.start("127.0.0.1", port);
		}
	}

	public static void DropConf(String confId) {
		StandIn.mStore.mConfs.remove(confId);
		V2Application.GetApplication().ReleaseConf();
		V2Application.mLaunchFromURL = false;
	}

	// runs the main looper until cond holds (at most 10 s)
	public static void Until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	// MeetingInfo opened as the list opens it
	public static MeetingInfo Info(String confId) {
		Store.Conf c = StandIn.mStore.Conf(confId);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MeetingInfo.class).putExtra("topic", c.topic)
				.putExtra("confid", confId).putExtra("begintime", c.begintime).putExtra("endtime", c.endtime)
				.putExtra("subject", c.subject).putExtra("passwd", c.confpwd).putExtra("chairmanpwd", c.chairmanpwd)
				.putExtra("confType", c.confType).putExtra("attendnum", c.maxclient).putExtra("bandwidth", c.bandwidth)
				.putExtra("hoster", c.hoster);
		return Robolectric.buildActivity(MeetingInfo.class, i).setup().get();
	}

	// enters as a guest from the meeting's info screen and opens the room the app starts
	public static ConfRoomActivity EnterRoom(String confId, String pwd, String nick) throws InterruptedException {
		MeetingInfo m = Info(confId);
		((EditText) m.findViewById(R.id.Login_confusername)).setText(nick);
		((EditText) m.findViewById(R.id.Login_confpasswd)).setText(pwd);
		m.findViewById(R.id.meetingroom_login).performClick();
		Until(m::isFinishing);
		return OpenRoom();
	}

	// a v2tech link tapped
	public static URLEnterMeeting Link(String uri) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), URLEnterMeeting.class);
		return Robolectric.buildActivity(URLEnterMeeting.class, i).setup().get();
	}

	// the room V2Application started after a successful enter
	public static ConfRoomActivity OpenRoom() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !ConfRoomActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue(i != null && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return Robolectric.buildActivity(ConfRoomActivity.class, i).setup().get();
	}

	// the room's "more" popup, opened afresh
	public static View More(ConfRoomActivity room) {
		PopupWindow w = shadowOf(room.getApplication()).getLatestPopupWindow();
		if (w != null) {
			w.dismiss();
		}
		shadowOf(room).clickMenuItem(R.id.bar_meeting_more);
		return shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
	}

	// I apply for the chair in the room with that password
	public static void ApplyChair(ConfRoomActivity room, String pwd) {
		More(room).findViewById(R.id.linearLayout_07).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.apply_chair_passwd)).setText(pwd);
		d.findViewById(R.id.bt_apply_chair).performClick();
	}

	// the names the room's participant list shows
	public static List<String> Names(ConfRoomActivity room) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = ((ListView) room.findViewById(R.id.listview)).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			names.add((String) ((Map<?, ?>) a.getItem(i)).get("name"));
		}
		return names;
	}

	public static boolean Started(Activity from, Class<?> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i != null && c.getName().equals(i.getComponent().getClassName());
	}
}
