/*
 * Checks that V2Application refuses an enter or starts it, and won't start a second while one
 * holds, and that an exit finishes with no connection. Each test gets a fresh conference from
 * NewConf. setUp also records every "v2message" broadcast, so Last can find the newest of a type.
 * tearDown closes the participants and drops the conference.
 */
package v2conf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static v2conf.Participant.Until;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v2conf.message.Messages;
import v2conf.message.MsgConfExit;

/** The client's rules the room rests on: entering and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ConfClientTest {
	private V2Application mApp;
	private String mConf;
	// each "v2message" as the room gets it
	private final List<Intent> mIntents = new ArrayList<Intent>();
	/**
	 * Set by the enter callback; null means no answer yet, so Enter resets it before each attempt.
	 */
	private Boolean mEntered;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Rules", "");
		mApp = V2Application.GetApplication();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				mIntents.add(i);
			}
		}, new IntentFilter("v2message"));
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	private boolean Enter(String conf) throws InterruptedException {
		mEntered = null;
		// TryEnterConf returning true only means the attempt started; the outcome comes later
		// through the callback, which Until waits for while running the main looper.
		assertTrue(mApp.TryEnterConf("127.0.0.1", conf, "Ann", "", null, null, mApp, ok -> mEntered = ok));
		Until(() -> mEntered != null);
		return mEntered;
	}

	/**
	 * Searches from the end, so of several intents of one type the newest wins; null if none came.
	 */
	private Intent Last(Messages type) {
		for (int i = mIntents.size() - 1; i >= 0; i--) {
			if (mIntents.get(i).getSerializableExtra("MsgType") == type) {
				return mIntents.get(i);
			}
		}
		return null;
	}

	@Test
	public void enterIsRefusedOrStartsOnce() throws Exception {
		assertFalse(Enter("999999"));
		assertNull(mApp.mJID);
		assertTrue(Enter(mConf));
		assertFalse(mApp.TryEnterConf("127.0.0.1", mConf, "Ann", "", null, null, mApp, ok -> {}));
	}

	// no connection: the room still gets its exit
	@Test
	public void exitCompletesWithoutConnection() throws Exception {
		mApp.EnqueueMsg(new MsgConfExit());
		Until(() -> Last(Messages.Msg_ConfExitComplete) != null);
		assertTrue(Enter(mConf));
	}
}
