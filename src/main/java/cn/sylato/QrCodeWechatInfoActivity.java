/*
 * Shows a device-specific QR page in a WebView and lets the user save what it shows as a JPEG in
 * the shared camera folder. onCreate builds the page address from the "dev_uid" extra and the
 * stored account, then loads it. onResume, and touches that reach the activity while a network is
 * available, each start a background thread that runs a runnable bound to this activity. The
 * camera_saveqr_rl row captures the WebView's rendered drawing cache and writes it to external
 * storage. It then asks the media scanner to index the new file. createQRImage can also render any
 * text locally as a bordered black-on-white QR bitmap.
 */
package cn.sylato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.apai.SmartCat.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.LogUtil;
import cn.sylato.util.Preferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

public class QrCodeWechatInfoActivity extends BaseActivity implements View.OnClickListener
{
	Context mContext = this;
	String mWechatQrcodeUrl ;
	/**
	 * Base address ending in an open "imei=" parameter; onCreate appends the device UID and then
	 * the user_name and platform parameters.
	 */
	private final String Url = "http://devqr.example/wechat_zyhl/getDevQR.php?imei=";
	
	private WebView webView;
	private ImageView qr_code_iv,fq_wechat_iv;
	private ImageView left_iv;
	private TextView title;
	Bitmap bitmap;
	RelativeLayout camera_saveqr_rl;
	
	String mDevUID;
	
	/**
	 * Square side of the encoded QR bitmap; bg2WhiteBitmap adds a 10 px border, so the displayed
	 * image is 640 x 640.
	 */
	private int QR_WIDTH = 630, QR_HEIGHT = 630;
	
	Handler handler = new QrCodeHandler(this);
	
