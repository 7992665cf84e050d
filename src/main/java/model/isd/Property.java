package model.isd;

/**
 * A property to check, holding its kind and its raw expression.
 */
public class Property extends Element {
	public enum Type {
		TimeOut, DataRace, Atomicity
	}

	private Type type;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Prints type, id and raw data to standard output.
	 */
	public void print() {
		System.out.println(new StringBuilder("Type+++").append(this.type).toString());
		System.out.println(new StringBuilder("ID+++").append(this.getId()).toString());
		System.out.println(new StringBuilder("RAWDATA+++").append(this.getRawData()).toString());
	}
}
