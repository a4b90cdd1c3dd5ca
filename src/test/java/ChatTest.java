import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat: the chat panel (key 0), form 4, the lines the server sends back and their actions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	private static final int KEY_0 = 48;

	private static Object game;

	/** In the chat panel (key 0 from the world), on tab n. */
	private static void panel(int tab) throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("talker", "话痨");
		}
		Midlet.awaitIdle();
		if (Midlet.screen() != 23) {
			Midlet.press(KEY_0);
		}
		assertTrue(Midlet.awaitScreen(23));
		Object chat = Midlet.get(game, "chatPanel");
		for (int i = 0; i < 10 && ((Number) Midlet.get(chat, "currentIndex")).intValue() != tab; i++) {
			Midlet.press(Midlet.RIGHT);
		}
	}

	/** Form 4 from the panel (key 0) unless it is open, its text sent with 发送; the alert it shows, or "". */
	private static String send(String text) throws Exception {
		if (Midlet.screen() == 23) {
			Midlet.press(KEY_0);
			assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		}
		((TextField) Midlet.get(game, "nameField")).setString(text);
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		Thread.sleep(300);
		return CoverJobsTest.current() instanceof Alert ? ((Alert) CoverJobsTest.current()).getString() : "";
	}

	/** 世 tab: an empty text is refused; a line goes out (2601) and comes back to the tab, 综, the world's log and the bubble. */
	@Test
	public void a_sendChat() throws Exception {
		panel(2);
		assertEquals("请输入发送内容!", send(""));
		Midlet.set(game, "timeoutValue", new Short((short) 60));   // a minute since the last line
		assertEquals("", send("大家好"));
		assertTrue(StandIn.log(), StandIn.await("2601 chat channel=7 target=\"\" text=\"大家好\""));
		assertTrue(StandIn.log(), StandIn.await("-> 6040 push chat \"[世]话痨:大家好\""));
		Midlet.awaitIdle();
		Thread.sleep(300);
		assertEquals("|00[世]话痨:大家好", ((java.util.Vector) Midlet.get("GameCanvas", "chatLogLines")).elementAt(0));
		assertEquals("大家好", Midlet.get(Midlet.get("GameCanvas", "player"), "note"));
		panel(0);
		assertEquals(2, ((java.util.Vector) Midlet.get(Midlet.call(Midlet.get(game, "chatPanel"), "getCurrentPage", new Object[0]),
				"listItems")).size());   // 游侠's greeting and the line
		send("再说一句");                                        // at once: too fast
		assertEquals("你发送聊天信息的频率太快了,请稍候再发!", ((String[]) Midlet.get(game, "dialogLines2"))[0]);
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		assertEquals("", send("笑\uD83D\uDE00"));        // a character of four bytes in UTF-8
		assertTrue(StandIn.log(), StandIn.await("text=\"笑\uD83D\uDE00\""));
	}

	/** A line's 私聊 opens the private chat form to the speaker; 查看此人 asks for the speaker (S:12215&12&name) and shows the answer's text. */
	@Test
	public void b_lineActions() throws Exception {
		panel(0);
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);      // 私聊 (L:27): the chat form to the line's speaker
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		assertEquals("话痨", Midlet.get(game, "groupId"));
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), Midlet.get(game, "form")});
		panel(0);
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12215&12&话痨\""));
		Midlet.awaitIdle();
		assertEquals("话痨", Midlet.get(game, "errorText"));
	}

	/** 社交's 查找好友 (form 8, type 4): an empty name is refused; a name goes out as S:13470&0&name&1 and is answered. */
	@Test
	public void c_friendSearch() throws Exception {
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.RSK);    // the text panel and the chat panel closed
		}
		assertTrue(Midlet.awaitScreen(4));
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_0 + 8);     // 社交: its page
		for (int i = 0; i < 3; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);   // 查找好友: L:162
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		((TextField) Midlet.get(game, "nameField")).setString("");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		Thread.sleep(300);
		assertTrue(CoverJobsTest.current() instanceof Alert);
		assertEquals("请输入要查找对象名!", ((Alert) CoverJobsTest.current()).getString());
		((TextField) Midlet.get(game, "nameField")).setString("无名氏");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13470&0&无名氏&1\""));
		for (int i = 0; i < 50 && !Midlet.dialog().equals("找不到玩家无名氏"); i++) {
			Thread.sleep(100);
		}
		assertEquals("找不到玩家无名氏", Midlet.dialog());
	}

	/** The dialog the server's answer shows (waited for), closed with LSK. */
	private static String answer() throws Exception {
		for (int i = 0; i < 50 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		String text = Midlet.dialog();
		Midlet.press(Midlet.LSK);
		return text;
	}

	private static void awaitForm() throws Exception {
		for (int i = 0; i < 50 && !CoverJobsTest.shows(Midlet.get(game, "form")); i++) {
			Thread.sleep(100);
		}
	}

	/** From the world or a panel: the in-game menu's cell (digit key), its page's line n chosen. */
	private static void menuLine(int cell, int n) throws Exception {
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.RSK);
		}
		assertTrue(Midlet.awaitScreen(4));
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_0 + cell);     // its page, in the menu, where the cursor was left
		Midlet.set(Midlet.call(Midlet.get(game, "infoView"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) n));
		Midlet.press(Midlet.FIRE);
	}

	/** K3: on 私, key 0 answers the line's speaker (游侠's greeting), and his answer lands in 私. */
	@Test
	public void d_privateReply() throws Exception {
		Midlet.press(Midlet.LSK);       // the search's answer closed
		panel(5);
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		assertEquals("", send("在吗"));
		assertTrue(StandIn.log(), StandIn.await("2601 chat channel=1 target=\"游侠\" text=\"在吗\""));
		panel(5);
		java.util.Vector lines = (java.util.Vector) Midlet.get(Midlet.call(Midlet.get(game, "chatPanel"), "getCurrentPage",
				new Object[0]), "listItems");
		assertEquals("|05[私]游侠:收到:在吗", Midlet.get(lines.lastElement(), "text"));
	}

	/** L1, L2: a line's 邀请组队 puts its speaker in the HUD's team rows, 加为好友 adds him; 队伍's 离开队伍 ends the team. */
	@Test
	public void e_teamAndFriend() throws Exception {
		panel(5);
		Midlet.press(Midlet.FIRE);
		for (int i = 0; i < 3; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12903&0&游侠\""));
		assertEquals("游侠加入了队伍", answer());
		assertEquals(new Byte((byte) 1), Midlet.get(game, "buffCount"));
		assertEquals("游侠", ((String[]) Midlet.get(game, "buffNames"))[0]);
		Midlet.press(Midlet.FIRE);
		for (int i = 0; i < 4; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12207&0&0&游侠\""));
		assertEquals("已将游侠加为好友", answer());
		menuLine(8, 0);                 // 社交 → 队伍: 话痨, 游侠, 离开队伍
		Thread.sleep(500);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12904\""));
		assertEquals("你离开了队伍", answer());
		assertEquals(new Byte((byte) 0), Midlet.get(game, "buffCount"));
	}

	/** L3: 帮会 → 创建帮会: the confirm on screen 118, the name form (3480); 帮会公告 (form 11, 3490), empty refused. */
	@Test
	public void f_guild() throws Exception {
		menuLine(8, 2);
		Thread.sleep(500);
		Midlet.press(Midlet.FIRE);      // 创建帮会
		assertTrue(Midlet.awaitScreen(118));
		assertEquals("确定要创建帮会吗?", answer());
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		AccountSecurityTest.submit(new String[] {"龙门"});
		assertTrue(StandIn.log(), StandIn.await("3480 create guild name=\"龙门\""));
		assertEquals("帮会[龙门]创建成功", answer());
		menuLine(8, 2);
		Thread.sleep(500);
		Midlet.press(Midlet.FIRE);      // 帮会公告
		awaitForm();
		assertEquals("请输入公告内容!", AccountSecurityTest.submit(new String[] {""}));
		AccountSecurityTest.submit(new String[] {"周末攻城"});
		assertTrue(StandIn.log(), StandIn.await("3490 guild notice text=\"周末攻城\""));
		assertEquals("帮会公告已修改", answer());
	}

	/** L4: 设置's 联系客服: the question form (form 12) sends S:19004&1&title&phone&question. */
	@Test
	public void g_question() throws Exception {
		menuLine(9, 8);
		awaitForm();
		AccountSecurityTest.submit(new String[] {"N70", "无法登录"});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:19004&1&游戏问题&N70&无法登录\""));
		assertEquals("您的问题已提交,客服会尽快答复", answer());
	}

	/** K2: the chat form's 插入颜色 (screen 61: "|03"), 插入表情 (screen 22: LEFT, UP wrap to "#398"), 插入物品 (the bag, a link "/-1"), 预设语句. */
	@Test
	public void h_inserts() throws Exception {
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.RSK);   // the 设置 page and the menu closed
		}
		panel(0);
		Midlet.press(KEY_0);
		String[][] inserts = {{"insertColorCommand", "61", "|03"}, {"insertEmoteCommand", "22", "#398"}, {"insertItemCommand", "21", "/-1"}};
		for (int i = 0; i < inserts.length; i++) {
			((TextField) Midlet.get(game, "nameField")).setString("看");
			Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, inserts[i][0]), Midlet.get(game, "form")});
			assertTrue(Midlet.awaitScreen(Integer.parseInt(inserts[i][1])));
			Midlet.awaitIdle();
			Midlet.press(i == 0 ? Midlet.RIGHT : i == 1 ? Midlet.LEFT : Midlet.DOWN);
			Midlet.press(Midlet.UP);
			Midlet.press(Midlet.FIRE);
			awaitForm();
			assertEquals("看" + inserts[i][2], ((TextField) Midlet.get(game, "nameField")).getString());
		}
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		send("/-1");                            // a line that starts with its link
		assertTrue(StandIn.log(), StandIn.await("text=\"{3[金疮药]^101}\""));
		Thread.sleep(500);
		java.util.Vector log = (java.util.Vector) Midlet.get("GameCanvas", "chatLogLines");
		assertEquals("|04[呐]话痨:|03[金疮药]", log.lastElement());
		assertEquals("|03[金疮药]", Midlet.get(Midlet.get("GameCanvas", "player"), "note"));   // the bubble, no markup
		panel(0);
		Midlet.press(KEY_0);
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "presetPhraseCommand"), Midlet.get(game, "form")});
		assertTrue(Midlet.awaitScreen(21));   // 预设语句: 大家好!, 求组队, 新增语句 (form 18)
		Midlet.awaitIdle();
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.FIRE);
		assertEquals("请输入有效内容", send(""));
		send("要组队的来");
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14561&&要组队的来&1\""));
	}

	/** K5: 查看信息 shows the tab's lines; UP/DOWN move between their links, 查看 asks for the focused one, RSK goes back. */
	@Test
	public void i_lineInfo() throws Exception {
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.RSK);   // the phrases' page closed
		}
		panel(0);
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		send("笑#305");                          // an emoticon line before the link: no link of the page
		assertTrue(StandIn.log(), StandIn.await("text=\"笑#305\""));
		panel(0);
		Midlet.press(KEY_0);
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "insertItemCommand"), Midlet.get(game, "form")});
		assertTrue(Midlet.awaitScreen(21));     // 插入物品: the bag, 回城符 second
		Midlet.awaitIdle();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		awaitForm();
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		send("还有/-1");
		assertTrue(StandIn.log(), StandIn.await("text=\"还有{3[回城符]^102}\""));
		panel(0);
		Midlet.press(Midlet.LSK);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);              // 查看信息 (L:32): 金疮药 and 回城符, the first focused
		assertTrue(Midlet.awaitScreen(21));
		assertEquals(new Byte((byte) 2), Midlet.get("GameCanvas", "maxPanel"));
		int drawn = 0;                          // the link rows a frame draws: the two links alone
		for (int i = 0; i < 20; i++) {
			drawn = Math.max(drawn, ((Byte) Midlet.get("GameCanvas", "rowCount")).intValue());
			Thread.sleep(20);
		}
		assertEquals(2, drawn);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12215&3&102&2\""));
		Midlet.awaitIdle();
		assertEquals("回城符", Midlet.get(game, "errorText"));
		for (int i = 0; i < 3 && Midlet.screen() != 23; i++) {
			Midlet.press(Midlet.RSK);
		}
		assertEquals(23, Midlet.screen());
		Midlet.press(KEY_0);                    // a link after a '}' of the text: the link's own '^' and '}' go
		((TextField) Midlet.get(game, "nameField")).setString("好}");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "insertItemCommand"), Midlet.get(game, "form")});
		assertTrue(Midlet.awaitScreen(21));
		Midlet.awaitIdle();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.UP);
		Midlet.press(Midlet.FIRE);
		awaitForm();
		Midlet.set(game, "timeoutValue", new Short((short) 60));
		send("好}/-1");
		assertTrue(StandIn.log(), StandIn.await("text=\"好}{3[金疮药]^101}\""));
		Thread.sleep(500);
		Object tab = ((java.util.Vector) Midlet.get(Midlet.get(game, "chatPanel"), "pages")).elementAt(0);
		assertEquals("|04[呐]话痨:好}|03[金疮药]", Midlet.get(((java.util.Vector) Midlet.get(tab, "listItems")).lastElement(), "text"));
		String[] lines = (String[]) Midlet.call(Midlet.type("PanelPainter"), "wrapText",
				new Object[] {Midlet.get("GameCanvas", "font"), "好}{3[金疮药]^101}", new Integer(200)});
		assertEquals("好}[金疮药]", lines[0]);
	}
}
