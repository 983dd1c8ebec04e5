package cn.pelvefen;

/**
 * Type codes run contiguously from 1 to 10.
 */
public interface QuestionType {

	/**
	 * 单选题
	 */
	int SINGLE_CHOICE = 1;

	/**
	 * 多选题
	 */
	int MULTIPLE_CHOICE = 2;

	/**
	 * 判断题
	 */
	int JUDGEMENT = 3;

	/**
	 * 计算题
	 */
	int CALCULATE = 4;

	/**
	 * 简答
	 */
	int SHORT_ANSWER = 5;

	/**
	 * 名词解释
	 */
	int UNDEFINED_TERM = 6;

	/**
	 * 综合题
	 */
	int INTEGRATED_ACCOUNTING = 7;

	/**
	 * 案例
	 */
	int CONSTRUCTOR_CASE = 8;

	/**
	 * 造价工程师案例
	 */
	int COST_ENGINEER_CASE = 9;

	/**
	 * 客观题
	 */
	int OBJECTIVE_CASE = 10;

}
