import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world's views: the detailed minimap, the world map, a guidance path, the map's music, the low-FPS prompt. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldViewsTest {
	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("viewer", "游客");
		}
		Midlet.awaitIdle();
		assertEquals(4, Midlet.screen());
		return game;
	}

	private static byte[] settings() throws Exception {
		return (byte[]) Midlet.get("ConfigStore", "settings");
	}

	/** From the world: 快捷 → 选项设置 (screen 2), the cursor on row k. */
	private static void openSettings(int row) throws Exception {
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(2));
		for (int i = 0; i < row; i++) {
			Midlet.press(Midlet.DOWN);
		}
	}

	/** LSK saves the settings (3801), RSK back to the world. */
	private static void saveSettings() throws Exception {
		int before = StandIn.log().length();
		Midlet.press(Midlet.LSK);
		for (int i = 0; i < 100 && StandIn.log().indexOf("3801 settings options", before) < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(StandIn.log(), StandIn.log().indexOf("3801 settings options", before) >= 0);
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(4));
	}

	/** 迷你地图 详细: S:14200 gets the server's minimap (4200) for the HUD; 简单 drops it. */
	@Test
	public void a_detailedMinimap() throws Exception {
		start();
		assertEquals(0, settings()[4]);                 // 简单
		openSettings(3);
		Midlet.press(Midlet.LEFT);                      // 简单 → 详细
		assertEquals(2, settings()[4]);
		saveSettings();
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14200\""));
		assertTrue(StandIn.log(), StandIn.await("-> 4200 ok png 60x60"));
		for (int i = 0; i < 100 && Midlet.get("GameCanvas", "logoImage") == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(Midlet.get("GameCanvas", "logoImage"));
		openSettings(3);
		Midlet.press(Midlet.RIGHT);                     // 详细 → 简单
		saveSettings();
		assertNull(Midlet.get("GameCanvas", "logoImage"));
	}

	/** 快捷 → 世界地图: the map page (type 27) with its places; 全图 shows it in full (screen 49), scrolled; RSK back. */
	@Test
	public void b_worldMap() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < 10; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12209&11\""));
		Object page = null;
		for (int i = 0; i < 100 && (page == null || !"世界地图".equals(Midlet.get(page, "name"))); i++) {
			Thread.sleep(100);
			page = Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]);
		}
		assertEquals(27, ((Number) Midlet.get(page, "type")).intValue());
		assertEquals(2, ((Vector) Midlet.get(page, "listItems")).size());
		Object map = Midlet.get("GameCanvas", "pageMap");
		assertEquals(60, ((Number) Midlet.get(map, "cols")).intValue());
		Midlet.press(Midlet.RIGHT);                     // 野狼谷
		assertEquals(1, ((Number) Midlet.get(page, "mapSelected")).intValue());
		assertEquals(44 * 8 - 120, ((Number) Midlet.get(map, "viewX")).intValue());
		Midlet.press(Midlet.FIRE);                      // 全图
		assertTrue(Midlet.awaitScreen(49));
		assertEquals(0, ((Number) Midlet.get(map, "viewX")).intValue());
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.DOWN);
		assertEquals(24, ((Number) Midlet.get(map, "viewX")).intValue());
		assertEquals(24, ((Number) Midlet.get(map, "viewY")).intValue());
		Midlet.press(Midlet.LEFT);
		Midlet.press(Midlet.LEFT);                      // not past the map's edge
		assertEquals(0, ((Number) Midlet.get(map, "viewX")).intValue());
		Midlet.press(Midlet.RSK);
		assertEquals(4, Midlet.screen());
		assertNull(Midlet.get("GameCanvas", "pageMap"));
	}

	/** Accepting 驱赶野狼 gets a path to the wolf (6130): the player walks with the hint; RSK stops him short of it. */
	@Test
	public void c_guidancePathStoppedByRsk() throws Exception {
		start();
		Midlet.talk();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);                      // 驱赶野狼: the quest's dialog
		for (int i = 0; i < 100 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("-> 6130 push guidance path map=1 tile=226"));
		for (int i = 0; i < 100 && Midlet.dialog().indexOf("你接受了任务") < 0; i++) {
			Thread.sleep(20);
		}
		Midlet.press(Midlet.LSK);                       // the answer's text closed
		Object player = Midlet.get("GameCanvas", "player");
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(Midlet.get(player, "followingPath")); i++) {
			Thread.sleep(20);
		}
		assertEquals(Boolean.TRUE, Midlet.get(player, "showPathHint"));
		int quickMenus = count(StandIn.log(), "2213 quick menu");
		Midlet.call(game, "keyPressed", new Object[] {new Integer(Midlet.RSK)});
		Midlet.call(game, "keyReleased", new Object[] {new Integer(Midlet.RSK)});
		assertEquals(Boolean.FALSE, Midlet.get(player, "followingPath"));
		assertEquals(Boolean.FALSE, Midlet.get(player, "showPathHint"));
		int x = ((Number) Midlet.get(player, "posX")).intValue(), y = ((Number) Midlet.get(player, "posY")).intValue();
		Thread.sleep(500);
		assertEquals(x, ((Number) Midlet.get(player, "posX")).intValue());
		assertEquals(y, ((Number) Midlet.get(player, "posY")).intValue());
		assertFalse("short of the wolf", x / 24 == 6 && (y - 24) / 24 == 11);
		assertEquals(4, Midlet.screen());                // the key stopped the path, it opened no quick menu
		assertEquals(quickMenus, count(StandIn.log(), "2213 quick menu"));
	}

	/** The map's number picks its music (/music/1.mid) once 游戏音乐 is on, started; a menu's track (0) replaces it. */
	@Test
	public void d_mapMusic() throws Exception {
		start();
		assertEquals(1, ((Number) Midlet.get("GameCanvas", "currentLevel")).intValue());
		openSettings(1);
		Midlet.press(Midlet.RIGHT);                     // 游戏音乐 关闭 → 开启
		saveSettings();
		assertEquals(Boolean.TRUE, Midlet.get("GameCanvas", "musicOn"));
		Object music = Midlet.get("GameCanvas", "musicPlayer");
		assertEquals(1, ((Number) Midlet.get(music, "musicId")).intValue());
		Object player = Midlet.get(music, "player");
		assertNotNull(player);
		assertEquals(400, ((Number) Midlet.call(player, "getState", new Object[0])).intValue());   // STARTED
		Midlet.call(Midlet.type("GameCanvas"), "refreshSound", new Object[] {Boolean.TRUE});        // a menu's track
		assertEquals(0, ((Number) Midlet.get(Midlet.get("GameCanvas", "musicPlayer"), "musicId")).intValue());
		assertEquals(0, ((Number) Midlet.call(player, "getState", new Object[0])).intValue());     // the map's CLOSED
	}

	/**
	 * Slow frames on screen 4 (the 100 counted ones taken as passed, the last one held up on the display's thread):
	 * the prompt; 进入设置 sends S:13800 and the stand-in opens the 设置 page; 暂时保存 applies preset 2 here only.
	 */
	@Test
	public void e_lowFpsPrompt() throws Exception {
		start();
		slowFrame();
		assertEquals("进入设置", ((String[]) Midlet.get(game, "labelsA"))[2]);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13800\""));
		assertTrue(StandIn.log(), StandIn.await("push page 设置"));
		assertTrue(Midlet.awaitScreen(21));
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(4));

		slowFrame();
		int before = StandIn.log().length();
		Midlet.press(Midlet.FIRE);                      // 暂时保存
		byte[] preset = (byte[]) ((Object[]) Midlet.get("Tickable", "settingPresets"))[2];
		for (int i = 0; i < preset.length; i++) {
			assertTrue("setting " + i, preset[i] == -1 || preset[i] == settings()[i]);
		}
		Thread.sleep(1500);
		assertEquals(-1, StandIn.log().indexOf("3801", before));
	}

	private static void slowFrame() throws Exception {
		Midlet.awaitIdle();
		Midlet.set(game, "slowFrameCount", new Byte((byte) 100));
		MIDlet midlet = (MIDlet) Midlet.get("GameCanvas", "midlet");
		for (int i = 0; i < 10 && !Boolean.TRUE.equals(Midlet.get("GameCanvas", "dialogOpen")); i++) {
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// the frame is slow enough
					}
				}
			});
			Thread.sleep(1200);
		}
		assertEquals("fps " + Midlet.get("GameCanvas", "framesPerSecond") + " frames " + Midlet.get(game, "slowFrameCount") + " screen "
				+ Midlet.screen(), Boolean.TRUE, Midlet.get("GameCanvas", "dialogOpen"));
		String[] lines = (String[]) Midlet.get(game, "dialogLines");
		assertTrue(lines[0], lines[0].startsWith("您当前的地图资源过高"));
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
