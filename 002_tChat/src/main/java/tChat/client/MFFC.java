/*
 * Menu listener that sets the main window's default text color: "Standardfarbe" clears it to an
 * empty string, otherwise the first colorNames entry equal to the command in angle brackets,
 * ignoring case, is stored; no match leaves it unchanged.
 */
package tChat.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MFFC implements ActionListener{
	
	tCWMain xT;
	
	MFFC(tCWMain xT){
		this.xT = xT;
	}
    
    public final void actionPerformed(ActionEvent e){
       String color = e.getActionCommand();       
       if (color.compareToIgnoreCase("Standardfarbe")==0){
    	   xT.defTextColor = "";
       }else{    	   
    	   int len = tCW.colorNames.length;
    	   if (len>0){
    		   for (int i=0; i<len; i++){
    			   if (tCW.colorNames[i].compareToIgnoreCase("<" + color + ">")==0){
    				   xT.defTextColor = tCW.colorNames[i];
    				   break;
    			   }
    		   }
    	   }
       }
    }
}
