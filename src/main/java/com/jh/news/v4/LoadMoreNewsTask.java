/*
 * Background task that refreshes one news part and hands the result to subclasses through
 * doTaskSuccess. doTask first removes cached news that the server reports as edited. It then
 * queries the part, applies part additions, changes and removals to a copy of the part list
 * (tempParts), writes to PartListDBHelper, and merges the news into tempList so that at most one
 * on-top item stays first. success copies tempParts and tempList back into the shared parts list
 * and the part, clamps position, and calls doTaskSuccess; fail calls the same hook with the lists
 * unchanged. prepareTask shows a loading dialog, which success and fail hide. Subclasses can skip
 * the network through getNetData and change how news are merged through the protected hooks.
 */
package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 获取新闻的task ，子类实现加载新闻
 */
public class LoadMoreNewsTask extends BaseTask{
	
    ProgressDialog progressDialog = null;
	protected View view;
	protected List<PartDTO> parts;
	protected PullToRefreshView pullToRefreshView;
	protected Context context;
	protected int position;
	protected String paperId,paperName;
	/**
	 * Merged news for the part; stays null unless doTask gets past syncPartInfo, and doTaskSuccess
	 * is told whether it is null.
	 */
	protected List<ReturnNewsDTO> tempList;
	protected PartDTO part;
	/**
	 * Holds the same PartDTO objects as parts but is a separate list, so part edits land here and
	 * reach parts only in success.
	 */
	protected List<PartDTO> tempParts;
	/**
	 * Set from the query reply; when non-empty, doTaskSuccess is told the parts changed.
	 */
	List<EditPartInfo> editParts;  // 栏目信息
	//子类覆盖该方法，如果为false，就不需要去InitParts请求网络了
	protected boolean getNetData(){
		return true;
	}
	
	/**
	 * position must be a valid index into parts, and part is the same object that parts holds at
	 * that index.
	 */
	public LoadMoreNewsTask(Context context,int position,List<PartDTO> parts,View view,PullToRefreshView pullToRefreshView){
		this.position = position;
		this.parts = parts;
		this.view = view;
		this.pullToRefreshView = pullToRefreshView;
		this.context = context;
		tempParts = new ArrayList<PartDTO>();
		tempParts.addAll(parts);
		part = parts.get(position);
		paperId = NewsApplication.getDefaultNewsId();
		paperName = NewsApplication.getDefaultNewspaperName();
	}
	
