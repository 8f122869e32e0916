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
		
		int posA = 0;
		int posB = 0;
		
		// 1. field
		posB = serialString.indexOf(",");
		posA = Integer.parseInt(serialString.substring(0, posB));
		newObject.shortcut = serialString.substring( posB + 1, posB + 1 + posA);
		serialString = serialString.substring( posB + 1 + posA + 1 );
		
		// 2. field
		posB = serialString.indexOf(",");
		posA = Integer.parseInt(serialString.substring(0, posB));
		newObject.replacer = serialString.substring( posB + 1, posB + 1 + posA);
		serialString = serialString.substring( posB + 1 + posA + 1 );
		
		// 3. field
		posB = serialString.indexOf(",");
		posA = Integer.parseInt(serialString.substring(0, posB));
		newObject.ownreplacer = serialString.substring( posB + 1, posB + 1 + posA);
		serialString = serialString.substring( posB + 1 + posA + 1 );
		
		// 4. field
		posB = serialString.indexOf(",");
		posA = Integer.parseInt(serialString.substring(0, posB));
		newObject.description = serialString.substring( posB + 1, posB + 1 + posA);
		serialString = serialString.substring( posB + 1 + posA + 1 );
		
		return newObject;		
		
	}
	
}
