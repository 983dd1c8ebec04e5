/*
 * Holds one test question: its HTML title, stem and explanation, option texts with their parallel
 * ids, the correct answer and the user's answer. isRight compares the user's decoded answer with
 * answers. getScore and getQuestionScore take points from a caller's map keyed by question type.
 * enginemode selects how getAnswerTxt and getUserAnswerTxt render answer ids through their
 * positions in optionIDs, so setOptionID must be called before those methods in modes 1 to 3. The
 * getNoImg methods return the HTML text with img tags stripped out.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import cn.talnono.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Question implements Serializable, Cloneable {
	private static final long serialVersionUID = 7133003294049669638L;
	
	/**
	 * The default type 3 also selects the "q3" key in the score maps read by getScore and
	 * getQuestionScore.
	 */
	private int type = 3;
	private String noteContent;
	private String title;
	private String explanation;
	private String knowcontent;
	private String answers;// 参考答案
	private String thisType;
	private String extent;
	private String zhishidian;
	private String videocode;
	private List<Question> branchque;
	private String useranswer;
	private String stem;
	private String qGuid;
	private String collectState;
	private String pageCode;
	/**
	 * option and optionIDs line up by position; the answer-text methods look an answer id up in
	 * optionIDs and pass its index to StringUtil.
	 */
	private String[] option;
	private String unitId;
	private String[] optionIDs;
	private String score;
	private String qId;
	private String Qwastetime;
	private String statistics;
	private String quetypename;
	private boolean hasLoadDetail = false;
	private int enginemode;

	public String getQuetypename() {
		return quetypename;
	}

	public void setQuetypename(String quetypename) {
		this.quetypename = quetypename;
	}

	public int getEnginemode() {
		return enginemode;
	}

	public void setEnginemode(int enginemode) {
		this.enginemode = enginemode;
	}

	public String getVideocode() {
		return videocode;
	}

	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}

	public String getKnowcontent() {
		return knowcontent;
	}

	public void setKnowcontent(String knowcontent) {
		this.knowcontent = knowcontent;
	}

	public String getQwastetime() {
		return Qwastetime;
	}

	public void setQwastetime(String qwastetime) {
		Qwastetime = qwastetime;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getqGuid() {
		return qGuid;
	}

	public void setqGuid(String qGuid) {
		this.qGuid = qGuid;
	}

	public String getCollectState() {
		return collectState;
	}

	public void setCollectState(String collectstate) {
		this.collectState = collectstate;
	}

	public void setOption(String[] option) {
		this.option = option;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtent() {
		// A null or empty extent reads as "0".
		return TextUtils.isEmpty(this.extent) ? "0" : this.extent;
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

	public List<String> getExplanations() {
		return StringUtil.getImg(explanation);
	}

	/**
	 * @Title: getNoImgExplanation
	 * @Description: 去掉答案解析 html格式img 标签
	 * @return String
	 */
	public String getNoImgExplanation() {
		// Removes each img tag whose src value is in single or double quotes and keeps the rest of
		// the HTML; explanation must be non-null.
		String str = explanation
				.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
		return str;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String[] getOption() {
		return option;
	}

	/**
	 * Splits one string on the literal separator |b#k*w|, so "A|b#k*w|B" becomes {"A","B"}. This
	 * overloads the array setter above.
	 */
	public void setOption(String option) {
		this.option = option.split("\\|b\\#k\\*w\\|");
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	/**
	 * Object.clone makes a shallow copy, so the option arrays and the branchque list stay shared
	 * with the original. The catch returns this object itself.
	 */
	@Override
	public Question clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			obj = this;
		}
		return (Question) obj;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public List<Question> getBranchque() {
		return branchque;
	}

	public void setBranchque(List<Question> branchque) {
		this.branchque = branchque;
	}

	public boolean isHasLoadDetail() {
		return hasLoadDetail;
	}

	public void setHasLoadDetail(boolean hasLoadDetail) {
		this.hasLoadDetail = hasLoadDetail;
	}

	/**
	 * Returns "0" when no answer is given, "1" when the decoded answer equals answers character
	 * for character, and "2" otherwise.
	 */
	public String isRight() {
		if (TextUtils.isEmpty(useranswer))
			return "0";
		else
			return setUseranswerString(useranswer).equals(answers) ? "1" : "2";
	}

	public void setOptionID(String optionID) {
		// Option ids are separated by a single "|", so setOptionID("a|b") gives {"a","b"}.
		optionIDs = optionID.split("\\|");
	}

	public String[] getOptionIDs() {
		return optionIDs;
	}

	/**
	 * A correct answer earns the map's "q"+type value when that value is non-empty. Otherwise,
	 * including for a wrong answer, the score field is used if it is set, else "0". Example: with
	 * type 3 and map {"q3":"2"}, a correct answer gives "2"; a wrong answer with score "0.5" gives
	 * "0.5". feizhi must be non-null.
	 */
	public String getScore(HashMap<String, String> feizhi) {

		String ret = "0";
		if ("1".equals(isRight()) && !TextUtils.isEmpty(feizhi.get("q" + type))) {
			ret = feizhi.get("q" + type);
		} else {
			if (!TextUtils.isEmpty(score)) {
				ret = score;
			}
		}

		return ret;
	}
	/**
	 * Returns the per-type value from the map whatever the user answered, or "0" when it is empty.
	 */
	public String getQuestionScore(HashMap<String, String> feizhi) {

		String ret = "0";
		if (!TextUtils.isEmpty(feizhi.get("q" + type))) {
			ret = feizhi.get("q" + type);
		}

		return ret;
	}
	// 去掉题干里的 img 标签
	public String getNoImgStem(){
		String str = stem.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
		return str;
	}

	public List<String> getImgStem() {
		return StringUtil.getImg(stem);
	}

	/**
	 * @Title: getNoImgTitle
	 * @Description: 去掉标题里的 img 标签
	 * @return String
	 */
	public String getNoImgTitle() {
		String str = title.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");
		return str;
	}

	/**
	 * @Title: getImgTitle
	 * @Description: 获取标题里的图片地址
	 * @return List<String>
	 */
	public List<String> getImgTitle() {
		return StringUtil.getImg(title);
	}

	/**
	 * Modes 1 and 3 show only the first comma-separated id in answers. Mode 2 converts every id
	 * and joins the results with commas, giving "无" if they are all empty. Mode 4 returns answers
	 * unchanged, and any other mode gives "无". answers must be non-null in modes 1 to 4.
	 */
	public String getAnswerTxt() {
		String ret = "";
		switch (enginemode) {
		case 1:
		case 3:
			ret = StringUtil.index2ABCD(StringUtil.getIndexInArray(answers.split(",")[0], optionIDs));
			break;
		case 2:
			String[] as = answers.split(",");
			boolean flag = false;
			for (int i = 0; i < as.length; i++) {
				// A comma goes in only after a non-empty part that does not already end with one,
				// so an id that converts to "" adds no extra separator.
				if(flag&&ret.length()>0&&!ret.endsWith(",")){
					ret+=",";
				}
				ret += StringUtil.index2ABCD(StringUtil.getIndexInArray(as[i], optionIDs));
				flag = true;
			}
			if(TextUtils.isEmpty(ret)){
				ret = "无";
			}
			break;
		case 4:
			ret = answers;
			break;
		default:
			ret = "无";
			break;
		}
		return ret;
	}

	/**
	 * Mirrors getAnswerTxt, but works on the user's answer after %2c decoding; useranswer must be
	 * non-null in modes 1 to 3. Mode 2 has no "无" fallback, mode 4 returns useranswer as is, and
	 * other modes give "".
	 */
	public String getUserAnswerTxt() {
		String ret = "";
		switch (enginemode) {
		case 1:
		case 3:
			ret = StringUtil.index2ABCD(
					StringUtil.getIndexInArray(setUseranswerString(useranswer).split(",")[0], optionIDs));
			break;
		case 2:
			boolean flag = false;
			// The answer is decoded and split again on each pass and each lookup, so the loop
			// bound and the element read stay in step.
			for (int i = 0; i < setUseranswerString(useranswer).split(",").length; i++) {
				if(flag&&ret.length()>0&&!ret.endsWith(",")){
					ret+=",";
				}
				ret += StringUtil.index2ABCD(StringUtil.getIndexInArray(setUseranswerString(useranswer).split(",")[i], optionIDs));
				flag = true;
			}
			break;
		case 4:
			ret = useranswer;
			break;
		default:
			ret = "";
			break;
		}
		return ret;
	}

	public void setZhishidian(String zhishidian) {
		this.zhishidian = zhishidian;
	}

	public String getZhishidian() {
		return zhishidian;
	}

	/**
	 * Stores nothing despite its name. It returns a copy of str with each lowercase "%2c" turned
	 * into a comma, so "a%2cb" becomes "a,b".
	 */
	public String setUseranswerString(String str) {
		String aa = str.replaceAll("%2c", ",");
		return aa;
	}
}
