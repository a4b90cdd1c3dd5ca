import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
        implements Runnable, CommandListener, IdList, Tickable, Offsets {

    public final static String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
    public static int frameRate = 90;
    public static String statusText = "0";
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final byte charWidth = (byte) font.charWidth('\u7e41');
    public static Image backgroundImage;
    static byte frameScale;
    public static Sprite dialog;
    public static Sprite assetsAlt;
    public static Sprite accountLink;
    public static boolean paused, busy5, busy, confirmOpen;
    private static boolean firstRun = true;
    public static boolean busy2;
    public static boolean confirmed;
    public static boolean actionPending;
    public static boolean handled;
    public static boolean buildChatForm;
    public static boolean inBattle;
    public static int currentScreen = -1;
    public static Graphics graphics;
    protected static MIDlet midlet;
    static GameMessageHandler connection;
    private static ScriptVm menuHandler;
    static PlayerUnit player;
    static Actor3[] actors;
    private static int recordId;

    private String[] fieldLabels;
    private String[] fieldValues;
    private byte itemCount3;
    short cursor;
    byte focusIndex;
    private byte dragX;
    private byte dragY;

    public int selectedItem;
    public int actionCode2;
    public PageController chatPanel;
    short[] cellTypes;
    byte[] cellMeta;
    byte[] cellLayer;
    byte[] cellAlpha;
    short[] cooldowns;
    byte[] edgeFlags;
    short[] itemX;
    byte[] itemFlags;
    byte itemCount;
    public boolean awaitingTarget;
    int[] itemCounts;
    int[] attachmentValues;
    public String[] slotNames;
    int attachmentFee;
    private String[] menuLabels;
    private int menuTargetId;
    private byte menuIndex;

    public static final int[] DIGIT_KEYS = {
        1 << 2,  1 << 3,  1 << 4,  1 << 5,  1 << 6,  1 << 7,
        1 << 8,  1 << 9,  1 << 10, 1 << 11, 1 << 1,  1 << 12
    };
    private short arcSpeed;

    {
        arcSpeed = 450;
        slotNames = new String[16];
        attachmentValues = new int[12];
        itemCounts = new int[2];

    }

    private void handleMailAction() {
        switch (menuIndex) {
            case 0:
                if (attachmentValues[0] > 0) {
                    connection.sendCommand(connection, "S:12215&0&2&" + attachmentValues[0]);
                }
                break;
            case 1:
                if (itemCounts[0] > 0) {
                    connection.sendCommand(connection, "S:13202&2&" + attachmentValues[2] + "&" + attachmentValues[1]);
                } else {
                    setDialogText("\u8fd9\u5c01\u4fe1\u6ca1\u6709\u5b58\u653e\u91d1\u94b1.", true);
                }
                break;
            case 2:
                if (attachmentFee > 0) {
                    setDialog("\u6536\u53d6\u8be5\u7269\u54c1,\u5c06\u88ab\u6263\u9664" + attachmentFee
                            + "\u91d1\u94b1,\u4f60\u786e\u5b9a\u8981\u6536\u53d6\u8be5\u7269\u54c1\u5417?", (byte) 2);
                }
                if (attachmentValues[0] > 0) {
                    connection.sendCommand(connection, "S:13202&3&" + attachmentValues[2] + "&" + attachmentValues[1]);
                } else {
                    setDialogText("\u8fd9\u5c01\u4fe1\u6ca1\u6709\u9644\u4ef6.", true);
                }
                break;
            case 3:
                connection.sendCommand(connection, "S:13202&1&" + attachmentValues[2] + "&" + attachmentValues[1]);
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
                connection.sendCommand(connection, "S:13202&0&" + attachmentValues[2] + "&" + (attachmentValues[1] - 1));
                break;
            case 5:
                connection.sendCommand(connection, "S:13202&0&" + attachmentValues[2] + "&" + (attachmentValues[1] + 1));
                break;
            case 6:
                appendLog(slotNames[1], false);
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

    private static void saveString(String str) {
        if (menuHandler == null) {
            return;
        }
        if (!menuHandler.idle) {
            flushStore();
        }
        menuHandler.reset();
        recordId = menuHandler.loadScript(str);
        menuHandler.setSpeed(recordId, 0);
        menuHandler.resume();
    }

    public static void saveBytes(byte[] data) {

        if (menuHandler == null) {
            return;
        }
        if (!menuHandler.idle) {
            flushStore();
        }
        try {
            menuHandler.reset();
            recordId = menuHandler.loadScriptFromBytes(data);
            menuHandler.setSpeed(recordId, 0);
            menuHandler.resume();
        } catch (Exception e) {
        }
    }

    public static void flushStore() {
        if (menuHandler == null) {
            return;
        }
        if (menuHandler.idle) {
            return;
        }

        menuHandler.stop();
        menuHandler.haltScript(recordId);
        menuHandler.unloadScript(recordId);

    }

    private void handleKeyAction(int msgCode) {
        if (confirmOpen) {
            return;
        }

        slots: {
            try {
                int touching = msgCode;
                GameCanvas panel = this;

                if (actionPending) {
                    if ((touching == 1 << 17) || (touching == 1 << 18)) {
                        actionPending = false;
                        if (panel.menuLabels[panel.menuIndex].equals("\u89c2\u5bdf")) {
                            connection.sendCommand(connection, "S:12215&12&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u4ea4\u53cb")) {
                            connection.sendCommand(connection, "S:12207&0&0&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u7ec4\u961f")) {
                            connection.sendCommand(connection, "S:12903&0&" + panel.menuTargetId);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u79c1\u804a")) {
                            setPrompt((byte) 1, actors[panel.actionCode2 % 1000].name.substring(3), true);
                        } else if (panel.menuLabels[panel.menuIndex].equals("\u4ea4\u6613")) {
                            panel.selectedItem = panel.menuTargetId;
                            connection.sendCommand(connection, "S:13101&0&" + panel.menuTargetId);
                        }
                        handled = false;
                    } else {
                        panel.handleCursorKey(msgCode);
                    }
                    return;
                }
            } catch (Exception e) {
                break slots;
            }

            try {
                // the first eight digit keys pick a quick slot; the second bar uses slots 8..15
                for (int idx = 0; idx < 8; idx++) {
                    if (msgCode == DIGIT_KEYS[idx]) {
                        byte slot = (byte) (ConfigStore.settings[0] == 0 ? idx : idx + 8);
                        try {
                            byte shopIdx = slot;
                            GameCanvas cart = this;

                            if (cart.cellTypes[shopIdx] > 0) {
                                slotAction:
                                switch (cart.cellMeta[shopIdx]) {
                                    case 4: {
                                        if (!player.shouldWait(true)) {
                                            byte badgeId = shopIdx;
                                            GameCanvas scene = cart;
                                            boolean castNow = false;
                                            int nextState = 3;

                                            if ((scene.itemFlags[badgeId] == 4 || scene.itemFlags[badgeId] == 0)
                                                    && (scene.actionCode2 / 1000 == 5 && actors[scene.actionCode2 % 1000].isDefeated()
                                                    || scene.actionCode2 / 1000 == 2
                                                    || scene.actionCode2 / 1000 == 1)) {
                                                castNow = true;
                                            }
                                            if (scene.itemFlags[badgeId] == 5 || scene.itemFlags[badgeId] == 4) {
                                                castNow = true;
                                            } else {
                                                switch (scene.actionCode2 / 1000) {
                                                    case 0:
                                                        if (scene.cellTypes[badgeId] >= 3062 && scene.cellTypes[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.itemFlags[badgeId] == 1) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        castNow = true;
                                                        break;

                                                    case 1:
                                                    case 5:
                                                        if (scene.cellTypes[badgeId] >= 3062 && scene.cellTypes[badgeId] <= 3071) {
                                                            if (actors[scene.actionCode2 % 1000].team == player.country
                                                                    && (player.isDefeated()
                                                                    || actors[scene.actionCode2 % 1000].isDefeated()
                                                                    || !actors[scene.actionCode2 % 1000].isEnemy())) {
                                                                scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                                break slotAction;
                                                            }
                                                            if (actors[scene.actionCode2 % 1000].team != player.country) {
                                                                scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                                break slotAction;
                                                            }
                                                        } else if (actors[scene.actionCode2 % 1000].isEnemy()
                                                                && (actors[scene.actionCode2 % 1000].team != player.country
                                                                || actors[scene.actionCode2 % 1000].isEnemy())) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }

                                                        player.faceToward(actors[scene.actionCode2 % 1000].posX, actors[scene.actionCode2 % 1000].posY);
                                                        if (scene.itemFlags[badgeId] == 1
                                                                && !player.isDefeated()
                                                                && player.country == actors[scene.actionCode2 % 1000].team
                                                                && !actors[scene.actionCode2 % 1000].isDefeated()) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u8fd9\u4e2a\u5bf9\u8c61\u4f7f\u7528\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.itemFlags[badgeId] == 0) {
                                                            castNow = true;
                                                        }
                                                        if (!castNow) {
                                                            castNow = isWithinRange(actors[scene.actionCode2 % 1000].posX,
                                                                    actors[scene.actionCode2 % 1000].posY, scene.cellAlpha[badgeId]);
                                                        }
                                                        if (!castNow) {
                                                            nextState = 1;
                                                        }
                                                        break;

                                                    case 2:
                                                        if (scene.itemFlags[badgeId] == 4 || scene.itemFlags[badgeId] == 0) {
                                                            castNow = true;
                                                        } else if (scene.cellTypes[badgeId] >= 3062 && scene.cellTypes[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        } else {
                                                            player.faceToward(Monster.monsters[scene.actionCode2 % 1000].posX, Monster.monsters[scene.actionCode2 % 1000].posY);
                                                            if (Monster.monsters[scene.actionCode2 % 1000].team != player.country) {
                                                                castNow = isWithinRange(Monster.monsters[scene.actionCode2 % 1000].posX, Monster.monsters[scene.actionCode2 % 1000].posY, scene.cellAlpha[badgeId]);
                                                                nextState = 0;
                                                            } else {
                                                                return;
                                                            }
                                                        }
                                                        break;

                                                    case 3:
                                                    case 4:
                                                        if (scene.cellTypes[badgeId] >= 3062 && scene.cellTypes[badgeId] <= 3071) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        if (scene.itemFlags[badgeId] == 1) {
                                                            scene.setDialogText("\u4e0d\u80fd\u5bf9\u76ee\u6807\u65bd\u653e\u8be5\u6280\u80fd\uff01", false);
                                                            break slotAction;
                                                        }
                                                        castNow = true;
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }

                                            if (scene.itemX[badgeId] > player.sprite) {
                                                scene.setDialogText("\u6cd5\u529b\u503c\u4e0d\u8db3\uff01", false);
                                            } else if (scene.cooldowns[badgeId] > 0) {
                                                scene.setDialogText("\u8be5\u6280\u80fd\u5c1a\u672a\u51b7\u5374\uff01", false);
                                            } else {
                                                if (player.hasStatus(26)) {
                                                    scene.setDialogText("\u6c89\u9ed8\u72b6\u6001\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\uff01", false);
                                                } else if (scene.edgeFlags[badgeId] == -1) {
                                                    player.startInteraction();
                                                } else {
                                                    scene.itemCount = badgeId;
                                                    if (castNow) {
                                                        scene.awaitingTarget = false;
                                                        player.setCommand((byte) nextState, scene.cellAlpha[badgeId]);
                                                        player.attackTarget((scene.edgeFlags[badgeId] * 1000) / frameScale, true);
                                                    } else {
                                                        // no target in reach yet: wait for one to be picked
                                                        scene.awaitingTarget = true;
                                                        player.setCommand((byte) nextState, scene.cellAlpha[badgeId]);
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
                                        } else if (cart.itemX[shopIdx] <= 0) {
                                            cart.setDialogText("\u8be5\u7269\u54c1\u6570\u91cf\u4e0d\u8db3\uff01", false);
                                        } else {
                                            switch (cart.cellLayer[shopIdx]) {
                                                case 0:
                                                case 9:
                                                    if (cart.cellMeta[shopIdx] == 2) {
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
                                                    if (cart.cellMeta[shopIdx] == 2) {
                                                        cart.arcSpeed = 360;
                                                        if (player.sprite >= player.sprite2) {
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
                                            connection.sendItemUse(shopIdx, cart.actionCode2 / 1000, cart.actionCode2 % 1000);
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

        switch (msgCode) {
            case 1 << 1:
                busy5 = true;
                chatPanel.getCurrentPage().refresh();
                openScreen(23);
                break;
            case 1 << 10:
                ConfigStore.settings[0] = (byte) (ConfigStore.settings[0] == 0 ? 1 : 0);
                ConfigStore.restoreState(1, true);
                break;
            case 1 << 11:
                setChatVisible(true);
                break;
            case 1 << 12:
                setChatVisible(false);
                break;
            case 1 << 18:
                setWorldActive(true);
                break;
            case 1 << 19:
                if (!player.showPathHint) {
                    setWorldActive(false);
                    break;
                }
                player.showPathHint = false;
                break;
            default:
                break;
        }
        player.handleAction(msgCode);
    }

    private void handleNavKey(int msgCode) {
        switch (msgCode) {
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
                    ConfigStore.applyOverrides(Tickable.dataLists[ConfigStore.settings[1]]);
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
                    ConfigStore.applyOverrides(Tickable.dataLists[ConfigStore.settings[1]]);
                    return;
                }
                break;
            }
            case 1 << 17:
            case 1 << 18:
                if (currentScreen != 122) {
                    ConfigStore.restoreState(0, true);
                } else {
                    currentScreen = 24;
                    if (!firstRun) {
                        resetState();
                    }
                }
                for (int init = 0; init < Tickable.dataLists[3].length; ++init) {
                    Tickable.dataLists[3][init] = -1;
                }
                return;
            case 1 << 19:
                if (Tickable.dataLists[3][2] != -1) {
                    ConfigStore.applyOverrides(Tickable.dataLists[3]);
                }
                for (int init2 = 0; init2 < Tickable.dataLists[3].length; ++init2) {
                    Tickable.dataLists[3][init2] = -1;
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

    private void handleToggleKey(int keyCode) {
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
                        openScreen(233);

                        break;
                    case 1:
                        openScreen(234);
                        break;
                    default:
                        break;
                }

                return;

            case 1 << 19:
                openScreen(230);

                break;
            default:
                break;
        }
    }

    private void handleTopicKey2(int keyCode) {
        switch (keyCode) {
            case 1 << 13:
                dragY = (byte) (--dragY < 0 ? 4 : dragY);
                return;

            case 1 << 14:
                dragY = (byte) (++dragY > 4 ? 0 : dragY);
                return;

            case 1 << 17:
                openScreen(235);
                return;

            case 1 << 18:
                if (itemCount3 <= 0) {
                    setDialog("\u60a8\u8fd8\u672a\u6dfb\u52a0\u9009\u9879,\u8bf7\u91cd\u65b0\u6dfb\u52a0\u3002", (byte) 0);
                    return;
                }
                int status1 = 0;

                for (int i = 0; i < fieldLabels.length; i++) {
                    if (fieldLabels[i].length() > 0) {
                        status1++;
                    }
                }

                if (status1 < 2) {
                    setDialog("\u60a8\u81f3\u5c11\u9700\u8981\u6dfb\u52a02\u4e2a\u9009\u9879\u3002", (byte) 0);
                    return;
                }
                setDialog("\u60a8\u5df2\u7ecf\u6dfb\u52a0 \u4e86" + status1
                        + "\u4e2a\u9009\u9879\uff0c\u662f\u5426\u53d1\u5e03\u8bdd\u9898?", (byte) 2);
                return;

            case 1 << 19:
                {
                    openScreen(232);

                    for (int i = 0; i < fieldLabels.length; i++) {
                        fieldLabels[i] = fieldValues[i] = "";
                    }

                    itemCount3 = 0;
                    dragY = 0;
                    dragX = 0;
                }
                break;
            default:
                break;
        }
    }

}
