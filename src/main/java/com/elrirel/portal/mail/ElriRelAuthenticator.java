/*
 * Gives JavaMail a fixed user name and password whenever a session asks for authentication.
 * EmailManager creates one for each message it sends.
 */
package com.elrirel.portal.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 认证
 */
public class ElriRelAuthenticator extends Authenticator
{
	String mUserName;
	String mPassword;

	public ElriRelAuthenticator(final String userName, final String password)
	{
		this.mUserName = userName;
		this.mPassword = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(mUserName, mPassword);
	}
}
