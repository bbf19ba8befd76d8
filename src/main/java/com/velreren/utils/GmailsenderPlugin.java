/*
 * Sends one mail over authenticated SMTP. Mail collects the login, sender, recipients, subject,
 * body and attachment paths through its setters, and send builds a Jakarta Mail session and a
 * multipart message from them and submits it. The recipient array must be set before send, since
 * its length is read there.
 */
package com.velreren.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

public class GmailsenderPlugin {

	/**
	 * 用SMTP发邮件: 服务器是发件账号的域名, 提交端口587, 需要登录
	 */
	public static class Mail {
		/**
		 * The submission port; the connection uses the plain SMTP transport set up below.
		 */
		private static final String SMTP_PORT = "587";

		private String mUser;
		private String mPassword;
		private String[] mTo;
		private String mFrom;
		private String mSubject;
		private String mBody;
		private List<String> mAttachments = new ArrayList<String>();

		public Mail(String user, String password) {
			mUser = user;
			mPassword = password;
		}

		public void setTo(String[] to) {
			mTo = to;
		}

		public void setFrom(String from) {
			mFrom = from;
		}

		public void setSubject(String subject) {
			mSubject = subject;
		}

		public void setBody(String body) {
			mBody = body;
		}

		public void addAttachment(String filePath) {
			mAttachments.add(filePath);
		}

		public boolean send() throws Exception {
			Properties props = new Properties();
			// The host is everything after the first '@' of the login, e.g. name@host gives host;
			// a login without '@' uses the whole string, since indexOf returns -1 and substring(0)
			// follows.
			props.put("mail.smtp.host", mUser.substring(mUser.indexOf('@') + 1));
			props.put("mail.smtp.port", SMTP_PORT);
			props.put("mail.smtp.auth", "true");
			// The authenticator returns the constructor's credentials whenever the transport asks
			// to log in, and mail.smtp.auth above makes it ask.
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mUser, mPassword);
				}
			});

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mFrom));
			// Each address is parsed separately, so one malformed entry throws AddressException
			// before anything is sent.
			InternetAddress[] to = new InternetAddress[mTo.length];
			for (int i = 0; i < mTo.length; i++) {
				to[i] = new InternetAddress(mTo[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, to);
			msg.setSubject(mSubject, "UTF-8");
			// The body is the first part and attachments follow in the order they were added, so a
			// mail without attachments is still a one-part multipart.
			Multipart content = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(mBody, "UTF-8");
			content.addBodyPart(text);
			for (String filePath : mAttachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(filePath);
				content.addBodyPart(part);
			}
			msg.setContent(content);
			// Transport.send connects, sends and closes, throwing MessagingException on failure,
			// so true is returned only when no exception occurs.
			Transport.send(msg);
			return true;
		}
	}

}
