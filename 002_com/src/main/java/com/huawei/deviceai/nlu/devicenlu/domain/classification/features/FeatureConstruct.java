/*
 * Turns a prepared sentence into a sparse SVM feature vector, using a dictionary that maps each
 * word or phrase to a feature index and an idf weight. loadFeatureMap fills the dictionary from a
 * JSON asset and must run before generateFeature, which otherwise finds no entries and returns
 * null. DomainClassification and SentenceSegment share the single instance and the same map.
 */
package com.huawei.deviceai.nlu.devicenlu.domain.classification.features;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.SVMNode;
import com.huawei.deviceai.nlu.util.FileUtils;
import com.huawei.deviceai.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConstruct {
    private static final String TAG = "FeatureConstruct ";

    // word or phrase, <index, idf>
    private ConcurrentHashMap<String, Pair<Integer, Double>> mFeatureMap = new ConcurrentHashMap<>();

    /**
     * Tests every start position, so overlapping matches count: "aa" in "aaa" gives 2. A pattern
     * longer than the text gives 0.
     */
    private Integer getFrequency(String pattern, String text) {
        int patternLength = pattern.length();
        int textCount = text.length() - patternLength + 1;
        int count = 0;
        for (int i = 0; i < textCount; i++) {
            String temp = text.substring(i, i + patternLength);
            if (temp.equals(pattern)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Splits a sentence into single-character strings.
     */
    private List<String> getSegment(String oldSentence) {
        List<String> outcome = new ArrayList<>();
        char[] chars = oldSentence.toCharArray();
        for (char cc : chars) {
            outcome.add(String.valueOf(cc));
        }
        return outcome;
    }

    // generate the feature vector
    public SVMNode[] generateFeature(String sentence) {
        // Every dictionary entry is tested with contains, so the cost grows with the dictionary
        // size.
        Map<String, Integer> countMap = new HashMap<>();
        for (String key : mFeatureMap.keySet()) {
            if (sentence.contains(key)) {
                countMap.put(key, getFrequency(key, sentence));
            }
        }

        if (countMap.isEmpty()) {
            LogUtils.i(TAG, " there is not any word in the map");
            return null;
        }

        LogUtils.i(TAG, " countMap : " + countMap.toString() + " text : " + sentence);
        // index is the index of vec, value is the value of var vec
        Map<Integer, Double> vec = new HashMap<>();
        double sumsqrt = 0.0;
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            // Weight is idf times count over the number of matched entries, floored to 15
            // decimals. Example: idf 2.0 seen once and idf 1.0 seen twice give 2.0*1/2 = 1.0 and
            // 1.0*2/2 = 1.0, so sumsqrt is 2.0.
            BigDecimal numerator = new BigDecimal(mFeatureMap.get(entry.getKey()).second * entry.getValue());
            BigDecimal denominator = new BigDecimal(countMap.size());
            double valueVec = numerator.divide(denominator, 15, BigDecimal.ROUND_FLOOR).doubleValue();
            vec.put(mFeatureMap.get(entry.getKey()).first, valueVec);
            sumsqrt += valueVec * valueVec;
        }
        LogUtils.i(TAG, " sumsqrt: " + sumsqrt);

        Object[] key = vec.keySet().toArray();
        SVMNode[] n = new SVMNode[1 + countMap.size()];
        // Ascending index order, the sparse layout libsvm expects.
        Arrays.sort(key); //按照关键字进行排序
        int i = 0;
        // normalize in the end.
        for (int j = 0; j < key.length; j++) {
            double varVec = vec.get(key[j]);
            BigDecimal bigVarVec = new BigDecimal(varVec);
            // Scales to unit length: in the example each 1.0 divided by sqrt(2.0) floors to
            // 0.707106781186547.
            double normalizeValue = bigVarVec.divide(BigDecimal.valueOf(Math.sqrt(sumsqrt)), 15, BigDecimal.ROUND_FLOOR).doubleValue();
            SVMNode node = new SVMNode();
            node.value = normalizeValue;
            node.index = (int) key[j];
            n[i] = node;
            i++;
        }

        // the array end
        SVMNode node = new SVMNode();
        // Index -1 ends the vector, which is why n has one slot more than the matched entries.
        node.value = 0.0;
        node.index = -1;
        n[i] = node;
        return n;
    }

    /**
     * Expects a JSON object mapping each word to [index, idf]. An empty asset leaves the map
     * unchanged, and a JSON error stops loading but keeps earlier entries. put overwrites words
     * that repeat and removes none.
     */
    public void loadFeatureMap(Context context) {
        String contactJson = FileUtils.getContentsFromAssets(context, "dict_word_index_idf.json", "UTF-8");
        if (TextUtils.isEmpty(contactJson)) {
            LogUtils.i(TAG, "contactJson is null error");
            return;
        }
        try {
            JSONObject object = new JSONObject(contactJson);
            Iterator<String> itr = object.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                JSONArray arr = object.getJSONArray(key);
                Pair<Integer, Double> pair = new Pair<>((Integer) arr.get(0), (Double) arr.get(1));
                mFeatureMap.put(key, pair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static class FeatureConstructHolder {
        private static final FeatureConstruct FEATURE_CONSTRUCT = new FeatureConstruct();
    }

    private FeatureConstruct() {

    }

    public static FeatureConstruct getInstance() {
        return FeatureConstructHolder.FEATURE_CONSTRUCT;
    }

    /**
     * Returns the live map, not a copy; SentenceSegment copies its keys.
     */
    public ConcurrentHashMap<String, Pair<Integer, Double>> getFeatureMap() {
        return mFeatureMap;
    }

}
