/*
 * An overlay toolbar for photo preview. It inflates its layout into itself and routes five buttons
 * through one debounced click listener. Hiding plays an out-animation on the tools layout, and the
 * end of that animation sets the whole view GONE. Callers should call setUri before send or save
 * and may register an OnSendListener. Send hands both URIs to that listener, and save copies the
 * image file into "RongCloud/Image" under external storage.
 */
package cn.norvavio.work.echat.photopreview;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoToolbar extends FrameLayout {

    private Context context;
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * One listener serves every button and dispatches on view id; the blank area and the cancel
     * button both just hide the toolbar.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.echat_photo_tool_blank || id == R.id.echat_photo_cancle) {
                // 隐藏toolbar
                hideToolbar();
            } else if (id == R.id.echat_photo_send_friend) {
                if (listener != null) {
                    listener.onSend(originalUri, imageUri);
                }
                // The hide is queued on the view's message queue rather than started here, so it
                // begins after onSend has returned and this click has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        hideToolbar();
                    }
                });
            } else if (id == R.id.echat_photo_collect) {
                // Collect only shows a success toast and hides; nothing is stored here.
                ToastUtil.showToastResWithDuration(context, R.string.echat_photo_star_success, Toast.LENGTH_SHORT);
                hideToolbar();
            } else if (id == R.id.echat_photo_save_photo) {
                // The hide animation starts first, then the copy runs synchronously on the calling
                // thread.
                hideToolbar();
                saveImage();
            }
        }
    };

    public PhotoToolbar(Context context) {
        super(context);
        initView(context);
    }

    public PhotoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private View toolsLayout;
    private View blankView;

    /**
     * All three constructors call this, so every instance gets the same layout, animations and
     * listeners.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.echat_photo_toolbar, this, true);
        inAnimation = AnimationUtils.loadAnimation(this.context, R.anim.echat_anim_photo_tools_in);
        outAnimation = AnimationUtils.loadAnimation(this.context, R.anim.echat_anim_photo_tools_out);
        // Hiding has two phases: the tools layout animates out, and only when the animation ends
        // does the whole toolbar become GONE.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
        blankView = findViewById(R.id.echat_photo_tool_blank);
        toolsLayout = findViewById(R.id.echat_photo_tools_layout);

        findViewById(R.id.echat_photo_tool_blank).setOnClickListener(clickListener);
        findViewById(R.id.echat_photo_save_photo).setOnClickListener(clickListener);
        findViewById(R.id.echat_photo_collect).setOnClickListener(clickListener);
        findViewById(R.id.echat_photo_send_friend).setOnClickListener(clickListener);
        findViewById(R.id.echat_photo_cancle).setOnClickListener(clickListener);
    }

    private void saveImage() {
        // With no imageUri set, save does nothing and shows no toast.
        if (imageUri != null) {
            // 拷贝到sd卡
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, "RongCloud/Image");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(imageUri.getPath());

            // The target name is the source file name plus ".jpg", so "/cache/abc" becomes
            // "abc.jpg" and "x.jpg" becomes "x.jpg.jpg".
            String filename = file.getName() + ".jpg";
            File toFile = new File(dir.getAbsolutePath(), filename);
            // An existing target is treated as already saved, so the success toast shows without
            // copying.
            if (toFile.exists()) { // 已存在则不保存
                ToastUtil.showToastRes(context, R.string.echat_photo_save_success);
            } else {
                copyFile(file.getAbsolutePath(), toFile.getAbsolutePath());
            }
        }
    }

    public void hideToolbar() {
        // Requires initView to have run; the view turns GONE only when outAnimation ends.
        toolsLayout.startAnimation(outAnimation);
    }

    // newPath: hello.jpg
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteRead = 0;
            int byteSum = 0;
            File oldFile = new File(oldPath);
            // If the source is missing, nothing is copied and the toast at the end reports
            // failure.
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);//读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 1444-byte chunks; byteSum is the running total, e.g. 1444 and then
                // 2000 for a 2000-byte file.
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum); //字节数 文件大小
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            }
            // Success is reported whenever the source existed and no exception was thrown.
            ToastUtil.showToastRes(context, oldFile.exists() ? R.string.echat_photo_save_success : R.string.echat_photo_save_failure);
        } catch (Exception e) {
            // Any exception while opening, reading or writing shows the failure toast.
            ToastUtil.showToastRes(context, R.string.echat_photo_save_failure);
            e.printStackTrace();

        }
    }

    private OnSendListener listener;
    private Uri imageUri;
    private Uri originalUri;

    /**
     * Receives the two URIs last passed to setUri; they are null if setUri was never called.
     */
    public interface OnSendListener {
        void onSend(Uri originalUri, Uri imageUri);
    }

    public void setListener(OnSendListener listener) {
        this.listener = listener;
    }

    public void setUri(Uri originalUri, Uri imageUri) {
        this.originalUri = originalUri;
        this.imageUri = imageUri;
    }


}
