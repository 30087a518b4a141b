/*
 * Shows a conversation's stored message history page by page, opening at a chosen message given by
 * its 1-based position. init counts the messages, loads a first page of up to 15 around that
 * position and scrolls to it. Pulling down prepends the previous page, and the adapter's load-more
 * appends the next one. mTopIndex and mBottomIndex hold the 1-based position of the first message
 * of the earliest and of the latest loaded page, and the page builders read and move them.
 */
package cn.rennevex.view;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.rennevex.R;
import cn.rennevex.adapter.MessageChatRecordAdapter;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.netdisk.view.SuperSwipeRefreshLayout;
import cn.rennevex.util.Util;
import cn.rennevex.widget.recyclerview.EasyRecyclerView;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

public class MessageChatRecordDetailView extends NavigationView{
	
    private static final int PAGE_SIZE = 15;
    private static final int FIRST_ENTERED = 201;
    private static final int PREVIOUS_PAGE = 202;
    private static final int NEXT_PAGE = 203;

    private String mImConversationId;
    private MessageChatRecordAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private EasyRecyclerView mChatRecordERV;
    private ImConversation m_Conversation;
    
    //历史消息的总数
    private int mTotalRecordCount;
    //正在翻页的历史消息的顶部Index和底部Index
    private int mTopIndex,mBottomIndex;
    //一进入列表第一页时是否需要滚动到某个位置
    private boolean needRollToEnterItem;
    //若需要滚动，要滚动到列表哪个位置上
    private int enterItemPositionOfFirstMessageList;
    //第一次进入列表时定位的那条消息的Index
    private int mEnteredIndex;

	/**
	 * position is 1-based, while ImMessageDao offsets are 0-based, hence the -1 conversions below.
	 */
	public MessageChatRecordDetailView(int position,String conversationId) {
		super(Util.getContext()); 
		mImConversationId = conversationId;
		mEnteredIndex = mTopIndex = mBottomIndex =position;
		init();
	}
	
	private void init(){
		addView(Inflate(R.layout.chat_record_detail));
		initEasyRecyclerView();
		totalRecordCount();
		updatePage(FIRST_ENTERED);
	}
	

