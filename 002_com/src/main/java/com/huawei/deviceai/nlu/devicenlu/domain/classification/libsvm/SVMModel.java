package com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm;

import libsvm.svm_model;

/**
 * A trained LIBSVM model and the number of classes that it tells apart.
 */
public class SVMModel {
    /**
     * 分类数
     */
    public final int nrClass;

    private final svm_model model;

    public SVMModel(svm_model model) {
        this.model = model;
        this.nrClass = model.nr_class;
    }

    public svm_model getModel() {
        return model;
    }
}
