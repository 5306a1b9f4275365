/*
 * Shows a first-visit screen where the player enters a username, then moves on to the rule scene
 * or the first menu scene. A few frames after the scene is first drawn, a background thread asks
 * the server for a stored name. A reply of "0" reveals the entry panel, while a decoded name is
 * saved and opens the rule scene. Tapping the edit field opens an Android dialog whose text is
 * copied back into the scene, and tapping the confirm button sends a registration request whose
 * numeric reply decides the next step. A scene switch schedules releaseRes on the new scene three
 * seconds later, which frees what this object loaded.
 */
package com.sytevio.llk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.hfllk.R;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.encrypt.DES1;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class InputUI extends UI implements IOnSceneTouchListener {

	private ITextureRegion girlRegion, editRegion;

	private BitmapTextureAtlas girlTexture;

	private ITextureRegion frameRegion;

	private Sprite girl, frame, editButton, bg;

	private TiledTextureRegion sureRegion;

	private TiledSprite sureButton;

	private Font mFont, font1, font2;

	private Text text2, nameText;

	/**
	 * Records which button a press started on: 0 for none, 1 for the edit field, 2 for the confirm
	 * button. A release acts only on that button.
	 */
	private int touchFlag;

	private EditText username;

	private Button comButton;
	
	private Dialog dialog;
	 
	private VertexBufferObjectManager vbm;
	
	/**
	 * Set once the frame count reaches its limit, so the stored-name lookup starts only one time.
	 */
	private boolean isInited;
	
	/**
	 * Reply code of the registration request, written on the worker thread and read by
	 * handleResult right after.
	 */
	private int result;
	
	// 计数器
	private int countTime = 0;

	public InputUI(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		vbm = this.mainActivity.getVertexBufferObjectManager();
		RuleUI.clearIsJJ(mainActivity);
	}

	/**
	 * Packs four regions into the 1024x1024 atlas: the panel at (0,0), the frame to its right, the
	 * edit background below the panel, and the two-tile confirm button to the right of that.
	 * Positions come from regions created earlier, so the creation order matters, and every region
	 * must exist before load() uploads the atlases.
	 */
	public void loadResources() {
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		girlTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 1024, Const.TEXTURE_OPTIONS);
		bgTexture.clearTextureAtlasSources();
		girlTexture.clearTextureAtlasSources();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// A transparent source the size of the whole atlas is placed at (0,0) before the assets
		// are laid over it.
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture,
				new TransparentBitmapTextureAtlasSource(bgTexture.getWidth(),
						bgTexture.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(girlTexture,
				new TransparentBitmapTextureAtlasSource(girlTexture.getWidth(),
						girlTexture.getHeight()), 0, 0);

		bgTextrueRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bgTexture, mainActivity,
						"true-menuui3_bg.jpg", 0, 0);
		girlRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(girlTexture, mainActivity,
						"true-frame_bg1.png", 0, 0);
		frameRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(girlTexture, mainActivity, "frame_1.png",
						(int) girlRegion.getWidth(), 0);
		editRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(girlTexture, mainActivity,
						"edittext_bg.png", 0, (int) girlRegion.getHeight());
		sureRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(girlTexture, mainActivity,
						"sure_button.png", (int) editRegion.getWidth(),
						(int) girlRegion.getHeight(), 2, 1);
		bgTexture.load();
		girlTexture.load();
		// Three fonts are made: 16 px for the instructions, 20 px grey for the placeholder, and 20
		// px in the default colour for the typed name.
		mFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL), 16, Color.rgb(103, 84, 86));
		mFont.load();
		font1 = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL), 20, Color.rgb(177, 176, 176));
		font1.load();
		font2 = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL), 20);
		font2.load();
	}

	@Override
	public void initScene(final Scene scene) {
		this.scene = scene;
		bg = new Sprite(0, 0, bgTextrueRegion, vbm) {
			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera) {
				// The first five draws only count. On the sixth, isInited is set and the lookup
				// starts without registering.
				if (!isInited) {
					// 先等待几帧，再获取用户信息
					if (countTime < 5) {
						countTime++;
					} else {
						isInited = true;
						registerUsername(false);
					}
				}
				super.onManagedDraw(pGLState, pCamera);
			}
		};
		scene.attachChild(bg);
		scene.attachChild(mainActivity.addBubble(283, 531, 0, 1, 3, 14, 1));
		scene.attachChild(mainActivity.addBubble(64, 732, 0, 2, 4, 20, 2));
		scene.attachChild(mainActivity.addBubble(444, 639, 0, 1, 3, 17, 3));
		// Centres the panel horizontally about x = 240. It stays hidden until the server reports
		// no stored name.
		girl = new Sprite(240 - girlRegion.getWidth() / 2, 90,
				girlRegion, vbm);
		scene.attachChild(girl);
		frame = new Sprite(24, 177, frameRegion, vbm);
		girl.attachChild(frame);
		editButton = new Sprite(53, 30, editRegion, vbm);
		frame.attachChild(editButton);
		sureButton = new TiledSprite(301, 30, sureRegion, vbm);
		frame.attachChild(sureButton);

		Text text1 = new Text(
				53,
				83,
				mFont,
				"第一次参加竞技场的先生们、女士们，请先登记\n您的大名。方便您未来领取奖品！",
				new TextOptions(HorizontalAlign.LEFT), vbm);
		text1.setLeading(10);
		frame.attachChild(text1);
		text2 = new Text(8, 0, font1, "请输入用户名", vbm);
		text2.setPosition(text2.getX(), editButton.getHeight() / 2
				- text2.getHeight() / 2);
		editButton.attachChild(text2);
		// Reserves room for 16 characters, and uses the placeholder's height for centring so both
		// texts sit on the same line.
		nameText = new Text(8, 0, font2, "",16,vbm);
		nameText.setPosition(nameText.getX(), editButton.getHeight() / 2
				- text2.getHeight() / 2);
		editButton.attachChild(nameText);
		girl.setVisible(false);
		scene.setOnSceneTouchListener(this);
	}

	/**
	 * Builds the dialog on the Android UI thread, creating it once and reusing it on later taps.
	 * The content view and button listener are set again on each show, so the previous listener is
	 * replaced.
	 */
	private void showDialog() {

		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = new MyDialog(mainActivity, R.style.Dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Consumes only the search key, and all other keys keep their default
							// handling.
							return keyCode == KeyEvent.KEYCODE_SEARCH;
						}
					});
				}

				dialog.show();
				dialog.setContentView(R.layout.dialog);
				comButton = (Button) dialog.findViewById(R.id.button);
				username = (EditText) dialog.findViewById(R.id.username);
				// Prefills the field with the name already shown in the scene.
				if(!"".equals(nameText.getText().toString())) {
					username.setText(nameText.getText());
				}
				comButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						mainActivity.playClickSound();
						final String name = username.getText().toString();
						dialog.dismiss();
						// The scene text is changed on the engine's update thread. The placeholder
						// is hidden only when the entered name is not empty.
						mainActivity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								nameText.setText(name);
								if (!"".equals(name)) {
									text2.setVisible(false);
								} else {
									text2.setVisible(true);
								}
							}
						});
					}
				});
			}
		});
		// The soft keyboard is toggled once the 0.3 s delay ends, giving the dialog time to appear
		// first.
		scene.registerEntityModifier(new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {

			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				((InputMethodManager)mainActivity.getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								0,
								InputMethodManager.HIDE_NOT_ALWAYS);		
			}
		}));
	}
	
	private void detachMySelf(IEntity sprite) {
		if(sprite != null) {
			sprite.detachSelf();
		}
	}

	/**
	 * Runs on the update thread and must be the last use of this object, since afterwards the
	 * scene, fonts and atlases are null. It also clears the engine's own update and draw handlers,
	 * not only this scene's.
	 */
	public void releaseRes() {
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				detachMySelf(bg);
				detachMySelf(frame);
				detachMySelf(girl);
				girlRegion = null;
				frameRegion = null;
				editRegion = null;
				sureRegion = null;
				mFont.unload();
				mFont = null;
				font1.unload();
				font1 = null;
				font2.unload();
				font2 = null;
				text2 = null;
				detachMySelf(nameText);
				detachMySelf(editButton);
				detachMySelf(sureButton);
				bgTexture.clearTextureAtlasSources();
				bgTexture.unload();
				bgTexture = null;
				girlTexture.clearTextureAtlasSources();
				girlTexture.unload();
				girlTexture = null;
				scene.detachChildren();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene = null;
				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				System.gc();
				System.out.println("========Input UI=====release method be called ========= ");
			}
		});
	}

	/**
	 * Acts on release rather than on press. A press arms a button only when none is armed, and the
	 * release triggers it only if the finger is still inside, so dragging off cancels. Every event
	 * is consumed by returning true.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float touchX = pSceneTouchEvent.getX();
		final float touchY = pSceneTouchEvent.getY();

		if (pSceneTouchEvent.isActionDown()) {
			if (touchFlag == 0) {
				if (editButton.contains(touchX, touchY)) {
					touchFlag = 1;
					mainActivity.playClickSound();
				} else if (sureButton.contains(touchX, touchY)) {
					touchFlag = 2;
					// Tile 1 shows the pressed look, and it is reset to tile 0 on release whether
					// or not the tap completes.
					sureButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}
			}
		} else if (pSceneTouchEvent.isActionUp()) {
			if (touchFlag == 1) {
				if (editButton.contains(touchX, touchY)) {
					showDialog();
				}
			} else if (touchFlag == 2) {
				sureButton.setCurrentTileIndex(0);
				if (sureButton.contains(touchX, touchY)) {
					sure();
				}
			}
			touchFlag = 0;
		}
		return true;
	}
	
	/**
	 * Surrounding spaces are trimmed and an empty name only gets a hint. Otherwise the name is
	 * stored in Const.username before the request, so handleResult can save it.
	 */
	private void sure() {
		String name = nameText.getText().toString();
		name = name.trim();
		if ("".equals(name)) {
			hintUser("用户名不能为空！");
		} else {
			Const.username = name;
			registerUsername(true);
		}
	}
	
	private void saveUsername(String name) {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "username");
		SharedPreferences.Editor e = sp.edit();
		SPUtil.saveString(e, "user_name", name);
		SPUtil.commit(e);
	}
	
	/**
	 * Reply codes -1 and 1 both count as success: the name is saved and the rule scene opens.
	 * Codes 0 and 2 show a hint and leave the screen as it is, and any other value does nothing.
	 */
	private void handleResult() {
		if (result == -1) {
			saveUsername(Const.username);
			changeScene(true);
			hintUser("注册成功！");
		} else if (result == 0) {
			hintUser("注册失败，请重试！");
		} else if (result == 1) {
			saveUsername(Const.username);
			changeScene(true);
			hintUser("注册成功！");
		} else if (result == 2) {
			hintUser("用户名已存在！");
		}
	}
	
	/**
	 * Runs the request on a new thread. Messages 1 and 2 on uiHandler bracket the work, and 5 is
	 * sent instead of 2 when anything throws. Only the lookup (false) falls back to the menu
	 * scene: after a 1.5 s wait when the network check fails, or at once on an exception.
	 */
	private void registerUsername(final boolean isRegisterName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mainActivity.uiHandler.sendEmptyMessage(1);
					if (CheckUtil.checkNet(mainActivity, mainActivity.uiHandler, true)) {
						// 注册用户名
						if (isRegisterName) {
							String s = HttpDownloader.downString("http://a.game-server.example/android/gameUser/reg.htm?"
									+ StringUtil.getEncryptParams());
							if (!BB.isRight(s)) {
								BB.handleSign(s, mainActivity);
							} else {
								// A non-numeric reply makes parseInt throw, which lands in the
								// catch below.
								result = Integer.parseInt(s);
								handleResult();
							}
						} else {
							// 获取用户信息名
							String s = HttpDownloader.downString("http://game-server.example/android/gameUser/getUser.htm?"
									+ StringUtil.getEncryptParams());
							if (!BB.isRight(s)) {
								BB.handleSign(s, mainActivity);
							} else {
								handleGetName(s);
							}
						}
					} else {
						if (!isRegisterName) {
							Thread.sleep(1500);
							// 跳转到菜单页面
							changeScene(false);
						}
					}
					mainActivity.uiHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					mainActivity.uiHandler.sendEmptyMessage(5);
					if (!isRegisterName) {
						// 跳转到菜单页面
						changeScene(false);
					}
				}
			}
		}).start();
	}
	
	/**
	 * "0" means no name is stored, so the entry panel is shown. Any other reply is decoded like
	 * the list replies, as DES1-decrypted comma-separated signed bytes of UTF-8 text, then it is
	 * saved and the rule scene opens. A reply that fails to decode sends the user to the menu
	 * scene.
	 */
	private void handleGetName(String s) {
		if ("0".equals(s)) {
			girl.setVisible(true);
		} else {
			try {
				String[] array = DES1.decryptDES(s).split(",");
				byte[] b = new byte[array.length];
				for (int i = 0; i < array.length; i++) {
					b[i] = Byte.parseByte(array[i]);
				}
				Const.username = new String(b, "utf-8");
				saveUsername(Const.username);
				changeScene(true);
			} catch (Exception e) {
				e.printStackTrace();
				// 跳转到菜单页面
				changeScene(false);
			}
		}
	}
	
	private void hintUser(final String string) {
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mainActivity, string, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The switch is made from the 0.1 s modifier's start callback, which fires during this scene's
	 * next update.
	 */
	private void changeScene(final boolean toRuleUI) {
		scene.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				createAndSetScene(toRuleUI);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}));
	}
	
	private void createAndSetScene(final boolean toRuleUI) {
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Scene s = null;
				if (toRuleUI) {
					s = mainActivity.createRuleScene();
				} else {
					s = mainActivity.createMenu1Scene();
				}
				// This UI is freed 3 s after the new scene is set, through a modifier registered
				// on the new scene.
				mainActivity.getEngine().setScene(s);
				mainActivity.getEngine().getScene()
						.registerEntityModifier(new DelayModifier(3.0f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								releaseRes();
							}
						}));
			}
		});
	}
}
