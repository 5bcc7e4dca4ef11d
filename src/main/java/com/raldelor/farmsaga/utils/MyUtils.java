/*
 * Fetches guide data over HTTP and turns the JSON into GameInfosModel lists, caches downloaded
 * pictures on disk, and offers small dialog and network-state helpers. getData chooses a list or
 * detail request from the offset and maxResult pair, then hands the response stream to parseJSON
 * or parseJSONByContent. getImage names each cached picture after its path, so a later call for
 * the same path reads the file instead of downloading. The helpers share no state, and each
 * network call opens its own connection.
 */
package com.raldelor.farmsaga.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.raldelor.farmsaga.dialog.MyCustomDialog;
import com.raldelor.farmsaga.model.GameInfosModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUtils {

    /**
     * @param offset     偏移量（页码）
     * @param maxResult  最大结果集
     * @param model_type 模块类型；获取详细页时为完整地址
     * @category 业务逻辑方法， 访问网络，解析JSON
     * @return List<GameInfosModel>
     */
    public static List<GameInfosModel> getData(int offset, int maxResult,
                                               String model_type) {
        String path = "";
        List<GameInfosModel> infosModel = new ArrayList<GameInfosModel>();
        try {
            // Passing -1 for both offset and maxResult means model_type is already the full detail
            // URL; otherwise only offset and model_type go into the list query, and maxResult
            // plays no further part.
            if (offset == -1 && maxResult == -1) {//获取详细页数据
                path = model_type;
            } else {//获取列表数据
                path = "http://guides.example/gonglue_xilie/browse_guides.php?game=farmheroessaga&cat=farmheroessaga-" + model_type + "&page=" + offset + "&version=5.0";
            }

            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60000); // url设置超时时间
            conn.setRequestMethod("GET"); // 设置请求方式

            // Any status but 200 skips parsing and keeps the empty list, so callers get an empty
            // result rather than an error.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The same -1/-1 test must choose the parser, because detail and list responses
                // have different JSON shapes.
                if (offset == -1 && maxResult == -1) {//获取详细页数据
                    InputStream is = conn.getInputStream();
                    infosModel = parseJSONByContent(is);
                } else {//获取列表数据
                    InputStream is = conn.getInputStream();
                    infosModel = parseJSON(is);
                }
            }
            conn.disconnect();

        } catch (Exception e) {
            // Any failure, including a missing JSON key inside the parsers, ends here; infosModel
            // is replaced only after a parse completes, so the result is then the empty list,
            // never a partial one.
            e.printStackTrace();
        }
        return infosModel;
    }

    // 解析列表JSON
    public static List<GameInfosModel> parseJSON(InputStream is) throws Exception {
        // Reads the whole body into one string; readLine strips line ends, so the lines are joined
        // directly before parsing.
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        List<GameInfosModel> infosModelList = new ArrayList<GameInfosModel>();
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        JSONObject jsonObject = new JSONObject(sb.toString());
        // A status other than 1 yields an empty list; getInt throws if status is absent, which
        // getData also turns into an empty result.
        if (jsonObject.getInt("status") == 1) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mJSONObject = jsonArray.getJSONObject(i);
                GameInfosModel model = new GameInfosModel();
                // getString throws on any missing key, so one incomplete entry fails the whole
                // page, not just that item.
                model.setId(mJSONObject.getString("serial"));
                model.setTvTitle(mJSONObject.getString("title"));
                model.setPicFace(mJSONObject.getString("thu_path"));
                model.setTvDownloadNum(mJSONObject.getString("hits"));
                model.setTvDigg(mJSONObject.getString("likes"));
                model.setTvTime(mJSONObject.getString("create_time"));
                model.setNickName(mJSONObject.getString("nickname"));
                model.setAvatar(mJSONObject.getString("avatar"));

                infosModelList.add(model);
            }
        }
        return infosModelList;
    }

    // 解析详细页JSON
    private static List<GameInfosModel> parseJSONByContent(InputStream inputStream) throws Exception {
        // Returns a list so getData can use one return type; it holds at most one model, and none
        // when status is not 1.
        List<GameInfosModel> list = new ArrayList<GameInfosModel>();
        GameInfosModel model = new GameInfosModel();
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        JSONObject jsonObject = new JSONObject(sb.toString());
        if (jsonObject.getInt("status") == 1) {
            // Detail data sits under a single content object rather than a list, and no thumbnail
            // is read here, so picFace stays null.
            JSONObject contentObject = jsonObject.getJSONObject("content");
            model.setTvTitle(contentObject.getString("title"));
            model.setId(contentObject.getString("serial"));
            model.setTvContent(contentObject.getString("detail"));
            model.setNickName(contentObject.getString("nickname"));
            model.setTvDownloadNum(contentObject.getString("hits"));
            model.setTvDigg(contentObject.getString("likes"));
            model.setAvatar(contentObject.getString("avatar"));
            model.setTvTime(contentObject.getString("create_time"));
            list.add(model);
        }
        return list;

    }

    /*
    加载网络图片，加载失败时返回null
     */
    public static Uri getImage(String path, File cacheDir) throws Exception {
        Uri uri = null;

        // For a path ending in /img/a.png the name is MD5.getMD5(path) followed by .png; the
        // extension comes from the last dot, so a path with no dot makes substring throw.
        String filename = MD5.getMD5(path) + path.substring(path.lastIndexOf("."));
        File file = new File(cacheDir, filename);
        // The directory must exist before FileOutputStream can create the file below; mkdirs does
        // nothing when it already exists.
        cacheDir.mkdirs();
        // A cached file is returned as it is, with no check of its age or content.
        if (file.exists()) {//如果存在就去读取本地的文件，同时返回路径
            uri = Uri.fromFile(file);
        } else {//如果不存在就去网络加载，同时存放到本地
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            /* 设置连接超时为5秒 */
            conn.setConnectTimeout(5000);
            /* 设置请求类型为Get类型 */
            conn.setRequestMethod("GET");
            // Any status other than 200 writes nothing and returns null, while connection and read
            // errors are thrown to the caller.
            if (conn.getResponseCode() == 200) {
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = conn.getInputStream();
                // Copies in 1024-byte chunks; len limits each write, so the last, shorter chunk
                // adds no stale bytes.
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } catch (Exception e) {// a download cut short: drop the part so that it is not returned as the cached picture
                    fos.close();
                    file.delete();
                    throw e;
                } finally {
                    is.close();
                    fos.close();
                }
                uri = Uri.fromFile(file);
            }
        }

        return uri;

    }


    /**
     * 创建并显示加载对话框
     * @return 新建的对话框
     */
    public static MyCustomDialog setProgressBarToast(MyCustomDialog mProgressDialog, String title, Context con) {
        // Creates and shows a new dialog from the context; callers must use the returned
        // reference, since reassigning the parameter does not change the caller's variable.
        mProgressDialog = MyCustomDialog.createDialog(con);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * @param act
     * @return 网络是否可用,如果可用true,否则false
     */
    public static boolean detect(Context act) {
        // The lookup goes through the application context, so an Activity or any other Context can
        // be passed.
        ConnectivityManager cm_detect = (ConnectivityManager) act
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        boolean flage = false;// 网络是否可用标志
        if (cm_detect != null) {
            NetworkInfo networkInfo = cm_detect.getActiveNetworkInfo();
            // Only an active network that reports itself available gives true; no active network
            // or no service gives false.
            if (networkInfo != null && networkInfo.isAvailable()) {
                flage = true;
            }
        }
        return flage;
    }

    /**
     * @param ctx
     * @param flag
     * @category 显示对话框
     */
    public static void toShowDialog(final Activity ctx, boolean flag) {
        // Shown at once; Yes starts the wireless settings screen from ctx, and No only closes the
        // dialog.
        new AlertDialog.Builder(ctx)
                .setTitle("Prompt:")
                .setMessage(
                        "There is no network !\nDo you go to setting now ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
