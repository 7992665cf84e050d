package model.automata;

import java.util.Objects;

/**
 * A variable of an automaton. Variables are told apart by id only, so the same timer or mask word
 * added twice counts once.
 */
public class Variable {

	public enum Type {
		INT, REAL
	}

	private String id;

	private String name;

	/**
	 * flow rate; timers are clocks
	 */
	private String derivate = "1";

	/**
	 * initial value
	 */
	private String value = "0";

	private boolean local;

	private Type varType = Type.REAL;

	private boolean isProj;

	/**
	 * SimpleTimeConstrain.PROJ marks a projection timer
	 */
	private int type;

	public Variable() {
	}

	public Variable(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDerivate() {
		return derivate;
	}

	public void setDerivate(String derivate) {
		this.derivate = derivate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public Type getVarType() {
		return varType;
	}

	public void setVarType(Type varType) {
		this.varType = varType;
	}

	public boolean getIsProj() {
		return isProj;
	}

	public void setIsProj(boolean isProj) {
		this.isProj = isProj;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only id is compared, so two variables with the same id but other flows or initial values are
	 * equal, and two null ids are equal too.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Variable && Objects.equals(id, ((Variable) obj).id);
	}

	@Override
	public int hashCode() {
		// Hashed by id alone so that it stays consistent with equals.
		return Objects.hashCode(id);
	}

}
