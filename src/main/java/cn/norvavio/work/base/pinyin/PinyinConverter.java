package cn.norvavio.work.base.pinyin;

/**
 * Readings of one character: the pinyin of a Chinese character (through PinyinEngine), else the
 * character itself.
 */
public class PinyinConverter {

    private static PinyinConverter instance;

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String[] toPinyin(char c) {
        return new String[] { PinyinEngine.getInstance().parse(String.valueOf(c), false, false).get(0).target };
    }
}
