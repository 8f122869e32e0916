/*
 * Output stream that turns written bytes into lines, passes each line to a log manager and echoes
 * it to a console stream. Array writes are decoded at once, while single-byte writes collect in
 * aktb until a newline arrives.
 */
package tChat.client;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import tChat.xReplaceString;

public class xLoggerOutputStream extends OutputStream

{
String					aktb	= "";
static final xReplaceString rPl		= new xReplaceString();
private xLogmanager				l =  null; 
/**
 * Static, so the console stream given to the first instance is the one every later instance uses.
 */
private static PrintStream consoleOut = null;

	public xLoggerOutputStream(xLogmanager l, PrintStream consoleStream)
{
	if (consoleOut == null)
		consoleOut = consoleStream;
	this.l = l;	
	 
}


public final void close()

{

	// Nothing to do
}


public final void flush()

{
}


public final void write(byte[] bt)

{
	String o = new String(bt);

	out(o);
}


public final void write(byte[] pBuf, int pOffset, int pLen)

{
	byte	bt[] = new byte[pLen];

	for (int i = 0; i < pLen; i++)
	{
		bt[i] = pBuf[i + pOffset];
	}

	out(new String(bt));
}


public final void write(int c)

{
	byte	bt[]	= new byte[1];
	bt[0]			= (byte) c;
	String	s		= new String(bt);

	// collect single bytes until a line is complete
	if (s.compareTo("\n") == 0)
	{
		out(aktb);
		aktb = "";
	}
	else
		aktb += s;
}


final void out(String str)
{
	// Text whose trimmed form starts with "[" is dropped completely, even when it holds several
	// lines.
	if (str.trim().startsWith("["))
		return;
	String s = str.trim();
	// Blank lines disappear, because the tokenizer skips consecutive newlines.
	StringTokenizer st = new StringTokenizer(s,"\n");
	while(st.hasMoreTokens())
	 { 
	  String line = st.nextToken();
	  l.printLn(line);	 
	  consoleOut.println(line);
	 } 
}
}
