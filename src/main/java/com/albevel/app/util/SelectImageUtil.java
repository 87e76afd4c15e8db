/*
 * Holds album-picker state in static fields shared by every screen: the limit, the screen to
 * return to, the loaded folders, the current selection and the images waiting to upload. A caller
 * sets the limit and return screen with initAlbumData and loads folders with initForlders. On
 * confirm it calls selectImages, which copies the selection into uploadImages and then goes back
 * to the caller's screen through exitAlbum. destroyData empties all three lists.
 */
package com.albevel.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albevel.app.activity.consultation.ConsultationChatActivity;
import com.albevel.app.activity.consultation.ConsultationInputActivity;
import com.albevel.app.activity.medicalrecord.MedicalRecordActivity;
import com.albevel.app.activity.medicalrecord.MedicalRecordChangeUploadActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.UploadImageFolder;

import java.util.ArrayList;

/**
 * 选择图片 工具类
 */
public class SelectImageUtil {
    /**
     * 配方页面
     */
    public static final int OPENTYPE_RECIPE_SEARCH = 1;
    /**
     * 档案页面
     */
    public static final int OPENTYPE_MEDICAL_RECORD = 2;
    /**
     * 咨询输入页面
     */
    public static final int OPENTYPE_CONSULTATION_NEW = 3;
    /**
     * 咨询聊天页面
     */
    public static final int OPENTYPE_CONSULTATION_RECORDING = 4;
    /**
     * 档案详情上传页面
     */
    public static final int OPENTYPE_MEDICAL_RECORD_DETAIL_UPLOAD = 5;

    /**
     * 最大可选择的数量
     */
    private static int max = 0;

    /**
     * Holds one of the OPENTYPE_ constants; the default 0 matches none, so exitAlbum starts no
     * activity until initAlbumData sets it.
     */
    private static int openType = 0;

    /**
     * 本地图片数据
     */
    public static ArrayList<UploadImageFolder> folders = new ArrayList<>();

    /**
     * 选择的图片数据
     */
    public static ArrayList<UploadImage> selectImages = new ArrayList<>();

    /**
     * 待上传的图片数据
     */
    public static ArrayList<UploadImage> uploadImages = new ArrayList<>();

    public static int getMax() {
        return max;
    }

    /**
     * Changes only the limit and leaves openType as initAlbumData set it.
     */
    public static void setMax(int max) {
        SelectImageUtil.max = max;
    }

    public static void initAlbumData(int max, int openType) {
        SelectImageUtil.max = max;
        SelectImageUtil.openType = openType;
    }

    /**
     * 初始化图片数据
     */
    public static void initForlders(Context context) {
        // Cleared first so that repeated calls replace the folders rather than append to them.
        folders.clear();
        //获取本地图片数据
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(context);
        folders.addAll(helper.getImagesBucketList(false));
    }

    /**
     * 提示选择数量警告
     */
    public static void selectWarning(Context context) {
        // The toast text reports the current max.
        UIHelper.ToastMessage(context, "您只能选择上传" + max + "张图片!");
    }

    /**
     * 清除数据
     */
    public static void destroyData() {
        // Leaves max and openType as they were.
        folders.clear();
        selectImages.clear();
        uploadImages.clear();
    }

    /**
     * 退出相册
     */
    public static void exitAlbum(Context activityContext) {
        Intent intent;
        // Picks the screen to reopen from openType; an unknown value starts nothing, yet the
        // selection is still cleared below.
        switch (openType) {
            case OPENTYPE_RECIPE_SEARCH:
                intent = new Intent(activityContext, RecipeActivity.class);
                activityContext.startActivity(intent);
                break;
            case OPENTYPE_MEDICAL_RECORD:
                intent = new Intent(activityContext, MedicalRecordActivity.class);
                activityContext.startActivity(intent);
                break;
            case OPENTYPE_CONSULTATION_NEW:
                intent = new Intent(activityContext, ConsultationInputActivity.class);
                activityContext.startActivity(intent);
                break;
            case OPENTYPE_CONSULTATION_RECORDING:
                intent = new Intent(activityContext, ConsultationChatActivity.class);
                activityContext.startActivity(intent);
                break;
            case OPENTYPE_MEDICAL_RECORD_DETAIL_UPLOAD:
                intent = new Intent(activityContext, MedicalRecordChangeUploadActivity.class);
                activityContext.startActivity(intent);
                break;
            default:
                break;
        }
        selectImages.clear();
    }

    /**
     * 选择完图片
     */
    public static void selectImages(Context activityContext) {
        // Replaces any earlier pending uploads, and must run before exitAlbum because exitAlbum
        // empties selectImages.
        uploadImages.clear();
        uploadImages.addAll(selectImages);
        exitAlbum(activityContext);
    }

    /**
     * 保存数据到Bundle
     */
    public static Bundle saveData(Bundle data) {

        // Saves the selection, folders, limit and return screen but not uploadImages, and returns
        // the same Bundle for chaining.
        data.putSerializable("selectImages", selectImages);
        data.putSerializable("folders", folders);
        data.putInt("max", max);
        data.putInt("openType", openType);

        return data;
    }
}
