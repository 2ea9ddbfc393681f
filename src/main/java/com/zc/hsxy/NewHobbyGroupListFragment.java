/*
 * Shows the posts of one hobby group in a pull-to-refresh list, and mTabType picks which posts.
 * Tab 0 adds a group header and fetches the group first; tabs 1 to 3 refresh the list at once.
 * Every request goes through DataLoader.startTaskForResult with this fragment as receiver, and
 * taskFinished routes each result: a group result fills the header and may start the list refresh,
 * a post page replaces or extends mDataArr, and a favorite change fetches the group again. mPageNo
 * and mIsReadMore are shared by the refresh and load-more listeners and taskFinished, and an
 * EventManager handler keeps comment counts current until onDestroy removes it.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.layout.emoji.EmojiTextView;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must set the tab with setTabType, and may supply the group with setGetDataObj, before
 * onCreate runs. initListView reads mTabType there to decide whether a header is added and which
 * first request is sent.
 */
public class NewHobbyGroupListFragment extends BaseFragment {
    private PullToRefreshListView mListView;
    /**
     * Posts shown by the adapter, one JSONObject per row. It is null until the first page arrives,
     * a refresh replaces it and a successful load-more appends to it.
     */
    private JSONArray mDataArr;
    /**
     * Group header row, created only for tab 0. It stays null on other tabs, which is why
     * setHeaderVisible and setHeaderData check it before touching views.
     */
    private RelativeLayout mHeaderView;
    /**
     * Kept so onDestroy can unregister the same handler instance from EventManager.
     */
    private Handler mHandler;
    /**
     * Group being shown. While it is null, every request falls back to the hosting activity
     * intent's "id" extra. A group result with an "item" replaces it.
     */
    private JSONObject mHeaderObj;
    /**
     * Picks the request: 0 lists the group's posts with a header, 1 adds the user as fromId, 2
     * asks for replied posts with the user as replierId, and 3 asks for replied posts with no user
     * id.
     */
    private int mTabType = 0;
    private ContentAdapter mAdapter;
    /**
     * Page last requested. A refresh resets it to 1, load-more increments it, and a failed
     * load-more decrements it again.
     */
    private int mPageNo = 1;
    /**
     * True while a load-more request is outstanding. It tells taskFinished to append the page
     * instead of replacing the list.
     */
    private boolean mIsReadMore = false;
    /**
     * When true, the next group result only updates the header and skips the list refresh. Login
     * changes and favorite toggles set it, and handling that group result clears it.
     */
    private boolean mIsChangeLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent into the inherited mMainLayout here in onCreate,
        // so the list exists before any request result can arrive.
        mMainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_hobbygrouplist, null);
        // This runs during onCreate, so mTabType and mHeaderObj must already be set. It also
        // issues the first network request.
        initListView();
        // This registration is paired with removeHandlerListenner in onDestroy. Without that
        // removal EventManager would keep calling into a destroyed fragment.
        EventManager.getInstance().setHandlerListenner(
                mHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Object[] obs = (Object[]) msg.obj;
                        // Messages whose obj is not an Object[] payload, or is null, are ignored
                        // before the what value is checked.
                        if (obs == null) {
                            return;
                        }
                        // A message with what 12 carries a post id in obs[0] and a new discussion
                        // count in obs[1]. The matching row is updated in place and the list is
                        // redrawn, with no reload from the server.
                        if (msg.what == 12) {// 评论数量变化
                            if (mDataArr == null || mDataArr.length() == 0) {
                                return;
                            }
                            for (int i = 0; i < mDataArr.length(); i++) {
                                JSONObject obj = mDataArr.optJSONObject(i);
                                if (obj == null) {
                                    continue;
                                }
                                // Ids compare case-insensitively, and only the first matching row
                                // changes because the loop breaks after it. obs[0] must be a
                                // String, or the cast throws.
                                if (obj.optString("id").equalsIgnoreCase(
                                        (String) obs[0])) {
                                    try {
                                        obj.put("discussionNum", obs[1]);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Affects header creation and the first load only when called before onCreate. Later calls
     * still change which request the refresh and load-more listeners send.
     */
    public void setTabType(int type) {
        this.mTabType = type;
    }

    /**
     * Lets the host supply the group up front, so requests use its "id" instead of the intent
     * extra. The header views are filled only when a group result reaches taskFinished.
     */
    public void setGetDataObj(JSONObject obj) {
        mHeaderObj = obj;
    }

    /**
     * Builds the 105dp group header for tab 0 and wires the bottom publish bar. The header's
     * children start hidden, so the row keeps its height but shows nothing until setHeaderData
     * runs.
     */
    private void initHeaderView() {
        mHeaderView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.fragment_hobbygrouplist_header, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 105.0f)));
        setHeaderVisible(View.GONE);
        // The header must be added before setAdapter, which initListView calls after this method
        // returns. Older ListView versions reject headers added once an adapter is set.
        mListView.addHeaderView(mHeaderView);

        // Only tab 0 reaches this call, which shows the publish bar and gives it its click
        // handler.
        mMainLayout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        mMainLayout.findViewById(R.id.bottom).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Guests are sent to the login screen with a slide-up animation instead of
                        // being allowed to publish.
                        if (!DataLoader.getInstance().isLogin()) {
                            startActivity(new Intent(mActivity,
                                    LoginActivity.class));
                            mActivity.overridePendingTransition(
                                    R.anim.push_bottom_in,
                                    R.anim.push_bottom_out);
                            return;
                        }

                        String usetId = DataLoader.getInstance()
                                .getUsetInfoKey("id");
                        // Once this user id has the protocol flag stored locally, publishing opens
                        // directly. Otherwise DataLoader's agreement state decides between
                        // publishing and showing the protocol.
                        if (SharedPreferenceHandler
                                .getPublishProtocolPost(mActivity, usetId)) {
                            Intent intent = new Intent(mActivity,
                                    PublishActivity.class);
                            if (mHeaderObj == null) {
                                intent.putExtra("hobbyGroupId", mActivity
                                        .getIntent().getStringExtra("id"));
                            } else {
                                intent.putExtra("hobbyGroupId",
                                        mHeaderObj.optString("id"));
                            }
                            intent.putExtra("resouceType", 9);
                            // Request 10013 makes onActivityResult reload the list from page 1
                            // after a post is published.
                            startActivityForResult(intent, 10013);
                        } else {
                            // 未同意规约
                            if (DataLoader.getInstance().isPostAgree()) {// 已读过规约
                                // The agreement is already known to DataLoader, so the local flag
                                // is saved for this user and later taps skip this branch.
                                SharedPreferenceHandler
                                        .savePublishProtocol(mActivity, usetId);
                                Intent intent = new Intent(mActivity,
                                        PublishActivity.class);
                                if (mHeaderObj == null) {
                                    intent.putExtra("hobbyGroupId", mActivity
                                            .getIntent().getStringExtra("id"));
                                } else {
                                    intent.putExtra("hobbyGroupId",
                                            mHeaderObj.optString("id"));
                                }
                                intent.putExtra("resouceType", 9);
                                startActivityForResult(intent, 10013);
                            } else {
                                // Otherwise the protocol screen opens with request 10015. If it
                                // returns RESULT_OK, onActivityResult opens the publisher itself.
                                Intent intent = new Intent(mActivity,
                                        PublishProtocolActivity.class);
                                intent.putExtra("protocol", 112);
                                startActivityForResult(intent, 10015);
                            }
                        }
                    }
                });
    }

    /**
     * Changes only the header's children, not the header row itself, so GONE leaves an empty 105dp
     * row in the list. It does nothing when no header exists, as on tabs 1 to 3.
     */
    private void setHeaderVisible(int visible) {
        if (mHeaderView == null) {
            return;
        }
        int count = mHeaderView.getChildCount();
        for (int i = 0; i < count; i++) {
            mHeaderView.getChildAt(i).setVisibility(visible);
        }
    }

    /**
     * Fills the header from mHeaderObj. taskFinished calls it after every group result, including
     * the fetches that follow a login change or a favorite toggle, so it must be safe to run
     * repeatedly.
     */
    private void setHeaderData() {
        if (mHeaderObj == null || mHeaderView == null) {
            return;
        }
        setHeaderVisible(View.VISIBLE);
        ImageLoader
                .getInstance()
                .displayImage(
                        mHeaderObj.optString("image"),
                        ((ImageView) mHeaderView.findViewById(R.id.imageview)),
                        ImageLoaderConfigs.displayImageOptionsPreRound);
        ((TextView) mHeaderView.findViewById(R.id.textview_name))
                .setText(mHeaderObj.optString("name"));
        // The title is set only when the host is a HobbyGroupListActivity. Under any other host
        // the cast fails, the exception is swallowed and the header still fills.
        try {
            ((HobbyGroupListActivity) mActivity).setTopTitle(mHeaderObj
                    .optString("name"));
        } catch (Exception ex) {

        }
        // The "applicants" value is inserted as a string into the hobbygroup_count format, so a
        // missing field gives an empty string, not a number.
        try {
            ((TextView) mHeaderView.findViewById(R.id.textview_count))
                    .setText(String.format(mActivity.getResources().getString(
                            R.string.hobbygroup_count),
                            mHeaderObj.optString("applicants")));
        } catch (Exception ex) {

        }
        try {
            // A favoriteStatus of "0" shows the cancel label. Any other value, including a missing
            // field, shows the follow label. The click handler below uses the same test, so label
            // and request stay in step.
            if (mHeaderObj.has("favoriteStatus")
                    && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase(
                            "0")) {
                ((TextView) mHeaderView.findViewById(R.id.textview_attention))
                        .setText(mActivity.getResources().getString(
                                R.string.hobbygroup_attention_cancle));
            } else {
                ((TextView) mHeaderView.findViewById(R.id.textview_attention))
                        .setText(mActivity.getResources().getString(
                                R.string.hobbygroup_attention));
            }
        } catch (Exception ex) {

        }
        // The listener is set again on each header refresh and replaces the earlier one. It
        // therefore always reads the current mHeaderObj.
        mHeaderView.findViewById(R.id.textview_attention).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!DataLoader.getInstance().isLogin()) {
                            startActivity(new Intent(mActivity,
                                    LoginActivity.class));
                            mActivity.overridePendingTransition(
                                    R.anim.push_bottom_in,
                                    R.anim.push_bottom_out);
                            return;
                        }
                        // The dialog shown here closes only when the FavoriteApply result fails or
                        // the group fetch it triggers finishes. A successful FavoriteApply result
                        // starts another request without dismissing it.
                        showDialogCustom();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("resourceType", "8");
                        map.put("resourceIds", mHeaderObj.optString("id"));
                        // Sends statuses 1 when favoriteStatus is "0" and 0 otherwise. For
                        // example, "0" sends 1, and "1" or a missing status sends 0.
                        if (mHeaderObj.has("favoriteStatus")
                                && mHeaderObj.optString("favoriteStatus")
                                        .equalsIgnoreCase("0")) {
                            map.put("statuses", 1);
                        } else {
                            map.put("statuses", 0);
                        }
                        DataLoader
                                .getInstance()
                                .startTaskForResult(
                                        TaskType.TaskOrMethod_FavoriteApply,
                                        map, NewHobbyGroupListFragment.this);
                    }
                });
    }

    /**
     * Finds the list, adds the header on tab 0, installs an adapter that reads mDataArr live, and
     * attaches the refresh, load-more and click listeners. It ends by starting the first load.
     */
    private void initListView() {
        mListView = (PullToRefreshListView) mMainLayout
                .findViewById(R.id.pullto_listview);
        // Only tab 0 gets this fragment's header. The click-position offset further down depends
        // on this choice.
        if (mTabType == 0) {
            initHeaderView();
        }

        // The adapter holds no copy of the posts and reads mDataArr on each call. Replacing that
        // field and calling notifyDataSetChanged is enough to show new data.
        mAdapter = new ContentAdapter() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // Type 1, the three-image layout, is chosen when a post has at least three images: 3
            // or 5 images give 1, and 2 images give 0. A missing or non-array "images" gives 0.
            @Override
            public int getItemViewType(int position) {
                if (mDataArr == null || mDataArr.length() == 0) {
                    return 0;
                }
                JSONObject obj = mDataArr.optJSONObject(position);
                if (obj != null && obj.has("images")) {
                    JSONArray arr = obj.optJSONArray("images");
                    if (arr != null && arr.length() >= 3) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }

            // Returns the post's "images" array, or null. Type 0 rows use its length and first
            // entry, and type 1 rows use its first three entries.
            public JSONArray getImgs(int position) {
                if (mDataArr == null || mDataArr.length() == 0) {
                    return null;
                }
                JSONObject obj = mDataArr.optJSONObject(position);
                if (obj != null && obj.has("images")) {
                    return obj.optJSONArray("images");
                } else {
                    return null;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder1 holder = null;
                ViewHolder3 holder3 = null;
                View currentView = null;
                // The type decides which holder class a recycled row's tag holds. Because
                // getViewTypeCount reports 2, ListView hands back a convertView of the same type,
                // so the tag cast matches.
                final int type = this.getItemViewType(position);
                if (convertView == null) {
                    switch (type) {
                    case 0:
                        currentView = View.inflate(mActivity,
                                R.layout.listcell_post, null);
                        currentView.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        holder = new ViewHolder1();

                        holder.convertView = currentView;
                        currentView.setTag(holder);
                        break;
                    case 1:
                        currentView = View.inflate(mActivity,
                                R.layout.itemcell_new_postlis_3t, null);
                        currentView.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        holder3 = new ViewHolder3();
                        holder3.convertView = currentView;
                        currentView.setTag(holder3);
                        break;
                    }
                } else {
                    currentView = convertView;
                    switch (type) {
                    case 0:
                        holder = (ViewHolder1) convertView.getTag();
                        break;
                    case 1:
                        holder3 = (ViewHolder3) convertView.getTag();
                        break;
                    }
                }
                // Positions here are data indices, since ListView removes header rows before
                // calling the adapter. mDataArr is non-null whenever getCount is above 0.
                JSONObject obj = mDataArr.optJSONObject(position);
                String content = obj.optString("name");
                final JSONArray imgs = getImgs(position);
                // Both layouts show a date from createDate, and the clickAmount and discussionNum
                // counts through Utils.getChangeCount, each defaulting to 0. Type 0 also shows
                // "digest" when the post has one and "intro" otherwise, converted by EmojiUtils.
                switch (type) {
                case 0:
                    // With no images the count badge is hidden and an empty URL is passed to the
                    // row's image view with the background options.
                    if (imgs == null || imgs.length() == 0) {// 没有图片
                        holder.convertView.findViewById(R.id.textview_imagecount)
                                .setVisibility(View.GONE);

                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        "",
                                        ((ImageView) holder.convertView
                                                .findViewById(R.id.imageview)),
                                        ImageLoaderConfigs.displayImageOptionsBg);
                    } else {
                        // With images the badge shows the count, for example 2 images give "2",
                        // and the first image's "path" is loaded into the row's image view.
                        holder.convertView.findViewById(R.id.textview_imagecount)
                                .setVisibility(View.VISIBLE);
                        ((TextView) holder.convertView
                                .findViewById(R.id.textview_imagecount))
                                .setText(imgs.length() + "");
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        imgs.optJSONObject(0)
                                                .optString("path"),
                                        ((ImageView) holder.convertView
                                                .findViewById(R.id.imageview)),
                                        ImageLoaderConfigs.displayImageOptionsBg);
                    }
                    // A non-empty "sequence" shows the flag view and, in this layout only, puts
                    // the retract string in front of the title. An empty or missing value hides
                    // the flag.
                    if (obj.has("sequence")
                            && !Utils.isTextEmpty(obj.optString("sequence"))) {
                        // 有红旗
                        holder.convertView.findViewById(R.id.view_hongqi)
                                .setVisibility(View.VISIBLE);
                        content = mActivity.getResources().getString(
                                R.string.retract)
                                + content;
                    } else {
                        holder.convertView.findViewById(R.id.view_hongqi)
                                .setVisibility(View.GONE);
                    }
                    ((TextView) holder.convertView
                            .findViewById(R.id.textview_title)).setText(content);
                    ((EmojiTextView) holder.convertView
                            .findViewById(R.id.textview_desc))
                            .setEmojiText(EmojiUtils.convertToTag(obj
                                    .optString(obj.has("digest") ? "digest"
                                            : "intro")));
                    ((TextView) holder.convertView
                            .findViewById(R.id.textview_date)).setText(Utils
                            .friendlyTime(mActivity,
                                    obj.optLong("createDate")));
                    ((TextView) holder.convertView
                            .findViewById(R.id.textview_readcount))
                            .setText(Utils.getChangeCount(obj.optInt(
                                    "clickAmount", 0)));
                    ((TextView) holder.convertView
                            .findViewById(R.id.textview_commentcount))
                            .setText(Utils.getChangeCount(obj.optInt(
                                    "discussionNum", 0)));
                    break;
                case 1:
                    // Type 1 rows show the same flag for a non-empty "sequence" but leave the
                    // title without the retract prefix.
                    if (obj.has("sequence")
                            && !Utils.isTextEmpty(obj.optString("sequence"))) {
                        // 有红旗
                        holder3.convertView.findViewById(R.id.view_hongqi)
                                .setVisibility(View.VISIBLE);

                    } else {
                        holder3.convertView.findViewById(R.id.view_hongqi)
                                .setVisibility(View.GONE);
                    }
                    ((TextView) holder3.convertView.findViewById(R.id.tv_title))
                            .setText(content);
                    ((TextView) holder3.convertView
                            .findViewById(R.id.textview_date)).setText(Utils
                            .friendlyTime(mActivity,
                                    obj.optLong("createDate")));
                    ((TextView) holder3.convertView
                            .findViewById(R.id.textview_readcount))
                            .setText(Utils.getChangeCount(obj.optInt(
                                    "clickAmount", 0)));
                    ((TextView) holder3.convertView
                            .findViewById(R.id.textview_commentcount))
                            .setText(Utils.getChangeCount(obj.optInt(
                                    "discussionNum", 0)));

                    // Type 1 is chosen only for three or more images, so indexes 0 to 2 exist. A
                    // non-object entry makes optJSONObject return null, and the catch swallows the
                    // resulting exception. Images past the third are not shown.
                    try {
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        imgs.optJSONObject(0)
                                                .optString("path"),
                                        ((ImageView) holder3.convertView
                                                .findViewById(R.id.img_1)),
                                        ImageLoaderConfigs.displayImageOptionsBg);
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        imgs.optJSONObject(1)
                                                .optString("path"),
                                        ((ImageView) holder3.convertView
                                                .findViewById(R.id.img_2)),
                                        ImageLoaderConfigs.displayImageOptionsBg);
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        imgs.optJSONObject(2)
                                                .optString("path"),
                                        ((ImageView) holder3.convertView
                                                .findViewById(R.id.img_3)),
                                        ImageLoaderConfigs.displayImageOptionsBg);
                    } catch (Exception ex) {

                    }

                    break;
                }
                return currentView;
            }

            @Override
            public int getCount() {
                if (mDataArr == null || mDataArr.length() <= 0) {
                    return 0;
                }
                return mDataArr.length();
            }
        };
        mListView.setAdapter(mAdapter);
        // A pull always reloads page 1. taskFinished replaces the list rather than appending
        // because mIsReadMore is not set here.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPageNo = 1;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("pageNo", mPageNo);
                map.put("pageSize", PageSize);
                // Tabs 0 and 1 use the list-posts task, and tab 1 adds fromId. Tabs 2 and 3 use
                // the replied-posts task, and tab 2 adds replierId while tab 3 sends no user id.
                switch (mTabType) {// 0=最新帖子1=我的帖子2=我回复的帖子
                case 0:
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupListPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                case 1:// 我的帖子
                    // Tab 1 needs a logged-in user. With none, no request is sent, the spinner is
                    // closed after 500 ms, and a non-cancelable dialog offers the login screen or
                    // Cancel.
                    if (!DataLoader.getInstance().isLogin()) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.complete();
                            }
                        }, 500);
                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setMessage(
                                        mActivity.getResources().getString(
                                                R.string.login_notify))
                                .setPositiveButton(
                                        mActivity.getResources().getString(
                                                R.string.confirm),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                startActivity(new Intent(
                                                        mActivity,
                                                        LoginActivity.class));
                                                mActivity
                                                        .overridePendingTransition(
                                                                R.anim.push_bottom_in,
                                                                R.anim.push_bottom_out);
                                            }
                                        })
                                .setNegativeButton(
                                        mActivity.getResources().getString(
                                                R.string.cancel), null).show();
                        return;
                    }
                    // fromId is the logged-in user's id from DataLoader, so tab 1 lists only this
                    // user's posts in the group.
                    map.put("fromId", DataLoader.getInstance()
                            .getHeaderUsetId());
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupListPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                case 2:// 我回复的帖子
                    // Tab 2 handles a missing login the same way: the spinner closes after 500 ms
                    // and the dialog offers login instead of sending a request.
                    if (!DataLoader.getInstance().isLogin()) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.complete();
                            }
                        }, 500);
                        new AlertDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setMessage(
                                        mActivity.getResources().getString(
                                                R.string.login_notify))
                                .setPositiveButton(
                                        mActivity.getResources().getString(
                                                R.string.confirm),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                startActivity(new Intent(
                                                        mActivity,
                                                        LoginActivity.class));
                                                mActivity
                                                        .overridePendingTransition(
                                                                R.anim.push_bottom_in,
                                                                R.anim.push_bottom_out);
                                            }
                                        })
                                .setNegativeButton(
                                        mActivity.getResources().getString(
                                                R.string.cancel), null).show();
                        return;
                    }
                    // replierId restricts the replied-posts task to posts this user replied to.
                    map.put("replierId", DataLoader.getInstance()
                            .getHeaderUsetId());
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupRepliedPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                // Tab 3 needs no login and sends only the group id and paging to the replied-posts
                // task.
                case 3:
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupRepliedPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                }
            }
        });
        // Load-more starts disabled. taskFinished turns it on only when a page returns more than
        // 10 items.
        mListView.setRemoreable(false);
        // Asks for the next page and sets mIsReadMore so the result is appended. If the request
        // fails, taskFinished undoes both. Unlike refresh there is no login check, so tabs 1 and 2
        // send whatever getHeaderUsetId returns.
        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {

            @Override
            public void onRemore() {
                mPageNo++;
                mIsReadMore = true;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("pageNo", mPageNo);
                map.put("pageSize", PageSize);
                switch (mTabType) {// 0=最新帖子1=我的帖子2=我回复的帖子
                case 0:
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupListPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                case 1:// 我的帖子
                    map.put("fromId", DataLoader.getInstance()
                            .getHeaderUsetId());
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupListPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                case 2:// 我回复的帖子
                    map.put("replierId", DataLoader.getInstance()
                            .getHeaderUsetId());
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupRepliedPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                case 3:
                    if (mHeaderObj == null) {
                        map.put("hobbyGroupId", mActivity.getIntent()
                                .getStringExtra("id"));
                    } else {
                        map.put("hobbyGroupId", mHeaderObj.optString("id"));
                    }
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_HobbygroupRepliedPosts, map,
                            NewHobbyGroupListFragment.this);
                    break;
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mDataArr == null || mDataArr.length() == 0) {
                    return;
                }
                // Click positions count the list's leading rows, so 2 is subtracted when this
                // fragment's header exists (tab 0) and 1 otherwise. For example, position 3 on tab
                // 0 opens mDataArr index 1, and an out-of-range index gives null and is ignored.
                JSONObject obj = mDataArr.optJSONObject(position
                        - (mTabType == 0 ? 2 : 1));
                if (obj == null) {
                    return;
                }
                Intent intent = new Intent(mActivity,
                        PostDetailsActivity.class);
                // Opens the post by id with the same resouceType value, 9, that the publish screen
                // receives.
                intent.putExtra("id", obj.optString("id"));
                intent.putExtra("resouceType", 9);
                startActivity(intent);
                try {
                    // The read count is raised in the local JSON only, for example 41 becomes 42.
                    // The row is redrawn 800 ms later, without a server reload.
                    obj.put("clickAmount", obj.optInt("clickAmount", 0) + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, 800);
            }
        });
        // Tabs 1 to 3 refresh at once. Tab 0 first fetches the group behind a progress dialog, and
        // mIsChangeLogin is false at this point, so that result fills the header and then starts
        // the refresh.
        if (mTabType != 0) {
            mListView.startRefresh();
        } else {
            showDialogCustom();
            HashMap<String, Object> map = new HashMap<String, Object>();// 1.
                                                                        // hobbyGroupId
                                                                        // -
                                                                        // 圈子id
            if (mHeaderObj == null) {
                map.put("hobbyGroupId",
                        mActivity.getIntent().getStringExtra("id"));
            } else {
                map.put("hobbyGroupId", mHeaderObj.optString("id"));
            }
            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, this);
        }
    }

    /**
     * Holders keep only the row view, and each bind looks children up with findViewById. Two
     * holder classes exist so a recycled row's tag cast matches its view type.
     */
    class ViewHolder1 {
        View convertView;
    }

    class ViewHolder3 {
        View convertView;
    }

    /**
     * On "LoginStateChange" the group is fetched again so header fields such as favoriteStatus
     * update. mIsChangeLogin is set so the post list is not reloaded. On tabs without a header,
     * setHeaderData has nothing to fill.
     */
    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsChangeLogin = true;
            showDialogCustom();
            HashMap<String, Object> map = new HashMap<String, Object>();// 1.
                                                                        // hobbyGroupId
                                                                        // -
                                                                        // 圈子id
            if (mHeaderObj == null) {
                map.put("hobbyGroupId",
                        mActivity.getIntent().getStringExtra("id"));
            } else {
                map.put("hobbyGroupId", mHeaderObj.optString("id"));
            }

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Request 10013 returns from the publisher and 10015 from the
        // protocol screen.
        if (resultCode == Activity.RESULT_OK && resultCode != 0) {
            switch (requestCode) {
            // After a post is published, stackFromBottom is switched on and then off, so it ends
            // false, and the list reloads from page 1.
            case 10013:
                if (mListView != null) {
                    if (!mListView.isStackFromBottom()) {
                        mListView.setStackFromBottom(true);
                    }
                    mListView.setStackFromBottom(false);
                    mListView.startRefresh();
                }
                break;
            case 10015:
                // With the protocol accepted, the publisher opens for the same group as from the
                // bottom bar. It uses request 10013, so a successful post later refreshes the
                // list.
                Intent intent = new Intent(mActivity, PublishActivity.class);
                if (mHeaderObj == null) {
                    intent.putExtra("hobbyGroupId",
                            mActivity.getIntent().getStringExtra("id"));
                } else {
                    intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
                }
                intent.putExtra("resouceType", 9);
                startActivityForResult(intent, 10013);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in onCreate, so EventManager stops calling into this
        // fragment after it is destroyed.
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
        super.taskFinished(taskType, result, isHistory);
        if (mListView != null) {
            mListView.complete();
        }
        // A failed load-more gives its page back: the next pull replaces the list, and the next
        // load-more asks for the same page again.
        if ((result == null || result instanceof Error) && mIsReadMore
                && (taskType == TaskType.TaskOrMethod_HobbygroupListPosts
                        || taskType == TaskType.TaskOrMethod_HobbygroupRepliedPosts)) {
            mIsReadMore = false;
            mPageNo--;
        }
        // A null result only dismisses the dialog; the list and header keep their current data.
        if (result == null) {
            removeDialogCustom();
            return;
        }
        // An Error result dismisses the dialog and toasts its message. Any exception while showing
        // the toast is ignored.
        if (result instanceof Error) {
            removeDialogCustom();
            try {
                Toast.makeText(mActivity, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
            return;
        }
        switch (taskType) {
        // Replaces mHeaderObj with "item" when present and otherwise keeps the old group. It
        // redraws the header, then either clears mIsChangeLogin or starts the list refresh; that
        // refresh is what follows the initial tab 0 load.
        case TaskOrMethod_HobbygroupGetHobbyGroup:
            removeDialogCustom();
            if (result instanceof JSONObject
                    && ((JSONObject) result).has("item")) {
                mHeaderObj = ((JSONObject) result).optJSONObject("item");
            }
            setHeaderData();
            if (mIsChangeLogin) {
                mIsChangeLogin = false;
            } else {
                mListView.startRefresh();
            }
            break;
        case TaskOrMethod_HobbygroupListPosts:
            if (result instanceof JSONObject
                    && ((JSONObject) result).has("items")) {
                JSONArray arr = ((JSONObject) result).optJSONArray("items");
                // More than 10 items turn load-more on, so 10 items leave it off and 11 turn it
                // on. A null array also turns it off.
                if (arr == null || arr.length() <= 10) {
                    mListView.setRemoreable(false);
                } else {
                    mListView.setRemoreable(true);
                }
                // Emoji in the page are converted before it is stored, so rows bind the converted
                // text.
                EmojiUtils.replaceEmojiIntro(arr);
                // A load-more page is joined onto mDataArr and clears the flag. Otherwise the page
                // replaces the list, which is what a refresh on page 1 needs.
                if (mIsReadMore) {
                    mIsReadMore = false;
                    mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr,
                            arr);
                } else {
                    mDataArr = arr;
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            break;
        // Handled like list posts, except that a result without "items" also turns load-more off.
        case TaskOrMethod_HobbygroupRepliedPosts:
            if (result instanceof JSONObject
                    && ((JSONObject) result).has("items")) {
                JSONArray arr = ((JSONObject) result).optJSONArray("items");
                if (arr == null || arr.length() <= 10) {
                    mListView.setRemoreable(false);
                } else {
                    mListView.setRemoreable(true);
                }
                EmojiUtils.replaceEmojiIntro(arr);
                if (mIsReadMore) {
                    mIsReadMore = false;
                    mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr,
                            arr);
                } else {
                    mDataArr = arr;
                }
            } else {
                mListView.setRemoreable(false);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            break;
        case TaskOrMethod_FavoriteApply:
            // After a follow change, the group is fetched again with mIsChangeLogin set, so only
            // the header updates. That fetch's result also closes the dialog shown by the click.
            mIsChangeLogin = true;
            HashMap<String, Object> map = new HashMap<String, Object>();// 1.
                                                                        // hobbyGroupId
                                                                        // -
                                                                        // 圈子id
            map.put("hobbyGroupId", mHeaderObj.optString("id"));

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, this);
            break;
        }
    }
}
