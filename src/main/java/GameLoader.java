/*
 * Drives the loading screen and the map-entry parse, keeping all progress in static fields shared
 * by every method here. processLoadMessage stores the phase and input stream, then either starts a
 * LoadThread through startLoad, runs runLoadStep directly, or, for phase 4, parses a map-entry
 * block itself. runLoadStep dispatches on phase to initGame, loadMapInfo or pack loading, each
 * moving the bar through setProgress. checkTimeout keeps the bar moving between real updates,
 * times out stalled waits and clears the busy flags at 100. paintProgress and paintHint draw the
 * bar, the status text and the wrapped hint from the same state.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoader implements IdList
{
    /**
     * Read once, when the class initialises, so it keeps whatever GameCanvas.instance held at that
     * moment.
     */
    private static GameCanvas mainGame = GameCanvas.instance;
    static Actor actorRenderer;
    /**
     * Zero means no wait is being timed; checkTimeout sets it to 1 when the bar overshoots its
     * goal, then counts it up once per call.
     */
    static int waitTicks;
    /**
     * Chooses the branch in both processLoadMessage and runLoadStep; the values handled are -1 and
     * 0 to 5.
     */
    static int phase;
    /**
     * Fits in a byte only because setProgress clamps every goal to at most 100.
     */
    static byte progressGoal;
    static boolean busy;
    /**
     * Shown under the bar, with up to five animated dots added at paint time.
     */
    static String statusText;
    /**
     * Filled from the optional tail of the map-info message and drawn, wrapped, above the bar.
     */
    private static String hintText;
    /**
     * Shared with loadMapInfo and runLoadStep, so it must be set before either reads from it.
     */
    private static DataInputStream inputStream;
    /**
     * Displayed fill from 0 to 100; checkTimeout adds 2 per call, so it can briefly pass the goal.
     */
    static short progress;
    /**
     * Stops startLoad from starting a second LoadThread; checkTimeout clears it on completion or
     * timeout, and phases 1 and 4 clear it here.
     */
    static boolean threadStarted;
    static Image splashImage;

    static {
        GameLoader.waitTicks = 0;
        GameLoader.phase = 0;
        GameLoader.progressGoal = 0;
        GameLoader.busy = false;
        GameLoader.statusText = "解析资源";
        GameLoader.hintText = "";
        GameLoader.inputStream = null;
        GameLoader.progress = 0;
        GameLoader.threadStarted = false;
        GameLoader.splashImage = null;
    }

    /**
     * Stores phase and stream before the switch because runLoadStep and loadMapInfo read both from
     * the statics. Phase 0 hands loading to a thread, phase 1 parses map info on the caller's
     * thread, and phase 4 reads one step byte and handles that step here. Any other phase only
     * records the phase and stream. Holding the class lock also serialises this with runLoadStep
     * and loadPak.
     */
    public static synchronized void processLoadMessage(final int newPhase, final boolean b, final DataInputStream is) throws IOException {
        GameLoader.phase = newPhase;
        GameLoader.inputStream = is;
        switch (GameLoader.phase) {
            case 0: {
                GameLoader.busy = true;
                GameLoader.progressGoal = 0;
                // Only starts a thread if none is flagged as started.
                startLoad(true);
                break;
            }
            case 1: {
                GameLoader.threadStarted = false;
                GameLoader.waitTicks = 0;
                setProgress(0);
                // With phase set to 1 this reaches loadMapInfo; any exception from it is swallowed
                // inside runLoadStep and not thrown to this caller.
                runLoadStep();
                return;
            }
            case 4: {
                GameLoader.busy = true;
                GameLoader.threadStarted = false;
                GameLoader.waitTicks = 0;
                // Step 0 carries the entity block and step 1 finishes entry; any other value only
                // resets the flags above.
                final byte mapStep = GameLoader.inputStream.readByte();
                ensureTitleImage();
                GameLoader.busy = false;
                switch (mapStep) {
                    case 0: {
                        GameLoader.busy = false;
                        GameLoader.threadStarted = false;
                        GameCanvas.enteringMap = false;
                        if (GameCanvas.player != null) {
                            // An index of 0 or less keeps the player's current position. Example
                            // with 40 columns and index 85: column 85 % 40 = 5 and row 85 / 40 =
                            // 2, giving posX 5 * 24 + 12 = 132 and posY 2 * 24 + 24 = 72.
                            if (GameCanvas.currentMap.spawnTileIndex > 0) {
                                GameCanvas.player.posX = (short)(GameCanvas.currentMap.spawnTileIndex % GameCanvas.currentMap.cols * 24 + 12);
                                GameCanvas.player.posY = (short)(GameCanvas.currentMap.spawnTileIndex / GameCanvas.currentMap.cols * 24 + 24);
                            }
                            new StringBuffer().append("切图后坐标： ").append(GameCanvas.currentMap.spawnTileIndex).toString();
                            GameCanvas.doNothing();
                            GameCanvas.player.centerCamera();
                            // Same gridData row and final argument as in initGame, so the player's
                            // animation is set up again for the new map.
                            GameCanvas.setActorAnimation(GameCanvas.player.sex, GameCanvas.player.job, GameLoader.mainGame.gridData[5], 19);
                            GameLoader.mainGame.resetScene();
                            // The path is recomputed only after the position moved, so it starts
                            // from the spawn tile.
                            if (GameCanvas.player.followingPath) {
                                GameCanvas.player.computePath();
                            }
                            GameLoader.mainGame.resetSprites();
                        }
                        GameCanvas.currentMap.bufferReady = false;
                        GameLoader.statusText = "加载敌人数据";
                        // Read as a signed byte, so a count of 0 or below skips the whole type
                        // table.
                        GameCanvas.monsterTypeCount = GameLoader.inputStream.readByte();
                        new StringBuffer().append("怪： ").append(GameCanvas.monsterTypeCount).toString();
                        GameCanvas.doNothing();
                        if (GameCanvas.monsterTypeCount > 0) {
                            GameCanvas.initEntityArrays(GameCanvas.monsterTypeCount);
                            // Each type record is read in a fixed order that must match the sender
                            // exactly: short id, byte sprite, UTF name, short level, int hp, two
                            // bytes, short width, short height, then kind and flag bytes. Progress
                            // is 10 + type * 5, so type 3 gives 25 and type 19 gives 105, which
                            // setProgress clamps to 100 while also replacing the status text.
                            for (int type = 0; type < GameCanvas.monsterTypeCount; ++type) {
                                Monster.typeIdTable[type] = GameLoader.inputStream.readShort();
                                Monster.spriteIdTable[type] = GameLoader.inputStream.readByte();
                                // A sprite id of 0 is stored as 1.
                                Monster.spriteIdTable[type] = ((Monster.spriteIdTable[type] == 0) ? (byte)1 : Monster.spriteIdTable[type]);
                                Monster.nameTable[type] = GameLoader.inputStream.readUTF();
                                Monster.characterLevelTable[type] = GameLoader.inputStream.readShort();
                                Monster.hpTable[type] = GameLoader.inputStream.readInt();
                                Monster.mountModelTable[type] = GameLoader.inputStream.readByte();
                                Monster.countryTable[type] = GameLoader.inputStream.readByte();
                                Monster.widthTable[type] = GameLoader.inputStream.readShort();
                                Monster.heightTable[type] = GameLoader.inputStream.readShort();
                                Monster.kindTable[type] = GameLoader.inputStream.readByte();
                                Monster.flagTable[type] = GameLoader.inputStream.readByte();
                                new StringBuffer().append(Monster.nameTable[type]).append(":  ").append(Monster.mountModelTable[type]).append(":").append(Monster.heightTable[type]).toString();
                                GameCanvas.doNothing();
                                setProgress(10 + type * 5);
                            }
                        }
                        // Each placed enemy in this list is just a short type id.
                        GameCanvas.monsterCount = GameLoader.inputStream.readByte();
                        new StringBuffer().append("怪： ").append(GameCanvas.monsterTypeCount).append(", ").append(GameCanvas.monsterCount).toString();
                        GameCanvas.doNothing();
                        if (GameCanvas.monsterCount > 0) {
                            GameCanvas.initEntities();
                            for (byte slot = 0; slot < GameCanvas.monsterCount; ++slot) {
                                final short typeId = GameLoader.inputStream.readShort();
                                // bind the placed enemy to the first type entry with the same id
                                for (byte type = 0; type < GameCanvas.monsterTypeCount; ++type) {
                                    // An id with no matching type leaves that slot unbound and off
                                    // mapObjects, yet the stream stays aligned because only the
                                    // short was read.
                                    if (typeId == Monster.typeIdTable[type]) {
                                        Monster.monsters[slot].setType(slot, type);
                                        GameCanvas.mapObjects.addElement(Monster.monsters[slot]);
                                        break;
                                    }
                                }
                            }
                            // Sprites load once, after every placement has its type set.
                            Monster.loadSprites();
                        }
                        GameLoader.statusText = "加载NPC数据";
                        GameCanvas.npcCount = GameLoader.inputStream.readByte();
                        new StringBuffer().append("。。。。。。。加载NPC数据。。。。。。。").append(GameCanvas.npcCount).toString();
                        GameCanvas.doNothing();
                        if (GameCanvas.npcCount > 0) {
                            GameCanvas.initNpcs();
                            // Each NPC record reads short id, UTF name, direction, action, short
                            // tile, speed, range, type, draw mode and a script flag, in that
                            // order.
                            for (byte slot = 0; slot < GameCanvas.npcCount; ++slot) {
                                final Npc npc = GameCanvas.npcs[slot];
                                final DataInputStream stream = GameLoader.inputStream;
                                // The slot index doubles as the NPC's sprite id.
                                npc.spriteId = slot;
                                npc.npcId = stream.readShort();
                                npc.name = stream.readUTF();
                                npc.direction = stream.readByte();
                                npc.action = stream.readByte();
                                npc.tileIndex = stream.readShort();
                                // the tile index is turned into pixel coordinates of the tile's bottom centre
                                npc.posX = (short)(npc.tileIndex % GameCanvas.currentMap.cols * 24 + 12);
                                npc.posY = (short)(npc.tileIndex / GameCanvas.currentMap.cols * 24 + 24);
                                npc.speed = stream.readByte();
                                npc.range = stream.readByte();
                                npc.type = stream.readByte();
                                npc.drawMode = stream.readByte();
                                System.out.println(new StringBuffer().append("npcdraw:").append(npc.drawMode).toString());
                                // A flag byte of 0 means a short length and that many bytes
                                // follow; readFully consumes them all so the next record starts in
                                // the right place.
                                npc.hasScript = stream.readByte() == 0;
                                npc.visible = true;
                                if (npc.hasScript) {
                                    final byte[] data = new byte[stream.readShort()];
                                    stream.readFully(data);
                                    new Sprite().loadFromBytes(data);
                                }
                                new StringBuffer().append("NPC：　").append(npc.name).append(", ").append(npc.tileIndex).toString();
                                GameCanvas.doNothing();
                                GameCanvas.mapObjects.addElement(GameCanvas.npcs[slot]);
                            }
                            Npc.loadNpcSprites();
                        }
                        // the portals after the NPCs: tile, name, flag (0 = open), the level below which it warns
                        final byte portals = GameLoader.inputStream.readByte();
                        // These four arrays are parallel and all sized by the same portal count,
                        // so index i describes one portal in each.
                        GameCanvas.currentMap.labelTiles = new short[portals];
                        GameCanvas.currentMap.labels = new String[portals];
                        GameLoader.mainGame.byteValues = new byte[portals];
                        GameLoader.mainGame.shortValues = new short[portals];
                        for (int i = 0; i < portals; ++i) {
                            GameCanvas.currentMap.labelTiles[i] = GameLoader.inputStream.readShort();
                            GameCanvas.currentMap.labels[i] = GameLoader.inputStream.readUTF();
                            GameLoader.mainGame.byteValues[i] = GameLoader.inputStream.readByte();
                            GameLoader.mainGame.shortValues[i] = GameLoader.inputStream.readShort();
                        }
                        // The count is set only after every entry is filled.
                        GameCanvas.currentMap.labelCount = portals;
                        // Reports map step 1 on the connection; a later message whose step byte is
                        // 1 is handled by the branch below.
                        GameCanvas.connection.sendMapStep((byte)1);
                        GameLoader.statusText = "NPC加载完毕";
                        break;
                    }
                    case 1: {
                        // Only when setting 4 equals 2 is packet 4200 sent, carrying a single zero
                        // byte.
                        if (ConfigStore.settings[4] == 2) {
                            GameLoader.statusText = "请求小地图";
                            final ByteArrayOutputStream packet = GameCanvas.connection.beginPacket(4200);
                            NetworkClient.writeByte(packet, 0);
                            GameCanvas.connection.endPacket(packet);
                        }
                        setProgress(90);
                        // Packet 3206 is sent with no body.
                        GameCanvas.connection.endPacket(GameCanvas.connection.beginPacket(3206));
                        GameLoader.statusText = "初始化数据";
                        ResourceCache.requestNextResource();
                        // Reaching 100 lets the next checkTimeout clear busy and threadStarted.
                        setProgress(100);
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Resets progress and the wait timer either way. With true it starts a LoadThread unless
     * threadStarted is already set; with false it only pauses the canvas.
     */
    public static void startLoad(final boolean startThread) {
        GameLoader.progress = 0;
        GameLoader.waitTicks = 0;
        if (startThread) {
            if (GameLoader.threadStarted) {
                return;
            }
            GameLoader.threadStarted = true;
            GameLoader.mainGame.targetCode = 0;
            GameLoader.statusText = "读取中...";
            GameLoader.progressGoal = 0;
            new LoadThread().start();
        }
        else {
            GameCanvas.paused = true;
        }
    }

    /**
     * Builds start-up state in a fixed order, raising progress by 10 at each stage. Resources
     * already present are kept: panel 0, the title image and both sprites.
     */
    private static void initGame() {
        GameLoader.busy = true;
        GameLoader.statusText = "游戏初始化";
        if (GameCanvas.panels[0] == null) {
            loadPak(0, "ui.pak");
        }
        // Panels past 0 are cleared so that phase 3 reloads them, since loadPak skips any slot
        // that is not null.
        for (int i = 1; i < GameCanvas.panels.length; ++i) {
            GameCanvas.panels[i] = null;
        }
        GameCanvas.effectSprite = null;
        if (GameCanvas.iconImage == null) {
            GameCanvas.iconImage = GameCanvas.loadImage("cover/title.png");
        }
        setProgress(10);
        if (GameCanvas.roleSprite == null) {
            GameCanvas.roleSprite = new Sprite("role.sprite");
        }
        setProgress(20);
        if (GameCanvas.rideSprite == null) {
            GameCanvas.rideSprite = new Sprite("ride.sprite");
        }
        setProgress(30);
        // Six rows of five shorts, each passed through Actor.resetArray before use.
        GameLoader.mainGame.gridData = new short[6][5];
        for (int i = 0; i < GameLoader.mainGame.gridData.length; ++i) {
            GameLoader.mainGame.gridData[i] = Actor.resetArray(GameLoader.mainGame.gridData[i]);
        }
        for (int i = 0; i < GameLoader.mainGame.slotOffsets.length; ++i) {
            GameLoader.mainGame.slotOffsets[i] = -125;
        }
        GameLoader.mainGame.choiceIndex = 0;
        setProgress(40);
        final PlayerUnit newPlayer = GameCanvas.player = new PlayerUnit();
        RandomUtil.randomInRange(0, 1);
        newPlayer.configureSlots(1, RandomUtil.randomInRange(0, 3), -1, -1, -1);
        // Built only after both sprites are guaranteed non-null by the checks above.
        GameLoader.actorRenderer = new Actor(GameCanvas.roleSprite, GameCanvas.rideSprite, (byte)1);
        GameCanvas.setActorAnimation(GameCanvas.player.sex, GameCanvas.player.job, GameLoader.mainGame.gridData[5], 19);
        GameLoader.mainGame.gridData[4] = Actor.resetArray(GameLoader.mainGame.gridData[4]);
        GameCanvas.rideSprite.moveTo(5, 0, GameLoader.mainGame.gridData[4]);
        final TileMap map = GameCanvas.currentMap = new TileMap(24);
        // The buffered option is on when config bit 1 is 0; the fourth flag is on unless bit 2 is
        // 1.
        final boolean buffered = ConfigStore.getBit(1) == 0;
        map.init(240, 320, buffered, ConfigStore.getBit(2) != 1, true);
        setProgress(50);
        GameCanvas.initNpcs();
        GameCanvas.initActors();
        GameLoader.mainGame.mainMenu = new PageController();
        setProgress(60);
        GameLoader.mainGame.infoView = new PageController();
        GameLoader.mainGame.buildChatPanel();
        setProgress(70);
        GameLoader.mainGame.initTeamArrays();
        GameLoader.mainGame.initSlots();
        setProgress(80);
        // Second attempt with a leading slash, reached only if the first load left the image null.
        if (GameCanvas.iconImage == null) {
            GameCanvas.iconImage = GameCanvas.loadImage("/cover/title.png");
        }
        setProgress(90);
        GameCanvas.loadTimeRecord();
        // A false result is treated as a first run and opens dialog type 8.
        if (!GameLoader.mainGame.loadPlayerRecord()) {
            GameLoader.mainGame.setDialog("您好，您是第一次进入我们的游戏，是否需要我们为您进行自动联网检测？", (byte)8);
        }
        GameCanvas.refreshSound(true);
        setProgress(100);
    }

    /**
     * Reads the map-info message in order: int map id, UTF name, zone byte, packed long state,
     * short flags, two skipped bytes and short spawn tile, then an optional tail. The id is
     * narrowed to a byte for currentLevel, so id 300 becomes 44.
     */
    private static void loadMapInfo() throws IOException {
        GameLoader.busy = true;
        GameLoader.statusText = "请求数据";
        GameLoader.mainGame.resetState(false);
        GameLoader.mainGame.targetCode = 0;
        GameLoader.mainGame.mapId = GameLoader.inputStream.readInt();
        GameCanvas.currentLevel = (byte) GameLoader.mainGame.mapId;
        GameCanvas.logoImage = null;
        GameCanvas.currentMap.name = GameLoader.inputStream.readUTF();
        GameCanvas.currentMap.zoneType = GameLoader.inputStream.readByte();
        ConfigStore.unpackState(GameLoader.inputStream.readLong());
        GameCanvas.currentMap.flags = GameLoader.inputStream.readShort();
        GameCanvas.refreshSound(false);
        GameLoader.inputStream.skipBytes(2);
        GameCanvas.currentMap.spawnTileIndex = GameLoader.inputStream.readShort();
        setProgress(20);
        // these trailing fields are optional in the message
        try {
            // If the stream ends partway, fields read before the failure keep their new values and
            // the rest keep their old ones.
            GameCanvas.currentMap.lastFlag = GameLoader.inputStream.readByte();
            GameLoader.hintText = GameLoader.inputStream.readUTF();
            GameCanvas.millisPerFrame = GameLoader.inputStream.readByte();
        }
        catch (Exception ex2) {}
        GameLoader.statusText = "加载地图";
        // When loadMap returns true, step 0 is sent and the method returns without setting
        // progress to 30.
        if (GameCanvas.currentMap.loadMap(GameCanvas.connection, GameLoader.mainGame.mapId, GameCanvas.mapObjects, "/map", "/tilesets")) {
            GameCanvas.connection.sendMapStep((byte)0);
            return;
        }
        setProgress(30);
    }

    private static void ensureTitleImage() {
        if (GameCanvas.iconImage == null) {
            GameCanvas.iconImage = GameCanvas.loadImage("/cover/title.png");
        }
    }

    /**
     * Dispatches on the shared phase. Every exception is caught and dropped, so a failed step just
     * leaves progress where it stopped.
     */
    public static synchronized void runLoadStep() {
        try {
            ensureTitleImage();
            switch (GameLoader.phase) {
                case -1: {
                    // Phase -1 sends a goal above 99 back to 0.
                    if (GameLoader.progressGoal > 99) {
                        GameLoader.progressGoal = 0;
                    }
                    break;
                }
                case 0: {
                    initGame();
                    return;
                }
                case 1: {
                    loadMapInfo();
                    return;
                }
                case 2: {
                    return;
                }
                case 3: {
                    GameLoader.busy = true;
                    GameLoader.statusText = "加载资源";
                    ResourceCache.open();
                    // Pack i goes into panels[i + 1], so item fills slot 1 and flag slot 8, with
                    // progress rising from 10 to 80.
                    final String[] packNames = {
                            "item", "icons", "face", "combat", "buff", "world", "load", "flag"
                    };
                    for (int i = 0; i < packNames.length; ++i) {
                        loadPak(i + 1, new StringBuffer().append(packNames[i]).append(".pak").toString());
                        setProgress((i + 1) * 10);
                    }
                    GameLoader.statusText = "加载动画";
                    if (GameCanvas.effectSprite == null) {
                        GameCanvas.effectSprite = new Sprite("effect.sprite");
                    }
                    if (GameCanvas.autoBattleSprite == null) {
                        GameCanvas.autoBattleSprite = new Sprite("seffect.sprite");
                    }
                    // A pending login stops at 99, so checkTimeout never reaches 100 here:
                    // progress goes 99, 101, back to 99, while the wait timer counts.
                    if (GameCanvas.loginPending) {
                        setProgress(99);
                        GameCanvas.loginPending = false;
                    }
                    else {
                        setProgress(100);
                    }
                    GameCanvas.connection.sendAccountInfo();
                    GameLoader.statusText = "通讯中...";
                    return;
                }
                case 5: {
                    // Since goals are clamped, a goal above 99 means 100; it is set to 100 again
                    // and the method returns.
                    if (GameLoader.progressGoal > 99) {
                        GameLoader.progressGoal = 100;
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs once per call, with limits measured in calls. Exactly one increment happens per call
     * while waitTicks is set: the 50000 limit applies when the connection is not waiting and the
     * 120000 limit when it is. At 100 ms per frame these are 500 and 1200 calls. Overrunning the
     * first shows a maintenance dialog; overrunning the second opens the reconnect menu.
     */
    public static void checkTimeout() {
        GameLoader.progress += 2;
        if (GameLoader.waitTicks != 0) {
            if (!GameCanvas.connection.waiting && ++GameLoader.waitTicks > 50000 / GameCanvas.millisPerFrame) {
                GameLoader.busy = false;
                GameLoader.threadStarted = false;
                GameLoader.waitTicks = 0;
                GameLoader.mainGame.setDialog("服务器在维护或网络无通讯", (byte)0);
                System.gc();
            }
            else if (GameCanvas.connection.waiting && ++GameLoader.waitTicks > 120000 / GameCanvas.millisPerFrame) {
                GameLoader.busy = false;
                GameLoader.threadStarted = false;
                GameLoader.waitTicks = 0;
                GameLoader.mainGame.showReconnectMenu();
                System.gc();
            }
        }
        // Animates the bar while waiting. With goal 30, progress climbs 32, 34 and so on up to
        // 100, then snaps back to 30 and starts the wait timer. If the goal is already 100,
        // progress snaps to 100 and the block below ends loading.
        if (GameLoader.progress > GameLoader.progressGoal && GameLoader.progress >= 100) {
            setProgress(GameLoader.progressGoal);
            if (GameLoader.waitTicks == 0) {
                GameLoader.waitTicks = 1;
            }
        }
        // Reaching 100 ends the load and clears every flag and the timer.
        if (GameLoader.progress >= 100) {
            GameLoader.busy = false;
            GameLoader.threadStarted = false;
            GameLoader.waitTicks = 0;
            System.gc();
        }
    }

    /**
     * Fill width is progress * 60 / 100, so 50 gives 30 pixels along a fixed track starting at x
     * 90. The status text gains one dot per four ticks, up to five at tick 23, and tickCounter
     * resets at 24. Hint lines are drawn upward from just above y, with the last line closest to
     * the bar.
     */
    public static void paintProgress(final Graphics graphics, final int x, final int y) {
        final int filledLength = GameLoader.progress * 60 / 100;
        String status = GameLoader.statusText;
        graphics.setColor(0, 26, 64);
        graphics.fillRoundRect(89, y - 1, 63, 4, 0, 360);
        graphics.setColor(9, 171, 246);
        graphics.drawLine(90, y, 90 + filledLength, y);
        graphics.setColor(22, 107, 233);
        graphics.drawLine(90, y + 1, filledLength + 90, y + 1);
        if (GameCanvas.tickCounter < 24) {
            for (int b = 0; b < GameCanvas.tickCounter / 4; ++b) {
                status = new StringBuffer().append(status).append(".").toString();
            }
        }
        else {
            GameCanvas.tickCounter = 0;
        }
        final String[] hintLines = PanelPainter.wrapText(GameCanvas.font, GameLoader.hintText, 220);
        for (int line = hintLines.length - 1; line >= 0; --line) {
            GameCanvas.drawFontText(graphics, hintLines[line], 120, y - GameCanvas.fontHeight * (hintLines.length - line), 16777215, 0, 17);
        }
        GameCanvas.drawFontText(graphics, status, 120, y + 2, 16777215, 0, 17);
    }

    /**
     * Places the bar one font height plus two pixels above the 320-pixel bottom edge.
     */
    public static void paintHint() {
        paintProgress(GameCanvas.graphics, 90, 320 - GameCanvas.fontHeight - 2);
    }

    /**
     * Sets goal and displayed progress together, so the bar jumps straight to the value. Values
     * above 100 become 100 and replace the status text; values below 0 are not clamped.
     */
    public static void setProgress(int progressGoal) {
        if (progressGoal > 100) {
            progressGoal = 100;
            GameLoader.statusText = "加载中...";
        }
        GameLoader.progressGoal = (byte)progressGoal;
        GameLoader.progress = (short)progressGoal;
    }

    /**
     * Loads a pack only into an empty slot, so calling it again for a filled index does nothing.
     */
    private static synchronized void loadPak(final int index, final String fileName) {
        if (GameCanvas.panels[index] == null) {
            (GameCanvas.panels[index] = new ImagePack(fileName)).load();
        }
    }
}
