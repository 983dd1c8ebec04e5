/*
 * Holds one test paper: the summary values, scoring tables and question list that parse builds
 * from a server JSON object, plus tallies computed over that list. Every tally method walks
 * questionList and reads each question's isRight() string, where "0" means unanswered, "1" right
 * and "2" wrong. The scoring methods pass the fenzhi map into each Question's score lookups, so
 * parse must have filled fenzhi and the list before they are called. The object is mutable, and
 * getQuestionList hands out the live list field itself.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷
 */
public class TestPaper implements Serializable {
    private static final long serialVersionUID = 3434878607051416367L;
    private String answertimes;
    private String answernumber;
    private String total;
    private String learnAccuracy;

    private String learningtime;
    private int wastetime;
    /**
     * Raw array from the "branchlist" key; null when that key is absent or is not an array.
     */
    private JSONArray branchlist;
    private int lastqid;
    private String learnType;
    private String coursename;
    private String unitname;
    private int remainder;
    private int timing; //是否计时
    private int interval; //时间
    private int loadQuestionInterval;
    private String tid;
    private String suff;
    private String kaoqi;
    /**
     * Maps "q1" to "q10" onto score strings; null when the response had no "fenzhi", and passed as
     * is to Question's score lookups.
     */
    private HashMap<String, String> fenzhi;
    /**
     * Keys run "case1" up to "caseN", N being the key count of the parsed object.
     */
    private HashMap<String, String> tixingguize;
    private String[] questionIds; //保存当前试卷所有的题目id
    /**
     * Starts empty and non-null, so the counting methods return "0" on a fresh paper; parse
     * refills this same list instance.
     */
    private List<Question> questionList = new ArrayList<Question>(); //保存当前试卷所有的题目


    private String paperId;
    private String ebookunitid;

    public String getAnswertimes() {
        return answertimes;
    }

    public void setAnswertimes(String answertimes) {
        this.answertimes = answertimes;
    }

    public String getAnswernumber() {
        return answernumber;
    }

