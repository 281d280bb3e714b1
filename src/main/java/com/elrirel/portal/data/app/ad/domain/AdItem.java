/*
 * Plain holder for one ad entry: an image file path, an optional link path, a URL and a numeric
 * icon id, each with a getter and setter.
 */
package com.elrirel.portal.data.app.ad.domain;

public class AdItem {

    private String filePath;
    private String linkPath;
    private String url;
    private long iconId;

    /**
     * Only the file path is set here; iconId stays 0 and the other fields stay null until their
     * setters run.
     */
    public AdItem(String imagePath) {
        this.filePath = imagePath;
    }

    /**
     * Chains to the one-argument constructor, then adds the link.
     */
    public AdItem(String imagePath, String linkPath) {
        this(imagePath);
        this.linkPath = linkPath;
    }

    public AdItem() {
    }

    public String getFilePath() {
        return filePath;
    }

    public long getIconId() {
        return iconId;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getUrl() {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
