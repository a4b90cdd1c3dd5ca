/*
 * Run as a Runnable, tries to open a socket to serverUrl and reports through
 * GameCanvas.connection.sendProbeResult: true when the open succeeds, otherwise true only if
 * fallbackClass loads or the platform property equals a fixed name. Any opened connection is
 * closed in finally.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ConnectionProbe implements Runnable {
   static String serverUrl;
   static String fallbackClass;

   public final void run() {
      SocketConnection connection = null;

      try {
         try {
            // The third argument asks for timeout exceptions, so a stalled open lands in the
            // catch.
            connection = (SocketConnection)Connector.open(serverUrl, Connector.READ_WRITE, true);
         } catch (Exception e) {
            boolean classFound = false;

            try {
               Class.forName(fallbackClass);
               classFound = true;
            } catch (Exception e1) {
            }

            boolean supported = false;
            if(classFound || "SunMicrosystems_wtk".equals(System.getProperty("microedition.platform"))) {
               supported = true;
            }

            GameCanvas.connection.sendProbeResult(supported);
            return;
         }

         GameCanvas.connection.sendProbeResult(true);
      } catch (Exception e) {
      } finally {
         try {
            if(connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }

      }

   }
}
