/*
 * Shows the intro screen while making sure the game's packed resources are unpacked, then starts
 * FluffyDiver and closes itself. onCreate builds currentVersion, then initProcess fills the shared
 * static paths, makes the needed folders and may check free space before calling initialize.
 * initialize compares the finish.000 marker with currentVersion. On a background thread it either
 * unzips the res2.zip asset, which writes the marker at the end, or waits briefly. It then starts
 * FluffyDiver with an UnPackUpdate flag. currentVersion must be set before the marker is read or
 * written, and the paths must be set before initialize runs.
 */
package com.jalbevel.fluffydiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jalbevel.fluffy.global.R;
import com.jalbevel.libraryInterface.hdUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Intro extends Activity {
	/**
	 * Uses FluffyDiver's simple name, so log lines from this class share the game activity's tag.
	 */
	public final static String TAG = FluffyDiver.class.getSimpleName();
	public static final boolean FULL_APK_MODE = true;
	/**
	 * A megabyte count: it is compared with the whole-megabyte figure from CheckRemainStorage and
	 * is also placed in the dialog 0 message.
	 */
	public static final int RequiredStorageSize = 90;//mb표기
	public static final long EXPANSION_FILE_SIZE = 57981414;
	public static final String PackingResourceFileName = "res2.zip";
	/**
	 * versionName, a dot, then revision: for versionName "1.2" this is
	 * "1.2.rev.1000_real_release". The marker file stores exactly this string.
	 */
	public static String currentVersion;
	public static int currentVersionCode;
	public static final String revision = "rev.1000_real_release";

	/**
	 * The three paths are set in initProcess and shared by the marker and unzip code; mFilePath is
	 * joined to "finish.000" with no separator added here.
	 */
	public static String mResourcePath = null;
	public static String mFilePath  = null;
	public static String mCachePath  = null;
	public static Activity instance = null;
	
	public static final Handler mHandler = new Handler();
	public static boolean bEnd = false;
	AlertDialog dlg;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		Log.e("Activity Intro", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        instance = this;
        // Keeps the display awake while a long extraction may be running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			// If the package lookup throws, currentVersion keeps its earlier value, which is null
			// on a first load.
			currentVersion = this.getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES).versionName + "." + revision;
			currentVersionCode = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		initProcess();
    }
	
	@Override
	protected void onDestroy()
	{
		Log.e("Activity Intro", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.e("Activity Intro", "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		Log.e("Activity Intro", "onRestart");
		super.onRestart();

	}

	@Override
	protected void onResume()
	{
		Log.e("Activity Intro", "onResume");
		super.onResume();

	}

	@Override
	public void onStart() {
		Log.e("Activity Intro", "onStart");
		super.onStart();
	}


	@Override
	public void onStop() {
		Log.e("Activity Intro", "onStop");
		super.onStop();

	}
	   
    
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
       // Returning true marks every touch as handled, so taps on the intro screen do nothing more.
       return true; 
    }

	/**
	 * Dialog 0 tells that RequiredStorageSize MB must be free; its button leaves the app.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 0 is built here; other ids go to the default handling.
		if(id != 0)
			return super.onCreateDialog(id);

		dlg = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.storage_message, RequiredStorageSize))
			.setPositiveButton(R.string.storage_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hdUtil.DestroyApplication(Intro.this);
				}
			})
			.create();
		return dlg;
	}

	private void initProcess()
	{
		mResourcePath = hdUtil.GetExtractPath(this, "Android/data/" + getPackageName());
		mFilePath = hdUtil.GetSystemStoragePath(this);
		mCachePath = hdUtil.GetExtractPath(this, "Android/data/" + getPackageName() + "/Cache");

		File dirCache = new File(mFilePath);
		// If mFilePath neither exists nor can be made, the empty branch runs and the intro stays
		// without extraction or hand-off; the same happens on the next check.
		if(!dirCache.exists()  && !dirCache.mkdir()){
		}else{
			// Uses mkdir, not mkdirs, so this "cache" folder is only made when mResourcePath
			// itself already exists.
			File dirResource = new File(mResourcePath + "/cache");
			if(!dirResource.exists()  && !dirResource.mkdir()){
			}else{
				// when data and resources share one storage, check the free space first
				if(mFilePath.equals(mResourcePath) && !CheckRemainStorage()){
					showDialog(0);
				}else{
					initialize();
				}
			}
		}
	}

	
	private void FinishFileWrite()
	{
		try {
			// Overwrites any earlier marker with the current version string, so the next launch
			// whose version matches skips extraction.
			FileWriter fw = new FileWriter(mFilePath + "finish.000");
			fw.write(currentVersion);
			fw.close();
		} catch (IOException e) {
			Log.w(TAG, "FinishFileWrite error");
			e.printStackTrace();
		}
	}
		
	/**
	 * True only when the marker's first line equals currentVersion. A missing or empty marker gives
	 * false, which triggers extraction.
	 */
	private boolean FinishFileRead()
	{
		boolean ver = false;
		BufferedReader br = null;
		try
		{

			FileReader fr = new FileReader(mFilePath + "finish.000");
			br = new BufferedReader(fr);
			String m = br.readLine();
			
			if(m != null && m.equals(currentVersion))
				ver = true;
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "FinishFileRead error1");
			e.printStackTrace();
		} catch (IOException e)
		{
			Log.w(TAG, "FinishFileRead error2");
			e.printStackTrace();
		} finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ver;
	}

	/**
	 * Streams each zip entry into dest: directory entries become folders, and file entries are
	 * copied in 1024-byte chunks. If dest cannot be created, it returns at once and writes no
	 * marker.
	 */
	public void unzip(InputStream is, File dest) throws IOException {
		// make sure it's a directory
		if (!dest.exists() && !dest.mkdir()) {
			return;
		}
		if (!dest.isDirectory()) {
			throw new IOException("Invalid Unzip destination " + dest);
		}

		ZipInputStream zin = new ZipInputStream(is);
		try {
			ZipEntry ze = zin.getNextEntry();
			while (ze != null) {
				String fName = ze.getName();
				if (ze.isDirectory()) {
					File dir = new File(dest.getAbsolutePath() + File.separator + fName);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					ze = zin.getNextEntry();
				} else {
					String path = dest.getAbsolutePath() + File.separator + fName;
					Log.w(TAG, path);
	                // Parent folders are made only for names with a "/" in them; top-level files
	                // go straight into dest.
	                if(ze.getName().indexOf("/") != -1){
						File file = new File(path);
						File parentFile = file.getParentFile();

						if (!parentFile.exists()) {
							if (!parentFile.mkdirs()) {
								throw new IOException("Unable to create folder "
										+ parentFile);
							}
						}
					}

					FileOutputStream fout = new FileOutputStream(path);
					try {
						int read;
						byte[] bytes = new byte[1024];
						// ZipInputStream.read returns -1 at the end of the current entry, not the
						// end of the archive, so each loop copies one file.
						while ((read = zin.read(bytes)) != -1) {
							fout.write(bytes, 0, read);
						}
						zin.closeEntry();
					} finally {
						fout.close();
					}
					ze = zin.getNextEntry();
				}
			}
		} finally {
			// Also closes the asset stream underneath.
			zin.close();
		}
    	// Reached only after every entry is copied and the stream is closed. Any exception skips
    	// this, so the next launch extracts again.
    	FinishFileWrite();
		Log.d(TAG, "=========================================FinishFileWrite::");
	}
	
	
	public void initialize(){
		// The marker is read on the UI thread before the worker starts, and the result is kept in
		// a final for the thread to use.
		final boolean fileRead = FinishFileRead();

		// Extraction runs off the UI thread. For that reason the error dialog below is posted back
		// with runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			public void run() {

				if(!fileRead)
				{
					try {
						Log.d(TAG, "=========================================unzip::");
						File dirResource = new File(mResourcePath);
						unzip(getAssets().open(PackingResourceFileName), dirResource);
					} catch (IOException e) {
						// A failed extraction, such as on a full disk, shows the storage dialog
						// instead of the hand-off; the marker stays unwritten.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								showDialog(0);
							}
						});
						return;
					}
				}
				else
				{
					try {
						// When resources are already current, this pause keeps the intro on screen
						// for 1.5 s before the hand-off.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				}
				
				// 1 tells FluffyDiver that resources were just unpacked; 0 means the marker
				// already matched.
				int UnPackUpdate = 0;
				if(!fileRead)
					UnPackUpdate = 1;

				Intent intent = new Intent(Intro.this,FluffyDiver.class);
				intent.putExtra("UnPackUpdate", UnPackUpdate);
				startActivity(intent);
				// Closing the intro keeps Back from returning to it after FluffyDiver starts.
				finish();
			}
		});
		thread.start();
	}


	/**
	 * Returns true at once in effect if firstrun.sav starts with '1'. Otherwise it writes that
	 * file and reports whether the data partition has at least RequiredStorageSize MB free.
	 */
	private boolean CheckRemainStorage() {
		boolean bFirstRunDone = false;

    	try
    	{
    		FileInputStream fis = openFileInput("firstrun.sav");
    		
    		// The buffer is sized by available(); an empty file makes buffer[0] throw, which the
    		// catch treats as "not done".
    		byte[] buffer = new byte[fis.available()];

    		fis.read(buffer);
    		fis.close();
    		
    		if(buffer[0] == '1')
    			bFirstRunDone = true;
    	} catch(Exception e) {
    		
    	}

    	// The flag is written on the first check whatever the space result is, so every later
    	// launch passes this check.
    	if(!bFirstRunDone)
        {
	    	try
			{
			    byte[] pBuffer = new byte[1];
			    pBuffer[0] = '1'; 
			    
			    FileOutputStream fos = openFileOutput("firstrun.sav", MODE_PRIVATE);
			    fos.write(pBuffer);
				fos.close();
			} catch(Exception e) {
			}
        }

		// Measures the data directory returned by Environment, not mFilePath.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());


		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Whole megabytes, rounded down: 25000 free blocks of 4096 bytes give 102,400,000 bytes,
		// which is 97 MB, and 97 ≥ 90 passes.
		long remainStorage = availableBlocks * blockSize / 1024 / 1024;

		if(bFirstRunDone)
			Log.v("firstrun", "firstrun.sav true");
		else
			Log.v("firstrun", "firstrun.sav false");

		return bFirstRunDone || remainStorage >= RequiredStorageSize; 
	}
}
