/*
 * Runs one GET through NetworkClient.gateway on its own thread and gathers the response text. It
 * then forwards that text after the player's account in packet 4512 over GameCanvas.connection.
 * Any exception ends the run with nothing sent.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Background thread that fetches text through the WAP gateway,
 * decodes it as UTF-8, and sends it to the server as a packet.
 */
final class HttpRequestThread extends Thread {

    private final String path;
    private final String onlineHost;

    HttpRequestThread(String path, String onlineHost) {
        this.path = path;
        this.onlineHost = onlineHost;
    }

    public final void run() {
        HttpConnection httpconnection = null;
        InputStream inputstream = null;
        try {
            httpconnection = (HttpConnection) Connector.open(NetworkClient.gateway + path, Connector.READ_WRITE, true);
            // The URL addresses the gateway, while the host actually wanted travels in the
            // X-Online-Host header.
            httpconnection.setRequestProperty("X-Online-Host", onlineHost);
            httpconnection.setRequestProperty("Accept", "*");
            httpconnection.setRequestMethod("GET");
            httpconnection.getHeaderField("Set-Cookie");
            int i = 0;
            inputstream = httpconnection.openInputStream();
            // textBuffer is shared and static, so it is emptied first; each byte read is then
            // appended as one char from 0 to 255.
            GameCanvas.clearBuffer();
            while ((i = inputstream.read()) != -1) {
                GameCanvas.textBuffer.append((char) i);
            }
            // Turning those chars back into ISO8859-1 bytes restores the raw response, which is
            // then decoded as UTF-8; the bytes E4 B8 AD become one character.
            String decodedText = new String(GameCanvas.textBuffer.toString().getBytes("ISO8859-1"), "UTF-8");
            ByteArrayOutputStream bytearrayoutputstream = GameCanvas.connection.beginPacket(4512);
            GameCanvas.connection.writeString(bytearrayoutputstream, GameCanvas.instance.account);
            GameCanvas.connection.writeString(bytearrayoutputstream, decodedText);
            GameCanvas.connection.endPacket(bytearrayoutputstream);
        } catch (Exception exception) {
            // request failures are ignored
        } finally {
            if (httpconnection != null) {
                try {
                    httpconnection.close();
                } catch (IOException ioexception1) {
                }
            }
        }
    }
}
