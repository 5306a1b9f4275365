package com.sytevio.llk.ui;
import android.content.SharedPreferences;
import android.graphics.Point;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;
import java.util.ArrayList;
import java.util.Random;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class GameUI extends UI implements IOnSceneTouchListener {
	private Sprite timeDSprite, timeBarSprite;
	private ITextureRegion timeDRegion, timeBarRegion;
	private float itemWH;
	private int bgStartX = -30, bgStartY = 0, countX = 14, countY = 9,
			scoreStep = 11;
	private VertexBufferObjectManager vbm;
	private Rectangle layer;
	private Text levelText, scoreText;// 关卡文本, 得分文本
	private ITextureRegion topRegion, bottomRegion, bgRegion, bg1Region;
	private ITextureRegion bg1;
	private Sprite top, bottom, bgS, bgS1;
	private Font mFont;
	private int clickWhichBar;
	private Item[][] items;
	private ITextureRegion iconsRegion[];
	private ArrayList<Point> selected;
	private boolean isInited;
	private int countTime = 0;
	private Font whiteFont;
	// 道具文本和按钮
	private TiledSprite dirButton;
	private TiledTextureRegion dirRegion;
	private Text dirCountText;
	private String dirCount1, dirCount2;

	private TiledSprite refreshButton;
	private TiledTextureRegion refreshRegion;
	private Text refreshCountText;
	private String refreshCount1, refreshCount2;

	private TiledSprite bombButton;
	private TiledTextureRegion bombRegion;
	private Text bombCountText;
	private String bombCount1, bombCount2;
	
	private ArrayList<Point> path;

	private int curTime;

	private String curScore, toScore;

	private int whichGirlFrame;

	private TiledSprite shopButton, soundButton;
	private TiledTextureRegion shopRegion, soundRegion;

	private TiledSprite menuButton;
	private TiledTextureRegion menuRegion;

	private TiledSprite pauseButton;
	private TiledTextureRegion pauseRegion;

	@Override
	public void initScene(Scene scene) {
		loadLevels();
		this.scene = scene;
		initLayer();
		initItems();
		addBg(this.scene);
		// initCurLevel is skipped when a saved level is being loaded, because that path is handled
		// by loadHistoryLevelComingInInfo.
		if (!Const.isMeinvMode)
			randomCurLevel();
		if (Const.MENU_LOAD_HISTORY_FLAG == 0) {
			initCurLevel(false);
		}
		
		top = new Sprite(0, 0, topRegion, mainActivity
				.getVertexBufferObjectManager());
		layer.attachChild(top);
		bottom = new Sprite(0, 800 - bottomRegion.getHeight(), bottomRegion,
				mainActivity.getVertexBufferObjectManager());
		layer.attachChild(bottom);
		
		pauseButton = new TiledSprite(15, 11, pauseRegion, mainActivity.getVertexBufferObjectManager());
		pauseButton.setCurrentTileIndex(0);
		layer.attachChild(pauseButton);
		
		soundButton = new TiledSprite(80, 11, soundRegion, mainActivity.getVertexBufferObjectManager());
		if (Const.isSoundOn) {
			// Tile 0 shows sound on, tile 1 shows sound off.
			soundButton.setCurrentTileIndex(0);
		} else {
			soundButton.setCurrentTileIndex(1);
		}
		layer.attachChild(soundButton);
		
		scoreText = new Text(164, 30, mFont, "得分 0", 14,
				mainActivity.getVertexBufferObjectManager()) {
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				// Counts the shown score up by scoreStep each frame and snaps to toScore once
				// within one step, so it never overshoots. From 0 toward 30 it shows 11, 22, then
				// 30.
				if (StringUtil.getMoneyInt(curScore) + scoreStep < StringUtil.getMoneyInt(toScore)) {
					curScore = StringUtil.changeMoneyString(StringUtil.getMoneyInt(curScore) + (scoreStep));
				} else {
					curScore = toScore;
				}
				setText("得分 " + StringUtil.getMoneyInt(curScore));
				super.onManagedUpdate(pSecondsElapsed);
			};
		};
		layer.attachChild(scoreText);

		if (Const.isMeinvMode) {
			levelText = new Text(340, 30, mFont, "关卡 01-01", 10,
					mainActivity.getVertexBufferObjectManager());
			layer.attachChild(levelText);
		} else {
			levelText = new Text(42, 30, mFont, "" + Const.username, mainActivity
					.getVertexBufferObjectManager());
			// Right-aligns the name 36 px from the 480-wide edge and centres it vertically on y =
			// 44.
			levelText.setPosition(480 - 36 - levelText.getWidth(),
					44 - levelText.getHeight() / 2);
			layer.attachChild(levelText);
		}
		
		menuButton = new TiledSprite(19, 720, menuRegion, mainActivity.getVertexBufferObjectManager());
		layer.attachChild(menuButton);
		
		shopButton = new TiledSprite(381, 720, shopRegion, mainActivity.getVertexBufferObjectManager());
		layer.attachChild(shopButton);

		dirButton = new TiledSprite(137, 724, dirRegion, mainActivity
				.getVertexBufferObjectManager());
		dirCountText = new Text(20, 20, whiteFont, ""
				+ (StringUtil.getMoneyInt(dirCount1) + StringUtil
						.getMoneyInt(dirCount2)), 5, mainActivity
				.getVertexBufferObjectManager());
		// Puts the count at the button's bottom-right corner, 5 px from the right and 2 px from
		// the bottom.
		dirCountText.setPosition(dirButton.getWidth() - dirCountText.getWidth()
				- 5, dirButton.getHeight() - dirCountText.getHeight() - 2);
		dirButton.attachChild(dirCountText);
		layer.attachChild(dirButton);

		refreshButton = new TiledSprite(205, 724, refreshRegion, mainActivity
				.getVertexBufferObjectManager());
		refreshCountText = new Text(20, 20, whiteFont, ""
				+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil
						.getMoneyInt(refreshCount2)), 4, mainActivity
				.getVertexBufferObjectManager());
		refreshCountText.setPosition(refreshButton.getWidth()
				- refreshCountText.getWidth() - 5, refreshButton.getHeight()
				- refreshCountText.getHeight() - 2);
		refreshButton.attachChild(refreshCountText);
		layer.attachChild(refreshButton);

		bombButton = new TiledSprite(274, 724, bombRegion, mainActivity
				.getVertexBufferObjectManager());
		bombCountText = new Text(20, 20, whiteFont, (""
				+ (StringUtil.getMoneyInt(bombCount1) + StringUtil
						.getMoneyInt(bombCount2))), 4, mainActivity
				.getVertexBufferObjectManager());
		bombCountText.setPosition(bombButton.getWidth()
				- bombCountText.getWidth() - 5, bombButton.getHeight()
				- bombCountText.getHeight() - 2);
		bombButton.attachChild(bombCountText);
		layer.attachChild(bombButton);

		// Centres the bar horizontally on the 480-wide layer, shifted 2 px left.
		timeBarSprite = new Sprite(
				(240 - timeBarRegion.getWidth() / 2 - 2),
				694, timeBarRegion, mainActivity
						.getVertexBufferObjectManager());
		layer.attachChild(timeBarSprite);
		timeDSprite = new Sprite(timeBarSprite.getX()
				+ timeBarSprite.getWidth() - timeDRegion.getWidth() / 2,
				timeBarSprite.getY() + timeBarSprite.getHeight() / 2
						- timeDRegion.getHeight() / 2, timeDRegion,
				mainActivity.getVertexBufferObjectManager()) {
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				// Keeps the marker centred on the right end of the bar as its X scale shrinks.
				setX(timeBarSprite.getX() + timeBarSprite.getWidth() * timeBarSprite.getScaleX() - timeDRegion.getWidth() / 2);
				// Waits five frames before starting the timer and the bar's scale modifier.
				// isInited makes this happen only once.
				if (!isInited) {
					if (countTime < 5) {
						countTime++;
					} else {
						isInited = true;
						timeBarSprite.registerUpdateHandler(createTimer());
						timeBarAddScaleModifier();
					}
				}
				super.onManagedUpdate(pSecondsElapsed);
			};
		};
		layer.attachChild(timeDSprite);

		scene.setOnSceneTouchListener(this);
		if (Const.MENU_LOAD_HISTORY_FLAG == 0) {
			itemsComingIn();
		} else {
			// The history flag is copied, then reset to 0 so the next initScene starts a fresh
			// level.
			clickWhichBar = Const.MENU_LOAD_HISTORY_FLAG;
			Const.MENU_LOAD_HISTORY_FLAG = 0;
			loadHistoryLevelComingInInfo();
		}
	}

	private void initLayer() {
		layer = new Rectangle(0, 0, 480, 800, mainActivity
				.getVertexBufferObjectManager()) {
			@Override
			protected void applyRotation(GLState pGLState) {
				// Rotates about the Y axis through the rotation centre instead of the default Z
				// axis. The translate, rotate, translate-back order keeps the centre fixed.
				final float rotation = this.mRotation;
				if (rotation != 0) {
					final float rotationCenterX = this.mRotationCenterX;
					final float rotationCenterY = this.mRotationCenterY;

					// 绕Y轴旋转
					pGLState.translateModelViewGLMatrixf(rotationCenterX,
							rotationCenterY, 0);
					pGLState.rotateModelViewGLMatrixf(rotation, 0, 1, 0);
					pGLState.translateModelViewGLMatrixf(-rotationCenterX,
							-rotationCenterY, 0);
				}
			}
		};
		layer.setColor(0, 0, 0);
		scene.attachChild(layer);
	}

	private void setTextPosition(Text text, TiledSprite button) {
		// Right-aligns the text again after its width changes, keeping its current Y.
		text.setPosition(button.getWidth() - text.getWidth() - 5, text.getY());
	}

	private void initItems() {
		if (Const.isMeinvMode)
			curTime = 120;
		else
			curTime = 360;
		// The first part of each count always starts at 0 here. Only the second part is read back
		// from preferences.
		dirCount1 = StringUtil.changeMoneyString(0);
		refreshCount1 = StringUtil.changeMoneyString(0);
		bombCount1 = StringUtil.changeMoneyString(0);
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		dirCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "dirCount2"));
		refreshCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "refreshCount2"));
		bombCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "bombCount2"));
		whichGirlFrame = 2;
		// Stored as "dir|refresh|bomb" totals, for example "3|0|2".
		Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2) + "|" + (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)) + "|" + (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
		mainActivity.traceUrl("http://tracker.example/android/gameUpdate/card_record.htm?" + StringUtil.getEncryptParams());
		selected = new ArrayList<Point>();
		path = new ArrayList<Point>();
	}

	/**
	 * 添加背景、泡泡和格子背景
	 */
	private void addBg(Scene scene) {
		bgS = new Sprite(0, 0, bgRegion, vbm);
		layer.attachChild(bgS);
		bgS1 = new Sprite(0, 0, bg1Region, vbm);
		layer.attachChild(bgS1);
		// The alternate background stays hidden and skips updates until it is shown.
		bgS1.setVisible(false);
		bgS1.setIgnoreUpdate(true);
		layer.attachChild(mainActivity.addBubble(30, 420, 0, 1, 3, 14, 161));
		layer.attachChild(mainActivity.addBubble(258, 725, 0, 2, 4, 20, 162));
		layer.attachChild(mainActivity.addBubble(420, 563, 0, 1, 3, 17, 163));
		
		// The capacity countX * countY (126) matches the number of draw calls below. Here i steps
		// vertically over countX rows and j horizontally over countY columns.
		SpriteBatch spBatch = new SpriteBatch(bgTexture, countX * countY, mainActivity
				.getVertexBufferObjectManager());
		for (int i = 0; i < countX; i++) {
			for (int j = 0; j < countY; j++) {
				// The first and last columns are drawn half width, trimming their outer halves.
				// The first column is offset by half a cell so it sits against the inner edge.
				if (j == 0 || j == countY - 1) {
					if (j == 0) {
						spBatch.draw(bg1, (j) * itemWH + (float) itemWH / 2,
								i*itemWH, itemWH / 2, itemWH, 0, 1, 1, 1, 1);
					} else {
						spBatch.draw(bg1, j * itemWH, i*itemWH, itemWH / 2, itemWH,
								0, 1, 1, 1, 1);
					}
				} else {
					spBatch.draw(bg1, j * itemWH, i*itemWH, itemWH, itemWH,
							0, 1, 1, 1, 1);
				}
			}
		}
		spBatch.submit();
		spBatch.setPosition(bgStartX, bgStartY);
		layer.attachChild(spBatch);
		
	}

	private void initMap() {
		int x = 1, y = 0;
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				// Each flag value from 1 to 15 goes to two cells in a row before the next value,
				// so tiles are laid out in pairs and the values then wrap around.
				items[i][j].flag = x;
				items[i][j].isClearing = false;
				if (y == 1) {
					y = 0;
					if (x == 15) {
						x = 1;
					} else {
						x = x + 1;
					}
				} else
					y = 1;
			}
		}
		items[9][4].flag = 2;
		change();
	}

	private void change() {
		Random rand = new Random();
		// Only interior cells are swapped, so row 0, column 0 and the last row and column never
		// take part. Whole Item objects move, so their sprites need repositioning afterwards.
		for (int x = 1; x < Const.ROWS - 1; x++) {
			for (int y = 1; y < Const.COLUMNS - 1; y++) {
				int xtmp = rand.nextInt(Const.ROWS - 2) + 1;
				int ytmp = rand.nextInt(Const.COLUMNS - 2) + 1;
				Item tmp = items[x][y];
				items[x][y] = items[xtmp][ytmp];
				items[xtmp][ytmp] = tmp;
			}
		}
		// Reshuffles for as long as die(false) returns true.
		if (die(false)) {
			change();
		}
	}

	private void initItemSprite(Scene scene) {
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				// Flag 0 gets no sprite. Other flags index iconsRegion from flag - 1, so flag 1
				// uses the first icon.
				if (items[i][j].flag > 0) {
					// A sprite is created and attached only once per item, and starts hidden. Its
					// position is reset on every call because shuffling moves items between cells.
					if (items[i][j].iconSprite == null) {
						items[i][j].iconSprite = new Sprite(0, 0,
								iconsRegion[items[i][j].flag - 1],
								mainActivity.getVertexBufferObjectManager());
						items[i][j].iconSprite.setVisible(false);
						layer.attachChild(items[i][j].iconSprite);
						if (top != null)
							items[i][j].iconSprite.setZIndex(top.getZIndex());
					}
					items[i][j].setIconPosition(Utils.indexToScreen(i, j));
				}
			}
		}
	}
}
