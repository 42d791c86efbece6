/*
 * Stand-in for the union channel SDK's account-event listener (the sign-in service is not rebuilt
 * here); the game overrides what it needs.
 */
package com.evdelix.union.dl_base.adapter;

public class ActionListenerAdapter {
    public void onAccountLogout() {
    }
}
