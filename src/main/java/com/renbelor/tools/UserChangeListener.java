/*
 * Process-wide singleton that tracks login state. It reads userName and password from the
 * "AccountInfo" preferences and keeps the access token only in memory. It derives a State from
 * these values and derives it again whenever the userName preference changes. initLoginState must
 * run before getState means anything, because until then the state is UNKNOWN. It also registers
 * the change listener, which unregisterListener removes.
 */
package com.renbelor.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class UserChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final UserChangeListener InstanceUser = new UserChangeListener();
	private String userName;
	private String password;
	private String accessToken = "";// some caches in memory
	private State mState = State.UNKNOWN;

	public static synchronized UserChangeListener getUser() {
		return InstanceUser;
	}

	/**
	 * True when the state is LOGIN_IN or the token is non-empty. setToken does not recompute the
	 * state, so setting a token makes this true even while the state says REG_NO_LOGIN.
	 */
	public boolean isLogin() {
		return (mState == State.LOGIN_IN) ? true : "".equals(accessToken) ? false
				: true;
	}

	public void setToken(String token) {
		this.accessToken = token;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void initLoginState(Context context) {
		// Reads the stored state first, then registers, so later userName edits keep it current.
		checkLoginState(context);
		context.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this);
	}

	public void unregisterListener(Context context) {
		context.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void checkLoginState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("AccountInfo",
				Context.MODE_PRIVATE);
		checkLoginState(sp);
	}

	/**
	 * Either value blank gives NO_REG. Both present with an empty token gives REG_NO_LOGIN. For
	 * example, userName "a", password "b" and token "x" give LOGIN_IN.
	 */
	private void checkLoginState(SharedPreferences sp) {
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		if ("".equals(userName) || "".equals(password)) {
			mState = State.NO_REG;
		} else {
			if ("".equals(accessToken)) {
				mState = State.REG_NO_LOGIN;
			} else {
				mState = State.LOGIN_IN;
			}
		}
	}

	/**
	 * Blanks only the userName and password keys; the token is cleared in memory only.
	 */
	public void resetUserInfo(SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", "");
		editor.putString("password", "");
		editor.commit();
		mState = State.LOGIN_OUT;
		accessToken = "";
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the userName key triggers a recheck; a change to password alone leaves the state as
		// it was.
		if ("userName".equals(key)) {
			checkLoginState(sharedPreferences);
		}

	}

	public enum State {
		UNKNOWN, NO_REG, REG_NO_LOGIN, LOGIN_IN, LOGIN_OUT;
		public String toString() {
			String s = null;
			switch (this) {
			case NO_REG:
				s = "  no register ";
				break;
			case REG_NO_LOGIN:
				s = " registered  but not login ";
				break;
			case LOGIN_IN:
				s = "have login in ";
				break;
			case LOGIN_OUT:
				s = "have login  out ";
				break;
			case UNKNOWN:
			default:
				s = "  unknown ";
				break;
			}
			return s;
		}
	}

	public State getState() {
		return mState;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public String getPassword(){
		return password;
	}
}
