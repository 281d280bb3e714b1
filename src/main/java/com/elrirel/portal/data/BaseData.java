/*
 * Base response value holding a status, error text and entity tag, where identity rests on the tag
 * alone.
 */
package com.elrirel.portal.data;

public class BaseData {

    protected int  status;
    protected String eTag;
    protected String error;

    public String getETag(){
        return eTag;
    }

    public void setETag(String eTag){
        this.eTag = eTag;
    }

    public String getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        // Two BaseData objects with equal non-null tags are equal even across subclasses. With a
        // null tag only the same object matches, which stays consistent with hashCode returning 0.
        return o == this || o instanceof BaseData && eTag != null && eTag.equals(((BaseData) o).eTag);
    }

    @Override
    public int hashCode() {
        return eTag == null ? 0 : eTag.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + eTag;
    }
}
