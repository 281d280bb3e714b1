/*
 * Low-level request-building contract. Path pairs, headers, queries, body and relation are set
 * first, then execute() sends the request.
 */
package com.elrirel.portal.data.cache;

public interface DataMethod {

    public void addHeader(String name, String value);

    public void addPath(String first, String second);

    public void addQuery(String key, String value);

    public void execute();

    public void setBody(Object obj);

    public void setRelation(Relation relation);

    /**
     * Each value is a text marker such as "[1:n]" that CloudDataInterceptor appends to the last
     * path segment.
     */
    public static enum Relation {
        /**
         * M:N
         */
        MANY_TO_MANY("[m:n]"),
        /**
         * M:1
         */
        MANY_TO_ONE("[m:1]"),
        /**
         * 1:N
         */
        ONE_TO_MANY("[1:n]"),
        /**
         * 1:1
         */
        ONE_TO_ONE("[1:1]");
        private String mValue;

        private Relation(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }
    }
}
