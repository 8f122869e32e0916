/*
 * Starts the chat server once per JVM on a temporary copy of the home folder, next to a small HTTP
 * server for its web files, and gives tests a raw socket client. start copies the files, picks a
 * free port, rewrites server.xml and rooms.xml, sets tchat.home, creates serverStarterThread and
 * then polls the port until it accepts connections. Each Conn runs its own daemon reader thread
 * that decodes incoming frames into the queue in. expect, none and sync take from that queue, and
 * seen holds commands that arrived before the one being waited for. login performs the handshake
 * that tests run before enter.
 */
package tChat.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import tChat.xCO;

/**
 * Test helper: starts the real server once per JVM on a copy of the shipped home folder, and a raw
 * protocol connection ("len,payload" out, flag byte + "len,payload" in).
 */
public class TestServer {

	public static File root;
	public static File home;
	public static File web;
	public static String webUrl;
	public static int port;

	public static synchronized void start() throws Exception {
		// A non-null root means an earlier call already did the setup; synchronized keeps two
		// callers from setting it up at once.
		if (root != null) return;
		root = Files.createTempDirectory("tchat").toFile();
		home = new File(root, "tchat");
		home.mkdirs();
		// The path is relative to the working directory; if it is not a directory, listFiles
		// returns null and the loop throws NullPointerException.
		File src = new File("003_tChat/home/tchat");
		for (File f : src.listFiles()) Files.copy(f.toPath(), new File(home, f.getName()).toPath());
		// Binding port 0 lets the OS choose a free port, and closing the socket right away leaves
		// that port for the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the plain web server for the URLs the server hands out and the client loads
		web = new File(root, "web");
		new File(web, "files").mkdirs();
		for (File f : new File("003_tChat/home/www").listFiles()) Files.copy(f.toPath(), new File(web, f.getName()).toPath());
		com.sun.net.httpserver.HttpServer hs = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/", ex -> {
			// The request path is resolved under web, so "/files/x" maps to web/files/x.
			File f = new File(web, ex.getRequestURI().getPath());
			byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			// A length of -1 tells HttpServer to send no body, so a missing file or a directory
			// gets an empty 404.
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? b.length : -1);
			ex.getResponseBody().write(b);
			ex.close();
		});
		hs.start();
		webUrl = "http://127.0.0.1:" + hs.getAddress().getPort() + "/";
		String xml = new String(Files.readAllBytes(new File(home, "server.xml").toPath()), "UTF-8");
		// Points the port, log directory and file-transfer directory at this run's temp locations,
		// swaps the configured base URL for the local web server, and sets four interval and limit
		// values.
		xml = xml.replaceAll("<port>\\d+", "<port>" + port)
				.replaceAll("<log-commands-dir>[^<]*", "<log-commands-dir>" + root + "/logs/")
				.replaceAll("<file-trans-dir>[^<]*", "<file-trans-dir>" + web + "/files/")
				.replace("http://localhost:8080/", webUrl)
				.replaceAll("<cleaning-intervall>\\d+", "<cleaning-intervall>500")
				.replaceAll("<log-write-intervall>\\d+", "<log-write-intervall>300")
				.replaceAll("<message-sleep-time>\\d+", "<message-sleep-time>100")
				.replaceAll("<max-flooding-attempts>\\d+", "<max-flooding-attempts>2");
		Files.write(new File(home, "server.xml").toPath(), xml.getBytes("UTF-8"));
		String rooms = new String(Files.readAllBytes(new File(home, "rooms.xml").toPath()), "UTF-8");
		// Appends a room named Eng with maxMembers 1 just before the closing tag of the copied
		// room list.
		rooms = rooms.replace("</rooms>", "<room><name>Eng</name><maxMembers>1</maxMembers></room></rooms>");
		Files.write(new File(home, "rooms.xml").toPath(), rooms.getBytes("UTF-8"));
		// Set before the starter thread is created, so the server sees this home folder.
		System.setProperty("tchat.home", home.getPath());
		new serverStarterThread();
		// Up to 100 attempts 100 ms apart, about ten seconds; the first successful connect
		// returns, and the probe socket is closed again.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server did not start");
	}

	/** A raw client connection; a reader thread queues every command the server sends. */
	public static class Conn extends Thread {
		public Socket socket;
		OutputStream out;
		public LinkedBlockingQueue<xCO> in = new LinkedBlockingQueue<xCO>();
		/**
		 * Commands that arrived while expect was waiting for a different number; expect checks
		 * them first.
		 */
		public ArrayList<xCO> seen = new ArrayList<xCO>();
		public tChat.xMember member;

		public Conn() throws Exception {
			socket = new Socket("localhost", port);
			out = socket.getOutputStream();
			// As a daemon, an unclosed connection does not keep the JVM alive; start begins run
			// reading the socket.
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				DataInputStream d = new DataInputStream(socket.getInputStream());
				while (true) {
					// Each incoming frame is one flag byte, a decimal length, a comma and that
					// many payload bytes, e.g. '0', "12," and 12 bytes.
					int flag = d.read();
					if (flag < 0) return;
					int len = 0, c;
					while ((c = d.read()) != ',') len = len * 10 + (c - '0');
					byte[] b = new byte[len];
					d.readFully(b);
					// Flag '1' marks a gzip-compressed payload, which is unpacked before
					// deserializing.
					if (flag == '1') {
						InputStream z = new GZIPInputStream(new ByteArrayInputStream(b));
						b = z.readAllBytes();
					}
					// ISO-8859-1 maps each byte to exactly one char, so the payload reaches
					// deserialize unchanged.
					in.add(xCO.deserialize(new String(b, "ISO-8859-1")));
				}
			} catch (Exception e) {
			}
		}

		public void send(xCO co) throws Exception {
			// Outgoing frames carry no flag byte, only "len," followed by the payload, written in
			// one call.
			byte[] b = co.serialize().getBytes("ISO-8859-1");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			bo.write((b.length + ",").getBytes("ISO-8859-1"));
			bo.write(b);
			out.write(bo.toByteArray());
			out.flush();
		}

		public void send(int c, String room, String user, String sP1, String sP2, Object o) throws Exception {
			xCO co = new xCO();
			co.c = (short) c;
			co.room = room;
			co.user = user;
			co.sP1 = sP1;
			co.sP2 = sP2;
			co.o = o;
			send(co);
		}

		/** Waits for the next command with number c; earlier ones stay in seen. */
		public xCO expect(int c) throws Exception {
			for (int i = 0; i < seen.size(); i++) {
				// Takes the earliest matching command already received and removes it so it is not
				// returned twice.
				if (seen.get(i).c == c) return seen.remove(i);
			}
			while (true) {
				// The five-second limit restarts with every non-matching command, so the wait can
				// run longer in total.
				xCO co = in.poll(5, TimeUnit.SECONDS);
				if (co == null) {
					StringBuffer got = new StringBuffer();
					for (xCO x : seen) got.append(" ").append(x.c).append(":").append(x.sP2);
					throw new AssertionError("no command " + c + ", got" + got);
				}
				if (co.c == c) return co;
				seen.add(co);
			}
		}

		/** True when no command c arrives within the given time. */
		public boolean none(int c, long ms) throws Exception {
			// Sleeps the whole interval, then looks at everything received so far, including older
			// unclaimed commands, without removing any.
			Thread.sleep(ms);
			in.drainTo(seen);
			for (xCO co : seen) if (co.c == c) return false;
			return true;
		}

		/** Connects as the client does: settings (6), cID (37 -> 20) and uID (700). */
		public static Conn login(String uID) throws Exception {
			Conn k = new Conn();
			k.expect(6);
			xCO co = new xCO();
			co.c = 37;
			co.local_ip = "127.0.0.1";
			k.send(co);
			k.expect(20);
			k.send(700, null, null, null, uID, null);
			k.sync();
			return k;
		}

		/** Asks for access to a room and enters it; returns this connection's member. */
		public tChat.xMember enter(String room, String name) throws Exception {
			send(33, room, name, null, "", null);
			// The reply 125 carries this connection's member in o.
			member = (tChat.xMember) expect(125).o;
			expect(5);
			send(29, room, name, null, "", null);
			expect(125);
			return member;
		}

		/** Waits until the server has handled everything sent so far (ping 850 -> 4). */
		public void sync() throws Exception {
			send(850, null, null, null, null, null);
			expect(4);
		}

		/** True when the server closes this connection within three seconds. */
		public boolean dropped() throws Exception {
			// The reader thread ends when the socket reaches end of stream or fails, so a finished
			// thread means the server closed the connection.
			join(3000);
			return !isAlive();
		}

		public void close() {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
