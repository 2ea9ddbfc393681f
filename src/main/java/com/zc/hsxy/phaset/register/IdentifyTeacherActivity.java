/*
 * Verifies a staff member as a teacher. On creation it loads the organization list, and the first
 * organization becomes the default selection if it has a departments key. The fields mId,
 * mOrganizationCode and mDepartmentCode hold the current selection. They are set by that default,
 * by the two popups and by the e-card lookup, and onIdentifyClick sends them with the form text as
 * user type 2. All three server tasks report back to taskFinished, which switches on the task
 * type.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.layout.OrgDepartPopupView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyTeacherActivity extends BaseActivity
{
	/**
	 * Staff record id from the e-card lookup; it is sent as id only when non-empty.
	 */
	String mId;
	String mOrganizationCode;
	String mDepartmentCode;
	/**
	 * Organization list from the server; each item is read for organizationCode, organization and
	 * a departments array of departmentCode and department objects.
	 */
	JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify_teacher);
		setTitleText(R.string.identify_teacher);
		// A phone passed in by the selection screen is prefilled, and the field is disabled so it
		// cannot be edited.
		if (getIntent().hasExtra("phone"))
		{
			((EditText) findViewById(R.id.edt_phone)).setText(getIntent().getStringExtra("phone"));
			findViewById(R.id.edt_phone).setEnabled(false);
		}

		// 获取机构
		showDialogCustom(1001);
		// Until this request answers, mDataList stays null, so the popups and getDepartmenList
		// have no data.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetOrganization, null, this);
	}

	// 一卡通获取身份信息
	public void onECardGetClick(View view)
	{
		String xm= ((EditText) findViewById(R.id.edt_xm)).getText().toString(); // 姓名
		if (Utils.isTextEmpty(xm))
		{
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone= ((EditText) findViewById(R.id.edt_phone)).getText().toString();
		// The lookup needs a valid mobile number, while onIdentifyClick only checks that the phone
		// is non-empty.
		if (!Utils.isMobileNO(phone))
		{
			Toast.makeText(this, R.string.identify_onecard_hint, Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", xm);
		data.put("phone", phone);

		// Unlike verification, name and phone go as plain parameters, not wrapped in a JSON data
		// string.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetStaff, data, this);
	}

	public void onIdentifyClick(View view)
	{
		String xm= ((EditText) findViewById(R.id.edt_xm)).getText().toString(); // 姓名
		if (Utils.isTextEmpty(xm))
		{
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone= ((EditText) findViewById(R.id.edt_phone)).getText().toString();
		if (Utils.isTextEmpty(phone))
		{
			Toast.makeText(this, R.string.identify_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// The e-card number is optional; an empty value is still sent as ecardNo.
		String onecard= ((EditText) findViewById(R.id.edt_onecard)).getText().toString();
		// The codes come from fields, not the text views, so picking an organization without
		// departments clears mDepartmentCode and blocks submission here.
		if (Utils.isTextEmpty(mOrganizationCode)||Utils.isTextEmpty(mDepartmentCode))
		{
			Toast.makeText(this, R.string.identify_jigou_bumen_null, Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userType", 2);
		if (!Utils.isTextEmpty(mId))
			data.put("id", mId);
		data.put("name", xm);
		data.put("phone", phone);
		data.put("ecardNo", onecard);
		data.put("organizationCode", mOrganizationCode);
		// Display names are read from the text views while codes come from fields; each selection
		// path sets a code and its label together.
		data.put("organization", ((TextView) findViewById(R.id.tv_jigou)).getText().toString());
		data.put("departmentCode", mDepartmentCode);
		data.put("department", ((TextView) findViewById(R.id.tv_bumen)).getText().toString());
		data.put("userId", SharedPreferenceHandler.getXPSUserId(this));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data", new Gson().toJson(data));

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params, this);
	}

	public void onPopupClcik(final View view)
	{
		// A new popup is built on every tap; the view id picks whether it lists organizations or
		// departments.
		OrgDepartPopupView popup= new OrgDepartPopupView(this);
		switch (view.getId())
		{
			case R.id.group_jigou:
				// Picking an organization resets the department to its first entry, so the
				// department code belongs to that organization. If it has no departments, the
				// department is cleared.
				popup.setDataList(mDataList);
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							mOrganizationCode= mDataList.optJSONObject(position).optString("organizationCode");
							((TextView) findViewById(R.id.tv_jigou)).setText(mDataList.optJSONObject(position).optString("organization"));
							JSONArray dataArr= mDataList.optJSONObject(position).optJSONArray("departments");
							if (dataArr==null||dataArr.length()==0)
							{
								mDepartmentCode= null;
								((TextView) findViewById(R.id.tv_bumen)).setText("");
								return;
							}
							JSONObject itemObj= dataArr.optJSONObject(0);
							mDepartmentCode= itemObj.optString("departmentCode");
							((TextView) findViewById(R.id.tv_bumen)).setText(itemObj.optString("department"));
						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
				break;
			case R.id.group_bumen:
				// The department list follows the currently selected organization code and is null
				// when no organization matches; the listener below reads this same list by
				// position.
				final JSONArray departList= getDepartmenList();
				popup.setDataList(departList);
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							mDepartmentCode= departList.optJSONObject(position).optString("departmentCode");
							((TextView) findViewById(R.id.tv_bumen)).setText(departList.optJSONObject(position).optString("department"));
						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
				break;
		}

		popup.showPopup(view);

	}

	/**
	 * Returns the departments of the organization whose code matches mOrganizationCode, ignoring
	 * case. It returns null when the list is empty, when no item matches (including when
	 * mOrganizationCode is null) or when the match has no departments array.
	 */
	private JSONArray getDepartmenList()
	{
		if (mDataList==null||mDataList.length()==0)
			return null;
		for (int i= 0; i<mDataList.length(); i++)
		{
			JSONObject itemObj= mDataList.optJSONObject(i);
			if (itemObj==null)
				continue;
			if (itemObj.optString("organizationCode").equalsIgnoreCase(mOrganizationCode))
				return itemObj.optJSONArray("departments");
		}
		return null;
	}

	/**
	 * Sets the default selection after the list loads, looking only at the first organization and
	 * skipping it entirely if it lacks a departments key. If its departments array is empty, the
	 * organization is set and the department code keeps its old value.
	 */
	private void setOrganization()
	{
		if (mDataList==null||mDataList.length()==0)
			return;
		JSONObject itemObj= mDataList.optJSONObject(0);
		if (itemObj==null||!itemObj.has("departments"))
			return;
		mOrganizationCode= itemObj.optString("organizationCode");
		((TextView) findViewById(R.id.tv_jigou)).setText(itemObj.optString("organization"));
		JSONArray dataArr= itemObj.optJSONArray("departments");
		if (dataArr==null||dataArr.length()==0)
			return;
		itemObj= dataArr.optJSONObject(0);
		mDepartmentCode= itemObj.optString("departmentCode");
		((TextView) findViewById(R.id.tv_bumen)).setText(itemObj.optString("department"));
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isRefresh)
	{
		super.taskFinished(taskType, result, isRefresh);
		removeDialogCustom();
		if (result==null)
			return;
		if (result instanceof Error)
		{
			Toast.makeText(IdentifyTeacherActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType)
		{
			case TaskOrMethod_UserGetOrganization:
				// 保存机构信息
				if (result instanceof JSONObject)
				{
					JSONObject obj= (JSONObject) result;
					if (obj.has("items"))
					{
						// Items are saved to preferences only when non-empty. setOrganization runs
						// either way, using whatever mDataList now holds.
						mDataList= obj.optJSONArray("items");
						if (mDataList!=null&&mDataList.length()>0)
							SharedPreferenceHandler.saveOrganization(this, mDataList.toString());
					}
				}
				// 设置数据
				setOrganization();
				break;
			case TaskOrMethod_UserGetStaff:
				// 设置身份数据
				if (result instanceof JSONObject)
				{
					JSONObject obj= (JSONObject) result;
					if (obj.has("item"))
					{
						JSONObject itemObj= obj.optJSONObject("item");
						// The lookup overwrites the selection with the staff record's codes and
						// names, replacing anything chosen in the popups.
						mId= itemObj.optString("id");
						mOrganizationCode= itemObj.optString("organizationCode");
						mDepartmentCode= itemObj.optString("departmentCode");
						((TextView) findViewById(R.id.edt_onecard)).setText(itemObj.optString("ecardNo"));
						((TextView) findViewById(R.id.tv_jigou)).setText(itemObj.optString("organization"));
						((TextView) findViewById(R.id.tv_bumen)).setText(itemObj.optString("department"));
						// An empty id means no staff record was found; the fields above have still
						// been overwritten with the returned values.
						if (Utils.isTextEmpty(mId))
							Toast.makeText(this, R.string.identify_onecard_get_null, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case TaskOrMethod_UserVerifyUserType:
				// 获取用户信息
				if (!getIntent().getBooleanExtra("fromRegister", false))
				{
					// User info is refreshed only outside the registration flow; the null callback
					// means its result is not handled here.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
				}

				// The dialog shows the msg field, and only its confirm button can close it.
				JSONObject statusObj= (JSONObject) result;
				new AlertDialog.Builder(this).setMessage(statusObj.optString("msg")).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((PlatformApp)getApplication()).removeActivityByName(IdentitySelectActivity.class.getName());
						// 关闭页面
						finish();
					}
				}).show();

				break;
			default:
				break;
		}
	}

}
