/*
 * Lists the user's emergency contacts, fetched by a TaskOrMethod_EmergencyContacts_List request
 * that sends no parameters, and lets the user add, edit, delete or call them.
 * mEmergencyContactList backs EmergencyContactAdapter, whose row actions come back through the
 * ContactCallback methods. taskFinished refills the list and switches between the list and the
 * no-data view. Adding and editing happen in AddEditEmergencyContactActivity, and a RESULT_OK from
 * it refreshes the list. A confirmed delete sends the contact's id and reloads the list on
 * success.
 */
package com.zc.hsxy.phaset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.layout.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EmergencyContactEntity;
import com.zc.hsxy.phaset.adapter.EmergencyContactAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 紧急联系人列表页
 * Lists emergency contacts and lets the user add, edit, delete or call them.
 */
public class EmergencyContactListActivity extends BaseActivity implements EmergencyContactAdapter.ContactCallback {

    private LinearLayout mLlNoData;
    private Button mBtnAddEmergencyContact;
    private PullToRefreshListView mLvContact;
    private EmergencyContactAdapter mAdapter;
    private Button mBtnAddNewContact;
    private Context mContext;
    /**
     * Backs the adapter built in init. taskFinished only clears and refills this list and never
     * reassigns it, and the callbacks index into it by row position.
     */
    private List<EmergencyContactEntity.ItemBean> mEmergencyContactList;


    /**
     * Opens this screen from any Context, with no extras.
     */
    public static void StartAct(Context context) {
        Intent intent = new Intent(context, EmergencyContactListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_list);
        mContext = this;
        init();
    }

    private void init() {
        mLlNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        mBtnAddEmergencyContact = (Button) findViewById(R.id.btn_add_emergency_contact);
        mLvContact = (PullToRefreshListView) findViewById(R.id.lv_contact);
        mBtnAddNewContact = (Button) findViewById(R.id.btn_add_new_contact);
        setTitleText(getString(R.string.emergency_contact));
        // The no-data view stays hidden until a reply says there are no contacts.
        mLlNoData.setVisibility(View.GONE);
        mEmergencyContactList = new ArrayList<>();
        mAdapter = new EmergencyContactAdapter(mContext, mEmergencyContactList);
        mAdapter.setCallback(this);
        mLvContact.setAdapter(mAdapter);

        mBtnAddNewContact.setOnClickListener(mViewClickListener);
        mBtnAddEmergencyContact.setOnClickListener(mViewClickListener);

        initList();

        // The progress dialog is opened only for this first load; pull-to-refresh calls loadData
        // without it.
        showDialogCustom(1001);
        loadData();
        //发起联网请求
    }

    private void initList() {
        mLvContact.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadData() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EmergencyContacts_List, null, this);
    }

    /**
     * Both add buttons open the add/edit screen with 1 and no entity, while editItem passes 2 and
     * the row's entity.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add_new_contact:
                case R.id.btn_add_emergency_contact:
                    AddEditEmergencyContactActivity.StartAct(EmergencyContactListActivity.this, 1, null);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add/edit screen starts a refresh, so a cancelled edit leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK) {
            mLvContact.startRefresh();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
        super.taskFinished(taskType, result, isHistory);
        // The dialog and the refresh state are cleared first for every task, so the later returns
        // need no further cleanup.
        removeDialogCustom();
        mLvContact.complete();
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
            case TaskOrMethod_EmergencyContacts_List:
                if (result instanceof JSONObject) {
                    JSONObject contactResult = (JSONObject) result;
                    // A list reply is used only when it has "item" and its Gson-mapped "result"
                    // equals "1". Any other reply leaves the current list and views as they were.
                    if (contactResult.has("item")) {
                        EmergencyContactEntity obj = new Gson().fromJson(String.valueOf(contactResult), EmergencyContactEntity.class);
                        if(obj.getResult().equals("1")) {
                            if (obj.getItem().size() > 0) {
                                mEmergencyContactList.clear();
                                mEmergencyContactList.addAll(obj.getItem());
                                mAdapter.notifyDataSetChanged();
                                mLlNoData.setVisibility(View.GONE);
                                mBtnAddNewContact.setVisibility(View.VISIBLE);
                                // The add-new button hides when there are more than 5 contacts.
                                // Example: 5 contacts keep it, 6 hide it.
                                if (mEmergencyContactList.size() > 5) {
                                    mBtnAddNewContact.setVisibility(View.GONE);
                                } else {
                                    mBtnAddNewContact.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty list clears the rows, shows the no-data view and hides
                                // the add-new button.
                                mEmergencyContactList.clear();
                                mAdapter.notifyDataSetChanged();
                                mLlNoData.setVisibility(View.VISIBLE);
                                mBtnAddNewContact.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case TaskOrMethod_EmergencyContacts_Delete:
                if (result instanceof JSONObject) {
                    JSONObject contactResult = (JSONObject) result;
                    // A delete counts as done only when "result" is "1". That shows a toast and
                    // reloads the list, and any other result changes nothing on screen.
                    if(contactResult.optString("result").equals("1")) {
                        Toast.makeText(mContext, R.string.delete_emergency_contact_success, Toast.LENGTH_SHORT).show();
                        loadData();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void callPhone(int position) {
        // Dials at once with the android.intent.action.CALL action and a tel: URI built from the
        // row's phone.
        Intent intent1 = new Intent("android.intent.action.CALL");
        intent1.setData(Uri.parse("tel:" + mEmergencyContactList.get(position).getPhone()));
        startActivity(intent1);
    }

    @Override
    public void editItem(int position) {
        AddEditEmergencyContactActivity.StartAct(EmergencyContactListActivity.this, 2, mEmergencyContactList.get(position));
    }

    @Override
    public void deleteItem(int position) {
        showDeleteDialog(position);
    }

    /**
     * position is fixed when the dialog opens and read again on confirm to get the contact's id.
     * The cancel button only closes the dialog.
     */
    private void showDeleteDialog(final int position){
        new AlertDialog.Builder(mContext).setMessage(R.string.delete_contact_or_not).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String,Object> map=new HashMap<String, Object>();
                map.put("id",mEmergencyContactList.get(position).getId());
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EmergencyContacts_Delete, map, EmergencyContactListActivity.this);
            }
        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
