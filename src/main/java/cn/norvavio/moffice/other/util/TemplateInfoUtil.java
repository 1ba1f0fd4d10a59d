package cn.norvavio.moffice.other.util;

import cn.norvavio.moffice.util.TemplateInfo;
import cn.norvavio.work.base.GsonUtil;

/**
 * The template an editor opens, as the JSON of its exposed fields (name, file, type, edit).
 */
public class TemplateInfoUtil {

    public static String serialize(TemplateInfo template) {
        return GsonUtil.getExposeGson().toJson(template);
    }
}
