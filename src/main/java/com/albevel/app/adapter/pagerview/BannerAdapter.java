/*
 * Feeds an endless image carousel from a fixed list of ImageViews. A huge page count is folded
 * back onto the list by modulo, and each view's tag decides both its picture and where a tap
 * leads. A Message tag loads its picture through the AppContext image loader and opens the message
 * detail screen. The tag string "complaint" keeps the view's existing image and opens the
 * new-complaint screen. The same ImageView objects are re-added for many pages, so each one must
 * be detached before it is added again.
 */
package com.albevel.app.adapter.pagerview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.albevel.app.AppContext;
import com.albevel.app.activity.MessageDetailActivity;
import com.albevel.app.activity.complaint.ComplaintNewActivity;
import com.albevel.app.bean.Message;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    private Context mContext;

    private ArrayList<ImageView> images;

    private Toast toast;

    private AppContext appContext;

    public BannerAdapter(AppContext appContext, Context context, ArrayList<ImageView> imageViews) {
        this.appContext = appContext;
        this.mContext = context;
        this.images = imageViews;
    }

    @Override
    public int getCount() {
        // A near-unlimited count lets the pager keep swiping, and instantiateItem maps every page
        // back onto the images list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the ImageViews themselves, because instantiateItem returns the view, so an
        // identity comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, page 7 becomes index 1. An empty list throws ArithmeticException
        // here, so the list must hold at least one view.
        position %= images.size();
        ImageView view = images.get(position);
        Object obj = view.getTag();
        // Any tag that is neither null nor "complaint" is taken to be a Message, and any other tag
        // type would fail the cast.
        if (obj != null && !obj.toString().equals("complaint")) {
            Message message = (Message) view.getTag();
            appContext.getLoader().displayImage(message.getPic(), view, appContext.getLoaderOption());
        }
        // The tag is read again at tap time, so whatever tag the view holds then decides the
        // target screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (obj != null) {
                    if (obj instanceof Message) {
                        Message message = (Message) view.getTag();
                        Intent intent = new Intent(mContext, MessageDetailActivity.class);
                        intent.putExtra("message", message);
                        mContext.startActivity(intent);
                    } else if (obj.toString().equals("complaint")) {
                        Intent intent = new Intent(mContext, ComplaintNewActivity.class);
                        intent.putExtra("type", 0);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // A view cannot sit in two parents. One ImageView serves many page positions, so it is
        // pulled out of the container before being added back.
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its position, so notifyDataSetChanged re-instantiates
        // every page.
        return POSITION_NONE;
    }
}
