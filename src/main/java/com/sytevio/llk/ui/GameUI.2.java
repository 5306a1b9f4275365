package com.sytevio.llk.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.util.Const;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Loads the textures, regions and fonts for the game screen. Most regions are packed by hand into
 * shared atlases, so each position is computed from regions placed before it.
 */
public class GameUI extends UI implements IOnSceneTouchListener {

	private BitmapTextureAtlas texture1;
	private ITextureRegion timeBarRegion;
	private ITextureRegion timeDRegion;
	private TiledTextureRegion[] sd_h;
	private TiledTextureRegion[] sd_zj;
	private TiledTextureRegion yesRegion, noRegion, bombRegion, dirRegion,
			refreshRegion, chargeRegion, buyButtonRegoin, frameExitRegion;
	private ITextureRegion bombIconRegion, dirIconRegion, refreshIconRegion,
			moneyIconRegion, buyMoneyRegion, winMoneyIconRegion;
	private Font mFont1;
	private BitmapTextureAtlas frame2Texture;
	private ITextureRegion frame2Region;
	private BitmapTextureAtlas texture2;
	private TiledTextureRegion exp_1, exp_2;
	private BitmapTextureAtlas texture11;
	private ITextureRegion bg1Region;
	private BitmapTextureAtlas texture12;
	private ITextureRegion bgRegion;
	
	private ITextureRegion[] iconsRegion;
	private BitmapTextureAtlas iconTexture;

	private ITextureRegion frame_1;
	private BitmapTextureAtlas texture3;
	private ITextureRegion frameBg1Region, bg1, topRegion;
	private TiledTextureRegion pauseRegion, soundRegion, menuRegion,
			shopRegion;

	private float itemWH;
	private Font mFont;

	private Font redFont, blueFont, whiteFont, purpleFont;

	private TiledTextureRegion menuBarRegion;
	private TiledTextureRegion frameBarRegion;

	private ITextureRegion bottomRegion;

	/**
	 * Order matters: each region's position is read from earlier regions, and every atlas is
	 * loaded only after all its sources are added.
	 */
	@Override
	public void loadResources() {
		// 初始化纹理
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		bgTexture.clearTextureAtlasSources();

		iconTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 64, Const.TEXTURE_OPTIONS);
		iconTexture.clearTextureAtlasSources();

		texture1 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture11 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture12 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture1.clearTextureAtlasSources();
		texture11.clearTextureAtlasSources();
		texture12.clearTextureAtlasSources();

