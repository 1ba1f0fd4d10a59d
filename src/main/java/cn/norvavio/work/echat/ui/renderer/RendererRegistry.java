package cn.norvavio.work.echat.ui.renderer;

import java.util.HashMap;

/**
 * 合同消息渲染器注册
 */
public class RendererRegistry {
    private static HashMap<Integer, ReceiptRenderer> renderers = new HashMap<>();

    static {
        // the types that the receipt screen opens (EReceiptActivty); others keep the placeholder
        ReceiptRenderer renderer = new DefaultRenderer();
        renderers.put(0, renderer);
        renderers.put(1, renderer);
        renderers.put(2, renderer);
    }

    public static ReceiptRenderer getRenderer(int type) {
        ReceiptRenderer rdr = renderers.get(type);
        // Unknown types get a new UnsupportedRenderer on each call, so this never returns null.
        return rdr == null ? new UnsupportedRenderer() : rdr;
    }
}
