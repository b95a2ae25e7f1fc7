/*
 * Builds a bottom tab bar of equal-width items, each an icon over optional text with a hidden
 * badge image, with line views between items. setItems creates the views and reads the line
 * resource and normal text color at that moment. selectTab swaps icons, text colors and background
 * between the old and new index and then notifies the listener. Tapping an item parses the index
 * from its view tag and calls selectTab with a false flag. The getters find views by position and
 * rely on item i sitting at child 2*i.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;

import java.util.ArrayList;

/**
 * 有标签的底部tabBar
 * 
 */
public class TabBar extends LinearLayout implements View.OnClickListener {
	/**
	 * 上下文
	 */
	private Context context = null;
	/**
	 * 当前选中项index
	 */
	private int selectIndex = -1;

	/**
	 * 点击项listener
	 */
	private OnClickTabBarListener listener = null;
	/**
	 * 子项容器布局
	 */
	private LayoutParams itemLayoutParams = null;

	/**
	 * 选中时图标资源
	 */
	private int[] selectedImageResids = null;

	/**
	 * 未选中时图标资源
	 */
	private int[] normalImageResids = null;

	/**
	 * 选中时文字颜色
	 */
	private int selectTextColor = 0;

	/**
	 * 未选中时文字颜色
	 */
	private int normalTextColor = 0;
	/**
	 * 项目之间分隔线资源
	 */
	private int lineResid = 0;

	/**
	 * 项目选择状态背景资源
	 */
	private int itemSelectBackgroundResid = 0;
	/**
	 * 新信息提示图标
	 */
	private ArrayList<ImageView> promptViews = null;
	/**
	 * 上次选择 index
	 */
	private int lastIndex = 0;

