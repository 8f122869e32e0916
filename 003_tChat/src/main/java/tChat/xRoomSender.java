/*
 * Holds a chat room's settings and converts them to and from one string. The string has a
 * six-character header with the room type and five flags, followed by eight length-prefixed text
 * fields. serialize and deserialize must use the same order. Every field is written, so a round
 * trip keeps all of them, except that null text comes back as an empty string.
 */
package tChat;

public class xRoomSender {

	public String name = "";
	public String description = "";
	public String colorScheme = null;
	public String welcomeMessage = null;
	public int roomType = 0;
	public boolean isProtected = false;
	public String password = null;
	public String creator = null;
	public boolean urlImages = true;
	public boolean fileImages = true;
	public boolean fileSend = true;
	public String badWords = null;
	public String badWordReplacer = null;
	public boolean isAllwaysVisible = false;
	
	/**
	 * Header example: roomType 2, protected, not always visible, URL images and file images
	 * allowed, file sending off gives "210110". deserialize reads roomType as a single character,
	 * so only 0 to 9 survive a round trip.
	 */
	final public String serialize() {
		String serialString = "";
		serialString += roomType; 
		serialString += (isProtected ? "1" : "0"); 
		serialString += (isAllwaysVisible ? "1" : "0"); 
		serialString += (urlImages ? "1" : "0"); 
		serialString += (fileImages ? "1" : "0"); 
		serialString += (fileSend ? "1" : "0");
		// name has no null check, so it must be non-null. The strings below write "0,," when they
		// are null or empty.
		serialString += name.length()+","+name+",";
		if ((creator == null) || (creator.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+creator.length()+","+creator+",";
		}
		if ((description == null) || (description.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+description.length()+","+description+",";
		}
		if ((colorScheme == null) || (colorScheme.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+colorScheme.length()+","+colorScheme+",";
		}
		if ((password == null) || (password.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+password.length()+","+password+",";
		}
		if ((welcomeMessage == null) || (welcomeMessage.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+welcomeMessage.length()+","+welcomeMessage+",";
		}
		if ((badWords == null) || (badWords.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+badWords.length()+","+badWords+",";
		}
		if ((badWordReplacer == null) || (badWordReplacer.length() <= 0)) {
			serialString += "0,,";
		} else {
			serialString += ""+badWordReplacer.length()+","+badWordReplacer+",";
		}
		return serialString;
	}

	final public static xRoomSender deserialize(String s) {
		xRoomSender e = new xRoomSender();
		// Header positions are 0 roomType, 1 isProtected, 2 isAllwaysVisible, 3 urlImages, 4
		// fileImages and 5 fileSend. A flag is true only for the character "1".
		e.roomType = Integer.parseInt(s.substring(0, 1));
		e.isProtected = (s.substring(1, 2).compareTo("1") == 0) ? true : false;
		e.isAllwaysVisible = (s.substring(2, 3).compareTo("1") == 0) ? true : false;
		e.urlImages = (s.substring(3, 4).compareTo("1") == 0) ? true : false;
		e.fileImages = (s.substring(4, 5).compareTo("1") == 0) ? true : false;
		e.fileSend = (s.substring(5, 6).compareTo("1") == 0) ? true : false;
		// From here each field is read the same way: the length up to the first comma, then that
		// many characters, then s is cut past the trailing comma. E.g. "5,Lobby,0,,..." yields
		// name "Lobby" and creator "".
		s = s.substring(6);
		int li = s.indexOf(",");
		int le = Integer.parseInt(s.substring(0, li));
		e.name = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.creator = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.description = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.colorScheme = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.password = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.welcomeMessage = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.badWords = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		e.badWordReplacer = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		return e;
	}
	
	public String toString() {
		return name;
	}
}
