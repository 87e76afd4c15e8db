/*
 * List adapter for drug stores to choose from. It shows each store's name and address and checks
 * the row whose id equals the store id given at construction. Rows reuse a ViewHolder kept in the
 * view's tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.Shop;

import java.util.ArrayList;

/**
 * 送药活动中选择药店的列表适配器,勾选当前已选的药店
 */
public class GiveMedicalDrugStoreAdapter extends BaseListAdapter {
	private ArrayList<Shop> shops;
	/**
	 * Fixed at construction; nothing in this class changes it.
	 */
	private String storeId;// 已选药店id

	public GiveMedicalDrugStoreAdapter(Context context, ListView listView, ArrayList<Shop> shops, String storeId) {
		super(context, null, listView);
		this.shops = shops;
		this.storeId = storeId;
	}

	@Override
	public int getCount() {
		return shops == null ? 0 : shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_give_medical_drugstore, listView, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shop shop = shops.get(position);
		holder.name.setText(shop.getName());
		holder.address.setText("地址:" + shop.getAddress());
		// Called on the shop's id, so every shop needs a non-null id; a null storeId leaves every
		// box unchecked. The checked state is set on every bind, so a recycled row never keeps a
		// stale tick.
		holder.chosen.setChecked(shop.getId().equals(storeId));
		return convertView;
	}

	private static class ViewHolder extends BaseListAdapter.ViewHolder {
		public TextView name;
		public TextView address;
		public CheckBox chosen;

		public ViewHolder(View layout) {
			super(layout);
			name = (TextView) layout.findViewById(R.id.id_Give_Medical_DrugStore_Item_Name);
			address = (TextView) layout.findViewById(R.id.id_Give_Medical_DrugStore_Item_Address);
			chosen = (CheckBox) layout.findViewById(R.id.id_Give_Medical_DrugStore_Item_Check);
		}
	}
}
