/*
 * Colors a comment's text. On tap, it hands the stored context, anchor view, blog and comment to
 * NewStateHeaderView.showCommentInput.
 */
package com.altavio.components;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.altavio.R;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;

public class CommenterContentClickableSpan extends ClickableSpan {

    private BlogModel blog;
    private ActivityCommentModel comment;
    private Context context;
    private final View anchorView;

    public CommenterContentClickableSpan(Context context, BlogModel blog, View anchorView, ActivityCommentModel comment) {
        this.context = context;
        this.blog = blog;
        this.anchorView = anchorView;
        this.comment = comment;
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Setting only the color, without calling super, leaves the text without the default link
        // underline.
        ds.setColor(context.getResources().getColor(R.color.C14));
    }

    @Override
    public void onClick(View widget) {
        NewStateHeaderView.showCommentInput(context, this.anchorView, this.blog, this.comment);
    }
}
