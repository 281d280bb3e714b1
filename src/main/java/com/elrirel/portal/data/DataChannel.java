/*
 * Contract for a request channel: process takes one or more DataParams, callback attaches a
 * handler, and the getters expose the config, params and results. DataCallBack converts a
 * DataResult into the type argument its subclass declares, which is read once by reflection in its
 * constructor. It then passes the converted value to success, or the raw result to error.
 */
package com.elrirel.portal.data;

import com.elrirel.portal.data.config.DataConfig;
import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.utils.DataGenericsUtils;
import com.elrirel.portal.data.valueobject.DataPage;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;
import com.elrirel.portal.data.valueobject.DataResults;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public interface DataChannel{

    public DataConfig config();
    public DataChannel process(DataParams params);
    public DataChannel process(List<DataParams> paramslist);
    public DataChannel process(DataParams... params);
    public <T> DataChannel callback(DataCallBack<T> callback);

    public DataConfig getConfig();
    public void setConfig(DataConfig config);
    public DataParams getParams();
    public DataResult getResult();
    public DataResults getResults();
    public <T> DataChannel.DataCallBack<T> getCallback();
    public <T> void setCallback(DataCallBack<T> callback);
    <T> T getResult(Class<T> type);

    List<DataParams> getParamlist();

    public static abstract class DataCallBack<T> {

        /**
         * Shared no-op handler for results that need no handling.
         */
        public static DataCallBack<DataResult> EmptyCallBack = new DataCallBack<DataResult>() {
            @Override
            public void success(DataResult dataResult) {
            }

            @Override
            public void error(DataResult dataResult) {
            }
        };

        private final List<Class<?>> type;

        /**
         * Reads the type arguments of the concrete subclass, so callbacks are written as
         * subclasses with a concrete type, such as new DataCallBack<DataResult>(){...}.
         */
        protected DataCallBack() {
            type = DataGenericsUtils.getSuperClassGenricType(getClass());
        }

        /**
         * The checks run in order: DataResult, then List, DataPage, an array body, and finally a
         * plain object. The DataResult branch is also taken when T is Object, since Object is
         * assignable from DataResult. Conversion runs even for a failed request, but a failed
         * result goes to error unconverted.
         */
        public void execute(DataResult result) {
            // When the thread has been cancelled, neither success nor error is called.
            if (result.getThread() != null && result.getThread().isCancel())
                return;

            Object data;
            if (getType().isAssignableFrom(DataResult.class)) {
                data = getType().cast(result);
            } else if (getType().isAssignableFrom(List.class)) {
                // The second type argument is taken as the element class. A body that is not an
                // array becomes a one-element list.
                Class<?> arrayType = getTypes().get(1);
                List<DataConvert> array;
                if (result.getConvert().isArray())
                    array = result.getConvert().getArray();
                else {
                    array = new LinkedList<DataConvert>();
                    array.add(result.getConvert());
                }
                List<Object> lists = new ArrayList<Object>();
                for (int i = 0; i < array.size(); i++) {
                    lists.add(array.get(i).getObject(arrayType));
                }
                data = lists;
            } else if (getType().isAssignableFrom(DataPage.class)) {
                DataPage page = new DataPage();

                // Paging fields default to 0 when absent, and the items come from the array named
                // list.
                Integer start = result.getConvert().getInt("start", 0);
                Integer size = result.getConvert().getInt("size", 0);

                Long count = result.getConvert().getLong("count", 0L);
                Integer currentPage = result.getConvert().getInt("current", 0);
                Integer totalPage = result.getConvert().getInt("total", 0);

                List<Object> list = new ArrayList<Object>();

                Class<?> arrayType = getTypes().get(1);

                List<DataConvert> array = result.getConvert().getArray("list");
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.get(i).getObject(arrayType));
                }

                page.setStart(start);
                page.setSize(size);

                page.setCount(count);
                page.setCurrentPage(currentPage);
                page.setTotalPage(totalPage);
                page.setList(list);
                data = page;
            } else if (result.getConvert().isArray()) {
                List<DataConvert> array = result.getConvert().getArray();
                // Only the first element is kept, and an empty array gives null.
                data = array.size() > 0 ? array.get(0).getObject(getType()) : null;
            } else {
                data = result.getConvertObject(getType());
            }

            if (result.getSucceed())
                success((T) data);
            else
                error(result);
        }

        public Class<?> getType() {
            return type.get(0);
        }

        public List<Class<?>> getTypes() {
            return type;
        }

        public abstract void success(T data);

        public abstract void error(DataResult dataResult);
    }
}
