/*
 * Builds one regression tree from the model stream at its current position.
 */
package biz.k11i.xgboost.tree;

import java.io.IOException;

import reader.TreeModelInput;

public interface RegTreeFactory {
    RegTree loadTree(TreeModelInput fi) throws IOException;
}
