package com.jh.news.favor.controller;

/**
 * 增加收藏的回调
 */
public interface IAddResult {

    /**
     * 增加收藏成功
     *
     * @param position 被操作收藏项在列表中的位置
     */
    public void success(int position);

    /**
     * 增加收藏失败
     *
     * @param position 被操作收藏项在列表中的位置
     */
    public void fail(int position);

}
