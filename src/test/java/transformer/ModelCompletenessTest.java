/*
 * Checks that the exported models declare every name they use and keep edges and properties whole.
 * names pulls identifiers from an expression. Each undeclared helper removes an automaton's or
 * component's declared names from the names in its invariants, guards and actions, so an empty
 * result means all are declared. The other tests build small diagrams through TestDiagrams and
 * inspect the edges, labels and flows that TransformProcessor and Checker give for fragments, time
 * constraints and atomicity properties.
 */
package transformer;

import static java.time.Duration.ofSeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import model.automata.Automata;
import parser.ParserDriver;
import parser.TestDiagrams;

/**
 * Faults seen when the diagram has fragments, a time constraint or an atomicity property.
 */
class ModelCompletenessTest {

	@TempDir
	Path dir;

	/**
	 * A letter or underscore, then letters, digits or underscores; a bare number such as 3 in e1<3
	 * is not matched.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	static Set<String> names(String expr) {
		Set<String> names = new HashSet<String>();
		Matcher m = NAME.matcher(expr);
		while (m.find()) {
			names.add(m.group());
		}
		// true is a guard keyword, not a variable, so it never counts as undeclared.
		names.remove("true");
		return names;
	}

	/**
	 * The names used in the PHAver automata's invariants, guards and actions but missing from
	 * their contr_var.
	 */
	static Set<String> undeclaredInPhaver(String model) {
		Set<String> missing = new TreeSet<String>();
		// Splitting at each line starting with 'automaton ' gives one chunk per automaton, plus
		// any text before the first one.
		for (String aut : model.split("(?m)^automaton ")) {
			// The optional colon accepts both 'contr_var:' and 'contr_var'; group 1 is the list up
			// to the semicolon, and a chunk without one is skipped.
			Matcher decl = Pattern.compile("contr_var:?([^;]*);").matcher(aut);
			if (!decl.find()) {
				continue;
			}
			Set<String> declared = names(decl.group(1));
			// Each match sets one of three groups: the invariant between while and wait, the guard
			// between when and sync, or the actions inside do {...}; the lazy parts stop at the
			// first closing word.
			Matcher used = Pattern.compile("while (.*?) wait|when (.*?) sync|do \\{(.*?)\\}").matcher(aut);
			while (used.find()) {
				for (int i = 1; i <= 3; i++) {
					if (used.group(i) != null) {
						Set<String> n = names(used.group(i));
						// For 'when 0<e4_e1<5 sync', names gives {e4_e1}, which stays only if
						// contr_var lacks e4_e1.
						n.removeAll(declared);
						missing.addAll(n);
					}
				}
			}
		}
		return missing;
	}

