package com.sytevio.llk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.sytevio.hfllk.R;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener {
	public int winOrLose;// 1,胜利,2失败

	public boolean isMenuPaused;// 游戏菜单弹出的情况下，暂停
	public boolean isChargePaused;// 充值界面，暂停
	public boolean isPropsPaused;// 道具购买界面，暂停

	private Text moneyText;// 游戏界面显示金币的字符区

	private ImageButton plusButton, buyButton, exitButton;
	private ImageView iconIV;
	private TextView titleTV, descTV;
	private EditText countEditText;
	private MyDialog dialog;
	private int buyCount;
	private Sprite buyFrame;
	private String refreshCount1, refreshCount2;// 道具总量由两部分组成:付费和非
	private TiledSprite refreshButton;
	private Text refreshCountText;
	private String bombCount1, bombCount2;
	private TiledSprite bombButton;
	private Text bombCountText;
	private String dirCount1, dirCount2;
	private TiledSprite dirButton;
	private Text dirCountText;
	private TiledSprite pauseButton;

	private ITextureRegion chargeBgRegion;// 充值界面背景
	private ITextureRegion chargeBarRegion;// 充值界面包括标题
	private Sprite chargeFrame;// 充值界面的边框
	private Sprite chargeExitButton;// 充值界面退出按钮
	private TiledTextureRegion frameExitRegion;
	private BitmapTextureAtlas texture3;
	private ITextureRegion buyMoneyRegion;
	private Font purpleFont;
	private VertexBufferObjectManager vbm;

	/**
	 * 点击道具，弹出购买确认窗口
	 * 
	 * @param props 要购买的道具类型
	 */
	private void showBuyDialog(final int props) {
		buyCount = 1;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single dialog is created once and reused. Its key listener consumes the search
				// key.
				if (dialog == null) {
					dialog = new MyDialog(mainActivity, R.style.Dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							} else {
								return false;
							}
						}
					});
				}
				dialog.show();
				// The layout is set again on every show, so the views are looked up again and the
				// listeners are rebound to the current props each time.
				dialog.setContentView(R.layout.buy_dialog);
				plusButton = (ImageButton) dialog.findViewById(R.id.plus);
				buyButton = (ImageButton) dialog.findViewById(R.id.buy);
				exitButton = (ImageButton) dialog.findViewById(R.id.ib1);
				iconIV = (ImageView) dialog.findViewById(R.id.iv1);
				titleTV = (TextView) dialog.findViewById(R.id.tv1);
				descTV = (TextView) dialog.findViewById(R.id.tv2);
				countEditText = (EditText) dialog.findViewById(R.id.tv4);
				// For props 1 the layout's own title and icon are left as they are.
				if (props == 2) {// 刷新卡
					titleTV.setText("刷新卡");
					iconIV.setBackgroundResource(R.drawable.refresh_icon);
					descTV.setText("重新排列图牌位置，让您更\n易找到相同的图片。");
				} else if (props == 3) {// 炸弹
					titleTV.setText("炸弹");
					iconIV.setBackgroundResource(R.drawable.bomb_icon);
					descTV.setText("清除关卡所有障碍石头，随\n身必备神器。");
				}
				plusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						buyCount++;
						countEditText.setText(buyCount + "");
					}
				});
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						// The amount is read from the edit field, not from buyCount. Text that
						// cannot be parsed gives -1, and any count of zero or less is ignored
						// without a message.
						final int count = parseBuyCount();
						if (count <= 0) {
							return;
						}
						if (props == 1) {
							// The cast to long keeps count * 1000 from overflowing int in this
							// comparison. The price is 1000 per item for props 1 and 1500 for
							// props 2 and 3.
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1000) {
								dialog.dismiss();
								// T_spend_money first holds the balance before the purchase and is
								// then reduced by the new balance. For example, 5000 before and 2
								// refresh cards at 1500 each leaves 2000, so it ends at 3000.
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1000));
								setMoneyText();
								// Bought items go into the second part only, and the displayed
								// count is the sum of both parts.
								dirCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(dirCount2)
								        + count);
								setTextString(dirCountText,
								        "" + (StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2)));
								setTextPosition(dirCountText, dirButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(1, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if (props == 2) {// 刷新卡
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1500) {
								dialog.dismiss();
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1500));
								setMoneyText();
								refreshCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(refreshCount2)
								        + count);
								setTextString(refreshCountText,
								        "" + (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)));
								setTextPosition(refreshCountText, refreshButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								// Refresh cards (props 2) are reported as type 3 and bombs (props
								// 3) as type 2, so the report codes differ from the props codes
								// used in this dialog.
								traceProps(3, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if (props == 3) {// 炸弹
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1500) {
								dialog.dismiss();
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1500));
								setMoneyText();
								bombCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount2)
								        + count);
								setTextString(bombCountText,
								        "" + (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2)));
								setTextPosition(bombCountText, bombButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(2, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						}
					}
				});
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 读取购买数量，无法识别时返回-1
	 */
	private int parseBuyCount() {
		try {
			return Integer.parseInt(countEditText.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 跟踪玩家的钱消费在道具上了
	 */
	private void traceProps(int props, int count) {
		// The type and count are stored in Const before the report request is issued.
		Const.T_PROPS_TYPE = props;
		Const.T_PROPS_COUNT = count;
		mainActivity.traceUrl("http://pay.example/android/gameUpdate/pay_record.htm?" + StringUtil.getEncryptParams());
	}

	/**
	 * 显示金币
	 */
	private void setMoneyText() {
		if (moneyText != null) {
			moneyText.setText("金币：" + StringUtil.getMoneyInt(Const.EN_MONEY));
		}
	}

	/**
	 * 弹出提示
	 */
	private void toastHint(final String hintStr) {
		// Posting to the UI thread lets this be called from the engine thread.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mainActivity, hintStr, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 退出购买界面框
	 */
	private void buyFrameExit() {
		if (scene.hasChildScene() && buyFrame != null) {
			buyFrame.clearEntityModifiers();
			// The frame slides left by its own width over 0.3 seconds. The engine resumes and the
			// props pause clears only when the slide finishes.
			buyFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -buyFrame.getWidth(), buyFrame.getY(), buyFrame
			        .getY(), new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					spriteDetachSelfFromParent(chargeFrame);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					resumeEngine();
					isPropsPaused = false;
					itemsScaleIn();
				}
			}));
		}
	}

	/***************************************************************** 充值相关操作 */
	private void showChargeDialog(final IEntity propsScene) {
		isChargePaused = true;
		createChargePageItems();
		chargeFrame.setTag(888);
		// Tag 888 prevents the charge frame from being attached to the same scene twice.
		if (propsScene.getChildByTag(888) == null) propsScene.attachChild(chargeFrame);
		// The text with tag 59 is handed to mainActivity so the coin display can be updated there.
		mainActivity.text = (Text) chargeFrame.getChildByTag(59);
		chargeFrame.setVisible(true);
		chargeFrame.setIgnoreUpdate(false);
	}

	private void createChargePageItems() {
		// On a loss the atlas is not cleared. Otherwise it is cleared and the background is loaded
		// with the standard factory. In both cases the bar region sits directly below the
		// background, at y = background height.
		if (winOrLose == 2) {
			chargeBgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "charge_bg.png", 0, 0);
			chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "frame_bg.png", 0, (int) chargeBgRegion.getHeight());
		}
		else {
			texture3.clearTextureAtlasSources();
			chargeBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture3, mainActivity,
			        "charge_bg.png", 0, 0);
			chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "frame_bg.png", 0, (int) chargeBgRegion.getHeight());
		}
		// Sprites are built only on the first call. Later calls reload the regions, but the
		// existing frame is kept.
		if (chargeFrame == null) {
			chargeFrame = new Sprite(0, 0, chargeBgRegion, vbm);
			Sprite buySprite = new Sprite(240 - buyMoneyRegion.getWidth() / 2, 100, buyMoneyRegion, vbm);
			chargeFrame.attachChild(buySprite);
			chargeExitButton = new TiledSprite(419, 53, frameExitRegion, vbm);
			chargeFrame.attachChild(chargeExitButton);

			Text text = new Text(59, 156, purpleFont, "当前金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 18, vbm);
			text.setTag(59);
			chargeFrame.attachChild(text);

			// The bars are 91 pixels apart, and the last argument is the tier from 1 to 6.
			createChargeBarFrame(178, "10000金币      ￥1元", 1);
			createChargeBarFrame(269, "22000金币      ￥2元", 2);
			createChargeBarFrame(360, "36000金币      ￥3元", 3);
			createChargeBarFrame(451, "52000金币      ￥4元", 4);
			createChargeBarFrame(542, "70000金币      ￥5元", 5);
			createChargeBarFrame(633, "200000金币   ￥10元", 6);
		}
	}

	private void chargeDialogExit() {
		isChargePaused = false;
		// The props pause is cleared here only when the menu is paused or the game was lost.
		if (isMenuPaused || winOrLose == 2) isPropsPaused = false;
		if (chargeFrame != null) {
			// The frame is hidden and its updates are ignored rather than being detached, so it
			// can be shown again.
			chargeFrame.setVisible(false);
			chargeFrame.setIgnoreUpdate(true);
		}
		if (isMenuPaused) {
			showLoadDataFeeHintDialog(false);
		}
		// Refreshed so the game view shows any coins gained while charging.
		setMoneyText();
	}

	public void menuItemsScaleOut() {
		pauseWarnTimeSound();
		allItemsScaleOut();
		if (pauseButton != null) {
			// Clearing earlier modifiers keeps repeated calls from queuing several menus. The
			// 0.3-second delay serves only as a timer before the menu opens. With no pause button,
			// the menu is never shown.
			pauseButton.clearEntityModifiers();
			pauseButton.registerEntityModifier(new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					showMenuDialog();// 动画完成时，自动弹出菜单
				}
			}));
		}
	}

}
