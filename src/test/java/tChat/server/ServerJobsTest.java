/*
 * Speaks the wire protocol to the in-process Server through TestServer.Conn sockets, one test per
 * server job, from connecting and room lists to admin actions, mail, uploads, webcam relay and
 * logs. Each test sends numbered commands and waits with expect for the numbered reply, usually in
 * the same connection or another member's. Server.sThreads is read directly to see which
 * connection threads are still alive. Some tests change static server settings for a moment, and
 * the last one starts a separate server process to check its stop file.
 */
package tChat.server;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import tChat.Xcp;
import tChat.msg;
import tChat.xCO;
import tChat.xGroup;
import tChat.xMember;
import tChat.xRoomSender;
import tChat.xSmiley;
import tChat.server.TestServer.Conn;

/** The server jobs against the real Server over real sockets. */
public class ServerJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Collects the names of the room descriptions in a room list reply.
	 */
	static ArrayList<String> roomNames(xCO co) {
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : (Object[]) co.o) names.add(((xRoomSender) o).name);
		return names;
	}

	/**
	 * Finds the server thread for a connection id in Server.sThreads; returns null once that
	 * connection is gone.
	 */
	static ServerThread thread(String cID) {
		for (Object o : Server.sThreads) if (((ServerThread) o).cID.equals(cID)) return (ServerThread) o;
		return null;
	}

	/**
	 * A registered name takes more steps: 33 for the room is answered by 23, then 25 with the
	 * password (here the name itself) returns the member in 125, and only then does 29 with the
	 * room get a second 125.
	 */
	static Conn loginRegistered(String name, String room) throws Exception {
		Conn k = Conn.login("uid-" + name);
		k.send(33, room, name, null, "", null);
		k.expect(23);
		k.send(25, null, name, null, name, null);
		k.member = (xMember) k.expect(125).o;
		assertEquals(name, k.member.name);
		k.send(29, room, name, null, "", null);
		k.expect(125);
		return k;
	}

	@Test
	public void connectSendsSettingsCidAndUid() throws Exception {
		Conn k = new Conn();
		// After reply 6, Xcp's static fields are expected to hold the server's settings.
		k.expect(6);
		assertTrue(Xcp.isInit);
		assertEquals("tChat", Xcp.windowTitle);
		assertEquals(new java.awt.Color(0xE8ECF4), Xcp.aktColScheme.backgroundColor);
		xCO co = new xCO();
		co.c = 37;
		k.send(co);
		String cID = k.expect(20).cID;
		// The uid sent with 700 is then expected on the server thread found by the connection id.
		k.send(700, null, null, null, "uid-s1", null);
		k.sync();
		assertEquals("uid-s1", thread(cID).uID);
	}

	@Test
	public void connectionWithoutUidIsDroppedAfterTwentySeconds() throws Exception {
		Conn k = new Conn();
		k.send(new xCO() {{ c = 37; }});
		String cID = k.expect(20).cID;
		assertNotNull(thread(cID));
		// A connection that never sends a uid is expected to leave the thread list after about 20
		// seconds; waiting 21.5 seconds leaves a margin.
		Thread.sleep(21500);
		assertNull(thread(cID));
	}

	@Test
	public void listsAndServerData() throws Exception {
		Conn k = Conn.login("uid-s2");
		// Expected results: an empty sP3 gives all normal rooms, a room name gives that room and
		// the Lobby, and sP2 "2" gives at least the normal rooms.
		k.send(26, null, null, "", "0", null);
		ArrayList<String> normal = roomNames(k.expect(10));
		assertTrue(normal.containsAll(Arrays.asList("Lobby", "Plauderecke", "Admins")));
		k.send(26, null, null, "Plauderecke", "0", null);
		assertEquals(Arrays.asList("Lobby", "Plauderecke"), roomNames(k.expect(10)));
		k.send(26, null, null, "", "2", null);
		assertTrue(roomNames(k.expect(10)).containsAll(normal));

		k.send(50, null, null, null, null, null);
		// parseInt throws if the 51 reply is not a number, which fails the test.
		Integer.parseInt(k.expect(51).sP2);
		k.send(400, null, null, null, null, null);
		assertEquals(msg.versionString, k.expect(401).sP2);
		k.send(27, null, null, null, null, null);
		Object[] groups = (Object[]) k.expect(24).o;
		// The first group is expected at admin level 3 and the second to be a helper, as
		// configured in the server's home folder.
		assertEquals(3, ((xGroup) groups[0]).adminLevel);
		assertTrue(((xGroup) groups[1]).isHelper);
		k.send(46, null, null, null, null, null);
		assertEquals(":-)", ((xSmiley) ((Object[]) k.expect(9).o)[0]).shortcut);
		k.send(60, null, null, null, null, null);
		assertTrue(k.expect(61).sP1.contains("/hallo"));
	}

	@Test
	public void enterLeaveAndRefusals() throws Exception {
		Conn a = Conn.login("uid-anna");
		a.enter("Plauderecke", "anna");
		Conn b = Conn.login("uid-bert");
		b.enter("Plauderecke", "bert");
		// A member already in the room receives 15 carrying the newcomer.
		assertEquals("bert", ((xMember) a.expect(15).o).aktNick);
		b.send(32, "Plauderecke", "bert", null, null, null);
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : (Object[]) b.expect(12).o) names.add(((xMember) o).aktNick);
		assertTrue(names.containsAll(Arrays.asList("anna", "bert")));

		Conn c = Conn.login("uid-carla");
		// Refusals come as 17 with an INFO code: 4 for a nick already used in the room, 5 for the
		// Admins room, and 3 for a full room.
		c.send(33, "Plauderecke", "anna", null, "", null);
		assertEquals("INFO_4", c.expect(17).sP2);
		c.send(33, "Admins", "carla", null, "", null);
		assertEquals("INFO_5", c.expect(17).sP2);
		c.enter("Eng", "carla");
		Conn d = Conn.login("uid-dirk");
		d.send(33, "Eng", "dirk", null, "", null);
		assertEquals("INFO_3", d.expect(17).sP2);
		// maxChatUsers is static; it is set to 0 only until sync returns and is restored before
		// the reply is checked.
		int max = Server.maxChatUsers;
		Server.maxChatUsers = 0;
		d.send(33, "Lobby", "dirk", null, "", null);
		d.sync();
		Server.maxChatUsers = max;
		assertEquals("INFO_6", d.expect(17).sP2);

		// A registered name gets 23 first; a wrong password is answered by 21, and the right one
		// by 125 with a member of group Helfer.
		d.send(33, "Lobby", "helga", null, "", null);
		d.expect(23);
		d.send(25, null, "helga", null, "falsch", null);
		d.expect(21);
		d.send(25, null, "helga", null, "helga", null);
		assertEquals("Helfer", ((xMember) d.expect(125).o).group);

		// Leaving with 30 sends 3 with the leaver's name to the other member.
		b.send(30, "Plauderecke", "bert", null, null, null);
		assertEquals("bert", a.expect(3).user);
		// Closing the client side must make the server thread close its socket; join waits up to 3
		// seconds for that.
		ServerThread st = thread(a.member.cID);
		a.close();
		st.join(3000);
		assertTrue(st.socket.isClosed());
	}

	@Test
	public void talk() throws Exception {
		Conn a = Conn.login("uid-carl");
		xMember carl = a.enter("Lobby", "carl");
		Conn b = Conn.login("uid-dora");
		b.enter("Lobby", "dora");
		// Each talk command pairs with the code the other member receives: 1 gives 2, 142 gives
		// 213, 42, 43 and 44 give 13, 39 gives 21, 31 gives 16, and 107 gives 7.
		a.send(1, "Lobby", "carl", null, "Hallo", null);
		xCO text = b.expect(2);
		assertEquals("Hallo", text.sP2);
		assertEquals("carl", text.user);
		a.send(142, "Lobby", "dora", null, "psst", null);
		assertEquals("psst", b.expect(213).sP2);
		a.send(42, "Lobby", "dora", null, "an dora", null);
		assertEquals("an dora", b.expect(13).sP2);
		a.send(43, "Lobby", "carl", null, "an den Raum", null);
		assertEquals("an den Raum", b.expect(13).sP2);
		a.send(44, "Lobby", "carl", null, "an alle", null);
		assertEquals("an alle", b.expect(13).sP2);
		a.send(39, "Lobby", "dora", null, "eine Info", null);
		assertEquals("eine Info", b.expect(21).sP2);
		a.send(31, "Lobby", "carl", null, "carlo", null);
		assertEquals("carlo", b.expect(16).sP2);
		// When 31 names the other member, the 16 reply still carries the sender's login name as
		// user.
		a.send(31, "Lobby", "dora", null, "dodo", null);
		assertEquals("carl", b.expect(16).user);
		a.send(107, "Lobby", "carl", null, "2", null);
		xCO status = b.expect(7);
		assertEquals("2", status.sP2);
		// The status reply carries the new status in sP2 and the sender's connection id in sP3.
		assertEquals(carl.cID, status.sP3);

		Conn h = loginRegistered("helga", "Lobby");
		// The 148 reply to 47 must include the registered member who logged in just before.
		a.send(47, null, null, "", null, null);
		assertTrue(a.expect(148).sP2.contains("helga"));
		h.close();
	}

	@Test
	public void floodLimitAnswersTheSenderOnly() throws Exception {
		Conn a = Conn.login("uid-flood");
		a.enter("Lobby", "flut");
		// Three lines in a row are enough to trip the flood limit; the sender gets 13 starting
		// with the flood message.
		for (int i = 0; i < 3; i++) a.send(1, "Lobby", "flut", null, "spam" + i, null);
		assertTrue(a.expect(13).sP2.startsWith(msg.floodingMsg));
	}

	@Test
	public void roomsOfUsers() throws Exception {
		Conn a = Conn.login("uid-emil");
		// 34 creates a room: another user asking for the same name gets INFO_2, and a third room
		// from the same creator gets INFO_1 and is not created, so two rooms per creator is the
		// limit in this setup.
		a.send(34, "Kaffee", "emil", null, "", null);
		assertEquals("Kaffee", a.expect(5).room);
		a.send(29, "Kaffee", "emil", null, "", null);
		Conn b = Conn.login("uid-fritz");
		b.send(34, "Kaffee", "fritz", null, "", null);
		assertEquals("INFO_2", b.expect(17).sP2);
		b.send(33, "Kaffee", "helga", null, "", null);
		b.expect(23);
		b.send(25, null, "helga", null, "helga", null);
		xMember fritz = (xMember) b.expect(125).o;
		b.send(29, "Kaffee", "helga", null, "", null);
		b.expect(125);
		a.send(34, "Tee", "emil", null, "", null);
		a.expect(5);
		a.send(34, "Saft", "emil", null, "", null);
		assertEquals("INFO_1", a.expect(17).sP2);
		assertNull(Server.aktServer.getRoom("Saft"));

		// 35 carries the invited member object; the invitee gets 19 and answers with 36 echoing
		// that object, after which both sides receive 14 with a room whose name starts with
		// Privat_.
		a.send(35, "Kaffee", "emil", null, null, fritz);
		xCO ask = b.expect(19);
		assertEquals("emil", ask.user);
		b.send(36, "Kaffee", "helga", null, null, ask.o);
		String priv = b.expect(14).room;
		assertTrue(priv.startsWith("Privat_"));
		assertEquals(priv, a.expect(14).room);
		// A 36 with sP1 "1" gets 52 to the invitee and 53 to the inviter carrying the invitee's
		// address.
		xCO co = new xCO();
		co.c = 36;
		co.sP1 = "1";
		co.o = ask.o;
		b.send(co);
		b.expect(52);
		assertEquals(fritz.ip, a.expect(53).sP1);

		a.send(38, "Kaffee", "helga", null, "komm", null);
		xCO inv = b.expect(22);
		assertEquals("emil", inv.user);
		co = new xCO();
		co.c = 28;
		// A searchlist query with a * pattern returns entries of nick, room and address joined by
		// __@__.
		co.se = "searchlist";
		co.user = "emi*";
		b.send(co);
		assertTrue(Arrays.asList((Object[]) b.expect(8).o).contains("emil__@__Kaffee__@__" + fritz.ip));

		// When the creator leaves, the other member gets 18 and the room is no longer in the room
		// list.
		a.send(30, "Kaffee", "emil", null, null, null);
		assertEquals("Kaffee", b.expect(18).room);
		b.seen.clear();
		b.send(26, null, null, "", "0", null);
		assertFalse(roomNames(b.expect(10)).contains("Kaffee"));
	}

	@Test
	public void adminActionsAndLevelChecks() throws Exception {
		Conn admin = loginRegistered("admin", "Lobby");
		Conn v = Conn.login("uid-opfer");
		xMember opfer = v.enter("Lobby", "opfer");
		Conn h = loginRegistered("helga", "Lobby");
		// Lower levels are refused with 21: a helper cannot remove the admin, and an ordinary
		// member cannot remove, ban, move or end a helper.
		h.send(40, "Lobby", "helga", null, null, admin.member);
		assertTrue(h.expect(21).sP2.contains("nicht entfernt"));
		v.send(40, "Lobby", "admin", null, null, h.member);
		assertTrue(v.expect(21).sP2.contains("nicht entfernt"));
		v.send(41, "Lobby", "admin", null, null, h.member);
		assertTrue(v.expect(21).sP2.contains("nicht gebannt"));
		v.send(48, "Lobby", "admin", null, null, h.member);
		assertTrue(v.expect(21).sP2.contains("nicht aus dem Raum"));
		v.send(802, "Lobby", "admin", null, null, h.member);
		assertTrue(v.expect(21).sP2.contains("nicht beendet"));
		// An ordinary member's 900 gets no 910 within 500 ms.
		v.send(900, "Lobby", null, null, null, null);
		assertTrue(v.none(910, 500));
		// A guest joining as admin is asked for the password with 23.
		Conn f = Conn.login("uid-falsch");
		f.send(29, "Lobby", "admin", null, "", null);
		f.expect(23);

		admin.send(802, "Lobby", "admin", null, null, opfer);
		v.expect(803);
		admin.send(45, "Lobby", "opfer", null, "0", null);
		assertTrue(admin.expect(113).sP2.contains("opfer"));
		admin.send(45, "", "opfer", null, "0", null);
		admin.expect(114);
		admin.send(900, "Lobby", null, null, null, null);
		assertTrue(admin.expect(910).sP1.contains("Serverinfo"));

		// Removal sends 667 with the remove page, then 18 for the room; a kick sends the kick
		// page, drops the connection and takes its thread out of the list.
		admin.send(48, "Lobby", "admin", null, null, opfer);
		assertEquals(TestServer.webUrl + "remove.html", v.expect(667).sP2);
		assertEquals("Lobby", v.expect(18).room);

		xMember again = v.enter("Lobby", "opfer");
		admin.send(40, "Lobby", "admin", null, null, again);
		assertEquals(TestServer.webUrl + "kick.html", v.expect(667).sP2);
		assertTrue(v.dropped());
		assertNull(thread(opfer.cID));

		Conn w = Conn.login("uid-boese");
		xMember boese = w.enter("Lobby", "boese");
		// After a ban the name is refused with INFO_7, and a new connection sending the banned uid
		// is dropped.
		admin.send(41, "Lobby", "admin", null, null, boese);
		assertEquals(TestServer.webUrl + "bann.html", w.expect(667).sP2);
		Conn w2 = Conn.login("uid-neu");
		w2.send(33, "Lobby", "boese", null, "", null);
		assertEquals("INFO_7", w2.expect(17).sP2);
		Conn w3 = new Conn();
		w3.send(700, null, null, null, "uid-boese", null);
		assertTrue(w3.dropped());

		Conn x = Conn.login("uid-x");
		xMember xm = x.enter("Lobby", "xaver");
		// 903 with a connection id ends that connection when the admin sends it, but not when the
		// helper does; 902 does the same by uid.
		h.send(903, null, null, xm.cID, null, null);
		h.sync();
		assertNotNull(thread(xm.cID));
		admin.send(903, null, null, xm.cID, null, null);
		assertTrue(x.dropped());
		Conn y = Conn.login("uid-y");
		admin.send(902, null, null, "uid-y", null, null);
		assertTrue(y.dropped());
		admin.close();
		h.close();
	}

	@Test
	public void mailIsStoredReadAndSentBySmtp() throws Exception {
		int port;
		// Binding port 0 and closing again finds a free port for GreenMail; mail.smtp.port is then
		// set to it for mail sent from this JVM.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", "smtp"))
				.withConfiguration(com.icegreen.greenmail.configuration.GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		System.setProperty("mail.smtp.port", "" + port);
		try {
			Conn admin = loginRegistered("admin", "Plauderecke");
			Conn s = Conn.login("uid-sender");
			s.enter("Plauderecke", "sender");
			// An unknown recipient is reported back with 13; a known one gets 313 mentioning /rma,
			// one file in its new-mail folder, and an email to admin@localhost.
			s.send(new xCO() {{ c = 150; user = "sender"; sP3 = "niemand"; sP2 = "x"; }});
			assertTrue(s.expect(13).sP2.contains("niemand"));
			s.send(new xCO() {{ c = 150; user = "helga"; sP3 = "admin"; sP2 = "Hallo Admin"; }});
			assertTrue(admin.expect(313).sP2.contains("/rma"));
			File newDir = new File(TestServer.root, "register/usermessages/new/admin");
			assertEquals(1, newDir.list().length);
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());

			// 316 with an empty sP3 reports new messages; 314 delivers the header and then the
			// text and moves the file from new to old; 316 with "1" then reports none.
			admin.send(316, null, null, "", null, null);
			assertTrue(admin.expect(313).sP2.contains("neue Nachrichten"));
			admin.send(314, null, null, null, null, null);
			assertTrue(admin.expect(313).sP2.contains("sender"));
			assertEquals("<blue>Hallo Admin", admin.expect(313).sP2);
			assertEquals(0, newDir.list().length);
			assertEquals(1, new File(TestServer.root, "register/usermessages/old/admin").list().length);
			admin.send(316, null, null, "1", null, null);
			assertTrue(admin.expect(313).sP2.contains("keine"));
			admin.close();
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void imagesAndFilesGoToTheRoom() throws Exception {
		Conn a = Conn.login("uid-bilder");
		a.enter("Plauderecke", "maler");
		xCO co = new xCO();
		co.c = 800;
		co.room = "Plauderecke";
		co.user = "maler";
		co.sP1 = "bild.png";
		co.b = new byte[] { 1, 2, 3 };
		a.send(co);
		// The 801 reply holds a URL under files/ ending in the original name, and the stored bytes
		// must match the ones sent.
		String url = a.expect(801).sP1;
		assertTrue(url.startsWith(TestServer.webUrl + "files/") && url.endsWith("/bild.png"));
		File stored = new File(TestServer.web, url.substring(TestServer.webUrl.length()));
		assertArrayEquals(co.b, java.nio.file.Files.readAllBytes(stored.toPath()));
		// A name climbing out with ../ gets no 801 and leaves no boese.png in the web folder.
		co.sP1 = "../../boese.png";
		a.send(co);
		// 807 posts a file link to the room as text 2, with size 3 taken from the byte count.
		co.c = 807;
		co.sP1 = "text.txt";
		a.send(co);
		xCO link = a.expect(2);
		assertTrue(link.sP2.startsWith("filetransfer://3/" + TestServer.webUrl + "files/"));
		assertTrue(a.none(801, 300));
		assertFalse(new File(TestServer.web, "boese.png").exists());
	}

	@Test
	public void webcamRelay() throws Exception {
		Conn cam = Conn.login("uid-cam");
		xMember camMember = cam.enter("Lobby", "kamera");
		Conn view = Conn.login("uid-view");
		xMember viewer = view.enter("Lobby", "gucker");
		// 707 with "1" sends 711 to viewers; a frame sent with 708 is fetched with 709 and comes
		// back as 710 with sP1 "0", the frame's sP2 and its bytes.
		cam.send(707, "Lobby", "kamera", null, "1", null);
		xCO st = view.expect(711);
		assertEquals(camMember.cID, st.sP3);
		xCO frame = new xCO();
		frame.c = 708;
		frame.b = new byte[] { 9, 8, 7 };
		frame.sP2 = "500";
		cam.send(frame);
		cam.sync();
		view.send(709, null, null, null, null, camMember);
		xCO img = view.expect(710);
		assertEquals("0", img.sP1);
		assertEquals("500", img.sP2);
		assertArrayEquals(frame.b, img.b);
		// Asking again with the last frame's sP3 gets no 710 within 300 ms.
		xCO same = new xCO();
		same.c = 709;
		same.o = camMember;
		same.sP3 = img.sP3;
		view.send(same);
		assertTrue(view.none(710, 300));

		// A frame with sP1 set needs that value from the viewer: without it the reply's sP1 is
		// "2", and with it "0".
		frame.sP1 = "geheim";
		cam.send(frame);
		cam.sync();
		view.send(709, null, null, null, null, camMember);
		assertEquals("2", view.expect(710).sP1);
		view.send(709, null, null, "geheim", null, camMember);
		assertEquals("0", view.expect(710).sP1);

		// 804 and 805 from a viewer reach the camera owner as 814 and 815 carrying the viewer.
		view.send(804, null, null, null, null, camMember);
		assertEquals("gucker", ((xMember) cam.expect(814).o).aktNick);
		view.send(805, null, null, null, null, camMember);
		assertEquals(viewer.cID, ((xMember) cam.expect(815).o).cID);

		// After 707 with "0", a fetch is answered with sP1 "1".
		cam.send(707, "Lobby", "kamera", null, "0", null);
		cam.sync();
		view.send(709, null, null, null, null, camMember);
		assertEquals("1", view.expect(710).sP1);
	}

	@Test
	public void logsAndPing() throws Exception {
		Conn a = Conn.login("uid-log");
		a.enter("Plauderecke", "schreiber");
		a.send(1, "Plauderecke", "schreiber", null, "ins <b>Log</b>", null);
		// 850 is answered by 4; the pause leaves time for the log files to be written before they
		// are read.
		a.send(850, null, null, null, null, null);
		a.expect(4);
		Thread.sleep(800);
		// Logs sit in a folder named by the day as ddMMyyyy, and room text is expected with its
		// HTML escaped.
		File dir = new File(TestServer.root, "logs/" + new java.text.SimpleDateFormat("ddMMyyyy").format(new java.util.Date()));
		String log = new String(java.nio.file.Files.readAllBytes(new File(dir, "roomtextPlauderecke.log").toPath()), "UTF-8");
		assertTrue(log.contains("ins &lt;b&gt;Log&lt;/b&gt;"));
		assertTrue(new File(dir, "roomentry.log").exists());
	}

	@Test
	public void stopFileStopsTheStartedServer() throws Exception {
		// Copies only the files of the home folder into a new one and writes a free port into
		// server.xml, so the child process does not clash with the in-process server.
		File home = new File(TestServer.root, "stoptest/tchat");
		home.mkdirs();
		for (File f : TestServer.home.listFiles()) {
			if (f.isFile()) java.nio.file.Files.copy(f.toPath(), new File(home, f.getName()).toPath());
		}
		int port;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File xml = new File(home, "server.xml");
		String props = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8");
		java.nio.file.Files.write(xml.toPath(), props.replaceAll("<port>\\d+", "<port>" + port).getBytes("UTF-8"));
		// The child runs Server's main with the test class path and tchat.home pointing at the
		// copy, and its output goes to a log file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtchat.home=" + home,
				"-cp", System.getProperty("java.class.path"), "tChat.server.Server").redirectErrorStream(true)
				.redirectOutput(new File(TestServer.root, "stoptest.log")).start();
		try {
			Thread.sleep(1500);
			assertTrue(p.isAlive());
			// Creating stopServer.txt must end the process within 10 seconds and the file is
			// expected to be deleted; destroyForcibly in finally ends the process if it has not
			// stopped.
			new File(home, "stopServer.txt").createNewFile();
			assertTrue(p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
			assertFalse(new File(home, "stopServer.txt").exists());
		} finally {
			p.destroyForcibly();
		}
	}
}
