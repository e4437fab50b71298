/*
 * Displays one Mobvista ad campaign as an interstitial card and reports its buttons to a listener.
 * init inflates the layout, wires the clicks and sizes two placeholder drawables. setCampaign then
 * fills the images, texts, rating and call-to-action and registers the card with
 * InterstitialManager. Refresh, close and install taps go to the InterstitialListener given to
 * setListener, and install passes back the campaign bound last, so setCampaign should come before
 * any install tap.
 */
package com.valbelix.addme.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.msdk.out.Campaign;
import com.valbelix.addfriends.R;
import com.valbelix.addme.mobvista.InterstitialManager;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UniversalImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InterstitialView extends RelativeLayout implements View.OnClickListener{
    public ImageView ivBg;
    public ImageView ivIcon;
    public TextView textName;
    public TextView textDesc;
    public RatingView ratingView;
    public Button bgInstall;
    public LinearLayout bgRefresh;
    /**
     * Optional; every tap checks it for null, so taps made before setListener are ignored.
     */
    private InterstitialListener listener;

    private Drawable drawablePlaceHolderBg;
    private Drawable drawablePlaceHolderIcon;
    private Campaign campaign;

    public InterstitialView(Context context) {
        super(context);
        init(context);
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_interstitial, this);
        this.ivBg = (ImageView) view.findViewById(R.id.mobvista_image);
        this.ivIcon = (ImageView) view.findViewById(R.id.mobvista_icon);
        this.textName = (TextView) view.findViewById(R.id.mobvista_name);
        this.textDesc = (TextView) view.findViewById(R.id.mobvista_desc);
        this.ratingView = (RatingView) view.findViewById(R.id.mobvista_rate);
        this.bgRefresh = (LinearLayout) view.findViewById(R.id.mobvista_button_refresh);
        this.bgInstall = (Button) view.findViewById(R.id.mobvista_button_download);
        this.bgRefresh.setOnClickListener(this);
        this.bgInstall.setOnClickListener(this);
        view.findViewById(R.id.mobvista_close).setOnClickListener(this);

        this.drawablePlaceHolderBg = context.getResources().getDrawable(R.drawable.ic_image_loading_bg);
        this.drawablePlaceHolderIcon = context.getResources().getDrawable(R.drawable.ic_image_loading_bg);
        // The bounds are the full screen width by the mobvista background height dimension for the
        // image, and 64 dp square for the icon, so the placeholders are drawn at those sizes.
        drawablePlaceHolderBg.setBounds(0, 0, ScreenUtil.getScreenWidth(context),
                (int) context.getResources().getDimension(R.dimen.height_of_mobvista_bg));
        drawablePlaceHolderIcon.setBounds(0, 0, ScreenUtil.dip2px(context, 64), ScreenUtil.dip2px(context, 64));
    }

    public void setCampaign(Campaign data) {
        this.campaign = data;
        // Placeholders go in before the new images are requested, so a card rebound to a new
        // campaign does not keep the previous campaign's pictures.
        this.ivBg.setImageDrawable(drawablePlaceHolderBg);
        this.ivIcon.setImageDrawable(drawablePlaceHolderIcon);
        UniversalImageUtil.displayImage(data.getImageUrl(), this.ivBg);
        UniversalImageUtil.displayImage(data.getIconUrl(), this.ivIcon);
        this.textName.setText(data.getAppName());
        this.textDesc.setText(data.getAppDesc());
        // The star state is keyed on the image URL, so the same campaign keeps the same star each
        // time it is bound.
        this.ratingView.refresh(data.getImageUrl());
        String callToAction = data.getAdCall();
        // Empty text, or "install" in any casing, becomes "Install Now". For example, "INSTALL" is
        // replaced, while "Play Now" is kept as given.
        if (TextUtils.isEmpty(callToAction) || "install".equals(callToAction.toLowerCase())) {
            callToAction = "Install Now";
        }
        this.bgInstall.setText(callToAction);

        // The previous registration is released before the new one is made, so only the current
        // campaign is registered. Both the large image and the install button are passed as its
        // click views.
        InterstitialManager.getInstance().unregisterMobVistaView();
        List<View> clickViews = new ArrayList<>();
        clickViews.add(this.ivBg);
        clickViews.add(this.bgInstall);
        InterstitialManager.getInstance().registerMobVistaView(this.bgInstall, clickViews, data);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Maps each clicked id to one listener callback; ids without a case do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mobvista_button_refresh:
                if (listener != null) {
                    listener.onClickRefresh();
                }
                break;
            case R.id.mobvista_close:
                if (listener != null) {
                    listener.onClickClose();
                }
                break;
            case R.id.mobvista_icon:
            case R.id.mobvista_button_download:
                if (listener != null) {
                    listener.onClickInstall(this.campaign);
                }
                break;
        }
    }

    public static interface InterstitialListener {
        void onClickRefresh();
        void onClickClose();
        void onClickInstall(Campaign data);
    }
}
