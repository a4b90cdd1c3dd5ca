import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character panels reached from the in-game menu, the quick menu and the NPC's page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterPanelsTest {
	private static Object game;

	private static Object start() throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("warrior", "武士");
		}
		Midlet.awaitIdle();
		for (int i = 0; i < 10 && Midlet.screen() != 4; i++) {
			Midlet.press(Midlet.dialog().length() > 0 ? Midlet.LSK : Midlet.RSK);  // back from the last panel
		}
		assertTrue(Midlet.awaitScreen(4));
		return game;
	}

	/** From the world: 菜单, then cell n (key n + 1) of the grid. */
	private static void menuCell(int n) throws Exception {
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(24));
		Midlet.press(49 + n);
	}

	/** The NPC's page, then its line: 9 装备升级, 10 装备炼化, 11 装备镶嵌. */
	private static void npcPanel(int line, int screen) throws Exception {
		Midlet.talk();
		for (int i = 0; i < line; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(screen));
	}

	/** Waits for the floating tip the panels show. */
	private static String tip() throws Exception {
		String[] lines = (String[]) Midlet.get(game, "dialogLines2");
		return lines == null ? "" : lines[0];
	}

	/** Picks entry 0 of the open bag picker with the first entry of its menu (添加 / 镶嵌). */
	private static void pickFirst() throws Exception {
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(Midlet.get(game, "attachPending")); i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);
	}

	/** 角色: the server's character info; 配点 two points on 力量, 保存 and its confirmation (2114); 洗髓 gives them back. */
	@Test
	public void a_characterInfo() throws Exception {
		start();
		menuCell(0);
		assertTrue(StandIn.log(), StandIn.await("-> 6065 push character info points=5/5/5/5 free=5"));
		assertTrue(Midlet.awaitScreen(30));
		Midlet.press(Midlet.LEFT);  // the 属性 tab
		Midlet.press(Midlet.LSK);   // 配点 / 洗髓
		Midlet.press(Midlet.FIRE);  // 配点
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.RIGHT);
		int[] points = (int[]) Midlet.get(game, "attachmentValues");
		assertEquals(2, points[0]);
		assertEquals(3, points[4]);
		Midlet.press(Midlet.LSK);
		Midlet.press(Midlet.FIRE);  // 配点 again: save
		assertEquals("确定要保存属性加点吗？", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2114 attribute points 力量+2 敏捷+0 耐力+0 智力+0"));
		assertTrue(StandIn.log(), StandIn.await("points=7/5/5/5 free=3"));
		Midlet.awaitIdle();
		Thread.sleep(300);
		assertEquals("7", ((String[]) Midlet.get(game, "lineBuffer"))[0]);
		assertEquals(0, points[0]);
		assertEquals(30, Midlet.screen());
		Midlet.press(Midlet.DOWN);  // the menu is still open
		Midlet.press(Midlet.FIRE);  // 洗髓
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12811&0\""));
		assertTrue(StandIn.log(), StandIn.await("points=5/5/5/5 free=5"));
	}

	/** 背包: the server's page of the bag; a line's 查看 (S:12215) opens the item's text. */
	@Test
	public void b_bagAndItemView() throws Exception {
		start();
		menuCell(1);
		assertTrue(StandIn.log(), StandIn.await("push page 背包 lines=15"));
		assertTrue(Midlet.awaitScreen(21));
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:12215&0&1&101\""));
		Midlet.awaitIdle();
		assertEquals("金疮药", Midlet.get(game, "errorText"));
		assertEquals("恢复生命100点", ((String[]) Midlet.get(game, "labelsA"))[0]);
	}

	/** 快捷键: the bar's page; 设置物品 lists the items, the pick sets the slot (3452), 清空 clears it. */
	@Test
	public void c_shortcuts() throws Exception {
		start();
		menuCell(3);
		assertTrue(Midlet.awaitScreen(40));
		short[] bar = (short[]) Midlet.get(game, "quickIds");
		assertEquals(101, bar[1]);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);
		assertEquals("设置物品", ((String[]) Midlet.get(game, "menuLabels"))[1]);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("push item list 3 entries"));
		Midlet.awaitIdle();
		assertEquals(2, ((Number) Midlet.get(game, "stepCount")).intValue());
		Midlet.press(Midlet.RIGHT);  // 回城符
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("3452 shortcut slot=2 page=2 id=102"));
		Midlet.awaitIdle();
		assertEquals(102, ((short[]) Midlet.get(game, "quickIds"))[2]);
		assertEquals(0, ((Number) Midlet.get(game, "stepCount")).intValue());
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);   // 清空
		assertTrue(StandIn.log(), StandIn.await("3452 shortcut slot=2 page=0 id=0"));
		Midlet.awaitIdle();
		assertEquals(0, ((short[]) Midlet.get(game, "quickIds"))[2]);
	}

	/** 装备升级: nothing to upgrade yet; the sword added from the picker, 升级 (S:13408) raises it to +1. */
	@Test
	public void d_upgrade() throws Exception {
		start();
		npcPanel(9, 54);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertEquals("请添加要升级的装备!", tip());
		Midlet.press(Midlet.FIRE);   // 装备: the picker (S:13406&1)
		pickFirst();
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13407&1&10001\""));
		assertTrue(StandIn.log(), StandIn.await("push panel 54 slots 10001/0"));
		Midlet.awaitIdle();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);   // 升级
		assertTrue(StandIn.log(), StandIn.await("upgrade 10001 rate=100% done plus=1"));
		Midlet.awaitIdle();
		assertEquals("|04铁剑 +1", ((String[]) Midlet.get(game, "itemNames"))[0]);
		assertEquals(80, ((Number) Midlet.get(game, "successRate")).intValue());
	}

	/** 装备炼化: the order of target and material is checked; the +5 sword refines the +1 one (S:16000&0&2). */
	@Test
	public void e_refine() throws Exception {
		start();
		npcPanel(10, 56);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertEquals("请添加炼化目标装备!", tip());
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertEquals("请完整添加炼化目标装备与炼化材料装备！", tip());
		Midlet.press(Midlet.DOWN);   // back to the target
		Midlet.press(Midlet.FIRE);
		pickFirst();
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:16000&0&0&10001&0\""));
		Midlet.awaitIdle();
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);   // materials more enhanced than the target (S:13406&6&target)
		pickFirst();
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:16000&0&1&10002&10001\""));
		Midlet.awaitIdle();
		Midlet.press(Midlet.UP);     // the target cannot change while a material is in
		Midlet.press(Midlet.FIRE);
		assertEquals("您已经添加炼化目标装备!", tip());
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("refine 10001 plus=5, 10002 used up"));
	}

	/** 装备镶嵌: a gem needs the equipment first; 打孔, 镶嵌 and 拆除 change the holes. */
	@Test
	public void f_inlay() throws Exception {
		start();
		npcPanel(11, 57);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);
		assertEquals("请先添加要镶嵌的装备!", tip());
		Midlet.press(Midlet.FIRE);   // cursor back on the equipment
		pickFirst();
		assertTrue(StandIn.log(), StandIn.await("push panel 57 slots 10001"));
		Midlet.awaitIdle();
		int[] holes = (int[]) Midlet.get(game, "equipSlots");
		assertEquals(0, holes[1]);
		assertEquals(-1, holes[2]);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);   // 打孔
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13403&0&10001\""));
		Midlet.awaitIdle();
		assertEquals(0, ((int[]) Midlet.get(game, "equipSlots"))[2]);
		Midlet.press(Midlet.LEFT);
		Midlet.press(Midlet.FIRE);   // the gems (S:13406&4)
		pickFirst();                 // 镶嵌
		assertTrue(StandIn.log(), StandIn.await("inlay 10001 holes=[301, 0, -1, -1, -1, -1]"));
		Midlet.awaitIdle();
		assertEquals(301, ((int[]) Midlet.get(game, "equipSlots"))[1]);
		Midlet.press(Midlet.FIRE);   // 拆除
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:13402&0&10001&1&0\""));
	}

	/** 坐骑属性: 配点 one point and 保存 (4506); 学习 a skill from the book; 开启空位 after its confirmation. */
	@Test
	public void g_mount() throws Exception {
		start();
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < 5; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(60));
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.DOWN);
		Midlet.press(Midlet.FIRE);   // 配点
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);   // 保存
		assertTrue(StandIn.log(), StandIn.await("4506 mount points mount=1 [1, 0, 0, 0]"));
		Midlet.awaitIdle();
		int[] mount = (int[]) Midlet.get(game, "attachmentValues");
		assertEquals(6, mount[8]);
		Midlet.press(Midlet.RSK);    // out of 配点
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);   // 学习: the books (S:12214&2)
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(Midlet.get(game, "attachPending")); i++) {
			Thread.sleep(100);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14507&3&1&501&2\""));
		Midlet.awaitIdle();
		assertEquals(1, mount[2]);
		Midlet.press(Midlet.RIGHT);
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);   // 开启空位
		assertEquals("确实要增加坐骑[小马驹]的技能空位吗？", Midlet.dialog());
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14507&0&1\""));
		Midlet.awaitIdle();
		assertEquals(0, mount[3]);
		start();
		Midlet.press(Midlet.RSK);    // the quick menu's 坐骑改名: form 17 from the server (6049)
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < 6; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(StandIn.log(), StandIn.await("push mount name form"));
		Thread.sleep(300);
		((TextField) Midlet.get(game, "nameField")).setString("追风");
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), Midlet.get(game, "form")});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14502&1&追风\""));
	}

	/** 仓库: five 金疮药 stored (S:16002), three taken back (S:16003). */
	@Test
	public void h_warehouse() throws Exception {
		start();
		menuCell(6);
		assertTrue(StandIn.log(), StandIn.await("push warehouse 0 entries"));
		assertTrue(Midlet.awaitScreen(300));
		for (int i = 0; i < 3; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);   // 存放
		Midlet.press(53);            // 5
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:16002&101&5&27\""));
		assertTrue(StandIn.log(), StandIn.await("push warehouse 1 entries"));
		Midlet.awaitIdle();
		assertEquals(5, ((int[]) Midlet.get(game, "amountBuf"))[0]);
		for (int i = 0; i < 3; i++) {
			Midlet.press(Midlet.UP);
		}
		Midlet.press(Midlet.FIRE);
		Midlet.press(Midlet.FIRE);   // 取出
		Midlet.press(51);            // 3
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await("taken 101 x3"));
		Midlet.awaitIdle();
		assertEquals(2, ((int[]) Midlet.get(game, "amountBuf"))[0]);
	}
}
