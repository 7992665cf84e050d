/*
 * Builds a three-location property automaton, start to next to end, for an atomicity property over
 * a list of events. A start-to-next edge copies each transition of the given automaton that
 * carries one listed event and from which `walkThrouth` finds a transition carrying a different
 * listed event. Those found transitions are copied as next-to-end edges. Each copy takes the
 * original's id and label, and the copy and the original are both marked as not having a local
 * label.
 */
package transformer.property;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;

import transformer.AutomataUtils;

public class AtomicityPropertyTransformer {

	private List<String> events;
	private final Automata aut;
	private final List<Automata> intAuts;

	public AtomicityPropertyTransformer(List<String> events, Automata aut0, List<Automata> intAuts) {
		this.events = events;
		this.aut = aut0;
		this.intAuts = intAuts;
	}

	public Automata transform() {
		Automata aut0 = new Automata();
		Location start = new Location();
		Location end = new Location();
		Location next = new Location();
		aut0.addLocation(start);
		aut0.addLocation(next);
		aut0.addLocation(end);
		aut0.setInitial(start);
		aut0.setFinal(end);
		{// Fake variable with an empty name
			Variable var = new Variable("");
			aut0.addVariable(var);
		}

		// Each transition of the automaton is copied once per side, and its label is shared so
		// that the copy moves with it.
		Set<Transition> begun = new HashSet<>();
		Set<Transition> ended = new HashSet<>();
		// Each event is tried as the beginning, with every other listed event as a possible end;
		// for example [a,b,c] with e0 = a gives the ends {b,c}.
		for (String e0 : this.events) {
			Set<String> left = new HashSet<>(this.events);
			// Because `left` is a set, this removes e0 even if it was listed twice, so an event is
			// never paired with itself.
			left.remove(e0);
			List<Transition> begin = AutomataUtils.getTransitionByEvent(this.aut, e0);

			for (Transition tb : begin) {
				for (String e1 : left) {
					List<Transition> ends = AutomataUtils.walkThrouth(this.aut, tb, e1);

					if (!ends.isEmpty()) {
						// `add` returns false for a begin transition that was already copied, so a
						// transition that reaches several end events still gives only one
						// start-to-next edge.
						if (begun.add(tb)) {
							Transition tran0 = new Transition();
							tran0.setLocalLabel(false);
							tran0.setSource(start);
							tran0.setTarget(next);
							tran0.setId(tb.getId());
							tran0.setLabel(tb.getLabel());
							// The original transition is also switched to a non-local label, so
							// this method changes the input automaton as well as building a new
							// one.
							tb.setLocalLabel(false);
							aut0.addTransition(tran0);
						}
						{
							for (Transition tr : ends) {
								// An end transition reached from several begins or events is
								// copied only once.
								if (!ended.add(tr))
									continue;
								Transition tran1 = new Transition();
								tran1.setLocalLabel(false);
								tran1.setSource(next);
								tran1.setTarget(end);
								tran1.setId(tr.getId());
								tran1.setLabel(tr.getLabel());
								tr.setLocalLabel(false);
								aut0.addTransition(tran1);
							}
						}
					}

				}
			}
		}

		return aut0;
	}

}
