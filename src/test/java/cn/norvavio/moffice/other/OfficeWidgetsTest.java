package cn.norvavio.moffice.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.main.local.scfolder.model.SCFileItem;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.floatingview.FloatingTip;
import cn.norvavio.moffice.other.floatingview.FloatingView;
import cn.norvavio.moffice.other.scrollbar.KPadScrollBarColorRect;
import cn.norvavio.moffice.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The office side's shared widgets as the office screens use them: the card dialog, the file
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeWidgetsTest {

    @Test
    public void dialogListAndGalleryWork() throws Exception {
        Field instance = OfficeApplication.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OfficeApplication office = OfficeApplication.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<Integer> pressed = new ArrayList<Integer>();
        CustomDialog2 dialog = new CustomDialog2(activity);
        dialog.setTitle("Sort").setMessage("By name?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                pressed.add(which);
            }
        });
        dialog.show();
        assertEquals("Sort", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), pressed);
        assertFalse(dialog.isShowing());
        CustomDialog2 other = new CustomDialog2(activity);
        other.show();
        CustomDialog2.dismissAll();
        assertFalse(other.isShowing());

        File dir = new File(office.getStorage().getDocumentsDir());
        new FileOutputStream(new File(dir, "b.docx")).close();
        new FileOutputStream(new File(dir, "a.xlsx")).close();
        KCustomFileListView list = new KCustomFileListView(activity);
        final List<String> acted = new ArrayList<String>();
        list.setCustomFileListViewListener(new KCustomFileListView.CustomFileListViewListener() {
            public void onItemCheckChanged(boolean z, CompoundButton b, FileItem item, boolean z2) {
            }

            public void onItemLongPress(boolean isShowMenu, View view, FileItem item) {
            }

            public void onItemAction(FileItem item, int position) {
                acted.add(item.getName());
            }

            public void onItemPositionAction(int requestCode, FileItem item) {
            }
        });
        List<FileItem> items = new ArrayList<FileItem>();
        items.add(new SCFileItem(SCFolderUtils.toFileAttribute(new File(dir, "b.docx").getPath())));
        items.add(new SCFileItem(SCFolderUtils.toFileAttribute(new File(dir, "a.xlsx").getPath())));
        list.setFileItems(list.sortItems(items), null, false);
        assertEquals(2, list.getAdapterSize());
        ListView rows = list.getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("a.xlsx", ((TextView) row.findViewById(R.id.fb_filename_text)).getText().toString());
        rows.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("a.xlsx"), acted);

    }

    @Test
    public void roundProgressBarDrawsItsImageAtTheSizeSetAfterTheFirstDraw() {
        final List<RectF> drawn = new ArrayList<RectF>();
        Canvas canvas = new Canvas() {
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(new RectF(dst));
            }
        };
        RoundProgressBar bar = new RoundProgressBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.setImage(R.drawable.addressbook_select_finish);
        bar.layout(0, 0, 100, 100);
        bar.draw(canvas);
        bar.setImageWidth(40);
        bar.draw(canvas);
        assertEquals(new RectF(30, 44, 70, 56), drawn.get(1));
    }

    @Test
    public void scrollBarColorRectDrawsTheBandItIsGiven() {
        final List<RectF> drawn = new ArrayList<RectF>();
        Canvas canvas = new Canvas() {
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add(new RectF(left, top, right, bottom));
            }
        };
        KPadScrollBarColorRect band = new KPadScrollBarColorRect(Robolectric.buildActivity(Activity.class).setup().get(), null);
        band.layout(0, 0, 300, 6);
        band.setBand(100, 50);
        band.draw(canvas);
        assertEquals(Arrays.asList(new RectF(100, 0, 150, 6)), drawn);
    }

    @Test
    public void floatingWindowsAreBuiltOnTheCallersContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, new FloatingTip(activity) {}.getContext());
        assertSame(activity, new FloatingView(activity) {}.getContext());
    }

    @Test
    public void floatingTipTakesItsTextColor() {
        FloatingTip tip = new FloatingTip(Robolectric.buildActivity(Activity.class).setup().get()) {};
        tip.setTextColor(Color.RED);
        assertEquals(Color.RED, ((TextView) tip.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void floatingTipIsAddedWithItsOwnWindowParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingTip tip = new FloatingTip(activity) {};
        activity.getWindowManager().addView(tip, tip.getWindowLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isAttachedToWindow());
        activity.getWindowManager().removeView(tip);
    }

    @Test
    public void floatingTipIsPinnedToTheTopLeftOnItsFirstDraw() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingTip tip = new FloatingTip(activity) {};
        tip.getWindowLayoutParams().x = 40;
        tip.getWindowLayoutParams().y = 60;
        activity.getWindowManager().addView(tip, tip.getWindowLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        // The window's own copy of its params, kept by the view root.
        Field attributes = tip.getParent().getClass().getDeclaredField("mWindowAttributes");
        attributes.setAccessible(true);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) attributes.get(tip.getParent());
        assertEquals(0, window.x);
        assertEquals(0, window.y);
        activity.getWindowManager().removeView(tip);
    }
}
