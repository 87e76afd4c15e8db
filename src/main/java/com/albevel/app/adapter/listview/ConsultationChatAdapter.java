/*
 * Renders a consultation chat in which each ConsultationChatItem becomes a row showing its time
 * and either the patient's bubble (text or image) or the other side's text bubble, chosen by send
 * type. Patient images are fetched through the AppContext image loader. The row's ImageView is
 * tagged with its position so the load listener can find the matching item and check that the URI
 * still belongs to it. The listener then shrinks the bitmap to fit within a third of the screen
 * width and a quarter of its height before showing it.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.ConsultationChatItem;

import java.util.ArrayList;

/**
 * 图文咨询聊天适配器
 * ClassName: ConsultationChatAdapter
 */
public class ConsultationChatAdapter extends BaseListAdapter {
	private ArrayList<ConsultationChatItem> chatItems;
    //图片显示的最大宽高,用于调整图片大小
    private float nWidth;
    private float nHeight;
	
	public ConsultationChatAdapter(Context context, ArrayList<ConsultationChatItem> chatItems, AppContext appContext){
		super(context, appContext);
		this.chatItems = chatItems;
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
			getDefaultDisplay().getMetrics(dm);
		// Limits come from the display: on a 1080×1920 screen, nWidth is 360 and nHeight is 480.
		// Integer division happens before the result is widened to float.
		nWidth = dm.widthPixels/3;
		nHeight = dm.heightPixels/4;
	}

	@Override
	public int getCount() {
		return chatItems == null? 0:chatItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        
        if(convertView == null){
        	convertView = layoutInflater.inflate(R.layout.listitem_consultation_chat, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder)convertView.getTag();
        }
        //更新view
        ConsultationChatItem item = chatItems.get(position);

        holder.time.setText(item.getCreateTime());
        switch (item.getSendType()) {
            case ConsultationChatItem.SEND_TYPE_USER://患者
                holder.ywtRL.setVisibility(View.GONE);
                holder.userRL.setVisibility(View.VISIBLE);
                // Text and image exclude each other inside the patient bubble. Each branch hides
                // the other view because the holder may come from a recycled row.
                switch (item.getMessageType()) {
                    case ConsultationChatItem.MESSAGE_TYPE_CONTENT://文字
                        holder.userContent.setText(item.getContent());
                        holder.userImage.setVisibility(View.GONE);
                        holder.userContent.setVisibility(View.VISIBLE);
                        break;
                    case ConsultationChatItem.MESSAGE_TYPE_IMAGE://图片
                        holder.userImage.setVisibility(View.VISIBLE);
                        // Records which position this ImageView now shows, because a recycled view
                        // may belong to another item by the time its bitmap arrives.
                        holder.userImage.setTag(position);
                        holder.userContent.setVisibility(View.GONE);
                        appContext.getLoader()
                                .displayImage(item.getImagePath(),holder.userImage,
                                        appContext.getLoaderOption(),
                                        new ImageLoaderListener());
                        break;
                }
                break;
            case ConsultationChatItem.SEND_TYPE_YWT://医生
                holder.userRL.setVisibility(View.GONE);
                holder.ywtRL.setVisibility(View.VISIBLE);
                holder.ywtContent.setText(item.getContent());
                break;
        }

        return convertView;
    }

    /**
     * 缩放Bitmap
     * @param bm
     * @return
     */
    private Bitmap zoomBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Bitmaps already under both limits are returned unchanged.
        if (width < nWidth && height < nHeight) {
            return bm;
        }

        int newWidth = 0;
        int newHeight = 0;
        if (width >= nWidth || height >= nHeight) {
            // Tries integer divisors from 2 upward and keeps the first one that brings both sides
            // under the limits. Example: 1000×800 with limits 360×480 fails at 2 (500×400) and
            // stops at 3 (333×266). If no divisor up to 99 fits, width/99 and height/99 are used.
            for (int i = 2; i < 100; i++) {
                newWidth = width / i;
                newHeight = height / i;
                if (newWidth < nWidth && newHeight < nHeight) {
                    break;
                }
            }
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Builds a new scaled bitmap from the whole source with filtering enabled.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * 加载图片的对象
     */
    private class ImageLoaderListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            try {
                //获取该view的tag, tag为chatItems的索引
                ImageView imgView = (ImageView)view;
                // Reads back the position tag set in getView to fetch the item this view is
                // currently bound to.
                ConsultationChatItem citem = chatItems.get((Integer)view.getTag());

                // The bitmap is set only when the loaded URI equals the item's current image path,
                // so a late result for a view since rebound to another item is dropped. Any
                // exception, such as a missing tag, is printed and ignored.
                if(view != null && loadedImage != null
                        && imageUri.equals(citem.getImagePath())) {
                    imgView.setImageBitmap(zoomBitmap(loadedImage));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    
    private class ViewHolder extends BaseListAdapter.ViewHolder{
    	public RelativeLayout userRL;
    	public TextView ywtName;
    	public TextView userName;
    	public RelativeLayout ywtRL;
    	public TextView time;
    	public TextView userContent;
    	public ImageView userImage;
    	public TextView ywtContent;

        public ViewHolder(View layout) {
            super(layout);
            time = (TextView)layout.findViewById(R.id.id_Consultation_Chat_Time);
            userRL = (RelativeLayout)layout.findViewById(R.id.id_Consultation_Chat_User);
            userContent = (TextView)layout.findViewById(R.id.id_Consultation_Chat_User_Content);//内容
            userImage = (ImageView) layout.findViewById(R.id.id_Consultation_Chat_User_Image);//图片
            ywtRL = (RelativeLayout)layout.findViewById(R.id.id_Consultation_Chat_Ywt);
            ywtContent = (TextView)layout.findViewById(R.id.id_Consultation_Chat_Ywt_Content);
        }
    }

}
