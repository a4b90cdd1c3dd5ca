/*
 * GameServer: a STAND-IN for the 霸业OL game server, for development and tests on this machine.
 * It is not the real game server (that one is not part of this code); it knows only what the
 * client's code fixes about the protocol, plus the message ids and layouts chosen in the table at
 * the top of src/main/java/GameMessageHandler.java, which it follows.
 *
 *   java stubs/server/GameServer.java [port] [accounts-file]      (port 28666 by default)
 *
 * It listens on 127.0.0.1 only and takes, on the same port, both forms the client sends:
 *   - socket (connection modes 1 and 3): u8 clientId, u8 id, "SOCK", then a request frame,
 *     frame after frame on one connection;
 *   - HTTP POST (modes 0 and 2) whose body is a request frame.
 * Request frame: "SDAT", i32 crc (the client's Crc32 over the body), u16 bodyLen, UTF sessionKey,
 * body = u16 count, count x { u16 len, u16 id, byte[len] }. Every request frame gets exactly one
 * reply frame: "SDAT", u8 flag (0 = payload compressed, see Compressor), i32 length, payload;
 * the payload is empty when there is nothing to say. Payloads over 256 bytes go compressed.
 *
 * Accounts and roles live in memory; with an accounts-file they are also loaded from and saved to
 * that file. The world is two small maps: 新手村 (id 1, 20 x 20 tiles, a few blocked) with one NPC and one monster,
 * and 野狼谷 (id 2, 16 x 16), a portal on each leading to the other; the roles of other sessions on the same map and
 * the stand-in's own role 游侠 (walking on 新手村) are pushed to each role in the world (6120).
 * The in-game menu (2209) is one grid of the client's panels; the NPC (2208) offers a page whose lines
 * each show one kind of server dialog or notice, or start a small server script (a SNAKE_SSE of its own).
 * Accounts keep their password protection answers and trade password (in memory) for the security forms.
 * Every request message is logged to stdout with its decoded fields (polls 2205 are not logged,
 * positions 2204 only when they change); each answer is logged after "->".
 * Anything out of scope gets an answer that only unpauses the client, or "该功能暂未开放".
 */

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class GameServer {

    public static final int DEFAULT_PORT = 28666;

    // request ids (NetworkClient) and answer/push ids (GameMessageHandler's table)
    static final int HELLO = 1000, REGISTER = 2000, LOGIN = 2001, SESSION_CHECK = 2002;
    static final int CREATE_ROLE = 2101, DELETE_ROLE = 2102, CHOOSE_ROLE = 2104, ENTER_MAP = 2200;
    static final int MAP_STEP = 2201, POSITION = 2204, POLL = 2205, COMMAND = 2206, SPAWN = 2224;
    static final int NPC_TALK = 2208, MENU = 2209, QUICK_MENU = 2213, CHANGE_PASSWORD = 2004, UNLOCK = 4823;
    static final int UPDATE = 5001;
    static final int INIT_DATA = 3206, SETTINGS = 3801, MINIMAP = 4200, NET_PROBE = 4824, RESOURCE = 5000;
    static final int PUSH_MONSTERS = 6031, PUSH_TICKER = 6041, PUSH_POPUP = 6042, PUSH_NOTICE = 6043;
    static final int PUSH_DIALOG = 6044, PUSH_COUNTDOWN = 6045, PUSH_TEXT = 6046, PUSH_PAGE = 6047, PUSH_FORM = 6048;
    static final int PUSH_SCRIPT = 6050, PUSH_CHAR_INFO = 6065, SCORES = 2114;
    static final int SHORTCUT = 3452, MOUNT_POINTS = 4506, PUSH_QUICK_BAR = 6020, PUSH_BAG = 6060, PUSH_STORAGE = 6062;
    static final int PUSH_MOUNT = 6066, PUSH_SLOTS = 6067, PUSH_RENAME = 6049, CHAT = 2601, PUSH_CHAT = 6040;
    static final int GUILD = 3480, GUILD_NOTICE = 3490, PUSH_TEAM = 6068, PUSH_CONFIRM = 6051, PUSH_NOTICE_FORM = 6052;
    static final int PUSH_QUESTION_FORM = 6053, TEAM_SIZE = 5, RECORDING = 5201, PUSH_CHAT_LINK = 6054;
    static final int PUSH_SHOP = 6070, PUSH_AUCTION_FORM = 6071;
    static final int TRADE_LOCK = 3102, TRADE_ANSWER = 3103, MAIL = 3200, CUSTOMER_SERVICE = 9004;
    static final int PUSH_MONEY = 6080, PUSH_TRADE = 6081, PUSH_TRADE_CLOSED = 6082, PUSH_MAIL = 6083, PUSH_RECIPIENT = 6084;
    static final int PUSH_RECHARGE = 6090, PUSH_PROBE = 6091, PUSH_WAP = 6092, PUSH_SMS = 6093, WAP_TEXT = 4512, PROBE_RESULT = 9107;
    static final int USE_SLOT = 3453, ATTACK = 2501, PICKUP = 3514, PUSH_ACTION = 6100, PUSH_DAMAGE = 6101, PUSH_PLAYER = 6102, PUSH_DROP = 6103, PUSH_PLAYERS = 6120, PUSH_GUIDE = 6130;
    /** Payments: a billing stand-in answers unpaid; no card, SMS or account recharge credits 元宝. */
    static final String UNPAID = "本服务器不受理充值,未充值元宝";
    /** Chat channels (the client's actionType): their prefix, the chat panel's tab and the line's colour. */
    static final String[] CHANNEL_PREFIXES = {"", "私", "系", "国", "呐", "帮", "队", "世"};
    static final String[] NATIONS = {"宋", "金", "蒙"};
    static final int[] CHANNEL_TABS = {0, 5, 1, 4, 3, 7, 6, 2}, CHANNEL_COLOURS = {0, 5, 3, 2, 4, 6, 1, 0};
    /** Requests after which the client waits paused (protocol.md 2.1); out of scope, they get "not open". */
    static final int[] PAUSING = {};
    static final String NOT_OPEN = "该功能暂未开放";

    // the world: one map, one monster type placed once, one NPC
    static final int MAP_ID = 1, COLS = 20, ROWS = 20, TILE = 24;
    static final String MAP_NAME = "新手村";
    static final int SPAWN_TILE = 8 * COLS + 8;
    static final int[] BLOCKED = {4 * COLS + 3, 4 * COLS + 4, 4 * COLS + 5, 4 * COLS + 6, 4 * COLS + 7,
            6 * COLS + 14, 7 * COLS + 14, 8 * COLS + 14, 9 * COLS + 14};
    static final int NPC_SLOT = 0, NPC_ID = 1, NPC_TILE = 6 * COLS + 11;
    static final String NPC_NAME = "村长";
    static final int MONSTER_TYPE = 101, MONSTER_SPRITE = 1, MONSTER_HP = 60;
    static final String MONSTER_NAME = "野狼";
    /** The second map, no NPC and no monster on it. */
    static final int VALLEY_ID = 2, VALLEY_COLS = 16, VALLEY_ROWS = 16, VALLEY_SPAWN = 8 * VALLEY_COLS + 13;
    static final String VALLEY_NAME = "野狼谷";
    /**
     * The portals, in their map's order (the index the client sends in 2200): map, tile, the level below which the
     * client warns, the map it leads to, the tile there. 新手村 (1, 8) leads to 野狼谷 (13, 8) from level 10 on,
     * 野狼谷 (15, 8) back to 新手村 (3, 8).
     */
    static final int[][] PORTALS = {{MAP_ID, 8 * COLS + 1, 10, VALLEY_ID, VALLEY_SPAWN},
            {VALLEY_ID, 8 * VALLEY_COLS + 15, 1, MAP_ID, 8 * COLS + 3}};
    /** 游侠 walks by himself on 新手村, to and fro along row 5: a column of this path every 2 s. */
    static final int[] PEER_PATH = {6, 7, 8, 9, 8, 7};
    static final int PEER_ROW = 5, GONE_AFTER = 10000;
    /** The in-game menu: a cell each, with the command the client runs ("S:12209&cell": a server panel). */
    static final String[][] MENU_CELLS = {{"角色", "S:12209&0"}, {"背包", "S:12209&1"}, {"技能", "S:12209&2"},
            {"快捷键", "S:12209&3"}, {"邮件", null}, {"商城", "S:12209&5"}, {"仓库", "S:12209&6"}, {"社交", null},
            {"设置", null}, {"流量", "L:41"}, {"重选角色", "L:50"}, {"退出游戏", "L:26"}};
    static final String[][] MAIL_LINES = {{"写信", "S:12202&0"}, {"收件箱", "S:13201&0"}, {"发件箱", "S:13201&1"}};
    /** The 设置 cell: settings, the role's name, account security ("S:12209&8&n": trade-password form n + 22). */
    static final String[][] SETTING_LINES = {{"选项设置", "L:2"}, {"流量统计", "L:41"},
            {"修改角色名", "L:116"}, {"密码保护", "L:250"}, {"设置交易密码", "S:12209&8&0"},
            {"修改交易密码", "S:12209&8&1"}, {"取消交易密码", "S:12209&8&2"}, {"交易密码解锁", "L:254"},
            {"联系客服", "S:19004&0"}};
    static final String[][] SOCIAL_LINES = {{"队伍", "S:12209&7&0"}, {"好友", "S:12209&7&1"}, {"帮会", "S:12209&7&2"},
            {"查找好友", "L:162"}, {"与游侠交易", "S:13101&0&999"}};
    static final String[][] QUICK_LINES = {{"角色信息", "S:12209&0"}, {"快捷键设置", "S:12209&3"}, {"选项设置", "L:2"},
            {"流量统计", "L:41"}, {"在线更新", "L:999"}, {"坐骑属性", "S:12209&9"},
            {"坐骑改名", "S:12209&10"}, {"发布话题", "L:230"}, {"上传录像", "L:255"}, {"自动挂机", "S:14583"},
            {"世界地图", "S:12209&11"}};
    /** What the NPC offers; line k runs "S:12208&k". */
    static final String[] NPC_LINES = {"村长的考验", "驱赶野狼", "领取奖励", "帮会邀请", "赠送坐骑", "切磋邀请",
            "前往野狼谷", "传送", "村中消息"};
    /** The NPC's panels after its lines: equipment upgrade, refine and inlay (client screens). */
    static final String[][] NPC_PANELS = {{"装备升级", "L:54"}, {"装备炼化", "L:56"}, {"装备镶嵌", "L:57"},
            {"商店", "S:13300&1"}, {"拍卖搜索", "L:210"}, {"拍卖物品", "S:13354"}};
    /** The shop (id 1, 银两), the mall (id 2, 元宝) and the mall's hot-sale bar (id 0): goods id, price. */
    static final int SHOP = 1, MALL = 2;
    static final int[][][] GOODS = {{{301, 8}, {202, 4}, {501, 15}}, {{101, 10}, {102, 20}, {201, 50}, {202, 80},
            {11001, 200}, {11002, 150}}, {{202, 5}, {301, 10}, {501, 20}, {11001, 30}}};
    static final String[] PLACES = {"新手村", "野狼谷", "取消"};
    /** The dialogs of NPC lines 1 to 7: actionCode, selectedItem, guildName, pendingCmd, type, text (line 7: PLACES). */
    static final String[][] NPC_DIALOGS = {{"2301", "1", "", "", "3", "是否接受任务[驱赶野狼]?"},
            {"2302", "0", "1", "", "2", "完成任务[驱赶野狼],可领取奖励:银两100"},
            {"2303", "0", "龙腾", "", "4", "帮会[龙腾]邀请你加入,是否同意?"},
            {"2304", "0", "小马驹", "", "6", "村长要送你一匹小马驹,收下吗?"},
            {"2305", "0", "游侠", "", "9", "玩家[游侠]邀请你切磋,是否接受?"},
            {"2306", "0", "", "2306&1", "0", "前往野狼谷需要10银两,确定后出发。"},
            {"2307", "1", "", "", "0", "你想去哪里?"}};
    static final int MONSTER_X = 5 * TILE + 12, MONSTER_Y = 11 * TILE + 24;
    /** 野狼: its level, the attack its hits back carry (less the role's defence), its respawn time. */
    static final int MONSTER_LEVEL = 2, MONSTER_ATTACK = 25, RESPAWN_MS = 5000;
    /** What 野狼 leaves: item type and the level gathering it needs (below it the drop is not gatherable, mode 2). */
    static final int[][] MONSTER_DROPS = {{601, 0}, {602, 5}};
    /** An empty .sprite (empty image pack, no frames, no animations): what resources.md calls the smallest valid one. */
    static final byte[] EMPTY_SPRITE = new byte[16];

    static class Role {
        int id;
        String name;
        int job, sex, nation, level = 1;
        long settings;
        int map = MAP_ID, x, y;
        long status;                        // what other roles are told of its state (bit 5 PK, 9 peace)
        int[] points = {5, 5, 5, 5};        // 力量 敏捷 耐力 智力
        int freePoints = 5;
        final List<Item> bag = new ArrayList<Item>(), store = new ArrayList<Item>(), worn = new ArrayList<Item>();
        final int[] quick = new int[16];    // a skill id (below 100) or an item type in each quick slot, 0 = empty
        int[] mountSkills = {601, 0, -1, -1, -1, -1};   // the innate skill, then -1 closed, 0 empty, else a book's skill
        int[] mountPoints = {5, 5, 5, 5};
        int mountFree = 5;
        String mountName = "小马驹";
        int hp = -1, mp = -1;               // -1 = full (set when the role enters the world)
        boolean autoBattle;                 // status 10 (S:14583 starts it, S:14584 stops it)
        final List<String> friends = new ArrayList<String>(), blacklist = new ArrayList<String>();
        List<Role> team;                    // shared by the members, null = none
        final List<String> presets = new ArrayList<String>(java.util.Arrays.asList("大家好!", "求组队"));
        String guild;
        int money = 1000, yuanbao;          // 银两, 元宝 (billing is not served: nothing credits 元宝)
        int exp;                            // EXP towards the next level (100 x level)
        final List<Mail> inbox = new ArrayList<Mail>(), sent = new ArrayList<Mail>();
        Mail reading;                       // the letter opened last, null once the 商店, 商城 or an auction search opens
        Role trading;                       // the trade partner, null = none
        boolean asked, locked, confirmed;   // asked: a request to answer (3103)
        int offerMoney;
        final List<int[]> offer = new ArrayList<int[]>();   // {uid, count}

        Role() {
            int[][] start = {{101, 20}, {102, 5}, {201, 5}, {202, 2}, {301, 2}, {401, 3}, {402, 3}, {501, 1}, {502, 10}};
            for (int[] t : start) {
                bag.add(new Item(t[0], t[0], t[1], 0));
            }
            bag.add(new Item(10001, 1001, 1, 0));
            bag.add(new Item(10002, 1001, 1, 5));
            bag.add(new Item(10003, 1002, 1, 0));
            bag.get(bag.size() - 1).bound = true;
            bag.add(new Item(103, 103, 10, 0));
            worn.add(new Item(10004, 1003, 1, 0));
            worn.add(new Item(10005, 1004, 1, 0));
            quick[0] = 1;
            quick[1] = 101;
            quick[2] = 103;
        }

        int maxHp() {
            return 20 * level + 10 * points[2] + 50;
        }

        int maxMp() {
            return 10 * level + 10 * points[3];
        }

        int hp() {
            return hp < 0 ? maxHp() : Math.min(hp, maxHp());
        }

        int mp() {
            return mp < 0 ? maxMp() : Math.min(mp, maxMp());
        }

        /** 物理攻击 and 物理防御 of the 战斗 tab: a plain attack's damage, and what a hit taken loses of its attack. */
        int attack() {
            return 2 * points[0] + points[1];
        }

        int defence() {
            return points[2] + level;
        }
    }

    /** A bag, warehouse or worn entry: its own id (the type for a stack, 10000 and up for equipment). */
    static class Item {
        int uid, type, count, plus;
        boolean bound;
        int[] gems = {0, -1, -1, -1, -1, -1};   // inlay holes: -1 closed, 0 empty, else the gem's type

        Item(int uid, int type, int count, int plus) {
            this.uid = uid;
            this.type = type;
            this.count = count;
            this.plus = plus;
        }

        String name() {
            Object[] t = itemType(type);
            return "|0" + QUALITY_COLOURS[(Integer) t[2]] + t[1] + (plus > 0 ? " +" + plus : "");
        }
    }

    static class Mail {
        String from, to, title, text;
        int money, fee;
        Item item;                          // the attachment, null = none
    }

    /** Item types: type, name, quality (0-6), kind (KIND_...), text. */
    static final int POTION = 0, EQUIPMENT = 1, STONE = 2, CHARM = 3, GEM = 4, ESSENCE = 5, REFINE_STONE = 6, BOOK = 7, FOOD = 8;
    static final int MATERIAL = 9;
    static final Object[][] ITEM_TYPES = {{101, "金疮药", 0, POTION, "恢复生命100点"}, {102, "回城符", 0, POTION, "回到新手村"},
            {103, "魔法药", 0, POTION, "恢复法力50点"},
            {201, "磨刀石", 1, STONE, "装备升级的材料"}, {202, "幸运符", 2, CHARM, "升级失败时装备不降级"},
            {301, "红宝石", 3, GEM, "镶嵌后攻击+10"}, {401, "精元", 1, ESSENCE, "装备炼化的材料"},
            {402, "炼化石", 1, REFINE_STONE, "装备炼化的材料"}, {501, "奔雷技能书", 2, BOOK, "坐骑学会技能[奔雷]"},
            {502, "马草", 0, FOOD, "坐骑的食物"}, {1001, "铁剑", 2, EQUIPMENT, "武器 攻击+20"},
            {1002, "皮甲", 1, EQUIPMENT, "衣服 防御+10"}, {1003, "木剑", 0, EQUIPMENT, "武器 攻击+5"},
            {1004, "布衣", 0, EQUIPMENT, "衣服 防御+3"}, {601, "狼皮", 0, MATERIAL, "野狼的皮毛"},
            {602, "狼牙", 1, MATERIAL, "采集需要等级5"}};
    /** The "|NN" colour of each quality. */
    static final int[] QUALITY_COLOURS = {0, 0, 4, 2, 5, 6, 1};
    /** The role's skills: id, name, text, MP, range (pixels), target type (1 an enemy, 5 none), damage (% of a swing's). */
    static final Object[][] SKILLS = {{1, "重击", "对目标造成150%伤害,消耗法力5", 5, 48, 1, 150},
            {2, "旋风斩", "对周围敌人造成伤害,消耗法力10", 10, 0, 5, 100}, {3, "战吼", "提升攻击力10%,持续30秒", 0, 0, 5, 0}};
    /** What a potion restores: type, HP, MP. */
    static final int[][] POTIONS = {{101, 100, 0}, {103, 0, 50}};
    static final String[] LOOT_MODES = {"轮流拾取", "队长分配"};
    static final int BAG_SLOTS = 27, STORE_SLOTS = 27;

    static Object[] itemType(int type) {
        for (Object[] t : ITEM_TYPES) {
            if ((Integer) t[0] == type) {
                return t;
            }
        }
        return ITEM_TYPES[0];
    }

    static int kindOf(Item item) {
        return (Integer) itemType(item.type)[3];
    }

    static class Account {
        String name, password;
        final List<Role> roles = new ArrayList<Role>();
        String[] answers;                   // password protection (姓名, 住址, 身份证)
        String tradePassword;
        boolean recovering;                 // its protection answers were given: the reset form may set a password
    }

    static class Session {
        String key;
        Account account;
        Role role;                          // the role in the world, or loading into it
        boolean npcSpriteSent;              // since this map was entered
        int monsterHp = MONSTER_HP;         // this session's 野狼: its HP; killed: gone from the map (vanished) until respawnAt
        boolean vanished;
        long respawnAt;
        final List<int[]> drops = new ArrayList<int[]>();  // on the ground: {id, item type, x, y}
        int nextDrop = 1;
        final List<byte[]> outbox = new ArrayList<byte[]>();    // pushes for this session from other sessions
        boolean inWorld;                    // its role's map loaded (3206) and not left since
        long lastSeen;                      // when it last asked something: a session quiet for GONE_AFTER has left
        final Map<Integer, String> shown = new HashMap<Integer, String>();  // the other roles it was told of, as told
        int upgradeEquip, upgradeCharm, refineTarget, refineMaterial, inlayEquip;  // what the open panel holds
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final PrintStream log;
    private final File store;
    private final Random random = new Random();
    private final Map<String, String> guildNotices = new HashMap<String, String>();
    /** The auction house: {seller, item, start price, buyout, hours}. */
    private final List<Object[]> auctions = new ArrayList<Object[]>(java.util.Arrays.asList(
            new Object[] {"游侠", new Item(10101, 1001, 1, 0), 100, 300, 24},
            new Object[] {"游侠", new Item(102, 102, 5, 0), 10, 30, 12}, new Object[] {"游侠", new Item(301, 301, 1, 0), 50, 120, 48}));
    /** A role the stand-in plays itself, always in the world: it answers private lines and joins a team when asked. */
    private final Role peer = new Role();
    private final SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss.SSS");
    private int nextRoleId = 1001;
    private int nextSeq;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public GameServer(PrintStream log, File store) {
        this.log = log;
        this.store = store;
        peer.id = 999;
        peer.name = "游侠";
        peer.job = 1;
        peer.level = 12;
        if (store != null && store.exists()) {
            loadStore();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer server = new GameServer(System.out, args.length > 1 ? new File(args[1]) : null);
        server.start(port);
        server.log("GameServer (stand-in, not the real game server) listening on 127.0.0.1:" + server.getPort());
        while (server.running) {
            Thread.sleep(1000);
        }
    }

    /** Binds 127.0.0.1:port (0 = any free port) and accepts connections on a background thread. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "GameServer-conn");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        if (running) {
                            log("accept failed: " + e);
                        }
                    }
                }
            }
        }, "GameServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------ transport

    private void serve(Socket socket) {
        String peer = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.mark(4);
            byte[] head = new byte[4];
            if (readSome(in, head) < 4) {
                return;
            }
            in.reset();
            if (new String(head, StandardCharsets.ISO_8859_1).equals("POST")) {
                serveHttp(in, out, peer);
            } else if (new String(head, StandardCharsets.ISO_8859_1).equals("GET ")) {
                serveWap(in, out, peer);
            } else {
                serveSocket(in, out, peer);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            log(peer + " connection error: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Socket form: [u8 clientId, u8 id, "SOCK"] before each frame ("SDAT" without it is taken too). */
    private void serveSocket(InputStream raw, OutputStream out, String peer) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        while (true) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            String via = "socket";
            if (!isTag(tag, "SDAT")) {
                byte[] rest = new byte[2];
                in.readFully(rest);
                if (tag[2] != 'S' || tag[3] != 'O' || rest[0] != 'C' || rest[1] != 'K') {
                    log(peer + " neither SOCK nor SDAT, closing");
                    return;
                }
                via = "socket client=" + (tag[0] & 0xFF) + " id=" + (tag[1] & 0xFF);
                in.readFully(tag);
                if (!isTag(tag, "SDAT")) {
                    log(peer + " no SDAT after SOCK, closing");
                    return;
                }
            }
            byte[] reply = handleFrame(in, peer + " " + via);
            out.write(reply);
            out.flush();
        }
    }

    private void serveHttp(InputStream in, OutputStream out, String peer) throws IOException {
        String requestLine = readLine(in);
        int length = -1;
        boolean chunked = false;
        String onlineHost = null;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-length")) {
                length = Integer.parseInt(value);
            } else if (name.equals("transfer-encoding") && value.toLowerCase().contains("chunked")) {
                chunked = true;
            } else if (name.equals("x-online-host")) {
                onlineHost = value;
            }
        }
        byte[] body = chunked ? readChunked(in) : readN(in, Math.max(length, 0));
        String via = "http " + requestLine + (onlineHost != null ? " X-Online-Host=" + onlineHost : "");
        DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
        byte[] tag = new byte[4];
        byte[] reply;
        if (body.length >= 4 && readSome(frame, tag) == 4 && isTag(tag, "SDAT")) {
            reply = handleFrame(frame, peer + " " + via);
        } else {
            log(peer + " " + via + ": body is not a request frame (" + body.length + " bytes)");
            reply = new byte[0];
        }
        String status = reply.length > 0 ? "200 OK" : "400 Bad Request";
        String header = "HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + reply.length + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    /** The WAP fetch (HttpRequestThread, GET through the gateway): the operator's page, a line of text. */
    private void serveWap(InputStream in, OutputStream out, String peer) throws IOException {
        String requestLine = readLine(in);
        String onlineHost = null;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            if (line.toLowerCase().startsWith("x-online-host:")) {
                onlineHost = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        log(peer + " wap " + requestLine + " X-Online-Host=" + onlineHost);
        byte[] page = "运营商页面: 未计费".getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + page.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(page);
        out.flush();
    }

    /** Reads the rest of a request frame (after "SDAT"), answers its messages, returns the reply frame. */
    byte[] handleFrame(DataInputStream in, String via) throws IOException {
        int crc = in.readInt();
        int bodyLen = in.readUnsignedShort();
        String headerKey = in.readUTF();
        byte[] body = new byte[bodyLen];
        in.readFully(body);
        List<byte[]> answers = new ArrayList<byte[]>();
        int computed = crc(body, 0, body.length);
        if (computed != crc) {
            log(via + " bad CRC " + hex(crc) + " (body gives " + hex(computed) + "), frame dropped");
        } else {
            synchronized (this) {
                try {
                    handleBody(body, headerKey, via, answers);
                } catch (IOException e) {
                    log(via + " malformed body, answered what was read: " + hex(body));
                }
            }
        }
        return frame(answers);
    }

    private void handleBody(byte[] body, String headerKey, String via, List<byte[]> answers) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            int len = in.readUnsignedShort();
            int id = in.readUnsignedShort();
            byte[] data = new byte[len];
            in.readFully(data);
            DataInputStream msg = new DataInputStream(new ByteArrayInputStream(data));
            try {
                handleMessage(id, msg, headerKey, via, answers);
            } catch (EOFException e) {
                log(via + " " + id + " too short: " + hex(data));
            } catch (RuntimeException e) {
                log(via + " " + id + " failed: " + e);
            }
        }
        Session session = sessions.get(headerKey);
        if (session != null) {
            session.lastSeen = System.currentTimeMillis();
            players(answers, session);
            synchronized (session.outbox) {
                answers.addAll(session.outbox);
                session.outbox.clear();
            }
        }
    }

    static byte[] frame(List<byte[]> messages) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (!messages.isEmpty()) {
            DataOutputStream out = new DataOutputStream(payload);
            out.writeShort(messages.size());
            for (byte[] m : messages) {
                out.write(m);
            }
        }
        byte[] data = payload.toByteArray();
        boolean compressed = false;
        if (data.length > 256) {
            byte[] packed = compress(data);
            if (packed.length < data.length) {
                data = packed;
                compressed = true;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("SDAT");
        out.writeByte(compressed ? 0 : 1);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ requests

    private void handleMessage(int id, DataInputStream in, String headerKey, String via, List<byte[]> answers)
            throws IOException {
        Session session = sessions.get(headerKey);
        String who = via + " session=" + (headerKey.length() == 0 ? "-" : headerKey) + " ";
        switch (id) {
            case HELLO: {
                String key = str(in), version = str(in), status = str(in), platform = str(in);
                int mode = in.readUnsignedByte(), quick = in.readUnsignedByte();
                String extra = "";
                if (quick != 0) {
                    extra = " lastServer=" + q(str(in)) + " accountLevel=" + in.readInt() + " lastRole=" + q(str(in));
                }
                log(who + "1000 hello key=" + q(key) + " version=" + q(version) + " status=" + q(status)
                        + " platform=" + q(platform) + " mode=" + mode + " quick=" + quick + extra);
                break;
            }
            case REGISTER: {
                String name = str(in), password = str(in), platform = str(in), status = str(in), referrer = str(in);
                log(who + "2000 register account=" + q(name) + " password=" + mask(password) + " platform="
                        + q(platform) + " status=" + q(status) + " referrer=" + q(referrer));
                Account recovered = accounts.get(referrer);
                if (recovered != null && recovered.recovering) {
                    // the reset form (密码重置) after 找回密码: new password, its confirmation, the account
                    recovered.recovering = false;
                    recovered.password = name;
                    saveStore();
                    log("    password of " + q(referrer) + " reset");
                    answer(answers, id, 0, "密码重置成功,请用新密码登录", null);
                } else if (name.length() == 0 || password.length() == 0) {
                    answer(answers, id, 1, "账号或密码不能为空", null);
                } else if (accounts.containsKey(name)) {
                    answer(answers, id, 1, "该账号已被注册", null);
                } else {
                    Account account = new Account();
                    account.name = name;
                    account.password = password;
                    accounts.put(name, account);
                    saveStore();
                    answer(answers, id, 0, "注册成功,请登录游戏", null);
                }
                break;
            }
            case LOGIN: {
                String name = str(in), password = str(in);
                log(who + "2001 login account=" + q(name) + " password=" + mask(password));
                Account account = accounts.get(name);
                if (account == null) {
                    answer(answers, id, 1, "该账号不存在", null);
                } else if (!account.password.equals(password)) {
                    answer(answers, id, 1, "密码错误", null);
                } else {
                    for (Session old : new ArrayList<Session>(sessions.values())) {
                        if (old.account == account) {
                            sessions.remove(old.key);
                        }
                    }
                    Session s = new Session();
                    s.key = Long.toHexString(random.nextLong() & 0xFFFFFFFFFFFFL);
                    s.account = account;
                    sessions.put(s.key, s);
                    int seq = nextSeq++ % 100 + 1;
                    Body body = body();
                    body.writeUTF(s.key);
                    body.writeByte(seq);
                    String roles = writeRoles(body, account);
                    answer(answers, id, 0, "", body, " session=" + s.key + " seq=" + seq + roles);
                }
                break;
            }
            case SESSION_CHECK: {
                String key = str(in);
                log(who + "2002 session check key=" + q(key));
                Session s = sessions.get(key.length() > 0 ? key : headerKey);
                if (s == null) {
                    answer(answers, id, 1, "登录已失效,请重新登录", null);
                } else {
                    s.role = null;
                    s.inWorld = false;
                    Body body = body();
                    answer(answers, id, 0, "", body, writeRoles(body, s.account));
                }
                break;
            }
            case CREATE_ROLE: {
                String key = str(in), name = str(in);
                int job = in.readUnsignedByte(), sex = in.readUnsignedByte(), nation = in.readUnsignedByte();
                int seq = in.readUnsignedByte();
                log(who + "2101 create role key=" + q(key) + " name=" + q(name) + " job=" + job + " sex=" + sex
                        + " nation=" + nation + " seq=" + seq);
                Session s = sessions.get(key);
                if (s == null) {
                    answer(answers, id, 1, "登录已失效,请重新登录", null);
                } else if (name.trim().length() == 0) {
                    answer(answers, id, 1, "请输入你要创建角色的昵称", null);
                } else if (findRole(name) != null) {
                    answer(answers, id, 1, "该昵称已被使用", null);
                } else if (s.account.roles.size() >= 3) {
                    answer(answers, id, 1, "角色已满,请先删除一个角色", null);
                } else if (job > 3 || sex > 1 || nation > 2) {
                    answer(answers, id, 1, "角色属性错误", null);
                } else {
                    Role role = new Role();
                    role.id = nextRoleId++;
                    role.name = name;
                    role.job = job;
                    role.sex = sex;
                    role.nation = nation;
                    s.account.roles.add(role);
                    saveStore();
                    Body body = body();
                    answer(answers, id, 0, "", body, writeRoles(body, s.account));
                }
                break;
            }
            case DELETE_ROLE: {
                String name = str(in);
                int seq = in.readUnsignedByte();
                log(who + "2102 delete role name=" + q(name) + " seq=" + seq);
                Role role = session == null ? null : roleOf(session.account, name);
                if (session == null) {
                    answer(answers, id, 1, "登录已失效,请重新登录", null);
                } else if (role == null) {
                    answer(answers, id, 1, "没有这个角色", null);
                } else {
                    session.account.roles.remove(role);
                    saveStore();
                    Body body = body();
                    answer(answers, id, 0, "", body, writeRoles(body, session.account));
                }
                break;
            }
            case CHOOSE_ROLE: {
                String key = str(in), name = str(in);
                int seq = in.readUnsignedByte();
                log(who + "2104 choose role key=" + q(key) + " name=" + q(name) + " seq=" + seq);
                Session s = sessions.get(key);
                Role role = s == null ? null : roleOf(s.account, name);
                if (s == null) {
                    answer(answers, id, 1, "登录已失效,请重新登录", null);
                } else if (role == null) {
                    answer(answers, id, 1, "没有这个角色", null);
                } else {
                    s.role = role;
                    s.inWorld = false;
                    role.map = MAP_ID;
                    mapInfo(answers, id, role, SPAWN_TILE);
                }
                break;
            }
            case ENTER_MAP: {
                int mapId = in.readInt(), portal = in.readUnsignedByte();
                log(who + "2200 enter map from map=" + mapId + " portal=" + portal);
                int[] to = null;
                int k = 0;
                for (int[] p : PORTALS) {
                    to = p[0] == mapId && k++ == portal ? p : to;
                }
                if (session == null || session.role == null) {
                    answer(answers, id, 1, "登录已失效,请重新登录", null);
                } else if (to == null) {                    // no such portal (the trial's script): the map's spawn
                    session.inWorld = false;
                    log("    no portal " + portal + ": the spawn of map " + session.role.map);
                    mapInfo(answers, id, session.role, session.role.map == MAP_ID ? SPAWN_TILE : VALLEY_SPAWN);
                } else {
                    session.inWorld = false;
                    session.role.map = to[3];
                    log("    portal to map " + to[3] + " tile " + to[4] + " (warns below level " + to[2] + ", the role's " + session.role.level + ")");
                    mapInfo(answers, id, session.role, to[4]);
                }
                break;
            }
            case NPC_TALK: {
                int mapId = in.readInt(), npcId = in.readShort(), slot = in.readUnsignedByte();
                log(who + "2208 talk to npc map=" + mapId + " npcId=" + npcId + " slot=" + slot);
                if (mapId != MAP_ID || npcId != NPC_ID) {
                    answer(answers, id, 1, "这里没有这个人", null);
                    break;
                }
                String[][] lines = new String[NPC_LINES.length + NPC_PANELS.length][];
                for (int k = 0; k < lines.length; k++) {
                    lines[k] = k < NPC_LINES.length ? new String[] {NPC_LINES[k], "S:12208&" + k} : NPC_PANELS[k - NPC_LINES.length];
                }
                Body body = pages(0, 1);
                page(body, NPC_NAME, "年轻人,新手村最近不太平,你能帮帮我们吗?", "L:4", new String[0][], lines);
                answer(answers, id, 0, "", body, " page " + NPC_NAME + " lines=" + lines.length);
                break;
            }
            case MENU: {
                log(who + "2209 menu " + in.readUnsignedByte());
                Body body = pages(2, MENU_CELLS.length);
                for (String[] cell : MENU_CELLS) {
                    String[][] lines = cell[0].equals("邮件") ? MAIL_LINES : cell[0].equals("社交") ? SOCIAL_LINES
                            : cell[0].equals("设置") ? SETTING_LINES : new String[0][];
                    String[][] buttons = cell[1] == null ? new String[0][] : new String[][] {{cell[0], cell[1]}};
                    page(body, cell[0], cell[1] == null ? "" : "确定键: " + cell[0], "", buttons, lines);
                }
                answer(answers, id, 0, "", body, " menu grid of " + MENU_CELLS.length + " cells");
                break;
            }
            case QUICK_MENU: {
                log(who + "2213 quick menu");
                Body body = pages(0, 1);
                page(body, "快捷菜单", "", "L:24", new String[0][], QUICK_LINES);
                answer(answers, id, 0, "", body, " page 快捷菜单 lines=" + QUICK_LINES.length);
                break;
            }
            case MAP_STEP: {
                int step = in.readUnsignedByte();
                int mapId = in.readInt();
                log(who + "2201 map step=" + step + " map=" + mapId);
                if (session == null || session.role == null) {
                    break;                              // no role is loading: nothing to say
                }
                Body body = body();
                body.writeByte(step);
                if (step == 0) {
                    session.npcSpriteSent = false;
                    writeEntities(body, session.role.map);
                }
                answer(answers, id, 0, "", body, step != 0 ? " sub=" + step : session.role.map == MAP_ID
                        ? " sub=0 monster " + MONSTER_NAME + ", npc " + NPC_NAME + ", portal to " + VALLEY_NAME : " sub=0 portal to " + MAP_NAME);
                break;
            }
            case INIT_DATA: {
                log(who + "3206 initial data");
                if (session == null || session.role == null) {
                    break;
                }
                Role r = session.role;
                r.hp = r.hp();
                r.mp = r.mp();
                Body body = body();
                body.writeInt(r.id);                    // readFullState
                body.writeUTF(r.name);
                body.writeByte(r.sex);
                body.writeByte(r.job);
                body.writeByte(r.nation);
                body.writeInt(r.map);
                body.writeShort(r.x);
                body.writeShort(r.y);
                body.writeByte(-1);                     // look1
                body.writeByte(-1);                     // look2
                body.writeByte(0);                      // lookKind
                body.writeByte(-1);                     // look3
                body.writeByte(0);                      // animPhase
                writeStats(body, r);
                body.writeByte(0);                      // readModelId: no mount
                writeState(body, r);
                answer(answers, id, 0, "", body, " player " + q(r.name) + " map=" + r.map + " x=" + r.x + " y=" + r.y + " level=" + r.level);
                session.shown.clear();                  // the map's header dropped the players the client knew
                session.inWorld = true;
                answers.add(chatLine(1, peer.name, peer.name, "你好," + r.name + ",要组队吗?"));   // the peer greets
                if (r.team != null) {
                    team(answers, session, r.team);
                }
                if (r.map == MAP_ID) {                  // 野狼 and its drops live on 新手村
                    monster(answers, session, session.monsterHp > 0);
                    for (int[] d : session.drops) {
                        drop(answers, r, d);
                    }
                }
                quickBar(answers, r, 0);
                money(answers, r);
                break;
            }
            case MINIMAP: {
                int which = in.readUnsignedByte();
                log(who + "4200 minimap " + which);
                minimap(answers, session, which);
                break;
            }
            case RESOURCE: {
                int kind = in.readUnsignedByte();
                int resourceId = in.readInt();
                log(who + "5000 resource kind=" + kind + " id=" + resourceId);
                resource(answers, session, kind, resourceId);
                break;
            }
            case POSITION: {
                int x = in.readShort(), y = in.readShort(), dir = in.readUnsignedByte(), moving = in.readUnsignedByte();
                int frame = in.readUnsignedByte();
                if (session != null && session.role != null) {
                    Role r = session.role;
                    if (r.x == x && r.y == y) {
                        break;
                    }
                    r.x = x;
                    r.y = y;
                }
                int cols = session != null && session.role != null ? cols(session.role.map) : COLS;
                log(who + "2204 position x=" + x + " y=" + y + " tile=" + ((y - 1) / TILE * cols + x / TILE) + " dir=" + dir
                        + " moving=" + moving + " msPerFrame=" + frame);
                break;
            }
            case POLL:
                respawn(answers, session);
                break;
            case ATTACK: {
                int zero = in.readUnsignedByte(), facing = in.readUnsignedByte(), type = in.readUnsignedByte(), target = in.readInt();
                int targetFacing = in.readUnsignedByte(), kind = in.readUnsignedByte(), power = in.readShort();
                log(who + "2501 attack " + zero + " facing=" + facing + " target=" + (type == 0 ? "monster " : type == 1 ? "player " : "self ")
                        + target + " targetFacing=" + targetFacing + " kind=" + kind + (kind == 2 ? " (swing)" : " (skill)") + " power=" + power);
                Role r = session == null ? null : session.role;
                Object[] skill = kind == 3 ? skillOf(power) : null;     // a skill's 2501 carries its id (the slot's itemY)
                int percent = kind == 2 ? 100 : skill != null ? (Integer) skill[6] : 0;
                if (r != null && r.hp() > 0 && percent > 0 && type == 0 && target == 0 && session.monsterHp > 0) {
                    hitMonster(answers, session, r.attack() * percent / 100);
                }
                break;
            }
            case PICKUP: {
                int dropId = in.readShort();
                log(who + "3514 pick up drop=" + dropId);
                Role r = session == null ? null : session.role;
                int[] d = null;
                for (int k = 0; r != null && k < session.drops.size(); k++) {
                    d = session.drops.get(k)[0] == dropId ? session.drops.get(k) : d;
                }
                if (d == null) {
                    answer(answers, id, 1, "物品已经不在了", null);
                } else if (r.level < dropLevel(d[1])) {
                    answer(answers, id, 1, "你没有达到采集这个物品的条件！", null);
                } else if (find(r.bag, d[1]) == null && r.bag.size() >= BAG_SLOTS) {
                    answer(answers, id, 1, "背包已满.", null);
                } else {
                    session.drops.remove(d);
                    give(r.bag, d[1], 1);
                    Body body = body();
                    body.writeShort(dropId);
                    answer(answers, id, 0, "你获得了[" + itemType(d[1])[1] + "]", body, " " + itemType(d[1])[1] + " x" + find(r.bag, d[1]).count + " in the bag");
                }
                break;
            }
            case SPAWN: {
                log(who + "2224 spawn x=" + in.readShort() + " y=" + in.readShort());
                break;
            }
            case SETTINGS: {
                int which = in.readUnsignedByte();
                long packed = in.readLong();
                log(who + "3801 settings " + (which == 0 ? "options" : "quick bar") + " packed=" + Long.toHexString(packed));
                if (session != null && session.role != null) {
                    session.role.settings = packed;
                }
                answer(answers, id, 0, "", null);
                break;
            }
            case NET_PROBE: {
                log(who + "4824 network probe");
                break;
            }
            case CHANGE_PASSWORD: {
                String name = str(in), old = str(in), password = str(in);
                log(who + "2004 change password account=" + q(name) + " old=" + mask(old) + " new=" + mask(password));
                Account account = accounts.get(name);
                if (account == null) {
                    answer(answers, id, 1, "该账号不存在", null);
                } else if (!account.password.equals(old)) {
                    answer(answers, id, 1, "原密码错误", null);
                } else {
                    account.password = password;
                    saveStore();
                    answer(answers, id, 0, "密码修改成功", null);
                }
                break;
            }
            case UNLOCK: {
                int kind = in.readInt();
                String password = str(in);
                log(who + "4823 unlock kind=" + kind + " tradePassword=" + mask(password));
                Account account = session == null ? null : session.account;
                if (account == null || account.tradePassword == null || !account.tradePassword.equals(password)) {
                    answer(answers, id, 1, "交易密码错误", null);
                } else {
                    answer(answers, id, 0, "解锁成功", null);
                }
                break;
            }
            case UPDATE: {
                String version = str(in), platform = str(in);
                int cached = 0;
                for (int i = 0; i < 36; i++) {
                    cached += Integer.bitCount(in.readInt());
                }
                log(who + "5001 update version=" + q(version) + " platform=" + q(platform) + " cached bits=" + cached);
                answer(answers, id, 0, "资源已是最新", null);  // nothing newer to send
                break;
            }
            case SCORES: {
                int[] added = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                log(who + "2114 attribute points 力量+" + added[0] + " 敏捷+" + added[1] + " 耐力+" + added[2] + " 智力+" + added[3]);
                Role r = session == null ? null : session.role;
                int sum = added[0] + added[1] + added[2] + added[3];
                if (r == null || sum > r.freePoints || Math.min(Math.min(added[0], added[1]), Math.min(added[2], added[3])) < 0) {
                    answer(answers, id, 1, "剩余点数不足", null);
                    break;
                }
                for (int i = 0; i < 4; i++) {
                    r.points[i] += added[i];
                }
                r.freePoints -= sum;
                answer(answers, id, 0, "", null);
                charInfo(answers, r);
                break;
            }
            case CHAT: {
                int channel = in.readUnsignedByte();
                String target = str(in), words = str(in);
                log(who + "2601 chat channel=" + channel + " target=" + q(target) + " text=" + q(words));
                Role r = session == null ? null : session.role;
                if (r == null || channel < 1 || channel >= CHANNEL_PREFIXES.length) {
                    answer(answers, id, 1, "无法发送", null);
                    break;
                }
                Session to = null;
                for (Session other : sessions.values()) {
                    if (other.role != null && other != session && (channel != 1 || other.role.name.equals(target))
                            && (channel != 3 || other.role.nation == r.nation) && channel != 5 && channel != 6
                            && !other.role.blacklist.contains(r.name)) {
                        if (channel == 1) {
                            to = other;
                        }
                        synchronized (other.outbox) {
                            other.outbox.add(chatLine(channel, r.name, r.name, words));
                        }
                    }
                }
                boolean toPeer = channel == 1 && target.equals(peer.name);
                if (channel == 1 && to == null && !toPeer) {
                    answer(answers, id, 1, "对方不在线", null);
                    break;
                }
                answers.add(chatLine(channel, channel == 1 ? target : r.name, r.name, channel == 1 ? "[你]" + words : words));
                if (toPeer) {
                    answers.add(chatLine(1, peer.name, peer.name, "收到:" + words));
                }
                answer(answers, id, 0, "", null);
                break;
            }
            case RECORDING: {                           // screen 255: upload (name, text) or cancel ("", "")
                in.readInt();
                String name = str(in), text = str(in);
                log(who + "5201 recording name=" + q(name) + " text=" + q(text));
                if (session != null && session.role != null) {
                    quickBar(answers, session.role, 4);     // the recording screen closed: back to the world
                }
                answer(answers, id, 0, name.length() > 0 && text.length() > 0 ? "录像[" + name + "]已上传" : "", null);
                break;
            }
            case SHORTCUT: {
                int cell = in.readUnsignedByte(), page = in.readUnsignedByte(), what = in.readInt();
                log(who + "3452 shortcut slot=" + cell + " page=" + page + " id=" + what);
                Role r = session == null ? null : session.role;
                boolean known = what == 0 || page == 1 && skillOf(what) != null || page == 2 && r != null && find(r.bag, what) != null;
                if (r == null || cell >= 16 || !known) {
                    answer(answers, id, 1, "无法设置快捷键", null);
                    break;
                }
                r.quick[cell] = what;
                Body body = body();
                writeQuickBar(body, r);
                answer(answers, id, 0, "", body, " quick bar " + java.util.Arrays.toString(r.quick));
                break;
            }
            case USE_SLOT: {                            // a quick slot: a skill spends MP, a potion restores HP or MP
                int slot = in.readUnsignedByte(), kind = in.readByte(), target = in.readInt();
                log(who + "3453 use quick slot=" + slot + " target kind=" + kind + " index=" + target);
                Role r = session == null ? null : session.role;
                int q = r == null || slot >= 16 ? 0 : r.quick[slot];
                Object[] skill = q > 0 && q < 100 ? skillOf(q) : null;
                Item it = q >= 100 ? find(r.bag, q) : null;
                int[] potion = potionOf(q);
                if (skill == null && (it == null || potion == null) || skill != null && r.mp() < (Integer) skill[3]) {
                    answer(answers, id, 1, skill != null ? "法力值不足！" : it == null ? "该物品数量不足！" : "该物品不能在这里使用", null);
                    break;
                }
                if (skill != null) {
                    r.mp = r.mp() - (Integer) skill[3];
                    log("    skill " + skill[1] + " MP -" + skill[3]);
                } else {
                    r.hp = Math.min(r.maxHp(), r.hp() + potion[1]);
                    r.mp = Math.min(r.maxMp(), r.mp() + potion[2]);
                    take(r.bag, it, 1);
                    log("    " + itemType(q)[1] + " HP +" + potion[1] + " MP +" + potion[2] + ", " + it.count + " left");
                    quickBar(answers, r, 0);
                }
                playerState(answers, r);
                break;
            }
            case GUILD:
            case GUILD_NOTICE: {
                String text = str(in);
                log(who + id + (id == GUILD ? " create guild name=" : " guild notice text=") + q(text));
                Role r = session == null ? null : session.role;
                if (r == null || (id == GUILD) != (r.guild == null)) {
                    answer(answers, id, 1, r != null && r.guild != null ? "你已经有帮会了" : "你还没有帮会", null);
                } else if (id == GUILD && (text.length() == 0 || text.length() > 6 || guildNotices.containsKey(text))) {
                    answer(answers, id, 1, text.length() == 0 || text.length() > 6 ? "帮会名须为1-6个字" : "帮会名已存在", null);
                } else {
                    r.guild = id == GUILD ? text : r.guild;
                    guildNotices.put(r.guild, id == GUILD ? "" : text);
                    answer(answers, id, 0, id == GUILD ? "帮会[" + text + "]创建成功" : "帮会公告已修改", null);
                }
                break;
            }
            case MOUNT_POINTS: {
                int mountId = in.readInt();
                int[] added = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                log(who + "4506 mount points mount=" + mountId + " " + java.util.Arrays.toString(added));
                Role r = session == null ? null : session.role;
                int sum = added[0] + added[1] + added[2] + added[3];
                if (r == null || sum > r.mountFree || Math.min(Math.min(added[0], added[1]), Math.min(added[2], added[3])) < 0) {
                    answer(answers, id, 1, "剩余点数不足", null);
                    break;
                }
                for (int i = 0; i < 4; i++) {
                    r.mountPoints[i] += added[i];
                }
                r.mountFree -= sum;
                Body body = body();
                writeMount(body, r);
                answer(answers, id, 0, "", body, " mount points " + java.util.Arrays.toString(r.mountPoints) + " free=" + r.mountFree);
                break;
            }
            case TRADE_LOCK: {
                int layer = in.readUnsignedByte(), money = in.readInt();
                List<int[]> offer = new ArrayList<int[]>();
                for (int i = 0; i < 6; i++) {
                    int uid = in.readInt();
                    if (uid > 0) {
                        offer.add(new int[] {uid, in.readUnsignedByte()});
                    }
                }
                log(who + "3102 trade " + (layer % 10 == 1 ? "lock" : "unlock") + " money=" + money + " offer=" + offerText(offer));
                Role r = session == null ? null : session.role;
                if (r == null || r.trading == null) {
                    answer(answers, id, 1, "找不到交易对象。", null);
                    break;
                }
                Role p = r.trading;
                r.locked = layer % 10 == 1;
                r.offerMoney = money;
                r.offer.clear();
                r.offer.addAll(offer);
                r.confirmed = p.confirmed = false;
                if (p == peer) {
                    peer.locked = r.locked;                             // the peer locks when you lock
                    log("    " + q(peer.name) + (peer.locked ? " locks" : " unlocks"));
                } else if (sessionOf(p) != null) {
                    synchronized (sessionOf(p).outbox) {
                        tradeState(sessionOf(p).outbox, p, "");
                    }
                }
                tradeState(answers, r, "");
                answer(answers, id, 0, "", null);
                break;
            }
            case TRADE_ANSWER: {
                int b = in.readUnsignedByte();
                Role r = session == null ? null : session.role;
                Role p = r == null ? null : r.trading;
                log(who + "3103 trade " + (r != null && r.asked ? "answer " : "confirm ") + b + " partner=" + q(p == null ? "-" : p.name));
                Session ps = p == null ? null : sessionOf(p);
                if (p == null || p != peer && ps == null) {
                    answer(answers, id, 1, "找不到交易对象。", null);
                } else if (r.asked && b == 1) {
                    r.asked = false;
                    synchronized (ps.outbox) {
                        bag(ps.outbox, 0, p.bag);
                        money(ps.outbox, p);
                        tradeState(ps.outbox, p, "");
                    }
                    tradeState(answers, r, "");
                    answer(answers, id, 0, "", null);
                } else if (r.asked) {
                    endTrade(r, "[" + r.name + "]拒绝了你的交易请求");
                    answer(answers, id, 0, "", null);
                } else if (b != 1 || !r.locked || !p.locked) {
                    answer(answers, id, 1, "只要交易双方都锁定后,才可以进行 '交易' 操作!", null);
                } else {
                    r.confirmed = true;
                    if (p == peer || p.confirmed) {
                        swap(answers, r, p);
                    }
                    answer(answers, id, 0, "", null);
                }
                break;
            }
            case MAIL: {
                str(in);
                String title = str(in), to = str(in), text = str(in), money = str(in), uid = str(in), count = str(in);
                log(who + "3200 mail to=" + q(to) + " title=" + q(title) + " text=" + q(text) + " money=" + money
                        + " item=" + uid + " x" + count);
                Role r = session == null ? null : session.role;
                Role other = findRole(to);
                Item it = r == null ? null : find(r.bag, Integer.parseInt(uid));
                int n = Integer.parseInt(count);
                if (r == null || other == null || other == r || Integer.parseInt(money) > r.money
                        || Integer.parseInt(uid) > 0 && (it == null || it.bound || it.count < n)) {
                    answer(answers, id, 1, other == null ? "收信人不存在" : other == r ? "不能给自己写信"
                            : Integer.parseInt(money) > r.money ? "您身上的金额不足." : "该物品已绑定,无法添加附件", null);
                    break;
                }
                Mail m = mail(r, other, title, text, Integer.parseInt(money), it, n);
                if (other == peer) {                                    // the peer sends it all back, for a fee
                    Mail back = mail(peer, r, "回复:" + title, "收到你的信:" + text, 0, null, 0);
                    back.money = m.money;
                    back.item = m.item;
                    back.fee = m.item == null ? 0 : 10;
                    m.money = 0;
                    m.item = null;
                }
                money(answers, r);
                quickBar(answers, r, 0);
                mailList(answers, r, 0);
                answer(answers, id, 0, "信件已发送", null);
                break;
            }
            case WAP_TEXT: {
                log(who + "4512 wap text account=" + q(str(in)) + " text=" + q(str(in)));
                break;
            }
            case PROBE_RESULT: {
                log(who + "9107 socket probe usable=" + in.readUnsignedByte());
                break;
            }
            case CUSTOMER_SERVICE: {
                log(who + "9004 customer service (a mail's recipient 客服)");
                break;
            }
            case COMMAND: {
                String command = str(in);
                log(who + "2206 command " + q(command));
                command(answers, session, command);
                break;
            }
            default: {
                byte[] rest = new byte[in.available()];
                in.readFully(rest);
                log(who + id + " (not handled) " + hex(rest));
                for (int pausing : PAUSING) {
                    if (pausing == id) {
                        answer(answers, id, 1, NOT_OPEN, null);
                    }
                }
                break;
            }
        }
    }

    /** MAP_INFO of the role's map, the role placed at a tile of it. */
    private void mapInfo(List<byte[]> answers, int id, Role role, int tile) throws IOException {
        String name = role.map == MAP_ID ? MAP_NAME : VALLEY_NAME;
        role.x = tile % cols(role.map) * TILE + 12;
        role.y = tile / cols(role.map) * TILE + 24;
        Body body = body();
        body.writeInt(role.map);
        body.writeUTF(name);
        body.writeByte(role.map == MAP_ID ? 1 : 0);     // mapMode (mapA.zoneType): 1 on 新手村, players cannot fight
        body.writeLong(role.settings);      // the role's game options, 0 = defaults
        body.writeShort(0);                 // mapFlags
        body.writeShort(0);                 // unused
        body.writeShort(tile);
        body.writeByte(0);                  // lastFlag
        body.writeUTF("欢迎来到" + name);
        body.writeByte(90);                 // ms per frame
        answer(answers, id, 0, "", body, " map=" + role.map + " " + name + " spawnTile=" + tile);
    }

    /**
     * 2206 "S:1NNNN&arg&...": account security (security()), NPC lines (2208&k), the answers the client
     * builds to the dialogs those lines open ("S:1" + actionCode + ...), the quest page of the chat form
     * (2210&0), the trade-password forms of the 设置 cell (2209&8&n), the detailed minimap (4200); anything
     * else is not open. What a command shows comes in pushes.
     */
    private void command(List<byte[]> answers, Session session, String command) throws IOException {
        String[] f = command.startsWith("S:1") ? command.substring(3).split("&", -1) : new String[] {""};
        String code = f[0];
        String arg = f.length > 1 ? f[1] : "";
        if (code.equals("4824") || code.equals("4820") || code.equals("4822") || code.equals("2103")) {
            security(answers, session, f);
        } else if (code.equals("4302") || code.equals("4300") || code.equals("5913")) {
            payment(answers, session, f);
        } else if (session == null || session.role == null) {
            answer(answers, COMMAND, 1, NOT_OPEN, null);
        } else if (code.equals("2113") && f.length == 3 && session.role.hp() == 0) {
            revive(answers, session, f[2].equals("1"));
        } else if (code.equals("4200")) {                                  // 迷你地图 详细 chosen: the minimap now
            minimap(answers, session, 1);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2209") && arg.equals("0")) {
            charInfo(answers, session.role);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2811") && arg.equals("0")) {
            Role r = session.role;
            r.freePoints += r.points[0] + r.points[1] + r.points[2] + r.points[3] - 20;
            r.points = new int[] {5, 5, 5, 5};
            log("    洗髓: free points " + r.freePoints);
            charInfo(answers, r);
            answer(answers, COMMAND, 0, "洗髓成功,属性点已全部返还", null);
        } else if (trade(answers, session.role, f) || mail(answers, session.role, f) || shop(answers, session.role, f)
                || panel(answers, session.role, session, f)
                || social(answers, session.role, session, f)
                || worldViews(answers, f)) {
            return;                                     // answered there
        } else if (code.equals("2209") && arg.equals("8") && f.length == 3 && f[2].matches("[0-2]")) {
            Body form = body();
            form.writeByte(Integer.parseInt(f[2]));
            message(answers, PUSH_FORM, form, "push form " + (22 + Integer.parseInt(f[2])));
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("9004") && arg.equals("0")) {             // 联系客服: the question form
            Body push = body();
            push.writeUTF("游戏问题");
            message(answers, PUSH_QUESTION_FORM, push, "push question form");
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("9004") && f.length == 5 && arg.equals("1")) {
            log("    question title=" + q(f[2]) + " phone=" + q(f[3]) + " text=" + q(f[4]));
            answer(answers, COMMAND, f[4].length() == 0 ? 1 : 0, f[4].length() == 0 ? "请输入问题内容" : "您的问题已提交,客服会尽快答复", null);
        } else if (code.equals("2208") && arg.matches("[0-8]")) {
            npcLine(answers, Integer.parseInt(arg));
        } else if (code.equals("2210") && arg.equals("0")) {
            Body page = pages(0, 1);                    // 插入任务 of the chat form: the role's quests
            page(page, "任务", "", "L:4", new String[0][], new String[][] {{"驱赶野狼", "S:12210&1&1"}});
            message(answers, PUSH_PAGE, page, "push page 任务");
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2210") && arg.equals("1") && f.length == 3) {  // a quest put into the chat text
            chatLink(answers, 2, "驱赶野狼", f[2]);
        } else if (code.equals("4561") && f.length == 4 && f[2].length() > 0) {   // form 18: a phrase saved (at most 5)
            session.role.presets.add(f[2]);
            if (session.role.presets.size() > 5) {
                session.role.presets.remove(0);
            }
            log("    presets " + session.role.presets);
            command(answers, session, "S:14560&1");
        } else if (code.equals("4560") && f.length == 3 && f[2].matches("[0-4]") && Integer.parseInt(f[2]) < session.role.presets.size()) {
            chatLink(answers, 0, session.role.presets.get(Integer.parseInt(f[2])), "");
        } else if (code.equals("4560") && arg.equals("1")) {                // 预设语句 of the chat form: the phrases, and a new one
            String[][] lines = new String[session.role.presets.size() + 1][];
            for (int i = 0; i < lines.length - 1; i++) {
                lines[i] = new String[] {session.role.presets.get(i), "S:14560&1&" + i};
            }
            lines[lines.length - 1] = new String[] {"新增语句", "L:220"};
            Body page = pages(0, 1);
            page(page, "预设语句", "确定键: 插入", "L:4", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 预设语句 lines=" + lines.length);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2704") && arg.length() == 0) {            // 插入物品 of the chat form: the bag
            String[][] lines = new String[session.role.bag.size()][];
            for (int i = 0; i < lines.length; i++) {
                Item it = session.role.bag.get(i);
                lines[i] = new String[] {it.name(), "S:12704&" + it.uid};
            }
            Body page = pages(0, 1);
            page(page, "插入物品", "", "L:4", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 插入物品 lines=" + lines.length);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2704") && arg.matches("\\d{1,9}") && find(session.role.bag, Integer.parseInt(arg)) != null) {
            chatLink(answers, 3, (String) itemType(find(session.role.bag, Integer.parseInt(arg)).type)[1], arg);
        } else if (code.equals("4583") || code.equals("4584")) {         // 自动挂机 of the quick menu; * or the portrait stop it
            session.role.autoBattle = code.equals("4583");
            playerState(answers, session.role);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2910") && arg.equals("1") && f.length == 3 && f[2].matches("[01]")) {   // screen 121
            Role r = session.role;
            if (r.team == null || r.team.get(0) != r) {
                answer(answers, COMMAND, 1, r.team == null ? "你还没有队伍" : "只有队长才能设置分配方式", null);
                return;
            }
            String mode = LOOT_MODES[Integer.parseInt(f[2])];
            log("    loot mode " + mode + " team " + names(r.team));
            answer(answers, COMMAND, 0, "分配方式已改为" + mode, null);
        } else if (code.equals("2301") && f.length == 3) {
            log("    answer to dialog 2301 (quest): " + (arg.equals("1") ? "accepted" : "refused") + " quest=" + f[2]);
            if (arg.equals("1")) {
                guide(answers);                         // to the wolf the quest is about
            }
            answer(answers, COMMAND, 0, arg.equals("1") ? "你接受了任务[驱赶野狼]" : "你放弃了任务[驱赶野狼]", null);
        } else if (code.equals("2302") && f.length == 3) {
            log("    answer to dialog 2302 (reward): claimed reward=" + arg + " " + f[2]);
            answer(answers, COMMAND, 0, "", null);
        } else if (code.equals("2303") && f.length == 3) {
            log("    answer to dialog 2303 (guild invite): accepted guild=" + q(f[2]));
            session.role.guild = f[2];
            answer(answers, COMMAND, 0, "你加入了帮会[" + f[2] + "]", null);
        } else if (code.equals("2304") && f.length == 2) {
            log("    answer to dialog 2304 (gift): accepted " + q(arg));
            answer(answers, COMMAND, 0, "你得到了" + arg, null);
        } else if (code.equals("2305") && f.length == 3) {
            log("    answer to dialog 2305 (duel): " + (arg.equals("1") ? "accepted" : "refused") + " player=" + q(f[2]));
            answer(answers, COMMAND, 0, (arg.equals("1") ? "你接受了" : "你拒绝了") + f[2] + "的切磋", null);
        } else if (code.equals("2306") && f.length == 2) {
            log("    answer to dialog 2306 (pending command): travel " + arg);
            answer(answers, COMMAND, 0, "你支付了10银两,前往野狼谷的路还没有修好", null);
        } else if (code.equals("2307") && f.length == 3 && f[2].matches("[0-2]")) {
            log("    answer to dialog 2307 (options): item=" + arg + " choice=" + f[2] + " " + PLACES[Integer.parseInt(f[2])]);
            answer(answers, COMMAND, 0, "你选择了" + PLACES[Integer.parseInt(f[2])], null);
        } else {
            answer(answers, COMMAND, 1, NOT_OPEN, null);
        }
    }

    /**
     * Payments, with or without a session (the cover's 游戏充值 has none), all unpaid: 14302&0&acc&mode and the
     * mall's 14300 give the choices (a page, 账号充值 on the cover's only, and the operator's WAP page and socket
     * probe), 14300&1&kind the form of a kind (1 card, 38 SMS, 0 account), 14300&3&first&second&target&... and
     * 14300&0&...&account are refused (an SMS one first gets its number and text), 15913&code every code refused.
     */
    private void payment(List<byte[]> answers, Session session, String[] f) throws IOException {
        String host = "localhost:" + getPort();
        boolean inGame = session != null && session.role != null;
        String[][] choices = {{"充值卡充值", "S:14300&1&1"}, {"短信充值", "S:14300&1&38"}, {"账号充值", "S:14300&1&0"}, {"兑换代码", "L:301"}};
        Body page = pages(0, 1);                // the choices again after each refusal (back: the world or the cover)
        page(page, "游戏充值", "", inGame ? "L:4" : "L:1", new String[0][],
                inGame ? new String[][] {choices[0], choices[1], choices[3]} : choices);
        if (f[0].equals("5913")) {
            log("    redeem code=" + q(f.length > 1 ? f[1] : ""));
            message(answers, PUSH_PAGE, page, "push page 游戏充值");
            answer(answers, COMMAND, 1, "兑换码无效", null);
        } else if (f[0].equals("4302") || f.length == 1) {
            log("    recharge choices" + (f.length == 4 ? " account=" + q(f[2]) + " mode=" + f[3] : " (mall)"));
            message(answers, PUSH_PAGE, page, "push page 游戏充值");
            Body wap = body();
            wap.writeUTF("/wap/identity");
            wap.writeUTF(host);
            message(answers, PUSH_WAP, wap, "push wap fetch /wap/identity");
            Body probe = body();
            probe.writeUTF("socket://" + host);
            probe.writeUTF("javax.microedition.io.SocketConnection");
            message(answers, PUSH_PROBE, probe, "push socket probe socket://" + host);
            answer(answers, COMMAND, 0, "", null);
        } else if (f[1].equals("1") && f.length == 3 && f[2].matches("1|38|0")) {
            int kind = Integer.parseInt(f[2]);
            Body form = body();
            form.writeByte(kind == 1 ? 13 : kind == 38 ? 33 : 35);
            form.writeByte(3);
            form.writeUTF(String.valueOf(kind));
            form.writeUTF("0");
            form.writeUTF(kind == 38 ? "短信" : "");
            form.writeUTF(kind == 38 ? "短信费用由手机话费支付(本服务器不计费,不到账)" : "");
            String[] names = kind == 38 ? new String[] {"1元", "2元", "5元"} : kind == 0 ? new String[] {"本机服务器"} : new String[0];
            form.writeByte(names.length);
            for (String name : names) {
                form.writeUTF(name);
                form.writeUTF(host + "~1");
            }
            message(answers, PUSH_RECHARGE, form, "push recharge form " + (kind == 1 ? 13 : kind == 38 ? 33 : 35));
            answer(answers, COMMAND, 0, "", null);
        } else if (f[1].equals("3") && f.length == 6 && f[2].equals("38")) {
            log("    sms recharge second=" + f[3] + " target=" + q(f[4]) + " choice=" + f[5]);
            Body sms = body();
            sms.writeUTF("10669500");
            sms.writeUTF("BY" + f[5]);
            message(answers, PUSH_SMS, sms, "push sms 10669500 BY" + f[5]);
            message(answers, PUSH_PAGE, page, "push page 游戏充值");
            answer(answers, COMMAND, 1, "短信充值:" + UNPAID, null);
        } else if (f[1].equals("3") && f.length == 8) {
            log("    card recharge first=" + f[2] + " second=" + f[3] + " target=" + q(f[4]) + " card=" + q(f[5])
                    + " password=" + mask(f[6]) + " amount=" + f[7]);
            message(answers, PUSH_PAGE, page, "push page 游戏充值");
            answer(answers, COMMAND, 1, "充值卡充值:" + UNPAID, null);
        } else if (f[1].equals("0") && f.length == 9) {
            log("    account recharge account=" + q(f[8]));
            message(answers, PUSH_PAGE, page, "push page 游戏充值");
            answer(answers, COMMAND, 1, "账号" + f[8] + ":" + UNPAID, null);
        } else {
            answer(answers, COMMAND, 1, NOT_OPEN, null);
        }
    }

    /**
     * Account security and the role's name: 14824&acc&a&b&c recovery (right answers open the reset form,
     * 28), 14820&0&a&b&c protection answers, 14822&0&pwd / 1&new&old / 2&pwd trade password, 12103&name.
     */
    private void security(List<byte[]> answers, Session session, String[] f) throws IOException {
        Account account = f[0].equals("4824") ? accounts.get(f.length > 1 ? f[1] : "") : session == null ? null : session.account;
        if (account == null) {
            answer(answers, COMMAND, 1, f[0].equals("4824") ? "该账号不存在" : "登录已失效,请重新登录", null);
        } else if (f[0].equals("4824") && f.length == 5) {
            boolean right = account.answers != null && account.answers[0].equals(f[2]) && account.answers[1].equals(f[3])
                    && account.answers[2].equals(f[4]);
            log("    recovery of " + q(account.name) + ": " + (right ? "answers right" : "answers wrong"));
            if (right) {
                account.recovering = true;
                Body form = body();
                form.writeByte(6);
                message(answers, PUSH_FORM, form, "push form 28");
                answer(answers, COMMAND, 0, "", null);
            } else {
                answer(answers, COMMAND, 1, "密码保护答案错误", null);
            }
        } else if (f[0].equals("4820") && f.length == 5) {
            account.answers = new String[] {f[2], f[3], f[4]};
            log("    protection of " + q(account.name) + " set");
            answer(answers, COMMAND, 0, "密码保护设置成功", null);
        } else if (f[0].equals("4822") && f.length >= 3) {
            String old = f[1].equals("1") && f.length == 4 ? f[3] : f[1].equals("2") ? f[2] : null;
            String held = account.tradePassword;
            log("    trade password of " + q(account.name) + ": " + (f[1].equals("0") ? "set" : f[1].equals("1") ? "change" : "cancel"));
            if (f[1].equals("0") && held != null) {
                answer(answers, COMMAND, 1, "您已设置了交易密码", null);
            } else if (f[1].equals("0")) {
                account.tradePassword = f[2];
                answer(answers, COMMAND, 0, "交易密码设置成功", null);
            } else if (held == null || !held.equals(old)) {
                answer(answers, COMMAND, 1, "原交易密码错误", null);
            } else {
                account.tradePassword = f[1].equals("1") ? f[2] : null;
                answer(answers, COMMAND, 0, f[1].equals("1") ? "交易密码修改成功" : "交易密码已取消", null);
            }
        } else if (f[0].equals("2103") && f.length == 2 && session.role != null) {
            if (findRole(f[1]) != null) {
                answer(answers, COMMAND, 1, "该昵称已被使用", null);
            } else {
                log("    role " + q(session.role.name) + " renamed " + q(f[1]));
                session.role.name = f[1];
                saveStore();
                answer(answers, COMMAND, 0, "角色名已修改为" + f[1], null);
            }
        } else {
            answer(answers, COMMAND, 1, NOT_OPEN, null);
        }
    }

    // ------------------------------------------------------------------ character panels

    /**
     * The character panels' commands (bag, skills, shortcuts, warehouse, upgrade, refine, inlay, mount), answered
     * here with what they change pushed first; false when the command is not one of them.
     */
    private boolean panel(List<byte[]> answers, Role r, Session s, String[] f) throws IOException {
        String code = f[0], done = "";
        int[] n = new int[f.length];
        for (int i = 1; i < f.length; i++) {
            n[i] = f[i].matches("-?\\d{1,9}") ? Integer.parseInt(f[i]) : -1;
        }
        if (code.equals("2209") && f.length == 2 && n[1] == 1) {            // 背包: the bag and what is worn
            String[][] lines = new String[r.bag.size() + r.worn.size()][];
            for (int i = 0; i < lines.length; i++) {
                Item it = i < r.bag.size() ? r.bag.get(i) : r.worn.get(i - r.bag.size());
                lines[i] = new String[] {(i < r.bag.size() ? "" : "[装备]") + it.name() + (it.count > 1 ? " x" + it.count : ""),
                        "S:12215&0&1&" + it.uid};
            }
            Body page = pages(0, 1);
            page(page, "背包", "确定键: 查看", "L:24", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 背包 lines=" + lines.length);
        } else if (code.equals("2209") && f.length == 2 && n[1] == 2) {     // 技能
            String[][] lines = new String[SKILLS.length][];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new String[] {(String) SKILLS[i][1], "S:12215&0&4&" + SKILLS[i][0]};
            }
            Body page = pages(0, 1);
            page(page, "技能", "确定键: 查看", "L:24", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 技能 lines=" + lines.length);
        } else if (code.equals("2209") && f.length == 2 && n[1] == 3) {     // 快捷键: the bar, then screen 40
            quickBar(answers, r, 40);
        } else if (code.equals("2209") && f.length == 2 && n[1] == 6) {     // 仓库
            bag(answers, 0, r.bag);
            storage(answers, r);
        } else if (code.equals("2209") && f.length == 2 && n[1] == 9) {     // 坐骑属性
            mount(answers, r);
        } else if (code.equals("2209") && f.length == 2 && n[1] == 10) {    // 坐骑改名: the name form for mount 1
            Body push = body();
            push.writeUTF("1");
            message(answers, PUSH_RENAME, push, "push mount name form");
        } else if (code.equals("4502") && f.length == 3) {
            if (f[2].length() == 0 || f[2].length() > 6) {
                return refuse(answers, "坐骑昵称须为1-6个字");
            }
            log("    mount " + f[1] + " renamed " + q(f[2]));
            r.mountName = f[2];
            done = "坐骑昵称已修改为" + f[2];
        } else if (code.equals("2209") && f.length == 3 && n[1] == 7 && n[2] == 1) {   // 社交 好友: the friends
            String[][] lines = new String[r.friends.size()][];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new String[] {r.friends.get(i), "S:12215&12&" + r.friends.get(i)};
            }
            Body page = pages(0, 1);
            page(page, "好友", lines.length == 0 ? "还没有好友" : "确定键: 查看此人", "L:24", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 好友 lines=" + lines.length);
        } else if (code.equals("3470") && f.length >= 3) {                  // form 8: find a role (0, "&1": as a friend)
            Role other = findRole(f[2]);
            if (other == null || other == r) {
                return refuse(answers, other == null ? "找不到玩家" + f[2] : "不能添加自己");
            }
            if (n[1] == 0 && !r.friends.contains(other.name)) {
                r.friends.add(other.name);
            }
            Session to = sessionOf(other);
            if (n[1] == 3 && (r.guild == null || to == null && other != peer)) {
                return refuse(answers, r.guild == null ? "你还没有帮会" : "对方不在线");
            } else if (n[1] == 3 && to == null) {                           // the peer joins at once
                peer.guild = r.guild;
                log("    " + q(peer.name) + " joined guild " + q(r.guild));
            } else if (n[1] == 3) {                                         // 邀请入会: the guild's invitation to the role
                synchronized (to.outbox) {
                    dialog(to.outbox, 2303, 0, r.guild, "", 4, "帮会[" + r.guild + "]邀请你加入,是否同意?");
                }
            }
            log("    found " + q(other.name) + (n[1] == 0 ? ", friends " + r.friends : ""));
            done = n[1] == 0 ? "已将" + other.name + "加为好友" : "已向" + other.name + "发出邀请";
        } else if (code.equals("2911")) {                                   // form 8 left
            log("    search form closed");
        } else if (code.equals("4574") && f.length == 10) {                 // topic: 0&title&content&type&A..E
            int options = 0;
            for (int i = 5; i < 10; i++) {
                options += f[i].length() > 0 ? 1 : 0;
            }
            log("    topic " + q(f[2]) + " content=" + q(f[3]) + " type=" + f[4]
                    + " options=" + String.join("/", java.util.Arrays.copyOfRange(f, 5, 10)));
            if (f[2].length() == 0 || options < 2) {
                return refuse(answers, f[2].length() == 0 ? "话题标题不能为空" : "话题至少需要2个选项");
            }
            done = "话题[" + f[2] + "]已发布,共" + options + "个选项";
        } else if (code.equals("2215") && f.length == 3 && n[1] == 12) {    // 查看此人 from a chat line
            Role other = findRole(f[2]);
            if (other == null) {
                return refuse(answers, "找不到这个人");
            }
            Body text = body();
            text.writeUTF(other.name);
            text.writeUTF("等级: " + other.level + "/n国家: " + new String[] {"宋", "金", "蒙"}[other.nation] + "/n职业: "
                    + new String[] {"拔山士", "穿杨手", "天机师", "回春人"}[other.job]);
            message(answers, PUSH_TEXT, text, "push text role " + q(other.name));
        } else if (code.equals("2215") && f.length == 4 && n[3] == 2 && (n[1] == 2 || n[1] == 3)) {  // 查看 of a chat link
            Item it = null;                                                 // {3 an item of a role in the world, {2 the quest
            for (Session other : sessions.values()) {
                it = it == null && other.role != null ? find(other.role.bag, n[2]) : it;
            }
            if (n[1] == 3 && it == null) {
                return refuse(answers, "没有这个物品");
            }
            Body text = body();
            text.writeUTF(it != null ? (String) itemType(it.type)[1] : "驱赶野狼");
            text.writeUTF(it != null ? (String) itemType(it.type)[4] : "赶走新手村的野狼,奖励:银两100");
            message(answers, PUSH_TEXT, text, "push text link " + (it != null ? "item " : "quest ") + n[2]);
        } else if (code.equals("2215") && f.length == 4) {                  // 查看
            Item it = n[2] == 3 ? find(r.store, n[3]) : find(r.bag, n[3]) != null ? find(r.bag, n[3]) : find(r.worn, n[3]);
            Object[] skill = n[2] == 4 || it == null ? skillOf(n[3]) : null;
            if (it == null && skill == null) {
                return refuse(answers, "没有这个物品");
            }
            Body text = body();
            text.writeUTF(it != null ? it.name().substring(3) : (String) skill[1]);
            text.writeUTF(it != null ? itemType(it.type)[4] + (it.count > 1 ? "/n数量: " + it.count : "")
                    + (it.plus > 0 ? "/n强化等级: +" + it.plus : "") : (String) skill[2]);
            message(answers, PUSH_TEXT, text, "push text " + (it != null ? "item " + it.uid : "skill " + n[3]));
        } else if (code.equals("3451") && f.length == 2 && (n[1] == 1 || n[1] == 2)) {  // pick list of the shortcut page
            if (n[1] == 1) {
                List<Item> skills = new ArrayList<Item>();
                for (Object[] k : SKILLS) {
                    skills.add(new Item((Integer) k[0], -(Integer) k[0], 1, 0));
                }
                bag(answers, 1, skills);
            } else {
                bag(answers, 2, of(r.bag, POTION));
            }
        } else if (code.equals("3406") && f.length >= 2) {                  // a panel's picker: the bag entries it takes
            int[] kinds = {-1, EQUIPMENT, CHARM, EQUIPMENT, GEM, -1, EQUIPMENT, -1, EQUIPMENT};
            if (n[1] < 1 || n[1] >= kinds.length || kinds[n[1]] < 0) {
                return false;
            }
            List<Item> items = of(r.bag, kinds[n[1]]);
            if (n[1] == 6) {                                                // refine material: more enhanced than the target
                Item target = find(r.bag, f.length > 2 ? n[2] : 0);
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (target == null || items.get(i) == target || items.get(i).plus <= target.plus) {
                        items.remove(i);
                    }
                }
            }
            bag(answers, 0, items);
        } else if (code.equals("3407") && f.length == 3) {                  // 添加 to the upgrade or inlay panel
            Item it = find(r.bag, n[2]);
            if (it == null) {
                return refuse(answers, "没有这个物品");
            }
            if (n[1] == 1) {
                s.upgradeEquip = it.uid;
                s.upgradeCharm = 0;
            } else if (n[1] == 2) {
                s.upgradeCharm = it.uid;
            } else {
                s.inlayEquip = it.uid;
            }
            slots(answers, r, s, n[1] == 3 ? 57 : 54);
        } else if (code.equals("3408") && f.length == 4) {                  // 升级
            Item equip = find(r.bag, n[2]), stone = find(r.bag, 201), charm = n[3] > 0 ? find(r.bag, n[3]) : null;
            if (equip == null) {
                return refuse(answers, "请添加要升级的装备!");
            }
            if (stone == null) {
                return refuse(answers, "磨刀石不足");
            }
            int rate = upgradeRate(equip);
            boolean ok = random.nextInt(100) < rate;
            take(r.bag, stone, 1);
            if (charm != null) {
                take(r.bag, charm, 1);
                s.upgradeCharm = 0;
            }
            equip.plus = ok ? equip.plus + 1 : charm != null ? equip.plus : Math.max(0, equip.plus - 1);
            log("    upgrade " + equip.uid + " rate=" + rate + "% " + (ok ? "done" : "failed") + " plus=" + equip.plus);
            slots(answers, r, s, 54);
            done = ok ? "升级成功,装备强化等级+" + equip.plus : "升级失败";
        } else if (code.equals("6000") && f.length == 5 && n[2] >= 0 && n[2] <= 2) {  // 炼化: add target (0), material (1), refine (2)
            Item a = find(r.bag, n[3]), b = find(r.bag, n[4]);
            if (n[2] == 0 && a != null) {
                s.refineTarget = a.uid;
                s.refineMaterial = 0;
            } else if (n[2] == 1 && a != null && b != null && a.plus > b.plus) {
                s.refineMaterial = a.uid;
            } else if (n[2] == 2 && a != null && b != null && b.plus > a.plus) {
                if (find(r.bag, 401) == null || find(r.bag, 402) == null) {
                    return refuse(answers, "精元或炼化石不足");
                }
                take(r.bag, find(r.bag, 401), 1);
                take(r.bag, find(r.bag, 402), 1);
                a.plus = b.plus;
                r.bag.remove(b);
                s.refineMaterial = 0;
                log("    refine " + a.uid + " plus=" + a.plus + ", " + b.uid + " used up");
                done = "炼化成功,装备强化等级+" + a.plus;
            } else {
                return refuse(answers, n[2] == 1 ? "炼化材料装备的强化等级必须高于目标装备" : "没有这个物品");
            }
            slots(answers, r, s, 56);
        } else if (code.equals("3403") && f.length == 3) {                  // 打孔
            Item equip = find(r.bag, n[2]);
            int hole = equip == null ? -1 : indexOf(equip.gems, -1);
            if (hole < 0) {
                return refuse(answers, equip == null ? "请先添加要镶嵌的装备!" : "孔已全部打开");
            }
            equip.gems[hole] = 0;
            slots(answers, r, s, 57);
        } else if (code.equals("3402") && f.length == 5) {                  // 镶嵌 (0, a gem) or 拆除 (1, a hole)
            Item equip = find(r.bag, n[2]);
            if (equip == null) {
                return refuse(answers, "请先添加要镶嵌的装备!");
            }
            if (n[3] == 0) {
                Item gem = find(r.bag, n[4]);
                int hole = indexOf(equip.gems, 0);
                if (gem == null || hole < 0) {
                    return refuse(answers, gem == null ? "没有这个宝石" : "没有空的孔,请先打孔");
                }
                equip.gems[hole] = gem.type;
                take(r.bag, gem, 1);
            } else if (n[4] >= 0 && n[4] < 6 && equip.gems[n[4]] > 0) {
                give(r.bag, equip.gems[n[4]], 1);
                equip.gems[n[4]] = 0;
            } else {
                return refuse(answers, "这个孔里没有宝石");
            }
            log("    inlay " + equip.uid + " holes=" + java.util.Arrays.toString(equip.gems));
            slots(answers, r, s, 57);
        } else if (code.equals("6002") && f.length == 4) {                  // 存放
            Item it = find(r.bag, n[1]);
            if (it == null || n[2] < 1 || n[2] > it.count) {
                return refuse(answers, "没有足够的物品数量.");
            }
            if (find(r.store, it.uid) == null && r.store.size() >= STORE_SLOTS) {
                return refuse(answers, "仓库已满.");
            }
            move(r.bag, r.store, it, n[2]);
            log("    stored " + it.uid + " x" + n[2]);
            bag(answers, 0, r.bag);
            quickBar(answers, r, 0);
            storage(answers, r);
        } else if (code.equals("6003") && f.length == 3) {                  // 取出
            Item it = find(r.store, n[1]);
            if (it == null || n[2] < 1 || n[2] > it.count) {
                return refuse(answers, "没有足够的物品数量.");
            }
            if (find(r.bag, it.uid) == null && r.bag.size() >= BAG_SLOTS) {
                return refuse(answers, "背包已满.");
            }
            move(r.store, r.bag, it, n[2]);
            log("    taken " + it.uid + " x" + n[2]);
            bag(answers, 0, r.bag);
            quickBar(answers, r, 0);
            storage(answers, r);
        } else if (code.equals("4401") && f.length == 3) {                  // 重置 the mount's points
            r.mountFree += r.mountPoints[0] + r.mountPoints[1] + r.mountPoints[2] + r.mountPoints[3] - 20;
            r.mountPoints = new int[] {5, 5, 5, 5};
            mount(answers, r);
        } else if (code.equals("4507") && f.length == 3 && n[1] == 0) {     // 开启空位
            int slot = indexOf(r.mountSkills, -1);
            if (slot < 0) {
                return refuse(answers, "技能空位已全部开启");
            }
            r.mountSkills[slot] = 0;
            mount(answers, r);
        } else if (code.equals("4507") && f.length == 5 && n[1] == 3) {     // 学习/替换 from a book: mount, book, slot
            Item book = find(r.bag, n[3]);
            if (book == null || kindOf(book) != BOOK || n[4] < 2 || n[4] > 6 || r.mountSkills[n[4] - 1] < 0) {
                return refuse(answers, "无法学习");
            }
            r.mountSkills[n[4] - 1] = book.type;
            take(r.bag, book, 1);
            mount(answers, r);
        } else if (code.equals("2214") && f.length == 2 && n[1] == 2) {     // the mount's books
            bag(answers, 0, of(r.bag, BOOK));
        } else if (code.equals("3524") && f.length == 4) {                  // 查看 a mount skill
            String[] skill = n[2] == 601 ? new String[] {"疾驰", "坐骑天生技能:移动速度提高5%"}
                    : n[2] == 501 ? new String[] {"奔雷", "坐骑技能:移动速度提高10%"} : null;
            if (skill == null) {
                return refuse(answers, "还没有学会技能");
            }
            Body text = body();
            text.writeUTF(skill[0]);
            text.writeUTF(skill[1]);
            message(answers, PUSH_TEXT, text, "push text mount skill " + n[2]);
        } else {
            return false;
        }
        answer(answers, COMMAND, 0, done, null);
        return true;
    }

    /** 社交's 队伍 and 帮会 pages, the team (invite, accept, leave), friends and the blacklist from a chat line. */
    private boolean social(List<byte[]> answers, Role r, Session s, String[] f) throws IOException {
        String code = f[0], arg = f.length > 1 ? f[1] : "";
        Role other = findRole(f[f.length - 1]);
        if (code.equals("2209") && f.length == 3 && arg.equals("7") && f[2].equals("0")) {     // 队伍
            List<String[]> lines = new ArrayList<String[]>();
            for (Role m : r.team == null ? new ArrayList<Role>() : r.team) {
                lines.add(new String[] {m.name + " Lv" + m.level, "S:12215&12&" + m.name});
            }
            if (r.team != null) {
                lines.add(new String[] {"离开队伍", "S:12904"});
                lines.add(new String[] {"分配方式", "L:121"});
            }
            Body page = pages(0, 1);
            page(page, "队伍", r.team == null ? "你还没有队伍" : "确定键: 查看此人", "L:24", new String[0][],
                    lines.toArray(new String[0][]));
            message(answers, PUSH_PAGE, page, "push page 队伍 lines=" + lines.size());
        } else if (code.equals("2209") && f.length == 3 && arg.equals("7") && f[2].equals("2")) {     // 帮会
            String notice = r.guild == null ? null : guildNotices.get(r.guild);
            Body page = pages(0, 1);
            page(page, r.guild == null ? "帮会" : "帮会[" + r.guild + "]", r.guild == null ? "你还没有加入帮会"
                    : notice == null || notice.length() == 0 ? "暂无公告" : notice, "L:24", new String[0][],
                    r.guild == null ? new String[][] {{"创建帮会", "S:12209&7&3"}}
                            : new String[][] {{"帮会公告", "S:12209&7&4"}, {"邀请入会", "L:51"}});
            message(answers, PUSH_PAGE, page, "push page 帮会 " + q(r.guild));
        } else if (code.equals("2209") && f.length == 3 && arg.equals("7") && f[2].equals("3")) {     // 创建帮会: confirm on 118
            if (r.guild != null) {
                return refuse(answers, "你已经有帮会了");
            }
            Body push = body();
            push.writeByte(118);
            push.writeUTF("确定要创建帮会吗?");
            message(answers, PUSH_CONFIRM, push, "push confirm on screen 118");
        } else if (code.equals("2209") && f.length == 3 && arg.equals("7") && f[2].equals("4") && r.guild != null) {
            message(answers, PUSH_NOTICE_FORM, body(), "push guild notice form");
        } else if (code.equals("2903") && f.length == 3 && (arg.equals("0") || arg.equals("1"))) {
            Session to = sessionOf(other);
            if (other == null || other == r || arg.equals("0") && to == null && other != peer) {
                return refuse(answers, other == null ? "找不到玩家" + f[2] : other == r ? "不能邀请自己" : "对方不在线");
            }
            Role leader = arg.equals("0") ? r : other, joining = arg.equals("0") ? other : r;
            if (joining.team != null || leader.team != null && leader.team.size() >= TEAM_SIZE) {
                return refuse(answers, joining.team != null ? joining.name + "已在队伍中" : "队伍已满");
            }
            if (arg.equals("0") && to != null) {                            // a player is asked; it answers S:12903&1&leader
                synchronized (to.outbox) {
                    dialog(to.outbox, 2903, 0, "", "2903&1&" + r.name, 0, "[" + r.name + "]邀请你加入队伍,是否同意?");
                }
                answer(answers, COMMAND, 0, "已向" + other.name + "发出组队邀请", null);
                return true;
            }
            if (leader.team == null) {
                leader.team = new ArrayList<Role>();
                leader.team.add(leader);
            }
            leader.team.add(joining);
            joining.team = leader.team;
            log("    team " + names(leader.team));
            team(answers, s, leader.team);
            answer(answers, COMMAND, 0, joining.name + "加入了队伍", null);
        } else if (code.equals("2904")) {                                   // 离开队伍 (also on leaving the game)
            if (r.team == null) {
                return refuse(answers, "你不在队伍中");
            }
            List<Role> rest = r.team;
            rest.remove(r);
            r.team = null;
            if (rest.size() == 1) {
                rest.get(0).team = null;
            }
            log("    left the team, the rest " + names(rest));
            List<Role> told = new ArrayList<Role>(rest);
            told.add(r);
            team(answers, s, told);
            answer(answers, COMMAND, 0, "你离开了队伍", null);
        } else if (code.equals("2207") && f.length == 4 && (arg.equals("0") || arg.equals("1"))) {   // 加为好友, 加黑名单
            if (other == null || other == r) {
                return refuse(answers, other == null ? "找不到玩家" + f[3] : "不能添加自己");
            }
            List<String> list = arg.equals("0") ? r.friends : r.blacklist;
            if (!list.contains(other.name)) {
                list.add(other.name);
            }
            log("    " + (arg.equals("0") ? "friends " : "blacklist ") + list);
            answer(answers, COMMAND, 0, "已将" + other.name + (arg.equals("0") ? "加为好友" : "加入黑名单"), null);
        } else {
            return false;
        }
        if (!code.equals("2903") && !code.equals("2904") && !code.equals("2207")) {
            answer(answers, COMMAND, 0, "", null);
        }
        return true;
    }

    /**
     * Push 6120 to a session in the world: the other roles on its map (游侠 on 新手村, on his path; the roles of the
     * other sessions in the world that asked something within GONE_AFTER) that are new to it or changed since it was
     * told, and those it was told of that left.
     */
    private void players(List<byte[]> answers, Session s) throws IOException {
        if (s.role == null || !s.inWorld) {
            return;
        }
        long now = System.currentTimeMillis();
        List<Role> here = new ArrayList<Role>();
        peer.x = PEER_PATH[(int) (now / 2000 % PEER_PATH.length)] * TILE + 12;
        peer.y = PEER_ROW * TILE + 24;
        if (peer.map == s.role.map) {
            here.add(peer);
        }
        for (Session o : sessions.values()) {
            if (o != s && o.role != null && o.inWorld && o.role.map == s.role.map && now - o.lastSeen < GONE_AFTER) {
                here.add(o.role);
            }
        }
        Body records = body();
        List<String> told = new ArrayList<String>();
        List<Integer> ids = new ArrayList<Integer>();
        for (Role o : here) {
            int team = o.team != null && o.team == s.role.team ? 1 : 0;
            String state = "[" + NATIONS[o.nation] + "]" + o.name + " Lv" + o.level + " status=" + o.status + " team=" + team
                    + " at " + o.x + "," + o.y;
            ids.add(o.id);
            if (state.equals(s.shown.put(o.id, state))) {
                continue;
            }
            records.writeInt(o.id);
            records.writeByte(1);
            records.writeUTF("[" + NATIONS[o.nation] + "]" + o.name);
            records.writeByte(o.nation);
            records.writeByte(o.sex);
            records.writeByte(o.job);
            records.writeShort(o.level);
            records.writeShort(o.maxHp());
            records.writeShort(o.maxHp());
            records.writeLong(o.status);
            records.writeByte(team);
            records.writeByte(0);                                       // no mount
            records.writeShort(o.x);
            records.writeShort(o.y);
            told.add(o.id + " " + state);
        }
        for (Integer id : new ArrayList<Integer>(s.shown.keySet())) {
            if (!ids.contains(id)) {
                s.shown.remove(id);
                records.writeInt(id);
                records.writeByte(0);
                told.add(id + " left");
            }
        }
        if (!told.isEmpty()) {
            Body push = body();
            push.writeByte(told.size());
            push.write(records.bytes());
            message(answers, PUSH_PLAYERS, push, "push players to " + q(s.role.name) + " " + told);
        }
    }

    /** Push 6068 to each member with a session: its state (status bit 1 while in a team) and the others' rows. */
    private void team(List<byte[]> answers, Session s, List<Role> members) throws IOException {
        for (Role m : members) {
            Session to = m == s.role ? s : sessionOf(m);
            if (to == null) {
                continue;                                                   // the peer
            }
            Body push = body();
            writeState(push, m);
            push.writeByte(m.team == null ? 0 : m.team.size() - 1);
            for (Role o : m.team == null ? new ArrayList<Role>() : m.team) {
                if (o != m) {
                    push.writeUTF(o.name);
                    push.writeShort(o.level);
                    push.writeByte(o.job);
                    push.writeShort(o.hp());
                    push.writeShort(o.maxHp());
                    push.writeShort(o.maxMp());
                    push.writeShort(o.maxMp());
                }
            }
            synchronized (to.outbox) {
                message(to == s ? answers : to.outbox, PUSH_TEAM, push, "push team to " + q(m.name)
                        + (m.team == null ? " (none)" : " " + names(m.team)));
            }
        }
    }

    private static List<String> names(List<Role> roles) {
        List<String> names = new ArrayList<String>();
        for (Role m : roles) {
            names.add(m.name);
        }
        return names;
    }

    private Session sessionOf(Role role) {
        for (Session s : sessions.values()) {
            if (s.role == role) {
                return s;
            }
        }
        return null;
    }

    /** Push 6054: a link ("{3[name]^uid}" an item, "{2[name]^id}" a quest, or a phrase without an id) for the chat text, then the answer. */
    private void chatLink(List<byte[]> answers, int kind, String name, String id) throws IOException {
        Body push = body();
        push.writeUTF(id.length() == 0 ? name : "{" + kind + "[" + name + "]^" + id + "}");
        message(answers, PUSH_CHAT_LINK, push, "push chat link [" + name + "] " + id);
        answer(answers, COMMAND, 0, "", null);
    }

    /** Push 6040: a chat line on a channel's tab; its actions take the name it is about. */
    private byte[] chatLine(int channel, String about, String speaker, String words) throws IOException {
        String line = "[" + CHANNEL_PREFIXES[channel] + "]" + about + ":" + words;
        Body push = body();
        push.writeByte(CHANNEL_TABS[channel]);
        push.writeByte(CHANNEL_COLOURS[channel]);
        push.writeUTF(about);
        push.writeUTF(line);
        push.writeUTF(speaker);
        push.writeUTF(words);
        List<byte[]> one = new ArrayList<byte[]>();
        message(one, PUSH_CHAT, push, "push chat " + q(line));
        return one.get(0);
    }

    /** S:13101&0&id a trade request (the peer accepts at once, a role in the world is asked), &4&id cancel, &5&id time-out. */
    private boolean trade(List<byte[]> answers, Role r, String[] f) throws IOException {
        if (!f[0].equals("3101") || f.length != 3) {
            return false;
        }
        Role other = null;
        for (Session s : sessions.values()) {
            other = s.role != null && String.valueOf(s.role.id).equals(f[2]) ? s.role : other;
        }
        other = String.valueOf(peer.id).equals(f[2]) ? peer : other;
        log("    trade " + (f[1].equals("0") ? "request to " : f[1].equals("4") ? "cancelled with " : "timed out with ")
                + q(other == null ? f[2] : other.name));
        if (!f[1].equals("0")) {
            endTrade(r, "对方取消了交易");
            answer(answers, COMMAND, 0, "", null);
        } else if (other == null || other == r || other.trading != null || r.trading != null) {
            return refuse(answers, other == null ? "找不到交易对象。" : other == r ? "不能和自己交易" : "正在交易中");
        } else {
            r.trading = other;
            other.trading = r;
            other.asked = other != peer;
            if (other == peer) {                                        // the peer accepts and offers a ruby
                if (find(peer.bag, 301) != null) {
                    peer.offer.add(new int[] {301, 1});
                }
                log("    " + q(peer.name) + " accepts, offers " + offerText(peer.offer));
                bag(answers, 0, r.bag);
                money(answers, r);
                tradeState(answers, r, "");
            } else {
                Session to = sessionOf(other);
                synchronized (to.outbox) {
                    bag(to.outbox, 0, other.bag);
                    money(to.outbox, other);
                    tradeState(to.outbox, other, "[" + r.name + "]想和你交易,是否同意?");
                }
            }
            answer(answers, COMMAND, 0, "", null);
        }
        return true;
    }

    /** Push 6081: r's partner, his lock, money and offer; a question to answer when not empty. */
    private void tradeState(List<byte[]> answers, Role r, String question) throws IOException {
        Role p = r.trading;
        Body push = body();
        push.writeInt(p.id);
        push.writeUTF(p.name);
        push.writeByte(p.locked ? 1 : 0);
        push.writeInt(p.offerMoney);
        for (int i = 0; i < 6; i++) {
            int[] o = i < p.offer.size() ? p.offer.get(i) : null;
            writeTradeItem(push, o == null ? null : find(p.bag, o[0]), o == null ? 0 : o[1]);
        }
        push.writeUTF(question);
        message(answers, PUSH_TRADE, push, "push trade to " + q(r.name) + " partner=" + q(p.name) + " locked=" + p.locked
                + " money=" + p.offerMoney + " offer=" + offerText(p.offer) + (question.length() > 0 ? " " + q(question) : ""));
    }

    private static void writeTradeItem(Body out, Item it, int count) throws IOException {
        out.writeInt(it == null ? 0 : it.uid);
        out.writeUTF(it == null ? "" : it.name());
        out.writeShort(it == null ? 0 : count);
        out.writeByte(1);
        out.writeByte(it == null ? 0 : it.type % 100);
        out.writeByte(it == null ? 0 : (Integer) itemType(it.type)[2]);
    }

    static String offerText(List<int[]> offer) {
        StringBuilder b = new StringBuilder("[");
        for (int[] o : offer) {
            b.append(b.length() > 1 ? " " : "").append(o[0]).append("x").append(o[1]);
        }
        return b.append("]").toString();
    }

    /** Both offers change hands (the trade fails when either side no longer holds its offer). */
    private void swap(List<byte[]> answers, Role r, Role p) throws IOException {
        boolean held = r.offerMoney <= r.money && p.offerMoney <= p.money;
        for (Role side : new Role[] {r, p}) {
            for (int[] o : side.offer) {
                held &= find(side.bag, o[0]) != null && find(side.bag, o[0]).count >= o[1];
            }
        }
        log("    trade " + (held ? "done: " : "failed: ") + q(r.name) + " gives " + r.offerMoney + " " + offerText(r.offer)
                + ", " + q(p.name) + " gives " + p.offerMoney + " " + offerText(p.offer));
        for (Role side : held ? new Role[] {r, p} : new Role[0]) {
            Role to = side == r ? p : r;
            for (int[] o : side.offer) {
                move(side.bag, to.bag, find(side.bag, o[0]), o[1]);
            }
            side.money -= side.offerMoney;
            to.money += side.offerMoney;
        }
        money(answers, r);
        quickBar(answers, r, 0);
        Session ps = sessionOf(p);
        if (ps != null && p != peer) {
            synchronized (ps.outbox) {
                money(ps.outbox, p);
                quickBar(ps.outbox, p, 0);
            }
        }
        endTrade(r, held ? "交易成功" : "交易失败");
        Body push = body();
        push.writeUTF(held ? "交易成功" : "交易失败");
        message(answers, PUSH_TRADE_CLOSED, push, "push trade closed");
    }

    /** The trade of r ends for both sides; a partner in the world is told with text. */
    private void endTrade(Role r, String text) throws IOException {
        Role p = r.trading;
        for (Role side : new Role[] {r, p}) {
            if (side != null) {
                side.trading = null;
                side.asked = side.locked = side.confirmed = false;
                side.offerMoney = 0;
                side.offer.clear();
            }
        }
        Session ps = p == null ? null : sessionOf(p);
        if (ps != null && p != peer) {
            Body push = body();
            push.writeUTF(text);
            synchronized (ps.outbox) {
                message(ps.outbox, PUSH_TRADE_CLOSED, push, "push trade closed to " + q(p.name));
            }
        }
    }

    /** Push 6080: the role's money. */
    private void money(List<byte[]> answers, Role r) throws IOException {
        Body push = body();
        push.writeInt(r.money);
        message(answers, PUSH_MONEY, push, "push money " + q(r.name) + " " + r.money);
    }

    /** A mail from one role to another; its money and item leave the sender. */
    private Mail mail(Role from, Role to, String title, String text, int money, Item it, int count) {
        Mail m = new Mail();
        m.from = from.name;
        m.to = to.name;
        m.title = title;
        m.text = text;
        m.money = money;
        from.money -= money;
        if (it != null) {
            m.item = it.uid >= 10000 ? it : new Item(it.uid, it.type, count, 0);
            take(from.bag, it, it.uid >= 10000 ? it.count : count);
        }
        to.inbox.add(m);
        from.sent.add(m);
        log("    mail " + q(from.name) + " -> " + q(to.name) + " " + q(title) + " money=" + money
                + (m.item == null ? "" : " item=" + m.item.uid + "x" + m.item.count));
        return m;
    }

    /**
     * Mail: S:12202&0 a new mail, &1 the recipients, &2&name one of them (6084); S:12214&4 the bag to attach from; S:13201&0|1 the
     * inbox or the sent box (a page); S:13202&a&page&index (inbox) and S:13203&a&page&index (sent box): a 0 read,
     * 1 delete, 2 take the money, 3 take the item (for its fee); S:12215&0&2&uid the attachment of the letter opened last.
     */
    private boolean mail(List<byte[]> answers, Role r, String[] f) throws IOException {
        String code = f[0];
        int a = f.length > 1 && f[1].matches("\\d") ? Integer.parseInt(f[1]) : -1;
        if (code.equals("2202") && f.length == 2 && a == 1) {
            List<String[]> lines = new ArrayList<String[]>();
            for (String name : r.friends) {
                lines.add(new String[] {name, "S:12202&2&" + name});
            }
            lines.add(new String[] {peer.name, "S:12202&2&" + peer.name});
            lines.add(new String[] {"客服", "S:12202&2&客服"});
            Body page = pages(0, 1);
            page(page, "收信人", "", "L:36", new String[0][], lines.toArray(new String[0][]));
            message(answers, PUSH_PAGE, page, "push page 收信人 lines=" + lines.size());
        } else if (code.equals("2202") && (f.length == 2 && a == 0 || f.length == 3 && a == 2)) {
            Body push = body();
            push.writeUTF(a == 0 ? "" : f[2]);
            push.writeByte(a == 0 ? 0 : 1);
            message(answers, PUSH_RECIPIENT, push, a == 0 ? "push new mail" : "push mail recipient " + q(f[2]));
        } else if (code.equals("2214") && f.length == 2 && a == 4) {
            bag(answers, 0, r.bag);
        } else if (code.equals("3201") && f.length == 2 && (a == 0 || a == 1)) {
            mailList(answers, r, a);
        } else if (code.equals("2215") && f.length == 4 && a == 0 && f[2].equals("2") && attachment(r, f[3]) != null) {
            Item it = attachment(r, f[3]);
            Body text = body();
            text.writeUTF(it.name().substring(3));
            text.writeUTF(itemType(it.type)[4] + "/n数量: " + it.count);
            message(answers, PUSH_TEXT, text, "push text attachment " + it.uid);
        } else if ((code.equals("3202") || code.equals("3203")) && f.length == 4 && a >= 0 && f[3].matches("-?\\d+")) {
            List<Mail> box = code.equals("3202") ? r.inbox : r.sent;
            int i = Integer.parseInt(f[3]);
            log("    mail " + (code.equals("3202") ? "inbox" : "sent") + " page=" + f[2] + " index=" + i + " "
                    + new String[] {"read", "delete", "take money", "take item"}[Math.min(a, 3)]);
            Mail m = i >= 0 && i < box.size() ? box.get(i) : null;
            if (m == null || a > 3 || a > 1 && box == r.sent) {
                return refuse(answers, m == null ? (i < 0 ? "这已是最上面的信了." : "这已是最下面的信了.") : NOT_OPEN);
            } else if (a == 1) {
                box.remove(m);
                mailList(answers, r, box == r.inbox ? 0 : 1);
                answer(answers, COMMAND, 0, "信件已删除", null);
                return true;
            } else if (a == 2 && m.money == 0 || a == 3 && m.item == null) {
                return refuse(answers, a == 2 ? "这封信没有存放金钱." : "这封信没有附件.");
            } else if (a == 3 && m.fee > r.money) {
                return refuse(answers, "您身上的金额不足.");
            } else if (a == 2) {
                r.money += m.money;
                m.money = 0;
                money(answers, r);
            } else if (a == 3) {
                r.money -= m.fee;
                if (m.item.uid >= 10000) {
                    r.bag.add(m.item);
                } else {
                    give(r.bag, m.item.type, m.item.count);
                }
                m.item = null;
                m.fee = 0;
                money(answers, r);
                quickBar(answers, r, 0);
            }
            r.reading = m;
            Body push = body();
            push.writeByte(box == r.inbox ? 37 : 38);
            push.writeInt(0);
            push.writeInt(i);
            push.writeUTF(m.title);
            push.writeUTF(box == r.inbox ? m.from : m.to);
            push.writeUTF(m.text);
            push.writeInt(m.money);
            writeTradeItem(push, m.item, m.item == null ? 0 : m.item.count);
            push.writeInt(m.fee);
            message(answers, PUSH_MAIL, push, "push mail " + i + " " + q(m.title) + " money=" + m.money
                    + " item=" + (m.item == null ? 0 : m.item.uid) + " fee=" + m.fee);
        } else {
            return false;
        }
        answer(answers, COMMAND, 0, "", null);
        return true;
    }

    /** The attachment of the letter opened last, if its uid is this one. */
    private static Item attachment(Role r, String uid) {
        Mail m = r.reading;
        return m != null && m.item != null && String.valueOf(m.item.uid).equals(uid) ? m.item : null;
    }

    /** Push 6047: the inbox (0) or the sent box (1), a line a mail. */
    private void mailList(List<byte[]> answers, Role r, int which) throws IOException {
        List<Mail> box = which == 0 ? r.inbox : r.sent;
        String[][] lines = new String[box.size()][];
        for (int i = 0; i < lines.length; i++) {
            Mail m = box.get(i);
            lines[i] = new String[] {(which == 0 ? m.from : m.to) + ": " + m.title, "S:1320" + (2 + which) + "&0&0&" + i};
        }
        Body page = pages(0, 1);
        page(page, which == 0 ? "收件箱" : "发件箱", lines.length == 0 ? "没有信件" : "", "L:24", new String[0][], lines);
        message(answers, PUSH_PAGE, page, "push page " + (which == 0 ? "收件箱" : "发件箱") + " lines=" + lines.length);
    }

    /**
     * The shop (13300&1), the mall (12209&5), buying (13301&shop&id&qty: 0 the hot-sale bar), selling (13302&uid&qty),
     * leaving the mall (13304), the gift (13305 its form, 13306&shop&id&qty&name), 对比 (12809&id), 查看 of goods
     * (12215&0&0|2&id), the auction house: search (13350&0&cat&quality&sort&name&min&max&job&part), the bag to
     * list from (13354, 13354&uid: its form) and the listing (13355&uid&count&hours&start&buyout).
     */
    private boolean shop(List<byte[]> answers, Role r, String[] f) throws IOException {
        String code = f[0], done = "";
        int[] n = new int[f.length];
        for (int i = 1; i < f.length; i++) {
            n[i] = f[i].matches("-?\\d{1,9}") ? Integer.parseInt(f[i]) : -1;
        }
        int[][] goods = f.length > 1 && n[1] >= 0 && n[1] < GOODS.length ? GOODS[n[1]] : new int[0][];
        int price = f.length > 2 ? priceOf(goods, n[2]) : -1;
        if (code.equals("2209") && f.length == 2 && n[1] == 5 || code.equals("3300") && f.length == 2 && n[1] == SHOP) {
            r.reading = null;
            bag(answers, 0, r.bag);
            shopPush(answers, r, code.equals("3300") ? SHOP : MALL);
        } else if (code.equals("3301") && f.length == 4) {
            int cost = price * n[3], type = n[2] >= 10000 ? n[2] - 10000 : n[2];
            log("    buy shop=" + n[1] + " goods=" + n[2] + " x" + n[3] + " cost=" + cost + (n[1] == SHOP ? " 银两" : " 元宝"));
            if (price < 0 || n[3] < 1 || n[3] > 99) {
                return refuse(answers, "没有这个商品");
            }
            if ((n[1] == SHOP ? r.money : r.yuanbao) < cost) {
                return refuse(answers, "您身上的余额不足.");
            }
            if (r.bag.size() + (n[2] >= 10000 ? n[3] : find(r.bag, type) == null ? 1 : 0) > BAG_SLOTS) {
                return refuse(answers, "背包已满.");
            }
            if (n[1] == SHOP) {
                r.money -= cost;
            } else {
                r.yuanbao -= cost;
            }
            for (int k = 0; n[2] >= 10000 && k < n[3]; k++) {
                r.bag.add(new Item(nextUid(r), type, 1, 0));
            }
            if (n[2] < 10000) {
                give(r.bag, type, n[3]);
            }
            bag(answers, 0, r.bag);
            quickBar(answers, r, 0);
            shopPush(answers, r, n[1] == SHOP ? SHOP : MALL);
            done = "购买成功";
        } else if (code.equals("3302") && f.length == 3) {
            Item it = find(r.bag, n[1]);
            log("    sell " + n[1] + " x" + n[2]);
            if (it == null || n[2] < 1 || n[2] > it.count) {
                return refuse(answers, "没有足够的物品数量.");
            }
            r.money += sellPrice(it) * n[2];
            take(r.bag, it, n[2]);
            bag(answers, 0, r.bag);
            quickBar(answers, r, 0);
            shopPush(answers, r, SHOP);
            done = "出售成功";
        } else if (code.equals("3304") && f.length == 1) {
            log("    leave the mall");
            quickBar(answers, r, 4);
        } else if (code.equals("3305") && f.length == 1) {
            Body form = body();
            form.writeByte(8);
            message(answers, PUSH_FORM, form, "push form 30");
        } else if (code.equals("3306") && f.length == 5) {
            Role other = findRole(f[4]);
            log("    gift shop=" + n[1] + " goods=" + n[2] + " x" + n[3] + " to " + q(f[4]) + " cost=" + price * n[3] + " 元宝");
            if (price < 0 || n[1] == SHOP || n[3] < 1 || n[3] > 99 || other == null || other == r) {
                return refuse(answers, other == null ? "找不到玩家" + f[4] : other == r ? "不能赠送给自己" : "没有这个商品");
            }
            if (r.yuanbao < price * n[3]) {
                return refuse(answers, "您身上的余额不足.");
            }
            r.yuanbao -= price * n[3];
            if (n[2] >= 10000) {
                other.bag.add(new Item(nextUid(other), n[2] - 10000, 1, 0));
            } else {
                give(other.bag, n[2], n[3]);
            }
            shopPush(answers, r, MALL);
            done = "赠送成功";
        } else if (code.equals("2809") && f.length == 2 && n[1] > 10000 && goodsType(n[1]) != null) {
            Object[] t = goodsType(n[1]);
            String part = ((String) t[4]).split(" ")[0], worn = "无";
            for (Item it : r.worn) {
                if (((String) itemType(it.type)[4]).startsWith(part)) {
                    worn = itemType(it.type)[1] + ": " + itemType(it.type)[4];
                }
            }
            Body text = body();
            text.writeUTF("对比");
            text.writeUTF(t[1] + ": " + t[4] + "/n当前装备 " + worn);
            message(answers, PUSH_TEXT, text, "push text compare " + n[1]);
        } else if (code.equals("2215") && f.length == 4 && (n[2] == 0 || n[2] == 2)
                && goodsType(n[3]) != null) {
            Body text = body();
            text.writeUTF((String) goodsType(n[3])[1]);
            text.writeUTF((String) goodsType(n[3])[4]);
            message(answers, PUSH_TEXT, text, "push text goods " + n[3]);
        } else if (code.equals("3350") && f.length == 10) {
            r.reading = null;
            log("    auction search category=" + n[2] + " quality=" + n[3] + " sort=" + n[4] + " name=" + q(f[5])
                    + " levels=" + f[6] + "-" + f[7] + " job=" + n[8] + " part=" + n[9]);
            int[][] kinds = {{}, {EQUIPMENT}, {POTION}, {STONE, CHARM, GEM, ESSENCE, REFINE_STONE}, {-1}, {BOOK, FOOD}};
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] a : auctions) {
                Item it = (Item) a[1];
                if ((f[5].equals("0") || ((String) itemType(it.type)[1]).contains(f[5])) && (n[3] <= 0
                        || (Integer) itemType(it.type)[2] == n[3] - 1) && (n[2] <= 0 || n[2] >= kinds.length
                        || indexOf(kinds[n[2]], kindOf(it)) >= 0)) {
                    found.add(a);
                }
            }
            if (n[4] == 1) {
                found.sort((a, b) -> (Integer) a[3] - (Integer) b[3]);
            }
            String[][] lines = new String[found.size()][];
            for (int i = 0; i < lines.length; i++) {
                Object[] a = found.get(i);
                Item it = (Item) a[1];
                lines[i] = new String[] {it.name() + (it.count > 1 ? " x" + it.count : "") + " 起拍" + a[2] + " 一口价" + a[3]
                        + " " + a[4] + "小时 " + a[0], "S:12215&0&2&" + (it.uid >= 10000 ? 10000 + it.type : it.type)};
            }
            Body page = pages(0, 1);
            page(page, "拍卖结果", "找到" + lines.length + "件商品", "L:4", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 拍卖结果 lines=" + lines.length);
        } else if (code.equals("3354") && f.length == 1) {
            String[][] lines = new String[r.bag.size()][];
            for (int i = 0; i < lines.length; i++) {
                Item it = r.bag.get(i);
                lines[i] = new String[] {it.name() + (it.count > 1 ? " x" + it.count : ""), "S:13354&" + it.uid};
            }
            Body page = pages(0, 1);
            page(page, "拍卖物品", "确定键: 拍卖此物品", "L:4", new String[0][], lines);
            message(answers, PUSH_PAGE, page, "push page 拍卖物品 lines=" + lines.length);
        } else if (code.equals("3354") && f.length == 2) {
            Item it = find(r.bag, n[1]);
            if (it == null) {
                return refuse(answers, "没有这个物品");
            }
            Body form = body();
            form.writeInt(it.uid);
            form.writeShort(it.count);
            message(answers, PUSH_AUCTION_FORM, form, "push auction form item=" + it.uid + " count=" + it.count);
        } else if (code.equals("3355") && f.length == 6) {
            Item it = find(r.bag, n[1]);
            log("    auction listing item=" + n[1] + " count=" + n[2] + " hours=" + n[3] + " start=" + n[4] + " buyout=" + n[5]);
            if (it == null || n[2] < 1 || n[2] > it.count) {
                return refuse(answers, "没有足够的物品数量.");
            }
            if (n[5] <= 0 || n[4] > n[5] || n[3] < 0 || n[3] > 2) {
                return refuse(answers, n[5] <= 0 ? "必须输入一口价！" : n[4] > n[5] ? "起拍价不能高于一口价" : "拍卖时间不对");
            }
            auctions.add(new Object[] {r.name, it.uid >= 10000 ? it : new Item(it.type, it.type, n[2], 0), n[4], n[5],
                    12 << n[3]});
            take(r.bag, it, n[2]);
            quickBar(answers, r, 0);
            done = "物品已上架拍卖," + (12 << n[3]) + "小时后结束";
        } else {
            return false;
        }
        answer(answers, COMMAND, 0, done, null);
        return true;
    }

    /** Push 6070: the shop's or mall's goods, the role's money, the mall's hot-sale bar. */
    private void shopPush(List<byte[]> answers, Role r, int shop) throws IOException {
        Body push = body();
        push.writeByte(shop == SHOP ? 0 : 1);
        push.writeInt(shop);
        for (int[][] goods : new int[][][] {shop == MALL ? GOODS[0] : new int[0][], GOODS[shop]}) {  // the hot-sale bar first
            push.writeByte(goods.length);
            for (int[] g : goods) {
                Object[] t = goodsType(g[0]);
                push.writeInt(g[0]);
                push.writeUTF("|0" + QUALITY_COLOURS[(Integer) t[2]] + t[1]);
                push.writeInt(g[1]);
                push.writeByte((Integer) t[2]);
                push.writeByte(1);
                push.writeByte((Integer) t[0] % 100);
            }
        }
        push.writeInt(r.money);
        push.writeInt(r.yuanbao);
        push.writeInt(0);                       // 声望, 积分: their shops are not served
        push.writeInt(0);
        message(answers, PUSH_SHOP, push, "push shop " + shop + " goods=" + GOODS[shop].length + " silver=" + r.money
                + " yuanbao=" + r.yuanbao);
    }

    /** A goods id's item type (10000 + type for equipment), null when no such item. */
    static Object[] goodsType(int id) {
        int type = id >= 10000 ? id - 10000 : id;
        return itemType(type)[0].equals(type) ? itemType(type) : null;
    }

    static int priceOf(int[][] goods, int id) {
        for (int[] g : goods) {
            if (g[0] == id) {
                return g[1];
            }
        }
        return -1;
    }

    static int sellPrice(Item it) {
        return 5 + 10 * (Integer) itemType(it.type)[2];
    }

    /** A new equipment piece's own id: above every one the role holds. */
    static int nextUid(Role r) {
        int uid = 10000;
        for (List<Item> items : java.util.Arrays.asList(r.bag, r.store, r.worn)) {
            for (Item it : items) {
                uid = Math.max(uid, it.uid);
            }
        }
        return uid + 1;
    }

    /** A refusal of a panel's command, with its text. */
    private boolean refuse(List<byte[]> answers, String text) throws IOException {
        answer(answers, COMMAND, 1, text, null);
        return true;
    }

    static int upgradeRate(Item equip) {
        return Math.max(10, 100 - 20 * equip.plus);
    }

    static Item find(List<Item> items, int uid) {
        for (Item it : items) {
            if (it.uid == uid) {
                return it;
            }
        }
        return null;
    }

    static Object[] skillOf(int id) {
        for (Object[] k : SKILLS) {
            if ((Integer) k[0] == id) {
                return k;
            }
        }
        return null;
    }

    static List<Item> of(List<Item> items, int kind) {
        List<Item> list = new ArrayList<Item>();
        for (Item it : items) {
            if (kindOf(it) == kind) {
                list.add(it);
            }
        }
        return list;
    }

    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    static void take(List<Item> items, Item it, int count) {
        it.count -= count;
        if (it.count <= 0) {
            items.remove(it);
        }
    }

    static void give(List<Item> items, int type, int count) {
        Item held = find(items, type);
        if (held != null) {
            held.count += count;
        } else {
            items.add(new Item(type, type, count, 0));
        }
    }

    /** Count of it from one list to the other (an equipment piece moves whole). */
    static void move(List<Item> from, List<Item> to, Item it, int count) {
        if (it.uid >= 10000) {
            from.remove(it);
            to.add(it);
        } else {
            take(from, it, count);
            give(to, it.type, count);
        }
    }

    /** Push 6060: page 0 the bag (its free slots too), 1 skills or 2 items for the shortcut page. */
    private void bag(List<byte[]> answers, int page, List<Item> items) throws IOException {
        int slots = page == 0 ? Math.max(BAG_SLOTS, items.size()) : items.size();
        Body push = body();
        push.writeByte(page);
        push.writeByte(slots);
        for (int i = 0; i < slots; i++) {
            Item it = i < items.size() ? items.get(i) : null;
            Object[] t = it == null || it.type < 0 ? null : itemType(it.type);
            Object[] skill = it != null && it.type < 0 ? skillOf(it.uid) : null;
            push.writeInt(it == null ? 0 : it.uid);
            push.writeUTF(it == null ? "" : skill != null ? "|00" + skill[1] : it.name());
            push.writeUTF(it == null ? "" : skill != null ? (String) skill[2] : (String) t[4]);
            push.writeShort(it == null ? 0 : it.count);
            push.writeByte(skill != null ? 4 : 1);                  // icon pack: 4 skills, 1 items
            push.writeByte(it == null ? 0 : skill != null ? it.uid : it.type % 100);
            push.writeByte(t == null ? 0 : (Integer) t[2]);
            push.writeInt(t == null ? 0 : sellPrice(it));            // sell price
            push.writeByte(it != null && it.bound ? 3 : 1);         // 3 bound, 1 not
        }
        message(answers, PUSH_BAG, push, "push " + (page == 0 ? "bag" : page == 1 ? "skill list" : "item list") + " "
                + items.size() + " entries");
    }

    /** Push 6062: the warehouse's slots and what may be done with a stored entry. */
    private void storage(List<byte[]> answers, Role r) throws IOException {
        Body push = body();
        push.writeByte(STORE_SLOTS);
        for (int i = 0; i < STORE_SLOTS; i++) {
            Item it = i < r.store.size() ? r.store.get(i) : null;
            push.writeInt(it == null ? 0 : it.uid);
            push.writeUTF(it == null ? "" : it.name());
            push.writeInt(it == null ? 0 : it.count);
            push.writeByte(it == null ? 0 : (Integer) itemType(it.type)[2]);
            push.writeByte(1);
            push.writeByte(it == null ? 0 : it.type % 100);
        }
        String[] actions = {"取出/6003", "查看/2215&0&3"};
        push.writeByte(actions.length);
        for (String a : actions) {
            push.writeUTF(a);
        }
        message(answers, PUSH_STORAGE, push, "push warehouse " + r.store.size() + " entries");
    }

    /** The 16 quick slots (a skill or a bag item each), as push 6020 (then screen) or the answer to 3452. */
    private void writeQuickBar(Body out, Role r) throws IOException {
        for (int q : r.quick) {
            Object[] skill = q > 0 && q < 100 ? skillOf(q) : null;
            Item it = q >= 100 ? find(r.bag, q) : null;
            int[] potion = potionOf(q);
            out.writeShort(q);
            out.writeByte(skill != null ? 4 : potion != null ? 2 : 1);     // icon pack: 4 skills, 2 potions, 1 items
            out.writeByte(skill != null ? q : potion != null ? (potion[1] > 0 ? 0 : 1) : q % 100);  // a potion's: 0 HP, 1 MP
            out.writeByte(skill != null ? (Integer) skill[4] : 0);  // range
            out.writeShort(skill != null ? 80 : 30);                // cooldown (frames)
            out.writeByte(skill != null ? 1 : 0);                   // cast time (seconds)
            out.writeShort(skill != null ? (Integer) skill[3] : it == null ? 0 : it.count);     // MP or count
            out.writeShort(q);                                      // itemY: comes back with the skill's 2501
            out.writeByte(skill != null ? (Integer) skill[5] : 0);  // target type
            out.writeShort(q);
            out.writeUTF(q == 0 ? "" : skill != null ? (String) skill[1] : (String) itemType(q)[1]);
            out.writeUTF(q == 0 ? "" : skill != null ? (String) skill[2] : (String) itemType(q)[4]);
        }
    }

    static int[] potionOf(int type) {
        for (int[] p : POTIONS) {
            if (p[0] == type) {
                return p;
            }
        }
        return null;
    }

    /** readSyncState: HP, MP and the status bits (1 in a team, 10 auto-battle). */
    private static void writeState(Body out, Role r) throws IOException {
        out.writeShort(r.hp());
        out.writeShort(r.mp());
        out.writeLong((r.team == null ? 0 : 2) | (r.autoBattle ? 1 << 10 : 0));
    }

    /** Push 6020 (then screen, 0 = stay); it fills the client's itemNames and slotNames too: before a grid's or a mail's push. */
    private void quickBar(List<byte[]> answers, Role r, int screen) throws IOException {
        Body push = body();
        push.writeByte(screen);
        writeQuickBar(push, r);
        message(answers, PUSH_QUICK_BAR, push, "push quick bar " + java.util.Arrays.toString(r.quick));
    }

    /** Push 6067: the slots of the upgrade (54), refine (56) or inlay (57) panel from what the session holds. */
    private void slots(List<byte[]> answers, Role r, Session s, int screen) throws IOException {
        Body push = body();
        String effect = "", description = "";
        int stones = 0, charms = 0, rate = 0;
        if (screen == 54) {
            Item equip = find(r.bag, s.upgradeEquip), charm = find(r.bag, s.upgradeCharm), stone = find(r.bag, 201);
            push.writeByte(3);
            writeSlot(push, equip, "");
            writeSlot(push, new Item(201, 201, 1, 0), "");
            writeSlot(push, charm, "");
            stones = stone == null ? 0 : stone.count;
            charms = charm == null ? 0 : charm.count;
            rate = equip == null ? 0 : upgradeRate(equip);
            effect = equip == null ? "" : "强化等级 +" + equip.plus + " → +" + (equip.plus + 1);
            description = equip == null ? "" : "升级到+" + (equip.plus + 1) + ",成功率" + rate + "%,消耗磨刀石1个。";
        } else if (screen == 56) {
            Item target = find(r.bag, s.refineTarget), material = find(r.bag, s.refineMaterial);
            push.writeByte(4);
            writeSlot(push, target, "");
            writeSlot(push, material, "");
            writeSlot(push, find(r.bag, 401), "");
            writeSlot(push, find(r.bag, 402), "");
            effect = target == null ? "" : "强化等级 +" + target.plus + (material == null ? "" : " → +" + material.plus);
        } else {
            Item equip = find(r.bag, s.inlayEquip);
            push.writeByte(7);
            writeSlot(push, equip, "");
            for (int i = 0; i < 6; i++) {
                int gem = equip == null ? -1 : equip.gems[i];
                Item g = gem > 0 ? new Item(gem, gem, 1, 0) : null;
                if (g == null) {
                    push.writeInt(gem);
                    push.writeUTF("");
                    push.writeByte(0);
                    push.writeByte(0);
                    push.writeUTF(gem < 0 ? "打孔后可镶嵌宝石,确定键打孔。" : "");
                } else {
                    writeSlot(push, g, g.name() + ": " + itemType(gem)[4] + ",确定键拆除。");
                }
            }
        }
        push.writeShort(stones);
        push.writeShort(charms);
        push.writeByte(rate);
        push.writeUTF(effect);
        push.writeUTF(description);
        message(answers, PUSH_SLOTS, push, "push panel " + screen + " slots " + (screen == 54 ? s.upgradeEquip + "/" + s.upgradeCharm
                : screen == 56 ? s.refineTarget + "/" + s.refineMaterial : String.valueOf(s.inlayEquip)));
    }

    private static void writeSlot(Body out, Item it, String text) throws IOException {
        out.writeInt(it == null ? 0 : it.uid);
        out.writeUTF(it == null ? "" : it.name());
        out.writeByte(1);
        out.writeByte(it == null ? 0 : it.type % 100);
        out.writeUTF(text);
    }

    /** Push 6066: the mount's name, icon, skills, points (the answer to 4506 has the same body). */
    private void writeMount(Body out, Role r) throws IOException {
        out.writeUTF(r.mountName + " Lv1");
        out.writeInt(1);                        // mount id
        out.writeInt(0);                        // icon
        for (int k : r.mountSkills) {
            out.writeInt(k > 0 ? k % 100 : k);  // the skill's icon
        }
        out.writeInt(0);
        for (int k : r.mountSkills) {
            out.writeInt(k);
        }
        out.writeShort(r.mountFree);
        for (int p : r.mountPoints) {
            out.writeInt(p);
        }
    }

    private void mount(List<byte[]> answers, Role r) throws IOException {
        Body push = body();
        writeMount(push, r);
        message(answers, PUSH_MOUNT, push, "push mount skills=" + java.util.Arrays.toString(r.mountSkills) + " points="
                + java.util.Arrays.toString(r.mountPoints) + " free=" + r.mountFree);
    }

    /** readStats: level, hp, maxHp, mp, maxMp, exp, exp to the next level. */
    private static void writeStats(Body body, Role r) throws IOException {
        body.writeShort(r.level);
        body.writeShort(r.hp());
        body.writeShort(r.maxHp());
        body.writeShort(r.mp());
        body.writeShort(r.maxMp());
        body.writeInt(r.exp);
        body.writeInt(100 * r.level);
    }

    /** Push 6065: stats, free points, the four attributes and the 战斗 tab, all from the role's points. */
    private void charInfo(List<byte[]> answers, Role r) throws IOException {
        int[] p = r.points;
        Body push = body();
        writeStats(push, r);
        push.writeShort(r.freePoints);
        for (int v : p) {
            push.writeUTF(String.valueOf(v));
        }
        String[] lines = {"物理攻击: " + r.attack(), "法术攻击: " + 2 * p[3], "物理防御: " + r.defence(),
                "法术防御: " + (p[2] + p[3] / 2), "命中: " + (p[0] + p[3]), "闪避: " + p[1], "暴击: " + p[1] / 2};
        push.writeByte(lines.length);
        for (String l : lines) {
            push.writeUTF(l);
        }
        message(answers, PUSH_CHAR_INFO, push, "push character info points=" + p[0] + "/" + p[1] + "/" + p[2] + "/" + p[3]
                + " free=" + r.freePoints);
    }

    /** What NPC line k shows: the trial script, one dialog of each kind, or the village news. */
    private void npcLine(List<byte[]> answers, int k) throws IOException {
        switch (k) {
            case 0: {
                byte[] script = trialScript();
                Body push = body();
                push.writeInt(script.length);
                push.write(script);
                message(answers, PUSH_SCRIPT, push, "push script " + script.length + " bytes");
                break;
            }
            case 8: {
                Body ticker = body();
                ticker.writeUTF("村长:最近野狼出没,出门小心!");
                message(answers, PUSH_TICKER, ticker, "push ticker");
                Body popup = body();
                popup.writeUTF("新手村欢迎你");
                popup.writeShort(60);
                message(answers, PUSH_POPUP, popup, "push popup");
                Body notice = body();
                notice.writeByte(-1);
                notice.writeUTF("经验+10");
                notice.writeShort(200);
                message(answers, PUSH_NOTICE, notice, "push floating notice");
                Body countdown = body();
                countdown.writeByte(5);
                message(answers, PUSH_COUNTDOWN, countdown, "push countdown 5 s");
                break;
            }
            default: {
                String[] d = NPC_DIALOGS[k - 1];
                dialog(answers, Integer.parseInt(d[0]), Integer.parseInt(d[1]), d[2], d[3], Integer.parseInt(d[4]), d[5],
                        k == 7 ? PLACES : new String[0]);
                break;
            }
        }
        answer(answers, COMMAND, 0, "", null);
    }

    private void dialog(List<byte[]> answers, int actionCode, int item, String name, String pending, int type,
            String text, String... options) throws IOException {
        Body push = body();
        push.writeInt(actionCode);
        push.writeInt(item);
        push.writeUTF(name);
        push.writeUTF(pending);
        push.writeByte(type);
        push.writeUTF(text);
        push.writeByte(options.length);
        for (String o : options) {
            push.writeUTF(o);
        }
        message(answers, PUSH_DIALOG, push, "push dialog " + actionCode + " type=" + type + " " + q(text));
    }

    /** PAGE header: mode (2 = the menu grid), page count, the page shown first. */
    private static Body pages(int mode, int count) throws IOException {
        Body body = body();
        body.writeByte(mode);
        body.writeByte(count);
        body.writeByte(0);
        return body;
    }

    /** A list page (type 3): buttons and lines are {label, command}. */
    private static void page(Body out, String title, String text, String back, String[][] buttons, String[][] lines)
            throws IOException {
        out.writeByte(3);
        out.writeByte(0);                   // line selected first
        out.writeUTF(title);
        out.writeUTF(text);
        out.writeUTF(back);
        out.writeInt(0);                    // countdown
        out.writeUTF("");                   // commands of * and #
        out.writeUTF("");
        out.writeByte(buttons.length);
        for (String[] b : buttons) {
            out.writeUTF(b[0]);
            out.writeUTF(b[1]);
        }
        out.writeByte(lines.length);
        for (String[] l : lines) {
            out.writeUTF(l[0]);
            out.writeUTF("");               // title
            out.writeInt(0);                // icon
            out.writeUTF(l[1]);
        }
    }

    /**
     * The NPC's trial, a SNAKE_SSE 1.1 script (ScriptVm.readScript): function 1 (each frame) draws its
     * text, function 2 (key press, the key its argument) sends "2200^9" (no portal: the spawn) on FIRE and leaves for the world
     * (switchTo 4) on the right soft key; the others return at once.
     */
    static byte[] trialScript() throws IOException {
        String[] strings = {"村长的考验", "确定键: 传送回村口", "右软键: 离开", "2200^9"};
        String[] hosts = {"FILLRECT#5", "DRAWSTRING#4", "SENDREQUEST#1", "SWITCHTO#1"};
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(code);
        op(c, 29);                                                  // 0: return
        pushCall(c, new int[] {0, 0, 0, 0, 0, 240, 0, 320, 0, 0x183050}, 0);   // 1: frame, 1..6
        pushCall(c, new int[] {2, 0, 0, 70, 0, 100, 0, 0xFFFF00}, 1);          // 7..11
        pushCall(c, new int[] {2, 1, 0, 40, 0, 150, 0, 0xFFFFFF}, 1);          // 12..16
        pushCall(c, new int[] {2, 2, 0, 40, 0, 175, 0, 0xFFFFFF}, 1);          // 17..21
        op(c, 29);                                                  // 22
        op(c, 21, 3, -2, 0, 0x20000, 0, 27);                        // 23: key press; key != FIRE -> 27
        pushCall(c, new int[] {2, 3}, 2);                           // 24..25: sendRequest("2200^9")
        op(c, 29);                                                  // 26
        op(c, 21, 3, -2, 0, 0x80000, 0, 30);                        // 27: key != RSK -> 30
        pushCall(c, new int[] {0, 4}, 3);                           // 28..29: switchTo(4)
        op(c, 29);                                                  // 30
        int[][] functions = {{0, 0}, {1, 0}, {23, 1}, {0, 1}, {0, 0}, {0, 0}, {0, 0}};  // {start, arguments}
        Body out = body();
        out.writeUTF("SNAKE_SSE");
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);                    // stack: the default
        out.writeByte(0);
        out.writeInt(0);                    // globals
        out.writeByte(1);                   // has a main function: 0
        out.writeInt(0);
        out.writeInt(31);                   // instructions
        out.write(code.toByteArray());
        out.writeShort(strings.length);
        for (String str : strings) {
            out.writeUTF(str);
        }
        out.writeShort(functions.length);
        for (int[] fn : functions) {
            out.writeInt(fn[0]);
            out.writeByte(fn[1]);           // arguments
            out.writeInt(0);                // locals
        }
        out.writeShort(0);
        out.writeShort(hosts.length);
        for (String h : hosts) {
            out.writeUTF(h);
        }
        return out.bytes();
    }

    /** One instruction: opcode, then its operands as {type, value} pairs. */
    private static void op(DataOutputStream c, int opcode, int... operands) throws IOException {
        c.writeByte(opcode);
        c.writeByte(operands.length / 2);
        for (int i = 0; i < operands.length; i += 2) {
            c.writeByte(operands[i]);
            c.writeInt(operands[i + 1]);
        }
    }

    /** Pushes the {type, value} arguments (type 0 a number, 2 a string), then calls host function 'host'. */
    private static void pushCall(DataOutputStream c, int[] args, int host) throws IOException {
        for (int i = 0; i < args.length; i += 2) {
            op(c, 26, args[i], args[i + 1]);
        }
        op(c, 30, 0, host);
    }

    /** 5000: kind 0 tileset -> type 5, 1 NPC -> 3, 2 monster -> 4, 3 map -> 6, 4 mount -> 10. */
    private void resource(List<byte[]> answers, Session session, int kind, int id) throws IOException {
        int type;
        int index = id;
        byte[] data = EMPTY_SPRITE;
        switch (kind) {
            case 0:
                type = 5;
                data = new byte[0];                     // the map names no tilesets; nothing to send
                break;
            case 1:
                // asked by the NPC's slot; the client matches the answer by npcId. A slot that holds no
                // NPC of the map (npcId -1), or one already answered, gets index -1.
                type = 3;
                boolean first = session != null && session.role != null && id == NPC_SLOT && !session.npcSpriteSent;
                if (first) {
                    session.npcSpriteSent = true;
                }
                index = first ? NPC_ID : -1;
                break;
            case 2:
                type = 4;                               // asked by typeId, matched by spriteId
                index = id == MONSTER_TYPE ? MONSTER_SPRITE : id;
                break;
            case 3:
                type = 6;
                data = mapBytes(id);
                break;
            case 4:
                type = 10;
                break;
            default:
                log("    unknown resource kind " + kind + ", not answered");
                return;
        }
        Body body = body();
        body.writeUTF("");
        body.writeByte(type);
        body.writeInt(index);
        body.writeInt(data.length);
        body.write(data);
        answer(answers, RESOURCE, 0, "", body, " type=" + type + " index=" + index + " " + data.length + " bytes");
    }

    /** ENTITIES of a map: 新手村 its monster and NPC, 野狼谷 none; then the map's portals. */
    private void writeEntities(Body out, int map) throws IOException {
        if (map != MAP_ID) {
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            writePortals(out, map);
            return;
        }
        out.writeByte(1);                               // monster types
        out.writeShort(MONSTER_TYPE);
        out.writeByte(MONSTER_SPRITE);
        out.writeUTF(MONSTER_NAME);
        out.writeShort(2);                              // level
        out.writeInt(MONSTER_HP);
        out.writeByte(0);                               // model
        out.writeByte(3);                               // country: none of the three nations
        out.writeShort(TILE);                           // width
        out.writeShort(40);                             // height
        out.writeByte(0);                               // kind
        out.writeByte(0);                               // flag: shown
        out.writeByte(1);                               // placed monsters
        out.writeShort(MONSTER_TYPE);
        out.writeByte(1);                               // NPCs
        out.writeShort(NPC_ID);
        out.writeUTF(NPC_NAME);
        out.writeByte(2);                               // direction
        out.writeByte(0);                               // action
        out.writeShort(NPC_TILE);
        out.writeByte(0);                               // speed
        out.writeByte(0);                               // range
        out.writeByte(0);                               // type
        out.writeByte(0);                               // drawMode
        out.writeByte(1);                               // no embedded sprite data
        writePortals(out, map);
    }

    /** The map's portals: tile, the name of the map it leads to, flag 0 (open), the level below which the client warns. */
    private static void writePortals(Body out, int map) throws IOException {
        List<int[]> here = new ArrayList<int[]>();
        for (int[] p : PORTALS) {
            if (p[0] == map) {
                here.add(p);
            }
        }
        out.writeByte(here.size());
        for (int[] p : here) {
            out.writeShort(p[1]);
            out.writeUTF(p[3] == MAP_ID ? MAP_NAME : VALLEY_NAME);
            out.writeByte(0);
            out.writeShort(p[2]);
        }
    }

    /** ROLE_LIST; returns " roles=[...]" for the log. */
    private String writeRoles(Body out, Account account) throws IOException {
        out.writeByte(account.roles.size());
        StringBuilder names = new StringBuilder();
        for (Role r : account.roles) {
            out.writeUTF(r.name);
            out.writeByte(r.nation);
            out.writeByte(r.job);
            out.writeByte(r.sex);
            out.writeShort(r.level);
            out.writeByte(-1);                          // appearance: none
            out.writeByte(-1);
            out.writeByte(-1);
            out.writeByte(0);
            names.append(names.length() == 0 ? "" : ",").append(r.name);
        }
        out.writeUTF("");                               // promotion code
        return " roles=[" + names + "]";
    }

    /** TileMap.readMap: no tilesets, no dropped images, cols, rows, tiles (bit 31 = blocked; 野狼谷 none), no objects. */
    static byte[] mapBytes(int map) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(cols(map));
        out.writeByte(rows(map));
        for (int tile = 0; tile < cols(map) * rows(map); tile++) {
            out.writeInt(isBlocked(map, tile) ? 0x80000000 : 0);
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }

    static int cols(int map) {
        return map == VALLEY_ID ? VALLEY_COLS : COLS;
    }

    static int rows(int map) {
        return map == VALLEY_ID ? VALLEY_ROWS : ROWS;
    }

    /** A few tiles of 新手村 are blocked, none of 野狼谷. */
    static boolean isBlocked(int map, int tile) {
        if (map == VALLEY_ID) {
            return false;
        }
        for (int b : BLOCKED) {
            if (b == tile) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ world views

    /** The world map: cols x rows tiles of 8 pixels, water (/wm tileset 1, tile 1) around and along a river. */
    static final int WORLD_COLS = 60, WORLD_ROWS = 60, WORLD_TILE = 8;
    /** Its places: name, x, y (pixels); 新手村 is this map. */
    static final Object[][] WORLD_PLACES = {{MAP_NAME, 14 * WORLD_TILE, 20 * WORLD_TILE}, {VALLEY_NAME, 44 * WORLD_TILE, 42 * WORLD_TILE}};

    /**
     * The quick menu's 世界地图 (12209&11): a page of type 27 with the world map (TileMap bytes, compressed) and
     * a line per place, the role's map selected; its one button opens the map in full (screen 49).
     * The low-FPS prompt's 进入设置 (13800): the settings, the 设置 page of the menu. Else false.
     */
    private boolean worldViews(List<byte[]> answers, String[] f) throws IOException {
        if (f[0].equals("2209") && f.length == 2 && f[1].equals("11")) {
            byte[] map = compress(worldMapBytes());
            Body page = pages(0, 1);
            page.writeByte(27);
            page.writeByte(0);
            page.writeUTF("世界地图");
            page.writeUTF("");
            page.writeUTF("L:24");
            page.writeInt(0);                       // countdown
            page.writeUTF("");                      // commands of * and #
            page.writeUTF("");
            page.writeShort(map.length);
            page.write(map);
            page.writeInt(0);                       // the place selected first: 新手村, the role's map
            page.writeByte(1);
            page.writeUTF("全图");
            page.writeUTF("L:49");
            page.writeByte(WORLD_PLACES.length);
            for (Object[] place : WORLD_PLACES) {
                page.writeUTF((String) place[0]);
                page.writeUTF("");                  // title
                page.writeInt(0);                   // icon
                page.writeInt(0);                   // posX (unused)
                page.writeInt((Integer) place[1]);  // the place on the map
                page.writeInt((Integer) place[2]);
                for (int k = 0; k < 4; k++) {
                    page.writeInt(0);               // bounds
                }
                page.writeUTF("");                  // no command of its own: FIRE runs the button
            }
            message(answers, PUSH_PAGE, page, "push page 世界地图 " + WORLD_COLS + "x" + WORLD_ROWS + " tiles places="
                    + WORLD_PLACES.length + " (" + map.length + " bytes)");
            answer(answers, COMMAND, 0, "", null);
            return true;
        }
        if (f[0].equals("3800") && f.length == 1) {
            Body page = pages(0, 1);
            page(page, "设置", "", "L:4", new String[0][], SETTING_LINES);
            message(answers, PUSH_PAGE, page, "push page 设置 lines=" + SETTING_LINES.length);
            answer(answers, COMMAND, 0, "", null);
            return true;
        }
        return false;
    }

    /** TileMap.readMap of the world map: tileset 1 (/wm/1.bin, no images dropped), the tiles, no objects. */
    static byte[] worldMapBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeShort(1);
        out.writeByte(0);
        out.writeByte(WORLD_COLS);
        out.writeByte(WORLD_ROWS);
        for (int row = 0; row < WORLD_ROWS; row++) {
            for (int col = 0; col < WORLD_COLS; col++) {
                boolean water = col < 2 || row < 2 || col >= WORLD_COLS - 2 || row >= WORLD_ROWS - 2
                        || (col == 30 + row / 10 && row != 31);
                out.writeInt(1 << 21 | (water ? 1 : 0) << 13);   // tileset id, tile
            }
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /** 4200: the minimap of the map, asked for on entering it (which 0) or when 迷你地图 turns 详细 (1). */
    private void minimap(List<byte[]> answers, Session session, int which) throws IOException {
        int map = session == null || session.role == null ? MAP_ID : session.role.map;
        byte[] png = minimapPng(map);
        Body body = body();
        body.writeInt(png.length);
        body.write(png);
        answer(answers, MINIMAP, 0, "", body, " png " + cols(map) * 3 + "x" + rows(map) * 3 + " " + png.length + " bytes"
                + (which == 1 ? " (迷你地图 详细)" : ""));
    }

    /** 6130: the path to the tile right of the wolf (readAutoPath: u8 n, n x { i32 map, i32 tile }). */
    private void guide(List<byte[]> answers) throws IOException {
        int tile = (MONSTER_Y - TILE) / TILE * COLS + MONSTER_X / TILE + 1;
        Body push = body();
        push.writeByte(1);
        push.writeInt(MAP_ID);
        push.writeInt(tile);
        message(answers, PUSH_GUIDE, push, "push guidance path map=" + MAP_ID + " tile=" + tile + " (to " + MONSTER_NAME + ")");
    }

    /** The map at 3 pixels a tile, as the HUD draws the minimap. */
    static byte[] minimapPng(int map) throws IOException {
        BufferedImage image = new BufferedImage(cols(map) * 3, rows(map) * 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows(map) * 3; y++) {
            for (int x = 0; x < cols(map) * 3; x++) {
                image.setRGB(x, y, isBlocked(map, y / 3 * cols(map) + x / 3) ? 0x808080 : 0x203820);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ answers

    /** A message body being written. */
    static final class Body extends DataOutputStream {
        Body() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() throws IOException {
            flush();
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    private static Body body() {
        return new Body();
    }

    /** An answer: u16 len, u16 id, u8 result, UTF text, body. */
    private void answer(List<byte[]> answers, int id, int result, String text, Body body) throws IOException {
        answer(answers, id, result, text, body, "");
    }

    private void answer(List<byte[]> answers, int id, int result, String text, Body body, String detail)
            throws IOException {
        Body data = body();
        data.writeByte(result);
        data.writeUTF(text);
        if (body != null) {
            data.write(body.bytes());
        }
        message(answers, id, data, (result == 0 ? "ok" : "refused") + (text.length() > 0 ? " " + q(text) : "") + detail);
    }

    private void message(List<byte[]> answers, int id, Body data, String what) throws IOException {
        byte[] bytes = data.bytes();
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(m);
        out.writeShort(bytes.length);
        out.writeShort(id);
        out.write(bytes);
        answers.add(m.toByteArray());
        log("    -> " + id + " " + what);
    }

    // ------------------------------------------------------------------ combat

    /** Push 6031: this session's 野狼 with its HP, on the map (active) or gone from it (placed off the map). */
    private void monster(List<byte[]> answers, Session s, boolean active) throws IOException {
        Body push = body();
        push.writeByte(1);
        push.writeByte(0);                      // monster index
        push.writeShort(active ? MONSTER_X : -1000);
        push.writeShort(active ? MONSTER_Y : -1000);
        push.writeInt(s.monsterHp);
        push.writeByte(0);                      // modifier
        push.writeByte(active ? 1 : 0);
        push.writeByte(0);                      // mask
        push.writeInt(0);                       // status bits
        message(answers, PUSH_MONSTERS, push, "push monster state " + (active ? "x=" + MONSTER_X + " y=" + MONSTER_Y : "gone")
                + " hp=" + s.monsterHp);
    }

    /** Push 6102: readStats and readSyncState (HP 0: the client offers the revive choice). */
    private void playerState(List<byte[]> answers, Role r) throws IOException {
        Body push = body();
        writeStats(push, r);
        writeState(push, r);
        message(answers, PUSH_PLAYER, push, "push player " + q(r.name) + " level=" + r.level + " hp=" + r.hp() + "/" + r.maxHp()
                + " mp=" + r.mp() + "/" + r.maxMp() + " exp=" + r.exp + "/" + 100 * r.level + (r.hp() == 0 ? " (dead)" : "")
                + (r.autoBattle ? " auto-battle" : ""));
    }

    /** 野狼 hit: its HP less the damage; dead, it leaves drops and EXP (levels at 100 x level), else it hits back. */
    private void hitMonster(List<byte[]> answers, Session s, int dealt) throws IOException {
        Role r = s.role;
        s.monsterHp = Math.max(0, s.monsterHp - dealt);
        Body number = body();
        number.writeByte(0);                    // monster index
        number.writeShort(-dealt);
        number.writeByte(0);                    // colour
        message(answers, PUSH_DAMAGE, number, "push damage " + -dealt + " over " + MONSTER_NAME);
        monster(answers, s, true);
        if (s.monsterHp == 0) {
            s.vanished = false;
            s.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
            r.exp += 30 * MONSTER_LEVEL;
            if (r.exp >= 100 * r.level) {
                r.exp -= 100 * r.level;
                r.level++;
                saveStore();
            }
            playerState(answers, r);
            for (int k = 0; k < MONSTER_DROPS.length; k++) {
                int[] d = {s.nextDrop++, MONSTER_DROPS[k][0], MONSTER_X - 10 + 20 * k, MONSTER_Y};
                s.drops.add(d);
                drop(answers, r, d);
            }
            return;
        }
        int taken = Math.max(1, MONSTER_ATTACK - r.defence());
        r.hp = Math.max(0, r.hp() - taken);
        int dx = r.x - MONSTER_X, dy = r.y - MONSTER_Y;
        Body push = body();
        push.writeByte(0);                      // monster index
        push.writeByte(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 1) : (dy < 0 ? 0 : 2));   // facing the role
        push.writeByte(2);                      // state: attack
        push.writeByte(2);                      // mode: at the player
        push.writeInt(0);
        push.writeByte(80);                     // range: it strikes from where it stands
        push.writeShort(0);                     // effect
        message(answers, PUSH_ACTION, push, "push " + MONSTER_NAME + " hits back " + taken);
        playerState(answers, r);
    }

    /** The level gathering an item type of MONSTER_DROPS needs. */
    static int dropLevel(int type) {
        for (int[] d : MONSTER_DROPS) {
            if (d[0] == type) {
                return d[1];
            }
        }
        return 0;
    }

    /** Push 6103: a drop {id, type, x, y}, gatherable (mode 0) or not (2) for the role's level. */
    private void drop(List<byte[]> answers, Role r, int[] d) throws IOException {
        int mode = r.level < dropLevel(d[1]) ? 2 : 0;
        Body push = body();
        push.writeShort(d[0]);
        push.writeUTF((String) itemType(d[1])[1]);
        push.writeShort(d[2]);
        push.writeShort(d[3]);
        push.writeByte(1);                      // icon pack: item.pak
        push.writeByte(0);
        push.writeByte(16);                     // width, height
        push.writeByte(16);
        push.writeByte(mode);
        message(answers, PUSH_DROP, push, "push drop " + d[0] + " " + itemType(d[1])[1] + " x=" + d[2] + " y=" + d[3] + " mode=" + mode);
    }

    /** On each poll: a killed 野狼 leaves the map, and comes back at full HP after RESPAWN_MS. */
    private void respawn(List<byte[]> answers, Session s) throws IOException {
        if (s == null || s.role == null || s.monsterHp > 0 || s.role.map != MAP_ID) {
            return;
        }
        if (!s.vanished) {
            s.vanished = true;
            monster(answers, s, false);
        } else if (System.currentTimeMillis() >= s.respawnAt) {
            s.monsterHp = MONSTER_HP;
            monster(answers, s, true);
        }
    }

    /** S:12113&0&1 revives in place with a tenth of the HP; S:12113&0&0 at the spawn (the map again) with all of it. */
    private void revive(List<byte[]> answers, Session s, boolean inPlace) throws IOException {
        Role r = s.role;
        r.hp = inPlace ? Math.max(1, r.maxHp() / 10) : r.maxHp();
        log("    revive " + (inPlace ? "in place" : "at the graveyard (the spawn)") + " hp=" + r.hp());
        answer(answers, COMMAND, 0, "", null);
        if (inPlace) {
            playerState(answers, r);
        } else {
            s.inWorld = false;
            mapInfo(answers, ENTER_MAP, r, r.map == MAP_ID ? SPAWN_TILE : VALLEY_SPAWN);
        }
    }

    // ------------------------------------------------------------------ accounts

    /** A role by its name, or by its id (the player menu sends ids). */
    private Role findRole(String name) {
        if (peer.name.equals(name) || String.valueOf(peer.id).equals(name)) {
            return peer;
        }
        for (Account a : accounts.values()) {
            Role r = roleOf(a, name);
            for (Role byId : a.roles) {
                r = r == null && String.valueOf(byId.id).equals(name) ? byId : r;
            }
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static Role roleOf(Account account, String name) {
        for (Role r : account.roles) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Lines: "A<TAB>account<TAB>password" and "R<TAB>account<TAB>id<TAB>name<TAB>job<TAB>sex<TAB>nation<TAB>level",
     * then optionally "<TAB>银两<TAB>元宝" (the only way a role has 元宝: nothing in the game credits it).
     */
    private void loadStore() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(store), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (f[0].equals("A") && f.length == 3) {
                        Account a = new Account();
                        a.name = f[1];
                        a.password = f[2];
                        accounts.put(a.name, a);
                    } else if (f[0].equals("R") && f.length == 8 && accounts.containsKey(f[1])) {
                        Role r = new Role();
                        r.id = Integer.parseInt(f[2]);
                        r.name = f[3];
                        r.job = Integer.parseInt(f[4]);
                        r.sex = Integer.parseInt(f[5]);
                        r.nation = Integer.parseInt(f[6]);
                        r.level = Integer.parseInt(f[7]);
                        accounts.get(f[1]).roles.add(r);
                        nextRoleId = Math.max(nextRoleId, r.id + 1);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            log("cannot read " + store + ": " + e);
        }
    }

    private void saveStore() {
        if (store == null) {
            return;
        }
        try {
            PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(store), StandardCharsets.UTF_8));
            for (Account a : accounts.values()) {
                w.print("A\t" + a.name + "\t" + a.password + "\n");
                for (Role r : a.roles) {
                    w.print("R\t" + a.name + "\t" + r.id + "\t" + r.name + "\t" + r.job + "\t" + r.sex + "\t"
                            + r.nation + "\t" + r.level + "\n");
                }
            }
            w.close();
        } catch (IOException e) {
            log("cannot write " + store + ": " + e);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The client's Crc32.computeCrc: the standard CRC-32. */
    static int crc(byte[] data, int start, int end) {
        CRC32 crc = new CRC32();
        crc.update(data, start, end - start);
        return (int) crc.getValue();
    }

    /** The format Compressor.decompress reads: i32 size, then literal runs and back references. */
    static byte[] compress(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(in.length >>> 24);
        out.write(in.length >>> 16);
        out.write(in.length >>> 8);
        out.write(in.length);
        int pos = 0, literals = 0;
        while (pos < in.length) {
            int bestLen = 0, bestDist = 0;
            for (int dist = 1; dist <= Math.min(pos, 4096); dist++) {
                int len = 0;
                while (len < 130 && pos + len < in.length && in[pos + len - dist] == in[pos + len]) {
                    len++;
                }
                if (len > bestLen) {
                    bestLen = len;
                    bestDist = dist;
                }
            }
            if (bestLen >= 3) {
                flushLiterals(out, in, pos - literals, literals);
                literals = 0;
                out.write(0x80 | (bestLen - 3));
                out.write(bestDist >>> 8);
                out.write(bestDist);
                pos += bestLen;
            } else {
                literals++;
                pos++;
            }
        }
        flushLiterals(out, in, pos - literals, literals);
        return out.toByteArray();
    }

    private static void flushLiterals(ByteArrayOutputStream out, byte[] in, int from, int count) {
        while (count > 0) {
            int n = Math.min(count, 128);
            out.write(n - 1);
            out.write(in, from, n);
            from += n;
            count -= n;
        }
    }

    /** Request strings: u16 length + UTF-8 (the client's Utf8Encoder, not writeUTF). */
    private static String str(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static boolean isTag(byte[] b, String tag) {
        return new String(b, StandardCharsets.ISO_8859_1).equals(tag);
    }

    private static int readSome(InputStream in, byte[] b) throws IOException {
        int got = 0;
        while (got < b.length) {
            int n = in.read(b, got, b.length - got);
            if (n < 0) {
                break;
            }
            got += n;
        }
        return got;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        if (readSome(in, b) < n) {
            throw new EOFException();
        }
        return b;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) {
                throw new EOFException();
            }
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                while (readLine(in).length() > 0) {
                    // trailers
                }
                return body.toByteArray();
            }
            body.write(readN(in, n));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private static String q(String s) {
        return "\"" + s + "\"";
    }

    private static String mask(String password) {
        return "***(" + password.length() + ")";
    }

    private static String hex(int v) {
        return String.format("%08X", v);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length && i < 48; i++) {
            s.append(String.format("%02X", b[i] & 0xFF));
        }
        return s.append(b.length > 48 ? "..." : "").toString();
    }

    void log(String line) {
        synchronized (log) {
            log.println("[" + clock.format(new Date()) + "] " + line);
        }
    }
}
