/*
 * Interprets compiled bytecode scripts held in up to five slots, each with its own instructions,
 * string table, function table and value stack, and gives them host functions for drawing, input,
 * timing and game state. reset must run first because it allocates every per-slot array;
 * readScript then fills a free slot and startScript builds the main frame. Entry points such as
 * runFrame and sendPress call a fixed function index of the current slot through callFunction,
 * which steps executeInstruction until that call returns. Stack values are (value, type) int
 * pairs, where type 0 is an integer and type 2 an index into the string table. loadOperand decodes
 * operands and storeResult writes results, while host calls read their arguments below the stack
 * top and leave their result in the slot's result register pair.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the interpreter state for five slots in parallel arrays indexed by slot number, so one
 * slot index selects code, strings, stack and flags together.
 */
public final class ScriptVm
{
	// host functions callable from scripts; the index is the system call number
	private static String[] apiNames = {"getTime", "print", "println", "fillRect", "repaint", "sleep", "drawLine",
			"getSystem", "drawString", "getRandom", "show", "hostAdd", "sendRequest", "switchTo", "createImage",
			"drawImage", "blt", "clearImages", "createAction", "changeAction", "drawAction", "clearActions",
			"drawFrame", "drawStringEx", "touch", "touchRegion", "getPointX", "getPointY", "getColorFont",
			"drawArrowByImage", "getMenuIndex", "setMenuIndex", "hostOnKeyDown", "getRoleProp", "isStrEmpty",
			"strLength", "drawShutter", "getImgProp", "subString", "strSplit", "drawStrings", "resetSysProp",
			"getVersion", "getUIProp", "adapt"};
	
	/**
	 * Canvas whose cursor and key handler host calls 30 to 32 use.
	 */
	private GameCanvas game;
	/**
	 * Cleared when a script loads and set again whenever any slot is unloaded.
	 */
	protected boolean idle;
	private Image[][] images;
	/**
	 * Per-slot count of images created by host call 14; it is the index the next image gets, and
	 * host call 17 sets it back to 0.
	 */
	private byte[] imageCounts = new byte[5];
	private Sprite[][] sprites;
	/**
	 * One table shared by every slot, rebuilt by host call 18 with one row of five shorts per
	 * state and dropped by host call 21.
	 */
	private short[][] spriteStates;
	private static byte lastState = 0;
	/**
	 * Cache for host calls 39 and 40: lastText holds the text last wrapped and textLines its
	 * lines, so the same text is not wrapped again on each call.
	 */
	private String[] textLines;
	private String lastText;
	/**
	 * Bit 0x02 is set while callFunction runs, which makes the call and return opcodes count
	 * nesting depth in stepsPending; opcode 33 sets bit 0x01.
	 */
	private byte flags;
	/**
	 * Memory blocks for opcodes 42 to 49; null until opcode 48 creates the table.
	 */
	private int[][] memory;
	/**
	 * Argument list handed to callFunction: index 0 holds the count, then one (type, value) pair
	 * per argument, so 21 ints allow at most 10 arguments.
	 */
	private int[] callArgs;
	/**
	 * Per slot, the text of string n sits at index 2n and its reference count, as a decimal
	 * string, at 2n+1; string values on the stack hold n.
	 */
	private String[][] strings;
	/**
	 * Per slot, three ints per function: entry instruction index, parameter count and local
	 * variable count.
	 */
	private int[][] functionTable;
	private String[][] functionNames;
	/**
	 * Per-slot stacks of ints used in pairs; pushValue writes the value first and then the type.
	 */
	private int[][] valueStack;
	/**
	 * Two ints per slot, type then value, holding the last result of an instruction or host call.
	 */
	private int[] resultRegs;
	/**
	 * Two ints per slot filled by popValue: the type, read first from the top, then the value.
	 */
	private int[] popBuffer;
	/**
	 * Per slot, one byte array per instruction: opcode, operand count, then five bytes per
	 * operand, a kind byte followed by a big-endian int.
	 */
	private byte[][][] code;
	private int currentScript;
	private int activeCount;
	private boolean[] loadedFlags;
	private boolean[] runningFlags;
	private boolean[] pausedFlags;
	private boolean[] hasMain;
	private int[] resumeArg;
	// seven ints per script: pc, main function, stack top, frame base, global slots, spare, speed
	private int[] states;
	/**
	 * Outputs of loadOperand; callers copy them right away because the next loadOperand overwrites
	 * them.
	 */
	private int operandType;
	private int operandValue;
	/**
	 * Number of calls not yet returned inside the current callFunction loop; the loop ends when it
	 * reaches 0.
	 */
	private int stepsPending;
	/**
	 * Per-slot argument count of the host call being run, which getIntArg and getStringArg use to
	 * find arguments below the stack top.
	 */
	private byte[] argCounts = new byte[5];

	/**
	 * Only stores the canvas; the per-slot arrays come from reset, which must run before any
	 * script is loaded.
	 */
	public ScriptVm(GameCanvas game)
	{
		callArgs = new int[21];
		lastText = "";
		this.idle = true;
		this.game = game;
	}

	/**
	 * Calls function 0 of the current slot with no arguments; runFrame, sendPress, sendRelease and
	 * stop likewise call fixed function indexes 1, 2, 3 and 6.
	 */
	public final void runStart()
	{
		callArgs[0] = 0;
		callFunction(currentScript, 0);
	}
	public final void runFrame()
	{
		callArgs[0] = 0;
		callFunction(currentScript, 1);
	}
	public final void sendPress(int key)
	{
		// Passes one argument of type 0 holding the key code, laid out in callArgs as count, type,
		// value.
		callArgs[0] = 1;
		callArgs[1] = 0;
		callArgs[2] = key;
		callFunction(currentScript, 2);
	}	
	public final void sendRelease(int key)
	{
		callArgs[0] = 1;
		callArgs[1] = 0;
		callArgs[2] = key;
		callFunction(currentScript, 3);
	}
	public final void stop()
	{
		callArgs[0] = 0;
		callFunction(currentScript, 6);
	}

