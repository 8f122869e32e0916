/*
 * Runs in the background and flushes the server's in-memory log queues to HTML table-row files in
 * a folder for the current day, and it also watches for a stop file. run sleeps for the configured
 * interval, calls writeLogs, then checks for stopServer.txt under the chat home and asks the
 * server to exit if it finds it. writeLogs swaps each server Vector for a fresh one, creates the
 * day's folder through createLogDir and hands each taken list to its own log method. Each log
 * method appends one row per entry and writes a header row only when the file is new. stopIt sets
 * quit and flushes once more on the caller's thread.
 */
package tChat.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import tChat.xCO;
import tChat.xMember;
import tChat.xReplaceString;

public class LoggerThread extends Thread {

	Server server;
	public boolean quit = false;
	// Namen und Texte der Benutzer werden fuer die HTML-Zeilen als Entities geschrieben
	xReplaceString rpl = new xReplaceString();

	/**
	 * The thread starts inside the constructor, so server must be set before start, and the first
	 * flush happens one full interval later.
	 */
	public LoggerThread(Server server) {
		this.server = server;
		start();
		setName("Chatlogger");
	}

	/**
	 * Flushes on the caller's thread. The run loop may still be sleeping; once it wakes it sees
	 * quit and skips its own write.
	 */
	public void stopIt() {
		quit = true;
		writeLogs();
	}

