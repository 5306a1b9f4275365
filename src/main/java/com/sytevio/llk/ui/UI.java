/*
 * Abstract base for a game screen, holding the activity, scene, texture atlas and regions that
 * subclasses fill in through loadResources, use in initScene and free in releaseRes, in that
 * order.
 */
package com.sytevio.llk.ui;

import com.sytevio.hfllk.MainActivity;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public abstract class UI {

	public MainActivity mainActivity; // 上下文
	public Scene scene;
	/**
	 * Public so subclasses such as MenuUI can create, read and null these directly.
	 */
	public BitmapTextureAtlas bgTexture;
	public ITextureRegion bgTextrueRegion;
	public TiledTextureRegion backTextureRegion;

	/**
	 * 加载纹理图片资源，字体资源声音资源等
	 */
	public abstract void loadResources();

	/**
	 * 把资源初始化到scene中，纹理与scene绑定
	 * 
	 * @param scene
	 */
	public abstract void initScene(Scene scene);

	/**
	 * 纹理资源释放，字体资源释放声音资源释放等
	 */
	public abstract void releaseRes();


}
