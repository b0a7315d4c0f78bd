// Replacement for the IM server (port 5444) that com.v2.method.IMInvokeMethods talks to. Protocol: UTF-8 lines, fields
// split by tabs. Requests: CHECK user, CREATE user password, LOGIN user password (each answered "R code": 0 = free /
// made / signed in, 1 = taken / refused; LOGIN first sends the contacts as CONTACT lines and their presences),
// PRESENCE type status (reaches the online contacts), SUBSCRIBED user nick (accepting: adds both ways), DELETE user,
// and SUBSCRIBE/INVITE/ACCEPT user ..., relayed to that user with the sender in its place (an INVITE to
// someone offline is answered NORESPONSE user). Events: CONTACT user nick, DEL user, PRESENCE user type status,
// SUBSCRIBED user, UNSUBSCRIBED user and the relays. Accounts are the Store's users; at start every user has the
// others as contacts. Photos: a connection whose first line is "GET /user[@BIG|@SMALL] HTTP/..." is served the
// user's photo (PNG, 96 or 32 pixels), drawn here; so the file server address is this host on the IM port.
package v2stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class ImServer {
	private static Store mStore;
	private static final Map<String, Map<String, String>> mContacts = new HashMap<>(); // user -> contact -> nick
	private static final Map<String, PrintWriter> mOnline = new HashMap<>();
	private static final Map<String, String> mPresence = new HashMap<>(); // user -> "type\tstatus"

	public static void start(Store s, int port) {
		mStore = s;
		for (Store.User u : s.mUsers.values()) {
			for (Store.User o : s.mUsers.values()) {
				if (o != u) {
					Contacts(u.mName).put(o.mName, o.mRealName);
				}
			}
		}
		try {
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(s.mHost));
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Socket c = server.accept();
						new Thread(() -> Serve(c)).start();
					} catch (IOException e) {
					}
				}
			});
			t.setDaemon(true); // its connection threads inherit this
			t.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void Serve(Socket c) {
		String me = null;
		PrintWriter out = null;
		try (c) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8), true);
			for (String line; (line = in.readLine()) != null; ) {
				if (line.startsWith("GET ")) {
					while (!in.readLine().isEmpty()) {
					}
					Photo(c.getOutputStream(), line.split(" ")[1].substring(1));
					return;
				}
				me = Handle(me, out, line.split("\t", -1));
			}
		} catch (IOException e) {
		} finally {
			Logout(me, out);
		}
	}

	/** Handles one request of the connection signed in as me (null before LOGIN); returns who it is signed in as. */
	private static synchronized String Handle(String me, PrintWriter out, String[] fields) {
		Store.User u = mStore.User(fields[1]);
		switch (fields[0]) {
		case "CHECK":
			out.println("R\t" + (u == null ? 0 : 1));
			break;
		case "CREATE":
			if (u == null) {
				Store.User n = new Store.User();
				n.mName = n.mRealName = fields[1];
				n.mPassword = fields[2];
				synchronized (mStore) {
					mStore.mUsers.put(fields[1], n);
				}
			}
			out.println("R\t" + (u == null ? 0 : 1));
			break;
		case "LOGIN":
			if (u == null || !u.mPassword.equals(fields[2])) {
				out.println("R\t1");
				break;
			}
			Logout(me, out);
			me = fields[1];
			mOnline.put(me, out);
			for (Map.Entry<String, String> e : Contacts(me).entrySet()) {
				out.println("CONTACT\t" + e.getKey() + "\t" + e.getValue());
				Presence(e.getKey(), me);
			}
			out.println("R\t0");
			break;
		case "PRESENCE":
			mPresence.put(me, fields[1] + "\t" + fields[2]);
			for (String c : Contacts(me).keySet()) {
				Presence(me, c);
			}
			break;
		case "SUBSCRIBED": // me accepts fields[1]'s request
			String nick = mStore.User(me).mRealName;
			Contacts(me).put(fields[1], fields[2]);
			Contacts(fields[1]).put(me, nick);
			out.println("CONTACT\t" + fields[1] + "\t" + fields[2]);
			Send(fields[1], "SUBSCRIBED\t" + me);
			Send(fields[1], "CONTACT\t" + me + "\t" + nick);
			Presence(fields[1], me);
			Presence(me, fields[1]);
			break;
		case "DELETE":
			Contacts(me).remove(fields[1]);
			Contacts(fields[1]).remove(me);
			out.println("DEL\t" + fields[1]);
			Send(fields[1], "UNSUBSCRIBED\t" + me);
			Send(fields[1], "DEL\t" + me);
			break;
		default: // SUBSCRIBE, INVITE, ACCEPT
			String to = fields[1];
			fields[1] = me;
			if (!Send(to, String.join("\t", fields)) && fields[0].equals("INVITE")) {
				out.println("NORESPONSE\t" + to);
			}
		}
		return me;
	}

	/** The connection out no longer speaks for me: me goes offline unless signed in elsewhere since. */
	private static synchronized void Logout(String me, PrintWriter out) {
		if (me != null && mOnline.get(me) == out) {
			mOnline.remove(me);
			if (mPresence.remove(me) != null) {
				for (String c : Contacts(me).keySet()) {
					Send(c, "PRESENCE\t" + me + "\tunavailable\t");
				}
			}
		}
	}

	private static Map<String, String> Contacts(String user) {
		return mContacts.computeIfAbsent(user, k -> new TreeMap<>());
	}

	/** Tells to the presence of from, if from has announced one. */
	private static void Presence(String from, String to) {
		if (mPresence.containsKey(from)) {
			Send(to, "PRESENCE\t" + from + "\t" + mPresence.get(from));
		}
	}

	private static boolean Send(String to, String line) {
		PrintWriter w = mOnline.get(to);
		if (w != null) {
			w.println(line);
		}
		return w != null;
	}

	/** Answers an HTTP request for "user", "user@BIG" or "user@SMALL" with a drawn PNG (404 for no such user). */
	private static void Photo(OutputStream o, String name) throws IOException {
		String user = name.split("@")[0];
		if (mStore.User(user) == null) {
			o.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		int n = name.endsWith("@SMALL") ? 32 : 96;
		BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(user.hashCode() & 0x7f7f7f)); // a dark colour of the user's own
		g.fillRect(0, 0, n, n);
		g.setColor(Color.WHITE); // head and shoulders
		g.fillOval(n * 5 / 16, n / 8, n * 3 / 8, n * 3 / 8);
		g.fillOval(n / 8, n * 9 / 16, n * 3 / 4, n * 3 / 4);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		o.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.size() + "\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		png.writeTo(o);
	}
}
