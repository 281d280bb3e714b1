/*
 * Wraps CloudFilesService to upload, list and delete files in a catalog, and reports results
 * through an OnUploadFilesListener. Each instance builds its header list once, at construction,
 * from the app key and the access token held at that moment, if there is one. Every request routes
 * its result through an UploadCallback subclass: the base class sends errors and exceptions to the
 * listener, and each call adds its own success handling.
 */
package com.elrirel.android.Data.Files;

import android.content.Context;

import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.cloud.domain.CloudFiles;
import com.elrirel.portal.data.app.cloud.service.files.CloudFilesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataUploader {

	private final CloudFilesService mService;

	private List<NameValuePair> mHeader;

	private DataUploader(Context context) {
		mService = new CloudFilesService(ManifestMetadata.getServerIp(context));

		// A capacity of two covers the application entry and the optional accessToken entry.
		mHeader = new ArrayList<NameValuePair>(2);
		mHeader.add(new BasicNameValuePair("application", ManifestMetadata
				.getAppKey(context)));
		if (AuthenticationHelper.getInstance(context).getAccessToken() != null) {
			mHeader.add(new BasicNameValuePair("accessToken",
					AuthenticationHelper.getInstance(context).getAccessToken()));
		}

		mService.setHeader(mHeader);
	}

	public static DataUploader newInstance(Context context) {
		return new DataUploader(context);
	}

	
	public void deleteFiles(CloudFiles uploadedFiles,OnUploadFilesListener listener){
		// The catalog comes from the file's metadata, and the overload turns the download URL back
		// into an id.
		deleteFiles(uploadedFiles.getMetadata().getCatalog(), getFileUrl(uploadedFiles), listener);
	}
	public void deleteFiles(String catalog,String fileUrl,OnUploadFilesListener listener){
		mService.deleteFile(catalog,mService.toId(fileUrl), new UploadCallback(listener) {

			@Override
			public void success(CloudFiles files) {
				if (listener != null) {
					listener.onDeleteSucceed();
				}
			}
		});
	}
	
	/**
	 * A null file gives an empty string and makes no service call.
	 */
	public String getFileUrl(CloudFiles file){
		return file==null?"":mService.getDownLoadUrl(file,
				file.getMetadata().getCatalog());
	}

	public void getFiles(String catalog, List<NameValuePair> param,
			OnUploadFilesListener listener) {
		// Copying the base headers keeps extra params from building up in mHeader across calls.
		List<NameValuePair> header = new ArrayList<NameValuePair>(mHeader);
		if (param != null && !param.isEmpty()) {
			header.addAll(param);
		}
		mService.getFileList(catalog, header, new UploadCallback(listener) {

			@Override
			public void success(CloudFiles files) {
				if (listener != null) {
					listener.onGetSucceed(files);
				}
			}
		});
		// The call has taken its headers; the params go out with it only.
		mService.setHeader(mHeader);
	}

	public void uploadFiles(File file, String catalog,
			OnUploadFilesListener listener) {
		mService.uploadFile(catalog, file, new UploadCallback(listener) {

			@Override
			public void success(CloudFiles files) {
				if (listener != null) {
					// The listener receives the download URL of the stored file, built against the
					// catalog it was uploaded to.
					listener.onUploadFinish(mService.getDownLoadUrl(files,catalog));
				}
			}
		});
	}

	/**
	 * The listener may be null, and every callback checks for that before notifying. error passes
	 * on the response's status code, and exception wraps the message in a new Exception.
	 */
	abstract class UploadCallback extends RetrofitCallback<CloudFiles> {

		protected final OnUploadFilesListener listener;

		public UploadCallback(OnUploadFilesListener listener) {
			this.listener = listener;
		}

		@Override
		public void error(CloudFiles object) {
			if (listener != null) {
				listener.onError(object.getStatus());
			}
		}

		@Override
		public void exception(String errorInfo) {
			if (listener != null) {
				listener.onException(new Exception(errorInfo));
			}
		}
	}

	public interface OnUploadFilesListener {

		public void onDeleteSucceed();
		
		/**
		 * 数据错误
		 * 
		 * @param status
		 *            错误码
		 */
		void onError(int status);

		/**
		 * 发生异常
		 * 
		 * @param exception
		 */
		public void onException(Exception exception);

		/**
		 * 获取完成
		 * 
		 * @param files
		 */
		public void onGetSucceed(CloudFiles files);

		/**
		 * 上传完成
		 * 
		 * @param uploadedFilesUrl
		 */
		public void onUploadFinish(String uploadedFilesUrl);

	}
}
