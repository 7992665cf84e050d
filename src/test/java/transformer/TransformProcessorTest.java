package transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import model.automata.Automata;
import model.automata.Transition;
import parser.ParserDriver;
import parser.TestDiagrams;

class TransformProcessorTest {

	static Transition only(Automata aut, String event) {
		List<Transition> trans = AutomataUtils.getTransitionByEvent(aut, event);
		assertEquals(1, trans.size(), event);
		return trans.get(0);
	}

	@Test
	void transformsTheExampleDiagram() {
		AutomataSet auts = TransformProcessor.process(ParserDriver.parse(TestDiagrams.EXAMPLE));

		Automata main = auts.getAutomata();
		assertTrue(AutomataUtils.containsEvent(main, "e1", "e2", "e3", "e7", "e8", "loop_out"));
		assertEquals(1, auts.getIntAutomata().size());
		Automata ia = auts.getIntAutomata().get(0);
		assertEquals(2, ia.getPriority());
		assertEquals(0, ia.getMin());
		assertEquals(3, ia.getMax());
		assertTrue(AutomataUtils.containsEvent(ia, "e5", "e6"));
		assertTrue(only(main, "e3").getAction().contains("m'==1"));

		// the property e2-e1<=3: the timer starts on e1 and the violation is e2 after more than 3
		assertTrue(only(main, "e1").getAction().contains("e2_e1'==0"));
		assertEquals(List.of("3<e2_e1"), only(main, "e2").getGuard());
		assertNull(auts.getPropAut());

		// the loop body runs while its counter is at most 2 and leaves once it is above
		Transition out = only(main, "loop_out");
		String counter = out.getGuard().get(0).replace(">2", "");
		assertEquals(List.of(counter + "<=2"), only(main, "e8").getGuard());

		Automata merged = auts.getMergeIntAut();
		assertEquals(main.getLocations().size() + ia.getLocations().size(), merged.getLocations().size());
		assertEquals(main.getInitial(), merged.getInitial());
		// every location of the main automaton can enter the interrupt and come back
		assertEquals(main.getTransitions().size() + ia.getTransitions().size() + 2 * main.getLocations().size(),
				merged.getTransitions().size());
	}
}
