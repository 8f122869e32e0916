/*
 * Chat server: the constructor reads XML settings from the tchat.home folder, builds groups,
 * members, smileys, replacements, rooms and client settings, then accepts sockets until the server
 * socket closes, wrapping each in a ServerThread kept in the static sThreads. Lookups, room and
 * member changes, bans and messages act on these lists, and connections are found by cID, a
 * counter string given at accept. aktServer lets static helpers such as closeServer and
 * writeUserLineCount reach the running instance. The room display arrays are rebuilt by
 * createSendRoomList whenever rooms change.
 */
package tChat.server;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tChat.Xcp;
import tChat.msg;
import tChat.xCO;
import tChat.xColorScheme;
import tChat.xGroup;
import tChat.xMember;
import tChat.xMenu;
import tChat.xReplaceString;
import tChat.xRoomSender;
import tChat.xRplWord;
import tChat.xSmiley;

/**
 * Der Chatserver: laedt die Einstellungen aus tchat.home, nimmt Verbindungen auf xP.port an und
 * haelt Raeume, Gruppen, registrierte Mitglieder, Smileys, Ersetzungen und Banns.
 * Der Konstruktor laeuft, bis der Server geschlossen wird.
 */
public class Server {

	/**
	 * Static so closeServer, countUser and writeUserLineCount reach connections without an
	 * instance. Loops over it run from the end, so removing the current entry inside the loop does
	 * not skip the next one.
	 */
	public static Vector sThreads = new Vector();
	public static int maxChatUsers = 25;
	public static Xcp xCp = new Xcp();
	/**
	 * Set first thing in the constructor; the static helpers do nothing while it is null.
	 */
	static Server aktServer = null;

	public String Version = msg.versionString;
	public String tChatHome = "";
	public xServerProps xP;
	public adminMels adMels;

	public Vector rooms = new Vector();
	public ArrayList groups = new ArrayList();
	public ArrayList members = new ArrayList();
	public ArrayList rplWordList = new ArrayList();
	public ArrayList bannedList = new ArrayList();
	public Object[] smileys = new Object[0];

	/**
	 * Rebuilt together by createSendRoomList: non-private rooms, private rooms, and all rooms.
	 */
	public Object[] sendRoomList = null;
	public Object[] sendRoomListChatnapping = null;
	public Object[] sendRoomListAll = null;

	public long inBytes = 0;
	public long outBytes = 0;

	public Vector logCommandsList = new Vector();
	public Vector logConnectsList = new Vector();
	public Vector logBannsList = new Vector();
	public Vector logKicksList = new Vector();
	public Vector logRemovesList = new Vector();
	public Vector logRoomEntryList = new Vector();
	public Vector logMessagesList = new Vector();
	public Vector logRoomTextList = new Vector();
	public Vector logRoomCreationList = new Vector();

	ServerSocket serverSocket = null;
	LoggerThread logger = null;
	int roomIndex = 0;
	/**
	 * Raised once per accepted socket, so the first connection's cID is "1".
	 */
	int cIDCounter = 0;

	static final xXMLSupport xmlHelper = new xXMLSupport();
	static final xReplaceString replacer = new xReplaceString();

	public static void main(String[] args) {
		new serverStarterThread();
	}

