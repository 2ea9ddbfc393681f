/*
 * Lets the user add a new emergency contact or edit an existing one, then closes with RESULT_OK
 * once the server confirms. StartAct launches the screen for a result, passing a type (1 adds, 2
 * edits) and, when editing, the contact to prefill. init reads the type, fills the fields for an
 * edit and wires one shared click listener. On submit the listener checks the inputs, builds the
 * request map and starts an add or update task through DataLoader. taskFinished closes the loading
 * dialog, shows any error and finishes the screen on a success reply.
 */
package com.zc.hsxy.phaset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EmergencyContactEntity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @desc 增加和编辑紧急联系人
 */
public class AddEditEmergencyContactActivity extends BaseActivity {
    /******
     * 请求码
     */
    public static final int ADD_EDIT_EMERGENCY_CONTACT_REQUEST_CODE = 1001;
    private Context mContext;
    private EditText mEtName;
    private EditText mEtPhone;
    private Button mBtnSubmit;
    private FrameLayout mFlDefault;
    private ImageView mIvDefault;
    /*********
     * 添加或编辑用到的联系人对象
     */
    private EmergencyContactEntity.ItemBean mEmergencyContact;
    /*****
     * 进入该界面的类型
     */
    private int mType;

    /**
     * The caller gets the outcome in its onActivityResult under
     * ADD_EDIT_EMERGENCY_CONTACT_REQUEST_CODE; the contact extra is read back as a Parcelable only
     * when type is 2.
     */
    public static void StartAct(Activity context, int type, EmergencyContactEntity.ItemBean emergencyContact) {
        Intent intent = new Intent(context, AddEditEmergencyContactActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("contact", emergencyContact);
        context.startActivityForResult(intent, ADD_EDIT_EMERGENCY_CONTACT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_emergency_contact);
        mContext = this;
        // init looks views up by id, so it must run after setContentView.
        init();
    }

    private void init() {
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mFlDefault = (FrameLayout) findViewById(R.id.fl_default);
        mIvDefault = (ImageView) findViewById(R.id.iv_default);
        setTitleText(mContext.getString(R.string.emergency_contact));
        Intent intent = getIntent();
        // A missing "type" extra yields 0, which is neither the add nor the edit value.
        if (intent != null) {
            //获得类型
            mType = intent.getIntExtra("type", 0);
            //如果是修改，不为空
            if (mType == 2) {
                // Only an edit loads the contact; for an add mEmergencyContact stays null.
                mEmergencyContact = intent.getParcelableExtra("contact");
                //如果不为空，则设置姓名，电话，以及默认状态
                if (mEmergencyContact != null) {
                    mEtName.setText(mEmergencyContact.getXm());
                    mEtPhone.setText(mEmergencyContact.getPhone());
                    // The selected state of the image is the only place the default flag is kept,
                    // and onClick reads it back on submit; getIsDefault 1 means default.
                    mIvDefault.setSelected(mEmergencyContact.getIsDefault() == 1);
                }
            }

        }
        mFlDefault.setOnClickListener(mViewClickListener);
        mBtnSubmit.setOnClickListener(mViewClickListener);
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(final TaskType taskType, final Object result, boolean isHistory) {
        super.taskFinished(taskType, result, isHistory);
        // The loading dialog is closed first, so it goes away on error and success alike.
        removeDialogCustom();
        // Exception and Error results show their message and return, leaving the form open so the
        // user can submit again.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            //添加
            case TaskOrMethod_EmergencyContacts_Add:
                if (result instanceof JSONObject) {
                    // Only a "result" of "1" counts as success; optString gives an empty string
                    // for a missing key, so any other reply leaves the screen open with no
                    // message.
                    if (((JSONObject) result).optString("result").equals("1")) {
                        Toast.makeText(mContext, R.string.add_emergency_contact_success, Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that the contact list changed.
                        setResult(RESULT_OK);
                        finish();

                    }
                }
                break;
            //编辑
            case TaskOrMethod_EmergencyContacts_Update:
                if (result instanceof JSONObject) {
                    if (((JSONObject) result).optString("result").equals("1")) {
                        Toast.makeText(mContext, R.string.update_emergency_contact_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();

                    }
                }
                break;
        }
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //点击默认状态
                case R.id.fl_default:
                    // Each tap flips the flag, e.g. a selected image becomes unselected.
                    if (mIvDefault.isSelected()) {
                        //被选中则取消选中
                        mIvDefault.setSelected(false);
                    } else {
                        //否则选中
                        mIvDefault.setSelected(true);
                    }
                    break;
                //点击提交
                case R.id.btn_submit:
                    // Input is trimmed, so a name of only spaces is rejected as empty.
                    String name = mEtName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(mContext, getString(R.string.name_not_be_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String phone = mEtPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(mContext, R.string.phone_not_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Keys the server expects: xm for the name, phone, and is_default.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("xm", name);
                    params.put("phone", phone);
                    // The selected state is sent as 1 or 0, e.g. a selected image gives
                    // is_default=1.
                    params.put("is_default", mIvDefault.isSelected() ? 1 : 0);
                    //本次提交是添加
                    if (mType == 1) {
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EmergencyContacts_Add, params,
                                AddEditEmergencyContactActivity.this);
                    }
                    //是编辑
                    else {
                        // The update needs the contact's id, and init loads the contact only when
                        // type is 2.
                        params.put("id", mEmergencyContact.getId());
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EmergencyContacts_Update, params,
                                AddEditEmergencyContactActivity.this);
                    }
                    break;
            }

        }
    };
}
