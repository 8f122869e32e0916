/*
 * Modal prompt that asks for one line of text under a caption and returns it through run, masking
 * the input when mode is 1. OK or Enter stores the field's text but closes the dialog only if that
 * text is non-empty; Cancel or Escape close it without touching retVal. Because the dialog is
 * modal, the constructor blocks in setVisible(true) until dispose, and run then reads retVal.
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tChat.Xcp;
import tChat.msg;

public class xInput extends JDialog implements MouseListener, KeyListener {

    // Variablen

    public String retVal = null;

    public JTextField textField;

    JLabel ok = new xLinkLabel("OK");
    JLabel cancel = new xLinkLabel(msg.cancel);

    // Konstruktor

    public xInput(JFrame xFrameParent,String xTitle, String xLabel, int xMode) {
        super(xFrameParent,"", true);
        addKeyListener(this);

        setTitle(xTitle);

        getContentPane().setLayout(null);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();

        int xW=380;
        int xH=160;
        int xX=svS.width;
        int xY=svS.height;

        // On a 1024x768 screen, the 380 by 160 dialog is placed at (322,304).
        setBounds((xX-xW)/2, (xY-xH)/2, xW, xH);

        ok.addKeyListener(this);
        cancel.addKeyListener(this);

        ok.addMouseListener(this);
        cancel.addMouseListener(this);

        cancel.setBounds(30,xH-65,100,25);
        ok.setBounds(xW-75,xH-65,100,25);

        getContentPane().add(ok);
        getContentPane().add(cancel);

        // Textfelder

        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
        ok.setFont(fnIt);
        cancel.setFont(fnIt);

        JLabel nl = new JLabel();

        // Modus 1 = Passworteingabe
        if(xMode==1) textField=new JPasswordField();
        else textField=new xTF();

        // The field gets this listener too, because key events go to the focused component; this
        // lets Enter and Escape work while typing.
        textField.addKeyListener(this);

        textField.setFont(fnBi);
        nl.setText(xLabel);
        nl.setFont(fnBi); 

        nl.setBounds(20,20,xW-60,20);
        // The field sits 105 pixels above the bottom of the 160 pixel dialog, at y 55, between the
        // caption at y 20 and the buttons at y 95.
        textField.setBounds(20,xH-105,xW-40,25);

        getContentPane().add(nl);
        getContentPane().add(textField);

        setResizable(false);
        // setColors must run after textField is created, because it sets the field's background.
        setColors();
        setVisible(true);
        toFront();
    }

    void setColors() {
        getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
        setBackground(Xcp.aktColScheme.backgroundColor);

        textField.setBackground(Xcp.aktColScheme.fieldColor);
    }

    public static String run(JFrame xFrameParent,String xTitle, String xLabel, int xMode) {
        return (new xInput( xFrameParent,xTitle, xLabel, xMode)).retVal;
    }

    // Mouse Events

    public void mouseClicked(MouseEvent e) {
        Object source=e.getSource();
        if(source==cancel) {
            e.consume();
            dispose();
        }
        else if(source==ok) {
            // An empty field keeps the dialog open but still leaves an empty string in retVal.
            retVal = textField.getText();
            if(retVal!=null && retVal.length()>0) {
                e.consume();
                dispose();
            }
        }
    }

    public final void mouseEntered(MouseEvent e){}

    public final void mouseExited(MouseEvent e) {}

    public final void mousePressed(MouseEvent e) {}

    public final void mouseReleased(MouseEvent e) {}

    // Key Events

    public final void keyPressed(KeyEvent e) {}

    public final void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            e.consume();
            retVal = textField.getText();
            if(retVal!=null && retVal.length()>0) {
                dispose();
            }
            break;
        // Escape does not reset retVal, so the result is whatever OK or Enter last stored, or null
        // if neither was used.
        case KeyEvent.VK_ESCAPE:
            e.consume();
            dispose();
            break;
        default:
        }
    }

    public final void keyTyped(KeyEvent e) {}
}