	public Server() {
		aktServer = this;
		System.out.println(msg.startupString);
		String path = System.getProperty("tchat.home");
		// Backslashes become slashes and a slash is appended, so C:\chat\conf becomes
		// C:/chat/conf/ and file names can simply be appended; unset gives "" and files are read
		// from the working directory.
		tChatHome = path == null ? "" : replacer.Tok(path, "\\", "/");
		if (tChatHome.length() > 0 && !tChatHome.endsWith("/")) tChatHome += "/";

		xP = new xServerProps();
		adMels = new adminMels();
		maxChatUsers = xP.maxMembers;
		// Groups must be read before members, because each member's adminLevel is looked up by
		// group name in groups.
		groups = readList("groups.xml", xGroup.class);
		members = readList("members.xml", xMember.class);
		for (int i = 0; i < members.size(); i++) {
			xMember m = (xMember) members.get(i);
			m.adminLevel = getAdminLevel(m.group);
			m.aktNick = m.name;
		}
		smileys = readList("smileys.xml", xSmiley.class).toArray();
		createReplacer();
		createRooms();
		createClientProps();

		try {
			// accept blocks until a client connects; closeServer closing this socket from another
			// thread ends the loop with an exception, which is then not printed.
			serverSocket = new ServerSocket(xP.port);
			System.out.println("tChat Server gestartet auf Port " + xP.port);
			new ThreadChecker(sThreads, this);
			logger = new LoggerThread(this);
			while (!serverSocket.isClosed()) {
				Socket socket = serverSocket.accept();
				cIDCounter++;
				sThreads.add(new ServerThread(socket, this, "" + cIDCounter));
			}
		} catch (Exception e) {
			if (serverSocket == null || !serverSocket.isClosed()) e.printStackTrace();
		}
	}

	/*--- Einstellungen laden ------------------------------------------------------*/

