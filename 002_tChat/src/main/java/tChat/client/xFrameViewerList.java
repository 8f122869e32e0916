/*
 * Shows the main window's current webcam viewers in a scrollable list inside a resizable frame
 * centred on the screen. The constructor reads the viewer collection once through setVisitors, and
 * each later call to setVisitors or setList replaces the whole list model. Components sit in a
 * null layout, so setElements positions them from the content pane size, both right after the
 * frame is shown and on every resize. Escape in the frame or the list, or a click on the close
 * link, disposes the frame.
 */
package tChat.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import tChat.Xcp;
import tChat.msg;

public class xFrameViewerList extends JFrame implements MouseListener, KeyListener, ComponentListener {
    /**
     * Replaced by a fresh model on each setList call, so this field always refers to the model
     * currently shown.
     */
    DefaultListModel xList = new DefaultListModel();
    JList list = new JList(xList);
    public JScrollPane sPaneArea = new JScrollPane(list);
    public tCWMain xMW;

    xLinkLabel close = new xLinkLabel(msg.close);

    public xFrameViewerList(tCWMain xMainWindow) {
        xMW = xMainWindow;

        addKeyListener(this);

        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setTitle(msg.chatName+" - Zuschauer");
        getContentPane().setLayout(null);

        close.addMouseListener(this);

        Dimension svS = Toolkit.getDefaultToolkit().getScreenSize();
        int wX=250;
        int wY=300;
        int xX=svS.width;
        int xY=svS.height;
        // Centres the frame: on a 1024x768 screen it is placed at (387,234).
        setBounds((xX-wX)/2, (xY-wY)/2, wX, wY);
        addComponentListener(this);

        list.addKeyListener(this);

        getContentPane().add(close);
        getContentPane().add(sPaneArea);

        setResizable(true);
        setColors();
        setFonts();
        // The frame is shown before setElements runs because the content pane has its real size
        // only once the frame is laid out.
        setVisible(true);
        setElements();
        setVisitors();
    }

    public void setVisitors() {
        setList(xMW.webcamViewerList.toArray());	
    }
    
    /**
     * Builds a new model instead of clearing the old one; a null or empty array yields an empty
     * list.
     */
    public void setList(Object[] a) {
        xList = new DefaultListModel();
        if (a != null && a.length > 0) {
            for (int i=0; i < a.length; i++) {
                xList.add(i, a[i]);
            } 
        }
        list.setModel(xList);
    }

    public void setFonts() {
        Font fnBi = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fnIt = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);
        setFont(fnBi);
        list.setFont(fnBi);
        close.setFont(fnIt);
    }

    /**
     * With a 240 by 270 content pane, the scroll pane gets (5,10,230,230) and the close link gets
     * (140,236,90,25), which keeps the link 10 pixels from the right edge.
     */
    public void setElements() {
        int xW = getContentPane().getWidth();
        int xH = getContentPane().getHeight();

        list.setBounds(0,0,xW-10,xH-40);
        sPaneArea.setBounds(5,10,xW-10,xH-40); 

        close.setBounds(xW-100,xH-34,90,25);
    }

    public void setColors() {
        getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
        setBackground(Xcp.aktColScheme.backgroundColor);
        list.setBackground(Xcp.aktColScheme.userListColor);

    }

    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE :
            e.consume();
            dispose();
            break;
        default:
        }
    }
    
    public final void keyTyped(KeyEvent e){
    }

    public final void componentResized(ComponentEvent e){
        setElements();
    }

    public final void componentMoved(ComponentEvent e){
    }

    public final void componentShown(ComponentEvent e){
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        Object source=e.getSource();

        if(source==close) {
            e.consume();
            dispose();
        }
    }

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void mousePressed(MouseEvent e) {}

    public final void mouseReleased(MouseEvent e) {}
}
