// Another player on the map: an element of GameCanvas.actors.
public class Actor3 extends Actor {
	boolean inUse, enabled, alternate;
	int teamId;
	String fullName = "";

	public Actor3(Sprite body, Sprite mount) {
		super(body, mount, (byte) 1);
		name = "";      // an empty slot: the team rows of the HUD match every slot's name
	}

	public final boolean isPresent() {
		return inUse && enabled;
	}

	// another player may be attacked when of another country, or when either side has the PK flag
	public final boolean isEnemy() {
		return formation != GameCanvas.player.formation || isStunned() || GameCanvas.player.isStunned();
	}

	public final void updateAlternate() {
		update();
	}
}
