/*
 * Submits a company identity: a name, an ID number, a company name, an organization code and three
 * pictures (ID front, ID back, licence). Each picture slot gets its image from the camera or the
 * album through a dialog. The image is turned by Bimp into a string kept in mImgUrlMap under key
 * 1, 2 or 3. On submit, the pictures are uploaded one after another: mUploadIndex links each
 * upload reply in taskFinished to the next startUpload call. After the third server path arrives,
 * startIdentify sends everything as one JSON string. Bimp's static lists are shared with the album
 * screen, so they are cleared before each pick and when this screen is destroyed.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.layout.PhotoAlbumDialog;
import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.FileUtils;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IdentifyCompanyActivity extends BaseActivity {
    /**
     * Created on the first picture tap and reused for later taps.
     */
    PhotoAlbumDialog mPhotoAlbumDialog;
    /**
     * Counts the upload requests in the current chain. startUpload increments it before reading
     * the map, so starting from 0 the first upload sends slot 1. taskFinished uses it to tell
     * which slot's path has arrived.
     */
    int mUploadIndex = 0;
    /**
     * Server paths returned by the uploads for slots 1, 2 and 3. When all three are non-empty, a
     * new submit skips uploading and goes straight to startIdentify.
     */
    String mImageFrontUrl;
    String mImageReverseUrl;
    String mImageLicenseUrl;
    /**
     * The slot that the next picked image fills: 1 for the ID front, 2 for the ID back, 3 for the
     * licence. It is set by onImgClick and read in onActivityResult.
     */
    int mImgType = 0;
    HashMap<Integer, String> mImgUrlMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_company);

        setTitleText(R.string.identify_company);

        // Filling every slot with an empty string means the submit checks see "" rather than a
        // missing key.
        mImgUrlMap.put(1, "");
        mImgUrlMap.put(2, "");
        mImgUrlMap.put(3, "");

        //身份证图片
        int imgHeight = (int) ((mScreenWidth - Utils.dipToPixels(this, 30.0f)) / 2.0f / 1.45f);
        LinearLayout.LayoutParams sfzParams = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.group_img_sfz)).getLayoutParams();
        sfzParams.height = imgHeight;
        findViewById(R.id.group_img_sfz).setLayoutParams(sfzParams);
        //营业执照图片
        int yyzzHeight = (int) ((mScreenWidth - Utils.dipToPixels(this, 20.0f)) / 2.4f);
        LinearLayout.LayoutParams yyzzParams = (LinearLayout.LayoutParams) ((FrameLayout) findViewById(R.id.group_yyzz)).getLayoutParams();
        yyzzParams.height = yyzzHeight;
        findViewById(R.id.group_yyzz).setLayoutParams(yyzzParams);
    }

    /**
     * Records which slot was tapped, then opens the picker. Any other view id leaves mImgType as
     * it was.
     */
    public void onImgClick(View v) {
        switch (v.getId()) {
            case R.id.group_sfz_zheng:
                mImgType = 1;
                break;
            case R.id.group_sfz_fan:
                mImgType = 2;
                break;
            case R.id.group_yyzz:
                mImgType = 3;
                break;
        }
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(IdentifyCompanyActivity.this);
            // The listener is attached once, but the result handler reads mImgType only when the
            // picture returns. So the slot tapped last is the one that gets filled.
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int resid) {
                    switch (resid) {
                        case R.id.dialog_item1://拍照
                            // Clears Bimp first so that index 0 of its lists refers to the new
                            // picture when the result arrives.
                            cleanBimp();
                            File camera = CacheHandler.getCameraImgPath(IdentifyCompanyActivity.this);
                            // The path is kept because the camera writes to this file through
                            // EXTRA_OUTPUT, and onActivityResult reads it again under request code
                            // 10011.
                            mCameraPath = camera.getAbsolutePath();
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camera));
                            startActivityForResult(intent, 10011);
                            break;
                        case R.id.dialog_item2://相册
                            cleanBimp();
                            // The album screen is opened with imgMaxSize set to 1. cleanBimp sets
                            // it back to 9.
                            Bimp.imgMaxSize = 1;
                            Intent intent2 = new Intent(IdentifyCompanyActivity.this, PhotoAlbumActivity.class);
                            startActivityForResult(intent2, 10010);
                            break;
                        case R.id.dialog_item3://取消
                            mPhotoAlbumDialog.cancel();
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();
    }

    /**
     * Checks the four text fields in order, and the first empty one stops with its toast. If all
     * three server paths already exist, the identity request is sent without uploading again.
     * Otherwise every slot must hold an image before the upload chain starts.
     */
    public void onIdentifyClick(View v) {
        String xm = ((EditText) findViewById(R.id.edt_xm)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String sfzh = ((EditText) findViewById(R.id.edt_sfz)).getText().toString();
        if (Utils.isTextEmpty(sfzh)) {
            Toast.makeText(this, R.string.identify_sfz_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String companyName = ((EditText) findViewById(R.id.edt_company_name)).getText().toString();
        if (Utils.isTextEmpty(companyName)) {
            Toast.makeText(this, R.string.identify_company_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String organizationCode = ((EditText) findViewById(R.id.edt_company_code)).getText().toString();
        if (Utils.isTextEmpty(organizationCode)) {
            Toast.makeText(this, R.string.identify_company_code_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isTextEmpty(mImageFrontUrl) && !Utils.isTextEmpty(mImageReverseUrl) && !Utils.isTextEmpty(mImageLicenseUrl)) {
            showDialogCustom(1002);
            startIdentify();
            return;
        }
        if (Utils.isTextEmpty(mImgUrlMap.get(1))) {
            Toast.makeText(this, R.string.identify_img_zheng_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(mImgUrlMap.get(2))) {
            Toast.makeText(this, R.string.identify_img_fan_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(mImgUrlMap.get(3))) {
            Toast.makeText(this, R.string.identify_img_yyzz_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCustom(1002);
        startUpload();
    }

    /**
     * Sends the image string of slot mUploadIndex after incrementing it. The chain continues from
     * taskFinished, which either calls this again or calls startIdentify after slot 3.
     */
    private void startUpload() {
        mUploadIndex++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("imgStr", mImgUrlMap.get(mUploadIndex));
        params.put("resourceType", "25");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, IdentifyCompanyActivity.this);
    }

    /**
     * Reads the text fields again at send time and adds the three uploaded paths and the stored
     * user id. Gson turns the map into one JSON string, which is sent under the key "data".
     */
    private void startIdentify() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", 4);
        params.put("name", ((EditText) findViewById(R.id.edt_xm)).getText().toString());
        params.put("sfzh", ((EditText) findViewById(R.id.edt_sfz)).getText().toString());
        params.put("companyName", ((EditText) findViewById(R.id.edt_company_name)).getText().toString());
        params.put("organizationCode", ((EditText) findViewById(R.id.edt_company_code)).getText().toString());
        params.put("imageFront", mImageFrontUrl);
        params.put("imageReverse", mImageReverseUrl);
        params.put("imageLicense", mImageLicenseUrl);
        params.put("userId", SharedPreferenceHandler.getXPSUserId(this));

        HashMap<String, Object> send = new HashMap<>();
        send.put("data", new Gson().toJson(params));

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, send, IdentifyCompanyActivity.this);
    }

    // 释放图片资源
    private void cleanBimp() {
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0) {
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared Bimp state when the screen closes.
        super.onDestroy();
        cleanBimp();
    }

    String mCameraPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, cancelled included, leaves the slots unchanged.
        if (resultCode == RESULT_CANCELED || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10011:
                try {
                    Bimp.revitionImageSize(mCameraPath, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable picture is reported and leaves the slot as it was.
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first entry of Bimp.base64Arr becomes the slot's image string for the
                // upload. The preview is shown from the camera file.
                mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));
                switch (mImgType) {
                    case 1:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                        break;
                }
                break;
            case 10010:
                try {
                    // The album result is the first path in Bimp.drr. It is processed like the
                    // camera image, and the preview is shown from that path.
                    Bimp.revitionImageSize(Bimp.drr.get(0), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));
                switch (mImgType) {
                    case 1:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                        break;
                }
                break;
        }
    }

    /**
     * A null or Error result removes the progress dialog. A successful upload keeps the dialog
     * open so the chain continues under it, and the dialog is removed only when the identity reply
     * arrives.
     */
    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isLast) {
        super.taskFinished(taskType, obj, isLast);
        if (obj == null) {
            removeDialogCustom();
            return;
        } else if (obj instanceof Error) {
            removeDialogCustom();
            if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
                // When an upload fails, Cancel clears all three paths and the counter, so the next
                // submit uploads every slot again. Retry steps the counter back by one, so
                // startUpload sends the same slot again.
                new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.publish_pic_fail).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageFrontUrl = "";
                        mImageReverseUrl = "";
                        mImageLicenseUrl = "";
                        mUploadIndex = 0;
                    }
                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogCustom(1001);
                        mUploadIndex--;
                        startUpload();
                    }
                }).show();
            } else {
                Toast.makeText(IdentifyCompanyActivity.this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_UserUploadPhoto:
                if (obj instanceof JSONObject) {
                    JSONObject objData = (JSONObject) obj;
                    if (objData.has("item")) {
                        JSONObject objItem = objData.optJSONObject("item");
                        // Stores the returned path in the field for the slot just uploaded. For
                        // example, mUploadIndex = 2 fills mImageReverseUrl.
                        switch (mUploadIndex) {
                            case 1:
                                mImageFrontUrl = objItem.optString("path");
                                break;
                            case 2:
                                mImageReverseUrl = objItem.optString("path");
                                break;
                            case 3:
                                mImageLicenseUrl = objItem.optString("path");
                                break;
                        }
                        // The third path ends the upload chain and sends the identity request. Any
                        // earlier slot starts the next upload.
                        if (mUploadIndex == 3) {
                            startIdentify();
                        } else {
                            startUpload();
                        }
                    }
                }
                break;
            case TaskOrMethod_UserVerifyUserType:
                removeDialogCustom();
                // Unless the screen was opened with "fromRegister" set to true, this also starts
                // TaskOrMethod_UserGetUser with no parameters and no listener.
                if (!getIntent().getBooleanExtra("fromRegister", false)) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                }
                // Shows the reply's "msg" in a dialog that cannot be dismissed by back or outside
                // taps. Confirming removes IdentitySelectActivity through PlatformApp by class
                // name and then finishes this screen.
                new AlertDialog.Builder(this).setMessage(((JSONObject) obj).optString("msg")).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PlatformApp) IdentifyCompanyActivity.this.getApplication()).removeActivityByName(IdentitySelectActivity.class.getName());
                        finish();
                    }
                }).show();
                break;
        }
    }
}
