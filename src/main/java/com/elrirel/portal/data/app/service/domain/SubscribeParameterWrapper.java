/*
 * Holds paging request parameters: a start index, a page size and a read filter, defaulting to 0,
 * 10 and false. The Builder keeps its own copies of these values, and create makes a new wrapper
 * on each call. One Builder can therefore produce several independent wrappers, for example one
 * per page after calling setStart(start + size).
 */
package com.elrirel.portal.data.app.service.domain;

public class SubscribeParameterWrapper {

    public int start = 0;//	开始取值的数组下标

    public int size =10;//	每页取值的长度

    public boolean read = false;//	是否已读

    public SubscribeParameterWrapper(int start, int size, boolean read) {
        this.start = start;
        this.size = size;
        this.read = read;
    }

    public static class Builder {
        private int mStart = 0;
        private int mSize = 10;
        private boolean mRead;

        public SubscribeParameterWrapper create() {
            return new SubscribeParameterWrapper(mStart, mSize, mRead);
        }

        public Builder setRead(boolean read) {
            mRead = read;
            return this;
        }

        public Builder setSize(int size) {
            mSize = size;
            return this;
        }

        public Builder setStart(int start) {
            mStart = start;
            return this;
        }

    }
}
