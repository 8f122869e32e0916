/*
 * Sends a plain-text mail over SMTP with JavaMail. postMail writes the host and auth settings into
 * the JVM system properties, then builds a session and a message. It splits the comma-separated
 * recipient list with getToUsers, connects a transport and sends. It returns true on success; on
 * any exception it prints the error and returns false. When authentication is required,
 * SMTPAuthenticator gives the stored account credentials to the session.
 */
package tChat.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class xSendMail {
	
	public xSendMail() {

	}

	//post mail
	public boolean postMail(String from, String to, String subject, String messageText, String mailserver, String account, String password, boolean needAuth) {
		try {
			// These are the JVM-wide system properties, so the host and auth keys stay set for the
			// whole process after the call.
			Properties props = System.getProperties();
			SMTPAuthenticator auth = null;
			
			// set the host smtp address
			props.put("mail.smtp.host", mailserver);
			//ask for authentication if required
			if (needAuth) {
				props.put("mail.smtp.auth", "true");
				auth = new SMTPAuthenticator(account, password);
			} else {
				props.put("mail.smtp.auth", "false");
			}
			
			
			// getDefaultInstance returns the process-wide default session, built on the first
			// call, so later calls reuse that session.
			Session session = Session.getDefaultInstance(props, auth);
			MimeMessage message = new MimeMessage(session);
			Transport transport;

			// set sender
			message.setFrom(new InternetAddress(from));
			
			//set recipients
			String toUsers[] = getToUsers(to);
			// An empty to string gives a zero-length recipient array.
			InternetAddress to_address[] = new InternetAddress[toUsers.length];
			for (int i = 0; i < toUsers.length; i++) {
				to_address[i] = new InternetAddress(toUsers[i]);
			}
			message.setRecipients(Message.RecipientType.TO, to_address);
			
			//set header and subject
			message.setSubject(subject);
			message.addHeader("X-Priority", "1");
			
			//set body
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(messageText);
			// The message body is a single text part wrapped in a multipart container.
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);
			
		
			transport = session.getTransport("smtp");
			
			if (needAuth) {
				transport.connect(mailserver, account, password);
			} else {
				// Without auth, the connect call still passes empty user and password strings.
				transport.connect(mailserver, "", "");
			}
			

			// send the thing off
			transport.sendMessage(message, message.getAllRecipients());    
			transport.close();
			return true;
		} catch (Exception e) {
			System.out.println("Unable to Send Mail ... ");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Extracts file name from a string Note: we get the file name with '*'s for '/'
	 */
	private String getFileName(String fileData) {
		System.out.println("File Name" + fileData);
		// Turns each '*' back into '/', after printing the input.
		return fileData.replace('*', '/');
	}

	/**
	 * get recipients to be stored in a string array
	 */
	private String[] getToUsers(String sendTo) {
		// Counts tokens on a first pass to size the array, then fills it on a second pass; empty
		// pieces are skipped, so ",a@x,,b@y" gives two entries, and spaces around commas are kept.
		StringTokenizer st = new StringTokenizer(sendTo, ",");
		int userCount = 0;
		int x = 0;
		while (st.hasMoreTokens()) {
			st.nextToken();
			userCount++;
		}
		String toUsers[] = new String[userCount];
		st = new StringTokenizer(sendTo, ",");
		while (st.hasMoreTokens()) {
			toUsers[x] = st.nextToken();
			x++;
		}
		return toUsers;
	}
	/**
	 * inner class to handle SMTP authentication
	 */
	private static class SMTPAuthenticator extends Authenticator {
		String username = "";
		String password = "";
		public SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}
		/**
		 * Returns the stored pair whatever host and user name are passed.
		 */
		public PasswordAuthentication getPasswordAuthentication(String host, String userName) {
			return new PasswordAuthentication(username, password);
		}
	}

	/**
	 * inner class to handle any binary files as attachments.
	 */
	private class BinaryDataSource implements DataSource {
		String fileName, contentType;
		/**
		 * getInputStream returns this same stream each time, so a second reader continues where
		 * the first stopped.
		 */
		ByteArrayInputStream bin;

		public BinaryDataSource(byte[] data, String fileName, String contentType) {
			bin = new ByteArrayInputStream(data);
			this.fileName = fileName;
			this.contentType = contentType;
		}
		public String getContentType() {
			return contentType;
		}
		public InputStream getInputStream() throws IOException {
			return bin;
		}
		public String getName() {
			return fileName;
		}
		public OutputStream getOutputStream() throws IOException {
			return null;
		}
	}

	

}
