/*
 * Tests WeChat entry handling and the room's invite to WeChat under Robolectric, with static login
 * state in V2Application shared across tests. A tapped share carries an extInfo URL that
 * WXEntryActivity parses and hands to MeetingInfo as a started intent. A send response carries an
 * errCode that becomes a toast. The invite test drives a real room through Participant, reads the
 * request recorded in IWXAPI.mReceived, and replays WeChat's answer intent.
 */
package com.v2.phone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.Until;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.v2.phone.MeetingInfo;
import com.v2.phone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lantanor.ConfRoomActivity;
import v2conf.Participant;
import v2conf.V2Application;

/**
 * WeChat entry: a shared conference tapped in WeChat opens its meeting info; WeChat's answers
 * to a send become toasts. The room's invite by WeChat sends its link and WeChat answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Runs after each test and clears the static login and launch flags the tests set, so one
	 * test's login does not carry into the next.
	 */
	@After
	public void SignOff() {
		V2Application.mHasLogin = false;
		V2Application.mUserName = null;
		V2Application.mLaunchFromWX = false;
	}

	@Test
	public void showMessageOpensMeetingInfoForSignedInUser() {
		V2Application.mHasLogin = true;
		V2Application.mUserName = "tom";
		V2Application.mRealName = "Tom";
		WXAppExtendObject obj = new WXAppExtendObject();
		// From this URL the test expects the host as mServerIP, the third segment as the attendee
		// count and the last two segments as the conference time.
		obj.extInfo = "v2tech://127.0.0.1/512345/8/pw1/2030-05-01 10:00:00/2030-05-01 11:00:00/";
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "Weekly";
		msg.description = "512345";
		msg.mediaObject = obj;
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = msg;
		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(IWXAPI.REQ, req);

		// setup() runs the whole create-start-resume cycle, so by the time it returns the entry
		// has already parsed the request, started MeetingInfo and finished itself.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, tapped).setup().get();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(MeetingInfo.class.getName(), next.getComponent().getClassName());
		assertTrue(entry.isFinishing());
		assertEquals("127.0.0.1", V2Application.mServerIP);

		MeetingInfo info = Robolectric.buildActivity(MeetingInfo.class, next).setup().get();
		assertEquals("Weekly", Text(info, R.id.meeting_topic));
		// MeetingInfo joins the start and end times with a newline into one text view.
		assertEquals("2030-05-01 10:00:00\n2030-05-01 11:00:00", Text(info, R.id.meeting_conftime));
		assertEquals("8", Text(info, R.id.meeting_attendnum));
		assertEquals("Tom", ((EditText) info.findViewById(R.id.Login_confusername)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.linearLayout_passwd).getVisibility());
		// For a user arriving from WeChat, the password row shows and the modify control is
		// hidden.
		assertEquals(View.GONE, info.findViewById(R.id.meeting_modify).getVisibility());
		assertTrue(V2Application.mLaunchFromWX);

		// extra info that holds no meeting
		WXAppExtendObject bad = new WXAppExtendObject();
		// Only host and one segment are given here, so none of the meeting fields asserted above
		// can be read from it.
		bad.extInfo = "v2tech://127.0.0.1/512345/";
		msg.mediaObject = bad;
		// msg is shared by req, so swapping its mediaObject already changes the request;
		// re-putting it makes the tapped intent carry that changed request into a fresh entry.
		entry = Robolectric.buildActivity(WXEntryActivity.class, tapped.putExtra(IWXAPI.REQ, req)).setup().get();
		assertEquals(entry.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing() && shadowOf(entry).getNextStartedActivity() == null);
	}

	@Test
	public void eachResponseCodeHasItsToast() {
		// The three named codes each have their own text, and the extra code -3 is expected to
		// show wx_send_return.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -3 };
		int[] texts = { R.string.wx_send_success, R.string.wx_send_canle, R.string.wx_send_Refused, R.string.wx_send_return };
		for (int i = 0; i < codes.length; i++) {
			// Each code gets a fresh response, intent and activity, so the latest toast always
			// belongs to this iteration.
			BaseResp resp = new BaseResp();
			resp.errCode = codes[i];
			Intent in = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(IWXAPI.RESP, resp);
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, in).setup().get();
			assertEquals(entry.getString(texts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void roomInvitesByWeChatAndTheAnswerComesBack() throws Exception {
		String conf = Participant.NewConf("Weekly sync", "77");
		try {
			// Joins through the link and waits until that entry activity finishes before the room
			// is opened.
			Until(Participant.Link("v2tech://127.0.0.1/" + conf + "/Ann/77/")::isFinishing);
			ConfRoomActivity room = Participant.OpenRoom();
			Participant.More(room).findViewById(R.id.linearLayout_01).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.invite_wechat).performClick();

			// The invite's request is the last one recorded by IWXAPI.
			SendMessageToWX.Req sent = (SendMessageToWX.Req) IWXAPI.mReceived.get(IWXAPI.mReceived.size() - 1);
			// The extInfo is built from the room's conference: its id, the value 77 given to
			// NewConf, and its start and end times.
			assertEquals("v2tech://127.0.0.1/" + conf + "/10/77/2030-01-01 10:00:00/2030-01-01 12:00:00/",
					((WXAppExtendObject) sent.message.mediaObject).extInfo);
			assertTrue(sent.message.thumbData.length > 0);
			// WeChat's answer arrives as an intent to WXEntryActivity started from the room;
			// building it shows the success toast.
			Intent answer = shadowOf(room).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
			Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
			assertEquals(room.getString(R.string.wx_send_success), ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs even when an assertion fails, so the conference created above is always
			// removed.
			Participant.DropConf(conf);
		}
	}

	private static String Text(MeetingInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
