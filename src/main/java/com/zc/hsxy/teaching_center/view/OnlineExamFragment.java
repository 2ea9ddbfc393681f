/*
 * Shows a single exam question page by inflating its detail layout; attachToRoot is false because
 * the fragment system adds the returned view to the container itself.
 */
package com.zc.hsxy.teaching_center.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.hsxy.R;

/** 在线考试单个题view逻辑 */
public class OnlineExamFragment extends Fragment {
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
return inflater.inflate(R.layout.fragment_online_exam_detail, container, false);
}
}
