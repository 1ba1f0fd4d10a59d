/*
 * Wires a floating action layout, its button and its content panel together, and reacts to their
 * events. bind registers this controller as the listener of all three and installs the content in
 * the layout, so it must run before any callback can arrive. A click toggles the layout. Selection
 * shows the content and then either swaps the button's center image or expands the button, and
 * deselection reverses both steps.
 */
package cn.norvavio.moffice.util;

import android.graphics.drawable.Drawable;

import cn.norvavio.moffice.other.StatBroadcaster;

public final class FloatingActionController implements RapidFloatingActionListener {
    private RapidFloatingActionLayout layout;
    private RapidFloatingActionButton button;
    private FloatingContentLayout content;

    public FloatingActionController(RapidFloatingActionLayout layout, RapidFloatingActionButton button, FloatingContentLayout content) {
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    @Override
    public void onButtonClick() {
        StatBroadcaster.sendEvent("public_float_new");
        this.layout.toggle();
    }

    @Override
    public void onDismiss() {
        this.layout.collapse();
    }

    @Override
    public final RapidFloatingActionButton getFloatingButton() {
        return this.button;
    }

    @Override
    public void onSelected() {
        this.content.show();
        // A selected drawable means the button shows selection through its icon; without one it
        // falls back to expanding the button.
        Drawable selectedDrawable = this.button.getButtonSelectedDrawable();
        if (selectedDrawable != null) {
            this.button.getCenterDrawableIv().setImageDrawable(selectedDrawable);
        } else {
            this.button.expand();
        }
    }

    @Override
    public void onDeselected() {
        this.content.hide();
        // Mirrors onSelected: restores the normal center image, or collapses the button when there
        // is no selected drawable.
        if (this.button.getButtonSelectedDrawable() != null) {
            this.button.setupCenterImage();
        } else {
            this.button.collapse();
        }
    }

    public final FloatingActionController bind() {
        this.layout.setOnRapidFloatingActionListener(this);
        this.button.setOnRapidFloatingActionListener(this);
        this.content.setOnRapidFloatingActionListener(this);
        this.layout.setContentView(this.content);
        return this;
    }

    public void collapse() {
        this.layout.toggle();
    }

    public final RapidFloatingActionLayout getLayout() {
        return this.layout;
    }

    public final FloatingContentLayout getContent() {
        return this.content;
    }
}
