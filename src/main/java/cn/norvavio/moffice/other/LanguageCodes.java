package cn.norvavio.moffice.other;

import java.util.Map;

/**
 * Language tags of the UI languages, and the reverse lookup from a tag such as the
 * public_app_language string.
 */
public class LanguageCodes {

    public static final Map<UILanguage, String> codesByLanguage = new LanguageUtil$1();

    /**
     * An exact tag wins ("zh-TW"), then the language alone ("zh" gives the first Chinese entry);
     * anything else is English.
     */
    public static UILanguage parseLanguage(String language) {
        if (language == null) {
            return UILanguage.UILanguage_english;
        }
        for (Map.Entry<UILanguage, String> entry : codesByLanguage.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(language)) {
                return entry.getKey();
            }
        }
        String prefix = language.split("[-_]")[0];
        for (UILanguage ui : UILanguage.values()) {
            String code = codesByLanguage.get(ui);
            if (code != null && code.split("-")[0].equalsIgnoreCase(prefix)) {
                return ui;
            }
        }
        return UILanguage.UILanguage_english;
    }
}
