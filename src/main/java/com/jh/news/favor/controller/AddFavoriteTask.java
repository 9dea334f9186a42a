/*
 * Adds one news item to the user's favourites on the server and mirrors the result locally. The
 * constructor picks the item from the list by position. doTask posts the app id and news id, and
 * on success it marks the item, records the favourite time the server returns, and saves it in the
 * local favourites database. success and fail then report that position to the optional IAddResult
 * listener.
 */
package com.jh.news.favor.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfo;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.favor.model.FavorReq;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.List;

public class AddFavoriteTask extends BaseActivityTask {

    private List<ReturnNewsDTO> newsList;
    private ReturnNewsDTO newsDTO;
    private int position;

    private IAddResult addResult;

    public AddFavoriteTask(BaseActivity activity, int position, IAddResult addResult, List<ReturnNewsDTO> newsList) {
        super(activity, null);
        this.position = position;
        this.addResult = addResult;
        this.newsList = newsList;
        // position must be a valid index into newsList, or get throws IndexOutOfBoundsException
        // here, before the task runs.
        newsDTO = newsList.get(position);
    }

    @Override
    public void doTask() throws JHException {
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            FavorReq req = new FavorReq();
            req.setAppId(AppSystem.getInstance().getAppId());
            req.setNewsId(newsDTO.getNewsId());

            String result_string = client.request(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, GsonUtil.format(req));
            ReturnInfo returnInfo = GsonUtil.parseMessage(result_string, ReturnInfo.class);
            // 提交成功
            if (returnInfo.isIsSuccess()) {
                newsDTO.setResult(true);
                // On success the server message is the favourite time as text in the pattern
                // yyyy.MM.dd HH:mm:ss. The same string goes to the local database, and
                // RemoveFavoriteTask later checks this date against today.
                newsDTO.setFavoriteDate(DateUtils.dealString2Date(returnInfo.getMessage(), "yyyy.MM.dd HH:mm:ss"));

                // Null photo and link URLs are stored as empty strings.
                NewsFavouriteDBHelper.getInstance().setGoodState(NewsFavouriteDBHelper.FAVOURITE, newsDTO.getNewsId(), User.getUserPreferenceId(), returnInfo.getMessage(), newsDTO.getTitle(), null == newsDTO.getNewsPhotoURL() ? "" : newsDTO.getNewsPhotoURL(), null == newsDTO.getNewsUrlNew() ? "" : newsDTO.getNewsUrlNew());
            } else {
                newsDTO.setResult(false);
                setErrorMessage(returnInfo.getMessage());
                setSuccessFlag(false);
            }
        } catch (ContextDTO.UnInitiateException e) {
        }
    }

    @Override
    public void success() {
        super.success();
        if (addResult != null) {
            addResult.success(position);
        }
    }

    @Override
    public void fail(String errorMessage) {
        super.fail(errorMessage);
        if (addResult != null) {
            addResult.fail(position);
        }
    }

}
