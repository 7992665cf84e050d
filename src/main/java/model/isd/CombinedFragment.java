package model.isd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * combined fragment of an ISD, such as OPT, LOOP and ALT
 * 
 * now we don't support ALT.
 * 
 */
public class CombinedFragment extends Interaction {

	/**
	 * sub interations within the CF
	 */
	private List<Interaction> interactions;

	/**
	 * named arguments of the CF
	 */
	private Map<String, Object> args;

	/**
	 * Shared by all fragment subclasses, so ids are numbered across every kind of fragment.
	 */
	private static int counter = 0;

	public CombinedFragment() {
		super.setType(InteractionType.CombainedFrament);
		this.interactions = new ArrayList<Interaction>();
		this.setId("CombinedFragment_" + counter++);
	}

	/**
	 * Returns the text between the first '(' and the first ')', for example "p=2" from "int(p=2)".
	 * If ')' is missing or comes before '(', substring throws.
	 */
	public String getAttr() {
		String rawData = super.getRawData();
		if (rawData == null)
			return rawData;

		int ib = rawData.indexOf('(');// begin of attribute
		if (ib < 0)
			return null;
		int ie = rawData.indexOf(')');// end of attribute

		return rawData.substring(ib + 1, ie);
	}

	public Map<String, Object> getArgs() {
		return args;
	}

	public List<Interaction> getInteractions() {
		return interactions;
	}

	public void setInteractions(List<Interaction> interactions) {
		this.interactions = interactions;
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	/**
	 * args is null until setArgs is called, so this throws before then.
	 */
	public void putArgs(String key, Object value) {
		this.args.put(key, value);
	}

}
