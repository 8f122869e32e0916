/*
 * Holds the user-facing German texts as public static String fields, so other code reads them by
 * name and can replace any of them at runtime. Several fields are fragments that begin or end with
 * a space for joining with other text, and a few are built from other fields when the class
 * initializes.
 */
package tChat;

public class msg {

	public static String errToManyUsersInRoom="Der Raum ist bereits voll, probieren Sie es später noch einmal.";
	public static String welcomeRoom="Willkommen im Raum ";
	public static String labelName="Name";
	public static String labelProfile="Profil";
	/**
	 * Starts with a space, so text placed in front of it stays separated.
	 */
	public static String tooManyRooms=" sind bereits geöffnet. Mehr geht nicht.";
	public static String errNoName="Geben Sie ein Namen ein !";
	public static String errSelectFromRoomList="Selektieren Sie einen Eintrag aus der Raumliste !";
	public static String newRoomTitle="Neuer Raum";
	public static String newRoomQuestion="Geben Sie den Namen für den neuen Raum ein";
	public static String room="Raum";
	public static String help="Hilfe";
	public static String options="Einstellungen";
	public static String errRoomExists="Ein Raum mit diesem Namen existiert bereits !";
	public static String errTooManyRoomsCreated="Sie können keinen Raum mehr erzeugen !";
	public static String userRoom="Userroom";
	public static String reconnect="Verbindungsende, Neuanmeldung erforderlich !";
	public static String errUserAlreadyIsInRoom="Dieser Name ist derzeit vergeben !";
	public static String inviteButton="Einladen";
	public static String passwordTitle="Passwort";
	public static String passwordQuestion="Dieser Name ist geschützt. Passwort:";
	public static String person="Personen";
	public static String font="Font";
	/**
	 * Ends with a space so appended text stays separated from the last word.
	 */
	public static String floodingMsg="Floodingsperre, Nachricht wurde nicht versendet: Pause ";
	public static String memberJoinedRoom=" hat den Raum betreten.";
	public static String memberLeftRoom=" hat den Raum verlassen.";
	public static String fontFamily="Familie";
	public static String fontStyle="Stil";
	public static String fontSize="Größe";
	public static String joinRoom="Betreten";
	public static String newRoom="Neu";
	public static String exit="Ausgang";
	public static String invitaions="Einladungen";
	public static String askForInv="Anfragen";
	public static String acceptInv="Akzeptieren";
	public static String ignoreInv="Ablehnen";
	public static String colors="Farben";
	public static String inComeMsg="Eintrittsmeldung";
	public static String ignoreUser="Ignorieren";
	public static String info="Info";
	public static String cancelIgnore="Ignorieren aufheben";
	public static String bann="Bannen";
	public static String remove="Entfernen";
	public static String kick="Kicken";
	public static String searchUser="Suchen";
	public static String message="Nachricht";
	public static String messageAll="Nachricht an alle";
	/**
	 * The qryInv fields are pieces: qryInv1 and qryInv3 end with a space and qryInv2 starts with
	 * one, so text placed between them is separated on both sides.
	 */
	public static String qryInv1="Einladung zum Privatchat von ";
	public static String qryInv2=" akzeptieren ?";
	public static String qryInv3="Einladung zum Netmeeting von ";
	public static String invIgnored="Ihre Einladung wurde abgelehnt.";
	/**
	 * roomClosed1 ends and roomClosed2 starts with a space, for text placed between them.
	 */
	public static String roomClosed1="Der Raum ";
	public static String roomClosed2=" wurde geschlossen.";
	public static String yes="Ja";
	public static String no="Nein";
	public static String confirmation="Bestätigung";
	public static String cancel="Abbruch";
	public static String inviteTitle="Einladen von ...";
	public static String messageUserTitle1="Nachricht an ";
	public static String messageUserTitle2="Geben Sie hier die Nachricht ein:";
	public static String errorSelectUser="Slektieren Sie einen Benutzer aus der Liste !";
	/**
	 * Same split as the room-closed pair: the first part ends and the second starts with a space.
	 */
	public static String ignoreUserMsg1="Benutzer ";
	public static String ignoreUserMsg2=" ignorieren ?";
	public static String unignoreUserMsg1="Ignorieren von Benutzer ";
	public static String unignoreUserMsg2=" aufheben ?";
	public static String bannUserMsg2="sperren ?";
	public static String messageAllTitle="Nachricht an alle";
	public static String messageAllQuestion="Geben Sie hier die Nachricht ein:";
	public static String kickUserQuestion2=" vom Server entfernen ?";
	public static String searchMemberQuest="Geben Sie die Suchkriterien ein.";
	public static String ip="IP";
	public static String name="Name";
	public static String close="Schließen";
	public static String back="Rückgängig";
	public static String cut="Ausschneiden";
	public static String copy="Kopieren";
	public static String insert="Einfügen";
	public static String delete="Löschen";
	public static String mark="Alles markieren";
	public static String fieldTextToLong="Zu viele Zeichen";
	public static String audioMsg="Audio";
	public static String accPrivate="Privat";
	/**
	 * Read by startupString during class initialization; reassigning it later leaves startupString
	 * unchanged.
	 */
	public static String versionString="1.600 000";
	public static String whohelps="Wer kann mir helfen ?";
	public static String postTime="Uhrzeit in Postings";
	public static String showIcons="Bilder anzeigen";
	/**
	 * Must stay above welcomeChat and errorTitle, because static fields initialize in textual
	 * order and both copy its value at that moment; later changes to chatName do not reach them.
	 */
	public static String chatName="tChat";
	public static String chatSeller="www.chatvendor.example";
	public static String welcomeChat="Willkommen im "+chatName+".";
	public static String errorTitle=chatName+" - Meldung";
	public static String PiM="Privat im Main";
	public static String busy="Beschäftigt";
	public static String netmeeting="Netmeeting";
	public static String noUserFound=">> Kein Benutzer angegeben oder Benutzer nicht gefunden !";
	public static String tel="Telefoniere";
	public static String online="Anwesend";
	public static String afk="Afk";
	/**
	 * Built from versionString at class initialization, with two blank lines before it and a line
	 * break after each line.
	 */
	public static String startupString="\n\ntchat Server Version "+msg.versionString+"\n(C) www.chatvendor.example 2005\n";
	public static String closecam="Webcam kicken";

}
