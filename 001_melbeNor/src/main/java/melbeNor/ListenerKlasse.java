package melbeNor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener des Installationsfensters: Start installiert, Beenden und das Schliessen des Fensters
 * beenden das Programm.
 */
public class ListenerKlasse extends WindowAdapter implements ActionListener
{
	melbeNor_2 frame;

	public ListenerKlasse(melbeNor_2 frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == frame.startButton)
			frame.actionInstall();
		else if (e.getSource() == frame.endButton)
			System.exit(0);
	}

	public void windowClosing(WindowEvent e)
	{
		System.exit(0);
	}
}
