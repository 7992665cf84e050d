package encoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
import transformer.constrain.ConstrainTranslator;
import transformer.fragment.FragmentTransformDriver;

class SpaceExEncoderTest {

	@TempDir
	Path dir;

	@Test
	void exportsTheNetworkOfComponents() throws Exception {
		InterruptSeqenceDiagram isd = ParserDriver.parse(TestDiagrams.EXAMPLE);
		AutomataSet auts = FragmentTransformDriver.convert(isd);
		new ConstrainTranslator(isd.getConstrains(), auts).translate();
		Automata main = auts.getAutomata();
		Automata ia = auts.getIntAutomata().get(0);

		SpaceExEncoder encoder = new SpaceExEncoder(auts);
		String model = encoder.encode();
		String conf = encoder.genConf();

		assertTrue(model.contains("<param name=\"ctrl_gid\""));
		assertTrue(model.contains("<param name=\"ctrl_gPri\""));
		assertTrue(model.contains("<bind component=\"" + ia.getId() + "\" as=\"int_" + ia.getId() + "\" >"));
		// the interrupt is entered only above the current priority and hands gid back
		assertTrue(model.contains("ctrl_gPri&lt;2"));
		assertTrue(model.contains("ctrl_gid'==ctrl_" + ia.getId() + "_id"));
		assertTrue(conf.startsWith("system = system\ninitially = \"ctrl_gid==" + main.getAutOrder() + " & ctrl_gPri == 0"));
		assertTrue(conf.contains(" & loc(int_" + ia.getId() + ")==" + ia.getInitial().getId()));
		assertTrue(conf.contains("forbidden = \"loc(main)==" + main.getFinal().getId() + " & loc(int_" + ia.getId()
				+ ")==" + ia.getFinal().getId() + "\""));
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(model.getBytes("UTF-8")));

		Path file = dir.resolve("model.xml");
		SpaceexModel.generate(auts, file);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
		NodeList binds = doc.getElementsByTagName("bind");
		List<String> aliases = new ArrayList<String>();
		for (int i = 0; i < binds.getLength(); i++) {
			aliases.add(((Element) binds.item(i)).getAttribute("as"));
		}
		assertEquals(List.of("main", "int_" + ia.getId()), aliases);
		Element mainBind = (Element) binds.item(0);
		assertEquals(main.getId(), mainBind.getAttribute("component"));
		assertEquals("ctrl_gid", ((Element) mainBind.getElementsByTagName("map").item(0)).getAttribute("key"));
	}
}
