package transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.automata.Automata;
import model.automata.Transition;
import model.automata.Variable;
import parser.ParserDriver;
import parser.TestDiagrams;

class TransformProcessorTest {

	@TempDir
	Path dir;

	/**
	 * Fails unless exactly one edge carries the event.
	 */
	static Transition only(Automata aut, String event) {
		List<Transition> trans = AutomataUtils.getTransitionByEvent(aut, event);
		assertEquals(1, trans.size(), event);
		return trans.get(0);
	}

	@Test
	void timeConstraintFormsAndOptFragments() throws Exception {
		String file = TestDiagrams.write(dir, "title:Forms_one\n_s:S~s1_|_c:C~c1_|_a:A~a1_\ns1->c1:s1,c1:e1,e2\n"
				+ "iframe{:opt [x==1]\nc1->a1:c1,a1:e3,e4\niframe}\niframe{:int(p=2)\na1->c1:a1,c1:e5,e6\niframe}\n"
				+ "c1->s1:c1,s1:e7,e8", "spec:\ne2-e1=2\nproj(0<e8-e1<9)\ne5-e6<4\ne5-e1<7");
		AutomataSet auts = TransformProcessor.process(ParserDriver.parse(file));
		Automata main = auts.getAutomata();
		Automata ia = auts.getIntAutomata().get(0);

		// e2-e1=2 becomes an equality guard on timer e2_e1, named after the two events joined by
		// _.
		assertEquals(List.of("e2_e1==2"), only(main, "e2").getGuard());
		assertEquals(List.of("0<e8_e1<9"), only(main, "e8").getGuard());
		// Every timer whose lower event is e1 is reset on e1, in the order the constraints are
		// listed.
		assertEquals(List.of("e2_e1'==0", "e8_e1'==0", "e5_e1'==0"), only(main, "e1").getAction());
		// the projected timer stands still while the interrupt runs
		Variable proj = main.getVariables().get(main.getVariables().indexOf(new Variable("e8_e1")));
		assertTrue(proj.getIsProj());
		assertEquals("1", main.getInitial().getFlows().get(proj));
		assertEquals("0", ia.getInitial().getFlows().get(proj));
		// a constraint inside the interrupt, and one across both automata
		assertEquals(List.of("0<e5_e6<4", "0<e5_e1<7"), only(ia, "e5").getGuard());
		Variable across = ia.getVariables().get(ia.getVariables().indexOf(new Variable("e5_e1")));
		// The timer spanning both automata starts at Integer.MIN_VALUE, which is -2147483648.
		assertEquals(String.valueOf(Integer.MIN_VALUE), across.getValue());
		// the opt body is entered only while its control variable has the value of [x==1]
		assertTrue(main.getLocations().stream().anyMatch(
				l -> l.getInvariant().size() == 1 && l.getInvariant().get(0).matches("opt_CombinedFragment_\\d+==1")));
	}

	@Test
	void receivesFromTwoSendersKeepTheirOrderOnTheLifeline() throws Exception {
		// c1 receives e2 from s1, then e3 from a1
		String file = TestDiagrams.write(dir, "title:Recv_one\n_s:S~s1_|_c:C~c1_|_a:A~a1_\ns1->c1:s1,c1:e1,e2\n"
				+ "a1->c1:c1,a1:e3,e4", "spec:\nprop:");
		Automata main = TransformProcessor.process(ParserDriver.parse(file)).getAutomata();

		// e3 must exist, so the loop below cannot pass on an empty list.
		List<Transition> e3 = AutomataUtils.getTransitionByEvent(main, "e3");
		assertTrue(!e3.isEmpty());
		for (Transition t : e3) {
			assertEquals(List.of(), AutomataUtils.reachableLocations(main, t, "e2"));
		}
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
		// A time property adds no property automaton; the atomicity tests do get one.
		assertNull(auts.getPropAut());

		// the loop body runs while its counter is at most 2 and leaves once it is above
		Transition out = only(main, "loop_out");
		// Stripping >2 from the exit guard leaves the counter's name.
		String counter = out.getGuard().get(0).replace(">2", "");
		assertEquals(List.of(counter + "<=2"), only(main, "e8").getGuard());

		Automata merged = auts.getMergeIntAut();
		// the interrupt is entered at most 3 times, as its [0,3] says
		assertTrue(merged.getTransitions().stream().anyMatch(t -> t.getGuard().contains("intcount_1<3")));
		// Merging keeps every location of both automata and adds none.
		assertEquals(main.getLocations().size() + ia.getLocations().size(), merged.getLocations().size());
		assertEquals(main.getInitial(), merged.getInitial());
		// every location of the main automaton can enter the interrupt and come back
		assertEquals(main.getTransitions().size() + ia.getTransitions().size() + 2 * main.getLocations().size(),
				merged.getTransitions().size());
	}
}
