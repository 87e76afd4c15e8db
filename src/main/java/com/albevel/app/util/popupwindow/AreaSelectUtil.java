/*
 * Shows a bottom popup with three linked wheels for province, city and county, and tracks the area
 * picked on each. The constructor inflates the popup, sizes the wheels and registers this object
 * as their change listener. Callers fill the wheels with initAreaData, or replace whole levels
 * with updateProvince, updateCity and updateCounty, each of which resets every lower level. Lists
 * for the wheels can be built from a server reply: getWebServiceParams makes the request for a
 * parent id, and handleAreaData turns the reply into areas led by a "---" placeholder. onChanged
 * keeps the three current selections in step with the wheels, clearing the lower ones whenever a
 * higher one moves.
 */
package com.albevel.app.util.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.bean.FindDoctorEntity.Area;
import com.albevel.app.widget.areaselect.OnWheelChangedListener;
import com.albevel.app.widget.areaselect.OnWheelClickedListener;
import com.albevel.app.widget.areaselect.OnWheelScrollListener;
import com.albevel.app.widget.areaselect.WheelView;
import com.albevel.app.widget.areaselect.adapter.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 三级地址选择
 */
public class AreaSelectUtil implements View.OnClickListener, OnWheelClickedListener, OnWheelChangedListener, OnWheelScrollListener {

    // 默认显示9个item
    private static final int ITEM_SIZE = 9;
    private Context mContext;
    private View parentView;

    /**
     * Wheel row i shows the name of entry i in the matching data list below, so a wheel index can
     * be used directly on that list.
     */
    private WheelView provinceView;
    private WheelView cityView;
    private WheelView countyView;


    /**
     * Lists created empty in initData and refilled by initAreaData or the update methods; each
     * level's list and wheel are replaced together.
     */
    private ArrayList<Area> provinceData;
    private ArrayList<Area> cityData;
    private ArrayList<Area> countyData;

    /**
     * Current selection per level; null when the wheel sits on row 0 or when a higher level has
     * just changed.
     */
    private Area mCurrentProvince;
    private Area mCurrentCity;
    private Area mCurrentCounty;

    //弹出窗口
    private PopupWindow pop;

    /**
     * May return null: onChanged stores null for row 0, and a province change also clears city and
     * county.
     */
    public Area getmCurrentProvince() {
        return mCurrentProvince;
    }

    public Area getmCurrentCity() {
        return mCurrentCity;
    }

    public Area getmCurrentCounty() {
        return mCurrentCounty;
    }

    /**
     * 设置省滚动监听器
     *
     * @param provinceScrollListener
     */
    public void setProvinceScrollListener(OnWheelScrollListener provinceScrollListener) {
        provinceView.addScrollingListener(provinceScrollListener);
    }

    /**
     * 设置市滚动监听器
     *
     * @param cityScrollListener
     */
    public void setCityScrollListener(OnWheelScrollListener cityScrollListener) {
        cityView.addScrollingListener(cityScrollListener);
    }

    /**
     * 设置区或县滚动监听器
     *
     * @param countyScrollListener
     */
    public void setCountyScrollListener(OnWheelScrollListener countyScrollListener) {
        countyView.addScrollingListener(countyScrollListener);
    }

