/*
 * Background thread that, for one chat member, repeatedly paints the newest received webcam image
 * into a viewer window and then asks the viewer's owner for the next image. The thread starts
 * itself in its constructor; aktImage, timestamp, password, sleepTime and pause are public fields
 * read on every pass, and Quit ends the loop after the current sleep.
 */
package tChat.webcam;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import tChat.xMember;

public class xFrameGetter extends Thread {

    xFrameViewer xFrmView = null;
    public volatile boolean quit = false;
    public int sleepTime = 500;
    public String password = "";
    private xMember xM = null;
    public String timestamp = "";
    public volatile Image aktImage = null;

    public boolean pause = false;

    public xFrameGetter(xFrameViewer xFrmView, xMember usr) {
        xM = usr;
        this.xFrmView = xFrmView;
        start();
    }

    public void Quit() {
        quit = true;
    }

    public void run() {
        try {
            setPriority(Thread.MIN_PRIORITY);
            Image im0;
            while (!quit) {
                if (!pause) {
                    if (aktImage != null) {
                        // Copied to a local so that a frame stored by another thread during this
                        // pass cannot mix the sizes of two images.
                        im0 = aktImage;
                        try {
                            int wid = xFrmView.getContentPane().getWidth();
                            int hei = xFrmView.getContentPane().getHeight();
                            int im_wid = im0.getWidth(null);
                            int im_hei = im0.getHeight(null);
                            // The factors leave a 10 px horizontal and 40 px vertical margin, and
                            // the smaller one keeps the aspect ratio: a 650 by 400 pane and a 320
                            // by 240 image give 2.0 and 1.5, so 480 by 360 is drawn at x 85.
                            double v1 = (((double) wid) - 10.0) / ((double) im_wid);
                            double v2 = (((double) hei) - 40.0) / ((double) im_hei);
                            int nwid, nhei;
                            if (v1 < v2) {
                                nwid = (int) (((double) im_wid) * v1);
                                nhei = (int) (((double) im_hei) * v1);
                            } else {
                                nwid = (int) (((double) im_wid) * v2);
                                nhei = (int) (((double) im_hei) * v2);
                            }
                            // paint image
                            Graphics g = xFrmView.getContentPane().getGraphics();
                            g.drawImage(im0, (wid - nwid) / 2, 5, nwid, nhei, Color.WHITE, null);
                            g.dispose();
                        } catch (Exception e) {
                        }
                    }
                    // The next image is requested after painting, passing the stored timestamp and
                    // password; while paused neither happens, but the loop still sleeps.
                    queryWebcamImage();
                }
                sleep(sleepTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void queryWebcamImage() {
        xFrmView.xMW.queryWebcamImage(xM, timestamp, password);
    }

}
