/*
 * Queues outgoing game messages and sends them in batches on a worker thread, over HTTP POST
 * (direct or through a gateway proxy) or a raw socket, chosen by mode and useHttp. Each send
 * method builds a message with beginPacket (a two-byte id), appends big-endian fields and
 * length-prefixed strings, and hands it to endPacket, which adds it to pendingPackets. On each
 * pass, run calls buildPacket, which adds automatic messages when a session exists and drains the
 * whole queue into one frame carrying a tag, a CRC and the session key. A tagged reply goes into
 * receivedPackets, then the subclass's onUpdate runs and the thread waits out the rest of
 * pollInterval. setHostPort starts the worker, and network auto-detection switches modes and
 * reports through dialogs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.TextField;

public abstract class NetworkClient implements Runnable, IdList
{
    /**
     * Game canvas used for dialogs and form values; taken from GameCanvas.instance in the
     * constructor.
     */
    protected GameCanvas app;
    /**
     * Second byte of the socket header. It starts as GameCanvas.frameRate and is replaced by the
     * number after "~" in setHostPort.
     */
    private int hostId;
    /**
     * Set by stopWorker and cleared by startWorker; while it is set, run skips sending, onUpdate
     * and the wait.
     */
    private boolean stopped;
    /**
     * run keeps looping only while the running thread is this one, so nulling or replacing it ends
     * the old loop after its current pass.
     */
    private Thread worker;
    /**
     * Set once a request has been written, and cleared when a reply arrives, when buildPacket
     * starts a cycle, and when a run pass ends.
     */
    boolean waiting;
    /**
     * Finished messages (id plus fields) waiting for the next buildPacket, which drains them all
     * at once while holding the Vector's lock.
     */
    protected Vector pendingPackets;
    /**
     * Reply payloads, added by run in arrival order.
     */
    protected Vector receivedPackets;
    /**
     * Opened lazily by openSocket and closed and nulled by closeConnection; used only by the
     * socket transport.
     */
    private SocketConnection socket;
    /**
     * Text before "~" in the host string. While it is null, sendHttp returns null and openSocket
     * opens nothing.
     */
    private String host;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Empty until setSession. buildPacket adds the automatic messages only when it is non-empty,
     * and every frame carries it.
     */
    protected String sessionKey;
    /**
     * Target length of one run cycle in milliseconds: 2000 in mode 0 and 1000 in modes 1 to 3, set
     * by setMode.
     */
    private int pollInterval;
    /**
     * Byte appended to the role and heartbeat messages.
     */
    protected int seqNo;
    /**
     * Counts buildPacket calls and is reset to zero at Integer.MAX_VALUE.
     */
    private int requestCount;
    /**
     * First byte of the socket header, given to the constructor.
     */
    private int clientId;
    /**
     * Transport selector: 0 is direct HTTP, 2 is HTTP through the gateway (or the socket when
     * useHttp is false), and 1 and 3 are the socket.
     */
    protected byte mode;
    /**
     * Stored as 1, 3 or 5; getNetworkType and networkTypeToCode convert between these codes and 0,
     * 1, 2.
     */
    byte networkType;
    /**
     * Lets sendHttp retry only once after a reply without the data tag; it is reset when the retry
     * also fails.
     */
    private boolean retried;
    /**
     * Picks HTTP over the socket in mode 2. A 2100 redirect in forwardRequest clears it and
     * sendAccountInfo sets it.
     */
    private boolean useHttp;

    // the operator's gateway of mode 2; the system property "gateway" points it at another host
    static final String gateway = System.getProperty("gateway") != null ? System.getProperty("gateway") : "http://10.0.0.172:80";

    /**
     * Expects hostPort as "host~port". The queues and the thread must exist before setHostPort
     * because that call already starts the worker. setMode(2) then sets a one-second poll
     * interval.
     */
    public NetworkClient(final String hostPort, final int n) {
        pendingPackets = new Vector();
        receivedPackets = new Vector();
        sessionKey = "";
        waiting = false;
        useHttp = true;
        hostId = GameCanvas.frameRate;
        mode = 2;
        networkType = 1;
        worker = new Thread(this);
        this.setHostPort(hostPort);
        this.setMode(2);
        clientId = n;
        app = GameCanvas.instance;
    }
    
    /**
     * Starts a message buffer with the id as two big-endian bytes, so 2501 becomes 0x09 0xC5. The
     * caller must pass the buffer to endPacket or the message is never queued.
     */
    public final ByteArrayOutputStream beginPacket(final int n) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, n);
        return out;
    }
    
    /**
     * Copies the buffer's bytes into the queue and adds their length to both sent-byte counters at
     * queue time, not counting the frame header. A null buffer is ignored and any exception is
     * only printed.
     */
    public final void endPacket(final ByteArrayOutputStream byteArrayOutputStream) {
        try {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.flush();
                final byte[] byteArray;
                if ((byteArray = byteArrayOutputStream.toByteArray()) != null) {
                    pendingPackets.addElement(byteArray);
                    GameCanvas.bytesSent += byteArray.length;
                    GameCanvas.totalBytesSent += byteArray.length;
                }
                byteArrayOutputStream.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Inverse of networkTypeToCode: 1, 3 and 5 give 0, 1 and 2, and any other code gives 0.
     */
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
    
    /**
     * Optionally shows the text as a type 0 dialog, records pendingCmd and clears GameLoader.busy.
     * The progress goal becomes 100 on screen 1 and 0 anywhere else. run uses this to report
     * onUpdate failures without a dialog.
     */
    protected final void setStatus(final String text, final String pendingCmd, final boolean showDialog) {
        if (showDialog) {
            app.setDialog(text, (byte)0);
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
    
    /**
     * Called once per run cycle, after any reply has been added to receivedPackets; an exception
     * from it is passed to setStatus and does not stop the loop.
     */
    public abstract void onUpdate() throws IOException;
    
    /**
     * True when the array begins with every byte of dataTag; a null array gives false.
     */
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
    
    /**
     * Writes only the low eight bits, so 300 is written as 44.
     */
    public static void writeByte(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            byteArrayOutputStream.write(n & 0xFF);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Big-endian: the shifts are 24, 16, 8 and 0, so 0x01020304 is written as 01 02 03 04.
     */
    public static void writeInt(final ByteArrayOutputStream byteArrayOutputStream, final int n) {
        try {
            for (int i = 3; i >= 0; --i) {
                byteArrayOutputStream.write(n >> (i << 3) & 0xFF);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Eight big-endian bytes, shifting from 56 down to 0; used for the 3801 settings messages.
     */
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
    
    /**
     * Two bytes, high first; values above 65535 keep only their low 16 bits, so 70000 (0x11170) is
     * written as 0x11 0x70.
     */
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
    
    /**
     * UTF-8 bytes preceded by their count as a two-byte length. When encodeUtf8 returns null, the
     * field is left out entirely, with no length either.
     */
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
    
    /**
     * Reads a reply frame: four tag bytes, one flag byte, a four-byte length and the payload. A
     * tag that does not match gives null. The byte counters record the payload's size on the wire,
     * before decompression.
     */
    private byte[] readPacket(final DataInputStream dataInputStream) throws IOException {
        final byte[] tag = new byte[4];
        try {
            dataInputStream.read(tag);
        }
        catch (Exception ex) {
            // A failed tag read only clears GameCanvas.paused; the tag check below then decides
            // the result.
            GameCanvas.paused = false;
        }
        if (!hasDataTag(tag)) {
            return null;
        }
        byte[] data = null;
        if (hasDataTag(tag)) {
            // a zero flag byte marks a compressed payload
            final boolean compressed = dataInputStream.read() == 0;
            final byte[] payload = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(payload);
            GameCanvas.bytesReceived += payload.length;
            GameCanvas.totalBytesReceived += payload.length;
            data = (compressed ? Compressor.decompress(payload) : payload);
        }
        return data;
    }
    
    /**
     * Closes the output stream, the input stream and the socket, nulling each so that openSocket
     * reopens them; it does nothing when no socket is open.
     */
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
    
    /**
     * Closes the socket, nulls the worker so the current run loop ends after its pass, then starts
     * a new thread. This holds even when run itself calls reconnect from its catch.
     */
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
    
    /**
     * Opens a socket only when none is open and a host is set, then applies the options and opens
     * both streams. It returns false only on an exception, and sendSocket does not check the
     * result: a failed open leaves outputStream null, and the write that follows throws into
     * sendSocket's catch.
     */
    private boolean openSocket() {
        try {
            if (socket == null && host != null) {
                socket = (SocketConnection)Connector.open("socket://" + host, Connector.READ_WRITE, true);
                if (socket != null) {
                    socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
                    socket.setSocketOption(SocketConnection.DELAY, 10);
                    socket.setSocketOption(SocketConnection.LINGER, 5);
                    socket.setSocketOption(SocketConnection.RCVBUF, 4064);
                    socket.setSocketOption(SocketConnection.SNDBUF, 4064);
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
    
    /**
     * Writes the whole frame, flushes and blocks for one reply through readPacket. The finally
     * block runs after the return value is computed, so a successful detection reconnects only
     * after this reply has been read.
     */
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
            // If detection fails on the socket in mode 1, it falls back to direct HTTP and queues
            // another 4824 probe so that the next cycle tests that transport.
            if (GameCanvas.detectingNetwork && mode == 1) {
                this.setMode(0);
                this.endPacket(this.beginPacket(4824));
            }
            return null;
        }
        finally {
            if (!failed && GameCanvas.detectingNetwork) {
                // Shows a success dialog that includes the mode's label from
                // UiTextTables.connectionModeLabels.
                app.setDialog("\u8054\u7f51\u914d\u7f6e\u6210\u529f\uff0c\u60a8\u73b0\u5728\u4f7f\u7528\u7684\u662f(" + UiTextTables.connectionModeLabels[mode] + ")\uff0c\u5982\u9700\u66f4\u6539\u8054\u7f51\u8bbe\u7f6e\uff0c\u8bf7\u8bbf\u95ee\u201c\u8054\u7f51\u8bbe\u5b9a\u201d\u8fdb\u884c\u4fee\u6539\u3002", (byte)0);
                // A detection that ends in mode 0 is stored as mode 2, so later traffic goes
                // through the gateway.
                if (mode == 0) {
                    this.setMode(2);
                }
                GameCanvas.detectingNetwork = false;
                this.reconnect();
            }
        }
    }
    
    /**
     * POSTs the frame and reads one reply. Mode 2 connects to the gateway and names the real host
     * in a header; other modes connect straight to host.
     */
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
            connection = (HttpConnection)Connector.open((viaProxy ? gateway : "http://" + host), Connector.READ_WRITE, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (viaProxy) {
                connection.setRequestProperty("X-Online-Host", host);
            }

            final OutputStream out;
            (out = connection.openOutputStream()).write(data);
            out.flush();
            if (out != null) {
                out.close();
            }

            // Reading the response code sends the request and reads the status before the body
            // stream is opened.
            connection.getResponseCode();
            waiting = true;
            final byte[] response;
            if ((response = readPacket(in = connection.openDataInputStream())) != null) {
                return response;
            }
            // no valid reply: wait and retry once
            Thread.sleep(1000L);
            // On the second missing tag in a row, the flag is reset and null is returned, so each
            // frame gets at most two attempts about a second apart.
            if (retried) {
                retried = false;
                return null;
            }

            retried = true;
            // The nested call runs its own finally first, so it settles any detection result, and
            // by the time this outer finally runs detectingNetwork is already false.
            return sendHttp(data);
        } catch (Exception ex) {
            // Only exceptions count as a detection failure; a reply without the tag that ends with
            // null still shows the success dialog.
            if (GameCanvas.detectingNetwork) {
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

            // Any detection in progress ends on this request: success shows the mode dialog and
            // reconnects, and failure shows a type 7 dialog.
            if (GameCanvas.detectingNetwork) {
                GameCanvas.detectingNetwork = false;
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
    
    /**
     * Each pass builds a frame, sends it by mode, queues any reply, runs onUpdate and waits. With
     * pollInterval 1000 and a 300 ms pass it waits 700 ms; a 1200 ms pass only yields.
     */
    public void run() {
        while (Thread.currentThread() == worker) {
            // buildPacket runs before the stopped check, so the queue is drained and the counter
            // advances on every pass.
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
                                if (useHttp && mode == 2) {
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
                    // A reply clears waiting before it is handed to onUpdate through
                    // receivedPackets.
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
                    // wait needs this object's monitor; a notify on this object ends the wait
                    // early.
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
                    // A failure in the pass replaces this thread through reconnect; the loop
                    // condition then fails and this thread ends.
                    this.reconnect();
                }
                finally {
                    waiting = false;
                }
            }
        }
    }
    
    /**
     * Message 5201: an int 0 followed by the two strings. The first argument is not used.
     */
    public final void sendRecording(final int ignored, final String first, final String second) {
        final ByteArrayOutputStream packet;
        writeInt(packet = this.beginPacket(5201), 0);
        this.writeString(packet, first);
        this.writeString(packet, second);
        this.endPacket(packet);
    }
    
    /** The plain attack (2501, kind 2) of the player's current monster or player: the fields of a swing's. */
    static void sendBasicAttack() {
        // The thousands digit of targetCode gives the target's kind and the remainder its index,
        // so 2007 means monster 7 and 1003 means actor 3.
        final int target = GameCanvas.instance.targetCode;
        // For kind 2 the monster is taken from Monster.monsters; every other kind uses
        // GameCanvas.actors.
        final Actor actor = target / 1000 == 2 ? (Actor) Monster.monsters[target % 1000] : GameCanvas.actors[target % 1000];
        if (target / 1000 == 1 || target / 1000 == 2 || target / 1000 == 5) {
            // Kinds 1, 2 and 5 are sent. For kind 2 the flag is 0 and the id is the monster index;
            // otherwise the flag is 1 and the id is the actor's objectId. The attack kind is 2 and
            // the power comes from the player's job.
            GameCanvas.connection.sendAttack(0, GameCanvas.player.facing, target / 1000 == 2 ? 0 : 1, target / 1000 == 2 ? target % 1000 : actor.objectId,
                    actor.facing, 2, Actor.attackPower[GameCanvas.player.job]);
        }
    }

    /**
     * Message 2501: a zero byte, three bytes, an int, two bytes and a short, so 13 bytes including
     * the id. The first argument is not used.
     */
    public final void sendAttack(final int ignored, final int byte1, final int byte2, final int intValue, final int byte3, final int byte4, final int shortValue) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2501), 0);
        writeByte(packet, byte1);
        writeByte(packet, byte2);
        writeInt(packet, intValue);
        writeByte(packet, byte3);
        writeByte(packet, byte4);
        writeShort(packet, shortValue);
        this.endPacket(packet);
    }
    
    /**
     * Queues a 3480 message with the text, then resets the canvas state.
     */
    public final void sendGuildName(final String s) {
        final ByteArrayOutputStream packet = this.beginPacket(3480);
        this.writeString(packet, s);
        this.endPacket(packet);
        app.resetState();
    }
    
    /**
     * Same as sendGuildName but with message 3490.
     */
    public final void sendGuildNotice(final String s) {
        final ByteArrayOutputStream packet = this.beginPacket(3490);
        this.writeString(packet, s);
        this.endPacket(packet);
        app.resetState();
    }
    
    static void doNothing() {
    }
    
    /**
     * Packs the cursor into the bits above the low three and choiceIndex into the low three, so
     * cursor 2 and index 5 give 21; this holds while choiceIndex is below 8.
     */
    final void sendShortcut(final int n) {
        GameCanvas.paused = true;
        final byte b = (byte)((app.cursor << 3) + app.choiceIndex);
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(3452), b);
        writeByte(packet, app.stepCount);
        writeInt(packet, n);
        this.endPacket(packet);
    }
    
    /**
     * Slots with an id of zero or less send nothing. Every one of the 16 slots that shares the
     * slot's id and icon pack gets the slot's cooldown, so duplicates cool down together.
     */
    final void sendAbilityUse(final byte slot, final int kind, final int value) {
        if (app.quickIds[slot] <= 0) {
            return;
        }
        for (int i = 0; i < 16; ++i) {
            if (app.quickIds[i] == app.quickIds[slot] && app.quickIconPacks[i] == app.quickIconPacks[slot]) {
                app.cooldowns[i] = app.quickCooldowns[slot];
            }
        }
        new StringBuffer().append("第").append(slot).append("个:冷却时间: ").append(app.cooldowns[slot]).append(",范围: ").append(app.quickRanges[slot]).append(",目标类型: ").append(app.quickTargetTypes[slot]).toString();
        GameCanvas.doNothing();
        final ByteArrayOutputStream packet;
        // Message 3453: slot, kind as a byte, and the value as an int.
        writeByte(packet = this.beginPacket(3453), slot);
        writeByte(packet, (byte)kind);
        writeInt(packet, value);
        this.endPacket(packet);
    }
    
    /**
     * Message 3514 with a single short.
     */
    public final void sendPickup(final short n) {
        final ByteArrayOutputStream packet;
        writeShort(packet = this.beginPacket(3514), n);
        this.endPacket(packet);
    }
    
    /**
     * Message 3200: seven strings, a literal "0", three slot names, and the first count,
     * attachment and quantity as decimal text.
     */
    final void sendMail() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream packet = this.beginPacket(3200);
        this.writeString(packet, "0");
        this.writeString(packet, app.slotNames[0]);
        this.writeString(packet, app.slotNames[1]);
        this.writeString(packet, app.slotNames[2]);
        this.writeString(packet, new StringBuffer().append("").append(app.itemCounts[0]).toString());
        this.writeString(packet, new StringBuffer().append("").append(app.attachmentValues[0]).toString());
        this.writeString(packet, new StringBuffer().append("").append(app.itemQuantities[0]).toString());
        this.endPacket(packet);
    }
    
    /**
     * Goes out as a 2206 text request through forwardRequest; the "S:3005" prefix does not contain
     * "S:1", so no redirect check applies.
     */
    public final void sendTagged(final String s) {
        forwardRequest(this, new StringBuffer().append("S:3005&").append(s).toString());
    }
    
    /**
     * Message 4823: an int 1 followed by the text.
     */
    public final void sendTradeUnlock(final String s) {
        final ByteArrayOutputStream packet;
        writeInt(packet = this.beginPacket(4823), 1);
        this.writeString(packet, s);
        this.endPacket(packet);
    }
    
    /**
     * Message 2114: the first four attachment values as ints.
     */
    final void sendAttributePoints() {
        final ByteArrayOutputStream packet = this.beginPacket(2114);
        for (int i = 0; i < 4; ++i) {
            writeInt(packet, app.attachmentValues[i]);
        }
        this.endPacket(packet);
    }
    
    /**
     * Message 2104: session key, role label and seqNo. The label is also stored in app.labelText.
     */
    final void sendChooseRole(final String labelText) {
        final ByteArrayOutputStream packet = this.beginPacket(2104);
        this.writeString(packet, sessionKey);
        this.writeString(packet, labelText);
        app.labelText = labelText;
        writeByte(packet, seqNo);
        this.endPacket(packet);
    }
    
    /**
     * Queues 2118 with the gift flag as 1 or 0, clears the flag, then queues an empty 2119; the
     * queue keeps them in that order.
     */
    final void sendFlag() {
        final ByteArrayOutputStream packet = this.beginPacket(2118);
        writeByte(packet, (byte)(GameCanvas.giftOpen ? 1 : 0));
        this.endPacket(packet);
        GameCanvas.giftOpen = false;
        this.endPacket(this.beginPacket(2119));
    }
    
    /**
     * Message 2101: session key, the typed name, each characterInfo entry as one byte with no
     * count sent, then seqNo.
     */
    final void sendCreateRole() {
        final ByteArrayOutputStream packet = this.beginPacket(2101);
        this.writeString(packet, sessionKey);
        this.writeString(packet, app.inputText);
        for (int i = 0; i < app.characterInfo.length; ++i) {
            writeByte(packet, app.characterInfo[i]);
        }
        app.labelText = app.inputText;
        writeByte(packet, seqNo);
        this.endPacket(packet);
    }
    
    /**
     * Message 2102: the name of the role at choiceIndex, then seqNo.
     */
    final void sendDeleteRole() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream packet = this.beginPacket(2102);
        this.writeString(packet, app.roleNames[app.choiceIndex]);
        writeByte(packet, seqNo);
        this.endPacket(packet);
    }
    
    /**
     * Message 2105: the fixed sizes 240 and 320 as shorts, actorCount as a byte, and an int 0.
     */
    public final void sendScreen() {
        final ByteArrayOutputStream packet;
        writeShort(packet = this.beginPacket(2105), 240);
        writeShort(packet, 320);
        writeByte(packet, GameCanvas.actorCount);
        writeInt(packet, 0);
        this.endPacket(packet);
    }
    
    public final void sendProfile() {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2110), app.choiceGroup1.getSelectedIndex());
        this.writeString(packet, app.nameField.getString().trim());
        writeByte(packet, app.qualityChoice.getSelectedIndex());
        // parseInt throws on non-numeric text; the exception leaves the method before endPacket,
        // so nothing is queued.
        writeInt(packet, Integer.parseInt(app.passwordField.getString().trim()));
        writeByte(packet, app.sortChoice.getSelectedIndex());
        writeByte(packet, app.jobChoice.getSelectedIndex());
        writeByte(packet, app.bodyPartChoice.getSelectedIndex());
        this.writeString(packet, ((TextField) null).getString().trim());
        this.writeString(packet, app.idField.getString().trim());
        this.writeString(packet, app.confirmField.getString().trim());
        this.endPacket(packet);
    }
    
    /**
     * Switches to the socket and queues an empty 4824 probe. The next send decides the result: a
     * socket failure falls back to HTTP and probes again, success shows the mode dialog and
     * reconnects, and an HTTP exception shows the type 7 dialog.
     */
    public final void startAutoDetect() {
        this.setMode(1);
        this.endPacket(this.beginPacket(4824));
        GameCanvas.detectingNetwork = true;
    }
    
    /**
     * Message 2115 with seqNo; it also resets the loader progress to zero.
     */
    public final void sendHeartbeat() {
        GameLoader.setProgress(0);
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2115), seqNo);
        this.endPacket(packet);
    }
    
    /**
     * A choice of 0 sends 1; any other choice sends 0, clears app.itemId and starts the loader
     * with true.
     */
    final void sendReviveChoice(final short n) {
        final byte b = (n == 0) ? ((byte)1) : 0;
        forwardRequest(this, new StringBuffer().append("S:12113&0&").append(b).toString());
        if (b == 0) {
            app.itemId = 0;
        }
        GameLoader.startLoad(b == 0);
    }
    
    /**
     * Sends any text request as a 2206 string through the given client, not necessarily this one.
     * When the text contains "S:1", the text after its first three characters is split on "&", so
     * "S:12113&0&1" gives 12113, 0 and 1. A non-numeric first field makes parseInt throw before
     * anything is queued.
     */
    public final void forwardRequest(final NetworkClient networkClient, final String s) {
        GameCanvas.paused = true;
        new StringBuffer().append("通用request = ").append(s).toString();
        GameCanvas.doNothing();
        if (s.indexOf("S:1") >= 0) {
            final String[] split;
            if ((split = TextUtil.split(s.substring(3, s.length()), "&")) != null) {
                switch (Integer.parseInt(split[0])) {
                    case 2100: {
                        // server redirect: switch to the given host~port
                        if (split.length >= 2) {
                            // A redirect moves mode 2 to the socket. In mode 1 it also drops the
                            // socket and stops the worker, and setHostPort then starts a new one
                            // on the new host.
                            useHttp = false;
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
        final ByteArrayOutputStream packet = networkClient.beginPacket(2206);
        networkClient.writeString(packet, s);
        networkClient.endPacket(packet);
    }
    
    /**
     * Message 2201: the step byte, then the current map id.
     */
    public final void sendMapStep(final byte b) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2201), b);
        writeInt(packet, app.mapId);
        this.endPacket(packet);
    }
    
    public final void sendMenuRequest() {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2209), 0);
        this.endPacket(packet);
    }
    
    /**
     * NPCs whose country is neither 3 nor the player's are ignored and nothing is sent.
     */
    public final void sendNpcTalk(final byte npcIndex) {
        if (GameCanvas.npcs[npcIndex].country != 3 && GameCanvas.npcs[npcIndex].country != GameCanvas.player.countryId) {
            return;
        }
        GameCanvas.paused = true;
        final ByteArrayOutputStream packet;
        writeInt(packet = this.beginPacket(2208), app.mapId);
        writeShort(packet, GameCanvas.npcs[npcIndex].npcId);
        writeByte(packet, GameCanvas.npcs[npcIndex].spriteId);
        this.endPacket(packet);
    }
    
    /**
     * Message 3801 with sub-type 0 and a long; sendQuickBarSettings uses sub-type 1.
     */
    public final void sendOptionSettings(final long n) {
        GameCanvas.paused = true;
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(3801), 0);
        writeLong(packet, n);
        this.endPacket(packet);
    }
    
    public final void sendQuickBarSettings(final long n) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(3801), 1);
        writeLong(packet, n);
        this.endPacket(packet);
    }
    
    /**
     * Message 5000: kind as a byte, then the id as an int.
     */
    final void sendResourceRequest(final int kind, final int id) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(5000), kind);
        writeInt(packet, id);
        this.endPacket(packet);
    }
    
    /**
     * Empty message 2213; it also sets the pause flag.
     */
    public final void sendQuickMenuRequest() {
        GameCanvas.paused = true;
        this.endPacket(this.beginPacket(2213));
    }
    
    /**
     * Setting enteringMap stops buildPacket from adding position messages for as long as the flag
     * stays set.
     */
    public final void sendEnterMap(final byte b) {
        GameCanvas.enteringMap = true;
        GameLoader.setProgress(0);
        final ByteArrayOutputStream packet;
        writeInt(packet = this.beginPacket(2200), app.mapId);
        writeByte(packet, b);
        this.endPacket(packet);
    }
    
    /**
     * Message 2224: the player's position as two shorts.
     */
    final void sendSpawnPosition() {
        final ByteArrayOutputStream packet;
        writeShort(packet = this.beginPacket(2224), GameCanvas.player.posX);
        writeShort(packet, GameCanvas.player.posY);
        this.endPacket(packet);
    }
    
    /**
     * Message 4506: amountBuf[5] first, then entries 1 to 4. Entry 0 is never sent.
     */
    final void sendMountPoints() {
        GameCanvas.paused = true;
        final ByteArrayOutputStream packet;
        writeInt(packet = this.beginPacket(4506), app.amountBuf[5]);
        for (int i = 1; i < 5; ++i) {
            writeInt(packet, app.amountBuf[i]);
        }
        this.endPacket(packet);
    }
    
    /**
     * Unless actionType is 7, a message is refused until timeoutValue reaches 60. Each message
     * sent resets it to 0.
     */
    final void sendChat() {
        if (app.actionType != 7 && app.timeoutValue < 60) {
            app.setDialogText("你发送聊天信息的频率太快了,请稍候再发!", true);
            return;
        }
        app.timeoutValue = 0;
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(2601), app.actionType);
        this.writeString(packet, app.groupId);
        this.writeString(packet, app.slotNames[2]);
        new StringBuffer().append("聊天:").append(app.actionType).append(" ,  ").append(app.groupId).append(", ").append(app.slotNames[2]).toString();
        GameCanvas.doNothing();
        this.endPacket(packet);
    }
    
    /**
     * Message 9107: 1 if the socket worked and 0 if not.
     */
    public final void sendProbeResult(final boolean socketUsable) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(9107), socketUsable ? 1 : 0);
        this.endPacket(packet);
    }
    
    /**
     * Message 1000: session key, version, status text, a fixed client string, mode and the
     * quickEntry flag. The three extra fields follow only when quickEntry is set.
     */
    public final void sendHello() {
        final ByteArrayOutputStream packet = this.beginPacket(1000);
        this.writeString(packet, sessionKey);
        this.writeString(packet, GameCanvas.version);
        this.writeString(packet, GameCanvas.statusText);
        this.writeString(packet, "tiny/t240320");
        writeByte(packet, mode);
        writeByte(packet, GameCanvas.quickEntry ? 1 : 0);
        if (GameCanvas.quickEntry) {
            this.writeString(packet, app.footerText);
            writeInt(packet, app.accountLevel);
            this.writeString(packet, app.labelText);
        }
        this.endPacket(packet);
    }
    
    /**
     * When locking, the message carries the count and six attachments, each followed by a quantity
     * byte only if it is positive; values {5,0,...} give int 5, a byte, then five int 0. When not
     * locking, it carries seven zero ints.
     */
    final void sendTradeLock(final boolean b) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(3102), app.layerIndex);
        if (b) {
            writeInt(packet, app.itemCounts[0]);
            for (int i = 0; i < 6; ++i) {
                writeInt(packet, app.attachmentValues[i]);
                if (app.attachmentValues[i] > 0) {
                    writeByte(packet, app.itemQuantities[i]);
                }
            }
        }
        else {
            writeInt(packet, 0);
            for (int j = 0; j < 6; ++j) {
                writeInt(packet, 0);
            }
        }
        this.endPacket(packet);
    }
    
    /**
     * Message 3103 with the answer byte.
     */
    final void sendTradeAnswer(final byte b) {
        final ByteArrayOutputStream packet;
        writeByte(packet = this.beginPacket(3103), b);
        this.endPacket(packet);
    }
    
    /**
     * Forces HTTP before the login message and clears two cached images.
     */
    final void sendAccountInfo() {
        useHttp = true;
        final ByteArrayOutputStream packet = this.beginPacket(2001);
        this.writeString(packet, app.account);
        this.writeString(packet, app.password);
        GameCanvas.cursorImage = null;
        GameCanvas.mainMenu2 = null;
        this.endPacket(packet);
    }
    
    /**
     * Message 2002 with the session key.
     */
    public final void sendSessionCheck() {
        final ByteArrayOutputStream packet = this.beginPacket(2002);
        this.writeString(packet, sessionKey);
        this.endPacket(packet);
    }
    
    /**
     * Message 2004: three trimmed form fields.
     */
    public final void sendPasswordChange() {
        final ByteArrayOutputStream packet = this.beginPacket(2004);
        this.writeString(packet, app.nameField.getString().trim());
        this.writeString(packet, app.passwordField.getString().trim());
        this.writeString(packet, app.confirmField.getString().trim());
        this.endPacket(packet);
    }
    
    /**
     * Message 2000: name, password, a fixed client string, the status text and the id field.
     */
    public final void sendRegister() {
        final ByteArrayOutputStream packet = this.beginPacket(2000);
        this.writeString(packet, app.nameField.getString().trim());
        this.writeString(packet, app.passwordField.getString().trim());
        this.writeString(packet, "tiny/t240320");
        this.writeString(packet, GameCanvas.statusText);
        this.writeString(packet, app.idField.getString().trim());
        this.endPacket(packet);
    }
    
    /**
     * Values outside 0 to 3 are still stored but keep the previous poll interval.
     */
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
    
    /**
     * The key takes effect from the next buildPacket on, which frames it and adds the automatic
     * messages.
     */
    public final void setSession(final String sessionKey) {
        this.sessionKey = sessionKey;
        new StringBuffer().append("SetSession=").append(sessionKey).toString();
        GameCanvas.doNothing();
    }
    
    /**
     * Splits at the first "~", so "h~7" gives host "h" and hostId 7. Text without "~" makes
     * substring throw before anything changes. It then restarts the worker, which closes any open
     * socket first.
     */
    public final void setHostPort(final String s) {
        final int index;
        host = s.substring(0, index = s.indexOf("~"));
        hostId = Integer.parseInt(s.substring(index + 1, s.length()));
        this.startWorker();
    }
    
    /**
     * 0, 1 and 2 map to 1, 3 and 5; any other value gives 0.
     */
    public static int networkTypeToCode(final byte b) {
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
    
    /**
     * Always closes the socket and clears stopped. A new thread is created only when worker is
     * null, and started only if it is not already running.
     */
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
    
    /**
     * Marks the loop stopped and drops the thread reference; the thread itself ends when run next
     * checks worker.
     */
    private void stopWorker() {
        if (worker != null) {
            stopped = true;
            worker = null;
        }
    }
    
    /**
     * With a session, it queues a 2204 position message when in the world and no loading, pause,
     * map entry or bulk flag is set, plus an empty 2205 on every call. An empty queue gives null.
     * Otherwise it returns a frame: a socket header (client byte, hostId byte, sockTag) in socket
     * modes, then dataTag, the CRC32 of the body, the body length, the session key and the body.
     */
    private byte[] buildPacket() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            if (app != null && sessionKey != null && !sessionKey.equals("")) {
                if (!GameLoader.threadStarted && !GameLoader.busy && !GameCanvas.paused && GameCanvas.inWorld && !GameCanvas.enteringMap && !GameCanvas.bulkOpen) {
                    final ByteArrayOutputStream packet;
                    writeShort(packet = this.beginPacket(2204), GameCanvas.player.posX);
                    writeShort(packet, GameCanvas.player.posY);
                    writeByte(packet, GameCanvas.player.facing);
                    writeByte(packet, GameCanvas.player.moving ? 1 : 0);
                    writeByte(packet, GameCanvas.millisPerFrame);
                    this.endPacket(packet);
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
            // HTTP frames have no socket header; the HTTP request carries the endpoint instead.
            switch (mode) {
                case 1:
                case 3: {
                    dataOutputStream.writeByte(clientId);
                    dataOutputStream.writeByte(hostId);
                    dataOutputStream.write(NetworkClient.sockTag);
                    break;
                }
                case 2: {
                    if (!useHttp) {
                        dataOutputStream.writeByte(clientId);
                        dataOutputStream.writeByte(hostId);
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
                    // A single 2205 message gives the body 00 01, 00 00, 08 9D: a count of 1, a
                    // length of 0 for its fields, and the id.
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
                // Emptying inside the same lock means nothing queued after the size was read can
                // be lost.
                pendingPackets.removeAllElements();
            }
            dataOutputStream.write(NetworkClient.dataTag);
            dataOutputStream.writeInt(Crc32.computeCrc(body, 0, body.length));
            dataOutputStream.writeShort(body.length);
            // writeUTF writes a two-byte length followed by the key's bytes.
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
    
    /**
     * Marks data frames in both directions; buildPacket writes it and hasDataTag checks replies
     * against it.
     */
    private static final byte[] dataTag;
    /**
     * Written only in the socket header, after the client and host bytes.
     */
    private static final byte[] sockTag;
    
    static {
        dataTag = new byte[] { 83, 68, 65, 84 };
        sockTag = new byte[] { 83, 79, 67, 75 };
    }
}
