// Stands in for the GAIA client SDK's sticky live data (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.ui.common;

import androidx.lifecycle.MutableLiveData;

/** A MutableLiveData that keeps its last value for every later observer, as LiveData does. */
public class StickyLiveData<T> extends MutableLiveData<T> {
    public StickyLiveData() {
        super();
    }

    public StickyLiveData(T value) {
        super(value);
    }
}
