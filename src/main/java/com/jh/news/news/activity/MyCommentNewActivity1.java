/*
 * Shows the signed-in user's comments in an expandable list with pull-down refresh and pull-up
 * paging, merging a local comment cache with server pages. initdata wires the list, adapter and
 * pull listeners and builds one background task. doTask reads the cache and sends a query request,
 * plus a sync request when there is a time window to check. success merges the results into
 * listAllNewsComment, saves new comments to the cache and applies the sync answer. The refresh and
 * getMore flags, shared by the listeners, the task and endActiveRefresh, choose which request is
 * built and which indicator ends.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener;
import com.jh.common.about.view.PullToRefreshView.OnHeaderRefreshListener;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.news.adapter.MyCommentAdapterNew;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCommentNewActivity1 extends BaseActivity implements OnClickListener {
    private TextView title;
    private Button returnButton;
    private Button title_rightButton;
    private ExpandableListView expandableListView;
    private PullToRefreshView refreshControl;
    /**
     * Starts true so the first task run is treated as a pull-down refresh; success or
     * endActiveRefresh clears it.
     */
    private boolean refresh = true;
    /**
     * Only the first task run shows the progress dialog, because prepareTask clears this flag when
     * it creates the dialog.
     */
    private boolean firstIn = true;
    /**
     * Set by the pull-up listener and cleared by success or endActiveRefresh; doTask looks at it
     * only while refresh is false.
     */
    private boolean getMore;
    /**
     * This one list object is handed to the adapter and is only changed in place (clear, addAll,
     * remove), never reassigned, so notifyDataSetChanged sees every change.
     */
    private List<ReturnCommentDTO> listAllNewsComment = new ArrayList<ReturnCommentDTO>();// 新闻评论内容
    private MyCommentAdapterNew commentAdapterNew;
    /**
     * The last server page, read from the reply in success and written to the cache when
     * non-empty.
     */
    private List<ReturnCommentDTO> templist;
    private BaseActivityTask getcommentTask;
    private LinearLayout nocomment;// 没有评论的提示
    private boolean fromNewsContent = false;// 从新闻内容返回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment_new);
        findViewById();
        initdata();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the news-content request reloads; refresh is set so the
        // reload runs as a pull-down refresh, and initdata rebuilds the adapter and task before
        // running it.
        if (requestCode == Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT && resultCode == RESULT_OK) {
            LogUtil.println("back.");
            fromNewsContent = true;
            refresh = true;
            initdata();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initdata() {

        title.setText("我的评论");
        title_rightButton.setVisibility(View.INVISIBLE);

        expandableListView.setGroupIndicator(null);
        expandableListView.setDividerHeight(0);
        expandableListView.setSelector(android.R.color.transparent);
        // Returning true marks each group click as handled, so tapping a group header does not
        // expand or collapse it.
        expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The adapter wraps listAllNewsComment itself; success mutates that list and then notifies
        // the adapter.
        commentAdapterNew = new MyCommentAdapterNew(MyCommentNewActivity1.this, listAllNewsComment, expandableListView);
        expandableListView.setAdapter(commentAdapterNew);

        refreshControl.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                LogUtil.println("....11111");
                refresh = true;
                // The listener reads getcommentTask when the pull happens, so it runs the task
                // assigned further down in initdata.
                executeExclude(getcommentTask);
            }
        });

        refreshControl.setFootviewText(R.string.loadmorecomment);
        refreshControl.setOnFooterRefreshListener(new OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                LogUtil.println("....12222");
                // Only getMore is set here; doTask checks refresh first, so the load-more request
                // is built only while refresh is false.
                getMore = true;
                executeExclude(getcommentTask);
            }
        });

        // The task fields carry results from doTask to success or fail; each call of initdata
        // makes a new task with them reset to null.
        getcommentTask = new BaseActivityTask(this, null) {
            ReturnCommentsDTO commentsDTO = null;
            List<ReturnCommentDTO> dbList = null;
            MySyncCommentResultDto mySyncCommentResultDto = null;
            ProgressDialog progressDialog = null;

            protected void dialogFinish() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void prepareTask(Void... params) {
                if (firstIn) {
                    progressDialog = new ProgressDialog(MyCommentNewActivity1.this, true);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    firstIn = false;
                }
                super.prepareTask(params);
            }

            public void doTask() throws JHException {
                try {
                    LogUtil.println("dotask");
                    // 读取缓存的评论
                    dbList = NewsMyCommentsDBHelper.getInstance().getComments();
                    JHHttpClient client = ContextDTO.getWebClient();

                    MyCommentReq req = new MyCommentNewActivity1.MyCommentReq();
                    req.setAppId(AppSystem.getInstance().getAppId());
                    req.setFetchCount(20);
                    req.setUserId(ContextDTO.getCurrentUserId());
                    MySyncCommentReq mySyncCommentReq = null;
                    // With an empty cache neither datetime nor newold is set (newold keeps its
                    // default 0) and no sync request is made.
                    if (refresh) {
                        if (!dbList.isEmpty()) {
                            // The query is anchored at the first cached entry's time. The sync
                            // window runs from the last cached entry's time (start) to the first's
                            // (end), e.g. cached times 10:05, 10:03, 10:01 give datetime 10:05,
                            // start 10:01, end 10:05.
                            req.setDatetime(dbList.get(0).getCommentTime());
                            LogUtil.println("请求新数据 时间：" + DateUtils.dealDate2String(dbList.get(0).getCommentTime(),
                                    "yyyy/MM/dd HH:mm:ss:SSSS") + "内容是：" + dbList.get(0).getContent());
                            req.setNewold(0);

                            mySyncCommentReq = new MySyncCommentReq();
                            mySyncCommentReq.setAppId(AppSystem.getInstance().getAppId());
                            mySyncCommentReq.setEndTime(dbList.get(0).getCommentTime());
                            mySyncCommentReq.setStartTime(dbList.get(dbList.size() - 1).getCommentTime());
                            mySyncCommentReq.setUserId(ContextDTO.getUserId());
                        }
                    } else if (getMore) {
                        // Load more anchors at the last listed comment's time with newold 1. With
                        // an empty list these get calls throw, and the outer catch turns that into
                        // JHException, so fail runs.
                        req.setDatetime(listAllNewsComment.get(listAllNewsComment.size() - 1).getCommentTime());
                        req.setNewold(1);

                        mySyncCommentReq = new MySyncCommentReq();
                        mySyncCommentReq.setAppId(AppSystem.getInstance().getAppId());
                        mySyncCommentReq.setEndTime(listAllNewsComment.get(0).getCommentTime());
                        mySyncCommentReq.setStartTime(listAllNewsComment.get(listAllNewsComment.size() - 1)
                                .getCommentTime());
                        mySyncCommentReq.setUserId(ContextDTO.getUserId());
                    }

                    if (mySyncCommentReq != null) {
                        // The sync call has its own catch, so a failed sync leaves
                        // mySyncCommentResultDto null while the query below still runs.
                        try {
                            String syncResult = client.request(HttpUtil.URL_SYNC_MYCOMMENTS, GsonUtil.format(mySyncCommentReq));
                            mySyncCommentResultDto = GsonUtil.parseMessage(syncResult, MySyncCommentResultDto.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String commentResult = client.requestGzip(HttpUtil.URL_QUERY_MYCOMMENTS, GsonUtil.format(req));
                    commentsDTO = GsonUtil.parseMessage(commentResult, ReturnCommentsDTO.class);

                    // A null or unsuccessful parsed reply is thrown so that the task takes the
                    // fail path instead of success.
                    if (commentsDTO == null || !commentsDTO.isResult()) {
                        throw new JHException();
                    }
                } catch (Exception e) {
                    // Every exception, including the one thrown just above, is rethrown as a plain
                    // JHException, so fail gets no detail from here.
                    e.printStackTrace();
                    throw new JHException();
                }
            }

            @Override
            public void fail(String errorMessage) {
                dialogFinish();
                endActiveRefresh();

                // Only with nothing listed does a failure show the retry tip. Tapping it calls
                // initdata again; refresh and getMore are both false by then, so that run sets no
                // anchor and builds no sync request.
                if (listAllNewsComment == null || listAllNewsComment.size() == 0) {
                    nocomment.setVisibility(View.VISIBLE);
                    ((TextView) nocomment.findViewById(R.id.tip)).setText("获取评论失败，点击图片刷新");
                    nocomment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nocomment.setVisibility(View.GONE);
                            initdata();
                        }
                    });
                } else {
                    // With comments already listed, a failure keeps them on screen and hides the
                    // tip.
                    nocomment.setVisibility(View.INVISIBLE);
                }
                MyCommentNewActivity1.this.hideLoading();
            }

            @Override
            public void success() {
                dialogFinish();
                if (commentsDTO != null && commentsDTO.isResult()) {// 成功返回评论数据
                    templist = commentsDTO.getNewsInfoDTOs();

                    // An empty cache takes precedence over the refresh and getMore flags. The list
                    // is replaced by the server page alone, and whichever indicator was active ends.
                    if (dbList.size() == 0) {
                        listAllNewsComment.clear();
                        if (templist != null && templist.size() != 0) {// 下一页的数据

                            listAllNewsComment.addAll(templist); // 添加数据
                        }
                        endActiveRefresh();

                    } else if (refresh) {// 刷新

                        // Refresh rebuilds from the cache and puts the new page in front: 3 cached
                        // and 2 new comments give 5 rows, the new ones first.
                        listAllNewsComment.clear();
                        listAllNewsComment.addAll(dbList);// 先添加缓存评论
                        if (templist != null && templist.size() != 0) {// 下一页的数据

                            listAllNewsComment.addAll(0, templist); // 添加数据
                        }

                        refreshControl.onHeaderRefreshComplete();
                        refresh = false;

                    } else {// 加载更多
                        // This branch runs for load more and also for any run with both flags
                        // false, such as a retry; it appends the page after the listed comments.
                        refreshControl.onFooterRefreshComplete();
                        if (templist != null && templist.size() != 0) {// 下一页的数据
                            listAllNewsComment.addAll(templist); // 添加数据
                        }
                        getMore = false;
                    }
                    if (templist != null && templist.size() != 0) {// 下一页的数据

                        // Every non-empty page is written to the cache whichever branch ran, so
                        // later runs read it back in dbList.
                        NewsMyCommentsDBHelper.getInstance().saveComments(templist);
                        // 保存模型到数据库
                    }

                }

                // The sync answer is applied after the merge, so it reaches both cached and newly
                // fetched rows; a failed or skipped sync leaves the list as merged.
                if (mySyncCommentResultDto != null) {
                    List<MySyncCommentResult> mySyncCommentResults = mySyncCommentResultDto.getData();
                    if (mySyncCommentResultDto.isIsSuccess() && mySyncCommentResults != null
                            && mySyncCommentResults.size() > 0) {
                        if (listAllNewsComment != null && listAllNewsComment.size() > 0) {
                            for (ReturnCommentDTO commentDTO : listAllNewsComment) {
                                for (MySyncCommentResult mySyncCommentResult : mySyncCommentResults) {
                                    // Every listed comment is compared with every sync entry; a
                                    // match whose IsReply is true sets replyCount to 1, whatever
                                    // it held before.
                                    if (mySyncCommentResult.getCommentId().equals(commentDTO.getCommentId())) {
                                        if (mySyncCommentResult.IsReply) {
                                            LogUtil.println("将" + commentDTO.getNewsTitle() + "有回复，ID：" + commentDTO.getCommentId());
                                            commentDTO.setReplyCount(1);
                                        }
                                    }
                                }
                            }
                        }
                        // 同步结果里没有回复的评论已被删除：从列表和缓存中去掉
                        for (MySyncCommentResult mySyncCommentResult : mySyncCommentResults) {
                            if (!mySyncCommentResult.IsReply) {
                                NewsMyCommentsDBHelper.getInstance().deleteComment(mySyncCommentResult.getCommentId());
                                // Walking backward keeps indices valid after a removal and removes
                                // every row with that id, duplicates included.
                                for (int i = listAllNewsComment.size() - 1; i >= 0; i--) {
                                    if (mySyncCommentResult.getCommentId().equals(listAllNewsComment.get(i).getCommentId())) {
                                        listAllNewsComment.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }

                commentAdapterNew.notifyDataSetChanged();
                if (listAllNewsComment == null || listAllNewsComment.size() == 0) {
                    nocomment.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the tip while keeping its layout space.
                    nocomment.setVisibility(View.INVISIBLE);
                }
                super.success();
            }
        };
        executeExclude(getcommentTask);
    }

    /**
     * Find the Views in the layout
     */
    // Ends whichever indicator, pull-up or pull-down, is active and clears its flag.
    private void endActiveRefresh() {
        // The two checks are independent, so with both flags set, both indicators end.
        if (getMore) {
            refreshControl.onFooterRefreshComplete();
            getMore = false;
        }
        if (refresh) {
            refreshControl.onHeaderRefreshComplete();
            refresh = false;
        }
    }

    /**
     * Overloads the framework name with no arguments; it must run after setContentView, because it
     * looks the views up in the inflated layout.
     */
    private void findViewById() {
        title = (TextView) findViewById(R.id.include_nav_usercenter_title);
        title_rightButton = (Button) findViewById(R.id.include_nav_usercenter_exit);
        returnButton = (Button) findViewById(R.id.include_nav_usercenter_return);
        returnButton.setOnClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.mycomment_listview);
        refreshControl = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        nocomment = (LinearLayout) findViewById(R.id.nocommentshow);
    }

    @Override
    public void onClick(View v) {
        // The return button is the only view registered with this listener in this activity.
        if (v == returnButton) {
            finish();
        }

    }

    /**
     * @description 解析评论内容中的表情，结果放入listExpressionParse
     */
    public static void setExpressionParse(List<CharSequence> listExpressionParse,
            List<ReturnCommentDTO> listAllNewsComment) {

        try {
            SmileyParser parser = SmileyParser.getInstance();
            // The output is cleared first and then gets one parsed entry per comment in the same
            // order, so entry i belongs to comment i.
            listExpressionParse.clear();
            for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
                String content = returnCommentDTO.getContent();
                listExpressionParse.add(parser.replace(content));
            }

        } catch (NullPointerException e) {
            // On a NullPointerException the output keeps the entries added before it.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serialized with GsonUtil.format as the query body; doTask sets newold 0 with a refresh
     * anchor and 1 for load more.
     */
    private class MyCommentReq {
        private String appId;
        private String userId;
        private int fetchCount;
        private int newold;
        private Date datetime;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getFetchCount() {
            return fetchCount;
        }

        public void setFetchCount(int fetchCount) {
            this.fetchCount = fetchCount;
        }

        public int getNewold() {
            return newold;
        }

        public void setNewold(int newold) {
            this.newold = newold;
        }

        public Date getDatetime() {
            return datetime;
        }

        public void setDatetime(Date datetime) {
            this.datetime = datetime;
        }
    }

    /**
     * Sync request body: the user, the app and the time window of the cached or listed comments
     * whose state is checked.
     */
    private class MySyncCommentReq {
        private String appId;
        private String userId;
        private Date startTime;
        private Date endTime;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Parsed sync reply; success reads the per-comment results from Data only when isIsSuccess is
     * true and the list is non-empty.
     */
    private class MySyncCommentResultDto extends ReturnInfoDTOExt {
        private List<MySyncCommentResult> Data;

        public List<MySyncCommentResult> getData() {
            return Data;
        }

        public void setData(List<MySyncCommentResult> data) {
            Data = data;
        }
    }

    /**
     * One sync entry: a comment id and whether it has a reply; success reads IsReply directly and
     * compares ids with equals.
     */
    private class MySyncCommentResult {
        private String CommentId;
        private boolean IsReply;

        public String getCommentId() {
            return CommentId;
        }

        public void setCommentId(String commentId) {
            CommentId = commentId;
        }

        public boolean isIsReply() {
            return IsReply;
        }

        public void setIsReply(boolean isReply) {
            IsReply = isReply;
        }
    }
}
