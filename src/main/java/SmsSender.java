import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	
	private String number = "";
	private String text = "";
	private Thread worker;
	private byte state = 0;
	
	public final void sendSms(String number, String text) {
		this.number = number;
		this.text = text;
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public final void run() {
		try {
			MessageConnection connection = (MessageConnection) 
					Connector.open(new StringBuffer().append("sms://").append(number).toString());
			TextMessage message = (TextMessage)
					connection.newMessage("text");
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			worker = null;
			number = "";
			text = "";
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// a failed send lets the next one start
			worker = null;
		}
	}
}
