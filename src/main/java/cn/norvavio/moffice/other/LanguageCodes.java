package cn.norvavio.moffice.other;

import java.util.HashMap;
import java.util.Map;

/**
 * Language tags of the UI languages, and the reverse lookup from a tag such as the
 * public_app_language string.
 */
public class LanguageCodes {

    /**
     * Maps each UILanguage to the language tag used for it. Some entries carry a region, others only
     * the language.
     */
    public static final Map<UILanguage, String> codesByLanguage = new HashMap<UILanguage, String>() {
        /**
         * HashMap is Serializable, and a fixed id keeps this subclass's serialized form stable across
         * builds.
         */
        private static final long serialVersionUID = 8885696720528563633L;

        {
            put(UILanguage.UILanguage_english, "en-US");
            put(UILanguage.UILanguage_chinese, "zh-CN");
            put(UILanguage.UILanguage_japan, "ja-JP");
            put(UILanguage.UILanguage_taiwan, "zh-TW");
            put(UILanguage.UILanguage_hongkong, "zh-HK");
            put(UILanguage.UILanguage_germany, "de");
            put(UILanguage.UILanguage_french, "fr");
            put(UILanguage.UILanguage_russian, "ru-RU");
            put(UILanguage.UILanguage_swedish, "sv-SE");
            put(UILanguage.UILanguage_PT_BR, "pt-BR");
            put(UILanguage.UILanguage_PT_EU, "pt-PT");
            put(UILanguage.UILanguage_korean, "ko");
            put(UILanguage.UILanguage_spanish_eu, "es-ES");
            put(UILanguage.UILanguage_spanish, "es");
            put(UILanguage.UILanguage_italian, "it");

            put(UILanguage.UILanguage_Serbian, "sr");
            put(UILanguage.UILanguage_Bosnian, "bs");
            put(UILanguage.UILanguage_Macedonian, "mk");
            put(UILanguage.UILanguage_Bulgarian, "bg-BG");
            put(UILanguage.UILanguage_Ukrainian, "uk-UA");
            put(UILanguage.UILanguage_Greek, "el-GR");
            put(UILanguage.UILanguage_Norwegian, "nb-NO");
            put(UILanguage.UILanguage_Danish, "da-DK");

            put(UILanguage.UILanguage_Czech, "cs-CZ");
            put(UILanguage.UILanguage_Hungarian, "hu-HU");
            put(UILanguage.UILanguage_Slovak, "sk-SK");
            put(UILanguage.UILanguage_Polish, "pl-PL");
            put(UILanguage.UILanguage_Romanian, "ro-RO");
            put(UILanguage.UILanguage_Finnish, "fi-FI");
            put(UILanguage.UILanguage_Estonian, "et-EE");
            put(UILanguage.UILanguage_Latvian, "lv-LV");

            put(UILanguage.UILanguage_Lithuanian, "lt-LT");
            put(UILanguage.UILanguage_Slovenian, "sl-SI");
            put(UILanguage.UILanguage_Croatian, "hr-HR");
            put(UILanguage.UILanguage_Turkish, "tr-TR");
            put(UILanguage.UILanguage_Vietnamese, "vi-VN");
            // "in" here and "iw" for Hebrew are the legacy ISO 639 codes that java.util.Locale has
            // historically returned, rather than "id" and "he".
            put(UILanguage.UILanguage_Indonesia, "in-ID");
            put(UILanguage.UILanguage_Dutch, "nl");
            put(UILanguage.UILanguage_Malay, "ms-MY");

            put(UILanguage.UILanguage_Thai, "th-TH");
            put(UILanguage.UILanguage_Hindi, "hi-IN");
            put(UILanguage.UILanguage_Arabic, "ar");
            put(UILanguage.UILanguage_Farsi, "fa-IR");
            put(UILanguage.UILanguage_Hebrew, "iw");
            put(UILanguage.UILanguage_Catalan, "ca");
            put(UILanguage.UILanguage_Burma, "my-MM");
        }
    };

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
