/*
 * Works out where the app keeps its files, creates those folders and seeds the database file from
 * a raw resource. The constructor picks the root and derives the cache, image, download and
 * tessdata folders from it. It takes the database folder from the Context, makes any missing
 * folders, then copies R.raw.data into zuche.db when that file is absent. One instance lives in a
 * static field set by initAppDataDir, and clearCacheFiles reads that field, so it needs
 * initAppDataDir first. The copy only happens while zuche.db is missing, so this must run before
 * AppDBHelper opens the database; otherwise SQLite creates an empty file and the copy is skipped.
 */
package com.ixdarel.etzuche.appdata;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.ixdarel.etzuche.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description: 数据存储目录帮助类,该类只是帮助创建数据存放目录和文件
 */

public class AppDataDirHelper {
	private static AppDataDirHelper app_data = null;
	private String PACKAGE_NAME = "com.ixdarel.etzuche.activity";
	private String APP_DATABASE_NAME	= "zuche.db";
	/**
	 * Root for every app folder below; set once in the constructor.
	 */
	private String APP_PATH_DIR;
	private String CACHE_FILE_DIR_PATH;
	private String APP_IMAGE_DIR_PATH;
	private String APP_DOWNLOAD_PATH;
	private String DATABASE_DIR_PATH;
	//图片识别TessData字库数据存放路径
	private String APP_TESSDATA_PATH;


	/**
	 * The root goes under external storage "etzuche" when it is mounted, otherwise under the data
	 * directory. In that fallback, "data" is prefixed with no separator: if getDataDirectory()
	 * gives "/data", the root is "data/data/com.ixdarel.etzuche.activity".
	 */
	public AppDataDirHelper(Context context){
		// 创建目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcard_file_dir = Environment.getExternalStorageDirectory();
			APP_PATH_DIR = sdcard_file_dir.getPath().toString() + File.separator + "etzuche";
		} else {
			APP_PATH_DIR = "data" + Environment.getDataDirectory().getAbsolutePath() + File.separator
					+ PACKAGE_NAME;
		}
		CACHE_FILE_DIR_PATH = APP_PATH_DIR + File.separator + "cache";//缓存目录
		APP_IMAGE_DIR_PATH = APP_PATH_DIR + File.separator + "image";//图片目录
		APP_DOWNLOAD_PATH = APP_PATH_DIR + File.separator + "download";//下载目录
		APP_TESSDATA_PATH = APP_PATH_DIR + File.separator + "tessdata";//识别库目录

		// The database directory is the one AppDBHelper opens, whatever the storage state.
		DATABASE_DIR_PATH = context.getDatabasePath(APP_DATABASE_NAME).getParent();//数据库目录
		System.out.println("APP_PATH_DIR:"+APP_PATH_DIR);
		File dirs = new File(APP_PATH_DIR);
		if (!dirs.isDirectory()) {
			dirs.mkdirs();//创建应用根目录
		}

		File database_dir = new File(DATABASE_DIR_PATH);
		if(!database_dir.exists()){
			database_dir.mkdirs();//创建数据库目录
		}

		File cache_dir = new File(CACHE_FILE_DIR_PATH);
		if(!cache_dir.exists()){
			cache_dir.mkdirs();//创建缓存数据目录
		}

		File image_dir = new File(APP_IMAGE_DIR_PATH);
		if(!image_dir.exists()){
			image_dir.mkdirs();//创建拍照目录
		}

		File download_dir = new File(APP_DOWNLOAD_PATH);
		if (!download_dir.isDirectory()) {
			download_dir.mkdirs();//创建下载目录
		}

		//创建tessdata目录
		File tessData_dir = new File(APP_TESSDATA_PATH);
		if(!tessData_dir.exists()){
			tessData_dir.mkdirs();
		}

