package melbeNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tChat.xReplaceString;

/**
 * Entpacken des Installationsarchivs. Tok (Ersetzen aller Vorkommen) erbt die Klasse von
 * tChat.xReplaceString.
 */
public class unzipIt extends xReplaceString
{
	// Anzahl der Eintraege (Dateien und Ordner) im Archiv
	static int getEntries(String zip) throws Exception
	{
		ZipFile zf = new ZipFile(zip);
		int n = zf.size();
		zf.close();
		return n;
	}

	// Archiv samt Ordnern nach dir entpacken; nach jedem Eintrag meldet rp den Fortschritt
	static void unZip(melbeNor_2 frame, String zip, String dir) throws Exception
	{
		ZipFile zf = new ZipFile(zip);
		int count = 0;
		byte[] buf = new byte[8192];
		for (Enumeration e = zf.entries(); e.hasMoreElements();)
		{
			ZipEntry ze = (ZipEntry)e.nextElement();
			File f = new File(dir, ze.getName());
			if (ze.isDirectory())
				f.mkdirs();
			else
			{
				f.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(ze);
				FileOutputStream out = new FileOutputStream(f);
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				out.close();
				in.close();
			}
			frame.rp(++count);
		}
		zf.close();
	}
}
