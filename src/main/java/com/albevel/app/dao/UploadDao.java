package com.albevel.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.albevel.app.bean.UploadFailData;
import com.albevel.app.constants.AppDBHelperConstants;
import com.albevel.app.util.AppDBHelperUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 上传失败数据
 */
public class UploadDao {

    private AppDBHelperUtil helper;

    public UploadDao(Context context, int version) {
        helper = new AppDBHelperUtil(context, AppDBHelperConstants.DATABASES_FILE, null, version);
    }

    /**
     * 保存上传图片失败数据
     *
     * @param saveId 相关数据号ID
     * @param url    失败数据的Url
     * @param files 文件数据
     * @return 是否保存成功
     */
    public boolean addUploadData(String saveId, String url, Map<String, File> files) {
        String sql = "insert into upload_Table(save_Id,url,path) values(?,?,?)";
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        StringBuilder sb = new StringBuilder();
        for (File file : files.values()) {
            if(sb.length() > 0) {
                sb.append(",");
                sb.append(file.getPath());
            } else {
                sb.append(file.getPath());
            }
        }
        try {
            db.beginTransaction();
            //添加save_Id
            statement.bindString(1, saveId);
            //添加url
            statement.bindString(2, url);
            //添加path
            statement.bindString(3, sb.toString());
            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            statement.close();
            db.close();
        }
        return true;
    }

    /**
     * 查询失败的上传数据
     */
    public ArrayList<UploadFailData> queryUploadData() {
        ArrayList<UploadFailData> datas = new ArrayList<UploadFailData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from upload_Table", null);
            while(cursor.moveToNext()) {
                UploadFailData data = new UploadFailData();
                //id
                data.setId(cursor.getInt(0));
                //save_Id
                data.setSaveId(cursor.getString(1));
                //path
                data.setFiles(cursor.getString(3));
                //url
                data.setUrl(cursor.getString(4));
                datas.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return datas;
    }

    /**
     * 删除上传图片成功的failData数据
     */
    public boolean deleteUploadData(int id) {
        String sql = "delete from upload_Table where id = ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            statement.bindLong(1, Long.valueOf(id));
            statement.executeUpdateDelete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            statement.close();
            db.close();
        }
        return true;
    }
}
