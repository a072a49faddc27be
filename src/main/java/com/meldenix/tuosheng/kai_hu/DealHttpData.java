/*
 * Fetches paged channel and customer lists, and a list of statistic strings, from the server
 * through HttpUtil, and turns the JSON replies into ChannelBo, CustomerBo or String items. Each
 * list method follows the same path: send the request, fall back to a DealCfg cached copy when the
 * reply is empty, parse it, check the "result" field with HttpUtil.dealResult, map each array
 * item, then save the raw JSON back to the cache. The per-item mappers accept either a JSON string
 * or an object, and return null for a null object or an id of 0; the list methods skip those
 * items. The static fullsize is shared state that getCustomerList writes for callers that page
 * through results.
 */
package com.meldenix.tuosheng.kai_hu;

import android.text.TextUtils;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.util.DealCfg;
import com.meldenix.tuosheng.util.HttpUtil;
import com.meldenix.tuosheng.util.JsonUtil;
import com.meldenix.tuosheng.util.StrUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealHttpData {

    /**
     * Total count taken from the "fullSize" of the last accepted getCustomerList reply. It is
     * static, so every caller reads the value left by whichever customer query ran last.
     */
    public static int fullsize = 0;

    /**
     * Returns the channels of one page, or an empty list when neither the network nor the cache
     * gives anything usable. The status is not sent to the server; it only forms the cache key,
     * together with page.
     */
    public static ArrayList<ChannelBo> getChannelList(String status, int page, int objectsPerPage) {

        ArrayList<ChannelBo> channelBos = new ArrayList<ChannelBo>();

        String para = "channel/query?page=" + page + "&objectsPerPage=" + objectsPerPage;
        String strJson = HttpUtil.getResponse(para);
        String ordTag = "ordList";

        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        // An empty reply falls back to the copy saved for this page and status; for example, page
        // 2 with a null status reads the key "cha_2_null".
        if (TextUtils.isEmpty(strJson)) {
            // 网络问题 去读缓存
            strJson = cf.getValue(KEY_CHANNEL + page + "_" + status);
        }

        AppGlobal.LogDebug(strJson);

        JSONObject object = JsonUtil.getJsonObject(strJson);
        if (object != null) {
            String result = JsonUtil.getString(object, "result");
            // Only a result accepted by HttpUtil.dealResult is parsed; anything else returns the
            // empty list and leaves the cache untouched.
            if (HttpUtil.dealResult(result)) {

                JSONArray array = JsonUtil.getArray(object, ordTag);
                // The cache is written only inside this branch, so an empty page never replaces a
                // saved non-empty one.
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {

                        Object jobj = JsonUtil.getArrayItem(array, i);
                        if (jobj != null) {

                            // Each item is turned back into text and reparsed by the String
                            // overload, which also logs it.
                            ChannelBo bo = getChannelBo(jobj.toString());
                            if (bo != null) {
                                channelBos.add(bo);
                            }
                        }
                    }

                    // 结果写缓存
                    cf.setValue(KEY_CHANNEL + page + "_" + status, strJson);
                }
            }
        }

        return channelBos;
    }

    public static ChannelBo getChannelBo(String jsonStr) {

        AppGlobal.LogDebug(jsonStr);

        // Hands the parsed object to the JSONObject overload, which returns null for a null
        // object.
        JSONObject obj = JsonUtil.getJsonObject(jsonStr);
        return getChannelBo(obj);
    }

    // 获取json数据
    public static ChannelBo getChannelBo(JSONObject obj) {

        ChannelBo bo = null;
        if (obj != null) {

            int id = JsonUtil.getInt(obj, "id");
            // An id of 0 counts as no record: the method returns null, and the list loops skip the
            // item.
            if (id != 0) {
                bo = new ChannelBo();
                bo.setId(id);

                bo.setChannelName(JsonUtil.getString(obj, "channelName"));
                bo.setContactName(JsonUtil.getString(obj, "contactName"));
                bo.setContactTel(JsonUtil.getString(obj, "contactTel"));
                bo.setChannelType(JsonUtil.getString(obj, "channelType"));
                bo.setAddress(JsonUtil.getString(obj, "address"));
                bo.setRecommendDeptId(JsonUtil.getString(obj, "recommendDeptId"));
                bo.setRecommendDeptName(JsonUtil.getString(obj, "recommendDeptName"));
                bo.setRecommendUserId(JsonUtil.getInt(obj, "recommendUserId"));
                bo.setRecommendUserName(JsonUtil.getString(obj, "recommendUserName"));
                bo.setRecommendDate(JsonUtil.getString(obj, "recommendDate"));
                bo.setContactUserId(JsonUtil.getInt(obj, "contactUserId"));
                bo.setContactDate(JsonUtil.getString(obj, "contactDate"));
                bo.setComment(JsonUtil.getString(obj, "comment"));
                bo.setStatus(JsonUtil.getString(obj, "status"));
                bo.setCreateDate(JsonUtil.getString(obj, "createDate"));
                bo.setCreateUserId(JsonUtil.getInt(obj, "createUserId"));
                bo.setLastUpdateDate(JsonUtil.getString(obj, "lastUpdateDate"));
                bo.setLastUpdateUserId(JsonUtil.getInt(obj, "lastUpdateUserId"));
            }
        }

        return bo;
    }

    /**
     * Same flow as getChannelList but with the "cut_" cache prefix; it also stores the reply's
     * fullSize in the static fullsize before mapping the items.
     */
    public static ArrayList<CustomerBo> getCustomerList(String status, int page, int objectsPerPage) {

        ArrayList<CustomerBo> customerBos = new ArrayList<CustomerBo>();

        String para = "customer/query?page=" + page + "&objectsPerPage=" + objectsPerPage;
        String strJson = HttpUtil.getResponse(para);
        String ordTag = "ordList";

        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        if (TextUtils.isEmpty(strJson)) {
            // 网络问题 去读缓存
            strJson = cf.getValue(KEY_CUSTOMER + page + "_" + status);
        }

        AppGlobal.LogDebug("getCustomerList:" + strJson);

        JSONObject object = JsonUtil.getJsonObject(strJson);
        if (object != null) {
            String result = JsonUtil.getString(object, "result");
            if (HttpUtil.dealResult(result)) {

                // Set on every accepted reply, including one read from the cache and one whose
                // list is empty.
                fullsize = JsonUtil.getInt(object, "fullSize");
                JSONArray array = JsonUtil.getArray(object, ordTag);
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {

                        Object jobj = JsonUtil.getArrayItem(array, i);
                        if (jobj != null) {

                            CustomerBo bo = getCustomerBo(jobj.toString());
                            if (bo != null) {
                                customerBos.add(bo);
                            }
                        }
                    }

                    // 结果写缓存
                    cf.setValue(KEY_CUSTOMER + page + "_" + status, strJson);
                }
            }
        }

        return customerBos;
    }

    public static CustomerBo getCustomerBo(String jsonStr) {

        AppGlobal.LogDebug(jsonStr);

        JSONObject obj = JsonUtil.getJsonObject(jsonStr);
        return getCustomerBo(obj);
    }

    // 获取json数据
    public static CustomerBo getCustomerBo(JSONObject obj) {

        CustomerBo bo = null;
        if (obj != null) {

            int id = JsonUtil.getInt(obj, "id");
            // As with channels, an id of 0 yields null instead of a CustomerBo.
            if (id != 0) {
                bo = new CustomerBo();
                bo.setId(id);

                bo.setStatus(JsonUtil.getString(obj, "status"));
                bo.setCustomerNo(JsonUtil.getString(obj, "customerNo"));
                bo.setCompanyName(JsonUtil.getString(obj, "companyName"));
                bo.setContactName(JsonUtil.getString(obj, "contactName"));
                bo.setContactTel(JsonUtil.getString(obj, "contactTel"));
                // Read as a Long; CustomerBo's display getter appends the unit 万元 to this number.
                bo.setRegisterCapital(JsonUtil.getLong(obj, "registerCapital"));
                bo.setIndustry(JsonUtil.getString(obj, "industry"));
                bo.setRegisterRegion(JsonUtil.getString(obj, "registerRegion"));
                bo.setAddress(JsonUtil.getString(obj, "address"));
                bo.setSubbranchRegionId(JsonUtil.getString(obj, "subbranchRegionId"));
                bo.setSubbranchRegionName(JsonUtil.getString(obj, "subbranchRegionName"));
                bo.setSubbranchId(JsonUtil.getString(obj, "subbranchId"));
                bo.setSubbranchName(JsonUtil.getString(obj, "subbranchName"));
                // isSelf becomes true only for the text "true" in any letter case; any other value
                // gives false.
                bo.setIsSelf(JsonUtil.getString(obj, "isSelf").equalsIgnoreCase("true"));
                bo.setComment(JsonUtil.getString(obj, "comment"));
                bo.setApplyDate(JsonUtil.getString(obj, "applyDate"));
                bo.setApplyUserId(JsonUtil.getInt(obj, "applyUserId"));
                bo.setAssignSubbranchRoles(JsonUtil.getString(obj, "assignSubbranchRoles"));
                bo.setAssignDate(JsonUtil.getString(obj, "assignDate"));
                bo.setAssignUserId(JsonUtil.getInt(obj, "assignUserId"));
                bo.setContactDate(JsonUtil.getString(obj, "contactDate"));
                bo.setContactUserId(JsonUtil.getInt(obj, "contactUserId"));
                bo.setActionResult(JsonUtil.getString(obj, "actionResult"));
                bo.setActionComment(JsonUtil.getString(obj, "actionComment"));
                bo.setActionDate(JsonUtil.getString(obj, "actionDate"));
                bo.setActionUserId(JsonUtil.getInt(obj, "actionUserId"));
                bo.setCreateDate(JsonUtil.getString(obj, "createDate"));
                bo.setCreateUserId(JsonUtil.getInt(obj, "createUserId"));
                bo.setLastUpdateDate(JsonUtil.getString(obj, "lastUpdateDate"));
                bo.setLastUpdateUserId(JsonUtil.getInt(obj, "lastUpdateUserId"));
                bo.setLeadProduct(JsonUtil.getString(obj, "leadProduct"));
            }
        }

        return bo;
    }

    /**
     * Takes the full request path as para and returns the items of the "statisticList" field, or
     * an empty list when nothing can be read.
     */
    public static ArrayList<String> getStatisticList(String para) {

        ArrayList<String> ret = new ArrayList<String>();

        String strJson = HttpUtil.getResponse(para);
        String listTag = "statisticList";

        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        // The cache key is the tag alone, so every para shares one cached entry, and a failed
        // request returns the last statistics saved by any query.
        if (TextUtils.isEmpty(strJson)) {
            // 网络问题 去读缓存
            strJson = cf.getValue(listTag);
        }

        AppGlobal.LogDebug("getStatisticList:" + strJson);

        JSONObject object = JsonUtil.getJsonObject(strJson);
        if (object != null) {
            String result = JsonUtil.getString(object, "result");
            if (HttpUtil.dealResult(result)) {

                String list = JsonUtil.getString(object, listTag);
                if (!StrUtil.isEmpty(list)) {

                    // Expects the JSON array text of "statisticList". Cutting one char from the
                    // front and two from the end, then dropping quotes, leaves the items:
                    // ["a","b"] becomes "a","b, then a,b, then the items "a" and "b"; [] has none.
                    String[] strs = list.length() <= 2 ? new String[0]
                            : list.substring(1, list.length() - 2).replaceAll("\"", "").split(",");
                    for (int i = 0; i < strs.length; ++i) {
                        ret.add(strs[i]);
                    }

                    // 结果写缓存
                    cf.setValue(listTag, strJson);
                }
            }
        }

        return ret;
    }

    /**
     * Channel cache keys are this prefix followed by the page, "_" and the status.
     */
    private static final String KEY_CHANNEL  = "cha_";            // 渠道缓存key

    /**
     * Customer cache keys use the same layout as channel keys: prefix, page, "_" and status.
     */
    private static final String KEY_CUSTOMER = "cut_";            // 客户缓存key
}