	/**
	 * Runs host function n, where n is the position of the matched name in apiNames; arguments are
	 * read from below the stack top and the result goes to the slot's result register. A case that
	 * returns without calling setResult leaves the previous result in place.
	 */
	private void runSystemCall(int n)
	{
		
		switch (n)
		{
			case 0 :
				// The millisecond clock is cast to int, so large values wrap.
				setResult((int) System.currentTimeMillis());
				return;
			case 1 :
				String str = getStringArg(0);
				System.out.print(str);
				setResult(1);
				return;
			case 2 :
				// Reads the argument but produces no output.
				getStringArg(0);
				setResult(1);
				return;
			case 3 : {int x = getIntArg(0),y = getIntArg(1), width = getIntArg(2),height = getIntArg(3),color = getIntArg(4);
				GameCanvas.graphics.setColor(color);
				GameCanvas.graphics.fillRect(x, y, width, height);
				setResult(1);
				return;}
			case 4 :
				GameCanvas.instance.repaint();
				setResult(1);
				return;
			case 5 :
				int sleep = getIntArg(0);
				try
				{
					Thread.sleep(sleep);
					setResult(1);
				}
				catch (Exception ex)
				{
					setResult(0);
					ex.printStackTrace();
				}
				return;
			case 6 :  {int x1 = getIntArg(0),y1 = getIntArg(1), x2 = getIntArg(2),y2 = getIntArg(3),color = getIntArg(4);
				GameCanvas.graphics.setColor(color);
				GameCanvas.graphics.drawLine(x1, y1, x2, y2);
				setResult(1);
				return;}
			case 7 :
				// Selectors 0 and 1 return fixed values and selectors 2 to 5 return palette or
				// canvas values; any other selector yields 0.
				int i3 = getIntArg(0);
				int k3 = 0;
				switch(i3)
				{
					case 0: k3 = 240;break;
					case 1: k3 = 320;break;
					
					case 2:k3 = PanelPainter.getPaletteColor((byte) 0, 0);break;
					case 3:k3 = GameCanvas.tickCounter;break;
					case 4:k3 = GameCanvas.charWidth;break;
					case 5:k3 = GameCanvas.fontHeight;break;
				}
				setResult(k3);
				return;
				
			case 8 :
			{String text = getStringArg(0);
			int x = getIntArg(1), y = getIntArg(2), color = getIntArg(3);
			GameCanvas.graphics.setColor(color);
			GameCanvas.graphics.drawString(text, x, y, 0);
			
			setResult(1);}
			return;
			
			case 9 : {
				int b = getIntArg(0);
				int c = getIntArg(1);
				setResult(RandomUtil.randomInRange( b, c));
				return;}
			case 10:
				getIntArg(0);
				getIntArg(1);
				setResult(1);
				return;
			case 11 :
				int arg0 = getIntArg(0);
				int arg1 = getIntArg(1);
				setResult(arg0 + arg1);
				return;
			
			case 12 :
				try
				{
					// The request text holds fields split on '^'. The first field is a numeric
					// command, and only one command code is acted on, sending its second field as
					// a byte. Non-numeric text throws, which makes the result 0.
					String[] arg = TextUtil.split(getStringArg(0), "^");
					if (arg == null || arg.length == 0) {
						setResult(0);
						return;
					}
					switch (Integer.valueOf(arg[0]).intValue()) {
						case 2200 :
							if (arg.length == 2) {
								int num = Integer.valueOf(arg[1]).intValue();
								GameCanvas.connection.sendEnterMap((byte) num);
							}
							break;
					}
					setResult(1);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					setResult(0);
				}
				return;
			case 13 :
				int window = getIntArg(0);
				GameCanvas.instance.setTargetState(window);
				setResult(1);
				return;
			case 14:{
				try{
					// A full array grows by two. With 10 images stored, count 10 reaches length
					// 10, so the array becomes 12 long, the new image goes to index 10, 10 is
					// returned and the count moves to 11.
					if (imageCounts[currentScript] >= images[currentScript].length)
					{
						Image[] grown = new Image[images[currentScript].length + 2];
						System.arraycopy(images[currentScript], 0, grown, 0,
								images[currentScript].length);
						images[currentScript] = grown;
					}
					images[currentScript][imageCounts[currentScript]] = Image
							.createImage(getStringArg(0));
					setResult(imageCounts[currentScript]++);	
				}catch(Exception ex)
				{
					ex.printStackTrace();
					// -1 tells the script the image resource could not be created.
					setResult(-1);
				}
				return;}
			case 15:
				// Argument 0 is read again for the draw; an index past the array length throws.
				if (images[currentScript][getIntArg(0)] == null)
				{
					setResult(0);
					return;
				}
				GameCanvas.graphics.drawImage(images[currentScript][getIntArg(0)],
						getIntArg(1), getIntArg(2), 0);
				setResult(1);
				return;
			case 16: {
				int sec = getIntArg(0);
				Image imgsec = null;
				// Non-negative indexes pick this slot's images, and -1 to -6 pick images 0 to 5 of
				// the current panel. Any other negative value leaves the image null, so the call
				// returns 0.
				if(sec >= 0)
				{
					imgsec = images[currentScript][sec];
				}else
				{
					if(sec == -1)
					{
						imgsec = GameCanvas.currentPanel.getImage(0);
					}else if(sec == -2)
					{
						imgsec =GameCanvas.currentPanel.getImage(1);
					}else if(sec == -3)
					{
						imgsec =GameCanvas.currentPanel.getImage(2);
					}else if(sec == -4)
					{
						imgsec =GameCanvas.currentPanel.getImage(3);
					}else if(sec == -5)
					{
						imgsec =GameCanvas.currentPanel.getImage(4);
					}else if(sec == -6)
					{
						imgsec =GameCanvas.currentPanel.getImage(5);
					}
				}
				if(imgsec == null)
				{
					setResult(0);
					return;
				}
				// Arguments 1 to 4 are passed first, then argument 7 ahead of arguments 5 and 6.
				GraphicsUtil.drawRegion(GameCanvas.graphics, imgsec, getIntArg(1),
						getIntArg(2), getIntArg(3), getIntArg(4), getIntArg(7),
						getIntArg(5), getIntArg(6), 0);
				setResult(1);
				return;}
			case 17:
				// Resetting the count makes later createImage calls fill slots again from index 0.
				imageCounts[currentScript] = 0;
				for (int a = 0; a < images[currentScript].length; a++)
					images[currentScript][a] = null;
				setResult(1);
				return;
			case 18:
				// Only sprite index 0 of the slot is used. A failed load leaves it null and
				// returns -1 without touching spriteStates.
				sprites[currentScript][0] = null;
				sprites[currentScript][0] = new Sprite();
				try
				{
					sprites[currentScript][0].loadFromResource(getStringArg(0));
				}
				catch (Exception err)
				{
					sprites[currentScript][0] = null;
					setResult(-1);
					return;
				}
				spriteStates = null;
				// Argument 1 sets how many state rows exist, each holding five shorts.
				spriteStates = new short[getIntArg(1)][5];
				setResult(0);
				return;
			case 19: {
				int x1 = getIntArg(1);
				sprites[currentScript][getIntArg(0)].moveTo(x1, getIntArg(2),
						spriteStates[x1]);
				setResult(1);
				return;}
			case 20: {
				int x1 = getIntArg(0);
				int y1 = getIntArg(1);
				boolean b3 = getIntArg(5) == 1 ? true : false;
				sprites[currentScript][x1].drawAt(getIntArg(2), getIntArg(3),
						spriteStates[y1], getIntArg(4));
				// A sprite not at its end always advances; at its end it advances only when
				// argument 5 is 1.
				if (!sprites[currentScript][x1].isAtEnd(spriteStates[y1]))
				{
					sprites[currentScript][x1].advance(spriteStates[y1]);
				}
				else if (b3)
				{
					sprites[currentScript][x1].advance(spriteStates[y1]);
				}
				setResult(1);
				return;}
			case 21:
				lastState = 0;
				sprites[currentScript][0] = null;
				spriteStates = null;
				setResult(1);
				return;
			case 22: {
				// Argument 4 equal to 1 becomes the boolean passed to drawSplitBar.
				boolean b1 = getIntArg(4) == 1 ? true : false;
				Graphics g = GameCanvas.graphics;
				int x = getIntArg(0);
				int y = getIntArg(1);
				int width = getIntArg(2);
				getIntArg(3);
				PanelPainter.drawSplitBar(g, x, y, width, b1);
				setResult(1);
				return;}
			case 23: {
				boolean b2 = getIntArg(5) == 1 ? true : false;
				GameCanvas.drawPlainLabel(GameCanvas.graphics, getStringArg(0),
						getIntArg(1), getIntArg(2), getIntArg(3), getIntArg(4), b2);
				setResult(1);
				return;}
			case 24:
				setResult(GameCanvas.isTouchEnabled() ? 1 : 0);
				return;
			case 25:
				// While the canvas is busy no result is set, so the script sees the previous one.
				if (GameCanvas.busy)
					return;
				setResult(GameCanvas.isRectTouched(getIntArg(0), getIntArg(1),
						getIntArg(2), getIntArg(3)) ? 1 : 0);
				return;
			case 26:
				setResult(GameCanvas.pointerX);
				return;
			case 27:
				setResult(GameCanvas.pointerY);
				return;
			case 28:
				// Returns a fixed color value whatever the arguments.
				setResult(16639852);
				return;
			case 29:
				GameCanvas.instance.drawImageAt(getIntArg(0),
						getIntArg(1), images[currentScript][getIntArg(2)],
						(byte) getIntArg(3), getIntArg(4));
				setResult(1);
				return;
			case 30:
				setResult(game.cursor);
				return;
			case 31:
				// Stores the cursor without setting a result.
				game.cursor = (short) getIntArg(0);
				return;
			case 32:
				if (GameCanvas.busy)
					return;
				// Passes a fixed key code to the canvas key handler unless the canvas is busy.
				game.handleKey(131072);
				return;
			case 33:
				if (GameCanvas.player == null)
				{
					setResult(-1);
					return;
				}
				// Selectors 0 to 2 read player stats. Other selectors leave the switch with no
				// result set, and a missing player gives -1.
				switch (getIntArg(0))
				{
					case 0 :
						setResult(GameCanvas.player.firstStat);
						return;
					case 1 :
						setResult(GameCanvas.player.secondStat);
						return;
					case 2 :
						setResult(GameCanvas.player.thirdStat);
						return;
				}
					break;
			case 34: {
				String str2 = getStringArg(0);
				int index1;
				// Mode 0 tests for null only, while mode 1 also counts an empty string as empty;
				// other modes set no result.
				if ((index1 = getIntArg(1)) == 0)
				{
					setResult(str2 == null ? 1 : 0);
					return;
				}
				if (index1 == 1)
				{
					setResult(str2 == null || str2.equals("") ? 1 : 0);
					return;
				}
				break;}
			case 35:
				setResult(getStringArg(0).length());
				return;
			
			case 36: {
				int direction = getIntArg(0);
				int step = getIntArg(1);
				int value = getIntArg(2);
				int max = getIntArg(3);
				int x = getIntArg(4);
				int y = getIntArg(5);
				int width = getIntArg(6);
				int height = getIntArg(7);
				int color = getIntArg(8);
				GraphicsUtil.fillBars(GameCanvas.graphics, direction, step, value, max, x, y, width, height, color);
				setResult(1);
				return;}
			case 37: {
				Image imgsec = images[currentScript][getIntArg(0)];
				int xy = getIntArg(1);
				int result = 0;
				if(xy == 0)
					result = imgsec.getWidth();
				else if(xy == 1)
					result = imgsec.getHeight();
				setResult(result);
				return;}
			case 38:
				// The substring becomes a new string entry through addString, so the result
				// register holds a string reference rather than an int.
				addString(getStringArg(0).substring(getIntArg(1),
						getIntArg(2)));
				return;
			case 39: {
				String str3 = getStringArg(0);
				int w1 = getIntArg(1);
				int index2;
				// Text is wrapped again to width w1 only when mode is 0 and the text differs from
				// lastText. The result is 1 while wrapped lines are cached.
				if ((index2 = getIntArg(2)) == 0)
				{
					if (lastText.equals("") || !lastText.equals(str3))
					{
						textLines = PanelPainter.wrapText(GameCanvas.font, str3, w1);
						lastText = str3;
					}
				}
				setResult(textLines == null || lastText.equals("") ? 0 : 1);
				return;}
			case 40: {
				int x4 = getIntArg(0);
				int y5 = getIntArg(1);
				int d1 = getIntArg(2);
				GameCanvas.graphics.setColor(0xFFFFFF);
				if (d1 == 0)
				{
					// y grows before each line is drawn, so the first line lands one line below
					// the given y. With y 10 and font height 12 the lines are drawn at 23, 36 and
					// 49.
					for (int j4 = 0; j4 < textLines.length; j4++)
					{
						y5 += GameCanvas.fontHeight + 1;
						GameCanvas.graphics.drawString(textLines[j4], x4, y5,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				setResult(1);
				return;}
			case 41: {
				int p1 = getIntArg(0);
				// Selector 3 resets the tick counter and selector 4 clears color mode; any other
				// selector only returns 1.
				if (p1 == 3)
					GameCanvas.tickCounter = 0;
				else if (p1 == 4)
					GameCanvas.colorMode = false;
				setResult(1);
				return;}
			case 42:
				// Joins a fixed label with GameCanvas.version and returns it as a string result.
				addString("公测版本："+GameCanvas.version);
				return;
			case 43: {
				int id2 = getIntArg(0); 
				int xy2 = getIntArg(1);
				int result = 0;
				// Only id 1 is handled: selectors 1 to 6 return the width or height of panel
				// images 0, 2 and 4, and anything else returns 0.
				switch(id2)
				{
					case 1:
										
						if(xy2 == 1)
							result = GameCanvas.currentPanel.getImage(0).getWidth();
						else if(xy2 == 2)
							result = GameCanvas.currentPanel.getImage(0).getHeight();
						else if(xy2 == 3)
							result = GameCanvas.currentPanel.getImage(2).getWidth();
						else if(xy2 == 4)
							result = GameCanvas.currentPanel.getImage(2).getHeight();
						else if(xy2 == 5)
							result = GameCanvas.currentPanel.getImage(4).getWidth();
						else if(xy2 == 6)
							result = GameCanvas.currentPanel.getImage(4).getHeight();
					break;
				}
				setResult(result);
				return;
				
			}
			case 44:getIntArg(0);int left = getIntArg(1);
				// Returns argument 1 unchanged; argument 0 is read and ignored.
				setResult((int)(1.0f * left));
		}
		
	}

	/**
	 * Allocates the arrays for five slots and seven state ints per slot, discarding any loaded
	 * script data.
	 */
	public final void reset()
	{
		currentScript = 0;
		activeCount = 0;
		this.flags = 0;
		resultRegs = new int[10];
		popBuffer = new int[10];
		code = new byte[5][][];
		loadedFlags = new boolean[5];
		runningFlags = new boolean[5];
		pausedFlags = new boolean[5];
		hasMain = new boolean[5];
		resumeArg = new int[5];
		states = new int[35];
		
		valueStack = new int[5][];
		strings = new String[5][];
		functionNames = new String[5][];
		functionTable = new int[5][];
		images = new Image[5][10];
		sprites = new Sprite[5][1];
	}
	/**
	 * A missing resource makes the first stream read fail, which readScript reports as -1.
	 */
	public final int loadScript(String url)
	{
		if (url == null)
			return -1;
		return readScript(new DataInputStream(getClass()
				.getResourceAsStream(url)));
	}

	public final int loadScriptFromBytes(byte[] scripts)
	{
		DataInputStream instr = new DataInputStream(new ByteArrayInputStream(
				scripts));
		return readScript(instr);
	}

	/**
	 * Loads a compiled script into the first free slot and returns its index, or -1 when all five
	 * slots are taken or reading fails. The header is read in this order: signature string, major
	 * and minor version bytes, stack length, one skipped byte, global count, main flag and main
	 * function index. The code and string sections follow.
	 */
	private int readScript(DataInputStream in)
	{
		byte majorVersion, minorVersion;
		int stackLen;
		int iscript = 0;
		try
		{
			boolean found = false;
			for (int i = -1; ++i < 5;)
			{
				if (!loadedFlags[i])
				{
					found = true;
					iscript = i;
					break;
				}
			}
			if (!found)
				return -1;
			// the "SNAKE_SSE" signature is read but not enforced
			in.readUTF();
			majorVersion = in.readByte();
			minorVersion = in.readByte();
			if (majorVersion != 1 || minorVersion != 1)
				throw new Exception("this script version is "
						+ majorVersion + "." + minorVersion + "\n" + "SVM only can support script version is 1.1");
			// A stack length of 0 selects the default size of 512 ints.
			if ((stackLen = in.readInt()) == 0)
				this.valueStack[iscript] = new int[512];
			else
				this.valueStack[iscript] = new int[stackLen];
			in.skipBytes(1);
			// Speed used until setSpeed changes it.
			this.states[iscript * 7 + 6]= 30;
			this.states[iscript * 7 + 4]= in.readInt();
			this.hasMain[iscript] = (in.readByte() == 1);
			if (!hasMain[iscript])
			{
				in.close();
				throw new IOException("Err: 此脚本没有可执行的_Main函数");
			}
			this.states[iscript * 7 + 1]= in.readInt();
			readCodeSection(iscript, in);
			this.readStringSection(iscript, in);
			idle = false;
			
		}
		catch (Exception err)
		{
			err.printStackTrace();
			err.getMessage();
			return -1;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ignore)
			{
			}
		}
		// The slot is marked loaded only after every section has been parsed, so a failed read
		// leaves it free.
		loadedFlags[iscript] = true;
		startScript(iscript);
		return iscript;
	}

	private final void readCodeSection(int iscript, DataInputStream in)
			throws IOException
	{
		// Each instruction is stored as opcode, operand count and five bytes per operand; an
		// instruction with 3 operands takes 2 + 15 = 17 bytes.
		int count = in.readInt();
		this.code[iscript] = new byte[count][];
		for (int i = -1; ++i < count;)
		{
			byte opCode = in.readByte();
			byte count2 = in.readByte();
			this.code[iscript][i] = new byte[2 + 5 * count2];
			this.code[iscript][i][0] = opCode;
			this.code[iscript][i][1] = count2;
			for (int t = -1; ++t < count2;)
			{
				this.code[iscript][i][2 + t * 5]= in.readByte();
				this.code[iscript][i][2 + t * 5 + 1]= in.readByte();
				this.code[iscript][i][2 + t * 5 + 2]= in.readByte();
				this.code[iscript][i][2 + t * 5 + 3]= in.readByte();
				this.code[iscript][i][2 + t * 5 + 4]= in.readByte();
			}
		}
	}

	private final void readStringSection(int iscript, DataInputStream in)
			throws IOException
	{
		short count = in.readShort();
		// Every string gets a reference count of "0" stored beside it.
		this.strings[iscript] = new String[count << 1];
		for (int i = -1; ++i < count;)
		{
			this.strings[iscript][i << 1]= in.readUTF();
			this.strings[iscript][(i << 1) + 1] = "0";
		}
		count = in.readShort();
		this.functionTable[iscript] = new int[count * 3];
		for (int i = -1; ++i < count;)
		{
			this.functionTable[iscript][i * 3] = in.readInt();
			this.functionTable[iscript][i * 3 + 1] = in.readByte();
			this.functionTable[iscript][i * 3 + 2] = in.readInt();
		}
		// One short between the function table and the name table is skipped.
		in.readShort();
		count = in.readShort();
		this.functionNames[iscript] = new String[count];
		for (int i = -1; ++i < count;)
		{
			this.functionNames[iscript][i]= in.readUTF();
		}

	}

	/**
	 * Resets a slot to run its main function. pc becomes main's entry and the stack is emptied;
	 * then the globals and main's locals are reserved and a marker pair of type -1 holding the
	 * frame base is pushed. With 3 globals and 2 locals the frame base is 10 and the marker takes
	 * slots 10 and 11.
	 */
	private void startScript(int iscript)
	{
		if (iscript < 0 || iscript >= 5)
			return;
		if (hasMain[iscript] )
		{
			states[iscript*7+0]= functionTable[iscript][states[iscript * 7 + 1] * 3];
		}
		this.resumeArg[iscript] = 0;
		this.pausedFlags[iscript] = false;
		states[iscript*7+2]= 0;
		states[iscript*7+5]= 0;
		states[iscript*7+3]= 0;
		reserveStack(iscript, 2 * states[iscript * 7 + 4]);
		reserveStack(iscript, 2 * functionTable[iscript][states[iscript * 7 + 1] * 3 + 2]);
		pushValue(iscript, -1, states[iscript*7+3]);
		loadedFlags[iscript] = true;
	}

	public final void setSpeed(int iscript, int speed )
	{
		if (iscript < 0 || iscript >= 5)
			return;
		if (!this.loadedFlags[iscript])
		{
			return;
		}
		this.runningFlags[iscript] = true;
		// Speed is clamped to 1..5 and stored times ten, so 7 becomes 50 and 0 becomes 10; the
		// slot is also marked running.
		speed = speed > 5 ? 5 : speed;
		speed = speed <= 0 ? 1 : speed;
		states[iscript*7+6] = speed * 10;
	}

	public final void haltScript(int iscript)
	{
		if (iscript < 0 || iscript >= 5)
			return;
		if (!loadedFlags[iscript])
		{
			return;
		}
		this.runningFlags[iscript] = false;
	}

	// runs function fun of script c until it returns
	private boolean callFunction(int c, int fun)
	{
		if (!this.loadedFlags[c])
			return false;
		if (fun >= this.functionTable[c].length / 3)
		{
			return false;
		}
		// Builds the same frame as opcode 28: the arguments from callArgs, a pair holding the
		// slot's current pc, room for locals, then a marker pair of function index and previous
		// frame base. The matching return opcode restores that pc.
		int lastCommandPos = this.functionTable[c][fun * 3];
		int td = (short) this.states[c * 7 + 3];
		if (callArgs[0] != 0)
		{
			for (int i = -1; ++i < callArgs[0];)
			{
				pushValue(c, callArgs[1 + (i << 1)], callArgs[1 + (i << 1)
						+ 1]);
			}
		}
		pushValue(c, 0, states[c*7+0]);
		reserveStack(c, 2 * functionTable[c][fun * 3 + 2]);
		pushValue(c, fun, td);
		states[c*7+0]= lastCommandPos;
		int pending = this.stepsPending;
		// Depth starts at 1 for this call. The previous count is saved so that a nested
		// callFunction, such as one from opcode 40 or 41, does not end the outer loop.
		this.stepsPending = 1;
		this.flags |= 2;
		int rc = this.currentScript;
		this.currentScript = c;
		do
		{
			int c2 = states[c*7+0];
			executeInstruction();
			// An instruction that leaves pc unchanged is followed by the next one; jumps, calls
			// and returns set pc themselves.
			if (states[c*7+0]== c2)
				states[c*7+0]++;
		}
		while (stepsPending != 0);
		this.stepsPending = pending;
		if (pending == 0)
			this.flags &= ~2;
		// The callee slot's result is copied into the caller slot's register so that cross-script
		// calls see it.
		resultRegs[(rc << 1)] = resultRegs[(c << 1)];
		resultRegs[(rc << 1) + 1] = resultRegs[(c << 1) + 1];
		this.currentScript = rc;
		return true;
	}

	/**
	 * Decodes the instruction at the current slot's pc and applies it. Operands are read through
	 * loadOperand, and most results are written through storeResult to the place named by operand
	 * 0.
	 */
	private void executeInstruction()
	{
		byte[] curCommand = code[currentScript][states[currentScript*7+0]];
		byte opCode = curCommand[0];
		switch (opCode)
		{
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 10 :
			case 11 :
			case 12 :
			case 14 :
			case 15 : {
				// Arithmetic applies only when the first operand is an integer; a string second
				// operand is parsed by toInt. Division or remainder by a zero second operand
				// throws ArithmeticException.
				loadOperand(0);
				int type1 = operandType;
				int value1 = operandValue;
				loadOperand(1);
				int type2 = operandType;
				int value2 = operandValue;
				switch (opCode) {
					case 0 : // move
						storeResult(0, type2, value2);
						break;
					case 1 : // add or concatenate
						switch (type1) {
							case 0 :
								storeResult(0, -1, value1 + toInt(type2, value2));
								break;
							// With a string first operand, the texts of both operands are joined
							// and written back into the first operand's string entry.
							case 2 :
								setString(value1, toStr(type1, value1)
										.concat(toStr(type2, value2)));
								break;
						}
						break;
					case 2 :
						if (type1 == 0)
							storeResult(0, -1, value1 - toInt(type2, value2));
						break;
					case 3 :
						if (type1 == 0)
							storeResult(0, -1, value1 * toInt(type2, value2));
						break;
					case 4 :
						if (type1 == 0)
							storeResult(0, -1, value1 / toInt(type2, value2));
						break;
					case 5 :
						if (type1 == 0)
							storeResult(0, -1, value1 % toInt(type2, value2));
						break;
					case 6 :
						if (type1 == 0)
							storeResult(0, -1, MathUtil.power(value1, toInt(type2, value2)));
						break;
					case 10 :
						storeResult(0, -1, value1 & toInt(type2, value2));
						break;
					case 11 :
						storeResult(0, -1, value1 | toInt(type2, value2));
						break;
					case 12 :
						storeResult(0, -1, value1 ^ toInt(type2, value2));
						break;
					case 14 :
						storeResult(0, -1, value1 << toInt(type2, value2));
						break;
					case 15 :
						storeResult(0, -1, value1 >> toInt(type2, value2));
						break;
				}
				break;
			}
			case 7 : { // negate
				loadOperand(0);
				int type = operandType;
				int value = operandValue;
				if (type == 0)
					storeResult(0, -1, -toInt(type, value));
				break;
			}
			case 8 : { // increment
				loadOperand(0);
				int type = operandType;
				int value = operandValue;
				if (type == 0)
				{
					int v = toInt(type, value);
					v++;
					storeResult(0, -1, v);
				}
				break;
			}
			case 9 : { // decrement
				loadOperand(0);
				int type = operandType;
				int value = operandValue;
				if (type == 0)
				{
					int v = toInt(type, value);
					v--;
					storeResult(0, -1, v);
				}
				break;
			}
			case 13 : // bitwise not
				loadOperand(0);
				storeResult(0, -1, ~toInt(operandType, operandValue));
				break;
			case 16 : { // string concatenation
				loadOperand(0);
				int type1 = operandType;
				int value1 = operandValue;
				loadOperand(1);
				int type2 = operandType;
				int value2 = operandValue;
				// At least one operand must be a string. The joined text replaces the entry of the
				// first operand when it is a string, otherwise the entry of the second.
				if (type1 != 2 && type2 != 2)
					break;
				String strVal1 = toStr(type1, value1);
				String strVal2 = toStr(type2, value2);
				setString(type1 == 2 ? value1 : value2, strVal1 + strVal2);
				break;
			}
			case 19 : // jump
				loadOperand(0);
				states[currentScript*7+0]= operandValue;
				break;
			case 20 :
			case 21 :
			case 22 :
			case 23 :
			case 24 :
			case 25 : { // conditional jump to the third operand
				// The jump target is read before the compared operands. Strings compare by content
				// for equal and not-equal but by length for the ordering tests. A first operand
				// that is neither int nor string never jumps.
				boolean k = false;
				loadOperand(2);
				int target = operandValue;
				loadOperand(0);
				int type1 = operandType;
				int value1 = operandValue;
				loadOperand(1);
				int type2 = operandType;
				int value2 = operandValue;
				String strVal1, strVal2;
				switch (opCode) {
					case 20 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) == toInt(type2, value2))
									k = true;
								break;
							case 2 :
								if (toStr(type1, value1).equals(toStr(type2, value2)))
									k = true;
								break;
						}
						break;
					case 21 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) != toInt(type2, value2))
									k = true;
								break;
							case 2 :
								if (!toStr(type1, value1).equals(toStr(type2, value2)))
									k = true;
								break;
						}
						break;
					case 22 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) > toInt(type2, value2))
									k = true;
								break;
							case 2 :
								strVal1 = toStr(type1, value1);
								strVal2 = toStr(type2, value2);
								if (strVal1.length() > strVal2.length())
									k = true;
								break;
						}
						break;
					case 23 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) < toInt(type2, value2))
									k = true;
								break;
							case 2 :
								strVal1 = toStr(type1, value1);
								strVal2 = toStr(type2, value2);
								if (strVal1.length() < strVal2.length())
									k = true;
								break;
						}
						break;
					case 24 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) >= toInt(type2, value2))
									k = true;
								break;
							case 2 :
								strVal1 = toStr(type1, value1);
								strVal2 = toStr(type2, value2);
								if (strVal1.length() >= strVal2.length())
									k = true;
								break;
						}
						break;
					case 25 :
						switch (type1) {
							case 0 :
								if (toInt(type1, value1) <= toInt(type2, value2))
									k = true;
								break;
							case 2 :
								strVal1 = toStr(type1, value1);
								strVal2 = toStr(type2, value2);
								if (strVal1.length() <= strVal2.length())
									k = true;
								break;
						}
						break;
				}
				if (k)
				{
					this.states[this.currentScript*7+0]= target;
				}
				break;
			}
			case 26 : // push
				loadOperand(0);
				pushValue(currentScript, operandType, operandValue);
				break;
			case 27 : // pop
				// When no pair lies above the frame base nothing is popped, and the old popBuffer
				// contents are stored.
				popValue(this.currentScript, true);
				storeResult(0, popBuffer[currentScript << 1],
						popBuffer[(currentScript << 1) + 1]);
				break;
			case 28 : { // call
				loadOperand(0);
				int i = operandValue;
				// Pushes pc+1 as the return address, reserves the callee's locals, then pushes the
				// marker of function index and old frame base. Setting pc to the callee's entry
				// stops callFunction from advancing it.
				int counter2Elements = functionTable[currentScript][i * 3];
				int counter2Stack = states[this.currentScript*7+3];
				pushValue(currentScript, 0, ++states[this.currentScript*7+0]);
				reserveStack(currentScript, 2 * functionTable[currentScript][i * 3 + 2]);
				pushValue(currentScript, i, counter2Stack);
				this.states[this.currentScript*7+0]= counter2Elements;
				if ((flags & 0x02) != 0)
					stepsPending++;
				break;
			}
			case 29 : { // return
				// Pops the marker to get the function index and saved frame base, reads the return
				// address stored below the locals, then drops the locals, parameters and return
				// pair. For 2 parameters, 3 locals and frame base 40, the return address sits at
				// 40 - 8 = 32 and the top falls from 40 to 40 - 12 = 28.
				popValue(this.currentScript, true);
				int type4 = popBuffer[currentScript << 1];
				int thd2 = popBuffer[(currentScript << 1) + 1];
				int argNum = functionTable[this.currentScript][type4 * 3 + 2];
				int ipoint = this.valueStack[this.currentScript][this.states[this.currentScript*7+2]
						- (2 + (argNum << 1))];
				this.states[this.currentScript*7+0]= ipoint;
				argNum = (argNum + 1 + functionTable[this.currentScript][type4
						* 3 + 1]) << 1;
				this.states[this.currentScript*7+2]-= argNum;
				this.states[this.currentScript*7+3]= thd2;
				if ((flags & 0x02) != 0)
					stepsPending--;
				break;
			}
			case 30 : { // host call, name stored as "NAME#argc"
				// Operand 0's four bytes index the name table, whose entries end with '#' and the
				// argument count.
				int nameIndex = (curCommand[3] & 0xFF) << 24
						| (curCommand[4] & 0xFF) << 16
						| (curCommand[5] & 0xFF) << 8
						| curCommand[6] & 0xFF;
				String entry = functionNames[currentScript][nameIndex];
				int sep = entry.indexOf('#');
				String name = entry.substring(0, sep);
				int argc = Integer.parseInt(entry.substring(sep + 1));
				argCounts[currentScript] = (byte) argc;
				int api = -1;
				if (apiNames != null)
				{
					for (int i = 0; i < apiNames.length; i++)
					{
						// Script names are compared with the upper-cased host names, so a script
						// name matches only when written in upper case.
						if (name.equals(apiNames[i].toUpperCase()))
						{
							api = i;
							break;
						}
					}
				}
				if (api >= 0)
				{
					runSystemCall(api);
					// Removes the argument pairs after the host function has read them.
					states[currentScript*7+2] -= argc << 1;
				}
				break;
			}
			case 31 : { // pause a thread (thread handles carry 0xfff20000)
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				// A thread handle must have a bit set outside the mask 0xdffff, and its low 16
				// bits give the slot.
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					loadOperand(1);
					int arg = toInt(operandType, operandValue);
					if (thid < 0)
					{
						resumeArg[currentScript] = arg;
						pausedFlags[currentScript] = true;
					}
					else if (thid < 5 && loadedFlags[thid])
					{
						pausedFlags[thid] = true;
						resumeArg[thid] = arg;
					}
				}
				break;
			}
			case 32 :
				runningFlags[currentScript] = false;
				break;
			case 33 : // yield
				flags |= 0x01;
				break;
			case 34 : { // load a script and return its thread handle
				loadOperand(0);
				int loaded = loadScript(toStr(operandType, operandValue));
				resultRegs[0] = 0;
				resultRegs[1] = 0xfff20000 | loaded;
				break;
			}
			case 35 : { // start a thread with a speed
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 5 && thid >= 0 && loadedFlags[thid])
					{
						loadOperand(1);
						setSpeed(thid, toInt(operandType, operandValue));
					}
				}
				break;
			}
			case 36 : { // restart a thread
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 0)
						startScript(this.currentScript);
					else if (thid < 5 && loadedFlags[thid])
						startScript(thid);
				}
				break;
			}
			case 37 : { // stop a thread
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 0)
						runningFlags[this.currentScript] = false;
					else if (thid < 5 && loadedFlags[thid])
						runningFlags[thid] = false;
				}
				break;
			}
			case 38 : { // unload a thread
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 0)
						this.unloadScript(this.currentScript);
					else if (thid < 5 && loadedFlags[thid])
						this.unloadScript(thid);
				}
				break;
			}
			case 39 : { // resume a paused thread
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 0)
						pausedFlags[this.currentScript] = false;
					else if (thid < 5 && loadedFlags[thid])
						pausedFlags[thid] = false;
				}
				break;
			}
			case 40 : { // call a function of another script
				// Expects, from the top down: a pair restored unchanged, a value restored as an
				// int, the target handle, the function index, the argument count, and then the
				// arguments with the last one on top. Any failed check ends the opcode.
				popValue(currentScript, false);
				int faultTrace = popBuffer[currentScript << 1];
				int faultThd = popBuffer[(currentScript << 1) + 1];
				popValue(currentScript, false);
				int lastAssert = popBuffer[(currentScript << 1) + 1];
				popValue(currentScript, false);
				int callThreadID = popBuffer[(currentScript << 1) + 1];
				if ((callThreadID & ~0xdffff) == 0)
					break;
				int callScript = callThreadID & 0xffff;
				if (currentScript == callScript)
					break;
				if (!loadedFlags[callScript])
					break;
				popValue(currentScript, false);
				int value = popBuffer[(currentScript << 1) + 1];
				if (value < 0 || value >= functionTable[callScript].length / 3)
					break;
				popValue(currentScript, false);
				int argc = popBuffer[(currentScript << 1) + 1];
				int tmp2 = functionTable[callScript][value * 3 + 1];
				// The count must fit in callArgs, which allows at most 10, and must equal the
				// target function's parameter count.
				if (argc < 0 || argc > (this.callArgs.length - 1) >> 1)
					break;
				if (argc != tmp2)
					break;
				this.callArgs[0] = argc;
				// Arguments come off the stack last first, so they are stored from the highest
				// index down.
				for (int tag = argc; --tag >= 0;) {
					popValue(currentScript, false);
					this.callArgs[1 + (tag << 1)] = popBuffer[currentScript << 1];
					this.callArgs[1 + (tag << 1) + 1] = popBuffer[(currentScript << 1) + 1];
				}
				callFunction(callScript, value);
				pushValue(currentScript, 0, lastAssert);
				pushValue(currentScript, faultTrace, faultThd);
				this.states[this.currentScript*7+3]-= (argc + 3) << 1;
				break;
			}
			case 41 : { // run a function of another script
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xdffff) != 0)
				{
					int thid = handle & 0xffff;
					if (thid < 5 && thid >= 0 && loadedFlags[thid])
					{
						loadOperand(1);
						this.callArgs[0] = 0;
						callFunction(thid, toInt(operandType, operandValue));
					}
				}
				break;
			}
			case 42 : { // allocate a memory block (handles carry 0xfff10000)
				if (memory == null)
					break;
				int slot = -1;
				// The first empty slot is used. With no free slot nothing is allocated and the
				// result register keeps its value.
				for (int i = -1; ++i < memory.length;)
				{
					if (memory[i] == null)
					{
						slot = i;
						break;
					}
				}
				if (slot != -1)
				{
					loadOperand(0);
					int size = toInt(operandType, operandValue);
					memory[slot] = new int[size];
					resultRegs[0] = 0;
					resultRegs[1] = 0xfff10000 | slot;
				}
				break;
			}
			case 43 : { // free a memory block
				if (memory == null)
					break;
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				// Memory handles are tested against the mask 0xeffff, and their low 16 bits give
				// the block slot.
				if ((handle & ~0xeffff) != 0)
				{
					int slot = handle & 0xffff;
					if (slot >= 0 && slot < memory.length)
					{
						memory[slot] = null;
						System.gc();
					}
				}
				break;
			}
			case 44 :
			case 45 :
				loadOperand(0);
				toInt(operandType, operandValue);
				break;
			case 46 : { // read from a memory block
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xeffff) != 0)
				{
					int slot = handle & 0xffff;
					loadOperand(1);
					int index = toInt(operandType, operandValue);
					// Reads and writes alike ignore indexes outside the block.
					if (index >= 0 && index < memory[slot].length)
					{
						resultRegs[currentScript << 1] = 0;
						resultRegs[(currentScript << 1) + 1] = memory[slot][index];
					}
				}
				break;
			}
			case 47 : { // write to a memory block
				loadOperand(0);
				int handle = toInt(operandType, operandValue);
				if ((handle & ~0xeffff) != 0)
				{
					int slot = handle & 0xffff;
					loadOperand(1);
					int index = toInt(operandType, operandValue);
					if (index >= 0 && index < memory[slot].length)
					{
						loadOperand(2);
						int v = toInt(operandType, operandValue);
						memory[slot][index] = v;
					}
				}
				break;
			}
			case 48 : // create the memory table
				if (memory != null)
					break;
				loadOperand(0);
				memory = new int[toInt(operandType, operandValue)][];
				break;
			case 49 : // release the memory table
				if (memory == null)
					break;
				for (int i = -1; ++i < memory.length;)
					memory[i] = null;
				memory = null;
				System.gc();
				break;
		}
	}

	/**
	 * Writes to the place named by operand 0 of the current instruction: kind 3 is a variable,
	 * kind 4 an indexed variable and kind 8 the result register. A type of -1 keeps the existing
	 * type slot and replaces only the value.
	 */
	private final void storeResult(int mark , int type, int value) {
		int thidarg0;
		switch (code[currentScript][states[this.currentScript*7+0]][2]) {
			case 3 :
				thidarg0 = states[this.currentScript*7+0];
				thidarg0 = (code[currentScript][thidarg0][3] & 0xFF) << 24
						| (code[currentScript][thidarg0][4] & 0xFF) << 16
						| (code[currentScript][thidarg0][5] & 0xFF) << 8
						| code[currentScript][thidarg0][6] & 0xFF;

				thidarg0 = encodeAddress(thidarg0);
				if (type != -1)
					this.valueStack[currentScript][(thidarg0 >> 16)] = type;
				this.valueStack[currentScript][(thidarg0 & 0xFFFF)] = value;
				break;
			case 4 :
				thidarg0 = readShortOperand(0);
				thidarg0 = encodeAddress(thidarg0);
				if (type != -1)
					this.valueStack[currentScript][(thidarg0 >> 16)] = type;
				this.valueStack[currentScript][(thidarg0 & 0xFFFF)] = value;
				break;
			case 8 :
				if (type != -1)
					resultRegs[currentScript << 1] = type;
				resultRegs[(currentScript << 1) + 1] = value;
				break;
		}
	}

	private final void loadOperand(int i) {
		// Operand i starts at byte 2 + 5i, computed here as (i << 2) + i.
		int tmp = 2 + (i << 2) + i;
		int paramType = code[currentScript][states[this.currentScript*7+0]][tmp];
		// Kind 3 reads a variable by index, kind 4 a variable at base plus index, and kind 8 the
		// result register. Any other kind is an immediate whose kind byte becomes its type: 0 for
		// an int, 2 for a string table index.
		switch (paramType) {
			case 3 :
				int thdTmp3 = states[this.currentScript*7+0];
				tmp = 2 + (i * 5);
				int thidarg = (code[currentScript][thdTmp3][tmp + 1] & 0xFF) << 24
						| (code[currentScript][thdTmp3][tmp + 2] & 0xFF) << 16
						| (code[currentScript][thdTmp3][tmp + 3] & 0xFF) << 8
						| code[currentScript][thdTmp3][tmp + 4] & 0xFF;
				thidarg = encodeAddress(thidarg);
				operandType = valueStack[currentScript][(thidarg >> 16)];
				operandValue = valueStack[currentScript][(thidarg & 0xFFFF)];
				break;
			case 4 :
				int thidarg0 = readShortOperand(i);
				thidarg0 = encodeAddress(thidarg0);
				operandType = valueStack[currentScript][(thidarg0 >> 16)];
				operandValue = valueStack[currentScript][(thidarg0 & 0xFFFF)];
				break;
			case 8 :
				operandType = resultRegs[currentScript << 1];
				operandValue = resultRegs[(currentScript << 1) + 1];
				break;
			default :
				int pc = states[this.currentScript*7+0];
				operandType = paramType;
				tmp = 2 + i * 5;
				operandValue = (code[currentScript][pc][tmp + 1] & 0xFF) << 24
						| (code[currentScript][pc][tmp + 2] & 0xFF) << 16
						| (code[currentScript][pc][tmp + 3] & 0xFF) << 8
						| code[currentScript][pc][tmp + 4] & 0xFF;
				break;
		}
	}

	// packs the type slot (high half) and value slot (low half) of a variable; negative indexes are frame-relative
	private final int encodeAddress(int idx) {
		// Global index 3 maps to type slot 6 and value slot 7. Frame-relative index -1 with frame
		// base 20 maps to value slot 18 and type slot 19, matching the value-then-type order of
		// pushValue.
		if (idx < 0) 
		{
			int shadow = this.states[this.currentScript*7+3] - (-idx << 1);
			return ((shadow + 1) << 16) | shadow;
		}
		int shadow = idx * 2;
		return (shadow << 16) | (shadow + 1);
	}

	private final int toInt(int type, int value) {
		switch (type) {
			case 0 :
				return value;
			case 2 :
				// String text is parsed as a decimal int, and non-numeric text throws
				// NumberFormatException; any other type gives 0.
				return Integer.parseInt(strings[currentScript][value << 1]);
		}
		return 0;
	}

	// base index plus the value of an index variable
	private final int readShortOperand(int i) {
		int tmp;
		tmp = 2 + (i * 5);
		int type3 = code[currentScript][states[this.currentScript*7+0]][tmp + 1];
		int type4 = code[currentScript][states[this.currentScript*7+0]][tmp + 2];
		int value3 = code[currentScript][states[this.currentScript*7+0]][tmp + 3];
		int value4 = code[currentScript][states[this.currentScript*7+0]][tmp + 4];
		// The base comes from bytes 1-2 and the index variable from bytes 3-4, both as signed
		// 16-bit values, and the index variable's value slot is read. A negative base subtracts
		// the index, so base -2 with index value 1 gives -3, one frame-relative slot further down.
		short iWPar2 = (short) ((type3 & 0xff) << 8 | type4 & 0xff);
		int idx = encodeAddress((short) ((value3 & 0xff) << 8 | value4 & 0xff))
				& 0xFFFF;
		int shadow;
		shadow = valueStack[currentScript][idx];
		if (iWPar2 < 0) {
			return iWPar2 - shadow;
		}
		return iWPar2 + shadow;
	}

	private final String toStr(int type, int value) {
		switch (type) {
			case 0 :
				return String.valueOf(value);
			case 2 :
				return strings[currentScript][value << 1];
		}
		return "";
	}

	private final void setString(int idx, String newstr) {
		strings[currentScript][idx << 1] = newstr;
	}

	private final void reserveStack(int thid, int incr) {
		// Also moves the frame base to the new top, so later frame-relative addresses count down
		// from here.
		states[thid*7+2]+= incr;
		this.states[thid*7+3]= this.states[thid*7+2];
	}

	private final void pushValue(int thid2, int type2, int value2) {

		// The push is dropped when fewer than three free ints remain; with length 512 and top 510
		// nothing is written.
		if (states[thid2*7+2]+ 2 >= valueStack[thid2].length) 
		{
			return;
		}
		this.valueStack[thid2][this.states[thid2*7+2]++] = value2;
		this.valueStack[thid2][this.states[thid2*7+2]++] = type2;
	}

	private final void popValue (int thid3, boolean peek)
	{
		// With peek set, nothing is popped when the frame base lies above the top minus 2, that
		// is, when no pair sits above the frame.
		if (peek && states[thid3*7+3]> states[thid3*7+2]- 2)
		{
			return;
		}

		popBuffer[thid3 << 1] = this.valueStack[thid3][(--states[thid3*7+2])];
		popBuffer[(thid3 << 1) + 1] = this.valueStack[thid3][(--states[thid3*7+2])];
	}


	private int getIntArg(int argIdx)
	{

		// Arguments sit below the top in order. With 3 arguments and top 20, argument 0 has its
		// value at 14 and type at 15, and argument 2 at 18 and 19.
		int sp = states[this.currentScript*7+2];
		int type = this.valueStack[this.currentScript][sp
		- ((argCounts[currentScript] - argIdx) << 1) + 1];
		int value = this.valueStack[this.currentScript][sp
		- ((argCounts[currentScript] - argIdx) << 1)];
		switch (type) {
			case 0 :
				return value;
			case 2 :
				return Integer.parseInt(this.strings[this.currentScript][value << 1]);
		}
		return 0;
	}

	// always reads the first argument of the current host call
	private String getStringArg(int argIdx) {
		int sp = states[this.currentScript*7+2];
		int argCount = argCounts[currentScript];
		int type = this.valueStack[this.currentScript][sp - (argCount << 1)
				+ 1];
		if (type == 0) {
			return String.valueOf(this.valueStack[this.currentScript][sp
					- (argCount << 1)]);
		}
		else if (type == 2)
		{
			return strings[currentScript][valueStack[currentScript][(sp - (argCount << 1))] << 1];
		}
		return "";
	}

	// stores a string with a reference count and makes it the current result
	private void addString(String strs) {
		int index = -1;
		// Reuses the first freed text slot; otherwise the table grows by one pair at its end, so
		// with all 4 pairs in use, length 8 becomes 10 and the string gets index 4.
		for (int n = -1; ++n < this.strings[currentScript].length >> 1;) {
			if (strings[currentScript][n << 1] == null) {
				strings[currentScript][n << 1] = strs;
				strings[currentScript][(n << 1) + 1] = "0";
				index = n;
				break;
			}
		}
		if (index == -1) {
			String[] grown = new String[strings[currentScript].length + 2];
			System.arraycopy(strings[currentScript], 0, grown, 0,
					strings[currentScript].length);
			strings[currentScript] = grown;
			index = (strings[currentScript].length >> 1) - 1;
			strings[currentScript][index << 1] = strs;
			strings[currentScript][(index << 1) + 1] = "0";
		}
		// The previous string result loses one reference, and its text is freed at zero so that a
		// later addString can reuse the slot; the new string's count then rises by one.
		if (resultRegs[currentScript << 1] == 2) {
			int refIndex = resultRegs[(currentScript << 1) + 1];
			int refCount = Integer
					.parseInt(strings[currentScript][(refIndex << 1) + 1]);
			refCount--;
			if (refCount == 0)
				strings[currentScript][refIndex << 1] = null;
			strings[currentScript][(refIndex << 1) + 1] = "" + refCount;
		}
		int refCount = Integer
				.parseInt(strings[currentScript][(index << 1) + 1]);
		refCount++;
		strings[currentScript][(index << 1) + 1] = "" + refCount;
		resultRegs[currentScript << 1] = 2;
		resultRegs[(currentScript << 1) + 1] = index;
	}

	private void setResult(int v) {
		resultRegs[currentScript << 1] = 0;
		resultRegs[(currentScript << 1) + 1] = v;
	}

	/**
	 * Frees a slot's code, stack, strings and function tables so readScript can use the slot
	 * again; hasMain, states and images keep their values.
	 */
	public final void unloadScript(int iscript) {
		idle = true;
		this.valueStack[iscript] = null;
		loadedFlags[iscript] = false;
		runningFlags[iscript] = false;
		for (int t = -1; ++t < this.code[iscript].length;)
			this.code[iscript][t] = null;
		this.code[iscript] = null;
		this.strings[iscript] = null;
		this.functionNames[iscript] = null;
		this.functionTable[iscript] = null;
		System.gc();
	}

}
