/*
 * Fetches a temporary storage credential from the app server with a blocking HTTP GET that carries
 * the current user's key, then parses the JSON reply into a FederationToken. An I/O failure or a
 * missing JSON field is printed and turned into a null return, so callers such as OssUtil must
 * check for null. The request runs on whichever thread calls getToken.
 */
package com.altavio.ossserver;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.components.CustomApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过AppServer查询Federation Token
 */
public class FederationTokenGetter {

    //获取token
    public static FederationToken getToken() {
        // Delegates straight to requestToken, so each call makes a fresh request and nothing is
        // cached.
        return requestToken();
    }

    /**
     * 从AppServer获取Federation Token，服务端返回JSON格式的字符串。
     *
     * @return 解析出的token，请求或解析失败时为null
     */
    private static FederationToken requestToken() {
        //请求Token的Http地址
        String stsServer = "http://app.example:8082/aliyun/aliyunService.jws?getStsToken&l_key="+CustomApplication.getInstance().getUserModel().getKey();//应用服务器地址
        FederationToken federationToken;

        // send a get request to appserver and fetch a json string from server
        String response = null;
        // A new client is built for each request, and its connection manager is shut down in
        // finally so connections are released on success and on failure alike.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpClient.execute(new HttpGet(stsServer));
            response = EntityUtils.toString(httpResponse.getEntity());
            LogUtil.verbose("HCDebug", "----------responseStr length=" + response.length());
        } catch (IOException e) {
            //to simplify we just output the log here.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // The response is null here only when the request threw IOException before the body was
        // read.
        if (null == (response))
            return null;

        // parse it on client and create
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The credentials sit two levels deep, under obj and then credentials; any missing key
            // throws JSONException, which ends in a null return.
            JSONObject obj = jsonObject.getJSONObject("obj");
            JSONObject credentials = obj.getJSONObject("credentials");
            // create the token object to return
            String accessKeyId = credentials.getString("accessKeyId");
            String accessKeySecret = credentials.getString("accessKeySecret");
            String securityToken = credentials.getString("securityToken");
            String expire = credentials.getString("expiration");
            // The pattern treats Z as a literal letter, and the epoch milliseconds of the parsed
            // Date become the token's expiry.
            long expireTime = TimeUtil.parseDate("yyyy-MM-dd'T'HH:mm:ss'Z'", expire).getTime();
            LogUtil.verbose("HCDebug", "----------expireTime=" + expireTime);
            federationToken = new FederationToken(accessKeyId, accessKeySecret, securityToken, expireTime);
            return federationToken;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
