/*
 * Builds a global integer variable whose id and name are both the given string, with derivative
 * "0".
 */
package model.automata;

public class MaskWord extends Variable {

	public MaskWord(String id) {
		this.setId(id);
		this.setName(id);
		this.setDerivate("0");
		this.setVarType(Type.INT);
		this.setLocal(false);
	}
}
