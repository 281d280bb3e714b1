/*
 * Sends HTTP requests described by DataParams and packs each reply into a DataResult. The public
 * verbs pick a body and pass it to send; a POST with files or bytes goes to upload instead. Both
 * paths build the connection through getConnection, which resolves the URL against the configured
 * server, installs a fresh cookie manager holding the request's cookies, and sets timeouts, method
 * and content type. getResult then copies status, headers and cookies from the connection. Errors
 * are not thrown but kept in the returned result.
 */
package com.elrirel.portal.data.utils;

import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 数据连接工具类
 *
 *
 */
public class DataConnectionUtils {

  /**
   * Multipart delimiter written before every part, and after the last part with two trailing
   * hyphens. It must match the boundary sent in upload's Content-Type header.
   */
  private static String boundary = "****************fD4fH3gL0hK7aI6";
  private static String TwoHyphens = "--";
  private static String lineEnd = "\r\n";

  private static void addContent (final String name, final byte[] fileBytes, final DataOutputStream request) {

    StringBuilder sb = new StringBuilder();

    sb.append(TwoHyphens + boundary + lineEnd);
    // The same name fills both the field name and the file name.
    sb.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + lineEnd);
    sb.append(lineEnd);

    try {
      request.writeBytes(sb.toString());
      // The raw bytes follow the blank line that ends the part headers, and a line end closes the
      // part.
      request.write(fileBytes, 0, fileBytes.length);
      request.writeBytes(lineEnd);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void addContent (final List<File> files, final DataOutputStream request) {

    for (File file : files) {

      StringBuilder sb = new StringBuilder();

      sb.append(TwoHyphens + boundary + lineEnd);
      // Each file becomes its own part, named by its file name without the directory.
      sb.append("Content-Disposition: form-data; name=\"" + file.getName() + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
      sb.append(lineEnd);

      try {
        request.writeBytes(sb.toString());
        byte[] fileBytes = DataConnectionUtils.getBytes(file);
        request.write(fileBytes, 0, fileBytes.length);
        request.writeBytes(lineEnd);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private static void addFormField (final List<DataParams.NameValue> params, final DataOutputStream request) {

    StringBuilder sb = new StringBuilder();

    for (DataParams.NameValue field : params) {
      sb.append(TwoHyphens + DataConnectionUtils.boundary + lineEnd);
      sb.append("Content-Disposition: form-data; name=\"" + field.name + "\"" + lineEnd);
      sb.append(lineEnd);
      // Each value is written as text followed by CRLF, with no escaping.
      sb.append(field.value + lineEnd);
    }

    try {
      // All fields go out in one write, encoded as UTF-8.
      request.write(sb.toString().getBytes("UTF-8"));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sends the text content as the body, with the params' method.
   */
  public static DataResult content (final DataParams dataParams) {
    return DataConnectionUtils.send(dataParams, dataParams.getStringContent());
  }

  public static DataResult delete (final DataParams dataParams) {
    // Passes a null body, so send writes nothing and never turns on output.
    return DataConnectionUtils.send(dataParams, null);
  }

  public static DataResult get (final DataParams dataParams) {
    return DataConnectionUtils.send(dataParams, null);
  }

  /**
   * The text content when there is one, else the form parameters.
   */
  private static String getBody (final DataParams dataParams) {
    String content = dataParams.getStringContent();
    return content != null && !"".equals(content.trim()) ? content : dataParams.getParameterContentString();
  }

  public static byte[] getBytes (final File file) throws IOException {

    byte[] bytes = null;

    // The stream is opened before the try, so a missing file throws FileNotFoundException to the
    // caller instead of returning null.
    InputStream is = new FileInputStream(file);

    try {
      long length = file.length();

      // A file too large for one array gives null.
      if (length > Integer.MAX_VALUE) {
        return null;
      }

      bytes = new byte[(int)length];

      int offset = 0;
      int numRead = 0;

      // read may return fewer bytes than asked for, so the loop continues until the array is full
      // or the stream ends with -1.
      while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
        offset += numRead;
      }

      if (offset < bytes.length) {
        throw new IOException("Could not completely read file " + file.getName());
      }
    } catch (IOException e) {
      // Short reads and read errors both end as null; only opening and closing the stream can
      // throw.
      bytes = null;
    } finally {
      is.close();
    }

    return bytes;
  }

  private static HttpURLConnection getConnection (final DataParams dataParams) throws Exception {

    URL url = new URL(getUrl(dataParams));

    // A new manager is made on every call and set as the JVM-wide default, so it replaces the
    // cookie store of any earlier request.
    CookieManager cookieManager = new CookieManager();
    CookieHandler.setDefault(cookieManager);

    for (DataParams.NameValue cookie : dataParams.getCookies()) {
      // Each request cookie is stored for this exact URI so it is sent with the request.
      cookieManager.getCookieStore().add(url.toURI(), new HttpCookie(cookie.name, cookie.value));
    }

    HttpURLConnection connection = (HttpURLConnection)url.openConnection();

    // The same configured value bounds both connecting and each read.
    int timeout = DataUtils.getConfig().getTimeout();

    connection.setReadTimeout(timeout);
    connection.setConnectTimeout(timeout);
    connection.setRequestMethod(dataParams.getMethod().trim().toUpperCase());

    // The match can be anywhere in the path, so /a.json/list also counts as JSON. Any other path
    // is sent as a URL-encoded form.
    if (url.getPath().lastIndexOf(".json") != -1) {
      connection.setRequestProperty("Content-Type", "application/json");
    } else if (url.getPath().lastIndexOf(".xml") != -1) {
      connection.setRequestProperty("Content-Type", "application/xml");
    } else {
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    // These are added after the default Content-Type, so a caller's header is added alongside it
    // rather than replacing it.
    for (DataParams.NameValue header : dataParams.getHeaders()) {
      connection.addRequestProperty(header.name, header.value);
    }

    return connection;
  }

  public static DataResult getResult (final HttpURLConnection connection) throws Exception {
    return DataConnectionUtils.getResult(null, connection);
  }

  public static DataResult getResult (final byte[] bytes, final HttpURLConnection connection) throws Exception {

    DataResult dataResult = new DataResult();

    dataResult.setBytes(bytes);
    dataResult.setContentType(connection.getContentType());

    // Without bytes, only the content type is filled; status code, message and headers stay unset.
    if (bytes != null) {
      dataResult.setResponseCode(connection.getResponseCode());
      dataResult.setResponseMessage(connection.getResponseMessage());

      Map<String, List<String>> headers = connection.getHeaderFields();
      for (String key : headers.keySet()) {
        List<String> headerValues = headers.get(key);

        if ((key != null) && key.equals("Set-Cookie")) {
          // Each header's values are joined into one string, so two Set-Cookie lines give "[a=1,
          // b=2]". The status line comes with a null key and goes to the headers.
          dataResult.addCookie(key, Arrays.deepToString(headerValues.toArray()));
        } else {
          dataResult.addHeader(key, Arrays.deepToString(headerValues.toArray()));
        }
      }
    }

    return dataResult;
  }

  private static String getUrl (final DataParams dataParams) {

    String url = dataParams.getUrl();

    // A URL with no "http" anywhere is treated as relative. With server S, both "api/x" and
    // "/api/x" become S/api/x.
    if (url.indexOf("http") == -1) {
      url = DataUtils.getConfig().getServer() + (url.indexOf("/") == 0 ? "" : "/") + url;
    }

    // For GET, the form parameters go into the query, appended with & when the URL already has a
    // ?.
    if ("get".equalsIgnoreCase(dataParams.getMethod())) {

      String data = dataParams.getParameterContentString();

      if ((data != null) && !"".equals(data)) {
        if (url.indexOf("?") != -1) {
          url += "&" + data;
        } else {
          url += "?" + data;
        }
      }
    }

    return url;
  }

  /**
   * A POST that carries files or bytes goes out as a multipart upload.
   */
  public static DataResult post (final DataParams dataParams) {
    if (dataParams.getFiles().size() > 0 || dataParams.getBytes() != null) {
      return DataConnectionUtils.upload(dataParams);
    }
    return DataConnectionUtils.send(dataParams, DataConnectionUtils.getBody(dataParams));
  }

  public static DataResult put (final DataParams dataParams) {
    return DataConnectionUtils.send(dataParams, DataConnectionUtils.getBody(dataParams));
  }

  public static byte[] readStream (final InputStream is) throws IOException {

    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
    int count;

    byte buffer[] = new byte[1024];

    // Reads in 1024-byte chunks until the end of the stream, then closes the input stream.
    while ((count = is.read(buffer)) != -1) {
      bytestream.write(buffer, 0, count);
    }

    bytestream.close();
    is.close();

    return bytestream.toByteArray();
  }

  /**
   * Opens the connection, writes the body when there is one and reads the reply. A failure is
   * kept in the result, whose succeed turns false.
   */
  private static DataResult send (final DataParams dataParams, final String body) {

    DataResult dataResult = new DataResult();

    try {
      HttpURLConnection connection = DataConnectionUtils.getConnection(dataParams);

      // GET and DELETE pass null, so no output stream is opened.
      if (body != null) {
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        // The body is encoded with the params' encoding.
        os.write(body.getBytes(dataParams.getEncoding()));
        os.close();
      }

      // getInputStream throws for an error status, so such replies end in the catch with succeed
      // set to false.
      dataResult = DataConnectionUtils.getResult(DataConnectionUtils.readStream(connection.getInputStream()), connection);
    } catch (Exception e) {
      DataLog.error("send:" + e);
      dataResult.setSucceed(false);
      dataResult.setException(e);
    }

    return dataResult;
  }

  /**
   * Sends a multipart POST: form fields, then files, then the named byte array when there is one,
   * closed by the final boundary. A failure is kept in the result, whose succeed turns false.
   */
  public static DataResult upload(final DataParams param) {

    DataResult dataResult = null;

    try {
      HttpURLConnection connection = DataConnectionUtils.getConnection(param);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      // Forces POST whatever method the params name. The multipart Content-Type below replaces the
      // one getConnection set.
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + DataConnectionUtils.boundary);

      DataOutputStream request = new DataOutputStream(connection.getOutputStream());

      // Parts go out in this order: fields, then files, then the extra byte array.
      DataConnectionUtils.addFormField(param.getParams(), request);
      DataConnectionUtils.addContent(param.getFiles(), request);
      if (param.getBytes() != null) {
        DataConnectionUtils.addContent(param.getName(), param.getBytes(), request);
      }

      request.writeBytes(TwoHyphens + boundary + TwoHyphens + lineEnd);
      request.flush();
      request.close();

      byte[] byData = null;

      // The body is read only for status 200. For any other status the bytes stay null, so
      // getResult fills only the content type.
      if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
        byData = DataConnectionUtils.readStream(connection.getInputStream());
      }

      dataResult = DataConnectionUtils.getResult(byData, connection);

    } catch (Exception e) {
      DataLog.error("upload:" + e);
      // A fresh result replaces the null one so the error has somewhere to be kept.
      dataResult = new DataResult();
      dataResult.setSucceed(false);
      dataResult.setException(e);
    }

    return dataResult;
  }
}
