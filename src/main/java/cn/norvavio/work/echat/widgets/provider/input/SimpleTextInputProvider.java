/*
 * Text-input plugin that only passes the Rong context to TextInputProvider and adds nothing of its
 * own.
 */
package cn.norvavio.work.echat.widgets.provider.input;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.TextInputProvider;

public class SimpleTextInputProvider extends TextInputProvider {

    public SimpleTextInputProvider(RongContext context) {
        super(context);
    }
}
