/*
 * Loads a tile map and its tile sets from packed binary resources, then draws the map, its placed
 * objects, label sprites and a list of actors onto a MIDP Graphics. loadMap fetches the map bytes,
 * and load and readMap parse the tile grid and object list. loadImageSet builds an ImagePack and
 * an Actor2 of tile-set info for each tile set, storing them in two caches keyed by the id string,
 * and buildObjects turns placed objects into Actor2 entries. init must run before drawing: it
 * fixes a 240x320 view and can create a wrap-around back buffer, into which drawScene redraws only
 * newly exposed tile strips as viewX and viewY change. The static fullDraw flag is shared by every
 * instance and, together with objectsOptional, gates the object passes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements IdList so loadImageSet can read IdList.blockedIds.
 */
public final class TileMap implements IdList {
    /**
     * Indexed [row][col]. Each int packs a tile-set id in bits 21-27, a frame in bits 13-20, a
     * transform in bits 28-30 and a blocking flag in bit 31; zero means an empty cell.
     */
    private int[][] tiles;
    /**
     * Each int packs a tile-set id in bits 0-8, a transform in bits 9-11 and a row-major cell
     * index in bits 12-24.
     */
    private int[] objects;
    byte cols, rows;
    /**
     * Set to cols*tileSize and rows*tileSize, cast to short; tileIndexAt uses them as bounds.
     */
    int pixelWidth;
    int pixelHeight;
    private int tileSize;
    String name = "";
    short flags;
    boolean bufferReady = true;
    /**
     * One ImagePack per tile set, keyed by the decimal id string that tile cells and objects
     * decode to.
     */
    Hashtable imageCache = new Hashtable();
    /**
     * One Actor2 per tile set, keyed like imageCache. Its objectId holds kind flags and an offset,
     * and its posX and posY hold the image width and height, not a position.
     */
    Hashtable tileInfoCache = new Hashtable();
    /**
     * readMap sets each loaded entry to -1, so the ids left unchanged are the ones whose resource
     * was not found.
     */
    short[] tileSetIds = null;
    private boolean objectsOptional;
    /**
     * Top-left corner of the view in map pixels.
     */
    int viewX;
    int viewY;
    private int viewWidth;
    private int viewHeight;
    private int mapHeight;
    int nameScrollX = 240;
    short spawnTileIndex;
    byte lastFlag;
    byte zoneType;
    private Graphics bufferGraphics;
    private Image bufferImage;
    /**
     * Tile range last drawn into the buffer; drawScene compares it with the current range to find
     * newly exposed strips.
     */
    private int lastColumn;
    private int lastColumnEnd;
    private int lastRow;
    private int lastRowEnd;
    /**
     * Buffer size in pixels, a whole number of tiles larger than the view; buffer positions wrap
     * modulo these values.
     */
    private int bufferWidth;
    private int bufferHeight;
    Vector pathPoints;
    private boolean buffered;
    /**
     * Static, so shared by every TileMap; when true it overrides objectsOptional.
     */
    private static boolean fullDraw;
    /**
     * Reused each frame to hold the on-screen actors ordered by posY.
     */
    Vector visibleObjects;
    /**
     * Row-major cell indices of label positions, read together with labels by drawSpriteSlot.
     */
    public short[] labelTiles;
    String[] labels;
    public byte labelCount;
    /**
     * Takes the column of a row-major cell index and clamps it to 0..cols-1; with 10 columns,
     * index 25 gives 5.
     */
    private int clampColumn(final int n) {
        int n2;
        if ((n2 = n % this.cols) <= 0) {
            n2 = 0;
        }
        if (n2 >= this.cols - 1) {
            n2 = this.cols - 1;
        }
        return n2;
    }

    /**
     * Takes the row of a row-major cell index and clamps it to 0..rows-1; with 10 columns, index
     * 25 gives 2.
     */
    private int clampRow(final int n) {
        int n2;
        if ((n2 = n / this.cols) <= 0) {
            n2 = 0;
        }
        if (n2 >= this.rows - 1) {
            n2 = this.rows - 1;
        }
        return n2;
    }

    /**
     * Converts pixel coordinates to a 1-based row-major cell index using cell size n3, and returns
     * 0 outside the map. With 10 columns and size 16, (40, 20) gives 1*10 + 2 + 1 = 13.
     */
    public final int tileIndexAt(final int n, final int n2, final int n3) {
        if (n < 0 || n >= this.pixelWidth || n2 < 0 || n2 >= this.pixelHeight) {
            return 0;
        }
        return n2 / n3 * this.cols + n / n3 + 1;
    }

