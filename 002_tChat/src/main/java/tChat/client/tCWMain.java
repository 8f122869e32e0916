/*
 * Runs the chat client's main window. It connects to the server, shows the room list and the
 * members of the selected room, and takes the name and profile used to enter rooms. Outgoing
 * commands are built as xCO objects by cmd, stamped by SCO and appended to cmdList;
 * addRemoveCmd(false, ...) hands back the oldest one. Public handler methods take server replies
 * and either update the main lists or route text, members and status to the open room windows
 * (tCW) kept in rooms. A 20-second Swing timer checks the receiving thread and refreshes the user
 * count, room list and members. The fields pendingRoom, pendingCreate and pwSent carry a room
 * entry across a password round trip.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import tChat.Xcp;
import tChat.msg;
import tChat.xCO;
import tChat.xColorScheme;
import tChat.xGroup;
import tChat.xMember;
import tChat.xReplaceString;
import tChat.xRoomSender;
import tChat.xRplWord;
import tChat.xSmiley;
import tChat.xSupport;
import tChat.webcam.xFrameGrabber;
import tChat.webcam.xFrameViewer;

/*
 * Hauptfenster: Verbindung zum Server, Raumliste, Mitglieder des gewaehlten Raums,
 * Anmeldung mit Name und Profil. Die Raumfenster (tCW) haengen an diesem Fenster.
 */

public class tCWMain extends JFrame implements MouseListener,ComponentListener,WindowListener,ListSelectionListener,ActionListener {

    /**
     * Green used for info lines, search results and server info written into room windows.
     */
    public static Color infoColor = new Color(0,128,0);
    public static Color adminColor = Color.red;
    /**
     * Static counters shared by every instance; readURL adds each downloaded chunk to inBytes, and
     * setTransferBytes shows the sum.
     */
    public static long inBytes = 0;
    public static long outBytes = 0;
    public static Image webcamImage = null;
    public static Image webcamImagePass = null;
    /**
     * Cache for getUserImage, keyed by image URL. It holds an ImageIcon, or "" for a URL that
     * failed, so a failed URL is not fetched again.
     */
    static Hashtable userImages = new Hashtable();
    static final xReplaceString rpl = new xReplaceString();

    public Socket soc = null;
    public tChat_2 applet = null;
    ClientThread ct = null;
    ClientSenderThread cst = null;
    /**
     * FIFO of outgoing commands. Every access goes through addRemoveCmd under this object's lock:
     * commands are appended at the end and taken from index 0.
     */
    Vector cmdList = new Vector();

    public int zipMode = 0;
    /**
     * Set while setRoomList rebuilds roomModel, so that valueChanged ignores the selection events
     * the rebuild causes and does not request members for each of them.
     */
    public boolean noMsg = false;
    public boolean isInit = false;
    /**
     * Open room windows (tCW). getRoom finds them by name, ignoring case.
     */
    public ArrayList rooms = new ArrayList();
    public ArrayList groups = new ArrayList();
    /**
     * Open webcam viewers (xFrameViewer). setWebcamImage matches them by member cID, and
     * viewWebcam matches them by member name.
     */
    public ArrayList webcamList = new ArrayList();
    /**
     * Members reported as viewing this user's webcam; webcamViewerListFrame is refreshed after
     * each change.
     */
    public ArrayList webcamViewerList = new ArrayList();
    public xFrameViewerList webcamViewerListFrame = null;
    public xFrameGrabber webcamGrabber = null;
    public xMember member = null;
    /**
     * Empty until setcID runs. SCO copies the value current at queue time, so the two commands
     * queued in the constructor carry "".
     */
    public String cID = "";
    /**
     * Built from the current millis followed by a random 0..99999 with no separator; for example,
     * millis 123456 and random 789 give "123456789".
     */
    public String uID = "";
    public String defTextColor = "";
    public byte[] enterSound = null;
    public byte[] exitSound = null;
    xSmiley[] smileys = new xSmiley[0];
    ArrayList rplWords = new ArrayList();
    /**
     * Ignored nicks, stored lower-cased; isIgnored lower-cases its argument before the lookup.
     */
    ArrayList ignored = new ArrayList();
    public xMemberList xMl = new xMemberList();
    xFileTransferThread fileTransfer = null;
    xLogmanager logManager = null;
    JFrame helpWindow = null;
    urlReloader helpReloader = null;
    Timer timer = null;

    /* Optionen der Raumfenster, fuer alle Raeume gleich */
    public boolean optAudio = Xcp.audioMsg;
    public boolean optEnterMsg = true;
    public boolean optPostTime = false;
    public boolean optShowIcons = true;
    /**
     * When false, queryPrivateChat refuses every private chat request without asking the user.
     */
    public boolean optAccPrivate = true;

    /* Anmeldung in Arbeit: Raum, fuer den ein Passwort abgefragt wurde */
    String pendingRoom = null;
    /**
     * Whether the pending entry was a room creation (code 34) or a join (code 33), so setMember
     * can replay the same request after a password.
     */
    boolean pendingCreate = false;
    /**
     * True from sendPassword until setMember continues the entry; setInfo, enterRoom and showError
     * reset it.
     */
    boolean pwSent = false;
    /**
     * Limits the applet's preset password to one automatic attempt; later prompts ask the user.
     */
    boolean uPasswordTried = false;
    /**
     * Keeps the connection-lost error to a single dialog, whether the constructor or the timer
     * detects the problem.
     */
    boolean lostShown = false;
    /**
     * Set when the applet supplies both a name and a non-empty room; setRoomList selects that room
     * and joins it once it appears in the list.
     */
    boolean autoJoin = false;

    JLabel welcome = new JLabel();
    JLabel nameLabel = new JLabel(msg.labelName);
    JLabel profileLabel = new JLabel(msg.labelProfile);
    JLabel roomLabel = new JLabel(msg.room);
    JLabel personLabel = new JLabel(msg.person);
    JLabel countLabel = new JLabel();
    JLabel inLabel = new JLabel("in");
    JLabel outLabel = new JLabel("out");
    JLabel bytesLabel = new JLabel();
    JLabel infoLabel = new JLabel();
    public xTF nameField = new xTF();
    public xTF profileField = new xTF();

    DefaultListModel roomModel = new DefaultListModel();
    DefaultListModel memberModel = new DefaultListModel();
    public JList listRooms = new JList(roomModel);
    public JList listMembers = new JList(memberModel);
    JScrollPane spRooms = new JScrollPane(listRooms);
    JScrollPane spMembers = new JScrollPane(listMembers);
    /**
     * Renderer for the main member list; readMainRoomMembers tells it which room is shown and
     * which member is this user.
     */
    memberListCellRenderer mainRenderer = new memberListCellRenderer();

