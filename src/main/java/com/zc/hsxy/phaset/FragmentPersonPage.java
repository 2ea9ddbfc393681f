/*
 * Each time the tab resumes, it first shows the cached user and unread count. Then, if logged in,
 * it fetches the user again and redraws from the reply. onPersonPageClick routes each row id to
 * its screen, and the logout row sends the logout task behind a dialog. A successful logout clears
 * the login, broadcasts LoginStateChange and posts EventMessage 3 on EventBus.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.FeedbackActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.MyMessageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.PayHomepage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The Me tab (channel_5, shown only when logged in): the user (user/getUser) and one entry for
 * each screen about the user. The rows call the host's onPersonPageClick(View) from the layout,
 * which hands them here.
 */
public class FragmentPersonPage extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personpage);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cached info is shown first, so the page is not blank while the fresh user loads.
		showUser(DataLoader.getInstance().getUserInfoObj());
		showUnread();
		if (DataLoader.getInstance().isLogin()) {
			// Refreshes the name, avatar and unread count from the server.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, new java.util.HashMap<String, Object>(), this);
		}
	}

	private void showUser(JSONObject user) {
		// Drawing is skipped when there is no user yet or the layout is not built. The name falls
		// back to nickName when name is absent.
		if (user == null || mMainLayout == null)
			return;
		((TextView) mMainLayout.findViewById(R.id.tv_person_name)).setText(user.optString("name", user.optString("nickName")));
		((TextView) mMainLayout.findViewById(R.id.tv_person_identity)).setText(user.optString("nickName"));
		ImageLoader.getInstance().displayImage(user.optString("headImage"), (ImageView) mMainLayout.findViewById(R.id.img_person_avatar), ImageLoaderConfigs.displayImageOptionsRound);
	}

	private void showUnread() {
		int unread = DefineHandler.getAllUnreadCount(mActivity);
		TextView unreadView = (TextView) mMainLayout.findViewById(R.id.tv_person_unread);
		unreadView.setText(String.valueOf(unread));
		// The badge hides when there is nothing unread.
		unreadView.setVisibility(unread != 0 ? View.VISIBLE : View.GONE);
	}

	public void onPersonPageClick(View view) {
		switch (view.getId()) {
		// The user header and the account row both open the account screen.
		case R.id.group_person_user:
		case R.id.group_person_account:
			startActivity(new Intent(mActivity, MyAccountActivity.class));
			break;
		case R.id.group_person_message:
			startActivity(new Intent(mActivity, MyMessageActivity.class));
			break;
		case R.id.group_person_emergency:
			EmergencyContactListActivity.StartAct(mActivity);
			break;
		case R.id.group_person_pay:
			startActivity(new Intent(mActivity, PayHomepage.class));
			break;
		case R.id.group_person_unioffices:
			startActivity(new Intent(mActivity, MyUniOfficesActivity.class));
			break;
		case R.id.group_person_feedback:
			startActivity(new Intent(mActivity, FeedbackActivity.class).putExtra("isFeedback", true));
			break;
		case R.id.group_person_logout:
			// The dialog stays until the logout reply arrives in taskFinished.
			showDialogCustom();
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogout, null, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		// Replies that arrive after the fragment has lost its activity are dropped.
		if (mActivity == null)
			return;
		switch (taskType) {
		case TaskOrMethod_UserGetUser:
			if (result instanceof JSONObject) {
				JSONObject user = ((JSONObject) result).optJSONObject("user");
				showUser(user);
				if (user != null) {
					// The server's unreadNum is saved before the badge is redrawn.
					SharedPreferenceHandler.saveUnreadCount(mActivity, user.optInt("unreadNum"));
					showUnread();
				}
			}
			break;
		case TaskOrMethod_UserLogout:
			removeDialogCustom();
			// On a failed logout the user stays logged in and sees the error.
			if (result instanceof Error) {
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			DataLoader.getInstance().clearLogin();
			// Uses the action name that FragmentSchoolmateCommunity.onReceive checks to mark its
			// list for reload.
			mActivity.sendBroadcast(new Intent("LoginStateChange"));
			EventBus.getDefault().post(new EventMessage(3));
			break;
		default:
			break;
		}
	}
}
