/*
 * Sender-side webcam window: a resizable frame with options, visitors and close link labels along
 * its bottom edge, which starts an xFrameSetter capture thread that paints previews into this
 * frame's content pane. Resizing snaps the window to the aspect ratio of xFrmSet's current
 * resolution, keeping 10 px of width and 40 px of height for the margin and labels. Showing and
 * hiding the window switch xFrmSet.no_send and publish webcam status 1 or 0 for the local member
 * through xMW. Disposing the window publishes 0 as well.
 */
package tChat.webcam;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import tChat.Xcp;
import tChat.client.tCWMain;
import tChat.client.xFrameViewerList;
import tChat.client.xLinkLabel;
import tChat.msg;

public class xFrameGrabber extends JFrame implements ComponentListener, MouseListener, WindowListener 
{
	/**
	 * Assigned at the end of the constructor and stays null if that fails; the resize and
	 * show/hide handlers dereference it.
	 */
	public xFrameSetter xFrmSet = null;
	public xLinkLabel 	close 	= new xLinkLabel(msg.close);
	public xLinkLabel 	visitors 	= new xLinkLabel("Besucher");
	public xLinkLabel 	options 	= new xLinkLabel("Optionen");
	
	/**
	 * Main client window; supplies the local member, the status publisher and the shared viewer
	 * list frame.
	 */
	public tCWMain		xMW		= null;
	
	public xFrameGrabber(tCWMain xMW) throws Exception
	{
		this.xMW = xMW;
		// The title-bar close only hides the frame, which fires componentHidden and stops sending
		// while the capture thread keeps running.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);		
		this.setTitle("tChat - Webcam");
		this.getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
		// With no layout manager, every label is placed by hand in setElements.
		this.getContentPane().setLayout(null);
						
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int dlgWidth = 350;
		int dlgHeight = 330;
		int posX = screenSize.width;
		int posY = screenSize.height;		
		// Centres the window, e.g. on a 1920x1080 screen at x=(1920-350)/2=785 and
		// y=(1080-330)/2=375.
		this.setBounds((posX - dlgWidth)/2, (posY - dlgHeight)/2, dlgWidth, dlgHeight);
				
		this.setResizable(true);	
		this.addComponentListener(this);
		this.addWindowListener(this);
		
		close.addMouseListener(this);
		options.addMouseListener(this);
		visitors.addMouseListener(this);
		
		this.getContentPane().add(options);
		this.getContentPane().add(visitors);
		this.getContentPane().add(close);
								
		Font buttonFont = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
		close.setFont(buttonFont);
		options.setFont(buttonFont);
		visitors.setFont(buttonFont);				

		this.setVisible(true);
        // Runs after setVisible so that the content pane has been laid out and reports its real
        // size.
        this.setElements();  
        
        try
        {
        	// Quality 0.25, 320x240, the first listed device (null name), empty password, 500 ms
        	// between frames; the setter starts its thread in its constructor, so capture begins
        	// here, and a failure is only printed.
        	xFrmSet = new xFrameSetter(this, 0.25f, 320, 240, null, "", 500);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }        
	}
	
	/**
	 * Pins all labels 35 px above the content pane's bottom edge; close follows the right edge,
	 * e.g. x=265 on a 340 px wide pane.
	 */
	public void setElements()
	{
		int aktWidth 	= this.getContentPane().getWidth();
		int aktHeight 	= this.getContentPane().getHeight();

		options.setBounds(15, aktHeight - 35, 70, 25);		
		visitors.setBounds(75, aktHeight - 35, 70, 25);
		close.setBounds(aktWidth - 75, aktHeight - 35, 85, 25);		
	} 
	
	/**
	 * Probes for a JMF class by name; any Exception from Class.forName, such as
	 * ClassNotFoundException, yields false.
	 */
	public static boolean jmfAvailable() 
	{
		String className = "javax.media.format.RGBFormat";
		try
		{
			Class.forName(className);
			return true;
		} 
		catch(Exception e) 
		{
			return false;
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
		
		// Scale factor for each direction, relative to the capture resolution; the smaller one is
		// used so the whole image fits.
		double ratioWidth   = calcWidth/(double)xFrmSet.akt_x_res;
		double ratioHeight  = calcHeight/(double)xFrmSet.akt_y_res;
		
		int fixWidth  = 0;
		int fixHeight = 0;
		
		// Example at 320x240 with a 340x300 pane: the available area is 330x260, the ratios are
		// 1.031 and 1.083, so width wins and gives 330x247, or 340x287 with margins; the height
		// offset is 13, and the window shrinks by 13 px.
		if(ratioWidth < ratioHeight)
		{
			fixWidth  = (int)((double)xFrmSet.akt_x_res  * ratioWidth);
			fixHeight = (int)((double)xFrmSet.akt_y_res * ratioWidth);				
		}
		else
		{
			fixWidth  = (int)((double)xFrmSet.akt_x_res  * ratioHeight);
			fixHeight = (int)((double)xFrmSet.akt_y_res * ratioHeight);								
		}		
		
		int fWidth  = fixWidth + 10;
		int fHeight = fixHeight + 40;				

		int offsetWidth   = aktWidth-fWidth; 
		int offsetHeight  = aktHeight-fHeight;
							
		// setSize fires componentResized again; the 2 px tolerance absorbs rounding so the loop
		// ends, and the labels are placed only once the size has settled.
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
	
	public final void componentShown(ComponentEvent ce)
	{
		// Resumes sending and announces status 1 for the local member's cID.
		xFrmSet.no_send = false;
		this.xMW.publishWebcamStatus(1, this.xMW.member.cID);
	}

	public final void componentHidden(ComponentEvent ce)
	{
		xFrmSet.no_send = true;
		this.xMW.publishWebcamStatus(0, this.xMW.member.cID);
	}	
	
	public void mouseClicked(MouseEvent e) 
	{
		Object reference = e.getSource();
		// Close disposes the frame, which fires windowClosed; the visitors label reuses the viewer
		// list frame stored on xMW, or creates and stores it the first time.
		if(reference == close)
			this.dispose();
		else if(reference == options)
			xFrameCaptureProps.run(this);
		else if(reference == visitors)
		{
			if(xMW.webcamViewerListFrame != null)
			{				
				xMW.webcamViewerListFrame.setVisible(true);
				xMW.webcamViewerListFrame.toFront();
			}
			else
				xMW.webcamViewerListFrame = new xFrameViewerList(xMW); 
		}		
	}

	public final void mouseEntered(MouseEvent arg0){}
	public final void mouseExited(MouseEvent arg0){}
	public final void mousePressed(MouseEvent arg0){}
	public final void mouseReleased(MouseEvent arg0){}

	public void windowActivated(WindowEvent we) {		
	}

	public void windowClosed(WindowEvent we) {		
		try
		{
			// Runs after dispose; any exception, such as one from a null xFrmSet, is swallowed.
			xFrmSet.no_send = true;
			this.xMW.publishWebcamStatus(0, this.xMW.member.cID);
		}
		catch(Exception ex){}				
	}

	public void windowClosing(WindowEvent we) {
	}

	public void windowDeactivated(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	
	}

	public void windowGainedFocus(WindowEvent arg0) {
	
	}

	public void windowIconified(WindowEvent arg0) {
	
	}

	public void windowLostFocus(WindowEvent arg0) {
	
	}

	public void windowOpened(WindowEvent arg0) {
	
	}

	public void windowStateChanged(WindowEvent arg0) {
	
	}	
}
