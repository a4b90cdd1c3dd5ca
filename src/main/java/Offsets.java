public interface Offsets {
   int baseOffset = GameCanvas.fontHeight + 4;
   int altOffset = GameCanvas.fontHeight + 2;
   boolean initialized = true;
}
