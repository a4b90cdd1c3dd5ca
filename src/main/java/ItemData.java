public class ItemData {

	public byte kind;
	public String name;
	public String text;
	public String label = "";
	public String[] actions;
	public byte entryType;
	public byte entryStyle;
	public int value;
	public byte flags;
	public int posX;
	public int posY;
	public int posZ;
	public int[] bounds = new int[4];
	
	public ItemData() {
	}
	
	public ItemData(int kind, String name, String text, String label, int entryType, int entryStyle, int value, int flags) {
		this.kind = (byte) kind;
		this.text = text;
		this.label = label;
		this.entryType = (byte) entryType;
		this.entryStyle = (byte) entryStyle;
		this.value = value;
		this.flags = (byte) flags;
		this.name = name;
	}
	
	public ItemData(int kind, String name, String text, String[] actions, int entryType, int entryStyle, int value, int flags) {
		this.kind = 6;
		this.text = text;
		this.actions = actions;
		this.entryType = (byte) entryType;
		this.entryStyle = (byte) entryStyle;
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
