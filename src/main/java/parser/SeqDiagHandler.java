/*
 * Builds an InterruptSeqenceDiagram from the SAX events of a diagram file. startElement and
 * endElement keep a stack of open tags, and characters appends the text inside panel_attributes
 * and records the text of the latest id element. At each closing panel_attributes the collected
 * text goes to doParsePanelAttr when no id has been seen, or to doParseNote when the id is
 * UMLNote. doParsePanelAttr classifies each line with ParseText and places objects, messages and
 * nested fragments into the diagram created in startDocument, which getISD returns.
 */
package parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.isd.AltCombinedFragment;
import model.isd.CombinedFragment;
import model.isd.Constrain;
import model.isd.Event;
import model.isd.IntCombinedFragment;
import model.isd.InteractObject;
import model.isd.InterruptSeqenceDiagram;
import model.isd.LoopCombinedFragment;
import model.isd.Message;
import model.isd.MessageBlock;
import model.isd.OptCombinedFragment;
import model.isd.Property;
import model.isd.SimpleTimeConstrain;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SeqDiagHandler extends DefaultHandler {

	private InterruptSeqenceDiagram isd = null;
	private final Stack<String> tagStack = new Stack<String>();

	private String id = null;
	private String content = "";

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String tag)
			throws SAXException {
		tagStack.pop();
		// The text is parsed only at the closing tag, because characters may deliver it in several
		// pieces.
		if (tag.equals("panel_attributes")) {
			if (id == null) {
				doParsePanelAttr(content);
				content = "";
			} else if (id.equals("UMLNote")) {
				doParseNote(content);
				content = "";
			}
		}

	}

	@Override
	public void startDocument() throws SAXException {
		this.isd = new InterruptSeqenceDiagram();
	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attributes) throws SAXException {
		tagStack.push(tag);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagStack.peek().equals("panel_attributes")) {
			// recieving SDVL data
			String str = new String(ch, start, length);
			content += str;
		} else if (tagStack.peek().equals("id")) {
			this.id = new String(ch, start, length).trim();
		}
	}

	private void doParseNote(String content) {
		String[] constrains = content.split("\n");
		// Lines before any heading are constraints (1). A line containing spec: or equal to
		// "forbidden prop:" selects constraints; one equal to "mandatory prop:" or containing
		// prop: selects properties (2), so "forbidden prop: x", which is not an exact match,
		// selects properties.
		int status = 1;
		for (String cond : constrains) {
			if (cond.trim().length() == 0)
				continue;
			if (cond.contains("spec:") || "forbidden prop:".equals(cond)) {
				status = 1;
			} else if ("mandatory prop:".equals(cond) || cond.contains("prop:")) {
				status = 2;
			} else {
				// normal properties
				if (status == 1) {
					Constrain cons = new SimpleTimeConstrain(cond);
					isd.getConstrains().add(cons);
				} else {
					Property pro = new Property();
					pro.setRawData(cond);
					isd.getProperties().add(pro);
				}
			}
		}
	}

	private void doParsePanelAttr(String content) {
		String[] lines = content.split("\n");
		List<String> li = new ArrayList<String>();

		// The diagram sits at the bottom of the stack, and each parsed item goes into whatever
		// fragment is on top.
		Stack<CombinedFragment> cfStack = new Stack<CombinedFragment>();

		// Consecutive messages gather in one block. The block is flushed into the top fragment
		// before a frame opens or closes and after the last line, so blocks keep their order among
		// the fragments.
		MessageBlock messageBlock = null;
		cfStack.push(isd);

		for (String line : lines) {
			String text = line.trim();
			if (text.length() > 0) {
				// ParseText only appends, so the shared list is emptied for every line.
				li.clear();
				ParseText.ParseType type = ParseText.parse(text, li);
				switch (type) {
				case TITLE:
					isd.setRawData(text);
					isd.setId(li.get(0));
					break;

				case OBJINSTANCE:
					// Each object adds four entries: name, ":class", class and id.
					// "_a:Cpu~c1_|_b~c2_" gives [a, :Cpu, Cpu, c1, b, null, null, c2], which makes
					// object a (class Cpu, id c1) and object b (id c2).
					for (int j = 0; j < li.size(); j += 4) {
						InteractObject obj = new InteractObject();
						obj.setRawData(text);
						obj.setName(li.get(j));
						obj.setId(li.get(j));
						if (li.get(j + 2) != null)
							obj.setClassType(li.get(j + 2));
						if (li.get(j + 3) != null)
							obj.setId(li.get(j + 3));
						isd.getObjects().add(obj);
					}
					break;
				case MESSAGE:
					// The list holds 6 values, or 8 when a mask brace is present; a missing mask
					// is null.
					if (li.size() >= 6) {
						String sndID = li.get(0);
						String rcvID = li.get(1);

						String sndEvent = li.get(4);
						String rcvEvent = li.get(5);

						Message msg = new Message();
						msg.setRawData(text);
						Event e1 = new Event(sndID);
						Event e2 = new Event(rcvID);
						msg.setSender(e1);
						msg.setReceiver(e2);
						
						isd.getMessages().add(msg);

						// Objects are looked up by the ids written in the message. The comparison
						// below calls getIndex on both, so each lookup must yield an object.
						e1.setObject(isd.getInteractObjectByID(sndID));
						e2.setObject(isd.getInteractObjectByID(rcvID));

						// The first event label and first mask go to the endpoint whose object has
						// the lower index, whatever the arrow's direction. For
						// "B->A:m,n:s{p=1},r", with A's index lower than B's, A's event is s with
						// mask {p=1} and B's event is r.
						if (e1.getObject().getIndex() < e2.getObject()
								.getIndex()) {
							e1.setName(sndEvent);
							e2.setName(rcvEvent);

							if (li.size() == 8) {
								if (li.get(6) != null)
									e1.setMaskWords(parseMaskWord(li.get(6)));
								if (li.get(7) != null)
									e2.setMaskWords(parseMaskWord(li.get(7)));
							}

						} else {
							e1.setName(rcvEvent);
							e2.setName(sndEvent);
							if (li.size() == 8) {
								if (li.get(6) != null)
									e2.setMaskWords(parseMaskWord(li.get(6)));
								if (li.get(7) != null)
									e1.setMaskWords(parseMaskWord(li.get(7)));
							}
						}
						
						if (messageBlock == null)
							messageBlock = new MessageBlock();
						messageBlock.addMessage(msg);

						if (li.size() == 8) {
							// The raw mask text is also kept per event label, as null when absent.
							isd.getMaskWord().put(li.get(4), li.get(6));
							isd.getMaskWord().put(li.get(5), li.get(7));
						}
					}

					break;
				case FRAME_BEGIN: {
					String frameType = li.get(0).toLowerCase();

					CombinedFragment fragment = null;

					if (frameType.equals("loop")) {
						// A loop that mentions int is rebuilt as an int frame: "iframe{:loop(n=3)
						// int[p=1]" becomes "int[p=1] iframe{:[n=3] ".
						if (!text.contains("int")) {
							fragment = new LoopCombinedFragment(text);
						} else { // META-DATA : int(loop(20))[1] ; e
							String strs[] = text.split("int");
							text = "int" + strs[1] + " "
									+ strs[0].replaceAll("loop", "")
											.replace('(', '[').replace(')', ']');
							fragment = new IntCombinedFragment(text);
							frameType = "int";
						}
					} else if (frameType.equals("opt")) {
						fragment = new OptCombinedFragment(text);
					} else if (frameType.equals("alt")) {
						fragment = new AltCombinedFragment();
					} else if (frameType.equals("int")) {
						fragment = new IntCombinedFragment(text);
					} else {
						System.out.println("error : " + text);
					}
					if (fragment != null) {
						fragment.setRawData(text);
						fragment.setArgs(parseArgs(text));
					}

					if (messageBlock != null) {
						cfStack.peek().getInteractions().add(messageBlock);
						messageBlock = null;
					}
					cfStack.peek().getInteractions().add(fragment);

					// The following lines go into this fragment until an iframe} line pops it.
					cfStack.push(fragment);
				}
					break;
				case FRAME_END: {
					if (messageBlock != null) {
						cfStack.peek().getInteractions().add(messageBlock);
						messageBlock = null;
					}
					cfStack.pop();
				}
					break;
				default:
					System.out.println("unknown meta-data : " + text);
				}
			}
		}

		if (messageBlock != null)
			cfStack.peek().getInteractions().add(messageBlock);
	}

	private Map<String, Object> parseArgs(String str) {
		Map<String, Object> args = new HashMap<String, Object>();

		// Arguments lie between the first [ and the last ], or, if either is missing, between the
		// first { and the last }. Pieces split on , or ; are kept only when they hold exactly one
		// =, so "opt[x=1; y=2]" gives {x=1, y=2} and "[1]" gives nothing.
		int ib = str.indexOf('[');
		int ie = str.lastIndexOf(']');

		if (ib < 0 || ie < 0) {
			ib = str.indexOf('{');
			ie = str.lastIndexOf('}');
		}

		if (ib >= 0 && ie >= 0) {
			String argStr = str.substring(ib + 1, ie);
			for (String pair : argStr.split(",|;")) {
				String[] kv = pair.split("=");
				if (kv.length == 2) {
					args.put(kv[0].trim(), kv[1].trim());
				}
			}
		}

		return args;
	}

	private Map<String, Integer> parseMaskWord(String words) {
		Map<String, Integer> maskWords = new HashMap<String, Integer>();
		// Each comma-separated key=value becomes an entry, so "p=1" gives {p=1}. A value that is
		// not an integer makes Integer.valueOf throw NumberFormatException.
		for (String s : words.split(",")) {
			String[] kv = s.split("=");
			if (kv.length == 2) {
				maskWords.put(kv[0], Integer.valueOf(kv[1]));
			}
		}
		return maskWords;
	}

	public InterruptSeqenceDiagram getISD() {
		return isd;
	}

	/**
	 * Prints a list as "[a,b,]" without a newline.
	 */
	static void print(List<?> li) {
		System.out.print("[");
		for (Object o : li) {
			System.out.print(o + ",");
		}
		System.out.print("]");
	}

	public static class ParseText {

		enum ParseType {
			TITLE, OBJINSTANCE, MESSAGE, FRAME_BEGIN, FRAME_END, OTHER
		}



		/**
		 * Groups: 1 sender, 2 receiver, 3 and 4 labels, 5 send event, 7 its optional mask, 8
		 * receive event, 10 its optional mask; groups 6 and 9 include the braces. A mask allows
		 * only word characters, : and =.
		 */
		static String regExpMessage = "([\\w]+)->([\\w]+):([\\w]+),([\\w]+):([\\w]+)(\\{([\\w:=]+)\\})?,([\\w]+)(\\{([\\w:=]+)\\})?";
		static String regExpObjInst = "_([a-zA-Z0-9]+)(:([a-zA-Z0-9]+))?~([a-zA-Z0-9]+)_";
		static String regExpTitle = "title:([a-zA-Z0-9_ \\.]+)";

		static String regExpFrameBegin = "iframe\\{:([a-zA-Z]+)(.*)";
		static String regExpFrameEnd = "iframe\\}";

		static Pattern patternMessage = Pattern.compile(regExpMessage);
		static Pattern patternObjInst = Pattern.compile(regExpObjInst);
		static Pattern patternTitle = Pattern.compile(regExpTitle);
		static Pattern patternFrameBegin = Pattern.compile(regExpFrameBegin);
		static Pattern patternFrameEnd = Pattern.compile(regExpFrameEnd);

		public static ParseType parse(String text, List<String> li) {
			Matcher matcher = null;

			// Checks run in the order title, frame, object, message. A line whose prefix fits but
			// whose pattern fails falls through to the later checks.
			if (text.startsWith("title")) {
				matcher = patternTitle.matcher(text);
				if (matcher.find()) {
					String title = matcher.group(1).trim();
					li.add(title);
					return ParseType.TITLE;
				}
			}

			if (text.startsWith("iframe")) {
				if (text.startsWith("iframe{")) {
					matcher = patternFrameBegin.matcher(text);
					if (matcher.find()) {
						li.add(matcher.group(1).trim());
						if (matcher.group(2) != null)
							li.add(matcher.group(2).trim());
						return ParseType.FRAME_BEGIN;
					}
				} else {
					matcher = patternFrameEnd.matcher(text);
					if (matcher.find())
						return ParseType.FRAME_END;
				}
			}

			if (text.startsWith("_")) {
				// Objects on one line are separated by |, and each matching piece adds its four
				// groups.
				String[] strs = text.split("\\|");
				boolean found = false;
				for (String str : strs) {
					matcher = patternObjInst.matcher(str);
					if (matcher.find()) {
						for (int k = 1; k <= matcher.groupCount(); ++k) {
							li.add(matcher.group(k));
						}
						found = true;
					}
				}

				if (found)
					return ParseType.OBJINSTANCE;
			}

			// Output order: sender, receiver, two labels, send event, receive event, then both
			// masks when either is present. Groups 7 and 10 are the brace contents without the
			// braces.
			matcher = patternMessage.matcher(text);
			if (matcher.find()) {
				int i = 1;
				for (i = 1; i <= 4; ++i) {
					li.add(matcher.group(i));
				}
				li.add(matcher.group(i)); // i = 5
				// Jumps from group 5 to group 8, past the send mask.
				i += 3;
				li.add(matcher.group(i)); // i = 8

				// The two masks go in together, a missing one as null, so that their places
				// tell which event each belongs to.
				i = 7;
				if (matcher.group(i) != null || matcher.group(i + 3) != null) {
					li.add(matcher.group(i)); // i = 7
					li.add(matcher.group(i + 3)); // i = 10
				}

				return ParseType.MESSAGE;
			}

			li.add(text);

			return ParseType.OTHER;

		}

	}
}
