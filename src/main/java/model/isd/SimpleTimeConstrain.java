/*
 * Parses a time constraint on the gap between two named events, written like "a-b<5" or "2<a-b<5",
 * into lower and upper bounds with their operators. The defaults are "0" and "INF" with "<". A
 * "proj(...)" wrapper marks the constraint as PROJ and is stripped before parsing, and an "="
 * without "<" marks it EQ. convertFromProp builds an instance from a property string instead,
 * placing the bound only on the lower side. An expression that can't be parsed prints an error and
 * keeps the defaults.
 */
package model.isd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleTimeConstrain extends Constrain {
	String expression;
	String upBoundry = "INF";
	String lowBoundry = "0";
	String upOperator = "<";
	String lowOperator = "<";
	String upEvent;
	String lowEvent;
	int type;
	public static final int COMMON = 0;
	public static final int PROJ = 1;
	public static final int EQ = 2;
	/**
	 * Two alphanumeric names joined by "-": group 1, the left name, becomes upEvent and group 2
	 * becomes lowEvent. find is used, so surrounding text is allowed: "x1-x0+1" yields x1 and x0.
	 */
	static final String EXPREG = "([a-zA-Z0-9]+)-([a-zA-Z0-9]+)";
	static final Pattern pattern = Pattern.compile(EXPREG);

	public SimpleTimeConstrain(String exp) {
		super(exp);
		// The raw data passed to super keeps the original text, while expression holds the
		// stripped form. replace removes every ")", so "proj(a-b)<5" becomes "a-b<5".
		if (exp.contains("proj")) {
			type = PROJ;
			exp = exp.replace("proj(", "");
			exp = exp.replace(")", "");
		} else {
			type = COMMON;
		}
		expression = exp;
		parse();
	}

	/**
	 * Used by convertFromProp; the implicit Constrain() call still assigns a "Constrain_N" id, but
	 * no raw data is set.
	 */
	private SimpleTimeConstrain() {
		type = COMMON;
	}

	private void parse() {
		// The number of pieces decides the shape: 1 means a bare difference or an equality, 2
		// means one bound, 3 means "low<a-b<up", and more is rejected.
		String[] strs = expression.split("<");
		Matcher macher = null;
		switch (strs.length) {
		case 1:
			if (expression.contains("=")) {
				strs = expression.split("=");
				// EQ replaces PROJ here, so "proj(a-b)=5" ends up as EQ with upBoundry "5" and
				// upOperator "=".
				type = EQ;
			}
			try {
				macher = pattern.matcher(strs[0].trim());
				if (macher.find()) {
					// With no "=", the gap is unbounded and keeps the default bounds.
					if (type == EQ) {
						upBoundry = strs[1].trim();
						upOperator = "=";
					}
					lowEvent = macher.group(2);
					upEvent = macher.group(1);
				} else
					System.err.println("invalid time constrain expression : " + expression);
			} catch (Exception e) {
				// "a-b=" splits into one piece, so reading strs[1] throws and ends here with only
				// the error message.
				System.err.println("invalid time constrain expression : " + expression);
			}
			break;
		case 2:
			// The side holding "-" is taken as the difference: "a-b<5" sets upBoundry "5", and
			// "2<a-b" sets lowBoundry "2". The left side is tested first.
			if (strs[0].contains("-")) {
				macher = pattern.matcher(strs[0].trim());
				if (macher.find()) {
					upBoundry = strs[1].trim();
					upOperator = "<";
					lowEvent = macher.group(2);
					upEvent = macher.group(1);
				} else
					System.err.println("invalid time constrain expression : " + expression);
			} else if (strs[1].contains("-")) {
				macher = pattern.matcher(strs[1].trim());
				if (macher.find()) {
					lowBoundry = strs[0].trim();
					lowOperator = "<";
					lowEvent = macher.group(2);
					upEvent = macher.group(1);
				} else
					System.err.println("invalid time constrain expression : " + expression);
			} else
				System.err.println("invalid time constrain expression : " + expression);
			break;
		case 3:
			// "2<a-b<5" gives lowBoundry "2", upBoundry "5", upEvent "a" and lowEvent "b".
			macher = pattern.matcher(strs[1].trim());
			if (macher.find()) {
				lowBoundry = strs[0].trim();
				upBoundry = strs[2].trim();
				lowOperator = "<";
				upOperator = "<";
				lowEvent = macher.group(2);
				upEvent = macher.group(1);
			} else
				System.err.println("invalid time constrain expression : " + expression);
			break;

		default:

			System.err.println("invalid time constrain expression : " + expression);
		}
	}

	public String getExpression() {
		return expression;
	}

	public String getUpBoundry() {
		return upBoundry;
	}

	public String getLowBoundry() {
		return lowBoundry;
	}

	public String getUpOperator() {
		return upOperator;
	}

	public String getLowOperator() {
		return lowOperator;
	}

	public String getUpEvent() {
		return upEvent;
	}

	public String getLowEvent() {
		return lowEvent;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return this.expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setUpBoundry(String upBoundry) {
		this.upBoundry = upBoundry;
	}

	public void setLowBoundry(String lowBoundry) {
		this.lowBoundry = lowBoundry;
	}

	public void setUpOperator(String upOperator) {
		this.upOperator = upOperator;
	}

	public void setLowOperator(String lowOperator) {
		this.lowOperator = lowOperator;
	}

	public void setUpEvent(String upEvent) {
		this.upEvent = upEvent;
	}

	public void setLowEvent(String lowEvent) {
		this.lowEvent = lowEvent;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Converts a property using one of "<" "<=" ">" ">=" into a
	 * SimpleTimeConstrain.
	 **/
	public static SimpleTimeConstrain convertFromProp(String prop) {
		// "<=" and ">=" are checked before "<" and ">" because the shorter operator also matches
		// inside the longer one.
		String w = "";
		if (prop.contains("<")) {
			w = prop.contains("<=") ? "<=" : "<";
		} else if (prop.contains(">")) {
			w = prop.contains(">=") ? ">=" : ">";
		} else
			System.out.println("Error property types.");
		String[] con = prop.split(w);

		SimpleTimeConstrain stc = new SimpleTimeConstrain();
		// The bound goes on the lower side with the opposite strictness: "a-b<=5" gives lowBoundry
		// "5" with lowOperator "<", and "a-b<5" gives lowOperator "<=". upBoundry is "INF" and the
		// type stays COMMON. If the split does not give exactly two parts, the result has only its
		// id and the defaults.
		if (con.length == 2) {
			Matcher matcher = SimpleTimeConstrain.pattern.matcher(con[0].trim());
			if (matcher.find()) {
				stc.setLowEvent(matcher.group(2));
				stc.setUpEvent(matcher.group(1));
				stc.setLowBoundry(con[1].trim());
				stc.setUpBoundry("INF");
				if (w.equals("<="))
					stc.setLowOperator("<");
				else if (w.equals("<"))
					stc.setLowOperator("<=");
				else if (w.equals(">="))
					stc.setLowOperator(">");
				else if (w.equals(">"))
					stc.setLowOperator(">=");
			}
			// Runs even when the pattern does not match, in which case the default "<" is used:
			// "a-b<=5" gives the expression "5<a-b".
			stc.setExpression(con[1] + stc.getLowOperator() + con[0]);
		}

		return stc;
	}
}
