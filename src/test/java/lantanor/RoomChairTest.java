/*
 * Drives a conference room activity under Robolectric against participants created through
 * Participant, covering chair control, raise hand and roll call, the SMS invite, the conference
 * info dialog, device and server events, and the reasons the room is left. Each test creates its
 * conference in setUp, lets the other participants join, then enters as Ann and sees the roster
 * reach the expected size before acting. The test side sends protocol messages as another
 * participant and reads back what the room sent, while the room's reaction is checked through
 * Robolectric's shadows of toasts, dialogs and popup windows. tearDown closes every participant
 * and drops whatever conference mConf names at that moment.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.ApplyChair;
import static v2conf.Participant.Join;
import static v2conf.Participant.More;
import static v2conf.Participant.Names;
import static v2conf.Participant.Until;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.phone.ConferenceList;
import com.v2.phone.R;
import com.v2.webservice.WebService;

import java.io.EOFException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import v2conf.ConfUser;
import v2conf.Participant;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgConfChair;
import v2conf.message.MsgConfKick;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgConfSyncList;
import v2conf.message.MsgKickOut;
import v2conf.message.MsgRaisingHand;
import v2conf.message.MsgWbCtrl;
import v2stub.StandIn;

/** The room's chair, raise hand and roll call, SMS invite, conference info, server events. */
@RunWith(RobolectricTestRunner.class)
public class RoomChairTest {
	/**
	 * Id of the conference under test; a test may reassign it so tearDown drops the latest one.
	 */
	private String mConf;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Weekly sync", "4321");
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	/**
	 * Enters as Ann and returns only once the name list holds users rows, so the count must
	 * include Ann herself.
	 */
	private ConfRoomActivity Enter(int users) throws Exception {
		ConfRoomActivity room = Participant.EnterRoom(mConf, "4321", "Ann");
		Until(() -> Names(room).size() == users);
		return room;
	}

