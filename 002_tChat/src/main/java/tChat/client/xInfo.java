/*
 * Modal information dialog that shows the chat name and version, runtime details read from system
 * properties, current heap usage and the screen resolution. run only constructs it; because the
 * dialog is modal, the constructor does not return until the user closes it with OK, Enter or
 * Escape. All labels and the OK link are placed by hand in a null layout, with label rows every 20
 * pixels and larger gaps between groups.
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

public class xInfo extends JDialog implements MouseListener, KeyListener {

    // Variablen

    xLinkLabel ok = new xLinkLabel("OK");

    // Konstruktor

    public xInfo(JFrame xFrameParent) {
        super(xFrameParent,"", true);

        setTitle(msg.errorTitle);

        getContentPane().setLayout(null);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();
        int wX=300;
        int wY=320;
        int xX=svS.width;
        int xY=svS.height;
        setBounds((xX-wX)/2, (xY-wY)/2,wX,wY);   // Mitte

        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);

        ok.setFont(fnIt);

        // The memory figures are a snapshot taken while the dialog is built and do not update
        // while it is open.
        Runtime rt = Runtime.getRuntime();

        JLabel[] jl = new JLabel[10];

        jl[0] = new JLabel(msg.chatName+" Version "+msg.versionString, JLabel.CENTER);
        jl[1] = new JLabel("Copyright 2005 "+msg.chatSeller, JLabel.CENTER);
        jl[2] = new JLabel(msg.chatSeller, JLabel.CENTER);
        jl[3] = new JLabel(System.getProperty("java.vm.name"), JLabel.CENTER);
        jl[4] = new JLabel(System.getProperty("java.vm.version"), JLabel.CENTER);    
        jl[5] = new JLabel(System.getProperty("java.vm.specification.vendor"), JLabel.CENTER);    
        jl[6] = new JLabel(System.getProperty("os.name")+" "+System.getProperty("os.version"), JLabel.CENTER);    
        // Used memory is total heap minus free heap; for example, 16000000 total and 6000000 free
        // shows 10000000 Bytes used.
        jl[7] = new JLabel((rt.totalMemory()-rt.freeMemory())+" Bytes used", JLabel.CENTER);    
        jl[8] = new JLabel(rt.freeMemory()+" Bytes free", JLabel.CENTER);
        // Reports the screen size fetched above for centring, not the dialog size.
        jl[9] = new JLabel("Aufl\u00f6sung: "+xX+"x"+xY, JLabel.CENTER);

        for(int i=0; i<jl.length; i++) {
            jl[i].setFont(fnBi);
            getContentPane().add(jl[i]);
        }

        // Each label is 50 pixels tall with its text centred vertically, so rows set 20 pixels
        // apart overlap without their text colliding.
        jl[0].setBounds(20, 0,260,50);
        jl[1].setBounds(20,20,260,50);
        jl[2].setBounds(20,40,260,50);

        jl[3].setBounds(20, 70,260,50);
        jl[4].setBounds(20, 90,260,50);    
        jl[5].setBounds(20,110,260,50);

        jl[6].setBounds(20,140,260,50);

        jl[7].setBounds(20,170,260,50);    
        jl[8].setBounds(20,190,260,50);
        jl[9].setBounds(20,210,260,50);

        addKeyListener(this);

        ok.addMouseListener(this);
        ok.addKeyListener(this);
        ok.setBounds(wX-80,245,70,25);
        getContentPane().add(ok);

        setResizable(false);
        setColors();
        setVisible(true);
        toFront();
    }

    public static void run(JFrame xFrameParent) {
        new xInfo(xFrameParent);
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
     * Enter and Escape both just close the dialog, since there is no input to keep.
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
  
    // Mouse Events

    public void mouseClicked(MouseEvent e) {
        // Only clicks on the OK link close the dialog; clicks elsewhere are ignored.
        if(e.getSource()==ok) {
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
