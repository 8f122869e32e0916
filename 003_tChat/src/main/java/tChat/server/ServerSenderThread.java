/*
 * Runs in its own thread, started by the constructor, and writes one client's outgoing commands to
 * its stream. Each pass takes commands from addRemoveCmd(false, null) until it returns null. It
 * serializes each one and writes a frame: a '1' (gzipped) or '0' flag byte, the payload length in
 * decimal plus a comma, then the payload. After each pass it sleeps, and it repeats until quit is
 * set.
 */
package tChat.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.GZIPOutputStream;

import tChat.xCO;
import tChat.xSupport;

public class ServerSenderThread extends Thread {
	DataOutputStream outStream;
	ServerThread clientThread;
	static final xSupport helper = new xSupport();
	boolean inCmd = false;
	public boolean quit = false;
	/**
	 * Pause in milliseconds between drain passes.
	 */
	int sleeptime = 40;
	public ServerSenderThread(DataOutputStream s, ServerThread t) {
		clientThread = t;
		outStream = s;
		setName("tChat Server Sender");
		// The fields are assigned before start() so that run() sees them.
		start();
	}
	
	public void run() {
		xCO cmd;
		String tmp;
		while (!quit) {
			try {
				while ((cmd = clientThread.addRemoveCmd(false, null)) != null) {
					// A failure on one command drops that command and moves on to the next.
					try {
						tmp = cmd.serialize();
						if (clientThread.server.xP.logCommands) {
							clientThread.server.logCommandsList.add("send: " + tmp + "\n");
						}
						if (tmp != null) {
							// ISO-8859-1 gives one byte per char, so the length prefix also counts
							// characters.
							byte[] tmpbuffer = tmp.getBytes("ISO-8859-1");
							//Ab einer bestimmten Byte-Groesse komprimieren:
							if (tmpbuffer.length > clientThread.server.xP.minZipSize && clientThread.server.xP.zipMode==1 && cmd.c<800) {
								try {
									ByteArrayOutputStream bout = new ByteArrayOutputStream(tmpbuffer.length);
									GZIPOutputStream gzout = new GZIPOutputStream(bout, tmpbuffer.length);
									gzout.write(tmpbuffer, 0, tmpbuffer.length);
									gzout.finish();
									byte[] tmpBytesZipped = bout.toByteArray();
									// The gzipped form is sent only if it is strictly shorter;
									// otherwise the raw bytes go out with flag '0'.
									if (tmpBytesZipped.length < tmpbuffer.length) {
										//komprimiert schneller:
										tmpbuffer = tmpBytesZipped;
										byte[] bLng = ("" +tmpbuffer.length + ",").getBytes("ISO-8859-1");
										// outBytes counts the whole frame: for 300 zipped bytes
										// that is 1 flag byte + 4 for "300," + 300 = 305.
										clientThread.server.outBytes += 1+ bLng.length + tmpbuffer.length;
										outStream.write("1".getBytes("ISO-8859-1")); // komprimiert
										outStream.write(bLng);
										outStream.write(tmpbuffer);
									} else {
										//ohne Komprimierung schneller:
										byte[] bLng = ("" +tmpbuffer.length + ",").getBytes("ISO-8859-1");
										clientThread.server.outBytes += 1+ bLng.length + tmpbuffer.length;
										outStream.write("0".getBytes("ISO-8859-1")); // nicht komprimiert
										outStream.write(bLng);
										outStream.write(tmpbuffer);
									}
								
								} catch (Exception e) {
									// Fehler beim Komprimieren oder Senden: Paket wird verworfen
								}
							} else {
								byte[] bLng = ("" +tmpbuffer.length + ",").getBytes("ISO-8859-1");
								clientThread.server.outBytes += 1+ bLng.length + tmpbuffer.length;
								outStream.write("0".getBytes("ISO-8859-1")); // nicht komprimiert
								outStream.write(bLng);
								outStream.write(tmpbuffer);
							}
							outStream.flush();
						}
					} catch (Exception ep) {
					}
				}
				sleep(sleeptime);
			} catch (Exception e) {
			}
		}
	}
}
