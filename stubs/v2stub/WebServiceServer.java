// Replacement for the conference web service the app calls (WebService): SOAP getWebServiceResult(tradeCode, xml,
// webservicepass) on /Conf/services/ConferenceWebService and /Conf/services/UserWebService, doing the work on the Store.
// Data replies: <conferences><conf .../></conferences>, <servers><server .../></servers>, <users><user .../></users>
// (the attributes are the fields Xml_PullParser reads); results and errors: <result code='N'>...</result>.
package v2stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceServer implements HttpHandler {
	// result codes, as WebService.GetWebServiceResultCode names them
	static final int OK = 1, WRONG_USER = 4012, NOT_FOUND = 40040, NOT_HOST = 4051;

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");
	private final Store mStore;
	private final Random mRandom = new Random();

	public WebServiceServer(Store store) {
		mStore = store;
	}

	public static void start(Store store, String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/Conf/services/", new WebServiceServer(store));
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> args = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(Element(request, "xml"));
		while (m.find()) {
			args.put(m.group(1), Unescape(m.group(2)));
		}
		String result;
		synchronized (mStore) {
			result = Answer(Integer.parseInt(Element(request, "tradeCode").trim()), args);
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><getWebServiceResultResponse xmlns=\"http://webservices.cms.v2tech.com\"><getWebServiceResultResult>"
				+ Escape(result) + "</getWebServiceResultResult></getWebServiceResultResponse></soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String Answer(int tradeCode, Map<String, String> args) {
		switch (tradeCode) {
		case 11000: // sign in when a user name is given; list the conferences when isqueryconf is 1
			if (!"".equals(args.get("username")) && SignIn(args.get("username"), args.get("userpasswd")) == null) {
				return Result(WRONG_USER, "");
			}
			return Confs("1".equals(args.get("isqueryconf")) ? mStore.mConfs.values() : Collections.<Store.Conf>emptyList());
		case 10000: { // the conference servers
			StringBuilder sb = new StringBuilder("<servers>");
			for (String name : mStore.mServers) {
				sb.append("<server machinename='").append(Escape(name)).append("' machinejabberdip='").append(Escape(mStore.mHost)).append("'/>");
			}
			return sb.append("</servers>").toString();
		}
		case 8000: { // one conference by id; none when not found
			Store.Conf c = mStore.mConfs.get(args.get("confid"));
			return Confs(c == null ? Collections.<Store.Conf>emptyList() : Collections.singletonList(c));
		}
		case 300: { // a user by name
			Store.User u = mStore.mUsers.get(args.get("key"));
			return "<users>" + (u == null ? "" : "<user username='" + Escape(u.mName) + "' realname='" + Escape(u.mRealName) + "'/>") + "</users>";
		}
		case 1000: { // create: the signed-in user hosts it
			Store.User u = SignIn(args.get("username"), args.get("userpassword"));
			if (u == null) {
				return Result(WRONG_USER, "");
			}
			Store.Conf c = new Store.Conf();
			do {
				c.confid = String.valueOf(100000 + mRandom.nextInt(900000));
			} while (mStore.mConfs.containsKey(c.confid));
			c.topic = args.get("topic");
			c.subject = args.get("content");
			c.confpwd = args.get("confuserpwd");
			c.chairmanpwd = args.get("chairmanpwd");
			c.begintime = args.get("begintime");
			c.endtime = args.get("endtime");
			c.hoster = u.mName;
			c.confType = "publicconf";
			c.maxclient = args.get("attendnum");
			c.encrypt = args.get("encrypt");
			c.confmonitor = "0";
			c.curclient = "0";
			c.allowvistor = args.get("confdrift");
			c.flashuse = args.get("driftapp");
			c.bandwidth = args.get("bandwidth");
			mStore.mConfs.put(c.confid, c);
			return Result(OK, "<confid>" + c.confid + "</confid>");
		}
		case 3000: // modify: the host or admin only
		case 4000: { // delete: the host or admin only
			Store.User u = SignIn(args.get("username"), args.get("userpassword"));
			Store.Conf c = mStore.mConfs.get(args.get("confid"));
			if (u == null) {
				return Result(WRONG_USER, "");
			} else if (c == null) {
				return Result(NOT_FOUND, "");
			} else if (!u.mName.equals(c.hoster) && !"admin".equals(u.mName)) {
				return Result(NOT_HOST, "");
			}
			if (tradeCode == 3000) {
				c.chairmanpwd = args.get("chairmanpwd");
				c.confpwd = args.get("confuserpwd");
				c.endtime = args.get("end_time");
				c.maxclient = args.get("attendnum");
			} else {
				mStore.mConfs.remove(c.confid);
				ConfServer.Deleted(c.confid);
			}
			return Result(OK, "");
		}
		default:
			return Result(-1, "");
		}
	}

	private Store.User SignIn(String name, String password) {
		Store.User u = mStore.mUsers.get(name);
		return u != null && u.mPassword.equals(password) ? u : null;
	}

	private static String Result(int code, String body) {
		return "<result code='" + code + "'>" + body + "</result>";
	}

	private static String Confs(Collection<Store.Conf> confs) {
		StringBuilder sb = new StringBuilder("<conferences>");
		for (Store.Conf c : confs) {
			sb.append("<conf");
			String[][] fields = { { "confid", c.confid }, { "topic", c.topic }, { "subject", c.subject },
					{ "confpwd", c.confpwd }, { "chairmanpwd", c.chairmanpwd }, { "begintime", c.begintime },
					{ "endtime", c.endtime }, { "hoster", c.hoster }, { "confType", c.confType },
					{ "maxclient", c.maxclient }, { "encrypt", c.encrypt }, { "confmonitor", c.confmonitor },
					{ "curclient", c.curclient }, { "allowvistor", c.allowvistor }, { "flashuse", c.flashuse },
					{ "bandwidth", c.bandwidth } };
			for (String[] f : fields) {
				sb.append(' ').append(f[0]).append("='").append(Escape(f[1])).append('\'');
			}
			sb.append("/>");
		}
		return sb.append("</conferences>").toString();
	}

	// the text of the first element of that name (any prefix); "" when there is none
	private static String Element(String xml, String name) {
		Matcher m = Pattern.compile("<(\\w+:)?" + name + "\\b[^>]*>(.*?)</(\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? Unescape(m.group(2)) : "";
	}

	private static String Escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String Unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
