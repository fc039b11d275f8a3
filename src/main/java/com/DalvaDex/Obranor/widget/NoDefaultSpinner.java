/*
 * Makes a spinner start with no item selected. setAdapter wraps the given adapter in a dynamic
 * proxy handled by AdapterProxyHandler and installs it. It then calls AdapterView's hidden setters
 * by reflection to set both the next and the current selected position to -1.
 */
package com.DalvaDex.Obranor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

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
    public void setAdapter(SpinnerAdapter adapter) {
        SpinnerAdapter adapt = wrapAdapter(adapter);
        // In edit mode the adapter is not installed, but the selection reset below still runs.
        if (!isInEditMode())
            super.setAdapter(adapt);

        // Reset the selection to none through AdapterView's hidden setters
        Method m;
        try {
            m = AdapterView.class.getDeclaredMethod(
                    "setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt",
                    int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so setAdapter fails rather than
            // keeping a default selection.
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        // The adapter must be non-null, since its class loader is read here; the proxy exposes
        // only the SpinnerAdapter interface.
        return (SpinnerAdapter) Proxy.newProxyInstance(
                adapter.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class},
                new AdapterProxyHandler(this, adapter));
    }
}
