import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The NPC's 商店, the menu's 商城 with its hot-sale bar and gifts, and the auction house (screen 39, forms 15, 16, 30). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	private static Object game;

	/** From the world (or back to it): the NPC's page line n, or the 商城 cell when n < 0. */
	private static void open(int n, int screen) throws Exception {
		game = game != null ? game : Midlet.enterWorld("merchant", "行商");
		for (int i = 0; i < 10 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.dialog().length() > 0 ? Midlet.LSK : Midlet.RSK);
			Midlet.awaitIdle();
			Thread.sleep(300);
		}
		assertTrue(Midlet.awaitScreen(4));
		if (n < 0) {
			Midlet.press(Midlet.LSK);
			assertTrue(Midlet.awaitScreen(24));
			Midlet.press(49 + 5);
		} else {
			Midlet.talk();
			for (int i = 0; i < n; i++) {
				Midlet.press(Midlet.DOWN);
			}
			Midlet.press(Midlet.FIRE);
		}
		assertTrue(Midlet.awaitScreen(screen));
		Midlet.awaitIdle();
	}

	/** The keys pressed in turn, then the dialog's text. */
	private static String keys(int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			Midlet.press(keys[i]);
		}
		return Midlet.dialog();
	}

	/** LSK on the confirm: the stand-in's log holds a text, the money field the new amount. */
	private static void confirm(String logged, String field, int money) throws Exception {
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await(logged));
		Midlet.awaitIdle();
		Thread.sleep(300);
		assertEquals(money, ((Number) Midlet.get(game, field)).intValue());
	}

	/** The form's OK with its text fields set (null: left as is). */
	private static void ok(String[] fields, String[] values) throws Exception {
		for (int i = 0; i < fields.length; i++) {
			((TextField) Midlet.get(game, fields[i])).setString(values[i]);
		}
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		Thread.sleep(300);
	}

	private static String alert() throws Exception {
		assertTrue(CoverJobsTest.current() instanceof Alert);
		return ((Alert) CoverJobsTest.current()).getString();
	}

	/** UP to the hot-sale bar, the row below the goods' three and the bag's three. */
	private static void bar() throws Exception {
		for (int i = 0; i < 8 && ((Number) Midlet.get(game, "cursorRow")).intValue() != 6; i++) {
			Midlet.press(Midlet.UP);
		}
	}

	/** The stand-in's role gets 元宝 (only its accounts file gives them). */
	private static void yuanbao(int amount) throws Exception {
		Object account = ((Map) Midlet.get(StandIn.start(), "accounts")).get("merchant");
		Midlet.set(((List) Midlet.get(account, "roles")).get(0), "yuanbao", new Integer(amount));
	}

	/** 商店: 金疮药 bought (3 x 10 银两), then 5 of them sold from the bag (5 银两 each). */
	@Test
	public void a_shopBuyAndSell() throws Exception {
		open(12, 39);
		assertEquals(0, ((Number) Midlet.get(game, "shopKind")).intValue());
		assertEquals(1000, ((Number) Midlet.get(game, "coinCount")).intValue());
		assertEquals("|23是否购买[|00金疮药|23]3个,将花费你30银两?",
				keys(new int[] {Midlet.FIRE, Midlet.FIRE, 51, Midlet.LSK}));
		confirm("buy shop=1 goods=101 x3 cost=30 银两", "coinCount", 970);
		Midlet.press(Midlet.LSK);     // 购买成功
		assertEquals("|23是否卖出5个[|00金疮药|23],你将得到25银两", keys(new int[] {Midlet.DOWN, Midlet.DOWN, Midlet.DOWN,
				Midlet.FIRE, Midlet.FIRE, 53, Midlet.LSK}));
		confirm("2206 command \"S:13302&101&5\"", "offsetY", 995);
	}

	/** 商城 with no 元宝: 购买 is refused and the recharge offered (S:14300: its choices). */
	@Test
	public void b_mall() throws Exception {
		open(-1, 39);
		assertEquals(1, ((Number) Midlet.get(game, "shopKind")).intValue());
		assertEquals("您身上的余额不足.", keys(new int[] {Midlet.FIRE, Midlet.FIRE}));
		Midlet.press(Midlet.LSK);
		String[] offer = (String[]) Midlet.get(game, "dialogLines");
		assertEquals("您当前的元宝余额不足，是否立即充值?", offer[0] + (offer.length > 1 ? offer[1] : ""));
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14300\""));
		assertTrue(StandIn.log(), StandIn.await("push page 游戏充值"));   // the recharge choices (PaymentsTest)
		Midlet.awaitIdle();
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(4));
	}

	/** The hot-sale bar (below the bag): 查看, 购买 refused with no 元宝, then 2 红宝石 bought for 16 元宝. */
	@Test
	public void c_hotSale() throws Exception {
		open(-1, 39);
		bar();
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);    // 查看
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12215&0&0&301\""));
		for (int i = 0; i < 50 && !Boolean.TRUE.equals(Midlet.get(game, "bannerShown")); i++) {
			Thread.sleep(100);      // the item's text
		}
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(39));
		bar();
		keys(new int[] {Midlet.FIRE, Midlet.DOWN, Midlet.FIRE});
		String[] tip = (String[]) Midlet.get(game, "dialogLines2");
		assertEquals("你身上没有元宝,无法购买热销产品,请到官方充值!", tip[0] + (tip.length > 1 ? tip[1] : ""));
		yuanbao(100);
		open(-1, 39);
		bar();
		assertEquals("|23是否购买[|02红宝石|23]2个,将花费你16个元宝?",
				keys(new int[] {Midlet.FIRE, Midlet.DOWN, Midlet.FIRE, 50, Midlet.LSK}));
		confirm("buy shop=0 goods=301 x2 cost=16 元宝", "gold", 84);
	}

	/** 赠送 of 幸运符: quantity, S:13305, form 30 (no name: refused), the confirm, S:13306 to 游侠; then of 铁剑 (id ≥ 10000: 赠送 is the fourth line). */
	@Test
	public void d_gift() throws Exception {
		open(-1, 39);
		Object before = Midlet.get(game, "form");
		keys(new int[] {Midlet.FIRE, Midlet.DOWN, Midlet.DOWN, Midlet.FIRE, 50, Midlet.LSK});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13305\""));
		assertTrue(CoverJobsTest.showsNew(game, before));
		ok(new String[] {"nameField"}, new String[] {""});
		assertEquals("请输入角色名。", alert());
		ok(new String[] {"nameField"}, new String[] {"游侠"});
		assertTrue(Midlet.dialog(), Midlet.dialog().startsWith("|03您确定要赠送2个[幸运符]|03给玩家游侠吗？这将花费您10元宝"));
		confirm("2206 command \"S:13306&2&202&2&游侠\"", "gold", 74);
		assertTrue(StandIn.log(), StandIn.await("gift shop=2 goods=202 x2 to \"游侠\" cost=10 元宝"));
		keys(new int[] {Midlet.LSK, Midlet.RIGHT, Midlet.RIGHT, Midlet.RIGHT, Midlet.FIRE, Midlet.DOWN, Midlet.DOWN, Midlet.DOWN,
				Midlet.FIRE, 49, Midlet.LSK});   // 赠送成功 closed, 铁剑 (11001): 购买, 查看, 对比, 赠送; 1 of it
		for (int i = 0; i < 50 && CoverJobsTest.current() == game; i++) {
			Thread.sleep(100);          // until form 30 (S:13305) shows
		}
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		ok(new String[] {"nameField"}, new String[] {"游侠"});
		confirm("2206 command \"S:13306&2&11001&1&游侠\"", "gold", 44);
	}

	/** 拍卖搜索 (L:210): form 15 → S:13350 → the stand-in's results as a page. */
	@Test
	public void e_auctionSearch() throws Exception {
		open(13, 210);
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));
		((ChoiceGroup) Midlet.get(game, "choiceGroup1")).setSelectedIndex(1, true);   // 装备
		ok(new String[] {"nameField"}, new String[] {"铁"});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13350&0&1&0&0&铁&0&0&0&0\""));
		assertTrue(StandIn.log(), StandIn.await("push page 拍卖结果 lines=1"));
		assertTrue(Midlet.awaitScreen(21));
	}

	/** 拍卖物品: the bag's 回城符 x5, form 16 with its three errors, then listed for 24 hours (S:13355). */
	@Test
	public void f_auctionListing() throws Exception {
		open(14, 21);
		Object before = Midlet.get(game, "form");
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("push auction form item=102 count=5"));
		assertTrue(CoverJobsTest.showsNew(game, before));
		String[] fields = {"nameField", "passwordField"};
		ok(fields, new String[] {"10", ""});
		assertEquals("必须输入一口价！", alert());
		ok(fields, new String[] {"50", "30"});
		assertEquals("起拍价不能高于一口价", alert());
		ok(fields, new String[] {"10", "-"});
		assertEquals("只能支持整数输入！", alert());
		((ChoiceGroup) Midlet.get(game, "choiceGroup1")).setSelectedIndex(1, true);
		ok(fields, new String[] {"10", "30"});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13355&102&5&1&10&30\""));
		assertTrue(StandIn.log(), StandIn.await("ok \"物品已上架拍卖,24小时后结束\""));
	}
}
