/*
 * Shows an approved or completed participation record: a QR code of the record id, the drug
 * quantities and prices, the event summary and the participant's details. onCreate inflates the
 * layout into parentView and binds the views. initData then reads the "partakeRecord" extra and
 * hands it to four fill methods before setting a status line. A full-screen popup with a larger
 * copy of the code is built once up front; tapping the small code shows it over parentView, and
 * tapping the popup hides it. The participant and event panels open detail screens with the same
 * record.
 */
package com.albevel.app.activity.givemedical;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.GiveMedicalInputParam;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.util.UIHelper;

import java.math.BigDecimal;
import java.util.Hashtable;

public class GiveMedicalPartakeSuccessActivity extends BaseActivity implements View.OnClickListener {

    private AppContext appContext;
    private Context mContext;

    // 参与记录
    private GiveMedicalPartakeRecord partakeRecord;

    // 弹出窗
    private PopupWindow pop;
    // 弹出窗口的父视图
    private View parentView;

    // 组件
    private TextView title;
    // 二维码
    private LinearLayout codeLL;
    private TextView statusMsg;
    private ImageView codeImg;
    // 赠送药品
    private TextView modality;
    private TextView unitPrice;
    private TextView buyNum;
    private TextView sendNum;
    private TextView totalPrice;
    private TextView actualPrice;
    // 参与人信息
    private LinearLayout partakeLL;
    private TextView partakeName;
    private TextView partakePhone;
    private TextView address;
    // 活动信息
    private LinearLayout eventLL;
    private ImageView eventImg;
    private TextView name;
    private TextView manNum;
    private TextView totalNum;
    private TextView surplusNum;
    private TextView time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand rather than by resource id so that parentView can anchor
        // the popup in onClick.
        parentView = getLayoutInflater().inflate(R.layout.activity_give_medical_partake_success, null);
        setContentView(parentView);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        /* 返回按钮 */
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        /* TextView */
        title = (TextView) findViewById(R.id.title);
        /* 二维码 */
        codeLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Success_CodeLL);
        statusMsg = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_StatusMsg);
        codeImg = (ImageView) findViewById(R.id.id_Give_Medical_Partake_Success_CodeImg);
        /* 赠送药品 */
        modality = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Modality);
        unitPrice = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_UnitPrice);
        buyNum = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_BuyNum);
        sendNum = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_SendNum);
        totalPrice = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_TotalPrice);
        actualPrice = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_ActualPrice);
        /* 参与人信息 */
        partakeLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Success_PartakeLL);
        partakeName = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Partake_Name);
        partakePhone = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Partake_Phone);
        address = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Address);
        /* 活动信息 */
        eventLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Success_EventLL);
        eventImg = (ImageView) findViewById(R.id.id_Item_Give_Medical_List_Img);
        name = (TextView) findViewById(R.id.id_Item_Give_Medical_List_Name);
        manNum = (TextView) findViewById(R.id.id_Item_Give_Medical_List_ManNum);
        totalNum = (TextView) findViewById(R.id.id_Item_Give_Medical_List_TotalNum);
        surplusNum = (TextView) findViewById(R.id.id_Item_Give_Medical_List_SurplusNum);
        time = (TextView) findViewById(R.id.id_Item_Give_Medical_List_Time);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;

        // Every fill method below reads partakeRecord, so it must be set first; a missing extra
        // makes them throw NullPointerException.
        partakeRecord = getIntent().getParcelableExtra("partakeRecord");
        initQRCodeData();
        initGetDrugData();
        initEventData();
        initPartakeData();

        // Statuses not listed leave statusMsg with whatever text and colour the layout gives it.
        switch (partakeRecord.getStatus()) {
            case GiveMedicalPartakeRecord.STATUS_PASS:
            case GiveMedicalPartakeRecord.STATUS_DISTRIBUTION:
            case GiveMedicalPartakeRecord.STATUS_TO_STORE:
                statusMsg.setText("您参与的活动审核已通过");
                break;
            case GiveMedicalPartakeRecord.STATUS_HAVE_RECEIVE:
            case GiveMedicalPartakeRecord.STATUS_CHECKOUT:
                // Only these finished statuses turn the message red; the pass statuses keep the
                // layout colour.
                statusMsg.setTextColor(Color.RED);
                statusMsg.setText("您已领取药物!!");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化二维码数据
     */
    private void initQRCodeData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The small code is a square a quarter of the screen width wide: on a 1080 px wide screen
        // w is 270, and the popup code below is 1080 * 3 / 5 = 648.
        final int w = dm.widthPixels / 4;

        View view = getLayoutInflater().inflate(R.layout.popwindow_qrcode_show, null, false);
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so its root
        // layout is the tap target that closes it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        pop.setFocusable(true);
        // Focusable lets the popup take key events; outside touches are allowed too, though at
        // full screen nearly every tap lands inside it.
        pop.setOutsideTouchable(true);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.id_Popwindow_QRCode_RL);
        ImageView bigCodeImg = (ImageView) view.findViewById(R.id.id_Popwindow_QRCode_Img);

        try {
            // Both codes encode the record id. If the first call throws, neither image is set; if
            // only the second throws, the small code shows but the popup stays blank. Either way a
            // toast reports the failure.
            codeImg.setImageBitmap(createQRCode(partakeRecord.getId(), w, w));
            final int bigw = dm.widthPixels * 3 / 5;
            bigCodeImg.setImageBitmap(createQRCode(partakeRecord.getId(), bigw, bigw));
        } catch (WriterException e) {
            e.printStackTrace();
            showToastMessage("生成二维码失败!!");
        }
        // A tap anywhere on the popup's root closes it, including taps on the enlarged code, since
        // a plain ImageView does not consume clicks.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * 初始化赠送药品数据
     */
    private void initGetDrugData() {
        GiveMedicalEvent event = partakeRecord.getEvent();
        Drug drug = event.getDrug();
        float price = drug.getCPrice();
        int drugNum = partakeRecord.getParam().getDrugNum();
        String drugUnit = drug.getUnit();
        // 1.1 times 3 reads 3.3, not the float product's 3.3000002
        BigDecimal total = new BigDecimal(String.valueOf(price)).multiply(new BigDecimal(drugNum));

        // Unit price and modality name are set before the switch, so they show even for a modality
        // the switch does not handle.
        unitPrice.setText(price + "￥");
        modality.setText(event.getModalityName());

        // Modality 1 gives the whole quantity free, 2 makes the whole quantity bought, and 3
        // splits it by the amount paid. The total is always drugNum times the unit price, as a
        // decimal.
        switch (event.getModality()) {
            case GiveMedicalEvent.MODALITY_FREE:
                buyNum.setText("购买数量：0" + drug.getUnit() + "　");
                sendNum.setText("赠送数量：" + drugNum + drug.getUnit());
                totalPrice.setText("药品总额：" + total + "￥　");
                // Here the amount due is a fixed 0, whatever total the record stores.
                actualPrice.setText("应付金额：0￥");
                break;
            case GiveMedicalEvent.MODALITY_DISCOUNT:
                buyNum.setText("购买数量：" + drugNum + drugUnit + "　");
                sendNum.setText("赠送数量：0" + drugUnit);
                totalPrice.setText("药品总额：" + total + "￥　");
                // In this case the amount due comes from the record's stored total, not from the
                // computed total above.
                actualPrice.setText("应付金额：" + partakeRecord.getTotalPrice() + "￥");
                break;
            case GiveMedicalEvent.MODALITY_BUY_SEND:
                // The bought count is how many whole units the amount paid covers, truncated; the
                // rest of drugNum counts as given. For example, paying 7.5 at 2.5 each gives 3
                // bought, and with drugNum 5 the given count is 2.
                int actualBuyNum = (int) (partakeRecord.getTotalPrice() / price);
                int actualSendNum = drugNum - actualBuyNum;
                buyNum.setText("购买数量：" + actualBuyNum + drugUnit + "　");
                sendNum.setText("赠送数量：" + actualSendNum + drugUnit);
                totalPrice.setText("药品总额：" + total + "￥　");
                actualPrice.setText("应付金额：" + partakeRecord.getTotalPrice() + "￥");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化活动数据
     */
    private void initEventData() {
        GiveMedicalEvent event = partakeRecord.getEvent();
        String unit = event.getDrug().getUnit();
        // The event name fills both the screen title and the event panel.
        title.setText(event.getName());
        // The list image is loaded through the application's shared loader with its shared display
        // options.
        appContext.getLoader().displayImage(event.getListImgUrl(), eventImg, appContext.getLoaderOption());
        name.setText(event.getName());
        manNum.setText("参与人数：" + event.getManNum());
        totalNum.setText("总数量：" + event.getTotalNum() + unit + "　");
        surplusNum.setText("剩余数量：" + event.getSurplusNum() + unit);
        time.setText("活动时间：" + event.getStartTime() + "到" + event.getEndTime());
    }

    /**
     * 初始化参与人数据
     */
    private void initPartakeData() {
        GiveMedicalInputParam param = partakeRecord.getParam();
        partakeName.setText("姓名：" + param.getName() + "　");
        partakePhone.setText("电话：" + param.getPhone());
        // The pickup case reads the chosen store's address, so that store must be present; any
        // other style leaves the address field as laid out.
        switch (param.getGetStyle()) {
            case GiveMedicalInputParam.GET_STYLE_DRUGSTORE:
                address.setText("取药地址：" + param.getDrugStore().getAddress());
                break;
            case GiveMedicalInputParam.GET_STYLE_SEND:
                address.setText("送货地址：" + param.getAddress());
                break;
            default:
                break;
        }
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // All three panels share this activity's onClick, which tells them apart by view id.
        this.partakeLL.setOnClickListener(this);
        this.eventLL.setOnClickListener(this);
        this.codeLL.setOnClickListener(this);
    }

    /**
     * 动态生成二维码 --zxing
     *
     * @param str 二维码中包含的文本信息
     * @param width 生成的二维码宽度（像素）
     * @param height 生成的二维码高度（像素）
     * @return 图片对象
     * @throws WriterException WriterException
     */
    private Bitmap createQRCode(String str, int width, int height) throws WriterException {
        // 二维码编码参数
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Encoding returns a square bit matrix; its own dimensions are read back below so that the
        // pixel array matches what was produced.
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, width, height);
        // 二维矩阵转为一维像素数组
        width = matrix.getWidth();
        height = matrix.getHeight();
        // Pixels are row-major, so bit (x, y) lands at y * width + x; at width 270, bit (5, 2) is
        // index 545. Unset entries stay 0, which is fully transparent, so light modules show
        // whatever lies behind the image.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        // ARGB_8888 keeps the alpha channel those transparent modules need; setPixels copies rows
        // with a stride equal to width.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_Give_Medical_Partake_Success_CodeLL:
                // The popup is centred over the activity's root view; it was sized to fill the
                // screen in initQRCodeData.
                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                break;
            case R.id.id_Give_Medical_Partake_Success_PartakeLL:
                Intent intent1 = new Intent(mContext, GiveMedicalPartakeSuccessInfoActivity.class);
                intent1.putExtra("partakeRecord", partakeRecord);
                startActivity(intent1);
                break;
            case R.id.id_Give_Medical_Partake_Success_EventLL:
                Intent intent2 = new Intent(mContext, GiveMedicalEventDetailActivity.class);
                intent2.putExtra("partakeRecord", partakeRecord);
                // The detail screen receives the whole record plus a type value of 3.
                intent2.putExtra("type", 3);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
