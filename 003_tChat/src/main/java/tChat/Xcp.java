/*
 * Holds the chat client's settings in static fields and converts them, except isInit, to and from
 * one string. serialize writes twelve integers as right-aligned five-character fields, then six
 * one-character flags, then text values of the form length, comma, value, comma. After those come
 * the current color scheme, the scheme list and the two menus, each nested in the same
 * length-prefixed form through their own serialize methods. deserialize reads the same fields in
 * the same order and writes them back into the static fields, so a field added to one method must
 * be added at the same position in the other. Xcp instances carry no state of their own.
 */
package tChat;

import java.util.ArrayList;

public class Xcp  {

	public static int maxRooms=5;
	public static int wWidthProz=50;
	public static int wHeightProz=50;
	public static int mwWidthProz=50;
	public static int mwHeightProz=50;
	public static int sWidth=300,sHeight=400;
	public static int fStyle=0,fSize=12;
	public static int inputSize=100;
	/**
	 * Stored in bytes but sent in whole kilobytes, so 50 * 1024 goes out as '   50' and comes back
	 * as 51200, while a value like 1500 would come back as 1024.
	 */
	public static int maxImageSize=50 * 1024;
	public static int maxFileSize=1024 * 1024;
	public static boolean audioMsg=false;
	public static boolean enterMsg=false;
	/**
	 * Not serialized; deserialize sets it to true only after every section has been read, so it
	 * stays unchanged when parsing throws part way.
	 */
	public static boolean isInit=false;
	public static boolean webcamEnabled=false;
	public static boolean netmeetingEnabled=false;
	/* Schriftfamilie */
	public static String fFamily="sans serif";
	/* Default Hilfedokument */
	public static String helpDocument=null;
	/* Hilfedokument für Admins */
	public static String helpDocumentAdmin=null;
	/* Sound beim Betreten eines Raums */
	public static String enterRoomWav=null;
	/* Sound beim Verlassen des Raums */
	public static String exitRoomWav=null;
	/* Bild für die Webcam */
	public static String webcamImage=null;
	/* Passwort für das Webcam-Bild */
	public static String webcamImagePass=null;
	/* URLs für das Profil */
	public static String profileRegisterUrl=null;
	public static String profileEditUrl=null;
	public static String profileUrl=null;
	/* Datumsschema für Userzeit z.B. 'dd.MM.yyyy' */
	public static String dateFormat="dd.MM.yyyy";
	/* Timeformat für Userzeit z.B. 'hh:mm:ss' */
	public static String timeFormat="hh:mm:ss";
	/* Name des eigenen Menüs */
	public static String customMenuName=null;
	/* URLs für Netmeeting */
	public static String netmeetingUrl1=null;
	public static String netmeetingUrl2=null;
	public static boolean canSendImages=false;
	public static boolean canSendFiles=true;
	public static String windowTitle;
	
	/**
	 * Replaced by deserialize and sent through its own serialize method; serialize dereferences
	 * it, so it must be non-null by then.
	 */
	public static xColorScheme aktColScheme;
	
	/**
	 * Raw list whose elements serialize casts to xColorScheme; deserialize swaps in a new list
	 * object rather than clearing this one.
	 */
	public static ArrayList colorSchemes=new ArrayList();
	
	/**
	 * Elements must be xMenu instances because serialize casts each one; null and empty are both
	 * written as an empty section, and deserialize always leaves an array here, empty when the
	 * section had no entries.
	 */
	public static Object[] customMenu=null;
	public static Object[] userMenu=null;
	
	/**
	 * Instances hold nothing; deserialize returns a fresh one only after filling the static
	 * fields.
	 */
	public Xcp() {
	}
	
