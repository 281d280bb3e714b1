/*
 * Routes Retrofit results into three hooks that subclasses implement: success for accepted bodies,
 * error for a null body or a failing status inside it, and exception for request failures turned
 * into text. Both Callback methods are final, so this routing always applies.
 */
package com.elrirel.portal.data.app;

import com.elrirel.portal.data.BaseData;

import org.apache.http.HttpStatus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RetrofitCallback<T extends BaseData> implements Callback<T> {
    /**
     * 结果失败
     * @param t
     */
    public abstract void error(T t);

    @Override
    public final void failure(final RetrofitError error) {
        error.printStackTrace();
        String msg = "request: " + error.getUrl() + "\t";
        if(error.getResponse()  != null && error.getMessage() == null){
            msg += "status: "+ error.getResponse().getStatus() + "\t" + error.getResponse().getReason();
        } else {
            msg += error.getMessage();
        }
        //如果错误消息不为空，则以错误信息为主
        //如果错误消息为空，则使用返回的状态码和原因来代替。
        this.exception(msg);
    }

    /**
     * 异常
     */
    public abstract void exception(String msg);

    /**
     * 成功
     */
    public abstract void success(T t);

    @Override
    @SuppressWarnings("unchecked")
    public final void success(T t, Response response) {
        if(t == null){
            error(t);
        } else {
            int status = t.getStatus();
            // A status of 0 or below counts as success, and 304 is dropped with no hook called;
            // for example 500 goes to error and 200 goes to success.
            if (status > 0 && status != HttpStatus.SC_NOT_MODIFIED && status != HttpStatus.SC_OK) {
                error(t);
            } else if (status != HttpStatus.SC_NOT_MODIFIED) {
                success(t);
            }
        }
    }
}
