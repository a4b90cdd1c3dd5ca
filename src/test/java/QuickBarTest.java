import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The quick bar (F3 skills and potions, F4 its two pages), auto-battle (F7) and the loot mode (F8, screen 121). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickBarTest {
	private static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_9 = 57, KEY_STAR = 42;

	private static Object game, player;

	private static void start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("caster", "法师");
			player = Midlet.get("GameCanvas", "player");
		}
		Midlet.awaitIdle();
		for (int i = 0; i < 5 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.dialog().length() > 0 ? Midlet.LSK : KEY_0);
		}
		assertTrue(Midlet.awaitScreen(4));
	}

	private static int number(Object target, String field) throws Exception {
		return ((Number) Midlet.get(target, field)).intValue();
	}

	private static int distanceToMonster() throws Exception {
		Object monster = ((Object[]) Midlet.get("Monster", "monsters"))[0];
		int dx = number(monster, "posX") - number(player, "posX"), dy = number(monster, "posY") - number(player, "posY");
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/** A quick-slot key; the floating tip it shows ("" when none), and no 3453 for a refused one. */
	private static String tip(int key) throws Exception {
		int uses = count("3453 use quick slot");
		Midlet.set(game, "dialogLines2", null);
		Midlet.press(key);
		String[] lines = (String[]) Midlet.get(game, "dialogLines2");
		Thread.sleep(300);
		assertEquals(uses, count("3453 use quick slot"));
		return lines == null ? "" : lines[0];
	}

	private static int count(String text) throws Exception {
		String log = StandIn.log();
		int n = 0;
		for (int at = log.indexOf(text); at >= 0; at = log.indexOf(text, at + 1)) {
			n++;
		}
		return n;
	}

	private static boolean autoBattle() throws Exception {
		return Boolean.TRUE.equals(Midlet.call(player, "hasStatus", new Object[] {new Integer(10)}));
	}

	/**
	 * F3: the bar comes with the world (重击, 金疮药, 魔法药). The tapped 野狼 stands out of 重击's range: key 1 walks into it,
	 * shows the cast bar, then 3453 spends the MP and the cooldown runs; 魔法药 (key 3) gives the MP back, one fewer.
	 */
	@Test
	public void a_skillAndPotion() throws Exception {
		start();
		short[] bar = (short[]) Midlet.get(game, "quickIds");
		assertEquals("1 101 103", bar[0] + " " + bar[1] + " " + bar[2]);   // 重击, 金疮药, 魔法药
		Object monster = ((Object[]) Midlet.get("Monster", "monsters"))[0];
		Object map = Midlet.get("GameCanvas", "currentMap");
		int x = number(monster, "posX") - number(map, "viewX"), y = number(monster, "posY") - number(map, "viewY");
		Midlet.call(game, "pointerPressed", new Object[] {new Integer(x), new Integer(y - 5)});
		for (int i = 0; i < 100 && !(number(game, "targetCode") == 2000 && number(player, "state") == 0
				&& Boolean.FALSE.equals(Midlet.get(player, "followingPath"))); i++) {
			Thread.sleep(100);   // selected, and walked to where it was tapped
		}
		Midlet.call(game, "keyPressed", new Object[] {new Integer(Midlet.UP)});
		for (int i = 0; i < 50 && distanceToMonster() <= 60; i++) {
			Thread.sleep(50);    // a few steps away, out of the skill's 48 pixels
		}
		Midlet.call(game, "keyReleased", new Object[] {new Integer(Midlet.UP)});
		Midlet.press(KEY_1);
		assertEquals(6, number(player, "state"));   // walking to the target
		for (int i = 0; i < 100 && number(player, "state") != 3; i++) {
			Thread.sleep(50);
		}
		assertTrue(number(player, "progress") < number(player, "progressTarget"));   // the cast bar
		assertTrue(distanceToMonster() <= 48);
		assertTrue(StandIn.log(), StandIn.await("3453 use quick slot=0 target kind=2 index=0"));
		assertTrue(StandIn.log(), StandIn.await("hp=120/120 mp=55/60"));
		Midlet.awaitIdle();
		assertEquals(55, number(player, "mana"));
		assertTrue(((short[]) Midlet.get(game, "cooldowns"))[0] > 0);

		Midlet.press(KEY_3);
		assertTrue(StandIn.log(), StandIn.await("魔法药 HP +0 MP +50, 9 left"));
		assertTrue(StandIn.log(), StandIn.await(" mp=60/60"));
		Midlet.awaitIdle();
		Thread.sleep(300);
		assertEquals(60, number(player, "mana"));
		assertEquals(9, ((short[]) Midlet.get(game, "quickAmounts"))[2]);
		assertTrue(((short[]) Midlet.get(game, "cooldowns"))[2] > 0);
	}

	/** F3, a skill refused: no target, a friend of the own country, too little MP, still cooling down. */
	@Test
	public void b_skillChecks() throws Exception {
		start();
		Midlet.set(game, "targetCode", new Integer(0));
		assertEquals("不能对目标施放该技能！", tip(KEY_1));
		Object friend = ((Object[]) Midlet.get("GameCanvas", "actors"))[0];
		Midlet.set(friend, "countryId", Midlet.get(player, "countryId"));
		Midlet.set(game, "targetCode", new Integer(5000));
		assertEquals("不能对这个对象使用该技能！", tip(KEY_1));
		short[] cooldowns = (short[]) Midlet.get(game, "cooldowns");
		cooldowns[0] = 0;
		Midlet.set(game, "targetCode", new Integer(2000));
		Midlet.set(player, "mana", new Integer(4));
		assertEquals("法力值不足！", tip(KEY_1));
		Midlet.set(player, "mana", new Integer(60));
		cooldowns[0] = 50;
		assertEquals("该技能尚未冷却！", tip(KEY_1));
	}

	/** F3, a potion refused: cooling down, none left, HP (金疮药) or MP (魔法药) already full. */
	@Test
	public void c_potionChecks() throws Exception {
		start();
		short[] cooldowns = (short[]) Midlet.get(game, "cooldowns");
		short[] counts = (short[]) Midlet.get(game, "quickAmounts");
		cooldowns[1] = 20;
		assertEquals("该物品尚未冷却！", tip(KEY_2));
		cooldowns[1] = 0;
		counts[1] = 0;
		assertEquals("该物品数量不足！", tip(KEY_2));
		counts[1] = 20;
		Midlet.set(player, "health", Midlet.get(player, "maxHealth"));
		assertTrue(tip(KEY_2).endsWith("您的生命值已满！"));
		cooldowns[2] = 0;
		Midlet.set(player, "mana", Midlet.get(player, "maxMana"));
		assertTrue(tip(KEY_3).endsWith("您的法力值已满！"));
	}

	/** F4: key 9 shows slots 9-16 (settings[0], saved with 3801), where key 1 finds nothing; the HUD button turns back. */
	@Test
	public void d_pageSwitch() throws Exception {
		start();
		int saved = count("3801 settings quick bar");
		Midlet.press(KEY_9);
		assertEquals(1, ((byte[]) Midlet.get("ConfigStore", "settings"))[0]);
		assertTrue(StandIn.log(), StandIn.await("3801 settings quick bar"));
		assertEquals("", tip(KEY_1));
		Midlet.call(game, "pointerPressed", new Object[] {new Integer(205), new Integer(300)});
		for (int i = 0; i < 50 && ((byte[]) Midlet.get("ConfigStore", "settings"))[0] != 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, ((byte[]) Midlet.get("ConfigStore", "settings"))[0]);
		for (int i = 0; i < 50 && count("3801 settings quick bar") < saved + 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(saved + 2, count("3801 settings quick bar"));
	}

	/** F7: 快捷's 自动挂机 (S:14583) sets status 10; * stops it (S:14584), and so does a tap on the portrait. */
	@Test
	public void e_autoBattle() throws Exception {
		for (int round = 1; round <= 2; round++) {
			start();
			Midlet.press(Midlet.RSK);
			assertTrue(Midlet.awaitScreen(21));
			Midlet.set(Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) 9));
			Midlet.press(Midlet.FIRE);  // 自动挂机
			for (int i = 0; i < 50 && !autoBattle(); i++) {
				Thread.sleep(100);
			}
			assertTrue(StandIn.log(), autoBattle());
			Midlet.press(KEY_0);
			assertTrue(Midlet.awaitScreen(4));
			if (round == 1) {
				Midlet.press(KEY_STAR);
			} else {
				Midlet.call(game, "pointerPressed", new Object[] {new Integer(6), new Integer(4)});
			}
			for (int i = 0; i < 50 && autoBattle(); i++) {
				Thread.sleep(100);
			}
			assertTrue(StandIn.log(), count("2206 command \"S:14584\"") >= round);
			assertEquals(Boolean.FALSE, Boolean.valueOf(autoBattle()));
		}
	}

	/** F8: in a team, 社交 → 队伍 → 分配方式 opens screen 121; 队长分配 sends S:12910&1&1; RSK back to the menu. */
	@Test
	public void f_lootMode() throws Exception {
		start();
		Object connection = Midlet.get("GameCanvas", "connection");
		Midlet.call(connection, "forwardRequest", new Object[] {connection, "S:12903&0&游侠"});
		for (int i = 0; i < 50 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("游侠加入了队伍", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(KEY_0 + 8);        // 社交, then its line 队伍
		Midlet.set(Midlet.call(Midlet.get(game, "infoView"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) 0));
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("push page 队伍 lines=4"));
		Midlet.awaitIdle();
		Thread.sleep(300);
		Midlet.set(Midlet.call(Midlet.get(game, "mainMenu"), "getCurrentPage", new Object[0]), "cursorIndex", new Byte((byte) 3));
		Midlet.press(Midlet.FIRE);      // 分配方式
		assertTrue(Midlet.awaitScreen(121));
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12910&1&1\""));
		Midlet.awaitIdle();
		assertEquals("分配方式已改为队长分配", Midlet.dialog());
		assertEquals(1, number(game, "currentMode"));
		Midlet.press(Midlet.LSK);
		Midlet.press(Midlet.RSK);
		assertEquals(24, Midlet.screen());
	}
}
