/*
 * Represents an NPC drawn from a Sprite, with targeting, touch selection, a name label and an
 * emote bubble. loadNpcSprites goes over GameCanvas.npcs, loads one sprite resource per distinct
 * npcId and hands the same Sprite to every NPC with that id. Each frame draw handles targeting and
 * the body, while drawOverhead draws the text and emote layer; both do nothing unless state is 0.
 * Auto-targeting and retargeting depend on setting 26 being 0, the name label on setting 13 being
 * 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Npc extends Actor2 {
   /**
    * Distinct NPC ids from the last loadNpcSprites run; an entry becomes -1 once its sprite was
    * handed out.
    */
   private static short[] npcIds;
   /**
    * Per-instance animation state passed to Sprite.drawAt and stepped by Sprite.advance on each
    * drawn frame.
    */
   private short[] offsets = new short[5];
   /**
    * -1 means no emote; otherwise it picks a row of the emote sheet and a bubble image.
    */
   public byte emoteIndex = -1;
   public short npcId = -1;
   public boolean pendingAction = false;
   public byte direction;
   public short timer;
   public byte animFrame;
   public byte state;
   public Sprite sprite;
   public byte country;
   public short tileIndex;
   public byte action, speed, range, type, drawMode;
   public boolean hasScript;

   public static void loadNpcSprites() {
      if(GameCanvas.npcs != null) {
         if(GameCanvas.npcs.length > 0) {
            // Ids are kept as strings so Vector.contains finds duplicates by equals; ids 7, 3, 7
            // collect to "7" and "3".
            Vector ids = new Vector();

            for(int i = 0; i < GameCanvas.npcs.length; ++i) {
               if(!ids.contains("" + GameCanvas.npcs[i].npcId)) {
                  ids.addElement("" + GameCanvas.npcs[i].npcId);
               }
            }

            npcIds = new short[ids.size()];

            int index;
            for(index = 0; index < ids.size(); ++index) {
               npcIds[index] = Short.parseShort((String)ids.elementAt(index));
            }

            for(index = 0; index < npcIds.length; ++index) {
               byte[] data;
               // A resource of one byte or less is treated like a missing one.
               if((data = ResourceReader.readResource("/npc/" + npcIds[index] + ".sprite")) != null && (data == null || data.length > 1)) {
                  Sprite loaded;
                  (loaded = new Sprite()).loadFromBytes(data);
                  if(GameCanvas.npcs != null) {
                     for(int n = 0; n < GameCanvas.npcs.length; ++n) {
                        if(GameCanvas.npcs[n].npcId == npcIds[index]) {
                           GameCanvas.npcs[n].sprite = loaded;
                        }
                     }

                     npcIds[index] = -1;
                  }
               } else {
                  String message = "本地缺少NPC--->" + npcIds[index];
                  GameCanvas.doNothing();
               }
            }

         }
      }
   }

   public Npc() {
      // Starts hidden; Npc's own draw does not consult this flag.
      this.visible = false;
   }

   public final void draw() {
      if(this.isActive()) {
         // A selected NPC that leaves the 240×320 view or is no longer near the player loses the
         // target; with setting 26 at 0 the next target is then picked.
         if(this.game.isSelectedTarget(4, this.spriteId) && (!GraphicsUtil.hitTest(super.posX, super.posY, super.width, super.height, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320) || !this.game.isNearPoint(super.posX, super.posY))) {
            this.game.targetCode = 0;
            if(ConfigStore.settings[26] == 0) {
               this.game.cycleTarget(true);
            }
         }

         // Auto-selects this NPC when setting 26 is 0, it is not already selected, its bottom
         // centre passes isWithin20 and the player is ready; 4000 + spriteId is the same code a
         // touch sets.
         if(ConfigStore.settings[26] == 0 && !this.game.isSelectedTarget(4, this.spriteId) && GameCanvas.isWithin20(super.posX + (super.width >> 1), super.posY) && GameCanvas.player.isReady()) {
            this.game.targetCode = this.spriteId + 4000;
         }

         if(GameCanvas.active && GraphicsUtil.hitTest(super.posX, super.posY, super.width, super.height, GameCanvas.currentMap.viewX, GameCanvas.currentMap.viewY, 240, 320)) {
            if(this.game.isSelectedTarget(4, this.spriteId)) {
               this.game.drawTargetMarker(super.posX - GameCanvas.currentMap.viewX, super.posY - GameCanvas.currentMap.viewY - 2, 1);
            }

            // posX acts as the horizontal centre and posY as the bottom: the placeholder is
            // centred on screenX and the touch rectangle spans width/2 either side and height
            // above.
            int screenX = super.posX - GameCanvas.currentMap.viewX;
            int screenY = super.posY - GameCanvas.currentMap.viewY;
            Image corner = GameCanvas.panels[0].getImage(38);
            int cornerX = this.posX - GameCanvas.currentMap.viewX;
            // The top row of corners starts corner height plus 5 px above posY and the second row
            // one corner height lower; at screen y 100 with an 8 px corner the rows start at 87
            // and 95.
            int cornerY = this.posY - GameCanvas.currentMap.viewY - corner.getHeight() - 5;
            // mirrored copies of the corner image frame the NPC on all four sides
            GraphicsUtil.drawRegion(GameCanvas.graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, cornerX, cornerY, 24);
            GraphicsUtil.drawRegion(GameCanvas.graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, cornerX, cornerY, 20);
            GraphicsUtil.drawRegion(GameCanvas.graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 1, cornerX, cornerY + corner.getHeight(), 24);
            GraphicsUtil.drawRegion(GameCanvas.graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, cornerX, cornerY + corner.getHeight(), 20);

            if(this.sprite != null && this.offsets != null) {
               // Draws 5 px above posY and steps the animation state once per drawn frame.
               this.sprite.drawAt(screenX, screenY - 5, this.offsets, 0);
               this.sprite.advance(this.offsets);
            } else {
               Image placeholder;
               if((placeholder = GameCanvas.panels[0].getImage(6)) != null) {
                  GameCanvas.graphics.drawImage(placeholder, screenX - placeholder.getWidth() / 2, screenY - placeholder.getHeight() + 5, 0);
               }
            }

            // Touch is ignored while GameCanvas.busy; tapping an already selected NPC sends key
            // code 131072, otherwise the tap only selects it.
            if(!GameCanvas.busy && GameCanvas.isTouchEnabled() && GameCanvas.isRectTouched(super.posX - super.width / 2 - GameCanvas.currentMap.viewX, super.posY - super.height - GameCanvas.currentMap.viewY, super.width, super.height)) {
               if(this.game.isSelectedTarget(4, this.spriteId)) {
                  this.game.handleKey(131072);
               } else {
                  this.game.targetCode = 4000 + this.spriteId;
               }
            }

         }
      }
   }

   public final boolean isActive() {
      // State 0 is the only state in which draw and drawOverhead show anything.
      return this.state == 0;
   }

   /**
    * onScreen comes from the caller; nothing here tests the view bounds.
    */
   public final void drawOverhead(boolean onScreen) {
      if(this.isActive()) {
         if(onScreen) {
            if(ConfigStore.settings[13] == 0) {
               int textX = super.posX - GameCanvas.currentMap.viewX;
               // The label sits 3 px below the top edge, posY - height.
               int textY = super.posY + 3 - super.height - GameCanvas.currentMap.viewY;
               int color = PanelPainter.getSpecialColor(12);
               GameCanvas.drawOutlinedText(GameCanvas.graphics, super.name, textX, textY, color, PanelPainter.getColorForCode((byte)12), 33, true);
            }

            if(this.game.isSelectedTarget(4, this.spriteId)) {
               this.game.drawHeaderPortrait(5, 1, 1, this.animFrame, super.name, (byte)12);
            }

            if(this.emoteIndex >= 0) {
               Image emoteSheet = GameCanvas.panels[0].getImage(25);
               // The emote sheet stacks four equal rows and emoteIndex picks one, e.g. index 2 of
               // a 40 px sheet reads rows 20 to 29.
               int emoteHeight = emoteSheet.getHeight() / 4;
               Image bubble = GameCanvas.panels[0].getImage(34 + this.emoteIndex);
               // Raises the emote above the name label: height 32, font 12 and 10 px rows lift it
               // 52 px above posY.
               int lift = super.height + GameCanvas.fontHeight + emoteHeight - 2;
               if(bubble != null) {
                  GraphicsUtil.drawRegion(GameCanvas.graphics, bubble, 0, 0, bubble.getWidth(), bubble.getHeight(), 0, this.posX - GameCanvas.currentMap.viewX + 4 - emoteSheet.getWidth() / 2, this.posY - GameCanvas.currentMap.viewY - lift, 24);
               }

               GraphicsUtil.drawRegion(GameCanvas.graphics, emoteSheet, 0, emoteHeight * this.emoteIndex, emoteSheet.getWidth(), emoteHeight, 0, this.posX - GameCanvas.currentMap.viewX + 3, this.posY - GameCanvas.currentMap.viewY - lift, 17);
            }
         }
      }

   }
}