    xLinkLabel join = new xLinkLabel(msg.joinRoom);
    xLinkLabel newRoom = new xLinkLabel(msg.newRoom);
    xLinkLabel help = new xLinkLabel(msg.help);
    xLinkLabel info = new xLinkLabel(msg.info);
    xLinkLabel sysMsg = new xLinkLabel("Systemmeldungen");
    xLinkLabel search = new xLinkLabel(msg.searchUser);
    xLinkLabel webcam = new xLinkLabel("Webcam");
    xLinkLabel exit = new xLinkLabel(msg.exit);

    /**
     * Builds and shows the UI first, then opens the connection, so a failed connect still leaves a
     * window to show the error in. The timer's listener is this object, so every tick lands in
     * actionPerformed.
     */
    public tCWMain(String server,int port,tChat_2 applet) {
	this.applet = applet;
	uID = "" + System.currentTimeMillis() + (int)(Math.random() * 100000);
	logManager = new xLogmanager(this);
	new xLogger(logManager,logManager);

	setTitle(msg.chatName);
	// Closing only hides the frame; windowClosing shuts down the standalone client.
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	// A null layout means every component is placed by setElements, which componentResized and
	// componentShown call again.
	getContentPane().setLayout(null);
	addComponentListener(this);
	addWindowListener(this);

	welcome.setText(msg.welcomeChat);
	listRooms.setCellRenderer(new roomListCellRenderer());
	listMembers.setCellRenderer(mainRenderer);
	listRooms.addListSelectionListener(this);
	listRooms.addMouseListener(this);
	listMembers.addMouseListener(this);
	inLabel.setOpaque(true);
	outLabel.setOpaque(true);
	inLabel.setHorizontalAlignment(JLabel.CENTER);
	outLabel.setHorizontalAlignment(JLabel.CENTER);
	setTransferInBlue();
	setTransferOutBlue();

	xLinkLabel[] b = {join,newRoom,help,info,sysMsg,search,webcam,exit};
	for (int i = 0;i < b.length;i++) {
	    b[i].addMouseListener(this);
	    getContentPane().add(b[i]);
	}
	JLabel[] l = {welcome,nameLabel,profileLabel,roomLabel,personLabel,countLabel,inLabel,outLabel,bytesLabel,infoLabel};
	for (int i = 0;i < l.length;i++) {
	    getContentPane().add(l[i]);
	}
	getContentPane().add(nameField);
	getContentPane().add(profileField);
	getContentPane().add(spRooms);
	getContentPane().add(spMembers);
	// Hidden until setcID applies Xcp.webcamEnabled from the server settings.
	webcam.setVisible(false);

	if ( (applet != null) && (applet.uName != null) ) {
	    nameField.setText(applet.uName);
	    autoJoin = (applet.uRoom != null) && (applet.uRoom.length() > 0);
	}

	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Sizes the window as a percentage of the screen with a minimum. At 50% of a 1920-pixel-wide
	// screen the width is 960; at 50% of 800 it is 400, raised to 520.
	int w = Math.max(520,d.width * Xcp.mwWidthProz / 100);
	int h = Math.max(420,d.height * Xcp.mwHeightProz / 100);
	setBounds( (d.width - w) / 2, (d.height - h) / 2, w, h);
	setColors();
	setFonts();
	// The window stays hidden only when the applet parameter mainVisible equals "false", ignoring
	// case; getActiveWindow then points dialogs at a room window instead.
	if ( (applet == null) || (applet.mainVisible == null) || (applet.mainVisible.compareToIgnoreCase("false") != 0) ) {
	    setVisible(true);
	}
	// Places the components for the content pane's current size; later size changes are handled by
	// the component listener.
	setElements();

	try {
	    // Any failure here, such as an unknown host or a refused connection, skips both commands
	    // and shows the reconnect message.
	    soc = new Socket(server,port);
	    cst = new ClientSenderThread(new DataOutputStream(soc.getOutputStream()),this);
	    ct = new ClientThread(soc,this);
	    xCO co = new xCO();
	    // Code 700 carries this client's uID in sP2, and code 37 carries the local host address.
	    co.c = 700;
	    co.sP2 = uID;
	    SCO(co);
	    co = new xCO();
	    co.c = 37;
	    co.local_ip = InetAddress.getLocalHost().getHostAddress();
	    SCO(co);
	} catch (Exception e) {
	    // Marks the loss as reported, so the timer does not show the same message again.
	    lostShown = true;
	    showError(msg.reconnect);
	}

	timer = new Timer(20000,this);
	timer.start();
    }

    /* Elemente positionieren (null-Layout) */
    public void setElements() {
	int w = getContentPane().getWidth();
	int h = getContentPane().getHeight();
	// Each list column is half the width minus the three 10-pixel margins; for example, a width of
	// 600 gives 285.
	int lw = (w - 30) / 2;
	welcome.setBounds(10,5,w - 20,25);
	roomLabel.setBounds(10,30,lw,20);
	personLabel.setBounds(20 + lw,30,90,20);
	countLabel.setBounds(110 + lw,30,lw - 90,20);
	// The lists run from y=50 down to 150 pixels above the bottom, where the name, profile and
	// link rows start; a height of 400 leaves them 200 pixels tall.
	spRooms.setBounds(10,50,lw,h - 200);
	spMembers.setBounds(20 + lw,50,lw,h - 200);
	nameLabel.setBounds(10,h - 140,80,25);
	nameField.setBounds(90,h - 140,lw - 80,25);
	profileLabel.setBounds(10,h - 110,80,25);
	profileField.setBounds(90,h - 110,lw - 80,25);
	join.setBounds(20 + lw,h - 140,100,25);
	newRoom.setBounds(130 + lw,h - 140,100,25);
	search.setBounds(20 + lw,h - 110,100,25);
	webcam.setBounds(130 + lw,h - 110,100,25);
	help.setBounds(10,h - 70,70,25);
	info.setBounds(85,h - 70,60,25);
	sysMsg.setBounds(150,h - 70,140,25);
	exit.setBounds(w - 100,h - 70,90,25);
	infoLabel.setBounds(10,h - 40,w - 190,25);
	inLabel.setBounds(w - 175,h - 35,30,15);
	outLabel.setBounds(w - 140,h - 35,30,15);
	bytesLabel.setBounds(w - 105,h - 40,100,25);
    }

    public void setColors() {
	// Creates a default scheme when none is set; xMemberList.setList reads the same
	// Xcp.aktColScheme.
	if (Xcp.aktColScheme == null) {
	    Xcp.aktColScheme = new xColorScheme();
	}
	getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
	setBackground(Xcp.aktColScheme.backgroundColor);
	nameField.setBackground(Xcp.aktColScheme.fieldColor);
	profileField.setBackground(Xcp.aktColScheme.fieldColor);
	listRooms.setBackground(Xcp.aktColScheme.roomListColor);
	listMembers.setBackground(Xcp.aktColScheme.userListColor);
	repaint();
    }

