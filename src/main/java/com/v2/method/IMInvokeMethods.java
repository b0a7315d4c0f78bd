package com.v2.method;

import com.v2tech.data.AvatarListener;
import com.v2tech.data.ContactChangeListener;
import com.v2tech.data.ContactUser;
import com.v2tech.data.SessionStatusListener;
import com.v2tech.data.SubscribeListener;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * IM client: one socket to the IM server carrying tab-separated lines (requests answered by "R code",
 * events pushed by the server, read on a thread of their own); photos come over HTTP from the file server.
 * Codes: 0 = done (free name, account made, signed in), 1 = refused, -1 = no answer.
 */
public class IMInvokeMethods {
	private static IMInvokeMethods mInstance;
	private String mFileServer, mImServer, mPhotoDirectory;
	private int mPort;
	private Socket mSocket;
	private PrintWriter mOut;
	private final BlockingQueue<Integer> mReplies = new LinkedBlockingQueue<Integer>();
	private final Map<String, ContactUser> mContacts = new ConcurrentHashMap<String, ContactUser>();
	private final List<ContactChangeListener> mContactListeners = new CopyOnWriteArrayList<ContactChangeListener>();
	private final List<SubscribeListener> mSubscribeListeners = new CopyOnWriteArrayList<SubscribeListener>();
	private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final List<AvatarListener> mAvatarListeners = new CopyOnWriteArrayList<AvatarListener>();
	private final List<SessionStatusListener> mSessionListeners = new CopyOnWriteArrayList<SessionStatusListener>();

	public static synchronized IMInvokeMethods getInstance() {
		if (mInstance == null) {
			mInstance = new IMInvokeMethods();
		}
		return mInstance;
	}

	/** The conference server is not used by the IM part; photos are served on the IM port of the file server. */
	public void setConnectParams(String fileServer, String imServer, String confServer, int port) {
		mFileServer = fileServer;
		mImServer = imServer;
		mPort = port;
	}

	public void setPhotoDirectory(String dir) {
		mPhotoDirectory = dir;
	}

	/** Signs in; the contacts and their presences have arrived when it returns 0. */
	public int login(String user, String password) {
		mContacts.clear();
		return Call("LOGIN", user, password);
	}

	public void logout() {
		Socket s;
		synchronized (this) {
			s = mSocket;
			mSocket = null;
		}
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
		mContacts.clear();
	}

	public int checkUserName(String user) {
		return Call("CHECK", user);
	}

	public int createAccount(String user, String password) {
		return Call("CREATE", user, password);
	}

	public String[] getContactUserNameList() {
		return mContacts.keySet().toArray(new String[0]);
	}

	public ContactUser getContactUser(String user) {
		return mContacts.get(user);
	}

	public void changePresence(Presence p) {
		Send("PRESENCE", p.getType().name(), Objects.toString(p.getDeviceStatus(), ""));
	}

	/** Accepting adds each to the other's contacts (the group is not kept). */
	public void acceptSubscription(String user, String nick, String group) {
		Send("SUBSCRIBED", user, nick);
	}

	public void deleteContact(String user) {
		Send("DELETE", user);
	}

	public void sendVideoInvite(String user) {
		Send("INVITE", user);
	}

	public void acceptVideoInvite(String user) {
		Send("ACCEPT", user);
	}

