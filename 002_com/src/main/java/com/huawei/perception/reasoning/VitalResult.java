package com.huawei.perception.reasoning;

import android.graphics.Rect;

/**
 * 关系推导结果类
 *
 */
public class VitalResult {
    /**
     * 第六级别搜寻标志
     */
    private String detailDir;

    /**
     * 第六级别搜寻标志
     */
    private String detailDirOrigin;

    /**
     * 第一级别索引标志
     */
    private String desName;

    /**
     * 第二级别索引标志
     */
    private String dir;

    /**
     * 第三级别索引标志
     */
    private String desDescription;

    /**
     * 第五级别索引标志
     */
    private String altDir;

    /**
     * 布局结构
     */
    private NodePair structure;

    /**
     * 推导结果类型
     */
    private int resultType;

    /**
     * 第二级搜寻标志
     */
    private String dirOrigin;

    /**
     * 第一级别校验标志
     */
    private String label;

    /**
     * 第一级别提示值
     */
    private String hint;

    /**
     * 第二级别提示值
     */
    private String secondaryHint;

    /**
     * 第三级别提示值
     */
    private String tertiaryHint;

    /**
     * 第一级别框位置
     */
    private Rect primaryArea;

    /**
     * 第二级别框位置
     */
    private Rect secondaryArea;

    /**
     * 第三级别框位置
     */
    private Rect tertiaryArea;

    /**
     * 第四级别框位置
     */
    private Rect quaternaryArea;

    /**
     * 第五级别框位置
     */
    private Rect quinaryArea;

    /**
     * 第六级别框位置
     */
    private Rect senaryArea;

    /**
     * 扩展结果
     */
    private Rect extraArea;

    /**
     * 第一级别区域
     * @return 区域信息
     */
    public Rect getPrimaryArea() {
        // Returns the stored Rect itself, not a copy, so edits by the caller change this result;
        // null until setPrimaryArea is called.
        return primaryArea;
    }

    /**
     * 第二级别区域
     * @return 区域信息
     */
    public Rect getSecondaryArea() {
        return secondaryArea;
    }

    /**
     * 第三级别区域
     * @return 区域信息
     */
    public Rect getTertiaryArea() {
        return tertiaryArea;
    }

    /**
     * 第四级别区域
     * @return 区域信息
     */
    public Rect getQuaternaryArea() {
        return quaternaryArea;
    }

    /**
     * 第五级别区域
     * @return 区域信息
     */
    public Rect getQuinaryArea() {
        return quinaryArea;
    }

    /**
     * 第六级别区域
     * @return 区域信息
     */
    public Rect getSenaryArea() {
        return senaryArea;
    }

    /**
     * 设置第一级别提示值
     * @param hint 提示值
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * 设置第二级别提示值
     * @param hint 提示值
     */
    public void setSecondaryHint(String hint) {
        this.secondaryHint = hint;
    }

    /**
     * 设置第三级别提示值
     * @param hint 提示值
     */
    public void setTertiaryHint(String hint) {
        this.tertiaryHint = hint;
    }

    /**
     * 获取第六级别搜寻标志为后续推导提供依据
     * @return 描述内容
     */
    public String getDetailDir() {
        return detailDir;
    }

    /**
     * 获取第五级别搜寻标志为第二关搜寻提供依据
     * @return 标志内容
     */
    public String getAltDir() {
        return altDir;
    }

    /**
     * 设置第一级别坐标位置
     * @param primaryArea 坐标
     */
    public void setPrimaryArea(Rect primaryArea) {
        // Keeps the caller's Rect by reference; later changes to that Rect show through every
        // getter of this result.
        this.primaryArea = primaryArea;
    }

    /**
     * 设置第二级别坐标位置
     * @param secondaryArea 坐标
     */
    public void setSecondaryArea(Rect secondaryArea) {
        this.secondaryArea = secondaryArea;
    }

    /**
     * 设置第三级别坐标位置
     * @param tertiaryArea 坐标
     */
    public void setTertiaryArea(Rect tertiaryArea) {
        this.tertiaryArea = tertiaryArea;
    }

    /**
     * 设置第四级别坐标位置
     * @param quaternaryArea 坐标
     */
    public void setQuaternaryArea(Rect quaternaryArea) {
        this.quaternaryArea = quaternaryArea;
    }

    /**
     * 设置第五级别坐标位置
     * @param quinaryArea 坐标
     */
    public void setQuinaryArea(Rect quinaryArea) {
        this.quinaryArea = quinaryArea;
    }

    /**
     * 设置第六级别坐标位置
     * @param senaryArea 坐标
     */
    public void setSenaryArea(Rect senaryArea) {
        this.senaryArea = senaryArea;
    }

