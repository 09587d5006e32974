/*
 * Shows a horizontally scrollable row of team shirts and reports the user's choice to the scene's
 * response listener. The constructor loads teams from the database, removes any excluded teams and
 * builds one sprite per team. It also picks a preselected index and the starting scroll offset.
 * Gesture callbacks change the shared `origin_scroll` and `velocity_scroll` fields, and
 * `updateAnimations` uses them each frame to reposition the items. A tap sets `option_selected`;
 * `updateState` then reports response 1 once the background animation has finished, and the back
 * key reports -1.
 */
package com.solvoza.android.strikersoccer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class SceneSelectTeam extends Scene implements GestureDetector.OnGestureListener
{
	/**
	 * Team picked by a tap; once it is non-null, `updateState` can send the response.
	 */
	public TeamPreferences option_selected;
	
	/**
	 * Index of the tapped item in `teams` and `menuitems`, or -1 before any tap; it is drawn with
	 * the full-alpha highlight.
	 */
	public int i_option_selected = -1;
	/**
	 * Horizontal offset in scene pixels, kept within 0 to `max_scroll`; item x is its slot
	 * position minus this value.
	 */
	int origin_scroll = 0;
	/**
	 * Inertia set by a fling and subtracted from the offset each frame while it decays.
	 */
	float velocity_scroll = 0;
	int menu_origen = 10;
	int menu_sep = 10;
	int max_scroll = 0;
	private GestureDetector gestureScanner;
	AnimatedObject[] menuitems; 
	List<TeamPreferences> teams;
	AnimatedObject menu_overlay;
	int _type; 
	String title="";
	/**
	 * Ensures the listener is called only once, whether by a tap or by the back key.
	 */
	boolean response_send=false;
	/**
	 * Preselected index, drawn with a faint highlight while `seleccionado` is true and nothing has
	 * been tapped.
	 */
	int sel = 0;
	boolean seleccionado = false;
	public boolean kids_mode = false;
	public int ai_level = 0;
	RectF rect = new RectF();
	SharedPreferences preferences;
	private final Paint paint_sel;	
	MultiRadioObject select_dif;
	long turno_init_scene = 0;
	
	public static final int TURNS_TRANSITION=8;
	
	public SceneSelectTeam(GameView gv,int type, int exclude_team, SharedPreferences preferences, boolean show_wait)
	{
		this(gv,type,exclude_team,preferences,show_wait,null,0);
	}
	public SceneSelectTeam(GameView gv,int type, int exclude_team, SharedPreferences preferences, boolean show_wait, List<TeamPreferences> lista_equipos_exclude, int excepto)
	{
		super(gv);
		this.preferences = preferences;
		_type = type;
		if(PlayerBitmap.currentActivity!=null)
		{
			if(type==0)
				title = PlayerBitmap.currentActivity.getString(R.string.select_your_team);
			else if(type==1)
				title = PlayerBitmap.currentActivity.getString(R.string.select_opponent);
			else if(type==2)
				title = PlayerBitmap.currentActivity.getString(R.string.choose_one_team);
		}
		paint_sel = new Paint();
		paint_sel.setARGB(255,255,255,0);
		paint_sel.setAntiAlias(true);
		paint_sel.setMaskFilter(new BlurMaskFilter(4,BlurMaskFilter.Blur.OUTER));		
		paint_sel.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		if(show_wait)
		{
			Bitmap menu_seccion = getResourcesBitmap(R.drawable.menu_seccion);
			gv.loading_screen = cloneBitmap(menu_seccion);
			Canvas c = new Canvas(gv.loading_screen);
			c.setDrawFilter(df_nice);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.loading),5,28,c,24,Paint.Align.LEFT);
			textPaint.setTextAlign(Paint.Align.CENTER);
			drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.wait_a_moment),GameStates.width/2,GameStates.height*3/4,c,18);
			textPaint.setTextAlign(Paint.Align.LEFT);
			Bitmap balon = getResourcesBitmap(R.drawable.balon_futbol_full);
			c.drawBitmap(balon, (GameStates.width/2-balon.getWidth()/2), (GameStates.height*4/8-balon.getHeight()/2),paint_sprites);
			gv.loading = true;
			gv.updateCanvas();
		}
		addDefaultBackground(title);
		Bitmap current_bmp = getResourcesBitmap(R.drawable.menuitem_short);
		teams = MainGame.database.selectTeamPrefs();		
		int exclude = 0;
		if(exclude>0)
			excludeTeam(exclude);
		int id_team_excepto=0; 
		// Every listed team except the one at position `excepto` is removed; that one's id is kept
		// so it can be preselected below.
		if(lista_equipos_exclude!=null)
		{
			int n=0; 
			for(TeamPreferences tp : lista_equipos_exclude)
			{
				if(n!=excepto)
				{
					excludeTeam(tp.team_id);
				}
				else
				{
					id_team_excepto = tp.team_id;
				}
				n++;
			}
		}
		menuitems = new AnimatedObject[teams.size()];
		int ytitle;
		int item_w=100;
		for(int i=0;i<menuitems.length;i++)
		{
			// The opponent screen (type 1) places the row at y 70; the other types place it at y
			// 90.
			ytitle = (type==1) ? 0 : 20;
			Bitmap cami = getMenuItemText(i,current_bmp);
			menuitems[i]= new AnimatedObject((cami.getWidth()+menu_sep)*i+menu_origen,70+ytitle,cami);			
			addSprite(menuitems[i]);
			item_w = cami.getWidth();
		}
		// Scrolling stops when the last four slots are in view; for example, 10 items of width 100
		// give (10-4)*110 = 660.
		max_scroll = (menuitems.length-4)*(menu_sep+item_w);
		current_bmp = getResourcesBitmap(R.drawable.menu_overlay);
		menu_overlay = new AnimatedObject(GameStates.width-current_bmp.getWidth(),0,current_bmp);
		if(show_wait)
		{
			menu_overlay.setAlpha(0f);
			menu_overlay.animate_alpha(255f,TURNS_TRANSITION,0L);
		}
		addSprite(menu_overlay);
		GameStates.mState = GameStates.STATE_RUNNING;
		// The default preselection is the middle item, overridden below by the kept team or the
		// stored last choice.
		sel = menuitems.length/2;
		if(lista_equipos_exclude!=null)
		{
			int l = teams.size();
			for(int i=0;i<l;i++)
			{
				if(teams.get(i).team_id==id_team_excepto)
				{
					sel = i;
					seleccionado = true;
				}
			}
			// The loading bitmap is recycled only after all menu sprites have been built behind
			// it.
			if(show_wait)
			{
				gv.loading = false;
				gv.loading_screen.recycle();
			}
		}
		else if(show_wait)
		{
			gv.loading = false;
			gv.loading_screen.recycle();
			// The stored index refers to the filtered list order saved by an earlier type-0 tap;
			// it defaults to 0.
			sel = preferences.getInt("LastTeamSelected", 0);
			seleccionado = true;
		}
		// Puts the preselected item about 1.5 slots from the left edge; with `sel` 3 and item
		// width 100, floor(110*1.5) = 165, then clamped to the scroll range.
		origin_scroll = (int)Math.floor((menu_sep+item_w)*(sel-1.5f));
		if(origin_scroll<0)
			origin_scroll = 0;
		if(origin_scroll>max_scroll)
			origin_scroll = max_scroll;
	}
	

	/**
	 * Removes the last entry whose id matches and does nothing when no entry matches.
	 */
	private void excludeTeam(int exclude_team) {
		int encontrado = -1;
		int l = teams.size();
		for(int i=0;i<l;i++)
		{
			if(teams.get(i).team_id==exclude_team)
			{
				encontrado = i;
			}
		}
		if(encontrado!=-1)
		{
			teams.remove(encontrado);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void startScene()
	{
		select_dif = null;
		// Only opponent selection adds a difficulty selector. Kids mode adds a training level of 0
		// and defaults to it; otherwise the default is the stored `AILevel`, or 1 if none is
		// stored.
		if (_type==1) { 
			String[] options;
			int[] values; 
			int dif_sep,dif_default;
			if(!kids_mode)
			{				
				options = new String[3];
				options[0]=PlayerBitmap.currentActivity.getString(R.string.easy);
				options[1]=PlayerBitmap.currentActivity.getString(R.string.medium);
				options[2]=PlayerBitmap.currentActivity.getString(R.string.hard);
				values = new int[3];
				values[0]=1;
				values[1]=2;
				values[2]=3;
				dif_sep = 120;
				dif_default = preferences.getInt("AILevel", 1);
			}
			else
			{	
				options = new String[4];				
				options[0]=PlayerBitmap.currentActivity.getString(R.string.kids_training);
				options[1]=PlayerBitmap.currentActivity.getString(R.string.easy);
				options[2]=PlayerBitmap.currentActivity.getString(R.string.medium);
				options[3]=PlayerBitmap.currentActivity.getString(R.string.hard);
				values = new int[4];				
				values[0]=0;
				values[1]=1;
				values[2]=2;
				values[3]=3;
				dif_sep = 100;
				dif_default = 0;
			}
			select_dif = new MultiRadioObject(this, 25, 250, PlayerBitmap.currentActivity.getString(R.string.choose_level), options, values, MultiRadioObject.ORIENTACION_HORIZONTAL, dif_sep, dif_default);			
			addSprite(select_dif);
		}
		// `GestureDetector` needs a `Looper` on the constructing thread, so one is prepared if the
		// thread has none.
		if(Looper.myLooper() == null){
			Looper.prepare();
		}
		gestureScanner = new GestureDetector(this);		
		super.startScene();
	}
	
	@Override
	public void updateAnimations()
	{
		super.updateAnimations();
		// Applies the fling inertia and then decays it by 10% per frame; for example, 20 becomes
		// 18 and then 16.2, and it is zeroed once below 1.
		origin_scroll-=velocity_scroll;
		if(origin_scroll<0)
			origin_scroll = 0;
		if(origin_scroll>max_scroll)
			origin_scroll = max_scroll;
		velocity_scroll*=0.9f;
		if(Math.abs(velocity_scroll)<1.0f)
			velocity_scroll=0.0f;
		for(int i=0;i<menuitems.length;i++)
		{
			// Recomputes each item's x from its slot so that the scroll offset is the only moving
			// state.
			menuitems[i].x = (menuitems[i].bmp.getWidth()+menu_sep)*i+menu_origen-origin_scroll;
		}
		
	}
	
	@Override 
	public void updateState()
	{		
		// Waits until the background sprite has stopped animating before answering.
		if(option_selected!=null && !sprite_bg.animating && !response_send)
		{			
				response_send = true;
				// `ai_level` is set before the listener is called so that the listener can read
				// it.
				if(select_dif!=null) 
					ai_level = select_dif.getValue(); 
				response_listener.getSceneResponse(1);			
		}
	}
	
	
	@Override
	public void updateCanvas(Canvas c)
	{
		super.updateCanvas(c);
		// A tapped item gets an opaque glow; otherwise the preselected item gets a faint one
		// (alpha 100).
		if(i_option_selected>=0 || seleccionado)
		{
			int opt;
			if(i_option_selected>=0)
			{
				opt = i_option_selected;
				paint_sel.setAlpha(255);
			}
			else
			{
				opt = sel;
				paint_sel.setAlpha(100);
			}
			c.setDrawFilter(df_nice);
			rect.left = menuitems[opt].x-3;
			rect.top = menuitems[opt].y-3;
			rect.right = menuitems[opt].x+menuitems[opt].bmp.getWidth()+3;
			rect.bottom = menuitems[opt].y+menuitems[opt].bmp.getHeight()+3;					
			c.drawRoundRect(rect, 12, 12, paint_sel);
		}		
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) 
	{	
		// `gestureScanner` stays null until `startScene`, so earlier touches are ignored.
		if(gestureScanner!=null)
			gestureScanner.onTouchEvent(event);
	}
	
	
	private Bitmap getMenuItemText(int i, Bitmap bg) {
		// Builds a bitmap that is the shirt plus a 50-pixel strip at the bottom, with the
		// `menuitem_short` background and the centred team name at 14 px.
		Bitmap cami = ShirtGenerator.getShirt(teams.get(i).camiseta,teams.get(i).r1,teams.get(i).g1,teams.get(i).b1,teams.get(i).r2,teams.get(i).g2,teams.get(i).b2, this, teams.get(i).team_id);
		Bitmap out = getNewBitmap(cami.getWidth(),cami.getHeight()+50,cami.getDensity());
		Canvas c = new Canvas(out);
		c.setDrawFilter(df_nice);
		c.drawBitmap(cami, 0,0,paint_sprites);
		c.drawBitmap(bg, out.getWidth()-bg.getWidth(),out.getHeight()-bg.getHeight(),paint_sprites);		
		textPaint.setTextSize(14.0f);		
		textPaint.setTextAlign(Paint.Align.CENTER);
		c.drawText(teams.get(i).name,(out.getWidth()/2),out.getHeight()-10,textPaint);  
		return out;
	}
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{			
			// Back sends -1 unless a response has already been sent.
			if(!response_send)
			{				
				response_send = true;
				response_listener.getSceneResponse(-1);	
			}
		}
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velx,
			float vely) {
		// Converts fling speed to scene pixels and scales it by 0.05 to get a per-frame velocity.
		velocity_scroll = (velx/GameStates.scale)*0.05f; 
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) 
	{
		velocity_scroll = 0;
		// Dragging stops any inertia and moves the offset directly, clamped to the same range.
		origin_scroll+=distX/GameStates.scale;
		if(origin_scroll<0)
			origin_scroll = 0;
		if(origin_scroll>max_scroll)
			origin_scroll = max_scroll;
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		int scroll = origin_scroll; 
		if(menuitems[0]!=null && menuitems[0].bmp!=null)
		{
			float xt = e.getX()/GameStates.scale;
			float yt = e.getY()/GameStates.scale;
		
			// Only taps inside the vertical band of the item row choose a team.
			if(yt>=menuitems[0].y && yt<=(menuitems[0].y+menuitems[0].bmp.getHeight()))
			{
				float x = scroll+xt-menu_origen;
				// The slot index uses a fixed width of 100 plus the separator; for example, a tap
				// at x 250 with no scroll gives 240/110, which floors to 2.
				int sel = (int)Math.floor(x/(menu_sep+100));
				if(sel>=0 && sel<teams.size())
				{
					option_selected = teams.get(sel);
					i_option_selected = sel;
					SharedPreferences.Editor editor = preferences.edit(); 
					if(_type==0)
						editor.putInt("LastTeamSelected",sel);
					// A difficulty value of 0 (kids training) is never stored, so the stored
					// `AILevel` keeps the last nonzero level.
					if(select_dif!=null && select_dif.getValue()!=0)
					{
						editor.putInt("AILevel",select_dif.getValue());
					}
					editor.commit();
				}
			}
			
			// The same tap is also passed to the difficulty selector, whether or not it hit the
			// row.
			if(select_dif!=null)
				select_dif.touched(xt, yt);
		}
		return false;
	}	
	
	
	@Override
	public void recycle()
	{
		super.recycle();
	}
}
