/*
 * Runs one chat room window. It lays out a text pane, a member list and an input line by hand,
 * builds the room, option, admin and member popup menus, and turns user actions into commands made
 * with xMW.cmd and handed to xMW.SCO. Incoming text is only queued into textList by addText, while
 * writeText2Panel and writeImage write into the styled document, resolving color and style tags,
 * links and smileys, both while holding textList as lock. Member changes arrive through
 * setMemberList, addRoomMember, removeRoomMember and changeUserNick. Closing the frame leaves the
 * room through xMW.roomLeft unless closeWindow set the closed flag first.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import tChat.Xcp;
import tChat.msg;
import tChat.textItem;
import tChat.xCO;
import tChat.xColorScheme;
import tChat.xMember;
import tChat.xMenu;
import tChat.xReplaceString;
import tChat.xRoomSender;
import tChat.xRplWord;
import tChat.xSmiley;
import tChat.xSupport;

/*
 * Raumfenster: Textbereich, Mitgliederliste, Eingabezeile, Menues fuer Raum, Mitglieder und Admins
 */

public class tCW extends JFrame implements MouseListener,KeyListener,ComponentListener,WindowListener,ActionListener {

    /* Farb-Tags im Text, z.B. "<red>"; MFFC setzt daraus die Textfarbe */
    public static String[] colorNames = {"<black>","<blue>","<cyan>","<darkgray>","<gray>","<green>","<lightgray>","<magenta>","<orange>","<pink>","<red>","<white>","<yellow>"};
    /**
     * Same order and length as colorNames: tagColor and the color menu look up a color by the
     * index of its tag, so the two arrays must be edited together.
     */
    static Color[] colorValues = {Color.black,Color.blue,Color.cyan,Color.darkGray,Color.gray,Color.green,Color.lightGray,Color.magenta,Color.orange,Color.pink,Color.red,Color.white,Color.yellow};
    /**
     * Matches any run of letters in angle brackets, such as "<red>" or "<b>"; writeText2Panel
     * decides afterwards whether the tag is known.
     */
    static final Pattern tagPattern = Pattern.compile("<[a-zA-Z]+>");
    /**
     * Shared by all room windows for the %USER%, %ROOM% and %NICK% substitutions and for the
     * replacer words.
     */
    static final xReplaceString rpl = new xReplaceString();
    /**
     * Used here only for getFileBytes and getFileName when sending files and labelling
     * filetransfer links.
     */
    static final xSupport xS = new xSupport();

    /**
     * Room name; it goes into every command built here and into the window title.
     */
    public String name;
    /**
     * Own nickname in this room; changeUserNick updates it and the title when the own account is
     * renamed.
     */
    public String nick;
    String profile;
    boolean isPrivate;
    tCWMain xMW;
    /**
     * Starts as the global scheme and is replaced in the constructor when the room's settings name
     * another one.
     */
    xColorScheme cs = Xcp.aktColScheme;
    xRoomSender roomProps = null;

    /**
     * Queue of textItem objects filled by addText; also the lock that writeText2Panel and
     * writeImage hold while changing the document.
     */
    public Vector textList = new Vector();
    /**
     * While true, layout changes and new text move the caret to the end of the document.
     */
    public boolean scrolling = true;
    /**
     * Set before leaving the room, so windowClosed calls xMW.roomLeft at most once and not at all
     * after closeWindow.
     */
    boolean closed = false;
    /**
     * Earlier inputs, newest first and without duplicates; sendInput moves a repeated line back to
     * the front.
     */
    ArrayList history = new ArrayList();

    xJTextPane textPane;
    JScrollPane spText;
    DefaultListModel memberModel = new DefaultListModel();
    JList memberList = new JList(memberModel);
    JScrollPane spMembers = new JScrollPane(memberList);
    memberListCellRenderer renderer = new memberListCellRenderer();
    public xTF input = new xTF();
    xLinkLabel send = new xLinkLabel("OK");
    xLinkLabel close = new xLinkLabel(msg.close);
    /**
     * Its quit flag is set when the window is closed.
     */
    textItemThread tit;

    JMenuBar bar = new JMenuBar();
    JPopupMenu popup = new JPopupMenu();
    JMenu adminMenu = new JMenu("Admin");
    JMenuItem miInvite, miNick, miSearch, miHelpers, miImage, miFile, miReadMail, miHelp, miClose;
    JMenuItem miMsgRoom, miMsgAll, miServerInfo;
    JCheckBoxMenuItem cbAudio, cbEnter, cbTime, cbIcons, cbPrivate;
    /**
     * Entries of the member popup; memberAction tells them apart by object identity.
     */
    JMenuItem pWhisper, pMessage, pInfo, pIgnore, pUnignore, pPrivate, pNetmeeting, pWebcam, pKick, pBann, pRemove, pCloseCam;
    /**
     * Holds twelve entries with action commands "mel0" to "mel11"; it is hidden for members
     * without admin rights.
     */
    JMenu pAdminText = new JMenu("Admintexte");

