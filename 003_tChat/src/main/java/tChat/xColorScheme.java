/*
 * Holds the nine colours of a chat window scheme and its name, and turns them into and back from a
 * length-prefixed text form; toString gives the name for display in lists.
 */
package tChat;

import java.awt.Color;

/**
 * Ein Farbschema der Chatfenster. serialize schreibt den Namen als "length,name," und danach
 * jede Farbe als RGB-Zahl in "length,value,".
 */
public class xColorScheme {

	public String name = "";
	public Color backgroundColor = Color.white;
	public Color fieldColor = Color.white;
	public Color textColor = Color.black;
	public Color roomListColor = Color.white;
	public Color roomListColorSelection = Color.blue;
	public Color roomListColorSelectionFor = Color.white;
	public Color userListColor = Color.white;
	public Color userListColorSelection = Color.blue;
	public Color userListColorSelectionFor = Color.white;

	final public String serialize() {
		Color[] c = colors();
		// Each part is its length, a comma, the text and a comma, so a name with commas still
		// splits right: name "a,b" gives "3,a,b,".
		String s = name.length() + "," + name + ",";
		for (int i = 0; i < c.length; i++) {
			// Only the low 24 RGB bits are kept, dropping alpha: white is 16777215, written
			// "8,16777215,".
			String v = "" + (c[i].getRGB() & 0xffffff);
			s += v.length() + "," + v + ",";
		}
		return s;
	}

	final public static xColorScheme deserialize(String s) {
		xColorScheme e = new xColorScheme();
		Color[] c = new Color[9];
		int li = s.indexOf(",");
		int le = Integer.parseInt(s.substring(0, li));
		e.name = s.substring(li + 1, li + le + 1);
		s = s.substring(li + 1 + le + 1);
		// Reads nine colours in the order of colors(), each rebuilt opaque; a string with fewer
		// parts makes indexOf return -1 and the parse throw.
		for (int i = 0; i < c.length; i++) {
			li = s.indexOf(",");
			le = Integer.parseInt(s.substring(0, li));
			c[i] = new Color(Integer.parseInt(s.substring(li + 1, li + le + 1)));
			s = s.substring(li + 1 + le + 1);
		}
		e.backgroundColor = c[0];
		e.fieldColor = c[1];
		e.textColor = c[2];
		e.roomListColor = c[3];
		e.roomListColorSelection = c[4];
		e.roomListColorSelectionFor = c[5];
		e.userListColor = c[6];
		e.userListColorSelection = c[7];
		e.userListColorSelectionFor = c[8];
		return e;
	}

	private Color[] colors() {
		return new Color[] { backgroundColor, fieldColor, textColor, roomListColor, roomListColorSelection,
				roomListColorSelectionFor, userListColor, userListColorSelection, userListColorSelectionFor };
	}

	public String toString() {
		return name;
	}
}