		// Runs last, after the database folder exists, because FileOutputStream cannot create
		// missing parent folders.
		createAppDBFile(context, R.raw.data, APP_DATABASE_NAME);//创建数据库文件

	}

	public static void initAppDataDir(Context context){
		// Only the first call builds the instance; later calls, even with another Context, keep
		// the first paths.
		if(app_data == null){
			app_data = new AppDataDirHelper(context);
		}
	}

	/**
	 * Returns null until initAppDataDir has run.
	 */
	public static AppDataDirHelper getAppDataDir(){
		return app_data;
	}

	// 创建数据库
	private void createAppDBFile(Context context, int srcDBId, String destDBName) {
		File file = new File(DATABASE_DIR_PATH + File.separator + destDBName);
		// A file already on disk, whether copied earlier or created by SQLite, is never
		// overwritten.
		if(!file.exists()){
			InputStream is = context.getResources().openRawResource(srcDBId);
			if (null == is) {
				Log.e("cc", "\ufffd\ufffd\ufffd\ufffd\u0534\ufffd\u013c\ufffd\u02a7\ufffd\ufffd!");
			} else {
				try {
					FileOutputStream fos = new FileOutputStream(DATABASE_DIR_PATH + File.separator + destDBName);
					byte[] buffer = new byte[1024];
					int count = 0;
					// Copies in 1024-byte chunks until read stops returning bytes; a 100,000-byte
					// resource takes 98 writes, 97 full and one of 672 bytes.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A partial copy is removed, so the next launch copies again.
					file.delete();
				}
			}
		}

	}

	public String getTessData_PATH_DIR(){
		return APP_TESSDATA_PATH;
	}

	public String getAPP_PATH_DIR(){
		return APP_PATH_DIR;
	}

	/**
	 * Despite its name this returns the full database file path, the database folder plus
	 * "/zuche.db", not the folder itself.
	 */
	public String getDATABASE_DIR_PATH(){
		return DATABASE_DIR_PATH + File.separator + APP_DATABASE_NAME;
	}

	public String getCACHE_FILE_DIR_PATH(){
		return CACHE_FILE_DIR_PATH;
	}

	public String getPACKAGE_NAME(){
		return PACKAGE_NAME;
	}

	public String getAPP_DATABASE_NAME() {
		return APP_DATABASE_NAME;
	}

	public String getAPP_IMAGE_DIR_PATH() {
		return APP_IMAGE_DIR_PATH;
	}

	public String getAPP_DOWNLOAD_PATH() {
		return APP_DOWNLOAD_PATH;
	}

	/**
	 * 加载字库文件
	 * @param context
	 * @param lang_name
	 */
	private void loadTessData(Context context, String lang_name){

		File tessData_file = new File(APP_TESSDATA_PATH + File.separator + lang_name);

		boolean file_exists = tessData_file.exists();

		try {

			// Copies assets/tessdata/<lang_name> into the tessdata folder only when no file of
			// that name is there yet.
			if(!file_exists){
				AssetManager assetManager = context.getAssets();
				InputStream in = assetManager.open("tessdata/"+lang_name);
				OutputStream out = new FileOutputStream(APP_TESSDATA_PATH + File.separator + lang_name);
				//从assets拷贝字库文件
				byte[] buf=new byte[1024];
				int len;
				while ((len=in.read(buf))>0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

//	清空缓存文件
	public static void clearCacheFiles(Context context){

		//1.拍照图片
		System.out.println("拍照图片缓存地址:"+app_data.getAPP_IMAGE_DIR_PATH());
		// Clears, in this order, the camera image folder, Glide's photo cache and the "volley"
		// folder under getCacheDir. Each goes through deleteFile, so the folders stay and only
		// their files are removed.
		File photo_image_file = new File(app_data.getAPP_IMAGE_DIR_PATH());
		if(photo_image_file !=null){
			deleteFile(photo_image_file);
		}


		//2.Glide图片
		File glide_image_file = Glide.getPhotoCacheDir(context);
		System.out.println("Glide图片缓存路径:"+glide_image_file.getAbsolutePath());
		if(glide_image_file!= null){
			deleteFile(glide_image_file);
		}

		//3.Volley缓存
		File cacheDir = new File(context.getCacheDir(),"volley");
		System.out.println("Volley缓存地址:"+cacheDir.getAbsolutePath());
		if(cacheDir != null){
			deleteFile(cacheDir);
		}
	}

	/**
	 * 迭代删除文件夹中的文件
	 * @param fileOrDir
	 */
	public static void deleteFile(File fileOrDir){
		// Files are deleted; anything else is treated as a folder and walked depth first, so
		// nested files go but every folder, including the one passed in, stays. A missing path
		// lists as null, and nothing happens.
		if(fileOrDir.isFile()){
			fileOrDir.delete();
		}else{
			String[] childFilePaths = fileOrDir.list();
			if(childFilePaths != null){
				for(String childFilePath:childFilePaths){
					File childFile = new File(fileOrDir.getAbsolutePath()+File.separator+childFilePath);
					System.out.println("文件名:"+childFile.getAbsolutePath());
					deleteFile(childFile);
				}
			}
		}
	}


}
