/*
 * Binds PlickerActivity's camera view and Start/Stop button to its fields and sends button taps to
 * onStartStop. Both lookups are required, so a layout lacking either id makes the constructor
 * throw. Taps pass through a debouncing listener that ignores further taps until the main thread
 * has handled the first.
 */
package com.belbevo.plicker.plicker;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbevo.plicker.R;
import com.belbevo.plicker.activities.BaseActivity_ViewBinding;

import org.opencv.android.JavaCameraView;

public class PlickerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PlickerActivity target;

  private View stopStartView;

  @UiThread
  public PlickerActivity_ViewBinding(final PlickerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.javaCameraView = Utils.findRequiredViewAsType(source, R.id.javaCameraView, "field 'javaCameraView'", JavaCameraView.class);
    view = Utils.findRequiredView(source, R.id.btnStopStart, "field 'btnStopStart' and method 'onStartStop'");
    target.btnStopStart = Utils.castView(view, R.id.btnStopStart, "field 'btnStopStart'", Button.class);
    stopStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartStop();
      }
    });
  }
}