    public tCW(tCWMain xMW,String name,String nick,String profile,boolean isPrivate) {
	this.xMW = xMW;
	this.name = name;
	this.nick = nick;
	this.profile = profile;
	this.isPrivate = isPrivate;
	// May be null for a room without settings; every later use checks for that.
	roomProps = xMW.getRoomSender(name);
	if ( (roomProps != null) && (roomProps.colorScheme != null) ) {
	    // Case-insensitive search by name without a break, so if two schemes share a name the last
	    // one wins; with no match the global scheme stays.
	    for (int i = 0;i < Xcp.colorSchemes.size();i++) {
		if ( ((xColorScheme)Xcp.colorSchemes.get(i)).name.compareToIgnoreCase(roomProps.colorScheme) == 0) {
		    cs = (xColorScheme)Xcp.colorSchemes.get(i);
		}
	    }
	}
	textPane = new xJTextPane(this);
	textPane.setEditable(false);
	spText = new JScrollPane(textPane);

	setTitle(msg.chatName + " - " + name + " - " + nick);
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	// No layout manager: every child gets its bounds from setElements, which runs on each resize.
	getContentPane().setLayout(null);
	addComponentListener(this);
	addWindowListener(this);

	memberList.setCellRenderer(renderer);
	renderer.setRoomMember(name,xMW.member);
	memberList.addMouseListener(this);
	textPane.addMouseListener(this);
	// Copies the global input length limit into the input field.
	input.maxLen = Xcp.inputSize;
	input.addKeyListener(this);
	send.addMouseListener(this);
	close.addMouseListener(this);

	getContentPane().add(spText);
	getContentPane().add(spMembers);
	getContentPane().add(input);
	getContentPane().add(send);
	getContentPane().add(close);
	makeMenus();
	setJMenuBar(bar);

	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Size is a percentage of the screen with a floor of 500 by 350 pixels, centred and then
	// shifted 20 pixels per open room; e.g. a 1280x1024 screen at 50 percent gives 640x512 at
	// (320,256), or (360,296) when xMW.rooms holds two rooms.
	int w = Math.max(500,d.width * Xcp.wWidthProz / 100);
	int h = Math.max(350,d.height * Xcp.wHeightProz / 100);
	int off = 20 * xMW.rooms.size();
	setBounds( (d.width - w) / 2 + off, (d.height - h) / 2 + off, w, h);
	setColors();
	setFonts();
	// Created before the first addText calls below.
	tit = new textItemThread(this);
	setVisible(true);
	// Runs after setVisible, since the content pane has no width or height before the frame is
	// shown and laid out, and setElements sizes everything from them.
	setElements();
	input.requestFocus();

	// The welcome line is bold and not tag-resolved; the room's own welcome message gets its
	// placeholders replaced and its tags resolved.
	addText(msg.welcomeRoom + name,tCWMain.infoColor,true,Font.BOLD,false);
	if ( (roomProps != null) && (roomProps.welcomeMessage != null) && (roomProps.welcomeMessage.length() > 0) ) {
	    addText(replaceVaris(roomProps.welcomeMessage),tCWMain.infoColor,true,0,true);
	}
    }

    /**
     * Creates an item wired to this window's actionPerformed and adds it to the menu m, or to the
     * popup p when m is null; one of the two must be non-null.
     */
    final JMenuItem item(JMenu m,JPopupMenu p,String text) {
	JMenuItem i = new JMenuItem(text);
	i.addActionListener(this);
	if (m != null) {
	    m.add(i);
	} else {
	    p.add(i);
	}
	return i;
    }

    /**
     * Check box whose initial state comes from on; later changes are written back in
     * actionPerformed.
     */
    final JCheckBoxMenuItem check(JMenu m,String text,boolean on) {
	JCheckBoxMenuItem i = new JCheckBoxMenuItem(text,on);
	i.addActionListener(this);
	m.add(i);
	return i;
    }

