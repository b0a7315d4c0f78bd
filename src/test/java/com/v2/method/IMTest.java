/*
 * Tests the IM client IMInvokeMethods: the `test` screen loading contacts and photos, a refused
 * password, presence in both directions, and a subscription the screen accepts. Each test calls
 * Participant.Serve() and points the client at port 5444 on this machine, where each Peer opens a
 * socket and sends tab-separated lines. Recorder turns listener callbacks into short strings in a
 * queue, so a test can wait for events the client reports on its own thread.
 */
package com.v2.method;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.v2tech.data.ContactChangeListener;
import com.v2tech.data.ContactUser;
import com.v2tech.data.SubscribeListener;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v2conf.Participant;

/**
 * The IM test screen: it signs in as 444 and loads its contacts' photos; then the IM rules it rests on.
 * The other users are plain sockets speaking the IM server's line protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class IMTest {
	private final IMInvokeMethods mIm = IMInvokeMethods.getInstance();

	@Before
	public void Start() throws IOException {
		Participant.Serve();
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("mServerIP", "127.0.0.1").commit();
		mIm.setConnectParams("127.0.0.1", "127.0.0.1", "127.0.0.1", 5444);
	}

	@Test
	public void screenSignsInAndLoadsContactPhotos() throws IOException {
		Robolectric.buildActivity(test.class).setup();
		assertTrue(Arrays.asList(mIm.getContactUserNameList()).containsAll(Arrays.asList("alice", "testuser123")));
		ContactUser u = mIm.getContactUser("testuser123");
		assertEquals("Test User 123", u.getNickname());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/testuser123.png");
		assertEquals(photo, new File(u.getBigImage()));
		// The big image is a PNG 96 pixels wide under DCIM/Camera in external storage, named after
		// the contact.
		assertEquals(96, ImageIO.read(photo).getWidth());
		for (String c : mIm.getContactUserNameList()) {
			assertTrue(c, new File(mIm.getContactUser(c).getBigImage()).isFile());
		}
	}

	@Test
	public void signInIsRefusedForWrongPassword() {
		// login answers 1 for a refused password (0 for success), and a refused login leaves no
		// contacts.
		assertEquals(1, mIm.login("444", "wrong"));
		assertEquals(0, mIm.getContactUserNameList().length);
	}

	@Test
	public void presenceReachesContacts() throws Exception {
		assertEquals(0, mIm.login("testuser", "PASSWORD"));
		Recorder seen = new Recorder();
		try (Peer other = new Peer("testuser456")) {
			other.Say("PRESENCE", "available", "2");
			// The peer's presence reaches the client's listener with its device status, and the
			// client's own change reaches the peer as one line.
			seen.Await("presence testuser456 available 2");
			Presence p = new Presence(Presence.Type.available);
			p.setDeviceStatus("3");
			mIm.changePresence(p);
			other.Await("PRESENCE\ttestuser\tavailable\t3");
		}
		// Closing the socket makes the server report the peer unavailable; its device status comes
		// back empty, so the expected line ends in a space rather than "null".
		seen.Await("presence testuser456 unavailable ");
	}

	@Test
	public void subscriptionAcceptedByScreenAddsBothWays() throws Exception {
		Robolectric.buildActivity(test.class).setup();
		// The Recorder registers after the screen has signed in but before the subscription, so it
		// is listening when the add arrives.
		Recorder seen = new Recorder();
		try (Peer friend = new Peer()) {
			friend.Say("CREATE", "im_friend", "pw");
			friend.Say("LOGIN", "im_friend", "pw");
			friend.Say("SUBSCRIBE", "444", "My Friends");
			// SUBSCRIBED sent back to the friend is the screen's acceptance; the add event and the
			// nickname then show the friend among this side's contacts.
			friend.Await("SUBSCRIBED\t444");
			seen.Await("add im_friend");
			assertEquals("im_friend", mIm.getContactUser("im_friend").getNickname());
		}
	}

	/** Another user's client: a plain socket speaking the IM protocol. */
	private static class Peer implements Closeable {
		private final Socket mSocket = new Socket("127.0.0.1", 5444);
		private final BufferedReader mIn;
		private final PrintWriter mOut;

		Peer() throws IOException {
			// A silent server ends Await after 5 s with a SocketTimeoutException from readLine; a
			// closed stream ends it through fail.
			mSocket.setSoTimeout(5000);
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			mOut = new PrintWriter(new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		Peer(String user) throws IOException {
			this();
			Say("LOGIN", user, "PASSWORD");
			// A good login is answered with the line R, tab, 0.
			Await("R\t0");
		}

		void Say(String... fields) {
			mOut.println(String.join("\t", fields));
		}

		/**
		 * Lines before the expected one are skipped, so replies to earlier commands need not be
		 * read.
		 */
		void Await(String line) throws IOException {
			for (String l; (l = mIn.readLine()) != null; ) {
				if (l.equals(line)) {
					return;
				}
			}
			fail("no " + line);
		}

		@Override
		public void close() throws IOException {
			mSocket.close();
		}
	}

	/** What the IM client reports, as short lines. */
	private class Recorder implements ContactChangeListener, SubscribeListener {
		private final BlockingQueue<String> mSeen = new LinkedBlockingQueue<String>();

		Recorder() {
			mIm.addContactChangeListener(this);
			mIm.addSubscribeListener(this);
		}

		void Await(String event) throws InterruptedException {
			// Each poll waits up to 5 s and unmatched events are dropped, so a test waits for one
			// event whatever came before it.
			for (String e; (e = mSeen.poll(5, SECONDS)) != null; ) {
				if (e.equals(event)) {
					return;
				}
			}
			fail("no " + event);
		}

		public void onPresenceChanged(Presence p) {
			mSeen.add("presence " + StringUtils.parseName(p.getFrom()) + " " + p.getType() + " " + p.getDeviceStatus());
		}

		/**
		 * Callbacks no test waits for record nothing.
		 */
		public void onContactUpdate(String user) {
		}

		public void onContactDelete(String user) {
		}

		public void onContactAdd(String user) {
			mSeen.add("add " + user);
		}

		public void unsubscribed(String user) {
		}

		public void unsubscribe(String user) {
		}

		public void subscribed(String user) {
		}

		public void subscribe(String user, String mode) {
		}
	}
}
