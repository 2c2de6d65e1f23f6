/*
 * Callback contract an adapter uses to hand over a row's position and its view.
 */
package com.renbelor.adapt;

import android.view.View;

public interface AdapterCallBack 
{
    void setMoreView(int position, View view);
}
