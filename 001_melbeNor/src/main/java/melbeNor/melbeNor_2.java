/*
 * Installer window for tChat that builds a fixed-position Swing form, prefills it with guesses for
 * host name, ports, browser command, install folder and JDK home, and then installs from data.zip.
 * initGUI must run before the window is shown: it scans the file system for JDKs into the combo
 * box, picks a network host name, sets OS-dependent defaults in the shared static fields and
 * places every component on the image label. installationStarten reads the form, unpacks data.zip
 * into the chosen folder, creates the folders named in dir.lst and substitutes %INSTALL(...)%
 * placeholders in the files named in file.lst before ending the process. The static fields carry
 * defaults and counters between main, initGUI and the install step.
 */
package melbeNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import tChat.client.xError;

public class melbeNor_2 extends JFrame 
{
  Border lineBorder = BorderFactory.createLineBorder(Color.black,1);
  TitledBorder titleborder = BorderFactory.createTitledBorder(lineBorder,"melbeNor");

  /**
   * Label texts are looked up by INSTALLER_* keys while the fields initialise, so the translator
   * must answer those keys when the frame is constructed.
   */
  ResourceBundle xT             = new xTranslator();

  ImageIcon     XIcon           = new ImageIcon(xT.getString("INSTALLER_GIF"));
  JLabel        XIconLabel      = new JLabel(XIcon);

  JButton       startButton     = new JButton(xT.getString("INSTALLER_START"));
  JButton       endButton       = new JButton(xT.getString("INSTALLER_QUIT"));

  JLabel        hostNameLabel   = new JLabel(xT.getString("INSTALLER_HOSTNAME"));
  JTextField    hostNameField   = new JTextField();

  JLabel        browserHomeLabel= new JLabel(xT.getString("INSTALLER_BROWSERHOME"));
  JTextField    browserHomeField= new JTextField();

  JLabel        tchatHomeLabel  = new JLabel(xT.getString("INSTALLER_DIR"));
  JTextField    tchatHomeField  = new JTextField();

  JLabel        javaHomeLabel   = new JLabel(xT.getString("INSTALLER_JAVADIR"));
  JComboBox     javaHomeField   = new JComboBox();
  
  JLabel        xFortschrittLabel = new JLabel("Fortschritt:");
  xFortschritt  xF                = new xFortschritt();

  JLabel        portsLabel        = new JLabel("Bitte geben Sie die Ports an:");
  JLabel        portWebServerLabel= new JLabel("Webserver");
  JTextField    portWebServerField= new JTextField();
  JLabel        portChatServerLabel= new JLabel("Chatserver");
  JTextField    portChatServerField= new JTextField();

  /**
   * Divisor for the progress percentage in rp; the preset 550 is replaced by the entry count of
   * data.zip before unpacking.
   */
  static int    fileCount = 550;

  /**
   * Starting values only: initGUI overwrites the host, browser and install-folder defaults and
   * trims javaHomeDefault, and main may replace javaHomeDefault with argv[0].
   */
  static String 
		webServerPortDefault = "90",
		chatServerPortDefault = "8090",
		hostNameDefault    = "127.0.0.1",
		browserHomeDefault = "browser.exe",
		tchatHomeDefault   = "/tChat",
		javaHomeDefault   = System.getProperty("java.home"),
		osName            = System.getProperty("os.name");

  /**
   * Set by initGUI from os.name; when false, runReplace removes carriage returns from every
   * patched file.
   */
  static boolean 
		winInst = true;

  /**
   * Number of JDK homes findJDK added to the combo box; zero makes initGUI fall back to
   * javaHomeDefault and main show an error.
   */
  static int
               jdkCount = 0;

