public interface Protocol {
	// request types of GameCanvas.sendRequest
	int PLAYER_MENU = 0;
}
