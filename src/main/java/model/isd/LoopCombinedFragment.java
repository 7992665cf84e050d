/*
 * Reads a loop's bounds from the first parenthesised attribute when it is constructed: "(low,up)"
 * sets both, "(up)" sets only the upper bound, and with no parentheses or with three or more parts
 * the bounds stay "0" and "INF".
 */
package model.isd;

/**
 * loop 
 * 
 */
public class LoopCombinedFragment extends CombinedFragment {

	/*
	 * low = 0, by default 
	 * up = INF(infinite), by default 
	 */
	private String low;
	private String up;

	public LoopCombinedFragment(String rawData) {
		super.setRawData(rawData);
		low = "0";
		up = "INF";
		doInit();
	}

	public void doInit() {
		String attr = this.getAttr();
		if (attr != null) {
			String[] strs = attr.split(",");
			if (strs.length == 2) {
				// Only the lower bound is trimmed, so "(1, 5)" gives low "1" and up " 5".
				this.setLow(strs[0].trim());
				this.setUp(strs[1]);
			} else if (strs.length == 1) {
				this.setUp(strs[0]);
			}
		}
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
	}
}
