import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {

  public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
  public static int frameRate = 90;
  public static String statusText = "0";
  public static final Font font;
  public static ImagePack[] panels = new ImagePack[9];
  public static Image backgroundImage;
  public static ImagePack assetBank = new ImagePack();
  public static Sprite dialog;
  public static Sprite categorySprite;
  public static boolean paused;
  private static boolean debugMode;
  public static boolean confirmOpen2;
  public static boolean editing;
  public static boolean confirmMode;
  public static boolean busy;
  private static ChoiceGroup channels;
  public static boolean blink;
  public static int currentScreen = -1;
  private static int lastScreen = -1;
  protected static MIDlet midlet;
  public static Vector chatLines = new Vector();
  static GameCanvas instance;
  static GameMessageHandler connection;
  public static int amount;
  private byte mode;
  private Command cmd_yes;
  public Command cmd_back;
  private Command cmd_help, cmd_add, cmd_clear, cmd_exit, cmd_send;
  public Form form;
  TextField nameField;
  TextField passwordField;
  TextField confirmField;
  TextField idField;
  ChoiceGroup choiceGroup1;
  ChoiceGroup choiceGroup2;
  ChoiceGroup choiceGroup3;
  ChoiceGroup choiceGroup4;
  ChoiceGroup choiceGroup5;
  String account = "";
  String password = "";
  private String[] dialogTexts;
  private String[] dialogItems;
  private byte tabletSlotCount;
  short cursor;
  private byte macroRow;
  private byte choiceIndex;
  private byte dialogItemIndex;
  public String guildName;
  public PageController chatPanel;
  String[] textLines;
  String roleName = "";
  public String groupId = "";
  public byte macroChannel = 4;
  public static Vector tabTitles = new Vector();
  public int selectedItemId;
  public String logBuffer = "";
  public String[] textSlots = new String[16];
  String[] ITEMS_TEXT;
  int[] PRICE_TEXT;
  private int selectedSlotIndex;
  private int giftToTarget;
  private int listRowCount;

  public final void commandAction(Command command, Displayable displayable) {
    if (displayable == form) {
      if (command == cmd_yes) {
        boolean flag = false;
        switch (mode) {
          case 0: 
            if (nameField.getString().trim().length() < 6 || nameField.getString().trim().length() > 16) {
              showWarning("账号长度只能6-16位之间.");
              return;
            }
            if (passwordField.getString().trim().length() < 6 || passwordField.getString().trim().length() > 16) {
              showWarning("密码长度只能在6-16位之间.");
              return;
            }
            if (!passwordField.getString().trim().equals(confirmField.getString().trim())) {
              showWarning("两次密码不相同.");
              return;
            }
            if (!isAlphanumeric(passwordField.getString().trim(), false) || !isAlphanumeric(confirmField.getString().trim(), false)) {
              showWarning("密码只允许数字或字母.");
              return;
            }
            flag = false;
            connection.sendSignIn();
            break;
          case 1:
            if (!isAlphanumeric(passwordField.getString().trim(), false)) {
              showWarning("密码只允许数字和字母.");
              return;
            }
            if (!isAlphanumeric(nameField.getString().trim(), true)) {
              showWarning("账号只允许数字、字母与下划线.");
              return;
            }
            if (nameField.getString().trim().length() < 2 || passwordField.getString().trim().length() < 2) {
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            confirmOpen2 = true;
            account = instance.nameField.getString().trim();
            password = instance.passwordField.getString().trim();
            debugMode = instance.choiceGroup1.isSelected(0);
            GameLoader.phase = 3;
            GameLoader.startLoad(true);
            return;

          case 2:
            if (passwordField.getString().trim().length() < 6 || confirmField.getString().trim().length() < 6 || idField.getString().trim().length() < 6) {
              showWarning("密码长度只能在6-16位之间..");
              return;
            }
            if (idField.getString().trim().length() > 16 || passwordField.getString().trim().length() > 16 || confirmField.getString().trim().length() > 16) {
              showWarning("密码长度只能在6-16位之间..");
              return;
            }
            if (!idField.getString().trim().equals(confirmField.getString().trim())) {
              showWarning("两次密码不相同.");
              return;
            }
            if (idField.getString().trim().equals(passwordField.getString().trim())) {
              showWarning("新密码与原密码相同.");
              return;
            }
            if (!isAlphanumeric(passwordField.getString().trim(), false) || !isAlphanumeric(confirmField.getString().trim(), false) || !isAlphanumeric(idField.getString().trim(), false)) {
              showWarning("密码只允许数字和字母.");
              return;
            }
            if (!isAlphanumeric(nameField.getString().trim(), true)) {
              showWarning("账号只允许数字、字母与下划线.");
              return;
            }
            flag = true;
            connection.sendAccountForm();
            break;

          case 3:
            roleName = nameField.getString().trim();

            String[] sensitive = { "&", "%", "|", "#", "^", "/", "\\", ":",
                                   "{", "}" };
            for (int i1 = 0; i1 < sensitive.length; i1++) {
              if (roleName.indexOf(sensitive[i1]) != -1) {
                roleName = "";
                showWarning("请输入有效的角色昵称。");
                return;
              }
            }
            openScreen(8);
            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 4:
            if (nameField.getString().trim().length() == 0) {
              showWarning("请输入发送内容!");
              return;
            }
            if (macroChannel != 1) {
              int j = channels.getSelectedIndex();
              for (int j1 = 0; j1 < ChatNames.CHAT_PATTERNS_TABBED.length; j1++) {
                if (ChatNames.CHAT_PATTERNS[j].equals(
                    ChatNames.CHAT_PATTERNS_TABBED[j1])) {
                  chatPanel.currentIndex = (byte) j1;
                  macroChannel = PanelPainter.paletteOrder[chatPanel
                                                           .currentIndex];
                }
              }

            }
            
            blink = false;
            editing = false;
            textSlots[0] = nameField.getString().trim();
            textSlots[2] = expandQueued(textSlots[0], true);
            connection.sendChat();
            resetState();
            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 5: 
            if (nameField.getString().trim().length() <= 0 || nameField.getString().trim().length() > 5) {
              showWarning("您输入的角色名有误");
              return;
            }
            if (passwordField.getString().trim().length() <= 0 || passwordField.getString().trim().length() > 5) {
              showWarning("您输入的角色名不匹配");
              return;
            }
            if (!nameField.getString().trim().equals(passwordField.getString().trim())) {
              showWarning("请正确输入相同角色名");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:12103&")
                .append(nameField.getString().trim()).toString());
            break;
            
          case 6: 
            connection.sendProfile();
            break;

          case 7: 
            ByteArrayOutputStream outputStream = connection.beginPacket(2106);
            connection.writeString(outputStream, nameField.getString().trim());
            connection.endPacket(outputStream);
            break;

          case 8: 
            if (nameField.getString().trim().length() == 0) {
              showWarning("请输入要查找对象名!");
              return;
            }
            nameField.getString().trim();
            String cmd = "";
            if (macroChannel == 4) {
              macroChannel = 0;
              cmd = "&1";
              resetState();
            } else if (macroChannel == 3) {
              currentScreen = 21;
            }
            
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13470&").append(macroChannel).append("&")
                .append(nameField.getString().trim()).append(cmd).toString());

            break;

          case 9: 
            textSlots[0] = nameField.getString().trim();
            textSlots[1] = passwordField.getString().trim();
            textSlots[2] = confirmField.getString().trim();
            textLines = PanelPainter.wrapText(font, textSlots[2], 159);
            currentScreen = 36;
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 10: 
            if (nameField.getString().trim().length() <= 0 || nameField.getString().trim().length() > 6) {
              return;
            }
            connection.sendNickname(nameField.getString().trim());
            break;

          case 11: 
            if (nameField.getString().trim().length() == 0) {
              showWarning("请输入公告内容!");
              return;
            }
            connection.sendSecondString(nameField.getString().trim());
            break;
          case 12:
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:19004&1&").append(groupId)
                          .append("&").append(nameField.getString().trim()).append("&")
                          .append(passwordField.getString().trim()).toString());
            break;

          case 13: 
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            tabTitles.setElementAt(nameField.getString().trim(), 2);
            showScreen((byte) 14);
            return;
          case 14: 
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            if (passwordField.getString().trim().length() <= 0) {
              return;
            }
            if (confirmField.getString().trim().length() <= 0) {
              return;
            }
            try {
              Integer.parseInt(confirmField.getString().trim());
            } catch (Exception exception1) {
              showWarning((new StringBuffer()).append("您输入的字符")
                          .append(confirmField.getString().trim()).append("不合法")
                          .toString());
              return;
            }
            setDialog("您确定要输入的金额与充值卡的金额匹配吗？", (byte) 2);
            setNextScreen(161);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 15: 
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13350&")
                .append("0&")
                .append(choiceGroup1.getSelectedIndex())
                .append("&")
                .append(choiceGroup2.getSelectedIndex())
                .append("&")
                .append(choiceGroup3.getSelectedIndex())
                .append("&")
                .append(
                    (nameField.getString().trim() == null || nameField
                        .getString().trim().equals("")) ? "0" : nameField
                        .getString().trim())
                .append("&")
                .append(
                    (passwordField.getString().trim() == null || passwordField
                        .getString().trim().equals("")) ? "0"
                        : passwordField.getString().trim())
                .append("&")
                .append(
                    (confirmField.getString().trim() == null || confirmField
                        .getString().trim().equals("")) ? "0"
                        : confirmField.getString().trim()).append("&")
                .append(choiceGroup4.getSelectedIndex()).append("&")
                .append(choiceGroup5.getSelectedIndex()).toString());
            break;
          case 16: 
            String s10 = "0";
            if (passwordField.getString().trim().length() <= 0) {
              showWarning("必须输入一口价！");
              return;
            }
            if ((nameField.getString().trim().length() > 1)
                && (passwordField.getString().trim().length() > 1)
                && (Integer.parseInt(nameField.getString().trim()) > Integer
                    .parseInt(passwordField.getString().trim()))) {
              showWarning("起拍价不能高于一口价");
              return;
            }
            String s11 = nameField.getString().trim();
            if (!s11.equals("") && s11 != null) {
              s10 = s11;
            }
            String s12 = "0";
            String s13 = passwordField.getString().trim();
            if (!s13.equals("") && s13 != null) {
              s12 = s13;
            }
            int i5 = 0;
            int j5 = 0;
            try {
              i5 = Integer.parseInt(s10);
              j5 = Integer.parseInt(s12);

            } catch (Exception ex) {
              showWarning("只能支持整数输入！");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:13355&").append(amount).append("&").append(cursor)
                .append("&").append(choiceGroup1.getSelectedIndex()).append("&")
                .append(i5).append("&").append(j5).toString());
            break;
          case 17:
            connection.forwardRequest(connection, new StringBuffer().append("S:14502&").append(guildName)
                        .append("&").append(nameField.getString().trim()).toString());
            break;
          case 18: 
            if ((nameField.getString().trim().length() <= 0)
                || (nameField.getString().trim().length() > 20)) {
              showWarning("请输入有效内容");
              return;
            }
            String s2 = new StringBuffer().append("S:14561&").append(logBuffer)
                .append("&").append(nameField.getString().trim()).append("&")
                .append(macroRow).toString();
            connection.forwardRequest(connection, s2);
            logBuffer = "";
            resetState();
            macroRow = 0;
            editing = false;
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 19: 
            switch (macroRow) {
              case 0: 
                if (nameField.getString().trim().length() == 0) {
                  showWarning("请输入话题标题!");
                  return;
                }
                if (nameField.getString().trim().length() > 0) {
                  dialogItems[macroRow] = "(已添加)";
                }
                break;
              case 1: 
                if (passwordField.getString().trim().length() == 0) {
                  showWarning("请输入话题内容!");
                  return;
                }
                if (passwordField.getString().trim().length() > 0) {
                  dialogItems[macroRow] = "(已添加)";
                }
                break;
            }
            setNextScreen(230);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 20: 
            if (confirmField.getString().trim().length() == 0) {
              showWarning("请输入内容!");
              return;
            }
            if (confirmField.getString().trim().length() > 0) {
              dialogTexts[dialogItemIndex] = confirmField
                  .getString().trim();
              dialogItems[dialogItemIndex] = "(已添加)";
              tabletSlotCount++;
            }
            if (choiceIndex == 0) {
              setNextScreen(233);
            } else {
              setNextScreen(234);
            }
            editing = false;

            Display.getDisplay(midlet).setCurrent(this);
            return;

          case 21: 
            if ((nameField.getString().trim().length() == 0)
                || (passwordField.getString().trim().length() == 0)
                || (confirmField.getString().trim().length() == 0)) {
              showWarning("请完整填写您的密码保护答案。");
              return;
            }
            if ((confirmField.getString().trim().length() != 15)
                && (confirmField.getString().trim().length() != 18)) {
              showWarning("请输入正确的身份证号码。");
              return;
            }
            resetState();
            Display.getDisplay(midlet).setCurrent(this);
            setDialog("您是否确认提交，提交后将无法再次对答案进行修改。",
                (byte) 2);
            setNextScreen(252);
            return;
          case 22: 
            if ((nameField.getString().trim().length() < 6)
                || (passwordField.getString().trim().length() < 6)) {
              showWarning("请输入6个有效数字。");
              return;
            }
            if (!nameField.getString().trim()
                .equals(passwordField.getString().trim())) {
              showWarning("您两次输入的交易密码不同，请重新输入。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(0).append("&").append(nameField.getString().trim())
                .toString());
            return;
          case 23:
            if (nameField.getString().trim().length() < 6) {
              showWarning("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            amount = Integer.parseInt(nameField.getString());
            showScreen((byte) 25);
            return;

          case 24:
            if (nameField.getString().trim().length() < 6) {
              showWarning("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(2).append("&").append(nameField.getString().trim()).toString());
            return;
          case 25:
            if ((nameField.getString().trim().length() < 6)
                || (passwordField.getString().trim().length() < 6)) {
              showWarning("请输入6个有效数字。");
              return;
            }
            if (!nameField.getString().trim()
                .equals(passwordField.getString().trim())) {
              showWarning("您两次输入的交易密码不同，请重新输入。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14822&").append(1).append("&").append(nameField.getString().trim())
                .append("&").append(amount).toString());
            return;

          case 26:
            if (idField.getString().trim().length() == 0) {
              showWarning("请填写账号");
              return;
            }
            if ((nameField.getString().trim().length() == 0)
                || (passwordField.getString().trim().length() == 0)
                || (confirmField.getString().trim().length() == 0)) {
              showWarning("请完整填写您的密码保护答案。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            connection.forwardRequest(connection, new StringBuffer()
                .append("S:14824&").append(idField.getString().trim())
                .append("&").append(nameField.getString().trim()).append("&")
                .append(passwordField.getString().trim()).append("&")
                .append(confirmField.getString().trim()).toString());
            return;
          case 27:
            if (nameField.getString().trim().length() < 6) {
              showWarning("请输入6个有效数字。");
              return;
            }
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            connection.sendTextMsg(nameField.getString().trim());
            break;
          case 28:
            if (passwordField.getString().trim().length() < 6 || passwordField.getString().trim().length() > 16) {
              showWarning("密码长度只能在6-16位之间.");
              return;
            }
            if (!passwordField.getString().trim()
                .equals(confirmField.getString().trim())) {
              showWarning("两次密码不相同.");
              return;
            }
            flag = false;
            connection.sendSignIn();
            break;

          case 29: 
            switch (macroRow) {
              case 0: 
                if (nameField.getString().trim().length() == 0) {
                  showWarning("请输入话题标题!");
                  return;
                }
                if (nameField.getString().trim().length() > 0) {
                  dialogItems[macroRow] = "(已添加)";
                }
                break;
              case 1: 
                if (passwordField.getString().trim().length() == 0) {
                  showWarning("请输入话题内容!");
                  return;
                }
                if (passwordField.getString().trim().length() > 0) {
                  dialogItems[macroRow] = "(已添加)";
                }
                break;
            }
            setNextScreen(255);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 30: 
            if (nameField.getString().trim().length() <= 0) {
              showWarning("请输入角色名。");
              return;
            }
            setNextScreen(39);
            Display.getDisplay(midlet).setCurrent(this);
            int i2 = giftToTarget;
            String s3 = "|03您确定要赠送"
            + i2
            + "个["
            + stripChatColors(ITEMS_TEXT[selectedSlotIndex])
            + "]|03给玩家"
            + nameField.getString().trim()
            + "吗？";
            setDialog(s3
                + "这将花费您"
                + (i2 * PRICE_TEXT[selectedSlotIndex])
                + "元宝.您当前的元宝余额为\t"
                + selectedItemId + ".", (byte) 2);
            return;
          case 31: 

            int n = 0;
            try {
              n = Integer.parseInt(nameField.getString().trim());
            } catch (Exception ex) {
              showWarning((new StringBuffer())
                  .append("您输入的字符").append(nameField.getString().trim())
                  .append("不合法").toString());
              return;

            }
            if (n > listRowCount) {
              showWarning((new StringBuffer()).append("输入的数字不得超过")
                  .append(listRowCount).toString());
              return;
            }
            giftToTarget = n;
            Display.getDisplay(midlet).setCurrent(this);
            currentScreen = lastScreen;
            return;
          case 33: 
            setDialog("您确定要使用短信充值吗？", (byte) 2);
            setNextScreen(161);
            Display.getDisplay(midlet).setCurrent(this);
            return;
          case 34: 
            if (nameField.getString().trim().length() < 7) {
              showWarning("输入的兑换码必须大于7个");
              return;
            }
            connection.forwardRequest(connection, new StringBuffer().append("S:15913&")
                .append(nameField.getString().trim()).toString());
            Display.getDisplay(midlet).setCurrent(this);
            resetState();
            return;
          case 35:
            if (nameField.getString().trim().length() <= 0) {
              return;
            }
            String host = instance.textSlots[choiceGroup1.getSelectedIndex()];
            connection.setHostPort(host);
            connection.reconnect();
            paused = true;
            setNextScreen(1);
            Display.getDisplay(midlet).setCurrent(this);
            connection.forwardRequest(connection, 
                new StringBuffer().append("S:14300&").append("0&")
                .append("0&").append("0&").append("0&").append("0&").append("0&")
                .append("0&").append(nameField.getString().trim()).toString());
            return;
          default:
          break;
        }
        GameLoader.startLoad(flag);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }

      if (command == cmd_back) {
        confirmMode = false;
        switch (mode) {
          case 0:
            setNextScreen(1);
            break;

          case 3:
            setNextScreen(8);
            break;

          case 4:
            blink = false;
            chatLines.removeAllElements();
            resetState();
            break;

          case 5:
            setNextScreen(4);
            break;

          case 8:
            setNextScreen(4);
            if (macroChannel == 4) {
              resetState();
              connection.forwardRequest(connection, "S:12911");
            }
            break;

          case 9:
            currentScreen = 36;
            break;

          case 10:
          case 15:
          case 21:
          case 27:
            resetState();
            break;
          case 18:
            editing = false;
            setNextScreen(21);
            break;
          case 19:
            setNextScreen(230);
            break;
          case 20:
            if (choiceIndex == 0) {
              setNextScreen(233);
            } else {
              setNextScreen(234);
            }
            break;
          case 30:
            resetState();
            connection.forwardRequest(connection, "S:13305");
            break;
          case 31:
            setNextScreen(lastScreen);
            break;
          case 29:
            setNextScreen(255);
            break;
          default: 
            GameLoader.threadStarted = false;
            paused = false;
        }
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == cmd_send) {
        textSlots[2] = nameField.getString().trim();
        resetState();
        setNextScreen(61);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }

      if (command == cmd_help) {
        if (mode == 9) {
          textSlots[2] = confirmField.getString().trim();
          textSlots[0] = nameField.getString().trim();
          textSlots[1] = passwordField.getString().trim();
        } else {
          textSlots[2] = nameField.getString().trim();
        }
        resetState();
        setNextScreen(22);
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == cmd_add) {
        connection.forwardRequest(connection, "S:12704&");
        resetState();
        GameLoader.startLoad(false);
        editing = true;
        blink = true;
        textSlots[2] = nameField.getString().trim();
        Display.getDisplay(midlet).setCurrent(this);
        return;
      }
      if (command == cmd_clear) {
        connection.forwardRequest(connection, "S:12210&0");
        textSlots[2] = nameField.getString().trim();
        resetState();
        GameLoader.startLoad(false);
        editing = true;
        blink = true;
        Display.getDisplay(midlet).setCurrent(this);
        return;
      } else if (command == cmd_exit) {
        textSlots[2] = nameField.getString().trim();
        macroRow = 1;
        String commandMessage = new StringBuffer().append("S:14560&")
            .append(macroRow).toString();
        connection.forwardRequest(connection, commandMessage);
        resetState();
        GameLoader.startLoad(false);
        Display.getDisplay(midlet).setCurrent(this);

      }
    }
  }
}