    /**
     * Returns true when bit 31 of the cell at column n, row n2 is clear. Callers must pass
     * in-range coordinates, because the array access is not guarded.
     */
    public final boolean isPassable(final int n, final int n2) {
        final int n3 = this.tiles[n2][n];
        return (n3 >> 31 & 0x1) != 0x1;
    }

    /**
     * Sets only the cell size; call init before drawing and load before any map data exists.
     */
    public TileMap(final int tileSize) {
        this.pathPoints = new Vector();
        this.visibleObjects = new Vector();
        this.tileSize = tileSize;
    }

    /**
     * Unpacks one placed object and draws it at its cell, using frame 1 when b is true and frame 0
     * otherwise, shifted by n2 and n3.
     */
    private void drawObject(final Graphics graphics, final int n, final boolean b, final PlayerUnit playerUnit, final int n2, final int n3) {
        final int n4 = n & 0x1FF;
        final int n5 = n >> 9 & 0x7;
        final int n6 = n >> 12 & 0x1FFF;
        final Actor2 actor2;
        if ((actor2 = (Actor2) this.tileInfoCache.get(String.valueOf(n4))) == null) {
            return;
        }
        final int n7 = this.clampColumn(n6);
        // Adding one anchors the object at the bottom edge of its cell; its height is then
        // subtracted, so tall images rise above the cell.
        final int n8 = this.clampRow(n6) + 1;
        int width;
        // Sizes at or below -128 are treated as wrapped bytes, so 256 is added back.
        if (actor2.posX <= -128) {
            width = actor2.posX + 256;
        } else {
            width = (int)actor2.posX;
        }
        int height;
        if (actor2.posY <= -128) {
            height = actor2.posY + 256;
        } else {
            height = (int)actor2.posY;
        }
        final int n9 = n7 * this.tileSize - this.viewX + n2;
        final int n10 = n8 * this.tileSize - height - this.viewY + n3;
        // The object must overlap the view by more than a 5-pixel margin, and the bottom 40 pixels
        // of the view are excluded.
        final boolean visible = n9 + width - 5 > 0 && n9 + 5 < this.viewWidth && n10 + height - 5 > 0 && n10 + 5 < this.viewHeight - 40;
        if (visible) {
            this.drawTile(graphics, n4, n9, n10, b ? 1 : 0, n5, playerUnit);
        }
    }

    /**
     * Makes two passes over the same list, so every frame-0 part lands beneath every frame-1 part.
     */
    public final void drawObjects(final Graphics graphics, final PlayerUnit playerUnit, final int n, final int n2) {
        if (this.objects == null) {
            return;
        }
        if (TileMap.fullDraw || !this.objectsOptional) {
            for (int i = 0; i < this.objects.length; ++i) {
                this.drawObject(graphics, this.objects[i], false, playerUnit, n, n2);
            }
        }
        if (TileMap.fullDraw || !this.objectsOptional) {
            for (int j = 0; j < this.objects.length; ++j) {
                this.drawObject(graphics, this.objects[j], true, playerUnit, n, n2);
            }
        }
    }

    /**
     * Clips to the destination rectangle and offsets the buffer so that its point (x, y) lands at
     * (translate_x, translate_y); anchor 20 is TOP|LEFT.
     */
    private void drawBufferRegion(final Graphics graphics, final int x, final int y, final int width, final int height, final int translate_x, final int translate_y) {
        graphics.setClip(translate_x, translate_y, width, height);
        graphics.drawImage(this.bufferImage, translate_x - x, translate_y - y, 20);
    }

