package app.blur;

import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;

public final class BlurBuilderFactory {
    /**
     * 创建 IBlurBuilder 实例
     *
     * @return IBlurBuilder 模糊构建实例
     */
    public static IBlurBuilder createBlurBuilder() {
        // Each call returns a new builder created with the default algorithm type 3.
        return new DraleRiaBlurBuilder();
    }
}
