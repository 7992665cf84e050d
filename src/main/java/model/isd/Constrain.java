package model.isd;

public class Constrain extends Element {

	/**
	 * Shared by subclasses such as SimpleTimeConstrain, so their ids come from the same sequence.
	 */
	private static int counter = 0;

	public Constrain() {
		this.setId(new StringBuilder("Constrain_").append(counter++).toString());
	}

	public Constrain(String rawData) {
		this();
		this.setRawData(rawData);
	}

}
