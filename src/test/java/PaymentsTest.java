import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The cover's 游戏充值 and its forms (card, SMS, account, redeem code), the WAP fetch and the socket probe: all unpaid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentsTest {
	private static Object game;

	/** The recharge choices (screen 21), from the cover's 游戏充值 when not shown. */
	private static void choices() throws Exception {
		if (game == null) {
			StandIn.start();
			game = CoverJobsTest.cover();
		}
		if (Midlet.screen() != 21) {
			CoverJobsTest.pick(game, 3);
		}
		assertTrue(Midlet.awaitScreen(21));
	}

	/** Line k of the recharge choices: its form. */
	private static void choose(int line) throws Exception {
		choices();
		Object page = Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]);
		assertEquals("游戏充值", Midlet.get(page, "name"));
		for (int i = 0; i < 4 && ((Number) Midlet.get(page, "cursorIndex")).intValue() != line; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Object before = CoverJobsTest.current();
		Midlet.press(Midlet.FIRE);
		for (int i = 0; i < 50 && CoverJobsTest.current() == before; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void b4n1CardRechargeIsRefused() throws Exception {
		choose(0);
		assertTrue(StandIn.await("2206 command \"S:14302&0&"));
		assertEquals("请选择充值对象:", ((TextField) Midlet.get(game, "nameField")).getLabel());
		assertEquals("", AccountSecurityTest.submit(new String[] {"hero001"}));
		assertEquals("您输入的字符5x不合法", AccountSecurityTest.submit(new String[] {"12345678", "9999", "5x"}));
		assertEquals("", AccountSecurityTest.submit(new String[] {null, null, "50"}));
		assertEquals("您确定要输入的金额与充值卡的金额匹配吗？", Midlet.dialog());
		Midlet.press(Midlet.RSK);
		assertEquals("你已取消了当前充值操作", ((String[]) Midlet.get(game, "dialogLines2"))[0]);
		assertEquals(1, Midlet.screen());
		choose(0);
		AccountSecurityTest.submit(new String[] {"hero001"});
		AccountSecurityTest.submit(new String[] {"12345678", "9999", "50"});
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.await("command \"S:14300&3&1&0&hero001&12345678&9999&50\""));
		AccountSecurityTest.answered("充值卡充值:本服务器不受理充值,未充值元宝");
	}

	@Test
	public void n2SmsRechargeSendsNothingAndIsRefused() throws Exception {
		choose(1);
		ChoiceGroup amounts = (ChoiceGroup) Midlet.get(game, "choiceGroup1");
		assertEquals("5元", amounts.getString(2));
		amounts.setSelectedIndex(2, true);
		AccountSecurityTest.submit(new String[0]);
		assertEquals("您确定要使用短信充值吗？", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.await("command \"S:14300&3&38&0&短信&2\""));
		assertTrue(StandIn.await("-> 6093 push sms 10669500 BY2"));
		AccountSecurityTest.answered("短信充值:本服务器不受理充值,未充值元宝");
	}

	@Test
	public void n3AccountRechargeSwitchesServerAndIsRefused() throws Exception {
		choose(2);
		assertEquals("本机服务器", ((ChoiceGroup) Midlet.get(game, "choiceGroup1")).getString(0));
		AccountSecurityTest.submit(new String[] {"hero001"});
		String host = "localhost:" + StandIn.start().getPort();
		assertEquals(host, Midlet.get(Midlet.get("GameCanvas", "connection"), "host"));
		assertTrue(StandIn.await("X-Online-Host=" + host + " session=- 2206 command \"S:14300&0&0&0&0&0&0&0&hero001\""));
		AccountSecurityTest.answered("账号hero001:本服务器不受理充值,未充值元宝");
	}

	@Test
	public void n4RedeemCodeIsRefused() throws Exception {
		choose(3);
		assertEquals("输入的兑换码必须大于7个", AccountSecurityTest.submit(new String[] {"12345"}));
		assertEquals("", AccountSecurityTest.submit(new String[] {"12345678"}));
		assertTrue(StandIn.await("command \"S:15913&12345678\""));
		AccountSecurityTest.answered("兑换码无效");
	}

	@Test
	public void n6WapFetchAndSocketProbeReport() throws Exception {
		choices();
		assertTrue(StandIn.await("wap GET /wap/identity HTTP/1.1 X-Online-Host=localhost:"));
		assertTrue(StandIn.await("4512 wap text account=\"\" text=\"运营商页面: 未计费\""));
		assertTrue(StandIn.await("9107 socket probe usable=1"));
	}
}
