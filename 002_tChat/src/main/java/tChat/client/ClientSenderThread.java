/*
 * Sends queued commands from the main window on its own thread: each pass drains the queue,
 * serializes each command and writes it as the decimal length, a comma and the text, encoded
 * ISO-8859-1. Between passes it sleeps 40 ms, and once 60000 ms of sleep add up it builds a
 * command with code 850 and hands it to SCO; the loop ends only when quit is set.
 */
package tChat.client;

import java.io.DataOutputStream;

import tChat.xCO;
import tChat.xSupport;

public class ClientSenderThread extends Thread{

	DataOutputStream outStream;
	tCWMain xC;
	static final xSupport xS = new xSupport();
	boolean inCmd = false;
	public boolean quit = false;
	int pingintervall = 60000;
	int pingtime = 0;
	int sleeptime = 40;
	public boolean init = false;
	
	public ClientSenderThread (DataOutputStream outStream, tCWMain xC) {
		this.xC = xC;
		this.outStream = outStream;	
		setName("tChat Client Sender");    	
		this.start();		
	}

	public void run(){
		String s;
		int length;
		xCO co;		
		
        while (!quit) {
        	init = true;
			try{
				if (!inCmd) {
					inCmd = true;
					while ((co = xC.addRemoveCmd(false, null))!=null){
						s = co.serialize();
						if (s!=null) {
							length = s.length();
							xC.setTransferOutGreen();
							// Counts the frame size: a 5-character text gives 5 + 1 length digit +
							// 1 comma = 7 bytes.
							xC.outBytes+=(long)(length + ("" + length).length() + 1);
							outStream.write((length + "," + s).getBytes("ISO-8859-1"));
							outStream.flush();
							xC.setTransferBytes();
							xC.setTransferOutBlue();
						}						  
					}
					inCmd = false;
				}
				sleep(sleeptime);
				// Ping senden
				pingtime+=sleeptime;
				if (pingtime>=pingintervall){
					pingtime = 0;
					co = new xCO();
					co.c = 850;
					xC.SCO(co);
				}
	        } catch (Exception e1) {}
		}
	}
}
