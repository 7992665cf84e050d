/*
 * Runs Checker.SpaceExExec on diagrams and reads the result from the Swing window it opens.
 * verdictWindow polls all frames every 100 ms, up to 60 seconds, until a window titled SpaceEx
 * holds a property line and ends with '=' and a newline. waitGone polls for a file's removal for
 * up to 5 seconds. After each test every frame is disposed and KEEP_SPACEEX_SOURCE_FILE goes back
 * to 0, so a test that keeps the files leaves no state behind.
 */
package transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import parser.TestDiagrams;

/**
 * The exec command; it needs a display (xvfb-run) and the SpaceEx stand-in of stubs/ on PATH.
 */
class SpaceExExecTest {

	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
		Options.put(Options.KEEP_SPACEEX_SOURCE_FILE, "0");
	}

	/**
	 * Waits for the SpaceEx window to show the verdict and returns its text.
	 */
	static String verdictWindow() throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Frame f : Frame.getFrames()) {
				// isDisplayable skips frames already disposed, such as those of an earlier test.
				if (f.isDisplayable() && f.getTitle().equals("SpaceEx")) {
					// The text area is expected as the view of a scroll pane that is the first
					// child of the content pane; any other layout makes the cast throw.
					JScrollPane sp = (JScrollPane) ((JFrame) f).getContentPane().getComponent(0);
					String text = ((JTextArea) sp.getViewport().getView()).getText();
					if (text.contains("property: ") && text.endsWith("=\n")) {
						return text;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no SpaceEx window with a verdict");
	}

	static void waitGone(File file) throws InterruptedException {
		// Gives up after 100 tries of 50 ms; the caller asserts afterwards if it needs the file
		// gone.
		for (int i = 0; i < 100 && file.exists(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	void execShowsTheOutputAndVerdictAndRemovesTheFiles() throws Exception {
		assertEquals("done", Checker.SpaceExExec(TestDiagrams.EXAMPLE));

		String text = verdictWindow();
		// The counts match the 2 components, 11 locations and 26 transitions that CheckerTest
		// finds in the same model.
		assertTrue(text.startsWith("SpaceEx stand-in read 2 components, 11 locations, 26 transitions.\n"), text);
		assertTrue(text.contains("Forbidden states reached: {loc(main)==LOC_"), text);
		assertTrue(text.contains("[VERIFICATION RESULT]"), text);
		assertTrue(text.contains("property: e2-e1<=3 is unsatisfiable."), text);
		// Files are named after the diagram title and written to the working directory.
		File model = new File("Demo_one.xml");
		waitGone(model);
		assertFalse(model.exists());
		assertFalse(new File("Demo_one.conf").exists());
	}

	@Test
	void aPropertyBelowZeroIsShownAsItIs() throws Exception {
		String file = TestDiagrams.write(dir, "title:Zero_one\n_s:S~s1_|_c:C~c1_\ns1->c1:s1,c1:e1,e2", "prop:\ne1<0");
		Checker.SpaceExExec(file);

		assertTrue(verdictWindow().contains("property: e1<0 is "));
		waitGone(new File("Zero_one.xml"));
	}

	@Test
	void anUnreachablePropertyIsSatisfiableAndTheFilesCanBeKept() throws Exception {
		// e5 is an event of the interrupt, so no path of the main automaton leads from e1 to it;
		// only the first property is checked, and it is the one shown
		String file = TestDiagrams.write(dir, "title:Sat_one\n_s:S~s1_|_c:C~c1_\ns1->c1:s1,c1:e1,e2\n"
				+ "iframe{:int(p=1)\nc1->s1:s1,c1:e5,e6\niframe}", "prop:\n{e1,e5}\ne2-e1<=3");
		// With the option at 1 the files remain after the run, so finally deletes them.
		Options.put(Options.KEEP_SPACEEX_SOURCE_FILE, "1");
		File model = new File("Sat_one.xml");
		File conf = new File("Sat_one.conf");
		try {
			Checker.SpaceExExec(file);

			String text = verdictWindow();
			assertTrue(text.contains("Forbidden states reached: {}"), text);
			assertTrue(text.contains("property: {e1,e5} is satisfiable."), text);
			assertTrue(model.exists());
			assertTrue(conf.exists());
		} finally {
			model.delete();
			conf.delete();
		}
	}
}
