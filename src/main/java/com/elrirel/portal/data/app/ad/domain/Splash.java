/*
 * Holds the splash items sent for an app plus an eTag, and picks the one that applies now.
 * getCurrentSplash folds the list through fitSplashItem, which compares the pick so far with each
 * next item against the current clock.
 */
package com.elrirel.portal.data.app.ad.domain;

import com.elrirel.portal.data.BaseData;

import java.util.List;

public class Splash extends BaseData {

    private List<SplashItem> splashItemList;

    public Splash(){}

    public Splash(List<SplashItem> splashItemList, String eTag) {
        super();
        this.splashItemList = splashItemList;
        this.eTag = eTag;
    }

    /**
     * Returns whichever of the two items is the latest one already enabled, or null if neither is.
     * With now = 1000 and items enabled at 500, 900 and 1200 folded in that order, the picks are
     * 500, then 900, then 900 again.
     */
    private SplashItem fitSplashItem(SplashItem oldSplashItem, SplashItem newSplashItem) {
        long timeNow = System.currentTimeMillis();
        if (null == oldSplashItem) {
            // With no earlier pick, an item counts only if its enabledTime is strictly before now.
            return newSplashItem.enabledTime >= timeNow ? null : newSplashItem;
        }
        if (null == newSplashItem) {
            return oldSplashItem.enabledTime >= timeNow ? null : oldSplashItem;
        }
        SplashItem maxSplashItem = max(oldSplashItem, newSplashItem);
        SplashItem minSplashItem = min(oldSplashItem, newSplashItem);
        if (maxSplashItem.enabledTime < timeNow) {
            return maxSplashItem;
        }
        if (minSplashItem.enabledTime > timeNow) {
            return null;
        }
        return minSplashItem;
    }

    private SplashItem max(SplashItem splashItem1, SplashItem splashItem2) {
        return splashItem1.enabledTime > splashItem2.enabledTime ? splashItem1 : splashItem2;
    }

    private SplashItem min(SplashItem splashItem1, SplashItem splashItem2) {
        return splashItem1.enabledTime > splashItem2.enabledTime ? splashItem2 : splashItem1;
    }

    /**
     * 获取当前时间的splashItem
     *
     * @return SplashItem
     */
    public SplashItem getCurrentSplash() {
        SplashItem item = null;
        // Returns null for a null or empty list, or when no item is enabled yet.
        if (null != this.splashItemList && this.splashItemList.size() > 0) {
            for (int i = 0; i < this.splashItemList.size(); i++) {
                item = fitSplashItem(item, this.splashItemList.get(i));
            }
        }

        return item;
    }

    public List<SplashItem> getSplashItemList() {
        return splashItemList;
    }

    public void setSplashItemList(List<SplashItem> splashItems) {
        this.splashItemList = splashItems;
    }

}