	//
	// liest die Elemente unter der Wurzel einer Datei in tchat.home als Objekte der Klasse c
	//
	final ArrayList readList(String fileName, Class c) {
		// Each element child of the root becomes a new instance of c, which needs an accessible
		// no-argument constructor, filled by fill; a missing file gives an empty list, and an
		// element whose instance cannot be made is printed and skipped while the rest are kept.
		ArrayList result = new ArrayList();
		Node root = getRoot(fileName);
		if (root == null) return result;
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			try {
				Object o = c.newInstance();
				fill(o, nodes.item(i));
				result.add(o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	final Node getRoot(String fileName) {
		Document doc = xmlHelper.getXMLFileDocumentStrpWS(tChatHome + fileName);
		return doc == null ? null : doc.getDocumentElement();
	}

	//
	// setzt die oeffentlichen Felder von o nach den gleichnamigen Kindelementen von node
	//
	static final void fill(Object o, Node node) {
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			try {
				// Element names must match a public field exactly, since getField is
				// case-sensitive: <adminLevel>3</adminLevel> sets adminLevel to 3. Only int,
				// boolean, String and Color fields are set; other types are passed over.
				Field f = o.getClass().getField(n.getNodeName());
				String text = replacer.RestoreEntity(xXMLSupport.getNodeText(n)).trim();
				Class t = f.getType();
				if (t == int.class) f.setInt(o, Integer.parseInt(text));
				else if (t == boolean.class) f.setBoolean(o, xXMLSupport.getNodeBoolean(n));
				else if (t == String.class) f.set(o, text);
				else if (t == Color.class) f.set(o, Color.decode(text));
			} catch (NoSuchFieldException e) {
				// Elemente ohne gleichnamiges Feld werden vom Aufrufer gelesen
			} catch (Exception e) {
				// A bad value, such as "x" for an int field, is printed and that field keeps its
				// old value; the remaining children are still read.
				e.printStackTrace();
			}
		}
	}

	//
	// Einstellungen fuer die Clients (c 6) aus client.xml
	//
	public final synchronized void createClientProps() {
		// Two layers: fill sets xCp's own matching fields from the root's children, then the loop
		// collects colorScheme, customMenu and userMenu children, names matched ignoring case,
		// into the static lists on Xcp.
		Node root = getRoot("client.xml");
		if (root == null) return;
		fill(xCp, root);
		ArrayList schemes = new ArrayList();
		ArrayList customMenu = new ArrayList();
		ArrayList userMenu = new ArrayList();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			String name = n.getNodeName();
			if (name.compareToIgnoreCase("colorScheme") == 0) {
				xColorScheme cs = new xColorScheme();
				fill(cs, n);
				schemes.add(cs);
			} else if (name.compareToIgnoreCase("customMenu") == 0 || name.compareToIgnoreCase("userMenu") == 0) {
				xMenu menu = new xMenu();
				fill(menu, n);
				(name.compareToIgnoreCase("userMenu") == 0 ? userMenu : customMenu).add(menu);
			}
		}
		Xcp.colorSchemes = schemes;
		// The first scheme in the file becomes the current one; with none, a default scheme is set
		// so aktColScheme is not left null.
		Xcp.aktColScheme = schemes.size() > 0 ? (xColorScheme) schemes.get(0) : new xColorScheme();
		Xcp.customMenu = customMenu.toArray();
		Xcp.userMenu = userMenu.toArray();
	}

	public final void createReplacer() {
		rplWordList = readList("replacer.xml", xRplWord.class);
	}

	//
	// Raeume aus rooms.xml, die noch nicht bestehen, anlegen
	//
	public final synchronized void createRooms() {
		// A room whose name already exists, ignoring case, keeps its current object and members;
		// only new names are added, so calling this again picks up additions without disturbing
		// open rooms.
		ArrayList list = readList("rooms.xml", xRoom.class);
		boolean changed = false;
		for (int i = 0; i < list.size(); i++) {
			xRoom room = (xRoom) list.get(i);
			if (getRoom(room.name) == null) {
				rooms.add(room);
				changed = true;
			}
		}
		if (changed) createSendRoomList();
	}

	//
	// Raumlisten fuer die Anzeige: 0 die oeffentlichen, 1 die privaten, 2 alle Raeume
	//
	public final synchronized void createSendRoomList() {
		// Each room's display fields are copied into a fresh xRoomSender, so the arrays hold
		// copies, not the rooms. A room lands in exactly one of the first two arrays and in the
		// third.
		ArrayList normal = new ArrayList();
		ArrayList chatnapping = new ArrayList();
		ArrayList all = new ArrayList();
		for (int i = 0; i < rooms.size(); i++) {
			xRoom r = (xRoom) rooms.get(i);
			xRoomSender rs = new xRoomSender();
			rs.name = r.name;
			rs.description = r.description;
			rs.colorScheme = r.colorScheme;
			rs.welcomeMessage = r.welcomeMessage;
			rs.roomType = r.roomType;
			rs.isProtected = r.isProtected;
			rs.password = r.password;
			rs.creator = r.creator;
			rs.urlImages = r.urlImages;
			rs.fileImages = r.fileImages;
			rs.fileSend = r.fileSend;
			rs.badWords = r.badWords;
			rs.badWordReplacer = r.badWordReplacer;
			rs.isAllwaysVisible = r.isAllwaysVisible;
			(r.isPrivate ? chatnapping : normal).add(rs);
			all.add(rs);
		}
		sendRoomList = normal.toArray();
		sendRoomListChatnapping = chatnapping.toArray();
		sendRoomListAll = all.toArray();
	}

	//
	// neue Raumlisten an alle Verbindungen
	//
	public final void updateRoomLists() {
		// Rebuilds first, then resends to each connection its current list; a connection whose
		// send fails is skipped so the others still get it.
		createSendRoomList();
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			try {
				ServerThread st = (ServerThread) sThreads.get(i);
				st.sendRoomList(st.aktSendRooms);
			} catch (Exception e) {
			}
		}
	}

	/*--- Suche ------------------------------------------------------------------*/

	public final xRoom getRoom(String name) {
		// Names compare ignoring case, so "Lobby" and "lobby" are the same room; chkCreateRoom
		// relies on this to refuse such a second room.
		for (int i = 0; i < rooms.size(); i++) {
			xRoom r = (xRoom) rooms.get(i);
			if (r.name.compareToIgnoreCase(name) == 0) return r;
		}
		return null;
	}

