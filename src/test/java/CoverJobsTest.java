import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Main-menu jobs without a server: help pages, quick enter without an account, login panel, connection mode. */
public class CoverJobsTest {

	/** The cover screen once the game has loaded, the first-run question answered. */
	static Object cover() throws Exception {
		Midlet.start();
		Object game = Midlet.game();
		for (int i = 0; i < 100 && ((Number) Midlet.get("GameLoader", "progress")).intValue() < 100; i++) {
			Thread.sleep(100);
		}
		if (Midlet.dialog().length() > 0) {
			Midlet.press(Midlet.RSK);
		}
		assertEquals(1, Midlet.screen());
		return game;
	}

	/** Moves the cursor with DOWN to an entry, then presses FIRE. */
	static void pick(Object game, int entry) throws Exception {
		for (int i = 0; i < 10 && cursor(game) != entry; i++) {
			Midlet.press(Midlet.DOWN);
		}
		assertEquals(entry, cursor(game));
		Midlet.press(Midlet.FIRE);
	}

	static int cursor(Object game) throws Exception {
		return ((Number) Midlet.get(game, "cursor")).intValue();
	}

	static Object current() throws Exception {
		return Display.getDisplay((MIDlet) Midlet.get("GameCanvas", "midlet")).getCurrent();
	}

	/** Waits up to five seconds for the display to show a displayable. */
	static boolean shows(Object displayable) throws Exception {
		for (int i = 0; i < 50 && current() != displayable; i++) {
			Thread.sleep(100);
		}
		return current() == displayable;
	}

	/** Waits up to five seconds for the display to show the game's form once it is another than before (a push makes it). */
	static boolean showsNew(Object game, Object before) throws Exception {
		for (int i = 0; i < 50 && Midlet.get(game, "form") == before; i++) {
			Thread.sleep(100);
		}
		return shows(Midlet.get(game, "form"));
	}

	private static Object page(Object game) throws Exception {
		Object page = Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]);
		Midlet.call(page, "render", new Object[0]);
		return page;
	}

	@Test
	public void helpPagesOpenTheirSubPagesAndGoBack() throws Exception {
		Object game = cover();
		pick(game, 4);
		assertEquals(21, Midlet.screen());
		assertEquals("游戏帮助", Midlet.get(page(game), "name"));
		Midlet.press(Midlet.FIRE);
		assertEquals("联网说明", Midlet.get(page(game), "name"));
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertEquals("索爱", Midlet.get(page(game), "name"));
		Midlet.press(Midlet.RSK);
		Midlet.press(Midlet.RSK);
		for (int i = 0; i < 3; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.LSK);
		Object copyright = page(game);
		assertEquals("版权信息", Midlet.get(copyright, "name"));
		assertTrue(((String) Midlet.get(copyright, "text")).indexOf("游戏版本:1.20") >= 0);
		Midlet.press(Midlet.RSK);
		Midlet.press(Midlet.RSK);
		assertEquals(1, Midlet.screen());
	}

	@Test
	public void quickEnterWithoutAnAccountPointsAtLogin() throws Exception {
		Object game = cover();
		Midlet.press(Midlet.UP);
		pick(game, 0);
		assertEquals("快速登陆失败,请选 ‘登陆游戏’ 进行登陆！", Midlet.dialog());
		assertEquals(1, cursor(game));
		Midlet.press(Midlet.FIRE);
	}

	@Test
	public void loginPanelOptions() throws Exception {
		Object game = cover();
		pick(game, 1);
		assertEquals(112, Midlet.screen());
		Midlet.press(Midlet.UP);
		boolean remember = ((Boolean) Midlet.get("GameCanvas", "rememberPassword")).booleanValue();
		Midlet.press(Midlet.FIRE);
		assertEquals(!remember, ((Boolean) Midlet.get("GameCanvas", "rememberPassword")).booleanValue());
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.FIRE);
		assertTrue(shows(Midlet.get(game, "form")));
		assertEquals("登陆", ((Form) current()).getTitle());
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), current()});
		pick(game, 5);
		assertEquals("该功能暂未开放！", Midlet.dialog());
		Midlet.press(Midlet.FIRE);
		pick(game, 6);
		assertTrue(shows(Midlet.get(game, "form")));
		assertEquals("修改密码", ((Form) current()).getTitle());
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), current()});
		pick(game, 8);
		assertEquals(12, Midlet.screen());
		Midlet.press(Midlet.RSK);
		Midlet.press(Midlet.RSK);
		assertEquals(1, Midlet.screen());
	}

	@Test
	public void connectionModeIsChosenOnScreen11() throws Exception {
		Object game = cover();
		pick(game, 1);
		pick(game, 7);
		assertEquals(11, Midlet.screen());
		Object connection = Midlet.get("GameCanvas", "connection");
		assertEquals(((Number) Midlet.call(connection, "getMode", new Object[0])).intValue(), cursor(game));
		while (cursor(game) != 1) {
			Midlet.press(Midlet.RIGHT);
		}
		Midlet.press(Midlet.FIRE);
		assertEquals(112, Midlet.screen());
		assertEquals(1, ((Number) Midlet.call(connection, "getMode", new Object[0])).intValue());
		Midlet.press(Midlet.RSK);
	}
}
