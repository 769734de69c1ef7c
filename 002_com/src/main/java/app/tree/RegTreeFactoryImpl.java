/*
 * Supplies RegTree instances to the xgboost model loader by creating a RegTreeImpl and letting it
 * read its own data from the given input.
 */
package app.tree;

import biz.k11i.xgboost.tree.RegTree;
import biz.k11i.xgboost.tree.RegTreeFactory;

import java.io.IOException;

import reader.TreeModelInput;

public final class RegTreeFactoryImpl implements RegTreeFactory {
    /**
     * A single shared factory instance.
     */
    public static RegTreeFactory FACTORY = new RegTreeFactoryImpl();

    @Override // biz.k11i.xgboost.tree.RegTreeFactory
    public final RegTree loadTree(TreeModelInput dis) throws IOException {
        RegTreeImpl regTreeImpl = new RegTreeImpl();
        // An IOException from load propagates, so no partly read tree is returned.
        regTreeImpl.load(dis);
        return regTreeImpl;
    }
}
