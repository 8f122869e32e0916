/*
 * Modal settings dialog for the webcam sender: it loads device, resolution, quality, frame rate,
 * password and preview flag from the owning grabber's frame setter, lets the user edit them and
 * writes them back. Device entries come from the capture device manager's RGB list, and selecting
 * a device (also done while the list is being filled) runs actionPerformed, which refills the
 * resolution list. OK and Übernehmen apply the values, restarting the frame setter only when
 * device or resolution changed; Cancel, Escape and closing the window apply nothing. While the
 * dialog is open the frame setter holds its size label, which OK, Cancel, Escape and window
 * closing set back to null.
 */
package tChat.webcam;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;

import tChat.Xcp;
import tChat.client.xLinkLabel;
import tChat.client.xTF;

/**
 * The dialog is its own listener for mouse, key, action and window events; only mouseClicked,
 * keyReleased, actionPerformed and windowClosing do any work.
 */
public class xFrameCaptureProps
        extends JDialog
        implements MouseListener,
        KeyListener,
        ActionListener,
        WindowListener {

    xLinkLabel ok = new xLinkLabel("OK");
    xLinkLabel cancel = new xLinkLabel("Abbruch");
    xLinkLabel uebern = new xLinkLabel("Übernehmen");

    JComboBox deviceCombo = new JComboBox();
    JComboBox resCombo = new JComboBox();
    JSlider qualitySlider = new JSlider(0, 100);
    JSlider framerateSlider = new JSlider(0, 100);
    xTF passwordField = new xTF();
    JLabel deviceLabel = new JLabel("Gerät");
    JLabel resLabel = new JLabel("Sendeformat");
    JLabel qualityLabel = new JLabel("Sendequalität");
    JLabel framerateLabel = new JLabel("Geschwindigkeit");
    JLabel passwordLabel = new JLabel("Passwort");
    public JLabel framesizeLabel = new JLabel();
    /**
     * The fields from here down to yres hold the settings as loaded or last applied; OK and
     * Übernehmen compare the chosen device and size with device, xres and yres to decide whether a
     * restart is needed.
     */
    boolean highQualityPreview = true;
    JCheckBox highQualityCheck = new JCheckBox("Vorschau in hoher Qualität anzeigen");
    String password = "";
    int quality = 50;
    int framerate = 20;
    String device = "";
    int xres = 320;
    int yres = 240;
    /**
     * Set by casting the parent frame in the constructor, so the parent passed in must be an
     * xFrameGrabber or construction fails.
     */
    xFrameGrabber xFrmGrb = null;
    /**
     * Capture devices reporting RGB video, read once per dialog and shared by the constructor's
     * device listing and the format lookup in actionPerformed.
     */
    Vector devices = CaptureDeviceManager.getDeviceList(new VideoFormat(VideoFormat.RGB));


    public xFrameCaptureProps(JFrame parent) {
        // The true flag makes the dialog modal, so setVisible(true) at the end of this constructor
        // blocks until the dialog is disposed.
        super(parent, "", true);
        xFrmGrb = (xFrameGrabber) parent;
        setTitle("tChat Webcamkonfiguration");
        getContentPane().setLayout(null);

        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int cwidth = 450;
        int cheight = 310;
        int scrwidth = scr.width;
        int scrheight = scr.height;
        addWindowListener(this);
        // Centres the fixed 450 by 310 dialog on screen, e.g. on a 1920 by 1080 screen it lands at
        // 735, 385.
        setBounds((scrwidth - cwidth) / 2, (scrheight - cheight) / 2, cwidth, cheight);

        Font font = new Font(Xcp.fFamily, Xcp.fStyle, Xcp.fSize);
        Font fontul = new Font(Xcp.fFamily, Font.BOLD | Font.ITALIC, Xcp.fSize);

        // Setze die Schriftart
        ok.setFont(fontul);
        cancel.setFont(fontul);
        uebern.setFont(fontul);
        deviceCombo.setFont(font);
        resCombo.setFont(font);
        qualitySlider.setFont(font);
        framerateSlider.setFont(font);
        passwordField.setFont(font);
        highQualityCheck.setFont(font);
        deviceLabel.setFont(font);
        resLabel.setFont(font);
        qualityLabel.setFont(font);
        framerateLabel.setFont(font);
        passwordLabel.setFont(font);
        framesizeLabel.setFont(font);


        ok.addMouseListener(this);
        ok.addKeyListener(this);
        cancel.addMouseListener(this);
        cancel.addKeyListener(this);
        uebern.addMouseListener(this);
        uebern.addKeyListener(this);
        deviceCombo.addMouseListener(this);
        deviceCombo.addKeyListener(this);
        // The action listener is added before the device list is filled, so the setSelectedIndex
        // calls further down fire actionPerformed and fill the resolution list.
        deviceCombo.addActionListener(this);
        resCombo.addMouseListener(this);
        resCombo.addKeyListener(this);
        qualitySlider.addMouseListener(this);
        qualitySlider.addKeyListener(this);
        framerateSlider.addMouseListener(this);
        framerateSlider.addKeyListener(this);
        passwordField.addMouseListener(this);
        passwordField.addKeyListener(this);
        highQualityCheck.addMouseListener(this);
        highQualityCheck.addKeyListener(this);

        // Standard labels every 50 show 0, 50 and 100 under both sliders.
        qualitySlider.setLabelTable(qualitySlider.createStandardLabels(50));
        qualitySlider.setMajorTickSpacing(50);
        qualitySlider.setMinorTickSpacing(10);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setPaintLabels(true);

        framerateSlider.setLabelTable(framerateSlider.createStandardLabels(50));
        framerateSlider.setMajorTickSpacing(50);
        framerateSlider.setMinorTickSpacing(10);
        framerateSlider.setPaintTicks(true);
        framerateSlider.setPaintLabels(true);

        addKeyListener(this);
        // The three links share a row 67 px above the bottom edge, which is y 243 for the 310 px
        // tall dialog.
        ok.setBounds(20, cheight - 67, 100, 25);
        cancel.setBounds(cwidth - 80, cheight - 67, 100, 25);
        uebern.setBounds((cwidth / 2) - 40, cheight - 67, 100, 25);
        deviceCombo.setBounds(130, 20, 295, 25);
        resCombo.setBounds(130, 50, 295, 25);
        qualitySlider.setBounds(120, 80, 315, 45);
        framerateSlider.setBounds(120, 130, 315, 45);
        passwordField.setBounds(130, 180, 150, 25);
        highQualityCheck.setBounds(20, 210, 250, 25);
        framesizeLabel.setBounds(cwidth - 180, 210, 150, 20);
        deviceLabel.setBounds(20, 20, 120, 20);
        resLabel.setBounds(20, 50, 120, 20);
        qualityLabel.setBounds(20, 80, 120, 20);
        framerateLabel.setBounds(20, 130, 120, 20);
        passwordLabel.setBounds(20, 180, 120, 20);

        getContentPane().add(ok);
        getContentPane().add(cancel);
        getContentPane().add(uebern);
        getContentPane().add(deviceCombo);
        getContentPane().add(resCombo);
        getContentPane().add(qualitySlider);
        getContentPane().add(framerateSlider);
        getContentPane().add(passwordField);
        getContentPane().add(highQualityCheck);
        getContentPane().add(deviceLabel);
        getContentPane().add(resLabel);
        getContentPane().add(qualityLabel);
        getContentPane().add(framerateLabel);
        getContentPane().add(passwordLabel);
        getContentPane().add(framesizeLabel);
        // Any exception in this block, such as a missing current device or a zero sleep time,
        // silently abandons the rest of the loading; the preview box and label hand-off below
        // still run.
        try {
            password = xFrmGrb.xFrmSet.password;
            quality = (int) (xFrmGrb.xFrmSet.quality * 100.0 * 0.5);
            // Shown rate is 10000 divided by the sleep time, the inverse of the OK handler: a
            // sleep time of 500 shows as 20.
            framerate = 10000 / xFrmGrb.xFrmSet.sleepTime;

            device = xFrmGrb.xFrmSet.aktDevice.getName();
            // xres and yres must be set before the device loop, because selecting a device runs
            // actionPerformed, which preselects the resolution matching them.
            xres = xFrmGrb.xFrmSet.akt_x_res;
            yres = xFrmGrb.xFrmSet.akt_y_res;

            qualitySlider.setValue(quality);
            framerateSlider.setValue(framerate);
            passwordField.setText(password);

            // cnt counts only entries actually inserted, so combo indexes stay contiguous when
            // devices are left out.
            int cnt = 0;
            for (int di = 0; di < devices.size(); di++) {
                CaptureDeviceInfo di_v = (CaptureDeviceInfo) devices.get(di);
                // The device currently in use is listed without being opened.
                if (xFrmGrb.xFrmSet.aktDevice.getName().compareToIgnoreCase(di_v.getName()) == 0) {
                    deviceCombo.insertItemAt(di_v.getName(), cnt);
                    if (di_v.getName().compareToIgnoreCase(device) == 0) {
                        deviceCombo.setSelectedIndex(cnt);
                    }
                    cnt++;
                } else {
                    // only list devices that can actually be opened
                    try {
                        // Other devices are probed by creating a data source and disconnecting it
                        // at once; any exception leaves that device out of the list.
                        DataSource datasrc = Manager.createDataSource(di_v.getLocator());
                        datasrc.disconnect();
                        deviceCombo.insertItemAt(di_v.getName(), cnt);
                        if (di_v.getName().compareToIgnoreCase(device) == 0) {
                            deviceCombo.setSelectedIndex(cnt);
                        }
                        cnt++;
                    } catch (Exception e) {
                    }
                }
                // Assigned inside the loop, so with an empty device list the preview flag keeps
                // its default of true.
                highQualityPreview = xFrmGrb.xFrmSet.highQualityPreview;
            } // for di
            // Slider value is quality times 200, the inverse of the OK handler's division by 200:
            // a stored quality of 0.25 shows as 50.
            qualitySlider.setValue((int) (xFrmGrb.xFrmSet.quality * 100.0 * 2.0));
            framerateSlider.setValue(10000 / xFrmGrb.xFrmSet.sleepTime);
        } catch (Exception e) {
        }
        highQualityCheck.setSelected(highQualityPreview);
        // Lets the frame setter show the current frame size in this dialog; the label is handed
        // back by setting it to null on every path that closes the dialog.
        xFrmGrb.xFrmSet.framesizeLabel = framesizeLabel;

        setResizable(false);
        setColors();
        // Blocks here until the modal dialog is disposed.
        setVisible(true);
        toFront();
    }

    /**
     * Returns only after the dialog has closed, because the constructor shows it modally.
     */
    public static void run(JFrame parent) {
        new xFrameCaptureProps(parent);
    }

    /**
     * Uses the current colour scheme's background; any exception, such as a missing scheme, leaves
     * the default colours.
     */
    void setColors() {
        try {
            getContentPane().setBackground(Xcp.aktColScheme.backgroundColor);
            setBackground(Xcp.aktColScheme.backgroundColor);
            deviceCombo.setBackground(Xcp.aktColScheme.backgroundColor);
            resCombo.setBackground(Xcp.aktColScheme.backgroundColor);
            qualitySlider.setBackground(Xcp.aktColScheme.backgroundColor);
            framerateSlider.setBackground(Xcp.aktColScheme.backgroundColor);
            highQualityCheck.setBackground(Xcp.aktColScheme.backgroundColor);
        } catch (Exception e) {
        }
    }

    public final void keyPressed(KeyEvent e) {
    }

    /**
     * Escape closes the dialog without applying anything, the same as the cancel link.
     */
    public final void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                xFrmGrb.xFrmSet.framesizeLabel = null;
                e.consume();
                dispose();
                break;
        }
    }

    public final void keyTyped(KeyEvent e) {
    }

    /**
     * Acts only on the three links; clicks on the other components registered with this listener
     * do nothing.
     */
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            // The label is detached before the dialog is disposed.
            xFrmGrb.xFrmSet.framesizeLabel = null;
            int rate = 10000;
            try {
                // A slider value of 0 makes the division throw; the exception is swallowed and
                // rate stays 10000. A value of 20 gives 500.
                rate = 10000 / framerateSlider.getValue();
            } catch (Exception exc) {
            }
            // Slider 0 to 100 maps to quality 0 to 0.5, floored at 0.1: slider 10 gives 0.05,
            // which is raised to 0.1.
            float qual = ((float) qualitySlider.getValue()) / 200.0f;
            if (qual < 0.1f) qual = 0.1f;
            String pwd = passwordField.getText();
            if (pwd == null) pwd = "";
            if (pwd.length() > 0) {
                xFrmGrb.xMW.publishWebcamStatus(2, xFrmGrb.xMW.member.cID);   // publish webcam icon with password
            } else {
                xFrmGrb.xMW.publishWebcamStatus(1, xFrmGrb.xMW.member.cID);   // publish webcam icon without password
            }
            String dev = (String) deviceCombo.getSelectedItem();
            RGBFormat rgbf = (RGBFormat) resCombo.getSelectedItem();
            Dimension dim = rgbf.getSize();
            int dim_x = (int) dim.getWidth();
            int dim_y = (int) dim.getHeight();
            // getSelectedObjects returns null exactly when the box is unchecked.
            boolean hqp = highQualityCheck.getSelectedObjects() != null;
            xFrmGrb.xFrmSet.highQualityPreview = hqp;
            // A device or resolution change restarts the frame setter with all values; otherwise
            // quality, sleep time and password are changed on the running setter.
            if ((xres != dim_x) || (yres != dim_y) || (dev.compareToIgnoreCase(device) != 0)) {
                xFrmGrb.xFrmSet.restartFrameSetter(dev, dim_x, dim_y, rate, pwd, qual);
                // Repaints the grabber window straight after the restart.
                xFrmGrb.paint(xFrmGrb.getGraphics());
            } else {
                xFrmGrb.xFrmSet.quality = qual;
                xFrmGrb.xFrmSet.sleepTime = rate;
                xFrmGrb.xFrmSet.password = pwd;
            }
            e.consume();
            dispose();
        } else if (source == uebern) {
            int rate = 10000;
            try {
                rate = 10000 / framerateSlider.getValue();
            } catch (Exception exc) {
            }
            float qual = ((float) qualitySlider.getValue()) / 200.0f;
            if (qual < 0.1f) qual = 0.1f;
            String pwd = passwordField.getText();
            if (password == null) password = "";
            if (pwd.length() > 0) {
                xFrmGrb.xMW.publishWebcamStatus(2, xFrmGrb.xMW.member.cID);   // publish webcam icon
            } else {
                xFrmGrb.xMW.publishWebcamStatus(1, xFrmGrb.xMW.member.cID);   // publish webcam icon
            }
            String dev = (String) deviceCombo.getSelectedItem();
            RGBFormat rgbf = (RGBFormat) resCombo.getSelectedItem();
            Dimension dim = rgbf.getSize();
            int dim_x = (int) dim.getWidth();
            int dim_y = (int) dim.getHeight();
            if ((xres != dim_x) || (yres != dim_y) || (dev.compareToIgnoreCase(device) != 0)) {
                xFrmGrb.xFrmSet.restartFrameSetter(dev, dim_x, dim_y, rate, pwd, qual);
            } else {
                xFrmGrb.xFrmSet.quality = qual;
                xFrmGrb.xFrmSet.sleepTime = rate;
                xFrmGrb.xFrmSet.password = pwd;
            }
            boolean hqp = highQualityCheck.getSelectedObjects() != null;
            xFrmGrb.xFrmSet.highQualityPreview = hqp;
            // Refreshes the loaded-value fields so a later OK or Übernehmen compares against what
            // was just applied, not against the values read when the dialog opened.
            quality = (int) (xFrmGrb.xFrmSet.quality * 100.0 * 0.5);
            framerate = 10000 / xFrmGrb.xFrmSet.sleepTime;
            password = pwd;
            device = dev;
            xres = dim_x;
            yres = dim_y;
            highQualityPreview = hqp;
            e.consume();
            xFrmGrb.paint(xFrmGrb.getGraphics());
        } else {
            // Cancel only detaches the label and closes; no setting is written.
            if (source == cancel) {
                xFrmGrb.xFrmSet.framesizeLabel = null;
                e.consume();
                dispose();
            }
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * Rebuilds the resolution list for the selected device, whether chosen by the user or by
     * setSelectedIndex in the constructor.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == deviceCombo) {
            try {
                String devs = (String) deviceCombo.getSelectedItem();
                boolean resFound = false;
                for (int di = 0; di < devices.size(); di++) {
                    CaptureDeviceInfo di_v = (CaptureDeviceInfo) devices.get(di);
                    // Names are matched case-insensitively against the list read at construction,
                    // and the break means only the first match is used.
                    if (di_v.getName().compareToIgnoreCase(devs) == 0) {
                        // assign format
                        Format[] ff = di_v.getFormats();
                        resCombo.removeAllItems();
                        int cnt2 = 0;
                        for (int fi = 0; fi < ff.length; fi++) {
                            // Only RGBFormat entries are offered, since both apply handlers cast
                            // the selected resolution to RGBFormat.
                            if (ff[fi] instanceof RGBFormat) {
                                RGBFormat rf = (RGBFormat) ff[fi];
                                Dimension dd = rf.getSize();
                                resCombo.insertItemAt(rf, cnt2);
                                // Preselects the format whose size equals xres by yres; when
                                // several match, each call reselects, so the last match wins.
                                if ((xres == (int) dd.getWidth()) && (yres == (int) dd.getHeight())) {
                                    resCombo.setSelectedIndex(cnt2);
                                    resFound = true;
                                }
                                cnt2++;
                            } // if videoformat
                        } // for fi
                        // Falls back to the first format; on a device with no RGB formats the list
                        // is empty, this throws, and the exception is swallowed, leaving no
                        // resolution selected.
                        if (!resFound) {
                            resCombo.setSelectedIndex(0);
                        }
                        break;
                    }
                }
            } catch (Exception ei) {
            }
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing through the window frame discards changes and only detaches the size label.
     */
    public void windowClosing(WindowEvent e) {
        try {
            xFrmGrb.xFrmSet.framesizeLabel = null;
        } catch (Exception exc) {
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowStateChanged(WindowEvent e) {
    }

}
