/*
 * Tests the SpaceEx export of diagrams. The example diagram is parsed, turned into automata and
 * given its constraints, then encoded both as model XML and as a configuration whose initially and
 * forbidden lines are checked as text. A second test sets the projection-constraint algorithm
 * option to 1 and checks the observer's guards on ctrl_gPri. A third runs the whole pipeline on a
 * diagram with no interrupt and reads back the configuration file it writes. Options is global, so
 * the test that changes it puts it back in a finally block.
 */
package encoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import encoder.spaceex.SpaceexModel;
import model.automata.Automata;
import model.isd.InterruptSeqenceDiagram;
import parser.ParserDriver;
import parser.TestDiagrams;
import transformer.AutomataSet;
import transformer.Options;
import transformer.TransformProcessor;
import transformer.constrain.ConstrainTranslator;
import transformer.fragment.FragmentTransformDriver;

class SpaceExEncoderTest {

	/**
	 * A fresh directory for each test; TestDiagrams.write puts diagram.uxf here.
	 */
	@TempDir
	Path dir;

	@Test
	void exportsTheNetworkOfComponents() throws Exception {
		InterruptSeqenceDiagram isd = ParserDriver.parse(TestDiagrams.EXAMPLE);
		AutomataSet auts = FragmentTransformDriver.convert(isd);
		// The constraints are translated into the automata before encoding, so the model reflects
		// them.
		new ConstrainTranslator(isd.getConstrains(), auts).translate();
		Automata main = auts.getAutomata();
		Automata ia = auts.getIntAutomata().get(0);

		SpaceExEncoder encoder = new SpaceExEncoder(auts);
		String model = encoder.encode();
		String conf = encoder.genConf();

		// The global id and priority variables must appear as params of the model.
		assertTrue(model.contains("<param name=\"ctrl_gid\""));
		assertTrue(model.contains("<param name=\"ctrl_gPri\""));
		assertTrue(model.contains("<bind component=\"" + ia.getId() + "\" as=\"int_" + ia.getId() + "\" >"));
		// the interrupt is entered only above the current priority and hands gid back
		assertTrue(model.contains("ctrl_gPri&lt;2"));
		assertTrue(model.contains("ctrl_gid'==ctrl_" + ia.getId() + "_id"));
		// [0,3]: after its third run the interrupt does not go back for a fourth
		assertTrue(model.contains("<guard>ctrl_" + ia.getId() + "_counter&lt;3</guard>"), model);
		// The configuration starts with ctrl_gid at the main automaton's order and ctrl_gPri at 0,
		// and then lists the interrupt's initial location.
		assertTrue(conf.startsWith("system = system\ninitially = \"ctrl_gid==" + main.getAutOrder() + " & ctrl_gPri == 0"));
		assertTrue(conf.contains(" & loc(int_" + ia.getId() + ")==" + ia.getInitial().getId()));
		assertTrue(conf.contains("forbidden = \"loc(main)==" + main.getFinal().getId() + " & loc(int_" + ia.getId()
				+ ")==" + ia.getFinal().getId() + "\""));
		// Parsing throws if the encoded string is not well-formed XML, which fails the test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(model.getBytes("UTF-8")));

		Path file = dir.resolve("model.xml");
		// The same network is written to a file here and checked through the DOM rather than as
		// text.
		SpaceexModel.generate(auts, file);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
		NodeList binds = doc.getElementsByTagName("bind");
		List<String> aliases = new ArrayList<String>();
		for (int i = 0; i < binds.getLength(); i++) {
			aliases.add(((Element) binds.item(i)).getAttribute("as"));
		}
		// Binds come in document order: main first, then the interrupt under int_ followed by its
		// id.
		assertEquals(List.of("main", "int_" + ia.getId()), aliases);
		Element mainBind = (Element) binds.item(0);
		assertEquals(main.getId(), mainBind.getAttribute("component"));
		// The first map of the main bind has the key ctrl_gid.
		assertEquals("ctrl_gid", ((Element) mainBind.getElementsByTagName("map").item(0)).getAttribute("key"));
		// the system declares each shared parameter once, and binds only what it declares
		List<String> declared = new ArrayList<String>();
		// item(2) is taken as the system component, after the main and interrupt components.
		NodeList params = ((Element) doc.getElementsByTagName("component").item(2)).getElementsByTagName("param");
		for (int i = 0; i < params.getLength(); i++) {
			declared.add(((Element) params.item(i)).getAttribute("name"));
		}
		// A set of the names is as large as the list only when no name repeats.
		assertEquals(Set.copyOf(declared).size(), declared.size(), declared.toString());
		NodeList maps = doc.getElementsByTagName("map");
		for (int i = 0; i < maps.getLength(); i++) {
			assertTrue(declared.contains(((Element) maps.item(i)).getAttribute("key")), declared.toString());
		}
	}

	@Test
	void theObserverOfAProjectedConstraintResumesWhenThePriorityComesBack() throws Exception {
		String file = TestDiagrams.write(dir, "title:Proj_one\n_s:S~s1_|_c:C~c1_\ns1->c1:s1,c1:e1,e2\n"
				+ "iframe{:int(p=2)\nc1->s1:s1,c1:e5,e6\niframe}\ns1->c1:s1,c1:e3,e4", "spec:\nproj(0<e4-e1<9)");
		InterruptSeqenceDiagram isd = ParserDriver.parse(file);
		AutomataSet auts = FragmentTransformDriver.convert(isd);
		// Translation reads the option, so it must be set before translate; finally restores 0
		// even if translation throws.
		Options.put(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN, "1");
		try {
			new ConstrainTranslator(isd.getConstrains(), auts).translate();
		} finally {
			Options.put(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN, "0");
		}
		// The first projection automaton is the observer built for proj(0<e4-e1<9).
		Automata observer = auts.getProjAutomata().get(0);
		List<String> guards = new ArrayList<String>();
		observer.getTransitions().forEach(t -> guards.addAll(t.getGuard()));
		// the timer pauses while a higher priority runs, and runs again once gPri is back at 0
		assertTrue(guards.contains("ctrl_gPri>0"), guards.toString());
		assertTrue(guards.contains("ctrl_gPri<=0"), guards.toString());
	}

	@Test
	void theConfigOfAModelThatSharesNoVariableStartsAtItsLocations() throws Exception {
		String file = TestDiagrams.write(dir, "title:Plain\n_s:S~s1_|_c:C~c1_\ns1->c1:s1,c1:e1,e2", "spec:\nprop:");
		AutomataSet auts = TransformProcessor.process(ParserDriver.parse(file));
		// files[0] and files[1] are deleted in finally; files[1] is read as the configuration.
		File[] files = SpaceExEncoderDriver.dump(auts, "Plain");
		try {
			String conf = Files.readString(files[1].toPath());
			// With no interrupt, initially holds only the merged automaton's initial location,
			// with no ctrl_ terms before it.
			assertTrue(conf.startsWith("system = system\ninitially = \"loc(main)==" + auts.getMergeIntAut().getInitial().getId()
					+ "\"\nforbidden = \"loc(main)==" + auts.getMergeIntAut().getFinal().getId() + "\"\n"), conf);
		} finally {
			files[0].delete();
			files[1].delete();
		}
	}
}
