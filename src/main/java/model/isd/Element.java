package model.isd;

/**
 * Base of every part of a diagram: an id and the raw text it was read from.
 */
public class Element {

	/**
	 * Both fields start null; MessageBlock, for one, sets its id in its constructor.
	 */
	private String id;

	private String rawData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

}
