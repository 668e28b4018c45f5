/*
 * Drives a home screen made of a banner and two paged project lists, "hot" and "latest". Each list
 * has its own adapter and page counter, and sortMode (0 hot, 1 latest) picks which list a request
 * or response touches. initAdapters binds the hot list and requests its first page; it also
 * creates requestParams and listType, which the switch, refresh and load-more calls rely on.
 * Responses are paired into two-project rows, cached only when no category filter is set, and
 * posted to handler, which updates the adapters on its thread. onLoading fetches banners and
 * category labels separately, showing the cached banners first.
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.adapter.DataAdapter;
import com.garlanex.app.adapter.ProjectDoubleAdapter;
import com.garlanex.app.homepage.BannerRepository;
import com.garlanex.app.model.homepage.Banner;
import com.garlanex.app.model.homepage.GetLableResult;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.model.homepage.ProjectModelDouble;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class HomeHotPresenter extends BaseListPresenter implements SwipeRefreshLayout.OnRefreshListener, DataAdapter.OnLoadMoreListener
{
    private HomeView view;
    //项目数据的缓存
    private ProjectCache projectCache;
    private BannerCache bannerSource;
    private BannerRepository bannerLoader;
    private ProjectDoubleAdapter hotAdapter;
    private ProjectDoubleAdapter latestAdapter;
    private PresenterMarker listStore;
    //这里的标签，是判断图片的分类的，0是代表任何的意思   
    private String currentCategoryId = "0";
    private List<LabelModel> functionLabels;
    private List<LabelModel> industryLabels;
    private LabelCache labelCache;
    
    
    
    private int sortMode;			//存储作品排序模式的标识
    /**
     * Page counters start at 0 and move independently for each sort mode.
     */
    private int hotPageNumber;
    private int latestPageNumber;
    
    private Map<String, String> requestParams;
    private Type listType;
    
    /**
     * Rows from the last successful refresh or load-more, waiting for message 101 or 102 to apply
     * them.
     */
    private List<ProjectModelDouble> tempList;
    private List<Banner> banners;
    private List<String> bannerUrls;
    private static final int PAGE_SIZE_BANNER_MSG = 4;	//banner 加载完成的消息
    private static final int PAGE_ROW_COUNT = 5;
    

    
    /**
     * 数据加载完成后更新列表和 banner
     */
    private Handler handler = new Handler()
    {
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if (view.getContext() != null)
	    	{
			switch (msg.what)
			{
				// Re-runs the banner binding on the handler's thread with the URLs the loader just
				// delivered.
				case PAGE_SIZE_BANNER_MSG:  //banner 加载完成后
					onFailed();
					break;
				case 100:
					activity.closeProgressDialog();
					// The rows (null for an empty response) and the sort they were requested for
					// travel with the message, so a late response fills its own list.
					List<ProjectModelDouble> rows = (List<ProjectModelDouble>) msg.obj;
					// arg1 carries the sort mode captured when the request was sent, not the
					// current sortMode.
					ProjectDoubleAdapter target = msg.arg1 == 0 ? hotAdapter : latestAdapter;
					if (rows != null && rows.size() == PAGE_ROW_COUNT)
					{
						target.enableLoadMore();
					}
					else
					{
						target.disableLoadMore();
					}
					// A null response turns load-more off but leaves the list's rows untouched.
					if (rows != null)
					{
						if (msg.arg1 == 0)
						{
							if (hotAdapter.getList().size() > 0)
							{
								hotAdapter.getList().clear();
							}
							
							hotAdapter.addAll(rows);
						}
						else
						{
							if (latestAdapter.getList().size() > 0)
							{
								latestAdapter.getList().clear();
							}
							
							latestAdapter.addAll(rows);
						}
					}
					
					break;
				// A refresh replaces all rows of the list for the current sortMode.
				case 101:
					//刷新成功的消息
					view.endRefresh();
					if (tempList != null)
					{
						updateLoadMoreState();
						if (sortMode == 0)
						{
							hotAdapter.clear();
							hotAdapter.addAll(tempList);
						}
						else
						{
							latestAdapter.clear();
							latestAdapter.addAll(tempList);
						}
						// Emptied after use so that a later message whose request returned nothing
						// does not re-add these rows.
						tempList.clear();
					}
					break;
				// Load-more appends the new rows to the current list.
				case 102:
						if (tempList != null)
						{
							updateLoadMoreState();
							if (sortMode == 0)
							{
								hotAdapter.addAll(tempList);
							}
							else
							{
								latestAdapter.addAll(tempList);
							}
							tempList.clear();
						}
						break;
					}
				}
		};
        	
	};
	
	
	public HomeHotPresenter(MakaCommonActivity activity, HomeView view)
	{
		super(activity);
		this.view = view;
		this.bannerSource = new BannerCacheImpl();
		this.projectCache = new ProjectCacheImpl();
		
		this.listStore = new DefaultPresenterMarker();
		this.labelCache = new LabelCacheImpl();
		this.bannerLoader = new BannerRepository();
		
	}
	
	/**
	 * Does nothing until a refresh or load-more has produced tempList; it applies the same
	 * five-row full-page rule as message 100.
	 */
	private void updateLoadMoreState() 
	{	
		Log.i("TAG", "----->" + sortMode);
		if(tempList != null)
		{		
			Log.i("TAG", "--mTempList.size()--->" + tempList.size());
			
			if (sortMode == 0)
			{
				//显示加载更多
				if (tempList.size() == PAGE_ROW_COUNT )
				{
					hotAdapter.enableLoadMore();
				}
				else
				{
					hotAdapter.disableLoadMore();
				}
			}
			else
			{
				if (tempList.size() == PAGE_ROW_COUNT )
				{
					latestAdapter.enableLoadMore();
				}
				else
				{
					latestAdapter.disableLoadMore();
				}
			}
		}
	}
	
	/**
	 * Shows the cached banner URLs at once. The network result then replaces them through
	 * PAGE_SIZE_BANNER_MSG, and labels are reloaded too; onRefresh calls this again.
	 */
	public void onLoading()
	{
		//获取本地缓存的 banner
		bannerUrls = bannerLoader.getCachedBanners();
		
		//先显示缓存的 banner
		onFailed();
		bannerLoader.loadBanners(new BannerRepository.BannerCallback() {
			//banner加载成功的回调
			@Override
			public void onLoadBannersSuccess(List<String> urls) {
				
				Log.i("HomeHotPresenter", "--->getBannerSuccess"+ urls);
				
				bannerUrls = urls;
				
				handler.sendEmptyMessage(PAGE_SIZE_BANNER_MSG);
			}
			
			// On error the cached banners stay on screen.
			@Override
			public void onLoadBannersError(String msg) {
				
				
			}
		});
		
		
		//加载分类标签
		loadLabels();
		
	}
	
	/**
	 * 重新加载顶部的banner
	 */
	public void onFailed()
	{	
		// Skips binding when no URLs are known, so an empty result never clears a shown banner.
		if(bannerUrls != null && bannerUrls.size() > 0)
		{
			view.initBanner(bannerUrls, view.getPicImageLoader());
		}
	}
	
	/**
	 * Only hotAdapter is attached here because sortMode starts at 0; latestAdapter is attached by
	 * switchToLatest.
	 */
	public void initAdapters()
	{
		//构造适配器本身的时候是没有数据的
		hotAdapter = new ProjectDoubleAdapter(view.getContext());
		//显示图片的设置是 适配器里面进行的
		hotAdapter.setImageLoader(view.getPicImageLoader());
		
		hotAdapter.setLoadMoreListener(this);
		hotAdapter.disableLoadMore();
		//为列表设置适配器
		view.getProjectListView().setAdapter(hotAdapter);
		
		latestAdapter = new ProjectDoubleAdapter(view.getContext());
		latestAdapter.setImageLoader(view.getPicImageLoader());
		latestAdapter.disableLoadMore();
		latestAdapter.setLoadMoreListener(this);
		
		requestProjects();
	}
	
	
	
	
	
	/**
	 * Builds the query for the current sort mode, page and category, shows cached rows or a
	 * progress dialog, then fetches one page.
	 */
	private void requestProjects() {
		
		// 拼装参数
		if(requestParams == null)
		{
			requestParams = new HashMap<String, String>();
		}
		
		//这里的切换对应的不同的排序方式 0.最热 1.最新
		if(sortMode == 0)
		{
			//代表当前处于的页码
			requestParams.put("page_number", "" + hotPageNumber);
			
			// 排序方式	lastest=最新，hot=最热
			requestParams.put("order", "hot");
		}
		else
		{
			requestParams.put("page_number", "" + latestPageNumber);
			requestParams.put("order", "lastest");
		}
		requestParams.put("per_page", "10");
		// 分类ID（0：全部；其它具体的分类id）
		if(!currentCategoryId.equals("0"))
		{
			requestParams.put("cateId", currentCategoryId);
		}else {
			// Drops any cateId left over from an earlier filter once the filter is back to all.
			requestParams.remove("cateId");
		}
		final String url = OkHttpUtil.buildUrl(ApiUrls.publicEventsUrl, requestParams);
	
		listType = new TypeToken<BaseListDataModel<ProjectModel>>()
		{
		}.getType();
		
		// 仅当分类是“全部”时先显示缓存数据，否则显示加载框
		if(currentCategoryId.equals("0"))
		{
			if(requestParams.get("order").equals("hot"))
			{
				fillHotFromCache();
			}else {
				fillLatestFromCache();
			}
		}else {
			//显示正在加载的框框
			activity.showProgressDialogMarginBottom(ScreenUtils.dpToPx(48.0F));
		}
		
		// Captured now so that a response arriving after a sort switch still fills the list it was
		// requested for.
		final int mode = sortMode;
		OkHttpUtil.getInstance().getList(listType, url, new ListCallback<ProjectModel>()
		{
							@Override
							public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data)
							{
								if (activity == null)
								{
									return;
								}
								
								List<ProjectModelDouble> rows = null;
								if (data != null && data.getData() != null && data.getData().size() > 0)
								{
									//缓存数据
									cacheProjects(data,url);
									//存放成功的结果
									rows = toDoubleRows(data.getData());
								}
								handler.obtainMessage(100, mode, 0, rows).sendToTarget();
								}
							});
						

		
	}
	
	/**
	 * Only unfiltered responses are cached, and the list is chosen from the URL. A URL with
	 * order=hot stores hot projects; order=lastest does not contain "hot", so it stores new
	 * projects.
	 */
	private void cacheProjects(BaseListDataModel.Result<ProjectModel> data, String url) {
		
		if( ! url.contains("cateId"))
		{
			if(url.contains("hot"))
			{				
				projectCache.setHotProjects(data.getData());
			}else {
				projectCache.setNewProjects(data.getData());
			}
		}
		
	}
	
	private void fillLatestFromCache() {
		
		List<ProjectModel> models = projectCache.getNewProjects();
		if(models != null && models.size() > 0)
		{
			List<ProjectModelDouble> doubleModels = toDoubleRows(models);
			latestAdapter.clear();
			latestAdapter.addAll(doubleModels);
		}
		
	}
	
	/**
	 * Unlike fillLatestFromCache, this shows the progress dialog when there is nothing cached.
	 */
	private void fillHotFromCache() {
		List<ProjectModel> models = projectCache.getHotProjects();
		if(models != null && models.size() > 0)
		{
			List<ProjectModelDouble> doubleModels = toDoubleRows(models);
			hotAdapter.clear();
			hotAdapter.addAll(doubleModels);
		}else {
			//显示对话框
			activity.showProgressDialogMarginBottom(ScreenUtils.dpToPx(48.0F));
		}
		
	}
	
	/**
	 * Pairs consecutive projects into rows. For 3 projects, i=0 opens row A, i=1 completes and
	 * adds it, i=2 opens row B, which is added at once because it is the last of an odd count,
	 * giving 2 rows. An empty list gives no rows.
	 */
	private List<ProjectModelDouble> toDoubleRows(List<ProjectModel> data)
	{
		List<ProjectModelDouble> uiData = new ArrayList<ProjectModelDouble>();
		ProjectModelDouble mock = null;
		
		for (int i = 0; i < data.size(); i++)
		{
			if (i % 2 == 0)
			{
				mock = new ProjectModelDouble();
				mock.setProjectModel0(data.get(i));
				
				// 单数个项目，最后一个另起新行添加进去
				if (i == data.size() - 1 && data.size() % 2  == 1)
				{
					uiData.add(mock);
				}
			}
			else
			{
				mock.setProjectModel1(data.get(i));
				uiData.add(mock);
			}
		}
		
		return uiData;
	}
	
	public void switchToHot()
	{
		if (sortMode != 0)
		{
			sortMode = 0;
			
			view.getProjectListView().setAdapter(hotAdapter);
			// A fetch happens only when the hot list has no rows, for example right after
			// setCategory cleared both lists.
			if (hotAdapter.getElementCount() == 0)
			{
				requestParams.put("order", "hot");
				requestParams.put("page_number", "" + hotPageNumber);
				if (!currentCategoryId.equals("0"))
				{
					requestParams.put("cateId", currentCategoryId);
				}
				else
				{
					fillHotFromCache();
					requestParams.remove("cateId");
				}
				final String url = OkHttpUtil.buildUrl(ApiUrls.publicEventsUrl, requestParams);
				OkHttpUtil.getInstance().getList(listType, url, new ListCallback<ProjectModel>()
					{
						@Override
						public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data)
						{
							if (activity == null)
							{
								return;
							}
							
							
							List<ProjectModelDouble> rows = null;
							if (data != null && data.getData() != null && data.getData().size() > 0)
							{

								cacheProjects(data, url);
								rows = toDoubleRows(data.getData());
							}
							
							// arg1 0 sends the rows to hotAdapter even if the user has switched
							// again.
							handler.obtainMessage(100, 0, 0, rows).sendToTarget();
						}
					});
			}
		}
	}
	
	public void switchToLatest()
	{
		if (sortMode != 1)
		{
			sortMode = 1;
			view.getProjectListView().setAdapter(latestAdapter);
			if (latestAdapter.getElementCount() == 0)
			{
				// Load-more stays off until message 100 reports a full page.
				latestAdapter.disableLoadMore();
				requestParams.put("order", "lastest");
				
				Log.i("ok", "-mNewPageNumber--->" + latestPageNumber);
				Log.i("OK", "-!mCurrentLabelId.equals(\"0\")--->" + !currentCategoryId.equals("0"));
				
				requestParams.put("page_number", "" + latestPageNumber);
				if (!currentCategoryId.equals("0"))
				{
					requestParams.put("cateId", currentCategoryId);
				}
				else
				{
					fillLatestFromCache();
					requestParams.remove("cateId");
				}
				final String url = OkHttpUtil.buildUrl(ApiUrls.publicEventsUrl, requestParams);
				OkHttpUtil.getInstance().getList(listType, url, new ListCallback<ProjectModel>()
					{
						@Override
						public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data)
						{
							if (activity == null)
							{
								return;
							}
							
							
							List<ProjectModelDouble> rows = null;
							if (data != null && data.getData() != null && data.getData().size() > 0)
							{
								rows = toDoubleRows(data.getData());
								cacheProjects(data, url);
							}
							
							handler.obtainMessage(100, 1, 0, rows).sendToTarget();
						}
					});
			}
		}
	}
	
	/**
	 * 显示筛选窗口
	 */
	public void showClassifyWindow()
	{
		//从缓存中获取分类的数据
		functionLabels = labelCache.getLabels();
		industryLabels = labelCache.getSecondaryLabels();
		
		if(functionLabels != null && industryLabels != null)
		{
			// Shows a message instead when either label list has not loaded and is not cached.
			view.openClassifyWindow(functionLabels, industryLabels, "0");
		}else
		{
			ToastUtil.showToastOnMainThread("标签尚未加载完成");
		}
	}
	
	public void setCategory(String id)
	{

		// A new filter empties both lists and resets both page counters, but only the current sort
		// mode is fetched now; the other is fetched when switched to, because its adapter is then
		// empty.
		if(! currentCategoryId.equals(id))
		{
			currentCategoryId = id;
			//清除适配器的数据
			hotAdapter.clear();
			latestAdapter.clear();
			
			//重新开始
			hotPageNumber = 0;
			latestPageNumber = 0;
			
			
			hotAdapter.disableLoadMore();
			latestAdapter.disableLoadMore();
			
			requestProjects();
			
		}
		
		
	}
	
	
	
	
	/**
	 * Accepts the network labels only when both lists are non-empty; otherwise falls back to the
	 * cached lists.
	 */
	public void loadLabels()
	{
		Type LIST_TYPE = new TypeToken<BaseDataModel<GetLableResult>>()
		{
		}.getType();
		
		OkHttpUtil.getInstance().getJson(LIST_TYPE, ApiUrls.tagCategoriesUrl, new DataCallback<GetLableResult>()
		{
			@Override
			public void onLoadSuccess(BaseDataModel<GetLableResult> data)
			{
				//当标签网络获取成功的话就
				if (data != null && data.getData() != null && data.getData().getFunctionLabels() != null
						&& data.getData().getFunctionLabels().size() > 0
						&& data.getData().getIndustryLabels() != null
						&& data.getData().getIndustryLabels().size() > 0)
				{
					/**
					 * functionLabels-业务标签
					 */
					functionLabels = data.getData().getFunctionLabels();
					industryLabels = data.getData().getIndustryLabels();
					
					// Puts an "all" entry with id "0" first in the industry labels; "0" is the
					// value that setCategory and requestProjects treat as no filter.
					LabelModel labelModel = new LabelModel();
					labelModel.setId("0");
					labelModel.setName(view.getContext().getResources().getString(R.string.maka_home_all_clasify));
					
					industryLabels.add(0, labelModel);
					
					labelCache.setLabels(functionLabels);
					labelCache.setSecondaryLabels(industryLabels);
				}
				else  //网络数据无效时使用缓存
				{
					functionLabels = labelCache.getLabels();
					industryLabels = labelCache.getSecondaryLabels();
				}
			}
		});
	}
	
	
	
	@Override
	public void onRefresh()
	{
			// Resets the page of the current sort mode to 0 and fetches it again; message 101 then
			// replaces that list.
			if (sortMode == 0)
			{
				requestParams.put("order", "hot");
				hotPageNumber = 0;
				requestParams.put("page_number", "" + hotPageNumber);
			}
			else
			{
				requestParams.put("order", "lastest");
				latestPageNumber = 0;
				requestParams.put("page_number", "" + latestPageNumber);
			}
			
			if (!currentCategoryId.equals("0"))
			{
				requestParams.put("cateId", currentCategoryId);
			}
			
			final String url = OkHttpUtil.buildUrl(ApiUrls.publicEventsUrl, requestParams);
			OkHttpUtil.getInstance().getList(listType, url, new ListCallback<ProjectModel>()
				{
					@Override
					public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data)
					{
						if (activity == null)
						{
							return;
						}
						
						if (data != null && data.getData() != null && data.getData().size() > 0)
						{
							
							//缓存数据
							cacheProjects(data, url);
							// tempList is set only on a non-empty response; otherwise it keeps its
							// earlier, already cleared content.
							tempList = toDoubleRows(data.getData());
						}
						handler.sendEmptyMessage(101);
					}
				});
			
			//刷新banner我要重新调用
			onLoading();

	}
	
	/**
	 * Advances the current mode's page counter before the request, so page 0 leads to a request
	 * for page 1; message 102 appends the result.
	 */
	@Override
	public void onLoadMore()
	{
		if (sortMode == 0)
		{
			requestParams.put("order", "hot");
			hotPageNumber++;
			requestParams.put("page_number", "" + hotPageNumber);
		}
		else
		{
			requestParams.put("order", "lastest");
			latestPageNumber++;
			requestParams.put("page_number", "" + latestPageNumber);
		}
		
		if (!currentCategoryId.equals("0"))
		{
			requestParams.put("cateId", currentCategoryId);
		}
		
		final String url = OkHttpUtil.buildUrl(ApiUrls.publicEventsUrl, requestParams);
		OkHttpUtil.getInstance().getList(listType, url, new ListCallback<ProjectModel>()
			{
				@Override
				public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data)
				{
					if (data != null && data.getData() != null && data.getData().size() > 0)
					{
						tempList = toDoubleRows(data.getData());
					}
					
					//通知加载更多完成
					handler.sendEmptyMessage(102);
				}
			});
	
	}

	public List<Banner> getBanners() {
		return banners;
	}

	public List<String> getBannerUrls() {
		return bannerUrls;
	}

	public void setBannerUrls(List<String> bannerUrls) {
		this.bannerUrls = bannerUrls;
	}

}