    // Draws the tile layer, then the map objects sorted by their y position.
    public final void drawScene(final Graphics graphics, Sprite sprite, short[][] spriteStates, PlayerUnit playerUnit, Vector items) {
    	// Nothing is drawn unless every argument is present and both spriteStates and items are
    	// non-empty.
    	if(sprite==null)return;
    	if(spriteStates==null)return;
    	if(spriteStates.length==0)return;
    	if(playerUnit==null)return;
    	if(items==null)return;
    	if(items.size()==0)return;
    
        if (tiles != null) {
            if (!buffered) {
                drawTiles(graphics, playerUnit, 0, 0);
            } else {
                // The visible tile range includes one extra tile on the right and bottom to cover
                // partial tiles.
                final int leftTile = viewX / tileSize, rightTile = leftTile + viewWidth / tileSize + 1, topTile = viewY / tileSize, bottomTile = topTile + viewHeight / tileSize + 1;
                // On the first frame after init or a load, fills the buffer for the whole range
                // and records that range.
                if (!bufferReady) {
                    bufferReady = true;
                    drawRegion(graphics, leftTile, topTile, rightTile, bottomTile, playerUnit);
                    lastColumn = leftTile;
                    lastRow = topTile;
                    lastColumnEnd = rightTile;
                    lastRowEnd = bottomTile;
                    
                }
                // After a horizontal scroll, only the newly exposed columns are drawn. Moving
                // right draws from lastColumnEnd+1 to rightTile; moving left draws from leftTile
                // to lastColumn-1. Wrapped buffer positions let these columns overwrite the ones
                // that scrolled away.
                if (lastColumn != leftTile) {
                    drawRegion(graphics, (lastColumn < leftTile) ? (lastColumnEnd + 1) : leftTile, topTile, (lastColumn < leftTile) ? rightTile : (lastColumn - 1), bottomTile, playerUnit);
                    lastColumn = leftTile;
                    lastColumnEnd = rightTile;
                }
                
                // Does the same for rows, after the column range has been updated.
                if (lastRow != topTile) {
                    drawRegion(graphics, leftTile, (lastRow < topTile) ? (lastRowEnd + 1) : topTile, rightTile, (lastRow < topTile) ? bottomTile : (lastRow - 1), playerUnit);
                    lastRow = topTile;
                    lastRowEnd = bottomTile;
                }
                
                
                // These are the start and end of the view inside the wrap-around buffer. With
                // tileSize 16 the buffer is 272 pixels wide, so viewX 100 gives a start of 100 and
                // an end of 340 % 272 = 68; an end below the start means the view crosses the
                // seam.
                final int n9 = viewX % bufferWidth;
                final int n10 = viewY % bufferHeight;
                final int n11 = (viewX + viewWidth) % bufferWidth;
                final int n12 = (viewY + viewHeight) % bufferHeight;
                // The view is blitted in one, two or four pieces, depending on which axes wrap. In
                // the 100/68 example, the left piece is 172 pixels wide, taken from buffer x 100,
                // and the right piece is 68 pixels wide, taken from buffer x 0 and placed at
                // screen x 172.
                if (n11 > n9) {
                    if (n12 > n10) {
                        drawBufferRegion(graphics, n9, n10, viewWidth, viewHeight, 0, 0);
                    } else {
                        drawBufferRegion(graphics, n9, n10, viewWidth, viewHeight - n12, 0, 0);
                        drawBufferRegion(graphics, n9, 0, viewWidth, n12, 0, viewHeight - n12);
                    }
                } else if (n12 > n10) {                	
                    drawBufferRegion(graphics, n9, n10, viewWidth - n11, viewHeight, 0, 0);
                    drawBufferRegion(graphics, 0, n10, n11, viewHeight, viewWidth - n11, 0);                   
                } else {
                    drawBufferRegion(graphics, n9, n10, viewWidth - n11, viewHeight - n12, 0, 0);
                    drawBufferRegion(graphics, n9, 0, viewWidth - n11, n12, 0, viewHeight - n12);
                    drawBufferRegion(graphics, 0, n10, n11, viewHeight - n12, viewWidth - n11, 0);
                    drawBufferRegion(graphics, 0, 0, n11, n12, viewWidth - n11, viewHeight - n12);
                }
                // Restores the full-view clip that drawBufferRegion narrowed.
                graphics.setClip(0, 0, viewWidth, viewHeight);
            }
        }
        Vector items2 = items;
        PlayerUnit hero2 = playerUnit;
        short[][] aa2 = spriteStates;
        Sprite ai2 = sprite;
        Graphics graphics2 = graphics;
        
            // Objects, labels, the marker and items are drawn only when the map has an object
            // array.
            if (objects != null) {
                final boolean b2 = !objectsOptional;
                
                if (TileMap.fullDraw || b2) {
                    for (int i = 0; i < objects.length; ++i) {
                        drawObject(graphics2, objects[i], false, hero2, 0, 0);
                    }
                }             
                // Label sprites are drawn after the frame-0 object pass and before the actors.
                for (int j = 0; j < labelCount; ++j) {
                    drawSpriteSlot(graphics2, j, false, ai2, aa2);
                }
                
                if (hero2 != null) {
                    hero2.drawMarker();
                }
                
                if (items2 != null ) {
                	
                    visibleObjects.removeAllElements();
                  
                    Vector items3 = items2;
                    Vector orderedObjects = visibleObjects;
                    // Collects the items whose box hits the view and keeps them sorted by posY, so
                    // lower actors are drawn later and appear in front.
                    for (int i = 0; i < items3.size(); ++i) {
                    	final Actor2 actor = (Actor2)items3.elementAt(i);
                       
                        int l;
                        // Negative sizes are wrapped bytes, because buildObjects stores widths
                        // over 127 as bytes; for example, -56 becomes 200.
                        if (actor.width < 0) {
                            l = actor.width + 256;
                        }
                        else{
                        	l=actor.width;
                        }
                        int j;
                        if (actor.height < 0) {
                            j = actor.height + 256;
                        }
                        else{
                        	j=actor.height;
                        }                       
                        if (GraphicsUtil.hitTest(actor.posX + l, actor.posY, l, j, viewX, viewY, viewWidth, viewHeight)) {
                            // binary search keeps the list ordered by posY
                            int low = 0;
                            int high = orderedObjects.size() - 1;
                            int insertIndex = 0;
                            while (low <= high) {
                                final int mid = low + (high - low) / 2;
                                // The search moves right past every element with a smaller posY,
                                // so the insert point is the first element with an equal or
                                // greater posY. A new actor therefore goes before existing ones
                                // with the same posY; insertIndex ends equal to low.
                                if (((Actor2)orderedObjects.elementAt(mid)).posY < actor.posY) {
                                    insertIndex = low = mid + 1;
                                    continue;
                                }
                                high = mid - 1;
                            }
                            orderedObjects.insertElementAt(actor, insertIndex);
                        }
                    }
                    
                    
                    GameCanvas.inventoryMode = true;
                    
                    for (int i = 0; i < visibleObjects.size(); ++i) {
                        // Each draw is wrapped so that one failing actor does not stop the rest
                        // from drawing.
                        try {
                            final Actor2 entry;
                            if ((entry = (Actor2)visibleObjects.elementAt(i)) != null) {
                               
                                // Map objects built by buildObjects carry the _TS_ prefix and skip
                                // this second bounds test; other actors are tested with their raw
                                // width and height.
                                if (entry.name.startsWith("_TS_") || 
                                		GraphicsUtil.hitTest(entry.posX, entry.posY, entry.width, entry.height, viewX, viewY, viewWidth, viewHeight)) {
                                    entry.draw();
                                }
                            }
                            
                        }
                        catch (Exception ex) {
                        }
                    }
                }
                
                
                // The overhead pass runs after all actors are drawn, so overheads sit above every
                // body; b3 tells each actor whether its raw box meets the view.
                if (items2 != null) {
                    for (int i = 0; i < visibleObjects.size(); ++i) {
                        boolean b3 = true;
                        final Actor2 shown;
                        if (!GraphicsUtil.hitTest((shown = (Actor2)visibleObjects.elementAt(i)).posX, shown.posY, shown.width, shown.height, viewX, viewY, viewWidth, viewHeight)) {
                            b3 = false;
                        }
                        
                        shown.drawOverhead(b3);
                    }
                }
            }
        
    }

