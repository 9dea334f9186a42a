/*
 * Network helpers for the news screens, all static, which send JSON built with Gson through the
 * shared gzip web client and parse the reply into DTOs. Besides fetching the first page of parts
 * and the news of one part, they ask the server for news edited since a given time. A per-part
 * last-modified time in milliseconds, keyed by part id, is kept in the "modifydate" preferences.
 * getModifiedDate reads that time, seeding it from cached news the first time, and setModifiedDate
 * overwrites it after each sync or part query. getLastPartNewsInfo builds a two-part list in
 * memory without any request.
 */
package com.jh.news.v4;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.CachedPreferencesWrapper;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.GetModifyDto;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnNewsListDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/***
 * 网络请求帮助类
 */
public class HttpRequestUtil {
	/**
	 * Shared by all methods and created when the class first loads, so the application context
	 * from AppSystem must already exist by then; keys are part ids and values are milliseconds.
	 */
	private static  CachedPreferencesWrapper sharedPreferences = new CachedPreferencesWrapper("modifydate",AppSystem.getInstance().getContext());
	
	/***
	 * 第一次启动app的时候获取栏目列表
	 * @param paperId  报纸ID
	 * @return
	 */
	public static PartListDTO getPartListDTO(String paperId)throws ContextDTO.UnInitiateException{	
		// ContextDTO.getWebClient can throw UnInitiateException, which this method passes on to
		// its caller.
		JHHttpClient client = ContextDTO.getWebClient();
		JsonObject request = new JsonObject();
		// The paper id is sent under the key appId.
		request.addProperty("appId", paperId);
		String response = client.requestGzip(HttpUtil.URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryFirstPage", request.toString());
		return GsonUtil.parseMessage(response, PartListDTO.class);
	}
	public static PartListDTO getLastPartNewsInfo(PartDTO currentPart){
		// Part "0" has modify time 0 and part "100" has modify time 1; each holds one news item
		// with the current date and a random UUID as its id.
		PartDTO partDTO = new PartDTO();
		List<ReturnNewsDTO> newslists = new ArrayList<ReturnNewsDTO>();
		ReturnNewsDTO newsDTO = new ReturnNewsDTO();
		newsDTO.setCreatedDate(new Date());
		newsDTO.setFavoriteDate(new Date());
		newsDTO.setNewsId(UUID.randomUUID().toString());
		newsDTO.setNewsUrl("www.baidu.com");
		newsDTO.setTitle("新闻标题 + ：刷新");
		newslists.add(newsDTO);
		
		partDTO.setPartId("0");
		partDTO.setDefaultNews(newslists);
		partDTO.setModifyTime(0);
		
		PartListDTO partList = new PartListDTO();
		partList.getPartList().add(partDTO);
		
		
		PartDTO partDTO1 = new PartDTO();
		List<ReturnNewsDTO> newslists1 = new ArrayList<ReturnNewsDTO>();
		ReturnNewsDTO newsDTO1 = new ReturnNewsDTO();
		newsDTO1.setCreatedDate(new Date());
		newsDTO1.setFavoriteDate(new Date());
		newsDTO1.setNewsId(UUID.randomUUID().toString());
		newsDTO1.setNewsUrl("www.baidu.com");
		newsDTO1.setTitle("新闻标题 222+ ：刷新");
		newsDTO1.setPartName("栏目 ：刷新");
		newslists1.add(newsDTO1);
		
		partDTO1.setPartId("100");
		partDTO1.setPartName("栏目 ：刷新");
		partDTO1.setDefaultNews(newslists1);
		partDTO1.setModifyTime(1);
		
		partList.getPartList().add(partDTO1);
		
		return partList;
	}
	public static PartDTO getMorePartNewsInfo(PartDTO currentPart) {
		return null;
	}
	public static SyncNewsDTO syncNewsListInfo(PartDTO partDTO) throws ContextDTO.UnInitiateException {
		// With no cached news there is nothing to compare against, so no request is made and null
		// is returned; callers must allow for null.
		if (partDTO == null || partDTO.getDefaultNews() == null || partDTO.getDefaultNews().size() == 0) {
			return null;
		}
		// The newest createdDate among the cached news is sent as the create time.
		Date  createdate =	getNewestCreateTime(partDTO.getDefaultNews());
		GetModifyDto getModifyDto = new GetModifyDto();
		getModifyDto.setPartId(partDTO.getPartId());
		getModifyDto.setCreateTime(createdate);
		// The stored time is used when present; otherwise it is seeded from the cached news, and
		// may be saved as a side effect.
		getModifyDto.setModifyTime(getModifiedDate(partDTO.getPartId(),partDTO.getDefaultNews()));
		getModifyDto.setFetchCount(20);
		JHHttpClient client = ContextDTO.getWebClient();
		String modifyResult = client.requestGzip(HttpUtil.URL_SYNC_NEWS, GsonUtil.format(getModifyDto));
		SyncNewsDTO modifiednews = GsonUtil.parseMessage(modifyResult, SyncNewsDTO.class);
		// After the call, the stored time becomes the latest modifiedOn across the cached news and
		// the returned edits, so the next sync sends that time.
		setModifiedDate(partDTO.getPartId(),partDTO.getDefaultNews(),modifiednews,null);
		return modifiednews;
	}
	
	/**
	 * Returns the latest non-null createdDate, or null for a null or empty list or when every date
	 * is null. Example: [null, 10:00, 12:00, 11:00] gives 12:00, because while newest is still
	 * null each item's date is taken as is, so leading nulls are passed over.
	 */
	private static  Date getNewestCreateTime(List<ReturnNewsDTO> newsList){
		Date newest = null;
		if (newsList == null) {
			return newest;
		}
		for (ReturnNewsDTO n:newsList) {
				if(newest == null){
					newest = n.getCreatedDate();
				}else if(n.getCreatedDate()!= null && n.getCreatedDate().after(newest)){
					newest = n.getCreatedDate();
				}
		}
		return newest;
	}
	
	
	/**
	 * A non-zero stored value always wins and the list is ignored. Only when nothing is stored is
	 * the latest modifiedOn in the list used. With no dates at all the result is new Date(0).
	 */
	private static  Date getModifiedDate(String partId,List<ReturnNewsDTO> newsList){
		long timemillis = sharedPreferences.getLong(partId, 0);
		if (timemillis == 0) {
			if (newsList != null) {
				for (ReturnNewsDTO dto : newsList) {
					if (dto.getModifiedOn() != null && dto.getModifiedOn().getTime() > timemillis) {
						timemillis = dto.getModifiedOn().getTime();
					}
				}
			}
			// Nothing is saved while no time is found, so the part is scanned again on the next
			// call.
			if (timemillis > 0) {
				sharedPreferences.saveLong(partId, timemillis);
			}
		}
		return new Date(timemillis);
	}
	
	/***
	 * 设置该栏目的modifiedDate
	 * @param partId
	 * @param newsList
	 * @param modifyList
	 * @param syncInfo 栏目移除的时候
	 */
	public static void setModifiedDate(String partId,List<ReturnNewsDTO> newsList,SyncNewsDTO modifyList,ReturnNewsListDTO syncInfo){
		// Takes the latest modifiedOn across all three lists and saves it in place of the stored
		// value, whether larger or smaller. Nothing is saved when all three lists are null or
		// empty, or hold no modifiedOn.
		Date latestModified = null;
		if (newsList != null) {
			for (ReturnNewsDTO dto : newsList) {
				if (dto.getModifiedOn() != null && (latestModified == null || dto.getModifiedOn().after(latestModified))) {
					latestModified = dto.getModifiedOn();
				}
			}
		}
		
		if (modifyList != null && modifyList.getData() != null) {
			for (ReturnNewsDTO dto : modifyList.getData()) {
				if (dto.getModifiedOn() != null && (latestModified == null || dto.getModifiedOn().after(latestModified))) {
					latestModified = dto.getModifiedOn();
				}
			}
		}
		
		if (syncInfo != null && syncInfo.getNewsInfoDTOs() != null) {
			for (ReturnNewsDTO dto : syncInfo.getNewsInfoDTOs()) {
				if (dto.getModifiedOn() != null && (latestModified == null || dto.getModifiedOn().after(latestModified))) {
					latestModified = dto.getModifiedOn();
				}
			}
		}
		
		if (latestModified != null) {
			sharedPreferences.saveLong(partId, latestModified.getTime());
		}
	}
	/** 查询栏目下新闻列表新闻方法
	 *
	 * @param queryPart
	 * @param currentPartInfo
	 * @return
	 * @throws JHException 
	 */
	public static QueryPartReturnDTO getPartDTO(QueryPart queryPart,PartDTO currentPartInfo) throws JHException, ContextDTO.UnInitiateException {
		JHHttpClient client = ContextDTO.getWebClient();
		String response = client.requestGzip(HttpUtil.URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryParts", GsonUtil.format(queryPart));
		QueryPartReturnDTO queryPartReturnDTO = GsonUtil.parseMessage(response, QueryPartReturnDTO.class);
		SyncNewsDTO syncNewsDTO = new SyncNewsDTO();
		// The part's cached news are wrapped as a SyncNewsDTO so setModifiedDate can weigh them
		// together with the server's news; currentPartInfo must not be null.
		syncNewsDTO.setData(currentPartInfo.getDefaultNews());
		// The stored time for the part becomes the latest modifiedOn across both the returned news
		// and the cached news.
		setModifiedDate(queryPart.getPartId(), queryPartReturnDTO.getNewsInfoDTOs(), syncNewsDTO, null);
		return queryPartReturnDTO;
	}
	
	
}
