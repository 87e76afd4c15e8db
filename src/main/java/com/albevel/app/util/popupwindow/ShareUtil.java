/*
 * Shows a full-screen popup with a grid of five share targets, and opens the matching share
 * activity for the one tapped. imgResources and imgName are parallel arrays: index i gives a
 * cell's icon and label and is also the position onItemClick switches on. On a tap, getShareData
 * builds title, summary, link and image from the type chosen in the constructor. The data goes
 * into the intent under "shareData", the target activity is started, and the popup closes. Tapping
 * the layout around the grid also closes it.
 */
package com.albevel.app.util.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.other.share.SinaWeiboActivity;
import com.albevel.app.activity.other.share.TencentActivity;
import com.albevel.app.activity.other.share.WeXinActivity;
import com.albevel.app.bean.ShareData;

/**
 * 分享弹窗
 */
public class ShareUtil {

    //不同的分享内容类型
    //投诉
    public static final int SHARE_TYPE_COMPLAINT = 0x001;
    //赠送药
    public static final int SHARE_TYPE_GIVE_MEDICAL = 0x002;
    //赠送药详细药品信息(分享传单)
    public static final int SHARE_TYPE_GIVE_MEDICAL_DETAIL = 0x003;

    /**
     * Selects the content getShareData fills in; it is fixed by the constructor.
     */
    private int type;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it null.
     */
    private String id;

    private PopupWindow pop;
    private View parentView;
    private Activity mActivity;

    private LayoutInflater inflater;
    //各分享平台的图标
    private int[] imgResources = new int[]{R.drawable.ico_qq,
            R.drawable.ico_qzone, R.drawable.ico_sinaweibo, R.drawable.ico_wechat, R.drawable.ico_wechatmoments};
    private String[] imgName = new String[]{"QQ好友", "QQ空间", "新浪微博", "微信好友", "微信朋友圈"};

    /**
     * 分享
     *
     * @param context    上下文
     * @param parentView 父控件
     * @param type       分享类型
     */
    public ShareUtil(Activity context, View parentView, int type) {
        inflater = LayoutInflater.from(context);
        mActivity = context;
        this.parentView = parentView;
        this.type = type;

        initView();
    }

    /**
     * 分享
     *
     * @param context    上下文
     * @param parentView 父控件
     * @param type       分享类型
     * @param id         分享内容Id
     */
    public ShareUtil(Activity context, View parentView, int type, String id) {
        // Same setup as the three-argument constructor, with the content id also stored.
        inflater = LayoutInflater.from(context);
        mActivity = context;
        this.parentView = parentView;
        this.type = type;
        this.id = id;
        initView();
    }

    private void initView() {
        View view = inflater.inflate(R.layout.popwindow_share, null);
        // Full-screen, so the layout wrapping the grid can take background taps and dismiss.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
        //设置PopupWindow外部区域是否可触摸
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.id_PopWindow_Share_LL);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.id_PopWindow_Share);
        // The adapter's getView needs the grid to supply layout params for each cell.
        gridView.setAdapter(new GridAdapter(gridView));
        gridView.setOnItemClickListener(new ItemOnClickListener());
    }

    /**
     * 显示
     */
    public void show() {
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 销毁
     */
    public void dismiss() {
        pop.dismiss();
    }

    private class GridAdapter extends BaseAdapter {
        private GridView gridView;

        public GridAdapter(GridView gridView) {
            this.gridView = gridView;
        }

        @Override
        public int getCount() {
            // The cell count comes from imgName, which has five entries.
            return imgName.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused. Passing gridView
            // with attach false gives the cell the grid's layout params without adding it to the
            // grid.
            View view = inflater.inflate(R.layout.griditem_share, gridView, false);
            ImageView img = (ImageView) view.findViewById(R.id.id_GridItem_Share_Img);
            TextView name = (TextView) view.findViewById(R.id.id_GridItem_Share_Name);

            img.setImageResource(imgResources[position]);
            name.setText(imgName[position]);
            return view;
        }
    }

    /**
     * 获取分享内容数据
     *
     * @return 分享内容
     */
    private ShareData getShareData() {
        // Each known type sets a title, a summary and a fixed link and image. Any other type
        // returns a ShareData with nothing set.
        ShareData shareData = new ShareData();
        switch (type) {
            case SHARE_TYPE_COMPLAINT:
                shareData.setTitle("医院处方公开活动");
                shareData.setSummary("摘要信息");
                shareData.setUrl("http://www.share.example");
                shareData.setImgUrl("http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
                break;
            case SHARE_TYPE_GIVE_MEDICAL:
                shareData.setTitle("买药优惠活动");
                shareData.setSummary("摘要信息");
                shareData.setUrl("http://www.share.example");
                shareData.setImgUrl("http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
                break;

            case SHARE_TYPE_GIVE_MEDICAL_DETAIL:
                shareData.setTitle("XXX活动");
                shareData.setSummary("摘要信息");
                shareData.setUrl("http://www.share.example");
                shareData.setImgUrl("http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
                break;
        }
        return shareData;
    }

    //条目点击监听器 QQ 0 、QQ空间 1、 新浪微博 2 、 微信好友 3 、微信朋友圈 4
    private class ItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Built fresh on each tap from the type stored in the constructor.
            ShareData shareData = getShareData();

            Intent intent = new Intent();
            intent.putExtra("shareData", shareData);
            switch (position) {
                case 0:
                    intent.setClass(mActivity, TencentActivity.class);
                    // Positions 0 and 1 open the same activity and differ only in this boolean:
                    // true for position 0, false for position 1.
                    intent.putExtra("flag", true);
                    break;
                case 1:
                    intent.setClass(mActivity, TencentActivity.class);
                    intent.putExtra("flag", false);
                    break;
                case 2:
                    intent.setClass(mActivity, SinaWeiboActivity.class);
                    break;
                case 3:
                    // Position 3 adds "type" 1 on top of shareType 0; position 4 sends only
                    // shareType 1.
                    intent.putExtra("type", 1);
                    intent.setClass(mActivity, WeXinActivity.class);
                    intent.putExtra("shareType", 0);
                    break;
                case 4:
                    intent.setClass(mActivity, WeXinActivity.class);
                    intent.putExtra("shareType", 1);
                    break;
            }
            // The activity is started before the popup is dismissed.
            mActivity.startActivity(intent);
            dismiss();
        }

    }
}
