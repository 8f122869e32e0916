/*
 * List cell renderer for xFileTransferThread2 entries: it puts the file name and transfer state
 * into the label text, prefixed by the state digit 0, 1 or 2. paint strips that digit and draws
 * the text in red unless the state is 2, the finished state.
 */
package tChat.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import tChat.xSupport;

/*
 * Zellenrenderer
 */

public class xFileTransferCellRenderer extends JLabel implements ListCellRenderer {

    static final xSupport xS = new xSupport();

    public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean cellHasFocus) {
	try {
	    // A value of another type throws here; the exception is swallowed and the label keeps the
	    // text from its previous cell.
	    xFileTransferThread2 p = (xFileTransferThread2)value;
	    setOpaque(true);
	    setToolTipText(p.path);
	    if (p.inWork == 0) {
		// Shows progress as transferred bytes against the announced size, for example "... 20480
		// von 51200".
		setText("0"+xS.getFileName(p.path)+"              "+p.transBytes+" von "+p.size);
	    } else if (p.inWork == 1) {
		setText("1"+xS.getFileName(p.path)+"              Datei schreiben");
	    } else if (p.inWork == 2) {
		setText("2"+xS.getFileName(p.path)+"              Fertig");
	    }
	} catch (Exception e) {
	}
        return this;
    }

    public void paint(Graphics myG) {
	try {
	    String s = getText();
	    int h = getHeight();
	    int w = getWidth();
	    myG.setColor(getBackground());
	    myG.fillRect(0,0,w,h);
	    // Only state 2 uses the normal foreground; running, writing and aborted transfers all stay
	    // red.
	    if (s.startsWith("2")) {
		myG.setColor(getForeground());
	    } else {
		myG.setColor(Color.RED);
	    }
	    myG.drawString(s.substring(1), 5,h - h / 3 + 2);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void repaint(Graphics myG) {
	paint(myG);
    }
}
