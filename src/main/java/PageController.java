/*
 * Holds the ordered list of GameScreen pages that make up one screen and routes keys to them. load
 * reads a page set from a DataInputStream: mode, page count and start page, then per page a
 * header, type-specific columns or map data, menu buttons and list entries, creating each page
 * through createPage and filling it with addMenuCommand and addItem. Pages of type 28 also mirror
 * their entries onto an LCDUI form. handleKey moves currentIndex between pages according to mode
 * and forwards the key to a page, while showCurrent draws the current one. clear resets mode,
 * index and the page list before each new set is built.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class PageController {
    /**
     * Pages in creation order; a page's position here is what currentIndex and the digit keys
     * refer to.
     */
    Vector pages = new Vector();
    /**
     * Position in pages of the page that receives keys and is drawn; handleKey and showCurrent
     * check it against the list bounds.
     */
    public byte currentIndex;
    /**
     * Chooses how handleKey moves between pages: 1 cycles through them, 2 uses a three-column grid
     * with a navigation state, and any other value passes keys straight to the current page. load
     * reads it from the stream and clear resets it to 0.
     */
    public byte mode = 0;
    /**
     * Used in mode 2: true while the grid cursor chooses a page, false once a page is open and
     * receives the keys.
     */
    public boolean navigating = true;

    public GameCanvas app = GameCanvas.instance;

    /**
     * Appends a menu entry of kind 5; on type 28 pages it also adds an OK command whose priority
     * is the entry's index, e.g. 2 for the third entry.
     */
    public static void addMenuCommand(GameScreen page, String name, String cmd) {
        ItemData item = new ItemData(5, null, name, cmd, 0, 0, 0, 0);
        page.menuItems.size();
        page.menuItems.addElement(item);
        if (page.type == 28) {
            int i = page.menuItems.size() - 1;
            Command command = new Command(name, Command.OK, i);
            page.form.addCommand(command);
        }
    }

    /**
     * Appends a list entry of kind 6 plus its matching form item on type 28 pages, and returns the
     * entry so callers can set its position and bounds.
     */
    public final ItemData addItem(GameScreen page, String name, String label, String cmd,
                             int w, int h, int value, int menuHave) {
        ItemData item = new ItemData(6, name, label, cmd, w, h, value, menuHave);
        page.listItems.size();

        page.listItems.addElement(item);
        appendItem(page, item);

        return item;
    }

    private static void appendItem(GameScreen page, ItemData item) {
        // Only type 28 pages have a form; an entryType other than 1, 2 or 3 adds nothing to it.
        if (page.type == 28) {
            Item mi = null;
            switch (item.entryType) {
            case 1:
                // The field takes name as its label, label as initial text, value as maximum size
                // and entryStyle as its constraints.
                mi = new TextField(item.name, item.label, item.value, item.entryStyle);
                break;
            case 2:
                // The popup's options are the label split on '&', e.g. "A&B&C" gives three
                // choices.
                mi = new ChoiceGroup(item.name, ChoiceGroup.POPUP,
                                     TextUtil.split(item.label, "&"), null);
                break;
            case 3:
                page.form.append(item.label);
                return;
            }

            if (mi != null) {
                page.form.append(mi);
            }
        }
    }

    /**
     * Appends a colored line to the page at idx, keeping the page within a fixed number of lines,
     * then re-initialises the page so it shows the change.
     */
    public final void addMessage(byte idx, String message, String argument, byte color) {
        GameScreen page = (GameScreen) pages.elementAt(idx);

        // Concatenating with "" turns a null message into the text "null" instead of failing.
        message = "" + message;
        // the oldest message is dropped once the page is full
        if ((idx == 1 || idx == 3 || idx == 7) && page.listItems.size() >= 10) {
            page.listItems.removeElementAt(0);
        }
        // Pages 1, 3 and 7 keep at most 10 lines and pages 0, 2, 4, 5 and 6 at most 15; lines on
        // other pages are never trimmed.
        if ((idx == 0 || idx == 5 || idx == 4 || idx == 6 || idx == 2) && page.listItems.size() >= 15) {
            page.listItems.removeElementAt(0);
        }

        // The entry's menuHave value is 1 when the argument is "0" and 0x7F otherwise; argument
        // must not be null.
        int menu = 0x7F;
        if (argument.equals("0")) {
            menu = 1;
        }
        String d = "原始数据: " + message + "," + idx;
        GameCanvas.doNothing();
        String c = PanelPainter.formatColorTag(color);
        // The color goes both into a tag prefixed to the text and into the h argument of addItem.
        addItem(page, null, c + message, argument, 0, color, 0, menu);
        page.init(this );
    }


    // replaces each '{' marker with a color code and removes the '^'...'}' span
    public static String stripMarkup(String text) {
        for (int p3 = 0; text.length() > p3; p3++) {
            char c = text.charAt(p3);
            if (c == '{') {
                // A '{' is rewritten only when the text holds a '}' somewhere; otherwise it stays
                // as it is.
                if (text.indexOf('}') != -1) {
                    StringBuffer sbf = new StringBuffer(text);
                    // Example: "a{xb^k}c" becomes "a|03b^k}c" here, and deleting the '^'...'}'
                    // span below leaves "a|03bc".
                    sbf.delete(p3, p3 + 2);
                    sbf.insert(p3, "|03");
                    // After the loop's increment the scan resumes one position before the inserted
                    // code, and never below index 0.
                    p3 = Math.max(p3 - 2, -1);

                    text = sbf.toString();
                    // the link's own '^' and '}', after its code
                    int p5 = text.indexOf('^', p3 + 2);
                    int p6 = text.indexOf('}', p3 + 2) + 1;

                    StringBuffer sb = new StringBuffer(text);
                    if (p6 > 0 && p5 >= 0) {
                        sb.delete(p5, p6);
                    }
                    text = sb.toString();
                }
            }
        }


        return text;
    }

    /**
     * Creates a page, records its position in pages as mapSelected and links it back to this
     * controller; type 28 pages get a back command and use the page as their command listener.
     */
    public final GameScreen createPage(int pageType, String menuLabel, String text, String backCommand) {
        GameScreen page = new GameScreen((byte) pageType, menuLabel, text, backCommand);
        page.name = menuLabel;
        page.mapSelected = (byte) pages.size();
        page.pageController = this;
        pages.addElement(page);

        if (pageType == 28) {
            // The back command is stored on the canvas, so each new type 28 page replaces the one
            // kept there.
            GameCanvas.instance.backCommand = new Command("返回", Command.BACK, 0);
            page.form.addCommand(GameCanvas.instance.backCommand);
            page.form.setCommandListener(page);
        }
        return page;
    }

    /**
     * Replaces every page with a single type 2 page whose menu entries come from menus and cmds;
     * cmds must have at least as many entries as menus.
     */
    public final void showMenu(byte menu, String sysname, String title, String label,
                          String[] menus, String[] cmds, String[] labels, String[] labelcmds) {
        clear();

        GameScreen page = createPage(2, sysname, title, label);
        if (menus != null) {
            for (int i = 0; i < menus.length; i++) {
                addMenuCommand(page, menus[i], cmds[i]);
            }
        }
        page.init(this);
    }

    /**
     * Returns the current page's list entry at its cursor; it throws if the cursor lies outside
     * listItems.
     */
    public final Object getSelected() {
        GameScreen page = getCurrentPage();
        return page.listItems.elementAt(page.cursorIndex);
    }

    public final GameScreen getCurrentPage() {
        return (GameScreen) pages.elementAt(currentIndex);
    }

    /**
     * The loop runs at most twice: a second pass happens only when a digit key in mode 2 picks a
     * page and is turned into an open key; every other path returns or breaks.
     */
    public final void handleKey(NetworkClient networkClient, int keyPress) {
        GameScreen page;
        keyLoop:
        while (!pages.isEmpty() && currentIndex >= 0 && currentIndex < pages.size()) {
            page = null;
            if (currentIndex < pages.size()) {
                page = (GameScreen) pages.elementAt(currentIndex);
            }
            switch (mode) {
            case 1:
                for (byte i = 0; i < pages.size(); i++) {
                    // In mode 1 digit key i jumps straight to page i and the key is not forwarded.
                    if (keyPress == GameCanvas.DIGIT_KEYS[i]) {
                        currentIndex = i;
                        return;
                    }
                }
                switch (keyPress) {
                // 32768 moves to the previous page and 65536 to the next, wrapping at both ends:
                // with 4 pages, index 0 goes to 3 and 3 goes to 0. The page moved to is reset and
                // then receives the key.
                case 32768:
                    if (--currentIndex < 0) {
                        currentIndex = (byte) (pages.size() - 1);
                    }
                    page = (GameScreen) pages.elementAt(currentIndex);
                    page.resetState(true);
                    break;
                case 65536:
                    if (++currentIndex >= pages.size()) {
                        currentIndex = 0;
                    }
                    page = (GameScreen) pages.elementAt(currentIndex);
                    page.resetState(true);
                    break;
                case 524288:
                    page = (GameScreen) pages.elementAt(currentIndex);
                    page.resetState(false);
                    break;
                }
                break;

            case 2:
                // While inBattle is set and a page is open, 524288 clears inBattle and sets the
                // canvas's target state to 4 without forwarding the key.
                if (GameCanvas.inBattle && !navigating && keyPress == 524288) {
                    GameCanvas.inBattle = false;
                    app.setTargetState(4);
                    return;
                }
                if (navigating) {
                    // While navigating, 524288 also sets target state 4 and is not forwarded.
                    if (keyPress == 524288) {
                        app.setTargetState(4);
                        return;
                    }
                    for (byte i = 0; i < GameCanvas.DIGIT_KEYS.length; i++) {
                        if (keyPress == GameCanvas.DIGIT_KEYS[i]) {
                            if (i < pages.size()) {
                                // a digit key selects the page and opens it on the next pass
                                currentIndex = i;
                                keyPress = 131072;
                                continue keyLoop;
                            }
                        }
                    }
                    // pages are laid out as a 3-column grid of 12 cells; a move skips the empty ones
                    do {
                    // A move repeats while it lands on a cell with no page: with 5 pages, 65536
                    // from 4 first lands on the empty cell 5 and then wraps to 3.
                    switch (keyPress) {
                    case 8192:
                        // 8192 steps back one row of three, wrapping by 12: index 1 becomes 10.
                        currentIndex = (byte) (currentIndex - 3);
                        if (currentIndex < 0) {
                            currentIndex = (byte) (currentIndex + 12);
                        }
                        break;
                    case 16384:
                        // 16384 steps forward one row, wrapping by 12: index 10 becomes 1.
                        currentIndex = (byte) (currentIndex + 3);
                        if (currentIndex > 11) {
                            currentIndex = (byte) (currentIndex - 12);
                        }
                        break;
                    case 32768:
                        // 32768 moves left within the row: 3 becomes 5 and 0 becomes 2; the check
                        // for a negative index is needed because -1 % 3 is -1 in Java.
                        currentIndex--;
                        if (currentIndex % 3 == 2 || currentIndex < 0) {
                            currentIndex = (byte) (currentIndex + 3);
                        }
                        break;
                    case 65536:
                        // 65536 moves right within the row, wrapping to its first cell: 5 becomes
                        // 3.
                        currentIndex++;
                        if (currentIndex % 3 == 0) {
                            currentIndex = (byte) (currentIndex - 3);
                        }
                        break;
                    case 131072:
                    // Both keys open the chosen page and end navigation; a page with exactly one
                    // menu entry also receives the key at once, otherwise nothing is forwarded.
                    case 262144:
                        if (currentIndex < pages.size()) {
                            page = (GameScreen) pages.elementAt(currentIndex);
                            page.resetState(true);
                            navigating = false;
                            if (page.menuItems.size() == 1) {
                                page.handleKey(networkClient, keyPress);
                            }
                        }
                        return;
                    }
                    } while (currentIndex >= pages.size());
                }
                else {
                    // Inside an open page 524288 returns to navigation and is still forwarded to
                    // that page.
                    if (keyPress == 524288) {
                        navigating = true;
                    }
                }

                break;
            }

            // Forwards the key to the page read at the start of this pass, or to the page a mode 1
            // move switched to.
            page.handleKey(networkClient, keyPress);
            break;
        }
    }

    /**
     * Draws the current page; with no valid page it calls the canvas's resetState when inWorld is
     * set and draws nothing. Exceptions while drawing are printed and swallowed.
     */
    public final void showCurrent() {
        try {
            if (pages.isEmpty() || currentIndex < 0 || currentIndex >= pages.size()) {
                if (GameCanvas.inWorld == true) {
                    app.resetState();

                }
                return;
            }

            Object page = pages.elementAt(currentIndex);
            if (page != null) {
                ((GameScreen) page).render();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a page set in this order: mode, page count and start page bytes; then per page its
     * type and default cell bytes, title, text and back command strings, an int countdown, star
     * and pound command strings, an optional column or map block, the buttons and the list
     * entries. Any read or parse failure is printed, leaves the pages built so far, clears paused
     * and resets the canvas when inWorld is set.
     */
    public final void load(GameCanvas app, DataInputStream inputStream) {
        try {
            GameScreen page;
            String[] labels = null;

            clear();
            if (GameCanvas.player != null) {
                GameCanvas.player.resetState();
            }

            mode = inputStream.readByte();
            byte count = inputStream.readByte();
            byte currentPage = inputStream.readByte();
            // An out-of-range start page keeps the index of 0 set by clear.
            if (currentPage >= 0 && currentPage < count) {
                currentIndex = currentPage;
            }
            // A single page in mode 2 counts as a battle page, which starts with navigation off.
            if (count == 1 && mode == 2) {
                GameCanvas.inBattle = true;
            }
            else {
                GameCanvas.inBattle = false;
            }
            navigating = !GameCanvas.inBattle;

            // With a nonzero mode every page title is collected so each page can later receive the
            // full list.
            if (mode != 0) {
                labels = new String[count];
            }

            for (int i = 0; i < count; i++) {
                byte type = inputStream.readByte();
                byte defaultCellIdx = inputStream.readByte();

                String menuLabel = inputStream.readUTF();
                String d = "title: " + menuLabel;
                GameCanvas.doNothing();

                if (mode != 0) {
                    labels[i] = menuLabel;
                }

                String pageText = inputStream.readUTF();
                String backCommand = inputStream.readUTF();
                page = createPage(type, menuLabel, pageText, backCommand);
                page.cursorIndex = defaultCellIdx;
                page.countdown = inputStream.readInt();

                String s = "" + mode + ", " + "页面类型: " + type
                + ", " + " " + menuLabel
                + ", " + " " + pageText
                + ", " + " " + pages.size()
                + ", " + "bindParam=" + page.countdown;
                GameCanvas.doNothing();
                page.starCommand = inputStream.readUTF();
                page.poundCommand = inputStream.readUTF();
                d = "*号键=" + page.starCommand;
                GameCanvas.doNothing();
                d = "#号键=" + page.poundCommand;
                GameCanvas.doNothing();

                if (type == 10 || type == 17) {
                    // Types 10 and 17 carry a column count byte, then a title string and a width
                    // byte for each column.
                    int colNum = inputStream.readByte();
                    String[] columns = new String[colNum];
                    byte[] size = new byte[colNum];
                    for (int j = 0; j < colNum; j++) {
                        columns[j] = inputStream.readUTF();
                        d = "columns[j]: " + columns[j];
                        GameCanvas.doNothing();
                        size[j] = inputStream.readByte();
                    }
                    page.setColumns(columns, size);
                }
                else if (type == 27) {
                    // map page: embedded map data followed by the initially selected cell
                    short dataLen = inputStream.readShort();
                    // The length is a signed short, so the packed map data holds at most 32767
                    // bytes.
                    byte[] packed = new byte[dataLen];
                    inputStream.readFully(packed);
                    byte[] mapData = Compressor.decompress(packed);
                    if (mapData != null) {
                        // The decoded map replaces the one on the canvas; when decompression
                        // yields null the old map stays, and initialSelection is still read so the
                        // stream stays aligned.
                        GameCanvas.pageMap = new TileMap(8);
                        GameCanvas.pageMap.init(240, 320, false, true, false);
                        if (GameCanvas.pageMap != null) {
                            GameCanvas.pageMap.load(mapData, null, "/wm");
                        }
                    }
                    page.initialSelection = inputStream.readInt();
                }

                // Buttons become menu entries in stream order, so on form pages their command
                // priorities run 0, 1, 2 and so on.
                byte btnCount = inputStream.readByte();
                for (int k = 0; k < btnCount; k++) {
                    String buttonLabel = inputStream.readUTF();
                    String buttonCommand = inputStream.readUTF();
                    addMenuCommand(page, buttonLabel, buttonCommand);
                    d = "按钮: " + k + " : " + buttonLabel + ", " + buttonCommand;
                    GameCanvas.doNothing();
                }


                byte lineCount = inputStream.readByte();
                // -1 marks that no map cell is chosen yet, overriding the position set by
                // createPage.
                page.mapSelected = -1;


                for (int j = 0; j < lineCount; j++) {
                    String entryText = inputStream.readUTF();
                    String entryName = inputStream.readUTF();
                    d = "textStr: " + entryText;
                    GameCanvas.doNothing();
                    d = "cellTitle: " + entryName;
                    GameCanvas.doNothing();

                    // packed icon info: 3 bits type, 9 bits index, 8 bits menu flag, 12 bits value
                    int packedIcon = inputStream.readInt();
                    // Example: 0x701013 gives type 3, index 2, menu flag 1 and value 7; the masks
                    // keep each field in range even when the int is negative.
                    int iconType = packedIcon & 7;
                    int iconIndex = (packedIcon >> 3) & 511;
                    int menuHave = (packedIcon >> 12) & 255;
                    int iconValue = (packedIcon >> 20) & 4095;

                    int posX = 0;
                    int posY = 0;
                    int posZ = 0;
                    int[] bounds = new int[4];
                    // Only map pages carry a position triple and four bounds ints per entry; on
                    // other pages these stay 0.
                    if (type == 27) {
                        posX = inputStream.readInt();
                        posY = inputStream.readInt();
                        posZ = inputStream.readInt();

                        for (int k = 0; k < bounds.length; k++) {
                            bounds[k] = inputStream.readInt();
                        }

                        // small values select by index, others by the hash of the cell text
                        if (page.initialSelection >= 0 && page.initialSelection < 10) {
                            if (j == page.initialSelection) {
                                page.mapSelected = (byte) j;
                                // The viewport is centered on the entry's second and third
                                // coordinates, posY and posZ.
                                GameScreen.centerViewport(GameCanvas.pageMap, posY, posZ);
                            }
                        }
                        else {
                            if (entryText.hashCode() == page.initialSelection) {
                                page.mapSelected = (byte) j;
                                GameScreen.centerViewport(GameCanvas.pageMap, posY, posZ);
                            }
                        }
                    }

                    String action = inputStream.readUTF();
                    d = "第" + j + "项: "
                            + entryText
                            + ", "
                            + action + ", "
                            + " " + entryName
                            + ", iconType=" + iconType
                            + ", iconIndex=" + iconIndex
                                        + ", iconValue=" + iconValue
                            + ", menuHave=" + menuHave;
                    GameCanvas.doNothing();

                    // "DYREQ&n" is followed in the stream by n command strings, e.g. "DYREQ&3" by
                    // three; they go to ItemData as an array in place of the single command, and
                    // the entry's label becomes "DYREQ&".
                    if (action.startsWith("DYREQ&")) {
                        int index = action.indexOf("DYREQ&") + "DYREQ&".length();
                        action = action.substring(index, action.length());
                        // A count that is not a number ends loading through the outer catch.
                        int bindNum = Integer.parseInt(action);

                        String[] labelcmds = new String[bindNum];
                        for (int k = 0; k < labelcmds.length; k++) {
                            labelcmds[k] = inputStream.readUTF();
                        }

                        {
                            ItemData item = new ItemData(6, entryName, entryText, labelcmds, iconType,
                                                                       iconIndex, iconValue, menuHave);

                            page.listItems.size();
                            item.label = "DYREQ&";
                            page.listItems.addElement(item);
                            appendItem(page, item);

                            item.posX = posX;
                            item.posY = posY;
                            item.posZ = posZ;
                            // The four bounds are passed in the stream order 0, 2, 3, 1.
                            item.setBounds(bounds[0], bounds[2], bounds[3], bounds[1]);
                        }
                    }
                    else {
                        ItemData item = addItem(page, entryName, entryText, action, iconType,
                                                iconIndex, iconValue, menuHave);
                        item.posX = posX;
                        item.posY = posY;
                        item.posZ = posZ;
                        item.setBounds(bounds[0], bounds[2], bounds[3], bounds[1]);
                    }
                }

                // A map page with no matched entry selects entry 0 and centers on it when it has
                // one.
                if (type == 27 && page.mapSelected < 0) {
                    page.mapSelected = 0;
                    if (page.listItems.size() > 0) {
                        ItemData itemData = (ItemData) (page.listItems.elementAt(0));
                        GameScreen.centerViewport(GameCanvas.pageMap, itemData.posY, itemData.posZ);
                    }
                }

                page.init(this);


                if( page.type == 7){
                    // The row kept on the canvas outlives this page set; it is seeded from the
                    // default cell only while it is 0, and the cursor sits three past it.
                    if(GameCanvas.instance.cursorRow == 0) {
                        GameCanvas.instance.cursorRow = defaultCellIdx;
                    }
                     page.cursorIndex = (byte)(GameCanvas.instance.cursorRow + 3);
                }

                 else if (page.type == 13 || page.type == 14) {
                    // For types 13 and 14 the default cell names a preselected entry: it becomes
                    // selectedItemIndex, the entry is marked and the cursor restarts at 0, while
                    // -1 means nothing is preselected.
                    page.cursorIndex = defaultCellIdx;
                    if (page.cursorIndex != -1) {
                        page.selectedItemIndex = page.cursorIndex;
                        page.cursorIndex = 0;
                        page.selectedItem = (ItemData) (page.listItems.elementAt(page.selectedItemIndex));
                        page.markSelectedItem();
                    }
                    else {
                        page.cursorIndex = 0;
                    }
                }
                else {
                    page.cursorIndex = defaultCellIdx;
                }

                d = page.name + "-" + "defaultCellIdx=" + page.cursorIndex;
                GameCanvas.doNothing();
            }

            // Labels are handed out only once every page exists, since each page receives the
            // titles of all pages.
            if (mode != 0) {
                for (int m = 0; m < count; m++) {
                    page = (GameScreen) pages.elementAt(m);
                    page.setLabels(labels);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            GameCanvas.paused = false;
            if (GameCanvas.inWorld == true) {
                app.resetState();
            }
        }
    }

    /**
     * Resets mode and index and drops every page; each page's entries are emptied first, so a page
     * object still held elsewhere is left without entries.
     */
    public final void clear() {
        mode = 0;
        currentIndex = 0;
        // Navigation starts off only when inBattle is set.
        navigating = !GameCanvas.inBattle;

        for (int i = 0; i < pages.size(); i++) {
            GameScreen page = (GameScreen) pages.elementAt(i);
            page.menuItems.removeAllElements();
            page.listItems.removeAllElements();
        }
        pages.removeAllElements();
        GameCanvas.doNothing();
    }
}
