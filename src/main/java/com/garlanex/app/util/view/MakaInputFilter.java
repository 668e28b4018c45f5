package com.garlanex.app.util.view;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class MakaInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        StringBuffer buffer = new StringBuffer();
        int dr = 0;
        // Every dropped char adds one to dr, so the result is exactly dr chars shorter than
        // end-start.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == 0xD83C || c == 0xD83D) {//emoji 代理对高位
                dr++;
            } else if (c == 0x274c) {//叉号
                dr++;
            } else if (c == 0x2615) {//咖啡
                dr++;
            } else if (c == 0x26BD) {//足球
                dr++;
            } else if (c == 0x2753) {//红色问号
                dr++;
            } else if (c == 0x2728) {//星星
                dr++;
            } else if (c == 0x2b50) {//更大的星星闪亮
                dr++;
            } else if (c == 0x26A1) {//闪电
                dr++;
            } else if (c == 0x2601) {//乌云
                dr++;
            } else if (c == 0x2B55) {//大红色圈
                dr++;
            } else if (c == 0x26C4) {//雪人
                dr++;
            } else {
                buffer.append(c);
            }
        }
        CharSequence cs = buffer;
        // Spans from source offsets start..end-dr are copied to offset 0 of the shorter text.
        // Example: "a☕b" with start 0 and end 3 gives dr=1, the text "ab", and spans from 0..2.
        if (source instanceof Spanned) {
            SpannableString ss = new SpannableString(buffer);
            TextUtils.copySpansFrom((Spanned) source, start, end - dr, null,
                    ss, 0);
            cs = ss;
        }
        // A sequence is always returned, even when nothing was dropped, so the inserted text is
        // always replaced by this copy.
        return cs;
    }
}