  /**
   * Recursive search: any directory named "bin" in any letter case that holds javac.exe or javac
   * adds its parent as a Java home and bumps jdkCount. It still descends into every subdirectory,
   * bin included, but follows no symbolic link (a link such as /usr/bin/X11 -> . would loop), and
   * always returns null.
   */
  private final String findJDK(File dir1)
  {
    if (dir1.isDirectory())
    {
      String filename = dir1.getName().toLowerCase();
      if (filename.compareTo("bin")==0)
      {
        // javac.exe is tried before plain javac, so a bin folder holding both still adds its
        // parent only once.
        File binfile = new File(unzipIt.Tok(dir1.getAbsolutePath(),"\\","/") + "/javac.exe");
        if (binfile.exists())
        {
          javaHomeField.addItem(unzipIt.Tok(dir1.getParentFile().getAbsolutePath(),"\\","/"));
          jdkCount++;
        }
        else
        {
          binfile = new File(unzipIt.Tok(dir1.getAbsolutePath(),"\\","/") + "/javac");
          if (binfile.exists())
          {
            javaHomeField.addItem(unzipIt.Tok(dir1.getParentFile().getAbsolutePath(),"\\","/"));
            jdkCount++;
          }
        }
      }
      File[] files = dir1.listFiles();
      // listFiles gives null for a folder that cannot be listed; such a folder is skipped rather
      // than failing the scan.
      if (files!=null)
      {
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
            findJDK(files[i]);
        }
      }
    }
    return null;
  }

  public static void main(String[] argv)
  {
    melbeNor_2 jtx = new melbeNor_2();
    // argv[0] has to be stored before initGUI runs, because initGUI trims javaHomeDefault and
    // offers it when no JDK is found.
    if (argv.length>0)
      javaHomeDefault = argv[0];
    jtx.initGUI();
    jtx.setVisible(true);
    // jdkCount is final here because initGUI already finished the scan; the message comes after
    // setVisible so it appears over the visible window.
    if (jdkCount==0)
      xError.run(jtx,"Es konnte keine Java SDK- Installation gefunden werden !");
  }

  // Initialisierung des GUIs
  public void initGUI()
  {
    ResourceBundle xT = new xTranslator();
    ListenerKlasse ListenerObjekt1 = new ListenerKlasse(this);
    //Farb Definitionen
    Color WEISS = new Color(255,255,255);
    Color BLAUGRAU = new Color(200,200,255);
    Color BLAUGRAUHELL = new Color(240,240,255);
    Color DUNKELBLAU = new Color(0,0,128);

    // The scan walks the whole tree from the root on the calling thread, so the window appears
    // only after it ends.
    findJDK(new File("/"));

    // Ermitteln wie dieser Rechner im Netz bekannt ist

    try
    {
      InetAddress localmachine = InetAddress.getLocalHost();
      InetAddress[] inetAddrArray = InetAddress.getAllByName(localmachine.getHostName());
      InetAddress inetAddr=null;
      for (int i=0; i < inetAddrArray.length; i++)
      {
        String h = inetAddrArray[i].getHostAddress();
        if ((h.startsWith("127")) || (h.startsWith("192")) || (h.startsWith("169")))
        { continue; }
        inetAddr = inetAddrArray[i];
        break;
      }

      if (inetAddr==null)
        for (int i=0; i < inetAddrArray.length; i++)
        {
          String h = inetAddrArray[i].getHostAddress();
          if ((h.startsWith("127")) || (h.startsWith("169")))
          { continue; }
          inetAddr = inetAddrArray[i];
          break;
        }

      if (inetAddr==null)
        for (int i=0; i < inetAddrArray.length; i++)
        {
          String h = inetAddrArray[i].getHostAddress();
          if (h.startsWith("127"))
          { continue; }
          inetAddr = inetAddrArray[i];
          break;
        }

      // The looked-up name is preferred and the dotted address used if it is empty; any exception
      // above leaves hostNameDefault at its earlier value, initially 127.0.0.1.
      if (inetAddr!=null)
      {
        String hnn = inetAddr.getHostName();
        if (hnn!=null && hnn.length()>0)
        { hostNameDefault = hnn; }
        else
        { hostNameDefault = inetAddr.getHostAddress(); }
      }
    }
    catch (Exception e) { }

    // A substring test, so any os.name containing "Windows" selects the Windows defaults.
    if (osName.indexOf("Windows")>=0)
    {
	browserHomeDefault= xT.getString("INSTALLER_EXPLORER_WIN_DEF");
	tchatHomeDefault = "c:/tChat";
	winInst =true;
    }
    else
    {
	browserHomeDefault= " kfmclient openProfile webbrowsing";
       	tchatHomeDefault= "/tChat";
	winInst =false;
    }

    // A trailing slash is cut so the defaults shown in the form end without a separator.
    tchatHomeDefault= unzipIt.Tok(tchatHomeDefault,"\\","/");
    if (tchatHomeDefault.endsWith("/"))
      tchatHomeDefault = tchatHomeDefault.substring(0,tchatHomeDefault.length()-1);

    browserHomeDefault= unzipIt.Tok(browserHomeDefault,"\\","/");
    if (browserHomeDefault.endsWith("/"))
      browserHomeDefault = browserHomeDefault.substring(0,browserHomeDefault.length()-1);

    javaHomeDefault= unzipIt.Tok(javaHomeDefault,"\\","/");
    if (javaHomeDefault.endsWith("/"))
      javaHomeDefault = javaHomeDefault.substring(0,javaHomeDefault.length()-1);

    // Trace: "C:\Java\jdk\jre" becomes "C:/Java/jdk/jre" after Tok, then "C:/Java/jdk/" after
    // cutting "jre", and the next trim gives "C:/Java/jdk".
    if (javaHomeDefault.endsWith("jre"))
      javaHomeDefault = javaHomeDefault.substring(0,javaHomeDefault.length()-3);

    // Needed again because cutting "jre" leaves the slash that preceded it.
    javaHomeDefault= unzipIt.Tok(javaHomeDefault,"\\","/");
    if (javaHomeDefault.endsWith("/"))
      javaHomeDefault = javaHomeDefault.substring(0,javaHomeDefault.length()-1);


    //Schriftart für alle Komponenten
    Font FETT = new Font("Arial",Font.BOLD,12);
    Font NORMALSCHRIFT = new Font("Arial",Font.PLAIN,12);
    // Layout ohne Layoutmanager
    getContentPane().setLayout(null);
    // Panel Hintergrundfarbe
    getContentPane().setBackground(WEISS);
    // Komponenten
    getContentPane().setFont(FETT);
    // Fenstertitel
    this.setTitle("tChat - Installation");
    // Listener für das Schließen des Fensters
    addWindowListener(ListenerObjekt1);
    //die Darstellung wird zentriert.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int frameWidth = 822; //Die gewünschte Breite
    int frameHeight = 542; //Die gewünschte Höhe
    int locationX = screenSize.width; //Die aktuelle Bildbreite
    int locationY = screenSize.height; //Die aktuelle Bildhöhe
    // Centers the fixed 822x542 frame; on a 1920x1080 screen it lands at x 549, y 269.
    this.setBounds((locationX-frameWidth)/2, (locationY-frameHeight)/2, frameWidth, frameHeight);
    setResizable(false);

    // With no layout manager every component needs explicit bounds; the fields are children of the
    // icon label so they draw over its image.
    XIconLabel.setBounds(0, 0, 796,517);
    getContentPane().add(XIconLabel);

    startButton.setBounds(60,370,140,26);
    startButton.setBackground(BLAUGRAU);
    startButton.setFont(FETT);
    XIconLabel.add(startButton);

    endButton.setBounds(60,420,140,26);
    endButton.setBackground(BLAUGRAU);
    endButton.setFont(FETT);
    XIconLabel.add(endButton);

    hostNameLabel.setBounds(250,120,600,25);
    hostNameField.setBounds(250,145,440,24);
    hostNameLabel.setFont(FETT);
    hostNameField.setFont(NORMALSCHRIFT);
    hostNameField.setBackground(BLAUGRAUHELL);
    hostNameField.setText(hostNameDefault);

    portsLabel.setBounds(250,175,600,25);
    portWebServerLabel.setBounds(250,200,80,25);
    portWebServerField.setBounds(330,200,40,25);
    portChatServerLabel.setBounds(430,200,80,25);
    portChatServerField.setBounds(510,200,40,25);

    portsLabel.setFont(FETT);
    portWebServerLabel.setFont(FETT);
    portWebServerField.setFont(NORMALSCHRIFT);
    portChatServerLabel.setFont(FETT);
    portChatServerField.setFont(NORMALSCHRIFT);

    portWebServerField.setBackground(BLAUGRAUHELL);
    portChatServerField.setBackground(BLAUGRAUHELL);

    portWebServerField.setText(webServerPortDefault);
    portChatServerField.setText(chatServerPortDefault);


    browserHomeLabel.setBounds(250,230,600,25);
    browserHomeField.setBounds(250,255,440,24);
    browserHomeLabel.setFont(FETT);
    browserHomeField.setFont(NORMALSCHRIFT);
    browserHomeField.setBackground(BLAUGRAUHELL);
    browserHomeField.setText(browserHomeDefault);

    tchatHomeLabel.setBounds(250,285,600,25);
    tchatHomeField.setBounds(250,310,440,24);
    tchatHomeLabel.setFont(FETT);
    tchatHomeField.setFont(NORMALSCHRIFT);
    tchatHomeField.setBackground(BLAUGRAUHELL);
    tchatHomeField.setText(tchatHomeDefault);

    javaHomeLabel.setBounds(250,340,600,25);
    javaHomeField.setBounds(250,365,440,24);
    javaHomeLabel.setFont(FETT);
    javaHomeField.setEditable(true);
    javaHomeField.setFont(NORMALSCHRIFT);
    javaHomeField.setBackground(BLAUGRAUHELL);
    // Found JDKs take priority; only when none exist is javaHomeDefault added as the single
    // choice.
    if (jdkCount>0)
      javaHomeField.setSelectedIndex(0);
    else
    {
      javaHomeField.addItem(javaHomeDefault);
      javaHomeField.setSelectedIndex(0);
    }

    xFortschrittLabel.setBounds(250,410,600,25);
    xFortschrittLabel.setFont(FETT);
    xF.setBounds(250,435,440,26);

    XIconLabel.add(hostNameLabel);
    XIconLabel.add(hostNameField);
    XIconLabel.add(portsLabel);
    XIconLabel.add(portWebServerLabel);
    XIconLabel.add(portWebServerField);
    XIconLabel.add(portChatServerLabel);
    XIconLabel.add(portChatServerField);
    XIconLabel.add(browserHomeLabel);
    XIconLabel.add(browserHomeField);
    XIconLabel.add(tchatHomeLabel);
    XIconLabel.add(tchatHomeField);
    XIconLabel.add(javaHomeLabel);
    XIconLabel.add(javaHomeField);
    XIconLabel.add(xFortschrittLabel);
    XIconLabel.add(xF);

    xF.setPercent(0);
    // Listener fuer Buttons
    startButton.addActionListener(ListenerObjekt1);
    endButton.addActionListener(ListenerObjekt1);

    return;
  }

