/*
 * Shows a full-screen list of prizes loaded on a worker thread. run() posts numbered messages to
 * uiHandler: 1 shows the loading layout, then, after the network check and fetch into tempBeans, 2
 * hides it and shows the list; an exception posts 5 instead. The handler merges tempBeans into
 * beans through getData(), so tempBeans passes from the worker to the UI thread and must be set
 * before message 2 is sent. A tap on an empty list with no load running starts the same thread
 * again. Music handling and the back key use the shared MainActivity flags.
 */
package com.sytevio.hfllk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sytevio.llk.bean.ListPrizeBean;
import com.sytevio.llk.bean.ListViewPrizeAdapter;
import com.sytevio.llk.bean.MyListView;
import com.sytevio.llk.serice.ListService;
import com.sytevio.llk.ui.RuleUI;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖品列表
 * 
 */
public class PrizeListActivity extends Activity implements MyListView.OnScrollListener1,
		Runnable
{

	private MyListView listView;
	private List<ListPrizeBean> beans;// 奖品页面数据类的集合
	private ListViewPrizeAdapter adapter;// 自定义适配器
	private boolean isBackToMenu;// 是否返回到主菜单界面
	private LinearLayout loadingll;// 加载ll布局
	private Handler uiHandler;
	private List<ListPrizeBean> tempBeans;// 临时的奖品页面数据类的集合
	/**
	 * Base request address; run() appends the parameters returned by StringUtil.getEncryptParams()
	 * to it.
	 */
	private String urlStr;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MainActivity.isInMyOtherPage = true;

		// 设置Activity为全屏,无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_prize_layout);// 设置页面显示布局

		urlStr = "http://prize.example/android/gameScore/prizeDesc.htm?";

		init();// 页面初始化
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		beans = new ArrayList<ListPrizeBean>();
		// The handler must exist before the thread starts, since run() posts to it straight away.
		initUIHandler();
		listView = (MyListView) findViewById(R.id.listview);// 获得listview组件
		listView.setOnScrollListener(this);// 添加加载更多监听器
		loadingll = (LinearLayout) findViewById(R.id.load_ll);

		new Thread(this).start();

		RuleUI.clearIsJJ(this);
	}

	/**
	 * 初始化ui线程
	 */
	private void initUIHandler()
	{
		uiHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						loadingll.setVisibility(View.VISIBLE);
						break;
					// Creates the adapter on the first load and afterwards only swaps in the
					// merged data. If nothing was loaded, including when the network check failed
					// and tempBeans stayed null, the list is hidden again so a tap can retry.
					case 2:
						loadingll.setVisibility(View.GONE);
						if (listView.getVisibility() != View.VISIBLE)
						{
							listView.setVisibility(View.VISIBLE);
						}

						if (adapter == null)
						{
							adapter = new ListViewPrizeAdapter(
									PrizeListActivity.this, getData());
							listView.setAdapter(adapter);
						}
						else
						{
							adapter.setmData(getData());
							adapter.notifyDataSetChanged();
						}
						if (beans.size() == 0)
							listView.setVisibility(View.GONE);
						break;
					case 3:
						listView.footerView.setVisibility(View.VISIBLE);
						break;
					// Hides the footer and refreshes the adapter with any newly merged rows;
					// before the adapter exists, the data is left untouched.
					case 4:
						listView.footerView.setVisibility(View.GONE);
						if (adapter != null)
						{
							adapter.setmData(getData());
							adapter.notifyDataSetChanged();
						}
						break;
					case 5:
						loadingll.setVisibility(View.GONE);
						listView.footerView.setVisibility(View.GONE);
						Toast.makeText(PrizeListActivity.this, "网络故障!",
								Toast.LENGTH_LONG).show();
						break;
					case CheckUtil.MSG_NO_NET:
						Toast.makeText(PrizeListActivity.this, "请先连接网络",
								Toast.LENGTH_LONG).show();
						break;
				}

			}
		};

	}

	@Override
	public void run()
	{
		try
		{

			uiHandler.sendEmptyMessage(1);

			// Message 2 is sent even when the check fails, so the loading layout is always
			// dismissed; tempBeans then stays null and the list stays empty.
			if (CheckUtil.checkNet(this, uiHandler, true))
				tempBeans = ListService.getListPrizeBean(urlStr
						+ StringUtil.getEncryptParams(), this);
			uiHandler.sendEmptyMessage(2);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			uiHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onBottom()
	{
	}

	@Override
	protected void onResume()
	{
		if (Const.isSoundOn)
		{
			if (MainActivity.music != null)
			{
				if (!MainActivity.music.isPlaying())
					MainActivity.music.play();
			}

		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (Const.isSoundOn && !isBackToMenu)
		{
			if (MainActivity.music != null)
			{
				if (MainActivity.music.isPlaying())
					MainActivity.music.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * 获得数据
	 * 
	 * @return 对应的数据集合
	 */
	private List<ListPrizeBean> getData()
	{
		// Moves fetched rows into beans and drops tempBeans, so a later message 2 or 4 does not
		// append the same rows twice; for example, 10 shown plus 5 fetched gives 15, with
		// tempBeans null afterwards.
		if (tempBeans != null && tempBeans.size() > 0)
		{
			for (int i = 0; i < tempBeans.size(); i++)
			{
				beans.add(tempBeans.get(i));
			}
			tempBeans.clear();
			tempBeans = null;
		}
		return beans;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:// 搜索键
				break;
			case KeyEvent.KEYCODE_BACK:// 返回键
				isBackToMenu = true;

				MainActivity.isInMyOtherPage = false;

				finish();// 销毁本窗口并取消相应的监听
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}

		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:// 松开触屏
				if (loadingll.getVisibility() != View.VISIBLE)
				{
					// 列表为空时点击屏幕重新加载
					if (beans != null && beans.size() == 0)
					{
						// Shown at once, so a second quick tap does not start a second load.
						loadingll.setVisibility(View.VISIBLE);
						new Thread(this).start();
					}
					// The break leads to return true, so an up event outside a load is consumed
					// even when no reload starts.
					break;
				}
				return super.onTouchEvent(event);

			default:
				return super.onTouchEvent(event);
		}
		return true;
	}

}
