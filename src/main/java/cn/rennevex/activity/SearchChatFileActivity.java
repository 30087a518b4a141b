/*
 * Lists the file messages of one conversation, grouped under year-month header rows, with paging
 * and a text filter. onCreate reads the conversation id, builds the views, counts the records and
 * loads the first page. The adapter's load-more callback then appends further pages through
 * nextPage unless a search is active. Typing text replaces the list with all matching files;
 * clearing the text reloads page one. Both paths turn ImMessage rows into SearchChatFileInfo items
 * and insert a header before the first file of each month. A touch outside the focused EditText
 * hides the soft keyboard.
 */
package cn.rennevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.adapter.SearchChatFileAdapter;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.SearchChatFileInfo;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageView;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

public class SearchChatFileActivity extends BasicActivity {

    private static final String TAG = "SearchChatFileActivity";
    private Context mContext;
    private String mImConversationId;
    /**
     * Months that already have a header in the paged list. firstEntered clears it, and later pages
     * share it.
     */
    private ArrayList<String> mYearMonthTagList = new ArrayList<>();
    private SearchChatFileAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private static final int FIRST_ENTERED = 501;
    private static final int NEXT_PAGE = 502;
    /**
     * Static so the starter method can hand the MessageView to the instance the system creates. It
     * is passed into every adapter and stays set until the next start replaces it.
     */
    private static MessageView mMessageView;
    /**
     * Number of pages loaded so far. nextPage skips mPageIndex * PAGE_SIZE records.
     */
    private int mPageIndex = 1;
    private static final int PAGE_SIZE = 15;
    /**
     * Set once in onCreate from GetMessagesCount. Both paging methods size their queries against
     * it.
     */
    private int mTotalRecordCount;
    /**
     * True while the search box holds text. It blocks load-more so that paged rows never get
     * appended to search results.
     */
    private boolean isSearching = false;

