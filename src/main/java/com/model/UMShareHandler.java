/*
 * Builds a Umeng share board for one JSON resource and sends the share to whichever platform the
 * user taps. customSharePlanel stores the resource and a place code in fields, builds the
 * ShareAction with setupPlatform, registers a click callback and opens the board. The callback
 * reads those fields later, at tap time. It sends SMS text, starts an email chooser, or shares a
 * UMWeb link card, and custom buttons are forwarded to the listeners set through
 * setOnFavoriteClick, setOnFriendClick and setOnReportClick. The link comes from getShareTargetUrl
 * and the text from getShareContent, both chosen by the place code.
 */
package com.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.util.Utils;
import com.zc.hsxy.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance drives one board at a time: each customSharePlanel call overwrites the fields the
 * board callback reads, so a later call changes what an already open board shares.
 */
public class UMShareHandler {

    /**
     * Used for resources, progress dialogs, toasts and starting the email chooser.
     */
    private Activity _context;
    private JSONObject _shareObj;
    /**
     * Place code: picks the URL branch in getShareTargetUrl, and the value 2 makes SMS, web card
     * and email ignore the resource's fields in favour of the app name plus _shareText.
     */
    private int _sharePlace;
    /**
     * Null until customSharePlanel runs.
     */
    private ShareAction _shareAction;
    /**
     * Appended right after the app name for place 2, e.g. app name "X" gives "X" followed by this
     * text.
     */
    private String _shareText = "邀你参加四六级成绩PK，赢取丰厚奖品，RP拼起来！";
    /**
     * Custom-button listeners are called with a null View, so they must not use their argument.
     */
    private View.OnClickListener _onClickFavoriteListener;
    private View.OnClickListener _onClickFriendListener;
    private View.OnClickListener _onClickReportListener;
    private UMShareListener _shareListener;

    public UMShareHandler(Activity context){
        _context = context;
    }

    public void setUmengShareParams(String title, String content, String shareToUserIds)
    {
    }

    /**
     * Precondition: customSharePlanel must have run first, since only it assigns _shareAction.
     */
    public void closeShareAction(){
        _shareAction.close();
    }

    public void setShareToUserid(String userid) {
    }

    public void setOnFavoriteClick(View.OnClickListener listener) {
        _onClickFavoriteListener = listener;
    }

    public void setOnFriendClick(View.OnClickListener listener) {
        _onClickFriendListener = listener;
    }

    public void setOnReportClick(View.OnClickListener listener) {
        _onClickReportListener = listener;
    }

