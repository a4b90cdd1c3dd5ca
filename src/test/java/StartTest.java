import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheCoverScreenWithItsMenu() throws Exception {
		Midlet.start();
		assertTrue(Midlet.awaitScreen(1));
		Object game = Midlet.game();
		assertNotNull("initGame built the menus", Midlet.get(game, "mainMenu"));
		assertEquals(100, ((Number) Midlet.get("GameLoader", "progress")).intValue());
		String[] entries = (String[]) Midlet.get("UiTextTables", "menuEntries");
		assertEquals("退出游戏", entries[entries.length - 1]);
		// a new player is asked first whether to test the network
		assertTrue(Midlet.dialog().startsWith("您好，您是第一次进入我们的游戏"));
		Midlet.press(Midlet.RSK);
		assertEquals(Boolean.FALSE, Midlet.get("GameCanvas", "busy"));
		int cursor = ((Number) Midlet.get(game, "cursor")).intValue();
		Midlet.press(Midlet.DOWN);
		assertEquals(cursor + 1, ((Number) Midlet.get(game, "cursor")).intValue());
		for (int i = cursor + 1; i < entries.length - 1; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertEquals("您真的要关闭游戏吗？", Midlet.dialog());
	}
}
