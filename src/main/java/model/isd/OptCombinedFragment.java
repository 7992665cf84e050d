/*
 * Optional fragment whose guard is read, when it is constructed, from the first bracketed text of
 * the raw data: "[x == 1]" gives cond "x" and expr "1". With no '[' or without exactly one "==",
 * cond and expr stay null.
 */
package model.isd;

public class OptCombinedFragment extends CombinedFragment {

	private String cond;
	private String expr;

	public OptCombinedFragment(String rawData) {
		super.setRawData(rawData);
		doInit();
	}

	public void doInit() {
		String attr = this.getRawData();
		int ib = attr.indexOf('[');
		if (ib < 0)
			return;

		// A '[' with no ']' after it makes substring throw, so the guard brackets must be closed.
		int ie = attr.indexOf(']');
		attr = attr.substring(ib + 1, ie);
		if (attr != null) {

			String[] kv = attr.split("==");
			if (kv.length == 2) {
				this.setCond(kv[0].trim());
				this.setExpr(kv[1].trim());
			}
		}
	}

	public String getCond() {
		return cond;
	}

	public void setCond(String cond) {
		this.cond = cond;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

}