    /**
     * 设置消失监听器
     *
     * @param dismissListener
     */
    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        // Replaces any dismiss listener set earlier, since the popup holds only one.
        pop.setOnDismissListener(dismissListener);
    }

    /**
     * @param mContext
     */
    public AreaSelectUtil(Context mContext, View parentView) {
        // initView must run first, because initData and initListener both use the wheels it looks
        // up.
        this.mContext = mContext;
        this.parentView = parentView;

        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Inflated without a parent; the PopupWindow created next gives the view its size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_area_select, null);
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background is set together with focusable and outside-touchable so that touches
        // outside the popup can close it.
        pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        //设置PopupWindow外部区域是否可触摸
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.My_PopWindow_Animation_Style);

        provinceView = (WheelView) view.findViewById(R.id.id_PopWindow_Area_Province);
        cityView = (WheelView) view.findViewById(R.id.id_PopWindow_Area_City);
        countyView = (WheelView) view.findViewById(R.id.id_PopWindow_Area_County);
        TextView complete = (TextView) view.findViewById(R.id.id_PopWindow_Area_Complete);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.id_PopWindow_Area_LL);

        // The "complete" text and the outer layout share onClick, and both only dismiss the popup.
        complete.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    private void initData() {
        provinceData = new ArrayList<Area>();
        cityData = new ArrayList<Area>();
        countyData = new ArrayList<Area>();

        provinceView.setVisibleItems(ITEM_SIZE);
        cityView.setVisibleItems(ITEM_SIZE);
        countyView.setVisibleItems(ITEM_SIZE);
    }

    private void initListener() {
        // Only the changing listener is registered; it is what keeps the mCurrent fields in step
        // with the wheels.
        provinceView.addChangingListener(this);
        cityView.addChangingListener(this);
        countyView.addChangingListener(this);
    }

    /**
     * 显示
     */
    public void show() {
        // Anchored to the bottom of parentView's window, with no offset.
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 销毁
     */
    public void dissmiss() {
        pop.dismiss();
    }

    /**
     * 获取滚动的对象
     *
     * @param areaDatas
     * @return
     */
    private ArrayWheelAdapter<String> getWheelAdapter(ArrayList<Area> areaDatas) {
        // Copies names in list order so that adapter row i matches list index i; text is black at
        // size 15.
        int size = areaDatas.size();
        String[] data = new String[size];
        for (int i = 0; i < size; i++) {
            data[i] = areaDatas.get(i).getName();
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, data);
        adapter.setTextColor(mContext.getResources().getColor(R.color.black));
        adapter.setTextSize(15);
        return adapter;
    }

    /**
     * 获取指定Id的位置
     *
     * @param id
     * @param datas
     * @return
     */
    private int getSelectPosition(String id, ArrayList<Area> datas) {
        // Linear scan that returns the first match; a null id or an id not in the list gives 0.
        // Example: ids "a","b","c" with id "b" gives 1, and id "z" gives 0.
        for (int i = 0; i < datas.size(); i++) {
            Area area = datas.get(i);
            if (id != null && id.equals(area.getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 初始化各级别数据
     *
     * @param areaDatas  集合 可以为null
     * @param selectId   选择的Id，默认为第一个
     * @param whichLevel 设置哪一个级别的数据  省：2 市：3 区：4
     */
    public void initAreaData(int whichLevel, ArrayList<Area> areaDatas, String selectId) {
        // Levels 2, 3 and 4 fill province, city and county; any other value does nothing. New
        // areas are added to whatever the list already holds, because nothing is cleared here. A
        // null or empty list yields one blank " " row, so the wheel is never empty and
        // get(position) below always finds an entry.
        switch (whichLevel) {
            case 2:
                if (areaDatas != null && areaDatas.size() != 0) {
                    provinceData.addAll(areaDatas);
                } else {
                    provinceData.add(new Area(" "));
                }
                provinceView.setViewAdapter(getWheelAdapter(provinceData));
                int postion = getSelectPosition(selectId, provinceData);
                provinceView.setCurrentItem(postion);
                // Position comes from getSelectPosition, which falls back to 0 when selectId is
                // null or not found, so the first entry is selected.
                mCurrentProvince = provinceData.get(postion);
                break;

            case 3:
                if (areaDatas != null && areaDatas.size() != 0) {
                    cityData.addAll(areaDatas);
                } else {
                    cityData.add(new Area(" "));
                }
                cityView.setViewAdapter(getWheelAdapter(cityData));
                int postion_city = getSelectPosition(selectId, cityData);
                cityView.setCurrentItem(postion_city);
                // Same fallback as the province case: an unmatched selectId selects the first
                // city.
                mCurrentCity = cityData.get(postion_city);
                break;

            case 4:

                if (areaDatas != null && areaDatas.size() != 0) {
                    countyData.addAll(areaDatas);
                } else {
                    countyData.add(new Area(" "));
                }
                countyView.setViewAdapter(getWheelAdapter(countyData));
                int postion_county = getSelectPosition(selectId, countyData);
                countyView.setCurrentItem(postion_county);
                // The county wheel follows the same pattern, with the chosen area taken from the
                // same index the wheel was moved to.
                mCurrentCounty = countyData.get(postion_county);

                break;
        }
    }

    /**
     * 更新省数据
     *
     * @param provinceDatas
     */
    public void updateProvince(ArrayList<Area> provinceDatas) {
        // Clears before adding, so the wheel shows only the new list. The argument must not be
        // null, because addAll would throw. Neither here nor in the cascaded calls are the
        // mCurrent fields changed.
        provinceData.clear();
        provinceData.addAll(provinceDatas);
        provinceView.setViewAdapter(getWheelAdapter(provinceData));
        provinceView.setCurrentItem(0);
        // Cascades: updateCity(null) leaves the city wheel with a single blank row and then calls
        // updateCounty(null), which does the same for county.
        updateCity(null);
    }

    /**
     * 更新市数据
     *
     * @param cityDatas
     */
    public void updateCity(ArrayList<Area> cityDatas) {
        // A null list gives one blank " " row instead of an empty wheel; the selection resets to
        // row 0 and the county level is cleared through updateCounty(null).
        cityData.clear();
        if (cityDatas == null) {
            cityData.add(new Area(" "));
        } else {
            cityData.addAll(cityDatas);
        }
        cityView.setViewAdapter(getWheelAdapter(cityData));
        cityView.setCurrentItem(0);
        updateCounty(null);
    }

    /**
     * 更新区数据
     *
     * @param countyDatas
     */
    public void updateCounty(ArrayList<Area> countyDatas) {
        // Bottom of the cascade: the county list is replaced, or set to a single blank row on
        // null, and nothing below it is touched.
        countyData.clear();
        if (countyDatas == null) {
            countyData.add(new Area(" "));
        } else {
            countyData.addAll(countyDatas);
        }
        countyView.setViewAdapter(getWheelAdapter(countyData));
        countyView.setCurrentItem(0);
    }

    /**
     * 获取获取地址网络请求参数
     *
     * @param pId 父Id
     * @return
     */
    public WebServiceParams getWebServiceParams(String pId) {
        // Builds a request for the children of one area. Example: pId "100" gives method
        // "getAreaByParentId" with param {"area":{"pid":"100"}}.
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getAreaByParentId");

        JSONObject json = new JSONObject();
        JSONObject pidJson = new JSONObject();
        pidJson.put("pid", pId);
        json.put("area", pidJson);
        params.setParam(json.toJSONString());
        return params;
    }

    /**
     * 处理 网络任务返回的地址信息
     *
     * @param array 信息集合
     * @return array为null时返回null，否则返回以占位项"---"开头的集合
     */
    public ArrayList<Area> handleAreaData(JSONArray array) {
        // A null array gives null, which updateCity or updateCounty turn into a single blank row.
        // Otherwise row 0 is the "---" placeholder, and it is what onChanged maps to null.
        // Example: a reply with 2 areas gives a list of 3 with the areas at indexes 1 and 2.
        // getIntValue yields 0 when "type" is missing.
        ArrayList<Area> areaData;
        if (array == null) {
            areaData = null;
        } else {
            areaData = new ArrayList<Area>();
            areaData.add(new Area("---"));
            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                Area area = new Area();
                area.setId(json.getString("id"));
                area.setPid(json.getString("pid"));
                area.setName(json.getString("name"));
                area.setCode(json.getString("code"));
                area.setType(json.getIntValue("type"));
                areaData.add(area);
            }
        }
        return areaData;
    }

    @Override
    public void onClick(View v) {
        // Handles the two views wired in initView; both close the popup.
        switch (v.getId()) {

            case R.id.id_PopWindow_Area_LL:
            case R.id.id_PopWindow_Area_Complete:
                pop.dismiss();
                break;
        }
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        //点击某个item时，滚动到该item位置
        switch (wheel.getId()) {
            case R.id.id_PopWindow_Area_Province:
                // setCurrentItem takes the wheel to the tapped row, so the selection follows the
                // same path as a scroll.
                provinceView.setCurrentItem(itemIndex);
                break;
            case R.id.id_PopWindow_Area_City:
                cityView.setCurrentItem(itemIndex);
                break;
            case R.id.id_PopWindow_Area_County:
                countyView.setCurrentItem(itemIndex);
                break;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Row 0 counts as "nothing chosen" because handleAreaData puts its placeholder there. Only
        // the lower selections are cleared; the lower wheels' lists change only through updateCity
        // and updateCounty.
        switch (wheel.getId()) {
            case R.id.id_PopWindow_Area_Province:
                if (newValue != 0) {
                    mCurrentProvince = provinceData.get(newValue);
                } else {
                    mCurrentProvince = null;
                }
                mCurrentCity = null;
                mCurrentCounty = null;
                break;

            // Moving the city wheel clears the county but leaves the province as it is.
            case R.id.id_PopWindow_Area_City:
                if (newValue != 0) {
                    mCurrentCity = cityData.get(newValue);
                } else {
                    mCurrentCity = null;
                }
                mCurrentCounty = null;
                break;

            case R.id.id_PopWindow_Area_County:
                // The county is the lowest level, so nothing else is cleared.
                if (newValue != 0) {
                    mCurrentCounty = countyData.get(newValue);
                } else {
                    mCurrentCounty = null;
                }
                break;
        }
    }
}
