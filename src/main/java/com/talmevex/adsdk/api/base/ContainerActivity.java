/*
 * A generic activity that hosts an AbstractActivityImpl. The launch intent carries the impl's
 * class name, onCreate builds the impl reflectively with this activity as its argument, and later
 * lifecycle callbacks are forwarded to it. Each forwarded call is wrapped so any Throwable is
 * swallowed, and a failure during creation or resume finishes the activity. onDestroy drops the
 * reference, after which forwarding stops.
 */
package com.talmevex.adsdk.api.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talmevex.adsdk.engine.activityimpl.AbstractActivityImpl;

import java.lang.reflect.Constructor;

public class ContainerActivity extends Activity {
  private AbstractActivityImpl activityImpl;

  /**
   * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android requires
   * it to start an activity from such a context. createImplIntent builds the same intent.
   */
  public static Intent createLaunchIntent(Context context, Class<? extends AbstractActivityImpl> cls) {
    Intent intent = new Intent(context, ContainerActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("activity_impl_clazz", cls.getName());
    return intent;
  }

  public static Intent createImplIntent(Context context, Class<? extends AbstractActivityImpl> cls) {
    Intent intent = new Intent(context, ContainerActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("activity_impl_clazz", cls.getName());
    return intent;
  }

  @Override
  public void finish() {
    super.finish();
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onFinish();
      }
    } catch (Throwable unused) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onActivityResult(requestCode, resultCode, data);
      }
    } catch (Throwable unused) {
    }
  }

  @Override
  public void onBackPressed() {
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onBackPressed();
      }
    } catch (Throwable unused) {
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    // super.onCreate runs first, so an impl that fails to build only finishes the activity.
    super.onCreate(bundle);
    try {
      // The implementation class is named in the launch intent and built reflectively.
      Constructor<?> declaredConstructor = Class.forName(getIntent().getStringExtra("activity_impl_clazz")).getDeclaredConstructor(Activity.class);
      declaredConstructor.setAccessible(true);
      this.activityImpl = (AbstractActivityImpl) declaredConstructor.newInstance(this);
      // state is set to 0 before the impl's own onCreate runs.
      this.activityImpl.state = 0;
      this.activityImpl.onCreate();
    } catch (Throwable unused) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onDestroy();
        this.activityImpl = null;
      }
    } catch (Throwable unused) {
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onPause();
      }
    } catch (Throwable unused) {
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onResume();
      }
    } catch (Throwable unused) {
      // Unlike the other callbacks, a failure here finishes the activity.
      finish();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    return super.onTouchEvent(motionEvent);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    try {
      if (this.activityImpl != null) {
        this.activityImpl.onWindowFocusChanged(hasFocus);
      }
    } catch (Throwable unused) {
    }
  }
}