    public void setFonts() {
	Font f = new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
	Font f2 = new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
	// f is the configured font, f2 a bold-italic variant for the welcome text and links, and f3 a
	// fixed 9-point font for the transfer indicators.
	Font f3 = new Font(Xcp.fFamily,Font.PLAIN,9);
	JLabel[] l = {welcome,nameLabel,profileLabel,roomLabel,personLabel,countLabel,infoLabel};
	for (int i = 0;i < l.length;i++) {
	    l[i].setFont(f);
	}
	inLabel.setFont(f3);
	outLabel.setFont(f3);
	bytesLabel.setFont(f3);
	welcome.setFont(f2);
	nameField.setFont(f);
	profileField.setFont(f);
	listRooms.setFont(f);
	listMembers.setFont(f);
	xLinkLabel[] b = {join,newRoom,help,info,sysMsg,search,webcam,exit};
	for (int i = 0;i < b.length;i++) {
	    b[i].setFont(f2);
	}
    }

    /* ---------------- Senden ---------------- */

    public final xCO addRemoveCmd(boolean add,xCO co) {
	// One lock covers both directions. add=true queues the command and returns null; add=false
	// returns the oldest command, or null when the queue is empty.
	synchronized (cmdList) {
	    if (add) {
		cmdList.add(co);
		return null;
	    }
	    if (cmdList.size() <= 0) {
		return null;
	    }
	    return (xCO)cmdList.remove(0);
	}
    }

    public final void SCO(xCO co) {
	// Mutates the passed object, so the ids are those current when the command is queued, not when
	// it is sent.
	co.cID = cID;
	co.uID = uID;
	addRemoveCmd(true,co);
    }

    final xCO cmd(int c,String room,String user,String sP2) {
	xCO co = new xCO();
	// The code is narrowed to short; every code used in this class is below 1000, so it fits.
	co.c = (short)c;
	co.room = room;
	co.user = user;
	co.sP2 = sP2;
	return co;
    }

    public void setTransferInGreen() {
	// Only the background changes; the white foreground set by the blue variant stays.
	inLabel.setBackground(Color.green);
    }

    public void setTransferInBlue() {
	inLabel.setBackground(Color.blue);
	inLabel.setForeground(Color.white);
    }

    public void setTransferOutGreen() {
	outLabel.setBackground(Color.green);
    }

    public void setTransferOutBlue() {
	outLabel.setBackground(Color.blue);
	outLabel.setForeground(Color.white);
    }

    public void setTransferBytes() {
	bytesLabel.setText( (inBytes + outBytes) + " Bytes");
	bytesLabel.setToolTipText("in: " + inBytes + " / out: " + outBytes);
    }

    /* ---------------- Befehle vom Server ---------------- */

    public void setcID(String cID) {
	// Applies the settings in a fixed order: colour scheme, title, options, UI refresh, background
	// image and sound loading, and finally the startup queries. These run after cID is stored, so
	// they carry it.
	this.cID = cID;
	/* Die Einstellungen (c 6) sind jetzt gelesen */
	if ( (applet != null) && (applet.colorscheme != null) ) {
	    // There is no break, so the last scheme whose name matches wins; if none matches, the
	    // current scheme stays.
	    for (int i = 0;i < Xcp.colorSchemes.size();i++) {
		xColorScheme cs = (xColorScheme)Xcp.colorSchemes.get(i);
		if (cs.name.compareToIgnoreCase(applet.colorscheme) == 0) {
		    Xcp.aktColScheme = cs;
		}
	    }
	}
	if ( (Xcp.windowTitle != null) && (Xcp.windowTitle.length() > 0) ) {
	    setTitle(Xcp.windowTitle);
	}
	optAudio = Xcp.audioMsg;
	optEnterMsg = Xcp.enterMsg;
	webcam.setVisible(Xcp.webcamEnabled);
	setColors();
	setFonts();
	// Runs on its own thread because getURLBytes blocks on the network; both static images stay
	// null until their downloads finish, or stay null if a download fails.
	new Thread() {
	    public void run() {
		webcamImage = loadImage(Xcp.webcamImage);
		webcamImagePass = loadImage(Xcp.webcamImagePass);
	    }
	}.start();
	if (Xcp.audioMsg) {
	    new soundLoader(this);
	}
	sendRoomListQuery();
	SCO(cmd(27,"","",""));
	SCO(cmd(46,"","",""));
	SCO(cmd(60,"","",""));
	SCO(cmd(50,"","",""));
	SCO(cmd(400,"","",""));
    }

    final void sendRoomListQuery() {
	// Code 26 with sP2 "0"; sP1 carries the applet's rooms parameter, or "" when there is none.
	xCO co = cmd(26,"","","0");
	co.sP1 = (applet != null && applet.rooms != null) ? applet.rooms : "";
	SCO(co);
    }

    public void setRoomList(Object[] o) {
	// Remembers the selected room by name, so the selection survives the model being emptied and
	// refilled.
	xRoomSender sel = (xRoomSender)listRooms.getSelectedValue();
	noMsg = true;
	roomModel.removeAllElements();
	int selIdx = -1;
	for (int i = 0;i < o.length;i++) {
	    xRoomSender r = (xRoomSender)o[i];
	    roomModel.addElement(r);
	    if ( (sel != null) && (sel.name.compareToIgnoreCase(r.name) == 0) ) {
		selIdx = i;
	    }
	    // applet is non-null here because autoJoin is only set when an applet exists. A later
	    // match in the loop overrides an earlier one, so the auto-join room wins over the previous
	    // selection.
	    if ( autoJoin && (applet.uRoom.compareToIgnoreCase(r.name) == 0) ) {
		selIdx = i;
	    }
	}
	noMsg = false;
	// A room that is still listed is reselected; if nothing was selected, the first room is. If
	// the selected room has vanished, nothing is selected; for example, with sel B and a new list
	// [A, C], there is no selection. noMsg is already false, so valueChanged reloads members.
	if (selIdx >= 0) {
	    listRooms.setSelectedIndex(selIdx);
	} else if (o.length > 0 && sel == null) {
	    listRooms.setSelectedIndex(0);
	}
	// Cleared before joinRoom so the join happens once; if the room is not listed yet, the flag
	// stays set and the next timer refresh tries again.
	if (autoJoin && (selIdx >= 0) ) {
	    autoJoin = false;
	    joinRoom();
	}
    }

