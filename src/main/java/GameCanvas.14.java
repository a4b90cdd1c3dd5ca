import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener, IdList, Tickable, Offsets {

    public static final String version = "build-1.20".substring("build-1.20".indexOf('-') + 1);
    public static final Font font;
    public static Image iconImage;
    public static GameSprite dialog;
    public static GameSprite accountLink;
    private static boolean debugMode;
    public static boolean editing;
    public static boolean ready;
    protected static MIDlet midlet;
    private byte mode;
    private Command okCommand;
    public Command backCommand;
    private Command helpCommand;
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
    byte focusIndex;
    private byte dragState;
    public byte actionType = 4;
    public String[] slotNames = new String[16];
    String[] itemNames;
    private int balance;
    String hint;

    private void showScreen(byte mode) {
        this.mode = mode;
        if (this.mode != 4) {
            editing = false;
        }
        switch (mode) {
            case 1:
                form = new Form("登陆");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("帐号:", account, 16, 0);
                passwordField = new TextField("密码:", debugMode ? password : "", 16, 0);
                choiceGroup1 = new ChoiceGroup("", 2);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                choiceGroup1.append("记住密码", null);
                choiceGroup1.setSelectedIndex(0, debugMode);
                form.append((Item) choiceGroup1);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 0:
                form = new Form("用户注册");
                form.append("请确认您的帐号和密码,只能由6-16位数字或字母组成。");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("请输入帐号:", account, 16, 0);
                passwordField = new TextField("请输入密码:", "", 16, 0);
                confirmField = new TextField("请确认密码:", "", 16, 0);
                idField = new TextField("请输入推荐人推广码(非必填):", "", 16, 2);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append((Item) confirmField);
                form.append((Item) idField);
                form.append("正确输入推荐人推广码，可以领取一个推广大礼包");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 2:
                form = new Form("修改密码");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                nameField = new TextField("帐号:", account, 16, 0);
                passwordField = new TextField("旧密码:", "", 16, 65536);
                idField = new TextField("新密码:", "", 16, 65536);
                confirmField = new TextField("确认新密码:", "", 16, 65536);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append((Item) idField);
                form.append((Item) confirmField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 3:
                form = new Form("创建角色昵称:");
                nameField = new TextField("", "", 5, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.append("可由数字,英文,中文,字符组成,长度为1-5位");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 4:
                buildChatForm();
                break;
            case 5:
                form = new Form("修改角色名:");
                nameField = new TextField("修改您的新角色名:", "", 5, 0);
                passwordField = new TextField("再次输入新的角色名:", "", 5, 0);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.append((Item) passwordField);
                form.append("角色名可由数字，英文，中文，字符组成，长度为1-5位。请正确填写您要修改的角色名称。");
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            case 8:
                switch (actionType) {
                    case 4:
                    case 0:
                        form = new Form("搜索玩家");
                        nameField = new TextField("输入玩家名字:", "", 8, 0);
                        break;
                    case 1:
                        form = new Form("添加好友");
                        nameField = new TextField("输入添加人名字:", "", 8, 0);
                        break;
                    case 2:
                        form = new Form("加黑友单");
                        nameField = new TextField("输入添加黑名单的名字:", "", 8, 0);
                        break;
                    case 3:
                        form = new Form("邀请入会");
                        nameField = new TextField("请输入要邀请入会的角色名称:", "", 8, 0);
                        break;
                    case 20:
                        form = new Form("查找帮会");
                        nameField = new TextField("请输入帮会名称:", "", 8, 0);
                        break;
                }
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                form.append((Item) nameField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                break;
            default:
                switch (mode) {
                    case 9:
                        form = new Form("写信:");
                        nameField = new TextField(UiTextTables.mailLabels[2], slotNames[0], 10, 0);
                        passwordField = new TextField(UiTextTables.mailLabels[3], slotNames[1], 10, 0);
                        confirmField = new TextField(UiTextTables.mailLabels[5], slotNames[2], 80, 0);
                        okCommand = new Command("确定", 4, 0);
                        helpCommand = new Command("插入表情", 3, 1);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append((Item) passwordField);
                        form.append((Item) confirmField);
                        form.addCommand(okCommand);
                        form.addCommand(helpCommand);
                        form.addCommand(backCommand);
                        switch (focusIndex) {
                            case 0:
                                Display.getDisplay(GameApp.instance).setCurrentItem(nameField);
                                break;
                            case 1:
                                Display.getDisplay(GameApp.instance).setCurrentItem(passwordField);
                                break;
                            case 2:
                                Display.getDisplay(GameApp.instance).setCurrentItem(confirmField);
                                break;
                        }
                        form.setCommandListener(this);
                        Display.getDisplay(midlet).setCurrent(form);
                        return;
                    case 10:
                        form = new Form("请输入要创建的帮会名称:");
                        nameField = new TextField("", "", 6, 0);
                        okCommand = new Command("确定", 4, 0);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append("名称限制说明:帮会名称长度必须小于6个字符且不能包含有敏感字眼。");
                        form.addCommand(okCommand);
                        form.addCommand(backCommand);
                        break;
                    case 11:
                        form = new Form("编辑帮会公告:");
                        nameField = new TextField("", "", 50, 0);
                        okCommand = new Command("确定", 4, 0);
                        backCommand = new Command("返回", 3, 1);
                        form.append((Item) nameField);
                        form.append("说明内容");
                        form.addCommand(okCommand);
                        form.addCommand(backCommand);
                        break;
                    default:
                        switch (mode) {
                            case 13:
                                form = new Form("元宝充值:");
                                nameField = new TextField("请选择充值对象:", "", 20, 0);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append("说明内容");
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 14:
                                form = new Form("元宝充值:");
                                nameField = new TextField("请输入卡号:", "", 30, 0);
                                passwordField = new TextField("请输入密码:", "", 30, 0);
                                confirmField = new TextField("请输入充值卡总金额:", "", 30, 2);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) confirmField);
                                form.append("温馨提示：请务必确保您的充值卡面额与输入金额一致，否则可能导致充值卡失效，谢谢您长期以来对霸业的支持！");
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 15:
                                form = new Form("商品搜索");
                                nameField = new TextField("搜索名称", "", 30, 0);
                                passwordField = new TextField("最低等级", "", 30, 2);
                                confirmField = new TextField("最高等级", "", 30, 2);
                                final String[] array = {"不限", "装备", "药品", "材料", "坐骑", "其他"};
                                final String[] items = {"所有", "白装", "绿装", "蓝装", "紫装", "红装", "金装"};
                                final String[] items2 = {"按等级", "按价格", "按时间"};
                                final String[] items3 = {"不限", "拔山士", "穿扬手", "天机师", "回春客"};
                                final String[] items4 = {"不限", "头盔", "上衣", "护腕", "裤子", "鞋子", "项链", "戒指", "副手", "武器", "披风", "腰带", "旗子"};
                                choiceGroup1 = new ChoiceGroup("分类", 4, array, null);
                                choiceGroup2 = new ChoiceGroup("品质", 4, items, null);
                                choiceGroup3 = new ChoiceGroup("排序", 4, items2, null);
                                choiceGroup4 = new ChoiceGroup("职业", 4, items3, null);
                                choiceGroup5 = new ChoiceGroup("部位", 4, items4, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) confirmField);
                                form.append((Item) choiceGroup5);
                                form.append((Item) choiceGroup4);
                                form.append((Item) choiceGroup1);
                                form.append((Item) choiceGroup2);
                                form.append((Item) choiceGroup3);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 16:
                                form = new Form("拍卖商品");
                                final String[] items5 = {"12小时", "24小时", "48小时"};
                                nameField = new TextField("起拍价", "", 9, 2);
                                passwordField = new TextField("一口价", "", 9, 2);
                                choiceGroup1 = new ChoiceGroup("拍卖时间", 4, items5, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                form.append((Item) choiceGroup1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 17:
                                form = new Form("修改坐骑昵称:");
                                nameField = new TextField("", "", 6, 0);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 18:
                                editing = true;
                                form = new Form("预设语句");
                                nameField = new TextField("内容:(20个字之内)", slotNames[2], 20, 0);
                                okCommand = new Command("保存", 4, 0);
                                helpCommand = new Command("插入表情", 3, 1);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.addCommand(okCommand);
                                form.addCommand(helpCommand);
                                form.addCommand(backCommand);
                                break;
                            case 19:
                                editing = true;
                                form = new Form("编辑");
                                if (dragState == 0) {
                                    nameField = new TextField("话题标题:(6个字之内)", "", 6, 0);
                                    form.append((Item) nameField);
                                } else {
                                    passwordField = new TextField("话题内容:(32个字之内)", "", 32, 0);
                                    form.append((Item) passwordField);
                                }
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 20:
                                form = new Form("选项编辑");
                                confirmField = new TextField("编辑选项:(10个字之内)", "", 10, 0);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) confirmField);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 21:
                                form = new Form("密码保护");
                                form.append("问题一：您的姓名是？");
                                nameField = new TextField("答案", "", 38, 0);
                                form.append((Item) nameField);
                                form.append("问题二：您的家庭住址是？");
                                passwordField = new TextField("答案", "", 38, 0);
                                form.append((Item) passwordField);
                                form.append("问题三：您的身份证号码是？");
                                confirmField = new TextField("答案", "", 38, 2);
                                form.append((Item) confirmField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 22:
                                form = new Form("设置交易密码");
                                nameField = new TextField("设置交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                passwordField = new TextField("确认交易密码:", "", 6, 2);
                                form.append((Item) passwordField);
                                form.append("交易密码为6个有效数字，设置交易密码后在您登陆游戏的第一次交易中需输入交易密码，你可通过<修改交易密码>界面进行密码重置");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 23:
                                form = new Form("重置交易密码");
                                nameField = new TextField("请输入原交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("输入原交易密码，交易密码为6个有效数字，取消密码后您可通过<设置交易密码>界面重新设置交易密码。");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 24:
                                form = new Form("取消交易密码");
                                nameField = new TextField("请输入原交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("输入原交易密码，交易密码为6个有效数字，取消密码后您可通过<设置交易密码>界面重新设置交易密码。");
                                form.append("友情提示:若取消交易密码则无法保障您账号的财产安全");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 25:
                                form = new Form("修改交易密码");
                                nameField = new TextField("新交易密码:", "", 6, 2);
                                form.append((Item) nameField);
                                passwordField = new TextField("再次输入新密码:", "", 6, 2);
                                form.append((Item) passwordField);
                                form.append("交易密码为6个有效数字");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 26:
                                form = new Form("账号找回");
                                idField = new TextField("请先输入你的账号", "", 38, 0);
                                form.append((Item) idField);
                                form.append("请回答下面几个问题，以便找回你的账号");
                                form.append("问题一：您的姓名是？");
                                nameField = new TextField("答案", "", 38, 0);
                                form.append((Item) nameField);
                                form.append("问题二：您的家庭住址是？");
                                passwordField = new TextField("答案", "", 38, 0);
                                form.append((Item) passwordField);
                                form.append("问题三：您的身份证号码是？");
                                confirmField = new TextField("答案", "", 38, 2);
                                form.append((Item) confirmField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 27:
                                form = new Form("密码解锁");
                                nameField = new TextField("请输入交易密码", "", 6, 2);
                                form.append((Item) nameField);
                                form.append("你的当前状态正受到交易密码保护，为了保证你的交易安全，你需要进行解锁后才能继续操作");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 28:
                                form = new Form("密码重置");
                                nameField = new TextField("请输入新密码", "", 16, 0);
                                passwordField = new TextField("请确认输入密码", "", 16, 0);
                                form.append((Item) nameField);
                                form.append((Item) passwordField);
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 29:
                                form = new Form("编辑");
                                if (dragState == 0) {
                                    nameField = new TextField("录像名称:(6个字之内)", "", 6, 0);
                                    form.append((Item) nameField);
                                } else {
                                    passwordField = new TextField("录像文字:(32个字之内)", "", 32, 0);
                                    form.append((Item) passwordField);
                                }
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 30:
                                form = new Form("赠送商品");
                                nameField = new TextField("请输入角色名", slotNames[1], 16, 0);
                                form.append((Item) nameField);
                                form.append("你只能填写本服务器游戏玩家的角色名称（请注意，填写的是角色名称，而不是账号名称。）");
                                okCommand = new Command("确认", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 31:
                                showInputForm("请输入你要购买的数量:", "请输入小于" + balance + "的数字", null, 16, 2);
                                break;
                            case 33:
                                form = new Form("短信充值:");
                                choiceGroup1 = new ChoiceGroup("充值金额", 4, itemNames, null);
                                okCommand = new Command("确定", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) choiceGroup1);
                                form.append(hint);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                            case 34:
                                showInputForm("兑换代码", "请输入兑换代码", "兑换代码为7-20个有效数字", 20, 0);
                                break;
                            case 35:
                                form = new Form("元宝充值");
                                nameField = new TextField("请输入要充值的账号:", account, 20, 0);
                                choiceGroup1 = new ChoiceGroup("请选择服务器", 4, itemNames, null);
                                okCommand = new Command("下一步", 4, 0);
                                backCommand = new Command("返回", 3, 1);
                                form.append((Item) nameField);
                                form.append((Item) choiceGroup1);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                break;
                        }
                        break;
                }
                break;
        }
        form.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(form);
    }
}