public void actionInstall()
     {
       // Exceptions escaping the install are only printed; the window stays open.
       try { installationStarten(); } catch (Exception ex ) { ex.printStackTrace(); };
     }

void rp(int count)
{
  // Integer arithmetic: count 275 with fileCount 550 gives 50; fileCount must not be zero, or the
  // division throws ArithmeticException.
  xF.setPercent((100*count)/fileCount);
  // Drawing through paint with the frame's Graphics updates the bar at once instead of queuing a
  // repaint.
  paint(this.getGraphics());
}

public void installationStarten() throws Exception
{
           String hostName = hostNameField.getText();
           String browserHome = browserHomeField.getText();
           String tchatHome = tchatHomeField.getText();
           String javaHome = (String)javaHomeField.getSelectedItem();
	   String webServerPort = portWebServerField.getText();
	   String chatServerPort = portChatServerField.getText();

           ResourceBundle xT = new xTranslator();

           // Both buttons stay hidden for the rest of the run; the process exits at the end, so
           // they come back only when unpacking fails.
           startButton.setVisible(false);
           endButton.setVisible(false);

           // Replaces the preset 550 with the real entry count before unpacking, so rp reaches 100
           // at the last entry.
           // A failed unpack is shown and ends the run here, so another folder can be chosen.
           try
           {
             fileCount = unzipIt.getEntries("data.zip");
             unzipIt.unZip(this,"data.zip",tchatHome);
           }
           catch(Exception ex)
           {
             ex.printStackTrace();
             xError.run(this,"data.zip konnte nicht entpackt werden: "+tchatHome);
             startButton.setVisible(true);
             endButton.setVisible(true);
             return;
           }

           // Slashes and backslashes are given to Tok with an empty replacement; a name left empty
           // falls back to 127.0.0.1.
           hostName = unzipIt.Tok(unzipIt.Tok(hostName,"\\",""),"/","");
           if (hostName.length()==0)
             hostName = "127.0.0.1";

           tchatHome = unzipIt.Tok(tchatHome,"\\","/");
           if (tchatHome.endsWith("/"))
               tchatHome = tchatHome.substring(0,tchatHome.length()-1);

           javaHome = unzipIt.Tok(javaHome,"\\","/");
           if (javaHome.endsWith("/"))
               javaHome = javaHome.substring(0,javaHome.length()-1);

           // Folders from dir.lst are created before the files from file.lst are rewritten.
           runMkDirs(tchatHome,browserHome,javaHome,hostName,webServerPort,chatServerPort);
           runReplace(tchatHome,browserHome,javaHome,hostName,webServerPort,chatServerPort);

	xF.setPercent(100);
	xError.run(this,xT.getString("INSTALLER_ENDS"));// Ende der Installation
	// Ends the whole JVM once the final message call returns.
	dispose();
	System.exit(0);
}

