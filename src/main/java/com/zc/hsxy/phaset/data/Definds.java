/*
 * Translates server-supplied string codes and integer type codes into enum values, localized
 * labels, badge colors and drawable ids. Four static maps, filled once when the class is
 * initialized, back the four enum lookup methods. Each lookup returns its UnKnown constant for
 * null, empty or unmapped input. The three owner-type helpers (name, color, drawable) share one
 * switch shape over ownerType 2, 3, 5 and 9, and refine type 5 through
 * DefineHandler.getNativeType(nativecode) when it yields Type_TYBS. Within this class the maps are
 * only read after initialization.
 */
package com.zc.hsxy.phaset.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;

import com.model.DefineHandler;
import com.util.Utils;
import com.zc.hsxy.R;

import java.util.HashMap;

/**
 * 常用类型定义
 */
public class Definds {
	
	/**
	 * 通道类型映射
	 */
	final static HashMap<String, ChannelEnum> mChannelTypeMap = new HashMap<String, ChannelEnum>() {

		// Each map is an anonymous HashMap subclass, and HashMap is Serializable, so the subclass
		// declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;

		{
			// The instance initializer fills the map once when the anonymous subclass is
			// constructed. Keys are compared exactly and case-sensitively against the strings
			// passed to getChannelEnumType.
			put("channel_1", ChannelEnum.ChannelType_1);
			put("channel_2", ChannelEnum.ChannelType_2);
			put("channel_3", ChannelEnum.ChannelType_3);
			put("channel_4", ChannelEnum.ChannelType_4);
			put("channel_5", ChannelEnum.ChannelType_5);
		}
	};

	/**
	 * 栏目类型映射
	 */
	final static HashMap<String, ColumnEnum> mColumnTypeMap = new HashMap<String, ColumnEnum>() {

		private static final long serialVersionUID = 1L;

		{
			put("ColumnCode_headline", ColumnEnum.ColumnType_Headline); // 头条
			put("ColumnCode_news", ColumnEnum.ColumnType_News); // 新闻
			put("ColumnCode_notice", ColumnEnum.ColumnType_Notice); // 公告
			put("ColumnCode_original", ColumnEnum.ColumnType_Original); // 原创
			put("ColumnCode_vote", ColumnEnum.ColumnType_Vote); // 投票
			put("ColumnCode_survey", ColumnEnum.ColumnType_Survey); // 问卷
			
			//和商栏目
			put("ColumnCode_huashang", ColumnEnum.ColumnType_Huashang); // 华商责任
			put("ColumnCode_xiaoyou", ColumnEnum.ColumnType_Xiaoyou); // 华商校友
			
			// 公共服务
			put("ColumnCode_hall", ColumnEnum.ColumnCode_hall); // 华商大厅
			put("ColumnCode_serve", ColumnEnum.ColumnCode_serve); // 华商服务
			put("ColumnCode_work", ColumnEnum.ColumnCode_work); // 华商工作
			
			// 学生活动
			put("ColumnCode_enrol", ColumnEnum.ColumnCode_enrol); // 活动
			put("ColumnCode_video", ColumnEnum.ColumnCode_video);
			
			// 毕业生活动
			put("ColumnCode_graduate", ColumnEnum.ColumnCode_graduate); // 毕业生活动
			put("ColumnCode_jiuye", ColumnEnum.ColumnCode_jiuye); // 毕业生就业
			put("ColumnCode_chuangye", ColumnEnum.ColumnCode_chuangye); // 毕业生创业
			put("ColumnCode_huashangjie", ColumnEnum.ColumnCode_huashangjie); // 毕业生华商节
			
			// 智乐购
			put("ColumnCode_store", ColumnEnum.ColumnCode_store); // 智乐购
			put("ColumnCode_groupbuy", ColumnEnum.ColumnCode_groupbuy); // 团购
			
			// 集市
			put("ColumnCode_casual", ColumnEnum.ColumnCode_casual); // 闲置
			// This key shares the "activity" suffix with MenuCode_activity, but the two maps are
			// separate lookups, so the entries never collide.
			put("ColumnCode_activity", ColumnEnum.ColumnCode_activity); // 活动
			
			// 社区
			put("ColumnCode_community", ColumnEnum.ColumnCode_community); // 社区
			put("ColumnCode_plate", ColumnEnum.ColumnCode_plate); // 论坛
			put("ColumnCode_trip", ColumnEnum.ColumnCode_trip); // 乐驿站
		}
	};

