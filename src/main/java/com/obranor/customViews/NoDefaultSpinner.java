/*
 * Spinner whose setAdapter wraps the given adapter in a dynamic proxy handled by
 * SpinnerProxyHandler and installs that proxy. It then uses reflection on AdapterView's hidden
 * position setters so that no item is selected right after an adapter is set.
 */
package com.obranor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that starts with no item selected.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        SpinnerAdapter proxy = (SpinnerAdapter) Proxy.newProxyInstance(
                orig.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class},
                new SpinnerProxyHandler(this, orig));
        // In edit mode the proxy is not installed, yet the reflective reset below still runs.
        if (!isInEditMode())
            super.setAdapter(proxy);
        try {
            // -1 is AdapterView.INVALID_POSITION, and both the next and the current selected
            // positions are cleared. Any reflection failure is rethrown as a RuntimeException.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
