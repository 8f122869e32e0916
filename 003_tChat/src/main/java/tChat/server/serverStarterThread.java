/*
 * Builds the Server on a separate thread, so s stays null until that construction returns.
 */
package tChat.server;

public class serverStarterThread extends Thread{
	
	public Server s = null;
	
	public serverStarterThread(){
		
		start();
		setName("Chatserverstarter");
	}
	public void run(){
		s = new Server();
	}
	public void stopThread(){
		
	try{	
	Server.closeServer();
	}
	catch(Exception e){ e.printStackTrace();
		
	}
}
}
