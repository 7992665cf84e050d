/*
 * Builds a start-to-next-to-end property automaton for a data-race pair: copies of e0 transitions
 * lead from start to next, and copies of e1 transitions lead from next to end. `transform` chooses
 * between two builds depending on whether both events live in the same automaton object. Every
 * copied original is switched to a non-local label, so the input automata are changed too.
 */
package transformer.property;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;

import transformer.AutomataUtils;

public class DataRacePropertyTransformer {

	private final String e0, e1;
	private final Automata aut0, aut1;

	public DataRacePropertyTransformer(String e0, String e1, Automata aut0, Automata aut1) {
		this.e0 = e0;
		this.e1 = e1;
		this.aut0 = aut0;
		this.aut1 = aut1;
	}

	public Automata transform() {
		// This compares references, so two distinct but equal automata take the different-automata
		// path.
		if (this.aut0 == this.aut1) {
			return transformInSameAut();
		} else {
			return transformInDifAut();
		}
	}

	/**
	 * Copies every e0 transition of aut0 and every e1 transition of aut1, with no check that one
	 * can follow the other.
	 */
	private Automata transformInDifAut() {
		List<Transition> begin = AutomataUtils.getTransitionByEvent(this.aut0, this.e0);
		List<Transition> ends = AutomataUtils.getTransitionByEvent(this.aut1, this.e1);

		Automata aut = new Automata();
		Location start = new Location();
		Location end = new Location();
		Location next = new Location();
		aut.addLocation(start);
		aut.addLocation(next);
		aut.addLocation(end);
		aut.setInitial(start);
		aut.setFinal(end);
		{
			{
				for (Transition tb : begin) {
					Transition tran0 = new Transition();
					tran0.setLocalLabel(false);
					tran0.setSource(start);
					tran0.setTarget(next);
					tran0.setId(tb.getId());
					tran0.setLabel(tb.getLabel());
					tb.setLocalLabel(false);

					aut.addTransition(tran0);
				}
			}
			{
				for (Transition te : ends) {
					Transition tran1 = new Transition();
					tran1.setLocalLabel(false);
					tran1.setSource(next);
					tran1.setTarget(end);
					tran1.setId(te.getId());
					tran1.setLabel(te.getLabel());
					te.setLocalLabel(false);
					aut.addTransition(tran1);
				}
			}
		}
		return aut;
	}

	private Automata transformInSameAut() {
		Automata aut = new Automata();
		Location start = new Location();
		Location end = new Location();
		Location next = new Location();
		aut.addLocation(start);
		aut.addLocation(next);
		aut.addLocation(end);
		aut.setInitial(start);
		aut.setFinal(end);

		List<Transition> begin = AutomataUtils.getTransitionByEvent(this.aut0, this.e0);

		for (Transition tb : begin) {
			List<Transition> ends = AutomataUtils.walkThrouth(this.aut0, tb, this.e1);

			// Begin transitions from which no e1 transition is found are dropped entirely.
			if (!ends.isEmpty()) {
				{
					Transition tran0 = new Transition();
					tran0.setLocalLabel(false);
					tran0.setSource(start);
					tran0.setTarget(next);
					tran0.setId(tb.getId());
					tran0.setLabel(tb.getLabel());
					tb.setLocalLabel(false);

					aut.addTransition(tran0);
				}
				{
					// The same end transition can be returned for several begin transitions, so
					// duplicate copies may be added here; `fixRedundentTransition` removes them
					// afterwards.
					for (Transition tr : ends) {
						Transition tran1 = new Transition();
						tran1.setLocalLabel(false);
						tran1.setSource(next);
						tran1.setTarget(end);
						tran1.setId(tr.getId());
						tran1.setLabel(tr.getLabel());
						tr.setLocalLabel(false);

						aut.addTransition(tran1);
					}
				}
			}

		}
		fixRedundentTransition(aut);
		return aut;
	}

	/**
	 * Keeps one transition per id, the first met while iterating `getTransitions`, using a nested
	 * scan. The kept set is then written back in place of the automaton's transitions, in
	 * `HashSet` order.
	 */
	private void fixRedundentTransition(Automata aut) {
		// Filter out transitions with the same id
		Set<Transition> trans = new HashSet<>();
		for (Transition t : aut.getTransitions()) {
			boolean contains = false;
			for (Transition te : trans) {
				if (te.getId().equals(t.getId())) {
					contains = true;
				}
			}
			if (!contains) {
				trans.add(t);
			}
		}
		aut.getTransitions().clear();
		aut.getTransitions().addAll(trans);
	}

}