	/** Names are "user", "user@BIG" or "user@SMALL" (no size = the big photo); each is saved as name.png. */
	public void loadPhotoFromServer(String[] names) {
		Set<String> loaded = new LinkedHashSet<String>();
		new File(mPhotoDirectory).mkdirs();
		for (String name : names) {
			File f = new File(mPhotoDirectory, name + ".png");
			try {
				InputStream in = new URL("http://" + mFileServer + ":" + mPort + "/" + name).openStream();
				try {
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				for (AvatarListener l : mAvatarListeners) {
					l.errorOccured(e instanceof FileNotFoundException ? HttpURLConnection.HTTP_NOT_FOUND : -1);
				}
				continue;
			}
			ContactUser u = mContacts.get(StringUtils.parseName(name));
			if (u != null && name.endsWith("@SMALL")) {
				u.mSmallImage = f.getPath();
			} else if (u != null) {
				u.mBigImage = f.getPath();
			}
			loaded.add(StringUtils.parseName(name));
		}
		if (!loaded.isEmpty()) {
			for (AvatarListener l : mAvatarListeners) {
				l.downloadSuccessful(loaded.toArray(new String[0]));
			}
		}
	}

	public void addContactChangeListener(ContactChangeListener l) {
		mContactListeners.add(l);
	}

	public void addSubscribeListener(SubscribeListener l) {
		mSubscribeListeners.add(l);
	}

	public void addConnectionListener(ConnectionListener l) {
		mConnectionListeners.add(l);
	}

	public void addAvatarListener(AvatarListener l) {
		mAvatarListeners.add(l);
	}

	public void addSessionStatusListener(SessionStatusListener l) {
		mSessionListeners.add(l);
	}

	/** Sends a request and waits for its code (not holding the lock: listeners may send meanwhile). */
	private int Call(String... fields) {
		mReplies.clear();
		try {
			Integer r = Send(fields) ? mReplies.poll(10, TimeUnit.SECONDS) : null;
			return r == null ? -1 : r;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	/** Sends one line, connecting first when there is no connection. */
	private synchronized boolean Send(String... fields) {
		try {
			if (mSocket == null) {
				final Socket s = new Socket(mImServer, mPort);
				final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				mOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				mSocket = s;
				new Thread() {
					@Override
					public void run() {
						Read(s, in);
					}
				}.start();
			}
		} catch (IOException e) {
			return false;
		}
		mOut.println(String.join("\t", fields));
		return true;
	}

	/** The reading thread: hands each line on, then reports how the connection ended. */
	private void Read(Socket s, BufferedReader in) {
		Exception error;
		try {
			for (String line; (line = in.readLine()) != null; ) {
				Dispatch(line.split("\t", -1));
			}
			error = new EOFException("closed by the server");
		} catch (IOException e) {
			error = e;
		}
		boolean closed;
		synchronized (this) {
			closed = s != mSocket; // logout() drops the socket before closing it
			if (!closed) {
				mSocket = null;
			}
		}
		for (ConnectionListener l : mConnectionListeners) {
			if (closed) {
				l.connectionClosed();
			} else {
				l.connectionClosedOnError(error);
			}
		}
	}

	private void Dispatch(String[] fields) {
		switch (fields[0]) {
		case "R":
			mReplies.add(Integer.valueOf(fields[1]));
			break;
		case "CONTACT": // CONTACT user nick: a new contact or a new nickname
			ContactUser u = mContacts.get(fields[1]);
			if (u == null) {
				mContacts.put(fields[1], new ContactUser(fields[1], fields[2]));
			} else {
				u.mNickname = fields[2];
			}
			for (ContactChangeListener l : mContactListeners) {
				if (u == null) {
					l.onContactAdd(fields[1]);
				} else {
					l.onContactUpdate(fields[1]);
				}
			}
			break;
		case "DEL":
			mContacts.remove(fields[1]);
			for (ContactChangeListener l : mContactListeners) {
				l.onContactDelete(fields[1]);
			}
			break;
		case "PRESENCE": // PRESENCE user type status
			Presence p = new Presence(Presence.Type.valueOf(fields[2]));
			p.setFrom(fields[1] + "@" + mImServer);
			p.setDeviceStatus(fields[3]);
			for (ContactChangeListener l : mContactListeners) {
				l.onPresenceChanged(p);
			}
			break;
		case "SUBSCRIBE": // SUBSCRIBE user mode
			for (SubscribeListener l : mSubscribeListeners) {
				l.subscribe(fields[1], fields[2]);
			}
			break;
		case "SUBSCRIBED":
			for (SubscribeListener l : mSubscribeListeners) {
				l.subscribed(fields[1]);
			}
			break;
		case "UNSUBSCRIBE":
			for (SubscribeListener l : mSubscribeListeners) {
				l.unsubscribe(fields[1]);
			}
			break;
		case "UNSUBSCRIBED":
			for (SubscribeListener l : mSubscribeListeners) {
				l.unsubscribed(fields[1]);
			}
			break;
		case "INVITE":
			for (SessionStatusListener l : mSessionListeners) {
				l.onCalling(fields[1]);
			}
			break;
		case "ACCEPT":
			for (SessionStatusListener l : mSessionListeners) {
				l.onSuccessful(fields[1]);
			}
			break;
		case "NORESPONSE":
			for (SessionStatusListener l : mSessionListeners) {
				l.onNoResponse(fields[1]);
			}
			break;
		}
	}
}
