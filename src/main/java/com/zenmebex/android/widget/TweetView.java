/*
 * Builds a tweet card from code: a header row with avatar, name, @handle and bird logo, an HTML
 * body with clickable links, and an action row with the time plus Reply, Retweet and Favorite.
 * buildView creates every child; setBackgroundColor, setColors and bindView all use those
 * children. bindView fills the card from cursor columns and stores the tweet id and screen name.
 * The click handlers read those stored values to open twitter.com pages with ACTION_VIEW intents.
 * setColors sets the background, which switches the logo and action icons between light and dark
 * versions, and then applies the body colour to all text.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class TweetView extends AnnouncementView {

    WebImageView avatarView;
    ImageView logoView;
    TextView nameView;
    TextView usernameView;
    TextView textView;
    TextView timeView;
    List<TweetActionView> tweetActions;

    String tweetId;
    String username;

    public TweetView(Context context) {
        super(context);
    }

    public String getTweetId() {
        return tweetId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        // A light background gets the light bird and a dark one gets the dark bird. Each action
        // icon is switched the same way below.
        logoView.setImageResource(UI.isLightColor(backgroundColor) ? R.drawable.twitter_bird_light
            : R.drawable.twitter_bird_dark);
        for (TweetActionView action : tweetActions) {
            action.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    protected void buildView() {
        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header opens the profile page only once a username has been bound.
                if (getUsername() != null) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
                        .format("https://twitter.com/%s", getUsername()))));
                }
            }
        });
        // Children are added in order: header row, tweet text, action row.
        addView(headerRow);

        avatarView = new WebImageView(getContext());
        avatarView.setLayoutParams(new LayoutParams(UI.dpToPx(getContext(),36), UI.dpToPx(getContext(),36)));
        headerRow.addView(avatarView);

        LinearLayout headerText = new LinearLayout(getContext());
        // Zero width with weight 1 lets the name column fill the space between the avatar and the
        // logo.
        LinearLayout.LayoutParams headerTextLayout = new LayoutParams(0,
            LayoutParams.WRAP_CONTENT);
        headerTextLayout.weight = 1;
        headerText.setLayoutParams(headerTextLayout);
        headerText.setOrientation(VERTICAL);
        headerText.setPadding(UI.dpToPx(getContext(),5), 0, 0, 0);
        headerRow.addView(headerText);

        // Added after the name column, so the logo sits at the right end of the header row.
        addTwitterLogo(headerRow);

        nameView = new TextView(getContext());
        nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerText.addView(nameView);

        usernameView = new TextView(getContext());
        usernameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Black with alpha 0x7f, about half opacity, until setColors replaces it.
        usernameView.setTextColor(0x7f000000);
        usernameView.setTypeface(null, Typeface.BOLD);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        headerText.addView(usernameView);

        textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textView);

        LinearLayout actionRow = new LinearLayout(getContext());
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(actionRow);

        timeView = new TextView(getContext());
        LinearLayout.LayoutParams timeLayout = new LayoutParams(0,
            LayoutParams.WRAP_CONTENT);
        timeLayout.weight = 1;
        timeView.setLayoutParams(timeLayout);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the status page only when both the username and the tweet id are known.
                if (getUsername() != null && getTweetId() != null) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
                        .format("https://twitter.com/%s/status/%s", getUsername(), getTweetId()))));
                }
            }
        });
        actionRow.addView(timeView);
        
        tweetActions = new ArrayList<TweetView.TweetActionView>();
        // Each URL template has one %s for the tweet id. The black icon is the dark version, used
        // on light backgrounds.
        tweetActions.add(new TweetActionView(getContext(), "Reply", "https://twitter.com/intent/tweet?in_reply_to=%s", R.drawable.reply_black, R.drawable.reply_white));
        tweetActions.add(new TweetActionView(getContext(), "Retweet", "https://twitter.com/intent/retweet?tweet_id=%s", R.drawable.retweet_black, R.drawable.retweet_white));
        tweetActions.add(new TweetActionView(getContext(), "Favorite", "https://twitter.com/intent/favorite?tweet_id=%s", R.drawable.favorite_black, R.drawable.favorite_white));
        for (TweetActionView actionView : tweetActions) {
            actionRow.addView(actionView);
        }
    }

    @Override
    public void bindView(CursorHelper helper) {
        tweetId = helper.getString("tweet_id");
        avatarView.setImageURL(helper.getString("profile_image_url"));
        nameView.setText(helper.getString("author_name"));
        // A name of "jack" shows as "@jack"; a null name shows as "@null", since String.format
        // prints null as "null".
        setUsername(helper.getString("screen_name"));
        setText(helper.getString("text"));
        timeView.setText(helper.getString("time"));
    }

    @Override
    public void setColors(ColorMap colors) {
        int bodyColor = colors.getColor(ColorMap.TextColor.BODY.colorName);
        setBackgroundColor(colors.getColor("bg"));

        nameView.setTextColor(bodyColor);
        usernameView.setTextColor(bodyColor);
        textView.setTextColor(bodyColor);
        // Links use the body colour too, so they look like the rest of the text.
        textView.setLinkTextColor(bodyColor);
        timeView.setTextColor(bodyColor);
        for (TweetActionView action : tweetActions) {
            action.setTextColor(bodyColor);
        }
    }

    void addTwitterLogo(ViewGroup headerRow) {
        logoView = new ImageView(getContext());
        logoView.setLayoutParams(new LayoutParams(UI.dpToPx(getContext(),36), UI.dpToPx(getContext(),36)));
        // Starts as the light bird until setBackgroundColor picks a version.
        logoView.setImageResource(R.drawable.twitter_bird_light);
        logoView.setContentDescription("Twitter");
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/")));
            }
        });
        headerRow.addView(logoView);
    }

    void setUsername(String username) {
        this.username = username;
        usernameView.setText(String.format("@%s",username));
    }

    void setText(String text) {
        textView.setMovementMethod(null);
        // The set movement method makes the anchor spans from Html.fromHtml clickable.
        textView.setText(Html.fromHtml(text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * As an inner class, each action reads the enclosing card's current tweet id when it is
     * clicked, not when it was built.
     */
    private class TweetActionView extends LinearLayout {

        TextView labelView;
        ImageView iconView;
        
        int iconDarkDrawable;
        int iconLightDrawable;
        
        public TweetActionView(Context context, String label, final String actionUrl, int iconDarkDrawable, int iconLightDrawable) {
            super(context);
            this.iconDarkDrawable = iconDarkDrawable;
            this.iconLightDrawable = iconLightDrawable;
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(UI.dpToPx(getContext(),5), 0, 0, 0);
            setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (getTweetId() != null) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
                                        .format(actionUrl, getTweetId()))));
                    }
                }   
            });
            
            iconView = new ImageView(context);
            LayoutParams iconLayout = new LayoutParams(UI.dpToPx(getContext(),14), UI.dpToPx(getContext(),14));
            // A 2dp gap between the icon and the label.
            iconLayout.rightMargin = UI.dpToPx(getContext(),2);
            iconView.setLayoutParams(iconLayout);
            iconView.setImageResource(iconDarkDrawable);
            addView(iconView);
            
            labelView = new TextView(context);
            labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labelView.setText(label);
            addView(labelView);
        }
        
        public void setTextColor(int textColor) {
            labelView.setTextColor(textColor);
        }
        
        @Override
        public void setBackgroundColor(int backgroundColor) {
            super.setBackgroundColor(backgroundColor);
            // A light background uses the dark icon and a dark background uses the light icon.
            iconView.setImageResource(UI.isLightColor(backgroundColor) ? iconDarkDrawable : iconLightDrawable);
        }

    }

}
