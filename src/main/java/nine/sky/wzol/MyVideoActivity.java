/*
 * Plays a fixed video file full-screen in a MyVideoView and closes the activity when playback
 * completes. Because onDestroy calls System.exit, finishing here ends the whole process.
 */
package nine.sky.wzol;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class MyVideoActivity extends Activity implements MediaPlayer.OnCompletionListener{
	
    private MyVideoView mVideoView;
    private String path = "/sdcard/main.mp4";
    
    public void onCompletion(MediaPlayer mp) {
    	//播放结束时执行的函数
    	System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    	finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	mVideoView = new MyVideoView(this);
    	setContentView(mVideoView);
    	mVideoView.setOnCompletionListener(this);//注册onCompletion监听
    	//获取当前屏幕的大小
    	DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	// The screen size goes into MyVideoView's static fields after the view is created and set
    	// as content but before playback starts.
    	MyVideoView.WIDTH = metric.widthPixels;   //窗口宽度
    	MyVideoView.HEIGHT = metric.heightPixels;  //窗口高度
        // path is a non-empty literal, so the toast branch runs only if path is changed.
        if (path.isEmpty()) {
            Toast.makeText(MyVideoActivity.this, "Please edit VideoViewDemo Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
        } else {
        	mVideoView.setVideoPath(path);
        	mVideoView.start();
        }
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// System.exit(0) ends the whole app process, not just this activity.
    	System.exit(0);
    }
}
