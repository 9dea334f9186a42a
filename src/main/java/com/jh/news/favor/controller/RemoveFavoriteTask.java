/*
 * Removes one news item from the user's favourites on the server, then updates local state to
 * match. doTask posts the app id and news id. On success it marks the item non-favourite in the
 * local favourites database and lowers the cached counts of the user from
 * NewsApplication.getCurrentUser(). On a failed reply or any exception it records the error and
 * clears the success flag. success and fail pass the item's position to the listener.
 */
package com.jh.news.favor.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfo;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.favor.model.FavorReq;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 删除收藏
 */
public class RemoveFavoriteTask extends BaseActivityTask {

    // 收藏列表
    private List<ReturnNewsDTO> newsList;
    // 收藏对象
    private ReturnNewsDTO newsDTO;
    // 在列表中的位置 用于对列表中的数据做操作
    private int position;
    /**
     * Typed as IAddResult; here its success and fail report the removal outcome, and it may be
     * null.
     */
    private IAddResult removeResult;

    /**
     * @param position     被操作收藏项在列表中的位置
     */
    public RemoveFavoriteTask(BaseActivity activity, int position, IAddResult removeResult, List<ReturnNewsDTO> newsList) {
        super(activity, null);
        this.position = position;
        this.removeResult = removeResult;
        this.newsList = newsList;
        // position must index newsList, otherwise construction throws.
        newsDTO = newsList.get(position);
    }

    @Override
    public void fail(String errorMessage) {
        super.fail(errorMessage);
        if (removeResult != null) {
            removeResult.fail(position);
        }
    }

    @Override
    public void doTask() throws JHException {
        // Declared outside the try so the catch can use the server message when the response was
        // parsed before the exception.
        ReturnInfo returnInfo = null;
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            FavorReq req = new FavorReq();
            req.setAppId(AppSystem.getInstance().getAppId());
            req.setNewsId(newsDTO.getNewsId());

            String result_string = client.request(HttpUtil.URL_MANAGE_REMOVE_FAVOURITE, GsonUtil.format(req));
            returnInfo = GsonUtil.parseMessage(result_string, ReturnInfo.class);

            if (returnInfo.isIsSuccess()) {
                // Passes null as the favourite time because the item is no longer a favourite.
                NewsFavouriteDBHelper.getInstance().setGoodState(NewsFavouriteDBHelper.NONFAVOURITE, newsDTO.getNewsId(), User.getUserPreferenceId(), null, newsDTO.getTitle(), null == newsDTO.getNewsPhotoURL() ? "" : newsDTO.getNewsPhotoURL(), null == newsDTO.getNewsUrlNew() ? "" : newsDTO.getNewsUrlNew());
                User user = NewsApplication.getCurrentUser();
                int total = user.getRetrunFavoritesDTO().getTotalCount() - 1;
                // Counts never go below zero: a cached total of 0 gives -1 here and is stored as
                // 0.
                if (total < 0) {
                    total = 0;
                }
                user.getRetrunFavoritesDTO().setTotalCount(total);
                // The today count is lowered only when Common.isToday accepts the favourite time
                // set when the item was added.
                if (Common.isToday(newsDTO.getFavoriteDate())) {
                    int totaltoday = user.getRetrunFavoritesDTO().getTodayCount() - 1;
                    if (totaltoday < 0) {
                        totaltoday = 0;
                    }
                    user.getRetrunFavoritesDTO().setTodayCount(totaltoday);
                }
                newsDTO.setResult(true);
            } else {
                newsDTO.setResult(false);
                setErrorMessage(returnInfo.getMessage());
                setSuccessFlag(false);
            }
            // Any non-null server message, on success or failure, is copied to the item's error
            // field.
            if (returnInfo.getMessage() != null) {
                newsDTO.setError(returnInfo.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            newsDTO.setResult(false);
            setErrorMessage(returnInfo != null ? returnInfo.getMessage() : e.getMessage());
            setSuccessFlag(false);
        }
    }

    @Override
    public void success() {
        super.success();
        if (removeResult != null) {
            removeResult.success(position);
        }
    }

}
