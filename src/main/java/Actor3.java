// Another player on the map: an element of GameCanvas.actors, drawn among the map's objects (GameCanvas.cacheVector).
public class Actor3 extends Actor {
	boolean inUse, enabled, alternate;
	int teamId;
	String fullName = "";
	byte sex, job;

	public Actor3(Sprite body, Sprite mount) {
		super(body, mount, (byte) 1);
		name = "";      // an empty slot: the team rows of the HUD match every slot's name
		bodyWidth = width = 22;
		bodyHeight = height = 40;
	}

	public final boolean isPresent() {
		return inUse && enabled;
	}

	// another player may be attacked when of another country, or when either side has the PK flag
	public final boolean isEnemy() {
		return countryId != GameCanvas.player.countryId || isPlayerKiller() || GameCanvas.player.isPlayerKiller();
	}

	public final void updateAlternate() {
		update();
	}

	/** The slot is empty again (a new map, or the player left it). */
	public void reset() {
		super.reset();
		inUse = enabled = visible = false;
		objectId = teamId = 0;
		name = fullName = "";
	}

	/**
	 * The body in the cell of its walk and facing (PlayerUnit.setBodyAction's cells), the mount under it (setting 玩家显示:
	 * 只显示名字 leaves both out, 不显示 the player); a tap selects it (1 enemy, 5 friendly), a tap on the selected one is FIRE.
	 */
	public final void draw() {
		if (!isPresent() || ConfigStore.settings[7] == 2
				|| !GraphicsUtil.hitTest(posX, posY, width, height, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320)) {
			return;
		}
		final int x = posX - GameCanvas.currentMap.viewX;
		final int y = posY - GameCanvas.currentMap.viewY;
		final int kind = isEnemy() ? 1 : 5;
		if (game.isSelectedTarget(kind, spriteId)) {
			game.drawTargetMarker(x, y, kind == 1 ? 0 : 1);
		}
		final int cell = (state == 1 ? 5 : 2) + (mountModel > 0 ? 12 : 0) + (facing == 0 ? 1 : facing == 2 ? 0 : 2) + sex * 24 + job * 48;
		if (bodyAnimState[1] != cell) {
			renderer.moveTo(cell, 0, bodyAnimState);
		}
		if (ConfigStore.settings[7] == 0) {
			drawMount(true);
			renderer.drawWithOffsets(x, y - (mountModel > 0 ? 2 : 0), bodyAnimState, facing == 1 ? 2 : 0, -1, slotTable);
			renderer.advance(bodyAnimState);
		}
		if (!GameCanvas.busy && GameCanvas.isTouchEnabled() && GameCanvas.isRectTouched(x - bodyWidth / 2, y - bodyHeight, bodyWidth, bodyHeight)) {
			if (game.isSelectedTarget(kind, spriteId)) {
				game.handleKey(0x20000);
				return;
			}
			game.targetCode = kind * 1000 + spriteId;
		}
	}

	/**
	 * The name in its colour (own country 15, another country or PK 14, peace 2) unless setting 友方/敌方玩家名称 hides it;
	 * when selected, the portrait bar with its level and the status icons; the effects and the numbers over it.
	 */
	public final void drawOverhead(boolean onScreen) {
		if (onScreen && isPresent() && ConfigStore.settings[7] != 2) {
			final int kind = isEnemy() ? 1 : 5;
			final byte colour = (byte) (hasStatus(9) ? 2 : kind == 1 ? 14 : 15);
			if (ConfigStore.settings[kind == 1 ? 16 : 15] == 0) {
				GameCanvas.drawLabel(GameCanvas.graphics, name, posX - GameCanvas.currentMap.viewX, posY - GameCanvas.currentMap.viewY - bodyHeight - 10,
						colour, 33, colour != 14);
			}
			if (game.isSelectedTarget(kind, spriteId)) {
				game.drawHeaderPortrait(job, health, maxHealth, characterLevel, name, colour);
				drawIcons(99, 40);
			}
			drawLabel();
		}
		playEffectAnimation(onScreen);
		updateEffects(onScreen);
	}
}
