/*
 * Screen for setting or changing the passcode. It shows the SetPasscodeKeypad root view and tints
 * the status bar with the primary colour.
 */
package cn.norvavio.work.base.passcode;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.util.StatusBarUtils;

public class PasscodeSetCodeActivity extends BasePasscodeActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new PasscodeSetCodeView(this).getView());
    }

	@Override
	public void setContentView(View view) {
		// Sets the view through getDelegate() instead of super.setContentView. It then colours the
		// status bar once the content is in place.
		getDelegate().setContentView(view);

		StatusBarUtils.setStatusBarColor(this,
				getResources().getColor(R.color.colorPrimary));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
