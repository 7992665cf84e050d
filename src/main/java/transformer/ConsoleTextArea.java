package transformer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * A text area that shows, line by line, what the given streams deliver, each read on its own
 * thread.
 */
public class ConsoleTextArea extends JTextArea {

	private final List<Thread> readers = new ArrayList<Thread>();

	public ConsoleTextArea(InputStream[] streams) throws IOException {
		for (InputStream in : streams) {
			// No charset is given, so bytes are decoded with the platform default.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							append(line + "\n");
						}
					} catch (IOException e) {
						// A read failure shows the exception as a line and ends that stream's
						// thread.
						append(e + "\n");
					}
				}
			});
			// Daemon threads, so a stream that never ends does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
			readers.add(t);
		}
	}

	/**
	 * Waits until every stream has ended, so the text holds the whole output once the process
	 * that writes it is over.
	 */
	@Override
	public String getText() {
		// Blocks until every stream ends and never returns while one stays open. After an
		// interrupt the flag is set again, so each remaining join throws at once and the text so
		// far is returned.
		for (Thread t : readers) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return super.getText();
	}
}
