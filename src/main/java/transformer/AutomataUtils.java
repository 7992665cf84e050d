/*
 * Static graph helpers over an automaton's transition list: successor and predecessor lookups,
 * location removal and merging, and joining two automata in sequence. They also search for
 * transitions reachable from a start transition and run a backward pass that merges predecessors
 * with matching exits. Locations are compared with == in the lookups, while labels are compared as
 * strings. Each lookup scans every transition, so its cost is linear in their number.
 * removeLocation and mergeLocation edit the automaton in place and return that same object.
 */
package transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import model.automata.Automata;
import model.automata.Location;
import model.automata.MaskWord;
import model.automata.Transition;
import model.automata.Variable;

public class AutomataUtils {
	/**
	 * Returns the targets of edges leaving s, so its successors; transTo gives predecessors.
	 */
	public static Set<Location> transFrom(Automata aut, Location s) {
		Set<Location> from = new HashSet<Location>();
		List<Transition> trans = aut.getTransitions();
		for (Transition t : trans) {
			if (t.getSource() == s) {
				from.add(t.getTarget());
			}
		}
		return from;
	}

	public static Set<Location> transTo(Automata aut, Location s) {
		Set<Location> to = new HashSet<Location>();
		for (Transition t : aut.getTransitions()) {
			if (t.getTarget() == s) {
				to.add(t.getSource());
			}
		}
		return to;
	}

	/**
	 * Edges are gathered first so the transition list is not changed while it is being iterated.
	 */
	public static Automata removeLocation(Automata aut, Location s) {
		aut.getLocations().remove(s);
		List<Transition> trans = new ArrayList<Transition>();
		for (Transition t : aut.getTransitions()) {
			if ((t.getTarget() == s) || (t.getSource() == s)) {
				trans.add(t);
			}
		}
		aut.getTransitions().removeAll(trans);
		return aut;
	}

	public static Set<Transition> transByTarget(Automata aut, Location s) {
		Set<Transition> tfs = new HashSet<Transition>();
		for (Transition t : aut.getTransitions()) {
			if (t.getTarget() == s) {
				tfs.add(t);
			}
		}
		return tfs;
	}

	public static Set<Transition> transBySource(Automata aut, Location s) {
		Set<Transition> tts = new HashSet<Transition>();
		for (Transition t : aut.getTransitions()) {
			if (t.getSource() == s) {
				tts.add(t);
			}
		}
		return tts;

	}

	/**
	 * Redirects every edge into s2 to s1, then drops s2 along with its outgoing edges. s2's exits
	 * therefore survive only where s1 already has them, which Mergeable checks before merge calls
	 * this.
	 */
	public static Automata mergeLocation(Automata aut, Location s1, Location s2) {
		Set<Transition> trans = transByTarget(aut, s2);
		for (Transition t : trans) {
			t.setTarget(s1);
		}
		removeLocation(aut, s2);
		return aut;
	}

	/**
	 * Label match ignores case.
	 */
	public static List<Transition> getTransitionByEvent(Automata aut,
			String name) {
		List<Transition> trans = new ArrayList<Transition>();
		for (Transition t : aut.getTransitions()) {
			if (t.getLabel().equalsIgnoreCase(name)) {
				trans.add(t);
			}
		}
		return trans;
	}

