/*
 * Turns network responses into calls on a BaseListPresenter, and every such call is made on the
 * main thread. The constructors report the task to the presenter through onTaskRequested, and
 * buildParams assembles request parameters. The two factory methods each create a callback, store
 * it in a field, and keep the DataTask passed to its setModel. A string response is parsed as JSON
 * and routed by its "code" field, while a model response is routed by whether it is null. Both
 * fall back to defaultModel when no task was set.
 */
package com.garlanex.app.util.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据加载器
 */
public class DataLoader {
    /**
     * Passes null to onTaskRequested and leaves defaultModel null, so a callback whose setModel
     * was never called reports a null task.
     */
    @Deprecated
    public DataLoader(BaseListPresenter dataListener) {
        this.dataListener = dataListener;
        if (this.dataListener != null) {
            this.dataListener.onTaskRequested(null);
        }
    }

    /**
     * The presenter is notified before defaultModel is stored.
     */
    public DataLoader(BaseListPresenter dataListener, DataTask defaultModel) {
        this.dataListener = dataListener;
        if (this.dataListener != null) {
            this.dataListener.onTaskRequested(defaultModel);
        }
        this.defaultModel = defaultModel;
    }



    /**
     * Leaves dataListener null, yet both callbacks call it without a null check, so a subclass
     * must assign it before any response arrives.
     */
    public DataLoader() {
    }





    protected BaseListPresenter dataListener;
    protected DataTask defaultModel;

    /**
     * Keys and values pair by index, and a pair whose value StringUtil.isEmpty rejects is dropped.
     * For example, keys {"a","b"} with values {"1",""} give {a=1}. A repeated key keeps its last
     * value, and mismatched lengths throw before any map is built.
     */
    protected Map<String, String> buildParams(String[] keys, String[] values) {
        if(keys.length != values.length) {
            throw new IllegalArgumentException("keys 和 values 必须一样多了");
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            if(!StringUtil.isEmpty(values[i])) {
                params.put(keys[i], values[i]);
            }
        }
        System.out.println("发送请求参数:" + params);
        return params;
    }


    /**
     * 根据Task返回对应的Model, Task为null时返回defaultModel
     */
    private DataTask resolveModel(DataTask task) {
        if(task == null) {
            task = defaultModel;
        }
        return task;
    }
    protected RequestCallback requestCallback;

    /**
     * Each call builds a new callback and overwrites requestCallback, and its task stays null
     * until setModel is called.
     */
    protected RequestCallback createRequestCallback() {
        return requestCallback = new RequestCallback() {
            DataTask task ;
            @Override
            public void onLoadSuccess(final String s) {
                // Handling the response inside a main-looper Handler moves the presenter calls
                // onto the main thread, whatever thread invoked onLoadSuccess. The message number
                // 1 is not read.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A null or blank body counts as a load failure, not a data failure.
                        if(s == null || s.trim().length() == 0) {
                            dataListener.onLoadFailed(resolveModel(task));
                            return;
                        }
                        KeyboardUtil.print(s);
                        JsonFieldReader jfReader = new JsonFieldReader(s);
                        // Only a trimmed "code" equal to "200" succeeds. The "data" field then
                        // goes to the presenter as a raw string, and otherwise the "msg" field is
                        // passed to onDataFailed.
                        if(jfReader.getString("code").trim().equals("200")) {
                            dataListener.onDataResult(jfReader.getString("data"), resolveModel(task));
                        } else {
                            dataListener.onDataFailed(jfReader.getString("msg"), resolveModel(task));
                        }
                    }
                }.sendEmptyMessage(1);
            }

            @Override
            public void setModel(DataTask task) {
                this.task = task;
            }
        };
    }
    protected ResponseCallback responseCallback ;

    protected ResponseCallback createResponseCallback() {
        return responseCallback = new ResponseCallback() {
            DataTask task;
            @Override
            public void onLoadSuccess(BaseDataModel obj) {
                // The model travels to the main thread in message.obj. A non-null model goes to
                // onDataResult, and null goes to onDataFailed.
                final Message message = new Message();
                message.obj = obj;
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        BaseDataModel entity = (BaseDataModel) msg.obj;
                        if (entity != null) {
                            dataListener.onDataResult(entity, resolveModel(task));
                        } else {
                            dataListener.onDataFailed(entity, resolveModel(task));
                        }
                    }
                }.sendMessage(message);
            }

            @Override
            public void setModel(DataTask task) {
                this.task = task;
            }
        };
    }

    /**
     * setModel lets the caller attach the task this response belongs to, before the response
     * arrives.
     */
    public interface RequestCallback extends StringCallback{
        void setModel(DataTask task);
    }
    public interface ResponseCallback extends DataCallback{
        void setModel(DataTask task);
    }
}
