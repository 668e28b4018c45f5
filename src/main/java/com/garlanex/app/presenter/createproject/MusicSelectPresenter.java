/*
 * Fills the music picker list and plays the chosen track. On a refresh, the cloud music list loads
 * first; onLoaded or onFailed sets the adapter rows, then starts a type-3 page load whose result
 * parseData turns into further rows. Every row is a map keyed "1" to "6": name, label, icon
 * drawable, colour, URL and id. Any row whose id equals selectedMusicId is highlighted, made the
 * list selection and played through "startPlayMusic". setSelectedMusic must be called before the
 * lists are built for the current track to be kept apart from the others.
 */
package com.garlanex.app.presenter.createproject;

import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.callback.request.CloudMusicCallback;
import com.garlanex.app.callback.request.CloudMusicLoader;
import com.garlanex.app.callback.request.MusicListLoader;
import com.garlanex.app.model.createproject.CloudMusic;
import com.garlanex.app.model.createproject.MusicListModel;
import com.garlanex.app.model.createproject.MusicModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.media.MusicPlayer;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ListViewWhitSelect;
import com.garlanex.app.util.view.MakaOperationListView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSelectPresenter extends BaseListPresenter implements CloudMusicCallback {
	private static final String TAG = "PresenterMusicSelect";
	
	private MusicPlayer player = null;
	
	/**
	 * The current track. When set, it is placed near the top of the cloud list and left out of the
	 * rows that come from the list results.
	 */
	private MusicModel selectedMusic;
	/**
	 * The id used to highlight a row and start playback. It is compared with each row's id by
	 * equals.
	 */
	private String selectedMusicId;
	
	private CloudMusicLoader musicListLoader;
	
	@Override
	protected void loadPage(int page, int size, int type) {
		super.loadPage(page,size,type);
		
		// Loads one page as a MusicListModel, and parseData receives the result.
		DataTask task=DataTask.create(type,"", "", MusicListModel.class);
		
		new MusicListLoader(this,task).loadMusicList(page);
	}

	public MusicSelectPresenter(
			MakaCommonActivity activity, MakaOperationListView listView,
			String selectedMusicId) {
		super(activity, listView);

		this.selectedMusicId = selectedMusicId;

		musicListLoader = new CloudMusicLoader(this);
	}

	/**
	 * Shows the progress dialog, then starts the cloud list load, which ends in onLoaded or
	 * onFailed.
	 */
	public void finishRefreshState() {
		if (activity != null) { activity.showProgressDialog(); }
		musicListLoader.load();
	}

	public void reloadMusic(int identification) {
		finishRefreshState();
	}

	public void playUrl(String url) {
		Log.i(TAG, "--play url:->" + url);

        // The player is created on the first play. Pause, resume and stop do nothing before then.
        if(player == null) {player=new MusicPlayer();}

		player.play(url);
	}

	public void pausePlayer() {
		if (player != null) {
			player.getController().pause();
		}
	}

	public void resumePlayer() {
		if (player != null) {
			player.getController().resume();
		}
	}

	public void stopPlayer() {
		if (player != null) {
			player.getController().stop();
		}
	}

	/**
	 *  网络返回数据的处理
	 */
	@Override
	public Object parseData(Object resultData, DataTask task) {
		super.parseData(resultData, task);

		MusicListModel dataModel = (MusicListModel)resultData;
		
		return buildMusicMaps(dataModel);
	}

	/*
	 * 构造 音乐数据源  不包含已选择的音乐
	 * */
	private List<Map<String, Object>> buildMusicMaps(MusicListModel dataModel) {

		// Every track except the one whose id matches selectedMusic becomes a row, with "a" passed
		// as the resource host.
		List<MusicModel>list = dataModel.getDataList();
		
		List<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();
		
		String selectedId=selectedMusic!=null?selectedMusic.getId():null;
		
		for (int i = 0; i < list.size(); i++) {
			MusicModel dataModel1 = list.get(i);

			//将除已选择以外的音乐添加到音乐列表数据源中  【音乐列表 不包含已选择的】
			if(!TextUtils.equals(dataModel1.getId(), selectedId))
				dataMaps.add(createMusicMap(dataModel1.getName(), dataModel1.getLabel(), dataModel1.getUrl(), dataModel1.getId(),"a"));
		}
		
		return dataMaps;
	}

	/*
	 * 构造 网络音乐数据源
	 * */
	private List<Map<String, Object>> buildCloudMusicMaps(List<CloudMusic> list) {
		List<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();
		
		/*
		 * 数据源：【无音乐】+（当前音乐）+ 网络音乐数据
		 * */
		dataMaps.add(createMusicMap("无音乐", "", "", "", ""));
		
    	//完善 当前音乐信息
        MusicModel music=selectedMusic;
        // Rows are a no-music row with empty fields, then the selected track if one is set, then
        // the cloud tracks whose ids differ from it.
        String selectedId=null;
        
        if(music!=null){
        	selectedId=music.getId();
        	
        	dataMaps.add(createMusicMap(music.getName(), music.getLabel(), music.getUrl(), music.getId(),""));
        }
		//加入 播放背景音乐
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CloudMusic dataModel = list.get(i);
				//将除已选择以外的音乐添加到音乐列表数据源中  【音乐列表 不包含已选择的】
				String id=dataModel.getmId();
				if(!TextUtils.equals(id, selectedId)){
					//构造 音乐列表源数据
					if(!StringUtil.isUrl(dataModel.getmId())){
						// A relative id is joined to ApiUrls.resourceHost to make the playback
						// URL, and an id that is already a URL is used as it is.
						id = ApiUrls.resourceHost + dataModel.getmId();
					}
					
					String sourceId=id;
					
					// The row keeps the raw id, so selection matching compares ids, not built
					// URLs.
					id=dataModel.getmId();//保存  源ID
					
	                //构造 音乐列表源数据
					Map<String, Object> map = createMusicMap(dataModel.getmName(), "", sourceId, id, ApiUrls.resourceHost);
	                KeyboardUtil.log(ApiUrls.resourceHost + dataModel.getmId());
	                dataMaps.add(map);
				}
			}
		}

		return dataMaps;
	}

    /**
     *   构造数据源的map
     */
	private Map<String, Object> createMusicMap(String name, String label,
			String url, String id, String resourceHost) {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("1", name);
		dataMap.put("2", label);
		
		// The no-music row has the id "", so it becomes the highlighted row when selectedMusicId
		// is "".
		if(id.equals(selectedMusicId)){
			dataMap.put("3", R.drawable.maka_music_play);
			dataMap.put("4", R.color.maka_color_green);
			
			// When resourceHost is a URL, playback uses resourceHost + id, the URL that a cloud row
			// stores. An id that is already a URL, like any other row, plays the given URL.
			url=StringUtil.isUrl(resourceHost) && !StringUtil.isUrl(id)?resourceHost + id:url;
			invokeMethod("startPlayMusic",new Object[]{url,name});
			
			((ListViewWhitSelect)listView).setSelectMap(dataMap);
		}else{
			dataMap.put("3", R.drawable.maka_bg_alpha_rect);
			dataMap.put("4",R.color.maka_font_color_white);
		}

		// Key "5" holds the playback URL and key "6" holds the id.
		dataMap.put("5", url);
 		dataMap.put("6",id);
 		
 		return dataMap;
 	}

	@Override
	public boolean refreshPage(){
		// Returns false after starting the reload.
		reloadMusic(0); return false;
	}
	
	@Override
	public void onDataFailed(Object resultData, DataTask dataTask) {
		super.onDataFailed(resultData, dataTask);
		
		// Only type-3 loads, the kind that onLoaded and onFailed start, show the failure dialog.
		if(dataTask.type==3) activity.showLoadFailDialog();
	}

	@Override
	public void loadFirstPage() {
		reloadMusic(0);
	}

	@Override
	public void onLoaded(List<CloudMusic> list) {
		listView.setAdapter(buildCloudMusicMaps(list));
		
		loadPage(0,listView.getPageNumber(),3);
	}

	@Override
	public void onLoading() {
		// Not Implemented
	}

	@Override
	public void onFailed() {
		// On failure, the list still shows the no-music row and the selected track, then the paged
		// load runs anyway.
		listView.setAdapter(buildCloudMusicMaps(null));
		
		loadPage(0,listView.getPageNumber(),3);
	}

	public void setSelectedMusic(MusicModel selectedMusic) {
		this.selectedMusic=selectedMusic;
	}
}
