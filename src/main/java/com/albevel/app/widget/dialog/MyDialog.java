/*
 * Builds a themed dialog from the dialog_my_style_1 layout with a title, a positive button and a
 * negative button. Builder collects the title, button labels, click listeners and an optional
 * window size. create() inflates the layout, fills in only the non-empty texts, wires both buttons
 * to forward clicks with the dialog and the matching BUTTON_ constant, then sets the content and
 * window size. MyDialog also holds a tag for any object a caller attaches.
 */
package com.albevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.albevel.app.R;

public class MyDialog extends Dialog {

    /**
     * An arbitrary object that setTag stores and getTag returns unchanged.
     */
    private Object tag;

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setTag(Object tag){
        this.tag=tag;
    }


    public Object getTag(){
        return tag;
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Window width and height in pixels; 0 keeps the window's own size because create()
         * applies only nonzero values.
         */
        private int width = 0;
        private int height = 0;
        private String positiveBtnName;
        private String negativeBtnName;
        private DialogInterface.OnClickListener positiveOnClickListener;
        private DialogInterface.OnClickListener negativeOnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveListener(String btnName,DialogInterface.OnClickListener listener){
            this.positiveBtnName = btnName;
            this.positiveOnClickListener=listener;
            return this;
        }

        public Builder setNegativeListener(String btnName,DialogInterface.OnClickListener listener){
            this.negativeBtnName = btnName;
            this.negativeOnClickListener=listener;
            return this;
        }

        public Builder setDialogWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setDialogHeight(int height) {
            this.height = height;
            return this;
        }

        public MyDialog create() {
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_my_style_1, null);
            // The dialog is created before the click handlers so they can capture it and pass it
            // to the listeners as the DialogInterface.
            final MyDialog dialog = new MyDialog(context, R.style.Dialog);
            TextView title = (TextView) layout
                    .findViewById(R.id.id_Dialog_Title);
            Button positive = (Button) layout
                    .findViewById(R.id.id_Dialog_Positive_Btn);
            Button nenative = (Button) layout
                    .findViewById(R.id.id_Dialog_Negative_Btn);


            // title
            if (!TextUtils.isEmpty(this.title)) {
                title.setText(this.title);
            }
            //positive
            if (!TextUtils.isEmpty(positiveBtnName)) {
                positive.setText(positiveBtnName);
            }

            // This handler is set even when there is no listener, and then a click does nothing.
            // It never dismisses the dialog, so the listener must call dismiss() if the dialog
            // should close.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=positiveOnClickListener){
                        positiveOnClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            //negative
            if (!TextUtils.isEmpty(negativeBtnName)) {
                nenative.setText(negativeBtnName);
            }

            nenative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=negativeOnClickListener){
                        negativeOnClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });


            // Each create() call inflates a fresh layout and dialog, so one Builder can produce
            // several independent dialogs.
            dialog.setContentView(layout);
            WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
            // Only exactly 0 is skipped, so negative constants such as LayoutParams.MATCH_PARENT
            // (-1) pass through: setDialogWidth(-1) makes the window match its parent's width.
            if(width!=0){
                lp.width=width;
            }
            if(height!=0){
                lp.height=height;
            }
            // Writing the attributes back makes the window apply the new size.
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

    }
}
