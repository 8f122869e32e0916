package tChat;

public class xRplWord {

	//
	// the shortcut
	//
	public String shortcut = "";
	
	//
	// the replacement string
	//
	public String replacer = "";
	
	//
	// the replacement string for the sender, or empty if we must not 
	// use an own replacement string
	//
	public String ownreplacer = "";
	
	//
	// the description of the replacement
	//
	public String description = "";
	
	//
	// serialize the object: every field as "length,value,"
	//
	final public String serialize(){
	
		 String serialString = "";
		 serialString += shortcut.length() + "," + shortcut + ",";
		 serialString += replacer.length() + "," + replacer + ",";
		 serialString += ownreplacer.length() + "," + ownreplacer + ",";
		 serialString += description.length() + "," + description + ",";
		return serialString;
	}
	
	final public static xRplWord deserialize(String serialString){
		xRplWord newObject = new xRplWord();
		
		int len = 0;
		int pos = 0;
		
		// 1. field
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.shortcut = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len + 1 );
		
		// 2. field
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.replacer = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len + 1 );
		
		// 3. field
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.ownreplacer = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len + 1 );
		
		// 4. field
		pos = serialString.indexOf(",");
		len = Integer.parseInt(serialString.substring(0, pos));
		newObject.description = serialString.substring( pos + 1, pos + 1 + len);
		serialString = serialString.substring( pos + 1 + len + 1 );
		
		return newObject;		
		
	}
	
}
