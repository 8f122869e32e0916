/*
 * STAND-IN for a webcam device. This machine has no camera, so this JMF capture device takes its
 * place: a CaptureDevice/PushBufferDataSource under the locator "stubcam://0" that delivers
 * 320x240 RGB frames (a moving colour pattern) about 15 times a second. register() announces it
 * to JMF (protocol prefix "tChat.stubs" with the PackageManager, device with the
 * CaptureDeviceManager) for this JVM only; the applet host stand-in calls it when it starts.
 */
package tChat.stubs.media.protocol.stubcam;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource implements CaptureDevice
{
	public static final String NAME = "tChat Stand-in Webcam";
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	/** 24 Bit, Bytes B G R wie bei echten Webcams; VideoFormat("rgb") passt nur auf byte[]-Formate. */
	static final RGBFormat FORMAT = new RGBFormat(new Dimension(WIDTH, HEIGHT), WIDTH * HEIGHT * 3,
		Format.byteArray, 15f, 24, 3, 2, 1, 3, WIDTH * 3, Format.FALSE, Format.NOT_SPECIFIED);

	/** Meldet Protokoll-Praefix und Geraet bei JMF an (nur fuer diese JVM, nichts wird gespeichert). */
	public static synchronized void register()
	{
		Vector prefixes = PackageManager.getProtocolPrefixList();
		if (!prefixes.contains("tChat.stubs"))
		{
			prefixes.addElement("tChat.stubs");
			PackageManager.setProtocolPrefixList(prefixes);
		}
		if (CaptureDeviceManager.getDevice(NAME) == null)
			CaptureDeviceManager.addDevice(info());
	}

	static CaptureDeviceInfo info()
	{
		return new CaptureDeviceInfo(NAME, new MediaLocator("stubcam://0"), new Format[] { FORMAT });
	}

	private final Stream stream = new Stream();
	private final FormatControl control = new FormatControl()
	{
		public Format getFormat() { return FORMAT; }
		public Format setFormat(Format f) { return (f == null || f.matches(FORMAT)) ? FORMAT : null; }
		public Format[] getSupportedFormats() { return new Format[] { FORMAT }; }
		public boolean isEnabled() { return true; }
		public void setEnabled(boolean b) {}
		public Component getControlComponent() { return null; }
	};

	public CaptureDeviceInfo getCaptureDeviceInfo() { return info(); }
	public FormatControl[] getFormatControls() { return new FormatControl[] { control }; }
	public PushBufferStream[] getStreams() { return new PushBufferStream[] { stream }; }
	public String getContentType() { return ContentDescriptor.RAW; }
	public void connect() throws IOException {}
	public void disconnect() { stream.running = false; }
	public void start() throws IOException { stream.begin(); }
	public void stop() throws IOException { stream.running = false; }
	public Object getControl(String type) { return type.equals(FormatControl.class.getName()) ? control : null; }
	public Object[] getControls() { return new Object[] { control }; }
	public Time getDuration() { return DURATION_UNKNOWN; }

	/** Liefert die Bilder: ein eigener Thread meldet jedes neue Bild dem TransferHandler. */
	static class Stream implements PushBufferStream, Runnable
	{
		volatile boolean running = false;
		BufferTransferHandler handler;
		long frameNo = 0;

		synchronized void begin()
		{
			if (running) return;
			running = true;
			Thread t = new Thread(this, "stubcam");
			t.setDaemon(true);
			t.start();
		}

		public void run()
		{
			while (running)
			{
				BufferTransferHandler h = handler;
				if (h != null) h.transferData(this);
				try { Thread.sleep(66); } catch (InterruptedException e) { return; }
			}
		}

		public synchronized void read(Buffer buf) throws IOException
		{
			byte[] data = (buf.getData() instanceof byte[] && ((byte[]) buf.getData()).length >= WIDTH * HEIGHT * 3)
				? (byte[]) buf.getData() : new byte[WIDTH * HEIGHT * 3];
			// Farbverlauf, der von Bild zu Bild wandert, und ein weisses Quadrat, das waagrecht laeuft;
			// wie bei einer Kamera unterscheidet sich jedes gelieferte Bild vom vorigen
			long n = frameNo;
			int t = (int) (n % 65536) * 3;
			int sq = (int) (n * 8 % (WIDTH - 40));
			for (int y = 0, i = 0; y < HEIGHT; y++)
				for (int x = 0; x < WIDTH; x++, i += 3)
				{
					boolean white = x >= sq && x < sq + 40 && y >= 100 && y < 140;
					data[i] = (byte) (white ? 255 : t * 3);
					data[i + 1] = (byte) (white ? 255 : y + t);
					data[i + 2] = (byte) (white ? 255 : x + t);
				}
			buf.setData(data);
			buf.setOffset(0);
			buf.setLength(WIDTH * HEIGHT * 3);
			buf.setFormat(FORMAT);
			buf.setSequenceNumber(frameNo++);
			buf.setTimeStamp(System.nanoTime());
			buf.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_SYSTEM_TIME | Buffer.FLAG_LIVE_DATA);
		}

		public Format getFormat() { return FORMAT; }
		public void setTransferHandler(BufferTransferHandler h) { handler = h; }
		public ContentDescriptor getContentDescriptor() { return new ContentDescriptor(ContentDescriptor.RAW); }
		public long getContentLength() { return LENGTH_UNKNOWN; }
		public boolean endOfStream() { return false; }
		public Object[] getControls() { return new Object[0]; }
		public Object getControl(String type) { return null; }
	}
}
