import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameApp the way the host does (MicroEmulator, headless, record stores in memory) and reaches into the
 * MIDlet's own classes, which MicroEmulator loads with its MIDlet class loader.
 */
public final class Midlet {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	private static ClassLoader loader;

	public static synchronized void start() throws Exception {
		if (loader != null) {
			return;
		}
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "240", "320", "GameApp"});
			}
		};
		host.setDaemon(true);
		host.start();
		MIDlet midlet = null;
		for (int i = 0; i < 300 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
			Thread.sleep(100);
		}
		loader = midlet.getClass().getClassLoader();
		for (int i = 0; i < 300 && (game() == null || screen() < 0); i++) {
			Thread.sleep(100);
		}
		// the cover screen's first frames load the game (GameLoader.initGame)
		for (int i = 0; i < 300 && (get(game(), "mainMenu") == null || ((Number) get("GameLoader", "progress")).intValue() < 100); i++) {
			Thread.sleep(100);
		}
	}

	public static Class type(String name) throws Exception {
		return loader.loadClass(name);
	}

	/** GameCanvas.instance, the game. */
	public static Object game() throws Exception {
		return get("GameCanvas", "instance");
	}

	public static Object get(String className, String field) throws Exception {
		return field(type(className), field).get(null);
	}

	public static Object get(Object target, String field) throws Exception {
		return field(target.getClass(), field).get(target);
	}

	public static void set(Object target, String field, Object value) throws Exception {
		field(target.getClass(), field).set(target, value);
	}

	public static void set(String className, String field, Object value) throws Exception {
		field(type(className), field).set(null, value);
	}

	public static int screen() throws Exception {
		return ((Integer) get("GameCanvas", "currentScreen")).intValue();
	}

	/** The text of the dialog on screen ("" when none is). */
	public static String dialog() throws Exception {
		String[] lines = (String[]) get(game(), "dialogLines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; lines != null && Boolean.TRUE.equals(get("GameCanvas", "busy")) && i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	/** Calls a method by name and argument count (the first one found, in the class or its supertypes). */
	public static Object call(Object target, String method, Object[] args) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == args.length) {
					methods[i].setAccessible(true);
					return methods[i].invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Waits up to ten seconds until the game takes keys again (no loading, no request under way). */
	public static void awaitIdle() throws Exception {
		for (int i = 0; i < 100 && (flag("GameLoader", "busy") || flag("GameLoader", "threadStarted") || flag("GameCanvas", "paused")); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean flag(String className, String field) throws Exception {
		return ((Boolean) get(className, field)).booleanValue();
	}

	/** A key pressed and released on the game canvas, with the device's key code, once the game takes keys. */
	public static void press(int keyCode) throws Exception {
		awaitIdle();
		Object game = game();
		call(game, "keyPressed", new Object[] {new Integer(keyCode)});
		call(game, "keyReleased", new Object[] {new Integer(keyCode)});
		Thread.sleep(150);
	}

	/** Waits up to twenty seconds (a slow machine loads the packs) for the game to stand on a screen. */
	public static boolean awaitScreen(int screen) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (screen() == screen) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Past the first-run dialog, an account and a role made through the client's own senders (2000, 2001, 2101),
	 * and the role chosen on screen 9 (2104): the game stands in the world.
	 */
	public static Object enterWorld(String account, String role) throws Exception {
		StandIn.start();
		start();
		Object game = game();
		for (int i = 0; i < 100 && dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		press(RSK);
		Object connection = get("GameCanvas", "connection");
		set(game, "nameField", new TextField("", account, 16, 0));
		set(game, "passwordField", new TextField("", "secret", 16, 0));
		set(game, "idField", new TextField("", "", 16, 0));
		call(connection, "sendRegister", new Object[0]);
		for (int i = 0; i < 100 && dialog().length() == 0; i++) {
			Thread.sleep(100);
		}
		press(FIRE);
		CoverJobsTest.pick(game, 1); // 登陆游戏: the login panel (the cover's paint would start its own load)
		login(account, "secret");
		set(game, "inputText", role);
		call(connection, "sendCreateRole", new Object[0]);
		for (int i = 0; i < 100 && !role.equals(((String[]) get(game, "roleNames"))[0]); i++) {
			Thread.sleep(100);
		}
		press(FIRE);
		awaitScreen(4);
		return game;
	}

	/**
	 * On the login panel (screen 112), FIRE opens the login form (form 1), as it does with no remembered password; the
	 * form, filled and confirmed, logs in (2001). A password set on the panel itself would be cleared by its paint.
	 */
	public static boolean login(String account, String password) throws Exception {
		awaitScreen(112);
		press(FIRE);
		Object game = game();
		((TextField) get(game, "nameField")).setString(account);
		((TextField) get(game, "passwordField")).setString(password);
		call(game, "commandAction", new Object[] {get(game, "okCommand"), get(game, "form")});
		return awaitScreen(9);
	}

	/** From the world: walks to 村长 by tapping where it stands and talks to it (2208): its page on screen 21. */
	public static void talk() throws Exception {
		Object game = game();
		Object npc = ((Object[]) get("GameCanvas", "npcs"))[0];
		Object map = get("GameCanvas", "currentMap");
		int x = ((Number) get(npc, "posX")).intValue() - ((Number) get(map, "viewX")).intValue();
		int y = ((Number) get(npc, "posY")).intValue() - ((Number) get(map, "viewY")).intValue();
		call(game, "pointerPressed", new Object[] {new Integer(x), new Integer(y - 5)});
		Object player = get("GameCanvas", "player");
		for (int i = 0; i < 100 && !(Boolean.FALSE.equals(get(player, "followingPath")) && ((Number) get(player, "state")).intValue() == 0
				&& ((Number) get(game, "targetCode")).intValue() == 4000); i++) {
			Thread.sleep(100); // until it stands by the NPC, the NPC selected
		}
		int before = StandIn.log().length();
		press(FIRE);
		for (int i = 0; i < 100 && StandIn.log().indexOf("2208 talk to npc", before) < 0; i++) {
			Thread.sleep(100);
		}
		if (!awaitScreen(21)) {
			throw new AssertionError("no NPC page");
		}
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// try the supertype
			}
		}
		throw new NoSuchFieldException(name);
	}
}
