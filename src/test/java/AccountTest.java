import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The account jobs against the stand-in, in the order a player meets them (one start). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

	private static boolean started;

	private static Object start() throws Exception {
		if (!started) {
			started = true;
			StandIn.start();
			Midlet.start();
			for (int i = 0; i < 100 && !Midlet.dialog().startsWith("您好"); i++) {
				Thread.sleep(100);
			}
			Midlet.press(Midlet.RSK); // no network detection
		}
		return Midlet.game();
	}

	/** Fills the shown form's fields (nameField, passwordField, confirmField in that order) and presses its OK. */
	private static void form(Object game, String[] values) throws Exception {
		String[] fields = {"nameField", "passwordField", "confirmField"};
		for (int i = 0; i < values.length; i++) {
			Midlet.call(Midlet.get(game, fields[i]), "setString", new Object[] {values[i]});
		}
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
	}

	private static boolean awaitDialog(String text) throws Exception {
		for (int i = 0; i < 100 && !Midlet.dialog().equals(text); i++) {
			Thread.sleep(100);
		}
		return Midlet.dialog().equals(text);
	}

	private static void menu(int entry) throws Exception {
		assertTrue(Midlet.awaitScreen(1));
		while (((Number) Midlet.get(Midlet.game(), "cursor")).intValue() != entry) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
	}

	@Test
	public void a_register() throws Exception {
		Object game = start();
		for (int i = 0; i < 2; i++) {
			menu(2); // 注册帐号
			form(game, new String[] {"player01", "secret1", "secret1"});
			assertTrue(Midlet.dialog(), awaitDialog(i == 0 ? "注册成功,请登录游戏" : "该账号已被注册"));
			Midlet.press(Midlet.LSK);
		}
	}

	@Test
	public void b_login() throws Exception {
		Object game = start();
		menu(1); // 登陆游戏 → login panel, cursor on 用户登陆
		Midlet.press(Midlet.FIRE);
		form(game, new String[] {"player01", "wrong12"});
		assertTrue(Midlet.dialog(), awaitDialog("密码错误"));
		Midlet.press(Midlet.LSK);
		assertEquals(112, Midlet.screen());
		Midlet.press(Midlet.FIRE);
		Midlet.call(Midlet.get(game, "choiceGroup1"), "setSelectedIndex", new Object[] {new Integer(0), Boolean.TRUE});
		form(game, new String[] {"player01", "secret1"});
		assertTrue(Midlet.awaitScreen(9));
		assertEquals("", ((String[]) Midlet.get(game, "roleNames"))[0]);
	}

	@Test
	public void c_createRole() throws Exception {
		Object game = start();
		Midlet.press(Midlet.FIRE); // the empty slot 新角色
		assertTrue(Midlet.awaitScreen(8));
		Midlet.press(Midlet.LSK);
		assertEquals("请输入你要创建角色的昵称", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		for (int row = 0; row < 3; row++) { // 职业, 性别, 国家: the second of each
			Midlet.press(Midlet.RIGHT);
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE); // 名字 → form 3
		form(game, new String[] {"勇士"});
		assertTrue(Midlet.awaitScreen(8));
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("name=\"勇士\" job=1 sex=1 nation=1"));
		assertTrue(Midlet.awaitScreen(9));
		Midlet.awaitIdle();
		assertEquals("勇士", ((String[]) Midlet.get(game, "roleNames"))[0]);
	}

	@Test
	public void d_deleteRole() throws Exception {
		Object game = start();
		Midlet.press(Midlet.LSK);  // 进入游戏 / 删除角色 / 强制复位
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertEquals("确定删除这个角色吗?", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("-> 2102 ok roles=[]"));
		Midlet.awaitIdle();
		assertEquals("", ((String[]) Midlet.get(game, "roleNames"))[0]);
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(112));
	}

	@Test
	public void e_quickEnter() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		menu(0); // 快速进入, from the PLAYER record the login wrote
		assertTrue(Midlet.awaitScreen(9));
		assertTrue(StandIn.log(), StandIn.log().lastIndexOf("2001 login account=\"player01\"") > StandIn.log().indexOf("2102"));
	}
}
