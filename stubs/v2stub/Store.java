// Stand-in data: the users, conference servers and conferences the stand-in program serves, in memory,
// seeded from stubs/v2stub/data.txt (read from the working directory).
package v2stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {
	public static class User {
		public String mName, mPassword, mRealName;
	}

	public static class Conf {
		public String confid, topic, subject, confpwd, chairmanpwd, begintime, endtime, hoster,
				confType, maxclient, encrypt, confmonitor, curclient, allowvistor, flashuse, bandwidth;
	}

	public String mHost;
	public final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	public final Map<String, Conf> mConfs = new LinkedHashMap<String, Conf>();
	// conference server names; each one's address is mHost
	public final List<String> mServers = new ArrayList<String>();

	public Store(String host) {
		mHost = host;
		Date start = new Date();
		String now = Time(start);
		String end = Time(new Date(start.getTime() + 24 * 3600 * 1000L));
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get("stubs/v2stub/data.txt"), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String line : lines) {
			String[] f = line.trim().split(" +", 9);
			if (f[0].equals("user")) {
				User u = new User();
				u.mName = f[1];
				u.mPassword = f[2];
				u.mRealName = line.trim().split(" +", 4)[3];
				mUsers.put(u.mName, u);
			} else if (f[0].equals("server")) {
				mServers.add(f[1]);
			} else if (f[0].equals("conf")) {
				Conf c = new Conf();
				c.confid = f[1];
				c.hoster = f[2];
				c.confType = f[3];
				c.confpwd = f[4].equals("-") ? "" : f[4];
				c.chairmanpwd = f[5];
				c.maxclient = f[6];
				c.encrypt = f[7].contains("e") ? "1" : "0";
				c.confmonitor = f[7].contains("m") ? "1" : "0";
				c.allowvistor = f[7].contains("v") ? "1" : "0";
				c.flashuse = "0";
				c.topic = f[8];
				c.subject = f[8];
				c.begintime = now;
				c.endtime = end;
				c.curclient = "0";
				c.bandwidth = "256";
				mConfs.put(c.confid, c);
			}
		}
	}

	public synchronized User User(String name) {
		return mUsers.get(name);
	}

	public synchronized Conf Conf(String confid) {
		return mConfs.get(confid);
	}

	// the time format the app sends
	private static String Time(Date time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
	}
}
