package cn.norvavio.work.echat;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.utils.ConversationPrefs;

/**
 * The message settings: whether the enter key sends a message, and whether a call is started as a
 * room (the two switches that the chat window reads from ConversationPrefs).
 */
public class EChatSettingActivity extends BaseChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_setting_layout);
        EchatToolbar toolbar = (EchatToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.echat_setting_title);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });

        CompoundButton enterSend = (CompoundButton) findViewById(R.id.echat_setting_enter_send);
        enterSend.setChecked(ConversationPrefs.isEnterSendMsg());
        enterSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConversationPrefs.setEnterSendMsg(isChecked);
            }
        });

        CompoundButton audioRoom = (CompoundButton) findViewById(R.id.echat_setting_audio_room);
        audioRoom.setChecked(ConversationPrefs.isAudioCallMode());
        audioRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConversationPrefs.setAudioCallMode(isChecked);
            }
        });
    }
}
