import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The stand-in game server on a free loopback port, its log kept; the game's gateway setting points at it. */
public final class StandIn {
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private static GameServer server;

	public static synchronized GameServer start() throws Exception {
		if (server == null) {
			server = new GameServer(new PrintStream(log, true, "UTF-8"), null);
			server.start(0);
			System.setProperty("gateway", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}

	public static String log() throws Exception {
		synchronized (log) {
			return log.toString("UTF-8");
		}
	}

	/** Waits up to ten seconds for the log to hold a text. */
	public static boolean await(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (log().indexOf(text) >= 0) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
