// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

public interface IEntity {
	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);

	float getRotation();
	void setRotation(float pRotation);
	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	void setScale(float pScaleX, float pScaleY);
	float getAlpha();
	void setAlpha(float pAlpha);

	boolean isVisible();
	void setVisible(boolean pVisible);
	boolean isIgnoreUpdate();
	void setIgnoreUpdate(boolean pIgnoreUpdate);
	int getTag();
	void setTag(int pTag);
	int getZIndex();
	void setZIndex(int pZIndex);

	IEntity getParent();
	void setParent(IEntity pParent);
	boolean hasParent();
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	boolean detachSelf();
	void detachChildren();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	IEntity getChildByTag(int pTag);
	void sortChildren();

	void registerEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	void clearEntityModifiers();
	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	void clearUpdateHandlers();

	void onUpdate(float pSecondsElapsed);
	void onDraw(GLState pGLState, Camera pCamera);
	void dispose();
}
