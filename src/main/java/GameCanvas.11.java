import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable,
        CommandListener, IdList, Tickable, Offsets {
 
    public static final String version = "build-1.20".substring("build-1.20"
            .indexOf('-') + 1);
 
    public static int frameRate = 90;
 
    public static String statusText = "0";
 
    public static final Font font;
 
    public static final byte charWidth = (byte) GameCanvas.font.charWidth('繁');
 
    public static ImagePack[] panels = new ImagePack[9];
 
    public static Image backgroundImage;
    public static Image iconImage;
    public static Sprite dialog;
    public static Sprite overlay;
 
    public static boolean paused;
 
    public static boolean busy5;
 
    public static boolean busy;
 
    public static boolean confirmOpen;
 
    private static boolean firstRun = true;
 
    public static boolean busy2;
 
    public static boolean editing;
 
    public static int currentScreen = -1;
 
    public static boolean confirmOpen3;
 
    public static boolean animating;
    public static boolean confirmed;
    public static boolean actionPending;
 
    private byte sideMenuSelectionIndex;
 
    private static boolean bannerShown;
 
    static GameMessageHandler connection;
 
    static TileMap mapA;
 
    static TileMap actionHandler;
 
    static PlayerUnit player;
 
    static Actor3[] actors;
 
    static Npc[] connections;
 
    public static Vector cacheVector = new Vector(200);
 
    public int coinCount;
 
    int offsetY;
 
    Vector itemList = new Vector();
 
    byte focusIndex;
 
    byte cursorRow;
 
    byte cursorColumn;
 
    public PageController chatPanel;
 
    String[] names;
 
    byte[] dataA;
 
    byte[] dataB;
 
    byte[] dataC;
 
    short[] dataShorts;
 
    byte itemCount2;
 
    Effect[] items;
 
    byte layerIndex;
 
    int[] itemCounts = new int[2];
 
    int[] attachmentValues = new int[12];
 
    byte[] itemGaugeValue = new byte[12];
 
    byte[] flagBuf = new byte[12];
 
    byte[] itemIds2 = new byte[12];
 
    short[] itemQuantities = new short[12];
 
    public String[] slotNames = new String[16];
 
    private byte[] pairBuf = new byte[6];
 
    private String[] menuLabels;
 
    private int menuTargetId;
 
    private byte menuIndex;
 
    private byte listScroll;
 
    // Key handling for the trade screen: row 0 is money, rows 1-2 the offered slots,
    // rows from 3 on the own inventory (9 per row).
    private void handleTradeKey(int key) {
        if (editing) {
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
                        itemGaugeValue[slot] = items[index].spriteIndex;
                        flagBuf[slot] = items[index].frame;
                        itemIds2[slot] = items[index].kind;
                        itemQuantities[slot] = (short) digit;
                        pairBuf[slot] = (byte) index;
                        items[index].tag -= digit;
                        return;
                    }
                }
            }
        } else if (confirmOpen) {
            if (key == 131072 || key == 262144) {
                confirmOpen = false;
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
                        flagBuf[i] = 0;
                        itemGaugeValue[i] = 0;
                        itemIds2[i] = 0;
                        itemQuantities[i] = 0;
                        pairBuf[i] = 0;
                    }
                } else if (menuLabels[menuIndex].equals("锁定")) {
                    actionPending = true;
                    layerIndex++;
                    connection.setLocked(true);
                } else if (menuLabels[menuIndex].equals("解锁")) {
                    actionPending = true;
                    layerIndex--;
                    connection.setLocked(false);
                } else if (menuLabels[menuIndex].equals("交易")) {
                    if (layerIndex != 11) {
                        setDialogText("只要交易双方都锁定后,才可以进行 '交易' 操作!", true);
                        return;
                    }
                    connection.confirmTrade((byte) 1);
                } else if (menuLabels[menuIndex].equals("查看") && menuTargetId > 0) {
                    connection.send(connection, new StringBuffer().append(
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
                handleMenuKey(key);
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
                if ((cursorRow - 3) * 9 + cursorColumn >= itemCount2) {
                    cursorRow = (byte) (lastRow + 2);
                    if ((cursorRow - 3) * 9 + cursorColumn >= itemCount2) {
                        cursorColumn = (byte) (itemCount2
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
                if ((cursorRow - 3) * 9 + cursorColumn >= itemCount2) {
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
                if ((cursorRow - 3) * 9 + cursorColumn >= itemCount2) {
                    cursorColumn = (byte) (itemCount2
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
                if ((cursorRow - 3) * 9 + cursorColumn >= itemCount2) {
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
                    setTimedMessage("请输入要交易的金额:", "你身上的余额不足.", offsetY);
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
                        itemGaugeValue[(cursorRow - 1) * 3 + cursorColumn] = 0;
                        flagBuf[(cursorRow - 1) * 3 + cursorColumn] = 0;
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
                        final String bindStr = new StringBuffer().append("已绑定")
                                .append(items[index].slot).toString();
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
                                    itemGaugeValue[slot] = items[index].spriteIndex;
                                    flagBuf[slot] = items[index].frame;
                                    itemQuantities[slot] = items[index].tag;
                                    items[index].tag = 0;
                                    pairBuf[slot] = (byte) index;
                                    break;
                                }
                            }
                        } else if (items[index].tag > 1) {
                            setTimedMessage("请输入要交易物品的数量:", "没有足够的物品数量.",
                                    items[index].tag > 99 ? 99 : (int) items[index].tag);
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
                            "交易" }, idx >= items.length ? -1 : (int) (items[idx].tag > 0 ? items[idx].itemId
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
            chatPanel.getPage().close();
            break;
        }
    }
 
    private void handleDetailKey(int key) {
        switch (key) {
        case 32768:
            break;
        case 65536:
            break;
        case 8192:
            break;
        case 16384:
            break;
        case 131072:
            break;
        case 262144:
            break;
        case 524288:
            actionHandler = null;
            showScreen(24);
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
        animating = false;
        paused = false;
        busy2 = false;
        editing = false;
        if (Monster.monsters != null) {
            for (int i = 0; i < Monster.monsters.length; i++) {
                Monster.monsters[i].release();
                Monster.monsters[i] = null;
            }
            Monster.monsters = null;
        }
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].release();
            }
        }
        if (connections != null) {
            for (int i = 0; i < connections.length; i++) {
                connections[i].visible = false;
                connections[i] = null;
            }
            connections = null;
        }
        cacheVector.removeAllElements();
        cacheVector.addElement(player);
        names = null;
        dataA = null;
        dataC = null;
        dataB = null;
        dataShorts = null;
        mapA.labelCount = 0;
        itemList.removeAllElements();
        clearChat(flag);
        System.gc();
    }
 
}
