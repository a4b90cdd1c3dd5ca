import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable, CommandListener, IdList, Tickable, Offsets {

    public static final String RESOURCE_VERSION = "build-1.20".substring("build-1.20".indexOf(45) + 1);
    public static int frameInterval = 90;
    private static boolean backgroundHidden = false;
    public static final Font font = Font.getFont(64, 0, 8);
    public static final byte fontHeight = (byte) font.getHeight();
    public static final byte charWidth = (byte) font.charWidth('\u7e41');
    public static ImageBank[] panels = new ImageBank[9];
    public static Image backgroundImage;
    public static Image extraImage;
    public static Animation baseAnimation;
    public static ImageBank assetBank = new ImageBank();
    static byte frameScale;
    public static Animation frontAnimation;
    public static Animation assetsAlt;
    public static Animation extraAnimation;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean stateFlag;
    public static boolean modeFlag;
    public static boolean animating;
    public static boolean actionPending;
    public static boolean subMenuOpen;
    public static boolean inventoryMode;
    public static int tickCounter;
    public boolean needsRedraw = true;
    public static int currentScreen = -1;
    public static Graphics screenGraphics;
    public static int[] colors;
    static Connection connection;
    static Player player;
    static Actor[] actors;
    private byte cursorIndex;
    static String playerName;
    short cursor;
    byte cursorRow;
    byte cursorColumn;
    public short itemId;
    public short[][] gridData;
    String[] buffNames;
    short[] buffIcons;
    short[] buffValues;
    short[] buffColors;
    byte[] buffIconIndex;
    public short[] buffDurations;
    public short[] buffStacks;
    byte buffCount = 0;
    public int coinCount;
    public int gold;
    public int reputation;
    public int points;
    int priceMode;
    int[] equipSlots;
    byte[] spriteKinds;
    byte[] spriteFrames;
    byte[] itemColorKeys;
    String[] itemNames;
    int[] amountBuf;
    private String[] menuLabels;
    private byte menuIndex;

    private static int drawScoreBadge(Graphics g, int x, int y, int itemId) {
        Image badgeImg = panels[0].getImage(22);
        int w = badgeImg.getWidth() / 15;
        int frameW = w << 1;
        int frameH = badgeImg.getHeight();
        GraphicsUtil.drawRegion(g, badgeImg, (badgeImg.getWidth() / 14) * 10, 0, badgeImg.getWidth() / 14 << 1, frameH,
                0, x, y, 20);
        return frameW + drawDigits(g, badgeImg, itemId, x + 12, y, badgeImg.getWidth() / 14, 20);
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
            if (isSoundAllowed() && isRectHighlighted(0, boxY0 + lineH * i, boxW, lineH)) {
                menuIndex = i;
                handleKey(131072);
            }
        }

    }

    public final void drawCurrencyBar(int itemY, boolean bankMode) {
        int col = colors[4];
        int pos = 0;
        if (bankMode) {
            switch (priceMode) {
                case 2:
                    drawLabelOutlined(screenGraphics, (new StringBuffer()).append("声望: ").append(reputation).toString(),
                            225, itemY, col, 40, false);
                    break;
                case 4:
                    drawLabelOutlined(screenGraphics, (new StringBuffer()).append("积分: ").append(points).toString(),
                            225, itemY, col, 40, false);
                    break;
                default:
                    bankMode = false;
                    break;
            }
        }
        if (!bankMode) {
            drawLabelOutlined(screenGraphics, (new StringBuffer()).append("").append(gold).toString(),
                    225 - font.stringWidth((new StringBuffer()).append("").append(gold).toString()),
                    itemY, col, 36, false);
            pos = 225 - (font.stringWidth((new StringBuffer()).append("").append(gold).toString()) + 5);
            PanelPainter.drawImageAt(screenGraphics, pos - panels[0].getImage(5).getWidth(), itemY - 2,
                    panels[0].getImage(5), 36);
            pos -= 40;
            drawLabelOutlined(screenGraphics, (new StringBuffer()).append("").append(coinCount).toString(),
                    pos, itemY, col, 40, false);
            pos -= font.stringWidth((new StringBuffer()).append("").append(coinCount).toString()) + 5;
            PanelPainter.drawImageAt(screenGraphics, pos, itemY - 2, panels[0].getImage(14), 40);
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
        PanelPainter.drawFilledBox(screenGraphics, boxX, boxY, boxW, boxH, bgcol);
        for (int i = 0; i < aString1.length; i++)
            drawLabelOutlined(screenGraphics, aString1[i], 120, boxY + 3 + i * fontHeight, colors[4], 17, false);

        // The revive prompt also shows the remaining seconds
        if (s.equals("复活方式"))
            drawLabelOutlined(screenGraphics, (new StringBuffer()).append(frameScale * itemId / 1000).append("S").toString(), 175, 105,
                    colors[4], 24, false);
        for (byte i1 = 0; i1 < aString.length; i1++) {
            PanelPainter.drawCenteredLabel(screenGraphics, 120, boxY + 5 + fontHeight * rows + i1 * (fontHeight + 8 + 2),
                    aString[i1],
                    cursorIndex == i1);
            if (isSoundAllowed() && isRectHighlighted(120 - aString.length * 10, (160 - aString.length * (fontHeight + 2)) + fontHeight * (aString1.length + offset) + i1
                    * (fontHeight + 8 + 2), aString.length * (fontHeight + 2), fontHeight + 2)) {
                cursorIndex = i1;
                handleKey(131072);
            }
        }

    }

    public static void drawDirectionMarker(int x, int y, int val, byte align, byte which) {
        if (val == 0) {
            Image pImg = panels[0].getImage(18);
            GraphicsUtil.drawRegion(screenGraphics, pImg, 0, 0, pImg.getWidth(), pImg.getHeight(), 0, x, y - align * 5, 17);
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
        GraphicsUtil.drawRegion(screenGraphics, img, sym * idx, 0, sym, img.getHeight(), 0, x - 10, y - align * 5, 24);
        drawDigits(screenGraphics, img, val, x - 10, y - align * 5, sym, 20);
    }

    private void drawSoftKeyLabels(int y, String leftText, String rightText) {
        if (leftText != null) {
            PanelPainter.drawTaggedLabel(screenGraphics, 8 + leftText.length() * 10, y,
                    leftText);
            int lw = leftText.length() * charWidth + 12;
            if (isSoundAllowed() && isRectHighlighted(8 + leftText.length() * 10, y, lw, GameScreen.rowHeight))
                handleKey(0x40000);
        }
        if (rightText != null) {
            PanelPainter.drawTaggedLabel(screenGraphics, (240 - rightText.length() * 10) - 10, y,
                    rightText);
            int rw = rightText.length() * charWidth + 12;
            int rx = 240 - rightText.length() * 10 - 18 - (rightText.length() * charWidth) / 2 - 6;
            if (isSoundAllowed() && isRectHighlighted(rx, y, rw, GameScreen.rowHeight))
                handleKey(0x80000);
        }
    }

    public final void drawBottomSoftKeys(int offsetX, String leftText, String rightText) {
        if (leftText != null) {
            PanelPainter.drawTaggedLabel(screenGraphics, 8 + leftText.length() * 10, 203, leftText);
            int lw = leftText.length() * charWidth + 12;
            if (isSoundAllowed() && isRectHighlighted(8 + leftText.length() * 10, 203, lw, GameScreen.rowHeight))
                handleKey(0x40000);
        }
        if (rightText != null) {
            PanelPainter.drawTaggedLabel(screenGraphics, (240 - rightText.length() * 10) - 10, 203, rightText);
            int rw = rightText.length() * charWidth + 12;
            int rx = 240 - rightText.length() * 10 - 18 - (rightText.length() * charWidth) / 2 - 6;
            if (isSoundAllowed() && isRectHighlighted(rx, 203, rw, GameScreen.rowHeight))
                handleKey(0x80000);
        }
    }

    public final void drawBackdropDialog(String leftLabel, String rightLabel) {
        screenGraphics.setClip(0, 0, 240, 320);
        Image tileImg = assetBank.getImage(3);
        int tw = tileImg.getWidth();
        int th = tileImg.getHeight();
        int tilesX = 240 / tw + 1;
        for (int i = 0; i < tilesX; i++)
            GraphicsUtil.drawRegion(screenGraphics, tileImg, 0, 0, tw, th, 0, i * tw, 320 - th, 20);

        if (!backgroundHidden && backgroundImage != null) {
            int bgW = backgroundImage.getWidth();
            int bgH = backgroundImage.getHeight();
            GraphicsUtil.drawRegion(screenGraphics, backgroundImage, 0, 0, bgW, bgH, 0, 120,
                    320 - ((tileImg.getHeight() + bgH) >> 1), 17);
        }
        drawSoftKeyLabels(295, leftLabel, rightLabel);
    }

    public final void drawHeaderPortrait(int map, int level, int curHp, int maxHp, String infoLine,
                                    byte session) {
        Image mapIcon = panels[0].getImage(map > 3 ? 17 : map + 10);
        Image bgIcon = panels[0].getImage(32);
        int panelX = 240 - bgIcon.getWidth() - 60 - 35;
        GraphicsUtil.drawRegion(screenGraphics, bgIcon, 0, 0, bgIcon.getWidth(), bgIcon.getHeight(), 0, panelX, 24, 20);

        if (map <= 3)
            screenGraphics.drawImage(mapIcon, panelX + 2, 26, 20);
        else
            PanelPainter.drawSpriteCell(screenGraphics, panelX + 2, 26, mapIcon, map - 4, 20);

        byte barWidth = 1;
        byte showPercent = 1;
        drawHealthBar(panelX + (bgIcon.getWidth() >> 2) + 2, 24, level, curHp, barWidth, showPercent);
        drawScoreBadge(screenGraphics, panelX + bgIcon.getWidth() + 2, 24, maxHp);
        if (player.hasState(6)) {
            drawLabel(screenGraphics, infoLine, panelX, 24 - fontHeight, (byte) 12, 20, true);
            return;
        }

        drawLabel(screenGraphics, infoLine, panelX, 24 - fontHeight, session, 20, session != 14);
    }

    private void drawConfirmDialog(String title, String infoLine) {
        int titleColor = colors[26];
        PanelPainter.drawTitleText(screenGraphics, title, titleColor, true);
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
        PanelPainter.drawPlainFrame(screenGraphics, dialogX, dialogY, 130, 120);
        drawLabelOutlined(screenGraphics, "复活方式", 120, dialogY + 15, colors[4], 17, false);

        drawLabelOutlined(screenGraphics, (new StringBuffer()).append(frameScale * itemId / 1000).append("S").toString(), 175, dialogY + 5,
                colors[4], 24, false);
        int optStartY = 140;
        for (byte i = 0; i < 2; i++) {
            PanelPainter.drawCenteredLabel(screenGraphics, 120, optStartY + (fontHeight + padding) * i,
                    Texts.reviveOptions[i], cursor == i);
            if (isSoundAllowed() && isRectHighlighted(120 - Texts.reviveOptions[i].length() * 10,
                    optStartY + i * 28,
                    Texts.reviveOptions[i].length() * (fontHeight + 2), fontHeight + 2)) {
                cursor = i;
                handleKey(0x20000);
            }
        }

        if (itemId == 1) {
            itemId = 0;
            busy = false;
            connection.sendChoice((short) 1);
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
                PanelPainter.drawPanelFrame(screenGraphics, x, y, w, h, false);

                String nameLabel = (new StringBuffer()).append("[").append(playerName).append("]")
                        .toString();
                y += 2;
                y += (font.getHeight() + 4) >> 1;
                screenGraphics.setColor(colors[4]);
                screenGraphics.drawString(nameLabel, (240 - font.stringWidth(nameLabel)) >> 1,
                        y - ((font.getHeight() + 4) >> 1) + 2, 20);

                y += font.getHeight() + 5;
                for (byte midx = 0; midx < menuLabels.length; midx++) {
                    PanelPainter.drawPanelFrame(screenGraphics, x + 6, y - (font.getHeight() >> 1),
                            w - 12, font.getHeight() + 2,
                            menuIndex == midx);

                    screenGraphics.setColor(menuIndex == midx ? colors[28] : colors[4]);
                    screenGraphics.drawString(menuLabels[midx],
                            (240 - font.stringWidth(menuLabels[midx])) >> 1, y
                            - (font.getHeight() >> 1) + 1, 20);
                    if (isSoundAllowed() && isRectHighlighted(x, y - (font.getHeight() >> 1) - 1, w, fontHeight + 2)) {
                        menuIndex = midx;
                        handleKey(0x20000);
                    }
                    y += font.getHeight() + 3;
                }

            } else {
                drawBackdropDialog("菜单", "返回");
                int h = menuLabels.length * (fontHeight + 2);
                drawMenuPanel(screenGraphics, 0, 320 - h - 26, menuLabels);
            }

        } else if (currentScreen != 4 && currentScreen != 21)
            drawBackdropDialog("菜单", "取消");
    }

    public final void commitSelection(int x, int y, int val) {
        if (assetsAlt == null)
            return;
        if (!inventoryMode)
            return;
        assetsAlt.drawWithLayer(x, y, gridData[1], 0, val != 0 ? 0 : 1);
        assetsAlt.advance(gridData[1]);
        inventoryMode = false;
    }

    // Grid of nine columns with three visible rows; returns whether the cursor row is on screen
    private boolean drawInventoryPage(int i) {
        boolean isEquipColor = false;
        byte firstCol = 0;
        byte maxRows;
        if ((maxRows = (byte) (equipSlots.length / 9 + (equipSlots.length % 9 > 0 ? 1 : 0))) > 3 && cursorRow >= 3)
            firstCol = (byte) (cursorRow >= maxRows ? maxRows - 3 : cursorRow - 3 + 1);

        int stepY = 32 + (fontHeight + 2);
        drawScrollBarLeft(screenGraphics, 220, stepY - 1, 68, cursorRow < maxRows ? cursorRow - 3 + 1 : maxRows - 3,
                maxRows - 3 + 1);
        int col = cursorRow * 9 + cursorColumn;
        drawHoverBox(screenGraphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, true);

        for (int r = 0; r < 3; r++) {
            for (byte c = 0; c < 9; c++) {
                int slot = (firstCol + r) * 9 + c;
                int palCol = colors[33];
                int fillCol = palCol;
                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] != 0) {
                    fillCol = PanelPainter.getColorForCode(itemColorKeys[slot]);
                    palCol = PanelPainter.palette[PanelPainter.colorIndexMap[itemColorKeys[slot]]];
                }

                if (equipSlots != null && slot < equipSlots.length)
                    PanelPainter.drawColorRect(screenGraphics, 13 + c * 23, stepY + r * 23, 18, 18,
                            palCol, fillCol);

                if (isSoundAllowed() && !animating && !busy && !dialogOpen && !actionPending && isRectHighlighted(13 + c * 23, stepY + r * 23, 18, 18)) {
                    cursorRow = (byte) (firstCol + r);
                    cursorColumn = c;
                    tickCounter = 0;
                    needsRedraw = true;
                }

                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] != 0) {
                    screenGraphics.setColor(fillCol);
                    PanelPainter.drawModelSprite(screenGraphics, 14 + c * 23, stepY + r * 23 + 1, spriteKinds[slot],
                            spriteFrames[slot], 20);
                    if (!(equipSlots[slot] >= 30000 || equipSlots[slot] <= 0 || amountBuf[slot] <= 0)) {
                        drawDigits(screenGraphics, panels[0].getImage(22), amountBuf[slot], 14 + c * 23 + 22,
                                (stepY + r * 23 + 23) + 2, panels[0].getImage(22).getWidth() / 15, 40);
                    }
                }
            }
        }

        if (maxRows < 3)
            maxRows = 3;
        if (cursorRow < maxRows) {

            drawHoverBox(screenGraphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, false);

            if (cursorRow - firstCol < 0 || cursorRow - firstCol >= 3)
                return false;
            if (col < 0 || col >= equipSlots.length || equipSlots[col] == 0)
                return true;

            drawTimedText(screenGraphics, itemNames[col], 13 + cursorColumn * 23 + 9, stepY + cursorRow * 23 + 23, true);
            return true;

        }

        return isEquipColor;
    }

    private boolean drawInventoryPageDetailed(int i) {
        boolean isEquipColor = false;
        byte firstCol = 0;
        byte maxRows;
        if ((maxRows = (byte) (equipSlots.length / 9 + (equipSlots.length % 9 > 0 ? 1 : 0))) > 3 && cursorRow >= 3)
            firstCol = (byte) (cursorRow >= maxRows ? maxRows - 3 : cursorRow - 3 + 1);

        int stepY = 32 + (fontHeight + 2);
        drawScrollBarLeft(screenGraphics, 220, stepY - 1, 68, cursorRow < maxRows ? cursorRow - 3 + 1 : maxRows - 3,
                maxRows - 3 + 1);
        int col = cursorRow * 9 + cursorColumn;
        drawHoverBox(screenGraphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, true);

        for (int r = 0; r < 3; r++) {
            for (byte c = 0; c < 9; c++) {
                int slot = (firstCol + r) * 9 + c;
                int palCol = colors[33];
                int fillCol = palCol;
                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] > 0) {
                    fillCol = PanelPainter.getColorForCode(itemColorKeys[slot]);
                    palCol = PanelPainter.palette[PanelPainter.colorIndexMap[itemColorKeys[slot]]];
                }

                PanelPainter.drawColorRect(screenGraphics, 13 + c * 23, stepY + r * 23, 18, 18,
                        palCol, fillCol);

                if (isSoundAllowed() && !animating && !busy && !dialogOpen && !actionPending && isRectHighlighted(13 + c * 23, stepY + r * 23, 18, 18)) {
                    cursorRow = (byte) (firstCol + r);
                    cursorColumn = c;
                    tickCounter = 0;
                    needsRedraw = true;
                }

                if (equipSlots != null && slot < equipSlots.length && equipSlots[slot] > 0) {
                    screenGraphics.setColor(fillCol);
                    PanelPainter.drawModelSprite(screenGraphics, 14 + c * 23, stepY + r * 23 + 1, spriteKinds[slot],
                            spriteFrames[slot], 20);
                }
            }
        }

        if (maxRows < 3)
            maxRows = 3;
        if (cursorRow < maxRows) {
            int pricelabelY = stepY + 70;
            screenGraphics.setColor(colors[4]);
            if (priceMode == 0 || priceMode == 1)
                drawLabelOutlined(screenGraphics, (new StringBuffer()).append("价格:")
                        .append(col >= 0 && col < equipSlots.length ? amountBuf[col] : 0).toString(),
                        215, pricelabelY, colors[4], 24, false);
            else
                drawLabelOutlined(screenGraphics, (new StringBuffer()).append(priceMode != 2 ? "积分" : "声望").append(col >= 0 && col < equipSlots.length ? amountBuf[col] : 0).toString(),
                        215, pricelabelY, colors[4], 24, false);
            if (priceMode == 0)
                PanelPainter.drawImageAt(screenGraphics, 215, pricelabelY + 2, panels[0].getImage(14), 20);
            else if (priceMode == 1)
                PanelPainter.drawImageAt(screenGraphics, 215, pricelabelY + 2, panels[0].getImage(5), 20);
            drawHoverBox(screenGraphics, 13 + cursorColumn * 23, stepY + (cursorRow > 2 ? (byte) 2 : cursorRow) * 23, false);
            if (cursorRow - firstCol < 0 || cursorRow - firstCol >= 3)
                return false;
            if (col < 0 || col >= equipSlots.length || equipSlots[col] <= 0)
                return true;

            if (cursorRow >= 2) {
                drawTimedText(screenGraphics, itemNames[col], 13 + cursorColumn * 23 + 9, stepY + 46 - 15,
                        false);
            } else {
                drawTimedText(screenGraphics, itemNames[col], 13 + cursorColumn * 23 + 9, stepY + cursorRow * 23 + 23,
                        true);
            }
            return true;

        }

        return isEquipColor;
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
        if (isSoundAllowed() && (player.hasState(10) || player.hasState(11))
                && isRectHighlighted(5 - 1, y + 2, panels[0].getImage(16).getWidth() >> 1,
                panels[0].getImage(16).getHeight())) {
            connection.sendCommand(connection, "S:14584");
        }

        GraphicsUtil.drawRegion(g, panels[0].getImage(15), player.portraitFrame * panels[0].getImage(15).getWidth() / 2, 0,
                panels[0].getImage(15).getWidth() / 2, panels[0].getImage(15).getHeight(), 0, 16, y + 18, 20);

        int barW = 30;
        int barStart = 35;
        int barY = yOff;
        int thickness = 2;

        if (player.maxHp > 0) {

            if (player.hp > player.maxHp)
                player.hp = player.maxHp;

            g.setColor(16764604);
            g.fillRect(barStart, barY, barW * player.hp / player.maxHp, thickness);
            g.setColor(16728576);
            g.fillRect(barStart, barY + thickness, barW * player.hp / player.maxHp, thickness);
        }
        if (player.maxMp > 0) {
            barW = 26;
            barStart = 33;
            barY += 7;
            thickness = 2;
            g.setColor(44287);
            g.fillRect(barStart, barY, barW * player.mp / player.maxMp, thickness);
        }

        if (player.hasState(1)) {
            if (player.hasState(2))
                GraphicsUtil.drawRegion(g, panels[0].getImage(33), 0, 0, panels[0].getImage(33).getWidth(),
                        panels[0].getImage(33).getHeight(), 0, 77, yOff, 20);
            else
                GraphicsUtil.drawRegion(g, panels[0].getImage(33), 0, 0, panels[0].getImage(33).getWidth(),
                        panels[0].getImage(33).getHeight(), 0, 2, y + 60, 20);
        }

        drawScoreBadge(g, 45, y + 12, player.level);

        y += 35;
        player.drawStatusIcons(10, y + 8);

        Image background = panels[0].getImage(32);
        if (player.hasState(1) && buffCount > 0) {
            y += 12;
            for (int i = 0; i < buffCount; i++) {

                int buffOffsetX = 2;
                if (i == 0)
                    buffOffsetX += 10;

                int badgeX = buffOffsetX + font.stringWidth(buffNames[i]) + 1;
                int moneyY = y + 14;
                drawScoreBadge(g, badgeX, moneyY, buffColors[i]);

                drawOutlinedText(g, buffNames[i], buffOffsetX, y + 27, 16777215, 0, 36, true);

                GraphicsUtil.drawRegion(g, background, 0, 0, background.getWidth(),
                        background.getHeight(), 0, 2, y + 8 + font.getHeight(), 20);

                Image icon = panels[0].getImage(10 + buffIconIndex[i]);
                PanelPainter.drawImageAt(screenGraphics, 4, y + 10 + font.getHeight(), icon, 20);
                if (buffValues[i] > 0) {
                    drawHealthBar(0 + icon.getWidth() + 4, y + 8 + font.getHeight(), buffIcons[i],
                            buffValues[i], buffDurations[i], buffStacks[i]);
                }

                for (int j = 0; j < actors.length; j++)
                    if (actors[j].name.endsWith(buffNames[i])) {
                        actors[j].drawStatusAt(0, y + 23 + font.getHeight());
                        break;
                    }

                y += 40;
            }

        }
    }

}
