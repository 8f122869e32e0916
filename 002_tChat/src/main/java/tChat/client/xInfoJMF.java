/*
 * Modal notice telling the user that the Java Media Framework is missing and is needed for the
 * webcam, with a clickable download link and the chat version. A click on the link passes the
 * stored address to the main window's execURL, and OK, Enter or Escape close the dialog. Because
 * the dialog is modal, the constructor, and so run, block until the dialog is closed.
 */
package tChat.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import tChat.Xcp;
import tChat.msg;

public class xInfoJMF extends JDialog implements MouseListener, KeyListener {

    // Variablen

    xLinkLabel ok = new xLinkLabel("OK");

    /**
     * The same string is both the text shown by the link label and the address opened on click, so
     * changing it changes both.
     */
    String sunStr = "http://java.sun.com/products/java-media/jmf/2.1.1/download.html";
    xLinkLabel sunUrl = new xLinkLabel(sunStr);

    tCWMain xMW=null;

    // Konstruktor

    public xInfoJMF(JFrame xFrameParent) {
        super(xFrameParent,"", true);

        // The parent must be a tCWMain; any other frame makes this cast throw ClassCastException
        // before the dialog is shown.
        xMW = (tCWMain)xFrameParent;

        setTitle(msg.errorTitle);
        getContentPane().setLayout(null);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();
        int wX=400;
        int wY=320;
        int xX=svS.width;
        int xY=svS.height;
        // On a 1024x768 screen, the 400 by 320 dialog is placed at (312,224).
        setBounds((xX-wX)/2, (xY-wY)/2,wX,wY);

        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
        ok.setFont(fnIt);
        sunUrl.setFont(fnIt);

        JLabel[] jl = new JLabel[9];
        jl[0] = new JLabel("Es ist kein Java Media Framework auf ihrem Computer installiert.", JLabel.CENTER);
        jl[1] = new JLabel("Bitte installieren Sie es um die Webcam zu benutzen.", JLabel.CENTER);

        jl[2] = new JLabel("Sie erhalten es unter:", JLabel.CENTER);
        jl[3] = new JLabel("(Windows Performance Pack)", JLabel.CENTER);
        jl[4] = new JLabel("Aktivieren Sie bei der Installation die Option", JLabel.CENTER);
        jl[5] = new JLabel("Allow (Permit) Capture from Applets.", JLabel.CENTER);   
        jl[6] = new JLabel(msg.chatName+" Version "+msg.versionString, JLabel.CENTER);
        jl[7] = new JLabel("Copyright 2005 "+msg.chatSeller, JLabel.CENTER);

        jl[0].setFont(fnBi); getContentPane().add(jl[0]);
        jl[1].setFont(fnBi); getContentPane().add(jl[1]);
        jl[2].setFont(fnBi); getContentPane().add(jl[2]);
        jl[3].setFont(fnBi); getContentPane().add(jl[3]);
        jl[4].setFont(fnBi); getContentPane().add(jl[4]);
        jl[5].setFont(fnBi); getContentPane().add(jl[5]);
        jl[6].setFont(fnBi); getContentPane().add(jl[6]);
        jl[7].setFont(fnBi); getContentPane().add(jl[7]);
        jl[0].setBounds(20, 20,360,20);
        jl[1].setBounds(20, 40,360,20);
        jl[2].setBounds(20, 60,360,20);
        // The link is slightly wider and further left than the labels and sits between the third
        // and fourth labels, after a 10 pixel gap.
        sunUrl.setBounds(15, 90,370,20);
        jl[3].setBounds(20,110,360,20);
        jl[4].setBounds(20,140,360,20);
        jl[5].setBounds(20,160,360,20);
        jl[6].setBounds(20,190,360,20);
        jl[7].setBounds(20,210,360,20);

        addKeyListener(this);

        sunUrl.addMouseListener(this);
        getContentPane().add(sunUrl);

        ok.addMouseListener(this);
        ok.addKeyListener(this);
        // With the 400 pixel width, the OK link starts at x 320.
        ok.setBounds(wX-80,245,70,25);
        getContentPane().add(ok);

        setResizable(false);
        setColors();
        setVisible(true);
        toFront();
    }

    public static void run(JFrame xFrameParent) {
        new xInfoJMF(xFrameParent);
    }	

    /**
     * Closes the dialog only on an action command equal to OK, ignoring case.
     */
    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();

        if ("OK".compareToIgnoreCase(ac) == 0) {
            dispose();
        }
    }

    void setColors() {
        getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
        setBackground(Xcp.aktColScheme.backgroundColor);
    }

    // key Events

    public final void keyPressed(KeyEvent e) {		
    }

    /**
     * Enter and Escape both close the notice; it needs no confirmation.
     */
    public final void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_ESCAPE: {
            e.consume();
            dispose();
        }
        break;
        default:
        }
    }

    public final void keyTyped(KeyEvent e){
    }

    // mouse Events

    public void mouseClicked(MouseEvent e) {
        // Clicks on OK close the dialog; clicks on the link leave it open.
        Object source = e.getSource();
        if(source==ok) {

            e.consume();
            dispose();
        }
        else if(source==sunUrl) {
            // Any exception from opening the address is ignored, so the dialog stays open and the
            // address can still be read from the label.
            try {
                xMW.execURL(sunStr);
            } catch(Exception ex) {}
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