    /**
     * Stores messageView in the static field before starting the activity, because only the
     * conversation id travels in the Intent.
     */
    public static void startSearchChatFileActivity(Context context, MessageView messageView, String imConversationId) {
        mMessageView = messageView;
        Intent intent = new Intent(Util.getContext(), SearchChatFileActivity.class);
        intent.putExtra("imconversation_id", imConversationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_file);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.mContext = this;
        Util.setTempContext(this);
        getIntentData();
        initView();
        // The total must be known before the first page loads, since firstEntered sizes its query
        // from it.
        totalRecordCount();
        this.updatePage(FIRST_ENTERED);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("imconversation_id"))
            mImConversationId = intent.getStringExtra("imconversation_id");
    }

    private void initView() {
        initTitlebar();
        initSearchView();
        initRecyclerView();
        initAdapter();
    }

    private void initSearchView() {
        ((SearchControlView) findViewById(R.id.search_control_view_file)).setSearchCallback(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String content) {
                // Any non-empty text runs a full search, and clearing the text goes back to page
                // one with paging reset.
                if (content.length() > 0) {
                    isSearching = true;
                    searchFilesByContent(content);
                } else {
                    isSearching = false;
                    updatePage(FIRST_ENTERED);
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new SearchChatFileAdapter(mContext, mMessageView);
        // Load-more is ignored while searching, because search results are not paged.
        mAdapter.setMore(null, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isSearching) {
                    updatePage(NEXT_PAGE);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.rv_file_search_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void initTitlebar() {
        View titleBarView = findViewById(R.id.title_bar);
        Button backBtn = titleBarView.findViewById(R.id.button_title_goBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titltTv = titleBarView.findViewById(R.id.title_text);
        titltTv.setText(R.string.search_chat_file);
    }


    /**
     * An empty result clears the list, so rows from the previous query or page do not stay on
     * screen.
     */
    private void searchFilesByContent(String content) {
        ArrayList<SearchChatFileInfo> list = getChatFileInfoListByContent(content);
        if (list == null || list.size() == 0) {
            mAdapter.removeAll();
            return;
        }

        if (null == mAdapter) {
            mAdapter = new SearchChatFileAdapter(mContext, mMessageView);
        }
        mAdapter.removeAll();
        mAdapter.addAll(list);
    }


    /**
     * FIRST_ENTERED resets the page index and replaces the rows; an empty first page leaves
     * existing rows in place. NEXT_PAGE only appends, and only when rows came back.
     */
    private void updatePage(int state) {
        if (null == mAdapter) {
            mAdapter = new SearchChatFileAdapter(mContext, mMessageView);
        }
        ArrayList<SearchChatFileInfo> list = null;
        switch (state) {
            case FIRST_ENTERED:
                mPageIndex = 1;
                list = firstEntered();
                if (list != null && list.size() > 0) {
                    mAdapter.removeAll();
                    mAdapter.addAll(list);
                }
                break;
            case NEXT_PAGE:
                list = nextPage();
                if (list != null && list.size() > 0) {
                    mAdapter.addAll(list);
                }
                break;
            default:
                break;
        }
    }

    private ArrayList<SearchChatFileInfo> firstEntered() {
        mYearMonthTagList.clear();
        ArrayList<SearchChatFileInfo> searchChatFileInfoList = new ArrayList<>();
        // The first query asks for at most PAGE_SIZE records. With 40 records it asks for 15, with
        // 6 it asks for 6, and with 0 it asks for 0.
        int firstSize = mTotalRecordCount > PAGE_SIZE ? PAGE_SIZE : mTotalRecordCount;
        ArrayList<ImMessage> imMessages = null;
        if (!TextUtils.isEmpty(mImConversationId))
            imMessages = ImMessageDao.getChatFiles(firstSize, 0, mImConversationId);
        if (imMessages != null && imMessages.size() > 0) {
            for (int i = 0; i < imMessages.size(); i++) {
                ImMessage message = imMessages.get(i);
                String tagName = Util.dateToYearMonthString(message.SendTime);
                // Header rows appear once per year-month, before that month's first file row. The
                // tag list carries over between pages, so a month that spans two pages gets only one
                // header.
                if (!mYearMonthTagList.contains(tagName)) {
                    mYearMonthTagList.add(tagName);
                    searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_YEARMONTHTAG, tagName, null));
                }
                searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_IMMESSAGE, tagName, message));
            }
            return searchChatFileInfoList;
        }
        return null;
    }

    private ArrayList<SearchChatFileInfo> nextPage() {
        ArrayList<SearchChatFileInfo> searchChatFileInfoList = new ArrayList<>();
        // Worked example with 40 records: at index 1, skip is 15 and nextSize is 15; at index 2,
        // skip is 30 and nextSize is 10; at index 3, 40 − 45 is not positive, so an empty list
        // comes back and nothing is added. The index is advanced before the query, so an empty
        // query result still moves past that page.
        if ((mTotalRecordCount - mPageIndex * PAGE_SIZE) > 0) {
            int skip = mPageIndex * PAGE_SIZE;
            int nextSize = (mTotalRecordCount - skip) < PAGE_SIZE ? (mTotalRecordCount - skip) : PAGE_SIZE;

            mPageIndex++;

            ArrayList<ImMessage> imMessages = null;
            if (TextUtils.isEmpty(mImConversationId))
                imMessages = null;
            else
                imMessages = ImMessageDao.getChatFiles(nextSize, skip, mImConversationId);
            if (imMessages != null && imMessages.size() > 0) {
                for (int i = 0; i < imMessages.size(); i++) {
                    ImMessage message = imMessages.get(i);
                    String tagName = Util.dateToYearMonthString(message.SendTime);
                    if (!mYearMonthTagList.contains(tagName)) {
                        mYearMonthTagList.add(tagName);
                        searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_YEARMONTHTAG, tagName, null));
                    }
                    searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_IMMESSAGE, tagName, message));
                }
            } else {
                // The caller treats null and an empty list the same way: nothing is appended.
                return null;
            }
        }
        return searchChatFileInfoList;
    }


    private ArrayList<SearchChatFileInfo> getChatFileInfoListByContent(String content) {
        ArrayList<SearchChatFileInfo> searchChatFileInfoList = new ArrayList<>();
        // Each search uses a fresh tag list, so its headers do not depend on what the paged list
        // showed.
        ArrayList<String> yearMonthTagList = new ArrayList<>();

        ArrayList<ImMessage> imMessages = null;
        if (TextUtils.isEmpty(mImConversationId))
            imMessages = null;
        else
            imMessages = ImMessageDao.getChatFilesByContent(mImConversationId, content);
        if (imMessages != null && imMessages.size() > 0) {
            for (int i = 0; i < imMessages.size(); i++) {
                ImMessage message = imMessages.get(i);
                String tagName = Util.dateToYearMonthString(message.SendTime);
                if (!yearMonthTagList.contains(tagName)) {
                    yearMonthTagList.add(tagName);
                    searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_YEARMONTHTAG, tagName, null));
                }
                searchChatFileInfoList.add(new SearchChatFileInfo(SearchChatFileInfo.TYPE_IMMESSAGE, tagName, message));
            }
        }
        return searchChatFileInfoList;
    }


    private void totalRecordCount() {
        int totalRecord = 0;

        if (!TextUtils.isEmpty(mImConversationId)) {
            totalRecord = ImMessageDao.GetMessagesCount(mImConversationId);
        }

        mTotalRecordCount = totalRecord;
    }


    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds. The bounds come from getLocationInWindow and are compared with the event position.
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //保留输入框内部的点击事件
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * On ACTION_DOWN, hides the keyboard if needed and then dispatches normally. Other actions go
     * to the window first and then to onTouchEvent, the same order the default Activity dispatch
     * uses after a down event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 获取的是 Window#superDispatchTouchEvent
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
