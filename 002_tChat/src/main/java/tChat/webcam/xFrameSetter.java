/*
 * Capture thread for the sender window: it picks a JMF capture device that offers RGB video,
 * realizes a Processor on it and reads frames from the processor's RGB output stream. In each
 * cycle that is neither paused by sleep nor muted by no_send, it turns a frame into an Image,
 * encodes it as JPEG at the set quality, paints a letterboxed preview into the frame's content
 * pane, and passes the bytes, the password and the delay to the owning xFrameGrabber's
 * xMW.sendWebcamImage. The constructor starts the thread. run calls initGrabber first,
 * restartFrameSetter swaps the device and settings while the thread runs, and quit ends the loop
 * and closes the device. initGrabber waits on stateLock until controllerUpdate reports the end of
 * realizing.
 */
package tChat.webcam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Controller;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.util.BufferToImage;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import tChat.client.xError;

/*  Klasse	: 	  xFrameSetter

	Zweck	: 	  Aufnahme und Versenden der Webcam Frames
*/

public class xFrameSetter extends Thread implements ControllerListener
{
	/**
	 * Window that receives the previews; sendImage casts it to xFrameGrabber.
	 */
	JFrame frame=null;
	/**
	 * Polled once per cycle by run and set by Quit, so the loop ends after the current cycle.
	 */
	public boolean quit = false;
	/**
	 * When true, frames are still read but are neither previewed nor sent; xFrameGrabber's show
	 * and hide handlers switch it.
	 */
	boolean no_send = false; 
	
	/**
	 * initGrabber waits on this until controllerUpdate reports that realizing has finished or
	 * failed (realizeFailed).
	 */
	private Object stateLock = new Object();
	private boolean realizeFailed = false;
	/**
	 * First RGB stream of the processor output, read by getImage; stays null if initGrabber finds
	 * none or fails.
	 */
	private PushBufferStream camStream;
	/**
	 * Built from that stream's actual RGBFormat so that its buffers can be turned into Images.
	 */
	private BufferToImage converter;
	Processor deviceProc = null;
	DataSource formattedSource = null;
	
	public boolean running = false;
	public CaptureDeviceInfo aktDevice = null;
	
	/**
	 * JPEG quality handed to the encoder in createJPG and getJPG.
	 */
	public float quality = 0.2f;
	public int akt_x_res = 320;
	public int akt_y_res = 240;
	/**
	 * Pause in ms after every cycle, also sent with each image as the delay.
	 */
	public int sleepTime = 500;
	public String password = "";
	/**
	 * Raised by restartFrameSetter while the device is reopened; run then skips reading frames but
	 * keeps sleeping.
	 */
	boolean sleep = false;
		
	/**
	 * True paints the captured Image itself; false decodes the encoded JPEG bytes and paints those
	 * instead.
	 */
	public boolean highQualityPreview = true;
	
	/**
	 * Shows the byte size of each sent JPEG; sendImage updates it only when it is non-null.
	 */
	JLabel framesizeLabel = null;
	
