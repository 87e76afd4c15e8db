/*
 * Builds a recording dialog from the dialog_tape layout that shows elapsed seconds, a volume image
 * and confirm and cancel buttons, and that outside touches do not close. The Builder keeps the
 * time text and volume image views found during create(). setTime and setVolume therefore update
 * the most recently created dialog and must not be called before create(). Listeners that are
 * present at create() time are bound to the buttons, and each receives the dialog with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.albevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;

/**
 * Description:录音对话框
 */
public class TapeDialog extends Dialog {


    public TapeDialog(Context context) {
        super(context);
    }

    public TapeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        /**
         * These are null until create() runs, and each later create() call points them at the new
         * dialog's views.
         */
        private TextView time;
        private ImageView volumeImage;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private int maxTime = 60;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 设置已经录制的时间
         * @param timeValue
         */
        public void setTime(int timeValue){
            // Shows the count followed by 秒, so 12 becomes "12秒". Calling this before create()
            // throws NullPointerException because time is still null.
            time.setText(timeValue+"秒");
        }

        /**
         * 设置音量
         * @param volume value 0-10
         */
        public void setVolume(int volume){
            // Each value from 0 to 10 selects the drawable of the same number, tape_0 to tape_10.
            // Any other value leaves the current image unchanged.
            switch (volume){
                case 0:volumeImage.setImageResource(R.drawable.tape_0);break;
                case 1:volumeImage.setImageResource(R.drawable.tape_1);break;
                case 2:volumeImage.setImageResource(R.drawable.tape_2);break;
                case 3:volumeImage.setImageResource(R.drawable.tape_3);break;
                case 4:volumeImage.setImageResource(R.drawable.tape_4);break;
                case 5:volumeImage.setImageResource(R.drawable.tape_5);break;
                case 6:volumeImage.setImageResource(R.drawable.tape_6);break;
                case 7:volumeImage.setImageResource(R.drawable.tape_7);break;
                case 8:volumeImage.setImageResource(R.drawable.tape_8);break;
                case 9:volumeImage.setImageResource(R.drawable.tape_9);break;
                case 10:volumeImage.setImageResource(R.drawable.tape_10);break;
            }
        }


        public Builder setMaxTime(int second){
            this.maxTime=second;
            return this;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public TapeDialog create() {
            final TapeDialog dialog=new TapeDialog(mContext,R.style.Dialog);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_tape, null);
            // Touches outside the window do not close it; cancelling with the back key stays at
            // the Dialog default.
            dialog.setCanceledOnTouchOutside(false);
            time= (TextView) layout.findViewById(R.id.id_Dialog_Tape_Time);
            volumeImage= (ImageView) layout.findViewById(R.id.id_Dialog_Tape_Volume);
            Button confirm= (Button) layout.findViewById(R.id.id_Dialog_Tape_Confirm);
            Button cancel= (Button) layout.findViewById(R.id.id_Dialog_Tape_Cancel);

            // The listener is checked only here, so one set after create() is never attached, and
            // with no listener the button gets no click handler. Clicks only call the listener and
            // never dismiss the dialog.
            if(null!=confirmListener){
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if(null!=cancelListener) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }

    }
}
