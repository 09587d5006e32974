/*
 * Fetches one page of shared team sets from the game server and shows them as a scrollable board
 * with a Download button on each row. The constructor draws a loading screen into
 * gameview.loading_screen and shows it before createScene runs its synchronous Jsoup request.
 * createScene parses the reply, fills id_sets with the ids of the drawn rows, adds the sort button
 * and the board, and then turns loading off. Taps send one response: -1 for back, 1 for the next
 * page, 2 to change the sort, and 3 to download, with the row index in clicked.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class SceneListTeamSets extends Scene implements GestureDetector.OnGestureListener {
	
	AnimatedObject board;
	boolean send_response = false;
	int origin_scroll = 0;
	float velocity_scroll = 0;
	int max_scroll = 0;
	
	/**
	 * Server id of each drawn row, in drawing order, so the index stored in clicked selects the
	 * set.
	 */
	public int[] id_sets;
	/**
	 * Sent to the server as "order"; 1 labels the sort button with sort_downloads, and any other
	 * value with sort_date.
	 */
	public int order = 0;
	public int page = 0;
	/**
	 * Zero-based index into id_sets, set by the last Download tap.
	 */
	public int clicked = 0;
	
	Button9Patch change_sort; // sort by
	
	/**
	 * Row height in board pixels, used both for drawing and for hit testing in onTouchEvent.
	 */
	int lineh = 24;
	private GestureDetector gestureScanner;
	
	public SceneListTeamSets(GameView gv,int sort,int pag) {
		super(gv);
		
		order = sort;
		page = pag;
		
		// Title
		Bitmap bmpx = getResourcesBitmap(R.drawable.menu_seccion);
		gameview.loading_screen = cloneBitmap(bmpx);
		Canvas c2 = new Canvas(gameview.loading_screen);		
		c2.setDrawFilter(df_nice);				
	
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.downloadable_team_sets), 5, 28, c2, 24, Paint.Align.LEFT);
		// The drawTextShadow overload without an align argument uses textPaint's alignment, so it
		// is set to CENTER here and restored to LEFT afterwards.
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Wait a moment
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.wait_a_moment), GameStates.width/2, GameStates.height*3/4, c2, 18);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Loading ball
		Bitmap balon = getResourcesBitmap(R.drawable.balon_futbol_full);
		c2.drawBitmap(balon, GameStates.width/2 - balon.getWidth()/2, (GameStates.height*4/8)-balon.getHeight()/2, paint_sprites);
				
		// The loading screen is shown right away because createScene blocks on the network
		// request.
		gameview.loading = true;
		gameview.updateCanvas();
	}
	
	public void startScene(){		
		if (Looper.myLooper() == null) Looper.prepare();
		gestureScanner = new GestureDetector(this);			
		super.startScene();
	}
	
	@Override
	public void createScene(){
		
		String steams = "";
				
		try {
			// Sends order and pag to list_sets.php; on any exception, message 15 with the error
			// text goes to the main game handler and steams stays empty.
			Connection.Response res = Jsoup.connect("http://"+PlayerBitmap.currentActivity.getString(R.string.base_server_url)+"/list_sets.php")
					.data("order",""+order,"pag",""+page)
					.execute();
			steams = res.body();
		} catch (Exception e) {
			((MainGame) PlayerBitmap.currentActivity).mHandler.obtainMessage(15, PlayerBitmap.currentActivity.getString(R.string.error_contacting_server)).sendToTarget();
		}
		
		// Each line is id, creator, team set name, downloads. If the request failed, the error
		// dialog is shown, steams is empty and split returns one empty line, which the loop skips.
		String lista[] = steams.split("\n");
				
		Paint plines = new Paint();
		plines.setARGB(200,255,255,255);
		plines.setAntiAlias(true);
		
		super.createScene();
		
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.downloadable_team_sets));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
		// Next is offered only when the reply has 20 or more lines, blank ones included.
		if(lista.length >= 20)
			addDefaultNextButton(PlayerBitmap.currentActivity.getString(R.string.next));
		
		int fz = 14;
		int margin = 7;
		
		// One 100x31 Download button is drawn once and then stamped onto every row at x=411.
		Bitmap buttonoff = Button9Patch.get_ninepatch(100, 31, R.drawable.button9, this);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.download), 50, 20, buttonoff, 14, Paint.Align.CENTER);
			
		// Height counts every reply line, including skipped ones; for example, 20 lines give
		// 24*21+21 = 525 px.
		Bitmap bmp = PlayerBitmap.createRoundRectBitmap(GameStates.width-20, lineh*(lista.length+1)+21, 50, 0, 0, 0, 12);
		
		Canvas c = new Canvas(bmp);
		c.setDrawFilter(df_nice);				
		// Cabecera
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.team_set), 14, lineh, c, fz,Paint.Align.LEFT);
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.creator), 217, lineh, c, fz,Paint.Align.LEFT);
		// substring(0, 4) needs the downloads label to be at least four characters long, or it
		// throws.
		drawTextShadow(PlayerBitmap.currentActivity.getString(R.string.downloads).substring(0, 4)+".",337,lineh,c,fz,Paint.Align.CENTER);
		c.drawLine(8, lineh+margin, bmp.getWidth()-14, lineh+margin, plines);
		
		// Only lines with at least four fields and a numeric id are drawn and stored, and j advances
		// only for them. So the k-th drawn row always matches id_sets[k], and id_sets is cut to the
		// drawn rows after the loop.
		id_sets = new int[lista.length];
		
		int i = 0;
		int r,g,b;
		int j = lineh*2;
		for(String ts: lista){
			r = 255;
			g = 255;
			b = 255;
			
			if(ts.equals("")) continue;
			
			String cachos[] = ts.split(",");
			// An id of 1 to 9 digits always fits in an int, so parseInt below cannot overflow.
			if(cachos.length >= 4 && cachos[0].matches("\\d{1,9}"))
			{
				drawTextShadow(cachos[2], 14, j, c, fz,Paint.Align.LEFT,r,g,b);
				drawTextShadow(cachos[1], 217,j, c, fz,Paint.Align.LEFT,r,g,b);
				drawTextShadow(""+cachos[3],337,j,c,fz,Paint.Align.CENTER,r,g,b);
				
				c.drawLine(8, j+margin, bmp.getWidth()-14, j+margin, plines);
								
				// The button top sits at j-lineh+3, inside the row whose text baseline is j.
				c.drawBitmap(buttonoff, 411, j-lineh+3, paint_sprites);
				id_sets[i++] = Integer.parseInt(cachos[0]);
				j += lineh;
			}
		}
		id_sets = Arrays.copyOf(id_sets, i);
		
		change_sort = new Button9Patch(GameStates.width-200,0, PlayerBitmap.currentActivity.getString(order==1?R.string.sort_downloads:R.string.sort_date), this, 200, 40, fz);
		addSprite(change_sort);
		
		board = new AnimatedObject(10,50,bmp);
		board.clip = new Rect(0,50,GameStates.width,GameStates.height-40);
		addSprite(board);
		
		// Negative when the whole board fits inside the clip; the clamps then keep the scroll at
		// 0.
		max_scroll = bmp.getHeight() - (board.clip.bottom - board.clip.top);
		
		gameview.loading = false;
		// Loading is switched off before the bitmap is recycled, since a recycled bitmap cannot be
		// drawn.
		gameview.loading_screen.recycle();
	} 
		
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		float xt = event.getX() / GameStates.scale;
		float yt = event.getY() / GameStates.scale;
		
		if(event.getAction() == MotionEvent.ACTION_UP) 
		{
			// The sort button shows pressed (status 1) only between a press on it and the next
			// release.
			change_sort.setStatus(0);
			
			if(button.touched(xt, yt)) enviarRespuesta(-1);
			else if(button_next != null && button_next.touched(xt,yt)) enviarRespuesta(1);
			
			else if(change_sort.touched(xt, yt)) enviarRespuesta(2);
			else if(board.touched(xt, yt)){				
				// The point is converted to board coordinates, with the board top at
				// 50-origin_scroll, and only the rightmost 100 px (the Download column) count.
				xt -= board.x;				
				yt -= (50-origin_scroll);				
				if(xt > board.bmp.getWidth()-100){
					// Row 0 is the header, so for example yt = 30 gives 30/24 - 1 = 0, the first
					// set.
					clicked = ((int)yt / lineh)-1;
					// The range check ignores taps on the header (negative values) and taps below
					// the last drawn row.
					if(clicked >= 0 && clicked < id_sets.length) enviarRespuesta(3);
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(change_sort.touched(xt, yt)) change_sort.setStatus(1);
		}
				
		gestureScanner.onTouchEvent(event);
	}
		
	@Override 
	public void onKeyUp(int keyCode, KeyEvent event)
	{ 
        if(keyCode == KeyEvent.KEYCODE_BACK) enviarRespuesta(-1);
	} 

	public void enviarRespuesta(int resp){
		if(!send_response){
			send_response = true;
			response_listener.getSceneResponse(resp);
		}
	}	
	
	@Override
	public void updateAnimations(){
		super.updateAnimations();
		
		// Same per-frame fling step as the results scene: move, clamp, then decay by 10% and stop
		// below 1.
		origin_scroll -= velocity_scroll;
		
		if(origin_scroll > max_scroll) origin_scroll = max_scroll;
		if(origin_scroll < 0) origin_scroll = 0;
		
		velocity_scroll *= 0.9f;
		if(Math.abs(velocity_scroll) < 1) velocity_scroll = 0;
		
		board.y = 50-origin_scroll;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		velocity_scroll = (velocityY / GameStates.scale) * 0.05f;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		velocity_scroll = 0;
		// Dragging stops any fling and moves the board with the finger, clamped to 0..max_scroll.
		origin_scroll += distanceY / GameStates.scale;
		
		// check if out of bounds
		if(origin_scroll > max_scroll) origin_scroll = max_scroll;
		if(origin_scroll < 0) origin_scroll = 0;
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
	
}
