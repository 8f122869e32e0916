/*
 * Encodes webcam images as JPEG through javax.imageio. createImageEncoder binds an output stream
 * and an optional JPEGEncodeParam, and each encode call takes the first registered JPEG writer,
 * applies the quality and writes one image.
 */
package tChat.webcam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/*  Klasse	: 	  JPEGCodec

	Zweck	: 	  Kodiert Webcam Bilder als JPEG (die Arbeit macht javax.imageio)
*/

public class JPEGCodec
{
	public ImageEncoder createImageEncoder(OutputStream out, JPEGEncodeParam param)
	{
		return new ImageEncoder(out, param);
	}

	public static class ImageEncoder
	{
		OutputStream out;
		JPEGEncodeParam param;

		ImageEncoder(OutputStream out, JPEGEncodeParam param)
		{
			this.out = out;
			this.param = param;
		}

		/** Schreibt das Bild mit der Qualitaet aus param als JPEG in den Stream */
		public void encode(RenderedImage img) throws IOException
		{
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			try
			{
				ImageWriteParam iwp = writer.getDefaultWriteParam();
				// Without param the writer's default compression stays; otherwise quality is
				// clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.
				if (param != null)
				{
					iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					iwp.setCompressionQuality(Math.max(0f, Math.min(1f, param.quality)));
				}
				writer.setOutput(ios);
				writer.write(null, new IIOImage(img, null, null), iwp);
			}
			finally
			{
				// Runs even when writing throws, so on each call the writer is released and the
				// image stream closed.
				writer.dispose();
				ios.close();
			}
		}
	}
}
