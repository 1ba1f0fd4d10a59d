package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Annotation;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM kit's list-row templates (one per message type, one per conversation type). */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    /**
     * A message type's row. Its layout flags (ProviderTag) come from the class's @ProviderTag, or
     * from these methods where a template overrides them.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage>, ProviderTag {

        private ProviderTag tag() {
            return getClass().getAnnotation(ProviderTag.class);
        }

        @Override
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);

        @Override
        public Class<? extends MessageContent> messageContent() {
            return tag() == null ? null : tag().messageContent();
        }

        @Override
        public boolean showPortrait() {
            return tag() == null || tag().showPortrait();
        }

        @Override
        public boolean centerInHorizontal() {
            return tag() != null && tag().centerInHorizontal();
        }

        @Override
        public boolean showProgress() {
            return tag() == null || tag().showProgress();
        }

        @Override
        public boolean showSummaryWithName() {
            return tag() == null || tag().showSummaryWithName();
        }

        @Override
        public boolean showWarning() {
            return tag() == null || tag().showWarning();
        }

        @Override
        public boolean hide() {
            return tag() != null && tag().hide();
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return ProviderTag.class;
        }
    }

    /** A conversation type's row in the conversation list. */
    interface ConversationProvider<T extends Parcelable> {
        View newView(Context context, ViewGroup group);

        void bindView(View v, int position, T data);

        String getTitle(String id);

        Uri getPortraitUri(String id);
    }
}
