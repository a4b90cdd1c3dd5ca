import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 野狼 in the world: selecting it, fighting it to death twice (EXP, a level), its drops, the player's death and revive. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
	private static final int STAR = 42, POUND = 35;
	/** The wolf's place (the stand-in's MONSTER_X, MONSTER_Y) and the ground three tiles above it, out of its 20 px. */
	private static final int WOLF_X = 132, WOLF_Y = 288, BACK_Y = 216;

	private static Object game, player;

	private static void start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("fighter", "战士");
			player = Midlet.get("GameCanvas", "player");
		}
		Midlet.awaitIdle();
	}

	private static Object wolf() throws Exception {
		return ((Object[]) Midlet.get("Monster", "monsters"))[0];
	}

	private static int num(Object target, String field) throws Exception {
		return ((Number) Midlet.get(target, field)).intValue();
	}

	/** Waits up to twenty seconds for a number field to reach a value; its value then. */
	private static int awaitNum(Object target, String field, int value) throws Exception {
		for (int i = 0; i < 200 && num(target, field) != value; i++) {
			Thread.sleep(100);
		}
		return num(target, field);
	}

	private static int target() throws Exception {
		return num(game, "targetCode");
	}

	/** A tap at a point of the map (world coordinates). */
	private static void tap(int x, int y) throws Exception {
		Object map = Midlet.get("GameCanvas", "currentMap");
		Midlet.call(game, "pointerPressed", new Object[] {new Integer(x - num(map, "viewX")), new Integer(y - num(map, "viewY"))});
	}

	/** Waits up to ten seconds until the player stands still (no path, state 0: idle). */
	private static void awaitStanding() throws Exception {
		Thread.sleep(300);
		for (int i = 0; i < 100 && (Boolean.TRUE.equals(Midlet.get(player, "followingPath")) || num(player, "state") != 0); i++) {
			Thread.sleep(100);
		}
	}

	/** Walks (by a tap) to the ground above the wolf: near enough to target it, too far for it to take the target. */
	private static void standBack() throws Exception {
		tap(WOLF_X, BACK_Y);
		awaitStanding();
	}

	/** Presses * until the drop of that id is the target (category 3). */
	private static void selectDrop(int id) throws Exception {
		for (int i = 0; i < 6 && target() != 3000 + id; i++) {
			Midlet.press(STAR);
		}
		assertEquals(3000 + id, target());
	}

	/** Waits up to fifteen seconds for the stand-in's log to hold a text after a point. */
	private static void awaitLog(String text, int from) throws Exception {
		for (int i = 0; i < 150 && StandIn.log().indexOf(text, from) < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(StandIn.log().substring(from), StandIn.log().indexOf(text, from) >= 0);
	}

	private static boolean awaitDialog(String text) throws Exception {
		for (int i = 0; i < 100 && !Midlet.dialog().equals(text); i++) {
			Thread.sleep(100);
		}
		return Midlet.dialog().equals(text);
	}

	/** Once the wolf is back, * until it is the target, then FIRE: walk into range and swing. */
	private static void attack() throws Exception {
		for (int i = 0; i < 100 && !(num(wolf(), "health") > 0 && Boolean.TRUE.equals(Midlet.get(wolf(), "active"))); i++) {
			Thread.sleep(100);
		}
		for (int i = 0; i < 8 && target() != 2000; i++) {
			Midlet.press(STAR);
		}
		assertEquals(2000, target());
		Midlet.press(Midlet.FIRE);
	}

	/** Swings until the wolf falls (its state 5, HP 0 from the stand-in's 6031). */
	private static void kill() throws Exception {
		attack();
		assertEquals(0, awaitNum(wolf(), "health", 0));
		assertEquals(5, num(wolf(), "state"));
	}

	@Test
	public void a_targets() throws Exception {
		start();
		// 目标选定 自动 (the default): walking near the wolf targets it
		assertEquals(0, ((byte[]) Midlet.get("ConfigStore", "settings"))[26]);
		standBack();
		assertEquals(2000, target());
		// * cycles past the only monster (no drop, 村长 out of reach) to none, then to it again; # finds no friendly player
		Midlet.press(STAR);
		assertEquals(0, target());
		Midlet.press(STAR);
		assertEquals(2000, target());
		Midlet.press(POUND);
		assertEquals(0, target());
		// a tap on the wolf targets it
		tap(WOLF_X, WOLF_Y - 20);
		assertEquals(2000, awaitNum(game, "targetCode", 2000));
		awaitStanding();
	}

	@Test
	public void b_attack() throws Exception {
		start();
		Object wolf = wolf();
		int from = StandIn.log().length();
		attack();
		// each swing: 2501 (own facing, monster 0, its facing, 2 = swing, attackPower[job]); the stand-in's damage number and HP
		awaitLog("2501 attack 0 facing=", from);
		awaitLog(" target=monster 0 targetFacing=", from);
		awaitLog(" kind=2 (swing) power=5", from);
		boolean shown = false;
		for (int i = 0; i < 200 && !shown; i++) {
			short[] numbers = (short[]) Midlet.get(wolf, "effectIds");
			for (int k = 0; k < numbers.length; k++) {
				shown |= numbers[k] == -15;     // 2 x 力量 + 敏捷 of the new role
			}
			Thread.sleep(20);
		}
		assertTrue("no -15 over the wolf", shown);
		assertTrue(num(wolf, "health") < 60);
		// it hits back: the player's HP falls
		awaitLog("push 野狼 hits back 19", from);
		assertEquals(120 - 19, awaitNum(player, "health", 120 - 19));
		// dead at 0, EXP 60 of 100, two drops on the ground; back after a while, killed again: level 2
		kill();
		assertEquals(60, awaitNum(player, "exp", 60));
		assertEquals(100, num(player, "nextLevelExp"));
		assertEquals(2, ((Vector) Midlet.get(game, "itemList")).size());
		assertEquals(60, awaitNum(wolf, "health", 60));
		kill();
		assertEquals(2, awaitNum(player, "characterLevel", 2));
		assertEquals(20, num(player, "exp"));
		assertEquals(200, num(player, "nextLevelExp"));
		assertEquals(4, ((Vector) Midlet.get(game, "itemList")).size());
	}

	@Test
	public void c_pickUp() throws Exception {
		start();
		Vector drops = (Vector) Midlet.get(game, "itemList");
		// 狼牙 (drop 2) needs level 5 to gather: refused by the client, nothing sent
		standBack();
		int from = StandIn.log().length();
		selectDrop(2);
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.dialog(), awaitDialog("你没有达到采集这个物品的条件！"));
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log().indexOf("3514 pick up", from) < 0);
		assertEquals(4, drops.size());
		// 狼皮 (drop 1): 3514 and the progress bar; the stand-in puts it into the bag, the answer takes it off the ground
		standBack();
		selectDrop(1);
		Object hide = drops.elementAt(0);
		Midlet.press(Midlet.FIRE);
		awaitLog("3514 pick up drop=1", from);
		awaitLog("-> 3514 ok \"你获得了[狼皮]\" 狼皮 x1 in the bag", from);
		assertTrue(Midlet.dialog(), awaitDialog("你获得了[狼皮]"));
		assertEquals(3, drops.size());
		assertFalse(drops.contains(hide));
		assertFalse(((Vector) Midlet.get("GameCanvas", "mapObjects")).contains(hide));
		Midlet.press(Midlet.LSK);
	}

	@Test
	public void d_death() throws Exception {
		start();
		standBack();
		// 26 of 140 HP left: the wolf's second hit back kills; the revive choice with its 120 s countdown
		attack();
		assertEquals(0, awaitNum(player, "health", 0));
		assertEquals(5, num(player, "state"));
		assertTrue(num(game, "itemId") > 0);
		Midlet.press(Midlet.DOWN);
		assertEquals(1, num(game, "cursor"));
		Midlet.press(Midlet.UP);
		assertEquals(0, num(game, "cursor"));
		// 原地复活: S:12113&0&1, a tenth of the HP where it fell
		int from = StandIn.log().length();
		Midlet.press(Midlet.FIRE);
		awaitLog("2206 command \"S:12113&0&1\"", from);
		assertEquals(14, awaitNum(player, "health", 14));
		assertEquals(0, num(player, "state"));
		// dead again; the countdown's end takes 墓地复活: S:12113&0&0, the map again, the spawn, all the HP
		attack();
		assertEquals(0, awaitNum(player, "health", 0));
		Midlet.set(game, "itemId", new Short((short) 3));
		from = StandIn.log().length();
		awaitLog("2206 command \"S:12113&0&0\"", from);
		awaitLog("3206 initial data", from);
		assertEquals(140, awaitNum(player, "health", 140));
		assertEquals(204, num(player, "posX"));
		assertEquals(216, num(player, "posY"));
		assertFalse(num(player, "state") == 5);
	}

	/**
	 * Actor rules on an actor of its own: a move given while moving is played as given; expired numbers make room for
	 * the later ones, and a reset drops them; an effect queued behind another starts when it ends; frame sets are copies.
	 */
	@Test
	public void e_actorRules() throws Exception {
		start();
		Class type = Midlet.type("Actor");
		Object actor = type.getConstructor(new Class[] {Midlet.type("Sprite"), Midlet.type("Sprite"), Byte.TYPE})
				.newInstance(new Object[] {null, null, new Byte((byte) 1)});
		Midlet.call(actor, "setAction", new Object[] {new Integer(1), new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
		Midlet.call(actor, "setAction", new Object[] {new Integer(3), new Integer(2), new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
		Midlet.call(actor, "nextAction", new Object[0]);
		assertEquals(3, num(actor, "facing"));
		assertEquals(2, num(actor, "nextState"));
		for (int i = 1; i <= 3; i++) {
			Midlet.call(actor, "showDamage", new Object[] {new Integer(i)});
		}
		for (int i = 0; i < 7; i++) {
			Midlet.call(actor, "updateEffects", new Object[] {Boolean.FALSE});
		}
		short[] numbers = (short[]) Midlet.get(actor, "effectIds");
		assertEquals(2, num(actor, "effectCount"));
		assertEquals(-2, numbers[0]);
		assertEquals(-3, numbers[1]);
		Midlet.call(actor, "reset", new Object[0]);
		assertEquals(0, num(actor, "effectCount"));
		Object effects = Midlet.get("GameCanvas", "effectSprite");
		Midlet.set("GameCanvas", "effectSprite", Midlet.get("GameCanvas", "roleSprite"));  // the effects' art is a blank: the role's frames
		try {
			Midlet.call(actor, "addEffect", new Object[] {new Integer(2)});
			Midlet.call(actor, "addEffect", new Object[] {new Integer(4)});
			for (int i = 0; i < 100 && num(actor, "queueSize") > 0; i++) {
				Midlet.call(actor, "playEffectAnimation", new Object[] {Boolean.FALSE});
			}
		} finally {
			Midlet.set("GameCanvas", "effectSprite", effects);
		}
		assertEquals(Boolean.TRUE, Midlet.get(actor, "queued"));
		assertEquals(4, ((short[]) Midlet.get(actor, "frameData"))[1]);
		int[][] walk = (int[][]) Midlet.call(type, "copyFrames", new Object[] {new Integer(5), new Integer(9)});
		Midlet.call(type, "copyFrames", new Object[] {new Integer(5), new Integer(1)});
		assertEquals(0x20, walk[0][0]);
		assertEquals(9, walk[0][1]);
		Midlet.call(actor, "setFrameSet", new Object[] {new Integer(5), new Integer(2)});
		Midlet.call(type, "copyFrames", new Object[] {new Integer(5), new Integer(1)});
		assertEquals(2, ((int[][]) Midlet.get(actor, "activeFrames"))[0][1]);
	}
}