    /**
     * Places label slot n at the horizontal centre and bottom edge of its cell, in view
     * coordinates. With b false it draws and advances the sprite using state row 3; with b true it
     * draws the label text 10 pixels above the cell top. labelTiles must hold index n.
     */
    public final void drawSpriteSlot(final Graphics graphics, final int n, final boolean b, final Sprite sprite, final short[][] array) {
        if (sprite == null) {
            return;
        }
        if (array == null) {
            return;
        }
        final int n2 = this.labelTiles[n] % this.cols * this.tileSize - this.viewX + this.tileSize / 2;
        final int n3 = this.labelTiles[n] / this.cols * this.tileSize - this.viewY + this.tileSize;
        if (!b) {
            sprite.drawAt(n2, n3, array[3], 0);
            sprite.advance(array[3]);
            return;
        }
        if (this.labels != null) {
            PanelPainter.drawLabelCentered(graphics, n2, n3 - this.tileSize - 10, this.labels[n]);
        }
    }

    /**
     * Clears the view to black, then draws every non-empty cell that overlaps it directly to
     * graphics, shifted by n and n2; drawScene uses this path when there is no buffer.
     */
    public final void drawTiles(final Graphics graphics, final PlayerUnit playerUnit, final int n, final int n2) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
        final int n3 = this.viewX / this.tileSize;
        final int firstRow = this.viewY / this.tileSize;
        // Visits viewHeight/tileSize + 2 rows starting from the first visible one, so partial
        // tiles at both edges are covered; a 320-pixel view with 16-pixel tiles gives 22 rows.
        // Cells outside the map are skipped.
        for (int i = firstRow; i < viewHeight / this.tileSize + 2 + firstRow; ++i) {
            for (int j = n3; j < viewWidth / this.tileSize + 2 + n3; ++j) {
                if (j >= 0) {
                    if (i >= 0) {
                        if (i < this.rows) {
                            if (j < this.cols) {
                                final int n4 = j + i * this.cols;
                                final int n5 = this.tiles[i][j];
                                if (n5 != 0) {
                                    this.drawTile(graphics, n5 >> 21 & 0x7F, n4 % this.cols * this.tileSize - this.viewX + n, n4 / this.cols * this.tileSize - this.viewY + n2, n5 >> 13 & 0xFF, n5 >> 28 & 0x7, playerUnit);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws frame n4 of tile set n at (n2, n3) with transform n5, and needs both cache entries.
     * The kind from getTileKind picks the path: kind 0 draws one tileSize square, kind 2 draws a
     * whole image, and kinds 1 and 3 draw nothing here.
     */
    public final void drawTile(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final PlayerUnit playerUnit) {
        final String key = String.valueOf(n);
        final Actor2 actor2 = (Actor2)this.tileInfoCache.get(key);
        final ImagePack imageBank = (ImagePack)this.imageCache.get(key);
        if (actor2 == null) {
            return;
        }
        if (imageBank == null) {
            return;
        }
        final int frameIndex;
        // Bits 3-10 of objectId give an offset that only kind 2 uses.
        final int n6 = (frameIndex = actor2.objectId) >> 3 & 0xFF;
        int posX = 0;
        int posY = 0;
        // The player's position in view coordinates, used only by the kind-2 frame-1 path.
        if (playerUnit != null) {
            posX = playerUnit.posX - this.viewX;
            posY = playerUnit.posY - this.viewY;
        }
        final int tileKind = this.getTileKind(frameIndex);
        switch (tileKind) {
            case 0: {
                final Image image;
                if ((image = imageBank.getImage(n4)) != null) {
                    GraphicsUtil.drawRegion(graphics, image, 0, 0, this.tileSize, this.tileSize, n5, n2, n3, 20);
                }
                break;
            }
            case 1:
                return;
            case 2:
                switch (n4) {
                    case 0: {
                        final Image n7;
                        final int n8;
                        // For frame 0 of kind 2 with more than one image, image 1 is drawn lower
                        // by the height minus the offset; for example, height 48 and offset 16
                        // shift it 32 pixels down.
                        if (imageBank.size() > 1) {
                            n7 = imageBank.getImage(1);
                            n8 = actor2.posY - n6;
                        } else {
                            n7 = imageBank.getImage(0);
                            n8 = 0;
                        }
                        GraphicsUtil.drawRegion(graphics, n7, 0, 0, n7.getWidth(), n7.getHeight(), n5, n2, n3 + n8, 20);
                        break;
                    }
                    case 1:
                        // Frame 1 of kind 2 draws image 0 only when object drawing is on and the
                        // offset is positive. It then sets the player's shadow flag when
                        // GraphicsUtil.distance to the tile origin is at most max(width, height);
                        // the shadow shows when the player is outside the tile's width-by-height
                        // box.
                        if (TileMap.fullDraw || !this.objectsOptional) {
                            if (n6 <= 0) {
                                return;
                            }
                            final Image image2 = imageBank.getImage(0);
                            GraphicsUtil.drawRegion(graphics, image2, 0, 0, image2.getWidth(), image2.getHeight(), n5, n2, n3, 20);
                            int posX2;
                            if (actor2.posX > actor2.posY) {
                                posX2 = actor2.posX;
                            }
                            else {
                                posX2 = actor2.posY;
                            }
                            if (playerUnit != null) {
                                if (GraphicsUtil.distance(n2, n3, posX, posY) <= posX2) {
                                    playerUnit.showShadow = !GraphicsUtil.inBounds(posX, posY, n2, n3, actor2.posX, actor2.posY);
                                }
                            }
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                return;
            default:
                break;
        }
    }
    
    

    /**
     * Returns the sum of the absolute differences, truncated to short; (1,2) to (4,6) gives 3+4 =
     * 7.
     */
    public static short manhattanDistance(final int n, final int n2, final int n3, final int n4) {
        return (short)(Math.abs(n - n3) + Math.abs(n2 - n4));
    }

    /**
     * Bit 0 clear gives kind 0. Otherwise bit 1 gives kind 1, then bit 2 gives kind 3, and
     * anything else is kind 2. So objectId 1 is kind 2, 3 is kind 1 and 5 is kind 3.
     */
    private int getTileKind(final int n) {
        if ((n & 0x1) != 0x1) {
            return 0;
        }
        if ((n >> 1 & 0x1) == 0x1) {
            return 1;
        }
        if ((n >> 2 & 0x1) == 0x1) {
            return 3;
        }
        return 2;
    }

    /**
     * Sets the fixed 240x320 view, stores the flags and resets scrolling; n and n2 are not read.
     * fullDraw is written to the static field that all maps share.
     */
    public final void init(final int n, final int n2, final boolean buffered, final boolean fullDraw, final boolean objectsOptional) {
        this.viewWidth = 240;
        this.viewHeight = 320;
        this.buffered = buffered;
        TileMap.fullDraw = fullDraw;
        this.objectsOptional = objectsOptional;
        this.mapHeight = 0;
        this.bufferHeight = 0;
        this.bufferWidth = 0;
        this.bufferImage = null;
        this.bufferGraphics = null;
        this.bufferReady = true;
        this.viewY = 0;
        this.viewX = 0;
        if (this.buffered) {
            // The buffer holds the view plus at least one spare tile per axis, rounded to whole
            // tiles. With tileSize 16, the width is (240+31)/16 = 16 tiles plus one, or 272
            // pixels, and the height is 21+1 tiles, or 352 pixels.
            this.bufferWidth = (this.viewWidth + 2 * this.tileSize - 1) / this.tileSize * this.tileSize + this.tileSize;
            this.bufferHeight = (this.viewHeight + 2 * this.tileSize - 1) / this.tileSize * this.tileSize + this.tileSize;
            this.bufferImage = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.bufferImage.getGraphics();
            // Forces drawScene to fill the whole buffer on its next call.
            this.bufferReady = false;
        }
    }

    /**
     * Parses map bytes, where s is the directory that tile-set resources are read from. Empty
     * input or an empty directory leaves the map unchanged, and parse errors are printed.
     */
    public final void load(final byte[] array, final Vector vector, final String s) {
        if (array == null) {
            return;
        }
        if (array.length == 0) {
            return;
        }
        if (s == null) {
            return;
        }
        if (s.equals("")) {
            return;
        }
        ByteArrayInputStream in = null;
        DataInputStream din = null;
        try {
            in = new ByteArrayInputStream(array);
            din = new DataInputStream(in);
            this.readMap(din, vector, s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                din.close();
                in.close();
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * The format is: a byte count and short tile-set ids; a byte count of groups, each a byte
     * tile-set id, a byte count and byte frame numbers; byte cols and rows; rows*cols ints in
     * row-major order; and a short count followed by object ints. A read failure keeps whatever
     * was parsed before it.
     */
    private void readMap(final DataInputStream dataInputStream, final Vector vector, final String str) {
        byte[][] array = null;
        byte[] array2 = null;
        try {
            final byte byte1 = dataInputStream.readByte();
            final Vector vector2 = new Vector();
            for (int i = 0; i < byte1; ++i) {
                final short short1 = dataInputStream.readShort();
                // An id is dropped only when settings are present, setting 22 is 2, the id is 64
                // or above and objects are optional.
                if (ConfigStore.settings == null || ConfigStore.settings.length <= 1 || ConfigStore.settings[22] != 2 || short1 < 64 || !this.objectsOptional) {
                    vector2.addElement(new Integer(short1));
                }
            }
            this.tileSetIds = new short[vector2.size()];
            for (int j = 0; j < this.tileSetIds.length; ++j) {
                this.tileSetIds[j] = ((Integer) vector2.elementAt(j)).shortValue();
            }
            array = new byte[dataInputStream.readByte()][];
            array2 = new byte[array.length];
            for (int k = 0; k < array.length; ++k) {
                array2[k] = dataInputStream.readByte();
                array[k] = new byte[dataInputStream.readByte()];
                for (int l = 0; l < array[k].length; ++l) {
                    array[k][l] = dataInputStream.readByte();
                }
            }
            this.cols = dataInputStream.readByte();
            this.rows = dataInputStream.readByte();
            this.pixelWidth = (short)(this.cols * this.tileSize);
            this.pixelHeight = (short)(this.rows * this.tileSize);
            this.tiles = new int[this.rows][this.cols];
            for (int rows = this.rows, n = 0; n < rows; ++n) {
                for (int cols = this.cols, n2 = 0; n2 < cols; ++n2) {
                    this.tiles[n][n2] = dataInputStream.readInt();
                }
            }
            this.objects = new int[dataInputStream.readShort()];
            for (short n3 = 0; n3 < this.objects.length; ++n3) {
                this.objects[n3] = dataInputStream.readInt();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {}
        }
        // imageCache is emptied here, but tileInfoCache keeps entries from earlier loads.
        this.imageCache.clear();
        for (int k = 0; k < this.tileSetIds.length; ++k) {
            final short id = this.tileSetIds[k];
            byte[] resource = ResourceReader.readResource(str + "/" + id + ".bin");
            // a cached record takes precedence over the bundled resource
            if (ResourceCache.hasRecord(5, id)) {
                resource = ResourceCache.readRecord(5, id);
            }
            // A resource of 0 or 1 bytes is treated as not found.
            if (resource != null && resource.length > 1) {
                final ImagePack loadImageSet = this.loadImageSet(String.valueOf(this.tileSetIds[k]), resource);
                // Frames listed in a group for this tile set are set to null, so drawTile finds no
                // image for them and skips them.
                for (int m = 0; m < array2.length; ++m) {
                    if (this.tileSetIds[k] == array2[m] && loadImageSet != null) {
                        for (int n = 0; n < array[m].length; ++n) {
                            loadImageSet.setImage(array[m][n], null);
                        }
                    }
                }
                this.tileSetIds[k] = -1;
            }
            else {
                new StringBuffer().append("\u672c\u5730\u7f3a\u5c11\u56fe\u7d20--->").append(this.tileSetIds[k]).toString();
                GameCanvas.doNothing();
            }
        }       
        // Runs after the tile sets are loaded, because buildObjects reads both caches.
        this.buildObjects(vector);
        if (this.buffered) {
            this.bufferReady = false;
        }
         
    }

    /**
     * For each placed object, makes an Actor2 named _TS_ plus the raw packed int, which drawScene
     * always draws. The actor is appended to vector unless its tile set has exactly one image. For
     * example, cell 25 with 10 columns and tileSize 16 gives posX 80 and posY 48, the bottom edge
     * of the cell.
     */
    private void buildObjects(final Vector vector) {
        for (int i = 0; i < this.objects.length; ++i) {
            final Actor2 actor;
            (actor = new Actor2()).name = "_TS_"+objects[i];
            final int n;
            actor.objectId = (n = this.objects[i] & 0x1FF);
            actor.spriteId = (byte)(this.objects[i] >> 9 & 0x7);
            final int n3 = this.objects[i] >> 12 & 0x1FFF;
            final Actor2 actor2 = (Actor2)this.tileInfoCache.get(String.valueOf(n));
            if (actor2 == null) {
                actor.visible = false;
            }
            else {
                actor.visible = true;
            }
            final ImagePack imagePack;
            if ((imagePack = (ImagePack)this.imageCache.get(String.valueOf(n))) != null && imagePack.size() == 1) {
                continue;
            }
            final short n4 = (short)this.clampColumn(n3);
            final short n5 = (short)(this.clampRow(n3) + 1);
            if (actor2 != null) {
                // The byte casts wrap sizes over 127 to negative values, and drawScene adds 256
                // back.
                actor.width = (byte)actor2.posX;
                actor.height = (byte)actor2.posY;
            }
            actor.posX = (short)(n4 * this.tileSize);
            actor.posY = (short)(n5 * this.tileSize);
            vector.addElement(actor);
        }
        
    }

    /**
     * The bundled file wins here, and record store 6 is used only when that file is not found,
     * which is the reverse of the tile-set order. If neither exists, it notifies the handler with
     * code 3 and the map id and returns false; true means only that data was found, not that it
     * parsed.
     */
    public final boolean loadMap(final GameMessageHandler handler, final int n, final Vector vector, String dir, final String s) {
       
        byte[] array;
        if ((array = ResourceReader.readResource(dir + "/" + n + ".bin")) == null && ResourceCache.hasRecord(6, n)) {
            array = ResourceCache.readRecord(6, n);
        }
        if (array == null) {
        	handler.onMissingResource(3, n);
            return false;
        }            
        this.load(array, vector, s);
        return true;
    }

    /**
     * Builds and caches the images and info for tile set s, a decimal id. The format is an int
     * objectId, unsigned byte width and height, a byte palette count, each palette a byte length
     * and ints, then image data that depends on the kind. A read error returns null and caches
     * nothing new.
     */
    public final ImagePack loadImageSet(final String s, final byte[] array) {
    	// When setting 22 is 1 and the id is in IdList.blockedIds, both cache entries are dropped
    	// and null is returned.
    	if (ConfigStore.settings != null) {
            if (ConfigStore.settings.length > 1) {
                if (ConfigStore.settings[22] == 1) {
                	final int int1 = Integer.parseInt(s);
                    for (int i = 0; i < IdList.blockedIds.length; ++i) {
                        if (int1 == IdList.blockedIds[i]) {
                            try {
                            	imageCache.remove(s);
                            	tileInfoCache.remove(s);
                            }
                            catch (Exception ex2) {                        
                            }
                            return null;
                        }
                    }                    
                }
            }
        }  	
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        final ImagePack imagePack = new ImagePack();
        final Actor2 actor2 = new Actor2();
        try {
            actor2.objectId = dataInputStream.readInt();
            final short width;
            actor2.posX = width = (short)dataInputStream.readUnsignedByte();
            final short height;
            actor2.posY = height = (short)dataInputStream.readUnsignedByte();
            int[][] array2 = new int[dataInputStream.readByte()][];
            for (int i = 0; i < array2.length; ++i) {
                array2[i] = new int[dataInputStream.readByte()];
                for (int j = 0; j < array2[i].length; ++j) {
                    array2[i][j] = dataInputStream.readInt();
                }
            }
            switch (this.getTileKind(actor2.objectId)) {
                case 0:
                    imagePack.readFrom(dataInputStream);
                    // For kind 0, image 0 is cut into tileSize squares, which become the frames
                    // that drawTile indexes.
                    imagePack.splitImage(imagePack.getImage(0), tileSize);
                    break;
                case 2:
                    imagePack.readFrom(dataInputStream);
                    break;
                case 3:
                    // recolor another tile's image through a palette lookup
                    final short short1 = dataInputStream.readShort();
                    // The stored byte gets one added here and one more when indexing, so a stored
                    // 0 selects palette 2, while palette 0 is the source colour list. Base tile
                    // set short1 must already be cached, so it has to come earlier in tileSetIds.
                    final byte b = (byte)(dataInputStream.readByte() + 1);
                    final Image image = ((ImagePack)imageCache.get(String.valueOf(short1))).getImage(0);
                    final int[] rgb = new int[width * height];
                    image.getRGB(rgb, 0, width, 0, 0, width, height);
                    for (int k = 0; k < rgb.length; ++k) {
                        final int indexOf = GraphicsUtil.indexOf(rgb[k], array2[0]);
                        rgb[k] = array2[b + 1][indexOf];
                    }                    
                    imagePack.setImages(new Image[] { Image.createRGBImage(rgb, width, height, true) });
                    break;
                // Kind 1 reads no image data and caches an empty pack.
                default:
                    break;
            }
            imageCache.put(s, imagePack);
            tileInfoCache.put(s, actor2);
            return imagePack;
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception ex4) {}
        }
        return null;
    }

    /**
     * Draws cells from column n-1 to n3 and row n2-1 to n4, inclusive, into the buffer at
     * positions wrapped modulo the buffer size, each clipped to its own cell. Cells outside the
     * map are skipped but still advance the position, and empty cells are filled black to clear
     * old content.
     */
    private void drawRegion(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final PlayerUnit playerUnit) {
        int n5 = ((n2 - 1) * this.tileSize) % this.bufferHeight;
        for (int i = n2 - 1; i <= n4; ++i) {
            int n6 = ((n - 1) * this.tileSize) % this.bufferWidth;
            for (int j = n - 1; j <= n3; ++j) {
                this.bufferGraphics.setClip(n6, n5, this.tileSize, this.tileSize);
                final short n8;
                if ((n8 = (short)((j >= 0 && j < this.cols && i >= 0 && i < this.rows) ? (i * this.rows + j) : -1)) != -1) {
                    final int n15 = this.tiles[i][j];
                    if (n15 == 0) {
                        this.bufferGraphics.setColor(0);
                        this.bufferGraphics.fillRect(n6, n5, this.tileSize, this.tileSize);
                    } else {
                        final int n16 = n15 >> 21 & 0x7F;
                        final int n17 = n15 >> 13 & 0xFF;
                        final int n18 = n15 >> 28 & 0x7;
                        this.drawTile(this.buffered ? this.bufferGraphics : graphics, n16, n6, n5, n17, n18, playerUnit);
                    }
                }
                n6 = (n6 + this.tileSize) % this.bufferWidth;
            }
            n5 = (n5 + this.tileSize) % this.bufferHeight;
        }
    }

    /**
     * Changes the shared flag for every map; it takes effect on the next draw.
     */
    public static void setFullDraw(final boolean b) {
        TileMap.fullDraw = b;
    }
    
}
