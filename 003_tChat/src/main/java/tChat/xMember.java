/*
 * Holds one chat member's identity, connection details, display colours, permissions and status as
 * public fields, and converts a member to and from one comma-delimited string. Instances come from
 * one of the two create factories or from deserialize. The second factory clones an existing
 * member but takes a new nick, profile and server thread. serialize and deserialize must agree on
 * field order: each text or number field is written as its length, a comma, the value and a comma,
 * and six colour values close the string as a fixed-width block. Fields that serialize does not
 * write come back at their declared defaults after deserialize.
 */
package tChat;

public class xMember {

	/**
	 * Sets every field from the arguments except lineCount, which keeps its initial 0. The colour
	 * arguments alternate background and foreground per channel (bg red, fg red, bg green, and so
	 * on), so the argument order matters.
	 */
	final static public xMember create(
		String name,
		String aktNick,
		String profile,
		String ip,
		String localIp,
		String host,
		String cID,
		String uID,
		int bgCol_r,
		int fgCol_r,
		int bgCol_g,
		int fgCol_g,
		int bgCol_b,
		int fgCol_b,
		String image,
		String group,
		boolean hasIgno,
		String password,
		String passwordEncryption,
		Thread serverThread,
		boolean isChatUser,
		int status,
		int webcamStatus,
		boolean canVisitProtected,
		boolean acceptNetmeeting,
		String adminRooms,
		String email,
		boolean sendMail,
		String preString,
		int adminLevel,
		boolean canSeeAdmins) {

		xMember e = new xMember();
		e.name = name;
		e.aktNick = aktNick;
		e.profile = profile;
		
		e.ip = ip;
		e.localIp = localIp;
		e.host = host;
		e.cID = cID;
		e.uID = uID;

		e.bgCol_r = bgCol_r;
		e.fgCol_r = fgCol_r;
		e.bgCol_g = bgCol_g;
		e.fgCol_g = fgCol_g;
		e.bgCol_b = bgCol_b;
		e.fgCol_b = fgCol_b;

		e.image = image;
		e.group = group;
		
		e.hasIgno = hasIgno;
		
		e.password = password;
		e.passwordEncryption = passwordEncryption;
		
		e.serverThread = serverThread;

		e.isChatUser = isChatUser;
		
		e.status = status;
		e.webcamStatus = webcamStatus;
		
		e.canVisitProtected = canVisitProtected;
		e.acceptNetmeeting = acceptNetmeeting;
		
		e.adminRooms = adminRooms;
		e.email = email;
		e.sendMail = sendMail;
		e.preString = preString;
		
		e.adminLevel = adminLevel;
		e.canSeeAdmins = canSeeAdmins;
		
		return e;
	}

	/**
	 * Copies every field of member except aktNick, profile and serverThread, which come from the
	 * arguments, and lineCount, which starts at 0. member must be non-null.
	 */
	final static public xMember create(
		xMember member,
		String aktNick,
		String profile,
		Thread serverThread) {

		xMember e = new xMember();
		e.name = member.name;
		e.aktNick = aktNick;
		e.profile = profile;
		
		e.ip = member.ip;
		e.localIp = member.localIp;
		e.host = member.host;
		e.cID = member.cID;
		e.uID = member.uID;

		e.bgCol_r = member.bgCol_r;
		e.fgCol_r = member.fgCol_r;
		e.bgCol_g = member.bgCol_g;
		e.fgCol_g = member.fgCol_g;
		e.bgCol_b = member.bgCol_b;
		e.fgCol_b = member.fgCol_b;

		e.image = member.image;
		e.group = member.group;
		
		e.hasIgno = member.hasIgno;
		
		e.password = member.password;
		e.passwordEncryption = member.passwordEncryption;
		
		e.serverThread = serverThread;
		
		e.isChatUser = member.isChatUser;
		
		e.status = member.status;
		e.webcamStatus = member.webcamStatus;
		
		e.canVisitProtected = member.canVisitProtected;
		e.acceptNetmeeting = member.acceptNetmeeting;
		
		e.adminRooms = member.adminRooms;
		e.email = member.email;
		e.sendMail = member.sendMail;
		e.preString = member.preString;
		
		e.adminLevel = member.adminLevel;
		e.canSeeAdmins = member.canSeeAdmins;

		return e;
	}

