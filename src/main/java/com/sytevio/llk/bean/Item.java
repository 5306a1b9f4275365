package com.sytevio.llk.bean;

import android.graphics.Point;

import org.andengine.entity.sprite.Sprite;

/**
 * Bundles a sprite with state values; setIconPosition moves the sprite to the point and skips a
 * null sprite.
 */
public class Item {

	public Sprite iconSprite;
	public boolean isClearing;
	public int flag;//标记
	public int props;//保存道具属性

	public void setIconPosition(Point point) {
		if (iconSprite != null) {
			iconSprite.setPosition(point.x, point.y);
		}
	}

}