	@Override
	public void run() {

		// The try wraps the whole loop, so any exception, including an interrupt during sleep,
		// ends the thread instead of only one round.
		try {
			while (!quit) {
				sleep ( server.xP.logWriteIntervall);
				if(!quit){
					writeLogs();					
				}
				System.runFinalization();
				System.gc();

				// tChatHome is concatenated directly, so it must already end with a path
				// separator. The file is deleted before doExit so that it does not remain for a
				// later check.
				File stopFile = new File( server.tChatHome + "stopServer.txt" );
				if ( stopFile.exists() ){
					stopFile.delete();
					server.doExit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	void writeLogs() {
				
		try {
			
			// Each queue is taken and replaced with a fresh Vector before any file is written.
			// Entries the server adds during the writes land in the new lists and are written in
			// the next round.
			Vector logCommandsList = server.logCommandsList;
			server.logCommandsList = new Vector();
			
			Vector logConnectsList = server.logConnectsList;
			server.logConnectsList = new Vector();
			
			Vector logBannsList = server.logBannsList;
			server.logBannsList = new Vector();
			
			Vector logKicksList = server.logKicksList;
			server.logKicksList = new Vector();
			
			Vector logRemovesList = server.logRemovesList;
			server.logRemovesList = new Vector();
			
			Vector logRoomEntryList = server.logRoomEntryList;
			server.logRoomEntryList = new Vector();
			
			Vector logMessagesList = server.logMessagesList;
			server.logMessagesList = new Vector();

			Vector logRoomTextList = server.logRoomTextList;
			server.logRoomTextList = new Vector();

			Vector logRoomCreationList = server.logRoomCreationList;
			server.logRoomCreationList = new Vector();

			// All nine files go into the same day folder, which is computed once per flush.
			String logDir = this.createLogDir();
			
			this.logCommands( logDir, logCommandsList );
			this.logConnects( logDir, logConnectsList );
			this.logBanns( logDir, logBannsList );
			this.logRemoves( logDir, logRemovesList );
			this.logKicks( logDir, logKicksList );
			this.logRoomEntry( logDir, logRoomEntryList );
			this.logMessages( logDir, logMessagesList );
			this.logRoomText( logDir, logRoomTextList );
			this.logRoomCreation( logDir, logRoomCreationList );
			
			// The server no longer references the taken lists, so clearing them only releases
			// their entries.
			logCommandsList.clear();
			logConnectsList.clear();
			logBannsList.clear();
			logRemovesList.clear();
			logKicksList.clear();
			logRoomEntryList.clear();
			logMessagesList.clear();
			logRoomTextList.clear();
			logRoomCreationList.clear();

		}catch( Exception e){
			e.printStackTrace();
		}
		
	}
	
	void logRoomCreation( String logDir, Vector logList ){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "roomcreation.log" );
				// The existence check must come before the FileWriter, because opening in append
				// mode creates the file. The header row is therefore written only once per file.
				// Rows are concatenated with no line breaks.
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>cID</td><td>uID</td><td>Host</td><td>ip</td><td>User</td><td>Room</td></tr>" );					
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					// User and room names pass through MkEntity, while time, IDs, host and ip are
					// written raw.
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + co.uID +
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(co.user) +  
						"</td><td>" + rpl.MkEntity(co.room) + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one file per room, named roomtext plus the room name. Private rooms are skipped
	 * unless logPrivateAccess is set, and entries whose room matches no current room are written
	 * nowhere.
	 */
	void logRoomText( String logDir, Vector logList ){
		int size = logList.size();
		if ( size > 0 ){
			// one log file per room
			int roomQty = server.rooms.size();
			for( int r=0; r<roomQty; r++){
				xRoom r_obj = (xRoom)server.rooms.get( r );
				if ( server.xP.logPrivateAccess || (! r_obj.isPrivate ) ){
					try{
						File logFile = new File( logDir + "roomtext" + r_obj.name + ".log" );
						// The room name becomes part of a file name. A name whose canonical path
						// resolves outside logDir, for example one containing "../", fails this
						// check, and that room is skipped.
						if ( ! isInDir( new File( logDir ), logFile ) ){
							continue;
						}
						boolean newFile = ! logFile.exists();
						FileWriter fw = null;
						for( int i=0; i<size; i++){
							xCO co = (xCO)logList.get(i);
							// Room names are matched without regard to case.
							if ( co.room.compareToIgnoreCase(r_obj.name) == 0 ){
								// The writer is opened on the first matching entry, so a room with
								// no text this round gets no file and no header.
								if ( fw == null ) {
									fw = new FileWriter( logFile, true );
									if ( newFile ){
										// create header...
										fw.write("<tr><td>Time</td><td>cID</td><td>uID</td><td>Host</td><td>ip</td><td>User</td><td>Room</td><td>Text</td></tr>" );
									}
								}
								String logEntry = 
									"<tr><td>" + co.time + 
									"</td><td>" + co.cID + 
									"</td><td>" + co.uID +
									"</td><td>" + co.host + 
									"</td><td>" + co.ip +
									"</td><td>" + rpl.MkEntity(co.user) +  
									"</td><td>" + rpl.MkEntity(co.room) + 
									"</td><td>" + rpl.MkEntity(co.sP2) + "</td></tr>";
								fw.write( logEntry );
							}
						}
						if ( fw != null ){
							fw.close();
							fw = null;
						}
					}catch( Exception e ){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when the file's canonical parent equals the directory's canonical form,
	 * and false when there is no parent. An IOException from canonicalisation reaches the caller's
	 * catch, which skips that room and goes on with the next one.
	 */
	private static boolean isInDir( File dir, File file ) throws IOException {
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals( dir.getCanonicalFile() );
	}

	void logRoomEntry( String logDir, Vector logList ){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "roomentry.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>cID</td><td>uID</td><td>Host</td><td>ip</td><td>User</td><td>Room</td><td>Action</td></tr>" );					
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + co.uID +
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(co.user) +  
						"</td><td>" + rpl.MkEntity(co.room) + 
						"</td><td>" + (co.c == 29 ? "Entered" : "Left") + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	void logMessages( String logDir, Vector logList ){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "messages.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>cID</td><td>uID</td><td>Host</td><td>ip</td><td>From</td><td>To</td><td>Message</td></tr>" );
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					String recipient = co.sP1;
					String sender = "";
					// sP1 selects the message kind. "All" logs co.user as sender and "All" as
					// recipient. "User" takes the sender from sP3 and shows the recipient as
					// "User(name)" using co.user. "Room" shows the recipient as "Room(roomname)".
					// Any other sP1 leaves the sender empty and the recipient as sP1.
					if ( co.sP1.compareToIgnoreCase("All") == 0 ){
						sender = co.user;
					}else if ( co.sP1.compareToIgnoreCase("User") == 0 ){
						sender = co.sP3;
						recipient += "(" + co.user + ")";
					}else if ( co.sP1.compareToIgnoreCase("Room") == 0 ){
						sender = co.user;
						recipient += "(" + co.room + ")";
					}
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + co.uID +
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(sender) +  
						"</td><td>" + rpl.MkEntity(recipient) +
						"</td><td>" + rpl.MkEntity(co.sP2) + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	void logConnects( String logDir, Vector logList){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "connects.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					// Connect rows carry only time, connection ID, host and ip.
					fw.write("<tr><td>Time</td><td>ID</td><td>Host</td><td>ip</td></tr>" );
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + co.host + 
						"</td><td>" + co.ip + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	void logKicks( String logDir, Vector logList){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "kicks.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>ID</td><td>Admin</td><td>Host</td><td>ip</td><td>Kicked user</td><td>Kicked ip</td><td>Kicked host</td> </tr>" );
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					// co.o must hold an xMember. The admin comes from co.user, and the kicked
					// member's ip and host are written without entity conversion.
					xMember kickedMember = (xMember)co.o;
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + rpl.MkEntity(co.user) + 
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(kickedMember.name) + 
						"</td><td>" + kickedMember.ip + 
						"</td><td>" + kickedMember.host + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	void logBanns( String logDir, Vector logList){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "banns.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>ID</td><td>Admin</td><td>Host</td><td>ip</td><td>Banned user</td><td>Banned ip</td><td>Banned host</td> </tr>" );
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					// Uses the same layout as kicks, with the banned member taken from co.o.
					xMember bannedMember = (xMember)co.o;
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + co.cID + 
						"</td><td>" + rpl.MkEntity(co.user) + 
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(bannedMember.name) + 
						"</td><td>" + bannedMember.ip + 
						"</td><td>" + bannedMember.host + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	void logRemoves( String logDir, Vector logList){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "removes.log" );
				boolean newFile = !logFile.exists();
				FileWriter fw = new FileWriter( logFile, true );
				if ( newFile ){
					fw.write("<tr><td>Time</td><td>Room</td><td>ID</td><td>Admin</td><td>Host</td><td>ip</td><td>Removed user</td><td>Removed ip</td><td>Removed host</td> </tr>" );
				}
				for( int i=0; i<size; i++){
					xCO co = (xCO)logList.get(i);
					xMember removedMember = (xMember)co.o;
					// Unlike kicks and bans, this file has the room as its second column.
					String logEntry = 
						"<tr><td>" + co.time + 
						"</td><td>" + rpl.MkEntity(co.room) + 
						"</td><td>" + co.cID + 
						"</td><td>" + rpl.MkEntity(co.user) + 
						"</td><td>" + co.host + 
						"</td><td>" + co.ip +
						"</td><td>" + rpl.MkEntity(removedMember.name) + 
						"</td><td>" + removedMember.ip + 
						"</td><td>" + removedMember.host + "</td></tr>";
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Entries are already formatted strings. They are appended as they are, with no header row and
	 * no entity conversion.
	 */
	void logCommands( String logDir, Vector logList){
		int size = logList.size();
		if ( size > 0 ){
			try{
				File logFile = new File( logDir + "commands.log" );
				FileWriter fw = new FileWriter( logFile, true );
				for( int i=0; i<size; i++){
					String logEntry = (String)logList.get(i);
					fw.write( logEntry );
				}
				fw.close();
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends a ddMMyyyy folder name directly to logCommandsDir, so that setting needs its own
	 * trailing separator, and creates the folder along with any missing parents. The path is
	 * returned with a trailing slash even if mkdirs failed; each log method then fails on its own.
	 */
	String createLogDir(){
		SimpleDateFormat sdf = new SimpleDateFormat( "ddMMyyyy" );
		String dirName = sdf.format( new Date() );
		
		// create dir if needed
		try{
			File logDir = new File( server.xP.logCommandsDir + dirName );
			if ( ! logDir.exists() ) {
				logDir.mkdirs();
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
		return server.xP.logCommandsDir + dirName + "/";

	}
}
