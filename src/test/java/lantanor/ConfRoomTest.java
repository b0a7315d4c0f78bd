package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static v2conf.Participant.Join;
import static v2conf.Participant.Names;
import static v2conf.Participant.Until;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.v2.phone.ConferenceList;
import com.v2.phone.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import v2conf.ConfUser;
import v2conf.Participant;
import v2conf.V2Application;
import v2conf.message.Messages;

/** The room: it opens (J16), it is left (J17), its participant list (J18); a second participant is a plain client. */
@RunWith(RobolectricTestRunner.class)
public class ConfRoomTest {
	private String mConf;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Weekly sync", "");
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	// ---- J16 the room opens ----
	@Test
	public void roomOpensWithTopicWelcomeAndUsers() throws Exception {
		Join("Bob");
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		assertEquals(room.getString(R.string.confroom_welcome), ShadowToast.getTextOfLatestToast());
		assertEquals("Weekly sync", ((TextView) room.getActionBar().getCustomView()).getText().toString());
		Until(() -> Names(room).equals(List.of("Ann", "Bob")));
		// entered: my camera's preview replaces the placeholder
		assertEquals(View.VISIBLE, room.findViewById(R.id.author).getVisibility());
		assertEquals(View.INVISIBLE, room.findViewById(R.id.confroom_noauthorview).getVisibility());
	}

	// ---- J17 leave ----
	@Test
	public void backKeyOrExitRowLeavesToConferenceList() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.cancelbut).performClick();
		assertFalse(exit.isShowing() || room.isFinishing());

		Participant.More(room).findViewById(R.id.linearLayout_04).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		Until(room::isFinishing);
		assertTrue(Participant.Started(room, ConferenceList.class));
		assertEquals(null, V2Application.GetApplication().mJID);
		// the others learn that I left
		ConfUser ann = (ConfUser) bob.ReadUntil(Messages.Msg_ConfUserEnter);
		assertEquals(ann.GetJid(), bob.ReadUntil(Messages.Msg_ConfUserExit));
	}

	// ---- J18 participant list ----
	@Test
	public void listSearchesAndFollowsEntersAndLeaves() throws Exception {
		Participant bob = Join("Bob");
		ConfRoomActivity room = Participant.EnterRoom(mConf, "", "Ann");
		Until(() -> Names(room).size() == 2);
		Join("Carol");
		Until(() -> Names(room).equals(List.of("Ann", "Bob", "Carol")));

		EditText search = room.findViewById(R.id.search_user);
		search.setText("CA");
		assertEquals(List.of("Carol"), Names(room));
		room.findViewById(R.id.search_clear).performClick();
		assertEquals(3, Names(room).size());

		bob.Close();
		Until(() -> Names(room).equals(List.of("Ann", "Carol")));
	}
}
