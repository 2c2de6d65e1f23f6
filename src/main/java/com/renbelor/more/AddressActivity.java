/*
 * Lets the user pick a province and then one of its cities from two spinners fed by a content
 * provider, and returns the choice to the caller. The caller passes the current province and city
 * as Serializable extras, and these preselect the spinners. Choosing a province queries its cities
 * and rebuilds the city spinner, which then tries to reselect the held city. OK sends both held
 * Area objects back with RESULT_OK, while Back finishes with no result data.
 */
package com.renbelor.more;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.renbelor.R;
import com.renbelor.model.Area;
import com.renbelor.providers.AreaProvider;
import com.renbelor.providers.Tables;

import java.util.List;

/**
 * 用户地址选择界面
 */
public class AddressActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Hold the current selection: seeded from the intent extras, overwritten by each spinner
	 * selection, and returned on OK.
	 */
	private Area province;
	private Area city;
	private Spinner mProvinceSp;
	private Spinner mCitySp;
	private Button btn_back;
	private Button btn_ok;
	private ArrayAdapter<Area> proAdapt;
	private ArrayAdapter<Area> cityAdapt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.address);
		super.onCreate(savedInstanceState);
		mContext = this;
		init();

		// Both extras must be present, because the matching loops below read their ids.
		province = (Area) getIntent().getSerializableExtra("province");
		city = (Area) getIntent().getSerializableExtra("city");

		initProvinceSp();
	}

	/**
	 * 初始化界面
	 * */
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		mProvinceSp = (Spinner) findViewById(R.id.spinner_more_center_province);
		mCitySp = (Spinner) findViewById(R.id.spinner_more_center_city);
	}

	/**
	 * 初始化省份Spinner数据
	 * */
	private void initProvinceSp() {
		// The list is final so the listener can map a spinner position straight back to its Area.
		final List<Area> provinces = getProvinces();
		proAdapt = new ArrayAdapter<Area>(mContext, android.R.layout.simple_spinner_item, provinces);
		proAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvinceSp.setPrompt("请选择省份");
		mProvinceSp.setAdapter(proAdapt);
		mProvinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				province = provinces.get(position);
				List<Area> cities = getCities(province);
				// Each province change builds a new city adapter, so the city list always belongs
				// to the province last selected.
				initCitySp(cities);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Preselects the province whose id equals the one passed in; for example, if it sits at
		// index 3 the spinner jumps there. With no match the spinner keeps its default position.
		for (int i = 0; i < proAdapt.getCount(); i++) {
			if (proAdapt.getItem(i).getArea_id() == province.getArea_id()) {
				mProvinceSp.setSelection(i);
				break;
			}
		}
	}

	/**
	 * 初始化城市Spinner数据
	 * */
	private void initCitySp(final List<Area> cities) {
		cityAdapt = new ArrayAdapter<Area>(mContext, android.R.layout.simple_spinner_item, cities);
		cityAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCitySp.setPrompt("请选择城市");
		mCitySp.setAdapter(cityAdapt);
		mCitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				city = cities.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// If the held city is not in this province's list, no position is forced, and the
		// spinner's own selection callback sets city to whichever item it shows.
		for (int i = 0; i < cityAdapt.getCount(); i++) {
			if (cityAdapt.getItem(i).getArea_id() == city.getArea_id()) {
				mCitySp.setSelection(i);
				break;
			}
		}
	}

	/**
	 * 获取省份数据
	 * */
	private List<Area> getProvinces() {
		List<Area> provinces;
		Cursor proCursor = getContentResolver().query(Tables.IArea.CONTENT_URI, AreaProvider.COMMON_PROJECTION, null,
				null, null);
		provinces = AreaProvider.getAreaList(proCursor);
		proCursor.close();
		return provinces;
	}

	/**
	 * 根据省份ID获取所属城市
	 * */
	private List<Area> getCities(Area _province) {
		List<Area> cities;
		// The province id is appended as the last path segment, so id 12 gives CONTENT_CITIES_URL
		// followed by /12.
		Cursor cityCursor = getContentResolver().query(
				ContentUris.withAppendedId(Tables.IArea.CONTENT_CITIES_URL, _province.getArea_id()),
				AreaProvider.COMMON_PROJECTION, null, null, null);
		cities = AreaProvider.getAreaList(cityCursor);
		cityCursor.close();
		return cities;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// The result uses the same keys the activity was started with, so the caller reads
			// province and city back under those names.
			Intent intent = new Intent();
			intent.putExtra("city", city);
			intent.putExtra("province", province);
			// 设置Intent 的内容
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
