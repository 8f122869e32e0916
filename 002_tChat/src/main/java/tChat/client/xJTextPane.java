/*
 * Extends a Swing text pane with a right-click popup menu offering copy, select-all and a toggle
 * for the parent window's scrolling flag. The constructor stores the parent before calling init,
 * because init reads parentX.scrolling to pick the toggle's starting label. Only the copy, mark
 * and toggle items get this instance as action listener; the other items are added disabled and
 * nothing in this class enables them. mouseClicked sets item states and shows the menu, and
 * actionPerformed dispatches on the item label.
 */
package tChat.client;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextPane;

import tChat.msg;
import tChat.xReplaceString;

public class xJTextPane extends JTextPane implements ClipboardOwner,KeyListener,MouseListener,ActionListener

{
public void	lostOwnership(Clipboard clipboard, Transferable transferable){}

public PopupMenu		menu		= new PopupMenu();
public MenuItem		menuItem1;
public MenuItem		menuItem2;
public MenuItem		menuItem3;
public MenuItem		menuItem4;
public MenuItem		menuItem5;
public MenuItem		menuItem6;
public MenuItem		menuItem7;
/**
 * Parent window whose scrolling flag the toggle reads and writes; it must be non-null by the time
 * init runs.
 */
tCW				parentX	= null;
xReplaceString	rpl			= new xReplaceString();
	public xJTextPane(tCW px)
{
	parentX = px;
	this.init();
}


/**
 * Works as in the text area: only a non-empty selection is copied, after the line-break pairs pass
 * through rpl.Tok.
 */
public void copy()

{
	int start	= getSelectionStart();
	int end		= getSelectionEnd();

	if (end > start)
	{
		String	s	= this.getText();

		s = rpl.Tok(s, "\n\r", "\n");
		s = rpl.Tok(s, "\r\n", "\n");
		setClipboardContents(s.substring(start, end));
	}
}

public void mark()

{
	String s1 = this.getText();

	if ((s1 != null) && (s1.length() > 0))
	{
		this.grabFocus();
		this.setSelectionStart(0);
		this.setSelectionEnd(s1.length());
	}
}


public void init()

{
	menuItem1 = new MenuItem(msg.back);
	menuItem2 = new MenuItem(msg.cut);
	menuItem3 = new MenuItem(msg.copy);
	menuItem4 = new MenuItem(msg.insert);
	menuItem5 = new MenuItem(msg.delete);
	menuItem6 = new MenuItem(msg.mark);
	// The label names what picking the item does; actionPerformed matches these exact texts and
	// turns the label over.
	if(parentX.scrolling)
	 menuItem7 = new MenuItem("Scrolling aus");
	else
	 menuItem7 = new MenuItem("Scrolling an");
	// Only these three items reach actionPerformed; the other items are shown but never act.
	menuItem3.addActionListener(this);
	menuItem6.addActionListener(this);
	menuItem7.addActionListener(this);

	menuItem1.setEnabled(false);
	menuItem2.setEnabled(false);
	menuItem3.setEnabled(false);
	menuItem4.setEnabled(false);
	menuItem5.setEnabled(false);
	menuItem6.setEnabled(false);
	// Every item starts disabled; mouseClicked later enables copy, mark and the toggle as the
	// state allows.
	menuItem7.setEnabled(false);
	this.add(menu);
	menu.add(menuItem1);
	menu.addSeparator();
	menu.add(menuItem2);
	menu.add(menuItem3);
	menu.add(menuItem4);
	menu.add(menuItem5);
	menu.addSeparator();
	menu.add(menuItem6);
	menu.addSeparator();
	menu.add(menuItem7);
	addMouseListener(this);
	addKeyListener(this);
}



public void setClipboardContents(String aString)

{
	StringSelection	stringSelection = new StringSelection(aString);
	Clipboard		clipboard		= Toolkit.getDefaultToolkit().
											  getSystemClipboard();

	clipboard.setContents(stringSelection, this);
}




//**************************************************************
//   V=>actionPerformed:start
//**************************************************************
public void actionPerformed(ActionEvent e)
{
			// The action command follows the label, so after setLabel the toggle's next click
			// takes the other branch: "Scrolling an" sets the flag and calls scrollToLastPos,
			// "Scrolling aus" clears it.
			if (e.getActionCommand().compareToIgnoreCase(msg.copy) == 0)
				this.copy();
			else
				if (e.getActionCommand().compareToIgnoreCase(msg.mark) == 0)
					mark();
				else
					if (e.getActionCommand().compareToIgnoreCase("Scrolling an") == 0)
					 {
					  parentX.scrolling = true;
					  parentX.scrollToLastPos();
					  menuItem7.setLabel("Scrolling aus");
					 }
					else
						if(e.getActionCommand().compareToIgnoreCase("Scrolling aus") == 0)
						 {
						  parentX.scrolling = false;
						  menuItem7.setLabel("Scrolling an");
						 }
}

//**************************************************************
//   A=>actionPerformed:ende
//**************************************************************
public final void keyPressed(KeyEvent e)

{
}


/**
 * Only Ctrl+Insert with exactly the Ctrl mask is handled, copying the selection; this pane has no
 * cut or paste shortcut.
 */
public final void keyReleased(KeyEvent e)

{
	switch (e.getKeyCode())
	{

		case KeyEvent.VK_INSERT:
			switch (e.getModifiers())
			{
				case KeyEvent.CTRL_MASK:
					this.copy();
					break;
			}

			break;
	}
}


public final void keyTyped(KeyEvent e)

{
}

//==L=>Event MouseListener:Start
//-------------------------------------------

public void mouseClicked(MouseEvent e)

{
	// Same single right-click test as the text area: copy needs a selection and mark needs any
	// text, while the toggle is always enabled before the menu opens at the click point.
	if ((e.getClickCount() == 1) && (e.getModifiers() == e.BUTTON3_MASK))
	{
		String s = this.getText();

		if ((s != null) && (s.length() > 0))
		{
			if (getSelectionEnd() > getSelectionStart())
			{
				menuItem3.setEnabled(true);
			}
			else
			{
				menuItem3.setEnabled(false);
			}

			menuItem6.setEnabled(true);
		}
		else
		{
			menuItem3.setEnabled(false);
			menuItem6.setEnabled(false);
		}
		menuItem7.setEnabled(true);
		menu.show(this, e.getX(), e.getY());
	}
}


public final void mouseEntered(MouseEvent e){}
public final void mouseExited(MouseEvent e){}
public final void mousePressed(MouseEvent e){}
public final void mouseReleased(MouseEvent e){}


//-------------------------------------------
//==L=>Event MouseListener:Ende




}
