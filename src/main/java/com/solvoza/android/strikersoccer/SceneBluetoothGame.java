/*
 * A Bluetooth multiplayer setup screen where the player chooses to host or to join. The
 * constructor creates MainGame.bluetoothService with the handler and registers a receiver for
 * device-found and discovery-finished broadcasts. Hosting asks the system to make the device
 * discoverable. Joining starts discovery, and the receiver draws each unbonded device found as a
 * 24 px row in a list bitmap. Tapping a row stores its address in MainGame.remote_address and
 * replies 2.
 */
package com.solvoza.android.strikersoccer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class SceneBluetoothGame extends Scene {
	
	AnimatedObject devices_list;
	boolean send_response=false;
	
	ButtonObject button_host;
	ButtonObject button_join;
	ArrayList<String> list;
	
	/**
	 * Count of rows drawn; it matches list's size and sets the y position of the next row.
	 */
	int num_devices;
	/**
	 * Starts at 0 (choice). It becomes 1 after join, which allows picking from the list, and 2
	 * after host, where only the back button still acts.
	 */
	int state;
	
	Handler mHandler;
	
	public SceneBluetoothGame(GameView gv, Handler m) {
		super(gv);
		button_host=null;
		button_join=null;
		devices_list=null;
		num_devices=0;
		mHandler=m;
		list=new ArrayList<String>();
		
		MainGame.bluetoothService=new BluetoothService(PlayerBitmap.currentActivity,m);
		
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        ((Activity)PlayerBitmap.currentActivity).registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ((Activity)PlayerBitmap.currentActivity).registerReceiver(mReceiver, filter);     		
	}
	
	public void createScene() {
		super.createScene();
		
		addDefaultBackground(PlayerBitmap.currentActivity.getString(R.string.bluetooth_multiplayer));
		addDefaultBackButton(PlayerBitmap.currentActivity.getString(R.string.back));
			
        int x, y;
        x=GameStates.width/2-117;
        y=80;
        button_host=new ButtonObject(x,y,PlayerBitmap.currentActivity.getString(R.string.host_game),this,0);
        addSprite(button_host);
        y+=60;
        button_join=new ButtonObject(x,y,PlayerBitmap.currentActivity.getString(R.string.join_game),this,0);
        addSprite(button_join);
        
        Bitmap bmp=getResourcesBitmap(R.drawable.menu_seccion_button);
        // The list bitmap is 40 px narrower and 50 px shorter than the screen, and below it is
        // placed at x 5 with its bottom 2 px above the screen edge.
        Bitmap bmp2=getNewBitmap(GameStates.width-40,GameStates.height-50,bmp.getDensity());
   	    Canvas c=new Canvas(bmp2);
   	    textPaint.setTextAlign(Paint.Align.LEFT);
		drawTextShadow("",10,20,c,10,Paint.Align.LEFT);
		
        devices_list=new AnimatedObject(5,GameStates.height-bmp2.getHeight()-2,bmp2);
        // Hidden until the player picks host or join.
        devices_list.visible=false;
        addSprite(devices_list); 
    	
	}	
		
	public void onTouchEvent(MotionEvent event) {
		float xt=event.getX()/GameStates.scale;
		float yt=event.getY()/GameStates.scale;
		if(event.getAction() == MotionEvent.ACTION_UP) {
            if(state==0) {
            	// On release, both buttons lose their pressed look before the hit test.
            	button_host.setStatus(0);
            	button_join.setStatus(0);
				if(button_host.touched(xt, yt)) {
					button_host.visible=false;
					button_join.visible=false;	
					devices_list.visible=true;						
					state=2;
		            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		            // Asks for 120 seconds of discoverability through the system dialog.
		            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120); 
		            ((Activity)PlayerBitmap.currentActivity).startActivity(discoverableIntent);
				}else{		
					if(button_join.touched(xt, yt)) {
						button_host.visible=false;
						button_join.visible=false;					
						devices_list.visible=true;
						state=1;
		        		doDiscovery();
					}									
				}
            }else if(state==1) {
				if(devices_list.touched(xt,yt)) {
					// each listed device takes a 24px row
					int n=(int)((yt-devices_list.y)/24.0f);
					// Taps below the last device are ignored.
					if(n<num_devices) {
						MainGame.remote_address=list.get(n);
						enviarRespuesta(2);								
					}
				}            
            }
 			// The back button works in every state.
 			if(button.touched(xt, yt)) {
				enviarRespuesta(-1);
			}
		}else{
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	// On press, only the button under the finger shows as pressed.
            	button_host.setStatus(0);
            	button_join.setStatus(0);
 				if(button_host.touched(xt, yt)) {
            		button_host.setStatus(1);
 				}else{
 					if(button_join.touched(xt, yt)) {
	            		button_join.setStatus(1);	            		
 					}
 				}
 			}
		}
	}
	
    public void onKeyUp(int keyCode, KeyEvent msg) {
      	if(keyCode==KeyEvent.KEYCODE_BACK)
       	    enviarRespuesta(-1);
    }     
    
    /**
     * Discovery is cancelled on every call, even after a reply. The listener gets only the first
     * reply: -1 for back, 1 when a peer connects or 2 for a chosen device. The receiver goes with it.
     */
    public void enviarRespuesta(int res) {
        if (MainGame.mBluetoothAdapter.isDiscovering()) {
        	MainGame.mBluetoothAdapter.cancelDiscovery();
        }    	
	  if(send_response==false) {
		send_response=true;
		((Activity)PlayerBitmap.currentActivity).unregisterReceiver(mReceiver);
		response_listener.getSceneResponse(res);   	
	  }
    }    
            
    /**
     * Runs on each registered broadcast for as long as the scene is registered. Bonded devices are
     * skipped, and each new device is drawn straight into devices_list's bitmap.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = null;

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                	Log.e("STRIKER",device.getName() + " " + device.getAddress());
                	
        			Paint plines=new Paint();
        			plines.setARGB(200, 255, 255, 255);						
        			plines.setAntiAlias(true);
        	
        			Canvas c=new Canvas(devices_list.bmp);
        			textPaint.setTextAlign(Paint.Align.LEFT);        			
        			// Row n has its text baseline at n*24+20 and a separator at n*24+29, so row 0
        			// sits at 20 and 29 and row 1 at 44 and 53.
        			drawTextShadow(device.getName()+" ("+device.getAddress()+")",14,num_devices*24+20,c,14,Paint.Align.LEFT);
        			c.drawLine(10,num_devices*24+29,GameStates.width-10,num_devices*24+29,plines);
               	
                	list.add(device.getAddress());
                	num_devices++;                	
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	((Activity)PlayerBitmap.currentActivity).setProgressBarIndeterminateVisibility(false);
            }
        }
    };
    
    /**
     * Shows the activity's progress spinner, which the discovery-finished broadcast hides, and
     * cancels any scan in progress before starting a new one.
     */
    private void doDiscovery() {
    	((Activity)PlayerBitmap.currentActivity).setProgressBarIndeterminateVisibility(true);
    	
      if (MainGame.mBluetoothAdapter.isDiscovering()) {
    	  MainGame.mBluetoothAdapter.cancelDiscovery();
      }    	
        MainGame.mBluetoothAdapter.startDiscovery();
    }    
}
