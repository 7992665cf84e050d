/*
 * Holds one automaton as a model: locations, transitions, variables and mask words are gathered
 * through add methods, along with an initial and a final location, a priority, two
 * control-variable slots, an info string and a min/max pair. Each new instance takes an id of the
 * form "aut_N" from a static counter, and getAutOrder reads N back out of that id. The list
 * getters return the live lists, so callers that add to them change the automaton itself. print
 * dumps the whole state to standard output, including each location's creation order.
 */
package model.automata;

import java.util.ArrayList;
import java.util.List;

public class Automata {

	/**
	 * Shared by every Automata and only ever incremented, so ids keep rising for the life of the
	 * JVM: the first instance is "aut_0", the next "aut_1".
	 */
	private static int counter = 0;
	private String id;

	private List<Location> locations;

	private List<Transition> transitions;

	private List<Variable> variables;

	/**
	 * Created once in the constructor and never replaced (there is no setter), so it grows only
	 * through addMaskWorld or the list returned by getMaskWords.
	 */
	private final List<MaskWord> maskWords;

	private Location initial;// 初始位置

	private Location finall;// 终止位置

	private int priority;

	private CtrlVar priBackup;

	private CtrlVar idBackup;

	private String info;

	/**
	 * min and max both start at 1 and change only through their setters.
	 */
	private int min = 1;

	private int max = 1;

	public Automata() {
		id = "aut_" + counter++;
		locations = new ArrayList<Location>();
		transitions = new ArrayList<Transition>();
		variables = new ArrayList<Variable>();
		maskWords = new ArrayList<MaskWord>();
		priority = 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public void setTransitions(List<Transition> transitions) {
		this.transitions = transitions;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public void setVariables(List<Variable> variables) {
		this.variables = variables;
	}

	public void addLocation(Location loc) {
		this.locations.add(loc);
	}

	public void addTransition(Transition tran) {
		this.transitions.add(tran);
	}

	public void addVariable(Variable var) {
		this.variables.add(var);
	}

	public void addMaskWorld(MaskWord mw) {
		this.maskWords.add(mw);
	}

	public void setInitial(Location loc) {
		this.initial = loc;
	}

	public Location getFinal() {
		return finall;
	}

	public void setFinal(Location finall) {
		this.finall = finall;
	}

	public Location getInitial() {
		return initial;
	}

	public CtrlVar getPriBackup() {
		return priBackup;
	}

	public void setPriBackup(CtrlVar priBackup) {
		this.priBackup = priBackup;
	}

	public CtrlVar getIdBackup() {
		return idBackup;
	}

	public void setIdBackup(CtrlVar idBackup) {
		this.idBackup = idBackup;
	}

	@Override
	public String toString() {
		return "Automata [id=" + id + ", locations=" + locations + ", transitions=" + transitions
				+ ", variables=" + variables + ", initial=" + initial + ", finall=" + finall + "]";
	}

	/**
	 * Parses the text between the first and second underscore, so the default id "aut_3" gives 3.
	 * An id set through setId with no underscore, or with non-digits in that part, makes this
	 * throw.
	 */
	public int getAutOrder() {
		return Integer.valueOf(id.split("_")[1]);
	}

	public int getPriority() {
		return priority;
	}

	public List<MaskWord> getMaskWords() {
		return maskWords;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Location orders are printed one per line in list order, which shows the creation order of
	 * each location even when the ids are random.
	 */
	public void print() {
		System.out.println("id+++++++++++++++++++++++++" + this.id);
		System.out.println(
				"Locations++++++++++++++++++++++++" + this.locations.size() + locations);
		System.out.println("Location Order +++++++++++++++++++++++++++++=");
		for (Location l : locations)
			System.out.println(l.getOrder());
		System.out.println("Transition+++++++++++++++++++++++" + this.transitions.size() + transitions);
		System.out.println(
				"MaskWord++++++++++++++++++" + this.maskWords.size() + maskWords);
		System.out.println("Initial location+++++++++++" + initial);
		System.out.println("Final location+++++++++++++" + finall);
		System.out.println("priority+++++++++++++" + priority);
		System.out.println("priBack+++++++++++++++++" + priBackup);
		System.out.println("idBack++++++++++++++++++++++" + idBackup);
		System.out.println("Infomation+++++++++++++++++" + info);
	}
}
