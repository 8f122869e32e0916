/*
 * Extends a Swing text area with a right-click popup menu and with Shift+Delete, Shift+Insert and
 * Ctrl+Insert shortcuts for cut, copy, paste, delete and select-all, all going through the system
 * clipboard. Both constructors call init, which builds the menu and registers this instance as
 * listener on itself and on every menu item. mouseClicked enables or disables items from the
 * current text, selection and clipboard, then shows the menu. actionPerformed maps the chosen
 * item's label back to one of the edit methods, and keyReleased calls the same methods for the
 * shortcuts.
 */
package tChat.client;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;

import tChat.msg;
import tChat.xReplaceString;

public class xJTextArea extends JTextArea implements ClipboardOwner,KeyListener,MouseListener,ActionListener

{
/**
 * Empty: losing clipboard ownership after another program copies needs no action here.
 */
public void	lostOwnership(Clipboard clipboard, Transferable transferable){}

/**
 * Filled and attached in init; items 1 to 6 are back, cut, copy, insert, delete and mark in that
 * order, and mouseClicked refers to them by these numbers.
 */
public PopupMenu		menu		= new PopupMenu();
public MenuItem		menuItem1;
public MenuItem		menuItem2;
public MenuItem		menuItem3;
public MenuItem		menuItem4;
public MenuItem		menuItem5;
public MenuItem		menuItem6;
xReplaceString	rpl			= new xReplaceString();


	/**
	 * Target of the first menu item; it does nothing, and that item stays disabled.
	 */
	public void	back(){}
	public xJTextArea()
{
	this.init();
}


public xJTextArea(String text)

{
	this.init();
	this.setText(text);
}


/**
 * Copies only a non-empty selection. The whole text first passes through rpl.Tok with each
 * two-character line-break pair and "\n", then is cut at the selection offsets.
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


/**
 * Puts the selection on the clipboard, rebuilds the text without it and collapses the caret to
 * where the selection began; e.g. "hello world" with 0..6 selected leaves "world" and a caret at
 * 0. An empty selection does nothing.
 */
public void cut()

{
	int		start	= this.getSelectionStart();
	int		end		= this.getSelectionEnd();

	if (end > start)
	{
		String	s1	= this.getText();

		setClipboardContents(s1.substring(start, end));
		s1 = s1.substring(0, start) + s1.substring(end);
		this.setText(s1);
		this.setSelectionStart(start);
		this.setSelectionEnd(start);
	}
}

	/**
	 * Selects the whole text, taking focus first so the selection is visible; empty text leaves
	 * the selection as it was.
	 */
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

/**
 * Replaces the selection, or inserts at the caret, with clipboard text; the "" that
 * getClipboardContents returns for no text or a failed read changes nothing.
 */
public void insert()

{
	String s1 = getClipboardContents();

	if ((s1 != null) && (s1.length() > 0))
	{
		this.replaceSelection(s1);
	}
}

