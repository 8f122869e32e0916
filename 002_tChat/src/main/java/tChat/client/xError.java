/*
 * Modal error dialog with a message label and an OK label, centred on the screen; the constructor
 * blocks on setVisible until it is dismissed. A click on OK, or releasing Enter or Escape,
 * disposes it. It returns no result.
 */
package tChat.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import tChat.Xcp;
import tChat.msg;

/*
 * Error window
 */

public class xError extends JDialog implements MouseListener,KeyListener {

    xLinkLabel ok = new xLinkLabel("OK");

    public xError(JFrame j,String text) {
	// Modal, so run returns only once the dialog has been closed.
	super(j,"",true);
	setTitle(msg.errorTitle);
	getContentPane().setLayout(null);

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int w = 400;
	int h = 130;
	int x = screenSize.width;
	int y = screenSize.height;
	setBounds( (x - w) / 2, (y - h) / 2, w, h);

	Font f = new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
	Font f2 = new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
	ok.setFont(f2);
	JLabel l = new JLabel();
	l.setFont(f);
	ok.addMouseListener(this);
	ok.addKeyListener(this);
	// Key listeners on the dialog and the OK label let the keys close it whichever one has focus.
	addKeyListener(this);
	l.setText(text);
	ok.setBounds(w - 80 ,65,100,25);
	// The 360x50 label leaves room for text wider than one line of the 400-pixel dialog.
	l.setBounds(20,10,360,50);
	getContentPane().add(ok);
	getContentPane().add(l);
	setResizable(false);
	setColors();
	setVisible(true);
	toFront();
    }

    public static void run(JFrame j,String text) {
	new xError(j,text);
    }

    void setColors() {
	// Any exception while applying the colour scheme is swallowed, so the error still appears with
	// default colours.
	try {
	    getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
	    setBackground(Xcp.aktColScheme.backgroundColor);
	} catch (Exception e) {
	}
    } 

   public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
	// Enter and Escape both close the dialog; they are handled on release.
	switch (e.getKeyCode() ) {
	    case KeyEvent.VK_ENTER:
	    case KeyEvent.VK_ESCAPE:
		e.consume();
		dispose();
		break;
	}
    }

    public final void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
	if (e.getSource() == ok) {
	    e.consume();
	    dispose();
	}
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }
}
