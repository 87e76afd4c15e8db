/*
 * Lists BookDrug entries, one row each, showing the drug name, the time, and a reply-count badge.
 * The badge is hidden when the count is zero, and a trailing icon is always made visible. A null
 * list is treated as empty, so the adapter can be created before any data exists.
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
import com.albevel.app.bean.BookDrug;

import java.util.ArrayList;

public class RecipeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<BookDrug> recipes;
    private Context mContext;

    public RecipeAdapter(Context context, ArrayList<BookDrug> recipes) {
        this.inflater = LayoutInflater.from(context);
        this.recipes = recipes;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position while recipes is
        // null.
        return null == recipes ? 0 : recipes.size();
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
            convertView = inflater.inflate(R.layout.listitem_recipe, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BookDrug recipe = recipes.get(position);

        viewHolder.drugName.setText(recipe.getDrugName());
        viewHolder.recipeTime.setText(recipe.getPreTime());

        // The badge view carries its BookDrug, letting code that holds the badge find the entry
        // behind it.
        viewHolder.unReadNum.setTag(recipe);
        int unReadNum = recipe.getReplyNum();
        // The count is turned into a String first. setText with a bare int would be read as a
        // string resource id rather than as text.
        viewHolder.unReadNum.setText(unReadNum + "");
        // Zero hides the badge with GONE, which frees its space. Every other value, including a
        // negative one, shows it. Both branches are needed because a reused row keeps its last
        // visibility.
        if (0 == unReadNum) {
            viewHolder.unReadNum.setVisibility(View.GONE);
        } else {
            viewHolder.unReadNum.setVisibility(View.VISIBLE);
        }
        // Set on every bind rather than only at inflation, so a reused row always shows the icon.
        viewHolder.openIcon.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Caches the four row views, looked up once in the constructor.
     */
    private static class ViewHolder {
        TextView drugName;
        TextView recipeTime;
        TextView unReadNum;
        ImageView openIcon;
        public ViewHolder(View layout) {
            drugName = (TextView) layout.findViewById(R.id.id_Item_Recipe_Drug_Name);
            recipeTime = (TextView) layout.findViewById(R.id.id_Item_Recipe_Time);
            unReadNum = (TextView) layout.findViewById(R.id.id_ListItem_Recipe_UnreadNum);
            openIcon = (ImageView) layout.findViewById(R.id.id_ListItem_Recipe_Icon);
        }
    }
}
