package com.zalnovia.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.altavio.R;
import com.easemob.chat.EMMessage;

/**
 * A menu shown as a dialog. Extra "type": 12345 for a conversation row, else the EMMessage.Type ordinal of a chat
 * message row. A tap on an item answers result 12345 with "id" (the item's view id) and "position" echoed.
 */
public class ContextMenu extends Activity implements View.OnClickListener {

    public static final int RESULT_CODE = 12345;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getIntent().getIntExtra("position", -1);
        int type = getIntent().getIntExtra("type", -1);
        if (type == RESULT_CODE) {
            setContentView(R.layout.context_menu_for_chathistory);
            findViewById(R.id.delete_message).setOnClickListener(this);
            findViewById(R.id.delete_conversation).setOnClickListener(this);
        } else if (type == EMMessage.Type.TXT.ordinal()) {
            setContentView(R.layout.context_menu_for_text);
            findViewById(R.id.copy).setOnClickListener(this);
            findViewById(R.id.delete).setOnClickListener(this);
        } else {
            setContentView(type == EMMessage.Type.VOICE.ordinal() ? R.layout.context_menu_for_voice
                    : R.layout.context_menu_for_image);
            findViewById(R.id.delete).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CODE, new Intent().putExtra("id", v.getId()).putExtra("position", position));
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