    /**
     * Fields filled here are compared by identity in actionPerformed and memberAction, so a new
     * entry needs a matching branch there.
     */
    final void makeMenus() {
	JMenu room = new JMenu(msg.room);
	miInvite = item(room,null,msg.inviteButton);
	miNick = item(room,null,"Nick");
	miSearch = item(room,null,msg.searchUser);
	miHelpers = item(room,null,msg.whohelps);
	room.addSeparator();
	miImage = item(room,null,"Bild senden");
	miFile = item(room,null,"Datei senden");
	// Image and file sending are enabled only when the global switch allows them and the room
	// either has no settings or permits them.
	miImage.setEnabled(Xcp.canSendImages && (roomProps == null || roomProps.fileImages));
	miFile.setEnabled(Xcp.canSendFiles && (roomProps == null || roomProps.fileSend));
	miReadMail = item(room,null,"Nachrichten lesen (/rma)");
	room.addSeparator();
	miClose = item(room,null,msg.close);
	bar.add(room);

	JMenu opt = new JMenu(msg.options);
	cbAudio = check(opt,msg.audioMsg,xMW.optAudio);
	cbAudio.setEnabled(Xcp.audioMsg);
	cbEnter = check(opt,msg.inComeMsg,xMW.optEnterMsg);
	cbTime = check(opt,msg.postTime,xMW.optPostTime);
	cbIcons = check(opt,msg.showIcons,xMW.optShowIcons);
	cbPrivate = check(opt,msg.accPrivate,xMW.optAccPrivate);
	JMenu status = new JMenu("Status");
	String[] st = {msg.online,msg.afk,msg.tel,msg.busy};
	for (int i = 0;i < st.length;i++) {
	    JMenuItem s = item(status,null,st[i]);
	    // Commands "status0" to "status3"; actionPerformed sends the digit after "status", e.g.
	    // the third entry sends "2".
	    s.setActionCommand("status" + i);
	}
	opt.add(status);
	JMenu colors = new JMenu(msg.colors);
	// One MFFC instance handles the standard color entry and every color entry.
	MFFC mf = new MFFC(xMW);
	JMenuItem std = new JMenuItem("Standardfarbe");
	std.addActionListener(mf);
	colors.add(std);
	for (int i = 0;i < colorNames.length;i++) {
	    // The label is the tag without brackets, e.g. "<darkgray>" shows as "darkgray", drawn in
	    // its own color.
	    JMenuItem c = new JMenuItem(colorNames[i].substring(1,colorNames[i].length() - 1));
	    c.setForeground(colorValues[i]);
	    c.addActionListener(mf);
	    colors.add(c);
	}
	opt.add(colors);
	bar.add(opt);

	miMsgRoom = item(adminMenu,null,msg.message + " " + msg.room);
	miMsgAll = item(adminMenu,null,msg.messageAll);
	miServerInfo = item(adminMenu,null,"Serverinfo");
	bar.add(adminMenu);

	// Custom entries carry "url:" plus their URL as action command; actionPerformed resolves
	// placeholders with replaceVaris before calling xMW.execURL.
	if ( (Xcp.customMenu != null) && (Xcp.customMenu.length > 0) ) {
	    JMenu cm = new JMenu(Xcp.customMenuName);
	    for (int i = 0;i < Xcp.customMenu.length;i++) {
		JMenuItem c = item(cm,null, ((xMenu)Xcp.customMenu[i]).name);
		c.setActionCommand("url:" + ((xMenu)Xcp.customMenu[i]).url);
	    }
	    bar.add(cm);
	}
	JMenu hm = new JMenu(msg.help);
	miHelp = item(hm,null,msg.help);
	bar.add(hm);

	pWhisper = item(null,popup,"Flüstern");
	pMessage = item(null,popup,msg.message);
	pInfo = item(null,popup,msg.info);
	pIgnore = item(null,popup,msg.ignoreUser);
	pUnignore = item(null,popup,msg.cancelIgnore);
	pPrivate = item(null,popup,msg.accPrivate);
	pNetmeeting = item(null,popup,msg.netmeeting);
	pWebcam = item(null,popup,"Webcam");
	// Entries in the member popup carry "uurl:" plus their URL; memberAction replaces %USER% with
	// the selected member's name field.
	if ( (Xcp.userMenu != null) && (Xcp.userMenu.length > 0) ) {
	    popup.addSeparator();
	    for (int i = 0;i < Xcp.userMenu.length;i++) {
		JMenuItem c = item(null,popup, ((xMenu)Xcp.userMenu[i]).name);
		c.setActionCommand("uurl:" + ((xMenu)Xcp.userMenu[i]).url);
	    }
	}
	popup.addSeparator();
	pKick = item(null,popup,msg.kick);
	pBann = item(null,popup,msg.bann);
	pRemove = item(null,popup,msg.remove);
	pCloseCam = item(null,popup,msg.closecam);
	// Each admin text entry carries "mel" plus its zero-based index, so "Admintext 5" has command
	// "mel4" and memberAction sends "4".
	for (int i = 0;i < 12;i++) {
	    JMenuItem a = item(pAdminText,null,"Admintext " + (i + 1));
	    a.setActionCommand("mel" + i);
	}
	popup.add(pAdminText);
	// Hides the admin entries at once for members without admin rights.
	setAdminItems();
    }

    /* Admin-Eintraege nur fuer Mitglieder, deren Gruppe es erlaubt */
    final void setAdminItems() {
	// Any level above zero unlocks the admin menu and popup entries, while server info needs level
	// 3 exactly; this runs again from setMemberList and before each popup, so visibility follows
	// level changes.
	boolean admin = xMW.getAdminLevel() > 0;
	adminMenu.setVisible(admin);
	JMenuItem[] a = {pKick,pBann,pRemove,pCloseCam,pAdminText};
	for (int i = 0;i < a.length;i++) {
	    a[i].setVisible(admin);
	}
	miServerInfo.setVisible(xMW.getAdminLevel() == 3);
    }

    public void setElements() {
	int w = getContentPane().getWidth();
	int h = getContentPane().getHeight();
	// The member list takes a third of the width, at most 180 pixels. For a 600x400 pane lw is
	// 180: the text pane is 405x350 at (5,5), the list 180x350 at (415,5), and the bottom row at y
	// 362 holds the input 350 wide, OK at x 360 and close at x 420 with width 175.
	int lw = Math.min(180,w / 3);
	spText.setBounds(5,5,w - lw - 15,h - 50);
	spMembers.setBounds(w - lw - 5,5,lw,h - 50);
	input.setBounds(5,h - 38,w - lw - 70,25);
	send.setBounds(w - lw - 60,h - 38,50,25);
	close.setBounds(w - lw,h - 38,lw - 5,25);
	if (scrolling) {
	    scrollToLastPos();
	}
    }

    public void setColors() {
	// Colors come from cs, which the constructor may have set to the room's own scheme.
	getContentPane().setBackground(cs.backgroundColor);
	setBackground(cs.backgroundColor);
	textPane.setBackground(cs.fieldColor);
	input.setBackground(cs.fieldColor);
	memberList.setBackground(cs.userListColor);
    }

    public void setFonts() {
	// Plain font for text, list and input; bold italic of the same family and size for the OK and
	// close labels.
	Font f = new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
	Font f2 = new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
	input.setFont(f);
	memberList.setFont(f);
	textPane.setFont(f);
	send.setFont(f2);
	close.setFont(f2);
    }

    /* ---------------- Mitglieder ---------------- */

    public void readMembers() {
	// Builds command 32 for this room, marks it with se "room" and hands it to xMW.SCO.
	xCO co = xMW.cmd(32,name,"","");
	co.se = "room";
	xMW.SCO(co);
    }