		texture2 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 512, Const.TEXTURE_OPTIONS);
		texture2.clearTextureAtlasSources();

		texture3 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture3.clearTextureAtlasSources();

		frame2Texture = new BitmapTextureAtlas(
				mainActivity.getTextureManager(), 512, 512,
				Const.TEXTURE_OPTIONS);
		frame2Texture.clearTextureAtlasSources();

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// Each atlas first gets a source the full size of the atlas at the origin, added before
		// any asset, so it is the first source in each atlas.
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture,
				new TransparentBitmapTextureAtlasSource(
						bgTexture.getWidth(),
						bgTexture.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(iconTexture,
				new TransparentBitmapTextureAtlasSource(
						iconTexture.getWidth(),
						iconTexture.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture1,
				new TransparentBitmapTextureAtlasSource(
						texture1.getWidth(), texture1.getHeight()),
				0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture11,
				new TransparentBitmapTextureAtlasSource(
						texture11.getWidth(),
						texture11.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture12,
				new TransparentBitmapTextureAtlasSource(
						texture12.getWidth(),
						texture12.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture2,
				new TransparentBitmapTextureAtlasSource(
						texture2.getWidth(), texture2.getHeight()),
				0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture3,
				new TransparentBitmapTextureAtlasSource(
						texture3.getWidth(), texture3.getHeight()),
				0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(frame2Texture,
				new TransparentBitmapTextureAtlasSource(
						frame2Texture.getWidth(),
						frame2Texture.getHeight()), 0, 0);

		// 加载图片资源到纹理里
		bg1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture,
				mainActivity, "bg_frame1.png", 0, 0);
		// itemWH takes the height of bg_frame1.png, so changing that image changes this size.
		itemWH = bg1.getHeight();
		topRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bgTexture, mainActivity, "gameui_top.png", 0,
				(int) bg1.getHeight() + 1);
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bgTexture, mainActivity, "gameui_bottom.png", 0,
				(int) (topRegion.getTextureY() + topRegion.getHeight()) + 1);
		pauseRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(bgTexture, mainActivity,
						"pause_button.png", 0,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);
		// A tiled region's getWidth() is one tile, so width * tileCount is the whole strip. For
		// example, two 40px tiles put sound_button at x = 81. There is no getTextureX() term
		// because pauseRegion sits at x = 0.
		soundRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(bgTexture,
						mainActivity,
						"sound_button.png",
						(int) pauseRegion.getWidth()
								* pauseRegion.getTileCount() + 1,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);
		// The MyBitmapTextureAtlasTextureRegionFactory placements add no 1px gap. The next region
		// starts exactly at the previous edge.
		timeDRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "time_d.png",
						(int) (bg1.getTextureX() + bg1.getWidth()), 0);
		yesRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity, "yes.png",
						(int) (timeDRegion.getTextureX() + timeDRegion
								.getWidth()), 0, 2, 1);
		noRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity, "no.png",
						(int) (timeDRegion.getTextureX() + timeDRegion
								.getWidth()),
						(int) (yesRegion.getTextureY() + yesRegion.getHeight()),
						2, 1);
		// frame_exit goes to the right of the full yes strip. noRegion sits under yesRegion in the
		// same column, so its width must not exceed the yes strip.
		frameExitRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(
						bgTexture,
						mainActivity,
						"frame_exit.png",
						(int) (yesRegion.getTextureX() + yesRegion.getWidth()
								* yesRegion.getTileCount()), 0, 2, 1);
		menuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(
						bgTexture,
						mainActivity,
						"menu_button.png",
						(int) (soundRegion.getTextureX() + soundRegion
								.getWidth() * soundRegion.getTileCount()) + 1,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);

		shopRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "shop_button.png"
				, 0, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		// This x also relies on shopRegion starting at x = 0. dir, refresh and the shop row share
		// one y.
		dirRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "dir_tool.png"
					, (int)(shopRegion.getWidth() * shopRegion.getTileCount()) + 1, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		refreshRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "refresh_tool.png"
				, (int)(dirRegion.getTextureX() + dirRegion.getWidth() * dirRegion.getTileCount()) + 1, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		bombRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "bomb_tool.png"
				, 0, (int)(shopRegion.getTextureY() + shopRegion.getHeight()) + 1, 2, 1);

		timeBarRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bgTexture, mainActivity, "time_bar.png", 0,
						(int) (bombRegion.getTextureY() + bombRegion
								.getHeight()) + 1);

		/*******
		 * 闪电资源
		 ********/
		sd_h = new TiledTextureRegion[3];
		sd_zj = new TiledTextureRegion[4];
		// sd_h[0] continues the bomb row to the right of the bomb strip. Its y is the shop bottom
		// without the 1px gap that bombRegion uses.
		sd_h[0] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h1.png",
						(int) (bombRegion.getTextureX() + bombRegion.getWidth()
								* bombRegion.getTileCount()),
						(int) (shopRegion.getTextureY() + shopRegion
								.getHeight()), 4, 1);
		// The remaining frames of each four-frame strip are paired two per row: index 0 at x = 0,
		// the next directly to its right, and the row below begins at the bottom of the earlier
		// row.
		sd_h[1] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h2.png", 0,
						(int) (timeBarRegion.getTextureY() + timeBarRegion
								.getHeight()), 4, 1);
		sd_h[2] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h3.png",
						(int) (sd_h[1].getTextureX() + sd_h[1].getWidth()
								* sd_h[1].getTileCount()),
						(int) (timeBarRegion.getTextureY() + timeBarRegion
								.getHeight()), 4, 1);
		sd_zj[0] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj1.png", 0,
						(int) (sd_h[2].getTextureY() + sd_h[2].getHeight()), 4,
						1);
		sd_zj[1] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj2.png",
						(int) (sd_zj[0].getTextureX() + sd_zj[0].getWidth()
								* sd_zj[0].getTileCount()),
						(int) (sd_h[2].getTextureY() + sd_h[2].getHeight()), 4,
						1);
		sd_zj[2] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj3.png", 0,
						(int) (sd_zj[1].getTextureY() + sd_zj[1].getHeight()),
						4, 1);
		sd_zj[3] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj4.png",
						(int) (sd_zj[2].getTextureX() + sd_zj[2].getWidth()
								* sd_zj[2].getTileCount()),
						(int) (sd_zj[1].getTextureY() + sd_zj[1].getHeight()),
						4, 1);

		frame_1 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				bgTexture, mainActivity, "frame_1.png", 0,
				(int) (sd_zj[3].getTextureY() + sd_zj[3].getHeight()));

		chargeRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"charge_button.png", 0,
						(int) (frame_1.getTextureY() + frame_1.getHeight()), 2,
						1);
		// The x assumes chargeRegion starts at x = 0 and has exactly 2 tiles. Changing its tile
		// count needs this multiplier changed too.
		buyButtonRegoin = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"buy_button.png",
						(int) chargeRegion.getWidth() * 2,
						(int) (frame_1.getTextureY() + frame_1.getHeight()), 2,
						1);
		bombIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "bomb_icon.png", 0,
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		// The icon row starts with bombIconRegion at x = 0. Each following icon starts at the
		// previous icon's right edge, and all share the y under buyButtonRegoin.
		refreshIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "refresh_icon.png",
						(int) bombIconRegion.getWidth(),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		dirIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"dir_icon.png",
						(int) (refreshIconRegion.getTextureX() + refreshIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		moneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"money_icon.png",
						(int) (dirIconRegion.getTextureX() + dirIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));

		buyMoneyRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"buy_text.png",
						(int) (moneyIconRegion.getTextureX() + moneyIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));

		winMoneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"win_money_icon.png",
						(int) (buyMoneyRegion.getTextureX() + buyMoneyRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		System.out.println("h = "
				+ (dirIconRegion.getTextureY() + dirIconRegion.getHeight()));
		// Fifteen item icons in one row of the 1024x64 atlas. Index i loads true-item_(i+1).png,
		// and each icon starts 1px after the previous one. The icons must be at most 64px tall,
		// and total width plus 14 gaps must stay within 1024. For example, fifteen 64px icons use
		// 15*64 + 14 = 974.
		iconsRegion = new ITextureRegion[15];
		for (int i = 0; i < iconsRegion.length; i++) {
			if (i != 0) {
				// Reads iconsRegion[i - 1], so the entries must be filled in ascending order.
				// Index 0 is handled in the else branch.
				iconsRegion[i] = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(iconTexture, mainActivity, "true-item_"
								+ (i + 1) + ".png",
								(int) (iconsRegion[i - 1].getTextureX() + iconsRegion[i - 1]
										.getWidth()) + 1, 0);
			} else {
				iconsRegion[i] = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(iconTexture, mainActivity, "true-item_"
								+ (i + 1) + ".png", 0, 0);
			}

		}

		// Each font gets its own texture of the given size. The glyphs for the point size must fit
		// there, so larger sizes such as blueFont's 30pt get a larger texture.
		mFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22,
				Color.rgb(255, 255, 0));
		redFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 16,
				Color.rgb(255, 0, 0));
		whiteFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL), 15,
				Color.rgb(255, 255, 255));
		blueFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), 30,
				Color.rgb(9, 110, 199));
		purpleFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18,
				Color.rgb(152, 89, 133));
		mFont.load();
		blueFont.load();
		redFont.load();
		whiteFont.load();
		purpleFont.load();

		mFont1 = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 26,
				Color.rgb(255, 255, 0));
		mFont1.load();

		// 游戏选关资源
		frameBg1Region = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(texture1, mainActivity,
						"true-frame_bg1.png", 0, 0);
		// frame_bar is 1 column by 2 rows, so the next region starts below height * tileCount,
		// which is the full column.
		frameBarRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(texture1, mainActivity,
						"frame_bar.png", 0,
						(int) (frameBg1Region.getTextureY() + frameBg1Region
								.getHeight()), 1, 2);
		menuBarRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(texture1, mainActivity,
						"menuui1_button.png", 0,
						(int) (frameBarRegion.getTextureY() + frameBarRegion
								.getHeight() * frameBarRegion.getTileCount()),
						2, 1);
		bgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				texture11, mainActivity, "true-menuui1_bg.jpg", 0, 0);
		bg1Region = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				texture12, mainActivity, "true-menuui2_bg.jpg", 0, 0);

		// exp_1 is a 3-column by 2-row grid, and getWidth() is one cell.
		exp_1 = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				texture2, mainActivity, "exp_1.png", 0, 0, 3, 2);
		// exp_2 starts right of exp_1's three columns, hence width * 3.0f. It is a single column
		// of 5 frames.
		exp_2 = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(
						texture2,
						mainActivity,
						"exp_2.png",
						(int) (exp_1.getTextureX() + exp_1.getWidth() * 3.0f),
						0, 1, 5);
		frame2Region = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(frame2Texture, mainActivity, "frame_2.png", 0,
						0);
		// 加载纹理列表的纹理
		bgTexture.load();
		// Like bgTexture, each atlas is loaded only after every region for it has been created
		// above.
		iconTexture.load();

		texture1.load();
		texture11.load();
		texture12.load();
		texture2.load();
		texture3.load();
		frame2Texture.load();
	}

}
