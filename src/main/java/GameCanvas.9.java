import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas  implements Runnable, CommandListener, IdList, Tickable, Offsets
{
    public static final String version;
    public static int frameRate;
    public static final Font font;
    public static final byte charWidth;
    public static String serverAddress;
    public static ImagePack[] panels;
    public static Image backgroundImage;
    public static Sprite dialog;
    public static Sprite accountLink;
    public static boolean paused;
    public static boolean chatVisible;
    public static boolean flagB;
    public static boolean busy;
    public static boolean dialogOpen;
    public static boolean countdownActive;
    private static boolean firstRun;
    public static boolean editing;
    public static boolean confirmOpen3;
    public static boolean animating;
    public static boolean attachPending;
    public static boolean actionPending;
    public static boolean confirmPending;
    public static boolean buildChatForm;
    public static int tickCounter;
    public boolean needsRedraw = true;
    public static int currentScreen;
    static GameMessageHandler connection;
    static PlayerUnit player;
    short cursor;
    byte focusIndex;
    byte choiceIndex;
    byte cursorRow;
    byte cursorColumn;
    public short itemId;
    String inputText = "";
    String[] names;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    public static Vector activeSessions;
    byte itemCount2;
    Effect[] items;
    int[] attachmentValues = new int[12];
    public String[] slotNames = new String[16];
    int[] equipSlots;
    String[] itemNames;
    int[] amountBuf;
    private int listOffset;
    private int quantity;
    private int balance;
    private String[] menuLabels;
    private int menuTargetId;
    private byte menuIndex;
    public static final int[] DIGIT_KEYS;

	private void handleMainKey(int key)
	  {
	    int kh = 0;
	    if (actionPending)
	    {
	      if ((key != 131072) && (key != 262144)) {
	        handleCursorKey(key);
	      } else if (menuLabels[menuIndex].equals("配点"))
	      {
	        if (confirmOpen3)
	        {
	          for (int i = 0; i < 4; i++) {
	            kh += attachmentValues[i];
	          }
	          if (kh <= 0)
	          {
	            confirmOpen3 = false;
	            actionPending = false;
	            confirmPending = false;
	            return;
	          }
	          setDialog("确定要保存属性加点吗？", (byte)2);
	        }
	        else
	        {
	          confirmOpen3 = true;
	          actionPending = false;
	          confirmPending = false;
	          return;
	        }
	      }
	      else if (menuLabels[menuIndex].equals("洗髓"))
	      {
	        connection.send(connection, "S:12811&0");
	        actionPending = false;
	        confirmPending = false;
	        return;
	      }
	      return;
	    }
	    if (focusIndex == 1) {
	      handleSideKey(key);
	    }
	    switch (key)
	    {
	    case 32768: 
	      if (!confirmOpen3)
	      {
	        focusIndex = (byte)(focusIndex - 1);
	        if (focusIndex < 0) {
	          focusIndex = 1;
	        }
	      }
	      if ((focusIndex == 0) && (confirmOpen3) && (attachmentValues[cursor] > 0))
	      {
	        attachmentValues[cursor] -= 1;
	        attachmentValues[4] += 1;
	      }
	      break;
	    case 65536: 
	      if (!confirmOpen3)
	      {
	        focusIndex = (byte)(focusIndex + 1);
	        if (focusIndex > 1) {
	          focusIndex = 0;
	        }
	      }
	      if ((focusIndex == 0) && (confirmOpen3) && (attachmentValues[4] > 0))
	      {
	        attachmentValues[cursor] += 1;
	        attachmentValues[4] -= 1;
	      }
	      break;
	    case 8192: 
	      if (confirmOpen3)
	      {
	        cursor -= 1;
	        if (cursor < 0) {
	          cursor = 3;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 16384: 
	      if (confirmOpen3)
	      {
	        cursor += 1;
	        if (cursor > 3) {
	          cursor = 0;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 131072: 
	    case 262144: 
	      if (focusIndex == 0) {
	        setList(new String[] { "配点", "洗髓" }, -1);
	      }
	      break;
	    case 524288: 
	      if (confirmOpen3)
	      {
	        confirmOpen3 = false;
	        return;
	      }
	      currentScreen = 24;
	      if (firstRun) {
	        return;
	      }
	      resetState();
	      return;
	    }
	  }

	 private void handleSimpleKey(int key)
	  {
	    switch (key)
	    {
	    case 524288: 
	      showMenuPage(1);
	      break;
	    case 8192: 
	    case 16384: 
	      wrapCursor(key, 4);
	      break;
	    default: 
	      showScreen((byte)0);
	      break;
	    }
	  }
	 private void handleListKey(int key)
	  {
	    if (itemId <= 0)
	    {
	      connection.selectOption((short)1);
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      cursor = ((short)(cursor - 1));
	      if (cursor < 0) {
	        cursor = 1;
	      }
	      break;
	    case 16384: 
	      cursor = ((short)(cursor + 1));
	      if (cursor > 1) {
	        cursor = 0;
	      }
	      break;
	    case 131072: 
	      connection.selectOption(cursor);
	    }
	  }
	 private void handleSkillKey(int key)
	  {
	    if (attachPending && (key != 262144) && (key != 131072)) {
	      resolveKey(key);
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      if (confirmOpen3)
	      {
	        cursor -= 1;
	        if (cursor < 7) {
	          cursor = 7;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 16384: 
	      if (confirmOpen3)
	      {
	        cursor += 1;
	        if (cursor > 10) {
	          cursor = 10;
	        }
	      }
	      needsRedraw=true;;
	      tickCounter=0;
	      break;
	    case 32768: 
	      if (confirmOpen3)
	      {
	        if (amountBuf[(cursor - 6)] > 0)
	        {
	          amountBuf[(cursor - 6)] -= 1;
	          amountBuf[0] += 1;
	        }
	      }
	      else if ((cursor > 0) && (cursor < 7)) {
	        cursor -= 1;
	      }
	      actionPending = false;
	      break;
	    case 65536: 
	      if (confirmOpen3)
	      {
	        if (amountBuf[0] > 0)
	        {
	          amountBuf[(cursor - 6)] += 1;
	          amountBuf[0] -= 1;
	        }
	      }
	      else if ((cursor >= 0) && (cursor < 6)) {
	        cursor += 1;
	      }
	      actionPending = false;
	      break;
	    case 131072: 
	    case 262144: 
	      if (attachPending)
	      {
	        int slot = resolveKey(131072);
	        if (items[slot].count <= 0) {
	          return;
	        }
	        if (buildChatForm) {
	          connection.send(connection, "S:14508&" + amountBuf[5] + "&" + items[slot].count + "&" + cursor);
	        } else {
	          connection.send(connection, "S:14507&3&" + amountBuf[5] + "&" + items[slot].count + "&" + cursor);
	        }
	        attachPending = false;
	        animating = false;
	        buildChatForm = false;
	        return;
	      }
	      if (actionPending)
	      {
	        actionPending = false;
	        if (menuLabels[menuIndex].equals("查看"))
	        {
	          connection.send(connection, "S:13524&2&" + equipSlots[cursor] + "&" + amountBuf[5]);
	          return;
	        }                                                                                                        
	        if (menuLabels[menuIndex].equals("开启空位"))
	        {
	          String seatName = slotNames[0].substring(0, slotNames[0].indexOf(" "));
	          setDialog("确实要增加坐骑[" + seatName + "]的技能空位吗？", (byte)2);
	          return;
	        }
	        if ((menuLabels[menuIndex].equals("替换")) || (menuLabels[menuIndex]
	          .equals("学习")))
	        {
	          paused = true;
	          connection.send(connection, "S:12214&2");
	          return;
	        }
	        if (menuLabels[menuIndex].equals("保存"))
	        {
	          if (amountBuf[0] < attachmentValues[7])
	          {
	            connection.saveMountPoints();
	            return;
	          }
	          
	        }
	        else
	        {
	          if (menuLabels[menuIndex].equals("喂食"))
	          {
	            paused = true;
	            buildChatForm = true;
	            connection.send(connection, "S:12214&3");
	            return;
	          }
	          if (menuLabels[menuIndex].equals("配点"))
	          {
	            confirmOpen3 = true;
	            cursor = 7;
	          }
	          else if (menuLabels[menuIndex].equals("重置"))
	          {
	            setDialog("使用忘忧草可使您的坐骑点数重置，是否使用？", (byte)2);
	          }
	        }
	        return;
	      }
	      if ((cursor == 0) && (!confirmOpen3))
	      {
	        setList(new String[] { "重置", "配点" }, -1);
	      }
	      else if (cursor == 1)
	      {
	        setList(new String[] { "查看" }, -1);
	      }
	      else if (cursor < 7)
	      {
	        if (attachmentValues[cursor] == -1) {
	          setList(new String[] { "开启空位" }, -1);
	        } else if (attachmentValues[cursor] > 0) {
	          setList(new String[] { "查看", "替换" }, -1);
	        } else {
	          setList(new String[] { "学习" }, -1);
	        }
	      }
	      else if ((cursor >= 7) && (confirmOpen3))
	      {
	        setList(new String[] { "保存" }, -1);
	      }
	      break;
	    case 524288: 
	      if (attachPending)
	      {
	        attachPending = false;
	        buildChatForm = false;
	        break;
	      }
	      if (actionPending)
	      {
	        actionPending = false;
	        return;
	      }
	      if (confirmOpen3)
	      {
	        confirmOpen3 = false;
	        if (cursor >= 7)
	        {
	          cursor = 0;
	        }
	        amountBuf[0] = attachmentValues[7];
	        for (int i = 1; i < 5; i++) {
	          amountBuf[i] = 0;
	        }
	        return;
	      }
	      currentScreen = 24;
	      if (firstRun) {
	        return;
	      }
	      resetState();
	      return;
	    }
	    if (actionPending && ((key != 131072) || (key != 262144))) {
	      handleCursorKey(key);
	    }
	  }
	 private void handleCursorKey(int key) {
		    switch (key)
		    {
		    case 8192: 
		      menuIndex = (byte)(menuIndex - 1);
		      if (menuIndex < 0) {
		        menuIndex = (byte)(menuLabels.length - 1);
		      }
		      break;
		    case 16384: 
		      menuIndex = (byte)(menuIndex + 1);
		      if (menuIndex > menuLabels.length - 1) {
		        menuIndex = 0;
		      }
		      break;
		    case 524288: 
		      actionPending = false;
		      confirmPending = false;
		    }
		  }
	 private void handleRoleKey(int key)
	  {
	    if (actionPending)
	    {
	      if ((key == 131072) || (key == 262144))
	      {
	        actionPending = false;
	        switch (menuIndex)
	        {
	        case 0: 
	          connection.selectRole(names[choiceIndex]);
	          GameLoader.phase_initial = 5;
	          GameLoader.startLoad(true);
	          GameLoader.tip_initial = "正在载入玩家数据";
	          break;
	        case 1: 
	          setDialog("确定删除这个角色吗?", (byte)2);
	          actionPending = false;
	          break;
	        case 2: 
	          setDialog("是否复位当前角色?复位后角色将出现在当前地图的复活点处", (byte)2);
	          actionPending = false;
	        }
	      }
	      else
	      {
	        handleCursorKey(key);
	      }
	      if ((key == 8192) || (key == 16384)) {
	        setDialogText(UiText.refineTipTexts[menuIndex], true);
	      }
	      return;
	    }
	    switch (key)
	    {
	    case 8192: 
	      choiceIndex = (byte)(choiceIndex - 1);
	      if (choiceIndex < 0) {
	        choiceIndex = (byte)(names.length - 1);
	      }
	      break;
	    case 16384: 
	      choiceIndex = (byte)(choiceIndex + 1);
	      if (choiceIndex > names.length - 1) {
	        choiceIndex = 0;
	      }
	      break;
	    case 524288: 
	      connection.setServer(serverAddress);
	      connection.disconnect();
	      GameLoader.startLoad(false);
	      break;
	    case 131072: 
	      if (names[choiceIndex].equals(""))
	      {
	        inputText = "";
	        showMenuPage(8);
	        return;
	      }
	      GameLoader.phase_initial = 5;
	      connection.selectRole(names[choiceIndex]);
	      player.country = dataA[choiceIndex];
	      player.sex = dataC[choiceIndex];
	      player.job = dataB[choiceIndex];
	      GameLoader.isRunning = false;
	      GameLoader.startLoad(true);
	      return;
	    case 262144: 
	      if ((names != null) && (names[choiceIndex] != null) && (names[choiceIndex].equals(""))) {
	        inputText = "";
	        showMenuPage(8);
	        return;
	      }
	      setList(UiText.roleMenuLabels, -1);
	      setDialogText(UiText.refineTipTexts[menuIndex], true);
	      return;
	    }
	  }
	  public final int inputDigit(int key)
	  {
	    // the first nine key codes stand for the digits 1 to 9
	    for (int i = 0; i < 9; i++) {
	      if (key == DIGIT_KEYS[i])
	      {
	        quantity = (quantity * 10 + (i + 1));
	        if (quantity > balance) {
	          quantity = balance;
	        }
	        break;
	      }
	    }
	    switch (key)
	    {
	    case 8192: 
	      quantity += 1;
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 16384: 
	      quantity -= 1;
	      if (quantity < 0) {
	        quantity = 0;
	      }
	      break;
	    case 32768: 
	      quantity += 10;
	      if (quantity == 0) {
	        quantity = 10;
	      }
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 65536: 
	      quantity -= 10;
	      if (quantity < 0) {
	        quantity = 0;
	      }
	      break;
	    case 2: 
	      // the zero key appends a 0
	      quantity *= 10;
	      if (quantity > balance) {
	        quantity = balance;
	      }
	      break;
	    case 262144: 
	      animating = false;
	      return quantity;
	    case 524288: 
	      quantity = 0;
	      animating = false;
	      return quantity;

	    }

	    return -1;
	  }
	 private void handleStorageKey(int key)
	  {
	    int productRow = items.length / 9;
	    if (items.length % 9 > 0) {
	      productRow++;
	    }
	    int selectRow = equipSlots.length / 9;
	    if (equipSlots.length % 9 > 0) {
	      selectRow++;
	    }
	    // the upper grid always spans at least three rows
	    if (selectRow < 3) {
	      selectRow = 3;
	    }
	    if (animating)
	    {
	      int mount_num = inputDigit(key);
	      if (mount_num > 0)
	      {
	        animating = false;
	        if (cursorRow >= selectRow)
	        {
	          int index = items[listOffset].name.indexOf("/n");
	          String name = items[listOffset].name;
	          if (index != -1) {
	            name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	          }
	        }
	        if (((key == 131072) || (key == 262144)) && 
	          (menuIndex == 0))
	        {
	          String str = "";
	          if (cursorRow < selectRow)
	          {
	            str = "S:16003&" + equipSlots[listOffset] + "&" + mount_num;
	          }
	          else
	          {
	            str = "S:16002&" + items[listOffset].count + "&" + mount_num + "&" + (cursorRow * 9 + cursorColumn);
	          }
	          connection.send(connection, str);
	        }
	      }
	      return;
	    }
	    if (actionPending)
	    {
	      if ((key == 131072) || (key == 262144))
	      {
	        actionPending = false;
	        String str = "";
	        String str1 = "";
	        if (menuLabels[menuIndex].equals("存放"))
	        {
	          if ((cursorRow >= selectRow) && (items != null) && (equipSlots != null))
	          {
	            short itemType = items[listOffset].tag;
	            if (itemType > 1)
	            {
	              setTimedMessage("请输入你要存放的数量:", "仓库已满.", itemType);
	              return;
	            }
	            if (itemType == 1)
	            {
	              int mount_num = 1;
	              quantity = mount_num;
	              int index = items[listOffset].name.indexOf("/n");
	              String name = items[listOffset].name;
	              if (index != -1) {
	                name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	              }
	              if (menuIndex == 0)
	              {
	                str = "S:16002&" + items[listOffset].count + "&" + mount_num + "&" + (cursorRow * 9 + cursorColumn);
	                connection.send(connection, str);
	              }
	            }
	          }
	          return;
	        }
	        if (menuLabels[menuIndex].equals("取出"))
	        {
	          if ((cursorRow < selectRow) && (equipSlots != null))
	          {
	            int itemType = amountBuf[listOffset];
	            if (itemType > 1)
	            {
	              setTimedMessage("请输入你要取出的数量:", "背包已满.", itemType);
	              return;
	            }
	            if (itemType == 1)
	            {
	              int mount_num = 1;
	              quantity = mount_num;
	              int index = itemNames[listOffset].indexOf("/n");
	              String name = itemNames[listOffset];
	              if (index != -1) {
	                name = new StringBuffer().append(name.substring(0, index)).append(name.substring(index + 2)).toString();
	              }
	              if (menuIndex == 0)
	              {
	                str1 = "S:16003&" + equipSlots[listOffset] + "&" + mount_num;
	                connection.send(connection, str1);
	              }
	            }
	          }
	          return;
	        }
	        if (cursorRow < selectRow)
	        {
	          int pos = 0;
	          String label = (String)activeSessions.elementAt(menuIndex);
	          pos = label.indexOf("/");
	          if (menuLabels[menuIndex].equals(label.substring(0, pos)))
	          {
	            str1 = "S:1" + label.substring(pos + 1) + "&" + menuTargetId;
	            connection.send(connection, str1);
	          }
	        }
	        else if (menuLabels[menuIndex].equals("查看"))
	        {
	          str1 = "S:12215&0&1&" + menuTargetId;
	          connection.send(connection, str1);
	        }
	      }
	      else
	      {
	        handleCursorKey(key);
	      }
	      return;
	    }
	    if (selectRow <= 3) {
	      selectRow = 3;
	    }
	    switch (key)
	    {
	    case 8192: 
	      cursorRow = ((byte)(cursorRow - 1));
	      if (cursorRow < 0) {
	        cursorRow = ((byte)(selectRow + productRow - 1));
	      }
	      if ((cursorRow == selectRow + productRow - 1) && ((cursorRow - selectRow) * 9 + cursorColumn >= itemCount2)) {
	        cursorColumn = ((byte)(itemCount2 - (cursorRow - selectRow) * 9 - 1));
	      }
	      if (cursorRow == 8) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length))
	      {
	        cursorColumn = (byte)(9 - (selectRow * 9 - equipSlots.length) - 1);
	        String str = "bagIndex2=" + cursorColumn;
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 16384: 
	      cursorRow = ((byte)(cursorRow + 1));
	      if (cursorRow > selectRow + productRow - 1) {
	        cursorRow = 0;
	      }
	      if ((cursorRow == selectRow + productRow - 1) && ((cursorRow - selectRow) * 9 + cursorColumn >= itemCount2)) {
	        cursorColumn = ((byte)(itemCount2 - (cursorRow - selectRow) * 9 - 1));
	      }
	      if ((cursorRow == 7) || (cursorRow == 3)) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length))
	      {
	        cursorRow = (byte)selectRow;
	        cursorColumn = 0;
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 32768: 
	      cursorColumn = ((byte)(cursorColumn - 1));
	      if (cursorColumn < 0) {
	        if ((cursorRow < selectRow) && (cursorRow == selectRow - 1) && (equipSlots != null)) {
	          cursorColumn = (byte)(equipSlots.length - cursorRow * 9 - 1);
	        } else {
	          cursorColumn = 8;
	        }
	      }
	      if ((cursorRow - selectRow) * 9 + cursorColumn >= itemCount2) {
	        cursorColumn = ((byte)(itemCount2 - (cursorRow - selectRow) * 9 - 1));
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 65536: 
	      cursorColumn = ((byte)(cursorColumn + 1));
	      if (cursorColumn > 8) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow - selectRow) * 9 + cursorColumn >= itemCount2) {
	        cursorColumn = 0;
	      }
	      if ((cursorRow < selectRow) && (equipSlots != null) && (cursorRow * 9 + cursorColumn >= equipSlots.length)) {
	        cursorColumn = 0;
	      }
	      tickCounter=0;
	      needsRedraw=true;;
	      break;
	    case 131072: 
	    case 262144: 
	      if ((cursorRow < selectRow) && (equipSlots != null))
	      {
	        int index = cursorRow * 9 + cursorColumn;
	        if ((index >= equipSlots.length) || (equipSlots[index] == 0)) {
	          return;
	        }
	        listOffset = index;
	        int selected = equipSlots[index];
	        String[] nl = new String[activeSessions.size()];
	        for (int i = 0; i < nl.length; i++)
	        {
	          nl[i] = ((String)activeSessions.elementAt(i));
	          int pos = nl[i].indexOf("/");
	          nl[i] = nl[i].substring(0, pos);
	        }
	        setList(nl, selected);
	      }
	      else
	      {
	        if ((cursorRow >= selectRow + productRow) || (cursorRow < selectRow) || (items == null)) {
	          break;
	        }
	        int index = (cursorRow - selectRow) * 9 + cursorColumn;
	        if ((index >= items.length) || (items[index].count == 0)) {
	          return;
	        }
	        listOffset = index;
	        setList(new String[] { "存放", "查看" }, items[index].count);
	      }
	      break;
	    case 524288: 
	      activeSessions.removeAllElements();
	      resetState();
	    }
	  }
	static
	{
		version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
		frameRate = 90;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		charWidth = ((byte)GameCanvas.font.charWidth('\u7e41'));
		serverAddress = "localhost:28666~0";
		panels = new ImagePack[9];
		firstRun = true;
		currentScreen = -1;
		activeSessions = new Vector();
		DIGIT_KEYS = new int [] {4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
	}
}
