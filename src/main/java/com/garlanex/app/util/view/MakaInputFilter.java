/*
 * Input filter that strips surrogate-pair emoji and a fixed set of single-char symbols from typed
 * or pasted text and keeps all other characters in order. When the source carries spans, they are
 * moved onto the shortened text through an offset table.
 */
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
        // map[k] holds the output length reached before source offset start+k, with one extra slot
        // for end, so any span boundary in start..end can be looked up.
        int[] map = new int[end - start + 1];
        for (int i = start; i < end; i++) {
            map[i - start] = buffer.length();
            char c = source.charAt(i);
            // Only these two high-surrogate values are dropped; a low surrogate right after one,
            // inside the range, is skipped too, and both offsets map to the same output position.
            if (c == 0xD83C || c == 0xD83D) {//emoji 代理对高位
                dr++;
                if (i + 1 < end && Character.isLowSurrogate(source.charAt(i + 1))) {
                    i++;
                    map[i - start] = buffer.length();
                    dr++;
                }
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
        // The end slot lets a span that reaches end map to the full output length.
        map[end - start] = buffer.length();
        CharSequence cs = buffer;
        // Spans from source offsets start..end are copied with their offsets mapped onto the
        // shorter text.
        // Example: "a☕b" with start 0 and end 3 gives dr=1, the text "ab", and spans from 0..2.
        if (source instanceof Spanned) {
            SpannableString ss = new SpannableString(buffer);
            Spanned sp = (Spanned) source;
            for (Object span : sp.getSpans(start, end, Object.class)) {
                // Span bounds are clipped to start..end before lookup, so a span reaching outside
                // the range is cut to the filtered text.
                int s = Math.max(sp.getSpanStart(span), start) - start;
                int e = Math.min(sp.getSpanEnd(span), end) - start;
                ss.setSpan(span, map[s], map[e], sp.getSpanFlags(span));
            }
            cs = ss;
        }
        return cs;
    }
}
