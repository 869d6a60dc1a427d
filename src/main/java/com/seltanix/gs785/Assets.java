/*
 * Loads and caches the game's resources: a decoded game definition, language texts, saved games,
 * music and images. Each is read from the APK assets when InAssets is 0, or otherwise from the
 * app's files directory, under a name prefixed with that number. LoadGameData must run before
 * GetImage, because it splits the definition into sections and sizes the scrs and itms caches from
 * them. DownLoadGame fetches remote content either into memory or chunk by chunk into such a
 * prefixed file, keeping its streams in static fields between calls. DisposeAll releases the
 * cached images so that they load again on demand.
 */
package com.seltanix.gs785;

import android.content.res.AssetFileDescriptor;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Graphics.PixelmapFormat;
import com.seltanix.androidgames.framework.Pixelmap;
import com.seltanix.androidgames.framework.SndMusic;
import com.seltanix.androidgames.framework.impl.SndMusicIm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Assets {

	public static boolean HiResAlways;
	public static int appType = 1;
	public static String dwlGames = "http://www.publisher.example/gamedownload/1640";
	public static String webGames = "http://www.publisher.example/";
	public static int gameNumber = 785;
    public static boolean noitems  = false;
	/**
	 * Cache of JPEG screens, indexed by image number minus one; its length is scmaxval.
	 */
	public static Pixelmap [] scrs;
	/**
	 * Set by LoadGameData; they also bound the loops in DisposeAll.
	 */
	static int scmaxval,pnmaxval;
	
	public static boolean superhelp = true;
	public static int nomenu = 15;
	public static Pixelmap menu_left, menubuttons, menugames;
	public static Pixelmap moregames;
	
	public static SndMusic [] music;
	public static boolean nosound = false;
	public static boolean nomusic = false;
	/**
	 * Cache of PNG item images, indexed by image number minus one; its length is pnmaxval.
	 */
	public static Pixelmap []  itms;
	
	public static String []  uiLangs = {"en","","","","","","","","",""};
	public static Pixelmap GetMoreGames( Game gm)
    {
        return gm.getGraphics().newPixelmap("moregames.jpg", PixelmapFormat.ARGB8888,null);
    }

	public static String GetwwwGames( String lng)
	{
		if (lng == null) return webGames+ "games-download-1-45";
		else if (lng.equals("")) return webGames+"hry-download-2-46";
		else if (lng.equals("")) return webGames+"games-download-1-45";
		else if (lng.equals("")) return webGames+"juego-descargar-6-88" ;
		else if (lng.equals("")) return webGames+"transferir-jogos-7-93";
		else if (lng.equals("")) return webGames+"spiele-herunterladen-4-101";
		else if (lng.equals("")) return webGames+"jeux-telecharger-5-102";
		else if (lng.equals("")) return webGames+"igry-skacat-8-92";
		else if (lng.equals("")) return webGames+"games-download-zh-9-100";
		else return webGames+ "games-download-1-45";
	}

    public static String GetwwwGame( String lng)
    {
        if (lng.equals("")) return "" + webGames;
        else return webGames+"link-from-game";
    }

	/**
	 * Shared by every DownLoadGame call, so only one file download can be in progress: a call with
	 * skip = false replaces both streams.
	 */
	static InputStream input; 
	static OutputStream output;
	/**
	 * Single control characters with byte values 17 to 20, used as separators inside the game
	 * data.
	 */
	public static String DIVIDER1 = new String(new byte[] {17});
	public static String DIVIDER2 = new String(new byte[] {18});
	public static String DIVIDER3 = new String(new byte[] {19});
	public static String DIVIDER4 = new String(new byte[] {20});
	public static int InAssets = 0;
	/**
	 * Shared read buffer; each read moves at most 4096 bytes.
	 */
	static byte data[] = new byte[4096];

	// With an output file only one chunk is copied per call and "OK0" says that more is left; later
	// calls pass skip = true to continue
	public static String DownLoadGame( Game gm, String fileUrl, String outPath, int w, boolean skip){
		
		int count; ByteArrayOutputStream str = new ByteArrayOutputStream();
        try {
        	if (!skip) {
				URL url = new URL(fileUrl);
            	URLConnection connection = url.openConnection();
				connection.connect();
				input = new BufferedInputStream(url.openStream());				
				output = null;
				// The target is "<files dir>/<w>_<outPath>"; with outPath null the body is
				// collected in str instead.
				if (outPath!=null) output = new FileOutputStream(gm.getFilesDir()+ "/"+w+"_"+outPath);
        	}
			do
			{
				// In memory mode the loop runs to end of stream; in file mode the condition ends
				// it after exactly one read.
				count = input.read(data);				
				if (count!=-1){
					if (outPath!=null) output.write(data, 0, count);
					else str.write(data, 0, count);
				}
			}while (count!=-1 && outPath==null);
			// Example: a file read returns 4096, so count is not -1 and the call returns "OK0"; a
			// later call with skip = true gets -1, closes both streams and returns "". In memory
			// mode the whole body comes back, decoded with the default charset.
			if (count== -1)
			{
				if (outPath!=null)
				{
					output.flush();
					output.close();
				}
				input.close();
				if (outPath!=null) return ""; 
				else return str.toString();	
			}
		}catch (Exception e) {
			// Any failure closes whatever streams are open and returns null, so callers can tell
			// failure (null) from done ("") and more to come ("OK0").
			try {if (input!=null) input.close(); if (output!=null) output.close();} catch (IOException x) {}
			return null;
		}
		return "OK0";
	}

    static String allgcode = "",spcgcode="gs785gamedefcode",spcx1code="",spcx2code="";
	static int [] randc = new int[3];
	static int randx,randxx,randxy;
	/**
	 * With restart, seeds the state from the first nine characters of codestr, so it needs at
	 * least nine. Each later call advances randx = (randx*11213 + 691 + randxx*randxy) % 65535,
	 * where randxx is between 1 and 5 and randxy counts calls. It returns a 6-bit value, 0 to 63,
	 * choosing one of three masks, or none, by the band randx falls in. Example: randx = 20000 is
	 * in the second band, giving (randc[1] ^ 20000) & 0x3f.
	 */
	static byte RandomCode(boolean restart,String codestr)
	{
		if (restart) {
			randx = (codestr.charAt(0)*codestr.charAt(1)+codestr.charAt(2)) % 65535;
			randc[0] = codestr.charAt(3) *codestr.charAt(4);
			randc[1] = codestr.charAt(5) *codestr.charAt(6);
			randc[2] = codestr.charAt(7) *codestr.charAt(8);
			randxx =(codestr.charAt(3)+codestr.charAt(8))%5+1;
			randxy = 0;
			return 0;
		}
		randxy++;
		randx=(randx*11213+691+randxx*randxy)% 65535;
		if (randx<15000) return (byte) ((randc[0]^randx)&0x3f);
		if (randx<30000) return (byte) ((randc[1]^randx)&0x3f);
		if (randx<45000) return (byte) (randx&0x3F);
		return  (byte) ((randc[2]^randx)&0x3f);		
			
	}

	/**
	 * Bytes with both top bits set pass unchanged and don't advance the generator. Every other
	 * byte is XORed with the next 6-bit value, which leaves its top two bits intact. Applying it
	 * twice with the same key therefore gives back the input. Both conversions use the default
	 * charset.
	 */
	static String DtDecode( String str, String codestr)
	{
		byte [] bt = str.getBytes();
		byte randbt;
		RandomCode(true, codestr);
		
		for (int i=0, e=bt.length;i<e;i++)
		{
			if ((bt[i] & 0xc0) != 0xc0) 
			{
				randbt =  RandomCode(false,"");
				bt[i] = (byte) (( bt[i]^randbt)&0xff);
			}
		}
		return new String(bt);
	}

	public static String[] gamedef;
	/////----gamedef.txt----//
	public static boolean LoadGameData( Game gm)
	{
		// This local input hides the static stream used by DownLoadGame.
		String str = "";InputStream input;	
		try
		{			
			if (InAssets==0) 
			{
				input = gm.getAssetMng().open("deftexts/gamedef.txt");
				str = loadTextFile(input);
				// The key is the first four characters of spcgcode plus everything from index 9;
				// the files copy instead uses allgcode's first three plus everything from index 7.
				if (InAssets==0) str = DtDecode(str, spcgcode.substring(0, 4)+spcgcode.substring(9));
			}
			else
			{
				input = new FileInputStream(gm.getFilesDir()+ "/"+InAssets+"_gamedef.txt");
				str = loadTextFile(input);
				str = DtDecode(str, allgcode.substring(0, 3)+allgcode.substring(7));
			}
			
		}catch (IOException e) { str = "";}
		
		// A limit of -1 keeps trailing empty sections, so section indices stay fixed.
		gamedef = str.split(DIVIDER1,-1);

		try {
			String[] sitms = gamedef[1].split(DIVIDER3,-1);
			// An empty section from a downloaded copy makes the method fall back to the assets
			// copy by resetting InAssets and loading again.
			if  (sitms.length<2 && sitms[0].equals(""))
			{
				if (InAssets==0) return false;
				else {
					InAssets = 0;LoadGameData(gm);return true;
				}
			}
			else
			{
				// The last DIVIDER3 item of section 1 is the screen count. Example: items "a",
				// "b", "12" give scmaxval 12 and screens 1 to 12.
				scmaxval = Integer.parseInt(sitms[sitms.length-1]);
				scrs = new Pixelmap [scmaxval];
				sitms = gamedef[2].split(DIVIDER3,-1);
				if  (sitms.length<2 && sitms[0].equals("")) 
				{
					if (InAssets==0) return false;
					else {
						InAssets = 0;LoadGameData(gm);return true;
					}
				}
				else
				{
					pnmaxval = Integer.parseInt(sitms[sitms.length-1]);
					itms = new Pixelmap [pnmaxval];
				}
			}						
		}
		catch (ArrayIndexOutOfBoundsException e) { 
			return false;
		}
		return true;
	}
	/////----------LNG FILES----------///
	public static String LoadLangData( Game gm,String langname)
	{
		String str="";
		InputStream input;	
		try
		{
			
			// Downloaded language files are named "<InAssets><langname>.txt" with no underscore,
			// unlike the definition file; a missing file yields "".
			if (InAssets==0) input = gm.getAssetMng().open(""+langname+".txt");
			else input = new FileInputStream(gm.getFilesDir()+ "/"+InAssets+""+langname+".txt");
			str = loadTextFile(input);
		}
		catch  (IOException e) {str = "";} 
		return str;
	}
	/////-----UI language data-----///
	public static String LoadUILangData( Game gm,String langname)
	{
		String str="";
		try
		{
			InputStream input = null;
			// Only names listed in uiLangs are read from assets; any other name falls back to the
			// files directory.
			for (int i =0; i< uiLangs.length;i++) if (langname.equals(uiLangs[i])) {input = gm.getAssetMng().open("deftexts/lngui_"+langname+".txt"); break;}
			if (input==null) input = new FileInputStream(gm.getFilesDir()+ "/"+InAssets+""+langname+".txt");
			str = loadTextFile(input);
		}
		catch (IOException e) {str = "";}


		return str;
	}

	/////////---------- Load Saved Game-----------//
	public static String LoadSavedGame( Game gm,String filename)
	{
		String str="";
		InputStream input;	
		try
		{
			// Returns "" when the file is missing or unreadable.
			input = new FileInputStream(gm.getFilesDir()+ "/"+filename);
			str = loadTextFile(input);
		}
		catch  (IOException e) {str = "";} 
		
		return str;
	}	


	/**
	 * Reads until read reports no more bytes, closes the stream it was given, then decodes the
	 * whole content as UTF-8.
	 */
	public static String loadTextFile(InputStream inStream) throws IOException {
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    byte[] b = new byte[4096];
	    for (int n; (n = inStream.read(b)) > 0; ) {bo.write(b, 0, n);}
	    inStream.close();
	    return new String(bo.toByteArray(),"UTF8") ; 
	}
	public static void saveTextFile(Game gm,String fname,String data)
	{		
		// Overwrites any existing file; every failure is swallowed, so callers can't tell whether
		// it was saved.
		try (FileOutputStream outStream = new FileOutputStream(gm.getFilesDir()+ "/"+fname)) {
			outStream.write(data.getBytes());
			outStream.flush();
		} 
		catch (Exception e) {}
	}
	//---------Music--------------//
	public static SndMusic GetMusic(Game gm,int musicnum)
	{
		String typ = ".ogg";
		// Even numbers are MIDI and odd numbers Ogg, e.g. 2 gives "2.mid" and 3 gives "3.ogg".
		if (musicnum%2==0) typ = ".mid";
		if (InAssets == 0) 
			return newMusic( gm, musicnum + typ,true);
        return newMusic( gm,gm.getFilesDir()+ "/"+InAssets+""+musicnum+typ,false);
	}
	/**
	 * Returns null on IOException, so callers must check the result.
	 */
	public static SndMusic newMusic( Game game, String wname,boolean fromassets)
    {
        try {
			if (fromassets) {
				AssetFileDescriptor afd = game.getAssetMng().openFd(wname);
				return new SndMusicIm(afd);
			} else {
				FileInputStream fis = new FileInputStream(wname);
				return new SndMusicIm(fis.getFD());
			}
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * imgh 1 selects a screen (JPEG, RGB565); any other value selects an item (PNG, ARGB4444).
     * nimg is 1-based. Each image loads once and is then served from the cache; a number out of
     * range returns null. LoadGameData must have sized the arrays first.
     */
    public static Pixelmap GetImage(Game gm,int imgh, int nimg)
	{
        Graphics graphics = gm.getGraphics();
		if (imgh == 1)
		{
			try {
				if (scrs[nimg - 1] == null)
					if (InAssets == 0) scrs[nimg - 1] = graphics.newPixelmap("" + (nimg) + ".jpg", PixelmapFormat.RGB565, null);
					else {
						String str = gm.getFilesDir() + "/" + InAssets + "" + nimg + ".jpg";
						scrs[nimg - 1] = graphics.newPixelmap("" + (nimg) + ".jpg", PixelmapFormat.RGB565, str);
					}
				return scrs[nimg - 1];
			}catch (ArrayIndexOutOfBoundsException e) { return  null;}
		}
		else
		{
			try {
				if (itms[nimg - 1] == null)
					if (InAssets == 0) itms[nimg - 1] = graphics.newPixelmap("" + (nimg) + ".png", PixelmapFormat.ARGB4444, null);
					else {
						String str = gm.getFilesDir() + "/" + InAssets + "" + nimg + ".png";
						itms[nimg - 1] = graphics.newPixelmap("" + (nimg) + ".png", PixelmapFormat.ARGB4444, str);
					}
				return itms[nimg - 1];
			}catch (Exception e) { return  null;}
		}
	}

	public static void DisposeAll()
	{
		// Entries are reset to null so that GetImage loads them again.
		for ( int i =0; i< scmaxval;i++) 
			if (scrs[i]!= null) {scrs[i].dispose(); scrs[i] = null;}
		for ( int i =0; i< pnmaxval;i++) 
			if (itms[i]!= null) {itms[i].dispose(); itms[i] = null;}
	}

}
