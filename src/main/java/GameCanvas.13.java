import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
    public static int frameRate = 90;
    public static String statusText = "0";
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final byte fontHeight = (byte) font.getHeight();
    public static final byte charWidth = (byte) font.charWidth('繁');
    public static ImagePack[] panels = new ImagePack[9];
    public static Sprite cursorSprite;
    public static Sprite iconSprite;
    public static Sprite bannerSprite;
    public static boolean busy2;
    public static boolean confirmOpen3;
    public static boolean animating;
    public static boolean confirmed;
    public static boolean attachPending;
    public static boolean actionPending;
    public static boolean choiceOpen;
    public static boolean dirty;
    public static boolean colorMode;
    public static boolean inventoryMode;
    public static int tickCounter;
    public static Graphics graphics;
    public static int[] colors;
    static GameMessageHandler connection;
    byte currentMode;
    short cursor;
    byte choiceIndex;
    byte[] characterInfo = new byte[3];
    String inputText = "";
    int[] equipSlots;
    byte[] iconGroups;
    byte[] iconIndices;
    String[] itemNames;
    String[] slotDescriptions;
    String effectText = "";
    String descriptionText = "";

    private void drawOptionMenu2() {
        Painter.drawTitleText(graphics, Texts.changePasswordLabels[0], 3880237, true);
        for (int label = 0; label < Texts.changePasswordLabels.length - 1; ++label) {
            Painter.drawLabelCentered(graphics, 32 + label * 32, Texts.changePasswordLabels[label + 1], "");
        }
        // blinking caret after the selected entry
        if (tickCounter / 3 % 2 == 0) {
            graphics.drawLine(font.stringWidth(Texts.changePasswordLabels[this.cursor + 1]) + 15, 30 + (this.cursor << 5) + 2, font.stringWidth(Texts.changePasswordLabels[this.cursor + 1]) + 15, 46 + (this.cursor << 5));
        }
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawUpgradeMenu(boolean descriptionText) {
        int slots = colors[26];
        Painter.drawTitleText(graphics, Texts.networkSettingsLabels[2], slots, true);
        if (descriptionText) {
            Painter.drawTitleText(graphics, Texts.menuEntries[5], colors[26], true);
            Image rowImage = panels[0].getImage(0);
            if (this.cursor == 0) {
                int hero = fontHeight + 2;
                int tail = rowImage.getHeight();
                graphics.setColor(colors[1]);
                graphics.fillRect(12, 50 - tail + (tail - hero) / 2, 212, hero);
            }
            drawCardHeader(50, this.cursor == 0 ? colors[28] : colors[4], Texts.networkSettingsLabels[1], this.cursor == 0 ? colors[28] : colors[4], Texts.settingOptionValues[0][Settings.settings[0]], rowImage, 0, 70);
            if (isPointerPressed() && isRectHighlighted(10, 50 - fontHeight, 220, Offsets.altOffset)) {
                this.cursor = 0;
            }
        } else {
            Painter.drawTitleText(graphics, Texts.networkSettingsLabels[2], colors[26], true);
        }
        for (int descriptionText1 = 1; descriptionText1 < Texts.displaySettingLabels.length; ++descriptionText1) {
            int rx = descriptionText1 - 1 == 0 ? 1 : descriptionText1 - 1;
            int tail = Settings.getBit(descriptionText1 - 1);
            String value = Texts.settingOptionValues[rx][tail];
            if (descriptionText1 - 1 == 6) {
                value = Texts.settingOptionValues[rx][connection.getIndex()];
            }
            if (isPointerPressed() && isRectHighlighted(10, 50 + fontHeight * (descriptionText1 - 1), 220, Offsets.altOffset)) {
                this.cursor = (byte) descriptionText1;
            }
            Image rowImage = panels[0].getImage(0);
            if (this.cursor == descriptionText1) {
                int hero = fontHeight + 2;
                int imageHeight = rowImage.getHeight();
                graphics.setColor(colors[1]);
                graphics.fillRect(12, 50 - imageHeight + descriptionText1 * (fontHeight + 2) + (imageHeight - hero) / 2, 212, hero);
            }
            drawCardHeader(50 + (fontHeight + 2) * descriptionText1, this.cursor == descriptionText1 ? colors[28] : colors[4], Texts.displaySettingLabels[descriptionText1], this.cursor == descriptionText1 ? colors[28] : colors[4], value, rowImage, 0, 70);
        }
        int tail = 37 + Texts.displaySettingLabels.length * (fontHeight + 2);
        Painter.drawPanelFrame(graphics, 3, tail, 233, 320 - tail - 30, true);
        graphics.setColor(colors[26]);
        if (this.cursor == 0) {
            Painter.drawStaticList(graphics, 10, tail + 7, Painter.wrapText(font, Texts.connectionHelpText[this.cursor], 220), colors[4]);
        }
        drawBackdropDialog("\u4fdd\u5b58", "\u8fd4\u56de");
    }

    private void drawAttributeRows(int descriptionText, int rx, int tail, int reserved) {
        Painter.drawCachedBackdrop(graphics, 2, 52, 120, 130, colors[0], colors[0]);
        for (byte descriptionText1 = 0; descriptionText1 < 3; ++descriptionText1) {
            if (isPointerPressed() && isRectHighlighted(3, 57 + (fontHeight + fontHeight / 2) * descriptionText1, 118, fontHeight + 2)) {
                this.cursor = descriptionText1;
            }
            if (descriptionText1 == this.cursor) {
                graphics.setColor(colors[43]);
                graphics.fillRect(3, 57 + (fontHeight + fontHeight / 2) * descriptionText1, 118, fontHeight + 2);
            }
            int hero = 58 + (fontHeight + fontHeight / 2) * descriptionText1;
            String label = Texts.roleInfoLabels[descriptionText1];
            String option = Texts.classOptionGroups[descriptionText1][this.characterInfo[descriptionText1]];
            int textColor = descriptionText1 == this.cursor ? colors[42] : colors[37];
            Image arrowImage = panels[0].getImage(0);
            drawLabelOutlined(graphics, label, 5, hero + 1, textColor, 20, false);
            // option value sits between a left and a right arrow
            int optionX = 5 + (font.stringWidth(label) + 15 + 15);
            int arrowWidth = arrowImage.getWidth();
            int leftArrowX = optionX - 15 - arrowWidth;
            int rightArrowX = optionX + 15 + 20;
            drawLabelOutlined(graphics, option, leftArrowX + (rightArrowX - leftArrowX + arrowWidth >> 1), hero + 1, textColor, 17, false);
            drawImageAt(leftArrowX, hero + 18, arrowImage, (byte) 1, 36);
            drawImageAt(rightArrowX, hero + 18, arrowImage, (byte) 3, 36);
        }
        graphics.setColor(colors[34]);
        if (isPointerPressed() && isRectHighlighted(2 + font.stringWidth(Texts.roleInfoLabels[3]) + 9, 58 + (fontHeight + fontHeight / 2) * 3, charWidth * 5 + 8, fontHeight)) {
            this.cursor = 3;
            this.handleKey(131072);
        }
        int descriptionText1 = colors[37];
        if (this.cursor == 3) {
            descriptionText1 = colors[42];
            graphics.setColor(colors[43]);
            graphics.fillRect(3, 57 + (fontHeight + fontHeight / 2) * 3, 118, fontHeight + 2);
        }
        graphics.setColor(colors[24]);
        graphics.fillRect(2 + font.stringWidth(Texts.roleInfoLabels[3]) + 9, 58 + (fontHeight + fontHeight / 2) * 3, (charWidth << 2) - 6, fontHeight);
        drawOutlinedText(graphics, Texts.roleInfoLabels[3], 5, 58 + (fontHeight + fontHeight / 2) * 3, descriptionText1, 0, 20, false);
        Painter.drawScrollingRow(graphics, 2 + font.stringWidth(Texts.roleInfoLabels[3] + "\uff1a"), 58 + (fontHeight + fontHeight / 2) * 3, charWidth - 4, Painter.wrapText(font, this.inputText, charWidth * 3), colors[35]);
    }

    private void drawRefineScreen() {
        int descriptionText = colors[26];
        Painter.drawTitleText(graphics, "\u88c5\u5907\u70bc\u5316", descriptionText, true);
        if (this.cursor < 2) {
            Painter.drawFocusRect(graphics, 8, 43 + this.cursor * 25, 220, 21, colors[15]);
        }
        int hero = colors[33];
        int rx = colors[15];
        for (int adventurer1 = 0; adventurer1 < 4; ++adventurer1) {
            Painter.drawIconFrame(graphics, 10, 45 + adventurer1 * 25, hero, rx);
            String label = Texts.refineMaterialLabels[adventurer1];
            if (this.equipSlots[adventurer1] > 0) {
                Painter.drawIconWithWidth(graphics, 10, 45 + adventurer1 * 25, this.iconGroups[adventurer1], this.iconIndices[adventurer1], 20);
                Painter.drawMarkupText(graphics, this.itemNames[adventurer1], 35, 45 + adventurer1 * 25, 20, true);
            } else {
                Painter.drawColoredText(graphics, label, 35, 45 + adventurer1 * 25, colors[4], 20);
            }
            if (adventurer1 >= 3) continue;
            int item = adventurer1 == 2 ? 95 : 45;
            if (!isPointerPressed() || !isRectHighlighted(10, item + adventurer1 * 25, 18, 18)) continue;
            if (this.cursor == adventurer1) {
                this.handleKey(131072);
                continue;
            }
            this.cursor = (byte) adventurer1;
        }
        Painter.drawCenteredLabel(graphics, 30, 145, "\u70bc\u5316", this.cursor == 2);
        Painter.drawColoredText(graphics, "\u6548\u679c: " + this.effectText, 14, 170, colors[4], 20);
        Painter.drawPlainFrame(graphics, 5, 195, 230, 95);
        Painter.drawScrollingColumn(graphics, 10, 200, 120, Painter.wrapText(font, Texts.refineHintTexts[this.cursor], 220), colors[4], false);
        graphics.setColor(0);
        drawBackdropDialog(this.cursor == 2 ? "\u70bc\u5316" : "\u6dfb\u52a0", "\u8fd4\u56de");
        boolean picked = false;
        if (attachPending) {
            Painter.drawFilledBox(graphics, 5, 195, 230, 95, colors[26]);
            int adventurer2 = 185;
            picked = this.drawItemGrid(adventurer2, 0, false);
        }
        if (picked) {
            this.drawMainMenu();
        }
    }

    private void drawAllocationScreen() {
        int descriptionText = colors[26];
        Painter.drawTitleText(graphics, "\u5206\u914d\u65b9\u5f0f", descriptionText, true);
        for (int adventurer1 = 0; adventurer1 < Texts.lootModeLabels.length; ++adventurer1) {
            int tail = (240 - font.stringWidth(Texts.lootModeLabels[adventurer1]) >> 1) + 10;
            String suffix = "";
            if (this.currentMode == adventurer1) {
                suffix = "(\u5f53\u524d)";
            }
            if (this.cursor == adventurer1) {
                graphics.setColor(colors[4]);
                drawLabelOutlined(graphics, Texts.lootModeLabels[adventurer1] + suffix, tail, 50 + adventurer1 * 25, colors[4], 20, false);
                graphics.setColor(colors[1]);
                graphics.fillRect(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12);
            } else {
                graphics.setColor(colors[4]);
                drawLabelOutlined(graphics, Texts.lootModeLabels[adventurer1] + suffix, tail, 50 + adventurer1 * 25, colors[4], 20, false);
                graphics.setColor(colors[1]);
                graphics.drawRect(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12);
            }
            if (!isPointerPressed() || !isRectHighlighted(tail - 25, 50 + adventurer1 * 25 + 2, 12, 12)) continue;
            this.cursor = (byte) adventurer1;
        }
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawInlayScreen() {
        int hero = colors[26];
        Painter.drawTitleText(graphics, "\u88c5\u5907\u9576\u5d4c", hero, true);
        int frameColor = colors[33];
        int fillColor = colors[15];
        if (this.equipSlots[0] > 0) {
            String name = this.itemNames[0];
            int grade = Integer.parseInt(name.substring(1, 3));
            frameColor = Painter.getColorByIndex(grade);
            fillColor = Painter.getSpecialColor(grade);
        }
        Painter.drawIconFrame(graphics, 15, 45, frameColor, fillColor);
        if (isPointerPressed() && isRectHighlighted(15, 45, 18, 18)) {
            this.cursor = 0;
            this.handleKey(262144);
        }
        if (this.equipSlots[0] > 0) {
            Painter.drawIconWithWidth(graphics, 15, 45, this.iconGroups[0], this.iconIndices[0], 20);
            Painter.drawMarkupText(graphics, this.itemNames[0], 40, 45, 20, true);
        } else {
            Painter.drawColoredText(graphics, Texts.equipmentUpgradeTexts[0][0], 40, 45, colors[4], 20);
        }
        for (int adventurer2 = 0; adventurer2 < 6; ++adventurer2) {
            int slotFrameColor = colors[33];
            int slotFillColor = colors[15];
            if (this.equipSlots[adventurer2 + 1] > 0) {
                String name = this.itemNames[adventurer2 + 1];
                int grade = Integer.parseInt(name.substring(1, 3));
                slotFrameColor = Painter.getColorByIndex(grade);
                slotFillColor = Painter.getSpecialColor(grade);
            }
            Painter.drawColorRect(graphics, 15 + adventurer2 * 25, 70, 18, 18, slotFrameColor, slotFillColor);
            // a slot that is not opened yet is drawn hatched
            if (this.equipSlots[adventurer2 + 1] == -1) {
                graphics.setColor(12303291);
                for (int rx = 0; rx < 5; ++rx) {
                    graphics.drawLine(15 + adventurer2 * 25 + 2, 70 + 4 + rx * 3, 15 + adventurer2 * 25 + 4 + rx * 3, 70 + 2);
                    if (rx == 0) continue;
                    graphics.drawLine(15 + adventurer2 * 25 + 2 + rx * 3, 70 + 16, 15 + adventurer2 * 25 + 25 - 9, 70 + 2 + rx * 3);
                }
            }
            if (this.equipSlots[adventurer2 + 1] > 0) {
                Painter.drawIconWithWidth(graphics, 15 + adventurer2 * 25, 70, this.iconGroups[adventurer2 + 1], this.iconIndices[adventurer2 + 1], 20);
            }
            if (!isPointerPressed() || !isRectHighlighted(15 + adventurer2 * 25, 70, 18, 18)) continue;
            this.cursor = (byte) (adventurer2 + 1);
            this.handleKey(262144);
        }
        int hoverX;
        int hoverY;
        switch (this.cursor) {
            case 0: {
                hoverX = 15;
                hoverY = 45;
                this.descriptionText = "\u8bf7\u6dfb\u52a0\u60a8\u60f3\u8981\u9576\u5d4c\u5b9d\u77f3\u7684\u88c5\u5907\uff0c\u5b9d\u77f3\u5c06\u63d0\u5347\u88c5\u5907\u7684\u6218\u6597\u5c5e\u6027\uff01";
                this.drawBackdropDialog("\u6dfb\u52a0", "\u8fd4\u56de");
                break;
            }
            default: {
                hoverX = 15 + (this.cursor - 1) * 25;
                hoverY = 70;
                if (this.equipSlots[this.cursor] > 0) {
                    this.drawBackdropDialog("\u62c6\u9664", "\u8fd4\u56de");
                    this.descriptionText = this.slotDescriptions[this.cursor];
                    break;
                }
                if (this.equipSlots[this.cursor] == 0) {
                    this.drawBackdropDialog("\u9576\u5d4c", "\u8fd4\u56de");
                    this.descriptionText = "\u8bf7\u6dfb\u52a0\u60a8\u60f3\u8981\u9576\u5d4c\u7684\u5b9d\u77f3\uff0c\u5b9d\u77f3\u5c06\u63d0\u5347\u88c5\u5907\u7684\u6218\u6597\u5c5e\u6027\uff01";
                    break;
                }
                if (this.equipSlots[this.cursor] != -1) break;
                this.drawBackdropDialog("\u6253\u5b54", "\u8fd4\u56de");
                this.descriptionText = this.slotDescriptions[this.cursor];
            }
        }
        Painter.drawPlainFrame(graphics, 5, 95, 230, 193);
        if (!attachPending) {
            Painter.drawScrollingColumn(graphics, 10, 100, 193, Painter.wrapText(font, this.descriptionText, 216), colors[4], false);
        }
        drawHoverBox(graphics, hoverX, hoverY, false);
        boolean picked = false;
        if (attachPending) {
            int gridTop = 180;
            picked = this.drawItemGrid(gridTop, 0, false);
        }
        if (attachPending && picked) {
            this.drawMainMenu();
        }
    }

    private void drawPaletteScreen() {
        Painter.drawPanelFrame(graphics, 15, 30, 210, 108, true);
        for (int index = 0; index < Painter.shortLayoutIndex.length; ++index) {
            int color = Painter.getSpecialColor((int) Painter.shortLayoutIndex[index]);
            graphics.setColor(color);
            graphics.fillRect(30 + index % 8 * 22, 45 + index / 8 * 22, 18, 18);
        }
        Painter.drawOutlineRect(graphics, 30 + this.cursor % 8 * 22 - 1, 45 + this.cursor / 8 * 22 - 1, 19, 19, 0);
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    private void drawInventoryGrid() {
        int hero = panels[3].size();
        int rowCount = hero / 9 + (hero % 9 > 0 ? 1 : 0);
        // at most 13 rows are shown; scroll so that the selected row stays visible
        int visibleRow = this.choiceIndex;
        int firstRow = 0;
        if (this.choiceIndex >= Math.min(rowCount, 13)) {
            firstRow = this.choiceIndex - Math.min(rowCount, 13) + 1;
            visibleRow = Math.min(rowCount, 13) - 1;
        }
        Painter.drawPanelFrame(graphics, 15, 30, 210, rowCount * 22 + 20, true);
        for (int row = 0; row < Math.min(rowCount, 13); ++row) {
            for (int column = 0; column < 9; ++column) {
                if ((firstRow + row) * 9 + column < hero) {
                    Painter.drawIconWithWidth(graphics, 26 + column * 22, 42 + row * 22, 3, column + (firstRow + row) * 9, 20);
                }
                if (!isPointerPressed() || !isRectHighlighted(26 + column * 22, 42 + row * 22, 15, 15)) continue;
                this.cursor = (byte) column;
                this.choiceIndex = (byte) row;
                this.handleKey(131072);
            }
        }
        Painter.drawOutlineRect(graphics, 26 + this.cursor * 22, 42 + visibleRow * 22, 15, 15, 0xFFFFFF);
        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }
}