	public String name = "";
	public String aktNick = "";
	public String profile = "";

	public String ip = "";
	public String localIp = "";
	public String host = "";
	public String cID = "";
	public String uID = "";

	/**
	 * These two strings start as null, unlike the others. serialize writes null as an empty value,
	 * so after a round trip they come back as empty strings.
	 */
	public String image = null;
	public String group = null;

	/**
	 * -1 marks a colour channel that was never set. padNumber writes it as " -1", and deserialize
	 * parses that back to -1.
	 */
	public int bgCol_r = -1;
	public int fgCol_r = -1;
	public int bgCol_g = -1;
	public int fgCol_g = -1;
	public int bgCol_b = -1;
	public int fgCol_b = -1;

	public boolean canVisitProtected = false;
	public boolean isChatUser = false; 

	public int adminLevel = 0; 
	public boolean canSeeAdmins = false;

	/**
	 * Neither create factory sets this field and serialize does not write it, so every new
	 * instance starts at 0.
	 */
	public int lineCount = 0;

	public int status = 0;
	public int webcamStatus = 0;

	public boolean hasIgno = false;

	public boolean acceptNetmeeting = false;

	public String password = "";
	public String passwordEncryption = "NONE";

	public Thread serverThread = null;

	public String adminRooms = "";

	public boolean sendMail = false;
	public String email = "";

	public String preString = "";

	/**
	 * Returns the current nick, not the login name, so printing a member shows aktNick.
	 */
	final public String toString() {
		return aktNick;
	}

	/**
	 * Writes the fields in a fixed order: name, aktNick, profile, preString, adminRooms, ip,
	 * localIp, host, cID, uID, image, group, status, webcamStatus, four booleans, adminLevel and
	 * then the colours. Because of the length prefix a value may contain commas, e.g. name "a,b"
	 * becomes "3,a,b,".
	 */
	final public String serialize() {
		String serialString = "";
		// name has no null check, so it must be non-null here, unlike the fields below.
		serialString += name.length()+","+name+",";
		if (aktNick == null) {
			// A null value is written with zero length, so it looks the same as an empty string.
			serialString += "0,,";
		} else {
			serialString += aktNick.length()+","+aktNick+",";
		}
		if (profile == null) {
			serialString += "0,,";
		} else {
			serialString += profile.length()+","+profile+",";
		}
		if (preString == null) {
			serialString += "0,,";
		} else {
			serialString += preString.length()+","+preString+",";
		}
		if (adminRooms == null) {
			serialString += "0,,";
		} else {
			serialString += adminRooms.length()+","+adminRooms+",";
		}
		if (ip == null) {
			serialString += "0,,";
		} else {
			serialString += ip.length()+","+ip+",";
		}
		if (localIp == null) {
			serialString += "0,,";
		} else {
			serialString += localIp.length()+","+localIp+",";
		}
		if (host == null) {
			serialString += "0,,";
		} else {
			serialString += host.length()+","+host+",";
		}
		if (cID == null) {
			serialString += "0,,";
		} else {
			serialString += cID.length()+","+cID+",";
		}
		if (uID == null) {
			serialString += "0,,";
		} else {
			serialString += uID.length()+","+uID+",";
		}
		if (image == null) {
			serialString += "0,,";
		} else {
			serialString += image.length()+","+image+",";
		}
		if (group == null) {
			serialString += "0,,";
		} else {
			serialString += group.length()+","+group+",";
		}
		// Numbers use the same length-prefixed form, e.g. status 12 becomes "2,12,".
		String temp = ""+status;
		serialString += temp.length()+","+temp+",";
		temp = ""+webcamStatus;
		serialString += temp.length()+","+temp+",";
		// Each boolean is a one-character value: "1,1," for true and "1,0," for false.
		if (! isChatUser) {
			serialString += "1,0,";
		} else {
			serialString += "1,1,";
		}
		if (! canVisitProtected) {
			serialString += "1,0,";
		} else {
			serialString += "1,1,";
		}
		if (! acceptNetmeeting) {
			serialString += "1,0,";
		} else {
			serialString += "1,1,";
		}
		if (! canSeeAdmins) {
			serialString += "1,0,";
		} else {
			serialString += "1,1,";
		}
		temp = ""+adminLevel;
		serialString += temp.length()+","+temp+",";
		// Length of the colour block: six values of three characters each.
		serialString += "18,";
		// The order bg red, fg red, bg green, fg green, bg blue, fg blue matches the slices that
		// deserialize reads.
		serialString += padNumber(bgCol_r);
		serialString += padNumber(fgCol_r);
		serialString += padNumber(bgCol_g);
		serialString += padNumber(fgCol_g);
		serialString += padNumber(bgCol_b);
		serialString += padNumber(fgCol_b);
		return serialString;
	}

