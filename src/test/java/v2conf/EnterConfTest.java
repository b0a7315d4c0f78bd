package v2conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static v2conf.Participant.Link;
import static v2conf.Participant.Until;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.v2.URLEnterMeeting;
import com.v2.phone.MeetingInfo;
import com.v2.phone.R;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lantanor.ConfRoomActivity;
import v2stub.StandIn;

/** Entering a conference: from the meeting's info screen and from a v2tech link. */
@RunWith(RobolectricTestRunner.class)
public class EnterConfTest {
	private String mConf;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Design review", "123456");
	}

	@After
	public void tearDown() {
		Participant.DropConf(mConf);
	}

	// ---- enter from meeting info ----
	@Test
	public void guestOrSignedInEntersFromMeetingInfo() throws Exception {
		MeetingInfo m = Participant.Info(mConf);
		EditText nick = m.findViewById(R.id.Login_confusername), pwd = m.findViewById(R.id.Login_confpasswd);
		View login = m.findViewById(R.id.meetingroom_login);
		// With the nickname empty the screen stops at its first check and asks for one.
		login.performClick();
		assertEquals(m.getString(R.string.meeting_inputnickname), ShadowToast.getTextOfLatestToast());
		nick.setText("Ann&Bob");
		login.performClick();
		// An & in the nickname, and then one in the password, are each refused with a message of
		// their own.
		assertEquals(m.getString(R.string.illegal_nickname), ShadowToast.getTextOfLatestToast());
		nick.setText("Ann");
		pwd.setText("12&34");
		login.performClick();
		assertEquals(m.getString(R.string.servicecode_401617), ShadowToast.getTextOfLatestToast());

		// a wrong password: the busy dialog closes, the user stays on the screen
		pwd.setText("999999");
		login.performClick();
		// The busy dialog is the latest dialog while the attempt runs; it must close by itself
		// once the server refuses.
		AlertDialog busy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		Until(() -> !busy.isShowing());
		assertEquals(m.getString(R.string.conf_wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		assertNull(V2Application.GetApplication().mJID);

		// cancel drops the attempt even when the server would let me in
		pwd.setText("123456");
		login.performClick();
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// The busy dialog's positive button is the one that cancels.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the server's answer, which would admit Ann, time to arrive, so the checks below
		// show the cancel held and not just that the answer wasn't in yet.
		Thread.sleep(300);
		Until(() -> !again.isShowing());
		assertFalse(m.isFinishing());
		assertNull(V2Application.GetApplication().mJID);

		// the right one: the details are saved and the room opens
		login.performClick();
		Until(m::isFinishing);
		assertEquals("Design review", MyUtils.getConfInfo(m).get("mTopic"));
		assertEquals("Ann", V2Application.mLastNickname);
		assertEquals(mConf, V2Application.GetApplication().mConfId);
		// Takes the room's start intent, skipping any other started activities, and checks it
		// carries FLAG_ACTIVITY_NEW_TASK.
		Participant.OpenRoom();

		// signed in: the real name, with the web account (a registered-only conference takes it)
		V2Application.GetApplication().ReleaseConf();
		StandIn.mStore.Conf(mConf).confType = "innerconf";
		V2Application.mHasLogin = true;
		V2Application.mRealName = "Bob Li";
		assertEquals(0, WebService.GetWebServiceInstance().LoginOrQuery("127.0.0.1", "bob", "bob123", 0, null));
		m = Participant.Info(mConf);
		((EditText) m.findViewById(R.id.Login_confpasswd)).setText("123456");
		m.findViewById(R.id.meetingroom_login).performClick();
		Until(m::isFinishing);
		assertEquals("Bob Li", V2Application.GetApplication().mMySelf.GetName());
		WebService.GetWebServiceInstance().LogOut();
	}

	// ---- enter from a v2tech link ----
	@Test
	public void linkEntersOrIsRefused() throws Exception {
		URLEnterMeeting a = Link("v2tech://127.0.0.1/" + mConf + "/Ann/123456/");
		Until(a::isFinishing);
		assertTrue(V2Application.mLaunchFromURL);
		assertEquals(mConf, MyUtils.getConfInfo(a).get("mRoomId"));
		assertEquals("Ann", V2Application.GetApplication().mMySelf.GetName());
		ConfRoomActivity room = Participant.OpenRoom();
		assertEquals("Design review", ((TextView) room.getActionBar().getCustomView()).getText().toString());
		// The attendee count saved is the conference's maxclient, 10, set by NewConf.
		assertEquals("10", MyUtils.getConfInfo(a).get("mAttendnum"));
		V2Application.GetApplication().ReleaseConf();

		// refused: the server's reason is shown
		StandIn.mStore.Conf(mConf).confType = "innerconf";
		a = Link("v2tech://127.0.0.1/" + mConf + "/Ann/123456/");
		Until(a::isFinishing);
		assertEquals(a.getString(R.string.conf_only_registered), ShadowToast.getTextOfLatestToast());
		// a user name without its password
		a = Link("v2tech://127.0.0.1/" + mConf + "/Ann/123456/bob/");
		Until(a::isFinishing);
		assertEquals(a.getString(R.string.conf_only_registered), ShadowToast.getTextOfLatestToast());

		// A link with only a host, and one with the id 12ab56, both get the URL error, and the
		// screen closes.
		a = Link("v2tech://127.0.0.1");
		assertEquals(a.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
		a = Link("v2tech://127.0.0.1/12ab56/Ann/");
		assertEquals(a.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// A host in the reserved .invalid domain can't be resolved, which gives the IDN message
		// and closes the screen.
		a = Link("v2tech://no-such-host.invalid/" + mConf + "/Ann/");
		assertEquals(a.getString(R.string.paser_IDN_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
