/*
 * Describes one ad slot, keyed by scene name and location, with a display height and width and the
 * ad items that fill it. It extends BaseData and sets the inherited eTag field when one is given.
 */
package com.elrirel.portal.data.app.ad.domain;

import com.elrirel.portal.data.BaseData;

import java.util.List;

public class SceneAd extends BaseData {

    private String scene;
    private int location;
    private int height;
    private int width;
    private List<AdItem> adItemList;

    public SceneAd() {
    }

    /**
     * Copies scene, location, height, width and eTag; the ad item list is not carried over and
     * stays null in the copy.
     */
    public SceneAd(SceneAd sceneAd) {
        this(sceneAd.getScene(),sceneAd.getLocation(),sceneAd.getHeight(),sceneAd.getWidth(),sceneAd.getETag());
    }

    public SceneAd(String scene, int location, int height, int width) {
        this.scene = scene;
        this.location = location;
        this.height = height;
        this.width = width;
    }

    public SceneAd(String scene, int location, int height, int width, String eTag) {
        this(scene, location, height, width);
        this.eTag = eTag;
    }

    @Override
    public boolean equals(Object o) {
        // Two slots are equal when scene and location match, whatever their size or items.
        // Precondition: o is a SceneAd and this scene is non-null, otherwise the cast or the
        // equals call throws.
        SceneAd rightSceneAd = (SceneAd) o;
        return this.scene.equals(rightSceneAd.getScene()) && this.location == rightSceneAd.getLocation();
    }

    public List<AdItem> getAdItemList() {
        return adItemList;
    }

    public int getHeight() {
        return height;
    }

    public int getLocation() {
        return location;
    }

    public String getScene() {
        return scene;
    }

    public int getWidth() {
        return width;
    }

    public void setAdItemList(List<AdItem> imageList) {
        this.adItemList = imageList;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
