import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The configuration screen with its CONFIG record, and the checks of the register and login forms. */
public class ConfigFormsTest {

	private static int bit(int index) throws Exception {
		return ((Number) Midlet.call(Midlet.type("ConfigStore"), "getBit", new Object[] {new Integer(index)})).intValue();
	}

	@Test
	public void configurationIsSavedAndComesBack() throws Exception {
		Object game = CoverJobsTest.cover();
		CoverJobsTest.pick(game, 5);
		assertEquals(5, Midlet.screen());
		int[] colors = (int[]) Midlet.get("GameCanvas", "colors");
		int background = colors[0];
		for (int i = 0; i < 6; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.RIGHT);
		assertEquals(1, bit(5));
		assertTrue("the theme changes at once", background != ((int[]) Midlet.get("GameCanvas", "colors"))[0]);
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.RIGHT);
		assertEquals(0, bit(3));
		Midlet.press(Midlet.FIRE);
		assertEquals(1, Midlet.screen());
		// a restart reads the CONFIG record again
		Midlet.set("ConfigStore", "flagBits", new Short((short) 0));
		Midlet.call(Midlet.type("ConfigStore"), "load", new Object[0]);
		assertEquals(1, bit(5));
		assertEquals(0, bit(3));
	}

	private static String submit(Object game, String name, String password, String confirm) throws Exception {
		((TextField) Midlet.get(game, "nameField")).setString(name);
		((TextField) Midlet.get(game, "passwordField")).setString(password);
		if (confirm != null) {
			((TextField) Midlet.get(game, "confirmField")).setString(confirm);
		}
		Object before = CoverJobsTest.current();
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		for (int i = 0; i < 50 && (CoverJobsTest.current() == before || !(CoverJobsTest.current() instanceof Alert)); i++) {
			Thread.sleep(100);
		}
		return ((Alert) CoverJobsTest.current()).getString();
	}

	@Test
	public void registerAndLoginFormsCheckTheirFields() throws Exception {
		Object game = CoverJobsTest.cover();
		CoverJobsTest.pick(game, 2);
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		assertEquals("账号长度只能6-16位之间.", submit(game, "abc", "abc123", "abc123"));
		assertEquals("两次密码不相同.", submit(game, "abcdef", "abc123", "abc124"));
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), Midlet.get(game, "form")});
		assertTrue(CoverJobsTest.shows(game));
		assertEquals(1, Midlet.screen());
		CoverJobsTest.pick(game, 1);
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.FIRE);
		assertEquals("密码只允许数字和字母.", submit(game, "abcdef", "abc 12!", null));
		assertEquals("账号只允许数字、字母与下划线.", submit(game, "ab#cd", "abc123", null));
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), Midlet.get(game, "form")});
		assertTrue(CoverJobsTest.shows(game));
	}
}
