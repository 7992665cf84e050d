/*
 * Builds a global integer variable with id "ctrl_" plus the suffix, and value and derivative "0".
 */
package model.automata;

public class CtrlVar extends Variable {

	public CtrlVar(String suffix) {
		this.setId("ctrl_" + suffix);
		this.setDerivate("0");
		this.setValue("0");
		this.setLocal(false);
		this.setVarType(Type.INT);
	}
}
