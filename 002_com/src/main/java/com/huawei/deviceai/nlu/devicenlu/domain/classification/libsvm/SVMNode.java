package com.huawei.deviceai.nlu.devicenlu.domain.classification.libsvm;

import libsvm.svm_node;

/**
 * One feature of a sentence (index and value) as LIBSVM takes it; an index of -1 ends the list.
 */
public class SVMNode extends svm_node {
}
