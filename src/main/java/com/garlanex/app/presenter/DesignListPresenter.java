/*
 * Loads a paged list of design templates into a grid, with the first item of each fresh page shown
 * as a featured header above it. onLoading must run first: it builds the adapter from cached
 * designs, sets the page parameters and starts the first page request and a category request.
 * Network callbacks only store results (pendingDesigns, designs, lastPageSize, cache) and post a
 * code to handler: 100 for the first load, 101 for a refresh, 102 for load-more. handler then
 * applies them to the view on its own thread. Load-more stays on only while the last page came
 * back full.
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.adapter.DesignModelAdapter;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.model.homepage.DesignModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.system.ScreenUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DesignListPresenter extends BaseListPresenter implements MakaBaseAdapter.OnLoadMoreListener{
	//这里进入的具体的页面 
	private ProjectListView view;
	
	//头图的显示尺寸
	private int imageWidth;
	private int imageHeight;
	
	//缓存模板数据
	private DesignCache cache;
	//分类标签数据
	private ArrayList<CommonCategoryModel> categories;
	
	
	
	
	private DesignModelAdapter adapter;
	private List<DesignModel> designs;						// 除头部分类资源外，模板列表的数据源
	private List<DesignModel> pendingDesigns;				// 待绑定的模板列表的数据源
	private DesignModel headDesign;							// 列表顶部重点推荐的头部分类的数据源
	
	/**
	 * Holds the page_number and per_page query values; it is created in onLoading, so onRefresh
	 * and onLoadMore need onLoading to have run first.
	 */
	private Map<String, String> params;
	private Type listType;
	private int lastPageSize;								// 最近一次请求返回的条数
	
	
	
	
	
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the presenter, so each
	 * list and view change posted from a network callback runs there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (activity == null)
			{
				return;
			}
			
			switch (msg.what)
			{
				// First load. If the cache was empty, initAdapter bound no adapter to the grid, so
				// it is bound here once the first page has been merged.
				case 100:
					activity.closeProgressDialog();
					finishRefreshState();
					bindHeader();
					
					updateLoadMoreState();
					
					// 绑定 GridView
					if (view.getGridView().getOriginalAdapter() == null)
					{
						view.getGridView().setAdapter(adapter);
					}
					break;
				case 101:
					// Read before finishRefreshState, because that call refills designs.
					boolean emptyFlag = (designs.size() == 0);		// 列表原本为空时需要重新绑定适配器
					finishRefreshState();
					bindHeader();
					if (emptyFlag)
					{
						bindDesigns(designs, adapter);
					}
					updateLoadMoreState();
					adapter.notifyDataSetChanged();
					
					view.endRefresh();
					break;
				// The new page was already appended to designs in the onLoadMore callback, so this
				// only redraws and rechecks load-more.
				case 102:
					adapter.notifyDataSetChanged();
					view.endLoadMore();
					updateLoadMoreState();
					break;
			}
		};
	};
	
	

	
	
	public DesignListPresenter(MakaCommonActivity activity, ProjectListView view)
	{
		super(activity);
		//获取上下文，获取后+view
		this.view = view;
		//创建缓存
		this.cache = new DesignCacheImpl();
		//计算头图尺寸
		this.imageWidth = ScreenUtils.getScreenWidth();
		// Keeps a 714:370 aspect ratio with integer division; a width of 1080 gives 1080 * 370 /
		// 714 = 559.
		this.imageHeight = ScreenUtils.getScreenWidth() * 370 / 714;
		
		
		

	}
	
	
	
	    /**
	     * Splits a fresh page so that its first item becomes headDesign and the rest replace
	     * designs. A page of 10 gives 1 header and 9 grid items. pendingDesigns is nulled at the
	     * end, so a later message with no new data leaves the list as it is.
	     */
	    private void finishRefreshState()
	    {
		if (pendingDesigns != null && pendingDesigns.size() > 0)
		{
			if (designs != null)
			{
				designs.clear();
				headDesign = pendingDesigns.remove(0);
				designs.addAll(pendingDesigns);
			}
			else
			{
				headDesign = pendingDesigns.remove(0);
				designs.addAll(pendingDesigns);
			}
		}
		pendingDesigns = null;
	    }
	    
	    private void bindDesigns(List<DesignModel> designs, DesignModelAdapter adapter)
	    {
		adapter.addItems(designs);
		view.getGridView().setAdapter(adapter);
	    }
	    





		@Override
	    public void onRefresh()
	    {
		if (listType == null)
		{
			listType = new TypeToken<BaseListDataModel<DesignModel>>()
			{
				// gson
			}.getType();
		}
		
		// A refresh restarts at page 0; per_page keeps the value set in onLoading.
		params.put("page_number", "0");
		final String url = OkHttpUtil.buildUrl(ApiUrls.specialCategoriesUrl, params);
		
		OkHttpUtil.getInstance().getList(listType, url, new ListCallback<DesignModel>()
		{
			@Override
			public void onLoadSuccess(BaseListDataModel.Result<DesignModel> result)
			{
				if (view == null)
				{
					return;
				}
				// A null or empty result leaves pendingDesigns and lastPageSize unchanged, so
				// message 101 keeps the current list.
				if (result != null && result.getData() != null && result.getData().size() > 0)
				{
					cache.setDesigns(result.getData());
					lastPageSize = result.getData().size();
					pendingDesigns = result.getData();
				}
				handler.sendEmptyMessage(101);
			}
		});
	    }

	    private void updateLoadMoreState()
	    {
		if (adapter == null || adapter.getItems() == null)
		{
			return;
		}
		
		// A last fetched page of exactly 10 matches per_page, i.e. a full page. Any other count turns load-more off.
		if (lastPageSize == 10)
		{
			// 开启加载更多监听
			adapter.enableLoadMore();
		}
		else
		{
			// 关闭加载更多监听
			adapter.disableLoadMore();
		}
	    }
		@Override
		public void onLoadMore() {
			//页码加一，显示加载更多状态
			int pageNumber = Integer.parseInt(params.get("page_number"));
			params.put("page_number", "" + (pageNumber + 1));			
			view.startLoadMore();
			if (listType == null)
			{
				listType = new TypeToken<BaseListDataModel<DesignModel>>()
				{
					// Gson 的泛型列表类型
				}.getType();
			}
			final String url = OkHttpUtil.buildUrl(ApiUrls.specialCategoriesUrl, params);
			
			OkHttpUtil.getInstance().getList(listType, url, new ListCallback<DesignModel>()
			{
				@Override
				public void onLoadSuccess(BaseListDataModel.Result<DesignModel> result)
				{
					if (view == null)
					{
						return;
					}
					if (result != null && result.getData() != null && result.getData().size() > 0)
					{
						designs.addAll(result.getData());
					}
					// A missing page counts as 0 items, so updateLoadMoreState turns load-more
					// off.
					lastPageSize = (result != null && result.getData() != null) ? result.getData().size() : 0;
					handler.sendEmptyMessage(102);
				}
			});
		}

	    /**
	     * Seeds the grid from the cache: the first cached design becomes the header and the rest
	     * go to the adapter.
	     */
	    private void initAdapter()
	    {
		adapter = new DesignModelAdapter(view.getGridView().getContext(), view.getImageLoader());
		
		designs = cache.getDesigns();    //拿到的是缓存的然后对页面 进行设置
		if (designs != null && designs.size() > 0)    
		{
			headDesign = designs.remove(0);
			bindHeader();
			adapter.addItems(designs);
			view.getGridView().setAdapter(adapter);
		}
		else
		{
			designs = new ArrayList<DesignModel>();
			adapter.addItems(designs);
			// Shown only when there is no cache; message 100 closes it.
			activity.showProgressDialogMarginBottom(ScreenUtils.dpToPx(48.0F));
		}
		
		// Load-more stays off until a full page arrives.
		adapter.disableLoadMore();
		adapter.setOnLoadMoreListener(this);
	    }

	    private void bindHeader()
	    {
		if (headDesign != null && view != null && view.getImageLoader() != null && view.getHeadImageView() != null)
		{
			view.getImageLoader().loadImageIntoView(headDesign.getPic(), imageWidth, imageHeight, view.getHeadImageView());
			view.getHeadTextView().setText(headDesign.getTitle());
		}
	    }
		public void onLoading() {
			//创建适配器
			initAdapter();
			params = new HashMap<String, String>();
			//每次刚进去页面得到的是0
			params.put("page_number", "0");
			//每次刚进去页面得到的是10
			params.put("per_page", "10");
			
			final String url = OkHttpUtil.buildUrl(ApiUrls.specialCategoriesUrl, params);
			// 设置点击事件
			view.getGridView().setOnItemClickListener(adapter);
			// 请求数据
			listType = new TypeToken<BaseListDataModel<DesignModel>>()
			{
				// Gson 的泛型列表类型
			}.getType();
			

			//已经获取本地的+ 然后涉及缓存的读写
			OkHttpUtil.getInstance().getList(listType, url, new ListCallback<DesignModel>()
			{
				@Override
				public void onLoadSuccess(BaseListDataModel.Result<DesignModel> data)
				{
					if (view == null)
					{
						return;
					}
					
					if (data != null && data.getData() != null && data.getData().size() > 0)
					{
						cache.setDesigns(data.getData());
						lastPageSize = data.getData().size();
						pendingDesigns = data.getData();
					}
					
					handler.sendEmptyMessage(100);
				}
			});
			
			Type labelListType = new TypeToken<BaseListDataModel<CommonCategoryModel>>()
			{
				// Gson 的泛型列表类型
			}.getType();
			
			// The category request runs alongside the page request and posts no message; its
			// result is read later through onFailed.
			OkHttpUtil.getInstance().getList(labelListType, ApiUrls.commonCategoriesUrl, new ListCallback<CommonCategoryModel>()
			{
				@Override
				public void onLoadSuccess(BaseListDataModel.Result<CommonCategoryModel> data)
				{
					if (view == null)
					{
						return;
					}
					
					if (data != null && data.getData() != null && data.getData().size() > 0)
					{
						categories = (ArrayList<CommonCategoryModel>) data.getData();
						cache.setCommonCategories(data.getData());
					}
				}
			});
		}
		

		/**
		 * Returns the categories stored by the last successful category request, or null before
		 * one succeeds.
		 */
		public ArrayList<CommonCategoryModel> onFailed() {

			return categories;
		}

	}