	/** Konstruktor
	*/		
	public xFrameSetter(JFrame frame, float quality, int akt_x_res, int akt_y_res, String deviceName, String password, int sleepTime)    
	{
        this.akt_x_res = akt_x_res;
        this.akt_y_res = akt_y_res;    
        this.quality   = quality;
        this.password  = password;
        this.sleepTime = sleepTime;
        
        Vector devices = null;
        try
        {
        	// Lists the devices that offer RGB video; on failure devices stays null and an error
        	// message is shown.
        	devices = CaptureDeviceManager.getDeviceList(new VideoFormat("rgb"));
        }
        catch(Exception ex)
		{
		 	xError.run(frame, "Fehler beim Initialisieren der Camliste (keine Webcam verf\u00FCgbar) !");
		 	ex.printStackTrace();			
		} 
        
        // A given name is matched against device names ignoring case, and the first match wins;
        // without a name the first listed device is taken.
        if(deviceName != null)
        {
        	for(int c=0; c<devices.size(); c++)
            {
            	CaptureDeviceInfo tmp = (CaptureDeviceInfo) devices.get(c);
            	if(tmp.getName().compareToIgnoreCase(deviceName) == 0)
            	{
            		this.aktDevice = tmp;
            		break;
            	}
            }
        }
        else
        {
        	try
    		{
    			this.aktDevice = (CaptureDeviceInfo) devices.get(0);
    			this.aktDevice = (CaptureDeviceInfo) CaptureDeviceManager.getDeviceList(new VideoFormat("rgb")).get(0);
    		}
    		catch(Exception ex)
    		{
    		 	xError.run(frame, "Fehler beim Initialisieren der Camliste (keine Webcam verf\u00FCgbar) !");
    		 	ex.printStackTrace();			
    		}        	
        }
        
        this.frame= frame;
        this.quit = false;
        // start runs run on the new thread, which opens aktDevice through initGrabber; if no
        // device was chosen, initGrabber shows its error.
        this.start();
	}		

	/** Beendet den Thread
	  */		
	public void Quit()   
	{
		this.quit = true;
	}
	
