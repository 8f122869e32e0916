/*
 * Modal form that asks for a name and a room and returns both through run as a two-element array,
 * name first and room second. OK or Enter accepts only when both fields are non-empty; otherwise
 * retVal is reset to null and the dialog stays open. Cancel and Escape close the dialog without a
 * result, and because the dialog is modal, run reads retVal only after it has closed.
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

public class xInputInvite extends JDialog implements MouseListener, KeyListener {

    // Variablen

    public String[] retVal = null;

    public xTF rFi;
    public xTF nFi;

    xLinkLabel ok = new xLinkLabel("OK");
    xLinkLabel cancel = new xLinkLabel(msg.cancel);

    // Konstruktor

    public xInputInvite(JFrame xFrameParent) {
        super(xFrameParent,"", true);
        addKeyListener(this);

        setTitle(msg.inviteTitle);

        getContentPane().setLayout(null);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();

        int xW=380;
        int xH=160;
        int xX=svS.width;
        int xY=svS.height;

        setBounds((xX-xW)/2, (xY-xH)/2, xW, xH);

        ok.addKeyListener(this);
        cancel.addKeyListener(this);

        ok.addMouseListener(this);
        cancel.addMouseListener(this);

        cancel.setBounds(30,xH-65,100,25);
        ok.setBounds(xW-75,xH-65,100,25);

        // Textfelder

        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
        ok.setFont(fnIt);
        cancel.setFont(fnIt);

        JLabel nl = new JLabel("Name");
        JLabel rl = new JLabel("Raum");

        rFi=new xTF(); 
        // Each field also gets this listener because key events go to the focused component;
        // without it, Enter and Escape would not work while typing.
        rFi.addKeyListener(this);
        rFi.setFont(fnBi);
        nFi=new xTF(); 
        nFi.addKeyListener(this);
        nFi.setFont(fnBi);

        nl.setFont(fnBi);
        rl.setFont(fnBi);

        // The name field sits above the room field, at y 25 and 55, with their labels on the same
        // rows 95 pixels to the left.
        nFi.setBounds(120,25,240,25);
        rFi.setBounds(120,55,240,25);
        nl.setBounds(25,25,100,20);
        rl.setBounds(25,55,100,20);

        getContentPane().add(ok);
        getContentPane().add(cancel);

        getContentPane().add(rl);
        getContentPane().add(nl);
        getContentPane().add(rFi);
        getContentPane().add(nFi);

        setResizable(false);
        // Runs after both fields exist, because setColors sets their backgrounds.
        setColors();
        setVisible(true);
        toFront();
    }

    void setColors() {
        getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
        setBackground(Xcp.aktColScheme.backgroundColor);

        rFi.setBackground(Xcp.aktColScheme.fieldColor);
        nFi.setBackground(Xcp.aktColScheme.fieldColor);
    }

    public static String[] run(JFrame xFrameParent) {
        return (new xInputInvite( xFrameParent)).retVal;
    }

    // Mouse Events

    public void mouseClicked(MouseEvent e) {
        Object source=e.getSource();

        if(source==cancel) {
            e.consume();
            retVal = null;
            dispose();
        }
        else if(source==ok) {
            e.consume();
            // A fresh array is built on each attempt, so a rejected attempt never leaves a
            // half-filled result behind.
            retVal=new String[2];

            retVal[0] = nFi.getText();
            retVal[1] = rFi.getText();

            if(retVal[0]!=null && retVal[0].length()>0
               &&
               retVal[1]!=null && retVal[1].length()>0)  {                   

                dispose();
            }
            else {
                // Clearing retVal here stops a rejected pair from being returned if the dialog is
                // later closed with Escape.
                retVal=null;
            }
        }
    }

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void mousePressed(MouseEvent e) {}

    public final void mouseReleased(MouseEvent e) {}

    // Key Events

    public final void keyPressed(KeyEvent e) {}

    public final void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
                e.consume();
                retVal=new String[2];

                retVal[0] = nFi.getText();
                retVal[1] = rFi.getText();

                // For example, a filled name with an empty room fails the second test, so the
                // dialog stays open and retVal goes back to null.
                if(retVal[0]!=null && retVal[0].length()>0
                   &&
                   retVal[1]!=null && retVal[1].length()>0)  {                   

                    dispose();
                    
                }
                else {
                    retVal=null;
                }
                break;
            
		case KeyEvent.VK_ESCAPE:
			e.consume();
			// Escape needs no reset, as retVal is non-null only at the moment a valid pair closes
			// the dialog.
			dispose();
			break;
		default:
        }
    }

    public final void keyTyped(KeyEvent e) {}
}
