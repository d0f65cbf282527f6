/*
 * Every screen calls super.onCreate first. That puts the action_bar layout into the action bar and
 * makes the activity the listener of its btnActionNotification button, and onClick turns that
 * button into onBackPressed. A subclass that overrides onClick without calling super, as
 * MapActivity does, leaves that button without an effect. Volley errors reach onErrorResponse,
 * which is empty here, so a screen must override it to react.
 */
package com.lorvetro.drivers.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvetro.drivers.R;

/** Base of every screen: the action bar shows the screen's title and icon and a back button. */
public abstract class ActionBarBaseActivitiy extends Activity implements View.OnClickListener, Response.ErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // DISPLAY_SHOW_CUSTOM is what lets the custom view appear; DISPLAY_SHOW_HOME keeps the
        // icon from setActionBarIcon visible.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.getCustomView().findViewById(R.id.btnActionNotification).setOnClickListener(this);
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    public void setActionBarIcon(int resId) {
        getActionBar().setIcon(resId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnActionNotification) {
            onBackPressed();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
