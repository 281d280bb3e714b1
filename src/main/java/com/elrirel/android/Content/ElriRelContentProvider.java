package com.elrirel.android.Content;

import android.content.Context;

import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.app.wcm.domain.ContentService;
import com.elrirel.portal.data.app.wcm.domain.WcmDataListener;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The wrapper class for ContentService
 */
public class ElriRelContentProvider {
    private final String mAddress;
    private ContentService mContentManager;

    /**
     * Construct an instance using the server address from the manifest metadata
     *
     * @param context The context to read the metadata from
     */
    public ElriRelContentProvider(Context context) {
        this(ManifestMetadata.getServerIp(context));
    }

    /**
     * Construct an instance using specific address
     *
     * @param address An address to connect
     */
    public ElriRelContentProvider(String address) {
        this(address, ContentService.DecodingMode.AUTO);
    }

    /**
     * Construct an instance using specific address and decoding mode
     *
     * @param address      An address to specify connection
     * @param decodingMode Decoding mode used when transfer
     */
    public ElriRelContentProvider(String address, ContentService.DecodingMode decodingMode) {
        mAddress = address;
        mContentManager = new ContentService(mAddress, decodingMode);
    }

    /**
     * @param title       The content to fetch
     * @param contentType The content type to be displayed
     * @param keywords    The keywords to search
     * @param queryList   Extra query parameters
     */
    public void getCustomizeContent(String title, String contentType, String keywords, List<NameValuePair> queryList) {
        mContentManager.getCustomizeContent(title, contentType, keywords, queryList);
    }

    /**
     * @param needOnlyOne indicate whether only one content need to be fetched
     * @param language    The language to search
     * @param keywords    The keywords to search
     * @param queryList   Extra query parameters
     */
    public void getNonCustomizeContent(boolean needOnlyOne, String language, String keywords, List<NameValuePair> queryList) {
        mContentManager.searchContent(needOnlyOne, language, keywords, queryList);
    }

    /**
     * @param resourceName Name of resource to fetch
     * @param queryList    Extra query parameters
     */
    public void getResource(String resourceName, List<NameValuePair> queryList) {
        mContentManager.getResource(resourceName, queryList);
    }

    /**
     * Set decoding mode
     *
     * @param decodingMode Decoding mode to specify
     */
    public void setDecodingMode(ContentService.DecodingMode decodingMode) {
        mContentManager.setDecodingMode(decodingMode);
    }

    /**
     * Set listener used to handle response result asynchronously
     *
     * @param listener WcmDataListener to setup
     */
    public void setWcmDataListener(WcmDataListener listener) {
        mContentManager.setWcmDataListener(listener);
    }
}
