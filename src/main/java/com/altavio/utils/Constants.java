/*
 * Shared option lists and resource ids for the app's pickers and labels. Several names are aliases
 * of the same arrays: SUBTITLES and APPOINT_SUBJECTS are SLOGANS itself, and their icon arrays are
 * THEME_ICONS. Writing an element through one name therefore changes it for all of them.
 */
package com.altavio.utils;

import com.altavio.R;

/**
 * 应用里共用的选项与图标
 */
public class Constants {

	/** 约会/路线主题: 前一半乘客用, 后一半车主用 */
	public static final String[] SLOGANS = {"上班拼车", "下班回家", "周末出游", "送站接机", "一起吃饭",
			"顺路捎带", "上班带人", "下班带人", "自驾同游", "长途同行"};

	/** 与 SLOGANS 一一对应的主题图标 */
	public static final int[] THEME_ICONS = {R.drawable.theme_icon_1, R.drawable.theme_icon_2,
			R.drawable.theme_icon_3, R.drawable.theme_icon_4, R.drawable.theme_icon_5,
			R.drawable.theme_icon_21, R.drawable.theme_icon_22, R.drawable.theme_icon_23,
			R.drawable.theme_icon_24, R.drawable.theme_icon_6};

	public static final String[] SUBTITLES = SLOGANS;
	public static final int[] SUBTITLE_ICONS = THEME_ICONS;

	/**
	 * The same arrays again, so an index into APPOINT_SUBJECTS picks the matching entry of
	 * APPOINT_SUBJECT_ICONS.
	 */
	public static final String[] APPOINT_SUBJECTS = SLOGANS;
	public static final int[] APPOINT_SUBJECT_ICONS = THEME_ICONS;

	/** 车辆认证状态图标: 0 未认证, 1 审核中, 2 失败, 3 通过 */
	public static final int[] AUTH_ICONS = {R.drawable.m_icon_unpass, R.drawable.icon_prompt,
			R.drawable.rz_icon_failed, R.drawable.rz_icon_pass};

	/**
	 * Indexed by days from today: 0 is today, 1 tomorrow and 2 the day after.
	 */
	public static final String[] DAY_LABELS = {"今天", "明天", "后天"};

	/** 周一起 */
	public static final String[] WEEKDAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	/**
	 * Parallel to LABEL_COLORS: one index gives both the background and the text colour of a
	 * label, with three kinds in all.
	 */
	public static final int[] LABEL_BACKGROUNDS = {R.color.label_interest_background,
			R.color.label_music_background, R.color.label_food_background};
	public static final int[] LABEL_COLORS = {R.color.label_interest, R.color.label_music, R.color.label_food};

	/** 情感状态, 编号从 1 起 */
	public static final String[] MARITAL_STATUSES = {"单身", "非单身", "已婚", "保密"};

	/** 职业, 编号从 1 起 */
	public static final String[] OCCUPATIONS = {"计算机/互联网/通信", "商业/服务/个体经营",
			"金融/银行/投资/保险", "生产/工艺/制造", "文化/广告/传媒", "娱乐/艺术/表演", "医疗/护理/制药",
			"公务员/事业单位", "律师/法务", "教育/培训", "学生"};

	/** 星座, 编号从 1 起 */
	public static final String[] ZODIAC_SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

	public static final String[] REPORT_REASONS = {"骚扰", "色情", "广告", "虚假信息"};

	/** 留言快捷短语 */
	public static final String[] TRAVEL_NOTES = {"准时出发", "不吸烟", "有行李", "可带宠物", "请提前联系",
			"顺路即可"};
}
