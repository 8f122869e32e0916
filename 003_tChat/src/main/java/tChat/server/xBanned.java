/*
 * Holds a name and a uID, both given to the constructor.
 */
package tChat.server;

public class xBanned {
	
	public String name = "";
	public String uID = "";
	
	public xBanned(String name, String uID)
	{
		this.name = name;
		this.uID = uID;
	}
}