    public void readMainRoomMembers(String room) {
	mainRenderer.setRoomMember(room,member);
	xCO co = cmd(32,room,"","");
	// The "main" tag corresponds to the rv value that setMemberList treats as a list for the main
	// window.
	co.se = "main";
	SCO(co);
    }

    public void setMemberList(String rv,Object[] o,String room) {
	// A null list is treated as empty, so it clears the member model instead of failing.
	if (o == null) {
	    o = new Object[0];
	}
	markIgnored(o);
	if (rv.compareToIgnoreCase("main") == 0) {
	    xRoomSender r = (xRoomSender)listRooms.getSelectedValue();
	    // A reply is applied only if its room is still selected, so a late list for a previously
	    // selected room is dropped.
	    if ( (r != null) && (r.name.compareToIgnoreCase(room) == 0) ) {
		memberModel.removeAllElements();
		for (int i = 0;i < o.length;i++) {
		    memberModel.addElement(o[i]);
		}
	    }
	} else {
	    // A list for a room with no open window is dropped.
	    tCW w = getRoom(room);
	    if (w != null) {
		w.setMemberList(o);
	    }
	}
    }

    final void markIgnored(Object[] o) {
	for (int i = 0;i < o.length;i++) {
	    // Every element must be an xMember; the flag is computed from the member's current nick.
	    xMember m = (xMember)o[i];
	    m.hasIgno = isIgnored(m.aktNick);
	}
    }

    public void setUserCount(String s) {
	countLabel.setText(s);
    }

    public void getSmileys(Object[] o) {
	new smileyLoader(o,this);
    }

    public void setSmileys(xSmiley[] s) {
	smileys = s;
    }

