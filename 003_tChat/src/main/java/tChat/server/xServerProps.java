/*
 * Loads the server settings from server.xml in the tchat.home directory, on top of the field
 * defaults. Values are read in one try block in a fixed order: numbers through Integer.parseInt,
 * flags through getChildBooleanByName, and strings through RestoreEntity. The file-transfer URL
 * and directory then get a trailing slash. ThreadChecker and ServerSenderThread read fields with
 * the same names, such as cleaningIntervall, logCommands, zipMode and minZipSize, through
 * server.xP.
 */
package tChat.server;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import tChat.xReplaceString;

public class xServerProps {
	public int port = 8000;
	public int cleaningIntervall = 10000;
	public int logWriteIntervall = 1000;
	public String logCommandsDir = "/";
	public int maxMembers = 25;
	public int maxNewRooms = 2;
	public int messageSleepTime = 500;
	public int maxFloodingAttempts = 10;
	public String startUpCommand = "";
	public boolean logCommands = false;
	public boolean logConnects = true;
	public boolean logBanns = true;
	public boolean logKicks = true;
	public boolean logRoomEntry = true;
	public boolean logMessages = true;
	public boolean logRoomText = true;
	public boolean logRoomCreation = true;
	public boolean logPrivateAccess = true;
	/**
	 * ServerSenderThread compresses only when xP.zipMode is exactly 1.
	 */
	public int zipMode = 1;
	/**
	 * A payload must be strictly longer than this many bytes before gzip is tried, so with the
	 * default 200 it needs at least 201.
	 */
	public int minZipSize = 200;
	public String emailServer = "";
	public String senderEmail="";	
	public String emailAccount="";
	public String emailPassword="";
	public boolean emailAuthReq = false;
	public String prekickurl = "";
	public String prebannurl = "";
	public String preremoveurl = "";
	public String fileTransURL = "";
	public String fileTransDir = "";
	
	static xXMLSupport xmlHelper = new xXMLSupport(); 
	static xReplaceString replacer = new xReplaceString();	
	
	public xServerProps()
	{
		String path = System.getProperty("tchat.home");
		
		// A missing tchat.home reads server.xml by its bare name; a set value ends with '/' after
		// Tok, and an empty value gives "/server.xml".
		if (path == null)
		{
			path = "";
		}
		else
		{
			if (path.length() > 0)
			{
				path = replacer.Tok(path, "\\", "/");
			}
			
			if (path.endsWith("/") == false)
			{
				path += "/";
			}
		}
	
		Document doc = xmlHelper.getXMLFileDocumentStrpWS(path + "server.xml");
		Node root = xXMLSupport.getChildByName(doc, "props");
		
		// Parsing stops at the first failure and the catch swallows it: fields read before that
		// point keep their file values, and the rest keep their defaults. For example, a
		// non-numeric max-new-rooms leaves port and maxMembers from the file, but
		// cleaningIntervall, every logging flag and the zip and email settings stay at their
		// defaults.
		try
		{
			//Connection
			this.port = Integer.parseInt(xXMLSupport.getChildTextByName(root, "port"));
			//Further Infos
			this.maxMembers = Integer.parseInt(xXMLSupport.getChildTextByName(root, "max-members"));
			this.maxNewRooms = Integer.parseInt(xXMLSupport.getChildTextByName(root, "max-new-rooms"));
			//Settings
			this.cleaningIntervall = Integer.parseInt(xXMLSupport.getChildTextByName(root, "cleaning-intervall"));
			this.logCommandsDir = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "log-commands-dir"));
			this.messageSleepTime = Integer.parseInt(xXMLSupport.getChildTextByName(root, "message-sleep-time"));
			this.maxFloodingAttempts = Integer.parseInt(xXMLSupport.getChildTextByName(root, "max-flooding-attempts"));
			this.logWriteIntervall = Integer.parseInt(xXMLSupport.getChildTextByName(root, "log-write-intervall"));
			
			//Logging
			this.logCommands = xXMLSupport.getChildBooleanByName(root, "log-commands");
			this.logConnects = xXMLSupport.getChildBooleanByName(root, "log-connects");
			this.logBanns = xXMLSupport.getChildBooleanByName(root, "log-banns");
			this.logKicks = xXMLSupport.getChildBooleanByName(root, "log-kicks");
			this.logRoomEntry = xXMLSupport.getChildBooleanByName(root, "log-room-entry");
			this.logMessages = xXMLSupport.getChildBooleanByName(root, "log-messages");
			this.logRoomText= xXMLSupport.getChildBooleanByName(root, "log-room-text");
			this.logRoomCreation = xXMLSupport.getChildBooleanByName(root, "log-room-creation");
			this.logPrivateAccess = xXMLSupport.getChildBooleanByName(root, "log-private-access");

			
			//Compression
			this.zipMode = Integer.parseInt(xXMLSupport.getChildTextByName(root, "zip-mode"));
			this.minZipSize = Integer.parseInt(xXMLSupport.getChildTextByName(root, "min-zip-size"));
			
			//Email/SMTP
			this.senderEmail = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "sender-email"));
			this.emailServer = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "email-server"));
			this.emailAccount = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "sender-account"));
			this.emailPassword = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "sender-password"));
			this.emailAuthReq = xXMLSupport.getChildBooleanByName(root, "sender-auth-req");
			
			//URLs
			this.prekickurl = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "pre-kick-url"));
			this.prebannurl = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "pre-bann-url"));
			this.preremoveurl = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "pre-remove-url"));
			this.fileTransURL = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "file-trans-url"));
			this.fileTransDir = replacer.RestoreEntity(xXMLSupport.getChildTextByName(root, "file-trans-dir"));
			
			// An empty fileTransURL skips Tok but still gets '/', so it becomes "/"; a value
			// already ending in '/' is left as it is.
			if (this.fileTransURL.length() > 0)
			{
				this.fileTransURL = replacer.Tok(this.fileTransURL, "\\", "/");
			}
			
			if (this.fileTransURL.endsWith("/") == false)
			{
				this.fileTransURL += "/";
			}

		
			if (this.fileTransDir.length() > 0)
			{
				this.fileTransDir = replacer.Tok(this.fileTransDir, "\\", "/");
			}
			
			// When parsing reaches this point, the directory ends in '/' in every case, and an
			// empty one becomes "/".
			if (this.fileTransDir.endsWith("/") == false)
			{
				this.fileTransDir += "/";
			}
			

		}
		catch(Exception e)
		{
		}
	
	}

}
