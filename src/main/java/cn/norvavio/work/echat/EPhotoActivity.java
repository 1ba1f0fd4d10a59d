/*
 * Full-screen, swipeable photo preview that can forward the photo on screen as a Rong IM image
 * message. Three parallel Uri lists arrive through the launching intent (thumbnails, displayed
 * photos and remote copies) and are all indexed by currentIndex. onPageSelected keeps that index
 * in step with the pager. When another screen returns request code 100 with a map of selected
 * targets, onActivityResult sends the current photo to each key as a private-conversation message.
 * The window hides the system bars, and closing plays a fade-out animation.
 */
package cn.norvavio.work.echat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norvavio.work.base.util.StatusBarHelper;
import cn.norvavio.work.echat.photopreview.PhotoPagerAdapter;
import cn.norvavio.work.impub.BaseSwipeBackActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EPhotoActivity extends BaseSwipeBackActivity implements ViewPager.OnPageChangeListener {


    /**
     * thumbnailUris, photoUris and remoteUris are parallel: index i in each refers to the same
     * photo, so all three must be at least as long as the highest page index.
     */
    private ArrayList<Uri> thumbnailUris;
    private ArrayList<Uri> photoUris;
    private ArrayList<Uri> remoteUris;
    private int currentIndex;


    /**
     * Bound to this activity through the callback object; the handler itself is not otherwise used
     * in this class.
     */
    Handler handler = new Handler(new PhotoPreviewHandlerCallback(this));


    private void sendImageMessage(String targetId) {
        Uri thumUri = this.thumbnailUris.get(this.currentIndex);
        Uri imageUri = this.photoUris.get(this.currentIndex);
        // Local photos are replaced by their remote copy at the same index, so a recipient gets an
        // address it can reach; for example, a "file" Uri at index 2 is sent as remoteUris.get(2).
        if (imageUri.getScheme().startsWith("file")) {
            imageUri = this.remoteUris.get(this.currentIndex);
        }

        // The thumbnail is used when present; otherwise the full image Uri serves as both
        // thumbnail and image.
        ImageMessage message = ImageMessage.obtain(thumUri != null ? thumUri : imageUri, imageUri);

        // If the IM kit or its client is not ready, the send is skipped without notice.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            Message msg = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message);
            RongIM.getInstance().getRongIMClient().sendMessage(msg, null, null, new SendMessageCallback(this));
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {


        int flags;
        // API 19 and later get immersive mode, which keeps the bars hidden after user interaction;
        // older versions can only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= 19) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);


    }

    @Override
    protected String getPageName() {
        return EPhotoActivity.class.getSimpleName();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation means the screen underneath appears without animation
        // while this one fades out.
        overridePendingTransition(0, R.anim.echat_anim_photo_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 100 are handled; every other result is ignored.
        if (requestCode != 100) return;

        if (resultCode != RESULT_OK) return;

        HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("selected_entities");
        // Each key in the returned map is a target id, so the same photo is sent once per selected
        // recipient; the map's values are not used.
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sendImageMessage(e.getKey());
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_photo_preview);
        Intent intent = getIntent();
        this.thumbnailUris = intent.getParcelableArrayListExtra("thumbnail");
        this.photoUris = intent.getParcelableArrayListExtra("photo");
        this.remoteUris = intent.getParcelableArrayListExtra("remote");
        // defaults to the last photo
        this.currentIndex = intent.getIntExtra("photo_page_index", this.photoUris == null ? 0 : this.photoUris.size() - 1);

        // Without the photo or thumbnail list there is nothing to page, so the activity closes at
        // once; remoteUris may still be null here.
        if (this.photoUris == null || this.thumbnailUris == null) {
            finish();
            return;
        }

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), this.thumbnailUris, this.photoUris);
        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        // The 50 dp gap between pages is converted to pixels, e.g. density 2.0 gives 100 px.
        viewPager.setPageMargin((int) (50 * getResources().getDisplayMetrics().density));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Shows the requested or default photo first; onPageSelected then follows the user's
        // swipes.
        viewPager.setCurrentItem(currentIndex);

        getSwipeBackLayout().setEdgeTrackingEnabled(0); // disable edge swipe tracking

        hideSystemUi();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // This index is what sendImageMessage reads, so the photo sent is always the page last
        // selected.
        this.currentIndex = index;
    }

    @Override
    protected void setUpStatusBar() {
        // A transparent status bar lets the photo run under it.
        StatusBarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.contact_transparent));
    }


}
