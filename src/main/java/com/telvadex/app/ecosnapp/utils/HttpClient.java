/*
 * Sends HTTP requests to one configured server URL through HttpURLConnection: GET with the
 * parameters in the path, POST with the parameters as the body, and single-file multipart uploads,
 * plus a separate GET path through the Apache client. Each request first resets responseCode and
 * responseMessage on the instance and then fills them in, so the getters report only the most
 * recent call. Callers set the URL, credentials, encoding, MIME type and file name first, and may
 * attach a JSONParser that reads the body of a 200 response. On any other status, a JSON "status"
 * field in the error stream replaces the HTTP message. A static helper saves a URL's content to a
 * file on the device.
 */
package com.telvadex.app.ecosnapp.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Tag for the direct android.util.Log calls; the Logger instance below works out its own tag
     * from the call stack.
     */
    static final String tag = HttpClient.class.getSimpleName();

    /**
     * These values index METHOD, so they must stay 0 and 1 in the same order as that array.
     */
    private static final int GET_METHOD = 0;
    private static final int POST_METHOD = 1;
    private static final String[] METHOD = {"GET", "POST"};

    /**
     * Used both in the Content-Type header and in the body delimiters of uploadFile, so the two
     * always match.
     */
    private static final String BOUNDARY_SYMBOL = "*****";
    private static final String TWOHYPHENS_SYMBOL = "--";
    private static final String LINEEND_SYMBOL = "\r\n";

    private Logger log = new Logger();
    private String encoding;
    /**
     * Complete Authorization header value; while null, no Authorization header is sent.
     */
    private String basicAuth;
    private String userName;
    private String password;
    private String serverUrl;
    private JSONParser jsonParser;

    /**
     * Set to -1 at the start of each request, until a status code is read.
     */
    private int responseCode;
    private String responseMessage;
    /**
     * In seconds; multiplied by 1000 where the connect timeout is set.
     */
    private static final int CONNECTION_TIMEOUT = 30;
    private String mimeType;
    private String fileName;

    /**
     * Goes through setURL so the scheme prefix is applied, and through setUserName so basicAuth is
     * already built when the constructor returns.
     */
    public HttpClient(String serverUrl) {
        encoding = "UTF-8";
        basicAuth = null;
        setURL(serverUrl);
        setUserName("USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER");
        responseMessage = null;
    }

    public void setMimeType(String myMimeType) {
        mimeType = myMimeType;
        Log.e(tag, "setMimeType   ======= "+mimeType);
    }

    public void setFileName(String myFileName) {
        fileName = myFileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setURL(String sURL) {
        if ((sURL.startsWith("http://")) || (sURL.startsWith("https://"))) {
            serverUrl = sURL;
        } else {
            serverUrl = ("http://" + sURL);
        }
        jsonParser = null;
    }

    /**
     * The header is built only for a non-empty name, and a null password counts as empty, e.g.
     * "bob" and "pw" give "Basic " plus the Base64 of "bob:pw". NO_WRAP keeps the value on one
     * line, as a header value must be.
     */
    public void setUserName(String name, String passwd) {
        userName = name;
        password = passwd;
        if ((userName != null) && (userName.length() > 0)) {
            if (password == null)
                password = "";
            basicAuth =
                    ("Basic "
                            + new String(
                            Base64.encode(
                                    (userName + ":" + password).getBytes(), Base64.NO_WRAP)));
        }
    }

    /**
     * Read only when request writes a POST body.
     */
    public void setEncoding(String enc) {
        encoding = enc;
    }

    /**
     * @param method GET/POST
     */
    private int request(int method, String params) throws Exception {
        // Any value other than GET_METHOD becomes POST, which keeps the METHOD lookup in range.
        if (method != GET_METHOD)
            method = POST_METHOD;

        responseMessage = null;
        responseCode = -1;
        URL url = null;
        if (method == GET_METHOD && params != null && params.length() > 0) {
            url = new URL(serverUrl + "/" + params);
        } else {
            url = new URL(serverUrl);
        }
        log.debug(url.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set; no read timeout is set.
        conn.setConnectTimeout(CONNECTION_TIMEOUT * 1000);// 30 x 1000ms
        try {
            if (method == POST_METHOD)
                conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHOD[method]);
            if (basicAuth != null)
                conn.setRequestProperty("Authorization", basicAuth);
            conn.connect();

            // The body is written only when params is non-empty.
            if (method == POST_METHOD && params != null && params.length() > 0) {
                OutputStreamWriter writer = null;

                log.debug("params=" + params);
                try {
                    writer =
                            new OutputStreamWriter(conn.getOutputStream(), encoding);
                    writer.write(params);
                    writer.flush();
                } finally {
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (Exception ex) {
                        }
                }
            }


            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            // Any status other than exactly 200, including other 2xx codes, takes the error
            // branch.
            if (responseCode != HttpURLConnection.HTTP_OK) {

                String msg = parserErrorMessage(conn);
                if (msg != null && msg.length() > 0) {
                    responseMessage = msg;
                }
            } else if (jsonParser != null) {
                InputStream ins = conn.getInputStream();
                jsonParser.importJsonSource(ins);
                ins.close();
            }
        } catch (Exception e) {
            // Any exception, whether from connecting, writing or parsing, is reported as 400, so a
            // 400 return may come from the server or from a local failure.
            responseCode = 400;
            log.error(e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return responseCode;
    }


    /**
     * The file goes into "bazar" on external storage when CommonUtils reports it available,
     * otherwise into "cache" under the app files directory. It returns the full saved path, or
     * null after any exception.
     */
    public static String downloadFileByUrl(Context context, String urlString) { // download a file by a url
        InputStream input = null;
        OutputStream output = null;
        String sdCardPathTemp = null;
        String savePath = null;

        try {
            URL url = null;
            try {
                url = new URL(urlString);
                URLConnection connection = url.openConnection();
                // Only a 30-second read timeout is set, not a connect timeout.
                connection.setReadTimeout(30000);

                input = connection.getInputStream();

                if (CommonUtils.isAvailableExternalMemory()) {
                    sdCardPathTemp = Environment.getExternalStorageDirectory() + "/bazar";
                    File file = new File(sdCardPathTemp);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    savePath = sdCardPathTemp;
                } else {
                    savePath = context.getFilesDir() + "/cache";
                    new File(savePath).mkdirs();
                }

                // The name is everything after the last slash, query string included, e.g.
                // ".../img/a.png?v=2" gives "a.png?v=2".
                int pos = urlString.lastIndexOf("/");
                String name = urlString.substring(pos + 1);
                output = new FileOutputStream(savePath + "/" + name);
                byte buffer[] = new byte[1024];
                // Copies 1024 bytes at most per pass until read returns -1 at end of stream.
                while (true) {
                    int size = input.read(buffer, 0, buffer.length);
                    if (size < 0)
                        break;
                    output.write(buffer, 0, size);
                }
                output.flush();

                return savePath + "/" + name;

            }
            catch (Exception e) {
                Log.e("DownloadImage->write", e.getMessage(), e);
                return null;
            }
        }
        finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }

    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Reads the error stream as JSON and returns its "status" integer as text, e.g.
     * {"status":1003} gives "1003". Any failure (no error stream, no JSON, no key) returns null,
     * so the caller keeps the HTTP message. The local parser shadows the field, so an attached
     * parser is not touched.
     */
    private String parserErrorMessage(HttpURLConnection conn) {
        String msg = null;
        try {
            InputStream in = conn.getErrorStream();
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jsonParser.importJsonSource(in);
            msg = jsonObj.getInt("status") + "";
        } catch (Exception e) {
        }
        return msg;
    }

    public File getCompressedFile(String fileName) {
        // Keeps the leading slash, e.g. "/sdcard/p/a.jpg" gives "/a.jpg", which is appended to the
        // CompressPhotoUtill temp folder path; a path with no slash makes substring(-1) throw.
        String newFileName = fileName.substring(fileName.lastIndexOf("/"));

        File oFile = new File(CompressPhotoUtill.getTempFolderPath() + newFileName);

        return oFile;

    }

    /**
     * Substring match, so "image/jpeg" is true and a null MIME type is false.
     */
    private boolean isImage() {
        if (mimeType != null)
            return mimeType.contains("image");
        else
            return false;
    }

    /**
     * An image is first compressed and the copy from the temp folder is sent, then deleted; any
     * other file is sent as it is. The body holds one part named "myfile".
     */
    public int uploadFile(String fileUrl) throws Exception {
        Log.i(tag, "uploadFile  fileUrl = " + fileUrl);

        if (isImage())
            CompressPhotoUtill.compressPicture(fileUrl);

        responseMessage = null;
        responseCode = -1;
        URL url = null;
        url = new URL(serverUrl);
        log.debug(url.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT * 1000);// 30秒 x 1000ms
        try {
            conn.setUseCaches(false);
            conn.setRequestMethod(METHOD[POST_METHOD]);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + BOUNDARY_SYMBOL);
            if (fileUrl != null && fileUrl.length() > 0) {
                DataOutputStream writer = null;
                FileInputStream inputer = null;
                long fileLength = 0;
                int CHUNK_SIZE = 1024;

                log.debug("params=" + fileUrl);
                File oFile = null;
                if (isImage())
                    oFile = getCompressedFile(fileUrl);
                else
                    oFile = new File(fileUrl);

                try {
                    writer = new DataOutputStream(conn.getOutputStream());
                    inputer = new FileInputStream(oFile);
                    //一个标单数据段{如要显示其他文本域，只需输出即可，格式类似于下面表格中文件域的输出}
                    writer.writeBytes(TWOHYPHENS_SYMBOL + BOUNDARY_SYMBOL + LINEEND_SYMBOL); //开头为“--*****\r\n”
                    // fileName and mimeType come from the setters; if those setters were not
                    // called, the text "null" is written here.
                    writer.writeBytes("Content-Disposition: form-data; name=\"myfile\";filename=\"" + fileName + "\";" + mimeType + LINEEND_SYMBOL);
                    writer.writeBytes(LINEEND_SYMBOL);  //结束后为“\r\n”
                    // at least one byte, otherwise read() keeps returning 0 for an empty file
                    byte[] arrayBuff = new byte[Math.max(1, Math.min((int) oFile.length(),
                            CHUNK_SIZE))];
                    int len = 0;
                    // The buffer holds the smaller of the file length and 1024 bytes, e.g. a
                    // 300-byte file is read in one 300-byte pass, and a 5000-byte file in four
                    // passes of 1024 and one of 904.
                    while ((len = inputer.read(arrayBuff)) != -1) {
                        writer.write(arrayBuff, 0, len);
                        fileLength += len;
                    }
                    writer.writeBytes(LINEEND_SYMBOL);  //结束后为“\r\n”
                    writer.writeBytes(TWOHYPHENS_SYMBOL + BOUNDARY_SYMBOL + TWOHYPHENS_SYMBOL + LINEEND_SYMBOL); //结束后为“--*****--\r\n”
                    inputer.close();
                    // Nulled so the finally block does not close the stream a second time.
                    inputer = null;
                    writer.flush();
                } finally {
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (Exception ex) {
                        }
                    if (inputer != null)
                        try {
                            inputer.close();
                        } catch (Exception ex) {
                        }

                    // The compressed copy is deleted whether or not the write succeeded; the
                    // original file at fileUrl is left alone.
                    if (isImage())
                        try {
                            oFile.delete();
                        } catch (Exception ex) {
                        }
                }
            }

            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            if (responseCode != HttpURLConnection.HTTP_OK) {

                String msg = parserErrorMessage(conn);
                if (msg != null && msg.length() > 0) {
                    responseMessage = msg;
                }
            } else if (jsonParser != null) {
                InputStream ins = conn.getInputStream();
                jsonParser.importJsonSource(ins);
                ins.close();
            }
        } catch (Exception e) {
            // Unlike request, the code is not forced to 400: it stays -1 if the failure came
            // before a status was read.
            responseMessage = e.getMessage();
            log.error(e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return responseCode;
    }

    public int getRequest(String params) throws Exception {
        return request(GET_METHOD, params);
    }

    public int postRequest(String params) throws Exception {
        return request(POST_METHOD, params);
    }

    /**
     * setURL clears the parser, so call this after any setURL.
     */
    public void setJsonParser(JSONParser parser) {
        jsonParser = parser;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * A non-null url replaces serverUrl without the scheme prefixing of setURL and without
     * clearing the parser. The body is always decoded as UTF-8, whatever encoding is set, and the
     * parsed result goes to the static JSONParser.setParseObj. responseMessage is left unchanged,
     * exceptions propagate, and the connection manager is always shut down.
     */
    public void requestByHttpGet(String url) throws Exception {
        if (url != null) {
            serverUrl = url;
        }
        HttpGet httpGet = new HttpGet(serverUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResp = httpClient.execute(httpGet);
            responseCode = httpResp.getStatusLine().getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                Log.i(tag, "HttpGet方式请求成功，返回数据如下：");
                Log.i(tag, result);
                if (jsonParser != null) {
                    JSONParser.setParseObj(jsonParser.parse(result));
                }
            } else {
                Log.i(tag, "HttpGet方式请求失败：");
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
