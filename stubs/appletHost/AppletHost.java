/*
 * Stand-in for a browser's applet host (no browser runs applets any more). It builds the
 * tChat_2 applet, hands it the parameters given on the command line as name=value through
 * AppletStub/AppletContext, calls init() and start() and shows it in a frame. getImage loads the
 * URL, showDocument prints the URL it was given. Nothing more.
 *
 * java -cp ... appletHost.AppletHost server=localhost port=8000 mode=direct
 */
package appletHost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import tChat.client.tChat_2;

public class AppletHost implements AppletStub, AppletContext {

    HashMap params = new HashMap();
    Applet applet;
    URL base;

    public AppletHost(String[] args) throws Exception {
	for (int i = 0; i < args.length; i++) {
	    int p = args[i].indexOf('=');
	    if (p > 0) {
		params.put(args[i].substring(0, p).toLowerCase(), args[i].substring(p + 1));
	    }
	}
	String cb = (String)params.get("codebase");
	base = (cb != null) ? new URL(cb) : new File(".").getCanonicalFile().toURI().toURL();
    }

    public static tChat_2 start(String[] args) throws Exception {
	AppletHost h = new AppletHost(args);
	/* the stand-in webcam announces itself to JMF, as an installed capture driver would */
	tChat.stubs.media.protocol.stubcam.DataSource.register();
	tChat_2 a = new tChat_2();
	h.applet = a;
	a.setStub(h);
	JFrame f = new JFrame("tChat");
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.addWindowListener(new java.awt.event.WindowAdapter() {
	    public void windowClosing(java.awt.event.WindowEvent e) {
		a.stop();
		a.destroy();
	    }
	});
	f.getContentPane().add(a);
	f.setSize(Integer.parseInt(h.param("width", "160")), Integer.parseInt(h.param("height", "60")));
	f.setVisible(true);
	a.init();
	a.start();
	return a;
    }

    public static void main(String[] args) throws Exception {
	start(args);
    }

    String param(String name, String def) {
	String v = getParameter(name);
	return (v != null) ? v : def;
    }

    /* AppletStub */
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    /* AppletContext */
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }

    public Image getImage(URL url) {
	try {
	    return ImageIO.read(url);
	} catch (Exception e) {
	    return null;
	}
    }

    public Applet getApplet(String name) { return applet; }

    public Enumeration getApplets() {
	Vector v = new Vector();
	v.add(applet);
	return v.elements();
    }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url); }

    public void showStatus(String status) { System.out.println(status); }

    HashMap streams = new HashMap();
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return (InputStream)streams.get(key); }
    public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
