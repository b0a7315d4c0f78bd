/*
 * Tests the conference room activity against a conference created for each test, with extra
 * participants joined through Participant as plain clients. Each test enters the room as Ann and
 * waits with Until for asynchronous updates, such as the user list, to arrive on the main looper.
 * It covers the welcome toast and title, leaving by the back key or the exit row with call volume
 * restored, and a participant list that filters by search and follows people entering and leaving.
 */
package lantanor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v2conf.Participant.Join;
import static v2conf.Participant.Names;
import static v2conf.Participant.Until;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.phone.ConferenceList;
import com.v2.phone.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import v2conf.ConfUser;
import v2conf.Participant;
import v2conf.V2Application;
import v2conf.message.Messages;

/** The room: it opens, it is left, its participant list; a second participant is a plain client. */
@RunWith(RobolectricTestRunner.class)
public class ConfRoomTest {
	/**
	 * Id of the conference from setUp, which tearDown drops.
	 */
	private String mConf;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Weekly sync", "");
	}

	@After
	public void tearDown() throws Exception {
		// Closes every participant before the conference is dropped.
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	// ---- the room opens ----
	@Test
	public void roomOpensWithTopicWelcomeAndUsers() throws Exception {
		Join("Bob");
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		assertEquals(room.getString(R.string.confroom_welcome), ShadowToast.getTextOfLatestToast());
		assertEquals("Weekly sync", ((TextView) room.getActionBar().getCustomView()).getText().toString());
		// The list fills in asynchronously, so Until waits for both names rather than checking
		// them once.
		Until(() -> Names(room).equals(List.of("Ann", "Bob")));
		// entered: my camera's preview replaces the placeholder
		assertEquals(View.VISIBLE, room.findViewById(R.id.author).getVisibility());
		assertEquals(View.INVISIBLE, room.findViewById(R.id.confroom_noauthorview).getVisibility());
	}

	// ---- leave ----
	@Test
	public void backKeyOrExitRowLeavesToConferenceList() throws Exception {
		Participant bob = Join("Bob");
		// the room's call volume is 2; the phone's was 5 before the room
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
		// The room reads its call volume from this preference key, 2 here, and the phone's 5 set
		// above is expected back after onStop.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("broadcase_volume", 2).commit();
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// The back key only opens the exit dialog; cancelling it leaves both the dialog closed and
		// the room open.
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.cancelbut).performClick();
		assertFalse(exit.isShowing() || room.isFinishing());

		// The fourth row of the More panel asks to exit, and OK confirms it.
		Participant.More(room).findViewById(R.id.linearLayout_04).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		Until(room::isFinishing);
		assertTrue(Participant.Started(room, ConferenceList.class));
		assertEquals(null, V2Application.GetApplication().mJID);
		// the others learn that I left
		ConfUser ann = (ConfUser) bob.ReadUntil(Messages.Msg_ConfUserEnter);
		assertEquals(ann.GetJid(), bob.ReadUntil(Messages.Msg_ConfUserExit));
		// Volume is restored in onStop, so the test calls it directly to check the phone's 5 comes
		// back.
		room.onStop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	// ---- participant list ----
	@Test
	public void listSearchesAndFollowsEntersAndLeaves() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		Until(() -> Names(room).size() == 2);
		Join("Carol");
		Until(() -> Names(room).equals(List.of("Ann", "Bob", "Carol")));

		EditText search = room.findViewById(R.id.search_user);
		// Search is case-insensitive: "CA" matches Carol only.
		search.setText("CA");
		assertEquals(List.of("Carol"), Names(room));
		room.findViewById(R.id.search_clear).performClick();
		assertEquals(3, Names(room).size());

		bob.Close();
		// a long press on the row of one who has just left, before the list follows
		while (V2Application.GetApplication().GetUsers().size() > 2) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).runOneTask();
		}
		ListView l = room.findViewById(R.id.listview);
		// Bob's row index is taken from the not yet updated list; the long press on a user who has
		// gone must still be handled and return true.
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, Names(room).indexOf("Bob"), 0));
		Until(() -> Names(room).equals(List.of("Ann", "Carol")));
	}
}
