/*
 * Encodes a time constraint between a lower and an upper event as a global clock variable with
 * reset actions and guards on automaton transitions. `transform` delegates to
 * `ConstrainTranslator.proc` and returns the same automaton it changed. `procProp_chen` is a
 * separate entry point. It looks for one automaton holding both events and then calls `proc_chen`;
 * if none has both, it finds each event's automaton separately and calls `procDiff`, which shares
 * one variable between them.
 */
package transformer.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model.automata.Automata;
import model.automata.Transition;
import model.automata.Variable;
import model.isd.SimpleTimeConstrain;

import transformer.AutomataSet;
import transformer.AutomataUtils;
import transformer.Options;
import transformer.constrain.ConstrainTranslator;

public class TimeoutPropertyTransformer {

	private final SimpleTimeConstrain stc;
	private final Automata aut;

	AutomataSet auts;

	public TimeoutPropertyTransformer(SimpleTimeConstrain stc, Automata aut, AutomataSet auts) {
		this.stc = stc;
		this.aut = aut;
		this.auts = auts;
	}

	public Automata transform() {

		ConstrainTranslator.proc(stc, aut);
		
		return aut;
	}

	/**
	 * Returns the first automaton, in list order, that has the event, or null when none does.
	 */
	private Automata eventInAut(List<Automata> allAut, String e) {
		for (Automata aut : allAut) {
			if (AutomataUtils.hasEvent(aut, e)) {
				return aut;
			}
		}
		return null;
	}

	public void procProp_chen(SimpleTimeConstrain stc) {
		// 1) set the event-pair
		String e0 = stc.getLowEvent(), e1 = stc.getUpEvent();

		// 2) set the specific automata
		Automata aut;
		Set<String> events;

		{
			{
				aut = this.auts.getAutomata();
				events = AutomataUtils.getAllEvents(aut);
			}
			if (!(events.contains(e0) && events.contains(e1))) {

				for (Automata ia : this.auts.getIntAutomata()) {
					events = AutomataUtils.getAllEvents(ia);
					if (events.contains(e0) && events.contains(e1)) {
						aut = ia;
						break;
					}
				}

			}

		}

		{
			// `events` still holds the matching automaton's events if a match was found, so this
			// test is true only when no single automaton has both events.
			if (!(events.contains(e0) && events.contains(e1))) {

				// The main automaton goes first, so an event found in both the main and an
				// interrupt automaton is taken from the main one. If either event is found
				// nowhere, nothing is changed.
				List<Automata> allAuts = new ArrayList<>(this.auts.getIntAutomata().size() + 1);
				allAuts.add(this.auts.getAutomata());
				allAuts.addAll(this.auts.getIntAutomata());

				Automata aut0 = eventInAut(allAuts, e0);
				Automata aut1 = eventInAut(allAuts, e1);
				if (aut0 != null && aut1 != null) {
					procDiff(stc, aut0, aut1);
				}

				return;
			}
		}

		// COMMON and EQ are handled the same way. PROJ is handled only when the option equals "0"
		// and is otherwise silently skipped.
		if (stc.getType() == SimpleTimeConstrain.COMMON) {// TYPE-I
			proc_chen(stc, aut);
		} else if (stc.getType() == SimpleTimeConstrain.EQ) {// TYPE-III
			proc_chen(stc, aut);
		} else if (stc.getType() == SimpleTimeConstrain.PROJ) {// TYPE-II

			if (Options.get(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN).equals("0")) {
				procProjTimeConstrain2_chen(stc, aut);
			}
		} else {
			System.err.println("invalid time constain : " + stc.getRawData());
		}
	}

	public static Variable proc_chen(SimpleTimeConstrain stc, Automata aut) {
		// 1) set the event-pair
		String e0 = stc.getLowEvent(), e1 = stc.getUpEvent();

		List<Transition> trans = AutomataUtils.getTransitionByEvent(aut, e0);
		// The variable is named after the upper and lower events, e.g. "b_a" for lower a and upper
		// b.
		Variable var = new Variable(e1 + "_" + e0);
		var.setLocal(false); // var is an global variable
		if (stc.getType() == SimpleTimeConstrain.PROJ) {
			var.setIsProj(true);
		}

		aut.addVariable(var);

		if (!trans.isEmpty()) {
			for (Transition tran : trans) {
				// Every e0 transition resets the variable to 0.
				tran.putAction(var.getId() + "'==0");
				// Each e1 transition reachable after this reset receives the guard.
				List<Transition> ends = AutomataUtils.reachableLocations(aut, tran, e1);
				for (Transition end : ends) {
					if (stc.getType() == SimpleTimeConstrain.EQ) {// TYPE-III
						// EQ uses only the upper boundary and ignores the lower bound and
						// operators.
						end.addGuard(var.getId() + "==" + stc.getUpBoundry());
					} else {
						String guard = "";
						if (!"INF".equals(stc.getUpBoundry()) ) {
							// Example: lower 2, lower operator "<=", variable v, upper operator
							// "<", upper 5 gives "2<=v<5"; an upper boundary of "INF" gives
							// "2<=v".
							guard = stc.getLowBoundry() + stc.getLowOperator() + var.getId() + stc.getUpOperator() + stc.getUpBoundry();
						}else {
							guard = stc.getLowBoundry() + stc.getLowOperator() + var.getId();
						}//Upper bound only if not infinity
						end.addGuard(guard);
					}
				}
			}

			// The PROJ type is set only when e0 transitions exist, while `setIsProj` above is
			// applied regardless.
			if (stc.getType() == SimpleTimeConstrain.PROJ) {// TYPE-II
				var.setType(SimpleTimeConstrain.PROJ); // var is an proj-var
			}
		}
		return var;
	}

	private void procProjTimeConstrain2_chen(SimpleTimeConstrain stc, Automata aut) {

		Variable var = proc_chen(stc, aut);

		// Marks the projected variable with derivative "1" after the usual encoding.
		var.setDerivate("1");

	}

	private static void procDiff(SimpleTimeConstrain stc, Automata aut0, Automata aut1) {

		String e0 = stc.getLowEvent(), e1 = stc.getUpEvent();
		List<Transition> trans0 = AutomataUtils.getTransitionByEvent(aut0, e0);
		List<Transition> trans1 = AutomataUtils.getTransitionByEvent(aut1, e1);
		Variable var = new Variable(e1 + "_" + e0);
		var.setLocal(false); // var is an global variable
		// The variable starts at `Integer.MIN_VALUE`, and the same `Variable` object is added to
		// both automata.
		var.setValue(String.valueOf(Integer.MIN_VALUE));
		if (stc.getType() == SimpleTimeConstrain.PROJ) {
			var.setIsProj(true);
		}

		aut0.addVariable(var);
		aut1.addVariable(var);

		// All e0 transitions in aut0 reset the variable, and every e1 transition in aut1 is
		// guarded, with no reachability check between them.
		trans0.forEach(tran -> {
			tran.putAction(var.getId() + "'==0");
		});
		trans1.forEach(tran -> {

			if (stc.getType() == SimpleTimeConstrain.EQ) {// TYPE-III
				tran.addGuard(var.getId() + "==" + stc.getUpBoundry());
			} else {
				if (!"INF".equals(stc.getUpBoundry()) ) {
				tran.addGuard(stc.getLowBoundry() + stc.getLowOperator() + var.getId() + stc.getUpOperator() + stc.getUpBoundry());
				}else {// If the upper boundary is infinity, only the lower bound is guarded
					tran.addGuard(stc.getLowBoundry() + stc.getLowOperator() + var.getId());
				}
			}
		});

	}

}
