/*
 * Keeps scene ads up to date. Views register through registerView, which adds their SceneAd to the
 * request list and schedules an update message. The handler periodically asks SceneAdService for
 * all registered scene ads and acts on each status: 304 leaves things alone, 404 clears the stored
 * ETag and links, and any other status clears links and downloads every item into an ETag-specific
 * directory. When the last item finishes, the new ETag is saved and the matching visible view is
 * refreshed. init must run before getInstance.
 */
package com.elrirel.android.Advertisement.Scene;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elrirel.android.Advertisement.ETagSharedPreferenceManager;
import com.elrirel.android.Advertisement.PermissionManager.PermissionManager;
import com.elrirel.android.Exception.InitialException;
import com.elrirel.android.NetWork.AsyncFileDownLoader;
import com.elrirel.android.NetWork.BaseNetWorkCallback;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.android.Utils.SystemUtils;
import com.elrirel.android.Utils.bitmap.LRUSoftRefBitmapCached;
import com.elrirel.portal.data.app.ad.domain.AdItem;
import com.elrirel.portal.data.app.ad.domain.SceneAd;
import com.elrirel.portal.data.app.ad.domain.SceneAds;
import com.elrirel.portal.data.app.ad.service.SceneAdService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdManager {
    /**
     * Message code for a refresh; it is the only code the handler acts on.
     */
    private static final int UPDATE_AD = 4096 + 1;

    /**
     * Delay in milliseconds before the first refresh after a new slot is registered.
     */
    private static final long CACHE_TIME = 1000;
    /**
     * One hour in milliseconds, used when the manifest metadata gives -1.
     */
    private final long DEFAULT_UPDATE_TIME = 60 * 60 * 1000;

    private final Context mContext;
    private long mAdUpdateTime;
    private SceneAdService mSceneAdService;
    private String mServerIp;
    private String mAppKey;
    private AdViewHandler mHandler = new AdViewHandler();
    /**
     * Keyed by scene followed by location, e.g. scene "home" at location 3 gives "home3". Weak
     * references let views be collected while still registered.
     */
    private HashMap<String, WeakReference<SceneAdView>> mAdViewHashMap;
    private List<SceneAd> mSceneAdList;
    private final LRUSoftRefBitmapCached mMemoryCache;

    private static AdManager sAdManager;

    public static void init(Context context){
        init(context, ManifestMetadata.getServerIp(context), ManifestMetadata.getAppKey(context));
    }

    public static void init(Context context, String serverIp, String appKey){
        // Only the first call creates the manager; later calls with another address or key have no
        // effect.
        if(sAdManager == null)
            sAdManager = new AdManager(context, serverIp, appKey);
    }

    private AdManager(Context context, String serverIp, String appKey) {
        mAdUpdateTime = ManifestMetadata.getUpdateTime(context);
        if (mAdUpdateTime == -1)
            mAdUpdateTime = DEFAULT_UPDATE_TIME;
        mServerIp = serverIp;
        mAppKey = appKey;
        mContext = context;
        mAdViewHashMap = new HashMap<String, WeakReference<SceneAdView>>();
        mSceneAdService = new SceneAdService(mServerIp);
        mSceneAdList = new ArrayList<SceneAd>();
        //set the cached size for bitmap memory
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The bitmap cache limit is one eighth of the heap limit.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LRUSoftRefBitmapCached(cacheSize);
        // A missing permission throws from the constructor, which leaves sAdManager null.
        PermissionManager.getInstance(context).checkSceneAdPermission();
    }

    protected static AdManager getInstance(){
        if(sAdManager == null)
            throw new InitialException("AdManager had no initial");

        return sAdManager;
    }

    protected LRUSoftRefBitmapCached getBitmapCache(){
        return mMemoryCache;
    }

    private class AdViewHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_AD:
                    // Removing pending messages first leaves a single refresh chain even when
                    // registerView or an error retry queued extra ones. The next refresh is then
                    // scheduled one update interval later.
                    mHandler.removeMessages(UPDATE_AD);
                    getAdsFromServer();
                    mHandler.sendEmptyMessageDelayed(UPDATE_AD, mAdUpdateTime);
                    break;
            }
        }
    }

    private SceneAd getLocalAds(SceneAdView adView){
        return adView.getSceneAd();
    }

    private void clearSceneAd(SceneAd sceneAd){
        ETagSharedPreferenceManager.getInstance(
                mContext,
                sceneAd.getScene()).removeETag(sceneAd.getLocation());
        LinkedPathSharedPreferenceManager.getInstance(mContext, sceneAd).removeLinkedPath();
        updateView(sceneAd);
    }

    private void getAdsFromServer(){
        //request the scene ads of all registered views from the server
        String deviceName = null;
        // The device name is taken from the last live view met while iterating, and stays null if
        // none remain.
        for (WeakReference<SceneAdView> adView : mAdViewHashMap.values()){
            SceneAdView sceneAdView = adView.get();
            if (sceneAdView != null){
                deviceName = sceneAdView.getDeviceName();
            }
        }

        // No request is sent while no view has registered; the handler still schedules the next
        // refresh.
        if (mSceneAdList.size() != 0) {
            mSceneAdService.getSceneAds(
                    mAppKey,
                    SystemUtils.versionCode(mContext),
                    deviceName,
                    new SceneAds(mSceneAdList),
                    new GetSceneAdsListener());
        }
    }

    private String getSceneAdViewId(SceneAdView adView){
        return adView.getScene() + adView.getAdLocation();
    }

    private void updateView(SceneAd sceneAd){
        //update the local etag and refresh the visible view
        mSceneAdList.get(mSceneAdList.indexOf(sceneAd)).setETag(sceneAd.getETag());
        // Same scene-plus-location key as getSceneAdViewId.
        SceneAdView adView = mAdViewHashMap.get(
                sceneAd.getScene() +
                sceneAd.getLocation()).get();
        // Hidden views are not redrawn here.
        if (adView != null && adView.getVisibility() == View.VISIBLE){
            adView.updateView();
        }
    }

    private void downloadAds(SceneAd sceneAd){
        List<AdItem> adItemList = sceneAd.getAdItemList();
        int size = adItemList.size();
        // An empty item list is handled like a removed ad.
        if (size == 0)
            clearSceneAd(sceneAd);
        else {
            for (int i = 0; i < size; ++i){
                // Every item of one ad downloads into the directory for the ad's new ETag.
                AsyncFileDownLoader asyncFileDownLoader = new AsyncFileDownLoader(
                        SystemUtils.getExternalAdsPath(
                                sceneAd.getScene(),
                                sceneAd.getLocation(),
                                sceneAd.getETag()));
                // Only the listener for the last item in the list saves the ETag and refreshes the
                // view.
                asyncFileDownLoader.executeTask(adItemList.get(i).getUrl(),
                        new SceneAdsDownloadListener(sceneAd, adItemList.get(i).getLinkPath(),
                                (i == size - 1) ? true : false));  //判断是否为最后一个文件
            }
        }
    }

    private class GetSceneAdsListener extends BaseNetWorkCallback<SceneAds> {
        /**
         * Retry delay of 15 seconds after a failed request, used instead of the normal interval.
         */
        private static final long EXCEPTION_RESEND_CACHE_TIME = 1000 * 15;

        @Override
        public void exception(String message) {
            super.exception(message);
            // The retry is queued next to the pending periodic message; the handler's
            // removeMessages then collapses them into one chain.
            mHandler.sendEmptyMessageDelayed(UPDATE_AD, EXCEPTION_RESEND_CACHE_TIME);
        }

        @Override
        public void success(SceneAds object) {
            List<SceneAd> sceneAdList = object.toList();

            if (sceneAdList.size() == 0)
                return;

            for (SceneAd sceneAd: sceneAdList){
                switch (sceneAd.getStatus()){
                    // 304 keeps the existing files and ETag.
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        clearSceneAd(sceneAd);
                        break;
                    default:
                        // Old link mappings are cleared before downloading and are filled again as
                        // each file finishes.
                        LinkedPathSharedPreferenceManager.getInstance(mContext,sceneAd).removeLinkedPath();
                        downloadAds(sceneAd);
                        break;
                }
            }
        }

        @Override
        public void error(SceneAds errorObject) {
            super.error(errorObject);

            // A 404 for the whole request clears the ad of every live registered view.
            if (errorObject.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                for (WeakReference<SceneAdView> adView : mAdViewHashMap.values()) {
                    SceneAdView sceneAdView = adView.get();
                    if (sceneAdView != null) {
                        clearSceneAd(sceneAdView.getSceneAd());
                    }
                }
            }
        }
    }

    public void registerView(SceneAdView adView){
        // SceneAd equality decides duplicates. A new SceneAd built from the view's one is stored,
        // and later ETag updates go to that stored object.
        if(!mSceneAdList.contains(adView.getSceneAd()))
            mSceneAdList.add(new SceneAd(adView.getSceneAd()));

        // Only a slot key not seen before schedules a refresh after CACHE_TIME; registering the
        // same slot again just replaces the weak reference.
        if(mAdViewHashMap.get(getSceneAdViewId(adView)) == null){
            mHandler.sendEmptyMessageDelayed(UPDATE_AD, CACHE_TIME);
        }
        mAdViewHashMap.put(getSceneAdViewId(adView), new WeakReference<SceneAdView>(adView));
    }

    private class SceneAdsDownloadListener implements AsyncFileDownLoader.DownloadListener{
        private final SceneAd mSceneAd;
        private final String mLinkedPath;
        private final boolean mIsLastFile;

        public SceneAdsDownloadListener(SceneAd sceneAd, String linkedPath, boolean isLastFile) {
            this.mIsLastFile = isLastFile;
            mLinkedPath = linkedPath;
            mSceneAd = sceneAd;
        }

        @Override
        public void onDownloadError(Exception e) {
            //donothing;
        }

        @Override
        public void onDownloadFinished(File file) {
            // Maps the downloaded file name to the item's click link for this scene and location.
            LinkedPathSharedPreferenceManager.getInstance(mContext, mSceneAd).savedLinkedPath(file.getName(), mLinkedPath);
            if (mIsLastFile){ //isLastFile
                ETagSharedPreferenceManager.getInstance(mContext, mSceneAd.getScene()).savedETag(mSceneAd.getLocation(), mSceneAd.getETag());
                updateView(mSceneAd);
            }
        }

        @Override
        public void onDownloadProcess(int percent) {

        }
    }
}
