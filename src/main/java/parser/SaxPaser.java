/*
 * Runs a SAX parse of the named XML file through a SeqDiagHandler and keeps the diagram that the
 * handler builds. getISD parses on demand when no diagram is held yet.
 */
package parser;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.isd.InterruptSeqenceDiagram;

import org.xml.sax.helpers.DefaultHandler;

public class SaxPaser extends DefaultHandler {

	private String xmlFile;
	private SeqDiagHandler handler;
	private InterruptSeqenceDiagram isd;

	public SaxPaser(String xmlFile) {
		this.xmlFile = xmlFile;
		handler = new SeqDiagHandler();
	}

	public InterruptSeqenceDiagram getISD() {
		if (isd == null) {
			parse();
		}
		return isd;
	}

	public void parse() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xmlFile, handler);

			isd = handler.getISD();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
