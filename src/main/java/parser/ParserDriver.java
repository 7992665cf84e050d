/*
 * Parses the given XML file with a SaxPaser and returns the diagram it built.
 */
package parser;

import model.isd.InterruptSeqenceDiagram;

public class ParserDriver {

	public static InterruptSeqenceDiagram parse(String xmlFile) {
		SaxPaser paser = new SaxPaser(xmlFile);
		paser.parse();

		return paser.getISD();
	}

}
