/*
 * Holds one chat room's settings and its member vector as public fields, filled by one of three
 * constructors.
 */
package tChat.server;

import java.util.Vector;

import tChat.xMember;

public class xRoom 
{
	public int maxMembers = 25;
	public String name = "";
	public String description = "";
    /**
     * Each room gets its own vector, and no constructor replaces it.
     */
    public Vector cMembers = new Vector();
    public boolean isClientRoom = false;	
    public xMember owner = null;
    
    public String creator = null;

    public boolean isPrivate = false;
    	
    public String colorScheme = null;
    public String welcomeMessage = null;
    
    public int roomType = 0;
    
    public boolean isProtected = false;
    public boolean isAllwaysVisible = false;
    
    public String password = null;
    public boolean urlImages = true;
    public boolean fileImages = true;
    public boolean fileSend = true;
    public String badWords = null;
    public String badWordReplacer = null;
  
    
    /**
     * Used for configured rooms: isClientRoom stays false, owner stays null and isPrivate stays
     * false.
     */
    public xRoom(String name, String desc, int maxmembers, int roomType, String colorscheme, 
    		String welcomemessage, boolean isProtected, String pass, 
    		boolean urlimages, boolean fileimages, boolean filesend, 
    		String badwords, String badWordReplacer, boolean isAllwaysVisible, String creator)
    {
    	this.name = name;
    	this.description = desc;
    	this.maxMembers = maxmembers;
    	this.roomType = roomType;
    	this.colorScheme = colorscheme;
    	this.welcomeMessage = welcomemessage;
    	this.isProtected = isProtected;
    	this.password = pass;
    	this.urlImages = urlimages;
    	this.fileImages = fileimages;
    	this.fileSend = filesend;
    	this.badWords = badwords;
    	this.badWordReplacer = badWordReplacer;
    	this.isAllwaysVisible = isAllwaysVisible;
    	this.creator = creator;
    }
    
    /**
     * Used for rooms made by a client: roomType stays 0, colorScheme, welcomeMessage and the
     * bad-word fields stay null, and isProtected and isAllwaysVisible stay false.
     */
    public xRoom(String name, String desc, int maxmembers, boolean isClientRoom, xMember owner, boolean isPrivate, String pass, 
    		boolean urlimages, boolean fileimages, boolean filesend, String creator)
    {
    	this.name = name;
    	this.description = desc;
    	this.maxMembers = maxmembers;
    	this.isClientRoom = isClientRoom;
    	this.owner = owner;
    	this.isPrivate = isPrivate;
    	this.password = pass;
    	this.urlImages = urlimages;
    	this.fileImages = fileimages;
    	this.fileSend = filesend;
    	this.creator = creator;
    }
    
    /**
     * Keeps every field initializer, for example maxMembers 25 and all three image and file flags
     * true.
     */
    public xRoom()
    {
    }
    
    /**
     * Returns only the name, so a room shown in a list or joined into a string appears as its
     * name.
     */
    public String toString()
    {
    	return name;
    }
}
