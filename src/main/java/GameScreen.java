import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * One page of a PageController menu.
 * listItems: entries (ItemData kind 6: text, name = title, label = action or argument,
 * flags = mask of the page commands allowed on it, actions = per-command actions of a "DYREQ&" entry).
 * menuItems: page commands (ItemData kind 5: text = label, label = action).
 * Actions: "S:..." is sent with forwardRequest ("&" at the end takes the entry's argument),
 * "L:n" switches to screen n, "F:d[n]" shows page n of the controller (n missing: the entry's argument).
 */
public final class GameScreen implements CommandListener {
    private static final int UP = 0x2000;
    private static final int DOWN = 0x4000;
    private static final int LEFT = 0x8000;
    private static final int RIGHT = 0x10000;
    private static final int FIRE = 0x20000;
    private static final int LSK = 0x40000;
    private static final int RSK = 0x80000;
    private static final int STAR = 0x800;
    private static final int POUND = 0x1000;
    private static final int TOP = 44;
    private static final int BOTTOM = 288;

    public Vector menuItems = new Vector();
    public Vector listItems = new Vector();
    public byte type;
    public Form form;
    public String name;
    public byte mapSelected;
    public PageController pageController;
    public byte cursorIndex;
    public int countdown;
    public String starCommand = "";
    public String poundCommand = "";
    public int initialSelection;
    public byte selectedItemIndex = -1;
    public ItemData selectedItem;
    /** the command menu of the page is open */
    public boolean commandMenuOpen;

    private String text;
    private String backCommand;
    private String[] textLines;
    private String[] columns;
    private byte[] widths;
    private String[] labels;
    private Vector menu = new Vector();
    private byte menuCursor;
    private ItemData menuEntry;
    private int top;
    private int scroll;
    private int maxScroll;
    private boolean formShown;

    public GameScreen(byte type, String menuLabel, String text, String backCommand) {
        this.type = type;
        this.name = menuLabel;
        this.text = text == null ? "" : text;
        this.backCommand = backCommand;
        if (type == 28) {
            form = new Form(menuLabel);
        }
    }

    public void init(PageController owner) {
        pageController = owner;
        textLines = text.length() > 0 ? PanelPainter.wrapText(GameCanvas.font, text, 200) : null;
        int n = listItems.size();
        if (type == 4 && cursorIndex >= n - 2) {
            cursorIndex = (byte) (n - 1);
        }
        if (cursorIndex >= n) {
            cursorIndex = (byte) (n - 1);
        }
        if (cursorIndex < 0) {
            cursorIndex = 0;
        }
    }

    /** true: the page is shown (again); false: it is left. Both close the command menu. */
    public void resetState(boolean show) {
        commandMenuOpen = false;
        scroll = 0;
        if (show) {
            formShown = false;
            if (type == 4 && listItems.size() > 0) {
                cursorIndex = (byte) (listItems.size() - 1);
            }
        }
    }

    public void setColumns(String[] columns, byte[] widths) {
        this.columns = columns;
        this.widths = widths;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void markSelectedItem() {
        selectedItemIndex = (byte) listItems.indexOf(selectedItem);
    }

    public static void centerViewport(TileMap map, int x, int y) {
        if (map == null) {
            return;
        }
        map.viewX = Math.max(0, Math.min(x - 120, map.pixelWidth - 240));
        map.viewY = Math.max(0, Math.min(y - 160, map.pixelHeight - 320));
    }

    private int selection() {
        return type == 27 ? mapSelected : cursorIndex;
    }

    private ItemData selected() {
        int i = selection();
        return i >= 0 && i < listItems.size() ? (ItemData) listItems.elementAt(i) : null;
    }

    private static boolean isCommand(String s) {
        return s != null && (s.startsWith("S:") || s.startsWith("L:") || s.startsWith("F:"));
    }

    // what a command takes from an entry: its label, or its title when the label is its own action
    private static String argument(ItemData e) {
        if (e == null) {
            return "";
        }
        String a = e.label;
        if (a == null || isCommand(a) || a.startsWith("DYREQ&")) {
            a = e.name;
        }
        return a == null ? "" : a;
    }

    private void execute(NetworkClient net, String cmd, ItemData entry) {
        commandMenuOpen = false;
        if (cmd == null || cmd.length() < 2) {
            return;
        }
        try {
            if (cmd.startsWith("S:")) {
                if (cmd.endsWith("&")) {
                    cmd = cmd + argument(entry);
                }
                if (net != null) {
                    net.forwardRequest(net, cmd);
                }
            } else if (cmd.startsWith("L:")) {
                GameCanvas.instance.setTargetState(Integer.parseInt(cmd.substring(2)));
            } else if (cmd.startsWith("F:")) {
                int page = Integer.parseInt(cmd.length() > 3 ? cmd.substring(3) : argument(entry));
                if (pageController != null && page >= 0 && page < pageController.pages.size()) {
                    pageController.currentIndex = (byte) page;
                    pageController.getCurrentPage().resetState(true);
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    // the page commands allowed on the entry; one is run at once, several open the menu
    private void openMenu(NetworkClient net, ItemData entry) {
        menu.removeAllElements();
        for (int i = 0; i < menuItems.size(); i++) {
            if (entry != null && entry.flags != 0 && (entry.flags & (1 << i)) == 0) {
                continue;
            }
            ItemData c = (ItemData) menuItems.elementAt(i);
            String cmd = c.label;
            if (entry != null && entry.actions != null && i < entry.actions.length) {
                cmd = entry.actions[i];
            }
            menu.addElement(new String[] {c.text, cmd});
        }
        if (menu.size() == 1) {
            execute(net, ((String[]) menu.elementAt(0))[1], entry);
        } else if (menu.size() > 1) {
            commandMenuOpen = true;
            menuCursor = 0;
            menuEntry = entry;
        }
    }

    public void handleKey(NetworkClient net, int key) {
        if (pageController != null && pageController.mode == 2 && pageController.navigating) {
            return;
        }
        if (commandMenuOpen) {
            switch (key) {
            case UP:
                if (--menuCursor < 0) {
                    menuCursor = (byte) (menu.size() - 1);
                }
                break;
            case DOWN:
                if (++menuCursor >= menu.size()) {
                    menuCursor = 0;
                }
                break;
            case FIRE:
            case LSK:
                execute(net, ((String[]) menu.elementAt(menuCursor))[1], menuEntry);
                break;
            case RSK:
                commandMenuOpen = false;
                break;
            }
            return;
        }
        int n = listItems.size();
        ItemData entry = selected();
        if ((type == 13 || type == 14) && selectedItem != null) {
            entry = selectedItem;
        }
        switch (key) {
        case LEFT:
        case RIGHT:
            if (type != 27) {
                break;
            }
        case UP:
        case DOWN:
            boolean back = key == UP || key == LEFT;
            if (n == 0) {
                scroll = Math.max(0, Math.min(scroll + (back ? -1 : 1), maxScroll));
                break;
            }
            int i = selection() + (back ? -1 : 1);
            i = i < 0 ? n - 1 : i >= n ? 0 : i;
            cursorIndex = (byte) i;
            if (type == 27) {
                mapSelected = (byte) i;
                ItemData e = (ItemData) listItems.elementAt(i);
                centerViewport(GameCanvas.pageMap, e.posY, e.posZ);
            }
            break;
        case FIRE:
            if (type == 13 || type == 14) {
                selectedItem = selected();
                markSelectedItem();
            } else if (entry != null && isCommand(entry.label)) {
                execute(net, entry.label, entry);
            } else {
                openMenu(net, entry);
            }
            break;
        case LSK:
            if (menuItems.isEmpty() && entry != null && isCommand(entry.label)) {
                execute(net, entry.label, entry); // 确定 (leftLabel): the selected line, as FIRE
                break;
            }
            openMenu(net, entry);
            break;
        case RSK:
            execute(net, backCommand, null);
            break;
        case STAR:
            execute(net, starCommand, entry);
            break;
        case POUND:
            execute(net, poundCommand, entry);
            break;
        }
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(GameCanvas.midlet).setCurrent(GameCanvas.instance);
        if (c.getCommandType() == Command.BACK) {
            execute(GameCanvas.connection, backCommand, null);
            return;
        }
        int i = c.getPriority();
        if (i < 0 || i >= menuItems.size()) {
            return;
        }
        // the form's values are the arguments of the command, "&" separated
        StringBuffer cmd = new StringBuffer(((ItemData) menuItems.elementAt(i)).label);
        for (int k = 0; k < form.size() && cmd.toString().startsWith("S:"); k++) {
            Item it = form.get(k);
            String v = null;
            if (it instanceof TextField) {
                v = ((TextField) it).getString();
            } else if (it instanceof ChoiceGroup) {
                v = String.valueOf(((ChoiceGroup) it).getSelectedIndex());
            }
            if (v != null) {
                if (cmd.charAt(cmd.length() - 1) != '&') {
                    cmd.append('&');
                }
                cmd.append(v);
            }
        }
        execute(GameCanvas.connection, cmd.toString(), null);
    }

    public void render() {
        Graphics g = GameCanvas.graphics;
        GameCanvas app = GameCanvas.instance;
        int[] colors = GameCanvas.colors;
        int rowH = GameCanvas.fontHeight + 2;
        PageController owner = pageController;

        if (owner != null && owner.mode == 2 && owner.navigating) {
            drawGrid(g, owner.currentIndex);
            app.drawBackdropDialog("进入", "返回");
            return;
        }
        if (type == 28 && !formShown) {
            formShown = true;
            Display.getDisplay(GameCanvas.midlet).setCurrent(form);
        }
        if (type == 27 && GameCanvas.pageMap != null) {
            GameCanvas.pageMap.drawTiles(g, null, 0, 0);
            GameCanvas.pageMap.drawObjects(g, null, 0, 0);
            PanelPainter.drawTitleText(g, name, -1, false);
        } else if (listItems.isEmpty() && GameCanvas.currentScreen == 21) {
            // the panel frame looks up the selected entry of mainMenu, which a text page has not
            g.setColor(colors[26]);
            g.fillRect(0, 0, 240, 320);
            PanelPainter.drawTitleText(g, name, colors[26], false);
        } else {
            PanelPainter.pendingDrawMode = 0;
            PanelPainter.drawTitleText(g, name, colors[26], true);
        }

        int y = TOP;
        if (owner != null && owner.mode == 1 && labels != null && labels.length > 0) {
            int w = 232 / labels.length;
            for (int i = 0; i < labels.length; i++) {
                if (i == owner.currentIndex) {
                    PanelPainter.fillPlainRect(g, 4 + i * w, y, w, rowH, colors[1]);
                }
                GameCanvas.drawFontText(g, labels[i], 4 + i * w + w / 2, y + 1,
                        i == owner.currentIndex ? colors[28] : colors[4], -1, Graphics.TOP | Graphics.HCENTER);
            }
            y += rowH + 4;
        }

        if (type == 27) {
            drawMarkers(g);
        } else if (type != 28 && listItems.isEmpty()) {
            if (textLines != null) {
                PanelPainter.currentShadow = -1;
                maxScroll = PanelPainter.drawPagedList(g, 12, y, 208, BOTTOM - y, textLines, scroll, true, colors[4]) - 1;
                app.drawScrollBarLeft(g, 225, y - 2, BOTTOM - y + 2, scroll, maxScroll + 1);
            }
        } else if (type != 28) {
            if (textLines != null) {
                PanelPainter.drawStaticList(g, 12, y, new String[] {textLines[0]}, colors[4]);
                y += rowH + 2;
            }
            if (columns != null) {
                drawCells(g, columns, y, colors[9]);
                y += rowH + 2;
            }
            drawList(g, y, rowH);
        }

        if (commandMenuOpen) {
            drawMenu(g, rowH);
            app.drawBackdropDialog("确定", "取消");
        } else {
            app.drawBackdropDialog(leftLabel(), "返回");
        }
    }

    private String leftLabel() {
        if (type == 28) {
            return null;
        }
        if (menuItems.size() == 1) {
            return ((ItemData) menuItems.elementAt(0)).text;
        }
        if (menuItems.size() > 1) {
            return "菜单";
        }
        ItemData e = selected();
        return e != null && isCommand(e.label) ? "确定" : null;
    }

    private static String textOf(ItemData e) {
        return e.text != null && e.text.length() > 0 ? e.text : (e.name == null ? "" : e.name);
    }

    private String[] rowLines(int i) {
        ItemData e = (ItemData) listItems.elementAt(i);
        String s = textOf(e);
        if (i == selectedItemIndex && (type == 13 || type == 14)) {
            s = "√" + s;
        }
        if (columns != null) {
            return new String[] {s};
        }
        String[] ls = PanelPainter.wrapText(GameCanvas.font, s, 200);
        return ls == null || ls.length == 0 ? new String[] {""} : ls;
    }

    // entries from 'top' on, the selected one highlighted; 'top' follows the cursor
    private void drawList(Graphics g, int y, int rowH) {
        int n = listItems.size();
        int[] colors = GameCanvas.colors;
        if (top > cursorIndex) {
            top = cursorIndex;
        }
        while (top < cursorIndex) {
            int h = 0;
            for (int i = top; i <= cursorIndex; i++) {
                h += rowLines(i).length * rowH;
            }
            if (h <= BOTTOM - y) {
                break;
            }
            top++;
        }
        int y0 = y;
        g.setClip(0, y0, 240, BOTTOM - y0);
        for (int i = Math.max(top, 0); i < n && y < BOTTOM; i++) {
            String[] ls = rowLines(i);
            boolean sel = i == cursorIndex;
            if (sel) {
                PanelPainter.fillPlainRect(g, 8, y, 214, ls.length * rowH, colors[1]);
            }
            PanelPainter.currentShadow = -1;
            if (columns != null) {
                drawCells(g, TextUtil.split(ls[0], "&"), y, sel ? colors[28] : colors[4]);
            } else {
                PanelPainter.drawStaticList(g, 12, y, ls, sel ? colors[28] : colors[4]);
            }
            y += ls.length * rowH;
        }
        g.setClip(0, 0, 240, 320);
        GameCanvas.instance.drawScrollBarLeft(g, 225, y0 - 2, BOTTOM - y0 + 2, cursorIndex, n);
    }

    // one table row; column widths are relative
    private void drawCells(Graphics g, String[] cells, int y, int color) {
        int total = 0;
        for (int i = 0; i < columns.length; i++) {
            total += widths != null && i < widths.length ? widths[i] : 1;
        }
        int x = 0;
        for (int i = 0; cells != null && i < cells.length && i < columns.length; i++) {
            PanelPainter.currentShadow = -1;
            PanelPainter.drawStaticList(g, 12 + 208 * x / Math.max(total, 1), y, new String[] {cells[i]}, color);
            x += widths != null && i < widths.length ? widths[i] : 1;
        }
    }

    private void drawMarkers(Graphics g) {
        TileMap map = GameCanvas.pageMap;
        if (map == null) {
            return;
        }
        for (int i = 0; i < listItems.size(); i++) {
            ItemData e = (ItemData) listItems.elementAt(i);
            int x = e.posY - map.viewX;
            int y = e.posZ - map.viewY;
            PanelPainter.drawColorRect(g, x - 3, y - 3, 7, 7, GameCanvas.colors[4], 0);
            if (i == mapSelected) {
                PanelPainter.drawFocusRect(g, x - 5, y - 5, 10, 10, GameCanvas.colors[28]);
                PanelPainter.drawLabelCentered(g, x, y + 8, textOf(e));
            }
        }
    }

    // the in-game menu grid of a mode 2 controller: 3 columns, 4 rows
    private void drawGrid(Graphics g, int current) {
        int[] colors = GameCanvas.colors;
        String title = labels != null && current < labels.length ? labels[current] : name;
        PanelPainter.drawTitleText(g, title, colors[26], true);
        int h = 2 * GameCanvas.fontHeight;
        for (int i = 0; labels != null && i < labels.length && i < 12; i++) {
            int x = 12 + i % 3 * 74;
            int y = 50 + i / 3 * (h + 12);
            PanelPainter.drawPanelFrame(g, x, y, 68, h, i == current);
            GameCanvas.drawFontText(g, labels[i], x + 34, y + (h - GameCanvas.fontHeight) / 2,
                    i == current ? colors[28] : colors[4], -1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // the command menu, drawn like GameCanvas' soft-key menu above the left soft key
    private void drawMenu(Graphics g, int rowH) {
        int[] colors = GameCanvas.colors;
        int w = 0;
        for (int i = 0; i < menu.size(); i++) {
            w = Math.max(w, GameCanvas.font.stringWidth(((String[]) menu.elementAt(i))[0]) + 16);
        }
        int h = menu.size() * rowH + 4;
        int y = 320 - h - 34;
        PanelPainter.drawPlainFrame(g, 0, y - 5, w, h + 6);
        PanelPainter.fillPlainRect(g, 5, y + rowH * menuCursor, w - 10, rowH, colors[1]);
        for (int i = 0; i < menu.size(); i++) {
            GameCanvas.drawFontText(g, ((String[]) menu.elementAt(i))[0], 8, y + i * rowH,
                    i == menuCursor ? colors[28] : colors[4], -1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