	private void initEasyRecyclerView(){
		mChatRecordERV = (EasyRecyclerView)findViewById(R.id.easyrv_chat_record_detail);
		mLayoutManager =new LinearLayoutManager(Util.getContext());
		mChatRecordERV.setLayoutManager(mLayoutManager);
		MessageView currentView =  MessageView.CurrentView();
		// Without a current MessageView, no adapter or listeners are set and the first page is not
		// shown.
		if(currentView!=null){
		    mAdapter = new MessageChatRecordAdapter(Util.getContext(),currentView);
		    mAdapter.setMore(null, new RecyclerArrayAdapter.OnLoadMoreListener() {
		        @Override
		        public void onLoadMore() {
	        	    updatePage(NEXT_PAGE);
		        }
		    });
		    mChatRecordERV.setAdapter(mAdapter);
		    mChatRecordERV.setRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
		        @Override
		        public void onRefresh() {
		    	    // Loading is synchronous, so the refresh spinner can be stopped right after
		    	    // it.
		    	    updatePage(PREVIOUS_PAGE);
		    	    mChatRecordERV.setRefreshing(false);
		        }
	
		        @Override
		        public void onPullDistance(int distance) {
	
		        }
	
		        @Override
		        public void onPullEnable(boolean enable) {
	
		        }
		    });
		}
	}
	
    //第一次进入时分页
    private  ArrayList<ImMessage> firstEnteredMessageList(){
		int size = PAGE_SIZE;
		int startIndex = 0;
    	//历史消息总数小于等于一页的个数
    	if(mTotalRecordCount <=PAGE_SIZE){
    		// All history fits one page. For example, with 10 messages entered at 7, all 10 load
    		// from offset 0 and the list scrolls to row 6.
    		size = mTotalRecordCount;
    		mTopIndex = 1;
    		mBottomIndex = 1;
    		needRollToEnterItem = true;
    		enterItemPositionOfFirstMessageList = mEnteredIndex -1;
    		//历史消息总数大于一页的个数
    	}else{
    		// Fewer than 15 messages follow the entry, so the last full page loads instead. With
    		// 40 messages entered at 30, 10 follow: offsets 25 to 39 load, the top index is 26 and
    		// the entry sits at row 15-10-1 = 4.
    		int recordCountPassedByEnteredMessage = mTotalRecordCount - mEnteredIndex;
    		if(recordCountPassedByEnteredMessage<PAGE_SIZE){
        		startIndex = mTotalRecordCount-PAGE_SIZE;
        		mTopIndex = mTotalRecordCount-PAGE_SIZE+1;
        		mBottomIndex = mTopIndex;
        		needRollToEnterItem = true;
        		enterItemPositionOfFirstMessageList = PAGE_SIZE - recordCountPassedByEnteredMessage-1;
    		}else{//选定的那条消息后面有超过pageSize条记录，然后一页的最上边的一条时选定的消息
    			startIndex = mEnteredIndex-1;
    			mTopIndex=mEnteredIndex;
    			mBottomIndex = mEnteredIndex;
        		needRollToEnterItem = false;
        		enterItemPositionOfFirstMessageList = 0;
    		}
    	}
    	return  ImMessageDao.GetMessages(size, startIndex,mImConversationId);
    }
    
    private  ArrayList<ImMessage> previousPageMessageList(){
		int size = 0;
    	ArrayList<ImMessage> messageList = new ArrayList<ImMessage> ();
    	if(mTopIndex>1){
    		// size first holds the 0-based offset where the previous page starts. From top 26 it
    		// is 10, so offsets 10 to 24 load and the top moves to 11. From top 10 it is -6, so
    		// only the 9 messages at offsets 0 to 8 load and the top becomes 1, which ends further
    		// loading.
    		size = mTopIndex - PAGE_SIZE-1;
    		if(size < 0){
    			size =PAGE_SIZE+size;
    			messageList = ImMessageDao.GetMessages(size, 0,mImConversationId);
        		mTopIndex = 1;//历史消息总数减到等于一页时，为了防止重复加载消息
    		}else{
    			messageList = ImMessageDao.GetMessages(PAGE_SIZE, size,mImConversationId);
        		mTopIndex = mTopIndex - PAGE_SIZE ;
    		}

    	}
    	return messageList;
    }
    
    private  ArrayList<ImMessage> nextPageMessageList(){
		int size = 0;
		int startIndex = 0;
    	ArrayList<ImMessage> messageList = new ArrayList<ImMessage> ();
    	// The next page starts at offset mBottomIndex+14, right after the latest page. Entered at
    	// 5 with 100 messages, the first page covers offsets 4 to 18, the next one starts at 19
    	// and mBottomIndex becomes 20. Nothing loads once fewer than 15 messages follow
    	// mBottomIndex.
    	int remainingCount = mTotalRecordCount - mBottomIndex;//最下面一条停靠item后还有多少条item
    	if(remainingCount>=PAGE_SIZE){//足够一页个数
    		startIndex = mBottomIndex+PAGE_SIZE -1;
    		remainingCount = mTotalRecordCount-startIndex;
    		if(remainingCount<PAGE_SIZE){
    			size = remainingCount;
        		mBottomIndex = mBottomIndex + PAGE_SIZE ;
    		}else{
            	size = PAGE_SIZE;
        		mBottomIndex = mBottomIndex + PAGE_SIZE ;
    		}
    		messageList = ImMessageDao.GetMessages(size, startIndex,mImConversationId);
    	}
    	return messageList;
    }
    
    private void totalRecordCount(){
    	mTotalRecordCount = ImMessageDao.GetMessagesCount(mImConversationId);
    }
    //按分页类型获取历史消息
    private void updatePage(int pageType){
    	int moveIndex=0;
    	ArrayList<ImMessage> messageList;
    	switch (pageType) {
		case NEXT_PAGE:
			messageList = nextPageMessageList();
			if(messageList!=null&&messageList.size()>0){
        		mAdapter.addAll(messageList);
			}
			break;
		case PREVIOUS_PAGE:
			messageList = previousPageMessageList();
			if(messageList!=null&&messageList.size()>0){
    			// Older messages go in front, and scrolling to the last inserted row keeps the
    			// reader near the rows shown before.
    			mAdapter.insertAll(messageList,0);
    			moveIndex = messageList.size() -1;
    			moveIndex = moveIndex>=1?messageList.size() -1:0;
    	        mChatRecordERV.scrollToPosition(moveIndex);
			}
			break;
		case FIRST_ENTERED:
			messageList = firstEnteredMessageList();
			// mAdapter is null when no MessageView was current. The list scrolls only if the entry
			// row lies beyond the last fully visible row.
			if(mAdapter!=null&&messageList!=null&&messageList.size()>0){
				mAdapter.addAll(messageList);
		        int lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
				if(needRollToEnterItem &&(lastCompletelyVisibleItemPosition<enterItemPositionOfFirstMessageList)){
				  mChatRecordERV.scrollToPosition(enterItemPositionOfFirstMessageList);
				}
			}
			break;

		default:
			break;
		}
    }
}
