/*
 * Base for tiled RenderedImage classes: subclasses set the protected geometry and model fields and
 * supply getTile, and the tile grid is derived here from those fields. getData makes a raster with
 * the requested bounds and copyData fills it by pasting each overlapping tile, so every pixel read
 * comes down to getTile calls.
 */
package tChat.webcam;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/*  Klasse	: 	  SimpleRenderedImage

	Zweck	: 	  Grundlage fuer gekachelte Bilder: Unterklassen setzen die Felder und liefern getTile,
				  alles andere (Kachelraster, getData, copyData) wird hier daraus berechnet
*/

public abstract class SimpleRenderedImage implements RenderedImage
{
	protected int minX;
	protected int minY;
	protected int width;
	protected int height;
	protected int tileWidth;
	protected int tileHeight;
	protected int tileGridXOffset = 0;
	protected int tileGridYOffset = 0;
	protected SampleModel sampleModel = null;
	protected ColorModel colorModel = null;

	public abstract Raster getTile(int tileX, int tileY);

	public Vector getSources() { return null; }
	public Object getProperty(String name) { return Image.UndefinedProperty; }
	public String[] getPropertyNames() { return null; }
	public ColorModel getColorModel() { return colorModel; }
	public SampleModel getSampleModel() { return sampleModel; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getMinX() { return minX; }
	public int getMinY() { return minY; }
	public int getTileWidth() { return tileWidth; }
	public int getTileHeight() { return tileHeight; }
	public int getTileGridXOffset() { return tileGridXOffset; }
	public int getTileGridYOffset() { return tileGridYOffset; }
	public int getMinTileX() { return tileX(minX); }
	public int getMinTileY() { return tileY(minY); }
	/**
	 * Counts tiles from the one holding the first column to the one holding the last: minX 0,
	 * width 100, tileWidth 32 gives tiles 0..3, so 4.
	 */
	public int getNumXTiles() { return tileX(minX + width - 1) - getMinTileX() + 1; }
	public int getNumYTiles() { return tileY(minY + height - 1) - getMinTileY() + 1; }

	/** Kachelspalte, in der die Bildspalte x liegt (abgerundet, auch links vom Ursprung) */
	int tileX(int x) { return (int) Math.floor((x - tileGridXOffset) / (double) tileWidth); }
	/**
	 * Example for floor: y -1 with tileHeight 32 gives -0.03125, floored to tile -1, where int
	 * division would give tile 0.
	 */
	int tileY(int y) { return (int) Math.floor((y - tileGridYOffset) / (double) tileHeight); }

	public Raster getData()
	{
		return getData(new Rectangle(minX, minY, width, height));
	}

	public Raster getData(Rectangle rect)
	{
		// The raster takes rect's size and origin and a sample model compatible with the image's,
		// so tile rasters can be pasted into it with setRect.
		WritableRaster dst = Raster.createWritableRaster(
			sampleModel.createCompatibleSampleModel(rect.width, rect.height), new Point(rect.x, rect.y));
		return copyData(dst);
	}

	public WritableRaster copyData(WritableRaster dst)
	{
		if (dst == null)
			dst = (WritableRaster) getData();
		// Only the overlap of the target with the image is filled; a target wholly outside comes
		// back unchanged.
		Rectangle r = dst.getBounds().intersection(new Rectangle(minX, minY, width, height));
		if (r.isEmpty())
			return dst;
		// setRect kopiert nur den Teil jeder Kachel, der im Ziel liegt
		for (int ty = tileY(r.y); ty <= tileY(r.y + r.height - 1); ty++)
			for (int tx = tileX(r.x); tx <= tileX(r.x + r.width - 1); tx++)
				dst.setRect(getTile(tx, ty));
		return dst;
	}
}
