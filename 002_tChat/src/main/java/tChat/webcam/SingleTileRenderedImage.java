package tChat.webcam;

import java.awt.image.ColorModel;
import java.awt.image.Raster;

/**
 * Presents one Raster as a complete RenderedImage whose single tile covers the whole image.
 */
public class SingleTileRenderedImage extends SimpleRenderedImage 
{
    /** The raster containing the data. */
    Raster ras;

    /**
     * Creates an instance from a Raster and a ColorModel.
     *
     * @param ras The source Raster.
     * @param cm The ColorModel.
     */
    public SingleTileRenderedImage(Raster ras, ColorModel cm) {
        this.ras = ras;
        this.minX = ras.getMinX();
        this.minY = ras.getMinY();
        this.width = ras.getWidth();
        this.height = ras.getHeight();
        // The tile grid starts at the raster origin and the tile is as large as the image, so tile
        // (0, 0) is the only tile.
        this.tileGridXOffset = this.minX;
        this.tileGridYOffset = this.minY;
        this.tileWidth = this.width;
        this.tileHeight = this.height;
        this.sampleModel = ras.getSampleModel();
        this.colorModel = cm;
    }

    /**
     * Return (x, y) Tile.  Only (0, 0) exists; any other index
     * throws an IllegalArgumentException.
     *
     * @param x The X index of the requested tile in the tile array.
     * @param y The Y index of the requested tile in the tile array.
     */
    public Raster getTile(int x, int y) {
        if (x == 0 && y == 0) {
            return ras;
        } else {
            throw new IllegalArgumentException("SingleTileRenderedImage0");
        }
    }
}
