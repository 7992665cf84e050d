/*
 * Holds a timing constraint "floor leftOp leftVar - rightVar rightOp ceilling", which the nested
 * TimeConstrainParser builds from text such as "0 <= x - y < 10". Bounds left out of the text keep
 * floor "0", ceilling "INF" and both operators "<". Text containing proj gives type PROJ instead
 * of COMM.
 */
package model.isd;

public class TimeConstrain extends Constrain implements Cloneable {
	public static final String LT = "<";
	public static final String LE = "<=";

	public static final String EQ = "=";
	
	public static final String ZERO = "0";
	public static final String INF = "INF";
	String leftVar = "";
	String rightVar = "";

	String leftOp = LT;
	String rightOp = LT;
	String floor = ZERO;
	String ceilling = INF;
	
	TimeConstrainType type = TimeConstrainType.COMM;
	
	public static TimeConstrain of(String cons) {
		if(cons != null) {
			return new TimeConstrainParser(cons).parse();
		}
		return null;
	}
	@Override
	public String toString() {
		return "TimeConstrain [leftVar=" + leftVar + ", rightVar=" + rightVar
				+ ", leftOp=" + leftOp + ", rightOp=" + rightOp + ", floor="
				+ floor + ", ceilling=" + ceilling + ", type=" + type + "]";
	}
	/**
	 * For "x - y < 10" the copy becomes "10 <= x - y < INF": floor takes the old ceiling, and
	 * leftOp is the opposite of the old rightOp. If clone fails, the stack trace is printed and
	 * null is returned.
	 */
	public TimeConstrain inverse() {
		if(!this.floor.equals(ZERO)) { // if floor != ZERO, do nothing
			return this;
		}
		TimeConstrain itc = null;
		try {
			itc = (TimeConstrain)clone();
			itc.floor = this.ceilling;
			itc.leftOp = this.rightOp.equals(LT) ? LE:LT;
			itc.ceilling = INF;
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return itc;
	}
	
	public static class TimeConstrainParser {
		char[] buf;
		String expr;
		int pos;
		
		public TimeConstrainParser(String con) {
			this.expr = con;
			buf = con.toCharArray();
			this.pos = 0;
		}
		
		private String parseNum() {
			int i = pos;
			while(i < buf.length && (Character.isDigit(buf[i]) || buf[i]=='.')) {
				i++;
			}
			String str = String.valueOf(buf, pos, i - pos);
			pos = i;
			return str;
		}
		
		private void skipWhiteSpace() {
			while(pos < buf.length && Character.isWhitespace(buf[pos])) {
				pos++;
			}
		}
		
		/**
		 * Reads "<", "<=" or "="; any other character yields an empty string and leaves pos where
		 * it was.
		 */
		private String parseOp() {
			if(buf[pos] == '<') {
				if(buf[pos+1] == '=') {
					pos += 2;
					return LE;
				}else {
					pos += 1;
					return LT;
				}
			}else if(buf[pos] == '=') {
				pos++;
				return EQ;
			}else {
				return "";
			}
		}
		
		private String parseVar() {
			int i = pos;
			while(i < buf.length && Character.isLetterOrDigit(buf[i])) {
				i++;
			}
			String var = String.valueOf(buf, pos, i - pos);
			pos = i;
			return var;
		}
		
		private void parseMinus() {
			if(buf[pos] == '-') {
				pos++;
			}
		}
		public TimeConstrain parse() {
			TimeConstrain tc = new TimeConstrain();
			
			// proj and both parentheses become spaces, so "proj(x - y) < 5" is read like "x - y <
			// 5".
			if(expr.contains("proj")) {
				buf = expr.replaceAll("proj", " ")
						.replace('(',' ')
						.replace(')',' ')
						.toCharArray();
				tc.type = TimeConstrainType.PROJ;
			}
			
			skipWhiteSpace();
			// The floor and left operator are read only when the text starts with a digit.
			if(Character.isDigit(buf[pos])) {
				tc.floor = parseNum();
				skipWhiteSpace();
				tc.leftOp = parseOp();
				skipWhiteSpace();
			}
			tc.leftVar = parseVar();
			skipWhiteSpace();
			parseMinus();
			skipWhiteSpace();
			tc.rightVar = parseVar();
			skipWhiteSpace();
			// Any text after the right variable is read as the right operator and ceiling; "x - y"
			// alone keeps "<" and "INF".
			if(pos < buf.length) {
				tc.rightOp = parseOp();
				skipWhiteSpace();
				tc.ceilling = parseNum();
			}
			return tc;
		}
	}
}
