package cn.norvavio.work.serverconfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.norvavio.work.R;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.SoftKeyboardAssist;

public class ServerConfigSetActivity extends BasePasscodeActivity {

    private ScrollView scrollLayout;
    private EditText ipEdit;
    private EditText portEdit;

    private boolean ipFocused = true; // true 表示ip获得了焦点，false 表示port获得了焦点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_set_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigSetActivity.this.finish();
            }
        });
        ipEdit = (EditText) findViewById(R.id.ip_edit);
        ipEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records which field was touched last. Returning false lets the EditText still
                // handle the touch itself.
                ipFocused = true;
                return false;
            }
        });
        portEdit = (EditText) findViewById(R.id.port_edit);
        portEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ipFocused = false;
                return false;
            }
        });
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        SoftKeyboardAssist.attach(this, new SoftKeyboardAssist.KeyboardChangeListener() {
            @Override
            public void onKeyboardHidden() {
                // fullScroll also moves focus to the view it scrolls to, so focusEditor puts focus
                // back on the field touched last.
                scrollLayout.fullScroll(ScrollView.FOCUS_UP);
                focusEditor();
            }

            @Override
            public void onKeyboardShown(int newKeyboardHeight) {
                scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
                focusEditor();
            }
        });
        findViewById(R.id.save_button).setOnClickListener(saveClickListener);
        fillCurrentConfig();
    }

    /**
     * The field is made focusable again before requestFocus, which has no effect on a view that
     * cannot take focus.
     */
    private void focusEditor() {
        if (ipFocused) {
            ipEdit.setFocusable(true);
            ipEdit.setFocusableInTouchMode(true);
            ipEdit.requestFocus();
        } else {
            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);
            portEdit.requestFocus();
        }
    }

    private void fillCurrentConfig() {
        if (!TextUtils.isEmpty(CompanySettingsUtils.getInstance().getLoginServerUrl())) {
            String ip = CompanySettingsUtils.getInstance().getLoginServerUrl().substring(0, CompanySettingsUtils.getInstance().getLoginServerUrl().lastIndexOf(":"));
            String port = CompanySettingsUtils.getInstance().getLoginServerUrl().substring(CompanySettingsUtils.getInstance().getLoginServerUrl().lastIndexOf(":") + 1, CompanySettingsUtils.getInstance().getLoginServerUrl().length());
            ipEdit.setText(ip);
            portEdit.setText(port);
            // Puts the caret at the end of the address.
            ipEdit.setSelection(ip.length());
        }
    }

    @Override
    public boolean isCheckSecurityKey() {
        return false;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Whitespace-only input counts as empty.
            if (TextUtils.isEmpty(ipEdit.getText().toString().trim())) {
                ToastUtil.showToastRes(v.getContext(), R.string.server_set_ip_is_null);
                return;
            }
            if (TextUtils.isEmpty(portEdit.getText().toString().trim())) {
                ToastUtil.showToastRes(v.getContext(), R.string.server_set_port_is_null);
                return;
            }
            // The screen closes only through the dialog's callback.
            DialogUtils.showServerSaveDialog(ServerConfigSetActivity.this, new Runnable() {
                @Override
                public void run() {
                    CompanySettingsUtils.getInstance().setLoginServerUrl(ipEdit.getText().toString().trim(),
                            portEdit.getText().toString().trim());
                    ServerConfigSetActivity.this.finish();
                }
            });
        }
    };
}
