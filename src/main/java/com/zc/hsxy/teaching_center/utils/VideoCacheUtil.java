/*
 * Keeps a JSON array of video records in one file under the app's private files directory. Saving
 * first makes sure the file exists. It then reads the whole current array back, appends the new
 * object at the end and rewrites the file with the full array. Reading joins every line of the
 * file and parses the result as one JSON array. Both paths find the file through getCacheFile, so
 * mFileName is the single place the name is set.
 */
package com.zc.hsxy.teaching_center.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoCacheUtil {
    /**
     * Name of the cache file, used both for openFileOutput and for the path built in getCacheFile.
     */
    public static final String mFileName="video.json";

    /**保存缓存视频*/
    public static void saveVideoCacheJsonArray(Context context, JSONObject jsonObject) throws IOException, JSONException {
        // createFile runs before the read so that the FileInputStream in getVideoCacheJsonArray
        // finds a file; a new empty file reads back as null, which is then replaced by an empty
        // array.
        createFile(context);
        JSONArray jsonArray=getVideoCacheJsonArray(context);
        if (jsonArray==null){
            jsonArray=new JSONArray();
        }
        // Putting at index length() appends, so saving A and then B gives [A, B].
        jsonArray.put(jsonArray.length(),jsonObject);

        Writer outputStreamWriter = null;
        try {
            File file = getCacheFile(context);
            // Opening the file in MODE_PRIVATE and closing it at once leaves it empty, so the
            // write below replaces the old content with the whole array instead of adding to it.
            context.openFileOutput(mFileName,
                    Context.MODE_PRIVATE).close();
            FileOutputStream fos = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(jsonArray.toString());
            Log.e("VideoCacheUtil"," 写入成功==="+jsonObject.toString());
            Log.e("VideoCacheUtil"," video.json内容==="+jsonArray.toString());
        } finally {
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
            }
        }
    }
    /**获取缓存视频*/
    public static JSONArray getVideoCacheJsonArray(Context context) throws IOException, JSONException {
        JSONArray jsonArray=null;
        BufferedReader bufferedReader = null;
        FileInputStream fis = null;
        try {
            File file = getCacheFile(context);
            fis = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String receiveString = null;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line breaks, which the JSON parser does not need.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            if (stringBuilder!=null&&stringBuilder.length() > 0) {
                // An empty file leaves jsonArray null; non-empty content must parse to an array,
                // because the nextValue result is cast to JSONArray. Closing the BufferedReader in
                // finally also closes fis.
                jsonArray = (JSONArray) new JSONTokener(stringBuilder.toString()).nextValue();
            }
            return jsonArray;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
    /**获取file对象*/
    public static File getCacheFile(Context context) {
        String path = context.getFilesDir().getPath() + "//";
        return new File(path + mFileName);
    }
    /**创建文件*/
    public static void createFile(Context context) throws IOException {
        File file = getCacheFile(context);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
            Log.e("VideoCacheUtil"," 文件video.json创建成功");
        }
    }
}
