/*
 * Mutable bean describing one entry of PageReasonInfo's step list. It holds an int page type, two
 * boolean switches, a list of step groups given as integer lists, and lists of FuzzStructureData
 * and InterceptData. All lists are passed by reference; unset lists read as null and the flags as
 * false.
 */
package com.huawei.perception.knowledgegraph.reasoning.modules.domain;

import com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce.FuzzStructureData;
import com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce.InterceptData;

import java.util.List;

/**
 * page and reason steps
 *
 */
public class PageAndReasonSteps {
    private int pageType;
    private boolean isReasonNameAndDirWithAllModules;
    private boolean isJudgeNameLegal;

    // reasonSteps
    private List<List<Integer>> reasonSteps;

    // FuzzStructureData
    private List<FuzzStructureData> fuzzStructureData;

    // InterceptData
    private List<InterceptData> interceptData;

    public List<FuzzStructureData> getFuzzStructureData() {
        return fuzzStructureData;
    }

    public List<InterceptData> getInterceptData() {
        return interceptData;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Nested list: each inner list is one group of integer step values, so an empty outer list and
     * a list of empty groups are different states.
     */
    public List<List<Integer>> getReasonSteps() {
        return reasonSteps;
    }

    public boolean isIsJudgeNameLegal() {
        return isJudgeNameLegal;
    }

    public boolean isIsReasonNameAndDirWithAllModules() {
        return isReasonNameAndDirWithAllModules;
    }

    public void setFuzzStructureData(List<FuzzStructureData> fuzzStructureData) {
        this.fuzzStructureData = fuzzStructureData;
    }

    public void setInterceptData(List<InterceptData> interceptData) {
        this.interceptData = interceptData;
    }

    public void setIsJudgeNameLegal(boolean isJudgeNameLegal) {
        this.isJudgeNameLegal = isJudgeNameLegal;
    }

    /**
     * The boolean accessors keep the field name after the is/set prefix, which gives names such as
     * isIsReasonNameAndDirWithAllModules.
     */
    public void setIsReasonNameAndDirWithAllModules(boolean isReasonNameAndDirWithAllModules) {
        this.isReasonNameAndDirWithAllModules = isReasonNameAndDirWithAllModules;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setReasonSteps(List<List<Integer>> reasonSteps) {
        this.reasonSteps = reasonSteps;
    }
}
