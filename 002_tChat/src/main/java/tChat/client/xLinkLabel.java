/*
 * Label drawn as underlined link text with a hand cursor, turning blue while the mouse is over it.
 * paint draws the text and its underline itself and does not call the label's own painting. The
 * enter and exit handlers flip inComponent and repaint at once.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;

import javax.swing.JLabel;

public class xLinkLabel extends JLabel implements MouseListener

{
private boolean inComponent = false;

public xLinkLabel(String text)

{
	super(text);
	this.setCursor( new Cursor(Cursor.HAND_CURSOR) );
	addMouseListener(this);
}


public void mouseClicked(MouseEvent e)

{
}


public void paint(Graphics g)

{
	Color   oldCol = g.getColor();
	String	txt		= getText();
	int		y		= getHeight();
	int		x		= getWidth();
	FontRenderContext fM=((Graphics2D)g).getFontRenderContext();

	Font myFont = getFont();
	Rectangle F=myFont.getStringBounds(txt,fM).getBounds();
	// Text always starts 2 pixels from the left edge, whatever alignment the label has.
	x	= 2;
	// baseline centered vertically, underline one pixel below it
	y	= y - (y - F.height) / 2;
	// Outside the label the colour already set on g is used.
	if(inComponent)
	 g.setColor(new Color(0,0,255));
	g.drawString(txt, x, y);
	g.drawLine(x, y + 1, x + F.width, y + 1);
	g.setColor(oldCol);
}


public void repaint(Graphics g)
{
	paint(g);
}


public final void mouseEntered(MouseEvent e){
 inComponent = true;
 // Paints at once through getGraphics and disposes that context afterwards, since it was obtained
 // only for this call.
 Graphics g = getGraphics();
 paint(g);
 g.dispose();
}

public final void mouseExited(MouseEvent e){
 inComponent = false;
 Graphics g = getGraphics();
 paint(g);
 g.dispose();
}

public final void mousePressed(MouseEvent e){}
public final void mouseReleased(MouseEvent e){}

}
