package com.lorvetro.drivers;

import android.os.Bundle;

import com.lorvetro.drivers.base.ActionBarBaseActivitiy;

/** Started by My Account with "id" and "token"; the app says nothing more of what it shows. */
public class AccountDetailClass extends ActionBarBaseActivitiy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("Account Details");
    }
}
