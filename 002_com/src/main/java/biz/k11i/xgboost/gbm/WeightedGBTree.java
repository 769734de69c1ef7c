/*
 * Scales each tree's leaf value by a per-tree weight before summing, reusing GBTree's loading and
 * grouping. The weights are read from the stream right after everything the base loader reads, so
 * loadModel must finish before any prediction.
 */
package biz.k11i.xgboost.gbm;

import biz.k11i.xgboost.tree.RegTree;
import biz.k11i.xgboost.util.FVec;
import predictor.ModelLoader;
import reader.TreeModelInput;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WeightedGBTree extends GBTree {
    private float[] weights;

    @Override
    float predictRaw(FVec feat, int bst_group, int root_index, int ntree_limit) {
        RegTree[] trees = treesByGroup[bst_group];
        int treeleft = (ntree_limit == 0) ? trees.length : ntree_limit;
        float psum = 0.0f;
        // Weights are stored per tree in file order, so each tree's weight is found by its place there.
        List<RegTree> fileOrder = Arrays.asList(this.trees);
        for (int i = 0; i < treeleft; ++i) {
            // indexOf searches the file-order list by equals for every tree. For example, a
            // group's second tree stored fourth in the file takes weights[3].
            psum += weights[fileOrder.indexOf(trees[i])] * trees[i].getLeafValue(feat, root_index);
        }
        return psum;
    }


    @Override
    public void loadModel(ModelLoader meta, TreeModelInput fi, boolean with_pbuffer) throws IOException {
        super.loadModel(meta, fi, with_pbuffer);

        // A model with no trees reads no weights, and weights stays null.
        if (header.numTrees != 0) {
            // The weight count is stored as a long and narrowed to int.
            int n = (int) fi.readLong();
            weights = fi.readFloatArray(n);
        }
    }

    WeightedGBTree() {
    }
}
