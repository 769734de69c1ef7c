/*
 * Reads product-related system properties once, at class load, into static fields, and answers
 * device-form questions from them without reading the properties again. sProductType is set by its
 * own field initializer. The static block fills the platform type, the lite flag and the product
 * model, applying two rewrites: CHARLOTTE becomes BALTIMORE for the platform, and
 * PRODUCT_TYPE_AL_AL10 becomes PRODUCT_TYPE_TGW_AL10 for the model. ChipsetPlatformUtil.isLite
 * delegates here.
 */
package com.huawei.hiai.pdk.utils;

import android.text.TextUtils;

/**
 * 产品类型工具类
 *
 */
public class ProductTypeUtil {
    private static final String TAG = ProductTypeUtil.class.getSimpleName();

    /**
     * 大屏产品
     */
    public static final String PRODUCT_TYPE_TV = "tv";

    /**
     * 平板产品
     */
    public static final String PRODUCT_TYPE_TABLET = "tablet";

    /**
     * 手表产品
     */
    public static final String PRODUCT_TYPE_WATCH = "watch";

    /**
     * 车机产品
     */
    public static final String PRODUCT_TYPE_CAR = "car";

    /**
     * 默认产品
     */
    public static final String PRODUCT_TYPE_DEFAULT = "default";

    // lite形态对应的属性值
    private static final String DEVICE_MODEL_LITE = "true";

    // lite形态属性的默认值
    private static final String DEVICE_MODEL_DEFAULT = "";

    private static final String PROPERTY_PRODUCT_MODEL = "ro.product.model";

    // 模拟器的平台类型
    private static final String PRODUCT_TYPE_EMULATOR = "hmos_emulator";

    private static final String PROPERTY_PRODUCT_TYPE = "ro.build.characteristics";

    private static final String PROPERTY_DEVICE_MODEL = "ro.build.hw_emui_lite.enable";

    private static final String PROPERTY_PLATFORM_TYPE = "ro.board.platform";

    private static final String BALTIMORE = "baltimore";

    private static final String CHARLOTTE = "charlotte";

    /**
     * Read in its initializer rather than in the static block. It backs getTerminalType,
     * isHomeVision, isConditionDevice and getProductType.
     */
    private static String sProductType = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_TYPE, "");

    private static String sPlatformType;

    private static String sDeviceModel;

    private static String sProductModel;

    private static final String PRODUCT_TYPE_SMURFS_ROBOT = "SMF-20";

    private static final String PRODUCT_TYPE_AL_AL10 = "ALT-AL10";

    private static final String PRODUCT_TYPE_TGW_AL10 = "TGW-AL10";

    static {
        String devicePlatformName = SystemPropertiesUtil.getProp(PROPERTY_PLATFORM_TYPE, "");
        sPlatformType = CHARLOTTE.equals(devicePlatformName) ? BALTIMORE : devicePlatformName;
        sDeviceModel = SystemPropertiesUtil.getProp(PROPERTY_DEVICE_MODEL, DEVICE_MODEL_DEFAULT);
        String productModel = SystemPropertiesUtil.getProp(PROPERTY_PRODUCT_MODEL, "");
        // After this rewrite, getProductModel() and isConditionDevice() see PRODUCT_TYPE_TGW_AL10
        // wherever the property held PRODUCT_TYPE_AL_AL10.
        sProductModel = PRODUCT_TYPE_AL_AL10.equals(productModel) ? PRODUCT_TYPE_TGW_AL10 : productModel;
    }

    private ProductTypeUtil() {
    }

    /**
     * 获取产品类型的int值
     * 平板：2；大屏：3；其他：1；未获取到：-1
     *
     * @return 产品类型
     */
    public static int getTerminalType() {
        // Maps the property by exact, case-sensitive string. tablet gives 2 and tv gives 3. Any
        // other non-empty value, such as default or watch, gives 1, and an empty property gives -1
        // with a warning. Because matching is case-sensitive, TV gives 1.
        int productTypeResult;
        if (TextUtils.isEmpty(sProductType)) {
            HiAILog.w(TAG, "sProductType is empty");
            productTypeResult = -1;
        } else {
            switch (sProductType) {
                case PRODUCT_TYPE_TABLET:
                    productTypeResult = 2;
                    break;
                case PRODUCT_TYPE_TV:
                    productTypeResult = 3;
                    break;
                default:
                    productTypeResult = 1;
                    break;
            }
        }
        return productTypeResult;
    }

    /**
     * 判断是否为带条件的设备
     *
     * @return 是否带条件
     */
    public static boolean isConditionDevice() {
        // The model is checked first against PRODUCT_TYPE_SMURFS_ROBOT; only if it does not match
        // is the product type tested for car or watch.
        String productModel = getProductModel();
        if (PRODUCT_TYPE_SMURFS_ROBOT.equals(productModel)) {
            return true;
        }

        String product = getProductType();
        if (PRODUCT_TYPE_CAR.equals(product)) {
            return true;
        }
        return PRODUCT_TYPE_WATCH.equals(product);
    }

    /**
     * 判断是否为大屏
     *
     * @return 是否大屏
     */
    public static boolean isHomeVision() {
        HiAILog.i(TAG, "product type is:" + sProductType);
        return PRODUCT_TYPE_TV.equals(sProductType);
    }

    /**
     * 判断是否是lite形态
     */
    public static boolean isLite() {
        HiAILog.d(TAG, "device model is:" + sDeviceModel);
        // Only the exact string true enables lite mode; DEVICE_MODEL_DEFAULT, the fallback passed
        // for a missing property, gives false.
        return DEVICE_MODEL_LITE.equals(sDeviceModel);
    }

    /**
     * 获取产品机型信息
     *
     * @return 产品机型信息
     */
    public static String getProductModel() {
        return sProductModel;
    }

    /**
     * 获取产品类型信息
     *
     * @return 产品类型信息
     */
    public static String getProductType() {
        return sProductType;
    }

    /**
     * 判断当前是否为模拟器
     *
     * @return true: 模拟器
     *         false: 非模拟器
     */
    public static boolean isEmulator() {
        return PRODUCT_TYPE_EMULATOR.equals(sPlatformType);
    }
}
