/*
 * Sweeps the shared vector of server threads periodically, from the last index down, so that
 * removals never shift entries not yet visited. Threads that are dead, quitting or have a closed
 * socket are dropped after their member is removed and their line count is written. Live threads
 * with no uID that are older than 20 seconds are also dropped and told to quit. After each sweep
 * it forces garbage collection and sleeps cleaningIntervall milliseconds, without end.
 */
package tChat.server;

import java.util.Date;
import java.util.Vector;

public class ThreadChecker extends Thread {
	Vector threads;
	Server server;

	public ThreadChecker(Vector threads, Server serv) {
		setName("tChat Threadchecker");
		server = serv;
		this.threads = threads;
		start();
	}

	public void run() {
		while (true) {
			try {

				ServerThread st;

				int i = threads.size() - 1;
				while (i >= 0) {
					try {
						st = (ServerThread) threads.get(i);
						if (st.isAlive() && st.quit != true && !(st.socket.isClosed())) {
							
							// Verbindungen ohne Anmeldung nach 20 Sekunden verwerfen
							if (st.uID == null) {
								if (new Date().getTime() - st.createTime > 20000) {
									threads.remove(st);
									st.quit = true;

								}

							}
						} else {

							st.server.removeMemberBycID(st.cID);
							threads.remove(st);
							Server.writeUserLineCount(st);
							st.quit = true;
						}
					} catch (Exception e) {
					}

					i--;
				}
				System.runFinalization();
				System.gc();
				System.runFinalization();
				System.gc();

				sleep(server.xP.cleaningIntervall);

			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}	
}
