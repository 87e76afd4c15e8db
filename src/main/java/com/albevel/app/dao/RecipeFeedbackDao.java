package com.albevel.app.dao;

import android.content.Context;

import com.albevel.app.constants.AppDBHelperConstants;
import com.albevel.app.util.AppDBHelperUtil;

/**
 * 处方单反馈消息DBHelper辅助类
 */
public class RecipeFeedbackDao {

    private AppDBHelperUtil helper;

    public RecipeFeedbackDao(Context context) {
        helper = new AppDBHelperUtil(context, AppDBHelperConstants.DATABASES_FILE, null, 1);
    }

    public boolean addRecipeFeedback(String preId) {
        return false;
    }

    public boolean addUnReadRecord() {
        return false;
    }
}
