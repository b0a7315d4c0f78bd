/*
 * Checks media in the conference room: opening and closing remote videos, the four-video and
 * sync-list limits, public and private chat under the chair's ban, asking for and granting the
 * floor, video and audio settings, the camera switch and the left column's tabs and floating mode.
 * Room joins the named participants, enters as Ann and waits until the last name is listed; tests
 * then drive views directly and read results from the room, V2Application, the AV object's fields
 * through reflection, toasts and the messages the other participants read back. Several
 * V2Application fields are static, so setUp resets them before every test, and tearDown closes all
 * participants and drops the conference.
 */
package lantanor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.Join;
import static v2conf.Participant.More;
import static v2conf.Participant.Names;
import static v2conf.Participant.Until;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MySeekBar;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import v2av.ConfAV;
import v2conf.ConfUser;
import v2conf.Participant;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgOpenVideo;
import v2conf.message.MsgVideoStatus;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceMute;
import v2conf.message.MsgVoiceMuteAll;
import v2conf.message.MsgVoiceRefuse;

/** The room's media: remote video, chat, speaking, media settings, left column. */
@RunWith(RobolectricTestRunner.class)
public class RoomMediaTest {
	private String mConf;
	/**
	 * Ann's room activity, set by Room and used by every helper.
	 */
	private ConfRoomActivity mRoom;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Media", "");
		// These static flags and the sync list outlive a test, so each test starts with them false
		// and empty.
		V2Application.mLeftColumnIsFloat = V2Application.mVideoSync = V2Application.mChatCurrentLeave = false;
		V2Application.mVideoSyncList.clear();
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	// the others join, then I (Ann) enter and see them all
	private List<Participant> Room(String... nicks) throws Exception {
		for (String n : nicks) {
			Join(n);
		}
		mRoom = Participant.EnterRoom(mConf, "", "Ann");
		// With no nicks the wait is for Ann's own row; otherwise for the last nick joined, since
		// the earlier ones are listed by then.
		Until(() -> Row(nicks.length == 0 ? "Ann" : nicks[nicks.length - 1]) >= 0);
		// mAll is returned in join order, so get(0) is the first nick given.
		return Participant.mAll;
	}

	private int Row(String name) {
		// Position in Names, also the list row index; -1 if the name is not listed.
		return Names(mRoom).indexOf(name);
	}

	private void Tap(String name) {
		((ListView) mRoom.findViewById(R.id.listview)).performItemClick(null, Row(name), 0);
	}

