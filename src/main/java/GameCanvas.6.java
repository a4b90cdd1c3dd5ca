import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {
	// GameCanvas 类是整个游戏的界面显示和事件响应类

	public static final String version = "build-1.20".substring("build-1.20".indexOf(45) + 1);
	public static int frameRate = 90;
	public static String statusText = "0";
	public static final Font font = Font.getFont(64, 0, 8);		// 字体
	public static final byte fontHeight = (byte) font.getHeight();		// 字符高度
	public static final byte charWidth = (byte) font.charWidth('\u7e41');	// 字符宽度
	public static ImagePack[] panels = new ImagePack[9];
	public static Image backgroundImage;
	public static Image iconImage;
	public static Sprite mainMenu2;
	public static ImagePack assetBank = new ImagePack();
	public static ImagePack currentPanel;
	static MusicPlayer dialogBox;
	byte countdownSeconds = 0;
	public static Sprite dialog;
	public static Sprite assetsAlt;
	public static Sprite accountLink;
	public byte focusIndex2;
	public static boolean paused;		    // 暂停标志
	public static boolean busy5;
	public static boolean chatVisible;
	public static boolean flagB;
	public static boolean busy;
	public static boolean dialogOpen; // 对话框标志
	public static boolean countdownActive;
	public static boolean confirmOpen;
	public static boolean confirmOpen2;
	public static boolean giftOpen;
	public static boolean bulkOpen;
	private static boolean firstRun = true;
	public static boolean busy2;
	public static boolean editing;
	public static boolean confirmOpen3;
	public static boolean busy3;
	private static boolean logEnabled;
	public static boolean animating;
	public static boolean confirmed;
	private static boolean bannerShown;
	public static boolean attachPending;
	public static boolean actionPending;
	public static boolean overlayShown;
	public static boolean dirty;
	private static boolean commError;
	public static boolean flagX;
	public static int highlightX;
	public static int highlightY;
	public static int tickCounter;
	public boolean needsRedraw = true;
	public static int currentScreen = -1;		// 当前屏幕
	protected static MIDlet midlet; // midlet对像引用
	private static boolean runAgain;
	static GameCanvas instance;		// 游戏界面实例
	static GameMessageHandler connection;		// 消息处理对象
	private static ScriptVm menuHandler;
	static TileMap mapA;		// 地图对象引用
	static PlayerUnit player;
	static byte maxPanel = 0;
	private static byte focusedRow;
	static boolean mailOpen = false;
	private byte cursorIndex;
	TextField nameField;
	TextField passwordField;
	TextField confirmField;
	ChoiceGroup choiceGroup1;		    // 选择组件
	String account = "";
	byte[] byteValues;
	private String[] fieldLabels;
	private String[] fieldValues;
	private byte itemCount3;
	short cursor;
	byte focusIndex;
	byte choiceIndex;
	private byte dragX;
	private byte dragY;
	byte cursorRow;
	private String[] dialogLines;
	public String pendingCmd = "";
	private byte dirFlag;
	private byte dialogType = 0;
	public int selectedItem;
	public String guildName;
	int actionCode; // 消息代号
	public byte dialogTimer = 0;
	public short itemId;
	public int actionCode2;
	byte buffCount = 0;
	public PageController mainMenu;
	public PageController chatPanel;
	public PageController infoView;
	String[] labelsA;
	String[] names;
	public String groupId = "";
	public byte actionType = 4;
	public static Vector activeSessions = new Vector(); // 充值数据
	public int coinCount;
	public int gold;
	Effect[] items;
	public int[] codes;
	public String[] goodsNames;
	public int[] goodsPrices;
	private byte errorCode;
	int[] itemCounts = new int[2];
	int[] attachmentValues = new int[12];
	byte[] itemGaugeValue = new byte[12];
	byte[] flagBuf = new byte[12];
	byte[] itemIds2 = new byte[12];
	short[] itemQuantities = new short[12];
	public String[] slotNames = new String[16];
	int attachmentFee;
	int auctionId;
	int countA;
	int[] equipSlots;
	int[] amountBuf;
	private int listOffset;
	private int quantity;
	private int balance;
	private String[] menuLabels;
	private byte menuIndex;
	private byte listScroll;
	private byte actionOffset;

	protected final void handleKey(int keyCode) {
		PanelPainter.scrollReset = true;
		dialogTimer = 0;
		highlightX = 0;
		highlightY = 0;
		if (commError) {
			// 网络异常时的选择菜单
			if (keyCode == 8192) {
				if (--cursorIndex < 0) {
					cursorIndex = (byte) (UiTextTables.reconnectLabels.length - 1);
					return;
				}
			} else if (keyCode == 16384) {
				if (++cursorIndex > UiTextTables.reconnectLabels.length - 1) {
					cursorIndex = 0;
					return;
				}
			} else if (keyCode == 131072) {
				switch (cursorIndex) {
				case 0:
					connection.reconnect();
					break;

				case 1:
					switchScreen(1);
					break;

				case 2:
					try {
						((MIDlet) GameApp.instance).platformRequest("http://wap.portal.example");
					} catch (Exception e) {
					}
					break;
				}

				commError = false;
				GameLoader.busy = false;
				GameLoader.threadStarted = false;
				GameLoader.waitTicks = 0;
			}
			return;
		}

		if (paused || GameLoader.threadStarted) {
			return;
		}

		if (player != null && (player.hasState(10) || player.hasState(11)) && currentScreen == 4 && !
				busy && !bannerShown) {
			switch (keyCode) {
			case 2:
				busy5 = true;
				chatPanel.current().reset();
				switchScreen(23);
				return;

			case 2048:
				connection.forwardRequest(connection, "S:14584");
				break;
			}
			return;
		}

		if (player != null) {
			player.handleKey(keyCode);
		}

		if (bannerShown) {
			handleBannerKey(keyCode);
			if (keyCode == 2 && flagB && currentScreen != 4 && currentScreen != 23 &&
					currentScreen != 24 && !animating && Display.getDisplay(midlet).getCurrent() == instance) {
				resetState();
				overlayShown = false;
				bannerShown = false;
			}
			return;
		}

		if (busy && !animating && !logEnabled && (currentScreen == 21 &&
				dialogType != 2 || currentScreen != 21)) {
			// 有对话框时按下左键、右键相应操作
			switch (keyCode) {
			case 131072:
				if (dialogType == 0) {
					busy = false;
					if (countA == 1 && currentScreen == 39 && balance <= 0) {
						showChoiceDialog("\u60a8\u5f53\u524d\u7684\u5143\u5b9d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u7acb\u5373\u5145\u503c?", new String[] {
								"\u786e\u5b9a", "\u53d6\u6d88"
						});
						return;
					}
					if (!pendingCmd.equals("")) {
						connection.forwardRequest(connection, "S:1" + pendingCmd);
						pendingCmd = "";
						paused = true;
						return;
					}
				}
				break;
			case 262144:
				busy = false;
				dialogLines = null;
				switch (dialogType) {
				case 0:
					busy = false;
					if (countA == 1 && currentScreen == 39 && balance <= 0) {
						showChoiceDialog("\u60a8\u5f53\u524d\u7684\u5143\u5b9d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u7acb\u5373\u5145\u503c?", new String[] {
								"\u786e\u5b9a", "\u53d6\u6d88"
						});
						return;
					}
					if (!pendingCmd.equals("")) {
						connection.forwardRequest(connection, "S:1" + pendingCmd);
						pendingCmd = "";
						paused = true;
					}
					break;

				case 1:
					mapA.tileCache.clear();
					mapA.objects.removeAllElements();
					mapA.imageCache.clear();
					saveString("/cover/cover.sse");
					if (player.hasState(1) && buffCount > 0) {
						connection.forwardRequest(connection, "S:12904");
					}
					ResourceCache.close();
					connection.shutdown();
					GameLoader.phase = -1;
					break;

				case 2: // 对话框类型：确认回调
					switch (currentScreen) {
					case 1:
						runAgain = true;
						run();
						return;

					case 4:
						for (byte slot = 0; slot < mapA.labelCount; slot++) {
							if (byteValues[slot] == 0 && isWithinRange(
									mapA.labelTiles[slot] % mapA.cols * 24 + 12,
									mapA.labelTiles[slot] / mapA.cols * 24 + 24, 24)) {
								GameLoader.startLoad(true);
								GameLoader.setProgress(0);
								connection.select(slot);
								mapA.labelCount = 0;
								actionCode2 = 0;
								return;
							}
						}
						return;

					case 9:
						switch (menuIndex) {
						case 1:
							connection.requestRoles();
							return;

						case 2:
							giftOpen = true;
							connection.sendSelection(names[choiceIndex]);
							GameLoader.phase = 5;
							GameLoader.startLoad(true);
							break;
						}
						break;

					case 30:
						confirmOpen3 = false;
						connection.confirm();
						break;

					case 35:
						if (focusIndex == 3) {
							connection.forwardRequest(connection,
									"S:13101&4&" + selectedItem);
							resetState();
						} else {
							connection.respond((byte) 1);
						}
						break;

					case 36:
						showScreen(24);
						break;

					case 37:
					case 38:
						attachmentFee = 0;
						handleMailAction();
						break;

					case 39: {
						int maxPage = Math.max(3, equipSlots.length / 9 + (
								equipSlots.length % 9 > 0 ? 1 : 0));
						if (quantity > 0) {
							String command;
							if (menuIndex == 2) {
								command = "S:13306&" + auctionId + "&" +
										equipSlots[listOffset] + "&" + quantity +
										"&" + nameField.getString().trim();
								connection.forwardRequest(connection, command);
								break;
							}
							if (menuIndex == 0) {
								if (cursorRow < maxPage) {
									command = "S:13301&" + auctionId + "&" +
											equipSlots[listOffset] + "&" +
											quantity;
								} else {
									command = "S:13302&" +
											items[listOffset].uid + "&" +
											quantity;
								}
								busy2 = true;
								connection.forwardRequest(connection, command);
								break;
							}
						}
						return;
					}

					case 50:
						connection.commit();
						GameLoader.startLoad(false);
						break;

					case 60:
						if (cursor == 0 && !confirmOpen3) {
							connection.forwardRequest(connection,
									"S:14401&0&" + amountBuf[5]);
						} else {
							connection.forwardRequest(connection,
									"S:14507&0&" + amountBuf[5]);
						}
						break;

					case 118:
						openPanel((byte) 10);
						break;

					case 160: {
						int first = Integer.parseInt(
								activeSessions.elementAt(0).toString());
						int second = Integer.parseInt(
								activeSessions.elementAt(1).toString());
						String command = activeSessions.elementAt(2).toString();
						activeSessions.removeAllElements();
						connection.forwardRequest(connection,
								"S:14300&3&" + first + "&" + second +
										"&" + command + "&" +
										nameField.getString().trim() + "&" +
										passwordField.getString().trim() + "&" +
										confirmField.getString().trim());
						break;
					}

					case 161: {
						int first = Integer.parseInt(
								activeSessions.elementAt(0).toString());
						int second = Integer.parseInt(
								activeSessions.elementAt(1).toString());
						String command = activeSessions.elementAt(2).toString();
						if (second == 1) {
							showMessage("\u60a8\u786e\u5b9a\u8981\u4e3a" + command +
											"\u5145\u503c\u5417\uff1f",
									(byte) 2);
							switchScreen(160);
							return;
						}
						activeSessions.removeAllElements();
						if (first == 38) {
							connection.forwardRequest(connection,
									"S:14300&3&" + first + "&" + second +
											"&" + command + "&" +
											choiceGroup1.getSelectedIndex());
						} else {
							connection.forwardRequest(connection,
									"S:14300&3&" + first + "&" + second +
											"&" + command + "&" +
											nameField.getString().trim() + "&" +
											passwordField.getString().trim() +
											"&" + confirmField.getString().trim());
						}
						break;
					}

					case 233:
					case 234: {
						if (itemCount3 <= 0) {
							showMessage("\u60a8\u8fd8\u672a\u6dfb\u52a0\u9009\u9879,\u8bf7\u91cd\u65b0\u6dfb\u52a0\u3002", (byte) 0);
							return;
						}
						dragX++;
						String command = "S:14574&0&" + nameField.getString().trim() +
								"&" + passwordField.getString().trim() + "&" + (int) dragX +
								"&" + fieldLabels[0] + "&" + fieldLabels[1] +
								"&" + fieldLabels[2] + "&" + fieldLabels[3] +
								"&" + fieldLabels[4];
						connection.forwardRequest(connection, command);
						resetState();
						for (int idx = 0; idx < fieldLabels.length; idx++) {
							fieldLabels[idx] = fieldValues[idx] = "";
						}
						itemCount3 = 0;
						dragY = 0;
						dragX = 0;
						break;
					}

					case 252:
						connection.forwardRequest(connection, "S:14820&0&" + nameField.getString().trim() + "&" + passwordField.getString().trim() + "&" + confirmField.getString().trim());
						break;

					default:
						return;
					}
					break;

				case 3:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + selectedItem);
					break;

				case 4:
					if (actionCode == 2116) {
						itemId = 0;
					}
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + guildName);
					paused = true;
					if (selectedItem == 1) {
						markWaiting(true, 2);
					}
					return;

				case 6:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + guildName);
					paused = true;
					if (selectedItem == 1) {
						markWaiting(true, 2);
					}
					break;

				case 7:
					switchScreen(3);
					break;

				case 8:
					connection.sendDefault();
					break;

				case 9:
					if (actionCode == 2116) {
						itemId = 0;
					}
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 1 + "&" + guildName);
					paused = true;
					if (selectedItem == 1) {
						markWaiting(true, 2);
					}
					break;
				}
				return;
			case 524288:
				busy = false;
				dialogLines = null;
				switch (dialogType) {
				case 0:
					busy = false;
					return;

				case 2:
					switch (currentScreen) {
					case 35:
						if (focusIndex != 3) {
							connection.respond((byte) 2);
							resetState();
							return;
						}
						break;

					case 50:
					case 118:
						resetState();
						return;

					case 160:
						activeSessions.removeAllElements();
						showTip("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u5145\u503c\u64cd\u4f5c", true);
						if (flagB) {
							resetState();
							return;
						}
						switchScreen(1);
						break;

					case 161:
						activeSessions.removeAllElements();
						showTip("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u5145\u503c\u64cd\u4f5c", true);
						if (flagB) {
							resetState();
							return;
						}
						switchScreen(1);
						return;

					case 252:
						showTip("\u4f60\u5df2\u53d6\u6d88\u4e86\u5f53\u524d\u64cd\u4f5c", true);
						resetState();
						return;
					}
					break;

				case 3:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 2 + "&" + selectedItem);
					paused = false;
					return;

				case 9:
					connection.forwardRequest(connection, "S:1" + actionCode +
							"&" + 2 + "&" + guildName);
					return;
				}
				break;
			default:
				break;
			}
			return;
		} else if (dialogOpen) {
			switch (keyCode) {
			case 8192:
				if (--dirFlag < 0) {
					dirFlag = (byte) (labelsA.length - 1);
					return;
				}
				break;

			case 16384:
				if (++dirFlag > labelsA.length - 1) {
					dirFlag = 0;
					return;
				}
				break;
			case 131072:
			case 262144:
				dialogOpen = false;
				if (currentScreen == 39) {
					if (dirFlag == 0) {
						connection.forwardRequest(connection, "S:14300");
					}
					return;
				}
				if (focusIndex2 >= 100) {
					switch (dirFlag) {
					case 0:
						Settings.applyOverrides(Tickable.presets[2]);
						Settings.restoreState(1, false);
						return;

					case 1:
						return;

					case 2:
						connection.forwardRequest(connection, "S:13800");
						return;
					}
					return;
				}
				connection.forwardRequest(connection, "S:1" + actionCode + "&" +
						selectedItem + "&" + dirFlag);
				return;
			case 524288:
				dialogOpen = false;
				break;
			}
			return;
		} else if (countdownActive) {
			return;
		} else if (logEnabled) {
			if (busy) {
				if (dialogType == 0) {
					busy = false;
				} else if (keyCode != 131072 && keyCode != 262144) {
					if (keyCode == 524288) {
						busy = false;
					}
				} else {
					String command = "S:13301&0&" + codes[errorCode] + "&" +
							quantity;
					busy = false;
					connection.forwardRequest(connection, command);
				}
				return;
			} else if (animating) {
				cursor = (byte) readNumber(keyCode);
				if (cursor > 0) {
					animating = false;
					showMessage("|23\u662f\u5426\u8d2d\u4e70[" +
							formatName(goodsNames[errorCode]) + "|23]" + cursor +
							"\u4e2a,\u5c06\u82b1\u8d39\u4f60" +
							cursor * goodsPrices[errorCode] +
							"\u4e2a\u5143\u5b9d?", (byte) 2);
				}
				return;
			} else if (actionPending) {
				if (keyCode == 131072) { // 确定
					actionPending = false;
					if (menuLabels[menuIndex].equals("\u67e5\u770b")) {
						connection.forwardRequest(connection, "S:12215&0&0&" +
								codes[errorCode]);
					} else if (menuLabels[menuIndex].equals("\u8d2d\u4e70")) {
						if (gold <= 0) {
							showTip("\u4f60\u8eab\u4e0a\u6ca1\u6709\u5143\u5b9d,\u65e0\u6cd5\u8d2d\u4e70\u70ed\u9500\u4ea7\u54c1,\u8bf7\u5230\u5b98\u65b9\u5145\u503c!", true);
						} else {
							int num = gold / goodsPrices[errorCode];
							if (num > 99) {
								num = 99;
							}
							askNumber("\u8bf7\u8f93\u5165\u4f60\u8981\u8d2d\u4e70\u7684\u6570\u91cf:",
									"\u4f60\u8eab\u4e0a\u6ca1\u6709\u5143\u5b9d,\u65e0\u6cd5\u8d2d\u4e70\u70ed\u9500\u4ea7\u54c1,\u8bf7\u5230\u5b98\u65b9\u5145\u503c!", num);
						}
					}
				} else {
					navigateMenu(keyCode);
				}
				return;
			} else {
				// 列表至少 8 项，多出的项按实际数量
				int slotCount = 8;
				if (codes.length > 8) {
					slotCount = codes.length;
				}
				switch (keyCode) {
				case 8192:
				case 16384:
				case 524288:
					// 关闭列表，继续由当前界面处理按键
					logEnabled = false;
					break;

				case 32768:
					if (--errorCode < 0) {
						errorCode = (byte) slotCount;
					}
					tickCounter = 0;
					needsRedraw = true;
					return;

				case 65536:
					if (++errorCode > slotCount) {
						errorCode = 0;
					}
					tickCounter = 0;
					needsRedraw = true;
					return;

				case 131072:
				case 262144:
					if (errorCode < codes.length) {
						showMenu(new String[] {
								"\u67e5\u770b", "\u8d2d\u4e70"
						}, -1);
					}
					return;

				default:
					return;
				}
			}
		}

		switch (currentScreen) {
		case -100:
			menuHandler.handleKey(keyCode);
			break;
		case 0:
			switchScreen(13);
			break;

		case 1:
			if (!flagX) {
				switch (keyCode) {
				case 8192:
				case 32768:
					if (--cursor < 0) { // 向上循环
						cursor = (byte) (UiTextTables.menuEntries.length - 1);
					}
					break;

				case 16384:
				case 65536:
					if (++cursor > UiTextTables.menuEntries.length - 1) { // 向下循环
						cursor = 0;
					}
					break;

				case 131072:
				case 262144:
					new StringBuffer().append("menuIndex=").append(cursor).toString();
					switch (cursor % UiTextTables.menuEntries.length) {
					case 0:
						if (loadAccount()) {
							chatVisible = true;
							confirmOpen2 = true;
							GameLoader.phase = 3;
							GameLoader.startLoad(true);
							switchScreen(112);
							break;
						}
						showMessage("\u5feb\u901f\u767b\u9646\u5931\u8d25,\u8bf7\u9009 \u2018\u767b\u9646\u6e38\u620f\u2019 \u8fdb\u884c\u767b\u9646\uff01", (byte) 0);
						cursor = 1;
						break;

					case 1:
						chatVisible = false;
						switchScreen(112);
						break;

					case 2:
						switchScreen(111);
						break;

					case 3:
						loadAccount();
						connection.forwardRequest(connection, "S:14302&0&" +
								account + "&" + connection.mode);
						paused = true;
						busy3 = true;
						break;

					case 4:
						switchScreen(3);
						break;

					case 5:
						switchScreen(5);
						break;

					case 6:
						openPanel((byte) 26);
						break;

					case 7:
						showMessage("\u60a8\u771f\u7684\u8981\u5173\u95ed\u6e38\u620f\u5417\uff1f", (byte) 2);
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case 2:
		case 122:
			handleScreen2Key(keyCode);
			break;

		case 3:
		case 53:
			switch (keyCode) {
			case 524288:
				switchScreen(1);
				break;
			}
			break;

		case 4:
			if (player.hasAltControls()) {
				handleAltMapKey(keyCode);
				return;
			}
			handleMapKey(keyCode);
			break;

		case 5:
			handleListKey(keyCode, true);
			break;

		case 8:
			handleScreen8Key(keyCode);
			break;

		case 9:
			handleRoleKey(keyCode);
			break;

		case 11:
			switch (keyCode) {
			case 32768:
				if (--cursor < 0) {
					cursor = (byte) (UiTextTables.settingOptionValues[0].length - 1);
				}
				break;

			case 65536:
				if (++cursor > UiTextTables.settingOptionValues[0].length - 1) {
					cursor = 0;
				}
				break;

			case 131072:
			case 262144:
				if (cursor == 0) {
					connection.sendDefault();
				} else {
					connection.select(cursor <= 0 ? 0 : (int) cursor);
				}
				if (currentScreen == 5) {
					switchScreen(1);
				} else {
					switchScreen(112);
				}
				break;

			case 524288:
				if (currentScreen == 5) {
					switchScreen(1);
				} else {
					switchScreen(112);
				}
				break;
			}
			break;

		case 12:
			handleListKey(keyCode, false);
			break;

		case 13:
			switch (keyCode) {
			case 131072:
			case 262144:
				dirty = true;
				switchScreen(1);
				break;
			case 524288:
				dirty = false;
				switchScreen(1);
				break;
			}
			break;

		case 21:
			if (editing && keyCode == 524288) {
				answerRequest(actionType, groupId, false);
			} else {
				this.mainMenu.handleKey(connection, keyCode);
			}

			if (mailOpen) {
				if (chatPanel.current().lines.size() <= 0) {
					return;
				}
				switch (keyCode) {
				case 8192:
					if (--focusedRow < 0) {
						focusedRow = 0;
					}
					updateFocusedRow();
					break;

				case 16384:
					if (++focusedRow >= maxPanel) {
						focusedRow = (byte) (maxPanel - 1);
					}
					updateFocusedRow();
					break;

				case 524288: // 关闭
					mailOpen = false;
					break;
				}
			}
			break;

		case 22:
			handleScreen22Key(keyCode);
			break;

		case 23:
			handleScreen23Key(keyCode);
			break;

		case 24:
			if (firstRun) {
				infoView.handleKey(connection, keyCode);
			}
			break;
		case 30:
			handleScreen30Key(keyCode);
			break;
		case 35:
			handleTradeKey(keyCode);
			break;
		case 36:
			if (actionPending) {
				if (keyCode != 131072 && keyCode != 262144) {
					navigateMenu(keyCode);
					break;
				}
				actionPending = false;
				switch (menuIndex) {
				case 0:
					openPanel((byte) 9);
					break;

				case 1:
					connection.forwardRequest(connection, "S:12202&1");
					break;

				case 2:
					askNumber("\u8bf7\u8f93\u5165\u4f60\u8981\u53d1\u9001\u7684\u91d1\u989d:",
							"\u60a8\u8eab\u4e0a\u7684\u91d1\u989d\u4e0d\u8db3.",
							coinCount);
					break;

				case 3:
					paused = true;
					connection.forwardRequest(connection, "S:12214&4");
					break;

				case 4:
					slotNames[3] = "\u65e0";
					attachmentValues[0] =
							itemQuantities[0] =
									flagBuf[0] = 0;
					break;

				case 5:
					if (slotNames[0].equals("")) {
						showTip("\u4fe1\u4ef6\u7684\u4e3b\u9898\u4e0d\u80fd\u4e3a\u7a7a.", true);
						break;
					}
					connection.sendMail();
					break;
				}
				break;
			}
			if (animating) {
				int amount = readNumber(keyCode);
				if (attachPending && amount >= 0) {
					int eIdx = pickSlot(131072);
					attachmentValues[0] = items[eIdx].uid;
					slotNames[3] = items[eIdx].label;
					itemGaugeValue[0] = items[eIdx].gauge;
					flagBuf[0] = items[eIdx].flag;
					itemIds2[0] = items[eIdx].subType;
					itemQuantities[0] = (short) amount;
					attachPending = false;
					animating = false;
					break;
				}
				if (amount >= 0) {
					itemCounts[0] = amount;
					animating = false;
				}
				break;
			}
			if (attachPending) {
				int eIdx = pickSlot(keyCode);
				if (eIdx >= 0 && items != null && eIdx <
						items.length && items[eIdx].uid > 0) {
					if (keyCode == 131072) {
						connection.forwardRequest(connection, "S:12215&0&1&" +
								items[eIdx].uid);
						break;
					}
					if (items[eIdx].bindType == 3 ||
							items[eIdx].bindType == 0) {
						showMessage("\u8be5\u7269\u54c1\u5df2\u7ed1\u5b9a,\u65e0\u6cd5\u6dfb\u52a0\u9644\u4ef6", (byte) 0);
					} else if (items[eIdx].amount == 0 || items[eIdx].amount ==
							1) {
						attachmentValues[0] = items[eIdx].uid;
						slotNames[3] = items[eIdx].label;
						itemGaugeValue[0] = items[eIdx].gauge;
						flagBuf[0] = items[eIdx].flag;
						itemIds2[0] = items[eIdx].subType;
						itemQuantities[0] = 1;
						attachPending = false;
					} else {
						askNumber(
								"\u8bf7\u8f93\u5165\u8981\u4ea4\u6613\u7269\u54c1\u7684\u6570\u91cf:",
								"\u8981\u4ea4\u6613\u7684\u7269\u54c1\u6570\u91cf\u4e0d\u8db3.",
								items[eIdx].amount);
					}
				}
				break;
			}

			switch (keyCode) {
			case 8192:
				if (actionOffset == 0 && --focusIndex < 0) {
					focusIndex = 0;
				}
				if (focusIndex == 2 && --actionOffset < 0) {
					actionOffset = 0;
				}
				break;
			case 16384:
				if (++focusIndex > 2) {
					focusIndex = 2;
				}
				if (focusIndex == 2 && ++actionOffset > listScroll - 1) {
					actionOffset = (byte) (listScroll - 1);
				}
				break;
			case 131072:
				openPanel((byte) 9);
				break;
			case 262144:
				showMenu(UiTextTables.mailEditLabels, -1);
				break;
			case 524288:
				showMessage("\u662f\u5426\u653e\u5f03\u7f16\u8f91\u8fd9\u5c01\u4fe1\u4ef6?", (byte) 2);
				break;
			default:
				break;
			}
			break;
		case 37:
		case 38:
			if (actionPending) {
				if (keyCode != 131072 && keyCode != 262144) {
					navigateMenu(keyCode);
					break;
				}
				actionPending = false;
				if (currentScreen == 37) {
					handleMailAction();
					break;
				}
				switch (menuIndex) {
				case 0:
					if (attachmentValues[0] > 0) {
						connection.forwardRequest(connection, "S:12215&0&2&" +
								attachmentValues[0]);
					}
					break;

				case 1:
					connection.forwardRequest(connection, "S:13203&1&" +
							attachmentValues[2] + "&" +
							attachmentValues[1]);
					break;

				case 2:
					if (attachmentValues[1] == 0) {
						if (attachmentValues[2] == 0) {
							showTip("\u8fd9\u5df2\u662f\u6700\u4e0a\u9762\u7684\u4fe1\u4e86.", true);
							break;
						}
						attachmentValues[1] =
								Integer.parseInt(
										UiTextTables
												.settingOptionTable[17][Settings.values[18]]);
						attachmentValues[2]--;
					}
					connection.forwardRequest(connection, "S:13203&0&" +
							attachmentValues[2] + "&" +
							(attachmentValues[1] - 1));
					break;

				case 3:
					connection.forwardRequest(connection, "S:13203&0&" +
							attachmentValues[2] + "&" +
							(attachmentValues[1] + 1));
					break;
				default:
					break;
				}
				break;
			}
			switch (keyCode) {
			case 8192:
				if (--actionOffset < 0) {
					actionOffset = (byte) (listScroll - 1);
				}
				break;
			case 16384:
				if (++actionOffset > listScroll - 1) {
					actionOffset = 0;
				}
				break;
			case 131072:
			case 262144:
				showMenu(
						currentScreen == 37 ? UiTextTables.mailReadLabels : UiTextTables.mailActionLabels,
						-1);
				break;
			case 524288: // 返回
				connection.forwardRequest(connection,
						"S:13201&" + (currentScreen - 37));
				break;
			default:
				break;
			}
			break;
		case 39:
			handleShopKey(keyCode);
			break;
		case 40:
		case 310:
			handleScreen40Key(keyCode);
			break;

		case 41:
			if (keyCode == 524288) {
				resetState();
			}
			break;

		case 49:
			handleScreen49Key(keyCode);
			break;

		case 54:
			handleScreen54Key(keyCode);
			break;

		case 56:
			handleScreen56Key(keyCode);
			break;

		case 57:
			handleScreen57Key(keyCode);
			break;

		case 60:
			handleScreen60Key(keyCode);
			break;

		case 61:
			handleScreen61Key(keyCode);
			break;

		case 111:
			handleScreen111Key(keyCode);
			break;

		case 112:
			handleLoginKey(keyCode);
			break;

		case 113:
			moveSelection(keyCode, 4);
			switch (keyCode) {
			case 131072:
			case 262144:
				openPanel((byte) 2);
				break;
			case 524288:
				switchScreen(1);
				break;
			}
			break;

		case 121:
			handleScreen121Key(keyCode);
			break;

		case 230:
			handleScreen230Key(keyCode);
			break;

		case 232:
			handleScreen232Key(keyCode);
			break;

		case 233:
			handleOptionListKey(keyCode);
			break;

		case 234:
			handleOptionListKey(keyCode);
			break;

		case 255:
			handleScreen255Key(keyCode);
			break;

		case 300:
			handleScreen300Key(keyCode);
			break;
		default:
			break;
		}
		// 按键 2 关闭当前界面（交易界面先确认取消）
		if (keyCode == 2) {
			if (flagB && currentScreen != 4 &&
					currentScreen != 23 &&
					currentScreen != 24 && !animating) {
				if (Display.getDisplay(midlet).getCurrent() == instance) {
					if (currentScreen != 35) {
						resetState();
						overlayShown = false;
						bannerShown = false;
						return;
					}
					showMessage("\u662f\u5426\u786e\u5b9a\u8981\u53d6\u6d88\u6b64\u6b21\u4ea4\u6613\uff1f", (byte) 2);
					focusIndex = 3;
					return;
				}
			} else if (currentScreen == 4) {
				overlayShown = false;
				actionPending = false;
			}
		}
	}

}
