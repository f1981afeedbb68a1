/*
 * Opens the back camera into a SurfaceView, and a background ScanThread asks the camera to
 * autofocus every two seconds under the activity's lock. After a successful focus, a preview
 * callback is installed that posts each frame to the base class handler as a message with what 1.
 * Camera setup runs from onResume when the surface already exists, or from surfaceCreated
 * otherwise; onPause stops the thread and releases the camera. getPreviewBitmap turns a raw NV21
 * frame into a bitmap cropped to the centre, and saveBitmap writes a bitmap to photo.jpg in the
 * app data directory.
 */
package com.ixdarel.etzuche.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.etzuche.appdata.AppDataDirHelper;
import com.ixdarel.etzuche.uiutil.BindView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 描述:扫描银行卡界面
 */
public class ScanBankActivity extends ETBaseActivity implements SurfaceHolder.Callback{

	private static final String DEFAULT_LANGUAGE="chi_sim";
	private static final String TESSBASE_PATH=AppDataDirHelper.getAppDataDir().getAPP_PATH_DIR()+File.separator;
	
	/**
	 * onPause releases and nulls it inside the activity's monitor, and the scan thread reads it
	 * only inside that same lock.
	 */
	private Camera camera = null; // Camera实例
	/**
	 * True from startPreview in initCamear until onPause; onAutoFocus checks it so a focus result
	 * that arrives after pausing does not reinstall the frame callback.
	 */
	private boolean previewing; // 标志是否正在预览
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can open
	 * the camera now or must wait for the surface.
	 */
	private boolean hasSurface = false;

	@BindView(id = R.id.sv_camear,click=false)
	private SurfaceView sv_camear; // SurfaceView对象

	@BindView(id = R.id.iv_scan_frame)
	private ImageView iv_scan_frame; // 扫描框

	@BindView(id = R.id.iv_show_image)
	private ImageView iv_show_image;//显示图片
	
	@BindView(id = R.id.tv_scan_tip)
	private TextView tv_scan_tip;
	
	@BindView(click = true, id = R.id.iv_back)
	private ImageView iv_back; // 返回
	
	private Bitmap bitmap=null;
	
	private boolean isorc=true;
	private ScanThread scan_thread;
	private String orc_result=null;
	
