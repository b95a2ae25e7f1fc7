/*
 * Base for serializable models filled from JSON: each top-level key is mapped by reflection to a
 * public setter that takes a String, and the JSON text is kept in jsonContent.
 */
package com.renrelin.frame.models;

import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据描述类的基类
 */
public abstract class AbsModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	/**
	 * json内容
	 */
	private String jsonContent;

	/**
	 * 将json转换成相应的model
	 * 
	 * @param json
	 *            字符串
	 */
	public void setDatas(String json) {
		// Invalid JSON is only logged; the fields and jsonContent then stay as they were.
		try {
			this.initData(new JSONObject(json));
			// Set after initData, so a JSON key named jsonContent is overwritten by the full text.
			this.setJsonContent(json);
		} catch (JSONException e) {
			LogUtil.error(this.getClass().getName(), e.getMessage());
		}
	}

	/**
	 * 将json转换成相应的model
	 * 
	 * @param json
	 *            对象
	 */
	public void setDatas(JSONObject json) {
		this.initData(json);
		// Stores the object's toString form rather than any text the caller parsed it from.
		this.setJsonContent(json.toString());
	}

	/**
	 * 初始化数据：按json的键调用对应的String setter
	 * 
	 * @param json
	 */
	private void initData(JSONObject json) {
		Class<?> cls = this.getClass();

		Iterator<String> i = json.keys();
		while (i.hasNext()) {
			String name = i.next();
			if (name != null && !name.trim().equals("")) {
				// A key such as userName maps to setUserName(String); every value goes through
				// String.valueOf, so 5 arrives as "5".
				String methodName = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
				try {
					cls.getMethod(methodName, new Class<?>[] { String.class }).invoke(this,
							new Object[] { String.valueOf(json.get(name)) });
				} catch (Exception e) {
					String tag = getClass().getName();
					// Keys without a matching setter are skipped silently; other reflection
					// failures are logged at debug level.
					if (!(e instanceof NoSuchMethodException)) {
						LogUtil.debug(tag, e.getMessage());
					}
				}
			} else {
				LogUtil.debug(cls.getName(), "不合法对象:" + name);
			}
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	public String getJsonContent() {
		return jsonContent;
	}
}
