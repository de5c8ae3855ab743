/*
 * Forces a fixed size for CG playback: onMeasure ignores both measure specs and uses the static
 * WIDTH and HEIGHT, which are 0 until something sets them.
 */
package nine.sky.wzol;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that always measures itself to WIDTH x HEIGHT, the screen size MyVideoActivity
 * stores before playback, so the CG fills the screen.
 */
public class MyVideoView extends VideoView {

	public static int WIDTH;
	public static int HEIGHT;

	public MyVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(WIDTH, HEIGHT);
	}
}
