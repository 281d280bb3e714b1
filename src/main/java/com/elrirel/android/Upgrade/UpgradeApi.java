/*
 * Asks the server for a newer app build, then either downloads and installs it silently or asks
 * the user first. upgrade records the mode and the restart activity, then sends the request.
 * LatestAppCallback either starts the download at once in background mode or shows the notice
 * dialog, whose right button opens a progress dialog and starts the download. DownLoadListener
 * updates and closes that dialog and hands the file to a silent or normal install. Other outcomes
 * go to the optional UpgradeListener.
 */
package com.elrirel.android.Upgrade;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elrirel.android.Advertisement.PermissionManager.PermissionManager;
import com.elrirel.android.NetWork.AsyncFileDownLoader;
import com.elrirel.android.NetWork.BaseNetWorkCallback;
import com.elrirel.portal.Log;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.android.Utils.SystemUtils;
import com.elrirel.portal.data.app.upgrade.domain.LatestAppInfo;
import com.elrirel.portal.data.app.upgrade.service.LatestAppService;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * latest application management, get latest application info from server, download and install it.
 * 
 */
public class UpgradeApi {
	/**
	 * Subfolder, under the external storage path from SystemUtils, that receives downloaded
	 * builds.
	 */
	private final static String LATEST_APK = "/LatestApk";
	private final Context mContext;
	private final FragmentManager mFragmentManager;
	private AsyncFileDownLoader mAsyncFileDownLoader;
	private String mDeviceName;
	/**
	 * Set from the server reply in both modes. The notice dialog's right button downloads from it.
	 */
	private String mLatestAppUrl;
	private UpgradeListener mUpgradeListener;
	private UpgradeNoticeDialogFragment mUpgradeNoticeDialogFragment;
	private UpgradeProgressDialog mUpgradeProgressDialog;
	private Class<Activity> mRestartActivity;
	/**
	 * Set by each upgrade call and read later by the async callbacks. Starting a second upgrade
	 * before the first completes therefore changes how the first one finishes.
	 */
	private boolean mIsBackground;

	private class LatestAppCallback extends BaseNetWorkCallback<LatestAppInfo> {

		@Override
		public void error(LatestAppInfo result) {
			super.error(result);
			// Only a 404 status counts as no newer build. Other server errors are only logged.
			if (null != result && HttpURLConnection.HTTP_NOT_FOUND == result.getStatus()) if (null != mUpgradeListener) {
				mUpgradeListener.noNeedToUpgrade();
			}
		}

		@Override
		public void exception(String msg) {
			super.exception(msg);
			if (null != mUpgradeListener) {
				mUpgradeListener.onUpgradeFailure();
			}
		}

		@Override
		public void success(LatestAppInfo result) {
			// Background mode shows no dialog, so progress updates reach no dialog unless one is
			// still showing.
			if (mIsBackground) {
				if (null != mUpgradeListener) {
					mUpgradeListener.onSilentUpgrade();
				}
				mLatestAppUrl = result.getUrl();
				mAsyncFileDownLoader = new AsyncFileDownLoader(
						SystemUtils.getExternalStorageDirectoryPath(LATEST_APK));
				mAsyncFileDownLoader.executeTask(mLatestAppUrl,
						new DownLoadListener());
			} else {
				showNoticeDialog(result);
			}
		}

	}

	protected class DownLoadListener implements AsyncFileDownLoader.DownloadListener {

		@Override
		public void onDownloadError(Exception ex) {
			Log.e("Download error: " + ex.getMessage());
			if (null != mUpgradeListener) {
				mUpgradeListener.onUpgradeFailure();
			}
			if (null != mUpgradeProgressDialog
					&& mUpgradeProgressDialog.isShowing()) {
				mUpgradeProgressDialog.dismiss();
			}
		}

		@Override
		public void onDownloadFinished(File file) {
			if (null != mUpgradeProgressDialog
					&& mUpgradeProgressDialog.isShowing()) {
				mUpgradeProgressDialog.dismiss();
			}
			// The progress dialog is closed before any install. The restart activity is used only
			// in background mode.
			if (!file.exists() && null != mUpgradeListener) {
				mUpgradeListener.onUpgradeFailure();
			} else if (mIsBackground) {
				InstallUtils.installSilent(mContext, file.getPath(),
						mRestartActivity);
			} else {
				InstallUtils.installNormal(mContext, file.getPath());
			}
		}

