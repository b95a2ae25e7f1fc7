/*
 * Wraps common Intent launches and a reflection-based round trip that flattens an AbsModel into
 * extras and rebuilds it. putModelExtras stores the class name under "className", plus each getter
 * result keyed by the method name minus its "get" or "is" prefix. getModelFromIntent reads
 * "className", builds the object through its public no-argument constructor, and gives each setter
 * the extra keyed by its name minus "set". A getX/setX pair therefore round-trips through key "X".
 * Only String, char, boolean, int, float, long and double values are carried.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrelin.frame.models.AbsModel;

import java.io.File;
import java.lang.reflect.Method;

/**
*
* @Title: IntentUtil.java
* @Package com.renrelin.frame.utils
* @Description: Intent工具类
 */
public class IntentUtil {
	private static final String logTag = "IntentUtil";

    /**
     * 安装apk文件
     * @param context
     * @param file 安装包文件
     */
    public static void installApk(Context context, File file)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.debug("HCDebug", "---Util----file="+file);
        LogUtil.debug("HCDebug", "---Util----uri="+Uri.fromFile(file));
        i.setDataAndType(Uri.fromFile(file),
            "application/vnd.android.package-archive");
        context.startActivity(i);
    };
    
    /**
     * 卸载apk
     * @param context
     * @param packageName
     */
    public static void uninstallApp(Context context, String packageName){
    	// The "package:" scheme names the app that ACTION_DELETE should remove.
    	Uri uri = Uri.parse("package:" + packageName);
    	context.startActivity(new Intent(Intent.ACTION_DELETE, uri));    
    }

    /**
     * 将AbsModel类的属性全部put到Intent中
     * @param intent 要存放的Intent
     * @param absModel 要存放的数据model
    */
    public static void putModelExtras(Intent intent, AbsModel absModel) {
        try {
            @SuppressWarnings("rawtypes")
            //获取当前Model的Class对象
            Class modelClass = absModel.getClass();
            //获取modelClass中所有public方法
            Method[] method = modelClass.getMethods();
            //将类名放入Intent中
            intent.putExtra("className", modelClass.getName());
            //遍历所有public方法
            for (Method m : method) {
                //方法名
                String methodName = m.getName();
                // indexOf matches "get" or "is" anywhere in the name, not just at the start.
                // getClass passes this test but returns Class, which no branch below stores.
                if (methodName.indexOf("get") == -1 && methodName.indexOf("is") == -1) {
                    continue;
                }

                //返回类型
                @SuppressWarnings("rawtypes")
                Class returnType = m.getReturnType();
                //Object返回值
                Object args = null;
                //key名
                String intentKey = methodName.substring(3, methodName.length());
                if (methodName.indexOf("is") != -1) {
                    intentKey = methodName.substring(2, methodName.length());
                }
                //当前属性值
                args = m.invoke(absModel);

                // Return types are compared by Class identity, so wrapper types such as Integer
                // match no branch and are skipped.
                if (returnType == java.lang.String.class) {
                    intent.putExtra(intentKey, (String)args);
                } else if (returnType == char.class) {
                    intent.putExtra(intentKey, (char)(Character)args);
                } else if (returnType == boolean.class) {
                    intent.putExtra(intentKey, (boolean)(Boolean)args);
                } else if (returnType == int.class) {
                    intent.putExtra(intentKey, (int)(Integer)args);
                } else if (returnType == float.class) {
                    intent.putExtra(intentKey, (float)(Float)args);
                } else if (returnType == long.class) {
                    intent.putExtra(intentKey, (long)(Long)args);
                } else if (returnType == double.class) {
                    intent.putExtra(intentKey, (double)(Double)args);
                }
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.getMessage());
        }
    }

    /**
     * 将Intent中的数据转换成和存放时一样的Model
     * @param intent 要取出的Intent
    */
    public static AbsModel getModelFromIntent(Intent intent) {
        AbsModel absModel = null;
        try {
            //通过Intent中类名还原对应的model类
            absModel = (AbsModel)Class.forName(intent.getStringExtra("className")).getConstructor().newInstance();
            //获得当前Model中所有的方法
            Method[] method = absModel.getClass().getMethods();

            for (Method m : method) {
                //当前方法名称
                String methodName = m.getName();
                //方法名中无set则不予处理
                if (methodName.indexOf("set") == -1) {
                    continue;
                }
                //当前方法的参数类型
                Class<?>[] parameterTypes = m.getParameterTypes();
                Class<?> parameterType = parameterTypes[0];
                //获得需从Intent中取的key名
                String intentKey = methodName.substring(3, methodName.length());
                Object args = null;
                //根据Model参数类型不同处理
                if (parameterType == String.class) {
                    // A missing extra gives null for String; the branches below default to ' ',
                    // false or 0.
                    args = intent.getStringExtra(intentKey);
                } else if (parameterType == char.class) {
                    args = intent.getCharExtra(intentKey, ' ');
                } else if (parameterType == boolean.class) {
                    args = intent.getBooleanExtra(intentKey, false);
                } else if (parameterType == int.class) {
                    args = intent.getIntExtra(intentKey, 0);
                } else if (parameterType == float.class) {
                    args = intent.getFloatExtra(intentKey, 0);
                } else if (parameterType == long.class) {
                    args = intent.getLongExtra(intentKey, 0);
                } else if (parameterType == double.class) {
                    args = intent.getDoubleExtra(intentKey, 0);
                }
                //调用set方法
                m.invoke(absModel, args);
            }

        } catch (Exception e) {
            LogUtil.error(logTag, e.getMessage());
        }

        return absModel;
    }

    public static void startActivityOf(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }
    
    public static void startActivityWithPoints(Context context, Class<?> cls, boolean isUserPoint, int points, boolean isForbiddenJump) {
    	// When isForbiddenJump is true, nothing is launched.
    	if (isForbiddenJump) {
    		return;
    	}
    	Intent intent = new Intent(context, cls);
    	// The started activity reads these values under the keys "isUserPoint" and "pointNum".
    	intent.putExtra("isUserPoint", isUserPoint);
    	intent.putExtra("pointNum", points);
    	context.startActivity(intent);
	}

    /**
     * Same as startActivityOf.
     */
    public static void start(Context context, Class<?> cls) {
        startActivityOf(context, cls);
    }
}
