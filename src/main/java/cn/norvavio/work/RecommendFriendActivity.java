/*
 * Fetches a download URL from the portal's emmUrl endpoint, renders it as a QR code image and lets
 * the user copy the URL. onCreate wires the toolbar and buttons and starts requestQrCode. The
 * async callbacks route each result into showQrCode, which moves to the UI thread and hides the
 * progress view. It then either shows an error toast or displays the code and stores the URL as
 * the copy button's tag for onClick.
 */
package cn.norvavio.work;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.qrcode.QrCodeEncoder;

import org.json.JSONObject;

/**
 * 好友推荐/邀请
 */
public class RecommendFriendActivity extends SwipeBackBaseActivity implements View.OnClickListener{

    private ImageView qrCodeImage;
    private View copyButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.recommend_friend_toolbar);
        View backButton = toolbar.findViewById(R.id.recommend_friend_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        copyButton = findViewById(R.id.recommend_friend_copy_button);
        copyButton.setOnClickListener(this);
        progressView = findViewById(R.id.recommend_friend_progress);
        qrCodeImage = (ImageView) findViewById(R.id.recommend_friend_qr_code_img);
        requestQrCode();
    }

    /**
     * Progress is shown first. When offline, a dialog is shown whose action calls requestQrCode
     * again, and progress is hidden, so no request is sent until the network check passes.
     */
    private void requestQrCode() {
        progressView.setVisibility(View.VISIBLE);
        boolean netWorkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!netWorkAvailable) {
            DialogUtils.showDialogAndRun(this, new Runnable() {
                @Override
                public void run() {
                    requestQrCode();
                }
            });
            progressView.setVisibility(View.GONE);
            return;
        }

        new PortalRequest()
                .setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + "/portal/emmUrl/get")
                .postAsync(new DefaultResponseCallback() {

                    @Override
                    public void onServerError(int serverRetCode, String msg) {
                        // Server and processing errors pass null, which showQrCode reports as a
                        // failure to get the download URL.
                        showQrCode(null, null);
                    }

                    @Override
                    public void onDealError(PortalDealErrorType error) {
                        showQrCode(null, null);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // With a null fallback, optString yields null when the key is absent, so
                        // TextUtils.isEmpty catches both a missing and an empty URL.
                        String url = response.optString("url", null);
                        Bitmap qrCode = null;
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // The QR bitmap takes the pixel size of a dimension resource. An
                                // encoder exception leaves qrCode null, which showQrCode reports
                                // separately from a missing URL.
                                int size = getResources().getDimensionPixelOffset(R.dimen.kmo_recommend_qrcode_img_size);
                                qrCode = QrCodeEncoder.createQrBitmap(url, size);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        showQrCode(url, qrCode);
                    }

                    @Override
                    public void onComplete() {
                        requestQrCode();
                    }
                });
    }

    private void showQrCode(final String url, final Bitmap qrCode) {
        // View updates go through runOnUiThread so they run on the main thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (TextUtils.isEmpty(url)) {
                    toast(R.string.kmo_recommend_get_download_url_fail);
                    return;
                }
                if (qrCode == null) {
                    toast(R.string.kmo_recommend_qrcode_fail);
                    return;
                }

                qrCodeImage.setImageBitmap(qrCode);
                copyButton.setEnabled(true);
                // The tag carries the URL to onClick; a button without a tag copies nothing.
                copyButton.setTag(url);
            }
        });
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_friend_copy_button:
                // Copies only when a successful showQrCode has stored a URL.
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(url);
                    ToastUtil.showToastRes(this, R.string.kmo_recommend_copy_success);
                }
                break;
        }
    }
}
