import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
        extends Canvas
        implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final Font font;
    public static final byte fontHeight;
    public static final byte charWidth;

    static {
        font = Font.getFont(64, 0, 8);
        fontHeight = (byte) font.getHeight();
        charWidth = (byte) ((GameCanvas) null).font.charWidth('\u7e41');
    }

    String account = "";
    String password = "";
    public static boolean chatVisible;
    String footerText = "";
    int accountLevel;
    byte accountType;
    String labelText = "";
    public static boolean paused;
    public static int frameRate = 90;
    public static boolean active = true;
    protected static MIDlet midlet;
    private static String pendingPath = "";
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
    public static String statusText = "0";
    public static String serverAddress = "localhost:28666~0";
    short cursor;
    byte focusIndex;
    byte choiceIndex;
    public static ImagePack currentPanel;

    public static boolean flagB;

    private static boolean debugMode;
    public static boolean busy;
    public static boolean dialogOpen;
    private static boolean firstRun = true;
    private static boolean animating2;
    public static boolean bulkOpen;
    public static boolean busy2;
    public static boolean busy3;
    public static boolean animating;
    public static boolean attachPending;
    byte cursorRow;
    byte cursorColumn;
    public static boolean actionPending;
    private static boolean bannerShown;
    private static boolean commError;
    public static boolean flagX;
    public static boolean inBattle;
    public static int highlightX;
    public static int highlightY;

    public static int tickCounter;
    public boolean needsRedraw = true;
    public static int currentScreen = -1;

    public static Graphics graphics;
    public static StringBuffer textBuffer = new StringBuffer();

    static GameCanvas instance;

    public static ImagePack[] panels = new ImagePack[9];

    private static Image background;
    public static Image backgroundImage;
    public static Image iconImage;

    public static Sprite mainMenu2;
    public static ImagePack assetBank = new ImagePack();

    static MusicPlayer dialogBox;
    public static Sprite dialog;
    public static Sprite accountLink;

    public int mapWidth;
    public int mapHeight;
    public short[][] gridData;
    public PageController mainMenu;
    public PageController chatPanel;
    public PageController infoView;
    String[] labelsA;
    byte[] characterInfo = new byte[3];
    String[] names;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    public static Vector cacheVector = new Vector<>(200);
    byte subCursor = 0;
    public String[] slotNames = new String[16];
    int[] equipSlots;
    byte[] byteArrA;
    byte[] byteArrB;
    String[] itemNames;
    String[] slotDescriptions;
    private byte subRow;
    private byte subColumn;
    String effectText = "";

    static GameMessageHandler connection;
    static TileMap mapA;
    static TileMap actionHandler;
    static PlayerUnit player;
    public static long startTime;
    public static long elapsedTime2;
    private static int delayCounter;

    private void enterState(int state) {
        animating2 = false;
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
                saveString("/logo.sse");
                break;

            case 1:
                actionHandler = null;
                clearChat(true);
                bulkOpen = false;
                try {
                    if (currentScreen != 1
                            && currentScreen != 161) {
                        flushStore();
                    }

                    currentPanel = new ImagePack("/cover/menuitem.pak");
                    currentPanel.load();
                    if (currentScreen != 1
                            && currentScreen != 161) {
                        saveString("/cover/cover.sse");
                    }
                    cursor = 1;

                    flagB = false;
                    GameCanvas.connection.sessionKey = "";

                    if (!GameCanvas.flagX && !busy3) {
                        GameCanvas.connection.received.removeAllElements();
                        GameCanvas.connection.pending.removeAllElements();
                    }

                    if (!busy3) {
                        GameCanvas.connection.connect(serverAddress);
                    }

                    GameCanvas.connection.startSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                choiceIndex = (byte) (UiTextTables.settingNames.length / 7);
                if (choiceIndex > 0) {
                    choiceIndex = (byte) ((UiTextTables.settingNames.length - 7) + 1);
                }

                System.arraycopy(ConfigStore.settings, 0, Tickable.dl[3],
                        0, ConfigStore.settings.length);
                break;

            case 3:
                // builds the help menu and its sub pages
                mainMenu.currentIndex = 0;
                mainMenu.clear();

                GameScreen lac;
                lac = mainMenu.createPage(3, "游戏帮助", "", "L:1");

                lac.init(mainMenu);
                PageController.addCommand2(lac, "查看", "F:0");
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
                        PageController.addCommand2(lac1, "查看", "F:0");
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
                actionHandler = null;
                break;

            case 5:
                ConfigStore.settings = new byte[1];
                ConfigStore.settings[0] = connection.readCode();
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
                sendState(characterInfo[2], characterInfo[1], characterInfo[0], gridData[0]);
                break;
            case 9:
                bulkOpen = false;
                flushStore();
                clearChat(true);
                flagB = false;

                if (labelText.equals("")) {
                    choiceIndex = 0;
                } else {
                    for (byte i = 0; i < names.length; i++) {
                        if (names[i].equals(labelText)) {
                            choiceIndex = i;
                        }
                    }
                }

                GameLoader.threadStarted = false;
                GameLoader.progressGoal = 100;
                for (int i = 0; i < dataA.length; i++) {
                    sendState(dataA[i], dataC[i], dataB[i], gridData[i]);
                }

                if (actionHandler == null) {
                    actionHandler = new TileMap(24);
                }

                actionHandler.configure(240, 320, false, true, false);

                if (actionHandler.ids == null && actionHandler
                        != null) {
                    byte[] data;
                    if ((data = ResourceReader.readResource("/cp.bin")) != null) {
                        actionHandler.load(data, cacheVector, "/tilesets");
                    } else {
                        try {
                            mapA.loadMapChunk(connection,
                                    instance.mapHeight, cacheVector,
                                    "/map", "/tilesets");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ResourceCache.requestNextResource();
                break;

            case 11:
                cursor = (short) connection.readCode();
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
                    connection.refreshView();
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
                sendState(player.country, player.sex, player.job, gridData[0]);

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
                showScreen((byte) 31);
                break;
            case 49:
                actionHandler.cameraX = 0;
                actionHandler.cameraY = 0;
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
                byteArrA = new byte[3];
                byteArrB = new byte[3];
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
                byteArrA = new byte[4];
                byteArrB = new byte[4];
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
                byteArrA = new byte[7];
                byteArrB = new byte[7];
                slotDescriptions = new String[7];
                cursorRow = 0;
                cursorColumn = 0;
                attachPending = false;
                actionPending = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 111:
                showScreen((byte) 0);
                return;
            case 112:
                cursor = 3;
                break;
            case 113:
                showScreen((byte) 2);
                return;
            case 114:
            case 124:
                showScreen((byte) 4);
                return;
            case 115:
                showScreen((byte) 3);
                return;
            case 116:
                showScreen((byte) 5);
                return;
            case 117:
                showScreen((byte) 7);
                return;
            case 122:
                ConfigStore.settings = new byte[1];
                ConfigStore.settings[0] = (byte) (connection.readCode() + 1);
                break;
            case 162:
                setPromptType((byte) 4);
                break;
            case 200:
                setPrompt((byte) 7, "", true);
                break;
            case 210:
                showScreen((byte) 15);
                break;
            case 220:
                showScreen((byte) 18);
                return;
            case 231:
                showScreen((byte) 19);
                break;
            case 235:
                showScreen((byte) 20);
                break;
            case 250:
                showScreen((byte) 21);
                break;
            case 254:
                showScreen((byte) 27);
                break;
            case 256:
                showScreen((byte) 29);
                break;
            case 270:
                showScreen((byte) 30);
                break;
            case 300:
                cursorRow = 0;
                cursorColumn = 0;
                busy = false;
                tickCounter = 0;
                needsRedraw = true;
                break;
            case 301:
                showScreen((byte) 34);
                return;
            case 999:
                ResourceCache.clear();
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
            Graphics graphics = GameCanvas.graphics;
            Graphics g = graphics;
            graphics.setClip(0, 0, 240, 320);

            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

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
                        && !isRectHighlightedAt(4, 2, panels[0].getImage(16).getWidth() >> 1, panels[0].getImage(16).getHeight(), px, py)) {
                    return;
                }
            }

            if (isRectHighlightedAt(4, 2, panels[0].getImage(16).getWidth() >> 1, panels[0].getImage(16).getHeight(), px, py)) {
                connection.sendCommand(connection,
                        "S:14584");
            }
        }

        if (isSoundAllowed() && !paused) {
            highlightX = px;
            highlightY = py;

            if (state == 4) {
                player.active = false;
            }

            if (GameCanvas.mapA != null) {
                new StringBuffer().append("块").append(
                        GameCanvas.mapA.tileIndex(
                                px + GameCanvas.mapA.cameraX, py +
                                        GameCanvas.mapA.cameraY, 24)).append(", ").append(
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
                debugMode = dataStream.readBoolean();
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
            startTime = dataStream.readLong();
            elapsedTime2 = dataStream.readLong();
            dataStream.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

}
