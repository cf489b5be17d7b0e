// Stand-in for Expo's ReactActivityDelegateWrapper: hands its calls on to the delegate it wraps.
package expo.modules;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {

  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(
      Activity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.delegate = delegate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This only forwards; Expo's wrapper also runs its packages' activity lifecycle listeners.
    delegate.onCreate(savedInstanceState);
  }
}
