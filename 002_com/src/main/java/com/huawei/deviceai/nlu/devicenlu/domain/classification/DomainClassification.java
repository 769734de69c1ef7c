/*
 * Labels an utterance "domain.inOurIntent" or "domain.other" with a binary SVM over
 * dictionary-based text features. init loads the model file, the FeatureConstruct dictionary and
 * five number and math regexes. domainPredict then strips punctuation, collapses numbers and math
 * expressions into $ and @ placeholders, builds a feature vector and maps the prediction to a
 * label. release drops the model, so domainPredict returns its default until init runs again.
 */
package com.huawei.deviceai.nlu.devicenlu.domain.classification;

import android.content.Context;
import android.util.Log;

import com.huawei.deviceai.nlu.devicenlu.domain.classification.features.FeatureConstruct;
import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.SVMModel;
import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.SVMNode;
import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.svm.SVM;
import com.huawei.deviceai.nlu.util.FileUtils;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.hiassistant.platform.base.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainClassification {

    private static final String TAG = "DomainClassification";

    private static final String MODEL_NAME = "binary_classify.model";

    private static final String CLOUD_SET = "text_intent_test.txt";

    private static final String TERMINAL_SET = "text_other_test.txt";

    public static final boolean testMode = false;

    private SVMModel svmModel = null;

    private List<String> cloudSet = new ArrayList<>();

    private List<String> terminalSet = new ArrayList<>();

    private List<Pattern> patternList = new ArrayList<>();

    /**
     * A missing file or an IOException while parsing yields null, which domainPredict treats as
     * having no model; closing the reader in finally also closes the stream.
     */
    private SVMModel loadModel(Context context) {
        InputStream inputStream = FileUtil.getInputStreamOfFile(context, MODEL_NAME, 0);
        if (inputStream == null) {
            Log.d(TAG, "the inputStream is null");
            return null;
        }
        SVMModel model = null;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
        try {
            model = SVM.svmLoadModel(bufferedReader);
        } catch (IOException e) {
            Log.w(TAG, "ImageResolver IO Exception!");
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, "ImageResolver IO Exception!");
            }
        }
        return model;
    }

    /**
     * Removes whitespace, Unicode punctuation and the listed symbols, $ among them, so any $
     * present afterwards comes only from replaceNumber. Example: "3 + 5?" becomes "3+5", because +
     * is a math symbol, not punctuation. Null or empty input is returned unchanged.
     */
    public static String removeAllPunctAndSpace(String utterance) {
        if (utterance == null || utterance.isEmpty()) {
            return utterance;
        }
        return utterance.replaceAll("\\s*", "").replaceAll("\\p{P}", "").replaceAll("[$^|:><~￥]", "");
    }

    public String domainPredict(String utterance) {
        String type = "domain.inOurIntent";
        if (svmModel == null) {
            LogUtils.e(TAG, "can't open model file ");
            return type;
        }
        // Example: "3 + 5?" becomes "#3+5&", then "#$+$&" once numbers collapse, then "#$@$&" once
        // the operator pattern matches; # and & bracket the text before the dictionary lookup.
        String regexText = replaceNumber("#" + removeAllPunctAndSpace(utterance) + "&");
        LogUtils.d(TAG, " userSay: " + utterance + " regexText: " + regexText);
        SVMNode[] features = FeatureConstruct.getInstance().generateFeature(regexText);
        if (features != null) {
            double[] result = new double[svmModel.nrClass];
            // The output array has one slot per model class. Only a returned value above 0.5
            // selects domain.other, so any other value, and a null feature vector when no
            // dictionary entry occurs, keeps the default label.
            double predict_label = SVM.svmPredictProbability(this.svmModel, features, result);
            LogUtils.i(TAG, "predict result " + predict_label);
            if (predict_label > 0.5) {
                type = "domain.other";
            }
        } else {
            LogUtils.w(TAG, "there is no word in the dict");
        }
        return type;
    }

    /**
     * Patterns load even when the model is missing. A second init appends five more patterns, but
     * replaceNumber reads only indices 0 to 4.
     */
    public void init(Context context) {
        svmModel = loadModel(context);
        if (svmModel != null) {
            LogUtils.i(TAG, "svmModel.nrClass: " + svmModel.nrClass);
        }
        FeatureConstruct.getInstance().loadFeatureMap(context);
        loadPattern();
    }

    /**
     * With svmModel null, domainPredict returns before replaceNumber reads the now-empty pattern
     * list; the FeatureConstruct dictionary stays loaded.
     */
    public void release() {
        svmModel = null;
        cloudSet.clear();
        terminalSet.clear();
        patternList.clear();
    }

    /**
     * Needs loadPattern's five patterns and applies them in order: numbers must first become $
     * because the later patterns match around $. Example: "#3点5的平方&" becomes "#$点$的平方&", then
     * "#$的平方&", then "#$@&".
     */
    public String replaceNumber(String oldText) {
        if (oldText == null || oldText.isEmpty()) {
            return oldText;
        }
        String newText = patternList.get(0).matcher(oldText).replaceAll(Matcher.quoteReplacement("$")).trim();
        newText = patternList.get(1).matcher(newText).replaceAll(Matcher.quoteReplacement("$")).trim();
        newText = patternList.get(2).matcher(newText).replaceAll(Matcher.quoteReplacement("$@$")).trim();
        newText = patternList.get(3).matcher(newText).replaceAll(Matcher.quoteReplacement("$@")).trim();
        newText = patternList.get(4).matcher(newText).replaceAll(Matcher.quoteReplacement("@$")).trim();
        if (!oldText.equals(newText)) {
            LogUtils.i(TAG, " use the regex pattern, newText: " + newText + " original text:  " + oldText);
        }
        return newText;
    }

    /**
     * Each cloudSet line should predict domain.inOurIntent and each terminalSet line domain.other;
     * mismatches and the total are only logged.
     */
    public void testing() {
        int error = 0;
        int sumCount = 0;
        for (String utterance : cloudSet) {
            String result = domainPredict(utterance);
            if (!result.equals("domain.inOurIntent")) {
                LogUtils.i(TAG, "there is an predicted error in cloudSet: " + utterance);
                error++;
            }
            sumCount++;
        }
        for (String utterance : terminalSet) {
            String result = domainPredict(utterance);
            if (!result.equals("domain.other")) {
                LogUtils.i(TAG, "there is an predicted error in terminalSet: " + utterance);
                error++;
            }
            sumCount++;
        }
        LogUtils.i(TAG, "error: " + error + " sumCount: " + sumCount);
    }

    /**
     * One entry per line; a missing file gives an empty list, and an IOException keeps the lines
     * already read.
     */
    private List<String> loadTestSet(String fileName, Context context) {
        InputStream inputStream = FileUtils.getInputStreamOfFile(context, fileName, 0);
        List<String> testSet = new ArrayList<>();
        if (inputStream == null) {
            Log.d(TAG, "the inputStream is null");
            return testSet;
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
        try {
            String rowData;
            while ((rowData = bufferedReader.readLine()) != null) {
                testSet.add(rowData);
            }
        } catch (IOException e) {
            Log.w(TAG, "ImageResolver IO Exception!");
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, "ImageResolver IO Exception!");
            }
        }
        return testSet;
    }

    /**
     * replaceNumber depends on this order: 0 turns digit or numeral runs, with optional sign
     * words, into $; 1 merges $, a point and $ into $; 2 turns an operator between two $ into $@$;
     * 3 turns $ plus a following function word into $@; 4 turns a root prefix before $ into @$.
     */
    private void loadPattern() {
        Pattern numberPattern = Pattern.compile("(正(的)*|负(的)*)*([0-9]|[零一二两三四五六七八九十百千万亿]){1,}");
        patternList.add(numberPattern);

        Pattern decimalPattern = Pattern.compile("\\$[\\.|点]\\$");
        patternList.add(decimalPattern);

        Pattern operatorPattern = Pattern.compile("\\$((\\+|-|\\*|×|÷|/|分之)|([加减乘除][以上去掉]*))\\$");
        patternList.add(operatorPattern);

        Pattern suffixFunctionPattern = Pattern.compile("\\$(的)*(平方|((\\$)*(次方|次幂))|((平|(\\$)*次)方根)|余弦|正弦|余切|正切|余割|正割|倒数|相反数)");
        patternList.add(suffixFunctionPattern);

        Pattern rootPattern = Pattern.compile("(根号|((\\$)*次方根))\\$");
        patternList.add(rootPattern);
    }

    private DomainClassification() {

    }

    public static DomainClassification getInstance() {
        return DomainClassificationHolder.DOMAIN_CLASSIFICATION_CONSTRUCT;
    }

    private static class DomainClassificationHolder {
        private static final DomainClassification DOMAIN_CLASSIFICATION_CONSTRUCT = new DomainClassification();
    }
}
