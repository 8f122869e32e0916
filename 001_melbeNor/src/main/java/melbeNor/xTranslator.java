/*
 * Supplies the installer's texts and default values as a ListResourceBundle, which reads the key
 * and value rows through getContents.
 */
package melbeNor;

import java.util.ListResourceBundle;

/**
 * Texte des Installationsprogramms.
 */
public class xTranslator extends ListResourceBundle
{
	/**
	 * Each row is a key and its string; ListResourceBundle throws NullPointerException for a null
	 * key or value when it loads them.
	 */
	static final Object[][] contents =
	{
		// Hintergrundbild, relativ zum Installationsordner; fehlt es, bleibt der Hintergrund leer
		{"INSTALLER_GIF",             "install.gif"},
		{"INSTALLER_START",           "Start"},
		{"INSTALLER_QUIT",            "Beenden"},
		{"INSTALLER_HOSTNAME",        "Unter welchem Namen ist dieser Rechner im Netz bekannt?"},
		{"INSTALLER_BROWSERHOME",     "Welcher Browser soll gestartet werden?"},
		{"INSTALLER_DIR",             "In welches Verzeichnis soll tChat installiert werden?"},
		{"INSTALLER_JAVADIR",         "Wo ist das Java SDK installiert?"},
		{"INSTALLER_EXPLORER_WIN_DEF","C:/Programme/Internet Explorer/iexplore.exe"},
		{"INSTALLER_ENDS",            "Die Installation ist beendet."}
	};

	protected Object[][] getContents()
	{
		return contents;
	}
}
