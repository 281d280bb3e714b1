/*
 * A WebView that fetches content from the server named in the manifest and shows it as HTML. The
 * constructor reads the layout attributes, builds tags for the optional CSS, JS and loading image,
 * and sets a data listener on ElriRelContentProvider. refresh() picks a request by content type;
 * the reply reaches that listener, which builds the page with wrapHtml and shows it with loadHtml.
 * In AUTO refresh mode, refresh() runs when the view is attached to a window; otherwise the caller
 * sets fields such as the query list and then calls refresh().
 */
package com.elrirel.android.Content;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.activeandroid.util.Log;
import com.elrirel.android.Exception.MissingAttributeException;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.Exception.DataException;
import com.elrirel.portal.data.app.wcm.domain.WcmDataListener;
import com.elrirel.tracker.pedometer.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ContentView extends WebView {

    /**
     * AUTO and NON_CUSTOMIZE share the value 0, and CUSTOMIZE and MANUAL share 1, so one int
     * meaning serves both the refresh mode and the content type.
     */
    public static final int AUTO = 0;
    public static final int CUSTOMIZE = 1;
    public static final int ENGLISH = 0;
    private static final String HTML_PREFIX = "<html><body>";
    private static final String HTML_SUFFIX = "</body></html>";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static final String NOT_FOUND = "<html><h1><center>404: "+
            "Sorry, i try so hard, but can not get any resource"+
            "</h1><center></html>";
    public static final int MANUAL = 1;
    public static final int NON_CUSTOMIZE = 0;
    public static final int RESOURCE = 2;
    public static final int SHOW_CONTENT_FULL = 0;
    public static final int SHOW_CONTENT_TITLE = 1;
    /**
     * CSS and JS stay empty strings when no file attribute is given, so wrapHtml can concatenate
     * them unconditionally.
     */
    private String CSS = "";
    private String JS = "";
    private String LOADING_IMG = "";
    private String mContent;
    private int mContentType;
    private int mRefreshMode;
    private int mShowContent;
    private String mCssFile;
    private String mShowType;
    private String mJSFile;
    private String mKeywords;
    private String mLanguage;
    private final ElriRelContentProvider mlecoolContentProvider;
    private List<NameValuePair> mQueryList;
    private String mEnCoding = "UTF-8";
    private boolean mSingleContent;
    /**
     * Holds the attribute's file name until the constructor replaces it with a complete img tag.
     */
    private String mImgFile;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.elrirel_content_view, 0, 0);
        assert a != null;
        // Both attributes default to AUTO (0); for the content type, 0 means NON_CUSTOMIZE.
        mRefreshMode = a.getInt(R.styleable.elrirel_content_view_refresh_mode, AUTO);
        mContentType = a.getInt(R.styleable.elrirel_content_view_content_type, AUTO);
        mLanguage = a.getString(R.styleable.elrirel_content_view_language);
        mSingleContent = a.getBoolean(R.styleable.elrirel_content_view_single_content, true);
        mContent = a.getString(R.styleable.elrirel_content_view_content);

        // CUSTOMIZE needs both content and show_type. If either is missing, the constructor throws
        // MissingAttributeException and the view cannot be inflated.
        if (mContentType == CUSTOMIZE && mContent == null)
            throw new MissingAttributeException("content must be set, which content do you want to specify?");

        mShowType = a.getString(R.styleable.elrirel_content_view_show_type);

        if (mContentType == CUSTOMIZE && mContent != null && mShowType == null)
            throw new MissingAttributeException("show_type must be set, which shows do you want?");

        mKeywords = a.getString(R.styleable.elrirel_content_view_keywords);
        mShowContent = a.getInt(R.styleable.elrirel_content_view_show_content, SHOW_CONTENT_FULL);
        mCssFile = a.getString(R.styleable.elrirel_content_view_css_file);
        mJSFile = a.getString(R.styleable.elrirel_content_view_js_file);
        mImgFile = a.getString(R.styleable.elrirel_content_view_loading_image);

        // Recycled only after the last attribute read, because a TypedArray must not be read after
        // recycle().
        a.recycle();

        // In title-only mode, background colour 0 is fully transparent, so the parent shows
        // through.
        if (mShowContent == SHOW_CONTENT_TITLE)
            this.setBackgroundColor(0);

        if (mCssFile != null)
            CSS = "<link href='content://" + context.getPackageName() + File.separator + mCssFile + "'" + "rel='stylesheet' type='text/css' />";

        if (mJSFile != null)
            JS = "<script type='text/javascript' src='content://" + context.getPackageName() + File.separator + mJSFile + "'></script>";

        if (mImgFile != null)
            mImgFile = "<img src='content://" + context.getPackageName() + File.separator + mImgFile + "'/>";

        // The listener is set here, before onAttachedToWindow can trigger the first refresh, so no
        // reply arrives without a handler.
        mlecoolContentProvider = new ElriRelContentProvider(ManifestMetadata.getServerIp(context));
        mlecoolContentProvider.setWcmDataListener(new WcmDataListener() {
            @Override
            public void onError(int code, String error) {
                Log.e("status: " + code + "\t: " + error);
                // A 404 shows the fixed not-found page; any other code is shown as raw "code\t:
                // error" text.
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    loadHtml(NOT_FOUND);
                } else
                    loadHtml(code + "\t: " + error);
            }

            @Override
            public void onException(DataException exception) {
                // A transport exception shows a centred message taken from the network_error
                // string resource.
                loadHtml(getErrorResultHtml(getResources().getString(R.string.network_error)));
            }

            @Override
            public void onSuccess(JSONObject data) {
                // optString returns "" for a missing key, so a reply without "name" gives an empty
                // title rather than null.
                String name = data.optString("name");
                String html;
                if (mShowContent == SHOW_CONTENT_FULL) {
                    String content = data.optString("content");
                    html = wrapHtml(name, content);
                } else
                    html = "<html>" + name + "</html>";
                Log.d("content: " + html);
                loadHtml(html);
            }
        });

        // JavaScript is enabled so the script from js_file can run. The page built by wrapHtml
        // starts with its content container hidden.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new WebViewContentClient());
    }

    private String getErrorResultHtml(String message) {
        return "<html><head></head><body style='background-color:#616773'><div style='margin-top:25%;font-size:20px;text-align:center;color:#fff'>" + message + "</div></body></html>";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first walks the WebView history; only when there is nothing to go back to does the
        // key reach normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && this.canGoBack()) {
            this.goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public String getContent() {
        return mContent;
    }

    public int getContentType() {
        return mContentType;
    }

    public String getCssFile() {
        return mCssFile;
    }

    public String getEnCoding() {
        return mEnCoding;
    }

    public String getJSFile() {
        return mJSFile;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getRefreshMode() {
        return mRefreshMode;
    }

    public String getShowType() {
        return mShowType;
    }

    public boolean isSingleContent() {
        return mSingleContent;
    }

    public void loadHtml(String html) {
        this.loadHtml(html, mEnCoding);
    }

    public void loadHtml(String html, String enCoding) {
        // With this base URL, relative links in the HTML resolve against the app's assets folder;
        // no history URL is recorded.
        this.loadDataWithBaseURL("file:///android_asset/", html, "text/html", enCoding, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In MANUAL mode the view never fetches on its own, so the caller must call refresh().
        if (mRefreshMode == AUTO)
            refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In title mode the view acts as a clickable tile: D-pad centre triggers performClick, and
        // every other key is reported as unhandled instead of reaching the WebView.
        if (mShowContent == SHOW_CONTENT_TITLE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                performClick();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void refresh() {
        // An unknown content type does nothing. mQueryList stays null unless setQueryList was
        // called. RESOURCE checks for content only at this point, not at construction.
        switch (mContentType) {
            case NON_CUSTOMIZE:
                mlecoolContentProvider.getNonCustomizeContent(mSingleContent, mLanguage, mKeywords, mQueryList);
                break;
            case CUSTOMIZE:
                mlecoolContentProvider.getCustomizeContent(mContent, mShowType, mKeywords, mQueryList);
                break;
            case RESOURCE:
                if (mContent == null)
                    throw new IllegalArgumentException("No content found!");
                else
                    mlecoolContentProvider.getResource(mContent, mQueryList);
                break;
        }
    }

    /**
     * These setters only store values; nothing is fetched again until refresh() is called.
     */
    public void setContent(String content) {
        mContent = content;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    /**
     * Only the name is stored; the link tag in CSS was built in the constructor and is not rebuilt
     * here. setJSFile behaves the same way.
     */
    public void setCssFile(String cssFile) {
        mCssFile = cssFile;
    }

    public void setEnCoding(String enCoding) {
        mEnCoding = enCoding;
    }

    public void setJSFile(String jsFile) {
        mJSFile = jsFile;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setQueryList(List<NameValuePair> queryList) {
        mQueryList = queryList;
    }

    public void setRefreshMode(int mRefreshMode) {
        this.mRefreshMode = mRefreshMode;
    }

    public void setShowType(String showType) {
        mShowType = showType;
    }

    public void setSingleContent(boolean singleContent) {
        mSingleContent = singleContent;
    }

    /**
     * Returns "" for a null body. Otherwise it strips the outer tags and any head section, then
     * builds the page around the body. For example, title "News" with body
     * "<html><body><p>Hi</p></body></html>" yields "<p>Hi</p>" inside tv_content, under a header
     * holding <h1>News</h1>.
     */
    public String wrapHtml(String title, String bodyHtml) {
        if (bodyHtml == null) {
            return "";
        }

        // Only exact lowercase tags are removed; a tag with attributes, such as <body class='x'>,
        // stays in the body.
        bodyHtml = bodyHtml.replace("<html>", "");
        bodyHtml = bodyHtml.replace("</html>", "");
        bodyHtml = bodyHtml.replace("<body>", "");
        bodyHtml = bodyHtml.replace("</body>", "");

        String titleDOM = "<h1>" + title + "</h1>";

        StringBuilder result = new StringBuilder(bodyHtml);

        if(bodyHtml.contains("<head>")) {
            // The added 7 is the length of "</head>", so the closing tag is deleted along with the
            // head.
            result.delete(result.indexOf("<head>"), result.indexOf("</head>")+7);
        }

        // The "<body>" in HTML_PREFIX is replaced so that the head with the CSS and the
        // loading-image div come before the content container.
        result.insert(0,
                HTML_PREFIX.replace("<body>", "<head>" + CSS + "</head><body>" + "<div class='loading_container' id='loading_container' style='left: 50%;top: 50%;margin-left: -22px;margin-top:-80px;position: absolute;'>" + mImgFile + "</div>") +
                        "<div class='container' id='container' style='display:none;'>" + "<div class='tv_header'>" + "<div class='big_title'>" + titleDOM + "</div><div style='clear:both'></div></div>" + "<div id='tv_content'>");
        // Closes the tv_content and container divs opened in the prefix, then adds the script and
        // the closing body and html tags.
        result.append("</div></div>" + JS + HTML_SUFFIX);

        return result.toString();
    }
}
