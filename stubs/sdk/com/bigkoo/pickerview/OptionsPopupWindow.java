/*
 * Stand-in for the bigkoo picker's OptionsPopupWindow (a third-party SDK that can't be had here):
 * a plain popup listing the options; tapping one reports it as the pick. Only the members the app
 * calls.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

public class OptionsPopupWindow {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public interface OnOptionsCancelListener {
		void onOptionsCancel();
	}

	private final PopupWindow mPopup;
	private final ListView mListView;
	private OnOptionsSelectListener mSelectListener;
	private OnOptionsCancelListener mCancelListener;

	public OptionsPopupWindow(Activity activity) {
		mPopup = new PopupWindow(activity);
		mListView = new ListView(activity);
		mListView.setBackgroundColor(0xffffffff);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Tapping a row in this stub reports it at once as options1, with option2 and options3
		// always 0, and leaves the popup open; the library's picker reports the pick only from its
		// confirm button and then closes.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectListener != null)
					mSelectListener.onOptionsSelect(position, 0, 0);
			}
		});
		mPopup.setContentView(mListView);
		mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopup.setFocusable(true);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mCancelListener != null)
					mCancelListener.onOptionsCancel();
			}
		});
	}

	public void setPicker(List<String> options) {
		mListView.setAdapter(new ArrayAdapter<String>(mListView.getContext(), android.R.layout.simple_list_item_single_choice, options));
	}

	public void setSelectOptions(int option) {
		mListView.setItemChecked(option, true);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mSelectListener = listener;
	}

	public void setOnOptionsCancelListener(OnOptionsCancelListener listener) {
		mCancelListener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopup.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
