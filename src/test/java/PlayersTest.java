import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Portals between 新手村 and 野狼谷 (2200), the other players on the map (6120: 游侠), the player menu and the attack checks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {
	private static final String DANGER = "你现在的级别去这个场景比较危险,真的要去吗？";

	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("traveller", "旅人");
		}
		Midlet.awaitIdle();
		return game;
	}

	private static int number(Object target, String field) throws Exception {
		return ((Number) Midlet.get(target, field)).intValue();
	}

	/** Holds a direction key until the test holds (at most ten seconds), then lets it go; on a new map, waits for its world. */
	private static void walk(int key, String until) throws Exception {
		int from = StandIn.log().length();
		Midlet.call(game, "keyPressed", new Object[] {new Integer(key)});
		for (int i = 0; i < 500 && !holds(until); i++) {
			Thread.sleep(20);
		}
		Midlet.call(game, "keyReleased", new Object[] {new Integer(key)});
		for (int i = 0; i < 100 && until.length() == 1 && StandIn.log().indexOf("3206 ok player", from) < 0; i++) {
			Thread.sleep(100);
		}
		Midlet.awaitIdle();
	}

	private static int lastX;

	/** "dialog": one is shown; "edge": the player stopped (at the map's edge); else the world of that map is shown. */
	private static boolean holds(String what) throws Exception {
		if (what.equals("edge")) {
			int x = lastX;
			Thread.sleep(300);
			return x == (lastX = number(Midlet.get("GameCanvas", "player"), "posX"));
		}
		return what.equals("dialog") ? Midlet.dialog().length() > 0 : number(game, "mapId") == Integer.parseInt(what)
				&& Midlet.screen() == 4 && !Boolean.TRUE.equals(Midlet.get("GameCanvas", "enteringMap"));
	}

	/** The slot of actors[] that holds 游侠 (id 999), -1 while none does. */
	private static int peerSlot() throws Exception {
		Object[] actors = (Object[]) Midlet.get("GameCanvas", "actors");
		for (int i = 0; i < actors.length; i++) {
			if (Boolean.TRUE.equals(Midlet.get(actors[i], "inUse")) && number(actors[i], "objectId") == 999) {
				return i;
			}
		}
		return -1;
	}

	private static Object peerActor() throws Exception {
		for (int i = 0; i < 100 && peerSlot() < 0; i++) {
			Thread.sleep(100);
		}
		return ((Object[]) Midlet.get("GameCanvas", "actors"))[peerSlot()];
	}

	/** Taps 游侠 where he stands until he is selected (kind 1 enemy, 5 friendly), then waits for the walk there to end. */
	private static void select(int kind) throws Exception {
		Object peer = peerActor();
		Object map = Midlet.get("GameCanvas", "currentMap");
		for (int i = 0; i < 50 && number(game, "targetCode") != kind * 1000 + peerSlot(); i++) {
			Midlet.call(game, "pointerPressed", new Object[] {new Integer(number(peer, "posX") - number(map, "viewX")),
					new Integer(number(peer, "posY") - number(map, "viewY") - 10)});
			Thread.sleep(200);
		}
		assertEquals(kind * 1000 + peerSlot(), number(game, "targetCode"));
		Object player = Midlet.get("GameCanvas", "player");
		for (int i = 0; i < 100 && Boolean.TRUE.equals(Midlet.get(player, "followingPath")); i++) {
			Thread.sleep(100);
		}
	}

	/** The stand-in's 游侠 changed (a field of its Role), and the client told of it. */
	private static void peer(String field, Object value, String actorField, int shown) throws Exception {
		Midlet.set(Midlet.get(StandIn.start(), "peer"), field, value);
		for (int i = 0; i < 100 && number(peerActor(), actorField) != shown; i++) {
			Thread.sleep(100);
		}
		assertEquals(shown, number(peerActor(), actorField));
	}

	/** E3, below the portal's level: walking onto 新手村's portal asks first; 取消 stays, 确定 goes to 野狼谷 (2200). */
	@Test
	public void a_portalBelowItsLevelAsks() throws Exception {
		start();
		walk(Midlet.LEFT, "edge");       // from the spawn (8, 8) over the portal at (1, 8) to the edge
		assertEquals(DANGER, Midlet.dialog());
		Midlet.press(Midlet.RSK);
		Thread.sleep(300);
		assertEquals("", Midlet.dialog());
		assertEquals(1, number(game, "mapId"));
		assertTrue(StandIn.log().indexOf("2200 enter map") < 0);
		walk(Midlet.RIGHT, "dialog");    // back over the portal
		assertEquals(DANGER, Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2200 enter map from map=1 portal=0"));
		assertTrue(StandIn.log(), StandIn.await("portal to map 2 tile 141 (warns below level 10, the role's 1)"));
		assertTrue(StandIn.log(), StandIn.await("3206 ok player \"旅人\" map=2"));
		Midlet.awaitIdle();
		Object map = Midlet.get("GameCanvas", "currentMap");
		assertEquals("野狼谷", Midlet.get(map, "name"));
		assertEquals(1, number(map, "labelCount"));
		assertEquals("新手村", ((String[]) Midlet.get(map, "labels"))[0]);
		assertEquals(13, number(Midlet.get("GameCanvas", "player"), "posX") / 24);   // on tile (13, 8)
		assertEquals(-1, peerSlot());    // 游侠 stays on 新手村
	}

	/** E3: 野狼谷's portal (no level needed) leads straight back to 新手村, beside its portal. */
	@Test
	public void b_portalBack() throws Exception {
		start();
		walk(Midlet.RIGHT, "1");
		assertTrue(StandIn.log(), StandIn.await("2200 enter map from map=2 portal=0"));
		assertEquals("新手村", Midlet.get(Midlet.get("GameCanvas", "currentMap"), "name"));
		assertEquals(3, number(Midlet.get("GameCanvas", "player"), "posX") / 24);    // on tile (3, 8)
		assertEquals("野狼谷", ((String[]) Midlet.get(Midlet.get("GameCanvas", "currentMap"), "labels"))[0]);
	}

	/** 6120: 游侠 is on 新手村 with his name, level and country, walks (setTarget), leaves, and comes back. */
	@Test
	public void c_otherPlayers() throws Exception {
		start();
		Object peer = peerActor();
		assertEquals("[宋]游侠", Midlet.get(peer, "name"));
		assertEquals(12, number(peer, "characterLevel"));
		assertEquals(0, number(peer, "countryId"));
		assertTrue(((java.util.Vector) Midlet.get("GameCanvas", "mapObjects")).contains(peer));
		int x = number(peer, "targetX");
		for (int i = 0; i < 50 && number(peer, "targetX") == x; i++) {
			Thread.sleep(100);
		}
		assertTrue(number(peer, "targetX") != x);
		Midlet.set(Midlet.get(StandIn.start(), "peer"), "map", new Integer(2));   // gone from 新手村: his slot empties
		assertTrue(StandIn.log(), StandIn.await("999 left"));
		for (int i = 0; i < 50 && peerSlot() >= 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(-1, peerSlot());
		assertEquals(0, number(peer, "objectId"));
		Midlet.set(Midlet.get(StandIn.start(), "peer"), "map", new Integer(1));
		assertEquals(999, number(peerActor(), "objectId"));
	}

	/** F5: FIRE on 游侠 (own country, peaceful) opens 观察/交友/组队/交易/私聊; each sends what it builds with his id. */
	@Test
	public void d_playerMenu() throws Exception {
		start();
		select(5);
		String[] sent = {"S:12215&12&999", "S:12207&0&0&999", "S:12903&0&999", "S:13101&0&999"};
		for (int entry = 0; entry <= sent.length; entry++) {
			Midlet.press(Midlet.FIRE);
			assertEquals(Boolean.TRUE, Midlet.get("GameCanvas", "actionPending"));
			assertEquals(999, number(game, "menuTargetId"));
			for (int i = 0; i < entry; i++) {
				Midlet.press(Midlet.DOWN);
			}
			Midlet.press(Midlet.FIRE);
			if (entry == sent.length) {
				break;
			}
			assertTrue(StandIn.log(), StandIn.await("2206 command \"" + sent[entry] + "\""));
			Midlet.awaitIdle();
			Thread.sleep(300);
			if (entry == 0) {
				assertEquals("游侠", Midlet.get(game, "errorText"));   // his text panel, closed with RSK
			} else if (entry == 3) {
				assertTrue(Midlet.awaitScreen(35));
				assertEquals("游侠", Midlet.get(game, "logBuffer"));
				Midlet.press(Midlet.RSK);     // 是否确定要取消此次交易？
			} else {
				assertEquals(entry == 1 ? "已将游侠加为好友" : "游侠加入了队伍", Midlet.dialog());
			}
			Midlet.press(entry == 0 ? Midlet.RSK : Midlet.LSK);
			assertTrue(Midlet.awaitScreen(4));
		}
		assertTrue(CoverJobsTest.shows(Midlet.get(game, "form")));       // 私聊: the private chat form to him
		assertEquals("游侠", Midlet.get(game, "groupId"));
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "backCommand"), Midlet.get(game, "form")});
	}

	/** F2 on another player: the checks of the attack, each in the case it tests (his state comes in 6120). */
	@Test
	public void e_attackChecks() throws Exception {
		start();
		assertTrue(Midlet.awaitScreen(4));
		peer("nation", new Integer(1), "countryId", 1);         // 游侠 of another country: an enemy
		select(1);
		Object player = Midlet.get("GameCanvas", "player");
		Object[][] cases = {{new Long(1L << 6), null, "您必须达到16级才能攻击目标！"},
				{new Long(0), null, "对方处于新手保护状态！"},
				{new Long(1L << 9), "level", "您正处于和平保护状态"},
				{new Long(0), "status", "对方处于和平保护状态！"},
				{new Long(0), "clear", "无法攻击目标对象！"}};     // 新手村 is no place for fights between players
		for (int c = 0; c < cases.length; c++) {
			if ("level".equals(cases[c][1])) {
				peer("level", new Integer(20), "characterLevel", 20);
			} else if ("status".equals(cases[c][1])) {
				Midlet.set(Midlet.get(StandIn.start(), "peer"), "status", new Long(1L << 9));
				for (int i = 0; i < 100 && !Boolean.TRUE.equals(Midlet.call(peerActor(), "hasStatus", new Object[] {new Integer(9)})); i++) {
					Thread.sleep(100);
				}
			} else if ("clear".equals(cases[c][1])) {
				peer("status", new Long(0), "statusFlags", 0);
			}
			Midlet.set(player, "statusFlags", cases[c][0]);
			Midlet.set(game, "dialogLines2", null);
			Midlet.press(Midlet.FIRE);
			String tip = "";
			for (int i = 0; i < 100 && tip.length() == 0; i++) {
				Thread.sleep(100);
				String[] lines = (String[]) Midlet.get(game, "dialogLines2");
				tip = lines == null ? "" : lines[0];
			}
			assertEquals(cases[c][2], tip);
		}
	}
}
