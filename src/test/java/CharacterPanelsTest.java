import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character panels reached from the in-game menu: character info. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterPanelsTest {
	private static final int KEY_0 = 48;

	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("warrior", "武士");
		}
		Midlet.awaitIdle();
		if (Midlet.screen() != 4) {
			Midlet.press(KEY_0);
		}
		assertTrue(Midlet.awaitScreen(4));
		return game;
	}

	/** From the world: 菜单, then cell n (key n + 1) of the grid. */
	private static void menuCell(int n) throws Exception {
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(49 + n);
	}

	/** 角色: the server's character info; 配点 two points on 力量, 保存 and its confirmation (2114); 洗髓 gives them back. */
	@Test
	public void a_characterInfo() throws Exception {
		start();
		menuCell(0);
		assertTrue(StandIn.log(), StandIn.await("-> 6065 push character info points=5/5/5/5 free=5"));
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(Midlet.LEFT);  // the 属性 tab
		Midlet.press(Midlet.LSK);   // 配点 / 洗髓
		Midlet.press(Midlet.FIRE);  // 配点
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.RIGHT);
		int[] points = (int[]) Midlet.get(game, "attachmentValues");
		assertEquals(2, points[0]);
		assertEquals(3, points[4]);
		Midlet.press(Midlet.LSK);
		Midlet.press(Midlet.FIRE);  // 配点 again: save
		assertEquals("确定要保存属性加点吗？", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2114 attribute points 力量+2 敏捷+0 耐力+0 智力+0"));
		assertTrue(StandIn.log(), StandIn.await("points=7/5/5/5 free=3"));
		Midlet.awaitIdle();
		Thread.sleep(300);
		assertEquals("7", ((String[]) Midlet.get(game, "lineBuffer"))[0]);
		assertEquals(0, points[0]);
		assertEquals(30, Midlet.screen());
		Midlet.press(Midlet.DOWN);  // the menu is still open
		Midlet.press(Midlet.FIRE);  // 洗髓
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12811&0\""));
		assertTrue(StandIn.log(), StandIn.await("points=5/5/5/5 free=5"));
	}
}
