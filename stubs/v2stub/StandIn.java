// Stand-in program for the servers the app talks to: the web-service replacement (WebServiceServer), the
// conference server (ConfServer, port 5222) and the IM server (ImServer, port 5444), all on one host.
package v2stub;

import java.io.IOException;
import java.io.UncheckedIOException;

public class StandIn {
	public static Store mStore;
	public static int mWebPort;

	public static void start(String host, int webPort) {
		Store store = new Store(host);
		try {
			WebServiceServer.start(store, host, webPort);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ConfServer.start(store, 5222);
		ImServer.start(store, 5444);
		mWebPort = webPort;
		mStore = store;
	}

	public static void main(String[] args) throws InterruptedException {
		start("127.0.0.1", 8080);
		System.out.println("stand-in running on 127.0.0.1: web service 8080, conference 5222, IM 5444");
		Thread.currentThread().join();
	}
}
