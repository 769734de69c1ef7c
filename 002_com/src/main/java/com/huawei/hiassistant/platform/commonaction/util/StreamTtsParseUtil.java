/*
 * Strips markdown-style markup from streamed text so that only readable plain text remains.
 * markdown appends each chunk to a shared buffer and runs one combined regex over the whole
 * buffer. Each matched construct has its markers removed, is replaced by a fixed phrase (code,
 * table, formula) or is dropped. getResult then holds back output while the cleaned text still
 * contains an unfinished marker or a pipe, leaving the buffer for the next chunk; a FINAL call
 * always flushes. All state sits in static fields, so every caller shares one buffer and one table
 * flag, and a START call resets both.
 */
package com.huawei.hiassistant.platform.commonaction.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamTtsParseUtil {
    /**
     * Markers that mean a construct may still be open. getResult joins them with "|" into one
     * regex. The first entry matches an asterisk touching a non-space character on either side.
     */
    private static final String[] KEY_WORDS = { "([^ ]\\*)|(\\*[^ ])", "~", "<u>", "<sup>", "<sub>", "<small>",
            "<big>", "```", "\\$\\$", "\\[", "#" };

    // 粗体
    private static final String BOLD_LABEL = "\\*\\*(.*?)\\*\\*";

    /**
     * Listed after BOLD_LABEL in the combined pattern, so at the same start position "**a**" is
     * taken as bold rather than as an empty italic.
     */
    private static String italicLabel = "\\*(.*?)\\*";

    // 删除线
    private static String deleteLineLabels = "~~(.*?)~~";

    // 下划线
    private static String underlineLabel = "<u>(.*?)</u>";

    // 上标
    private static String superscriptLabel = "<sup>(.*?)</sup>";

    // 下标
    private static String subscriptLabel = "<sub>(.*?)</sub>";

    // 小字体
    private static String smallFontLabel = "<small>(.*?)</small>";

    // 大字体
    private static String largeFontLabel = "<big>(.*?)</big>";

    // 代码块/段
    private static String codeLabel = "```[\\s\\S]*?```|`[\\s\\S]*?`";

    /**
     * Fixed text put in place of each fenced block or inline code span.
     */
    private static String code = "此处是代码";

    /**
     * One whole table line, from a pipe to a pipe followed by a newline; "." does not cross lines,
     * so each row is matched separately.
     */
    private static String formLabel = "\\|.*\\|\\n";

    /**
     * Table separator row, such as "|---|---|\n".
     */
    private static String tableHeader = "\\|-+.*?-\\|\\n";

    private static String form = "此处是表格";

    private static String formulaLabel = "\\$\\$(.*?)\\$\\$";

    private static String formula = "此处是公式";

    // 图片
    private static String imageLabel = "!\\[.*?]\\(.*?\\)";

    /**
     * A link wrapped in angle brackets, such as "<[text](target)>"; mark handles it.
     */
    private static String clarificationAndGuidance = "<\\[(.*?)\\]\\(.*?\\)>";

    // 引用来源
    private static String referenceSourceLabel = "<rsup>(.*?)</rsup>";

    // 超链接
    private static String superLink = "\\[(.*?)]\\((.*?)\\)";

    /**
     * One or more "#" followed by whitespace, then the rest of the line.
     */
    private static String title = "(#+\\s+)(.*)?";

    private static String video = "<!\\[.*?\\]\\(.*?\\)\\(.*?\\)>";

    // 无序列表
    private static String tabulate = "^(-+\\s+)(.*)";

    /**
     * Numbered-list marker such as " 12. ", with optional leading whitespace.
     */
    private static String orderedList = "\\s*\\d+\\.\\s+";

    /**
     * The lazy group matches nothing, so this only ever matches a single ">" character.
     */
    private static String reference = ">(.*?)";

    /**
     * Last alternative, so whitespace runs also produce matches; markdown ignores them.
     */
    private static String spaceLabel = "\\s+";

    private static final String START = "START";

    private static final String FINAL = "FINAL";

    /**
     * Set once a table separator row has been seen, which makes reference strip leftover pipe
     * spans; only a START call clears it.
     */
    private static Boolean formFlag = false;

    /**
     * Compiled once when the class loads; both markdown and reference use it.
     */
    private static Pattern combinedReg = combinedReg();

    private static String streamText = "";

    /**
     * Alternation order decides which construct wins at a given start position. For example, video
     * ("<![") starts one character before image ("!["), so a video tag is found as a whole before
     * its image part.
     */
    private static Pattern combinedReg() {
        String combined = "(" + BOLD_LABEL + ")|" + "(" + italicLabel + ")|"
                + "(" + deleteLineLabels + ")|" + "(" + underlineLabel + ")|" + "(" + superscriptLabel + ")|"
                + "(" + subscriptLabel + ")|" + "(" + smallFontLabel + ")|" + "(" + largeFontLabel + ")|"
                + "(" + codeLabel + ")|" + "(" + formLabel + ")|" + "(" + formulaLabel + ")|" + "(" + imageLabel + ")|"
                + "(" + clarificationAndGuidance + ")|" + "(" + referenceSourceLabel + ")|"
                + "(" + superLink + ")|" + "(" + title + ")|" + "(" + video + ")|" + "(" + tabulate + ")|"
                + "(" + orderedList + ")|" + "(" + reference + ")|" + "(" + spaceLabel + ")";
        return Pattern.compile(combined);
    }

    /**
     * Each separator row inside the matched line adds one table phrase and sets formFlag. Any
     * other row gives an empty result, so "|a|b|\n" is removed while "|---|---|\n" becomes the
     * table phrase.
     */
    private static String getFormLable(String text, String group) {
        String formResult = "";
        Pattern pattern = Pattern.compile(tableHeader);
        Matcher matcher = pattern.matcher(group);
        while (matcher.find()) {
            formFlag = true;
            formResult += form;
        }
        return text.replace(group, formResult);
    }

    /**
     * Removes image markup unless the character just before its first occurrence is "<" or ",";
     * markup at index 0 is always removed. For example, "x![p](u)" becomes "x", while "<![p](u)"
     * is kept.
     */
    private static String getImageString(String text, String group) {
        int index = text.indexOf(group) - 1;
        if (0 <= index) {
            boolean flag = Pattern.compile("<").matches("<", String.valueOf(text.charAt(index)));
            flag |= Pattern.compile(",").matches(",", String.valueOf(text.charAt(index)));
            if (!flag) {
                text = text.replace(group, "");
            }
        } else {
            text = text.replace(group, "");
        }
        return text;
    }

    /**
     * When output is held back, streamText is left as markdown set it, so the next chunk is
     * appended to the full raw text. When output is released, the buffer is cleared.
     */
    private static String getResult(String text, String type) {
        if (FINAL.equals(type)) {
            return reference(text);
        } else {
            if (text.matches("(?s).*(" + String.join("|", KEY_WORDS) + ").*")
                || text.contains("|")) {
                return "";
            } else {
                streamText = "";
                return reference(text);
            }
        }
    }


    /**
     * Replaces the link with its bracket text, so "see [docs](u)" becomes "see docs". It skips the
     * replacement when the character before the first occurrence is "<" or ",".
     */
    private static String getSuperLinkText(String text, String linkLabel) {
        Pattern links = Pattern.compile(superLink);
        Matcher matcher = links.matcher(linkLabel);
        while (matcher.find()) {
            int index = text.indexOf(linkLabel) - 1;
            if (0 <= index) {
                boolean flag = Pattern.compile("<").matches("<", String.valueOf(text.charAt(index)));
                flag |= Pattern.compile(",").matches(",", String.valueOf(text.charAt(index)));
                if (flag) {
                    continue;
                }
                text = text.replace(linkLabel, matcher.group(1));
            } else {
                text = text.replace(linkLabel, matcher.group(1));
            }
        }
        return text;
    }

    /**
     * Drops the angle brackets and commas, writes the result over the first clarification match,
     * then turns each comma-separated piece's link into its text. For example, "hi <[a](x)>"
     * becomes "hi [a](x)" and then "hi a". quoteReplacement keeps "$" or "\" in the text literal.
     */
    private static String mark(String text, String label, String group) {
        group = group.replace("<", "");
        group = group.replace(">", "");
        String[] split = group.split(",");
        text = text.replaceFirst(label, Matcher.quoteReplacement(group.replace(",", "")));
        for (int i = 0; i < split.length; i++) {
            text = getSuperLinkText(text, split[i]);
        }
        return text;
    }

    /**
     * type is START for a first chunk, FINAL to flush, and anything else for a middle chunk.
     */
    public static String markdown(String text, String type) {
        if (START.equals(type)) {
            formFlag = false;
            streamText = "";
        }
        String label;
        // streamText keeps the raw accumulated text; only the local copy is cleaned
        String result = streamText + text;
        streamText = result;
        // The matcher scans the buffer as it stood here; later reassignments of result do not
        // change what it finds, and replace calls rewrite every occurrence of the matched text.
        Matcher matcher = combinedReg.matcher(result);
        while (matcher.find()) {
            String group = matcher.group();
            // Emphasis-type matches lose their markers and are written back in place, so "**hi**"
            // and "<u>hi</u>" both become "hi".
            if (group.matches(underlineLabel)
                    | group.matches(BOLD_LABEL)
                    | group.matches(italicLabel)
                    | group.matches(deleteLineLabels)
                    | group.matches(smallFontLabel)
                    | group.matches(largeFontLabel)) {
                group = group.replaceAll("\\*", "");
                group = group.replaceAll("\\*\\*", "");
                group = group.replaceAll("<u>|</u>", "");
                group = group.replaceAll("~~", "");
                group = group.replaceAll("<small>|</small>", "");
                group = group.replaceAll("<big>|</big>", "");
                result = result.replace(matcher.group(), group);
            } else if (group.matches(subscriptLabel)) {
                // replaceAll removes every subscript span in the text together with its content,
                // not only this match; the superscript branch does the same.
                result = result.replaceAll(subscriptLabel, "");
            } else if (group.matches(superscriptLabel)) {
                result = result.replaceAll(superscriptLabel, "");
            } else if (group.matches(codeLabel)) {
                result = result.replace(group, code);
            } else if (group.matches(formLabel)) {
                result = getFormLable(result, group);
            } else if (group.matches(formulaLabel)) {
                result = result.replace(group, formula);
            } else if (group.matches(imageLabel)) {
                result = getImageString(result, group);
            } else if (group.matches(tabulate)) {
                // Without MULTILINE, "^" only matches at the very start of the buffer. Every
                // hyphen in the matched line is removed, so "- a-b" becomes " ab".
                result = result.replace(group, group.replaceAll("-", ""));
            } else if (group.matches(clarificationAndGuidance)) {
                result = mark(result, clarificationAndGuidance, group);
            } else if (group.matches(referenceSourceLabel)) {
                label = "";
                result = result.replace(group, label);
            } else if (group.matches(superLink)) {
                result = getSuperLinkText(result, group);
            } else if (group.matches(title)) {
                // All spaces are removed as well, so "## My Title" becomes "MyTitle".
                group = group.replaceAll("#", "");
                group = group.replaceAll(" ", "");
                result = result.replace(matcher.group(), group);
            } else if (group.matches(video)) {
                label = "";
                result = result.replace(group, label);
            }
        }
        return getResult(result, type);
    }

    /**
     * Removes every ">" character, and drops the buffer before returning. Once a numbered-list
     * marker is found, text becomes the input given to this method with every match of the
     * combined pattern removed, including whitespace runs.
     */
    private static String reference(String text) {
        Matcher matcher = combinedReg.matcher(text);
        while (matcher.find()) {
            String group = matcher.group();
            if (group.matches(reference)) {
                text = text.replace(group, "");
            }
            if (group.matches(orderedList)) {
                text = matcher.replaceAll("");
            }
        }
        // After a table has been seen, any remaining span from one pipe to the last pipe on the
        // same line is removed.
        if (formFlag) {
            text = text.replaceAll("\\|.*\\|", "");
        }
        streamText = "";
        return text;
    }
}
