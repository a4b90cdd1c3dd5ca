public class ItemData {

	public byte kind;
	public String name;
	public String code;
	public String label = "";
	public String[] lines;
	public byte sizeX;
	public byte sizeY;
	public int value;
	public byte flags;
	public int posX;
	public int posY;
	public int posZ;
	public int[] bounds = new int[4];
	
	public ItemData() {
	}
	
	public ItemData(int kind, String name, String code, String label, int sizeX, int sizeY, int value, int flags) {
		this.kind = (byte) kind;
		this.code = code;
		this.label = label;
		this.sizeX = (byte) sizeX;
		this.sizeY = (byte) sizeY;
		this.value = value;
		this.flags = (byte) flags;
		this.name = name;
	}
	
	public ItemData(int kind, String name, String code, String[] lines, int sizeX, int sizeY, int value, int flags) {
		this.kind = 6;
		this.code = code;
		this.lines = lines;
		this.sizeX = (byte) sizeX;
		this.sizeY = (byte) sizeY;
		this.value = value;
		this.flags = (byte) flags;
		this.name = name;
	}

	public final void setBounds(int cx, int cy, int width, int height) {
		bounds[0] = cx;
		bounds[1] = height;
		bounds[2] = cy;
		bounds[3] = width;
	}
	
}
