/*
 * Splits text into dictionary words by maximum matching, with the FeatureConstruct dictionary keys
 * as the word list. Forward and backward greedy cuts are both computed, and maxBiwardCut keeps the
 * one with fewer tokens, breaking ties by fewer single characters. The word list is copied once,
 * on the first getInstance, so words loaded into the dictionary later are not seen.
 */
package com.huawei.deviceai.nlu.devicenlu.domain.classification.features;

import java.util.ArrayList;
import java.util.List;

public class SentenceSegment {

    private List<String> wordsList = new ArrayList<>();

    /**
     * The initializer sees an empty list, so maxLen starts at 0 and becomes the longest word's
     * length; an empty dictionary yields only single-character tokens.
     */
    private  int maxLen = wordsList.size();

    private SentenceSegment() {
        // initial the feature of SentenceSegment
        wordsList = new ArrayList<>(FeatureConstruct.getInstance().getFeatureMap().keySet());
        for (String word : wordsList) {
            maxLen = Math.max(maxLen, word.length());
        }

    }

    public static SentenceSegment getInstance() {
        return SentenceSegmentHolder.SENTENCE_SEGMENT;
    }

    private static class SentenceSegmentHolder {
        private static final SentenceSegment SENTENCE_SEGMENT = new SentenceSegment();
    }


    /**
     * 逆向最大匹配法
     * 分词依据词典wordsList，可自定义
     */
    private List<String> maxBackwardCut(String text) {
        List<String> result = new ArrayList<>();
        // 总的字符串长度
        int lastIndex = text.length();
        // 能够获取到字符串长度
        int currentLen = 0;
        Boolean isHit;
        while (lastIndex > 0) {
            isHit = false;
            // The longest substring ending at lastIndex is tried first, and the first dictionary
            // hit wins. Tokens come out in right-to-left order: with words {ab, bc}, "abc" gives
            // [bc, a].
            for (int startIndex = Math.min(maxLen, lastIndex) - 1; startIndex >= 0; startIndex--) {
                currentLen = startIndex + 1;
                String subStr = text.substring(lastIndex - currentLen, lastIndex);
                if (wordsList.contains(subStr)) {
                    result.add(subStr);
                    isHit = true;
                    break;
                }
            }
            if (!isHit) {
                currentLen = 1;
                result.add(text.substring(lastIndex - 1, lastIndex));
            }
            // A miss consumes one character, so lastIndex always moves left and the loop ends.
            lastIndex = lastIndex - currentLen;
        }
        return result;
    }

    /**
     * 双向分词
     */
    private List<String> maxBiwardCut(String text) {
        List<String> forwardResult = maxForwardCut(text);
        List<String> backwardResult = maxBackwardCut(text);
        int forwardLength = forwardResult.size();
        int backwardLength = backwardResult.size();
        // Forward wins a tie on singles too: for "abc" with {ab, bc}, [ab, c] and [bc, a] each
        // have two tokens and one single, so [ab, c] is returned.
        if (forwardLength == backwardLength) {
            int forwardSingleCount = computeSingle(forwardResult);
            int backwardSingleCount = computeSingle(backwardResult);
            return forwardSingleCount > backwardSingleCount ? backwardResult : forwardResult;
        } else {
            // 取分段较少的一个
            return backwardLength > forwardLength ? forwardResult : backwardResult;
        }
    }

    /**
     * 正向最大匹配算法：从左到右，将一个待分词的字符串进行分割，匹配度否合理，不合理调节分割位置，直到最后合理分割出所有词汇。
     * 方式：大正向切分，大颗粒度截取
     * 步骤：
     * 1，选取定义长度的最大子串
     * 2，与词典进行比对，若词典中存在，则按照此子串进行分词
     * 3，若不存在，则缩小长度进行分割，直到结束
     *
     * @description: 取长度最大
     */
    private List<String> maxForwardCut(String text) {
        List<String> result = new ArrayList<>();
        Boolean isHit;
        int len = text.length();
        for (int startIndex = 0; startIndex < len; ) {
            isHit = false;
            int wordLen = 1;
            // Capped by the remaining length so substring stays in bounds.
            for (int currentLen = Math.min(maxLen, len - startIndex); currentLen > 0; currentLen--) {
                // 1，根据开始位置和字符最大长度进行切分，注意边界（start+size）<=len
                String subStr = text.substring(startIndex, startIndex + currentLen);
                // 2，词典中存在该词语，则记录，跳出循环
                if (wordsList.contains(subStr)) {
                    result.add(subStr);
                    isHit = true;
                    wordLen = currentLen;
                    break;
                }
            }

            if (!isHit) {
                result.add(text.substring(startIndex, startIndex + 1));
            }
            // wordLen stays 1 on a miss, so every step advances.
            startIndex += wordLen;
        }
        return result;
    }

    private Integer computeSingle(List<String> words) {
        int count = 0;
        for (int i = 0; i < words.size(); i++) {
            String s = words.get(i);
            if (s.length() == 1) {
                count++;
            }
        }
        return count;
    }
}
