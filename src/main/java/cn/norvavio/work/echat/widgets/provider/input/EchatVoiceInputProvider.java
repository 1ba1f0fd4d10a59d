package cn.norvavio.work.echat.widgets.provider.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

import cn.norvavio.work.echat.R;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.VoiceMessage;

/**
 * The chat's voice input (the second input behind the switch): held down it records, let go it
 * sends the recording as a voice message; under a second nothing is sent.
 */
public class EchatVoiceInputProvider extends InputProvider.MainInputProvider {

    private static final String TAG = "EchatVoiceInputProvider";

    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EchatVoiceInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_voice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView) {
        setInputView(inputView);
        Button button = new Button(inflater.getContext());
        button.setText(R.string.echat_voice_hold_to_talk);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecord(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord(false);
                }
                return true;
            }
        });
        return button;
    }

    private void startRecord() {
        voiceFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            RLog.e(TAG, "startRecord " + e);
            recorder = null;
        }
    }

    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        if (send && duration >= 1 && getCurrentConversation() != null) {
            publish(VoiceMessage.obtain(Uri.fromFile(voiceFile), duration));
        } else {
            voiceFile.delete();
        }
    }

    @Override
    public void onActive(Context context) {
    }

    @Override
    public void onInactive(Context context) {
        stopRecord(false);
    }

    @Override
    public void onSwitch(Context context) {
    }
}