	// a long press on the user's row, then that item of the user menu
	private static void UserMenu(ConfRoomActivity room, String name, int item) {
		ListView l = room.findViewById(R.id.listview);
		// The row index is the name's position in Names, so the name must be listed or the index
		// is -1.
		l.getOnItemLongClickListener().onItemLongClick(l, null, Names(room).indexOf(name), 0);
		// The user menu is taken from the latest popup window, so it must be the one the long
		// press just opened.
		shadowOf(room.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so icons compare as
	 * R.drawable ids.
	 */
	private static int Icon(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String Text(View v, int id) {
		TextView t = v.findViewById(id);
		// Returns null when the view has no such TextView, letting callers test for a dialog's
		// shape.
		return t == null ? null : t.getText().toString();
	}

	// the dialog shown last
	private static View Shown() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static String Toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Passes when the room shows the given toast, finishes and has started ConferenceList.
	 */
	private static void Left(ConfRoomActivity room, int toast) throws InterruptedException {
		Until(() -> room.getString(toast).equals(Toast()));
		Until(room::isFinishing);
		assertTrue(Participant.Started(room, ConferenceList.class));
	}

	// ---- chair ----
	@Test
	public void chairSyncsKicksAndHandsOver() throws Exception {
		Participant bob = Join("Bob");
		Participant carol = Join("Carol");
		ConfRoomActivity room = Enter(3);
		V2Application app = V2Application.GetApplication();
		// not the chair, Bob can neither take the chair nor kick
		MsgConfChair take = new MsgConfChair();
		take.mUserJid = bob.mRoom.mJid;
		bob.Send(Messages.Msg_ConfChair, take);
		MsgKickOut kick = new MsgKickOut();
		kick.mUserJid = carol.mRoom.mJid;
		bob.Send(Messages.Msg_KickOut, kick);
		// Ann applies with the correct chair password; the toast and the chair icon in the "more"
		// view follow.
		ApplyChair(room, Participant.CHAIR_PWD);
		Until(app::IsChair);
		assertNotNull(app.GetUserByName("Carol"));
		assertEquals(room.getString(R.string.become_chair_control_all), Toast());
		assertEquals(R.drawable.bar_setting_chair_yes, Icon(More(room), R.id.img_imchair));

		// video sync on, then off; the others are told
		More(room).findViewById(R.id.linearLayout_08).performClick();
		assertTrue(((MsgConfSync) bob.ReadUntil(Messages.Msg_ConfSync)).mSync);
		bob.ReadUntil(Messages.Msg_ConfSyncList);
		View more = More(room);
		assertEquals(R.drawable.bar_setting_video_sync_on, Icon(more, R.id.img_videosync));
		assertEquals(room.getString(R.string.stop_sync_video), Text(more, R.id.textview_videosync));
		more.findViewById(R.id.linearLayout_08).performClick();
		assertFalse(((MsgConfSync) bob.ReadUntil(Messages.Msg_ConfSync)).mSync);
		assertEquals(R.drawable.bar_setting_video_sync_off, Icon(More(room), R.id.img_videosync));

		// Carol is kicked out: she is told and the list drops her
		UserMenu(room, "Carol", R.id.user_item_pop_kick_out);
		// The kicked participant receives the reason text, then her stream ends with EOFException
		// when read again.
		assertEquals("Chair Kick you out!", ((MsgConfKick) carol.ReadUntil(Messages.Msg_ConfKick)).mReason);
		assertThrows(EOFException.class, () -> carol.ReadUntil(null));	// and her connection is closed
		Until(() -> Names(room).equals(List.of("Ann", "Bob")));

		// the chair goes to Bob, who kicks me out
		UserMenu(room, "Bob", R.id.user_item_pop_replacement_chair);
		// The handover is sent to Bob, and the room then reports Bob's jid as chairman before he
		// kicks Ann.
		assertEquals(bob.mRoom.mJid, bob.ReadUntil(Messages.Msg_ConfChair));
		Until(() -> bob.mRoom.mJid.equals(ConfUser.getChairManJid()));
		MsgKickOut k = new MsgKickOut();
		k.mUserJid = app.mJID;
		bob.Send(Messages.Msg_KickOut, k);
		Left(room, R.string.kickout_by_chairman);
	}

	// in sync mode the others watch exactly the chair's sync list
	@Test
	public void syncListIsWhatTheOthersWatch() throws Exception {
		Participant bob = Join("Bob");
		Participant carol = Join("Carol");
		ConfRoomActivity room = Enter(3);
		bob.TakeChair();
		MsgConfSync sync = new MsgConfSync();
		sync.mFlag = "sync";
		bob.Send(Messages.Msg_ConfSync, sync);
		MsgConfSyncList list = new MsgConfSyncList();
		// The device MMID put in the sync list is the one the room must open, so the player slot
		// is checked against it.
		String dev = carol.mRoom.mUsers.lastElement().Devices().get(0).mMMID;
		list.mNormalMMIDs = new Vector<String>(List.of(dev));
		bob.Send(Messages.Msg_ConfSyncList, list);
		Until(() -> room.remoteVideoLayout.getChildCount() == 1);
		assertEquals(dev, room.mConfRoom.mVideoPlayerInfos.get(0).usedMMID);
		// Sending an emptied list closes the synced video, taking the layout back to zero
		// children.
		list.mNormalMMIDs.clear();
		bob.Send(Messages.Msg_ConfSyncList, list);
		Until(() -> room.remoteVideoLayout.getChildCount() == 0);
	}

	// ---- raise hand and roll call ----
	@Test
	public void chairAsksForHandsAndCallsTheRoll() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(2);
		bob.TakeChair();

		bob.Send(Messages.Msg_RaisingHand, new MsgRaisingHand());
		// The hands-up dialog is identified by its title; OK sends a RaisingHand from Ann
		// addressed to the chair Bob.
		Until(() -> room.getString(R.string.hands_up).equals(Text(Shown(), R.id.titleText)));
		Shown().findViewById(R.id.okbut).performClick();
		MsgRaisingHand hand = (MsgRaisingHand) bob.ReadUntil(Messages.Msg_RaisingHand);
		assertEquals("Ann", hand.mFromUser);
		assertEquals("Bob", hand.mTo);

		MsgCallingName call = new MsgCallingName();
		call.mNames = new Vector<String>(List.of("Ann", "Dan"));
		bob.Send(Messages.Msg_CallingName, call);
		Until(() -> room.getString(R.string.callingname).equals(Text(Shown(), R.id.titleText)));
		Shown().findViewById(R.id.okbut).performClick();
		assertEquals("Ann", ((MsgCallingName) bob.ReadUntil(Messages.Msg_CallingName)).mFromUser);

		// A roll-call result maps mTotal 2, mRegistered 1 and mNotAttend 1 to the due, actual and
		// not-attended fields of the result dialog.
		MsgCallingName result = new MsgCallingName();
		result.mTotal = 2;
		result.mRegistered = 1;
		result.mNotAttend = 1;
		bob.Send(Messages.Msg_CallingName, result);
		// The wait is on due_num existing, since the earlier calling dialog is still the latest
		// until the result one appears.
		Until(() -> Shown().findViewById(R.id.due_num) != null);
		assertEquals("2", Text(Shown(), R.id.due_num));
		assertEquals("1", Text(Shown(), R.id.actual_num));
		assertEquals("1", Text(Shown(), R.id.not_attend_num));
	}

	// ---- invite by SMS ----
	@Test
	public void inviteBySmsOrNoSimToast() throws Exception {
		ConfRoomActivity room = Enter(1);
		TelephonyManager tm = (TelephonyManager) room.getSystemService(Context.TELEPHONY_SERVICE);
		// With a ready SIM the invite starts an ACTION_SENDTO whose sms_body must carry the
		// server, topic, conference id and password.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		More(room).findViewById(R.id.linearLayout_01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_sms).performClick();
		Intent sms = shadowOf(room).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String body = sms.getStringExtra("sms_body");
		for (String s : new String[] { "127.0.0.1", "Weekly sync", mConf, "4321" }) {
			assertTrue(body, body.contains(s));
		}

		// With the SIM absent the room toasts no_simcard, and getNextStartedActivity is null
		// because the earlier intent was already taken off the queue.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		More(room).findViewById(R.id.linearLayout_01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_sms).performClick();
		assertEquals(room.getString(R.string.no_simcard), Toast());
		assertNull(shadowOf(room).getNextStartedActivity());
	}

	// ---- conference info ----
	@Test
	public void conferenceInfoShowsTopicTimesCountAndServer() throws Exception {
		ConfRoomActivity room = Enter(1);
		More(room).findViewById(R.id.linearLayout_02).performClick();
		View d = Shown();
		// The time field joins start and end with " -- " in yyyy-MM-dd HH:mm:ss form.
		assertEquals("Weekly sync", Text(d, R.id.confinfo_topic));
		assertEquals("2030-01-01 10:00:00 -- 2030-01-01 12:00:00", Text(d, R.id.confinfo_time));
		assertEquals("10", Text(d, R.id.confinfo_attendnum));
		assertEquals("127.0.0.1", Text(d, R.id.confinfo_serverip));
	}

	// ---- server events ----
	@Test
	public void headsetWhiteboardLinkErrorAndTheConferenceEnd() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(2);
		Object av = room.mConfRoom;
		// headset out: speaker; in: earpiece route
		room.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Until(() -> (int) ReflectionHelpers.getField(av, "mAecmMode") == 4);
		assertEquals(1, (int) ReflectionHelpers.getField(av, "mRoutingMode"));
		room.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Until(() -> (int) ReflectionHelpers.getField(av, "mAecmMode") == 1);
		assertEquals(0, (int) ReflectionHelpers.getField(av, "mRoutingMode"));

		// Bob asks for whiteboard control, I as chair grant it, he releases it: his row's icon
		ApplyChair(room, Participant.CHAIR_PWD);
		Until(V2Application.GetApplication()::IsChair);
		ListView l = room.findViewById(R.id.listview);
		MsgWbCtrl wb = new MsgWbCtrl();
		wb.mPurpose = MsgWbCtrl.Purpose.APPLY;
		wb.mUserJID = bob.mRoom.mJid;
		bob.Send(Messages.Msg_WbCtrl, wb);
		Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Row 1 is Bob, Ann being row 0; the whiteboard icon is set once control is granted and
		// cleared on release.
		Until(() -> ((ImageView) l.getAdapter().getView(1, null, l).findViewById(R.id.userlist_wbctrl)).getDrawable() != null);
		wb.mPurpose = MsgWbCtrl.Purpose.RELEASE;
		bob.Send(Messages.Msg_WbCtrl, wb);
		Until(() -> ((ImageView) l.getAdapter().getView(1, null, l).findViewById(R.id.userlist_wbctrl)).getDrawable() == null);

		// I watch Bob's video; his link breaks: the transport is dropped
		Map<?, ?> trans = ReflectionHelpers.getField(av, "mTransports");
		l.performItemClick(null, 1, 0);
		Until(() -> trans.size() == 1);
		bob.Close();
		Until(trans::isEmpty);

		// the end time comes: a warning, then the leave
		StandIn.mStore.Conf(mConf).endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + 3000));
		Until(() -> room.getString(R.string.meeting_willbe_end).equals(Toast()));
		Left(room, R.string.meeting_end);
	}

	// ---- rules: the chair password, one chair ----
	@Test
	public void chairPasswordIsCheckedAndThereIsOneChair() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Enter(2);
		// A single space counts as no password: the room toasts input_chairman_pwd and keeps the
		// dialog open.
		ApplyChair(room, " ");
		assertEquals(room.getString(R.string.input_chairman_pwd), Toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ApplyChair(room, "000");
		Until(() -> room.getString(R.string.failed_to_moderator).equals(Toast()));

		bob.TakeChair();
		// linearLayout_07 is the apply-for-chair entry: with Bob as chair it toasts
		// exist_chairman, once Ann is chair it toasts is_chairman.
		More(room).findViewById(R.id.linearLayout_07).performClick();
		assertEquals(room.getString(R.string.exist_chairman), Toast());

		// Bob hands the chair to me
		MsgConfChair c = new MsgConfChair();
		c.mUserJid = V2Application.GetApplication().mJID;
		bob.Send(Messages.Msg_ConfChair, c);
		Until(V2Application.GetApplication()::IsChair);
		More(room).findViewById(R.id.linearLayout_07).performClick();
		assertEquals(room.getString(R.string.is_chairman), Toast());
	}

	// ---- rules: leave reasons ----
	@Test
	public void deletedConferenceOrSameAccountElsewhereSendsMeAway() throws Exception {
		Join("Bob");
		ConfRoomActivity room = Enter(2);
		WebService ws = WebService.GetWebServiceInstance();
		// The account must sign in with result 0 before deleteConference can return 1 and remove
		// the room.
		assertEquals(0, ws.LoginOrQuery("127.0.0.1", "alice", "alice123", 0, null));
		assertEquals(1, ws.deleteConference(mConf, null));
		Left(room, R.string.meetingdelete_by_admin);

		// signed in as alice, I enter; alice enters again elsewhere
		Until(() -> V2Application.GetApplication().mJID == null);
		// The deleted conference cannot be entered again, so a new one is made and mConf updated
		// for tearDown.
		mConf = Participant.NewConf("Weekly sync", "4321");
		V2Application.mHasLogin = true;
		V2Application.mRealName = "Alice Wang";	// my nickname when signed in
		ConfRoomActivity again = Enter(1);
		// A second participant signed in as the same account enters, which sends the first room
		// away.
		new Participant(mConf, "Ann2", "4321", "alice");
		Left(again, R.string.user_login_in_other_areas);
		// Login state is static, so it is undone here for the tests that follow.
		ws.LogOut();
		V2Application.mHasLogin = false;
	}
}
