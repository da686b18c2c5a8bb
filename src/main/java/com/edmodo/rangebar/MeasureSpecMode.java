/*
 * Maps the mode bits of an Android MeasureSpec to one of three constants; getMode extracts the
 * mode and returns the constant whose stored value matches it, or null if none does.
 */
package com.edmodo.rangebar;

import android.view.View.MeasureSpec;

public enum MeasureSpecMode {
  AT_MOST(MeasureSpec.AT_MOST),
  EXACTLY(MeasureSpec.EXACTLY),
  UNSPECIFIED(MeasureSpec.UNSPECIFIED);

  private final int mModeValue;

  private MeasureSpecMode(int modeValue) {
    this.mModeValue = modeValue;
  }

  public int getModeValue() {
    return mModeValue;
  }

  public static MeasureSpecMode getMode(int measureSpec) {
    final int modeValue = MeasureSpec.getMode(measureSpec);
    for (MeasureSpecMode mode : values()) {
      if (mode.getModeValue() == modeValue) {
        return mode;
      }
    }
    return null;
  }
}
