/*
 * Makes a team shirt bitmap by tinting a template with two colours. For a team id above 0 it first
 * tries a PNG cached per team and writes any newly built shirt back to that file. In the template,
 * the red channel weights the first colour and the green channel the second. The wrinkle bitmap
 * supplies alpha and a grey shading factor, and the collar is drawn on top. Each result is
 * registered with the calling scene through `storeBitmap`.
 */
package com.solvoza.android.strikersoccer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ShirtGenerator 
{
	
	public static final int[] types = new int[]{0,R.drawable.cam1,R.drawable.cam2,R.drawable.cam3,R.drawable.cam4,R.drawable.cam5,R.drawable.cam6};

	
	/**
	 * Deleting the cached file makes the next `getShirt` call for this team rebuild it from its
	 * colours.
	 */
	public static void clearCache(int id_team) 
	{
		
		String file_path = PlayerBitmap.currentActivity.getCacheDir()+"/shirt"+id_team+".png";		
		File f = new File(file_path);				
		f.delete();
	}
	
	
	private static BitmapFactory.Options opt; 
	
	public static Bitmap getShirt(int type, int red1, 
			int green1, int blue1, 
			int red2, int green2, int blue2, Scene scn, int id_team)
	{					
		String file_path = "";
		Bitmap salida;				
		if(id_team>0)
		{
			if(opt==null)
			{
				opt = new BitmapFactory.Options();
				opt.inTempStorage = new byte[16 * 1024];
				opt.inSampleSize = 1;
				opt.inScaled = false;
				opt.inDensity = 0;
			}
			// Without a current activity there is no cache directory, so the method returns null.
			if(PlayerBitmap.currentActivity==null)
				return null;
			
			file_path = PlayerBitmap.currentActivity.getCacheDir()+"/shirt"+id_team+".png";
			salida = BitmapFactory.decodeFile(file_path, opt);
			if(salida!=null)
			{
				scn.storeBitmap(salida);
				return salida;
			}
		}
		if(paint==null)
			paint = new Paint();
		Bitmap colores = scn.getResourcesBitmap(types[type]);
		Bitmap cuello = scn.getResourcesBitmap(R.drawable.cuello);
		Bitmap arrugas = scn.getResourcesBitmap(R.drawable.arrugas);
				
		salida = Bitmap.createBitmap(colores.getWidth(), colores.getHeight(), Bitmap.Config.ARGB_8888);
		salida.setDensity(colores.getDensity());
		// Pixels where the template has no red or green are skipped and stay transparent in the
		// new ARGB bitmap.
		for(x=0;x<colores.getWidth();x++)
		{
			for(y=0;y<colores.getHeight();y++)
			{
				rgb = arrugas.getPixel(x,y);
				alpha = Color.alpha(rgb);
				gray = Color.blue(rgb);
				
				colorRgb = colores.getPixel(x,y);
				
				redBase = Color.red(colorRgb);
				greenBase = Color.green(colorRgb);
				sum = redBase+greenBase;
				if(sum>0)
				{
					// The two colours are mixed in proportion to the template's red and green;
					// with red 100 and green 100, 200 and 0 mix to 100, and a grey of 128 then
					// gives 50.
					red = (redBase*red1+greenBase*red2)/sum;
					green = (redBase*green1+greenBase*green2)/sum;
					blue = (redBase*blue1+greenBase*blue2)/sum; 
					red = (red*gray)/255;
					green = (green*gray)/255; 
					blue = (blue*gray)/255;
					color = Color.argb(alpha,red,green,blue);
					salida.setPixel(x,y,color);
				}
			}
		}
		Canvas c = new Canvas(salida);
		c.drawBitmap(cuello,0,0,paint);
		scn.storeBitmap(salida);
		if(id_team>0)
		{
			try
			{
				FileOutputStream out = new FileOutputStream(file_path);
				salida.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			}
			catch(Exception e)
			{
				// A failed cache write is only logged, and the built bitmap is still returned.
				Log.e("STRIKER", e.getMessage());
			}
		}
		return salida;
	}
	/**
	 * Scratch variables shared by every call to `getShirt`.
	 */
	private static int x,y,sum,rgb,gray,red,green,blue,alpha,colorRgb,color,redBase,greenBase; 
	private static Paint paint;
}
