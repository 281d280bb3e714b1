package com.elrirel.portal.data.app.cloud.domain;

/**
 * Metadata of a cloud file: its catalog is the file type of /portal/api/cloud/files/{type}.
 */
public class Metadata {

    private String catalog;

    public String getCatalog() {
        return catalog;
    }
}
