/*
 * Plugs the app's own connection builder into Universal Image Loader: createConnection opens each
 * image URL with HttpUtil.BuildConnect and then applies the loader's configured timeouts.
 */
package com.meldenix.tuosheng.widget;

import android.content.Context;

import com.meldenix.tuosheng.util.HttpUtil;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches images through HttpUtil.BuildConnect, so that the requests carry the session.
 */
public class BasicImageDownloader extends BaseImageDownloader {

    public BasicImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = HttpUtil.BuildConnect(url);
        // A null connection becomes an IOException, which the loader handles as a failed download.
        if (conn == null) {
            throw new IOException("cannot connect to " + url);
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
