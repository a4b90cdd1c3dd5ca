import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.TextField;

public abstract class NetworkClient implements Runnable, IdList
{
    protected GameCanvas app;
    private int port;
    private boolean stopped;
    private Thread worker;
    boolean waiting;
    protected Vector pendingPackets;
    protected Vector receivedPackets;
    private SocketConnection socket;
    private String host;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    protected String sessionKey;
    private int pollInterval;
    protected int seqNo;
    private int requestCount;
    private int clientId;
    protected byte mode;
    byte networkType;
    private boolean retried;
    private boolean useSocket;

    // the operator's gateway of mode 2; the system property "gateway" points it at another host
    static final String gateway = System.getProperty("gateway") != null ? System.getProperty("gateway") : "http://10.0.0.172:80";

    public NetworkClient(final String hostPort, final int n) {
        pendingPackets = new Vector();
        receivedPackets = new Vector();
        sessionKey = "";
        waiting = false;
        useSocket = true;
        port = GameCanvas.frameRate;
        mode = 2;
        networkType = 1;
        worker = new Thread(this);
        this.setHostPort(hostPort);
        this.setMode(2);
        clientId = n;
        app = GameCanvas.instance;
    }
    
    public final ByteArrayOutputStream beginPacket(final int n) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, n);
        return out;
    }
    
    public final void endPacket(final ByteArrayOutputStream byteArrayOutputStream) {
        try {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.flush();
                final byte[] byteArray;
                if ((byteArray = byteArrayOutputStream.toByteArray()) != null) {
                    pendingPackets.addElement(byteArray);
                    GameCanvas.score += byteArray.length;
                    GameCanvas.elapsedTime += byteArray.length;
                }
                byteArrayOutputStream.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final int getNetworkType() {
        switch (networkType) {
            case 1: {
                return 0;
            }
            case 3: {
                return 1;
            }
            case 5: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
    
    public final byte getMode() {
        return this.mode;
    }
    
    protected final void setStatus(final String s, final String pendingCmd, final boolean b) {
        if (b) {
            app.setDialog(s, (byte)0);
        }
        app.pendingCmd = pendingCmd;
        GameLoader.busy = false;
        if (1 == GameCanvas.currentScreen) {
            GameLoader.progressGoal = 100;
        }
        else {
            GameLoader.progressGoal = 0;
        }
    }
    
    public abstract void onUpdate() throws IOException;
    
    private static boolean hasDataTag(final byte[] array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < NetworkClient.dataTag.length; ++i) {
            if (NetworkClient.dataTag[i] != array[i]) {
                return false;
            }
        }
        return true;
    }
    
    public static void writeByte(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            byteArrayOutputStream.write(n & 0xFF);
        }
        catch (Exception ex) {}
    }
    
    public static void writeInt(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            for (int i = 3; i >= 0; --i) {
                byteArrayOutputStream.write(n >> (i << 3) & 0xFF);
            }
        }
        catch (Exception ex) {}
    }
    
    private static void writeLong(final ByteArrayOutputStream byteArrayOutputStream, final long n) {
        try {
            for (int i = 7; i >= 0; --i) {
                byteArrayOutputStream.write((int)(n >> (i << 3)) & 0xFF);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static void writeShort(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            for (int i = 1; i >= 0; --i) {
                byteArrayOutputStream.write(n >> (i << 3) & 0xFF);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void writeString(final ByteArrayOutputStream byteArrayOutputStream, final String s) {
        try {
            final byte[] array;
            if ((array = Utf8Encoder.encodeUtf8(s)) != null) {
                writeShort(byteArrayOutputStream, array.length);
                byteArrayOutputStream.write(array);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private byte[] readPacket(final DataInputStream dataInputStream) throws IOException {
        final byte[] tag = new byte[4];
        try {
            dataInputStream.read(tag);
        }
        catch (Exception ex) {
            GameCanvas.paused = false;
        }
        if (!hasDataTag(tag)) {
            return null;
        }
        byte[] decompress = null;
        if (hasDataTag(tag)) {
            // a zero flag byte marks a compressed payload
            final boolean compressed = dataInputStream.read() == 0;
            final byte[] payload = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(payload);
            GameCanvas.lives += payload.length;
            GameCanvas.startTime += payload.length;
            decompress = (compressed ? Compressor.decompress(payload) : payload);
        }
        return decompress;
    }
    
    private void closeConnection() {
        if (socket != null) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                socket.close();
                socket = null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void reconnect() {
        try {
            this.closeConnection();
            this.stopWorker();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.startWorker();
    }
    
    private boolean openSocket() {
        try {
            if (socket == null && host != null) {
                socket = (SocketConnection)Connector.open("socket://" + host, 3, true);
                if (socket != null) {
                    socket.setSocketOption((byte)2, 0);
                    socket.setSocketOption((byte)0, 10);
                    socket.setSocketOption((byte)1, 5);
                    socket.setSocketOption((byte)3, 4064);
                    socket.setSocketOption((byte)4, 4064);
                    outputStream = socket.openDataOutputStream();
                    inputStream = socket.openDataInputStream();
                }
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    private byte[] sendSocket(final byte[] data) {
        boolean failed = false;
        try {
            this.openSocket();
            outputStream.write(data);
            waiting = true;
            outputStream.flush();
            return this.readPacket(inputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
            if (GameCanvas.flagX && mode == 1) {
                this.setMode(0);
                this.endPacket(this.beginPacket(4824));
            }
            return null;
        }
        finally {
            if (!failed && GameCanvas.flagX) {
                app.setDialog("\u8054\u7f51\u914d\u7f6e\u6210\u529f\uff0c\u60a8\u73b0\u5728\u4f7f\u7528\u7684\u662f(" + UiTextTables.connectionModeLabels[mode] + ")\uff0c\u5982\u9700\u66f4\u6539\u8054\u7f51\u8bbe\u7f6e\uff0c\u8bf7\u8bbf\u95ee\u201c\u8054\u7f51\u8bbe\u5b9a\u201d\u8fdb\u884c\u4fee\u6539\u3002", (byte)0);
                if (mode == 0) {
                    this.setMode(2);
                }
                GameCanvas.flagX = false;
                this.reconnect();
            }
        }
    }
    
    private byte[] sendHttp(final byte[] data) {
        if (host == null) {
            return null;
        }
        HttpConnection connection = null;
        DataInputStream in = null;
        boolean failed = false;
        try {
            // mode 2 goes through the gateway proxy and names the real host in X-Online-Host
            final boolean viaProxy = mode == 2;
            connection = (HttpConnection)Connector.open((viaProxy ? gateway : "http://" + host), 3, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (viaProxy) {
                connection.setRequestProperty("X-Online-Host", host);
            }

            final OutputStream out;
            (out = ((OutputConnection)connection).openOutputStream()).write(data);
            out.flush();
            if (out != null) {
                out.close();
            }

            connection.getResponseCode();
            waiting = true;
            final byte[] response;
            if ((response = readPacket(in = ((InputConnection)connection).openDataInputStream())) != null) {
                return response;
            }
            // no valid reply: wait and retry once
            Thread.sleep(1000L);
            if (retried) {
                retried = false;
                return null;
            }

            retried = true;
            return sendHttp(data);
        } catch (Exception ex) {
            if (GameCanvas.flagX) {
                failed = true;
            }
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                }
            }

            if (GameCanvas.flagX) {
                GameCanvas.flagX = false;
                if (!failed) {
                    app.setDialog("\u8054\u7f51\u914d\u7f6e\u6210\u529f\uff0c\u60a8\u73b0\u5728\u4f7f\u7528\u7684\u662f(" + UiTextTables.connectionModeLabels[mode] + ")\uff0c\u5982\u9700\u66f4\u6539\u8054\u7f51\u8bbe\u7f6e\uff0c\u8bf7\u8bbf\u95ee\u201c\u8054\u7f51\u8bbe\u5b9a\u201d\u8fdb\u884c\u4fee\u6539\u3002", (byte)0);
                    if (mode == 0) {
                        setMode(2);
                    }

                    reconnect();
                } else {
                    app.setDialog("\u670d\u52a1\u5668\u6b63\u5728\u7ef4\u62a4\uff0c\u6216\u8005\u63a5\u5165\u70b9\u9519\u8bef\uff0c\u4f60\u53ef\u9009\u62e9\u5e2e\u52a9\u8fdb\u5165\u8054\u7f51\u8bf4\u660e\uff0c\u67e5\u770b\u60a8\u7684\u76f8\u5173\u54c1\u724c\u8fdb\u884c\u76f8\u5e94\u7684\u8bbe\u7f6e\uff0c\u4ee5\u89e3\u51b3\u8054\u7f51\u5931\u8d25\u95ee\u9898\u3002", (byte)7);
                }
            }
        }
    }
    
    public void run() {
        while (Thread.currentThread() == worker) {
            final byte[] outgoing = this.buildPacket();
            byte[] incoming = null;
            final long currentTimeMillis = System.currentTimeMillis();
            if (!stopped) {
                try {
                    switch (mode) {
                        case 0: {
                            if (outgoing != null) {
                                incoming = this.sendHttp(outgoing);
                            }
                            break;
                        }
                        case 2: {
                            if (outgoing != null) {
                                if (useSocket && mode == 2) {
                                    incoming = this.sendHttp(outgoing);
                                }
                                else {
                                    incoming = this.sendSocket(outgoing);
                                }
                            }
                            break;
                        }
                        case 1:
                        case 3: {
                            if (outgoing != null) {
                                incoming = this.sendSocket(outgoing);
                            }
                            break;
                        }
                    }
                    if (incoming != null) {
                        waiting = false;
                        receivedPackets.addElement(incoming);
                    }
                    try {
                        this.onUpdate();
                    }
                    catch (Exception ex) {
                        this.setStatus(ex.getMessage(), "", false);
                    }
                    synchronized (this) {
                        final long n;
                        if ((n = pollInterval - (System.currentTimeMillis() - currentTimeMillis)) > 0L) {
                            this.wait(n);
                        }
                        else {
                            Thread.yield();
                        }
                    }
                }
                catch (Exception ex2) {
                    this.reconnect();
                }
                finally {
                    waiting = false;
                }
            }
        }
    }
    
    public final void sendNamedPair(final int ignored, final String first, final String second) {
        final ByteArrayOutputStream beginPacket;
        writeInt(beginPacket = this.beginPacket(5201), 0);
        this.writeString(beginPacket, first);
        this.writeString(beginPacket, second);
        this.endPacket(beginPacket);
    }
    
    /** The plain attack (2501, kind 2) of the player's current monster or player: the fields of a swing's. */
    static void sendBasicAttack() {
        final int target = GameCanvas.instance.actionCode2;
        final Actor actor = target / 1000 == 2 ? (Actor) Monster.monsters[target % 1000] : GameCanvas.actors[target % 1000];
        if (target / 1000 == 1 || target / 1000 == 2 || target / 1000 == 5) {
            GameCanvas.connection.sendConfig(0, GameCanvas.player.facing, target / 1000 == 2 ? 0 : 1, target / 1000 == 2 ? target % 1000 : actor.frameIndex,
                    actor.facing, 2, Actor.attackPower[GameCanvas.player.job]);
        }
    }

    public final void sendConfig(final int ignored, final int byte1, final int byte2, final int intValue, final int byte3, final int byte4, final int shortValue) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2501), 0);
        writeByte(beginPacket, byte1);
        writeByte(beginPacket, byte2);
        writeInt(beginPacket, intValue);
        writeByte(beginPacket, byte3);
        writeByte(beginPacket, byte4);
        writeShort(beginPacket, shortValue);
        this.endPacket(beginPacket);
    }
    
    public final void sendNickname(final String s) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(3480);
        this.writeString(beginPacket, s);
        this.endPacket(beginPacket);
        app.resetState();
    }
    
    public final void sendSecondString(final String s) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(3490);
        this.writeString(beginPacket, s);
        this.endPacket(beginPacket);
        app.resetState();
    }
    
    static void doNothing() {
    }
    
    final void sendIndexed(final int n) {
        GameCanvas.paused = true;
        final byte b = (byte)((app.cursor << 3) + app.choiceIndex);
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3452), b);
        writeByte(beginPacket, app.stepCount);
        writeInt(beginPacket, n);
        this.endPacket(beginPacket);
    }
    
    final void sendAbilityUse(final byte slot, final int kind, final int value) {
        if (app.cellTypes[slot] <= 0) {
            return;
        }
        for (int i = 0; i < 16; ++i) {
            if (app.cellTypes[i] == app.cellTypes[slot] && app.cellMeta[i] == app.cellMeta[slot]) {
                app.cooldowns[i] = app.edgeX[slot];
            }
        }
        new StringBuffer().append("第").append(slot).append("个:冷却时间: ").append(app.cooldowns[slot]).append(",范围: ").append(app.cellAlpha[slot]).append(",目标类型: ").append(app.itemFlags[slot]).toString();
        GameCanvas.doNothing();
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3453), slot);
        writeByte(beginPacket, (byte)kind);
        writeInt(beginPacket, value);
        this.endPacket(beginPacket);
    }
    
    public final void sendShort(final short n) {
        final ByteArrayOutputStream beginPacket;
        writeShort(beginPacket = this.beginPacket(3514), n);
        this.endPacket(beginPacket);
    }
    
    final void sendStatus() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(3200);
        this.writeString(beginPacket, "0");
        this.writeString(beginPacket, app.slotNames[0]);
        this.writeString(beginPacket, app.slotNames[1]);
        this.writeString(beginPacket, app.slotNames[2]);
        this.writeString(beginPacket, new StringBuffer().append("").append(app.itemCounts[0]).toString());
        this.writeString(beginPacket, new StringBuffer().append("").append(app.attachmentValues[0]).toString());
        this.writeString(beginPacket, new StringBuffer().append("").append(app.itemQuantities[0]).toString());
        this.endPacket(beginPacket);
    }
    
    public final void sendTagged(final String s) {
        forwardRequest(this, new StringBuffer().append("S:3005&").append(s).toString());
    }
    
    public final void sendTextMsg(final String s) {
        final ByteArrayOutputStream beginPacket;
        writeInt(beginPacket = this.beginPacket(4823), 1);
        this.writeString(beginPacket, s);
        this.endPacket(beginPacket);
    }
    
    final void sendScores() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2114);
        for (int i = 0; i < 4; ++i) {
            writeInt(beginPacket, app.attachmentValues[i]);
        }
        this.endPacket(beginPacket);
    }
    
    final void sendLogin(final String labelText) {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2104);
        this.writeString(beginPacket, sessionKey);
        this.writeString(beginPacket, labelText);
        app.labelText = labelText;
        writeByte(beginPacket, seqNo);
        this.endPacket(beginPacket);
    }
    
    final void sendFlag() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2118);
        writeByte(beginPacket, (byte)(GameCanvas.giftOpen ? 1 : 0));
        this.endPacket(beginPacket);
        GameCanvas.giftOpen = false;
        this.endPacket(this.beginPacket(2119));
    }
    
    final void sendSync() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2101);
        this.writeString(beginPacket, sessionKey);
        this.writeString(beginPacket, app.inputText);
        for (int i = 0; i < app.characterInfo.length; ++i) {
            writeByte(beginPacket, app.characterInfo[i]);
        }
        app.labelText = app.inputText;
        writeByte(beginPacket, seqNo);
        this.endPacket(beginPacket);
    }
    
    final void sendSelect() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(2102);
        this.writeString(beginPacket, app.names[app.choiceIndex]);
        writeByte(beginPacket, seqNo);
        this.endPacket(beginPacket);
    }
    
    public final void sendScreen() {
        final ByteArrayOutputStream beginPacket;
        writeShort(beginPacket = this.beginPacket(2105), 240);
        writeShort(beginPacket, 320);
        writeByte(beginPacket, GameCanvas.columnWidth);
        writeInt(beginPacket, 0);
        this.endPacket(beginPacket);
    }
    
    public final void sendProfile() {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2110), app.choiceGroup1.getSelectedIndex());
        this.writeString(beginPacket, app.nameField.getString().trim());
        writeByte(beginPacket, app.choiceGroup2.getSelectedIndex());
        writeInt(beginPacket, Integer.parseInt(app.passwordField.getString().trim()));
        writeByte(beginPacket, app.choiceGroup3.getSelectedIndex());
        writeByte(beginPacket, app.choiceGroup4.getSelectedIndex());
        writeByte(beginPacket, app.choiceGroup5.getSelectedIndex());
        this.writeString(beginPacket, ((TextField) null).getString().trim());
        this.writeString(beginPacket, app.idField.getString().trim());
        this.writeString(beginPacket, app.confirmField.getString().trim());
        this.endPacket(beginPacket);
    }
    
    public final void markFailed() {
        this.setMode(1);
        this.endPacket(this.beginPacket(4824));
        GameCanvas.flagX = true;
    }
    
    public final void sendHeartbeat() {
        GameLoader.setProgress(0);
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2115), seqNo);
        this.endPacket(beginPacket);
    }
    
    final void sendToggle(final short n) {
        final byte b = (n == 0) ? ((byte)1) : 0;
        forwardRequest(this, new StringBuffer().append("S:12113&0&").append(b).toString());
        if (b == 0) {
            app.itemId = 0;
        }
        GameLoader.startLoad(b == 0);
    }
    
    public final void forwardRequest(final NetworkClient networkClient, final String s) {
        GameCanvas.paused = true;
        new StringBuffer().append("通用request = ").append(s).toString();
        GameCanvas.doNothing();
        final int index;
        if ((index = s.indexOf("S:1")) >= 0) {
            final String substring;
            final String[] split;
            if ((split = TextUtil.split(substring = s.substring(3, s.length()), "&")) != null) {
                switch (Integer.parseInt(split[0])) {
                    case 2100: {
                        // server redirect: switch to the given host~port
                        if (split.length >= 2) {
                            useSocket = false;
                            if (mode == 1) {
                                try {
                                    if (socket != null) {
                                        socket.close();
                                    }
                                    socket = null;
                                    this.stopWorker();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            networkClient.setHostPort(split[1]);
                            break;
                        }
                        break;
                    }
                }
            }
        }
        new StringBuffer().append("通用上发：  ").append(s).toString();
        GameCanvas.doNothing();
        final ByteArrayOutputStream beginPacket = networkClient.beginPacket(2206);
        networkClient.writeString(beginPacket, s);
        networkClient.endPacket(beginPacket);
    }
    
    public final void sendItem(final byte b) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2201), b);
        writeInt(beginPacket, app.mapHeight);
        this.endPacket(beginPacket);
    }
    
    public final void sendRefresh() {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2209), 0);
        this.endPacket(beginPacket);
    }
    
    public final void sendEquip(final byte b) {
        if (GameCanvas.connections[b].country != 3 && GameCanvas.connections[b].country != GameCanvas.player.formation) {
            return;
        }
        GameCanvas.paused = true;
        final ByteArrayOutputStream beginPacket;
        writeInt(beginPacket = this.beginPacket(2208), app.mapHeight);
        writeShort(beginPacket, GameCanvas.connections[b].npcId);
        writeByte(beginPacket, GameCanvas.connections[b].spriteId);
        this.endPacket(beginPacket);
    }
    
    public final void sendGold(final long n) {
        GameCanvas.paused = true;
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3801), 0);
        writeLong(beginPacket, n);
        this.endPacket(beginPacket);
    }
    
    public final void sendExp(final long n) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3801), 1);
        writeLong(beginPacket, n);
        this.endPacket(beginPacket);
    }
    
    final void sendPosition(final int n, final int value) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(5000), n);
        writeInt(beginPacket, value);
        this.endPacket(beginPacket);
    }
    
    public final void sendPing() {
        GameCanvas.paused = true;
        this.endPacket(this.beginPacket(2213));
    }
    
    public final void sendAction(final byte b) {
        GameCanvas.confirmOpen = true;
        GameLoader.setProgress(0);
        final ByteArrayOutputStream beginPacket;
        writeInt(beginPacket = this.beginPacket(2200), app.mapHeight);
        writeByte(beginPacket, b);
        this.endPacket(beginPacket);
    }
    
    final void sendStats() {
        final ByteArrayOutputStream beginPacket;
        writeShort(beginPacket = this.beginPacket(2224), GameCanvas.player.posX);
        writeShort(beginPacket, GameCanvas.player.posY);
        this.endPacket(beginPacket);
    }
    
    final void sendAvatar() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream beginPacket;
        writeInt(beginPacket = this.beginPacket(4506), app.amountBuf[5]);
        for (int i = 1; i < 5; ++i) {
            writeInt(beginPacket, app.amountBuf[i]);
        }
        this.endPacket(beginPacket);
    }
    
    final void sendChat() {
        if (app.actionType != 7 && app.timeoutValue < 60) {
            app.setDialogText("你发送聊天信息的频率太快了,请稍候再发!", true);
            return;
        }
        app.timeoutValue = 0;
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(2601), app.actionType);
        this.writeString(beginPacket, app.groupId);
        this.writeString(beginPacket, app.slotNames[2]);
        new StringBuffer().append("聊天:").append(app.actionType).append(" ,  ").append(app.groupId).append(", ").append(app.slotNames[2]).toString();
        GameCanvas.doNothing();
        this.endPacket(beginPacket);
    }
    
    public final void sendSetting(final boolean b) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(9107), b ? 1 : 0);
        this.endPacket(beginPacket);
    }
    
    public final void sendHello() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(1000);
        this.writeString(beginPacket, sessionKey);
        this.writeString(beginPacket, GameCanvas.version);
        this.writeString(beginPacket, GameCanvas.statusText);
        this.writeString(beginPacket, "tiny/t240320");
        writeByte(beginPacket, mode);
        writeByte(beginPacket, GameCanvas.chatVisible ? 1 : 0);
        if (GameCanvas.chatVisible) {
            this.writeString(beginPacket, app.footerText);
            writeInt(beginPacket, app.accountLevel);
            this.writeString(beginPacket, app.labelText);
        }
        this.endPacket(beginPacket);
    }
    
    final void sendCardInfo(final boolean b) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3102), app.layerIndex);
        if (b) {
            writeInt(beginPacket, app.itemCounts[0]);
            for (int i = 0; i < 6; ++i) {
                writeInt(beginPacket, app.attachmentValues[i]);
                if (app.attachmentValues[i] > 0) {
                    writeByte(beginPacket, app.itemQuantities[i]);
                }
            }
        }
        else {
            writeInt(beginPacket, 0);
            for (int j = 0; j < 6; ++j) {
                writeInt(beginPacket, 0);
            }
        }
        this.endPacket(beginPacket);
    }
    
    final void sendCardIndex(final byte b) {
        final ByteArrayOutputStream beginPacket;
        writeByte(beginPacket = this.beginPacket(3103), b);
        this.endPacket(beginPacket);
    }
    
    final void sendAccountInfo() {
        useSocket = true;
        final ByteArrayOutputStream beginPacket = this.beginPacket(2001);
        this.writeString(beginPacket, app.account);
        this.writeString(beginPacket, app.password);
        GameCanvas.cursorImage = null;
        GameCanvas.mainMenu2 = null;
        this.endPacket(beginPacket);
    }
    
    public final void sendSessionCheck() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2002);
        this.writeString(beginPacket, sessionKey);
        this.endPacket(beginPacket);
    }
    
    public final void sendAccountForm() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2004);
        this.writeString(beginPacket, app.nameField.getString().trim());
        this.writeString(beginPacket, app.passwordField.getString().trim());
        this.writeString(beginPacket, app.confirmField.getString().trim());
        this.endPacket(beginPacket);
    }
    
    public final void sendSignIn() {
        final ByteArrayOutputStream beginPacket = this.beginPacket(2000);
        this.writeString(beginPacket, app.nameField.getString().trim());
        this.writeString(beginPacket, app.passwordField.getString().trim());
        this.writeString(beginPacket, "tiny/t240320");
        this.writeString(beginPacket, GameCanvas.statusText);
        this.writeString(beginPacket, app.idField.getString().trim());
        this.endPacket(beginPacket);
    }
    
    public final void setMode(final int n) {
        mode = (byte)n;
        switch (mode) {
            case 0: {
                pollInterval = 2000;
                break;
            }
            case 1:
            case 2:
            case 3: {
                pollInterval = 1000;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final void setSession(final String sessionKey) {
        this.sessionKey = sessionKey;
        new StringBuffer().append("SetSession=").append(sessionKey).toString();
        GameCanvas.doNothing();
    }
    
    public final void setHostPort(final String s) {
        final int index;
        host = s.substring(0, index = s.indexOf("~"));
        port = Integer.parseInt(s.substring(index + 1, s.length()));
        this.startWorker();
    }
    
    public static int modeToCode(final byte b) {
        switch (b) {
            case 0: {
                return 1;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }
    
    private void startWorker() {
        this.closeConnection();
        stopped = false;
        if (worker == null) {
            worker = new Thread(this);
        }
        if (!worker.isAlive()) {
            worker.start();
        }
    }
    
    private void stopWorker() {
        if (worker != null) {
            stopped = true;
            worker = null;
        }
    }
    
    private byte[] buildPacket() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            if (app != null && sessionKey != null && !sessionKey.equals("")) {
                if (!GameLoader.threadStarted && !GameLoader.busy && !GameCanvas.paused && GameCanvas.flagB && !GameCanvas.confirmOpen && !GameCanvas.bulkOpen) {
                    final ByteArrayOutputStream beginPacket;
                    writeShort(beginPacket = this.beginPacket(2204), GameCanvas.player.posX);
                    writeShort(beginPacket, GameCanvas.player.posY);
                    writeByte(beginPacket, GameCanvas.player.facing);
                    writeByte(beginPacket, GameCanvas.player.moving ? 1 : 0);
                    writeByte(beginPacket, GameCanvas.frameScale);
                    this.endPacket(beginPacket);
                }
                if (sessionKey != "") {
                    this.endPacket(this.beginPacket(2205));
                }
            }
            ++requestCount;
            waiting = false;
            if (requestCount >= Integer.MAX_VALUE) {
                requestCount = 0;
            }
            if (pendingPackets.isEmpty()) {
                return null;
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            switch (mode) {
                case 1:
                case 3: {
                    dataOutputStream.writeByte(clientId);
                    dataOutputStream.writeByte(port);
                    dataOutputStream.write(NetworkClient.sockTag);
                    break;
                }
                case 2: {
                    if (!useSocket) {
                        dataOutputStream.writeByte(clientId);
                        dataOutputStream.writeByte(port);
                        dataOutputStream.write(NetworkClient.sockTag);
                        break;
                    }
                    break;
                }
            }
            // body: packet count, then each packet prefixed by its length minus the 2-byte id
            byte[] body = null;
            final ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            // endPacket waits while the queue is written and emptied
            synchronized (pendingPackets) {
                try {
                    writeShort(bodyStream, pendingPackets.size());
                    for (int i = 0; i < pendingPackets.size(); ++i) {
                        final byte[] packet = (byte[])pendingPackets.elementAt(i);
                        writeShort(bodyStream, packet.length - 2);
                        bodyStream.write(packet);
                    }
                    body = bodyStream.toByteArray();
                    bodyStream.flush();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    try {
                        bodyStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                pendingPackets.removeAllElements();
            }
            dataOutputStream.write(NetworkClient.dataTag);
            dataOutputStream.writeInt(Crc32.computeCrc(body, 0, body.length));
            dataOutputStream.writeShort(body.length);
            dataOutputStream.writeUTF(sessionKey);
            dataOutputStream.write(body);
            dataOutputStream.flush();
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private static final byte[] dataTag;
    private static final byte[] sockTag;
    
    static {
        dataTag = new byte[] { 83, 68, 65, 84 };
        sockTag = new byte[] { 83, 79, 67, 75 };
    }
}
