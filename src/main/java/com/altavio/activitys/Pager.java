/*
 * Holds a parsed reply whose data map starts empty and which setData replaces as a whole.
 */
package com.altavio.activitys;

import java.util.HashMap;
import java.util.Map;

/**
 * fastjson 解析的应答: data 里按键放 error / activity / comment
 */
public class Pager {

    private Map<String, Object> data = new HashMap<String, Object>();

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
