/*
 * Marks a configuration as a special model by flipping both CarConfig flags, and inherits the
 * series logic unchanged.
 */
package car.config;

/**
 * 特殊车型的配置
 */
public class SpecialCarConfig extends CarConfig {
    public SpecialCarConfig(String carModel) {
        super(carModel);
    }

    @Override
    public boolean isSpecialModel() {
        return true;
    }

    @Override
    public boolean isStandardModel() {
        return false;
    }
}
