/*
 * Holds a run of messages as one interaction of type MESSAGEBLOCK, kept in the order they are
 * added.
 */
package model.isd;

import java.util.ArrayList;
import java.util.List;

/**
 * The run of consecutive messages between two frames.
 */
public class MessageBlock extends Interaction {

	/**
	 * Shared by every block, so ids run MessageBlock_0, MessageBlock_1 and so on in creation
	 * order.
	 */
	private static int counter = 0;

	private final List<Message> messages = new ArrayList<Message>();

	public MessageBlock() {
		super.setType(InteractionType.MESSAGEBLOCK);
		this.setId("MessageBlock_" + counter++);
	}

	public void addMessage(Message msg) {
		messages.add(msg);
	}

	public List<Message> getMessages() {
		return messages;
	}

}
