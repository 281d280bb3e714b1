/*
 * Receives a WCM reply as the converted JSON object that ContentService builds.
 */
package com.elrirel.portal.data.app.wcm.domain;

import com.elrirel.portal.data.BaseDataListener;

import org.json.JSONObject;

public interface WcmDataListener extends BaseDataListener {
    
    void onSuccess(JSONObject jsonObject);
    
}