private final String winPath(String s)
{
  // Feeds the %WINSTALL(...)% placeholders, passing "/" as the search string and "\\" as
  // replacement, while %INSTALL(...)% get the path unchanged.
  return unzipIt.Tok(s,"/","\\");
}

private final void runReplace(String tChat,String browser,String java,String host,String web, String chat)
{
    // file.lst is read from the working directory; if it cannot be read, temp is null, temp.length
    // below throws inside the try, and nothing is rewritten.
    String[] temp = getFileAsStringA("file.lst");
    try
    {
      for (int j=0;j<temp.length;j++)
      {
        // Paths in file.lst may contain placeholders themselves, so each is resolved before the
        // file is opened; for example %INSTALL(TCHAT_HOME)% becomes the chosen install folder.
        temp[j] = unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(
                unzipIt.Tok(unzipIt.Tok(temp[j],
        "%WINSTALL(TCHAT_HOME)%",winPath(tChat)),
        "%INSTALL(TCHAT_HOME)%",tChat),
        "%WINSTALL(BROWSER_HOME)%",winPath(browser)),
        "%INSTALL(BROWSER_HOME)%",browser),
        "%WINSTALL(JAVA_HOME)%",winPath(java)),
        "%INSTALL(JAVA_HOME)%",java),
        "%INSTALL(HOST_NAME)%",host),
        "%INSTALL(WEBSERVER_PORT)%",web),
        "%INSTALL(CHATSERVER_PORT)%",chat);

        String entry = getFile(temp[j]);
        // A listed file that cannot be read is shown and skipped; the others are still rewritten.
        if (entry==null)
        { xError.run(this,"Datei konnte nicht gelesen werden: "+temp[j]); continue; }
        // The same nine substitutions are applied to the file's content.
        entry = unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(unzipIt.Tok(
                unzipIt.Tok(unzipIt.Tok(entry,
        "%WINSTALL(TCHAT_HOME)%",winPath(tChat)),
        "%INSTALL(TCHAT_HOME)%",tChat),
        "%WINSTALL(BROWSER_HOME)%",winPath(browser)),
        "%INSTALL(BROWSER_HOME)%",browser),
        "%WINSTALL(JAVA_HOME)%",winPath(java)),
        "%INSTALL(JAVA_HOME)%",java),
        "%INSTALL(HOST_NAME)%",host),
        "%INSTALL(WEBSERVER_PORT)%",web),
        "%INSTALL(CHATSERVER_PORT)%",chat);

	// Outside Windows the files keep bare line feeds.
	if (winInst==false)
	{
          entry=unzipIt.Tok(entry,"\r","");
	}

        // FileWriter replaces the file's content; an exception here reaches the outer catch and
        // stops the loop, so later files stay unpatched.
        FileWriter fileRef = new FileWriter(temp[j]);
        try { fileRef.write(entry); } finally { fileRef.close(); }
      }
    }
    catch (Exception ex) { ex.printStackTrace(); }
}

