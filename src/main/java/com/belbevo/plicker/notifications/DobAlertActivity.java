/*
 * Shows a full-screen birthday greeting: onCreate fills the name view from the launching intent's
 * "name" extra, loads an animated cake image into a web view, starts a bundled birthday tune and
 * asks DatabaseOperations for the user record. The answer arrives in onDataLoaded, which loads the
 * first user's image URL into userImageView with Glide, so the views are bound before the request
 * is sent. birthdayPlayer is shared by onCreate, the exit button handler and onDestroy.
 */
package com.belbevo.plicker.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbevo.plicker.R;
import com.belbevo.plicker.database.DatabaseOperations;
import com.belbevo.plicker.domains.tables.User;

import java.util.ArrayList;
import java.util.List;

public class DobAlertActivity extends Activity implements DatabaseOperations.LocalDatabase {

    TextView userNameView;
    ImageView userImageView;
    String userImageUrl;
    MediaPlayer birthdayPlayer = null;


    /**
     * Uses only the first user in the list; a null or empty list, or a null image URL, leaves the
     * image view as the layout set it. The list is cast to an ArrayList of User, so any other list
     * type fails that cast.
     */
    @Override
    public void onDataLoaded(List<?> usersList, Object object) {
        if (usersList != null) {
            ArrayList<User> arrUsers = (ArrayList<User>) usersList;
            if (arrUsers != null && arrUsers.size() > 0) {
                userImageUrl = arrUsers.get(0).getImageUrl();
                if (userImageUrl != null) {
                    Glide.with(this).load(userImageUrl).into(userImageView);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to come before setContentView, since the platform
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dob_alertactivity);
        WebView myWebView = findViewById(R.id.birthday_view);
        userNameView = findViewById(R.id.userName);
        userImageView = findViewById(R.id.userimg);
        Button exitBtn = findViewById(R.id.exit);


        // JavaScript is turned on here, hence the lint suppression on onCreate; the other settings
        // keep the remote GIF in a fixed frame with no zoom controls and no scroll bars.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.setScrollbarFadingEnabled(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.loadUrl("https://www.picgifs.com/graphics/c/cake/graphics-cake-588482.gif");

        Bundle bundle = getIntent().getExtras();

        // Without extras the name view keeps whatever text the layout gives it.
        if (bundle != null) {
            String userName = bundle.getString("name");
            userNameView.setText(userName);
        }
        // This activity is passed as the LocalDatabase listener, and its onDataLoaded sets the
        // image.
        DatabaseOperations.performOperation(this, R.string.getUser, "");
        birthdayPlayer = MediaPlayer.create(this, R.raw.happy_birthday);
        birthdayPlayer.start();
        // The exit button stops the tune before finishing; onDestroy releases the player.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPlayer.stop();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by back or exit ends the tune and frees the player.
        birthdayPlayer.release();
    }
}
