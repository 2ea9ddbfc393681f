/*
 * Lets the user pick an identity type and opens the matching verification screen, passing on the
 * fromRegister flag. When reached from registration, a skip control replaces the left control, and
 * finishing sends event 11 with the phone and password taken from the intent.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.model.EventManager;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

public class IdentitySelectActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		setTitleText(R.string.identify_title);
		if (getIntent().getBooleanExtra("fromRegister", false))
		{
			findViewById(R.id.group_left).setVisibility(View.GONE);
			findViewById(R.id.group_pass).setVisibility(View.VISIBLE);
		} else
		{
			findViewById(R.id.group_left).setVisibility(View.VISIBLE);
			findViewById(R.id.group_pass).setVisibility(View.GONE);
		}
	}

	public void onPassClick(View view)
	{
		finish();
	}

	public void onIdentifyClick(View view)
	{
		Intent intent= null;
		switch (view.getId())
		{
			case R.id.group_student:
				intent= new Intent(this, IdentifyStudentActivity.class);
				break;
			case R.id.group_teacher:
				intent= new Intent(this, IdentifyTeacherActivity.class);
				// Only the teacher screen receives the phone, which it prefills and locks.
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				break;
			case R.id.group_parent:
				intent= new Intent(this, IdentifyParentActivity.class);
				break;
			case R.id.group_company:
				intent= new Intent(this, IdentifyCompanyActivity.class);
				break;

		}

		if (intent!=null)
		{
			intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
			startActivity(intent);
		}
	}

	@Override
	public void finish()
	{
		// Because the event is sent inside finish, it fires on every close that goes through
		// finish, including onPassClick.
		if (getIntent().getBooleanExtra("fromRegister", false))
		{
			EventManager.getInstance().sendMessage(11, getIntent().getStringExtra("phone"), getIntent().getStringExtra("password"));
		}
		super.finish();
	}

}
