/*
 * Drives the conference list, sign-in, server settings, create, info, modify and delete screens
 * against the StandIn web service, whose conferences and users live in StandIn.mStore, then calls
 * WebService and Xml_PullParser directly. setUp resets the saved settings, the static
 * V2Application fields and the WebService instance, as all three outlive a test. SignIn signs in
 * through WebService and copies the result into V2Application for the screens; List, Pos and Row
 * open the list and find rows by confid. Work done off the test thread is awaited with
 * Participant.Until and a condition.
 */
package com.v2.phone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.Until;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.v2.webservice.WebService;
import com.v2.webservice.Xml_PullParser;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import util.CustomDialog;
import util.SelectedServerDialog;
import v2conf.Participant;
import v2conf.V2Application;
import v2stub.StandIn;
import v2stub.Store;

/** Start, list, sign in and meetings against the stand-in web service, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	private Application mApp;
	/**
	 * setUp logs this out and inits it before each test, so no sign-in carries over from the last
	 * one.
	 */
	private final WebService mWeb = WebService.GetWebServiceInstance();

	@Before
	public void setUp() throws Exception {
		Participant.Serve();
		mApp = RuntimeEnvironment.getApplication();
		// The server is set both in the default preferences and in V2Application, and the sign-in
		// and server-list statics are cleared, so each test starts as a guest aimed at
		// StandIn.mWebPort.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("mServerIP", "127.0.0.1")
				.putString("mServerPort", "" + StandIn.mWebPort).commit();
		V2Application.mServerIP = "127.0.0.1";
		V2Application.mServerPort = "" + StandIn.mWebPort;
		V2Application.mUserName = null;
		V2Application.mUserPass = null;
		V2Application.mHasLogin = false;
		V2Application.mServerList.clear();
		V2Application.mSelection = 0;
		mWeb.LogOut();
		mWeb.Init("127.0.0.1");
	}

	// ---- start (as a guest: LoadTest) ----
	@Test
	public void startSignsInWithTheSavedSignIn() throws Exception {
		// a saved sign-in that the server refuses is forgotten, and the list opens as a guest
		Prefs().edit().putString("sp_username", "alice").putString("sp_password", "wrong").commit();
		Intent next = StartLoad();
		assertEquals("unRegister", next.getStringExtra("isRegister"));
		// The refused name is overwritten with an empty string, so the next start does not try it
		// again.
		assertEquals("", Prefs().getString("sp_username", ""));

		Prefs().edit().putString("sp_username", "alice").putString("sp_password", "alice123").commit();
		next = StartLoad();
		assertEquals(ConferenceList.class.getName(), next.getComponent().getClassName());
		// With the right password the splash signs in by itself: the list opens as Registered and
		// V2Application holds name, password, real name and mHasLogin.
		assertEquals("Registered", next.getStringExtra("isRegister"));
		assertEquals("alice", V2Application.mUserName);
		assertEquals("alice123", V2Application.mUserPass);
		assertEquals("Alice Wang", V2Application.mRealName);
		assertTrue(V2Application.mHasLogin);
	}

	// ---- list ----
	@Test
	public void listShowsIconsCountsAndOpensMeetings() throws Exception {
		ConferenceList a = List(false).get();
		// 100001 is locked and encrypted with 0 of 10 present; 100002 is for registered users,
		// with monitor and drift icons.
		View locked = Row(a, "100001"), inner = Row(a, "100002");
		assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_meeting).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.encrypt_meenting).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.registered_user).getVisibility());
		assertEquals("0", Text(locked, R.id.num_now));
		assertEquals("10", Text(locked, R.id.num_all));
		assertEquals(View.VISIBLE, inner.findViewById(R.id.registered_user).getVisibility());
		assertEquals(View.VISIBLE, inner.findViewById(R.id.monitor_user).getVisibility());
		assertEquals(View.VISIBLE, inner.findViewById(R.id.drift_user).getVisibility());
		assertEquals(View.GONE, inner.findViewById(R.id.lock_meeting).getVisibility());

		ListView list = a.findViewById(R.id.conflist);
		// Pos gives each conference's position, so the clicks don't depend on row order; as a
		// guest 100002 only toasts, while 100001 opens MeetingInfo with its password and host.
		list.performItemClick(null, Pos(a, "100002"), 0);
		assertEquals(mApp.getString(R.string.conf_only_registered), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, Pos(a, "100001"), 0);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(MeetingInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("123456", info.getStringExtra("passwd"));
		assertEquals("alice", info.getStringExtra("hoster"));

		// refresh shows what changed on the server
		Store.Conf lobby = StandIn.mStore.Conf("100003");
		// StandIn.mStore outlives the test, so each count changed here is set back to 0
		// afterwards.
		lobby.curclient = "2";
		a.findViewById(R.id.title_refresh).performClick();
		// Row builds a fresh view from the adapter on each call, so Until sees the count once the
		// reload has replaced the list data.
		Until(() -> "2".equals(Text(Row(a, "100003"), R.id.num_now)));
		lobby.curclient = "0";

		SignIn("bob", "bob123");
		ConferenceList b = List(true).get();
		// For a signed-in user the registered-only icon is hidden.
		assertEquals(View.GONE, Row(b, "100002").findViewById(R.id.registered_user).getVisibility());
	}

	// ---- filter ----
	@Test
	public void filterByTopicOrIdAndClear() throws Exception {
		ConferenceList a = List(false).get();
		ListView list = a.findViewById(R.id.conflist);
		int all = list.getAdapter().getCount();
		EditText text = a.findViewById(R.id.enter_confid);
		// LOBBY matches 100003 by topic and 100002 below matches by id; each leaves one row.
		text.setText("LOBBY");
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(Row(a, "100003"));
		// Position 0 is now 100003, so the confid in the started intent shows the click goes
		// through the filtered list.
		list.performItemClick(null, 0, 0);
		assertEquals("100003", shadowOf(a).getNextStartedActivity().getStringExtra("confid"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clean).getVisibility());
		text.setText("100002");
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.clean).performClick();
		assertEquals("", text.getText().toString());
		assertEquals(all, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.clean).getVisibility());
		// typed when the list could not be loaded
		V2Application.mServerPort = "1";
		// With mServerPort at 1 the list request fails, yet typing still shows the clear button.
		ConferenceList early = Robolectric.buildActivity(ConferenceList.class, a.getIntent()).setup().get();
		((EditText) early.findViewById(R.id.enter_confid)).setText("LOBBY");
		assertEquals(View.VISIBLE, early.findViewById(R.id.clean).getVisibility());
	}

	// ---- server settings ----
	@Test
	public void serverSettingsCheckSaveAndChooseServer() throws Exception {
		ConferenceList a = List(false).get();
		a.findViewById(R.id.title_setting).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText ip = d.findViewById(R.id.dialog_serverip), port = d.findViewById(R.id.dialog_serverport);
		View next = d.findViewById(R.id.dialog_next);
		assertEquals("127.0.0.1", ip.getText().toString());
		// The checks run in order: a non-numeric part gives ip_address_illegal, an octet over 255
		// gives login_ipillegal, and a port over 65535, here 70000, gives login_portillegal.
		ip.setText("10.0.0.x");
		next.performClick();
		assertEquals(mApp.getString(R.string.ip_address_illegal), ip.getError().toString());
		ip.setText("300.1.1.1");
		next.performClick();
		assertEquals(mApp.getString(R.string.login_ipillegal), ip.getError().toString());
		ip.setText("127.0.0.1");
		port.setText("70000");
		next.performClick();
		assertEquals(mApp.getString(R.string.login_portillegal), port.getError().toString());
		((RadioButton) d.findViewById(R.id.mhttp)).setChecked(true);
		// Checking HTTP saves the protocol preference and V2Application.mAudioTransType at once,
		// before next is pressed.
		assertEquals("HTTP", PreferenceManager.getDefaultSharedPreferences(mApp).getString("protocol", ""));
		assertEquals("HTTP", V2Application.mAudioTransType);

		// nothing answers on this port
		ServerSocket socket = new ServerSocket(0);
		// ServerSocket(0) takes a free port from the system and is closed again, so the request
		// finds nothing listening and the dialog toasts no_server_info.
		port.setText("" + socket.getLocalPort());
		socket.close();
		next.performClick();
		Until(() -> mApp.getString(R.string.no_server_info).equals(ShadowToast.getTextOfLatestToast()));

		port.setText("" + StandIn.mWebPort);
		next.performClick();
		// On StandIn.mWebPort the fetched servers go into a SelectedServerDialog that replaces the
		// settings dialog, lists one server and has the port saved in the default preferences.
		Until(() -> ShadowDialog.getLatestDialog() instanceof SelectedServerDialog);
		Dialog s = ShadowDialog.getLatestDialog();
		assertFalse(d.isShowing());
		Spinner servers = s.findViewById(R.id.serverip_spinner);
		assertEquals(1, servers.getAdapter().getCount());
		Map<?, ?> server = (Map<?, ?>) servers.getAdapter().getItem(0);
		assertEquals("master", server.get("server_name"));
		assertEquals("127.0.0.1", server.get("ipaddress"));
		assertEquals("" + StandIn.mWebPort, PreferenceManager.getDefaultSharedPreferences(mApp).getString("mServerPort", ""));
		// saving reloads the list
		Store.Conf lobby = StandIn.mStore.Conf("100003");
		lobby.curclient = "3";
		// Saving closes the dialog and reloads the list, which Until sees as the count of 3.
		s.findViewById(R.id.dialog_save).performClick();
		assertFalse(s.isShowing());
		Until(() -> "3".equals(Text(Row(a, "100003"), R.id.num_now)));
		lobby.curclient = "0";
	}

	// ---- sign in ----
	@Test
	public void signInChecksFieldsRefusesWrongPasswordAndSaves() throws Exception {
		ConferenceList a = List(false).get();
		TextView first = a.findViewById(R.id.title_first);
		first.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomDialog);
		EditText user = d.findViewById(R.id.login_username), pass = d.findViewById(R.id.login_password);
		View submit = d.findViewById(R.id.login_submit);
		// Submit checks the name first, then the password, each shown as an error on its own
		// field.
		submit.performClick();
		assertEquals(mApp.getString(R.string.login_usernamenotnull), user.getError().toString());
		user.setText("alice");
		submit.performClick();
		assertEquals(mApp.getString(R.string.login_pwdnotnull), pass.getError().toString());
		pass.setText("wrong");
		submit.performClick();
		String wrong = mApp.getString(R.string.servicecode_4012);
		// A wrong password comes back as an alert with the text for result code 4012.
		Until(() -> wrong.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(V2Application.mHasLogin);

		pass.setText("alice123");
		submit.performClick();
		Until(() -> V2Application.mHasLogin);
		assertFalse(d.isShowing());
		assertEquals("Alice Wang", V2Application.mRealName);
		// A good sign-in closes the dialog, saves name and password in the V2conference
		// preferences, turns the button into log off and shows the create button.
		assertEquals("alice", Prefs().getString("sp_username", ""));
		assertEquals("alice123", Prefs().getString("sp_password", ""));
		assertEquals(mApp.getString(R.string.logoff), first.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_creat).getVisibility());
	}

	// ---- log off ----
	@Test
	public void logOffForgetsTheSignInAndStaysGuest() throws Exception {
		SignIn("alice", "alice123");
		Prefs().edit().putString("sp_username", "alice").putString("sp_password", "alice123").commit();
		ActivityController<ConferenceList> c = List(true);
		ConferenceList a = c.get();
		TextView first = a.findViewById(R.id.title_first);
		first.performClick();
		// Log off takes effect at once: V2Application and WebService both drop the sign-in, and
		// the two buttons revert.
		assertFalse(V2Application.mHasLogin);
		assertFalse(mWeb.IsLogin());
		// The default "x" shows sp_username was written as an empty string, not removed.
		assertEquals("", Prefs().getString("sp_username", "x"));
		assertEquals(mApp.getString(R.string.login_submit), first.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.title_creat).getVisibility());
		// The list reloads as a guest, so the registered-only icon comes back.
		Until(() -> Row(a, "100002").findViewById(R.id.registered_user).getVisibility() == View.VISIBLE);
		// back on the list later, the button still signs in
		c.pause().resume();
		// After pause and resume the same button opens the sign-in dialog, so its state survives
		// the activity coming back.
		first.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	// ---- enter by id ----
	@Test
	public void enterByIdChecksTheIdAndFindsTheMeeting() throws Exception {
		ConferenceList a = List(false).get();
		EditText id = a.findViewById(R.id.enter_confid);
		View enter = a.findViewById(R.id.confid_enter);
		// Empty input gives input_confid and five digits give confid_six_integer; six-digit ids go
		// to the server, where 000000 is answered with entercode_2007 and 100002 is refused to a
		// guest.
		enter.performClick();
		assertEquals(mApp.getString(R.string.input_confid), ShadowToast.getTextOfLatestToast());
		id.setText("12345");
		enter.performClick();
		assertEquals(mApp.getString(R.string.confid_six_integer), ShadowToast.getTextOfLatestToast());
		id.setText("000000");
		enter.performClick();
		Until(() -> mApp.getString(R.string.entercode_2007).equals(ShadowToast.getTextOfLatestToast()));
		id.setText("100002");
		enter.performClick();
		Until(() -> mApp.getString(R.string.conf_only_registered).equals(ShadowToast.getTextOfLatestToast()));
		id.setText("100001");
		enter.performClick();
		// peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take
		// after the wait.
		Until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(MeetingInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("Project review", info.getStringExtra("topic"));
		assertEquals("123456", info.getStringExtra("passwd"));
	}

	// ---- exit ----
	@Test
	public void exitDialogCancelsOrEndsTheApp() throws Exception {
		ConferenceList a = List(false).get();
		// A full down and up pair through dispatchKeyEvent opens the exit dialog; later a direct
		// onKeyDown opens it again.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.common_exit), Text(d.getWindow().getDecorView(), R.id.titleText));
		assertEquals(mApp.getString(R.string.main_exit), Text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.cancelbut).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		assertTrue(a.isFinishing());
		// OK finishes the list and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- create ----
	@Test
	public void createChecksEveryFieldThenOpensTheNewMeeting() throws Exception {
		SignIn("alice", "alice123");
		MeetingCreat c = Robolectric.buildActivity(MeetingCreat.class).setup().get();
		// Each row of checks pairs with the toast at the same index in texts: empty topic, blank
		// count, count 0, no chair password, no user password, equal passwords, a 5-character
		// chair password, a 4-character user password.
		String[][] checks = { { "", "5", "", "" }, { "Sync", " ", "", "" }, { "Sync", "0", "", "" }, { "Sync", "5", "", "" },
				{ "Sync", "5", "chair1", "" }, { "Sync", "5", "same11", "same11" }, { "Sync", "5", "chair", "user12" },
				{ "Sync", "5", "chair1", "user" } };
		int[] texts = { R.string.addmeeting_meetingname_notnull, R.string.addmeeting_input_usernum,
				R.string.addmeeting_numnot0, R.string.input_chairman_pwd, R.string.input_normal_pwd,
				R.string.servicecode_401618, R.string.chairpasswd_no_less_than_6, R.string.confpasswd_no_less_than_6 };
		// Each row fixes the fields before the one it breaks, so the toasts show the fields are
		// checked in this order and the first failure is the one reported.
		for (int i = 0; i < checks.length; i++) {
			Fill(c, checks[i][0], checks[i][1], checks[i][2], checks[i][3]);
			assertEquals(mApp.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
		// a tap right after another is ignored
		int shown = ShadowToast.shownToastCount();
		// Fill waits 1 s before each tap; a tap 100 ms after the last shows no new toast, so the
		// gap the screen needs lies between the two.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		c.findViewById(R.id.cread_send).performClick();
		assertEquals(shown, ShadowToast.shownToastCount());

		// With every field valid the screen creates the meeting, opens MeetingInfo with the new
		// confid and finishes.
		Fill(c, "Sync", "5", "chair123", "user123");
		Until(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent info = shadowOf(c).getNextStartedActivity();
		assertEquals(MeetingInfo.class.getName(), info.getComponent().getClassName());
		assertTrue(c.isFinishing());
		Store.Conf conf = StandIn.mStore.Conf(info.getStringExtra("confid"));
		assertEquals("Sync", conf.topic);
		assertEquals("alice", conf.hoster);
		assertEquals("user123", conf.confpwd);
		assertEquals("alice", info.getStringExtra("hoster"));
	}

	// ---- meeting info ----
	@Test
	public void meetingInfoShowsRowsAndHostButtons() {
		// Participant.Info opens MeetingInfo for a confid; as a guest 100001 shows topic, size 10,
		// its password and nickname rows, and no modify button.
		MeetingInfo m = Participant.Info("100001");
		assertEquals("Project review", Text(m.getWindow().getDecorView(), R.id.meeting_topic));
		assertEquals("10", Text(m.getWindow().getDecorView(), R.id.meeting_attendnum));
		assertEquals(View.VISIBLE, m.findViewById(R.id.linearLayout_passwd).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.meeting_usernick_line).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.meeting_modify).getVisibility());
		Spinner servers = m.findViewById(R.id.selectserver_spinner);
		assertEquals("127.0.0.1", ((Map<?, ?>) servers.getAdapter().getItem(0)).get("ipaddress"));
		assertEquals(View.GONE, Participant.Info("100003").findViewById(R.id.linearLayout_passwd).getVisibility());

		// Signed in as a non-host: no delete, no nickname row, and the name field holds the
		// account's real name from StandIn.mStore.
		SignIn("bob", "bob123");
		m = Participant.Info("100001");
		assertEquals(View.GONE, m.findViewById(R.id.meeting_delete).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.meeting_usernick_line).getVisibility());
		assertEquals("Bob Li", ((EditText) m.findViewById(R.id.Login_confusername)).getText().toString());
		SignIn("alice", "alice123");
		assertEquals(View.VISIBLE, Participant.Info("100001").findViewById(R.id.meeting_modify).getVisibility());
		// opened with no host given
		m = Robolectric.buildActivity(MeetingInfo.class, new Intent(mApp, MeetingInfo.class).putExtra("confid", "100001")).setup().get();
		// Hidden here for the same signed-in host, so modify follows the hoster extra.
		assertEquals(View.GONE, m.findViewById(R.id.meeting_modify).getVisibility());
		SignIn("admin", "admin123");
		// The admin account sees delete on a conference it does not host.
		assertEquals(View.VISIBLE, Participant.Info("100001").findViewById(R.id.meeting_delete).getVisibility());
	}

	// ---- modify ----
	@Test
	public void modifyByTheHostAndRefusedForOthers() throws Exception {
		SignIn("alice", "alice123");
		// NewConf makes a fresh conference hosted by the signed-in account, so edits leave the
		// shared ones alone.
		String id = NewConf();
		MeetingInfo m = Participant.Info(id);
		m.findViewById(R.id.meeting_modify).performClick();
		// Modify is started for a result; its intent is kept to hand the result back and to reopen
		// the screen as another account.
		Intent edit = shadowOf(m).getNextStartedActivityForResult().intent;
		MeetingModify mm = Robolectric.buildActivity(MeetingModify.class, edit).setup().get();
		((EditText) mm.findViewById(R.id.number_limit)).setText("8");
		((EditText) mm.findViewById(R.id.meetingadd_chairpass)).setText("chair999");
		mm.findViewById(R.id.meetingadd_submit).performClick();
		Until(mm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mm).getResultCode());
		assertEquals("8", StandIn.mStore.Conf(id).maxclient);
		assertEquals("chair999", StandIn.mStore.Conf(id).chairmanpwd);
		// receiveResult gives MeetingInfo the edited data, and it then shows the new size 8.
		shadowOf(m).receiveResult(edit, Activity.RESULT_OK, shadowOf(mm).getResultIntent());
		assertEquals("8", Text(m.getWindow().getDecorView(), R.id.meeting_attendnum));

		SignIn("bob", "bob123");
		MeetingModify other = Robolectric.buildActivity(MeetingModify.class, edit).setup().get();
		other.findViewById(R.id.meetingadd_submit).performClick();
		// A non-host is refused by the server with servicecode_4051 and the screen stays open.
		Until(() -> mApp.getString(R.string.servicecode_4051).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
	}

	// ---- delete ----
	@Test
	public void deleteByTheHostAndRefusedForOthers() throws Exception {
		SignIn("alice", "alice123");
		String id = NewConf();
		MeetingInfo m = Participant.Info(id);
		// The info screen was opened by the host, so its delete button is present; signing in as
		// another account afterwards leaves the refusal to the server.
		SignIn("bob", "bob123");
		Delete(m);
		Until(() -> mApp.getString(R.string.servicecode_4051).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(StandIn.mStore.Conf(id));

		SignIn("alice", "alice123");
		Delete(m);
		// The host's delete finishes the screen, toasts delete_success and removes the conference
		// from the store.
		Until(m::isFinishing);
		assertEquals(mApp.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertNull(StandIn.mStore.Conf(id));
	}

	// ---- rules ----
	@Test
	public void resultCodesAndTheirTexts() throws Exception {
		// 4013 shares the text of 4012, and a code with no text gets the unknown text with the
		// number appended, here 7.
		assertEquals(mApp.getString(R.string.servicecode_4012), WebService.GetWebServiceResultCode(mApp, 4013));
		assertEquals(mApp.getString(R.string.mobilecode__100), WebService.GetWebServiceResultCode(mApp, -100));
		assertEquals(mApp.getString(R.string.mobilecode__unknow) + 7, WebService.GetWebServiceResultCode(mApp, 7));
		// Mode 1 with an empty name answers 0 without signing in.
		assertEquals(0, mWeb.LoginOrQuery("127.0.0.1", "", "", 1, null));
		assertFalse(mWeb.IsLogin());
		// not signed in: create, modify and delete are refused before any request
		assertEquals(-100, mWeb.createConfernece("t", "", "", "", "chair1", "user12", "5", true, true, null));
		assertEquals(-100, mWeb.deleteConference("100001", null));
		// each call answers for itself: a lookup after a create, a worker's listener after a later call
		SignIn("alice", "alice123");
		NewConf();
		assertEquals(0, mWeb.Call_queryInviteeConference("127.0.0.1", "100001"));
		int[] got = {1};
		// The listener passed to queryConferenceUsers must still get its own 0 although
		// queryConference is called before it reports.
		mWeb.queryConferenceUsers("alice", code -> got[0] = code);
		mWeb.queryConference("127.0.0.1", "100002", null);
		Until(() -> got[0] == 0);
		// a server that doesn't answer
		V2Application.mServerPort = "1";
		// With port 1 nothing answers: the lookup gives -100, the conference info is empty,
		// queryDeptConference gives -1 and delete gives -100 although signed in.
		assertEquals(-100, mWeb.Call_queryInviteeConference("127.0.0.1", "100001"));
		assertTrue(mWeb.getConferenceInfo().isEmpty());
		assertEquals(-1, mWeb.queryDeptConference("alice"));
		assertEquals(-100, mWeb.deleteConference("100001", null));
	}

	@Test
	public void parserGivesEmptyListsForErrorReplies() throws Exception {
		Xml_PullParser parser = new Xml_PullParser();
		String error = "<result code='4012'></result>";
		// An error reply holding only a result code yields empty lists, not null, from each of the
		// three parsers.
		assertTrue(parser.getCMSConferenceRoom(new ByteArrayInputStream(error.getBytes())).isEmpty());
		assertTrue(parser.getConferenceUser(new ByteArrayInputStream(error.getBytes())).isEmpty());
		assertTrue(parser.getCMSServerList(new ByteArrayInputStream(error.getBytes())).isEmpty());
	}

	// ---- helpers ----
	private SharedPreferences Prefs() {
		// The V2conference file, opened in private mode 0 and apart from the default preferences,
		// holds the saved sign-in.
		return mApp.getSharedPreferences("V2conference", 0);
	}

	private Intent StartLoad() throws InterruptedException {
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		// Advancing 3 s runs the splash's posted work; Until then waits for the next screen to be
		// started, which may follow work on other threads.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Until(() -> shadowOf(load).peekNextStartedActivity() != null);
		return shadowOf(load).getNextStartedActivity();
	}

	private void SignIn(String name, String password) {
		// Mode 0 of LoginOrQuery signs in; the screens read the sign-in from V2Application, so it
		// is copied there with the real name from StandIn.mStore.
		assertEquals(0, mWeb.LoginOrQuery("127.0.0.1", name, password, 0, null));
		V2Application.mUserName = name;
		V2Application.mUserPass = password;
		V2Application.mRealName = StandIn.mStore.User(name).mRealName;
		V2Application.mHasLogin = true;
	}

	private ActivityController<ConferenceList> List(boolean registered) throws InterruptedException {
		Intent i = new Intent(mApp, ConferenceList.class).putExtra("isRegister", registered ? "Registered" : "unRegister");
		ActivityController<ConferenceList> c = Robolectric.buildActivity(ConferenceList.class, i).setup();
		// Loaded means the row of 100001 is in the adapter and the latest dialog is no longer
		// showing.
		Until(() -> Pos(c.get(), "100001") >= 0 && !ShadowDialog.getLatestDialog().isShowing());
		return c;
	}

	/**
	 * Returns the adapter position of the row whose "confid" entry matches, or -1.
	 */
	private static int Pos(ConferenceList a, String confid) {
		ListView list = a.findViewById(R.id.conflist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (confid.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("confid"))) {
				return i;
			}
		}
		return -1;
	}

	private static View Row(ConferenceList a, String confid) {
		ListView list = a.findViewById(R.id.conflist);
		int pos = Pos(a, confid);
		// getView with no view to reuse builds a new row from current adapter data; null when the
		// conference isn't listed.
		return pos < 0 ? null : list.getAdapter().getView(pos, null, list);
	}

	private static String Text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void Fill(MeetingCreat c, String topic, String number, String chair, String user) {
		((EditText) c.findViewById(R.id.meetingadd_topic)).setText(topic);
		((EditText) c.findViewById(R.id.number_limit)).setText(number);
		((EditText) c.findViewById(R.id.meeting_chairpass)).setText(chair);
		((EditText) c.findViewById(R.id.meeting_userpass)).setText(user);
		// The 1 s wait keeps each tap clear of the screen's guard against taps in quick
		// succession.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.findViewById(R.id.cread_send).performClick();
	}

	private String NewConf() {
		// createConfernece answers 1 on success, unlike the 0 of sign-in, and GetLastCreateConfID
		// then gives the new id.
		assertEquals(1, mWeb.createConfernece("Review", "", "2030-01-01 10:00:00", "2030-01-01 11:00:00", "chair123",
				"user123", "5", true, true, null));
		return mWeb.GetLastCreateConfID();
	}

	private void Delete(MeetingInfo m) {
		m.findViewById(R.id.meeting_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirmation's message is checked before OK is pressed.
		assertEquals(mApp.getString(R.string.delete_conf), Text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.okbut).performClick();
	}
}
