/*
 * Carries request parameters that identify a user by account, email or phone, along with lists of
 * service ids to subscribe to and unsubscribe from. The Builder fills a single instance in place
 * and create returns that same instance. A Builder used again after create therefore keeps
 * changing the object already handed out. Fields never set stay null.
 */
package com.elrirel.portal.data.app.service.domain;

import java.util.List;

public class ServicesParameterWrapper {

    public String account;

    public String email;

    public String phone;

    /**
     * setSubscribeServiceList fills this list and setUnSubscribeServiceList fills unService. Each
     * stores the caller's list reference as given.
     */
    public List<String> service;

    public List<String> unService;

    public static class Builder {

        ServicesParameterWrapper mServicesParameterWrapper;

        public Builder() {
            mServicesParameterWrapper = new ServicesParameterWrapper();
        }

        public ServicesParameterWrapper create() {
            return mServicesParameterWrapper;
        }

        public Builder setAccount(String account) {
            mServicesParameterWrapper.account = account;
            return this;
        }

        public Builder setEmail(String email) {
            mServicesParameterWrapper.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            mServicesParameterWrapper.phone = phone;
            return this;
        }

        public Builder setSubscribeServiceList(List<String> subscribeServiceList) {
            mServicesParameterWrapper.service = subscribeServiceList;
            return this;
        }

        public Builder setUnSubscribeServiceList(List<String> unSubscribeServiceList) {
            mServicesParameterWrapper.unService = unSubscribeServiceList;
            return this;
        }
    }
}
