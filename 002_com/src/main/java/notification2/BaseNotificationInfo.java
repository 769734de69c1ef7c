/*
 * Holds one notification card's data and moves it between three forms: an incoming Bundle, a
 * database row written as ContentValues, and a row read back from a Cursor. The Bundle constructor
 * reads lifespan, source and version from the outer bundle, and the remaining shared fields from
 * its nested content bundle. Subclasses then read their own keys from that same content bundle to
 * fill title, subtitle, description, details and additional. toContentValues and fromCursor use
 * the same column names, so a written row can be read back. Equality, hash code and ordering all
 * depend on level alone.
 */
package notification2;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.control.carservice.CarServiceUtils;

import notification.data.NotificationItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 基础信息卡片类
 */
public class BaseNotificationInfo implements Comparable<BaseNotificationInfo> {
    /**
     * Log tag for the warnings written by isValid and compareTo.
     */
    private static final String TAG = "BaseNotificationInfo ";

    // 生效时长
    private long lifespan;

    // 卡片相关数据
    protected Bundle content;

    // 数据来源
    private String source;

    // 数据版本号
    private String version;

    // serviceType
    private long serviceType;

    // 优先级
    private int level;

    // card type
    private int cardType;

    // 主标题信息
    protected String title;

    // 副标题信息
    protected String subtitle;

    // 描述信息
    protected String description;

    // 生成此通知的包名
    private String packageName;

    // 创建时间戳
    private long createTimestamp;

    // 点击卡片CPC
    private String contentAction;

    // 图标代表的uri地址
    private String imageUrl;

    // 图标代表的资源名称
    private String imageRes;

    // 左侧按钮展示文字信息
    private String leftButton;

    // 左侧按钮点的CPC
    private String leftButtonAction;

    // 右侧按钮展示文字信息
    private String rightButton;

    // 右侧按钮点击的CPC
    private String rightButtonAction;

    // 进度条信息
    private NotificationItemData.ProgressData progressInfo;

    // 详情信息
    protected Map<String, String> details = new HashMap<>(10);

    // 扩展额外信息
    protected Map<String, String> additional = new HashMap<>(10);

    // 空构造方法
    public BaseNotificationInfo() {
    }

    /**
     * 普通卡片构造方法
     *
     * @param conBundle conBundle
     * @param pkg       pkg
     */
    public BaseNotificationInfo(Bundle conBundle, String pkg, int serviceType, int cardType) {
        // Fields this constructor does not set stay at their defaults until a subclass constructor
        // or a setter assigns them: title, subtitle and description stay null, and details and
        // additional stay empty.
        packageName = pkg;
        this.serviceType = serviceType;
        this.cardType = cardType;
        // Wall-clock milliseconds at the moment the card is built; fromCursor replaces it with the
        // stored value through setCreateTimestamp.
        createTimestamp = System.currentTimeMillis();
        // Lifespan arrives in seconds and is kept in milliseconds; for example, 30 becomes 30000.
        // The 1000L literal makes the product a long, so large second counts do not overflow int.
        // A missing key gives 0, which isValid rejects.
        lifespan = BundleUtils2.getInt(conBundle, "lifespan", 0)
            * 1000L;
        // Only source and version come from the outer bundle; from here on, every field is read
        // from the nested content bundle.
        source = BundleUtils2.getString(conBundle, "from");
        version = BundleUtils2.getString(conBundle, "version");
        content = BundleUtils2.getBundleOrEmpty(conBundle, "content");
        // A level of -1 means the content bundle did not supply one; level is the only field used
        // by equals, hashCode and compareTo.
        level = BundleUtils2.getInt(content, "level", -1);
        imageUrl = BundleUtils2.getString(content, "imageUrl");
        imageRes = BundleUtils2.getString(content, "imageRes");
        contentAction = BundleUtils2.getString(content, "contentAction");
        leftButton = BundleUtils2.getString(content, "leftButton");
        leftButtonAction = BundleUtils2.getString(content, "leftButtonAction");
        rightButton = BundleUtils2.getString(content, "rightButton");
        rightButtonAction = BundleUtils2.getString(content, "rightButtonAction");

        ArrayList<String> stringArray = BundleUtils2.getStringArrayList(content, "progressNodes");
        int node = BundleUtils2.getInt(content, "node", -1);

        // A progress bar is created only when both the node list and the current node index are
        // present; otherwise progressInfo stays null. ViolationNotificationInfo checks for that
        // null.
        if (stringArray != null && node != -1) {
            progressInfo = new NotificationItemData.ProgressData(stringArray, node);
        }
    }

