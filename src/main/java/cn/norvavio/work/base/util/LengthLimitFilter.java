/*
 * Enforces a maximum character count on an EditText-style field. It trims inserted text so the
 * result never exceeds maxLength, calls the listener whenever trimming or rejection happens, and
 * avoids cutting a surrogate pair in half.
 */
package cn.norvavio.work.base.util;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthLimitFilter implements InputFilter {

    private int maxLength;
    
    private OnLimitListener listener;
    
    public LengthLimitFilter(int maxlength, OnLimitListener listener) {
        this.maxLength = maxlength;
        this.listener = listener;
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        /*
         * 源字符串长度 要替换的字符串长度 被替换的字符串长度 改进后的字符串长度 源字符串实际可加入的字符串长度 输入字符串的 起始位置 输入字符串的
         * 结束位置 目标字节码 输入字符串开始插入的位置 输入字符串结束插入的位置 输入字符串可输入长度
         */
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep < end - start) {
        	listener.onLimitReached();
        }
        
        if (keep <= 0) {
            /*
             * 如果保留的长度少于或等于0则直接返回一个空字符串,
             * 若保留长度小于0,下面的一步keep += start 就不会产生内容了
             */
            return "";
        } else if (keep >= end - start) {
            /*
             * 保留的长度大于或等于替换的字符串的长度
             * 就返回null,就是保持不动
             */
            return null;
        } else {
            // keep becomes an absolute end index in source. If the last kept char is a high
            // surrogate, the end is moved back one char so half a pair is never inserted.
            keep += start;
            // 保留的长度小于替换的字符串的长度
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            	if (--keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
    
    public interface OnLimitListener {
    	void onLimitReached();
    }
}
