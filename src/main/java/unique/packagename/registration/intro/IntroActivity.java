/*
 * Shows the intro pages in a ViewPager and ends the intro when the user flings left on the last
 * page or presses back. Ending the intro stores the was_intro setting, saves the settings file and
 * starts Main, closing this screen.
 */
package unique.packagename.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenActivity;
import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsStore;

public class IntroActivity extends BaseScreenActivity {

  public ViewPager pager;	
  public IntroPagerAdapter pagerAdapter;
  /**
   * Fling limits in pixels and pixels per second: a finishing fling must move left more than 120,
   * stray at most 250 vertically and go faster than 200 horizontally.
   */
  final int swipeMinDistance = 120;
  final int swipeMaxOffPath = 250;
  final int swipeMinVelocity = 200;	
  Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_main);

    pager = (ViewPager) findViewById(R.id.viewpager);
    pagerAdapter = new IntroPagerAdapter(this, getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    
    final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
    	@Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector track the gesture through to onFling.
            return true;
        }
    	@Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath) {
                    return false;
                }
                if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
                		new StringBuilder("current Item: ").append(pager.getCurrentItem()).append("childCount: ").append(pager.getChildCount());
                        Log2.debug();
                		// On the last page, for example item 0 when getCount is 1, the intro ends
                		// after a 200 ms delay posted on the UI handler.
                		if(pager.getCurrentItem() +1 == pagerAdapter.getCount()){
                			handler.postDelayed(new Runnable(){
                				@Override
                				public void run(){
                					finishIntro();
                				}
                			}, 200);
                		}
                } 
            } catch (Exception ex) {
                // Any exception is logged and the fling still reports false, so it never counts as
                // consumed.
                Log2.warning("Intro Fling exception: ", ex);
            }
            return false;
		}
    });
    
    pager.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    });	
  }

  @Override
  public void onBackPressed() {
  	// Back ends the intro the same way a final fling does, so the was_intro flag is stored on this
  	// path too.
  	finishIntro();
  }
  
  public final void finishIntro(){
      SettingsStore settings = VippieApplication.getSettings().getPreferenceStore();
      settings.get("was_intro").setBoolean(true);
      settings.saveToFile();
  	Intent i = new Intent(this, Main.class);
  	startActivity(i);
  	finish();  	
  }
  
}
