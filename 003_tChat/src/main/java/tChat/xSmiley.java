package tChat;

import javax.swing.ImageIcon;

public class xSmiley {
	
	//
	// the smiley shortcut, e.g. ":-)"
	//
	public String shortcut = "";
	
	//
	// the image name of the related smiley, e.g. "smile.gif"
	//
	public String image = "";
	
	//
	// image of the smiley
	//
	public ImageIcon icon = null;
	
	//
	// this smiley is displayed in input field, too
	//
	public boolean isInField = false;
	
	//
	// smiley is visible
	//
	public boolean isVisible = true;
	
	public xSmiley(String shortcut, String image, boolean isInField, boolean isVisible){
		this.shortcut = shortcut;
		this.image = image;
		this.isInField  = isInField;
		this.isVisible = isVisible;
	}
	
	public xSmiley(){
	}
	
	public String toString(){
		return shortcut;
	}
	
	//
	// create a new smiley-object, return a dup of this one
	public xSmiley dup(){
		xSmiley newObject = new xSmiley( shortcut, image, isInField, isVisible);
		newObject.icon = new ImageIcon( icon.getImage());
		return newObject;
	}
	
	//
	// serialize the object: "length,shortcut,length,image" followed by the two flags
	//
	final public String serialize(){
	
		 String serialString = "";
		 serialString += shortcut.length() + "," + shortcut + ",";
		 serialString += image.length() + "," + image;
		 serialString += isInField ? "1" : "0";
		 serialString += isVisible ? "1" : "0" ;
		return serialString;
	}
	
	final public static xSmiley deserialize(String serialString){
		xSmiley newObject = new xSmiley();
		
		int len = 0;
		int pos = 0;
		
		// 1. field
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.shortcut = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len + 1 );
		
		// 2. field (no separator follows the image name)
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.image = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len );
		
		// 3. field
		newObject.isInField = serialString.substring(0,1).compareToIgnoreCase("1") == 0;
		// 4. field: the rest is isVisible
		newObject.isVisible = serialString.substring(1).compareToIgnoreCase("1") == 0;
		
		return newObject;		
	}
	
}
