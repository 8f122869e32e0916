/*
 * Checks the client rules the jobs depend on, mostly by calling tCW and tCWMain methods directly
 * instead of through clicks. The rules covered are how writeText2Panel turns tags, colour names,
 * URLs, smileys and file links into styled text, how replacer words and the text colour menu work,
 * and which info codes show which messages. Further rules are that ignored senders are filtered,
 * that a room password is asked before entering, and how the input length limit and the grey
 * filter behave.
 */
package tChat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import tChat.Xcp;
import tChat.msg;
import tChat.xCO;
import tChat.xRoomSender;
import tChat.xRplWord;

/* The rules the client jobs rest on: text rendering, replacements, info codes, ignore, limits. */
public class ClientRulesTest extends ClientTestBase {

	/**
	 * Reads the attributes of the character at the last occurrence of s in the pane, so the latest
	 * write of the same text is the one checked.
	 */
	static AttributeSet at(tCW w, String s) throws Exception {
		return w.textPane.getStyledDocument().getCharacterElement(text(w).lastIndexOf(s)).getAttributes();
	}

	@Test
	public void tagsColoursLinksAndSmileysAreRendered() throws Exception {
		tCWMain a = client();
		tCW w = enter(a, "Rita", "Lobby");
		waitFor(() -> a.smileys.length > 0 && a.smileys[0].icon != null);
		// Known tags such as <b>, <n> and <red> are consumed, while an unknown one such as <foo>
		// stays as text; the second call writes its line raw, in the given colour and italic.
		w.writeText2Panel("x<b>fett<n>normal<red>rot<foo>frei ftp http://h.example/p :-) filetransfer://5/http://h.example/f/a.txt", null, true, 0, true);
		w.writeText2Panel("<b>roh", Color.gray, true, Font.ITALIC, false);
		String t = text(w);
		// The file link shows as its file name with the size taken from the link, 5 here; the bare
		// word ftp is not turned into a link.
		assertTrue(t.contains("xfettnormalrot<foo>frei ftp http://h.example/p :-) a.txt (5 Bytes)\n<b>roh\n"));
		assertTrue(StyleConstants.isBold(at(w, "fett")));
		assertFalse(StyleConstants.isBold(at(w, "normal")));
		assertEquals(Color.red, StyleConstants.getForeground(at(w, "<foo>frei")));
		assertEquals("http://h.example/p", at(w, "http://h.example/p").getAttribute("href"));
		assertNotNull(StyleConstants.getIcon(at(w, ":-)")));
		assertEquals("filetransfer://5/http://h.example/f/a.txt", at(w, "a.txt (5").getAttribute("href"));
		assertNull(at(w, "frei ftp").getAttribute("href"));
		assertTrue(StyleConstants.isItalic(at(w, "<b>roh")));
		assertEquals(Color.gray, StyleConstants.getForeground(at(w, "<b>roh")));
	}

	@Test
	public void replacerWordsAndTextColourMenu() throws Exception {
		tCWMain a = client();
		tCW w = enter(a, "Rolf", "Lobby");
		waitFor(() -> a.rplWords.size() > 0);
		xRplWord r = (xRplWord) a.rplWords.get(0);
		// The same shortcut expands to ownreplacer when the name given is the user's own nick, and
		// to replacer for any other name.
		assertEquals("x " + r.ownreplacer, w.applyReplacer("Rolf", "x " + r.shortcut));
		assertEquals("x " + r.replacer, w.applyReplacer("Gast", "x " + r.shortcut));
		String l = "";
		// setRplWordList reads length-prefixed entries, "length,serialized," for each word, so the
		// commas inside a replacer do not split it.
		for (String sc : new String[] {":x", "zz"}) {
			xRplWord n = new xRplWord();
			n.shortcut = sc;
			n.replacer = sc + ",1";
			String ser = n.serialize();
			l += ser.length() + "," + ser + ",";
		}
		a.setRplWordList(l);
		assertEquals(2, a.rplWords.size());
		assertEquals("zz,1", ((xRplWord) a.rplWords.get(1)).replacer);

		// MFFC turns the colour named by the action command into a tag for later input;
		// "Standardfarbe" clears it to an empty string.
		new MFFC(a).actionPerformed(new java.awt.event.ActionEvent(this, 0, "green"));
		assertEquals("<green>", a.defTextColor);
		w.input.setText("gruen");
		SwingUtilities.invokeAndWait(w::sendInput);
		waitFor(() -> text(w).contains("Rolf: gruen"));
		assertEquals(Color.green, StyleConstants.getForeground(at(w, "gruen")));
		new MFFC(a).actionPerformed(new java.awt.event.ActionEvent(this, 0, "Standardfarbe"));
		assertEquals("", a.defTextColor);
	}

