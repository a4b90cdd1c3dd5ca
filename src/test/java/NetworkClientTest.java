import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkClientTest {

	@Test
	public void requestFramesReachTheServerWithTheirChecksum() throws Exception {
		StandIn.start();
		Midlet.start();
		Object connection = Midlet.get("GameCanvas", "connection");
		Midlet.call(connection, "forwardRequest", new Object[] {connection, "S:14200"});
		assertTrue(StandIn.log(), StandIn.await("2206 command \"S:14200\""));
		assertTrue(StandIn.log(), StandIn.log().indexOf("bad CRC") < 0);
	}
}
