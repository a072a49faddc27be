/*
 * Uploads a JPEG or PNG image as a single multipart/form-data part, reusing HttpUtil.BuildConnect
 * for the server URL and session cookie. The image first goes through PictureUtil.compressImage at
 * the requested size. When that returns a file, that file is sent instead and deleted afterwards.
 * The method returns the server's reply text on success, or a Chinese error message for an empty
 * file, a wrong type or a network failure.
 */
package com.meldenix.tuosheng.util;

import com.meldenix.tuosheng.AppGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class UploadFile {

    private static final int TIME_OUT = 30 * 1000; // 超时时间
    private static final String CHARSET = "utf-8"; // 设置编码

    public static String upload(File file, String formName, String requestURL) {
        // Uses an 80 by 80 target size.
        return upload(file, formName, 80, 80, requestURL);
    }

    /**
     * android上传文件到服务器
     */
    public static String upload(File file, String formName, int width, int height, String requestURL) {

        String result = "网络异常，请稍后再上传";
        // A null file, or one shorter than 10 bytes, is rejected before any network work.
        if (file == null || file.length() < 10) {
            result = "文件为空";
            return result;
        }
        File tmpFile = null;
        try {
            String fn = file.getName();
            // The extension is the lower-cased text after the last '.', and with no dot the whole
            // name is compared. Only "jpg" and "png" pass, so "jpeg" is rejected.
            int extS = fn.lastIndexOf('.');
            String ext = fn.substring(extS + 1).toLowerCase();
            if (!ext.equals("jpg") && !ext.equals("png")) {
                result = "文件类型错误";
                return result;
            }
            tmpFile = PictureUtil.compressImage(file.getAbsolutePath(), width, height, 60);
            if (tmpFile != null) {
                AppGlobal.LogDebug(tmpFile.getAbsolutePath());
                file = tmpFile;
            }

            String fileType;
            // The content type comes from the original extension, even when the compressed file is
            // sent.
            if (ext.equals("jpg")) {
                fileType = "image/jpeg";
            } else {
                fileType = "image/png";
            }

            HttpURLConnection conn = HttpUtil.BuildConnect(requestURL);
            if (conn == null) {
                return result;
            }

            /** 设置超时时间 **/
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            /** 设置允许输入,输出,不使用缓存 */
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            String BOUNDARY = "#$%xyz";
            String LINE_END = "\r\n";


            StringBuilder sb = new StringBuilder();
            // 上传的表单参数部分:
            sb.append("--").append(BOUNDARY).append(LINE_END);
            // The filename sent is that of the file actually uploaded, which may be the compressed
            // temporary one.
            sb.append("Content-Disposition: form-data; name=\"").append(formName).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: ").append(fileType).append(LINE_END).append(LINE_END);
            String end = LINE_END + "--" + BOUNDARY + "--";

            byte[] bytesBegin = sb.toString().getBytes(CHARSET);
            byte[] bytesEnd = end.getBytes(CHARSET);
            // Content-Length must equal the bytes written below: the part header, the whole file
            // and the closing boundary of 12 bytes. For example, a 120-byte header and a 5000-byte
            // file give 5132.
            long len = bytesBegin.length + bytesEnd.length + file.length();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Content-Length", len + "");

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(bytesBegin);

            byte[] bytes = new byte[1024];
            int l = -1;
            try (InputStream is = new FileInputStream(file)) {
                while ((l = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, l);
                }
            }
            dos.write(bytesEnd);

            dos.flush();

            // getResponseCode waits for the reply. getInputStream then throws on an error status,
            // which ends in the catch and returns the network-error message.
            conn.getResponseCode();
            // 获取返回值
            InputStream input = conn.getInputStream();
            StringBuilder sb1 = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String ret = br.readLine();
            while (ret != null) {
                // Lines are joined without separators.
                sb1.append(ret);
                ret = br.readLine();
            }
            br.close();
            dos.close();
            conn.disconnect();
            result = sb1.toString();
        } catch (Exception e) {
            AppGlobal.LogException(e);
        } finally {
            // The temporary compressed file is removed on every exit after compression, including
            // errors.
            if (tmpFile != null)
                tmpFile.delete();
        }
        return result;
    }
}