	/**
	 * 菜单类型映射
	 */
	final static HashMap<String, MenuCodeEnum> mMenuCodeTypeMap = new HashMap<String, MenuCodeEnum>() {

		private static final long serialVersionUID = 1L;

		{
			put("MenuCode_campus", MenuCodeEnum.MenuCodeType_Campus); // 校园
			put("MenuCode_profession", MenuCodeEnum.MenuCodeType_Profession); // 行业
			put("MenuCode_traffic", MenuCodeEnum.MenuCodeType_Traffic); // 交通
			put("MenuCode_figure", MenuCodeEnum.MenuCodeType_Figure); // 人物
			put("MenuCode_activity", MenuCodeEnum.MenuCodeType_Activity); // 活动
			put("MenuCode_donate", MenuCodeEnum.MenuCodeType_Donate); // 公益
			put("MenuCode_trace", MenuCodeEnum.MenuCodeType_Trace); // 痕迹
		}
	};

	/**
	 * 风格类型映射
	 */
	final static HashMap<String, StyleCodeEnum> mStyleCodeTypeMap = new HashMap<String, StyleCodeEnum>() {

		private static final long serialVersionUID = 1L;

		{
			// Keys are decimal strings, so "01" or " 1" is not matched and yields
			// StyleCodeType_UnKnown. The same holds for every code not listed here, such as "5".
			put("1", StyleCodeEnum.StyleCodeType_1); // 幻灯片
			put("2", StyleCodeEnum.StyleCodeType_2); // 图文内容
			put("3", StyleCodeEnum.StyleCodeType_3); // 长图分享
			put("4", StyleCodeEnum.StyleCodeType_4); // 公告
			put("9", StyleCodeEnum.StyleCodeType_9); // 链接
			put("17", StyleCodeEnum.StyleCodeType_17); // 集团内置
			put("20", StyleCodeEnum.StyleCodeType_20); // 视频直播
		}
	};

	// 获取名称
	public static String getResourceName(final Context context,
			final int dataType) {

		// Only data types 3, 4, 5, 9, 19, 22 and 23 have labels. Any other value returns an empty
		// string rather than null, so callers can test isEmpty.
		switch (dataType) {
		case 3:
			return context.getResources().getString(R.string.search_type_name_3);

		case 4:
			return context.getResources().getString(R.string.search_type_name_4);

		case 5:
			return context.getResources().getString(R.string.search_type_name_5);

		case 9:
			return context.getResources().getString(R.string.search_type_name_9);

		case 19:
			return context.getResources().getString(R.string.search_type_name_19);
			
		case 22:
			return context.getResources().getString(R.string.search_type_name_22);

		case 23:
			return context.getResources().getString(R.string.search_type_name_23);

		default:
			return "";
		}
	}

	// 常用资源名称
	public static String getSearchResourceName(final Context context,
			final int dataType) {

		// Same mapping as getResourceName except type 5, which reads search_type_name_5_19 here
		// instead of search_type_name_5.
		switch (dataType) {
		case 3:
			return context.getResources().getString(R.string.search_type_name_3);

		case 4:
			return context.getResources().getString(R.string.search_type_name_4);

		case 5:
			return context.getResources().getString(R.string.search_type_name_5_19);

		case 9:
			return context.getResources().getString(R.string.search_type_name_9);

		case 19:
			return context.getResources().getString(R.string.search_type_name_19);
			
		case 22:
			return context.getResources().getString(R.string.search_type_name_22);

		case 23:
			return context.getResources().getString(R.string.search_type_name_23);

		default:
			return "";
		}
	}

	// 资源徽章名称
	public static String getOwnerTypeName(final Context context,
			final int ownerType, final String nativecode) {
		// Stays empty for any ownerType outside 2, 3, 5 and 9.
		String value = "";
		switch (ownerType) {
		case 2:
			value = context.getResources().getString(R.string.type_shetuan);
			break;

		case 3:
			value = context.getResources().getString(R.string.type_activity);
			break;

		case 5:
			value = context.getResources().getString(R.string.type_service);
			// The generic service label is overwritten only when nativecode classifies as
			// Type_TYBS. For example, ownerType 5 with any other native type keeps type_service.
			switch (DefineHandler.getNativeType(nativecode)) {
			case Type_TYBS:
				value = context.getResources().getString(R.string.search_type_name_19_2);
				break;

			default:
				break;
			}
			break;

		case 9:
			value = context.getResources().getString(R.string.type_post);
			break;

		default:
			break;
		}
		return value;
	}

