/*
 * Real-name verification state: the holder's name and an integer status parsed from text.
 */
package com.altavio.models.wallet;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * 实名认证: status 1 已认证, -1 失败, 其他 审核中
 */
public class IDCardModel extends AbsModel {

	/**
	 * Defaults to an empty string rather than null until setName runs.
	 */
	public String name = "";
	public int status;

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = StringUtil.parseIntSafe(status);
	}

}
