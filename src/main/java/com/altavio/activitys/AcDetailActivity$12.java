/*
 * Handles the server reply to an add-favorite request. It re-enables the favorite button, reads
 * the "error" object and treats err_code 0 or 1 as success. On success it marks the screen as
 * favorited, switches the icon and raises the login user's favorite count by one. Any other code
 * shows err_msg; a null body or bad JSON shows a request-failed dialog.
 */
package com.altavio.activitys;

import com.android.volley.Response;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.altavio.R;

import org.json.JSONException;
import org.json.JSONObject;

class AcDetailActivity$12
        implements Response.Listener<String> {

    final AcDetailActivity activity;

    AcDetailActivity$12(final AcDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResponse(String result) {
        handleFavoriteResult(result);
    }

    public void handleFavoriteResult(String result) {
        // The click handler disabled the button before sending, so it is re-enabled first,
        // whatever the outcome.
        activity.favoriteButton.setEnabled(true);
        if (result != null) {
            try {
                // A reply with no "error" object throws JSONException and ends in the
                // request-failed dialog.
                JSONObject errorData = (new JSONObject(result))
                        .getJSONObject("error");
                int errorCode = errorData.getInt("err_code");
                String errorMsg = errorData.getString("err_msg");
                // err_code 为 0 或 1 时均视为成功
                if (errorCode == 0 || errorCode == 1) {
                    activity.favorited = true;
                    activity.showToast("\u6536\u85CF\u6210\u529F");
                    activity.favoriteButton
                            .setImageResource(R.drawable.titlebar_icon_collection_hl);
                    // The count is stored through a String setter, so it is rebuilt as text, e.g.
                    // 4 becomes "5".
                    int recommendLikeCount = activity.getLoginUser()
                            .getActivityFavoriteCount();
                    activity
                            .getLoginUser()
                            .setActivityFavoriteCount(
                                    (new StringBuilder())
                                            .append(recommendLikeCount + 1)
                                            .toString());
                } else {
                    DialogUtil.showError(activity.context, BaseActivity.loadingDialog, errorMsg);
                }
            } catch (JSONException e) {
                DialogUtil.showRequestFailed(activity.context, BaseActivity.loadingDialog);
            }
        } else {
            DialogUtil.showRequestFailed(activity.context, BaseActivity.loadingDialog);
        }
    }
}