	/**
	 * Pages by the createdDate of the last cached news item, or null when there are none. It asks
	 * for 20 items and sends the app-wide last modify time saved by getPartsSyncInfo.
	 */
	protected QueryPart getQueryPart() {
		//当前栏目的最后一个文章的时间 
		Date createTime = null;
		if (part.getDefaultNews() != null && part.getDefaultNews().size() > 0) {
			createTime =  part.getDefaultNews().get(part.getDefaultNews().size() - 1).getCreatedDate();
		}
		//请求的文章个数 
        int dataCnt = 20;
		return new QueryPart(part.getPartId(), dataCnt,createTime,1,
				new Date(HomeSharedPrefreshUtil.getInstance().getLastModifyTime()),paperId);
	}
	
	
	@Override
	public void doTask() throws JHException {
		// When a subclass returns false, no work is done and tempList stays null, so success
		// leaves parts as they were.
		if (getNetData()) {
			if (!NetStatus.hasNet(context)) {
				throw new JHException();
			}
			QueryPart queryPart = getQueryPart();
			// Every exception, unchecked ones included, becomes a plain JHException; the cause is
			// only printed.
			try {
				getPartsSyncInfo(part, paperName, paperId, queryPart);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JHException();
			}
		}
	}
	
	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		if (getNetData()) {
			showLoading();
		}
	}
	
	@Override
	public void fail(JHException e) {
		super.fail(e);
		finish();
		if (part != null) {
			List<PartDTO> preParts = new ArrayList<PartDTO>();
			// preParts is filled only when the part has neither hot spots nor default news, and is
			// left empty otherwise.
			if(!partHasNews(part)){
				preParts.addAll(parts);
			}
			doTaskSuccess(preParts,parts,position,tempList == null,!noPartChange(editParts));
		}
	}

	/**
	 * Used by both success and fail: it ends both pull-to-refresh states and hides the dialog.
	 */
	void finish(){
		if (pullToRefreshView != null) {
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
		}
		hideLoading();
	}

	protected void showLoading(){
		  // A single dialog is created per task and reused by later calls.
		  if (progressDialog == null) {
			  progressDialog = new ProgressDialog(context, true);
		  }
		  progressDialog.setMessage(context.getResources().getString(R.string.loading));
		  progressDialog.show();
	}
	
	protected void hideLoading(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}
	
	@Override
	public void success() {
		super.success();
		
		if (editParts != null && editParts.size() > 0) {
		}
		List<PartDTO> preParts = new ArrayList<PartDTO>();
		// Snapshot of the list before any change, passed to doTaskSuccess as preParts.
		preParts.addAll(parts);
		if (tempList != null) {
			// tempList is a separate list, so clearing the part's own news and then adding
			// tempList does not lose it. Because part is also held in tempParts, refilling parts
			// from tempParts keeps the updated part.
			parts.clear();
			if (part.getDefaultNews() == null) {
				part.setDefaultNews(new ArrayList<ReturnNewsDTO>());
			}
			part.getDefaultNews().clear();
			part.getDefaultNews().addAll(tempList);
			parts.addAll(tempParts);	
		}
		finish();
		// Keeps position inside the new list. Example: 5 parts with position 4, and two parts
		// removed, leaves size 3, so position becomes 2; an empty list gives 0.
		if(position >= parts.size()){
			position = parts.size() - 1;
		}
		if(position < 0){
			position = 0;
		}
		doTaskSuccess(preParts,parts,position,tempList == null,!noPartChange(editParts));
	}
	
	/***
	 * 加载完成，且执行成功的时候调用
	 */
	protected void doTaskSuccess(List<PartDTO> preParts,List<PartDTO> currentParts,int position,boolean tempListNull,boolean hasChangePart){
	}
	
       
    public boolean noPartChange(List<EditPartInfo> editParts){
    	// True when the server reported no part edits.
    	return  editParts == null || editParts.size() == 0;
    }
    
	   /**
	    * 
	    * getPartIndex
	    * @param partId
	    * @param parts
	    * @return 栏目在列表中的位置，不存在时返回 -1
	    */
	   public static int getPartIndex(String partId,List<PartDTO> parts){
		   int index = -1;
		   // Matches ids ignoring case and returns the first match; every part in the list needs a
		   // non-null id.
		   for (int i = 0;i < parts.size();i++) {
				PartDTO partInfo = parts.get(i); 
				if(partInfo.getPartId().equalsIgnoreCase(partId)){
					index = i;
					break;
				}
			}
		   return index;
	   }
	   
	   private int getNewsIndex(List<ReturnNewsDTO> news,String newsId) {
			int index = -1;
			// Null or empty input returns -1; otherwise the first id that matches ignoring case is
			// returned.
			if (news == null || news.size() == 0) {
				return index;
			}
			for (int i = 0;i < news.size();i++) {
				if (news.get(i).getNewsId().equalsIgnoreCase(newsId)) {
					index = i;
					break;
				}
			}
			return index;
		}

	   private void reOrderPartList(List<PartDTO> partList){
		   // Sorts ascending by order. Collections.sort is stable, so parts with equal order keep
		   // their current relative order.
		   Collections.sort(partList,new Comparator<PartDTO>() {
			@Override
			public int compare(PartDTO o1, PartDTO o2) {
				return o1.getOrder() - o2.getOrder();
			}
		   });
	   }
	   
	   private void getPartsSyncInfo(PartDTO part,String paperName,String paperId,QueryPart queryPart) throws JHException, ContextDTO.UnInitiateException{
		   //使用HttpRequestUtil需后删除该栏目下的旧的发布新闻
		       deleteOldEditNews(this.part);
			   QueryPartReturnDTO queryPartDTO = HttpRequestUtil.getPartDTO(queryPart, part);
			   //获取所有栏目修改信息
			   Date modifyTime = queryPartDTO.getModifytime();
			   // The app-wide time changes only when the reply carries one; the next getQueryPart
			   // sends it.
			   if (modifyTime != null) {
					HomeSharedPrefreshUtil.getInstance().setLastModifyTime(modifyTime.getTime());
				}
				// 栏目修改了。。
			   editParts = queryPartDTO.getEditParts();
				// 修改栏目缓存信息，先copy一份栏目缓存，用以与原有栏目来做比较 做相应处理
				syncPartInfo(paperName, paperId, editParts);
				// 使用新的栏目缓存来赋值
				tempList = new ArrayList<ReturnNewsDTO>();
				// 判断执行此次网络请求前，是否之前已经有此栏目；如果不存在此栏目，就不去更新列表，直接返回cache。
				int index = getPartIndex(part.getPartId(), tempParts);
				// The part may be missing from tempParts after syncPartInfo. In that case nothing
				// is written and tempList stays empty, so success empties the part's news.
				if (index != -1) {
					PartListDBHelper.getInstance().insertNewsIntoPart(queryPartDTO.getNewsInfoDTOs(), part.getPartId());
					PartListDBHelper.getInstance().insertHotNewsIntoPart(queryPartDTO.getHotSpot(), part.getPartId());
					tempList = syncNewData(part, queryPartDTO);
					// The part row is rewritten only when it has hot spots or news.
					if(part != null && partHasNews(part)){
						PartListDBHelper.getInstance().updatePart(part);
					}
				}
		   
	   }
	 
	 //删除该栏目下的已经编辑过的新闻
	   private void deleteOldEditNews(PartDTO partDTO) throws ContextDTO.UnInitiateException{
		   //查询该partDTO下的修改时间后编辑过的新闻列表
		   SyncNewsDTO editedNews = HttpRequestUtil.syncNewsListInfo(partDTO);
		   // This is the part's own list, so removals change the cached part directly as well as
		   // the database.
		   List<ReturnNewsDTO> newslist = partDTO.getDefaultNews();
		   if(editedNews != null && editedNews.getData()!= null && editedNews.getData().size()>0){
			   //1 将上一步查询到的新闻和现有新闻列表的新闻Id进行对比，如果有相同的
			   //则去除该新闻
			   List<ReturnNewsDTO> editedList = editedNews.getData();
			   for(ReturnNewsDTO dto : editedList){
				   String newsId= dto.getNewsId();
				   // Items the server marks as on top (onTop 1) are never removed here.
				   if(dto.getOnTop() != 1){
					   int index = getNewsIndex(newslist, newsId);
					   if (index != -1) {
						   newslist.remove(index);
						   PartListDBHelper.getInstance().deleteNewsById(newsId);
					   }
				   }
			   }
		   }
	   }
	   
	   
	   /**
	    * Sorts newest createdDate first; every item needs a non-null createdDate. Long.compare
	    * avoids the int overflow that subtracting millisecond values could cause.
	    */
	   protected void reOrderList(List<ReturnNewsDTO> list){
		   Collections.sort(list, new Comparator<ReturnNewsDTO>() {
			    @Override
				public int compare(ReturnNewsDTO newsDto1, ReturnNewsDTO newsDto2) {
						// 按创建时间倒序
						return Long.compare(newsDto2.getCreatedDate().getTime(), newsDto1.getCreatedDate().getTime());
					}
		   });
	   }
	   
	   public static boolean hasTurnNews(List<HotSpotNewsDTO> hotSpot){
		   // True once any item has a non-null id other than the fixed id checked below; a null or
		   // empty list gives false.
		   boolean hasTurn = false;
			// 以前用缓存数据，现在用网络数据的轮播
			if (hotSpot != null) {
				for (int i = 0; i < hotSpot.size(); i++) {
					HotSpotNewsDTO hotNewsDTO = hotSpot.get(i);
					if (hotNewsDTO.getNewsId() != null
							&& !hotNewsDTO.getNewsId().equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
						hasTurn = true;
						break;
					}
				}

			}
			return hasTurn;
		}
	   
	   
		/**
		 * Hot spots are replaced or cleared, and the part takes its name and order fields from its
		 * tempParts entry. index must not be -1, which the caller checks. If the part has no news
		 * list, the server list is returned as is; otherwise tempList starts as a copy of the
		 * cached news and is merged by whether the cached first item and the server's first item
		 * are on top.
		 */
		protected List<ReturnNewsDTO> syncNewData(PartDTO part,QueryPartReturnDTO queryPartDTO){
			//处理轮播数据，有的话赋值给对应的partDTO
			List<HotSpotNewsDTO> hotSpot = queryPartDTO.getHotSpot();
			boolean hasTurn = hasTurnNews(hotSpot);
			if (hasTurn) {
				part.setHotSpot(hotSpot);
				System.err.println("---------有轮播-----------");
				PartListDBHelper.getInstance().insertHotNewsIntoPart(hotSpot, part.getPartId());
			}else {
				part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
				System.err.println("---------没   有轮播-----------");
				PartListDBHelper.getInstance().deleteHotNewsByPartId(part.getPartId());
			}
			
			
			String partId = part.getPartId();//请求的那个栏目的Id的值
			int index = getPartIndex(part.getPartId(), tempParts);
			part.setOrderStatus(tempParts.get(index).getOrderStatus());
			part.setPartName(tempParts.get(index).getPartName());
			part.setOrder(tempParts.get(index).getOrder());
			// An edited part was replaced in tempParts by one without news; the loaded part goes back.
			tempParts.set(index, part);
			List<ReturnNewsDTO> newsList = queryPartDTO.getNewsInfoDTOs();
			
			if (part.getDefaultNews() != null) {
				tempList.clear();
				tempList.addAll(part.getDefaultNews());
				if(!tempList.isEmpty()){
					ReturnNewsDTO newsSourceFirstDto = tempList.get(0);
					if (newsSourceFirstDto.getOnTop() == 1) {
						if (!newsList.isEmpty()) {
							ReturnNewsDTO newsListFirstDto = newsList.get(0);
							if (newsListFirstDto.getOnTop() == 1) {
								//更新数据库中原置顶新闻
								PartListDBHelper.getInstance().updateNewsOnTopStatus(newsSourceFirstDto.getNewsId(),0);
								//更新数据库置顶新闻
								PartListDBHelper.getInstance().updateNews(newsListFirstDto, partId);
								// Same id: the cached copy is dropped, then the new top goes first
								// and the rest are appended.
								if (newsListFirstDto.getNewsId().equals(newsSourceFirstDto.getNewsId())) {
									//新闻项列表和原列表两个置顶新闻相同情况下
									tempList.remove(0);
									doubleTopWithSameId(newsList);
								}else {
									//新闻项列表和原列表两个置顶新闻不相同情况下
									//原置顶新闻取消置顶
									tempList.get(0).setOnTop(0);
									reOrderList(tempList);
									Iterator<ReturnNewsDTO> iterator = tempList.iterator();
									while(iterator.hasNext()){
										ReturnNewsDTO temp = iterator.next();
										//如果更新的置顶新闻存在于默认新闻项中，则移除该新闻项
										if (newsList.get(0).getNewsId().equals(temp.getNewsId())) {
											iterator.remove();
										}
									}
									//取消置顶后  进行 置顶数据的处理
									doubleTopWithUnSameId(newsList);
								}
								
							}else {
								//分页过程中清除置顶
								newsSourceFirstDto.setOnTop(0);
								PartListDBHelper.getInstance().updateNewsOnTopStatus(newsSourceFirstDto.getNewsId(),0);
								reOrderList(tempList);
								//取消置顶后  进行 普通数据的处理
								addNewData(newsList);
							}
							
						}else {//新来的无数据
							// No new items arrived: the cached top is still demoted and the list
							// re-sorted.
							newsSourceFirstDto.setOnTop(0);
							PartListDBHelper.getInstance().updateNewsOnTopStatus(newsSourceFirstDto.getNewsId(),0);
							reOrderList(tempList);
						}
						
					}else {//原list中没有置顶
						if (!newsList.isEmpty()) {
							ReturnNewsDTO newsListFirstDto = newsList.get(0);
							if (newsListFirstDto.getOnTop() == 1) {
								// A new top with no old top: any cached copy is removed and the
								// new top moves to the front.
								PartListDBHelper.getInstance().updateNews(newsListFirstDto, partId);
								Iterator<ReturnNewsDTO> iterator = tempList.iterator();
								while(iterator.hasNext()){
									ReturnNewsDTO temp = iterator.next();
									if (newsList.get(0).getNewsId().equals(temp.getNewsId())) {
										iterator.remove();
									}
								}
								// Removing it from newsList keeps addNewData from appending it a
								// second time.
								tempList.add(0,newsList.remove(0));
							}
							//将newsList添加到原列表之后
							addNewData(newsList);
						}else {
							LogUtil.println("新来的无数据");
						}				
					}
					
				}else { //如果原有新闻项为空
					if (!newsList.isEmpty()) {
						addNewData(newsList);
					}else {
						LogUtil.println("新来的无数据");
					}
				}
				// The merged tempList is returned, and the caller assigns it back to tempList.
				newsList = tempList;
				
			}
			return newsList;
		}
		
		/**
		 * 单独的一个新置顶数据
		 * @param newsList    新来的置顶数据
		 */
		protected void onlyNewTop(List<ReturnNewsDTO> newsList){
			// Moves the server's first item to the head of tempList; newsList must not be empty.
			tempList.add(0,newsList.remove(0));
		}
		
		//将新来的数据追加到列表末尾，已存在的不重复添加
		protected void addNewData(List<ReturnNewsDTO> newsList) {
			for(ReturnNewsDTO dto : newsList){
				// List.contains relies on ReturnNewsDTO.equals; the server's order is kept for the
				// items that are added.
				if(!tempList.contains(dto)){
					tempList.add(dto);
				}
			}
		}
		
		/**
		 * 原置顶数据与新到的置顶数据相同
		 * @param newsList    新来的置顶数据
		 */
		protected void doubleTopWithSameId(List<ReturnNewsDTO> newsList){
			// Moves the server's first item to the front, then appends the rest that are not
			// already present; newsList must not be empty.
			tempList.add(0,newsList.remove(0));
			addNewData(newsList);
		}
		
		/**
		 *  原置顶数据与新到的置顶数据不同
		 * @param newsList
		 */
		protected void doubleTopWithUnSameId(List<ReturnNewsDTO> newsList){
			// Does the same as doubleTopWithSameId; subclasses can override the two cases
			// separately.
			doubleTopWithSameId(newsList);
		}

	   /**
	    * 使用以前缓存的partDTO（tempParts）进行编辑
	    * @param paperName
	    * @param paperId
	    * @param editParts
	    */
	   private void syncPartInfo(String paperName,String paperId,List<EditPartInfo> editParts){
		   // Status 1 replaces an existing part at the same index, or inserts a new part and
		   // appends it. Status 2 deletes the part from the database, and from tempParts when
		   // found. Other statuses are ignored, and afterwards the list is re-sorted by order.
		   // Replacement parts carry no news.
		   if (editParts != null && editParts.size() > 0) {
			       for(EditPartInfo editPartInfo : editParts){
			    	   int status = editPartInfo.getStatus();//栏目的修改状态  1：表示新增或修改。2：表示删除。
			    	   String ePartId = editPartInfo.getPartId();
			    	   String ePartName = editPartInfo.getPartName();
			    	   int eOrderStatus = editPartInfo.getOrderStatus();  //栏目的在编辑状态下的状态   1：可以改变栏目顺序   0：栏目顺序是固定的，不可以改变。
			    	   int eOrder = editPartInfo.getOrder();  //栏目在在编辑状态下的位置
			    	   PartDTO ePart = new PartDTO();
			    	   ePart.setOrderStatus(eOrderStatus);
			    	   ePart.setOrder(eOrder);
			    	   ePart.setPartId(ePartId);
			    	   ePart.setPartName(ePartName);
			    	   if(status == 1){
			    		   int index = getPartIndex(ePartId, tempParts);
			    		   //更新操作 ，如果栏目在编辑状态下为修改或者更新
			    		   if(index != -1){
			    			 //此处为更新操作
			    			   PartListDBHelper.getInstance().updatePart(ePart);
				    		   tempParts.remove(index);
				    		   tempParts.add(index,ePart);
			    		   }else {
			    			 //此处为添加操作
			    			   PartListDBHelper.getInstance().insertPart(ePart,paperId,paperName);
			    			   tempParts.add(ePart);
							}
			    	   }else if(status == 2){
			    		   //删除操作 ， 如果栏目在编辑状态下为删除。
			    		   int dIndex = getPartIndex(ePartId, tempParts);
			    		   //删除数据库中的栏目
			    		   PartListDBHelper.getInstance().deletePart(ePartId);
			    		   if (dIndex != -1) {
			    			   tempParts.remove(dIndex);
						   }
			    	   }
			    	   
			       }
			        //重新进行排序
				   reOrderPartList(tempParts);
		   }
	   }
	   
	   
	   public static boolean partHasNews(PartDTO dto){
		   // True when either hot spots or default news are non-empty; dto must not be null.
		   return (dto.getHotSpot() != null && dto.getHotSpot().size() != 0) 
				   || (dto.getDefaultNews() != null && dto.getDefaultNews().size() != 0);
	   }
	   
	   
}
