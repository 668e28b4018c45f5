/*
 * City picker: it reads a comma-separated list from the "city" asset into mData, shows it in a
 * CityListView, and lets the user jump by letter through a LetterView. List entries have the form
 * city_province. Picking an entry or a hot city builds a choice string and hands it to a
 * CityChoosePresenter, unless the choice contains the city passed in at launch, in which case the
 * screen simply closes. The chosen province and city wait in fields until setData stores them in
 * the session.
 */
package com.garlanex.app.ui.own;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garlanex.app.R;
import com.garlanex.app.presenter2.CityChoosePresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.own.CityListView;
import com.garlanex.app.view.own.ClickShowLetterView;
import com.garlanex.app.view.own.LetterView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择界面
 *
 */
public class CityChooseActivity extends MakaCommonActivity implements DataCallback<String>,
        CityListView.HotCityListener, LetterView.LetterClickListener {

    private CityListView mCityListView;

    private LetterView mLetterView; //a-z

    private ClickShowLetterView mClickShowLetterView; //点击后弹出的字母显示，字母值选中后，下面列表滚动定位

    private List<String> mData;

    /**
     * Intent extra key: open stores the current city under it, and getHaveChooseCity reads it
     * back.
     */
    public static final String CITY = "1";

    private CityChoosePresenter mCityChoosePresenter;

    /**
     * These hold the choice between the click and setData, which writes them to the session.
     */
    private String mProvincial, mCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_city_choose, R.string.maka_choose_city);
    }

    @Override
    protected void initView() {
        super.initView();
        mCityListView = (CityListView) findViewById(R.id.cityListView);
        mLetterView = (LetterView) findViewById(R.id.letterView);
        mClickShowLetterView = (ClickShowLetterView) findViewById(R.id.clickShowLetterView);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mLetterView.setOnClickItemListener(this);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 has no entry in mData, so every other position is shifted down by one
                // to index the list.
                if (pos == 0) {

                    return;
                }
                pos = pos - 1;
                if (pos >= mData.size()) {
                    return;
                }
                String content = mData.get(pos);
                // Entries of at most one character are ignored; longer entries are split on the
                // underscore as city_province.
                if (content.length() <= 1) {
                 return;
                }
                String[] split = content.split("_");
                mCity = split[0];
                mProvincial = split[1];
                // Example: the entry "Foo_Bar" sets mCity to Foo and mProvincial to Bar, then
                // checks and submits "Bar-Foo".
                if (isHaveChoose(split[1] + "-" + split[0])) {
                    mCityChoosePresenter.chooseCity(split[1] + "-" + split[0]);
                }
            }
        });
    }

    /**
     * Returns false and closes the screen when the candidate contains the launch city (an exact
     * match counts too). Callers only submit when it returns true.
     */
    private boolean isHaveChoose(String city) {
        if (city.equals(getHaveChooseCity())||city.contains(getHaveChooseCity())) {
            finish(); //已经选择了，不用继续
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        String city = getCity();
        // Each comma-separated piece becomes one list entry, kept in file order; the letter
        // positions in initMap index into this list.
        String[] cityArray = city.split(",");
        mData = new ArrayList<>();
        for (int i = 0; i < cityArray.length; i++) {
            mData.add(cityArray[i]);
        }
        mCityListView.setAdapter(mData);
        initMap();
        // The presenter receives this activity, which implements DataCallback<String>, so setData
        // below is the result hook.
        mCityChoosePresenter = new CityChoosePresenter(this);
    }
    //根据不同的字母获取item的位置
    private Map<String, Integer> map;

    /**
     * Maps each lower-case letter to a list index, and onClickItem adds one to it to skip position
     * 0. Letters with no entry here have no jump target.
     */
    public void initMap() {
        map = new HashMap<>();
        map.put("a", 0);
        map.put("b", 11);
        map.put("c", 31);
        map.put("d", 52);
        map.put("e", 76);
        map.put("f", 80);
        map.put("g", 90);
        map.put("h", 105);
        map.put("j", 150);
        map.put("k", 186);
        map.put("l", 195);
        map.put("m", 235);
        map.put("n", 245);
        map.put("o", 256);
        map.put("p", 258);
        map.put("q", 270);
        map.put("r", 286);
        map.put("s", 292);
        map.put("t", 333);
        map.put("w", 362);
        map.put("x", 381);
        map.put("y", 412);
        map.put("z", 450);
    }

    //从文件中获取城市
    private String getCity() {
        // cityInfo stays empty if the asset cannot be read, and the screen is then finished after
        // a toast.
        String cityInfo = "";
        //获取assets资源管理器
        AssetManager assetManager = getAssets();
        //通过管理器打开文件并读取
        InputStream is;
        try {
            is = assetManager.open("city");
            // The whole asset is read in one call sized by available() and decoded with the
            // platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            cityInfo = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
            finish();
        }
        return cityInfo;
    }

    @Override
    public void onClickItem(int pos) {
        // Letter index 0 scrolls the list to the top and shows "#".
        if (pos == 0) {
            mCityListView.setSelection(0);
            mClickShowLetterView.setText("#");
        } else {
            // Index n maps to character code 97 + n - 1. For example, pos 2 gives 98, which is
            // 'b'; its map value 11 scrolls the list to 12, and 65 + 1 shows 'B'.
            String mOne = pos - 1 + 97 + "";
            char one = (char) Integer.parseInt(mOne);
            int position = map.get(one + "");
            mCityListView.setSelection(position + 1);

            String mTwo = pos - 1 + 65 + "";
            char two = (char) Integer.parseInt(mTwo);
            mClickShowLetterView.setText(two + "");
        }
    }

    @Override
    public void onHotClick(String city) {
        // A hot city arrives as a single string, so it goes into mProvincial and mCity is cleared.
        mProvincial = city;
        mCity = "";
        if (isHaveChoose(city)) {
            mCityChoosePresenter.chooseCity(city);
        }
    }

    public static void open(Context act, String choosedCity) {
        ActivityLauncher.start((Activity) act, CityChooseActivity.class, CITY, choosedCity);
    }

    public String getHaveChooseCity() {
        return getIntent().getStringExtra(CITY);
    }

    /** ---------------------------------- M层数据请求 ---------------------------------- **/

    @Override
    public void setData(String data) {
        // On success the pair is saved to the session, the static SettingDetailActivity.refresh
        // flag is set, and the screen closes.
        ToastUtil.showToast(R.string.maka_modify_success);
        UserSession.getInstance().setProvinceAndCity(mProvincial, mCity);
        SettingDetailActivity.refresh = true;
        finish();
    }
}
