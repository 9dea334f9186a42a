/*
 * Looks up the author of one news item: doTask posts a JSON body carrying newsId to the
 * GetAuthorsByNewsId service and keeps the raw reply in result, then success parses that reply
 * into GetAuthorReturnInfo and stores the user id as authorId. Each missing or unsuccessful case
 * goes to fail, which only logs. authorId stays null unless the parsed reply reports success and
 * carries a user id.
 */
package com.jh.news.author.controller;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.author.model.GetAuthorReturnInfo;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class GetWriterInfoTask extends BaseActivityTask
{

	String result = "";
	private String authorId;
	private String newsId;

	GetAuthorReturnInfo authorInfo;
	/**
	 * This constructor leaves newsId null, so doTask sends the literal text "null" as the id.
	 */
	public GetWriterInfoTask(BaseActivity activity, String loadMes)
	{
		super(activity, loadMes);
	}
	
	public GetWriterInfoTask(BaseActivity activity,String newsId, String loadMes)
	{
		super(activity, loadMes);
		this.newsId = newsId;
	}

	@Override
	public void doTask() throws JHException
	{
		
		try
		{
			JHHttpClient client = ContextDTO.getWebClient();
			// escape backslashes and quotes so the id cannot break out of the JSON string
			String safeNewsId = String.valueOf(newsId).replace("\\", "\\\\").replace("\"", "\\\"");
			// For newsId abc the body is {"newsId":"abc"}.
			String req = "{\"newsId\":\""+safeNewsId+"\"}";
			result = client.request(HttpUtil.URL_BASE+"/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetAuthorsByNewsId", req);
		}
		catch (ContextDTO.UnInitiateException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void fail(String errorMessage)
	{
		LogUtil.println("errorMessage=" + errorMessage);
	}

	@Override
	public void success()
	{
		super.success();
		// result starts as "", not null, so a request that never ran still reaches the parse step.
		if (result != null)
		{
			authorInfo = GsonUtil.parseMessage(result, GetAuthorReturnInfo.class);
			if (authorInfo != null)
			{
				if (authorInfo.isIsSuccess())
				{
					if(authorInfo.getData() !=null && authorInfo.getData().getUserId()!=null)
						setAuthorId(authorInfo.getData().getUserId());
					else
						fail("获取作者 Id null");
				}
				else
				{
					fail("获取作者 IsSuccess fasle");
				}
			}
			else
			{
				fail("获取作者id失败");
			}
		}
		else
		{
			fail("返回结果为空");
		}
		
	}

	public String getAuthorId()
	{
		return authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

}