    public void setAnswernumber(String answernumber) {
        this.answernumber = answernumber;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getLearnAccuracy() {
        return learnAccuracy;
    }

    public void setLearnAccuracy(String learnAccuracy) {
        this.learnAccuracy = learnAccuracy;
    }

    public String getLearningtime() {
        return learningtime;
    }

    public void setLearningtime(String learningtime) {
        this.learningtime = learningtime;
    }

    public int getWastetime() {
        return wastetime;
    }

    public void setWastetime(int wastetime) {
        this.wastetime = wastetime;
    }

    public JSONArray getBranchlist() {
        return branchlist;
    }

    public void setBranchlist(JSONArray branchlist) {
        this.branchlist = branchlist;
    }

    public int getLastqid() {
        return lastqid;
    }

    public void setLastqid(int lastqid) {
        this.lastqid = lastqid;
    }

    public String getLearnType() {
        return learnType;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public int getRemainder() {
        return remainder;
    }

    public void setRemainder(int remainder) {
        this.remainder = remainder;
    }

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLoadQuestionInterval() {
        return loadQuestionInterval;
    }

    public void setLoadQuestionInterval(int loadQuestionInterval) {
        this.loadQuestionInterval = loadQuestionInterval;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSuff() {
        return suff;
    }

    public void setSuff(String suff) {
        this.suff = suff;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public void setKaoqi(String kaoqi) {
        this.kaoqi = kaoqi;
    }

    public HashMap<String, String> getFenzhi() {
        return fenzhi;
    }

    public void setFenzhi(HashMap<String, String> fenzhi) {
        this.fenzhi = fenzhi;
    }

    /**
     * 题型规则
     */
    public void setTixingguize(HashMap<String, String> tixingguize) {
        this.tixingguize = tixingguize;
    }

    public HashMap<String, String> getTixingguize() {
        return tixingguize;
    }

    /**
     * Filled by parse from the "|"-separated questionlist string; stays null when that string is
     * empty.
     */
    @Deprecated
    public String[] getQuestionIds() {
        return questionIds;
    }

    @Deprecated
    public void setQuestionIds(String[] questionIds) {
        this.questionIds = questionIds;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperId() {
        return paperId;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public String getEbookunitid() {
        return ebookunitid;
    }

    public void setEbookunitid(String ebookunitid) {
        this.ebookunitid = ebookunitid;
    }

    /**
     * Stops at the first question whose isRight() is "0"; any other value, including "2" or null,
     * counts as answered, and an empty list gives true.
     */
    public boolean isAllAnswerd() {
        for (Question question : questionList) {
            //有可能为true，false，和1，0
            if ("0".equals(question.isRight())) return false;
        }
        return true;
    }

    /**
     * Counts every question whose isRight() is not "0", so right and wrong both count; the result
     * is a decimal string.
     */
    public String getAnsewrNum() {
        int ret = 0;
        for (Question question : questionList) {
            //有可能为true，false，和1，0
            if (!"0".equals(question.isRight())) ret++;
        }
        return String.valueOf(ret);
    }

    public String getWrongNum() {
        int ret = 0;
        for (Question question : questionList) {
            //"2"代表答错
            if ("2".equals(question.isRight())) ret++;
        }
        return String.valueOf(ret);
    }

    /**
     * Counts only an exact "1", so a value such as "true" is not counted here.
     */
    public String getRightNum() {
        int ret = 0;
        for (Question question : questionList) {
            //有可能为true，false，和1，0
            if ("1".equals(question.isRight())) ret++;
        }
        return String.valueOf(ret);
    }

    /**
     * Sums the right and wrong counters, so unanswered questions and any value other than "1" or
     * "2" are left out; e.g. 3 right and 2 wrong gives "5".
     */
    public String getAllTestNum() {
        return String.valueOf(Integer.parseInt(getRightNum()) + Integer.parseInt(getWrongNum()));
    }

    /**
     * Percentage of score earned: right questions add getScore(fenzhi) to one total, and every
     * other question, unanswered ones included, adds getQuestionScore(fenzhi) to the other.
     */
    public String getAccuracyValue() {
        String ret = "";
        double rightrecord = 0;//对的总分
        double wrongrecord = 0;//错的总分
        for (Question q : questionList) {
            //有可能为true，false，和1，0
            if ("1".equals(q.isRight())) {
                rightrecord += Double.valueOf(q.getScore(fenzhi));
            } else {
                wrongrecord += Double.valueOf(q.getQuestionScore(fenzhi));
            }
        }
        try {
            // ret is still empty, so the concatenation only turns the quotient into text for
            // parseDouble; e.g. 2 of 3 points gives 66.666..., times 100 is 6666.67, rounds to
            // 6667, divided by 100.0 gives "66.67".
            ret = String.valueOf(Math.round(Double.parseDouble(ret + rightrecord * 100 / (rightrecord + wrongrecord)) * 100) / 100.0);
        } catch (ArithmeticException e) {
            ret = "0";
        }
        return ret;
    }

    /**
     * Same computation as getAccuracyValue with "%" appended; e.g. 5 of 10 points gives 50.0,
     * rounded 5000 / 100.0, so "50.0%".
     */
    public String getAccuracy() {
        String ret = "";
        double rightrecord = 0;//对的总分
        double wrongrecord = 0;//错的总分
        for (Question q : questionList) {
            //有可能为true，false，和1，0
            if ("1".equals(q.isRight())) {
                rightrecord += Double.valueOf(q.getScore(fenzhi));
            } else {
                wrongrecord += Double.valueOf(q.getQuestionScore(fenzhi));
            }
        }
        try {
            ret = String.valueOf(Math.round(Double.parseDouble(ret + rightrecord * 100 / (rightrecord + wrongrecord)) * 100) / 100.0);
        } catch (ArithmeticException e) {
            ret = "0";
        }
        return ret + "%";
    }

    /**
     * Only the numerator the accuracy methods use: the sum of getScore(fenzhi) over questions
     * whose isRight() is "1".
     */
    public double getRightRecord() {
        double rightrecord = 0;
        for (Question q : questionList) {
            //有可能为true，false，和1，0
            if ("1".equals(q.isRight())) {
                rightrecord += Double.valueOf(q.getScore(fenzhi));
            }
        }
        return rightrecord;
    }

    /**
     * Plain fields use optString and optInt, so a missing key becomes "" or 0 rather than an
     * error; JSONException can come only from the embedded fenzhi and tixingguize texts.
     */
    public static TestPaper parse(JSONObject object) throws JSONException {
        TestPaper testPaper = new TestPaper();
        testPaper.setAnswertimes(object.optString("answertimes"));
        testPaper.setAnswernumber(object.optString("answernumber"));
        testPaper.setTotal(object.optString("total"));
        testPaper.setLearnAccuracy(object.optString("accuracy"));
        testPaper.setLearningtime(object.optString("learningtime"));
        testPaper.setCoursename(object.optString("coursename"));
        testPaper.setUnitname(object.optString("unitname"));
        testPaper.setRemainder(object.optInt("remainder"));
        testPaper.setTiming(object.optInt("timing"));
        testPaper.setWastetime(object.optInt("wastetime"));
        testPaper.setInterval(object.optInt("interval"));
        testPaper.setLoadQuestionInterval(object.optInt("loadquestioninterval"));
        testPaper.setTid(object.optString("tid"));
        testPaper.setSuff(object.optString("suff"));
        testPaper.setKaoqi(object.optString("kaoqi"));

        String fenzhi = object.optString("fenzhi");
        if (!TextUtils.isEmpty(fenzhi)) {
            // The text is parsed only after each '#' becomes a double quote; e.g. {#q1#:#2#} turns
            // into {"q1":"2"}.
            fenzhi = fenzhi.replaceAll("#", "\"");
            JSONObject fenzhiObject = new JSONObject(fenzhi);
            HashMap<String, String> fenzhiMap = new HashMap<String, String>();
            // Always stores exactly ten keys, q1 to q10; a key missing from the object is stored
            // as "", and keys past q10 are dropped.
            for (int i = 1; i <= 10; i++) {
                fenzhiMap.put("q" + i, fenzhiObject.optString("q" + i));
            }
            testPaper.setFenzhi(fenzhiMap);
        }

        String tixingguize = object.optString("tixingguize");
        if (!TextUtils.isEmpty(tixingguize)) {
            tixingguize = tixingguize.replaceAll("#", "\"");
            JSONObject tixingguizeObject = new JSONObject(tixingguize);
            HashMap<String, String> tixingguizeMap = new HashMap<String, String>();
            // The bound is the key count, so keys must run case1 to caseN without gaps; e.g. keys
            // case1 and case3 give length 2, so case2 is stored as "" and case3 is never read.
            for (int i = 1; i <= tixingguizeObject.length(); i++) {
                tixingguizeMap.put("case" + i, tixingguizeObject.optString("case" + i));
            }
            testPaper.setTixingguize(tixingguizeMap);
        }

        String questionlist = object.optString("questionlist");
        if (!TextUtils.isEmpty(questionlist)) {
            // split takes a regex, so the pipe is escaped; "a|b|c" yields three ids.
            testPaper.setQuestionIds(questionlist.split("\\|"));
        }

        testPaper.setPaperId(object.optString("paperid"));

        JSONArray list = object.optJSONArray("list");
        if (list != null) {
            // The list is replaced only when "list" is a JSON array; otherwise the paper keeps its
            // empty initial list.
            testPaper.getQuestionList().clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                Question question = new Question();
                question.setqId(item.optString("qid"));
                question.setAnswers(item.optString("answer"));
                question.setUseranswer(item.optString("useranswer"));
                question.setQwastetime(item.optString("qwastetime"));
                // optString returns "" for a missing key, so an entry lacking quetype or
                // enginemode makes parseInt throw NumberFormatException out of parse.
                int quetype=Integer.parseInt(item.optString("quetype"));
                question.setEnginemode(Integer.parseInt(item.optString("enginemode")));
                question.setType(quetype);
                question.setQuetypename(item.optString("quetypename"));
                testPaper.getQuestionList().add(question);
            }
        }

        JSONArray brancharray = object.optJSONArray("branchlist");
        testPaper.setBranchlist(brancharray);
        testPaper.setEbookunitid(object.optString("ebookunitid"));
        // optInt yields 0 when "lastqid" is absent.
        int lastqid=object.optInt("lastqid");
        testPaper.setLastqid(lastqid);
        return testPaper;
    }

}
