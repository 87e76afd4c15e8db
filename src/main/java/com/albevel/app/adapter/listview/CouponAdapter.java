/*
 * Backs an expandable list of shops and their coupons. Each Shop is a group showing its name and
 * coupon count, and each of its codes is a child row showing the promo code and the date part of
 * its creation time. Group and child views are built in code on every call instead of being
 * recycled, with helper methods styling the TextViews. Positions serve as ids, and the data list
 * is read on every call, so it must stay non-null while the adapter is attached.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.Coupon;
import com.albevel.app.bean.Shop;

import java.util.List;

public class CouponAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Shop> mData;

    public CouponAdapter(Context context, List<Shop> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).getCodes().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the shop name; getGroupView appends the child count to it.
        return mData.get(groupPosition).getName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData
                .get(groupPosition).getCodes().get(childPosition).getPromoCode();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Builds a fresh row on each call and ignores convertView: a horizontal LinearLayout
        // holding the open or closed folder icon, followed by the label.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        ImageView img = new ImageView(context);
        img.setPadding(10, 20, 0, 20);
        if (isExpanded) {
            img.setImageResource(R.drawable.folder_open);
        } else {
            img.setImageResource(R.drawable.folder_closed);
        }

        ll.addView(img);

        TextView textView = getParentTextView();
        // Example: a shop named A with 3 codes shows as A(3).
        textView.setText(getGroup(groupPosition).toString()+"("+getChildrenCount(groupPosition)+")");
        ll.addView(textView);
        return ll;
    }

    //获取ExpandableListView的父view
    private TextView getParentTextView() {
        // Each label is 100 pixels tall and fills the width. Group labels use 18sp black text with
        // 10px left padding. Child labels use 16sp text in the coupon colour with 40px left
        // padding, so they sit indented under their group.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 100);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        textView.setPadding(10, 20, 0, 20);
        textView.setTextSize(18);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        return textView;
    }

    //获取ExpandableListView的子view
    private TextView getChildTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 100);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        textView.setPadding(40, 20, 0, 20);
        textView.setTextSize(16);
        textView.setTextColor(context.getResources().getColor(R.color.coupon));
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        TextView textView = getChildTextView();
        Coupon coupon = getCoupon(groupPosition, childPosition);
        // substring(0,10) keeps the first ten characters of the creation date, so that string must
        // be at least ten characters long or this call throws.
        textView.setText("优惠码："+coupon.getPromoCode() + "    获取日期："
                            +coupon.getCreateDate().substring(0,10));
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //根据组位置和子位置获取相应的子对象的方法
    public Coupon getCoupon(int groupPosition, int childPosition) {
        return mData.get(groupPosition)
                .getCodes().get(childPosition);
    }

}
