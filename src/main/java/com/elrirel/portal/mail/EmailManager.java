package com.elrirel.portal.mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 邮件处理
 * 
 * @see EmailInfo 邮件请求参数
 */
public class EmailManager
{

	/**
	 * Does nothing when recipients are null or empty; otherwise from and subject must be non-null.
	 */
	public static void postEMail(final EmailInfo mailInfo) throws MessagingException, UnsupportedEncodingException
	{
		final String mFrom = mailInfo.getFrom();
		final String mRecipients[] = mailInfo.getRecipients();
		final String mSubject = mailInfo.getSubject();
		final String mContent = mailInfo.getContent();
		final String mContentType = mailInfo.getContentType();

		// Check if recipients list is not empty
		if (mRecipients != null && mRecipients.length > 0)
		{
			final Properties props = new Properties();

			// Enable smtp auth switch, so it will validate account and
			// password when sending message
			// The server is a setting: the system properties elrirel.smtp.host and elrirel.smtp.port.
			props.put("mail.smtp.host", System.getProperty("elrirel.smtp.host", "mail.example"));
			props.put("mail.smtp.port", System.getProperty("elrirel.smtp.port", "995"));
			props.put("mail.smtp.auth", "true");
			// Both timeouts are in milliseconds: 10 s for connecting and 10 s for reading.
			props.put("mail.smtp.connectiontimeout", "10000"); // 超時時間
			props.put("mail.smtp.timeout", "10000"); // 超時時間

			final ElriRelAuthenticator authenticator = new ElriRelAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());

			// A session of this call's own, so each mail logs in with its own credentials.
			final Session sendMailSession = Session.getInstance(props, authenticator);
			final MimeMessage mailMessage = new MimeMessage(sendMailSession);

			// create the sender Address object and set into MimeMessage
			final InternetAddress fromAddress = new InternetAddress(mFrom);
			mailMessage.setFrom(fromAddress);

			// create and fill in the recipients addresses
			final InternetAddress[] toAddressArr = new InternetAddress[mRecipients.length];
			for (int i = 0; i < mRecipients.length; i++)
			{
				toAddressArr[i] = new InternetAddress(mRecipients[i]);
			}
			mailMessage.setRecipients(Message.RecipientType.TO, toAddressArr);

			// create and fill in the subject message
			// Base64 encoded-word in UTF-8 so a subject of any letters fits in the header.
			mailMessage.setSubject(MimeUtility.encodeText(mSubject, "UTF-8", "B"));

			if (mContentType != null && !mContentType.equals("text"))
			{
				if (mContentType.equals("html"))
				{
					final MimeBodyPart mbpHtml = new MimeBodyPart();
					mbpHtml.setContent(mContent, "text/html;charset=UTF-8");
					final MimeMultipart mmpHtml = new MimeMultipart();
					final MimeMultipart mmpAlt = new MimeMultipart();
					mmpAlt.addBodyPart(mbpHtml);
					mmpHtml.addBodyPart(mbpHtml);
					mailMessage.setContent(mmpHtml);
				}
			}
			else
			{
				// Plain text is used when the content type is null or "text".
				mailMessage.setText(mContent);
			}

			// create and fill in the message date
			mailMessage.setSentDate(new Date());

			// Connects, logs in through the authenticator since smtp auth is on, and throws
			// MessagingException on failure.
			Transport.send(mailMessage);
		}
	}
}
