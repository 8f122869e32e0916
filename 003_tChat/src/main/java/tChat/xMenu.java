/*
 * Encodes a menu entry as the name's length, a comma, the name, then the url with no separator.
 */
package tChat;

public class xMenu {
	
	public String name;
	public String url;

	final public String serialize() {
		return name.length()+","+name+url;
	}
	
	final public static xMenu deserialize(String s) {
		xMenu e = new xMenu();
		int li = s.indexOf(",");
		int le = Integer.parseInt(s.substring(0, li));
		e.name = s.substring(li + 1, li + le + 1);
		// The url is everything after the name.
		e.url = s.substring(li + 1 + le);
		return e;
	}

}