    /**
     * infoType decides which custom buttons appear; sharePlace decides the text and URL of every
     * share.
     */
    public void customSharePlanel(JSONObject resource, int infoType, int sharePlace) {

        this._shareObj = resource;
        this._sharePlace = sharePlace;
        _shareListener = new CustomShareListener(_context);
        // The listener is built before the action so each share started from this board reports to
        // the same dialog and toast handler.
        _shareAction = setupPlatform(infoType);

        _shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // With no resource, every tap is ignored, custom buttons included.
                if (_shareObj == null) return;

                // A null media means a button added with addButton; it is matched by the keyword
                // given in setupPlatform, so renaming one side alone silently disables the button.
                if(share_media == null) {
                    if(snsPlatform.mKeyword.equals("umeng_sharebutton_inner_app_share")) {
                        if(_onClickFriendListener != null)
                            _onClickFriendListener.onClick(null);
                    }else if(snsPlatform.mKeyword.equals("umeng_sharebutton_favorite")) {
                        if(_onClickFavoriteListener != null)
                            _onClickFavoriteListener.onClick(null);
                    } else if(snsPlatform.mKeyword.equals("umeng_sharebutton_report")){
                        if (_onClickReportListener != null)
                            _onClickReportListener.onClick(null);
                    }
                } else {

                    // SMS text is name, blank line, content, newline, URL, e.g. name "A",
                    // description "B", URL "u" gives "A\n\nB\nu".
                    if (share_media == SHARE_MEDIA.SMS) {
                        //SMS分享
                        String content="";
                        if(_sharePlace != 2) {
                            content = _shareObj.optString("name") + "\n\n";
                            content += "" + getShareContent(_shareObj, false) + "\n";
                            content += getShareTargetUrl();
                        } else{
                            content = _context.getResources().getString(R.string.app_name) + "\n\n";
                            content += "" + _context.getString(R.string.app_name)+_shareText + "\n";
                            content += getShareTargetUrl();
                        }
                        // SMS shares plain text only; no media is attached.
                        _shareAction.withText(content).setPlatform(share_media).setCallback(_shareListener).share();
                    } else if (share_media == SHARE_MEDIA.EMAIL ) {
                        //邮件分享
                        sendEmail();
                    } else {
                        //微信、QQ分享
                        UMWeb web = new UMWeb(getShareTargetUrl());
                        // Other platforms get a link card whose target is the share URL, with
                        // title, description and thumbnail from the resource.
                        if(_sharePlace != 2) {
                            web.setTitle(_shareObj.optString("name"));
                            // Only SINA gets the shorter description; other platforms get up to
                            // the 200-character cut.
                            web.setDescription(getShareContent(_shareObj, (share_media == SHARE_MEDIA.SINA)));

                            // Uses the resource's "image" value as a remote thumbnail when the key
                            // exists, otherwise the bundled app icon.
                            if (_shareObj.has("image"))
                                web.setThumb(new UMImage(_context, _shareObj.optString("image")));
                            else
                                web.setThumb(new UMImage(_context, R.drawable.app_ico));

                            _shareAction.withText(getShareContent(_shareObj, (share_media == SHARE_MEDIA.SINA)));
                        }else{
                            String title = _context.getResources().getString(R.string.app_name);
                            web.setTitle(title);
                            web.setDescription(title+_shareText);

                            web.setThumb(new UMImage(_context, R.drawable.app_ico));

                            _shareAction.withText(title+_shareText);
                        }
                        // Media, platform and callback are set on the same action that opened the
                        // board, then the share starts.
                        _shareAction.withMedia(web).setPlatform(share_media).setCallback(_shareListener).share();
                    }
                }
            }
        });

        // Plain board: no item backgrounds, title, page indicator or cancel button.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        config.setCancelButtonVisibility(false);

        _shareAction.open(config);
    }

    /**
     * Extra buttons by infoType: 4 adds none, 1 adds favorite, 2 adds favorite and friend, 3 adds
     * all three, values above 4 add favorite and friend, and 0 or below adds none.
     */
    private ShareAction setupPlatform(int infoType){
        ShareAction shareAction = new ShareAction(_context);
        shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);

        if(infoType == 4){
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
        }else {
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);

            if(infoType>=1){
                // Keywords passed here must equal the strings tested in the board callback.
                shareAction.addButton("收藏", "umeng_sharebutton_favorite", "umeng_socialize_collection_on", "umeng_socialize_collection_on");
            }
            if (infoType >= 2) {
                shareAction.addButton("应用内好友", "umeng_sharebutton_inner_app_share", "umeng_socialize_friend_on", "umeng_socialize_friend_on");
            }
            if (infoType == 3) {
                shareAction.addButton("举报", "umeng_sharebutton_report", "umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl");
            }
        }
        return shareAction;
    }

    /**
     * Takes the first present key in the order description, introduction, intro, content; a
     * present but empty value does not fall through to the next key and ends as the app name
     * instead.
     */
    private String getShareContent(JSONObject baseObj, boolean limitForWeibo){
        String result = "";
        if(baseObj.has("description"))
            result = baseObj.optString("description");
        else if(baseObj.has("introduction"))
            result = baseObj.optString("introduction");
        else if(baseObj.has("intro"))
            result = baseObj.optString("intro");
        else if(baseObj.has("content"))
            result = baseObj.optString("content");

        if (TextUtils.isEmpty(result)){
            result = _context.getResources().getString(R.string.app_name);
        }

        // Long text is cut to 199 characters plus "...", e.g. 250 characters becomes 202.
        if (result.length() > 200) {
            result = result.substring(0, 199) + "...";
        }
        // Applied after the 200 cut, so 250 characters becomes 202 then 89 plus "...", 92 in
        // total.
        if(limitForWeibo && result.length() > 90)
            result = result.substring(0, 89) + "...";
        return result;
    }

    /**
     * Static and holding the activity only weakly, so a pending share callback does not keep a
     * finished activity from being collected.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        /**
         * Created in onStart and closed in each of the three result callbacks.
         */
        private ProgressDialog dialog;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (mActivity.get() != null){
                dialog = new ProgressDialog(mActivity.get());
                SocializeUtils.safeShowDialog(dialog);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            // The activity may be gone by the time the share answers.
            if (mActivity.get() == null)
                return;

            // Compared by enum name rather than by constant.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", android.widget.Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list finish without any success toast.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            // The activity may be gone by the time the share answers.
            if (mActivity.get() == null)
                return;

            // Same exclusion list as onResult: these platforms show no failure toast.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            // The activity may be gone by the time the share answers.
            if (mActivity.get() == null)
                return;
            // Unlike success and failure, cancel shows a toast for every platform.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a subject and body and hands them to the system chooser, so no Umeng callback or
     * progress dialog is involved.
     */
    private void sendEmail() {

        String title = "";
        String content = "";
        if(_sharePlace != 2) {
            if (_shareObj == null) return;

            title = _shareObj.optString("name");
            // Prefers description, otherwise introduction; optString yields an empty string when
            // neither exists.
            content = _shareObj.has("description") ? _shareObj.optString("description") : _shareObj.optString("introduction");
        }else{
            title = _context.getResources().getString(R.string.app_name);
            content = title+_shareText;
        }
        // Any failure while starting the chooser is shown as a toast of the exception message
        // instead of being thrown.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + getShareTargetUrl());
            // NEW_TASK makes the start independent of the caller's task stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(
            Intent.createChooser(intent, "请选择邮件发送内容"));
        } catch (Exception e) {
            Toast.makeText(_context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Place 6 uses the resource's "url", places 2 and 5 use the configured Android download URL,
     * places 1, 3 and 4 build a link with resource types 4, 18 and 28, and any other place yields
     * an empty string.
     */
    private String getShareTargetUrl() {
        String url = "";
        String htmlUrl;
        HashMap<String, String> headers;
        switch (_sharePlace) {
            case 6:
                if(_shareObj!=null) {
                    url = _shareObj.optString("url");
                }
                break;
            case 5:
                // Stays empty when the settings config is missing or lacks the key.
                JSONObject settingConfig = DataLoader.getInstance().getSettingConfig();
                if (settingConfig != null&&settingConfig.has("android_download_url")) {
                    url=settingConfig.optString("android_download_url");
                }
                break;
            case 2:
                settingConfig = DataLoader.getInstance().getSettingConfig();
                if (settingConfig != null&&settingConfig.has("android_download_url")) {
                    url=settingConfig.optString("android_download_url");
                }
                break;
            case 1:
                // Places 1, 3 and 4 read the resource without a null check; both callers check for
                // null first, e.g. id 57 at place 3 gives ShareTargetUrl followed by
                // "resourceType=18&resourceId=57", and a missing id gives 0.
                Integer infoId = _shareObj.optInt("id");
                htmlUrl = Configs.ShareTargetUrl + "resourceType=4&resourceId=" + infoId;
                // Only place 1 passes its link through Utils.appendUrlParams together with a map
                // holding the client code.
                headers = new HashMap<>();
                headers.put("XPS-ClientCode", Configs.ClientCode);
                url = Utils.appendUrlParams(headers, htmlUrl);
                break;
            case 3:
                Integer activityId = _shareObj.optInt("id");
                url = Configs.ShareTargetUrl + "resourceType=18&resourceId=" + activityId;
                break;
            case 4:
                Integer mediaId = _shareObj.optInt("id");
                url = Configs.ShareTargetUrl + "resourceType=28&resourceId=" + mediaId;
                break;
        }

        return url;
    }
}
