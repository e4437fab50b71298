/*
 * Shows one coin package as a tappable tile. A constructor inflates the layout and caches its
 * child views, then setmIAP fills them from an IAP, and getIAP hands that same object back to
 * whoever handles the tap. setmIAP can be called again to rebind the tile, because each of its
 * branches sets the visibility of every view it touches.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.model.IAP;
import com.valbelix.addme.util.StringUtil;

public class BuyCoinButton extends RelativeLayout {
    private TextView mDesc;
    private TextView mPrice;
    private TextView mCount;
    private TextView mDoubleCoins;
    private TextView mDoubleCoinsOriginal;
    private ImageView mBest;

    /**
     * Last package bound by setmIAP. It is null until then, and setmIAP itself needs a non-null
     * IAP because it reads fields from it at once.
     */
    private IAP mIAP;

    public BuyCoinButton(Context context) {
        super(context);
        initView(context);
    }

    public BuyCoinButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public BuyCoinButton(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView(context);
    }

    public void setmIAP(IAP mIAP) {
        this.mIAP = mIAP;
        // For a promotional package, the plain count and the discount go INVISIBLE rather than
        // GONE, so they keep their space, and the doubled and original totals take their place.
        // For example, coins 200 and originalCoins 100 show "200 Coins" next to a struck-through
        // "100 Coins".
        if (mIAP.isActivity) {
            mDesc.setVisibility(INVISIBLE);
            mCount.setVisibility(INVISIBLE);
            mDoubleCoins.setVisibility(VISIBLE);
            mDoubleCoinsOriginal.setVisibility(VISIBLE);
            mDoubleCoins.setText(mIAP.coins + " Coins");
            mDoubleCoinsOriginal.setText(mIAP.originalCoins + " Coins");
        } else {
            // A blank discount is removed with GONE so that an empty label takes up no room.
            if (!StringUtil.isBlank(mIAP.discount)) {
                mDesc.setText(mIAP.discount);
                mDesc.setVisibility(VISIBLE);
            } else {
                mDesc.setVisibility(GONE);
            }
            mCount.setText(mIAP.coins + " Coins");
            mCount.setVisibility(VISIBLE);
            mDoubleCoins.setVisibility(INVISIBLE);
            mDoubleCoinsOriginal.setVisibility(INVISIBLE);
        }
        // The background selector and the badge are switched together, so a rebound tile never
        // keeps the previous package's best-deal look.
        if (mIAP.isBestDeal) {
            this.setBackgroundResource(R.drawable.buy_coin_best_selector);
            mBest.setVisibility(VISIBLE);
        } else {
            this.setBackgroundResource(R.drawable.buy_coin_selector);
            mBest.setVisibility(GONE);
        }
        mPrice.setText(mIAP.price);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_buy_coin_button, this);
        mDesc = (TextView) view.findViewById(R.id.tv_buy_coins_disc);
        mCount = (TextView) view.findViewById(R.id.tv_buy_coins_count);
        mPrice = (TextView) view.findViewById(R.id.tv_buy_coins_price);
        mBest = (ImageView) view.findViewById(R.id.iv_buy_conis_best);
        mDoubleCoins = (TextView) view.findViewById(R.id.tv_buy_double_coins);
        mDoubleCoinsOriginal = (TextView) view.findViewById(R.id.tv_buy_double_coins_origin);
        // Ors the strike-through bit into the flags the paint already has, so those flags are
        // kept. This is done once here because the original total is only ever shown crossed out.
        mDoubleCoinsOriginal.getPaint().setFlags(mDoubleCoinsOriginal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
    }

    public IAP getIAP() {
        return mIAP;
    }
}
