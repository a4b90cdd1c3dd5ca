/*
 * Static helpers for MIDP drawing and data access: striped bar fills, rectangle overlap and point
 * tests, and a PNG recolorer that rewrites palette entries and re-signs the chunk before decoding.
 * The file also opens a record store record as a stream and draws image regions with errors
 * swallowed. The methods share no state; hitTest builds on overlaps, and recolorImage relies on
 * readInt.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsUtil {
   /**
    * Draws count = length/step stripes, each step*(max-value)/max thick, so max must be nonzero.
    * For example, height 35, step 10, value 3 and max 4 gives 3 stripes of 2 px.
    */
   public static void fillBars(Graphics graphics, int direction, int step, int value, int max, int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      int drawn;
      int count;
      int barY;
      int barX;
      switch(direction) {
      // Vertical stacking: each stripe spans the full width and advances barY by step.
      case 0:
         drawn = 0;
         count = height / step;
         barY = y;

         for(barX = x; drawn < count; barY += step) {
            graphics.fillRect(barX, barY, width, step * (max - value) / max);
            ++drawn;
         }

         return;
      // Horizontal layout: each stripe spans the full height and advances barX by step.
      case 1:
         drawn = 0;
         count = width / step;
         barY = y;

         for(barX = x; drawn < count; barX += step) {
            graphics.fillRect(barX, barY, step * (max - value) / max, height);
            ++drawn;
         }
      default:
      }
   }

   /**
    * Strict comparisons mean edges that only touch do not overlap. For example, x=0 and width=10
    * against otherX=10 fails 0 > 0.
    */
   public static final boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
      return x > otherX - width && x < otherX + otherWidth && y > otherY - height && y < otherY + otherHeight;
   }

   /**
    * Returns the first matching index, or -1 when absent or the array is empty.
    */
   public static final int indexOf(int value, int[] values) {
      int length = values.length;
      int found = -1;

      for(int i = 0; i < length; ++i) {
         if(value == values[i]) {
            found = i;
            break;
         }
      }

      return found;
   }

   public static final int distance(int x1, int y1, int x2, int y2) {
      return IntOps.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
   }

   /**
    * Works on a copy, so png is unchanged. Each fromColors entry recolors only its first matching
    * palette slot, and unmatched colors are ignored.
    */
   public static final Image recolorImage(byte[] png, int[] fromColors, int[] toColors) {
      byte[] data = new byte[png.length];
      System.arraycopy(png, 0, data, 0, png.length);
      Image image = null;
      // palette data offset, palette CRC offset, palette entry count
      int[] palette = new int[]{0, 0, 0};

      int offset;
      // skip chunks until the PLTE chunk
      for(offset = 8; data[offset + 4] != 80 || data[offset + 5] != 76 || data[offset + 6] != 84 || data[offset + 7] != 69; offset += readInt(data, offset) + 8 + 4) {
         ;
      }

      int length = readInt(data, offset);
      palette[2] = length / 3;
      palette[0] = offset + 8;
      palette[1] = offset + 8 + length;

      for(int i = 0; i < fromColors.length; ++i) {
         int from = fromColors[i];
         int to = toColors[i];

         byte red = (byte)(from >> 16);
         byte green = (byte)(from >> 8);
         byte blue = (byte)from;
         int entry = 0;

         for(int pos = palette[0]; entry < palette[2]; ++entry) {
            if(red == data[pos] && green == data[pos + 1] && blue == data[pos + 2]) {
               data[pos] = (byte)(to >> 16);
               data[pos + 1] = (byte)(to >> 8);
               data[pos + 2] = (byte)to;
               break;
            }

            pos += 3;
         }
      }

      // The PNG CRC covers the chunk type plus data, which is why it starts 4 bytes before the
      // palette.
      int crc = Crc32.computeCrc(data, palette[0] - 4, palette[2] * 3 + 4);
      data[palette[1]] = (byte)(crc >>> 24);
      data[palette[1] + 1] = (byte)(crc >> 16);
      data[palette[1] + 2] = (byte)(crc >> 8);
      data[palette[1] + 3] = (byte)crc;

      try {
         // On a decode failure this logs and returns null.
         image = Image.createImage(data, 0, png.length);
      } catch (Exception e) {
         System.out.println(("getPalettedImage  &&  " + e.toString()));
      }

      return image;
   }

   public static final boolean inBounds(int x, int y, int left, int top, int width, int height) {
      return x >= left && x <= left + width && y >= top && y <= top + height;
   }

   /**
    * Big-endian read. The masks stop sign extension of negative bytes.
    */
   private static final int readInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   // the first record is always read
   public static final DataInputStream openRecord(String name, int recordId) {
      RecordStore store = null;

      DataInputStream result;
      try {
         store = RecordStore.openRecordStore(name, false);
         result = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      } catch (Exception e) {
         return null;
      } finally {
         try {
            // If opening failed, store is null and the resulting exception is swallowed here too.
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }

      }

      return result;
   }

   public static final void noop() {
   }

   public static final void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
      try {
         // Any exception is swallowed, so a bad region just skips drawing.
         graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
      } catch (Exception e) {
         image.toString();
         GameCanvas.doNothing();
      }

   }

   public static boolean hitTest(int x, int y, int width, int height, int targetX, int targetY, int targetWidth, int targetHeight) {
      // Shifts the target to the origin. This passes when tx-(width>>1) < x < tx+targetWidth+width
      // and ty < y < ty+targetHeight+2*height.
      return overlaps(x - targetX - (width >> 1), y - targetY - height, width, height, 0, 0, targetWidth + (width >> 1), targetHeight + height);
   }
}
