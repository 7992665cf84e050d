/*
 * Links a sending Event to a receiving Event. Each message gets the id "message_N" from a counter
 * shared by all messages, and both ends stay null until set.
 */
package model.isd;

public class Message extends Element {

	private static int counter = 0;
	private Event sender;
	private Event receiver;

	public Message() {
		this.setId("message_" + counter++);
	}

	public Event getSender() {
		return sender;
	}

	public void setSender(Event sender) {
		this.sender = sender;
	}

	public Event getReceiver() {
		return receiver;
	}

	public void setReceiver(Event receiver) {
		this.receiver = receiver;
	}

	@Override
	public String toString() {
		return "Message [sender=" + sender + ", receiver=" + receiver + "]";
	}

}
