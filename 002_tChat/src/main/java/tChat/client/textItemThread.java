package tChat.client;

import tChat.textItem;

/**
 *
 * Thread für den Swing Ausgabebereich
 */

public class textItemThread extends Thread {

    tCW xC;
    public boolean quit = false;

    public textItemThread(tCW xC) {
	this.xC = xC;
	start();
    }

    public void run() {
	while (!quit) {
	    try {
		while (xC.textList.size() > 0) {
		    /* remove auf index 0 tut das lineare Verarbeiten sicher */
		    textItem t = ((textItem)xC.textList.remove(0));
		    xC.writeText2Panel(t.text,t.c,t.lineBreak,t.style,t.resolveTags);
		}
		sleep(100);
	    } catch (Exception e) {
		/* ignored */
	    }
	}
    }
}
