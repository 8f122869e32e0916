/*
 * Downloads each smiley's image bytes on a background thread and, when more than 10 bytes arrive,
 * makes them its icon; a failed fetch leaves that icon unset. setSmileys receives the full array
 * only after every entry has been tried.
 */
package tChat.client;

import javax.swing.ImageIcon;

import tChat.xSmiley;

public class smileyLoader extends Thread {
	
	Object[] smileys = null;
	tCWMain win = null;
	
	public smileyLoader(Object[] smileys, tCWMain xC){		
		this.smileys = smileys;
		win = xC;
		setName("Smileyloader");      	
        this.start();		
	}
	
	public void run(){		
		int len = smileys.length;
		xSmiley[] s = new xSmiley[len];		
		for (int i=0; i<len; i++){
			s[i] = (xSmiley)smileys[i];
			try{
				byte[] bRead = win.getURLBytes(s[i].image);				
				if (bRead!=null && bRead.length>10){
					s[i].icon = new ImageIcon(bRead);
				}	     			            		     							
			}catch(Exception ef){}
		}
		win.setSmileys(s);
	}
	
}
