import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);

    private static int defaultPort = 90;

    public static int frameRate = 90;

    public static String statusText = "0";
    private static String serverUrl = "http://wap.portal.example";
    private static String pendingPath = "";

    private static boolean backgroundHidden = false;

    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final byte fontHeight = (byte) font.getHeight();
    public static final byte charWidth = (byte) font.charWidth('\u7E41');

    public static String serverAddress = "localhost:28666~0";
    private static String backupHost = "203.0.113.10:7001~89";

    public static ImagePack[] panels = new ImagePack[9];

    public static Image backgroundImage, iconImage;
    public static Sprite mainMenu2;

    public static ImagePack assetBank = new ImagePack(), currentPanel;

    static byte frameScale;

    static MusicPlayer dialogBox;

    byte countdownSeconds = 0;

    public static Sprite dialog = null;
    public static Sprite assetsAlt, accountLink, panelBottom, panelCenter;

    public byte focusIndex2;

    // Flags
    public static boolean busy4;
    public static boolean confirmOpen;
    public static boolean active = true;
    public static boolean confirmOpen2;
    public static boolean giftOpen;
    public static boolean panelOpen;
    private static boolean debugMode;
    public static boolean bulkOpen;
    public static boolean busy2;
    public static boolean editing;
    private static boolean logEnabled;
    public static boolean busy3;
    public static boolean confirmOpen3;
    public static boolean busy;
    public static boolean confirmOpen4;
    private static boolean firstRun = true;
    public static boolean confirmed;
    public static boolean attachPending;
    public static boolean actionPending;
    public static boolean inventoryMode;
    private static boolean bannerShown;
    public static boolean buildChatForm;
    public static boolean busy5;
    public static boolean paused;
    public static boolean chatVisible;
    private static boolean commError;
    public static boolean listOpen;
    public static boolean dirty;
    public static boolean dialogOpen;
    public static boolean countdownActive;
    private static boolean inBattle;
    public static boolean animating2;
    public static boolean animating;
    public static boolean menuOpen;

    public static byte entityCount = 30;
    public static byte gap = 6;
    public static byte columnWidth = 10;
    public static byte cellSize = 12;
    private static ChoiceGroup categoryChoice;

    // highlight vars
    public static int highlightX, highlightY;

    public static int tickCounter;

    public static boolean blink = false;

    public boolean needsRedraw = true;

    public static int currentScreen = -1;
    private static int lastScreen = -1;

    public static Graphics graphics;

    protected static MIDlet midlet;
    private static boolean runAgain;

    private static Thread worker;

    public static StringBuffer textBuffer = new StringBuffer();

    // Vectors
    public Vector elementList = new Vector();

    public static Vector chatLines = new Vector();

    // colors
    public static int[] colors;

    static GameCanvas instance;

    static Image cursorImage;
    private static Image background;
    static Image logoImage;

    static GameMessageHandler connection;
    private static ScriptVm menuHandler;

    static TileMap mapA;
    static TileMap actionHandler;

    static PlayerUnit player;
    static Actor3[] actors;
    static Npc[] connections;

    private static int recordId;

    static byte maxPanel = 0;
    private static byte focusedRow;
    static byte rowCount;
    static boolean textMode;
    static boolean mailOpen = false;
    private byte itemCount;

    Vector itemList = new Vector();

    private static short seedShort;
    public static byte currentLevel;
    public static int score = 0, lives = 0;
    public static long startTime, elapsedTime;

    private static int delayCounter;

    static String playerName;

    static byte subMode;
    public static int amount;

    private byte mode;

    // Commands
    private Command okCommand;
    public Command backCommand;
    private Command helpCommand;
    private Command insertTaskCommand;
    private Command acceptCommand;
    private Command exitCommand;
    private Command cancelCommand;

    public Form form;

    TextField nameField, passwordField, confirmField, idField;
    ChoiceGroup choiceGroup1, choiceGroup2, choiceGroup3, choiceGroup4, choiceGroup5;

    // Data
    String account = "";
    String password = "";
    String footerText = "";
    int accountLevel;
    byte accountType;
    String labelText = "";
    byte currentMode;
    short[] shortValues;
    byte[] byteValues;
    byte[] extraBytes;
    boolean flagSet;

    private String[] fieldLabels, fieldValues;
    private byte itemCount3;
    short cursor;
    byte focusIndex;
    byte choiceIndex;
    private byte dragState;
    private byte dragX;
    private byte dragY;
    byte cursorRow, tickB;
    byte cursorColumn;
    private String[] dialogLines, dialogLines2;
    public String pendingCmd = "";

    private byte dirFlag;

    private byte dialogType = 0;

    public int selectedItem;
    public String guildName;
    int actionCode;
    private boolean dialogFlag;
    public byte dialogTimer = 0;

    private byte animStep = 0;
    private byte animTotal = 0;

    public short itemId;

    public int actionCode2;
    public int mapHeight;
    public short[][] gridData;

    String[] buffNames;
    short[] buffIcons;
    short[] buffValues;
    short[] buffColors;
    byte[] buffIconIndex;

    public short[] buffDurations, buffStacks;
    byte buffCount = 0;
    public PageController infoView;
    public PageController chatPanel;
    public PageController mainMenu;

    short[] cellTypes;
    byte[] cellMeta, cellLayer, cellAlpha;
    short[] edgeX, cooldowns;
    byte[] edgeFlags;
    short[] itemX, itemY;
    byte[] itemFlags;
    short[] itemIds;
    byte cellMode;
    public boolean cellsReady;
    private short[][] cooldowns2 = new short[2][];
    String[] labelsA;

    String[] inputOptions;

    byte[] characterInfo = new byte[3];
    String inputText = "";
    String[] names;
    byte[] dataA, dataB, dataC;
    short[] dataShorts;
    byte[] ranks, colFlags, cellStates, cellLocks;
    public String groupId = "";
    public short timeoutValue;
    public byte actionType = 4;
    String[] lineBuffer = new String[4];
    private byte effectColor;
    private byte cursorTimer;
    private byte effectStep = 6;
    private short offsetA = 0;
    private short cursorX;
    private short cursorY;

    public static Vector chatLines2 = new Vector();

    public static Vector chatNames = new Vector();
    public static Vector chatTimes = new Vector();
    public static Vector activeSessions = new Vector();
    public static Vector cacheVector = new Vector(200);
    public static Vector chatFlags = new Vector();
    public static Vector chatExtras = new Vector();

    public static String chatBuffer = new String();
    private short chatScrollTicks;
    short chatAge;
    private short scrollX;

    private String[] fallbackLabels = new String[3];
    byte stepCount = 0;

    public int coinCount;
    public int gold;
    public int reputation;
    public int points;
    int offsetY;
    byte itemCount2;
    Effect[] items;
    public int[] codes;
    public String[] goodsNames;
    public byte[] shopIconIndex;
    public byte[] levelsB;
    public byte[] flagsB;
    public int[] goodsPrices;

    private byte errorCode;
    public String noticeText = "";
    byte layerIndex;
    int[] itemCounts = new int[2];
    int[] attachmentValues = new int[12];
    byte[] itemGaugeValue = new byte[12];
    byte[] flagBuf = new byte[12];
    byte[] itemIds2 = new byte[12];
    short[] itemQuantities = new short[12];
    public String[] slotNames = new String[16];
    private byte[] pairBuf = new byte[6];

    int attachmentFee;
    int auctionId;
    int auctionPrice;

    int[] equipSlots;
    byte[] byteArrA, byteArrB, itemColorKeys;
    String[] itemNames, slotDescriptions;
    int[] amountBuf;

    private int listOffset, quantity, balance;
    String hint;

    private String[] menuLabels;
    private int menuTargetId;
    private byte menuIndex;
    private String errorText;
    private byte menuItemCount, menuMode;

    private byte listScroll;
    public static final int[] DIGIT_KEYS = { 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x02, 0x1000 };
    byte bonus;
    short enhanceLevel, lengthB;
    byte tierA, tierB, tierC;
    private byte refineMode;
    String effectText = "", descriptionText = "";
    short[] slotOffsets = new short[3];

    private int chatScrollOffset = 0;
    private short arcSpeed = 450;

    public static void refreshSound(boolean defaultTrack) {
        if (dirty) {
            dialogBox = new MusicPlayer();
            if (!dialogBox.isReleased()) {
                if (defaultTrack) {
                    dialogBox.start((byte) 0, (byte) 1, true);
                } else {
                    dialogBox.start(currentLevel, (byte) 1, true);
                }
            } else {
                dialogBox.release();
                if (defaultTrack) {
                    dialogBox.startAlt((byte) 0, (byte) 1, true);
                } else {
                    dialogBox.startAlt(currentLevel, (byte) 1, true);
                }
            }
            dialogBox.loop();
            dialogBox.resume();
        } else {
            if (dialogBox != null) dialogBox.stop();
        }
    }

    public static String expandQueued(String template, boolean consume) {
        // each "/-1" marker is replaced by the next queued chat line
        int markerPos = template.indexOf("/-1");
        String entry;

        while (markerPos != -1) {
            if (chatLines.size() == 0) break;
            entry = (String) chatLines.elementAt(0);
            template = new StringBuffer().append(template.substring(0, markerPos)).append(entry).append(template.substring(markerPos + 3)).toString();
            markerPos = template.indexOf("/-1", markerPos);
            if (consume) chatLines.removeElementAt(0);
        }

        return template;
    }

    public static final String fillTemplate(String template, String content) {
        // content is inserted after every '}'
        int start = 0, finish = 0;
        finish = template.indexOf('}', start);

        while (finish != -1) {
            finish = template.indexOf('}', start);
            if (finish == -1) break;
            template = new StringBuffer().append(template.substring(0, finish + 1)).append(content).append(template.substring(finish + 1)).toString();
            start = finish + 3;
        }

        return template;
    }

    public static final int drawDigits(Graphics graphics, Image image, int number, int x, int y, int width, int align) {
        if (align == 0) align = Graphics.TOP | Graphics.LEFT;

        int digits = 1, digit;
        int number2 = number;

        number = Math.abs(number);
        while (number > 9) { number /= 10; digits++; }

        int sy = 0, height = image.getHeight();
        number = number2;

        if ((align & Graphics.RIGHT) != 0) x -= width * digits;
        if ((align & Graphics.BOTTOM) != 0) y -= height;

        // the image is a strip of digit glyphs, each one width wide
        for (int i = 0; i < digits; i++) {
            digit = Math.abs(number % 10);
            number /= 10;
            GraphicsUtil.drawRegion(graphics, image, sy + width * digit, sy, width, height, 0, x + (digits - 1 - i) * width, y, align);
        }

        return digits * width;
    }

    public static final void drawLabel(Graphics g, String text, int x, int y, byte type, int anchor, boolean outline) {
        if (text == null) return;

        int c, c2;
        if (g != null) {
            if (type >= PanelPainter.colorPairs[0].length) {
                c = colors[4];
                c2 = -1;
            } else {
                c = PanelPainter.getPaletteColor((byte) 0, type);
                c2 = PanelPainter.getPaletteColor((byte) 1, type);
            }

            g.setFont(font);
            g.setColor(c);
            // settings[11] selects the outline style: 0 all sides, 2 none, otherwise two sides
            if (c != 0xFF0000 && ConfigStore.settings != null && ConfigStore.settings.length > 1 && c2 != -1) {
                if (outline) {
                    if (ConfigStore.settings[11] != 2) {
                        g.setColor(c2);
                        g.drawString(text, x + 1, y, anchor);
                        g.drawString(text, x, y + 1, anchor);
                    }
                    if (ConfigStore.settings[11] == 0) {
                        g.setColor(c2);
                        g.drawString(text, x - 1, y, anchor);
                        g.drawString(text, x, y - 1, anchor);
                    }
                }
            } else if (outline && c2 != -1) {
                g.setColor(c2);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x, y + 1, anchor);
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x, y - 1, anchor);
            }

            g.setColor(c);
            g.drawString(text, x, y, anchor);
        }
    }

    public static final void drawLabelOutlined(Graphics g, String text, int x, int y, int color, int anchor, boolean flag) {
        drawOutlinedText(g, text, x, y, color, -1, anchor, flag);
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor, boolean outline) {
        if (text == null) return;

        if (g != null) {
            g.setFont(font);
            // settings[11] selects the outline style: 0 all sides, 2 none, otherwise two sides
            if (ConfigStore.settings != null && ConfigStore.settings.length > 1 && outlineColor != -1) {
                if (outline) {
                    if (ConfigStore.settings[11] != 2) {
                        g.setColor(outlineColor);
                        g.drawString(text, x + 1, y, anchor);
                        g.drawString(text, x, y + 1, anchor);
                    }
                    if (ConfigStore.settings[11] == 0) {
                        g.setColor(outlineColor);
                        g.drawString(text, x - 1, y, anchor);
                        g.drawString(text, x, y - 1, anchor);
                    }
                }
            } else if (outline && outlineColor != -1) {
                g.setColor(outlineColor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x, y + 1, anchor);
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x, y - 1, anchor);
            }

            // a pending link row: underline it when focused and open it on touch
            if (textMode && text.length() != 0) {
                if (mailOpen) {
                    int w = text.length() * charWidth, startX;

                    Integer addX = new Integer(0);
                    if (focusedRow < instance.elementList.size()) {
                        try {
                            addX = (Integer) instance.elementList.elementAt(focusedRow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    startX = x + addX.intValue();
                    int lineY = fontHeight;

                    // links reaching x 213 wrap onto a second line
                    if (startX >= 213) {
                        int w2 = startX - (x + w);
                        if (focusedRow == rowCount) {
                            g.setColor(color);
                            g.drawLine(x, y + lineY, x + w, y + lineY);
                            g.drawLine(15, y + lineY + fontHeight + 5, w2 + 15, y + lineY + fontHeight + 5);
                            lineY++;
                            g.setColor(outlineColor);
                            g.drawLine(x, y + lineY, x + w, y + lineY);
                            g.drawLine(15, y + lineY + fontHeight + 5, w2 + 15, y + lineY + fontHeight + 5);
                        }

                        if (GameCanvas.isRectHighlighted(x, y, 213, GameCanvas.fontHeight) || GameCanvas.isRectHighlighted(27, y + GameCanvas.fontHeight, w2, GameCanvas.fontHeight)) {
                            focusedRow = rowCount;
                            instance.openViewItem();
                        }
                    } else {
                        if (focusedRow == rowCount) {
                            g.setColor(color);
                            g.drawLine(x, y + lineY, startX, y + lineY);
                            lineY++;
                            g.setColor(outlineColor);
                            g.drawLine(x, y + lineY, startX, y + lineY);
                        }

                        if (GameCanvas.isRectHighlighted(x, y, startX, GameCanvas.fontHeight)) {
                            focusedRow = rowCount;
                            instance.openViewItem();
                        }
                    }
                }

                rowCount++;
                textMode = false;
            }

            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    public static final void drawFontText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
        drawTextWithFont(g, text, font, x, y, color, outlineColor, anchor);
    }

    public static final void drawTextWithFont(Graphics g, String text, Font font, int x, int y, int color, int outlineColor, int anchor) {
        g.setFont(font);

        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);

            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
        }

        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static int getSelectionIndex() {
        return tickCounter;
    }

    public static final Image loadImage(String name) {
        try {
            if (!name.startsWith("/")) {
                name = new StringBuffer().append("/").append(name).toString();
            }

            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final void doNothing() {
    }

    public static final StringBuffer clearBuffer() {
        return textBuffer.delete(0, textBuffer.length());
    }

    public static void showScreen(int stackId) {
        currentScreen = 24;
        if (!firstRun) instance.resetState();
    }

    public static final boolean isSoundAllowed() {
        return ConfigStore.getBit(4) == 0;
    }

    public static boolean isRectHighlighted(int x, int y, int width, int height) {
        if (highlightX <= 0 && highlightY <= 0) return false;

        if (!isSoundAllowed())
            return false;

        return GraphicsUtil.inRect(x - 1, y - 1, width + 2, height + 2,
                highlightX, highlightY, 2, 2);
    }

    private static boolean isRectHighlightedAt(int x, int y, int width, int height,
              int highlightX, int highlightY) {
        if (highlightX <= 0 && highlightY <= 0) return false;

        if (!isSoundAllowed()) return false;

        return GraphicsUtil.inRect(3, y - 1, width + 2, height + 2, highlightX, highlightY, 2, 2);
    }

    public GameCanvas(MIDlet midlet) {
        Font.getFont(0, 1, 16);

        instance = this;

        GameCanvas.midlet = midlet;
        setFullScreenMode(true);

        if (menuHandler == null) menuHandler = new ScriptVm(this);

        worker = new Thread(this);

        // the bundled /remote.bin overrides the server address, version and portal settings
        DataInputStream in = null;
        String str1 = null;
        String str2 = null;

        try {
            in = new DataInputStream(new Object().getClass().getResourceAsStream("/remote.bin"));
            str1 = in.readUTF();
            statusText = new StringBuffer().append(in.readInt()).append(".").append(in.readInt()).toString();
            str2 = in.readUTF();
            serverUrl = in.readUTF();
            pendingPath = in.readUTF();
            backgroundHidden = in.readBoolean();
        } catch (Exception e) {
            str1 = null;
        } finally {
            try { in.close(); } catch (Exception _no) { }
        }

        frameScale = 90;

        serverAddress = str1 != null ? str1 : serverAddress;
        backupHost = str2 != null ? str2 : backupHost;
        System.out.println(new StringBuffer().append(serverAddress).append(",").append(statusText).append(",")
            .append(serverUrl).append(",").append(pendingPath).append(",").append(backgroundHidden)
            .toString());

        connection = new GameMessageHandler(serverAddress, 1, defaultPort);
        subMode = 0;
        ConfigStore.load();

        createOffscreen();

        initOptions();

        PanelPainter.loadTheme(ConfigStore.getBit(5));

        currentLevel = 0;
        initScreen(0);
    }

    public final void setCursor(short x, short y, byte color) {
        effectColor = color;
        cursorTimer = 12;
        cursorX = x;
        cursorY = y;
    }

    public final void sendState(int slot, int type, int state, short[] stateData)
    {
        sendStateRaw(type, state, stateData, 2);
    }

    public static void sendStateRaw(int type, int state, short[] stateData, int offset)
    {
        int cellX = offset + type * 24;
        int cellY = cellX + state * 48;

        if (cellY != stateData[1])
            GameLoader.actorRenderer.renderer.moveTo(cellY, 0, stateData);
    }

    private static boolean isAlphanumeric(String text, boolean allowUnderscore) {
        for (int i = 0; i < text.length(); i++) {
            char c2 = text.charAt(i);
            if (allowUnderscore) {
                if ((c2 < 'a' || c2 > 'z') &&
                        (c2 < 'A' || c2 > 'Z') &&
                        (c2 < '0' || c2 > '9') &&
                        c2 != '_') {
                    return false;
                }
            } else {
                if ((c2 < 'a' || c2 > 'z') &&
                        (c2 < 'A' || c2 > 'Z') &&
                        (c2 < '0' || c2 > '9')) {
                    return false;
                }
            }
        }

        return true;
    }

}
