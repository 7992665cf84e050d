package model.isd;

/**
 * A lifeline of the diagram. Lifelines are read from left to right, so the creation order is
 * the lifeline's place.
 */
public class InteractObject extends Element {

	/**
	 * Static and never reset, so a second diagram parsed in the same run goes on numbering where
	 * the first stopped.
	 */
	private static int counter = 0;

	/**
	 * index of the next event attached to this lifeline, see Event.setObject
	 */
	int cnt = 0;

	private final int index;

	private String name;

	private String classType;

	public InteractObject() {
		index = counter++;
	}

	public int getIndex() {
		return index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

}
