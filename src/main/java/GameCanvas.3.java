import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
     extends Canvas
     implements Runnable, CommandListener, IdList, Tickable, Offsets
{
    public static final String version = "build-1.20".substring("build-1.20".indexOf(45) + 1);
    public static int frameRate = 90;

    public static final Font font =
            Font.getFont(Font.FACE_PROPORTIONAL,
                         Font.STYLE_PLAIN,
                         Font.SIZE_SMALL);
    public static final byte fontHeight = (byte) font.getHeight();
    public static final byte charWidth = (byte) font.charWidth('\u7e41');
    public static ImagePack panels[];
    public static ImagePack assetBank;
    static byte frameScale;
    public static Sprite dialog;
    public static Sprite accountLink;
    public static boolean flagB;
    public static boolean busy;
    public static boolean confirmOpen;
    public static boolean confirmOpen2;
    public static boolean giftOpen;
    public static boolean busy2;
    private static boolean logEnabled;

    public static boolean animating;
    public static boolean actionPending;
    public static int tickCounter;
    public boolean needsRedraw = true;

    public static int currentScreen;

    public static Graphics graphics;
    public static int colors[];

    static GameMessageHandler connection;
    static TileMap mapA;
    static PlayerUnit player;

    byte cursorRow;
    byte cursorColumn;
    private String dialogLines[];
    private String dialogLines2[];
    private byte dirFlag;
    private byte dialogType = 0;
    private boolean dialogFlag;
    public byte dialogTimer = 0;
    public PageController mainMenu;
    String labelsA[];
    public static Vector chatLines2;
    public static Vector chatFlags;
    public static Vector chatExtras;
    private short chatScrollTicks;
    short chatAge;
    private String fallbackLabels[] = new String[3];
    byte itemCount2;
    Effect items[];
    public int codes[];
    public String goodsNames[];
    public byte shopIconIndex[];
    public byte levelsB[];
    public byte flagsB[];
    private byte errorCode;
    private int chatScrollOffset = 0;


    public final void collect(Effect effect)
    {
        if(effect.mode == 2)
        {
            setDialog("\u4f60\u6ca1\u6709\u8fbe\u5230\u91c7\u96c6\u8fd9\u4e2a\u7269\u54c1\u7684\u6761\u4ef6\uff01", (byte)0);
            return;
        } else
        {
            connection.requestPickup(effect.itemId);
            setShaking(true, 2);
            new StringBuffer().append("\u91c7\u96c6\u4e86:  ").append(effect.itemId).toString();
            return;
        }
    }

    public final void drawImageAt(int i, int j, Image image, byte byte0, int k)
    {
        if(image == null)
            return;
        int l = 0;
        int i1 = image.getWidth();
        int j1 = image.getHeight();
        switch(byte0)
        {
        case 0:
            l = 5;
            j += tickCounter / 3 % 2;
            if(isSoundAllowed() && isRectHighlighted(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x4000);
            break;
        case 1:
            i += tickCounter / 3 % 2;
            if(isSoundAllowed() && isRectHighlighted(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x8000);
            break;
        case 2:
            l = 6;
            j -= tickCounter / 3 % 2;
            if(isSoundAllowed() && isRectHighlighted(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x2000);
            break;
        case 3:
            l = 2;
            i -= tickCounter / 3 % 2;
            if(isSoundAllowed() && isRectHighlighted(i - i1, j - j1, i1 << 1, j1 << 1))
                handleKey(0x10000);
            break;
        default:
            break;
        }
        GraphicsUtil.drawRegion(graphics, image, 0, 0, i1, j1, l, i, j, k);
    }

    private void drawCardHeader(int y, int i, String s, int j, String s1, Image image, int k, int l)
    {
        graphics.setColor(i);
        int j1 = image.getHeight();
        if(s != null)
            drawLabelOutlined(graphics, s, 15, y - j1 + (j1 - fontHeight) / 2, i, 20, false);
        drawLabelOutlined(graphics, s1, 175, y - j1 + (j1 - fontHeight) / 2, j, 17, false);
        if(k == 3)
            return;
        if(k != 2)
            drawImageAt(140 - image.getWidth(), y, image, (byte)1, 36);
        if(k != 1)
            drawImageAt(210, y, image, (byte)3, 36);
    }

    public final void drawTitledPanel(int y, String left, String right, Image image, int k)
    {
        drawCardHeader(y, colors[4], left, colors[4], right, image, k, 70);
    }

    private void drawConfirmDialog()
    {
        if(dialogLines == null)
            return;
        int i = 40 + dialogLines.length * (fontHeight + 2);
        PanelPainter.drawPlainFrame(graphics, 10, 115, 220, i);
        if(dialogLines.length == 1 && !PanelPainter.hasColorTag(dialogLines[0]))
        {
            graphics.setColor(colors[4]);
            graphics.drawString(dialogLines[0], 120, 125, 17);
        } else
        {
            PanelPainter.drawStaticList(graphics, 20, 125, dialogLines, colors[4]);
        }
        int j = 120 - (dialogType == 0 ? 0 : 60);
        Image image;
        int k = (image = assetBank.getImage(0)).getWidth() + 8;
        int l = image.getHeight();
        String s = "\u786e\u5b9a";
        if(dialogType == 7)
            s = "\u5e2e\u52a9";
        PanelPainter.drawCenteredLabel(graphics, j, (120 + i) - l - 9, s, false);
        if(isSoundAllowed() && isRectHighlighted(j, (120 + i) - l - 9, k, l))
            handleKey(0x40000);
        if(dialogType != 0)
        {
            PanelPainter.drawCenteredLabel(graphics, 180, (120 + i) - l - 9, "\u53d6\u6d88", false);
            if(isSoundAllowed() && isRectHighlighted(180, (120 + i) - l - 9, k, l))
                handleKey(0x80000);
        }
    }

    private void drawOptionMenu()
    {
        int i = 5;
        if(dialogLines != null)
            i += dialogLines.length * (fontHeight + 2);
        i += 20 + labelsA.length * (fontHeight + 4);
        int j = (320 - i) / 2;
        PanelPainter.drawPanelFrame(graphics, 40, j, 160, i, false);
        if(dialogLines != null)
        {
            PanelPainter.drawStaticList(graphics, 50, j + 5, dialogLines, colors[4]);
            j += dialogLines.length * (fontHeight + 2);
        }
        j += 10;
        for(int k = 0; k < labelsA.length; k++)
        {
            if(dirFlag == k)
                PanelPainter.drawPanelFrame(graphics, 44, (j + k * (fontHeight + 2)) - 2, 152, fontHeight + 4, true);
            int l = dirFlag != k ? colors[4] : colors[28];
            drawLabelOutlined(graphics, labelsA[k], 60, j + k * (fontHeight + 2), l, 20, false);
            if(isSoundAllowed() && isRectHighlighted(44, (j + k * (fontHeight + 2)) - 2, 152, fontHeight + 4))
            {
                if(dirFlag == k)
                    handleKey(0x20000);
                else
                    dirFlag = (byte)k;
            }
        }

        drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    final boolean isRowPressed(int i)
    {
        return drawItemGrid(i, 0, false);
    }

    private boolean drawItemGrid(int y, int i, boolean drawDetails)
    {
        int j = cursorRow - i;
        boolean flag = false;
        byte word1 = 0;
        byte word0 = 0;
        try{
            word0 = (byte)(items.length / 9 + (items.length % 9 <= 0 ? 0 : 1));
        }catch(Exception exception1){
        }

        // Scroll so that the cursor row stays within the three visible rows.
        if(word0 > 3 && j >= 3)
            word1 = (byte)(j < word0 ? j - 3 + 1 : word0 - 3);
        y += fontHeight + 2;
        graphics.setColor(colors[26]);
        graphics.fillRect(11, y - 3, 218, 71);
        drawScrollBar(graphics, 220, y + 1, 65, word1, (word0 - 3) + 1);
        int k = j * 9 + cursorColumn;
        drawHoverBox(graphics, 14 + cursorColumn * 23, y + (j <= 2 ? j : 2) * 23, true);
        for(int l = 0; l < 3; l++)
            for(byte byte0 = 0; byte0 < 9 && (word1 + l) * 9 + byte0 < itemCount2; byte0++)
            {
                int i1 = colors[33];
                int j1 = 0;
                int k1 = (word1 + l) * 9 + byte0;
                if(items != null && k1 < items.length && items[k1] != null && k1 < items.length && items[k1].count != 0 && ((items[k1].tag > 0) || (items[k1].spriteIndex == 4)))
                    if(items[k1].spriteIndex == 1 || items[k1].spriteIndex == 2)
                        i1 = PanelPainter.palette[PanelPainter.colorIndexMap[items[k1].kind]];
                try
                {
                    // Names may start with a two-digit colour code after the first character.
                    if(k1 >= 0 && k1 < items.length && items[k1] != null && items[k1].name != null)
                    {
                        j1 = Integer.parseInt(items[k1].name.substring(1, 3));
                        i1 = PanelPainter.palette[j1];
                        j1 = PanelPainter.getSpecialColor(j1);
                    }
                }
                catch(Exception exception) { }

                PanelPainter.drawSquareIcon(graphics, 14 + byte0 * 23, y + l * 23 + 1, i1);
                if(isSoundAllowed() && !animating && !busy && !actionPending && isRectHighlighted(14 + byte0 * 23, y + l * 23, 18, 18))
                {
                    cursorRow = (byte)(word1 + l + i);
                    cursorColumn = byte0;
                    tickCounter = 0;
                    needsRedraw = true;
                }
                if(items != null && k1 < items.length && items[k1] != null && k1 < items.length && items[k1].count != 0 && ((items[k1].tag > 0) || (items[k1].spriteIndex == 4)))
                {
                    if(items[k1].spriteIndex == 1 || items[k1].spriteIndex == 2)
                    {
                        int l1 = PanelPainter.getGroupColor(items[k1].kind);
                        graphics.setColor(l1);
                        if(j1 != 0)
                            graphics.setColor(j1);
                        graphics.drawRect(14 + byte0 * 23, y + l * 23 + 1, 17, 17);
                    }

                    PanelPainter.drawIconWithWidth(graphics, 14 + byte0 * 23 + 1, y + l * 23, items[k1].spriteIndex, items[k1].frame, 20);
                    if(items[k1].count < 30000 && items[k1].count > 0 && items[k1].tag > 0)
                        drawDigits(graphics, panels[0].getImage(22), items[k1].tag, 14 + byte0 * 23 + 23, y + l * 23 + 23 + 2, panels[0].getImage(22).getWidth() / 15, 40);
                }
            }

        if(j >= 0 && j < Math.max(3, word0))
        {
            drawHoverBox(graphics, 14 + cursorColumn * 23, y + (j <= 2 ? j : 2) * 23, false);
            if(j - word1 >= 0 && j - word1 < 3)
            {
                if(k >= 0 && k < items.length && items[k].count != 0 && items[k].spriteIndex != 4 && items[k].tag > 0)
                {
                    if(j >= 2)
                        drawTimedText(graphics, items[k].name, 14 + cursorColumn * 23 + 9, y + 46 - 15, false);
                    else
                        drawTimedText(graphics, items[k].name, 14 + cursorColumn * 23 + 9, y + j * 23 + 23, true);
                }
                if(drawDetails){
                    graphics.setColor(colors[4]);
                    int j2 = 32 + (fontHeight + 2) + 70;
                    if(GameCanvas.currentScreen == 39) {
                        drawLabelOutlined(graphics, new StringBuffer().append("售价:").append(items[k].timer).toString(), 215, j2, colors[4], 24, false);
                        PanelPainter.drawImageAt(graphics, 215, j2 + 2, panels[0].getImage(14), 20);
                    }
                }
                flag = true;
            }
        }
        return flag;
    }

    public final void drawHoverBox(Graphics graphics, int x, int y, boolean selected)
    {
        if(!selected)
        {
            drawFrame(graphics, x, y, 18, 18);
            return;
        }
        if(isSoundAllowed() && isRectHighlighted(x, y, 20, 20))
            handleKey(0x20000);
    }

    public final void drawScrollBar(Graphics graphics, int x, int y, int h, int i, int j)
    {
        if(j == 0)
            j = 1;
        if(i < 0)
            i = 0;
        if(i >= j)
            i = j - 1;
        graphics.setColor(colors[0]);
        graphics.fillRect(x, y, 7, h - 2);
        graphics.setColor(colors[51]);
        graphics.drawRect(x, y, 7, h - 2);
        graphics.drawRect(x, y+6, 7, h - 15);
        graphics.setColor(colors[52]);
        if(j > 1)
        {
            int step = (h - 7) / j;
            graphics.fillRect(x + 2, i != j - 1
                                ? y + 8 + i * step
                                : (y + h) - step - 8, 3, step - 2);
        }
        Image image;
        int image_width = (image = panels[0].getImage(9)).getWidth();
        int image_height = image.getHeight();
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 0, x + 1, y + 1, 20);
        if(isSoundAllowed() && isRectHighlighted(x - 5, y - 2, image_width + 10, image_height + 10))
            handleKey(0x2000);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 3, x + 1, (y + h) - 3, 36);
        if(isSoundAllowed() && isRectHighlighted(x - 5, (y + h) - 10, image_width + 10, image_height + 10))
            handleKey(0x4000);
    }

    public final void drawScrollBarLeft(Graphics graphics, int x, int y, int h, int i, int j)
    {
        if(j == 0)
            j = 1;
        if(i < 0)
            i = 0;
        if(i >= j)
            i = j - 1;
        x--;
        graphics.setColor(colors[0]);
        graphics.fillRect(x, y, 7, h - 2);
        graphics.setColor(colors[51]);
        graphics.drawRect(x, y, 7, h - 2);
        graphics.drawRect(x, y+6, 7, h - 15);
        graphics.setColor(colors[52]);
        if(j > 1)
        {
            int step = (h - 7) / j;
            graphics.fillRect(x + 2, i != j - 1
                                ? y + 8 + i * step
                                : (y + h) - step - 8, 4, step - 2);
        }
        Image image;
        int image_width = (image = panels[0].getImage(9)).getWidth();
        int image_height = image.getHeight();
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 0, x + 1, y + 1, 20);
        if(isSoundAllowed() && isRectHighlighted(x - 5, y - 2, image_width + 10, image_height + 10))
            handleKey(0x2000);
        GraphicsUtil.drawRegion(graphics, image, 0, 0, image_width, image_height, 3, x + 1, (y + h) - 3, 36);
        if(isSoundAllowed() && isRectHighlighted(x - 5, (y + h) - 10, image_width + 10, image_height + 10))
            handleKey(0x4000);
    }

    private void drawChatLog(boolean i)
    {
        if(!flagB)
            return;
        if(ConfigStore.settings == null || ConfigStore.settings.length <= 1)
            return;
        int j = chatLines2.size();
        int line_count = 3;
        try{
            line_count = Integer.parseInt(UiTextTables.settingOptionTable[7][ConfigStore.settings[8]]);
        }catch(Exception e){
            line_count = 3;
        }
        int k = (fontHeight + 1) * line_count;
        int offset_y = 261;
        if(isSoundAllowed())
            offset_y = 246;
        if(j > 0)
        {
            chatScrollTicks++;
            if(chatAge < 120)
                chatAge++;
            offset_y = (286 - k);
            if(isSoundAllowed())
                offset_y = offset_y - 40;
        }
        // Each entry is "type]payload"; type -1 is plain text, otherwise an icon frame followed by a number.
        for (int num = 0; num < chatFlags.size (); num++) {
            String string = (String) chatFlags.elementAt(num);
            int x_zocus = 240 - font.stringWidth(string);
            int index = string.indexOf(']');
            int type = Integer.parseInt(string.substring(0, index));
            String target = string.substring(index + 1);
            int length = ((Integer) chatExtras.elementAt(num));
            if (currentScreen != 21 || mainMenu == null) {
                if (i) {
                    if (type != -1) {
                        int from = Integer.parseInt(target);
                        Image onImage = panels[0].getImage(30);
                        GraphicsUtil.drawRegion(graphics, onImage, onImage.getWidth() / 7 * type, 0, onImage.getWidth() / 7, onImage.getHeight(), 0, x_zocus - onImage.getWidth() / 7, offset_y - (fontHeight + 2) * (chatFlags.size() - num - 1), 20);
                        Image digit_image = panels[0].getImage(22);
                        drawDigits(graphics, digit_image, from, x_zocus + 2, offset_y - (fontHeight + 2) * (chatFlags.size() - num - 1) + 2, digit_image.getWidth() / 15, 20);
                    } else {
                        drawFontText(graphics, target, x_zocus + 5, offset_y - (fontHeight + 2) * (chatFlags.size() - num - 1), 0xffffff, 0, 20);
                    }
                }
            }
            length--;
            chatExtras.setElementAt(new Integer(length), num);
            if (length < 0) {
                chatFlags.removeElementAt(num);
                chatExtras.removeElementAt(num);
            }
        }
        int delta = drawMessageLines(i, 0, 286 - k, k, 35, line_count);
        if(285 - k - 2 + fontHeight * delta + chatScrollOffset <= 320 - (k + 35))
        {
            chatScrollTicks = 0;
            chatLines2.removeElementAt(0);
            chatScrollOffset += delta*fontHeight;
            if(chatLines2.size() == 0)
                chatScrollOffset = 0;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // Returns the two-digit colour code of the last "|NN" tag at or before the given index.
    private int findLastCode(String text, String lines, int code)
    {
        int lastIndex = 0;
        int result = 0;
        try
        {
            lastIndex = lines.lastIndexOf('|', code);
            if(lastIndex >= 0)
                result = Integer.parseInt(lines.substring(lastIndex + 1, lastIndex + 3));
        } catch(Exception exception)
        {
            result = findLastCode(text, lines, lastIndex - 1);
        }
        return result;
    }

    private int drawMessageLines(boolean draw, int scroll_index, int offsetY, int width, int height, int _line_count)
    {
        int lineCount = 0;
        int tempY = 0;
        int size = chatLines2.size();
        if(size > 0)
        {
            PanelPainter.drawCachedBackdrop(graphics, 0, offsetY - 2, 240, width + 2, colors[50], colors[49]);
            if(chatScrollTicks >= 2000 / frameScale)
            {
                chatScrollOffset -= fontHeight * _line_count;
                chatScrollTicks = 0;
            }
            int score_y = (285 - width) + chatScrollOffset;
            for(int num = 0; num < size; num++)
            {
                String n = (String)chatLines2.elementAt(num);
                this.fallbackLabels = PanelPainter.wrapText(font, n, 222);
                int b1 = findLastCode(n, fallbackLabels[0], fallbackLabels[0].length());
                String prefix = "|" + (b1 < 10 ? "0" + b1 : "" + b1);
                if(num == 0)
                    tempY = (fallbackLabels.length > _line_count ? _line_count : fallbackLabels.length);
                for(int i = 0; i < fallbackLabels.length; i++)
                {
                    if(currentScreen != 21 || mainMenu == null)
                    {
                        if(draw)
                        {
                            if(i == _line_count - 1 && fallbackLabels.length > _line_count)
                            {
                                fallbackLabels[i] = fallbackLabels[i].substring(0, fallbackLabels[i].length() - 2);
                                fallbackLabels[i] += "...";
                            } else
                            if(i > _line_count - 1)
                                return tempY;
                            score_y += lineCount > 0 ? fontHeight : 0;
                            if(score_y + fontHeight < 290 && score_y > 320 - (width + 35) - 5)
                            {
                                PanelPainter.drawTitleText(graphics, prefix + fallbackLabels[i], 5, score_y, 20, true);
                            }
                            if(score_y + fontHeight > 290)
                                return tempY;
                        }
                    }
                    lineCount++;
                }
            }
        }
        return tempY;
    }

    private void drawHintBubble()
    {
        if(dialogTimer > 0)
        {
            dialogTimer--;
            if(dialogFlag)
            {
                PanelPainter.drawPlainFrame(graphics, 10, 115, 0xdb, 20 + dialogLines2.length * (fontHeight + 2));
                PanelPainter.currentColor = colors[4];
                PanelPainter.currentShadow = -1;
                for(int i = 0; i < dialogLines2.length; i++)
                    PanelPainter.drawTitleText(graphics, dialogLines2[i], 120, 125 + i * (fontHeight + 2), 17, true);

            } else
            {
                PanelPainter.currentColor = PanelPainter.getSpecialColor(0);
                PanelPainter.currentShadow = PanelPainter.getColorForCode((byte)0);
                // Text floats upwards above the player as the timer runs down.
                for(int j = 0; j < dialogLines2.length; j++)
                    PanelPainter.drawTitleText(graphics, dialogLines2[j], 120, (player.posY - mapA.cameraY + j * (fontHeight + 2)) - (30 - dialogTimer << 1), 17, true);

            }
        }
    }

    public final boolean drawInventoryBar(int y, int i, int j, boolean flag)
    {
        logEnabled = flag;
        PanelPainter.drawColorRect(graphics, 6, y - 6, 228, 20 + 3, colors[26], colors[5]);
        int k = 0;
        if(logEnabled)
            drawHoverBox(graphics, 11 + (errorCode >= 9 ? 8 : errorCode) * 25, y, true);
        for(byte byte0 = 0; byte0 < 9; byte0++)
        {
            int l = errorCode >= 9 ? (errorCode - 9) + 1 : 0;
            int i1 = colors[16];
            int j1 = i1;
            int k1 = colors[17];
            if(codes != null && byte0 + l < codes.length)
            {
                i1 = PanelPainter.palette[PanelPainter.colorIndexMap[levelsB[byte0 + l]]];
                j1 = PanelPainter.getGroupColor(levelsB[byte0 + l]);
                k1 = -1;
            }
            PanelPainter.drawColorRect(graphics, 11 + byte0 * 23, y - 4, 18, 18, i1, k1);
            if(isSoundAllowed() && !animating && !busy && !actionPending && isRectHighlighted(11 + byte0 * 23, y, 18, 18) && !mainMenu.getCurrentPage().attacking)
            {
                logEnabled = true;
                errorCode = byte0;
                if(GameCanvas.currentScreen == 39)
                {
                    cursorRow = (byte)(i + j);
                    mainMenu.getCurrentPage().statusFlags = (byte)7;
                } else
                {
                    cursorRow = (byte)(i + j);
                    mainMenu.getCurrentPage().statusFlags = (byte)(i + j);
                }
                tickCounter = 0;
                needsRedraw = true;
            }
            if(codes != null && byte0 + l < codes.length)
            {
                PanelPainter.drawModelSprite(graphics, 11 + byte0 * 23 + 1, y - 4, flagsB[byte0 + l], shopIconIndex[byte0 + l], 20);
                graphics.setColor(j1);
                graphics.drawRect(11 + byte0 * 23, y - 4, 18, 18);
                if(errorCode == byte0 + l && logEnabled)
                {
                    drawTimedText(graphics, goodsNames[errorCode], 11 + byte0 * 23 + 9, y + 6, true);
                    k = 1;
                }
            }
        }

        if(logEnabled)
            drawHoverBox(graphics, 11 + (errorCode >= 9 ? (byte)8 : errorCode) * 23, y - 4, false);
        if(k != 0)
            drawMainMenu();
        return logEnabled;
    }

    private static void drawHealthBar(int x, int y, int i, int j, int k, int l)
    {
        if(i > j)
            i = j;
        if(k > l)
            k = l;
        if(j > 0)
        {
            graphics.setColor(16764604);
            graphics.fillRect(x + 2, y + 3 - (3 - 3), (i * 28) / j, 2);
            graphics.setColor(16728576);
            graphics.fillRect(x + 2, y + 5 - (3 - 3), (i * 28) / j, 2);
        }
        if(l > 0)
        {
            graphics.setColor(44287);
            graphics.fillRect(x + 3, y + 10, (k * 23) / l, 1);
        }
    }

    static 
    {
        panels = new ImagePack[9];
        assetBank = new ImagePack();
        currentScreen = -1;
        chatLines2 = new Vector();
        chatFlags = new Vector();
        chatExtras = new Vector();
    } 
}
