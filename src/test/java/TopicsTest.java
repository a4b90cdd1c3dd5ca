import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The quick menu's 发布话题 (screens 230-235, S:14574) and 上传录像 (screens 255/256, 5201). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopicsTest {
	private static Object game;

	/** From the world: the quick menu's line n. */
	private static void quickLine(int n, int screen) throws Exception {
		if (game == null) {
			game = Midlet.enterWorld("orator", "论客");
		}
		Midlet.press(Midlet.RSK);
		assertTrue(Midlet.awaitScreen(21));
		for (int i = 0; i < n; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		assertTrue(Midlet.awaitScreen(screen));
	}

	/** The cursor (a field of the game) moved to row, FIRE: the form that opens filled with text and confirmed. */
	private static void edit(String cursor, int row, String text) throws Exception {
		for (int i = 0; i < 5 && ((Number) Midlet.get(game, cursor)).intValue() != row; i++) {
			Midlet.press(Midlet.DOWN);
		}
		Midlet.press(Midlet.FIRE);
		Object form = Midlet.get(game, "form");
		assertTrue(CoverJobsTest.shows(form));
		((TextField) ((Form) form).get(0)).setString(text);
		Midlet.call(game, "commandAction", new Object[] {Midlet.get(game, "okCommand"), form});
		Thread.sleep(300);
	}

	/** LSK: the dialog it shows, closed again unless it is the last. */
	private static String lsk(boolean close) throws Exception {
		Midlet.press(Midlet.LSK);
		String text = Midlet.dialog();
		if (close) {
			Midlet.press(Midlet.LSK);
		}
		return text;
	}

	/** The quick menu's line n (screen): row 0 filled, LSK refused with error, row 1 filled. */
	private static void rows(int n, int screen, String first, String error, String second) throws Exception {
		quickLine(n, screen);
		edit("dragState", 0, first);
		assertEquals(error, lsk(true));
		edit("dragState", 1, second);
	}

	/** LSK: the request in the stand-in's log, then the world and the answer's dialog, closed. */
	private static void sent(String line, String answer) throws Exception {
		Midlet.press(Midlet.LSK);
		assertTrue(StandIn.log(), StandIn.await(line));
		assertTrue(Midlet.awaitScreen(4));
		for (int i = 0; i < 50 && Midlet.dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(answer, Midlet.dialog());
		Midlet.press(Midlet.LSK);
	}

	/** H5: title and content (form 19), single choice, options A and B (form 20), published as S:14574. */
	@Test
	public void a_topic() throws Exception {
		rows(7, 230, "比武", "请完善话题及内容!", "周末擂台");
		Midlet.press(Midlet.LSK);
		assertTrue(Midlet.awaitScreen(232));
		Midlet.press(Midlet.FIRE);   // 单项选择
		assertTrue(Midlet.awaitScreen(233));
		assertEquals("您还未添加选项,请重新添加。", lsk(true));
		edit("dragY", 0, "东区");
		assertEquals("您至少需要添加2个选项。", lsk(true));
		edit("dragY", 1, "西区");
		edit("dragY", 0, "东区");   // A again: not a new option ("您已添加2个选项")
		assertEquals(2, ((Number) Midlet.get(game, "addedOptionCount")).intValue());
		assertEquals("您已经添加 了2个选项，是否发布话题?", lsk(false));
		sent("2206 command \"S:14574&0&比武&周末擂台&1&东区&西区&&&\"", "话题[比武]已发布,共2个选项");
	}

	/** H6: name and text (form 29), LSK uploads them (5201); one of them empty is refused. */
	@Test
	public void b_recording() throws Exception {
		rows(8, 255, "首胜", "请完善录像文字!", "一招制敌");
		sent("5201 recording name=\"首胜\" text=\"一招制敌\"", "录像[首胜]已上传");
	}
}
