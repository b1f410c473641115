package com.dalrito.lwp.snowmiku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrito.lwp.tool.ImageItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Background selection Activity
 * 
 * select background of live wallpaper
 * 
 */
public class ChangeBgActivity extends Activity {


	ImageView previewImage; // preview image
	Gallery gallery;        // gallery allow user to select background image
	Bitmap bitmap;
	String selectedName;    // record selected background image name
	RelativeLayout imageLayout = null;
	RelativeLayout progressLayout = null;
	String[] imageNames = null;
	AssetManager assets = null;
	ArrayList<ImageItem> bgImages = new ArrayList<ImageItem>(); // list of background images
	/**
	 * Created during field initialization on the main thread, so its messages run on the UI
	 * thread, where views may be touched.
	 */
	Handler handler = new ChangeBgHandler(this);
	private Button setBgButton; // button to select current background image as LWP background
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_changebg);
		setBgButton = (Button) findViewById(R.id.setBgButton);
		previewImage = (ImageView) findViewById(R.id.image);
		gallery = (Gallery) findViewById(R.id.gallery);
		imageLayout = (RelativeLayout) findViewById(R.id.imglayout);
		progressLayout = (RelativeLayout) findViewById(R.id.progresslayout);
		setBgButton.setOnClickListener(new BgButtonClickListener(this));
		// Decodes every asset image off the UI thread. Message 3 reveals the gallery once loading
		// is done.
		new BgLoadThread(this).start();
	}
	
	/**
	 * Load saved background image
	 * 
	 * @param context context
	 * @return current background image (if not exist, return null)
	 */
	public static Bitmap loadBackground(Context context)
	{
		Bitmap bitmap = null;
		// Must use the same preferences file and "bgkey" key that saveBackground writes.
		SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_name), MODE_PRIVATE);
		// With nothing saved, falls back to bg1.jpg in the assets img folder.
		String imgName = sp.getString("bgkey", "bg1.jpg");
		try {
			AssetManager assets = context.getAssets();
			InputStream is = assets.open("img/"+imgName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError oome)
		{
			
		}
		// Null when the asset cannot be opened or decoding runs out of memory.
		return bitmap;
	}
	
	/**
	 * Save background image as LWP background image
	 * @param context context
	 * @param name background image name
	 */
	public static void saveBackground(Context context, String name)
	{
		SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sp_name), MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("bgkey", name);
		// commit writes synchronously, so a later loadBackground sees the new name.
		ed.commit();
	}
	
}
