package model.isd;

import java.util.Map;

/**
 * Event indicates slot of sending or receiving message.
 * 
 * Each Event gets an index in the order it is attached to its object.
 */
public class Event extends Element {

	private InteractObject object;

	private int index;
	private String name;

	private Map<String, Integer> maskWords;

	private static int counter = 0;

	public Event() {
		this.setId("Event_" + counter++);
	}

	public Event(String rawData) {
		this();
		this.setRawData(rawData);
	}

	public InteractObject getObject() {
		return object;
	}

	/**
	 * Takes the next index from the object's counter, so calling this twice on one event uses up
	 * two indices; object must not be null.
	 */
	public void setObject(InteractObject object) {
		this.object = object;
		this.index = object.cnt++;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Integer> getMaskWords() {
		return maskWords;
	}

	public void setMaskWords(Map<String, Integer> maskWords) {
		this.maskWords = maskWords;
	}

	@Override
	public String toString() {
		return "Event [name=" + name + "]";
	}

}
