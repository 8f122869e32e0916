/*
 * Receiver window for one member's webcam: it creates an xFrameGetter for that member, registers
 * the member through xMW.addViewer, and keeps received images in the getter's aktImage. Results
 * arrive through setAktImage, whose code selects an image update, an offline notice or a password
 * prompt. Resizing snaps the window to a fixed 320x240 aspect ratio with a 10 px and 40 px margin.
 * The close label, Escape and the title bar all dispose the window, and windowClosed then
 * unregisters the viewer, removes it from xMW.webcamList and quits the getter.
 */
package tChat.webcam;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import tChat.Xcp;
import tChat.client.tCWMain;
import tChat.client.xInput;
import tChat.client.xLinkLabel;
import tChat.msg;
import tChat.xMember;

/* Klasse	: 	  xFrameViewer

	Zweck	: 	  Diese Klasse ist das Fenster zum Anzeigen von Webcam Bildern
*/

public class xFrameViewer extends JFrame implements ComponentListener, MouseListener, KeyListener, WindowListener
{
	public xLinkLabel close	= new xLinkLabel(msg.close);
	public tCWMain xMW		= null;
	
	/**
	 * Fixed reference size for the aspect ratio; received images never change it.
	 */
	private int akt_x_res	= 320;
	private int akt_y_res	= 240;
	
	public xMember xM		= null;	
	public xFrameGetter xFrmGet = null;
	JLabel infoLabel		= new JLabel(); 
	/**
	 * Blocks a second password prompt while one is open or after a cancel; it is reset only after
	 * a non-empty password.
	 */
	boolean queryPass = true;
	
	/** Konstruktor
	  */	
	public xFrameViewer(tCWMain xMW, xMember xM) throws Exception
	{
		this.xMW = xMW;
		this.xM = xM;
		// Disposing, not hiding, makes the title-bar close run windowClosed and unregister the
		// viewer.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);		
		this.setTitle("tChat - Webcam - " + this.xM.aktNick);
		this.getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
		this.getContentPane().setLayout(null);
						
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int dlgWidth = 350;
		int dlgHeight = 330;
		int posX = screenSize.width;
		int posY = screenSize.height;		
		this.setBounds((posX - dlgWidth)/2, (posY - dlgHeight)/2, dlgWidth, dlgHeight);
			
		this.setResizable(true);
		this.addComponentListener(this);
		this.addWindowListener(this);
		this.addKeyListener(this);
		
		close.addKeyListener(this);
		
		close.addMouseListener(this);
							
		this.getContentPane().add(close);
		this.getContentPane().add(infoLabel);
								
		Font buttonFont = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
		close.setFont(buttonFont);
		
		// The getter is created before the window is shown; it receives this window and the
		// watched member.
		this.xFrmGet = new xFrameGetter(this, this.xM);
				
		this.setVisible(true);
        this.setElements();
        
        // The member is registered with the main window only after the getter and the layout
        // exist.
        this.xMW.addViewer(this.xM);
	}
		
	/** Positioniert die Elemente im Fenster
	  */
	public void setElements()
	{
		int aktWidth 	= this.getContentPane().getWidth();
		int aktHeight 	= this.getContentPane().getHeight();
		
		// The info label sits bottom-left and close sits at the right edge, both 35 px above the
		// pane's bottom.
		infoLabel.setBounds(15, aktHeight - 35, 150, 25);			
		close.setBounds(aktWidth - 75, aktHeight - 35, 85, 25);	
	} 
	
