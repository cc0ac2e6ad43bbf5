/*
 * Plays one of six slide or fade animations from the app's resources on a view in a given
 * activity. setActivity must be called first, because it supplies both the context used to load
 * the animation and the activity that is searched for the view.
 */
package tw.com.ralvobex.hct_android.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tw.com.ralvobex.hct_android.R;

public class LayoutChange {
	private Context context;
	private Activity myActivity;
	private int ANIMATION_TIME = 300;
	public final int RIGHT_IN = 0;
	public final int RIGHT_OUT =1;
	public final int LEFT_IN = 2;
	public final int LEFT_OUT = 3;
	public final int FADE_IN = 4;
	public final int FADE_OUT = 5;
	public 	void setActivity(Activity activity) {	
		myActivity = activity;
		context = myActivity;
	}
	
	public void setAnimationTime(int msec){
		ANIMATION_TIME = msec;
	}
	
	/**
	 * AnimationType must be one of the six constants. The view must have an id, and the animation
	 * starts on the view the activity finds under that id.
	 */
	public void animation(Object obj, int AnimationType) {
		View view = (View)obj;
		
		Animation anim = null;
		switch (AnimationType) {
			case RIGHT_IN:  anim = AnimationUtils.loadAnimation(context, R.anim.push_right_in); break;
			case RIGHT_OUT: anim = AnimationUtils.loadAnimation(context, R.anim.push_right_out); break;
			case LEFT_IN:  anim = AnimationUtils.loadAnimation(context, R.anim.push_left_in); break;
			case LEFT_OUT: anim = AnimationUtils.loadAnimation(context, R.anim.push_left_out); break;
			case FADE_IN:  anim = AnimationUtils.loadAnimation(context, R.anim.fade_in); break;
			case FADE_OUT: anim = AnimationUtils.loadAnimation(context, R.anim.fade_out); break;		    
		}
		// Overrides the resource's duration with ANIMATION_TIME, which is 300 ms unless
		// setAnimationTime changed it.
		anim.setDuration(ANIMATION_TIME);
		myActivity.findViewById(view.getId()).startAnimation(anim);
	}
}