	// long press on a participant, then "send message": private chat with him
	private void PrivateTo(String name) {
		// The user list tab is selected first so the long press hits the participant list.
		mRoom.findViewById(R.id.radio_userlist).performClick();
		ListView lv = mRoom.findViewById(R.id.listview);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, Row(name), 0);
		shadowOf(mRoom.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_item_pop_send_message).performClick();
	}

	private void Say(String text) {
		((EditText) mRoom.findViewById(R.id.chat_editmessage)).setText(text);
		mRoom.findViewById(R.id.chat_send).performClick();
	}

	private static void Chat(Participant p, String to, String text, MsgChatMessage.ChatType type) throws Exception {
		MsgChatMessage m = new MsgChatMessage();
		// With no recipient the message goes to the sender's mLocate; a group chat is sent that
		// way.
		m.mTo = to == null ? p.mRoom.mLocate : to;
		m.mText = text;
		m.mChatType = type;
		p.Send(Messages.Msg_ChatMessage, m);
	}

	private static int Res(Drawable d) {
		// A missing drawable gives 0, so an absent icon never equals a resource id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	private int SpeakIcon() {
		// Index 0 of getCompoundDrawables is the left drawable of the speak tab.
		return Res(((TextView) mRoom.findViewById(R.id.radio_voice)).getCompoundDrawables()[0]);
	}

	// what the AV stand-in was told
	private Object Av(String field) {
		return ReflectionHelpers.getField(mRoom.mConfRoom, field);
	}

	private boolean Toasted(int res) {
		return ShadowToast.showedToast(mRoom.getString(res));
	}

	// ---- remote video ----
	@Test
	public void tapOpensVideoInSlotAndTapAgainClosesIt() throws Exception {
		Participant bob = Room("Bob").get(0);
		String dev = bob.mRoom.mUsers.lastElement().Devices().get(0).mMMID;
		Tap("Bob");
		MsgVideoStatus s = (MsgVideoStatus) bob.ReadUntil(Messages.Msg_ConfVideoStatus);
		// Tapping Bob first sends Bob a video status of his own jid with "immediately".
		assertEquals(bob.mRoom.mJid + " immediately", s.mJid + " " + s.mStatus);
		Until(() -> mRoom.remoteVideoLayout.getChildCount() == 1 && mRoom.mConfRoom.mVideoPlayerInfos.size() == 1);
		assertEquals("Bob", ((TextView) mRoom.remoteVideoLayout.getChildAt(0).findViewById(R.id.user_name)).getText());
		assertEquals(dev, mRoom.mConfRoom.mVideoPlayerInfos.get(0).usedMMID);
		// One transport per opened remote video.
		assertEquals(1, ((Map<?, ?>) Av("mTransports")).size());

		Tap("Bob");
		Until(() -> mRoom.remoteVideoLayout.getChildCount() == 0);
		assertTrue(V2Application.GetApplication().GetRemoteVideoMMIDList().isEmpty());

		// Bob opens mine: my camera starts sending
		MsgOpenVideo o = new MsgOpenVideo();
		// Bob asks for Ann's own device, which starts her camera recording.
		o.mSrcDeviceID = V2Application.GetApplication().GetMyDeviceMMID();
		bob.Send(Messages.Msg_OpenVideo, o);
		Until(() -> mRoom.mConfRoom.IsVideoRecording() && V2Application.GetApplication().IsMyVideoOpened());

		// Bob leaves while I watch him: his slot is freed
		Tap("Bob");
		Until(() -> mRoom.remoteVideoLayout.getChildCount() == 1);
		// Bob's exit must empty both the remote and the applied video MMID lists.
		bob.Send(Messages.Msg_ConfExit, null);
		Until(() -> mRoom.remoteVideoLayout.getChildCount() == 0);
		assertTrue(V2Application.GetApplication().GetRemoteVideoMMIDList().isEmpty());
		assertTrue(V2Application.GetApplication().GetLatestApplyVideoMMIDList().isEmpty());
	}

	// at most four videos; in sync mode the chair's taps build the sync list (at most four)
	@Test
	public void fourVideosAtMostAndSyncListByTaps() throws Exception {
		Room("Bob", "Carol", "Dan", "Eve", "Fay");
		for (String n : List.of("Bob", "Carol", "Dan", "Eve", "Fay")) {
			Tap(n);
		}
		// The fifth tap is refused with max_open + 4 + way_video, leaving four slots.
		assertEquals(mRoom.getString(R.string.max_open) + 4 + mRoom.getString(R.string.way_video),
				ShadowToast.getTextOfLatestToast());
		Until(() -> mRoom.remoteVideoLayout.getChildCount() == 4);
		assertEquals(4, V2Application.GetApplication().GetLatestApplyVideoMMIDList().size());

		Participant.ApplyChair(mRoom, Participant.CHAIR_PWD);
		Until(() -> V2Application.GetApplication().IsChair());
		More(mRoom).findViewById(R.id.linearLayout_08).performClick();
		assertTrue(V2Application.mVideoSync);
		// In sync mode Ann's own row toasts localvideo_isopen; Bob, Carol, Dan and Eve fill the
		// four places, Fay gets max_sync_video_4, and Bob's second tap removes him, leaving 3.
		for (String n : List.of("Ann", "Bob", "Carol", "Dan", "Eve", "Fay", "Bob")) {
			Tap(n);
		}
		assertTrue(Toasted(R.string.localvideo_isopen) && Toasted(R.string.max_sync_video_4));
		assertEquals(3, V2Application.mVideoSyncList.size());
		// Bob's device must be gone from the list after his second tap.
		assertFalse(V2Application.mVideoSyncList.contains(Participant.mAll.get(0).mRoom.mUsers.lastElement().Devices().get(0).mMMID));
	}

	// ---- chat ----
	@Test
	public void chatPublicAndPrivateBothWays() throws Exception {
		Participant bob = Room("Bob").get(0);
		// received while the chat panel is closed: the news icon
		Chat(bob, null, "hello all", MsgChatMessage.ChatType.GROUPCHAT);
		// The news icon shows for a message received while the panel is closed; opening chat
		// resets it.
		Until(() -> Res(mRoom.mChat.getCompoundDrawables()[0]) == R.drawable.img_chat_news);
		mRoom.mChat.performClick();
		assertEquals(R.drawable.img_chat, Res(mRoom.mChat.getCompoundDrawables()[0]));
		ListAdapter chat = ((ListView) mRoom.findViewById(R.id.chat_list)).getAdapter();
		assertEquals("hello all", ((ChatMsgBean) chat.getItem(0)).getMessage());

		// Blank text is not sent and toasts chat_text_notnull.
		Say("  ");
		assertEquals(mRoom.getString(R.string.chat_text_notnull), ShadowToast.getTextOfLatestToast());
		Say("hi Bob");
		MsgChatMessage m = (MsgChatMessage) bob.ReadUntil(Messages.Msg_ChatMessage);
		assertEquals("Ann GROUPCHAT hi Bob", m.mFromUser + " " + m.mChatType + " " + m.mText);

		PrivateTo("Bob");
		assertEquals("Say to Bob privately:", ((EditText) mRoom.findViewById(R.id.chat_editmessage)).getHint().toString());
		Say("psst");
		m = (MsgChatMessage) bob.ReadUntil(Messages.Msg_ChatMessage);
		assertEquals("Ann CHAT psst", m.mFromUser + " " + m.mChatType + " " + m.mText);
		Chat(bob, "Ann", "yes?", MsgChatMessage.ChatType.CHAT);
		// Four items: Bob's group message, "hi Bob", "psst" and Bob's private reply at index 3.
		Until(() -> chat.getCount() == 4);
		assertTrue(((ChatMsgBean) chat.getItem(3)).getName().contains(mRoom.getString(R.string.chat_private)));

		// Bob leaves: my private message can't reach him
		bob.Close();
		// Once Bob leaves, the private target is gone, so sending toasts chat_opposite_out.
		Until(() -> V2Application.GetApplication().GetUserByName("Bob") == null);
		Say("still there?");
		assertEquals(mRoom.getString(R.string.chat_opposite_out), ShadowToast.getTextOfLatestToast());
	}

	// the chair forbids private chat: others may only answer him once he wrote to them
	@Test
	public void chatForbiddenByChairForNonChairs() throws Exception {
		List<Participant> o = Room("Bob", "Carol");
		Participant bob = o.get(0), carol = o.get(1);
		bob.TakeChair();
		bob.Send(Messages.Msg_ChatForbid, true);
		Until(() -> V2Application.GetApplication().isChatForbid());
		PrivateTo("Carol");
		Say("x");
		assertEquals(mRoom.getString(R.string.text_chat_forb_by_boss), ShadowToast.getTextOfLatestToast());
		PrivateTo("Bob");
		Say("x");
		// To the chair, before he writes, the text stays in the box unsent.
		assertTrue(((EditText) mRoom.findViewById(R.id.chat_editmessage)).getText().length() > 0);

		// After the chair writes to Ann, her reply reaches him.
		Chat(bob, "Ann", "talk to me", MsgChatMessage.ChatType.CHAT);
		Until(() -> ((ListView) mRoom.findViewById(R.id.chat_list)).getCount() == 1);
		Say("ok chair");
		assertEquals("ok chair", ((MsgChatMessage) bob.ReadUntil(Messages.Msg_ChatMessage)).mText);

		bob.Send(Messages.Msg_ChatForbid, false);
		Until(() -> !V2Application.GetApplication().isChatForbid());
		PrivateTo("Carol");
		Say("free again");
		assertEquals("free again", ((MsgChatMessage) carol.ReadUntil(Messages.Msg_ChatMessage)).mText);
		// the ban goes with the chair
		bob.Send(Messages.Msg_ChatForbid, true);
		Until(() -> V2Application.GetApplication().isChatForbid());
		bob.Close();
		// Closing the chair's participant clears both the ban and the chairman jid.
		Until(() -> !V2Application.GetApplication().isChatForbid() && ConfUser.getChairManJid() == null);
	}

	// ---- speaking ----
	@Test
	public void speakApplyAcceptStopAndRefuse() throws Exception {
		Participant bob = Room("Bob").get(0);
		bob.TakeChair();
		View speak = mRoom.findViewById(R.id.radio_voice);
		speak.performClick();
		// With a chair, pressing speak sends VoiceApply and shows the apply icon until an answer
		// comes.
		assertTrue(Toasted(R.string.meeting_speak_apply) && SpeakIcon() == R.drawable.img_voice_apply);
		MsgVoiceApply a = (MsgVoiceApply) bob.ReadUntil(Messages.Msg_VoiceApply);
		assertEquals(V2Application.GetApplication().mJID, a.mUserJid);
		MsgVoiceAccept ok = new MsgVoiceAccept();
		ok.mUserJid = a.mUserJid;
		bob.Send(Messages.Msg_VoiceAccept, ok);
		Until(() -> mRoom.mConfRoom.IsAudioRecording());
		assertTrue(Toasted(R.string.meeting_speak_allow) && SpeakIcon() == R.drawable.img_voice_ing);
		assertTrue(V2Application.GetApplication().IsAnyoneSpeaking());

		// A press while speaking stops it and restores the plain icon.
		speak.performClick();
		Until(() -> !mRoom.mConfRoom.IsAudioRecording() && !V2Application.GetApplication().IsAnyoneSpeaking());
		assertTrue(Toasted(R.string.meeting_speak_stop) && SpeakIcon() == R.drawable.img_voice);

		speak.performClick();
		bob.ReadUntil(Messages.Msg_VoiceApply);
		MsgVoiceRefuse no = new MsgVoiceRefuse();
		no.mUserJid = a.mUserJid;
		bob.Send(Messages.Msg_VoiceRefuse, no);
		Until(() -> Toasted(R.string.meeting_speak_refuse));
		assertEquals(R.drawable.img_voice, SpeakIcon());
		// after a refusal the next press asks again
		speak.performClick();
		assertEquals(R.drawable.img_voice_apply, SpeakIcon());
		bob.ReadUntil(Messages.Msg_VoiceApply);
	}

	// I am chair: a request to speak asks me; allow gives the floor, refuse a refusal
	@Test
	public void chairAllowsOrRefusesRequestsToSpeak() throws Exception {
		Participant bob = Room("Bob").get(0);
		Participant.ApplyChair(mRoom, Participant.CHAIR_PWD);
		Until(V2Application.GetApplication()::IsChair);
		String mmid = V2Application.GetApplication().GetUserByJID(bob.mRoom.mJid).GetMMID();
		// The positive answer is expected to send VoiceAccept with Bob's MMID, the negative one
		// VoiceMute with REFUSE_0; each round waits until the request leaves the apply list.
		int[] answers = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int answer : answers) {
			bob.Send(Messages.Msg_VoiceApply, new MsgVoiceApply());
			Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
			Until(() -> !V2Application.GetApplication().ContainsVoiceApplyID(mmid));
		}
		assertEquals(mmid, ((MsgVoiceAccept) bob.ReadUntil(Messages.Msg_VoiceAccept)).mUserMMID);
		assertEquals(MsgVoiceMute.MuteReason.REFUSE_0, ((MsgVoiceMute) bob.ReadUntil(Messages.Msg_VoiceMute)).mMuteReason);
	}

	// without a chair the server grants the floor; mute-all stops the speakers, and is lifted again
	@Test
	public void voiceWithoutChairAndMuteAll() throws Exception {
		Participant bob = Room("Bob").get(0);
		// Without a chair a press starts recording with no apply step.
		mRoom.findViewById(R.id.radio_voice).performClick();
		Until(() -> mRoom.mConfRoom.IsAudioRecording());
		MsgVoiceMuteAll all = new MsgVoiceMuteAll();
		all.mMuteAll = true;
		bob.Send(Messages.Msg_VoiceMuteAll, all);
		Until(() -> !mRoom.mConfRoom.IsAudioRecording());
		assertTrue(Toasted(R.string.meeting_speak_refuse_all) && Toasted(R.string.meeting_speak_stop));
		// Lifting mute-all toasts meeting_speak_canle.
		all.mMuteAll = false;
		bob.Send(Messages.Msg_VoiceMuteAll, all);
		Until(() -> Toasted(R.string.meeting_speak_canle));
	}

	// ---- media settings ----
	@Test
	public void videoAndAudioSettingsAndCameraSwitch() throws Exception {
		Room();
		More(mRoom).findViewById(R.id.linearLayout_05).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// resolution_44, codeRate3 and seek progress 12 are expected to set 640x480, 384000 bit/s,
		// 15 fps and a started recorder.
		d.findViewById(R.id.resolution_44).performClick();
		d.findViewById(R.id.codeRate3).performClick();
		((MySeekBar) d.findViewById(R.id.frame_rate_seekbar)).setProgress(12);
		d.findViewById(R.id.save).performClick();
		assertEquals("640 480 384000 15 true", Av("mWidth") + " " + Av("mHeight") + " " + Av("mBitRate") + " "
				+ Av("mFps") + " " + Av("mVideoRecordInit"));

		More(mRoom).findViewById(R.id.linearLayout_05).performClick();
		// restore_default goes back to 320x240, 128000 bit/s and 10 fps, and reopening shows
		// codeRate1 and resolution_22 checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.restore_default).performClick();
		assertEquals("320 240 128000 10", Av("mWidth") + " " + Av("mHeight") + " " + Av("mBitRate") + " " + Av("mFps"));
		More(mRoom).findViewById(R.id.linearLayout_05).performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(((CompoundButton) d.findViewById(R.id.codeRate1)).isChecked()
				&& ((CompoundButton) d.findViewById(R.id.resolution_22)).isChecked());
		d.dismiss();

		AudioManager am = mRoom.getSystemService(AudioManager.class);
		More(mRoom).findViewById(R.id.linearLayout_06).performClick();
		d = ShadowDialog.getLatestDialog();
		((MySeekBar) d.findViewById(R.id.broadcast_volume)).setProgress(5);
		d.findViewById(R.id.save).performClick();
		// Speaker volume is the STREAM_VOICE_CALL volume: 5 after save, 0 after silence with the
		// voice_off icon, 3 after restore.
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		More(mRoom).findViewById(R.id.linearLayout_06).performClick();
		d = ShadowDialog.getLatestDialog();
		TextView silence = d.findViewById(R.id.broadcaset_volume_silence);
		silence.performClick();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(R.drawable.voice_off, Res(silence.getCompoundDrawables()[0]));
		d.findViewById(R.id.restore_default).performClick();
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		mRoom.findViewById(R.id.btnswitchcamera).performClick();
		// The switch toasts meeting_to_rearcamera and leaves the back camera in use.
		assertEquals(mRoom.getString(R.string.meeting_to_rearcamera), ShadowToast.getTextOfLatestToast());
		assertEquals(ConfAV.CameraType.Back, mRoom.mConfRoom.GetCamType());
	}

	// ---- left column ----
	@Test
	public void leftColumnTabsFloatAutoHideAndVideoTap() throws Exception {
		// Qualifiers are set before Room so the activity is built at 360dp portrait.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
		Room();
		assertEquals(1, ((TextView) mRoom.findViewById(R.id.radio_chat)).getLineCount());	// the tabs fit a 360dp-wide bar
		View left = mRoom.linearLayout_left;
		mRoom.mChat.performClick();
		assertTrue(left.findViewById(R.id.chat_list) != null);
		mRoom.findViewById(R.id.radio_document).performClick();
		// The document tab removes both the chat list and the participant list from the column.
		assertTrue(left.findViewById(R.id.chat_list) == null && left.findViewById(R.id.listview) == null);
		mRoom.findViewById(R.id.radio_userlist).performClick();
		assertTrue(left.findViewById(R.id.listview) != null);

		// float: after five timer ticks the column hides
		left.findViewById(R.id.change_state_userlist).performClick();
		assertTrue(V2Application.mLeftColumnIsFloat);
		Until(() -> left.getVisibility() == View.GONE);
		// On hiding, the mzhanwei tab is checked in place of the users tab.
		assertTrue(mRoom.mzhanwei.isChecked() && !mRoom.mUsers.isChecked());
		// the same tab shows it again, a tap on the video area hides it
		mRoom.mUsers.performClick();
		Until(() -> left.getVisibility() == View.VISIBLE);
		View player = mRoom.findViewById(R.id.player);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (5,5) form a tap on the player; idling the looper 400 ms
		// lets it take effect and hide the column.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		Until(() -> left.getVisibility() == View.GONE);

		// dock
		mRoom.mUsers.performClick();
		// The same toggle docks again, leaving the column visible and mLeftColumnIsFloat false.
		left.findViewById(R.id.change_state_userlist).performClick();
		assertFalse(V2Application.mLeftColumnIsFloat);
		assertEquals(View.VISIBLE, left.getVisibility());
	}
}
