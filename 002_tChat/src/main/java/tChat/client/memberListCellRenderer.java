/*
 * Draws one chat member per list row with custom painting. getListCellRendererComponent packs the
 * display text as a webcam status character, an optional "(igno)" marker, a status prefix and the
 * current nick, and picks the icon and colors; paint then reads that first character back as the
 * webcam flag and draws the rest of the text. setRoomMember supplies the room and member used to
 * pick the foreground color.
 */
package tChat.client;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import tChat.Xcp;
import tChat.xMember;

  public class memberListCellRenderer extends JLabel
                               implements ListCellRenderer {
     
     String room = null;
     xMember member = null;
     
     public memberListCellRenderer() {
     }  
     
     public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
       try{  
 		  xMember p = (xMember)value;
 		  String nick = "";
 		  switch (p.status){
 		  	case 1 : nick = "[afk] " + p.aktNick; break;
 		  	case 2 : nick = "[tel] " + p.aktNick; break;
 		  	case 3 : nick = "[busy] " + p.aktNick; break;
 		  	case 4 : nick = "[eating] " + p.aktNick; break;
 		  	case 5 : nick = "[bite me] " + p.aktNick; break;
 		  	default : nick = p.aktNick; break;
 		  }
 		 
 		  // Example: webcamStatus 1, no ignore, status 1 and nick "Bob" give "1[afk] Bob"; paint
 		  // draws "[afk] Bob" plus the webcam icon.
 		  nick = "" + p.webcamStatus + (p.hasIgno ? "(igno)" : "") + nick; 
 		  
 		  setText(nick);
 		  try{
 			  // The user image appears only while the member's current nick equals their name,
 			  // ignoring case.
 			  if (p.image!=null && p.name.compareToIgnoreCase(p.aktNick)==0) {
 		    	setIcon(tCWMain.getUserImage(p.image)); 
 		      }else{
 		    	setIcon(null); 
 		      }
 		  }catch(Exception e){}
 		  
 		  setBackground(isSelected ? Xcp.aktColScheme.userListColorSelection : tCW.getUserBackCol(p,Xcp.aktColScheme.userListColor));
 		  setForeground(tCW.getUserForeCol(member, p, room,isSelected ? Xcp.aktColScheme.userListColorSelectionFor : null));
           setEnabled(list.isEnabled());
           setOpaque(true);
 	    }catch(Exception e){}
       return this;
     }
     
     public void paint(Graphics g){
     	try{
     		String s = getText();
     		int height = this.getHeight();      		
     		int width = this.getWidth();
     		String sWe = s.substring(0,1);
     		// Paint
    		g.setColor(getBackground());
    		// Hintergrundfarbe
    		g.fillRect(0,0,width, height);            			
    		// FarbText
    		g.setColor(getForeground());
    		// Text
    		g.drawString(s.substring(1),57, height-(height/3)+2);        		
    		// Icon  		              	
        	ImageIcon icon = (ImageIcon)getIcon();
        	if (icon!=null){
        		g.drawImage(icon.getImage(), 5, 0, null);
        	}
        	if (sWe.compareToIgnoreCase("1")==0 && tCWMain.webcamImage!=null){
        		g.drawImage(tCWMain.webcamImage, 35, 0, null);        		
        	}else if (sWe.compareToIgnoreCase("2")==0 && tCWMain.webcamImagePass!=null){
        		g.drawImage(tCWMain.webcamImagePass, 35, 0, null);        		        		
        	}
        }catch(Exception e){}
    }
    
    public void repaint(Graphics g){
    	paint(g);
    }
    
    public final void setRoomMember(String room, xMember mem){
    	this.room = room.toLowerCase();
    	member = mem;
    }
    
  }
