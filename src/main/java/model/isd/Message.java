package model.isd;

/**
 * Pairs a sending event with a receiving event; ids come from a shared counter.
 */
public class Message extends Element {

	private static int counter = 0;
	private Event sender;
	private Event receiver;

	public Message() {
		this.setId(new StringBuilder("message_").append(counter++).toString());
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
		return new StringBuilder("Message [sender=").append(sender).append(", receiver=").append(receiver).append("]").toString();
	}

}
