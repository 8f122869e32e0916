/*
 * Loads up to twelve admin message strings from adminmels.xml into msg, in document order of the
 * mel children of the mels element.
 */
package tChat.server;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tChat.xReplaceString;

public class adminMels {
	/**
	 * There are twelve slots; a thirteenth mel element throws inside the try, so loading stops
	 * with the first twelve kept and the error printed.
	 */
	public String[] msg = {"","","","","","","","","","","",""};
	static xXMLSupport xmlHelper = new xXMLSupport(); 
	static xReplaceString replacer = new xReplaceString(); 
	public adminMels()
	{
		String path = System.getProperty("tchat.home");
		
		if (path == null)
		{
			path = "";
		}
		else
		{
			// An empty but set tchat.home skips Tok yet still gains a slash, giving
			// "/adminmels.xml".
			if (path.length() > 0)
			{
				path = replacer.Tok(path, "\\", "/");
			}
			
			if (path.endsWith("/") == false)
			{
				path += "/";
			}
		}
	
		Document doc = xmlHelper.getXMLFileDocumentStrpWS(path + "adminmels.xml");
		Node root = xXMLSupport.getChildByName(doc, "mels");
		int melCount = 0;
		
		try 
		{
			NodeList children = root.getChildNodes();
			
			if (children != null)
			{
				int i = 0;
				int cnt = 0;
				
				cnt = children.getLength();
				
				for(i = 0; i < cnt; i++)
				{
					Node cn = children.item(i);
					
					if (cn.getNodeName().compareTo("mel") == 0)
					{
						msg[melCount] = replacer.RestoreEntity(xXMLSupport.getNodeText(cn));
						melCount++;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