    public void setRplWordList(String s) {
	// Parses entries of the form "<length>,<payload>" followed by one separator character. With
	// "3,abc;2,xy;" it reads "abc", then "xy". The last entry also needs its separator, otherwise
	// the final substring overruns the string. On any error the entries parsed so far are kept.
	ArrayList l = new ArrayList();
	try {
	    while ( (s != null) && (s.length() > 0) ) {
		int p = s.indexOf(",");
		int len = Integer.parseInt(s.substring(0,p));
		l.add(xRplWord.deserialize(s.substring(p + 1,p + 1 + len)));
		s = s.substring(p + 1 + len + 1);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	rplWords = l;
    }

    public void setMember(xMember m) {
	member = m;
	// A room was waiting on a password: the accepted member reply resumes the same join or create
	// request.
	if (pwSent && (pendingRoom != null) ) {
	    /* Passwort war richtig: Anmeldung am Raum fortsetzen */
	    pwSent = false;
	    sendEnterQuery(pendingRoom,pendingCreate);
	}
    }

    public void queryPassword() {
	// Without a pending room there is nothing to authenticate, so the request is ignored.
	if (pendingRoom == null) {
	    return;
	}
	if ( (applet != null) && (applet.uPassword != null) && (applet.uPassword.length() > 0) && !uPasswordTried) {
	    uPasswordTried = true;
	    sendPassword(applet.uPassword);
	    return;
	}
	// Prompts on a new thread rather than the caller's. An empty or cancelled answer drops the
	// pending room.
	new Thread() {
	    public void run() {
		String pw = xInput.run(getActiveWindow(),msg.passwordTitle,msg.passwordQuestion,1);
		if ( (pw == null) || (pw.length() == 0) ) {
		    pendingRoom = null;
		} else {
		    sendPassword(pw);
		}
	    }
	}.start();
    }

    final void sendPassword(String pw) {
	pwSent = true;
	// Code 25 with the trimmed name in user and the password in sP2; pwSent lets setMember resume
	// the entry.
	SCO(cmd(25,"",nameField.getText().trim(),pw));
    }

    public void setInfo(String room,String info) {
	// Any info reply ends the pending entry. Known INFO_1 to INFO_7 keys map to messages, and any
	// other text is shown as sent.
	pendingRoom = null;
	pwSent = false;
	String s = info;
	if (info.compareTo("INFO_1") == 0) {
	    s = msg.errTooManyRoomsCreated;
	} else if (info.compareTo("INFO_2") == 0) {
	    s = msg.errRoomExists;
	} else if (info.compareTo("INFO_3") == 0) {
	    s = msg.errToManyUsersInRoom;
	} else if (info.compareTo("INFO_4") == 0) {
	    s = msg.errUserAlreadyIsInRoom;
	} else if (info.compareTo("INFO_5") == 0) {
	    s = "Dieser Raum ist geschützt und für Sie nicht zugänglich !";
	} else if (info.compareTo("INFO_6") == 0) {
	    s = "Der Chat ist voll, probieren Sie es später noch einmal.";
	} else if (info.compareTo("INFO_7") == 0) {
	    s = "Dieser Name ist gesperrt !";
	}
	showError(s);
    }

    public void showError(final String s) {
	if (s == null) {
	    return;
	}
	// The label updates at once, and the dialog runs on its own thread so the caller does not
	// block.
	pwSent = false;
	infoLabel.setText(s);
	new Thread() {
	    public void run() {
		xError.run(getActiveWindow(),s);
	    }
	}.start();
    }

    public JFrame getActiveWindow() {
	// Returns the active room window first. If none is active and the main window is hidden, it
	// returns the first room; otherwise it returns the main window.
	for (int i = 0;i < rooms.size();i++) {
	    tCW w = (tCW)rooms.get(i);
	    if (w.isActive()) {
		return w;
	    }
	}
	if (!isVisible() && (rooms.size() > 0) ) {
	    return (JFrame)rooms.get(0);
	}
	return this;
    }

    /* Raumfenster zum Namen, sonst null */
    public tCW getRoom(String name) {
	for (int i = 0;i < rooms.size();i++) {
	    tCW w = (tCW)rooms.get(i);
	    if ( (name != null) && (w.name.compareToIgnoreCase(name) == 0) ) {
		return w;
	    }
	}
	return null;
    }

    /* erstes Raumfenster als Ziel fuer Meldungen ohne Raum */
    final tCW getAnyRoom(String name) {
	// Falls back to the active room window, then to the first room; returns null only when no room
	// window is open.
	tCW w = getRoom(name);
	if ( (w == null) && (rooms.size() > 0) ) {
	    JFrame f = getActiveWindow();
	    w = (f instanceof tCW) ? (tCW)f : (tCW)rooms.get(0);
	}
	return w;
    }

    xRoomSender getRoomSender(String name) {
	for (int i = 0;i < roomModel.size();i++) {
	    xRoomSender r = (xRoomSender)roomModel.get(i);
	    if (r.name.compareToIgnoreCase(name) == 0) {
		return r;
	    }
	}
	return null;
    }

    public void enterRoom(String room,boolean isPrivate,String nick) {
	// Entry succeeded, so the pending password state is cleared before the window opens.
	pendingRoom = null;
	pwSent = false;
	tCW w = getRoom(room);
	if (w != null) {
	    w.toFront();
	    return;
	}
	// The nick defaults to the trimmed name field; the user sent with code 29 is the name, or the
	// nick when the name is empty.
	String name = nameField.getText().trim();
	if ( (nick == null) || (nick.length() == 0) ) {
	    nick = name;
	}
	w = new tCW(this,room,nick,profileField.getText().trim(),isPrivate);
	rooms.add(w);
	xCO co = cmd(29,room,name.length() > 0 ? name : nick,profileField.getText().trim());
	xMember m = new xMember();
	m.name = co.user;
	m.aktNick = nick;
	co.o = m;
	SCO(co);
	// After the window is registered and code 29 is queued, the window requests its members; code
	// 316 with sP1 "0" and code 50 follow.
	w.readMembers();
	/* neue Nachrichten melden */
	xCO cm = cmd(316,room,"","");
	cm.sP1 = "0";
	SCO(cm);
	SCO(cmd(50,"","",""));
    }

    public void roomLeft(tCW w) {
	// Removes the window before queuing code 30 with its name and nick, then refreshes the room
	// list.
	rooms.remove(w);
	SCO(cmd(30,w.name,w.nick,""));
	sendRoomListQuery();
    }

    public void roomClosed(String room) {
	// Closes only a window that is open, but refreshes the room list in every case.
	tCW w = getRoom(room);
	if (w != null) {
	    rooms.remove(w);
	    w.closeWindow();
	    showError(msg.roomClosed1 + room + msg.roomClosed2);
	}
	sendRoomListQuery();
    }

    public void userEnteredRoom(xCO co) {
	tCW w = getRoom(co.room);
	if (w != null) {
	    w.addRoomMember((xMember)co.o);
	}
    }

    public void writeRoomText(xCO co) {
	tCW w = getRoom(co.room);
	// Text from an ignored user, or for a room without a window, is dropped; sP3 "1" sets the flag
	// passed to writeUserText.
	if ( (w == null) || isIgnored(co.user) ) {
	    return;
	}
	if (co.sP3.compareTo("1") == 0) {
	    w.writeUserText(co.user,co.sP2,true);
	} else {
	    w.writeUserText(co.user,co.sP2,false);
	}
    }

    public void writeRoomMessage(xCO co) {
	if (isIgnored(co.sP3)) {
	    return;
	}
	tCW w = getAnyRoom(co.room);
	// With a sender in sP3 the line reads ">> <message label> Bob: hi"; otherwise the text is
	// shown as is. With no room window it becomes an error dialog.
	String s = ( (co.sP3 != null) && (co.sP3.length() > 0) ) ? ">> " + msg.message + " " + co.sP3 + ": " + co.sP2 : co.sP2;
	if (w != null) {
	    w.addText(s,Color.red,true,Font.BOLD,true);
	} else {
	    showError(s);
	}
    }

    public void writeWhisper(xCO co) {
	if (isIgnored(co.sP3)) {
	    return;
	}
	tCW w = getAnyRoom(co.room);
	if (w != null) {
	    // A whisper arriving when no room window is open is dropped.
	    w.addText(co.sP3 + " flüstert: " + co.sP2,Color.gray,true,Font.ITALIC,true);
	}
    }

    public void writeInfo(xCO co) {
	tCW w = getAnyRoom(co.room);
	if (w != null) {
	    w.addText(co.sP2,infoColor,true,0,true);
	} else {
	    showError(co.sP2);
	}
    }

    public void writeSearchResult(Object[] o,String room) {
	tCW w = getAnyRoom(room);
	if (w == null) {
	    return;
	}
	if ( (o == null) || (o.length == 0) ) {
	    w.addText(msg.noUserFound,infoColor,true,0,false);
	    return;
	}
	for (int i = 0;i < o.length;i++) {
	    // One line per result, each prefixed with ">> ".
	    w.addText(">> " + o[i],infoColor,true,0,false);
	}
    }

    public void printServerInfo(String room,String s) {
	tCW w = getAnyRoom(room);
	if (w != null) {
	    w.addText(s,infoColor,true,0,false);
	} else {
	    // With no room window, server info goes to standard output.
	    System.out.println(s);
	}
    }

    public void setMemberStatus(xCO co) {
	// sP2 must be numeric; otherwise NumberFormatException reaches the caller.
	int st = Integer.parseInt(co.sP2);
	setStatus(co.sP3,st,false);
    }

    public void setMemberWebcamStatus(xCO co) {
	int st = Integer.parseInt(co.sP2);
	setStatus(co.sP3,st,true);
    }

    final void setStatus(String cID,int st,boolean webcam) {
	// Updates the main member list and every room's member list, matching members by cID ignoring
	// case. Each list is repainted because changing a field does not notify the models.
	ArrayList lists = new ArrayList();
	lists.add(memberModel);
	for (int i = 0;i < rooms.size();i++) {
	    lists.add( ((tCW)rooms.get(i)).memberModel);
	}
	for (int i = 0;i < lists.size();i++) {
	    DefaultListModel m = (DefaultListModel)lists.get(i);
	    for (int j = 0;j < m.size();j++) {
		xMember x = (xMember)m.get(j);
		if (x.cID.compareToIgnoreCase(cID) == 0) {
		    if (webcam) {
			x.webcamStatus = st;
		    } else {
			x.status = st;
		    }
		}
	    }
	}
	listMembers.repaint();
	for (int i = 0;i < rooms.size();i++) {
	    ((tCW)rooms.get(i)).memberList.repaint();
	}
    }

    /* Anfrage fuer einen Privatchat (19) */
    public void queryPrivateChat(final xCO co) {
	final xMember from = (xMember)co.o;
	// Ignored senders, and any request while optAccPrivate is off, are refused at once without a
	// dialog.
	if (isIgnored(co.user) || !optAccPrivate) {
	    refusePrivate(co,from);
	    return;
	}
	new Thread() {
	    public void run() {
		// sP1 "1" selects a different question text; on acceptance code 36 echoes sP1 and the
		// requester, signed with this user's nick in that room or with the name field.
		String q = (co.sP1.compareTo("1") == 0) ? msg.qryInv3 : msg.qryInv1;
		if (xConfirm.run(getActiveWindow(),q + co.user + msg.qryInv2)) {
		    tCW w = getRoom(co.room);
		    xCO a = cmd(36,co.room,w != null ? w.nick : nameField.getText().trim(),"");
		    a.sP1 = co.sP1;
		    a.o = from;
		    SCO(a);
		} else {
		    refusePrivate(co,from);
		}
	    }
	}.start();
    }

    final void refusePrivate(xCO co,xMember from) {
	tCW w = getRoom(co.room);
	// Code 42 goes to the requester's current nick, or to co.user when no member came with the
	// request; sP3 holds this user's nick.
	xCO a = cmd(42,co.room,from != null ? from.aktNick : co.user,msg.invIgnored);
	a.sP3 = (w != null) ? w.nick : nameField.getText().trim();
	SCO(a);
    }

    /* Einladung in einen Raum (22) */
    public void invitation(final xCO co) {
	if (isIgnored(co.user)) {
	    return;
	}
	new Thread() {
	    public void run() {
		// The target room is sP2 when it is non-empty, otherwise the sender's room; nothing is
		// sent if its window is already open.
		String room = (co.sP2.length() > 0) ? co.sP2 : co.room;
		if (xConfirm.run(getActiveWindow(),msg.inviteButton + ": " + co.user + " - " + msg.room + " " + room + " ?")) {
		    if (getRoom(room) == null) {
			sendEnterQuery(room,false);
		    }
		}
	    }
	}.start();
    }

    public void adminMel(xCO co) {
	tCW w = getAnyRoom(co.room);
	if (w != null) {
	    // Puts the server's text into the room window's input field and brings the window forward.
	    w.input.setText(co.sP2);
	    w.toFront();
	}
    }

    public void chkVersion(xCO co) {
	// Versions are compared ignoring case; a mismatch shows both versions in an error dialog.
	if (msg.versionString.compareToIgnoreCase(co.sP2) != 0) {
	    showError(msg.chatName + ": Client Version " + msg.versionString + ", Server Version " + co.sP2);
	} else {
	    System.out.println(msg.chatName + " Version " + co.sP2);
	}
    }

    public void startNetmeetingReceiver() {
	if ( (Xcp.netmeetingUrl1 != null) && (Xcp.netmeetingUrl1.length() > 0) ) {
	    execURL(Xcp.netmeetingUrl1);
	}
    }

    public void startNetmeetingCaller(String ip) {
	if ( (Xcp.netmeetingUrl2 != null) && (Xcp.netmeetingUrl2.length() > 0) ) {
	    // Replaces %IP% in the configured address before opening it.
	    execURL(rpl.Tok(Xcp.netmeetingUrl2,"%IP%",ip));
	}
    }

    public void execURL(String s) {
	try {
	    // In an applet the URL opens in a new browser window; standalone, it goes to the desktop
	    // browser. Failures are only printed.
	    if (applet != null) {
		applet.getAppletContext().showDocument(makeURL(applet,s),"_blank");
	    } else {
		Desktop.getDesktop().browse(makeURL(applet,s).toURI());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /* Bild im Raum zeigen (801) */
    public void showHDImage(final xCO co) {
	final tCW w = getRoom(co.room);
	// Acts only on code 801 from a user who is not ignored, and only for a room with an open
	// window.
	if ( (w == null) || (co.c != 801) || isIgnored(co.user) ) {
	    return;
	}
	new Thread() {
	    public void run() {
		// Downloads on a new thread; a failed download passes a null icon together with the URL.
		byte[] b = getURLBytes(co.sP1);
		w.writeImage(co.user,b != null ? new ImageIcon(b) : null,co.sP1);
	    }
	}.start();
    }

    /* ---------------- Webcam ---------------- */

    public void setWebcamImage(xCO co) {
	xMember m = (xMember)co.o;
	for (int i = 0;i < webcamList.size();i++) {
	    xFrameViewer v = (xFrameViewer)webcamList.get(i);
	    if (v.xM.cID.compareToIgnoreCase(m.cID) == 0) {
		// Every viewer showing this member's cID receives the frame; sP1 must parse as an int.
		v.setAktImage(Integer.parseInt(co.sP1),co.sP3,co.b,co.sP2);
	    }
	}
    }

    public void publishWebcamStatus(int status,String cID) {
	SCO(cmd(707,"","","" + status));
    }

    public void sendWebcamImage(String pass,int delay,byte[] jpg) {
	// Code 708 sends the delay as text in sP2, the pass in sP1 and the JPEG bytes in b.
	xCO co = cmd(708,"","","" + delay);
	co.sP1 = pass;
	co.b = jpg;
	SCO(co);
    }

    public void queryWebcamImage(xMember m,String timestamp,String password) {
	// Code 709 asks for a member's frame; the password goes in sP1 and the timestamp in sP3.
	xCO co = cmd(709,"","","");
	co.o = m;
	co.sP1 = password;
	co.sP3 = timestamp;
	SCO(co);
    }

    public void addViewer(xMember m) {
	xCO co = cmd(804,"","","");
	co.o = m;
	SCO(co);
    }

    public void removeViewer(xMember m) {
	xCO co = cmd(805,"","","");
	co.o = m;
	SCO(co);
    }

    public void addToViewerList(xMember m) {
	webcamViewerList.add(m);
	if (webcamViewerListFrame != null) {
	    webcamViewerListFrame.setVisitors();
	}
    }

    public void removeFromViewerList(xMember m) {
	for (int i = 0;i < webcamViewerList.size();i++) {
	    // Removes only the first entry with a matching cID.
	    if ( ((xMember)webcamViewerList.get(i)).cID.compareToIgnoreCase(m.cID) == 0) {
		webcamViewerList.remove(i);
		break;
	    }
	}
	if (webcamViewerListFrame != null) {
	    webcamViewerListFrame.setVisitors();
	}
    }

    public void closeCam() {
	if (webcamGrabber != null) {
	    // The settings frame is quit before the grabber is disposed; the field is nulled so the
	    // next openWebcam builds a new grabber.
	    if (webcamGrabber.xFrmSet != null) webcamGrabber.xFrmSet.Quit();
	    webcamGrabber.dispose();
	    webcamGrabber = null;
	}
    }

    public void openWebcam() {
	try {
	    if (webcamGrabber == null) {
		webcamGrabber = new xFrameGrabber(this);
	    } else {
		webcamGrabber.setVisible(true);
		webcamGrabber.toFront();
	    }
	} catch (Throwable e) {
	    xInfoJMF.run(this);
	}
    }

    public void viewWebcam(xMember m) {
	for (int i = 0;i < webcamList.size();i++) {
	    xFrameViewer v = (xFrameViewer)webcamList.get(i);
	    // Viewers are matched by member name, so a second double-click brings the existing viewer
	    // forward instead of opening another.
	    if (v.xM.name.compareToIgnoreCase(m.name) == 0) {
		v.toFront();
		return;
	    }
	}
	try {
	    webcamList.add(new xFrameViewer(this,m));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /* ---------------- Hilfen ---------------- */

    public boolean isIgnored(String nick) {
	return (nick != null) && ignored.contains(nick.toLowerCase());
    }

    public void setIgnored(String nick,boolean ign) {
	// Removing first keeps at most one copy of the nick. Afterwards every room's member flags are
	// recomputed and repainted.
	ignored.remove(nick.toLowerCase());
	if (ign) {
	    ignored.add(nick.toLowerCase());
	}
	for (int i = 0;i < rooms.size();i++) {
	    tCW w = (tCW)rooms.get(i);
	    markIgnored(w.memberModel.toArray());
	    w.memberList.repaint();
	}
    }

    /* Admin-Level des eigenen Mitglieds (eigener Wert oder der seiner Gruppe) */
    public int getAdminLevel() {
	// Returns the higher of the member's own level and that of its named group; own 1 and group 3
	// give 3, and a lower group level does not reduce it. Without a member the level is 0.
	if (member == null) {
	    return 0;
	}
	int lvl = member.adminLevel;
	for (int i = 0;i < groups.size();i++) {
	    xGroup g = (xGroup)groups.get(i);
	    if ( (member.group != null) && (g.name.compareToIgnoreCase(member.group) == 0) && (g.adminLevel > lvl) ) {
		lvl = g.adminLevel;
	    }
	}
	return lvl;
    }

    public String replaceVaris(String s) {
	if (s == null) {
	    return s;
	}
	// %USER% is the member's name, or the trimmed name field before a member is known; %CID% is
	// the current cID.
	s = rpl.Tok(s,"%USER%",member != null ? member.name : nameField.getText().trim());
	return rpl.Tok(s,"%CID%",cID);
    }

    static URL makeURL(tChat_2 applet,String s) throws Exception {
	// A string without "://" is resolved against the applet's code base, so "img/a.png" becomes
	// relative to it; without an applet it is passed to new URL as is.
	if ( (s.indexOf("://") < 0) && (applet != null) && (applet.getCodeBase() != null) ) {
	    return new URL(applet.getCodeBase(),s);
	}
	return new URL(s);
    }

    public byte[] getURLBytes(String s) {
	return readURL(applet,s);
    }

    static byte[] readURL(tChat_2 applet,String s) {
	if ( (s == null) || (s.length() == 0) ) {
	    return null;
	}
	try {
	    URLConnection c = makeURL(applet,s).openConnection();
	    InputStream in = c.getInputStream();
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] b = new byte[10240];
	    int r;
	    // Reads in 10 KB chunks until read returns -1. Each chunk counts toward inBytes as it
	    // arrives, but any exception returns null and discards the partial data.
	    while ( (r = in.read(b)) > 0) {
		out.write(b,0,r);
		inBytes += r;
	    }
	    in.close();
	    return out.toByteArray();
	} catch (Exception e) {
	    return null;
	}
    }

    public String getUrl(String s) {
	try {
	    // Bytes are decoded as ISO-8859-1; a failed download makes the constructor throw, which is
	    // returned as null.
	    return new String(getURLBytes(s),"ISO-8859-1");
	} catch (Exception e) {
	    return null;
	}
    }

    final Image loadImage(String s) {
	byte[] b = getURLBytes(s);
	return (b != null) ? new ImageIcon(b).getImage() : null;
    }

    public static ImageIcon getUserImage(String s) {
	if ( (s == null) || (s.length() == 0) ) {
	    return null;
	}
	// Static cache shared by every caller; URLs are always fetched without an applet, so relative
	// paths are not resolved.
	Object o = userImages.get(s);
	if (o == null) {
	    byte[] b = readURL(null,s);
	    o = (b != null) ? (Object)new ImageIcon(b) : (Object)"";
	    userImages.put(s,o);
	}
	return (o instanceof ImageIcon) ? (ImageIcon)o : null;
    }

    /* filetransfer://<Groesse>/<URL>: Datei in den gewaehlten Pfad laden */
    public void openLink(String link) {
	if (link.startsWith("filetransfer://")) {
	    JFileChooser fc = new JFileChooser();
	    String rest = link.substring(15);
	    fc.setSelectedFile(new File(URLDecoder.decode(xSupport.getFileName(rest),StandardCharsets.UTF_8)));
	    if (fc.showSaveDialog(getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
		downloadFile(link,fc.getSelectedFile().getPath());
	    }
	} else {
	    execURL(link);
	}
    }

    public void downloadFile(String link,String path) {
	String rest = link.substring(15);
	int p = rest.indexOf("/");
	long size = Long.parseLong(rest.substring(0,p));
	try {
	    if (fileTransfer == null) {
		fileTransfer = new xFileTransferThread(this);
		fileTransfer.join();
	    }
	    fileTransfer.xFT.addTransfer(rest.substring(p + 1),path,size);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /* ---------------- Anmeldung ---------------- */

    final void sendEnterQuery(String room,boolean create) {
	// Records the room and mode so setMember can repeat the request after a password reply; code
	// 34 creates a room and code 33 joins one.
	pendingRoom = room;
	pendingCreate = create;
	SCO(cmd(create ? 34 : 33,room,nameField.getText().trim(),profileField.getText().trim()));
    }

    final boolean chkEnter() {
	// Rejects an empty name and any attempt to open more than Xcp.maxRooms room windows.
	if (nameField.getText().trim().length() == 0) {
	    showError(msg.errNoName);
	    return false;
	}
	if (rooms.size() >= Xcp.maxRooms) {
	    showError(Xcp.maxRooms + msg.tooManyRooms);
	    return false;
	}
	return true;
    }

    public void joinRoom() {
	xRoomSender r = (xRoomSender)listRooms.getSelectedValue();
	// Checks run in this order: name, selection, an already open window (brought to front), then
	// chkEnter.
	if (nameField.getText().trim().length() == 0) {
	    showError(msg.errNoName);
	    return;
	}
	if (r == null) {
	    showError(msg.errSelectFromRoomList);
	    return;
	}
	tCW w = getRoom(r.name);
	if (w != null) {
	    w.toFront();
	    return;
	}
	if (!chkEnter()) {
	    return;
	}
	if ( (r.password != null) && (r.password.length() > 0) ) {
	    String pw = xInput.run(this,msg.passwordTitle,msg.room + " " + r.name + ": " + msg.passwordTitle,1);
	    if ( (pw == null) || (pw.compareTo(r.password) != 0) ) {
		return;
	    }
	}
	sendEnterQuery(r.name,false);
    }

    public void createRoom() {
	if (!chkEnter()) {
	    return;
	}
	String room = xInput.run(this,msg.newRoomTitle,msg.newRoomQuestion,0);
	// The room name is trimmed, and an empty or cancelled answer sends nothing.
	if ( (room != null) && (room.trim().length() > 0) ) {
	    sendEnterQuery(room.trim(),true);
	}
    }

    public void openHelp() {
	// The admin document is used only for a level above 0 and a non-empty setting. The window and
	// its reloader are built once, so the document chosen at the first opening stays.
	String doc = (getAdminLevel() > 0 && Xcp.helpDocumentAdmin != null && Xcp.helpDocumentAdmin.length() > 0) ? Xcp.helpDocumentAdmin : Xcp.helpDocument;
	if (helpWindow == null) {
	    helpWindow = new JFrame(msg.chatName + " - " + msg.help);
	    JTextPane p = new JTextPane();
	    p.setContentType("text/html");
	    p.setEditable(false);
	    helpWindow.getContentPane().add(new JScrollPane(p));
	    helpWindow.setBounds(getX() + 40,getY() + 40,500,400);
	    helpWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	    helpReloader = new urlReloader(p,this,null,doc);
	}
	helpWindow.setVisible(true);
	helpWindow.toFront();
    }

    public void searchMembers() {
	// A cancelled prompt sends nothing, but an empty string is still sent as code 28 tagged
	// "searchlist".
	String s = xInput.run(this,msg.searchUser,msg.searchMemberQuest,0);
	if (s != null) {
	    xCO co = cmd(28,"",s,"");
	    co.se = "searchlist";
	    SCO(co);
	}
    }

    public void closeAll() {
	// The timer stops first so no further polls are queued. Viewers and rooms are disposed from
	// the end of each list.
	timer.stop();
	closeCam();
	if (webcamViewerListFrame != null) {
	    webcamViewerListFrame.dispose();
	}
	for (int i = webcamList.size() - 1;i >= 0;i--) {
	    ((xFrameViewer)webcamList.get(i)).dispose();
	}
	for (int i = rooms.size() - 1;i >= 0;i--) {
	    tCW w = (tCW)rooms.get(i);
	    w.dispose();
	}
	/* Die Fenster melden sich erst in windowClosed ab (805, Webcam aus, Raum verlassen):
	   die Verbindung wird danach geschlossen */
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		try {
		    // The 200 ms pause comes before closing the socket and stopping the sender.
		    Thread.sleep(200);
		    soc.close();
		    cst.quit = true;
		} catch (Exception e) {
		    /* ignored */
		}
	    }
	});
	if (applet != null) {
	    // Clears the applet's reference to this window before disposing it.
	    applet.xC = null;
	}
	dispose();
    }

    /* ---------------- Events ---------------- */

    public void actionPerformed(ActionEvent e) {
	/* Timer: Benutzerzahl, Raumliste, Mitglieder; Verbindung pruefen */
	if ( (ct == null) || !ct.isAlive()) {
	    // When the receiving thread is missing or has ended, nothing is sent and the loss is
	    // reported only once.
	    if (!lostShown) {
		lostShown = true;
		showError(msg.reconnect);
	    }
	    return;
	}
	// Each tick queues code 50, a room-list query and the selected room's members.
	SCO(cmd(50,"","",""));
	sendRoomListQuery();
	xRoomSender r = (xRoomSender)listRooms.getSelectedValue();
	if (r != null) {
	    readMainRoomMembers(r.name);
	}
    }

    public void valueChanged(ListSelectionEvent e) {
	xRoomSender r = (xRoomSender)listRooms.getSelectedValue();
	// Ignores events caused by setRoomList and events during adjustment; the list is cleared
	// before the new request, so the previous room's members are not shown.
	if (!noMsg && !e.getValueIsAdjusting() && (r != null) ) {
	    memberModel.removeAllElements();
	    readMainRoomMembers(r.name);
	}
    }

    public void mouseClicked(MouseEvent e) {
	Object s = e.getSource();
	// A double-click on a room joins it; a double-click on a member with webcamStatus above 0
	// opens the viewer; each link label acts on one click.
	if ( (s == listRooms) && (e.getClickCount() == 2) ) {
	    joinRoom();
	} else if ( (s == listMembers) && (e.getClickCount() == 2) ) {
	    xMember m = (xMember)listMembers.getSelectedValue();
	    if ( (m != null) && (m.webcamStatus > 0) ) {
		viewWebcam(m);
	    }
	} else if (s == join) {
	    joinRoom();
	} else if (s == newRoom) {
	    createRoom();
	} else if (s == help) {
	    openHelp();
	} else if (s == info) {
	    xInfo.run(this);
	} else if (s == sysMsg) {
	    logManager.setColors();
	    logManager.setFonts();
	    logManager.activate();
	} else if (s == search) {
	    searchMembers();
	} else if (s == webcam) {
	    openWebcam();
	} else if (s == exit) {
	    closeAll();
	}
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void componentResized(ComponentEvent e) {
	setElements();
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentShown(ComponentEvent e) {
	setElements();
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
	// Only the standalone client closes everything and exits the JVM; inside an applet the window
	// is just hidden.
	if (applet == null) {
	    closeAll();
	    System.exit(0);
	}
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /*
     * Ergebnisliste der Benutzersuche (28 mit "searchlist"): Nick, Raum und IP je Zeile
     */
    public class xMemberList extends JFrame implements MouseListener {

	DefaultListModel model = new DefaultListModel();
	JList list = new JList(model);
	xLinkLabel close = new xLinkLabel(msg.close);

	/**
	 * Fixed-size window, hidden rather than disposed on close, so the single xMl instance is
	 * reused for every search.
	 */
	xMemberList() {
	    setTitle(msg.chatName + " - " + msg.searchUser);
	    getContentPane().setLayout(null);
	    JScrollPane sp = new JScrollPane(list);
	    sp.setBounds(5,5,380,230);
	    close.setBounds(290,240,90,25);
	    close.addMouseListener(this);
	    getContentPane().add(sp);
	    getContentPane().add(close);
	    setSize(400,310);
	    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	public void setList(Object[] o) {
	    model.removeAllElements();
	    if ( (o == null) || (o.length == 0) ) {
		model.addElement(msg.noUserFound);
	    } else {
		for (int i = 0;i < o.length;i++) {
		    // Each result has "__@__" replaced by " - "; an empty result shows the no-user message
		    // instead.
		    model.addElement(rpl.Tok( (String)o[i],"__@__"," - "));
		}
	    }
	    // Colours and fonts are reapplied on each call, so scheme or font changes take effect the
	    // next time the list is shown.
	    getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
	    list.setBackground(Xcp.aktColScheme.userListColor);
	    close.setFont(new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize));
	    list.setFont(new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize));
	    setLocationRelativeTo(tCWMain.this);
	    setVisible(true);
	    toFront();
	}

	public void mouseClicked(MouseEvent e) {
	    // Only the close label has this listener, so a click on it hides the window.
	    setVisible(false);
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}
    }
}
