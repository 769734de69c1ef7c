/*
 * Reads a tree ensemble from a model stream and scores a feature vector by summing the leaf values
 * it reaches. loadModel must run first. It reads the header, every tree, and then one output-group
 * id per tree, skips any prediction buffer, and splits the trees by group into treesByGroup.
 * predict returns one sum per group, and predictSingle requires exactly one group. predictLeaf and
 * predictLeafPath walk all trees in file order, ignoring groups.
 */
package biz.k11i.xgboost.gbm;

import biz.k11i.xgboost.tree.RegTree;
import biz.k11i.xgboost.util.FVec;
import predictor.ModelLoader;
import reader.TreeModelInput;

import java.io.IOException;
import java.io.Serializable;

public class GBTree extends GBBase {
    /**
     * Every tree, in the order the stream stores them.
     */
    RegTree[] trees;
    /**
     * The same tree objects split by output group, each group kept in file order.
     */
    RegTree[][] treesByGroup;

    ModelHeader header;

    float predictRaw(FVec feat, int bst_group, int root_index, int ntree_limit) {
        RegTree[] trees = treesByGroup[bst_group];
        // A limit of 0 uses every tree in the group; otherwise only the group's first ntree_limit
        // trees are summed.
        int treeleft = (ntree_limit == 0) ? trees.length : ntree_limit;
        float psum = 0.0f;
        for (int i = 0; i < treeleft; ++i) {
            psum += trees[i].getLeafValue(feat, root_index);
        }
        return psum;
    }

    @Override
    public void loadModel(ModelLoader meta, TreeModelInput fi, boolean with_pbuffer) throws IOException {
        header = new ModelHeader(fi);
        trees = new RegTree[header.numTrees];
        for (int i = 0; i < header.numTrees; ++i) {
            trees[i] = meta.getTreeFactory().loadTree(fi);
        }

        // tree_info[i] is the output group of trees[i]; when there are no trees, nothing is read.
        int[] tree_info = header.numTrees > 0 ? fi.readIntArray(header.numTrees) : new int[0];

        // The buffer is skipped only when the header reports one and the caller says the stream
        // holds it. It is two blocks of pbufferCount floats each, so it is skipped twice.
        if (header.pbufferSize != 0 && with_pbuffer) {
            fi.skip(pbufferCount() * Float.BYTES);
            fi.skip(pbufferCount() * Float.BYTES);
        }

        // Create tree-view
        treesByGroup = new RegTree[num_output_group][];
        // Two passes per group: the first counts the group's trees to size the array, the second
        // copies them in file order. For example, tree_info {0,1,0} with two groups gives group 0
        // trees 0 and 2, and group 1 tree 1.
        for (int gid = 0; gid < num_output_group; ++gid) {
            int n = 0;
            for (int tid = 0; tid < tree_info.length; ++tid) {
                if (tree_info[tid] == gid) {
                    ++n;
                }
            }

            treesByGroup[gid] = new RegTree[n];
            int i = 0;
            for (int tid = 0; tid < tree_info.length; ++tid) {
                if (tree_info[tid] == gid) {
                    treesByGroup[gid][i] = trees[tid];
                    ++i;
                }
            }
        }
    }

    @Override
    public float[] predict(FVec feat, int ntree_limit) {
        float[] preds = new float[num_output_group];
        for (int gid = 0; gid < num_output_group; ++gid) {
            preds[gid] = this.predictRaw(feat, gid, 0, ntree_limit);
        }

        return preds;
    }

    @Override
    public int[] predictLeaf(FVec feat, int ntree_limit) {
        // Leaf ids cover the first trees in file order across all groups, one entry per tree.
        if (ntree_limit == 0) {
            ntree_limit = trees.length;
        }

        int[] leafIds = new int[ntree_limit];
        for (int treeId = 0; treeId < ntree_limit; ++treeId) {
            leafIds[treeId] = trees[treeId].getLeafIndex(feat);
        }
        return leafIds;
    }

    @Override
    public String[] predictLeafPath(FVec feat, int ntree_limit) {
        if (ntree_limit == 0) {
            ntree_limit = trees.length;
        }

        String[] paths = new String[ntree_limit];
        StringBuilder buf = new StringBuilder(64);
        for (int treeId = 0; treeId < ntree_limit; ++treeId) {
            trees[treeId].getLeafPath(feat, buf);
            paths[treeId] = buf.toString();
            // Clears the shared builder so the next path holds only its own tree.
            buf.setLength(0);
        }
        return paths;
    }

    @Override
    public float predictSingle(FVec feat, int ntree_limit) {
        // A single float can only carry a one-group result.
        if (num_output_group != 1) {
            throw new IllegalStateException(
                    "Can't invoke predictSingle() because this model outputs multiple values: "
                            + num_output_group);
        }

        return this.predictRaw(feat, 0, 0, ntree_limit);
    }

    private long pbufferCount() {
        // Example: 2 groups, buffer size 10 and dimension 1 give 2 * 10 * (1 + 1) = 40 floats; the
        // long size makes the product long.
        return num_output_group * header.pbufferSize * (1 + header.pbufferDim);
    }

    static class ModelHeader implements Serializable {
        final int numTrees;
        final int numRoots;
        final long pbufferSize;
        final int pbufferDim;

        @SuppressWarnings("unused")
        final int[] reserved;

        /**
         * Reads must follow the stream's field order. Four unnamed ints and one trailing int are
         * read and dropped only to keep the position right.
         */
        ModelHeader(TreeModelInput fi) throws IOException {
            numTrees = fi.readInt();
            numRoots = fi.readInt();
            fi.readInt();                      // value not used
            fi.readInt();                      // value not used
            pbufferSize = fi.readLong();
            fi.readInt();                      // value not used
            pbufferDim = fi.readInt();
            reserved = fi.readIntArray(31);
            fi.readInt();                      // value not used
        }
    }
}
