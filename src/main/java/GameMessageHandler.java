import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The receive side of the protocol: takes every payload that NetworkClient.run() put into
 * receivedPackets and hands each server message to the client's own readers and reply handlers.
 *
 * <h3>Payload layout</h3>
 * A decoded reply payload mirrors the request body: <code>u16 count</code>, then per message
 * <code>u16 len, u16 id, byte[len]</code> (<code>len</code> does not count the id). An empty
 * payload means "nothing to say". Each message is read from its own stream over exactly its
 * <code>len</code> bytes, so a reader that stops early or runs into the end cannot upset the next one.
 *
 * <h3>Incoming ids</h3>
 * An <b>answer</b> (id &lt; 6000) carries the id of the request it answers and starts with
 * <code>u8 result, UTF text</code>. result 0 = done: a non-empty text is shown in an OK dialog and the
 * body below follows. result != 0 = refused: the text (if any) is shown and there is no body.
 * A <b>push</b> (id &gt;= 6000) is sent without being asked and has no such prefix.
 * Strings the client reads are readUTF strings (u16 length + modified UTF-8).
 * <pre>
 * id    answers / kind                 body (result 0)                            client side
 * -     4824 probe, 2204 position,     no message (an empty payload when nothing else is due)
 *       2205 poll
 * 1000  hello                          -                                          -
 * 2000  register                       -                                          text in a dialog
 * 2001  login                          UTF sessionKey, u8 seqNo, ROLE_LIST        setSession, seqNo, savePlayerRecord, screen 9
 * 2002  session check                  ROLE_LIST                                  screen 9
 * 2101  create role                    ROLE_LIST                                  screen 9
 * 2102  delete role                    ROLE_LIST                                  screen 9
 * 2104  choose role                    MAP_INFO                                   GameLoader.processLoadMessage(1)
 * 2200  enter map (portal, script)     MAP_INFO                                   GameLoader.processLoadMessage(1)
 * 2201  map step (request u8 step)     u8 sub (= step); sub 0: ENTITIES           GameLoader.processLoadMessage(4)
 * 2206  command "S:1NNNN&..."          -                                          unpause (what it shows comes in pushes)
 * 2208  NPC talk                       PAGE                                       mainMenu, screen 21
 * 2114  attribute points (4 x i32)     -                                          unpause (the new values come in 6065)
 * 3452  shortcut (3452)                 QUICK_BAR                                  readQuickBar; the shortcut page again
 * 3453  quick slot used (no answer     - (a refusal: its text)                    unpause; the new HP/MP (6102) and the
 *       when done)                                                                bar (6020) come in pushes
 * 4506  mount points (4506)            MOUNT                                      readMount
 * 2209  in-game menu                   PAGE                                       infoView, screen 24
 * 2213  quick menu                     PAGE                                       mainMenu, screen 21
 * 3206  initial data                   PLAYER                                     PlayerUnit readers, inWorld, screen 4
 * 4200  minimap (request u8 0; also    i32 len, PNG[len]                          logoImage (the HUD's minimap when
 *       sent for the command S:14200)                                             迷你地图 is 详细)
 * 5000  resource (request u8 kind,     UTF cmd, u8 type, i32 index,               ResourceCache.onResourceReceived
 *       i32 id)                        i32 len, byte[len]
 * 3514  pick up (i16 drop id)          i16 drop id                                the drop off the ground (removeItem)
 * other answers (e.g. 3801 settings, 5201 recording upload, or a refusal of a request this table does not list)
 *                                      -                                          unpause
 * 6020  push: quick bar                u8 screen (0 = stay), QUICK_BAR            readQuickBar, then that screen
 * 6031  push: monster state            u8 n, n x { u8 index, i16 x, i16 y,        Monster.applyStatus
 *                                      i32 hp, u8 modifier, u8 active,
 *                                      u8 mask, i32 statusBits }
 * 6040  push: chat line              u8 tab, u8 colour, UTF argument (the        the chat panel's tab and 综, the
 *                                      speaker; "0" = no line actions), UTF line, world's chat log; the player's own
 *                                      UTF speaker, UTF words                     words over its head (note, chatTicks)
 * 6041  push: ticker                   UTF text                                   tickerText
 * 6042  push: popup                    UTF text, u16 frames                       popupTexts, popupFrames
 * 6043  push: floating notice          i8 icon (-1 = text), UTF text, u16 frames  noticeTexts ("icon]text"), noticeFrames
 * 6044  push: server dialog            i32 actionCode, i32 selectedItem,          setOptions when n > 0, else
 *                                      UTF argument, UTF pendingCmd, u8 type,     dialogArgument; setStatus (type 0) / setDialog
 *                                      UTF text, u8 n, n x UTF option
 * 6045  push: countdown                u8 seconds                                 countdownActive
 * 6046  push: text panel               UTF title, UTF text                        showTextPanel
 * 6047  push: server page              PAGE                                       mainMenu, screen 21
 * 6048  push: open a form              u8 n                                       showPanel(n): form n + 22
 * 6060  push: bag or pick list         u8 page (0 bag, 1 skills, 2 items), u8 n,  items/bagItemCount, stepCount = page,
 *                                      n x ITEM                                   attachPending (the picker is open)
 * 6062  push: warehouse                GOODS, u8 k, k x UTF "label/NNNN"          equipSlots..., activeSessions, screen 300
 * 6065  push: character info          CHAR_INFO                                  readCharInfo, screen 30 (unless shown)
 * 6066  push: mount                    MOUNT                                      readMount, screen 60 (unless shown)
 * 6067  push: upgrade/refine/inlay     u8 n, n x { i32 id, UTF name, u8 icon      equipSlots, itemNames, itemIconPacks, itemIcons,
 *       slots                          pack, u8 icon, UTF text }, i16 stones,     slotDescriptions, stoneCount, charmCount,
 *                                      i16 charms, u8 rate %, UTF effect,         successRate, effectText, descriptionText;
 *                                      UTF description                            the picker closes
 * 6049  push: mount name form          UTF mount id                              showMountNameForm: form 17 (S:14502&that&name)
 * 6051  push: confirm on a screen      u8 screen, UTF text                        that screen, setDialog type 2 (its LSK
 *                                                                                 acts there: 118 the guild name form)
 * 6052  push: guild notice form        -                                          showGuildNoticeForm: form 11 (3490)
 * 6053  push: question form            UTF title                                  showPhoneForm: form 12 (S:19004&1&title...)
 * 6054  push: chat link                UTF link ("{N[name]^id}", N its type)      chatLinks; "/-1" (the link's place) added
 *                                                                                 to the chat text, the chat form again
 * 6050  push: server script            i32 len, SNAKE_SSE[len]                    runScriptBytes, screen -100
 * 6068  push: team                     readSyncState (status bit 1: in a team),   the player's state; buffCount, buffNames,
 *                                      u8 n (at most 4), n x { UTF name, i16      buffColors (level), buffIconIndex (job),
 *                                      level, u8 job, i16 hp, i16 maxHp, i16 mp,  buffIcons, buffValues, buffDurations,
 *                                      i16 maxMp } (the other members)            buffStacks (the HUD's team rows)
 * 6080  push: money                    i32 银两                                    coinCount, offsetY (the trade's limit)
 * 6081  push: trade                    i32 partner id, UTF partner name, u8 the   selectedItem, screen 35 (unless shown:
 *                                      partner locked, i32 the partner's money,   resetTradeState), logBuffer, layerIndex
 *                                      6 x TRADE_ITEM (the partner's offer), UTF  tens, itemCounts[1], slots 6-11;
 *                                      question ("" = none)                       actionPending off; setDialog type 2
 *                                                                                 (respond 1/2 = 3103) for a question
 * 6082  push: trade closed             UTF text                                   resetState, the text in a dialog
 * 6083  push: mail                     u8 screen (37 received, 38 sent), i32      attachmentValues[2]/[1], slotNames[0]
 *                                      page, i32 index, UTF title, UTF from/to,   /[1], inputOptions, itemCounts[0],
 *                                      UTF text, i32 money, TRADE_ITEM (the       attachmentValues[0], slotNames[3], ...,
 *                                      attachment, id 0 = none), i32 fee          attachmentFee; that screen
 * 6084  push: mail to write            UTF recipient, u8 keep (1: the mail being   openMailEditor(recipient, keep): screen 36
 *                                      written, 0: a new one)
 * 6070  push: shop or mall             u8 kind (0 shop, 1 mall, 2 reputation,     shopKind (kind), auctionId (shop id); the
 *                                      4 points), i32 shop id, GOODS (the hot-    hot-sale bar hotSaleIds, goodsNames,
 *                                      sale bar), GOODS (the goods); count =      goodsPrices, hotSaleQualities, hotSaleIconPacks,
 *                                      price in both; 4 x i32 silver, yuanbao,    shopIconIndex; equipSlots...;
 *                                      reputation, points                         coinCount, offsetY (silver), gold
 *                                                                                 (yuanbao), reputation, points; screen 39
 *                                                                                 (unless shown)
 * 6071  push: auction listing form     i32 item id, i16 count                     amount, cursor, showAuctionForm: form 16 (S:13355)
 * 6090  push: recharge form            u8 form (13 card target, 14 card, 33 SMS,  activeSessions, hint, itemNames,
 *                                      35 account), u8 n, n x UTF [first, second, slotNames (hosts); showRechargeTargetForm (13),
 *                                      target], UTF hint, u8 k, k x { UTF name,   showRechargeCardForm (14), showSmsRechargeForm (33),
 *                                      UTF "host:port~id" }                       showAccountRechargeForm (35)
 * 6091  push: socket probe             UTF serverUrl, UTF fallbackClass           ConnectionProbe started (sends 9107)
 * 6092  push: WAP fetch                UTF path, UTF X-Online-Host                HttpRequestThread started (sends 4512)
 * 6093  push: SMS                      UTF number, UTF text                       SmsSender.sendSms
 * 6100  push: monster action           u8 index, u8 facing, u8 state, u8 mode     Actor.setAction (mode 0 at a monster,
 *                                      (0-3), i32 target, u8 range, i16 effect    1 a player, 2 the player, 3 a point)
 * 6101  push: damage number            u8 monster index, i16 value, u8 colour     queueEffect: the number over it
 *                                                                                 (below 0: a loss)
 * 6102  push: the player's state       readStats, readSyncState (status bit 1:    level, HP/MP, EXP; HP 0: dead, the
 *                                      in a team, bit 10: auto-battle)            revive choice (onPlayerDied); status
 *                                                                                 10: the auto-battle hint, * or the
 *                                                                                 portrait stop it with S:14584
 * 6103  push: drop                     i16 id, UTF name, i16 x, i16 y, u8 icon    an Effect into itemList and the
 *                                      pack, u8 icon, u8 width, u8 height, u8     scene (selection 3000 + id)
 *                                      mode (2: not gatherable)
 * 6120  push: other players            u8 n, n x { i32 id, u8 on the map (0: it    actors[] (Actor3): a new id takes a
 *                                      left; nothing follows), UTF name ("[宋]"     free slot and joins mapObjects at
 *                                      + name), u8 country, u8 sex, u8 job, i16    x, y; a known one walks there
 *                                      level, i16 hp, i16 maxHp, i64 status (bit   (setTarget); one that left empties
 *                                      5 PK, 9 peace), u8 team (1: the player's),  its slot (and the selection if it
 *                                      u8 mount model, i16 x, i16 y }             was selected)
 * 6130  push: guidance path            u8 n, n x { i32 mapId, i32 tile } (the     PlayerUnit.readAutoPath: the player
 *                                      tiles to walk to, on this map and the      walks there with the hint 按右软键中断
 *                                      next ones)                                 寻路 (RSK stops)
 *
 * CHAR_INFO = readStats (i16 level, i16 hp, i16 maxHp, i16 mp, i16 maxMp, i32 exp, i32 expNext),
 *             u16 free points, 4 x UTF 力量/敏捷/耐力/智力, u8 n, n x UTF line of the 战斗 tab
 * ITEM      = i32 id (the bag slot's own id; 10000 and up: equipment), UTF name ("|NN" colour), UTF text,
 *             i16 count, u8 icon pack, u8 icon, u8 quality (0-6), i32 sell price, u8 bind (0/3 bound)
 * TRADE_ITEM = i32 id (0 = empty), UTF name ("|NN" colour), i16 count, u8 icon pack, u8 icon, u8 quality
 * GOODS     = u8 n, n x { i32 id, UTF name, i32 count, u8 quality, u8 icon pack, u8 icon }
 * QUICK_BAR = 16 x { i16 id (0 = empty), u8 icon pack (4 = skill; 2 = potion: icon 0/9 HP, 1/11 MP),
 *             u8 icon, u8 range (pixels), i16 cooldown (frames), u8 cast time (seconds, -1 = a plain
 *             attack), i16 count or MP, i16 itemY (sent with a skill's 2501), u8 target type (1 an enemy, 2 a friend,
 *             0/4/5 none needed), i16 itemIds, UTF name, UTF text }
 * MOUNT     = UTF "name Lvn", i32 mount id, 7 x i32 (icon, then skills: -1 closed, 0 empty, else the
 *             skill's icon), 7 x i32 skill ids, u16 free points, 4 x i32 attributes
 * ROLE_LIST = u8 n (at most 3), n x { UTF name, u8 nation, u8 job, u8 sex, i16 level,
 *             u8 look1, u8 look2, u8 look3, u8 state }, UTF hint (推广码)
 *             (look1..3 = roleAppearance1, roleAppearance2, roleAppearance3: the appearance given to configureSlots, -1 = none;
 *             state = roleStates)
 * MAP_INFO  = i32 mapId (also the map's music, /music/<mapId>.mid), UTF mapName, u8 mapMode (kept as currentMap.zoneType; 1: players cannot attack players),
 *             i64 settings (ConfigStore.unpackState; 0 = defaults),
 *             i16 mapFlags, 2 bytes unused, i16 spawnTile, then optional: u8 lastFlag, UTF hint,
 *             u8 msPerFrame (GameLoader.loadMapInfo)
 * ENTITIES  = u8 typeCount, typeCount x { i16 typeId, u8 spriteId, UTF name, i16 level, i32 hp,
 *             u8 model, u8 country, i16 width, i16 height, u8 kind, u8 flag (0 = shown) },
 *             u8 placedCount, placedCount x { i16 typeId },
 *             u8 npcCount, npcCount x { i16 npcId, UTF name, u8 direction, u8 action, i16 tile,
 *             u8 speed, u8 range, u8 type, u8 drawMode, u8 scriptFlag;
 *             scriptFlag 0: i16 len, byte[len] sprite data },
 *             u8 portalCount, portalCount x { i16 tile, UTF name, u8 flag (0 = open), i16 level (below it
 *             the danger confirm) } (currentMap.labelTiles, labels, byteValues, shortValues; the index goes in 2200)
 *             (GameLoader.processLoadMessage sub 0)
 * PLAYER    = PlayerUnit.readFullState: i32 id, UTF name, u8 sex, u8 job, u8 country, i32 mapId,
 *             i16 x, i16 y, u8 look1, u8 look2, u8 lookKind, u8 look3, u8 animPhase;
 *             readStats: i16 level, i16 hp, i16 maxHp, i16 mp, i16 maxMp, i32 exp, i32 expNext;
 *             readModelId: u8 mount model; readSyncState: i16 hp, i16 mp, i64 statusFlags
 * PAGE      = PageController.load: u8 mode (2 = the 3 x 4 menu grid), u8 count, u8 current page,
 *             count x { u8 type, u8 cell, UTF title, UTF text, UTF back command, i32 countdown,
 *             UTF command of *, UTF command of #, u8 buttons, buttons x { UTF label, UTF command },
 *             u8 lines, lines x { UTF text, UTF title, i32 icon, UTF command } }
 *             (commands: "S:..." to the server, "L:n" screen n, "F:n" page n)
 * resource types: 3 NPC sprite (index = npcId), 4 monster sprite (index = spriteId),
 *             5 tileset, 6 map (index = mapId), 10 mount sprite; the request kinds 1, 2, 0, 3, 4
 *             ask for them (kind 1 names the NPC's slot, kind 2 the monster's typeId).
 * </pre>
 */
public final class GameMessageHandler extends NetworkClient
{
    static final int MSG_HELLO = 1000;
    static final int MSG_REGISTER = 2000;
    static final int MSG_LOGIN = 2001;
    static final int MSG_SESSION_CHECK = 2002;
    static final int MSG_CREATE_ROLE = 2101;
    static final int MSG_DELETE_ROLE = 2102;
    static final int MSG_CHOOSE_ROLE = 2104;
    static final int MSG_ENTER_MAP = 2200;
    static final int MSG_MAP_STEP = 2201;
    static final int MSG_COMMAND = 2206;
    static final int MSG_NPC_TALK = 2208;
    static final int MSG_MENU = 2209;
    static final int MSG_QUICK_MENU = 2213;
    static final int MSG_INIT_DATA = 3206;
    static final int MSG_SHORTCUT = 3452;
    static final int MSG_MOUNT_POINTS = 4506;
    static final int MSG_MINIMAP = 4200;
    static final int MSG_RESOURCE = 5000;
    static final int MSG_PICKUP = 3514;
    static final int FIRST_PUSH = 6000;
    static final int PUSH_QUICK_BAR = 6020;
    static final int PUSH_MONSTERS = 6031;
    static final int PUSH_CHAT = 6040;
    static final int PUSH_TICKER = 6041;
    static final int PUSH_POPUP = 6042;
    static final int PUSH_NOTICE = 6043;
    static final int PUSH_DIALOG = 6044;
    static final int PUSH_COUNTDOWN = 6045;
    static final int PUSH_TEXT = 6046;
    static final int PUSH_PAGE = 6047;
    static final int PUSH_FORM = 6048;
    static final int PUSH_RENAME = 6049;
    static final int PUSH_SCRIPT = 6050;
    static final int PUSH_CONFIRM = 6051;
    static final int PUSH_NOTICE_FORM = 6052;
    static final int PUSH_QUESTION_FORM = 6053;
    static final int PUSH_CHAT_LINK = 6054;
    static final int PUSH_BAG = 6060;
    static final int PUSH_STORAGE = 6062;
    static final int PUSH_CHAR_INFO = 6065;
    static final int PUSH_MOUNT = 6066;
    static final int PUSH_SLOTS = 6067;
    static final int PUSH_TEAM = 6068;
    static final int PUSH_MONEY = 6080;
    static final int PUSH_TRADE = 6081;
    static final int PUSH_TRADE_CLOSED = 6082;
    static final int PUSH_MAIL = 6083;
    static final int PUSH_RECIPIENT = 6084;
    static final int PUSH_SHOP = 6070;
    static final int PUSH_AUCTION_FORM = 6071;
    static final int PUSH_RECHARGE = 6090;
    static final int PUSH_PROBE = 6091;
    static final int PUSH_WAP = 6092;
    static final int PUSH_SMS = 6093;
    static final int PUSH_ACTION = 6100;
    static final int PUSH_DAMAGE = 6101;
    static final int PUSH_PLAYER = 6102;
    static final int PUSH_DROP = 6103;
    static final int PUSH_PLAYERS = 6120;
    static final int PUSH_GUIDE = 6130;

    /** Login panel: where the role-select screen's back key leads. */
    private static final int SCREEN_LOGIN = 112;
    private static final int SCREEN_ROLES = 9;
    private static final int SCREEN_PAGE = 21;
    private static final int SCREEN_MENU = 24;
    private static final int SCREEN_SCRIPT = -100;
    private static final int SCREEN_CHAR_INFO = 30;
    private static final int SCREEN_MOUNT = 60;
    private static final int SCREEN_STORAGE = 300;
    private static final int SCREEN_TRADE = 35;
    private static final int SCREEN_SHOP = 39;

    private byte serverId;
    private boolean leaving;
    private int leavingTicks;
    private boolean closing;

    /**
     * hostPort is "host:port~n"; n is the byte sent in front of socket frames, kept here as the
     * server id. The third argument (the caller passes its default frame time) has no use here:
     * NetworkClient keeps its own header byte.
     */
    public GameMessageHandler(final String hostPort, final int clientId, final int port) {
        super(hostPort, clientId);
        try {
            serverId = (byte)Integer.parseInt(hostPort.substring(hostPort.indexOf("~") + 1));
        }
        catch (Exception ex) {
            serverId = 0;
        }
    }

    public void onUpdate() throws IOException {
        if (app == null) {
            app = GameCanvas.instance;
        }
        if (closing && pendingPackets.isEmpty()) {
            // what leaving the world queued (S:12904, leaving the team) has gone out: the session ends, the cover
            closing = false;
            this.setSession("");
            receivedPackets.removeAllElements();
            app.setTargetState(1);
        }
        byte[] payload;
        while ((payload = takePayload()) != null) {
            dispatchPayload(payload);
        }
        if (leaving) {
            // back to the login panel once the caller has put up its wait (GameLoader.startLoad(false))
            if (GameCanvas.paused || ++leavingTicks > 2) {
                leaving = false;
                app.setTargetState(SCREEN_LOGIN);
            }
        }
    }

    private byte[] takePayload() {
        synchronized (receivedPackets) {
            if (receivedPackets.isEmpty()) {
                return null;
            }
            final byte[] payload = (byte[])receivedPackets.elementAt(0);
            receivedPackets.removeElementAt(0);
            return payload;
        }
    }

    private void dispatchPayload(final byte[] payload) throws IOException {
        if (payload == null || payload.length < 2) {
            return;
        }
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        final int count = in.readUnsignedShort();
        for (int i = 0; i < count; ++i) {
            final int len = in.readUnsignedShort();
            final int id = in.readUnsignedShort();
            final byte[] data = new byte[len];
            in.readFully(data);
            try {
                dispatch(id, new DataInputStream(new ByteArrayInputStream(data)));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void dispatch(final int id, final DataInputStream in) throws IOException {
        if (id >= FIRST_PUSH) {
            switch (id) {
                case PUSH_MONSTERS: {
                    readMonsters(in);
                    break;
                }
                case PUSH_CHAT: {
                    readChat(in);
                    break;
                }
                case PUSH_TICKER: {
                    GameCanvas.tickerText = in.readUTF();
                    break;
                }
                case PUSH_POPUP: {
                    GameCanvas.popupTexts.addElement(in.readUTF());
                    GameCanvas.popupFrames.addElement(new Integer(in.readUnsignedShort()));
                    break;
                }
                case PUSH_NOTICE: {
                    final byte icon = in.readByte();
                    GameCanvas.noticeTexts.addElement(icon + "]" + in.readUTF());
                    GameCanvas.noticeFrames.addElement(new Integer(in.readUnsignedShort()));
                    break;
                }
                case PUSH_DIALOG: {
                    readDialog(in);
                    break;
                }
                case PUSH_COUNTDOWN: {
                    app.countdownSeconds = in.readByte();
                    GameCanvas.tickCounter = 0;
                    GameCanvas.countdownActive = true;
                    break;
                }
                case PUSH_TEXT: {
                    app.showTextPanel(in.readUTF(), in.readUTF());
                    break;
                }
                case PUSH_PAGE: {
                    showPage(in);
                    break;
                }
                case PUSH_FORM: {
                    app.showPanel(in.readUnsignedByte());
                    break;
                }
                case PUSH_RENAME: {
                    app.showMountNameForm(in.readUTF());
                    break;
                }
                case PUSH_CONFIRM: {
                    app.setTargetState(in.readUnsignedByte());
                    app.setDialog(in.readUTF(), (byte) 2);
                    break;
                }
                case PUSH_NOTICE_FORM: {
                    app.showGuildNoticeForm();
                    break;
                }
                case PUSH_QUESTION_FORM: {
                    app.showPhoneForm(in.readUTF());
                    break;
                }
                case PUSH_CHAT_LINK: {
                    GameCanvas.chatLinks.addElement(in.readUTF());
                    app.slotNames[2] = app.slotNames[2] + "/-1";
                    app.setPrompt(app.actionType, app.groupId, false);
                    break;
                }
                case PUSH_SCRIPT: {
                    GameCanvas.runScriptBytes(readBytes(in));
                    app.setTargetState(SCREEN_SCRIPT);
                    break;
                }
                case PUSH_CHAR_INFO: {
                    readCharInfo(in);
                    break;
                }
                case PUSH_QUICK_BAR: {
                    final int screen = in.readUnsignedByte();
                    readQuickBar(in);
                    if (screen != 0) {
                        app.setTargetState(screen);
                    }
                    break;
                }
                case PUSH_BAG: {
                    readBag(in);
                    break;
                }
                case PUSH_STORAGE: {
                    readGoods(in);
                    GameCanvas.activeSessions.removeAllElements();
                    for (int n = in.readUnsignedByte(); n > 0; --n) {
                        GameCanvas.activeSessions.addElement(in.readUTF());
                    }
                    if (GameCanvas.currentScreen != SCREEN_STORAGE) {
                        app.setTargetState(SCREEN_STORAGE);
                    }
                    break;
                }
                case PUSH_MOUNT: {
                    readMount(in);
                    break;
                }
                case PUSH_SLOTS: {
                    readSlots(in);
                    break;
                }
                case PUSH_TEAM: {
                    readTeam(in);
                    break;
                }
                case PUSH_MONEY: {
                    app.coinCount = app.offsetY = in.readInt();
                    break;
                }
                case PUSH_TRADE: {
                    readTrade(in);
                    break;
                }
                case PUSH_TRADE_CLOSED: {
                    final String text = in.readUTF();
                    app.resetState();
                    this.setStatus(text, "", text.length() > 0);
                    break;
                }
                case PUSH_MAIL: {
                    readMail(in);
                    break;
                }
                case PUSH_RECIPIENT: {
                    final String name = in.readUTF();
                    app.openMailEditor(name, in.readByte() == 1);
                    break;
                }
                case PUSH_SHOP: {
                    readShop(in);
                    break;
                }
                case PUSH_AUCTION_FORM: {
                    GameCanvas.amount = in.readInt();
                    app.cursor = in.readShort();
                    app.showAuctionForm();
                    break;
                }
                case PUSH_RECHARGE: {
                    readRecharge(in);
                    break;
                }
                case PUSH_PROBE: {
                    ConnectionProbe.serverUrl = in.readUTF();
                    ConnectionProbe.fallbackClass = in.readUTF();
                    new Thread(new ConnectionProbe()).start();
                    break;
                }
                case PUSH_WAP: {
                    final String path = in.readUTF();
                    new HttpRequestThread(path, in.readUTF()).start();
                    break;
                }
                case PUSH_SMS: {
                    final String number = in.readUTF();
                    new SmsSender().sendSms(number, in.readUTF());
                    break;
                }
                case PUSH_ACTION: {
                    readAction(in);
                    break;
                }
                case PUSH_DAMAGE: {
                    final Monster monster = monster(in.readUnsignedByte());
                    final short value = in.readShort();
                    if (monster != null) {
                        monster.queueEffect(value, in.readByte());
                    }
                    break;
                }
                case PUSH_PLAYER: {
                    GameCanvas.player.readStats(in);
                    GameCanvas.player.readSyncState(in);
                    break;
                }
                case PUSH_DROP: {
                    readDrop(in);
                    break;
                }
                case PUSH_PLAYERS: {
                    readPlayers(in);
                    break;
                }
                case PUSH_GUIDE: {
                    GameCanvas.player.readAutoPath(in);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        final byte result = in.readByte();
        final String text = in.readUTF();
        if (result != 0) {
            this.setStatus(text, "", text.length() > 0);
            GameCanvas.paused = false;
            return;
        }
        if (text.length() > 0) {
            this.setStatus(text, "", true);
        }
        switch (id) {
            case MSG_LOGIN: {
                this.setSession(in.readUTF());
                seqNo = in.readByte();
                app.savePlayerRecord();
                readRoleList(in);
                break;
            }
            case MSG_SESSION_CHECK:
            case MSG_CREATE_ROLE:
            case MSG_DELETE_ROLE: {
                readRoleList(in);
                break;
            }
            case MSG_CHOOSE_ROLE:
            case MSG_ENTER_MAP: {
                GameLoader.processLoadMessage(1, false, in);
                break;
            }
            case MSG_NPC_TALK:
            case MSG_QUICK_MENU: {
                showPage(in);
                break;
            }
            case MSG_MENU: {
                app.infoView.load(app, in);
                app.setTargetState(SCREEN_MENU);
                break;
            }
            case MSG_SHORTCUT: {
                readQuickBar(in);
                app.stepCount = 0;
                GameCanvas.paused = false;
                break;
            }
            case MSG_MOUNT_POINTS: {
                readMount(in);
                GameCanvas.paused = false;
                break;
            }
            case MSG_MAP_STEP: {
                GameLoader.processLoadMessage(4, false, in);
                break;
            }
            case MSG_PICKUP: {
                removeDrop(in.readShort());
                GameCanvas.paused = false;
                break;
            }
            case MSG_INIT_DATA: {
                enterWorld(in);
                break;
            }
            case MSG_MINIMAP: {
                final byte[] png = readBytes(in);
                GameCanvas.logoImage = Image.createImage(png, 0, png.length);
                break;
            }
            case MSG_RESOURCE: {
                final String cmd = in.readUTF();
                final int type = in.readUnsignedByte();
                final int index = in.readInt();
                ResourceCache.onResourceReceived(cmd, type, index, readBytes(in));
                break;
            }
            case MSG_HELLO:
            case MSG_REGISTER:
            case MSG_COMMAND:
            default: {
                GameCanvas.paused = false;
                break;
            }
        }
    }

    /** Fills the role-select fields (roleNames, roleNations, roleJobs, roleSexes, ...) and shows screen 9. */
    private void readRoleList(final DataInputStream in) throws IOException {
        app.initRoleListArrays();
        final int n = in.readUnsignedByte();
        for (int i = 0; i < n; ++i) {
            final String name = in.readUTF();
            final byte nation = in.readByte();
            final byte job = in.readByte();
            final byte sex = in.readByte();
            final short level = in.readShort();
            final byte look1 = in.readByte();
            final byte look2 = in.readByte();
            final byte look3 = in.readByte();
            final byte state = in.readByte();
            if (i < app.roleNames.length) {
                app.roleNames[i] = name;
                app.roleNations[i] = nation;
                app.roleJobs[i] = job;
                app.roleSexes[i] = sex;
                app.roleLevels[i] = level;
                app.roleAppearance1[i] = look1;
                app.roleAppearance2[i] = look2;
                app.roleAppearance3[i] = look3;
                app.roleStates[i] = state;
            }
        }
        app.hint = in.readUTF();
        GameLoader.busy = false;
        app.setTargetState(SCREEN_ROLES);
    }

    /** The player's state after the map is loaded; then the world screen. */
    private void enterWorld(final DataInputStream in) {
        final PlayerUnit player = GameCanvas.player;
        player.readFullState(in);
        player.readStats(in);
        player.readModelId(in);
        player.readSyncState(in);
        GameCanvas.inWorld = true;
        GameCanvas.enteringMap = false;
        GameLoader.busy = false;
        GameLoader.threadStarted = false;
        app.resetState();
    }

    /** i32 length, then that many bytes. */
    private static byte[] readBytes(final DataInputStream in) throws IOException {
        final byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private void showPage(final DataInputStream in) {
        app.mainMenu.load(app, in);
        app.setTargetState(SCREEN_PAGE);
    }

    /** A dialog the server opens; its answer goes back as "S:1" + actionCode + ... (GameCanvas.handleKey). */
    private void readDialog(final DataInputStream in) throws IOException {
        app.actionCode = in.readInt();
        app.selectedItem = in.readInt();
        app.dialogArgument = in.readUTF();
        final String pendingCmd = in.readUTF();
        final byte type = in.readByte();
        final String text = in.readUTF();
        final String[] options = new String[in.readUnsignedByte()];
        for (int i = 0; i < options.length; ++i) {
            options[i] = in.readUTF();
        }
        if (options.length > 0) {
            app.setOptions(text, options);
        }
        else if (type == 0) {
            this.setStatus(text, pendingCmd, true);
        }
        else {
            app.setDialog(text, type);
        }
    }

    /** The recharge choices (activeSessions [first, second, target], hint, names and hosts) and the form they are for. */
    private void readRecharge(final DataInputStream in) throws IOException {
        final int form = in.readUnsignedByte();
        GameCanvas.activeSessions.removeAllElements();
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            GameCanvas.activeSessions.addElement(in.readUTF());
        }
        app.hint = in.readUTF();
        app.itemNames = new String[in.readUnsignedByte()];
        for (int i = 0; i < app.itemNames.length; ++i) {
            app.itemNames[i] = in.readUTF();
            app.slotNames[i] = in.readUTF();
        }
        GameCanvas.paused = false;
        if (form == 13) {
            app.showRechargeTargetForm();
        }
        else if (form == 14) {
            app.showRechargeCardForm();
        }
        else if (form == 33) {
            app.showSmsRechargeForm();
        }
        else {
            app.showAccountRechargeForm();
        }
    }

    /** The team: the player's status (in a team or not) and the other members' rows of the HUD. */
    private void readTeam(final DataInputStream in) throws IOException {
        GameCanvas.player.readSyncState(in);
        app.buffCount = in.readByte();
        for (int i = 0; i < app.buffNames.length; ++i) {
            app.buffNames[i] = "";      // isAllyTarget reads all four
        }
        for (int i = 0; i < app.buffCount; ++i) {
            app.buffNames[i] = in.readUTF();
            app.buffColors[i] = in.readShort();
            app.buffIconIndex[i] = in.readByte();
            app.buffIcons[i] = in.readShort();
            app.buffValues[i] = in.readShort();
            app.buffDurations[i] = in.readShort();
            app.buffStacks[i] = in.readShort();
        }
    }

    /** The trade: the partner (the screen opens on him, resetTradeState), his lock, money and offer (slots 6-11). */
    private void readTrade(final DataInputStream in) throws IOException {
        app.selectedItem = in.readInt();
        if (GameCanvas.currentScreen != SCREEN_TRADE) {
            app.setTargetState(SCREEN_TRADE);
        }
        app.logBuffer = in.readUTF();
        app.layerIndex = (byte) (in.readByte() * 10 + app.layerIndex % 10);
        app.itemCounts[1] = in.readInt();
        for (int i = 6; i < 12; ++i) {
            readTradeItem(in, i);
        }
        GameCanvas.actionPending = false;
        final String question = in.readUTF();
        if (question.length() > 0) {
            app.setDialog(question, (byte) 2);
        }
    }

    /** TRADE_ITEM into slot i of the offer arrays (slot 0 and slotNames[3]: a mail's attachment). */
    private void readTradeItem(final DataInputStream in, final int i) throws IOException {
        app.attachmentValues[i] = in.readInt();
        app.slotNames[i == 0 ? 3 : i] = in.readUTF();
        app.itemQuantities[i] = in.readShort();
        app.tradeItemIconPacks[i] = in.readByte();
        app.tradeItemIcons[i] = in.readByte();
        app.tradeItemQualities[i] = in.readByte();
    }

    /** One mail on screen 37 (received) or 38 (sent): page and index, title, the other side, text, money, attachment. */
    private void readMail(final DataInputStream in) throws IOException {
        final int screen = in.readUnsignedByte();
        app.attachmentValues[2] = in.readInt();
        app.attachmentValues[1] = in.readInt();
        app.slotNames[0] = in.readUTF();
        app.slotNames[1] = in.readUTF();
        app.inputOptions = PanelPainter.wrapText(GameCanvas.font, in.readUTF(), 159);
        app.itemCounts[0] = in.readInt();
        readTradeItem(in, 0);
        app.attachmentFee = in.readInt();
        if (GameCanvas.currentScreen != screen) {
            app.setTargetState(screen);
        }
    }

    /** A chat line: into its tab and 综 (tab 0), the world's log, and over the player when it spoke. */
    private void readChat(final DataInputStream in) throws IOException {
        final byte tab = in.readByte();
        final byte colour = in.readByte();
        final String argument = in.readUTF();
        final String raw = in.readUTF();
        final String line = PageController.stripMarkup(raw);
        final String speaker = in.readUTF();
        final String words = in.readUTF();
        app.chatPanel.addMessage(tab, line, argument, colour);
        lastLine(tab).name = raw;           // with its links, for 查看信息 (L:32)
        if (tab != 0) {
            app.chatPanel.addMessage((byte) 0, line, argument, colour);
            lastLine(0).name = raw;
        }
        GameCanvas.chatLogLines.addElement(PanelPainter.formatColorTag(colour) + line);
        final PlayerUnit player = GameCanvas.player;
        if (player != null && speaker.equals(player.name)) {
            player.note = PageController.stripMarkup(words);
            player.chatTicks = 60;
        }
    }

    private ItemData lastLine(final int tab) {
        return (ItemData) ((GameScreen) app.chatPanel.pages.elementAt(tab)).listItems.lastElement();
    }

    /** Character info: the stats, the free points (none placed yet), the four attributes, the 战斗 tab. */
    private void readCharInfo(final DataInputStream in) throws IOException {
        GameCanvas.player.readStats(in);
        app.attachmentValues[4] = in.readUnsignedShort();
        for (int i = 0; i < 4; ++i) {
            app.attachmentValues[i] = 0;
            app.lineBuffer[i] = in.readUTF();
        }
        app.labelsA = new String[in.readUnsignedByte()];
        for (int i = 0; i < app.labelsA.length; ++i) {
            app.labelsA[i] = in.readUTF();
        }
        if (GameCanvas.currentScreen != SCREEN_CHAR_INFO) {
            app.setTargetState(SCREEN_CHAR_INFO);
        }
    }

    private void readQuickBar(final DataInputStream in) throws IOException {
        app.itemNames = new String[16];
        for (int i = 0; i < 16; ++i) {
            app.quickIds[i] = in.readShort();
            app.quickIconPacks[i] = in.readByte();
            app.quickIcons[i] = in.readByte();
            app.quickRanges[i] = in.readByte();
            app.quickCooldowns[i] = in.readShort();
            app.quickCastTimes[i] = in.readByte();
            app.quickAmounts[i] = in.readShort();
            app.itemY[i] = in.readShort();
            app.quickTargetTypes[i] = in.readByte();
            app.itemIds[i] = in.readShort();
            app.slotNames[i] = in.readUTF();
            app.itemNames[i] = in.readUTF();
        }
    }

    /** The bag grid under a panel, or the pick list of the shortcut page; the picker opens. */
    private void readBag(final DataInputStream in) throws IOException {
        app.stepCount = in.readByte();
        app.items = new Effect[in.readUnsignedByte()];
        app.bagItemCount = (byte) app.items.length;
        for (int i = 0; i < app.items.length; ++i) {
            final Effect item = app.items[i] = new Effect();
            item.itemId = in.readInt();
            item.name = item.title = in.readUTF();
            item.label = in.readUTF();
            item.tag = in.readShort();
            item.spriteIndex = in.readByte();
            item.frame = in.readByte();
            item.kind = in.readByte();
            item.timer = in.readInt();
            item.slot = item.bindType = in.readByte();
        }
        app.attachPending = true;
    }

    /** The upper grid of the warehouse (and of the shop): ids, names, counts, quality and icons. */
    private void readGoods(final DataInputStream in) throws IOException {
        final int n = in.readUnsignedByte();
        app.equipSlots = new int[n];
        app.itemNames = new String[n];
        app.amountBuf = new int[n];
        app.itemColorKeys = new byte[n];
        app.itemIconPacks = new byte[n];
        app.itemIcons = new byte[n];
        for (int i = 0; i < n; ++i) {
            app.equipSlots[i] = in.readInt();
            app.itemNames[i] = in.readUTF();
            app.amountBuf[i] = in.readInt();
            app.itemColorKeys[i] = in.readByte();
            app.itemIconPacks[i] = in.readByte();
            app.itemIcons[i] = in.readByte();
        }
    }

    /** The shop or mall: its kind and id, the goods, the money, the hot-sale bar; screen 39. */
    private void readShop(final DataInputStream in) throws IOException {
        app.shopKind = in.readUnsignedByte();
        app.auctionId = in.readInt();
        readGoods(in);                  // the hot-sale bar first
        app.hotSaleIds = app.equipSlots;
        app.goodsNames = app.itemNames;
        app.goodsPrices = app.amountBuf;
        app.hotSaleQualities = app.itemColorKeys;
        app.hotSaleIconPacks = app.itemIconPacks;
        app.shopIconIndex = app.itemIcons;
        readGoods(in);
        app.coinCount = app.offsetY = in.readInt();
        app.gold = in.readInt();
        app.reputation = in.readInt();
        app.points = in.readInt();
        if (GameCanvas.currentScreen != SCREEN_SHOP) {
            app.setTargetState(SCREEN_SHOP);
        }
    }

    /** What stands in the slots of the upgrade (3), refine (4) or inlay (7) panel, and its texts. */
    private void readSlots(final DataInputStream in) throws IOException {
        final int n = in.readUnsignedByte();
        for (int i = 0; i < n; ++i) {
            app.equipSlots[i] = in.readInt();
            app.itemNames[i] = in.readUTF();
            app.itemIconPacks[i] = in.readByte();
            app.itemIcons[i] = in.readByte();
            final String text = in.readUTF();
            if (app.slotDescriptions != null && i < app.slotDescriptions.length) {
                app.slotDescriptions[i] = text;
            }
        }
        app.stoneCount = in.readShort();
        app.charmCount = in.readShort();
        app.successRate = in.readByte();
        app.effectText = in.readUTF();
        app.descriptionText = in.readUTF();
        app.attachPending = false;
    }

    /** The mount panel: name, icon and skills (attachmentValues 0-6, skill ids in equipSlots), points (amountBuf). */
    private void readMount(final DataInputStream in) throws IOException {
        app.slotNames[0] = in.readUTF();
        app.amountBuf = new int[6];
        app.amountBuf[5] = in.readInt();
        app.equipSlots = new int[7];
        for (int i = 0; i < 7; ++i) {
            app.attachmentValues[i] = in.readInt();
        }
        for (int i = 0; i < 7; ++i) {
            app.equipSlots[i] = in.readInt();
        }
        app.amountBuf[0] = app.attachmentValues[7] = in.readUnsignedShort();
        for (int i = 8; i < 12; ++i) {
            app.attachmentValues[i] = in.readInt();
        }
        app.attachPending = false;
        if (GameCanvas.currentScreen != SCREEN_MOUNT) {
            app.setTargetState(SCREEN_MOUNT);
        }
    }

    private void readMonsters(final DataInputStream in) throws IOException {
        final int n = in.readUnsignedByte();
        for (int i = 0; i < n; ++i) {
            final int index = in.readUnsignedByte();
            final short x = in.readShort();
            final short y = in.readShort();
            final int hp = in.readInt();
            final byte modifier = in.readByte();
            final boolean active = in.readByte() != 0;
            final byte mask = in.readByte();
            final int statusBits = in.readInt();
            final Monster monster = monster(index);
            if (monster != null) {
                monster.applyStatus(x, y, hp, modifier, active, mask, statusBits);
            }
        }
    }

    /** Monster i of the map, null when there is none. */
    private static Monster monster(final int index) {
        return Monster.monsters != null && index < Monster.monsters.length ? Monster.monsters[index] : null;
    }

    /** A monster's move or attack (its hit back at the player: mode 2), as Actor.tick plays it. */
    private void readAction(final DataInputStream in) throws IOException {
        final Monster monster = monster(in.readUnsignedByte());
        final byte facing = in.readByte();
        final byte state = in.readByte();
        final byte mode = in.readByte();
        final int target = in.readInt();
        final int range = in.readUnsignedByte();
        final short effect = in.readShort();
        if (monster != null) {
            monster.setAction(facing, state, mode, target, range, effect);
        }
    }

    /** What a killed monster left on the ground: drawn with the scene, a target of category 3 (Effect). */
    private void readDrop(final DataInputStream in) throws IOException {
        final Effect drop = new Effect();
        drop.itemId = drop.spriteId = in.readShort();
        drop.name = in.readUTF();
        drop.posX = in.readShort();
        drop.posY = in.readShort();
        drop.spriteIndex = in.readByte();
        drop.frame = in.readByte();
        drop.width = in.readByte();
        drop.height = in.readByte();
        drop.mode = in.readByte();
        drop.visible = true;
        app.itemList.addElement(drop);
        GameCanvas.mapObjects.addElement(drop);
    }

    /** A drop picked up (the answer to 3514): off the ground and out of the scene. */
    private void removeDrop(final int id) {
        for (int i = app.itemList.size() - 1; i >= 0; --i) {
            final Effect drop = (Effect) app.itemList.elementAt(i);
            if (drop.itemId == id) {
                GameCanvas.mapObjects.removeElement(drop);
                GameCanvas.removeItem(drop);
            }
        }
    }

    /** Other players on the map: one appears in a free slot of actors[] (and among the map's objects), walks, or leaves. */
    private void readPlayers(final DataInputStream in) throws IOException {
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            final int id = in.readInt();
            Actor3 actor = null;
            for (int i = 0; i < GameCanvas.actorCount && actor == null; ++i) {
                actor = GameCanvas.actors[i].inUse && GameCanvas.actors[i].objectId == id ? GameCanvas.actors[i] : null;
            }
            if (in.readByte() == 0) {
                if (actor != null) {
                    if (app.isSelectedTarget(1, actor.spriteId) || app.isSelectedTarget(5, actor.spriteId)) {
                        app.targetCode = 0;
                    }
                    GameCanvas.mapObjects.removeElement(actor);
                    actor.reset();
                }
                continue;
            }
            final String name = in.readUTF();
            final byte country = in.readByte();
            final byte sex = in.readByte();
            final byte job = in.readByte();
            final short level = in.readShort();
            final short hp = in.readShort();
            final short maxHp = in.readShort();
            final long status = in.readLong();
            final byte team = in.readByte();
            final byte mount = in.readByte();
            final short x = in.readShort();
            final short y = in.readShort();
            for (int i = 0; i < GameCanvas.actorCount && actor == null; ++i) {
                if (!GameCanvas.actors[i].inUse) {
                    actor = GameCanvas.actors[i];
                    actor.inUse = actor.enabled = actor.visible = true;
                    actor.spriteId = (short) i;
                    actor.objectId = id;
                    actor.posX = x;
                    actor.posY = y;
                }
            }
            if (actor == null) {
                continue;                   // every slot is taken
            }
            actor.name = actor.fullName = name;
            actor.countryId = country;
            actor.sex = sex;
            actor.job = job;
            actor.characterLevel = level;
            actor.health = hp;
            actor.maxHealth = maxHp;
            actor.statusFlags = status;
            actor.teamId = team;
            actor.configureSlots(country, job, -1, -1, -1);
            if (actor.mountModel != mount) {
                actor.setMountModel(mount);
            }
            actor.setTarget(x, y, (byte) 0);
            if (!GameCanvas.mapObjects.contains(actor)) {
                GameCanvas.mapObjects.addElement(actor);
            }
        }
    }

    /** TileMap.loadMap: a map (kind 3) that is neither bundled nor cached is asked from the server (5000). */
    public final void onMissingResource(final int kind, final int id) {
        this.sendResourceRequest(kind, id);
    }

    /** Stored in the PLAYER record by savePlayerRecord (and skipped when it is read back). */
    public final byte getServerId() {
        return serverId;
    }

    /** Role select back key: drop the session; onUpdate then shows the login panel. */
    public final void disconnect() {
        this.setSession("");
        pendingPackets.removeAllElements();
        receivedPackets.removeAllElements();
        leavingTicks = 0;
        leaving = true;
    }

    /** Leaving the world for the cover screen: onUpdate ends the session once what is queued has been sent. */
    public final void shutdown() {
        closing = true;
    }

    /** The answer to a trade request (1 yes, 2 no), as 3103. */
    public final void respond(final byte answer) {
        this.sendTradeAnswer(answer);
    }

    /** Picking up or gathering a drop (GameCanvas.collect): 3514; the answer removes it. */
    public final void requestPickup(final int itemId) {
        this.sendPickup((short) itemId);
    }
}
