/*
 * Shows RecipeDrug entries as rows, each with the name, manufacturer, specification, and a price
 * line that multiplies unit price by quantity. A null list is treated as empty, and each row's
 * child views are found once and reused through the tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.RecipeDrug;

import java.util.ArrayList;

public class RecipeFeedbackDrugAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RecipeDrug> recipeDrugs;

    public RecipeFeedbackDrugAdapter(Context context, ArrayList<RecipeDrug> recipeDrugs) {
        this.inflater = LayoutInflater.from(context);
        this.recipeDrugs = recipeDrugs;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return null == recipeDrugs ? 0 : recipeDrugs.size();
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
        Viewholder viewholder;
        if (null == convertView) {
            // A new row is inflated with no parent, and its holder is created and stored in the
            // tag. A reused row reads its holder back.
            convertView = inflater.inflate(R.layout.listitem_recipe_feedback_druginfo, null, false);
            viewholder = new Viewholder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        RecipeDrug recipeDrug = recipeDrugs.get(position);

        viewholder.drugName.setText(recipeDrug.getName());
        viewholder.manufacturer.setText("厂家：" + recipeDrug.getManufacturer());
        viewholder.quantity.setText("规格：" + recipeDrug.getQuantity());
        // The subtotal is taken from getSubTotal and not computed here, so the line shows whatever
        // the record holds. A price of 12.5, quantity 2 and subtotal 25 display as "价格：12.5￥ X 2 =
        // 25￥".
        viewholder.price.setText("价格：" + recipeDrug.getPrice() + "￥ X " + recipeDrug.getNum() + " = " + recipeDrug.getSubTotal() + "￥");
        return convertView;
    }

    /**
     * Caches the four text views, filled once when a row is inflated.
     */
    private static class Viewholder {
        TextView drugName;
        TextView quantity;
        TextView price;
        TextView manufacturer;

        public Viewholder(View layout) {
            drugName = (TextView) layout.findViewById(R.id.id_Recipe_Feedback_Detail_DrugName);
            quantity = (TextView) layout.findViewById(R.id.id_Recipe_Feedback_Detail_DrugQuantity);
            price = (TextView) layout.findViewById(R.id.id_Recipe_Feedback_Detail_Price);
            manufacturer = (TextView) layout.findViewById(R.id.id_Recipe_Feedback_Detail_DrugManufacturer);
        }
    }
}
