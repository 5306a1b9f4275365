/*
 * Shows a full-screen help page with one back button. Tapping that button or pressing the back key
 * marks the exit as a return to the menu, clears MainActivity.isInMyOtherPage and finishes the
 * page. The shared MainActivity.music player is resumed in onResume. It is paused in onPause only
 * when sound is on and the page is not being left through those two paths, so the music carries on
 * into the menu.
 */
package com.sytevio.hfllk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.sytevio.llk.ui.RuleUI;
import com.sytevio.llk.util.Const;

/**
 * 游戏帮助界面
 *
 */
public class HelpActivity extends Activity
{
	private ImageButton backButton;//返回按钮
	private boolean isBackToMenu;//是否返回到主菜单界面
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before any UI work so the shared flag stays true for as long as this page is open;
		// both exit paths reset it to false.
		MainActivity.isInMyOtherPage = true;
		
		//设置Activity为全屏,无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		// requestWindowFeature has to run before setContentView, or the platform throws, which
		// fixes the order of these calls.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_layout);
		
		//设置按钮监听
		setButtonListener();
		
		RuleUI.clearIsJJ(this);
	}	
	
	private void playClickSound()
	{
		if(Const.isSoundOn && MainActivity.buttonSound != null)
		{
			MainActivity.buttonSound.play();
		}
	}
	
	/**
	 * 设置按钮监听
	 */
	private void setButtonListener()
	{
		backButton = (ImageButton) findViewById(R.id.back_button);//返回按钮
		
		backButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				isBackToMenu = true;	
				playClickSound();
				
				MainActivity.isInMyOtherPage = false;
				
				finish();
			}
        });//返回按钮
	}
		
	@Override
	protected void onResume()
	{
		if(Const.isSoundOn && MainActivity.music != null)
		{
			if(!MainActivity.music.isPlaying())MainActivity.music.play();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		if(Const.isSoundOn && !isBackToMenu && MainActivity.music != null)
		{
			if(MainActivity.music.isPlaying())MainActivity.music.pause();				
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{			
			case KeyEvent.KEYCODE_SEARCH://搜索键				
				break;
			case KeyEvent.KEYCODE_BACK://返回键
				isBackToMenu = true;
				
				MainActivity.isInMyOtherPage = false;
				
				finish();				
				break;			
			default:
				handled = super.onKeyDown(keyCode, event);				
				break;
		}
		
		return handled;
	}
}
