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
    public static int frameRate = 90;
    public static String statusText = "0";
    public static final Font font = Font.getFont(64, 0, 8);//输出字体
    public static final byte fontHeight = (byte) font.getHeight();//文字的高度
    public static final byte charWidth = (byte) GameCanvas.font.charWidth('繁');
    public static ImagePack[] panels = new ImagePack[9];//图型资源集合
    public static Image backgroundImage;
    public static Image iconImage;
    public static Sprite mainMenu2;
    public static ImagePack assetBank = new ImagePack();
    public static ImagePack currentPanel;
    public static Sprite dialog;
    public static Sprite assetsAlt;
    public static Sprite accountLink;
    public static boolean online;
    public static boolean mapReady;
    private static boolean debugMode;
    public static boolean confirmShown;
    public static boolean lightsOn;
    public static boolean garbledText;
    public static boolean running;
    private static boolean firstRun = true;
    public static boolean newsShown;
    public static boolean editing;
    public static boolean quitting;
    public static boolean touchLocked;
    public static boolean showDurability;
    public static boolean selectingRole;
    public static boolean creatingRole;
    public static boolean deletingRole;
    public static byte soundVolume = 30;
    public static byte effectVolume = 6;
    public static byte musicVolume = 12;
    private static ChoiceGroup categoryChoice;
    public static int tickCounter;//画面次数
    public static int currentScreen = -1;//正在画面
    public static Graphics graphics;//画笔
    protected static MIDlet midlet;
    public static Vector chatLines = new Vector<>();
    public static int[] colors;
    static Image logoImage;
    private static ScriptVm menuHandler;
    static TileMap mapA;
    static PlayerUnit player;
    static Actor3[] actors;
    static Npc[] dests;
    static byte rowCount;
    private Command okCommand;
    public Command backCommand;
    private Command helpCommand;
    private Command insertTaskCommand;
    private Command acceptCommand;
    private Command exitCommand;
    private Command cancelCommand;
    public Form form;//输入框
    TextField nameField;
    //登录帐号,密码
    String account = "";
    String password = "";
    boolean flagSet;
    short cursor;
    byte slotIndex;
    byte cursorRow;
    byte cursorColumn;
    public short[][] gridData;
    String[] buffNames;
    byte buffCount = 0;
    public PageController mainMenu;
    public PageController chatPanel;
    public PageController infoView;
    short[] cellTypes;
    byte[] cellMeta;
    byte[] cellLayer;
    short[] itemX;
    public byte actionType = 4;
    private byte effectColor;
    private byte cursorTimer;
    private byte effectStep = 6;
    private short cursorX;
    private short cursorY;
    public static Vector chatLines2 = new Vector<>();
    public static Vector cacheVector = new Vector<>(200);
    byte stepCount = 0;
    ItemInfo[] items;
    public String[] slotNames = new String[16];
    String[] itemNames;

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
        cancelCommand = new Command("\u63d2\u5165\u989c\u8272", 3, 1);
        helpCommand = new Command("\u63d2\u5165\u8868\u60c5", 3, 1);
        acceptCommand = new Command("\u63d2\u5165\u7269\u54c1", 3, 1);
        insertTaskCommand = new Command("\u63d2\u5165\u4efb\u52a1", 3, 1);
        exitCommand = new Command("\u9884\u8bbe\u8bed\u53e5", 3, 1);
        backCommand = new Command("\u8fd4\u56de", 3, 1);
        if (optionsCount == 0) {
            categoryChoice = new ChoiceGroup("\u9891\u9053", 1, UiTextTables.channelChoices, null);
        }
        if (actionType != 1) {
            for (int indexA = 0; indexA < UiTextTables.channelChoiceKeys.length; ++indexA) {
                if (UiTextTables.channelKeys[actionType].equals(UiTextTables.channelChoiceKeys[indexA])) {
                    categoryChoice.setSelectedIndex(indexA, true);
                    break;
                }
            }
        }
        form.append(nameField);
        if (optionsCount == 0) {
            form.append(categoryChoice);
        }
        form.addCommand(okCommand);//按ok,即发送
        form.addCommand(cancelCommand);
        form.addCommand(helpCommand);
        form.addCommand(acceptCommand);
        form.addCommand(insertTaskCommand);
        form.addCommand(exitCommand);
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
        for (byte indexB = 0; indexB < PanelPainter.channelTabs.length; ++indexB) {
            if (!UiTextTables.channelKeys[channel].equals(UiTextTables.channelTabKeys[(indexB + this.chatPanel.tabOffset) % UiTextTables.channelTabKeys.length])) {
                continue;
            }
            for (int indexA = this.chatPanel.currentPage().lines.size() - 1; indexA >= 0; --indexA) {
                ItemData line = (ItemData) this.chatPanel.currentPage().lines.elementAt(indexA);
                this.form.append(new StringBuffer().append(line.code).append("\n").toString());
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
            PanelPainter.drawTitle(graphics, UiTextTables.itemPageTitles[canvas.stepCount - 1], titleColor, true);
            int rowStep = fontHeight + 2 + 4;
            canvas.selectRow(20, 0, false);
            PanelPainter.drawStrip(graphics, 15, 35 + rowStep * 3 + 10, 210, 25, colors[27]);
            PanelPainter.drawFrame(graphics, 3, 40 + rowStep * 4 + 20, 234, 320 - (35 + rowStep * 4) - 53);
            if (canvas.items != null && canvas.cursorRow * 9 + canvas.cursorColumn < canvas.items.length) {
                try {
                    PanelPainter.drawText(graphics, canvas.items[canvas.cursorRow * 9 + canvas.cursorColumn].title, 120, 48 + rowStep * 3, 17, true);
                    String[] lines;
                    if ((lines = PanelPainter.wrapText(font, canvas.items[canvas.cursorRow * 9 + canvas.cursorColumn].label, 200))[0].charAt(0) != '|') {
                        lines[0] = new StringBuffer().append(PanelPainter.colorCode((byte) 0)).append(lines[0]).toString();
                    }
                    PanelPainter.drawLines(graphics, 20, 41 + rowStep * 5, 320 - (35 + rowStep * 5) - 40, lines, 23, true);
                } catch (Exception ignored) {
                }
            }
            canvas.drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
        } else {
            int titleColor = colors[26];
            PanelPainter.drawTitle(graphics, "\u5feb\u6377\u952e\u914d\u7f6e", titleColor, true);
            drawHoverBox(graphics, 19 + this.slotIndex * 23, 60 + this.cursor * 23, true);
            for (byte indexA = 0; indexA < 2; ++indexA) {
                for (byte indexB = 0; indexB < 9; ++indexB) {
                    if (indexA == 0 && indexB != 8) {
                        drawDigits(graphics, panels[0].getImage(19), indexB + 1, 28 + indexB * 23, 68, panels[0].getImage(19).getWidth() / 12, 33);
                    }
                    int slotColor = colors[33];
                    PanelPainter.drawSlot(graphics, 19 + indexB * 23, 60 + indexA * 23, slotColor);
                    if (isSoundAllowed() && indexB != 8 && !touchLocked && isRectHighlighted(19 + indexB * 23, 60 + indexA * 23, 18, 18)) {
                        this.slotIndex = indexB;
                        this.cursor = indexA;
                    }
                    if (indexB != 8 && this.cellTypes[(indexA << 3) + indexB] > 0) {
                        PanelPainter.drawIcon(graphics, 19 + indexB * 23 + 1, 60 + indexA * 23 + 1, panels[this.cellMeta[(indexA << 3) + indexB]].getImage(this.cellLayer[(indexA << 3) + indexB]), 20);
                        if (this.cellMeta[(indexA << 3) + indexB] != 4) {
                            drawDigits(graphics, panels[0].getImage(22), this.itemX[(indexA << 3) + indexB], 19 + indexB * 23 + 23, 60 + indexA * 23 + 23, panels[0].getImage(22).getWidth() / 15, 40);
                        }
                    }
                }
                drawLabelOutlined(graphics, new StringBuffer().append("").append(indexA + 1).toString(), 212, 60 + indexA * 23 + 1, colors[26], 17, false);
            }
            //页面焦点方格
            drawHoverBox(graphics, 19 + this.slotIndex * 23, 60 + this.cursor * 23, false);
            PanelPainter.drawStrip(graphics, 12, 116, 216, 25, colors[27]);
            PanelPainter.drawFrame(graphics, 3, 157, 234, 135);
            if (this.cellTypes[(this.cursor << 3) + this.slotIndex] > 0) {
                drawLabelOutlined(graphics, this.slotNames[(this.cursor << 3) + this.slotIndex], 120, 119, colors[4], 17, false);
                String description = this.itemNames[(this.cursor << 3) + this.slotIndex];
                PanelPainter.drawLines(graphics, 20, 164, 122, PanelPainter.wrapText(font, description, 200), colors[4], false);
            }
            if (currentScreen == 310) {
                this.drawBackdropDialog("\u8bbe\u7f6e", "\u53d6\u6d88");
            } else {
                this.drawMainMenu();
            }

        }
    }

    private void drawSettingsPanel() {
        int labelColor = colors[36];
        final int titleColor = colors[5];
        PanelPainter.drawTitle(graphics, UiTextTables.loginLabels[0], titleColor, true);

        final int focusColor = colors[41];
        graphics.setColor(0xffffff);
        graphics.drawRect(120 - GameCanvas.font.stringWidth(UiTextTables.loginLabels[3]) / 2 - 15, 117, 10, 10);
        graphics.setColor(focusColor);
        if (debugMode) {
            graphics.fillRect(120 - GameCanvas.font.stringWidth(UiTextTables.loginLabels[3]) / 2 - 14, 118, 8, 8);
        }
        //点击切换勾选框
        if (isSoundAllowed() && isRectHighlighted(120 - GameCanvas.font.stringWidth(UiTextTables.loginLabels[3]) / 2 - 14, 118, 8, 8)) {
            debugMode = !debugMode;
        }

        this.drawLabelOutlined(graphics, UiTextTables.loginLabels[3], 120, 113, this.cursor == 2 ? focusColor : labelColor, 17, false);

        //勾选时密码以*显示, 未勾选时清空密码
        String masked;
        if (debugMode) {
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

        int fieldX = 20 + 2 + font.stringWidth(UiTextTables.loginLabels[1]);
        PanelPainter.drawInputField(graphics, 32 + 8 + 8, UiTextTables.loginLabels[1], this.account);
        PanelPainter.drawInputField(graphics, 32 + 8 + 8 + 32, UiTextTables.loginLabels[2], masked);

        if (this.cursor < 2) {
            int textWidth = this.cursor == 0 ? font.stringWidth(this.account) : font.stringWidth(masked);
            if (tickCounter / 3 % 2 == 0) {
                graphics.drawLine(fieldX + 5 + textWidth, 32 + 8 + 8 + (this.cursor << 5) + 2, fieldX + 5 + textWidth, 32 + 8 + 8 + (this.cursor << 5) + 18);
            }
        } // if(this.cursor < 2)

        if (isSoundAllowed()) {
            if (isRectHighlighted(60, 48, 170, 20)) {
                if (this.cursor == 0) {
                    this.handleKey(131072);
                } else {
                    this.cursor = 0;
                }
            } else if (isRectHighlighted(60, 80, 170, 20)) {
                if (this.cursor == 1) {
                    this.handleKey(131072);
                } else {
                    this.cursor = 1;
                }
            }
        }

        for (int indexB = 0; indexB < UiTextTables.loginOptions.length; ++indexB) {
            final int optionColor = this.cursor == indexB + 3 ? focusColor : labelColor;
            final int optionX = 60 + 120 * (indexB % 2);
            final int optionY = 130 + Offsets.lineHeight * (indexB / 2);
            final int touchMargin = Offsets.lineHeight << 1;
            this.drawLabelOutlined(graphics, UiTextTables.loginOptions[indexB], optionX, optionY, optionColor, 17, false);
            if (isSoundAllowed() && isRectHighlighted(optionX - touchMargin, optionY, 80, 20)) {
                if (this.cursor == indexB + 3) {
                    this.handleKey(131072);
                } else {
                    this.cursor = (byte) (indexB + 3);
                }
            }
        }

        this.drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    } // drawSettingsPanel

    public static int getColor(final byte index) {
        return colors[index];
    }

    private static void drawLoadingBar() {
        if (menuHandler != null && !GameLoader.loading) {
            menuHandler.step();
        }
        if (GameLoader.state == -1) {
            GameLoader.loading = false;
            GameLoader.active = false;
            return;
        }
        if (!GameLoader.loading && GameLoader.progress == 0) {
            try {
                GameLoader.start(0, false, null);
            } catch (Exception ex) {
                final Exception cause = ex;
                ex.printStackTrace();
            }
        }
        if (GameLoader.loading) {
            GameLoader.drawProgress(graphics, 90, 285);
            if (GameLoader.progress >= 100) {
                GameLoader.loading = false;
                GameLoader.active = false;
            }
        }
    }

    private void drawGameScreen() {
        rowCount = 0;
        final boolean mapShown;
        if (mapShown = (mapA != null && mapReady)) {
            mapA.paintMap(graphics, assetsAlt, this.gridData, player, cacheVector);
            if (player.progressTarget > 0) {
                player.drawProgress();
            }

            if (this.cursorTimer > 0) {
                //点击位置的闪光
                final int sparkColor = PanelPainter.paletteColor((int) this.effectColor);
                final byte timer = this.cursorTimer;
                final int baseX = this.cursorX - mapA.cameraX;
                final int baseY = this.cursorY - mapA.cameraY;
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
                drawEffectStep(this.cursorX + 12 - mapA.cameraX, this.cursorY - mapA.cameraY, 0, this.effectStep, this.effectColor);
                this.effectStep++;
            }
            for (int slot = 0; slot < mapA.labelCount; ++slot) {
                mapA.drawSpriteSlot(graphics, slot, true, assetsAlt, this.gridData);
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
                    final int mapWidth = mapA.cols * 3;
                    final int mapHeight = mapA.rows * 3;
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
                        PanelPainter.drawFramedBox(graphics1, 180, top, 60, panelHeight + 1, colors[50], colors[49]);
                    }
                    graphics1.setClip(181, top + 1, 58, panelHeight - 1);
                    if (minimapMode == 2 && logoImage != null) {
                        graphics1.drawImage(logoImage, originX, originY, 20);
                    }

                    for (int indexC = 0; indexC < mapA.labelCount; ++indexC) {
                        graphics1.setColor(tickCounter / 3 % 2 == 0 ? 0x3333FF : 0xFFFFFF);
                        graphics1.fillRect(
                                originX + mapA.labelTiles[indexC] % mapA.cols * 3,
                                originY + (mapA.labelTiles[indexC] / mapA.cols + 1) * 3,
                                3,
                                3);
                    } // for : indexC

                    if (dests != null) {
                        for (int indexC = 0; indexC < dests.length; ++indexC) {
                            if (dests[indexC] != null && dests[indexC].isActive() && dests[indexC].shown) {
                                int markColor = 0xff;
                                if (dests[indexC].country != 3 && dests[indexC].country != player.country) {
                                    markColor = 0xff0000;
                                } else {
                                    switch (dests[indexC].iconType) {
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
                                final int markX = originX + dests[indexC].tileIndex % mapA.cols * 3;
                                final int markY = originY + dests[indexC].tileIndex / mapA.cols * 3;
                                graphics1.setColor(markColor);
                                graphics1.fillRect(markX, markY, 3, 3);
                                final Image icon;
                                if (dests[indexC].iconType >= 0 && (icon = panels[0].getImage(34 + dests[indexC].iconType)) != null) {
                                    GraphicsUtil.drawRegion(graphics, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, markX, markY + icon.getHeight() / 2, 33);
                                }
                            }
                        } // for :indexC
                    }
                    if (Monster.instances != null) {
                        for (int indexE = 0; indexE < Monster.instances.length; ++indexE) {
                            if (Monster.instances[indexE] != null && Monster.instances[indexE].isVisible()) {
                                int markColor = 0xff0000;
                                if (player != null
                                        && Monster.instances[indexE] != null
                                        && player.country == Monster.instances[indexE].country) {
                                    markColor = 0x000010;
                                }
                                graphics1.setColor(markColor);
                                if (Monster.instances[indexE] != null && Monster.instances[indexE].alive && Monster.instances[indexE].hp > 0) {
                                    graphics1.fillRect(
                                            originX + Monster.instances[indexE].posX / 24 * 3,
                                            originY + Monster.instances[indexE].posY / 24 * 3,
                                            3,
                                            3);
                                }
                            }
                        }
                    }
                    if (actors != null) {
                        for (int indexD = 0; indexD < actors.length; ++indexD) {
                            if (player.hasFlag(1)) {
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
                            } else if (player.country != actors[indexD].country) {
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
                if (mapA.name != null) {
                    //滚动显示地图名字
                    if (tickCounter % 160 == 0) {
                        mapA.defaultWidth = 240;
                    }
                    mapA.defaultWidth--;
                    graphics1.setClip(179, top, 59, fontHeight);
                    drawLabel(graphics1, mapA.name, mapA.defaultWidth, top, (byte) 0, 20, true);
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
                        PanelPainter.textColor = PanelPainter.paletteColor(24);
                        PanelPainter.shadowColor = 0;
                        drawOutlinedText(graphics1, new StringBuffer().append("\u72af\u7f6a\u503c:").append(player.crimeValue).toString(), 235, infoY, PanelPainter.textColor, PanelPainter.shadowColor, 24, false);
                        infoY += fontHeight;
                    }
                    if (!player.statusNote.equals("")) {
                        drawLabelOutlined(graphics1, player.statusNote, 235, infoY, PanelPainter.paletteColor(0), 24, true);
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
            this.mainMenu.paint();
        }
        if (currentScreen == 24 && firstRun) {
            this.infoView.paint();
        }
        if (confirmShown && !quitting) {
            drawConfirmDialog();
        }
        if (mapShown) {
            drawMainMenu();
        }
        if (ConfigStore.settings != null && ConfigStore.settings.length > 1) {
            if (currentScreen == 4) {
                int chatRows;
                try {
                    chatRows = Integer.parseInt(UiTextTables.optionValues[7][ConfigStore.settings[8]]);
                } catch (Exception ex) {
                    chatRows = 3;
                }
                if (chatLines2.size() <= 0) {
                    chatRows = 0;
                }
                if (isSoundAllowed()) {
                    drawSoftKeyLabels(320 - (57 + chatRows * (2 + GameCanvas.fontHeight)), "\u83dc\u5355", "\u5feb\u6377");
                }
            }
            player.updateMove();
            player.updateState();
            return;
        }

    }
}
