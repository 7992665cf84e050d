package model.automata;

import java.util.ArrayList;
import java.util.List;

/**
 * An edge of an automaton. The id is unique and names the edge's label in PHAver and SpaceEx; the
 * label is the event the edge stands for, empty when it stands for none.
 */
public class Transition {

	/**
	 * Shared by every edge and never reset, so ids from the constructors never repeat within one
	 * run unless setId overrides them.
	 */
	private static int counter = 0;

	private String id;

	private Location source;

	private Location target;

	/**
	 * Starts empty rather than null, so an edge built without a label stands for no event.
	 */
	private String label = "";

	/**
	 * Guard and action lists are handed out as they are, so callers read and extend them in place.
	 */
	private final List<String> guard = new ArrayList<String>();

	private final List<String> action = new ArrayList<String>();

	/**
	 * only shared labels are bound to other automata
	 */
	private boolean localLabel = true;

	private String macher;

	private String macherValue;

	public Transition() {
		// Every constructor passes through here, so each edge is numbered in creation order:
		// tran_0, tran_1, and so on.
		this.id = "tran_" + counter++;
	}

	public Transition(Location source, Location target) {
		this();
		this.source = source;
		this.target = target;
	}

	public Transition(Location source, Location target, String label) {
		this(source, target);
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Location getSource() {
		return source;
	}

	public void setSource(Location source) {
		this.source = source;
	}

	public Location getTarget() {
		return target;
	}

	public void setTarget(Location target) {
		this.target = target;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<String> getGuard() {
		return guard;
	}

	public void addGuard(String g) {
		guard.add(g);
	}

	public List<String> getAction() {
		return action;
	}

	public void putAction(String a) {
		action.add(a);
	}

	public boolean isLocalLabel() {
		return localLabel;
	}

	public void setLocalLabel(boolean localLabel) {
		this.localLabel = localLabel;
	}

	/**
	 * Records the counter variable and the value that pair an edge into an interrupt automaton
	 * with the edge back.
	 */
	public void setMacher(String var, String value) {
		this.macher = var;
		this.macherValue = value;
	}

}
