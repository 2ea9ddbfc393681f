/*
 * Runs a keyword search over the goods and shows the results with the shared goods adapter. Unlike
 * the list screens, it starts the task itself through DataLoader with this activity as the
 * listener. It also shows a custom dialog, which taskFinished removes before looking at the
 * result.
 */
package com.zc.hsxy.store;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/** Searches the goods by a keyword. */
public class StoreSearchActivity extends BaseActivity {
	private StoreGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_search);
		setTitleText(R.string.store_search_title);
		mAdapter = new StoreGoodsAdapter(this, (ListView) findViewById(R.id.store_listview));
		findViewById(R.id.store_search_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = ((EditText) findViewById(R.id.store_search_edit)).getText().toString().trim();
				// A blank or all-space keyword is refused before any request, since trim() leaves
				// it empty.
				if (Utils.isTextEmpty(key)) {
					Toast.makeText(StoreSearchActivity.this, R.string.store_search_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("keyword", key);
				// Each search asks only for the first page of 20 and replaces the previous
				// results.
				params.put("pageNo", 1);
				params.put("pageSize", 20);
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods, params, StoreSearchActivity.this);
			}
		});
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof JSONObject) {
			mAdapter.setData(((JSONObject) result).optJSONArray("items"));
			// The empty note shows when the search found nothing; an error keeps the old results
			// and the old note.
			findViewById(R.id.store_list_empty).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
