/*
 * Startup screen that prepares the app's shared helpers, fades in an ad image saved by an earlier
 * run and requests the server settings, with results arriving in taskFinished because this
 * activity is the task listener. Settings fill the Configs tab arrays and go to checkVerion, which
 * may start a new ad download and then picks an update dialog. Every dialog path that goes on ends
 * in userCheckLogin, which logs in with saved credentials; both login outcomes lead to
 * newPageStart, which waits the configured delay before opening FrameActivity. Missing
 * connectivity or bad settings show an exit/retry dialog whose retry calls loadSetting again, so
 * setupAppCnfiguration runs before any request on both onCreate paths.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.anthonycr.grant.PermissionsManager;
import com.elmevia.FrameActivity;
import com.layout.emoji.EmojiUtils;
import com.model.AdvertiseLoader;
import com.model.CacheHandler;
import com.model.Configs;
import com.model.CrashHandler;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.Task;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.image.ImageLoaderConfigs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.util.MD5;
import com.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1. show the cached advertise picture as launch page and download a new one if needed. 2. set some configs for application
 */
public class StartupActivity extends Activity implements TaskListener {

    /**
     * updata state
     */
    private final int UpdateForce = 1, UpdateNonobligatory = 2, UpdateNormal = 3;

    /**
     * setup app config after startup
     */
    private void setupAppCnfiguration() {
        // The cast requires the manifest's Application class to be PlatformApp; any other class
        // makes this line throw ClassCastException.
        PlatformApp pfs = (PlatformApp) getApplicationContext();

        // setup task context
        Task.setApplicationContext(pfs);

        // setup model loader
        DataLoader.setApplicationContext(pfs);

        // setup image loader
        ImageLoaderConfigs.initImageLoader(pfs);

        // setup emoji loader
        EmojiUtils.setContext(pfs);

        // setup crash handler
        CrashHandler.getInstance().init(pfs);

        // setup cache dir
        File cacheDir = CacheHandler.getSaveWebImageCacheDir(pfs);
        // A .nomedia file makes the Android media scanner skip this folder, so cached web images
        // stay out of the device gallery.
        File nomedia = new File(cacheDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                // A failure to create the marker is only logged, and startup continues without it.
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // if an existing task was only brought to front
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // finish and return.not show launch image
            finish();
            // Returning before setContentView means no layout is inflated and no settings request
            // is made for a relaunch of a running task.
            return;
        }


        setContentView(R.layout.activity_startup);


        // dialog when no connection and retry callback; the retry only loads the settings, so the
        // app is set up here first
        if (!Utils.isInternetAvaiable(this)) {
            setupAppCnfiguration();
            PushAgent.getInstance(this).onAppStart();
            // Returning here skips the ad image and the settings request, so the dialog is the
            // only way forward from the offline state.
            showUnInternet();
            return;
        }

        // load ad image　check file cached first
        File imageFile = new File(CacheHandler.getSaveAdverCacheDir(this) + "/advertise.jpg");
        ImageView iv = (ImageView) findViewById(R.id.imageview);
        // The file is read before the settings arrive, so it holds whatever an earlier run saved;
        // when it is missing the image view is left unchanged.
        if (imageFile.exists()) {
            iv.setImageURI(Uri.parse(CacheHandler.getSaveAdverCacheDir(this) + "/advertise.jpg"));
            // show ad
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            // Fades the ad from fully transparent to opaque over 800 ms.
            aa.setDuration(800);
            iv.startAnimation(aa);
        }

        setupAppCnfiguration();
        // register the push agent
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // The response comes back through taskFinished as a TaskOrMethod_SettingsGet result.
        loadSetting();
    }

    /**
     * request the settings from the server
     */
    private void loadSetting() {
        // No parameters are sent; passing this makes taskStarted show the loading view and
        // taskFinished handle the result.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, this);
    }