    /**
     * 获取第一级别描述为后续推导提供依据
     * @return 描述内容
     */
    public String getName() {
        // Backed by desName. FuzzStructureDeducer accepts a result only when this or getDetailDir
        // is non-empty, and it sets this to an empty string rather than leaving it null.
        return desName;
    }

    /**
     * 获取第三级别描述为后续推导提供依据
     * @return 描述内容
     */
    public String getDescription() {
        return desDescription;
    }

    /**
     * 获取第二级搜寻标志为第二关搜寻提供依据
     * @return 搜寻内容
     */
    public String getDir() {
        return dir;
    }

    /**
     * 设置第六级搜寻标志为第二关搜寻提供依据
     * @param detailDirOrigin 标志
     */
    public void setDetailDirOrigin(String detailDirOrigin) {
        // Separate from detailDir; setting one never changes the other.
        this.detailDirOrigin = detailDirOrigin;
    }

    /**
     * 设置第二级搜寻标志为第二关搜寻提供依据
     * @param dirOrigin 搜寻表示
     */
    public void setDirOrigin(String dirOrigin) {
        // Separate from dir; setting one never changes the other.
        this.dirOrigin = dirOrigin;
    }

    /**
     * 设置第一级别描述为后续推导提供依据
     * @param name 描述内容
     */
    public void setName(String name) {
        this.desName = name;
    }

    /**
     * 设置第三级别描述为后续推导提供依据
     * @param description 描述内容
     */
    public void setDescription(String description) {
        this.desDescription = description;
    }

    /**
     * 设置第二级搜寻为后续推导提供依据
     * @param dir 搜寻内容
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * 设置第六级搜寻为后续推导提供依据
     * @param detailDir 搜寻内容
     */
    public void setDetailDir(String detailDir) {
        // FuzzStructureDeducer fills this with the text of the first top-list node, or of the
        // first bottom-list node when no top node was found.
        this.detailDir = detailDir;
    }

    /**
     * 设置第五级别搜寻标志为第二关搜寻提供依据
     * @param altDir 标志
     */
    public void setAltDir(String altDir) {
        this.altDir = altDir;
    }

    /**
     * 设置第一级别校验为后续推导提供依据
     * @param label 校验内容
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 设置扩展区域
     * @param extraArea 区域信息
     */
    public void setExtraArea(Rect extraArea) {
        this.extraArea = extraArea;
    }

    /**
     * 设置结构体
     * @param structure 结构体数据
     */
    public void setStructure(NodePair structure) {
        this.structure = structure;
    }

    /**
     * 设置组建结构体类型
     * @param resultType 数据
     */
    public void setResultType(int resultType) {
        // No range check; a result whose type is never set reads back as 0.
        this.resultType = resultType;
    }

    /**
     * 获取组建结构体数据
     * @return 组建结构体数据
     */
    public NodePair getStructure() {
        return structure;
    }

    /**
     * 获取第一级别校验
     * @return 校验内容
     */
    public String getLabel() {
        return label;
    }

    /**
     * 获取第一级别提示值
     * @return 提示内容
     */
    public String getHint() {
        return hint;
    }

    /**
     * 获取第二级别提示值
     * @return 提示内容
     */
    public String getSecondaryHint() {
        return secondaryHint;
    }

    /**
     * 获取第三级别提示值
     * @return 提示内容
     */
    public String getTertiaryHint() {
        return tertiaryHint;
    }

    /**
     * 获取推导结果类型
     * @return 推导结果类型
     */
    public int getResultType() {
        return resultType;
    }

    /**
     * 获取带位置信息的详细位置结果
     * @return 详细位置结果
     */
    public String getDetailDirOrigin() {
        return detailDirOrigin;
    }

    /**
     * 获取带位置信息的位置结果
     * @return 位置结果
     */
    public String getDirOrigin() {
        return dirOrigin;
    }

    /**
     * 获取扩展区域
     * @return 区域信息
     */
    public Rect getExtraArea() {
        return extraArea;
    }

    @Override
    public String toString() {
        // Prints only name, description, dir, detailDir and detailDirOrigin; hints, label, areas,
        // structure and result type are left out. The keys desDir and desDetailDir label the dir
        // and detailDir fields.
        return "VitalResult{" + "desName='" + desName + '\'' + ", desDescription='" + desDescription + '\'' + ", desDir='"
                + dir + '\'' + ", desDetailDir='" + detailDir + '\'' + ", desDetailDirOrigin='" + detailDirOrigin + '\''
                + '}';
    }
}
