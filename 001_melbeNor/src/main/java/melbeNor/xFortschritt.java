/*
 * Progress bar fixed to the range 0 to 100 that paints its value as a percentage string.
 */
package melbeNor;

import javax.swing.JProgressBar;

/**
 * Fortschrittsbalken der Installation (0 bis 100 Prozent).
 */
public class xFortschritt extends JProgressBar
{
	public xFortschritt()
	{
		super(0, 100);
		setStringPainted(true);
	}

	public void setPercent(int percent)
	{
		setValue(percent);
	}
}