	/**
	 * A null side returns the other argument itself, not a copy. Otherwise aut0's final is dropped
	 * and each edge into it is led to aut1's initial instead, keeping its label, guards and
	 * actions. The result holds both sides' variables and mask words.
	 */
	public static Automata join(Automata aut0, Automata aut1) {
		if (aut0 == null) {
			return aut1;
		}
		if (aut1 == null) {
			return aut0;
		}
		Automata aut = new Automata();
		aut.setInitial(aut0.getInitial());
		aut.setFinal(aut1.getFinal());
		aut.getLocations().addAll(aut0.getLocations());
		aut.getLocations().addAll(aut1.getLocations());
		// aut0's final is left out; aut1's final becomes the result's final.
		aut.getLocations().remove(aut0.getFinal());
		for (Transition t : aut0.getTransitions()) {
			// These are aut0's own transition objects, so this retargeting also changes aut0.
			if (t.getTarget() == aut0.getFinal()) {
				t.setTarget(aut1.getInitial());
			}
			aut.getTransitions().add(t);
		}
		aut.getTransitions().addAll(aut1.getTransitions());
		aut.getVariables().addAll(aut0.getVariables());
		aut.getMaskWords().addAll(aut0.getMaskWords());
		// aut0's variables go in as they are, and aut1's only when no equal one is present, so a
		// variable found in both appears once.
		for (Variable v : aut1.getVariables()) {
			if (!aut.getVariables().contains(v)) {
				aut.addVariable(v);
			}
		}
		for (MaskWord mw : aut1.getMaskWords()) {
			if (!aut.getMaskWords().contains(mw)) {
				aut.addMaskWorld(mw);
			}
		}
		return aut;
	}
	/**
	 * Depth-first walk over transitions from tb's target, collecting edges labelled ee (case
	 * ignored) without walking past them; tb's own label is never tested. Example: with edges tb,
	 * then x, then one labelled ee, then y, the result is the ee edge, and y is not reached
	 * through it.
	 */
	public static List<Transition> walkThrouth(Automata aut, Transition tb,
			String ee) {
		// get all paths from eb to ee reachable events
		Stack<Transition> st = new Stack<Transition>();
		ArrayList<Transition> trans = new ArrayList<Transition>();
		Transition cur = tb;
		st.push(tb);
		Set<Transition> visited = new HashSet<Transition>();
		visited.add(tb);
		while (!st.isEmpty()) {
			cur = st.pop();
			Set<Transition> nextTrans = AutomataUtils.transBySource(aut,
					cur.getTarget());
			for (Transition tr : nextTrans) {
				// Each transition is taken once, so the walk ends on cycles too.
				if (!visited.add(tr)) {
					continue;
				}
				if (tr.getLabel().equalsIgnoreCase(ee)) {
					if (!trans.contains(tr)) {
						trans.add(tr);
					}
					continue;
				}
				st.push(tr);
			}
		}
		return trans;
	}
	/**
	 * Unlike walkThrouth, this walk goes on past ee edges. tb itself is in the visited set, so tb
	 * is returned when its own label is ee.
	 */
	public static List<Transition> reachableLocations(Automata aut,
			Transition tb, String ee) {
		// get reachable events
		Stack<Transition> st = new Stack<Transition>();
		ArrayList<Transition> trans = new ArrayList<Transition>();
		Transition cur = tb;
		st.push(tb);
		Set<Transition> tranSet = new HashSet<Transition>(); // record visited transitions
		tranSet.add(tb);

		while (!st.isEmpty()) {
			cur = st.pop();
			Set<Transition> nextTrans = AutomataUtils.transBySource(aut,
					cur.getTarget());
			for (Transition tr : nextTrans) {
				if ((!tranSet.contains(tr))) {
					st.push(tr);
					tranSet.add(tr);
				}
			}
		}
		// keep the transitions labelled ee
		for (Transition tr : tranSet) {
			if (tr.getLabel().equalsIgnoreCase(ee)) {
				trans.add(tr);
			}
		}
		return trans;
	}

	/**
	 * Collects every transition lying on some path with no repeated transition, from an edge
	 * labelled eb (case ignored) to one labelled ee (exact case). The start edge counts as part of
	 * the path, and its own label is not compared with ee.
	 */
	public static Set<Transition> reachablePath(Automata aut, String eb,
			String ee) {
		Set<Transition> trans = new HashSet<Transition>();
		List<Transition> beginTrans = getTransitionByEvent(aut, eb);
		Stack<Transition> stk = new Stack<Transition>();
		for (Transition beginTran : beginTrans) {
			stk.push(beginTran);
			DFS(aut, beginTran, ee, stk, trans);
			stk.pop();
		}
		return trans;
	}

