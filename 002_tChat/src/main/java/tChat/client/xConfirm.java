/*
 * Modal yes/no dialog centred on the screen with a text label and two clickable labels. Because
 * the dialog is modal, setVisible in the constructor blocks until dispose, so run can return
 * retVal straight after construction. A click on the yes label or Enter sets retVal to true; a
 * click on the no label or Escape leaves it false. Closing the window any other way also keeps
 * false.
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
 * Confirm Dialog
 */

public class xConfirm extends JDialog implements MouseListener,KeyListener {

    public boolean retVal = false;

    public xLinkLabel ok = new xLinkLabel(msg.yes);
    public xLinkLabel cancel = new xLinkLabel(msg.no);

    public xConfirm(JFrame parent,String text) {
	// The modal flag makes setVisible below wait until one of the handlers calls dispose.
	super(parent,"",true);
	addKeyListener(this);
	setTitle(msg.confirmation);
	getContentPane().setLayout(null);

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int w = 380;
	int h = 160;
	int x = screenSize.width;
	int y = screenSize.height;
	// Centres on the full screen, not the parent: on a 1024x768 screen the dialog sits at
	// (322,304).
	setBounds( (x - w) / 2, (y - h) / 2, w, h);

	// Listeners go on the dialog and both labels so Enter and Escape work wherever keyboard focus
	// is.
	ok.addKeyListener(this);
	cancel.addKeyListener(this);

	ok.addMouseListener(this);
	cancel.addMouseListener(this);

	cancel.setBounds(30,85,100,25);
	ok.setBounds(w - 75,85,100,25);

	Font f = new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
	Font f2 = new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
	ok.setFont(f2);
	cancel.setFont(f2);

	JLabel l = new JLabel();
	l.setText(text);
	l.setFont(f);
	l.setBounds(20,30,320,20);

	getContentPane().add(ok);
	getContentPane().add(cancel);
	getContentPane().add(l);

	setResizable(false);
	setColors();
	setVisible(true);
	toFront();
    }

    void setColors() {
	getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
	setBackground(Xcp.aktColScheme.backgroundColor);
    } 

    /**
     * Returns only after the user has answered, because construction blocks on the modal dialog.
     */
    public static boolean run(JFrame parent,String text) {
	xConfirm x = new xConfirm(parent,text);
	return x.retVal;
    }

    public void mouseClicked(MouseEvent e) {
	Object s = e.getSource();
	if (s == cancel) {
	    e.consume();
	    retVal = false;
	    dispose();
	} else if (s == ok) {
	    e.consume();
	    retVal = true;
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

    /**
     * Handled on key press; xError reacts on key release instead.
     */
    public final void keyPressed(KeyEvent e) {
	switch (e.getKeyCode() ) {
	    case KeyEvent.VK_ENTER:
		e.consume();
		retVal = true;
		dispose();
		break;
	    case KeyEvent.VK_ESCAPE:
		e.consume();
		retVal = false;
		dispose();
		break;
	}
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }
}