    public String getContentAction() {
        return contentAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * getAdditional
     *
     * @return Map
     */
    public Map<String, String> getAdditional() {
        // Returns the live map, so changes made by the caller also change this card and anything
        // later written by toContentValues.
        return additional;
    }

    /**
     * setAdditional
     *
     * @param details details
     */
    public void setAdditional(Map<String, String> details) {
        // A null or empty map leaves the current entries untouched; a non-empty map replaces them
        // by copying its entries into this card's own map.
        if (details != null && details.size() > 0) {
            additional.clear();
            additional.putAll(details);
        }
    }

    /**
     * setCreateTimestamp
     *
     * @param createTimestamp createTimestamp
     */
    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * hashCode
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Built from level alone so that it stays consistent with equals.
        return Objects.hashCode(getLevel());
    }

    /**
     * equals
     *
     * @param obj obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BaseNotificationInfo)) {
            return false;
        }

        BaseNotificationInfo that = (BaseNotificationInfo) obj;
        // Two cards are equal whenever their levels match, even if source, title and type differ.
        // Hash-based collections and List.remove treat such cards as the same entry.
        return that.getLevel() == getLevel();
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    /**
     * isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        // A card is rejected when lifespan is 0 or when source or version is null or empty. A card
        // returned by fromCursor for a null cursor keeps all defaults and therefore fails this
        // check.
        if (lifespan == 0 || TextUtils.isEmpty(source) || TextUtils.isEmpty(version)) {
            DraleRiaLog.warn(TAG, "param of request is invalid");
            return false;
        }
        return true;
    }

    /**
     * 设置title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置serviceType
     *
     * @param serviceType serviceType
     */
    public void setServiceType(long serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * 设置level
     *
     * @param level level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 设置lifespan
     *
     * @param lifespan lifespan
     */
    public void setLifespan(long lifespan) {
        this.lifespan = lifespan;
    }

    /**
     * 设置source
     *
     * @param source source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 设置version
     *
     * @param version version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置details
     *
     * @param details details
     */
    public void setDetails(Map<String, String> details) {
        // Same rule as setAdditional: null or empty input is ignored, and non-empty input replaces
        // the map's contents by copying.
        if (details != null && details.size() > 0) {
            this.details.clear();
            this.details.putAll(details);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setContentAction(String contentAction) {
        this.contentAction = contentAction;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public void setLeftButtonAction(String leftButtonAction) {
        this.leftButtonAction = leftButtonAction;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public void setRightButtonAction(String rightButtonAction) {
        this.rightButtonAction = rightButtonAction;
    }

    public void setProgressInfo(NotificationItemData.ProgressData progressInfo) {
        this.progressInfo = progressInfo;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public NotificationItemData.ProgressData getProgressInfo() {
        return progressInfo;
    }

    public ContentValues toContentValues() {
        // Each key here is a column name that fromCursor reads back under the same name.
        ContentValues values = new ContentValues();
        values.put("package_name", getPackageName());
        values.put("lifespan", getLifespan());
        values.put("source", getSource());
        values.put("version", getVersion());
        values.put("service_type", getServiceType());
        values.put("card_type", getCardType());
        values.put("level", getLevel());
        // Title is written, but subtitle and description are not, so a card rebuilt by fromCursor
        // has both of them null.
        values.put("title", getTitle());
        values.put("content_action", getContentAction());
        values.put("create_timestamp", getCreateTimestamp());
        values.put("image_url", getImageUrl());
        values.put("image_res", getImageRes());
        values.put("left_button", getLeftButton());
        values.put("left_button_action", getLeftButtonAction());
        values.put("right_button", getRightButton());
        values.put("right_button_action", getRightButtonAction());
        NotificationItemData.ProgressData pro = getProgressInfo();
        // The progress_nodes and node columns are written only when a progress bar exists;
        // otherwise they are left out of the values.
        if (pro != null) {
            values.put("progress_nodes",
                    CarServiceUtils.listToJson(pro.getItems()));
            values.put("node", pro.getIndex());
        }

        // 写入详情信息
        values.put("details", CarServiceUtils.mapToJson(getDetails()));

        // 写入更多额外信息
        values.put("additional", CarServiceUtils.mapToJson(getAdditional()));

        return values;
    }

    public static BaseNotificationInfo fromCursor(Cursor cursor) {
        // A null cursor yields a card with every field at its default.
        BaseNotificationInfo info = new BaseNotificationInfo();
        if (cursor == null) {
            return info;
        }
        // Each column is looked up by name in the cursor's current row, so the caller must already
        // have moved the cursor onto a row.
        info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        info.setLifespan(cursor.getLong(cursor.getColumnIndex("lifespan")));
        info.setSource(cursor.getString(cursor.getColumnIndex("source")));
        info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        info.setServiceType(cursor.getLong(cursor.getColumnIndex("service_type")));
        info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        info.setCardType(cursor.getInt(cursor.getColumnIndex("card_type")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setContentAction(cursor.getString(cursor.getColumnIndex("content_action")));
        info.setCreateTimestamp(cursor.getLong(cursor.getColumnIndex("create_timestamp")));
        info.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        info.setImageRes(cursor.getString(cursor.getColumnIndex("image_res")));
        info.setLeftButton(cursor.getString(cursor.getColumnIndex("left_button")));
        info.setLeftButtonAction(cursor.getString(cursor.getColumnIndex("left_button_action")));
        info.setRightButton(cursor.getString(cursor.getColumnIndex("right_button")));
        info.setRightButtonAction(cursor.getString(cursor.getColumnIndex("right_button_action")));

        // Unlike the Bundle constructor, this path always creates a ProgressData from whatever the
        // progress_nodes and node columns hold, even for a row written without progress.
        String progressNode = cursor.getString(cursor.getColumnIndex("progress_nodes"));
        List<String> progressNodes = CarServiceUtils.jsonToList(progressNode);
        int node = cursor.getInt(cursor.getColumnIndex("node"));
        info.setProgressInfo(new NotificationItemData.ProgressData(progressNodes, node));

        // 设置更多详情及额外参数
        info.setDetails(CarServiceUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("details"))));
        // The JSON text is turned back into a map; setDetails and setAdditional ignore a null or
        // empty result, so the maps stay empty.
        info.setAdditional(CarServiceUtils.jsonToMap(cursor.getString(cursor.getColumnIndex("additional"))));
        return info;
    }

    @Override
    public int compareTo(@NonNull BaseNotificationInfo other) {
        // Sorts in ascending order of level; for example, a card with level 1 compared with one of
        // level 3 gives a negative result and comes first. A null argument is logged and treated
        // as greater than this card.
        if (other == null) {
            DraleRiaLog.warn(TAG, "compare fail, other is null");
            return -1;
        }
        return Integer.compare(getLevel(), other.getLevel());
    }

    public String getRightButtonAction() {
        return rightButtonAction;
    }

    public String getRightButton() {
        return rightButton;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getLeftButtonAction() {
        return leftButtonAction;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public long getServiceType() {
        return serviceType;
    }

    public int getLevel() {
        return level;
    }

    public long getLifespan() {
        return lifespan;
    }

    public String getPackageName() {
        return packageName;
    }
}
