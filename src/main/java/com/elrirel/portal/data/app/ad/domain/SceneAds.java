/*
 * Carries a list of scene ad slots as a BaseData payload.
 */
package com.elrirel.portal.data.app.ad.domain;

import com.elrirel.portal.data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class SceneAds extends BaseData {
    public List<SceneAd> sceneAdList;

    public SceneAds() {
    }

    public SceneAds(List<SceneAd> sceneAdList) {
        this.sceneAdList = sceneAdList;
    }

    public List<SceneAd> toList() {
        // Stores an empty list on first access when none was set, so callers can add to it and
        // never get null.
        if (sceneAdList == null) {
            sceneAdList = new ArrayList<SceneAd>();
        }

        return sceneAdList;
    }
}
