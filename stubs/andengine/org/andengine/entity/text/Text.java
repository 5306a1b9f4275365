// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Size follows the text: a character is 0.6 of the font's line height wide if ASCII, a full line
 * height otherwise; the widest line gives the width; height is lines * line height plus leading
 * between lines. A text holds at most the characters (newlines not counted) given at creation,
 * by default as many as the first text has.
 */
public class Text extends Entity {
	private final IFont mFont;
	private final int mCharactersMaximum;
	private CharSequence mText;
	private float mLeading;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, countCharacters(pText), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		setText(pText);
	}

	/** The alignment only places lines when drawing, so it does not change the size. */
	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, countCharacters(pText), pVertexBufferObjectManager);
	}

	public CharSequence getText() { return mText; }

	public void setText(final CharSequence pText) {
		if (countCharacters(pText) > mCharactersMaximum) {
			throw new IllegalArgumentException("Text '" + pText + "' has more than the " + mCharactersMaximum + " characters this Text was created for");
		}
		mText = pText.toString(); // a copy, as an Editable may change later
		updateSize();
	}

	public void setLeading(final float pLeading) {
		mLeading = pLeading;
		updateSize();
	}

	private static int countCharacters(final CharSequence pText) {
		int count = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (pText.charAt(i) != '\n') {
				count++;
			}
		}
		return count;
	}

	private void updateSize() {
		final float lineHeight = mFont.getLineHeight();
		float width = 0, lineWidth = 0;
		int lines = 1;
		for (int i = 0; i < mText.length(); i++) {
			final char c = mText.charAt(i);
			if (c == '\n') {
				lines++;
				lineWidth = 0;
			} else {
				lineWidth += c < 128 ? lineHeight * 0.6f : lineHeight;
				width = Math.max(width, lineWidth);
			}
		}
		setSize(width, lines * lineHeight + (lines - 1) * mLeading);
	}
}
