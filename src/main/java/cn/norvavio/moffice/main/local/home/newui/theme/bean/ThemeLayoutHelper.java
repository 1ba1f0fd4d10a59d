/*
 * Lays out a row of theme cards across the screen width and returns the sizes as a JSON string.
 * toJson does all the work: computeLayout sets the card width, height and horizontal gap, then
 * toJson adds the vertical gap and the count and writes all five values.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.bean;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.norvavio.moffice.other.DeviceUtil;

import org.json.JSONObject;

/**
 * 格式如下 【{"num":2, "width":200, "height":200, "h_space":50, "v_space":20}】
 */
public class ThemeLayoutHelper {

    private int width;
    private int height;
    private int hSpace;
    private int vSpace;
    private int num;
    private Context context;

    public ThemeLayoutHelper(Context context) {
        this.context = context;
    }

    /**
     * Keeps cards at 156dp with equal gaps at both edges and between cards; if that leaves a gap
     * under 16dp, the gap is set to 16dp and the cards shrink to fit. Example with screen width
     * 1080, density 3 and num 3: the gap (1080-1404)/4 is negative, so the gap becomes 48 and the
     * width (1080-192)/3 = 296.
     */
    private void computeLayout(int num) {
        int w = dpToPx(156);
        int gap = dpToPx(16);
        int container_w = DeviceUtil.getScreenWidth(context);

        this.hSpace = gap;
        if (num > 0) {
            this.hSpace = (container_w - w * num) / (num + 1);
            if (this.hSpace < gap) {
                this.hSpace = gap;
                this.width = (container_w - (num + 1) * this.hSpace) / num;
            } else {
                this.width = w;
            }
        } else {
            this.width = w;
        }
        // Height keeps a 468:270 ratio, e.g. a width of 296 gives 79920/468 = 170 after integer
        // division.
        this.height = this.width * 270 / 468;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 156dp at density 3
        // gives 468.
        int px = (int) ((dp * displayMetrics.density) + 0.5f);
        return px;
    }

    public String toJson(int num) {
        computeLayout(num); // 计算间距
        this.num = num;
        this.vSpace = dpToPx(15);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", this.width);
            jsonObject.put("height", this.height);
            jsonObject.put("h_space", this.hSpace);
            jsonObject.put("v_space", this.vSpace);
            jsonObject.put("num", this.num);

        } catch (Exception e) {
            // On a JSON error the object is still returned, holding only the fields put before the
            // failure.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