	/**
	 * Takes a pooled Message and carries the text in obj; the Bundle attached to it is always
	 * empty.
	 */
	private void sendMessage(Handler handler, int what, String text) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = text;
		Bundle bd = new Bundle();
		msg.setData(bd);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_wechat_info);
		
		left_iv = findViewById(R.id.back);
		left_iv.setBackgroundResource(R.drawable.ic_action_left);
		title = findViewById(R.id.title);
		
		left_iv.setVisibility(View.VISIBLE);
		
		title.setText(getResources().getString(R.string.share_user_wechat));
		
		
		fq_wechat_iv = findViewById(R.id.fq_wechat_iv);
		webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The drawing cache is turned on here so that screenshot can read the WebView's rendered
		// pixels later.
		webView.setDrawingCacheEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// A wide viewport with overview mode scales the page to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(false);
		settings.setBuiltInZoomControls(true);
		webView.setVisibility(View.VISIBLE);
		
		qr_code_iv = findViewById(R.id.fq_code_iv);
		// The local QR view starts hidden; only createQRImage makes it visible, and only for
		// non-empty text.
		qr_code_iv.setVisibility(View.GONE);
		left_iv.setOnClickListener(this);
		
		findViewById(R.id.camera_saveqr_rl).setOnClickListener(this);
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		
		// The launching intent must carry extras holding "dev_uid"; without any extras,
		// getExtras() returns null and this line throws.
		mDevUID = getIntent().getExtras().getString("dev_uid");
		String userAccount = Preferences.getUserAccount(mContext);
		// Uri.encode escapes the account so characters such as '&' or spaces cannot split the
		// query, e.g. "a b" becomes "a%20b".
		mWechatQrcodeUrl = Url+mDevUID+"&user_name="+Uri.encode(userAccount)+"&platform="+"hi3518";
		// The client is installed before the first load so that every navigation stays inside this
		// WebView.
		webView.setWebViewClient(new WebViewController());
	    webView.loadUrl(mWechatQrcodeUrl);
	    
		
	}
	
	public class WebViewController extends WebViewClient
	{
	     
	    @Override
	    public boolean shouldOverrideUrlLoading(final WebView view, String url){
	    	// Loading the URL here and returning true keeps every link inside this WebView instead
	    	// of handing it to another app.
	    	view.loadUrl(url);
	        return true;
	    }

	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event){
		Log.e("cz","onTouchEvent");
	    if(isNetworkConnected(mContext)){
	    	if(mWechatQrcodeUrl != null && !"".equals(mWechatQrcodeUrl)){
	    		new Thread(new WechatQrTouchRunnable(this)).start();
	    	}
	    }
	    else{
	    	Log.e("", "没有网络，请联网刷新！");
	    }
        return super.onTouchEvent(event);
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {       
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable(); 
	        }  
	    }  
	    return false;
	}
	
	/**
	 * The argument is only logged; the page is always reloaded from mWechatQrcodeUrl.
	 */
	final void Show_Wechat_QR(String contents_encoded){
		LogUtil.Log_e("cz Show_Wechat_QR:"+contents_encoded);
		webView.loadUrl(mWechatQrcodeUrl);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(webView != null){
			// The WebView is destroyed after the activity's own teardown so that it releases its
			// native resources.
			webView.destroy();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// onCreate has always set the address before the first resume, so every return to the
		// foreground starts a fresh thread.
		if(mWechatQrcodeUrl != null && !"".equals(mWechatQrcodeUrl)){
    		new Thread(new WechatQrResumeRunnable(this)).start();
    	}
		
	}
	
	/**
	 * Encodes the text as a UTF-8 QR matrix and maps each set module to opaque black and every
	 * other module to white. The pixels go in row-major order at y*QR_WIDTH+x, e.g. x=2, y=1 gives
	 * index 632. Null or empty text hides the view, and a WriterException is only printed, leaving
	 * the view as it was.
	 */
	public void createQRImage(String url) {
        try {
        	if (url != null && !"".equals(url) && url.length() >= 1) {
        		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        		QRCodeWriter writer = new QRCodeWriter();
        		BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,hints); 
        		int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
        		for (int y = 0; y < QR_WIDTH; y++)  
                {  
                    for (int x = 0; x < QR_HEIGHT; x++)  
                    {  
                        if (matrix.get(x, y))  
                            pixels[y*QR_WIDTH+x] = 0xff000000;  
                        else  
                            pixels[y * QR_WIDTH + x] = 0xffffffff;  
                    }  
                }  
        		bitmap = Bitmap.createBitmap(QR_WIDTH,QR_HEIGHT, Bitmap.Config.ARGB_8888);
        		bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        		// Replaces the raw 630 px bitmap with the bordered 640 px copy before it is
        		// displayed.
        		bitmap = bg2WhiteBitmap(bitmap);
        		qr_code_iv.setImageBitmap(bitmap);
        		qr_code_iv.setVisibility(View.VISIBLE);
	       	} else {
	       		qr_code_iv.setVisibility(View.GONE);
	       	}
        } catch (WriterException e) {  
            e.printStackTrace();  
        }  
    }
	
	/**
	 * Pads the image to a white square. The side is the shorter edge plus 10, so 630 gives 640,
	 * and the source is drawn at offset 5,5. DST_ATOP then fills white only where the canvas is
	 * still transparent, turning the 5 px margin white and leaving the drawn pixels unchanged.
	 */
	public Bitmap bg2WhiteBitmap(Bitmap bitmap)
	{
		int border = 10;
		int width = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
		width += border;
		Bitmap outBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(bitmap, border / 2, border / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		canvas.drawRect(0, 0, width, width, paint);
		return outBitmap;
	}
	
	@Override  
    public void onClick(View v) {  
        switch (v.getId()) {  
	        case R.id.back:  
	        	this.finish();
                break;
	        case R.id.left_ll:  
	        	this.finish();
                break; 
	        case R.id.camera_saveqr_rl:  
	        	screenshot();
                break; 
        }  
    }  
	/**
	 * Writes the bitmap as a JPEG at quality 99. It returns false only when the bitmap has already
	 * been recycled and true on every other path.
	 */
	private boolean saveImage(String fileName, Bitmap mBitmap) {
		Log.i("IOTCamera", "fileName:" + fileName);
		if (mBitmap != null) {
			Log.i("IOTCamera", "mBitmap!=null");
		}
		if (mBitmap.isRecycled()) {
			return false;
		}
		File f = new File(fileName);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (!mBitmap.isRecycled()) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	static final int STS_SNAPSHOT_SAVED = 198;
	
	/**
	 * Captures what the WebView currently renders, not the bitmap field. It does nothing when
	 * external storage is not mounted or the cache is null. The file goes to DCIM/Camera/SmartCat_
	 * plus a time-based name, and missing folders are created first. try-with-resources closes the
	 * stream before the media scanner is asked to index the file. Any exception shows a failure
	 * toast.
	 */
	private void screenshot(){
		Log.i("cz", "screenshot ");
		if (isSDCardValid()) {
			webView.setDrawingCacheEnabled(true);
			webView.buildDrawingCache();
			Bitmap bmp = webView.getDrawingCache();
			Log.i("cz", "screenshot bmp:"+bmp);
			if (bmp != null) {
				try {
					String filePath = Environment.getExternalStorageDirectory()
							.getPath()
							+ File.separator
							+ "DCIM/Camera/SmartCat_" + getFileNameWithTime();
					Log.i("cz", "screenshot filePath:"+filePath);
					File file = new File(filePath);
					file.getParentFile().mkdirs();
					try (FileOutputStream fos = new FileOutputStream(file)) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 99, fos);
						fos.flush();
					}
					MediaScannerConnection.scanFile(this, new String[] { filePath },
							new String[] { "image/*" }, new ScreenshotScanListener(this));
				} catch (Exception e) {
					Toast.makeText(this, getText(R.string.snapshot_save_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	private void savePhoto() {
		Log.i("cz", "savePhoto ");
		if (isSDCardValid()) {
			File savedir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/DCIM/Camera/");
			Log.i("cz IOTCamera", "Image path:" + savedir.getAbsolutePath());	
			if (savedir.exists() == false) {
				try {
					savedir.mkdir();
				} catch (SecurityException se) {
				}
			}
			String imagePath = savedir.getAbsoluteFile() + "/SmartCat_" + getFileNameWithTime();
			if (bitmap == null) {
				Log.v("IOTCamera", "this.bitmap is  null------------------");
			}
			if (bitmap != null && saveImage(imagePath, bitmap)) {
				MediaScannerConnection
				.scanFile(this, new String[] { imagePath }, new String[] { "image/*" }, new PhotoScanListener(this));
			}
		} else {
			
			Toast.makeText(this,getText(R.string.page8_page30_tips_no_sdcard),Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Returns true only when the external storage state is exactly MEDIA_MOUNTED, so a read-only
	 * mount counts as unusable.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Builds "IMG_yyyyMMdd_HHmmss.jpg" from local time. MONTH is zero-based, so 1 is added, and
	 * fields below 10 get a leading zero, e.g. March gives "03" and 7 seconds gives "07". Two
	 * saves within the same second produce the same name.
	 */
	private static String getFileNameWithTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int milliSecond = calendar.get(Calendar.MILLISECOND);
		StringBuffer buffer = new StringBuffer();
		buffer.append("IMG_");
		buffer.append(year);
		if (month < 10)
			buffer.append('0');
		buffer.append(month);
		if (day < 10)
			buffer.append('0');
		buffer.append(day);
		buffer.append('_');
		if (hour < 10)
			buffer.append('0');
		buffer.append(hour);
		if (minute < 10)
			buffer.append('0');
		buffer.append(minute);
		if (second < 10)
			buffer.append('0');
		buffer.append(second);
		buffer.append(".jpg");
		return buffer.toString();
	}
	
}
