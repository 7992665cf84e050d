/*
 * Parses an interrupt fragment's raw text when it is constructed. A "p=N" or "priority=N"
 * attribute inside the first parentheses sets the priority, which otherwise stays null. A
 * "[min,max]" pair in the last brackets sets min and max, which otherwise stay 1. The implicit
 * CombinedFragment constructor runs first, so the id and child list already exist when parsing
 * starts.
 */
package model.isd;

public class IntCombinedFragment extends CombinedFragment {

	private Integer priority;
	private int min = 1;
	private int max = 1;

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public IntCombinedFragment(String rawData) {
		super.setRawData(rawData);
		doInit();
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	private void doInit() {
		String str = this.getAttr();
		if (str != null) {
			String[] kv = str.split("=");

			// Keys are not trimmed: "(p=3)" gives priority 3, but "(p = 3)" splits into "p " and "
			// 3", and the key no longer equals "p".
			if (kv.length == 2 && (kv[0].equals("p") || kv[0].equals("priority"))) {
				this.setPriority(Integer.parseInt(kv[1].trim()));
			}
		}
		String s = this.getRawData();
		// Searches the whole string from the end. A '[' at index 0 or no '[' at all stops parsing,
		// so for "int[0,5]" the range is read as min 0 and max 5.
		int open = s.lastIndexOf('[', s.length());
		int close = s.lastIndexOf(']', s.length());
		if (open <= 0 || close <= open) {
			return;
		}

		s = s.substring(open + 1, close);

		String[] minmax = s.split(",");
		// The range check parses both parts before the try block, so a non-numeric part sends
		// NumberFormatException out of the constructor. A min below 0 or a max below 1 leaves both
		// values at 1.
		if (minmax.length != 2 || Integer.valueOf(minmax[0].trim()) < 0 || Integer.valueOf(minmax[1].trim()) < 1)
			return;
		try {
			min = Integer.valueOf(minmax[0].trim());
			max = Integer.valueOf(minmax[1].trim());
		} catch (Exception e) {
			max = 1;
			min = 1;
		}
	}

}
