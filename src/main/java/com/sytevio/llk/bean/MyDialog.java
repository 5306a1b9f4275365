/*
 * A Dialog whose only addition is a constructor passing the theme through.
 */
package com.sytevio.llk.bean;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用自定义主题的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
