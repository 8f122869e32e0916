/*
 * Modal picker that lets the user choose one string from a given array and hands it back through
 * run. Because the dialog is modal, setVisible(true) in the constructor blocks until dispose, so
 * run reads retVal only after the user has closed the dialog. A double-click on the list, a click
 * on OK, or Enter stores the selected entry. Escape and the close link leave retVal null.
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
import javax.swing.JList;
import javax.swing.JScrollPane;

import tChat.Xcp;
import tChat.msg;

public class xHistory extends JDialog implements MouseListener, KeyListener {

    // Variablen

    public String retVal = null;

    /**
     * Holds the entries passed in; the first one is preselected so Enter works without a click.
     */
    public JList list = null;

    xLinkLabel ok = new xLinkLabel("OK");
    xLinkLabel cancel = new xLinkLabel(msg.close);

    // Konstruktor

    public xHistory(JFrame xFrameParent, String xTitle, String[] sA) {
        super(xFrameParent,"", true);

        setTitle(xTitle);

        getContentPane().setLayout(null);
        getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
        setBackground(Xcp.aktColScheme.backgroundColor);

        addKeyListener(this);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();
        int wX=500;
        int wY=400;
        int xX=svS.width;
        int xY=svS.height;
	    if (wX < 200) wX = 200;
        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize); 
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);

        // Centres the 500 by 400 dialog; on a 1280x1024 screen it lands at (390,312).
        setBounds((xX-wX)/2, (xY-wY)/2,wX,wY);

        ok.addKeyListener(this);
        cancel.addKeyListener(this);
        ok.addMouseListener(this);
        cancel.addMouseListener(this);

        cancel.setBounds(30,wY-70,100,25);
        ok.setBounds(wX-75,wY-70,100,25);
        getContentPane().add(ok);
        getContentPane().add(cancel);

        ok.setFont(fnIt);
        cancel.setFont(fnIt);

        // Liste Darstellen

        list = new JList(sA);
        JScrollPane sPaneArea = new JScrollPane(list);
        list.setSelectedIndex(0);
        list.addKeyListener(this);
        list.addMouseListener(this);

        sPaneArea.setBounds(10,20,wX-25,wY-100); 
        getContentPane().add(sPaneArea);
        list.setFont(fnBi);

        // Show

        setResizable(false);
        setVisible(true);

    }

    // run

    static String run(JFrame xFrameParent, String  xTitle, String[] sA){
	// A null array becomes empty so the JList can be built; with no entries, retVal stays null
	// whichever way the dialog closes.
	if (sA == null) sA = new String[0];
      	return (new xHistory( xFrameParent, xTitle, sA)).retVal;
    }

    // MouseEvent

    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();

        // && binds tighter than ||, so this means a double-click on the list or any click on OK;
        // an OK click closes the dialog even when nothing is selected, which gives null.
        if(source==list && e.getClickCount() == 2 || source==ok) {
            e.consume();
            retVal = (String)list.getSelectedValue();
            dispose();
        } else
        if(source==cancel) {
            e.consume();
            dispose();
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    // KeyEvent

    public final void keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ENTER: {
            e.consume();
            retVal = (String)list.getSelectedValue();
                // Enter closes the dialog only when an entry is selected; otherwise the dialog
                // stays open.
                if(retVal!=null) {
                    dispose();
                }
            }
            break;
        case KeyEvent.VK_ESCAPE: {
                e.consume();
                dispose();
            }
            break;
        default:
        }
    }
    public final void keyReleased(KeyEvent e) { }
    public final void keyTyped(KeyEvent e) {}
}
