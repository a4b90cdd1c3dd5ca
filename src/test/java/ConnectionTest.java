import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 联网设定: the connection modes reach the stand-in, and a stopped stand-in ends in the comm-error menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {

	private static GameServer server;

	private static Object start() throws Exception {
		if (server == null) {
			server = StandIn.start();
			Midlet.start();
			// the socket modes go to the server address; here that is the stand-in's loopback port
			Midlet.set("GameCanvas", "serverAddress", "127.0.0.1:" + server.getPort() + "~0");
			Midlet.call(Midlet.get("GameCanvas", "connection"), "setHostPort", new Object[] {Midlet.get("GameCanvas", "serverAddress")});
			for (int i = 0; i < 100 && !Midlet.dialog().startsWith("您好"); i++) {
				Thread.sleep(100);
			}
		}
		return Midlet.game();
	}

	private static boolean await(Object target, String field, Object value) throws Exception {
		for (int i = 0; i < 100 && !value.equals(Midlet.get(target, field)); i++) {
			Thread.sleep(100);
		}
		return value.equals(Midlet.get(target, field));
	}

	/** From the login panel: 联网设定, then the option (0 自动获取, 1 直连, 2 代理). */
	private static void chooseMode(int option) throws Exception {
		Object game = Midlet.game();
		assertTrue(Midlet.awaitScreen(112));
		while (((Number) Midlet.get(game, "cursor")).intValue() != 7) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(11));
		while (((Number) Midlet.get(game, "cursor")).intValue() != option) {
			Midlet.press(Midlet.RIGHT);
		}
		Midlet.press(Midlet.FIRE);
	}

	/** 用户登陆 with an account the stand-in does not know; the answer is its refusal. */
	private static void login() throws Exception {
		Object game = Midlet.game();
		assertTrue(Midlet.awaitScreen(112));
		Midlet.press(Midlet.FIRE);
		Midlet.call(Midlet.get(game, "nameField"), "setString", new Object[] {"nobody"});
		Midlet.call(Midlet.get(game, "passwordField"), "setString", new Object[] {"secret1"});
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
	}

	private static void awaitRefusal() throws Exception {
		for (int i = 0; i < 100 && !Midlet.dialog().equals("该账号不存在"); i++) {
			Thread.sleep(100);
		}
		assertEquals("该账号不存在", Midlet.dialog());
		Midlet.press(Midlet.LSK);
	}

	@Test
	public void a_automatic() throws Exception {
		start();
		Midlet.press(Midlet.LSK); // yes, detect the network
		assertTrue(StandIn.log(), StandIn.await("socket client=1 id=0 session=- 4824 network probe"));
		// the frame's CRC is the standard CRC-32 (its check value), which the server checks
		assertEquals(new Integer(0xCBF43926), Midlet.call(Midlet.type("Crc32"), "computeCrc", new Object[] {"123456789".getBytes(), new Integer(0), new Integer(9)}));
		assertTrue(StandIn.log().indexOf("bad CRC") < 0);
		for (int i = 0; i < 100 && !Midlet.dialog().startsWith("联网配置成功"); i++) {
			Thread.sleep(100);
		}
		assertTrue(Midlet.dialog(), Midlet.dialog().startsWith("联网配置成功，您现在使用的是(直连)"));
		Midlet.press(Midlet.LSK);
	}

	@Test
	public void b_proxyAndDirect() throws Exception {
		Object game = start();
		while (((Number) Midlet.get(game, "cursor")).intValue() != 1) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE); // 登陆游戏
		chooseMode(2); // 代理
		login();
		assertTrue(StandIn.log(), StandIn.await("X-Online-Host=127.0.0.1:" + server.getPort() + " session=- 2001 login account=\"nobody\""));
		awaitRefusal();
		chooseMode(1); // 直连
		login();
		assertTrue(StandIn.log(), StandIn.await("socket client=1 id=0 session=- 2001 login account=\"nobody\""));
		awaitRefusal();
	}

	@Test
	public void c_standInStopped() throws Exception {
		Object connection = Midlet.get("GameCanvas", "connection");
		synchronized (server) { // GameServer answers under this lock: it takes the request and says nothing, like a stopped process
			login();
			assertTrue(await(connection, "waiting", Boolean.TRUE));
			// skip the two minutes of waiting
			Midlet.set("GameLoader", "waitTicks", new Integer(120000 / ((Number) Midlet.get("GameCanvas", "millisPerFrame")).intValue() - 5));
			assertTrue(await(Midlet.game(), "commError", Boolean.TRUE));
		}
		for (int i = 0; i < 100 && !Midlet.dialog().equals("该账号不存在"); i++) {
			Thread.sleep(100); // up again: the held request is answered
		}
		Midlet.press(Midlet.FIRE); // 重新连接
		assertEquals(Boolean.FALSE, Midlet.get("GameCanvas", "commError"));
		awaitRefusal();
		login();
		awaitRefusal();
	}
}
