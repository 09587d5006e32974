/*
 * Builds recoloured player sprites from GIF assets, and plain rounded-rectangle bitmaps. getBitmap
 * reads a sprite's raw bytes, rewrites chosen palette entries for skin, hair and two kit colours,
 * decodes the result, makes the background transparent and caches it by its arguments. Every built
 * bitmap is also listed so recycle() can free them all and empty the cache. getPielPeloRandom
 * picks a skin and hair pair for getBitmap, and currentActivity must be set before any sprite
 * loads.
 */
package com.solvoza.android.strikersoccer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class PlayerBitmap {

	/**
	 * Palette entries scaled by the chosen skin factors; entries 23 and 11 are handled apart in
	 * getBitmap.
	 */
	private final static int piel[] =
	{4, 9, 10, 11, 12, 14, 15, 20, 21, 22, 23};
	
	private final static int pelo[] = {48, 49, 50};

	/**
	 * Hair colour rows indexed by color_pelo, one RGB triple per entry of pelo; rows 0 and 1 hold
	 * no colours, and 1 is served by calvos instead.
	 */
	private final static int pelos[][][] =
	{
		{{}},
		{{}},
		
		//Negro
		{{0, 0, 0}, {15, 15, 15}, {30, 30, 30}},
		
		//Moreno
		{{108, 78, 42}, {146, 100, 46}, {181, 115, 37}},
		
		//Rubio
		{{147, 119, 51}, {182, 148, 58}, {212, 173, 54}}
	};
	
	private final static int calvos[][] =
	{
		{255, 110, 40},		//Piel muy oscura
		{255, 148, 86},		//Piel media
		{255, 148, 86} 		//Piel clara
	};
	
	//Color de piel (factores)
	private final static double factores_piel[][] =
	{
		{},				//Índice 0 no vale
		{1.0, 1.0, 1.0},	//Muy oscura
		{0.6, 0.6, 0.6},	//Media
		{1.3, 1.3, 1.4},	//Media clara
		{1.6, 1.6, 2},		//Clara
		{0.8, 0.8, 0.8}		//Rosita
	};
	
	/**
	 * Shared decode options, created on first use and reused by every later decode.
	 */
	private static BitmapFactory.Options opt = null;
	private static ArrayList<Bitmap> bitmaps = null;
    private static Hashtable<String, Bitmap> bitmap_cache = null;
	private static Random r = new Random();
	public static Context currentActivity;
	
	private static void storeBitmap(Bitmap bmp) {
		if (bitmaps == null)
			bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bmp);
	}

	/**
	 * Frees every stored bitmap and drops both the list and the cache, so later getBitmap calls
	 * rebuild them from scratch; does nothing if no bitmap has been built yet.
	 */
	public static void recycle()
	{
		if (bitmaps != null) {
			for(Bitmap bmp : bitmaps) {
				bmp.recycle();
			}
			
			bitmaps.clear();
			bitmaps = null;
			bitmap_cache.clear();
			bitmap_cache = null;
		}
	
	}

    public static Bitmap getBitmap(int color_piel, int color_pelo, int r1, int g1, int b1, int r2, int g2, int b2, int camiseta)
    {
        if (bitmap_cache == null) {
            bitmap_cache = new Hashtable<String, Bitmap>();
        }
    	
    	// The key joins every argument, e.g. skin 2, hair 3, kits (255,0,0) and (0,0,0), shirt 1
    	// gives bmp_2_3_255_0_0_0_0_0_1.
    	String key = "bmp_"+color_piel+"_"+color_pelo+"_"+r1+"_"+g1+"_"+b1+"_"+r2+"_"+g2+"_"+b2+"_"+camiseta;
    	Bitmap bmp = bitmap_cache.get(key);
    	// A cached bitmap already freed by recycle() is rebuilt rather than returned.
    	if (bmp == null || bmp.isRecycled()) {
    		try
            {
                String fileName = "players/players_animation"+camiseta+".gif";
                if (camiseta == 0) {
                    fileName = "players/portero.gif";
                } else if (camiseta == -1) {
                    fileName = "players/arbitro.gif";
                }
                AssetFileDescriptor fd = currentActivity.getAssets().openFd(fileName);
                byte[] fich = getBytesFromFile(fd);

                int k = 0;

                // Primero cambiamos el color de la piel ...
                for (int p : piel) {
                    // Each listed skin entry is scaled per channel and clamped at 255, e.g. 200
                    // times 1.6 is 320, stored as 255; entries 23 and 11 become 200 grey only for
                    // skin 2 or 5.
                    if (p != 23 && p != 11) {
                        int r = getColorFromIndex(fich, p, 0);
                        int g = getColorFromIndex(fich, p, 1);
                        int b = getColorFromIndex(fich, p, 2);
                        r = (int)Math.round(r * factores_piel[color_piel][0]);
                        g = (int)Math.round(g * factores_piel[color_piel][1]);
                        b = (int)Math.round(b * factores_piel[color_piel][2]);
                        if (r > 255)
                            r = 255;
                        if (g > 255)
                            g = 255;
                        if (b > 255)
                            b = 255;
                        setColorsForIndex(fich, p, r, g, b);
                    } else {
                        if (color_piel == 2 || color_piel == 5)
                            setColorsForIndex(fich, p, 200, 200, 200);
                    }
                    k++;
                }

                //Ahora el pelo
                //Si color_pelo = 1, es calvo
                if (color_pelo == 1) {
                    k = 0;
                    for (int p : pelo) {
                        // Bald heads reuse the skin factors on the calvos base colours, so 148
                        // with factor 0.6 becomes 89.
                        int r = (int)Math.round(calvos[k][0] * factores_piel[color_piel][0]);
                        int g = (int)Math.round(calvos[k][1] * factores_piel[color_piel][1]);
                        int b = (int)Math.round(calvos[k][2] * factores_piel[color_piel][2]);
                        if (r > 255)
                            r = 255;
                        if (g > 255)
                            g = 255;
                        if (b > 255)
                            b = 255;
                        setColorsForIndex(fich, p, r, g, b);
                        k++;
                    }
                } else {
                    k = 0;
                    for (int p : pelo) {
                        setColorsForIndex(fich, p, pelos[color_pelo][k][0], pelos[color_pelo][k][1], pelos[color_pelo][k][2]);
                        k++;
                    }
                }

                // Y ahora el color de las camisetas ...
                int colores1[] = { 3, 5, 6, 7, 8, 16, 17, 19, 26, 27, 28, 29, 30 }; // Estos valores rellenan el color 1
                int colores2[] = { 69, 33, 34 }; // Colores para el color 2

                // Rellenamos con el color 1
                k = 0;
                for (int p : colores1) {
                    // Kit entries keep their shading: the red byte of the loaded entry, divided by
                    // 255, scales the team colour, so a red byte of 128 with r1 200 gives 100.
                    float gris = (getColorFromIndex(fich, p, 0) / 255.0f);
                    int r2b = Math.round(r1 * gris);
                    int g2b = Math.round(g1 * gris);
                    int b2b = Math.round(b1 * gris);
                    setColorsForIndex(fich, p, r2b, g2b, b2b);
                    k++;
                }

                //Rellenamos con el color 2
                k = 0;
                for (int p : colores2) {
                    float gris = (getColorFromIndex(fich, p, 0) / 255.0f);
                    int r2b = Math.round(r2 * gris);
                    int g2b = Math.round(g2 * gris);
                    int b2b = Math.round(b2 * gris);
                    setColorsForIndex(fich, p, r2b, g2b, b2b);
                    k++;
                }
                if (opt == null) {
					opt = new BitmapFactory.Options();
					opt.inTempStorage = new byte[16 * 1024];
					opt.inSampleSize = 1;
				}		
				// Turning off density scaling keeps the decoded sprite at the GIF's own pixel
				// size.
				opt.inScaled = false;
				opt.inDensity = 0;
				bmp = eraseBG(BitmapFactory.decodeByteArray(fich, 0, fich.length, opt));
                bitmap_cache.put(key, bmp);
				storeBitmap(bmp);
            } catch (Exception e) {
            	// Any failure while loading or recolouring, including a missing asset, makes this
            	// call return null.
            	bmp = null;
            }
    	}
        
		return bmp;
    }
    
    /**
     * Copies the sprite into a mutable ARGB_8888 bitmap and turns every pixel exactly matching the
     * top-left pixel into 0, which is fully transparent.
     */
    private static Bitmap eraseBG(Bitmap src) {
    	int width = src.getWidth();
    	int height = src.getHeight();
    	Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
    	b.setHasAlpha(true);
    	int pixels[] = new int[width*height];
    	src.getPixels(pixels, 0, width, 0, 0, width, height);
    	int color = pixels[0];
    	for (int i=0; i<width*height; i++)  {
    		if (pixels[i] == color)
				pixels[i] = 0;
    	}
    	b.setPixels(pixels, 0, width, 0, 0, width, height);
    	return b;
    }
    
    /**
     * Averages disp uniform draws from min..max inclusive, which bunches results towards the
     * middle; the integer division truncates.
     */
    private static int dameRandomNormal(int min, int max, int disp)
    {
        int cont = 0;

        for(int p=0; p<disp; p++) cont = cont + rand(min, max);
        return cont/disp;
    }

    private static int rand(int min, int max)
    {
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns {skin, hair} for getBitmap; raza centres the skin draw on a 0..99 scale.
     */
    public static int[] getPielPeloRandom(int raza)
    {
        int pieles[] = { 2, 5, 1, 3, 4 };
        int salida[] = new int[2];

        //Tira de una normal -40, +40 "raza"
        int min_raza = raza-40;
        int max_raza = raza+40;
        int piel = dameRandomNormal(min_raza, max_raza, 5);
				
        if (piel < 0) piel = 0;
        if (piel > 99) piel = 99;
        // The clamped draw falls into one of five bands of 20, e.g. raza 50 draws within 10..90,
        // and a result of 57 gives band 2, which maps to skin 1.
        piel = (int)Math.floor(piel / (100.0f/pieles.length));
        piel = pieles[piel];

        int pelos[] = null;
        switch(piel)
        {
            case 1: //Negra
                    pelos = new int[] { 1,2,2,2,3,3,3,4,4,4 };
                    break;
            case 2: //Blanca pura
                    pelos = new int[] { 1,2,2,2 };
                    break;
            case 3: //Oscura
                    pelos = new int[] { 1,2,2,2 };
                    break;
            case 4: //Léchiga
                    pelos = new int[] { 1,3,3,3,4,4,4 };
                    break;
            case 5: //Rosita
                    pelos = new int[] { 1,2,2,2 };
                    break;
        }

        int pelo;
        // Hair is drawn uniformly from the skin's list, so repeated values weight the odds, e.g.
        // skin 2 gives hair 2 three times in four.
        if (pelos != null)
            pelo = pelos[rand(0, pelos.length-1)];
        else
            pelo = rand(1, 4);

        salida[0] = piel;
        salida[1] = pelo;
        return salida;
    }


    private static int getColorFromIndex(byte[] img, int i, int c)
    {
        // Reads byte 13 + 3i + c, where c is 0, 1 or 2 for red, green and blue, and turns Java's
        // signed byte into 0..255.
        int r =img[i*3 + 13 + c];

        if (r < 0) r = r + 256;
        return r;
    }

    private static void setColorsForIndex(byte[] img, int i, int r, int g, int b)
    {
        img[i*3 + 13] = (byte)r;
        img[i*3 + 14] = (byte)g;
        img[i*3 + 15] = (byte)b;
    }

    
    public static byte[] getBytesFromFile(AssetFileDescriptor fd) throws Exception {
        InputStream is = fd.createInputStream();
        int length = (int)fd.getLength();

        // Create the byte array to hold the data
        byte[] bytes = new byte[length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop goes on until the declared length is
        // filled or the stream ends.
        while (offset < length && (numRead=is.read(bytes, offset, length-offset)) >= 0) {
            offset += numRead;
        }

        is.close();
        
        return bytes;
    }	
	
	/**
	 * Fills a new w by h bitmap with an anti-aliased rounded rectangle in the given ARGB colour
	 * and corner radius.
	 */
	public static Bitmap createRoundRectBitmap(int w, int h, int alpha, int r, int g, int b, int radius)
	{
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
        p.setARGB(alpha, r, g, b);
        p.setAntiAlias(true);
        Canvas c = new Canvas(bmp);

        DrawFilter df_nice = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
        c.setDrawFilter(df_nice);
        
		c.drawRoundRect(new RectF(0, 0, w-1, h-1), radius, radius, p);
		return bmp;
	}
}
