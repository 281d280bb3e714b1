/*
 * Plain holder for one outgoing mail: sender address, login name and password, recipients,
 * subject, body and content type. EmailManager.postEMail reads it to build and send the message.
 * That method sends nothing when the recipients array is null or empty. The fields are
 * package-private, so classes in this package can read them without going through the getters.
 * getRecipients returns the stored array itself.
 */
package com.elrirel.portal.mail;

/**
 * 邮件实体
 */
public class EmailInfo
{

	/**
	 * 发件人地址
	 */
	String mFrom = null;

	/**
	 * 发件人用户名
	 */
	String mUserName = null;

	/**
	 * 发件人密码
	 */
	String mPassword = null;

	/**
	 * 收件人地址列表
	 */
	String[] mRecipients = null;

	/**
	 * 主题
	 */
	String mSubject = null;

	/**
	 * 内容
	 */
	String mContent = null;

	/**
	 * 内容类型，比如html, text等
	 */
	String mContentType = null;

	public String getContent()
	{
		return mContent;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public String getFrom()
	{
		return this.mFrom;
	}

	public String getPassword()
	{
		return this.mPassword;
	}

	public String[] getRecipients()
	{
		return this.mRecipients;
	}

	public String getSubject()
	{
		return this.mSubject;
	}

	public String getUserName()
	{
		return this.mUserName;
	}

	public void setContent(final String mContent)
	{
		this.mContent = mContent;
	}

	/**
	 * EmailManager sends null or "text" as plain text and "html" as a UTF-8 HTML part.
	 */
	public void setContentType(final String mContentType)
	{
		this.mContentType = mContentType;
	}

	public void setFrom(final String mFrom)
	{
		this.mFrom = mFrom;
	}

	public void setPassword(final String mPassword)
	{
		this.mPassword = mPassword;
	}

	public void setRecipients(final String[] mRecipients)
	{
		this.mRecipients = mRecipients;
	}

	public void setSubject(final String mSubject)
	{
		this.mSubject = mSubject;
	}

	public void setUserName(final String mUserName)
	{
		this.mUserName = mUserName;
	}
}
