/*
 * Shows a task-score page: createView inflates the layout, caches the label views and wires two
 * click targets, and setModel then fills those labels from a TaskScoreModel. setModel writes into
 * label fields that only initViews assigns, so it has to run after createView. Tapping the
 * complete or identify label starts an activity for a result with request code 2 or 3, which the
 * host activity's onActivityResult receives. loadData does nothing.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.models.AbsModel;
import com.altavio.R;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.models.TaskScoreModel;

public class NewTaskPage extends BasePage implements View.OnClickListener {

    private TextView getRegistLabel;
    private TextView scoreRegistLabel;
    private TextView getCompleteLabel;
    private TextView scoreCompleteLabel;
    private TextView getAttentionLabel;
    private TextView scoreAttentionLabel;
    private TextView getIdentifyLabel;
    private TextView scoreIdentifyLabel;


    /**
     * Resolved again on every setModel call from the colour and string resources.
     */
    int completeColor;
    int incompleteColor;
    String gotText;
    String notDoneText;

    public NewTaskPage(Activity activity) {
        super(activity);
    }

    @Override
    public void loadData(boolean refresh) {

    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.page_task_new, null);
        initViews(view);
        setListeners();
        return view;
    }

    @Override
    public void setModel(AbsModel model) {
        super.setModel(model);
        completeColor = activity.getResources().getColor(R.color.C11);
        incompleteColor = activity.getResources().getColor(R.color.C1);
        gotText = activity.getString(R.string.got);
        notDoneText = activity.getString(R.string.not_done);

        // A model of any other type throws ClassCastException here, and a null model fails on the
        // k7 access below.
        TaskScoreModel scoreModel = (TaskScoreModel) model;

        // Only the score beside the registration label changes; getRegistLabel itself is never
        // updated by this method.
        if (scoreModel.k7 != null) {
            scoreRegistLabel.setText(activity.getString(R.string.score_increase, scoreModel.k7.point));
            scoreRegistLabel.setVisibility(View.VISIBLE);
        }

        // Status 1 counts as done: the label reads "got", loses its background and is disabled, so
        // it stops acting as a button. Otherwise it keeps its layout look and stays clickable.
        if (scoreModel.k8 != null && scoreModel.k8.status == 1) {
            getCompleteLabel.setText(gotText);
            getCompleteLabel.setTextColor(completeColor);
            getCompleteLabel.setBackgroundResource(0);
            getCompleteLabel.setEnabled(false);
            scoreCompleteLabel.setText(activity.getString(R.string.score_increase, scoreModel.k8.point));
            scoreCompleteLabel.setVisibility(View.VISIBLE);
        }

        // Attention has no click action, so both branches only set text and colour; its score
        // appears only when point is non-empty.
        if (scoreModel.k9 != null) {
            if (scoreModel.k9.status == 1) {
                getAttentionLabel.setText(gotText);
                getAttentionLabel.setTextColor(completeColor);
            } else {
                getAttentionLabel.setText(notDoneText);
                getAttentionLabel.setTextColor(incompleteColor);
            }
            if (!TextUtils.isEmpty(scoreModel.k9.point)) {
                scoreAttentionLabel.setText(activity.getString(R.string.score_increase, scoreModel.k9.point));
                scoreAttentionLabel.setVisibility(View.VISIBLE);
            }
        } else {
            getAttentionLabel.setText(notDoneText);
            getAttentionLabel.setTextColor(incompleteColor);
        }
        // Made visible whichever branch ran above.
        getAttentionLabel.setVisibility(View.VISIBLE);

        if (scoreModel.k10 != null && scoreModel.k10.status == 1) {
            getIdentifyLabel.setText(gotText);
            getIdentifyLabel.setTextColor(completeColor);
            getIdentifyLabel.setBackgroundResource(0);
            getIdentifyLabel.setEnabled(false);
            scoreIdentifyLabel.setText(activity.getString(R.string.score_increase, scoreModel.k10.point));
            scoreIdentifyLabel.setVisibility(View.VISIBLE);
        }

    }

    private void initViews(View view) {

        getRegistLabel = (TextView) view.findViewById(R.id.tv_get_regist);

        scoreRegistLabel = (TextView) view.findViewById(R.id.tv_score_regist);

        getCompleteLabel = (TextView) view.findViewById(R.id.tv_get_complete);
        scoreCompleteLabel = (TextView) view.findViewById(R.id.tv_score_complete);

        getAttentionLabel = (TextView) view.findViewById(R.id.tv_get_attention);
        scoreAttentionLabel = (TextView) view.findViewById(R.id.tv_score_attention);

        getIdentifyLabel = (TextView) view.findViewById(R.id.tv_get_identify);
        scoreIdentifyLabel = (TextView) view.findViewById(R.id.tv_score_identify);
    }

    private void setListeners() {
        getCompleteLabel.setOnClickListener(this);
        getIdentifyLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request codes 2, 3 and RechargePage's 4 let the host tell the results apart.
            case R.id.tv_get_complete:
                Intent it = new Intent(activity, ModifyUserNewActivity.class);
                activity.startActivityForResult(it, 2);
                break;
            case R.id.tv_get_identify:
                it = new Intent(activity, CarInfoActivity.class);
                activity.startActivityForResult(it, 3);
                break;
            default:
                break;
        }
    }
}