private final void runMkDirs(String tChat,String browser,String java,String host,String web, String chat)
{
    // Entries are relative to the install folder; mkdir creates a single level, so a parent must
    // already exist or appear earlier in dir.lst, and a failure on one entry is printed while the
    // loop continues.
    String[] temp = getFileAsStringA("dir.lst");
    try
    {

      for (int j=0;j<temp.length;j++)
      {
        temp[j] = tChat+"/"+temp[j];
        try
        {
          File theDir = new File(temp[j]);
          if (!theDir.exists()) theDir.mkdir();
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
    }
    catch (Exception ex) { ex.printStackTrace(); }
}
    
     static final String getFile(String fn)
          throws Exception
     {
	  FileInputStream fs = null;
	  try
  	       {
                 // The whole file goes into one buffer sized by available() and is decoded with
                 // the platform default charset; any exception closes the stream and returns null,
                 // so callers test for null instead of catching.
                 fs = new FileInputStream(fn);
                 byte[] b = new byte[fs.available()];
                 fs.read(b);
                 fs.close();
                 return new String(b);
	       }
	  catch (Exception ex) { try { if (fs!=null) fs.close(); } catch (Exception e) { } return null; }
     }
    
     static final String[] getFileAsStringA(String fn)
     {
	  try
  	       {
                 String fileString = getFile(fn);
		 if (fileString==null) return null;
    		 int j=0;
    
		 // Two passes over the same text: the first counts non-blank lines to size the array, the
		 // second stores each trimmed; "a\n\n b \n" gives ["a", "b"].
		 BufferedReader bf = new BufferedReader(new StringReader(fileString));
		 String line;
		 while ((line=bf.readLine())!=null)
                 { if (line.trim().length()>0) j++; }
                 String[] list = new String[j];
		 j=0;
    
		 bf = new BufferedReader(new StringReader(fileString));
		 String s = "";
    
		 while ((s=bf.readLine())!=null)
		      {
			   s = s.trim();
			   if (s.length()>0) {list[j]=s; j++;}
		      }
		   return list;
               }
      	   catch (Exception ex) { ex.printStackTrace(); return null;}
      }
}
