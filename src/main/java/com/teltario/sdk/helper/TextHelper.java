/*
 * Static text utilities for SDK screens: number and price formatting, masking of names, ID numbers
 * and phone numbers, HTML stripping, clipboard copy, and turning {{{...}}} sections of a
 * TextView's text into tappable spans that copy their content. Both span builders attach spans
 * while the delimiters are still in the text, then delete the delimiters starting from the last
 * match. The spans shrink with the deleted text, so they end up covering just the content. No
 * state is kept between calls.
 */
package com.teltario.sdk.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.widget.CenterImageSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    /**
     * Always two decimals, e.g. 1.5f gives "1.50"; DecimalFormat rounds half-even by default.
     */
    public static String formatDecimal(float value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Whole values drop the fraction: 3.0f gives "3", while 2.5f gives "2.5".
     */
    public static String formatNumber(float value) {
        double v = value;
        if (v == Math.ceil(v)) {
            return "" + (int) value;
        } else {
            return "" + value;
        }
    }

    public static String formatPrice(float price) {
        // BigDecimal(float) takes the float's exact binary value before rounding to two places.
        // Trailing zeros are then stripped, so 12.50 gives "12.5" and 10.00 gives "10".
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_DOWN).stripTrailingZeros().toPlainString();
    }

    public static String maskName(String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            StringBuilder sb = new StringBuilder(name);
            // Keeps the first character, e.g. "Alice" gives "A****"; a single character comes back
            // unchanged.
            sb.replace(1, sb.length(), repeat("*", sb.length() - 1));
            return sb.toString();
        } catch (Exception ignored){
        }
        return name;
    }

    /**
     * Script and style blocks are removed first, with their content, then any remaining tags. The
     * matches are non-greedy, so each block ends at its first closing tag. "&nbsp;" is removed
     * rather than turned into a space.
     */
    public static String stripHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String scriptRegex = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        html = Pattern.compile(scriptRegex, Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");

        String styleRegex = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        html = Pattern.compile(styleRegex, Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");

        String htmlRegex = "<[^>]+>";
        html = Pattern.compile(htmlRegex, Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");

        html = html.replaceAll("&nbsp;", "");

        return html.trim();
    }

    /**
     * input must be non-null. Returns the text after the first dash, e.g. "a-b-c" gives "b-c", or
     * "" when there is no dash.
     */
    public static String getSuffixAfterDash(String input) {
        if (input.contains("-")) {
            return input.substring(input.indexOf("-") + 1);
        }
        return "";
    }

    /**
     * Returns false and shows a toast if any step fails.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            manager.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ThreadUtils.getInstance().showToast(context, "复制失败");
        }
        return false;
    }

    public static String maskIdCard(String idCard) {
        try {
            if (TextUtils.isEmpty(idCard)) {
                return "";
            }
            StringBuilder sb = new StringBuilder(idCard);
            // Keeps the first two and last four characters, so 18 characters give 2 + 12 stars +
            // 4. Under 6 characters, replace throws and the input comes back unchanged.
            sb.replace(2, sb.length() - 4, repeat("*", sb.length() - 6));
            return sb.toString();
        } catch (Exception ignored) {

        }
        return idCard;
    }

    public static String maskPhone(String phone) {
        try {
            if (TextUtils.isEmpty(phone)) {
                return "";
            }
            StringBuilder sb = new StringBuilder(phone);
            // Keeps the first three and last four characters with exactly four stars between, e.g.
            // "13812345678" gives "138****5678". Under 7 characters, the input comes back
            // unchanged.
            sb.replace(3, sb.length() - 4, repeat("*", 4));
            return sb.toString();
        } catch (Exception ignored) {

        }
        return phone;
    }

    /**
     * Works in two passes: the first builds a copy of input with one extra space after each
     * {{{...}}} match to hold the copy icon, and the second attaches spans to that copy.
     */
    public static void setTextWithCopyTags(TextView textView, String input) {
        Pattern pattern = Pattern.compile("\\{\\{\\{(.+?)\\}\\}\\}");
        Matcher matcher = pattern.matcher(input);
        StringBuilder sb = new StringBuilder();
        String afterStr = "";
        int lastEnd = 0;
        while (matcher.find()) {
            // afterStr is overwritten on each match, so it ends as the text after the last match.
            // With no match, sb stays empty and the input is shown as is.
            sb.append(input.substring(lastEnd, matcher.end()));
            sb.append(" ");
            lastEnd = matcher.end();
            afterStr = input.substring(matcher.end());
        }
        sb.append(afterStr);
        if (TextUtils.isEmpty(sb)) {
            textView.setText(input);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(sb);
        matcher = pattern.matcher(sb);
        TreeMap<Integer, Integer> startEndPairs = new TreeMap<>();
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            startEndPairs.put(start, end);

            // Trace for "ID {{{42}}} ok": the copy is "ID {{{42}}}  ok", the click span covers
            // 3..12 including the inserted space, and the icon sits at 11..12. After the
            // delimiters are removed, the text reads "ID 42", the icon, then " ok".
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        CharSequence text = ((TextView) widget).getText();
                        if (text instanceof Spanned) {
                            Spanned spannableString = (Spanned) text;
                            int spanStart = spannableString.getSpanStart(this);
                            int spanEnd = spannableString.getSpanEnd(this);
                            // spanEnd - 1 leaves out the icon slot, so only the content, "42" in
                            // the trace above, is copied.
                            String substring = text.subSequence(spanStart, spanEnd - 1).toString();
                            if (copyToClipboard(widget.getContext(), substring)) {
                                ThreadUtils.getInstance().showToast(widget.getContext(), "已复制");
                            }
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(textView.getContext().getResources().getColor(ResourceUtils.getColorId(textView.getContext(), "teltario_color_219BFD")));
                }
            }, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            CenterImageSpan imageSpan = new CenterImageSpan(textView.getContext(), ResourceUtils.getDrawableId(textView.getContext(), "teltario_account_copy_iv"));
            builder.setSpan(imageSpan, end, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Removing from the last match backwards, and each closing delimiter before its opening
        // one, keeps the stored indexes valid for the removals still to come.
        NavigableMap<Integer, Integer> descendingMap = startEndPairs.descendingMap();
        for (Integer startIndex : descendingMap.keySet()) {
            Integer endIndex = descendingMap.get(startIndex);
            if (endIndex != null) {
                // Stripping the backslashes gives "}}}", so three characters are removed each
                // time; the opening delimiter is also three long.
                builder.replace(endIndex - "\\}\\}\\}".replace("\\", "").length(), endIndex, "");
                builder.replace(startIndex, startIndex + "\\}\\}\\}".replace("\\", "").length(), "");
            }
        }
        textView.setText(builder);
        // LinkMovementMethod is what passes taps on to the ClickableSpans.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * A count of zero or less gives "".
     */
    public static String repeat(String str, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Makes every {{{...}}} section of the text copyable on click.
     */
    public static void setCopyTagText(TextView textView, String input) {
        // The delimiters are passed as regex source, so the braces are escaped.
        setClickableSpans(textView, input, "\\{\\{\\{", "\\}\\}\\}");
    }

    /**
     * The delimiters are regex fragments, and their literal length is found by deleting
     * backslashes, so they may use only backslash escapes; for example, \{\{\{ counts as three
     * characters. Unlike setTextWithCopyTags, no icon slot is added and each span covers exactly
     * its match.
     */
    public static void setClickableSpans(TextView textView, String input, String startDelimiter, String endDelimiter) {
        String regex = startDelimiter + "(.+?)" + endDelimiter;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        SpannableStringBuilder builder = new SpannableStringBuilder(input);
        TreeMap<Integer, Integer> startEndPairs = new TreeMap<>();

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            startEndPairs.put(start, end);

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        CharSequence text = ((TextView) widget).getText();
                        if (text instanceof Spanned) {
                            Spanned spannableString = (Spanned) text;
                            int spanStart = spannableString.getSpanStart(this);
                            int spanEnd = spannableString.getSpanEnd(this);
                            // There is no icon slot to skip here, so the whole span, which is the
                            // content once the delimiters are removed, is copied.
                            String substring = text.subSequence(spanStart, spanEnd).toString();
                            if (copyToClipboard(widget.getContext(), substring)) {
                                ThreadUtils.getInstance().showToast(widget.getContext(), "已复制");
                            }
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // The span is drawn as white text on a background in the resource colour,
                    // rather than as coloured text.
                    ds.bgColor = textView.getContext().getResources().getColor(ResourceUtils.getColorId(textView.getContext(), "teltario_color_219BFD"));
                    ds.setColor(Color.WHITE);
                }
            }, start, end, 0);
        }
        NavigableMap<Integer, Integer> descendingMap = startEndPairs.descendingMap();
        for (Integer startIndex : descendingMap.keySet()) {
            Integer endIndex = descendingMap.get(startIndex);
            // Same backwards removal as in setTextWithCopyTags, closing delimiter first.
            builder.replace(endIndex - endDelimiter.replace("\\", "").length(), endIndex, "");
            builder.replace(startIndex, startIndex + startDelimiter.replace("\\", "").length(), "");
        }
        textView.setText(builder);
        textView.setMovementMethod(new LinkMovementMethod());
    }

}
