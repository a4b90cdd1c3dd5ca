/*
 * Monsters take their stats from static per-type tables indexed by typeIndex, which setType copies
 * after a reset. loadSprites then reads one sprite file per distinct sprite id and shares it among
 * all listed monsters of a matching type. draw() picks an animation from state and facing and
 * keeps game.targetCode (2000 + objectId) in step with range, view and touch. drawOverhead() adds
 * the name, health bar and effects, and applyStatus applies updates, including the switch to the
 * dead state 5.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Monster extends Actor {

    private static short[] spriteIds;

    /**
     * Parallel tables with one entry per monster type, all indexed by typeIndex; they must be
     * filled before setType or loadSprites runs.
     */
    public static short[] typeIdTable = null;
    public static String[] nameTable = null;
    public static short[] characterLevelTable = null;
    public static int[] hpTable = null;
    public static byte[] mountModelTable = null;
    public static short[] widthTable = null;
    public static short[] heightTable = null;
    public static byte[] spriteIdTable = null;
    public static byte[] countryTable = null;
    public static byte[] kindTable = null;
    public static byte[] flagTable = null;
    static Monster[] monsters;

    /**
     * Collects the distinct values of spriteIdTable in first-seen order, using strings in a
     * Vector, then parses them into spriteIds; for 5, 3, 5 the result is {5, 3}.
     */
    public static void loadSprites() {
        byte[] data;
        Vector vector = new Vector();
        for (int i = 0; i < spriteIdTable.length; i++) {
            String s = "" + spriteIdTable[i];
            if (!vector.contains(s)) {
                vector.addElement(s);
            }
        }

        spriteIds = new short[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            spriteIds[i] = Short.parseShort((String) vector.elementAt(i));
        }

        for (int i = 0; i < spriteIds.length; i++) {
            // A sprite counts as present only when its resource is read and holds more than one
            // byte.
            if ((data = ResourceReader.readResource("/monster/" + spriteIds[i] + ".sprite")) != null && (data == null || data.length > 1)) {
                Sprite sprite = new Sprite();
                sprite.loadFromBytes(data);
                // Every listed monster whose type maps to this id shares the one Sprite and
                // rebuilds its slot table from it.
                if (monsters != null) {
                    for (int j = 0; j < monsters.length; j++) {
                        byte type = monsters[j].typeIndex;
                        if (spriteIdTable[type] == spriteIds[i]) {
                            monsters[j].renderer = sprite;
                            monsters[j].initSlotTable(0);
                        }
                    }
                    spriteIds[i] = -1;
                }
            } else {
                new StringBuffer().append("本地缺少怪物--->").append(spriteIds[i]).toString();
                GameCanvas.doNothing();
            }
        }
    }
    public byte typeIndex;
    public boolean active = false;
    private boolean staggered = false;
    private byte kind;
    private byte flag;
    private byte drawMode = 0;

    Monster(Sprite baseSprite, Sprite sprite) {
        super(null, sprite, (byte) 2);
    }

    /**
     * Adds a facing offset to the base animation: facing 0 adds 3, facings 1 and 3 add 6, and
     * others add nothing, so state 1 with facing 3 plays 7. moveTo runs only when the index
     * changes, so calling this every frame keeps playback going.
     */
    private void setFrame(int i) {
        if (mountModel > 0) {
            updateFrame();
        }
        switch (facing) {
            case 0:
                i += 3;
                break;
            case 1:
            case 3:
                i += 6;
                break;
        }
        if (bodyAnimState[1] != i && renderer != null) {
            renderer.moveTo(i, 0, bodyAnimState);
        }
    }

    /**
     * Doubles the Actor speed when flag 0 or 1 is clear and doubles it again when timer is 1, so 3
     * can become 12; the result is narrowed to a byte, so 64 doubled gives -128.
     */
    public final byte computeMoveSpeed() {
        byte value = super.computeSpeed();
        if (isFlagClear((byte) 0) || isFlagClear((byte) 1)) {
            value <<= 1;
        }
        if (timer == 1) {
            value <<= 1;
        }
        return value;
    }

    public final void setType(byte index, byte type) {
        // reset() nulls renderer, so loadSprites must run after this call for the monster to get
        // its sprite; bodyWidth stays 28 whatever widthTable holds.
        reset();
        moving = false;
        this.objectId = index;
        typeIndex = type;
        bodyWidth = 28;
        bodyHeight = heightTable[typeIndex];
        name = nameTable[typeIndex];
        speed = 1;
        characterLevel = characterLevelTable[typeIndex];
        health = hpTable[typeIndex];
        setMountModel(mountModelTable[typeIndex]);
        countryId = countryTable[typeIndex];
        facing = 2;
        kind = kindTable[typeIndex];
        flag = flagTable[typeIndex];
    }

    @Override
    public final void draw() {
        Image image;
        if (!isActive()) {
            return;
        }
        if (game.isSelectedTarget(2, objectId)) {
            if (!game.isNearPoint(posX, posY) || !GraphicsUtil.hitTest(posX, posY, bodyWidth, bodyHeight, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320)) {
                game.targetCode = 0;
                if (ConfigStore.settings[26] == 0) {
                    game.cycleTarget(true);
                }
            }
        }
        // Auto-selection is skipped while a monster is targeted: a targetCode of 2005 divides to
        // 2.
        if (ConfigStore.settings[26] == 0 && game.targetCode / 1000 != 2 && !game.isSelectedTarget(2, objectId)) {
            if (GameCanvas.isWithin20(posX + (bodyWidth >> 1), posY) && GameCanvas.player.isReady()) {
                game.targetCode = objectId + 2000;
            }
        }
        // Off screen, the monster is not drawn and jumps straight to targetX and targetY.
        if (!GameCanvas.active || !GraphicsUtil.hitTest(posX, posY, bodyWidth, bodyHeight, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320)) {
            posX = targetX;
            posY = targetY;
            return;
        }
        int screenX = posX - GameCanvas.currentMap.viewX;
        int drawX = screenX - 0;
        int screenY = posY - GameCanvas.currentMap.viewY;
        int drawY = screenY - 0;
        staggered = false;
        if (renderer == null) {
            if ((image = GameCanvas.panels[0].getImage(2)) != null) {
                GameCanvas.graphics.drawImage(image, drawX - image.getWidth() / 2, drawY - image.getHeight(), 0);
            }
        } else {
            // States 0 and 4 play animation 0, state 1 plays 1, state 3 plays 2, and state 2 plays
            // 2 unless status 26 is set. State 4 also sets staggered, which holds the frame below.
            switch (state) {
                case 0:
                    setFrame(0);
                    break;
                case 1:
                    setFrame(1);
                    break;
                case 2:
                    if (hasStatus(26)) {
                        setFrame(0);
                    } else {
                        setFrame(2);
                    }
                    break;
                case 3:
                    setFrame(2);
                    break;
                case 4:
                    staggered = true;
                    GameCanvas.getTickCounter();
                    setFrame(0);
                    break;
            }
        }
        // Facings 1 and 3 share animations through setFrame's offset of 6, and only draw mode 2
        // tells them apart.
        if (facing == 1) {
            drawMode = 2;
        } else {
            drawMode = 0;
        }
        // State 5 is the dead state set by applyStatus, so a dead monster draws no marker or body
        // and has no touch box.
        if (state != 5) {
            if (game.isSelectedTarget(2, objectId)) {
                game.drawTargetMarker(posX - GameCanvas.currentMap.viewX, posY - GameCanvas.currentMap.viewY, 0);
            }
            // marker image drawn mirrored into four quadrants around the monster's feet
            image = GameCanvas.panels[0].getImage(38 + kind);
            int markerX = posX - GameCanvas.currentMap.viewX;
            int markerY = posY - GameCanvas.currentMap.viewY - image.getHeight();
            GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, markerX, markerY, 24);
            GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, markerX, markerY, 20);
            GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, markerX, markerY + image.getHeight(), 24);
            GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 3, markerX, markerY + image.getHeight(), 20);
            if (renderer != null) {
                drawMount(true);
                renderer.drawWithTable(drawX, drawY, bodyAnimState, drawMode, slotTable);
                if (!staggered) {
                    renderer.advance(bodyAnimState);
                }
                // While moving, the next action starts only once state has reached nextState and
                // its animation has played to the end.
                if (moving && state == nextState && renderer.isAtEnd(bodyAnimState)) {
                    nextAction();
                }
            }
            // The touch box is bodyWidth by bodyHeight, centred on posX above posY; touching a
            // monster that is already selected sends key 0x20000.
            if (!GameCanvas.busy && GameCanvas.isTouchEnabled() && GameCanvas.isRectTouched(posX - bodyWidth / 2 - GameCanvas.currentMap.viewX, posY - bodyHeight - GameCanvas.currentMap.viewY, bodyWidth, bodyHeight)) {
                if (game.isSelectedTarget(2, objectId)) {
                    game.handleKey(0x20000);
                    return;
                }
                game.targetCode = 2000 + objectId;
            }
        }
    }

    /**
     * Set by the per-type flagTable entry, with 0 meaning drawable; this is separate from the
     * active field that applyStatus sets.
     */
    public final boolean isActive() {
        if (flag == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void drawOverhead(boolean onScreen) {
        if (onScreen) {
            Monster monster = this;
            if (monster.isActive() && monster.state != 5) {
                int color = 14;
                // Colour 16 marks a monster of the player's own country, and 14 marks any other.
                if (GameCanvas.player.countryId == monster.countryId) {
                    color = 16;
                }
                // Because && binds tighter, settings[14] at 0 shows every name and at 1 shows only
                // the selected monster's name.
                if (ConfigStore.settings[14] == 0 || ConfigStore.settings[14] == 1 && monster.game.isSelectedTarget(2, monster.objectId)) {
                    GameCanvas.drawLabel(GameCanvas.graphics, monster.name, monster.posX - GameCanvas.currentMap.viewX, monster.posY - GameCanvas.currentMap.viewY - monster.bodyHeight, (byte) color, 33, false);
                }
                if (monster.game.isSelectedTarget(2, monster.objectId) && hpTable[monster.typeIndex] > 0 && monster.health > 0) {
                    int barX = monster.posX - GameCanvas.currentMap.viewX - 20;
                    int barY = monster.posY - GameCanvas.currentMap.viewY - monster.bodyHeight;
                    // Fill is health * 40 / max, so 30 of 120 fills 10 of 40 pixels; the max > 0
                    // check keeps the division defined.
                    PanelPainter.drawAccentLine(barX, barY, 40, 2, monster.health * 40 / hpTable[monster.typeIndex], 6579300, 16764604, 16728576, 3739392);
                    monster.game.drawHeaderPortrait(4, monster.health, hpTable[monster.typeIndex], characterLevelTable[monster.typeIndex], monster.name, (byte) color);
                    monster.drawIcons(99, 40);
                }
            }
            drawLabel();
        }
        playEffectAnimation(onScreen);
        updateEffects(onScreen);
    }

    @Override
    public final void reset() {
        super.reset();
        active = false;
        moving = false;
        renderer = null;
    }

    /**
     * Fills every cell with -1, then writes one row per overrides key as [key cast to byte, 0];
     * keys 3 and 7 give {{3, 0}, {7, 0}} in enumeration order.
     */
    private void initSlotTable(int i) {
        if (renderer.overrides == null) {
            return;
        }
        slotTable = new int[renderer.overrides.size()][2];
        for (int j = 0; j < slotTable.length; j++) {
            for (int k = 0; k < slotTable[j].length; k++) {
                slotTable[j][k] = -1;
            }

        }

        if (0 < renderer.overrides.size()) {
            Enumeration enumeration = renderer.overrides.keys();
            for (int j = 0; enumeration.hasMoreElements(); j++) {
                i = ((Integer) enumeration.nextElement()).intValue();
                slotTable[j][0] = (byte) i;
                slotTable[j][1] = 0;
            }

        }
    }

    public final void applyStatus(short newX, short newY, int newHealth, byte modifier, boolean newActive, byte mask, int statusBits) {
        flagMask = mask;
        // Runs only when an active monster goes from positive to non-positive health. It switches
        // to state 5, clears the selection if this monster held it, and returns before position,
        // active and status flags change.
        if (newHealth <= 0 && health > 0 && active) {
            moving = false;
            health = newHealth;
            setState(5);
            if (game.isSelectedTarget(2, objectId)) {
                stop();
                GameCanvas.player.resetState();
                flagMask = 1;
                game.targetCode = 0;
                if (ConfigStore.settings[26] == 0) {
                    game.cycleTarget(true);
                }
            }
            return;
        }
        health = newHealth;
        // A monster that was not active is placed at the new position in state 1 before active is
        // updated.
        if (!active) {
            posX = newX;
            posY = newY;
            setState(1);
        }
        active = newActive;
        statusFlags = statusBits << 21;
        // Only a monster that is not moving is warped to the reported position.
        if (!moving) {
            warpTo((byte) 0, newX, newY);
        }
    }
}
