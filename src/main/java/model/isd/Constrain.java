/*
 * Constraint element that takes the id "Constrain_N" from a shared counter; the string constructor
 * also stores the raw text.
 */
package model.isd;

public class Constrain extends Element {

	private static int counter = 0;

	public Constrain() {
		this.setId("Constrain_" + counter++);
	}

	public Constrain(String rawData) {
		this();
		this.setRawData(rawData);
	}

}
