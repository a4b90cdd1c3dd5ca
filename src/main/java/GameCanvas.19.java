import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, GameConstants, SettingPresets, UiConstants {
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
    public static int frameRate = 90;
    public static String statusText = "0";
    private static String serverUrl = "http://wap.portal.example";
    public static final Font font;
    public static final byte charWidth = (byte) GameCanvas.font.charWidth('繁');
    public static Image backgroundImage;
    public static UiPanel mainMenu2;
    public static AssetBank assetBank = new AssetBank();
    static byte frameScale;
    byte countdownSeconds = 0;
    public static UiPanel dialog;
    public static UiPanel assetsAlt;
    public static UiPanel accountLink;
    public byte focusIndex2;
    public static boolean paused;
    public static boolean busy5;
    public static boolean chatVisible;
    public static boolean flagB;
    private static boolean debugMode;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean countdownActive;
    public static boolean confirmOpen;
    public static boolean busy2;
    public static boolean animating;
    public static boolean ready;
    public static byte columnWidth = 10;
    public static int tickCounter;
    public static boolean blink;
    public static int currentScreen = -1;
    public static Graphics graphics;
    protected static MIDlet midlet;
    private static boolean runAgain;
    private static Thread worker;
    static GameCanvas instance;
    static GameClient connection;
    static GameMap mapA;
    static Player player;
    static Actor[] actors;
    static SceneObject[] connections;
    Vector itemList = new Vector();
    private static short seedShort;
    public static long startTime;
    public static long elapsedTime;
    private static int delayCounter;
    String account = "";
    String password = "";
    String footerText = "";
    int accountLevel;
    byte accountType;
    String labelText = "";
    public int selectedItem;
    public int actionCode2;
    short[] itemY;
    byte[] itemFlags;
    byte itemCount;
    public short timeoutValue;
    public static Vector chatLines2 = new Vector();
    public String logBuffer = "";
    byte layerIndex;
    int[] itemCounts = new int[2];
    int[] attachmentValues = new int[12];
    byte[] itemGaugeValue = new byte[12];
    byte[] flagBuf = new byte[12];
    byte[] itemIds2 = new byte[12];
    short[] itemQuantities = new short[12];
    public String[] slotNames = new String[16];
    private byte[] pairBuf = new byte[6];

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

                if (tickCounter > 2147483647) tickCounter = 0;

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
                    NetSession.close();
                    worker = null;
                    try {
                        if (serverUrl != null && !serverUrl.equals("")) midlet.platformRequest(serverUrl);
                    } catch (Exception ignored) {
                    } finally {
                        midlet.notifyDestroyed();
                    }
                    break;
                }

                final long frameEnd = System.currentTimeMillis();
                final long elapsed = frameEnd - frameStart;
                if (elapsed > 0L) seedShort = (short) (1000L / elapsed);

                if (seedShort < 3 && (!paused || !busy || !confirmOpen || !SyncState.busy) && currentScreen == 4) {
                    if (focusIndex2 == 100) {
                        focusIndex2++;
                        boolean inRange = true;
                        for (int i = 0; i < GameSettings.settings.length; i++) {
                            if (SettingPresets.presets[2][i] != -1 && GameSettings.settings[i] != SettingPresets.presets[2][i]) {
                                inRange = false;
                                break;
                            }
                        }
                        if (!inRange)
                            setOptions("您当前的地图资源过高，将造成游戏延迟，是否减少资源以保证当前地图的流畅度？", new String[]{"暂时保存", "暂不保存", "进入设置"});
                    } else if (focusIndex2 < 100) {
                        focusIndex2++;
                    }
                }

                if (elapsed < frameScale) {
                    Thread.sleep(frameScale - elapsed);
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
            dos.writeBoolean(debugMode);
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
            dos.writeLong(startTime);
            dos.writeLong(elapsedTime);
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
        int category = actionCode2 / 1000;
        int index = actionCode2 % 1000;
        for (int i = 0; i < 5; i++) {
            switch (category) {
                case 1:
                    if (!forward) {
                        category++;
                        index = -1;
                    } else {
                        if (actors != null) {
                            for (int n = index + 1; n < actors.length; n++) {
                                if (actors[n].id != 0 && isWithinRange(actors[n].x, actors[n].y, 100) && Geometry.hitTest(actors[n].x, actors[n].y, actors[n].width, actors[n].height, mapA.cameraX, mapA.cameraY, 240, 320) && (actors[n].team != player.team || actors[n].isHostile() || player.isHostile())) {
                                    actionCode2 = 1000 + n;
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
                                if (actors[n].id != 0 && isWithinRange(actors[n].x, actors[n].y, 100) && Geometry.hitTest(actors[n].x, actors[n].y, actors[n].width, actors[n].height, mapA.cameraX, mapA.cameraY, 240, 320) && (actors[n].team == player.team && !actors[n].isHostile())) {
                                    actionCode2 = 5000 + n;
                                    return;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (Monster.all != null) {
                        if (!forward) {
                            category++;
                            index = -1;
                        } else {
                            for (int n = index + 1; n < Monster.all.length; n++) {
                                if (isWithinRange(Monster.all[n].x, Monster.all[n].y, 100) && Geometry.hitTest(Monster.all[n].x, Monster.all[n].y, Monster.all[n].width, Monster.all[n].height, mapA.cameraX, mapA.cameraY, 240, 320) && Monster.all[n].alive && Monster.all[n].hp > 0) {
                                    actionCode2 = 2000 + n;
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
                        if (connections != null) {
                            for (int n = index + 1; n < connections.length; n++) {
                                if (isWithinRange(connections[n].x, connections[n].y, 100) && Geometry.hitTest(connections[n].x, connections[n].y, connections[n].width, connections[n].height, mapA.cameraX, mapA.cameraY, 240, 320)) {
                                    actionCode2 = 4000 + n;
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
                                DroppedItem entry;
                                if ((entry = (DroppedItem) itemList.elementAt(n)).id == index) {
                                    start = n;
                                    break;
                                }
                            }
                        }
                        for (int i2 = start + 1; i2 < itemList.size(); i2++) {
                            final MapEntity entry;
                            if (isWithinRange((entry = (DroppedItem) itemList.elementAt(i2)).x, entry.y, 100) && Geometry.hitTest(entry.x, entry.y, entry.width, entry.height, mapA.cameraX, mapA.cameraY, 240, 320)) {
                                actionCode2 = 3000 + entry.id;
                                return;
                            }
                        }
                    }
                    break;
            }
            ++category;
            index = -1;
        }
        actionCode2 = 0;
    }

    public final void commitSelection() {
        int targetSlot = 0;
        int targetType = 0;
        byte targetId = 0;

        if (itemFlags[itemCount] == 5) {
            connection.sendTarget(itemCount, 0, 0);
            return;
        }
        if (itemFlags[itemCount] == 4) {
            connection.sendTarget(itemCount, 0, 0);
            return;
        }

        switch (actionCode2 / 1000) {
            case 0:
                targetType = 2;
                targetId = player.serverIndex;
                break;
            case 1:
            case 5:
                if (itemFlags[itemCount] == 2 && (actors[actionCode2 % 1000].team != player.team || actors[actionCode2 % 1000].isHostile())) {
                    connection.sendTarget(itemCount, 0, player.id);
                    return;
                }
                targetSlot = actors[actionCode2 % 1000].id;
                targetType = 1;
                targetId = actors[actionCode2 % 1000].serverIndex;
                break;
            case 2:
                if (itemFlags[itemCount] == 2 || itemFlags[itemCount] == 0) {
                    connection.sendTarget(itemCount, 0, player.id);
                    return;
                }
                targetSlot = actionCode2 % 1000;
                targetType = 0;
                targetId = Monster.all[actionCode2 % 1000].serverIndex;
                break;
            default:
                if (itemFlags[itemCount] == 2 || itemFlags[itemCount] == 0) {
                    connection.sendTarget(itemCount, 0, player.id);
                    return;
                }
                break;
        }

        connection.sendTarget(itemCount, actionCode2 / 1000, targetSlot);
        connection.sendAction(0, player.serverIndex, targetType, targetSlot, targetId, 3, itemY[itemCount]);
    }

    public static void showErrorAlert(String message) {
        final Alert alert = new Alert("错误", message, null, AlertType.WARNING);
        alert.setTimeout(3000);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public final void resumeDisplay() {
        worker.start();
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected final void hideNotify() {
        GameApp.paused = true;
        focusIndex2 = 0;
        dialogOpen = false;
    }

    protected final void showNotify() {
        GameApp.paused = false;
        focusIndex2 = 0;
        dialogOpen = false;
        clearSelections();
    }

    public final void clearSelections() {
        trimVector(chatLines2, 2);
        if (player != null) {
            player.effects.removeAllElements();
        }
        if (Monster.all != null) {
            for (int i = 0; i < Monster.all.length; i++) {
                Monster.all[i].effects.removeAllElements();
            }
        }
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].effects.removeAllElements();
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
            busy5 = true;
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
            flagBuf[i] = 0;
            itemGaugeValue[i] = 0;
            itemIds2[i] = 0;
            itemQuantities[i] = 0;
            if (i < 6) {
                pairBuf[i] = 0;
            }
        }

        boolean found = false;

        for (int i = 0; i < columnWidth; i++) {
            if (actors[i].visible && selectedItem == actors[i].id) {
                logBuffer = actors[i].name;
                found = true;
                break;
            }
        }

        if (!found) {
            drawOptionDialog("找不到交易对象。", (byte) 0);
        }
    }

    public static void removeItem(DroppedItem item) {
        instance.itemList.removeElement(item);
        instance.actionCode2 = 0;
        paused = false;
    }

    private static String firstToken(String text) {
        String[] parts;

        return (parts = StringUtil.split(text, "/".trim())) != null ? parts[0] : text;
    }
}
