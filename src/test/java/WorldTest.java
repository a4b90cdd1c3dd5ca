import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest {

	@Test
	public void aChosenRoleEntersTheWorldAndWalks() throws Exception {
		Object game = Midlet.enterWorld("walker", "勇士");
		assertTrue(StandIn.log(), StandIn.await("2104 choose role"));
		assertTrue(StandIn.log(), Midlet.awaitScreen(4));
		Object player = Midlet.get("GameCanvas", "player");
		assertEquals("勇士", Midlet.get(player, "name"));
		assertEquals("村长", Midlet.get(((Object[]) Midlet.get("GameCanvas", "npcs"))[0], "name"));
		assertEquals("野狼", ((String[]) Midlet.get("Monster", "nameTable"))[0]);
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
		Object map = Midlet.get("GameCanvas", "currentMap");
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
