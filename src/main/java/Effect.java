/**
 * Draws a world object only while its state byte is 0 and enabled is set, and keeps the game's
 * target selection in step with it. draw() drops the selection when this object, as target 3000 +
 * spriteId, leaves isNearPoint range or the 240x320 view or turns invisible. With settings[26] at
 * 0, draw() also selects it when isWithin20 holds and the player isReady. drawOverhead() shows the
 * name for the selected target and steps the shared effectSprite animation through this object's
 * buffer.
 */
public final class Effect extends Actor2 {

    private boolean enabled = true;
    byte slot;
    byte frame;
    short tag;
    byte state;
    byte kind;
    byte mode;
    /**
     * Playback state for GameCanvas.effectSprite, passed to both drawAt and advance, so every
     * Effect steps its own copy of the shared animation.
     */
    short[] buffer = new short[5];
    int timer;
    String label;
    byte spriteIndex;
    int itemId;
    byte bindType;
    String title;

    @Override
    public final void draw() {
        if (!isIdle()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (game.isSelectedTarget(3, spriteId)) {
            if (!game.isNearPoint(posX, posY) || !GraphicsUtil.hitTest(posX, posY, width, height, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320) || !visible) {
                game.targetCode = 0;
                if (ConfigStore.settings[26] == 0) {
                    game.cycleTarget(true);
                }
                return;
            }
        }
        if (ConfigStore.settings[26] == 0 && !game.isSelectedTarget(3, spriteId)) {
            if (GameCanvas.isWithin20(posX, posY) && GameCanvas.player.isReady()) {
                game.targetCode = 3000 + spriteId;
            }
        }
        if (GameCanvas.active && GraphicsUtil.hitTest(posX, posY, width, height, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320) && visible) {
            if (game.isSelectedTarget(3, spriteId)) {
                game.drawTargetMarker(posX - GameCanvas.currentMap.viewX, posY - GameCanvas.currentMap.viewY, 1);
            }
            PanelPainter.drawImageAt(GameCanvas.graphics, posX - GameCanvas.currentMap.viewX, (posY - GameCanvas.currentMap.viewY) + 6, GameCanvas.panels[spriteIndex].getImage(frame), 33);
            // The touch box is width by height, centred on posX and standing on posY; at (100,
            // 200) with view (0, 0), width 20 and height 30, it covers x 90, y 170, 20 by 30.
            if (!GameCanvas.busy && GameCanvas.isTouchEnabled() && GameCanvas.isRectTouched(posX - width / 2 - GameCanvas.currentMap.viewX, posY - height - GameCanvas.currentMap.viewY, width, height)) {
                if (game.isSelectedTarget(3, spriteId)) {
                    // A touch on the object that is already selected is sent as key 0x20000
                    // instead of reselecting it.
                    game.handleKey(0x20000);
                    return;
                }
                game.targetCode = 3000 + spriteId;
            }
        }
    }

    @Override
    public final void drawOverhead(boolean onScreen) {
        if (!isIdle()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (onScreen) {
            if (game.isSelectedTarget(3, spriteId)) {
                GameCanvas.drawOutlinedText(GameCanvas.graphics, name, posX - GameCanvas.currentMap.viewX, posY - GameCanvas.currentMap.viewY - 34, PanelPainter.getPaletteColor((byte) 0, 12), PanelPainter.getPaletteColor((byte) 1, 12), 33, true);
            }
            GameCanvas.effectSprite.drawAt(posX - GameCanvas.currentMap.viewX + 2, posY - GameCanvas.currentMap.viewY + 2, buffer, 0);
            GameCanvas.effectSprite.advance(buffer);
        }
    }

    private boolean isIdle() {
        if (state == 0) {
            return true;
        }
        return false;
    }
}
