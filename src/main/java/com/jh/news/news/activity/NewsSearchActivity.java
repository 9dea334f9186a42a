/*
 * Lets the user type or speak a search term, queries matching news and lists the results; tapping
 * a row opens that article's detail screen. The search button trims the input and rejects empty
 * text. It then shows a progress dialog and hands a callback to NewsListHelper. The callback
 * dismisses the dialog and reads the result the helper has stored. The results are kept in a field
 * that the row click handler also reads. A single adapter is created on the first non-empty result
 * and refilled on later searches.
 */
package com.jh.news.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.MaxnumTextWatcher;
import com.jh.common.search.view.SearchEditText;
import com.jh.news.R;
import com.jh.news.com.utils.Common;
import com.jh.news.com.view.ProgressDialog;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.news.news.adapter.NewsSearchAdapter;
import com.jh.news.news.model.NewsListHelper;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchActivity extends SearchEditTextActivity{

    /**
     * A new dialog replaces this one on each search in showWaitingDialog; the search callback
     * dismisses whichever dialog is current.
     */
    private ProgressDialog dialog;
    private NewsListHelper newsListHelper;
    /**
     * Holds the latest search results; the row click listener indexes into this list, so a tapped
     * position always refers to the most recent result set.
     */
    private List<ReturnNewsDTO> newsList;
    private NewsSearchAdapter adapter;
    private LinearLayout include_nav_return_layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);

        include_nav_return_layout = (LinearLayout) findViewById(R.id.activity_news_search_titlebar);
        // The title bar is optional in the layout; when it is absent, no title text or back
        // handling is set up.
        if (include_nav_return_layout != null) {
            initTitleBar(include_nav_return_layout);
        }

        ImageView voiceBtn = (ImageView) findViewById(R.id.activity_news_search_voice);
        final EditText searchNewsEditText = (EditText) findViewById(R.id.activity_news_search_text);
        Button search = (Button) findViewById(R.id.activity_news_search_save);
        final ListView listView = (ListView) findViewById(R.id.activity_news_search_list);
        newsListHelper = new NewsListHelper();
        // The button background is looked up by name through Common.getDrawableResId rather than
        // by a compile-time R id.
        search.setBackgroundResource(Common.getDrawableResId(this, "search_btn_normal"));
        
        searchNewsEditText.addTextChangedListener(new MaxnumTextWatcher(50, this));

        setEditText(searchNewsEditText);

        voiceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               SearchEditText.getInstance(NewsSearchActivity.this).startSoundSearch();
                
            }
        });
        
        //搜索按钮
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so text made only of spaces counts as empty and is
                // rejected below.
                final String searchContent = searchNewsEditText.getText().toString().trim();

                if ("".equals(searchContent)) {
                    Toast.makeText(NewsSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    // The dialog is shown before the query starts; the callback dismisses it as
                    // its first step, so it closes on both the result path and the error path.
                    showWaitingDialog();
                    newsListHelper.querySearchNewsSpecil(NewsSearchActivity.this, searchContent, new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            // A false isResult is treated as a network error, not as "no results";
                            // a true result with an empty list shows the no-news toast instead.
                            if (newsListHelper.getReturnNewsListDTO().isResult()) {
                                newsList = newsListHelper.getReturnNewsListDTO().getNewsInfoDTOs();
                                if (newsList.size() == 0) {//如果获取news数据集为空
                                    showToast(getString(R.string.no_news));
                                    // The list is hidden on an empty result so rows left from an
                                    // earlier search are not shown under the new query.
                                    listView.setVisibility(View.GONE);
                                } else {
                                    if (adapter == null) {
                                        // 如果设配器为空
                                        adapter = new NewsSearchAdapter(NewsSearchActivity.this, newsList);
                                    } else {
                                        // 有了设配器，将数据传入
                                        adapter.setList(newsList);
                                    }
                                    // The adapter is set again after each search, so the list view
                                    // rebinds to the rows just supplied through setList.
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                showNetError();
                            }
                        }

                    });
                }
            }
        });
        

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The cast throws ClassCastException unless the result list is an ArrayList. position
                // is passed as the starting index.
                NewsContentActivity.startActivityWithNames(NewsSearchActivity.this,newsList.get(position),"详情", (ArrayList<ReturnNewsDTO>) newsList, position);
            }
        });
    }

    
    

    
    private void showWaitingDialog() {
        dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
        dialog.show();
    }
    
    private void initTitleBar(View view) {
        TextView title = (TextView)view.findViewById(R.id.include_nav_textview_title);
        final Button leftBtn = (Button) view.findViewById(R.id.include_nav_button_return);
        title.setText(getString(R.string.news_search));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The soft keyboard is hidden before finishing so it does not stay open over the
            	// previous screen.
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(leftBtn.getWindowToken(),0);
                finish();
            }
        });
    }
    
    
        /**
         * A generic network-error toast, shown when the search result flag is false.
         */
        public void showNetError(){
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    
}
