import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
  implements Runnable, CommandListener, IdList, Tickable, Offsets
{
  public static final String version = "build-1.20".substring("build-1.20".indexOf(45) + 1);
  public static int frameRate = 90;
  public static String statusText = "0";
  public static final Font font;
  public static final byte fontHeight = (byte) (font = Font.getFont(64, 0, 8)).getHeight();
  public static final byte charWidth = (byte) font.charWidth('\u7e41');
  public static ImagePack[] panels = new ImagePack[9];
  static MusicPlayer dialogBox;
  public static Sprite dialog;
  public static Sprite assetsAlt;
  public static Sprite accountLink;
  public static boolean busy2;
  public static boolean confirmOpen3;
  public static boolean busy3;
  public static boolean attachPending;
  public static boolean actionPending;
  public static boolean dirty;
  public static boolean colorMode;
  public static boolean buildChatForm;
  public static boolean inBattle;
  public static byte columnWidth = 10;

  public static byte cellSize = 12;
  public static int tickCounter;
  public static boolean blink;
  public boolean needsRedraw = true;

  public static int currentScreen = -1;

  public static Graphics graphics;

  public static int[] colors;

  static PlayerUnit player;

  private String[] fieldValues;
  private byte itemCount3;
  short cursor;
  byte focusIndex;
  byte choiceIndex;
  private byte dragState;
  private byte dragX;
  private byte dragY;
  public short[][] gridData;
  String[] labelsA;
  String[] lineBuffer = new String[4];
  int[] attachmentValues = new int[12];
  public String[] slotNames = new String[16];
  int[] amountBuf;
  private byte listScroll;
  private byte actionOffset;

  private void drawSettings()
  {
    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u9009\u9879\u8bbe\u7f6e", green, true);

    int windowH = 12;
    if (currentScreen == 2) {
      windowH = 7;
    }

    drawScrollBarLeft(graphics, 225, 40, windowH * Offsets.ROW_HEIGHT - 2, focusIndex, choiceIndex);

    graphics.setClip(0, 40, 240, windowH * Offsets.ROW_HEIGHT - 2);

    int nSettings = currentScreen == 2 ? 
      UiTextTables.settingOptionTable.length : 1;

    int listBottomY = 50 + Offsets.ROW_HEIGHT * 7;
    int helpBoxH = 320 - listBottomY + 1 - 30;

    for (byte i = 0; i < nSettings; i++) {
      graphics.setColor(16776960);
      String optStr = 
        UiTextTables.settingOptionTable[i][ConfigStore.settings[i + 1]];

      if (isSoundAllowed() && 
        50 + Offsets.ROW_HEIGHT * (i - focusIndex - 1) <= (windowH + 1) * (fontHeight + 2) && 
        isRectHighlighted(10, 50 + Offsets.ROW_HEIGHT * (i - focusIndex - 1), 220, Offsets.ROW_HEIGHT)) {
        cursor = (short) i;
      }

      if (cursor == i) {
        graphics.setColor(colors[1]);
        graphics.fillRect(12, 40 + (i - focusIndex) * Offsets.ROW_HEIGHT, 210, fontHeight - 1);
      }

      int nolink = cursor == i ? colors[28] : colors[4];

      drawCardHeader(
        57 + Offsets.ROW_HEIGHT * (i - focusIndex), nolink, 
        UiTextTables.settingNames[i], nolink, 
        optStr, panels[0].getImage(0), 0, 70);
    }

    graphics.setClip(0, 0, 240, 320);

    if (currentScreen == 2) {
      int helpTextY = listBottomY + 7;
      PanelPainter.drawFilledBox(graphics, 3, listBottomY, 233, helpBoxH, 
        colors[27]);
      graphics.setColor(colors[4]);

      String descSrc = 
        UiTextTables.settingTooltips[cursor];
      if (cursor == 0) {
        descSrc = UiTextTables.graphicsQualityDescriptions[ConfigStore.settings[1]];
      }
      String[] descLines = PanelPainter.wrapText(font, descSrc, 220);

      for (int i = 0; i < descLines.length; i++) {
        graphics.drawString(descLines[i], 10, helpTextY + 
          i * (fontHeight + 2), 20);
      }
    }

    drawBackdropDialog("\u4fdd\u5b58", "\u8fd4\u56de");
  }

  private void drawUploadRecord()
  {
    drawFormHeader("\u4e0a\u4f20\u6218\u6597\u5f55\u50cf", "\u786e\u8ba4");

    String[] inputTitles = { "\u8bf7\u8f93\u5165\u5f55\u50cf\u540d\u79f0\uff1a", 
      "\u8bf7\u8f93\u5165\u5f55\u50cf\u6587\u5b57\uff1a" };

    int inputW = 230 - font.stringWidth("\u7e41") * 6 + 60;

    for (int i = 0; i <= 0; i++) {
      drawLabelOutlined(graphics, inputTitles[i], 10, 45, colors[4], 20, false);
      drawButton(10, 73, inputW, 20, colors[6]);

      if (fieldValues[i] != "") {
        drawLabelOutlined(graphics, 
          fieldValues[i], 
          240 - font.stringWidth(fieldValues[i]) >> 1, 75, 
          colors[36], 20, false);
      }

      if ((isSoundAllowed()) && 
        (isRectHighlighted(10, 73, inputW, 20))) {
        dragState = ((byte)i);
        handleKey(131072);
      }
    }

    String[] inputs = { "" };

    drawLabelOutlined(graphics, inputTitles[1], 10, 105, 
      colors[4], 20, false);
    drawList(135, inputW, 120, inputs, 1, colors[6], true);

    if (fieldValues[1] != "") {
      drawLabelOutlined(graphics, 
        fieldValues[1], 
        240 - font.stringWidth(fieldValues[1]) >> 1, 187, 
        colors[36], 20, false);
    }

    if (dragState == 0) {
      graphics.setColor(colors[7]);
      graphics.drawRect(10, 73, inputW, 20);
    } else if (dragState == 1) {
      graphics.setColor(colors[7]);
      graphics.drawRect(11, 135, inputW, 120);
    }

    if ((isSoundAllowed()) && 
      (isRectHighlighted(11, 135, inputW, 120))) {
      dragState = 1;
      handleKey(131072);
    }
  }

  private void drawTopicVote()
  {
    drawFormHeader("\u8bdd\u9898", "\u786e\u8ba4");

    // two field labels followed by their help texts
    String[] vTitles = { "\u6295\u7968\u8bdd\u9898", "\u6295\u7968\u5185\u5bb9", 
      "\u60a8\u5f53\u65e5\u53ef\u53d1\u8d77\u7684\u8bdd\u9898\u6b21\u6570\u4e3aN,\u8bf7\u5728\u65b9\u6846\u5185\u8f93\u5165\u60a8\u7684\u8bdd\u9898\u6807\u9898,\u6807\u9898\u53ef\u62e5\u6709\u7684\u5b57\u6570\u4e3a6\u4e2a\u6709\u6548\u6c49\u5b57\u3002", 
      "\u60a8\u5f53\u65e5\u53ef\u53d1\u8d77\u7684\u8bdd\u9898\u6b21\u6570\u4e3aN,\u8bf7\u5728\u65b9\u6846\u5185\u8f93\u5165\u60a8\u7684\u8bdd\u9898\u5185\u5bb9,\u8bdd\u9898\u53ef\u62e5\u6709\u7684\u5b57\u6570\u4e3a32\u4e2a\u6709\u6548\u6c49\u5b57\u3002" };

    int w = 230 - font.stringWidth("\u7e41") * 6;

    for (int i = 1; i >= 0; i--)
    {
      drawLabelOutlined(graphics, vTitles[i], 10, 45 + 
        i * 30, colors[4], 20, false);

      drawButton(60, 43 + i * 30, w, 20, 
        colors[6]);

      if (fieldValues[i] != "") {
        drawLabelOutlined(graphics, fieldValues[i], w - 
          (font.stringWidth("\u7e41") << 2), 45 + i * 30, 
          colors[36], 20, false);
      }

      if (isRectHighlighted(60, 43 + i * 30, w, 20)) {
        dragState = ((byte)i);
        handleKey(131072);
      }

    }

    graphics.setColor(colors[29]);
    graphics.drawRect(60, 43 + dragState * 30, w, 20);
    graphics.setColor(colors[6]);
    graphics.drawRect(59, 43 + dragState * 30 - 1, w + 2, 22);

    String[] rows = PanelPainter.wrapText(font, vTitles[2 + dragState], 210 - 
      (charWidth << 1));
    drawList(120, 210, 120, rows, rows.length, colors[6], true);
  }

  private void drawOptionInput(String title)
  {
    drawFormHeader(title, "\u63d0\u4ea4");

    String[] oTitles = { "A", "B", "C", "D", "E" };
    int w = 230 - font.stringWidth("\u7e41") * 6;

    for (int i = 0; i < oTitles.length; i++)
    {
      drawLabelOutlined(graphics, "\u9009\u9879" + 
        oTitles[i], 10, 45 + 
        i * 30, colors[4], 20, false);
      drawButton(60, 43 + i * 30, w, 20, 
        colors[6]);
      drawLabelOutlined(graphics, fieldValues[i], w - 
        (font.stringWidth("\u7e41") << 2), 45 + i * 30, 
        colors[36], 20, false);

      if ((isSoundAllowed()) && 
        (isRectHighlighted(60, 43 + i * 30, w, 20))) {
        dragY = ((byte)i);
        handleKey(131072);
      }

    }

    graphics.setColor(colors[29]);
    graphics.drawRect(60, 43 + dragY * 30, w, 20);
    graphics.setColor(colors[6]);
    graphics.drawRect(59, 43 + dragY * 30 - 1, w + 2, 22);

    String words = "\u60a8\u5df2\u6dfb\u52a0" + itemCount3 + "\u4e2a\u9009\u9879\u8fd8\u80fd\u6dfb\u52a0" + 
      (5 - itemCount3) + "\u4e2a\u9009\u9879\u3002";

    drawLabelOutlined(graphics, words, 10, 45 + oTitles.length * 
      30, colors[4], 20, false);
  }

  private void drawTopicOptions()
  {
    drawFormHeader("\u8bdd\u9898\u9009\u9879", "\u786e\u5b9a");

    String[] tData = { "\u5355\u9879\u9009\u62e9", "\u591a\u9879\u9009\u62e9", 
      "\u5355\u9879\u9009\u62e9", "\u591a\u9879\u9009\u62e9" };

    String[] rows = PanelPainter.wrapText(font, tData[dragX], 210 - 
      (charWidth << 1));

    for (int i = 1; i >= 0; i--)
    {
      drawList(43 + i * 30, 210, 20, tData, i, 
        colors[6], false);

      if ((isSoundAllowed()) && 
        (isRectHighlighted(10, 43 + i * 30, 210, 20))) {
        dragX = ((byte)i);
        handleKey(131072);
      }

    }

    drawList(43 + dragX * 30, 210, 20, tData, 
      dragX, colors[29], false);
    graphics.setColor(colors[6]);
    graphics.drawRect(14, 43 + dragX * 30 - 1, 212, 22);

    drawList(120, 210, 120, rows, rows.length, colors[6], true);
  }

  private static void drawButton(int x, int y, int w, int h, int c)
  {
    graphics.setColor(colors[5]);
    graphics.fillRect(x, y, w, 20);
    graphics.setColor(c);
    graphics.drawRect(x, y, w, 20);
  }

  /**
   * Draws a centered box; with multiLine the first countOrIndex lines are drawn,
   * otherwise only the line at countOrIndex.
   */
  private static void drawList(int y, int w, int h, String[] lines, int countOrIndex, int borderColor, boolean multiLine)
  {
    graphics.setColor(colors[5]);
    graphics.fillRect(240 - w >> 1, y, w, h);
    graphics.setColor(borderColor);
    graphics.drawRect(240 - w >> 1, y, w, h);
    if (multiLine) {
      if (countOrIndex >= 0) {
        graphics.setColor(0);
        for (int row = 0; row < countOrIndex; row++) {
          drawLabelOutlined(graphics, lines[row], 120, y + 3 + row * fontHeight, 
            colors[36], 17, false);
        }
        return;
      }
    } else if (countOrIndex >= 0) {
      graphics.setColor(0);
      drawLabelOutlined(graphics, lines[countOrIndex], 120, y + 3, colors[36], 17, false);
    }
  }

  private void drawCharacterInfo()
  {
    PlayerUnit chr = player;

    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u89d2\u8272\u4fe1\u606f", green, true);

    graphics.setColor(colors[0]);
    graphics.fillRect(3, 33, 231, 22);
    PanelPainter.drawWindowBorder(graphics, 3, 30, 234, 27);

    for (int i = 0; i < 4; i++)
    {
      PanelPainter.drawToggleStrip(graphics, 5 + i * 57, 32, 57, i == focusIndex);
    }

    int tabColor0 = focusIndex == 0 ? colors[46] : colors[47];
    drawLabelOutlined(graphics, UiTextTables.attributeLabels[8], 31, 35, tabColor0, 17, false);
    int tabColor1 = focusIndex == 1 ? colors[46] : colors[47];
    drawLabelOutlined(graphics, UiTextTables.attributeLabels[9], 88, 35, tabColor1, 17, false);

    for (int i = 0; i < 2; i++)
    {
      if ((isSoundAllowed()) && 
        (isRectHighlighted(3 + i * 57, 33, 57, 25))) {
        confirmOpen3 = false;
        focusIndex = ((byte)i);
      }

    }

    if (focusIndex == 0)
    {
      PanelPainter.drawRoundedPanel(graphics, 12, 85, 75, 70, 
        false, colors[23]);

      dialog.drawAvatar(55, 100 + chr.yOffset, 
        gridData[0], 0, chr.attackPower, chr.defensePower);
      dialog.prepareAvatar(gridData[0]);

      ImageBlitter.drawRegion(graphics, panels[0].getImage(10 + chr.job), 0, 0, 
        11, 10, 0, 15, 73, 36);

      drawLabelOutlined(graphics, "LV" + chr.level, 35, 59, 
        colors[4], 20, false);

      drawLabelOutlined(graphics, chr.name, 50 + font.stringWidth("LV" + chr.level) - 5, 59, 
        colors[4], 20, false);

      int pos_y = 50 + (fontHeight + 2);
      pos_y += 5;
      int barsTop = pos_y;
      int ts_hg = fontHeight + 6 + 10;

      if (chr.hp > chr.maxHp) {
        chr.hp = chr.maxHp;
      }
      drawLabelOutlined(graphics, UiTextTables.attributeLabels[0] + "  " + chr.hp + " / " + chr.maxHp, 
        92, pos_y, colors[4], 20, false);
      int spriteY = pos_y + ts_hg;

      if (chr.sprite > chr.sprite2) {
        chr.sprite = chr.sprite2;
      }
      drawLabelOutlined(graphics, UiTextTables.attributeLabels[1] + "  " + chr.sprite + " / " + chr.sprite2, 
        92, spriteY, colors[4], 20, false);
      int expY = spriteY + ts_hg;

      long f2 = chr.exp * 10000L / chr.gold % 100L;
      String ilmst = f2 < 10L ? "0" + f2 : "" + f2;

      String strEx = "" + chr.exp * 100 / chr.gold + "." + 
        ilmst + "%";

      drawLabelOutlined(graphics, UiTextTables.attributeLabels[2] + "  " + strEx, 
        92, expY, colors[4], 20, false);

      int barY = barsTop + fontHeight;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 120, 
        6, 120 * chr.hp / chr.maxHp, 0, colors[12]);

      barY += ts_hg;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 
        120, 6, 120 * chr.sprite / chr.sprite2, 0, colors[13]);

      barY += ts_hg;
      PanelPainter.drawBorderedBox(graphics, 92, barY, 
        120, 6, 120 * chr.exp / chr.gold, 0, colors[14]);

      String strSave = "\u914d\u70b9";
      int t2 = barY;
      t2 += 5;
      graphics.setColor(colors[27]);
      graphics.fillRect(6, t2 + 5, 228, 22);
      graphics.setColor(colors[19]);
      graphics.drawLine(5, t2 - 1 + 5, 234, t2 - 1 + 5);
      graphics.drawLine(5, t2 + 22 + 5, 234, t2 + 22 + 5);
      graphics.setColor(colors[20]);
      graphics.drawLine(5, t2 + 5, 234, t2 + 5);
      graphics.drawLine(5, t2 + 22 + 1 + 5, 234, t2 + 22 + 1 + 5);

      drawLabelOutlined(graphics, UiTextTables.attributeLabels[3] + "  " + attachmentValues[4], 
        120, t2 + 2 + 5, colors[28], 17, 
        false);
      t2 += 27;
      t2 += 10;

      drawAttributeRows(cursor, t2);

      PanelPainter.fillSolidRect(graphics, 12, t2 - 2 + 22 * cursor, 216, 20, 
        colors[1]);
      for (byte i = 0; i < 4; i++)
      {
        int ns = confirmOpen3 && cursor == i ? colors[28] : colors[4];

        drawLabelOutlined(graphics, UiTextTables.attributeLabels[i + 4], 13, t2, ns, 
          20, false);

        drawLabelOutlined(graphics, lineBuffer[i], 130, t2, ns, 
          24, false);

        if (attachmentValues[i] > 0) {
          drawLabelOutlined(graphics, 
            "+", 132, t2, ns, 20, false);

          graphics.drawRect(142, t2 + 1, 17, 14);

          drawLabel(
            graphics, 
            "" + attachmentValues[i], 
            151, t2, 
            (byte)4, 
            17, false);
          strSave = "\u4fdd\u5b58";
        }

        if ((!actionPending) && (isSoundAllowed()) && 
          (isRectHighlighted(12, t2 - 2, 216, 20)))
        {
          cursor = (short) i; confirmOpen3 = true; 
          needsRedraw = true;
          tickCounter = 0;
        }

        if ((!actionPending) && (isSoundAllowed()) && 
          (isRectHighlighted(90, t2 + 1, 13, 13)))
        {
          cursor = (short) i; confirmOpen3 = true; 

          handleKey(32768);
        }

        if ((!actionPending) && (isSoundAllowed()) && 
          (isRectHighlighted(185, t2 + 1, 13, 13)))
        {
          cursor = (short) i; confirmOpen3 = true; 

          handleKey(65536);
        }

        graphics.fillRect(93, t2 + 7, 8, 2);
        graphics.fillRect(188, t2 + 7, 8, 2);
        graphics.fillRect(191, t2 + 2 + 2, 2, 8);

        t2 += 22;
      }

      drawBackdropDialog(strSave, "\u8fd4\u56de");
    }
    else {
      graphics.setColor(colors[4]);

      listScroll = PanelPainter.drawPagedList(graphics, 10, 70, 220, 220, labelsA, 
        actionOffset, false, colors[4]);

      drawScrollBarLeft(graphics, 225, 69, 210, actionOffset, 
        listScroll);

      drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
    }

    drawMainMenu();
  }

  private void drawMenuSelect()
  {
    int red = graphics.getColor();
    int green = colors[5];
    PanelPainter.drawTitleText(graphics, UiTextTables.registerDialogLabels[0], green, true);

    for (int i = 0; i < UiTextTables.passwordPromptText.length; i++) {
      drawLabelOutlined(graphics, UiTextTables.passwordPromptText[i], 10, 30 + 
        i * 20, red, 20, false);
    }

    for (int i = 0; i < UiTextTables.registerDialogLabels.length - 1; i++)
    {
      PanelPainter.drawKeyValueRow(graphics, 10 + i * 22 + UiTextTables.passwordPromptText.length * 20, 
        UiTextTables.registerDialogLabels[(i + 1)], "");
    }

    // blinking text caret after the selected label
    if (tickCounter / 3 % 2 == 0) {
      graphics.drawLine(font.stringWidth(UiTextTables.registerDialogLabels[(cursor + 1)]) + 15, 10 + 
        UiTextTables.passwordPromptText.length * 20 + cursor * 22 + 2, font
        .stringWidth(UiTextTables.registerDialogLabels[(cursor + 1)]) + 15, 10 + 
        UiTextTables.passwordPromptText.length * 20 + cursor * 22 + 18);
    }

    drawBackdropDialog("\u786e\u5b9a", "\u8fd4\u56de");
  }

  private void drawSeatAttributes()
  {
    int green = colors[26];
    PanelPainter.drawTitleText(graphics, "\u5750\u9a91\u5c5e\u6027", green, true);

    PanelPainter.drawOutlineRect(graphics, 12, 40, 18, 18, colors[33], colors[15]);

    PanelPainter.drawIconWithWidth(graphics, 12, 40, 2, attachmentValues[0], 20);

    drawLabelOutlined(graphics, slotNames[0], 42, 41, colors[4], 20, false);

    int y = 40 + (fontHeight + 5);

    drawLabelOutlined(graphics, "\u5750\u9a91\u6280\u80fd", 10, y, colors[4], 
      20, false);

    y += (fontHeight + 5);

    for (byte i = 0; i < 7; i++) {
      PanelPainter.drawOutlineRect(graphics, 10 + i * 25, y, 18, 18, 
        attachmentValues[i] == -1 ? colors[33] : 
        colors[4], colors[15]);

      if (i == 0) {
        PanelPainter.drawIconWithWidth(graphics, 10 + i * 25, y, 2, 
          attachmentValues[i], 20);
      } else if (attachmentValues[i] > 0) {
        PanelPainter.drawImageAt(graphics, 10 + i * 25, y, 
          panels[4].getImage(attachmentValues[i]), 20);
      }
      if (cursor == i) {
        drawHoverBox(graphics, 10 + i * 25, y, false);
      }
      if ((isSoundAllowed()) && 
        (isRectHighlighted(10 + i * 25, y, 18, 18))) {
        if (cursor == i)
          handleKey(262144);
        else {
          cursor = ((short)i);
        }
      }
    }

    y += 23;

    PanelPainter.drawFilledBox(graphics, 6, y, 228, 22, colors[27]);
    int pointsY = y;

    drawLabelOutlined(graphics, UiTextTables.attributeLabels[3] + "  " + amountBuf[0], 
      120, y + 2, colors[28], 17, false);

    y += 25;

    PanelPainter.drawFilledBox(graphics, 6, y, 228, 320 - y - 30, colors[27]);

    int off = y + 10;

    if (cursor >= 7) {
      PanelPainter.fillSolidRect(graphics, 14, off - 2 + 22 * (cursor - 7), 212, 20, 
        colors[1]);
    }
    for (byte mx = 0; mx < 4; mx++) {
      int ns = cursor == mx + 7 ? colors[28] : 
        colors[4];

      drawLabelOutlined(graphics, UiTextTables.attributeLabels[(mx + 4)] + attachmentValues[(mx + 8)], 12, 
        off, ns, 20, false);

      drawLabelOutlined(graphics, "\uff08+" + amountBuf[(mx + 1)] + "\uff09", 
        120, off, ns, 20, false);

      if ((isSoundAllowed()) && 
        (isRectHighlighted(14, off - 2, 212, 20))) {
        cursor = ((byte)(mx + 7));

        confirmOpen3 = true; needsRedraw = true;
        tickCounter = 0;
      }

      if ((isSoundAllowed()) && 
        (isRectHighlighted(90, off + 1, 13, 13))) {
        cursor = ((byte)(mx + 7));

        confirmOpen3 = true;

        handleKey(32768);
      }

      if ((isSoundAllowed()) && 
        (isRectHighlighted(185, off + 1, 13, 13))) {
        cursor = ((byte)(mx + 7));

        handleKey(65536);
      }

      graphics.setColor(cursor == mx + 7 ? 16777215 : 7548167);

      graphics.drawRect(90, off + 1, 13, 13);

      graphics.fillRect(93, off + 7, 8, 2);
      graphics.drawRect(185, off + 1, 13, 13);

      graphics.fillRect(188, off + 7, 8, 2);
      graphics.fillRect(191, off + 4, 2, 8);

      off += 22;
    }

    drawAttributeRows(cursor - 7, pointsY + 40);

    if (attachPending) {
      drawItemGrid(100, 0, false);
    }

    drawMainMenu();
  }

}
