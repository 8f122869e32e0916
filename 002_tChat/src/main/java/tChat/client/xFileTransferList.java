/*
 * Resizable frame that lists file transfers, created for a tCWMain. addTransfer shows the frame
 * and appends a new xFileTransferThread2, which starts downloading as soon as it is built; the
 * cell renderer draws each entry's state. setElements lays out the absolute-positioned list and
 * close label from the content pane size and runs again on every resize. The close label and
 * Escape dispose the frame; the window close button only hides it.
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

/*
 * Starts Filetransfer View
 * This opens when a new Transfer starts and inits all neccessary Informations
 */

public class xFileTransferList extends JFrame implements MouseListener,KeyListener,ComponentListener {

    xLinkLabel close = new xLinkLabel(msg.close);

    DefaultListModel xList = new DefaultListModel();

    JList list = new JList(xList);
    public JScrollPane sPaneArea = new JScrollPane(list);

    public tCWMain xMW;

    public xFileTransferList(tCWMain xC) {
	xMW = xC;

	addKeyListener(this);

	// The title-bar close only hides the frame, so its list and running transfers stay reachable
	// through openTransfer.
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	setTitle(msg.chatName + " - Dateiübertragung");
	getContentPane().setLayout(null);

	close.addMouseListener(this);

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int w = 400;
	int h = 250;
	int x = screenSize.width;
	int y = screenSize.height;
	setBounds( (x - w) / 2, (y - h) / 2, w, h);

	addComponentListener(this);
	list.addKeyListener(this);

	list.setCellRenderer(new xFileTransferCellRenderer());

	getContentPane().add(close);
	getContentPane().add(sPaneArea);
	setResizable(true);
	setColors();
	setFonts();
    }

    public void openTransfer() {
	// Shown before setElements so the content pane has a real size to lay out from.
	setVisible(true);
	toFront();
	setElements();
    }

    public void addTransfer(String url,String server,long size) {
	openTransfer();
	int l = xList.getSize();
	// getSize is never negative; l is the index just past the last entry.
	if (l < 0) {
	    l = 0;
	}
	// The new entry is appended at index l, and the thread receives that same position as its
	// index.
	xList.add(l,new xFileTransferThread2(xMW,list,url,server,size,l));
	list.setModel(xList);
    }

    public void setFonts() {
	Font f = new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
	Font f2 = new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
	setFont(f);
	list.setFont(f);
	close.setFont(f2);
    }

    /**
     * Example: a 390x220 content pane puts the scroll pane at (5,10) with size 380x180 and the
     * close label at (290,186).
     */
    public void setElements() {
	int aktW = getContentPane().getWidth();
	int aktH = getContentPane().getHeight();
	list.setBounds(0,0,aktW - 10,aktH - 40);
	sPaneArea.setBounds(5,10,aktW - 10,aktH - 40);
	close.setBounds(aktW - 100,aktH - 34,90,25);
    }

    public void setColors() {
	getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
	setBackground(Xcp.aktColScheme.backgroundColor);
	list.setBackground(Xcp.aktColScheme.userListColor);
    }

   public final void keyPressed(KeyEvent e) {
    }

    /**
     * Escape disposes the frame, unlike the title-bar close, which only hides it.
     */
    public final void keyReleased(KeyEvent e) {
	switch (e.getKeyCode() ) {
	    case KeyEvent.VK_ESCAPE:
		e.consume();
		dispose();
		break;
	}
    }

    public final void keyTyped(KeyEvent e) {
    }

    /**
     * Re-lays out the components on every size change, since the layout manager is null.
     */
    public final void componentResized(ComponentEvent e) {
	setElements();
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentShown(ComponentEvent e) {
    }

    public final void componentHidden(ComponentEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
	if (e.getSource() == close) {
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
