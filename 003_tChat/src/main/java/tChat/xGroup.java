package tChat;

/**
 * Eine Benutzergruppe: Name, Admin-Level und ob ihre Mitglieder Helfer sind.
 */
public class xGroup {

	public String name = "";
	public int adminLevel = 0;
	public boolean isHelper = false;

	//
	// serialize the object: "length,name," then the level as "length,value," and the flag
	//
	final public String serialize() {
		String level = "" + adminLevel;
		return name.length() + "," + name + "," + level.length() + "," + level + "," + (isHelper ? "1" : "0");
	}

	final public static xGroup deserialize(String s) {
		xGroup g = new xGroup();
		int li = s.indexOf(",");
		int le = Integer.parseInt(s.substring(0, li));
		g.name = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		li = s.indexOf(",");
		le = Integer.parseInt(s.substring(0, li));
		g.adminLevel = Integer.parseInt(s.substring(li + 1, li + le + 1));
		s = s.substring(li + 1 + le + 1);
		g.isHelper = s.compareToIgnoreCase("1") == 0;
		return g;
	}

	public String toString() {
		return name;
	}
}
