/*
 * Holds the game's shared state as static fields. These cover coin amounts and prices kept as
 * decimal strings, rendering settings, board size and level flags, user identity and ranks, and
 * the statistics values that StringUtil.getParams sends with each request.
 */
package com.sytevio.llk.util;

import com.sytevio.llk.bean.PrizedBean;

import java.util.List;

import org.andengine.opengl.texture.TextureOptions;

/**
 * 全局常量和游戏状态
 */
public class Const {
	// 金币和分数都以 StringUtil.changeMoneyString 的形式保存
	public static String EN_MONEY = StringUtil.changeMoneyString(0);
	/**
	 * Not final, unlike the prices below, so other code can change the points per pair at run
	 * time.
	 */
	public static String ADD_SCORE = StringUtil.changeMoneyString(100);// 每消一对加的分
	public static final String UNLOCK_LEVEL_MONEY = StringUtil.changeMoneyString(2000);// 解锁关卡
	public static final String RECOMING_JJMS_MONEY = StringUtil.changeMoneyString(5000);// 再次进入竞技场
	public static final String LOAD_HISTORY_MONEY = StringUtil.changeMoneyString(2000);// 读取存档
	public static final String RELIVE_MONEY = StringUtil.changeMoneyString(2000);// 复活

	public static final TextureOptions TEXTURE_OPTIONS = TextureOptions.BILINEAR;
	public static final float MENU_MODIFIER_TIME = 0.3f;// 游戏菜单淡入淡出时间
	public static float SCALE_RATE = 1f;// 屏幕宽度 / 480

	public static boolean isSoundOn = true;
	public static boolean isMeinvMode;// 美女模式(闯关)，否则为竞技场

	// 棋盘行列数(含外圈空白)
	public static int ROWS;
	public static int COLUMNS;
	public static int CUR_BIG_LEVEL = 1;
	public static int LEVEL_GIRL_COUNT;
	public static int MENU_LOAD_HISTORY_FLAG;// 0：新游戏，1-3：读取的存档
	public static int CHARGE_FRAME_LAYER_INDEX;

	// 用户信息
	public static String IMEI;
	public static String IMSI;
	public static String username;
	/**
	 * Starts empty, so getParams sends an empty kk until it is assigned.
	 */
	public static String kk = "";
	public static int USER_CUR_ORDER;// 本轮排名
	public static int USER_ALL_ORDER;// 上轮排名
	public static List<PrizedBean> prizedLists;
	/**
	 * The doubled backslash puts a literal backslash followed by n into the text, not a line
	 * break.
	 */
	public static String exitNotice = "本轮竞技场还有HH小时MM分钟结束，\\n快去赢取话费吧！";

	// 统计参数
	public static int T_MODEL;
	public static int T_BIG_LEVEL;
	public static int T_PROPS_TYPE;
	public static int T_PROPS_COUNT;
	public static int T_spend_money;
	public static String BUY_FLAG;
	public static String PROPS_COUNT;
}
