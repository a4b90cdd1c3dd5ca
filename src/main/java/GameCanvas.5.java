import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
        implements Runnable, CommandListener, IdList, Tickable, Offsets {

  public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
  public static int frameRate = 90;
  public static String statusText = "0";

  public static final Font font;
  public static final byte charWidth = (byte) GameCanvas.font.charWidth('繁');

  public static ImagePack[] panels = new ImagePack[9];

  public static Image iconImage, backgroundImage;
  public static Sprite mainMenu2;

  public static ImagePack assetBank = new ImagePack();

  public static ImagePack currentPanel;

  static byte frameScale;

  static MusicPlayer dialogBox;

  public static Sprite dialog;

  public static Sprite assetsAlt;
  public static Sprite accountLink;
  public static Sprite panelBottom;
  public static boolean paused, busy4, busy5, busy, dialogOpen;
  private static boolean animating2;
  public static boolean confirmOpen;
  private static boolean firstRun = true;
  public static boolean editing, confirmOpen3, busy3, animating, confirmed,
          attachPending, actionPending;
  private static boolean bannerShown;
  public static boolean dirty, colorMode;
  private static boolean commError;
  public static boolean inBattle;
  public static byte entityCount = 30;
  public static byte columnWidth = 10;
  public static byte cellSize = 12;

  public static int currentScreen = -1;
  private String[] fieldLabels, fieldValues;
  short cursor;
  byte focusIndex, choiceIndex;
  public Vector elementList = new Vector<>();
  private String[] dialogLines;
  private String[] dialogLines2;
  private byte dirFlag;
  private byte dialogType = 0;
  public String guildName;
  private boolean dialogFlag;
  public static Vector chatLines = new Vector<>();
  public byte dialogTimer = 0;
  private byte animStep = 0, animTotal = 0;
  public short itemId;
  public int actionCode2;
  public static Graphics graphics;
  public short[][] gridData;
  String[] buffNames;
  short[] buffIcons;
  short[] buffValues;
  short[] buffColors;
  byte[] buffIconIndex;
  public short[] buffDurations;
  public short[] buffStacks;
  byte buffCount = 0;
  public static int[] colors;
  public PageController mainMenu, chatPanel;
  short[] cellTypes;
  byte[] cellMeta, cellLayer, cellAlpha;
  short[] edgeX, cooldowns;
  byte[] edgeFlags;
  short[] itemX, itemY;
  byte[] itemFlags;
  short[] itemIds;
  String[] labelsA, inputOptions, names;
  byte[] dataA, dataB, dataC;
  short[] dataShorts;
  byte[] ranks, colFlags, cellStates, cellLocks;
  public String groupId = "";
  public byte actionType = 4;
  public static Vector chatLines2 = new Vector<>();
  public static Vector chatNames = new Vector<>();
  public static Vector chatTimes = new Vector<>();
  public static Vector activeSessions = new Vector<>();
  public static Vector chatFlags = new Vector<>();
  public static Vector chatExtras = new Vector<>();
  public static String chatBuffer = new String();
  protected static MIDlet midlet;

  int[] itemCounts = new int[2];
  int[] attachmentValues = new int[12];
  byte[] flagBuf = new byte[12];
  short[] itemQuantities = new short[12];
  public String[] slotNames = new String[16];
  private static Image background;
  static GameMessageHandler connection;
  private static ScriptVm menuHandler;
  static PlayerUnit player;
  static Actor3[] actors;
  static Npc[] connections;
  private static byte focusedRow;
  private byte cursorIndex, mode;
  private Command okCommand;
  public Command backCommand;
  public Form form;
  TextField nameField, passwordField;
  private int quantity, balance;
  String hint;
  private String[] menuLabels;
  private int menuTargetId;
  private byte menuIndex;
  private String errorText;
  private byte listScroll;
  private byte actionOffset;

  // Key masks of the eight quick slots, the menu key and the other shortcut keys
  public static final int[] DIGIT_KEYS = {4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
  private short arcSpeed = 450;

  private void initOptions() {
    fieldLabels = new String[5];
    fieldValues = new String[5];

    for (int i = 0; i < fieldLabels.length; i++) {
      fieldLabels[i] = fieldValues[i] = "";
    }
  }

  public final boolean isTimer(int g, int id) {
    return (actionCode2 / 1000) == g && (actionCode2 % 1000) == id;
  }

  protected final void keyPressed(int keyCode) {
    if (commError==false&& (paused || GameState.threadStarted || GameState.busy))
    return;

    keyCode= mapKeyCode(keyCode, getGameAction(keyCode));
    handleKey(keyCode);
  }

  protected final void keyReleased(int keyCode) {
    keyCode= mapKeyCode(keyCode, getGameAction(keyCode));
    switch (currentScreen) {
      case -100:
        menuHandler.sendRelease(keyCode);
        return;
      case 4:
        player.onKeyReleased(keyCode);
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
    UiPainter.pendingDrawMode = 0;
    UiPainter.drawTitleText(graphics, errorText, rgb, true);

    if (!confirmed) {
      UiPainter.currentShadow = -1;
      listScroll =
              UiPainter.drawPagedList(graphics, 16, 50, 120 + 90, 240, labelsA, actionOffset, true, colors[4]);
      drawScrollBarLeft(graphics, 225, 42, 235, actionOffset, listScroll);
    }

    drawBackdropDialog(null, "返回");
  }

  final void buildMainMenu() {
    chatPanel = new PageController();
    int ls = 24;
    PageController ch = chatPanel;
    ch.clear();
    ch.mode = 1;

    for (int i = 0; i < MenuData.channelTypeLabels.length; i++) {
      int idx = (i + ch.currentIndex) % MenuData.channelTypeLabels.length;
      GameScreen page =
              ch.createPage(
                      4, MenuData.channelTypeLabels[idx], "", new StringBuffer().append("L:").append(ls).toString());

      if (MenuData.chatMenuTable[i] != null) {
        for (int j = 0; j < MenuData.chatMenuTable[i].length; j++) {
          PageController.addCommand2(page, MenuData.chatMenuTable[i][j][0], MenuData.chatMenuTable[i][j][1]);
        }
      }
      page.init(ch);
      page.setLabels(MenuData.channelTypeLabels);
    }
  }

  private void clearChat(boolean keep) {
    chatLines2.removeAllElements();
    chatBuffer = null;
    chatNames.removeAllElements();
    chatTimes.removeAllElements();
    activeSessions.removeAllElements();
    chatFlags.removeAllElements();
    chatExtras.removeAllElements();

    elementList.removeAllElements();
    chatLines.removeAllElements();
    if (keep) buildMainMenu();
  }

  final void initSlots() {
    cellTypes = new short[16];
    cellLayer = new byte[16];
    cellMeta = new byte[16];
    cellAlpha = new byte[16];
    edgeX = new short[16];
    cooldowns = new short[16];
    edgeFlags = new byte[16];
    itemX = new short[16];
    itemY = new short[16];
    itemFlags = new byte[16];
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
    Entity.instances = new Entity[entityCount];
    for (int i = 0; i < entityCount; i++) {
      Entity.instances[i] = new Entity(null, panelBottom);
    }
  }

  public static void initEntityArrays(int n) {
    Entity.levelTable = new short[n];
    Entity.spriteNames = new String[n];
    Entity.maxHpTable = new short[n];
    Entity.hpTable = new int[n];
    Entity.attackTable = new byte[n];
    Entity.spriteIdTable = new byte[n];
    Entity.rangeTable = new byte[n];
    Entity.widthTable = new short[n];
    Entity.heightTable = new short[n];
    Entity.kindTable = new byte[n];
    Entity.flagTable = new byte[n];
  }

  public static void initItems() {
    connections = new Npc[cellSize];
    for (int i = 0; i < cellSize; i++) {
      connections[i] = new Npc();
    }
  }

  public static void initMobs() {
    actors = new Actor3[columnWidth];
    for (int i = 0; i < columnWidth; i++) {
      actors[i] = new Actor3(dialog, panelBottom);
    }
  }

  public final void resetSprites() {
    if (assetsAlt == null) return;

    assetsAlt.moveTo(1, 0, gridData[1]);
    assetsAlt.moveTo(2, 0, gridData[2]);
    assetsAlt.moveTo(0, 0, gridData[3]);
  }

  public final void initSellArrays() {
    names = new String[3];
    dataA = new byte[3];
    dataC = new byte[3];
    dataB = new byte[3];
    dataShorts = new short[3];
    ranks = new byte[3];
    colFlags = new byte[3];
    cellStates = new byte[3];
    cellLocks = new byte[3];
    for (int i = 0; i < 3; i++) {
      names[i] = "";
    }
  }

  final void initChatArrays() {
    buffCount = 0;
    buffNames = new String[4];
    buffIcons = new short[4];
    buffValues = new short[4];
    buffColors = new short[4];
    buffIconIndex = new byte[4];
    buffDurations = new short[4];
    buffStacks = new short[4];
  }

  public final void showHelp() { showScreen((byte) 16); }
  public final void showMenu() { showScreen((byte) 15); }
  public final void showShop() { showScreen((byte) 13); }
  public final void showSave() { showScreen((byte) 14); }
  public final void showTrade() { showScreen((byte) 35); }
  public final void showQuest() { showScreen((byte) 33); }

  public final void appendLog(String s, boolean flag) {
    if (s.indexOf("客服") == -1) {
      if (!flag || (flag && !s.equals(""))) {
        slotNames[1] = s;
      }
    } else {
      ByteArrayOutputStream bout = connection.createMessage(9004);
      connection.send(bout);
    }
    if (!flag) {
      slotNames[0] = "";
      slotNames[2] = "";
      slotNames[3] = "无";
      inputOptions = null;
      itemCounts[0] = 0;
      attachmentValues[0] = 0;
      itemQuantities[0] = 0;
      flagBuf[0] = 0;
      cursor = 1;
      focusIndex = 0;
      choiceIndex = 0;
    }
    switchScreen(36);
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

  private void setWorldActive(boolean active) {
    firstRun = active;
    inBattle = false;
    player.resetState();
    if (active) {
      switchScreen(24);
      return;
    }
    connection.stop();
  }

  public final void clearDialog() { showScreen((byte) 11); }

  public final void resetInput() {
    commError = true;
    cursorIndex = 0;
    GameState.waitTicks = 0;
  }

  public final void resetState() {
    attachPending = false;
    GameState.progress = 0;
    GameState.waitTicks = 0;
    GameState.progressGoal = 100;
    animating = false;
    busy = false;
    busy5 = false;
    editing = false;
    confirmOpen = false;
    switchScreen(4);
  }

  public final void startNewGame() {
    resetState();
    player.initNewGame();
    actionCode2 = 0;
    itemId = (short) (120000 / frameScale);
  }

  public final void setInput(String s) {
    guildName = s;
    showScreen((byte) 17);
  }

  public final void refreshPrompt() { showScreen(mode); }

  public final void setDialog(String text, byte type) {
    paused = false;
    animating2 = false;
    busy = true;
    dialogLines = UiPainter.wrapText(font, text, 200);
    dialogType = type;
    GameState.threadStarted = false;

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

      setTimedMessage(msg, title, ticks);
    } else if (dialogType != 2
            && dialogType != 0
            && dialogType != 6
            && dialogType != 4
            && dialogType != 7
            && dialogType != 8) {
      switchScreen(4);
    }
  }

  public final void setOptions(String s, String[] options) {
    paused = false;
    dialogOpen = true;
    dirFlag = 0;
    if (s != null) dialogLines = UiPainter.wrapText(font, s, 130);
    else dialogLines = null;
    labelsA = options;
  }

  public final void startWaitAnimation(boolean busyFlag, int duration) {
    int total = duration * (1000 / frameScale);
    animTotal = (byte) (total > 127 ? 127 : total);
    animStep = 0;
    animating2 = true;
    paused = true;
    busy4 = busyFlag;
  }

  public final void setList(String[] items, int id) {
    actionPending = true;
    menuLabels = items;
    menuIndex = 0;
    menuTargetId = id;
  }

  public final void setTimedMessage(String label, String hintText, int ticks) {
    if (ticks <= 0) {
      balance = ticks;
      setDialog(hintText, (byte) 0);
      return;
    }

    hint = label;
    animating = true;
    quantity = 0;
    balance = ticks;
  }

  public final void setDialogText(String text, boolean b) {
    dialogFlag = b;
    dialogLines2 = UiPainter.wrapText(font, text, 214);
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
      switchScreen(114);
    } else {
      return;
    }
  }

  public final void setTitle(String title, String contentText) {
    errorText = title;
    labelsA = UiPainter.wrapText(font, contentText, 100 + 110);
    bannerShown = true;
    paused = false;
    listScroll = 0;
    actionOffset = 0;
  }

  public final void setPromptType(byte b) {
    actionType = b;
    showScreen((byte) 8);
  }

  public final void showPanel(int screenId) { showScreen((byte) (screenId + 22)); }

  public static boolean isWithinRange(int x, int y, int radius) {
    return GraphicsUtil.distance(x, y, player.posX, player.posY) <= radius;
  }

  public final boolean isNearPoint(int x, int y) {
    return isWithinRange(x, y, 100);
  }

  public static boolean isWithin20(int x, int y) {
    return GraphicsUtil.distance(x, y, player.posX + (player.bodySize >> 1), player.posY) <= 20;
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

    if (player != null && player.gold > 0) {
      UiPainter.drawProgressBar(g, 0, 290, 240, 2, (player.exp * 240) / player.gold, -1, colors[25]);
    }

    Image menuBtn = assetBank.getImage(5);
    final int menuBtnX = 209;
    final int menuBtnY = 295;
    int btnW = menuBtn.getWidth();
    GraphicsUtil.drawRegion(g, menuBtn, 0, 0, btnW, menuBtn.getHeight(), 0, menuBtnX, menuBtnY, 20);

    if (isSoundAllowed() && isRectHighlighted(200, 296, btnW, menuBtn.getHeight())) {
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
      UiPainter.drawColorRect(g, 15 + i * 23, 296, 18, 18, 65538, colors[15]);

      if (cellTypes[offset + i] > 0) {
        ImagePack mp = panels[cellMeta[offset + i]];
        Image mi = mp.getImage(cellLayer[offset + i]);
        UiPainter.drawImageAt(g, 15 + i * 23 + 1, 297, mi, 20);
        if (edgeX[offset + i] > 0) {
          // Cooldown sweep clipped to the slot
          int cellX = 15 + i * 23;
          g.setClip(cellX, 296, 18, 18);
          g.setColor(3355443);
          g.fillArc(cellX - 13 + 9, 291, 28, 28, 90, arcSpeed * cooldowns[offset + i] / edgeX[offset + i]);
          g.setClip(0, 0, 240, 320);
        }
        if (currentScreen != 21 && isSoundAllowed()) {
          if (isRectHighlighted(15 + i * 23, 296, 18, 18)) {
            handleKey(DIGIT_KEYS[i]);
          }
        }
        if (cellMeta[offset + i] != 4) {
          drawDigits(
                  g,
                  panels[0].getImage(22),
                  itemX[offset + i],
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
      case 49:
        return 4;
      case 116:
      case 50:
        return 8;
      case 121:
      case 51:
        return 16;
      case 102:
      case 52:
        return 32;
      case 103:
      case 53:
        return 64;
      case 104:
      case 54:
        return 128;
      case 118:
      case 55:
        return 256;
      case 98:
      case 56:
        return 512;
      case 110:
      case 57:
        return 1024;
      case 117:
      case 42:
        return 2048;
      case 109:
      case 48:
        return 2;
      case 106:
      case 35:
        return 4096;
    }
    switch (gameAction) {
      case 2:
        return 32768;
      case 5:
        return 65536;
      case 1:
        return 8192;
      case 6:
        return 16384;
      case 8:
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
    MenuItem selected = (MenuItem) chatPanel.currentPage().entries.elementAt(focusedRow);
    MenuItem viewItem;
    if (selected.type == 0) {
      viewItem = new MenuItem(5, null, "查看",
              new StringBuffer().append("S:12215&").append(selected.type).append("&").append(2).append("&").append(selected.id)
              .toString(), 0, 0, 0, 0);
    } else {
      viewItem = new MenuItem(5, null, "查看",
              new StringBuffer().append("S:12215&").append(selected.type).append("&").append(selected.id).append("&").append(2)
              .toString(), 0, 0, 0, 0);
    }
    if (mainMenu.currentPage().commands.size() != 0) {
      mainMenu.currentPage().commands.setElementAt(viewItem, 0);
    }
  }

}
