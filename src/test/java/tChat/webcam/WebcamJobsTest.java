/*
 * Runs two real clients, anna and bert, through AppletHost against TestServer and drives the
 * webcam features both through their Swing objects and through raw Conn connections.
 * NAME_ASCENDING makes ownWebcam run before watchWebcam; both share the clients built in start,
 * and watchWebcam ends by closing everything of both clients. waitFor polls a condition every 100
 * ms for up to 150 tries, and window, click, frame, pixels and anna supply the inputs those checks
 * need.
 */
package tChat.webcam;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import appletHost.AppletHost;
import tChat.Xcp;
import tChat.xCO;
import tChat.xMember;
import tChat.client.tCWMain;
import tChat.client.xInput;
import tChat.server.TestServer;
import tChat.server.TestServer.Conn;

/* The own and the watched webcam through the real server, clients started by the applet host stand-in, frames from the
 * stand-in capture device (run under Xvfb). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebcamJobsTest
{
	static tCWMain anna, bert;

	@BeforeClass
	public static void start() throws Exception
	{
		TestServer.start();
		// Registered before any client exists, so the clients' cameras can use the stubcam data
		// source.
		tChat.stubs.media.protocol.stubcam.DataSource.register();
		anna = client("wcAnna");
		bert = client("wcBert");
	}

	static tCWMain client(String name) throws Exception
	{
		final tChat.client.tChat_2 ap = AppletHost.start(new String[] { "server=127.0.0.1",
			"port=" + TestServer.port, "mode=direct", "uname=" + name, "uroom=Lobby" });
		// Waits until the client has its xC, a Lobby room and its own member.
		waitFor(() -> ap.xC != null && ap.xC.getRoom("Lobby") != null && ap.xC.member != null);
		return ap.xC;
	}

	/** anna's camera: 707 -> 711, frames 708 served as 709 -> 710, visitors 814/815, admin close 803 */
	@Test
	public void ownWebcam() throws Exception
	{
		Conn carl = Conn.login("uid-wcCarl");
		carl.enter("Lobby", "wcCarl");
		SwingUtilities.invokeAndWait(anna::openWebcam);
		// Status 711: sP2 "1" is camera on, and sP3 holds the owner's cID.
		xCO st = carl.expect(711);
		assertEquals("1", st.sP2);
		assertEquals(anna.cID, st.sP3);

		xCO f1 = frame(carl, "");
		assertEquals("0", f1.sP1);
		// The pause lets the camera produce a newer frame, so passing f1's timestamp must return a
		// different one with different pixels.
		Thread.sleep(700);
		xCO f2 = frame(carl, f1.sP3);
		assertNotEquals(f1.sP3, f2.sP3);
		assertEquals("0", f2.sP1);
		assertFalse("frames move", Arrays.equals(pixels(f1), pixels(f2)));

		xFrameGrabber g = anna.webcamGrabber;
		// 804 adds carl to anna's visitors and 805 removes him; the list frame's model must be
		// replaced, not just emptied.
		carl.send(804, null, null, null, null, anna.member);
		waitFor(() -> anna.webcamViewerList.size() == 1);
		SwingUtilities.invokeAndWait(() -> g.mouseClicked(click(g.visitors)));
		ListModel visitors = ((JList) anna.webcamViewerListFrame.sPaneArea.getViewport().getView()).getModel();
		assertEquals("wcCarl", ((xMember) visitors.getElementAt(0)).name);
		carl.send(805, null, null, null, null, anna.member);
		waitFor(() -> anna.webcamViewerList.isEmpty() && visitors != ((JList) anna.webcamViewerListFrame.sPaneArea.getViewport().getView()).getModel());

		Conn admin = Conn.login("uid-wcAdmin");
		// The admin enters Lobby (answered by 23), then 25 answered by 125, before sending 802 to
		// close anna's camera.
		admin.send(33, "Lobby", "admin", null, "", null);
		admin.expect(23);
		admin.send(25, null, "admin", null, "admin", null);
		admin.expect(125);
		admin.send(802, "Lobby", "admin", null, null, anna.member);
		waitFor(() -> anna.webcamGrabber == null && !g.isDisplayable());
		// Closing the camera sends carl a status 711 with "0".
		assertEquals("0", carl.expect(711).sP2);
		carl.close();
		admin.close();
	}

	/** bert watches anna: password prompt (2), frames drawn, Offline (1), unregisters on close (805) */
	@Test
	public void watchWebcam() throws Exception
	{
		SwingUtilities.invokeAndWait(anna::openWebcam);
		xFrameGrabber g = anna.webcamGrabber;
		// Posted with invokeLater, and the dialog is then found by polling with window.
		SwingUtilities.invokeLater(() -> xFrameCaptureProps.run(g));
		xFrameCaptureProps props = (xFrameCaptureProps) window(xFrameCaptureProps.class);
		SwingUtilities.invokeAndWait(() -> {
			props.passwordField.setText("geheim");
			props.mouseClicked(click(props.ok));
		});
		// Status 2 as seen in bert's member list follows setting a password on the camera.
		waitFor(() -> anna(bert).webcamStatus == 2);

		// watched by a client in no room (anna's visitors list stays right), and a viewer closed after
		// its cam owner left: the connection stays
		Conn guest = Conn.login("uid-wcGuest");
		// Repeats 709 until the reply 710 has sP1 "2"; each expect can block up to five seconds.
		waitFor(() -> {
			guest.send(709, null, null, null, null, anna.member);
			return "2".equals(guest.expect(710).sP1);
		});
		guest.send(804, null, null, null, null, anna.member);
		guest.send(805, null, null, null, null, anna.member);
		// A copy of anna's member with a cID no client has; the sync afterwards checks the server
		// still answers.
		xMember gone = xMember.deserialize(anna.member.serialize());
		gone.cID = "gegangen";
		guest.send(805, null, null, null, null, gone);
		guest.sync();
		guest.close();

		SwingUtilities.invokeAndWait(() -> {
			bert.listMembers.setSelectedValue(anna(bert), false);
			// A click count of 2 on the selected member opens the password prompt.
			bert.mouseClicked(new MouseEvent(bert.listMembers, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		xInput pw = (xInput) window(xInput.class);
		SwingUtilities.invokeAndWait(() -> {
			pw.textField.setText("geheim");
			// The OK control is a JLabel, so its mouse listeners are called directly.
			for (Component c : pw.getContentPane().getComponents())
				if (c instanceof JLabel && "OK".equals(((JLabel) c).getText()))
					for (java.awt.event.MouseListener l : c.getMouseListeners())
						l.mouseClicked(click(c));
		});
		xFrameViewer v = (xFrameViewer) bert.webcamList.get(0);
		waitFor(() -> v.xFrmGet.aktImage != null && anna.webcamViewerList.size() == 1);
		Robot r = new Robot();
		// Robot samples the screen 60 px below the top centre of the viewer, so this needs a real
		// display; the test passes once the pixel is not the background colour.
		waitFor(() -> {
			Point p = v.getContentPane().getLocationOnScreen();
			return !r.getPixelColor(p.x + v.getContentPane().getWidth() / 2, p.y + 60)
				.equals(Xcp.aktColScheme.backgroundColor);
		});

		// Hiding the grabber must make the viewer show Offline and drop its image.
		SwingUtilities.invokeAndWait(() -> g.setVisible(false));
		waitFor(() -> "Offline".equals(v.infoLabel.getText()) && v.xFrmGet.aktImage == null);
		SwingUtilities.invokeAndWait(v::dispose);
		waitFor(() -> anna.webcamViewerList.isEmpty() && !v.xFrmGet.isAlive());

		// Ausgang closes the own cam, its visitors list and the open viewers; the viewer's 805 and the
		// cam-off status reach the server before the socket closes, and the sender thread ends
		SwingUtilities.invokeAndWait(() -> bert.viewWebcam(anna(bert)));
		xFrameViewer v2 = (xFrameViewer) bert.webcamList.get(0);
		waitFor(() -> anna.webcamViewerList.size() == 1);
		// closeAll on bert must make the viewer unregister, emptying anna's visitor list.
		SwingUtilities.invokeAndWait(bert::closeAll);
		waitFor(() -> anna.webcamViewerList.isEmpty());
		Conn dora = Conn.login("uid-wcDora");
		dora.enter("Lobby", "wcDora");
		SwingUtilities.invokeAndWait(() -> g.setVisible(true));
		assertEquals("1", dora.expect(711).sP2);
		SwingUtilities.invokeAndWait(anna::closeAll);
		assertEquals("0", dora.expect(711).sP2);
		dora.close();
		// After anna's closeAll, windows must be gone, the getter and setter threads ended, and no
		// thread named "tChat Client Sender" left.
		waitFor(() -> !v2.isDisplayable() && !v2.xFrmGet.isAlive() && !g.isDisplayable() && !g.xFrmSet.isAlive()
			&& !anna.webcamViewerListFrame.isDisplayable() && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("tChat Client Sender")));
	}

	static xCO frame(Conn c, String timestamp) throws Exception
	{
		// 1 (offline) until the first frame has come in
		for (int i = 0; i < 50; i++)
		{
			// Asks for anna's frame newer than timestamp, trying up to 50 times 200 ms apart;
			// replies with sP1 "1" are used up.
			xCO q = new xCO();
			q.c = 709;
			q.o = anna.member;
			q.sP3 = timestamp;
			c.send(q);
			xCO f = c.expect(710);
			if (!f.sP1.equals("1")) return f;
			Thread.sleep(200);
		}
		throw new AssertionError("no frame");
	}

	static int[] pixels(xCO f) throws Exception
	{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.b));
		assertEquals(320, img.getWidth());
		assertEquals(240, img.getHeight());
		// Returns packed ARGB pixels row by row with a scan width of 320.
		return img.getRGB(0, 0, 320, 240, null, 0, 320);
	}

	static xMember anna(tCWMain c)
	{
		ListModel m = c.listMembers.getModel();
		for (int i = 0; i < m.getSize(); i++)
			if (anna.member.name.equals(((xMember) m.getElementAt(i)).name))
				return (xMember) m.getElementAt(i);
		// An empty member instead of null, so conditions in waitFor read its fields without a null
		// check.
		return new xMember();
	}

	static MouseEvent click(Component c)
	{
		return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
	}

	static Window window(Class cl) throws Exception
	{
		final Window[] w = new Window[1];
		waitFor(() -> {
			for (Window x : Window.getWindows())
				if (cl.isInstance(x) && x.isShowing()) w[0] = x;
			return w[0] != null;
		});
		return w[0];
	}

	static void waitFor(Callable<Boolean> c) throws Exception
	{
		for (int i = 0; i < 150; i++)
		{
			// An exception from the condition ends the wait at once and propagates.
			if (c.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timeout");
	}
}
