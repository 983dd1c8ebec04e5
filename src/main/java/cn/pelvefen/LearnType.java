package cn.pelvefen;

/**
 * Codes are strings and have gaps (4, 8 to 10, 15 unused), so compare with equals() and do not
 * derive them from indexes.
 */
public interface LearnType {


	/**多媒体**/
	String MORE = "1";
	/**专项练习**/
	String PRACTICE_MODE = "2";
	/**自测试卷**/
	String SELF_TEST = "3";
	/**模拟考场**/
	String SIMULATION_TEST = "5";
	/**报名考试**/
	String INSCRIBE = "6";
	/**错题回顾**/
	String REVIEW_WRONG_QUESTION = "7";
	/**真题试卷**/
	String REAL_TEST = "11";
	/**收藏的题**/
	String COLLECT_QUESTION = "12";
	/**做过的题**/
	String NOTE_QUESTION = "13";
	/**视频讲解**/
	String VIDEO_QUESTION = "14";
	/**伴练习**/
	String WITH_PRACTICE = "16";


}
