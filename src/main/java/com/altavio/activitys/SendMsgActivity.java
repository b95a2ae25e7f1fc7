/*
 * Lets the user write a short message, prefilled from the "remark" extra, and returns it to the
 * caller. A grid lists preset phrases from Constants.TRAVEL_NOTES, and tapping one appends it to
 * the text. The save button is shown only while the trimmed text is non-empty. A counter tracks
 * the length against 18. Saving puts the trimmed text in the "msg" extra of the launching intent
 * and finishes with RESULT_OK.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.altavio.utils.Constants;

/**
 * 编辑留言Activity
 */
public class SendMsgActivity extends BaseActivity implements View.OnClickListener {

	EditText msgEdit;
	TextView numView;

	TextView okView;

	private TextView backView;
	private GridView gridView;
	private MyGridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmsg);
		initViews();
		initListeners();
	}

	private void initViews() {
		TextView logoView = (TextView) findViewById(R.id.tv_logo);
		logoView.setText(R.string.sendMsg);
		logoView.setVisibility(View.VISIBLE);

		backView = (TextView) findViewById(R.id.tv_left_back);
		backView.setVisibility(View.VISIBLE);

		okView = (TextView) findViewById(R.id.tv_right_ok);
		okView.setText(R.string.save);
		okView.setVisibility(View.GONE);

		msgEdit = (EditText) findViewById(R.id.et_msg);
		msgEdit.requestFocus();

		numView = (TextView) findViewById(R.id.tv_num);
		// The 18 is passed only to the format string, so the counter shows a limit but this code
		// does not enforce it.
		numView.setText(getString(R.string.msg_num_format, 0, 18));
		gridView = (GridView) findViewById(R.id.gridView);

		gridAdapter = new MyGridAdapter();
		gridView.setAdapter(gridAdapter);

		// Prefilled text also sets the counter, shows save and moves the cursor to the end, as
		// typing would.
		String msg = getIntent().getStringExtra("remark");
		if (!TextUtils.isEmpty(msg)) {
			msgEdit.setText(msg);
			numView.setText(getString(R.string.msg_num_format, msg.length(), 18));
			okView.setVisibility(View.VISIBLE);
			msgEdit.setSelection(msg.length());
		}
	}

	private void initListeners() {
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
		msgEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Save is shown based on trimmed text, but the counter uses the raw length: two
				// spaces hide save yet show a count of 2.
				if (s.toString().trim().length() != 0)
					okView.setVisibility(View.VISIBLE);
				else
					okView.setVisibility(View.GONE);
				numView.setText(getString(R.string.msg_num_format, s.length(), 18));
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ";" separator is added only when the box already has non-blank text: "a"
				// plus phrase X gives "a;X", and an empty box gives just "X".
				if (msgEdit.getText().toString().trim().length() > 0)
					msgEdit.append(";");
				msgEdit.append(Constants.TRAVEL_NOTES[position]);
				// Appending leaves the cursor where it was, so it is moved to the end for further
				// typing.
				msgEdit.setSelection(msgEdit.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left_back:
				finish();
				break;
			case R.id.tv_right_ok:
				submitMessage();
				break;
		}
	}

	/**
	 * Reuses the launching intent, so any extras it carried, such as "remark", go back to the
	 * caller alongside "msg".
	 */
	private void submitMessage() {
		Intent intent = getIntent();
		intent.putExtra("msg", msgEdit.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}


	private class MyGridAdapter extends BaseAdapter {
		class ViewHolder {
			TextView textView;
		}

		@Override
		public int getCount() {
			return Constants.TRAVEL_NOTES.length;
		}

		@Override
		public Object getItem(int position) {
			return Constants.TRAVEL_NOTES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SendMsgActivity.this).inflate(R.layout.item_grid_msg, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each cell wraps its phrase in the msg_format string. A tap appends only the raw
			// phrase, not this formatted text.
			holder.textView.setText(getString(R.string.msg_format, Constants.TRAVEL_NOTES[position]));

			return convertView;
		}

	}

}
