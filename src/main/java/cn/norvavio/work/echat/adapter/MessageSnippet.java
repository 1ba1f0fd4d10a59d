/*
 * Wraps a text or quote message for a result list, keeping the message, its text with all
 * whitespace removed, and a colored excerpt around one match. It travels between components as a
 * Parcelable; the excerpt is not written, so a copy read back shows the full text without
 * highlight.
 */
package cn.norvavio.work.echat.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.norvavio.work.echat.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageSnippet implements Parcelable {
    /**
     * isSupported matches these by exact class, so subclasses of the two types are not accepted.
     */
    private static HashSet<Class<? extends MessageContent>> supportedTypes = new HashSet<>();

    static {
        supportedTypes.add(TextMessage.class);
        supportedTypes.add(ReferenceMessage.class);
    }

    private final int highlightColor;
    private int type;
    private Message message;
    private String text;
    private SpannableString spannedText;

    public MessageSnippet(Context context, int type, Message message) {
        this.type = type;
        this.message = message;
        // For content types other than the two supported ones, extractText returns null.
        this.text = stripWhitespace(extractText());
        this.spannedText = new SpannableString(text);
        this.highlightColor = context.getResources().getColor(R.color.contact__text_color_highlight_light);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the span is rebuilt from the full
     * text, not restored.
     */
    protected MessageSnippet(Parcel parcel) {
        highlightColor = parcel.readInt();
        type = parcel.readInt();
        message = parcel.readParcelable(Message.class.getClassLoader());
        text = parcel.readString();
        spannedText = new SpannableString(text);
    }

    private static String stripWhitespace(String text) {
        if (text == null
                || "".equals(text)) {
            return text;
        }

        // Removes every whitespace run, inner spaces and line breaks included, so "a b\nc" becomes
        // "abc"; offsets passed to highlight must refer to this stripped text.
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = pattern.matcher(text);

        return m.replaceAll("");
    }

    /**
     * False for a null message or null content.
     */
    public static boolean isSupported(Message message) {
        return message != null && message.getContent() != null
                && supportedTypes.contains(message.getContent().getClass());
    }

    private String extractText() {
        if (TextMessage.class.isInstance(message.getContent())) {
            return ((TextMessage) message.getContent()).getContent();
        }

        if (ReferenceMessage.class.isInstance(message.getContent())) {
            return ((ReferenceMessage) message.getContent()).getContent();
        }

        return null;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Keeps up to 20 characters each side of the match and colors the match inside that window.
     * For a 100-character text and a match from 50 to 55, the window is 30 to 75 and the span 20
     * to 25; a match from 5 to 8 gives window 0 to 28 and span 5 to 8.
     */
    public void highlight(int firstMatchesStart, int firstMatchesEnd) {
        int start = Math.max(0, firstMatchesStart - 20);
        int end = Math.min(text.length(), firstMatchesEnd + 20);
        spannedText = new SpannableString(text.substring(start, end));
        spannedText.setSpan(new ForegroundColorSpan(highlightColor),
                firstMatchesStart - start, firstMatchesEnd - start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public String getText() {
        return text;
    }

    public SpannableString getSpannedText() {
        return spannedText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(highlightColor);
        dest.writeInt(type);
        dest.writeParcelable(message, flags);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<MessageSnippet> CREATOR = new Parcelable.Creator<MessageSnippet>() {

        @Override
        public MessageSnippet createFromParcel(Parcel source) {
            return new MessageSnippet(source);
        }

        @Override
        public MessageSnippet[] newArray(int size) {
            return new MessageSnippet[size];
        }
    };

}
