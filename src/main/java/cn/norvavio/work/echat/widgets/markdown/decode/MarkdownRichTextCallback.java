package cn.norvavio.work.echat.widgets.markdown.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.echat.widgets.markdown.MarkdownView;

import com.zzhoujay.richtext.callback.ImageGetter;

import io.rong.imkit.RongContext;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the pictures of a markdown message (with the IM cookie when the picture is on the company's
 * domain, the one the cookie is set for) and scales them down to the width of the text view.
 */
public class MarkdownRichTextCallback implements ImageGetter {

    @Override
    public Drawable getDrawable(String source, TextView textView) {
        if (TextUtils.isEmpty(source) || HttpUrl.parse(source) == null) {
            return null;
        }
        Request.Builder request = new Request.Builder().url(source);
        String cookie = RongContext.getCookie();
        if (!TextUtils.isEmpty(cookie) && MarkdownView.inDomain(Uri.parse(source).getHost(), CompanySettingsUtils.getInstance().getSocketUrl())) {
            request.addHeader("Cookie", cookie);
        }
        try (Response response = HttpClients.execute(request.build())) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }
}
