import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class WorldTest {

	@Test
	public void aChosenRoleEntersTheWorldAndWalks() throws Exception {
		StandIn.start();
		Midlet.start();
		Object game = Midlet.game();
		for (int i = 0; i < 100 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.RSK);
		// an account and a role, through the client's own senders (2000, 2001, 2101)
		Object connection = Midlet.get("GameCanvas", "connection");
		Midlet.set(game, "nameField", new TextField("", "walker", 16, 0));
		Midlet.set(game, "passwordField", new TextField("", "secret", 16, 0));
		Midlet.set(game, "idField", new TextField("", "", 16, 0));
		Midlet.call(connection, "sendSignIn", new Object[0]);
		assertTrue(StandIn.log(), StandIn.await("注册成功"));
		for (int i = 0; i < 50 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.FIRE);
		Midlet.set(game, "account", "walker");
		Midlet.set(game, "password", "secret");
		Midlet.set("GameLoader", "phase", new Integer(3));
		Midlet.call(Midlet.type("GameLoader"), "startLoad", new Object[] {Boolean.TRUE});
		assertTrue(StandIn.log(), Midlet.awaitScreen(9));
		Midlet.set(game, "inputText", "勇士");
		Midlet.call(connection, "sendSync", new Object[0]);
		for (int i = 0; i < 100 && !"勇士".equals(((String[]) Midlet.get(game, "names"))[0]); i++) {
			Thread.sleep(100);
		}

		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2104 choose role"));
		assertTrue(StandIn.log(), Midlet.awaitScreen(4));
		Object player = Midlet.get("GameCanvas", "player");
		assertEquals("勇士", Midlet.get(player, "name"));
		assertEquals("村长", Midlet.get(((Object[]) Midlet.get("GameCanvas", "connections"))[0], "name"));
		assertEquals("野狼", ((String[]) Midlet.get("Monster", "spriteNames"))[0]);
		assertEquals(1, ((Object[]) Midlet.get("Monster", "monsters")).length);

		// walking right from the spawn tile (8, 8) runs into the blocked column 14 and stops before it
		Midlet.call(game, "keyPressed", new Object[] {new Integer(Midlet.RIGHT)});
		int x = -1;
		for (int i = 0; i < 20 && x != x(player); i++) {
			x = x(player);
			Thread.sleep(500);
		}
		Midlet.call(game, "keyReleased", new Object[] {new Integer(Midlet.RIGHT)});
		assertTrue("x=" + x, x > 13 * 24 && x < 14 * 24);
		Midlet.call(game, "keyPressed", new Object[] {new Integer(Midlet.LEFT)});
		Thread.sleep(400);
		Midlet.call(game, "keyReleased", new Object[] {new Integer(Midlet.LEFT)});
		Thread.sleep(100);
		int left = x(player);
		assertTrue("x=" + left, left < x);
		Thread.sleep(500);
		assertEquals("releasing the key stops", left, x(player));
		assertTrue(StandIn.log(), StandIn.await("2204 position x=" + left + " "));

		// tapping the ground walks there along the computed path
		Object map = Midlet.get("GameCanvas", "mapA");
		int col = (60 + ((Number) Midlet.get(map, "viewX")).intValue()) / 24;
		int row = (250 + ((Number) Midlet.get(map, "viewY")).intValue()) / 24;
		Midlet.call(game, "pointerPressed", new Object[] {new Integer(60), new Integer(250)});
		String tile = "";
		for (int i = 0; i < 100 && !tile.equals(col + "," + row); i++) {
			Thread.sleep(100);
			tile = x(player) / 24 + "," + ((Number) Midlet.get(player, "posY")).intValue() / 24;
		}
		assertEquals(col + "," + row, tile);
		assertEquals(Boolean.FALSE, Midlet.get("GameCanvas", "commError"));
	}


	private static int x(Object player) throws Exception {
		return ((Number) Midlet.get(player, "posX")).intValue();
	}
}
