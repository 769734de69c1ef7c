/*
 * Holds the class and feature counts shared by boosters; setting the class count also fixes the
 * number of prediction outputs.
 */
package biz.k11i.xgboost.gbm;

/**
 * Gradient booster
 */
abstract class GBBase implements GradBooster {
    protected int num_class;
    protected int num_feature;
    protected int num_output_group;

    @Override
    public void setNumClass(int num_class) {
        this.num_class = num_class;
        // A class count of 0 means one output group; for example, num_class 3 gives 3 groups.
        num_output_group = num_class == 0 ? 1 : num_class;
    }

    @Override
    public void setNumFeature(int num_feature) {
        this.num_feature = num_feature;
    }
}
