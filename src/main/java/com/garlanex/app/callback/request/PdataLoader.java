/*
 * Fetches a JSON document from a given address, takes the pdata object from its data part and
 * returns it as text. The id and thumb passed to loadPdata go back to the listener unchanged, so
 * the listener can tie the answer to its request without keeping state.
 */
package com.garlanex.app.callback.request;

import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;

import org.json.JSONObject;

/**
 * 从作品/模板的 JSON 地址读取 pdata
 */
public class PdataLoader {

    private final PdataListener listener;

    public PdataLoader(PdataListener listener) {
        this.listener = listener;
    }

    public interface PdataListener {
        /**
         * @param pdata 读取到的 pdata 文本
         * @param id    loadPdata 传入的 id
         * @param thumb loadPdata 传入的缩略图
         */
        void onPdataLoaded(String pdata, String id, String thumb);

        void onPdataFailed();
    }

    /**
     * The file holds {"code":200,"data":{"pdata":{...}}}; a missing or unreadable pdata fails.
     */
    public void loadPdata(String jsonUrl, final String id, final String thumb) {
        OkHttpUtil.getInstance().getString(jsonUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                // A null body skips parsing and ends in onPdataFailed.
                String data = result == null ? null : OkHttpUtil.extractData(result);
                JSONObject pdata = null;
                // Any parse error is caught and logged, which leaves pdata null, so the listener
                // gets onPdataFailed instead of an exception.
                try {
                    // optJSONObject gives null when pdata is missing or is not an object, so
                    // {"pdata":"x"} fails as well.
                    pdata = data == null ? null : new JSONObject(data).optJSONObject("pdata");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pdata != null) {
                    // The text is rebuilt by JSONObject.toString, not copied from the file, so
                    // spacing and key order may differ.
                    listener.onPdataLoaded(pdata.toString(), id, thumb);
                } else {
                    listener.onPdataFailed();
                }
            }
        });
    }
}
