/*
 * Builds the xFileTransferList on its own named thread; xFT stays null until run has finished.
 */
package tChat.client;

/*
 * Startet Liste mit dem status
 */

public class xFileTransferThread extends Thread {

    public xFileTransferList xFT = null;
    tCWMain xC = null;

    public xFileTransferThread(tCWMain xC) {
	this.xC = xC;
	setName("tChat Filetransfer");
	start();
    }

    public void run() {
	xFT = new xFileTransferList(xC);
    }
}
