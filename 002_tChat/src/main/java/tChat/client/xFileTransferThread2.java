/*
 * Thread that downloads a URL completely into memory and then writes the bytes to a file at path.
 * While running it exposes inWork, transBytes, path and size for the list renderer and repaints
 * the list after each step. The state goes 0 (reading), 1 (writing), 2 (done); when the download
 * fails, nothing is written and the state stays 0.
 */
package tChat.client;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JList;

import tChat.xSupport;

/**
 * Holt Datei und speichert sie ab
 */

public class xFileTransferThread2 extends Thread {

    /**
     * 0 while reading or after an aborted download, 1 while writing the file, 2 when the file is
     * written.
     */
    public int inWork = 0;
    public long transBytes = 0;
    public String url = "";
    public String path = "";
    public long size = 0;
    public JList list = null;
    public int index = 0;

    private tCWMain cX;

    static final xSupport xS = new xSupport();

    public xFileTransferThread2(tCWMain cX,JList list,String url,String path,long size,int index) {
	this.url = url;
	this.path = path;
	this.size = size;
	this.index = index;
	this.list = list;
	setName("tChat Filetransfer2 ");
	setPriority(Thread.MIN_PRIORITY);
	this.cX = cX;
	start();
    }

    public void run() {
	try {
	    byte b[] = doTransfer();
	    // Null means the download failed or ended short, so no file is created.
	    if (b == null) {
		// Abgebrochen: keine Datei, der Eintrag bleibt rot bei den gelesenen Bytes
		return;
	    }
	    inWork = 1;
	    repaintList();
	    // The file is written only after the whole body is in memory; an exception while writing
	    // is swallowed and leaves inWork at 1.
	    FileOutputStream fOut = new FileOutputStream(path);
	    fOut.write(b);
	    fOut.close();
	    inWork = 2;
	    repaintList();
	} catch (Exception e) {
	    /* ignored */
	}
    }

    final void repaintList() {
	try {
	    list.repaint();
	} catch (Exception e) {
	    /* ignored */
	}
    }

    private final byte[] doTransfer() {
	// Reads in chunks of up to 10240 bytes.
	byte[] b = new byte[10240];
	byte[] c = null;
	int cLoop = 0;
	boolean stop = false;
	try {
	    URL xUrl = new URL(url);
	    URLConnection xUrlConn = xUrl.openConnection();
	    xUrlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible;MSIE 5.5; Windows NT 5.0; H010818)");
	    DataInputStream bIn = new DataInputStream(xUrlConn.getInputStream());
	    while (!stop) {
		int read = bIn.read(b);
		if (read > 0) {
		    transBytes += read;
		    // Each chunk also adds to the static tCWMain.inBytes total, and setTransferBytes is
		    // called so the main window can show it.
		    tCWMain.inBytes += read;
		    cX.setTransferBytes();
		    repaintList();
		    if (c == null) {
			c = new byte[read];
			for (int a = 0;a < read;a++) {
			    c[a] = b[a];
			}
		    } else {
			// Each further chunk allocates a new array of old length plus read and copies both
			// parts: after chunks of 10240 and 500 bytes, c has 10740 bytes.
			byte[] d = c;
			c = new byte[c.length + read];
			cLoop = d.length;
			for (int a = 0;a < cLoop;a++) {
			    c[a] = d[a];
			}
			int cLoop2 = read;
			for (int a = 0;a < cLoop2;a++) {
			    c[a + cLoop] = b[a];
			}
		    }
		} else {
		    stop = true;
		}
	    }
	    // Endet der Strom vor der angekuendigten Laenge, ist die Verbindung abgebrochen
	    if (transBytes < xUrlConn.getContentLengthLong()) {
		throw new EOFException(url);
	    }
	    // An empty body gives a zero-length array, so an empty file is written.
	    if (c == null) {
		c = new byte[0];
	    }
	} catch (Exception e) {
	    // keine halben Daten
	    c = null;
	}
	// Either the complete body or null; partly read data is never returned.
	return c;
    }
}
