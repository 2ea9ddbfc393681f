/*
 * Main screen activity: builds a bottom tab bar from configured tab codes, swaps one fragment per
 * tab into a content container, and counts clicks on each tab so the counts can be saved on exit
 * and uploaded later. onCreate sets up the status bar tint, push registration, a login-expired
 * dialog, the tab data and the tab bar, then registers on the event bus and starts a five-second
 * timer. setupTabBarData fills tabBarItems and mFragment index by index, and setupTabBar's adapter
 * and listeners read both by position. Counts collect in columnClickObj, are saved by the exit
 * dialog, and are sent by the timer.
 */
package com.elmevia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.common.helper.PermissionsHelper;
import com.layout.qrcode.QRcodeCaptureActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.util.Utils;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset.FragmentPersonPage;
import com.zc.hsxy.phaset.TabBarView;
import com.zc.hsxy.phaset_unlinkage.FragmentHomepage;
import com.zc.hsxy.phaset_unlinkage.FragmentLife;
import com.zc.hsxy.phaset_unlinkage.FragmentSchoolmate;
import com.zc.hsxy.phaset_unlinkage.model.TabBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends FragmentActivity implements TaskListener {
    Handler mHandler;
    ProgressDialog mProgressDialog;
    TabBarView mTabBarView;
    /**
     * Top bar group, shown only while a Homepage or Hall channel tab is selected.
     */
    private FrameLayout mTobBarLayout;

    /*获取Fragment管理者*/
    protected FragmentManager mFragmentManager;
    /*开启一个事务*/
    protected FragmentTransaction mFragmentTransaction;
    /*定义一个Fragment数组,用来存放加载的Fragment*/
    protected Fragment[] mFragment;
    /*表示:默认情况下选择第0个Fragment*/
    int mCurrentTab = 0;
    /**
     * Previous selected position; a tab's click count grows only when the new position differs
     * from this one, so selecting the same tab again is not counted.
     */
    int mLastTab = 0; //上一个选中的

    /*当前显示的Fragment*/
    protected Fragment mCurrentFragment;

    /**
     * Parallel to mFragment: item i describes the tab whose fragment is mFragment[i]. The last
     * item is the tab that requires login.
     */
    private ArrayList<TabBarItem> tabBarItems = new ArrayList<>();
    /**
     * Positions whose replace transaction has already been added to the back stack; each position
     * is added at most once.
     */
    private ArrayList<Integer> mIdList = new ArrayList<>();

    /**
     * Parsed from the stored settings in setupTabBar; it keeps its earlier value, null at first,
     * if reading or parsing fails.
     */
    JSONObject settingObj;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These pair with the register call and the timer start in onCreate.
        EventBus.getDefault().unregister(this);
        // Stops a pending onFinish, so no upload starts with a destroyed activity as its listener.
        mCountDownTimer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check; the tint
        // manager below then paints the main tone colour behind the system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.color_main_tone));

        setContentView(R.layout.activity_newphase_homepage);
        mTobBarLayout = (FrameLayout) findViewById(R.id.group_topbar);

        /*推送统计*/
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // Push registration and the login-expired check run before the tab bar is built.
        checkPushId();
        initLoginStatu();

        setupTabBarData();

        // Registered after setupTabBarData, so events that arrive later find mTabBarView already
        // set.
        EventBus.getDefault().register(this);

        // Five seconds after start, onFinish uploads any click counts stored by an earlier
        // session.
        mCountDownTimer.start();
    }

    /************
     * 事件总线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage obj) {
        if (mTabBarView != null) {
            switch (obj.getType()) {
                case 2:
                    /**登录成功，切换到最后一个tab*/
                    mTabBarView.selectItem(tabBarItems.size() - 1, false);
                    break;

                case 3:
                    mTabBarView.selectItem(0, false);
                    break;
            }
        }
    }

    /**
     * Builds one TabBarItem and one fragment per entry of Configs.mTabCode. Example: code
     * "channel_3" at index 2 takes names[2], tab_life_nor and tab_life_pre, creates FragmentLife
     * and sets Configs.IsShowStoreChannel. The string array needs at least five names, and
     * Configs.mTabImgs, mTabImgsSeleted and mTabNames must be at least as long as mTabCode,
     * because all are read at the same index i.
     */
    private void setupTabBarData() {
        String[] names = getResources().getStringArray(R.array.channel_name_unlinkage);
        int[] desIcons = {
                R.drawable.tab_home_nor,
                R.drawable.ico_xiaoyuan,
                R.drawable.tab_life_nor,
                R.drawable.tab_cm_nor,
                R.drawable.tab_me_nor
        };
        int[] selIcons = {
                R.drawable.tab_home_pre,
                R.drawable.ico_xiaoyuan_p,
                R.drawable.tab_life_pre,
                R.drawable.tab_cm_pre,
                R.drawable.tab_me_pre
        };

        //获取fragment管理者
        mFragmentManager = getSupportFragmentManager();
        mFragment = new Fragment[Configs.mTabCode.length];
        for (int i = 0; i < Configs.mTabCode.length; i++) {
            TabBarItem tabBarItem = new TabBarItem();
            String title;
            String code = Configs.mTabCode[i];
            // Index into both icon arrays; for each code it matches the index used for names.
            int resId;
            switch (code) {
                case "channel_1":
                    title = names[0];
                    resId = 0;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_Homepage);
                    mFragment[i] = new FragmentHomepage();
                    break;
                case "channel_2":
                    title = names[1];
                    resId = 1;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_Hall);
                    mFragment[i] = new FragmentHall();
                    break;
                case "channel_3":
                    title = names[2];
                    resId = 2;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_Life);
                    mFragment[i] = new FragmentLife();
                    Configs.IsShowStoreChannel = true;
                    break;
                case "channel_4":
                    title = names[3];
                    resId = 3;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_Schoolmate);
                    mFragment[i] = new FragmentSchoolmate();
                    break;
                case "channel_5":
                    title = names[4];
                    resId = 4;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_PersonPage);
                    mFragment[i] = new FragmentPersonPage();
                    break;
                // An unknown code takes the first title, icons, channel type and fragment.
                default:
                    title = names[0];
                    resId = 0;
                    tabBarItem.setChannelType(TabBarItem.ChannelType_Homepage);
                    mFragment[i] = new FragmentHomepage();
                    break;
            }
            // Remote icon URLs and the online title come from Configs at the tab's own index; the
            // adapter shows the online title in place of the local one whenever it is not null.
            tabBarItem.setIcon_url(Configs.mTabImgs[i]);
            tabBarItem.setHighlight_icon_url(Configs.mTabImgsSeleted[i]);
            tabBarItem.setOnline_title(Configs.mTabNames[i]);
            tabBarItem.setTitle(title);
            tabBarItem.setIcon_resourcesId(desIcons[resId]);
            tabBarItem.setHighlight_icon_resourcesId(selIcons[resId]);
            //预加载tab图标
            ImageLoader.getInstance().displayImage(Configs.mTabImgsSeleted[i]);
            ImageLoader.getInstance().displayImage(Configs.mTabImgs[i]);
            tabBarItems.add(tabBarItem);
        }

        // Runs only after every item is built, because the adapter's count and views read
        // tabBarItems.
        setupTabBar();
    }

    /************设置状态栏透明*************************************************/
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setupTabBar() {
        try {
            String formatContent = SharedPreferenceHandler.getSetting(this);
            settingObj = new JSONObject(formatContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTabBarView = (TabBarView) findViewById(R.id.view_channel_tabbar);
        mTabBarView.setVisibility(View.VISIBLE);
        // The two view methods differ only in the icon URL and resource and in the text colour.
        // Each reuses convertView when one is given and inflates channel_item only when it is
        // null.
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

            @Override
            public int getCount() {
                return tabBarItems.size();
            }

            @Override
            public View getSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(FrameActivity.this, R.layout.channel_item, null);
                }

                ImageView imageView = (ImageView) convertView.findViewById(R.id.view_tab);
                TextView textView = (TextView) convertView.findViewById(R.id.textview_tab);

                TabBarItem item = tabBarItems.get(position);
                textView.setText(item.getOnline_title() != null ? item.getOnline_title() : item.getTitle());
                ImageLoader.getInstance().displayImage(item.getHighlight_icon_url(), imageView, item.getHighlight_icon_resourcesId());
                textView.setTextColor(getResources().getColor(R.color.color_main_tone));

                // Hidden first because a reused view may still show the badge of another position.
                // It is shown only on the last tab, and only while logged in with a nonzero unread
                // count.
                convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
                if (position == getCount() - 1 && DefineHandler.getAllUnreadCount(FrameActivity.this) != 0 && DataLoader.getInstance().isLogin()) {
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                }

                return convertView;
            }

            @Override
            public View getNOSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(FrameActivity.this, R.layout.channel_item, null);
                }

                ImageView imageView = (ImageView) convertView.findViewById(R.id.view_tab);
                TextView textView = (TextView) convertView.findViewById(R.id.textview_tab);

                TabBarItem item = tabBarItems.get(position);
                textView.setText(item.getOnline_title() != null ? item.getOnline_title() : item.getTitle());
                ImageLoader.getInstance().displayImage(item.getIcon_url(), imageView, item.getIcon_resourcesId());
                // Grey text marks the unselected tabs; the selected view uses the main tone
                // colour.
                textView.setTextColor(Color.parseColor("#868686"));

                convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
                if (position == getCount() - 1 && DefineHandler.getAllUnreadCount(FrameActivity.this) != 0 && DataLoader.getInstance().isLogin()) {
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        });

        // Returns true only for the last tab while logged out, after presenting the login screen;
        // every other case returns false. After a successful login, event type 2 selects that last
        // tab.
        mTabBarView.setOnItemSelectedBeforeListeners(new TabBarView.onItemSelectedBeforeListeners() {
            @Override
            public boolean onItemSelectedBefore(int position) {
                if (position == tabBarItems.size() - 1) {
                    if (!DataLoader.getInstance().isLogin()) {
                        UIHelper.presentLoginActivity(FrameActivity.this);
                        return true;
                    }
                }

                return false;
            }
        });

        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
            @Override
            public void onItemSelected(int position, boolean isReverse) {
                TabBarItem item = tabBarItems.get(position);
                // Homepage and Hall show the top bar; only Hall shows the campus title in place of
                // the logo.
                if (item.getChannelType() == TabBarItem.ChannelType_Homepage
                        || item.getChannelType() == TabBarItem.ChannelType_Hall) {
                    mTobBarLayout.setVisibility(View.VISIBLE);
                } else {
                    mTobBarLayout.setVisibility(View.GONE);
                }

                /*是否显示中心*/
                if (item.getChannelType() == TabBarItem.ChannelType_Hall) {
                    findViewById(R.id.campus_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_logo).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.campus_title).setVisibility(View.GONE);
                    findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
                }

                // When isReverse is true, only the header views above are updated: no click is
                // counted and no fragment transaction runs.
                if (isReverse) {
                    return;
                }

                try {
                    // Example: at start mLastTab is 0 and selectItem(0) counts nothing. Tapping
                    // tab 2 creates the object with every code at 0 and raises mTabCode[2] to 1.
                    // Tapping tab 2 again changes nothing. Tapping tab 0 then raises mTabCode[0]
                    // to 1.
                    if (mLastTab != position) {
                        if (columnClickObj == null) {
                            columnClickObj = new JSONObject();
                            for (int i = 0; i < Configs.mTabCode.length; i++) {
                                //默认0
                                columnClickObj.putOpt(Configs.mTabCode[i], 0);
                            }
                        }
                        int nowCount = columnClickObj.optInt(Configs.mTabCode[position],0);
                        columnClickObj.putOpt(Configs.mTabCode[position], ++nowCount);
                    }
                    mLastTab = position;

                }catch (JSONException e){
                    e.printStackTrace();
                }

                //获取当前下标
                mCurrentTab = position;
                // onActivityResult reads this to decide whether the life fragment must refresh.
                mCurrentFragment = mFragment[position];

                //开启一个事务
                mFragmentTransaction = mFragmentManager.beginTransaction();
                //调用事物的替换方法
                mFragmentTransaction.replace(R.id.layout_content, mFragment[position]);

                // Only the first time a position is shown does its transaction go on the back
                // stack, so the stack holds at most one entry per tab.
                if (!mIdList.contains(position)) {
                    mIdList.add(position);
                    mFragmentTransaction.addToBackStack(null);
                }
                //提交事务
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Selects the first tab at start; with mLastTab also 0, this selection is not counted.
        mTabBarView.selectItem(0, false); //默认首页
        mTobBarLayout.setVisibility(View.VISIBLE);

    }

    //判断用户是否登录失效
    private void initLoginStatu() {
        // Runs only when the application has marked the login as failed. The flag is reset first,
        // so one failure shows one dialog; then all stored preferences are cleared.
        if (!((PlatformApp) this.getApplication()).isLoginFailed) {
            return;
        }

        ((PlatformApp) this.getApplication()).isLoginFailed = false;
        try {
            SharedPreferenceHandler
                    .removeAllSharedPreference(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled by touch or back key; confirm opens the login screen, and
        // cancel only dismisses it.
        new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.login_fail)).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.presentLoginActivity(FrameActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    //检查push到友盟
    private void checkPushId() {
        // Registers with the push agent only when no token is stored yet. A success saves the
        // token so that later starts skip registration; a failure is ignored, so registration is
        // tried again on the next start.
        try {
            String value = SharedPreferenceHandler.getUmengRegistrar(this);
            if (Utils.isTextEmpty(value)) {
                PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String token) {
                        try {
                            SharedPreferenceHandler.saveUmengRegistrar(FrameActivity.this, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //打开二维码界面
    private void openQRcodeActivity() {
        Intent mIntent = new Intent(FrameActivity.this, QRcodeCaptureActivity.class);
        startActivity(mIntent);
    }

    /**
     * Handles the three header views: the logo opens a web view whose url is the "operate"
     * setting, search opens SearchActivity, and QR opens the scanner. Any other view id does
     * nothing.
     */
    public void onUnLinkageTabBarClick(View view) {
        switch (view.getId()) {
            case R.id.view_logo:
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("url", DataLoader.getInstance().getSettingKey("operate"));
                startActivity(web);
                break;

            case R.id.group_unlinkage_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.group_unlinkage_qr:
                // The scanner opens only after camera permission is granted; a denial does
                // nothing. The result comes back through onRequestPermissionsResult.
                PermissionsHelper.verifyCameraPermissions(this, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        openQRcodeActivity();
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
                break;

            default:
                break;
        }
    }

    public void onSchoolMateClick(View view) {

    }

    /**
     * Forwards the click to the first fragment whose item has the PersonPage channel type, and
     * does nothing if no tab has that type. The cast holds because setupTabBarData pairs that
     * channel type only with FragmentPersonPage.
     */
    public void onPersonPageClick(View view) {
        for (int i = 0; i < tabBarItems.size(); i++) {
            if (tabBarItems.get(i).getChannelType() == TabBarItem.ChannelType_PersonPage) {
                FragmentPersonPage schoolmate = (FragmentPersonPage) mFragment[i];
                schoolmate.onPersonPageClick(view);
                break;
            }
        }
    }


    /**********
     * 退出
     **/
    protected void showExitAlertDialog() {
        // On confirm, merges and saves the click counts, clears the stored push message, notifies
        // analytics, finishes the activity and ends the process. When columnClickObj is null
        // because no switch was counted, the stored counts are left as they are.
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_or_not)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (columnClickObj != null) {
                                // Counts of an earlier session that were not uploaded yet are added to, not overwritten.
                                try {
                                    JSONObject old = new JSONObject(SharedPreferenceHandler.getColumnClickObj(FrameActivity.this));
                                    for (Iterator<String> it = old.keys(); it.hasNext(); ) {
                                        String code = it.next();
                                        // Example: stored {channel_1:3}, current {channel_1:2,
                                        // channel_3:1} gives {channel_1:5, channel_3:1}. A key
                                        // found only in the stored object is kept, since the
                                        // current count reads as 0.
                                        columnClickObj.put(code, columnClickObj.optInt(code, 0) + old.optInt(code, 0));
                                    }
                                } catch (Exception e) {
                                    // none are pending
                                }
                                SharedPreferenceHandler.saveColumnClickObj(FrameActivity.this, columnClickObj.toString());
                            }
                            SharedPreferenceHandler.savePushMsg(FrameActivity.this, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Analytics data is flushed here because System.exit below ends the
                        // process without the usual lifecycle calls.
                        MobclickAgent.onKillProcess(FrameActivity.this);
                        FrameActivity.this.finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    //退出
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is consumed; each release opens one exit dialog instead
        // of leaving the screen, and the press goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            showExitAlertDialog();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes the life fragment only when it is the tab now shown and the result is OK.
        if (requestCode == FragmentLife.REQUEST_REFRESH) {
            if (mCurrentFragment instanceof FragmentLife && resultCode == Activity.RESULT_OK) {
                ((FragmentLife) mCurrentFragment).refreshEasyBuyAndUseMarket();
            }
        }
    }

    /**
     * Maps each tab code to its click count for this session; it is null until the first counted
     * tab switch.
     */
    private JSONObject columnClickObj;
    /**
     * One-shot timer of 5000 ms with 1000 ms ticks and an empty onTick. onFinish sends the stored
     * counts string as the "data" parameter, and sends nothing when no counts are stored.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            String obj = SharedPreferenceHandler.getColumnClickObj(FrameActivity.this);
            if (Utils.isTextEmptyNull(obj)) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("data", obj);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppmenubarColumnOneClick, params, FrameActivity.this);
        }
    };

    @Override
    public void taskStarted(TaskType taskType) {

    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isLocal) {
        // A null result is ignored and an Error is shown as a toast. For the click upload, only a
        // JSONObject result clears the stored counts; after any other result they stay stored and
        // are sent again on the next start.
        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_AppmenubarColumnOneClick:
                if (result instanceof JSONObject) {
                    SharedPreferenceHandler.saveColumnClickObj(this, null);
                }
                break;
        }
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the permissions manager, which delivers it to the action given
        // in the QR click handler.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
