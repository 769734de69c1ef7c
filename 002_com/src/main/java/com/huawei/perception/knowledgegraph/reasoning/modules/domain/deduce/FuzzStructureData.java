/*
 * Holds the input and result of fuzzy structuring: a list of settled words as position and
 * part-of-speech pairs, a structure type, a map of named float ratios and a map of named
 * regular-expression lists. It only stores what its constructors receive, and the getters hand
 * back the same references, so callers share and can change those lists and maps.
 */
package com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce;

import android.util.Pair;

import com.huawei.perception.reasoning.TypedBase;

import java.util.List;
import java.util.Map;

/**
 * 模糊结构化模型，用于模糊结构化时的入参及结果
 */
public class FuzzStructureData extends TypedBase {

    // 已经处理好的Word => <位置信息, 词性>
    private List<Pair<Integer, String>> settledArea;
    // 结构类型
    private int structureType;
    // 一些浮动信息map
    private Map<String, Float> radios;
    // 正则表达式
    private Map<String, List<String>> regex;

    /**
     * structureType is not set here, so it keeps the int default of 0 and getStructureType returns
     * 0.
     */
    public FuzzStructureData(List<Pair<Integer, String>> settledArea, Map<String, Float> radios,
        Map<String, List<String>> regex) {
        this.settledArea = settledArea;
        this.radios = radios;
        this.regex = regex;
    }

    public FuzzStructureData(List<Pair<Integer, String>> settledArea, int structureType, Map<String, Float> radios,
        Map<String, List<String>> regex) {
        this.settledArea = settledArea;
        this.structureType = structureType;
        this.radios = radios;
        this.regex = regex;
    }

    public Map<String, Float> getRadios() {
        return radios;
    }

    public Map<String, List<String>> getRegex() {
        return regex;
    }

    public List<Pair<Integer, String>> getSettledArea() {
        return settledArea;
    }

    public int getStructureType() {
        return structureType;
    }

    @Override
    public String toString() {
        // Prints the three collections and then appends the TypedBase string; structureType is not
        // part of the output.
        return "FuzzStructureData{" +
            "settledArea=" + settledArea +
            ", radios=" + radios +
            ", regex=" + regex +
            "} " + super.toString();
    }
}
