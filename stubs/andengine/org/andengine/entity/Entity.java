// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

/**
 * Position is the top-left corner in the parent's coordinates. Scale and rotation act about their
 * centres, which default to the middle of the entity. Lists are copy-on-write, so callbacks may
 * attach, detach, register or clear while a frame walks them.
 */
public class Entity implements IEntity {
	private static final int TAG_INVALID = Integer.MIN_VALUE;

	protected float mX, mY, mWidth, mHeight;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true, mIgnoreUpdate;
	private int mTag = TAG_INVALID, mZIndex;

	private IEntity mParent;
	private final List<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this(pX, pY, 0, 0);
	}

	protected Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		mX = pX;
		mY = pY;
		setSize(pWidth, pHeight);
	}

	/** A new size moves the scale and rotation centres back to the middle. */
	protected void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		mScaleCenterX = mRotationCenterX = pWidth / 2;
		mScaleCenterY = mRotationCenterY = pHeight / 2;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public void setX(final float pX) { mX = pX; }
	public void setY(final float pY) { mY = pY; }

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }

	public void setHeight(final float pHeight) {
		setSize(mWidth, pHeight);
	}

	public float getRotation() { return mRotation; }
	public void setRotation(final float pRotation) { mRotation = pRotation; }

	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setScaleX(final float pScaleX) { mScaleX = pScaleX; }

	public void setScale(final float pScale) {
		setScale(pScale, pScale);
	}

	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	/** In the entity's own unscaled coordinates, e.g. (0, h/2) pins the left edge. */
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	public float getAlpha() { return mAlpha; }
	public void setAlpha(final float pAlpha) { mAlpha = pAlpha; }

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setBlendFunction(final int pSourceFactor, final int pDestinationFactor) {
		// Blending only matters when pixels are drawn.
	}

	public boolean isVisible() { return mVisible; }
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }
	public boolean isIgnoreUpdate() { return mIgnoreUpdate; }
	public void setIgnoreUpdate(final boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }
	public int getTag() { return mTag; }
	public void setTag(final int pTag) { mTag = pTag; }
	public int getZIndex() { return mZIndex; }
	public void setZIndex(final int pZIndex) { mZIndex = pZIndex; }

	public IEntity getParent() { return mParent; }
	public void setParent(final IEntity pParent) { mParent = pParent; }
	public boolean hasParent() { return mParent != null; }

	public void attachChild(final IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		if (mChildren.remove(pEntity)) {
			pEntity.setParent(null);
			return true;
		}
		return false;
	}

	public boolean detachSelf() {
		final IEntity parent = mParent;
		return parent != null && parent.detachChild(this);
	}

	public void detachChildren() {
		for (final IEntity child : mChildren) {
			child.setParent(null);
		}
		mChildren.clear();
	}

	public int getChildCount() { return mChildren.size(); }

	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	public IEntity getChildByTag(final int pTag) {
		for (final IEntity child : mChildren) {
			if (child.getTag() == pTag) {
				return child;
			}
		}
		return null;
	}

	/** Stable sort of the direct children by z-index. */
	public void sortChildren() {
		mChildren.sort((a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	/**
	 * Tests a point in scene coordinates against this entity's rectangle, undoing the positions
	 * and scales of the entity and its parents (scale about each scale centre).
	 */
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local != null && local[0] >= 0 && local[0] < mWidth && local[1] >= 0 && local[1] < mHeight;
	}

	private float[] convertSceneToLocalCoordinates(float pX, float pY) {
		if (mParent instanceof Entity) {
			final float[] parentLocal = ((Entity) mParent).convertSceneToLocalCoordinates(pX, pY);
			if (parentLocal == null) {
				return null;
			}
			pX = parentLocal[0];
			pY = parentLocal[1];
		}
		if (mScaleX == 0 || mScaleY == 0) {
			return null;
		}
		return new float[] { mScaleCenterX + (pX - mX - mScaleCenterX) / mScaleX, mScaleCenterY + (pY - mY - mScaleCenterY) / mScaleY };
	}

	public void dispose() {
		// No buffers to free without rendering.
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Entity modifiers (finished ones unregister), then update handlers, then the children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : mEntityModifiers) {
			if (mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					mEntityModifiers.remove(modifier);
				}
			}
		}
		for (final IUpdateHandler handler : mUpdateHandlers) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (final IEntity child : mChildren) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	public void onDraw(final GLState pGLState, final Camera pCamera) {
		if (mVisible) {
			onManagedDraw(pGLState, pCamera);
		}
	}

	/** Draw pass without pixels: applies the (no-op) transformation and draws visible children. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		applyRotation(pGLState);
		for (final IEntity child : mChildren) {
			if (child.getParent() == this) {
				child.onDraw(pGLState, pCamera);
			}
		}
	}

	protected void applyRotation(final GLState pGLState) {
		// Nothing is drawn, so there is no matrix to rotate.
	}
}
