/*
 * Static helpers that fetch JSON replies through HttpUtil and parse orders, order schedules and
 * information items into value objects. List and count fetches fall back to a reply cached in
 * DealCfg when the network response is empty. They write the reply back only when it yielded data,
 * so the last useful reply keeps serving. A reply is parsed only when HttpUtil.dealResult accepts
 * its "result" field. Some results also land in static fields: fullSize from the latest non-empty
 * info page, and five order counts from getCountInfo.
 */
package com.meldenix.tuosheng.zcm;

import android.text.TextUtils;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;
import com.meldenix.tuosheng.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealHttpData {

    /**
     * Total reported by the latest info page that held items. It is left unchanged by empty or
     * rejected pages.
     */
    public static int fullSize = 0;

    /**
     * Order counts per status code I, C, S, P and E. They are updated only when a reply carries a
     * "counts" object, and otherwise keep their previous values.
     */
    public static int mCntI = 0;
    public static int mCntC = 0;
    public static int mCntS = 0;
    public static int mCntP = 0;
    public static int mCntE = 0;


    /**
     * The status is appended to the query as given. The same status picks the cache key used in
     * the fallback.
     */
    public static ArrayList<OrdOutputVo> getOrdList(String status) {

        String strJson = HttpUtil.getResponse("ord/querybystatus?status=" + status);
        return getOrdList(strJson, status, "ord");

    }

    /**
     * Orders are read from the array named arrayName. The reply is cached under "ordStatus_" +
     * status only when it holds at least one item, so an empty reply never overwrites the cache.
     */
    public static ArrayList<OrdOutputVo> getOrdList(String strJson, String status, String arrayName) {

        ArrayList<OrdOutputVo> ordlist = new ArrayList<>();

        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        // An empty response falls back to the reply cached for this status. That reply may itself
        // be missing, and then parsing yields no object and the list stays empty.
        if(TextUtils.isEmpty(strJson))
            strJson = cf.getValue("ordStatus_" + status);

        AppGlobal.LogDebug(strJson);

        JSONObject jsonObject = JsonUtil.getJsonObject(strJson);

        if (jsonObject != null) {

            String result = JsonUtil.getString(jsonObject, "result");
            if (HttpUtil.dealResult(result)) {

                JSONArray ords = JsonUtil.getArray(jsonObject, arrayName);

                if (ords != null && ords.length() > 0) {

                    for (int i = 0; i < ords.length(); i++) {
                        final Object ord = JsonUtil.getArrayItem(ords, i);
                        // Null array items are skipped, and so are items that getOrdBo rejects.
                        // The list therefore never holds nulls.
                        if (ord == null) continue;
                        OrdOutputVo orderBo = getOrdBo(ord.toString());
                        if (orderBo != null) {
                            ordlist.add(orderBo);
                        }
                    }

                    cf.setValue("ordStatus_"+status, strJson);
                }
            }
        }

        return ordlist;
    }

    public static OrdOutputVo getOrdBo(String strJson) {
        AppGlobal.LogDebug(strJson);
        final JSONObject object = JsonUtil.getJsonObject(strJson);
        return getOrdBo(object);
    }

    /**
     * Returns null unless the object has a non-zero id and a non-empty ordNo. Otherwise it copies
     * every field and parses the two schedule arrays.
     */
    public static OrdOutputVo getOrdBo(JSONObject object) {
        OrdOutputVo orderBo = null;

        if (object != null) {

            int id = JsonUtil.getInt(object, "id");
            if (id != 0) {

                String ordNo = JsonUtil.getString(object, "ordNo");

                if (!StrUtil.isEmpty(ordNo)) {
                    orderBo = new OrdOutputVo();

                    orderBo.setId(id);
                    orderBo.setOrdNo(ordNo);

                    orderBo.setStatus(JsonUtil.getString(object, "status"));
                    orderBo.setSubbranchName(JsonUtil.getString(object, "subbranchName"));

                    orderBo.setAccountManagerId(JsonUtil.getInt(object, "accountManagerId"));

                    orderBo.setAccountManagerName(JsonUtil.getString(object, "accountManagerName"));
                    orderBo.setAccountManagerTel(JsonUtil.getString(object, "accountManagerTel"));
                    orderBo.setMerchantName(JsonUtil.getString(object, "merchantName"));
                    orderBo.setMerchantTel(JsonUtil.getString(object, "merchantTel"));
                    orderBo.setReqType(JsonUtil.getString(object, "reqType"));
                    orderBo.setComment(JsonUtil.getString(object, "comment"));
                    orderBo.setChannelId(JsonUtil.getString(object, "channelId"));


                    orderBo.setChannelName(JsonUtil.getString(object, "channelName"));
                    orderBo.setChannelTel(JsonUtil.getString(object, "channelTel"));
                    orderBo.setIsInstalled(JsonUtil.getString(object, "isInstalled"));
                    orderBo.setUninstallReason(JsonUtil.getString(object, "uninstallReason"));
                    orderBo.setInstalledUnits(JsonUtil.getInteger(object, "installedUnits"));
                    orderBo.setProductScore(JsonUtil.getInt(object, "productScore"));
                    orderBo.setServiceScore(JsonUtil.getInt(object, "serviceScore"));
                    orderBo.setCustomScore(JsonUtil.getInt(object, "customScore"));
                    orderBo.setCreateDate(JsonUtil.getString(object, "createDate"));
                    orderBo.setCreateUserId(JsonUtil.getInt(object, "createUserId"));

                    List<OrdScheduleBo> schedules = getScheduleList(object, "signSchedules");
                    orderBo.setSignSchedules(schedules);
                    schedules = getScheduleList(object, "contactSchedules");
                    orderBo.setContactSchedules(schedules);
                }
            }
        }
        return orderBo;
    }

    /**
     * Never returns null. A missing or empty array gives an empty list. Each item is parsed again
     * from its string form, and items that fail to parse or have id 0 are left out.
     */
    static List<OrdScheduleBo> getScheduleList( JSONObject object, String arrayName) {

        List<OrdScheduleBo> scheduleList = new ArrayList<>();

        JSONArray schedules = JsonUtil.getArray(object, arrayName);
        if (schedules != null && schedules.length() > 0) {

            for (int j = 0; j < schedules.length(); j++) {
                final Object schedule = JsonUtil.getArrayItem(schedules, j);
                if (schedule == null) continue;

                final JSONObject scheduleObject = JsonUtil.getJsonObject(schedule.toString());
                OrdScheduleBo scheduleBo = new OrdScheduleBo();

                if (scheduleObject != null) {

                    int id = JsonUtil.getInt(scheduleObject, "id");
                    if (id != 0) {

                        scheduleBo.setId(id);
                        scheduleBo.setType(JsonUtil.getString(scheduleObject, "type"));
                        scheduleBo.setComment(JsonUtil.getString(scheduleObject, "comment"));
                        scheduleBo.setCreateDate(JsonUtil.getString(scheduleObject, "createDate"));
                        scheduleBo.setCreateUserId(JsonUtil.getInt(scheduleObject, "createUserId"));

                        scheduleList.add(scheduleBo);
                    }
                }
            }
        }
        return scheduleList;
    }
    /**
     * An id of 0 returns null without making any request. The item is read from the reply's "info"
     * object.
     */
    public static InformationVo getInfo(int id) {

        InformationVo info = null;

        if(id != 0)
        {

            String strJson = HttpUtil.getResponse("info/retrieve?id=" + id);

            AppGlobal.LogDebug(strJson);

            final JSONObject jsonObject = JsonUtil.getJsonObject(strJson);
            if (jsonObject != null) {

                // 解析返回结果
                String result = JsonUtil.getString(jsonObject, "result");
                if (HttpUtil.dealResult(result)) {

                    final JSONObject inforObj = JsonUtil.getJsonObject(jsonObject, "info");
                    info = getInfo(inforObj);
                }
            }
        }

        return info;
    }

    /**
     * Returns null unless the object has a non-zero id. The three file fields are stored as the
     * server base, the system property "tuosheng.server" or its default, followed by the path from
     * the JSON. For example, a path img/a.jpg becomes the base plus img/a.jpg.
     */
    public static InformationVo getInfo(JSONObject inforObj) {
        InformationVo info = null;

        if (inforObj != null) {

            int id = JsonUtil.getInt(inforObj, "id");
            if (id != 0) {

                info = new InformationVo();
                info.setId(id);
                info.setTitle(JsonUtil.getString(inforObj, "title"));
                info.setContent(JsonUtil.getString(inforObj, "content"));
                info.setContentType(JsonUtil.getString(inforObj, "contentType"));

                String url = JsonUtil.getString(inforObj, "contentFile");
                info.setContentFile(System.getProperty("tuosheng.server", "https://portal.example/ts/") + url);
                info.setContentFileType(JsonUtil.getString(inforObj, "contentFileType"));

                url = JsonUtil.getString(inforObj, "coverFile");
                info.setCoverFile(System.getProperty("tuosheng.server", "https://portal.example/ts/") + url);

                url = JsonUtil.getString(inforObj, "coverThumbFile");
                info.setCoverThumbFile(System.getProperty("tuosheng.server", "https://portal.example/ts/") + url);

                info.setPublishDate(JsonUtil.getString(inforObj, "publishDate"));
                info.setInfoCategory(JsonUtil.getString(inforObj, "infoCategory"));

            }
        }
        return info;
    }

    /**
     * Requests urlInfo plus a query string, for example page 2 of 20 gives
     * "?page=2&objectsPerPage=20". It caches under "info_" + urlInfo + "_" + page. It never
     * returns null, and any failure yields an empty list.
     */
    public static ArrayList<InformationVo> getInfoList(String urlInfo, int pageIdx, int pageSize) {
        ArrayList<InformationVo> infolist = new ArrayList<>();

        String args = "page="+pageIdx+ "&objectsPerPage="+pageSize;
        String strJson = HttpUtil.getResponse(urlInfo + "?" + args);


        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        if(TextUtils.isEmpty(strJson))
            strJson = cf.getValue("info_" + urlInfo+"_"+pageIdx);


        AppGlobal.LogDebug(strJson);

        final JSONObject jsonObject = JsonUtil.getJsonObject(strJson);
        if (jsonObject != null) {

            // 解析返回结果
            String result = JsonUtil.getString(jsonObject, "result");
            if (HttpUtil.dealResult(result)) {

                JSONArray infos = JsonUtil.getArray(jsonObject, "infos");
                if(infos != null && infos.length()>0)
                {
                    for(int i = 0; i<infos.length(); i++)
                    {
                        // Read once per item from the top-level object, so every pass stores the
                        // same value.
                        fullSize = JsonUtil.getInt(jsonObject, "fullSize");
                        final Object objInfo = JsonUtil.getArrayItem(infos, i);
                        if (objInfo != null) {
                            final JSONObject inforObj = JsonUtil.getJsonObject(objInfo.toString());
                            InformationVo info = getInfo(inforObj);

                            if(info != null)
                                infolist.add(info);
                        }
                    }
                    // The reply is cached only when its array had items. An empty page never
                    // overwrites an earlier one for the same page number.
                    cf.setValue("info_" + urlInfo + "_"+pageIdx, strJson);
                }

            }
            else
            {
                // A rejected result string is kept in HttpUtil.strLastErr. Of the fetchers here,
                // only this one records it.
                HttpUtil.strLastErr = result;
            }
        }

        return infolist;
    }

    /**
     * Returns false only when neither the network nor the cache gives parsable JSON. It returns
     * true even when the result is rejected or "counts" is missing, and in those cases the counts
     * keep their old values.
     */
    public static Boolean getCountInfo() {

        String strJson = HttpUtil.getResponse("ord/count");

        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        if(TextUtils.isEmpty(strJson))
            strJson = cf.getValue("ordCount");

        AppGlobal.LogDebug(strJson);

        final JSONObject jsonObject = JsonUtil.getJsonObject(strJson);
        if(jsonObject == null) return false;

        // 解析返回结果
        String result = JsonUtil.getString(jsonObject, "result");
        if (HttpUtil.dealResult(result)) {

            JSONObject count = JsonUtil.getJsonObject(jsonObject, "counts");
            if (count != null) {

                mCntI = JsonUtil.getInt(count, "I");
                mCntC = JsonUtil.getInt(count, "C");
                mCntS = JsonUtil.getInt(count, "S");
                mCntP = JsonUtil.getInt(count, "P");
                mCntE = JsonUtil.getInt(count, "E");

                cf.setValue("ordCount", strJson);
            }

        }
        return true;
    }

}
