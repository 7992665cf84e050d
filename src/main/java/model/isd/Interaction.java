/*
 * Base for diagram parts that carry an InteractionType next to the Element id and raw text; print
 * writes those three to standard output.
 */
package model.isd;

public abstract class Interaction extends Element {

	private InteractionType type;

	public InteractionType getType() {
		return type;
	}

	public void setType(InteractionType type) {
		this.type = type;
	}

	public void print() {
		System.out.println("Type++++" + this.type);
		System.out.println("Id++++" + this.getId());
		System.out.println("RawData++++" + this.getRawData());
	}
}
