/*
 * Shows two server-backed ranking lists on one screen and lets the user claim a prize from the
 * previous round. One list is the current round (isInJJPage true, scoreType=1) and the other is
 * the previous round (scoreType=0). Each load runs run() on a worker thread, which stores the
 * fetched page in tempBeans and posts message codes to uiHandler. On the UI thread, getData() then
 * moves tempBeans into jjBeans or jfBeans, depending on the active tab. Prize claims pass through
 * getGift(), an optional contact dialog and obtainGiftFromServer(), whose results come back as
 * messages 10 to 14.
 */
package com.sytevio.hfllk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.llk.bean.ListBean;
import com.sytevio.llk.bean.ListViewAdapter;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.MyListView;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.serice.ListService;
import com.sytevio.llk.ui.RuleUI;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so that each list load is started as new Thread(this), and the worker shares
 * this activity's fields.
 */
public class ScoreListActivity extends Activity implements MyListView.OnScrollListener1,Runnable {
	private ImageButton backButton,giftButton,jjButton,jfButton,sureButton;
	private TextView hintTV,hintTV1;
	private ImageView blackIV;
	private LinearLayout loadingll;
	private MyListView listView;
	/**
	 * Picks the request's scoreType in run() and also the list that getData() appends to.
	 */
	private boolean isInJJPage;//默认在进级榜界面
	/**
	 * tempBeans holds the last fetched page until getData() drains it; jfBeans and jjBeans keep
	 * growing per tab and serve as each tab's cache.
	 */
	private List<ListBean> tempBeans,jfBeans,jjBeans;
	private ListViewAdapter adapter;
	private Handler uiHandler;
	/**
	 * Set when a tap starts a reload and cleared by messages 2, 5 and MSG_NO_NET; while it is set,
	 * tab switches and further tap reloads are ignored.
	 */
	private boolean isTouched;
	private boolean isBackToMenu;//判断是返回到主菜单则不暂停音乐
	private String urlStr;
    /**
     * Shared static state read by the hint texts and by getGift(); userGetPrized is set to 1 here
     * after a successful claim (messages 10 and 12).
     */
    public static int userCurScore,userAllScore,userPrizeType,userPrizeSize,userGetPrized;
    public static String userPrize;
    private String userRealName,userRealNo;
    private EditText et1,et2;
    private MyDialog dialog1;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Marked true on entry and set back to false by both exit paths, the back button and the
		// back key.
		MainActivity.isInMyOtherPage=true;
		isInJJPage=true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		urlStr="http://b.scores.example/android/gameScore/list.htm?";
		// init() must run before setButtonListener(), because the listeners are attached to
		// jjButton and jfButton, and the clicks read loadingll, all of which are looked up in
		// init().
		init();
		setButtonListener();
	}
    
    private void playClickSound(){
    	if(Const.isSoundOn&&MainActivity.buttonSound!=null){
			MainActivity.buttonSound.play();			
		}
    }

	private void setButtonListener() {
		backButton=(ImageButton) findViewById(R.id.back_button);
		giftButton=(ImageButton) findViewById(R.id.gift_button);
		hintTV=(TextView) findViewById(R.id.hint_tv);
		hintTV1=(TextView) findViewById(R.id.hint_tv1);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click handler here does nothing while the loading overlay is visible, so no
				// second request starts during a load.
				if(loadingll.getVisibility()!=View.VISIBLE){
					// Setting this before finish() keeps onPause() from pausing the shared music
					// on the way back to the menu.
					isBackToMenu=true;
					playClickSound();
					MainActivity.isInMyOtherPage=false;
					ScoreListActivity.this.finish();
				}
			}
		});
		giftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadingll.getVisibility()!=View.VISIBLE){
					playClickSound();
					// On the current-round tab this button works as refresh: it empties jjBeans,
					// shows the empty list, then reloads. On the other tab it claims the prize.
					if (isInJJPage) {
						jjBeans.clear();
						if (adapter!=null) {
							adapter.setmData(getData());
							adapter.notifyDataSetChanged();
						}
						new Thread(ScoreListActivity.this).start();
					}else {
						getGift();
					}					
				}
			}
		});
		jjButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab switches are also blocked while a tap-triggered reload is pending.
				if(loadingll.getVisibility()!=View.VISIBLE&&!isTouched){				
					if (!isInJJPage) {
						isInJJPage=true;
						playClickSound();
						jjButton.setBackgroundResource(R.drawable.jj_1);
						jfButton.setBackgroundResource(R.drawable.jf_2);
						giftButton.setBackgroundResource(R.drawable.refresh_list_button);
						hintTV.setVisibility(View.GONE);
						hintTV1.setVisibility(View.VISIBLE);
						if (adapter!=null) {
							adapter.setmData(getData());
							adapter.notifyDataSetChanged();
						}
						// A fetch is made only when the tab has no cached rows; otherwise the
						// cached list is shown again without a request.
						if (jjBeans.size()==0) {
							new Thread(ScoreListActivity.this).start();
						}else {
							if(listView.getVisibility()!=View.VISIBLE){
								listView.setVisibility(View.VISIBLE);
							}
						}	
						sethintTVText();
					}
				}
			}
		});
		jfButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loadingll.getVisibility()!=View.VISIBLE&&!isTouched) {
					if (isInJJPage) {
						isInJJPage=false;
						playClickSound();
						jfButton.setBackgroundResource(R.drawable.jf_1);
						jjButton.setBackgroundResource(R.drawable.jj_2);
						giftButton.setBackgroundResource(R.drawable.gift_button);
						hintTV1.setVisibility(View.GONE);
						hintTV.setVisibility(View.VISIBLE);
						if (adapter!=null) {
							adapter.setmData(getData());
							adapter.notifyDataSetChanged();
						}
						if (jfBeans.size()==0) {
							new Thread(ScoreListActivity.this).start();
						}else {
							if(listView.getVisibility()!=View.VISIBLE){
								listView.setVisibility(View.VISIBLE);
							}
						}
						sethintTVText();
					}
				}
			}
		});
	}
	
	/**
	 * Decides the claim path. If USER_ALL_ORDER is 0 or less, nothing was uploaded. If
	 * userGetPrized is 1, the prize was already taken. If it is 0, userPrizeType chooses: 0 means
	 * not ranked, 1 asks for contact details, and 2 claims directly. For example, order 3 with
	 * prized 0 and type 2 calls obtainGiftFromServer(false,"","").
	 */
	private void getGift(){
		if(Const.USER_ALL_ORDER>0){
			if (userGetPrized==1) {
				toastHint("您已经领取过奖励！");
			}else if (userGetPrized==0) {				
				if(Const.USER_ALL_ORDER>0){
					if (userPrizeType==0) {
						toastHint("您上轮积分未上榜单，请继续努力。");
					}else if (userPrizeType==1) {
						showDialog();
					}else if (userPrizeType==2) {
						obtainGiftFromServer(false,"","");
					}
				}else if(Const.USER_ALL_ORDER<=0){
					toastHint("您上轮未上传积分。");
				}
			}					
		}else {
			toastHint("您上轮未上传积分。");
		}
	}
	
	/**
	 * The dialog is built once and reused; its content view and button listener are set again on
	 * every show.
	 */
	private void showDialog(){
		if (dialog1==null) {
			dialog1 = new MyDialog(ScoreListActivity.this, R.style.Dialog);
			dialog1.setCanceledOnTouchOutside(false);
			dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returns true only for the search key, so only that key is swallowed by the
					// dialog.
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
		}		
		dialog1.show();
		// Content is set after show(), so the lookups by id below have to follow this call.
		dialog1.setContentView(R.layout.gift_dialog);		
		sureButton=(ImageButton) dialog1.findViewById(R.id.sure_ib);
		et1=(EditText) dialog1.findViewById(R.id.user_name);
		et2=(EditText) dialog1.findViewById(R.id.user_no);		
		// The last entered name and phone survive in fields for the activity's lifetime, so the
		// dialog reopened after a failed send (message 11) comes back pre-filled.
		if (userRealName!=null&&!"".equals(userRealName)) {
			et1.setText(userRealName);
		}
		if (userRealNo!=null&&!"".equals(userRealNo)) {
			et2.setText(userRealNo);
		}
		sureButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				userRealName=et1.getText().toString();
				userRealNo=et2.getText().toString();
				if (hintInput(userRealName, userRealNo)) {
					dialog1.dismiss();
					obtainGiftFromServer(true,userRealName, userRealNo);
				}				
			}
		});
		
	}
	
	/**
	 * Checks the name first and then the phone, showing one toast per call. The only phone rule is
	 * length 11, so "1381234567" (10 characters) is rejected. Returns true only when both checks
	 * pass.
	 */
	private boolean hintInput(String name,String no){
		boolean isOk=false;
		if (name==null||"".equals(name)) {
			toastHint("请输入姓名！");
		}else if (no==null||"".equals(no)) {
			toastHint("请输入手机号！");
		}else {
			if (no.length()!=11) {
				toastHint("请输入正确的手机号！");
			}else {
				isOk=true;
			}
		}
		return isOk;
		
	}
	
    /**
     * On a worker thread, message 1 shows the overlay; further messages are sent only if checkNet
     * passes. A reply that BB.isRight rejects goes to BB.handleSign. Otherwise the reply is parsed
     * as an integer, where 1 means success: the contact variant posts 10 or 11, the plain variant
     * 12 or 13. Any exception, including a non-numeric reply, posts 14.
     */
    private void obtainGiftFromServer(final boolean withContactInfo, final String name,final String no){
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
	            	uiHandler.sendEmptyMessage(1);
	            	if(CheckUtil.checkNet(ScoreListActivity.this, uiHandler, true)){    		   
	            		if (withContactInfo) {
	            			String params=StringUtil.getParams();
	            			// The contact fields are appended to the plain parameter string before
	            			// the whole string is encrypted.
	            			params=params+"&user_real_name="+name+"&user_mobile="+no;
					    	String line = HttpDownloader.downString("http://a.scores.example/android/gameScore/getPrize.htm?" +StringUtil.getEncryptParams(params));          	    
	            	    	if(!BB.isRight(line)){
	            	    		BB.handleSign(line, ScoreListActivity.this);
	            		    }else{
	            		    	int flag=Integer.parseInt(line);
	            		    	if (flag==1) {
	            		    		uiHandler.sendEmptyMessage(10);
								}else {
									uiHandler.sendEmptyMessage(11);
								}
	            		    }
						}else {
	            	    	String line = HttpDownloader.downString("http://a.scores.example/android/gameScore/getPrize.htm?" +StringUtil.getEncryptParams());          	    
	            	    	if(!BB.isRight(line)){
	            	    		BB.handleSign(line, ScoreListActivity.this);
	            		    }else{
	            		    	int flag=Integer.parseInt(line);
	            		    	if (flag==1) {
	            		    		uiHandler.sendEmptyMessage(12);
								}else {
									uiHandler.sendEmptyMessage(13);
								}
	            		    }
						}	            	    							            
	            	}
            	}catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(14);
				}
			}
		}).start();
    	
    }
    
    /**
     * Static helper that resets "get_gift_time" in the "game_data_info" preferences to an empty
     * string.
     */
    public static void cleanGetGiftTime(Context context){
    	SharedPreferences sp=SPUtil.getSP(context, "game_data_info");
		SharedPreferences.Editor editor=sp.edit();
		SPUtil.saveString(editor, "get_gift_time", "");
		SPUtil.commit(editor);
    }
    
    private void toastHint(String hint){
		Toast.makeText(ScoreListActivity.this, hint, Toast.LENGTH_LONG).show();
	}
    
    private void init(){		
		// Loads the stored user name into Const.username before the first request builds its
		// parameters.
		SharedPreferences sp=SPUtil.getSP(this, "username");
		Const.username=SPUtil.getString(sp, "user_name");
		jfBeans=new ArrayList<ListBean>();
		jjBeans=new ArrayList<ListBean>();
		initUIHandler();
		listView=(MyListView) findViewById(R.id.listview);
		listView.setOnScrollListener(this);	
		loadingll=(LinearLayout) findViewById(R.id.load_ll);
		jjButton=(ImageButton) findViewById(R.id.jj_button);
		jfButton=(ImageButton) findViewById(R.id.jf_button);
		blackIV=(ImageView) findViewById(R.id.iv_black);
		// Starts the first load for the default current-round tab.
		new Thread(this).start();
		RuleUI.clearIsJJ(this);
	}
    
    
    /**
     * hintTV1 serves the current-round tab and hintTV the previous-round tab; an order of 0 or
     * less means no score was uploaded. For example, USER_CUR_ORDER 5 with userCurScore 1200 shows
     * rank 5 with score 1200.
     */
    private void sethintTVText(){
    	if (isInJJPage) {
    		if (Const.USER_CUR_ORDER<=0) {
				hintTV1.setText("您未上传本轮积分。");
			}else {
				hintTV1.setText("您当前排名"+Const.USER_CUR_ORDER+"位，得分"+userCurScore+"。");
			}    		
		}else {
			if (Const.USER_ALL_ORDER<=0) {
				hintTV.setText("您上轮未上传积分。");
			}else {
				if (Const.USER_ALL_ORDER>0) {
					hintTV.setText("您上轮排名"+Const.USER_ALL_ORDER+"位，"+userPrize);
				}
				
			}
		}
    }
	
	private void initUIHandler(){
		// Created on the UI thread from onCreate(), so every view change below runs there, even
		// when the message is sent from a worker.
		uiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 显示进度条
					blackIV.setVisibility(View.VISIBLE);
					loadingll.setVisibility(View.VISIBLE);
					break;
				// Sent after every load attempt, including one where checkNet failed, in which
				// case tempBeans is left as it was. If the active tab's list is still empty, the
				// list is hidden, and a tap then triggers onTouchEvent's reload.
				case 2:// 显示排行榜
					loadingll.setVisibility(View.GONE);
					blackIV.setVisibility(View.GONE);
					isTouched=false;
					if(listView.getVisibility()!=View.VISIBLE){
						listView.setVisibility(View.VISIBLE);
					}
					if(adapter==null){
						adapter=new ListViewAdapter(ScoreListActivity.this, getData());
						listView.setAdapter(adapter);
					}else{
						adapter.setmData(getData());
						adapter.notifyDataSetChanged();
					}
					sethintTVText();
					if (!isInJJPage&&jfBeans.size()==0) {
						listView.setVisibility(View.GONE);
					}else if (isInJJPage&&jjBeans.size()==0) {
						listView.setVisibility(View.GONE);
					}
					break;
				// Messages 3 and 4 toggle the list footer; 4 also pushes any rows drained from
				// tempBeans into the adapter.
				case 3:
					listView.footerView.setVisibility(View.VISIBLE);
					break;
				case 4:
					listView.footerView.setVisibility(View.GONE);
					if(adapter!=null){
						adapter.setmData(getData());
						adapter.notifyDataSetChanged();
					}
					break;
				case 5:// 网络异常
					isTouched=false;
					loadingll.setVisibility(View.GONE);
					blackIV.setVisibility(View.GONE);
					listView.footerView.setVisibility(View.GONE);
					Toast.makeText(ScoreListActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
					break;
				case CheckUtil.MSG_NO_NET:// 未连接网络
					isTouched=false;
					loadingll.setVisibility(View.GONE);
					blackIV.setVisibility(View.GONE);
					Toast.makeText(ScoreListActivity.this, "请先连接网络", Toast.LENGTH_LONG).show();
					break;
				case 10:
					userGetPrized=1;
					loadingll.setVisibility(View.GONE);
			    	blackIV.setVisibility(View.GONE);
			    	if (dialog1!=null&&dialog1.isShowing()) {
						dialog1.dismiss();
					}
			    	toastHint("发送成功！");
			    	break;
				case 11:
					loadingll.setVisibility(View.GONE);
			    	blackIV.setVisibility(View.GONE);
					// A failed contact send reopens the dialog so the user can retry with the
					// input kept in the fields.
					showDialog();
			    	toastHint("发送失败，请重试！");
			    	break;
				case 12:
					userGetPrized=1;
					loadingll.setVisibility(View.GONE);
			    	blackIV.setVisibility(View.GONE);
			    	// Adds the prize to the coin balance, which is kept as a string, then saves
			    	// the integer as money_count; for example, a balance of 500 and a prize of 50
			    	// saves 550.
			    	Const.EN_MONEY=StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)+userPrizeSize);
					SharedPreferences sp=SPUtil.getSP(ScoreListActivity.this, "game_data_info");
					SharedPreferences.Editor editor=sp.edit();
					SPUtil.saveInt(editor, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
					SPUtil.commit(editor);
					toastHint("领取成功！");
			    	break;
				case 13:
					loadingll.setVisibility(View.GONE);
			    	blackIV.setVisibility(View.GONE);
					toastHint("领取失败，请重试！");
			    	break;
				case 14:
					loadingll.setVisibility(View.GONE);
			    	blackIV.setVisibility(View.GONE);
					Toast.makeText(ScoreListActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
			    	break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		try{
    		// Message 1 raises the overlay that locks every button listener until message 2 or an
    		// error message hides it.
    		uiHandler.sendEmptyMessage(1);
    		if(CheckUtil.checkNet(ScoreListActivity.this, uiHandler, true)){    		   
    			if (isInJJPage) {
    				tempBeans=ListService.getListBean(urlStr+StringUtil.getEncryptParams(StringUtil.getParams()+"&scoreType=1"),isInJJPage,this);
				}else {
					tempBeans=ListService.getListBean(urlStr+StringUtil.getEncryptParams(StringUtil.getParams()+"&scoreType=0"),isInJJPage,this);
				}	            	    			                
    		}
    		// Sent even when checkNet fails, so the overlay is always cleared on this path.
    		uiHandler.sendEmptyMessage(2);
	    }catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(5);
		}
	}

	@Override
	public void onBottom() {
		
	}
	
	@Override
	protected void onResume() {
		// Music resumes on return whenever sound is on and it was paused, for example after
		// onPause() paused it when this screen was left other than back to the menu.
		if(Const.isSoundOn&&MainActivity.music!=null&&!MainActivity.music.isPlaying()){
			MainActivity.music.play();
		}	
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(Const.isSoundOn&&!isBackToMenu&&MainActivity.music!=null&&MainActivity.music.isPlaying()){
			MainActivity.music.pause();
		}	
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}
	
	/**
	 * Appends any pending tempBeans to the active tab's list, then nulls tempBeans so repeated
	 * calls do not add the rows twice. For example, 20 rows in jjBeans plus 10 fetched gives 30,
	 * and a second call still returns the same 30.
	 */
	private List<ListBean> getData(){
		if (tempBeans!=null&&tempBeans.size()>0) {
			for (int i = 0; i < tempBeans.size(); i++) {
				if (isInJJPage) {
					jjBeans.add(tempBeans.get(i));
				}else {
					jfBeans.add(tempBeans.get(i));
				}
			}
			tempBeans.clear();
			tempBeans=null;
		}
		return isInJJPage?jjBeans:jfBeans;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// The back key does the same as the back button, but it works even while loading; the
		// search key is consumed without any action.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isBackToMenu=true;
			MainActivity.isInMyOtherPage=false;
			finish();
		}else if(keyCode==KeyEvent.KEYCODE_SEARCH){
			;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag=true;
		// An ACTION_UP that passes this check is consumed even when neither tab condition starts a
		// reload; all other events go to the default handling.
		if(event.getAction()==MotionEvent.ACTION_UP&&loadingll.getVisibility()!=View.VISIBLE&&!isTouched){
			
			// A tap on an empty tab, for example after a network failure, retries the load, and
			// isTouched blocks repeat taps until the reply arrives.
			if (!isInJJPage&&jfBeans!=null&&jfBeans.size()==0) {	
				isTouched=true;
				new Thread(this).start();
			}else if(isInJJPage&&jjBeans!=null&&jjBeans.size()==0){	
				isTouched=true;
				new Thread(this).start();
			}
		
		}else{
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

}
