/*
 * Lists the current user's favourite news with today's and total counts, and pages more in through
 * a pull-up or a load-more click. User does the loading: each query takes a Runnable that then
 * reads User's favourites DTO and list, so this screen only renders what User has stored. loadData
 * makes the first load and any reload after returning from a news page, while showMore and
 * setNumber are shared by the load paths.
 */
package com.jh.news.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.Utils;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.news.adapter.MyFavouriteAdapter;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.model.User;

import java.util.List;

public class MyFavouriteActivity extends BaseActivity implements OnClickListener {

    private ListView lvMyFavourite;
    private MyFavouriteAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Taken once in onCreate and used by every load; its query methods fill the list and DTO that
     * the callbacks read.
     */
    private User user;
    private List<ReturnNewsDTO> myAllFavouriteNews;// 收藏的新闻
    private LinearLayout nocollectshow;// 没有收藏的提示
    private Button btReturn;

    /**
     * currentsize holds the list size after each successful load; newsize holds the size read by a
     * load-more.
     */
    private int currentsize, newsize;
    private int todayCount, totalCount;
    private TextView tvTodaynum, tvTotalnum;

    private PullToRefreshView refreshControl;

    private com.jh.news.com.view.ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_favourite);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        setOnClick();
        user = NewsApplication.getCurrentUser();
        // This count is read before any load; setNumber replaces it after each successful load.
        totalCount = user.getRetrunFavoritesDTO().getTotalCount();
        dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadData() {
        // The dialog is dismissed first in the callback, on success and failure alike.
        dialog.show();
        user.queryMyFavouriteNews(this, new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();
                boolean result = user.getRetrunFavoritesDTO().isResult();
                if (result) {
                    // A successful first load or reload always builds a fresh adapter over the
                    // list User returns.
                    myAllFavouriteNews = user.getMyFavouriteNews();
                    currentsize = myAllFavouriteNews.size();
                    // An empty list shows the tip, but the counts and an empty adapter are still
                    // set.
                    if (currentsize == 0) {
                        nocollectshow.setVisibility(View.VISIBLE);
                    }
                    setNumber();
                    adapter = new MyFavouriteAdapter(MyFavouriteActivity.this, myAllFavouriteNews);
                    lvMyFavourite.setAdapter(adapter);
                } else {
                    nocollectshow.setVisibility(View.VISIBLE);
                    ((TextView) nocollectshow.findViewById(R.id.tip)).setText("获取收藏失败，点击图片刷新");
                    // Tapping the failure tip hides it and calls loadData again, which shows the
                    // dialog and queries again.
                    nocollectshow.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            nocollectshow.setVisibility(View.GONE);
                            loadData();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从详情返回后重新加载数据
        if (requestCode == Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT && resultCode == RESULT_OK) {
            System.err.println("重新加载数据了。。。。。");
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getTodaynum(List<ReturnNewsDTO> favouriteNews) {
        int num = 0;
        for (int x = 0; x < favouriteNews.size(); x++) {
            long time = favouriteNews.get(x).getFavoriteDate().getTime();
            String date = Utils.getStringTime(time);
            if (getString(R.string.today).equals(date)) {
                num++;
            }
        }

        return num;
    }

    private void setOnClick() {
        btReturn.setOnClickListener(this);
    }

    private void findView() {
        lvMyFavourite = (ListView) findViewById(R.id.activity_my_favourite_listview);
        lvMyFavourite.setDivider(null);
        btReturn = (Button) findViewById(R.id.include_nav_favourite_return);
        tvTotalnum = (TextView) findViewById(R.id.include_nav_favourite_totalnum);
        tvTodaynum = (TextView) findViewById(R.id.include_nav_favourite_todaynum);
        nocollectshow = (LinearLayout) findViewById(R.id.nocollectshow);
        refreshControl = (PullToRefreshView) findViewById(R.id.refreshcontrol);
        refreshControl.setNoRefresh(true);
        refreshControl.setOnFooterRefreshListener(new OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The adapter comes from the first successful load, or from this one when the
                // first failed. The footer indicator is completed on both the success and failure
                // paths.
                user.queryMoreMyFavouriteNews(MyFavouriteActivity.this, new Runnable() {
                    public void run() {
                        // The result flag comes from the DTO as filled by this load-more query.
                        boolean result = user.getRetrunFavoritesDTO().isResult();
                        if (result) {
                            myAllFavouriteNews = user.getMyFavouriteNews();
                            newsize = myAllFavouriteNews.size();
                            setNumber();
                            showMore();
                            // currentsize moves to the new size only after showMore has rendered
                            // it.
                            currentsize = newsize;
                        } else {
                            // On failure only a toast appears; the list and counts stay as they
                            // were.
                            showToast(getString(R.string.loadfail));
                        }
                        refreshControl.onFooterRefreshComplete();
                    }

                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.include_nav_favourite_return) {
            finish();
        } else if (v.getId() == R.id.add_more_rl) {
            // Runs the same load-more as the footer pull but does not complete the footer
            // indicator.
            user.queryMoreMyFavouriteNews(this, new Runnable() {
                public void run() {
                    boolean result = user.getRetrunFavoritesDTO().isResult();
                    if (result) {
                        myAllFavouriteNews = user.getMyFavouriteNews();
                        newsize = myAllFavouriteNews.size();
                        setNumber();
                        showMore();
                        if (currentsize == newsize) {

                        }
                        currentsize = newsize;
                    } else {
                        showToast(getString(R.string.loadfail));
                    }
                }

            });
        }

    }

    /**
     * Shows a load-more result; when the first load failed, its tip gives way to a new adapter.
     */
    private void showMore() {
        if (adapter == null) {
            nocollectshow.setVisibility(View.GONE);
            adapter = new MyFavouriteAdapter(MyFavouriteActivity.this, myAllFavouriteNews);
            lvMyFavourite.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setNumber() {
        totalCount = user.getRetrunFavoritesDTO().getTotalCount();
        todayCount = user.getRetrunFavoritesDTO().getTodayCount();
        // Negative counts are clamped to 0, e.g. a total of -1 displays as "0".
        if (totalCount < 0) {
            totalCount = 0;
        }
        if (todayCount < 0) {
            todayCount = 0;
        }
        // Appending "" passes a String, since TextView.setText(int) would treat the number as a
        // string resource id.
        tvTotalnum.setText(totalCount + "");
        tvTodaynum.setText(todayCount + "");
    }

}
