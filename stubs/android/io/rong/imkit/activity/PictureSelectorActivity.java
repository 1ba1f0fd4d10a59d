package io.rong.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's picture selector: lists the pictures on the device's storage
 * (files whose name gives an image type); the user ticks some and sends them, and the caller gets
 * them as file uris in Intent.EXTRA_RETURN_RESULT.
 */
public class PictureSelectorActivity extends Activity {
    private final List<File> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (File picture : pictures) {
            names.add(picture.getName());
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            ArrayList<Uri> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < pictures.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(Uri.fromFile(pictures.get(i)));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, chosen));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(send);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                collect(file);
            } else if (type != null && type.startsWith("image/")) {
                pictures.add(file);
            }
        }
    }
}
