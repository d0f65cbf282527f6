/*
 * Sets the home layout and makes this screen the listener of its two buttons; the base class
 * supplies the View.OnClickListener type. My Account opens with the saved user id and session
 * token from PreferenceHelper and the driver's name from the local user row. Login Details opens
 * with no extras.
 */
package com.lorvetro.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvetro.drivers.base.ActionBarBaseActivitiy;
import com.lorvetro.drivers.db.DBHelper;
import com.lorvetro.drivers.model.User;
import com.lorvetro.drivers.utills.PreferenceHelper;

/** The start screen, and the one that the other screens go back to. */
public class MapActivity extends ActionBarBaseActivitiy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setActionBarTitle("Home");
        findViewById(R.id.btnMyAccount).setOnClickListener(this);
        findViewById(R.id.btnLoginDetails).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMyAccount:
                PreferenceHelper preferenceHelper = new PreferenceHelper(this);
                // The user row written at login must exist, because getUser returns null on an
                // empty table. The name extra joins first and last name with one space, so Ravi
                // and Kumar give "Ravi Kumar".
                User user = new DBHelper(getApplication()).getUser();
                Intent intent = new Intent(this, MyAccount.class);
                intent.putExtra("id", preferenceHelper.getUserId());
                intent.putExtra("token", preferenceHelper.getSessionToken());
                intent.putExtra("dname", user.getFname() + " " + user.getLname());
                startActivity(intent);
                break;
            case R.id.btnLoginDetails:
                startActivity(new Intent(this, Login_Hr_Activity.class));
                break;
        }
    }
}
