/*
 * Round-trips protocol objects through their string form: xCO commands carrying members, groups
 * and room descriptions in their o field, the static client settings of Xcp with colour schemes
 * and menus, and the text helpers of xReplaceString. Each test builds values containing commas,
 * empty strings and negative bytes, then serializes, deserializes and compares field by field. The
 * string format must therefore keep separators inside values apart from the separators between
 * fields.
 */
package tChat;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

/** The string forms the server and the client exchange, read back as they were written. */
public class ProtocolTest {

	/**
	 * Builds a member whose nick holds commas and whose flags mix true and false, so a field
	 * shifted during deserializing shows up as a wrong value in the assertions; only the name
	 * argument differs between calls.
	 */
	static xMember member(String name) {
		xMember m = xMember.create(name, "Nick,mit,Komma", "Profil", "1.2.3.4", "10.0.0.1", "host", "c7", "u9", 1, 2, 3, 4, 5, 255,
				"bild.gif", "Admin", false, "pw", "NONE", null, true, 2, 1, true, false, "Lobby", "a@b", true, "Dr. ", 3, true);
		return m;
	}

	@Test
	public void commandsCarryTheirFieldsAndObjects() {
		xCO co = new xCO();
		co.c = 12;
		co.room = "Raum, mit Komma";
		co.sP2 = "";
		// (byte) 200 is -56 as a Java byte, so the array checks negative values as well as small
		// positive ones.
		co.b = new byte[] { 0, (byte) 200, 44 };
		// o holds an array of members, so nested objects are checked through the second element
		// read back.
		co.o = new Object[] { member("anna"), member("bert") };
		xCO back = xCO.deserialize(co.serialize());
		assertEquals(12, back.c);
		assertEquals("Raum, mit Komma", back.room);
		assertEquals("", back.sP2);
		assertArrayEquals(co.b, back.b);
		xMember m = (xMember) ((Object[]) back.o)[1];
		assertEquals("bert", m.name);
		assertEquals("Nick,mit,Komma", m.aktNick);
		assertEquals(255, m.fgCol_b);
		assertEquals(3, m.adminLevel);
		assertTrue(m.canVisitProtected && !m.acceptNetmeeting && m.canSeeAdmins);

		co = new xCO();
		co.c = 48;
		co.o = member("opfer");
		assertEquals("c7", ((xMember) xCO.deserialize(co.serialize()).o).cID);
		((xMember) co.o).adminLevel = 12;
		assertEquals(12, ((xMember) xCO.deserialize(co.serialize()).o).adminLevel);

		xGroup g = new xGroup();
		g.name = "Helfer";
		g.adminLevel = 12;
		g.isHelper = true;
		xRoomSender rs = new xRoomSender();
		rs.name = "Lobby";
		rs.isAllwaysVisible = true;
		rs.welcomeMessage = "Hallo, hier";
		co = new xCO();
		co.c = 24;
		co.o = new Object[] { g };
		xGroup g2 = (xGroup) ((Object[]) xCO.deserialize(co.serialize()).o)[0];
		assertEquals("Helfer", g2.name);
		assertEquals(12, g2.adminLevel);
		assertTrue(g2.isHelper);
		// The same command object is reused with another code and an array holding one room twice;
		// the second element is read back.
		co.c = 10;
		co.o = new Object[] { rs, rs };
		xRoomSender rs2 = (xRoomSender) ((Object[]) xCO.deserialize(co.serialize()).o)[1];
		assertEquals("Hallo, hier", rs2.welcomeMessage);
		assertTrue(rs2.isAllwaysVisible);
	}

	@Test
	public void clientSettingsRoundTripWithColorSchemesAndMenus() {
		xColorScheme cs = new xColorScheme();
		cs.name = "Nacht";
		cs.backgroundColor = new Color(0x102030);
		cs.userListColorSelectionFor = new Color(0xFFEEDD);
		// Xcp keeps its settings in static fields, so serialize on a new instance writes them and
		// the static deserialize sets them again; the fields are overwritten in between so the
		// asserted values can only come from the string.
		Xcp.aktColScheme = cs;
		Xcp.colorSchemes = new java.util.ArrayList();
		Xcp.colorSchemes.add(cs);
		Xcp.colorSchemes.add(new xColorScheme());
		xMenu menu = new xMenu();
		menu.name = "Hilfe";
		menu.url = "http://localhost/hilfe.html";
		Xcp.customMenu = new Object[] { menu };
		// A null user menu is expected back as an empty array, as the last assertion checks.
		Xcp.userMenu = null;
		Xcp.windowTitle = "Titel, lang";
		Xcp.netmeetingUrl1 = "nm1";
		Xcp.netmeetingUrl2 = "nm2";
		Xcp.maxRooms = 7;
		Xcp.canSendImages = true;
		String s = new Xcp().serialize();

		Xcp.aktColScheme = null;
		Xcp.windowTitle = null;
		Xcp.maxRooms = 1;
		Xcp.canSendImages = false;
		Xcp.deserialize(s);
		assertEquals("Titel, lang", Xcp.windowTitle);
		assertEquals(7, Xcp.maxRooms);
		assertTrue(Xcp.canSendImages);
		assertEquals("Nacht", Xcp.aktColScheme.name);
		assertEquals(new Color(0x102030), Xcp.aktColScheme.backgroundColor);
		assertEquals(new Color(0xFFEEDD), Xcp.aktColScheme.userListColorSelectionFor);
		assertEquals(2, Xcp.colorSchemes.size());
		assertEquals("http://localhost/hilfe.html", ((xMenu) Xcp.customMenu[0]).url);
		assertEquals(0, Xcp.userMenu.length);
	}

	@Test
	public void replaceStringRules() {
		xReplaceString r = new xReplaceString();
		// Each backslash, including the trailing one, is expected to become a slash.
		assertEquals("a/b/c/", xReplaceString.Tok("a\\b\\c\\", "\\", "/"));
		assertEquals("aXa", r.Tok("aaXaa", "aa", "a"));
		String raw = "<b>Tom & \"Jerry\"'s</b>";
		// MkEntity escapes <, >, &, the double quote and the single quote; RestoreEntity must undo
		// exactly that, so text that already looks like an entity comes back unchanged after both
		// steps.
		assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&apos;s&lt;/b&gt;", r.MkEntity(raw));
		assertEquals(raw, r.RestoreEntity(r.MkEntity(raw)));
		assertEquals("&lt;", r.RestoreEntity(r.MkEntity("&lt;")));
		// The slash, both dots and the space are expected to become underscores while the umlaut
		// stays, so the leading /../ gives four underscores.
		assertEquals("____Otto_Müller", r.makeFileName("/../Otto Müller"));
	}
}
