/*
 * Reads the city asset once, at construction, into a list of provinces and an ordered map from
 * each province to its cities, keeping the order of first appearance and dropping repeated cities.
 * The province wheel shows that list; each time it turns, updateCities gives the city wheel that
 * province's list and goes back to its first city, and the change listener then hears the area.
 * setArea follows the same path from outside: province first, then the city within that province's
 * list.
 */
package com.garlanex.app.util.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garlanex.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two wheels for a province and one of its cities. The places come from the "city" asset, the
 * list the city chooser shows: entries "city_province" separated by commas, between one-letter
 * index entries. The chosen area reads "province-city".
 */
public class AreasWheel extends LinearLayout {

	private static final String CITY_ASSET = "city";

	public interface OnCityChangeListener {
		void onChange(String item);
	}

	private WheelView mProvinceWheel;
	private WheelView mCityWheel;
	private final List<String> mProvinces = new ArrayList<String>();
	/**
	 * LinkedHashMap keeps provinces in asset order; the lists held here are the same objects the
	 * city wheel's adapter reads.
	 */
	private final Map<String, List<String>> mCities = new LinkedHashMap<String, List<String>>();
	private OnCityChangeListener mOnCityChangeListener;

	public AreasWheel(Context context) {
		super(context);
		initView();
	}

	public AreasWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.areas_selector_layout, this, true);
		mProvinceWheel = (WheelView) findViewById(R.id.wv_province);
		mCityWheel = (WheelView) findViewById(R.id.wv_city);
		// Loading comes before the province adapter and updateCities, which read mProvinces and
		// the map; the listeners are added last, so filling the first city list notifies no one.
		loadAreas();
		mProvinceWheel.setVisibleItems(5);
		mCityWheel.setVisibleItems(5);
		mProvinceWheel.setAdapter(new ListWheelAdapter(mProvinces));
		updateCities();
		mProvinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
				notifyChange();
			}
		});
		mCityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifyChange();
			}
		});
	}

	private void loadAreas() {
		String text;
		InputStream in = null;
		try {
			in = getContext().getAssets().open(CITY_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; the whole asset is
			// collected before decoding, so a UTF-8 character split across two reads still decodes
			// whole.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			text = out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure both wheels stay empty and getArea returns just "-".
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (String entry : text.split(",")) {
			// An entry without an underscore, such as a one-letter index entry, splits into one
			// part and is skipped; for "A_B" the city is A and the province B.
			String[] parts = entry.trim().split("_");
			if (parts.length < 2) {
				continue;
			}
			String city = parts[0];
			String province = parts[1];
			List<String> cities = mCities.get(province);
			if (cities == null) {
				cities = new ArrayList<String>();
				mCities.put(province, cities);
				mProvinces.add(province);
			}
			if (!cities.contains(city)) {
				cities.add(city);
			}
		}
	}

	private void updateCities() {
		List<String> cities = mCities.get(mProvinceWheel.getCurrentItemValue());
		mCityWheel.setAdapter(new ListWheelAdapter(cities == null ? new ArrayList<String>() : cities));
		// Going back to the first city fires the city wheel's own listener when its index was
		// something else, so one province turn can reach the change listener twice: from that
		// listener and from the province listener.
		mCityWheel.setCurrentItem(0);
	}

	private void notifyChange() {
		if (mOnCityChangeListener != null) {
			mOnCityChangeListener.onChange(getArea());
		}
	}

	/** The chosen area as "province-city". */
	public String getArea() {
		return mProvinceWheel.getCurrentItemValue() + "-" + mCityWheel.getCurrentItemValue();
	}

	/**
	 * Turns the wheels to the given province and city; a name that is not known leaves its wheel
	 * as it is.
	 */
	public void setArea(String province, String city) {
		// An unknown province moves nothing and notifies no one. updateCities is called here as
		// well because the province listener only fires when the index differs.
		int provinceIndex = mProvinces.indexOf(province);
		if (provinceIndex >= 0) {
			mProvinceWheel.setCurrentItem(provinceIndex);
			updateCities();
			// The province is known, so the map holds its list; an unknown city leaves the first
			// city selected.
			List<String> cities = mCities.get(province);
			int cityIndex = cities.indexOf(city);
			if (cityIndex >= 0) {
				mCityWheel.setCurrentItem(cityIndex);
			}
		}
	}

	public OnCityChangeListener getmOnCityChangeListener() {
		return mOnCityChangeListener;
	}

	public void setmOnCityChangeListener(OnCityChangeListener listener) {
		mOnCityChangeListener = listener;
	}

	private static class ListWheelAdapter implements WheelAdapter {
		private final List<String> items;

		ListWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}

		@Override
		public String getCurrentId(int index) {
			return items.get(index);
		}
	}
}