	/**
	 * Backtracking search. On a match, the whole current stack (the path from eb) is added to
	 * path; the search does not go on past a match.
	 */
	private static void DFS(Automata aut, Transition eb, String ee,
			Stack<Transition> recordStk, Set<Transition> path) {
		for (Transition nextTran : transBySource(aut, eb.getTarget())) {
			// Refusing edges already on the stack keeps each path free of repeats, so the
			// recursion ends; the number of paths tried can still grow quickly with branching.
			if (!recordStk.contains(nextTran)) {
				recordStk.push(nextTran);
				if (ee.equals(nextTran.getLabel())) {
					path.addAll(recordStk);
				} else {
					DFS(aut, nextTran, ee, recordStk, path);
				}
				// Popping here lets the same edge appear again on a different path.
				recordStk.pop();
			}
		}
	}

	public static Set<String> getAllEvents(Automata aut) {
		Set<String> events = new HashSet<String>();
		for (Transition t : aut.getTransitions()) {
			events.add(t.getLabel());
		}
		return events;
	}

	/**
	 * True when every edge out of loc1 has an edge out of loc0 with the same label and target;
	 * loc0 may have more. If loc0 has two edges with one label, only the last one listed counts.
	 * Example: loc0 {a→X, b→Y} with loc1 {a→X} gives true, loc1 {a→Z} gives false, and a loc1 with
	 * no edges gives true.
	 */
	public static boolean Mergeable(Automata aut, Location loc0, Location loc1) {
		Map<String, Location> table = new HashMap<String, Location>();
		for (Transition t : aut.getTransitions()) {
			if (t.getSource() == loc0) {
				table.put(t.getLabel(), t.getTarget());
			}
		}
		for (Transition t : aut.getTransitions()) {
			if (t.getSource() == loc1) {
				if (!table.containsKey(t.getLabel())) {
					return false;
				} else {
					if (table.get(t.getLabel()) != t.getTarget()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Walks backward from the final location and merges predecessors whose outgoing edges are
	 * covered by those of the first one. A location is queued again only when others were merged
	 * into it, so a cycle ends the walk too.
	 */
	public static void merge(Automata aut) {
		Queue<Location> queue = new LinkedList<Location>();
		Set<Location> queued = new HashSet<Location>();
		queue.offer(aut.getFinal());
		while (!queue.isEmpty()) {
			Location loc = queue.poll();
			Set<Location> from = transTo(aut, loc);
			while (from.size() > 0) {
				// Locations[0] is whichever element the hash set yields first, so which
				// predecessor survives a merge depends on iteration order.
				Location[] Locations = from.toArray(new Location[0]);
				boolean merged = false;
				// Only pairs with Locations[0] are tested; predecessors not merged stay in from
				// and are handled in later rounds.
				for (int i = 1; i < Locations.length; i++) {
					if (Mergeable(aut, Locations[0], Locations[i])) {
						mergeLocation(aut, Locations[0], Locations[i]);
						from.remove(Locations[i]);
						merged = true;
					}
				}
				from.remove(Locations[0]);
				// Each predecessor is queued the first time it is seen, and again only if it
				// absorbed others.
				if (queued.add(Locations[0]) || merged)
					queue.offer(Locations[0]);
			}
		}
	}

	/**
	 * True only if every given label occurs exactly, case included; with no labels it returns
	 * true.
	 */
	public static boolean containsEvent(Automata aut, String... e) {
		Set<String> events = getAllEvents(aut);
		return events.containsAll(Arrays.asList(e));
	}

	public static boolean hasEvent(Automata aut, String e) {
		return getAllEvents(aut).contains(e);
	}
}
