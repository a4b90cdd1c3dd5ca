/*
 * Drives one on-map character: each tick moves it toward a target, resolves the hit or state
 * change when it comes within range, and runs its effect animations, floating markers, mount
 * sprite and name label. setAction (or the actionQueue) loads a move, tick consumes it over up to
 * ten ticks, and setState with cooldown governs which state is shown. findPath runs an A* search
 * over a TileMap into waypoints, which followWaypoints turns into successive targetX/targetY goals
 * for tick. posX/posY, targetX/targetY, state/nextState and facing are shared by all of these
 * paths, and findPath must fill nodeData before searchPath and tracePath read it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor extends Actor2 implements Tickable {
    
    // A* search state
    private boolean[][] closedGrid = null;
    /**
     * Five shorts per tile, indexed [row][column]: [0] open flag, [1] G, [2] H, [3] F, [4]
     * direction code back to the parent tile (0 for none, which ends tracePath).
     */
    private short[][][] nodeData = null;
    /**
     * Number of tiles whose open flag is 1; searchPath stops when it reaches zero.
     */
    private int openCount = 0;
    /**
     * Counts the tiles tracePath steps over; findPath zeroes it before each trace.
     */
    private int visitCount = 0;
    
    
    protected int[][] tiles = null;
    /**
     * Rows of [column, row] tile coordinates; followWaypoints overwrites each consumed row with
     * (0, 0), so a (0, 0) row always counts as already used.
     */
    protected short[][] waypoints = null;
    protected boolean busy, reversePath;
    
    public static final byte[] attackRangeTable = {48, 80, 80, 80};
    /**
     * attackPower below refers to this same array object, so a write through either name changes
     * both.
     */
    public static final byte[] durationTable = {5, 5, 5, 5};
    
    // Slot id groups used by fillSlot
    private static short[][] slotIds = {
            {0xa0, 0xa1, 0xa2, 0xa3, 0xa4, 0xa5},
            {0x90, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98},
            {0x9d},
            {0x9b, 0x9c},
            {0x99},
            {0x9e, 0x9f},
            {},
            {0x9a},
            {0xa6}
    };

    /**
     * Indexed by facing: 0 lowers y, 1 raises x, 2 raises y, 3 lowers x; faceToward,
     * chooseDirection and canStep all use this numbering.
     */
    public static final byte[] dirX = {
        0, 1, 0, -1
    };
    
    public static final byte[] dirY = {
        -1, 0, 1, 0
    };
    
    protected byte animPhase;
    protected short[] params = new short[5];
    byte autoBattleVariant = (byte)-1;
    protected short[] values = new short[5];
    public String label;
    public int[][] effects;
    public short characterLevel;
    private byte role;
    
    public short bodyWidth;
    public short bodyHeight;
    
    
    /**
     * isDead treats any value of zero or below as dead.
     */
    public int health = 1;
    public byte serverIndex;
    public int crimeValue;
    /** The plain attack of each job (PlayerUnit: the hit shown at once and the 2501 of each swing): durationTable. */
    public static final byte[] attackPower = durationTable;
    public int maxHealth = 100;
    /**
     * Bit mask read through hasStatus: bit 0 also marks the actor dead, bit 5 is shown first in
     * drawIcons, bit 21 slows computeSpeed, bit 23 stops tick from stepping, and bits 21 to 54 map
     * to icons.
     */
    public long statusFlags;
    /**
     * Pending setAction argument sets as int[6]; setAction keeps at most three entries by dropping
     * the oldest.
     */
    Vector actionQueue = new Vector();
    public boolean attacking;
    public byte facing;
    /**
     * Base pixels per step before computeSpeed applies status, mount and country changes and its
     * cap of 7.
     */
    public byte speed = 5;
    boolean followingPath;
    /**
     * Set to 5 by setState(4); while positive, tick counts it down instead of walking and then
     * returns the state to 0.
     */
    private byte cooldown;
    public boolean queued;
    /**
     * Number of calls playEffectAnimation skips before drawing; addEffect and setEffect put it
     * back to 0.
     */
    private byte delay;
    /**
     * Playback cursor of the current effect on GameCanvas.effectSprite; -1 in every entry means
     * reset.
     */
    private short[] frameData = new short[5];
    /**
     * Effect ids waiting behind the one playing, with -1 in unused slots; queueSize counts the
     * filled front entries.
     */
    private short[] queue = new short[10];
    private byte queueSize;
    /**
     * The next four fields form a list of floating markers: the first effectCount entries of the
     * three parallel arrays are live, and each timer runs up to 5 before updateEffects removes the
     * entry.
     */
    private short[] effectIds = new short[5];
    private byte[] effectTypes = new byte[5];
    private byte[] effectTimers = new byte[5];
    private byte effectCount;
    /**
     * How target is read: 0 index into Monster.monsters, 1 objectId of an entry in
     * GameCanvas.actors, 2 the player, 3 packed coordinates.
     */
    private byte moveMode;
    private int target;
    /**
     * Effect id passed to the victim's setEffect when the move lands.
     */
    short power;
    public short targetX;
    public short targetY;
    /**
     * Value 1 is set while stepping, 4 while reacting to a hit, 5 once dead; updateFrame also
     * draws state 6 as a moving frame.
     */
    public int state;
    public int nextState;
    /**
     * Pixel distance, inclusive, at which tick treats the target as reached.
     */
    private int range;
    /**
     * Ticks spent on the current action; after it passes 10, tick ends the action.
     */
    private byte moveTimer;
    public boolean moving;
    public Graphics graphics;
    public Sprite renderer;
    /**
     * Entry 2 is read by reactToHit, which responds only to values 4 through 6.
     */
    public short[] bodyAnimState = new short[5];
    public byte countryId;
    /**
     * 0 means no mount; above 6 selects GameCanvas.mountSprite when present and adds one to speed.
     */
    byte mountModel;
    private Sprite mountRenderer;
    private short[] frameIndices = new short[5];
    /**
     * Index of the floating marker that updateEffects holds still, with pauseTicks as the number
     * of updates left; -1 means none.
     */
    private byte pausedIndex = -1;
    private byte pauseTicks;
    /**
     * 23 rows of [slot id, value] built by configureSlots; -1 marks an unset entry.
     */
    int[][] slotTable;
    byte timer;
    /**
     * Mount animation rows of [frame, variant]; setMountModel writes mountModel - 1 into every
     * variant column.
     */
    private int[][] frameTable = {
        {
            0x22, 0
        }, {
            0x23, 0
        }, {
            0x24, 0
        }, {
            0x25, 0
        }, {
            0x26, 0
        }, {
            0x27, 0
        }, {
            0x28, 0
        }
    };
    
    /**
     * Six frame groups; group i belongs to row i of delays, and copyFrames looks the group up that
     * way.
     */
    private static int[][][] frameTables = {
        {
            {
                0x20, 0
            }, {
                0x21, 0
            }, {
                0x22, 0
            }, {
                0x23, 0
            }, {
                0x24, 0
            }, {
                0x25, 0
            }, {
                0x36, 0
            }, {
                0x37, 0
            }, {
                0x38, 0
            }, {
                0x39, 0
            }, {
                0x3a, 0
            }, {
                0x3b, 0
            }, {
                0x3c, 0
            }
        }, {
            {
                0xa9, 0
            }, {
                0xaa, 0
            }, {
                0xab, 0
            }, {
                0xac, 0
            }, {
                0xba, 0
            }, {
                0xbb, 0
            }, {
                0xbc, 0
            }, {
                0xbd, 0
            }
        }, {
            {
                0xc4, 0
            }, {
                0xc5, 0
            }
        }, {
            {
                0xaf, 0
            }, {
                0xb0, 0
            }, {
                0xb1, 0
            }, {
                0xb2, 0
            }, {
                0xb3, 0
            }, {
                0xb4, 0
            }, {
                0xb5, 0
            }, {
                0xb6, 0
            }
        }, {
            {
                0x81, 0
            }, {
                0x82, 0
            }, {
                0x83, 0
            }, {
                0x84, 0
            }, {
                0x85, 0
            }, {
                0x86, 0
            }, {
                0x87, 0
            }, {
                0x88, 0
            }, {
                0x89, 0
            }, {
                0x8a, 0
            }, {
                0x8b, 0
            }, {
                0x8c, 0
            }, {
                0x8d, 0
            }, {
                0x8e, 0
            }, {
                0x8f, 0
            }, {
                0x90, 0
            }, {
                0x91, 0
            }, {
                0x92, 0
            }
        }, {
            {
                0x47, 0
            }, {
                0x48, 0
            }, {
                0x49, 0
            }, {
                0x4a, 0
            }
        }
    };
    
    /**
     * Each row lists the frame-set indices that select the group at the same position in
     * frameTables; for example index 9 sits in row 2, so it selects the two-row group starting at
     * 0xc4.
     */
    private static int[][] delays = {
        {
            5
        }, {
            7
        }, {
            8, 9, 10
        }, {
            15
        }, {
            16
        }, {
            19
        }
    };
    /**
     * Per-actor copy of a frames group used when drawing the effect; null when setFrameSet found
     * no matching index.
     */
    private int[][] activeFrames;
    boolean blocked;
    public boolean aggro;
    
    /**
     * Only bit 0 is set at first, so isFlagClear(0) starts false and every other bit starts clear.
     */
    protected byte flagMask = 1;
    boolean visible2 = true;
    
    /**
     * Fills the given array with -1 in place and returns that same array, so calls can be chained
     * into an assignment or argument.
     */
    public static short[] resetArray(short[] ids) {
        for(int j = 0; j < ids.length; j++) {
            ids[j] = (short)-1;
        }
        
        return ids;
    }
    
    
    /**
     * The queue starts at -1 in every slot because the effect queue treats -1 as an empty entry.
     */
    public Actor(Sprite gx, Sprite gx2, byte id) {
        this.role = id;
        this.graphics = GameCanvas.graphics;
        this.renderer = gx;
        this.mountRenderer = gx2;
        for(int i = 0; i < this.queue.length; i++) {
            this.queue[i] = (short)-1;
        }
        this.frameData = resetArray(this.frameData);
    }
    
    
    public final void setMountRenderer(Sprite mountRenderer) {
        this.mountRenderer = mountRenderer;
    }
    
    protected final boolean isFlagClear(byte bit) {
        // Shifts the chosen bit down to bit 0; with flagMask 1, bit 0 gives 1 (false) and bit 1
        // gives 0 (true).
        return((this.flagMask >> bit) & 1) == 0;
    }
    public void update() {
    	this.tick(computeSpeed()); 
    }
    /**
     * Returns at once for an actor whose role is not 2 and whose objectId is 0. A dead actor only
     * drops off the selected target and goes to state 5. Otherwise an active move is advanced or
     * ended, then the cooldown runs down or the actor steps speedModifier pixels toward
     * targetX/targetY.
     */
    public final void tick(byte speedModifier) {
        if(this.role != 2 && this.objectId == 0) {
            return;
        }
        if(this.isDead()) {
            if(this.game.isSelectedTarget(2, this.objectId)) {
                this.game.targetCode = 0;
            }
            
            this.setState(5);
            
            return;
        }
        
        if(this.moving) {
            // i holds the new count here and is reused below as the loop index for mode 1.
            int i = ++this.moveTimer;
            
            // On the eleventh tick the move is over; the oldest queued action, if any, starts at
            // once and no walking happens this tick.
            if(this.moveTimer > 10) {
                this.moving = false;
                
                if(!this.actionQueue.isEmpty()) {
                    int[] action = (int[])this.actionQueue.elementAt(0);
                    this.setAction(action[0], action[1], action[2], action[3], action[4], action[5]);
                    this.actionQueue.removeElementAt(0);
                }
                
                return;
            }
            
            Actor actor = this;
            // Mode 3 has no case: setAction already copied its packed coordinates into
            // targetX/targetY, so the actor simply walks there.
            switch(this.moveMode) {// 0: monster target, 1: actor target, 2: player target
                case 0: {
                    if(Monster.monsters != null) {
                        // target is used directly as an index into Monster.monsters; a hit counts
                        // only while that monster has health and is within range.
                        if(Monster.monsters[actor.target].health > 0 && actor.isWithin(Monster.monsters[actor.target].posX, Monster.monsters[actor.target].posY, actor.range)) {
                            actor.setState(actor.nextState);
                            // Pointing the walk target at the actor's own position makes
                            // chooseDirection return false, so the actor stops stepping once the
                            // hit lands.
                            actor.targetX = actor.posX;
                            actor.targetY = actor.posY;
                            Monster.monsters[actor.target].reactToHit(actor);
                            actor.faceToward(Monster.monsters[actor.target].posX, Monster.monsters[actor.target].posY);
                            
                            if(actor.nextState == 3) {
                                Monster.monsters[actor.target].setEffect(actor.power);
                            }
                        } else {
                            // Out of range, the walk target follows the monster's current
                            // position, so the chase tracks a moving target.
                            actor.targetX = Monster.monsters[actor.target].posX;
                            actor.targetY = Monster.monsters[actor.target].posY;
                        }
                    }
                    
                    break;
                }
                case 1: {
                    // Every in-use slot whose objectId matches is handled, so more than one match
                    // would each be hit or chased.
                    for(i = 0; i < GameCanvas.actorCount; i++) {
                        if(GameCanvas.actors[i] != null && GameCanvas.actors[i].inUse && GameCanvas.actors[i].objectId == actor.target) {
                            if(GameCanvas.actors[i].health > 0 && actor.isWithin(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, actor.range)) {
                                actor.setState(actor.nextState);
                                actor.targetX = actor.posX;
                                actor.targetY = actor.posY;
                                GameCanvas.actors[i].reactToHit(actor);
                                actor.faceToward(GameCanvas.actors[i].posX, GameCanvas.actors[i].posY);
                                
                                if(actor.nextState == 3) {
                                    GameCanvas.actors[i].setEffect(actor.power);
                                }
                            } else {
                                actor.targetX = GameCanvas.actors[i].posX;
                                actor.targetY = GameCanvas.actors[i].posY;
                            }
                        }
                    }
                    
                    break;
                }
                case 2: {
                    // For the player, state is not switched to nextState and player health is not
                    // checked; both nextState 2 and 3 pass power to the player's setEffect.
                    if(actor.isWithin(GameCanvas.player.posX, GameCanvas.player.posY, actor.range)) {
                        GameCanvas.player.reactToHit(actor);
                        actor.targetX = actor.posX;
                        actor.targetY = actor.posY;
                        actor.faceToward(GameCanvas.player.posX, GameCanvas.player.posY);
                        
                        if(actor.nextState == 2 || actor.nextState == 3) {
                            GameCanvas.player.setEffect(actor.power);
                        }
                    } else {
                        actor.targetX = GameCanvas.player.posX;
                        actor.targetY = GameCanvas.player.posY;
                    }
                    
                    break;
                }
            }
        }
        
        // While a hit reaction's cooldown runs, the actor does not walk; at zero it returns to
        // state 0.
        if(this.cooldown > 0) {
            --this.cooldown;
            
            if(this.cooldown == 0) {
                this.setState(0);
                if(!this.moving) {
                    this.nextState = this.state;
                    return;
                }
            }
        } else if(this.chooseDirection(this.targetX, this.targetY, speedModifier, false)) {
            // Status 23 keeps the actor in place even when a direction was found.
            if(this.hasStatus(23)) {
                this.setState(0);
                return;
            }
            
            // Example: facing 1 with speedModifier 5 moves posX from 100 to 105 and leaves posY
            // unchanged.
            int newX = this.posX + this.dirX[this.facing] * speedModifier,
                    newY = this.posY + this.dirY[this.facing] * speedModifier;
            
            this.posX = (short)newX;
            this.posY = (short)newY;
            this.setState(1);
        } else {
            // With no step left, a pending walk state falls back to 0; any other pending state,
            // such as an attack, becomes the shown state.
            if(this.nextState == 1) {
                this.nextState = 0;
            }
            
            this.state = this.nextState;
        }
    }
    
    
    /**
     * Returns true and switches to state 4 (starting a five-tick cooldown through setState) only
     * when this actor is alive, not in a move, has role other than 0, and the attacker's
     * bodyAnimState[2] is 4, 5 or 6.
     */
    public final boolean reactToHit(Actor actor) {
        if(this.moving || this.health <= 0) {
            return false;
        } else if(this.role == 0) {
            return false;
        } else if(actor.bodyAnimState[2] > 3 && actor.bodyAnimState[2] < 7) {
            this.faceToward(actor.posX, actor.posY);
            this.setState(4);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * With blocking false every step is allowed. Otherwise the tile ahead is tested: horizontal
     * steps look half the body width further out, so posX 100, bodyWidth 20, dir 1 and distance 5
     * test x 115, tile column 4. Coordinates at or below 0, columns outside the map, and rows 0 or
     * past the end are rejected before isPassable is asked.
     */
    public final boolean canStep(int dir, int distance, boolean blocking) {
        if(!blocking) {
            return true;
        } else {
            int newY = this.posY + this.dirY[dir] * distance;
            int newX;
            int tileX = (newX = this.posX + this.dirX[dir] * (distance + this.bodyWidth / 2)) / 24;
            int tileY = newY / 24;
            return newX <= 0 || newY <= 0 || tileX < 0 || tileX >= GameCanvas.currentMap.cols || tileY <= 0 || tileY >= GameCanvas.currentMap.rows? false : GameCanvas.currentMap.isPassable(tileX, tileY);
        }
    }
    
    public final void faceToward(int targetX, int targetY) {
        // The axis with the larger gap wins and ties go vertical; from (10,10) toward (30,15) the
        // x gap 20 beats 5, so facing becomes 1.
        if(Math.abs(this.posX - targetX) > Math.abs(this.posY - targetY)) {
            this.facing = (byte)(this.posX > targetX? 3 : 1);
            return;
        }

        this.facing = (byte)(this.posY > targetY? 0 : 2);
    }

    
    /**
     * Picks the mount frame: facing 2 gives 0, facing 0 gives 2, facing 1 or 3 gives 4, and a
     * Monster always uses 4; states 1 and 6 add one, so a walking non-monster facing 0 gets frame
     * 3.
     */
    final void updateFrame() {
        int frame = 0;
        
        if(!(this instanceof Monster)) {
            switch(this.facing) {
                case 0:
                    frame += 2;
                    break;
                
                case 1:
                case 3:
                    frame += 4;
            }
        } else {
            frame += 4;
        }
        
        if(this.state == 1 || this.state == 6) {
            ++frame;
        }
        
        this.mountRenderer.moveTo(frame, 0, this.frameIndices);
    }
    
    
    /**
     * Draws status icons in one row 13 pixels apart, at most six: status 5 uses panel image 34
     * first, then each set bit from 21 to 54 uses image bit - 21.
     */
    public final void drawIcons(int x, int y) {
        byte count = 0;
        if(this.hasStatus(5)) {
            PanelPainter.drawImageAt(GameCanvas.graphics, x, y, GameCanvas.panels[5].getImage(34), 20);
            count = 1;
        }
        
        for(int i = 21; i < 55; i++) {
            if(this.hasStatus(i)) {
                int index = i - 21;
                
                if(count > 5) {
                    return;
                }
                
                PanelPainter.drawImageAt(GameCanvas.graphics, x + 13 * (count % 6), y + count / 6 * 13, GameCanvas.panels[5].getImage(index), 20);
                count++;
            }
        }
    }
    
    
    /**
     * Skips entirely for a living actor whose effect frameData[1] is 3. Otherwise it waits out
     * delay, then draws and advances the playing effect, raising it by 110 pixels for frameData[1]
     * values 2 and 7.
     */
    public final void playEffectAnimation(boolean draw) {
        if(!this.isDead() && (this.frameData[1] == 3 || this.frameData[1] == 3)) {
            return;
        }
        
        if(this.delay > 0) {
            --this.delay;
            return;
        }
        
        if(this.queued) {
            int adjustedY = this.posY - GameCanvas.currentMap.viewY;
            if(this.frameData[1] == 2 || this.frameData[1] == 7) {
                adjustedY -= 110;
            }
            
            // Without an effect sprite nothing advances, so the effect stays queued until one
            // exists.
            if (GameCanvas.effectSprite == null) return;
            if(draw) {
                GameCanvas.effectSprite.drawWithOffsets(this.posX - GameCanvas.currentMap.viewX, adjustedY, this.frameData, 0, -1, this.activeFrames);
            }
            
            GameCanvas.effectSprite.advance(this.frameData);
            
            // When the effect ends, the first queued id starts and the rest shift left; queue [7,
            // 9, -1] with size 2 plays 7 and leaves [9, -1] with size 1.
            if(GameCanvas.effectSprite.isAtEnd(this.frameData)) {
                this.queued = false;
                
                if(this.queueSize > 0) {
                    this.queued = true;
                    GameCanvas.effectSprite.moveTo(this.queue[0], 0, resetArray(this.frameData));
                    for(int k = 0; k < this.queueSize; ++k) {
                        if(k == this.queueSize - 1) {
                            this.queue[k] = (short)-1;
                            --this.queueSize;
                        } else {
                            this.queue[k] = this.queue[k + 1];
                        }
                    }
                }
            }
            
        }
    }
    
    
    /**
     * Each marker is drawn for timer values up to 5 and then removed. The marker at pausedIndex is
     * skipped while pauseTicks lasts. Removing an inner entry shifts the later ones left and steps
     * i back so the moved entry is handled in the same pass.
     */
    public final void updateEffects(boolean draw) {
        for(int i = 0; i < this.effectCount; i++) {
            if(i == this.pausedIndex) {
                if(this.pauseTicks != 0) {
                    --this.pauseTicks;
                    continue;
                }
                
                this.pausedIndex = (byte)(-1);
            }
            
            if(this.effectTimers[i] < 6) {
                if(draw) {
                    // Markers are placed 8 pixels above the top of the body, in screen
                    // coordinates.
                    GameCanvas.drawDirectionMarker(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY - this.bodyHeight - 8, this.effectIds[i], this.effectTimers[i], this.effectTypes[i]);
                }
                
                this.effectTimers[i]++;
                continue;
            }
            
            if(i == this.effectCount - 1) {
                this.effectIds[i] = (short)(-1);
                this.effectTypes[i] = (byte)(-1);
                this.effectTimers[i] = (byte)(-1);
                --this.effectCount;
                continue;
            }
            
            for(int k = i; k < this.effectCount - 1; k++) {
                this.effectIds[k] = this.effectIds[k + 1];
                this.effectTypes[k] = this.effectTypes[k + 1];
                this.effectTimers[k] = this.effectTimers[k + 1];
            }
            this.effectIds[this.effectCount - 1] = (short)(-1);
            this.effectTypes[this.effectCount - 1] = (byte)(-1);
            this.effectTimers[this.effectCount - 1] = (byte)(-1);
            --this.effectCount;
            --i;
        }
    }
    
    
    final void drawMount(boolean draw) {
        // Only mounted, non-dead actors draw a mount, and its animation advances only on calls
        // that draw; facing 1 uses variant argument 2, every other facing 0.
        if(this.mountModel > 0 && this.state != 5 && draw) {
            this.mountRenderer.drawWithTable(this.posX - GameCanvas.currentMap.viewX, this.posY - GameCanvas.currentMap.viewY, this.frameIndices, this.facing == 1? 2 : 0, this.frameTable);
            this.mountRenderer.advance(this.frameIndices);
        }
    }
    
    
    public final void setVisible(boolean visible) {
        this.visible2 = visible;
    }
    
    
    public final boolean hasStatus(int bit) {
        // The 1L operand makes the shift 64-bit, so bits above 31 can be tested.
        return (this.statusFlags & 1L << bit) > 0L;
    }
    
    
    /**
     * Status 21 scales the base speed to 30 percent, a mount adds 20 percent, a model above 6 and
     * a PlayerUnit of country 2 each add one, and the result is capped at 7. Example: speed 5
     * mounted on model 7 gives 6 then 7; country 2 would make 8, capped to 7.
     */
    public final byte computeSpeed() {
        byte mod = this.speed;
        
        if(this.hasStatus(21)) {
            mod = (byte)(this.speed * 3 / 10);
        }
        
        if(this.mountModel > 0) {
            mod = (byte)(mod * 12 / 10);
        }
        
        if(this.mountModel > 6) {
            ++mod;
        }
        
        if(this instanceof PlayerUnit && this.countryId == 2) {
            ++mod;
        }
        
        return mod > 7? 7 : mod;
    }
    
    
    public final void stop() {
        this.addEffect(3);
    }
    
    
    public final void hold() {
        this.addEffect(3);
    }
    
    
    /**
     * Id 0 and setting 24 equal to 1 both turn this into a no-op. Ids above 5 freeze the marker
     * slot that queueEffect fills next for as many updates as the current effect has frames. While
     * an effect plays, the id is appended to the ten-slot queue, or dropped when it is full;
     * otherwise it starts at once.
     */
    public final void addEffect(int id) {
        if(id == 0) {
            return;
        }
        if (ConfigStore.settings[24] == 1) return;
        
        GameCanvas.effectSprite.getFrameCount(this.frameData);
        
        if(id > 5) {
            this.pauseTicks = GameCanvas.effectSprite.getFrameCount(this.frameData);
            this.pausedIndex = this.effectCount;
        } else {
            this.pauseTicks = 0;
        }
        
        this.delay = 0;
        
        if(this.queued) {
            if(this.queueSize < this.queue.length) {
                this.queue[this.queueSize] = (short)id;
                ++this.queueSize;
            }
            
            return;
        }
        this.queued = true;
        GameCanvas.effectSprite.moveTo(id, 0, this.frameData);
    }
    
    
    /**
     * Unlike addEffect, this starts the effect immediately and discards everything queued behind
     * the current one.
     */
    public final void setEffect(int id) {
        this.frameData = resetArray(this.frameData);
        
        GameCanvas.effectSprite.moveTo(id, 0, this.frameData);
        this.delay = 0;
        this.queueSize = 0;
        this.queued = true;
    }
    
    
    private boolean isWithin(int targetX, int targetY, int range) {
        if(GraphicsUtil.distance(this.posX, this.posY, targetX, targetY) <= range) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Leaves activeFrames null when index appears in no row of delays, in which case the effect is
     * drawn without a frames table.
     */
    public final void setFrameSet(int index, int offset) {
        this.activeFrames = null;
        
        for(int i = 0; i < delays.length; ++i) {
            for(int j = 0; j < delays[i].length; ++j) {
                if(delays[i][j] == index) {
                    this.activeFrames = copyFrames(index, offset);
                    
                    for(int k = 0; k < this.activeFrames.length; ++k) {
                        this.activeFrames[k][1] = offset;
                    }
                    
                    return;
                }
            }
        }
    }
    
    
    /**
     * Copies each row so that writing offset into column 1 never changes the shared static
     * frameTables; index 9 returns {{0xc4, offset}, {0xc5, offset}}, and an unknown index returns
     * null.
     */
    public static int[][] copyFrames(int index, int offset) {
        for(int i = 0; i < delays.length; ++i) {
            for(int j = 0; j < delays[i].length; ++j) {
                if(delays[i][j] == index) {
                    int[][] copy = new int[frameTables[i].length][];
                    System.arraycopy(frameTables[i], 0, copy, 0, copy.length);
                    
                    for(int k = 0; k < copy.length; k++) {
                        copy[k] = new int[frameTables[i][k].length];
                        System.arraycopy(frameTables[i][k], 0, copy[k], 0, copy[k].length);
                        copy[k][1] = offset;
                    }
                    
                    return copy;
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Clears all 23 rows to -1, then fills them group by group: country into groups 0 and 6 (group
     * 6 is empty, so it writes nothing), the job or slot1Override into group 1, halfSlot into one
     * group picked by job (0 to 2, 1 to 4, 2 to 3, 3 to 5), and extraSlot into groups 7 and 8. A
     * job outside 0 to 3 leaves its group at -1.
     */
    public final void configureSlots(int country, int job, int halfSlot, int slot1Override, int extraSlot) {
        this.slotTable = new int[23][2];
        
        for(int i = 0; i < this.slotTable.length; ++i) {
            for(int j = 0; j < this.slotTable[i].length; ++j) {
                this.slotTable[i][j] = -1;
            }
        }

        this.fillSlot(0, country);
        this.fillSlot(6, country);
        this.fillSlot(1, slot1Override < 0? job : slot1Override);
        halfSlot = halfSlot < 0? 0 : halfSlot;
        
        Actor actor = this;
        switch(job) {
            case 0: {
                actor.fillSlot(2, halfSlot);
                break;
            }
            case 1: {
                actor.fillSlot(4, halfSlot);
                break;
            }
            case 2: {
                actor.fillSlot(3, halfSlot);
                break;
            }
            case 3: {
                actor.fillSlot(5, halfSlot);
                break;
            }
        }
        
        this.fillSlot(7, extraSlot < 0? 0 : extraSlot);
        this.fillSlot(8, extraSlot <= 0? 0 : 1);
    }
    
    
    /**
     * Ignored for dead actors and dropped when all five slots are full. A new marker starts at
     * timer 0, unless the previous one is below 2, in which case it starts two behind it: previous
     * 1 gives -1, previous 4 leaves 0.
     */
    public final void queueEffect(short value, byte color) {
        if(this.isDead()) {
            return;
        }
        
        if(this.effectCount < this.effectIds.length) {
            this.effectIds[this.effectCount] = value;
            this.effectTypes[this.effectCount] = color;
            this.effectTimers[this.effectCount] = 0;
            
            if(this.effectCount > 0 && this.effectTimers[this.effectCount - 1] - 2 < this.effectTimers[this.effectCount]) {
                this.effectTimers[this.effectCount] = (byte)(this.effectTimers[this.effectCount - 1] - 2);
            }
            
            this.effectCount++;
        }
    }
    
    
    public final boolean isCriminal() {
        return this.crimeValue > 0;
    }

    public final void applyHit(int power, int job) {
        // Health stops at 1 here, so a hit of 25 on 10 health leaves 1; job is not used.
        this.health = Math.max(1, this.health - power);
    }

    public final void showDamage(int value) {
        this.queueEffect((short) -value, (byte) 0);
    }

    public final boolean isPlayerKiller() {
        return this.hasStatus(5);
    }
    public final boolean isDead() {
        if(this.health <= 0 || (this.hasStatus(0))) {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Clears movement, queued actions, floating markers and waypoints; the effect animation queue
     * and the current state are kept.
     */
    public void reset() {
        this.moving = false;
        this.actionQueue.removeAllElements();
        this.effectIds = new short[5];
        this.effectTypes = new byte[5];
        this.effectTimers = new byte[5];
        this.effectCount = 0;
        this.waypoints = null;
    }
    
    
    /**
     * The group's first row is the total size of all earlier groups: group 3 starts at 6 + 9 + 1 =
     * 16, filling rows 16 and 17. All nine groups add up to 23, the number of rows in slotTable. A
     * negative val stores -1 as the id but still keeps val in column 1.
     */
    private void fillSlot(int arg, int val) {
        int offset = 0;
        
        if(arg > 0) {
            for(int i = 0; i < arg; ++i) {
                offset += slotIds[i].length;
            }
        }
        
        short[] ids = slotIds[arg];
        
        for(int k = 0; k < ids.length; k++) {
            this.slotTable[k + offset][0] = val >= 0? ids[k] : -1;
            this.slotTable[k + offset][1] = (short)val;
        }
    }
    
    
    /**
     * updateFrame runs before the renderer is switched, so it positions the frames on whichever
     * renderer was set before. Model 3 writes variant 2 into every frameTable row.
     */
    public final void setMountModel(byte value) {
        this.frameIndices = resetArray(this.frameIndices);
        
        if(value > 0) {
            this.updateFrame();
        }
        
        this.mountModel = value;
        
        if(this.mountModel > 6 && GameCanvas.mountSprite != null) {
            this.mountRenderer = GameCanvas.mountSprite;
        } else {
            this.mountRenderer = GameCanvas.rideSprite;
        }
        
        for(int i = 0; i < this.frameTable.length; i++) {
            this.frameTable[i][1] = this.mountModel - 1;
        }
    }
    
    
    /**
     * Ends the current move early and starts the oldest queued action, or returns to state 0 when
     * none is waiting.
     */
    public final void nextAction() {
        this.moving = false;
        if(this.actionQueue.size() > 0) {
            int[] action = (int[])this.actionQueue.elementAt(0);
            this.setAction(action[0], action[1], action[2], action[3], action[4], action[5]);
            this.actionQueue.removeElementAt(0);
        } else {
            this.setState(0);
        }
    }
    
    
    /**
     * mode is not used. The actor jumps straight to (x, y) when it is more than 240 pixels away
     * horizontally or 320 vertically; closer targets are walked to by tick.
     */
    public final void warpTo(byte mode, short x, short y) {
        int distanceThreshold = 240;
        this.nextState = 0;
        this.targetX = x;
        this.targetY = y;
        
        if(Math.abs(this.targetX - this.posX) > distanceThreshold || Math.abs(this.targetY - this.posY) > 320) {
            this.posY = this.targetY;
            this.posX = this.targetX;
        }
    }
    
    
    /**
     * Centres the label using the trimmed length but draws the untrimmed text: with three
     * characters and charWidth 6, the box starts 6 pixels left of the actor and is (3 + 1) * 6 =
     * 24 pixels wide.
     */
    public final void drawLabel() {
        if(!this.isDead() && this.health > 0) {
            if(this.label == null || this.label.length() <= 0) {
                return;
            }
            
            String trimmed = this.label.trim();
            int textWidth = trimmed.length();
            int textX = this.posX - GameCanvas.currentMap.viewX - textWidth / 2 * GameCanvas.charWidth;
            int textY = this.posY - GameCanvas.currentMap.viewY - 3 * GameCanvas.charWidth - this.bodyHeight;
            byte lineHeight = GameCanvas.fontHeight;
            int widthCursor = (textWidth + 1) * GameCanvas.charWidth;
            PanelPainter.drawCachedOverlay(this.graphics, textX, textY, widthCursor, lineHeight, PanelPainter.getPaletteColor((byte)0, 19), PanelPainter.getPaletteColor((byte)1, 19));
            GameCanvas.drawPlainLabel(this.graphics, this.label, textX + GameCanvas.charWidth / 2, textY, GameCanvas.getColor((byte)4), 0, false);
            return;
        }
    }
    
    
    /**
     * Ignored while the game is paused. For any role other than 2, a move arriving while another
     * is active is queued. Mode 3 unpacks target as x in the high 16 bits and y in the low 16, so
     * 0x00640032 gives targetX 100 and targetY 50.
     */
    public final void setAction(int facing, int nextState, int moveMode, int target, int range, int power) {
        if(GameApp.paused) {
            return;
        }
        // Queue it if we're already moving.
        if(this.role != 2 && this.moving) {
            if(this.actionQueue.size() > 2) {
                this.actionQueue.removeElementAt(0);
            }
            int[] action = {facing, nextState, moveMode, target, range, power};
            this.actionQueue.addElement(action);
            return;
        }

        this.moveTimer = 0;
        this.nextState = nextState;
        this.target = target;
        this.moving = true;
        this.moveMode = (byte)moveMode;
        this.facing = (byte)facing;
        this.power = (short)power;
        this.range = range;
        
        if(this.moveMode == 3) {
            int complexValue = this.target;
            this.targetX = (short)(complexValue >> 16);
            this.targetY = (short)complexValue;
        }
    }
    
    
    /**
     * mode is not used, and the request is ignored while a move is running.
     */
    public final void setTarget(short targetX, short targetY, byte mode) {
        if(!this.moving) {
            this.warpTo((byte)0, targetX, targetY);
        }
    }
    
    
    public void resetState() {
        this.busy = false;
        this.attacking = false;
        this.aggro = false;
        
        // A dead actor keeps state 5 so the death state is not overwritten.
        if(this.state == 5) {
            return;
        }
        
        this.setState(0);
    }
    
    
    /**
     * Once the actor is within computeSpeed() + 6 pixels of its target, waypoints are scanned from
     * the last row, or from the first when reversePath is set. Each is zeroed, and the first
     * unused one whose tile centre (tile * 24 + 12, so tile (3,5) is (84,132)) lies beyond that
     * threshold becomes the new target. An unused waypoint too close to the target is discarded
     * but delays arrival by one call. When every row is used, the path ends and tick is skipped.
     */
    public final void followWaypoints() {
        if(this.waypoints == null) {
            return;
        }
        
        boolean reached = true;
        byte threshold = (byte)(this.computeSpeed() + 6);
        
        if(GraphicsUtil.distance(this.posX, this.posY, this.targetX, this.targetY) < threshold) {
            for(int i = 0; i < this.waypoints.length; i++) {
                int index = this.reversePath? i : this.waypoints.length - i - 1;
                int wpX = this.waypoints[index][0] * 24 + 12;
                int wpY = this.waypoints[index][1] * 24 + 12;
                
                if((this.waypoints[index][0] != 0 || this.waypoints[index][1] != 0) && GraphicsUtil.distance(this.targetX, this.targetY, wpX, wpY) > threshold) {
                    this.targetX = (short)wpX;
                    this.targetY = (short)wpY;
                    this.waypoints[index][0] = 0;
                    this.waypoints[index][1] = 0;
                    reached = false;
                    break;
                }
                
                if(reached && (this.waypoints[index][0] != 0 || this.waypoints[index][1] != 0)) {
                    reached = false;
                }
                
                this.waypoints[index][0] = 0;
                this.waypoints[index][1] = 0;
            }
            
            if(reached) {
                this.followingPath = false;
                this.resetState();
                return;
            }
        }
        
        this.tick(this.computeSpeed());
    }
    
    
    /**
     * Measures to tile * 24 + 6 rather than the tile centre; returns false when there is no path
     * or both distances are equal.
     */
    public final boolean isNearerToFirst(int x, int y) {
        if(this.waypoints == null) {
            return false;
        }
        
        int cellSize = 24;
        
        if(GraphicsUtil.distance(x, y, this.waypoints[0][0] * cellSize + cellSize / 4, this.waypoints[0][1] * cellSize + cellSize / 4) < GraphicsUtil.distance(x, y, this.waypoints[this.waypoints.length - 1][0] * cellSize + cellSize / 4, this.waypoints[this.waypoints.length - 1][1] * cellSize + cellSize / 4)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Expands the A* search from (curX, curY) until (goalX, goalY) is
     * reached or no open node is left.
     *
     * @param map    Tile map
     * @param curX   Current tile column
     * @param curY   Current tile row
     * @param goalX  Goal tile column
     * @param goalY  Goal tile row
     */
    private void searchPath(TileMap map, int curX, int curY, int goalX, int goalY) {
        // Each pass closes the current tile, relaxes its four neighbours, then scans the whole
        // grid for the open tile with the lowest F, where the strict comparison keeps the first in
        // row order on ties. The search ends at the goal or when no tile is open.
        while(map != null) {
            if(curX == goalX && curY == goalY) {
                return;
            }
            
            if(this.openCount == 0) {
                return;
            }
            
            if(this.isOpen(curX, curY)) {
                this.setNodeState(curX, curY, (short)0);
                this.openCount--;
            }
            
            if(!this.closedGrid[curY][curX]) {
                this.closedGrid[curY][curX] = true;
            }
            
            // The code given to each neighbour points back to this tile: 1 for the tile below, 2
            // above, 3 left, 4 right, which tracePath reverses step by step.
            this.relaxNeighbor(map, curX, curY, curX, curY + 1, (short)1);
            this.relaxNeighbor(map, curX, curY, curX, curY - 1, (short)2);
            this.relaxNeighbor(map, curX, curY, curX - 1, curY, (short)3);
            this.relaxNeighbor(map, curX, curY, curX + 1, curY, (short)4);
            
            int bestX = curX;
            int bestY = curY;
            int bestSum = Integer.MAX_VALUE;
            
            for(int y = 0; y < map.rows; ++y) {
                for(int x = 0; x < map.cols; ++x) {
                    if(this.isOpen(x, y) && bestSum > this.nodeCost(x, y)) {
                        bestSum = this.nodeCost(x, y);
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            
            curY = bestY;
            curX = bestX;
        }
    }
    
    // Runs an A* search on the tile grid and returns the tile path, or null.
    public final short[][] findPath(TileMap map, int targetTile, int fromX, int fromY) {
        if(map == null) {
            return null;
        }
        
        int targetX = targetTile % map.cols;
        int targetY = targetTile / map.cols;
        
        if(fromX > map.cols - 1) {
            fromX = map.cols - 1;
        }
        
        if(fromY > map.rows - 1) {
            fromY = map.rows - 1;
        }
        
        if(map == null) {
            return null;
        } else {
            closedGrid = new boolean[map.rows][map.cols];
            nodeData = new short[map.rows][map.cols][5];
            openCount = 0;
            
            for(int y = 0; y < map.rows; ++y) {
                for(int x = 0; x < map.cols; ++x) {
                    nodeData[y][x][0] = 0;
                    nodeData[y][x][1] = (short)1;
                    nodeData[y][x][2] = TileMap.manhattanDistance(x, y, targetX, targetY);
                    nodeData[y][x][3] = (short)(nodeData[y][x][1] + nodeData[y][x][2]);
                    nodeData[y][x][4] = 0;
                }
            }
            
            openNode((short)fromX, (short)fromY);
            searchPath(map, fromX, fromY, targetX, targetY);
            visitCount = 0;
            map.pathPoints.removeAllElements();
            
            short[][] path;
            if((path = tracePath(map, fromX, fromY, 24, 24, targetX, targetY)) != null && path.length > 1) {
                return path;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Sets the state of a node at (x, y).
     * 0 = not open
     * 1 = Open (in open set)
     *
     * @param x     X coordinate
     * @param y     Y coordinate
     * @param state State to set
     */
    private void setNodeState(int x, int y, short state) {
        nodeData[y][x][0] = state;
    }
    
    /**
     * Sets the direction of the path from node at (x, y).
     *
     * @param x       X coordinate
     * @param y       Y coordinate
     * @param dir     Direction to set
     */
    private void setNodeDirection(int x, int y, short dir) {
        nodeData[y][x][4] = dir;
    }
    
    /**
     * Updates the cost values (G, H, F) of a node.
     *
     * @param x      X coordinate of the updated node
     * @param y      Y coordinate of the updated node
     * @param pos2X  X coordinate of the neighbor node
     * @param pos2Y  Y coordinate of the neighbor node
     */
    private void updateNodeCost(int x, int y, int pos2X, int pos2Y) {
        // H is replaced by the distance to the parent tile, which is 1 for these adjacent moves,
        // so an opened tile's F is its G plus one.
        nodeData[y][x][1] = (short)(nodeData[pos2Y][pos2X][1] + 1);
        nodeData[y][x][2] = TileMap.manhattanDistance(x, y, pos2X, pos2Y);
        nodeData[y][x][3] = (short)(nodeData[y][x][1] + nodeData[y][x][2]);
    }
    
    /**
     * Checks if the node at (x, y) is currently in the open set.
     */
    private boolean isOpen(int x, int y) {
        return nodeData[y][x][0] == 1 ? true : false;
    }
    
    /**
     * Returns the F cost (G + H) of the node at (x, y).
     */
    private int nodeCost(int x, int y) {
        return nodeData[y][x][3];
    }
    
    // Follows the stored directions from (startX, startY); the first four position and size arguments are not used.
    private short[][] tracePath(TileMap map, int fromX, int fromY, int tileW, int tileH, int startX, int startY) {
        // Walks from (startX, startY) along the stored codes until it meets code 0, collecting
        // each tile into map.pathPoints; an unknown code returns null.
        int curX = startX;
        int curY = startY;
        
        while(true) {
            if(map == null) {
                return null;
            }
            
            this.visitCount++;
            short[] entry = new short[2];
            entry[0] = (short)curX;
            entry[1] = (short)curY;
            map.pathPoints.addElement(entry);
            
            switch(this.nodeData[curY][curX][4]) {
                case 0: {
                    short[][] result = new short[map.pathPoints.size()][2];
                    
                    for(int i = 0; i < map.pathPoints.size(); i++) {
                        short[] pt = (short[])map.pathPoints.elementAt(i);
                        result[i][0] = pt[0];
                        result[i][1] = pt[1];
                    }
                    
                    return result;
                }
                
                case 1:
                    --curY;
                    break;
                
                case 2:
                    ++curY;
                    break;

                case 3:
                    ++curX;
                    break;

                case 4:
                    --curX;
                    break;
                
                default:
                    return null;
            }
        }
    }
    
    /**
     * Opens a node at (x, y) and adds it to the open list.
     */
    private void openNode(short x, short y) {
        // The guard keeps openCount from counting a tile twice.
        if(!this.isOpen(x, y)) {
            this.setNodeState(x, y, (short)1);
            this.openCount++;
        }
    }
    
    /**
     * Relaxes (updates) the neighbor cost if a more efficient path is found.
     */
    private void relaxNeighbor(TileMap map, int startX, int startY, int targetX, int targetY, short direction) {
        // A neighbour is skipped when it is outside the map, impassable or already closed; a null
        // map accepts every neighbour.
        boolean valid;
        if(map != null) {
            valid = targetX >= 0 && targetX < map.cols && targetY >= 0 && targetY < map.rows && map.isPassable(targetX, targetY) && !this.closedGrid[targetY][targetX];
        } else {
            valid = true;
        }
        
        if(valid) {
            if(!this.isOpen(targetX, targetY)) {
                this.openNode((short)targetX, (short)targetY);
                this.setNodeDirection(targetX, targetY, direction);
                this.updateNodeCost(targetX, targetY, startX, startY);
                return;
            }
            
            // An already open tile is re-parented only when going through the current tile gives
            // it a smaller G.
            if(this.nodeData[startY][startX][1] + 1 < this.nodeData[targetY][targetX][1]) {
                this.setNodeDirection(targetX, targetY, direction);
                this.updateNodeCost(targetX, targetY, startX, startY);
            }
        }
    }
    
    /**
     * Axis priority alternates every 100 values of GameCanvas.tickCounter: even windows try
     * horizontal first, odd windows vertical. Being within step pixels counts as aligned on an
     * axis, and only the preferred axis consults canStep. Returns false when no direction is
     * needed. Example: at (100,100) toward (100,130) with step 5 in an even window, x is aligned,
     * so facing becomes 2.
     */
    public final boolean chooseDirection(int targetX, int targetY, int step, boolean avoidObstacles) {
        int cycleTick = GameCanvas.tickCounter / 100 % 2;
        
        if(cycleTick == 0) {
            if(this.posX > targetX + step && this.canStep(3, step, avoidObstacles)) {
                this.facing = 3;
            } else if(this.posX < targetX - step && this.canStep(1, step, avoidObstacles)) {
                this.facing = 1;
            } else if(this.posY > targetY + step) {
                this.facing = 0;
            } else {
                if(this.posY >= targetY - step) {
                    return false;
                }
                
                this.facing = 2;
            }
        } else if(this.posY > targetY + step && this.canStep(0, step, avoidObstacles)) {
            this.facing = 0;
        } else if(this.posY < targetY - step && this.canStep(2, step, avoidObstacles)) {
            this.facing = 2;
        } else if(this.posX > targetX + step) {
            this.facing = 3;
        } else {
            if(this.posX >= targetX - step) {
                return false;
            }

            this.facing = 1;
        }
        
        return true;
    }
    
    
    public final void setState(int state) {
        this.state = state;
        this.nextState = this.state;
        
        // Only state 4 starts a cooldown, which tick counts down over five ticks before going back
        // to state 0.
        switch(this.state) {
            case 4:
                this.cooldown = 5;
        }
    }

}
