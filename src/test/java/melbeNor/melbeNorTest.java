/*
 * JUnit tests for the melbeNor_2 installer. The full install runs in a child JVM started by
 * install, which calls this class's main with the target folder; main drives the form and prints
 * END and BACK lines that the test then searches. The other tests call unzipIt and findJDK
 * directly on temporary files.
 */
package melbeNor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installer melbeNor_2 (needs a display: run under xvfb-run).
 */
public class melbeNorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and content; a name ending in "/" with empty content makes a
	 * directory entry.
	 */
	static void zip(File f, String... nameText) throws Exception {
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < nameText.length; i += 2) {
			z.putNextEntry(new ZipEntry(nameText[i]));
			z.write(nameText[i + 1].getBytes("UTF-8"));
			z.closeEntry();
		}
		z.close();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Run in a second JVM inside the installation folder (melbeNor_2 reads data.zip, dir.lst and
	 * file.lst from there and ends with System.exit): fills the fields, presses Start and, like a
	 * user, closes the end message; prints the message and the progress bar value, and whether Start
	 * is back when the run returns instead of exiting.
	 */
	public static void main(String[] a) throws Exception {
		final melbeNor_2 f = new melbeNor_2();
		f.initGUI();
		f.setVisible(true);
		f.hostNameField.setText("");
		f.tchatHomeField.setText(a[0]);
		f.portChatServerField.setText("9099");
		f.javaHomeField.setSelectedItem("C:\\jdk\\");
		// Start is clicked through invokeAndWait, so main waits for the run to return; this thread
		// polls every 100 ms for a showing JDialog, reads its second component as the message
		// label and disposes it on the event thread.
		new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()) {
							JLabel l = (JLabel)((JDialog)w).getContentPane().getComponent(1);
							System.out.println("END " + l.getText() + " " + f.xF.getValue());
							SwingUtilities.invokeLater(w::dispose);
							return;
						}
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
			}
		}.start();
		SwingUtilities.invokeAndWait(f.startButton::doClick);
		System.out.println("BACK " + f.startButton.isVisible());
		System.exit(0);
	}

	static String install(File run, File home) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "melbeNor.melbeNorTest", home.getPath())
			.directory(run).redirectErrorStream(true).redirectOutput(new File(run, "out")).start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		// destroyForcibly ends a child that hung; the timeout is asserted before exitValue is
		// read.
		p.destroyForcibly();
		assertTrue("installer did not end", ended);
		String out = read(new File(run, "out"));
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	@Test
	public void installUnpacksMakesDirsAndReplaces() throws Exception {
		File run = tmp.newFolder("run"), home = new File(tmp.getRoot(), "tChat");
		zip(new File(run, "data.zip"),
			"conf/", "",
			"conf/server.xml", "<host>%INSTALL(HOST_NAME)%</host>\r\n<port>%INSTALL(CHATSERVER_PORT)%</port>\r\n",
			"bin/start.bat", "cd %WINSTALL(TCHAT_HOME)%\r\n%WINSTALL(JAVA_HOME)% %INSTALL(JAVA_HOME)% %INSTALL(WEBSERVER_PORT)%\r\n",
			"html/img/a.gif", "GIF");
		// dir.lst holds a blank line and an indented name, so the test expects blank lines skipped
		// and names trimmed.
		Files.write(new File(run, "dir.lst").toPath(), "logs\n\n  logs/commands \n".getBytes());
		Files.write(new File(run, "file.lst").toPath(),
			"%INSTALL(TCHAT_HOME)%/conf/server.xml\n %INSTALL(TCHAT_HOME)%/bin/start.bat\n".getBytes());

		String out = install(run, home);
		assertTrue(out, out.contains("END Die Installation ist beendet. 100"));

		assertEquals("GIF", read(new File(home, "html/img/a.gif")));
		assertTrue(new File(home, "logs/commands").isDirectory());
		// empty host field: 127.0.0.1; carriage returns dropped outside Windows
		assertEquals("<host>127.0.0.1</host>\n<port>9099</port>\n", read(new File(home, "conf/server.xml")));
		String w = home.getPath().replace('/', '\\');
		// The test expects %WINSTALL(...)% to give backslash paths, %INSTALL(...)% forward slashes
		// with the trailing separator dropped, and the web server port to be 90.
		assertEquals("cd " + w + "\nC:\\jdk C:/jdk 90\n", read(new File(home, "bin/start.bat")));

		// the install folder is a file: unpacking fails, the error is shown instead of the end
		// message and Start comes back
		File plain = tmp.newFile("plain");
		// The run folder still holds the first data.zip, so only the target differs.
		out = install(run, plain);
		assertTrue(out, out.contains("END data.zip konnte nicht entpackt werden: " + plain.getPath()));
		assertTrue(out, out.contains("BACK true"));
	}

	@Test
	public void unZipMakesFoldersAndCountsEveryEntry() throws Exception {
		File z = tmp.newFile("d.zip"), dir = new File(tmp.getRoot(), "out");
		// Three entries, one a directory; the rp override records each argument, and the test
		// expects one call per entry with the count 1, 2, 3.
		zip(z, "empty/", "", "a/b/c.txt", "abc", "top.txt", "t");
		final ArrayList<Integer> calls = new ArrayList<Integer>();
		melbeNor_2 f = new melbeNor_2() {
			void rp(int n) { calls.add(n); }
		};
		assertEquals(3, unzipIt.getEntries(z.getPath()));
		unzipIt.unZip(f, z.getPath(), dir.getPath());
		assertEquals("[1, 2, 3]", calls.toString());
		assertTrue(new File(dir, "empty").isDirectory());
		assertEquals("abc", read(new File(dir, "a/b/c.txt")));
		assertEquals("t", read(new File(dir, "top.txt")));
	}

	@Test
	public void findJdkMatchesBinInAnyCaseAndSkipsLinks() throws Exception {
		File root = tmp.newFolder("fs"), bin = new File(root, "jdk/BIN");
		bin.mkdirs();
		new File(bin, "javac").createNewFile();
		new File(root, "jre/bin").mkdirs();
		// A link back to root would loop if followed; the test expects one JDK, the folder above
		// BIN whose bin holds javac, while jre/bin without javac is not counted.
		Files.createSymbolicLink(new File(bin, "loop").toPath(), root.toPath());
		melbeNor_2 f = new melbeNor_2();
		// jdkCount is static, so it is reset before the search.
		melbeNor_2.jdkCount = 0;
		Method m = melbeNor_2.class.getDeclaredMethod("findJDK", File.class);
		m.setAccessible(true);
		m.invoke(f, root);
		assertEquals(1, melbeNor_2.jdkCount);
		assertEquals(1, f.javaHomeField.getItemCount());
		assertEquals(new File(root, "jdk").getAbsolutePath(), f.javaHomeField.getItemAt(0));
	}
}
