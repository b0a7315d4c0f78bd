package v2conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static v2conf.Participant.Join;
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
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgConfExit;
import v2stub.StandIn;

/** The client's rules the room rests on: entering, the users with their devices, the chair, leaving. */
@RunWith(RobolectricTestRunner.class)
public class ConfClientTest {
	private V2Application mApp;
	private String mConf;
	// each "v2message" as the room gets it: its type and the users known then
	private final List<String> mSeen = new ArrayList<String>();
	private final List<Intent> mIntents = new ArrayList<Intent>();
	private Boolean mEntered;

	@Before
	public void setUp() throws Exception {
		mConf = Participant.NewConf("Rules", "");
		mApp = V2Application.GetApplication();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				mIntents.add(i);
				mSeen.add(i.getSerializableExtra("MsgType") + " " + mApp.GetUsers().size());
			}
		}, new IntentFilter("v2message"));
	}

	@After
	public void tearDown() throws Exception {
		Participant.CloseAll();
		Participant.DropConf(mConf);
	}

	private boolean Enter(String conf, String user) throws InterruptedException {
		mEntered = null;
		assertTrue(mApp.TryEnterConf("127.0.0.1", conf, "Ann", "", user, user == null ? null : user + "123", mApp,
				ok -> mEntered = ok));
		Until(() -> mEntered != null);
		return mEntered;
	}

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
		assertFalse(Enter("999999", null));
		StandIn.mStore.Conf(mConf).confType = "innerconf";
		assertFalse(Enter(mConf, null));
		assertNull(new Participant(mConf, "Dan", "", "bob").mRoom);	// a known account without its password
		assertNull(mApp.mJID);
		mApp.TryCancelEnterConf();
		assertTrue(Enter(mConf, "bob"));
		assertFalse(mApp.TryEnterConf("127.0.0.1", mConf, "Ann", "", null, null, mApp, ok -> {}));
	}

	@Test
	public void usersAreKeptBeforeTheRoomHears() throws Exception {
		Participant bob = Join("Bob");
		assertTrue(Enter(mConf, null));
		assertEquals("Ann", mApp.mMySelf.GetName());
		assertEquals(2, mApp.GetUsers().size());
		String bobDevice = bob.mRoom.mUsers.get(0).Devices().get(0).mMMID;
		assertEquals("Bob", mApp.GetNameByDevID(bobDevice));
		assertTrue(mApp.IsMyselfMMID(mApp.GetUserByName("Ann").GetMMID()));
		assertEquals(mApp.mMySelf.Devices().get(0).mMMID, mApp.GetMyDeviceMMID());

		Participant carol = Join("Carol");
		Until(() -> mSeen.contains("Msg_ConfUserUpdate 3"));
		assertEquals(List.of("Msg_ConfUserEnter 3", "Msg_ConfUserUpdate 3"), mSeen);
		assertEquals("Carol", mApp.GetUserByJID(carol.mRoom.mJid).GetName());
		carol.Close();
		Until(() -> mSeen.contains("Msg_ConfUserUpdate 2"));
		assertEquals("Msg_ConfUserExit 2", mSeen.get(2));
		assertNull(mApp.GetUserByName("Carol"));
	}

	@Test
	public void oneChairWhoHasTheChairPassword() throws Exception {
		Participant bob = Join("Bob");
		assertTrue(Enter(mConf, null));
		MsgApplyChair apply = new MsgApplyChair();
		apply.mChairPasswd = "wrong";
		bob.Send(Messages.Msg_ApplyChair, apply);
		assertEquals("refuse", ((MsgApplyChair) bob.ReadUntil(Messages.Msg_ApplyChair)).mFlag);
		apply.mChairPasswd = Participant.CHAIR_PWD;
		bob.Send(Messages.Msg_ApplyChair, apply);
		Until(() -> mApp.GetChairUser() != null);
		assertEquals("Bob", mApp.GetChairUser().GetName());
		assertFalse(mApp.IsChair());

		// taken: my application is refused
		mApp.EnqueueMsg(apply);
		Until(() -> Last(Messages.Msg_ApplyChair) != null);
		assertEquals("refuse", ((MsgApplyChair) Last(Messages.Msg_ApplyChair).getSerializableExtra("MSG")).mFlag);
		// the chair leaves: the chair is free for me
		bob.Close();
		Until(() -> mApp.GetUsers().size() == 1);
		assertNull(mApp.GetChairUser());
		mApp.EnqueueMsg(apply);
		Until(mApp::IsChair);
		assertTrue(mApp.mMySelf.IsChairMan());
	}

	@Test
	public void exitCompletesWithOrWithoutConnection() throws Exception {
		Participant bob = Join("Bob");
		assertTrue(Enter(mConf, null));
		String me = mApp.mJID;
		mApp.EnqueueMsg(new MsgConfExit());
		Until(() -> Last(Messages.Msg_ConfExitComplete) != null);
		assertEquals(me, bob.ReadUntil(Messages.Msg_ConfUserExit));
		mApp.ReleaseConf();
		assertTrue(mApp.GetUsers().isEmpty() && mApp.GetMyLocate() == null && ConfUser.getChairManJid() == null);

		// no connection: the room still gets its exit
		mIntents.clear();
		mApp.EnqueueMsg(new MsgConfExit());
		Until(() -> Last(Messages.Msg_ConfExitComplete) != null);
		assertTrue(Enter(mConf, null));
	}
}
