/*
 * Subclass of WritableRaster whose single constructor hands sample model, data buffer, region,
 * translation and parent straight to the superclass, so classes in this package can build rasters.
 */
package tChat.webcam;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Exposes the protected WritableRaster constructor.
 */
class WritableRasterJAI extends WritableRaster {

	protected WritableRasterJAI (
		SampleModel sm,
		DataBuffer db,
		Rectangle aRegion,
		Point sampleModelTranslate,
		WritableRaster parent) 
	{
		super(sm, db, aRegion, sampleModelTranslate, parent);
	}
}
