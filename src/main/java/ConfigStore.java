/*
 * Keeps the client options as one byte per setting plus a 16-bit flag word, and moves them between
 * the server, the game and storage. unpackState expands a packed long into settings. applySettings
 * pushes settings into the game and the flag word, and can send them back packed. load and save
 * keep the connection mode, network type and flag word in the CONFIG record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class ConfigStore {
   /**
    * Null until unpackState or save creates it, so applyOverrides and applySettings need it set
    * first.
    */
   static byte[] settings;
   private static short flagBits;

   public static void applyOverrides(byte[] overrides) {
      for(int i = 0; i < overrides.length; ++i) {
         // An override of -1 leaves that setting unchanged; overrides must not be longer than
         // settings.
         if(overrides[i] != -1) {
            settings[i] = overrides[i];
         }
      }

   }

   public static void unpackState(long packed) {
      settings = new byte[UiTextTables.settingNames.length + 1];

      // each setting occupies two bits of the packed value
      for(int i = 0; i < settings.length; ++i) {
         // For packed 0b1101, settings[0] is 1 and settings[1] is 1 + 2 = 3.
         settings[i] = (byte)((int)(packed >> (i << 1) & 1L));
         if((packed >> (i << 1) + 1 & 1L) != 0L) {
            settings[i] += 2;
         }
      }

      // These come from local state, not the packed value; settings[2] is 1 when music is off.
      settings[2] = (byte)(!GameCanvas.musicOn?1:0);
      settings[3] = (byte)getBit(5);
      settings[23] = (byte)getBit(3);
      // A server value of 1 is kept; otherwise flag 2 picks 0 (full tile drawing) or 2.
      if(settings[22] != 1) {
         if(getBit(2) == 0) {
            settings[22] = 0;
            TileMap.setFullDraw(true);
         } else {
            settings[22] = 2;
            TileMap.setFullDraw(false);
         }
      }

      // A zero packed value gets fixed defaults for these three settings.
      if(packed == 0L) {
         settings[19] = 2;
         settings[4] = 0;
         settings[11] = 2;
      }

      GameCanvas.player.setVisible(settings[21] == 0);
   }

   public static void applySettings(int target, boolean send) {
      int count = settings.length;
      boolean musicOn;
      if((musicOn = settings[2] == 0) != GameCanvas.musicOn) {
         GameCanvas.musicOn = musicOn;
         GameCanvas.refreshSound(false);
      }

      setBit(3, settings[23]);
      if(settings[22] == 2) {
         setBit(2, 1);
         TileMap.setFullDraw(false);
      } else {
         setBit(2, 0);
         TileMap.setFullDraw(true);
      }

      GameCanvas.player.setVisible(settings[21] == 0);
      save(false);
      if(GameCanvas.musicPlayer != null) {
         GameCanvas.musicPlayer.setVolume(settings[20]);
      }

      if(send) {
         long packed = 0L;

         for(int i = 0; i < count; ++i) {
            // settings[1] = 3 adds 3 << 2 = 12; a value above 3 would spill into the next
            // setting's bits.
            packed += (long)settings[i] << (i << 1);
         }

         if(settings[4] == 2) {
            GameCanvas.connection.forwardRequest(GameCanvas.connection, "S:14200");
         } else {
            GameCanvas.logoImage = null;
         }

         // Any nonzero target also unpauses the game.
         if(target == 0) {
            GameCanvas.connection.sendOptionSettings(packed);
         } else {
            GameCanvas.paused = false;
            GameCanvas.connection.sendQuickBarSettings(packed);
         }
      }

   }

   // flags 5 to 8 are stored in two bits each
   public static int getBit(int index) {
      // Logical flag 6 maps to bits 7 and 8, and flag 7 maps to bit 9; with bits 7 and 8 set,
      // getBit(6) returns 1 + 2 = 3.
      if(index == 6) {
         index = 7;
      } else if(index == 7) {
         index = 9;
      }

      return index < 5?flagBits >> index & 1:(index < 9?(flagBits >> index & 1) + ((flagBits >> index + 1 & 1) << 1):flagBits >> index & 1);
   }

   public static void setBit(int index, int value) {
      if(index == 6) {
         ++index;
      } else if(index == 7) {
         index += 2;
      }

      if(index < 5 || index >= 9) {
         flagBits = (short)(flagBits & '\uffff' - (1 << index));
      } else {
         flagBits = (short)(flagBits & '\uffff' - (1 << index) - (1 << index + 1));
      }

      // The value is added, not masked, so it must fit the cleared width: setBit(6, 3) clears bits
      // 7 and 8 and adds 3 << 7 = 384.
      flagBits = (short)(flagBits + (value << index));
   }

   private static byte toBit(boolean value) {
      // Inverted: true gives 0.
      return (byte)(value?0:1);
   }

   public static void load() {
      DataInputStream stream;
      // Without a stored record, only the flag word gets defaults.
      if((stream = GraphicsUtil.openRecord("CONFIG", 1)) == null) {
         setBit(0, toBit(false));
         setBit(1, toBit(true));
         setBit(2, toBit(true));
         setBit(3, toBit(false));
         setBit(4, toBit(true));
         setBit(7, toBit(false));
      } else {
         try {
            if(stream != null) {
               GameCanvas.connection.setMode(stream.readByte());
            }

            GameCanvas.connection.networkType = (byte)NetworkClient.networkTypeToCode(stream.readByte());
            flagBits = stream.readShort();
         } catch (IOException e) {
            // a truncated record keeps the values read so far
         } finally {
            try {
               stream.close();
            } catch (Exception e) {
               ;
            }

         }
      }

   }

   public static void save(boolean applyMode) {
      if(applyMode) {
         // 0 starts auto-detection; other values set the mode, with negatives clamped to 0.
         if(settings[0] == 0) {
            GameCanvas.connection.startAutoDetect();
         } else {
            GameCanvas.connection.setMode(settings[0] <= 0?0:settings[0]);
         }
      }

      if(settings == null) {
         (settings = new byte[1])[0] = GameCanvas.connection.getMode();
      }

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("CONFIG", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeByte(GameCanvas.connection.getMode());
         output.writeByte(GameCanvas.connection.getNetworkType());
         output.writeShort(flagBits);
         output.close();
         bytes.close();
         byte[] record = bytes.toByteArray();
         // The config is always record 1: it is added to an empty store and overwritten after
         // that.
         if(store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }

      } catch (Exception e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }
      }

   }
}
