/*
 * Carries the outcome of one request: the raw response bytes, response code and message, headers,
 * cookies, a success flag and any exception. It also keeps the channel it came from and the thread
 * that ran it. getString decodes the bytes with the encoding from the source channel's params.
 * getConvert wraps that string once and reuses it. cancel forwards to the running thread. succeed
 * starts as TRUE until a caller sets it.
 */
package com.elrirel.portal.data.valueobject;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.channel.DataThread;
import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.utils.DataLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 访问结果
 * 
 * 
 */
public class DataResult
{

	/**
	 * 参数
	 * 
	 */
	public class NameValue
	{
		public String name;
		public String value;

		public NameValue(final String name, final String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * 字节
	 */
	private byte[] bytes;
	/**
	 * 内容类型
	 */
	private String contentType;

	/**
	 * Cookie
	 */
	private List<NameValue> cookies;

	/**
	 * Convert
	 */
	private DataConvert dataConvert;

	/**
	 * 错误
	 */
	private Exception exception;

	/**
	 * 响应头
	 */
	private List<NameValue> headers;

	/**
	 * 返回代码
	 */
	private int responseCode;

	/**
	 * 返回信息
	 */
	private String responseMessage;

	/**
	 * 来源
	 */
	private DataChannel source;
	/**
	 * 成功
	 */
	private Boolean succeed = Boolean.TRUE;

	/**
	 * 当前线程
	 */
	private DataThread thread;

	public DataResult addCookie(final String name, final String value)
	{
		this.getCookies().add(new NameValue(name, value));
		return this;
	}

	public DataResult addHeader(final String name, final String value)
	{
		this.getHeaders().add(new NameValue(name, value));
		return this;
	}

	/**
	 * Does nothing when no thread is attached. Any exception from the thread's cancel is logged
	 * and not rethrown.
	 */
	public void cancel()
	{
		if (getThread() != null)
		{
			try
			{
				getThread().cancel();
			}
			catch (final Exception ex)
			{
				DataLog.error(ex);
			}
		}
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Built once from getString on first use and then cached, so bytes set after the first call
	 * are not seen by the converter.
	 */
	public DataConvert getConvert()
	{
		if (this.dataConvert == null)
		{
			synchronized (this)
			{
				if (this.dataConvert == null)
				{
					this.dataConvert = new DataConvert(getString());
				}
			}
		}
		return this.dataConvert;
	}

	/**
	 * 将结果转换为指定类型对象
	 * 
	 * @param clz
	 *            类型
	 * @return 解析出来类型对象
	 */
	public <T> T getConvertObject(final Class<T> clz)
	{
		return getConvert().getObject(clz);
	}

	/**
	 * Returns the value of the first cookie with this name, or null when none matches. name must
	 * not be null, because equals is called on it.
	 */
	public String getCookieValue(final String name)
	{
		String value = null;
		for (final NameValue nv : getCookies())
		{
			if (name.equals(nv.name))
			{
				value = nv.value;
				break;
			}
		}
		return value;
	}

	public List<NameValue> getCookies()
	{
		if (this.cookies == null)
		{
			synchronized (this)
			{
				if (this.cookies == null)
				{
					this.cookies = new ArrayList<NameValue>();
				}
			}
		}
		return this.cookies;
	}

	public Exception getException()
	{
		return exception;
	}

	/**
	 * Same first-match lookup as getCookieValue, applied to the response headers.
	 */
	public String getHeaderValue(final String name)
	{
		String value = null;
		for (final NameValue nv : getHeaders())
		{
			if (name.equals(nv.name))
			{
				value = nv.value;
				break;
			}
		}
		return value;
	}

	public List<NameValue> getHeaders()
	{
		if (this.headers == null)
		{
			synchronized (this)
			{
				if (this.headers == null)
				{
					this.headers = new java.util.ArrayList<NameValue>();
				}
			}
		}
		return this.headers;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getResponseMessage()
	{
		return responseMessage;
	}

	public DataChannel getSource()
	{
		return source;
	}

	/**
	 * When bytes are present, a source channel must be set, because the charset is read from its
	 * request params. An unsupported charset is logged and yields "". Null bytes also yield "".
	 */
	public String getString()
	{
		String result = "";
		if (bytes == null)
		{
			result = "";
		}
		else
		{
			try
			{
				result = new String(bytes, getSource().getParams().getEncoding());
			}
			catch (final UnsupportedEncodingException ex)
			{
				DataLog.error(ex);
			}
		}
		return result;
	}

	/**
	 * Decodes with the given charset instead of the source's encoding, with the same "" result on
	 * null bytes or an unsupported charset.
	 */
	public String getString(final String charsetName)
	{
		String result = "";
		if (bytes == null)
		{
			result = "";
		}
		else
		{
			try
			{
				result = new String(bytes, charsetName);
			}
			catch (final UnsupportedEncodingException ex)
			{
				DataLog.error(ex);
			}
		}
		return result;
	}

	public Boolean getSucceed()
	{
		return succeed;
	}

	public DataThread getThread()
	{
		return thread;
	}

	public void setBytes(final byte[] bytes)
	{
		this.bytes = bytes;
	}

	public void setContentType(final String contentType)
	{
		this.contentType = contentType;
	}

	public void setCookies(final List<NameValue> cookies)
	{
		this.cookies = cookies;
	}

	public void setException(final Exception exception)
	{
		this.exception = exception;
	}

	public void setHeaders(final List<NameValue> headers)
	{
		this.headers = headers;
	}

	public void setResponseCode(final int responseCode)
	{
		this.responseCode = responseCode;
	}

	public void setResponseMessage(final String responseMessage)
	{
		this.responseMessage = responseMessage;
	}

	public void setSource(final DataChannel source)
	{
		this.source = source;
	}

	public void setSucceed(final Boolean succeed)
	{
		this.succeed = succeed;
	}

	public void setThread(final DataThread thread)
	{
		this.thread = thread;
	}
}
