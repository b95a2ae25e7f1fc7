/*
 * A LinearLayout for composing a blog comment or a reply, with an emoticon panel, that sends the
 * comment to a server. init inflates the layout, binds views, adopts the context as the result
 * listener when it implements the interface, then builds the editor and a two-page emoticon pager
 * and wires the listeners. setData must supply the blog before sending, and setHintText switches
 * to reply mode by storing replyTo. Sending posts form parameters through CommentHelper. On
 * success the new comment is prepended to the blog's list, and the outcome goes to the host
 * listener, or else to the static listener.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.T;
import com.zalnovia.adapter.ExpressionAdapter;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.widget.ExpandGridView;
import com.zalnovia.widget.PasteEditText;
import com.altavio.R;
import com.altavio.adapters.BasePagerAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.GetModelHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentInputView extends LinearLayout implements View.OnClickListener{


    /**
     * The bound fields are filled by the generated binder during init and are null before that.
     */
    @Bind(R.id.cb_emoticons)
    CheckBox cbEmoticons;

    @Bind(R.id.et_sendmessage)
    PasteEditText etSendMessage;

    @Bind(R.id.tv_pop_send)
    TextView sendButton;

    @Bind(R.id.edittext_layout)
    LinearLayout editTextLayout;

    @Bind(R.id.vPager)
    ViewPager facePager;

    @Bind(R.id.indicator)
    CirclePageIndicator indicator;

    @Bind(R.id.ll_faceView)
    LinearLayout faceView;

    Context context;
    /**
     * Static, so one listener is shared by every instance and outlives them. It is used only when
     * the hosting context does not implement the interface.
     */
    private static OnCommentSubmitListener listener;
    /**
     * Set in init when the context implements the interface; it takes precedence over the static
     * listener.
     */
    private OnCommentSubmitListener hostListener;


    /**
     * Emoticon names; createExpressionPage puts indices 0–19 on page 1 and the rest on page 2.
     */
    private List<String> expressions;
    private BlogModel blog;
    /**
     * Null means a plain comment. It is set by setHintText, cleared by setData, and supplies
     * replyUserId.
     */
    private ActivityCommentModel replyTo;
    /**
     * Created on the first submit and reused for later ones.
     */
    private CommentHelper commentHelper;

    public CommentInputView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public CommentInputView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated before binding so the ids exist, and binding must finish before
     * setupEditor uses the fields.
     */
    private void init(final Context context){
        inflate(context, R.layout.pop_bottom_comment, this);
        ButterKnife.bind(this);
        this.context = context;
        if (context instanceof OnCommentSubmitListener) {
            hostListener = (OnCommentSubmitListener)context;
        }
        setupEditor();
        bindListeners();
    }

    private void setupEditor(){
        //设置多行显示的参数
        etSendMessage.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etSendMessage.setGravity(Gravity.TOP);
        etSendMessage.setSingleLine(false);
        // Shows at most three lines. The LengthFilter caps the text at 150 characters, so longer
        // input or pastes are cut off.
        etSendMessage.setMaxLines(3);
        etSendMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
        etSendMessage.setHorizontallyScrolling(false);

        // Stays disabled until the text watcher sees non-empty input.
        sendButton.setEnabled(false);
        // If 35 names come back, page 2 gets the 15 after the first 20, and each page also ends in
        // a delete key.
        expressions = SmileUtils.getExpressionRes(35);
        List<View> views = new ArrayList<>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        views.add(gv1);
        views.add(gv2);
        facePager.setAdapter(new BasePagerAdapter(views));
        indicator.setViewPager(facePager);
    }

    private void bindListeners(){
        sendButton.setOnClickListener(this);
        etSendMessage.setOnClickListener(this);
        etSendMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and closes the emoticon panel but keeps the
                // typed text.
                if (!hasFocus) {
                    clearInput(false);
                }
            }
        });
        etSendMessage.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChange(String input) {
                // Whitespace alone also enables the button; onClick trims the text and rejects it
                // if blank.
                if(!TextUtils.isEmpty(input)){
                    sendButton.setEnabled(true);
                }else{
                    sendButton.setEnabled(false);
                }
            }
        });

        cbEmoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                if(isChecked){
                    // The keyboard is hidden at once and the panel is shown 150 ms later, after
                    // the hide has started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            faceView.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                    SystemUtils.hideSoftInput(etSendMessage);
                }else{
                    // When this view is visible, the panel closes and the keyboard comes back.
                    // When the view is hidden, only the panel closes, after 100 ms.
                    if(getVisibility() == View.VISIBLE){
                        faceView.setVisibility(View.GONE);
                        SystemUtils.showSoftInput(etSendMessage);
                    }else{
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                faceView.setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                }
            }

        });
    }

    /**
     * Clears the text and puts the target user's name in the hint. The stored replyTo makes the
     * next send a reply.
     */
    public void setHintText(ActivityCommentModel replyTo){
        etSendMessage.setText("");
        etSendMessage.setHint("回复 " + replyTo.getUserName() + ":");
        this.replyTo = replyTo;
    }

    /**
     * Unchecking the toggle runs its listener, which may also show the keyboard. replyTo is not
     * cleared here.
     */
    public void resetInput(){
        etSendMessage.setText("");
        etSendMessage.setHint(context.getString(R.string.hint_add_comment));
        cbEmoticons.setChecked(false);
        editTextLayout.requestFocus();
        SystemUtils.showSoftInput(etSendMessage);
    }

    /**
     * Pass true to discard the text as well; false keeps it, as the focus listener does.
     */
    public void clearInput(boolean isClearText){
        hideKeyboard(etSendMessage);
        if(isClearText){
            etSendMessage.setText("");
        }
        cbEmoticons.setChecked(false);
    }

    /**
     * Must be called before send, because submitComment reads blog.id. Switching blogs also drops
     * any reply target.
     */
    public void setData(@NonNull BlogModel blog){
        this.blog = blog;
        replyTo = null;
    }

    /**
     * 创建表情页，第1页为前20个表情，第2页为其余表情
     */
    private View createExpressionPage(int i) {
        // Any i other than 1 or 2 yields a page holding only the delete key.
        View view = View.inflate(context, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        if(i==1){
            list.addAll(expressions.subList(0, 20));
        }else if(i==2){
            list.addAll(expressions.subList(20, expressions.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter adapter = new ExpressionAdapter(context, 1, list);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = adapter.getItem(position);
                try {
                    if (!filename.equals("delete_expression")) { // 不是删除键，显示表情

                        // The name is looked up by reflection as a public static field of
                        // SmileUtils. Its string value is appended as an image span at the text
                        // size. A missing field lands in the catch and is printed.
                        Class clz = Class.forName("com.zalnovia.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        etSendMessage.append(SmileUtils.getSmiledText(context, (String) field.get(null), etSendMessage.getTextSize()));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(etSendMessage.getText())) {

                            // Example: text "ab[x]" with the cursor at 5. The last "[" is at 2, so
                            // if "[x]" is a SmileUtils key, characters 2–5 are removed; otherwise
                            // only character 4 is. With no "[", one character is removed, and with
                            // the cursor at 0 nothing is.
                            int selectionStart = etSendMessage.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = etSendMessage.getText().toString().substring(0, selectionStart);
                                int tempSelectStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (tempSelectStart != -1) {
                                    CharSequence cs = body.substring(tempSelectStart, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        etSendMessage.getEditableText().delete(tempSelectStart, selectionStart);
                                    else
                                        etSendMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    etSendMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Send trims the text and shows a toast if it is blank. A click on the text field closes
        // the emoticon panel.
        switch (v.getId()){
            case R.id.tv_pop_send:
                String content = etSendMessage.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    T.showShort(context, "内容为空");
                } else {
                    SystemUtils.hideSoftInput(etSendMessage);
                    submitComment(blog, content);
                }
                break;
            case R.id.et_sendmessage:
                cbEmoticons.setChecked(false);
                break;
        }
    }

    /**
     * 隐藏键盘
     *
     */
    private void hideKeyboard(View view) {
        // Does nothing when the view or the input manager is null.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void submitComment(BlogModel blog, String content){
        // The loading dialog is dismissed in both CommentHelper callbacks.
        BaseActivity.showLoading(context);
        L.info("当前动态ID：" + blog.id);

        if(commentHelper == null){
            commentHelper = new CommentHelper(context, ActivityCommentModel.class);
        }
        String url = "http://api.example:8082/sns/miniBlogService.jws?comment";
        // The user key and content are URL-encoded. blogId and replyUserId are not, and
        // replyUserId is empty for a plain comment.
        String param = "blogId=" + blog.id
                + "&l_key=" + encodeParam(String.valueOf(CustomApplication.getInstance().getUserModel().getKey()))
                + "&content=" + encodeParam(content)
                + "&replyUserId=" + (replyTo == null ? "" : replyTo.getOwner().getId());
        commentHelper.postRequest(url, param);
    }

    private OnCommentSubmitListener currentListener() {
        // The host context's listener wins; the static one is the fallback, and both may be null.
        return hostListener != null ? hostListener : listener;
    }

    private static String encodeParam(String value) {
        try {
            // UTF-8 is supported on every Java platform, so the fallback that returns the raw
            // value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Receives the result of postRequest. Both callbacks dismiss the loading dialog and report to
     * currentListener().
     */
    class CommentHelper extends GetModelHelper<ActivityCommentModel>{
        public CommentHelper(Context context, Class<ActivityCommentModel> cl) {
            super(context, cl);
        }

        @Override
        public void onModelLoaded(ActivityCommentModel comment, JSONObject response) {
            try{
                BaseActivity.dismissLoadingDialog();
                T.showShort(context, "评论成功");
                // A null list gets created here. The new comment goes to index 0 so it shows
                // first, and hasComment and commentNum are updated before the listener is called
                // with status 0.
                if(blog.commentList == null){
                    blog.commentList = new ArrayList<>(1);
                }
                blog.commentList.add(0, comment);
                blog.hasComment = true;
                blog.commentNum++;
                OnCommentSubmitListener submitListener = currentListener();
                if (submitListener != null) {
                    submitListener.onCommentSubmit(blog, comment, 0, null);
                }
            }catch(Exception e){
                e.printStackTrace();
                L.info("异常" + e.getMessage());
            }
        }

        @Override
        public void onLoadFailed(String errMsg) {
            // An empty error message is replaced with a default, and the listener gets status 1, a
            // null comment and that message.
            if(TextUtils.isEmpty(errMsg)){
                errMsg = "评论失败";
            }
            BaseActivity.dismissLoadingDialog();
            T.showShort(context, errMsg);
            OnCommentSubmitListener submitListener = currentListener();
            if (submitListener != null) {
                submitListener.onCommentSubmit(blog, null, 1, errMsg);
            }
        }
    }

    /**
     * 回调
     *
     */
    public static void setOnCommentSubmitListener(OnCommentSubmitListener _listener) {
        listener = _listener;
    }

    /**
     *
     * 完成结果回调
     */
    public interface OnCommentSubmitListener{
        /**
         * Status 0 means success with the new comment; status 1 means failure with a null comment
         * and an error message.
         */
        public void onCommentSubmit(BlogModel blog, ActivityCommentModel comment, int status, String errMsg);
    }
}