	// 资源徽章颜色
	public static int getOwnerTypeTextColor(final Context context,
			final int ownerType, final String nativecode) {
		// #bababa is the fallback for unlisted owner types. Type 2 and a type 5 with Type_TYBS
		// both end up as #ff576b.
		int color = Color.parseColor("#bababa");
		switch (ownerType) {
		case 2:
			color = Color.parseColor("#ff576b");
			break;

		case 3:
			color = Color.parseColor("#2abef5");
			break;

		case 5:
			color = Color.parseColor("#708ef0");
			switch (DefineHandler.getNativeType(nativecode)) {
			case Type_TYBS:
				color = Color.parseColor("#ff576b");
				break;

			default:
				break;
			}
			break;

		case 9:
			color = Color.parseColor("#31ab5c");
			break;

		default:
			break;
		}
		return color;
	}

	/** 设置视图及其所有子视图的显示状态 **/
	public static void setViewStatus(final ViewGroup viewGroup, final int show) {

		// 子视图
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			// Only the direct children of viewGroup are changed. Setting the group itself
			// afterwards controls whether the whole subtree is drawn; show is expected to be one
			// of the View visibility constants.
			final View view = viewGroup.getChildAt(i);
			view.setVisibility(show);
		}

		// 父视图
		viewGroup.setVisibility(show);
	}

	// 资源徽章
	public static int getOwnerResourceId(final int ownerType,
			final String nativecode) {

		// Unlisted owner types fall back to the same drawable as type 3.
		int id = R.drawable.icon_huodong_type;

		switch (ownerType) {
		case 2:
			id = R.drawable.icon_shetuan;
			break;

		case 3:
			id = R.drawable.icon_huodong_type;
			break;

		case 5:
			id = R.drawable.icon_fuwu;
			switch (DefineHandler.getNativeType(nativecode)) {
			case Type_TYBS:
				id = R.drawable.icon_banshi;
				break;

			default:
				break;
			}
			break;

		case 9:
			id = R.drawable.icon_huati;
			break;

		default:
			break;
		}
		return id;
	}

	// 获取消息文字
	public static SpannableStringBuilder getNotifySpannable(Context ctx, String msg) {

		// Precondition: msg must hold at least three characters, because both spans cover indexes
		// 0 to 3.
		SpannableStringBuilder style = new SpannableStringBuilder(msg);
		// The first three characters get a 16dp size converted to pixels. SPAN_EXCLUSIVE_INCLUSIVE
		// lets the size span grow over text later inserted at index 3, while the color span, being
		// exclusive at both ends, does not. For example, "ABCdef" styles only "ABC".
		style.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, Utils.dipToPixels(ctx, 16.0f), null, null), 0, 3,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 字号
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 红色

		return style;
	}

	// 频道类型枚举映射
	public static ChannelEnum getChannelEnumType(final String func) {
		// The null/empty check runs before the map is consulted, so a null key never reaches the
		// map.
		if (func == null || func.length() == 0) return ChannelEnum.ChannelType_UnKnown;
		if (mChannelTypeMap.containsKey(func)) return mChannelTypeMap.get(func);

		return ChannelEnum.ChannelType_UnKnown;
	}

	// 栏目类型枚举映射
	public static ColumnEnum getColumnEnumType(final String func) {
		// Unknown column codes, including those added on the server but missing from
		// mColumnTypeMap, fall through to ColumnType_UnKnown.
		if (func == null || func.length() == 0) return ColumnEnum.ColumnType_UnKnown;
		if (mColumnTypeMap.containsKey(func)) return mColumnTypeMap.get(func);

		return ColumnEnum.ColumnType_UnKnown;
	}

	// 主菜单类型枚举映射
	public static MenuCodeEnum getMenuCodeType(final String func) {
		if (func == null || func.length() == 0) return MenuCodeEnum.MenuCodeEnum_UnKnown;
		if (mMenuCodeTypeMap.containsKey(func)) return mMenuCodeTypeMap.get(func);

		return MenuCodeEnum.MenuCodeEnum_UnKnown;
	}

	// 风格类型枚举映射
	public static StyleCodeEnum getStyleCodeType(final String func) {
		// Style codes arrive as strings, so numeric style values must be converted to their
		// decimal string before calling.
		if (func == null || func.length() == 0) return StyleCodeEnum.StyleCodeType_UnKnown;
		if (mStyleCodeTypeMap.containsKey(func)) return mStyleCodeTypeMap.get(func);

		return StyleCodeEnum.StyleCodeType_UnKnown;
	}

}
