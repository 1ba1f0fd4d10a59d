/*
 * Builds a rename dialog around a single EditText that edits a file name without its extension.
 * The constructor sets up input filters and a watcher that enables the confirm button only for
 * non-blank text. showRename then preloads the base name and installs the confirm action, which
 * re-attaches the original extension before handing the new name to the callback.
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.util.LengthLimitFilter;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

public class RenameDialog extends CustomDialog {

    private EditText editText;
    private Context context;

    public RenameDialog(final Context context) {
        super(context);
        this.context = context;
        editText = new EditText(context);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Filters run in array order on each edit: the name check, then the emoji filter, then a
        // 100-character limit, each with its own toast.
        editText.setFilters(new InputFilter[]{createNameFilter(), EmojiFilterUtil.createEmojiFilter(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(context, R.string.contact_not_support_input_emoji);
            }
        }), new LengthLimitFilter(100, new LengthLimitFilter.OnLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.showToastRes(context, R.string.cloud_file_name_much);
            }
        })});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = !TextUtils.isEmpty(editable.toString().trim());
                setPositiveEnabled(enabled);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitleText(R.string.cloud_file_view_item_rename);
        setNegativeButton(R.string.public_cancel, null);
        setCustomContent(editText);
    }

    private InputFilter createNameFilter() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String content = source.toString();
                if (!TextUtils.isEmpty(content)) {
                    // Replacing source with an empty string drops the inserted text. matches
                    // compares the whole inserted text, so the check fires when that text is
                    // exactly one listed character, such as a typed colon.
                    if (content.matches("[/*/:\"?“<>]")) {
                        ToastUtil.showToastRes(getContext(), R.string.cloud_invalid_name);
                        source = "";
                    }
                }
                return source;
            }
        };
        return inputFilter;
    }

    /**
     * Returns false and leaves the dialog unchanged when the current name contains emoji or is
     * empty. Returns true only after the text and the confirm action are set up.
     */
    public boolean showRename(final FileInfo fileInfo, final RenameCallback callback) {
        String name = fileInfo.getFname();
        if (EmojiFilterUtil.containsEmoji(name)) {
            ToastUtil.showToastRes(context, R.string.cloud_file_rename_emoji_error);
        } else if (!TextUtils.isEmpty(name)) {
            if (name.contains(".")) {
                // Only the part after the last dot is cut, so report.v2.docx is shown as report.v2
                // and .bashrc as empty text.
                name = name.substring(0, name.lastIndexOf("."));
            }
            editText.setText(name);
            editText.setSelection(0, editText.length());
            // This runs after setText, whose watcher has just enabled the button, so confirm stays
            // off until the user edits the name.
            setPositiveEnabled(false);
            setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String orginalName = fileInfo.getFname();
                    String newName = editText.getText().toString();
                    if (orginalName.contains(".")) {
                        // The extension is taken again from the file's current name, so
                        // report.v2.docx edited to summary is sent as summary.docx.
                        newName += orginalName.substring(orginalName.lastIndexOf("."));
                    }

                    callback.onRename(newName);
                }
            });
            return true;
        }
        return false;
    }

    public interface RenameCallback {
        void onRename(String newName);
    }
}
