/*
 * Renders a room list row as its name in a color that marks the kind of room, then paints it by
 * hand: a background fill and the name at x 5. Selection changes the background and the fallback
 * foreground, both taken from the current color scheme, but not the marker colors.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import tChat.Xcp;
import tChat.xRoomSender;

  public class roomListCellRenderer extends JLabel
                               implements ListCellRenderer {
     
     private static final Color rt2Color = new Color(136, 43, 133);
	     
     public roomListCellRenderer() {
     }  
     
     public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
       try{  
    	 xRoomSender r = (xRoomSender)value;
 		 setText(r.name);
 		 
 		 if (isSelected){
 			setBackground(Xcp.aktColScheme.roomListColorSelection);
 			// Checks run in order and the first match wins: type 1 is blue, type 2 purple, then a
 			// non-empty password magenta, then isProtected red; a type 1 room with a password is
 			// still blue.
 			if (r.roomType==1){
 				setForeground(Color.blue);
 			}else if (r.roomType==2){
 				setForeground(rt2Color);
 			}else if (r.password!=null && r.password.length()>0){
 				setForeground(Color.magenta);
 			}else if (r.isProtected){
 				setForeground(Color.red);
 			}else{
 				setForeground(Xcp.aktColScheme.roomListColorSelectionFor);
 			}
 		 }else{
 			setBackground(Xcp.aktColScheme.roomListColor);
 			if (r.roomType==1){
 				setForeground(Color.blue);
 			}else if (r.roomType==2){
 				setForeground(rt2Color);
 			}else if (r.password!=null && r.password.length()>0){
 				setForeground(Color.magenta);
 			}else if (r.isProtected){
 				setForeground(Color.red);
 			}else{
 				setForeground(Xcp.aktColScheme.textColor);
 			}
 		 }
 		  
         setEnabled(list.isEnabled());
         setOpaque(true);
 	    }catch(Exception e){
 	    	e.printStackTrace();	    	
 	    }
       return this;
     }
     
     public void paint(Graphics g){
     	try{
     		String s = getText();
     		int height = this.getHeight();      		
     		int width = this.getWidth();
     		// Paint
    		g.setColor(getBackground());
    		// Hintergrundfarbe
    		g.fillRect(0,0,width, height);            			
    		// FarbText
    		g.setColor(getForeground());
    		// Text
    		g.drawString(s,5, height-(height/3)+2);        		
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    public void repaint(Graphics g){
    	paint(g);
    }
    
  }
