import javax.microedition.midlet.MIDlet;

public final class GameApp extends MIDlet {
	
	public static GameApp instance;
	private GameCanvas controller;
	public static boolean paused = false;

	protected final void destroyApp(boolean unconditional) {
		GameCanvas.release();
	}
	
	protected final void pauseApp() {
		paused = true;
		controller.slowFrameCount = 0;
		GameCanvas.dialogOpen = false;
	}

	protected final void startApp() {
		if (paused) {
			paused = false;
			controller.slowFrameCount = 0;
			GameCanvas.dialogOpen = false;
			controller.resume();
			return;
		}
		instance = this;
		if (controller == null) {
			controller = new GameCanvas(this);
			controller.startGameLoop();
		}
	}

}
