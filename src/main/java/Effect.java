public final class Effect extends Actor2 {

    private boolean enabled = true;
    byte slot;
    byte frame;
    short tag;
    byte state;
    byte kind;
    byte mode;
    short[] buffer = new short[5];
    int timer;
    String label;
    byte spriteIndex;

    @Override
    public final void draw() {
        if (!isIdle()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (game.isTimer(3, spriteId)) {
            if (!game.isNearPoint(posX, posY) || !GraphicsUtil.hitTest(posX, posY, width, height, Game.mapA.cameraX, Game.mapA.cameraY, 240, 320) || !visible) {
                game.actionCode2 = 0;
                if (ConfigStore.settings[26] == 0) {
                    game.setCountdown(true);
                }
                return;
            }
        }
        if (ConfigStore.settings[26] == 0 && !game.isTimer(3, spriteId)) {
            if (Game.isWithin20(posX, posY) && Game.player.isReady()) {
                game.actionCode2 = 3000 + spriteId;
            }
        }
        if (Game.active && GraphicsUtil.hitTest(posX, posY, width, height, Game.mapA.cameraX, Game.mapA.cameraY, 240, 320) && visible) {
            if (game.isTimer(3, spriteId)) {
                game.commitSelection(posX - Game.mapA.cameraX, posY - Game.mapA.cameraY, 1);
            }
            PanelPainter.drawImageAt(Game.graphics, posX - Game.mapA.cameraX, (posY - Game.mapA.cameraY) + 6, Game.panels[spriteIndex].getImage(frame), 33);
            if (!Game.busy && Game.isSoundAllowed() && Game.isRectHighlighted(posX - width / 2 - Game.mapA.cameraX, posY - height - Game.mapA.cameraY, width, height)) {
                if (game.isTimer(3, spriteId)) {
                    game.handleKey(0x20000);
                    return;
                }
                game.actionCode2 = 3000 + spriteId;
            }
        }
    }

    @Override
    public final void onHighlight(boolean flag) {
        if (!isIdle()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (flag) {
            if (game.isTimer(3, spriteId)) {
                Game.drawOutlinedText(Game.graphics, name, posX - Game.mapA.cameraX, posY - Game.mapA.cameraY - 34, PanelPainter.getPaletteColor((byte) 0, 12), PanelPainter.getPaletteColor((byte) 1, 12), 33, true);
            }
            Game.assetsAlt.drawAt(posX - Game.mapA.cameraX + 2, posY - Game.mapA.cameraY + 2, buffer, 0);
            Game.assetsAlt.advance(buffer);
        }
    }

    private boolean isIdle() {
        if (state == 0) {
            return true;
        }
        return false;
    }
}
