/*
 * Fetches one page of messages from "message/query" and turns the JSON reply into MessageBo
 * objects. The last good body is kept in DealCfg so that an empty reply can be answered from it.
 * getMsgList does the request, the caching and the result check, and getMsg maps each array entry.
 */
package com.meldenix.tuosheng.mine;

import android.text.TextUtils;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealHttpData
{
	/**
	 * Total count from the last reply that held a non-empty "ordList". An error or an empty page
	 * leaves the earlier value.
	 */
	public static int fullSize = 0;

	public static MessageBo getMsg(JSONObject json)
	{
		MessageBo bo = null;
		if(json != null)
		{
			int id = JsonUtil.getInt(json,"id");
			// An id of 0 means no message, so null is returned and the caller skips the entry.
			if(id != 0)
			{
				bo = new MessageBo();
				bo.setId(id);
				bo.setSenderId(JsonUtil.getString(json,"senderId"));
				bo.setReceiverId(JsonUtil.getString(json,"receiverId"));
				bo.setTitle(JsonUtil.getString(json,"title"));
				bo.setContent(JsonUtil.getString(json,"content"));
				bo.setGenerateDate(JsonUtil.getString(json,"generateDate"));
				bo.setSendDate(JsonUtil.getString(json,"sendDate"));
				bo.setStatus(JsonUtil.getString(json,"status"));
				bo.setTryNum(JsonUtil.getInt(json,"tryNum"));
			}
		}
		return bo;
	}
	
	// 得到消息列表
	public static ArrayList<MessageBo> getMsgList(String urlParam,int curPage,int objectsPerPage)
	{
		ArrayList<MessageBo> msgs = new ArrayList<MessageBo>();
		String url = "message/query";
		// Example: moduleType "1", page 2 and 20 per page give the cache key
		// "msg_message/query?moduleType=1&page=2&objectsPerPage=20".
		String param = "moduleType="+urlParam+"&page="+curPage+"&objectsPerPage="+objectsPerPage;
		String body = HttpUtil.getResponse(url+"?"+param);
		DealCfg cfgDeal = new DealCfg(AppGlobal.getTheApp());
		// An empty response falls back to the body cached for the same module type and page.
		if(TextUtils.isEmpty(body))
		{
			body = cfgDeal.getValue("msg_"+url+"?"+param);
		}
		AppGlobal.LogDebug(body);
		JSONObject root = JsonUtil.getJsonObject(body);
		if(root == null)
			return msgs;
		
		String err = JsonUtil.getString(root,"result");
		// A failed result stores its text in strLastErr and yields an empty list, never null.
		if(!HttpUtil.dealResult(err))
		{
			HttpUtil.strLastErr = err;
			return msgs;
		}		
		
		JSONArray jarray = JsonUtil.getArray(root,"ordList");
		if(jarray == null || jarray.length() <= 0)
			return msgs;
	
		int i;
		for(i = 0;i < jarray.length();i++)
		{
			fullSize = JsonUtil.getInt(root,"fullSize");
			Object json = JsonUtil.getArrayItem(jarray,i);
			if(json != null)
			{
				JSONObject sub = JsonUtil.getJsonObject(json.toString());
				MessageBo bo = getMsg(sub);
				if(bo != null)
					msgs.add(bo);
			}
		}
		// Written only after a non-empty list was parsed, so a body taken from the cache is stored
		// back unchanged.
		cfgDeal.setValue("msg_"+url+"?"+param,body);
		return msgs;
	}
}
