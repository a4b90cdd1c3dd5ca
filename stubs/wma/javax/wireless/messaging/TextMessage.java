/* Stand-in for the JSR-120 Wireless Messaging API (no registry serves it): only the members SmsSender calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