	public final xGroup getGroup(String name) {
		// The null check sits in the loop condition, so a null name returns null without scanning;
		// unknown names give level 0 in getAdminLevel.
		for (int i = 0; name != null && i < groups.size(); i++) {
			xGroup g = (xGroup) groups.get(i);
			if (g.name.compareToIgnoreCase(name) == 0) return g;
		}
		return null;
	}

	public final int getAdminLevel(String groupName) {
		xGroup g = getGroup(groupName);
		return g == null ? 0 : g.adminLevel;
	}

	public final xMember getMemberFromMembers(String name) {
		for (int i = 0; name != null && i < members.size(); i++) {
			xMember m = (xMember) members.get(i);
			if (m.name.compareToIgnoreCase(name) == 0) return m;
		}
		return null;
	}

	/**
	 * The stored password is compared as it is unless passwordEncryption is MD5 in any case; then
	 * the given password's UTF-8 bytes are hashed to lowercase hex first. The final compareTo is
	 * case-sensitive, unlike the name lookups.
	 */
	public final boolean chkMemberPassword(String name, String password) {
		xMember m = getMemberFromMembers(name);
		if (m == null || password == null) return false;
		String pw = password;
		if (m.passwordEncryption.compareToIgnoreCase("MD5") == 0) {
			try {
				StringBuffer sb = new StringBuffer();
				byte[] d = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
				// 0x100 | b forces three hex digits and substring(1) drops the leading 1 while
				// keeping a leading zero: byte 0x0a gives "10a", then "0a".
				for (int i = 0; i < d.length; i++) sb.append(Integer.toHexString(0x100 | (d[i] & 0xff)).substring(1));
				pw = sb.toString();
			} catch (Exception e) {
				return false;
			}
		}
		return m.password.compareTo(pw) == 0;
	}

