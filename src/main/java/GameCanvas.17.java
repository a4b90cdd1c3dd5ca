import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final String version = "build-1.20".substring("build-1.20".indexOf(45) + 1);
    public static int frameRate = 90;
    public static String statusText = "0";
    public static final Font font;
    public static final byte fontHeight = (byte) (font = Font.getFont(64, 0, 8)).getHeight();
    public static final byte charWidth = (byte) ((GameCanvas) null).font.charWidth('\u7e41');
    public static ImagePack[] panels = new ImagePack[9];
    public static Sprite dialog;
    public static Sprite assetsAlt;
    public static Sprite accountLink;
    public static boolean busy2;
    public static boolean confirmOpen3;
    public static boolean actionPending;
    public static int tickCounter;
    public boolean needsRedraw = true;
    public static int currentScreen = -1;
    public static Graphics graphics;
    public static int[] colors;
    static TileMap actionHandler;
    static PlayerUnit player;
    byte focusIndex;
    byte choiceIndex;
    byte cursorRow;
    byte cursorColumn;
    public short[][] gridData;
    String[] names;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    short[] dataShorts;
    byte[] ranks;
    byte[] colFlags;
    byte[] cellStates;
    byte[] cellLocks;
    public String logBuffer = "";
    byte layerIndex;
    int[] itemCounts = new int[2];
    int[] attachmentValues = new int[12];
    byte[] itemGaugeValue = new byte[12];
    byte[] flagBuf = new byte[12];
    byte[] itemIds2 = new byte[12];
    short[] itemQuantities = new short[12];
    public String[] slotNames = new String[16];
    String hint;

    private void drawHint(int hintId, int y) {
        if (confirmOpen3) {
            if (tickCounter <= 50 && needsRedraw) {
                String text = "";
                switch (hintId) {
                    case 0:
                        text = "\u4e3b\u8981\u5f71\u54cd\u4f53\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        if (player.job == 0) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u7269\u7406\u653b\u51fb\u3001\u4f53\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        }
                        break;
                    case 1:
                        if (player.job == 1) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u7269\u7406\u653b\u51fb\u3001\u66b4\u51fb\u7387\u548c\u95ea\u907f\u7387\u3002";
                            break;
                        }
                        text = "\u4e3b\u8981\u5f71\u54cd\u66b4\u51fb\u7387\u548c\u95ea\u907f\u7387\u3002";
                        break;
                    case 2:
                        text = "\u4e3b\u8981\u5f71\u54cd\u4f53\u529b\u4e0a\u9650\u3001\u7269\u7406\u9632\u5fa1\u548c\u6cd5\u672f\u9632\u5fa1\u3002";
                        break;
                    case 3:
                        if (player.job != 3 && player.job != 2) {
                            text = "\u4e3b\u8981\u5f71\u54cd\u6cd5\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                            break;
                        }
                        text = "\u4e3b\u8981\u5f71\u54cd\u6cd5\u672f\u653b\u51fb\u3001\u6cd5\u529b\u4e0a\u9650\u548c\u547d\u4e2d\u7387\u3002";
                        break;
                    default:
                        break;
                }
                String[] lines;
                int boxHeight = (lines = PanelPainter.wrapText(font, text, 228)).length * fontHeight + 12;
                PanelPainter.drawFilledBox(graphics, 3, y - boxHeight - 10, 233, boxHeight, colors[26]);
                PanelPainter.drawStaticList(graphics, 6, y - boxHeight + 6 - 10, lines, colors[4]);
                return;
            }
            needsRedraw = false;
        }
    }

    private static void drawTitle(String title, int x, int y, int width) {
        PanelPainter.drawHorizontalTrack(graphics, 50, 3, 140);
        drawFontText(graphics, title, (240 - charWidth >> 1) + 8, 8, 16777215, 0, 17);
    }

    private void drawPanel(int x, int y) {
        assetsAlt.moveTo(0, 0, gridData[3]);
        assetsAlt.drawAt(165, 123, gridData[3], 0);
        if (tickCounter % 2 == 0) {
            assetsAlt.advance(gridData[3]);
        }
    }

    private void drawCharacterSelect() {
        if (actionHandler != null) {
            actionHandler.drawTiles(graphics, null, 0, 0);
            actionHandler.drawObjects(graphics, null, 0, 0);
        }
        drawTitle("\u9009\u62e9\u89d2\u8272", 50, 3, 140);
        PanelPainter.drawCachedBackdrop(graphics, 2, 54, charWidth * 5 + 4, (fontHeight << 2) + 8, colors[0], colors[0]);
        drawPanel(165, 123);
        for (byte slot = 0; slot < 3; slot++) {
            if (slot == choiceIndex) {
                graphics.setColor(colors[43]);
                graphics.fillRect(3, 58 + (fontHeight + fontHeight / 2) * slot, charWidth * 5 + 2, fontHeight);
            }
            if (names[slot].equals("")) {
                drawOutlinedText(graphics, "\u65b0\u89d2\u8272", 10 + charWidth * 5 / 2 - 5, 59 + (fontHeight + fontHeight / 2) * slot, slot == choiceIndex ? colors[42] : colors[37],
                        0, 17, false);
            } else {
                drawOutlinedText(graphics, names[slot], 10 + charWidth * 5 / 2 - 5, 59 + (fontHeight + fontHeight / 2) * slot, slot == choiceIndex ? colors[42] : colors[37], 0, 17, false);
            }
            if (isSoundAllowed() && isRectHighlighted(3, 58 + (fontHeight + fontHeight / 2) * slot, charWidth * 5 + 2, fontHeight)) {
                if (choiceIndex == slot) {
                    handleKey(131072);
                    return;
                }
                choiceIndex = slot;
            }
            if (slot == choiceIndex) {
                Actor actor = GameLoader.actorRenderer;
                byte nation = this.dataA[slot];
                byte[] dataC = this.dataC;
                byte job = dataB[slot];
                byte colFlag = colFlags[slot];
                byte rank = ranks[slot];
                byte[] cellStates = this.cellStates;
                actor.configureSlots(nation, job, colFlag, rank, cellLocks[slot]);
                if (!names[slot].equals("")) {
                    if (slot != choiceIndex) {
                        sendState(this.dataA[slot], this.dataC[slot], dataB[slot], gridData[slot]);
                    }
                    GameLoader.actorRenderer.renderer.drawWithTable(165, 125, gridData[slot], 0, GameLoader.actorRenderer.slotTable);
                    GameLoader.actorRenderer.renderer.advance(gridData[slot]);
                    if (slot == choiceIndex && GameLoader.actorRenderer.renderer.isAtEnd(gridData[slot])) {
                        if (PlayerUnit.calcOffset(dataB[slot], this.dataC[slot], gridData[slot], (byte) 2, (byte) 0) == 8) {
                            byte[] dataA = this.dataA;
                            sendStateRaw(this.dataC[slot], dataB[slot], gridData[slot], 2);
                        } else if (++focusIndex > 2) {
                            focusIndex = 0;
                            byte[] dataA = this.dataA;
                            sendStateRaw(this.dataC[slot], dataB[slot], gridData[slot], 8);
                        }
                    }
                }
            }
        }
        PanelPainter.drawTiledFrame(graphics, 2, 191, 236, 87, colors[26], colors[26]);
        int labelColor = colors[4];
        if (ConfigStore.getBit(3) == 1) {
            labelColor = 16777215;
        }
        if (names != null) {
            if (!names[choiceIndex].equals("")) {
                drawOutlinedText(graphics, new StringBuffer().append("\u6635\u79f0: ").append(names[choiceIndex]).toString(), 10, 203, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u7b49\u7ea7: ").append(dataShorts[choiceIndex]).toString(), 10, 203 + 1 * fontHeight + 3, labelColor,
                        16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u56fd\u5bb6: ").append(UiTextTables.classOptionGroups[2][this.dataA[choiceIndex]]).toString(), 10,
                        203 + 2 * fontHeight + 6, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u6027\u522b: ").append(UiTextTables.classOptionGroups[1][this.dataC[choiceIndex]]).toString(), 140,
                        203 + 0 * fontHeight, labelColor, 16777215, 20, false);
                drawOutlinedText(graphics, new StringBuffer().append("\u804c\u4e1a: ").append(UiTextTables.classOptionGroups[0][dataB[choiceIndex]]).toString(), 140,
                        203 + 1 * fontHeight + 3, labelColor, 16777215, 20, false);
                drawLabelOutlined(graphics, new StringBuffer().append("\u63a8\u5e7f\u7801: ").append(hint).toString(), 140, 203 + 2 * fontHeight + 6,
                        labelColor, 20, false);
            } else {
                drawOutlinedText(graphics, new StringBuffer().append("\u63a8\u5e7f\u7801: ").append(hint).toString(), 10, 203, labelColor, 16777215,
                        20, false);
            }
        }
        if (names == null) {
            return;
        }
        if (names[choiceIndex].equals("")) {
            drawBackdropDialog("\u65b0\u5efa", "\u8fd4\u56de");
            return;
        }
        drawMainMenu();
    }

    private void drawTrade() {
        int titleColor = colors[26];
        PanelPainter.drawTitleText(graphics, "\u4ea4\u6613", titleColor, true);
        drawHoverBox(graphics, 44 + cursorColumn % 3 * 23 + cursorColumn / 3 * 240 / 2, 98 + 23 * (cursorRow - 1), true);
        for (int side = 0; side < 2; side++) {
            int top = 44;
            int sideCopy = side;
            GameCanvas canvas = this;
            int panelX = sideCopy == 0 ? 3 : 115;
            graphics.setColor(colors[4]);
            // layerIndex: ones digit marks the own side as locked, tens digit the other side
            if (sideCopy == 0 && canvas.layerIndex % 10 == 1 || sideCopy == 1 && canvas.layerIndex / 10 == 1) {
                graphics.setColor(16776960);
            }
            graphics.drawRect(panelX + 5, 44, 110, 130);
            graphics.drawRect(panelX + 8, 47, 104, 20);
            graphics.drawRect(panelX + 8, 87, 104, 20);
            graphics.drawRect(panelX + 8, 107, 104, 60);
            drawLabelOutlined(graphics, sideCopy == 0 ? player.nickname : canvas.logBuffer, panelX + 60, 49, colors[4], 17, false);
            PanelPainter.drawImageAt(graphics, panelX + 10, 72, panels[0].getImage(14), 20);
            drawLabelOutlined(graphics, new StringBuffer().append("").append(canvas.itemCounts[sideCopy]).toString(), panelX + 26, 69, colors[4], 20, false);
            if (sideCopy == 0) {
                drawLabelOutlined(graphics, canvas.layerIndex % 10 == 1 ? "\u5df2\u9501\u5b9a" : "\u672a\u9501\u5b9a", panelX + 60, 89,
                        canvas.layerIndex % 10 == 1 ? 16776960 : colors[4], 17, false);
            } else {
                drawLabelOutlined(graphics, canvas.layerIndex / 10 == 1 ? "\u5df2\u9501\u5b9a" : "\u672a\u9501\u5b9a", panelX + 60, 89,
                        canvas.layerIndex / 10 == 1 ? 16776960 : colors[4], 17, false);
            }
            for (byte cell = 0; cell < 6; cell++) {
                int bgColor = colors[33];
                int borderColor = colors[15];
                int itemIndex = sideCopy * 6 + cell;
                int rowOffset = cell / 3 * 23;
                if (canvas.attachmentValues != null && canvas.attachmentValues[itemIndex] > 0 && canvas.itemQuantities[itemIndex] > 0) {
                    try {
                        String slotName;
                        int parsedIndex = Integer.parseInt(slotName = canvas.slotNames[sideCopy * 6 + cell].substring(1, 3));
                        bgColor = PanelPainter.palette[parsedIndex];
                        borderColor = PanelPainter.getSpecialColor(parsedIndex);
                    } catch (Exception ex) {
                        bgColor = PanelPainter.palette[PanelPainter.colorIndexMap[canvas.itemIds2[sideCopy * 6 + cell]]];
                        borderColor = PanelPainter.getSpecialColor((int) PanelPainter.colorIndexMap[canvas.itemIds2[sideCopy * 6 + cell]]);
                    }
                }
                int cellX = panelX + 26 + cell % 3 * 23;
                int cellY = 114 + cell / 3 * 23;
                PanelPainter.drawIconFrame(graphics, cellX, cellY, bgColor, borderColor);
                if (isSoundAllowed() && !actionPending && isRectHighlighted(cellX, cellY, 18, 18)) {
                    canvas.cursorRow = (byte) (sideCopy + 1);
                    canvas.cursorColumn = cell;
                }
                if (canvas.attachmentValues != null && canvas.attachmentValues[itemIndex] > 0 && canvas.itemQuantities[itemIndex] > 0) {
                    PanelPainter.drawModelSprite(graphics, cellX + 1, cellY + 1, canvas.itemGaugeValue[itemIndex], canvas.flagBuf[itemIndex], 20);
                    if (canvas.attachmentValues[itemIndex] < 30000) {
                        drawDigits(graphics, panels[0].getImage(22), canvas.itemQuantities[itemIndex], panelX + 26 + cell % 3 * 23 + 23, rowOffset + 114 + 23,
                                panels[0].getImage(22).getWidth() / 15, 40);
                    }
                    if ((canvas.cursorRow == 1 || canvas.cursorRow == 2) && itemIndex == canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3) {
                        try {
                            String slotName;
                            Integer.parseInt(slotName = canvas.slotNames[sideCopy * 6 + cell].substring(1, 3));
                            PanelPainter.drawMarkupText(graphics, PanelPainter.wrapText(font, canvas.slotNames[canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3], 240),
                                    panelX + 26 + cell % 3 * 23 + 9, rowOffset + 94, -1, false);
                        } catch (Exception ex) {
                            PanelPainter.drawMarkupText(graphics, PanelPainter.wrapText(font,
                                    new StringBuffer().append(PanelPainter.formatColorTag(PanelPainter.colorIndexMap[canvas.itemIds2[sideCopy * 6 + cell]]))
                                    .append(canvas.slotNames[canvas.cursorColumn / 3 * 6 + canvas.cursorColumn % 3 + (canvas.cursorRow - 1) * 3]).toString(), 240),
                                    panelX + 26 + cell % 3 * 23 + 9, rowOffset + 94, -1, false);
                        }
                    }
                }
            }
        }
        drawItemGrid(167, 3, false);
        drawCurrencyBar(280, false);
        switch (cursorRow) {
            case 0:
                PanelPainter.drawFocusRect(graphics, 11, 67, 104, 20, colors[34]);
                break;
            case 1:
            case 2:
                {
                    int slotX = 29 + cursorColumn % 3 * 23 + cursorColumn / 3 * 112;
                    int slotY = 114 + 23 * (cursorRow - 1);
                    drawHoverBox(graphics, slotX, slotY, false);
                    break;
                }
            default:
                break;
        }
        drawMainMenu();
    }

    // Draws four blinking corner markers around the given rectangle.
    protected static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        int offset;
        if (tickCounter % 4 < 2) {
            offset = 1;
        } else {
            offset = 0;
        }
        Image image = panels[0].getImage(1);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x - 4 - offset, y - 4 - offset, 20);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 2, x + width + 4 + offset, y - 4 - offset, 24);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 1, x - 4 - offset, y + height + 4 + offset, 36);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 7, x + width + 4 + offset, y + height + 4 + offset, 40);
    }
}
