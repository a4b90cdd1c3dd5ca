import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Trade with 游侠 (screen 35), writing a mail (screen 36, form 9) and reading it (37, 38). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeMailTest {
	private static Object game;

	/** Keys pressed in turn: a digit character stands for its key, U D L R F for the arrows and FIRE, < > for LSK and RSK. */
	private static void keys(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			char c = keys.charAt(i);
			int at = "UDLRF<>".indexOf(c);
			Midlet.press(at >= 0 ? new int[] {Midlet.UP, Midlet.DOWN, Midlet.LEFT, Midlet.RIGHT, Midlet.FIRE, Midlet.LSK, Midlet.RSK}[at] : c);
		}
	}

	/** The floating tip (setDialogText). */
	private static String tip() throws Exception {
		String[] lines = (String[]) Midlet.get(game, "dialogLines2");
		StringBuffer text = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	private static int at(String field, int i) throws Exception {
		Object array = Midlet.get(game, field);
		return array instanceof int[] ? ((int[]) array)[i] : ((short[]) array)[i];
	}

	/** From the world or a panel: the in-game menu's cell, its page's line n chosen. */
	private static void menuLine(int cell, int n) throws Exception {
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.RSK);
		}
		assertTrue(Midlet.awaitScreen(4));
		keys("<");
		assertTrue(Midlet.awaitScreen(24));
		keys("" + cell);
		Midlet.set(Midlet.call(Midlet.get(game, "infoView"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) n));
		keys("F");
	}

	/** J1: 社交's 与游侠交易 (S:13101&0&999): his offer; money and items placed (errors: not locked, > 99, bound, locked), a take-back, lock, 交易; a cancel. */
	@Test
	public void a_trade() throws Exception {
		game = Midlet.enterWorld("trader", "商人");
		menuLine(8, 4);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13101&0&999\""));
		assertTrue(Midlet.awaitScreen(35));
		assertEquals("", Midlet.dialog());                      // 游侠 is among the players on the map
		assertEquals("游侠", Midlet.get(game, "logBuffer"));
		assertEquals(301, at("attachmentValues", 6));
		keys("<DDDF");                                          // row 0: 交易 before both lock
		assertEquals("只要交易双方都锁定后,才可以进行 '交易' 操作!", tip());
		keys("F50<");                                           // 50 银两
		assertEquals(50, at("itemCounts", 0));
		keys("DDD");
		Midlet.set(((Object[]) Midlet.get(game, "items"))[0], "tag", new Short((short) 150));   // a stack of 150
		keys("F99<F1<");
		assertEquals(99, at("itemQuantities", 0));
		assertEquals("交易物品一次只支持99件", tip());
		keys("RRF2<");                                          // 2 磨刀石
		assertEquals(201, at("attachmentValues", 1));
		keys("DF");                                             // 皮甲
		assertEquals("该物品已被绑定不能参加交易!", tip());
		keys("UUULLF");                                         // the 金疮药 taken back
		assertEquals(0, at("attachmentValues", 0));
		keys("<DDF");                                           // 锁定: 游侠 locks too
		assertTrue(StandIn.log(), StandIn.await("3102 trade lock money=50 offer=[201x2]"));
		Thread.sleep(500);
		assertEquals(11, ((Number) Midlet.get(game, "layerIndex")).intValue());
		keys("RF");
		assertEquals("你已经锁定了交易物品,如果要更改,请先'解锁'!", tip());
		keys("<DDDDF");                                         // 交易
		assertTrue(StandIn.log(), StandIn.await("trade done: \"商人\" gives 50 [201x2], \"游侠\" gives 0 [301x1]"));
		assertTrue(Midlet.awaitScreen(4));
		Thread.sleep(300);
		assertEquals("交易成功", Midlet.dialog());
		assertEquals(950, ((Number) Midlet.get(game, "coinCount")).intValue());
		keys("F");
		menuLine(8, 4);
		assertTrue(Midlet.awaitScreen(35));
		keys(">");
		assertEquals("是否确定要取消此次交易？", Midlet.dialog());
		keys("<");
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13101&4&999\""));
		assertTrue(Midlet.awaitScreen(4));
	}

	/** J2: 写信 to 游侠 (收信人 page; 客服 → 9004) with money and 2 磨刀石; errors: no money, bound, empty subject; RSK asks. */
	@Test
	public void b_writeMail() throws Exception {
		menuLine(5, 0);
		assertTrue(Midlet.awaitScreen(36));
		keys("<DF");                                            // 收信人: 客服
		assertTrue(Midlet.awaitScreen(21));
		Midlet.set(Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) 1));
		keys("F");
		assertTrue(StandIn.log(), StandIn.await("9004 customer service"));
		keys("<DF");
		assertTrue(Midlet.awaitScreen(21));
		keys("F");                                              // 游侠
		assertTrue(Midlet.awaitScreen(36));
		assertEquals("游侠", ((String[]) Midlet.get(game, "slotNames"))[1]);
		keys("<DDDDDF");                                        // 发送
		assertEquals("信件的主题不能为空.", tip());
		keys(">");
		assertEquals("是否放弃编辑这封信件?", Midlet.dialog());
		keys(">F");                                             // no; form 9
		((TextField) Midlet.get(game, "nameField")).setString("问候");
		((TextField) Midlet.get(game, "confirmField")).setString("你好");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		Midlet.set(game, "coinCount", new Integer(0));
		keys("<DDF");                                           // 插入金钱
		assertEquals("您身上的金额不足.", Midlet.dialog());
		Midlet.set(game, "coinCount", new Integer(950));
		keys("F<DDF100<");
		assertEquals(100, at("itemCounts", 0));
		keys("<DDDF");                                          // 插入物品: the bag
		Thread.sleep(500);
		Midlet.set(game, "cursorRow", new Byte((byte) 1));
		Midlet.set(game, "cursorColumn", new Byte((byte) 2));
		keys("<");
		assertEquals("该物品已绑定,无法添加附件", Midlet.dialog());
		keys("FU<2<");
		assertEquals(201, at("attachmentValues", 0));
		keys("<DDDDF");                                         // 取下物品
		assertEquals(0, at("attachmentValues", 0));
		keys("<DDDF<2<<DDDDDF");                                // again, 发送
		assertTrue(StandIn.log(), StandIn.await("3200 mail to=\"游侠\" title=\"问候\" text=\"你好\" money=100 item=201 x2"));
		assertTrue(StandIn.log(), StandIn.await("mail \"游侠\" -> \"商人\" \"回复:问候\""));
		assertTrue(Midlet.awaitScreen(21));                     // the inbox
	}

	/** J3: 游侠's answer read; its money and item (for a fee) taken (errors: none left, top); 回复 → a second; 下一封, 删除; the sent box. */
	@Test
	public void c_readMail() throws Exception {
		keys("<F");                                             // the answer's dialog closed, the first mail
		assertTrue(Midlet.awaitScreen(37));
		assertEquals("回复:问候", ((String[]) Midlet.get(game, "slotNames"))[0]);
		assertEquals(10, ((Number) Midlet.get(game, "attachmentFee")).intValue());
		keys("<DF");                                            // 收取金钱
		assertTrue(StandIn.log(), StandIn.await("mail inbox page=0 index=0 take money"));
		Thread.sleep(500);
		assertEquals(950, ((Number) Midlet.get(game, "coinCount")).intValue());
		keys("<DF");
		assertEquals("这封信没有存放金钱.", tip());
		keys("<DDF");                                           // 收取物品: the fee asked
		assertEquals("收取该物品,将被扣除10金钱,你确定要收取该物品吗?", Midlet.dialog());
		keys("<");
		assertTrue(StandIn.log(), StandIn.await("mail inbox page=0 index=0 take item"));
		Thread.sleep(500);
		keys("<DDF");
		assertEquals("这封信没有附件.", tip());
		keys("<DDDDF");                                         // 上一封
		assertEquals("这已是最上面的信了.", tip());
		keys("<DDDDDDF");                                       // 回复
		assertTrue(Midlet.awaitScreen(36));
		assertEquals("游侠", ((String[]) Midlet.get(game, "slotNames"))[1]);
		keys("F");
		((TextField) Midlet.get(game, "nameField")).setString("再会");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		keys("<DDDDDF");
		assertTrue(StandIn.log(), StandIn.await("mail \"游侠\" -> \"商人\" \"回复:再会\""));
		assertTrue(Midlet.awaitScreen(21));
		keys("<F");
		assertTrue(Midlet.awaitScreen(37));
		keys("<DDDDDF");                                        // 下一封
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13202&0&0&1\""));
		Thread.sleep(500);
		assertEquals("回复:再会", ((String[]) Midlet.get(game, "slotNames"))[0]);
		keys("<DDDF");                                          // 删除
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13202&1&0&1\""));
		assertTrue(Midlet.awaitScreen(21));
		menuLine(5, 2);                                         // 发件箱
		assertTrue(Midlet.awaitScreen(21));
		keys("F");
		assertTrue(Midlet.awaitScreen(38));
		assertEquals("游侠", ((String[]) Midlet.get(game, "slotNames"))[1]);
		keys(">");
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13201&1\""));
	}
}
