import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);

    public static int frameRate = 90;
    public static final Font font = Font.getFont(0, 0, 0);
    public static final byte charWidth = (byte) font.charWidth('\u7e41');

    public static ImagePack[] panels = new ImagePack[9];

    public static Image gameBuffer;
    public static Sprite mainMenu2;

    public static ImagePack assetBank = new ImagePack();
    public static ImagePack currentPanel;
    static MusicPlayer dialogBox;
    public static Sprite dialog;
    public static Sprite assetsAlt;
    public static Sprite accountLink;
    public static boolean chatVisible;
    private static boolean debugMode;
    public static boolean busy;
    public static boolean confirmOpen2;
    private static boolean firstRun = true;
    public static boolean confirmOpen3;
    public static boolean busy3;
    public static boolean animating;
    public static boolean attachPending;
    public static boolean actionPending;
    public static byte fontSize = 12;
    public static int tickCounter;
    public boolean needsRedraw = true;
    public static int currentScreen = -1;
    static GameCanvas instance;
    static NetworkClient connection;
    String account = "";
    String password = "";
    short cursor;
    byte focusIndex;
    byte choiceIndex;
    byte cursorRow;
    byte cursorColumn;
    public int selectedItem;
    public String guildName;
    int actionCode;
    public PageController chatPanel;
    byte[] characterInfo = new byte[3];
    String inputText = "";
    byte stepCount = 0;
    byte itemCount2;
    Effect[] items;
    public String[] slotNames = new String[16];
    int[] equipSlots;
    private int quantity;
    private String[] menuLabels;
    private int menuTargetId;
    private byte menuIndex;
    private byte refineMode;

    final int resolveKey(int key) {
        int totalRows = this.itemCount2 / 9 + (this.itemCount2 % 9 > 0 ? 1 : 0);
        totalRows = totalRows > 2 ? totalRows : 2;

        switch (key) {
            case 8192:
                this.cursorRow--;
                if (this.cursorRow < 0) {
                    this.cursorRow = (byte) (totalRows - 1);
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.itemCount2) {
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

                if (this.cursorRow * 9 + this.cursorColumn >= this.itemCount2) {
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

                if (this.cursorRow * 9 + this.cursorColumn >= this.itemCount2) {
                    this.cursorColumn = (byte) (this.itemCount2 - this.cursorRow * 9 - 1);
                }

                tickCounter = 0;
                this.needsRedraw = true;
                break;
            case 65536:
                this.cursorColumn++;
                if (this.cursorColumn > 8) {
                    this.cursorColumn = 0;
                }

                if (this.cursorRow * 9 + this.cursorColumn >= this.itemCount2) {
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

    private void handleFireKey(int key) {
        chatPanel.handleKey(connection, key);

        switch (key) {
            case 131072:
            case 262144:
                if (this.chatPanel.getCurrentPage().entries.size() > 0) {
                    return;
                }
            case 2:
                this.chatPanel.navigating = true;
                if (this.chatPanel.navigating) {
                    if (this.chatPanel.currentIndex == 1 && this.chatPanel.getCurrentPage().entries.size() > 0) {
                        ItemData lab = (ItemData) this.chatPanel.getCurrentPage().entries
                                .elementAt(this.chatPanel.getCurrentPage().index);
                        String v;
                        if ((v = lab.code.substring(6, lab.code.indexOf(":"))).length() > 0) {
                            setPrompt((byte) 1, v, true);
                        }
                        return;
                    }
                    showMessage(PanelPainter.paletteOrder[this.chatPanel.currentIndex], "", true);
                }
                break;
            default:
                break;
        }

    }

    private void handleTabKey(int key, boolean sound) {
        switch (key) {
            case 8192:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = (byte) (UiTextTables.displaySettingLabels.length - 1);
                }

                if (!sound && this.cursor == 0) {
                    this.cursor = (byte) (UiTextTables.displaySettingLabels.length - 1);
                }
                break;
            case 16384:
                this.cursor++;
                if (this.cursor > UiTextTables.displaySettingLabels.length - 1) {
                    this.cursor = 0;
                }

                if (!sound && this.cursor == 0) {
                    this.cursor = 1;
                }
                break;
            case 32768:
                if (this.cursor == 0 && sound) {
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
                if (this.cursor == 0 && sound) {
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
                ConfigStore.save(sound);
                if (currentScreen == 5) {
                    openScreen(1);
                } else {
                    openScreen(112);
                }
                break;
            case 524288:
                if (currentScreen == 5) {
                    openScreen(1);
                } else {
                    openScreen(112);
                }
        }

        if ((key == 32768 || key == 65536) && this.cursor == 1) {
            createOffscreen();
        }

    }

    private void handleEquipKey(int key) {
        if (this.cursor == 3 && key != 8192 && key != 16384 && key != 524288 && key != 262144) {
            handleViewKey(115);
            return;
        }

        this.wrapCursor(key, this.characterInfo.length + 1);
        switch (key) {
            case 32768:
                --this.characterInfo[this.cursor];
                if (this.characterInfo[this.cursor] < 0) {
                    this.characterInfo[this.cursor] = (byte) (UiTextTables.chatMenuTable[this.cursor].length - 1);
                }

                switch (this.cursor) {
                    case 0:
                    case 1:
                    case 2:
                        GameLoader.actorRenderer.configureSlots(this.characterInfo[2], this.characterInfo[0], -1, -1, -1);
                        isRectHighlighted(this.characterInfo[2], this.characterInfo[1], this.characterInfo[0], GameLoader.actorRenderer.pathBuffer);
                        break;
                    default:
                        break;
                }
                return;
            case 65536:
                ++this.characterInfo[this.cursor];
                if (this.characterInfo[this.cursor] > UiTextTables.chatMenuTable[this.cursor].length - 1) {
                    this.characterInfo[this.cursor] = 0;
                }

                switch (this.cursor) {
                    case 0:
                    case 1:
                    case 2:
                        GameLoader.actorRenderer.configureSlots(this.characterInfo[2], this.characterInfo[0], -1, -1, -1);
                        isRectHighlighted(this.characterInfo[2], this.characterInfo[1], this.characterInfo[0], GameLoader.actorRenderer.pathBuffer);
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
                this.openScreen(9);
        }

    }

    private void handleUpgradeKey(int key) {
        if (attachPending) {
            if (actionPending) {
                if (key != 131072 && key != 262144) {
                    this.handleCursorKey(key);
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
                    this.handleCursorKey(key);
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
                    this.handleCursorKey(key);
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

    private void handleStoneKey(int key) {
        switch (key) {
            case 8192:
                this.cursor = (short) (this.cursor - 8 < 0 ? this.cursor : this.cursor - 8);
                break;
            case 16384:
                this.cursor = (short) (this.cursor + 8 >= PanelPainter.shortLayoutIndex.length ? this.cursor : this.cursor + 8);
                break;
            case 32768:
                --this.cursor;
                this.cursor = (short) (this.cursor < 0 ? 0 : this.cursor);
                break;
            case 65536:
                ++this.cursor;
                this.cursor = (short) (this.cursor >= PanelPainter.shortLayoutIndex.length ? PanelPainter.shortLayoutIndex.length - 1 : this.cursor);
                break;
            case 131072:
            case 262144:
                StringBuffer buffer = new StringBuffer();
                String[] names = this.slotNames;
                names[2] = buffer.append(names[2]).append(PanelPainter
                        .getColorByIndex(PanelPainter.shortLayoutIndex[this.cursor])).toString();
            case 524288:
                this.refreshPrompt();
        }

    }

    private void handleListKey2(int key) {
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
                    StringBuffer buffer = new StringBuffer();
                    String[] names = this.slotNames;
                    names[2] = buffer.append(names[2]).append("#3").append(selected <= 9 ? "0" : "").append(selected).toString();
                }

                this.focusIndex = 2;
            case 524288:
                this.refreshPrompt();
        }

    }

    public final void handleRewardKey(int key) {
        if (key == 131072 || key == 262144) {

            connection.forwardRequest(connection, "S:1" + actionCode + "&" + guildName + "&" + 0);
            resetState();
            animating = false;
            quantity = 0;

            instance.setDialogText("领取成功", true);
        } else {
            busy = false;
            animating = false;
            quantity = 0;
            paintScreen(21);
        }
    }

    private void handleTradeKey2(int key) {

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
                        connection.sendIndexed(0);
                        return;
                }
            } else {
                this.handleCursorKey(key);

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
                            connection.sendIndexed(selectedItem);
                        else {
                            setList(UiTextTables.menuEntries, -1);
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
                    connection.sendIndexed(this.items[index].itemId);

                    return;
                }

                if (index == -2) {
                    this.stepCount = 0;
                }
                return;
            }
        }
    }

    private void handleTabKey2(int key) {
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
                        showScreen((byte) 1);
                        return;
                    case 2:
                        debugMode = !debugMode;
                        toggleDebugView();
                        return;
                    case 3:
                        if (this.account.length() >= 2 && this.password.length() >= 2 && debugMode) {
                            confirmOpen2 = true;
                            GameLoader.phase = 3;
                            GameLoader.startLoad(true);
                        } else {
                            showScreen((byte) 1);
                        }
                        break;
                    case 4:
                        openScreen(111);
                        return;
                    case 5:
                        setDialog("该功能暂未开放！", (byte) 0);
                        return;
                    case 6:
                        openScreen(113);
                        return;
                    case 7:
                        openScreen(11);
                        break;
                    case 8:
                        openScreen(12);
                }
                break;
            case 524288:
                openScreen(1);
                break;
            default:
                if (this.cursor < 2) {
                    showScreen((byte) 1);
                }
        }

    }

}
