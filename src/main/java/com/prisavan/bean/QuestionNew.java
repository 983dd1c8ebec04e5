/*
 * Models one exam question in two stages: parse builds it from a paper list item, and the detail
 * setters later fill the stem, options, option ids and explanation. Answers are held as option
 * ids, and isRight, getAnswerTxt and getUserAnswerTxt compare or convert them. The letter forms
 * need optionIDs, so they stay empty until setOptionIDs has run. Group questions keep their parts
 * in subquestionList, with curSubQuestionIndex marking the part in view, and three booleans hold
 * answer-page state. The class is Serializable, so a question and its sub-questions can be written
 * out with Java serialization.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 试卷中的一道题。列表信息来自试卷（TestPaperNew.parse），题干、选项等详情由
 * /question/loadQuestion 加载后写入。组合题（struct 2）的小题在 subquestionList 中。
 */
public class QuestionNew implements Serializable {

    /**
     * Fixed serialization id. Keep it stable when fields change so that objects written earlier
     * can still be read.
     */
    private static final long serialVersionUID = 1L;

    /** 选项字母，与答题页的 toOptionLetter 一致（没有 I） */
    private static final String LETTERS = "ABCDEFGHJ";

    private String qid;
    /**
     * Empty, not null, when the item has no parent, because parse reads it with optString.
     */
    private String parentqid;
    /** 1 单题，2 组合题 */
    private int struct = 1;
    /** 1 单选，2 多选，3 判断，4 主观题 */
    private int enginemode;
    private String quetypename;
    /** 参考答案：选项 id，多选以逗号分隔；主观题为文字 */
    private String answer;
    /**
     * The user's option ids, in the same form as answer. Empty means not answered.
     */
    private String useranswer;
    /** 服务器判定结果：0 未做，1 对，2 错，3 不判分 */
    private int isright;
    /**
     * Null when the key is missing, because parse passes null as the fallback. The other strings
     * fall back to "".
     */
    private String collectstate;
    private String qwastetime;
    /**
     * Created once and never replaced, so it is never null. parse adds one entry for each sublist
     * element.
     */
    private List<QuestionNew> subquestionList = new ArrayList<>();
    /**
     * Index into subquestionList of the part in view. It is 0 by default, and nothing here checks
     * it against the list size.
     */
    private int curSubQuestionIndex;

    // 详情
    private double fenzhi;
    private String notecontent;
    private String statistics;
    private String zhishidian;
    private String knowcontent;
    private String lastposition;
    private String vid;
    private String videocode;
    private String title;
    private String unitId;
    private String qGuid;
    private String stem;
    private String extent;
    private String thisType;
    private String pageCode;
    private String explanation;
    private String[] option;
    /**
     * Option ids in the same order as option, so index i of both arrays is the same choice and
     * maps to letter i.
     */
    private String[] optionIDs;
    private String optionList;

    // 答题页状态
    private boolean hasLoadDetail;
    private boolean showAnswer;
    private boolean lookParsing;

    /** 由试卷列表中的一项建立题目（含小题） */
    static QuestionNew parse(JSONObject item) {
        // Every value is read with an opt getter, so a missing key gives a default instead of an
        // exception: "" for strings and 0 for ints.
        QuestionNew question = new QuestionNew();
        question.qid = item.optString("qid");
        question.parentqid = item.optString("parentqid");
        // Defaults to 1, so an item without struct is treated as a single question.
        question.struct = item.optInt("struct", 1);
        question.enginemode = item.optInt("enginemode");
        question.quetypename = item.optString("quetypename");
        question.answer = item.optString("answer");
        question.useranswer = item.optString("useranswer");
        question.isright = item.optInt("isright");
        question.collectstate = item.optString("collectstate", null);
        // Sub-items go through this same method recursively.
        JSONArray subs = item.optJSONArray("sublist");
        if (subs != null) {
            for (int i = 0; i < subs.length(); i++) {
                question.subquestionList.add(parse(subs.optJSONObject(i)));
            }
        }
        return question;
    }

    /**
     * 按作答判定："0" 未作答，"1" 答对，"2" 答错，"3" 主观题不判分。
     */
    public String isRight() {
        // Checked first, so an unanswered subjective question gives "0" rather than "3".
        if (TextUtils.isEmpty(useranswer)) {
            return "0";
        }
        if (enginemode == 4) {
            return "3";
        }
        // Compares sets, so order, spaces and repeats don't matter: "12,10" against "10, 12" gives
        // "1", while "10" against "10,12" gives "2". The result comes from local answers and not
        // from isright.
        return idSet(useranswer).equals(idSet(answer)) ? "1" : "2";
    }

    /** 参考答案的字母形式；主观题返回答案原文 */
    public String getAnswerTxt() {
        if (enginemode == 4) {
            return answer == null ? "" : answer;
        }
        String ret = toLetters(answer);
        // Falls back to "无" when no id matched an option or when optionIDs is still null.
        return TextUtils.isEmpty(ret) ? "无" : ret;
    }

