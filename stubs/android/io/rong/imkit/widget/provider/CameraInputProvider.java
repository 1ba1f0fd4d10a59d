package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;

/** Stand-in for the RongCloud IM kit's camera plugin: takes a picture into the cache and sends it as the picture plugin does. */
public class CameraInputProvider extends InputProvider.ExtendProvider {
    private static final int REQUEST_CAMERA = 0x5202;
    private Uri photo;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_camera);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_camera);
    }

    @Override
    public void onPluginClick(View view) {
        photo = Uri.fromFile(new File(getContext().getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg"));
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && photo != null) {
            sendImage(photo);
        }
    }

    /** Sends the picture taken. */
    protected void sendImage(Uri photo) {
        ImageInputProvider sender = new ImageInputProvider(getContext());
        sender.setCurrentConversation(getCurrentConversation());
        sender.sendImage(photo);
    }
}
