package com.jh.news.start.activity;

/**
 * 服务器给出新的主题时的回调（NewsApplication.notifyThemeChanged）
 */
public interface IFaceTheme {

	/**
	 * @param key 主题序号，1到4
	 */
	void faceChange(int key);
}
