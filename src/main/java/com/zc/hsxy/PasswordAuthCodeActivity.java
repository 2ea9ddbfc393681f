/*
 * Runs the second step of a password reset. A verification image is loaded on open and reloaded
 * when tapped. When the user taps the seconds label, the phone number and image code are checked
 * and a send-code request starts. taskFinished takes the reply, starts a countdown built from its
 * "item" object and stores its "key". The "next" branch needs that key from an earlier reply, and
 * passes it with the typed SMS code to PasswordResetActivity. onDestroy cancels any running
 * countdown.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONObject;

public class PasswordAuthCodeActivity extends BaseActivity {
	

	/**
	 * The "item" object from the last send-code reply; createTimer reads its "seconds" field, so
	 * this must be set before the timer is built.
	 */
	JSONObject mAuthCodeObj;
	CountDownTimer mCountDownTimer;
	/**
	 * Key from the server's send-code reply; it stays empty until a reply carries "key", and
	 * "next" refuses to continue without it.
	 */
	String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp)getApplication()).addActivity(this);
		setContentView(R.layout.activity_password_authcode);
		
		setTitleText(R.string.passwordreset_title);
	
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
                (ImageView)findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
		
		// Tapping the image fetches it again, which gives the user a new image code to type.
		findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
		                (ImageView)findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5); 
			}
		});
		
	}
	
	/**
	 * Builds the countdown but does not start it. For example, seconds = 60 gives 60000 ms ticking
	 * every 1000 ms. A missing "seconds" makes optInt return 0, so the duration is 0.
	 */
	private void createTimer(){
		mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds")*1000,1000){

			@Override
			public void onTick(long millisUntilFinished) {
				// The label stays disabled while counting so no second send can start; 42500 ms
				// remaining shows "42s".
				findViewById(R.id.textview_seconds).setEnabled(false);
				((TextView)findViewById(R.id.textview_seconds)).setText((millisUntilFinished/1000) + "s");
			}

			@Override
			public void onFinish() {
				// When the count ends, sending is allowed again. Both code fields are cleared and
				// the image is reloaded, so a fresh image code must be typed before the next send.
				findViewById(R.id.textview_seconds).setEnabled(true);
				((TextView)findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
				((EditText)findViewById(R.id.editview_authcode)).setText("");
				((EditText)findViewById(R.id.editview_image_authcode)).setText("");
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(),
		                (ImageView)findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
			}
		};
	}
	
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
		case R.id.textview_seconds:
			
			// Checks run in order: empty phone, then badly formed phone, then empty image code.
			// The first failure shows its hint and returns before any request is made.
			String imageVerifycode = ( (EditText )findViewById( R.id.editview_image_authcode ) ).getText().toString(); 
	    	String phone = ( (EditText )findViewById( R.id.et_number ) ).getText().toString(); 
	    	if( Utils.isTextEmpty( phone ) ) {
	    	    Toast.makeText( this, getResources().getString( R.string.passwordauthcode_hint9 ), Toast.LENGTH_SHORT ).show();
	    	    return;
	    	}else if ( !Utils.isMobileNO( phone ) ) {
                Toast.makeText( this, getResources().getString( R.string.passwordauthcode_hint10 ), Toast.LENGTH_SHORT ).show();
                return;
            }
	    	
	    	if( Utils.isTextEmpty( imageVerifycode ) ) {
	    	    Toast.makeText( this, getResources().getString( R.string.passwordauthcode_hint7 ), Toast.LENGTH_SHORT ).show();
                return;
            }
	    	
	    	// Progress dialog 1001 stays up until taskFinished removes it.
	    	showDialogCustom( 1001 );
	    	DataLoader.getInstance().startTaskForResult( TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams( imageVerifycode, phone, "3" ), this );
	    	
			break;
			
		// The SMS code is checked before the key, so an empty field is reported even when no code
		// has been sent yet.
		case R.id.textview_next:
			String code = ( (EditText) findViewById( R.id.editview_authcode ) ).getText().toString(); 
			if( Utils.isTextEmpty( code ) ) {
	    	    Toast.makeText( this, getResources().getString( R.string.passwordauthcode_hint8 ), Toast.LENGTH_SHORT ).show();
                return;
            }
			
			if( Utils.isTextEmpty( key ) ) {
	    	    Toast.makeText( this, getResources().getString( R.string.passwordauthcode_hint11 ), Toast.LENGTH_SHORT ).show();
                return;
            }
			
			// PasswordResetActivity gets the server key and the typed code as the "key" and "code"
			// extras.
			Intent intent = new Intent( this, PasswordResetActivity.class );
			intent.putExtra( "key", key );
			intent.putExtra( "code", code );
			startActivity(intent);
			break;
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null if no reply has arrived yet; cancelling stops ticks from touching
		// views after destroy.
		if(mCountDownTimer!=null)
			mCountDownTimer.cancel();
		((PlatformApp)getApplication()).removeActivity(this);
	}
    
    /**
     * The dialog is removed for every result. A null result returns silently, and an Error only
     * shows its message.
     */
    @Override
    public void taskFinished(TaskType task, Object result, boolean isHittedCache) {
    	super.taskFinished(task, result, isHittedCache);
    	removeDialogCustom();
    	if(result==null)
    		return;
    	if(result instanceof Error)
    		Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
    	else{
    		switch(task){
    		
    	// Both task types are handled the same way. The "item" check and the "key" check are
    	// independent, so a reply with only one of them updates only that part, and a reply with
    	// neither changes nothing.
    	case TaskOrMethod_UserGetCode:
    	case TaskOrMethod_UserSendPhoneCode:
            {
                if ( result instanceof JSONObject ) {
                    JSONObject json = (JSONObject) result;
                    if (json.has("item"))
                    {
                      mAuthCodeObj = json.optJSONObject("item");
                      createTimer();
                      if(mCountDownTimer!=null)
                          mCountDownTimer.start();
                    }
                }
                
                if ( result instanceof JSONObject ) {
                    JSONObject json = (JSONObject) result;
                    if (json.has("key"))
                    {
                      key = json.optString("key");
                    }
                }
            }
            
    		}
    	}
    }

}
