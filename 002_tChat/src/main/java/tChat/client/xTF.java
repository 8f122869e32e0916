/*
 * A Swing text field that can cap its text length: createDefaultModel supplies a PlainDocument
 * whose insertString checks maxLen before each insert.
 */
package tChat.client;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import tChat.msg;

/*
 * Eingabefeld; mit maxLen > 0 nimmt es nicht mehr Zeichen an (Eingabezeile der Raeume: Xcp.inputSize)
 */

public class xTF extends JTextField {

    public int maxLen = 0;

    public xTF() {
	super();
    }

    protected Document createDefaultModel() {
	return new PlainDocument() {
	    public void insertString(int offs,String str,AttributeSet a) throws BadLocationException {
		// An insert that would overflow is refused whole, not cut: with maxLen 10 and 8 characters
		// present, pasting 3 inserts nothing; maxLen 0 turns the check off.
		if ( (str != null) && (maxLen > 0) && (getLength() + str.length() > maxLen) ) {
		    Toolkit.getDefaultToolkit().beep();
		    setToolTipText(msg.fieldTextToLong);
		    return;
		}
		super.insertString(offs,str,a);
	    }
	};
    }
}
