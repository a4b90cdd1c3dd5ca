import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Account security, the role's name and the in-game settings, from the in-game menu's 设置 cell and from the cover:
 * protection answers, trade password, rename, options, traffic and update, then change and recover the password.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountSecurityTest {
	private static final String[] FIELDS = {"nameField", "passwordField", "confirmField", "idField"};

	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("guard01", "卫兵");
		}
		Midlet.awaitIdle();
		return game;
	}

	/** From the world: 菜单, the 设置 cell (the ninth), its line k. */
	private static void setting(int line) throws Exception {
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		int[] keys = {Midlet.DOWN, Midlet.DOWN, Midlet.RIGHT, Midlet.RIGHT, Midlet.FIRE};
		for (int i = 0; i < keys.length; i++) {
			Midlet.press(keys[i]);
		}
		Object page = Midlet.call(Midlet.get(game, "infoView"), "getCurrentPage", new Object[0]);
		for (int i = 0; i < 12 && ((Number) Midlet.get(page, "cursorIndex")).intValue() != line; i++) {
			Midlet.press(Midlet.DOWN); // the page keeps its line from the last visit
		}
		Midlet.press(Midlet.FIRE);
	}

	/** Fills the shown form's fields (in FIELDS order, null = untouched) and presses OK: the check's alert, or "". */
	static String submit(String[] values) throws Exception {
		Object game = Midlet.game();
		for (int i = 0; i < values.length; i++) {
			TextField field = (TextField) Midlet.get(game, FIELDS[i]);
			try {
				if (values[i] != null) {
					field.setString(values[i]);
				}
			} catch (IllegalArgumentException e) {
				Midlet.set(field, "field", values[i]); // MicroEmulator's NUMERIC fields take an int; a phone takes 18 digits
			}
		}
		Object before = CoverJobsTest.current();
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		for (int i = 0; i < 10 && (CoverJobsTest.current() == before || !(CoverJobsTest.current() instanceof Alert)); i++) {
			Thread.sleep(100);
		}
		return CoverJobsTest.current() instanceof Alert ? ((Alert) CoverJobsTest.current()).getString() : "";
	}

	/** Waits for the answer's text, closes it and is back in the world. */
	static void answered(String text) throws Exception {
		for (int i = 0; i < 100 && !Midlet.dialog().equals(text); i++) {
			Thread.sleep(100);
		}
		assertEquals(text, Midlet.dialog());
		Midlet.press(Midlet.LSK);
		if (((Boolean) Midlet.get("GameCanvas", "inWorld")).booleanValue()) {
			toWorld();
		}
	}

	/** Back in the world: key 0, or on the menu (where 0 picks a cell) its back key. */
	private static void toWorld() throws Exception {
		for (int i = 0; i < 3 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.screen() == 24 ? Midlet.RSK : 48);
		}
		assertEquals(4, Midlet.screen());
	}

	/** 菜单, the 重选角色 cell, confirmed: the role list (screen 9). */
	private static void reselectRole() throws Exception {
		int[] keys = {Midlet.LSK, Midlet.DOWN, Midlet.DOWN, Midlet.DOWN, Midlet.RIGHT, Midlet.FIRE, Midlet.LSK};
		for (int i = 0; i < keys.length; i++) {
			Midlet.press(keys[i]);
		}
		assertTrue(Midlet.awaitScreen(9));
		Midlet.awaitIdle();
	}

	@Test
	public void a_passwordProtection() throws Exception {
		start();
		setting(3);  // 密码保护: screen 250, form 21
		assertEquals("请完整填写您的密码保护答案。", submit(new String[] {"张三", "", "110101199001011234"}));
		assertEquals("请输入正确的身份证号码。", submit(new String[] {"张三", "北京", "12345"}));
		assertEquals("", submit(new String[] {"张三", "北京", "110101199001011234"}));
		assertEquals("您是否确认提交，提交后将无法再次对答案进行修改。", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14820&0&张三&北京&110101199001011234\""));
		answered("密码保护设置成功");
	}

	@Test
	public void b_tradePassword() throws Exception {
		start();
		Object before = Midlet.get(game, "form");
		setting(4);  // 设置交易密码: the server opens form 22
		assertTrue(StandIn.log(), StandIn.await("push form 22"));
		assertTrue(CoverJobsTest.showsNew(game, before));
		assertEquals("请输入6个有效数字。", submit(new String[] {"123", "123"}));
		assertEquals("您两次输入的交易密码不同，请重新输入。", submit(new String[] {"123456", "654321"}));
		assertEquals("", submit(new String[] {"123456", "123456"}));
		answered("交易密码设置成功");
		before = Midlet.get(game, "form");
		setting(5);  // 修改交易密码: form 23 (the old one), then form 25 (the new one twice)
		assertTrue(StandIn.log(), StandIn.await("push form 23"));
		assertTrue(CoverJobsTest.showsNew(game, before));
		assertEquals("", submit(new String[] {"123456"}));
		assertEquals("", submit(new String[] {"222222", "222222"}));
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14822&1&222222&123456\""));
		answered("交易密码修改成功");
		setting(7);  // 交易密码解锁: screen 254, form 27 → 4823
		assertEquals("", submit(new String[] {"123456"}));
		answered("交易密码错误");
		setting(7);
		assertEquals("", submit(new String[] {"222222"}));
		answered("解锁成功");
		before = Midlet.get(game, "form");
		setting(6);  // 取消交易密码: form 24
		assertTrue(StandIn.log(), StandIn.await("push form 24"));
		assertTrue(CoverJobsTest.showsNew(game, before));
		assertEquals("", submit(new String[] {"222222"}));
		answered("交易密码已取消");
	}

	@Test
	public void c_renameRole() throws Exception {
		start();
		setting(2);  // 修改角色名: screen 116, form 5
		assertEquals("您输入的角色名有误", submit(new String[] {"", ""}));
		assertEquals("您输入的角色名不匹配", submit(new String[] {"哨兵", "太长的角色名"}));
		assertEquals("请正确输入相同角色名", submit(new String[] {"哨兵", "岗哨"}));
		assertEquals("", submit(new String[] {"哨兵", "哨兵"}));
		answered("角色名已修改为哨兵");
		reselectRole();           // the role list has the new name
		assertEquals("哨兵", ((String[]) Midlet.get(game, "roleNames"))[0]);
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(4));
	}

	@Test
	public void d_options() throws Exception {
		start();
		setting(0);  // 选项设置: screen 2
		assertTrue(Midlet.awaitScreen(2));
		byte[] before = (byte[]) ((byte[]) Midlet.get("ConfigStore", "settings")).clone();
		for (int i = 0; i < 4; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.RIGHT);  // 邀请组队
		Midlet.press(Midlet.RSK);    // reverts
		assertEquals(new String(before), new String((byte[]) Midlet.get("ConfigStore", "settings")));
		toWorld();
		setting(0);
		for (int i = 0; i < 4; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.RIGHT);
		byte[] saved = (byte[]) ((byte[]) Midlet.get("ConfigStore", "settings")).clone();
		assertTrue(!new String(before).equals(new String(saved)));
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("3801 settings options"));
		Midlet.awaitIdle();
		Midlet.press(Midlet.RSK);
		toWorld();
		Midlet.set("ConfigStore", "settings", before.clone());
		reselectRole();           // and back in: the map header brings the saved options
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(4));
		assertEquals(new String(saved), new String((byte[]) Midlet.get("ConfigStore", "settings")));
	}

	@Test
	public void e_trafficAndUpdate() throws Exception {
		start();
		setting(1);  // 流量统计: screen 41
		assertTrue(Midlet.awaitScreen(41));
		assertTrue(((Number) Midlet.get("GameCanvas", "bytesSent")).intValue() > 0);
		Midlet.press(Midlet.RSK);
		assertEquals(4, Midlet.screen());
		Midlet.press(Midlet.RSK);    // 快捷, its 在线更新 (screen 999) with the resource cache off, the default
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < 4; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		answered("该功能暂不开放，请到官网下载最新版本");
		// with the cache on (flag 7 at 0), an empty cache reports no resource as cached
		Midlet.call(Midlet.type("ConfigStore"), "setBit", new Object[] {new Integer(7), new Integer(0)});
		Midlet.call(Midlet.type("ResourceCache"), "open", new Object[0]);
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < 4; i++) {
			Midlet.press(Midlet.DOWN);
		}
		synchronized (Midlet.get(Midlet.get("GameCanvas", "connection"), "pendingPackets")) {
			Midlet.press(Midlet.FIRE); // 5001 leaves once the wait bar is up, as over a phone's network
		}
		assertTrue(StandIn.log(), StandIn.await("5001 update version=\"1.0.0\" platform=\"tiny/t240320\" cached bits=0"));
		Midlet.call(Midlet.type("ConfigStore"), "setBit", new Object[] {new Integer(7), new Integer(1)});
		answered("资源已是最新");
	}

	@Test
	public void f_changePassword() throws Exception {
		start();
		Midlet.press(Midlet.LSK); // 退出游戏 (the last cell), then the login panel's 密码修改 (screen 113, form 2)
		Midlet.press(35);
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(1));
		CoverJobsTest.pick(game, 1);
		assertTrue(Midlet.awaitScreen(112));
		passwordChange();
		assertEquals("新密码与原密码相同.", submit(new String[] {"guard01", "secret", "secret", "secret"}));
		assertEquals("两次密码不相同.", submit(new String[] {"guard01", "secret", "newpass1", "newpass2"}));
		assertEquals("", submit(new String[] {"guard01", "wrong12", "newpass1", "newpass1"}));
		answered("原密码错误");
		passwordChange();
		assertEquals("", submit(new String[] {"guard01", "secret", "newpass1", "newpass1"}));
		answered("密码修改成功");
		assertTrue(StandIn.log(), StandIn.await("2004 change password account=\"guard01\""));
	}

	/** Back from the role list of a login in this run: form 2 sends 2004 alone, not the remembered login again. */
	@Test
	public void f_changePasswordAfterLogin() throws Exception {
		start();
		Midlet.set(game, "password", "newpass1");
		Midlet.set("GameLoader", "phase", new Integer(3)); // 用户登陆 with 记住密码
		Midlet.call(Midlet.type("GameLoader"), "startLoad", new Object[] {Boolean.TRUE});
		assertTrue(Midlet.awaitScreen(9));
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(112));
		int before = StandIn.log().length();
		passwordChange();
		assertEquals("", submit(new String[] {"guard01", "wrong12", "newpass2", "newpass2"}));
		answered("原密码错误");
		assertEquals(StandIn.log(), -1, StandIn.log().indexOf("2001 login", before));
		assertEquals(112, Midlet.screen());
	}

	/** The login panel's 密码修改: screen 113 shows form 2 at once. */
	private static void passwordChange() throws Exception {
		for (int i = 0; i < 10 && ((Number) Midlet.get(game, "cursor")).intValue() != 6; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
	}

	@Test
	public void g_recoverAndReset() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(1));
		CoverJobsTest.pick(game, 6); // 找回密码: form 26
		assertEquals("请填写账号", submit(new String[] {"张三", "北京", "110101199001011234", ""}));
		assertEquals("请完整填写您的密码保护答案。", submit(new String[] {"", "北京", "110101199001011234", "guard01"}));
		assertEquals("", submit(new String[] {"李四", "北京", "110101199001011234", "guard01"}));
		answered("密码保护答案错误");
		CoverJobsTest.pick(game, 6);
		Object before = Midlet.get(game, "form");
		assertEquals("", submit(new String[] {"张三", "北京", "110101199001011234", "guard01"}));
		assertTrue(StandIn.log(), StandIn.await("push form 28"));
		assertTrue(CoverJobsTest.showsNew(game, before));
		assertEquals("两次密码不相同.", submit(new String[] {"newpass2", "newpass3"}));
		assertEquals("", submit(new String[] {"newpass2", "newpass2"}));
		answered("密码重置成功,请用新密码登录");
		CoverJobsTest.pick(game, 1); // 登陆游戏, then the login form
		assertTrue(Midlet.login("guard01", "newpass2"));
	}

	/** M6: the cover's 退出游戏 keeps the traffic totals (TIME record) for the next run. */
	@Test
	public void h_trafficKeptOnExit() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(112));
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(1));
		CoverJobsTest.pick(game, ((String[]) Midlet.get("UiTextTables", "menuEntries")).length - 1);
		Midlet.press(Midlet.LSK);    // 您真的要关闭游戏吗？
		for (int i = 0; i < 50 && Midlet.get("GameCanvas", "worker") != null; i++) {
			Thread.sleep(100);
		}
		Midlet.set("GameCanvas", "totalBytesSent", new Long(0));
		Midlet.call(Midlet.type("GameCanvas"), "loadTimeRecord", new Object[0]);
		assertTrue(((Long) Midlet.get("GameCanvas", "totalBytesSent")).longValue() > 0);
	}
}
