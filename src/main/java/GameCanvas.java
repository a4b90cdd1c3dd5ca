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
import java.io.ByteArrayOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import java.io.ByteArrayInputStream;
import javax.microedition.rms.RecordStore;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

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

    static byte millisPerFrame;

    static MusicPlayer musicPlayer;

    byte countdownSeconds = 0;

    public static Sprite roleSprite = null;
    public static Sprite effectSprite, autoBattleSprite, rideSprite, mountSprite;

    public byte slowFrameCount;

    // Flags
    public static boolean waitingOnRequest;
    public static boolean enteringMap;
    public static boolean active = true;
    public static boolean loginPending;
    public static boolean giftOpen;
    public static boolean panelOpen;
    private static boolean rememberPassword;
    public static boolean bulkOpen;
    public static boolean shopOrderSent;
    public static boolean editing;
    private static boolean hotSaleFocused;
    public static boolean coverRechargeOpened;
    public static boolean allocatingPoints;
    public static boolean busy;
    public static boolean confirmOpen4;
    private static boolean firstRun = true;
    public static boolean confirmed;
    public static boolean attachPending;
    public static boolean actionPending;
    public static boolean inventoryMode;
    private static boolean bannerShown;
    public static boolean buildChatForm;
    public static boolean chatPanelEntered;
    public static boolean paused;
    public static boolean quickEntry;
    private static boolean commError;
    public static boolean listOpen;
    public static boolean musicOn;
    public static boolean dialogOpen;
    public static boolean countdownActive;
    public static boolean inBattle;
    public static boolean timeBarShown;
    public static boolean quantityInputOpen;
    public static boolean menuOpen;

    public static byte monsterTypeCount = 30;
    public static byte monsterCount;
    public static byte gap = 6;
    public static byte actorCount = 10;
    public static byte npcCount = 12;
    private static ChoiceGroup channelChoice;

    // highlight vars
    public static int pointerX, pointerY;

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
    /** the links of the lines 查看信息 shows (screen 32): entryType the link's type, value its id */
    Vector links = new Vector();

    public static Vector chatLinks = new Vector();

    // colors
    public static int[] colors;

    static GameCanvas instance;

    static Image cursorImage;
    private static Image background;
    static Image logoImage;

    static GameMessageHandler connection;
    private static ScriptVm scriptVm;

    static TileMap currentMap;
    static TileMap pageMap;

    static PlayerUnit player;
    static Actor3[] actors;
    static Npc[] npcs;

    private static int scriptId;

    static byte maxPanel = 0;
    private static byte focusedRow;
    static byte rowCount;
    static boolean textMode;
    static boolean mailOpen = false;
    byte castingSlot;

    Vector itemList = new Vector();

    private static short framesPerSecond;
    public static byte currentLevel;
    public static int bytesSent = 0, bytesReceived = 0;
    public static long totalBytesReceived, totalBytesSent;

    private static int delayCounter;

    static String playerName;

    static byte subMode;
    public static int amount;

    private byte mode;

    // Commands
    private Command okCommand;
    public Command backCommand;
    private Command insertEmoteCommand;
    private Command insertTaskCommand;
    private Command insertItemCommand;
    private Command presetPhraseCommand;
    private Command insertColorCommand;

    public Form form;

    TextField nameField, passwordField, confirmField, idField;
    ChoiceGroup choiceGroup1, qualityChoice, sortChoice, jobChoice, bodyPartChoice;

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
    private byte addedOptionCount;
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
    public String dialogArgument;
    int actionCode;
    private boolean dialogFlag;
    public byte dialogTimer = 0;

    private byte animStep = 0;
    private byte animTotal = 0;

    public short itemId;

    public int targetCode;
    public int mapId;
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

    short[] quickIds;
    byte[] quickIconPacks, quickIcons, quickRanges;
    short[] quickCooldowns, cooldowns;
    byte[] quickCastTimes;
    short[] quickAmounts, itemY;
    byte[] quickTargetTypes;
    short[] itemIds;
    byte cellMode;
    public boolean cellsReady;
    private short[][] cooldowns2 = new short[2][];
    String[] labelsA;

    String[] inputOptions;

    byte[] characterInfo = new byte[3];
    String inputText = "";
    String[] roleNames;
    byte[] roleNations, roleJobs, roleSexes;
    short[] roleLevels;
    byte[] roleAppearance2, roleAppearance1, roleStates, roleAppearance3;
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

    public static Vector chatLogLines = new Vector();

    public static Vector popupTexts = new Vector();
    public static Vector popupFrames = new Vector();
    public static Vector activeSessions = new Vector();
    public static Vector mapObjects = new Vector(200);
    public static Vector noticeTexts = new Vector();
    public static Vector noticeFrames = new Vector();

    public static String tickerText = new String();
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
    byte bagItemCount;
    Effect[] items;
    public int[] hotSaleIds;
    public String[] goodsNames;
    public byte[] shopIconIndex;
    public byte[] hotSaleQualities;
    public byte[] hotSaleIconPacks;
    public int[] goodsPrices;

    private byte hotSaleIndex;
    public String noticeText = "";
    byte layerIndex;
    int[] itemCounts = new int[2];
    int[] attachmentValues = new int[12];
    byte[] tradeItemIconPacks = new byte[12];
    byte[] tradeItemIcons = new byte[12];
    byte[] tradeItemQualities = new byte[12];
    short[] itemQuantities = new short[12];
    public String[] slotNames = new String[16];
    private byte[] pairBuf = new byte[6];

    int attachmentFee;
    int auctionId;
    int auctionPrice;

    int[] equipSlots;
    byte[] itemIconPacks, itemIcons, itemColorKeys;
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
    byte successRate;
    short stoneCount, charmCount;
    byte tierA, tierB, tierC;
    private byte refineMode;
    String effectText = "", descriptionText = "";
    short[] slotOffsets = new short[3];

    private int chatScrollOffset = 0;
    private short arcSpeed = 450;

    public static void refreshSound(boolean defaultTrack) {
        if (musicOn) {
            if (musicPlayer != null) musicPlayer.release();   // the track playing gives way to the new one
            musicPlayer = new MusicPlayer();
            if (!musicPlayer.isReleased()) {
                if (defaultTrack) {
                    musicPlayer.start((byte) 0, (byte) 1, true);
                } else {
                    musicPlayer.start(currentLevel, (byte) 1, true);
                }
            } else {
                musicPlayer.release();
                if (defaultTrack) {
                    musicPlayer.startAlt((byte) 0, (byte) 1, true);
                } else {
                    musicPlayer.startAlt(currentLevel, (byte) 1, true);
                }
            }
            musicPlayer.loop();
            musicPlayer.resume();
        } else {
            if (musicPlayer != null) musicPlayer.stop();
        }
    }

    public static String expandQueued(String template, boolean consume) {
        // each "/-1" marker is replaced by the next queued chat line
        int markerPos = template.indexOf("/-1");
        String entry;

        while (markerPos != -1) {
            if (chatLinks.size() == 0) break;
            entry = (String) chatLinks.elementAt(0);
            template = new StringBuffer().append(template.substring(0, markerPos)).append(entry).append(template.substring(markerPos + 3)).toString();
            markerPos = template.indexOf("/-1", markerPos);
            if (consume) chatLinks.removeElementAt(0);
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

    public static final void drawPlainLabel(Graphics g, String text, int x, int y, int color, int anchor, boolean flag) {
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

                        if (GameCanvas.isRectTouched(x, y, 213, GameCanvas.fontHeight) || GameCanvas.isRectTouched(27, y + GameCanvas.fontHeight, w2, GameCanvas.fontHeight)) {
                            focusedRow = rowCount;
                            instance.updateViewCommand();
                        }
                    } else {
                        if (focusedRow == rowCount) {
                            g.setColor(color);
                            g.drawLine(x, y + lineY, startX, y + lineY);
                            lineY++;
                            g.setColor(outlineColor);
                            g.drawLine(x, y + lineY, startX, y + lineY);
                        }

                        if (GameCanvas.isRectTouched(x, y, startX, GameCanvas.fontHeight)) {
                            focusedRow = rowCount;
                            instance.updateViewCommand();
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

    public static int getTickCounter() {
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

    public static void returnToGameMenu(int stackId) {
        currentScreen = 24;
        if (!firstRun) instance.resetState();
    }

    public static final boolean isTouchEnabled() {
        return ConfigStore.getBit(4) == 0;
    }

    public static boolean isRectTouched(int x, int y, int width, int height) {
        if (pointerX <= 0 && pointerY <= 0) return false;

        if (!isTouchEnabled())
            return false;

        return GraphicsUtil.overlaps(x - 1, y - 1, width + 2, height + 2,
                pointerX, pointerY, 2, 2);
    }

    private static boolean isRectTouchedAt(int x, int y, int width, int height,
              int pointerX, int pointerY) {
        if (pointerX <= 0 && pointerY <= 0) return false;

        if (!isTouchEnabled()) return false;

        return GraphicsUtil.overlaps(3, y - 1, width + 2, height + 2, pointerX, pointerY, 2, 2);
    }

    public GameCanvas(MIDlet midlet) {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        instance = this;

        GameCanvas.midlet = midlet;
        setFullScreenMode(true);

        if (scriptVm == null) scriptVm = new ScriptVm(this);

        worker = new Thread(this);

        // the bundled /remote.bin overrides the server address, version and portal settings
        DataInputStream in = null;
        String remoteAddress = null;
        String remoteBackupHost = null;

        try {
            in = new DataInputStream(getClass().getResourceAsStream("/remote.bin"));
            remoteAddress = in.readUTF();
            statusText = new StringBuffer().append(in.readInt()).append(".").append(in.readInt()).toString();
            remoteBackupHost = in.readUTF();
            serverUrl = in.readUTF();
            pendingPath = in.readUTF();
            backgroundHidden = in.readBoolean();
        } catch (Exception e) {
            remoteAddress = null;
        } finally {
            try { in.close(); } catch (Exception _no) { }
        }

        millisPerFrame = 90;

        serverAddress = remoteAddress != null ? remoteAddress : serverAddress;
        backupHost = remoteBackupHost != null ? remoteBackupHost : backupHost;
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
        setTargetState(0);
    }

    public final void setCursor(short x, short y, byte color) {
        effectColor = color;
        cursorTimer = 12;
        cursorX = x;
        cursorY = y;
    }

    public final void setStandingAnimation(int nation, int sex, int job, short[] animState)
    {
        setActorAnimation(sex, job, animState, 2);
    }

    public static void setActorAnimation(int sex, int job, short[] animState, int baseAnimation)
    {
        int sexAnimation = baseAnimation + sex * 24;
        int animation = sexAnimation + job * 48;

        if (animation != animState[1])
            GameLoader.actorRenderer.renderer.moveTo(animation, 0, animState);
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

  public static Sprite categorySprite;
  public static boolean confirmMode;
  private String[] dialogTexts;
  private String[] dialogItems;
  private byte tabletSlotCount;
  private byte macroRow;
  private byte dialogItemIndex;
  String[] textLines;
  public byte macroChannel = 4;
  public static Vector tabTitles = new Vector();
  public String logBuffer = "";
  private int giftToTarget;

  public final void commandAction(Command command, Displayable displayable) {
    if (displayable == form) {
      if (command == okCommand) {
        boolean flag = false;
        switch (mode) {
          case 0: 
            if (nameField.getString().trim().length() < 6 || nameField.getString().trim().length() > 16) {
              showErrorAlert("账号长度只能6-16位之间.");
              return;
            }
            if (passwordField.getString().trim().length() < 6 || passwordField.getString().trim().length() > 16) {
              showErrorAlert("密码长度只能在6-16位之间.");
              return;
            }
            if (!passwordField.getString().trim().equals(confirmField.getString().trim())) {
              showErrorAlert("两次密码不相同.");
              return;
            }
            if (!isAlphanumeric(passwordField.getString().trim(), false) || !isAlphanumeric(confirmField.getString().trim(), false)) {
              showErrorAlert("密码只允许数字或字母.");
              return;
            }
            flag = false;
            connection.sendRegister();
            break;
          case 1:
            if (!isAlphanumeric(passwordField.getString().trim(), false)) {
              showErrorAlert("密码只允许数字和字母.");
              return;
            }
            if (!isAlphanumeric(nameField.getString().trim(), true)) {
              showErrorAlert("账号只允许数字、字母与下划线.");
              return;
            }
            if (nameField.getString().trim().length() < 2 || passwordField.getString().trim().length() < 2) {
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            loginPending = true;
            account = instance.nameField.getString().trim();
            password = instance.passwordField.getString().trim();
            rememberPassword = instance.choiceGroup1.isSelected(0);
            GameLoader.phase = 3;
            GameLoader.startLoad(true);
            return;

          case 2:
            if (passwordField.getString().trim().length() < 6 || confirmField.getString().trim().length() < 6 || idField.getString().trim().length() < 6) {
              showErrorAlert("密码长度只能在6-16位之间..");
              return;
            }
            if (idField.getString().trim().length() > 16 || passwordField.getString().trim().length() > 16 || confirmField.getString().trim().length() > 16) {
              showErrorAlert("密码长度只能在6-16位之间..");
              return;
            }
            if (!idField.getString().trim().equals(confirmField.getString().trim())) {
              showErrorAlert("两次密码不相同.");
              return;
            }
            if (idField.getString().trim().equals(passwordField.getString().trim())) {
              showErrorAlert("新密码与原密码相同.");
              return;
            }
            if (!isAlphanumeric(passwordField.getString().trim(), false) || !isAlphanumeric(confirmField.getString().trim(), false) || !isAlphanumeric(idField.getString().trim(), false)) {
              showErrorAlert("密码只允许数字和字母.");
              return;
            }
            if (!isAlphanumeric(nameField.getString().trim(), true)) {
              showErrorAlert("账号只允许数字、字母与下划线.");
              return;
            }
            flag = false;
            connection.sendPasswordChange();
            break;

          case 3:
            inputText = nameField.getString().trim();

            String[] sensitive = { "&", "%", "|", "#", "^", "/", "\\", ":",
                                   "{", "}" };
            for (int i1 = 0; i1 < sensitive.length; i1++) {
              if (inputText.indexOf(sensitive[i1]) != -1) {
                inputText = "";
                showErrorAlert("请输入有效的角色昵称。");
                return;
              }
            }
            setTargetState(8);
            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 4:
            if (nameField.getString().trim().length() == 0) {
              showErrorAlert("请输入发送内容!");
              return;
            }
            if (actionType != 1) {
              int j = channelChoice.getSelectedIndex();
              for (int j1 = 0; j1 < UiTextTables.channelTypeLabels.length; j1++) {
                if (UiTextTables.shortChannelPrefixes[j].equals(
                    UiTextTables.channelTypeLabels[j1])) {
                  chatPanel.currentIndex = (byte) j1;
                  actionType = PanelPainter.chatTabChannels[chatPanel
                                                           .currentIndex];
                }
              }

            }
            
            blink = false;
            editing = false;
            slotNames[0] = nameField.getString().trim();
            slotNames[2] = expandQueued(slotNames[0], true);
            connection.sendChat();
            resetState();
            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 5: 
            if (nameField.getString().trim().length() <= 0 || nameField.getString().trim().length() > 5) {
              showErrorAlert("您输入的角色名有误");
              return;
            }
            if (passwordField.getString().trim().length() <= 0 || passwordField.getString().trim().length() > 5) {
              showErrorAlert("您输入的角色名不匹配");
              return;
            }
            if (!nameField.getString().trim().equals(passwordField.getString().trim())) {
              showErrorAlert("请正确输入相同角色名");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:12103&")
                .append(nameField.getString().trim()).toString());
            break;
            
          case 6: 
            connection.sendProfile();
            break;

          case 7: 
            ByteArrayOutputStream outputStream = connection.beginPacket(2106);
            connection.writeString(outputStream, nameField.getString().trim());
            connection.endPacket(outputStream);
            break;

          case 8: 
            if (nameField.getString().trim().length() == 0) {
              showErrorAlert("请输入要查找对象名!");
              return;
            }
            nameField.getString().trim();
            String cmd = "";
            if (actionType == 4) {
              actionType = 0;
              cmd = "&1";
              resetState();
            } else if (actionType == 3) {
              currentScreen = 21;
            }
            
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13470&").append(actionType).append("&")
                .append(nameField.getString().trim()).append(cmd).toString());

            break;

          case 9: 
            slotNames[0] = nameField.getString().trim();
            slotNames[1] = passwordField.getString().trim();
            slotNames[2] = confirmField.getString().trim();
            inputOptions = PanelPainter.wrapText(font, slotNames[2], 159);
            currentScreen = 36;
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 10: 
            if (nameField.getString().trim().length() <= 0 || nameField.getString().trim().length() > 6) {
              return;
            }
            connection.sendGuildName(nameField.getString().trim());
            break;

          case 11: 
            if (nameField.getString().trim().length() == 0) {
              showErrorAlert("请输入公告内容!");
              return;
            }
            connection.sendGuildNotice(nameField.getString().trim());
            break;
          case 12:
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:19004&1&").append(groupId)
                          .append("&").append(nameField.getString().trim()).append("&")
                          .append(passwordField.getString().trim()).toString());
            break;

          case 13: 
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            activeSessions.setElementAt(nameField.getString().trim(), 2);
            showForm((byte) 14);
            return;
          case 14: 
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            if (passwordField.getString().trim().length() <= 0) {
              return;
            }
            if (confirmField.getString().trim().length() <= 0) {
              return;
            }
            try {
              Integer.parseInt(confirmField.getString().trim());
            } catch (Exception exception1) {
              showErrorAlert((new StringBuffer()).append("您输入的字符")
                          .append(confirmField.getString().trim()).append("不合法")
                          .toString());
              return;
            }
            setDialog("您确定要输入的金额与充值卡的金额匹配吗？", (byte) 2);
            setTargetState(161);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 15: 
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13350&")
                .append("0&")
                .append(choiceGroup1.getSelectedIndex())
                .append("&")
                .append(qualityChoice.getSelectedIndex())
                .append("&")
                .append(sortChoice.getSelectedIndex())
                .append("&")
                .append(
                    (nameField.getString().trim() == null || nameField
                        .getString().trim().equals("")) ? "0" : nameField
                        .getString().trim())
                .append("&")
                .append(
                    (passwordField.getString().trim() == null || passwordField
                        .getString().trim().equals("")) ? "0"
                        : passwordField.getString().trim())
                .append("&")
                .append(
                    (confirmField.getString().trim() == null || confirmField
                        .getString().trim().equals("")) ? "0"
                        : confirmField.getString().trim()).append("&")
                .append(jobChoice.getSelectedIndex()).append("&")
                .append(bodyPartChoice.getSelectedIndex()).toString());
            break;
          case 16: 
            String startPriceText = "0";
            if (passwordField.getString().trim().length() <= 0) {
              showErrorAlert("必须输入一口价！");
              return;
            }
            if ((nameField.getString().trim().length() > 1)
                && (passwordField.getString().trim().length() > 1)
                && (Integer.parseInt(nameField.getString().trim()) > Integer
                    .parseInt(passwordField.getString().trim()))) {
              showErrorAlert("起拍价不能高于一口价");
              return;
            }
            String startInput = nameField.getString().trim();
            if (!startInput.equals("") && startInput != null) {
              startPriceText = startInput;
            }
            String buyoutPriceText = "0";
            String buyoutInput = passwordField.getString().trim();
            if (!buyoutInput.equals("") && buyoutInput != null) {
              buyoutPriceText = buyoutInput;
            }
            int startPrice = 0;
            int buyoutPrice = 0;
            try {
              startPrice = Integer.parseInt(startPriceText);
              buyoutPrice = Integer.parseInt(buyoutPriceText);

            } catch (Exception ex) {
              showErrorAlert("只能支持整数输入！");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13355&").append(amount).append("&").append(cursor)
                .append("&").append(choiceGroup1.getSelectedIndex()).append("&")
                .append(startPrice).append("&").append(buyoutPrice).toString());
            break;
          case 17:
            connection.forwardRequest(connection, new StringBuffer().append("S:14502&").append(dialogArgument)
                        .append("&").append(nameField.getString().trim()).toString());
            break;
          case 18: 
            if ((nameField.getString().trim().length() <= 0)
                || (nameField.getString().trim().length() > 20)) {
              showErrorAlert("请输入有效内容");
              return;
            }
            String s2 = new StringBuffer().append("S:14561&").append(logBuffer)
                .append("&").append(nameField.getString().trim()).append("&")
                .append(macroRow).toString();
            connection.forwardRequest(connection, s2);
            logBuffer = "";
            resetState();
            macroRow = 0;
            editing = false;
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 19: 
            switch (dragState) {
              case 0: 
                if (nameField.getString().trim().length() == 0) {
                  showErrorAlert("请输入话题标题!");
                  return;
                }
                if (nameField.getString().trim().length() > 0) {
                  fieldValues[dragState] = "(已添加)";
                }
                break;
              case 1: 
                if (passwordField.getString().trim().length() == 0) {
                  showErrorAlert("请输入话题内容!");
                  return;
                }
                if (passwordField.getString().trim().length() > 0) {
                  fieldValues[dragState] = "(已添加)";
                }
                break;
            }
            setTargetState(230);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 20: 
            if (confirmField.getString().trim().length() == 0) {
              showErrorAlert("请输入内容!");
              return;
            }
            if (confirmField.getString().trim().length() > 0) {
              if (fieldLabels[dragY].length() == 0) {
                addedOptionCount++;
              }
              fieldLabels[dragY] = confirmField
                  .getString().trim();
              fieldValues[dragY] = "(已添加)";
            }
            if (dragX == 0) {
              setTargetState(233);
            } else {
              setTargetState(234);
            }
            editing = false;

            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 21: 
            if ((nameField.getString().trim().length() == 0)
                || (passwordField.getString().trim().length() == 0)
                || (confirmField.getString().trim().length() == 0)) {
              showErrorAlert("请完整填写您的密码保护答案。");
              return;
            }
            if ((confirmField.getString().trim().length() != 15)
                && (confirmField.getString().trim().length() != 18)) {
              showErrorAlert("请输入正确的身份证号码。");
              return;
            }
            resetState();
            Display.getDisplay(midlet).setCurrent(this);
            setDialog("您是否确认提交，提交后将无法再次对答案进行修改。",
                (byte) 2);
            setTargetState(252);
            return;
          case 22: 
            if ((nameField.getString().trim().length() < 6)
                || (passwordField.getString().trim().length() < 6)) {
              showErrorAlert("请输入6个有效数字。");
              return;
            }
            if (!nameField.getString().trim()
                .equals(passwordField.getString().trim())) {
              showErrorAlert("您两次输入的交易密码不同，请重新输入。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(0).append("&").append(nameField.getString().trim())
                .toString());
            return;
          case 23:
            if (nameField.getString().trim().length() < 6) {
              showErrorAlert("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            amount = Integer.parseInt(nameField.getString());
            showForm((byte) 25);
            return;

          case 24:
            if (nameField.getString().trim().length() < 6) {
              showErrorAlert("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(2).append("&").append(nameField.getString().trim()).toString());
            return;
          case 25:
            if ((nameField.getString().trim().length() < 6)
                || (passwordField.getString().trim().length() < 6)) {
              showErrorAlert("请输入6个有效数字。");
              return;
            }
            if (!nameField.getString().trim()
                .equals(passwordField.getString().trim())) {
              showErrorAlert("您两次输入的交易密码不同，请重新输入。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(1).append("&").append(nameField.getString().trim())
                .append("&").append(amount).toString());
            return;

          case 26:
            if (idField.getString().trim().length() == 0) {
              showErrorAlert("请填写账号");
              return;
            }
            if ((nameField.getString().trim().length() == 0)
                || (passwordField.getString().trim().length() == 0)
                || (confirmField.getString().trim().length() == 0)) {
              showErrorAlert("请完整填写您的密码保护答案。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14824&").append(idField.getString().trim())
                .append("&").append(nameField.getString().trim()).append("&")
                .append(passwordField.getString().trim()).append("&")
                .append(confirmField.getString().trim()).toString());
            return;
          case 27:
            if (nameField.getString().trim().length() < 6) {
              showErrorAlert("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.sendTradeUnlock(nameField.getString().trim());
            break;
          case 28:
            if (passwordField.getString().trim().length() < 6 || passwordField.getString().trim().length() > 16) {
              showErrorAlert("密码长度只能在6-16位之间.");
              return;
            }
            if (!passwordField.getString().trim()
                .equals(nameField.getString().trim())) {
              showErrorAlert("两次密码不相同.");
              return;
            }
            flag = false;
            connection.sendRegister();
            break;

          case 29: 
            switch (dragState) {
              case 0: 
                if (nameField.getString().trim().length() == 0) {
                  showErrorAlert("请输入话题标题!");
                  return;
                }
                if (nameField.getString().trim().length() > 0) {
                  fieldValues[dragState] = "(已添加)";
                }
                break;
              case 1: 
                if (passwordField.getString().trim().length() == 0) {
                  showErrorAlert("请输入话题内容!");
                  return;
                }
                if (passwordField.getString().trim().length() > 0) {
                  fieldValues[dragState] = "(已添加)";
                }
                break;
            }
            setTargetState(255);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 30: 
            if (nameField.getString().trim().length() <= 0) {
              showErrorAlert("请输入角色名。");
              return;
            }
            setTargetState(39);
            Display.getDisplay(midlet).setCurrent(this);
            int i2 = quantity;
            String s3 = "|03您确定要赠送"
            + i2
            + "个["
            + PanelPainter.stripColorTag(itemNames[listOffset])
            + "]|03给玩家"
            + nameField.getString().trim()
            + "吗？";
            setDialog(s3
                + "这将花费您"
                + (i2 * amountBuf[listOffset])
                + "元宝.您当前的元宝余额为\t"
                + gold + ".", (byte) 2);
            return;
          case 31: 

            int n = 0;
            try {
              n = Integer.parseInt(nameField.getString().trim());
            } catch (Exception ex) {
              showErrorAlert((new StringBuffer())
                  .append("您输入的字符").append(nameField.getString().trim())
                  .append("不合法").toString());
              return;

            }
            if (n > balance) {
              showErrorAlert((new StringBuffer()).append("输入的数字不得超过")
                  .append(balance).toString());
              return;
            }
            giftToTarget = n;
            Display.getDisplay(midlet).setCurrent(this);
            currentScreen = lastScreen;
            return;
          case 33: 
            setDialog("您确定要使用短信充值吗？", (byte) 2);
            setTargetState(161);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 34: 
            if (nameField.getString().trim().length() < 7) {
              showErrorAlert("输入的兑换码必须大于7个");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:15913&")
                .append(nameField.getString().trim()).toString());
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            return;
          case 35:
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            String host = instance.slotNames[choiceGroup1.getSelectedIndex()];
            connection.setHostPort(host);
            connection.reconnect();
            paused = true;
            setTargetState(1);
            Display.getDisplay(midlet).setCurrent(this);
            connection.forwardRequest(connection, 
                new StringBuffer().append("S:14300&").append("0&")
                .append("0&").append("0&").append("0&").append("0&").append("0&")
                .append("0&").append(nameField.getString().trim()).toString());
            return;
          default:
          break;
        }
        GameLoader.startLoad(flag);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }

      if (command == backCommand) {
        confirmMode = false;
        switch (mode) {
          case 0:
            setTargetState(1);
            break;

          case 3:
            setTargetState(8);
            break;

          case 4:
            blink = false;
            chatLinks.removeAllElements();
            resetState();
            break;

          case 5:
            setTargetState(4);
            break;

          case 8:
            setTargetState(4);
            if (actionType == 4) {
              resetState();
              connection.forwardRequest(connection, "S:12911");
            }
            break;

          case 9:
            currentScreen = 36;
            break;

          case 10:
          case 15:
          case 21:
          case 27:
            resetState();
            break;
          case 18:
            editing = false;
            setTargetState(21);
            break;
          case 19:
            setTargetState(230);
            break;
          case 20:
            if (dragX == 0) {
              setTargetState(233);
            } else {
              setTargetState(234);
            }
            break;
          case 30:
            resetState();
            connection.forwardRequest(connection, "S:13305");
            break;
          case 31:
            setTargetState(lastScreen);
            break;
          case 29:
            setTargetState(255);
            break;
          default: 
            GameLoader.threadStarted = false;
            paused = false;
        }
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == insertColorCommand) {
        slotNames[2] = nameField.getString().trim();
        resetState();
        setTargetState(61);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }

      if (command == insertEmoteCommand) {
        if (mode == 9) {
          slotNames[2] = confirmField.getString().trim();
          slotNames[0] = nameField.getString().trim();
          slotNames[1] = passwordField.getString().trim();
        } else {
          slotNames[2] = nameField.getString().trim();
        }
        resetState();
        setTargetState(22);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == insertItemCommand) {
        connection.forwardRequest(connection, "S:12704&");
        resetState();
        GameLoader.startLoad(false);
        editing = true;
        blink = true;
        slotNames[2] = nameField.getString().trim();
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == insertTaskCommand) {
        connection.forwardRequest(connection, "S:12210&0");
        slotNames[2] = nameField.getString().trim();
        resetState();
        GameLoader.startLoad(false);
        editing = true;
        blink = true;
        Display.getDisplay(midlet).setCurrent(this);
        return;
      } else if (command == presetPhraseCommand) {
        slotNames[2] = nameField.getString().trim();
        macroRow = 1;
        String commandMessage = new StringBuffer().append("S:14560&")
            .append(macroRow).toString();
        connection.forwardRequest(connection, commandMessage);
        resetState();
        GameLoader.startLoad(false);
        Display.getDisplay(midlet).setCurrent(this);

      }
    }
  }

    public static boolean inWorld;


    public final void collect(Effect effect)
    {
        if(effect.mode == 2)
        {
            setDialog("\u4f60\u6ca1\u6709\u8fbe\u5230\u91c7\u96c6\u8fd9\u4e2a\u7269\u54c1\u7684\u6761\u4ef6\uff01", (byte)0);
            return;
        } else
        {
            connection.requestPickup(effect.itemId);
            startWaitAnimation(true, 2);
            new StringBuffer().append("\u91c7\u96c6\u4e86:  ").append(effect.itemId).toString();
            return;
        }
    }

    public final void drawImageAt(int i, int j, Image image, byte byte0, int k)
    {
        if(image == null)
            return;
        int l = 0;
        int i1 = image.getWidth();
        int j1 = image.getHeight();
        switch(byte0)
        {
        case 0:
            l = 5;
            j += tickCounter / 3 % 2;
            if(isTouchEnabled() && isRectTouched(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x4000);
            break;
        case 1:
            i += tickCounter / 3 % 2;
            if(isTouchEnabled() && isRectTouched(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x8000);
            break;
        case 2:
            l = 6;
            j -= tickCounter / 3 % 2;
            if(isTouchEnabled() && isRectTouched(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x2000);
            break;
        case 3:
            l = 2;
            i -= tickCounter / 3 % 2;
            if(isTouchEnabled() && isRectTouched(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x10000);
            break;
        default:
            break;
        }
        GraphicsUtil.drawRegion(graphics, image, 0, 0, i1, j1, l, i, j, k);
    }

    private void drawCardHeader(int y, int i, String s, int j, String s1, Image image, int k, int l)
    {
        graphics.setColor(i);
        int j1 = image.getHeight();
        if(s != null)
            drawPlainLabel(graphics, s, 15, y - j1 + (j1 - fontHeight) / 2, i, 20, false);
        drawPlainLabel(graphics, s1, 175, y - j1 + (j1 - fontHeight) / 2, j, 17, false);
        if(k == 3)
            return;
        if(k != 2)
            drawImageAt(140 - image.getWidth(), y, image, (byte)1, 36);
        if(k != 1)
            drawImageAt(210, y, image, (byte)3, 36);
    }

    public final void drawTitledPanel(int y, String left, String right, Image image, int k)
    {
        drawCardHeader(y, colors[4], left, colors[4], right, image, k, 70);
    }

    private void drawConfirmDialog()
    {
        if(dialogLines == null)
            return;
        int i = 40 + dialogLines.length * (fontHeight + 2);
        PanelPainter.drawPlainFrame(graphics, 10, 115, 220, i);
        if(dialogLines.length == 1 && !PanelPainter.hasColorTag(dialogLines[0]))
        {
            graphics.setColor(colors[4]);
            graphics.drawString(dialogLines[0], 120, 125, 17);
        } else
        {
            PanelPainter.drawStaticList(graphics, 20, 125, dialogLines, colors[4]);
        }
        int j = 120 - (dialogType == 0 ? 0 : 60);
        Image image;
        int k = (image = assetBank.getImage(0)).getWidth() + 8;
        int l = image.getHeight();
        String s = "\u786e\u5b9a";
        if(dialogType == 7)
            s = "\u5e2e\u52a9";
        PanelPainter.drawCenteredLabel(graphics, j, (120 + i) - l - 9, s, false);
        if(isTouchEnabled() && isRectTouched(j, (120 + i) - l - 9, k, l))
            handleKey(0x40000);
        if(dialogType != 0)
        {
            PanelPainter.drawCenteredLabel(graphics, 180, (120 + i) - l - 9, "\u53d6\u6d88", false);
            if(isTouchEnabled() && isRectTouched(180, (120 + i) - l - 9, k, l))
                handleKey(0x80000);
        }
    }

    private void drawOptionMenu()
    {
        int i = 5;
        if(dialogLines != null)
            i += dialogLines.length * (fontHeight + 2);
        i += 20 + labelsA.length * (fontHeight + 4);
        int j = (320 - i) / 2;
        PanelPainter.drawPanelFrame(graphics, 40, j, 160, i, false);
        if(dialogLines != null)
        {
            PanelPainter.drawStaticList(graphics, 50, j + 5, dialogLines, colors[4]);
            j += dialogLines.length * (fontHeight + 2);
        }
        j += 10;
        for(int k = 0; k < labelsA.length; k++)
        {
            if(dirFlag == k)
                PanelPainter.drawPanelFrame(graphics, 44, (j + k * (fontHeight + 2)) - 2, 152, fontHeight + 4, true);
            int l = dirFlag != k ? colors[4] : colors[28];
            drawPlainLabel(graphics, labelsA[k], 60, j + k * (fontHeight + 2), l, 20, false);
            if(isTouchEnabled() && isRectTouched(44, (j + k * (fontHeight + 2)) - 2, 152, fontHeight + 4))
            {
                if(dirFlag == k)
                    handleKey(0x20000);
                else
                    dirFlag = (byte)k;
            }
        }

        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    final boolean isRowPressed(int i)
    {
        return drawItemGrid(i, 0, false);
    }

    private boolean drawItemGrid(int y, int i, boolean drawDetails)
    {
        int j = cursorRow - i;
        boolean flag = false;
        byte firstRow = 0;
        byte totalRows = 0;
        try{
            totalRows = (byte)(items.length / 9 + (items.length % 9 <= 0 ? 0 : 1));
        }catch(Exception exception1){
        }

        // Scroll so that the cursor row stays within the three visible rows.
        if(totalRows > 3 && j >= 3)
            firstRow = (byte)(j < totalRows ? j - 3 + 1 : totalRows - 3);
        y += fontHeight + 2;
        graphics.setColor(colors[26]);
        graphics.fillRect(11, y - 3, 218, 71);
        drawScrollBar(graphics, 220, y + 1, 65, firstRow, (totalRows - 3) + 1);
        int k = j * 9 + cursorColumn;
        drawHoverBox(graphics, 14 + cursorColumn * 23, y + (j <= 2 ? j : 2) * 23, true);
        for(int l = 0; l < 3; l++)
            for(byte byte0 = 0; byte0 < 9 && (firstRow + l) * 9 + byte0 < bagItemCount; byte0++)
            {
                int i1 = colors[33];
                int j1 = 0;
                int k1 = (firstRow + l) * 9 + byte0;
                if(items != null && k1 < items.length && items[k1] != null && k1 < items.length && items[k1].itemId != 0 && ((items[k1].tag > 0) || (items[k1].spriteIndex == 4)))
                    if(items[k1].spriteIndex == 1 || items[k1].spriteIndex == 2)
                        i1 = PanelPainter.palette[PanelPainter.colorIndexMap[items[k1].kind]];
                try
                {
                    // Names may start with a two-digit colour code after the first character.
                    if(k1 >= 0 && k1 < items.length && items[k1] != null && items[k1].name != null)
                    {
                        j1 = Integer.parseInt(items[k1].name.substring(1, 3));
                        i1 = PanelPainter.palette[j1];
                        j1 = PanelPainter.getSpecialColor(j1);
                    }
                }
                catch(Exception exception) { }

                PanelPainter.drawSquareIcon(graphics, 14 + byte0 * 23, y + l * 23 + 1, i1);
                if(isTouchEnabled() && !quantityInputOpen && !busy && !actionPending && isRectTouched(14 + byte0 * 23, y + l * 23, 18, 18))
                {
                    cursorRow = (byte)(firstRow + l + i);
                    cursorColumn = byte0;
                    tickCounter = 0;
                    needsRedraw = true;
                }
                if(items != null && k1 < items.length && items[k1] != null && k1 < items.length && items[k1].itemId != 0 && ((items[k1].tag > 0) || (items[k1].spriteIndex == 4)))
                {
                    if(items[k1].spriteIndex == 1 || items[k1].spriteIndex == 2)
                    {
                        int l1 = PanelPainter.getGroupColor(items[k1].kind);
                        graphics.setColor(l1);
                        if(j1 != 0)
                            graphics.setColor(j1);
                        graphics.drawRect(14 + byte0 * 23, y + l * 23 + 1, 17, 17);
                    }

                    PanelPainter.drawIconWithWidth(graphics, 14 + byte0 * 23 + 1, y + l * 23, items[k1].spriteIndex, items[k1].frame, 20);
                    if(items[k1].itemId < 30000 && items[k1].itemId > 0 && items[k1].tag > 0)
                        drawDigits(graphics, panels[0].getImage(22), items[k1].tag, 14 + byte0 * 23 + 23, y + l * 23 + 23 + 2, panels[0].getImage(22).getWidth() / 15, 40);
                }
            }

        if(j >= 0 && j < Math.max(3, totalRows))
        {
            drawHoverBox(graphics, 14 + cursorColumn * 23, y + (j <= 2 ? j : 2) * 23, false);
            if(j - firstRow >= 0 && j - firstRow < 3)
            {
                if(k >= 0 && k < items.length && items[k].itemId != 0 && items[k].spriteIndex != 4 && items[k].tag > 0)
                {
                    if(j >= 2)
                        drawTimedText(graphics, items[k].name, 14 + cursorColumn * 23 + 9, y + 46 - 15, false);
                    else
                        drawTimedText(graphics, items[k].name, 14 + cursorColumn * 23 + 9, y + j * 23 + 23, true);
                }
                if(drawDetails){
                    graphics.setColor(colors[4]);
                    int j2 = 32 + (fontHeight + 2) + 70;
                    if(GameCanvas.currentScreen == 39) {
                        drawPlainLabel(graphics, new StringBuffer().append("售价:").append(items[k].timer).toString(), 215, j2, colors[4], 24, false);
                        PanelPainter.drawImageAt(graphics, 215, j2 + 2, panels[0].getImage(14), 20);
                    }
                }
                flag = true;
            }
        }
        return flag;
    }

    public final void drawHoverBox(Graphics graphics, int x, int y, boolean selected)
    {
        if(!selected)
        {
            drawFrame(graphics, x, y, 18, 18);
            return;
        }
        if(isTouchEnabled() && isRectTouched(x, y, 20, 20))
            handleKey(0x20000);
    }

    public final void drawScrollBar(Graphics graphics, int x, int y, int h, int i, int j)
    {
        if(j == 0)
            j = 1;
        if(i < 0)
            i = 0;
        if(i >= j)
            i = j - 1;
        graphics.setColor(colors[0]);
        graphics.fillRect(x, y, 7, h - 2);
        graphics.setColor(colors[51]);
        graphics.drawRect(x, y, 7, h - 2);
        graphics.drawRect(x, y+6, 7, h - 15);
        graphics.setColor(colors[52]);
        if(j > 1)
        {
            int step = (h - 7) / j;
            graphics.fillRect(x + 2, i != j - 1
                                ? y + 8 + i * step
                                : (y + h) - step - 8, 3, step - 2);
        }
        Image image;
        int image_width = (image = panels[0].getImage(9)).getWidth();
        int image_height = image.getHeight();
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 0, x + 1, y + 1, 20);
        if(isTouchEnabled() && isRectTouched(x - 5, y - 2, image_width + 10, image_height + 10))
            handleKey(0x2000);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 3, x + 1, (y + h) - 3, 36);
        if(isTouchEnabled() && isRectTouched(x - 5, (y + h) - 10, image_width + 10, image_height + 10))
            handleKey(0x4000);
    }

    public final void drawScrollBarLeft(Graphics graphics, int x, int y, int h, int i, int j)
    {
        if(j == 0)
            j = 1;
        if(i < 0)
            i = 0;
        if(i >= j)
            i = j - 1;
        x--;
        graphics.setColor(colors[0]);
        graphics.fillRect(x, y, 7, h - 2);
        graphics.setColor(colors[51]);
        graphics.drawRect(x, y, 7, h - 2);
        graphics.drawRect(x, y+6, 7, h - 15);
        graphics.setColor(colors[52]);
        if(j > 1)
        {
            int step = (h - 7) / j;
            graphics.fillRect(x + 2, i != j - 1
                                ? y + 8 + i * step
                                : (y + h) - step - 8, 4, step - 2);
        }
        Image image;
        int image_width = (image = panels[0].getImage(9)).getWidth();
        int image_height = image.getHeight();
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 0, x + 1, y + 1, 20);
        if(isTouchEnabled() && isRectTouched(x - 5, y - 2, image_width + 10, image_height + 10))
            handleKey(0x2000);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 3, x + 1, (y + h) - 3, 36);
        if(isTouchEnabled() && isRectTouched(x - 5, (y + h) - 10, image_width + 10, image_height + 10))
            handleKey(0x4000);
    }

    private void drawChatLog(boolean i)
    {
        if(!inWorld)
            return;
        if(ConfigStore.settings == null || ConfigStore.settings.length <= 1)
            return;
        int j = chatLogLines.size();
        int line_count = 3;
        try{
            line_count = Integer.parseInt(UiTextTables.settingOptionTable[7][ConfigStore.settings[8]]);
        }catch(Exception e){
            line_count = 3;
        }
        int k = (fontHeight + 1) * line_count;
        int offset_y = 261;
        if(isTouchEnabled())
            offset_y = 246;
        if(j > 0)
        {
            chatScrollTicks++;
            if(chatAge < 120)
                chatAge++;
            offset_y = (286 - k);
            if(isTouchEnabled())
                offset_y = offset_y - 40;
        }
        // Each entry is "type]payload"; type -1 is plain text, otherwise an icon frame followed by a number.
        for (int num = 0; num < noticeTexts.size (); num++) {
            String string = (String) noticeTexts.elementAt(num);
            int textX = 240 - font.stringWidth(string);
            int index = string.indexOf(']');
            int type = Integer.parseInt(string.substring(0, index));
            String target = string.substring(index + 1);
            int length = ((Integer) noticeFrames.elementAt(num));
            if (currentScreen != 21 || mainMenu == null) {
                if (i) {
                    if (type != -1) {
                        int from = Integer.parseInt(target);
                        Image onImage = panels[0].getImage(30);
                        GraphicsUtil.drawRegion(graphics, onImage, onImage.getWidth() / 7 * type, 0, onImage.getWidth() / 7, onImage.getHeight(), 0, textX - onImage.getWidth() / 7, offset_y - (fontHeight + 2) * (noticeTexts.size() - num - 1), 20);
                        Image digit_image = panels[0].getImage(22);
                        drawDigits(graphics, digit_image, from, textX + 2, offset_y - (fontHeight + 2) * (noticeTexts.size() - num - 1) + 2, digit_image.getWidth() / 15, 20);
                    } else {
                        drawFontText(graphics, target, textX + 5, offset_y - (fontHeight + 2) * (noticeTexts.size() - num - 1), 0xffffff, 0, 20);
                    }
                }
            }
            length--;
            noticeFrames.setElementAt(new Integer(length), num);
            if (length < 0) {
                noticeTexts.removeElementAt(num);
                noticeFrames.removeElementAt(num);
            }
        }
        int delta = drawMessageLines(i, 0, 286 - k, k, 35, line_count);
        if(285 - k - 2 + fontHeight * delta + chatScrollOffset <= 320 - (k + 35))
        {
            chatScrollTicks = 0;
            chatLogLines.removeElementAt(0);
            chatScrollOffset += delta*fontHeight;
            if(chatLogLines.size() == 0)
                chatScrollOffset = 0;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // Returns the two-digit colour code of the last "|NN" tag at or before the given index.
    private int findLastCode(String text, String lines, int code)
    {
        int lastIndex = 0;
        int result = 0;
        try
        {
            lastIndex = lines.lastIndexOf('|', code);
            if(lastIndex >= 0)
                result = Integer.parseInt(lines.substring(lastIndex + 1, lastIndex + 3));
        } catch(Exception exception)
        {
            result = findLastCode(text, lines, lastIndex - 1);
        }
        return result;
    }

    private int drawMessageLines(boolean draw, int scroll_index, int offsetY, int width, int height, int _line_count)
    {
        int lineCount = 0;
        int tempY = 0;
        int size = chatLogLines.size();
        if(size > 0)
        {
            PanelPainter.drawCachedBackdrop(graphics, 0, offsetY - 2, 240, width + 2, colors[50], colors[49]);
            if(chatScrollTicks >= 2000 / millisPerFrame)
            {
                chatScrollOffset -= fontHeight * _line_count;
                chatScrollTicks = 0;
            }
            int score_y = (285 - width) + chatScrollOffset;
            for(int num = 0; num < size; num++)
            {
                String n = (String)chatLogLines.elementAt(num);
                this.fallbackLabels = PanelPainter.wrapText(font, n, 222);
                int b1 = findLastCode(n, fallbackLabels[0], fallbackLabels[0].length());
                String prefix = "|" + (b1 < 10 ? "0" + b1 : "" + b1);
                if(num == 0)
                    tempY = (fallbackLabels.length > _line_count ? _line_count : fallbackLabels.length);
                for(int i = 0; i < fallbackLabels.length; i++)
                {
                    if(currentScreen != 21 || mainMenu == null)
                    {
                        if(draw)
                        {
                            if(i == _line_count - 1 && fallbackLabels.length > _line_count)
                            {
                                fallbackLabels[i] = fallbackLabels[i].substring(0, fallbackLabels[i].length() - 2);
                                fallbackLabels[i] += "...";
                            } else
                            if(i > _line_count - 1)
                                return tempY;
                            score_y += lineCount > 0 ? fontHeight : 0;
                            if(score_y + fontHeight < 290 && score_y > 320 - (width + 35) - 5)
                            {
                                PanelPainter.drawMarkupText(graphics, prefix + fallbackLabels[i], 5, score_y, 20, true);
                            }
                            if(score_y + fontHeight > 290)
                                return tempY;
                        }
                    }
                    lineCount++;
                }
            }
        }
        return tempY;
    }

    private void drawHintBubble()
    {
        if(dialogTimer > 0)
        {
            dialogTimer--;
            if(dialogFlag)
            {
                PanelPainter.drawPlainFrame(graphics, 10, 115, 0xdb, 20 + dialogLines2.length * (fontHeight + 2));
                PanelPainter.currentColor = colors[4];
                PanelPainter.currentShadow = -1;
                for(int i = 0; i < dialogLines2.length; i++)
                    PanelPainter.drawMarkupText(graphics, dialogLines2[i], 120, 125 + i * (fontHeight + 2), 17, true);

            } else
            {
                PanelPainter.currentColor = PanelPainter.getSpecialColor(0);
                PanelPainter.currentShadow = PanelPainter.getColorForCode((byte)0);
                // Text floats upwards above the player as the timer runs down.
                for(int j = 0; j < dialogLines2.length; j++)
                    PanelPainter.drawMarkupText(graphics, dialogLines2[j], 120, (player.posY - currentMap.viewY + j * (fontHeight + 2)) - (30 - dialogTimer << 1), 17, true);

            }
        }
    }

    public final boolean drawInventoryBar(int y, int i, int j, boolean flag)
    {
        hotSaleFocused = flag;
        PanelPainter.drawColorRect(graphics, 6, y - 6, 228, 20 + 3, colors[26], colors[5]);
        int k = 0;
        if(hotSaleFocused)
            drawHoverBox(graphics, 11 + (hotSaleIndex >= 9 ? 8 : hotSaleIndex) * 25, y, true);
        for(byte byte0 = 0; byte0 < 9; byte0++)
        {
            int l = hotSaleIndex >= 9 ? (hotSaleIndex - 9) + 1 : 0;
            int i1 = colors[16];
            int j1 = i1;
            int k1 = colors[17];
            if(hotSaleIds != null && byte0 + l < hotSaleIds.length)
            {
                i1 = PanelPainter.palette[PanelPainter.colorIndexMap[hotSaleQualities[byte0 + l]]];
                j1 = PanelPainter.getGroupColor(hotSaleQualities[byte0 + l]);
                k1 = -1;
            }
            PanelPainter.drawColorRect(graphics, 11 + byte0 * 23, y - 4, 18, 18, i1, k1);
            if(isTouchEnabled() && !quantityInputOpen && !busy && !actionPending && isRectTouched(11 + byte0 * 23, y, 18, 18) && !mainMenu.getCurrentPage().commandMenuOpen)
            {
                hotSaleFocused = true;
                hotSaleIndex = byte0;
                if(GameCanvas.currentScreen == 39)
                {
                    cursorRow = (byte)(i + j);
                    mainMenu.getCurrentPage().cursorIndex = (byte)7;
                } else
                {
                    cursorRow = (byte)(i + j);
                    mainMenu.getCurrentPage().cursorIndex = (byte)(i + j);
                }
                tickCounter = 0;
                needsRedraw = true;
            }
            if(hotSaleIds != null && byte0 + l < hotSaleIds.length)
            {
                PanelPainter.drawModelSprite(graphics, 11 + byte0 * 23 + 1, y - 4, hotSaleIconPacks[byte0 + l], shopIconIndex[byte0 + l], 20);
                graphics.setColor(j1);
                graphics.drawRect(11 + byte0 * 23, y - 4, 18, 18);
                if(hotSaleIndex == byte0 + l && hotSaleFocused)
                {
                    drawTimedText(graphics, goodsNames[hotSaleIndex], 11 + byte0 * 23 + 9, y + 6, true);
                    k = 1;
                }
            }
        }

        if(hotSaleFocused)
            drawHoverBox(graphics, 11 + (hotSaleIndex >= 9 ? (byte)8 : hotSaleIndex) * 23, y - 4, false);
        if(k != 0)
            drawMainMenu();
        return hotSaleFocused;
    }

    private static void drawHealthBar(int x, int y, int i, int j, int k, int l)
    {
        if(i > j)
            i = j;
        if(k > l)
            k = l;
        if(j > 0)
        {
            graphics.setColor(16764604);
            graphics.fillRect(x + 2, y + 3 - (3 - 3), (i * 28) / j, 2);
            graphics.setColor(16728576);
            graphics.fillRect(x + 2, y + 5 - (3 - 3), (i * 28) / j, 2);
        }
        if(l > 0)
        {
            graphics.setColor(44287);
            graphics.fillRect(x + 3, y + 10, (k * 23) / l, 1);
        }
    }

    public static boolean stateFlag;
    public static boolean modeFlag;
    public static boolean subMenuOpen;
    private byte cursorIndex;
    int shopKind;

    private static int drawLevelBadge(Graphics g, int x, int y, int level) {
        Image badgeImg = panels[0].getImage(22);
        int w = badgeImg.getWidth() / 15;
        int frameW = w << 1;
        int frameH = badgeImg.getHeight();
        GraphicsUtil.drawRegion(g, badgeImg, (badgeImg.getWidth() / 14) * 10, 0, badgeImg.getWidth() / 14 << 1, frameH,
                0, x, y, 20);
        return frameW + drawDigits(g, badgeImg, level, x + 12, y, badgeImg.getWidth() / 14, 20);
    }

    private void drawMenuPanel(Graphics g, int x, int y, String[] lines) {
        int lineH = fontHeight + 2;

        // Box is as wide as the longest line plus a margin
        int boxW = lines[0].length() * charWidth + 16;
        for (int j = 0; j < lines.length; j++) {
            if (lines[j].length() * charWidth + 16 > boxW)
                boxW = lines[j].length() * charWidth + 16;
        }
        int boxH = lines.length * lineH + 4;
        int boxY0 = y - 8;
        PanelPainter.drawPlainFrame(g, 0, boxY0 - 5, boxW, boxH + 6);

        PanelPainter.fillPlainRect(g, 5, boxY0 + lineH * menuIndex, boxW - 10, lineH, colors[1]);

        for (byte i = 0; i < lines.length; i++) {
            if (i == menuIndex)
                g.setColor(colors[28]);
            else
                g.setColor(colors[4]);
            g.drawString(lines[i], 8, boxY0 + i * lineH, 20);
            if (isTouchEnabled() && isRectTouched(0, boxY0 + lineH * i, boxW, lineH)) {
                menuIndex = i;
                handleKey(131072);
            }
        }

    }

    public final void drawCurrencyBar(int itemY, boolean bankMode) {
        int col = colors[4];
        int pos = 0;
        if (bankMode) {
            switch (shopKind) {
                case 2:
                    drawPlainLabel(graphics, (new StringBuffer()).append("声望: ").append(reputation).toString(),
                            225, itemY, col, 40, false);
                    break;
                case 4:
                    drawPlainLabel(graphics, (new StringBuffer()).append("积分: ").append(points).toString(),
                            225, itemY, col, 40, false);
                    break;
                default:
                    bankMode = false;
                    break;
            }
        }
        if (!bankMode) {
            drawPlainLabel(graphics, (new StringBuffer()).append("").append(gold).toString(),
                    225 - font.stringWidth((new StringBuffer()).append("").append(gold).toString()),
                    itemY, col, 36, false);
            pos = 225 - (font.stringWidth((new StringBuffer()).append("").append(gold).toString()) + 5);
            PanelPainter.drawImageAt(graphics, pos - panels[0].getImage(5).getWidth(), itemY - 2,
                    panels[0].getImage(5), 36);
            pos -= 40;
            drawPlainLabel(graphics, (new StringBuffer()).append("").append(coinCount).toString(),
                    pos, itemY, col, 40, false);
            pos -= font.stringWidth((new StringBuffer()).append("").append(coinCount).toString()) + 5;
            PanelPainter.drawImageAt(graphics, pos, itemY - 2, panels[0].getImage(14), 40);
        }
    }

    private void drawOptionDialog(String s, String aString[]) {
        String aString1[] = PanelPainter.wrapText(font, s, 130);
        int offset = 0;
        if (s.equals("复活方式"))
            offset = 1;
        int rows = aString1.length + offset;
        int bgcol = colors[26];
        int boxX = 55;
        int boxY = 160 - aString.length * (fontHeight + 2);
        int boxW = 130;
        int boxH = rows * fontHeight + aString.length * (fontHeight + 8 + 2) + 15;
        PanelPainter.drawFilledBox(graphics, boxX, boxY, boxW, boxH, bgcol);
        for (int i = 0; i < aString1.length; i++)
            drawPlainLabel(graphics, aString1[i], 120, boxY + 3 + i * fontHeight, colors[4], 17, false);

        // The revive prompt also shows the remaining seconds
        if (s.equals("复活方式"))
            drawPlainLabel(graphics, (new StringBuffer()).append(millisPerFrame * itemId / 1000).append("S").toString(), 175, 105,
                    colors[4], 24, false);
        for (byte i1 = 0; i1 < aString.length; i1++) {
            PanelPainter.drawCenteredLabel(graphics, 120, boxY + 5 + fontHeight * rows + i1 * (fontHeight + 8 + 2),
                    aString[i1],
                    cursorIndex == i1);
            if (isTouchEnabled() && isRectTouched(120 - aString.length * 10, (160 - aString.length * (fontHeight + 2)) + fontHeight * (aString1.length + offset) + i1
                    * (fontHeight + 8 + 2), aString.length * (fontHeight + 2), fontHeight + 2)) {
                cursorIndex = i1;
                handleKey(131072);
            }
        }

    }

    public static void drawDirectionMarker(int x, int y, int val, byte align, byte which) {
        if (val == 0) {
            Image pImg = panels[0].getImage(18);
            GraphicsUtil.drawRegion(graphics, pImg, 0, 0, pImg.getWidth(), pImg.getHeight(), 0, x, y - align * 5, 17);
            return;
        }

        Image img = null;
        int imageIndex = 0;
        switch (which) {
            case 0:
                imageIndex = 20;
                break;

            case 1:
                imageIndex = 19;
                break;

            case 2:
                imageIndex = 26;
                break;

            case 3:
                imageIndex = 21;
                break;
        }
        img = panels[0].getImage(imageIndex);
        int sym = img.getWidth() / 12;
        int idx = val > 0 ? 11 : 10;
        GraphicsUtil.drawRegion(graphics, img, sym * idx, 0, sym, img.getHeight(), 0, x - 10, y - align * 5, 24);
        drawDigits(graphics, img, val, x - 10, y - align * 5, sym, 20);
    }

    private void drawSoftKeyLabels(int y, String leftText, String rightText) {
        if (leftText != null) {
            PanelPainter.drawTaggedLabel(graphics, 8 + leftText.length() * 10, y,
                    leftText);
            int lw = leftText.length() * charWidth + 12;
            if (isTouchEnabled() && isRectTouched(8 + leftText.length() * 10, y, lw, Offsets.rowHeight))
                handleKey(0x40000);
        }
        if (rightText != null) {
            PanelPainter.drawTaggedLabel(graphics, (240 - rightText.length() * 10) - 10, y,
                    rightText);
            int rw = rightText.length() * charWidth + 12;
            int rx = 240 - rightText.length() * 10 - 18 - (rightText.length() * charWidth) / 2 - 6;
            if (isTouchEnabled() && isRectTouched(rx, y, rw, Offsets.rowHeight))
                handleKey(0x80000);
        }
    }

    public final void drawBottomSoftKeys(int offsetX, String leftText, String rightText) {
        if (leftText != null) {
            PanelPainter.drawTaggedLabel(graphics, 8 + leftText.length() * 10, 203, leftText);
            int lw = leftText.length() * charWidth + 12;
            if (isTouchEnabled() && isRectTouched(8 + leftText.length() * 10, 203, lw, Offsets.rowHeight))
                handleKey(0x40000);
        }
        if (rightText != null) {
            PanelPainter.drawTaggedLabel(graphics, (240 - rightText.length() * 10) - 10, 203, rightText);
            int rw = rightText.length() * charWidth + 12;
            int rx = 240 - rightText.length() * 10 - 18 - (rightText.length() * charWidth) / 2 - 6;
            if (isTouchEnabled() && isRectTouched(rx, 203, rw, Offsets.rowHeight))
                handleKey(0x80000);
        }
    }

    public final void drawBackdropDialog(String leftLabel, String rightLabel) {
        graphics.setClip(0, 0, 240, 320);
        Image tileImg = assetBank.getImage(3);
        int tw = tileImg.getWidth();
        int th = tileImg.getHeight();
        int tilesX = 240 / tw + 1;
        for (int i = 0; i < tilesX; i++)
            GraphicsUtil.drawRegion(graphics, tileImg, 0, 0, tw, th, 0, i * tw, 320 - th, 20);

        if (!backgroundHidden && backgroundImage != null) {
            int bgW = backgroundImage.getWidth();
            int bgH = backgroundImage.getHeight();
            GraphicsUtil.drawRegion(graphics, backgroundImage, 0, 0, bgW, bgH, 0, 120,
                    320 - ((tileImg.getHeight() + bgH) >> 1), 17);
        }
        drawSoftKeyLabels(295, leftLabel, rightLabel);
    }

    public final void drawHeaderPortrait(int portrait, int health, int maxHealth, int level, String infoLine,
                                    byte nameColor) {
        Image portraitIcon = panels[0].getImage(portrait > 3 ? 17 : portrait + 10);
        Image bgIcon = panels[0].getImage(32);
        int panelX = 240 - bgIcon.getWidth() - 60 - 35;
        GraphicsUtil.drawRegion(graphics, bgIcon, 0, 0, bgIcon.getWidth(), bgIcon.getHeight(), 0, panelX, 24, 20);

        if (portrait <= 3)
            graphics.drawImage(portraitIcon, panelX + 2, 26, 20);
        else
            PanelPainter.drawSpriteCell(graphics, panelX + 2, 26, portraitIcon, portrait - 4, 20);

        drawHealthBar(panelX + (bgIcon.getWidth() >> 2) + 2, 24, health, maxHealth, 1, 1);
        drawLevelBadge(graphics, panelX + bgIcon.getWidth() + 2, 24, level);
        if (player.hasStatus(6)) {
            drawLabel(graphics, infoLine, panelX, 24 - fontHeight, (byte) 12, 20, true);
            return;
        }

        drawLabel(graphics, infoLine, panelX, 24 - fontHeight, nameColor, 20, nameColor != 14);
    }

    private void drawConfirmDialog(String title, String infoLine) {
        int titleColor = colors[26];
        PanelPainter.drawTitleText(graphics, title, titleColor, true);
        drawBackdropDialog(null, "返回");
        drawBackdropDialog(infoLine, "取消");
    }

    // Counts the revive prompt down and sends the default choice when it runs out
    private void updateRecoveryDialog() {

        if (player == null)
            return;
        if (!player.isDead())
            return;
        if (!player.isDead() || --itemId <= 0
                || currentScreen != 4)
            return;

        int dialogX = 55;
        int dialogY = 100;
        int padding = 10;
        PanelPainter.drawPlainFrame(graphics, dialogX, dialogY, 130, 120);
        drawPlainLabel(graphics, "复活方式", 120, dialogY + 15, colors[4], 17, false);

        drawPlainLabel(graphics, (new StringBuffer()).append(millisPerFrame * itemId / 1000).append("S").toString(), 175, dialogY + 5,
                colors[4], 24, false);
        int optStartY = 140;
        for (byte i = 0; i < 2; i++) {
            PanelPainter.drawCenteredLabel(graphics, 120, optStartY + (fontHeight + padding) * i,
                    UiTextTables.reviveOptions[i], cursor == i);
            if (isTouchEnabled() && isRectTouched(120 - UiTextTables.reviveOptions[i].length() * 10,
                    optStartY + i * 28,
                    UiTextTables.reviveOptions[i].length() * (fontHeight + 2), fontHeight + 2)) {
                cursor = i;
                handleKey(0x20000);
            }
        }

        if (itemId == 1) {
            itemId = 0;
            busy = false;
            connection.sendReviveChoice((short) 1);
        }
    }

    private void drawMainMenu() {
        if (actionPending) {
            if (subMenuOpen) {

                drawBackdropDialog("菜单", "返回");
                int h = (menuLabels.length + 1) * (font.getHeight() + 4) + 5;

                int w = font.charWidth('\u89c2') * 9 + 2;
                int x = (240 - w) >> 1;
                int y = (320 - h) >> 1;
                PanelPainter.drawPanelFrame(graphics, x, y, w, h, false);

                String nameLabel = (new StringBuffer()).append("[").append(playerName).append("]")
                        .toString();
                y += 2;
                y += (font.getHeight() + 4) >> 1;
                graphics.setColor(colors[4]);
                graphics.drawString(nameLabel, (240 - font.stringWidth(nameLabel)) >> 1,
                        y - ((font.getHeight() + 4) >> 1) + 2, 20);

                y += font.getHeight() + 5;
                for (byte midx = 0; midx < menuLabels.length; midx++) {
                    PanelPainter.drawPanelFrame(graphics, x + 6, y - (font.getHeight() >> 1),
                            w - 12, font.getHeight() + 2,
                            menuIndex == midx);

                    graphics.setColor(menuIndex == midx ? colors[28] : colors[4]);
                    graphics.drawString(menuLabels[midx],
                            (240 - font.stringWidth(menuLabels[midx])) >> 1, y
                            - (font.getHeight() >> 1) + 1, 20);
                    if (isTouchEnabled() && isRectTouched(x, y - (font.getHeight() >> 1) - 1, w, fontHeight + 2)) {
                        menuIndex = midx;
                        handleKey(0x20000);
                    }
                    y += font.getHeight() + 3;
                }

            } else {
                drawBackdropDialog("菜单", "返回");
                int h = menuLabels.length * (fontHeight + 2);
                drawMenuPanel(graphics, 0, 320 - h - 26, menuLabels);
            }

        } else if (currentScreen != 4 && currentScreen != 21)
            drawBackdropDialog("菜单", "取消");
    }

    public final void drawTargetMarker(int x, int y, int val) {
        if (effectSprite == null)
            return;
        if (!inventoryMode)
            return;
        effectSprite.drawWithVariant(x, y, gridData[1], 0, val != 0 ? 0 : 1);
        effectSprite.advance(gridData[1]);
        inventoryMode = false;
    }

    // Grid of nine columns with three visible rows; returns whether the cursor row is on screen
    private boolean drawInventoryPage(int i) {
        byte firstRow = 0;
        byte maxRows;
        if ((maxRows = (byte) (equipSlots.length / 9 + (equipSlots.length % 9 > 0 ? 1 : 0))) > 3 && cursorRow >= 3)
            firstRow = (byte) (cursorRow >= maxRows ? maxRows - 3 : cursorRow - 3 + 1);

        int stepY = 32 + (fontHeight + 2);
        drawScrollBarLeft(graphics, 220, stepY - 1, 68, cursorRow < maxRows ? cursorRow - 3 + 1 : maxRows - 3,
                maxRows - 3 + 1);
        int cursorSlot = cursorRow * 9 + cursorColumn;
        drawHoverBox(graphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, true);

        for (int r = 0; r < 3; r++) {
            for (byte c = 0; c < 9; c++) {
                int slot = (firstRow + r) * 9 + c;
                int palCol = colors[33];
                int fillCol = palCol;
                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] != 0) {
                    fillCol = PanelPainter.getColorForCode(itemColorKeys[slot]);
                    palCol = PanelPainter.palette[PanelPainter.colorIndexMap[itemColorKeys[slot]]];
                }

                if (equipSlots != null && slot < equipSlots.length)
                    PanelPainter.drawColorRect(graphics, 13 + c * 23, stepY + r * 23, 18, 18,
                            palCol, fillCol);

                if (isTouchEnabled() && !quantityInputOpen && !busy && !dialogOpen && !actionPending && isRectTouched(13 + c * 23, stepY + r * 23, 18, 18)) {
                    cursorRow = (byte) (firstRow + r);
                    cursorColumn = c;
                    tickCounter = 0;
                    needsRedraw = true;
                }

                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] != 0) {
                    graphics.setColor(fillCol);
                    PanelPainter.drawModelSprite(graphics, 14 + c * 23, stepY + r * 23 + 1, itemIconPacks[slot],
                            itemIcons[slot], 20);
                    if (!(equipSlots[slot] >= 30000 || equipSlots[slot] <= 0 || amountBuf[slot] <= 0)) {
                        drawDigits(graphics, panels[0].getImage(22), amountBuf[slot], 14 + c * 23 + 22,
                                (stepY + r * 23 + 23) + 2, panels[0].getImage(22).getWidth() / 15, 40);
                    }
                }
            }
        }

        if (maxRows < 3)
            maxRows = 3;
        if (cursorRow < maxRows) {

            drawHoverBox(graphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, false);

            if (cursorRow - firstRow < 0 || cursorRow - firstRow >= 3)
                return false;
            if (cursorSlot < 0 || cursorSlot >= equipSlots.length || equipSlots[cursorSlot] == 0)
                return true;

            drawTimedText(graphics, itemNames[cursorSlot], 13 + cursorColumn * 23 + 9, stepY + cursorRow * 23 + 23, true);
            return true;

        }

        return false;
    }

    private boolean drawInventoryPageDetailed(int i) {
        byte firstRow = 0;
        byte maxRows;
        if ((maxRows = (byte) (equipSlots.length / 9 + (equipSlots.length % 9 > 0 ? 1 : 0))) > 3 && cursorRow >= 3)
            firstRow = (byte) (cursorRow >= maxRows ? maxRows - 3 : cursorRow - 3 + 1);

        int stepY = 32 + (fontHeight + 2);
        drawScrollBarLeft(graphics, 220, stepY - 1, 68, cursorRow < maxRows ? cursorRow - 3 + 1 : maxRows - 3,
                maxRows - 3 + 1);
        int cursorSlot = cursorRow * 9 + cursorColumn;
        drawHoverBox(graphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, true);

        for (int r = 0; r < 3; r++) {
            for (byte c = 0; c < 9; c++) {
                int slot = (firstRow + r) * 9 + c;
                int palCol = colors[33];
                int fillCol = palCol;
                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] > 0) {
                    fillCol = PanelPainter.getColorForCode(itemColorKeys[slot]);
                    palCol = PanelPainter.palette[PanelPainter.colorIndexMap[itemColorKeys[slot]]];
                }

                PanelPainter.drawColorRect(graphics, 13 + c * 23, stepY + r * 23, 18, 18,
                        palCol, fillCol);

                if (isTouchEnabled() && !quantityInputOpen && !busy && !dialogOpen && !actionPending && isRectTouched(13 + c * 23, stepY + r * 23, 18, 18)) {
                    cursorRow = (byte) (firstRow + r);
                    cursorColumn = c;
                    tickCounter = 0;
                    needsRedraw = true;
                }

                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] > 0) {
                    graphics.setColor(fillCol);
                    PanelPainter.drawModelSprite(graphics, 14 + c * 23, stepY + r * 23 + 1, itemIconPacks[slot],
                            itemIcons[slot], 20);
                }
            }
        }

        if (maxRows < 3)
            maxRows = 3;
        if (cursorRow < maxRows) {
            int pricelabelY = stepY + 70;
            graphics.setColor(colors[4]);
            if (shopKind == 0 || shopKind == 1)
                drawPlainLabel(graphics, (new StringBuffer()).append("价格:")
                        .append(cursorSlot >= 0 && cursorSlot < equipSlots.length ? amountBuf[cursorSlot] : 0).toString(),
                        215, pricelabelY, colors[4], 24, false);
            else
                drawPlainLabel(graphics, (new StringBuffer()).append(shopKind != 2 ? "积分" : "声望").append(cursorSlot >= 0 && cursorSlot < equipSlots.length ? amountBuf[cursorSlot] : 0).toString(),
                        215, pricelabelY, colors[4], 24, false);
            if (shopKind == 0)
                PanelPainter.drawImageAt(graphics, 215, pricelabelY + 2, panels[0].getImage(14), 20);
            else if (shopKind == 1)
                PanelPainter.drawImageAt(graphics, 215, pricelabelY + 2, panels[0].getImage(5), 20);
            drawHoverBox(graphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, false);
            if (cursorRow - firstRow < 0 || cursorRow - firstRow >= 3)
                return false;
            if (cursorSlot < 0 || cursorSlot >= equipSlots.length || equipSlots[cursorSlot] <= 0)
                return true;

            if (cursorRow >= 2) {
                drawTimedText(graphics, itemNames[cursorSlot], 13 + cursorColumn * 23 + 9, stepY + 46 - 15,
                        false);
            } else {
                drawTimedText(graphics, itemNames[cursorSlot], 13 + cursorColumn * 23 + 9, stepY + cursorRow * 23 + 23,
                        true);
            }
            return true;

        }

        return false;
    }

    public final void drawTimedText(Graphics g, String text, int x, int y, boolean align) {
        if (tickCounter <= 30 && needsRedraw) {
            String lines[] = PanelPainter.wrapText(font, text, 240);
            PanelPainter.drawMenuPopup(g, lines, x, y, -1, align);
            return;
        }
        needsRedraw = false;
    }

    private void drawPlayerStatus(Graphics g, int x, int y) {

        int yOff = y + 27;
        GraphicsUtil.drawRegion(g, panels[0].getImage(16), 0, 0, panels[0].getImage(16).getWidth(),
                panels[0].getImage(16).getHeight(), 0, 5, y + 2, 20);
        if (isTouchEnabled() && (player.hasStatus(10) || player.hasStatus(11))
                && isRectTouched(5 - 1, y + 2, panels[0].getImage(16).getWidth() >> 1,
                panels[0].getImage(16).getHeight())) {
            connection.forwardRequest(connection, "S:14584");
        }

        GraphicsUtil.drawRegion(g, panels[0].getImage(15), player.sex * panels[0].getImage(15).getWidth() / 2, 0,
                panels[0].getImage(15).getWidth() / 2, panels[0].getImage(15).getHeight(), 0, 16, y + 18, 20);

        int barW = 30;
        int barStart = 35;
        int barY = yOff;
        int thickness = 2;

        if (player.maxHealth > 0) {

            if (player.health > player.maxHealth)
                player.health = player.maxHealth;

            g.setColor(16764604);
            g.fillRect(barStart, barY, barW * player.health / player.maxHealth, thickness);
            g.setColor(16728576);
            g.fillRect(barStart, barY + thickness, barW * player.health / player.maxHealth, thickness);
        }
        if (player.maxMana > 0) {
            barW = 26;
            barStart = 33;
            barY += 7;
            thickness = 2;
            g.setColor(44287);
            g.fillRect(barStart, barY, barW * player.mana / player.maxMana, thickness);
        }

        if (player.hasStatus(1)) {
            if (player.hasStatus(2))
                GraphicsUtil.drawRegion(g, panels[0].getImage(33), 0, 0, panels[0].getImage(33).getWidth(),
                        panels[0].getImage(33).getHeight(), 0, 77, yOff, 20);
            else
                GraphicsUtil.drawRegion(g, panels[0].getImage(33), 0, 0, panels[0].getImage(33).getWidth(),
                        panels[0].getImage(33).getHeight(), 0, 2, y + 60, 20);
        }

        drawLevelBadge(g, 45, y + 12, player.characterLevel);

        y += 35;
        player.drawIcons(10, y + 8);

        Image background = panels[0].getImage(32);
        if (player.hasStatus(1) && buffCount > 0) {
            y += 12;
            for (int i = 0; i < buffCount; i++) {

                int buffOffsetX = 2;
                if (i == 0)
                    buffOffsetX += 10;

                int badgeX = buffOffsetX + font.stringWidth(buffNames[i]) + 1;
                drawLevelBadge(g, badgeX, y + 14, buffColors[i]);

                drawOutlinedText(g, buffNames[i], buffOffsetX, y + 27, 16777215, 0, 36, true);

                GraphicsUtil.drawRegion(g, background, 0, 0, background.getWidth(),
                        background.getHeight(), 0, 2, y + 8 + font.getHeight(), 20);

                Image icon = panels[0].getImage(10 + buffIconIndex[i]);
                PanelPainter.drawImageAt(graphics, 4, y + 10 + font.getHeight(), icon, 20);
                if (buffValues[i] > 0) {
                    drawHealthBar(0 + icon.getWidth() + 4, y + 8 + font.getHeight(), buffIcons[i],
                            buffValues[i], buffDurations[i], buffStacks[i]);
                }

                for (int j = 0; j < actors.length; j++)
                    if (actors[j].name.endsWith(buffNames[i])) {
                        actors[j].drawIcons(0, y + 23 + font.getHeight());
                        break;
                    }

                y += 40;
            }

        }
    }

    public static boolean colorMode;
  private byte actionOffset;

  private void initOptions() {
    fieldLabels = new String[5];
    fieldValues = new String[5];

    for (int i = 0; i < fieldLabels.length; i++) {
      fieldLabels[i] = fieldValues[i] = "";
    }
  }

  public final boolean isSelectedTarget(int kind, int id) {
    return (targetCode / 1000) == kind && (targetCode % 1000) == id;
  }

  protected final void keyPressed(int keyCode) {
    if (commError==false&& (paused || GameLoader.threadStarted || GameLoader.busy))
    return;

    keyCode= mapKeyCode(keyCode, getGameAction(keyCode));
    handleKey(keyCode);
  }

  protected final void keyReleased(int keyCode) {
    keyCode= mapKeyCode(keyCode, getGameAction(keyCode));
    switch (currentScreen) {
      case -100:
        scriptVm.sendRelease(keyCode);
        return;
      case 4:
        player.onKeyUp(keyCode);
        break;
    }
  }

  protected final void keyRepeated(int keyCode) {
    keyCode = getGameAction(keyCode);
    switch (currentScreen) {}
  }

  private void drawMessageBox() {
    if (!bannerShown) return;

    int rgb = colors[26];
    PanelPainter.pendingDrawMode = 0;
    PanelPainter.drawTitleText(graphics, errorText, rgb, true);

    if (!confirmed) {
      PanelPainter.currentShadow = -1;
      listScroll =
              PanelPainter.drawPagedList(graphics, 16, 50, 120 + 90, 240, labelsA, actionOffset, true, colors[4]);
      drawScrollBarLeft(graphics, 225, 42, 235, actionOffset, listScroll);
    }

    drawBackdropDialog(null, "返回");
  }

  final void buildChatPanel() {
    chatPanel = new PageController();
    int ls = 24;
    PageController ch = chatPanel;
    ch.clear();
    ch.mode = 1;

    for (int i = 0; i < UiTextTables.channelTypeLabels.length; i++) {
      int idx = (i + ch.currentIndex) % UiTextTables.channelTypeLabels.length;
      GameScreen page =
              ch.createPage(
                      4, UiTextTables.channelTypeLabels[idx], "", new StringBuffer().append("L:").append(ls).toString());

      if (UiTextTables.chatMenuTable[i] != null) {
        for (int j = 0; j < UiTextTables.chatMenuTable[i].length; j++) {
          PageController.addMenuCommand(page, UiTextTables.chatMenuTable[i][j][0], UiTextTables.chatMenuTable[i][j][1]);
        }
      }
      page.init(ch);
      page.setLabels(UiTextTables.channelTypeLabels);
    }
  }

  private void clearChat(boolean keep) {
    chatLogLines.removeAllElements();
    tickerText = null;
    popupTexts.removeAllElements();
    popupFrames.removeAllElements();
    activeSessions.removeAllElements();
    noticeTexts.removeAllElements();
    noticeFrames.removeAllElements();

    elementList.removeAllElements();
    chatLinks.removeAllElements();
    if (keep) buildChatPanel();
  }

  final void initSlots() {
    quickIds = new short[16];
    quickIcons = new byte[16];
    quickIconPacks = new byte[16];
    quickRanges = new byte[16];
    quickCooldowns = new short[16];
    cooldowns = new short[16];
    quickCastTimes = new byte[16];
    quickAmounts = new short[16];
    itemY = new short[16];
    quickTargetTypes = new byte[16];
    itemIds = new short[16];
  }

  private static void createOffscreen() {
    if (ConfigStore.getBit(0) == 0) {
      background = Image.createImage(240, 320);
      graphics = background.getGraphics();
    } else {
      background = null;
    }
  }

  public static void initEntities() {
    Monster.monsters = new Monster[monsterCount];
    for (int i = 0; i < monsterCount; i++) {
      Monster.monsters[i] = new Monster(null, rideSprite);
    }
  }

  public static void initEntityArrays(int n) {
    Monster.typeIdTable = new short[n];
    Monster.nameTable = new String[n];
    Monster.characterLevelTable = new short[n];
    Monster.hpTable = new int[n];
    Monster.mountModelTable = new byte[n];
    Monster.spriteIdTable = new byte[n];
    Monster.countryTable = new byte[n];
    Monster.widthTable = new short[n];
    Monster.heightTable = new short[n];
    Monster.kindTable = new byte[n];
    Monster.flagTable = new byte[n];
  }

  public static void initNpcs() {
    npcs = new Npc[npcCount];
    for (int i = 0; i < npcCount; i++) {
      npcs[i] = new Npc();
    }
  }

  public static void initActors() {
    actors = new Actor3[actorCount];
    for (int i = 0; i < actorCount; i++) {
      actors[i] = new Actor3(roleSprite, rideSprite);
    }
  }

  public final void resetSprites() {
    if (effectSprite == null) return;

    effectSprite.moveTo(1, 0, gridData[1]);
    effectSprite.moveTo(2, 0, gridData[2]);
    effectSprite.moveTo(0, 0, gridData[3]);
  }

  public final void initRoleListArrays() {
    roleNames = new String[3];
    roleNations = new byte[3];
    roleSexes = new byte[3];
    roleJobs = new byte[3];
    roleLevels = new short[3];
    roleAppearance2 = new byte[3];
    roleAppearance1 = new byte[3];
    roleStates = new byte[3];
    roleAppearance3 = new byte[3];
    for (int i = 0; i < 3; i++) {
      roleNames[i] = "";
    }
  }

  final void initTeamArrays() {
    buffCount = 0;
    buffNames = new String[4];
    buffIcons = new short[4];
    buffValues = new short[4];
    buffColors = new short[4];
    buffIconIndex = new byte[4];
    buffDurations = new short[4];
    buffStacks = new short[4];
  }

  public final void showAuctionForm() { showForm((byte) 16); }
  public final void showMenu() { showForm((byte) 15); }
  public final void showRechargeTargetForm() { showForm((byte) 13); }
  public final void showRechargeCardForm() { showForm((byte) 14); }
  public final void showAccountRechargeForm() { showForm((byte) 35); }
  public final void showSmsRechargeForm() { showForm((byte) 33); }

  public final void openMailEditor(String recipient, boolean keep) {
    if (recipient.indexOf("客服") == -1) {
      if (!keep || (keep && !recipient.equals(""))) {
        slotNames[1] = recipient;
      }
    } else {
      connection.endPacket(connection.beginPacket(9004));
    }
    if (!keep) {
      slotNames[0] = "";
      slotNames[2] = "";
      slotNames[3] = "无";
      inputOptions = null;
      itemCounts[0] = 0;
      attachmentValues[0] = 0;
      itemQuantities[0] = 0;
      tradeItemIcons[0] = 0;
      cursor = 1;
      focusIndex = 0;
      choiceIndex = 0;
    }
    setTargetState(36);
  }

  public final void showPhoneForm(String title) {
    mode = 12;
    form = new Form(title);
    groupId = title;

    okCommand = new Command("确定", 4, 0);
    backCommand = new Command("返回", 3, 1);

    nameField = new TextField("请输入手机型号:", "", 15, 0);
    passwordField = new TextField("请输入问题内容:", "", 50, 0);

    form.append(nameField);
    form.append(passwordField);
    form.append("如果希望联系客服,请拨打电话012-34567890");
    form.addCommand(okCommand);
    form.addCommand(backCommand);
    form.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(form);
  }

  private void openSoftKeyMenu(boolean gameMenu) {
    firstRun = gameMenu;
    inBattle = false;
    player.resetState();
    if (gameMenu) {
      setTargetState(24);
      return;
    }
    connection.sendQuickMenuRequest();
  }

  public final void showGuildNoticeForm() { showForm((byte) 11); }

  public final void showReconnectMenu() {
    commError = true;
    cursorIndex = 0;
    GameLoader.waitTicks = 0;
  }

  public final void resetState() {
    attachPending = false;
    GameLoader.progress = 0;
    GameLoader.waitTicks = 0;
    GameLoader.progressGoal = 100;
    quantityInputOpen = false;
    busy = false;
    chatPanelEntered = false;
    editing = false;
    enteringMap = false;
    setTargetState(4);
  }

  public final void startNewGame() {
    resetState();
    player.resetState();
    targetCode = 0;
    itemId = (short) (120000 / millisPerFrame);
  }

  public final void showMountNameForm(String mountId) {
    dialogArgument = mountId;
    showForm((byte) 17);
  }

  public final void refreshPrompt() { showForm(mode); }

  public final void setDialog(String text, byte type) {
    paused = false;
    timeBarShown = false;
    busy = true;
    dialogLines = PanelPainter.wrapText(font, text, 200);
    dialogType = type;
    GameLoader.threadStarted = false;

    if (dialogType == 5) {
      int first = text.indexOf("&");
      int second = text.indexOf("&", first + 1);
      String msg = text;
      String title = "";
      int ticks = 99;

      if (first >= 0) msg = text.substring(0, first);
      if (first >= 0 && second >= 0) {
        title = text.substring(first + 1, second);
        ticks = Integer.parseInt(text.substring(second + 1));
      }

      askQuantity(msg, title, ticks);
    } else if (dialogType != 2
            && dialogType != 0
            && dialogType != 6
            && dialogType != 4
            && dialogType != 7
            && dialogType != 8) {
      setTargetState(4);
    }
  }

  public final void setOptions(String s, String[] options) {
    paused = false;
    dialogOpen = true;
    dirFlag = 0;
    if (s != null) dialogLines = PanelPainter.wrapText(font, s, 130);
    else dialogLines = null;
    labelsA = options;
  }

  public final void startWaitAnimation(boolean busyFlag, int duration) {
    int total = duration * (1000 / millisPerFrame);
    animTotal = (byte) (total > 127 ? 127 : total);
    animStep = 0;
    timeBarShown = true;
    paused = true;
    waitingOnRequest = busyFlag;
  }

  public final void setList(String[] items, int id) {
    actionPending = true;
    menuLabels = items;
    menuIndex = 0;
    menuTargetId = id;
  }

  public final void askQuantity(String prompt, String shortageText, int maxQuantity) {
    if (maxQuantity <= 0) {
      balance = maxQuantity;
      setDialog(shortageText, (byte) 0);
      return;
    }

    hint = prompt;
    quantityInputOpen = true;
    quantity = 0;
    balance = maxQuantity;
  }

  public final void setDialogText(String text, boolean b) {
    dialogFlag = b;
    dialogLines2 = PanelPainter.wrapText(font, text, 214);
    dialogTimer = 30;
  }

  public final void setPrompt(byte promptType, String text, boolean b) {
    if (promptType != 0 && promptType != 2) {
      if (promptType == 1 && text.equals("")) return;
      actionType = promptType;
      groupId = text;
      if (b) {
        slotNames[2] = "";
      } else {
        if (slotNames[2].length() >= 100) slotNames[2] = slotNames[2].substring(0, 100);
      }
      setTargetState(114);
    } else {
      return;
    }
  }

  public final void showTextPanel(String title, String contentText) {
    errorText = title;
    labelsA = PanelPainter.wrapText(font, contentText, 100 + 110);
    bannerShown = true;
    paused = false;
    listScroll = 0;
    actionOffset = 0;
  }

  public final void setPromptType(byte b) {
    actionType = b;
    showForm((byte) 8);
  }

  public final void showPanel(int screenId) { showForm((byte) (screenId + 22)); }

  public static boolean isWithinRange(int x, int y, int radius) {
    return GraphicsUtil.distance(x, y, player.posX, player.posY) <= radius;
  }

  public final boolean isNearPoint(int x, int y) {
    return isWithinRange(x, y, 100);
  }

  public static boolean isWithin20(int x, int y) {
    return GraphicsUtil.distance(x, y, player.posX + (player.bodyWidth >> 1), player.posY) <= 20;
  }

  private void drawHud(Graphics g) {
    Image frame = assetBank.getImage(3);
    int h = frame.getWidth() / 3;
    int hh = frame.getHeight();
    final int rows = 240 / h;

    g.setClip(0, 0, 240, 320);

    for (int i = 0; i < rows; i++) {
      GraphicsUtil.drawRegion(g, frame, 0, 0, h, hh, 0, i * h, 320, 36);
    }
    GraphicsUtil.drawRegion(g, frame, 0, 0, h, hh, 0, 240, 320, 40);

    Image hdrFrame = assetBank.getImage(8);
    int hdrW = hdrFrame.getWidth();
    int hdrCols = 240 / hdrW;
    for (int j = 0; j < hdrCols; j++) {
      GraphicsUtil.drawRegion(g, hdrFrame, 0, 0, hdrW, hdrFrame.getHeight(), 0, j * hdrW, 286, 20);
    }
    GraphicsUtil.drawRegion(g, hdrFrame, 0, 0, hdrW, hdrFrame.getHeight(), 0, 240, 286, 24);

    if (player != null && player.nextLevelExp > 0) {
      PanelPainter.drawProgressBar(g, 0, 290, 240, 2, (player.exp * 240) / player.nextLevelExp, -1, colors[25]);
    }

    Image menuBtn = assetBank.getImage(5);
    final int menuBtnX = 209;
    final int menuBtnY = 295;
    int btnW = menuBtn.getWidth();
    GraphicsUtil.drawRegion(g, menuBtn, 0, 0, btnW, menuBtn.getHeight(), 0, menuBtnX, menuBtnY, 20);

    if (isTouchEnabled() && isRectTouched(200, 296, btnW, menuBtn.getHeight())) {
      handleKey(DIGIT_KEYS[8]);
    }

    int offset = 0;
    Image paging = assetBank.getImage(6);
    final int pageBtnX = 225;
    final int pageBtnY = 295;
    final int pageBtnY2 = 305;
    final int pageW = 7;
    final int pageH = 9;

    if (ConfigStore.settings[0] == 0) {
      GraphicsUtil.drawRegion(g, paging, 0, 0, pageW, pageH, 0, pageBtnX, pageBtnY, 20);
      GraphicsUtil.drawRegion(g, paging, 21, 0, pageW, pageH, 0, pageBtnX, pageBtnY2, 20);
    } else {
      GraphicsUtil.drawRegion(g, paging, 14, 0, pageW, pageH, 0, pageBtnX, pageBtnY, 20);
      GraphicsUtil.drawRegion(g, paging, 7, 0, pageW, pageH, 0, pageBtnX, pageBtnY2, 20);
      offset = 8;
    }

    for (int i = 0; i < 8; i++) {
      PanelPainter.drawColorRect(g, 15 + i * 23, 296, 18, 18, 65538, colors[15]);

      if (quickIds[offset + i] > 0) {
        ImagePack mp = panels[quickIconPacks[offset + i]];
        Image mi = mp.getImage(quickIcons[offset + i]);
        PanelPainter.drawImageAt(g, 15 + i * 23 + 1, 297, mi, 20);
        if (quickCooldowns[offset + i] > 0) {
          // Cooldown sweep clipped to the slot
          int cellX = 15 + i * 23;
          g.setClip(cellX, 296, 18, 18);
          g.setColor(3355443);
          g.fillArc(cellX - 13 + 9, 291, 28, 28, 90, arcSpeed * cooldowns[offset + i] / quickCooldowns[offset + i]);
          g.setClip(0, 0, 240, 320);
        }
        if (currentScreen != 21 && isTouchEnabled()) {
          if (isRectTouched(15 + i * 23, 296, 18, 18)) {
            handleKey(DIGIT_KEYS[i]);
          }
        }
        if (quickIconPacks[offset + i] != 4) {
          drawDigits(
                  g,
                  panels[0].getImage(22),
                  quickAmounts[offset + i],
                  15 + i * 23 + 23,
                  320,
                  panels[0].getImage(22).getWidth() / 15,
                  40);
        }
      }
      for (int n = 0; n < 2; n++) {
        int idx = (n << 3) + i;
        if (cooldowns[idx] > 0) {
          cooldowns[idx]--;
        }
      }
    }
    for (int i = 0; i < 8; i++) {
      GraphicsUtil.drawRegion(g, panels[0].getImage(22), 5 * (i + 1), 0, 5, 7, 0, 17 + i * 23, 299, 20);
    }
  }

  private static int mapKeyCode(int keyCode, int gameAction) {
    switch (keyCode) {
      case 114:
      case Canvas.KEY_NUM1:
        return 4;
      case 116:
      case Canvas.KEY_NUM2:
        return 8;
      case 121:
      case Canvas.KEY_NUM3:
        return 16;
      case 102:
      case Canvas.KEY_NUM4:
        return 32;
      case 103:
      case Canvas.KEY_NUM5:
        return 64;
      case 104:
      case Canvas.KEY_NUM6:
        return 128;
      case 118:
      case Canvas.KEY_NUM7:
        return 256;
      case 98:
      case Canvas.KEY_NUM8:
        return 512;
      case 110:
      case Canvas.KEY_NUM9:
        return 1024;
      case 117:
      case Canvas.KEY_STAR:
        return 2048;
      case 109:
      case Canvas.KEY_NUM0:
        return 2;
      case 106:
      case Canvas.KEY_POUND:
        return 4096;
    }
    switch (gameAction) {
      case Canvas.LEFT:
        return 32768;
      case Canvas.RIGHT:
        return 65536;
      case Canvas.UP:
        return 8192;
      case Canvas.DOWN:
        return 16384;
      case Canvas.FIRE:
        return 131072;
    }
    switch (keyCode) {
      case -203:
      case -22:
      case -11:
      case -7:
      case 22:
        return 524288;
      case -202:
      case -21:
      case -10:
      case -6:
      case 21:
        return 262144;
    }
    return 0;
  }

  private void updateViewCommand() {
    ItemData selected = (ItemData) links.elementAt(focusedRow);
    ItemData viewItem;
    if (selected.entryType == 0) {
      viewItem = new ItemData(5, null, "查看",
              new StringBuffer().append("S:12215&").append(selected.entryType).append("&").append(2).append("&").append(selected.value)
              .toString(), 0, 0, 0, 0);
    } else {
      viewItem = new ItemData(5, null, "查看",
              new StringBuffer().append("S:12215&").append(selected.entryType).append("&").append(selected.value).append("&").append(2)
              .toString(), 0, 0, 0, 0);
    }
    if (mainMenu.getCurrentPage().menuItems.size() != 0) {
      mainMenu.getCurrentPage().menuItems.setElementAt(viewItem, 0);
    }
  }

	public static boolean overlayShown;
	public static boolean detectingNetwork;

	protected final void handleKey(int keyCode) {
		PanelPainter.scrollReset = true;
		dialogTimer = 0;
		pointerX = 0;
		pointerY = 0;
		if (commError) {
			// 网络异常时的选择菜单
			if (keyCode == 8192) {
				if (--cursorIndex < 0) {
					cursorIndex = (byte) (UiTextTables.reconnectLabels.length - 1);
					return;
				}
			} else if (keyCode == 16384) {
				if (++cursorIndex > UiTextTables.reconnectLabels.length - 1) {
					cursorIndex = 0;
					return;
				}
			} else if (keyCode == 131072) {
				switch (cursorIndex) {
				case 0:
					connection.reconnect();
					break;

				case 1:
					setTargetState(1);
					break;

				case 2:
					try {
						GameApp.instance.platformRequest("http://wap.portal.example");
					} catch (Exception e) {
					}
					break;
				}

				commError = false;
				GameLoader.busy = false;
				GameLoader.threadStarted = false;
				GameLoader.waitTicks = 0;
			}
			return;
		}

		if (paused || GameLoader.threadStarted) {
			return;
		}

		if (player != null && (player.hasStatus(10) || player.hasStatus(11)) && currentScreen == 4 && !
				busy && !bannerShown) {
			switch (keyCode) {
			case 2:
				chatPanelEntered = true;
				chatPanel.getCurrentPage().resetState(true);
				setTargetState(23);
				return;

			case 2048:
				connection.forwardRequest(connection, "S:14584");
				break;
			}
			return;
		}

		if (player != null) {
			player.onSoftKey(keyCode);
		}

		if (bannerShown) {
			handleSideMenuKey(keyCode);
			if (keyCode == 2 && inWorld && currentScreen != 4 && currentScreen != 23 &&
					currentScreen != 24 && !quantityInputOpen && Display.getDisplay(midlet).getCurrent() == instance) {
				resetState();
				overlayShown = false;
				bannerShown = false;
			}
			return;
		}

		if (busy && !quantityInputOpen && !hotSaleFocused && (currentScreen == 21 &&
				dialogType != 2 || currentScreen != 21)) {
			// 有对话框时按下左键、右键相应操作
			switch (keyCode) {
			case 131072:
				if (dialogType == 0) {
					busy = false;
					if (shopKind == 1 && currentScreen == 39 && balance <= 0) {
						setOptions("\u60a8\u5f53\u524d\u7684\u5143\u5b9d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u7acb\u5373\u5145\u503c?", new String[] {
								"\u786e\u5b9a", "\u53d6\u6d88"
						});
						return;
					}
					if (!pendingCmd.equals("")) {
						connection.forwardRequest(connection, "S:1" + pendingCmd);
						pendingCmd = "";
						paused = true;
						return;
					}
				}
				break;
			case 262144:
				busy = false;
				dialogLines = null;
				switch (dialogType) {
				case 0:
					busy = false;
					if (shopKind == 1 && currentScreen == 39 && balance <= 0) {
						setOptions("\u60a8\u5f53\u524d\u7684\u5143\u5b9d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u7acb\u5373\u5145\u503c?", new String[] {
								"\u786e\u5b9a", "\u53d6\u6d88"
						});
						return;
					}
					if (!pendingCmd.equals("")) {
						connection.forwardRequest(connection, "S:1" + pendingCmd);
						pendingCmd = "";
						paused = true;
					}
					break;

				case 1:
					currentMap.tileInfoCache.clear();
					currentMap.visibleObjects.removeAllElements();
					currentMap.imageCache.clear();
					runScript("/cover/cover.sse");
					if (player.hasStatus(1) && buffCount > 0) {
						connection.forwardRequest(connection, "S:12904");
					}
					ResourceCache.close();
					connection.shutdown();
					GameLoader.phase = -1;
					break;

				case 2: // 对话框类型：确认回调
					switch (currentScreen) {
					case 1:
						runAgain = true;
						run();
						return;

					case 4:
						for (byte slot = 0; slot < currentMap.labelCount; slot++) {
							if (byteValues[slot] == 0 && isWithinRange(
									currentMap.labelTiles[slot] % currentMap.cols * 24 + 12,
									currentMap.labelTiles[slot] / currentMap.cols * 24 + 24, 24)) {
								GameLoader.startLoad(true);
								GameLoader.setProgress(0);
								connection.sendEnterMap(slot);
								currentMap.labelCount = 0;
								targetCode = 0;
								return;
							}
						}
						return;

					case 9:
						switch (menuIndex) {
						case 1:
							connection.sendDeleteRole();
							return;

						case 2:
							giftOpen = true;
							connection.sendChooseRole(roleNames[choiceIndex]);
							GameLoader.phase = 5;
							GameLoader.startLoad(true);
							break;
						}
						break;

					case 30:
						allocatingPoints = false;
						connection.sendAttributePoints();
						break;

					case 35:
						if (focusIndex == 3) {
							connection.forwardRequest(connection,
									"S:13101&4&" + selectedItem);
							resetState();
						} else {
							connection.respond((byte) 1);
						}
						break;

					case 36:
						returnToGameMenu(24);
						break;

					case 37:
					case 38:
						attachmentFee = 0;
						handleMailAction();
						break;

					case 39: {
						int maxPage = Math.max(3, equipSlots.length / 9 + (
								equipSlots.length % 9 > 0 ? 1 : 0));
						if (quantity > 0) {
							String command;
							if (menuLabels[menuIndex].equals("\u8d60\u9001")) {
								command = "S:13306&" + auctionId + "&" +
										equipSlots[listOffset] + "&" + quantity +
										"&" + nameField.getString().trim();
								connection.forwardRequest(connection, command);
								break;
							}
							if (menuIndex == 0) {
								if (cursorRow < maxPage) {
									command = "S:13301&" + auctionId + "&" +
											equipSlots[listOffset] + "&" +
											quantity;
								} else {
									command = "S:13302&" +
											items[listOffset].itemId + "&" +
											quantity;
								}
								shopOrderSent = true;
								connection.forwardRequest(connection, command);
								break;
							}
						}
						return;
					}

					case 50:
						connection.sendSessionCheck();
						GameLoader.startLoad(false);
						break;

					case 60:
						if (cursor == 0 && !allocatingPoints) {
							connection.forwardRequest(connection,
									"S:14401&0&" + amountBuf[5]);
						} else {
							connection.forwardRequest(connection,
									"S:14507&0&" + amountBuf[5]);
						}
						break;

					case 118:
						showForm((byte) 10);
						break;

					case 160: {
						int first = Integer.parseInt(
								activeSessions.elementAt(0).toString());
						int second = Integer.parseInt(
								activeSessions.elementAt(1).toString());
						String command = activeSessions.elementAt(2).toString();
						activeSessions.removeAllElements();
						connection.forwardRequest(connection,
								"S:14300&3&" + first + "&" + second +
										"&" + command + "&" +
										nameField.getString().trim() + "&" +
										passwordField.getString().trim() + "&" +
										confirmField.getString().trim());
						break;
					}

					case 161: {
						int first = Integer.parseInt(
								activeSessions.elementAt(0).toString());
						int second = Integer.parseInt(
								activeSessions.elementAt(1).toString());
						String command = activeSessions.elementAt(2).toString();
						if (second == 1) {
							setDialog("\u60a8\u786e\u5b9a\u8981\u4e3a" + command +
											"\u5145\u503c\u5417\uff1f", (byte) 2);
							setTargetState(160);
							return;
						}
						activeSessions.removeAllElements();
						if (first == 38) {
							connection.forwardRequest(connection,
									"S:14300&3&" + first + "&" + second +
											"&" + command + "&" +
											choiceGroup1.getSelectedIndex());
						} else {
							connection.forwardRequest(connection,
									"S:14300&3&" + first + "&" + second +
											"&" + command + "&" +
											nameField.getString().trim() + "&" +
											passwordField.getString().trim() +
											"&" + confirmField.getString().trim());
						}
						break;
					}

					case 233:
					case 234: {
						if (addedOptionCount <= 0) {
							setDialog("\u60a8\u8fd8\u672a\u6dfb\u52a0\u9009\u9879,\u8bf7\u91cd\u65b0\u6dfb\u52a0\u3002", (byte) 0);
							return;
						}
						dragX++;
						String command = "S:14574&0&" + nameField.getString().trim() +
								"&" + passwordField.getString().trim() + "&" + (int) dragX +
								"&" + fieldLabels[0] + "&" + fieldLabels[1] +
								"&" + fieldLabels[2] + "&" + fieldLabels[3] +
								"&" + fieldLabels[4];
						connection.forwardRequest(connection, command);
						resetState();
						for (int idx = 0; idx < fieldLabels.length; idx++) {
							fieldLabels[idx] = fieldValues[idx] = "";
						}
						addedOptionCount = 0;
						dragY = 0;
						dragX = 0;
						break;
					}

					case 252:
						connection.forwardRequest(connection, "S:14820&0&" + nameField.getString().trim() + "&" + passwordField.getString().trim() + "&" + confirmField.getString().trim());
						break;

					default:
						return;
					}
					break;

				case 3:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + selectedItem);
					break;

				case 4:
					if (actionCode == 2116) {
						itemId = 0;
					}
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + dialogArgument);
					paused = true;
					if (selectedItem == 1) {
						startWaitAnimation(true, 2);
					}
					return;

				case 6:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + dialogArgument);
					paused = true;
					if (selectedItem == 1) {
						startWaitAnimation(true, 2);
					}
					break;

				case 7:
					setTargetState(3);
					break;

				case 8:
					connection.startAutoDetect();
					break;

				case 9:
					if (actionCode == 2116) {
						itemId = 0;
					}
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + dialogArgument);
					paused = true;
					if (selectedItem == 1) {
						startWaitAnimation(true, 2);
					}
					break;
				}
				return;
			case 524288:
				busy = false;
				dialogLines = null;
				switch (dialogType) {
				case 0:
					busy = false;
					return;

				case 2:
					switch (currentScreen) {
					case 35:
						if (focusIndex != 3) {
							connection.respond((byte) 2);
							resetState();
							return;
						}
						break;

					case 50:
					case 118:
						resetState();
						return;

					case 160:
						activeSessions.removeAllElements();
						setDialogText("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u5145\u503c\u64cd\u4f5c", true);
						if (inWorld) {
							resetState();
							return;
						}
						setTargetState(1);
						break;

					case 161:
						activeSessions.removeAllElements();
						setDialogText("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u5145\u503c\u64cd\u4f5c", true);
						if (inWorld) {
							resetState();
							return;
						}
						setTargetState(1);
						return;

					case 252:
						setDialogText("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u64cd\u4f5c", true);
						resetState();
						return;
					}
					break;

				case 3:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 2 + "&" + selectedItem);
					paused = false;
					return;

				case 9:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 2 + "&" + dialogArgument);
					return;
				}
				break;
			default:
				break;
			}
			return;
		} else if (dialogOpen) {
			switch (keyCode) {
			case 8192:
				if (--dirFlag < 0) {
					dirFlag = (byte) (labelsA.length - 1);
					return;
				}
				break;

			case 16384:
				if (++dirFlag > labelsA.length - 1) {
					dirFlag = 0;
					return;
				}
				break;
			case 131072:
			case 262144:
				dialogOpen = false;
				if (currentScreen == 39) {
					if (dirFlag == 0) {
						connection.forwardRequest(connection, "S:14300");
					}
					return;
				}
				if (slowFrameCount >= 100) {
					switch (dirFlag) {
					case 0:
						ConfigStore.applyOverrides(Tickable.settingPresets[2]);
						ConfigStore.applySettings(1, false);
						return;

					case 1:
						return;

					case 2:
						connection.forwardRequest(connection, "S:13800");
						return;
					}
					return;
				}
				connection.forwardRequest(connection, "S:1" + actionCode + "&" +
						selectedItem + "&" + dirFlag);
				return;
			case 524288:
				dialogOpen = false;
				break;
			}
			return;
		} else if (countdownActive) {
			return;
		} else if (hotSaleFocused) {
			if (busy) {
				if (dialogType == 0) {
					busy = false;
				} else if (keyCode != 131072 && keyCode != 262144) {
					if (keyCode == 524288) {
						busy = false;
					}
				} else {
					String command = "S:13301&0&" + hotSaleIds[hotSaleIndex] + "&" +
							quantity;
					busy = false;
					connection.forwardRequest(connection, command);
				}
				return;
			} else if (quantityInputOpen) {
				cursor = (byte) inputDigit(keyCode);
				if (cursor > 0) {
					quantityInputOpen = false;
					setDialog("|23\u662f\u5426\u8d2d\u4e70[" +
							firstToken(goodsNames[hotSaleIndex]) + "|23]" + cursor +
							"\u4e2a,\u5c06\u82b1\u8d39\u4f60" +
							cursor * goodsPrices[hotSaleIndex] +
							"\u4e2a\u5143\u5b9d?", (byte) 2);
				}
				return;
			} else if (actionPending) {
				if (keyCode == 131072) { // 确定
					actionPending = false;
					if (menuLabels[menuIndex].equals("\u67e5\u770b")) {
						connection.forwardRequest(connection, "S:12215&0&0&" +
								hotSaleIds[hotSaleIndex]);
					} else if (menuLabels[menuIndex].equals("\u8d2d\u4e70")) {
						if (gold <= 0) {
							setDialogText("\u4f60\u8eab\u4e0a\u6ca1\u6709\u5143\u5b9d,\u65e0\u6cd5\u8d2d\u4e70\u70ed\u9500\u4ea7\u54c1,\u8bf7\u5230\u5b98\u65b9\u5145\u503c!", true);
						} else {
							int num = gold / goodsPrices[hotSaleIndex];
							if (num > 99) {
								num = 99;
							}
							askQuantity("\u8bf7\u8f93\u5165\u4f60\u8981\u8d2d\u4e70\u7684\u6570\u91cf:",
									"\u4f60\u8eab\u4e0a\u6ca1\u6709\u5143\u5b9d,\u65e0\u6cd5\u8d2d\u4e70\u70ed\u9500\u4ea7\u54c1,\u8bf7\u5230\u5b98\u65b9\u5145\u503c!", num);
						}
					}
				} else {
					handlePopupMenuKey(keyCode);
				}
				return;
			} else {
				// 列表至少 8 项，多出的项按实际数量
				int slotCount = 8;
				if (hotSaleIds.length > 8) {
					slotCount = hotSaleIds.length;
				}
				switch (keyCode) {
				case 8192:
				case 16384:
				case 524288:
					// 关闭列表，继续由当前界面处理按键
					hotSaleFocused = false;
					break;

				case 32768:
					if (--hotSaleIndex < 0) {
						hotSaleIndex = (byte) slotCount;
					}
					tickCounter = 0;
					needsRedraw = true;
					return;

				case 65536:
					if (++hotSaleIndex > slotCount) {
						hotSaleIndex = 0;
					}
					tickCounter = 0;
					needsRedraw = true;
					return;

				case 131072:
				case 262144:
					if (hotSaleIndex < hotSaleIds.length) {
						setList(new String[] {
								"\u67e5\u770b", "\u8d2d\u4e70"
						}, -1);
					}
					return;

				default:
					return;
				}
			}
		}

		switch (currentScreen) {
		case -100:
			scriptVm.sendPress(keyCode);
			break;
		case 0:
			setTargetState(13);
			break;

		case 1:
			if (!detectingNetwork) {
				switch (keyCode) {
				case 8192:
				case 32768:
					if (--cursor < 0) { // 向上循环
						cursor = (byte) (UiTextTables.menuEntries.length - 1);
					}
					break;

				case 16384:
				case 65536:
					if (++cursor > UiTextTables.menuEntries.length - 1) { // 向下循环
						cursor = 0;
					}
					break;

				case 131072:
				case 262144:
					new StringBuffer().append("menuIndex=").append(cursor).toString();
					switch (cursor % UiTextTables.menuEntries.length) {
					case 0:
						if (loadPlayerRecord()) {
							quickEntry = true;
							loginPending = true;
							GameLoader.phase = 3;
							GameLoader.startLoad(true);
							setTargetState(112);
							break;
						}
						setDialog("\u5feb\u901f\u767b\u9646\u5931\u8d25,\u8bf7\u9009 \u2018\u767b\u9646\u6e38\u620f\u2019 \u8fdb\u884c\u767b\u9646\uff01", (byte) 0);
						cursor = 1;
						break;

					case 1:
						quickEntry = false;
						setTargetState(112);
						break;

					case 2:
						setTargetState(111);
						break;

					case 3:
						loadPlayerRecord();
						connection.forwardRequest(connection, "S:14302&0&" +
								account + "&" + connection.mode);
						paused = true;
						coverRechargeOpened = true;
						break;

					case 4:
						setTargetState(3);
						break;

					case 5:
						setTargetState(5);
						break;

					case 6:
						showForm((byte) 26);
						break;

					case 7:
						setDialog("\u60a8\u771f\u7684\u8981\u5173\u95ed\u6e38\u620f\u5417\uff1f", (byte) 2);
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case 2:
		case 122:
			handleOptionSettingsKey(keyCode);
			break;

		case 3:
		case 53:
			switch (keyCode) {
			case 524288:
				setTargetState(1);
				break;
			}
			break;

		case 4:
			if (player.hasAltControls()) {
				handleDeadPlayerKey(keyCode);
				return;
			}
			handleWorldKey(keyCode);
			break;

		case 5:
			handleConfigSettingsKey(keyCode, true);
			break;

		case 8:
			handleCreateRoleKey(keyCode);
			break;

		case 9:
			handleRoleKey(keyCode);
			break;

		case 11:
			switch (keyCode) {
			case 32768:
				if (--cursor < 0) {
					cursor = (byte) (UiTextTables.settingOptionValues[0].length - 1);
				}
				break;

			case 65536:
				if (++cursor > UiTextTables.settingOptionValues[0].length - 1) {
					cursor = 0;
				}
				break;

			case 131072:
			case 262144:
				if (cursor == 0) {
					connection.startAutoDetect();
				} else {
					connection.setMode(cursor <= 0 ? 0 : (int) cursor);
				}
				if (currentScreen == 5) {
					setTargetState(1);
				} else {
					setTargetState(112);
				}
				break;

			case 524288:
				if (currentScreen == 5) {
					setTargetState(1);
				} else {
					setTargetState(112);
				}
				break;
			}
			break;

		case 12:
			handleConfigSettingsKey(keyCode, false);
			break;

		case 13:
			switch (keyCode) {
			case 131072:
			case 262144:
				musicOn = true;
				setTargetState(1);
				break;
			case 524288:
				musicOn = false;
				setTargetState(1);
				break;
			}
			break;

		case 21:
			if (busy && dialogType == 2) {
				handleRewardKey(keyCode);
			} else if (editing && keyCode == 524288) {
				setPrompt(actionType, groupId, false);
			} else {
				this.mainMenu.handleKey(connection, keyCode);
			}

			if (mailOpen) {
				if (chatPanel.getCurrentPage().listItems.size() <= 0) {
					return;
				}
				switch (keyCode) {
				case 8192:
					if (--focusedRow < 0) {
						focusedRow = 0;
					}
					updateViewCommand();
					break;

				case 16384:
					if (++focusedRow >= maxPanel) {
						focusedRow = (byte) (maxPanel - 1);
					}
					updateViewCommand();
					break;

				case 524288: // 关闭
					mailOpen = false;
					break;
				}
			}
			break;

		case 22:
			handleEmotePickerKey(keyCode);
			break;

		case 23:
			handleChatPanelKey(keyCode);
			break;

		case 24:
			if (firstRun) {
				infoView.handleKey(connection, keyCode);
			}
			break;
		case 30:
			handleCharacterInfoKey(keyCode);
			break;
		case 35:
			handleTradeKey(keyCode);
			break;
		case 36:
			if (actionPending) {
				if (keyCode != 131072 && keyCode != 262144) {
					handlePopupMenuKey(keyCode);
					break;
				}
				actionPending = false;
				switch (menuIndex) {
				case 0:
					showForm((byte) 9);
					break;

				case 1:
					connection.forwardRequest(connection, "S:12202&1");
					break;

				case 2:
					askQuantity("\u8bf7\u8f93\u5165\u4f60\u8981\u53d1\u9001\u7684\u91d1\u989d:",
							"\u60a8\u8eab\u4e0a\u7684\u91d1\u989d\u4e0d\u8db3.",
							coinCount);
					break;

				case 3:
					paused = true;
					connection.forwardRequest(connection, "S:12214&4");
					break;

				case 4:
					slotNames[3] = "\u65e0";
					attachmentValues[0] =
							itemQuantities[0] =
									tradeItemIcons[0] = 0;
					break;

				case 5:
					if (slotNames[0].equals("")) {
						setDialogText("\u4fe1\u4ef6\u7684\u4e3b\u9898\u4e0d\u80fd\u4e3a\u7a7a.", true);
						break;
					}
					connection.sendMail();
					break;
				}
				break;
			}
			if (quantityInputOpen) {
				int amount = inputDigit(keyCode);
				if (attachPending && amount >= 0) {
					int eIdx = resolveKey(131072);
					attachmentValues[0] = items[eIdx].itemId;
					slotNames[3] = items[eIdx].name;
					tradeItemIconPacks[0] = items[eIdx].spriteIndex;
					tradeItemIcons[0] = items[eIdx].frame;
					tradeItemQualities[0] = items[eIdx].kind;
					itemQuantities[0] = (short) amount;
					attachPending = false;
					quantityInputOpen = false;
					break;
				}
				if (amount >= 0) {
					itemCounts[0] = amount;
					quantityInputOpen = false;
				}
				break;
			}
			if (attachPending) {
				int eIdx = resolveKey(keyCode);
				if (eIdx >= 0 && items != null && eIdx <
						items.length && items[eIdx].itemId > 0) {
					if (keyCode == 131072) {
						connection.forwardRequest(connection, "S:12215&0&1&" +
								items[eIdx].itemId);
						break;
					}
					if (items[eIdx].bindType == 3 ||
							items[eIdx].bindType == 0) {
						setDialog("\u8be5\u7269\u54c1\u5df2\u7ed1\u5b9a,\u65e0\u6cd5\u6dfb\u52a0\u9644\u4ef6", (byte) 0);
					} else if (items[eIdx].tag == 0 || items[eIdx].tag ==
							1) {
						attachmentValues[0] = items[eIdx].itemId;
						slotNames[3] = items[eIdx].name;
						tradeItemIconPacks[0] = items[eIdx].spriteIndex;
						tradeItemIcons[0] = items[eIdx].frame;
						tradeItemQualities[0] = items[eIdx].kind;
						itemQuantities[0] = 1;
						attachPending = false;
					} else {
						askQuantity(
								"\u8bf7\u8f93\u5165\u8981\u4ea4\u6613\u7269\u54c1\u7684\u6570\u91cf:",
								"\u8981\u4ea4\u6613\u7684\u7269\u54c1\u6570\u91cf\u4e0d\u8db3.",
								items[eIdx].tag);
					}
				}
				break;
			}

			switch (keyCode) {
			case 8192:
				if (actionOffset == 0 && --focusIndex < 0) {
					focusIndex = 0;
				}
				if (focusIndex == 2 && --actionOffset < 0) {
					actionOffset = 0;
				}
				break;
			case 16384:
				if (++focusIndex > 2) {
					focusIndex = 2;
				}
				if (focusIndex == 2 && ++actionOffset > listScroll - 1) {
					actionOffset = (byte) (listScroll - 1);
				}
				break;
			case 131072:
				showForm((byte) 9);
				break;
			case 262144:
				setList(UiTextTables.mailEditLabels, -1);
				break;
			case 524288:
				setDialog("\u662f\u5426\u653e\u5f03\u7f16\u8f91\u8fd9\u5c01\u4fe1\u4ef6?", (byte) 2);
				break;
			default:
				break;
			}
			break;
		case 37:
		case 38:
			if (actionPending) {
				if (keyCode != 131072 && keyCode != 262144) {
					handlePopupMenuKey(keyCode);
					break;
				}
				actionPending = false;
				if (currentScreen == 37) {
					handleMailAction();
					break;
				}
				switch (menuIndex) {
				case 0:
					if (attachmentValues[0] > 0) {
						connection.forwardRequest(connection, "S:12215&0&2&" +
								attachmentValues[0]);
					}
					break;

				case 1:
					connection.forwardRequest(connection, "S:13203&1&" +
							attachmentValues[2] + "&" +
							attachmentValues[1]);
					break;

				case 2:
					if (attachmentValues[1] == 0) {
						if (attachmentValues[2] == 0) {
							setDialogText("\u8fd9\u5df2\u662f\u6700\u4e0a\u9762\u7684\u4fe1\u4e86.", true);
							break;
						}
						attachmentValues[1] =
								Integer.parseInt(
										UiTextTables
												.settingOptionTable[17][ConfigStore.settings[18]]);
						attachmentValues[2]--;
					}
					connection.forwardRequest(connection, "S:13203&0&" +
							attachmentValues[2] + "&" +
							(attachmentValues[1] - 1));
					break;

				case 3:
					connection.forwardRequest(connection, "S:13203&0&" +
							attachmentValues[2] + "&" +
							(attachmentValues[1] + 1));
					break;
				default:
					break;
				}
				break;
			}
			switch (keyCode) {
			case 8192:
				if (--actionOffset < 0) {
					actionOffset = (byte) (listScroll - 1);
				}
				break;
			case 16384:
				if (++actionOffset > listScroll - 1) {
					actionOffset = 0;
				}
				break;
			case 131072:
			case 262144:
				setList(
						currentScreen == 37 ? UiTextTables.mailReadLabels : UiTextTables.mailActionLabels,
						-1);
				break;
			case 524288: // 返回
				connection.forwardRequest(connection,
						"S:13201&" + (currentScreen - 37));
				break;
			default:
				break;
			}
			break;
		case 39:
			handleShopKey(keyCode);
			break;
		case 40:
		case 310:
			handleShortcutConfigKey(keyCode);
			break;

		case 41:
			if (keyCode == 524288) {
				resetState();
			}
			break;

		case 49:
			handleWorldMapKey(keyCode);
			break;

		case 54:
			handleUpgradeKey(keyCode);
			break;

		case 56:
			handleRefineKey(keyCode);
			break;

		case 57:
			handleEmbedKey(keyCode);
			break;

		case 60:
			handleMountKey(keyCode);
			break;

		case 61:
			handleColorPickerKey(keyCode);
			break;

		case 111:
			handleRegisterKey(keyCode);
			break;

		case 112:
			handleLoginPanelKey(keyCode);
			break;

		case 113:
			wrapCursor(keyCode, 4);
			switch (keyCode) {
			case 131072:
			case 262144:
				showForm((byte) 2);
				break;
			case 524288:
				setTargetState(1);
				break;
			}
			break;

		case 121:
			handleAllocationKey(keyCode);
			break;

		case 230:
			handleTopicKey(keyCode);
			break;

		case 232:
			handleTopicOptionsKey(keyCode);
			break;

		case 233:
			handleOptionInputKey(keyCode);
			break;

		case 234:
			handleOptionInputKey(keyCode);
			break;

		case 255:
			handleUploadRecordKey(keyCode);
			break;

		case 300:
			handleStorageKey(keyCode);
			break;
		default:
			break;
		}
		// 按键 2 关闭当前界面（交易界面先确认取消）
		if (keyCode == 2) {
			if (inWorld && currentScreen != 4 &&
					currentScreen != 23 &&
					currentScreen != 24 && !quantityInputOpen) {
				if (Display.getDisplay(midlet).getCurrent() == instance) {
					if (currentScreen != 35) {
						resetState();
						overlayShown = false;
						bannerShown = false;
						return;
					}
					setDialog("\u662f\u5426\u786e\u5b9a\u8981\u53d6\u6d88\u6b64\u6b21\u4ea4\u6613\uff1f", (byte) 2);
					focusIndex = 3;
					return;
				}
			} else if (currentScreen == 4) {
				overlayShown = false;
				actionPending = false;
			}
		}
	}


    public static Image gameBuffer;
    public static byte fontSize = 12;

    final int resolveKey(int key) {
        int totalRows = this.bagItemCount / 9 + (this.bagItemCount % 9 > 0 ? 1 : 0);
        totalRows = totalRows > 2 ? totalRows : 2;

        switch (key) {
            case 8192:
                this.cursorRow--;
                if (this.cursorRow < 0) {
                    this.cursorRow = (byte) (totalRows - 1);
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.bagItemCount) {
                    this.cursorRow--;
                }

                tickCounter = 0;
                this.needsRedraw = true;
                break;
            case 16384:
                this.cursorRow++;
                if (this.cursorRow > totalRows - 1) {
                    this.cursorRow = 0;
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.bagItemCount) {
                    this.cursorRow = 0;
                }

                tickCounter = 0;
                this.needsRedraw = true;
                break;
            case 32768:
                this.cursorColumn--;
                if (this.cursorColumn < 0) {
                    this.cursorColumn = 8;
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.bagItemCount) {
                    this.cursorColumn = (byte) (this.bagItemCount - this.cursorRow * 9 - 1);
                }

                tickCounter = 0;
                this.needsRedraw = true;
                break;
            case 65536:
                this.cursorColumn++;
                if (this.cursorColumn > 8) {
                    this.cursorColumn = 0;
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.bagItemCount) {
                    this.cursorColumn = 0;
                }

                tickCounter = 0;
                this.needsRedraw = true;
                break;
            case 131072:
            case 262144:
                return this.cursorRow * 9 + this.cursorColumn;
            case 524288:
                attachPending = false;
                return -2;
        }

        return -1;
    }

    private void handleChatPanelKey(int key) {
        chatPanel.handleKey(connection, key);

        switch (key) {
            case 131072:
            case 262144:
                if (this.chatPanel.getCurrentPage().listItems.size() > 0) {
                    return;
                }
            case 2:
                this.chatPanel.navigating = true;
                if (this.chatPanel.navigating) {
                    if (PanelPainter.chatTabChannels[this.chatPanel.currentIndex] == 1 && this.chatPanel.getCurrentPage().listItems.size() > 0) {
                        ItemData lab = (ItemData) this.chatPanel.getCurrentPage().listItems
                                .elementAt(this.chatPanel.getCurrentPage().cursorIndex);
                        String v;
                        if ((v = lab.text.substring(6, lab.text.indexOf(":"))).length() > 0) {
                            setPrompt((byte) 1, v, true);
                        }
                        return;
                    }
                    setPrompt(PanelPainter.chatTabChannels[this.chatPanel.currentIndex], "", true);
                }
                break;
            default:
                break;
        }

    }

    private void handleConfigSettingsKey(int key, boolean withConnectionRow) {
        switch (key) {
            case 8192:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = (byte) (UiTextTables.displaySettingLabels.length - 1);
                }

                if (!withConnectionRow && this.cursor == 0) {
                    this.cursor = (byte) (UiTextTables.displaySettingLabels.length - 1);
                }
                break;
            case 16384:
                this.cursor++;
                if (this.cursor > UiTextTables.displaySettingLabels.length - 1) {
                    this.cursor = 0;
                }

                if (!withConnectionRow && this.cursor == 0) {
                    this.cursor = 1;
                }
                break;
            case 32768:
                if (this.cursor == 0 && withConnectionRow) {
                    int setting = ConfigStore.settings[0];
                    --setting;
                    if (setting < 0) {
                        setting = UiTextTables.settingOptionValues[this.cursor].length - 1;
                    }

                    ConfigStore.settings[0] = (byte) setting;
                    break;
                }

                int value;
                if (this.cursor - 1 == 5) {
                    value = ConfigStore.getBit(this.cursor - 1);
                    --value;
                    if (value < 0) {
                        value = UiTextTables.settingOptionValues[5].length - 1;
                    }

                    PanelPainter.loadTheme(value);
                    ConfigStore.setBit(this.cursor - 1, value);
                    break;
                }

                if (this.cursor - 1 == 6) {
                    value = connection.getNetworkType();
                    --value;
                    if (value < 0) {
                        value = UiTextTables.settingOptionValues[6].length - 1;
                    }

                    switch (value) {
                        case 0:
                            connection.networkType = 1;
                            break;
                        case 1:
                            connection.networkType = 3;
                            break;
                        case 2:
                            connection.networkType = 5;
                    }

                    ConfigStore.setBit(this.cursor - 1, value);
                    break;
                }

                value = ConfigStore.getBit(this.cursor - 1);
                value = value == 0 ? 1 : 0;
                ConfigStore.setBit(this.cursor - 1, value);
                break;
            case 65536:
                if (this.cursor == 0 && withConnectionRow) {
                    int setting = ConfigStore.settings[0];
                    ++setting;
                    if (setting > UiTextTables.settingOptionValues[this.cursor].length - 1) {
                        setting = 0;
                    }

                    ConfigStore.settings[0] = (byte) setting;
                    break;
                }

                int next;
                if (this.cursor - 1 == 5) {
                    next = ConfigStore.getBit(this.cursor - 1);
                    ++next;
                    if (next > UiTextTables.settingOptionValues[5].length - 1) {
                        next = 0;
                    }

                    PanelPainter.loadTheme(next);
                    ConfigStore.setBit(this.cursor - 1, next);
                    break;
                }

                if (this.cursor - 1 == 6) {
                    next = connection.getNetworkType();
                    ++next;
                    if (next > UiTextTables.settingOptionValues[6].length - 1) {
                        next = 0;
                    }

                    switch (next) {
                        case 0:
                            connection.networkType = 1;
                            break;
                        case 1:
                            connection.networkType = 3;
                            break;
                        case 2:
                            connection.networkType = 5;
                    }

                    ConfigStore.setBit(this.cursor - 1, next);
                    break;
                }

                next = ConfigStore.getBit(this.cursor - 1);
                next = next == 0 ? 1 : 0;
                ConfigStore.setBit(this.cursor - 1, next);
                break;
            case 131072:
            case 262144:
                ConfigStore.save(withConnectionRow);
                if (currentScreen == 5) {
                    setTargetState(1);
                } else {
                    setTargetState(112);
                }
                break;
            case 524288:
                if (currentScreen == 5) {
                    setTargetState(1);
                } else {
                    setTargetState(112);
                }
        }

        if ((key == 32768 || key == 65536) && this.cursor == 1) {
            createOffscreen();
        }

    }

    private void handleCreateRoleKey(int key) {
        if (this.cursor == 3 && key != 8192 && key != 16384 && key != 524288 && key != 262144) {
            setTargetState(115);
            return;
        }

        this.wrapCursor(key, this.characterInfo.length + 1);
        switch (key) {
            case 32768:
                --this.characterInfo[this.cursor];
                if (this.characterInfo[this.cursor] < 0) {
                    this.characterInfo[this.cursor] = (byte) (UiTextTables.classOptionGroups[this.cursor].length - 1);
                }

                switch (this.cursor) {
                    case 0:
                    case 1:
                    case 2:
                        GameLoader.actorRenderer.configureSlots(this.characterInfo[2], this.characterInfo[0], -1, -1, -1);
                        setStandingAnimation(this.characterInfo[2], this.characterInfo[1], this.characterInfo[0], GameLoader.actorRenderer.bodyAnimState);
                        break;
                    default:
                        break;
                }
                return;
            case 65536:
                ++this.characterInfo[this.cursor];
                if (this.characterInfo[this.cursor] > UiTextTables.classOptionGroups[this.cursor].length - 1) {
                    this.characterInfo[this.cursor] = 0;
                }

                switch (this.cursor) {
                    case 0:
                    case 1:
                    case 2:
                        GameLoader.actorRenderer.configureSlots(this.characterInfo[2], this.characterInfo[0], -1, -1, -1);
                        setStandingAnimation(this.characterInfo[2], this.characterInfo[1], this.characterInfo[0], GameLoader.actorRenderer.bodyAnimState);
                        break;
                    default:
                        break;
                }
                return;
            case 262144:
                if (!this.inputText.equals("")) {
                    connection.sendCreateRole();
                    GameLoader.startLoad(false);
                    GameLoader.phase = -1;
                } else {
                    setDialog("请输入你要创建角色的昵称", (byte) 0);
                }
                return;
            case 524288:
                this.setTargetState(9);
        }

    }

    private void handleUpgradeKey(int key) {
        if (attachPending) {
            if (actionPending) {
                if (key != 131072 && key != 262144) {
                    this.handlePopupMenuKey(key);
                    return;
                }
                if (this.menuLabels[this.menuIndex].equals("查看")) {
                    connection.forwardRequest(connection, "S:12215&0&1&" + this.menuTargetId);
                } else if (menuLabels[menuIndex].equals("添加")) {
                    connection.forwardRequest(connection, "S:13407&" + refineMode + "&" + menuTargetId);
                }
                actionPending = false;
                return;
            }

            int index;
            if (((index = this.resolveKey(key)) >= 0) && (index < this.items.length) && (this.items[index].itemId > 0)) {
                this.setList(new String[]{"添加", "查看"}, this.items[index].itemId);
            }
            return;
        }

        switch (key) {
            case 8192:
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = 2;
                }
                break;
            case 16384:
                ++this.cursor;
                if (this.cursor > 2) {
                    this.cursor = 0;
                }
                break;
            case 131072:
            case 262144:
                switch (this.cursor) {
                    case 0:
                        refineMode = 1;
                        connection.forwardRequest(connection, "S:13406&" + refineMode);
                        break;
                    case 1:
                        if (equipSlots[0] == 0) {
                            this.cursor = 0;
                            setDialogText("请添加要升级的装备!", true);
                            break;
                        } else {
                            if (equipSlots[2] > 0) {
                                equipSlots[2] = 0;
                                break;
                            } else {
                                refineMode = 2;
                                connection.forwardRequest(connection, "S:13406&" + refineMode);
                            }

                            break;
                        }
                    case 2:
                        if (equipSlots[0] == 0) {
                            this.cursor = 0;
                            setDialogText("请添加要升级的装备!", true);

                            break;
                        } else {
                            connection.forwardRequest(connection, "S:13408&0&" + equipSlots[0] + "&" + equipSlots[2]);
                        }

                        break;
                }
                break;
            case 524288:
                currentScreen = 24;

                if (!firstRun) {
                    resetState();
                }
                break;
        }
    }

    private void handleEmbedKey(int key) {
        if (attachPending) {
            if (actionPending) {
                if (key != 131072 && key != 262144) {
                    this.handlePopupMenuKey(key);
                    return;
                }
                if (menuLabels[menuIndex].equals("查看")) {
                    connection.forwardRequest(connection, "S:12215&0&1&" + menuTargetId);
                } else if (menuLabels[menuIndex].equals("添加")) {
                    connection.forwardRequest(connection, "S:13407&" + refineMode + "&" + menuTargetId);
                } else if (menuLabels[menuIndex].equals("镶嵌")) {
                    connection.forwardRequest(connection, "S:13402&0&" + equipSlots[0] + "&" + 0 + "&" + menuTargetId);
                }
                actionPending = false;
                return;
            }

            int i;
            if (((i = this.resolveKey(key)) >= 0) && (i < this.items.length) && (this.items[i].itemId > 0)) {
                this.setList(new String[]{refineMode == 4 ? "镶嵌" : "添加", "查看"}, this.items[i].itemId);
            }
            return;
        }

        switch (key) {
            case 8192:
            case 16384:
                if (this.cursor == 0) {
                    this.cursor = 1;
                } else {
                    this.cursor = 0;
                }
                break;
            case 32768:
                --this.cursor;
                if (this.cursor <= 0) {
                    this.cursor = 6;
                }
                break;
            case 65536:
                ++this.cursor;
                if (this.cursor > 6) {
                    this.cursor = 1;
                }
                break;
            case 131072:
            case 262144:
                switch (this.cursor) {
                    case 0:
                        refineMode = 3;
                        connection.forwardRequest(connection, "S:13406&" + refineMode);

                        break;
                    default:
                        if (equipSlots[this.cursor] == -1) {
                            connection.forwardRequest(connection, "S:13403&0&" + equipSlots[0]);
                        } else if (equipSlots[this.cursor] == 0) {
                            if (equipSlots[0] <= 0) {
                                this.cursor = 0;
                                setDialogText("请先添加要镶嵌的装备!", true);
                            } else {
                                refineMode = 4;
                                connection.forwardRequest(connection, "S:13406&" + refineMode);
                            }
                        } else if (equipSlots[this.cursor] > 0) {
                            connection.forwardRequest(connection, "S:13402&0&" + equipSlots[0] + "&" + 1 + "&" + (this.cursor - 1));
                        }
                }
                break;
            case 524288:
                currentScreen = 24;
                if (!firstRun) {
                    this.resetState();
                }
                break;
        }
    }

    private void handleRefineKey(int key) {
        if (attachPending) {
            if (actionPending) {
                if (key != 131072 && key != 262144) {
                    this.handlePopupMenuKey(key);
                    return;
                }
                if (this.menuLabels[this.menuIndex].equals("查看")) {
                    connection.forwardRequest(connection, "S:12215&0&1&" + this.menuTargetId);
                } else if (menuLabels[menuIndex].equals("添加")) {
                    connection.forwardRequest(connection, "S:16000&0&" + cursor + "&" + menuTargetId + "&" + equipSlots[0]);
                }
                actionPending = false;
                return;
            }

            int i;
            if (((i = this.resolveKey(key)) >= 0) && (i < this.items.length) && (this.items[i].itemId > 0)) {
                this.setList(new String[]{"添加", "查看"}, this.items[i].itemId);
            }
            return;
        }

        switch (key) {
            case 8192:
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = 2;
                }
                break;
            case 16384:
                ++this.cursor;
                if (this.cursor > 2) {
                    this.cursor = 0;
                }
                break;
            case 131072:
            case 262144:
                switch (this.cursor) {
                    case 0:
                        if (this.equipSlots[1] > 0) {
                            this.setDialogText("您已经添加炼化目标装备!", true);
                        } else {
                            connection.forwardRequest(connection, "S:13406&8");
                        }
                        break;
                    case 1:
                        if (this.equipSlots[0] <= 0) {
                            this.setDialogText("请添加炼化目标装备!", true);
                        } else {
                            connection.forwardRequest(connection, "S:13406&6&" + this.equipSlots[0]);
                        }
                        break;
                    case 2:
                        if (equipSlots[0] > 0 && equipSlots[1] > 0) {
                            connection.forwardRequest(connection, "S:16000&0&" + cursor + "&" + equipSlots[0] + "&" + equipSlots[1]);
                        } else {
                            this.setDialogText("请完整添加炼化目标装备与炼化材料装备！", true);
                        }
                }
                break;
            case 524288:
                currentScreen = 24;
                if (!firstRun) {
                    this.resetState();
                }
                break;
        }
    }

    private void handleColorPickerKey(int key) {
        switch (key) {
            case 8192:
                this.cursor = (short) (this.cursor - 8 < 0 ? this.cursor : this.cursor - 8);
                break;
            case 16384:
                this.cursor = (short) (this.cursor + 8 >= PanelPainter.chatColorCodes.length ? this.cursor : this.cursor + 8);
                break;
            case 32768:
                --this.cursor;
                this.cursor = (short) (this.cursor < 0 ? 0 : this.cursor);
                break;
            case 65536:
                ++this.cursor;
                this.cursor = (short) (this.cursor >= PanelPainter.chatColorCodes.length ? PanelPainter.chatColorCodes.length - 1 : this.cursor);
                break;
            case 131072:
            case 262144:
                this.slotNames[2] = new StringBuffer().append(this.slotNames[2]).append(PanelPainter
                        .formatColorTag(PanelPainter.chatColorCodes[this.cursor])).toString();
            case 524288:
                this.refreshPrompt();
        }

    }

    private void handleEmotePickerKey(int key) {
        int listSize = panels[3].size();
        int totalRows = listSize / 9 + (listSize % 9 > 0 ? 1 : 0);

        switch (key) {
            case 8192:
                --this.choiceIndex;
                if (this.choiceIndex < 0) {
                    this.choiceIndex = (byte) (totalRows - 1);
                }

                if (this.choiceIndex * 9 + this.cursor >= listSize) {
                    --this.choiceIndex;
                }
                break;
            case 16384:
                ++this.choiceIndex;
                if (this.choiceIndex > totalRows - 1) {
                    this.choiceIndex = 0;
                }

                if (this.choiceIndex * 9 + this.cursor >= listSize) {
                    this.choiceIndex = 0;
                }
                break;
            case 32768:
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = 8;
                }

                if (this.choiceIndex * 9 + this.cursor >= listSize) {
                    this.cursor = (byte) (listSize - this.choiceIndex * 9 - 1);
                }
                break;
            case 65536:
                ++this.cursor;
                if (this.cursor > 8) {
                    this.cursor = 0;
                }

                if (this.choiceIndex * 9 + this.cursor >= listSize) {
                    this.cursor = 0;
                }
                break;
            case 131072:
            case 262144:
                if (this.slotNames[2].length() <= 97) {
                    int selected = this.choiceIndex * 9 + this.cursor;
                    this.slotNames[2] = new StringBuffer().append(this.slotNames[2]).append("#3").append(selected <= 9 ? "0" : "").append(selected).toString();
                }

                this.focusIndex = 2;
            case 524288:
                this.refreshPrompt();
        }

    }

    public final void handleRewardKey(int key) {
        if (key == 131072 || key == 262144) {

            connection.forwardRequest(connection, "S:1" + actionCode + "&" + dialogArgument + "&" + 0);
            resetState();
            quantityInputOpen = false;
            quantity = 0;

            instance.setDialogText("领取成功", true);
        } else {
            busy = false;
            quantityInputOpen = false;
            quantity = 0;
            paintScreen(21);
        }
    }

    private void handleShortcutConfigKey(int key) {

        if (actionPending) {
            if (key == 131072 || key == 262144) {
                actionPending = false;
                switch (this.menuIndex) {
                    case 0:
                        connection.forwardRequest(connection, "S:13451&1");
                        return;
                    case 1:
                        connection.forwardRequest(connection, "S:13451&2");
                        return;
                    case 2:
                        connection.sendShortcut(0);
                        return;
                }
            } else {
                this.handlePopupMenuKey(key);

                return;
            }
        } else {

            if (this.stepCount <= 0 || currentScreen == 310) {

                switch (key) {
                    case 8192:
                        --cursor;
                        if (this.cursor < 0)
                            cursor = 1;
                        break;
                    case 16384:
                        ++cursor;
                        if (this.cursor > 1)
                            cursor = 0;
                        break;
                    case 32768:
                        --choiceIndex;
                        if (this.choiceIndex < 0)
                            choiceIndex = 7;
                        break;
                    case 65536:
                        ++choiceIndex;
                        if (this.choiceIndex > 7)
                            choiceIndex = 0;

                        break;
                    case 131072:
                    case 262144:
                        if (currentScreen == 310)
                            connection.sendShortcut(selectedItem);
                        else {
                            setList(UiTextTables.shortcutActionLabels, -1);
                        }

                        return;
                    case 524288:
                        if (currentScreen == 310) {
                            if (stepCount == 1)
                                connection.forwardRequest(connection, "S:13521");
                            else {
                                connection.forwardRequest(connection, "S:12210");
                            }
                            instance.stepCount = 0;
                            instance.selectedItem = 0;
                        } else {
                            currentScreen = 24;
                            if (!firstRun)
                                this.resetState();
                        }
                        break;
                }

            } else {
                int index;
                if ((index = this.resolveKey(key)) >= 0 && index < this.items.length) {
                    connection.sendShortcut(this.items[index].itemId);

                    return;
                }

                if (index == -2) {
                    this.stepCount = 0;
                }
                return;
            }
        }
    }

    private void handleLoginPanelKey(int key) {
        switch (key) {
            case 8192:
            case 32768:
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = (byte) (UiTextTables.loginMenuLabels.length + 2);
                }
                return;
            case 16384:
            case 65536:
                ++this.cursor;
                if (this.cursor > UiTextTables.loginMenuLabels.length + 2) {
                    this.cursor = 0;
                }
                return;
            case 131072:
            case 262144:
                switch (this.cursor) {
                    case 0:
                    case 1:
                        showForm((byte) 1);
                        return;
                    case 2:
                        rememberPassword = !rememberPassword;
                        savePlayerRecord();
                        return;
                    case 3:
                        if (this.account.length() >= 2 && this.password.length() >= 2 && rememberPassword) {
                            loginPending = true;
                            GameLoader.phase = 3;
                            GameLoader.startLoad(true);
                        } else {
                            showForm((byte) 1);
                        }
                        break;
                    case 4:
                        setTargetState(111);
                        return;
                    case 5:
                        setDialog("该功能暂未开放！", (byte) 0);
                        return;
                    case 6:
                        setTargetState(113);
                        return;
                    case 7:
                        setTargetState(11);
                        break;
                    case 8:
                        setTargetState(12);
                }
                break;
            case 524288:
                setTargetState(1);
                break;
            default:
                if (this.cursor < 2) {
                    showForm((byte) 1);
                }
        }

    }

    public static boolean handled;
    public boolean awaitingTarget;

    private void handleMailAction() {
        switch (menuIndex) {
            case 0:
                if (attachmentValues[0] > 0) {
                    connection.forwardRequest(connection, "S:12215&0&2&" + attachmentValues[0]);
                }
                break;
            case 1:
                if (itemCounts[0] > 0) {
                    connection.forwardRequest(connection, "S:13202&2&" + attachmentValues[2] + "&" + attachmentValues[1]);
                } else {
                    setDialogText("\u8fd9\u5c01\u4fe1\u6ca1\u6709\u5b58\u653e\u91d1\u94b1.", true);
                }
                break;
            case 2:
                if (attachmentFee > 0) {
                    setDialog("\u6536\u53d6\u8be5\u7269\u54c1,\u5c06\u88ab\u6263\u9664" + attachmentFee
                            + "\u91d1\u94b1,\u4f60\u786e\u5b9a\u8981\u6536\u53d6\u8be5\u7269\u54c1\u5417?", (byte) 2);
                    break;
                }
                if (attachmentValues[0] > 0) {
                    connection.forwardRequest(connection, "S:13202&3&" + attachmentValues[2] + "&" + attachmentValues[1]);
                } else {
                    setDialogText("\u8fd9\u5c01\u4fe1\u6ca1\u6709\u9644\u4ef6.", true);
                }
                break;
            case 3:
                connection.forwardRequest(connection, "S:13202&1&" + attachmentValues[2] + "&" + attachmentValues[1]);
                break;
            case 4:
                if (attachmentValues[1] == 0) {
                    if (attachmentValues[2] == 0) {
                        setDialogText("\u8fd9\u5df2\u662f\u6700\u4e0a\u9762\u7684\u4fe1\u4e86.", true);
                        return;
                    }
                    attachmentValues[1] = Integer.parseInt(UiTextTables.settingOptionTable[17][ConfigStore.settings[18]]);
                    attachmentValues[2]--;
                }
                connection.forwardRequest(connection, "S:13202&0&" + attachmentValues[2] + "&" + (attachmentValues[1] - 1));
                break;
            case 5:
                connection.forwardRequest(connection, "S:13202&0&" + attachmentValues[2] + "&" + (attachmentValues[1] + 1));
                break;
            case 6:
                openMailEditor(slotNames[1], false);
                break;
            default:
                break;
        }
    }

    private void wrapCursor(int key, int count) {
        switch (key) {
            case 1 << 13:
                if (--cursor < 0) {
                    cursor = (byte) (count - 1);
                }
                return;

            case 1 << 14:
                if (++cursor > count - 1) {
                    cursor = 0;
                }
                break;
        }
    }

    private static void runScript(String str) {
        if (scriptVm == null) {
            return;
        }
        if (!scriptVm.idle) {
            stopScript();
        }
        scriptVm.reset();
        scriptId = scriptVm.loadScript(str);
        scriptVm.setSpeed(scriptId, 0);
        scriptVm.runStart();
    }

    public static void runScriptBytes(byte[] data) {

        if (scriptVm == null) {
            return;
        }
        if (!scriptVm.idle) {
            stopScript();
        }
        try {
            scriptVm.reset();
            scriptId = scriptVm.loadScriptFromBytes(data);
            scriptVm.setSpeed(scriptId, 0);
            scriptVm.runStart();
        } catch (Exception e) {
        }
    }

    public static void stopScript() {
        if (scriptVm == null) {
            return;
        }
        if (scriptVm.idle) {
            return;
        }

        scriptVm.stop();
        scriptVm.haltScript(scriptId);
        scriptVm.unloadScript(scriptId);

    }

    private void handleWorldKey(int keyCode) {
        if (enteringMap) {
            return;
        }

        slots: {
            try {
                int touching = keyCode;
                GameCanvas panel = this;

                if (actionPending) {
                    if ((touching == 1 << 17) || (touching == 1 << 18)) {
                        actionPending = false;
                        if (panel.menuLabels[panel.menuIndex].equals("\u89c2\u5bdf")) {
                            connection.forwardRequest(connection, "S:12215&12&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u4ea4\u53cb")) {
                            connection.forwardRequest(connection, "S:12207&0&0&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u7ec4\u961f")) {
                            connection.forwardRequest(connection, "S:12903&0&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u79c1\u804a")) {
                            setPrompt((byte) 1, actors[panel.targetCode % 1000].name.substring(3), true);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u4ea4\u6613")) {
                            panel.selectedItem = panel.menuTargetId;
                            connection.forwardRequest(connection, "S:13101&0&" + panel.menuTargetId);
                        }
                        handled = false;
                    } else {
                        panel.handlePopupMenuKey(keyCode);
                    }
                    return;
                }
            } catch (Exception e) {
                break slots;
            }

            try {
                // the first eight digit keys pick a quick slot; the second bar uses slots 8..15
                for (int idx = 0; idx < 8; idx++) {
                    if (keyCode == DIGIT_KEYS[idx]) {
                        byte slot = (byte) (ConfigStore.settings[0] == 0 ? idx : idx + 8);
                        try {
                            byte shopIdx = slot;
                            GameCanvas cart = this;

                            if (cart.quickIds[shopIdx] > 0) {
                                slotAction:
                                switch (cart.quickIconPacks[shopIdx]) {
                                    case 4: {
                                        if (!player.shouldWait(true)) {
                                            byte badgeId = shopIdx;
                                            GameCanvas scene = cart;
                                            boolean castNow = false;
                                            int nextState = 3;

                                            if ((scene.quickTargetTypes[badgeId] == 4 || scene.quickTargetTypes[badgeId] == 0)
                                                    && (scene.targetCode / 1000 == 5 && actors[scene.targetCode % 1000].isPlayerKiller()
                                                    || scene.targetCode / 1000 == 2
                                                    || scene.targetCode / 1000 == 1)) {
                                                castNow = true;
                                            }
                                            if (scene.quickTargetTypes[badgeId] == 5 || scene.quickTargetTypes[badgeId] == 4) {
                                                castNow = true;
                                            } else {
                                                switch (scene.targetCode / 1000) {
                                                    case 0:
                                                        if (scene.quickIds[badgeId] >= 3062 && scene.quickIds[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.quickTargetTypes[badgeId] == 1) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        castNow = true;
                                                        break;

                                                    case 1:
                                                    case 5:
                                                        if (scene.quickIds[badgeId] >= 3062 && scene.quickIds[badgeId] <= 3071) {
                                                            if (actors[scene.targetCode % 1000].countryId == player.countryId
                                                                    && (player.isPlayerKiller()
                                                                    || actors[scene.targetCode % 1000].isPlayerKiller()
                                                                    || !actors[scene.targetCode % 1000].isEnemy())) {
                                                                scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                                break slotAction;
                                                            }
                                                            if (actors[scene.targetCode % 1000].countryId != player.countryId) {
                                                                scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                                break slotAction;
                                                            }
                                                        } else if (actors[scene.targetCode % 1000].isEnemy()
                                                                && (actors[scene.targetCode % 1000].countryId != player.countryId
                                                                || actors[scene.targetCode % 1000].isEnemy())) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }

                                                        player.faceToward(actors[scene.targetCode % 1000].posX, actors[scene.targetCode % 1000].posY);
                                                        if (scene.quickTargetTypes[badgeId] == 1
                                                                && !player.isPlayerKiller()
                                                                && player.countryId == actors[scene.targetCode % 1000].countryId
                                                                && !actors[scene.targetCode % 1000].isPlayerKiller()) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u8fd9\u4e2a\u5bf9\u8c61\u4f7f\u7528\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.quickTargetTypes[badgeId] == 0) {
                                                            castNow = true;
                                                        }
                                                        if (!castNow) {
                                                            castNow = isWithinRange(actors[scene.targetCode % 1000].posX,
                                                                    actors[scene.targetCode % 1000].posY, scene.quickRanges[badgeId]);
                                                        }
                                                        if (!castNow) {
                                                            nextState = 1;
                                                        }
                                                        break;

                                                    case 2:
                                                        if (scene.quickTargetTypes[badgeId] == 4 || scene.quickTargetTypes[badgeId] == 0) {
                                                            castNow = true;
                                                        } else if (scene.quickIds[badgeId] >= 3062 && scene.quickIds[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        } else {
                                                            player.faceToward(Monster.monsters[scene.targetCode % 1000].posX, Monster.monsters[scene.targetCode % 1000].posY);
                                                            if (Monster.monsters[scene.targetCode % 1000].countryId != player.countryId) {
                                                                castNow = isWithinRange(Monster.monsters[scene.targetCode % 1000].posX, Monster.monsters[scene.targetCode % 1000].posY, scene.quickRanges[badgeId]);
                                                                nextState = 0;
                                                            } else {
                                                                return;
                                                            }
                                                        }
                                                        break;

                                                    case 3:
                                                    case 4:
                                                        if (scene.quickIds[badgeId] >= 3062 && scene.quickIds[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.quickTargetTypes[badgeId] == 1) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        castNow = true;
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }

                                            if (scene.quickAmounts[badgeId] > player.mana) {
                                                scene.setDialogText("\u6cd5\u529b\u503c\u4e0d\u8db3\uff01", false);
                                            } else if (scene.cooldowns[badgeId] > 0) {
                                                scene.setDialogText("\u8be5\u6280\u80fd\u5c1a\u672a\u51b7\u5374\uff01", false);
                                            } else {
                                                if (player.hasStatus(26)) {
                                                    scene.setDialogText("\u6c89\u9ed8\u72b6\u6001\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\uff01", false);
                                                } else if (scene.quickCastTimes[badgeId] == -1) {
                                                    player.startInteraction();
                                                } else {
                                                    scene.castingSlot = badgeId;
                                                    if (castNow) {
                                                        scene.awaitingTarget = false;
                                                        player.setCommand((byte) nextState, scene.quickRanges[badgeId]);
                                                        player.attackTarget((scene.quickCastTimes[badgeId] * 1000) / millisPerFrame, true);
                                                    } else {
                                                        // no target in reach yet: wait for one to be picked
                                                        scene.awaitingTarget = true;
                                                        player.setCommand((byte) nextState, scene.quickRanges[badgeId]);
                                                        player.setState((byte) 6);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }

                                    default: {
                                        if (cart.cooldowns[shopIdx] > 0) {
                                            cart.setDialogText("\u8be5\u7269\u54c1\u5c1a\u672a\u51b7\u5374\uff01", false);
                                        } else if (cart.quickAmounts[shopIdx] <= 0) {
                                            cart.setDialogText("\u8be5\u7269\u54c1\u6570\u91cf\u4e0d\u8db3\uff01", false);
                                        } else {
                                            switch (cart.quickIcons[shopIdx]) {
                                                case 0:
                                                case 9:
                                                    if (cart.quickIconPacks[shopIdx] == 2) {
                                                        cart.arcSpeed = 360;
                                                        if (player.health >= player.maxHealth) {
                                                            cart.setDialogText(PanelPainter.formatColorTag((byte) 4) + "\u60a8\u7684\u751f\u547d\u503c\u5df2\u6ee1\uff01", false);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                    break;

                                                case 1:
                                                case 11:
                                                    if (cart.quickIconPacks[shopIdx] == 2) {
                                                        cart.arcSpeed = 360;
                                                        if (player.mana >= player.maxMana) {
                                                            cart.setDialogText(PanelPainter.formatColorTag((byte) 2) + "\u60a8\u7684\u6cd5\u529b\u503c\u5df2\u6ee1\uff01", false);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                    break;

                                                default:
                                                    cart.arcSpeed = 360;
                                                    break;
                                            }
                                            connection.sendAbilityUse(shopIdx, cart.targetCode / 1000, cart.targetCode % 1000);
                                        }
                                        break;
                                    }
                                }
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // falls through to the general key handling below
            }
        }

        switch (keyCode) {
            case 1 << 1:
                chatPanelEntered = true;
                chatPanel.getCurrentPage().resetState(true);
                setTargetState(23);
                break;
            case 1 << 10:
                ConfigStore.settings[0] = (byte) (ConfigStore.settings[0] == 0 ? 1 : 0);
                ConfigStore.applySettings(1, true);
                break;
            case 1 << 11:
                selectNextTarget(true);
                break;
            case 1 << 12:
                selectNextTarget(false);
                break;
            case 1 << 18:
                openSoftKeyMenu(true);
                break;
            case 1 << 19:
                if (!player.showPathHint) {
                    openSoftKeyMenu(false);
                    break;
                }
                player.showPathHint = false;
                break;
            default:
                break;
        }
        player.onKeyPressed(keyCode);
    }

    private void handleOptionSettingsKey(int keyCode) {
        switch (keyCode) {
            case 1 << 13:
                if (currentScreen != 122) {
                    if (--cursor < 0) {
                        cursor = (byte) (UiTextTables.settingOptionTable.length - 1);
                    }
                    focusIndex = (byte) (cursor - 7 + 1 > 0 ? cursor - 7 + 1 : 0);
                    return;
                }
                break;
            case 1 << 14:
                if (currentScreen != 122) {
                    if (++cursor > UiTextTables.settingOptionTable.length - 1) {
                        cursor = 0;
                    }
                    focusIndex = (byte) (cursor - 7 + 1 > 0 ? cursor - 7 + 1 : 0);
                    return;
                }
                break;
            case 1 << 15: {
                byte[] temp5 = ConfigStore.settings;
                int temp6 = cursor + 1;
                byte temp7;
                if (ConfigStore.settings[cursor + 1]-- <= 0) {
                    temp7 = (byte) (UiTextTables.settingOptionTable[cursor].length - 1);
                } else {
                    byte[] temp8 = ConfigStore.settings;
                    int temp9 = cursor + 1;
                    temp8[temp9] = (byte) ((temp7 = temp8[temp9]) - 1);
                }
                temp5[temp6] = temp7;
                if (cursor + 1 == 3) {
                    ConfigStore.setBit(5, ConfigStore.settings[cursor + 1]);
                    ConfigStore.save(false);
                    PanelPainter.loadTheme(ConfigStore.settings[cursor + 1]);
                    return;
                }
                if (cursor + 1 == 1) {
                    ConfigStore.applyOverrides(Tickable.settingPresets[ConfigStore.settings[1]]);
                    return;
                }
                break;
            }
            case 1 << 16: {
                byte[] temp = ConfigStore.settings;
                int temp2 = cursor + 1;
                byte temp3;
                if (ConfigStore.settings[cursor + 1]++ >= UiTextTables.settingOptionTable[cursor].length - 1) {
                    temp3 = 0;
                } else {
                    byte[] temp4 = ConfigStore.settings;
                    int temp5 = cursor + 1;
                    temp4[temp5] = (byte) ((temp3 = temp4[temp5]) + 1);
                }
                temp[temp2] = temp3;
                if (cursor + 1 == 3) {
                    ConfigStore.setBit(5, ConfigStore.settings[cursor + 1]);
                    ConfigStore.save(false);
                    PanelPainter.loadTheme(ConfigStore.settings[cursor + 1]);
                    return;
                }
                if (cursor + 1 == 1) {
                    ConfigStore.applyOverrides(Tickable.settingPresets[ConfigStore.settings[1]]);
                    return;
                }
                break;
            }
            case 1 << 17:
            case 1 << 18:
                if (currentScreen != 122) {
                    ConfigStore.applySettings(0, true);
                } else {
                    currentScreen = 24;
                    if (!firstRun) {
                        resetState();
                    }
                }
                for (int init = 0; init < Tickable.settingPresets[3].length; ++init) {
                    Tickable.settingPresets[3][init] = -1;
                }
                return;
            case 1 << 19:
                if (Tickable.settingPresets[3][2] != -1) {
                    ConfigStore.applyOverrides(Tickable.settingPresets[3]);
                }
                for (int init2 = 0; init2 < Tickable.settingPresets[3].length; ++init2) {
                    Tickable.settingPresets[3][init2] = -1;
                }

                if (currentScreen != 122) {
                    currentScreen = 24;
                    if (!firstRun) {
                        resetState();
                    }
                } else {
                    currentScreen = 112;
                }
                break;
            default:
                break;
        }
    }

    private void handleTopicOptionsKey(int keyCode) {
        switch (keyCode) {
            case 1 << 13:
                dragX = (byte) (--dragX < 0 ? 1 : dragX);
                return;

            case 1 << 14:
                dragX = (byte) (++dragX > 1 ? 0 : dragX);
                return;

            case 1 << 17:
            case 1 << 18:
                switch (dragX) {
                    case 0:
                        setTargetState(233);

                        break;
                    case 1:
                        setTargetState(234);
                        break;
                    default:
                        break;
                }

                return;

            case 1 << 19:
                setTargetState(230);

                break;
            default:
                break;
        }
    }

    private void handleOptionInputKey(int keyCode) {
        switch (keyCode) {
            case 1 << 13:
                dragY = (byte) (--dragY < 0 ? 4 : dragY);
                return;

            case 1 << 14:
                dragY = (byte) (++dragY > 4 ? 0 : dragY);
                return;

            case 1 << 17:
                setTargetState(235);
                return;

            case 1 << 18:
                if (addedOptionCount <= 0) {
                    setDialog("\u60a8\u8fd8\u672a\u6dfb\u52a0\u9009\u9879,\u8bf7\u91cd\u65b0\u6dfb\u52a0\u3002", (byte) 0);
                    return;
                }
                int optionCount = 0;

                for (int i = 0; i < fieldLabels.length; i++) {
                    if (fieldLabels[i].length() > 0) {
                        optionCount++;
                    }
                }

                if (optionCount < 2) {
                    setDialog("\u60a8\u81f3\u5c11\u9700\u8981\u6dfb\u52a02\u4e2a\u9009\u9879\u3002", (byte) 0);
                    return;
                }
                setDialog("\u60a8\u5df2\u7ecf\u6dfb\u52a0 \u4e86" + optionCount
                        + "\u4e2a\u9009\u9879\uff0c\u662f\u5426\u53d1\u5e03\u8bdd\u9898?", (byte) 2);
                return;

            case 1 << 19:
                {
                    setTargetState(232);

                    for (int i = 0; i < fieldLabels.length; i++) {
                        fieldLabels[i] = fieldValues[i] = "";
                    }

                    addedOptionCount = 0;
                    dragY = 0;
                    dragX = 0;
                }
                break;
            default:
                break;
        }
    }

    public static boolean confirmPending;

	private void handleCharacterInfoKey(int key)
	  {
	    int allocatedPoints = 0;
	    if (actionPending)
	    {
	      if ((key != 131072) && (key != 262144)) {
	        handlePopupMenuKey(key);
	      } else if (menuLabels[menuIndex].equals("配点"))
	      {
	        if (allocatingPoints)
	        {
	          for (int i = 0; i < 4; i++) {
	            allocatedPoints += attachmentValues[i];
	          }
	          if (allocatedPoints <= 0)
	          {
	            allocatingPoints = false;
	            actionPending = false;
	            confirmPending = false;
	            return;
	          }
	          setDialog("确定要保存属性加点吗？", (byte)2);
	        }
	        else
	        {
	          allocatingPoints = true;
	          actionPending = false;
	          confirmPending = false;
	          return;
	        }
	      }
	      else if (menuLabels[menuIndex].equals("洗髓"))
	      {
	        connection.forwardRequest(connection, "S:12811&0");
	        actionPending = false;
	        confirmPending = false;
	        return;
	      }
	      return;
	    }
	    if (focusIndex == 1) {
	      handleBattleTabKey(key);
	    }
	    switch (key)
	    {
	    case 32768: 
	      if (!allocatingPoints)
	      {
	        focusIndex = (byte)(focusIndex - 1);
	        if (focusIndex < 0) {
	          focusIndex = 1;
	        }
	      }
	      if ((focusIndex == 0) && (allocatingPoints) && (attachmentValues[cursor] > 0))
	      {
	        attachmentValues[cursor] -= 1;
	        attachmentValues[4] += 1;
	      }
	      break;
	    case 65536: 
	      if (!allocatingPoints)
	      {
	        focusIndex = (byte)(focusIndex + 1);
	        if (focusIndex > 1) {
	          focusIndex = 0;
	        }
	      }
	      if ((focusIndex == 0) && (allocatingPoints) && (attachmentValues[4] > 0))
	      {
	        attachmentValues[cursor] += 1;
	        attachmentValues[4] -= 1;
	      }
	      break;
	    case 8192: 
	      if (allocatingPoints)
	      {
	        cursor -= 1;
	        if (cursor < 0) {
	          cursor = 3;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 16384: 
	      if (allocatingPoints)
	      {
	        cursor += 1;
	        if (cursor > 3) {
	          cursor = 0;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 131072: 
	    case 262144: 
	      if (focusIndex == 0) {
	        setList(new String[] { "配点", "洗髓" }, -1);
	      }
	      break;
	    case 524288: 
	      if (allocatingPoints)
	      {
	        allocatingPoints = false;
	        return;
	      }
	      currentScreen = 24;
	      if (firstRun) {
	        return;
	      }
	      resetState();
	      return;
	    }
	  }

	 private void handleRegisterKey(int key)
	  {
	    switch (key)
	    {
	    case 524288: 
	      setTargetState(1);
	      break;
	    case 8192: 
	    case 16384: 
	      wrapCursor(key, 4);
	      break;
	    default: 
	      showForm((byte)0);
	      break;
	    }
	  }
	 private void handleReviveKey(int key)
	  {
	    if (itemId <= 0)
	    {
	      connection.sendReviveChoice((short)1);
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      cursor = ((short)(cursor - 1));
	      if (cursor < 0) {
	        cursor = 1;
	      }
	      break;
	    case 16384: 
	      cursor = ((short)(cursor + 1));
	      if (cursor > 1) {
	        cursor = 0;
	      }
	      break;
	    case 131072: 
	      connection.sendReviveChoice(cursor);
	    }
	  }
	 private void handleMountKey(int key)
	  {
	    if (attachPending && (key != 262144) && (key != 131072)) {
	      resolveKey(key);
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      if (allocatingPoints)
	      {
	        cursor -= 1;
	        if (cursor < 7) {
	          cursor = 7;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 16384: 
	      if (allocatingPoints)
	      {
	        cursor += 1;
	        if (cursor > 10) {
	          cursor = 10;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 32768: 
	      if (allocatingPoints)
	      {
	        if (amountBuf[(cursor - 6)] > 0)
	        {
	          amountBuf[(cursor - 6)] -= 1;
	          amountBuf[0] += 1;
	        }
	      }
	      else if ((cursor > 0) && (cursor < 7)) {
	        cursor -= 1;
	      }
	      actionPending = false;
	      break;
	    case 65536: 
	      if (allocatingPoints)
	      {
	        if (amountBuf[0] > 0)
	        {
	          amountBuf[(cursor - 6)] += 1;
	          amountBuf[0] -= 1;
	        }
	      }
	      else if ((cursor >= 0) && (cursor < 6)) {
	        cursor += 1;
	      }
	      actionPending = false;
	      break;
	    case 131072: 
	    case 262144: 
	      if (attachPending)
	      {
	        int slot = resolveKey(131072);
	        if (items[slot].itemId <= 0) {
	          return;
	        }
	        if (buildChatForm) {
	          connection.forwardRequest(connection, "S:14508&" + amountBuf[5] + "&" + items[slot].itemId + "&" + cursor);
	        } else {
	          connection.forwardRequest(connection, "S:14507&3&" + amountBuf[5] + "&" + items[slot].itemId + "&" + cursor);
	        }
	        attachPending = false;
	        quantityInputOpen = false;
	        buildChatForm = false;
	        return;
	      }
	      if (actionPending)
	      {
	        actionPending = false;
	        if (menuLabels[menuIndex].equals("查看"))
	        {
	          connection.forwardRequest(connection, "S:13524&2&" + equipSlots[cursor] + "&" + amountBuf[5]);
	          return;
	        }                                                                                                        
	        if (menuLabels[menuIndex].equals("开启空位"))
	        {
	          String mountName = slotNames[0].substring(0, slotNames[0].indexOf(" "));
	          setDialog("确实要增加坐骑[" + mountName + "]的技能空位吗？", (byte)2);
	          return;
	        }
	        if ((menuLabels[menuIndex].equals("替换")) || (menuLabels[menuIndex]
	          .equals("学习")))
	        {
	          paused = true;
	          connection.forwardRequest(connection, "S:12214&2");
	          return;
	        }
	        if (menuLabels[menuIndex].equals("保存"))
	        {
	          if (amountBuf[0] < attachmentValues[7])
	          {
	            connection.sendMountPoints();
	            return;
	          }
	          
	        }
	        else
	        {
	          if (menuLabels[menuIndex].equals("喂食"))
	          {
	            paused = true;
	            buildChatForm = true;
	            connection.forwardRequest(connection, "S:12214&3");
	            return;
	          }
	          if (menuLabels[menuIndex].equals("配点"))
	          {
	            allocatingPoints = true;
	            cursor = 7;
	          }
	          else if (menuLabels[menuIndex].equals("重置"))
	          {
	            setDialog("使用忘忧草可使您的坐骑点数重置，是否使用？", (byte)2);
	          }
	        }
	        return;
	      }
	      if ((cursor == 0) && (!allocatingPoints))
	      {
	        setList(new String[] { "重置", "配点" }, -1);
	      }
	      else if (cursor == 1)
	      {
	        setList(new String[] { "查看" }, -1);
	      }
	      else if (cursor < 7)
	      {
	        if (attachmentValues[cursor] == -1) {
	          setList(new String[] { "开启空位" }, -1);
	        } else if (attachmentValues[cursor] > 0) {
	          setList(new String[] { "查看", "替换" }, -1);
	        } else {
	          setList(new String[] { "学习" }, -1);
	        }
	      }
	      else if ((cursor >= 7) && (allocatingPoints))
	      {
	        setList(new String[] { "保存" }, -1);
	      }
	      break;
	    case 524288: 
	      if (attachPending)
	      {
	        attachPending = false;
	        buildChatForm = false;
	        break;
	      }
	      if (actionPending)
	      {
	        actionPending = false;
	        return;
	      }
	      if (allocatingPoints)
	      {
	        allocatingPoints = false;
	        if (cursor >= 7)
	        {
	          cursor = 0;
	        }
	        amountBuf[0] = attachmentValues[7];
	        for (int i = 1; i < 5; i++) {
	          amountBuf[i] = 0;
	        }
	        return;
	      }
	      currentScreen = 24;
	      if (firstRun) {
	        return;
	      }
	      resetState();
	      return;
	    }
	    if (actionPending && ((key != 131072) || (key != 262144))) {
	      handlePopupMenuKey(key);
	    }
	  }
	 private void handlePopupMenuKey(int key) {
		    switch (key)
		    {
		    case 8192: 
		      menuIndex = (byte)(menuIndex - 1);
		      if (menuIndex < 0) {
		        menuIndex = (byte)(menuLabels.length - 1);
		      }
		      break;
		    case 16384: 
		      menuIndex = (byte)(menuIndex + 1);
		      if (menuIndex > menuLabels.length - 1) {
		        menuIndex = 0;
		      }
		      break;
		    case 524288: 
		      actionPending = false;
		      confirmPending = false;
		    }
		  }
	 private void handleRoleKey(int key)
	  {
	    if (actionPending)
	    {
	      if ((key == 131072) || (key == 262144))
	      {
	        actionPending = false;
	        switch (menuIndex)
	        {
	        case 0: 
	          connection.sendChooseRole(roleNames[choiceIndex]);
	          GameLoader.phase = 5;
	          GameLoader.startLoad(true);
	          GameLoader.statusText = "正在载入玩家数据";
	          break;
	        case 1: 
	          setDialog("确定删除这个角色吗?", (byte)2);
	          actionPending = false;
	          break;
	        case 2: 
	          setDialog("是否复位当前角色?复位后角色将出现在当前地图的复活点处", (byte)2);
	          actionPending = false;
	        }
	      }
	      else
	      {
	        handlePopupMenuKey(key);
	      }
	      if ((key == 8192) || (key == 16384)) {
	        setDialogText(UiTextTables.roleMenuTips[menuIndex], true);
	      }
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      choiceIndex = (byte)(choiceIndex - 1);
	      if (choiceIndex < 0) {
	        choiceIndex = (byte)(roleNames.length - 1);
	      }
	      break;
	    case 16384: 
	      choiceIndex = (byte)(choiceIndex + 1);
	      if (choiceIndex > roleNames.length - 1) {
	        choiceIndex = 0;
	      }
	      break;
	    case 524288: 
	      connection.setHostPort(serverAddress);
	      connection.disconnect();
	      GameLoader.startLoad(false);
	      break;
	    case 131072: 
	      if (roleNames[choiceIndex].equals(""))
	      {
	        inputText = "";
	        setTargetState(8);
	        return;
	      }
	      GameLoader.phase = 5;
	      connection.sendChooseRole(roleNames[choiceIndex]);
	      player.countryId = roleNations[choiceIndex];
	      player.sex = roleSexes[choiceIndex];
	      player.job = roleJobs[choiceIndex];
	      GameLoader.threadStarted = false;
	      GameLoader.startLoad(true);
	      return;
	    case 262144: 
	      if ((roleNames != null) && (roleNames[choiceIndex] != null) && (roleNames[choiceIndex].equals(""))) {
	        inputText = "";
	        setTargetState(8);
	        return;
	      }
	      setList(UiTextTables.roleMenuLabels, -1);
	      setDialogText(UiTextTables.roleMenuTips[menuIndex], true);
	      return;
	    }
	  }
	  public final int inputDigit(int key)
	  {
	    // the first nine key codes stand for the digits 1 to 9
	    for (int i = 0; i < 9; i++) {
	      if (key == DIGIT_KEYS[i])
	      {
	        quantity = (quantity * 10 + (i + 1));
	        if (quantity > balance) {
	          quantity = balance;
	        }
	        break;
	      }
	    }
	    switch (key)
	    {
	    case 8192: 
	      quantity += 1;
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 16384: 
	      quantity -= 1;
	      if (quantity < 0) {
	        quantity = 0;
	      }
	      break;
	    case 32768: 
	      quantity += 10;
	      if (quantity == 0) {
	        quantity = 10;
	      }
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 65536: 
	      quantity -= 10;
	      if (quantity < 0) {
	        quantity = 0;
	      }
	      break;
	    case 2: 
	      // the zero key appends a 0
	      quantity *= 10;
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 262144: 
	      quantityInputOpen = false;
	      return quantity;
	    case 524288: 
	      quantity = 0;
	      quantityInputOpen = false;
	      return quantity;

	    }

	    return -1;
	  }
	 private void handleStorageKey(int key)
	  {
	    int productRow = items.length / 9;
	    if (items.length % 9 > 0) {
	      productRow++;
	    }
	    int selectRow = equipSlots.length / 9;
	    if (equipSlots.length % 9 > 0) {
	      selectRow++;
	    }
	    // the upper grid always spans at least three rows
	    if (selectRow < 3) {
	      selectRow = 3;
	    }
	    if (quantityInputOpen)
	    {
	      int enteredCount = inputDigit(key);
	      if (enteredCount > 0)
	      {
	        quantityInputOpen = false;
	        if (cursorRow >= selectRow)
	        {
	          int index = items[listOffset].name.indexOf("/n");
	          String name = items[listOffset].name;
	          if (index != -1) {
	            name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	          }
	        }
	        if (((key == 131072) || (key == 262144)) && 
	          (menuIndex == 0))
	        {
	          String str = "";
	          if (cursorRow < selectRow)
	          {
	            str = "S:16003&" + equipSlots[listOffset] + "&" + enteredCount;
	          }
	          else
	          {
	            str = "S:16002&" + items[listOffset].itemId + "&" + enteredCount + "&" + (cursorRow * 9 + cursorColumn);
	          }
	          connection.forwardRequest(connection, str);
	        }
	      }
	      return;
	    }
	    if (actionPending)
	    {
	      if ((key == 131072) || (key == 262144))
	      {
	        actionPending = false;
	        String str = "";
	        String str1 = "";
	        if (menuLabels[menuIndex].equals("存放"))
	        {
	          if ((cursorRow >= selectRow) && (items != null) && (equipSlots != null))
	          {
	            short itemType = items[listOffset].tag;
	            if (itemType > 1)
	            {
	              askQuantity("请输入你要存放的数量:", "仓库已满.", itemType);
	              return;
	            }
	            if (itemType == 1)
	            {
	              int enteredCount = 1;
	              quantity = enteredCount;
	              int index = items[listOffset].name.indexOf("/n");
	              String name = items[listOffset].name;
	              if (index != -1) {
	                name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	              }
	              if (menuIndex == 0)
	              {
	                str = "S:16002&" + items[listOffset].itemId + "&" + enteredCount + "&" + (cursorRow * 9 + cursorColumn);
	                connection.forwardRequest(connection, str);
	              }
	            }
	          }
	          return;
	        }
	        if (menuLabels[menuIndex].equals("取出"))
	        {
	          if ((cursorRow < selectRow) && (equipSlots != null))
	          {
	            int itemType = amountBuf[listOffset];
	            if (itemType > 1)
	            {
	              askQuantity("请输入你要取出的数量:", "背包已满.", itemType);
	              return;
	            }
	            if (itemType == 1)
	            {
	              int enteredCount = 1;
	              quantity = enteredCount;
	              int index = itemNames[listOffset].indexOf("/n");
	              String name = itemNames[listOffset];
	              if (index != -1) {
	                name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	              }
	              if (menuIndex == 0)
	              {
	                str1 = "S:16003&" + equipSlots[listOffset] + "&" + enteredCount;
	                connection.forwardRequest(connection, str1);
	              }
	            }
	          }
	          return;
	        }
	        if (cursorRow < selectRow)
	        {
	          int pos = 0;
	          String label = (String)activeSessions.elementAt(menuIndex);
	          pos = label.indexOf("/");
	          if (menuLabels[menuIndex].equals(label.substring(0, pos)))
	          {
	            str1 = "S:1" + label.substring(pos + 1) + "&" + menuTargetId;
	            connection.forwardRequest(connection, str1);
	          }
	        }
	        else if (menuLabels[menuIndex].equals("查看"))
	        {
	          str1 = "S:12215&0&1&" + menuTargetId;
	          connection.forwardRequest(connection, str1);
	        }
	      }
	      else
	      {
	        handlePopupMenuKey(key);
	      }
	      return;
	    }
	    if (selectRow <= 3) {
	      selectRow = 3;
	    }
	    switch (key)
	    {
	    case 8192: 
	      cursorRow = ((byte)(cursorRow - 1));
	      if (cursorRow < 0) {
	        cursorRow = ((byte)(selectRow + productRow - 1));
	      }
	      if ((cursorRow == selectRow + productRow - 1) && ((cursorRow - selectRow) * 9 + cursorColumn >= bagItemCount)) {
	        cursorColumn = ((byte)(bagItemCount - (cursorRow - selectRow) * 9 - 1));
	      }
	      if (cursorRow == 8) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length))
	      {
	        cursorColumn = (byte)(9 - (selectRow * 9 - equipSlots.length) - 1);
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 16384: 
	      cursorRow = ((byte)(cursorRow + 1));
	      if (cursorRow > selectRow + productRow - 1) {
	        cursorRow = 0;
	      }
	      if ((cursorRow == selectRow + productRow - 1) && ((cursorRow - selectRow) * 9 + cursorColumn >= bagItemCount)) {
	        cursorColumn = ((byte)(bagItemCount - (cursorRow - selectRow) * 9 - 1));
	      }
	      if ((cursorRow == 7) || (cursorRow == 3)) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length))
	      {
	        cursorRow = (byte)selectRow;
	        cursorColumn = 0;
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 32768: 
	      cursorColumn = ((byte)(cursorColumn - 1));
	      if (cursorColumn < 0) {
	        if ((cursorRow < selectRow) && (cursorRow == selectRow - 1) && (equipSlots != null)) {
	          cursorColumn = (byte)(equipSlots.length - cursorRow * 9 - 1);
	        } else {
	          cursorColumn = 8;
	        }
	      }
	      if ((cursorRow - selectRow) * 9 + cursorColumn >= bagItemCount) {
	        cursorColumn = ((byte)(bagItemCount - (cursorRow - selectRow) * 9 - 1));
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 65536: 
	      cursorColumn = ((byte)(cursorColumn + 1));
	      if (cursorColumn > 8) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow - selectRow) * 9 + cursorColumn >= bagItemCount) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length)) {
	        cursorColumn = 0;
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 131072: 
	    case 262144: 
	      if ((cursorRow < selectRow) && (equipSlots != null))
	      {
	        int index = cursorRow * 9 + cursorColumn;
	        if ((index >= equipSlots.length) || (equipSlots[index] == 0)) {
	          return;
	        }
	        listOffset = index;
	        int selected = equipSlots[index];
	        String[] nl = new String[activeSessions.size()];
	        for (int i = 0; i < nl.length; i++)
	        {
	          nl[i] = ((String)activeSessions.elementAt(i));
	          int pos = nl[i].indexOf("/");
	          nl[i] = nl[i].substring(0, pos);
	        }
	        setList(nl, selected);
	      }
	      else
	      {
	        if ((cursorRow >= selectRow + productRow) || (cursorRow < selectRow) || (items == null)) {
	          break;
	        }
	        int index = (cursorRow - selectRow) * 9 + cursorColumn;
	        if ((index >= items.length) || (items[index].itemId == 0)) {
	          return;
	        }
	        listOffset = index;
	        setList(new String[] { "存放", "查看" }, items[index].itemId);
	      }
	      break;
	    case 524288: 
	      activeSessions.removeAllElements();
	      resetState();
	    }
	  }


    // Shop grid of 9 columns: the goods rows come first, then the rows of the player's own items.
    private void handleShopKey ( int keyCode ) { int rows = items.length / 9 + ( items.length % 9 > 0 ? 1 : 0 ); int totalRows = Math.max ( 3, equipSlots.length / 9 + ( equipSlots.length % 9 > 0 ? 1 : 0 ) ); if ( quantityInputOpen ) { int digit; if ( ( digit = inputDigit ( keyCode ) ) > 0 ) { quantityInputOpen = false; String dialog = null; if ( cursorRow < totalRows ) { if ( menuIndex == 0 ) { dialog = "|23是否购买[" + firstToken( itemNames[ listOffset ] ) + "|23]" + digit + "个,将花费你" + digit * amountBuf[ listOffset ]; switch ( shopKind ) { case 0: dialog += "银两?";break;case 1: dialog += "元宝?";break;case 2: dialog += "声望?";break;case 4: dialog += "积分?";break;} } else if ( menuLabels[ menuIndex ].equals ( "赠送" ) ) { connection.forwardRequest( connection, "S:13305" );attachPending = false; } } else { int nl = items[ listOffset ].name.indexOf ( "/n" ); String d2 = items[ listOffset ].name; if ( nl != -1 ) d2 = d2.substring ( 0, nl ) + d2.substring ( nl + 2 ); dialog = "|23是否卖出" + digit + "个[" + d2 + "|23],你将得到" + digit * items[ listOffset ].timer + "银两"; } setDialog ( dialog, ( byte ) 2 ); } return; } if ( actionPending ) { if ( keyCode == 0x20000 || keyCode == 0x40000 ) { actionPending = false; if ( menuLabels[ menuIndex ].equals ( "对比" ) ) { connection.forwardRequest( connection, "S:12809&" + menuTargetId );return; } if ( menuLabels[ menuIndex ].equals ( "查看" ) ) { int t = 2; if ( cursorRow < totalRows + rows && cursorRow >= totalRows && items != null ) t = 1; connection.forwardRequest( connection, "S:12215&0&" + t + "&" + menuTargetId );return; } if ( menuLabels[ menuIndex ].equals ( "购买" ) ) { int maxQty = 0; switch ( shopKind ) { case 0: maxQty = offsetY / amountBuf[ listOffset ];break;case 1: maxQty = gold / amountBuf[ listOffset ];break;case 2: maxQty = reputation / amountBuf[ listOffset ];break;case 4: maxQty = points / amountBuf[ listOffset ];break;} if ( maxQty > 99 ) maxQty = 99; askQuantity ( "请输入你要购买的数量:", "您身上的余额不足.", maxQty );return; } if ( menuLabels[ menuIndex ].equals ( "赠送" ) ) { int maxQty = 0; switch ( shopKind ) { case 0: maxQty = offsetY / amountBuf[ listOffset ];break;case 1: maxQty = gold / amountBuf[ listOffset ];break;case 2: maxQty = reputation / amountBuf[ listOffset ];break;case 4: maxQty = points / amountBuf[ listOffset ];break;} if ( maxQty > 99 ) maxQty = 99; askQuantity ( "请输入你要赠送的数量:", "您身上的余额不足.", maxQty );return; } if ( menuLabels[ menuIndex ].equals ( "出售" ) ) { if ( items[ listOffset ].tag <= 1 ) { quantity = 1; int nl = items[ listOffset ].name.indexOf ( "/n" ); String d3 = items[ listOffset ].name; if ( nl != -1 ) d3 = d3.substring ( 0, nl ) + d3.substring ( nl + 2 ); setDialog ( "|23是否卖出1个[" + d3 + "|23],你将得到" + items[ listOffset ].timer + "银两", ( byte ) 2 ); } else { askQuantity ( "请输入你要出售的数量:", "没有足够的物品数量.", items[ listOffset ].tag ); } return; } } else { handlePopupMenuKey ( keyCode ); } return; } if ( totalRows <= 3 ) totalRows = 3; switch ( keyCode ) { case 0x2000: if ( --cursorRow < 0 ) cursorRow = ( byte ) ( totalRows + rows );if ( cursorRow == totalRows + rows - 1 && ( cursorRow - totalRows ) * 9 + cursorColumn >= bagItemCount ) cursorColumn = ( byte ) ( bagItemCount - ( cursorRow - totalRows ) * 9 - 1 );if ( cursorRow == 8 ) cursorColumn = 0; tickCounter = 0;needsRedraw = true; return;case 0x4000: if ( ++cursorRow > totalRows + rows ) cursorRow = 0;if ( cursorRow == totalRows + rows - 1 && ( cursorRow - totalRows ) * 9 + cursorColumn >= bagItemCount ) cursorColumn = ( byte ) ( bagItemCount - ( cursorRow - totalRows ) * 9 - 1 );if ( cursorRow == 7 || cursorRow == 3 ) cursorColumn = 0; tickCounter = 0;needsRedraw = true; return;case 0x8000: if ( cursorRow == totalRows + rows && hotSaleIds.length > 9 ) { if ( --hotSaleIndex < 0 ) hotSaleIndex = ( byte ) ( hotSaleIds.length - 1 ); } else { if ( --cursorColumn < 0 ) cursorColumn = 8; } if ( ( cursorRow - totalRows ) * 9 + cursorColumn >= bagItemCount ) cursorColumn = ( byte ) ( bagItemCount - ( cursorRow - totalRows ) * 9 - 1 ); tickCounter = 0;needsRedraw = true; return;case 0x10000: if ( cursorRow == totalRows + rows && hotSaleIds.length > 9 ) { if ( ++hotSaleIndex > hotSaleIds.length - 1 ) hotSaleIndex = 0; } else { if ( ++cursorColumn > 8 ) cursorColumn = 0; } if ( ( cursorRow - totalRows ) * 9 + cursorColumn >= bagItemCount ) cursorColumn = 0; tickCounter = 0;needsRedraw = true; return;case 0x20000: case 0x40000: if ( cursorRow < totalRows && equipSlots != null ) { int slot = cursorRow * 9 + cursorColumn; if ( slot < equipSlots.length && equipSlots[ slot ] > 0 ) { listOffset = slot; int stock = equipSlots[ slot ]; if ( shopKind == 1 ) { if ( equipSlots[ slot ] >= 10000 ) setList ( new String[] { "购买", "查看", "对比", "赠送" }, stock ); else setList ( new String[] { "购买", "查看", "赠送" }, stock ); } else { if ( equipSlots[ slot ] >= 10000 ) setList ( new String[] { "购买", "对比", "查看" }, stock ); else setList ( new String[] { "购买", "查看" }, stock ); } } return; } if ( cursorRow < totalRows + rows && cursorRow >= totalRows && items != null ) { int slot = ( cursorRow - totalRows ) * 9 + cursorColumn; if ( slot < items.length && items[ slot ].itemId != 0 ) { listOffset = slot; if ( shopKind == 0 ) { setList ( new String[] { "出售", "查看" }, items[ slot ].itemId ); } else { setList ( new String[] { "查看" }, items[ slot ].itemId ); } } return; } break;case 0x80000: if ( shopKind == 1 ) { attachPending = false; cursorRow = 0; connection.forwardRequest( connection, "S:13304" ); return; } resetState(); break; } }

    private void handleAllocationKey ( int keyCode ) { switch ( keyCode ) { case 0x2000: cursor = ( byte ) ( cursor == 0 ? 1 : 0 );return;case 0x4000: cursor = ( byte ) ( cursor == 0 ? 1 : 0 );return;case 0x20000: case 0x40000: currentMode = ( byte ) cursor; connection.forwardRequest( connection, "S:12910&1&" + currentMode );break;case 0x80000: setTargetState( 24 );return; } }

    private void handleUploadRecordKey ( int keyCode ) { switch ( keyCode ) { case 0x2000: dragState = ( --dragState < 0 ? ( byte ) 1 : dragState );return;case 0x4000: dragState = ( ++dragState > 1 ? ( byte ) 0 : dragState );return;case 0x20000: switch ( dragState ) { case 0: setTargetState( 256 );return;case 1: setTargetState( 256 );break; } return;case 0x40000: if ( fieldValues[ 0 ].length() == 0 || fieldValues[ 1 ].length() == 0 ) { setDialog ( "请完善录像文字!", ( byte ) 0 ); return; } connection.sendRecording( 0, nameField.getString(), passwordField.getString() ); return;case 0x80000: connection.sendRecording( 0, "", "" ); return; } }

    private void handleTopicKey ( int keyCode ) { switch ( keyCode ) { case 0x2000: dragState = ( --dragState < 0 ? ( byte ) 1 : dragState );return;case 0x4000: dragState = ( ++dragState > 1 ? ( byte ) 0 : dragState );return;case 0x20000: switch ( dragState ) { case 0: setTargetState( 231 );return;case 1: setTargetState( 231 );break; } return;case 0x40000: if ( fieldValues[ 0 ].length() == 0 || fieldValues[ 1 ].length() == 0 ) { setDialog ( "请完善话题及内容!", ( byte ) 0 ); return; } setTargetState( 232 ); for ( int i = 0; i < fieldLabels.length; i++ ) fieldValues[ i ] = ""; return;case 0x80000: resetState(); for ( int i = 0; i < fieldLabels.length; i++ ) fieldValues[ i ] = ""; break; } }

    public static Sprite overlay;
 
    private byte sideMenuSelectionIndex;
 
    // Key handling for the trade screen: row 0 is money, rows 1-2 the offered slots,
    // rows from 3 on the own inventory (9 per row).
    private void handleTradeKey(int key) {
        if (quantityInputOpen) {
            int digit = inputDigit(key);
            if (cursorRow == 0 && digit >= 0) {
                itemCounts[0] = digit;
            } else if (digit > 0) {
                int index = (cursorRow - 3) * 9
                        + cursorColumn;
                for (int slot = 0; slot < 6; slot++) {
                    short amount;
                    if (attachmentValues[slot] == items[index].itemId) {
                        if ((amount = (short) (digit + itemQuantities[slot])) > 99) {
                            setDialogText("交易物品一次只支持99件", true);
                            return;
                        }
                        itemQuantities[slot] = amount;
                        items[index].tag -= digit;
                        return;
                    }
                    if (attachmentValues[slot] <= 0) {
                        attachmentValues[slot] = items[index].itemId;
                        slotNames[slot] = items[index].name;
                        tradeItemIconPacks[slot] = items[index].spriteIndex;
                        tradeItemIcons[slot] = items[index].frame;
                        tradeItemQualities[slot] = items[index].kind;
                        itemQuantities[slot] = (short) digit;
                        pairBuf[slot] = (byte) index;
                        items[index].tag -= digit;
                        return;
                    }
                }
            }
        } else if (actionPending) {
            if (key == 131072 || key == 262144) {
                actionPending = false;
                if (menuLabels[menuIndex].equals("重置")) {
                    if (layerIndex % 10 == 1) {
                        setDialogText("你已经锁定了交易物品,如果要更改,请先'解锁'!", true);
                        return;
                    }
                    layerIndex = (byte) (layerIndex / 10 * 10);
                    offsetY = coinCount;
                    itemCounts[0] = 0;
                    for (int i = 0; i < 6; i++) {
                        if (attachmentValues[i] > 0) {
                            items[pairBuf[i]].tag += itemQuantities[i];
                        }
                        attachmentValues[i] = 0;
                        slotNames[i] = "";
                        tradeItemIcons[i] = 0;
                        tradeItemIconPacks[i] = 0;
                        tradeItemQualities[i] = 0;
                        itemQuantities[i] = 0;
                        pairBuf[i] = 0;
                    }
                } else if (menuLabels[menuIndex].equals("锁定")) {
                    actionPending = true;
                    layerIndex++;
                    connection.sendTradeLock(true);
                } else if (menuLabels[menuIndex].equals("解锁")) {
                    actionPending = true;
                    layerIndex--;
                    connection.sendTradeLock(false);
                } else if (menuLabels[menuIndex].equals("交易")) {
                    if (layerIndex != 11) {
                        setDialogText("只要交易双方都锁定后,才可以进行 '交易' 操作!", true);
                        return;
                    }
                    connection.sendTradeAnswer((byte) 1);
                } else if (menuLabels[menuIndex].equals("查看") && menuTargetId > 0) {
                    connection.forwardRequest(connection, new StringBuffer().append(
                            "S:12215&0&1&")
                            .append(menuTargetId).toString());
                } else if (menuTargetId > 0 && menuLabels[menuIndex].equals("放置")
                        || menuLabels[menuIndex].equals("取回")
                        || menuLabels[menuIndex].equals("输入")) {
                    if (layerIndex % 10 == 1) {
                        setDialogText("你已经锁定了交易物品,如果要更改,请先'解锁'!", true);
                        return;
                    }
                    handleTradeKey(key);
                }
            } else {
                handlePopupMenuKey(key);
            }
        } else {
            byte lastRow = (byte) Math.max(3, items.length / 9
                    + (items.length % 9 > 0 ? 1 : 0));
 
            switch (key) {
            case 8192: // up
                if (--cursorRow < 0) {
                    cursorRow = (byte) (lastRow + 2);
                }
                if (cursorRow == 2) {
                    cursorColumn = layerIndex / 10 == 1 ? (byte) 5
                            : (byte) 2;
                } else if (cursorRow == 0 || cursorRow == lastRow + 1) {
                    cursorColumn = 0;
                }
                if ((cursorRow - 3) * 9 + cursorColumn >= bagItemCount) {
                    cursorRow = (byte) (lastRow + 2);
                    if ((cursorRow - 3) * 9 + cursorColumn >= bagItemCount) {
                        cursorColumn = (byte) (bagItemCount
                                - (cursorRow - 3) * 9 - 1);
                    }
                }
                break;
            case 16384: // down
                if (++cursorRow > lastRow + 2) {
                    cursorRow = 0;
                }
                if (cursorRow == 0 || cursorRow == 1) {
                    cursorColumn = 0;
                }
                if ((cursorRow - 3) * 9 + cursorColumn >= bagItemCount) {
                    cursorRow = 0;
                }
                break;
            case 32768: // left
                switch (cursorRow) {
                case 0:
                    if (--cursorColumn < 0) {
                        cursorColumn = 2;
                    }
                    break;
                case 1:
                case 2:
                    int index = layerIndex / 10 == 1 ? 5 : 2;
                    if (--cursorColumn < 0) {
                        cursorColumn = (byte) index;
                    }
                    break;
                default:
                    if (--cursorColumn < 0) {
                        cursorColumn = 8;
                    }
                }
                if ((cursorRow - 3) * 9 + cursorColumn >= bagItemCount) {
                    cursorColumn = (byte) (bagItemCount
                            - (cursorRow - 3) * 9 - 1);
                }
                break;
            case 65536: // right
                switch (cursorRow) {
                case 0:
                    if (++cursorColumn > 6) {
                        cursorColumn = 0;
                    }
                    break;
                case 1:
                case 2:
                    final int index = layerIndex / 10 == 1 ? 5 : 2;
                    if (++cursorColumn > index) {
                        cursorColumn = 0;
                    }
                    break;
                default:
                    if (++cursorColumn > 8) {
                        cursorColumn = 0;
                    }
                }
                if ((cursorRow - 3) * 9 + cursorColumn >= bagItemCount) {
                    cursorColumn = 0;
                }
                break;
            case 131072: // select
                switch (cursorRow) {
                case 0:
                    if (layerIndex % 10 == 1) {
                        setDialogText("你已经锁定了交易物品,如果要更改,请先'解锁'!", true);
                        return;
                    }
                    askQuantity("请输入要交易的金额:", "你身上的余额不足.", offsetY);
                    break;
                case 1:
                case 2:
                    if (cursorColumn < 3
                            && attachmentValues[((cursorRow - 1) * 3 + cursorColumn)] > 0) {
                        if (layerIndex % 10 == 1) {
                            setDialogText("你已经锁定了交易物品,如果要更改,请先'解锁'!", true);
                            return;
                        }
                        items[pairBuf[((cursorRow - 1) * 3 + cursorColumn)]].tag += itemQuantities[((cursorRow - 1) * 3 + cursorColumn)];
                        attachmentValues[(cursorRow - 1) * 3 + cursorColumn] = 0;
                        slotNames[(cursorRow - 1) * 3 + cursorColumn] = "";
                        tradeItemIconPacks[(cursorRow - 1) * 3 + cursorColumn] = 0;
                        tradeItemIcons[(cursorRow - 1) * 3 + cursorColumn] = 0;
                        itemQuantities[(cursorRow - 1) * 3 + cursorColumn] = 0;
                        pairBuf[(cursorRow - 1) * 3 + cursorColumn] = 0;
                    }
                    break;
                default:
                    int index = (cursorRow - 3) * 9 + cursorColumn;
                    if (items[index].itemId != 0
                            && (items[index].slot == 3 || items[index].slot == 0)) {
                        setDialogText("该物品已被绑定不能参加交易!", true);
                        return;
                    }
                    if (items != null && index < items.length && items[index].itemId > 0) {
                        if (layerIndex % 10 == 1) {
                            setDialogText("你已经锁定了交易物品,如果要更改,请先'解锁'!", true);
                            return;
                        }
                        if (items[index].tag == 1) {
                            for (int slot = 0; slot < 6; slot++) {
                                if (attachmentValues[slot] == items[index].itemId) {
                                    itemQuantities[slot]++;
                                    items[index].tag = 0;
                                    break;
                                }
                                if (attachmentValues[slot] <= 0) {
                                    attachmentValues[slot] = items[index].itemId;
                                    slotNames[slot] = items[index].name;
                                    tradeItemIconPacks[slot] = items[index].spriteIndex;
                                    tradeItemIcons[slot] = items[index].frame;
                                    itemQuantities[slot] = items[index].tag;
                                    items[index].tag = 0;
                                    pairBuf[slot] = (byte) index;
                                    break;
                                }
                            }
                        } else if (items[index].tag > 1) {
                            askQuantity("请输入要交易物品的数量:", "没有足够的物品数量.",
                                    items[index].tag > 99 ? 99 : items[index].tag);
                        }
                    }
                    break;
                }
                break;
            case 262144: // menu
                switch (cursorRow) {
                case 0:
                    setList(new String[] { "输入", "重置",
                            layerIndex % 10 == 1 ? "解锁" : "锁定", "交易" }, -1);
                    break;
                case 1:
                case 2:
                    if (cursorColumn < 3
                            && attachmentValues[((cursorRow - 1) * 3 + cursorColumn)] > 0) {
                        setList(
                                new String[] {
                                        "取回",
                                        "查看",
                                        "重置",
                                        layerIndex % 10 == 1 ? "解锁" : "锁定",
                                        "交易" },
                                attachmentValues[((cursorRow - 1) * 3 + cursorColumn)]);
                    } else {
                        setList(
                                new String[] {
                                        "查看",
                                        "重置",
                                        layerIndex % 10 == 1 ? "解锁" : "锁定",
                                        "交易" },
                                attachmentValues[cursorColumn / 3 * 6
                                        + (cursorColumn % 3) + (cursorRow - 1) * 3]);
                    }
                    break;
                default:
                    int idx = (cursorRow - 3) * 9 + cursorColumn;
                    setList(new String[] {
                            "放置",
                            "查看",
                            "重置",
                            layerIndex % 10 == 1 ? "解锁" : "锁定",
                            "交易" }, idx >= items.length ? -1 : (items[idx].tag > 0 ? items[idx].itemId
                            : -1));
                }
                break;
            case 524288: // back: ask to cancel the trade
                setDialog("是否确定要取消此次交易？",
                        (byte) 2);
                focusIndex = 3;
            }
        }
    }
 
    private void handleSideMenuKey(int key) {
        switch (key) {
        case 8192:
            if (--sideMenuSelectionIndex < 0) {
                sideMenuSelectionIndex = (byte) (listScroll - 1);
            }
            break;
        case 16384:
            if (++sideMenuSelectionIndex > listScroll - 1) {
                sideMenuSelectionIndex = 0;
            }
            break;

        case 524288:
            bannerShown = false;
            confirmed = false;
            chatPanel.getCurrentPage().resetState(false);
            break;
        }
    }
 
    private void handleWorldMapKey(int key) {
        switch (key) {
        case 32768:
            GameScreen.centerViewport(pageMap, pageMap.viewX + 120 - 24, pageMap.viewY + 160);
            break;
        case 65536:
            GameScreen.centerViewport(pageMap, pageMap.viewX + 120 + 24, pageMap.viewY + 160);
            break;
        case 8192:
            GameScreen.centerViewport(pageMap, pageMap.viewX + 120, pageMap.viewY + 160 - 24);
            break;
        case 16384:
            GameScreen.centerViewport(pageMap, pageMap.viewX + 120, pageMap.viewY + 160 + 24);
            break;
        case 131072:
            break;
        case 262144:
            break;
        case 524288:
            pageMap = null;
            returnToGameMenu(24);
            if (firstRun) {
            } else {
                resumeGame();
            }
        }
    }
 
    protected final void resetState(boolean flag) {
        GameLoader.progress = 0;
        GameLoader.waitTicks = 0;
        busy = false;
        quantityInputOpen = false;
        paused = false;
        shopOrderSent = false;
        editing = false;
        if (Monster.monsters != null) {
            for (int i = 0; i < Monster.monsters.length; i++) {
                Monster.monsters[i].reset();
                Monster.monsters[i] = null;
            }
            Monster.monsters = null;
        }
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].reset();
            }
        }
        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].visible = false;
                npcs[i] = null;
            }
            npcs = null;
        }
        mapObjects.removeAllElements();
        mapObjects.addElement(player);
        roleNames = null;
        roleNations = null;
        roleSexes = null;
        roleJobs = null;
        roleLevels = null;
        currentMap.labelCount = 0;
        itemList.removeAllElements();
        clearChat(flag);
        System.gc();
    }

    public static boolean flagR;
    private byte elapsedTicks;

    private void paintScreen(int screenId) {
        // While the loader is working, only its hint is drawn.
        if (screenId != 1 && (GameLoader.threadStarted || enteringMap) && GameLoader.phase != 4) {
            GameLoader.checkTimeout();
            GameLoader.paintHint();
            if (commError) {
                drawOptionDialog("通讯发生异常", UiTextTables.reconnectLabels);
            }
            if (isTouchEnabled()) {
                pointerX = 0;
                pointerY = 0;
            }
            return;
        } else {
            if (inWorld) {
                if (player != null) {
                    player.centerCamera();
                    if (player.followingPath && !GameLoader.threadStarted && !GameLoader.busy) {
                        player.followWaypoints();
                    }
                    player.update();
                }
                if (Monster.monsters != null) {
                    for (int i2 = 0; i2 < Monster.monsters.length; ++i2) {
                        if (Monster.monsters[i2] != null) {
                            Monster.monsters[i2].tick(Monster.monsters[i2].computeMoveSpeed());
                        }
                    }
                }
                if (actors != null) {
                    for (int i2 = 0; i2 < actorCount; ++i2) {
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
                if (player != null && GameCanvas.millisPerFrame * canvas.elapsedTicks / 1000 == 1) {
                    canvas.elapsedTicks = 0;
                    ++GameCanvas.delayCounter;
                }
                if (cooldowns2 != null) {
                    for (int i2 = 0; i2 < 2; ++i2) {
                        if (cooldowns2[i2] != null) {
                            for (int i3 = 0; i3 < cooldowns2[i2].length; ++i3) {
                                if (cooldowns2[i2][i3] > 0) {
                                    --cooldowns2[i2][i3];
                                }
                            }
                        }
                    }
                }
            }
            switch (screenId) {

                case 5: {
                    drawConfigSettings(true);
                    break;
                }

                case 12: {
                    drawConfigSettings(false);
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
                    if (GameCanvas.pageMap != null) {
                        GameCanvas.pageMap.drawTiles(GameCanvas.graphics, GameCanvas.player, 0, 0);
                        GameCanvas.pageMap.drawObjects(GameCanvas.graphics, GameCanvas.player, 0, 0);
                    }
                    canvas.drawTitle("创建角色", 50, 3, 140);
                    canvas.drawPanel(165, 123);
                    final int n3 = 124 + 1;
                    final int n2 = 164 + 1;
                    final GameCanvas gameCanvas = canvas;
                    GameLoader.actorRenderer.configureSlots(gameCanvas.characterInfo[2], gameCanvas.characterInfo[0], -1, -1, -1);
                    GameLoader.actorRenderer.renderer.drawWithTable(n2, n3, gameCanvas.gridData[0], 0, GameLoader.actorRenderer.slotTable);
                    GameLoader.actorRenderer.renderer.advance(gameCanvas.gridData[0]);
                    if (GameLoader.actorRenderer.renderer.isAtEnd(gameCanvas.gridData[0])) {
                        if (GameCanvas.tickCounter / 16 % 2 == 0) {
                            gameCanvas.setActorAnimation(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 8);
                        } else {
                            gameCanvas.setActorAnimation(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 2);
                        }
                        if (PlayerUnit.calcOffset(gameCanvas.characterInfo[0], gameCanvas.characterInfo[1], gameCanvas.gridData[0], (byte) 2, (byte) 0) == 8) {
                            gameCanvas.setActorAnimation(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 2);
                        } else {
                            ++gameCanvas.focusIndex;
                            if (gameCanvas.focusIndex > 2) {
                                gameCanvas.focusIndex = 0;
                                gameCanvas.setActorAnimation(gameCanvas.characterInfo[1], gameCanvas.characterInfo[0], gameCanvas.gridData[0], 8);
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
                                    ((gameCanvas2.cursor > 1) ? UiTextTables.nationDescriptions[gameCanvas2.characterInfo[2]] : UiTextTables.classDescriptions[gameCanvas2.characterInfo[0]]),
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
                    PanelPainter.drawTitleText(GameCanvas.graphics, UiTextTables.networkSettingsLabels[0], color, true);
                    gameCanvas3.drawTitledPanel(82, UiTextTables.networkSettingsLabels[1], UiTextTables.settingOptionValues[0][gameCanvas3.cursor], GameCanvas.panels[0].getImage(0), 0);
                    PanelPainter.drawPanelFrame(GameCanvas.graphics, 6, 195, 229, 95, true);
                    GameCanvas.graphics.setColor(GameCanvas.colors[26]);
                    PanelPainter.drawStaticList(GameCanvas.graphics, 10, 205, PanelPainter.wrapText(GameCanvas.font, UiTextTables.connectionHelpText[0], 220), GameCanvas.colors[4]);
                    gameCanvas3.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 13: {
                    final GameCanvas gameCanvas4 = this;
                    musicOn = false;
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
                    gameCanvas4.setTargetState(1);
                    break;
                }
                case 22: {
                    drawInventoryGrid();
                    break;
                }
                case 161: {
                    if (inWorld) {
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
                    if (gameCanvas5.shopKind == 0) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "商店", color2, true);
                    } else if (gameCanvas5.shopKind == 1) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "商城", color2, true);
                    } else if (gameCanvas5.shopKind == 2) {
                        PanelPainter.drawTitleText(GameCanvas.graphics, "声望商城", color2, true);
                    } else if (gameCanvas5.shopKind == 4) {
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
                    if (GameCanvas.scriptVm != null) {
                        GameCanvas.scriptVm.runFrame();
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
                    gameCanvas8.drawPlainLabel(GameCanvas.graphics, "内容待定", 120, 160, GameCanvas.colors[4], 17, false);
                    gameCanvas8.drawBackdropDialog("确定", "返回");
                    break;
                }
                case 232: {
                    drawTopicOptions();
                    break;
                }
                case 49: {
                    drawWorldMap();
                    break;
                }
                case 41: {
                    final GameCanvas gameCanvas9 = this;
                    int color6 = GameCanvas.colors[26];
                    PanelPainter.drawTitleText(GameCanvas.graphics, "流量统计", color6, true);
                    gameCanvas9.drawPlainLabel(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("本次发送流量:").append(GameCanvas.bytesSent / 1024).append("K").toString(), 120, 50, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawPlainLabel(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("本次接收流量:").append(GameCanvas.bytesReceived / 1024).append("K").toString(), 120, 70, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawPlainLabel(GameCanvas.graphics, clearBuffer().append("总游戏时间:").append(GameCanvas.delayCounter / 3600).append("小时").append(GameCanvas.delayCounter % 3600 / 60).append("分").append(GameCanvas.delayCounter % 60).append("秒").toString(), 120, 100, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawPlainLabel(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("累计发送流量:").append(GameCanvas.totalBytesSent / 1024L).append("K").toString(), 120, 120, GameCanvas.colors[4], 17, false);
                    gameCanvas9.drawPlainLabel(GameCanvas.graphics, GameCanvas.textBuffer.delete(0, GameCanvas.textBuffer.length()).append("累计接收流量:").append(GameCanvas.totalBytesReceived / 1024L).append("K").toString(), 120, 140, GameCanvas.colors[4], 17, false);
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
                    if (isTouchEnabled() && isRectTouched(10, 45, 18, 18)) {
                        gameCanvas10.cursor = 0;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 45, gameCanvas10.itemIconPacks[0], gameCanvas10.itemIcons[0], 20);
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
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 70, gameCanvas10.itemIconPacks[1], gameCanvas10.itemIcons[1], 20);
                        String name = new StringBuffer().append("").append(gameCanvas10.itemNames[1]).toString();
                        String levelTag = PanelPainter.formatColorTag((byte) 0);
                        if (gameCanvas10.stoneCount == 0) {
                            levelTag = PanelPainter.formatColorTag((byte) 24);
                            name = new StringBuffer().append(PanelPainter.formatColorTag((byte) 24)).append(name.substring(3)).toString();
                        }
                        PanelPainter.drawMarkupText(GameCanvas.graphics, new StringBuffer().append(name).append(" ").append(levelTag).append(gameCanvas10.stoneCount).append("/1").toString(), 35, 70, 20, true);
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
                    if (isTouchEnabled() && isRectTouched(10, 95, 18, 18)) {
                        gameCanvas10.cursor = 1;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[2] > 0) {
                        PanelPainter.drawIconWithWidth(GameCanvas.graphics, 10, 95, gameCanvas10.itemIconPacks[2], gameCanvas10.itemIcons[2], 20);
                        PanelPainter.drawMarkupText(GameCanvas.graphics, new StringBuffer().append(gameCanvas10.itemNames[2]).append(" ").append(gameCanvas10.charmCount).append("/1").toString(), 35, 95, 20, true);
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
                    if (isRectTouched(n7, n5, text.length() * GameCanvas.charWidth + 16, GameCanvas.fontHeight + 10)) {
                        gameCanvas10.cursor = 2;
                        gameCanvas10.handleKey(262144);
                    }
                    if (gameCanvas10.equipSlots[0] > 0) {
                        PanelPainter.drawColoredText(GameCanvas.graphics, new StringBuffer().append("成功率 ").append(gameCanvas10.successRate).append("%").toString(), width + 10 + 10, n5, GameCanvas.colors[4], 20);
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
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, UiTextTables.mailLabels[2], 10, 44 + 1, hex4, 20, false);
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, UiTextTables.mailLabels[(GameCanvas.currentScreen == 37) ? 4 : 3], 10, 68, hex4, 20, false);
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, UiTextTables.mailLabels[5], 10, 92, hex4, 20, false);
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
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, gameCanvas11.slotNames[0], n8 + 3, 44, hex5, 20, false);
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, gameCanvas11.slotNames[1], n8 + 3, 70, hex5, 20, false);
                    gameCanvas11.drawScrollBarLeft(GameCanvas.graphics, 225, 95, 120, gameCanvas11.actionOffset, gameCanvas11.listScroll);
                    gameCanvas11.listScroll = PanelPainter.drawPagedList(GameCanvas.graphics, n8 + 3, 97, 159, 108, gameCanvas11.inputOptions, gameCanvas11.actionOffset, false, hex5);
                    int hex6 = GameCanvas.colors[4];
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, UiTextTables.mailLabels[7], 10, 226, hex6, 20, false);
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, UiTextTables.mailLabels[8], 10, 255, hex6, 20, false);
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
                    gameCanvas11.drawPlainLabel(GameCanvas.graphics, new StringBuffer().append(gameCanvas11.itemCounts[0]).append("").toString(), n8 + 3, 226, hex7, 20, false);
                    if (gameCanvas11.attachmentValues[0] > 0 && gameCanvas11.itemQuantities[0] > 0) {
                        final int parseInt = Integer.parseInt(gameCanvas11.slotNames[3].substring(1, 3));
                        final int colorByIndex = PanelPainter.getColorByIndex(parseInt);
                        final int specialColor = PanelPainter.getSpecialColor(parseInt);
                        PanelPainter.drawColorRect(GameCanvas.graphics, n8, 255 - 1, 20, 20, colorByIndex, specialColor);
                    } else {
                        PanelPainter.drawColorRect(GameCanvas.graphics, n8, 255 - 1, 20, 20, GameCanvas.colors[16], GameCanvas.colors[17]);
                    }
                    if (gameCanvas11.attachmentValues[0] > 0 && gameCanvas11.itemQuantities[0] > 0) {
                        PanelPainter.drawModelSprite(GameCanvas.graphics, n8 + 1, 255, gameCanvas11.tradeItemIconPacks[0], gameCanvas11.tradeItemIcons[0], 20);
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
                    drawMountAttributes();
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
                    GameCanvas.scriptVm.runFrame();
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
                    drawRegisterScreen();
                    break;
                }
                case 112: {
                    drawLoginScreen();
                    break;
                }
                case 113: {
                    drawChangePasswordScreen();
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
            final int n16 = canvas2.countdownSeconds - GameCanvas.tickCounter * GameCanvas.millisPerFrame / 1000;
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
        if (timeBarShown) {
            final GameCanvas canvas3 = this;
            if (canvas3.animTotal <= 0) {
                timeBarShown = false;
            } else if (canvas3.animStep < canvas3.animTotal) {
                final GameCanvas gameCanvas12 = canvas3;
                ++gameCanvas12.animStep;
                PanelPainter.drawTimeBar(GameCanvas.graphics, canvas3.animStep, canvas3.animTotal);
            } else {
                canvas3.animStep = canvas3.animTotal;
                waitingOnRequest = (timeBarShown = false);
                if (giftOpen) {
                    GameCanvas.player.reset();
                    GameCanvas.connection.sendFlag();
                    canvas3.targetCode = 0;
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
            if (GameCanvas.tickerText != null && !GameCanvas.tickerText.equals("")) {
                final String string = new StringBuffer().append(PanelPainter.formatColorTag((byte) 0)).append(GameCanvas.tickerText).toString();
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
                    canvas4.scrollX += n18;
                    final int n19 = 240 - canvas4.scrollX;
                    PanelPainter.drawCachedBackdrop(GameCanvas.graphics, 0, n17, 240, GameCanvas.fontHeight + 4, GameCanvas.colors[50], GameCanvas.colors[49]);
                    PanelPainter.drawMarkupText(GameCanvas.graphics, string, n19, n17 + 2, 20, true);
                } else {
                    canvas4.scrollX = 0;
                    GameCanvas.tickerText = null;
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
                    if (++GameLoader.progress > 100000 / GameCanvas.millisPerFrame) {
                        paused = false;
                        GameLoader.progress = 0;
                        GameCanvas.connection.forwardRequest(GameCanvas.connection, "S:13101&5&" + selectedItem);
                        resetState();
                        setDialog("网络超时,交易失败!", (byte) 0);
                    }
                } else if (++GameLoader.progress > 30000 / GameCanvas.millisPerFrame) {
                    paused = false;
                    GameLoader.progress = 0;
                    GameCanvas.connection.sendFlag();
                }
            }
        }
        // Quantity input dialog
        if (GameCanvas.quantityInputOpen) {
            final GameCanvas canvas5 = this;
            final String[] wrapText3 = PanelPainter.wrapText(GameCanvas.font, canvas5.hint, 206);
            final int n21 = wrapText3.length * (GameCanvas.fontHeight + 2) + 4;
            PanelPainter.drawPlainFrame(GameCanvas.graphics, 10, 120 - 15, 220, n21 + 45 + 45);
            PanelPainter.drawScrollingColumn(GameCanvas.graphics, 27, 112, 100, wrapText3, GameCanvas.colors[4], false);
            PanelPainter.drawColorRect(GameCanvas.graphics, 12 + 16 + 0, n21 + 120 + 12, 50, GameCanvas.fontHeight + 2, GameCanvas.colors[27], GameCanvas.colors[4]);
            if (isTouchEnabled() && isRectTouched(12 + 16 + 0, n21 + 120 + 12, 50, GameCanvas.fontHeight + 2)) {
                GameCanvas.lastScreen = GameCanvas.currentScreen;
                canvas5.showForm(canvas5.mode = 31);
            }
            canvas5.drawPlainLabel(GameCanvas.graphics, new StringBuffer().append("").append(canvas5.quantity).toString(), 12 + 60 + 0, n21 + 120 + 31, GameCanvas.colors[4], 40, false);
            canvas5.drawPlainLabel(GameCanvas.graphics, new StringBuffer().append(" / ").append(canvas5.balance).toString(), 12 + 68 + 0, n21 + 120 + 31, GameCanvas.colors[4], 36, false);
            PanelPainter.drawCenteredLabel(GameCanvas.graphics, 60, n21 + 120 + 40, "确定", false);
            PanelPainter.drawCenteredLabel(GameCanvas.graphics, 160, n21 + 120 + 40, "取消", false);
            if (isTouchEnabled() && isRectTouched(12 + 18 + 0, n21 + 120 + 40, 60, GameCanvas.fontHeight + 2)) {
                canvas5.handleKey(262144);
            }
            if (isTouchEnabled() && isRectTouched(12 + 118 + 0, n21 + 120 + 40, 60, GameCanvas.fontHeight + 2)) {
                canvas5.handleKey(524288);
            }
        }
        if (busy && (dialogType == 7 || dialogType == 8 || dialogType == 2 || dialogType == 0 || dialogType == 4)) {
            drawConfirmDialog();
        }
        // Queued popup messages with their remaining display time
        if (!GameCanvas.popupTexts.isEmpty()) {
            final String text2 = (String) GameCanvas.popupTexts.elementAt(0);
            int intValue = (Integer) GameCanvas.popupFrames.elementAt(0);
            PanelPainter.drawLabelCentered(GameCanvas.graphics, 120, 160, text2);
            GameCanvas.popupFrames.setElementAt(new Integer(--intValue), 0);
            if (intValue < 0) {
                GameCanvas.popupTexts.removeElementAt(0);
                GameCanvas.popupFrames.removeElementAt(0);
            }
        }
        if (commError) {
            drawOptionDialog("通讯发生异常", UiTextTables.reconnectLabels);
        }
        if (isTouchEnabled()) {
            pointerX = 0;
            pointerY = 0;
        }
        if (detectingNetwork) {
            GameCanvas.graphics.setColor(6310728);
            GameCanvas.graphics.fillRect(0, 180 - 45, 240, 70);
            String str2 = "正在初始化网络配置";
            for (int i4 = 0; i4 < GameCanvas.tickCounter % 20; ++i4) {
                if (i4 % 4 == 0) {
                    str2 = new StringBuffer().append(str2).append(".").toString();
                }
            }
            drawLabel(GameCanvas.graphics, str2, 240 - GameCanvas.font.stringWidth(str2) >> 1, 140, (byte) 0, 20, true);
            final String str3 = "首次联网需时较长";
            drawLabel(GameCanvas.graphics, str3, 240 - GameCanvas.font.stringWidth(str3) >> 1, 160, (byte) 0, 20, true);
            final String str4 = "请耐心等待";
            drawLabel(GameCanvas.graphics, str4, 240 - GameCanvas.font.stringWidth(str4) >> 1, 180, (byte) 0, 20, true);
        }
    }

    public static Sprite cursorSprite;
    public static Sprite iconSprite;
    public static Sprite bannerSprite;
    public static boolean choiceOpen;

    private void drawChangePasswordScreen() {
        PanelPainter.drawTitleText(graphics, UiTextTables.changePasswordLabels[0], 3880237, true);
        for (int label = 0; label < UiTextTables.changePasswordLabels.length - 1; ++label) {
            PanelPainter.drawKeyValueRow(graphics, 32 + label * 32, UiTextTables.changePasswordLabels[label + 1], "");
        }
        // blinking caret after the selected entry
        if (tickCounter / 3 % 2 == 0) {
            graphics.drawLine(font.stringWidth(UiTextTables.changePasswordLabels[this.cursor + 1]) + 15, 30 + (this.cursor << 5) + 2, font.stringWidth(UiTextTables.changePasswordLabels[this.cursor + 1]) + 15, 46 + (this.cursor << 5));
        }
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawConfigSettings(boolean withConnectionRow) {
        int slots = colors[26];
        PanelPainter.drawTitleText(graphics, UiTextTables.networkSettingsLabels[2], slots, true);
        if (withConnectionRow) {
            PanelPainter.drawTitleText(graphics, UiTextTables.menuEntries[5], colors[26], true);
            Image rowImage = panels[0].getImage(0);
            if (this.cursor == 0) {
                int hero = fontHeight + 2;
                int tail = rowImage.getHeight();
                graphics.setColor(colors[1]);
                graphics.fillRect(12, 50 - tail + (tail - hero) / 2, 212, hero);
            }
            drawCardHeader(50, this.cursor == 0 ? colors[28] : colors[4], UiTextTables.networkSettingsLabels[1], this.cursor == 0 ? colors[28] : colors[4], UiTextTables.settingOptionValues[0][ConfigStore.settings[0]], rowImage, 0, 70);
            if (isTouchEnabled() && isRectTouched(10, 50 - fontHeight, 220, Offsets.rowHeight)) {
                this.cursor = 0;
            }
        } else {
            PanelPainter.drawTitleText(graphics, UiTextTables.networkSettingsLabels[2], colors[26], true);
        }
        for (int descriptionText1 = 1; descriptionText1 < UiTextTables.displaySettingLabels.length; ++descriptionText1) {
            int rx = descriptionText1 - 1 == 0 ? 1 : descriptionText1 - 1;
            int tail = ConfigStore.getBit(descriptionText1 - 1);
            String value = UiTextTables.settingOptionValues[rx][tail];
            if (descriptionText1 - 1 == 6) {
                value = UiTextTables.settingOptionValues[rx][connection.getNetworkType()];
            }
            if (isTouchEnabled() && isRectTouched(10, 50 + fontHeight * (descriptionText1 - 1), 220, Offsets.rowHeight)) {
                this.cursor = (byte) descriptionText1;
            }
            Image rowImage = panels[0].getImage(0);
            if (this.cursor == descriptionText1) {
                int hero = fontHeight + 2;
                int imageHeight = rowImage.getHeight();
                graphics.setColor(colors[1]);
                graphics.fillRect(12, 50 - imageHeight + descriptionText1 * (fontHeight + 2) + (imageHeight - hero) / 2, 212, hero);
            }
            drawCardHeader(50 + (fontHeight + 2) * descriptionText1, this.cursor == descriptionText1 ? colors[28] : colors[4], UiTextTables.displaySettingLabels[descriptionText1], this.cursor == descriptionText1 ? colors[28] : colors[4], value, rowImage, 0, 70);
        }
        int tail = 37 + UiTextTables.displaySettingLabels.length * (fontHeight + 2);
        PanelPainter.drawPanelFrame(graphics, 3, tail, 233, 320 - tail - 30, true);
        graphics.setColor(colors[26]);
        if (this.cursor == 0) {
            PanelPainter.drawStaticList(graphics, 10, tail + 7, PanelPainter.wrapText(font, UiTextTables.connectionHelpText[this.cursor], 220), colors[4]);
        }
        drawBackdropDialog("\u4fdd\u5b58", "\u8fd4\u56de");
    }

    private void drawAttributeRows(int descriptionText, int rx, int tail, int reserved) {
        PanelPainter.drawCachedBackdrop(graphics, 2, 52, 120, 130, colors[0], colors[0]);
        for (byte descriptionText1 = 0; descriptionText1 < 3; ++descriptionText1) {
            if (isTouchEnabled() && isRectTouched(3, 57 + (fontHeight + fontHeight / 2) * descriptionText1, 118, fontHeight + 2)) {
                this.cursor = descriptionText1;
            }
            if (descriptionText1 == this.cursor) {
                graphics.setColor(colors[43]);
                graphics.fillRect(3, 57 + (fontHeight + fontHeight / 2) * descriptionText1, 118, fontHeight + 2);
            }
            int hero = 58 + (fontHeight + fontHeight / 2) * descriptionText1;
            String label = UiTextTables.roleInfoLabels[descriptionText1];
            String option = UiTextTables.classOptionGroups[descriptionText1][this.characterInfo[descriptionText1]];
            int textColor = descriptionText1 == this.cursor ? colors[42] : colors[37];
            Image arrowImage = panels[0].getImage(0);
            drawPlainLabel(graphics, label, 5, hero + 1, textColor, 20, false);
            // option value sits between a left and a right arrow
            int optionX = 5 + (font.stringWidth(label) + 15 + 15);
            int arrowWidth = arrowImage.getWidth();
            int leftArrowX = optionX - 15 - arrowWidth;
            int rightArrowX = optionX + 15 + 20;
            drawPlainLabel(graphics, option, leftArrowX + (rightArrowX - leftArrowX + arrowWidth >> 1), hero + 1, textColor, 17, false);
            drawImageAt(leftArrowX, hero + 18, arrowImage, (byte) 1, 36);
            drawImageAt(rightArrowX, hero + 18, arrowImage, (byte) 3, 36);
        }
        graphics.setColor(colors[34]);
        if (isTouchEnabled() && isRectTouched(2 + font.stringWidth(UiTextTables.roleInfoLabels[3]) + 9, 58 + (fontHeight + fontHeight / 2) * 3, charWidth * 5 + 8, fontHeight)) {
            this.cursor = 3;
            this.handleKey(131072);
        }
        int descriptionText1 = colors[37];
        if (this.cursor == 3) {
            descriptionText1 = colors[42];
            graphics.setColor(colors[43]);
            graphics.fillRect(3, 57 + (fontHeight + fontHeight / 2) * 3, 118, fontHeight + 2);
        }
        graphics.setColor(colors[24]);
        graphics.fillRect(2 + font.stringWidth(UiTextTables.roleInfoLabels[3]) + 9, 58 + (fontHeight + fontHeight / 2) * 3, (charWidth << 2) - 6, fontHeight);
        drawOutlinedText(graphics, UiTextTables.roleInfoLabels[3], 5, 58 + (fontHeight + fontHeight / 2) * 3, descriptionText1, 0, 20, false);
        PanelPainter.drawScrollingRow(graphics, 2 + font.stringWidth(UiTextTables.roleInfoLabels[3] + "\uff1a"), 58 + (fontHeight + fontHeight / 2) * 3, charWidth - 4, PanelPainter.wrapText(font, this.inputText, charWidth * 3), colors[35]);
    }

    private void drawRefineScreen() {
        int descriptionText = colors[26];
        PanelPainter.drawTitleText(graphics, "\u88c5\u5907\u70bc\u5316", descriptionText, true);
        if (this.cursor < 2) {
            PanelPainter.drawFocusRect(graphics, 8, 43 + this.cursor * 25, 220, 21, colors[15]);
        }
        int hero = colors[33];
        int rx = colors[15];
        for (int adventurer1 = 0; adventurer1 < 4; ++adventurer1) {
            PanelPainter.drawIconFrame(graphics, 10, 45 + adventurer1 * 25, hero, rx);
            String label = UiTextTables.refineMaterialLabels[adventurer1];
            if (this.equipSlots[adventurer1] > 0) {
                PanelPainter.drawIconWithWidth(graphics, 10, 45 + adventurer1 * 25, this.itemIconPacks[adventurer1], this.itemIcons[adventurer1], 20);
                PanelPainter.drawMarkupText(graphics, this.itemNames[adventurer1], 35, 45 + adventurer1 * 25, 20, true);
            } else {
                PanelPainter.drawColoredText(graphics, label, 35, 45 + adventurer1 * 25, colors[4], 20);
            }
            if (adventurer1 >= 3) continue;
            int item = adventurer1 == 2 ? 95 : 45;
            if (!isTouchEnabled() || !isRectTouched(10, item + adventurer1 * 25, 18, 18)) continue;
            if (this.cursor == adventurer1) {
                this.handleKey(131072);
                continue;
            }
            this.cursor = (byte) adventurer1;
        }
        PanelPainter.drawCenteredLabel(graphics, 30, 145, "\u70bc\u5316", this.cursor == 2);
        PanelPainter.drawColoredText(graphics, "\u6548\u679c: " + this.effectText, 14, 170, colors[4], 20);
        PanelPainter.drawPlainFrame(graphics, 5, 195, 230, 95);
        PanelPainter.drawScrollingColumn(graphics, 10, 200, 120, PanelPainter.wrapText(font, UiTextTables.refineHintTexts[this.cursor], 220), colors[4], false);
        graphics.setColor(0);
        drawBackdropDialog(this.cursor == 2 ? "\u70bc\u5316" : "\u6dfb\u52a0", "\u8fd4\u56de");
        boolean picked = false;
        if (attachPending) {
            PanelPainter.drawFilledBox(graphics, 5, 195, 230, 95, colors[26]);
            int adventurer2 = 185;
            picked = this.drawItemGrid(adventurer2, 0, false);
        }
        if (picked) {
            this.drawMainMenu();
        }
    }

    private void drawAllocationScreen() {
        int descriptionText = colors[26];
        PanelPainter.drawTitleText(graphics, "\u5206\u914d\u65b9\u5f0f", descriptionText, true);
        for (int adventurer1 = 0; adventurer1 < UiTextTables.lootModeLabels.length; ++adventurer1) {
            int tail = (240 - font.stringWidth(UiTextTables.lootModeLabels[adventurer1]) >> 1) + 10;
            String suffix = "";
            if (this.currentMode == adventurer1) {
                suffix = "(\u5f53\u524d)";
            }
            if (this.cursor == adventurer1) {
                graphics.setColor(colors[4]);
                drawPlainLabel(graphics, UiTextTables.lootModeLabels[adventurer1] + suffix, tail, 50 + adventurer1 * 25, colors[4], 20, false);
                graphics.setColor(colors[1]);
                graphics.fillRect(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12);
            } else {
                graphics.setColor(colors[4]);
                drawPlainLabel(graphics, UiTextTables.lootModeLabels[adventurer1] + suffix, tail, 50 + adventurer1 * 25, colors[4], 20, false);
                graphics.setColor(colors[1]);
                graphics.drawRect(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12);
            }
            if (!isTouchEnabled() || !isRectTouched(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12)) continue;
            this.cursor = (byte) adventurer1;
        }
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawInlayScreen() {
        int hero = colors[26];
        PanelPainter.drawTitleText(graphics, "\u88c5\u5907\u9576\u5d4c", hero, true);
        int frameColor = colors[33];
        int fillColor = colors[15];
        if (this.equipSlots[0] > 0) {
            String name = this.itemNames[0];
            int grade = Integer.parseInt(name.substring(1, 3));
            frameColor = PanelPainter.getColorByIndex(grade);
            fillColor = PanelPainter.getSpecialColor(grade);
        }
        PanelPainter.drawIconFrame(graphics, 15, 45, frameColor, fillColor);
        if (isTouchEnabled() && isRectTouched(15, 45, 18, 18)) {
            this.cursor = 0;
            this.handleKey(262144);
        }
        if (this.equipSlots[0] > 0) {
            PanelPainter.drawIconWithWidth(graphics, 15, 45, this.itemIconPacks[0], this.itemIcons[0], 20);
            PanelPainter.drawMarkupText(graphics, this.itemNames[0], 40, 45, 20, true);
        } else {
            PanelPainter.drawColoredText(graphics, UiTextTables.equipmentUpgradeTexts[0][0], 40, 45, colors[4], 20);
        }
        for (int adventurer2 = 0; adventurer2 < 6; ++adventurer2) {
            int slotFrameColor = colors[33];
            int slotFillColor = colors[15];
            if (this.equipSlots[adventurer2 + 1] > 0) {
                String name = this.itemNames[adventurer2 + 1];
                int grade = Integer.parseInt(name.substring(1, 3));
                slotFrameColor = PanelPainter.getColorByIndex(grade);
                slotFillColor = PanelPainter.getSpecialColor(grade);
            }
            PanelPainter.drawColorRect(graphics, 15 + adventurer2 * 25, 70, 18, 18, slotFrameColor, slotFillColor);
            // a slot that is not opened yet is drawn hatched
            if (this.equipSlots[adventurer2 + 1] == -1) {
                graphics.setColor(12303291);
                for (int rx = 0; rx < 5; ++rx) {
                    graphics.drawLine(15 + adventurer2 * 25 + 2, 70 + 4 + rx * 3, 15 + adventurer2 * 25 + 4 + rx * 3, 70 + 2);
                    if (rx == 0) continue;
                    graphics.drawLine(15 + adventurer2 * 25 + 2 + rx * 3, 70 + 16, 15 + adventurer2 * 25 + 25 - 9, 70 + 2 + rx * 3);
                }
            }
            if (this.equipSlots[adventurer2 + 1] > 0) {
                PanelPainter.drawIconWithWidth(graphics, 15 + adventurer2 * 25, 70, this.itemIconPacks[adventurer2 + 1], this.itemIcons[adventurer2 + 1], 20);
            }
            if (!isTouchEnabled() || !isRectTouched(15 + adventurer2 * 25, 70, 18, 18)) continue;
            this.cursor = (byte) (adventurer2 + 1);
            this.handleKey(262144);
        }
        int hoverX;
        int hoverY;
        switch (this.cursor) {
            case 0: {
                hoverX = 15;
                hoverY = 45;
                this.descriptionText = "\u8bf7\u6dfb\u52a0\u60a8\u60f3\u8981\u9576\u5d4c\u5b9d\u77f3\u7684\u88c5\u5907\uff0c\u5b9d\u77f3\u5c06\u63d0\u5347\u88c5\u5907\u7684\u6218\u6597\u5c5e\u6027\uff01";
                this.drawBackdropDialog("\u6dfb\u52a0", "\u8fd4\u56de");
                break;
            }
            default: {
                hoverX = 15 + (this.cursor - 1) * 25;
                hoverY = 70;
                if (this.equipSlots[this.cursor] > 0) {
                    this.drawBackdropDialog("\u62c6\u9664", "\u8fd4\u56de");
                    this.descriptionText = this.slotDescriptions[this.cursor];
                    break;
                }
                if (this.equipSlots[this.cursor] == 0) {
                    this.drawBackdropDialog("\u9576\u5d4c", "\u8fd4\u56de");
                    this.descriptionText = "\u8bf7\u6dfb\u52a0\u60a8\u60f3\u8981\u9576\u5d4c\u7684\u5b9d\u77f3\uff0c\u5b9d\u77f3\u5c06\u63d0\u5347\u88c5\u5907\u7684\u6218\u6597\u5c5e\u6027\uff01";
                    break;
                }
                if (this.equipSlots[this.cursor] != -1) break;
                this.drawBackdropDialog("\u6253\u5b54", "\u8fd4\u56de");
                this.descriptionText = this.slotDescriptions[this.cursor];
            }
        }
        PanelPainter.drawPlainFrame(graphics, 5, 95, 230, 193);
        if (!attachPending) {
            PanelPainter.drawScrollingColumn(graphics, 10, 100, 193, PanelPainter.wrapText(font, this.descriptionText, 216), colors[4], false);
        }
        drawHoverBox(graphics, hoverX, hoverY, false);
        boolean picked = false;
        if (attachPending) {
            int gridTop = 180;
            picked = this.drawItemGrid(gridTop, 0, false);
        }
        if (attachPending && picked) {
            this.drawMainMenu();
        }
    }

    private void drawPaletteScreen() {
        PanelPainter.drawPanelFrame(graphics, 15, 30, 210, 108, true);
        for (int index = 0; index < PanelPainter.chatColorCodes.length; ++index) {
            int color = PanelPainter.getSpecialColor(PanelPainter.chatColorCodes[index]);
            graphics.setColor(color);
            graphics.fillRect(30 + index % 8 * 22, 45 + index / 8 * 22, 18, 18);
        }
        PanelPainter.drawOutlineRect(graphics, 30 + this.cursor % 8 * 22 - 1, 45 + this.cursor / 8 * 22 - 1, 19, 19, 0);
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawInventoryGrid() {
        int hero = panels[3].size();
        int rowCount = hero / 9 + (hero % 9 > 0 ? 1 : 0);
        // at most 13 rows are shown; scroll so that the selected row stays visible
        int visibleRow = this.choiceIndex;
        int firstRow = 0;
        if (this.choiceIndex >= Math.min(rowCount, 13)) {
            firstRow = this.choiceIndex - Math.min(rowCount, 13) + 1;
            visibleRow = Math.min(rowCount, 13) - 1;
        }
        PanelPainter.drawPanelFrame(graphics, 15, 30, 210, rowCount * 22 + 20, true);
        for (int row = 0; row < Math.min(rowCount, 13); ++row) {
            for (int column = 0; column < 9; ++column) {
                if ((firstRow + row) * 9 + column < hero) {
                    PanelPainter.drawIconWithWidth(graphics, 26 + column * 22, 42 + row * 22, 3, column + (firstRow + row) * 9, 20);
                }
                if (!isTouchEnabled() || !isRectTouched(26 + column * 22, 42 + row * 22, 15, 15)) continue;
                this.cursor = (byte) column;
                this.choiceIndex = (byte) row;
                this.handleKey(131072);
            }
        }
        PanelPainter.drawOutlineRect(graphics, 26 + this.cursor * 22, 42 + visibleRow * 22, 15, 15, 0xFFFFFF);
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    public static boolean ready;

    private void showForm(byte mode) {
        this.mode = mode;
        if (this.mode != 4) {
            editing = false;
        }
        switch (mode) {
            case 1:
                form = new Form("登陆");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("帐号:", account, 16, 0);
                passwordField = new TextField("密码:", rememberPassword ? password : "", 16, 0);
                choiceGroup1 = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                choiceGroup1.append("记住密码", null);
                choiceGroup1.setSelectedIndex(0, rememberPassword);
                form.append((Item) choiceGroup1);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 0:
                form = new Form("用户注册");
                form.append("请确认您的帐号和密码,只能由6-16位数字或字母组成。");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("请输入帐号:", account, 16, 0);
                passwordField = new TextField("请输入密码:", "", 16, 0);
                confirmField = new TextField("请确认密码:", "", 16, 0);
                idField = new TextField("请输入推荐人推广码(非必填):", "", 16, 2);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append((Item) confirmField);
                form.append((Item) idField);
                form.append("正确输入推荐人推广码，可以领取一个推广大礼包");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 2:
                form = new Form("修改密码");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("帐号:", account, 16, 0);
                passwordField = new TextField("旧密码:", "", 16, 65536);
                idField = new TextField("新密码:", "", 16, 65536);
                confirmField = new TextField("确认新密码:", "", 16, 65536);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append((Item) idField);
                form.append((Item) confirmField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 3:
                form = new Form("创建角色昵称:");
                nameField = new TextField("", "", 5, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.append("可由数字,英文,中文,字符组成,长度为1-5位");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 4:
                buildChatForm();
                break;
            case 5:
                form = new Form("修改角色名:");
                nameField = new TextField("修改您的新角色名:", "", 5, 0);
                passwordField = new TextField("再次输入新的角色名:", "", 5, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append("角色名可由数字，英文，中文，字符组成，长度为1-5位。请正确填写您要修改的角色名称。");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 8:
                switch (actionType) {
                    case 4:
                    case 0:
                        form = new Form("搜索玩家");
                        nameField = new TextField("输入玩家名字:", "", 8, 0);
                        break;
                    case 1:
                        form = new Form("添加好友");
                        nameField = new TextField("输入添加人名字:", "", 8, 0);
                        break;
                    case 2:
                        form = new Form("加黑友单");
                        nameField = new TextField("输入添加黑名单的名字:", "", 8, 0);
                        break;
                    case 3:
                        form = new Form("邀请入会");
                        nameField = new TextField("请输入要邀请入会的角色名称:", "", 8, 0);
                        break;
                    case 20:
                        form = new Form("查找帮会");
                        nameField = new TextField("请输入帮会名称:", "", 8, 0);
                        break;
                }
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            default:
                switch (mode) {
                    case 9:
                        form = new Form("写信:");
                        nameField = new TextField(UiTextTables.mailLabels[2], slotNames[0], 10, 0);
                        passwordField = new TextField(UiTextTables.mailLabels[3], slotNames[1], 10, 0);
                        confirmField = new TextField(UiTextTables.mailLabels[5], slotNames[2], 80, 0);
                        okCommand = new Command("确定", 4, 0);
                        insertEmoteCommand = new Command("插入表情", 3, 1);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append((Item) passwordField);
                        form.append((Item) confirmField);
                        form.addCommand(okCommand);
                        form.addCommand(insertEmoteCommand);
                        form.addCommand(backCommand);
                        switch (focusIndex) {
                            case 0:
                                Display.getDisplay(GameApp.instance).setCurrentItem(nameField);
                                break;
                            case 1:
                                Display.getDisplay(GameApp.instance).setCurrentItem(passwordField);
                                break;
                            case 2:
                                Display.getDisplay(GameApp.instance).setCurrentItem(confirmField);
                                break;
                        }
                        form.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(form);
                        return;
                    case 10:
                        form = new Form("请输入要创建的帮会名称:");
                        nameField = new TextField("", "", 6, 0);
                        okCommand = new Command("确定", 4, 0);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append("名称限制说明:帮会名称长度必须小于6个字符且不能包含有敏感字眼。");
                        form.addCommand(okCommand);
                        form.addCommand(backCommand);
                        break;
                    case 11:
                        form = new Form("编辑帮会公告:");
                        nameField = new TextField("", "", 50, 0);
                        okCommand = new Command("确定", 4, 0);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append("说明内容");
                        form.addCommand(okCommand);
                        form.addCommand(backCommand);
                        break;
                    default:
                        switch (mode) {
                            case 13:
                                form = new Form("元宝充值:");
                                nameField = new TextField("请选择充值对象:", "", 20, 0);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append("说明内容");
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 14:
                                form = new Form("元宝充值:");
                                nameField = new TextField("请输入卡号:", "", 30, 0);
                                passwordField = new TextField("请输入密码:", "", 30, 0);
                                confirmField = new TextField("请输入充值卡总金额:", "", 30, 2);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) confirmField);
                                form.append("温馨提示：请务必确保您的充值卡面额与输入金额一致，否则可能导致充值卡失效，谢谢您长期以来对霸业的支持！");
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 15:
                                form = new Form("商品搜索");
                                nameField = new TextField("搜索名称", "", 30, 0);
                                passwordField = new TextField("最低等级", "", 30, 2);
                                confirmField = new TextField("最高等级", "", 30, 2);
                                final String[] array = {"不限", "装备", "药品", "材料", "坐骑", "其他"};
                                final String[] items = {"所有", "白装", "绿装", "蓝装", "紫装", "红装", "金装"};
                                final String[] items2 = {"按等级", "按价格", "按时间"};
                                final String[] items3 = {"不限", "拔山士", "穿扬手", "天机师", "回春客"};
                                final String[] items4 = {"不限", "头盔", "上衣", "护腕", "裤子", "鞋子", "项链", "戒指", "副手", "武器", "披风", "腰带", "旗子"};
                                choiceGroup1 = new ChoiceGroup("分类", ChoiceGroup.POPUP, array, null);
                                qualityChoice = new ChoiceGroup("品质", ChoiceGroup.POPUP, items, null);
                                sortChoice = new ChoiceGroup("排序", ChoiceGroup.POPUP, items2, null);
                                jobChoice = new ChoiceGroup("职业", ChoiceGroup.POPUP, items3, null);
                                bodyPartChoice = new ChoiceGroup("部位", ChoiceGroup.POPUP, items4, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) confirmField);
                                form.append((Item) bodyPartChoice);
                                form.append((Item) jobChoice);
                                form.append((Item) choiceGroup1);
                                form.append((Item) qualityChoice);
                                form.append((Item) sortChoice);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 16:
                                form = new Form("拍卖商品");
                                final String[] items5 = {"12小时", "24小时", "48小时"};
                                nameField = new TextField("起拍价", "", 9, 2);
                                passwordField = new TextField("一口价", "", 9, 2);
                                choiceGroup1 = new ChoiceGroup("拍卖时间", ChoiceGroup.POPUP, items5, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) choiceGroup1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 17:
                                form = new Form("修改坐骑昵称:");
                                nameField = new TextField("", "", 6, 0);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 18:
                                editing = true;
                                form = new Form("预设语句");
                                nameField = new TextField("内容:(20个字之内)", slotNames[2], 20, 0);
                                okCommand = new Command("保存", 4, 0);
                                insertEmoteCommand = new Command("插入表情", 3, 1);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.addCommand(okCommand);
                                form.addCommand(insertEmoteCommand);
                                form.addCommand(backCommand);
                                break;
                            case 19:
                                editing = true;
                                form = new Form("编辑");
                                if (dragState == 0) {
                                    nameField = new TextField("话题标题:(6个字之内)", "", 6, 0);
                                    form.append((Item) nameField);
                                } else {
                                    passwordField = new TextField("话题内容:(32个字之内)", "", 32, 0);
                                    form.append((Item) passwordField);
                                }
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 20:
                                form = new Form("选项编辑");
                                confirmField = new TextField("编辑选项:(10个字之内)", "", 10, 0);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) confirmField);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 21:
                                form = new Form("密码保护");
                                form.append("问题一：您的姓名是？");
                                nameField = new TextField("答案", "", 38, 0);
                                form.append((Item) nameField);
                                form.append("问题二：您的家庭住址是？");
                                passwordField = new TextField("答案", "", 38, 0);
                                form.append((Item) passwordField);
                                form.append("问题三：您的身份证号码是？");
                                confirmField = new TextField("答案", "", 38, 2);
                                form.append((Item) confirmField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 22:
                                form = new Form("设置交易密码");
                                nameField = new TextField("设置交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                passwordField = new TextField("确认交易密码:", "", 6, 2);
                                form.append((Item) passwordField);
                                form.append("交易密码为6个有效数字，设置交易密码后在您登陆游戏的第一次交易中需输入交易密码，你可通过<修改交易密码>界面进行密码重置");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 23:
                                form = new Form("重置交易密码");
                                nameField = new TextField("请输入原交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("输入原交易密码，交易密码为6个有效数字，取消密码后您可通过<设置交易密码>界面重新设置交易密码。");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 24:
                                form = new Form("取消交易密码");
                                nameField = new TextField("请输入原交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("输入原交易密码，交易密码为6个有效数字，取消密码后您可通过<设置交易密码>界面重新设置交易密码。");
                                form.append("友情提示:若取消交易密码则无法保障您账号的财产安全");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 25:
                                form = new Form("修改交易密码");
                                nameField = new TextField("新交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                passwordField = new TextField("再次输入新密码:", "", 6, 2);
                                form.append((Item) passwordField);
                                form.append("交易密码为6个有效数字");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 26:
                                form = new Form("账号找回");
                                idField = new TextField("请先输入你的账号", "", 38, 0);
                                form.append((Item) idField);
                                form.append("请回答下面几个问题，以便找回你的账号");
                                form.append("问题一：您的姓名是？");
                                nameField = new TextField("答案", "", 38, 0);
                                form.append((Item) nameField);
                                form.append("问题二：您的家庭住址是？");
                                passwordField = new TextField("答案", "", 38, 0);
                                form.append((Item) passwordField);
                                form.append("问题三：您的身份证号码是？");
                                confirmField = new TextField("答案", "", 38, 2);
                                form.append((Item) confirmField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 27:
                                form = new Form("密码解锁");
                                nameField = new TextField("请输入交易密码", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("你的当前状态正受到交易密码保护，为了保证你的交易安全，你需要进行解锁后才能继续操作");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 28:
                                form = new Form("密码重置");
                                nameField = new TextField("请输入新密码", "", 16, 0);
                                passwordField = new TextField("请确认输入密码", "", 16, 0);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 29:
                                form = new Form("编辑");
                                if (dragState == 0) {
                                    nameField = new TextField("录像名称:(6个字之内)", "", 6, 0);
                                    form.append((Item) nameField);
                                } else {
                                    passwordField = new TextField("录像文字:(32个字之内)", "", 32, 0);
                                    form.append((Item) passwordField);
                                }
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 30:
                                form = new Form("赠送商品");
                                nameField = new TextField("请输入角色名", slotNames[1], 16, 0);
                                form.append((Item) nameField);
                                form.append("你只能填写本服务器游戏玩家的角色名称（请注意，填写的是角色名称，而不是账号名称。）");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 31:
                                showInputForm("请输入你要购买的数量:", "请输入小于" + balance + "的数字", null, 16, 2);
                                break;
                            case 33:
                                form = new Form("短信充值:");
                                choiceGroup1 = new ChoiceGroup("充值金额", ChoiceGroup.POPUP, itemNames, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) choiceGroup1);
                                form.append(hint);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 34:
                                showInputForm("兑换代码", "请输入兑换代码", "兑换代码为7-20个有效数字", 20, 0);
                                break;
                            case 35:
                                form = new Form("元宝充值");
                                nameField = new TextField("请输入要充值的账号:", account, 20, 0);
                                choiceGroup1 = new ChoiceGroup("请选择服务器", ChoiceGroup.POPUP, itemNames, null);
                                okCommand = new Command("下一步", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) choiceGroup1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                        }
                        break;
                }
                break;
        }
        form.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(form);
    }

    public static boolean online;
    public static boolean confirmShown;
    public static boolean lightsOn;
    public static boolean garbledText;
    public static boolean running;
    public static boolean newsShown;
    public static boolean quitting;
    public static boolean touchLocked;
    public static boolean showDurability;
    public static boolean selectingRole;
    public static boolean creatingRole;
    public static boolean deletingRole;
    public static byte soundVolume = 30;
    public static byte effectVolume = 6;
    public static byte musicVolume = 12;
    byte slotIndex;

    private void buildChatForm() {
        //聊天创建对话框
        if (actionType <= 0) {
            actionType = 4;
        }
        editing = true;//正在编辑
        int optionsCount = 0;
        if (actionType == 1) {
            optionsCount = 1;
        }
        form = new Form("\u8f93\u5165\u804a\u5929\u4fe1\u606f");//标题
        nameField = new TextField("\u5185\u5bb9(\u5c11\u4e8e100\u5b57)", slotNames[2].length() > 100 ? slotNames[2].substring(0, 100) : slotNames[2], 100, 0);
        okCommand = new Command("\u53d1\u9001", 4, 0);
        insertColorCommand = new Command("\u63d2\u5165\u989c\u8272", 3, 1);
        insertEmoteCommand = new Command("\u63d2\u5165\u8868\u60c5", 3, 1);
        insertItemCommand = new Command("\u63d2\u5165\u7269\u54c1", 3, 1);
        insertTaskCommand = new Command("\u63d2\u5165\u4efb\u52a1", 3, 1);
        presetPhraseCommand = new Command("\u9884\u8bbe\u8bed\u53e5", 3, 1);
        backCommand = new Command("\u8fd4\u56de", 3, 1);
        if (optionsCount == 0) {
            channelChoice = new ChoiceGroup("\u9891\u9053", ChoiceGroup.EXCLUSIVE, UiTextTables.worldChannelNames, null);
        }
        if (actionType != 1) {
            for (int indexA = 0; indexA < UiTextTables.shortChannelPrefixes.length; ++indexA) {
                if (UiTextTables.channelPrefixes[actionType].equals(UiTextTables.shortChannelPrefixes[indexA])) {
                    channelChoice.setSelectedIndex(indexA, true);
                    break;
                }
            }
        }
        form.append(nameField);
        if (optionsCount == 0) {
            form.append(channelChoice);
        }
        form.addCommand(okCommand);//按ok,即发送
        form.addCommand(insertColorCommand);
        form.addCommand(insertEmoteCommand);
        form.addCommand(insertItemCommand);
        form.addCommand(insertTaskCommand);
        form.addCommand(presetPhraseCommand);
        form.addCommand(backCommand);//按返回,
    }

    final void showChatHistory(byte channel) {
        //显示聊天记录
        if (!editing) {
            return;
        } //  不是编辑
        if (actionType != channel) {
            return;
        }
        final int size = this.form.size();
        for (int indexA = 1; indexA < size; ++indexA) {
            this.form.delete(1);
        }
        for (byte indexB = 0; indexB < UiTextTables.channelTypeLabels.length; ++indexB) {
            if (!UiTextTables.channelPrefixes[channel].equals(UiTextTables.channelTypeLabels[(indexB + this.chatPanel.currentIndex) % UiTextTables.channelTypeLabels.length])) {
                continue;
            }
            for (int indexA = this.chatPanel.getCurrentPage().listItems.size() - 1; indexA >= 0; --indexA) {
                ItemData line = (ItemData) this.chatPanel.getCurrentPage().listItems.elementAt(indexA);
                this.form.append(new StringBuffer().append(line.text).append("\n").toString());
                if (this.form.size() > 6) {
                    return;
                }
            }
            break;
        }
    }


    private void showInputForm(String title, String label, String note, int maxSize, int constraints) {
        //设置一个Form
        this.form = new Form(title);
        this.nameField = new TextField(label, "", maxSize, constraints);
        this.form.append(this.nameField);
        if (note != null && !note.equals("")) {
            this.form.append(note);
        }
        this.okCommand = new Command("\u786e\u8ba4", 4, 0);
        this.backCommand = new Command("\u8fd4\u56de", 3, 1);
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.backCommand);
    }

    private void drawShortcutConfig() {
        if (this.stepCount > 0 && currentScreen != 310) {
            final GameCanvas canvas = this;
            int titleColor = colors[26];
            PanelPainter.drawTitleText(graphics, UiTextTables.shortcutPageTitles[canvas.stepCount - 1], titleColor, true);
            int rowStep = fontHeight + 2 + 4;
            canvas.drawItemGrid(20, 0, false);
            PanelPainter.drawFilledBox(graphics, 15, 35 + rowStep * 3 + 10, 210, 25, colors[27]);
            PanelPainter.drawPlainFrame(graphics, 3, 40 + rowStep * 4 + 20, 234, 320 - (35 + rowStep * 4) - 53);
            if (canvas.items != null && canvas.cursorRow * 9 + canvas.cursorColumn < canvas.items.length) {
                try {
                    PanelPainter.drawMarkupText(graphics, canvas.items[canvas.cursorRow * 9 + canvas.cursorColumn].title, 120, 48 + rowStep * 3, 17, true);
                    String[] lines;
                    if ((lines = PanelPainter.wrapText(font, canvas.items[canvas.cursorRow * 9 + canvas.cursorColumn].label, 200))[0].charAt(0) != '|') {
                        lines[0] = new StringBuffer().append(PanelPainter.formatColorTag((byte) 0)).append(lines[0]).toString();
                    }
                    PanelPainter.drawScrollingColumn(graphics, 20, 41 + rowStep * 5, 320 - (35 + rowStep * 5) - 40, lines, 23, true);
                } catch (Exception ignored) {
                }
            }
            canvas.drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
        } else {
            int titleColor = colors[26];
            PanelPainter.drawTitleText(graphics, "\u5feb\u6377\u952e\u914d\u7f6e", titleColor, true);
            drawHoverBox(graphics, 19 + this.choiceIndex * 23, 60 + this.cursor * 23, true);
            for (byte indexA = 0; indexA < 2; ++indexA) {
                for (byte indexB = 0; indexB < 9; ++indexB) {
                    if (indexA == 0 && indexB != 8) {
                        drawDigits(graphics, panels[0].getImage(19), indexB + 1, 28 + indexB * 23, 68, panels[0].getImage(19).getWidth() / 12, 33);
                    }
                    int slotColor = colors[33];
                    PanelPainter.drawSquareIcon(graphics, 19 + indexB * 23, 60 + indexA * 23, slotColor);
                    if (isTouchEnabled() && indexB != 8 && !touchLocked && isRectTouched(19 + indexB * 23, 60 + indexA * 23, 18, 18)) {
                        this.choiceIndex = indexB;
                        this.cursor = indexA;
                    }
                    if (indexB != 8 && this.quickIds[(indexA << 3) + indexB] > 0) {
                        PanelPainter.drawImageAt(graphics, 19 + indexB * 23 + 1, 60 + indexA * 23 + 1, panels[this.quickIconPacks[(indexA << 3) + indexB]].getImage(this.quickIcons[(indexA << 3) + indexB]), 20);
                        if (this.quickIconPacks[(indexA << 3) + indexB] != 4) {
                            drawDigits(graphics, panels[0].getImage(22), this.quickAmounts[(indexA << 3) + indexB], 19 + indexB * 23 + 23, 60 + indexA * 23 + 23, panels[0].getImage(22).getWidth() / 15, 40);
                        }
                    }
                }
                drawPlainLabel(graphics, new StringBuffer().append("").append(indexA + 1).toString(), 212, 60 + indexA * 23 + 1, colors[26], 17, false);
            }
            //页面焦点方格
            drawHoverBox(graphics, 19 + this.choiceIndex * 23, 60 + this.cursor * 23, false);
            PanelPainter.drawFilledBox(graphics, 12, 116, 216, 25, colors[27]);
            PanelPainter.drawPlainFrame(graphics, 3, 157, 234, 135);
            if (this.quickIds[(this.cursor << 3) + this.choiceIndex] > 0) {
                drawPlainLabel(graphics, this.slotNames[(this.cursor << 3) + this.choiceIndex], 120, 119, colors[4], 17, false);
                String description = this.itemNames[(this.cursor << 3) + this.choiceIndex];
                PanelPainter.drawScrollingColumn(graphics, 20, 164, 122, PanelPainter.wrapText(font, description, 200), colors[4], false);
            }
            if (currentScreen == 310) {
                this.drawBackdropDialog("\u8bbe\u7f6e", "\u53d6\u6d88");
            } else {
                this.drawMainMenu();
            }

        }
    }

    private void drawLoginScreen() {
        int labelColor = colors[36];
        final int titleColor = colors[5];
        PanelPainter.drawTitleText(graphics, UiTextTables.loginDialogLabels[0], titleColor, true);

        final int focusColor = colors[41];
        graphics.setColor(0xffffff);
        graphics.drawRect(120 - GameCanvas.font.stringWidth(UiTextTables.loginDialogLabels[3]) / 2 - 15, 117, 10, 10);
        graphics.setColor(focusColor);
        if (rememberPassword) {
            graphics.fillRect(120 - GameCanvas.font.stringWidth(UiTextTables.loginDialogLabels[3]) / 2 - 14, 118, 8, 8);
        }
        //点击切换勾选框
        if (isTouchEnabled() && isRectTouched(120 - GameCanvas.font.stringWidth(UiTextTables.loginDialogLabels[3]) / 2 - 14, 118, 8, 8)) {
            rememberPassword = !rememberPassword;
        }

        this.drawPlainLabel(graphics, UiTextTables.loginDialogLabels[3], 120, 113, this.cursor == 2 ? focusColor : labelColor, 17, false);

        //勾选时密码以*显示, 未勾选时清空密码
        String masked;
        if (rememberPassword) {
            masked = "";
            for (int charIndex = 0; charIndex < this.password.length(); ++charIndex) {
                masked = new StringBuffer().append(masked).append("*").toString();
            }
        } else {
            if (!this.password.equals("")) {
                this.password = "";
                this.clearInputs();
            }
            masked = "";
        }

        int fieldX = 20 + 2 + font.stringWidth(UiTextTables.loginDialogLabels[1]);
        PanelPainter.drawKeyValueRow(graphics, 32 + 8 + 8, UiTextTables.loginDialogLabels[1], this.account);
        PanelPainter.drawKeyValueRow(graphics, 32 + 8 + 8 + 32, UiTextTables.loginDialogLabels[2], masked);

        if (this.cursor < 2) {
            int textWidth = this.cursor == 0 ? font.stringWidth(this.account) : font.stringWidth(masked);
            if (tickCounter / 3 % 2 == 0) {
                graphics.drawLine(fieldX + 5 + textWidth, 32 + 8 + 8 + (this.cursor << 5) + 2, fieldX + 5 + textWidth, 32 + 8 + 8 + (this.cursor << 5) + 18);
            }
        } // if(this.cursor < 2)

        if (isTouchEnabled()) {
            if (isRectTouched(60, 48, 170, 20)) {
                if (this.cursor == 0) {
                    this.handleKey(131072);
                } else {
                    this.cursor = 0;
                }
            } else if (isRectTouched(60, 80, 170, 20)) {
                if (this.cursor == 1) {
                    this.handleKey(131072);
                } else {
                    this.cursor = 1;
                }
            }
        }

        for (int indexB = 0; indexB < UiTextTables.loginMenuLabels.length; ++indexB) {
            final int optionColor = this.cursor == indexB + 3 ? focusColor : labelColor;
            final int optionX = 60 + 120 * (indexB % 2);
            final int optionY = 130 + Offsets.menuRowHeight * (indexB / 2);
            final int touchMargin = Offsets.menuRowHeight << 1;
            this.drawPlainLabel(graphics, UiTextTables.loginMenuLabels[indexB], optionX, optionY, optionColor, 17, false);
            if (isTouchEnabled() && isRectTouched(optionX - touchMargin, optionY, 80, 20)) {
                if (this.cursor == indexB + 3) {
                    this.handleKey(131072);
                } else {
                    this.cursor = (byte) (indexB + 3);
                }
            }
        }

        this.drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    } // drawLoginScreen

    public static int getColor(final byte index) {
        return colors[index];
    }

    private static void drawLoadingBar() {
        if (scriptVm != null && !GameLoader.busy) {
            scriptVm.runFrame();
        }
        if (GameLoader.phase == -1) {
            GameLoader.busy = false;
            GameLoader.threadStarted = false;
            return;
        }
        if (!GameLoader.busy && GameLoader.progress == 0) {
            try {
                GameLoader.processLoadMessage(0, false, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (GameLoader.busy) {
            GameLoader.paintProgress(graphics, 90, 285);
            if (GameLoader.progress >= 100) {
                GameLoader.busy = false;
                GameLoader.threadStarted = false;
            }
        }
    }

    private void drawGameScreen() {
        rowCount = 0;
        final boolean mapShown;
        if (mapShown = (currentMap != null && inWorld)) {
            currentMap.drawScene(graphics, effectSprite, this.gridData, player, mapObjects);
            if (player.progressTarget > 0) {
                player.drawProgress();
            }

            if (this.cursorTimer > 0) {
                //点击位置的闪光
                final int sparkColor = PanelPainter.getSpecialColor(this.effectColor);
                final byte timer = this.cursorTimer;
                final int baseX = this.cursorX - currentMap.viewX;
                final int baseY = this.cursorY - currentMap.viewY;
                graphics.setColor(sparkColor);
                for (int spark = 0; spark < 4; ++spark) {
                    final int sparkX = spark * (4 + (12 - timer) % 3) + RandomUtil.randomInRange(0, 5) + baseX;
                    final int sparkY = (timer << 1) + RandomUtil.randomInRange(-6, 6) + baseY;
                    final int size = RandomUtil.randomInRange(2, 6);
                    graphics.drawLine(sparkX, sparkY + size / 2, sparkX + size, sparkY + size / 2);
                    graphics.drawLine(sparkX + size / 2, sparkY, sparkX + size / 2, sparkY + size);
                    graphics.fillArc(sparkX + size / 2 + RandomUtil.randomInRange(-3, 3), sparkY + size / 2 + RandomUtil.randomInRange(-3, 3), size / 2, size / 2, 0, 360);
                }
                this.cursorTimer--;
            }
            if (this.effectStep < 6) {
                drawDirectionMarker(this.cursorX + 12 - currentMap.viewX, this.cursorY - currentMap.viewY, 0, this.effectStep, this.effectColor);
                this.effectStep++;
            }
            for (int slot = 0; slot < currentMap.labelCount; ++slot) {
                currentMap.drawSpriteSlot(graphics, slot, true, effectSprite, this.gridData);
            }

            //小地图
            final byte minimapMode = ConfigStore.settings[4];
            final boolean showMinimap = ConfigStore.settings != null && (ConfigStore.settings[4] == 0 || ConfigStore.settings[4] == 2);
            final Graphics graphics1 = graphics;

            if (player != null) {
                final int imageHeight = logoImage != null ? logoImage.getHeight() : 60;
                int top = 0;
                final int panelHeight = 60 > imageHeight ? imageHeight : 60;
                if (showMinimap) {
                    final int playerCol = player.posX / 24;
                    final int playerRow = player.posY / 24;
                    final int mapWidth = currentMap.cols * 3;
                    final int mapHeight = currentMap.rows * 3;
                    int originX = 210 - playerCol * 3;
                    int originY = top + 30 - playerRow * 3;
                    if (originX < 240 - mapWidth) {
                        originX = 240 - mapWidth;
                    }
                    if (originY < top + panelHeight - mapHeight) {
                        originY = top + panelHeight - mapHeight;
                    }
                    if (originY > top) {
                        originY = top;
                    }
                    if (originX > 180) {
                        originX = 180;
                    }

                    if (minimapMode == 0 || minimapMode == 2) {
                        PanelPainter.drawCachedBackdrop(graphics1, 180, top, 60, panelHeight + 1, colors[50], colors[49]);
                    }
                    graphics1.setClip(181, top + 1, 58, panelHeight - 1);
                    if (minimapMode == 2 && logoImage != null) {
                        graphics1.drawImage(logoImage, originX, originY, 20);
                    }

                    for (int indexC = 0; indexC < currentMap.labelCount; ++indexC) {
                        graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0x3333FF : 0xFFFFFF);
                        graphics1.fillRect(
                                originX + currentMap.labelTiles[indexC] % currentMap.cols * 3,
                                originY + (currentMap.labelTiles[indexC] / currentMap.cols + 1) * 3,
                                3,
                                3);
                    } // for : indexC

                    if (npcs != null) {
                        for (int indexC = 0; indexC < npcs.length; ++indexC) {
                            if (npcs[indexC] != null && npcs[indexC].isActive() && npcs[indexC].visible) {
                                int markColor = 0xff;
                                if (npcs[indexC].country != 3 && npcs[indexC].country != player.countryId) {
                                    markColor = 0xff0000;
                                } else {
                                    switch (npcs[indexC].emoteIndex) {
                                        case 0:
                                            markColor = 0xFFFF00;
                                            break;
                                        case 2:
                                            markColor = 0xFF00FF;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                final int markX = originX + npcs[indexC].tileIndex % currentMap.cols * 3;
                                final int markY = originY + npcs[indexC].tileIndex / currentMap.cols * 3;
                                graphics1.setColor(markColor);
                                graphics1.fillRect(markX, markY, 3, 3);
                                final Image icon;
                                if (npcs[indexC].emoteIndex >= 0 && (icon = panels[0].getImage(34 + npcs[indexC].emoteIndex)) != null) {
                                    GraphicsUtil.drawRegion(graphics, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, markX, markY + icon.getHeight() / 2, 33);
                                }
                            }
                        } // for :indexC
                    }
                    if (Monster.monsters != null) {
                        for (int indexE = 0; indexE < Monster.monsters.length; ++indexE) {
                            if (Monster.monsters[indexE] != null && Monster.monsters[indexE].isActive()) {
                                int markColor = 0xff0000;
                                if (player != null
                                        && Monster.monsters[indexE] != null
                                        && player.countryId == Monster.monsters[indexE].countryId) {
                                    markColor = 0x000010;
                                }
                                graphics1.setColor(markColor);
                                if (Monster.monsters[indexE] != null && Monster.monsters[indexE].active && Monster.monsters[indexE].health > 0) {
                                    graphics1.fillRect(
                                            originX + Monster.monsters[indexE].posX / 24 * 3,
                                            originY + Monster.monsters[indexE].posY / 24 * 3,
                                            3,
                                            3);
                                }
                            }
                        }
                    }
                    if (actors != null) {
                        for (int indexD = 0; indexD < actors.length; ++indexD) {
                            if (player.hasStatus(1)) {
                                if (actors[indexD].teamId > 0) {
                                    for (int indexE = 0; indexE < this.buffCount; ++indexE) {
                                        if (actors[indexD].fullName.substring(3).equals(this.buffNames[indexE])) {
                                            graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0x00FF00 : 0xFFFFFF);
                                            graphics1.fillRect(
                                                    originX + actors[indexD].posX / 24 * 3,
                                                    originY + actors[indexD].posY / 24 * 3,
                                                    3,
                                                    3);
                                        } // if : 队伍
                                    }
                                }
                            } else if (player.countryId != actors[indexD].countryId) {
                                graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0xFF0000 : 0xFFFFFF);
                                graphics1.fillRect(
                                        originX + actors[indexD].posX / 24 * 3,
                                        originY + actors[indexD].posY / 24 * 3,
                                        3,
                                        3);
                            } else if (!player.isCriminal() && !actors[indexD].isCriminal()) {
                                graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0x000000 : 0xFFFFFF);
                                graphics1.fillRect(
                                        originX + actors[indexD].posX / 24 * 3,
                                        originY + actors[indexD].posY / 24 * 3,
                                        3,
                                        3);
                            } else {
                                graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0xFF0000 : 0xFFFFFF);
                                graphics1.fillRect(
                                        originX + actors[indexD].posX / 24 * 3,
                                        originY + actors[indexD].posY / 24 * 3,
                                        3,
                                        3);
                            }
                        }
                    }

                    graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0x000000 : 0xffffff);
                    graphics1.fillRect(originX + playerCol * 3, originY + playerRow * 3, 4, 4);
                    top += panelHeight;
                    graphics1.setClip(0, 0, 240, 320);
                }
                if (currentMap.name != null) {
                    //滚动显示地图名字
                    if (tickCounter % 160 == 0) {
                        currentMap.nameScrollX = 240;
                    }
                    currentMap.nameScrollX--;
                    graphics1.setClip(179, top, 59, fontHeight);
                    drawLabel(graphics1, currentMap.name, currentMap.nameScrollX, top, (byte) 0, 20, true);
                    graphics1.setClip(0, 0, 240, 320);
                    top += fontHeight;
                }

                //玩家坐标 x,y
                final int digitWidth = panels[0].getImage(22).getWidth() / 15;
                drawDigits(graphics1, panels[0].getImage(22), player.posX / 24 + 1, 220 - (digitWidth << 1), top, digitWidth, 20);
                GraphicsUtil.drawRegion(
                        graphics1,
                        panels[0].getImage(22),
                        digitWidth * 12,
                        0, digitWidth,
                        panels[0].getImage(22).getHeight(),
                        0,
                        220,
                        top,
                        20
                );
                drawDigits(graphics1, panels[0].getImage(22), player.posY / 24, digitWidth + 220, top, digitWidth, 20);
                int infoY = top + fontHeight;

                if (currentScreen == 4) {
                    graphics1.setClip(0, 0, 240, 320);
                    if (this.flagSet) {
                        final Image flagIcon;
                        if ((flagIcon = panels[0].getImage(31)) != null && tickCounter / 5 % 2 == 0) {
                            GraphicsUtil.drawRegion(
                                    graphics1,
                                    flagIcon,
                                    0, 0,
                                    flagIcon.getWidth(),
                                    flagIcon.getHeight(),
                                    0,
                                    240 - flagIcon.getWidth() - 10,
                                    infoY,
                                    20);
                        }
                        infoY += 15;
                    }
                    if (player.isCriminal() || !player.statusNote.equals("")) {
                        PanelPainter.currentColor = PanelPainter.getSpecialColor(24);
                        PanelPainter.currentShadow = 0;
                        drawOutlinedText(graphics1, new StringBuffer().append("\u72af\u7f6a\u503c:").append(player.crimeValue).toString(), 235, infoY, PanelPainter.currentColor, PanelPainter.currentShadow, 24, false);
                        infoY += fontHeight;
                    }
                    if (!player.statusNote.equals("")) {
                        drawPlainLabel(graphics1, player.statusNote, 235, infoY, PanelPainter.getSpecialColor(0), 24, true);
                    }
                } // if : currentScreen

            }
            drawPlayerStatus(graphics, 0, 0);
            drawHud(graphics);
        } // if (mapShown)

        try {
            this.drawChatLog(true);
        } catch (Exception ignored) {
        }
        if (currentScreen == 21 && this.mainMenu != null) {
            rowCount = 0;   // the links of the page counted from its first
            this.mainMenu.showCurrent();
        }
        if (currentScreen == 24 && firstRun) {
            this.infoView.showCurrent();
        }
        if (busy && (dialogType == 1 || dialogType == 3 || dialogType == 6 || dialogType == 9)) {
            drawConfirmDialog();
        }
        if (mapShown) {
            drawMainMenu();
        }
        if (ConfigStore.settings != null && ConfigStore.settings.length > 1) {
            if (currentScreen == 4) {
                int chatRows;
                try {
                    chatRows = Integer.parseInt(UiTextTables.settingOptionTable[7][ConfigStore.settings[8]]);
                } catch (Exception ex) {
                    chatRows = 3;
                }
                if (chatLogLines.size() <= 0) {
                    chatRows = 0;
                }
                if (isTouchEnabled()) {
                    drawSoftKeyLabels(320 - (57 + chatRows * (2 + GameCanvas.fontHeight)), "\u83dc\u5355", "\u5feb\u6377");
                }
            }
            player.handleMove();
            player.checkPortals();
            return;
        }

    }


  private void drawSettings()
  {
    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u9009\u9879\u8bbe\u7f6e", green, true);

    int windowH = 12;
    if (currentScreen == 2) {
      windowH = 7;
    }

    drawScrollBarLeft(graphics, 225, 40, windowH * Offsets.rowHeight - 2, focusIndex, choiceIndex);

    graphics.setClip(0, 40, 240, windowH * Offsets.rowHeight - 2);

    int nSettings = currentScreen == 2 ? 
      UiTextTables.settingOptionTable.length : 1;

    int listBottomY = 50 + Offsets.rowHeight * 7;
    int helpBoxH = 320 - listBottomY + 1 - 30;

    for (byte i = 0; i < nSettings; i++) {
      graphics.setColor(16776960);
      String optStr = 
        UiTextTables.settingOptionTable[i][ConfigStore.settings[i + 1]];

      if (isTouchEnabled() && 
        50 + Offsets.rowHeight * (i - focusIndex - 1) <= (windowH + 1) * (fontHeight + 2) && 
        isRectTouched(10, 50 + Offsets.rowHeight * (i - focusIndex - 1), 220, Offsets.rowHeight)) {
        cursor = i;
      }

      if (cursor == i) {
        graphics.setColor(colors[1]);
        graphics.fillRect(12, 40 + (i - focusIndex) * Offsets.rowHeight, 210, fontHeight - 1);
      }

      int nolink = cursor == i ? colors[28] : colors[4];

      drawCardHeader(
        57 + Offsets.rowHeight * (i - focusIndex), nolink, 
        UiTextTables.settingNames[i], nolink, 
        optStr, panels[0].getImage(0), 0, 70);
    }

    graphics.setClip(0, 0, 240, 320);

    if (currentScreen == 2) {
      int helpTextY = listBottomY + 7;
      PanelPainter.drawFilledBox(graphics, 3, listBottomY, 233, helpBoxH, 
        colors[27]);
      graphics.setColor(colors[4]);

      String descSrc = 
        UiTextTables.settingTooltips[cursor];
      if (cursor == 0) {
        descSrc = UiTextTables.graphicsQualityDescriptions[ConfigStore.settings[1]];
      }
      String[] descLines = PanelPainter.wrapText(font, descSrc, 220);

      for (int i = 0; i < descLines.length; i++) {
        graphics.drawString(descLines[i], 10, helpTextY + 
          i * (fontHeight + 2), 20);
      }
    }

    drawBackdropDialog("\u4fdd\u5b58", "\u8fd4\u56de");
  }

  private void drawUploadRecord()
  {
    drawConfirmDialog("\u4e0a\u4f20\u6218\u6597\u5f55\u50cf", "\u786e\u8ba4");

    String[] inputTitles = { "\u8bf7\u8f93\u5165\u5f55\u50cf\u540d\u79f0\uff1a", 
      "\u8bf7\u8f93\u5165\u5f55\u50cf\u6587\u5b57\uff1a" };

    int inputW = 230 - font.stringWidth("\u7e41") * 6 + 60;

    for (int i = 0; i <= 0; i++) {
      drawPlainLabel(graphics, inputTitles[i], 10, 45, colors[4], 20, false);
      drawButton(10, 73, inputW, 20, colors[6]);

      if (fieldValues[i] != "") {
        drawPlainLabel(graphics, 
          fieldValues[i], 
          240 - font.stringWidth(fieldValues[i]) >> 1, 75, 
          colors[36], 20, false);
      }

      if ((isTouchEnabled()) && 
        (isRectTouched(10, 73, inputW, 20))) {
        dragState = ((byte)i);
        handleKey(131072);
      }
    }

    String[] inputs = { "" };

    drawPlainLabel(graphics, inputTitles[1], 10, 105, 
      colors[4], 20, false);
    drawList(135, inputW, 120, inputs, 1, colors[6], true);

    if (fieldValues[1] != "") {
      drawPlainLabel(graphics, 
        fieldValues[1], 
        240 - font.stringWidth(fieldValues[1]) >> 1, 187, 
        colors[36], 20, false);
    }

    if (dragState == 0) {
      graphics.setColor(colors[7]);
      graphics.drawRect(10, 73, inputW, 20);
    } else if (dragState == 1) {
      graphics.setColor(colors[7]);
      graphics.drawRect(11, 135, inputW, 120);
    }

    if ((isTouchEnabled()) && 
      (isRectTouched(11, 135, inputW, 120))) {
      dragState = 1;
      handleKey(131072);
    }
  }

  private void drawTopicVote()
  {
    drawConfirmDialog("\u8bdd\u9898", "\u786e\u8ba4");

    // two field labels followed by their help texts
    String[] vTitles = { "\u6295\u7968\u8bdd\u9898", "\u6295\u7968\u5185\u5bb9", 
      "\u60a8\u5f53\u65e5\u53ef\u53d1\u8d77\u7684\u8bdd\u9898\u6b21\u6570\u4e3aN,\u8bf7\u5728\u65b9\u6846\u5185\u8f93\u5165\u60a8\u7684\u8bdd\u9898\u6807\u9898,\u6807\u9898\u53ef\u62e5\u6709\u7684\u5b57\u6570\u4e3a6\u4e2a\u6709\u6548\u6c49\u5b57\u3002", 
      "\u60a8\u5f53\u65e5\u53ef\u53d1\u8d77\u7684\u8bdd\u9898\u6b21\u6570\u4e3aN,\u8bf7\u5728\u65b9\u6846\u5185\u8f93\u5165\u60a8\u7684\u8bdd\u9898\u5185\u5bb9,\u8bdd\u9898\u53ef\u62e5\u6709\u7684\u5b57\u6570\u4e3a32\u4e2a\u6709\u6548\u6c49\u5b57\u3002" };

    int w = 230 - font.stringWidth("\u7e41") * 6;

    for (int i = 1; i >= 0; i--)
    {
      drawPlainLabel(graphics, vTitles[i], 10, 45 + 
        i * 30, colors[4], 20, false);

      drawButton(60, 43 + i * 30, w, 20, 
        colors[6]);

      if (fieldValues[i] != "") {
        drawPlainLabel(graphics, fieldValues[i], w - 
          (font.stringWidth("\u7e41") << 2), 45 + i * 30, 
          colors[36], 20, false);
      }

      if (isRectTouched(60, 43 + i * 30, w, 20)) {
        dragState = ((byte)i);
        handleKey(131072);
      }

    }

    graphics.setColor(colors[29]);
    graphics.drawRect(60, 43 + dragState * 30, w, 20);
    graphics.setColor(colors[6]);
    graphics.drawRect(59, 43 + dragState * 30 - 1, w + 2, 22);

    String[] rows = PanelPainter.wrapText(font, vTitles[2 + dragState], 210 - 
      (charWidth << 1));
    drawList(120, 210, 120, rows, rows.length, colors[6], true);
  }

  private void drawOptionInput(String title)
  {
    drawConfirmDialog(title, "\u63d0\u4ea4");

    String[] oTitles = { "A", "B", "C", "D", "E" };
    int w = 230 - font.stringWidth("\u7e41") * 6;

    for (int i = 0; i < oTitles.length; i++)
    {
      drawPlainLabel(graphics, "\u9009\u9879" + 
        oTitles[i], 10, 45 + 
        i * 30, colors[4], 20, false);
      drawButton(60, 43 + i * 30, w, 20, 
        colors[6]);
      drawPlainLabel(graphics, fieldValues[i], w - 
        (font.stringWidth("\u7e41") << 2), 45 + i * 30, 
        colors[36], 20, false);

      if ((isTouchEnabled()) && 
        (isRectTouched(60, 43 + i * 30, w, 20))) {
        dragY = ((byte)i);
        handleKey(131072);
      }

    }

    graphics.setColor(colors[29]);
    graphics.drawRect(60, 43 + dragY * 30, w, 20);
    graphics.setColor(colors[6]);
    graphics.drawRect(59, 43 + dragY * 30 - 1, w + 2, 22);

    String words = "\u60a8\u5df2\u6dfb\u52a0" + addedOptionCount + "\u4e2a\u9009\u9879\u8fd8\u80fd\u6dfb\u52a0" + 
      (5 - addedOptionCount) + "\u4e2a\u9009\u9879\u3002";

    drawPlainLabel(graphics, words, 10, 45 + oTitles.length * 
      30, colors[4], 20, false);
  }

  private void drawTopicOptions()
  {
    drawConfirmDialog("\u8bdd\u9898\u9009\u9879", "\u786e\u5b9a");

    String[] tData = { "\u5355\u9879\u9009\u62e9", "\u591a\u9879\u9009\u62e9", 
      "\u5355\u9879\u9009\u62e9", "\u591a\u9879\u9009\u62e9" };

    String[] rows = PanelPainter.wrapText(font, tData[dragX], 210 - 
      (charWidth << 1));

    for (int i = 1; i >= 0; i--)
    {
      drawList(43 + i * 30, 210, 20, tData, i, 
        colors[6], false);

      if ((isTouchEnabled()) && 
        (isRectTouched(10, 43 + i * 30, 210, 20))) {
        dragX = ((byte)i);
        handleKey(131072);
      }

    }

    drawList(43 + dragX * 30, 210, 20, tData, 
      dragX, colors[29], false);
    graphics.setColor(colors[6]);
    graphics.drawRect(14, 43 + dragX * 30 - 1, 212, 22);

    drawList(120, 210, 120, rows, rows.length, colors[6], true);
  }

  private static void drawButton(int x, int y, int w, int h, int c)
  {
    graphics.setColor(colors[5]);
    graphics.fillRect(x, y, w, 20);
    graphics.setColor(c);
    graphics.drawRect(x, y, w, 20);
  }

  /**
   * Draws a centered box; with multiLine the first countOrIndex lines are drawn,
   * otherwise only the line at countOrIndex.
   */
  private static void drawList(int y, int w, int h, String[] lines, int countOrIndex, int borderColor, boolean multiLine)
  {
    graphics.setColor(colors[5]);
    graphics.fillRect(240 - w >> 1, y, w, h);
    graphics.setColor(borderColor);
    graphics.drawRect(240 - w >> 1, y, w, h);
    if (multiLine) {
      if (countOrIndex >= 0) {
        graphics.setColor(0);
        for (int row = 0; row < countOrIndex; row++) {
          drawPlainLabel(graphics, lines[row], 120, y + 3 + row * fontHeight, 
            colors[36], 17, false);
        }
        return;
      }
    } else if (countOrIndex >= 0) {
      graphics.setColor(0);
      drawPlainLabel(graphics, lines[countOrIndex], 120, y + 3, colors[36], 17, false);
    }
  }

  private void drawCharacterInfo()
  {
    PlayerUnit chr = player;

    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u89d2\u8272\u4fe1\u606f", green, true);

    graphics.setColor(colors[0]);
    graphics.fillRect(3, 33, 231, 22);
    PanelPainter.drawWindowBorder(graphics, 3, 30, 234, 27);

    for (int i = 0; i < 4; i++)
    {
      PanelPainter.drawToggleStrip(graphics, 5 + i * 57, 32, 57, i == focusIndex);
    }

    int tabColor0 = focusIndex == 0 ? colors[46] : colors[47];
    drawPlainLabel(graphics, UiTextTables.attributeLabels[8], 31, 35, tabColor0, 17, false);
    int tabColor1 = focusIndex == 1 ? colors[46] : colors[47];
    drawPlainLabel(graphics, UiTextTables.attributeLabels[9], 88, 35, tabColor1, 17, false);

    for (int i = 0; i < 2; i++)
    {
      if ((isTouchEnabled()) && 
        (isRectTouched(3 + i * 57, 33, 57, 25))) {
        allocatingPoints = false;
        focusIndex = ((byte)i);
      }

    }

    if (focusIndex == 0)
    {
      PanelPainter.drawRoundedPanel(graphics, 12, 85, 75, 70, 
        false, colors[23]);

      roleSprite.drawWithOffsets(55, 100 + chr.yOffset, 
        gridData[0], 0, chr.colorIndex, chr.slotTable);
      roleSprite.advance(gridData[0]);

      GraphicsUtil.drawRegion(graphics, panels[0].getImage(10 + chr.job), 0, 0, 
        11, 10, 0, 15, 73, 36);

      drawPlainLabel(graphics, "LV" + chr.characterLevel, 35, 59, 
        colors[4], 20, false);

      drawPlainLabel(graphics, chr.name, 50 + font.stringWidth("LV" + chr.characterLevel) - 5, 59, 
        colors[4], 20, false);

      int pos_y = 50 + (fontHeight + 2);
      pos_y += 5;
      int barsTop = pos_y;
      int ts_hg = fontHeight + 6 + 10;

      if (chr.health > chr.maxHealth) {
        chr.health = chr.maxHealth;
      }
      drawPlainLabel(graphics, UiTextTables.attributeLabels[0] + "  " + chr.health + " / " + chr.maxHealth, 
        92, pos_y, colors[4], 20, false);
      int spriteY = pos_y + ts_hg;

      if (chr.mana > chr.maxMana) {
        chr.mana = chr.maxMana;
      }
      drawPlainLabel(graphics, UiTextTables.attributeLabels[1] + "  " + chr.mana + " / " + chr.maxMana, 
        92, spriteY, colors[4], 20, false);
      int expY = spriteY + ts_hg;

      long f2 = chr.exp * 10000L / chr.nextLevelExp % 100L;
      String ilmst = f2 < 10L ? "0" + f2 : "" + f2;

      String strEx = "" + chr.exp * 100 / chr.nextLevelExp + "." + 
        ilmst + "%";

      drawPlainLabel(graphics, UiTextTables.attributeLabels[2] + "  " + strEx, 
        92, expY, colors[4], 20, false);

      int barY = barsTop + fontHeight;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 120, 
        6, 120 * chr.health / chr.maxHealth, 0, colors[12]);

      barY += ts_hg;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 
        120, 6, 120 * chr.mana / chr.maxMana, 0, colors[13]);

      barY += ts_hg;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 
        120, 6, 120 * chr.exp / chr.nextLevelExp, 0, colors[14]);

      String strSave = "\u914d\u70b9";
      int t2 = barY;
      t2 += 5;
      graphics.setColor(colors[27]);
      graphics.fillRect(6, t2 + 5, 228, 22);
      graphics.setColor(colors[19]);
      graphics.drawLine(5, t2 - 1 + 5, 234, t2 - 1 + 5);
      graphics.drawLine(5, t2 + 22 + 5, 234, t2 + 22 + 5);
      graphics.setColor(colors[20]);
      graphics.drawLine(5, t2 + 5, 234, t2 + 5);
      graphics.drawLine(5, t2 + 22 + 1 + 5, 234, t2 + 22 + 1 + 5);

      drawPlainLabel(graphics, UiTextTables.attributeLabels[3] + "  " + attachmentValues[4], 
        120, t2 + 2 + 5, colors[28], 17, 
        false);
      t2 += 27;
      t2 += 10;

      drawHint(cursor, t2);

      PanelPainter.fillSolidRect(graphics, 12, t2 - 2 + 22 * cursor, 216, 20, 
        colors[1]);
      for (byte i = 0; i < 4; i++)
      {
        int ns = allocatingPoints && cursor == i ? colors[28] : colors[4];

        drawPlainLabel(graphics, UiTextTables.attributeLabels[i + 4], 13, t2, ns, 
          20, false);

        drawPlainLabel(graphics, lineBuffer[i], 130, t2, ns, 
          24, false);

        if (attachmentValues[i] > 0) {
          drawPlainLabel(graphics, 
            "+", 132, t2, ns, 20, false);

          graphics.drawRect(142, t2 + 1, 17, 14);

          drawLabel(
            graphics, 
            "" + attachmentValues[i], 
            151, t2, 
            (byte)4, 
            17, false);
          strSave = "\u4fdd\u5b58";
        }

        if ((!actionPending) && (isTouchEnabled()) && 
          (isRectTouched(12, t2 - 2, 216, 20)))
        {
          cursor = i; allocatingPoints = true; 
          needsRedraw = true;
          tickCounter = 0;
        }

        if ((!actionPending) && (isTouchEnabled()) && 
          (isRectTouched(90, t2 + 1, 13, 13)))
        {
          cursor = i; allocatingPoints = true; 

          handleKey(32768);
        }

        if ((!actionPending) && (isTouchEnabled()) && 
          (isRectTouched(185, t2 + 1, 13, 13)))
        {
          cursor = i; allocatingPoints = true; 

          handleKey(65536);
        }

        graphics.fillRect(93, t2 + 7, 8, 2);
        graphics.fillRect(188, t2 + 7, 8, 2);
        graphics.fillRect(191, t2 + 2 + 2, 2, 8);

        t2 += 22;
      }

      drawBackdropDialog(strSave, "\u8fd4\u56de");
    }
    else {
      graphics.setColor(colors[4]);

      listScroll = PanelPainter.drawPagedList(graphics, 10, 70, 220, 220, labelsA, 
        actionOffset, false, colors[4]);

      drawScrollBarLeft(graphics, 225, 69, 210, actionOffset, 
        listScroll);

      drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    drawMainMenu();
  }

  private void drawRegisterScreen()
  {
    int red = graphics.getColor();
    int green = colors[5];
    PanelPainter.drawTitleText(graphics, UiTextTables.registerDialogLabels[0], green, true);

    for (int i = 0; i < UiTextTables.passwordPromptText.length; i++) {
      drawPlainLabel(graphics, UiTextTables.passwordPromptText[i], 10, 30 + 
        i * 20, red, 20, false);
    }

    for (int i = 0; i < UiTextTables.registerDialogLabels.length - 1; i++)
    {
      PanelPainter.drawKeyValueRow(graphics, 10 + i * 22 + UiTextTables.passwordPromptText.length * 20, 
        UiTextTables.registerDialogLabels[(i + 1)], "");
    }

    // blinking text caret after the selected label
    if (tickCounter / 3 % 2 == 0) {
      graphics.drawLine(font.stringWidth(UiTextTables.registerDialogLabels[(cursor + 1)]) + 15, 10 + 
        UiTextTables.passwordPromptText.length * 20 + cursor * 22 + 2, font
        .stringWidth(UiTextTables.registerDialogLabels[(cursor + 1)]) + 15, 10 + 
        UiTextTables.passwordPromptText.length * 20 + cursor * 22 + 18);
    }

    drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
  }

  private void drawMountAttributes()
  {
    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u5750\u9a91\u5c5e\u6027", green, true);

    PanelPainter.drawColorRect(graphics, 12, 40, 18, 18, colors[33], colors[15]);

    PanelPainter.drawIconWithWidth(graphics, 12, 40, 2, attachmentValues[0], 20);

    drawPlainLabel(graphics, slotNames[0], 42, 41, colors[4], 20, false);

    int y = 40 + (fontHeight + 5);

    drawPlainLabel(graphics, "\u5750\u9a91\u6280\u80fd", 10, y, colors[4], 
      20, false);

    y += (fontHeight + 5);

    for (byte i = 0; i < 7; i++) {
      PanelPainter.drawColorRect(graphics, 10 + i * 25, y, 18, 18, 
        attachmentValues[i] == -1 ? colors[33] : 
        colors[4], colors[15]);

      if (i == 0) {
        PanelPainter.drawIconWithWidth(graphics, 10 + i * 25, y, 2, 
          attachmentValues[i], 20);
      } else if (attachmentValues[i] > 0) {
        PanelPainter.drawImageAt(graphics, 10 + i * 25, y, 
          panels[4].getImage(attachmentValues[i]), 20);
      }
      if (cursor == i) {
        drawHoverBox(graphics, 10 + i * 25, y, false);
      }
      if ((isTouchEnabled()) && 
        (isRectTouched(10 + i * 25, y, 18, 18))) {
        if (cursor == i)
          handleKey(262144);
        else {
          cursor = ((short)i);
        }
      }
    }

    y += 23;

    PanelPainter.drawFilledBox(graphics, 6, y, 228, 22, colors[27]);
    int pointsY = y;

    drawPlainLabel(graphics, UiTextTables.attributeLabels[3] + "  " + amountBuf[0], 
      120, y + 2, colors[28], 17, false);

    y += 25;

    PanelPainter.drawFilledBox(graphics, 6, y, 228, 320 - y - 30, colors[27]);

    int off = y + 10;

    if (cursor >= 7) {
      PanelPainter.fillSolidRect(graphics, 14, off - 2 + 22 * (cursor - 7), 212, 20, 
        colors[1]);
    }
    for (byte mx = 0; mx < 4; mx++) {
      int ns = cursor == mx + 7 ? colors[28] : 
        colors[4];

      drawPlainLabel(graphics, UiTextTables.attributeLabels[(mx + 4)] + attachmentValues[(mx + 8)], 12, 
        off, ns, 20, false);

      drawPlainLabel(graphics, "\uff08+" + amountBuf[(mx + 1)] + "\uff09", 
        120, off, ns, 20, false);

      if ((isTouchEnabled()) && 
        (isRectTouched(14, off - 2, 212, 20))) {
        cursor = ((byte)(mx + 7));

        allocatingPoints = true; needsRedraw = true;
        tickCounter = 0;
      }

      if ((isTouchEnabled()) && 
        (isRectTouched(90, off + 1, 13, 13))) {
        cursor = ((byte)(mx + 7));

        allocatingPoints = true;

        handleKey(32768);
      }

      if ((isTouchEnabled()) && 
        (isRectTouched(185, off + 1, 13, 13))) {
        cursor = ((byte)(mx + 7));

        handleKey(65536);
      }

      graphics.setColor(cursor == mx + 7 ? 16777215 : 7548167);

      graphics.drawRect(90, off + 1, 13, 13);

      graphics.fillRect(93, off + 7, 8, 2);
      graphics.drawRect(185, off + 1, 13, 13);

      graphics.fillRect(188, off + 7, 8, 2);
      graphics.fillRect(191, off + 4, 2, 8);

      off += 22;
    }

    drawHint(cursor - 7, pointsY + 40);

    if (attachPending) {
      drawItemGrid(100, 0, false);
    }

    drawMainMenu();
  }


    private void drawHint(int hintId, int y) {
        if (allocatingPoints) {
            if (tickCounter <= 50 && needsRedraw) {
                String text = "";
                switch (hintId) {
                    case 0:
                        text = "\u4e3b\u8981\u5f71\u54cd\u4f53\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        if (player.job == 0) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u7269\u7406\u653b\u51fb\u3001\u4f53\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        }
                        break;
                    case 1:
                        if (player.job == 1) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u7269\u7406\u653b\u51fb\u3001\u66b4\u51fb\u7387\u548c\u95ea\u907f\u7387\u3002";
                            break;
                        }
                        text = "\u4e3b\u8981\u5f71\u54cd\u66b4\u51fb\u7387\u548c\u95ea\u907f\u7387\u3002";
                        break;
                    case 2:
                        text = "\u4e3b\u8981\u5f71\u54cd\u4f53\u529b\u4e0a\u9650\u3001\u7269\u7406\u9632\u5fa1\u548c\u6cd5\u672f\u9632\u5fa1\u3002";
                        break;
                    case 3:
                        if (player.job != 3 && player.job != 2) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u6cd5\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                            break;
                        }
                        text = "\u4e3b\u8981\u5f71\u54cd\u6cd5\u672f\u653b\u51fb\u3001\u6cd5\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        break;
                    default:
                        break;
                }
                String[] lines;
                int boxHeight = (lines = PanelPainter.wrapText(font, text, 228)).length * fontHeight + 12;
                PanelPainter.drawFilledBox(graphics, 3, y - boxHeight - 10, 233, boxHeight, colors[26]);
                PanelPainter.drawStaticList(graphics, 6, y - boxHeight + 6 - 10, lines, colors[4]);
                return;
            }
            needsRedraw = false;
        }
    }

    private static void drawTitle(String title, int x, int y, int width) {
        PanelPainter.drawHorizontalTrack(graphics, 50, 3, 140);
        drawFontText(graphics, title, (240 - charWidth >> 1) + 8, 8, 16777215, 0, 17);
    }

    private void drawPanel(int x, int y) {
        effectSprite.moveTo(0, 0, gridData[3]);
        effectSprite.drawAt(165, 123, gridData[3], 0);
        if (tickCounter % 2 == 0) {
            effectSprite.advance(gridData[3]);
        }
    }

    private void drawCharacterSelect() {
        if (roleNames == null) {
            // the chosen role's map is loading (GameLoader.loadMapInfo released the role list)
            GameLoader.checkTimeout();
            GameLoader.paintHint();
            return;
        }
        if (pageMap != null) {
            pageMap.drawTiles(graphics, null, 0, 0);
            pageMap.drawObjects(graphics, null, 0, 0);
        }
        drawTitle("\u9009\u62e9\u89d2\u8272", 50, 3, 140);
        PanelPainter.drawCachedBackdrop(graphics, 2, 54, charWidth * 5 + 4, (fontHeight << 2) + 8, colors[0], colors[0]);
        drawPanel(165, 123);
        for (byte slot = 0; slot < 3; slot++) {
            if (slot == choiceIndex) {
                graphics.setColor(colors[43]);
                graphics.fillRect(3, 58 + (fontHeight + fontHeight / 2) * slot, charWidth * 5 + 2, fontHeight);
            }
            if (roleNames[slot].equals("")) {
                drawOutlinedText(graphics, "\u65b0\u89d2\u8272", 10 + charWidth * 5 / 2 - 5, 59 + (fontHeight + fontHeight / 2) * slot, slot == choiceIndex ? colors[42] : colors[37],
                        0, 17, false);
            } else {
                drawOutlinedText(graphics, roleNames[slot], 10 + charWidth * 5 / 2 - 5, 59 + (fontHeight + fontHeight / 2) * slot, slot == choiceIndex ? colors[42] : colors[37], 0, 17, false);
            }
            if (isTouchEnabled() && isRectTouched(3, 58 + (fontHeight + fontHeight / 2) * slot, charWidth * 5 + 2, fontHeight)) {
                if (choiceIndex == slot) {
                    handleKey(131072);
                    return;
                }
                choiceIndex = slot;
            }
            if (slot == choiceIndex) {
                Actor actor = GameLoader.actorRenderer;
                byte nation = this.roleNations[slot];
                byte job = roleJobs[slot];
                byte colFlag = roleAppearance1[slot];
                byte rank = roleAppearance2[slot];
                actor.configureSlots(nation, job, colFlag, rank, roleAppearance3[slot]);
                if (!roleNames[slot].equals("")) {
                    if (slot != choiceIndex) {
                        setStandingAnimation(this.roleNations[slot], this.roleSexes[slot], roleJobs[slot], gridData[slot]);
                    }
                    GameLoader.actorRenderer.renderer.drawWithTable(165, 125, gridData[slot], 0, GameLoader.actorRenderer.slotTable);
                    GameLoader.actorRenderer.renderer.advance(gridData[slot]);
                    if (slot == choiceIndex && GameLoader.actorRenderer.renderer.isAtEnd(gridData[slot])) {
                        if (PlayerUnit.calcOffset(roleJobs[slot], this.roleSexes[slot], gridData[slot], (byte) 2, (byte) 0) == 8) {
                            setActorAnimation(this.roleSexes[slot], roleJobs[slot], gridData[slot], 2);
                        } else if (++focusIndex > 2) {
                            focusIndex = 0;
                            setActorAnimation(this.roleSexes[slot], roleJobs[slot], gridData[slot], 8);
                        }
                    }
                }
            }
        }
        PanelPainter.drawTiledFrame(graphics, 2, 191, 236, 87, colors[26], colors[26]);
        int labelColor = colors[4];
        if (ConfigStore.getBit(3) == 1) {
            labelColor = 16777215;
        }
        if (roleNames != null) {
            if (!roleNames[choiceIndex].equals("")) {
                drawOutlinedText(graphics, new StringBuffer().append("\u6635\u79f0: ").append(roleNames[choiceIndex]).toString(), 10, 203, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u7b49\u7ea7: ").append(roleLevels[choiceIndex]).toString(), 10, 203 + 1 * fontHeight + 3, labelColor,
                        16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u56fd\u5bb6: ").append(UiTextTables.classOptionGroups[2][this.roleNations[choiceIndex]]).toString(), 10,
                        203 + 2 * fontHeight + 6, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u6027\u522b: ").append(UiTextTables.classOptionGroups[1][this.roleSexes[choiceIndex]]).toString(), 140,
                        203 + 0 * fontHeight, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u804c\u4e1a: ").append(UiTextTables.classOptionGroups[0][roleJobs[choiceIndex]]).toString(), 140,
                        203 + 1 * fontHeight + 3, labelColor, 16777215, 20, false);
                drawPlainLabel(graphics, new StringBuffer().append("\u63a8\u5e7f\u7801: ").append(hint).toString(), 140, 203 + 2 * fontHeight + 6,
                        labelColor, 20, false);
            } else {
                drawOutlinedText(graphics, new StringBuffer().append("\u63a8\u5e7f\u7801: ").append(hint).toString(), 10, 203, labelColor, 16777215,
                        20, false);
            }
        }
        if (roleNames == null) {
            return;
        }
        if (roleNames[choiceIndex].equals("")) {
            drawBackdropDialog("\u65b0\u5efa", "\u8fd4\u56de");
            return;
        }
        drawMainMenu();
    }

    private void drawTrade() {
        int titleColor = colors[26];
        PanelPainter.drawTitleText(graphics, "\u4ea4\u6613", titleColor, true);
        drawHoverBox(graphics, 44 + cursorColumn % 3 * 23 + cursorColumn / 3 * 240 / 2, 98 + 23 * (cursorRow - 1), true);
        for (int side = 0; side < 2; side++) {
            int sideCopy = side;
            GameCanvas canvas = this;
            int panelX = sideCopy == 0 ? 3 : 115;
            graphics.setColor(colors[4]);
            // layerIndex: ones digit marks the own side as locked, tens digit the other side
            if (sideCopy == 0 && canvas.layerIndex % 10 == 1 || sideCopy == 1 && canvas.layerIndex / 10 == 1) {
                graphics.setColor(16776960);
            }
            graphics.drawRect(panelX + 5, 44, 110, 130);
            graphics.drawRect(panelX + 8, 47, 104, 20);
            graphics.drawRect(panelX + 8, 87, 104, 20);
            graphics.drawRect(panelX + 8, 107, 104, 60);
            drawPlainLabel(graphics, sideCopy == 0 ? player.name : canvas.logBuffer, panelX + 60, 49, colors[4], 17, false);
            PanelPainter.drawImageAt(graphics, panelX + 10, 72, panels[0].getImage(14), 20);
            drawPlainLabel(graphics, new StringBuffer().append("").append(canvas.itemCounts[sideCopy]).toString(), panelX + 26, 69, colors[4], 20, false);
            if (sideCopy == 0) {
                drawPlainLabel(graphics, canvas.layerIndex % 10 == 1 ? "\u5df2\u9501\u5b9a" : "\u672a\u9501\u5b9a", panelX + 60, 89,
                        canvas.layerIndex % 10 == 1 ? 16776960 : colors[4], 17, false);
            } else {
                drawPlainLabel(graphics, canvas.layerIndex / 10 == 1 ? "\u5df2\u9501\u5b9a" : "\u672a\u9501\u5b9a", panelX + 60, 89,
                        canvas.layerIndex / 10 == 1 ? 16776960 : colors[4], 17, false);
            }
            for (byte cell = 0; cell < 6; cell++) {
                int bgColor = colors[33];
                int borderColor = colors[15];
                int itemIndex = sideCopy * 6 + cell;
                int rowOffset = cell / 3 * 23;
                if (canvas.attachmentValues != null && canvas.attachmentValues[itemIndex] > 0 && canvas.itemQuantities[itemIndex] > 0) {
                    try {
                        int parsedIndex = Integer.parseInt(canvas.slotNames[sideCopy * 6 + cell].substring(1, 3));
                        bgColor = PanelPainter.palette[parsedIndex];
                        borderColor = PanelPainter.getSpecialColor(parsedIndex);
                    } catch (Exception ex) {
                        bgColor = PanelPainter.palette[PanelPainter.colorIndexMap[canvas.tradeItemQualities[sideCopy * 6 + cell]]];
                        borderColor = PanelPainter.getSpecialColor(PanelPainter.colorIndexMap[canvas.tradeItemQualities[sideCopy * 6 + cell]]);
                    }
                }
                int cellX = panelX + 26 + cell % 3 * 23;
                int cellY = 114 + cell / 3 * 23;
                PanelPainter.drawIconFrame(graphics, cellX, cellY, bgColor, borderColor);
                if (isTouchEnabled() && !actionPending && isRectTouched(cellX, cellY, 18, 18)) {
                    canvas.cursorRow = (byte) (sideCopy + 1);
                    canvas.cursorColumn = cell;
                }
                if (canvas.attachmentValues != null && canvas.attachmentValues[itemIndex] > 0 && canvas.itemQuantities[itemIndex] > 0) {
                    PanelPainter.drawModelSprite(graphics, cellX + 1, cellY + 1, canvas.tradeItemIconPacks[itemIndex], canvas.tradeItemIcons[itemIndex], 20);
                    if (canvas.attachmentValues[itemIndex] < 30000) {
                        drawDigits(graphics, panels[0].getImage(22), canvas.itemQuantities[itemIndex], panelX + 26 + cell % 3 * 23 + 23, rowOffset + 114 + 23,
                                panels[0].getImage(22).getWidth() / 15, 40);
                    }
                    if ((canvas.cursorRow == 1 || canvas.cursorRow == 2) && itemIndex == canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3) {
                        try {
                            Integer.parseInt(canvas.slotNames[sideCopy * 6 + cell].substring(1, 3));
                            PanelPainter.drawMarkupText(graphics, PanelPainter.wrapText(font, canvas.slotNames[canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3], 240)[0],
                                    panelX + 26 + cell % 3 * 23 + 9, rowOffset + 94, -1, false);
                        } catch (Exception ex) {
                            PanelPainter.drawMarkupText(graphics, PanelPainter.wrapText(font,
                                    new StringBuffer().append(PanelPainter.formatColorTag(PanelPainter.colorIndexMap[canvas.tradeItemQualities[sideCopy * 6 + cell]]))
                                    .append(canvas.slotNames[canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3]).toString(), 240)[0],
                                    panelX + 26 + cell % 3 * 23 + 9, rowOffset + 94, -1, false);
                        }
                    }
                }
            }
        }
        drawItemGrid(167, 3, false);
        drawCurrencyBar(280, false);
        switch (cursorRow) {
            case 0:
                PanelPainter.drawFocusRect(graphics, 11, 67, 104, 20, colors[34]);
                break;
            case 1:
            case 2:
                {
                    int slotX = 29 + cursorColumn % 3 * 23 + cursorColumn / 3 * 112;
                    int slotY = 114 + 23 * (cursorRow - 1);
                    drawHoverBox(graphics, slotX, slotY, false);
                    break;
                }
            default:
                break;
        }
        drawMainMenu();
    }

    // Draws four blinking corner markers around the given rectangle.
    protected static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        int offset;
        if (tickCounter % 4 < 2) {
            offset = 1;
        } else {
            offset = 0;
        }
        Image image = panels[0].getImage(1);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x - 4 - offset, y - 4 - offset, 20);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, x + width + 4 + offset, y - 4 - offset, 24);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, x - 4 - offset, y + height + 4 + offset, 36);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 7, x + width + 4 + offset, y + height + 4 + offset, 40);
    }


    public int mapWidth;
    byte subCursor = 0;
    private byte subRow;
    private byte subColumn;

    private void enterState(int state) {
        timeBarShown = false;
        if (state != 1) {
            GameLoader.threadStarted = false;
        }
        actionPending = false;
        cursor = 0;
        focusIndex = 0;
        if (currentScreen != 9
                && currentScreen != 8) {
            choiceIndex = 0;
        }
        paused = false;
        subRow = 0;
        subColumn = 0;

        switch (state) {
            case 0:
                tickCounter = 0;
                currentPanel = new ImagePack("/logo.pak");
                currentPanel.load();
                backgroundImage = currentPanel.getImage(4);
                runScript("/logo.sse");
                break;

            case 1:
                pageMap = null;
                clearChat(true);
                bulkOpen = false;
                try {
                    if (currentScreen != 1
                            && currentScreen != 161) {
                        stopScript();
                    }

                    currentPanel = new ImagePack("/cover/menuitem.pak");
                    currentPanel.load();
                    if (currentScreen != 1
                            && currentScreen != 161) {
                        runScript("/cover/cover.sse");
                    }
                    cursor = 1;

                    inWorld = false;
                    GameCanvas.connection.sessionKey = "";

                    if (!GameCanvas.detectingNetwork && !coverRechargeOpened) {
                        GameCanvas.connection.receivedPackets.removeAllElements();
                        GameCanvas.connection.pendingPackets.removeAllElements();
                    }

                    if (!coverRechargeOpened) {
                        GameCanvas.connection.setHostPort(serverAddress);
                    }

                    GameCanvas.connection.sendHello();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                choiceIndex = (byte) (UiTextTables.settingNames.length / 7);
                if (choiceIndex > 0) {
                    choiceIndex = (byte) ((UiTextTables.settingNames.length - 7) + 1);
                }

                System.arraycopy(ConfigStore.settings, 0, Tickable.settingPresets[3],
                        0, ConfigStore.settings.length);
                break;

            case 3:
                // builds the help menu and its sub pages
                mainMenu.currentIndex = 0;
                mainMenu.clear();

                GameScreen lac;
                lac = mainMenu.createPage(3, "游戏帮助", "", "L:1");

                lac.init(mainMenu);
                PageController.addMenuCommand(lac, "查看", "F:0");
                String[] items = {"联网说明", "资费说明", "联系客服", "版权信息"};

                String[] titles1 = {"诺基亚",
                        "索爱", "摩托罗拉", "其他品牌"};
                String[] content1 = {
                        "如联网失败或连接超时,请进入主菜单的游戏设置->连线方式.",
                        "本联网游戏终身免费.因通讯产生的流量费用由中国移动收取,收费标准请咨询当地10086.",
                        "客服邮箱:service@support.example/n客服电话:010-55550100/nWAP官网:http://wap.portal.example/n",
                        new StringBuffer().append(
                                "游戏版本:").append(version).append(
                                "/n版权所有:示例科技有限公司/nCopyright @ 2010 Example Games Inc.").toString()
                };

                String[] content2 = {"若您无法连上网络，请您根据以下方式尝试设置/n诺基亚手机请打开手机功能菜单，" +
                        "进入“设置-数据连通-分组数据-分组数据设置”里进行设置。/n名称：移动梦网/n主页: wap.monternet.com/n 服务类型：" +
                        " wap/n 网关：010.000.000.172/n 端口：80/n以上内容仅供参考，若无法设置成功请联系当地电信运营商/n", "若您无法连上网络，" +
                        "请您根据以下方式尝试设置/n索爱手机请打开功能菜单，进入“手机设定-连接-互联网设定-互联网模式-右键更多-设置”。" +
                        "/n名称：移动梦网 /n主页: wap.monternet.com /n服务类型： wap /n网关：010.000.000.172 /n端口：80/n以上内容仅供参考，" +
                        "若无法设置成功请联系当地电信运营商。/n", "/n暂无具体内容，请详细查阅手机说明书或联系当地电信运营商", "/n其他品牌手机请详细查阅手机" +
                        "说明书或联系当地电信运营商"};

                for (int i = 0; i < items.length; i++) {
                    if (i == 0) {
                        mainMenu.addItem(lac, "", items[i], new
                                StringBuffer().append("").append(i +
                                1).toString(), 0, 0, 0, 0);

                        GameScreen lac1;
                        lac1 = mainMenu.createPage(3, "联网说明", "", "F:00");

                        lac1.init(mainMenu);
                        PageController.addMenuCommand(lac1, "查看", "F:0");
                        for (int i1 = 0; i1 < titles1.length; i1++) {
                            this.mainMenu.addItem(lac1, "", titles1[i1],
                                    new StringBuffer().append("").append(
                                            i1 + 2).toString(), 0, 0,
                                    0, 0);

                            GameScreen lac2;
                            lac2 = this.mainMenu.createPage(2,
                                    titles1[i1], content2[i1], "F:01");

                            lac2.init(this.mainMenu);
                        }

                    } else {
                        mainMenu.addItem(lac, "", items[i],
                                new StringBuffer().append(
                                        "").append(i + 1 + titles1.length).toString(), 0, 0,
                                0, 0);
                        GameScreen lac1;
                        lac1 = mainMenu.createPage(2, items[i], content1[i], "F:00");

                        lac1.init(mainMenu);
                    }
                }

                currentScreen = 21;
                return;

            case 4:
                paused = false;
                active = true;
                pageMap = null;
                break;

            case 5:
                ConfigStore.settings = new byte[1];
                ConfigStore.settings[0] = connection.getMode();
                break;

            case 7:
                cursor = 0;
                compute();
                for (byte i1 = 0; i1 < labelsA.length; i1++) {
                    if (footerText.equals(labelsA[i1])) {
                        cursor = i1;
                    }
                }
                break;
            case 8:
                setStandingAnimation(characterInfo[2], characterInfo[1], characterInfo[0], gridData[0]);
                break;
            case 9:
                bulkOpen = false;
                stopScript();
                clearChat(true);
                inWorld = false;

                if (labelText.equals("")) {
                    choiceIndex = 0;
                } else {
                    for (byte i = 0; i < roleNames.length; i++) {
                        if (roleNames[i].equals(labelText)) {
                            choiceIndex = i;
                        }
                    }
                }

                GameLoader.threadStarted = false;
                GameLoader.progressGoal = 100;
                for (int i = 0; i < roleNations.length; i++) {
                    setStandingAnimation(roleNations[i], roleSexes[i], roleJobs[i], gridData[i]);
                }

                if (pageMap == null) {
                    pageMap = new TileMap(24);
                }

                pageMap.init(240, 320, false, true, false);

                if (pageMap.tileSetIds == null && pageMap
                        != null) {
                    byte[] data;
                    if ((data = ResourceReader.readResource("/cp.bin")) != null) {
                        pageMap.load(data, mapObjects, "/tilesets");
                    } else {
                        try {
                            currentMap.loadMap(connection,
                                    instance.mapId, mapObjects,
                                    "/map", "/tilesets");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ResourceCache.requestNextResource();
                break;

            case 11:
                cursor = connection.getMode();
                break;

            case 12:
                cursor = 1;
                break;

            case 13:
                if (pendingPath != null && !pendingPath.equals("")) {
                    iconImage = ImageLoader.loadImage(pendingPath);
                }
                break;

            case 23:
                chatPanel.navigating = true;
                break;
            case 24:
                if (!GameCanvas.firstRun) {
                    resetState();
                    GameCanvas.firstRun = true;
                    return;
                }

                if (infoView.mode != 2) {
                    connection.sendMenuRequest();
                }
                if (inBattle) {
                    infoView.navigating = false;
                } else {
                    infoView.navigating = true;
                }

                infoView.currentIndex = 0;
                if (slotNames != null && slotNames.length > 2) {
                    slotNames[2] = "";
                }
                break;

            case 26:
                setDialog("是否退出游戏", (byte) 1);
                bulkOpen = true;
                return;

            case 30:
                setStandingAnimation(player.countryId, player.sex, player.job, gridData[0]);

                focusIndex = 1;
                break;
            case 35:
                resetView();
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 39:
                cursorRow = 0;
                cursorColumn = 0;
                busy = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 40:
                subCursor = 0;
                break;
            case 43:
                showForm((byte) 31);
                break;
            case 49:
                pageMap.viewX = 0;
                pageMap.viewY = 0;
                break;
            case 50:
                setDialog("是否要重新选择登陆角色？", (byte) 2);
                bulkOpen = true;
                break;
            case 51:
                setPromptType((byte) 3);
                break;
            case 54:
                equipSlots = new int[3];
                itemNames = new String[3];
                itemIconPacks = new byte[3];
                itemIcons = new byte[3];
                cursorRow = 0;
                cursorColumn = 0;
                attachPending = false;
                actionPending = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 56:
                equipSlots = new int[4];
                itemNames = new String[4];
                itemIconPacks = new byte[4];
                itemIcons = new byte[4];
                slotDescriptions = new String[4];
                cursorRow = 0;
                cursorColumn = 0;
                attachPending = false;
                actionPending = false;
                effectText = "";
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 57:
                equipSlots = new int[7];
                itemNames = new String[7];
                itemIconPacks = new byte[7];
                itemIcons = new byte[7];
                slotDescriptions = new String[7];
                cursorRow = 0;
                cursorColumn = 0;
                attachPending = false;
                actionPending = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 111:
                showForm((byte) 0);
                return;
            case 112:
                cursor = 3;
                break;
            case 113:
                showForm((byte) 2);
                return;
            case 32:    // 查看信息 of a chat line: the lines of its tab, each link "{N[name]^id}" focused with UP/DOWN
                StringBuffer info = new StringBuffer();
                links.removeAllElements();
                elementList.removeAllElements();
                Vector tabLines = chatPanel.getCurrentPage().listItems;
                for (int i = 0; i < tabLines.size(); i++) {
                    ItemData line = (ItemData) tabLines.elementAt(i);
                    String raw = line.name;
                    for (int h = raw.indexOf('#'); h >= 0 && h + 4 <= raw.length(); h = raw.indexOf('#', h + 1)) {
                        if (Character.isDigit(raw.charAt(h + 1)) && Character.isDigit(raw.charAt(h + 2)) && Character.isDigit(raw.charAt(h + 3))) {
                            raw = raw.substring(0, h) + raw.substring(h-- + 4);    // an emoticon "#MNN" would be drawn as a link's marker
                        }
                    }
                    info.append(PanelPainter.formatColorTag(line.entryStyle));
                    for (int open; (open = raw.indexOf('{')) >= 0 && raw.indexOf('^', open) > 0 && raw.indexOf('}', open) > 0; ) {
                        int caret = raw.indexOf('^', open), close = raw.indexOf('}', open);
                        links.addElement(new ItemData(5, null, null, "", raw.charAt(open + 1) - '0', 0,
                                Integer.parseInt(raw.substring(caret + 1, close)), 0));
                        elementList.addElement(new Integer(font.stringWidth(raw.substring(open + 2, caret))));
                        info.append(raw.substring(0, open)).append("|03#0-1").append(raw.substring(open + 2, caret));
                        raw = raw.substring(close + 1);
                    }
                    info.append(raw).append("/n");
                }
                maxPanel = (byte) links.size();
                focusedRow = 0;
                mailOpen = maxPanel > 0;
                mainMenu.clear();
                GameScreen infoPage = mainMenu.createPage(2, "查看信息", info.toString(), "L:23");
                infoPage.init(mainMenu);
                if (mailOpen) {
                    PageController.addMenuCommand(infoPage, "查看", "");
                    updateViewCommand();
                }
                currentScreen = 21;
                return;
            case 27:    // 私聊 of a chat line: the private chat form to the line's speaker
                GameScreen page = chatPanel.getCurrentPage();
                setPrompt((byte) 1, ((ItemData) page.listItems.elementAt(page.cursorIndex)).label, true);
                return;
            case 114:
            case 124:
                showForm((byte) 4);
                return;
            case 115:
                showForm((byte) 3);
                return;
            case 116:
                showForm((byte) 5);
                return;
            case 117:
                showForm((byte) 7);
                return;
            case 122:
                ConfigStore.settings = new byte[1];
                ConfigStore.settings[0] = (byte) (connection.getMode() + 1);
                break;
            case 162:
                setPromptType((byte) 4);
                break;
            case 200:
                setPrompt((byte) 7, "", true);
                break;
            case 210:
                showForm((byte) 15);
                break;
            case 220:
                showForm((byte) 18);
                return;
            case 231:
                showForm((byte) 19);
                break;
            case 235:
                showForm((byte) 20);
                break;
            case 250:
                showForm((byte) 21);
                break;
            case 254:
                showForm((byte) 27);
                break;
            case 256:
                showForm((byte) 29);
                break;
            case 270:
                showForm((byte) 30);
                break;
            case 300:
                cursorRow = 0;
                cursorColumn = 0;
                busy = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 301:
                showForm((byte) 34);
                return;
            case 999:
                ResourceCache.startUpdate();
                currentScreen = 21;
                return;

            default:
                break;
        }

        currentScreen = state;
        new StringBuffer().append("gameState").append(
                currentScreen).toString();

    }

    public final void paint(Graphics screen) {
        try {
            if (currentScreen == -1) {
                screen.setColor(0xffffff);
                String[] str = PanelPainter.wrapText(font,
                        textBuffer.toString(),
                        240);

                if (str != null) {
                    PanelPainter.drawStaticList(screen, 5, 5, str, 0);
                }
                return;
            }

            if (ConfigStore.getBit(0) != 0) {
                graphics = screen;
            }
            graphics.setClip(0, 0, 240, 320);

            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);

            if (currentScreen != 1
                    && GameLoader.busy && GameLoader.phase != 4) {
                GameLoader.checkTimeout();
                GameLoader.paintHint();

                if (commError) {
                    drawOptionDialog("通讯发生异常", UiTextTables.reconnectLabels);
                }
            } else {
                paintScreen(currentScreen);
            }

            if (ConfigStore.getBit(0) == 0) {
                screen.drawImage(background, 0, 0, 20);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void pointerPressed(int x, int y) {
        int screen = currentScreen;
        int py = y;
        int px = x;
        int state = screen;

        if (player != null
                && (player.hasStatus(10) || player.hasStatus(11))) {
            if (state == 4) {
                if (!busy && !bannerShown
                        && !isRectTouchedAt(4, 2, panels[0].getImage(16).getWidth() >> 1, panels[0].getImage(16).getHeight(), px, py)) {
                    return;
                }
            }

            if (isRectTouchedAt(4, 2, panels[0].getImage(16).getWidth() >> 1, panels[0].getImage(16).getHeight(), px, py)) {
                connection.forwardRequest(connection,
                        "S:14584");
            }
        }

        if (isTouchEnabled() && !paused) {
            pointerX = px;
            pointerY = py;

            if (state == 4) {
                player.followingPath = false;
            }

            if (GameCanvas.currentMap != null) {
                new StringBuffer().append("块").append(
                        GameCanvas.currentMap.tileIndexAt(
                                px + GameCanvas.currentMap.viewX, py +
                                        GameCanvas.currentMap.viewY, 24)).append(", ").append(
                        px).append(", ").append(py).toString();
            }
        }
    }

    protected final void pointerReleased(int px, int py) {
    }

    public final boolean loadPlayerRecord() {
        try {
            RecordStore store;
            byte[] record = (store =
                    RecordStore.openRecordStore("PLAYER", true)).getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(stream);
            this.account = dataStream.readUTF();
            if (!this.account.equals("") && this.account != null) {
                this.password = dataStream.readUTF();
                rememberPassword = dataStream.readBoolean();
                this.footerText = dataStream.readUTF();
                this.accountType = dataStream.readByte();
                this.labelText = dataStream.readUTF();
                dataStream.readByte();
                this.accountLevel = dataStream.readByte();
                dataStream.close();
                stream.close();
                store.closeRecordStore();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void loadTimeRecord() {
        try {
            RecordStore store;
            byte[] record = (store =
                    RecordStore.openRecordStore("TIME", true)).getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(stream);
            delayCounter = dataStream.readInt();
            totalBytesReceived = dataStream.readLong();
            totalBytesSent = dataStream.readLong();
            dataStream.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }


    /* ========== Runnable ========== */

    @Override
    public final void run() {
        try {
            while (worker != null) {
                final long frameStart = System.currentTimeMillis();
                tickCounter++;

                if (++timeoutValue > 60) {
                    timeoutValue = 60;
                }

                if (tickCounter > Integer.MAX_VALUE) tickCounter = 0;

                repaint();
                serviceRepaints();

                if (currentScreen != 118 && currentScreen != 50 && currentScreen != 4 && currentScreen != 21
                        && currentScreen != 24 && currentScreen != 161 && currentScreen != 160 && currentScreen != 252
                        && currentScreen != 210) {
                    try {
                        drawChatLog(false);
                    } catch (Exception ignored) {
                    }
                }

                if (runAgain) {
                    saveTimeRecord();
                    ResourceCache.close();
                    worker = null;
                    try {
                        if (serverUrl != null && !serverUrl.equals("")) midlet.platformRequest(serverUrl);
                    } catch (Exception ignored) {
                    } finally {
                        midlet.notifyDestroyed();
                    }
                    break;
                }

                final long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed > 0L) framesPerSecond = (short) (1000L / elapsed);

                if (framesPerSecond < 3 && (!paused || !busy || !enteringMap || !GameLoader.busy) && currentScreen == 4) {
                    if (slowFrameCount == 100) {
                        slowFrameCount++;
                        boolean inRange = true;
                        for (int i = 0; i < ConfigStore.settings.length; i++) {
                            if (Tickable.settingPresets[2][i] != -1 && ConfigStore.settings[i] != Tickable.settingPresets[2][i]) {
                                inRange = false;
                                break;
                            }
                        }
                        if (!inRange)
                            setOptions("您当前的地图资源过高，将造成游戏延迟，是否减少资源以保证当前地图的流畅度？", new String[]{"暂时保存", "暂不保存", "进入设置"});
                    } else if (slowFrameCount < 100) {
                        slowFrameCount++;
                    }
                }

                if (elapsed < millisPerFrame) {
                    Thread.sleep(millisPerFrame - elapsed);
                } else {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ========== 存档 ========== */

    public final void savePlayerRecord() {
        try {
            final RecordStore store = RecordStore.openRecordStore("PLAYER", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(account);
            dos.writeUTF(password);
            dos.writeBoolean(rememberPassword);
            dos.writeUTF(footerText);
            dos.writeByte(accountType);
            dos.writeUTF(labelText);
            dos.writeByte(connection.getServerId());
            dos.writeByte(accountLevel);
            dos.close();
            baos.close();
            final byte[] data = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    public static void saveTimeRecord() {
        try {
            final RecordStore store = RecordStore.openRecordStore("TIME", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(delayCounter);
            dos.writeLong(totalBytesReceived);
            dos.writeLong(totalBytesSent);
            dos.close();
            baos.close();
            final byte[] data = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }


    public final void cycleTarget(boolean forward) {
        if (player.shouldWait(false)) return;
        int category = targetCode / 1000;
        int index = targetCode % 1000;
        for (int i = 0; i < 5; i++) {
            switch (category) {
                case 1:
                    if (!forward) {
                        category++;
                        index = -1;
                    } else {
                        if (actors != null) {
                            for (int n = index + 1; n < actors.length; n++) {
                                if (actors[n].objectId != 0 && isWithinRange(actors[n].posX, actors[n].posY, 100) && GraphicsUtil.hitTest(actors[n].posX, actors[n].posY, actors[n].width, actors[n].height, currentMap.viewX, currentMap.viewY, 240, 320) && (actors[n].countryId != player.countryId || actors[n].isPlayerKiller() || player.isPlayerKiller())) {
                                    targetCode = 1000 + n;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    if (forward) {
                        category++;
                        index = -1;
                    } else {
                        if (actors != null) {
                            for (int n = index + 1; n < actors.length; n++) {
                                if (actors[n].objectId != 0 && isWithinRange(actors[n].posX, actors[n].posY, 100) && GraphicsUtil.hitTest(actors[n].posX, actors[n].posY, actors[n].width, actors[n].height, currentMap.viewX, currentMap.viewY, 240, 320) && (actors[n].countryId == player.countryId && !actors[n].isPlayerKiller())) {
                                    targetCode = 5000 + n;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (Monster.monsters != null) {
                        if (!forward) {
                            category++;
                            index = -1;
                        } else {
                            for (int n = index + 1; n < Monster.monsters.length; n++) {
                                if (isWithinRange(Monster.monsters[n].posX, Monster.monsters[n].posY, 100) && GraphicsUtil.hitTest(Monster.monsters[n].posX, Monster.monsters[n].posY, Monster.monsters[n].width, Monster.monsters[n].height, currentMap.viewX, currentMap.viewY, 240, 320) && Monster.monsters[n].active && Monster.monsters[n].health > 0) {
                                    targetCode = 2000 + n;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if (!forward) {
                        category++;
                        index = -1;
                    } else {
                        if (npcs != null) {
                            for (int n = index + 1; n < npcs.length; n++) {
                                if (isWithinRange(npcs[n].posX, npcs[n].posY, 100) && GraphicsUtil.hitTest(npcs[n].posX, npcs[n].posY, npcs[n].width, npcs[n].height, currentMap.viewX, currentMap.viewY, 240, 320)) {
                                    targetCode = 4000 + n;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    if (!forward) {
                        category++;
                        index = -1;
                    } else {
                        int start = -1;
                        if (index >= 0) {
                            for (int n = 0; n < itemList.size(); n++) {
                                Effect entry;
                                if ((entry = (Effect) itemList.elementAt(n)).spriteId == index) {
                                    start = n;
                                    break;
                                }
                            }
                        }
                        for (int i2 = start + 1; i2 < itemList.size(); i2++) {
                            final Actor2 entry;
                            if (isWithinRange((entry = (Effect) itemList.elementAt(i2)).posX, entry.posY, 100) && GraphicsUtil.hitTest(entry.posX, entry.posY, entry.width, entry.height, currentMap.viewX, currentMap.viewY, 240, 320)) {
                                targetCode = 3000 + entry.spriteId;
                                return;
                            }
                        }
                    }
                    break;
            }
            ++category;
            index = -1;
        }
        targetCode = 0;
    }

    public final void castSelectedSkill() {
        int targetSlot = 0;
        int targetType = 0;
        byte targetId = 0;

        if (quickTargetTypes[castingSlot] == 5) {
            connection.sendAbilityUse(castingSlot, 0, 0);
            return;
        }
        if (quickTargetTypes[castingSlot] == 4) {
            connection.sendAbilityUse(castingSlot, 0, 0);
            return;
        }

        switch (targetCode / 1000) {
            case 0:
                targetType = 2;
                targetId = player.serverIndex;
                break;
            case 1:
            case 5:
                if (quickTargetTypes[castingSlot] == 2 && (actors[targetCode % 1000].countryId != player.countryId || actors[targetCode % 1000].isPlayerKiller())) {
                    connection.sendAbilityUse(castingSlot, 0, player.objectId);
                    return;
                }
                targetSlot = actors[targetCode % 1000].objectId;
                targetType = 1;
                targetId = actors[targetCode % 1000].serverIndex;
                break;
            case 2:
                if (quickTargetTypes[castingSlot] == 2 || quickTargetTypes[castingSlot] == 0) {
                    connection.sendAbilityUse(castingSlot, 0, player.objectId);
                    return;
                }
                targetSlot = targetCode % 1000;
                targetType = 0;
                targetId = Monster.monsters[targetCode % 1000].serverIndex;
                break;
            default:
                if (quickTargetTypes[castingSlot] == 2 || quickTargetTypes[castingSlot] == 0) {
                    connection.sendAbilityUse(castingSlot, 0, player.objectId);
                    return;
                }
                break;
        }

        connection.sendAbilityUse(castingSlot, targetCode / 1000, targetSlot);
        connection.sendAttack(0, player.serverIndex, targetType, targetSlot, targetId, 3, itemY[castingSlot]);
    }

    public static void showErrorAlert(String message) {
        final Alert alert = new Alert("错误", message, null, AlertType.WARNING);
        alert.setTimeout(3000);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public final void startGameLoop() {
        worker.start();
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected final void hideNotify() {
        GameApp.paused = true;
        slowFrameCount = 0;
        dialogOpen = false;
    }

    protected final void showNotify() {
        GameApp.paused = false;
        slowFrameCount = 0;
        dialogOpen = false;
        clearActionQueues();
    }

    public final void clearActionQueues() {
        trimVector(chatLogLines, 2);
        if (player != null) {
            player.actionQueue.removeAllElements();
        }
        if (Monster.monsters != null) {
            for (int i = 0; i < Monster.monsters.length; i++) {
                Monster.monsters[i].actionQueue.removeAllElements();
            }
        }
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].actionQueue.removeAllElements();
            }
        }
    }

    private void trimVector(Vector vector, int size) {
        while (vector.size() > size) {
            vector.removeElementAt(0);
        }
    }

    public final void setTargetState(int targetState) {
        enterState(targetState);
        tickCounter = 0;

        if (targetState == 23) {
            chatPanelEntered = true;
        }

        new StringBuffer().append("targetGameState").append(targetState).toString();
    }

    private void resetTradeState() {
        layerIndex = 0;

        for (int i = 0; i < 2; i++) {
            itemCounts[i] = 0;
        }

        for (int i = 0; i < 12; i++) {
            attachmentValues[i] = 0;
            slotNames[i] = "";
            tradeItemIcons[i] = 0;
            tradeItemIconPacks[i] = 0;
            tradeItemQualities[i] = 0;
            itemQuantities[i] = 0;
            if (i < 6) {
                pairBuf[i] = 0;
            }
        }

        boolean found = false;

        for (int i = 0; i < actorCount; i++) {
            if (actors[i].visible && selectedItem == actors[i].objectId) {
                logBuffer = actors[i].name;
                found = true;
                break;
            }
        }

        if (!found) {
            setDialog("找不到交易对象。", (byte) 0);
        }
    }

    public static void removeItem(Effect item) {
        instance.itemList.removeElement(item);
        instance.targetCode = 0;
        paused = false;
    }

    private static String firstToken(String text) {
        String[] parts;

        return (parts = TextUtil.split(text, "/".trim())) != null ? parts[0] : text;
    }

    int lockCount;
    static boolean pathing, requestPending, autoMode;
    static String requestName;
    static int requestIndex;

    public final void resume() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    public static void release() {
        saveTimeRecord();
        ResourceCache.close();
        worker = null;
    }

    // the player menu (观察/交友/组队/交易/私聊) of another player
    final void showPlayerMenu(int type, int id) {
        setList(UiTextTables.partyActionLabels, id);
    }

    final void onPlayerDied() {
        cursor = 0;
        itemId = (short) (120000 / millisPerFrame);
    }

    final void resetScene() {
        itemList.removeAllElements();
    }

    private void clearInputs() {
        if (passwordField != null) {
            passwordField.setString("");
        }
    }

    /** Screen 49: the world map of a type 27 page (pageMap, /wm tiles) in full, scrolled by the arrow keys. */
    private void drawWorldMap() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (pageMap != null) {
            pageMap.drawTiles(graphics, null, 0, 0);
            pageMap.drawObjects(graphics, null, 0, 0);
        }
        PanelPainter.drawTitleText(graphics, "世界地图", -1, false);
        drawBackdropDialog(null, "返回");
    }

    /** The world's keys while the player is dead (PlayerUnit.hasAltControls): the revive choice. */
    private void handleDeadPlayerKey(int key) {
        handleReviveKey(key);
    }

    /** The 战斗 tab of character info: UP/DOWN scroll its lines. */
    private void handleBattleTabKey(int key) {
        if (key == 8192 && --actionOffset < 0) {
            actionOffset = (byte) (listScroll - 1);
        }
        if (key == 16384 && ++actionOffset > listScroll - 1) {
            actionOffset = 0;
        }
    }

    /** The world's * (true) and # (false): the next target (enemy player, monster, drop, NPC) or the next friendly player. */
    private void selectNextTarget(boolean forward) {
        cycleTarget(forward);
    }

    private void resumeGame() {
        firstRun = true;
    }

    private void refreshState() {
        drawAllocationScreen();
    }

    private void compute() {
        labelsA = itemNames;
    }

    private void resetView() {
        resetTradeState();
    }
}
