/*
 * A screen listing the competitions read from the database. Each has a name button and a delete
 * ("X") button, and "new competition" buttons fill the list up to four rows. Releasing a touch
 * sends the listener the competition id, -2 after a delete, -3 for new or -1 for back. Only the
 * first reply is sent.
 */
package com.solvoza.android.strikersoccer;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class SceneCompetitionList extends Scene {
	
	List<CompetitionDB> lista;
	List<ButtonObject> botones;
	boolean send_response=false;
	
	
	public SceneCompetitionList(GameView gv) {
		super(gv);
		
		// Read once on construction; createScene builds the buttons from this snapshot.
		lista=MainGame.database.selectCompetitions();
		
	}
	
	public void createScene() {
		super.createScene();

		botones=new ArrayList<ButtonObject>();

		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.current_competitions));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
		
	      int y;
	      y=60;
	      ButtonObject bcomp;
	      for(CompetitionDB comp:lista) {
	    	  // Name buttons sit at x 130 and delete buttons at x 360, with rows 50 px apart
	    	  // starting at y 60.
	    	  bcomp=new ButtonObject(130,y,comp.name,this,0);
	    	  bcomp.id=comp.id;
	    	  bcomp.accion="comp";
	    	  addSprite(bcomp);
	    	  botones.add(bcomp);
	    	  
	    	  bcomp=new ButtonObject(360,y,"X",this,1);
	    	  bcomp.id=comp.id;
	    	  bcomp.accion="delete";
	    	  addSprite(bcomp);
	    	  botones.add(bcomp);
	    	  y+=50;
	      }

	      // fill the remaining slots up to 4 with "new competition" buttons
	      for(int i=lista.size()+1;i<=4;i++) {
	    	  // With one competition, i runs from 2 to 4 and adds three such buttons; with four or
	    	  // more, none are added.
	    	  bcomp=new ButtonObject(130,y,PlayerBitmap.currentActivity.getString(R.string.new_competition),this,0);
	    	  bcomp.id=0;
	    	  bcomp.accion="new";
	    	  addSprite(bcomp);
	    	  botones.add(bcomp);
	    	  y+=50;
	      }
	}
	
	public void onTouchEvent(MotionEvent event) {
    	float xt=event.getX()/GameStates.scale;
    	float yt=event.getY()/GameStates.scale;    	
        if(event.getAction() == MotionEvent.ACTION_UP) {
            	// Every button loses its pressed look on release. The loop keeps going after a
            	// hit, but enviarRespuesta drops any later reply.
            	for(ButtonObject b:botones) {
            		b.setStatus(0);
            		if(b.touched(xt,yt)) {
            			if(b.accion.equals("delete")) {            				
            				// The row is deleted at once; -2 only tells the listener that
            				// something changed.
            				MainGame.database.deleteCompetition(b.id);                            
                            enviarRespuesta(-2);

            			}else{
            				if(b.accion.equals("new")) {
                                enviarRespuesta(-3);
            				}else{
            					if(b.accion.equals("comp")) {
            						enviarRespuesta(b.id);            						
            					}            					
            				}
            			}
            		}
            	}
        		// Checked after the list, so the back button works whatever else was hit.
        		if(button.touched(xt, yt)) {
    				enviarRespuesta(-1);
    			}
        }else{
        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	for(ButtonObject b:botones) {
            		if(b.touched(xt, yt)) {
                		// On press, every button under the finger shows as pressed.
                		b.setStatus(1);            			
                	}
            	}
        	}
        }
	}
	
    public void onKeyUp(int keyCode, KeyEvent msg) {
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    		enviarRespuesta(-1);
    }     
    
    public void enviarRespuesta(int res) {
    	  if(send_response==false) {
    			send_response=true;
    			response_listener.getSceneResponse(res);   	
    	  }    	
    }	

}
