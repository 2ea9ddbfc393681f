/*
 * Shows one information item with its comments. onCreate registers a handler for comment-count
 * messages and asks for storage permission; once it is granted, startLoadData requests the item,
 * and taskFinished stores it in mHeaderObj and calls initListView. initListView builds the header
 * (title, date, HTML body, image gallery) and a list limited to three comments, then requests the
 * comments unless the item disallows them. Sending, replying, deleting and favoriting all go
 * through DataLoader tasks whose results come back to taskFinished. taskFinished then updates
 * mCommentArr and the counters kept in mHeaderObj, and refreshes the list. The reply target lives
 * in two fields that every input reset and every send result clear.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsResultAction;
import com.common.helper.PermissionsHelper;
import com.layout.CommentSpecialView;
import com.layout.ConsumeTextView;
import com.layout.CustomWebView;
import com.layout.PullToRefreshListView;
import com.layout.TouchableSpan;
import com.layout.emoji.EmojiUtils;
import com.layout.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.model.UmengStatHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single information item; every network result arrives in taskFinished and is
 * dispatched on its TaskType.
 */
public class InformationDetailsActivity extends BaseActivity {

    /**
     * The "item" object from the information response; null until that response arrives, and it
     * stays null if the response has no "item". Its "discussionNum" and "favoriteStatus" entries
     * are changed locally after sends, deletes and favorites.
     */
    private JSONObject mHeaderObj;
    private PullToRefreshListView mListView;
    private View mHeaderView;
    /**
     * Comment array from the "items" key of the comment response; sent comments are merged in and
     * deleted ones removed by index, so it can differ from the server until the next reload.
     */
    private JSONArray mCommentArr;
    private ContentAdapter mListAdapter;
    /**
     * Sent as pageNo with every comment request; nothing here changes it, so only page 1 with a
     * page size of 20 is ever requested.
     */
    private int mPageNo = 1;
    private AutoGallery mAutoGallery;
    private PageGuide mPageGuide;
    /**
     * The header's "images" array, shared by the gallery adapter and the photo viewer.
     */
    private JSONArray mImagesPathArr;
    private CommentSpecialView mCommentSpecialView; // 评论输入框
    private CustomWebView mCustomWebView;

    /**
     * When non-null, onSendClick posts a reply to the comment in mCommentReplyId instead of a
     * comment on the item; both fields are set together and cleared together.
     */
    private String mCommentReplyUserId = null; // 回复的用户id
    private String mCommentReplyId = null; // 回复的评论id

    private String mimeType = "text/html";
    private String encoding = "UTF-8";

    private CommentFooterView mFooterView;
    /**
     * Row position recorded when the user asks to delete their own comment; the delete result
     * removes this index from mCommentArr.
     */
    private int mCommentDeleteIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a visit event with the item id passed in the Intent.
        UmengStatHandler.getInstance().statEventVisit(this, "Information_", getIntent().getStringExtra("id"));

        setContentView(R.layout.activity_post_information_details);
        setTitleText(R.string.postdetails_title);

        mMainLayout.findViewById(R.id.ico_share).setVisibility(View.VISIBLE);

        // Messages with what == 2 carry the new comment count as an Integer in objArr[0]. They
        // update discussionNum in the header and set the refresh flag, so onResume reloads the
        // comments. Any other what, or an empty payload, is ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object[] objArr = (Object[]) msg.obj;
                if (objArr == null || objArr.length == 0)
                    return;
                if (msg.what == 2) {
                    mIsNeedRefreshComment = true;
                    int commentNum = (Integer) objArr[0];
                    if (mHeaderObj != null) {
                        try {
                            mHeaderObj.put("discussionNum", commentNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setCommentNum();
                }
            }
        };
        // Registered here and removed in onDestroy, so the manager stops posting to this screen
        // after it is gone.
        NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler);

        // 读写权限
        PermissionsHelper.verifyStoragePermissions(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                startLoadData();
            }

