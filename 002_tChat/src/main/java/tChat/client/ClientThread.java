/*
 * Reads server traffic on its own thread and turns it into commands for the main window. Each
 * frame is a one-byte tag, a decimal length, a comma and that many payload bytes; tag "0" means
 * plain ISO-8859-1 text, any other tag means gzip data. Bytes past a complete frame stay in a
 * carry-over buffer for the next pass, and each decoded payload is deserialized and dispatched by
 * execCommand on this thread. Any exception in the read loop is handled as a lost connection.
 */
package tChat.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import tChat.msg;
import tChat.xCO;
import tChat.xGroup;
import tChat.xMember;
import tChat.xRoomSender;
import tChat.xSupport;

// Client Thread
public class ClientThread extends Thread {
  
  	Socket soc = null;
	tCWMain xC;
	DataInputStream inStream;
	static final xSupport xS = new xSupport();
	public boolean init = false;

	public ClientThread(Socket socket, tCWMain xC) {
		this.xC = xC;
        soc = socket;
		setName("tChat Client");
		try{
			// If this fails inStream stays null, so the first available() call in run throws and
			// goes straight to the disconnect handling.
			inStream = new DataInputStream(soc.getInputStream());
		}catch(Exception e){}		
        this.start();
    }
	           
    public void run(){

    	// Each read takes at most 10000 bytes; larger frames build up across several reads in
    	// infos.
    	byte[] iBuff = new byte[10000];
    	byte[] cpy;
    	String s, rv;    	
    	int readLen = 0;
    	int startPos = 0;
    	int lenStr = 0;
    	int oldLen = 0;
    	// Carry-over of bytes not yet consumed; it starts empty, so the first pass always reads
    	// from the stream.
    	byte[] infos = new byte[0];
    	String sTag;
    	byte[] readBuff;
		try {
			
			init = true;
			// Daten lesen
			while (true){
				
            	// Leftovers are reprocessed without reading when nothing new is waiting, so
            	// several frames that arrived in one read are handled one per pass instead of
            	// blocking on read.
            	if ((inStream.available()==0) && (infos.length>0)){
	            	// Buffer aufbereiten
            		readBuff = infos;
            	}else{
	            	// Bytes lesen
            		readLen = inStream.read(iBuff);
					xC.inBytes+=(long)readLen;
					xC.setTransferInGreen();
					xC.setTransferBytes();												
					
					// Buffer aufbereiten
	            	readBuff = new byte[infos.length+readLen];
					oldLen = infos.length;
	            	// alte Bytes in den Buffer			            	
					for (int i=0; i<oldLen; i++){
						readBuff[i] = infos[i];
					}
					// Neue Bytes
					for (int i=0; i<readLen; i++){
						readBuff[i+infos.length] = iBuff[i];						
					}
            	}
            		            	
            	// Daten-Analyse
            		// Befehle in den Stack
            		// Test auf vollständigkeit
            		// wenn nicht, dann nicht bearbeiten und als cache speichern für den nächsten Lesevorgang
            	if (readBuff.length>10){
            		// Only the first 10 bytes are searched for the comma, so the tag and length
            		// digits must fit before it.
            		s = new String(readBuff, 0, 10, "ISO-8859-1");            	
            	}else{
            		s = new String(readBuff, 0, readBuff.length, "ISO-8859-1");
            	}
            	// Position des Kommas nach der Längenangabe
            	startPos = s.indexOf(",");
            	// A comma at index 0 or no comma at all counts as an incomplete header; the bytes
            	// are kept and retried once more data arrives.
            	if (startPos>0){
            		sTag = s.substring(0,1);
            		lenStr = Integer.parseInt(s.substring(1,startPos));
            		// Example: buffer "05,hello!" gives tag "0", startPos 2 and lenStr 5; 5+2+1 =
            		// 8 is at most 9, so the payload is bytes 3 to 7, "hello", and "!" is carried
            		// over.
            		if ((lenStr+startPos+1)<=readBuff.length){
            			// komplett empfangen, bearbeiten
            			cpy = xS.bCopy(readBuff, startPos+1, lenStr);
                        // Zipmode
                        if (sTag.compareToIgnoreCase("0")==0){
                        	rv = new String(cpy, "ISO-8859-1");
                        }else{
                        	// gzip de
                    		xC.zipMode = 1;                        		                   
                    		
                    		GZIPInputStream unZip = new GZIPInputStream(new ByteArrayInputStream(cpy));                    		
                    		byte[] buffer = new byte[50000];
                    		int len2;
                    		int totalLen = 0;
                    		// Reads into the free tail of buffer; if the buffer were full, the
                    		// remaining length would be 0, read would return 0 and the loop would
                    		// end early, which is why it doubles first.
                    		while ((len2 = unZip.read(buffer, totalLen, buffer.length-totalLen))>0){
                    			totalLen+=len2;                    			
                    			// Puffer voll: vergroessern, damit nichts abgeschnitten wird
                    			if (totalLen==buffer.length){
                    				buffer = Arrays.copyOf(buffer, buffer.length*2);
                    			}
                    		}
                    		
                    		cpy = xS.bCopy(buffer, 0, totalLen);
                    		rv = new String(cpy, "ISO-8859-1");
                        }
						// berechne neues Inputbuffer
						startPos = startPos+lenStr+1;
						// The bytes after this frame become the new carry-over, which may be empty
						// or hold the start of the next frame.
						cpy = xS.bCopy(readBuff, startPos, readBuff.length-startPos);
						// Stack neu setzen
						infos = cpy;
							
						xC.setTransferInBlue();
						// Command ausführen   				
						execCommand(xCO.deserialize(rv));
            		}else{
            			// nicht komplett empfangen, nichts machen
            			infos = readBuff;
            		}
            	}else{
            		// nichts machen
            		infos = readBuff;
            	}
				
			}
		}catch(Exception e2){
			// Verbindung ist abgebrochen
			try{
        		// Every open room window gets the disconnect notice; a failure here is ignored so
        		// the shutdown steps below still run.
        		int count = xC.rooms.size();
        		for (int i=0; i<count; i++){
        			((tCW)xC.rooms.get(i)).writeRoomMessage("\n<------ Verbindungsabbruch !! Neuanmeldung erforderlich ! ------>",null);
        		}        		
        	}catch(Exception e){}
			// Inside an applet only the applet's reference to the main window is cleared and the
			// page stays up; standalone, an error dialog is shown and the JVM exits even if the
			// dialog fails.
			if (xC.applet!=null){
				xC.applet.xC = null; 
			}else{
				try{						
					xError.run(xC.getActiveWindow(),msg.reconnect);
				}catch(Exception e){}
				System.exit(0);
			}
	    	
		}     			                  	           
        
	}
    

