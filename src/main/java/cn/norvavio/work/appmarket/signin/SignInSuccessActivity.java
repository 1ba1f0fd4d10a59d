/*
 * Confirmation screen shown after a sign-in or sign-out. start puts the prompt, timestamp and
 * address into the intent, and onCreate reads them back by the same private keys to fill three
 * text views. The back button only closes the screen. The time is shown as hours and minutes in
 * the device's default time zone.
 */
package cn.norvavio.work.appmarket.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.SwipeBackBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignInSuccessActivity extends SwipeBackBaseActivity {
    private static final String KEY_SUCCESS_PROMPT = "KEY_SUCCESS_PROMPT";
    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";
    private TextView promptView;
    private TextView successTimeView;
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_signin_success_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_success_toolbar);
        View backButton = toolbar.findViewById(R.id.signin_success_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        String promptText = getIntent().getStringExtra(KEY_SUCCESS_PROMPT);
        // A missing time extra defaults to 0, which shows the epoch time in the local zone (08:00
        // in a UTC+8 zone).
        long time = getIntent().getLongExtra(KEY_TIME, 0);
        String address = getIntent().getStringExtra(KEY_ADDRESS);
        promptView = (TextView) findViewById(R.id.signin_success_prompt);
        promptView.setText(promptText);
        successTimeView = (TextView) findViewById(R.id.signin_time);
        // Only hours and minutes are shown, not the date.
        successTimeView.setText(new SimpleDateFormat("HH:mm").format(new Date(time)));
        addressView = (TextView) findViewById(R.id.signin_address);
        addressView.setText(address);
    }

    /**
     * Starts the screen with the given context. Outside an activity, Android needs
     * FLAG_ACTIVITY_NEW_TASK, which this method does not add.
     */
    public static void start(Context context, String successPrompt, long timestamp, String location){
        Intent intent = new Intent(context, SignInSuccessActivity.class);
        intent.putExtra(KEY_SUCCESS_PROMPT, successPrompt);
        intent.putExtra(KEY_TIME, timestamp);
        intent.putExtra(KEY_ADDRESS, location);
        context.startActivity(intent);
    }
}
