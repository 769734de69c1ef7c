package com.huawei.perception.reasoning;

import com.huawei.perception.knowledgegraph.reasoning.modules.domain.PageAndReasonSteps;
import com.huawei.perception.knowledgegraph.reasoning.modules.domain.PageReasonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Reasons on the page of an app that the cloud config describes (PageReasonInfo). Given the common address rules,
 * it extracts the address as the address tasks do, with the page type of the app's first reasoning step; without
 * rules, it takes the first node texts that the app's name and address patterns find and no illegal pattern does.
 */
public class CommonReasoning extends AddressTask {
    private static final String TAG = "Reasoning-CR ";

    private final ScreenNodeData page;

    private final PageReasonInfo reasonInfo;

    private final boolean byRules;

    /**
     * Reasons with the common address rules.
     *
     * @param scene the task
     * @param page the screen page
     * @param callback gets the result
     * @param packageVersions the app's version numbers, which select the rules
     * @param reasonInfo the app's config
     * @param modules the common address rules
     * @param secondaryPage the secondary page, may be null
     */
    CommonReasoning(ReasoningState scene, ScreenNodeData page, ResultCallback2 callback, int[] packageVersions,
            PageReasonInfo reasonInfo, List<ReasoningModule> modules, PageData secondaryPage) {
        super(scene, page, callback, loadModules(modules, packageVersions, pageType(reasonInfo)));
        this.page = page;
        this.reasonInfo = reasonInfo;
        this.byRules = true;
    }

    /**
     * Reasons with the app's name and address patterns.
     *
     * @param scene the task
     * @param page the screen page
     * @param callback gets the result
     * @param packageVersions the app's version numbers
     * @param reasonInfo the app's config
     * @param secondaryPage the secondary page, may be null
     */
    CommonReasoning(ReasoningState scene, ScreenNodeData page, ResultCallback2 callback, int[] packageVersions,
            PageReasonInfo reasonInfo, PageData secondaryPage) {
        super(scene, page, callback, Collections.emptyList());
        this.page = page;
        this.reasonInfo = reasonInfo;
        this.byRules = false;
    }

    @Override
    public void startReasoning() {
        PerceptionLog.info(TAG, "startReasoning byRules:" + byRules);
        if (byRules) {
            start(page, pageType(reasonInfo), page.getLabel());
            return;
        }
        List<Pattern> illegal = compile(reasonInfo.getIllegalRegOne());
        illegal.addAll(compile(reasonInfo.getIllegalRegTwo()));
        illegal.addAll(compile(reasonInfo.getIllegalRegThree()));
        VitalResult result = new VitalResult();
        result.setName(findText(compile(reasonInfo.getNameReg()), illegal));
        result.setDetailDir(findText(compile(reasonInfo.getAddressReg()), illegal));
        submitResult(result, page.getLabel());
    }

    /**
     * The page type of the app's first reasoning step, 0 without one.
     */
    private static int pageType(PageReasonInfo reasonInfo) {
        List<PageAndReasonSteps> steps = reasonInfo.getPageAndReasonSteps();
        return steps == null || steps.isEmpty() || steps.get(0) == null ? 0 : steps.get(0).getPageType();
    }

    private String findText(List<Pattern> patterns, List<Pattern> illegal) {
        if (page.getItems() == null) {
            return "";
        }
        for (NodeInfo node : page.getItems()) {
            String text = node.getNodeText();
            if (!text.isEmpty() && findsAny(patterns, text) && !findsAny(illegal, text)) {
                return text;
            }
        }
        return "";
    }

    private static boolean findsAny(List<Pattern> patterns, String text) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    private static List<Pattern> compile(List<String> regexes) {
        List<Pattern> patterns = new ArrayList<>();
        if (regexes == null) {
            return patterns;
        }
        for (String regex : regexes) {
            try {
                patterns.add(Pattern.compile(regex));
            } catch (PatternSyntaxException | NullPointerException e) {
                PerceptionLog.warn(TAG, "bad pattern");
            }
        }
        return patterns;
    }
}
