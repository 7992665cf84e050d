/*
 * Property element with an optional kind (timeout, data race or atomicity) that stays null until
 * set; print writes the kind, id and raw text to standard output.
 */
package model.isd;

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

	public void print() {
		System.out.println("Type+++" + this.type);
		System.out.println("ID+++" + this.getId());
		System.out.println("RAWDATA+++" + this.getRawData());
	}
}
