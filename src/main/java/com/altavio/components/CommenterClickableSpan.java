/*
 * Colors a commenter's name inside text. On tap, it opens PersonNewActivity and passes that
 * commenter's UserModel under the "owner" extra.
 */
package com.altavio.components;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.models.UserModel;

public class CommenterClickableSpan extends ClickableSpan {
    private String ownerName;
    private UserModel user;
    private Activity activity;

    public CommenterClickableSpan(Activity activity, String name, UserModel user) {
        this.ownerName = name;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so the text gets no underline of the kind
        // ClickableSpan draws by default.
        ds.setColor(activity.getResources().getColor(R.color.C3_4));
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PersonNewActivity.class);
        intent.putExtra("owner", user);
        activity.startActivity(intent);
    }
}