	@Test
	public void infoCodesAndIgnoredSenders() throws Exception {
		tCWMain a = client();
		tCW w = enter(a, "Ida", "Lobby");
		assertEquals(Xcp.inputSize, w.input.maxLen);
		String[][] codes = {{"INFO_1", msg.errTooManyRoomsCreated}, {"INFO_2", msg.errRoomExists},
				{"INFO_3", msg.errToManyUsersInRoom}, {"INFO_4", msg.errUserAlreadyIsInRoom}};
		for (String[] c : codes) {
			// Each INFO_n code set on the main window must show its message in the info label.
			a.setInfo("main", c[0]);
			assertEquals(c[1], a.infoLabel.getText());
		}
		// Ignoring works regardless of case, since the lower-case name lifts it; text, message and
		// whisper from the ignored sender are all dropped.
		a.setIgnored("Stoerer", true);
		xCO co = new xCO();
		co.room = "Lobby";
		co.user = "Stoerer";
		co.sP2 = "laut";
		co.sP3 = "Stoerer";
		a.writeRoomText(co);
		a.writeRoomMessage(co);
		a.writeWhisper(co);
		a.setIgnored("stoerer", false);
		co.sP2 = "wieder da";
		a.writeRoomText(co);
		waitFor(() -> text(w).contains("Stoerer: wieder da"));
		assertFalse(text(w).contains("laut"));
	}

	@Test
	public void roomPasswordIsAskedBeforeEntering() throws Exception {
		tCWMain a = client();
		a.nameField.setText("Paul");
		xRoomSender r = new xRoomSender();
		r.name = "Geheim";
		r.password = "pw";
		// A room with a password is added to the list by hand, so no server room is needed to
		// check the dialog.
		SwingUtilities.invokeAndWait(() -> { a.roomModel.addElement(r); a.listRooms.setSelectedValue(r, false); });
		SwingUtilities.invokeLater(a::joinRoom);
		// The password is asked in a masked field; a wrong answer closes the dialog and leaves no
		// room pending.
		assertTrue(dialog(xInput.class).textField instanceof javax.swing.JPasswordField);
		answer("falsch");
		waitFor(() -> find(xInput.class) == null);
		assertNull(a.pendingRoom);
		SwingUtilities.invokeLater(a::joinRoom);
		answer("pw");
		// The right answer either leaves the room pending or, once the server has replied, opens
		// it.
		waitFor(() -> "Geheim".equals(a.pendingRoom) || a.getRoom("Geheim") != null);
	}

	@Test
	public void inputLimitAndGreyButton() {
		// maxLen caps the text: inserting a sixth character is refused and the tooltip shows the
		// too-long message.
		xTF f = new xTF();
		f.maxLen = 5;
		f.setText("12345");
		f.replaceSelection("6");
		assertEquals("12345", f.getText());
		assertEquals(msg.fieldTextToLong, f.getToolTipText());

		// Opaque pure red must come out opaque and grey, with three equal channels, and lighter
		// than 0x80.
		int g = new GrayFilter().filterRGB(0, 0, 0xffff0000);
		assertEquals(0xff, g >>> 24);
		assertTrue(((g >> 16) & 0xff) == (g & 0xff) && ((g >> 8) & 0xff) == (g & 0xff) && (g & 0xff) > 0x80);
	}
}