	/** Restart Framegrabber
	  */		
	public void restartFrameSetter(String deviceName, int new_x_res, int new_y_res, int new_sleepTime, String password, float quality)   
	{
		// Raising sleep first keeps run from reading camStream while the device is closed and
		// reopened; it is lowered again even when the restart throws.
		this.sleep = true;
        this.akt_x_res = new_x_res;
        this.akt_y_res = new_y_res;    
        this.password  = password;
        this.quality	= quality;
        this.sleepTime = new_sleepTime;  
        
        try
        {
        	closeDevice();
        	Vector devices = null;
            devices = CaptureDeviceManager.getDeviceList(new VideoFormat("rgb"));
            // If no name matches, aktDevice keeps the previous device, which is then reopened with
            // the new settings.
            for(int c=0; c<devices.size(); c++)
            {
            	CaptureDeviceInfo tmp = (CaptureDeviceInfo) devices.get(c);
            	if(tmp.getName().compareToIgnoreCase(deviceName) == 0)
            	{
            		this.aktDevice = tmp;
            		break;
            	}
            }
            initGrabber();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        this.sleep = false;
	}
	
	public void initGrabber() throws Exception
	{
		try
		{			
			this.formattedSource = Manager.createDataSource(aktDevice.getLocator());
				     	
			// Searches for an RGB format whose size equals akt_x_res by akt_y_res; selecteth is
			// reset after each mismatch, so a device offering only 640x480 leaves it null for a
			// 320x240 request.
			int idx 			= -1;
			RGBFormat selecteth = null;
			Format[] supported 	= aktDevice.getFormats();
			Dimension settedDim = new Dimension(this.akt_x_res, this.akt_y_res);
             
			for (int i = 0; i < supported.length; i++) 
			{
				if (supported[i] instanceof RGBFormat) 
				{
					selecteth = (RGBFormat)supported[i];
					if(settedDim.equals(selecteth.getSize()))
						break;
					else
						selecteth = null;
				}
			}			
			
			// The first format control whose setFormat returns non-null keeps the format, and the
			// remaining controls are not touched.
			FormatControl[] fc  = ((CaptureDevice)this.formattedSource).getFormatControls();
			Format fmt          = null;
			for (int i = 0; i < fc.length; i++) 
			{
				if (fc[i] == null) 
					continue;
	
				fmt = fc[i].setFormat(selecteth);
				if (fmt == null) 
					continue;

				break;
			}
			this.formattedSource.connect();
	        
	        this.deviceProc 		= Manager.createProcessor(this.formattedSource);
	        this.deviceProc.addControllerListener(this);
	        // realize is asynchronous. The loop re-checks the state under stateLock after every
	        // wake-up from controllerUpdate, so no notification falls between check and wait.
	        this.realizeFailed = false;
	        this.deviceProc.realize();
	        
			synchronized(stateLock)
			{
				while (this.deviceProc.getState()!=Controller.Realized && !this.realizeFailed)
					stateLock.wait();					
			}	        
			// This throw is caught by the method's own catch below, which shows the connect error.
			if (this.realizeFailed)
				throw new Exception("realize");
	        
			deviceProc.start();
			
			// After start, the output is a push buffer source; only the first RGB stream is kept,
			// and its real format replaces the one requested.
			PushBufferStream[] streams = 
				((PushBufferDataSource)deviceProc.getDataOutput()).getStreams();
			this.camStream = null;
			for (int i = 0; i < streams.length; i++) 
			{
				if (streams[i].getFormat() instanceof RGBFormat) 
				{
					this.camStream = streams[i];
					selecteth = (RGBFormat)streams[i].getFormat();
					converter = new BufferToImage(selecteth);
					break;
				}
			}			
		}
		catch(Exception ex)
        {
         	// Every failure in the setup ends here, leaving camStream as it was, so getImage may
         	// then return null.
         	xError.run(frame, "Fehler beim Initialisieren der Cam (keine Connect m\u00F6glich) !");
        }
	}
	
	/** Prozedur
	  */
	public void run()
	{
        this.running = true;         
        try
        {   
			/* Init. Grabber */
        	
        	initGrabber();
        	                     
          	this.setPriority(MIN_PRIORITY);
          	while(quit == false)
          	{
          		if(this.sleep == false)
          		{
          			Image img = getImage();
          			// Work happens only when a frame arrived and sending is on; otherwise the
          			// cycle just sleeps.
          			if(this.frame != null && img != null && !this.no_send)
	    			{
          				int aktWidth 	= this.frame.getContentPane().getWidth();
	              	  	int aktHeight 	= this.frame.getContentPane().getHeight();
	              	  	int imgWidth    = img.getWidth(null);
	              	  	int imgHeight   = img.getHeight(null);

	              	  	// Same fit as in xFrameGrabber.componentResized: a 340x287 pane and a
	              	  	// 320x240 frame give ratios 1.031 and 1.029, so height wins, and the image
	              	  	// is drawn at 329x247 at x=(340-329)/2=5, y=5.
	              	  	double calcWidth  = aktWidth-10.0;
	              	  	double calcHeight = aktHeight-40.0;
	
	              	  	double ratioWidth   = calcWidth/(double)imgWidth;
	              	  	double ratioHeight  = calcHeight/(double)imgHeight;

	              	  	int fixWidth  = 0;
	              	  	int fixHeight = 0;

	              	  	if(ratioWidth < ratioHeight)
	              	  	{
	              	  	    fixWidth  = (int)((double)imgWidth  * ratioWidth);
	              	  	    fixHeight = (int)((double)imgHeight * ratioWidth);				
	              	  	}
	              	  	else
	              	  	{
	              	  	    fixWidth  = (int)((double)imgWidth  * ratioHeight);
	              	  	    fixHeight = (int)((double)imgHeight * ratioHeight);								
	              	  	}
	
	              	  	// Encoded once per cycle; the same bytes feed the low-quality preview and
	              	  	// sendImage.
	              	  	byte[] arr = createJPG(this.quality, img);
	              	  	try
	              	  	{
	              	  		// Draws straight onto the content pane's Graphics from this thread,
	              	  		// with white painted behind transparent pixels; drawing errors are
	              	  		// ignored and the Graphics is released after each frame.
	              	  		Graphics g = this.frame.getContentPane().getGraphics();
	              	  		if(this.highQualityPreview == true)
	              	  			g.drawImage(img,(aktWidth-fixWidth)/2, 5, fixWidth, fixHeight, Color.WHITE ,null);
	              	  		else
	              	  		{
	              	  			ImageIcon tmp = new ImageIcon(arr);
	              	  			g.drawImage(tmp.getImage(),(aktWidth-fixWidth)/2, 5, fixWidth, fixHeight, Color.WHITE ,null);
	              	  		} 	              	  		
	              	  		g.dispose();
	              	  	} 
	              	  	catch(Exception ima){}
	              	  	
	    				sendImage(this.password, this.sleepTime, arr);
	    			}
          		}
          		// This is the static Thread.sleep, not the sleep field, and it runs in every
          		// cycle, paused or not.
          		this.sleep(this.sleepTime);
          	}
          	// Reached once quit is set; any exception in the loop instead leaves through the
          	// silent catch below.
          	closeDevice();
        }
        catch(Exception ex){}
	}
	/** Sende Image zum Hub und zeige die Framegroesse an
	  */	
	private void sendImage(String pass, int delay, byte[] jpg)
	{
		if(this.framesizeLabel != null)
		{
			try
			{
				this.framesizeLabel.setText("(Framesize: " + jpg.length + " Bytes)");
			}catch(Exception ex){}
		}
		((xFrameGrabber)this.frame).xMW.sendWebcamImage(pass, delay, jpg);	
	}
	
	/** Closed das Steuerelement
	  */	
	public void closeDevice()
	{
		try
		{
			// The processor is closed before the source is disconnected; if the first call throws,
			// for instance while deviceProc is still null, the disconnect is skipped as well.
			this.deviceProc.close();
			this.formattedSource.disconnect();
		}																
		catch(Exception ex)
		{
		}			
	}	
	
	/** Gibt das aktuelle Bild aus der Webcam zurück
	  */	
	public Image getImage() throws Exception			
	{
		Buffer buffer = new Buffer();
		try
		{
			// read fills the buffer with the next frame from the push stream; any failure,
			// including a null camStream or converter, makes the method return null.
			this.camStream.read(buffer);		
			Image img = this.converter.createImage(buffer);
			buffer = null;
			return img;
		}
		catch(Exception e){}
		return null;
	}
	
	/**
	 * Fetches a fresh frame and encodes it the same way as createJPG; returns null when no frame
	 * is available or encoding fails.
	 */
	public byte[] getJPG(float quality)
	{
		try
		{
			JPEGEncodeParam	param	= null;
			BufferedImage bimage 	= null;

	  		ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
			Image img 		 		= getImage();
			int width 		  		= img.getWidth(null);
			int height 		  		= img.getHeight(null);
			bimage	  		  		= new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
					
			bimage.getGraphics().drawImage(img, 0, 0, null);
			
			param = new JPEGEncodeParam();
			param.setQuality(quality);			
			new JPEGCodec().createImageEncoder(bos, param).encode(bimage);
			
			return bos.toByteArray();	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 		    	  				
		return null;		
	}
	
	public byte[] createJPG(float quality, Image img)
	{
		try
		{
			int width 		  		= img.getWidth(null);
			int height 		  		= img.getHeight(null);			
			JPEGEncodeParam	param	= null;
	  		ByteArrayOutputStream bos 	= new ByteArrayOutputStream(10000);
			// The image is copied into a 3-byte BGR BufferedImage for the encoder; 10000 is only
			// the stream's starting capacity, and the stream grows as needed.
			BufferedImage bimage	  		= new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

			bimage.getGraphics().drawImage(img, 0, 0, null);
			
			param = new JPEGEncodeParam();
			param.setQuality(quality);			
			new JPEGCodec().createImageEncoder(bos, param).encode(bimage);
			
			return bos.toByteArray();	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 		    	  				
		return null;		
	}
		
	public void controllerUpdate(ControllerEvent ce) 
	{
		// Only the end of realizing and errors matter; all other controller events are ignored.
		if (ce instanceof RealizeCompleteEvent || ce instanceof ControllerErrorEvent)
		{
			synchronized (stateLock)
			{
				// An error sets realizeFailed, so initGrabber's wait ends even though the state
				// never reaches Realized; notifyAll wakes the waiter in both cases.
				if (ce instanceof ControllerErrorEvent)
					this.realizeFailed = true;
				stateLock.notifyAll();
			}
		}		
	}	
}
