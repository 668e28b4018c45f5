/*
 * Paged template loader for one recommendation id, built on TemplateListLoader. The constructor
 * adds recom_id to the shared parameters, getUrl fixes the endpoint, and transform clears the
 * sales display field on each template of a non-null page.
 */
package com.garlanex.app.homepage;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/*
    推荐模版加载器
 */
public class RecommendTemplateLoader extends TemplateListLoader {

    private static final String RECOMMEND_PATH = ApiUrls.recommendSubjectTemplatesUrl;

    private Type type;

    public RecommendTemplateLoader(PagedListLoader.PagedCallback<TemplateModel> callback, int id) {
        super(callback, null);
        getParams().put("recom_id", id + "");
        type = new TypeToken<BaseDataModel<List<TemplateModel>>>() {}.getType();
    }

    @Override
    protected String getPageSizeKey() {
        // Same key names as the base defaults; the base constructor calls these before this
        // class's constructor body runs.
        return "per_page";
    }

    @Override
    protected String getPageNumberKey() {
        return "page_number";
    }

    @Override
    public String getUrl() {
        return RECOMMEND_PATH;
    }

    @Override
    public int getPageSize(){
        return 20;
    }

    @Override
    protected List<TemplateModel> transform(List<TemplateModel> data) {
        if (data != null) {
            for (TemplateModel model : data)
                model.setShowSales(null);
        } else {
            // A null page goes to the parent's transform, which decides what is returned.
            data = super.transform(data);
        }

        return data;
    }
}
