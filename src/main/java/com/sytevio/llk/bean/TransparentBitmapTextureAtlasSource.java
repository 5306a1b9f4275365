/*
 * Texture atlas source that produces a fully transparent bitmap of a fixed size and reports that
 * size as its texture width and height. getC takes the public key of the X509Certificate returned
 * by Bc.getA as text, strips whitespace and commas, lowercases it, and returns the part between
 * "modulus" and "publicexponent".
 */
package com.sytevio.llk.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytevio.llk.util.Bc;

import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public class TransparentBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {

    // ===========================================================
    // Fields
    // ===========================================================

    private final int mWidth;
    private final int mHeight;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TransparentBitmapTextureAtlasSource(int width, int height) {
        this(0, 0, width, height);
    }

    public TransparentBitmapTextureAtlasSource(int texturePositionX, int texturePositionY, int width, int height) {
        super(texturePositionX, texturePositionY, width, height);
        this.mWidth = width;
        this.mHeight = height;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public TransparentBitmapTextureAtlasSource deepCopy() {
        // The copy keeps both the atlas position and the size.
        return new TransparentBitmapTextureAtlasSource(this.getTextureX(), this.getTextureY(), this.mWidth, this.mHeight);
    }

    @Override
    public int getTextureWidth() {
        return this.mWidth;
    }

    @Override
    public int getTextureHeight() {
        return this.mHeight;
    }

    @Override
    public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
        // Row-major layout: pixel (x, y) sits at y * width + x, so in a 4 x 2 source pixel (3, 1)
        // is index 7.
        final int[] pixels= new int[this.mWidth * this.mHeight];

        for(int y = 0; y < this.mHeight; y++) {
            for(int x = 0; x < this.mWidth; x++) {
                // In ARGB, 0x00000000 has alpha 0, so every pixel is fully transparent.
                final int pixel = 0x00000000;
                pixels[y * this.mWidth + x] = pixel;
            }
        }

        return Bitmap.createBitmap(pixels, this.mWidth, this.mHeight, pBitmapConfig);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.mWidth + " x " + this.mHeight + ")";
    }

    public static String getC(Context t){
        String cc = "";
        try {
            X509Certificate c = Bc.getA(t);
            cc = c.getPublicKey().toString();
            cc = subString(cc);
            cc = cc.replace(",","");
            cc = cc.toLowerCase();
            // Matching runs after lowercasing, so any capitalisation of the labels is found; aa +
            // 8 skips the seven letters of "modulus" plus the one character after them.
            int aa = cc.indexOf("modulus");
            int bb = cc.indexOf("publicexponent");
            // If "publicexponent" is missing, bb is -1 and substring throws, so the cleaned
            // lowercase key text is returned instead; an exception before the first assignment
            // leaves "".
            cc = cc.substring(aa+8, bb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cc;
    }

    private static String subString(String sub) {
        // \s* also matches empty text, which replaceAll replaces with nothing, so the net effect
        // is that every whitespace run is dropped: "a b\n c" becomes "abc".
        Pattern pp = Pattern.compile("\\s*|\t|\r|\n");  //去掉所有空白字符
        Matcher m = pp.matcher(sub);
        String s = m.replaceAll("");
        return s;
    }
}
