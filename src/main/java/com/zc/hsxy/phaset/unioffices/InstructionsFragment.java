/*
 * Fills the instructions tab from the host's description. A description that is null, empty or
 * only whitespace shows a placeholder string; otherwise it is rendered as HTML.
 */
package com.zc.hsxy.phaset.unioffices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * First tab of UniOfficesActivity: the office item's instructions (its "description", HTML).
 */
public class InstructionsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unioffices_instructions, container, false);
		String description = "";
		// A host other than UniOfficesActivity leaves the description as "", which shows the
		// placeholder.
		if (getActivity() instanceof UniOfficesActivity) {
			description = ((UniOfficesActivity) getActivity()).getDescription();
		}
		TextView textView = (TextView) view.findViewById(R.id.tv_instructions);
		// The trim means text of only spaces counts as no instructions.
		if (description == null || description.trim().length() == 0) {
			textView.setText(R.string.unioffices_no_instructions);
		} else {
			textView.setText(Html.fromHtml(description));
		}
		return view;
	}
}
