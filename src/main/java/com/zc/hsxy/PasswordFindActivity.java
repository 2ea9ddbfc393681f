/*
 * Runs the first step of a password reset. The user types a name and an sfzh value, and both must
 * contain something other than spaces. They are sent as a UserCheckName request with this activity
 * as the callback. A JSON reply opens PasswordAuthCodeActivity, carrying the reply text in the
 * "data" extra, while an Error reply only shows its message.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp)getApplication()).addActivity(this);
		setContentView(R.layout.activity_passwordfind);
		setTitleText(R.string.passwordfind_title);
	}
	

    public void onTipBtnClick(View v) {
        switch (v.getId()) {         
        case R.id.textview_next:
            String name = ((EditText)findViewById(R.id.editview_name)).getText().toString();
            // This rejects null, empty or spaces-only input; for example "   " becomes "" after
            // removing spaces and shows hint4. Only the space character is stripped.
            if(name ==null || name.length()==0 ||  name.replaceAll(" ", "").length()==0){
                Toast.makeText(this, getResources().getString(R.string.passwordfind_hint4), Toast.LENGTH_SHORT).show();
                return;
            }
            String sfzh = ((EditText)findViewById(R.id.editview_card)).getText().toString();
            if(sfzh ==null || sfzh.length()==0 ||  sfzh.replaceAll(" ", "").length()==0){
                Toast.makeText(this, getResources().getString(R.string.passwordfind_hint5), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Dialog 1001 is removed in taskFinished, whatever the result.
            showDialogCustom(1001);
            HashMap<String,Object> params = new HashMap<String ,Object>();
            params.put("name", name);
            params.put("sfzh", sfzh);
            // The request carries the two typed values under the keys "name" and "sfzh".
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserCheckName, params, this);
            break;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp)getApplication()).removeActivity(this);
	}
	
	@Override
    public void taskFinished(TaskType task, Object result, boolean isHittedCache) {
    	// A null result ends quietly once the dialog is gone, and any reply that is not a
    	// JSONObject is ignored.
    	super.taskFinished(task, result, isHittedCache);
    	removeDialogCustom();
    	if(result==null)
    		return;
    	if(result instanceof Error)
    		Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
    	else{
    		switch(task){
    		case TaskOrMethod_UserCheckName:
    			if ( result instanceof JSONObject ) {
                    Intent intent = new Intent(this, PasswordAuthCodeActivity.class);
    				// The reply is passed as a string because an Intent extra cannot carry a
    				// JSONObject directly.
    				intent.putExtra( "data", ( (JSONObject) result ).toString());
    				startActivity(intent); 
    			}
    			break;
    		}
    	}
    }

}
