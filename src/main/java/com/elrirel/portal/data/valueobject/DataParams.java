/*
 * Describes one outgoing request: URL, HTTP method, encoding, content type, headers, cookies, form
 * parameters, string body, files and one in-memory file. Callers build it fluently, since most
 * builders return this. get, post, put and delete only set the method. batch and patch send POST
 * and add a "method" header naming the real operation. The header, cookie, parameter and file
 * lists are created lazily under a lock on this instance, so the getters never return null unless
 * a setter stored null.
 */
package com.elrirel.portal.data.valueobject;

import com.elrirel.portal.data.config.DataConfig;
import com.elrirel.portal.data.convert.DataConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 访问URL需要的参数
 * 
 * 
 */
public class DataParams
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
	 * 配置项
	 */
	private DataConfig config;

	/**
	 * 内容类型
	 */
	private String contentType;

	/**
	 * Cookie
	 */
	private List<NameValue> cookies;
	/**
	 * 编码
	 */
	private String encoding = "utf-8";
	/**
	 * 文件
	 */
	private List<File> fileContent;

	/**
	 * Header
	 */
	private List<NameValue> headers;

	/**
	 * 访问方式
	 */
	private String method = "get";

	/**
	 * 参数
	 */
	private List<NameValue> parameterContent;

	/**
	 * 字符串
	 */
	private String stringContent;

	/**
	 * URL
	 */
	private String url;

	/**
	 * 内存文件名
	 */
	private String name;

	/**
	 * 内存文件内容
	 */
	private byte[] bytes;

	/**
	 * Private so that callers pick the method through the named builders, which also add any extra
	 * header the method needs.
	 */
	private DataParams method(final String method)
	{
		this.setMethod(method);
		return this;
	}

	/**
	 * Appends, so a repeated name yields several entries instead of replacing the first one.
	 */
	public DataParams addCookie(final String name, final String value)
	{
		this.getCookies().add(new NameValue(name, value));
		return this;
	}

	public DataParams addHeader(final String name, final String value)
	{
		this.getHeaders().add(new NameValue(name, value));
		return this;
	}

	public DataParams addParameter(final String name, final String value)
	{
		this.getParameterContent().add(new NameValue(name, value));
		return this;
	}

	/**
	 * Adds a "method" header carrying "batch" and sends the request as POST. patch follows the
	 * same pattern.
	 */
	public DataParams batch()
	{
		addHeader("method", "batch");
		return method("POST");
	}

	/**
	 * Sets the in-memory file name and content used in place of a file on disk. A later call
	 * replaces both values.
	 */
	public DataParams bytes(final String name, final byte[] bytes)
	{
		this.name = name;
		this.bytes = bytes;
		return this;
	}

	public DataParams contentType(final String contentType)
	{
		setContentType(contentType);
		return this;
	}

	public DataParams delete()
	{
		return method("DELETE");
	}

	public DataParams encoding(final String encoding)
	{
		setEncoding(encoding);
		return this;
	}

	public DataParams get()
	{
		return method("GET");
	}

	public DataConfig getConfig()
	{
		return config;
	}

	public String getContentType()
	{
		return contentType;
	}

	public List<NameValue> getCookies()
	{
		if (this.cookies == null)
		{
			synchronized (this)
			{
				if (this.cookies == null)
				{
					this.cookies = new java.util.ArrayList<NameValue>();
				}
			}
		}
		return this.cookies;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * Alias of getFileContent that returns the same lazily created list.
	 */
	public List<File> getFiles()
	{
		return getFileContent();
	}

	public List<File> getFileContent()
	{
		if (this.fileContent == null)
		{
			synchronized (this)
			{
				if (this.fileContent == null)
				{
					this.fileContent = new ArrayList<File>();
				}
			}
		}
		return this.fileContent;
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

	public String getMethod()
	{
		return method;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Alias of getParameterContent that returns the same lazily created list.
	 */
	public List<NameValue> getParams()
	{
		return getParameterContent();
	}

	public List<NameValue> getParameterContent()
	{
		if (this.parameterContent == null)
		{
			synchronized (this)
			{
				if (this.parameterContent == null)
				{
					this.parameterContent = new java.util.ArrayList<NameValue>();
				}
			}
		}
		return this.parameterContent;
	}

	/**
	 * Joins the parameters as name=value pairs separated by '&', using names and values as stored.
	 * Each pair is written with a leading '&', which is cut off at the end. For example, (a,1) and
	 * (b,2) give "&a=1&b=2" and then "a=1&b=2". With no parameters the result is "".
	 */
	public String getParameterContentString()
	{
		final StringBuffer sb = new StringBuffer();
		for (final NameValue nv : getParameterContent())
		{
			sb.append("&");
			sb.append(nv.name);
			sb.append("=");
			sb.append(nv.value);
		}

		return sb.length() > 1 ? sb.substring(1) : sb.toString();
	}

	public String getStringContent()
	{
		return stringContent;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * Parses query-style text and appends each pair to the existing parameters, so repeated calls
	 * accumulate. content must not be null. For example, "a=1&b" adds (a,"1") and (b,""). An empty
	 * string adds one pair with an empty name and value. In "a=1=2" only the text between the
	 * first and second '=' is kept as the value.
	 */
	public DataParams parameterContent(final String content)
	{
		final String[] segs = content.split("&");
		for (int i = 0; i < segs.length; i++)
		{
			final String param = segs[i];
			if (param != null)
			{
				final String[] nvs = param.split("=", 0);
				if (nvs != null && nvs.length > 0)
				{
					if (nvs.length > 1)
					{
						addParameter(nvs[0], nvs[1]);
					}
					else
					{
						addParameter(nvs[0], "");
					}
				}
			}
		}

		return this;
	}

	public DataParams patch()
	{
		addHeader("method", "patch");
		return method("POST");
	}

	public DataParams post()
	{
		return method("POST");
	}

	public DataParams put()
	{
		return method("PUT");
	}

	public void setConfig(final DataConfig config)
	{
		this.config = config;
	}

	public void setContentType(final String contentType)
	{
		this.contentType = contentType;
	}

	public void setCookies(final List<NameValue> cookies)
	{
		this.cookies = cookies;
	}

	public void setEncoding(final String encoding)
	{
		this.encoding = encoding;
	}

	public void setFileContent(final List<File> fileContent)
	{
		this.fileContent = fileContent;
	}

	public void setHeaders(final List<NameValue> headers)
	{
		this.headers = headers;
	}

	public void setMethod(final String method)
	{
		this.method = method;
	}

	public void setParameterContent(final List<NameValue> parameterContent)
	{
		this.parameterContent = parameterContent;
	}

	/**
	 * A String is parsed directly. Any other object is first turned into query text by DataConvert
	 * and then parsed. Either way, the pairs are added to the current list rather than replacing
	 * it.
	 */
	public void setParameterContent(final Object parameterContent)
	{
		if (parameterContent instanceof String)
		{
			parameterContent(parameterContent.toString());
		}
		else
		{
			final DataConvert convert = new DataConvert();
			parameterContent(convert.getStringParameter(parameterContent));
		}
	}

	public void setStringContent(final String stringContent)
	{
		this.stringContent = stringContent;
	}

	public void setUrl(final String url)
	{
		this.url = url;
	}

	public DataParams stringContent(final String stringContent)
	{
		setStringContent(stringContent);
		return this;
	}

	public DataParams url(final String url)
	{
		setUrl(url);
		return this;
	}
}
