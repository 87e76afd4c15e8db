/*
 * Fills news rows from a List of Message items, using a layout id chosen by the caller. getView
 * creates a ListItemView holder once per inflated row and reuses it via the row's tag. On each
 * bind it loads the picture through the AppContext loader, then sets the title, the HTML-derived
 * description and the creation date. The image, title and description views each carry the bound
 * Message as their tag, so code holding one of those views can recover the item.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.Message;
import com.albevel.app.util.BitmapManager;

import java.util.List;

/**
 * 新闻资讯列表数据
 */
public class MessageAdapter extends BaseAdapter {
    private LayoutInflater listContainer;// 视图容器
    /**
     * Whatever layout is passed must contain news_img, news_title, news_desc and news_date.
     * Otherwise findViewById returns null and the setText calls in getView fail.
     */
    private int itemViewResource;// 自定义项视图源
    private List<Message> listItems;// 数据集合
    private Context context;
    private BitmapManager bmpManager;
    private AppContext app; //全局Context

    /**
     * Static holder for the four child views, filled once per inflated row.
     */
    private static class ListItemView { //自定义控件集合
        public ImageView img;
        public TextView title;
        public TextView desc;
        public TextView date;
    }

    /**
     * 新闻资讯页面列表项适配器
     *
     * @param context      应用程序上下文
     * @param data         列表项内容
     * @param resource     列表项视图文件
     * @param appContext   应用程序上下文，如AppContext
     */
    public MessageAdapter(Context context, List<Message> data,
                           int resource, AppContext appContext) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;
        this.bmpManager = new BitmapManager();
        this.app = appContext;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;

        // A new row is inflated with no parent and gets a fresh holder. A reused row keeps its
        // holder, and all fields are overwritten below.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);
            // 获取控件对象
            listItemView = new ListItemView();
            listItemView.img = (ImageView) convertView.findViewById(R.id.news_img);
            listItemView.title = (TextView) convertView.findViewById(R.id.news_title);
            listItemView.desc = (TextView) convertView.findViewById(R.id.news_desc);
            listItemView.date = (TextView) convertView.findViewById(R.id.news_date);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文字和图片
        Message news = listItems.get(position);
        //加载图片,这里内部已经处理了图片异步加载,方式错误,不做任何处理
        app.loader.displayImage(news.getPic(), listItemView.img, app.options);
        // The background is reset on every bind, so a reused row starts transparent whatever it
        // showed before.
        listItemView.img.setBackgroundColor(Color.TRANSPARENT);
        // The tag on each view is replaced with the current Message, so reused rows never point at
        // a stale item.
        listItemView.img.setTag(news);
        listItemView.title.setText(news.getName());
        listItemView.title.setTag(news);
        // Parsed twice: the first pass unescapes entities such as &lt;p&gt; into tags, the second
        // renders those tags as styled text.
        listItemView.desc.setText(Html.fromHtml(Html.fromHtml(news.getContent()).toString()));
        listItemView.desc.setTag(news);
        // The date string is shown exactly as the Message returns it, with no formatting.
        listItemView.date.setText(news.getCreateDate());

        return convertView;
    }
}
