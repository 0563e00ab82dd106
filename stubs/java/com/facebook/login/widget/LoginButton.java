// Stand-in for the Facebook SDK's LoginButton: a click starts the (absent) Facebook login activity
// for result from the given fragment, with LoginManager.REQUEST_CODE; see LoginManager for the outcome.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private Fragment fragment;
    private String[] permissions = {};
    private LoginBehavior loginBehavior;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the SDK's button, which logs out when already logged in and needs no fragment,
        // this click always starts login from the set fragment.
        setOnClickListener(v -> fragment.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putExtra("permissions", permissions)
                .putExtra("login_behavior", String.valueOf(loginBehavior)), LoginManager.REQUEST_CODE));
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
