/*
 * Caches downloaded game resources in a record store, with recordIndex as the lookup table. For
 * each type and index, slot [0] holds the stored index or -1 and slot [1] holds the record id or
 * -1; record 1 holds the serialized table. open loads or creates that table, and the lookups read
 * from it. startUpdate reports the cached set to the server. onResourceReceived applies incoming
 * data, requests the next missing resource and caches the data, and close writes the table back. A
 * nonzero ConfigStore flag 7 makes open, the lookups, startUpdate and close skip the store, and
 * makes onResourceReceived apply data without caching it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ResourceCache {
   private static String version = "1.0.0";
   /**
    * Ten resource types with one pair per entry; tables start at 32, 64, 128 or 640 entries before
    * readIndex may resize them.
    */
   private static int[][][] recordIndex = new int[10][][];
   private static RecordStore store;
   /**
    * Read from GameCanvas.instance at class load, so that instance must exist before this class is
    * first used.
    */
   private static PageController menu;

   static {
      menu = GameCanvas.instance.mainMenu;
   }

   public static void open() {
      try {
         if(ConfigStore.getBit(7) != 0) {
            return;
         }

         store = RecordStore.openRecordStore("AWARS.DB", true);

         for(int type = 0; type < recordIndex.length; ++type) {
            switch(type) {
            case 0:
            case 1:
            case 8:
            case 9:
               if(recordIndex[type] == null) {
                  recordIndex[type] = new int[32][2];
               }
               break;
            case 2:
            case 4:
               if(recordIndex[type] == null) {
                  recordIndex[type] = new int[128][2];
               }
               break;
            case 3:
               if(recordIndex[type] == null) {
                  recordIndex[type] = new int[64][2];
               }
               break;
            case 5:
               if(recordIndex[type] == null) {
                  recordIndex[type] = new int[640][2];
               }
               break;
            case 6:
            case 7:
               if(recordIndex[type] == null) {
                  recordIndex[type] = new int[32][2];
               }
            }

            // Every entry is reset to -1, then readIndex replaces whole tables with their stored
            // sizes, so entries from an earlier open do not outlive a successful read.
            if(recordIndex[type] != null) {
               for(int i = 0; i < recordIndex[type].length; ++i) {
                  recordIndex[type][i][0] = -1;
                  recordIndex[type][i][1] = -1;
               }
            }
         }

         // The first record added to a new store gets id 1, the id readIndex and writeIndex use.
         if(store.getNumRecords() <= 0) {
            writeIndex(store);
         } else {
            readIndex(store);
         }
      } catch (Exception e) {
         ;
      }

   }

   public static boolean hasRecord(int type, int index) {
      if(ConfigStore.getBit(7) != 0) {
         return false;
      } else if(type >= 0 && type < recordIndex.length) {
         if(index < 0 || index >= recordIndex[type].length) {
            return false;
         } else {
            // hasRecord tests slot [0], while readRecord tests the record id in slot [1]; an index
            // outside the table is a miss, not an error.
            return recordIndex[type][index][0] >= 0;
         }
      } else {
         return false;
      }
   }

   public static byte[] readRecord(int type, int index) {
      if(ConfigStore.getBit(7) != 0) {
         return null;
      } else if(type >= 0 && type < recordIndex.length) {
         if(index < 0 || index >= recordIndex[type].length) {
            return null;
         } else if(recordIndex[type][index][1] < 0) {
            return null;
         } else {
            try {
               // A record that cannot be read is reported as a miss.
               return store.getRecord(recordIndex[type][index][1]);
            } catch (Exception e) {
               return null;
            }
         }
      } else {
         return null;
      }
   }

   public static void startUpdate() {
      if(ConfigStore.getBit(7) != 0) {
         GameCanvas.instance.setDialog("该功能暂不开放，请到官网下载最新版本", (byte)0);

      } else {
         try {
            // A new store gets a placeholder first record, sized as one short per type.
            if(store.getNumRecords() == 0) {
               byte[] empty = new byte[recordIndex.length << 1];
               store.addRecord(empty, 0, empty.length);
            } else {
               readIndex(store);
            }

            int[] cachedBits = new int[36];
            // first bitmap word of each resource type
            int[] typeOffsets = new int[]{0, 1, 2, 6, 8, 12, 32, 33, 34, 35};

            int type;
            int i;
            for(type = 0; type < recordIndex.length; ++type) {
               for(i = 0; i < recordIndex[type].length; ++i) {
                  if(recordIndex[type][i][0] < 0) {
                     continue;
                  }
                  // Stored index n sets bit n % 32 of word offset + n / 32, so a type-3 entry with
                  // index 40 sets bit 8 of word 6 + 1 = 7. The offsets give types 2 and 4 four
                  // words each (128 bits), type 3 two words (64) and type 5 twenty words (640),
                  // matching their tables; each other type gets one word, 36 in all.
                  cachedBits[typeOffsets[type] + recordIndex[type][i][0] / 32] |= 1 << recordIndex[type][i][0] % 32;
               }
            }

            // Packet 5001 carries the version, a fixed tag string and then all 36 bitmap words in
            // order.
            ByteArrayOutputStream packet = GameCanvas.connection.beginPacket(5001);
            GameCanvas.connection.writeString(packet, version);
            GameCanvas.connection.writeString(packet, "tiny/t240320");

            for(type = 0; type < cachedBits.length; ++type) {
               NetworkClient.writeInt(packet, cachedBits[type]);
            }

            GameCanvas.connection.endPacket(packet);
         } catch (Exception e) {
            return;
         }

         (menu = GameCanvas.instance.mainMenu).clear();
         menu.createPage(2, "在线更新", "数据库初始化/n请稍候...", "L:1").init(menu);
         GameCanvas.instance.startWaitAnimation(false, 20);
      }
   }

   /**
    * The switch applies the data to game objects by type, then the optional command is forwarded,
    * the next missing resource is requested and the data is cached.
    */
   public static void onResourceReceived(String command, int type, int index, byte[] data) {
       try {
           TileMap map;
           Sprite sprite;
           switch(type) {
               case 3:
                   if(GameCanvas.npcs != null) {
                       // One sprite is built and shared by every NPC that still lacks one and
                       // whose npcId equals index.
                       sprite = new Sprite();
                       sprite.loadFromBytes(data);

                       for(int i = 0; i < GameCanvas.npcs.length; ++i) {
                           Npc npc;
                           if((npc = GameCanvas.npcs[i]) != null && npc.sprite == null && npc.npcId == index) {
                               npc.sprite = sprite;
                           }
                       }
                   }
                   break;

               case 4:
                   if(Monster.monsters != null) {
                       sprite = new Sprite();
                       sprite.loadFromBytes(data);

                       for(int i = 0; i < Monster.monsters.length; ++i) {
                           Monster monster;
                           // Monsters match through the sprite id looked up for their type, so
                           // every monster of that type shares the one sprite.
                           if((monster = Monster.monsters[i]) != null && monster.renderer == null && Monster.spriteIdTable[monster.typeIndex] == index) {
                               monster.renderer = sprite;
                           }
                       }
                   }
                   break;

               case 5:
                   map = GameCanvas.currentMap;
                   // On screens 8 and 9, a page map takes the tiles instead of the current map
                   // when it exists.
                   if((GameCanvas.currentScreen == 9 || GameCanvas.currentScreen == 8) && GameCanvas.pageMap != null) {
                       map = GameCanvas.pageMap;
                   }

                   map.loadImageSet(index + "", data);

                   int i;
                   for(i = 0; i < GameCanvas.mapObjects.size(); ++i) {
                       Actor2 actor;
                       // Hidden actors with the _TS_ prefix and this object id are shown, and
                       // sized from cached tile info with posX as width and posY as height.
                       if((actor = (Actor2)GameCanvas.mapObjects.elementAt(i)).name.startsWith("_TS_") && !actor.visible && actor.objectId == index) {
                           actor.visible = true;
                           Actor2 tileInfo;
                           if((tileInfo = (Actor2)map.tileInfoCache.get(index + "")) != null) {
                               actor.width = (byte)tileInfo.posX;
                               actor.height = (byte)tileInfo.posY;
                           }
                       }
                   }

                   if(map.tileSetIds != null) {
                       for(i = 0; i < map.tileSetIds.length; ++i) {
                           if(map.tileSetIds[i] == index) {
                               // Setting the id to -1 keeps requestNextResource, which only asks
                               // for ids above 0, from requesting it again.
                               map.tileSetIds[i] = -1;
                           }
                       }
                   }
                   break;

               case 6:
                   if(GameCanvas.currentMap != null) {
                       GameCanvas.currentMap.load(data, GameCanvas.mapObjects, "/tilesets");
                       GameCanvas.connection.sendMapStep((byte)0);
                   }
                   break;

               case 10:
                   // The mount sprite is built once and given to each actor and the player whose
                   // mountModel is above 6; later type 10 data is ignored.
                   if(GameCanvas.mountSprite == null) {
                       (GameCanvas.mountSprite = new Sprite()).loadFromBytes(data);

                       for(int j = 0; j < GameCanvas.actors.length; ++j) {
                           if(GameCanvas.actors[j].mountModel > 6) {
                               GameCanvas.actors[j].setMountRenderer(GameCanvas.mountSprite);
                           }
                       }

                       if(GameCanvas.player.mountModel > 6) {
                           GameCanvas.player.setMountRenderer(GameCanvas.mountSprite);
                       }
                   }
                   break;
           }

           if(command != null && !command.equals("")) {
               GameCanvas.connection.forwardRequest(GameCanvas.connection, command);
           }

           // The next request goes out before caching, so a failing addRecord below does not stop
           // the download chain.
           requestNextResource();
           if(ConfigStore.getBit(7) != 0) {
               return;
           }

           if(ConfigStore.getBit(7) != 0) {
               return;
           }

           // Type 10 falls outside the ten tables and is never cached. Data is stored only when
           // slot [0] does not already hold this index, so a repeated arrival adds no second
           // record.
           if(type >= 0 && type < recordIndex.length && index >= 0 && index < recordIndex[type].length && store != null && data != null) {
               if(recordIndex[type][index][0] != index) {
                   recordIndex[type][index][0] = index;
                   // The updated table reaches record 1 only when close or open writes it.
                   recordIndex[type][index][1] = store.addRecord(data, 0, data.length);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }


    public static void close() {
      if(ConfigStore.getBit(7) != 0) {
         return;
      }

      try {
         if(store != null) {
            writeIndex(store);
            store.closeRecordStore();
         }
      } catch (Exception e) {
         ;
      }
   }

   private static void readIndex(RecordStore recordStore) throws Exception {
      if(recordStore != null) {
         // Each type is stored as a short count followed by that many pairs of shorts (stored
         // index, record id); a negative count leaves that type's table as it was.
         byte[] record = recordStore.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream input = new DataInputStream(bytes);

         for(int type = 0; type < recordIndex.length; ++type) {
            short count;
            if((count = input.readShort()) >= 0) {
               recordIndex[type] = new int[count][2];

               for(int i = 0; i < recordIndex[type].length; ++i) {
                  recordIndex[type][i][0] = input.readShort();
                  recordIndex[type][i][1] = input.readShort();
               }
            }
         }

         input.close();
         bytes.close();
      }

   }

   private static void writeIndex(RecordStore recordStore) throws Exception {
      if(recordStore != null) {
         ByteArrayOutputStream bytes = null;
         DataOutputStream output = null;

         try {
            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);

            for(int type = 0; type < recordIndex.length; ++type) {
               output.writeShort(recordIndex[type].length);

               for(int i = 0; i < recordIndex[type].length; ++i) {
                  output.writeShort(recordIndex[type][i][0]);
                  output.writeShort(recordIndex[type][i][1]);
               }
            }

            bytes.flush();
            byte[] record = bytes.toByteArray();
            // Record 1 is added to an empty store and overwritten otherwise; write errors are
            // dropped.
            if(recordStore.getNumRecords() == 0) {
               recordStore.addRecord(record, 0, record.length);
            } else {
               recordStore.setRecord(1, record, 0, record.length);
            }
         } catch (Exception e) {
            ;
         } finally {
            output.close();
            bytes.close();
         }

      }
   }

   /**
    * Sends at most one request per call, in fixed priority: NPC sprites, monster sprites,
    * current-map tile sets, page-map tile sets, then the mount sprite. onResourceReceived calls
    * this again after each arrival, so missing resources download one at a time until none is
    * left.
    */
   public static void requestNextResource() {
      int i;
      if(GameCanvas.npcs != null) {
         for(i = 0; i < GameCanvas.npcs.length; ++i) {
            Npc npc = GameCanvas.npcs[i];
            if(npc != null && npc.sprite == null) {
               GameCanvas.connection.sendResourceRequest(1, npc.spriteId);
               return;
            }
         }
      }

      if(Monster.monsters != null) {
         for(i = 0; i < Monster.monsters.length; ++i) {
            Monster monster = Monster.monsters[i];
            if(monster != null && monster.renderer == null) {
               GameCanvas.connection.sendResourceRequest(2, Monster.typeIdTable[monster.typeIndex]);
               return;
            }
         }
      }

      if(GameCanvas.currentMap != null && GameCanvas.currentMap.tileSetIds != null) {
         for(i = 0; i < GameCanvas.currentMap.tileSetIds.length; ++i) {
            short id;
            if((id = GameCanvas.currentMap.tileSetIds[i]) > 0) {
               GameCanvas.connection.sendResourceRequest(0, id);
               return;
            }
         }
      }

      if(GameCanvas.pageMap != null && GameCanvas.pageMap.tileSetIds != null) {
         for(i = 0; i < GameCanvas.pageMap.tileSetIds.length; ++i) {
            short id;
            if((id = GameCanvas.pageMap.tileSetIds[i]) > 0) {
               GameCanvas.connection.sendResourceRequest(0, id);
               return;
            }
         }
      }

      // Requested only while no mount sprite exists.
      if(GameCanvas.mountSprite == null) {
         GameCanvas.connection.sendResourceRequest(4, 1);
      }

   }
}
