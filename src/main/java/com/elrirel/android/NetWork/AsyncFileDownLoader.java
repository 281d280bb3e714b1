/*
 * Downloads a URL into a file on a background thread and reports progress, completion or the
 * caught exception to a listener on the UI thread. executeTask passes the URL and listener as the
 * task's two parameters. doInBackground connects, picks the file name and copies the stream in
 * chunks of up to 1 MB, publishing a percentage after each chunk. The name is the one given to the
 * constructor, or else comes from the Content-Disposition header or the URL. Any exception is kept
 * in a field, so onPostExecute can choose between the finished and error callbacks.
 */
package com.elrirel.android.NetWork;

import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.elrirel.portal.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncFileDownLoader extends
		AsyncTask<Object, Integer, File> {

	public interface DownloadListener {
		public void onDownloadFinished(File file);

		public void onDownloadError(Exception ex);

		public void onDownloadProcess(int percent);
	}

	private DownloadListener mDownloadListener = null;
	private Exception mException = null;
	private final String mFilePath;
	private String mFileName;
	private boolean mIsCancel = false;

	public AsyncFileDownLoader(String path) {
		mFilePath = path;
		mFileName = null;
	}

	public AsyncFileDownLoader(String path, String name) {
		this(path);
		mFileName = name;
	}

	/**
	 * Creates the target directory and any missing parents first. The mkdirs result is ignored, so
	 * a failure shows up when the output stream is opened.
	 */
	private File getFile(String path, String name) {
		File dir = new File(path);
		dir.mkdirs();
		return new File(dir, name);
	}

	private String getFileName(String contentDisposition, String url) {
		String fileName = null;
		// Example: the header attachment; filename="a.apk"; size=1 gives "a.apk" after the split
		// on ';', and a.apk once the quotes are stripped.
		if (null != contentDisposition && contentDisposition.contains("filename=")) {
			// replace === filename="encoded.ext"; size=1 ==> encoded.ext
			fileName = contentDisposition.substring(contentDisposition
					.indexOf("filename=") + 9).split(";")[0].trim();
			// replace === "xxxx.ext" ==> xxxx.ext
			if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
				fileName = fileName.substring(1, fileName.length() - 1);
			}
			// only the last name part, so the file stays in its folder
			fileName = new File(fileName).getName();
		} else {
			// With no filename in the header, the name is guessed from the URL path and its
			// extension.
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			fileName = URLUtil.guessFileName(url, null, extension);
		}
		return fileName;

	}

	/**
	 * Sets the flag the copy loop checks before each read and also cancels the AsyncTask.
	 * AsyncTask then calls onCancelled instead of onPostExecute, so the listener gets neither the
	 * finished nor the error callback.
	 */
	public void cancleDownload(boolean isCancel) {
		mIsCancel = isCancel;
		cancel(isCancel);
	}

	@Override
	protected File doInBackground(Object... params) {
		File file = null;
		String url = (String) params[0];
		Log.d("Retrofit\t\tstart to download file...url: " + url);
		// Order matters: params[0] must be the URL string and params[1] the listener, as
		// executeTask supplies them.
		mDownloadListener = (DownloadListener) params[1];
		try {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			String contentDisposition = conn.getHeaderField("Content-Disposition");
			int fileLength = conn.getContentLength();
			if (null == mFileName) {
				mFileName = getFileName(contentDisposition, url);
			}
			file = getFile(mFilePath, mFileName);
			FileOutputStream fos = new FileOutputStream(file);

			BufferedInputStream bis = new BufferedInputStream(
					myURL.openStream());
			long total = 0;
			int readNmber = 0;
			byte[] buffer = new byte[1024 * 1024 * 1];

			// The cancel flag is checked before each read, so a cancel takes effect only after the
			// current chunk is written.
			while (!mIsCancel && (readNmber = bis.read(buffer)) != -1) {
				Log.d("downloading...... "
						+ (int) (total * 100 / fileLength));
				total += readNmber;
				fos.write(buffer, 0, readNmber);
				// Example: with a content length of 4,000,000 bytes, after 1,000,000 bytes
				// total*100/fileLength gives 25.
				publishProgress((int) (total * 100 / fileLength));
			}
			fos.close();
			bis.close();

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is stored rather than rethrown. onPostExecute reads it to pick the
			// error callback.
			mException = e;
			return null;
		}
		Log.d("Retrofit\t\tdownload finish...file: " + file.getPath());
		return file;

	}

	public void executeTask(String url, DownloadListener listener) {
		execute(url, listener);
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if (null == mException) {
			mDownloadListener.onDownloadFinished(result);
		} else {
			mDownloadListener.onDownloadError(mException);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mDownloadListener.onDownloadProcess(values[0]);
	}

}
