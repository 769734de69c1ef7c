package app.volume;

/**
 * 音量语音指令的一个槽位：所属意图、槽位名与槽位值
 */
public class ConfigData {
    private final String intentName;

    private final String name;

    private final String value;

    /**
     * 构造函数
     *
     * @param intentName 意图名
     * @param name 槽位名
     * @param value 槽位值
     */
    public ConfigData(String intentName, String name, String value) {
        this.intentName = intentName;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return intentName + ":" + name + "=" + value;
    }
}
