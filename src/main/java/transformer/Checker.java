/*
 * Command-line front end that parses a model file into an interrupt sequence diagram, turns it
 * into an automata set and encodes that for PHAver or SpaceEx. The phaver and spaceex modes print
 * the encoded text. exec writes SpaceEx input files and runs the spaceex command on a background
 * thread. It shows the output in a Swing window and appends a verdict read from that output.
 */
package transformer;

import encoder.EncoderDriver;
import encoder.SpaceExEncoderDriver;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import model.isd.InterruptSeqenceDiagram;

import parser.ParserDriver;

public class Checker {
	/**
	 * Starts the program: {@code phaver FILE}, {@code spaceex FILE} or {@code exec FILE}.
	 */
	public static void main(String[] args) {
		// Any argument count other than two, or an unknown mode, prints usage and exits with
		// status 1.
		String cmd = args.length == 2 ? args[0] : "";
		if (cmd.equals("phaver")) {
			// PHAver returns the text for main to print, while SpaceEx prints it itself.
			System.out.print(PHAver(args[1]));
		} else if (cmd.equals("spaceex")) {
			SpaceEx(args[1]);
		} else if (cmd.equals("exec")) {
			SpaceExExec(args[1]);
		} else {
			System.err.println("usage: Checker phaver|spaceex|exec FILE");
			System.exit(1);
		}
	}

	public static String PHAver(String modelFile) {
		InterruptSeqenceDiagram isd = ParserDriver.parse(modelFile);
		AutomataSet auts = TransformProcessor.process(isd);
		return EncoderDriver.encode(auts, "phaver");
	}
	
	public static String SpaceEx(String modelFile) {
		InterruptSeqenceDiagram isd = ParserDriver.parse(modelFile);
		AutomataSet auts = TransformProcessor.process(isd);
		String out =  EncoderDriver.encode(auts, "spaceex");
		System.out.print(out);
		return out;
	}
	
	public static String SpaceExExec(final String modelFile) {
		InterruptSeqenceDiagram isd = ParserDriver.parse(modelFile);
		AutomataSet auts = TransformProcessor.process(isd);
		
		// The command passes files[0] to -m and files[1] to -g by bare name, so spaceex looks for
		// them in this process's working directory.
		File[] files = SpaceExEncoderDriver.dump(auts, isd.getId()); 
		String cmdTmp = "spaceex -m %s -g %s";
		final String cmd = String.format(cmdTmp, files[0].getName(),
				files[1].getName());

		// The check runs on its own thread, and the method returns "done" at once, before any
		// result is known.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Displayer displayer = new Displayer(cmd);
					// Waits for spaceex to end, by finishing or by the window closing, before
					// reading the window text.
					displayer.process.waitFor();
					String ans = checkResult(displayer.jta.getText());

					String prop = isd.theVarifiedProperty();
					if (prop != null && ans != null) {
						// A property of the form "a-b<0" is shown as "a<b"; one with no '-'
						// before its '<', such as "a<0", is shown as it is.
						if (prop.endsWith("<0")) {
							int index = prop.indexOf("<");
							String temp = prop.substring(0, index);
							String[] s = temp.split("-");
							if (s.length > 1)
								prop = s[0] + "<" + s[1];
						}
						displayer.jta
								.append("\n=======================[VERIFICATION RESULT]========================\n");
						displayer.jta.append("property: " + prop + " is " + ans
								+ ".");
						displayer.jta
								.append("\n====================================================================\n");

					}

					// Both files are deleted only when the option reads 0; any other value keeps
					// them.
					if (Options.get(Options.KEEP_SPACEEX_SOURCE_FILE).equals("0")) {
						files[0].delete();
						files[1].delete();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Reads the first '{' and the first '}' in the output. Example: "… {}" gives
			// satisfiable and "… {x>1}" gives unsatisfiable. No braces, a '}' before the '{', or a
			// '{' at index 0 followed by content all give null, and then no verdict is appended.
			private String checkResult(String text) {
				int a = text.indexOf('{');
				int b = text.indexOf('}');
				if (a + 1 == b) {
					return "satisfiable";
				} else if (a + 1 < b && a > 0) {
					return "unsatisfiable";
				}
				return null;
			}

		}).start();
		return "done";
	}
	/**
	 * Returns null if the command cannot be started; Displayer then throws an IOException.
	 */
	public static Process exec(String cmd) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Window that starts the given command and passes its standard output and error streams to a
	 * ConsoleTextArea for display.
	 */
	public static class Displayer {
		JFrame frame;
		JPanel jpanel;
		JTextArea jta;
		JScrollPane jscrollPane;
		Process process;

		public Displayer(String cmd) throws IOException {
			process = exec(cmd);
			if (process == null)
				throw new IOException("cannot run " + cmd);
			frame = new JFrame("SpaceEx");
			// closing the window ends the program once SpaceEx is done
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			Container contentPane = frame.getContentPane();
			contentPane.setLayout(new BorderLayout());

			jta = new ConsoleTextArea(new InputStream[] { process.getInputStream(),
					process.getErrorStream() });

			jscrollPane = new JScrollPane(jta);

			jpanel = new JPanel();

			contentPane.add(jscrollPane, BorderLayout.CENTER);
			contentPane.add(jpanel, BorderLayout.SOUTH);
			int width = 600;
			int height = 400;
			frame.setSize(width, height);
			// Centres the 600 by 400 window on the screen.
			int w = (Toolkit.getDefaultToolkit().getScreenSize().width - width) / 2;
			int h = (Toolkit.getDefaultToolkit().getScreenSize().height - height) / 2;
			frame.setLocation(w, h);

			frame.setVisible(true);
			// Closing the window destroys the process, so the thread waiting in SpaceExExec can go
			// on.
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					process.destroy();
				}
			});
		}
	}
}
