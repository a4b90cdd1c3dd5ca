import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In the world: the in-game menu, the quick menu, NPC talk with its pages, script and dialogs, re-select and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameTest {
	private static final int KEY_0 = 48, KEY_1 = 49, KEY_POUND = 35;

	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("villager", "村民");
		}
		Midlet.awaitIdle();
		assertEquals(4, Midlet.screen());
		return game;
	}

	/** Closes the text the server answered with, then back to the world (key 0) where a page is left open. */
	private static void closeAnswer() throws Exception {
		for (int k = 0; k < 100 && Midlet.dialog().length() == 0; k++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.LSK);
		if (Midlet.screen() != 4) {
			Midlet.press(KEY_0);
		}
		assertTrue(Midlet.awaitScreen(4));
	}

	private static boolean awaitDialog(String text) throws Exception {
		for (int i = 0; i < 100 && !Midlet.dialog().equals(text); i++) {
			Thread.sleep(100);
		}
		return Midlet.dialog().equals(text);
	}

	private static Object page(String controller) throws Exception {
		return Midlet.call(Midlet.get(game, controller), "getCurrentPage", new Object[0]);
	}

	/** Talks to 村长 and picks line k of its page ("S:12208&k"). */
	private static void talk(int line) throws Exception {
		Midlet.talk();
		for (int i = 0; i < line; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
	}

	@Test
	public void a_menu() throws Exception {
		start();
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2209 menu"));
		assertTrue(Midlet.awaitScreen(24));
		assertEquals(12, ((Vector) Midlet.get(Midlet.get(game, "infoView"), "pages")).size());
		Midlet.press(KEY_1 + 5);  // 商城: the mall (screen 39), left again for the world (S:13304)
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12209&5\""));
		assertTrue(Midlet.awaitScreen(39));
		Midlet.press(Midlet.RSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13304\""));
		assertTrue(Midlet.awaitScreen(4));
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_1);      // the first cell, 角色: screen 30
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(Midlet.RSK);
		assertEquals(24, Midlet.screen());
		Midlet.press(Midlet.RSK);
		Midlet.press(Midlet.RSK);
		assertEquals(4, Midlet.screen());
	}

	/** The rules of the server's pages: a grid of fewer pages than its 12 cells, a single battle page, F: page switches. */
	@Test
	public void a_pageRules() throws Exception {
		start();
		Object connection = Midlet.get("GameCanvas", "connection");
		Object grid = Midlet.type("PageController").newInstance();
		for (int i = 0; i < 5; i++) {
			Midlet.call(grid, "createPage", new Object[] {new Integer(2), "格" + i, "", ""});
		}
		Midlet.set(grid, "mode", new Byte((byte) 2));
		// DOWN, DOWN (past the empty 6 and 9), RIGHT, UP (past 10 and 7), LEFT
		int[] keys = {16384, 16384, 65536, 8192, 32768};
		int[] cells = {3, 0, 1, 4, 3};
		for (int i = 0; i < keys.length; i++) {
			Midlet.call(grid, "handleKey", new Object[] {connection, new Integer(keys[i])});
			assertEquals(cells[i], ((Number) Midlet.get(grid, "currentIndex")).intValue());
		}
		Midlet.call(grid, "handleKey", new Object[] {connection, new Integer(131072)});
		assertEquals(Boolean.FALSE, Midlet.get(grid, "navigating"));
		// one page of mode 2 after a screen that was no battle: the battle page itself, not the grid
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeUTF("战斗");
		out.writeUTF("");
		out.writeUTF("");
		out.writeInt(0);
		out.writeUTF("");
		out.writeUTF("");
		out.writeByte(0);
		out.writeByte(0);
		Object battle = Midlet.type("PageController").newInstance();
		Midlet.set("GameCanvas", "inBattle", Boolean.FALSE);
		Midlet.call(battle, "load", new Object[] {game, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))});
		assertEquals(Boolean.TRUE, Midlet.get("GameCanvas", "inBattle"));
		assertEquals(Boolean.FALSE, Midlet.get(battle, "navigating"));
		Midlet.set("GameCanvas", "inBattle", Boolean.FALSE);
		// F:&1 opens page 1 as a page key does: a list page's cursor on its last line
		Object pages = Midlet.type("PageController").newInstance();
		Object first = Midlet.call(pages, "createPage", new Object[] {new Integer(0), "一", "", ""});
		Object list = Midlet.call(pages, "createPage", new Object[] {new Integer(4), "二", "", ""});
		for (int i = 0; i < 3; i++) {
			Midlet.call(pages, "addItem", new Object[] {list, null, "行" + i, "", new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
		}
		Midlet.call(first, "execute", new Object[] {null, "F:&1", null});
		assertEquals(1, ((Number) Midlet.get(pages, "currentIndex")).intValue());
		assertEquals(2, ((Number) Midlet.get(list, "cursorIndex")).intValue());
	}

	@Test
	public void b_quickMenu() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		assertTrue(StandIn.log(), StandIn.await("2213 quick menu"));
		assertTrue(Midlet.awaitScreen(21));
		assertEquals("快捷菜单", Midlet.get(page("mainMenu"), "name"));
		Midlet.press(Midlet.FIRE); // 角色信息
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(Midlet.RSK);  // straight back to the world, not to the menu
		assertEquals(4, Midlet.screen());
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		Midlet.press(Midlet.LSK);  // 确定 (the page has no buttons): the selected line, as FIRE
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(Midlet.RSK);
	}

	@Test
	public void c_keyZeroBackToTheWorld() throws Exception {
		start();
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_1);
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(KEY_0);
		assertEquals(4, Midlet.screen());
	}

	@Test
	public void d_npcPage() throws Exception {
		start();
		Midlet.talk();
		assertTrue(StandIn.log(), StandIn.await("2208 talk to npc map=1 npcId=1 slot=0"));
		Object page = page("mainMenu");
		assertEquals("村长", Midlet.get(page, "name"));
		assertEquals(15, ((Vector) Midlet.get(page, "listItems")).size());
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(4));
	}

	@Test
	public void e_serverScript() throws Exception {
		start();
		talk(0);
		assertTrue(Midlet.awaitScreen(-100));
		assertFalse(((Boolean) Midlet.get(Midlet.get("GameCanvas", "scriptVm"), "idle")).booleanValue());
		Midlet.press(Midlet.RSK); // switchTo(4)
		assertTrue(Midlet.awaitScreen(4));
		talk(0);
		assertTrue(Midlet.awaitScreen(-100));
		Thread.sleep(500);         // the script's first frames
		Midlet.press(Midlet.FIRE); // sendRequest("2200^9"), no portal of the map: its spawn again, then the world
		assertTrue(StandIn.log(), StandIn.await("2200 enter map from map=1 portal=9"));
		Midlet.awaitIdle();
		assertTrue(Midlet.awaitScreen(4));
	}

	/**
	 * Script rules, two scripts in a VM of their own: a key press in the first calls a function of the second (41),
	 * which makes an image, then goes on (a global set, a string joined with a number); the second's stack is as before.
	 */
	@Test
	public void e_scriptCalls() throws Exception {
		start();
		Object vm = Midlet.type("ScriptVm").getConstructor(new Class[] {Midlet.type("GameCanvas")}).newInstance(new Object[] {game});
		Midlet.call(vm, "reset", new Object[0]);
		int[][] caller = {{29}, {26, 2, 2}, {30, 0, 0}, {29}, {41, 0, 0xfff20001, 0, 1}, {0, 3, 0, 0, 7}, {16, 2, 0, 0, 3}, {29}};
		int[][] callee = {{29}, {26, 2, 0}, {30, 0, 0}, {29}};
		assertEquals(0, Midlet.call(vm, "loadScriptFromBytes", new Object[] {script(caller, new String[] {"ab", "cd", "/cover/title.png"}, 4)}));
		assertEquals(1, Midlet.call(vm, "loadScriptFromBytes", new Object[] {script(callee, new String[] {"/cover/title.png"}, 0)}));
		Midlet.call(vm, "runFrame", new Object[0]);         // function 1 of the first: its image 0
		int[] states = (int[]) Midlet.get(vm, "states");
		int stack = states[7 + 2];
		Midlet.call(vm, "sendPress", new Object[] {new Integer(-5)});
		Object[][] images = (Object[][]) Midlet.get(vm, "images");
		assertTrue(images[0][0] != null && images[1][0] != null);
		assertEquals(stack, states[7 + 2]);
		int[][] memory = (int[][]) Midlet.get(vm, "valueStack");
		assertEquals(7, memory[0][1]);
		assertEquals("ab3", ((String[][]) Midlet.get(vm, "strings"))[0][0]);
	}

	/** A SNAKE_SSE 1.1 script: one global, seven functions (2, the key press, takes the key), function 1 at 1, function 2 at 'press'. */
	private static byte[] script(int[][] code, String[] strings, int press) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("SNAKE_SSE");
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(0);
		out.writeByte(0);
		out.writeInt(1);
		out.writeByte(1);
		out.writeInt(0);
		out.writeInt(code.length);
		for (int i = 0; i < code.length; i++) {
			out.writeByte(code[i][0]);
			out.writeByte(code[i].length / 2);
			for (int k = 1; k < code[i].length; k += 2) {
				out.writeByte(code[i][k]);
				out.writeInt(code[i][k + 1]);
			}
		}
		out.writeShort(strings.length);
		for (int i = 0; i < strings.length; i++) {
			out.writeUTF(strings[i]);
		}
		int[] starts = {0, 1, press, 0, 0, 0, 0};
		out.writeShort(starts.length);
		for (int i = 0; i < starts.length; i++) {
			out.writeInt(starts[i]);
			out.writeByte(i == 2 || i == 3 ? 1 : 0);
			out.writeInt(0);
		}
		out.writeShort(0);
		out.writeShort(1);
		out.writeUTF("CREATEIMAGE#1");
		return bytes.toByteArray();
	}

	/** Each dialog a line opens answers "S:1" + actionCode + ... as the client builds it, by the key pressed. */
	@Test
	public void f_serverDialogs() throws Exception {
		start();
		Object[][] cases = {
				{new Integer(1), "是否接受任务[驱赶野狼]?", new Integer(Midlet.LSK), "S:12301&1&1"},
				{new Integer(3), "帮会[龙腾]邀请你加入,是否同意?", new Integer(Midlet.LSK), "S:12303&1&龙腾"},
				{new Integer(4), "村长要送你一匹小马驹,收下吗?", new Integer(Midlet.LSK), "S:12304&小马驹"},
				{new Integer(5), "玩家[游侠]邀请你切磋,是否接受?", new Integer(Midlet.RSK), "S:12305&2&游侠"},
				{new Integer(6), "前往野狼谷需要10银两,确定后出发。", new Integer(Midlet.FIRE), "S:12306&1"}};
		for (int i = 0; i < cases.length; i++) {
			talk(((Integer) cases[i][0]).intValue());
			assertTrue(Midlet.dialog(), awaitDialog((String) cases[i][1]));
			Midlet.press(((Integer) cases[i][2]).intValue());
			assertTrue(StandIn.log(), StandIn.await("2206 command \"" + cases[i][3] + "\""));
			closeAnswer();
		}
		talk(7);                       // a choice
		Midlet.awaitIdle();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12307&1&1\""));
		closeAnswer();
	}

	@Test
	public void g_rewardClaim() throws Exception {
		start();
		talk(2);
		assertTrue(Midlet.dialog(), awaitDialog("完成任务[驱赶野狼],可领取奖励:银两100"));
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12302&1&0\""));
		assertEquals("领取成功", ((String[]) Midlet.get(game, "dialogLines2"))[0]);
		assertEquals(4, Midlet.screen());
	}

	@Test
	public void h_notices() throws Exception {
		start();
		talk(8);
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(Midlet.get("GameCanvas", "countdownActive")); i++) {
			Thread.sleep(100);
		}
		assertEquals("村长:最近野狼出没,出门小心!", Midlet.get("GameCanvas", "tickerText"));
		assertEquals("新手村欢迎你", ((Vector) Midlet.get("GameCanvas", "popupTexts")).elementAt(0));
		assertEquals("-1]经验+10", ((Vector) Midlet.get("GameCanvas", "noticeTexts")).elementAt(0));
		Midlet.press(Midlet.RSK);    // keys wait for the countdown
		assertEquals(21, Midlet.screen());
		for (int i = 0; i < 100 && Boolean.TRUE.equals(Midlet.get("GameCanvas", "countdownActive")); i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.RSK);
		assertEquals(4, Midlet.screen());
	}

	/** A server page opened from the chat form (插入任务): its back key returns to the form, the text kept. */
	@Test
	public void i_pageWhileEditing() throws Exception {
		start();
		Midlet.press(KEY_0);
		assertTrue(Midlet.awaitScreen(23));
		Midlet.press(KEY_0);       // compose (FIRE acts on 游侠's greeting)
		Object form = Midlet.get(game, "form");
		Midlet.call(Midlet.get(game, "nameField"), "setString", new Object[] {"你好"});
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "insertTaskCommand"), form});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12210&0\""));
		assertTrue(Midlet.awaitScreen(21));
		Midlet.press(Midlet.RSK);  // the chat form again (screen 114 keeps the screen number)
		assertTrue(form != Midlet.get(game, "form"));
		assertEquals("你好", Midlet.call(Midlet.get(game, "nameField"), "getString", new Object[0]));
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), Midlet.get(game, "form")});
		assertTrue(Midlet.awaitScreen(4));
	}

	@Test
	public void j_reselectRole() throws Exception {
		start();
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		for (int i = 0; i < 2; i++) {
			int[] keys = {Midlet.DOWN, Midlet.DOWN, Midlet.DOWN, Midlet.RIGHT, Midlet.FIRE}; // cell 11, 重选角色
			for (int k = 0; k < keys.length; k++) {
				Midlet.press(keys[k]);
			}
			assertEquals("是否要重新选择登陆角色？", Midlet.dialog());
			Midlet.press(i == 0 ? Midlet.RSK : Midlet.LSK);
			if (i == 0) {
				assertEquals(4, Midlet.screen());
				Midlet.press(Midlet.LSK);
			}
		}
		assertTrue(StandIn.log(), StandIn.await("-> 2002 ok roles=[村民]"));
		assertTrue(Midlet.awaitScreen(9));
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(4));
	}

	@Test
	public void k_exitToTheCover() throws Exception {
		start();
		Object connection = Midlet.get("GameCanvas", "connection");
		Midlet.call(connection, "forwardRequest", new Object[] {connection, "S:12903&0&游侠"});
		assertTrue(awaitDialog("游侠加入了队伍"));
		closeAnswer();
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_POUND);    // the last cell, 退出游戏
		assertEquals("是否退出游戏", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(1));
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12904\"")); // the team left before the session ends
		assertEquals("", Midlet.get(Midlet.get("GameCanvas", "connection"), "sessionKey"));
		CoverJobsTest.pick(game, 1); // 登陆游戏, then the login form: log in again, same run
		assertTrue(Midlet.login("villager", "secret"));
	}
}
