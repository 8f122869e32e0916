/*
 * Log window that shows messages as list entries, with clear and close links below the list. The
 * list, its model and the scroll pane are static, so every instance shares what setList built most
 * recently, and printLn needs setList to have run. printLn and printErr split text at line breaks
 * and add one entry per line, and clearList swaps in a fresh empty model. setElementPos lays out
 * the parts from the window size and runs again on each resize.
 */
package tChat.client;

import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import tChat.Xcp;
import tChat.msg;

public class xLogmanager extends JFrame implements ComponentListener,MouseListener
{
public tCWMain		xM		; 
public xLinkLabel	close		= new xLinkLabel(msg.close);
public xLinkLabel	clear		= new xLinkLabel(msg.delete);
static JList logList;
static DefaultListModel logListModel;
static JScrollPane scrollPane;

 public xLogmanager(tCWMain x) 
  { 
   super();
   xM = x;
   initGUI();
  }
 
 public final void activate()
{
	this.setVisible(true);
	this.toFront();
}

 public final void initGUI()
 {
   setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
   // With a null layout, positions come only from setElementPos.
   getContentPane().setLayout(null);
   addComponentListener(this);
   setTitle("Systemmeldungen");
   setBounds(400,100,400,500);
   setResizable(true);
   initFields();
 }
 final void initFields()
  {
   clear.addMouseListener(this);
   getContentPane().add(clear);
   close.addMouseListener(this);
   getContentPane().add(close);
   setList(); 
  }
 
 
 /**
  * Each non-empty line becomes one entry; e.g. "a\r\nb" adds "a" and "b".
  */
 public final void printLn(String pSt)
  {
   StringTokenizer t = new StringTokenizer(pSt,"\n\r");
   while (t.hasMoreTokens())
    logListModel.addElement(t.nextToken());
  }
  
  public final void clearList()
  {
   logListModel = new DefaultListModel();
   logList.setModel(logListModel);
  }

 /**
  * Unlike printLn, this checks for a missing model and prints to System.out instead.
  */
 public final void printErr(String pSt)
 {
  if(logListModel != null)
  { 
   StringTokenizer t = new StringTokenizer(pSt,"\n\r");
   while (t.hasMoreTokens())
    logListModel.addElement(t.nextToken());
   logList.updateUI();
  }
  else
   System.out.println(pSt);
 }

  
 /**
  * Skipped until setList has created the scroll pane. For a 400 by 500 window the list gets 380 by
  * 410 at (5,5), and clear sits at x 40 and close at x 285, both at y 430.
  */
 public final void setElementPos()
  { 
   int w 					= this.getWidth();
   int h 					= this.getHeight();
   if(scrollPane != null)
   { 
    scrollPane.setBounds(5,5,w-20,h-90);
    logList.updateUI();
    clear.setBounds(((w-300)/2)-10,h-70,100,25);
    close.setBounds(((w-300)/2)+235,h-70,100,25);
   }
  }
 public final void setColors()
  {
   this.getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
   this.setBackground(Xcp.aktColScheme.backgroundColor);
  }
 public final void setFonts()
  {
   Font f1					= new Font(Xcp.fFamily,Xcp.fStyle,Xcp.fSize);
   Font f2					= new Font(Xcp.fFamily,Font.BOLD | Font.ITALIC,Xcp.fSize);
   this.clear.setFont(f2);
   this.close.setFont(f2);
   this.getContentPane().setFont(f1);
   this.setFont(f1);
   logList.setFont(f1);
  }
 final void setList()
 { 
  logListModel = new DefaultListModel();
  logList = new JList(logListModel);
  scrollPane = new JScrollPane(logList);
  setElementPos();
  getContentPane().add(scrollPane);
 }
 
  public final void windowClosing(WindowEvent e) 

  { 
  }
 
 /**
  * Close only hides the window, matching the hide-on-close setting, and clear empties the list.
  */
 public void mouseClicked(MouseEvent e)
{
	Object source = e.getSource();

	if (source == close)
	{
		e.consume();
		this.setVisible(false);
	}
	else
		if (source == clear)
		{
			e.consume();
			clearList();
		}
}
public final void componentResized(ComponentEvent e)

{
	setElementPos();
}

public final void componentMoved(ComponentEvent e){}
public final void componentShown(ComponentEvent e){}
public final void componentHidden(ComponentEvent e){}
public final void mouseEntered(MouseEvent e){}
public final void mouseExited(MouseEvent e){}
public final void mousePressed(MouseEvent e){}
public final void mouseReleased(MouseEvent e){}
}
