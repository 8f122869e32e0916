/*
 * Fetches the enter-room and exit-room sounds from their configured URLs on a background thread
 * and stores the bytes in the main window's enterSound and exitSound.
 */
package tChat.client;

import tChat.Xcp;

public class soundLoader extends Thread {
	
	tCWMain win = null;
	
	public soundLoader(tCWMain xC){				
		win = xC;
		setName("Soundloader");      	
        this.start();		
	}
	
	public void run(){
		byte[] ea = win.getURLBytes(Xcp.enterRoomWav);
		byte[] ea2 = win.getURLBytes(Xcp.exitRoomWav);
			
		win.enterSound = ea;
		win.exitSound = ea2;
	}
	
}
