/*
 * Lets a new student pick a dormitory bed through a five-level chain (check-in type, apartment,
 * building, room, bed) and then save it, or shows the result once the step is finished. onCreate
 * requests the enrolment item. taskFinished stores that item and runs init, which fills the
 * student header, shows the status panel or the selection panel according to completeStatus, and
 * wires the row listeners. Each row tap resets its own level and every level below it, then sends
 * the shared params map to ask the server for that level's list. The reply is matched to a level
 * by requestParams.size(). Each pick appends an id, or sets bedId once three ids are held, and
 * saving posts bedId and reloads the item.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.layout.NewcomersInformation;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewcomersDormitorySelectActivity extends BaseActivity {
    /**
     * Level of the row tapped last, from 5 (type) down to 1 (bed). taskFinished reads it only when
     * a list reply has no "data" key, to choose which level to reset and to name in the message.
     */
    private int selecteType = 5;
    /**
     * Id of the chosen bed. It is set only by a pick made while three ids are in requestParams,
     * cleared by every reset, and must be non-null before the save button sends anything.
     */
    private String bedId = null;
    private JSONObject mUserInfoObj;
    /**
     * Request map for the list task: "type" holds the 1-based check-in type, and "p" holds
     * requestParams joined with commas. initEvent creates it anew, empty, each time it runs.
     */
    private HashMap<String, Object> params;
    /**
     * Ids chosen so far, in the order apartment, building, room. Its size tells which level the
     * next list belongs to: 0 is apartment, 1 building, 2 room and 3 bed.
     */
    private List<String> requestParams = new ArrayList<>();
    private NewcomersInformation information;
    private OptionsPopupWindow mOptionsPopup;
    /**
     * The "item" object of the enrolment reply. It is kept unchanged when a reply lacks that key.
     */
    private JSONObject itemJsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_dormitory_select);
        // Content stays hidden until the enrolment reply arrives and init has filled it in.
        findViewById(R.id.all_view).setVisibility(View.GONE);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        // This loading dialog is dismissed in taskFinished.
        showDialogCustom(1001);
        loadEnrol();
    }

    private void loadEnrol() {
        // Chooses the request form by which extras exist: id and code together, code alone, or
        // else id alone, which may be null. The reply comes back through taskFinished, and the
        // same call is repeated after a save to refresh the status.
        if (getIntent().getStringExtra("code") != null && getIntent().getStringExtra("id") != null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
        } else if (getIntent().getStringExtra("code") != null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
        } else {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id")), this);
        }
    }

    /**
     * Runs after every enrolment reply, so after a save it runs again and binds the listeners anew
     * with a fresh params map.
     */
    private void init() {
        if (itemJsonObj != null && itemJsonObj.has("name")) {
            setTitleText(itemJsonObj.optString("name"));
        }

        // initUserData must come before handleDormMessage, because it looks up the information
        // view that handleDormMessage then calls.
        initUserData();
        handleDormMessage();
        initEvent();
    }

    private void initEvent() {
        //选择入住类型
        final List<String> types = Arrays.asList(getResources().getStringArray(R.array.dorm_type));
        params = new HashMap<>();

        //入住类型
        findViewById(R.id.ll_dorm_checkin_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 5 clears both params and requestParams, so choosing a type always restarts
                // the whole chain.
                resetParamsAndUI(5);
                selecteType = 5;
                // The type picker shows local strings and has no json array. A pick stores
                // options1 + 1, so the second entry becomes type 2, and the apartment list is then
                // loaded at once.
                showDormSelectWindow(types, R.id.tv_dorm_checkin_type, "type", null);
            }
        });

        //入住公寓
        findViewById(R.id.ll_dorm_checkin_dorm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting from level 4 empties requestParams, so the check below passes whenever
                // a type is set.
                resetParamsAndUI(4);
                selecteType = 4;
                if (!params.containsKey("type") || requestParams.size() != 0) {
                    toast("请先选择入住类型");
                } else {
                    loadDatas();
                }
            }
        });

        //入住楼栋
        findViewById(R.id.ll_dorm_checkin_floor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 3 cuts requestParams back to the apartment id and rewrites "p"; for
                // example, ids [12, 34, 56] become [12] with "p" = "12". The list is requested
                // only when exactly that one id remains.
                resetParamsAndUI(3);
                selecteType = 3;
                if (!params.containsKey("p") || requestParams.size() != 1) {
                    toast("请先完成前面的选择");
                } else {
                    loadDatas();
                }
            }
        });

        //入住房间
        findViewById(R.id.ll_dorm_checkin_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for rooms: two ids must remain after the cut, giving a "p" such as
                // "12,34".
                resetParamsAndUI(2);
                selecteType = 2;
                if (!params.containsKey("p") || requestParams.size() != 2) {
                    toast("请先完成前面的选择");
                } else {
                    loadDatas();
                }
            }
        });

        //入住床位
        findViewById(R.id.ll_dorm_checkin_bed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For beds all three ids stay, "p" becomes for example "12,34,56", and bedId is
                // cleared until a bed is picked again.
                resetParamsAndUI(1);
                selecteType = 1;
                if (!params.containsKey("p") || requestParams.size() != 3) {
                    toast("请先完成前面的选择");
                } else {
                    loadDatas();
                }
            }
        });

        //保存选择的床位
        findViewById(R.id.btn_dorm_checkin_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a picked bed. The dialog warns that the choice can't be changed
                // afterwards, and only its positive button sends the save task.
                if (bedId != null) {
                    new AlertDialog.Builder(NewcomersDormitorySelectActivity.this).setTitle("温馨提示").setMessage("点击确定后不能进行修改").setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showDialogCustom(1001);
                                    // The reply to this task makes taskFinished call loadEnrol.
                                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormSave, DataLoader.getInstance().getSaveBedSelectParams(bedId), NewcomersDormitorySelectActivity.this);
                                }
                            }).create().show();
                } else {
                    toast("请完成选择");
                }
            }
        });
    }

    /**
     * 动态设置UI上需要的显示 以及params 中需要传递的参数
     */
    private void resetParamsAndUI(int level) {
        //类型
        if (level == 5) {
            ((TextView) findViewById(R.id.tv_dorm_checkin_type)).setText(R.string.dorm_select_origin);
            // Level 5 is the only level that drops the "type" key.
            params.clear();
            requestParams.clear();
        }

        //入住公寓
        if (level >= 4) {
            ((TextView) findViewById(R.id.tv_dorm_checkin_dorm)).setText(R.string.dorm_select_origin);
            // Levels 4 and 5 remove every chosen id together with the "p" key.
            requestParams.clear();
            if (params.containsKey("p")) {
                params.remove("p");
            }
        }

        //楼栋
        if (level >= 3) {
            ((TextView) findViewById(R.id.tv_dorm_checkin_floor)).setText(R.string.dorm_select_origin);
            // Keeps only the apartment id; subList().clear() removes the tail in place.
            if (requestParams.size() > 1) {
                requestParams.subList(1, requestParams.size()).clear();
            }
        }

        //房间
        if (level >= 2) {
            ((TextView) findViewById(R.id.tv_dorm_checkin_room)).setText(R.string.dorm_select_origin);
            // Keeps the apartment and building ids.
            if (requestParams.size() > 2) {
                requestParams.subList(2, requestParams.size()).clear();
            }
        }

        if (level >= 1) {
            //床
            ((TextView) findViewById(R.id.tv_dorm_checkin_bed)).setText(R.string.dorm_select_origin);
            // Every level clears the bed text and bedId.
            bedId = null;
        }

        // For levels 3 down to 1, "p" is rebuilt from the ids that survived, so the next request
        // names the parent of the level being loaded. With no ids left, "p" is left as it was.
        if (level <= 3 && requestParams.size() != 0) {
            params.put("p", joinRequestParams());
        }
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        // Sends the shared params map as it stands; taskFinished matches the reply to a level by
        // requestParams.size().
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormList, params, this);
    }

    /**
     * mDatas holds the labels shown. selectType ("type" or "p") decides how a pick changes state,
     * and jsonArray supplies the ids for "p" picks at the same index as the labels.
     */
    private void showDormSelectWindow(final List<String> mDatas, final int resId, final String selectType, final JSONArray jsonArray) {
        // One popup is reused. Its listeners are replaced on every call so that they capture this
        // call's list, target view and array.
        if (mOptionsPopup == null) {
            mOptionsPopup = new OptionsPopupWindow(this);
        }
        mOptionsPopup.setPicker(mDatas);
        // Each showing starts at the first option.
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                ((TextView) findViewById(resId)).setText(mDatas.get(options1));
                if (!TextUtils.isEmpty(selectType)) {
                    if ("type".equalsIgnoreCase(selectType)) {
                        //设置完入住类型后需要去请求不同的数据  其实就是选择下一个item的信息并改变UI
                        params.put(selectType, options1 + 1);
                        // Resetting from level 4 after storing the type clears any ids and "p".
                        // The size is then 0, so the apartment list is requested right away.
                        resetParamsAndUI(4);
                        if (params.containsKey("type") && requestParams.size() == 0) {
                            loadDatas();
                        }
                    } else if ("p".equalsIgnoreCase(selectType)) {
                        if (jsonArray != null) {
                            JSONObject jsonObject = jsonArray.optJSONObject(options1);
                            if (jsonObject != null) {
                                // With fewer than three ids, the pick is an apartment, building or
                                // room, so its id is appended and "p" rewritten. With exactly
                                // three ids, the pick is a bed and only bedId is set.
                                if (requestParams.size() < 3) {
                                    requestParams.add(jsonObject.optString("id"));
                                    params.put(selectType, joinRequestParams());
                                } else if (requestParams.size() == 3) {
                                    bedId = jsonObject.optString("id");
                                }
                            }
                        }
                    }
                }
                mOptionsPopup.dismiss();
            }
        });

        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });
        // The popup is shown at the bottom, anchored to the row's text view.
        mOptionsPopup.showAtLocation(findViewById(resId), Gravity.BOTTOM, 0, 0);
    }

    @NonNull
    private String joinRequestParams() {
        // Puts a comma before each id, then drops the first character; for example, [12, 34] gives
        // ",12,34" and then "12,34". An empty or null list yields null, which callers avoid by
        // checking the size first.
        StringBuilder stringBuilder = new StringBuilder();
        if (requestParams != null && requestParams.size() > 0) {
            for (String param : requestParams) {
                stringBuilder.append(",");
                stringBuilder.append(param);
            }
            if (stringBuilder.length() != 0) {
                stringBuilder.deleteCharAt(0);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * 根据完成状态设置宿舍信息的显示
     */
    private void handleDormMessage() {
        // Without an item, none of the panels change.
        if (itemJsonObj == null) {
            return;
        }
        // optInt gives 0 when the key is missing, so such an item shows as not finished. Values
        // other than 0, 1 and 2 only update the hint text and the buttons below.
        int completeStatus = itemJsonObj.optInt("completeStatus");
        switch (completeStatus) {
            case 0://未完成
                // An "xxdm" extra of 3 picks different wording; -1 is returned when the extra is
                // absent.
                if (getIntent().getIntExtra("xxdm", -1) == 3) {
                    ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_info11);
                } else {
                    ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_info10);
                }
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
                information.setLeftButtonVisibility(View.GONE);
                information.setRightButtonVisibility(View.GONE);
                information.setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_no_finish));
                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.GONE);
                break;
            case 1://已完成
                // The finished text is built as floor-room-bed; for example, floor "5", room "203"
                // and ch "2" give "5-203-2床".
                if (getIntent().getIntExtra("xxdm", -1) == 3) {
                    ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.enrol_dormitory_check_in_info2) + itemJsonObj.optString("floor") + "-" + itemJsonObj.optString("room") + "-" + itemJsonObj.optString("ch") + "床");
                } else {
                    ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.enrol_dormitory_check_in_info8) + itemJsonObj.optString("floor") + "-" + itemJsonObj.optString("room") + "-" + itemJsonObj.optString("ch") + "床，");
                    findViewById(R.id.tv_info1).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_info1)).setText(R.string.enrol_dormitory_check_in_info6);
                }
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.GONE);
                information.setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_finish));
                information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
                // RESULT_OK tells the caller that this step is done.
                setResult(Activity.RESULT_OK);
                break;
            case 2:
                // Status 2 is the only case that shows the selection panel instead of the status
                // panel.
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.GONE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.VISIBLE);
                break;
        }
        ((TextView) findViewById(R.id.dormitory_hint)).setText(itemJsonObj.optString("explain"));
        // Both header buttons end up hidden for every status.
        information.setRightButtonVisibility(View.GONE);
        information.setLeftButtonVisibility(View.GONE);
    }


    /**
     * 设置个人信息
     */
    private void initUserData() {
        // The header view is looked up here and reused later by handleDormMessage.
        information = (NewcomersInformation) findViewById(R.id.information);
        // An int extra "type" of 1 switches the header to its inform-book mode and shows that
        // view. Any other value, including 0 when the extra is absent, turns that mode off.
        if (getIntent().getIntExtra("type", 0) == 1) {
            information.isInformBook(true);
            findViewById(R.id.inform_book).setVisibility(View.VISIBLE);
        } else {
            information.isInformBook(false);
        }
        // Fields come from the cached user object; a null object leaves the header unfilled.
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (mUserInfoObj != null) {
            information.setFirstText(mUserInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mUserInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
            String userInfoKey = DataLoader.getInstance().getUsetInfoKey("xxdm");
            if (userInfoKey.equalsIgnoreCase("2")) {

            } else if (userInfoKey.equalsIgnoreCase("3")) {

            }
            // The picture and the fourth line are set only when their keys exist.
            if (mUserInfoObj.has("gktx"))
                information.setPicture(mUserInfoObj.optString("gktx"));

            if (mUserInfoObj.has("yxmc")) {
                information.setFourthText(String.format(getString(R.string.enrol_belong_college), mUserInfoObj.optString("yxmc")));
            }
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        // The loading dialog is dismissed for every task before the result is checked.
        super.taskFinished(taskType, result, isSuccess);
        removeDialogCustom();
        if (result == null)
            return;
        // An Error result shows its message and stops here; a null result is ignored just above.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_ApiGetEnrol:
                if (result instanceof JSONObject) {
                    JSONObject resultData = (JSONObject) result;
                    if (resultData.has("item")) {
                        itemJsonObj = resultData.optJSONObject("item");
                    }
                }
                init();
                // Content becomes visible even when no item came back.
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_EnrolDormList:
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    List<String> mDatas = transfromJson(jsonArray);
                    // Size 0 means apartments, 1 buildings, 2 rooms and 3 beds. An empty array
                    // shows a "full" toast and resets that same level; for example, no free rooms
                    // resets from level 2 and clears bedId.
                    switch (requestParams.size()) {
                        case 0:
                            if (jsonArray.length() == 0) {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(4);
                            } else {
                                showDormSelectWindow(mDatas, R.id.tv_dorm_checkin_dorm, "p", jsonArray);
                            }
                            break;
                        case 1:
                            if (jsonArray.length() == 0) {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(3);
                            } else {
                                showDormSelectWindow(mDatas, R.id.tv_dorm_checkin_floor, "p", jsonArray);
                            }
                            break;
                        case 2:
                            if (jsonArray.length() == 0) {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(2);
                            } else {
                                showDormSelectWindow(mDatas, R.id.tv_dorm_checkin_room, "p", jsonArray);
                            }
                            break;
                        case 3:
                            if (jsonArray.length() == 0) {
                                toast("您所选的宿舍已经满了");
                                resetParamsAndUI(1);
                            } else {
                                showDormSelectWindow(mDatas, R.id.tv_dorm_checkin_bed, "p", jsonArray);
                            }
                            break;
                    }
                } else {
                    // Without "data", the level tapped last is reset and its name fills the
                    // no_dorm_data message. The request made automatically after a type pick runs
                    // with selecteType still at 5, so a missing list then clears the type as well.
                    String messagePre = "";
                    switch (selecteType) {
                        case 1:
                            resetParamsAndUI(1);
                            messagePre = getString(R.string.enrol_dormitory_check_in_bed_id);
                            break;
                        case 2:
                            resetParamsAndUI(2);
                            messagePre = getString(R.string.enrol_dormitory_check_in_dorm_room);
                            break;
                        case 3:
                            resetParamsAndUI(3);
                            messagePre = getString(R.string.enrol_dormitory_check_in_dorm_floor);
                            break;
                        case 4:
                            resetParamsAndUI(4);
                            messagePre = getString(R.string.enrol_dormitory_check_in_dorm);
                            break;
                        case 5:
                            resetParamsAndUI(5);
                            messagePre = getString(R.string.enrol_dormitory_check_in_type);
                            break;
                    }
                    Utils.showMsgDialog(this, null, String.format(getString(R.string.no_dorm_data), messagePre));
                }
                break;
            case TaskOrMethod_EnrolDormSave:
                // After saving, the enrolment item is fetched again so that the panels follow the
                // server's new status.
                loadEnrol();
                break;
            default:
                break;
        }
    }

    private List<String> transfromJson(JSONArray jsonArray) {
        // Returns null for a null or empty array; taskFinished uses the list only when the array
        // is non-empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            // Labels keep the array's order, so a picker index maps back to the same json object
            // for its id.
            strings.add(jsonObject.optString("name"));
        }
        return strings;
    }
}
