package tChat.client;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class audioPlayer extends Thread{
	
	byte[] fileToPlay = null;
	
	public audioPlayer(byte[] filename) {
		fileToPlay = filename;		
		start();
		setName("tChat Audioplayer");
    }

    public void run() {
    	play(fileToPlay);
    }

	public static void play( byte[] fileName )
	{
		try{
	 		if (fileName!=null){
		        AudioInputStream ain = AudioSystem.getAudioInputStream(new ByteArrayInputStream(fileName));		        
		        AudioFormat format = ain.getFormat();
		        SourceDataLine sdLine = (SourceDataLine)AudioSystem.getLine
		          (new DataLine.Info(class$javax$sound$sampled$SourceDataLine == null?(class$javax$sound$sampled$SourceDataLine = class$("javax.sound.sampled.SourceDataLine")):class$javax$sound$sampled$SourceDataLine, format));
		
		        sdLine.open(format);
		        sdLine.start();
		        
		        byte[] buf = new byte[128000];
		        int numberOfBytesRead = 0;
		
		        while (numberOfBytesRead != -1)
		        {
		          numberOfBytesRead = ain.read(buf, 0, buf.length);
		          if (numberOfBytesRead > 0)
		            sdLine.write(buf, 0, numberOfBytesRead);
		        }
		
		        sdLine.drain();
		        sdLine.close();
			}
        }catch(Exception e){}
	}
	static Class class$(String arg0) {
		try {
			return Class.forName(arg0);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class class$javax$sound$sampled$SourceDataLine;
}
