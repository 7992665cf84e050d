package model.isd;

public abstract class Interaction extends Element {

	private InteractionType type;

	public InteractionType getType() {
		return type;
	}

	public void setType(InteractionType type) {
		this.type = type;
	}

	/**
	 * Prints type, id and raw data to standard output.
	 */
	public void print() {
		System.out.println(new StringBuilder("Type++++").append(this.type).toString());
		System.out.println(new StringBuilder("Id++++").append(this.getId()).toString());
		System.out.println(new StringBuilder("RawData++++").append(this.getRawData()).toString());
	}
}
