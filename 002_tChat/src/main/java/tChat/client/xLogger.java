/*
 * Routes program output either to a log window or to the console. The constructor builds the two
 * streams and keeps the log manager in a static field used by the static print methods. Only on
 * its first call does it replace System.out and System.err with print streams over those streams.
 * The static methods write to the manager and fall back to System.out when that call throws, for
 * example when no manager was given.
 */
package tChat.client;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class xLogger

{
public static OutputStream	fSt			= null;
public static OutputStream	fSte		= null;
private static xLogmanager	l			= null;
static boolean				init	= false;

public xLogger(xLogmanager gui, xLogmanager l1){
	if(gui != null)
	{
	 // With a GUI, both streams feed gui and echo to the console streams taken at this point.
	 fSt		= new xLoggerOutputStream(gui, System.out);
	 fSte		= new xLoggerOutputStream(gui, System.err);
	}
	else
	{
	 fSt		= System.out;
	 fSte		= System.err;
	}
	l	= l1;
	// The init flag stops later instances from redirecting System.out and System.err again, though
	// they still replace fSt, fSte and l.
	if (!init)
	{
	 try
	 {
  	  SimpleDateFormat f		= new SimpleDateFormat("ddMMyyyyHHmmss");

	  PrintStream stdout = new PrintStream(fSt);
	  PrintStream errout = new PrintStream(fSte);
	  System.setOut(stdout);
	  System.setErr(errout);
	  init			= true;
	 }
	 catch (Exception e){
	 }
	}
}


public static final void logText(String pSt) throws Exception
{
	try
	{
		l.printLn(pSt);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		if(pSt != null)
		 System.out.println(pSt);
	}
}

public static final void println(String pSt)
{
	try
	{
		l.printLn(pSt);
	}
	catch (Exception e)
	{
		if(pSt != null)
		 System.out.println(pSt);
	}
}

public static final void print(String s)
{
 System.out.print(s);
}

public static final void printErr(String pSt){
	try
	{
		l.printErr(pSt);
	}
	catch (Exception e)
	{
		if(pSt != null)
		 System.out.println(pSt);
	}
}


public static final void printException(Exception ex){
 // Splits the exception text at line breaks and tabs; e.g. "java.io.IOException: x" becomes the
 // single line "Error: java.io.IOException: x".
 StringTokenizer st = new StringTokenizer(ex.toString(),"\n\r\t");
 if(st.hasMoreTokens())
  xLogger.printErr("Error: "+st.nextToken());
 while(st.hasMoreTokens())
 { xLogger.printErr(st.nextToken());}
}










}
