/*
 * Starts a view animation: above Froyo via startAnimation, otherwise by attaching it with
 * setAnimation and calling startNow.
 */
package cn.norbedor.utils;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {

	public static void show(View view,Animation animation){
	        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
	            view.startAnimation(animation);
	        }else{
	            view.setAnimation(animation);
	            animation.startNow();        
	        }
	    }
}
