/*
 * Runs one consultation chat: it loads the message history page by page from a web service, sends
 * new text and pictures, and shows them all through an adapter bound to chatItems. It is started
 * either with a true "flag" extra and a JSON "inputData" string from a new consultation, which it
 * posts at once, or with a "consulId" extra to load earlier messages. Pull-down loading is steered
 * by a numeric tag on the list view: 1 means more pages, 2 means loading, 3 means no more, and 4
 * means retry the same page. Text and pictures are sent on worker threads, and their results
 * return to the main thread through handler.
 */
package com.albevel.app.activity.consultation;

import com.albevel.app.constants.URLs;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.widget.refreshable.ILoadingLayout;
import com.albevel.app.widget.refreshable.PullToRefreshBase;
import com.albevel.app.widget.refreshable.PullToRefreshListView;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.other.ImageShowActivity;
import com.albevel.app.adapter.listview.ConsultationChatAdapter;
import com.albevel.app.api.ApiClient;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.ConsultationChatItem;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.User;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.util.popupwindow.ImageSelectUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 咨询聊天接口
 */
public class ConsultationChatActivity extends BaseActivity implements View.OnClickListener {

    private EditText chatET;
    private ImageButton imageBtn;
    private ImageButton sendBtn;
    private PullToRefreshListView listView;
    private View parentView;

    /**
     * loginName is filled from the login info in getChatData and newInputSendData. getChatItem
     * compares each message's sender against it to decide which side the message is shown on.
     */
    private String loginName = "";
    /**
     * consulId comes from the "consulId" extra and is replaced by the JSON value when a new
     * consultation is posted. It is sent with every request.
     */
    private String consulId;
    /**
     * currentPage is a 1-based page index. It is advanced only when a pull-down finds tag 1.
     */
    private int currentPage = 1;
    /**
     * inputNumber is raised by one for each text send reported as successful through handler and
     * for each uploaded picture. It is sent as "addNum" in pageInfo with every page request.
     */
    private int inputNumber = 0;

    private AppContext appContext;

    private PreferenceUtil preferenceUtil;

    private ImageSelectUtil imageSelectUtil;

    // 存放数据的集合
    private ArrayList<ConsultationChatItem> chatItems;
    private ConsultationChatAdapter chatAdapter;

    private Context mContext;