	public TabBar(Context context) {
		super(context);
		this.context = context;
		// Both constructors run initView, so the shared item layout params and the badge list
		// exist before setItems is called.
		this.initView();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	/**
	 * 获取上次选择 index
	 * 
	 * @Title: TabBar.getLastIndex
	 * @return int 返回值
	 */
	public int getLastIndex() {
		// Holds the selection before the current one, with the initial -1 mapped to 0; for
		// example, selecting 2 then 1 leaves lastIndex at 2.
		return lastIndex;
	}

	private void initView() {
		this.setGravity(Gravity.CENTER);
		// Every item container shares this one LayoutParams object; width FILL_PARENT with weight
		// 1 makes the items split the bar's width equally.
		this.itemLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.itemLayoutParams.weight = 1;
		promptViews = new ArrayList<ImageView>();
	}

	/**
	 * 添加项目容器布局
	 * 
	 * @Title: TabBar.setItems
	 * @param normalImageResids
	 *            未选中时 图标资源
	 * @param selectedImageResids
	 *            选中时 图标资源
	 * @param texts
	 *            项目文字
	 * @return void 返回值
	 */
	public void setItems(int[] normalImageResids, int[] selectedImageResids, String[] texts) {
		LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 图标
		this.normalImageResids = normalImageResids;

		this.selectedImageResids = selectedImageResids;

		int sumCount;

		// The item count is the larger of the icon and text counts; with 4 icons and 3 texts, 4
		// items are built and the fourth gets empty text.
		if (normalImageResids.length > texts.length) {
			sumCount = normalImageResids.length;
		} else {
			sumCount = texts.length;
		}

		for (int i = 0; i < sumCount; i++) {
			// 设置项目容器布局
			FrameLayout itemContainer = new FrameLayout(context);
			itemContainer.setTag(i + "");
			itemContainer.setLayoutParams(itemLayoutParams);
			itemContainer.setForegroundGravity(Gravity.CENTER);
			this.addView(itemContainer);

			// 设置每项 图标和文字布局
			LinearLayout item = new LinearLayout(context);
			// The tag is the index as a string; onClick parses it back, because this inner layout
			// is the view that receives clicks.
			item.setTag(i + "");
			item.setGravity(Gravity.CENTER);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setOnClickListener(this);

			FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			itemLayoutParams.gravity = Gravity.CENTER;
			// These local FrameLayout params are separate from the shared field of the same name;
			// the 6-pixel top margin moves the icon and text down inside the container.
			itemLayoutParams.setMargins(0, 6, 0, 0);
			itemContainer.addView(item, itemLayoutParams);

			// 添加图标
			ImageView icon = new ImageView(context);
			icon.setLayoutParams(iconLayoutParams);
			icon.setAdjustViewBounds(true);
			if (this.normalImageResids.length > i) {
				icon.setImageResource(this.normalImageResids[i]);
			} else {
				// Without an icon the empty ImageView is still added, so the text stays at child 1
				// where getTextView looks for it; the content is then bottom-aligned.
				item.setGravity(Gravity.BOTTOM);
			}
			item.addView(icon);

			// 添加文字
			if (texts.length > 0) {
				TextView textView = new TextView(context);
				textView.setLayoutParams(iconLayoutParams);
				textView.setGravity(Gravity.CENTER);
				if (texts.length > i) {
					textView.setText(texts[i]);
				} else {
					textView.setText("");
				}
				// normalTextColor is read here, so setNormalTextColor must be called before
				// setItems to affect the first display; 0 keeps the TextView default.
				if (normalTextColor != 0) {
					textView.setTextColor(normalTextColor);
				}
				item.addView(textView);
			}

			FrameLayout.LayoutParams iconPromptParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			iconPromptParams.gravity = Gravity.CENTER_HORIZONTAL;
			// The badge is centred horizontally and shifted by the negative right margin; it
			// starts GONE, and its position in promptViews equals the item index.
			iconPromptParams.rightMargin = -30;

			ImageView iconPrompt = new ImageView(context);
			iconPrompt.setImageResource(R.drawable.icon_prompt);
			iconPrompt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			iconPrompt.setVisibility(View.GONE);
			itemContainer.addView(iconPrompt, iconPromptParams);
			promptViews.add(iconPrompt);

			// Separators follow every item but the last, so the getters' index * 2 mapping holds
			// for every item.
			if (i < (sumCount - 1)) {
				// 添加线
				ImageView line = new ImageView(context);
				line.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
				// lineResid is also read only while building, so setLineResid must come first;
				// with 0 the separator gets no background.
				if (lineResid != 0) {
					line.setBackgroundResource(lineResid);
				}
				this.addView(line);
			}
		}
	}

	public void setLineResid(int lineResid) {
		this.lineResid = lineResid;
	}

	/**
	 * Read on each selectTab call, so it can change between selections.
	 */
	public void setItemSelectBackgroundResid(int itemSelectBackgroundResid) {
		this.itemSelectBackgroundResid = itemSelectBackgroundResid;
	}

	public void setNormalTextColor(int normalTextColor) {
		this.normalTextColor = normalTextColor;
	}

	public void setSelectTextColor(int selectTextColor) {
		this.selectTextColor = selectTextColor;
	}

	/**
	 * 获取图标View
	 * 
	 * @Title: TabBar.getIconView
	 * @param index
	 *            位置
	 * @return ImageView 返回值
	 */
	public ImageView getIconView(int index) {
		// Item i's container is child 2*i. Inside it, child 0 is the item layout, and that
		// layout's child 0 is the icon.
		return (ImageView) ((LinearLayout) ((FrameLayout) this.getChildAt(index * 2)).getChildAt(0))
				.getChildAt(0);
	}

	/**
	 * 获取文本
	 * 
	 * @Title: TabBar.getTextView
	 * @param index
	 *            第几个TabItem
	 * @return TextView 返回值
	 */
	public TextView getTextView(int index) {
		// Child 1 of the item layout is the text, or null when setItems got an empty texts array.
		return (TextView) ((LinearLayout) ((FrameLayout) this.getChildAt(index * 2)).getChildAt(0))
				.getChildAt(1);
	}

	/**
	 * 获取项布局
	 * 
	 * @Title: TabBar.getItemLayout
	 * @param index
	 *            第几项
	 * @return LinearLayout 返回值
	 */
	public LinearLayout getItemLayout(int index) {
		return (LinearLayout) ((FrameLayout) this.getChildAt(index * 2)).getChildAt(0);
	}

	/**
	 * 设置提示
	 * 
	 * @Title: TabBar.setPromptVisibility
	 * @param index
	 * @param visibility
	 *            void 返回值
	 */
	public void setPromptVisibility(int index, int visibility) {
		// The index must be below the item count, or the ArrayList throws
		// IndexOutOfBoundsException; visibility takes View.VISIBLE, INVISIBLE or GONE.
		ImageView iconPrompt = promptViews.get(index);
		iconPrompt.setVisibility(visibility);
	}

	/**
	 * 选择项目
	 * 
	 * @Title: TabBar.selectTab
	 * @param index
	 * @param isExecListener 传给listener的标志
	 * @return void 返回值
	 */
	public void selectTab(int index, boolean isExecListener) {
		// Before setItems there are no selected icons, so the call does nothing and selectIndex
		// stays unchanged.
		if (selectedImageResids == null) {
			return;
		}
		// 更换前一图标和字体颜色
		if (selectIndex >= 0 && selectIndex < selectedImageResids.length) {
			getChildAt(2 * selectIndex).setBackgroundColor(Color.TRANSPARENT);
			if (normalImageResids != null && normalImageResids.length > selectIndex) {
				getIconView(selectIndex).setImageResource(normalImageResids[selectIndex]);
				TextView lastTextView = getTextView(selectIndex);
				if (lastTextView != null) {
					if (normalTextColor != 0) {
						lastTextView.setTextColor(normalTextColor);
					} else {
						// With no normal color set, the default color list is taken from a newly
						// created TextView.
						lastTextView.setTextColor(new TextView(context).getTextColors());
					}
				}
			}
		}

		// 更换之后的图标和字体颜色
		if (!(index < 0 || index >= selectedImageResids.length)) {

			// Only indexes inside selectedImageResids get the selected icon, selectTextColor
			// (applied even when 0) and itemSelectBackgroundResid as the container background.
			if (selectedImageResids != null && selectedImageResids.length > index) {
				getIconView(index).setImageResource(selectedImageResids[index]);
				TextView textView = getTextView(index);
				if (textView != null) {
					textView.setTextColor(selectTextColor);
				}
				((FrameLayout) this.getChildAt(2 * index)).setBackgroundResource(itemSelectBackgroundResid);
			}
		}

		// lastIndex and selectIndex update even for an out-of-range index, so the listener
		// receives that index while the visuals stay unchanged.
		lastIndex = selectIndex == -1 ? 0 : selectIndex;
		this.selectIndex = index;
		if (listener != null) {
			// The listener gets the new item's container, the new index and the caller's flag.
			listener.onClick(this.getChildAt(2 * selectIndex), selectIndex, isExecListener);
		}
	}

	public int getSelectIndex() {
		LogUtil.debug("HCDebug_touch", "---TabBar---getSelectInde()--selectIndex="+selectIndex);
		return selectIndex;
	}

	/**
	 * 设置点击事件监听
	 * 
	 * @Title: TabBar.setOnClickTabBarListener
	 * @param listener
	 * @return void 返回值
	 */
	public void setOnClickTabBarListener(OnClickTabBarListener listener) {
		this.listener = listener;
	}

	/**
	 * 点击监听
	 */
	public interface OnClickTabBarListener {
		/**
		 * isNeedExecListener carries selectTab's isExecListener argument; it is false for taps
		 * that arrive through onClick.
		 */
		public void onClick(View view, int index, boolean isNeedExecListener);
	}

	@Override
	public void onClick(View v) {
		int index = StringUtil.parseIntSafe((String) v.getTag());
		this.selectTab(index, false);
	}
}
