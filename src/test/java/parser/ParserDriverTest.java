/*
 * Tests how ParserDriver reads diagrams: the example file, one message line split by
 * SeqDiagHandler.ParseText, nested fragments, and lines it cannot read. Diagrams are written by
 * TestDiagrams into a per-test temporary directory. Each message is reduced by names to its two
 * event names, so expected orders read as short strings. The last test sends System.out and
 * System.err into one buffer to check the reported errors and restores both streams in finally.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.isd.IntCombinedFragment;
import model.isd.InteractObject;
import model.isd.InterruptSeqenceDiagram;
import model.isd.LoopCombinedFragment;
import model.isd.Message;
import model.isd.MessageBlock;
import model.isd.OptCombinedFragment;
import model.isd.SimpleTimeConstrain;

class ParserDriverTest {

	@TempDir
	Path dir;

	/**
	 * Joins each message's sender and receiver event names with '>', e.g. a message from e1 to e2
	 * gives e1>e2.
	 */
	private static List<String> names(List<Message> msgs) {
		List<String> names = new ArrayList<String>();
		for (Message m : msgs) {
			names.add(m.getSender().getName() + ">" + m.getReceiver().getName());
		}
		return names;
	}

	@Test
	void readsTheExampleDiagram() {
		InterruptSeqenceDiagram isd = ParserDriver.parse(TestDiagrams.EXAMPLE);

		assertEquals("Demo_one", isd.getId());
		List<String> objs = new ArrayList<String>();
		for (InteractObject o : isd.getObjects()) {
			objs.add(o.getId());
		}
		// Lifelines are expected in their drawn order.
		assertEquals(List.of("s1", "c1", "a1"), objs);
		// names are given in lifeline order, so a message to the left sends the second name
		assertEquals(List.of("e1>e2", "e3>e4", "e6>e5", "e8>e7"), names(isd.getMessages()));
		Message masked = isd.getMessages().get(1);
		// Only the sender event of the second message carries a mask, m with value 1; the
		// receiver's mask map stays null.
		assertEquals(Map.of("m", 1), masked.getSender().getMaskWords());
		assertNull(masked.getReceiver().getMaskWords());

		// The top level holds a message block, an interrupt fragment and a loop, in this order.
		assertEquals(3, isd.getInteractions().size());
		MessageBlock mb = assertInstanceOf(MessageBlock.class, isd.getInteractions().get(0));
		assertEquals(List.of("e1>e2", "e3>e4"), names(mb.getMessages()));
		IntCombinedFragment icf = assertInstanceOf(IntCombinedFragment.class, isd.getInteractions().get(1));
		// The interrupt fragment carries priority 2 and a run count range from 0 to 3.
		assertEquals(2, icf.getPriority());
		assertEquals(0, icf.getMin());
		assertEquals(3, icf.getMax());
		assertEquals(List.of("e6>e5"), names(((MessageBlock) icf.getInteractions().get(0)).getMessages()));
		LoopCombinedFragment lcf = assertInstanceOf(LoopCombinedFragment.class, isd.getInteractions().get(2));
		// Loop bounds stay strings, here 0 and 2.
		assertEquals("0", lcf.getLow());
		assertEquals("2", lcf.getUp());

		// the blank line before the note's closing tag is no constraint or property
		assertEquals(1, isd.getConstrains().size());
		assertEquals(1, isd.getProperties().size());
		// The constraint is split into low event e1, up event e4 and bounds 0 and 5.
		SimpleTimeConstrain stc = (SimpleTimeConstrain) isd.getConstrains().get(0);
		assertEquals("e1", stc.getLowEvent());
		assertEquals("e4", stc.getUpEvent());
		assertEquals("0", stc.getLowBoundry());
		assertEquals("5", stc.getUpBoundry());
		assertEquals("e2-e1<=3", isd.getProperties().get(0).getRawData());
	}

	@Test
	void messageListHoldsBothEventNamesAndMasksByPlace() {
		List<String> li = new ArrayList<String>();
		// The list is filled in place with the two names before the first colon, the two after it,
		// then the event names.
		SeqDiagHandler.ParseText.parse("s1->c1:s1,c1:e1,e2", li);
		assertEquals(List.of("s1", "c1", "s1", "c1", "e1", "e2"), li);

		li.clear();
		SeqDiagHandler.ParseText.parse("s1->c1:s1,c1:e1,e2{m=2}", li);
		// A {m=2} suffix adds two more slots, null and then m=2, so code reading the list finds
		// the masks by index.
		assertEquals(Arrays.asList("s1", "c1", "s1", "c1", "e1", "e2", null, "m=2"), li);
	}

	@Test
	void fragmentsNestAsDrawn() throws Exception {
		// A loop(3) holding one message and then a nested opt [x==1] fragment.
		String file = TestDiagrams.write(dir, "title:Nest_one\n_s:S~s1_|_c:C~c1_\n"
				+ "iframe{:loop(3)\ns1->c1:s1,c1:e1,e2\niframe{:opt [x==1]\nc1->s1:s1,c1:e3,e4\niframe}\niframe}", "spec:\nprop:");
		InterruptSeqenceDiagram isd = ParserDriver.parse(file);

		LoopCombinedFragment loop = assertInstanceOf(LoopCombinedFragment.class, isd.getInteractions().get(0));
		assertEquals(1, isd.getInteractions().size());
		// loop(3) is read with low bound 0 and upper bound 3.
		assertEquals("0", loop.getLow());
		assertEquals("3", loop.getUp());
		assertInstanceOf(MessageBlock.class, loop.getInteractions().get(0));
		OptCombinedFragment opt = assertInstanceOf(OptCombinedFragment.class, loop.getInteractions().get(1));
		// opt [x==1] is split into condition x and expression 1.
		assertEquals("x", opt.getCond());
		assertEquals("1", opt.getExpr());
		// c1->s1 with events e3,e4 gives e4>e3, since the names follow lifeline order.
		assertEquals(List.of("e4>e3"), names(((MessageBlock) opt.getInteractions().get(0)).getMessages()));
	}

	@Test
	void mistakesAreReportedAndParsingGoesOn() throws Exception {
		// The diagram has a line it cannot read, and the note has the line 'nonsense', which is
		// not a time constraint.
		String file = TestDiagrams.write(dir, "title:Bad_one\n_s:S~s1_|_c:C~c1_\nwhat is this\ns1->c1:s1,c1:e1,e2",
				"spec:\nnonsense\n0<e2-e1<5\nprop:\n{e1,e2}");
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InterruptSeqenceDiagram isd;
		try {
			System.setOut(new PrintStream(buf, true));
			System.setErr(new PrintStream(buf, true));
			isd = ParserDriver.parse(file);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("unknown meta-data : what is this"));
		assertTrue(buf.toString().contains("invalid time constrain expression : nonsense"));
		assertEquals(List.of("e1>e2"), names(isd.getMessages()));
		// The invalid line still counts as one of the two constraints, so the valid one is second
		// and ends at e2.
		assertEquals(2, isd.getConstrains().size());
		assertEquals("e2", ((SimpleTimeConstrain) isd.getConstrains().get(1)).getUpEvent());
		assertEquals("{e1,e2}", isd.getProperties().get(0).getRawData());
	}
}
