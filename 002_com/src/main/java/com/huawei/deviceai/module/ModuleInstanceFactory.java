/*
 * Lazily built singleton factory with a nested Ability holder that shares one DeviceIdsAbility
 * through dataService.
 */
package com.huawei.deviceai.module;

import com.huawei.deviceai.module.ability.DeviceIdsAbility;
import com.huawei.deviceai.module.ability.DeviceIdsAbilityInterface;

public class ModuleInstanceFactory {
    private static final String TAG = ModuleInstanceFactory.class.getSimpleName();

    private ModuleInstanceFactory() {}

    /**
     * Holder idiom: the JVM creates INSTANCE once, on first call, without explicit locking.
     */
    public static ModuleInstanceFactory getInstance() {
        return ModuleInstanceFactory.SingletonHolder.INSTANCE;
    }

    public static class Ability {
        /**
         * Created when Ability is first used and shared by every caller of dataService.
         */
        private static DeviceIdsAbilityInterface
                idsServiceAbility = new DeviceIdsAbility();

        public static DeviceIdsAbilityInterface dataService() {
            return idsServiceAbility;
        }
    }

    private static class SingletonHolder {
        private static final ModuleInstanceFactory INSTANCE = new ModuleInstanceFactory();
    }
}
