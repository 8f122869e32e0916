/*
 * Applet that draws a bevelled button, reads its connection and user settings from applet
 * parameters in start, and creates a tCWMain from them. With mode "direct", start calls openMain
 * at once. Otherwise start loads the button picture and a gray copy: paint shows the picture
 * inside the frame, mousePressed swaps in the gray copy, and mouseReleased repaints and calls
 * openMain. openMain builds the tCWMain only on the first successful call and later just shows and
 * raises it. stop closes xC.soc when xC exists.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.net.URL;

import javax.swing.JApplet;

import tChat.msg;

/*
 * Applet-Knopf, der das Hauptfenster oeffnet
 */

public class tChat_2 extends JApplet implements MouseListener {

    String port;
    String server;
    String buttonpic;
    String mode;

    /**
     * Public fields, null until start copies the parameters uname, upassword, uroom, colorscheme
     * and rooms into them; the applet passes itself to tCWMain.
     */
    public String uName = null;
    public String uPassword = null;
    public String uRoom = null;
    public String colorscheme = null;
    public String rooms = null;

    Image img;
    Image gray;

    Color bgCol = new Color(240,240,240);
    public tCWMain xC = null;

    String mainVisible = "true";

    public void init() {
	System.out.println(msg.chatName + " - (C) " + msg.chatSeller + " 2005 - Version "+msg.versionString);
	try {
	    addMouseListener(this);
	    try {
		getContentPane().addMouseListener(this);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Draws through getGraphics rather than g: five one-pixel rings from the edge inward. The
     * outer three are light on top and left and dark on bottom and right, and the inner two are
     * reversed, giving a raised rim around a sunken inner edge.
     */
    public void paint(Graphics g) {
	Graphics g2 = getGraphics();
	if (g2 != null) {
	    try {
		int myH = getHeight();
		int myW = getWidth();

		g2.setColor(new Color(250,250,250));
		g2.drawLine(0,0,myW-1,0);
		g2.drawLine(0,0,0,myH-1);

		g2.setColor(new Color(00,00,00));
		g2.drawLine(0,(myH-1),(myW-1),(myH-1));
		g2.drawLine((myW-1),0,(myW-1),(myH-1));

		g2.setColor(new Color(200,200,200));
		g2.drawLine(1,1,myW-2,1);
		g2.drawLine(1,1,1,myH-2);

		g2.setColor(new Color(50,50,50));
		g2.drawLine(1,(myH-2),(myW-2),(myH-2));
		g2.drawLine((myW-2),1,(myW-2),(myH-2));

		g2.setColor(new Color(150,150,150));
		g2.drawLine(2,2,myW-3,2);
		g2.drawLine(2,2,2,myH-3);

		g2.setColor(new Color(100,100,100));
		g2.drawLine(2,(myH-3),(myW-3),(myH-3));
		g2.drawLine((myW-3),2,(myW-3),(myH-3));

		g2.setColor(new Color(100,100,100));
		g2.drawLine(3,3,myW-4,3);
		g2.drawLine(3,3,3,myH-4);

		g2.setColor(new Color(150,150,150));
		g2.drawLine(3,(myH-4),(myW-4),(myH-4));
		g2.drawLine((myW-4),3,(myW-4),(myH-4));

		g2.setColor(new Color(50,50,50));
		g2.drawLine(4,4,myW-5,4);
		g2.drawLine(4,4,4,myH-5);

		g2.setColor(new Color(200,200,200));
		g2.drawLine(4,(myH-5),(myW-5),(myH-5));
		g2.drawLine((myW-5),4,(myW-5),(myH-5));

		g2.setColor(new Color(240,240,240));

		// Centres the picture: in a 120x40 applet a 100x20 image is drawn at (10,10); passing this
		// as observer lets the applet redraw as the image finishes loading.
		if (img != null) {
		    int iH = img.getHeight(null);
		    int iW = img.getWidth(null);
		    g2.drawImage(img,(myW-iW)/2,(myH-iH)/2,this);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    g2.dispose();
	}
    }

    public void resize(int x,int y) {
	super.resize(x,y);
	repaint();
    }

    public void resize(Dimension d) {
	super.resize(d);
	repaint();
    }

    /**
     * Skips the default background clear and paints straight over the existing area.
     */
    public void update(Graphics g) {
	paint(g);
    }

    public void start() {
	System.out.println("tChat - Init start");
	try {
	    port = getParameter("port");
	    server = getParameter("server");

	    mode = getParameter("mode");

	    rooms = getParameter("rooms");

	    colorscheme = getParameter("colorscheme");

	    buttonpic = getParameter("buttonpic");

	    uName = getParameter("uname");
	    uPassword = getParameter("upassword");
	    uRoom = getParameter("uroom");

	    mainVisible = getParameter("mainvisible");

	    System.out.println("tChat - Connection " + server + " on port " + port);

	    setBackground(bgCol);

	    // Nothing is built when both server and port parameters are absent; one of them is enough
	    // to continue.
	    if ( (port != null) || (server != null) ) {
		try {
		    // Case-insensitive match, so "Direct" or "DIRECT" also open at once and no picture is
		    // loaded.
		    if ( (mode != null) && (mode.length() > 0) && (mode.compareToIgnoreCase("direct") == 0) ) {
			openMain();
		    } else {
			// buttonpic must be an absolute URL; otherwise new URL throws, the stack trace is
			// printed, and img and gray stay null, so clicks still open the main window but no
			// picture is shown.
			img = getImage(new URL(buttonpic));
			GrayFilter filter = new GrayFilter();
			gray = createImage(new FilteredImageSource(img.getSource(), filter));
			repaint();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	System.out.println("tChat - Init complete");
    }

    public void stop() {
	try {
	    // When xC is null, the resulting exception is swallowed, so stopping before any window
	    // exists is harmless.
	    xC.soc.close();
	} catch (Exception e) {
	    /* ignored */
	}
	System.out.println("tChat - End");
    }

    void openMain() {
	if (xC == null) {
	    try {
		// Integer.parseInt throws on a missing or non-numeric port; the failure is swallowed and
		// xC stays null, so the next release tries again.
		xC = new tCWMain(server,Integer.parseInt(port),this);
	    } catch (Exception e) {
		/* ignored */
	    }
	} else {
	    xC.setVisible(true);
	    xC.toFront();
	}
    }

    public void mouseClicked(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
	// Im direkten Modus gibt es kein Knopfbild
	if (gray == null) {
	    return;
	}
	Graphics g2 = getGraphics();
	int myH = getHeight();
	int myW = getWidth();
	// Clears the whole applet, bevel included, and draws only the gray image; the frame returns
	// with the repaint in mouseReleased.
	g2.clearRect(0,0,myW,myH);
	int iH = gray.getHeight(null);
	int iW = gray.getWidth(null);
	g2.drawImage(gray,(myW-iW)/2,(myH-iH)/2,this);
	g2.dispose();
    }

    public final void mouseReleased(MouseEvent e) {
	// Repaint first to restore the normal look, then open or raise the window.
	repaint();
	openMain();
    }
}
