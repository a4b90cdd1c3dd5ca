/**
 * Holds a map object's position, size and sprite reference, and draws objects whose name starts
 * with "_TS_" as map tiles through the current map, shifted by the view origin. The constructor
 * captures the shared GameCanvas instance. Subclasses override draw and drawOverhead; the base
 * drawOverhead does nothing.
 */
public class Actor2 implements IdList {
   short spriteId;
   int objectId;
   String name;
   short posX;
   short posY;
   byte width;
   byte height;
   boolean visible;
   GameCanvas game;

   public Actor2() {
      this.game = GameCanvas.instance;
   }

   public void draw() {
      if(this.name.startsWith("_TS_") && this.visible) {
         // dimensions are stored as unsigned bytes
         int tileWidth = this.width < 0?256 + this.width:this.width;
         int tileHeight = this.height < 0?256 + this.height:this.height;
         int screenX = this.posX - GameCanvas.currentMap.viewX;
         // posY is the bottom edge: a tile 32 high at posY 100 with viewY 0 is drawn from y 68.
         int screenY = this.posY - tileHeight - GameCanvas.currentMap.viewY;
         int frame = this.objectId;
         short id = this.spriteId;
         boolean onScreen = false;
         if(screenX >= -tileWidth) {
            onScreen = true;
         }

         if(screenX <= tileWidth + 240) {
            onScreen = true;
         }

         if(screenY >= -tileHeight) {
            onScreen = true;
         }

         if(screenY <= 320) {
            onScreen = true;
         }

         if(onScreen) {
            GameCanvas.currentMap.drawTile(GameCanvas.graphics, frame, screenX, screenY, 1, id, GameCanvas.player);
         }

      }
   }

   public void drawOverhead(boolean onScreen) {
   }
}
