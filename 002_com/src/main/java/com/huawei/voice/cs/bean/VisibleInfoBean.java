/*
 * Builds the payload that describes the controls visible on a screen: a focus id, a mode, hot
 * words taken from control texts, and a list of chips. A caller creates it with the focus id and
 * mode, then passes the collected ViewInfo list to setVisibleInfo. Each such call adds one HotWord
 * with scene common and at most one chip. getHotWordsStr turns the hot words into JSON with Gson,
 * and the nested HotWord, Name and Index types are plain holders shaped for that JSON.
 */
package com.huawei.voice.cs.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.voice.cs.VoiceControlManager;
import com.huawei.voice.cs.viewclick.ViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别控件点击能力：返回内容相关内容
 */
public class VisibleInfoBean {

    private String focusId;
    private List<HotWord> hotwords;
    private List<String> chips;
    private String mode;

    public String getFocusId() {
        return focusId;
    }

    public List<String> getChips() {
        return chips;
    }

    /**
     * Serializes the whole hotwords list. For two controls with texts Play and Pause, both having
     * a description, it gives [{scenes:common, names:[{name:Play},{name:Pause}], indexs:[]}];
     * synonyms is left out because it stays null.
     */
    public String getHotWordsStr() {
        Gson gson = new Gson();
        return gson.toJson(hotwords);
    }

    public VisibleInfoBean(String focusId, String mode) {
        this.focusId = focusId;
        this.mode = mode;
        hotwords = new ArrayList<>();
        chips = new ArrayList<>();
    }

    /**
     * Takes only the first control whose text is non-empty, so each call adds at most one chip.
     * Unlike HotWord.setName, it does not check the description here.
     */
    private void setChips(List<ViewInfo> viewInfoList) {
        for (ViewInfo viewInfo : viewInfoList) {
            if (!TextUtils.isEmpty(viewInfo.getText())) {
                chips.add(viewInfo.getText());
                break;
            }
        }
    }

    /**
     * All controls feed a single HotWord, so each call adds exactly one entry to hotwords, even
     * when no control yields a name. A second setVisibleInfo call appends another HotWord instead
     * of replacing the first.
     */
    private void setHotWords(List<ViewInfo> viewInfoList) {
        HotWord hotWord = new HotWord("common");
        for (ViewInfo viewInfo : viewInfoList) {
            hotWord.setName(viewInfo);
        }
        hotwords.add(hotWord);
    }

    /**
     * 设置内容
     * @param viewInfoList 视图信息
     */
    public void setVisibleInfo(List<ViewInfo> viewInfoList) {
        // Null or empty input adds nothing, so hotwords and chips stay empty.
        if (viewInfoList == null || viewInfoList.size() == 0) {
            return;
        }
        setHotWords(viewInfoList);
        setChips(viewInfoList);
    }

    /**
     * 返回模式
     * @return 模式
     */
    public String getMode() {
        return mode;
    }

    /**
     * 热词内容对象
     */
    public static class HotWord {
        private String scenes;
        private List<Name> names;
        private List<Index> indexs;

        public HotWord(String scenes) {
            this.scenes = scenes;
            names = new ArrayList<>();
            indexs = new ArrayList<>();
        }

        /**
         * 内容赋值 根据当前适配APP的不同，存在两套分词逻辑
         * @param viewInfo ：控件信息
         */
        public void setName(ViewInfo viewInfo) {
            if (viewInfo == null) {
                return;
            }
            // A control gives a name only when both its description and its text are non-empty; a
            // control with text alone is skipped.
            if (!TextUtils.isEmpty(viewInfo.getDesc()) && !TextUtils.isEmpty(viewInfo.getText())) {
                if ("com.huawei.draleria".equals(VoiceControlManager.getAppName())) {
                    // For the one app compared here, the text is split on '.', '||', '|', '-',
                    // ',', the middle dot, and the full-width comma and colon, and each piece
                    // becomes its own Name; Map-Music gives Map and Music. As with String.split, a
                    // leading separator gives an empty first piece and trailing empty pieces are
                    // dropped.
                    String[] names = viewInfo.getText().split("\\.|\\|\\||，|\u00b7|-|,|：|\\|");
                    for (String nameStr : names) {
                        Name name = new Name();
                        name.setName(nameStr);
                        this.names.add(name);
                    }
                } else {
                    // For any other app the whole text becomes a single Name.
                    Name name = new Name();
                    name.setName(viewInfo.getText());
                    this.names.add(name);
                }
            }
        }

        public List<Index> getIndexs() {
            return indexs;
        }

        public List<Name> getNames() {
            return names;
        }

        public String getScenes() {
            return scenes;
        }

        /**
         * This setter is the only way to replace indexs; nothing in this file fills the list, so
         * it serializes as an empty list unless a caller sets it.
         */
        public void setIndexs(List<Index> indexs) {
            this.indexs = indexs;
        }
    }

    /**
     * 同义词组对象
     */
    public static class Name {
        private String name;
        private List<String> synonyms;

        public String getName() {
            return name;
        }

        public List<String> getSynonyms() {
            return synonyms;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSynonyms(List<String> synonyms) {
            this.synonyms = synonyms;
        }
    }

    /**
     * 下标对象
     */
    public static class Index {
        private int from;
        private int to;

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setTo(int to) {
            this.to = to;
        }
    }

}
