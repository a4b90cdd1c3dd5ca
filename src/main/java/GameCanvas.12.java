import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);

    public static int frameRate;
    public static String statusText;
    private static String pendingPath;

    public static final Font font;
    public static final byte fontHeight;
    public static final byte charWidth;
    public static ImagePack[] panels;
    public static Image backgroundImage;
    public static Image iconImage;
    public static Sprite mainMenu2;

    static {
        frameRate = 90;
        statusText = "0";
        pendingPath = "";
        fontHeight = (byte) (font = Font.getFont(64, 0, 8)).getHeight();
        charWidth = (byte) font.charWidth('\u7e41');
        panels = new ImagePack[9];
    }

    static byte frameScale;
    byte countdownSeconds = 0;
    public static Sprite dialog;
    public static Sprite accountLink;
    public static boolean paused;
    public static boolean busy4;
    public static boolean active = true;
    public static boolean flagB;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean countdownActive;
    private static boolean animating2;
    public static boolean confirmOpen;
    public static boolean confirmOpen2;
    public static boolean giftOpen;
    public static boolean bulkOpen;
    public static boolean busy2;
    public static boolean editing;
    public static boolean confirmOpen3;
    public static boolean busy3;
    public static boolean animating;
    public static boolean attachPending;
    public static boolean actionPending;
    public static boolean flagR;
    public static boolean dirty;
    public static boolean colorMode;
    public static boolean inventoryMode;
    private static boolean commError;
    public static boolean inBattle;
    public static boolean flagX;
    public static byte entityCount = 30;
    public static byte gap = 6;
    public static byte columnWidth = 10;
    public static byte cellSize = 12;
    public static int highlightX;
    public static int highlightY;
    public static int tickCounter;
    public static boolean blink;
    public static int currentScreen = -1;
    private static int lastScreen = -1;
    public static Graphics graphics;
    public static StringBuffer textBuffer = new StringBuffer();
    public static int[] colors;
    static GameMessageHandler connection;
    private static MenuHandler menuHandler;
    static TileMap actionHandler;
    static PlayerUnit player;
    static Actor3[] actors;
    public static int score = 0;
    public static int lives = 0;
    public static long startTime;
    public static long elapsedTime;
    private static int delayCounter;
    static byte subMode;
    private byte mode;
    short cursor;
    byte focusIndex;
    byte cursorRow;
    private byte dialogType = 0;
    public int selectedItem;
    private byte animStep = 0;
    private byte animTotal = 0;
    public int actionCode2;
    public short[][] gridData;
    public PageController chatPanel;
    private short[][] cooldowns2 = new short[2][];
    String[] inputOptions;
    byte[] characterInfo = new byte[3];
    public static Vector chatNames = new Vector<>();
    public static Vector chatTimes = new Vector<>();
    public static String chatBuffer = new String();
    private short scrollX;
    Effect[] items;
    int[] itemCounts = new int[2];
    int[] attachmentValues = new int[12];
    byte[] itemGaugeValue = new byte[12];
    byte[] flagBuf = new byte[12];
    short[] itemQuantities = new short[12];
    public String[] slotNames = new String[16];
    int countA;
    int[] equipSlots;
    byte[] byteArrA;
    byte[] byteArrB;
    String[] itemNames;
    private int quantity;
    private int balance;
    String hint;
    private byte listScroll;
    private byte actionOffset;
    private byte elapsedTicks;
    String effectText = "";
    String descriptionText = "";
    byte bonus;
    short enhanceLevel;
    short lengthB;

    private void paintScreen(int screenId) {
        // While the loader is working, only its hint is drawn.
        if (screenId != 1 && (GameLoader.threadStarted || confirmOpen) && GameLoader.phase != 4) {
            GameLoader.checkTimeout();
            GameLoader.paintHint();
            if (commError) {
                drawBackdropDialog("通讯发生异常", UiTextTables.reconnectLabels);
            }
            if (isSoundAllowed()) {
                highlightX = 0;
                highlightY = 0;
            }
            return;
        } else {
            if (flagB) {
                if (player != null) {
                    player.centerCamera();
                    if (player.waiting && !GameLoader.threadStarted && !GameLoader.busy) {
                        player.processWaiting();
                    }
                    player.update();
                }
                if (Monster.monsters != null) {
                    for (int i2 = 0; i2 < Monster.monsters.length; ++i2) {
                        if (Monster.monsters[i2] != null) {
                            Monster.monsters[i2].refresh(Monster.monsters[i2].getStatus());
                        }
                    }
                }
                if (actors != null) {
                    for (int i2 = 0; i2 < columnWidth; ++i2) {
                        if (actors[i2] != null && actors[i2].enabled && !GameLoader.threadStarted && !GameLoader.busy) {
                            if (actors[i2].alternate) {
                                actors[i2].updateAlternate();
                            } else {
                                actors[i2].update();
                            }
                        }
                    }
                }
                final GameCanvas canvas = this;
                ++canvas.elapsedTicks;
                if (player != null && GameCanvas.frameScale * canvas.elapsedTicks / 1000 == 1) {
                    canvas.elapsedTicks = 0;
                    ++GameCanvas.delayCounter;
                }
                if (cooldowns2 != null) {
                    for (int i2 = 0; i2 < 2; ++i2) {
                        if (cooldowns2[i2] != null) {
                            for (int i3 = 0; i3 < cooldowns2[i2].length; ++i3) {
                                if (cooldowns2[i2][i3] > 0) {
                                    final short[] array = cooldowns2[i2];
                                    final int n = i3;
                                    --array[n];
                                }
                            }
                        }
                    }
                }
            }
            switch (screenId) {

                case 5: {
                    drawUpgradeMenu(true);
                    break;
                }

                case 12: {
                    drawUpgradeMenu(false);
                    break;
                }

                case 23: {
                    if (chatPanel != null) {
                        chatPanel.showCurrent();
                        break;
                    }
                }
                case 4:
                case 21:
                case 24:
                case 50:
                case 118:
                case 160:
                case 210:
                case 252: {
                    drawGameScreen();
                    break;
                }
                case 310:
                case 40: {
                    drawShortcutConfig();
                    break;
                }
                case 8: {
                    final GameCanvas canvas = this;
                    GameCanvas.graphics.setColor(16711935);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    if (GameCanvas.actionHandler != null) {
                        GameCanvas.actionHandler.drawTiles(GameCanvas.graphics, GameCanvas.player, 0, 0);
                        GameCanvas.actionHandler.drawObjects(GameCanvas.graphics, GameCanvas.player, 0, 0);
                    }
                    canvas.drawTitle("创建角色", 50, 3, 140);
                    canvas.drawPanel(165, 123);
                    final int n3 = 124 + 1;
                    final int n2 = 164 + 1;
                    final GameCanvas gameCanvas = canvas;
                    GameLoader.actorRenderer.configureSlots(gameCanvas.characterInfo[2], gameCanvas.characterInfo[0], -1, -1, -1);
                    GameLoader.actorRenderer.renderer.drawWithTable(n2, n3, gameCanvas.gridData[0], 0, GameLoader.actorRenderer.slotTable);
                    GameLoader.actorRenderer.renderer.advance(gameCanvas.gridData[0]);
                    if (GameLoader.actorRenderer.renderer.isFinished(gameCanvas.gridData[0])) {
                        if (GameCanvas.tickCounter / 16 % 2 == 0) {
                            gameCanvas.drawWithTableFlagHelper(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 8);
                        } else {
                            gameCanvas.drawWithTableFlagHelper(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 2);
                        }
                        if (PlayerUnit.calcOffset(gameCanvas.characterInfo[0], gameCanvas.characterInfo[1], gameCanvas.gridData[0], (byte) 2, (byte) 0) == 8) {
                            gameCanvas.drawWithTableFlagHelper(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 2);
                        } else {
                            ++gameCanvas.focusIndex;
                            if (gameCanvas.focusIndex > 2) {
                                gameCanvas.focusIndex = 0;
                                gameCanvas.drawWithTableFlagHelper(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 8);
                            }
                        }
                    }
                    canvas.drawAttributeRows(2, 52, 120, 130);
                    final GameCanvas gameCanvas2 = canvas;
                    PanelPainter.drawTiledFrame(GameCanvas.graphics, 2, 196, 236, 87, GameCanvas.colors[26], GameCanvas.colors[26]);
                    int textColor;
                    PanelPainter.currentColor = textColor = GameCanvas.colors[4];
                    if (ConfigStore.getBit(3) == 1) {
                        textColor = 16777215;
                    }
                    PanelPainter.drawScrollingColumn(GameCanvas.graphics, 20, 206, 64,
                            PanelPainter.wrapText(GameCanvas.font,
                                    ((gameCanvas2.cursor > 1) ? UiTextTables.classDescriptions[gameCanvas2.characterInfo[2]] : UiTextTables.nationDescriptions[gameCanvas2.characterInfo[0]]),
                                    220),
                            textColor, false);
                    canvas.drawBackdropDialog("创建", "返回");
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                    break;
                }
                case 9: {
                    drawCharacterSelect();
                    break;
                }
                case 11: {
                    final GameCanvas gameCanvas3 = this;
                    int color = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, UiTextTables.menuEntries[0], color, true);
                    gameCanvas3.drawTitledPanel(82, UiTextTables.menuEntries[1], UiTextTables.settingNames[0][gameCanvas3.cursor], GameCanvas.panels[0].getImage(0), 0);
                    PanelPainter.drawPanelFrame(GameCanvas.graphics, 6, 195, 229, 95, true);
                    GameCanvas.graphics.setColor(GameCanvas.colors[26]);
                    PanelPainter.drawStaticList(GameCanvas.graphics, 10, 205, PanelPainter.wrapText(GameCanvas.font, UiTextTables.hintTexts[0], 220), GameCanvas.colors[4]);
                    gameCanvas3.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 13: {
                    final GameCanvas gameCanvas4 = this;
                    dirty = false;
                    if (pendingPath != null && !pendingPath.equals("")) {
                        GameCanvas.graphics.setColor(16777215);
                        GameCanvas.graphics.fillRect(0, 0, 240, 320);
                        if (iconImage != null) {
                            GraphicsUtil.drawRegion(GameCanvas.graphics, iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 0, (240 - iconImage.getWidth()) / 2, 0, 20);
                        }
                        if (tickCounter < 15) {
                            break;
                        }
                    }
                    iconImage = null;
                    gameCanvas4.setState(1);
                    break;
                }
                case 22: {
                    initSellArrays();
                    break;
                }
                case 161: {
                    if (flagB) {
                        drawGameScreen();
                        break;
                    }
                }
                case 1: {
                    drawLoadingBar();
                    break;
                }
                case 39: {
                    final GameCanvas gameCanvas5 = this;
                    int color2 = GameCanvas.colors[26];
                    if (gameCanvas5.countA == 0) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "商店", color2, true);
                    } else if (gameCanvas5.countA == 1) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "商城", color2, true);
                    } else if (gameCanvas5.countA == 2) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "声望商城", color2, true);
                    } else if (gameCanvas5.countA == 4) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "积分兑换商城", color2, true);
                    }
                    byte max = (byte) (gameCanvas5.equipSlots.length / 9 + ((gameCanvas5.equipSlots.length % 9 > 0) ? 1 : 0));
                    final byte max2 = (byte) (gameCanvas5.items.length / 9 + ((gameCanvas5.items.length % 9 > 0) ? 1 : 0));
                    if (max < 3) {
                        max = 3;
                    }
                    gameCanvas5.drawCurrencyBar(255, true);
                    GameCanvas.graphics.setColor(GameCanvas.colors[19]);
                    GameCanvas.graphics.drawLine(6, 152, 234, 152);
                    GameCanvas.graphics.setColor(GameCanvas.colors[20]);
                    GameCanvas.graphics.drawLine(6, 153, 234, 153);
                    boolean b = false;
                    boolean b2 = false;
                    if (gameCanvas5.cursorRow - max >= 0) {
                        b = gameCanvas5.drawInventoryPageDetailed(32);
                        b2 = gameCanvas5.drawItemGrid(137, max, true);
                    } else {
                        b2 = gameCanvas5.drawItemGrid(137, max, true);
                        b = gameCanvas5.drawInventoryPageDetailed(32);
                    }
                    gameCanvas5.drawInventoryBar(255 + 5, max2, max, gameCanvas5.cursorRow - max == max2);
                    if (b || b2) {
                        gameCanvas5.drawMainMenu();
                        break;
                    }
                    gameCanvas5.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 0: {
                    GameCanvas.graphics.setColor(16777215);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    if (GameCanvas.menuHandler != null) {
                        GameCanvas.menuHandler.pause();
                        break;
                    }
                    break;
                }
                case 2:
                case 122: {
                    drawSettings();
                    break;
                }
                case 300: {
                    final GameCanvas gameCanvas7 = this;
                    int color4 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, "仓库", color4, true);
                    final byte max3 = (byte) (gameCanvas7.equipSlots.length / 9 + ((gameCanvas7.equipSlots.length % 9 > 0) ? 1 : 0));
                    final byte max5 = (byte) ((max3 < 3) ? 3 : max3);
                    gameCanvas7.drawCurrencyBar(255, false);
                    GameCanvas.graphics.setColor(GameCanvas.colors[19]);
                    GameCanvas.graphics.drawLine(6, 152, 234, 152);
                    GameCanvas.graphics.setColor(GameCanvas.colors[20]);
                    GameCanvas.graphics.drawLine(6, 153, 234, 153);
                    boolean b3 = false;
                    boolean b4 = false;
                    if (gameCanvas7.cursorRow - max5 >= 0) {
                        b4 = gameCanvas7.drawInventoryPage(32);
                        b3 = gameCanvas7.drawItemGrid(137, max5, true);
                    } else {
                        b3 = gameCanvas7.drawItemGrid(137, max5, true);
                        b4 = gameCanvas7.drawInventoryPage(32);
                    }
                    if (b4 || b3) {
                        gameCanvas7.drawMainMenu();
                        break;
                    }
                    gameCanvas7.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 30: {
                    drawCharacterInfo();
                    break;
                }
                case 35: {
                    drawTrade();
                    break;
                }
                case 53: {
                    final GameCanvas gameCanvas8 = this;
                    int color5 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, "游戏充值", color5, true);
                    gameCanvas8.drawHeader(GameCanvas.graphics, "内容待定", 120, 160, GameCanvas.colors[4], 17, false);
                    gameCanvas8.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 232: {
                    drawTopicOptions();
                    break;
                }
                case 41: {
                    final GameCanvas gameCanvas9 = this;
                    int color6 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, "流量统计", color6, true);
                    gameCanvas9.drawHeader(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("本次发送流量:").append(GameCanvas.score / 1024).append("K").toString(), 120, 50, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawHeader(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("本次接收流量:").append(GameCanvas.lives / 1024).append("K").toString(), 120, 70, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawHeader(GameCanvas.graphics, clearBuffer().append("总游戏时间:").append(GameCanvas.delayCounter / 3600).append("小时").append(GameCanvas.delayCounter % 3600 / 60).append("分").append(GameCanvas.delayCounter % 60).append("秒").toString(), 120, 100, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawHeader(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("累计发送流量:").append(GameCanvas.elapsedTime / 1024L).append("K").toString(), 120, 120, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawHeader(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("累计接收流量:").append(GameCanvas.startTime / 1024L).append("K").toString(), 120, 140, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 54: {
                    final GameCanvas gameCanvas10 = this;
                    int color7 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, "装备升级", color7, true);
                    int hex = GameCanvas.colors[33];
                    int color8 = GameCanvas.colors[15];
                    if (gameCanvas10.equipSlots[0] > 0) {
                        final int parseInt = Integer.parseInt(gameCanvas10.itemNames[0].substring(1, 3));
                        hex = PanelPainter.getColorByIndex(parseInt);
                        color8 = PanelPainter.getSpecialColor(parseInt);
                    }
                    PanelPainter.drawIconFrame(GameCanvas.graphics, 10, 45, hex, color8);
                    if (isSoundAllowed() && isRectHighlighted(10, 45, 18, 18)) {
                        gameCanvas10.cursor = 0;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 45, gameCanvas10.byteArrA[0], gameCanvas10.byteArrB[0], 20);
                        PanelPainter.drawMarkupText(GameCanvas.graphics, gameCanvas10.itemNames[0], 35, 45, 20, true);
                    } else {
                        PanelPainter.drawColoredText(GameCanvas.graphics, UiTextTables.equipmentUpgradeTexts[0][0], 35, 45, GameCanvas.colors[4], 20);
                    }
                    int hex2 = GameCanvas.colors[33];
                    int color9 = GameCanvas.colors[15];
                    if (gameCanvas10.equipSlots[0] > 0) {
                        final int parseInt2 = Integer.parseInt(gameCanvas10.itemNames[1].substring(1, 3));
                        hex2 = PanelPainter.getColorByIndex(parseInt2);
                        color9 = PanelPainter.getSpecialColor(parseInt2);
                    }
                    PanelPainter.drawIconFrame(GameCanvas.graphics, 10, 70, hex2, color9);
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 70, gameCanvas10.byteArrA[1], gameCanvas10.byteArrB[1], 20);
                        String name = new StringBuffer().append("").append(gameCanvas10.itemNames[1]).toString();
                        String levelTag = PanelPainter.formatColorTag((byte) 0);
                        if (gameCanvas10.enhanceLevel == 0) {
                            levelTag = PanelPainter.formatColorTag((byte) 24);
                            name = new StringBuffer().append(PanelPainter.formatColorTag((byte) 24)).append(name.substring(3)).toString();
                        }
                        PanelPainter.drawMarkupText(GameCanvas.graphics, new StringBuffer().append(name).append(" ").append(levelTag).append(gameCanvas10.enhanceLevel).append("/1").toString(), 35, 70, 20, true);
                    } else {
                        PanelPainter.drawColoredText(GameCanvas.graphics, UiTextTables.equipmentUpgradeTexts[0][1], 35, 70, GameCanvas.colors[4], 20);
                    }
                    int hex3 = GameCanvas.colors[33];
                    int color10 = GameCanvas.colors[15];
                    if (gameCanvas10.equipSlots[2] > 0) {
                        final int parseInt3 = Integer.parseInt(gameCanvas10.itemNames[2].substring(1, 3));
                        hex3 = PanelPainter.getColorByIndex(parseInt3);
                        color10 = PanelPainter.getSpecialColor(parseInt3);
                    }
                    PanelPainter.drawIconFrame(GameCanvas.graphics, 10, 95, hex3, color10);
                    if (isSoundAllowed() && isRectHighlighted(10, 95, 18, 18)) {
                        gameCanvas10.cursor = 1;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[2] > 0) {
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 95, gameCanvas10.byteArrA[2], gameCanvas10.byteArrB[2], 20);
                        PanelPainter.drawMarkupText(GameCanvas.graphics, new StringBuffer().append(gameCanvas10.itemNames[2]).append(" ").append(gameCanvas10.lengthB).append("/1").toString(), 35, 95, 20, true);
                    } else {
                        PanelPainter.drawColoredText(GameCanvas.graphics, UiTextTables.equipmentUpgradeTexts[0][2], 35, 95, GameCanvas.colors[4], 20);
                    }
                    final int n5 = 120;
                    final int n6 = 175;
                    final int buttonWidth = (GameCanvas.charWidth << 1) + 16;
                    final String text = "升级";
                    final int width = "升级".length() * GameCanvas.charWidth + 12;
                    final int n7 = 10 + buttonWidth / 2;
                    PanelPainter.drawCenteredLabel(GameCanvas.graphics, n7, n5, text, gameCanvas10.cursor == 2);
                    if (isRectHighlighted(n7, n5, text.length() * GameCanvas.charWidth + 16, GameCanvas.fontHeight + 10)) {
                        gameCanvas10.cursor = 2;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawColoredText(GameCanvas.graphics, new StringBuffer().append("成功率 ").append(gameCanvas10.bonus).append("%").toString(), width + 10 + 10, n5, GameCanvas.colors[4], 20);
                    }
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawColoredText(GameCanvas.graphics, new StringBuffer().append("效果: ").append(gameCanvas10.effectText).toString(), 14, 145, GameCanvas.colors[4], 20);
                    } else {
                        PanelPainter.drawColoredText(GameCanvas.graphics, "效果:", 14, 145, GameCanvas.colors[4], 20);
                    }
                    PanelPainter.drawPlainFrame(GameCanvas.graphics, 3, 170, 234, 122);
                    if (!attachPending) {
                        final String[] wrapText = PanelPainter.wrapText(GameCanvas.font, (gameCanvas10.cursor == 2 && gameCanvas10.equipSlots[0] > 0) ? gameCanvas10.descriptionText : UiTextTables.equipmentUpgradeTexts[1][gameCanvas10.cursor], 220);
                        final String[] format = new String[wrapText.length];
                        System.arraycopy(wrapText, 0, format, 0, format.length);
                        PanelPainter.drawScrollingColumn(GameCanvas.graphics, 10, n6, 145, format, GameCanvas.colors[4], false);
                    }
                    boolean b5 = false;
                    if (gameCanvas10.cursor != 2) {
                        PanelPainter.drawFocusRect(GameCanvas.graphics, 5, 43 + 50 * gameCanvas10.cursor, 230, 23, GameCanvas.colors[15]);
                    }
                    if (attachPending) {
                        b5 = gameCanvas10.drawItemGrid(n6 + 5, 0, false);
                    }
                    if (!attachPending) {
                        gameCanvas10.drawBackdropDialog((gameCanvas10.cursor == 2) ? "升级" : "添加", "返回");
                        if (gameCanvas10.cursor == 1 && gameCanvas10.equipSlots[2] > 0) {
                            gameCanvas10.drawBackdropDialog("重置", "返回");
                            break;
                        }
                        break;
                    } else {
                        if (b5) {
                            gameCanvas10.drawMainMenu();
                            break;
                        }
                        break;
                    }
                }
                case 36:
                case 37:
                case 38: {
                    final GameCanvas gameCanvas11 = this;
                    ++gameCanvas11.cursor;
                    if (gameCanvas11.cursor > 5) {
                        gameCanvas11.cursor = 0;
                    }
                    int color11 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, UiTextTables.mailLabels[(GameCanvas.currentScreen == 37) ? 1 : 0], color11, true);
                    int hex4 = GameCanvas.colors[4];
                    gameCanvas11.drawHeader(GameCanvas.graphics, UiTextTables.mailLabels[2], 10, 44 + 1, hex4, 20, false);
                    gameCanvas11.drawHeader(GameCanvas.graphics, UiTextTables.mailLabels[(GameCanvas.currentScreen == 37) ? 4 : 3], 10, 68, hex4, 20, false);
                    gameCanvas11.drawHeader(GameCanvas.graphics, UiTextTables.mailLabels[5], 10, 92, hex4, 20, false);
                    int hex5 = GameCanvas.colors[35];
                    GameCanvas.graphics.setColor(GameCanvas.colors[24]);
                    final int n8 = 20 + GameCanvas.font.stringWidth(UiTextTables.mailLabels[2]);
                    final int n9 = n8 + 30;
                    GameCanvas.graphics.fillRect(n8, 42 + 1, 240 - n9, GameCanvas.fontHeight + 2);
                    GameCanvas.graphics.fillRect(n8, 67 + 1, 240 - n9, GameCanvas.fontHeight + 2);
                    GameCanvas.graphics.fillRect(n8, 94 + 1, 240 - n9, 120);
                    GameCanvas.graphics.setColor(GameCanvas.colors[7]);
                    GameCanvas.graphics.drawRect(n8, 43, 240 - n9, GameCanvas.fontHeight + 2);
                    GameCanvas.graphics.drawRect(n8, 68, 240 - n9, GameCanvas.fontHeight + 2);
                    GameCanvas.graphics.drawRect(n8, 95, 240 - n9, 120);
                    GameCanvas.graphics.setColor(GameCanvas.colors[6]);
                    GameCanvas.graphics.drawRect(n8 - 1, 42, 240 - n9 + 2, GameCanvas.fontHeight + 4);
                    GameCanvas.graphics.drawRect(n8 - 1, 67, 240 - n9 + 2, GameCanvas.fontHeight + 4);
                    GameCanvas.graphics.drawRect(n8 - 1, 94, 240 - n9 + 2, 122);
                    int n10 = 0;
                    switch (gameCanvas11.focusIndex) {
                        case 0: {
                            n10 = 42 + 1;
                            break;
                        }
                        case 1: {
                            n10 = 67 + 1;
                            break;
                        }
                        case 2: {
                            n10 = 94 + 1;
                            break;
                        }
                    }
                    GameCanvas.graphics.setColor(16777215);
                    final short cursor = gameCanvas11.cursor;
                    final int n11 = n10;
                    final int n12 = n8 + 3;
                    // Blinking text cursor in the focused field
                    if (2 < cursor) {
                        GameCanvas.graphics.drawLine(n12, n11, n12, n11 + 20);
                    }
                    gameCanvas11.drawHeader(GameCanvas.graphics, gameCanvas11.slotNames[0], n8 + 3, 44, hex5, 20, false);
                    gameCanvas11.drawHeader(GameCanvas.graphics, gameCanvas11.slotNames[1], n8 + 3, 70, hex5, 20, false);
                    gameCanvas11.drawScrollBarLeft(GameCanvas.graphics, 225, 95, 120, gameCanvas11.actionOffset, gameCanvas11.listScroll);
                    gameCanvas11.listScroll = PanelPainter.drawPagedList(GameCanvas.graphics, n8 + 3, 97, 159, 108, gameCanvas11.inputOptions, gameCanvas11.actionOffset, false, hex5);
                    int hex6 = GameCanvas.colors[4];
                    gameCanvas11.drawHeader(GameCanvas.graphics, UiTextTables.mailLabels[7], 10, 226, hex6, 20, false);
                    gameCanvas11.drawHeader(GameCanvas.graphics, UiTextTables.mailLabels[8], 10, 255, hex6, 20, false);
                    int hex7 = GameCanvas.colors[35];
                    GameCanvas.graphics.setColor(GameCanvas.colors[24]);
                    GameCanvas.graphics.fillRect(n8, 226, 240 - n9, 20);
                    GameCanvas.graphics.fillRect(n8, 254, 240 - n9, 20);
                    GameCanvas.graphics.setColor(GameCanvas.colors[7]);
                    GameCanvas.graphics.drawRect(n8, 226, 240 - n9, 20);
                    GameCanvas.graphics.drawRect(n8, 254, 240 - n9, 20);
                    GameCanvas.graphics.setColor(GameCanvas.colors[6]);
                    GameCanvas.graphics.drawRect(n8 - 1, 225, 240 - n9, 22);
                    GameCanvas.graphics.drawRect(n8 - 1, 253, 240 - n9, 22);
                    gameCanvas11.drawHeader(GameCanvas.graphics, new StringBuffer().append(gameCanvas11.itemCounts[0]).append("").toString(), n8 + 3, 226, hex7, 20, false);
                    if (gameCanvas11.attachmentValues[0] > 0 && gameCanvas11.itemQuantities[0] > 0) {
                        final int parseInt = Integer.parseInt(gameCanvas11.slotNames[3].substring(1, 3));
                        final int colorByIndex = PanelPainter.getColorByIndex(parseInt);
                        final int specialColor = PanelPainter.getSpecialColor(parseInt);
                        PanelPainter.drawColorRect(GameCanvas.graphics, n8, 255 - 1, 20, 20, colorByIndex, specialColor);
                    } else {
                        PanelPainter.drawColorRect(GameCanvas.graphics, n8, 255 - 1, 20, 20, GameCanvas.colors[16], GameCanvas.colors[17]);
                    }
                    if (gameCanvas11.attachmentValues[0] > 0 && gameCanvas11.itemQuantities[0] > 0) {
                        PanelPainter.drawModelSprite(GameCanvas.graphics, n8 + 1, 255, gameCanvas11.itemGaugeValue[0], gameCanvas11.flagBuf[0], 20);
                    }
                    GameCanvas.graphics.setColor(hex7);
                    PanelPainter.currentColor = hex7;
                    String str = "无";
                    if (gameCanvas11.itemQuantities[0] > 0) {
                        final String attachmentText = new StringBuffer().append(PanelPainter.wrapText(GameCanvas.font, gameCanvas11.slotNames[3], 224)[0]).append(PanelPainter.formatColorTag((byte) 0)).append(gameCanvas11.itemQuantities[0]).append(" 个").toString();
                        PanelPainter.drawMarkupText(GameCanvas.graphics, attachmentText, n8 + 18 + 2, 255, 20, true);
                    } else {
                        PanelPainter.drawMarkupText(GameCanvas.graphics, str, n8 + 18 + 2, 255, 20, false);
                    }
                    gameCanvas11.drawMainMenu();
                    if (attachPending) {
                        PanelPainter.drawFilledBox(GameCanvas.graphics, 3, 105, 234, 90, GameCanvas.colors[26]);
                        gameCanvas11.drawItemGrid(100, 0, false);
                        break;
                    }
                    break;
                }
                case 56: {
                    drawRefineScreen();
                    break;
                }
                case 57: {
                    drawInlayScreen();
                    break;
                }
                case 60: {
                    drawSeatAttributes();
                    break;
                }
                case 61: {
                    drawPaletteScreen();
                    break;
                }
                case 255: {
                    drawUploadRecord();
                    break;
                }
                case -100: {
                    GameCanvas.menuHandler.pause();
                    break;
                }
                case 230: {
                    drawTopicVote();
                    break;
                }
                case 233: {
                    drawOptionInput("单项选择");
                    break;
                }
                case 234: {
                    drawOptionInput("多项选择");
                    break;
                }
                case 111: {
                    drawMenuSelect();
                    break;
                }
                case 112: {
                    drawSettingsPanel();
                    break;
                }
                case 113: {
                    drawOptionMenu2();
                    break;
                }
                case 121: {
                    refreshState();
                    break;
                }
            }
        }
        if (countdownActive) {
            final GameCanvas canvas2 = this;
            final int n16 = canvas2.countdownSeconds - GameCanvas.tickCounter * GameCanvas.frameScale / 1000;
            PanelPainter.drawPlainFrame(GameCanvas.graphics, 10, 120 - 5, 219, GameCanvas.fontHeight + 10);
            GameCanvas.graphics.setColor(GameCanvas.colors[4]);
            GameCanvas.graphics.drawString(new StringBuffer().append("倒计时").append(n16).append(" ").append("秒").toString(), 120, 120, 17);
            if (n16 <= 0) {
                countdownActive = false;
            }
        }
        if (dialogOpen) {
            drawOptionMenu();
        }
        if (animating2) {
            final GameCanvas canvas3 = this;
            if (canvas3.animTotal <= 0) {
                animating2 = false;
            } else if (canvas3.animStep < canvas3.animTotal) {
                final GameCanvas gameCanvas12 = canvas3;
                ++gameCanvas12.animStep;
                PanelPainter.drawProgress(GameCanvas.graphics, canvas3.animStep, canvas3.animTotal);
            } else {
                canvas3.animStep = canvas3.animTotal;
                busy4 = (animating2 = false);
                if (giftOpen) {
                    GameCanvas.player.reset();
                    GameCanvas.connection.clearPending();
                    canvas3.actionCode2 = 0;
                    giftOpen = false;
                    paused = false;
                }
            }
            GameCanvas.subMode = 0;
        } else {
            drawHintBubble();
            drawMessageBox();
            final GameCanvas canvas4 = this;
            final int n17 = 160 + GameCanvas.fontHeight;
            // Scrolling ticker message
            if (GameCanvas.chatBuffer != null && !GameCanvas.chatBuffer.equals("")) {
                final String string = new StringBuffer().append(PanelPainter.formatColorTag((byte) 0)).append(GameCanvas.chatBuffer).toString();
                if (canvas4.scrollX < GameCanvas.font.stringWidth(string) + 240) {
                    int n18 = 3;
                    if (ConfigStore.settings != null) {
                        switch (ConfigStore.settings[19]) {
                            case 1: {
                                n18 = 6;
                                break;
                            }
                            case 2: {
                                n18 = 9;
                                break;
                            }
                        }
                    }
                    canvas4.scrollX += (short) n18;
                    final int n19 = 240 - canvas4.scrollX;
                    PanelPainter.drawCachedBackdrop(GameCanvas.graphics, 0, n17, 240, GameCanvas.fontHeight + 4, GameCanvas.colors[50], GameCanvas.colors[49]);
                    PanelPainter.drawMarkupText(GameCanvas.graphics, string, n19, n17 + 2, 20, true);
                } else {
                    canvas4.scrollX = 0;
                    GameCanvas.chatBuffer = null;
                }
            } else {
                canvas4.scrollX = 0;
            }
            updateRecoveryDialog();
            // Waiting indicator with request timeout
            if (paused) {
                final Image image = GameCanvas.panels[0].getImage(28);
                GraphicsUtil.drawRegion(GameCanvas.graphics, image, GameCanvas.tickCounter / 4 % 2 * image.getHeight(), 0, image.getHeight(), image.getHeight(), 0, 200, 40, 20);
                if (screenId == 35) {
                    if (++GameLoader.progress > 100000 / GameCanvas.frameScale) {
                        paused = false;
                        GameLoader.progress = 0;
                        GameCanvas.connection.forwardRequest(GameCanvas.connection, "S:13101&5&" + selectedItem);
                        resetState();
                        setDialog("网络超时,交易失败!", (byte) 0);
                    }
                } else if (++GameLoader.progress > 30000 / GameCanvas.frameScale) {
                    paused = false;
                    GameLoader.progress = 0;
                    GameCanvas.connection.clearPending();
                }
            }
        }
        // Quantity input dialog
        if (GameCanvas.animating) {
            final GameCanvas canvas5 = this;
            final String[] wrapText3 = PanelPainter.wrapText(GameCanvas.font, canvas5.hint, 206);
            final int n21 = wrapText3.length * (GameCanvas.fontHeight + 2) + 4;
            PanelPainter.drawPlainFrame(GameCanvas.graphics, 10, 120 - 15, 220, n21 + 45 + 45);
            PanelPainter.drawScrollingColumn(GameCanvas.graphics, 27, 112, 100, wrapText3, GameCanvas.colors[4], false);
            PanelPainter.drawColorRect(GameCanvas.graphics, 12 + 16 + 0, n21 + 120 + 12, 50, GameCanvas.fontHeight + 2, GameCanvas.colors[27], GameCanvas.colors[4]);
            if (isSoundAllowed() && isRectHighlighted(12 + 16 + 0, n21 + 120 + 12, 50, GameCanvas.fontHeight + 2)) {
                GameCanvas.lastScreen = GameCanvas.currentScreen;
                canvas5.showScreen(canvas5.mode = 31);
            }
            canvas5.drawHeader(GameCanvas.graphics, new StringBuffer().append("").append(canvas5.quantity).toString(), 12 + 60 + 0, n21 + 120 + 31, GameCanvas.colors[4], 40, false);
            canvas5.drawHeader(GameCanvas.graphics, new StringBuffer().append(" / ").append(canvas5.balance).toString(), 12 + 68 + 0, n21 + 120 + 31, GameCanvas.colors[4], 36, false);
            PanelPainter.drawCenteredLabel(GameCanvas.graphics, 60, n21 + 120 + 40, "确定", false);
            PanelPainter.drawCenteredLabel(GameCanvas.graphics, 160, n21 + 120 + 40, "取消", false);
            if (isSoundAllowed() && isRectHighlighted(12 + 18 + 0, n21 + 120 + 40, 60, GameCanvas.fontHeight + 2)) {
                canvas5.handleKey(262144);
            }
            if (isSoundAllowed() && isRectHighlighted(12 + 118 + 0, n21 + 120 + 40, 60, GameCanvas.fontHeight + 2)) {
                canvas5.handleKey(524288);
            }
        }
        if (busy && (dialogType == 7 || dialogType == 8 || dialogType == 2 || dialogType == 0 || dialogType == 4)) {
            drawConfirmDialog();
        }
        // Queued popup messages with their remaining display time
        if (!GameCanvas.chatNames.isEmpty()) {
            final String text2 = (String) GameCanvas.chatNames.elementAt(0);
            int intValue = (Integer) GameCanvas.chatTimes.elementAt(0);
            PanelPainter.drawLabelCentered(GameCanvas.graphics, 120, 160, text2);
            GameCanvas.chatTimes.setElementAt(new Integer(--intValue), 0);
            if (intValue < 0) {
                GameCanvas.chatNames.removeElementAt(0);
                GameCanvas.chatTimes.removeElementAt(0);
            }
        }
        if (commError) {
            drawBackdropDialog("通讯发生异常", UiTextTables.reconnectLabels);
        }
        if (isSoundAllowed()) {
            highlightX = 0;
            highlightY = 0;
        }
        if (flagX) {
            GameCanvas.graphics.setColor(6310728);
            GameCanvas.graphics.fillRect(0, 180 - 45, 240, 70);
            String str2 = "正在初始化网络配置";
            for (int i4 = 0; i4 < GameCanvas.tickCounter % 20; ++i4) {
                if (i4 % 4 == 0) {
                    str2 = new StringBuffer().append(str2).append(".").toString();
                }
            }
            drawStyledText(GameCanvas.graphics, str2, 240 - GameCanvas.font.stringWidth(str2) >> 1, 140, (byte) 0, 20, true);
            final String str3 = "首次联网需时较长";
            drawStyledText(GameCanvas.graphics, str3, 240 - GameCanvas.font.stringWidth(str3) >> 1, 160, (byte) 0, 20, true);
            final String str4 = "请耐心等待";
            drawStyledText(GameCanvas.graphics, str4, 240 - GameCanvas.font.stringWidth(str4) >> 1, 180, (byte) 0, 20, true);
        }
    }

}
