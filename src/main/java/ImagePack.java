/*
 * Loads a compact image pack and rebuilds each entry into a standard PNG byte stream before
 * decoding it with Image.createImage. readPack reads shared PLTE and tRNS chunks and an entry
 * count, then calls readImageEntry per entry; readPngData rebuilds the signature, an IHDR from a
 * packed int, palette chunks via writePngChunks, IDAT with its stored CRC and a fixed IEND.
 * Entries with colour variants or animation frames go into variantMap or animMap keyed by the
 * decimal index, which getImageOrDefault and getFrame consult before images. The shared chunks
 * live only while a pack is read.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImagePack {
   /**
    * Lookup table for the standard reflected CRC-32 used by PNG, filled once by the static block
    * below.
    */
   private static int[] crcTable = new int[256];
   private String resourcePath;
   private Image[] images;
   private byte[] sharedPaletteChunk;
   private byte[] sharedTransparencyChunk;
   private Hashtable variantMap;
   private Hashtable animMap;
   private int[] frameOffsets;

   static {
      for(int value = 0; value < 256; ++value) {
         int crc = value;
         int bit = 8;

         while(true) {
            --bit;
            if(bit < 0) {
               crcTable[value] = crc;
               break;
            }

            if((crc & 1) != 0) {
               // -306674912 is the reflected polynomial 0xEDB88320 as a signed int; each of the
               // eight passes shifts one bit of the byte out.
               crc = -306674912 ^ crc >>> 1;
            } else {
               crc >>>= 1;
            }
         }
      }

   }

   /**
    * Computes a PNG chunk CRC over type and data bytes: starts from all ones, folds each byte
    * through the table, then inverts and masks to an unsigned 32-bit value held in a long; callers
    * cast back to int to write it.
    */
   private static long crc32(byte[] data, int offset, int length) {
      int crc = -1;

      while(--length >= 0) {
         crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
      }

      return (long)(~crc) & 4294967295L;
   }

   public ImagePack() {
   }

   /**
    * Only records the resource path; nothing is read until load is called.
    */
   public ImagePack(String path) {
      this.resourcePath = path;
      String message = "Load ImagePack " + path;
      GraphicsUtil.noop();
   }

   /**
    * Any exception, such as an index past the array, falls back to entry 0; an exception there
    * propagates.
    */
   public final Image getImage(int index) {
      try {
         return this.getImageOrDefault(index, 0);
      } catch (Exception e) {
         return this.getImageOrDefault(0, 0);
      }
   }

   /**
    * Animated entries have a null slot in images, so their frames come only from animMap; a frame
    * outside 0..length-1 yields the first, e.g. frame 5 of 3 frames returns frames[0].
    */
   public final Image getFrame(int index, int frame) {
      Image image = this.images[index];
      if(this.animMap != null) {
         String key = String.valueOf(index);
         if(this.animMap.containsKey(key)) {
            Object entry;
            if((entry = this.animMap.get(key)) == null) {
               return image;
            }

            Image[] frames = (Image[])entry;
            if(frame < 0 || frames.length == 1 || frame >= frames.length) {
               return frames[0];
            }

            if(frame >= 0 && frame < frames.length) {
               return frames[frame];
            }
         }
      }

      return image;
   }

   /**
    * Returns null before any pack is read. Variant entries keep a null slot in images, so a
    * variant outside their stored range, e.g. 2 of two variants, returns null.
    */
   public final Image getImageOrDefault(int index, int variant) {
      if(this.images == null) {
         return null;
      } else if(this.variantMap == null) {
         return this.images[index];
      } else {
         String key = String.valueOf(index);
         if(!this.variantMap.containsKey(key)) {
            return this.images[index];
         } else {
            Object entry;
            if((entry = this.variantMap.get(key)) == null) {
               return this.images[index];
            } else {
               Image[] variants = (Image[])entry;
               return variant < variants.length && variant >= 0?variants[variant]:this.images[index];
            }
         }
      }
   }

   /**
    * Zero before a pack is read or when load found no resource.
    */
   public final int size() {
      return this.images != null?this.images.length:0;
   }

   /**
    * Entry layout: PNG data, a variant count byte, then for variants a colour count byte, the
    * source colours and one set of target colours per variant, then an animation count byte
    * followed by that many PNG blocks.
    */
   private final void readImageEntry(DataInputStream in, int index) {
      try {
         byte[] png = this.readPngData(in);
         byte variantCount;
         if((variantCount = in.readByte()) > 0) {
            if(this.variantMap == null) {
               this.variantMap = new Hashtable();
            }

            int[] sourceColors = new int[in.readByte()];

            for(int i = 0; i < sourceColors.length; ++i) {
               sourceColors[i] = in.readInt();
            }

            Image[] variants = new Image[variantCount];

            for(int v = 0; v < variantCount; ++v) {
               int[] targetColors = new int[sourceColors.length];

               for(int i = 0; i < targetColors.length; ++i) {
                  targetColors[i] = in.readInt();
               }

               // Each variant is decoded from the same PNG with sourceColors replaced by that
               // variant's target colours.
               variants[v] = GraphicsUtil.recolorImage(png, sourceColors, targetColors);
            }

            String key = "" + index;
            this.variantMap.put(key, variants);
         } else {
            this.images[index] = Image.createImage(png, 0, png.length);
         }

         byte animCount;
         if((animCount = in.readByte()) > 0) {
            // An animated entry keeps no base image; getFrame falls back to its first frame
            // instead.
            this.images[index] = null;
            if(this.animMap == null) {
               this.animMap = new Hashtable();
            }

            String key = String.valueOf(index);
            Image[] frames = new Image[animCount];

            for(int i = 0; i < animCount; ++i) {
               byte[] framePng = this.readPngData(in);
               frames[i] = Image.createImage(framePng, 0, framePng.length);
            }

            this.animMap.put(key, frames);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shared chunks are written verbatim, so the pack stores them as complete chunks with length
    * and CRC. A per-image palette comes as raw data with a short length, transparency with a byte
    * length, and each is wrapped here into a full chunk whose CRC covers type plus data.
    */
   private void writePngChunks(boolean hasOwnPalette, DataInputStream in, DataOutputStream out) throws IOException {
      if(!hasOwnPalette) {
         if(this.sharedPaletteChunk != null) {
            out.write(this.sharedPaletteChunk);
         }

         if(this.sharedTransparencyChunk != null) {
            out.write(this.sharedTransparencyChunk);
         }

      } else {
         // PLTE chunk
         byte[] palette = new byte[in.readShort()];
         in.readFully(palette);
         byte[] paletteChunk = new byte[palette.length + 4];
         byte[] chunkType = new byte[]{80, 76, 84, 69};
         System.arraycopy(chunkType, 0, paletteChunk, 0, 4);
         System.arraycopy(palette, 0, paletteChunk, 4, palette.length);
         int crc = (int)crc32(paletteChunk, 0, paletteChunk.length);
         out.writeInt(palette.length);
         out.write(paletteChunk);
         out.writeInt(crc);
         // tRNS chunk
         byte[] transparency = new byte[in.readByte()];
         in.readFully(transparency);
         byte[] transparencyChunk = new byte[transparency.length + 4];
         chunkType = new byte[]{116, 82, 78, 83};
         System.arraycopy(chunkType, 0, transparencyChunk, 0, 4);
         System.arraycopy(transparency, 0, transparencyChunk, 4, transparency.length);
         crc = (int)crc32(transparencyChunk, 0, transparencyChunk.length);
         out.writeInt(transparency.length);
         out.write(transparencyChunk);
         out.writeInt(crc);
      }
   }

   private byte[] readPngData(DataInputStream in) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out;
      // PNG signature followed by the IHDR length
      (out = new DataOutputStream(buffer)).write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13});
      int packed;
      // Packed bits: 0 wide-size flag, 1-4 bit depth, 5-8 colour type, 9-11 filter method, 12
      // interlace, 13 own-palette flag, then sizes from bit 14.
      boolean wideSize = ((packed = in.readInt()) & 1) == 1;
      int bitDepth = packed >> 1 & 15;
      int colorType = packed >> 5 & 15;
      int filterMethod = packed >> 9 & 7;
      int interlace = packed >> 12 & 1;
      boolean hasOwnPalette = (packed >> 13 & 1) == 1;
      int width;
      int height;
      // Narrow form holds 9-bit width and height, up to 511 each: width 32 and height 16 sit as
      // 32<<14 and 16<<23. Wide form takes a 16-bit width here and the height from the following
      // short.
      if(!wideSize) {
         width = packed >> 14 & 511;
         height = packed >> 23 & 511;
      } else {
         width = packed >> 14 & 0xffff;
         height = in.readShort();
      }

      ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
      DataOutputStream header;
      (header = new DataOutputStream(headerBuffer)).write(new byte[]{73, 72, 68, 82});
      header.writeInt(width);
      header.writeInt(height);
      header.writeByte(bitDepth);
      header.writeByte(colorType);
      // Compression method, which PNG fixes at 0, so it is not stored in the pack.
      header.writeByte(0);
      header.writeByte(filterMethod);
      header.writeByte(interlace);
      header.flush();
      headerBuffer.flush();
      byte[] ihdr = headerBuffer.toByteArray();
      header.close();
      headerBuffer.close();
      out.write(ihdr);
      // The IHDR CRC is computed because the chunk is rebuilt, unlike IDAT's, which is copied from
      // the stream.
      out.writeInt((int)crc32(ihdr, 0, ihdr.length));
      this.writePngChunks(hasOwnPalette, in, out);
      // IDAT chunk, its CRC is stored in the pack
      byte[] idat = new byte[in.readUnsignedShort() + 4];
      in.readFully(idat, 4, idat.length - 4);
      byte[] chunkType = new byte[]{73, 68, 65, 84};
      System.arraycopy(chunkType, 0, idat, 0, 4);
      out.writeInt(idat.length - 4);
      out.write(idat);
      out.writeInt(in.readInt());
      // IEND chunk
      out.write(new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126});
      out.flush();
      buffer.flush();
      byte[] png = buffer.toByteArray();
      out.close();
      buffer.close();
      return png;
   }

   /**
    * Replaces the whole array; variantMap and animMap are left as they are, so earlier variants or
    * frames can still be returned.
    */
   public final void setImages(Image[] images) {
      this.images = images;
   }

   /**
    * Out-of-range indices are ignored; images must already exist.
    */
   public final void setImage(int index, Image image) {
      if(index >= 0 && index < this.images.length) {
         this.images[index] = image;
      }
   }

   /**
    * Cuts a horizontal strip into square size×size tiles left to right; a leftover narrower than
    * size is dropped, e.g. width 100 with size 32 gives 3 tiles.
    */
   public final void splitImage(Image source, int size) {
      this.images = new Image[source.getWidth() / size];

      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = Image.createImage(size, size);
         GraphicsUtil.drawRegion(this.images[i].getGraphics(), source, i * size, 0, size, size, 0, 0, 0, 20);
      }

   }

   /**
    * A missing resource returns quietly with images still null; read and close failures are
    * printed or ignored rather than thrown.
    */
   public final void load() {
      InputStream stream = null;
      DataInputStream dataStream = null;

      try {
         if((stream = this.getClass().getResourceAsStream(this.resourcePath)) == null) {
            return;
         }

         dataStream = new DataInputStream(stream);
         this.readPack(dataStream, null);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            dataStream.close();
            stream.close();
         } catch (Exception e) {
         }

      }

   }

   /**
    * Reads from a stream the caller owns; it is left open.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      this.readPack(in, null);
   }

   /**
    * wanted, when given, lists 1-based entry numbers to decode; the rest are read past without
    * decoding. Example: {1, 3} marks slots 0 and 2, while 0 or numbers above count are ignored.
    */
   private void readPack(DataInputStream in, int[] wanted) throws IOException {
      this.sharedPaletteChunk = new byte[in.readShort()];
      in.readFully(this.sharedPaletteChunk);
      this.sharedTransparencyChunk = new byte[in.readShort()];
      in.readFully(this.sharedTransparencyChunk);
      short count = in.readShort();
      this.images = new Image[count];
      this.frameOffsets = new int[count];

      // The offset table is read to move past it and is dropped at the end.
      for(int i = 0; i < count; ++i) {
         this.frameOffsets[i] = in.readInt();
      }

      boolean[] selected = null;
      if(wanted != null) {
         selected = new boolean[count];

         for(int i = 0; i < wanted.length; ++i) {
            int slot;
            if((slot = wanted[i] - 1) >= 0 && slot < selected.length) {
               selected[slot] = true;
            }
         }
      }

      for(int i = 0; i < count; ++i) {
         if(selected == null) {
            this.readImageEntry(in, i);
         } else if(selected[i]) {
            this.readImageEntry(in, i);
         } else {
            // skip an entry that was not requested
            in.skipBytes(13);
            // Skips a 13-byte fixed part, then as many bytes as the following int gives.
            in.skipBytes(in.readInt());
            byte variantCount;
            if((variantCount = in.readByte()) > 0) {
               byte colorCount = in.readByte();
               in.skipBytes(colorCount << 2);
               // Source colours are four-byte ints and target colours need variantCount times as
               // many, e.g. 2 variants of 3 colours skip 12 then 24 bytes.
               in.skipBytes(variantCount * colorCount << 2);
            }

            byte animCount;
            if((animCount = in.readByte()) > 0) {
               for(int n = 0; n < animCount; ++n) {
                  in.skipBytes(13);
                  in.skipBytes(in.readInt());
               }
            }
         }
      }

      // The shared chunks only serve writePngChunks while this pack is read, so they are released
      // afterwards.
      this.sharedPaletteChunk = null;
      this.sharedTransparencyChunk = null;
      this.frameOffsets = null;
   }
}
