public interface Protocol {
	// request types of GameCanvas.showPlayerMenu
	int PLAYER_MENU = 0;
}