	public Image setAktImage(int code, String timestamp, byte[] img, String sleep)
	{				
		// Code 0 stores the timestamp, the sender's delay parsed from sleep and the decoded JPEG,
		// then clears the info text; a non-numeric sleep throws before the image is replaced and
		// is only printed. Code 1 shows Offline, code 2 asks for a password, and any other code
		// changes nothing; the return value is always null.
		switch(code)
		{
			case 0:
				try
				{
					this.xFrmGet.timestamp = timestamp;
					this.xFrmGet.sleepTime = Integer.parseInt(sleep);
					this.xFrmGet.aktImage = new ImageIcon(img).getImage();
					infoLabel.setText("");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			case 1:
				this.xFrmGet.aktImage = null;
				infoLabel.setText("Offline");
				break;
			case 2:	
				this.xFrmGet.aktImage = null;
				queryPassword();				
				break;
		}
		return null;
	}
	
	private final void queryPassword()
	{
		if(this.queryPass)
		{
			// The getter is paused during the prompt; an empty or cancelled (null) entry disposes
			// the window and leaves queryPass false and the getter paused until windowClosed quits
			// it.
			this.xFrmGet.pause = true;
			this.queryPass = false;
			this.xFrmGet.password = xInput.run(this, "Passwortabfrage", "Bitte geben Sie das Passwort f\u00FCr die Webcam ein:", 0);
			if(this.xFrmGet.password == null || this.xFrmGet.password.length() == 0)
			{
				this.dispose();	
			}
			else
			{
				this.queryPass = true;
				this.xFrmGet.pause = false;
			}
		}		
	}	
	
	/* Passt die Fenstergroesse an das Seitenverhaeltnis der Aufloesung an
	*/	
	public final void componentResized(ComponentEvent ce)
	{
		int aktWidth 	= this.getContentPane().getWidth();
		int aktHeight 	= this.getContentPane().getHeight();
		int winWidth    = this.getWidth();
		int winHeight   = this.getHeight();

		double calcWidth  = aktWidth-10.0;
		double calcHeight = aktHeight-40.0;
		
		// Example with a 500x300 pane: the area is 490x260 and the ratios are 1.531 and 1.083, so
		// height wins and gives 346x260, or 356x300 with margins; the window narrows by 144 px,
		// and the next resize event, within 2 px, only places the labels.
		double ratioWidth   = calcWidth/(double)this.akt_x_res;
		double ratioHeight  = calcHeight/(double)this.akt_y_res;
		
		int fixWidth  = 0;
		int fixHeight = 0;
		
		if(ratioWidth < ratioHeight)
		{
			fixWidth  = (int)((double)this.akt_x_res  * ratioWidth);
			fixHeight = (int)((double)this.akt_y_res * ratioWidth);				
		}
		else
		{
			fixWidth  = (int)((double)this.akt_x_res  * ratioHeight);
			fixHeight = (int)((double)this.akt_y_res * ratioHeight);								
		}		
		
		int fWidth  = fixWidth + 10;
		int fHeight = fixHeight + 40;				

		int offsetWidth   = aktWidth-fWidth; 
		int offsetHeight  = aktHeight-fHeight;
							
		if(Math.abs(offsetWidth)<=2 && Math.abs(offsetHeight)<=2)
		{
			setElements();
		}
		else
		{
			this.setSize(winWidth - offsetWidth, winHeight - offsetHeight);
		}
	}
	
	public final void componentMoved(ComponentEvent ce){}
	
	public final void componentShown(ComponentEvent ce){}

	public final void componentHidden(ComponentEvent ce){}	
	
	public void mouseClicked(MouseEvent e) 
	{
		Object reference = e.getSource();
		if(reference == close)
			this.dispose();	
	}

	public final void mouseEntered(MouseEvent arg0){}
	
	public final void mouseExited(MouseEvent arg0){}
	
	public final void mousePressed(MouseEvent arg0){}
	
	public final void mouseReleased(MouseEvent arg0){}

	public void windowActivated(WindowEvent we) {}

	/* Meldet den Betrachter ab und beendet den Empfangsthread
	   @param we WindowEvent
	*/			
	public void windowClosed(WindowEvent we) 
	{		
		// Entries are cast to xFrameViewer; the first one whose member name matches this member's,
		// ignoring case, is removed, and break stops the loop right after the indexes shift.
		int size = this.xMW.webcamList.size();
		this.xMW.removeViewer(this.xM);
		for(int i=0; i<size; i++)
    	{
    		xFrameViewer xRe = (xFrameViewer)
				(this.xMW.webcamList.get(i));	
    		if(this.xM.name.compareToIgnoreCase(xRe.xM.name) == 0)
    		{
    			this.xMW.webcamList.remove(i);	
    			break;
    		}				
    	}
		// The getter is told to quit only after the list bookkeeping is done.
		this.xFrmGet.Quit();
	}

	public void windowClosing(WindowEvent we) {}

	public void windowDeactivated(WindowEvent we) {}

	public void windowDeiconified(WindowEvent we) {}

	public void windowGainedFocus(WindowEvent arg0) {}

	public void windowIconified(WindowEvent arg0) {}

	public void windowLostFocus(WindowEvent arg0) {}

	public void windowOpened(WindowEvent arg0) {}

	public void windowStateChanged(WindowEvent arg0) {}
	
	
    /* Schliesst das Fenster bei Escape
	   @param e KeyEvent
	*/
	public final void keyPressed(KeyEvent e)
	{
		// The same listener sits on the frame and on the close label, so Escape works whichever of
		// the two has focus; consume keeps the key from going on to other listeners.
		switch(e.getKeyCode())
		{
            case (KeyEvent.VK_ESCAPE): 
       		    e.consume();
                this.dispose();
                break;
		}
	}

	public final void keyReleased(KeyEvent arg0){}
	public final void keyTyped(KeyEvent arg0){}	
}
