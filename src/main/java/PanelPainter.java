/*
 * Draws the game's interface onto a 240x320 MIDP Graphics. It covers translucent tiled backdrops,
 * frames built from corner images placed four times, label strips, bars and lists, and text with
 * inline markup where "|NN" switches colour and "#MNN" embeds an icon. Text flows from
 * drawMarkupText through drawIconSegments to drawTextSegment or drawIconWithWidth, and its colour
 * carries between calls in the static currentColor and currentShadow, so callers set those before
 * drawing. Colours come either from theme slots read by loadTheme into GameCanvas.colors, or from
 * colorPairs, whose row 0 holds text colours and row 1 the shadow for the same index. The tinted
 * strip images are built lazily and cached, and the marquee offsets persist between frames, driven
 * by GameCanvas.tickCounter.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelPainter
{
  /**
   * Text colour that drawMarkupText starts from and overwrites whenever it meets a valid "|NN"
   * tag, so a colour chosen in one call carries into the next unless a caller resets it.
   */
  public static int currentColor;
  /**
   * Shadow colour paired with currentColor; the list drawers write -1 here before drawing, and
   * drawMarkupText replaces it together with currentColor.
   */
  public static int currentShadow;
  /**
   * Marquee position used by drawScrollingRow, kept between frames so the text moves one pixel per
   * call.
   */
  private static int scrollOffsetX;
  private static int scrollOffsetY;
  /**
   * When true, the next scrolling row or column restarts its offset 24 pixels past its start,
   * zeroes GameCanvas.tickCounter and clears this flag; both methods share the flag, so only the
   * first one drawn after a reset restarts.
   */
  public static boolean scrollReset;
  /**
   * Read by getColorByIndex; a negative index bypasses this table and uses theme colour 33.
   */
  public static final int[] palette;
  public static final byte[] layoutIndex;
  public static final byte[] chatColorCodes;
  public static final byte[] chatTabChannels = new byte[] { 4, 2, 7, 4, 3, 1, 6, 5 };
  /**
   * Two parallel rows of 22 entries: row 0 is the text colour for markup codes 0..21 and row 1 is
   * the shadow colour at the same index, which drawMarkupText finds by searching row 0 for the
   * chosen text colour.
   */
  public static final int[][] colorPairs;
  /**
   * Maps a group number 0..6 to a column of colorPairs row 0 for getGroupColor.
   */
  public static final byte[] colorIndexMap;
  /**
   * One-shot request read by drawPanelBody: 0 draws stripes from the body top, 1 draws them from
   * 30 pixels lower, and any other value draws none.
   */
  public static byte pendingDrawMode = -1;
  /**
   * Tinted strips for drawTiledFrame, drawCachedBackdrop and drawCachedOverlay; each is built once
   * from the colour of its first call, and later colour arguments have no effect until the field
   * is nulled.
   */
  private static Image cachedTrack;
  private static Image cachedBackdrop;
  private static Image cachedOverlay;
  
  /**
   * pairRow 0 gives the text colour and 1 its shadow; there is no bounds check, so a bad index
   * throws ArrayIndexOutOfBoundsException.
   */
  public static int getPaletteColor(byte idx, int pairRow) {
    return colorPairs[idx][pairRow];
  }
  
  /**
   * Fills the area by stacking the cached translucent strip downward, then outlines it in
   * borderColor.
   */
  public static void drawTiledFrame(Graphics g, int x, int y, int w, int h, int bodyColor, int borderColor) {
    int h1;
    
    // Option 3 set to anything but zero gives a plain black fill instead of the tiled strip
    if (ConfigStore.getBit(3) != 0)
    {
      g.setColor(0);
      g.fillRect(x, y, w, h);
    } else {
      // The clip stops the 240-wide strip from painting past w; it is set back to the full screen
      // once the border is drawn.
      g.setClip(x, y, w, h);
      if (cachedTrack == null) {
        // The tint is fixed by the first caller's bodyColor, because later calls reuse this image.
        cachedTrack = createTintedImage(240, GameCanvas.fontHeight, 6, bodyColor);
      }
      for (int bySeg = 0; bySeg < h; bySeg += cachedTrack.getHeight()) {
        // The last tile is cropped to the rows left: with a 12-pixel strip and h = 30, tiles start
        // at 0, 12 and 24, and the third gets 12 - (36 - 30) = 6 rows.
        if (bySeg + cachedTrack.getHeight() > h) {
          h1 = cachedTrack.getHeight() - (bySeg + cachedTrack.getHeight() - h);
        }
        else {
          h1 = cachedTrack.getHeight();
        }
        GraphicsUtil.drawRegion(g, cachedTrack, 0, 0, w, h1, 0, x, y + bySeg, 20);
      }
      // The border is drawn after the fill so it sits on top; w - 1 and h - 1 are used because
      // drawRect covers one pixel more than its size.
      g.setColor(borderColor);
      g.drawRect(x, y, w - 1, h - 1);
      g.setClip(0, 0, 240, 320);
    }
  }

  
  /**
   * Theme colour 27 marks the selected state and 26 the normal one.
   */
  public static void drawPanelFrame(Graphics g, int x, int y, int w, int h, boolean selected) {
    drawFilledBox(g, x, y, w, h, selected ? GameCanvas.getColor((byte)27) : GameCanvas.getColor((byte)26));
  }

  
  /**
   * Fills with the given colour, then draws a black outline one pixel inside it; -1 skips both and
   * leaves the pixels below untouched. Corner edges are added only when GameCanvas.panels[0] is
   * loaded.
   */
  public static void drawFilledBox(Graphics g, int x, int y, int w, int h, int borderColor) {
    if (borderColor != -1) {
      g.setColor(borderColor);
      g.fillRect(x, y, w, h);
      g.setColor(0);
      g.drawRect(x + 1, y + 1, w - 2, h - 3);
    }  if (GameCanvas.panels[0] != null) {
      drawFrameEdges(g, x, y, w + 1, h);
    }
  }

  
  public static void drawDefaultBox(Graphics g, int x, int y, int w, int h) {
    drawFilledBox(g, x, y, w, h, GameCanvas.getColor((byte)5));
  }

  
  /**
   * Draws a 52-pixel strip by repeating one pixel-wide column of asset image 7 (column 0 when
   * disabled, column 1 when enabled) inside two outlines whose theme colours also follow enabled.
   * It returns the image height so callers can place the next row.
   */
  public static int drawToggleStrip(Graphics g, int x, int y, int w, boolean enabled) {
    Image img = GameCanvas.assetBank.getImage(7);
    int colorBg = GameCanvas.getColor((byte)0);
    g.setColor(colorBg);
    // The background covers one pixel past w and two rows past the image height, leaving room for
    // the outer outline.
    g.fillRect(x, y, w + 1, img.getHeight() + 2);

    
    int imgIndex = 0;
    if (enabled)
      imgIndex = 1; 
    byte b;
    // Each step copies the same one-pixel column, so the strip is always 52 pixels wide whatever w
    // is.
    for (b = 0; b < 52; b = (byte)(b + 1))
    {
      
      GraphicsUtil.drawRegion(g, img, 0 + imgIndex, 0, 1, img.getHeight(), 0, x + b + 3, y + 3, 0);
    }
    
    int borderColor; if (enabled) {
      borderColor = GameCanvas.getColor((byte)45);
      colorBg = GameCanvas.getColor((byte)44);
    } else {
      borderColor = GameCanvas.getColor((byte)31);
      colorBg = GameCanvas.getColor((byte)30);
    } 
    g.setColor(borderColor);
    // The inner rectangle spans x+3 to x+54, exactly the 52 copied columns.
    g.drawRect(x + 3, y + 3, 51, img.getHeight() - 1);
    g.setColor(colorBg);
    // The outer rectangle spans x+1 to x+56 and image height plus 3, two pixels outside the inner
    // one.
    g.drawRect(x + 1, y + 1, 55, img.getHeight() + 3);
    
    return img.getHeight();
  }

  
  /**
   * Horizontal placement is fixed to the screen, with a 3-pixel margin at each side; only y and h
   * position the border. Corner image 1 is placed four times with transform codes 0 to 3. Anchor
   * 20 is TOP|LEFT and 36 is BOTTOM|LEFT in Graphics anchor bits, so the bottom corners hang up
   * from y + h.
   */
  public static void drawWindowBorder(Graphics g, int x, int y, int w, int h) {
    Image img = GameCanvas.assetBank.getImage(1);
    // A theme without image 1 draws nothing rather than failing.
    if (img == null)
      return; 
    int imgW = img.getWidth();
    int imgH = img.getHeight();
    GraphicsUtil.drawRegion(g, img, 0, 0, imgW, imgH, 0, 3, y, 20);
    GraphicsUtil.drawRegion(g, img, 0, 0, imgW, imgH, 2, 240 - 3 - imgW, y, 20);
    GraphicsUtil.drawRegion(g, img, 0, 0, imgW, imgH, 1, 3, y + h, 20 + 16);
    GraphicsUtil.drawRegion(g, img, 0, 0, imgW, imgH, 3, 240 - 3 - imgW, y + h, 20 + 16);

    
    // Colour 19 draws the middle line of a three-line bevel on the top and bottom edges and the
    // middle column of each side.
    g.setColor(GameCanvas.getColor((byte)19));
    g.drawLine(15, y + 1, 240 - 3 - imgW, y + 1);
    g.drawLine(14, y + h - 2, 240 - 3 - imgW, y + h - 2);
    g.drawLine(4, y + 10, 4, y + h - imgH);
    g.drawLine(240 - 5, y + 10, 240 - 5, y + h - imgH);
    
    // Colour 18 draws the outer and inner lines around the colour-19 line on the top and bottom
    // edges.
    g.setColor(GameCanvas.getColor((byte)18));
    g.drawLine(15, y, 240 - 3 - imgW, y);
    g.drawLine(15, y + 2, 240 - 3 - imgW, y + 2);
    g.drawLine(14, y + h - 1, 240 - 3 - imgW, y + h - 1);
    g.drawLine(14, y + h - 3, 240 - 3 - imgW, y + h - 3);
    
    // Colour 20 draws the outer and inner side columns; the sides run from y + 10 down to the
    // bottom corner image.
    g.setColor(GameCanvas.getColor((byte)20));
    g.drawLine(3, y + 10, 3, y + h - imgH);
    g.drawLine(5, y + 10, 5, y + h - imgH);
    g.drawLine(240 - 4, y + 10, 240 - 4, y + h - imgH);
    g.drawLine(240 - 6, y + 10, 240 - 6, y + h - imgH);
  }

  
  public static void drawPlainFrame(Graphics g, int x, int y, int w, int h) {
    drawFilledBox(g, x, y, w, h, GameCanvas.getColor((byte)26));
  }

  
  /**
   * Draws two end caps from panel image 0 and a fill from image 1; each image holds two variants
   * side by side, and nameConfirm picks the right-hand half.
   */
  public static void drawSplitBar(Graphics g, int x, int y, int w, boolean nameConfirm) {
    Image segment = GameCanvas.currentPanel.getImage(0);
    int imgW = segment.getWidth();
    int imgH = segment.getHeight();
    
    int imgIndex = 0;
    if (nameConfirm)
      imgIndex = 1; 
    GraphicsUtil.drawRegion(g, segment, 0 + imgIndex * (imgW / 2), 0, imgW / 2, imgH, 0, x, y, 0);
    // The right cap is placed so that it ends exactly at x + w.
    GraphicsUtil.drawRegion(g, segment, 0 + imgIndex * (imgW / 2), 0, imgW / 2, imgH, 2, x + w - imgW / 2, y, 0);

    
    Image fill = GameCanvas.currentPanel.getImage(1);
    imgW = fill.getWidth();
    imgH = fill.getHeight();
    
    // The fill is stamped at every pixel from just after the left cap, each copy half the fill
    // image wide and 3 pixels below the top. The copies overlap, and together they cover the gap
    // up to the right cap.
    for (int i = 0; i < w - segment.getWidth(); i++)
    {
      GraphicsUtil.drawRegion(g, fill, 0 + imgIndex * (imgW / 2), 0, imgW / 2, imgH, 0, x + segment.getWidth() / 2 + i, y + 3, 0);
    }
  }
  
  /**
   * Draws bands spacing tall on every other band slot, starting one slot below y, because the
   * extra row index added each step grows with i. For example, with fontHeight 14 the spacing is
   * 16, there are 254 / 16 = 15 bands, and they fall at y+16, y+48, y+80 and so on.
   */
  private static void drawStripes(Graphics g, int x, int y, int width, int spacing, int fgColor) {
    g.setColor(fgColor);
    int sourceY = 0;
    int totalRows = 254 / (GameCanvas.fontHeight + 2);
    
    for (int i = 0; i < totalRows; i++) {
      ++sourceY;
      g.fillRect(x, y + (i + sourceY) * spacing, width, spacing);
    } 
  }

  
  /**
   * Horizontal placement is fixed at x = 4 and width 232, with the body running from y + 4 for h -
   * 10 rows. The stripe request is used up only when fillColor is not -1.
   */
  public static void drawPanelBody(Graphics g, int x, int y, int w, int h, int fillColor, boolean fillBody) {
    if (fillColor != -1) {
      if (fillBody) {
        g.setColor(fillColor);
        g.fillRect(4, y + 4, 232, h - 10);
      } 
      int stripeColor = GameCanvas.getColor((byte)32);
      int stripeSpacing = GameCanvas.fontHeight + 2;
      switch (pendingDrawMode) {
        
        case 0:
          drawStripes(g, 4, y + 4, 219, stripeSpacing, stripeColor);
          break;
        case 1:
          drawStripes(g, 4, y + 30, 219, stripeSpacing, stripeColor);
          break;
      } 
      // Cleared after each filled body so a request serves exactly one body; with fillColor -1 the
      // request stays pending for the next call.
      pendingDrawMode = -1;
    } 
    if (GameCanvas.panels[0] != null) {
      drawFrameEdges(g, 3, y + 4, 234, h - 10);
    }
  }

  
  /**
   * Fills the area, centres accent image 10 when panels[0] is loaded, places corner image 2 at
   * each corner, and adds a one-pixel outline outside the area in colour 20. It then draws edge
   * lines in colour 21 and lines inset 4 pixels in colour 22.
   */
  public static void drawRoundedPanel(Graphics g, int x, int y, int w, int h, boolean keyWord, int bgColor) {
    g.setColor(bgColor);
    g.fillRect(x, y, w, h);
    if (GameCanvas.panels[0] != null) {
      Image accent = GameCanvas.assetBank.getImage(10);
      int size = accent.getWidth();
      // Shift binds looser than minus, so this is (w - size) / 2, which centres the accent.
      GraphicsUtil.drawRegion(g, accent, 0, 0, size, accent.getHeight(), 0, x + (w - size >> 1), y + (h - size >> 1), 20);
    } 
    Image middleImg = GameCanvas.assetBank.getImage(2);
    int imgW = middleImg.getWidth();
    int imgH = middleImg.getHeight();
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 0, x, y, 20);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 2, x + w - imgW, y, 20);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 1, x, y + h, 20 + 16);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 3, x + w - imgW, y + h, 20 + 16);
    g.setColor(GameCanvas.getColor((byte)20));
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
    g.setColor(GameCanvas.getColor((byte)21));
    g.drawLine(x + imgW, y, x + w - imgW, y);
    g.drawLine(x + imgW, y + h - 1, x + w - imgW, y + h - 1);
    g.drawLine(x, y + imgH, x, y + h - imgH);
    g.drawLine(x + w - 1, y + imgH, x + w - 1, y + h - imgH);
    g.setColor(GameCanvas.getColor((byte)22));
    g.drawLine(x + imgW, y + 4, x + w - imgW, y + 4);
    g.drawLine(x + imgW, y + h - 5, x + w - imgW, y + h - 5);
    g.drawLine(x + 4, y + imgH, x + 4, y + h - imgH);
    g.drawLine(x + w - 5, y + imgH, x + w - 5, y + h - imgH);
  }

  
  /**
   * Draws the left edge image 4, then (w - 32) / 10 - 1 ten-pixel tiles of image 3 after it, then
   * the mirrored edge anchored TOP|RIGHT (20 + 4 = 24) at x + w. For example, w = 240 gives 19
   * tiles covering 190 pixels; any w below 42 draws no tiles.
   */
  public static void drawHorizontalTrack(Graphics g, int x, int y, int w) {
    Image edge = GameCanvas.assetBank.getImage(4);
    int imgW = edge.getWidth();
    int imgH = edge.getHeight();
    
    int triCount = (w - 32) / 10 - 1;
    
    Image fill = GameCanvas.assetBank.getImage(3);
    
    for (int i = 0; i < triCount; i++) {
      GraphicsUtil.drawRegion(g, fill, 0, 0, 10, imgH, 0, x + imgW + i * 10, y, 0);
    }
    GraphicsUtil.drawRegion(g, edge, 0, 0, imgW, imgH, 0, x, y, 20);
    GraphicsUtil.drawRegion(g, edge, 0, 0, imgW, imgH, 2, x + w, y, 20 + 4);
  }

  
  /**
   * Clears the whole screen only when a body will be drawn with a real fill colour, and always
   * clears the top 40 rows. It draws the same track as drawHorizontalTrack across the screen at y
   * = 2 and x = 4, centres the text on x = 120 near y = 16 with anchor 17 (TOP|HCENTER), and adds
   * a body from y = 26.
   */
  public static void drawTitleText(Graphics g, String text, int fillColor, boolean withBody) {
    if (fillColor != -1 && withBody) {
      g.setColor(GameCanvas.getColor((byte)0));
      g.fillRect(0, 0, 240, 320);
    } 
    g.setColor(GameCanvas.getColor((byte)0));
    g.fillRect(0, 0, 240, 40);
    Image left = GameCanvas.assetBank.getImage(4);
    int imgW = left.getWidth();
    int imgH = left.getHeight();
    Image fill = GameCanvas.assetBank.getImage(3);
    // The tile count follows the fill image width: a 10-pixel fill gives 208 / 10 - 1 = 19 tiles,
    // although each tile always copies 10 pixels.
    int triCount = 208 / fill.getWidth() - 1;
    
    for (int i = 0; i < triCount; i++) {
      GraphicsUtil.drawRegion(g, fill, 0, 0, 10, imgH, 0, imgW + i * 10, 2, 0);
    }
    GraphicsUtil.drawRegion(g, left, 0, 0, imgW, imgH, 0, 240 / 60, 2, 20);
    GraphicsUtil.drawRegion(g, left, 0, 0, imgW, imgH, 2, 240 - 240 / 60, 2, 20 + 4);
    if (text != null && text.length() > 0) {
      GameCanvas.drawFontText(g, text, 240 / 2, 16 - (GameCanvas.fontHeight >> 1), GameCanvas.getColor((byte)9), 0, 16 + 1);
    }
    if (withBody) {
      drawPanelBody(g, 0, 26, 240, 240 + 32, fillColor, withBody);
    }
  }

  
  /**
   * With option 3 set, the area is filled solid in borderColor instead of the tinted strip.
   */
  public static void drawCachedOverlay(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
    if (ConfigStore.getBit(3) != 0) {
      g.setColor(borderColor);
      g.fillRect(x, y, w, h);
    } else {
      g.setClip(0, 0, 240, 320);
      // The cached strip's alpha is fixed inside createTintedImage, which forces the top byte to
      // 0xBF whatever the tint carries.
      fillColor |= 0x40000000;
      if (cachedOverlay == null) {
        cachedOverlay = createTintedImage(240, GameCanvas.fontHeight, 6, fillColor);
      }
      int bySeg = 0;
      // Same cropping rule as drawTiledFrame: the last tile keeps only the h - bySeg rows that
      // remain.
      while (bySeg < h) {
        int h1;
        if (bySeg + cachedOverlay.getHeight() > h) {
          h1 = cachedOverlay.getHeight() - (bySeg + cachedOverlay.getHeight() - h);
        }
        else {
          h1 = cachedOverlay.getHeight();
        } 
        GraphicsUtil.drawRegion(g, cachedOverlay, 0, 0, w, h1, 0, x, y + bySeg, 20);
        bySeg += cachedOverlay.getHeight();
      } 
      g.setColor(borderColor);
      g.drawRect(x, y, w - 1, h - 1);
      g.setClip(0, 0, 240, 320);
    } 
  }

  
  /**
   * With option 3 set, this fills with black. Otherwise it tiles the translucent backdrop strip
   * and outlines it. loadTheme nulls this cache, so the first call after a theme change re-tints
   * the strip.
   */
  public static void drawCachedBackdrop(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
    if (ConfigStore.getBit(3) != 0)
    {
      
      g.setColor(0);
      g.fillRect(x, y, w, h);
    } else {
      g.setClip(0, 0, 240, 320);
      if (cachedBackdrop == null) {
        cachedBackdrop = createTintedImage(240, GameCanvas.fontHeight, 6, fillColor);
      }
      int bySeg = 0;
      while (bySeg < h) {
        int h1;
        if (bySeg + cachedBackdrop.getHeight() > h) {
          h1 = cachedBackdrop.getHeight() - (bySeg + cachedBackdrop.getHeight() - h);
        }
        else {
          h1 = cachedBackdrop.getHeight();
        } 
        GraphicsUtil.drawRegion(g, cachedBackdrop, 0, 0, w, h1, 0, x, y + bySeg, 20);
        bySeg += cachedBackdrop.getHeight();
      } 
      
      g.setColor(borderColor);
      g.drawRect(x, y, w - 1, h - 1);
      g.setClip(0, 0, 240, 320);
    } 
  }
  
  /**
   * A null text draws nothing. The backdrop is the text width plus 5 pixels each side and
   * fontHeight + 4 tall: for a 40-pixel text centred on 120, cx = 100 and the backdrop spans 95 to
   * 145.
   */
  public static void drawLabelCentered(Graphics g, int centerX, int y, String text) {
    if (text == null) {
      return;
    }
    int textW = measureTaggedWidth(text);
    int labelH = GameCanvas.fontHeight + 4;
    int cx = centerX - (textW >> 1);
    drawCachedBackdrop(g, cx - 5, y, textW + 10, labelH, 
        GameCanvas.getColor((byte)50), GameCanvas.getColor((byte)49));
    // Markup colour is reset to colorPairs[0][0] first, so a colour left by an earlier call does
    // not tint the label.
    g.setColor(getSpecialColor(0));
    currentColor = getSpecialColor(0);
    drawMarkupText(g, text, cx, y + 2, 20, false);
  }

  
  // Width of the text once all "|NN" colour tags are removed.
  private static int measureTaggedWidth(String s) {
    // Only a '|' followed by two characters that parse as an int is removed, three characters at a
    // time; "|-5" also parses and is removed. Other '|' characters stay and count toward the
    // width. "#" icon tags are measured as plain text.
    String cleaned = "";
    int tagRef = s.indexOf('|');
    int pos = 0;
    while (tagRef != -1 && s.length() > tagRef + 2) {
      try {
        Integer.parseInt(s.substring(tagRef + 1, tagRef + 3));
      } catch (Exception e) {
        tagRef = s.indexOf('|', tagRef + 1); continue;
      } 
      if (tagRef > pos)
        cleaned = cleaned + s.substring(pos, tagRef); 
      pos = tagRef + 3;
      tagRef = s.indexOf('|', tagRef + 3);
    } 
    cleaned = cleaned + s.substring(pos);
    return GameCanvas.font.stringWidth(cleaned);
  }

  
  /**
   * Width is the largest of item 0, four font heights, item 1, and item 3 plus 7 when there are
   * more than three items. The try block absorbs the index error for a one-item list. The
   * textColor argument is not used, because each item starts with currentColor set to -1.
   */
  public static void drawMenuPopup(Graphics g, String[] items, int ox, int oy, int textColor, boolean below) {
    if (items == null)
      return; 
    int w = GameCanvas.font.stringWidth(items[0]);
    if (w < GameCanvas.font.getHeight() << 2) {
      w = GameCanvas.font.getHeight() << 2;
    }
    try {
      int labelW = GameCanvas.font.stringWidth(items[1]);
      if (items.length > 3) {
        labelW = GameCanvas.font.stringWidth(items[3]) + 7;
      } 
      if (w < labelW) {
        w = labelW;
      }
    } catch (Exception e) {}
    
    // One font row per item plus 6 pixels of padding; the box is centred on ox, then clamped
    // inside the 240-pixel width.
    int h = items.length * GameCanvas.fontHeight + 6;
    int cx = ox - w / 2;
    if (cx + w > 240) {
      cx = 240 - w;
    }
    if (cx < 0) {
      cx = 0;
    }
    int cy = oy - 4;
    // In the lower half of the screen the popup is always drawn above. If it was asked for below,
    // it first moves up h and then the same h - 18 as any above popup: with h = 50 and oy = 200,
    // cy goes 196, then 146, then 114.
    if (cy > 160) {
      if (below)
        cy -= h; 
      below = false;
    } 
    if (!below) {
      cy -= h - 9 - 9;
    }
    drawCachedBackdrop(g, cx, cy, w, h, 
        GameCanvas.getColor((byte)50), GameCanvas.getColor((byte)49));
    for (int i = 0; i < items.length; i++) {
      // The colour is reset before every item so a colour tag in one item does not leak into the
      // next.
      currentColor = -1;
      drawMarkupText(g, items[i], cx + 3, cy + 2 + GameCanvas.fontHeight * i, 20, true);
    } 
  }

  
  /**
   * fillW is capped at w. A track colour of -1 leaves the background undrawn, and MIDP fillRect
   * draws nothing for a zero or negative width.
   */
  public static void drawProgressBar(Graphics g, int x, int y, int w, int h, int fillW, int trackColor, int fillColor) {
    if (fillW > w) {
      fillW = w;
    }
    if (trackColor != -1) {
      g.setColor(trackColor);
      g.fillRect(x, y, w, h);
    } 
    g.setColor(fillColor);
    g.fillRect(x, y, fillW, h);
  }

  
  public static void drawBorderedBox(Graphics g, int x, int y, int w, int h, int innerW, int innerH, int innerColor) {
    // Draws a one-pixel-larger track in colour 0 with innerW filled, then two outlines through
    // GameCanvas.graphics rather than g.
    drawProgressBar(g, x, y, w + 1, h + 1, innerW, 0, innerColor);
    GameCanvas.graphics.setColor(8555646);
    GameCanvas.graphics.drawRect(x - 2, y - 2, w + 3, h + 4);
    GameCanvas.graphics.setColor(16777215);
    GameCanvas.graphics.drawRect(x - 1, y - 1, w + 1, h + 2);
  }

  
  /**
   * Caps the bar at 40 pixels, lays a dark 40x2 track, draws the bar as two coloured lines, and
   * frames it with a rounded rectangle; everything goes through GameCanvas.graphics.
   */
  public static void drawAccentLine(int x, int y, int unused1, int unused2, int barW, int unused3, int unused4, int unused5, int unused6) {
    if (barW > 40) {
      barW = 40;
    }
    GameCanvas.graphics.setColor(6579300);
    GameCanvas.graphics.fillRect(x, y, 40, 2);
    GameCanvas.graphics.setColor(16764604);
    GameCanvas.graphics.drawLine(x, y, x + barW, y);
    GameCanvas.graphics.setColor(16728576);
    GameCanvas.graphics.drawLine(x, y + 1, x + barW, y + 1);
    GameCanvas.graphics.setColor(3739392);
    GameCanvas.graphics.drawRoundRect(x - 1, y - 1, 40 + 1, 2 + 1, 5, 5);
  }

  
  public static void drawTimeBar(Graphics g, int current, int total) {
    // A zero total becomes 1 so the division below cannot throw.
    if (total == 0) {
      total = 1;
    }
    // Scales current to a 60-pixel bar: current 30 of total 120 gives 15 pixels. A current above
    // total makes the bar longer than 60.
    int barW = current * 60 / total;
    g.setColor(0, 26, 64);
    g.fillRoundRect(89, 214, 63, 4, 0, 360);
    g.setColor(9, 171, 246);
    g.drawLine(90, 215, 90 + barW, 215);
    g.setColor(22, 107, 233);
    g.drawLine(90, 216, 90 + barW, 216);
  }

  
  /**
   * An 18x18 square with a theme colour 15 border drawn inside the fill.
   */
  public static void drawSquareIcon(Graphics g, int x, int y, int fillColor) {
    drawColorRect(g, x, y, 18, 18, fillColor, GameCanvas.getColor((byte)15));
  }

  
  public static void drawIconFrame(Graphics g, int x, int y, int fillColor, int borderColor) {
    drawColorRect(g, x, y, 18, 18, fillColor, borderColor);
  }

  
  /**
   * Width is two 8-pixel ends plus charWidth per character, centred on cx: with 5 characters and
   * charWidth 6, w = 46 and x = cx - 23. The text is centred vertically in the height
   * drawLabelPanel returns. A null text draws nothing and returns 0.
   */
  public static int drawTaggedLabel(Graphics g, int cx, int y, String text) {
    int w = 0;
    if (text != null) {
      w = text.length() * GameCanvas.charWidth + 8 * 2;
      int x = cx - text.length() * GameCanvas.charWidth / 2 - 8;
      int lh = drawLabelPanel(g, x, y, w, true);
      int textColor = GameCanvas.getColor((byte)9);
      GameCanvas.drawFontText(g, text, cx + 1, y + (lh - GameCanvas.fontHeight >> 1), textColor, 0, 16 + 1);
    } 
    return w;
  }

  
  /**
   * Same layout as drawTaggedLabel, but a selected label uses the other strip variant and text
   * colour 54.
   */
  public static void drawCenteredLabel(Graphics g, int cx, int y, String s, boolean selected) {
    if (s != null) {
      int x = cx - s.length() * GameCanvas.charWidth / 2 - 8;
      int lh = GameCanvas.fontHeight;
      int textColor;
      lh = drawLabelPanel(g, x, y, s.length() * GameCanvas.charWidth + 8 * 2, !selected);
      
      textColor = GameCanvas.getColor((byte)9);
      if (selected) {
        textColor = GameCanvas.getColor((byte)54);
      } 
      GameCanvas.drawFontText(g, s, cx + 1, y + (lh - GameCanvas.fontHeight >> 1), textColor, 0, 16 + 1);
    } 
  }

  
  /**
   * Asset image 0 holds 11-pixel end pieces at offsets 0 and 11 and 10-pixel middle tiles at
   * offsets 22 and 32; drawIcon picks the first of each pair. The tile count rounds up: w = 46
   * leaves 24 pixels, which gives 3 tiles. The mirrored right end is anchored TOP|RIGHT at x + w.
   * Returns the strip height.
   */
  private static int drawLabelPanel(Graphics g, int x, int y, int w, boolean drawIcon) {
    Image labelImage = GameCanvas.assetBank.getImage(0);
    int imgH = labelImage.getHeight();
    
    int tileCount = (w - 22) / 10;
    if ((w - 22) % 10 > 0) {
      tileCount++;
    }
    int imgIndex = 32;
    if (drawIcon)
      imgIndex = 22; 
    for (int i = 0; i < tileCount; i++) {
      GraphicsUtil.drawRegion(g, labelImage, 0 + imgIndex, 0, 10, imgH, 0, x + 11 + i * 10, y, 20);
    }
    imgIndex = 11;
    if (drawIcon)
      imgIndex = 0; 
    GraphicsUtil.drawRegion(g, labelImage, 0 + imgIndex, 0, 11, imgH, 2, x + w, y, 20 + 4);
    GraphicsUtil.drawRegion(g, labelImage, 0 + imgIndex, 0, 11, imgH, 0, x, y, 20);
    return imgH;
  }
  
  // Draws text in which "|NN" switches to colour code NN and "#MNN" embeds an icon.
  public static int drawMarkupText(Graphics g, String markup, int x, int y, int anchor, boolean state) {
    // Text starts one pixel right of the given x.
    x++;
    
    int colorCode = -1;
    
    int tagPos = markup.indexOf('|');
    int segmentStart = 0;
    
    // Starting from the static colours lets a tag from an earlier call keep colouring this text.
    int textColor = currentColor;
    
    int shadowColor = currentShadow;
    
    // Only a '|' with at least two characters after it can be a tag; anything else is drawn as
    // text.
    while (tagPos != -1 && markup.length() > tagPos + 2) {
      try {
        // A pair that does not parse leaves the '|' as text and the search moves to the next '|'.
        colorCode = (byte)Integer.parseInt(markup.substring(tagPos + 1, tagPos + 3));
      } catch (Exception e) {
        
        tagPos = markup.indexOf('|', tagPos + 1);
        
        continue;
      } 

      
      // Text before the tag is drawn, then x is advanced by an estimate of its width. A leading
      // icon tag adds 18 pixels plus the text after its four characters, or only the text when its
      // third character is '-'. Otherwise only the first '#' is counted as an 18-pixel icon, and
      // any exception falls back to the plain string width.
      if (tagPos > segmentStart) {
        
        String segment = markup.substring(segmentStart, tagPos);
        drawIconSegments(g, segment, x, y, anchor, textColor, 
            shadowColor, state);
        if (segment.charAt(0) == '#') {
          
          if (segment.charAt(0 + 2) != '-') {
            x += 16 + 2;
            
            x += GameCanvas.font.stringWidth(segment.substring(0 + 4));
          } else {
            x += GameCanvas.font.stringWidth(segment.substring(0 + 4));
          } 
        } else {
          
          int segmentWidth = 0;
          try {
            int iconPos = segment.indexOf('#');
            if (iconPos != -1) {
              
              segmentWidth += GameCanvas.font.stringWidth(segment.substring(0, iconPos));
              
              segmentWidth += GameCanvas.font.stringWidth(segment.substring(iconPos + 4));
              
              segmentWidth += 16 + 2;
            } else {
              
              segmentWidth += GameCanvas.font.stringWidth(segment);
            } 
          } catch (Exception e) {
            
            segmentWidth = GameCanvas.font.stringWidth(segment);
          } 
          x += segmentWidth;
        } 
      } 
      
      // Negative codes such as "|-1" are consumed but keep the current colour.
      if (colorCode >= 0) {
        textColor = getSpecialColor(colorCode);
        int j = 0;
        int k;
        // shadow colour paired with the new text colour
        while (true) {
          // The search runs the full width of row 0. If the text colour is not found, 16711680
          // gets shadow 0 and any other colour gets -1.
          if (j >= colorPairs[1].length) {
            switch (textColor) {
              case 16711680:
                k = 0;
                break;
              default:
                k = -1;
                break;
            }
            break;
          }
          // The first match wins, and row 0 repeats some colours: "|13" gives the same colour as
          // index 0 and therefore index 0's shadow, 1511949, not 1971988.
          if (colorPairs[0][j] == textColor) {
            k = colorPairs[1][j];
            break;
          } 
          j++;
        } 
        shadowColor = k;
        
        // Written back to the static fields so the next call continues in this colour.
        currentColor = textColor;
        currentShadow = shadowColor;
      } 
      
      segmentStart = tagPos + 3;
      tagPos = markup.indexOf('|', tagPos + 3);
    } 
    // The text after the last tag goes through the icon parser too; the return value is always 0.
    return drawIconSegments(g, markup.substring(segmentStart), x, y, anchor, 
        textColor, shadowColor, state);
  }

  
  /**
   * Drops everything up to and including the first '|' and the two characters after it, including
   * any text before the tag; a string without '|' is returned unchanged.
   */
  public static String stripColorTag(String s) {
    int tagRef = s.indexOf('|');
    
    return (tagRef == -1) ? s : s.substring(tagRef + 3);
  }

  
  /**
   * True whenever the string contains '|', whether or not digits follow it.
   */
  public static boolean hasColorTag(String s) {
    int tagRef = s.indexOf('|');
    
    if (tagRef != -1) {
      s.substring(tagRef + 3);
    }
    return (tagRef != -1);
  }

  
  /**
   * b alternates between 0 and 1 every two ticks (ticks 0 and 1 give 0, ticks 2 and 3 give 1), so
   * the outline grows by one pixel on each side every other pair of ticks and appears to pulse.
   */
  public static void drawFocusRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    int b = GameCanvas.tickCounter / 2 % 2;
    g.drawRect(x - b, y - b, w + (b << 1), h + (b << 1));
  }

  
  public static void fillSolidRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  
  /**
   * Same pulsing outline as drawFocusRect.
   */
  public static void drawOutlineRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    int b = GameCanvas.tickCounter / 2 % 2;
    g.drawRect(x - b, y - b, w + (b << 1), h + (b << 1));
  }

  
  public static void fillPlainRect(Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }
  
  // "#MNN" draws image NN of panel M in place of the tag.
  private static int drawIconSegments(Graphics g, String s, int x, int y, int anchor, int fgColor, int bgColor, boolean state) {
    // A tag is '#', one digit for the panel index and two for the image index; it needs three
    // characters after the '#'.
    int str1Idx = s.indexOf('#');
    int posIdx = 0;

    
    while (str1Idx != -1 && s.length() >= str1Idx + 4) {
      int modelId;
      int index;
      try {
        
        // "-" alone does not parse, so a parsed panel index is always 0 to 9. A two-character
        // image index such as "-1" does parse; that tag is consumed but no icon is drawn.
        modelId = Integer.parseInt(s.substring(str1Idx + 1, str1Idx + 2));
        
        index = Integer.parseInt(s.substring(str1Idx + 2, str1Idx + 4));
      }
      catch (Exception e) {
        
        // A failed parse leaves the '#' as text and resumes the search two characters on.
        str1Idx = s.indexOf('#', str1Idx + 2);
        
        continue;
      } 
      
      if (str1Idx > posIdx) {
        
        // Plain text before the tag is drawn in the given text and shadow colours, and x moves
        // past it.
        drawTextSegment(g, s.substring(posIdx, str1Idx), x, y, anchor, fgColor, bgColor, state);
        x += GameCanvas.font.stringWidth(s.substring(posIdx, str1Idx));
      } 
      
      posIdx = str1Idx + 4;
      str1Idx = s.indexOf('#', str1Idx + 4);
      if (modelId >= 0) {
        
        // Set whenever a tag parses, before the image index is checked.
        GameCanvas.textMode = true;
        if (index >= 0) {
          
          // The icon advances x by its width plus 2, as returned by drawIconWithWidth.
          x += drawIconWithWidth(g, x, y, modelId, index, anchor);
        } 
      } 
    } 
    
    drawTextSegment(g, s.substring(posIdx), x, y, anchor, fgColor, bgColor, state);
    
    return 0;
  }

  
  private static void drawFrameEdges(Graphics g, int x, int y, int w, int h) {
    int imgIndex;
    // Frames shorter than 90 pixels, and every frame on screen 112, use corner image 9; taller
    // frames use image 1.
    if (h < 90) {
      imgIndex = 9; 
    } else if (GameCanvas.currentScreen == 112) {
      imgIndex = 9; 
    } else {
      imgIndex = 1;
    }
    // On screen 21, when the main menu's current page has items and the selected one has kind 1,
    // image 1 is used at any height. The && order checks pages and items before getCurrentPage and
    // getSelected are called.
    if (GameCanvas.instance.mainMenu.pages.size() > 0 && 
      GameCanvas.currentScreen == 21 && !GameCanvas.instance.mainMenu.getCurrentPage().listItems.isEmpty() && ((ItemData)GameCanvas.instance.mainMenu
        .getSelected()).kind == 1) {
      imgIndex = 1;
    }
    Image middleImg = GameCanvas.assetBank.getImage(imgIndex);
    // A theme without the chosen image draws no edges.
    if (middleImg == null)
      return; 
    int imgW = middleImg.getWidth();
    int imgH = middleImg.getHeight();
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 0, x, y, 20);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 2, x + w - imgW, y, 20);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 1, x, y + h, 20 + 16);
    GraphicsUtil.drawRegion(g, middleImg, 0, 0, imgW, imgH, 3, x + w - imgW, y + h, 20 + 16);
    // Image 9 frames get two line colours (10 and 11); image 1 frames get three (19, 18 and 20).
    // Horizontal lines start 11 pixels in and vertical ones start 10 pixels down, clear of the
    // corners.
    if (imgIndex == 9) {
      
      g.setColor(GameCanvas.getColor((byte)10));
      g.drawLine(x + 11, y, x + w - imgW, y);
      g.drawLine(x + 11, y + h - 1, x + w - imgW, y + h - 1);
      g.drawLine(x, y + 9 + 1, x, y + h - imgH);
      g.drawLine(x + w - 1, y + 9 + 1, x + w - 1, y + h - imgH);

      
      g.setColor(GameCanvas.getColor((byte)11));
      g.drawLine(x + 11, y + 2, x + w - imgW, y + 2);
      g.drawLine(x + w - 3, y + 9 + 1, x + w - 3, y + h - imgH);
      g.drawLine(x + 11, y + h - 3, x + w - imgW, y + h - 3);
      g.drawLine(x + 2, y + 9 + 1, x + 2, y + h - imgH);

    } else {
      
      g.setColor(GameCanvas.getColor((byte)19));
      g.drawLine(x + 11 + 1, y + 1, x + w - imgW, y + 1);
      g.drawLine(x + 11, y + h - 2, x + w - imgW, y + h - 2);
      g.drawLine(x + 1, y + 9 + 1, x + 1, y + h - imgH);
      g.drawLine(x + w - 2, y + 9 + 1, x + w - 2, y + h - imgH);

      
      g.setColor(GameCanvas.getColor((byte)18));
      g.drawLine(x + 11 + 1, y, x + w - imgW, y);
      g.drawLine(x + 11 + 1, y + 2, x + w - imgW, y + 2);
      g.drawLine(x + 11, y + h - 1, x + w - imgW, y + h - 1);
      g.drawLine(x + 11, y + h - 3, x + w - imgW, y + h - 3);

      
      g.setColor(GameCanvas.getColor((byte)20));
      g.drawLine(x, y + 9 + 1, x, y + h - imgH);
      g.drawLine(x + 2, y + 9 + 1, x + 2, y + h - imgH);
      g.drawLine(x + w - 1, y + 9 + 1, x + w - 1, y + h - imgH);
      g.drawLine(x + w - 3, y + 9 + 1, x + w - 3, y + h - imgH);
    } 
  }

  
  public static void drawSpriteCell(Graphics g, int x, int y, Image img, int col, int frame) {
    // Treats img as a row of square cells as wide as the image is tall: with height 16, col 3
    // copies from x = 48.
    GraphicsUtil.drawRegion(g, img, col * img.getHeight(), 0, img.getHeight(), img.getHeight(), 0, x, y, 20);
  }

  
  public static void drawImageAt(Graphics g, int x, int y, Image img, int anchor) {
    GraphicsUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
  }

  
  public static void drawModelSprite(Graphics g, int x, int y, int modelId, int index, int anchor) {
    // Always anchors TOP|LEFT. If the panel or image is missing, any exception falls back to panel
    // 1's image at the same index, and a second failure propagates.
    try {
      drawImageAt(g, x, y, GameCanvas.panels[modelId].getImage(index), 20);
    } catch (Exception e) {
      (new StringBuffer()).append("error modelID=").append(modelId).append(", index=").append(index).toString();
      GameCanvas.doNothing();
      drawImageAt(g, x, y, GameCanvas.panels[1].getImage(index), 20);
    } 
  }

  
  private static int drawTextSegment(Graphics g, String text, int x, int y, int anchor, int colorCode, int secondColor, boolean state) {
    // Returns 0 whatever is drawn.
    GameCanvas.drawOutlinedText(g, text, x, y, colorCode, secondColor, anchor, state);
    
    return 0;
  }

  
  public static int drawIconWithWidth(Graphics g, int x, int y, int iconId, int iconFrame, int anchor) {
    int i = 0;
    
    Image icon = GameCanvas.panels[iconId].getImage(iconFrame);
    // Half the gap between font and icon height. When that half is at least 1 (the icon is two or
    // more pixels shorter), the icon is drawn 2 pixels lower. For example, font 14 and icon 10
    // shift it by 2, while an icon of 13 gets no shift.
    i = (GameCanvas.fontHeight - icon.getHeight()) / 2;
    int i2 = 0;
    if (i + i > 0)
      i2 = 2; 
    GraphicsUtil.drawRegion(g, icon, 0, 0, icon.getWidth(), icon.getHeight(), 0, x, y + i2, anchor);

    
    // The extra 2 pixels leave a gap before the text that follows.
    return icon.getWidth() + 2;
  }

  
  /**
   * The border is drawn inside the filled area; -1 leaves it out.
   */
  public static void drawColorRect(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
    g.setColor(fillColor);
    g.fillRect(x, y, w, h);
    if (borderColor != -1) {
      g.setColor(borderColor);
      g.drawRect(x, y, w - 1, h - 1);
    } 
  }

  
  public static void drawKeyValueRow(Graphics g, int y, String key, String value) {
    // The key is drawn at x = 20, and the value box starts 2 pixels after the key ends and runs to
    // x = 220. The value text sits 5 pixels inside the box.
    int col2 = 10 + 12 + GameCanvas.font.stringWidth(key);
    g.setColor(GameCanvas.getColor((byte)24));
    g.fillRect(col2, y, 220 - col2, GameCanvas.fontHeight + 2);
    g.setColor(GameCanvas.getColor((byte)34));
    g.drawRect(col2, y, 220 - col2, GameCanvas.fontHeight + 2);
    
    GameCanvas.drawPlainLabel(g, key, 20, y + 2, GameCanvas.getColor((byte)36), 20, false);
    GameCanvas.drawPlainLabel(g, value, col2 + 5, y + 2, GameCanvas.getColor((byte)35), 20, false);
  }

  
  public static void drawColoredText(Graphics g, String s, int x, int y, int color, int anchor) {
    g.setColor(color);
    // Always anchored TOP|LEFT; the anchor argument is not used.
    g.drawString(s, x, y, 20);
  }

  
  /**
   * Draws as many rows of fontHeight + 2 as fit, from topIndex, and returns the number of possible
   * top positions. For example, h = 64 with fontHeight 14 fits 4 rows, so 10 items give 7. Null
   * items, or items that fit, give 1. The byte cast wraps counts above 127.
   */
  public static byte drawPagedList(Graphics g, int x, int y, int w, int h, String[] items, int topIndex, boolean selected, int textColor) {
    g.setClip(x, y, w, h);
    byte totalPages = 1;
    if (items == null) {
      g.setClip(0, 0, 240, 320);
      return 1;
    } 
    int byRow = h / (GameCanvas.fontHeight + 2);
    
    if (byRow < items.length) {
      totalPages = (byte)(1 + (items.length - byRow));
    }
    g.setColor(textColor);
    currentColor = textColor;
    for (int i = 0; i < byRow && 
      i + topIndex < items.length; i++) {
      String s = items[i + topIndex];
      drawMarkupText(g, s, x, y + (GameCanvas.fontHeight + 2) * i, 20, selected);
    } 
    g.setClip(0, 0, 240, 320);
    return totalPages;
  }

  
  public static void drawScrollingRow(Graphics g, int x, int y, int w, String[] items, int textColor) {
    // Scrolls only when the item count times charWidth reaches w; otherwise the items are laid out
    // once, charWidth + 2 apart.
    if (items.length * GameCanvas.charWidth >= w) {
      if (scrollReset) {
        scrollReset = false;
        scrollOffsetX = x + 24;
        GameCanvas.tickCounter = 0;
      } 
      if (scrollOffsetX > x + 24) {
        scrollOffsetX = x + 24;
      }
      // The offset drops one pixel per call until the end position x - n * (charWidth + 2) + w - 6
      // is reached. It holds there until tickCounter is a multiple of 80, then jumps back to x +
      // 24. For example, x = 10, w = 60 and 10 items with charWidth 6 give an end position of -16.
      if (scrollOffsetX > x - items.length * (GameCanvas.charWidth + 2) + w - 6) {
        scrollOffsetX--;
      } else {
        scrollOffsetX = x - items.length * (GameCanvas.charWidth + 2) + w - 6;
        if (GameCanvas.tickCounter % 80 == 0) {
          GameCanvas.tickCounter = 0;
          scrollOffsetX = x + 24;
        } 
      } 
      int baseX;
      // While the offset is still right of x, the text stays at x, which gives a pause of up to 24
      // calls before it moves.
      if (scrollOffsetX > x) {
        baseX = x;
      } else {
        baseX = scrollOffsetX;
      } 
      // Output is clipped to three character widths and one font row at x.
      g.setClip(x, y, GameCanvas.charWidth * 3, GameCanvas.fontHeight);
      g.setColor(textColor);
      currentColor = textColor;
      currentShadow = -1;
      int spaceWidth = 0;
      
      for (int i = 0; i < items.length; i++) {
        if (i > 0)
          spaceWidth = GameCanvas.font.stringWidth(items[i - 1]); 
        String s = items[i];
        drawMarkupText(g, s, baseX + spaceWidth * i, y, 20, false);
      } 
      g.setClip(0, 0, 240, 320);
    } else {
      g.setColor(textColor);
      currentColor = textColor;
      currentShadow = -1;
      for (int i = 0; i < items.length; i++) {
        String s = items[i];
        drawMarkupText(g, s, x + (GameCanvas.charWidth + 2) * i, y, 20, false);
      } 
    } 
  }

  
  public static void drawScrollingColumn(Graphics g, int x, int y, int h, String[] items, int textColor, boolean selected) {
    // Same marquee as drawScrollingRow, run vertically: it scrolls only when the rows at
    // fontHeight each exceed h, and it uses fontHeight + 2 per row for the end position and the
    // layout.
    if (items.length * GameCanvas.fontHeight > h) {
      if (scrollReset) {
        scrollReset = false;
        scrollOffsetY = y + 24;
        GameCanvas.tickCounter = 0;
      } 
      if (scrollOffsetY > y + 24) {
        scrollOffsetY = y + 24;
      }
      if (scrollOffsetY > y - items.length * (GameCanvas.fontHeight + 2) + h - 6) {
        scrollOffsetY--;
      } else {
        scrollOffsetY = y - items.length * (GameCanvas.fontHeight + 2) + h - 6;
        if (GameCanvas.tickCounter % 80 == 0) {
          GameCanvas.tickCounter = 0;
          scrollOffsetY = y + 24;
        } 
      } 
      int startY;
      if (scrollOffsetY > y) {
        startY = y;
      } else {
        startY = scrollOffsetY;
      } 
      // Clipped to the full width and h - 10 rows from y.
      g.setClip(x, y, 240, h - 10);
      g.setColor(textColor);
      currentColor = textColor;
      currentShadow = -1;
      for (int i = 0; i < items.length; i++)
        drawMarkupText(g, items[i], x, startY + (GameCanvas.fontHeight + 2) * i, 20, selected); 
      g.setClip(0, 0, 240, 320);
    } else {
      g.setColor(textColor);
      currentColor = textColor;
      currentShadow = -1;
      for (int i = 0; i < items.length; i++) {
        drawMarkupText(g, items[i], x, y + (GameCanvas.fontHeight + 2) * i, 20, selected);
      } 
    } 
  }

  
  public static void drawStaticList(Graphics g, int x, int y, String[] items, int textColor) {
    g.setColor(textColor);
    currentColor = textColor;
    currentShadow = -1;
    // Rows are fontHeight + 2 apart, and each starts from textColor with no shadow.
    for (int i = 0; i < items.length; i++)
    {
      drawMarkupText(g, items[i], x, y + (GameCanvas.fontHeight + 2) * i, 20, true);
    }
  }

  
  public static int getColorByIndex(int idx) {
    // A negative index gives theme colour 33; an index past the 7 palette entries throws.
    int c = -1;
    if (idx < 0) {
      
      c = GameCanvas.getColor((byte)33);
    } else {
      
      c = palette[idx];
    } 
    return c;
  }
  
  public static int getSpecialColor(int idx) {
    // Negative codes and code 23 give theme colour 4, while 24 and 25 give fixed colours. Any
    // other code past the 22 entries of row 0, such as 22, returns currentColor so the colour does
    // not change.
    int c = -1;
    if (idx < 0) {
      
      c = GameCanvas.getColor((byte)4);
    } else {
      switch (idx) {
        
        case 23:
          return GameCanvas.getColor((byte)4);
        case 24:
          return 16711680;
        case 25:
          return 8947848;
      } 
      if (idx >= colorPairs[0].length)
        return currentColor; 
      c = colorPairs[0][idx];
    } 
    return c;
  }

  
  public static String formatColorTag(byte key) {
    // Single digits are zero-padded to the three-character tag drawMarkupText expects: 5 gives
    // "|05", 12 gives "|12". Negative keys also take this branch, so -3 gives "|0-3".
    if (key < 10)
      return "|0" + key; 
    if (key >= 10) {
      return "|" + key;
    }
    if (key == 23)
      return "|23"; 
    return "";
  }

  
  public static int getColorForCode(byte idx) {
    int c = -1;
    // Shadow lookup by code: codes 24 and 25 give 0, while other codes outside 0..21 (including
    // 23) give -1.
    if (idx >= colorPairs[1].length || idx < 0)
    {
      switch (idx) {
        
        case 24:
        case 25:
          c = 0;
          break;
        default:
          c = -1; break;
      }  } else {
      c = colorPairs[1][idx];
    } 
    return c;
  }

  
  public static int getGroupColor(int groupIdx) {
    // Two-step lookup: group 2 maps to column 4, which gives colorPairs[0][4].
    return colorPairs[0][colorIndexMap[groupIdx]];
  }

  
  public static void loadTheme(int themeIndex) {
    // Reads "/theme/N.tme" from the jar root. The stream holds the asset bank data, then a UTF
    // name string that is read and discarded, then 55 ints for GameCanvas.colors. Any failure is
    // swallowed.
    try {
      Class c = (new Object()).getClass();
      DataInputStream dis = new DataInputStream(c.getResourceAsStream("/theme/" + themeIndex + ".tme"));
      GameCanvas.assetBank.readFrom(dis);
      
      (new StringBuffer()).append("加载主题=").append(dis.readUTF()).toString();
      GameCanvas.doNothing();
      // The colour array is replaced before reading, so a read that fails partway leaves the
      // remaining slots at 0.
      GameCanvas.colors = new int[55];
      
      for (int i = 0; i < GameCanvas.colors.length; i++) {
        
        GameCanvas.colors[i] = dis.readInt();
      } 
      
      // Only the backdrop cache is cleared; the track and overlay strips keep their old tint.
      cachedBackdrop = null;
      
      dis.close();
    }
    catch (Exception e) {}
  }

  
  public static final String[] wrapText(Font font, String text, int maxWidth) {
    return TextUtil.wrapText(font, text, maxWidth, 16);
  }
  /**
   * Every pixel is the tint with its alpha byte forced to 0xBF, about 75% opaque: a tint of
   * 0x123456 becomes 0xBF123456. A tint of -1 gives 0xBFFFFFFF, the same alpha over white.
   */
  private static Image createTintedImage(int width, int height, int depth, int tintColor) {
    int[] rgb = new int[width * height];
    int mask = -1;
    if (tintColor != -1) {
      mask = 0xBFFFFFFF & (0xFF000000 | tintColor);
    } else {
      mask = -1073741825;
    } 
    for (int y = 0; y < rgb.length; y++) {
      
      rgb[y] = -1;
      // Starting from all bits set and masking leaves exactly the mask value in each pixel.
      rgb[y] = rgb[y] & mask;
    } 
    
    // The true argument makes createRGBImage keep the per-pixel alpha, which is what lets the
    // strip show what is underneath.
    return Image.createRGBImage(rgb, width, height, true);
  }
  
  static {
    palette = new int[] { 8421504, 7405568, 938624, 8421376, 32768, 6160512, 8412672 };

    
    layoutIndex = new byte[] { 0, 3, 2, 8, 9, 10, 11, 5, 0, 0, 0 };
    
    chatColorCodes = new byte[] { 0, 3, 2, 8, 9, 10, 11 };

    
    // Row 0 repeats some colours (indices 0 and 13, 4 and 11, 7 and 17), which matters because
    // drawMarkupText takes the shadow from the first match.
    colorPairs = new int[][] { new int[] { 16777215, 16740864, 1877247, 16776960, 65280, 12189951, 16693504, 16720596, 16762385, 16751001, 65535, 65280, 587775, 16777215, 16646144, 16776192, 16777087, 16720596, 14605781, 14608599, 15908642, 1048320 }, new int[] { 1511949, 3084290, 9534, 2762241, 10240, 4259859, 3348738, 1314305, 1314305, 1314305, 1314305, 1314305, 7453, 1971988, 2228494, 1512455, 1512455, 2228494, 1971988, 14608599, 1966337, 465153 } };

    colorIndexMap = new byte[] { 0, 0, 4, 2, 5, 6, 1 };

    
    scrollOffsetY = 0;
  }
}
