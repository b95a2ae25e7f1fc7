/*
 * Hosts the line screens in the fl_content container. onCreate binds views, registers on EventBus
 * and picks the first fragment from intent extras: LineSetFragment (given isDriver) when
 * haveSetLine is true, otherwise AddLineFragment. Later screens arrive as LineEvent messages, and
 * each replacement goes onto the back stack. Both the back key and goBack step back with
 * handleBack(0).
 */
package com.altavio.activitys.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.event.LineEvent;
import com.altavio.fragment.AddLineFragment;
import com.altavio.fragment.LineDetailFragment;
import com.altavio.fragment.LineSetFragment;
import com.altavio.models.LineModel;

public class LineFragmentActivity extends BaseFragmentActivity {
	@Bind(R.id.fl_content)
	FrameLayout flContent;

	private boolean isDriver = false;
	private boolean haveSetLine = false;
	private LineDetailFragment lineDetailFragment;
	private AddLineFragment addLineFragment;
    private LineSetFragment lineSetFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);
		ButterKnife.bind(this);
		// Paired with unregister in onDestroy; while registered, onEventMainThread receives
		// LineEvent on the main thread.
		eventBus.register(this);
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initFragment() {
		// Both extras default to false, so an intent without them opens AddLineFragment.
		isDriver = getIntent().getBooleanExtra("isDriver", false);
		haveSetLine = getIntent().getBooleanExtra("haveSetLine", false);
		if (haveSetLine) {
			if (lineSetFragment == null) {
				lineSetFragment = LineSetFragment.newInstance(isDriver);
			}
			replaceFragment(R.id.fl_content, lineSetFragment);
		} else {
			if (addLineFragment == null) {
				addLineFragment = new AddLineFragment();
			}
			replaceFragment(R.id.fl_content, addLineFragment);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	public void onEventMainThread(LineEvent event) {
		String type = event.getEventType();
		LineModel lineModel = event.getLineModel();
		Fragment targetFragment = event.getFragment();
		// Events of other types are ignored; a non-null LineModel takes priority over the event's
		// own fragment.
		if ("change_line_fragment".equals(type)) {
			if (lineModel != null) {
				lineDetailFragment = LineDetailFragment.newInstance(lineModel);
				replaceFragment(R.id.fl_content, lineDetailFragment);
			} else {
				replaceFragment(R.id.fl_content, targetFragment);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// 0 makes handleBack pop the back stack while more than one entry remains, and finish
		// otherwise.
		handleBack(0);
	}

	public void goBack(View view) {
		handleBack(0);
	}
}