	/**
	 * Same removal as cut but without touching the clipboard; any exception is swallowed and the
	 * method simply returns.
	 */
	public void del()

{
	int		start	= this.getSelectionStart();
	int		end		= this.getSelectionEnd();

	if (end > start)
	{
		try
		{
			String	s1	= this.getText();

			if ((s1 != null) && (s1.length() > 0))
			{
				s1 = s1.substring(0, start) + s1.substring(end);
				this.setText(s1);
				this.setSelectionStart(start);
				this.setSelectionEnd(start);
			}
		}
		catch(Exception E){}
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
	menuItem1.addActionListener(this);
	menuItem2.addActionListener(this);
	menuItem3.addActionListener(this);
	menuItem4.addActionListener(this);
	menuItem5.addActionListener(this);
	menuItem6.addActionListener(this);
	// The back item starts disabled and mouseClicked never enables it.
	menuItem1.setEnabled(false);
	// The popup must belong to this component so that menu.show can open it over the text area.
	this.add(menu);
	menu.add(menuItem1);
	menu.addSeparator();
	menu.add(menuItem2);
	menu.add(menuItem3);
	menu.add(menuItem4);
	menu.add(menuItem5);
	menu.addSeparator();
	menu.add(menuItem6);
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


/**
 * Returns "" rather than null when the clipboard holds no string flavour or reading it throws, so
 * callers only test the length.
 */
public String getClipboardContents()

{
	String			result		= "";
	Clipboard		clipboard	= Toolkit.getDefaultToolkit().getSystemClipboard();
	Transferable	contents	= clipboard.getContents(null);
	boolean			hasTransferableText =
						(contents != null) &&
						contents.
											   isDataFlavorSupported(DataFlavor.
											   stringFlavor);

	if (hasTransferableText)
	{
		try
		{
			result = (String) contents.getTransferData(DataFlavor.stringFlavor);
		}
		catch(Exception ex){}
	}

	return result;
}


public final void keyPressed(KeyEvent e)

{
	// Shift+Insert pastes in keyReleased; consumed here so the text area's own key binding does
	// not paste it a second time.
	if ((e.getKeyCode() == KeyEvent.VK_INSERT) && (e.getModifiers() == KeyEvent.SHIFT_MASK))
		e.consume();
}


/**
 * Acts on release and needs exact modifier masks: Shift+Delete cuts, Shift+Insert pastes,
 * Ctrl+Insert copies; a key with an extra modifier, such as Shift+Ctrl+Insert, matches no case.
 */
public final void keyReleased(KeyEvent e)

{
	switch (e.getKeyCode())
	{
		case KeyEvent.VK_DELETE:
			switch (e.getModifiers())
			{

				case KeyEvent.SHIFT_MASK:
					cut();
					break;
			}

			break;

		case KeyEvent.VK_INSERT:
			switch (e.getModifiers())
			{

				case KeyEvent.SHIFT_MASK:
					this.insert();
					break;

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
	// Only a single click whose modifiers are exactly the right button opens the menu. Cut, copy
	// and delete need a non-empty selection, mark needs any text, and insert needs text on the
	// clipboard.
	if ((e.getClickCount() == 1) && (e.getModifiers() == e.BUTTON3_MASK))
	{
		String s = this.getText();

		if ((s != null) && (s.length() > 0))
		{
			if (getSelectionEnd() > getSelectionStart())
			{
				menuItem2.setEnabled(true);
				menuItem3.setEnabled(true);
				menuItem5.setEnabled(true);
			}
			else
			{
				menuItem2.setEnabled(false);
				menuItem3.setEnabled(false);
				menuItem5.setEnabled(false);
			}

			menuItem6.setEnabled(true);
		}
		else
		{
			menuItem2.setEnabled(false);
			menuItem3.setEnabled(false);
			menuItem5.setEnabled(false);
			menuItem6.setEnabled(false);
		}

		s = this.getClipboardContents();
		if ((s != null) && (s.length() > 0))
			menuItem4.setEnabled(true);
		else
			menuItem4.setEnabled(false);
		menu.show(this, e.getX(), e.getY());
	}
}


public final void mouseEntered(MouseEvent e){}
public final void mouseExited(MouseEvent e){}
public final void mousePressed(MouseEvent e){}
public final void mouseReleased(MouseEvent e){}


//-------------------------------------------
//==L=>Event MouseListener:Ende


//**************************************************************
//   V=>actionPerformed:start
//**************************************************************
public void actionPerformed(ActionEvent e)
{
	// The action command is the item's label, since none is set explicitly, and it is compared
	// case-insensitively with the same msg texts that init used as labels.
	if (e.getActionCommand().compareToIgnoreCase(msg.back) == 0)
		back();
	else
		if (e.getActionCommand().compareToIgnoreCase(msg.cut) == 0)
			cut();
		else
			if (e.getActionCommand().compareToIgnoreCase(msg.copy) == 0)
				copy();
			else
				if (e.getActionCommand().compareToIgnoreCase(msg.insert) == 0)
					insert();
				else
					if (e.getActionCommand().compareToIgnoreCase(msg.delete) == 0)
						del();
					else
						if (e.getActionCommand().compareToIgnoreCase(msg.mark) == 0)
							mark();

}


//**************************************************************
//   A=>actionPerformed:ende
//**************************************************************


}