	/**
	 * The names used in each SpaceEx component's invariants, guards and assignments but missing
	 * from its params.
	 */
	static Set<String> undeclaredInSpaceex(String model) throws Exception {
		Set<String> missing = new TreeSet<String>();
		// getElementsByTagName searches all descendants, so the params and uses inside nested
		// locations and transitions are found too.
		NodeList comps = CheckerTest.xml(model).getElementsByTagName("component");
		for (int c = 0; c < comps.getLength(); c++) {
			Element comp = (Element) comps.item(c);
			Set<String> declared = new HashSet<String>();
			NodeList params = comp.getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				declared.add(((Element) params.item(i)).getAttribute("name"));
			}
			for (String tag : List.of("invariant", "guard", "assignment")) {
				NodeList uses = comp.getElementsByTagName(tag);
				for (int i = 0; i < uses.getLength(); i++) {
					Set<String> n = names(uses.item(i).getTextContent());
					n.removeAll(declared);
					missing.addAll(n);
				}
			}
		}
		return missing;
	}

	@Test
	void everyVariableOfTheExampleIsDeclared() throws Exception {
		String phaver = Checker.PHAver(TestDiagrams.EXAMPLE);
		assertEquals(Set.of(), undeclaredInPhaver(phaver));
		// The loop counter and the mask word m are declared, with m last in the list.
		assertTrue(Pattern.compile("contr_var: .*loop_CombinedFragment_\\d+.*, m;").matcher(phaver).find(), phaver);

		String spaceex = Checker.SpaceEx(TestDiagrams.EXAMPLE);
		assertEquals(Set.of(), undeclaredInSpaceex(spaceex));
		assertTrue(spaceex.contains("<param name=\"m\" type=\"INT\""));
	}

	@Test
	void theTimeConstraintOnTheLastEventBeforeAFragmentIsKept() {
		String phaver = Checker.PHAver(TestDiagrams.EXAMPLE);
		// The constraint 0<e4-e1<5 becomes a guard on the e4 edge, with the event names joined by
		// an underscore.
		assertTrue(Pattern.compile("when 0<e4_e1<5 sync tran_\\d+_e4 ").matcher(phaver).find(), phaver);
		// Both timers that start at e1 are reset together in one do block.
		assertTrue(phaver.contains("do {e4_e1'==0 & e2_e1'==0}"));
	}

	@Test
	void joinedEdgesKeepTheirEventGuardAndAction() throws Exception {
		// A block ending in e1,e2 with the mask {m=1}, a loop(0,2), and a block after the loop.
		String file = TestDiagrams.write(dir, "title:Join_one\n_s:S~s1_|_c:C~c1_\ns1->c1:s1,c1:e1,e2{m=1}\n"
				+ "iframe{:loop(0,2)\ns1->c1:s1,c1:e3,e4\niframe}\ns1->c1:s1,c1:e5,e6", "spec:\nprop:");
		Automata main = TransformProcessor.process(ParserDriver.parse(file)).getAutomata();

		// the last edge of a block that a fragment follows
		assertEquals(List.of("m'==1"), TransformProcessorTest.only(main, "e2").getAction());
		// the loop's exit edge, which a block follows
		assertTrue(TransformProcessorTest.only(main, "loop_out").getGuard().get(0).endsWith(">2"));
		// Unlabelled edges give an empty event, so the filter drops it before comparing.
		assertEquals(List.of("e1", "e2", "e3", "e4", "e5", "e6", "loop_out"),
				new TreeSet<String>(AutomataUtils.getAllEvents(main)).stream().filter(e -> !e.isEmpty()).toList());
	}

	/**
	 * Three lifelines, two messages and, when loop is set, a loop of e7,e8 after them; the
	 * property {e1,e3} is an atomicity property over e1 and e3.
	 */
	private String atomicity(boolean loop) throws Exception {
		return TestDiagrams.write(dir, "title:Atom_one\n_s:S~s1_|_c:C~c1_|_a:A~a1_\ns1->c1:s1,c1:e1,e2\nc1->a1:c1,a1:e3,e4"
				+ (loop ? "\niframe{:loop(0,2)\nc1->s1:c1,s1:e7,e8\niframe}" : ""), "spec:\nprop:\n{e1,e3}");
	}

	@Test
	void atomicityEndsWithALoopAfterItsEvents() throws Exception {
		String file = atomicity(true);
		// The call is aborted after 20 seconds, so a transformation that never ends fails instead
		// of hanging.
		AutomataSet auts = assertTimeoutPreemptively(ofSeconds(20),
				() -> TransformProcessor.process(ParserDriver.parse(file)));
		Automata prop = auts.getPropAut();
		Set<String> labels = new TreeSet<String>(AutomataUtils.getAllEvents(prop));
		assertEquals(new TreeSet<String>(Arrays.asList("e1", "e3")), labels);
		assertEquals(2, prop.getTransitions().size());
		assertTimeoutPreemptively(ofSeconds(20), () -> Checker.PHAver(file));
	}

	@Test
	void atomicityInALoopSharesEachLabelOnce() throws Exception {
		String file = TestDiagrams.write(dir, "title:Atomloop_one\n_s:S~s1_|_c:C~c1_\niframe{:loop(0,2)\n"
				+ "s1->c1:s1,c1:e1,e2\nc1->s1:s1,c1:e3,e4\niframe}", "spec:\nprop:\n{e1,e3}");
		// item(1) is taken as the property component and item(2) as the system.
		NodeList comps = CheckerTest.xml(Checker.SpaceEx(file)).getElementsByTagName("component");
		NodeList params = ((Element) comps.item(1)).getElementsByTagName("param");
		String system = ((Element) comps.item(2)).getTextContent();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < params.getLength(); i++) {
			Element p = (Element) params.item(i);
			if (p.getAttribute("type").equals("label")) {
				labels.add(p.getAttribute("name"));
				// the property moves with the main automaton's edges
				assertEquals("false", p.getAttribute("local"));
				assertTrue(system.contains(p.getAttribute("name")), system);
			}
		}
		// Two label params, none repeated, although the loop runs e1 and e3 more than once.
		assertEquals(2, labels.size(), labels.toString());
		assertEquals(2, new HashSet<String>(labels).size(), labels.toString());
	}

	@Test
	void atomicityGivesASpaceexModelWithEmptyFlows() throws Exception {
		String model = Checker.SpaceEx(atomicity(false));
		Document doc = CheckerTest.xml(model);
		NodeList comps = doc.getElementsByTagName("component");
		// The main, property and system components.
		assertEquals(3, comps.getLength());
		Element prop = (Element) comps.item(1);
		NodeList flows = prop.getElementsByTagName("flow");
		// Each of the property component's three flow elements has empty text.
		assertEquals(3, flows.getLength());
		for (int i = 0; i < flows.getLength(); i++) {
			assertEquals("", flows.item(i).getTextContent());
		}
		assertEquals(2, prop.getElementsByTagName("transition").getLength());
	}
}
