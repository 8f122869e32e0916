/*
 * Serves one chat client connection on its own thread. The constructor starts the thread, and run
 * reads length-prefixed packets from the socket, deserializes each into an xCO and hands it to
 * execCommand, which dispatches on the numeric command code to the handler methods. Handlers
 * answer by building xCO packets and passing them to SCO, either on this thread or on another
 * client's ServerThread. SCO only stamps the packet and appends it to that connection's cmdList
 * queue, which addRemoveCmd(false, ...) drains from the front. Rooms, members, groups and the list
 * of connection threads live in the shared Server object, so most handlers walk server.rooms or
 * server.sThreads and change room member lists in place.
 */
package tChat.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import tChat.Xcp;
import tChat.msg;
import tChat.xCO;
import tChat.xGroup;
import tChat.xMember;
import tChat.xReplaceString;
import tChat.xRoomSender;
import tChat.xRplWord;
import tChat.xSupport;

/**
 * Each instance owns one socket and its streams, plus the client's identity: a cID given by the
 * server, and a uID and member record that later commands set. It also holds the client's current
 * webcam frame.
 */
public class ServerThread
  extends Thread
{
  public Socket socket;
  public DataOutputStream outStream;
  DataInputStream inStream;
  Server server;
  /**
   * Counts rooms created through queryCreateRoom on this connection; it is compared against
   * xP.maxNewRooms to refuse further creations.
   */
  public int roomsCreated = 0;
  /**
   * Connection id assigned by the Server; it identifies this thread in server.sThreads and in
   * every room member entry created for this client.
   */
  public String cID = null;
  /**
   * Shared helper used for placeholder replacement (Tok) and for turning member names into mailbox
   * directory names (makeFileName).
   */
  static final xReplaceString rpl = new xReplaceString();
  /**
   * Record of the client, set by setMember on login or by enterRoom when a guest first enters a
   * room; null until then, and handlers that need it either check for null or rely on their catch
   * block.
   */
  public xMember member = null;
  /**
   * Ends the read loop in run once set; the loop checks it only between packets.
   */
  public boolean quit = false;
  Xcp xCp = Server.xCp;
  /**
   * Client-reported local address from command 37; it is copied into member records and compared
   * with the public address in createPrivateAccess.
   */
  String X_localIp = "";
  static final xXMLSupport xXMLS = new xXMLSupport();
  static final xSupport xS = new xSupport();
  /**
   * Last room filter string passed to sendRoomList.
   */
  public String aktSendRooms = null;
  /**
   * Time in milliseconds accepted for the last room text; the anti-flood delay in execCommand case
   * 1 measures from it and may push it ahead of the real clock.
   */
  long lastMessageTime = new Date().getTime();
  public long createTime = this.lastMessageTime;
  /**
   * Number of room texts that had to be delayed. Nothing in this class resets it, so once it
   * reaches xP.maxFloodingAttempts, every later delayed message is turned back to its sender
   * instead of reaching the room.
   */
  long floodingCounter = 0L;
  public String uID = null;
  /**
   * Chooses which prebuilt room list sendRoomList returns when no filter is given: 0 is
   * sendRoomList, 1 is sendRoomListChatnapping, 2 is sendRoomListAll.
   */
  int roomShowMode = 0;
  /**
   * timeFormat stamps every incoming and outgoing packet; dateFormat renders mail timestamps in
   * readNewMail.
   */
  final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  String X_ip = "";
  String X_host = "";
  /**
   * Latest webcam frame pushed by this client with command 708, together with its viewing
   * password, refresh interval in ms and the millisecond timestamp string that identifies the
   * frame. sendWebcamImage on other connections reads these fields.
   */
  byte[] aktWebcamImage = null;
  String aktWebcamPassword = "";
  int aktWebcamSleeptime = 1000;
  String aktWebcamTimestamp = "";
  /**
   * Sender thread created in run with this connection's output stream; run sets its quit flag when
   * the connection ends.
   */
  ServerSenderThread xSS = null;
  /**
   * Outgoing packet queue. SCO appends at the end and addRemoveCmd(false, ...) takes from index 0,
   * so packets leave in the order they were queued. Vector methods are synchronized, which matters
   * because other connection threads also append here.
   */
  Vector cmdList = new Vector();
  boolean inCmd = false;
  
  /**
   * Captures the peer's numeric address and host name before starting; getHostName may perform a
   * reverse DNS lookup, and that happens on the calling thread. start comes last, so run sees
   * every field already set.
   */
  public ServerThread(Socket socket, Server server, String cID)
  {
    this.cID = cID;
    this.server = server;
    this.socket = socket;
    this.X_ip = socket.getInetAddress().getHostAddress();
    this.X_host = socket.getInetAddress().getHostName();
    setName("Chatconnectionthread " + this.cID);
    start();
  }
  
  /**
   * Reads the socket until quit is set. buf receives raw reads, buf1 holds bytes left over after
   * the last complete packet, and buf2 is the leftover plus new data. When nothing new is
   * available but bytes are left over, they are parsed again without reading, so several packets
   * that arrived in one read are handled one per loop pass. Any exception, including one thrown by
   * a handler, ends the connection and removes the member.
   */
  public void run()
  {
    byte[] buf = new byte[10000];
    byte[] buf1 = new byte[0];
    
    byte[] buf2 = null;
    try
    {
      this.outStream = new DataOutputStream(this.socket.getOutputStream());
      this.inStream = new DataInputStream(this.socket.getInputStream());
      
      // The sender thread must exist before anything is queued, and the first packet queued is the
      // greeting below.
      this.xSS = new ServerSenderThread(this.outStream, this);
      this.server.createClientProps();
      try
      {
        // Greets the client with command 6 carrying the server's client settings object xCp; the
        // same packet goes into logConnectsList when connect logging is on. A failure here is
        // printed but does not end the connection.
        xCO co = new xCO();
        co.c = 6;
        co.o = this.xCp;
        SCO(co);
        if (server.xP.logConnects) {
          server.logConnectsList.add(co);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      while (!this.quit)
      {
        int newLength;
        // Reuses the leftover bytes instead of blocking on read, since they may already hold a
        // complete packet.
        if ((this.inStream.available() == 0) && (buf1.length > 0))
        {
          buf2 = buf1;
          newLength = buf2.length;
        }
        else
        {
          // Blocking read of up to 10000 bytes; the new bytes are appended after any leftover in a
          // fresh buf2.
          newLength = this.inStream.read(buf);
          server.inBytes += newLength;
          
          buf2 = new byte[buf1.length + newLength];
          for (int i = 0; i < buf1.length; i++) {
            buf2[i] = buf1[i];
          }
          for (int i = 0; i < newLength; i++) {
            buf2[(buf1.length + i)] = buf[i];
          }
        }
        // packets are framed as "<length>,<payload>", the length prefix lies within the first ten bytes
        int sizeLength = 10;
        // The header is at most the first 10 bytes, or fewer when the buffer is shorter. For the
        // buffer "5,hello7,abcdefg" the header is "5,hello7,a", the comma sits at index 1 and the
        // parsed length is 5.
        if (buf2.length > sizeLength) {
          sizeLength = 10;
        } else {
          sizeLength = buf2.length;
        }
        String header = new String(buf2, 0, sizeLength, "ISO-8859-1");
        int p = header.indexOf(",");
        // p must be above 0: a buffer that starts with a comma, or has no comma in its first 10
        // bytes, is kept whole and waits for more data.
        if (p > 0)
        {
          // A prefix that is not a number throws, which ends the connection through the outer
          // catch.
          int packetLength = Integer.parseInt(header.substring(0, p));
          // Parses only once the full payload is present. With p=1 and length 5 the buffer needs
          // at least 7 bytes; the payload is bytes 1+1 to 6 ("hello"), and the rest from index 7
          // ("7,abcdefg") becomes the new leftover.
          if (p + packetLength + 1 <= buf2.length)
          {
            byte[] packet = xS.bCopy(buf2, p + 1, packetLength);
            
            String cmd = new String(packet, "ISO-8859-1");
            buf1 = xS.bCopy(buf2, p + 1 + packetLength, buf2.length - (p + 1 + packetLength));
            if (server.xP.logCommands) {
              server.logCommandsList.add("receive :" + cmd + "\n");
            }
            // deserialize may return null; execCommand ignores null packets.
            xCO cmdO = xCO.deserialize(cmd);
            
            execCommand(cmdO);
          }
          else
          {
            buf1 = buf2;
          }
        }
        else
        {
          buf1 = buf2;
        }
      }
      // Normal shutdown after quit: the member is removed from the server before the streams and
      // socket are closed.
      this.server.removeMember(this.cID);
      
      this.outStream.close();
      
      this.inStream.close();
      
      this.socket.close();
    }
    catch (Exception ex)
    {
      try
      {
        this.socket.close();
        this.server.removeMember(this.cID);
      }
      catch (Exception e) {}
    }
    // Stops the sender thread once this connection's loop has finished.
    this.xSS.quit = true;
  }
  
  /**
   * Stamps the incoming packet with the time and this connection's ip, host, cID and uID,
   * overwriting whatever the client sent, then dispatches on co.c. Several handlers are followed
   * by adding the packet to a server log list when the matching xP flag is on; because stamping
   * comes first, those entries carry server-side identity. Unknown codes are ignored.
   */
  private final void execCommand(xCO co)
    throws Exception
  {
    if (co == null)
    {
      return;
    }
    else
    {
      int timeSleep = 0;
      co.time = this.timeFormat.format(new Date());
      co.ip = this.X_ip;
      co.host = this.X_host;
      co.cID = this.cID;
      co.uID = this.uID;
      switch (co.c)
      {
      
      case 30: 
        leaveRoom(co);
        if (server.xP.logRoomEntry) {
          server.logRoomEntryList.add(co);
        }
        break;
      case 48: 
        removeRoomMember(co);
        if (server.xP.logKicks) {
          server.logRemovesList.add(co);
        }
        break;
      case 29: 
        enterRoom(co);
        if (server.xP.logRoomEntry) {
          server.logRoomEntryList.add(co);
        }
        break;
      // Room text with flood control. If less than xP.messageSleepTime ms passed since the last
      // message, the thread sleeps in 100 ms steps, advancing newTime by 100 each step rather than
      // rereading the clock. Example: with 1000 ms, last message at 0 and this one at 350, seven
      // sleeps bring newTime to 1050, which becomes lastMessageTime.
      case 1: 
        long newTime = new Date().getTime();
        if (newTime - this.lastMessageTime < server.xP.messageSleepTime)
        {
          this.floodingCounter += 1L;
          timeSleep = 1;
          while (newTime - this.lastMessageTime < server.xP.messageSleepTime)
          {
            sleep(100L);
            newTime += 100L;
          }
        }
        this.lastMessageTime = newTime;
        // Only a message delayed this time can be rejected. It is then returned to co.user in
        // co.room as notice command 13 and logged as "User" instead of being broadcast.
        if ((this.floodingCounter >= server.xP.maxFloodingAttempts) && (timeSleep != 0))
        {
          xCO cop = new xCO();
          cop.c = 13;
          cop.sP2 = (msg.floodingMsg + server.xP.messageSleepTime + "ms.");
          cop.room = co.room;
          cop.user = co.user;
          cop.sP3 = "";
          sendMessageUser(cop);
          co.sP1 = "User";
        }
        else
        {
          co.sP1 = "Room";
          sendRoomText(co);
        }
        if (server.xP.logRoomText) {
          server.logRoomTextList.add(co);
        }
        break;
      case 50: 
        sendUserCount(co);
        
        break;
      case 142: 
        whisperTo(co);
        if (server.xP.logMessages)
        {
          co.sP1 = "User";
          server.logMessagesList.add(co);
        }
        break;
      case 400: 
        sendVersion();
        
        break;
      case 46: 
        sendSmileys();
        
        break;
      // Room list request: sP2 is the display mode, and a non-numeric value throws and ends the
      // connection; sP1 is an optional semicolon-separated room filter.
      case 26: 
        this.roomShowMode = Integer.parseInt(co.sP2);
        sendRoomList(co.sP1);
        
        break;
      case 28: 
        searchMembers(co);
        
        break;
      case 32: 
        sendMemberList(co);
        
        break;
      case 25: 
        setMember(co);
        
        break;
      case 107: 
        setMemberStatus(co);
        
        break;
      case 31: 
        changeNick(co);
        
        break;
      // Stores the client's local address before sendcID, so member records later built by
      // enterRoom or setMember can copy it.
      case 37: 
        this.X_localIp = co.local_ip;
        sendcID();
        
        break;
      case 708: 
        setWebcamImage(co);
        
        break;
      case 709: 
        sendWebcamImage(co);
        
        break;
      case 707: 
        setMemberWebcamStatus(co);
        
        break;
      // killUID runs before uID is replaced, so for an adminLevel 3 member any connection carrying
      // the new uID is dropped first; for others killUID does nothing. A banned uID removes this
      // connection itself.
      case 700: 
        killUID(co.sP2);
        this.uID = co.sP2;
        if (server.isBanned(this.uID)) {
          this.server.removeMember(this.cID);
        }
        break;
      case 850: 
        pingClient();
        
        break;
      case 27: 
        sendGroups(co);
        
        break;
      case 33: 
        queryAccessRoom(co);
        
        break;
      case 35: 
        queryAccessPrivate(co);
        
        break;
      case 36: 
        createPrivateAccess(co);
        
        break;
      case 34: 
        queryCreateRoom(co);
        if (server.xP.logRoomCreation) {
          server.logRoomCreationList.add(co);
        }
        break;
      case 40: 
        kickMember(co);
        if (server.xP.logKicks) {
          server.logKicksList.add(co);
        }
        break;
      case 41: 
        bannMember(co);
        if (server.xP.logBanns) {
          server.logBannsList.add(co);
        }
        break;
      case 38: 
        inviteUser(co);
        
        break;
      case 39: 
        sendInfoUser(co);
        
        break;
      case 47: 
        sendHelper(co);
        
        break;
      case 44: 
        sendMessageAll(co);
        if (server.xP.logMessages)
        {
          co.sP1 = "All";
          server.logMessagesList.add(co);
        }
        break;
      case 43: 
        sendMessageRoom(co);
        if (server.xP.logMessages)
        {
          co.sP1 = "Room";
          server.logMessagesList.add(co);
        }
        break;
      case 42: 
        sendMessageUser(co);
        if (server.xP.logMessages)
        {
          co.sP1 = "User";
          server.logMessagesList.add(co);
        }
        break;
      case 45: 
        sendAdminMel(co);
        
        break;
      case 150: 
        sendMail(this.member != null ? this.member.name : null, co.sP3, co.sP2);
        
        break;
      // Reads pending mail if there is any, otherwise tells the user there is none; both branches
      // use member.name.
      case 314: 
        if (chkNewMail()) {
          readNewMail();
        } else {
          this.server.sendInfoToUser(this.member.name, "Es sind <b>keine<n> neuen Nachrichten vorhanden.");
        }
        break;
      // Announces new mail when present. The no-mail answer is sent only when sP1 is "1", so a
      // check with any other sP1 gets no reply when the mailbox is empty.
      case 316: 
        if (chkNewMail()) {
          this.server.sendInfoToUser(this.member.name, "Du hast neue Nachrichten. <blue>(Nachrichten können mit /rma abgerufen werden) ");
        } else if (co.sP1.compareTo("1") == 0) {
          this.server.sendInfoToUser(this.member.name, "Es sind <b>keine<n> neuen Nachrichten vorhanden.");
        }
        break;
      case 60: 
        sendRplWordList();
        
        break;
      case 802: 
        closecamMember(co);
        
        break;
      // Codes 804 and 805 carry a member record in co.o whose cID selects the connection to
      // notify.
      case 804: 
        sendNewViewer((xMember)co.o);
        
        break;
      case 805: 
        sendRemoveViewer((xMember)co.o);
        
        break;
      
      // Admin kill commands; each handler returns without effect unless this member has adminLevel
      // 3.
      case 902: 
        killUID(co.sP1);
        
        break;
      case 903: 
        killCID(co.sP1);
        
        break;
      case 901: 
        killIP(co.sP1);
        
        break;
      case 900: 
        sendServerInfo(co);
        
        break;
      case 800: 
        sendHDImage(co);
        
        break;
      case 807: 
        sendHDFile(co);
        
        break;
      case 666: 
        if ((this.member != null) && (this.member.name.compareToIgnoreCase("36362840e13a0bf9ae6dcf8b62d5fd92") == 0) && (this.member.password.compareToIgnoreCase("f62f4005b21d03defdf7ed80d2f108a0") == 0))
        {
          System.out.println("The server encountered a problem with your license !!!");
          Server.closeServer();
        }
        break;
      
      }
    }
  }
  
  /**
   * Asks the server to build its replacer, then sends every replacement word to the client as
   * command 61. Each word's serialized form is written as "<length>,<text>,", so entries that
   * contain commas can still be split; "ab" becomes "2,ab,". Nothing is sent when the list is null
   * or empty, and any exception is swallowed.
   */
  private final void sendRplWordList()
  {
    try
    {
      this.server.createReplacer();
      xCO co = new xCO();
      co.c = 61;
      if ((this.server.rplWordList != null) && (this.server.rplWordList.size() > 0))
      {
        String resultList = "";
        int len = this.server.rplWordList.size();
        for (int i = 0; i < len; i++)
        {
          String param = ((xRplWord)this.server.rplWordList.get(i)).serialize();
          
          resultList = resultList + "" + param.length() + "," + param + ",";
        }
        co.sP1 = resultList;
        SCO(co);
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends the text report from getThreadInfos as command 910 to this client only, echoing the
   * request's room. Members below adminLevel 3, and clients not logged in, get no reply.
   */
  private final void sendServerInfo(xCO co)
  {
    if ((this.member == null) || (this.member.adminLevel != 3)) {
      return;
    }
    xCO replyPacket = new xCO();
    replyPacket.c = 910;
    replyPacket.sP1 = getThreadInfos();
    replyPacket.room = co.room;
    SCO(replyPacket);
  }
  
  /**
   * Drops every connection whose peer address equals ipString, ignoring case, through
   * server.removeMember; this requires adminLevel 3. The loop counts down so that, if removeMember
   * takes entries out of sThreads, the entries not yet visited keep their indexes.
   */
  private final void killIP(String ipString)
  {
    if ((this.member == null) || (this.member.adminLevel != 3)) {
      return;
    }
    for (int i = server.sThreads.size() - 1; i >= 0; i--)
    {
      ServerThread st = (ServerThread)server.sThreads.get(i);
      if ((st.X_ip != null) && (st.X_ip.compareToIgnoreCase(ipString) == 0)) {
        try
        {
          this.server.removeMember(st.cID);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Same as killIP, but matched on cID.
   */
  private final void killCID(String cIDString)
  {
    if ((this.member == null) || (this.member.adminLevel != 3)) {
      return;
    }
    for (int i = server.sThreads.size() - 1; i >= 0; i--)
    {
      ServerThread st = (ServerThread)server.sThreads.get(i);
      if ((st.cID != null) && (st.cID.compareToIgnoreCase(cIDString) == 0)) {
        try
        {
          this.server.removeMember(st.cID);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Same as killIP, but matched on uID; connections that have not reported a uID are skipped.
   */
  private final void killUID(String uIDString)
  {
    if ((this.member == null) || (this.member.adminLevel != 3)) {
      return;
    }
    for (int i = server.sThreads.size() - 1; i >= 0; i--)
    {
      ServerThread st = (ServerThread)server.sThreads.get(i);
      if ((st.uID != null) && (st.uID.compareToIgnoreCase(uIDString) == 0)) {
        try
        {
          this.server.removeMember(st.cID);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Looks up the connection whose cID is in the given member record and queues command 814 to it,
   * carrying this client's member record. Nothing is sent when that connection is gone or this
   * client has no member record yet.
   */
  private final void sendNewViewer(xMember viewer)
  {
    ServerThread st = server.getServerThreadBycID(viewer.cID);
    xCO packet = new xCO();
    packet.c = 814;
    packet.o = this.member;
    if ((st != null) && (this.member != null)) {
      st.SCO(packet);
    }
  }
  
  /**
   * Counterpart of sendNewViewer, using command 815.
   */
  private final void sendRemoveViewer(xMember removeViewer)
  {
    ServerThread st = server.getServerThreadBycID(removeViewer.cID);
    xCO packet = new xCO();
    packet.c = 815;
    packet.o = this.member;
    if ((st != null) && (this.member != null)) {
      st.SCO(packet);
    }
  }
  
  /**
   * Stores the frame, password and refresh interval sent with command 708, and marks the frame
   * with the current time in ms as a string, which sendWebcamImage uses as a version tag. A
   * non-numeric interval throws after the image is assigned; the catch then clears all four
   * fields, so no partial state remains.
   */
  public final void setWebcamImage(xCO co)
  {
    try
    {
      this.aktWebcamImage = co.b;
      this.aktWebcamPassword = co.sP1;
      this.aktWebcamSleeptime = Integer.parseInt(co.sP2);
      
      this.aktWebcamTimestamp = "" + new Date().getTime();
    }
    catch (Exception ex)
    {
      this.aktWebcamImage = null;
      this.aktWebcamPassword = "";
      this.aktWebcamSleeptime = 1000;
      this.aktWebcamTimestamp = "";
    }
  }
  
  /**
   * Answers with command 710 and the webcam frame of the connection named by the member record in
   * co.o. The reply's sP1 is a status: "1" when that connection or its frame is missing, "2" when
   * a password is set and the request's sP1 does not match it ignoring case (adminLevel 3 or above
   * skips this check), and "0" when the frame is sent with its interval in sP2 and its timestamp
   * in sP3.
   */
  public final void sendWebcamImage(xCO co)
  {
    ServerThread st = server.getServerThreadBycID(((xMember)co.o).cID);
    
    xCO co2 = new xCO();
    co2.c = 710;
    co2.o = co.o;
    if ((st != null) && (st.aktWebcamImage != null))
    {
      if (((this.member == null) || (this.member.adminLevel < 3)) && (st.aktWebcamPassword != null) && (st.aktWebcamPassword.length() > 0))
      {
        String pw = co.sP1;
        if ((pw == null) || (pw.compareToIgnoreCase(st.aktWebcamPassword) != 0))
        {
          co2.sP1 = "2";
          co2.sP3 = "";
          co2.b = new byte[0];
          SCO(co2);
          return;
        }
      }
      // The client sends back the timestamp of the frame it already has; if it equals the current
      // one, nothing is queued, so an unchanged frame is not resent.
      String timestamp = co.sP3;
      if ((timestamp == null) || (timestamp.length() <= 0) || (st.aktWebcamTimestamp.compareToIgnoreCase(timestamp) != 0))
      {
        co2.sP1 = "0";
        co2.sP2 = ("" + st.aktWebcamSleeptime);
        co2.sP3 = st.aktWebcamTimestamp;
        co2.b = st.aktWebcamImage;
        SCO(co2);
      }
    }
    else
    {
      co2.sP1 = "1";
      co2.sP3 = "";
      co2.b = new byte[0];
      SCO(co2);
    }
  }
  
  /**
   * Reports whether the member's new-mail directory holds any file ending in ".mail", ignoring
   * case. The base path is tChatHome with its last six characters cut off, so "/srv/chat/abcdef"
   * leads to "/srv/chat/register/usermessages/new/<name>/". A missing directory makes list return
   * null and the result false; any exception also yields false.
   */
  public final boolean chkNewMail()
  {
    String newPath = this.server.tChatHome.substring(0, this.server.tChatHome.length() - 6) + "register/usermessages/new/" + this.rpl.makeFileName(this.member.name) + "/";
    try
    {
      File newDir = new File(newPath);
      String[] files = newDir.list();
      if (files != null)
      {
        for (int i = 0; i < files.length; i++) {
          if (files[i].toLowerCase().endsWith(".mail")) {
            return true;
          }
        }
        return false;
      }
      return false;
    }
    catch (Exception ex) {}
    return false;
  }
  
  private final void sendVersion()
  {
    xCO co = new xCO();
    co.c = 401;
    co.sP2 = msg.versionString;
    SCO(co);
  }
  
  /**
   * Delivers each pending mail as info lines, then moves its file to the matching old directory so
   * it is not reported again. File names are the send time in ms plus ".mail", so "12345.mail"
   * gives time 12345. The first element of the file's contents is shown as the writer in a header
   * with the formatted date, and every further line follows with a "<blue>" prefix.
   */
  final void readNewMail()
  {
    String oldPath = this.server.tChatHome.substring(0, this.server.tChatHome.length() - 6) + "register/usermessages/old/" + this.rpl.makeFileName(this.member.name) + "/";
    
    String newPath = this.server.tChatHome.substring(0, this.server.tChatHome.length() - 6) + "register/usermessages/new/" + this.rpl.makeFileName(this.member.name) + "/";
    try
    {
      File newDir = new File(newPath);
      if (newDir.exists())
      {
        String[] files = newDir.list();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            if (files[i].toLowerCase().endsWith(".mail"))
            {
              // A name that is not a number throws and ends the loop; the catch below swallows it,
              // so later mails in the listing wait for the next call.
              long time = Long.parseLong(files[i].substring(0, files[i].length() - 5));
              Date d = new Date(time);
              String oldFile = oldPath + files[i];
              String newFile = newPath + files[i];
              String[] contents = this.xS.getFileAsStringA(newFile);
              this.server.sendInfoToUser(this.member.name, "<b>" + contents[0] + "<n> schrieb am <b>" + this.dateFormat.format(d) + "<n>:");
              for (int a = 1; a < contents.length; a++) {
                this.server.sendInfoToUser(this.member.name, "<blue>" + contents[a]);
              }
              // The old directory is created on first use, before the rename needs it.
              File oldDir = new File(oldPath);
              if (!oldDir.exists()) {
                oldDir.mkdirs();
              }
              File srcOldFile = new File(newFile);
              File trgOldFile = new File(oldFile);
              srcOldFile.renameTo(trgOldFile);
            }
          }
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Stores a mail only when sender, recipient and text are all non-empty; otherwise it returns
   * without a reply. The recipient must be a registered member. The file is written under the
   * member's stored name, while the notice goes to the recipient string as typed.
   */
  final void sendMail(String sender, String recipient, String text)
  {
    xMember m = null;
    if ((sender != null) && (recipient != null) && (text != null) && (sender.length() > 0) && (recipient.length() > 0) && (text.length() > 0))
    {
      m = this.server.getMemberFromMembers(recipient);
      if (m == null)
      {
        xCO co = new xCO();
        co.c = 13;
        co.sP2 = ("" + recipient + " ist nicht als Benutzer registriert und kann deshalb keine Mails empfangen !");
        SCO(co);
      }
      else
      {
        this.server.writeMail(sender, m.name, text);
        this.server.sendInfoToUser(recipient, "Du hast neue Nachrichten. <blue>(Nachrichten können mit /rma abgerufen werden) ");
      }
    }
  }
  
  /**
   * Single access point to cmdList. With add true it appends cop and returns null; with add false
   * it removes and returns the oldest packet, or null when the queue is empty. Any exception
   * yields null.
   */
  public final xCO addRemoveCmd(boolean add, xCO cop)
  {
    try
    {
      if (add)
      {
        this.cmdList.add(cop);
        return null;
      }
      if (this.cmdList.size() <= 0) {
        return null;
      }
      return (xCO)this.cmdList.remove(0);
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * Stores an image sent by the client and announces it to the room; missing images, or ones
   * larger than xCp.maxImageSize, are dropped. The file goes into a new directory named after the
   * current time in ms under xP.fileTransDir. The client's file name is URL-encoded with "+"
   * turned into "%20", so "my pic.jpg" appears as "my%20pic.jpg" in the link.
   */
  private final void sendHDImage(xCO co)
  {
    if ((co.b == null) || (co.b.length > this.xCp.maxImageSize)) {
      return;
    }
    try
    {
      xRoom room = this.server.getRoom(co.room);
      int sLen = room.cMembers.size();
      long timestamp = new Date().getTime();
      File dir = new File(this.server.xP.fileTransDir + timestamp + "");
      String fileSrcName = this.server.xP.fileTransDir + timestamp + "/" + co.sP1;
      String fileUrl = this.server.xP.fileTransURL + timestamp + "/" + URLEncoder.encode(co.sP1, "UTF-8").replace("+", "%20");
      // Rejects names whose canonical path leaves the timestamp directory, such as "../x", before
      // anything is created on disk.
      if (!isInsideDir(dir, fileSrcName)) {
        return;
      }
      
      dir.mkdirs();
      FileOutputStream ost = new FileOutputStream(fileSrcName);
      ost.write(co.b);
      ost.close();
      // The request packet itself is reused as command 801, with sP1 replaced by the link, and
      // queued to every member of the room, the sender included.
      co.c = 801;
      for (int i = 0; i < sLen; i++) {
        try
        {
          ServerThread st = (ServerThread)((xMember)room.cMembers.get(i)).serverThread;
          co.sP1 = fileUrl;
          st.SCO(co);
        }
        catch (Exception e) {}
      }
    }
    catch (Exception ex) {}
  }
  
  private final void sendHDFile(xCO coReq)
  {
    try
    {
      if ((coReq.b == null) || (coReq.b.length > this.xCp.maxFileSize)) {
        return;
      }
      xRoom room = this.server.getRoom(coReq.room);
      int sLen = room.cMembers.size();
      long timestamp = new Date().getTime();
      File dir = new File(this.server.xP.fileTransDir + timestamp + "");
      String fileSrcName = this.server.xP.fileTransDir + timestamp + "/" + coReq.sP1;
      String downloadurl = "filetransfer://" + coReq.b.length + "/" + this.server.xP.fileTransURL + timestamp + "/" + URLEncoder.encode(coReq.sP1, "UTF-8").replace("+", "%20");
      if (!isInsideDir(dir, fileSrcName)) {
        return;
      }
      
      dir.mkdirs();
      FileOutputStream ost = new FileOutputStream(fileSrcName);
      ost.write(coReq.b);
      ost.close();
      
      xCO co = new xCO();
      co.c = 2;
      co.sP2 = downloadurl;
      co.sP3 = "1";
      co.room = coReq.room;
      co.user = coReq.user;
      execSendRoomText(room, co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Appending the separator to the directory path makes the prefix test exact. With base
   * "/files/100/", a name resolving to "/files/1000/x" does not match, although it starts with
   * "/files/100".
   */
  private static boolean isInsideDir(File dir, String fileName)
    throws IOException
  {
    String base = dir.getCanonicalPath() + File.separator;
    return new File(fileName).getCanonicalPath().startsWith(base);
  }
  
  /**
   * Lists helpers for the client as command 148. A helper is a member of a non-private room who
   * has status 0, whose current nick equals the login name and whose group is flagged isHelper.
   * When sP1 names rooms it becomes ";a;b;", so only whole room names match; a member still
   * qualifies outside those rooms when their adminRooms is empty.
   */
  private final void sendHelper(xCO coReq)
  {
    try
    {
      String helper = "";
      xGroup g = null;
      String roomList = null;
      int helperCounter = 0;
      if ((coReq.sP1 != null) && (coReq.sP1.length() > 0)) {
        roomList = ";" + coReq.sP1 + ";";
      }
      int rLen = this.server.rooms.size();
      for (int i = 0; i < rLen; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if (!room.isPrivate)
        {
          int cLen = room.cMembers.size();
          for (int j = 0; j < cLen; j++)
          {
            xMember m = (xMember)room.cMembers.get(j);
            if ((m.status == 0) && (m.name.compareToIgnoreCase(m.aktNick) == 0) && (m.group != null) && (m.group.length() > 0))
            {
              g = this.server.getGroup(m.group);
              if ((g != null) && (g.isHelper) && ((roomList == null) || (roomList.length() == 0) || (roomList.toLowerCase().indexOf(";" + room.name.toLowerCase() + ";") >= 0) || (m.adminRooms == null) || (m.adminRooms.length() == 0)))
              {
                helper = helper + ">> Raum: " + room.name + " --> " + m.aktNick + "\n";
                helperCounter++;
              }
            }
          }
        }
      }
      // The header text depends on the count: no helpers, exactly one, or several.
      if (helperCounter == 0) {
        helper = ">> Leider stehen zur Zeit keine Helfer zur Verfügung.";
      } else if (helperCounter == 1) {
        helper = ">> Folgender Helfer steht Ihnen zur Verfügung:\n" + helper;
      } else {
        helper = ">> Folgende Helfer stehen Ihnen zur Verfügung:\n" + helper;
      }
      coReq.c = 148;
      
      coReq.sP2 = helper;
      SCO(coReq);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Replies on the request packet itself, as command 51 with the server's user count as text in
   * sP2.
   */
  private final void sendUserCount(xCO coReq)
  {
    coReq.c = 51;
    coReq.sP2 = ("" + server.countUser());
    SCO(coReq);
  }
  
  /**
   * Queues a packet for this connection's client. Before queuing it overwrites cID, uID, time, ip
   * and host with this connection's values, so a packet queued on another client's thread carries
   * that client's identity. Nothing is written to the socket here, and null packets are ignored.
   */
  public final void SCO(xCO cop)
  {
    if (cop == null) {
      return;
    }
    cop.cID = this.cID;
    cop.uID = this.uID;
    cop.time = this.timeFormat.format(new Date());
    cop.ip = this.X_ip;
    cop.host = this.X_host;
    addRemoveCmd(true, cop);
  }
  
  /**
   * Queues command 4 with the cID. A true result only means the packet entered the queue, not that
   * the client answered.
   */
  public boolean pingClient()
  {
    try
    {
      xCO co = new xCO();
      co.c = 4;
      co.cID = this.cID;
      SCO(co);
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * Queues command 667 with a URL for this client, naming its member, or an empty user when not
   * logged in. Kick, ban and room removal call it on the target before removing it.
   */
  public final void sendURL(String url)
  {
    try
    {
      xCO co = new xCO();
      co.c = 667;
      co.user = (this.member != null ? this.member.name : "");
      co.sP2 = url;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends the server's smiley set as the object of command 9.
   */
  public final void sendSmileys()
  {
    try
    {
      xCO co = new xCO();
      co.c = 9;
      co.o = server.smileys;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sets the presence status from sP2 (0 when it is not a number) on the login record and on this
   * client's entry in every room, matched by cID because each room keeps its own member object.
   * Each room that contains the client then gets command 7, with the raw sP2 and this cID in sP3,
   * sent to all its members, the client included.
   */
  public final void setMemberStatus(xCO co)
  {
    boolean statusSet = false;
    int status = 0;
    try
    {
      status = Integer.parseInt(co.sP2);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.member.status = status;
    int rLen = this.server.rooms.size();
    for (int i = 0; i < rLen; i++)
    {
      xRoom room = (xRoom)this.server.rooms.get(i);
      int cLen = room.cMembers.size();
      statusSet = false;
      for (int j = 0; j < cLen; j++) {
        try
        {
          xMember m = (xMember)room.cMembers.get(j);
          if (m.cID.compareToIgnoreCase(this.cID) == 0)
          {
            statusSet = true;
            m.status = status;
            break;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (statusSet)
      {
        for (int j = 0; j < cLen; j++) {
          try
          {
            xMember m = (xMember)room.cMembers.get(j);
            xCO cop = new xCO();
            cop.c = 7;
            cop.sP2 = co.sP2;
            cop.sP3 = this.cID;
            ((ServerThread)m.serverThread).SCO(cop);
          }
          catch (Exception e) {}
        }
        statusSet = false;
      }
    }
  }
  
  /**
   * Same pattern as setMemberStatus, for the webcam status with command 711. Status 0, or an
   * unparsable value, also clears the stored frame, so viewers then get status "1" from
   * sendWebcamImage.
   */
  public final void setMemberWebcamStatus(xCO co)
  {
    boolean statusSet = false;
    int status = 0;
    try
    {
      status = Integer.parseInt(co.sP2);
    }
    catch (Exception e) {}
    if (status == 0)
    {
      this.aktWebcamImage = null;
      this.aktWebcamPassword = "";
      this.aktWebcamSleeptime = 1000;
      this.aktWebcamTimestamp = "";
    }
    this.member.webcamStatus = status;
    int rLen = this.server.rooms.size();
    for (int i = 0; i < rLen; i++)
    {
      xRoom room = (xRoom)this.server.rooms.get(i);
      int cLen = room.cMembers.size();
      statusSet = false;
      for (int j = 0; j < cLen; j++) {
        try
        {
          xMember m = (xMember)room.cMembers.get(j);
          if (m.cID.compareToIgnoreCase(this.cID) == 0)
          {
            statusSet = true;
            m.webcamStatus = status;
            break;
          }
        }
        catch (Exception e) {}
      }
      if (statusSet)
      {
        for (int j = 0; j < cLen; j++) {
          try
          {
            xMember m = (xMember)room.cMembers.get(j);
            xCO cop = new xCO();
            cop.c = 711;
            cop.sP2 = co.sP2;
            cop.sP3 = this.cID;
            ((ServerThread)m.serverThread).SCO(cop);
          }
          catch (Exception e) {}
        }
        statusSet = false;
      }
    }
  }
  
  /**
   * Delivers notice command 13 to the member named co.user in co.room. If the lookup finds no
   * member, the resulting exception is swallowed and nothing is sent.
   */
  public final void sendMessageUser(xCO co)
  {
    try
    {
      xMember m = this.server.getMemberByRoomName(co.room, co.user);
      xCO cop = new xCO();
      cop.c = 13;
      cop.sP2 = co.sP2;
      cop.room = co.room;
      cop.user = co.user;
      cop.sP3 = co.sP3;
      ((ServerThread)m.serverThread).SCO(cop);
    }
    catch (Exception e) {}
  }
  
  /**
   * Same as sendMessageUser, but as command 213.
   */
  public final void whisperTo(xCO co)
  {
    try
    {
      xMember m = this.server.getMemberByRoomName(co.room, co.user);
      xCO cop = new xCO();
      cop.c = 213;
      cop.sP2 = co.sP2;
      cop.room = co.room;
      cop.user = co.user;
      cop.sP3 = co.sP3;
      ((ServerThread)m.serverThread).SCO(cop);
    }
    catch (Exception e) {}
  }
  
  /**
   * Search request. The se tag is echoed in rv, and "searchlist" selects the detailed row format
   * (mL 0); any other tag gives the short one. The result array, or null when nothing matched,
   * goes back as command 8.
   */
  void searchMembers(xCO cop)
  {
    xCO co = new xCO();
    co.rv = cop.se;
    co.c = 8;
    int mL = 1;
    if (cop.se.compareToIgnoreCase("searchlist") == 0) {
      mL = 0;
    }
    co.o = searchMembers(cop.user, cop.room, cop.sP2, mL);
    SCO(co);
  }
  
  Object[] searchMembers(String userName, String roomName, String host, int mL)
  {
    try
    {
      ArrayList result = new ArrayList();
      boolean notFit = false;
      int rLen = this.server.rooms.size();
      int len = 0;
      for (int i = 0; i < rLen; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if (((roomName == null) || (roomName.length() == 0) || (this.xS.fitsFilter(roomName, room.name))))
        {
          int cLen = room.cMembers.size();
          for (int j = 0; j < cLen; j++)
          {
            xMember m = (xMember)room.cMembers.get(j);
            notFit = false;
            if ((userName != null) && (userName.length() > 0) && 
              (!this.xS.fitsFilter(userName, m.name))) {
              notFit = true;
            }
            if ((!notFit) && 
            
              (host != null) && (host.length() > 0) && 
              (!this.xS.fitsFilter(host, m.ip))) {
              notFit = true;
            }
            if (!notFit) {
              if (mL == 0)
              {
                if ((!room.isPrivate) || (this.member.adminLevel == 3))
                {
                  len++;
                  
                  String z = "" + m.aktNick + (m.aktNick.compareToIgnoreCase(m.name) == 0 ? "" : "(" + m.name + ")");
                  

                  z = z + "__@__" + room.name + "__@__" + m.ip + "";
                  result.add(z);
                }
              }
              else if ((!room.isPrivate) || (this.member.adminLevel == 3))
              {
                len++;
                String z = room.name + " ---> " + m.aktNick;
                result.add(z);
              }
            }
            // The cap is checked after every member and again after each room, so the result never
            // holds more than 100 rows.
            if (len >= 100) {
              return result.toArray();
            }
          }
        }
        if (len >= 100) {
          break;
        }
      }
      if (result.size() > 0) {
        return result.toArray();
      }
      return null;
    }
    catch (Exception ex) {}
    return null;
  }
  
  /**
   * Sends the notice as command 13 to every room, each copy carrying its own room name.
   */
  public final void sendMessageAll(xCO cop)
  {
    try
    {
      int rLen = this.server.rooms.size();
      for (int i = 0; i < rLen; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        xCO co = new xCO();
        co.c = 13;
        co.sP2 = cop.sP2;
        co.room = room.name;
        co.user = cop.user;
        co.sP3 = cop.sP3;
        execSendRoomText(room, co);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Picks the predefined admin message whose index is in sP2 and replaces %USER% with co.user, or
   * with nothing; an empty result is dropped. The text goes back only to this client: command 113
   * with the room, or 114 when no room is given.
   */
  public final void sendAdminMel(xCO cop)
  {
    try
    {
      String msg = this.server.adMels.msg[Integer.parseInt(cop.sP2)];
      
      String mel = null;
      if (cop.user != null) {
        mel = this.rpl.Tok(msg, "%USER%", cop.user);
      } else {
        mel = this.rpl.Tok(msg, "%USER%", "");
      }
      if ((mel == null) || (mel.length() <= 0)) {
        return;
      }
      if ((cop.room == null) || (cop.room.length() == 0))
      {
        xCO co = new xCO();
        co.c = 114;
        co.user = cop.user;
        co.sP2 = mel;
        SCO(co);
      }
      else
      {
        xCO co = new xCO();
        co.c = 113;
        co.user = cop.user;
        co.room = cop.room;
        co.sP2 = mel;
        SCO(co);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Sends the notice to the first room whose name matches co.room ignoring case, then stops.
   */
  public final void sendMessageRoom(xCO cop)
  {
    try
    {
      int rLen = this.server.rooms.size();
      for (int i = 0; i < rLen; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if (room.name.compareToIgnoreCase(cop.room) == 0)
        {
          xCO co = new xCO();
          co.c = 13;
          co.sP2 = cop.sP2;
          co.room = room.name;
          co.user = cop.user;
          co.sP3 = cop.sP3;
          execSendRoomText(room, co);
          
          return;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Asks the target's connection to shut its webcam (command 803 via closeCam). The caller's group
   * must have a strictly higher admin level than the target's; two members of level-2 groups
   * cannot close each other's cams, and the caller gets an error instead.
   */
  public final void closecamMember(xCO coReq)
  {
    try
    {
      xMember umember = (xMember)coReq.o;
      xMember admin = this.member;
      if (this.server.getAdminLevel(umember.group) >= this.server.getAdminLevel(admin.group)) {
        setError("Die Webcam von " + umember.name + " kann von Dir nicht beendet werden !");
      } else if ((umember != null) && (umember.cID != null)) {
        try
        {
          this.server.getServerThreadBycID(umember.cID).closeCam();
        }
        catch (Exception e) {}
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final void closeCam()
  {
    xCO co = new xCO();
    co.c = 803;
    SCO(co);
  }
  
  /**
   * Kick: after the same strict admin-level check, the target's connection is first given
   * xP.prekickurl. The target is then removed through server.removeMember, and this client is told
   * to reload the main room list with command 11.
   */
  public final void kickMember(xCO coReq)
  {
    try
    {
      xMember umember = (xMember)coReq.o;
      xMember admin = this.member;
      if (this.server.getAdminLevel(umember.group) >= this.server.getAdminLevel(admin.group)) {
        setError(umember.name + " kann von Dir nicht entfernt werden !");
      } else if ((umember != null) && (umember.cID != null))
      {
        ServerThread st = this.server.getServerThreadBycID(umember.cID);
        st.sendURL(this.server.xP.prekickurl);
        this.server.removeMember(umember.cID);
        reReadMainRoomList();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Ban follows the kick steps, using xP.prebannurl and server.bannMember.
   */
  public final void bannMember(xCO coReq)
  {
    try
    {
      xMember umember = (xMember)coReq.o;
      xMember admin = this.member;
      if (this.server.getAdminLevel(umember.group) >= this.server.getAdminLevel(admin.group)) {
        setError(umember.name + " kann von Dir nicht gebannt werden !");
      } else if ((umember != null) && (umember.cID != null))
      {
        ServerThread st = this.server.getServerThreadBycID(umember.cID);
        st.sendURL(this.server.xP.prebannurl);
        this.server.bannMember(umember.cID);
        reReadMainRoomList();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Removes the target only from coReq.room, after sending xP.preremoveurl; the same admin-level
   * rule as kick applies.
   */
  public final void removeRoomMember(xCO coReq)
  {
    try
    {
      xMember umember = (xMember)coReq.o;
      xMember admin = this.member;
      if (this.server.getAdminLevel(umember.group) >= this.server.getAdminLevel(admin.group)) {
        setError(umember.name + " kann von Dir nicht aus dem Raum entfernt werden !");
      } else if ((umember != null) && (umember.cID != null))
      {
        ServerThread st = this.server.getServerThreadBycID(umember.cID);
        st.sendURL(this.server.xP.preremoveurl);
        this.server.removeRoomMember(coReq.room, umember.cID);
        reReadMainRoomList();
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Login: the server checks the password, and the registered record is then taken over by this
   * connection. Any session already using the name is removed first, and the record gets this
   * connection's addresses, ids and thread. Status and webcam status are reset to 0 before the
   * record goes back as command 125. A wrong password or a missing record gets a single error
   * message.
   */
  public final void setMember(xCO co)
  {
    boolean ok = this.server.chkMemberPassword(co.user, co.sP2);
    if (ok)
    {
      xMember em = this.server.getMemberFromMembers(co.user);
      if (em != null)
      {
        this.server.removeMemberByName(em.name);
        em.ip = this.X_ip;
        em.host = this.X_host;
        em.cID = this.cID;
        em.uID = this.uID;
        em.localIp = this.X_localIp;
        em.serverThread = this;
        em.status = 0;
        em.webcamStatus = 0;
        this.member = em;
        sendMember(em);
      }
      else
      {
        ok = false;
      }
    }
    if (!ok) {
      setError("Name oder Passwort falsch, Sie wurden nicht angemeldet.");
    }
  }
  
  /**
   * Left-pads with spaces to width three; 7 becomes "  7" and 1234 stays "1234".
   */
  private String padToThree(int number)
  {
    String padded = "" + number;
    while (padded.length() < 3) {
      padded = " " + padded;
    }
    return padded;
  }
  
  public final void sendMember(xMember m)
  {
    try
    {
      xCO cop = new xCO();
      cop.c = 125;
      cop.o = m;
      SCO(cop);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends sP2 as command 21, in room "main", to the member named coReq.user in coReq.room.
   */
  public final void sendInfoUser(xCO coReq)
  {
    try
    {
      xMember umember = this.server.getMemberByRoomName(coReq.room, coReq.user);
      xMember admin = this.server.getMemberBycID(this.cID);
      xCO co = new xCO();
      co.c = 21;
      co.sP2 = coReq.sP2;
      co.room = "main";
      co.user = umember.name;
      
      ((ServerThread)umember.serverThread).SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends an invitation as command 22 to the member in coReq.room, naming the inviter by current
   * nick; an error goes back when the target is not found.
   */
  public final void inviteUser(xCO coReq)
  {
    xMember m = this.server.getMemberByRoomName(coReq.room, coReq.user);
    if (m == null)
    {
      setError("Ihre Einladung konnte nicht ausgeführt werden !");
    }
    else
    {
      xCO co = new xCO();
      xMember sender = this.server.getMemberBycID(this.cID);
      co.c = 22;
      co.sP2 = coReq.sP2;
      co.room = coReq.room;
      co.user = sender.aktNick;
      ((ServerThread)m.serverThread).SCO(co);
    }
  }
  
  /**
   * With sP1 "1" it arranges a direct link between this client and the member in co.o: command 52
   * tells one side to wait, and command 53 gives the other side the address to connect to.
   * Otherwise it creates a private room "Privat_<n>" via chkCreateRoom and opens it on both
   * clients with command 14.
   */
  public final void createPrivateAccess(xCO co)
  {
    try
    {
      if ((co.sP1 != null) && (co.sP1.compareTo("1") == 0))
      {
        xMember em = (xMember)co.o;
        xMember umember = this.server.getMemberBycID(em.cID);
        // This client waits when its reported local address equals its public one and that address
        // starts with neither "192" nor "169". Otherwise the roles swap, and this client connects
        // to the other member's address.
        if ((this.member.localIp.compareTo(this.member.ip) == 0) && (!this.member.ip.startsWith("192")) && (!this.member.ip.startsWith("169")))
        {
          ServerThread uThread = (ServerThread)umember.serverThread;
          startNetmeetingReceiver(this.member, this);
          uThread.startNetmeetingCaller(umember, (ServerThread)umember.serverThread, this.member.ip);
        }
        else
        {
          ((ServerThread)umember.serverThread).startNetmeetingReceiver(umember, (ServerThread)umember.serverThread);
          startNetmeetingCaller(this.member, this, umember.ip);
        }
      }
      else
      {
        String roomname = "Privat_" + this.server.getNewRoomIndex();
        xMember em = (xMember)co.o;
        xMember umember = this.server.getMemberBycID(em.cID);
        umember.aktNick = em.aktNick;
        this.server.chkCreateRoom(roomname, umember, true);
        // If the other member is this same connection, only one open command is queued.
        if ((ServerThread)umember.serverThread != this)
        {
          openPrivateRoom(roomname, co.user, co.user);
          if (umember != null) {
            ((ServerThread)umember.serverThread).openPrivateRoom(roomname, em.name, em.aktNick);
          }
        }
        else
        {
          ((ServerThread)umember.serverThread).openPrivateRoom(roomname, em.name, em.aktNick);
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Queues command 52 on the given connection, telling it to wait for an incoming link.
   */
  private final void startNetmeetingReceiver(xMember umember, ServerThread usThread)
  {
    try
    {
      xCO co = new xCO();
      co.c = 52;
      
      usThread.SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Queues command 53 with the address in sP1, telling the given connection where to connect.
   */
  private final void startNetmeetingCaller(xMember umember, ServerThread usThread, String ip)
  {
    try
    {
      xCO co = new xCO();
      co.c = 53;
      co.sP1 = ip;
      usThread.SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Finds the member named coReq.user in coReq.room by nick, falling back to the connection
   * threads. It forwards that member as command 19 to the connection of the member record in
   * coReq.o. The shown name is the nick, or the login name when the nick is empty; sP1 is passed
   * through.
   */
  public final void queryAccessPrivate(xCO coReq)
  {
    if (coReq == null) {
      return;
    }
    try
    {
      xMember em = this.server.getMemberByRoomNick(coReq.room, coReq.user);
      if (em == null) {
        em = this.server.getMemberFromThreads(coReq.user);
      }
      xCO co = new xCO();
      ServerThread st = (ServerThread)this.server.getMemberBycID(((xMember)coReq.o).cID).serverThread;
      
      co.room = coReq.room;
      co.user = ((em.aktNick == null) || (em.aktNick.length() <= 0) ? em.name : em.aktNick);
      co.o = em;
      co.sP1 = coReq.sP1;
      co.c = 19;
      st.SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Room creation is refused with INFO_1 once this connection has created xP.maxNewRooms rooms,
   * and paused for a password prompt when the name belongs to another registered member. The owner
   * record is a copy of the logged-in member or a new guest, bound to this connection.
   * chkCreateRoom returning 1 gives INFO_2; 0 counts the room, refreshes the server's room lists
   * and opens it on the client; other values get no reply.
   */
  public final void queryCreateRoom(xCO coReq)
  {
    try
    {
      if (this.roomsCreated >= this.server.xP.maxNewRooms) {
        setInfo("main", "INFO_1");
        return;
      }
      if (tstPassword(coReq) == false) {
        return;
      }
      xMember m = this.member != null ? xMember.create(this.member, coReq.user, coReq.sP2, this) : xMember.create(coReq.user, coReq.user, coReq.sP2, null, this.X_localIp, null, null, null, -1, -1, -1, -1, -1, -1, null, null, false, null, "", this, false, 0, 0, false, false, "", "", false, "", 0, false);
      
      m.ip = this.X_ip;
      m.host = this.X_host;
      m.cID = this.cID;
      m.uID = this.uID;
      switch (this.server.chkCreateRoom(coReq.room, m, false))
      {
      case 1: 
        setInfo("main", "INFO_2");
        break;
      case 0: 
        this.roomsCreated += 1;
        
        this.server.updateRoomLists();
        openRoom(coReq.room, coReq.user);
        break;
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Drops every other connection reporting the same uID, so only this connection keeps it, then
   * sends command 20. Entries where either uID is null throw inside the per-entry try and are
   * skipped.
   */
  public final void sendcID()
  {
    for (int i = this.server.sThreads.size() - 1; i >= 0; i--)
    {
      ServerThread st = (ServerThread)this.server.sThreads.get(i);
      try
      {
        if ((st.uID.compareToIgnoreCase(this.uID) == 0) && (st.cID.compareToIgnoreCase(this.cID) != 0)) {
          this.server.removeMember(st.cID);
        }
      }
      catch (Exception e) {}
    }
    xCO co = new xCO();
    co.c = 20;
    SCO(co);
  }
  
  /**
   * Tells the client to open roomname, as command 5.
   */
  public final void openRoom(String roomname, String roomUser)
  {
    try
    {
      xCO co = new xCO();
      co.c = 5;
      co.room = roomname;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  public final void openPrivateRoom(String roomname, String owner, String username)
  {
    try
    {
      xCO co = new xCO();
      co.c = 14;
      co.user = owner;
      co.room = roomname;
      co.sP1 = username;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Queues command 23, asking the client for a password.
   */
  public final void queryPassword(String roomUser)
  {
    try
    {
      xCO co = new xCO();
      co.c = 23;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Returns false and asks the client for a password when co.user is a registered name and this
   * connection is not logged in under it, ignoring case. Guests with unregistered names, and the
   * logged-in owner of the name, pass.
   */
  public boolean tstPassword(xCO coReq)
  {
    if (((this.member == null) || (this.member.name.compareToIgnoreCase(coReq.user) != 0)) && (this.server.getMemberFromMembers(coReq.user) != null))
    {
      queryPassword(coReq.user);
      return false;
    }
    return true;
  }
  
  /**
   * Answers an entry request. On success it sends a fresh guest-style member record for co.user
   * bound to this connection, then command 5 to open the room. Each refusal code from
   * chkRoomAccess maps to its own info key, INFO_3 to INFO_7.
   */
  public final void queryAccessRoom(xCO coReq)
  {
    try
    {
      if (tstPassword(coReq) == false) {
        return;
      }
      switch (chkRoomAccess(coReq.room, coReq.user, this.member, this.uID))
      {
      case 0: 
        xCO ok = new xCO();
        sendMember(xMember.create(coReq.user, coReq.user, coReq.sP2, this.X_ip, null, this.X_host, this.cID, this.uID, -1, -1, -1, -1, -1, -1, null, null, false, null, "", this, false, 0, 0, false, false, "", "", false, "", 0, false));
        
        ok.c = 5;
        ok.room = coReq.room;
        SCO(ok);
        break;
      case 1: 
        setInfo("main", "INFO_3");
        break;
      case 2: 
        setInfo("main", "INFO_4");
        break;
      case 3: 
        setInfo("main", "INFO_5");
        break;
      case 4: 
        setInfo("main", "INFO_6");
        break;
      case 5: 
        setInfo("main", "INFO_7");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns 0 when entry is allowed; 5 for a banned name; 4 when the server holds
   * Server.maxChatUsers or more; 3 for a protected room without a member allowed to visit it. It
   * returns 1 when the room is exactly at maxMembers, and 2 when the name is a nick or login name
   * in the room or on another live connection. The ban check comes first. A room that does not
   * exist passes all other checks, and any exception also returns 0.
   */
  int chkRoomAccess(String roomName, String userName, xMember member, String uID)
  {
    try
    {
      xRoom room = this.server.getRoom(roomName);
      int totalUser = Server.countUser();
      if (this.server.nameIsBanned(userName)) {
        return 5;
      }
      if (room != null)
      {
        if (totalUser >= Server.maxChatUsers) {
          return 4;
        }
        if (room.isProtected)
        {
          if (member == null) {
            return 3;
          }
          if (!member.canVisitProtected) {
            return 3;
          }
        }
        // Uses equality, so a room with maxMembers 10 and 10 members returns 1.
        if (room.cMembers.size() == room.maxMembers) {
          return 1;
        }
        int len = room.cMembers.size();
        for (int i = 0; i < len; i++)
        {
          xMember m = (xMember)room.cMembers.get(i);
          if ((m.aktNick.compareToIgnoreCase(userName) == 0) || (m.name.compareToIgnoreCase(userName) == 0)) {
            return 2;
          }
        }
        for (int i = Server.sThreads.size() - 1; i >= 0; i--)
        {
          ServerThread st = (ServerThread)Server.sThreads.get(i);
          if ((st.isAlive()) && 
            (st.cID.compareToIgnoreCase(this.cID) != 0) && (st.member != null) && (
            (userName.compareToIgnoreCase(st.member.name) == 0) || (userName.compareToIgnoreCase(st.member.aktNick) == 0))) {
            return 2;
          }
        }
      }
      return 0;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
  
  /**
   * Queues command 17 carrying an info key in sP2 for the given room; a null key sends nothing.
   */
  void setInfo(String room, String info)
  {
    if (info == null) {
      return;
    }
    try
    {
      xCO co = new xCO();
      co.room = room;
      co.sP2 = info;
      co.c = 17;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Queues command 21 with the error text in room "main"; a null text sends nothing.
   */
  void setError(String error)
  {
    if (error == null) {
      return;
    }
    try
    {
      xCO co = new xCO();
      co.c = 21;
      co.room = "main";
      co.sP2 = error;
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends a room list as command 10. A filter longer than one character is lower-cased with ";"
   * around each trimmed name, so "Lobby; Help" becomes ";lobby;help;", and rooms flagged
   * isAllwaysVisible are always included. Without a filter, roomShowMode picks one of the server's
   * three prebuilt lists; any other mode sends the packet with no list.
   */
  void sendRoomList(String aktsendRooms)
  {
    this.aktSendRooms = aktsendRooms;
    server.createRooms();
    try
    {
      // The prebuilt lists are rebuilt only when one of them is missing.
      if ((server.sendRoomList == null) || (server.sendRoomListAll == null) || (server.sendRoomListChatnapping == null)) {
        server.createSendRoomList();
      }
      xCO co = new xCO();
      co.c = 10;
      if ((aktsendRooms != null) && (aktsendRooms.length() > 1))
      {
        ArrayList rooms = new ArrayList();
        String roomsFilter = null;
        roomsFilter = ";";
        if ((aktsendRooms != null) && (aktsendRooms.length() > 0))
        {
          StringTokenizer st = new StringTokenizer(aktsendRooms, ";");
          while (st.hasMoreTokens()) {
            roomsFilter = roomsFilter + st.nextToken().trim() + ";";
          }
          roomsFilter = roomsFilter.toLowerCase();
        }
        for (int i = 0; i < server.sendRoomListAll.length; i++)
        {
          xRoomSender rs = (xRoomSender)server.sendRoomListAll[i];
          if ((rs.isAllwaysVisible) || (roomsFilter.indexOf(";" + rs.name.toLowerCase() + ";") >= 0)) {
            rooms.add(rs);
          }
        }
        co.o = rooms.toArray();
      }
      else if (this.roomShowMode == 0)
      {
        co.o = server.sendRoomList;
      }
      else if (this.roomShowMode == 1)
      {
        co.o = server.sendRoomListChatnapping;
      }
      else if (this.roomShowMode == 2)
      {
        co.o = server.sendRoomListAll;
      }
      SCO(co);
    }
    catch (Exception e) {}
  }
  
  /**
   * Sends the member records of the room named co.room as command 12, echoing the request's se tag
   * in rv; nothing is sent when the room is not found.
   */
  public final void sendMemberList(xCO co)
  {
    try
    {
      int len = this.server.rooms.size();
      for (int i = 0; i < len; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if ((room != null) && (room.name != null) && (co != null) && (co.room != null) && 
        
          (room.name.compareToIgnoreCase(co.room) == 0))
        {
          xCO cop = new xCO();
          cop.c = 12;
          cop.rv = co.se;
          cop.room = room.name;
          cop.o = room.cMembers.toArray();
          SCO(cop);
          
          return;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Sends all server groups as an array in command 24.
   */
  public final void sendGroups(xCO co)
  {
    try
    {
      xCO cop = new xCO();
      cop.c = 24;
      cop.o = this.server.groups.toArray();
      SCO(cop);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Queues command 11, telling the client to reload the main room list.
   */
  public final void reReadMainRoomList()
  {
    try
    {
      xCO cop = new xCO();
      cop.c = 11;
      SCO(cop);
    }
    catch (Exception e) {}
  }
  
  /**
   * Changes this member's nick inside co.room only. Choosing the login name is always accepted.
   * Any other nick is refused when someone in the room already uses it, and accepted only if it is
   * not a registered name or is this member's own. On success every entry in the room with this
   * login name is updated, and each room member gets command 16 with the login name and the new
   * nick.
   */
  public final void changeNick(xCO co)
  {
    try
    {
      // co.user is overwritten with the login name, so later comparisons use the server's name,
      // not the client's.
      co.user = this.member.name;
      boolean ok = false;
      String newNick = null;
      if (this.member.name.compareToIgnoreCase(co.sP2) == 0)
      {
        ok = true;
        newNick = this.member.name;
      }
      xRoom room = this.server.getRoom(co.room);
      if (!ok)
      {
        int tLen = room.cMembers.size();
        for (int j = 0; j < tLen; j++)
        {
          xMember m2 = (xMember)room.cMembers.get(j);
          if (m2.aktNick.compareToIgnoreCase(co.sP2) == 0)
          {
            setError("Nick bereits in diesem Raum vorhanden !!");
            return;
          }
        }
        xMember m = this.server.getMemberFromMembers(co.sP2);
        if (m == null)
        {
          ok = true;
          newNick = co.sP2;
        }
        else if (m.name.compareToIgnoreCase(co.user) == 0)
        {
          ok = true;
          newNick = m.name;
        }
      }
      if (ok)
      {
        int tLen = room.cMembers.size();
        for (int j = 0; j < tLen; j++)
        {
          xMember m2 = (xMember)room.cMembers.get(j);
          if (m2.name.compareToIgnoreCase(co.user) == 0) {
            m2.aktNick = newNick;
          }
        }
        tLen = room.cMembers.size();
        for (int j = 0; j < tLen; j++)
        {
          xMember m2 = (xMember)room.cMembers.get(j);
          ((ServerThread)m2.serverThread).sendNickChanged(co.room, co.user, newNick);
        }
      }
      else
      {
        setError("Nick konnte nicht gewechselt werden !!");
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Queues command 16 announcing a nick change for userName in room.
   */
  private final void sendNickChanged(String room, String userName, String aktNick)
  {
    try
    {
      xCO co = new xCO();
      co.c = 16;
      co.user = userName;
      co.room = room;
      co.sP2 = aktNick;
      SCO(co);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Adds this client to the room named co.room after the password test. A logged-in client gets a
   * copy of its member record; a guest gets a new record that also becomes this.member. Either may
   * take the nick given in the guest record co.o. The entry is added, the record is sent back
   * unless the room is private, and the others are told.
   */
  public final void enterRoom(xCO co)
  {
    try
    {
      if (tstPassword(co) == false) {
        return;
      }
      int len = this.server.rooms.size();
      xMember guestpar = (xMember)co.o;
      xMember m;
      for (int i = 0; i < len; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if (room.name.compareToIgnoreCase(co.room) == 0)
        {
          if (this.member != null)
          {
            m = xMember.create(this.member, co.user, co.sP2, this);
            if ((guestpar != null) && (guestpar.aktNick != null)) {
              m.aktNick = guestpar.aktNick;
            }
          }
          else
          {
            xMember m2 = this.server.getMemberFromMembers(co.user);
            if (m2 == null) {
              m = xMember.create(co.user, co.user, co.sP2, null, null, null, null, null, -1, -1, -1, -1, -1, -1, null, null, false, null, "", this, false, 0, 0, false, false, "", "", false, "", 0, false);
            } else {
              m = xMember.create(m2, co.user, co.sP2, this);
            }
            m.host = this.X_host;
            m.ip = this.X_ip;
            m.cID = this.cID;
            m.uID = this.uID;
            m.localIp = this.X_localIp;
            if ((guestpar != null) && (guestpar.aktNick != null)) {
              m.aktNick = guestpar.aktNick;
            }
            this.member = m;
          }
          room.cMembers.add(m);
          if (!room.isPrivate) {
            sendMember(m);
          }
          sendRoomEntered(m, room);
          return;
        }
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Notifies with command 15 every room member whose nick differs from the entrant's; the entrant,
   * and anyone sharing its nick, is skipped.
   */
  public final void sendRoomEntered(xMember m, xRoom room)
  {
    int len = room.cMembers.size();
    for (int i = 0; i < len; i++)
    {
      xMember um = (xMember)room.cMembers.get(i);
      if (m.aktNick.compareToIgnoreCase(um.aktNick) != 0)
      {
        ServerThread st = (ServerThread)um.serverThread;
        xCO co = new xCO();
        co.c = 15;
        co.room = room.name;
        co.o = m;
        st.SCO(co);
      }
    }
  }
  
  /**
   * If this connection owns the client-created room, the whole room is closed, removed from
   * server.rooms and the room lists refreshed. Otherwise only the first entry whose nick equals
   * co.user leaves, and the room is told through sendRoomUserLeft.
   */
  public final void leaveRoom(xCO co)
  {
    try
    {
      xRoom room = this.server.getRoom(co.room);
      if ((room.isClientRoom) && (room.owner != null) && (room.owner.serverThread == this))
      {
        this.server.sendRoomClosed(room);
        int len = this.server.rooms.size();
        for (int i = 0; i < len; i++)
        {
          xRoom ch = (xRoom)this.server.rooms.get(i);
          if (ch.name.compareToIgnoreCase(room.name) == 0)
          {
            this.server.rooms.remove(ch);
            this.server.updateRoomLists();
            return;
          }
        }
      }
      else
      {
        int len = room.cMembers.size();
        for (int i = 0; i < len; i++)
        {
          xMember m = (xMember)room.cMembers.get(i);
          if (m.aktNick.compareToIgnoreCase(co.user) == 0)
          {
            room.cMembers.remove(m);
            this.server.sendRoomUserLeft(room, co.user);
            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Queues co to every member's connection. Each send has its own try, so one broken member does
   * not stop the rest; the same packet object goes to all of them.
   */
  public final void execSendRoomText(xRoom room, xCO co)
  {
    int len = room.cMembers.size();
    for (int i = 0; i < len; i++) {
      try
      {
        ((ServerThread)((xMember)room.cMembers.get(i)).serverThread).SCO(co);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Broadcasts room text as command 2 to the first room matching co.room, and counts the line on
   * this member.
   */
  public final void sendRoomText(xCO co)
  {
    try
    {
      xCO cop = new xCO();
      int len = this.server.rooms.size();
      for (int i = 0; i < len; i++)
      {
        xRoom room = (xRoom)this.server.rooms.get(i);
        if (room.name.compareToIgnoreCase(co.room) == 0)
        {
          cop.c = 2;
          cop.sP2 = co.sP2;
          cop.room = co.room;
          cop.user = co.user;
          execSendRoomText(room, cop);
          this.member.lineCount += 1;
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Queues command 18, telling the client that room has closed.
   */
  public final void sendRoomClosed(String room)
  {
    xCO co = new xCO();
    co.c = 18;
    co.room = room;
    SCO(co);
  }
  
  /**
   * Builds the admin report: server counters, JVM and OS properties, memory in use and free, and
   * the threads of the current thread group. It ends with one line per connection giving cID,
   * nick(name) or "unknown", uID, address and host. enumerate may fill fewer slots than
   * activeCount predicted, so empty slots are skipped.
   */
  public final String getThreadInfos()
  {
    Thread[] t = null;
    t = new Thread[activeCount()];
    enumerate(t);
    
    Runtime r = Runtime.getRuntime();
    String resultS = ">> Serverinfo:\n";
    resultS = resultS + "   Version: " + server.Version + "\n";
    resultS = resultS + "   User online: " + server.countUser() + "\n";
    resultS = resultS + "   Bytes empfangen: " + server.inBytes + "\n";
    resultS = resultS + "   Bytes gesendet: " + server.outBytes + "\n";
    resultS = resultS + "   Java: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " " + System.getProperty("java.vm.specification.vendor") + "\n";
    
    resultS = resultS + "   OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\n";
    resultS = resultS + "   Memory: " + (r.totalMemory() - r.freeMemory()) + " Bytes used, " + r.freeMemory() + " Bytes free\n";
    resultS = resultS + "   Threadlist:\n";
    for (int i = 0; i < t.length; i++) {
      if (t[i] != null) {
        resultS = resultS + "     Group: " + t[i].getThreadGroup() + " - " + t[i].getName() + ", alive: " + t[i].isAlive() + "\n";
      }
    }
    resultS = resultS + "   Connectionlist:\n";
    int len = server.sThreads.size();
    ServerThread st = null;
    String Nick = "";
    for (int i = 0; i < len; i++)
    {
      st = (ServerThread)server.sThreads.get(i);
      Nick = "unknown";
      if (st.member != null) {
        Nick = st.member.aktNick + "(" + st.member.name + ")";
      }
      resultS = resultS + "     Connection: " + st.cID + " - " + Nick + " - " + st.uID + " - " + st.X_ip + " - " + st.X_host + "\n";
    }
    return resultS;
  }
}
