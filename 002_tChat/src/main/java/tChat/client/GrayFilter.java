package tChat.client;

import java.awt.image.RGBImageFilter;

/*
 * Bildfilter fuer den gedrueckten Applet-Knopf: rechnet jedes Pixel in ein helles Grau um
 */

public class GrayFilter extends RGBImageFilter {

    public GrayFilter() {
	canFilterIndexColorModel = true;
    }

    public int filterRGB(int x,int y,int rgb) {
	int r = (rgb >> 16) & 0xff;
	int g = (rgb >> 8) & 0xff;
	int b = rgb & 0xff;
	/* Helligkeit, dann zur Haelfte zum Weiss hin aufhellen */
	int gray = (r * 30 + g * 59 + b * 11) / 100;
	gray = 255 - ((255 - gray) / 2);
	return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | gray;
    }
}
