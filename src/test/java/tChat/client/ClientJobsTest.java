/*
 * Drives the chat client windows as a user would, against the server started by ClientTestBase.
 * Each test starts one or more tCWMain clients, enters rooms, clicks buttons and menu items on the
 * Swing event thread, and answers the modal dialogs that open. Results are observed by polling the
 * room text pane, the member lists, the info label or the log list until they match. The helpers
 * here build on the base class: pick selects a member, say sends input, confirm closes a yes/no
 * dialog with a chosen result, and find reads styled-text attributes.
 */
package tChat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import tChat.Xcp;
import tChat.msg;
import tChat.xMember;

/* The client jobs, each against the real server with real client windows. */
public class ClientJobsTest extends ClientTestBase {

	/**
	 * Sets retVal and disposes inside one event-thread task, so the dialog closes with that result
	 * already in place.
	 */
	static void confirm(boolean yes) throws Exception {
		xConfirm d = dialog(xConfirm.class);
		SwingUtilities.invokeAndWait(() -> { d.retVal = yes; d.dispose(); });
	}

	/**
	 * invokeLater, not invokeAndWait: a click that opens a modal dialog would block invokeAndWait
	 * until the dialog closed, and the test must stay free to answer it.
	 */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Passes a synthetic single left click at (1,1) straight to the listener, queued on the event
	 * thread so that a dialog it opens does not block the test.
	 */
	static void click(java.awt.Component c, java.awt.event.MouseListener l) {
		SwingUtilities.invokeLater(() -> l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Waits until the nick appears in the room's member model, then selects that member without
	 * scrolling the list.
	 */
	static void pick(tCW w, String nick) throws Exception {
		waitFor(() -> member(w, nick) != null);
		SwingUtilities.invokeAndWait(() -> w.memberList.setSelectedValue(member(w, nick), false));
	}

	/**
	 * Matches the current nick exactly and with case; returns null when no member in the model has
	 * it.
	 */
	static xMember member(tCW w, String nick) {
		for (Object o : w.memberModel.toArray())
			if (((xMember) o).aktNick.equals(nick)) return (xMember) o;
		return null;
	}

	/**
	 * setText runs on the test thread; sendInput runs on the event thread, and the call waits
	 * until it returns.
	 */
	static void say(tCW w, String s) throws Exception {
		w.input.setText(s);
		SwingUtilities.invokeAndWait(w::sendInput);
	}

	static void waitText(tCW w, String s) throws Exception {
		waitFor(() -> text(w).contains(s));
	}

	/**
	 * Scans the client's log list for an entry containing the text; the tests use it to see which
	 * documents the client asked to show.
	 */
	static boolean logged(String s) {
		for (Object o : xLogmanager.logListModel.toArray())
			if (o.toString().contains(s)) return true;
		return false;
	}

	/**
	 * Like enter, but joinRoom is queued because a registered name opens a password dialog, which
	 * is answered here with the name itself.
	 */
	static tCW login(tCWMain c, String name, String room) throws Exception {
		c.nameField.setText(name);
		select(c, room);
		SwingUtilities.invokeLater(c::joinRoom);
		answer(name);
		waitFor(() -> c.getRoom(room) != null && c.getRoom(room).memberModel.size() > 0);
		return c.getRoom(room);
	}

	/* last text element carrying the attribute */
	static Element find(tCW w, Object attr) {
		// Walks the document backwards one character at a time, so the element returned holds the
		// latest matching character.
		StyledDocument d = w.textPane.getStyledDocument();
		for (int i = d.getLength() - 1; i >= 0; i--)
			if (d.getCharacterElement(i).getAttributes().getAttribute(attr) != null) return d.getCharacterElement(i);
		return null;
	}

	@Test
	public void startShowsRoomsMembersCountAndTransfer() throws Exception {
		tCWMain a = client(), b = client();
		// Selecting another room and then the Lobby changes the selection twice; the member list
		// is then expected to show the member who entered from the other client.
		enter(b, "Bert1", "Lobby");
		select(a, "Plauderecke");
		select(a, "Lobby");
		waitFor(() -> a.memberModel.toString().contains("Bert1"));
		assertTrue(a.listRooms.getCellRenderer() instanceof roomListCellRenderer);
		assertTrue(a.listMembers.getCellRenderer() instanceof memberListCellRenderer);
		assertEquals(Xcp.windowTitle, a.getTitle());
		// countLabel must hold a plain number, and bytesLabel a number followed by " Bytes".
		waitFor(() -> a.countLabel.getText().matches("\\d+"));
		assertTrue(a.bytesLabel.getText().matches("\\d+ Bytes"));
	}

	@Test
	public void enterTalkPasswordErrorsLeave() throws Exception {
		tCWMain a = client(), b = client(), c = client();
		tCW ra = enter(a, "Anna2", "Lobby");
		tCW rb = login(b, "admin", "Lobby");
		waitText(ra, "admin" + msg.memberJoinedRoom);
		say(ra, "Hallo Welt");
		waitText(rb, "Anna2: Hallo Welt");
		waitText(ra, "Anna2: Hallo Welt");

		// The same name in lower case is expected to be refused as already in the room, so the
		// name check ignores case.
		c.nameField.setText("anna2");
		select(c, "Lobby");
		SwingUtilities.invokeAndWait(c::joinRoom);
		waitFor(() -> msg.errUserAlreadyIsInRoom.equals(c.infoLabel.getText()));
		c.nameField.setText("");
		SwingUtilities.invokeAndWait(c::joinRoom);
		assertEquals(msg.errNoName, c.infoLabel.getText());
		c.nameField.setText("Carl2");
		// Clearing the selection and joining in one event-thread task leaves no room for another
		// event to select a room in between.
		SwingUtilities.invokeAndWait(() -> { c.listRooms.clearSelection(); c.joinRoom(); });
		assertEquals(msg.errSelectFromRoomList, c.infoLabel.getText());
		c.nameField.setText("helga");
		select(c, "Lobby");
		SwingUtilities.invokeLater(c::joinRoom);
		// A wrong password for a registered name leaves the client outside the room, with the
		// error in the info label.
		answer("falsch");
		waitFor(() -> c.infoLabel.getText().startsWith("Name oder Passwort falsch"));
		assertEquals(null, c.getRoom("Lobby"));

		close(rb);
		waitText(ra, "admin" + msg.memberLeftRoom);
		waitFor(() -> member(ra, "admin") == null);
		// Each menu action toggles scrolling; the first is expected to switch it off and the
		// second to switch it back on.
		for (boolean on : new boolean[] {false, true}) {
			SwingUtilities.invokeAndWait(() -> ra.textPane.actionPerformed(new java.awt.event.ActionEvent(ra, 0, ra.textPane.menuItem7.getActionCommand())));
			assertEquals(on, ra.scrolling);
		}

		// Name and password can also come as start parameters; with a wrong one, joinRoom finishes
		// under invokeAndWait, so no dialog is left open, and a later login through the dialog
		// still works.
		tCWMain d = client("uname=helga", "upassword=falsch");
		select(d, "Lobby");
		SwingUtilities.invokeAndWait(d::joinRoom);
		waitFor(() -> d.infoLabel.getText().startsWith("Name oder Passwort falsch"));
		login(d, "helga", "Lobby");
	}

	@Test
	public void newRoomClosedAndMaxRooms() throws Exception {
		tCWMain a = client(), b = client();
		a.nameField.setText("Nora3");
		// createRoom asks for the room name in an input dialog, so it is queued and then answered.
		SwingUtilities.invokeLater(a::createRoom);
		answer("Neuraum");
		waitFor(() -> a.getRoom("Neuraum") != null);
		tCW rb = enter(b, "Bodo3", "Neuraum");
		// Closing the creator's window is expected to close the room for every member: the other
		// client loses its room window, gets the closed message and drops the room from its list.
		close(a.getRoom("Neuraum"));
		waitFor(() -> b.getRoom("Neuraum") == null && !rb.isDisplayable() && b.infoLabel.getText().length() > 0);
		assertEquals(msg.roomClosed1 + "Neuraum" + msg.roomClosed2, b.infoLabel.getText());
		waitFor(() -> b.getRoomSender("Neuraum") == null);

		// maxRooms is static and shared by all clients in this JVM, so the old value is restored
		// in finally whatever the assertion does.
		int max = Xcp.maxRooms;
		try {
			Xcp.maxRooms = 0;
			select(b, "Lobby");
			SwingUtilities.invokeAndWait(b::joinRoom);
			// With a limit of 0, the message is expected to begin with the limit itself.
			assertEquals("0" + msg.tooManyRooms, b.infoLabel.getText());
		} finally {
			Xcp.maxRooms = max;
		}
	}

	@Test
	public void memberActions() throws Exception {
		tCWMain a = client(), b = client();
		tCW ra = enter(a, "Anna4", "Lobby"), rb = enter(b, "Bert4", "Lobby");
		pick(ra, "Bert4");
		click(ra.pWhisper);
		answer("psst");
		waitText(rb, "Anna4 flüstert: psst");
		click(ra.pMessage);
		// The two messages are 289 and 55,014 characters long (14 plus 11 times 25 or 5000), so
		// long messages must arrive whole in the other client's text.
		String lang = "Nachricht eins" + " abcdefghij".repeat(25);
		answer(lang);
		waitText(rb, "Anna4: " + lang);
		click(ra.pMessage);
		String gross = "Nachricht zwei" + " abcdefghij".repeat(5000);
		answer(gross);
		waitText(rb, "Anna4: " + gross);

		// The first private invitation is declined through the confirm dialog that shows, and the
		// inviter sees the ignored message; the second is accepted, after which both clients have
		// a second room whose name starts with Privat_.
		click(ra.pPrivate);
		confirm(false);
		waitText(ra, msg.invIgnored);
		click(ra.pPrivate);
		// Component 2 of the confirm dialog is read by index and must hold the question together
		// with the inviter's nick.
		assertTrue(dialog(xConfirm.class).getContentPane().getComponent(2).toString().contains(msg.qryInv1 + "Anna4"));
		confirm(true);
		waitFor(() -> a.rooms.size() == 2 && b.rooms.size() == 2);
		assertTrue(((tCW) b.rooms.get(1)).name.startsWith("Privat_"));

		// The inviter enters a second room, puts a nick and a room name into the invite dialog's
		// result, and the confirm that follows is answered yes.
		tCW ra2 = enter(a, "Anna4", "Plauderecke");
		click(ra2.miInvite);
		xInputInvite inv = dialog(xInputInvite.class);
		SwingUtilities.invokeAndWait(() -> { inv.retVal = new String[] {"Bert4", "Lobby"}; inv.dispose(); });
		confirm(true);
		waitFor(() -> b.getRoom("Plauderecke") != null);

		click(rb.miNick);
		answer("Berti4");
		waitText(ra, "Bert4 -> Berti4");
		// The sixth item of the second menu is a submenu; its second entry is expected to set the
		// member's status to 1 as seen by the other client.
		click(((javax.swing.JMenu) rb.bar.getMenu(1).getItem(5)).getItem(1));
		waitFor(() -> member(ra, "Berti4") != null && member(ra, "Berti4").status == 1);

		click(ra.miSearch);
		// The search accepts a * wildcard and reports the room and the current nick.
		answer("Ber*4");
		waitText(ra, "Lobby ---> Berti4");
		click(ra.miHelpers);
		waitText(ra, "Helfer");
		SwingUtilities.invokeLater(a::searchMembers);
		answer("bert4");
		// A member search from the main window matches the original name in lower case and lists
		// the current nick, the original name, the room and the address.
		waitFor(() -> a.xMl.isVisible() && a.xMl.model.toString().contains("Berti4(Bert4) - Lobby - 127.0.0.1"));

		say(ra, "erste Zeile");
		// A VK_UP key press in the input opens the history dialog; its list holds the one line
		// sent so far, and picking that line puts it back into the input.
		SwingUtilities.invokeLater(() -> ra.keyPressed(new java.awt.event.KeyEvent(ra.input, 0, 0, 0, java.awt.event.KeyEvent.VK_UP, ' ')));
		xHistory hi = dialog(xHistory.class);
		assertEquals(1, hi.list.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> { hi.retVal = (String) hi.list.getModel().getElementAt(0); hi.dispose(); });
		waitFor(() -> ra.input.getText().equals("erste Zeile"));

		pick(ra, "Berti4");
		// After ignoring, text from the ignored member must not appear; the test first waits for
		// its own later line, so the ignored line has had time to arrive.
		click(ra.pIgnore);
		confirm(true);
		waitFor(() -> member(ra, "Berti4").hasIgno);
		say(rb, "unsichtbar");
		say(ra, "sichtbar");
		waitText(ra, "Anna4: sichtbar");
		assertFalse(text(ra).contains("unsichtbar"));
	}

	@Test
	public void adminActions() throws Exception {
		tCWMain a = client(), ad = client();
		tCW ra = enter(a, "Anna5", "Lobby");
		tCW rd = login(ad, "admin", "Lobby");
		// The admin menu is expected to show for the registered admin and stay hidden for the
		// ordinary member.
		waitFor(() -> rd.adminMenu.isVisible());
		assertFalse(ra.adminMenu.isVisible());
		pick(rd, "Anna5");
		// The first admin text template fills the input with the selected member's nick between
		// tags.
		click(rd.pAdminText.getItem(0));
		waitFor(() -> rd.input.getText().equals("<b>Anna5<n>, bitte halte Dich an die Chatregeln."));
		click(rd.miServerInfo);
		waitText(rd, ">> Serverinfo:");
		click(rd.miMsgAll);
		answer("An alle");
		waitText(ra, "admin: An alle");

		// Removal takes the member out of the room, and the client logs the remove page it shows;
		// the member then re-enters for the kick, which ends with a lost-connection message.
		click(rd.pRemove);
		waitFor(() -> a.getRoom("Lobby") == null && logged("showDocument: " + webUrl + "remove.html"));
		ra = enter(a, "Anna5", "Lobby");
		pick(rd, "Anna5");
		click(rd.pKick);
		confirm(true);
		waitText(ra, "Verbindungsabbruch");
	}

	@Test
	public void mailFromTheRoomInput() throws Exception {
		tCWMain a = client(), h = client();
		tCW ra = enter(a, "Anna6", "Lobby");
		// Mail is driven by slash commands in the room input: /sma takes a recipient and text,
		// /rma reads, and /cma afterwards is expected to report no new messages.
		say(ra, "/sma helga Hallo Helga");
		waitText(ra, ">> Mail an helga: Hallo Helga");
		tCW rh = login(h, "helga", "Lobby");
		waitText(rh, "Du hast neue Nachrichten");
		say(rh, "/rma");
		waitText(rh, "Anna6 schrieb am");
		waitText(rh, "Hallo Helga");
		say(rh, "/cma");
		waitText(rh, "Es sind keine neuen Nachrichten vorhanden.");
	}

	@Test
	public void sendImageAndFileDownload() throws Exception {
		tCWMain a = client(), b = client();
		tCW ra = enter(a, "Anna7", "Lobby"), rb = enter(b, "Bert7", "Lobby");
		File dir = Files.createTempDirectory("c7").toFile();
		File img = new File(dir, "mein bild.png");
		// Image type 1 is TYPE_INT_RGB; the 20 by 10 picture is sent as an image and must appear
		// in the other client as an icon 10 pixels high.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 10, 1), "png", img);
		ra.sendFile(img.getPath(), true);
		waitFor(() -> find(rb, StyleConstants.IconAttribute) != null);
		assertEquals(10, ((javax.swing.Icon) find(rb, StyleConstants.IconAttribute).getAttributes().getAttribute(StyleConstants.IconAttribute)).getIconHeight());

		File f = new File(dir, "Grüße notiz.txt");
		Files.write(f.toPath(), "Dateiinhalt".getBytes());
		ra.sendFile(f.getPath(), false);
		waitText(rb, f.getName() + " (11 Bytes)");
		String link = (String) find(rb, "href").getAttributes().getAttribute("href");
		assertTrue(link.startsWith("filetransfer://11/" + webUrl + "files/"));
		File to = File.createTempFile("ziel", ".txt");
		// The download runs in the background: the test polls until the target holds the content,
		// and the transfer window must be open.
		b.downloadFile(link, to.getPath());
		waitFor(() -> new String(Files.readAllBytes(to.toPath())).equals("Dateiinhalt"));
		assertTrue(b.fileTransfer.xFT.isVisible());

		// the connection drops midway: no file is written and the entry does not read "Fertig"
		File halb = new File(dir, "halb.txt");
		// A local socket accepting one connection plays the web server: it reads the request,
		// announces 11 bytes, sends only 5 and closes.
		try (java.net.ServerSocket ss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			b.downloadFile("filetransfer://11/http://127.0.0.1:" + ss.getLocalPort() + "/halb.txt", halb.getPath());
			try (java.net.Socket s = ss.accept()) {
				s.getInputStream().read(new byte[1000]);
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 11\r\n\r\nDatei".getBytes());
			}
		}
		// The last thread in the transfer list is the one just started; once it ends, no partial
		// file may exist and inWork must be 0.
		xFileTransferThread2 t = (xFileTransferThread2) b.fileTransfer.xFT.xList.lastElement();
		t.join(5000);
		assertFalse(halb.exists());
		assertEquals(0, t.inWork);
	}

	@Test
	public void infoLogHelpLinksAndLostConnection() throws Exception {
		tCWMain a = client();
		tCW ra = enter(a, "Anna8", "Lobby");
		// Each label is clicked through the main window's own mouse listener.
		click(a.info, a);
		close(dialog(xInfo.class));
		click(a.sysMsg, a);
		waitFor(() -> a.logManager.isVisible() && logged(msg.chatName + " Version " + msg.versionString));
		click(a.help, a);
		waitFor(() -> a.helpWindow != null && a.helpWindow.isVisible()
				&& ((javax.swing.JTextPane) ((javax.swing.JScrollPane) a.helpWindow.getContentPane().getComponent(0)).getViewport().getView()).getText().contains("Hallo Anna8!"));

		// addText with a URL is expected to create a link; the click goes to the screen position
		// of the link's second character, two pixels down, so it lands inside the link.
		ra.addText("siehe http://link.example/seite", null, true, 0, true);
		waitFor(() -> find(ra, "href") != null);
		SwingUtilities.invokeAndWait(() -> {
			try {
				java.awt.Rectangle r = ra.textPane.modelToView(find(ra, "href").getStartOffset() + 1);
				ra.mouseClicked(new MouseEvent(ra.textPane, MouseEvent.MOUSE_CLICKED, 0, 0, r.x, r.y + 2, 1, false, MouseEvent.BUTTON1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitFor(() -> logged("showDocument: http://link.example/seite"));
		// The Extras menu is expected second to last in the menu bar, and its first item shows the
		// help page.
		javax.swing.JMenu extras = ra.bar.getMenu(ra.bar.getMenuCount() - 2);
		assertEquals("Extras", extras.getText());
		click(extras.getItem(0));
		waitFor(() -> logged("showDocument: " + webUrl + "help.html"));

		// After the socket is closed from the test and a.ct has ended, the main window's action is
		// expected to set the reconnect message.
		a.soc.close();
		waitText(ra, "Verbindungsabbruch");
		waitFor(() -> !a.ct.isAlive());
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
		assertEquals(msg.reconnect, a.infoLabel.getText());
	}

	@Test
	public void netmeetingOpensBothUrls() throws Exception {
		tCWMain a = client(), b = client();
		tCW ra = enter(a, "Anna9", "Lobby");
		enter(b, "Bert9", "Lobby");
		pick(ra, "Bert9");
		click(ra.pNetmeeting);
		assertTrue(dialog(xConfirm.class).getContentPane().getComponent(2).toString().contains(msg.qryInv3 + "Anna9"));
		confirm(true);
		// Both configured URLs must be shown, the second with the %IP% placeholder removed.
		waitFor(() -> logged("showDocument: " + Xcp.netmeetingUrl1) && logged("showDocument: " + Xcp.netmeetingUrl2.replace("%IP%", "")));
	}
}
