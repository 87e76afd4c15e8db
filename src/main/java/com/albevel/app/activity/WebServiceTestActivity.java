/*
 * Test screen that looks up a phone number or number prefix through a SOAP web service and shows
 * the returned text. A click checks the input, and getRemoteInfo makes the call on a new thread
 * that hands either the answer or a failure message to a main-thread handler, which writes it into
 * the result view.
 */
package com.albevel.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albevel.app.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceTestActivity extends BaseActivity {

    private EditText phoneSecEditText;
    private Button queryButton;
    private TextView resultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webservice_test);

        phoneSecEditText = (EditText) findViewById(R.id.phone_sec);
        resultView = (TextView) findViewById(R.id.result_text);
        queryButton = (Button) findViewById(R.id.query_btn);
        queryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phoneSec = phoneSecEditText.getText().toString().trim();
                // Only trimmed input of at least seven characters is sent; shorter input puts an
                // error on the field and clears the previous result.
                if (!"".equals(phoneSec) && phoneSec.length() >= 7) {
                    getRemoteInfo(phoneSec);
                } else {
                    phoneSecEditText.setError("您输入的手机号码（段）有误！");
                    phoneSecEditText.requestFocus();
                    resultView.setText("");
                }
            }
        });
    }

    /**
     * 调用webService查询手机号的归属地
     *
     * @param phoneSec
     */
    public void getRemoteInfo(final String phoneSec) {
        // A new handler is created on the calling main thread for each query, so the result view
        // is updated on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                resultView.setText(msg.obj.toString());
            }
        };

        new Thread() {
            @Override
            public void run() {
                SoapObject rpc2 = new SoapObject("http://WebXml.com.cn/", "getMobileCodeInfo");
                rpc2.addProperty("mobileCode", phoneSec);
                rpc2.addProperty("userID", "");
                // A SOAP 1.2 envelope with dotNet set; the mobile number and an empty user ID are
                // the two request properties.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                soapEnvelope.bodyOut = rpc2;
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(rpc2);
                HttpTransportSE ht = new HttpTransportSE("http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx");

                try {
                    // 开始调用远程方法
                    ht.call("http://WebXml.com.cn/getMobileCodeInfo", soapEnvelope);
                    SoapPrimitive object = (SoapPrimitive) soapEnvelope.getResponse();
                    String result = object.toString();
                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, network or parsing, is reported through the same handler as a
                    // fixed retry message, so the view gets text either way.
                    handler.sendMessage(handler.obtainMessage(0, "查询失败，请重试！"));
                }
            }
        }.start();
    }
}