	/**
	 * Left-pads with spaces to three characters, e.g. 7 becomes "  7" and -1 becomes " -1". The
	 * fixed-width block only lines up for values from -99 to 999.
	 */
	private final String padNumber(int z) {
		String s = ""+z;
		while (s.length() < 3) {
			s = " "+s;
		}
		return s;
	}

	/**
	 * Reads the fields in the same order that serialize writes them. Null or empty input yields
	 * null. Any other malformed input makes parseInt or substring throw.
	 */
	final public static xMember deserialize(String s) {
		if ((s == null) || (s.length() <= 0))
			return null;
		xMember e = new xMember();
		// Every field repeats one step: li finds the comma that ends the length, le is that
		// length, the value is the le characters after the comma, and s is then cut past the value
		// and its trailing comma. E.g. for "3,Bob,..." li is 1, le is 3, name is substring(2, 5) =
		// "Bob", and s restarts at index 6.
		int li = s.indexOf(",");
		int le = Integer.parseInt(s.substring(0, li));
		e.name = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.aktNick = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.profile = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.preString = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.adminRooms = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.ip = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.localIp = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.host = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.cID = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.uID = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		// A field that was serialized as null comes back here as an empty string, not as null.
		e.image = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.group = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.status = Integer.parseInt(s.substring(li + 1, li + le + 1));
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.webcamStatus = Integer.parseInt(s.substring(li + 1, li + le + 1));
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		String value = s.substring(li + 1, li + le + 1);
		// Only the value "1" means true; "0" or anything else gives false.
		if (value.compareToIgnoreCase("1") == 0) {
			e.isChatUser = true;
		} else {
			e.isChatUser = false;
		}
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		value = s.substring(li + 1, li + le + 1);
		if (value.compareToIgnoreCase("1") == 0) {
			e.canVisitProtected = true;
		} else {
			e.canVisitProtected = false;
		}
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		value = s.substring(li + 1, li + le + 1);
		if (value.compareToIgnoreCase("1") == 0) {
			e.acceptNetmeeting = true;
		} else {
			e.acceptNetmeeting = false;
		}
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		value = s.substring(li + 1, li + le + 1);
		if (value.compareToIgnoreCase("1") == 0) {
			e.canSeeAdmins = true;
		} else {
			e.canSeeAdmins = false;
		}
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		value = s.substring(li + 1, li + le + 1);
		e.adminLevel = Integer.parseInt(value);
		s = s.substring(li + 1 + le + 1);
		// skip the length prefix of the fixed-width color block
		li = s.indexOf(",");
		s = s.substring(li + 1);
		// Each colour takes exactly three characters; trim removes the padding before parsing, so
		// "  7" gives 7.
		String color = s.substring(0, 3).trim();
		e.bgCol_r = Integer.parseInt(color);
		color = s.substring(3, 6).trim();
		e.fgCol_r = Integer.parseInt(color);
		color = s.substring(6, 9).trim();
		e.bgCol_g = Integer.parseInt(color);
		color = s.substring(9, 12).trim();
		e.fgCol_g = Integer.parseInt(color);
		color = s.substring(12, 15).trim();
		e.bgCol_b = Integer.parseInt(color);
		color = s.substring(15, 18).trim();
		e.fgCol_b = Integer.parseInt(color);
		return e;
	}
	
}
