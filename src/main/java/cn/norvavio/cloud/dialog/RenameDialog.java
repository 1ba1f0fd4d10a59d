/*
 * Dialog with one text field for renaming a file component. Input passes an invalid-character
 * filter, an emoji filter and the shared 100-length filter, and a text watcher enables OK only
 * while the trimmed text is non-empty. prepare must be called before showing: it fills the field
 * with the base name and installs the OK handler, which adds the original extension back before
 * passing the name to the callback.
 */
package cn.norvavio.cloud.dialog;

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
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.widget.CustomDialog;

public class RenameDialog extends CustomDialog {

    private Context context;
    private EditText nameEditor;

    public RenameDialog(Context context) {
        super(context);
        this.context = context;
        nameEditor = new EditText(context);
        nameEditor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        InputFilter emojiFilter = EmojiFilterUtil.createEmojiFilter(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(context, R.string.contact_not_support_input_emoji);
            }
        });
        nameEditor.setFilters(new InputFilter[]{createInvalidCharFilter(), emojiFilter, InputFilters.createLengthLimitFilter(context)});
        nameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setPositiveEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitleText(R.string.cloud_file_view_item_rename);
        setNegativeButton(R.string.public_cancel, null);
        setCustomContent(nameEditor);
    }

    /**
     * Works like InputFilters.createInvalidCharFilter, but its set has no '|', so a typed '|' is
     * accepted here.
     */
    private InputFilter createInvalidCharFilter() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String c = source.toString();
                if (!TextUtils.isEmpty(c)) {
                    if (c.matches("[/*/:\"?“<>]")) {
                        ToastUtil.showToastRes(getContext(), R.string.cloud_invalid_name);
                        return "";
                    }
                }
                return source;
            }
        };
    }

    /**
     * Returns false, leaving the dialog unprepared, when the name contains an emoji (with a toast)
     * or is empty. The extension is cut at the last dot, so "report.v2.pdf" shows as "report.v2".
     */
    public boolean prepare(final IFileComponent component, final NameCallback callback) {
        String fileName = component.getName();
        if (EmojiFilterUtil.containsEmoji(fileName)) {
            ToastUtil.showToastRes(context, R.string.cloud_file_rename_emoji_error);
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        nameEditor.setText(fileName);
        nameEditor.setSelection(0, nameEditor.length());
        // setText above fired the watcher and enabled OK; disabling it here keeps OK off until the
        // user edits the name.
        setPositiveEnabled(false);
        setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String originName = component.getName();
                String newName = nameEditor.getText().toString();
                // The suffix is re-read from the component's current name when OK is clicked, so
                // "report.v2.pdf" with input "draft" gives "draft.pdf". The entered text is used
                // untrimmed; only the enable check trims.
                if (originName.contains(".")) {// 带后缀修改
                    originName = originName.substring(originName.lastIndexOf("."));
                    newName = newName + originName;
                }
                callback.onNameConfirmed(newName);
            }
        });
        return true;
    }

    public interface NameCallback {
        void onNameConfirmed(String newName);
    }
}
