/*
 * Thread started by its constructor that fetches startUrl through xMH.getUrl and shows it in the
 * text pane, with variables replaced by xRH when given, else by xMH. It then follows refresh tags:
 * it waits the stated number of seconds, loads the target page, and checks that page again, until
 * a page has no usable refresh or quit2 is set.
 */
package tChat.client;

import javax.swing.JTextPane;

import tChat.xReplaceString;

/*
 * Klasse welche auf den Refresh Tag lauscht
 */

public class urlReloader extends Thread {

    JTextPane xHtmlPane;
    String xHtmlStr = "";
    boolean quit = false;
    public boolean quit2 = false;
    tCWMain xMH = null;
    tCW xRH = null;
    String startUrl = null;

    public urlReloader(JTextPane xHtmlPane,tCWMain xMH,tCW xRH,String startUrl) {
	this.xHtmlPane = xHtmlPane;
	this.xMH = xMH;
	this.xRH = xRH;
	this.startUrl = startUrl;
	setName("tChat Urlreloader");
	start();
    }

    public void run() {
	// An empty or null startUrl ends the thread at once with the pane unchanged.
	if ( (startUrl != null) && (startUrl.length() > 0) ) {
	    xHtmlStr = xMH.getUrl(startUrl);
	    if (xHtmlStr != null) {
		if (xRH != null) {
		    xHtmlPane.setText(xRH.replaceVaris(xHtmlStr));
		} else {
		    xHtmlPane.setText(xMH.replaceVaris(xHtmlStr));
		}
	    }
	    while (!quit) {
		// Set before each pass, so the loop ends unless a refresh was followed; a null page makes
		// toLowerCase throw, which is swallowed and ends the loop.
		quit = true;
		try {
		    int pos = xHtmlStr.toLowerCase().indexOf("refresh");
		    // Index checks use > 0, so a match at the very start of a string is not taken.
		    if (pos > 0) {
			int start = xHtmlStr.lastIndexOf("<",pos);
			int end = xHtmlStr.indexOf(">",pos);
			if ( (start > 0) && (end > 0) && (end > start) ) {
			    String test = xHtmlStr.substring(start + 1,end);

			    /* String tauschen */
			    xReplaceString xRep = new xReplaceString();
			    test = xRep.Tok(xRep.Tok(test,"\"","'")," ",""); 

			    /* Content steht immer dahinter - alles andere ist Schnickschnack */
			    pos = test.indexOf("content");
			    if (pos > 0) {
				test = test.substring(pos);
			    }

			    /* Nun Inhalt zwischen den ' zurückliefern */
			    start = test.indexOf("'");
			    if (start > 0) {
				end = test.indexOf("'",start + 1);
				if (end > 0) {
				    test = test.substring(start + 1,end);
				    if (test != null) {
					pos = test.indexOf(";");
					if (pos > 0) {
					    // Example: content='5;URL=page.html' yields the quoted text
					    // 5;URL=page.html, time 5, then the four characters URL= are dropped,
					    // leaving page.html, fetched after 5000 ms. A non-numeric time throws and
					    // stops the reloader.
					    int time = Integer.parseInt(test.substring(0,pos).trim());
					    test = test.substring(pos + 1).trim();
					    pos = 4; /* noch URL= vorne weg */
					    test = test.substring(pos);
					    if ( (time > 0) && (test != null) && (test.length() > 0) ) {
						sleep(time * 1000);
						// quit2 is checked only after the sleep, so setting it from outside
						// cancels the next fetch but not the wait.
						if (!quit2) {
						    xHtmlStr = xMH.getUrl(test);
						    if (xRH != null) {
							xHtmlPane.setText(xRH.replaceVaris(xHtmlStr));
						    } else {
							xHtmlPane.setText(xMH.replaceVaris(xHtmlStr));
						    }
						    quit = false;
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		} catch (Exception e) {
		    /* ignored */
		}
	    }
	}
    }
}
