package tChat.webcam;

/*  Klasse	: 	  JPEGEncodeParam

	Zweck	: 	  Einstellungen fuer JPEGCodec (Qualitaet 0.0 .. 1.0)
*/

public class JPEGEncodeParam
{
	float quality = 0.75f;

	public void setQuality(float quality)
	{
		this.quality = quality;
	}
}