    /**
     * show dialog when no connection
     */
    private void showUnInternet() {
        try {
            // The dialog cannot be cancelled, so the user must choose exit or retry; the message
            // re-checks connectivity, showing load_fail when the network is up (the request itself
            // failed) and internet_avaiable_false otherwise. Any exception while building or
            // showing the dialog is ignored.
            new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(Utils.isInternetAvaiable(this) ? R.string.load_fail : R.string.internet_avaiable_false)
                    .setPositiveButton(R.string.confirm_exit, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            // System.exit(0) ends the whole process after finishing the activity,
                            // not just this screen.
                            System.exit(0);
                        }
                    }).setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {

                        // Retry re-checks the network first: still offline opens a fresh copy of
                        // this dialog, online sends the settings request again.
                        public void onClick(DialogInterface dialog, int which) {
                            // check avaiabled
                            if (!Utils.isInternetAvaiable(StartupActivity.this))
                                showUnInternet();
                            else
                                loadSetting();
                        }
                    }).show();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * changing to real content
     */
    private void startContent() {

        // set the duration of advertisement
        String DurationofAdvertisement_length = DataLoader.getInstance().getSettingKey("residence");
        // The "residence" setting is read as milliseconds for postDelayed: "3000" waits 3 s, while
        // null, "" or an unparsable value such as "abc" leaves the 2000 ms default.
        long delay_length = 2000;
        if (DurationofAdvertisement_length != null && DurationofAdvertisement_length.length() > 0) {
            try {
                delay_length = Long.parseLong(DurationofAdvertisement_length);
            } catch (Exception e) {
                delay_length = 2000;
            }
        }
        // show the ad for the delay, then open the content page
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the user may have left with Back meanwhile
                if (isFinishing())
                    return;
                // Finishing after starting FrameActivity removes this screen from the back stack,
                // so Back from the content does not return to it.
                startActivity(new Intent(StartupActivity.this, FrameActivity.class));
                StartupActivity.this.finish();
            }
        }, delay_length);
    }

    /**
     * hide the loading view and go to the content
     */
    private void newPageStart() {
        // The loading view is hidden before the delay starts, so only the ad shows while waiting.
        findViewById(R.id.loading).setVisibility(View.GONE);
        startContent();
    }

    /**
     * check version
     *
     * @param setting version object
     */
    private void checkVerion(JSONObject setting) {
        // null pointer
        if (setting == null) {
            // A missing settings object is handled like a network failure; the dialog's retry
            // requests the settings again.
            showUnInternet();
            return;
        }

        // load ad img
        if (setting.has("launchImage")) {
            // need download adImg
            String launchImg = setting.optString("launchImage");
            String fileStr = null;
            // The saved advertise path is compared with the MD5 of the launchImage URL, so the
            // same URL as last time gives equal hashes and no download, while a new URL or nothing
            // saved starts AdvertiseLoader.
            if (launchImg != null && launchImg.length() > 0) {
                // fileStr is the md5 value of launchImage, and it could be the advertise image name
                try {
                    fileStr = SharedPreferenceHandler.getAdvertisePath(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String newLaunchImgMD5 = null;
                try {
                    newLaunchImgMD5 = MD5.getStringMD5String(launchImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fileStr == null || fileStr.length() == 0 || !newLaunchImgMD5
                        .equalsIgnoreCase(fileStr)) {
                    // if there is ad not cached or ad file name is not md5 of the url, redownload
                    new AdvertiseLoader(this).execute(launchImg);
                }
            }
        }

        // A version of 0, or settings lacking minVersion or currentVersion, skips all comparisons
        // and goes straight to the login check.
        int version = Utils.getVersionNumber(this);
        if (setting == null || !setting.has("minVersion") || !setting.has("currentVersion")
                || version == 0) {
            showVersionDialog(UpdateNormal, setting);
        } else {
            // Example with minVersion 5 and currentVersion 8: version 4 forces an update, version
            // 6 recommends one, and versions 8 or 9 get no prompt; the second test is equivalent
            // to version < currentVersion.
            if (version < setting.optInt("minVersion")) {
                // force update
                showVersionDialog(UpdateForce, setting);
            } else if (version != setting.optInt("currentVersion") && version <= setting
                    .optInt("currentVersion")) {
                // recommend update
                showVersionDialog(UpdateNonobligatory, setting);
            } else {
                // up to date
                showVersionDialog(UpdateNormal, setting);
            }
        }
    }

    /**
     * show the dialog when url is error
     * @param exit true to exit the app, false to go on with the login check
     */
    private void upadloadUrlError(boolean exit) {
        // Used when the upgrade URL is unusable; with exit true the only button ends the process,
        // with false it continues to the login check.
        new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.version_valid)
                .setPositiveButton(getResources().getString(exit?R.string.version_exit:R.string.stores_goods_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if(exit){
                    finish();
                    System.exit(0);
                }else{
                    userCheckLogin();
                }
            }
        }).show();
    }
    /**
     * show dialog for update according to the type
     *
     * @param type which is one of UpdateForce UpdateNonobligatory UpdateNormal
     * @param obj  version info
     */
    private void showVersionDialog(int type, final JSONObject obj) {
        // In both dialog cases obj is non-null, since checkVerion returns early on null; optString
        // returns "" for a missing intro or upgradeUrl key.
        switch (type) {
            case UpdateForce:
                try {
                    new AlertDialog.Builder(this).setCancelable(false).setMessage(obj.optString("intro"))
                            .setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    String uploadUrl = obj.optString("upgradeUrl");
                                    // A false result from checkStringRealNUll is treated as an
                                    // unusable URL, which exits the app through the error dialog
                                    // because the update is forced.
                                    if(!Utils.checkStringRealNUll(uploadUrl)){
                                        upadloadUrlError(true);
                                    }else{
                                        Uri uri = Uri.parse(uploadUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // After the URL opens nothing else runs, so in the forced
                                        // case the user cannot reach the content without updating.
                                        startActivity(intent);
                                    }

                                }
                            }).setNegativeButton(getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UpdateNonobligatory:
                try {
                    new AlertDialog.Builder(this).setCancelable(false).setMessage(obj.optString("intro"))
                            .setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    String uploadUrl = obj.optString("upgradeUrl");
                                    if(!Utils.checkStringRealNUll(uploadUrl)){
                                        // In the optional case an unusable URL shows the error
                                        // dialog and then continues to the login check instead of
                                        // exiting.
                                        upadloadUrlError(false);
                                    }else{
                                        Uri uri = Uri.parse(obj.optString("upgradeUrl"));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }

                                }
                            }).setNegativeButton(getResources().getString(R.string.version_cancel), new DialogInterface.OnClickListener() {

                        // Declining the optional update continues the normal startup through the
                        // login check.
                        public void onClick(DialogInterface dialog, int which) {
                            userCheckLogin();
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UpdateNormal:
                // No dialog is shown when no update is needed.
                userCheckLogin();
                break;
        }
    }

    /**
     * check is login
     */
    private void userCheckLogin() {
        LoginParamsItem item = null;
        try {
            item = SharedPreferenceHandler.getLoginParamsItem(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no saved credentials the app goes straight to the content without a login request.
        if (item == null) {
            newPageStart();
            return;
        }
        HashMap params =new HashMap();
        params.put("sign", item.userType);
        params.put("account", item.userAccount);
        params.put("password", item.userPassword);
        // The stored user type is sent as "sign" together with account and password; the outcome
        // arrives in taskFinished as TaskOrMethod_UserLogin.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
    }

    /**
     * statistical data when resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can record this
        // screen's session time.
        MobclickAgent.onResume(this);
    }


    /**
     * Cancellation is not handled here; nothing changes on screen.
     */
    @Override
    public void taskIsCanceled(TaskType taskType) {

    }

    /**
     * statistical data when pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void taskStarted(TaskType taskType) {
        // Shown for both the settings and the login request, and hidden again in taskFinished or
        // newPageStart.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void taskFinished(TaskType taskType, Object taskResult, boolean usingCachedData) {


        // set the loading view gone
        findViewById(R.id.loading).setVisibility(View.GONE);
        // A null or Error result means failure: settings show the retry dialog, while a failed
        // login still opens the content with PlatformApp.isLoginFailed set for later screens.
        if (taskResult == null || taskResult instanceof Error) {
            if (taskType == TaskType.TaskOrMethod_SettingsGet)
                showUnInternet();
            else if (taskType == TaskType.TaskOrMethod_UserLogin) {
                // global property
                ((PlatformApp) getApplication()).isLoginFailed = true;
                newPageStart();
            }
            return;
        }
        if (taskType == TaskType.TaskOrMethod_SettingsGet) {
            // into content
            if (taskResult instanceof JSONObject) {
                JSONObject result = (JSONObject) taskResult;
                // An absent channelMenus key leaves the Configs tab arrays as they were, but a
                // present and empty one is treated as a failed load.
                if (result.has("channelMenus")) {
                    JSONArray arr = result.optJSONArray("channelMenus");
                    if (arr != null && arr.length() > 0) {
                        // The four arrays are parallel and indexed by menu position, so three
                        // menus give each array length 3, with code, name and both images of menu
                        // i at index i.
                        Configs.mTabCode = new String[arr.length()];
                        Configs.mTabNames = new String[arr.length()];
                        Configs.mTabImgs = new String[arr.length()];
                        Configs.mTabImgsSeleted = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject menu = arr.optJSONObject(i);
                            Configs.mTabCode[i] = menu.optString("menuCode");
                            Configs.mTabNames[i] = menu.optString("name");
                            Configs.mTabImgs[i] = menu.optString("imageOne");
                            Configs.mTabImgsSeleted[i] = menu.optString("imageTwo");
                        }
                    } else {
                        showUnInternet();
                        return;
                    }
                }
            }
            // Settings without a "settings" key, or a result that is not a JSONObject, fall
            // through to the retry dialog below.
            if (taskResult instanceof JSONObject) {
                JSONObject result = (JSONObject) taskResult;
                if (result.has("settings")) {
                    // check version
                    checkVerion(result.optJSONObject("settings"));
                    return;
                }
            }
            showUnInternet();
        } else if (taskType == TaskType.TaskOrMethod_UserLogin) {
            // inti page
            newPageStart();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the results to PermissionsManager so permission requests made through that
        // library receive the user's answer.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
