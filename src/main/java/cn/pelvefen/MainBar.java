package cn.pelvefen;

/**
 * Tab identifiers start at 1, not 0.
 */
public interface MainBar {


	/**
	 * 首页界面
	 */
	int HOME_BAR = 1;

	/**
	 * 发现界面
	 */
	int FIND_BAR = 2;

	/**
	 * 个人中心界面
	 */
	int PERSONAL_CENTER_BAR = 3;

	/**
	 * 更多界面
	 */
	int MORE_BAR = 4;

}
