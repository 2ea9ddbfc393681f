/*
 * Shows another user's profile page for the user id in the "id" extra. loadUserData sends
 * UserGetUser, and taskFinished stores the reply in mUserInfo. initView then fills the fields,
 * builds the album grid and chooses the friend buttons. When the profile's item has imagesVisible
 * set, a UserGetPhoto request follows, and up to four photos fill the grid. Add, follow and delete
 * all send UserApply. The mIsAddFriend and mIsDeleteFriend flags tell taskFinished which action a
 * reply belongs to, and any other reply counts as a follow toggle and reloads the profile.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The whole UserGetUser reply. Profile fields sit under "item", while "isFriend" and
     * "favoriteStatus" are read from the top level. It is set to null after a friend is deleted.
     */
    private JSONObject mUserInfo;
    /**
     * Holds at most four photos; it stays null until a non-empty photo list arrives, and the grid
     * shows no cells while it is null.
     */
    private JSONArray mAlbumArr;
    private GridView mAlbumGridView;
    private ContentAdapter mAlbumAdapter;
    
    /**
     * The three button actions share the UserApply task type. These flags are set before a request
     * and cleared when its reply is handled, which is how taskFinished tells the replies apart.
     */
    private boolean mIsAddFriend= false;
    private boolean mIsDeleteFriend = false;
    
    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate registered with
     * EventManager.
     */
    private Handler mHandler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_personl_page );
        // The profile request starts before the handler is registered; both use the same "id"
        // extra that the buttons later send.
        loadUserData(getIntent().getStringExtra("id"));
        
        EventManager.getInstance().setHandlerListenner( mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage( msg );
                switch(msg.what){
                   
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeHandlerListenner( mHandler );
    }
    
    /**
     * Also called after a follow toggle, to refresh the page from the server.
     */
    public void loadUserData(String userId){
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap< String, Object >();
        params.put("otherUserId", userId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, params, this);
    }
    
    /**
     * Returns early when there is no reply or no "item". It runs on every UserGetUser reply, so a
     * reload rebuilds the adapter and resets the buttons.
     */
    protected void initView(){
        if(mUserInfo ==null)
            return;
        JSONObject item = mUserInfo.optJSONObject( "item" );
        if(item ==null)
            return;
        
        setTitleText(String.format(getString(R.string.personal_page_title), item.optString("nickName")));
        ImageLoader.getInstance().displayImage(item.optString("headImage"), (ImageView)findViewById(R.id.user_avator), ImageLoaderConfigs.displayImageOptionsRound);
        ((TextView)findViewById(R.id.user_name)).setText(item.optString("nickName"));
        // An xb value of "0" shows the woman icon. Any other value shows the man icon, including a
        // missing one, because optString then returns "".
        if(item.optString("xb").equalsIgnoreCase( "0" ))
            findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_woman));
        else
            findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_man));
        //荣誉称号
        ((TextView)findViewById(R.id.user_honoraryTitle)).setText(item.optString("honoraryTitle"));
        //籍贯
        if(item.optInt("userType") == 1){
            // The area row is shown only for userType 1; otherwise it keeps the visibility set in
            // the layout.
            findViewById(R.id.group_user_area).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.user_address)).setText(item.optString("lydqm"));
        }
        
        //用户签名
        if(Utils.isTextEmpty(item.optString("selfIntroduction"))){
            ((TextView)findViewById(R.id.user_signature)).setText(getResources().getString(R.string.selfIntroduction_no));
        }else{
            ((TextView)findViewById(R.id.user_signature)).setText(item.optString("selfIntroduction"));
        }
        
        //电话
        if(item.optBoolean("phoneVisible")){
            // The phone and class rows appear only when the matching visible flag is true; the
            // email row always shows, with a placeholder text when its flag is false.
            findViewById(R.id.group_user_phone).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.user_phone)).setText(item.optString("phone"));
        }
        //班级
        if(item.optBoolean("classVisible")){
            findViewById(R.id.group_user_class).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.user_class)).setText(item.optString("bjmc"));
        }
        //邮箱
        ((TextView)findViewById(R.id.user_email)).setText(item.optBoolean("emailVisible") ? item.optString("email") : getResources().getString(R.string.personal_page_null));
        
        //相册
        mAlbumGridView =  ((GridView)findViewById(R.id.photo_album)); 
        // The grid itself is disabled, and the album is opened through the listener on
        // photo_album_layout instead.
        mAlbumGridView.setEnabled(false);
        
        // Four square cells share the screen width left after 140 dp. For example, if dipToPixels
        // gives 420 px on a 1080 px wide screen, each cell is (1080 - 420) / 4 = 165 px.
        final int iconWidth = (getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(this, 140 ))/4;
        mAlbumGridView = ((GridView)findViewById(R.id.photo_album)); 
        mAlbumGridView.setAdapter(mAlbumAdapter = new ContentAdapter(){

            @Override
            public int getCount() {
                return mAlbumArr == null ? 0 : mAlbumArr.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if ( view == null ) {
                    view = View.inflate( PersonPageActivity.this, R.layout.listcell_index_album, null );
                }

                ImageView imgView = (ImageView) view.findViewById(R.id.image);
                ViewGroup.LayoutParams lp = imgView.getLayoutParams();
                // Each cell's image is forced to an iconWidth square by editing its layout params
                // in place.
                lp.width = iconWidth;
                lp.height = iconWidth;
                
                // mAlbumArr is not null here, because getCount returns 0 while it is null.
                JSONObject item = mAlbumArr.optJSONObject( position );
                if ( item != null ) {
                    ImageLoader.getInstance().displayImage(item.optString("path"), imgView,
                            ImageLoaderConfigs.displayImageOptionsBg);
                }
                return view;
            }

        });
        
        // isFriend is read from the top-level reply. A friend gets the send and delete buttons.
        // Anyone else gets the add button, plus the follow button only when item.attentionable is
        // true.
        if(mUserInfo.optBoolean("isFriend")){
            findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
            findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
            findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btn_add_friend).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_send_msg).setVisibility(View.GONE);
            findViewById(R.id.btn_delete_friend).setVisibility(View.GONE);
            if(item.optBoolean("attentionable")){
                findViewById(R.id.btn_atten_friend).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
            }
        }
        
        // A favoriteStatus of "0" labels the follow button as cancel, and any other or missing
        // value shows follow. The click handler sends the opposite status, which makes the button
        // a toggle.
        if(mUserInfo.has("favoriteStatus") && mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0") ){
            ((TextView)findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_cancel_atten));
        }else{
            ((TextView)findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_atten_friend));
        }
        
        // The album row is one cell high, so the four photos fit in a single row.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.photo_album_layout).getLayoutParams();
        lp.height = iconWidth;
        findViewById(R.id.photo_album_layout).setLayoutParams(lp);
        findViewById(R.id.photo_album_layout).setOnClickListener(this);
        findViewById(R.id.btn_add_friend).setOnClickListener(this);
        findViewById(R.id.btn_atten_friend).setOnClickListener(this);
        findViewById(R.id.btn_send_msg).setOnClickListener(this);
        findViewById(R.id.btn_delete_friend).setOnClickListener(this);
    }

    public void onRightBtnClick(View v) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photo_album_layout:
            // Opens the full album for this user, with its delete button hidden.
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("friendId", getIntent().getStringExtra("id"));
            intent.putExtra( "isDeleteOp", false );//是否显示删除按钮
            startActivity(intent);
            break; 
        case R.id.btn_add_friend:
            if(mUserInfo !=null){
                // The flag marks the coming UserApply reply as an add, which taskFinished handles
                // by showing approval or success.
                mIsAddFriend = true;
                showDialogCustom(1001);
                HashMap<String, Object> params = new HashMap< String, Object >();
                params.put("toUserIds", getIntent().getStringExtra("id"));
                params.put("status", "2");//状态 2 添加好友
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
            }
            break;
        // Following sets no flag, so its reply falls through to the reload branch in taskFinished.
        case R.id.btn_atten_friend:
            if(mUserInfo !=null){
                showDialogCustom(1001);
                HashMap<String, Object> params = new HashMap< String, Object >();
                params.put("toUserIds", getIntent().getStringExtra("id"));
                params.put("status", (mUserInfo.has("favoriteStatus") && mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0")) ? "1" :"0" );
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
            }
            break;
        case R.id.btn_send_msg:
            // Hands the profile's item, as text, to FeedbackActivity under "data".
            if(mUserInfo !=null && mUserInfo.length()>0){
                intent = new Intent(this, FeedbackActivity.class);
                intent.putExtra("data", mUserInfo.optJSONObject("item").toString());
                startActivity(intent); 
            }
            break;
        case R.id.btn_delete_friend:
            if(mUserInfo !=null){
                // The delete request is sent only from the confirm button; cancel just dismisses
                // the dialog.
                new AlertDialog.Builder(this).setMessage(String.format(getResources().getString(R.string.personal_page_delete_friend_dialog), mUserInfo.optJSONObject("item").optString("nickName"))).setPositiveButton( R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        showDialogCustom(1001);
                        mIsDeleteFriend = true;
                        HashMap<String, Object> params = new HashMap< String, Object >();
                        params.put("toUserIds", getIntent().getStringExtra("id"));
                        params.put("status", "3");//状态 3 删除好友
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, PersonPageActivity.this);
                    }
                } ).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        dialog.dismiss();
                    }
                } ).show();
            }
            break;
        }

    }
    
    @Override
    public void taskFinished(TaskType task, Object result, boolean isHittedCache) {
        // A null result returns once the dialog is gone, and an Error result only shows its
        // message.
        super.taskFinished(task, result, isHittedCache);
        removeDialogCustom();
        if(result==null)
            return;
        if(result instanceof Error)
            Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
        else{
            switch(task){
                // After initView, a reply without "item" hides the album section. Otherwise photos
                // are requested only when imagesVisible is present and true.
                case TaskOrMethod_UserGetUser:
                if(result instanceof JSONObject){
                    mUserInfo = (JSONObject) result;
                    initView();
                    if(mUserInfo ==null  || !mUserInfo.has("item")){
                        removeDialogCustom();
                        findViewById(R.id.group_album).setVisibility(View.GONE);
                        return;
                    }
                    if(mUserInfo.optJSONObject("item").has("imagesVisible") && mUserInfo.optJSONObject( "item" ).optBoolean("imagesVisible")){
                        findViewById(R.id.group_album).setVisibility(View.VISIBLE);
                        HashMap<String, Object> params = new HashMap< String, Object >();
                        params.put("otherId", getIntent().getStringExtra("id"));
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPhoto, params, this);
                    }
                }
                break;
                
            case TaskOrMethod_UserGetPhoto:
                if ( result instanceof JSONObject ) {
                    // Copies at most the first four photos; for example, 7 items keep indices 0 to
                    // 3. An empty or missing list leaves mAlbumArr unchanged, which is null on
                    // first load.
                    JSONArray items = ( (JSONObject) result ).optJSONArray( "items");
                    if ( items != null && items.length() > 0 ) {
                        mAlbumArr = new JSONArray();
                        for ( int i = 0; i < items.length() && i < 4; i++ ) {
                            mAlbumArr.put(items.optJSONObject(i));
                        }
                    }
                    // The adapter is refreshed whenever the reply is a JSONObject, even when no
                    // photos were copied.
                    if(mAlbumAdapter!=null)
                        mAlbumAdapter.notifyDataSetChanged();
                }
                break;
            case TaskOrMethod_UserApply:
                if(mIsAddFriend){
                    mIsAddFriend = false;
                    JSONObject item = (mUserInfo != null && mUserInfo.has("item")) ? mUserInfo.optJSONObject("item") : null;
                    // When needApproval is true, a pending message is shown and the buttons stay
                    // as they are. Otherwise the page switches straight to the friend layout with
                    // the send and delete buttons.
                    if(item!=null && item.has("needApproval") && item.optBoolean("needApproval", false)){
                        Toast.makeText(this,  getResources().getString(R.string.verification_friends_doing), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,  getResources().getString(R.string.verification_friends_success), Toast.LENGTH_SHORT).show();
                        findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
                        findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);                        
                    }
                }else if(mIsDeleteFriend){
                    mIsDeleteFriend = false;
                    // Clearing mUserInfo stops the buttons from acting on the deleted friend. The
                    // page then sends EventManager message 31 with argument 1 and closes itself.
                    mUserInfo = null;
                    Toast.makeText(this,  getResources().getString(R.string.personal_page_delete_friend_success), Toast.LENGTH_SHORT).show();
                    EventManager.getInstance().sendMessage( 31, 1 );  
                    finish();
                }else{
                    // This reply is from the follow toggle, so the profile is fetched again to
                    // refresh favoriteStatus and the button label.
                    loadUserData(getIntent().getStringExtra("id"));
                }
                break;
            }
        }
    }
}