	public final String serialize() {
		// Replaces null text fields with empty strings in the static fields themselves, so after
		// one call these settings read as '' instead of null; the length() calls below need
		// non-null values.
		if (Xcp.fFamily==null) Xcp.fFamily="";
		if (Xcp.helpDocument==null) Xcp.helpDocument="";
		if (Xcp.helpDocumentAdmin==null) Xcp.helpDocumentAdmin="";
		if (Xcp.enterRoomWav==null) Xcp.enterRoomWav="";
		if (Xcp.exitRoomWav==null) Xcp.exitRoomWav="";
		if (Xcp.webcamImage==null) Xcp.webcamImage="";
		if (Xcp.webcamImagePass==null) Xcp.webcamImagePass="";
		if (Xcp.dateFormat==null) Xcp.dateFormat="";
		if (Xcp.timeFormat==null) Xcp.timeFormat="";
		if (Xcp.customMenuName==null) Xcp.customMenuName="";
		if (Xcp.profileRegisterUrl==null) Xcp.profileRegisterUrl="";
		if (Xcp.profileEditUrl==null) Xcp.profileEditUrl="";
		if (Xcp.profileUrl==null) Xcp.profileUrl="";
		// Header of 66 characters: twelve numbers padded by mkN, e.g. maxRooms 5 becomes '    5',
		// then six '1'/'0' flags. Because each text value carries its length, a value may itself
		// contain commas.
		String s=Xcp.mkN(Xcp.maxRooms)+
				Xcp.mkN(Xcp.wWidthProz)+
				Xcp.mkN(Xcp.wHeightProz)+
				Xcp.mkN(Xcp.mwWidthProz)+
				Xcp.mkN(Xcp.mwHeightProz)+
				Xcp.mkN(Xcp.sWidth)+
				Xcp.mkN(Xcp.sHeight)+
				Xcp.mkN(Xcp.fStyle)+
				Xcp.mkN(Xcp.fSize)+
				Xcp.mkN(Xcp.inputSize)+
				Xcp.mkN(Xcp.maxImageSize / 1024)+
				Xcp.mkN(Xcp.maxFileSize / 1024)+
				(Xcp.audioMsg ? "1" : "0")+
				(Xcp.webcamEnabled ? "1" : "0")+
				(Xcp.netmeetingEnabled ? "1" : "0")+
				(Xcp.enterMsg ? "1" : "0") +
				(Xcp.canSendImages ? "1" : "0")+
				(Xcp.canSendFiles ? "1" : "0")+
				Xcp.fFamily.length()+","+Xcp.fFamily+","+
				Xcp.windowTitle.length()+","+Xcp.windowTitle+","+
				Xcp.netmeetingUrl1.length()+","+Xcp.netmeetingUrl1+","+
				Xcp.netmeetingUrl2.length()+","+Xcp.netmeetingUrl2+","+
				Xcp.helpDocument.length()+","+Xcp.helpDocument+","+
				Xcp.helpDocumentAdmin.length()+","+Xcp.helpDocumentAdmin+","+
				Xcp.enterRoomWav.length()+","+Xcp.enterRoomWav+","+
				Xcp.exitRoomWav.length()+","+Xcp.exitRoomWav+","+
				Xcp.webcamImage.length()+","+Xcp.webcamImage+","+
				Xcp.webcamImagePass.length()+","+Xcp.webcamImagePass+","+
				Xcp.profileRegisterUrl.length()+","+Xcp.profileRegisterUrl+","+
				Xcp.profileEditUrl.length()+","+Xcp.profileEditUrl+","+
				Xcp.profileUrl.length()+","+Xcp.profileUrl+","+
				Xcp.dateFormat.length()+","+Xcp.dateFormat+","+
				Xcp.timeFormat.length()+","+Xcp.timeFormat+","+
				Xcp.customMenuName.length()+","+Xcp.customMenuName+",";
		// Wrapped in the same prefix, e.g. a 20-character scheme string becomes '20,' plus those
		// 20 characters plus ','.
		String cs=Xcp.aktColScheme.serialize();
		s=s+""+cs.length()+","+cs+",";
		int anz=Xcp.colorSchemes.size();
		String s1="";
		for (int i=0; i<anz; i++) {
			String ss=((xColorScheme)Xcp.colorSchemes.get(i)).serialize();
			s1=""+s1+ss.length()+","+ss+",";
		}
		// Each scheme is length-prefixed inside s1 and s1 as a whole is prefixed again, so
		// deserialize can cut out the whole list before splitting it into entries.
		s=s+""+s1.length()+","+s1+",";
		/* cust menu */
		s1="";
		// A null or empty menu leaves s1 as '', written as '0,,', which deserialize reads back as
		// an empty array.
		if (Xcp.customMenu!=null && Xcp.customMenu.length>0) {
			for (int i=0; i<Xcp.customMenu.length; i++) {
				String ss=((xMenu)Xcp.customMenu[i]).serialize();
				s1=s1+""+ss.length()+","+ss+",";
			}
		}
		s=s+""+s1.length()+","+s1+",";
		/* usermenu */
		s1="";
		if (Xcp.userMenu!=null && Xcp.userMenu.length>0) {
			for (int i=0; i<Xcp.userMenu.length; i++) {
				String ss=((xMenu)Xcp.userMenu[i]).serialize();
				s1=s1+""+ss.length()+","+ss+",";
			}
		}
		s=s+""+s1.length()+","+s1+",";
		return(s);
	}
	