            @Override
            public void onDenied(String permission) {
                finish();
            }
        });
    }

    private void startLoadData() {

        // Opens the custom dialog 1001. For this request nothing closes it until initListView
        // either removes it (comments disallowed) or the comment-list result does.
        showDialogCustom(1001);

        // 加载资讯详情
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The Intent "id" extra identifies the item; the same value is used as resourceId for the
        // comment list and for new comments.
        mHashMap.put("informationId", getIntent().getStringExtra("id"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation, mHashMap, this);

    }

    /**
     * Called from initListView after mListView is assigned and before setAdapter, because the
     * header must be attached to the list first.
     */
    private void initHeaderView() {
        mHeaderView = View.inflate(this, R.layout.listcell_informationdetails_header, null);
        mListView.addHeaderView(mHeaderView);

        // Tapping the header resets the input and drops any reply target, so the next send
        // comments on the item itself.
        mHeaderView.setOnClickListener(new View.OnClickListener() { // 重置评论输入框
            @Override
            public void onClick(View v) {
                if (mCommentSpecialView != null) {
                    mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);// 重置输入框信息
                    mCommentReplyUserId = null;
                    mCommentReplyId = null;
                }
            }
        });

        // With no item data the header keeps its layout defaults, but the comment input below is
        // still wired up.
        if (mHeaderObj != null) {

            ((TextView) mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
            ((TextView) mHeaderView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(this,
                    mHeaderObj.optLong("createDate")));

            // Reads mHeaderView, so the header must be inflated before this call.
            setCommentNum();

            // 资讯内容
            mCustomWebView = (CustomWebView) mHeaderView.findViewById(R.id.webview);
            mCustomWebView.setVisibility(View.VISIBLE);
            // Prefers "content" whenever that key exists, even if its value is empty, and falls
            // back to "intro" otherwise.
            mCustomWebView.loadUrlHtml(this, mHeaderObj.has("content") ? mHeaderObj.optString("content") : mHeaderObj
                    .optString("intro"));

            // The gallery and page guide are set up only when the item has an "images" key.
            if (mHeaderObj.has("images")) {

                mImagesPathArr = mHeaderObj.optJSONArray("images");

                mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
                // The guide gets one position per image plus two 7dp sizes converted to pixels.
                mPageGuide.setParams(mImagesPathArr.length(), Utils.dipToPixels(this, 7), Utils.dipToPixels(this, 7));

                mAutoGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
                mAutoGallery.setAdapter(new ContentAdapter() {

                    @Override
                    public int getCount() {
                        // A null or empty array yields an empty gallery.
                        if (mImagesPathArr != null && mImagesPathArr.length() > 0) {
                            return mImagesPathArr.length();
                        }
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = convertView;
                        if (view == null) {
                            view = View.inflate(InformationDetailsActivity.this,
                                    R.layout.listcell_myschoolyard_headercell, null);
                            // Each new cell fills the width and takes a height computed by
                            // Utils.realHeight from 350; recycled cells keep the layout params
                            // they already have.
                            view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils
                                    .realHeight(InformationDetailsActivity.this, 350)));
                        }
                        // The preview view is hidden on every cell, recycled or new.
                        view.findViewById(R.id.preview).setVisibility(View.GONE);

                        // An entry that is not an object leaves the cell's image untouched.
                        JSONObject imgObj = mImagesPathArr.optJSONObject(position);
                        if (imgObj != null) {
                            ImageLoader.getInstance().displayImage(imgObj.optString("path"),
                                    (ImageView) view.findViewById(R.id.imageview),
                                    ImageLoaderConfigs.displayImageOptionsBg);
                        }
                        return view;
                    }
                });
                // Keeps the page guide's highlighted position in step with the gallery selection.
                mAutoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mPageGuide.setSelect(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Tapping an image closes the input and opens the photo viewer at that position
                // over the full image array.
                mAutoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mCommentSpecialView != null) {
                            mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);// 重置输入框信息
                        }

                        PhotoViewer mPhotoViewer = new PhotoViewer(InformationDetailsActivity.this, position);
                        mPhotoViewer.setPathArr(mImagesPathArr);
                        mPhotoViewer.showPhotoViewer(view);
                    }
                });

                mAutoGallery.setSelection(0);

            }
        }

        // Looked up on the activity layout, not the header. It is assigned only here, which is why
        // earlier listeners check it for null.
        mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);

        // Hidden only when "allowComment" is present and false; a missing key or a null header
        // shows the comment area. initListView repeats this test to decide whether to request
        // comments.
        if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
            findViewById(R.id.group_comment_default).setVisibility(View.GONE);
            findViewById(R.id.group_comment_num).setVisibility(View.GONE);
        } else {
            findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
            findViewById(R.id.group_comment_num).setVisibility(View.VISIBLE);
        }
        // Tapping the default comment bar focuses the input.
        findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {// 获得焦点
                    @Override
                    public void onClick(View v) {
                        if (mCommentSpecialView != null)
                            mCommentSpecialView.requestFouce();
                    }
                });
        mCommentSpecialView.setOnSendListener(new View.OnClickListener() {// 发评论
                    @Override
                    public void onClick(View v) {
                        onSendClick(v);
                    }
                });
        // Any reset of the input also drops the reply target, so the fields never point at a
        // comment the input no longer shows.
        mCommentSpecialView.setOnResetViewListener(new com.layout.CommentSpecialView.OnResetViewListener() {

            @Override
            public void onResetView() {
                mCommentReplyUserId = null;
                mCommentReplyId = null;
            }
        });

    }

    /**
     * Builds the header first, then the adapter and footer, and finally either requests comments
     * or closes the dialog opened in startLoadData.
     */
    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
        // 加载头视图
        initHeaderView();
        mListView.setAdapter(mListAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                // 加载评论
                if (mCommentArr != null && mCommentArr.length() > 0) {
                    // At most three comments are shown; for example 5 comments give 3 rows, and
                    // setFooterViewStatu shows the footer because 5 > 3.
                    if (mCommentArr.length() > 3) {
                        return 3;
                    } else
                        return mCommentArr.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = View.inflate(InformationDetailsActivity.this, R.layout.listcell_postdetails, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }

                // Rows are filled from mCommentArr by position; a non-object entry returns the
                // view as is.
                final JSONObject obj = mCommentArr.optJSONObject(position);

                if (obj != null) {

                    JSONObject fromObj = null;
                    JSONObject toObj = null;

                    String fomNickName = null;
                    String toNickName = null;

                    if (obj.optJSONObject("fromUser") != null) {
                        fromObj = obj.optJSONObject("fromUser");
                        fomNickName = fromObj.optString("nickName");
                    }

                    // A comment without a "fromUser" object is not filled in.
                    if (fromObj == null)
                        return view;

                    if (obj.optJSONObject("toUser") != null) {
                        toObj = obj.optJSONObject("toUser");
                        toNickName = toObj.optString("nickName");
                    }

                    SpannableString spanableInfo = null;
                    // With a "toUser" the row uses the comment_reply_more template (sender,
                    // target, content); otherwise it uses comment_reply (sender, content).
                    if (toObj != null) {

                        String text = String.format(getResources().getString(R.string.comment_reply_more), fomNickName,
                                toNickName, obj.optString("content"));
                        // Emoji are converted on the formatted text before the spans are attached.
                        CharSequence charSequence = EmojiUtils.getEmojiCharSequence(text);
                        spanableInfo = new SpannableString(charSequence);

                        // Each nickname span carries the same three colors plus the nickname and
                        // user id it stands for.
                        TouchableSpan span1 = new TouchableSpan(InformationDetailsActivity.this, Color.argb(255, 82,
                                107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
                        span1.setPressString(fomNickName);
                        span1.setPressUserId(fromObj.optString("id"));
                        spanableInfo.setSpan(span1, text.toString().indexOf(fomNickName), text.toString().indexOf(fomNickName) + fomNickName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        TouchableSpan span2 = new TouchableSpan(InformationDetailsActivity.this, Color.argb(255, 82,
                                107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
                        span2.setPressString(toNickName);
                        span2.setPressUserId(toObj.optString("id"));
                        // The search for the target name skips the first fomNickName.length()
                        // characters. When the sender's name leads the text and both names match,
                        // for example "Ann", this marks the second "Ann" rather than the sender's.
                        spanableInfo.setSpan(span2,
                                text.toString().indexOf(toNickName, fomNickName.length()),
                                text.toString().indexOf(toNickName, fomNickName.length()) + toNickName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        String text = String.format(getResources().getString(R.string.comment_reply), fomNickName,
                                obj.optString("content"));

                        CharSequence charSequence = EmojiUtils.getEmojiCharSequence(text);
                        spanableInfo = new SpannableString(charSequence);

                        TouchableSpan span1 = new TouchableSpan(InformationDetailsActivity.this, Color.argb(255, 82,
                                107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
                        span1.setPressString(fomNickName);
                        span1.setPressUserId(fromObj.optString("id"));
                        spanableInfo.setSpan(span1, text.toString().indexOf(fomNickName), text.toString().indexOf(fomNickName) + fomNickName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ((ConsumeTextView) view.findViewById(R.id.textview_title)).setText(spanableInfo,
                            TextView.BufferType.SPANNABLE);
                    ((ConsumeTextView) view.findViewById(R.id.textview_title))
                            .setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());

                    ((TextView) view.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(
                            InformationDetailsActivity.this, obj.optLong("createDate")));

                    // The sender's head image is drawn with the round display options.
                    ImageLoader.getInstance().displayImage(fromObj.optString("headImage"),
                            (ImageView) view.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);

                    // Tapping the avatar needs a login. The user's own id opens MyAccountActivity;
                    // any other id opens PersonPageActivity with that id.
                    view.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!DataLoader.getInstance().isLogin()) {
                                Toast.makeText(InformationDetailsActivity.this,
                                        getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                                return;
                            }

                            String fromUserId = null;
                            try {
                                // Any failure reading the id leaves fromUserId null, and the click
                                // then does nothing.
                                fromUserId = obj.optJSONObject("fromUser").optString("id");
                            } catch (Exception e) {
                            }
                            if (fromUserId == null)
                                return;
                            Intent intent;
                            // Case-insensitive comparison against the logged-in user's id.
                            if (fromUserId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
                                intent = new Intent(InformationDetailsActivity.this, MyAccountActivity.class);
                            } else {
                                intent = new Intent(InformationDetailsActivity.this, PersonPageActivity.class);
                                intent.putExtra("id", fromUserId);
                            }
                            startActivity(intent);
                        }
                    });

                    // Tapping the comment body either deletes it or replies to it;
                    // OnListCommentClick decides using the sender object, the comment id and the
                    // row position.
                    view.findViewById(R.id.group_content).setOnClickListener(
                            new OnListCommentClick(fromObj, obj.optString("id"), position));
                }

                return view;
            }
        });
        mListView.setRemoreable(false);

        // The footer is created once and handed the current header data on each call.
        addFooterView();

        // When comments are disallowed no comment response will arrive, so the dialog from
        // startLoadData is closed here.
        if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
            removeDialogCustom();
        } else {
            // 加载评论信息
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            // Resource type comes from the "resouceType" Intent extra and defaults to 4.
            mHashMap.put("resourceType", getIntent().getIntExtra("resouceType", 4));
            mHashMap.put("resourceId", getIntent().getStringExtra("id"));
            mHashMap.put("pageNo", mPageNo);
            mHashMap.put("pageSize", "20");
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, mHashMap, this);
        }

    }

    /**
     * Does nothing until the item has loaded, because the share panel is built from mHeaderObj.
     */
    public void onShareClick(View nv) {
        if (mHeaderObj == null)
            return;

        UMShareBuilder mShareBuilder = new UMShareBuilder(this);
        mShareBuilder.customSharePlatform(mHeaderObj, 1, 1).setOnFavoriteClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or null user id counts as logged out; the user is sent to the login
                // screen instead.
                String userId = DataLoader.getInstance().getHeaderUsetId();
                if (userId == null || userId.length() == 0) {
                    Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.login_notify),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(InformationDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    return;
                }

                // A "favoriteStatus" of "0" means already favorited. The FavoriteApply result
                // writes "0", so a second tap only shows a toast and sends no request.
                if (mHeaderObj.has("favoriteStatus")
                        && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
                    Toast.makeText(InformationDetailsActivity.this,
                            getResources().getString(R.string.favorite_already), Toast.LENGTH_SHORT).show();
                } else { // 收藏
                    showDialogCustom(1001);
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                    // Here the resource type is sent as a string, while the comment requests send
                    // it as an int.
                    mHashMap.put("resourceType", "" + getIntent().getIntExtra("resouceType", 4));
                    mHashMap.put("resourceIds", mHeaderObj.optString("id"));
                    mHashMap.put("statuses", "0");
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, mHashMap,
                            InformationDetailsActivity.this);
                }
            }
        }).setOnFriendClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = DataLoader.getInstance().getHeaderUsetId();
                if (userId == null || userId.length() == 0) {
                    Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.login_notify),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(InformationDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    return;
                }

                // After the login check, this opens the contact list.
                Intent intent = new Intent(InformationDetailsActivity.this, ContactListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks run in order: login, network, then length. Only after all of them pass is the dialog
     * shown and the comment sent.
     */
    public void onSendClick(View nv) {

        if (!DataLoader.getInstance().isLogin()) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getResources().getString(R.string.login_notify))
                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), null).show();

            return;
        }

        if (!Utils.isInternetAvaiable(this)) {
            Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
            return;
        }

        // The limit applies to the raw input before emoji conversion: 300 characters pass, 301 are
        // rejected. Empty input is not rejected here.
        String cont = mCommentSpecialView.getEditView().getText().toString();
        if (cont.length() > 300) {
            Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialogCustom(1001);

        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // In reply mode the resource is the comment itself, with type "6"; otherwise it is the
        // item, with the type from the Intent.
        if (mCommentReplyUserId != null) {

            mHashMap.put("toUserId", mCommentReplyUserId); // 回复的用户id
            mHashMap.put("resourceType", "6"); // 回复资源的类型
            mHashMap.put("resourceId", mCommentReplyId);

        } else {
            mHashMap.put("resourceType", getIntent().getIntExtra("resouceType", 4));
            mHashMap.put("resourceId", getIntent().getStringExtra("id")); // 要评论的资源id

        }

        // Content is sent after EmojiUtils.convertToUnicode converts the typed text.
        mHashMap.put("content", EmojiUtils.convertToUnicode(cont));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, mHashMap, this);
    }

    /**
     * The footer starts hidden, is added to the list as not selectable, and only
     * setFooterViewStatu later shows it.
     */
    private void addFooterView() {
        if (mFooterView == null) {
            mFooterView = new CommentFooterView(this);

            Utils.setViewStatus(mFooterView, View.GONE);

            if (mListView != null)
                mListView.addFooterView(mFooterView, null, false);
        }
        // The footer always receives type 4, whatever "resouceType" the Intent carries.
        mFooterView.setData(mHeaderObj, 4); // 资源类型 固定的
    }

    /**
     * Shows the footer exactly when there are more comments than the three rows the adapter shows.
     */
    private void setFooterViewStatu() {
        if (mFooterView == null) {
            return;
        }

        if (mCommentArr != null && mCommentArr.length() > 3) {
            Utils.setViewStatus(mFooterView, View.VISIBLE);
        } else {
            Utils.setViewStatus(mFooterView, View.GONE);
        }
    }

    /**
     * 设置评论数
     */
    private void setCommentNum() {
        // Errors are caught and printed, so an update that arrives before the header is built or
        // the item has loaded leaves the screen unchanged.
        try {
            ((TextView) mHeaderView.findViewById(R.id.tv_comment_num)).setText(String.format(getResources().getString(
                    R.string.unlinkage_info_comment_title), "" + mHeaderObj.optInt("discussionNum", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * obj is the comment's sender, so obj's "id" is a user id; commentId and position identify the
     * comment and its row.
     */
    class OnListCommentClick implements View.OnClickListener {
        JSONObject obj;
        String commentId;
        int position;

        public OnListCommentClick(JSONObject obj, String commentId, int position) {
            this.obj = obj;
            this.commentId = commentId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // A missing sender makes the tap do nothing.
            if (obj == null)
                return;
            // A logged-out user gets a dialog that offers the login screen, and nothing else
            // happens.
            String userId = DataLoader.getInstance().getHeaderUsetId();
            if (userId == null || userId.length() == 0) {
                new AlertDialog.Builder(InformationDetailsActivity.this).setCancelable(false)
                        .setMessage(getResources().getString(R.string.login_notify))
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
                return;
            }

            // The user's own comment leads to a delete confirmation; anyone else's comment leads
            // to reply mode.
            if (obj.optString("id").equalsIgnoreCase(userId)) { // 删除该评论
                // Stored before the dialog opens, so the delete result knows which row to remove;
                // the value is always one of the three shown positions.
                mCommentDeleteIndex = position;
                new AlertDialog.Builder(InformationDetailsActivity.this).setMessage(R.string.comment_detele)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogCustom(1001); // 删除
                                HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                                mHashMap.put("discussionId", commentId); // 评论的id
                                DataLoader.getInstance().startTaskForResult(
                                        TaskType.TaskOrMethod_DiscussDeleteDiscussion, mHashMap,
                                        InformationDetailsActivity.this);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

                // The keyboard is hidden while the delete dialog is up.
                if (mCommentSpecialView != null)// 隐藏键盘
                    mCommentSpecialView.hideKeyBoard(InformationDetailsActivity.this);
            } else { // 回复
                // From now on onSendClick sends a reply to this comment, until a reset or a send
                // result clears these fields.
                mCommentReplyUserId = obj.optString("id"); // 回复的评论用户id
                mCommentReplyId = commentId; // 要回复的评论id

                if (mCommentSpecialView != null) {
                    mCommentSpecialView.requestFouce();
                    mCommentSpecialView.setEditViewHint(String.format(
                            getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
                    // The input is emptied, and its hint shows the sender's nickname through the
                    // custom_reply_user template.
                    mCommentSpecialView.setEditViewText("");
                }
            }

        }
    }

    /**
     * Any tap on view_nav_buffle resets the input, which also clears the reply target through the
     * reset listener.
     */
    public void onNavBuffleClick(View nv) {
        if (mCommentSpecialView != null)
            mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);// 重置输入框信息
    }

    /**
     * When true, the input and view_nav_buffle are shown. When false, they stay visible only while
     * the emoji panel is open; otherwise the input is reset and both are hidden.
     */
    @Override
    protected void onGlobalChange(boolean isVisible) {
        super.onGlobalChange(isVisible);
        if (isVisible) {
            if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE) {
                mCommentSpecialView.setVisibility(View.VISIBLE);
                findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
            }
        } else {
            if (mCommentSpecialView != null) {
                if (mCommentSpecialView.isEmojiShow()) { //显示
                    if (mCommentSpecialView.getVisibility() == View.GONE) {
                        mCommentSpecialView.setVisibility(View.VISIBLE);
                        findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mCommentSpecialView.getVisibility() == View.VISIBLE) {

                        try {
                            // Errors from the reset are printed and do not stop the views from
                            // being hidden below.
                            mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);// 重置输入框信息
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCommentSpecialView.setVisibility(View.GONE);
                        findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The web view is hidden, detached from mMainLayout, stripped of its children and
        // destroyed; the null check skips this when the header was never built.
        if (mCustomWebView != null) {
            mCustomWebView.setVisibility(View.GONE);
            if (mMainLayout != null)
                mMainLayout.removeView(mCustomWebView);
            mCustomWebView.removeAllViews();
            mCustomWebView.destroy();
        }

        // Unregisters the handler registered in onCreate.
        NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
        // Releases the share API instance taken for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume to the web view, if the header has created one.
        if (mCustomWebView != null)
            mCustomWebView.onCusResume();

        // The handler sets this flag; the first page of comments is then reloaded once, and the
        // flag is cleared before the request starts.
        if (mIsNeedRefreshComment) {
            mIsNeedRefreshComment = false;
            showDialogCustom(1001);
            // 加载评论信息
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("resourceType", getIntent().getIntExtra("resouceType", 4));
            mHashMap.put("resourceId", getIntent().getStringExtra("id"));
            mHashMap.put("pageNo", mPageNo);
            mHashMap.put("pageSize", "20");
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, mHashMap, this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause to the web view, if one exists.
        if (mCustomWebView != null)
            mCustomWebView.onCusPause(this);
    }

    /**
     * Every response first ends the pull-to-refresh state. A null result only closes the dialog,
     * and an Error result closes it and shows its message; only then does the switch run.
     */
    @Override
    public void taskFinished(TaskType task, Object result, boolean isHistory) {
        super.taskFinished(task, result, isHistory);
        if (mListView != null)
            mListView.complete();
        if (result == null) {
            removeDialogCustom();
            return;
        }
        if (result instanceof Error) {
            removeDialogCustom();
            try {
                // Failures while showing the error toast are ignored.
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        switch (task) {
        // initListView runs even without an "item", leaving the header empty; the dialog stays
        // open until the comment step closes it.
        case TaskOrMethod_InformationGetInformation:
            if (result instanceof JSONObject) {
                if (((JSONObject) result).has("item"))
                    mHeaderObj = ((JSONObject) result).optJSONObject("item");
            }
            // 加载头视图和列表
            initListView();
            break;

        case TaskOrMethod_DiscussListDiscussions:
            removeDialogCustom();
            if (result instanceof JSONObject) {
                if (((JSONObject) result).has("items")) {
                    // The shown list is replaced with the response's "items", and emoji are
                    // replaced in place before the adapter reads them.
                    mCommentArr = ((JSONObject) result).optJSONArray("items");

                    // 替换emoji表情
                    EmojiUtils.replaceEmoji(mCommentArr);
                }
            }
            setFooterViewStatu();

            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();

            break;
        case TaskOrMethod_DiscussSendDiscussion:// 发表评论
            // The reply target is cleared before the result is checked, so even a result without
            // "item" sends the next comment to the item.
            mCommentReplyUserId = null;
            mCommentReplyId = null;

            removeDialogCustom();
            if (result instanceof JSONObject) {
                if (((JSONObject) result).has("item")) {
                    JSONObject obj = ((JSONObject) result).optJSONObject("item");

                    // 替换emoji表情
                    EmojiUtils.replaceEmoji(obj);

                    // The array returned by insertStacktop replaces mCommentArr, and the adapter
                    // reads it on the notify below.
                    mCommentArr = DataLoader.getInstance().insertStacktop(mCommentArr, obj);

                    try {
                        // The shown count goes up by one, for example from 4 to 5; a null header
                        // makes this throw, and the error is only printed.
                        mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) + 1);// 评论数加上1
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setCommentNum();
                }
            }
            if (mCommentSpecialView != null)
                mCommentSpecialView.resetCustomEditview(this);// 重置输入框信息
            setFooterViewStatu();
            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();

            break;
        case TaskOrMethod_DiscussDeleteDiscussion:
            removeDialogCustom();
            // With a non-empty list, the row saved in mCommentDeleteIndex is removed and the count
            // goes down by one, for example from 5 to 4.
            if (mCommentArr != null && mCommentArr.length() > 0) {
                Utils.removeIndex(mCommentArr, mCommentDeleteIndex);
                // 评论减1
                try {
                    mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCommentNum();
            }

            // Removing a comment can bring the count to three or fewer, which hides the footer.
            setFooterViewStatu();
            if (mListAdapter != null)
                mListAdapter.notifyDataSetChanged();

            break;
        case TaskOrMethod_FavoriteApply:
            // Writing "0" makes the next favorite tap in onShareClick report the item as already
            // favorited.
            if (mHeaderObj != null) {
                try {
                    mHeaderObj.put("favoriteStatus", "0");
                } catch (Exception e) {
                }
            }

            removeDialogCustom();
            Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.umeng_favorite_success),
                    Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    /**
     * Passes the activity result on to the share API, which handles its own share callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