	private AutoFocusCallback auto_focus=new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each successful focus sets the same frame callback again; a failed focus only logs,
			// and the thread retries two seconds later.
			if (success) {
				if (camera!=null && previewing) {
					camera.setPreviewCallback(preview);
				}
			}else{
				System.out.println("自动对焦失败");
			}
		}
	};
	private PreviewCallback preview=new PreviewCallback() {
		
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Once installed, the camera calls this for every preview frame, not just once, and
			// each raw frame array travels to the handler as msg.obj.
			Message msg=new Message();
			msg.obj=data;
			msg.what=1;
			sendHandlerMessage(msg);
		}
	};
	

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_scan_bank);
	}

	@Override
	public void loadDatas() {
		
	}

	@Override
	public void initWidget() {
		scan_thread=new ScanThread();
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

	/**
	 * Returns null when no camera is open or the JPEG step fails. The array must match the
	 * camera's current preview size and NV21 layout, because the size is read from the camera, not
	 * from the data.
	 */
	private Bitmap getPreviewBitmap(byte[] datas){
		Bitmap bitmap=null;
		if (camera!=null) {
			Size size=camera.getParameters().getPreviewSize();
			int w=size.width;
			int h=size.height;
			
			System.out.println("Width:"+size.width);
			System.out.println("Height:"+size.height);
			
			YuvImage image=new YuvImage(datas, ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream os=new ByteArrayOutputStream(datas.length);
			// The whole NV21 frame is compressed to a JPEG at quality 100 and then decoded, which
			// yields a Bitmap that Bitmap.createBitmap can crop.
			if (!(image.compressToJpeg(new Rect(0, 0, w, h), 100, os))) {
				bitmap=null;
			} else {
				byte[] tmp_datas=os.toByteArray();
				Bitmap bmp=BitmapFactory.decodeByteArray(tmp_datas, 0, tmp_datas.length);

				// 截取预览图中间70%的区域
				bitmap=Bitmap.createBitmap(bmp, (int)(w*0.15), (int)(h*0.15), (int)(w*0.7), (int)(h*0.7));
				// For a 1280x720 frame the crop starts at (192, 108) and is 896x504; the full
				// decoded bitmap is recycled because only the crop is returned.
				bmp.recycle();
			}
		}
		return bitmap;
	}
	
	
	public void saveBitmap(Bitmap bm) {  
        // Always the same file name, and any existing copy is deleted first, so each call replaces
        // the last saved image; write errors are only printed.
        String path = AppDataDirHelper.getAppDataDir().getAPP_PATH_DIR() + File.separator + "photo.jpg";
        Log.e("", "保存图片");  
        try {  
        	File f = new File(path);  
        	
        	if (f.exists()) {
				f.delete();
			}
            FileOutputStream out = new FileOutputStream(f);  
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);  
            out.flush();  
            out.close();  
            Log.e("", "已经保存");  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }  

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = sv_camear.getHolder();
		if (hasSurface) {// activity暂停时但不会释放surface,再次启动时surface还存在
			initCamear(surfaceHolder);
		} else {// activity创建后第一次调用,surface还没被创建,要等待surface创建后在初始化相机
			surfaceHolder.addCallback(this);// 设置surface回调
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置surfaceView不需要自己的维护缓存区
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is torn down when no camera was opened. The flag ends the scan loop after its
		// current sleep, and clearing the preview callback before stopPreview stops frames being
		// posted while the camera shuts down.
		if (camera != null) {
			if (scan_thread!=null) {
				scan_thread.stopRunnable();
			}
			scan_thread=null;
			System.out.println("销毁相机");
			previewing=false;
			camera.setPreviewCallback(null);
			synchronized (this) {// 扫描线程在同一把锁下检查相机并对焦
				camera.stopPreview(); // 停止预览
				camera.release(); // 释放相机
				camera = null;
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {// surface改变后调用

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {// 创建后调用
		if (!hasSurface) {// surface还没创建时
			// 第一次进入activity走这里
			hasSurface = true;
			initCamear(holder);// 打开摄像头
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {// surface销毁后调用
		hasSurface = false;
	}

	/**
	 * 初始化相机,配置相机参数
	 */
	private void initCamear(SurfaceHolder surfaceHolder) {
		// An already open camera is reused. Camera.open throws when the camera is busy or
		// unavailable and returns null when there is no back camera; both cases end the activity
		// with a toast.
		if (camera == null) {
			try {
				camera = Camera.open();// 打开摄像头
			} catch (Exception e) {
			}
		}
		if (camera == null) {
			toastMessage("打开相机失败");
			finish();
		} else {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				Camera.Parameters parameter = camera.getParameters();
				parameter.setPictureFormat(ImageFormat.JPEG);// 设置照片的图片格式
				// 获取屏幕大小
				WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				System.out.println("屏幕大小:"+display.getWidth()+":"+display.getHeight());
				
				parameter.setPreviewSize(display.getWidth(), display.getHeight());
				camera.startPreview();
				previewing = true;
				
				// onPause drops the runnable, so a resumed activity gets a new one; each call here
				// starts a fresh thread running it.
				if (scan_thread==null) {
					scan_thread=new ScanThread();
				}
				new Thread(scan_thread).start();
				
			} catch (IOException e) {
				e.printStackTrace();
				toastMessage("打开相机失败");
				finish();
			}
		}
	}
	
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);

		switch (view.getId()) {

		// 基本操作
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class ScanThread implements Runnable{
		
		/**
		 * volatile so that the false written by stopRunnable on the main thread is seen by the
		 * loop.
		 */
		private volatile boolean isRunning=true;

		@Override
		public void run() {
			while (isRunning) {
				try {
					// The first focus request comes two seconds after the thread starts, and an
					// interrupt ends the thread at once.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				synchronized (ScanBankActivity.this) {
					if (camera!=null) {
						camera.autoFocus(auto_focus);
					}
				}
			}
		}
		
		public void stopRunnable(){
			isRunning=false;
		}
		
	}
	
}