	/**
	 * Parses d in exactly the layout serialize produces and assigns the static fields as it goes;
	 * a malformed string can throw from parseInt or substring part way, leaving the fields read so
	 * far overwritten.
	 */
	public final static Xcp deserialize(String d) {
		int anf=0,pos=0,anz=0;
		Xcp cs=new Xcp();
		// anf+=5 inside substring advances the cursor as each fixed-width number is cut; trim
		// removes mkN's left padding before parseInt.
		Xcp.maxRooms=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.wWidthProz=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.wHeightProz=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.mwWidthProz=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.mwHeightProz=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.sWidth=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.sHeight=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.fStyle=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.fSize=Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.inputSize=Integer.parseInt(d.substring(anf,anf+=5).trim());
		// Multiplied back to bytes, reversing the kilobyte division in serialize.
		Xcp.maxImageSize=1024 * Integer.parseInt(d.substring(anf,anf+=5).trim());
		Xcp.maxFileSize=1024 * Integer.parseInt(d.substring(anf,anf+=5).trim());
		// Only the exact character '1' counts as true; any other character gives false.
		Xcp.audioMsg=(d.substring(anf,anf+=1).compareTo("1")==0);
		Xcp.webcamEnabled=(d.substring(anf,anf+=1).compareTo("1")==0);
		Xcp.netmeetingEnabled=(d.substring(anf,anf+=1).compareTo("1")==0);
		Xcp.enterMsg=(d.substring(anf,anf+=1).compareTo("1")==0);
		Xcp.canSendImages=(d.substring(anf,anf+=1).compareTo("1")==0);
		Xcp.canSendFiles=(d.substring(anf,anf+=1).compareTo("1")==0);
		// Drops the 66-character header so each text field is read from the front: up to the first
		// comma is the length, the next anz characters are the value, and pos+1+anz+1 skips value
		// and closing comma. For '10,sans serif,' pos is 2, the value spans 3 to 13, and the rest
		// starts at 14.
		d=d.substring(anf);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.fFamily=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.windowTitle=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.netmeetingUrl1=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.netmeetingUrl2=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.helpDocument=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.helpDocumentAdmin=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.enterRoomWav=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.exitRoomWav=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.webcamImage=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.webcamImagePass=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.profileRegisterUrl=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.profileEditUrl=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.profileUrl=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.dateFormat=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.timeFormat=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		Xcp.customMenuName=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		String s=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		// The scheme text is cut out and d advanced before parsing, so commas inside the nested
		// string never reach the outer parse.
		Xcp.aktColScheme=xColorScheme.deserialize(s);
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		s=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		ArrayList al=new ArrayList();
		Xcp.colorSchemes=al;
		// An empty list ('0,,') leaves s empty and skips the loop; otherwise each pass takes one
		// length-prefixed entry from the front of s.
		while (s.length()>2) {
			pos=s.indexOf(",");
			anz=Integer.parseInt(s.substring(anf,pos));
			String ss=s.substring(pos+1,pos+1+anz);
			al.add(xColorScheme.deserialize(ss));
			// Treats the entry as the last one once the remaining text is no longer than the value
			// plus 10 characters, e.g. a final 30-character entry leaves '30,' plus 30 characters
			// plus ',', 34 in all, which is within 40.
			if (s.length()<=ss.length()+10) break;
			s=s.substring(pos+1+anz+1);anf=0;
		}
		/* cust menu */
		pos=d.indexOf(",");
		// The custom menu section uses the same prefix and entry loop as the scheme list, with
		// each entry parsed by xMenu.
		anz=Integer.parseInt(d.substring(anf,pos));
		s=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		al=new ArrayList();
		while (s.length()>2) {
			pos=s.indexOf(",");
			anz=Integer.parseInt(s.substring(anf,pos));
			String ss=s.substring(pos+1,pos+1+anz);
			al.add(xMenu.deserialize(ss));
			if (s.length()<=ss.length()+10) break;
			s=s.substring(pos+1+anz+1);anf=0;
		}
		// toArray gives an empty array when no entries were read, never null.
		Xcp.customMenu=al.toArray();
		/* usermenu */
		pos=d.indexOf(",");
		anz=Integer.parseInt(d.substring(anf,pos));
		s=d.substring(pos+1,pos+1+anz);
		d=d.substring(pos+1+anz+1);anf=0;
		al=new ArrayList();
		while (s.length()>2) {
			pos=s.indexOf(",");
			anz=Integer.parseInt(s.substring(anf,pos));
			String ss=s.substring(pos+1,pos+1+anz);
			al.add(xMenu.deserialize(ss));
			if (s.length()<=ss.length()+10) break;
			s=s.substring(pos+1+anz+1);anf=0;
		}
		Xcp.userMenu=al.toArray();
		Xcp.isInit=true;
		return(cs);
	}
	
	/* Zahl rechtsbündig auf 5 Zeichen auffüllen */
	private final static String mkN(int i) {
		// Right-aligns i in five characters by prepending spaces, e.g. 42 becomes '   42'; longer
		// values are not cut, so values must fit in five characters (-9999 to 99999) for the
		// fixed-width reads in deserialize to stay aligned.
		String s=""+i;
		while (s.length()<5) s=" "+s;
		return(s);
	}
}
