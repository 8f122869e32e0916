/*
 * Encodes test images with JPEGCodec and reads them back with ImageIO to check size, colours, and
 * that lower quality gives fewer bytes. encode is the shared path into the codec. halves draws a
 * 320x240 image with a red left half, a blue right half and coloured lines in the top rows.
 * assertColour compares with a tolerance that absorbs JPEG loss.
 */
package tChat.webcam;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** JPEG coding as xFrameSetter.createJPG/getJPG call it, and SingleTileRenderedImage as its input. */
public class JPEGCodecTest
{
	/**
	 * Sets the quality on a JPEGEncodeParam and writes the encoded image into memory.
	 */
	static byte[] encode(RenderedImage img, float quality) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		JPEGEncodeParam param = new JPEGEncodeParam();
		param.setQuality(quality);
		new JPEGCodec().createImageEncoder(bos, param).encode(img);
		return bos.toByteArray();
	}

	static BufferedImage halves(int type)
	{
		BufferedImage img = new BufferedImage(320, 240, type);
		Graphics g = img.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 160, 240);
		g.setColor(Color.BLUE);
		g.fillRect(160, 0, 160, 240);
		// i runs 0, 3, …, 99, giving 34 lines, each from (0, i) to (319, 99 - i), so they stay
		// within rows 0 to 99 and the probe points at y = 200 see flat red or blue.
		for (int i = 0; i < 100; i += 3)
		{
			g.setColor(new Color(i * 2, 255 - i, i));
			g.drawLine(0, i, 319, 99 - i);
		}
		return img;
	}

	static void assertColour(int expected, int actual)
	{
		Color e = new Color(expected), a = new Color(actual);
		// Each channel must be within 39 of the expected value.
		assertTrue(e + " vs " + a, Math.abs(e.getRed() - a.getRed()) < 40
			&& Math.abs(e.getGreen() - a.getGreen()) < 40 && Math.abs(e.getBlue() - a.getBlue()) < 40);
	}

	@Test
	public void encodedFrameDecodesAtSizeAndQualityCountsAsSet() throws Exception
	{
		BufferedImage src = halves(BufferedImage.TYPE_3BYTE_BGR);
		byte[] low = encode(src, 0.1f), high = encode(src, 0.9f);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(high));
		assertEquals(320, back.getWidth());
		assertEquals(240, back.getHeight());
		assertColour(0xFF0000, back.getRGB(20, 200));
		assertColour(0x0000FF, back.getRGB(300, 200));
		// The same picture at quality 0.1 must come out smaller than at 0.9.
		assertTrue(low.length + " < " + high.length, low.length < high.length);
	}

	@Test
	public void singleTileImageEncodesItsRasterAndHasOnlyTileZero() throws Exception
	{
		BufferedImage src = halves(BufferedImage.TYPE_INT_RGB);
		// Wraps the raster and colour model of an INT_RGB image.
		SingleTileRenderedImage img = new SingleTileRenderedImage(src.getRaster(), src.getColorModel());
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(encode(img, 0.9f)));
		assertEquals(320, back.getWidth());
		assertEquals(240, back.getHeight());
		assertColour(0xFF0000, back.getRGB(20, 200));
		assertColour(0x0000FF, back.getRGB(300, 200));
		// getData for the rectangle at (200, 5) keeps image coordinates, so getDataElements(200,
		// 5) reads that same pixel, which lies in the line area.
		assertEquals(src.getRGB(200, 5),
			src.getColorModel().getRGB(img.getData(new java.awt.Rectangle(200, 5, 3, 3)).getDataElements(200, 5, null)));
		try
		{
			// Any tile index other than (0, 0) must throw IllegalArgumentException.
			img.getTile(1, 0);
			fail("only tile (0, 0) exists");
		}
		catch (IllegalArgumentException expected) {}
	}
}