    public void setMemberList(Object[] o) {
	// Renderer and admin entries are refreshed first so they use the current xMW.member; the model
	// is then rebuilt from scratch in the order of o.
	renderer.setRoomMember(name,xMW.member);
	setAdminItems();
	memberModel.removeAllElements();
	for (int i = 0;i < o.length;i++) {
	    memberModel.addElement(o[i]);
	}
    }

    public void addRoomMember(xMember m) {
	// The ignore state is set before the member enters the model, so the popup offers the right
	// ignore or unignore entry; join line and sound depend on the options.
	m.hasIgno = xMW.isIgnored(m.aktNick);
	memberModel.addElement(m);
	if (xMW.optEnterMsg) {
	    addText(m.aktNick + msg.memberJoinedRoom,tCWMain.infoColor,true,0,false);
	}
	if (xMW.optAudio && Xcp.audioMsg) {
	    new audioPlayer(xMW.enterSound);
	}
    }

    public void removeRoomMember(String user) {
	// Matches the current nick case-insensitively and removes only the first match; the leave line
	// is still written when nobody matched.
	for (int i = 0;i < memberModel.size();i++) {
	    if ( ((xMember)memberModel.get(i)).aktNick.compareToIgnoreCase(user) == 0) {
		memberModel.remove(i);
		break;
	    }
	}
	if (xMW.optEnterMsg) {
	    addText(user + msg.memberLeftRoom,tCWMain.infoColor,true,0,false);
	}
	if (xMW.optAudio && Xcp.audioMsg) {
	    new audioPlayer(xMW.exitSound);
	}
    }

    public void changeUserNick(String user,String newNick) {
	// Matches the account name, not the current nick, and renames every match; the list is
	// repainted because members are changed in place without a model event.
	for (int i = 0;i < memberModel.size();i++) {
	    xMember m = (xMember)memberModel.get(i);
	    if (m.name.compareToIgnoreCase(user) == 0) {
		addText(m.aktNick + " -> " + newNick,tCWMain.infoColor,true,0,false);
		m.aktNick = newNick;
	    }
	}
	// When the own account is renamed, this window's nick and title follow.
	if ( (xMW.member != null) && (xMW.member.name.compareToIgnoreCase(user) == 0) ) {
	    nick = newNick;
	    setTitle(msg.chatName + " - " + name + " - " + nick);
	}
	memberList.repaint();
    }

    public static Color getUserBackCol(xMember p,Color def) {
	// A color is set only when all three components are zero or more; a negative component, e.g.
	// -1, means the default is used.
	if ( (p.bgCol_r >= 0) && (p.bgCol_g >= 0) && (p.bgCol_b >= 0) ) {
	    return new Color(p.bgCol_r,p.bgCol_g,p.bgCol_b);
	}
	return def;
    }

    /* Vordergrund: Auswahlfarbe, eigene Farbe des Mitglieds, Admins des Raums fuer canSeeAdmins */
    public static Color getUserForeCol(xMember member,xMember p,String room,Color def) {
	// Order of precedence: an explicit def, then the member's own color, then the admin color,
	// then the global text color.
	if (def != null) {
	    return def;
	}
	if ( (p.fgCol_r >= 0) && (p.fgCol_g >= 0) && (p.fgCol_b >= 0) ) {
	    return new Color(p.fgCol_r,p.fgCol_g,p.fgCol_b);
	}
	// Admin color only for viewers with canSeeAdmins; an empty or null adminRooms or a null room
	// counts for all rooms, otherwise the lowercased list is wrapped in semicolons and searched
	// for ";room;", e.g. "Lobby;Talk" matches room "talk" but not "Talk", since room is not
	// lowercased.
	if ( (member != null) && member.canSeeAdmins && (p.adminLevel > 0)
	     && ( (p.adminRooms == null) || (p.adminRooms.length() == 0) || (room == null) || (( ";" + p.adminRooms.toLowerCase() + ";").indexOf(";" + room + ";") >= 0) ) ) {
	    return tCWMain.adminColor;
	}
	// Falls back on the global scheme even when this window uses a room scheme, since the method
	// is static.
	return Xcp.aktColScheme.textColor;
    }

    final xMember getSelectedMember() {
	xMember m = (xMember)memberList.getSelectedValue();
	// Shows the error itself; callers only need to stop on null.
	if (m == null) {
	    xMW.showError(msg.errorSelectUser);
	}
	return m;
    }

    /* ---------------- Text ---------------- */

    public void addText(String s,Color c,boolean lineBreak,int style,boolean resolveTags) {
	// Only queues the item with every argument in textList; nothing is written to the document
	// here.
	textList.add(new textItem(s,c,lineBreak,style,resolveTags));
    }

    public void writeRoomMessage(String s,Color c) {
	// A null color becomes red; room messages are always bold with a line break and tags left as
	// typed.
	addText(s,c != null ? c : Color.red,true,Font.BOLD,false);
    }

    /* Text eines Mitglieds: Ersetzungen, Uhrzeit, Name, Text mit Tags; bei Dateien ein Link */
    public void writeUserText(String user,String text,boolean isFile) {
	// Optional time stamp in Xcp.timeFormat; the bold name part has no line break, so the text
	// follows on the same line.
	String pre = xMW.optPostTime ? "[" + new SimpleDateFormat(Xcp.timeFormat).format(new Date()) + "] " : "";
	addText(pre + user + ": ",cs.textColor,false,Font.BOLD,false);
	if (isFile) {
	    // File text is blue and not tag-resolved, but insertSegment still turns a filetransfer URL
	    // in it into a link.
	    addText(text,Color.blue,true,0,false);
	} else {
	    addText(applyReplacer(user,text),cs.textColor,true,0,true);
	}
    }

