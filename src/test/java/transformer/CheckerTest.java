/*
 * Checks the text that Checker.PHAver and Checker.SpaceEx produce for the example diagram; PHAver
 * output is matched with regular expressions and SpaceEx output is parsed as XML. count and xml
 * are shared with ModelCompletenessTest.
 */
package transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import parser.TestDiagrams;

class CheckerTest {

	/**
	 * Counts matches found one after another, e.g. two automaton header lines give 2.
	 */
	static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void phaverWritesOneAutomatonPerAutomatonAndTheirComposition() {
		String out = Checker.PHAver(TestDiagrams.EXAMPLE);

		// (?m) lets ^ and $ match at each line, so only whole header lines named aut_ plus digits
		// count.
		assertEquals(2, count(out, "(?m)^automaton aut_\\d+$"));
		assertEquals(2, count(out, "(?m)^end$"));
		assertTrue(out.contains("sync tran_"));
		assertTrue(Pattern.compile("(?m)^automata = aut_\\d+ & aut_\\d+;$").matcher(out).find(), out);
		assertTrue(out.contains("r = automata.reachable;"));
	}

	@Test
	void spaceexWritesTheMergedAutomatonAsXml() throws Exception {
		Document doc = xml(Checker.SpaceEx(TestDiagrams.EXAMPLE));

		NodeList comps = doc.getElementsByTagName("component");
		// Only the merged automaton and the system component: the interrupt has no component of
		// its own.
		assertEquals(2, comps.getLength());
		Element system = (Element) comps.item(1);
		assertEquals("system", system.getAttribute("id"));
		Element bind = (Element) system.getElementsByTagName("bind").item(0);
		assertEquals("main", bind.getAttribute("as"));
		assertEquals(((Element) comps.item(0)).getAttribute("id"), bind.getAttribute("component"));
		Element merged = (Element) comps.item(0);
		// These counts must match the location and transition counts reported by SpaceExExecTest.
		assertEquals(11, merged.getElementsByTagName("location").getLength());
		assertEquals(26, merged.getElementsByTagName("transition").getLength());
	}
}