    /**
     * Dispatches a decoded command by its code c to the matching main-window method; unknown codes
     * are ignored and any exception is printed, so the read loop keeps running. It runs on this
     * reader thread, not the Swing event thread.
     */
    private final void execCommand(xCO co){
    	// Ausführen der Anweisung
    	try{
    		switch (co.c){
    		case 2: xC.writeRoomText(co);break;
    		// Cases 3, 16 and 148 act only on the first room window whose name equals co.room
    		// ignoring case; with no match nothing happens.
    		case 3:
        		int count3 = xC.rooms.size();
        		tCW window3 = null;
        		for (int i=0; i<count3; i++){
        			window3 = (tCW)xC.rooms.get(i);
        			if (window3.name.compareToIgnoreCase(co.room)==0){
        				window3.removeRoomMember(co.user);
        				break;
        			}
        		}
    			break;
    		case 5: xC.enterRoom(co.room,false,null);break;
    		case 7: xC.setMemberStatus(co);break;
    		case 8:
    					// Code 8 with rv "searchlist" fills the member list; any other rv is shown
    					// as a search result.
    					if (co.rv.compareToIgnoreCase("searchlist")==0){
    						xC.xMl.setList((Object[])co.o);
    					}else{
    						xC.writeSearchResult((Object[])co.o,co.rv);
    					}
    					break;
    		case 9: xC.getSmileys((Object[])co.o);break;
    		case 10: xC.setRoomList((Object[])co.o);break;
    		// Uses the room currently selected in listRooms; with no selection e is null and the
    		// exception is caught and printed below.
    		case 11: xRoomSender e = (xRoomSender)xC.listRooms.getSelectedValue();xC.noMsg = true;xC.readMainRoomMembers(e.name);xC.noMsg = false;break;	                	
    		case 12: xC.noMsg = true;xC.setMemberList(co.rv, (Object[])co.o, co.room); xC.noMsg = false;break;	                	
    		case 13: xC.writeRoomMessage(co);break;
    		case 14: xC.enterRoom(co.room, true, co.sP1);break;	                	
    		case 15: xC.userEnteredRoom(co);break;
    		case 16: 
    			// im Raum eintragen
        		int count = xC.rooms.size();
        		tCW window = null;
        		for (int i=0; i<count; i++){
        			window = (tCW)xC.rooms.get(i);
        			if (window.name.compareToIgnoreCase(co.room)==0){
        				window.changeUserNick(co.user, co.sP2);
        				break;
        			}
        		}
    			break;	                	
    		case 17: xC.setInfo(co.room, co.sP2);break;	                	
    		case 18: xC.roomClosed(co.room);break;	                	
    		case 19: xC.queryPrivateChat(co);break;	                	
    		case 20: xC.setcID(co.cID);break;
    		case 21: 
    					xC.showError(co.sP2);break;	                	
    		case 22: xC.invitation(co);break;	                	
    		case 23: xC.queryPassword();break;
    		case 24:
    					// Appends every received group, then marks the main window initialized;
    					// groups pile up if this code arrives more than once.
    					Object[] groups = (Object[])co.o;
    					int len = groups.length;
    					for (int i=0; i<len; i++){
    						xGroup g = ((xGroup)groups[i]);
    						xC.groups.add(g);
    					}
    					xC.isInit = true;
    					break;	                	
    		case 51: xC.setUserCount(co.sP2);break;
    		case 52:
    					xC.startNetmeetingReceiver();
    					break;
    		case 53:
    					xC.startNetmeetingCaller(co.sP1);
    					break;
    		case 61:
    					xC.setRplWordList(co.sP1);
    					break;
    		// 113 falls through to 114, so both go to adminMel.
    		case 113:
    		case 114: xC.adminMel(co);break;	                	
    		case 125: xC.setMember((xMember)co.o);break;	                	
    		case 148:
    	        int count2 = xC.rooms.size();
    	        tCW window2 = null;
    	        for (int i=0; i<count2; i++){
    	        	window2 = (tCW)xC.rooms.get(i);
    	        	if (window2.name.compareToIgnoreCase(co.room)==0){
    	        		String s = co.sP2;
    	        		window2.addText(s, tCWMain.infoColor, true, 0, false);
    	        		break;
    	        	}
    	        }
    	        break;
    		case 213: xC.writeWhisper(co);break;	                	
    		case 313: xC.writeInfo(co);break;	                	
    		case 401: xC.chkVersion(co);break;
    		case 667: 
					    String s = co.sP2;
					    // Only a non-null, non-empty string is passed on to execURL.
					    if (s!=null && s.length()>0){
					  	    xC.execURL(s);
					    }
					   break;	                	
    		case 710:
    					// 710 updates the webcam image and also shows it through showHDImage,
    					// which 801 calls on its own.
    					xC.setWebcamImage(co);
    					xC.showHDImage(co);
    					break;	                	
    		case 711:
    					xC.setMemberWebcamStatus(co);
    					break;	                	
    		case 801:
    					xC.showHDImage(co);
    					break;	                	
    		case 803:
    					xC.closeCam();
    					break;	                	
    		case 814:
    					xC.addToViewerList((xMember)co.o);
    					break;	                	
    		case 815:
    					xC.removeFromViewerList((xMember)co.o);
    					break;	                	
    		case 910: xC.printServerInfo(co.room, co.sP1);break;	                	
    		default: break;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
   
}
