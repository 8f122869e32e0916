package tChat;

/**
 * Ersetzen von Zeichenketten, XML-Entities und Dateinamen aus Benutzernamen.
 */
public class xReplaceString {

	//
	// replace every "search" in "s" by "replace"
	//
	public static final String Tok(String s, String search, String replace) {
		if (s == null || search == null || search.length() == 0) return s;
		if (replace == null) replace = "";
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos = s.indexOf(search);
		while (pos >= 0) {
			sb.append(s.substring(start, pos)).append(replace);
			start = pos + search.length();
			pos = s.indexOf(search, start);
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	//
	// XML-Sonderzeichen als Entities schreiben
	//
	public final String MkEntity(String s) {
		if (s == null) return null;
		s = Tok(s, "&", "&amp;");
		s = Tok(s, "<", "&lt;");
		s = Tok(s, ">", "&gt;");
		s = Tok(s, "\"", "&quot;");
		return Tok(s, "'", "&apos;");
	}

	//
	// Entities wieder in Zeichen umwandeln (Gegenstueck zu MkEntity)
	//
	public final String RestoreEntity(String s) {
		if (s == null) return null;
		s = Tok(s, "&apos;", "'");
		s = Tok(s, "&quot;", "\"");
		s = Tok(s, "&gt;", ">");
		s = Tok(s, "&lt;", "<");
		return Tok(s, "&amp;", "&");
	}

	//
	// aus einem Namen einen gueltigen Dateinamen machen: nur Buchstaben, Ziffern, '-' und '_'
	//
	public final String makeFileName(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
		}
		return sb.toString();
	}
}