		@Override
		public void onDownloadProcess(int percent) {
			if (null != mUpgradeProgressDialog
					&& mUpgradeProgressDialog.isShowing()) {
				mUpgradeProgressDialog.setProgress(percent);
			}
		}

	}

	protected class ProgressDialogCancelButtonClickedListener implements
			UpgradeProgressDialog.OnCanceledButtonClickedListener {

		@Override
		public void onCanceledButtonClicked() {
			// Cancelling the task makes AsyncTask skip onPostExecute, so neither an install nor a
			// failure callback follows.
			mAsyncFileDownLoader.cancleDownload(true); 
			mUpgradeProgressDialog.dismiss();
			if (null != mUpgradeListener) {
				mUpgradeListener.onUpgradeCancel();
			}
		}

	}

	protected class UpgradeNoticeDialogButtonClickedListener implements
			UpgradeNoticeDialogFragment.OnButtonClickedListener {

		@Override
		public void onLeftButtonClicked() {
			mUpgradeNoticeDialogFragment.dismiss();
			if (null != mUpgradeListener) {
				mUpgradeListener.onUpgradeCancel();
			}
		}

		@Override
		public void onRightButtonClicked() {
			mUpgradeNoticeDialogFragment.dismiss();
			// Each accepted prompt gets a new progress dialog and a new downloader.
			// DownLoadListener finds the dialog through the shared field.
			mUpgradeProgressDialog = UpgradeProgressDialog.newInstance();
			mUpgradeProgressDialog
					.setOnCanceledButtonClickedListener(new ProgressDialogCancelButtonClickedListener());
			mUpgradeProgressDialog.show(mFragmentManager);
			mAsyncFileDownLoader = new AsyncFileDownLoader(
					SystemUtils.getExternalStorageDirectoryPath(LATEST_APK));
			mAsyncFileDownLoader.executeTask(mLatestAppUrl,
					new DownLoadListener());
		}

	}

	public UpgradeApi(FragmentActivity activity) {
		mContext = activity;
		mFragmentManager = activity.getSupportFragmentManager();
	}

	private void showNoticeDialog(LatestAppInfo info) {
		mLatestAppUrl = info.getUrl();
		String upgradeInstruction = info.getVersionInfo();
		String versionName = info.getVersionName();
		// The notice fragment is built once and reused, so later calls keep the first instruction
		// and version text. The listener is replaced on each call, and the dialog is shown only
		// when it is not already showing.
		if (null == mUpgradeNoticeDialogFragment) {
			mUpgradeNoticeDialogFragment = UpgradeNoticeDialogFragment
					.newInstance(upgradeInstruction, versionName);
		}
		mUpgradeNoticeDialogFragment
				.setOnButtonClickedListener(new UpgradeNoticeDialogButtonClickedListener());
		if (!mUpgradeNoticeDialogFragment.isShowing()) {
			mUpgradeNoticeDialogFragment.show(mFragmentManager);
		}
	}

	public void setDeviceName(String name) {
		mDeviceName = name;
	}

	public void setUpgradeListener(UpgradeListener listener) {
		mUpgradeListener = listener;
	}

	public void upgrade() {
		upgrade(false, null);
	}

	@Deprecated
	public void upgrade(UpgradeListener listener) {
		mUpgradeListener = listener;
		upgrade(false, null);
	}

	/**
	 * @param isBackground : if is background upgrade
	 * @param restartActivity : if is background upgrade, restart activity
	 */
	public void upgrade(boolean isBackground, Class restartActivity) {
		upgrade(isBackground, restartActivity,
				ManifestMetadata.getServerIp(mContext));
	}

	public void upgrade(boolean isBackground, Class restartActivity, String serverIp) {
		mIsBackground = isBackground;
		mRestartActivity = restartActivity;
		// Any result from the permission check is not used. The request follows at once and sends
		// the manifest app key, the installed version code and the device name, which stays null
		// unless setDeviceName ran first.
		PermissionManager.getInstance(mContext).checkUpgradePermission();
		LatestAppService service = new LatestAppService(serverIp);
		service.getLatestAppInfo(ManifestMetadata.getAppKey(mContext),
				SystemUtils.versionCode(mContext), mDeviceName,
				new LatestAppCallback());

	}

}
