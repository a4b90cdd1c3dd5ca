/**
 * Row heights from GameCanvas.fontHeight, fixed when this interface first initializes.
 */
public interface Offsets {
   int menuRowHeight = GameCanvas.fontHeight + 4;
   int rowHeight = GameCanvas.fontHeight + 2;
   boolean initialized = true;
}
