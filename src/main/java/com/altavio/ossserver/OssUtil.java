/*
 * Uploads local files to an Aliyun OSS bucket through static state shared by every caller.
 * configure reads the endpoint and bucket name from the app's manifest meta-data and sets up the
 * OSS service once, and init or initWithToken then installs the credential source. fetchPathModel
 * asks the app server for per-category folder prefixes and caches them. uploadByPathType runs this
 * setup, waits for the prefixes when none are cached, and builds a random object key under the
 * chosen folder. Uploads run in the background and report back through the caller's SaveCallback.
 */
package com.altavio.ossserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.components.CustomApplication;
import com.altavio.utils.httphelper.GetModelHelper;

import java.io.FileNotFoundException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 阿里云OSS文件上传工具
 */
public class OssUtil {
    /**
     * endPoint and bucketName are set by configure from the manifest meta-data and stay null if
     * that lookup fails.
     */
    public static String endPoint;
    public static String bucketName;
    /**
     * Created on the first init or initWithToken call; uploadFile and uploadToTypedPath
     * dereference it, so one of those calls must come first.
     */
    public static OSSService service;
    /**
     * Folder prefixes from the last successful fetchPathModel; null until then and overwritten by
     * each later fetch.
     */
    public static PathModel pathModel;

    /**
     * Chooses which PathModel folder uploadToTypedPath writes under.
     */
    public enum PathType {
        RIDE, MYCAR, BLOG, USER;
    }

    //文件上传前初始化
    private static void configure(Context context) {
        try {
            // If the package cannot be found, only the stack trace is printed and the fields keep
            // their previous values, which are null at first.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            endPoint = appInfo.metaData.getString("EndPoint");
            bucketName = appInfo.metaData.getString("BucketName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //初始化OSSService
        service = OSSServiceProvider.getService();
        service.setApplicationContext(context.getApplicationContext());
        // The endpoint read above becomes the default host for bucket requests.
        service.setGlobalDefaultHostId(endPoint);

        //设置使用STS鉴权模式
        //FEDERATION_TOKEN
        service.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        OSSLog.enableLog();
    }

    //初始化App所拥有的文件上传权限
    public static void initWithToken(Context context, @NonNull final FederationToken token) {
        // The null check makes configure run only once per process; later calls only replace the
        // token getter.
        if (null == service) {
            configure(context);
        }
        // Hands back the same fixed token each time the SDK asks for one, so a new token needs
        // another initWithToken call.
        service.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(token.getAccessKeyId(),
                        token.getAccessKeySecret(), token.getSecurityToken(), token.getExpireTime());
            }
        });
    }

    //初始化App所拥有的文件上传权限
    public static void init(Context context) {
        LogUtil.info("HCDebug", "OSS=====init");
        if (null == service) {
            configure(context);
        }
        // Unlike initWithToken, this getter asks the app server for a fresh token each time the
        // SDK calls it; a null token is logged and passed to the SDK as null.
        service.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {
                //从AppServer获取Federation Token
                FederationToken token = FederationTokenGetter.getToken();
                if (null == token) {
                    LogUtil.error("HCDebug", "setGlobalDefaultStsTokenGetter=====null");
                    return null;
                }

                return new OSSFederationToken(token.getAccessKeyId(),
                        token.getAccessKeySecret(), token.getSecurityToken(), token.getExpireTime());
            }
        });

        // Also starts a folder-prefix fetch with no listener, so its result only updates
        // pathModel.
        fetchPathModel(context, null);
    }

    //上传本地文件
    public static void uploadFile(String prefPath, final String path, final SaveCallback callback) throws FileNotFoundException {
        OSSBucket bucket = service.getOssBucket(bucketName);
        // The key is the prefix plus a random UUID and a fixed .jpg suffix, e.g. prefix a/b gives
        // a/b/<uuid>.jpg, so repeated uploads do not reuse a key.
        String key = prefPath + "/" + UUID.randomUUID().toString() + ".jpg";
        OSSFile ossFile = service.getOssFile(bucket, key);
        ossFile.k();
        ossFile.setUploadFilePath(path, "file");
        ossFile.uploadInBackground(callback);
    }

    //带类型的文件上传
    public static void uploadByPathType(Context context, final String path, final String suffix, final PathType pathType, final SaveCallback callback) throws FileNotFoundException {
        // Runs on every upload, which reinstalls the token getter and starts another prefix fetch
        // each time.
        init(context);//先初始化并获取Token与地址信息

        // With no cached prefixes, the upload waits for a second fetch besides the one init just
        // started. A failed fetch reaches the caller as onFailure with a null first argument and
        // an OSSException built from the error text.
        if (null == pathModel) {
            fetchPathModel(context, new OnGetPathSuccessListener() {
                @Override
                public void onPathReady() throws FileNotFoundException {
                    uploadToTypedPath(pathType, path, suffix, callback);
                }

                @Override
                public void onPathFailed(String error) {
                    callback.onFailure(null, new OSSException(error));
                }
            });
        } else {
            uploadToTypedPath(pathType, path, suffix, callback);
        }
    }

    //将文件上传到指定的地址
    static void uploadToTypedPath(PathType type, final String path, final String suffix, final SaveCallback callback) throws FileNotFoundException {
        // A null type makes the switch throw NullPointerException; the four cases cover every
        // PathType value.
        String tempPath = null;
        switch (type) {
            case BLOG:
                tempPath = pathModel.blog;
                break;
            case MYCAR:
                tempPath = pathModel.mycar;
                break;
            case RIDE:
                tempPath = pathModel.ride;
                break;
            case USER:
                tempPath = pathModel.user;
                break;
        }
        OSSBucket bucket = service.getOssBucket(bucketName);
        // Unlike uploadFile, the suffix comes from the caller and must include its dot, e.g.
        // suffix .png under prefix ride gives ride/<uuid>.png.
        String key = tempPath + "/" + UUID.randomUUID().toString() + suffix;
        OSSFile ossFile = service.getOssFile(bucket, key);
        ossFile.k();
        ossFile.setUploadFilePath(path, "file");
        ossFile.uploadInBackground(callback);
    }

    //获取OSS地址
    public static void fetchPathModel(Context context, final OnGetPathSuccessListener listener) {
        String getFilePathUrl = "http://app.example:8082/aliyun/aliyunService.jws?getFilePath";

        // The user's key goes in as the l_key parameter, the same value FederationTokenGetter puts
        // in its query string.
        String parameters = "l_key=" + CustomApplication.getInstance().getUserModel().getKey();
        // On success the parsed model replaces the shared pathModel before the listener runs, so
        // uploadToTypedPath sees the new prefixes; on error only the listener, if there is one, is
        // told.
        final GetModelHelper<PathModel> getModelHelper = new GetModelHelper<PathModel>(context, PathModel.class) {
            @Override
            public void onModelLoaded(final PathModel model, JSONObject jsonObj) throws FileNotFoundException {
                //保存地址信息
                pathModel = model;

                if (null != listener) {
                    listener.onPathReady();
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.error("HCDebug", "OssUtil======getPathModelInBack----" + error);
                if (null != listener) {
                    listener.onPathFailed(error);
                }
            }
        };

        getModelHelper.postRequest(getFilePathUrl, parameters);
    }

    /**
     * Callback for fetchPathModel; onPathReady may throw FileNotFoundException because it can
     * start the upload itself.
     */
    public interface OnGetPathSuccessListener {
        void onPathReady() throws FileNotFoundException;

        void onPathFailed(String error);
    }
}
