package com.selmerix.modul.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 金钱输入类型过滤器
 */
public class CashierFilter implements InputFilter {
    private static final int MAX_VALUE=10000;
    private static final int POINTER_LENGTH=2;
    private static final String POINTER=".";
    private static final String ZERO="0";
    /**
     * The pattern matches digits with at most one dot. A dot when the field already has one is
     * refused separately below.
     */
    Pattern mPattern=Pattern.compile("[0-9]*\\.?[0-9]*");

    // source输入的文字 dest原字符 dstart起始索引
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        // The text the field would hold: the edited range dstart..dend replaced by the input.
        String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        // An empty source is a deletion; returning "" lets it through.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = mPattern.matcher(source);
        if (destText.contains(POINTER)) {  // 已经输入小数点的情况下，只能输入数字
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(POINTER)) {  //已经输入小数点的情况下，不能再输入小数点
                    return "";
                }
            }
            //限制输入小数点后2位
            int index = newText.indexOf(POINTER);
            // Counts the characters after the dot in the new text. A digit typed into "12.3" gives
            // 2, so it is allowed; one typed anywhere into "12.34" gives 3, so it is refused.
            int length = index < 0 ? 0 : newText.length() - 1 - index;  //小数点后输入的长度
            if (length>POINTER_LENGTH) {
                // Returning the replaced span leaves the field unchanged, which rejects the edit.
                return dest.subSequence(dstart, dend);
            }
        } else {  // 没有输入小数点的情况下，可以输入小数点
            if (!matcher.matches()) {
                return "";  //如果不适用数字和小数点，则不允许输入
            }else{
                if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)) {
                    return "";  //第一个字符不允许输入小数点和0
                }
                if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && start==0 && end==1 && dstart==0){
                    return "";  //第一个字符不允许输入小数点和0
                }
            }
        }
        //限制最大值为10000元
        if(Double.parseDouble(newText)>MAX_VALUE){
            // The new text is checked wherever the input goes. For example, "9999" with "9"
            // typed anywhere gives 99999, which is over 10000, so it is refused.
            return dest.subSequence(dstart, dend);
        }
        return null;  // null accepts the input as typed
    }
}
