/*
 * Runs request parameters through DataConnectionUtils, choosing the call from each request's
 * method or content. A channel holds either a single DataParams or a batch list, and the process
 * overloads switch between the two modes. getResult() uses the single params and config. Without a
 * callback it runs the request on the calling thread. With a callback it starts a background task:
 * an AsyncTask on a Dalvik VM, otherwise a plain thread. It then returns a placeholder carrying
 * that task so the caller can cancel it.
 */
package com.elrirel.portal.data.channel;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.channel.thread.AndroidThread;
import com.elrirel.portal.data.channel.thread.DefaultThread;
import com.elrirel.portal.data.config.DataConfig;
import com.elrirel.portal.data.utils.DataConnectionUtils;
import com.elrirel.portal.data.utils.DataLog;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;
import com.elrirel.portal.data.valueobject.DataResults;

import java.util.ArrayList;
import java.util.List;

public class DataChannelImpl implements DataChannel {
    private DataConfig config;
    private DataParams params;
    /**
     * Optional; its presence alone decides whether getResult() runs synchronously or in the
     * background.
     */
    private DataCallBack<?> callback;
    private List<DataParams> paramlist;

    public DataChannelImpl() {
    }

    private void setParams(DataParams params) {
        this.params = params;
    }

    public void addParams(DataParams para) {
        getParamlist().add(para);
    }

    public <T> DataChannel callback(DataCallBack<T> callback) {
        DataLog.debug("callback batch start");
        this.setCallback(callback);
        DataLog.debug("callback batch end");
        return this;
    }

    public DataConfig config() {
        return this.config;
    }

    /**
     * 统一处理各类请求
     */
    DataResult doResult(DataParams params) {
        DataResult result;
        // The method is matched case-insensitively, so "POST" and "post" both reach post(). An
        // explicit method always wins over content. Non-blank string content is tried before file
        // uploads. When none of these apply, null is returned without a source or a log line.
        if ("get".equalsIgnoreCase(params.getMethod())) {
            result = DataConnectionUtils.get(params);
        } else if ("delete".equalsIgnoreCase(params.getMethod())) {
            result = DataConnectionUtils.delete(params);
        } else if ("put".equalsIgnoreCase(params.getMethod())) {
            result = DataConnectionUtils.put(params);
        } else if ("post".equalsIgnoreCase(params.getMethod())) {
            result = DataConnectionUtils.post(params);
        } else if (params.getStringContent() != null && !"".equals(params.getStringContent().trim())) {
            result = DataConnectionUtils.content(params);
        } else if (params.getFileContent() != null && params.getFileContent().size() > 0) {
            result = DataConnectionUtils.upload(params);
        } else {
            return null;
        }
        result.setSource(this);
        DataLog.debug(result.getString());
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T> DataCallBack<T> getCallback() {
        return (DataCallBack<T>) this.callback;
    }

    public DataConfig getConfig() {
        return this.config;
    }

    public List<DataParams> getParamlist() {
        List<DataParams> list = null;
        if (this.paramlist != null) {
            return this.paramlist;
        } else {
            // The second null check inside the lock stops two first callers from each creating
            // their own list.
            synchronized (this) {
                if (paramlist == null) {
                    paramlist = new ArrayList<DataParams>();
                }
                list = paramlist;
            }
        }
        return list;

    }

    public DataParams getParams() {
        return this.params;
    }

    public DataResult getResult() {
        DataLog.debug("getresult start");
        final DataParams params;
        DataResult result = null;
        if (getParams() == null) {
            // Without params nothing runs and null is returned.
            DataLog.error("DataChannel must be set DataParams.");
        } else {
            params = getParams();
            // The config is copied onto the params before dispatch, so setConfig() must have been
            // called. getAndroid() below reads that same config.
            getParams().setConfig(getConfig());
            final DataCallBack<Object> callback = getCallback();
            if (callback != null) {
                DataLog.debug("thread start");
                // The caller receives this empty result holding only the task handle. The real
                // result is delivered solely to the callback.
                result = new DataResult();
                if (getConfig().getAndroid()) {
                    /** 启动异步线程任务处理数据 */
                    AndroidThread task = new AndroidThread() {
                        @Override
                        protected DataResult doInBackground(Void... voids) {
                            return doResult(params);
                        }

                        @Override
                        protected void onPostExecute(DataResult result) {
                            // A cancelled task skips the callback even if the request has already
                            // completed.
                            if (!this.isCancel()) {
                                callback.execute(result);
                                DataLog.debug("thread stop");
                            }
                        }
                    };
                    result.setThread(task);
                    task.execute();
                } else {
                    DefaultThread thread = new DefaultThread() {
                        @Override
                        public void run() {
                            // The flag is checked once, before the request starts. A cancel after
                            // that point does not stop this callback.
                            if (!this.isCancel()) {
                                callback.execute(doResult(params));
                                DataLog.debug("thread stop");
                            }
                        }
                    };
                    result.setThread(thread);
                    thread.start();
                }
                DataLog.debug("getresult end");
            } else {
                result = doResult(params);
            }
        }
        return result;
    }

    public <T> T getResult(Class<T> convertClass) {
        DataResult result = this.getResult();
        // Delegates to getResult() and converts whatever DataResult it returns.
        return result.getConvertObject(convertClass);
    }

    public DataResults getResults() {
        DataLog.debug("getresults batch");
        return new DataResults();
    }

    public DataChannel process(DataParams param) {
        DataLog.debug("process start");
        this.setParams(param);
        // Single mode clears any batch list.
        this.setParamlist(null);
        DataLog.debug("process end");
        return this;
    }

    public DataChannel process(List<DataParams> params) {
        DataLog.debug("process batch start");
        // The given list replaces any earlier batch.
        this.setParamlist(params);
        this.setParams(null);
        DataLog.debug("process batch end");
        return this;
    }

    public DataChannel process(DataParams... params) {
        DataLog.debug("process batch start");
        // Unlike the List overload, this appends to the existing batch. For example,
        // process(listOf(x)) followed by process(b, c) leaves [x, b, c].
        for (int i = 0; i < params.length; i++) {
            this.getParamlist().add(params[i]);
        }
        this.setParams(null);
        DataLog.debug("process batch end");
        return this;
    }

    public <T> void setCallback(DataCallBack<T> callback) {
        this.callback = callback;
    }

    public void setConfig(DataConfig config) {
        this.config = config;
    }

    public void setParamlist(List<DataParams> paramlist) {
        this.paramlist = paramlist;
    }

}
