import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Sprite extends ImagePack {

	public Sprite() {
	}

	public Sprite(String path) {
		try {
			loadFromResource(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void moveTo(int animation, int frame, short[] state) {
		short i;
		if (animation != state[1]) {
			if ((i = getFrameId(animation, frame)) < 0) {
				return;
			}
			state[0] = 0;
			state[1] = (short) animation;
			state[2] = (short) frame;
			state[3] = i;
			state[4] = 1;
		}
	}
	
	private final short getFrameId(int animation, int frame) {
		if (animation < 0 || animation >= frameCounts.length) {
			return -1;
		}
		if (frame < 0 || frame >= frameCounts[animation]) {
			return -1;
		}
		return frames[animation][frame << 1];
	}
	
	public final boolean isAtEnd(short[] state) {
		if (state[1] < 0 || state[1] >= frameCounts.length) {
			return true;
		}
		if (state[2] != frameCounts[(int) state[1]] - 1
				|| state[0] != frames[(int) state[1]][(state[2] << 1) + 1] - 1) {
			return false;
		}
		return true;
	}
	
	// Combined transform: row is the cell's own transform, column is the draw orientation.
	private static final byte[][] SYMMETRY_TABLE = new byte[][] {
			{ 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 },
			{ 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 },
			{ 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 },
			{ 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };

	public final void loadFromBytes(byte[] data) {
		try {
			readData(new DataInputStream(new ByteArrayInputStream(data)), true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readData(DataInputStream in, boolean flag) throws IOException {
		super.readFrom(in);
		in.skipBytes(4);
		int i = in.readShort();
		in.skipBytes(1);
		frameCells = new int[i][];
		for (int j = 0; j < i; j++) {
			int cellCount = in.readUnsignedByte();
			frameCells[j] = new int[cellCount];
			for (int cell = 0; cell < cellCount; cell++) {
				frameCells[j][cell] = in.readInt();
			}
			in.skip(4L);
		}
		i = in.readShort();
		frameCounts = new byte[i];
		frames = new short[i][];
		for (int k = 0; k < i; k++) {
			int count = in.readUnsignedByte();
			frameCounts[k] = (byte) count;
			frames[k] = new short[count << 1];
			for (int pos = 0; pos < frames[k].length; pos += 2) {
				frames[k][pos] = in.readShort();
				frames[k][pos + 1] = (short) in.readByte();
			}
		}
		byte j;
		if ((j = in.readByte()) > 0) {
			overrides = new Hashtable();		
			for (int k = 0; k < j; k++) {
				Integer key = new Integer(in.readUnsignedByte());
				byte pairCount = in.readByte();
				byte pairs[][] = new byte[pairCount][2];
				for (int p = 0; p < pairs.length; p++) {
					pairs[p][0] = in.readByte();
					pairs[p][1] = in.readByte();
				}
				overrides.put(key, pairs);
			}
		}
		in.close();
	}

	public final void loadFromResource(String path) throws IOException {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			readData(in, true);
		} finally {
			in.close();
		}
	}
	
	public final byte getFrameCount(short[] state) {
		if (state == null || state.length != 5 || state[1] < 0 || state[1] >= frameCounts.length) {
			return 0;
		}
		return frameCounts[(int) state[1]];
	}
	
	public final void advance(short[] state) {
		if (frames == null) {
			return;
		}
		frameStep = (byte) state[0];
		currentAnimation = state[1];
		currentFrame = state[2];
		currentFrameId = state[3];
		if (currentAnimation == -1 || currentFrame == -1 || currentFrameId == -1) {
			return;
		}
		if (currentAnimation > frames.length) {
			return;
		}
		hasLooped = state[4] == 0;
		frameStep++;
		try {
			if (frames.length <= 0) {
				return;
			}
			if (frames[currentAnimation].length <= 0) {
				return;
			}
			int i = (currentFrame << 1) + 1;
			if (currentAnimation < frames.length && i >= 0 && i < frames[currentAnimation].length && frameStep < frames[currentAnimation][i]) {
				state[0] = (short) frameStep;
				state[1] = currentAnimation;
				state[2] = currentFrame;
				state[3] = currentFrameId;
				state[4] = hasLooped ? (short) 0 : (short) 1;
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		currentFrame++;
		if (currentAnimation < frameCounts.length && currentFrame > frameCounts[currentAnimation] - 1) {
			currentFrame = 0;
			hasLooped = true;
		}
		currentFrameId = getFrameId(currentAnimation, currentFrame);
		frameStep = 0;
		state[0] = (short) frameStep;
		state[1] = currentAnimation;
		state[2] = currentFrame;
		state[3] = currentFrameId;
		state[4] = hasLooped ? (short) 0 : (short) 1;
		return;
	}
	
	public final void drawAt(int x, int y, short[] frame, int hflip) {
		drawWithOffsets(x, y, frame, hflip, -1, null);
	}

	public final void drawWithOffsets(int x, int y, short[] frame, int xflip, int variant, int[][] offsets) {
		frameStep = (byte) frame[0];
		currentAnimation = frame[1];
		currentFrame = frame[2];
		currentFrameId = frame[3];
		if (currentFrameId == -1) {
			currentFrameId = 0;
		}
		hasLooped = frame[4] == 0;
		short index = currentFrameId;
		int[][] localOffsets = offsets;
		int tableIdx = variant;
		int orient = xflip;
		int baseX = x;
		int baseY = y;
		Sprite self = this;
		if (frameCells == null) {
			return;
		}
		if (self.frameCells == null || index >= 0 && index < self.frameCells.length) {
			for (int cell = 0; cell < self.frameCells[index].length; cell++) {
				// Packed cell: bits 0-10 image id, 11-13 transform, 14-21 x offset, 22-29 y offset
				int id = self.frameCells[index][cell] & 0x7ff;
				int transform = self.frameCells[index][cell] >> 11 & 7;
				byte offsetX = (byte) (self.frameCells[index][cell] >> 14);
				byte offsetY = (byte) (self.frameCells[index][cell] >> 22);
				int drawX = baseX;
				int drawY = baseY;
				byte adjX = 0;
				byte adjY = 0;
				Image image = null;
				if (tableIdx < 0 && localOffsets == null) {
					image = self.getImage(id);
				} else if (tableIdx >= 0 && localOffsets == null) {
					image = self.getImageOrDefault(id, tableIdx);
				} else if (self.overrides != null && tableIdx < 0 && localOffsets != null) {
					image = self.getImage(id);
					for (int t = 0; t < localOffsets.length; t++) {
						int keyId = localOffsets[t][0];
						if (id != keyId) {
							continue;
						}
						int sub = localOffsets[t][1];
						if (id != keyId) {
							continue;
						}
						image = self.getFrame(keyId, sub);
						Integer key = new Integer(keyId);
						if (self.overrides.containsKey(key)) {
							byte[][] pairs = (byte[][]) self.overrides.get(key);
							if (sub >= 0 && sub < pairs.length) {
								adjX = pairs[sub][0];
								adjY = pairs[sub][1];
							} else {
								adjX = pairs[0][0];
								adjY = pairs[0][1];
							}
							break;
						}
					}
				}
				if (image == null) {
					image = self.getImage(id);
				}
				if (image != null) {
					int width = image.getWidth();
					int height = image.getHeight();
					switch (orient) {
					default:
						break;
					case 0:
						drawX = baseX + offsetX;
						drawY = baseY + offsetY;
						break;
					case 1:
						drawX = baseX + offsetX;
						drawY = baseY + (0 - offsetY);
						break;
					case 2:
						drawX = baseX + (0 - offsetX);
						drawY = baseY + offsetY;
						break;
					case 3:
						drawX = baseX + (0 - offsetX);
						drawY = baseY + (0 - offsetY);
						break;
					case 4:
						drawX = baseX + offsetY;
						drawY = baseY + offsetX;
						break;
					case 5:
						drawX = baseX + (0 - offsetY);
						drawY = baseY + offsetX;
						break;
					case 6:
						drawX = baseX + offsetY;
						drawY = baseY + (0 - offsetX);
						break;
					case 7:
						drawX = baseX + (0 - offsetY);
						drawY = baseY + (0 - offsetX);
						break;
					}
					byte mirror;
					switch (mirror = SYMMETRY_TABLE[transform][orient]) {
					default:
						break;
					case 0:
						drawX += adjX;
						drawY += adjY;
						break;
					case 1:
						drawX += adjX;
						drawY -= height + adjY;
						break;
					case 2:
						drawX = drawX - width - adjX;
						drawY += adjY;
						break;
					case 3:
						drawX -= width + adjX;
						drawY -= height;
						drawY -= adjY;
						break;
					case 4:
						drawY += adjX;
						drawX += adjY;
						break;
					case 5:
						drawX -= height + adjY;
						drawY += adjX;
						break;
					case 6:
						drawY -= width + adjX;
						drawX += adjY;
						break;
					case 7:
						drawX -= height + adjY;
						drawY -= width + adjX;
						break;
					}
					GraphicsUtil.drawRegion(GameCanvas.graphics, image, 0, 0, width, height, mirror, drawX, drawY, 0);
				}
			}
		}
	}

	public final void drawWithTable(int x, int y, short[] frame, int xflip, int[][] offsets) {
		drawWithOffsets(x, y, frame, xflip, -1, offsets);
	}
	
	public final void drawWithTableFlag(int x, int y, short[] frame, int xflip, int[][] table, boolean flag) {
		drawWithOffsets(x, y, frame, xflip, -1, table);
	}
	
	public final void drawWithVariant(int x, int y, short[] frame, int xflip, int variant) {
		drawWithOffsets(x, y, frame, xflip, variant, null);
	}

	private byte[] frameCounts;
	private short[][] frames;
	private byte frameStep;
	private short currentAnimation = -1;
	private short currentFrame;
	private short currentFrameId;
	private boolean hasLooped = true;
	private int[][] frameCells;
	Hashtable overrides;
}
