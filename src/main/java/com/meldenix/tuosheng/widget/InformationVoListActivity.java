/*
 * Shows a paged list of information items fetched from a URL, and a detail view for one item.
 * setUrlInfo has to run after onCreate has set the layout, because it looks up the pull-down view
 * and starts the first load as task type 1. For each task type, doTask fetches a page and
 * doTaskEnd applies it. Type 1 installs a new adapter over mList. Types 11 and 12, started by
 * pull-to-refresh and load-more, merge the fetched page into mList by id. Tapping a row calls
 * showInfo, which fills the detail view and hides the list. onBackPressed, onPause and onResume
 * pause and resume the two web views so they run only while an item is shown.
 */
package com.meldenix.tuosheng.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;
import com.meldenix.tuosheng.zcm.DealHttpData;
import com.meldenix.tuosheng.zcm.InformationVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InformationVoListActivity  extends BasicActivity implements PullDownView.OnPullDownListener {

    /**
     * Every item the list shows, in display order. The adapter and the row click listener both
     * hold this same list object, so merges into it change what they read.
     */
    ArrayList<InformationVo> mList;
    ArrayList<InformationVo> mPage = new ArrayList<>();    // the page a refresh or load-more fetched

    PullDownView mPullDownView;
    String urlInfo = null;
    int mCurPage = 1;
    /**
     * Page size sent with every request. Load-more also uses it to work out which page to ask for
     * next.
     */
    int objectsPerPage = 20;

    /**
     * Finds the pull-down view before anything else. It must be called after setContentView, or
     * the lookup yields null and no pull listener is attached. It then stores the URL and starts
     * the first page load.
     */
    public void setUrlInfo(String s) {

        mPullDownView = (PullDownView) findViewById(R.id.listView);
        if(mPullDownView != null)
            mPullDownView.setOnPullDownListener(this);
        urlInfo = s;

        doRunTask(1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_list);

    }

    /**
     * Task type 1 replaces mList with page 1 and returns true once it holds a list, even an empty
     * one. Type 11 fetches page 1 to merge in at the front, and type 12 the next page to merge at
     * the end; doTaskEnd merges them. These return true only when mList is non-empty.
     */
    @Override
    public Boolean doTask() {
        showProgress(true);
        if(runTaskType == 1)
        {
            mList = DealHttpData.getInfoList(urlInfo, 1, objectsPerPage);
            mCurPage = 1;
            if(mList == null)
                return false;
            else
                return true;
        }
        else if(runTaskType == 11)
        {
            mPage = DealHttpData.getInfoList(urlInfo, 1, objectsPerPage);
            // The return value tests mList, not the fetched page. A refresh that brings back an
            // empty page still returns true when the list already holds items.
            if((mList == null) || (mList.size() <= 0))
                return false;
            else
                return true;
        }
        else if(runTaskType == 12)
        {
            // The next page number comes from how many items are already held. For example, 45
            // items at 20 per page gives 45 / 20 + 1 = page 3, and 40 items also gives page 3.
            mPage = DealHttpData.getInfoList(urlInfo, mList.size() / objectsPerPage + 1, objectsPerPage);
            if((mList == null) || (mList.size() <= 0))
                return false;
            else
                return true;
        }
        return false;
    }
    /**
     * Linear search by id. It returns the index of the first item in mList with that id, or -1
     * when there is none.
     */
    int findVo(int voId) {
        for (int i = 0; i< mList.size(); i++) {
            final InformationVo vo = mList.get(i);
            int tmpId = vo.getId();
            if(voId == tmpId)
                return i;
        }
        return -1;
    }

    /**
     * Inserts the items of arr whose ids are not yet in mList, starting at idx and keeping their
     * order. An item that is skipped does not advance the insert position. For example, mList ids
     * [5,6], arr ids [7,5,8] and idx 0 give [7,8,5,6]. Each check runs against the growing mList,
     * so an id repeated inside arr is added only once.
     */
    void insert(int idx, ArrayList<InformationVo> arr) {

        int loc = idx;

        for (int i = 0; i< arr.size(); i++) {
            final InformationVo vo = arr.get(i);
            int curId = vo.getId();
            if(findVo(curId) == -1) {
                mList.add(loc,vo);
                loc ++;
            }
        }
    }

    @Override
    public void doTaskEnd(Boolean retBool) {
        showProgress(false);
        // The adapter is built only on success. didLoadData is called whether or not the first
        // load succeeded.
        if(runTaskType == 1)
        {
            if(retBool) {
                if(mList != null) {
                    InfoListViewAdapter listViewAdapter = new InfoListViewAdapter(InformationVoListActivity.this);
                    listViewAdapter.setListItems(mList);
                    mPullDownView.setAdapter(listViewAdapter);
                    mPullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
                            // The position indexes mList directly, since the adapter's getItem
                            // returns nothing useful.
                            showInfo(mList.get(position));
                        }
                    });

                    mPullDownView.enableAutoFetchMore(true, 1);
                }
            }
            mPullDownView.didLoadData();
        }
        else if(runTaskType == 11)
        {
            // The page is merged here, on the UI thread that shows mList.
            insert(0, mPage);
            mPullDownView.didRefresh();
        }
        else if(runTaskType == 12)
        {
            // Load-more pages go at the end. Refreshed pages go in at the front, ahead of older
            // items.
            insert(mList.size(), mPage);
            mPullDownView.didMore();
        }
    }
    @Override
    public void onRefresh() {
        doRunTask(11);
    }

    @Override
    public void onMore() {
        doRunTask(12);
    }

    /**
     * Both are null until showInfo first looks them up. They are kept here so back handling and
     * the lifecycle methods can pause and resume them.
     */
    WebView webView = null;
    WebView videoView = null;

    /**
     * Back first returns from the detail view to the list. It leaves the activity only when the
     * list is already visible. The web views are paused on the way out of the detail view and
     * resumed when showInfo shows an item again.
     */
    @Override
    public void onBackPressed() {
        View v = findViewById(R.id.listView);
        if(v != null)
        {
            if(v.getVisibility() == View.VISIBLE)
            {
                super.onBackPressed();
            }
            else
            {
                // A list that is not visible means an item is being shown. Restoring the list and
                // hiding the detail view takes the place of leaving the activity.
                v.setVisibility(View.VISIBLE);
                v = findViewById(R.id.detailView);
                if(v!= null) {
                    if(webView != null) webView.onPause();
                    if(videoView != null) videoView.onPause();
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        // The web views are paused before the superclass call.
        if(webView != null) webView.onPause();
        if(videoView != null) videoView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View v = findViewById(R.id.listView);
        // Only an item that is showing runs again; the list's are paused until showInfo.
        if(v != null && v.getVisibility() != View.VISIBLE) {
            if(webView != null) webView.onResume();
            if(videoView != null) videoView.onResume();
        }
    }

    /**
     * Calls syncCookies before any loading. The content block runs only when both content and its
     * type are non-empty, and the file block only when both file and its type are non-empty.
     * Otherwise the views from the previous item are left as they were.
     */
    public void showInfo(InformationVo info)
    {
        syncCookies();
        TextView txt = (TextView) findViewById(R.id.txtViewTitle);
        if(txt != null) txt.setText(info.getTitle());

        txt = (TextView) findViewById(R.id.txtViewDate);
        if(txt != null) txt.setText(info.getPublishDate());

        String content = info.getContent();
        String conType = info.getContentType();
        if(!StrUtil.isEmpty(content) && !StrUtil.isEmpty(conType))
        {
            txt = (TextView) findViewById(R.id.txtView);
            if(txt != null) txt.setVisibility(View.GONE);
            webView = (WebView) findViewById(R.id.webView);
            if(webView != null)
            {
                // The web view is resumed, hidden and cleared with an empty page, so the previous
                // item's page does not remain. Type "1" then shows plain text and type "2" shows
                // HTML. Any other type leaves both hidden.
                webView.onResume();
                webView.setVisibility(View.GONE);
                webView.loadData("<html><body></body></html>", null, null);
            }

            if (conType.equals("1"))
            {
                if(txt != null) {
                    txt.setText(content);
                    txt.setVisibility(View.VISIBLE);
                }
            }
            else if(conType.equals("2"))
            {
                if(webView != null)
                {
                    webView.setVisibility(View.VISIBLE);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // Any SSL error cancels the load instead of proceeding.
                            handler.cancel();
                        }
                    });
                    webView.setWebChromeClient(new WebChromeClient());
                    // Relative links and resources in the HTML resolve against the info base URL,
                    // the system property "tuosheng.server" when set.
                    webView.loadDataWithBaseURL(System.getProperty("tuosheng.server", "https://portal.example/ts/"), content, "text/html", "UTF-8", null);
                }

            }
        }

        String file = info.getContentFile();
        String fileType = info.getContentFileType();
        if(!StrUtil.isEmpty(file) && !StrUtil.isEmpty(fileType))
        {
            // Same pattern for the attached file. Type "1" is an image loaded through ImageLoader,
            // type "2" is a URL opened in the second web view, and any other type leaves both
            // hidden.
            ImageView imgView = (ImageView)findViewById(R.id.imgView);
            if(imgView != null) imgView.setVisibility(View.GONE);
            videoView = (WebView) findViewById(R.id.videoView);
            if(videoView != null)
            {
                videoView.onResume();
                videoView.loadData("<html><body></body></html>", null, null);
                videoView.setVisibility(View.GONE);
            }

            if (fileType.equals("1"))
            {
                if(imgView != null) {
                    imgView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(file, imgView);
                }
            }
            else if(fileType.equals("2"))
            {
                if(videoView != null)
                {
                    videoView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }
                    });
                    videoView.setWebChromeClient(new WebChromeClient());
                    videoView.loadUrl(file);
                    videoView.setVisibility(View.VISIBLE);
                }

            }
        }

        // The detail scroll is reset to the top. The list is made INVISIBLE rather than GONE, and
        // onBackPressed and onResume read its visibility to tell which view is showing.
        ScrollView scroll = (ScrollView)findViewById(R.id.detailView);
        if(scroll != null) {
            scroll.setVisibility(View.VISIBLE);
            scroll.scrollTo(0, 0);
        }
        View v = findViewById(R.id.listView);
        if(v != null) v.setVisibility(View.INVISIBLE);

    }
    /**
     * Row adapter over the list given by setListItems. getCount reads that list, so setListItems
     * must be called before the adapter is attached.
     */
    class InfoListViewAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private List<InformationVo> listItems;
        public InfoListViewAdapter(Context context) {
            this.listContainer = LayoutInflater.from(context);
        }
        public void setListItems(List<InformationVo> infos) {
            listItems = infos;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MineListViewItem listItemView;
            // A row view is inflated once and its child views are kept in a holder tag. Recycled
            // rows skip the lookups.
            if (convertView == null) {
                listItemView = new MineListViewItem();
                convertView = listContainer.inflate(R.layout.info_list_item, null);

                listItemView.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
                listItemView.info = (TextView) convertView.findViewById(R.id.txtViewInfo);

                convertView.setTag(listItemView);
            } else {
                listItemView = (MineListViewItem) convertView.getTag();
            }
            final InformationVo bo = listItems.get(position);

            ImageLoader.getInstance().displayImage(bo.getCoverThumbFile(), listItemView.thumb);

            // Staging builds show only the title, cut by StrUtil.getLimitStr with a limit of 20.
            // Other builds put the content type in front of it.
            if(AppGlobal.IS_STAGING_VERSION)
                listItemView.info.setText(StrUtil.getLimitStr(bo.getTitle(), 20));
            else
                listItemView.info.setText(bo.getContentType() + " "+ StrUtil.getLimitStr(bo.getTitle(), 20));
            return convertView;
        }
        public final class MineListViewItem {
            public ImageView thumb;
            public TextView info;
        }
    }

}
