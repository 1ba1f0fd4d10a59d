/*
 * Computes the top-left offset of each avatar in a square collage of one to five circular avatars.
 * SCALES and ANGLES are indexed by count minus one: a SCALES row holds the avatar side as a
 * fraction of the collage and the spacing as a fraction of that side, and an ANGLES row holds one
 * rotation per avatar. layoutForCount picks the arrangement by count, and an unsupported count or
 * position gives (0, 0).
 */
package cn.norvavio.work.base.widget.collage;

/**
 * 拼接头像布局(多类型)
 */
public class CollageLayouts
{
    private final static float[][] SCALES = new float[][] {
            {0.9f, 0.9f}, {0.5f, 0.65f}, {0.45f, 0.80f}, {0.45f, 0.91f},
            {0.38f, 0.80f},
    };
    private final static float[][] ANGLES = new float[][] {
            {360f}, {45f, 360f}, {120f, 0f, -120f}, {90f, 180f, -90f, 0f},
            {144f, 72f, 0f, -72f, -144f},
    };
    public static final String TAG = CollageLayouts.class.getSimpleName();

    /**
     * Five, the largest count with a layout.
     */
    public static int getDefaultCount() {
        return SCALES.length;
    }

    public static float[] layoutForCount(int count, int pos,
                                         float size, float[] scales) {
        switch (count) {
            case 1:
                return layoutSingle(pos, size, scales);
            case 2:
                return layoutPair(pos, size, scales);
            case 3:
                return layoutTriangle(pos, size, scales);
            case 4:
                return layoutSquare(pos, size, scales);
            case 5:
                return layoutPentagon(pos, size, scales);
            default:
        }
        return new float[] { 0, 0 };
    }

    public static float[] getScales(int count) {
        if (count <= 0 || count > SCALES.length) {
            return null;
        }
        // Returns the shared row itself, so changing it changes every later layout.
        return SCALES[count - 1];
    }

    public static float[] getAngles(int count) {
        if (count <= 0 || count > ANGLES.length) {
            return null;
        }
        return ANGLES[count - 1];
    }

    private final static float[] layoutPentagon(int pos, float size, float[] scales) {
        // rt is the negated spacing; pos 0 sits at height rt with the other points spread around
        // it, and diffw and diffh centre the figure. Example: size 100 with scales {0.38, 0.80}
        // gives width 38, rt -30.4, y2 about 24.6, diffw 31 and diffh about 33.9, so pos 0 lands
        // at (31, 3.5).
        float width = scales[0] * size;
        float rt = width * scales[1];
        rt = -rt;
        double a = 0.3141592653589793; // PI / 10
        double a1 = 0.9424777960769379; // 3 * PI / 10
        double a2 = a1;
        double a3 = 0.3316125578789226;
        double a4 = a;
        float x1 = (float) (rt * Math.cos(a3));
        float y1 = (float) (rt * Math.sin(a));
        float x2 = (float) (rt * Math.cos(a1));
        float y2 = (float) -(rt * Math.sin(a1));
        float x3 = (float) -(rt * Math.cos(a2));
        float y3 = (float) -(rt * Math.sin(a2));
        float x4 = (float) -(rt * Math.cos(a3));
        float y4 = (float) (rt * Math.sin(a4));
        float diffh = (size - width - y2 - rt) / 2.0f;
        float diffw = (size - width) / 2.0f;
        switch (pos) {
            case 0:
                return new float[] { 0 + diffw, rt + diffh};
            case 1:
                return new float[] { x1 + diffw, y1 + diffh};
            case 2:
                return new float[] { x2 + diffw, y2 + diffh};
            case 3:
                return new float[] { x3 + diffw, y3 + diffh};
            case 4:
                return new float[] { x4 + diffw, y4 + diffh};
        }
        return new float[] { 0, 0 };
    }

    private final static float[] layoutSquare(int pos, float size, float[] scales) {
        float width = scales[0] * size;
        float p = width * scales[1];
        // The 2x2 block spans width plus p, and diff centres it; positions go clockwise from the
        // top left. Example: size 100 with {0.45, 0.91} gives width 45, p 40.95 and diff about
        // 7.03, so pos 2 is at about (47.98, 47.98).
        float diff = (size - width - p) / 2.0f;
        switch (pos) {
            case 0:
                return new float[] { 0 + diff, 0 + diff};
            case 1:
                return new float[] { p + diff, 0 + diff};
            case 2:
                return new float[] { p + diff, p + diff};
            case 3:
                return new float[] { 0 + diff, p + diff};
        }
        return new float[] { 0, 0 };
    }

    private final static float[] layoutTriangle(int pos, float size, float[] scales) {
        // Example: size 100 with {0.45, 0.80} gives width 45, p 36, x2 about 15.22, x3 about
        // 56.78, diffw -8.5 and diffh 9.5, so the top avatar sits at (27.5, 9.5) and the lower two
        // at about (6.72, 45.5) and (48.28, 45.5).
        float width = scales[0] * size;
        float p = width * scales[1];
        float y2 = 1.0f * p;
        float x2 = p - y2 / 1.73205f;
        float x3 = 2.0f * p - x2;
        float diffh = (size - width - y2) / 2.0f;
        float diffw = (size - width) / 2.0f - p;
        switch (pos) {
            case 0:
                return new float[] { p + diffw, diffh};
            case 1:
                return new float[] { x2 + diffw, y2 + diffh};
            case 2:
                return new float[] { x3 + diffw, y2 + diffh};
        }
        return new float[] { 0, 0 };
    }

    private final static float[] layoutPair(int pos, float size, float[] scales) {
        float width = scales[0] * size;
        float p = width * scales[1];
        // Places two avatars on a diagonal: size 100 with {0.5, 0.65} gives width 50, p 32.5 and
        // diff 8.75, so (8.75, 8.75) and (41.25, 41.25).
        float diff = (size - width - p) / 2.0f;
        switch (pos) {
            case 0:
                return new float[] { 0 + diff, 0 + diff };
            case 1:
                return new float[] { p + diff , p + diff };
        }
        return new float[] { 0, 0 };
    }

    private final static float[] layoutSingle(int pos, float size, float[] scales) {
        // Centres one avatar; scale 0.9 on size 100 leaves 5 on each side.
        float diff = (size - scales[0] * size) / 2.0f;
        return new float[] { diff, diff };
    }

}
