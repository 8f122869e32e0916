package tChat.server;

import java.awt.Color;

/*****************************************************************
 * public class xColors<br>
 * Klasse xColors<br>
 * 
 * Statische Methoden zur Erzeugung von Hex-Strings<br>
 ******************************************************************/
public class xColors 
{
	/**
	 * Liefert einen #-Hexcode String mit sechs Stellen oder den Namen
	 * einer Standard-Java-Farbe zurueck<br>
	 *
	 * @param cr - float Rotanteil
	 * @param cg - float Gruenanteil
	 * @param cb - float Blauanteil
	 * @return String Hexcode String
	 */
	public static final String getColorString(float cr, float cg, float cb)
	{
		// Each component must lie between 0.0 and 1.0, otherwise the Color constructor throws
		// IllegalArgumentException.
		return getColorString(new Color(cr,cg,cb));
	}
	
	/**
	 * Liefert einen #-Hexcode String mit sechs Stellen zurueck<br>
	 * 
	 * @param cr - float Rotanteil
	 * @param cg - float Gruenanteil
	 * @param cb - float Blauanteil
	 * @return String Hexcode String
	 */
	public static final String getColorStringRGB(float cr, float cg, float cb)
	{
		return getColorStringRGB(new Color(cr,cg,cb));
	}
	
	/**
	 * Wandelt eine dezimale Farbangabe in einen Hexcode (oder Literal) um<br>
	 *
	 * @param col - Farbe
	 */
	public static final String getColorString(Color col)
	{
		// Returns the lowercase name when the red, green and blue values match one of eleven
		// java.awt.Color constants. Alpha is ignored.
		if(col != null)
		{
			int iCr = col.getRed();
			int iCg = col.getGreen();
			int iCb = col.getBlue();
		
			if(Color.white.getRed() == iCr && Color.white.getGreen() == iCg && Color.white.getBlue() == iCb)
			{
				return "white";
			}
			else if(Color.black.getRed() == iCr && Color.black.getGreen() == iCg && Color.black.getBlue() == iCb)
			{
				return "black";
			}
			else if(Color.blue.getRed() == iCr && Color.blue.getGreen() == iCg && Color.blue.getBlue() == iCb)
			{
				return "blue";
			}
			else if(Color.cyan.getRed() == iCr && Color.cyan.getGreen() == iCg && Color.cyan.getBlue() == iCb)
			{
				return "cyan";
			}
			else if(Color.gray.getRed() == iCr && Color.gray.getGreen() == iCg && Color.gray.getBlue() == iCb)
			{
				return "gray";
			}
			else if(Color.green.getRed() == iCr && Color.green.getGreen() == iCg && Color.green.getBlue() == iCb)
			{
				return "green";
			}
			else if(Color.magenta.getRed() == iCr && Color.magenta.getGreen() == iCg && Color.magenta.getBlue() == iCb)
			{
				return "magenta";
			}
			else if(Color.orange.getRed() == iCr && Color.orange.getGreen() == iCg && Color.orange.getBlue() == iCb)
			{
				return "orange";
			}
			else if(Color.pink.getRed() == iCr && Color.pink.getGreen() == iCg && Color.pink.getBlue() == iCb)
			{
				return "pink";
			}
			else if(Color.red.getRed() == iCr && Color.red.getGreen() == iCg && Color.red.getBlue() == iCb)
			{
				return "red";
			}
			else if(Color.yellow.getRed() == iCr && Color.yellow.getGreen() == iCg && Color.yellow.getBlue() == iCb)
			{
				return "yellow";
			}
			else
			{
				// toHexString gives a single digit below 16, so each part is padded to two digits.
				// For example, (5,200,255) becomes "#05c8ff".
				String r = Integer.toHexString(iCr);
				String g = Integer.toHexString(iCg);
				String b = Integer.toHexString(iCb);
	
				while(r.length() < 2)
				{
					r = "0" + r;
				}
	
				while(g.length() < 2)
				{
					g = "0" + g;
				}
		
				while(b.length() < 2)
				{
					b = "0" + b;
				}
		
				return "#" + r + g + b;
			}
		}
		
		// A null color gives null.
		return null;
	}
	
	/**
	 * Wandelt eine dezimale Farbangabe in einen #-Hexcode um<br>
	 *
	 * @param col - Farbe
	 * @return String Hexcode String
	 */
	public static final String getColorStringRGB(Color col)
	{
		// Unlike getColorString, this never returns a name; white gives "#ffffff".
		if(col != null)
		{
			int iCr = col.getRed();
			int iCg = col.getGreen();
			int iCb = col.getBlue();		
	
			String r = Integer.toHexString(iCr);
			String g = Integer.toHexString(iCg);
			String b = Integer.toHexString(iCb);
	
			while (r.length() < 2)
			{
				r = "0" + r;
			}
	
			while (g.length() < 2)
			{
				g = "0" + g;
			}
		
			while (b.length() < 2)
			{
				b = "0" + b;
			}
			
			return "#" + r + g + b;
		}
	
		return null;
	}
	

	/**
	 * Stellt sicher, dass deccol nur Ganzzahlen von 0 bis 255 liefert
	 *
	 * @param deccol
	 */
	public static final String verifyColDec(String deccol)
	{
		try
		{
			 // Clamps the value to 0..255: "300" gives "255" and " -4 " gives "0". Non-numeric
			 // text or null gives "0".
			 int col = Integer.parseInt(deccol.trim());
			 
			 if(col < 0)
			 {
				 col = 0;
			 }
			 
			 if(col > 255)
			 {
				 col = 255;
			 }			 
		
			 return "" + col + "";
		}
		catch (Exception e)
		{
			return "0";
		}
	}
}
