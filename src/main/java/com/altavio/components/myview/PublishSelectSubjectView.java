/*
 * Lets the user pick a subject from a list, then cancel or submit. setData creates the adapter
 * once and loads the subjects. It also makes the first item the current subject. Taps in the
 * adapter replace that choice through onSubjectClick. The two buttons only forward to the
 * listener, and a caller reads the result with getCurSubject.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.adapters.AppointSubjectAdapter;
import com.altavio.components.ListViewForScrollView;

public class PublishSelectSubjectView extends LinearLayout implements View.OnClickListener, AppointSubjectAdapter.OnSubjectClickListener {
    @Bind(R.id.lv_appoint_subject)
    ListViewForScrollView lvSubject;
    @Bind(R.id.btn_subject_cancel)
    ImageButton btnCancel;
    @Bind(R.id.btn_publish_submit)
    Button btnSubmit;

    private AppointSubjectAdapter adapter;
    private String curSubject;

    private OnSelectSubjectClickListener selectListener;

    public PublishSelectSubjectView(Context context) {
        super(context);
        init(context);
    }

    public PublishSelectSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_appoint_subject_view, this);
        ButterKnife.bind(this);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    public void setData(boolean isUseSecondHalf) {
        // The adapter is created and attached once; later calls only reload its subjects.
        if (adapter == null) {
            adapter = new AppointSubjectAdapter(getContext());
            lvSubject.setAdapter(adapter);
            adapter.setSubjectClickListener(this);
        }

        adapter.loadSubjects(isUseSecondHalf);
        // The first loaded item is the default choice until the user taps another one.
        curSubject = (String) adapter.getItem(0);
    }

    public String getCurSubject() {
        return curSubject;
    }

    @Override
    public void onSubjectClick(String subject) {
        // Called by the adapter when a subject is tapped; the last tap wins.
        this.curSubject = subject;
    }

    @Override
    public void onClick(View v) {
        // Neither button changes curSubject; what to do with the choice is left to the listener.
        switch (v.getId()) {
            case R.id.btn_subject_cancel:
                if (selectListener != null) selectListener.onCancel();
                break;
            case R.id.btn_publish_submit:
                if (selectListener != null) selectListener.onSubmit();
                break;
        }
    }

    public void setOnSelectSubjectClickListener(OnSelectSubjectClickListener listener) {
        this.selectListener = listener;
    }

    public void clearSelection() {
        // Does nothing before setData has created the adapter.
        if (adapter != null)
            adapter.clear();
    }


    public interface OnSelectSubjectClickListener {
        void onCancel();

        void onSubmit();
    }
}
