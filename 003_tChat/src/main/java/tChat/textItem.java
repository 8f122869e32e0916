/*
 * Holds one text fragment with its color, style, line-break and tag-resolution flags, all set once
 * by the constructor and publicly mutable afterwards.
 */
package tChat;

import java.awt.Color;

public class textItem {

	public String text;
	public Color c;
	public boolean lineBreak;
	public int style;
	public boolean resolveTags;
	
	public textItem(String t, Color c, boolean lineBreak, int style, boolean resolveTags) {
		this.text=t;
		this.c=c;
		this.lineBreak=lineBreak;
		this.style=style;
		this.resolveTags=resolveTags;
	}
}
