/*
 * Shows a borderless 380 by 80 status window in the center of the screen, with one centered text
 * line inside a black one-pixel frame. openIt and setText call paint directly with getGraphics, so
 * each change is drawn at once on the calling thread.
 */
package tChat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

//--------------------------------------------------------------------------------
//
//
//		Show a small centered window with a status text...
//
//--------------------------------------------------------------------------------

public class xWorkerFrame extends JWindow
{

	public JLabel textLabel = new JLabel();

	public xWorkerFrame( JFrame xf, String text)
	{
		textLabel.setHorizontalAlignment( SwingConstants.CENTER );
		// With a null layout, the label keeps the bounds set below.
		getContentPane().setLayout(null);	
			
		Dimension resolution = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 380;
		int height = 80;
		int resolutionx = resolution.width;
		int resolutiony = resolution.height;
		// On a 1920 by 1080 screen the window starts at x = (1920-380)/2 = 770 and y = (1080-80)/2
		// = 500.
		setBounds((resolutionx - width) / 2, (resolutiony - height) / 2, width, height);
		textLabel.setText( text );
		textLabel.setBounds( 20, 30, 320, 20);
		getContentPane().add( textLabel );
	}

	public void openIt(){
		setVisible(true);
		paint( getGraphics() );
	}
	
	public void setText( String newInfo ){
		textLabel.setText( newInfo );
		paint( getGraphics() );
	}
		
	public void paint( Graphics g){
		super.paint( g );
		// getGraphics returns null while the window is not displayable, so the frame is drawn only
		// when a context exists.
		if ( g != null ){
			int w = getWidth();
			int h = getHeight();
			g.setColor( Color.BLACK );
			// Using width and height minus one keeps the right and bottom edges of the rectangle
			// inside the window.
			g.drawRect(0,0,w-1,h-1);
		}
	}
}
