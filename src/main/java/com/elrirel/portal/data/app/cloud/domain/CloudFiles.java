/*
 * Holds one stored file's descriptor as Gson parses it from the server's JSON, plus the status
 * inherited from BaseData, which CloudFilesService checks after an upload. A reply can also carry
 * a nested list of CloudFiles, so one type serves both single-file and list responses. toString
 * yields only the id, the same value getDownLoadUrl puts into a file URL.
 */
package com.elrirel.portal.data.app.cloud.domain;

import com.elrirel.portal.data.BaseData;

import java.util.List;

public class CloudFiles extends BaseData{

    private long chunkSize;

    private String contentType;

    private String fileName;

    private String id;

    private long length;

    /**
     * Unlike the other fields this one is package-private, but Gson binds fields by reflection, so
     * it is filled from JSON the same way.
     */
    List<CloudFiles> list;

    private String md5;

    private Metadata metadata;

    public long getChunkSize() {
        return chunkSize;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public List<CloudFiles> getList() {
        return list;
    }

    public String getMd5() {
        return md5;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setList(List<CloudFiles> list) {
        this.list = list;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Returns just the id, which is null when the reply carried none.
     */
    @Override
    public String toString() {
        return id;
    }
}
