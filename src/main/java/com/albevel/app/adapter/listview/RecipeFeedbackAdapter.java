/*
 * Renders RecipeFeedback entries as rows showing the store name, the store address, and an unread
 * marker. The marker is visible only while the entry's read flag is false. Rows are reused through
 * a holder kept in each view's tag, and a null list counts as zero rows.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.RecipeFeedback;

import java.util.ArrayList;

public class RecipeFeedbackAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RecipeFeedback> recipeFeedbacks;

    public RecipeFeedbackAdapter(Context context, ArrayList<RecipeFeedback> recipeFeedbacks) {
        this.inflater = LayoutInflater.from(context);
        this.recipeFeedbacks = recipeFeedbacks;
    }
    @Override
    public int getCount() {
        // Null is treated as an empty list, so the adapter can be set before feedback has loaded.
        return null == recipeFeedbacks ? 0 : recipeFeedbacks.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // A new row is inflated without a parent and its holder is built once. A reused row
            // takes the holder from its tag.
            convertView = inflater.inflate(R.layout.listitem_recipe_feedback, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RecipeFeedback recipeFeedback = recipeFeedbacks.get(position);

        viewHolder.storeName.setText(recipeFeedback.getStoreName());
        viewHolder.storeAddress.setText(recipeFeedback.getAddress());
        // getReadFlag true hides the marker, and false shows it. Both branches are set because a
        // reused row may still hold the other state.
        if (recipeFeedback.getReadFlag()) {
            viewHolder.readNotice.setVisibility(View.GONE);
        } else {
            viewHolder.readNotice.setVisibility(View.VISIBLE);
        }
        // The name and address views both carry the bound RecipeFeedback, so either one can be
        // used to find the entry.
        viewHolder.storeName.setTag(recipeFeedback);
        viewHolder.storeAddress.setTag(recipeFeedback);
        return convertView;
    }

    /**
     * Holds the three row views found at inflation.
     */
    private static class ViewHolder {
        TextView storeName;
        TextView storeAddress;
        ImageView readNotice;

        public ViewHolder(View layout) {
            storeName = (TextView) layout.findViewById(R.id.id_ListItem_Recipe_Feedback_StoreName);
            storeAddress = (TextView) layout.findViewById(R.id.id_ListItem_Recipe_Feedback_StoreAddress);
            readNotice = (ImageView) layout.findViewById(R.id.id_ListItem_Recipe_Feedback_ReadNotice);
        }
    }
}