    final String applyReplacer(String user,String text) {
	// Words are applied in list order, so later words see the output of earlier ones; a word is
	// used only if its shortcut is non-empty and present.
	for (int i = 0;i < xMW.rplWords.size();i++) {
	    xRplWord r = (xRplWord)xMW.rplWords.get(i);
	    if ( (r.shortcut.length() > 0) && (text.indexOf(r.shortcut) >= 0) ) {
		// Own messages, recognized by the author matching nick case-insensitively, use ownreplacer
		// when it is set; %USER% in the chosen text becomes the author.
		String s = ( (user.compareToIgnoreCase(nick) == 0) && (r.ownreplacer.length() > 0) ) ? r.ownreplacer : r.replacer;
		text = rpl.Tok(text,r.shortcut,rpl.Tok(s,"%USER%",user));
	    }
	}
	return text;
    }

    public void writeImage(String user,final ImageIcon icon,String url) {
	// Without an icon only the name is written, ended by a line break; with one, the line stays
	// open for the image.
	addText(user + ": ",cs.textColor,icon == null,Font.BOLD,false);
	if (icon == null) {
	    return;
	}
	// Polls every 50 ms until textList is empty, so the image comes after all queued text; nothing
	// in this class removes items, so the caller waits until the queue has been emptied.
	while (textList.size() > 0) {
	    try {
		Thread.sleep(50);
	    } catch (Exception e) {
		/* ignored */
	    }
	}
	try {
	    synchronized (textList) {
		StyledDocument doc = textPane.getStyledDocument();
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setIcon(a,icon);
		// The href attribute lets a click on the image open url through mouseClicked.
		a.addAttribute("href",url);
		// A single space carries the icon, so the image takes one character position.
		doc.insertString(doc.getLength()," ",a);
		doc.insertString(doc.getLength(),"\n",new SimpleAttributeSet());
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Scrolls even when scrolling is off.
	scrollToLastPos();
    }

    /* Ausgabe in den Textbereich (textItemThread): Tags, Links und Smileys aufloesen */
    public void writeText2Panel(String text,Color c,boolean lineBreak,int style,boolean resolveTags) {
	try {
	    synchronized (textList) {
		StyledDocument doc = textPane.getStyledDocument();
		// A null color means the scheme's text color; "<n>" returns to this base.
		Color base = (c != null) ? c : cs.textColor;
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontFamily(a,Xcp.fFamily);
		StyleConstants.setFontSize(a,Xcp.fSize);
		StyleConstants.setForeground(a,base);
		// Bold and italic come from the Font style bits, e.g. Font.BOLD | Font.ITALIC sets both.
		StyleConstants.setBold(a, (style & Font.BOLD) != 0);
		StyleConstants.setItalic(a, (style & Font.ITALIC) != 0);
		if (resolveTags) {
		    // Text before each known tag is written with the current attributes, then a copy of
		    // them is changed for what follows. Unknown tags leave pos unchanged and stay in the
		    // text: "a<red>b<x>c<n>d" writes "a" in base color, "b<x>c" in red and "d" in base
		    // color again.
		    Matcher m = tagPattern.matcher(text);
		    int pos = 0;
		    while (m.find()) {
			// Lowercased, so "<RED>" and "<red>" are the same tag.
			String tag = m.group().toLowerCase();
			Color tc = tagColor(tag);
			boolean known = true;
			if (tc != null) {
			    insertSegment(doc,text.substring(pos,m.start()),a);
			    a = new SimpleAttributeSet(a);
			    StyleConstants.setForeground(a,tc);
			} else if (tag.compareTo("<b>") == 0 || tag.compareTo("<i>") == 0 || tag.compareTo("<u>") == 0 || tag.compareTo("<n>") == 0) {
			    insertSegment(doc,text.substring(pos,m.start()),a);
			    a = new SimpleAttributeSet(a);
			    if (tag.compareTo("<b>") == 0) {
				StyleConstants.setBold(a,true);
			    } else if (tag.compareTo("<i>") == 0) {
				StyleConstants.setItalic(a,true);
			    } else if (tag.compareTo("<u>") == 0) {
				StyleConstants.setUnderline(a,true);
			    } else {
				StyleConstants.setBold(a,false);
				StyleConstants.setItalic(a,false);
				StyleConstants.setUnderline(a,false);
				StyleConstants.setForeground(a,base);
			    }
			} else {
			    known = false;
			}
			if (known) {
			    pos = m.end();
			}
		    }
		    // Writes the remainder after the last known tag.
		    insertSegment(doc,text.substring(pos),a);
		} else {
		    insertSegment(doc,text,a);
		}
		if (lineBreak) {
		    // The line break takes the last attributes in effect.
		    doc.insertString(doc.getLength(),"\n",a);
		}
	    }
	} catch (Exception e) {
	    // Any failure is only printed; text already inserted stays in the document.
	    e.printStackTrace();
	}
	if (scrolling) {
	    scrollToLastPos();
	}
    }

    static Color tagColor(String tag) {
	// Exact match on the lowercased tag; null for everything not in colorNames, including the
	// style tags.
	for (int i = 0;i < colorNames.length;i++) {
	    if (colorNames[i].compareTo(tag) == 0) {
		return colorValues[i];
	    }
	}
	return null;
    }

    /* Links (http://, https://, filetransfer://) anklickbar, Rest mit Smileys */
    final void insertSegment(StyledDocument doc,String s,SimpleAttributeSet a) throws Exception {
	String[] pre = {"http://","https://","filetransfer://"};
	int p = -1;
	for (int i = 0;i < pre.length;i++) {
	    int q = s.indexOf(pre[i]);
	    if ( (q >= 0) && ( (p < 0) || (q < p) ) ) {
		p = q;
	    }
	}
	if (p < 0) {
	    insertSmileys(doc,s,a);
	    return;
	}
	insertSmileys(doc,s.substring(0,p),a);
	int e = p;
	while ( (e < s.length()) && !Character.isWhitespace(s.charAt(e)) ) {
	    e++;
	}
	String url = s.substring(p,e);
	String shown = url;
	if (url.startsWith("filetransfer://")) {
	    String rest = url.substring(15);
	    shown = URLDecoder.decode(xS.getFileName(rest),StandardCharsets.UTF_8) + " (" + rest.substring(0,rest.indexOf("/")) + " Bytes)";
	}
	// Link style goes on a copy, so the remainder keeps the caller's attributes; mouseClicked
	// reads the href.
	SimpleAttributeSet la = new SimpleAttributeSet(a);
	StyleConstants.setUnderline(la,true);
	StyleConstants.setForeground(la,Color.blue);
	la.addAttribute("href",url);
	doc.insertString(doc.getLength(),shown,la);
	// Each call consumes at least the prefix, so the recursion ends.
	insertSegment(doc,s.substring(e),a);
    }

    final void insertSmileys(StyledDocument doc,String s,SimpleAttributeSet a) throws Exception {
	// Repeatedly replaces the earliest shortcut occurrence with its icon; on equal positions the
	// smiley earlier in the array wins, because only a strictly smaller position replaces the
	// match.
	xSmiley[] sm = xMW.smileys;
	while (s.length() > 0) {
	    int p = -1;
	    xSmiley found = null;
	    if (xMW.optShowIcons) {
		for (int i = 0;i < sm.length;i++) {
		    // Empty shortcuts are skipped because indexOf("") is 0 and cutting zero characters
		    // would never shorten s.
		    if ( (sm[i].icon != null) && sm[i].isVisible && (sm[i].shortcut.length() > 0) ) {
			int q = s.indexOf(sm[i].shortcut);
			if ( (q >= 0) && ( (p < 0) || (q < p) ) ) {
			    p = q;
			    found = sm[i];
			}
		    }
		}
	    }
	    // With icons switched off, or no shortcut left, the rest goes in as plain text.
	    if (found == null) {
		doc.insertString(doc.getLength(),s,a);
		return;
	    }
	    doc.insertString(doc.getLength(),s.substring(0,p),a);
	    SimpleAttributeSet ia = new SimpleAttributeSet(a);
	    StyleConstants.setIcon(ia,found.icon);
	    // The shortcut characters themselves carry the icon attribute, so the document keeps the
	    // text while showing the image; e.g. ":-) hi" yields the icon for ":-)" and then " hi".
	    doc.insertString(doc.getLength(),found.shortcut,ia);
	    s = s.substring(p + found.shortcut.length());
	}
    }

    public void scrollToLastPos() {
	// Posted to the event dispatch thread, so it may be called from any thread; moving the caret
	// to the end scrolls the pane, and failures are ignored.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		try {
		    textPane.setCaretPosition(textPane.getDocument().getLength());
		} catch (Exception e) {
		    /* ignored */
		}
	    }
	});
    }

    public String replaceVaris(String s) {
	// xMW's replacements come first, then %ROOM% becomes the room name and %NICK% the current
	// nick.
	s = xMW.replaceVaris(s);
	s = rpl.Tok(s,"%ROOM%",name);
	return rpl.Tok(s,"%NICK%",nick);
    }

    /* ---------------- Senden ---------------- */

    /* Eingabezeile: Text an den Raum oder Befehle /rma, /sma, /cma */
    public void sendInput() {
	String s = input.getText();
	// Blank or whitespace-only input is ignored and left in the field.
	if ( (s == null) || (s.trim().length() == 0) ) {
	    return;
	}
	input.setText("");
	// Moves a repeated line to the front instead of storing it twice.
	history.remove(s);
	history.add(0,s);
	String t = s.trim();
	// Commands are matched on the trimmed text, ignoring case; a bare "/sma" without anything
	// after it is sent as normal text.
	if (t.compareToIgnoreCase("/rma") == 0) {
	    xMW.SCO(xMW.cmd(314,name,nick,""));
	} else if (t.compareToIgnoreCase("/cma") == 0) {
	    xCO co = xMW.cmd(316,name,nick,"");
	    co.sP1 = "1";
	    xMW.SCO(co);
	} else if (t.toLowerCase().startsWith("/sma ")) {
	    // Expects "/sma user text": "/sma anna hello there" gives recipient "anna" and text "hello
	    // there"; without a space after the recipient only the not-found notice is written.
	    String r = t.substring(5).trim();
	    int p = r.indexOf(" ");
	    if (p < 0) {
		addText(msg.noUserFound,tCWMain.infoColor,true,0,false);
		return;
	    }
	    // The sender is the account name when known, else the nick.
	    xCO co = xMW.cmd(150,name,xMW.member != null ? xMW.member.name : nick,r.substring(p + 1).trim());
	    co.sP3 = r.substring(0,p);
	    xMW.SCO(co);
	    addText(">> Mail an " + co.sP3 + ": " + co.sP2,tCWMain.infoColor,true,0,false);
	} else {
	    // Normal text is sent untrimmed with xMW.defTextColor in front.
	    xMW.SCO(xMW.cmd(1,name,nick,xMW.defTextColor + s));
	}
    }

    public void sendFile(boolean image) {
	JFileChooser fc = new JFileChooser();
	// Cancelling the dialog sends nothing.
	if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    sendFile(fc.getSelectedFile().getPath(),image);
	}
    }

    public void sendFile(String path,boolean image) {
	byte[] b = xS.getFileBytes(path);
	int max = image ? Xcp.maxImageSize : Xcp.maxFileSize;
	// A null result or more bytes than the limit for its kind ends with an error naming the file
	// and the limit.
	if ( (b == null) || (b.length > max) ) {
	    xMW.showError(xS.getFileName(path) + ": max. " + max + " Bytes");
	    return;
	}
	// Command 800 for images and 807 for other files, with the file name in sP1 and the bytes in
	// b.
	xCO co = xMW.cmd(image ? 800 : 807,name,nick,"");
	co.sP1 = xS.getFileName(path);
	co.b = b;
	xMW.SCO(co);
    }

    final void memberAction(Object src,String cmd) {
	// Every popup action needs a selected member; without one getSelectedMember has already shown
	// the error.
	xMember m = getSelectedMember();
	if (m == null) {
	    return;
	}
	// Admin actions are sent under the account name when known, else the nick.
	String admin = (xMW.member != null) ? xMW.member.name : nick;
	if (src == pWhisper) {
	    String s = xInput.run(this,"Flüstern: " + m.aktNick,msg.messageUserTitle2,0);
	    if (s != null) {
		xCO co = xMW.cmd(142,name,m.aktNick,s);
		co.sP3 = nick;
		xMW.SCO(co);
		// The whisper is echoed locally in gray italics, with tags resolved.
		addText(nick + " -> " + m.aktNick + ": " + s,Color.gray,true,Font.ITALIC,true);
	    }
	} else if ( (src == pMessage) || (src == pInfo) ) {
	    String s = xInput.run(this,msg.messageUserTitle1 + m.aktNick,msg.messageUserTitle2,0);
	    if (s != null) {
		// One dialog serves both entries; command 42 for a message, 39 for info.
		xCO co = xMW.cmd(src == pMessage ? 42 : 39,name,m.aktNick,s);
		co.sP3 = nick;
		xMW.SCO(co);
	    }
	} else if (src == pIgnore) {
	    if (xConfirm.run(this,msg.ignoreUserMsg1 + m.aktNick + msg.ignoreUserMsg2)) {
		xMW.setIgnored(m.aktNick,true);
	    }
	} else if (src == pUnignore) {
	    if (xConfirm.run(this,msg.unignoreUserMsg1 + m.aktNick + msg.unignoreUserMsg2)) {
		xMW.setIgnored(m.aktNick,false);
	    }
	} else if ( (src == pPrivate) || (src == pNetmeeting) ) {
	    xCO co = xMW.cmd(35,name,nick,"");
	    co.o = m;
	    // Private chat and netmeeting share command 35 and differ only in sP1, "1" for netmeeting.
	    co.sP1 = (src == pNetmeeting) ? "1" : "";
	    xMW.SCO(co);
	} else if (src == pWebcam) {
	    xMW.viewWebcam(m);
	} else if ( (src == pKick) || (src == pBann) ) {
	    String q = (src == pKick) ? m.aktNick + msg.kickUserQuestion2 : m.aktNick + " " + msg.bannUserMsg2;
	    if (xConfirm.run(this,q)) {
		// Kick is 40 and ban 41, each only after confirmation; the member object goes along in
		// co.o.
		xCO co = xMW.cmd(src == pKick ? 40 : 41,name,admin,"");
		co.o = m;
		xMW.SCO(co);
	    }
	} else if ( (src == pRemove) || (src == pCloseCam) ) {
	    xCO co = xMW.cmd(src == pRemove ? 48 : 802,name,admin,"");
	    co.o = m;
	    xMW.SCO(co);
	} else if (cmd.startsWith("mel")) {
	    // The digits after "mel" are the admin text index, e.g. "mel11" sends "11".
	    xMW.SCO(xMW.cmd(45,name,m.aktNick,cmd.substring(3)));
	} else if (cmd.startsWith("uurl:")) {
	    // %USER% becomes the account name, not the current nick.
	    xMW.execURL(rpl.Tok(cmd.substring(5),"%USER%",m.name));
	}
    }

    public void actionPerformed(ActionEvent e) {
	Object s = e.getSource();
	String cmd = e.getActionCommand();
	// Popup and admin text entries go to memberAction before the identity and prefix checks below;
	// the admin text items' parent is the submenu's own popup, not popup.
	if ( (s instanceof JMenuItem) && (((JMenuItem)s).getParent() == popup || ((JMenuItem)s).getParent() == pAdminText.getPopupMenu()) ) {
	    memberAction(s,cmd);
	} else if (s == miInvite) {
	    String[] r = xInputInvite.run(this);
	    if (r != null) {
		xMW.SCO(xMW.cmd(38,r[1],r[0],name));
	    }
	} else if (s == miNick) {
	    String n = xInput.run(this,"Nick",msg.labelName,0);
	    if (n != null) {
		// The nick change is sent under the account name when known; the new nick is trimmed.
		xMW.SCO(xMW.cmd(31,name,xMW.member != null ? xMW.member.name : nick,n.trim()));
	    }
	} else if (s == miSearch) {
	    String n = xInput.run(this,msg.searchUser,msg.searchMemberQuest,0);
	    if (n != null) {
		// Search is sent with an empty room argument and the current room in se.
		xCO co = xMW.cmd(28,"",n.trim(),"");
		co.se = name;
		xMW.SCO(co);
	    }
	} else if (s == miHelpers) {
	    xMW.SCO(xMW.cmd(47,name,nick,""));
	} else if (s == miImage) {
	    sendFile(true);
	} else if (s == miFile) {
	    sendFile(false);
	} else if (s == miReadMail) {
	    xMW.SCO(xMW.cmd(314,name,nick,""));
	} else if (s == miClose) {
	    dispose();
	} else if (s == miHelp) {
	    xMW.openHelp();
	} else if ( (s == miMsgRoom) || (s == miMsgAll) ) {
	    String t = xInput.run(this,s == miMsgAll ? msg.messageAllTitle : msg.message + " " + name,msg.messageAllQuestion,0);
	    if (t != null) {
		// Message to all uses command 44, message to this room 43.
		xCO co = xMW.cmd(s == miMsgAll ? 44 : 43,name,nick,t);
		co.sP3 = nick;
		xMW.SCO(co);
	    }
	} else if (s == miServerInfo) {
	    xMW.SCO(xMW.cmd(900,name,nick,""));
	} else if (cmd.startsWith("status")) {
	    // Sends the status digit from the action command, see makeMenus.
	    xMW.SCO(xMW.cmd(107,name,nick,cmd.substring(6)));
	} else if (cmd.startsWith("url:")) {
	    // Custom bar entries get %ROOM%, %NICK% and xMW's own placeholders replaced.
	    xMW.execURL(replaceVaris(cmd.substring(4)));
	} else if (s == cbAudio) {
	    // The options live on xMW, so they apply to every room window sharing it; check boxes in
	    // other windows are not updated here.
	    xMW.optAudio = cbAudio.isSelected();
	} else if (s == cbEnter) {
	    xMW.optEnterMsg = cbEnter.isSelected();
	} else if (s == cbTime) {
	    xMW.optPostTime = cbTime.isSelected();
	} else if (s == cbIcons) {
	    xMW.optShowIcons = cbIcons.isSelected();
	} else if (s == cbPrivate) {
	    xMW.optAccPrivate = cbPrivate.isSelected();
	}
    }

    /* Fenster ohne Abmeldung schliessen (Raum wurde vom Server geschlossen) */
    public void closeWindow() {
	// closed is set before dispose so windowClosed does not call xMW.roomLeft.
	closed = true;
	dispose();
    }

    /* ---------------- Events ---------------- */

    public void mouseClicked(MouseEvent e) {
	Object s = e.getSource();
	// The OK and close labels act as buttons on any click.
	if (s == send) {
	    sendInput();
	} else if (s == close) {
	    dispose();
	} else if ( (s == textPane) && SwingUtilities.isLeftMouseButton(e) ) {
	    // Maps the click point to a document position and opens the href of the character there,
	    // which covers both text links and images.
	    int pos = textPane.viewToModel(e.getPoint());
	    Element el = textPane.getStyledDocument().getCharacterElement(pos);
	    String href = (String)el.getAttributes().getAttribute("href");
	    if (href != null) {
		xMW.openLink(href);
	    }
	} else if (s == memberList) {
	    // Selects the row under the pointer first, so a right click acts on that member.
	    int i = memberList.locationToIndex(e.getPoint());
	    if (i >= 0) {
		memberList.setSelectedIndex(i);
	    }
	    xMember m = (xMember)memberList.getSelectedValue();
	    if ( (m != null) && SwingUtilities.isRightMouseButton(e) ) {
		// Popup entries are adjusted to the clicked member: webcam only if its status is above
		// zero, ignore or unignore by its current state.
		setAdminItems();
		pWebcam.setVisible(m.webcamStatus > 0);
		pNetmeeting.setVisible(Xcp.netmeetingEnabled);
		pIgnore.setVisible(!m.hasIgno);
		pUnignore.setVisible(m.hasIgno);
		popup.show(memberList,e.getX(),e.getY());
	    } else if ( (m != null) && (e.getClickCount() == 2) ) {
		// A double click appends the member's nick and a space to the input.
		input.setText(input.getText() + m.aktNick + " ");
		input.requestFocus();
	    }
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

    public final void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
	    // Enter sends the current line.
	    case KeyEvent.VK_ENTER:
		e.consume();
		sendInput();
		break;
	    case KeyEvent.VK_UP:
		e.consume();
		// The up arrow offers the history, newest first; a chosen entry replaces the current
		// input.
		String s = xHistory.run(this,"Verlauf", (String[])history.toArray(new String[0]));
		if (s != null) {
		    input.setText(s);
		}
		break;
	}
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }

    public final void componentResized(ComponentEvent e) {
	// Keeps the manual layout in step with the window size.
	setElements();
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentShown(ComponentEvent e) {
    }

    public final void componentHidden(ComponentEvent e) {
    }

    /* Schliessen verlaesst den Raum */
    public void windowClosed(WindowEvent e) {
	// Stops tit through its quit flag and leaves the room once, unless closeWindow already marked
	// it closed.
	tit.quit = true;
	if (!closed) {
	    closed = true;
	    xMW.roomLeft(this);
	}
    }

    public void windowClosing(WindowEvent e) {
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
}
