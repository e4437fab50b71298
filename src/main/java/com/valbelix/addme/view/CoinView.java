/*
 * Shows the user's coin balance from CoinManager and keeps it current while on screen. The count
 * is filled at construction, and refreshView shows or hides the whole view by login state. While
 * the view is attached, a local receiver for the "com.addfriends.refreshcoins" action rereads the
 * balance on each broadcast.
 */
package com.valbelix.addme.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;

public class CoinView extends LinearLayout {
    private TextView mCount;
    private RefreshCoinBroadCastReceiver mReceiver;
    /**
     * Kept from construction for refreshView, which runs outside any callback that supplies a
     * context.
     */
    private Context context;

    public CoinView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    public CoinView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CoinView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.addfriends.refreshcoins");
        mReceiver = new RefreshCoinBroadCastReceiver();
        // A new receiver is made on each attach, so a detach followed by a reattach registers a
        // fresh one; the detach path unregisters whichever receiver was made last.
        AddMeApplication.registerLocalReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiver != null) {
            AddMeApplication.unregisterLocalReceiver(mReceiver);
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_coin, this);
        this.context = context;
        mCount = (TextView) view.findViewById(R.id.coin_view_count);
        mCount.setText(String.valueOf(CoinManager.getInstance(context).getCoins()));

        // Applies the login check at once, so for a logged-out user the view stays GONE until
        // refreshView is called again.
        refreshView();
    }

    public void refreshView() {
        if (AccountManager.getInstance(context).isLogin() ) {
            this.setVisibility(VISIBLE);
            mCount.setText(String.valueOf(CoinManager.getInstance(context).getCoins()));
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Updates only the number and not the visibility, so a change in login state still needs an
     * explicit refreshView call.
     */
    private class RefreshCoinBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCount.setText(String.valueOf(CoinManager.getInstance(context).getCoins()));
        }
    }
}
