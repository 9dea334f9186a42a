/*
 * Abstract RelativeLayout that reads its titles text and drawIds resource once in the constructor
 * from styled attributes. Subclasses read them through the getters and build their content in
 * initView, which nothing here calls.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jh.common.test.R;

/**
 * 设置页中的一行：标题与图标取自布局属性titles、drawIds；子类在initView中生成内容
 */
public abstract class CommonView extends RelativeLayout {

	private Context context;
	private CharSequence titles;
	private int drawIds;

	public CommonView(Context context) {
		this(context, null);
	}

	public CommonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// attrs is null for the code-only constructor, and both values then take their defaults: a
		// null title and id 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonView);
		titles = a.getText(R.styleable.CommonView_titles);
		drawIds = a.getResourceId(R.styleable.CommonView_drawIds, 0);
		// Recycled right away because the values have already been copied out.
		a.recycle();
	}

	public abstract void initView();

	public Context getContexts() {
		return context;
	}

	public CharSequence getTitles() {
		return titles;
	}

	public int getDrawIds() {
		return drawIds;
	}
}