    /**
     * Pictures are copied into uploadDir before upload; copies whose upload fails stay there and
     * are handed to uploadDao.
     */
    private String uploadDir;
    private UploadDao uploadDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_consultation_chat, null, false);
        setContentView(this.parentView);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the per-user "_consultation" flag that ConsultationActivity reads on resume, so
        // its red marker goes off once a chat has been opened.
        this.preferenceUtil.putBoolean(this.appContext.getLoginInfo().getLoginName() + "_consultation", false);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        this.listView = (PullToRefreshListView) findViewById(R.id.id_Consultation_Chat_LV);
        // Only pulls from the top are enabled. They load older messages, which handleData inserts
        // above the ones already shown.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = this.listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载更多...");
        startLabels.setReleaseLabel("放开加载...");
        startLabels.setRefreshingLabel("正在加载...");
        this.chatET = (EditText) findViewById(R.id.id_Consultation_Chat_ET);
        this.imageBtn = (ImageButton) findViewById(R.id.id_Consultation_Chat_Image);
        this.sendBtn = (ImageButton) findViewById(R.id.id_Consultation_Chat_Send);
    }

    private void initData() {
        this.appContext = (AppContext) getApplication();
        this.mContext = this;
        this.uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);
        this.imageSelectUtil = new ImageSelectUtil(this, 6, this.parentView, new ArrayList<UploadImage>());
        Intent intent = getIntent();
        this.preferenceUtil = new PreferenceUtil(this);
        this.uploadDir = AbFileUtil.getConsultationDir(this);
        this.consulId = intent.getStringExtra("consulId");

        this.chatItems = new ArrayList<ConsultationChatItem>();
        // The adapter holds the same chatItems list, so every add elsewhere in this class is
        // followed by notifyDataSetChanged on the main thread.
        this.chatAdapter = new ConsultationChatAdapter(this, this.chatItems, this.appContext);
        this.listView.setAdapter(this.chatAdapter);

        // With no "flag" extra, the first history page is loaded with action 1, which is the only
        // action that moves the selection after loading.
        if (intent.getBooleanExtra("flag", false)) {
            // 有新输入的内容
            newInputSendData(intent);
        } else {
            // 从之前的记录过来
            getChatData(this.currentPage, 1);
        }
    }

    private void initListener() {
        this.imageBtn.setOnClickListener(this);
        this.sendBtn.setOnClickListener(this);
        this.listView.setOnRefreshListener(new ListLoadingDataListener());
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Positions from the listener run one ahead of chatItems indices, hence the minus
                // one. Only picture messages open the viewer, passing their stored path.
                ConsultationChatItem item = chatItems.get(position - 1);
                if (item.getMessageType() == ConsultationChatItem.MESSAGE_TYPE_IMAGE) {
                    // 图片消息
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putExtra("imageUrl", item.getImagePath());
                    startActivity(intent);
                }
            }
        });
    }

    private void newInputSendData(Intent intent) {
        this.loginName = this.appContext.getLoginInfo().getLoginName();

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // inputData must parse to a JSON object with "content", "consulId" and an "imagePath"
        // array of local file paths.
        JSONObject json = JSONObject.parseObject(intent.getStringExtra("inputData"));

        String content = json.getString("content");
        this.consulId = json.getString("consulId");

        // When offline, nothing is added or sent; only a toast is shown.
        if (!this.appContext.isNetworkConnected()) {
            // 网络未连上(没有网络)
            showToastMessage(getResources().getString(R.string.network_not_connected));
        } else {
            // 网络连接上
            JSONArray array = json.getJSONArray("imagePath");

            this.chatItems.add(new ConsultationChatItem(null, null, this.loginName, ConsultationChatItem.SEND_TYPE_USER, ConsultationChatItem.MESSAGE_TYPE_CONTENT, content, null, time));
            // newFlag true means a success is not passed to the handler, so this first text is
            // added to the list here instead of on success; a failure is still shown.
            sendMessage(content, true);

            String loginName = this.appContext.getLoginInfo().getLoginName();

            for (int index = 0; index < array.size(); index++) {
                String imagePath = array.getString(index);
                sendImageData(imagePath);
                this.chatItems.add(new ConsultationChatItem(null, null, loginName, ConsultationChatItem.SEND_TYPE_USER, ConsultationChatItem.MESSAGE_TYPE_IMAGE, null, "file://" + imagePath, time));
            }
            // This acknowledgement is added locally on the other party's side and is never sent to
            // the server.
            this.chatItems
                    .add(new ConsultationChatItem(null, null, null, ConsultationChatItem.SEND_TYPE_YWT, ConsultationChatItem.MESSAGE_TYPE_CONTENT, "已收到您的留言,我们会尽快给您回复。", null, time));
            this.chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons require a login; otherwise the login screen opens and the click is dropped.
        if (!this.appContext.isLogin()) {
            startActivity(new Intent(this.mContext , LoginActivity.class));
        } else {
            switch (view.getId()) {
                case R.id.id_Consultation_Chat_Image:
                    // 点击图片
                    imageSelectUtil.show();
                    break;

                case R.id.id_Consultation_Chat_Send:
                    // 发送
                    inputMessage();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. With no network, picked images are neither shown nor sent.
        if (resultCode == RESULT_OK) {
            if (!this.appContext.isNetworkConnected()) {
                // 网络未连上(没有网络)
                showToastMessage(getResources().getString(R.string.network_not_connected));
            } else {
                switch (requestCode) {
                    case ImageSelectUtil.CAMERA_ACTION_CODE:
                        // A null photo file ends this case without any message.
                        File photoFile = imageSelectUtil.getPhotoFile();
                        if (photoFile != null) {
                            String path = photoFile.getPath();
                            if (TextUtils.isEmpty(path)) {
                                showToastMessage("没有找到拍照后的图片!!");
                            } else {
                                sendImageData(path);
                                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                this.chatItems.add(new ConsultationChatItem(null, null, this.loginName, ConsultationChatItem.SEND_TYPE_USER, ConsultationChatItem.MESSAGE_TYPE_IMAGE, null, "file://" + path, time));
                                this.chatAdapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    case ImageSelectUtil.ALBUM_ACTION_CODE:
                        // 本地图片选择
                        @SuppressWarnings("unchecked")
                        ArrayList<UploadImage> images = (ArrayList<UploadImage>) data.getSerializableExtra("images");
                        // One timestamp is shared by all pictures picked in a single album
                        // selection.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        for (UploadImage image : images) {
                            sendImageData(image.getImagePath());
                            this.chatItems.add(new ConsultationChatItem(null, null, this.loginName, ConsultationChatItem.SEND_TYPE_USER, ConsultationChatItem.MESSAGE_TYPE_IMAGE, null, image.getImageCompletePath(), time));
                        }
                        this.chatAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取数据
     *
     * @param pageIndex 页码
     * @param action    1.表示是初次加载
     */
    private void getChatData(int pageIndex, final int action) {

        // Offline, tag 4 lets the next pull retry the same page, and closeHandler ends the refresh
        // indicator.
        if (!this.appContext.isNetworkConnected()) {
            // 网络未连接
            UIHelper.ToastMessage(this.mContext, R.string.network_not_connected);
            this.listView.setTag(4);
            this.closeHandler.sendEmptyMessage(0);
        } else {
            // 开始获取数据
            JSONObject pageJson = new JSONObject();
            pageJson.put("currentPage", pageIndex);
            // A page size of 10 matches the count handleData compares against to decide whether
            // more pages may exist.
            pageJson.put("pageSize", 10);
            pageJson.put("addNum", this.inputNumber);

            JSONObject json = new JSONObject();

            User user = this.appContext.getLoginInfo();
            this.loginName = user.getLoginName();

            json.put("loginName", this.loginName);
            json.put("loginToken", user.getLoginToken());
            json.put("consulID", this.consulId);

            json.put("pageInfo", pageJson);

            WebServiceParams params = new WebServiceParams();
            params.setParam(json.toJSONString());
            params.setMethod("getMsgsByConsultationId");

            // In handleMessage, msg.what 0 is success with the JSON text in obj, 4 is an expired
            // login, and anything else is a failure. Every path ends with onRefreshComplete.
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            String result = msg.obj.toString();
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            if (jsonObject != null) {
                                JSONArray array = jsonObject.getJSONArray("dataList");
                                if (array != null && array.size() > 0) {

                                    ArrayList<ConsultationChatItem> list = getListChats(array);
                                    // 处理显示的数据
                                    handleData(list);

                                    if (action == 1) {
                                        // Only the first load moves the selection; pages loaded by
                                        // pulling leave the position alone.
                                        listView.getRefreshableView().setSelection(130);
                                    }

                                } else {
                                    // Tag 4 marks an empty, unreadable or failed reply; the next pull
                                    // asks for the same page again without moving forward.
                                    listView.setTag(4);
                                }
                            } else {
                                listView.setTag(4);
                            }
                            break;

                        case 4:
                            // 登陆失效,需重新登陆
                            UIHelper.ToastMessage(mContext, R.string.login_failure);
                            appContext.loginFailure(mContext);
                            loginName = null;
                            listView.setTag(4);
                            break;

                        default:
                            showToastMessage("获取咨询数据失败!!");
                            listView.setTag(4);
                            break;
                    }
                    listView.onRefreshComplete();
                }

            });

        }

    }

    /**
     * Converts the dataList elements in server order; getChatItem does the mapping for each
     * message.
     */
    private ArrayList<ConsultationChatItem> getListChats(JSONArray array) {
        ArrayList<ConsultationChatItem> list = new ArrayList<ConsultationChatItem>();
        for (int index = 0; index < array.size(); index++) {
            JSONObject json = array.getJSONObject(index);
            list.add(getChatItem(json));
        }
        return list;
    }

    /**
     * A message whose sender equals loginName goes on the user side, and only for these messages
     * is "pics" read. An empty array makes a text message; otherwise the first entry becomes the
     * image path. Messages from anyone else go on the other side, with only id, time, name and
     * content set.
     */
    private ConsultationChatItem getChatItem(JSONObject json) {
        ConsultationChatItem item = new ConsultationChatItem();

        String sendLoginName = json.getString("sendLoginName");
        String content = json.getString("content");

        item.setMsgId(json.getString("msgID"));
        item.setHeadPath(null);
        item.setCreateTime(json.getString("createTime"));
        item.setName(sendLoginName);
        item.setContent(content);

        if (this.loginName.equals(sendLoginName)) {
            // 发送者
            item.setSendType(ConsultationChatItem.SEND_TYPE_USER);
            JSONArray pics = json.getJSONArray("pics");
            if (pics.size() == 0) {
                // 文本消息
                item.setMessageType(ConsultationChatItem.MESSAGE_TYPE_CONTENT);
            } else {
                // 图片
                item.setMessageType(ConsultationChatItem.MESSAGE_TYPE_IMAGE);
                item.setImagePath(pics.getString(0));
            }
        } else {
            // 接收者
            item.setSendType(ConsultationChatItem.SEND_TYPE_YWT);

        }
        return item;
    }

    /**
     * Each item is inserted at index 0 in turn, so a page [a, b, c] ends up as [c, b, a] ahead of
     * what was already shown. A full page of 10 sets tag 1, so the next pull asks for the next
     * page. A short page, for example 7 items, sets tag 3, and later pulls only close the
     * indicator.
     */
    private void handleData(ArrayList<ConsultationChatItem> list) {
        for (ConsultationChatItem item : list) {
            this.chatItems.add(0 , item);
        }
        this.chatAdapter.notifyDataSetChanged();
        if (list.size() == 10) {
            this.listView.setTag(1);
        } else {
            this.listView.setTag(3);
        }
    }

    /**
     * The text is trimmed first, so input made only of spaces is treated as empty and only
     * produces a toast.
     */
    private void inputMessage() {
        closeToastMessage();
        String content = this.chatET.getText().toString().trim();
        if ("".equals(content)) {
            showToastMessage("请输入咨询内容!!");
        } else if (!this.appContext.isNetworkConnected()) {
            showToastMessage(getResources().getString(R.string.network_not_connected));
        } else {
            sendMessage(content, false);
        }
    }

    /**
     * The request runs on a new thread, and its outcome travels in a Bundle. The "flag" value is
     * the server's flag, 0xFFFF for an AppException, or -1 for any other exception. "content" is
     * only set when a reply was parsed.
     */
    private void sendMessage(final String content, final boolean newFlag) {
        new Thread(new Runnable() {
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();

                User user = appContext.getLoginInfo();
                params.put("loginName", user.getLoginName());
                params.put("loginToken", user.getLoginToken());
                params.put("nickname", user.getNickname());
                params.put("consulID", consulId);
                params.put("content", content);

                Message message = new Message();
                Bundle bundle = new Bundle();

                try {
                    String result = ApiClient.uploadInfo(appContext, params, null, URLs.SEND_CONSULTATION_MESSAGE);
                    bundle.putInt("flag", JSONObject.parseObject(result).getIntValue("flag"));
                    bundle.putString("content", content);
                } catch (AppException e) {
                    bundle.putInt("flag", 0xFFFF);
                } catch (Exception e) {
                    bundle.putInt("flag", -1);
                }

                message.setData(bundle);

                if (!newFlag || bundle.getInt("flag") != 0) {
                    handler.sendMessage(message);
                }
            }

        }).start();
    }

    /**
     * An image is copied into uploadDir before upload; on server flag 0 the copy is deleted and
     * the picture counted in inputNumber, otherwise, including on an exception, the file is saved
     * through uploadDao for a later try.
     */
    private void sendImageData(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();

                User user = appContext.getLoginInfo();
                params.put("loginName", user.getLoginName());
                params.put("loginToken", user.getLoginToken());
                params.put("nickname", user.getNickname());
                params.put("consulID", consulId);
                params.put("content", "");

                Map<String, File> files = new HashMap<String, File>();
                // The picture is copied into uploadDir, and the copy is sent under its own file
                // name as the map key.
                File file = ImageUtils.createImageFile(imagePath, uploadDir);
                files.put(file.getName(), file);

                if (files.size() != 0) {
                    try {
                        String result = ApiClient.uploadInfo(appContext, params, files, URLs.SEND_CONSULTATION_MESSAGE);
                        int code = JSONObject.parseObject(result).getIntValue("flag");
                        if (code == 0) {
                            ImageUtils.deleteFiles(files);
                            // Posting to handler runs the increment on the main thread, where
                            // handler was created and where inputNumber is also read for page
                            // requests.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ++inputNumber;
                                }
                            });
                            return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // This point is reached on a non-zero flag or an exception. The copy is left
                    // on disk and recorded through uploadDao with the consultation id and target
                    // URL.
                    uploadDao.addUploadData(consulId, URLs.SEND_CONSULTATION_MESSAGE, files);

                }

            }
        }).start();
    }

    /**
     * Runs on the main thread. Flag 0 appends the sent text with the current time, clears the
     * input, counts the message in inputNumber and scrolls to the end. Flag 4 reports an expired
     * login. Any other flag shows a send failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            int flag = bundle.getInt("flag");
            switch (flag) {
                case 0:
                    chatItems.add(new ConsultationChatItem(null, null, loginName, ConsultationChatItem.SEND_TYPE_USER, ConsultationChatItem.MESSAGE_TYPE_CONTENT, bundle.getString("content"), null, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                    chatET.setText("");
                    ++inputNumber;
                    chatAdapter.notifyDataSetChanged();
                    // Selecting at chatItems.size() scrolls the list to its last row.
                    listView.getRefreshableView().setSelection(chatItems.size());
                    break;

                case 4:
                    showToastMessage(getResources().getString(R.string.login_failure));
                    appContext.loginFailure(mContext);
                    break;

                default:
                    showToastMessage("发送失败!!");
                    break;
            }

        }

    };

    /**
     * Tag 1 becomes 2 and the next page is requested. Tag 4 becomes 2 and the same page is
     * requested again. Any other tag, including 2 during a load and 3 after a short page, only
     * ends the indicator. Setting 2 before loading makes repeated pulls during a load do nothing,
     * and action 3 skips the first-load jump.
     */
    private class ListLoadingDataListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            int tag = StringUtils.toInt(listView.getTag());
            switch (tag) {
                case 1:
                    listView.setTag(2);
                    ++currentPage;
                    getChatData(currentPage, 3);
                    break;

                case 4:
                    listView.setTag(2);
                    getChatData(currentPage, 3);
                    break;

                default:
                    closeHandler.sendEmptyMessage(0);
                    break;
            }
        }

        /**
         * The list mode only allows pulling from the start, so this callback has nothing to do.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

    }

    /**
     * Ends the refresh indicator from a queued message rather than directly inside the caller's
     * code.
     */
    private Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            listView.onRefreshComplete();
        }
    };

}