    /** 用户答案的字母形式；主观题返回作答原文，未作答为 "" */
    public String getUserAnswerTxt() {
        if (enginemode == 4) {
            return useranswer == null ? "" : useranswer;
        }
        return toLetters(useranswer);
    }

    /**
     * Builds a trimmed set after turning "%2c" into ",". A null input gives an empty set.
     */
    private static HashSet<String> idSet(String ids) {
        HashSet<String> set = new HashSet<>();
        if (ids != null) {
            for (String id : ids.replace("%2c", ",").split(",")) {
                // Blank pieces, such as the middle one in "1,,2", are skipped.
                if (!id.trim().isEmpty()) {
                    set.add(id.trim());
                }
            }
        }
        return set;
    }

    /** 选项 id 串转为字母，多选时以逗号连接，如 "B,D" */
    private String toLetters(String ids) {
        if (TextUtils.isEmpty(ids) || optionIDs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.replace("%2c", ",").split(",")) {
            // The position in optionIDs picks the letter. Example: optionIDs {"7","8","9"} with
            // ids "9,7" gives "C,A".
            int index = Arrays.asList(optionIDs).indexOf(id.trim());
            // Unknown ids, and positions beyond the nine letters, are skipped, so a tenth option
            // gets no letter.
            if (index < 0 || index >= LETTERS.length()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(LETTERS.charAt(index));
        }
        return sb.toString();
    }

    /** 空串或 "null"（详情里缺少该项）视为没有 */
    private static String[] split(String value, String regex) {
        // Returning null instead of an empty array lets toLetters treat missing ids as "detail not
        // loaded".
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return null;
        }
        return value.split(regex);
    }

    public String getQid() {
        return qid;
    }

    public String getParentqid() {
        return parentqid;
    }

    public int getStruct() {
        return struct;
    }

    public void setStruct(int struct) {
        this.struct = struct;
    }

    public int getEnginemode() {
        return enginemode;
    }

    public void setEnginemode(int enginemode) {
        this.enginemode = enginemode;
    }

    public String getQuetypename() {
        return quetypename;
    }

    public void setQuetypename(String quetypename) {
        this.quetypename = quetypename;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    /**
     * The server's result. It is not kept in step with isRight(), which recomputes the result from
     * the answers.
     */
    public int getIsright() {
        return isright;
    }

    public String getCollectstate() {
        return collectstate;
    }

    public void setCollectstate(String collectstate) {
        this.collectstate = collectstate;
    }

    public String getQwastetime() {
        return qwastetime;
    }

    public void setQwastetime(String qwastetime) {
        this.qwastetime = qwastetime;
    }

    public List<QuestionNew> getSubquestionList() {
        return subquestionList;
    }

    public int getCurSubQuestionIndex() {
        return curSubQuestionIndex;
    }

    public void setCurSubQuestionIndex(int curSubQuestionIndex) {
        this.curSubQuestionIndex = curSubQuestionIndex;
    }

    public double getFenzhi() {
        return fenzhi;
    }

    public void setFenzhi(double fenzhi) {
        this.fenzhi = fenzhi;
    }

    public String getNotecontent() {
        return notecontent;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    /** 为 null 表示详情尚未加载 */
    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public String getZhishidian() {
        return zhishidian;
    }

    public void setZhishidian(String zhishidian) {
        this.zhishidian = zhishidian;
    }

    public String getKnowcontent() {
        return knowcontent;
    }

    public void setKnowcontent(String knowcontent) {
        this.knowcontent = knowcontent;
    }

    public String getLastposition() {
        return lastposition;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getqGuid() {
        return qGuid;
    }

    public void setqGuid(String qGuid) {
        this.qGuid = qGuid;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getExtent() {
        return extent;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public String getThisType() {
        return thisType;
    }

    public void setThisType(String thisType) {
        this.thisType = thisType;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String[] getOption() {
        return option;
    }

    /** 选项内容以 "|b#k*w|" 分隔，如 "x|b#k*w|y" 得 {"x", "y"} */
    public void setOption(String option) {
        // The separator characters | and * are escaped because split takes a regex.
        this.option = split(option, "\\|b#k\\*w\\|");
    }

    public String[] getOptionIDs() {
        return optionIDs;
    }

    /** 选项 id 以 "|" 分隔 */
    public void setOptionIDs(String optionIDs) {
        // Call this before the answer-text methods, because they return no letters while optionIDs
        // is null.
        this.optionIDs = split(optionIDs, "\\|");
    }

    public String getOptionList() {
        return optionList;
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    public boolean isHasLoadDetail() {
        return hasLoadDetail;
    }

    /**
     * Nothing in this class sets the flag. The caller sets it once the detail setters have run.
     */
    public void setHasLoadDetail(boolean hasLoadDetail) {
        this.hasLoadDetail = hasLoadDetail;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public boolean isLookParsing() {
        return lookParsing;
    }

    public void setLookParsing(boolean lookParsing) {
        this.lookParsing = lookParsing;
    }
}
