/*
 * Shared setup for the client tests: one server per test class through TestServer, and clients
 * started through AppletHost with server, port, codebase and mode parameters. The helpers act on
 * the Swing event thread and then poll with waitFor until the expected state appears. After each
 * test, every window is closed and the code pauses briefly before the next test starts.
 */
package tChat.client;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;

import appletHost.AppletHost;
import tChat.xRoomSender;
import tChat.server.TestServer;

/* The real server in-process (shipped home folder copied to a temp dir), a plain web server
 * over a temp folder, and clients started through the applet host stand-in. */
public abstract class ClientTestBase {

	static int port;
	static File home, web;
	static String webUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		port = TestServer.port;
		home = TestServer.home;
		web = TestServer.web;
		webUrl = TestServer.webUrl;
	}

	static tCWMain client(String... params) throws Exception {
		// Four fixed parameters come first and the caller's come after them.
		String[] a = new String[params.length + 4];
		a[3] = "mode=direct";
		a[0] = "server=127.0.0.1"; a[1] = "port=" + port; a[2] = "codebase=" + webUrl;
		System.arraycopy(params, 0, a, 4, params.length);
		tChat_2 ap = AppletHost.start(a);
		// A client counts as started once its main window exists, its room list has arrived and
		// isInit is set.
		waitFor(() -> ap.xC != null && ap.xC.roomModel.size() > 0 && ap.xC.isInit);
		return ap.xC;
	}

	/* enter a room the way a user does: name, select the room, Betreten */
	static tCW enter(tCWMain c, String name, String room) throws Exception {
		c.nameField.setText(name);
		select(c, room);
		// invokeAndWait fits here because entering without a password opens no dialog; registered
		// names go through login instead.
		SwingUtilities.invokeAndWait(c::joinRoom);
		waitFor(() -> c.getRoom(room) != null && c.getRoom(room).memberModel.size() > 0);
		return c.getRoom(room);
	}

	static void select(tCWMain c, String room) throws Exception {
		waitFor(() -> c.getRoomSender(room) != null);
		SwingUtilities.invokeAndWait(() -> c.listRooms.setSelectedValue(c.getRoomSender(room), false));
	}

	static String text(tCW w) throws Exception {
		return w.textPane.getDocument().getText(0, w.textPane.getDocument().getLength());
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// 150 tries 100 ms apart give each condition about 15 seconds before the test fails with
		// "timeout".
		for (int i = 0; i < 150; i++) {
			if (c.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timeout");
	}

	/* the open modal dialog of the given class, once it shows */
	static <T extends JDialog> T dialog(Class<T> cl) throws Exception {
		waitFor(() -> find(cl) != null);
		return find(cl);
	}

	static void answer(String s) throws Exception {
		xInput d = dialog(xInput.class);
		SwingUtilities.invokeAndWait(() -> { d.retVal = s; d.dispose(); });
	}

	/**
	 * Only showing windows count, so a disposed dialog of the same class is skipped.
	 */
	static <T extends JDialog> T find(Class<T> cl) {
		for (Window w : Window.getWindows())
			if (cl.isInstance(w) && w.isShowing()) return cl.cast(w);
		return null;
	}

	static void close(Window w) throws Exception {
		SwingUtilities.invokeAndWait(w::dispose);
	}

	@After
	public void closeWindows() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof tCWMain && w.isDisplayable()) SwingUtilities.invokeAndWait(((tCWMain) w)::closeAll);
			else if (w.isShowing()) close(w);
		Thread.sleep(300);
	}
}
