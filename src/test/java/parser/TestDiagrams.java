package parser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The example diagram, and small diagrams that a test writes in the same UMLet form.
 */
public class TestDiagrams {

	public static final String EXAMPLE = "examples/Demo_one.uxf";

	/**
	 * Writes a diagram with the given diagram lines and note lines to dir and returns its path.
	 */
	public static String write(Path dir, String panel, String note) throws IOException {
		// The first element carries the diagram lines and the element with id UMLNote carries the
		// note.
		String xml = "<diagram program=\"umlet\" version=\"11.3\">\n<element>\n<panel_attributes>"
				+ escape(panel) + "</panel_attributes>\n</element>\n<element>\n<id>UMLNote</id>\n<panel_attributes>"
				+ escape(note) + "</panel_attributes>\n</element>\n</diagram>\n";
		// The name is always the same, so a second write in one test overwrites the first.
		Path file = dir.resolve("diagram.uxf");
		Files.writeString(file, xml);
		return file.toString();
	}

	private static String escape(String s) {
		// & is replaced first so that the & in &lt; and &gt; is not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
