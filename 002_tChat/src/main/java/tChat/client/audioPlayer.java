/*
 * Plays in-memory audio file data through Java Sound on a separate thread; the constructor starts
 * the thread at once and run calls the static play, which can also be called directly to play on
 * the caller's thread.
 */
package tChat.client;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class audioPlayer extends Thread{
	
	byte[] fileToPlay = null;
	
	public audioPlayer(byte[] sound) {
		fileToPlay = sound;		
		start();
		setName("tChat Audioplayer");
    }

    public void run() {
    	play(fileToPlay);
    }

	public static void play( byte[] sound )
	{
		try{
	 		// A null array plays nothing, and any decode or line error is swallowed, so
	 		// unsupported formats stay silent.
	 		if (sound!=null){
		        AudioInputStream ain = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sound));		        
		        AudioFormat format = ain.getFormat();
		        SourceDataLine sdLine = (SourceDataLine)AudioSystem.getLine
		          (new DataLine.Info(SourceDataLine.class, format));
		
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
		
		        // drain waits until all written audio has played before the line is closed;
		        // without it the end of the sound would be cut off.
		        sdLine.drain();
		        sdLine.close();
			}
        }catch(Exception e){}
	}
}
