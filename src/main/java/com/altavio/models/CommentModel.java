/*
 * Activity comment type whose only addition is a helper that parses a comment list from a response
 * object.
 */
package com.altavio.models;

import com.altavio.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会评论: ActivityCommentModel 的列表解析
 */
public class CommentModel extends ActivityCommentModel {

    private static final long serialVersionUID = 1L;

    /** 解析评论列表 (键 list), 没有时为空列表 */
    public static List<CommentModel> parseData(JSONObject json) {
        try {
            // Parsing is delegated to JSONUtil with the "list" key, and a JSONException is logged
            // and turned into an empty list instead of reaching the caller.
            return JSONUtil.parseModelList(json, CommentModel.class, "list");
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<CommentModel>();
        }
    }
}
