package com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.svm;

import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.SVMModel;
import com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm.SVMNode;

import java.io.BufferedReader;
import java.io.IOException;

import libsvm.svm;
import libsvm.svm_model;

/**
 * Loads the domain model and predicts with it, handed on to LIBSVM.
 */
public final class SVM {
    private SVM() {
    }

    /**
     * 加载模型
     *
     * @param reader the model in LIBSVM's text format
     * @return the model, null when the text holds none
     * @throws IOException when it cannot be read
     */
    public static SVMModel svmLoadModel(BufferedReader reader) throws IOException {
        svm_model model = svm.svm_load_model(reader);
        return model == null ? null : new SVMModel(model);
    }

    /**
     * 预测
     *
     * @param model the model
     * @param nodes the features, ended by a node of index -1
     * @param probabilities filled with the probability of each class
     * @return the predicted label
     */
    public static double svmPredictProbability(SVMModel model, SVMNode[] nodes, double[] probabilities) {
        return svm.svm_predict_probability(model.getModel(), nodes, probabilities);
    }
}