	public final ServerThread getServerThreadBycID(String cID) {
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			ServerThread st = (ServerThread) sThreads.get(i);
			if (st.cID.compareToIgnoreCase(cID) == 0) return st;
		}
		return null;
	}

	public final xMember getMemberBycID(String cID) {
		ServerThread st = getServerThreadBycID(cID);
		return st == null ? null : st.member;
	}

	public final xMember getMemberFromThreads(String name) {
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			xMember m = ((ServerThread) sThreads.get(i)).member;
			// Matches the registered name or the current nick, both ignoring case; connections
			// without a member are passed over.
			if (m != null && (m.name.compareToIgnoreCase(name) == 0 || m.aktNick.compareToIgnoreCase(name) == 0)) return m;
		}
		return null;
	}

	public final xMember getMemberByRoomName(String roomName, String name) {
		xRoom room = getRoom(roomName);
		for (int i = 0; room != null && i < room.cMembers.size(); i++) {
			xMember m = (xMember) room.cMembers.get(i);
			if (m.name.compareToIgnoreCase(name) == 0 || m.aktNick.compareToIgnoreCase(name) == 0) return m;
		}
		return null;
	}

	public final xMember getMemberByRoomNick(String roomName, String nick) {
		xRoom room = getRoom(roomName);
		for (int i = 0; room != null && i < room.cMembers.size(); i++) {
			xMember m = (xMember) room.cMembers.get(i);
			if (m.aktNick.compareToIgnoreCase(nick) == 0) return m;
		}
		return null;
	}

	//
	// Zahl der Benutzer, die einen Raum betreten oder sich angemeldet haben
	//
	public static final int countUser() {
		int count = 0;
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			if (((ServerThread) sThreads.get(i)).member != null) count++;
		}
		return count;
	}

	public final synchronized int getNewRoomIndex() {
		// Synchronized so two callers never get the same index; the first call returns 1.
		return ++roomIndex;
	}

	/*--- Raeume und Mitglieder ----------------------------------------------------*/

	//
	// 0: Raum angelegt, 1: Raum besteht schon
	//
	public final synchronized int chkCreateRoom(String roomName, xMember owner, boolean isPrivate) {
		// Synchronized so the check and the add cannot interleave with another create of the same
		// name; the new room uses xP.maxMembers as its limit and the owner's name as creator, and
		// the display lists are rebuilt at once.
		if (getRoom(roomName) != null) return 1;
		rooms.add(new xRoom(roomName, "", xP.maxMembers, true, owner, isPrivate, null, true, true, true, owner.name));
		createSendRoomList();
		return 0;
	}

	public final void sendRoomClosed(xRoom room) {
		// A member whose send throws is skipped, so the others are still told.
		for (int i = room.cMembers.size() - 1; i >= 0; i--) {
			try {
				((ServerThread) ((xMember) room.cMembers.get(i)).serverThread).sendRoomClosed(room.name);
			} catch (Exception e) {
			}
		}
	}

	public final void sendRoomUserLeft(xRoom room, String user) {
		for (int i = room.cMembers.size() - 1; i >= 0; i--) {
			try {
				xCO co = new xCO();
				co.c = 3;
				co.room = room.name;
				co.user = user;
				((ServerThread) ((xMember) room.cMembers.get(i)).serverThread).SCO(co);
			} catch (Exception e) {
			}
		}
	}

	//
	// ein Mitglied aus einem Raum nehmen; der Entfernte bekommt den Raum geschlossen
	//
	public final void removeRoomMember(String roomName, String cID) {
		// roomName must name an existing room. The removed member is told the room is closed, then
		// those still inside are told the nick that left.
		xRoom room = getRoom(roomName);
		for (int i = room.cMembers.size() - 1; i >= 0; i--) {
			xMember m = (xMember) room.cMembers.get(i);
			if (m.cID.compareToIgnoreCase(cID) == 0) {
				room.cMembers.remove(m);
				((ServerThread) m.serverThread).sendRoomClosed(room.name);
				sendRoomUserLeft(room, m.aktNick);
			}
		}
	}

	//
	// alle Raumeintraege einer Verbindung entfernen; Raeume, die ihr gehoeren, werden geschlossen
	//
	public final synchronized void removeMemberBycID(String cID) {
		// Client-created rooms owned by this connection are closed for their members and dropped;
		// from other rooms only its entries are removed and the rest told. Room lists are resent
		// only when a room was dropped.
		boolean closed = false;
		for (int r = rooms.size() - 1; r >= 0; r--) {
			xRoom room = (xRoom) rooms.get(r);
			if (room.isClientRoom && room.owner != null && room.owner.cID.compareToIgnoreCase(cID) == 0) {
				sendRoomClosed(room);
				rooms.remove(room);
				closed = true;
				continue;
			}
			for (int i = room.cMembers.size() - 1; i >= 0; i--) {
				xMember m = (xMember) room.cMembers.get(i);
				if (m.cID.compareToIgnoreCase(cID) == 0) {
					room.cMembers.remove(m);
					sendRoomUserLeft(room, m.aktNick);
				}
			}
		}
		if (closed) updateRoomLists();
	}

	//
	// eine Verbindung beenden
	//
	public final void removeMember(String cID) {
		// Room entries go first so other users are told; the connection then leaves sThreads, so
		// lookups no longer find it, before its socket is closed. Without a thread for the cID
		// only the room entries are removed.
		removeMemberBycID(cID);
		ServerThread st = getServerThreadBycID(cID);
		if (st == null) return;
		sThreads.remove(st);
		writeUserLineCount(st);
		st.quit = true;
		try {
			// was noch in der Warteschlange steht (z.B. die Kick-URL), geht vorher hinaus
			for (int i = 0; i < 50 && st.cmdList.size() > 0; i++) Thread.sleep(20);
			// Up to 50 polls of 20 ms, about one second, for the queue to drain, then 50 ms more
			// before the socket closes.
			Thread.sleep(50);
			st.socket.close();
		} catch (Exception e) {
		}
	}

	//
	// andere Verbindungen mit diesem Namen beenden (Anmeldung an anderer Stelle)
	//
	public final void removeMemberByName(String name) {
		// Each connection with that registered name is ended, whatever its nick.
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			ServerThread st = (ServerThread) sThreads.get(i);
			if (st.member != null && st.member.name.compareToIgnoreCase(name) == 0) removeMember(st.cID);
		}
	}

	public final void bannMember(String cID) {
		ServerThread st = getServerThreadBycID(cID);
		if (st == null) return;
		// Both the member name and the connection's uID are recorded, so isBanned and nameIsBanned
		// can later refuse either.
		bannedList.add(new xBanned(st.member == null ? "" : st.member.name, st.uID == null ? "" : st.uID));
		removeMember(cID);
	}

	public final boolean isBanned(String uID) {
		for (int i = 0; uID != null && i < bannedList.size(); i++) {
			if (((xBanned) bannedList.get(i)).uID.compareToIgnoreCase(uID) == 0) return true;
		}
		return false;
	}

	public final boolean nameIsBanned(String name) {
		for (int i = 0; name != null && i < bannedList.size(); i++) {
			if (((xBanned) bannedList.get(i)).name.compareToIgnoreCase(name) == 0) return true;
		}
		return false;
	}

	/*--- Nachrichten ------------------------------------------------------------*/

	public final void sendInfoToUser(String name, String text) {
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			ServerThread st = (ServerThread) sThreads.get(i);
			if (st.member != null && st.member.name.compareToIgnoreCase(name) == 0) {
				xCO co = new xCO();
				co.c = 313;
				co.sP2 = text;
				st.SCO(co);
			}
		}
	}

	//
	// Mail in register/usermessages/new/<name>/<zeit>.mail ablegen: erste Zeile der Absender
	//
	public final void writeMail(String sender, String name, String text) {
		// The folder name comes from makeFileName, so "a/b" becomes "a_b", and the file name is
		// the current time in milliseconds. A failed write is printed but does not stop the e-mail
		// below.
		String dir = tChatHome.substring(0, tChatHome.length() - 6) + "register/usermessages/new/" + replacer.makeFileName(name) + "/";
		try {
			new File(dir).mkdirs();
			FileWriter fw = new FileWriter(dir + new Date().getTime() + ".mail");
			fw.write(sender + "\n" + text + "\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		xMember m = getMemberFromMembers(name);
		// E-mail goes only to registered members who enabled sendMail and have a non-empty
		// address.
		if (m != null && m.sendMail && m.email != null && m.email.length() > 0) {
			new xSendMail().postMail(xP.senderEmail, m.email, msg.chatName + ": Nachricht von " + sender, text,
					xP.emailServer, xP.emailAccount, xP.emailPassword, xP.emailAuthReq);
		}
	}

	//
	// Zeilenzahl einer beendeten Verbindung an linecount.log in tchat.home anhaengen
	//
	public static final void writeUserLineCount(ServerThread st) {
		// Nothing is written without a member, with no lines, or before a Server exists; a member
		// with 12 lines appends "name;12", and lineCount is reset so a second call adds nothing.
		if (st.member == null || st.member.lineCount <= 0 || aktServer == null) return;
		try {
			FileWriter fw = new FileWriter(aktServer.tChatHome + "linecount.log", true);
			fw.write(st.member.name + ";" + st.member.lineCount + "\n");
			fw.close();
			st.member.lineCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*--- Ende ------------------------------------------------------------------*/

	public static final void closeServer() {
		Server s = aktServer;
		if (s == null) return;
		try {
			// Closing the socket makes the constructor's blocked accept throw, ending its loop;
			// then each remaining connection is ended through removeMember.
			s.serverSocket.close();
		} catch (Exception e) {
		}
		if (s.logger != null) s.logger.stopIt();
		for (int i = sThreads.size() - 1; i >= 0; i--) {
			s.removeMember(((ServerThread) sThreads.get(i)).cID);
		}
	}

	public final void doExit() {
		// Connections are ended before the JVM exits.
		closeServer();
		System.exit(0);
	}
}
