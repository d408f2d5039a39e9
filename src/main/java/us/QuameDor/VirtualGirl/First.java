/*
 * Runs the launch screen. It sets up the interstitial, Unity and Flurry services, then races a
 * background fetch of a server promo against a five-second timer, and shows at most one
 * full-screen promo dialog that links to a store page. ShowFullscreenHouseAds either shows the
 * server promo or falls back to showOfflineAds, which picks a random bundled one. The flags
 * showedFromInternet, showedOffline and paused are shared by the timer, the task and the dialogs.
 * Three buttons lead to the chat screen, the settings screen and an about box; the open button
 * uses preferences to remember the first launch and the rating answer.
 */
package us.QuameDor.VirtualGirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class First extends Activity
{
    /**
     * Holds the activity itself, so anonymous listeners and the inner task can use it as a Context
     * or cast it back to Activity to check isFinishing.
     */
    private Context         context    = this;
    public static final String privacyPolicy = "https://policy.example/privacy";
    /**
     * housePackages and houseIcons are parallel arrays: one random index picks both the package to
     * promote and the drawable shown for it, so they must keep the same length and order.
     */
    public static final String[] housePackages = {
            "com.example.GhostDetector", "com.example.ClapPhoneFinder", "com.example.StunGun", "com.example.CatLaser"
    };
    public static final int[] houseIcons = { R.drawable.qbsvs, R.drawable.qwww, R.drawable.qbtbt, R.drawable.qffr };



    /**
     * Opened in onCreate; holds the OpeningFirstTime and rate flags that the open button reads and
     * writes.
     */
    private SharedPreferences prefs          = null;
    private ImageView       open, settings, about;
    /**
     * Set true in onPause; while it is true, showOfflineAds and showFullscreen build no dialog.
     */
    private boolean         paused           = false;
    /**
     * Set by showFullscreen; once true, the delayed fallback in onCreate skips the bundled promo
     * and a late server answer is not shown, so the server and bundled paths do not both show one.
     */
    private boolean         showedFromInternet = false;
    /**
     * Loading spinner shown in onCreate. It is dismissed by whichever comes first, the five-second
     * timer or showFullscreen, and each dismiss sits in a try that swallows any exception.
     */
    private ProgressDialog  progress;
    private InterstitialAd mInterstitialAd;

    /**
     * Shows one ad if any is ready. The AdMob interstitial comes first; otherwise the Unity
     * "video" placement is shown with no listener when it is ready and of type SHOW_AD. If neither
     * is ready, nothing happens. It is called when a store link cannot be opened, after the about
     * box, and in place of a promo whose app is already installed.
     */
    private void ads()
    {
        // ads are only shown after a fixed point in time
        if(System.currentTimeMillis() > 1594962000L * 1000 )
        {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(this,null);
                }
            }
        }
    }

    /**
     * Unlike ads(), back checks only the Unity placement, never the interstitial.
     */
    @Override
    public void onBackPressed()
    {
        // When a Unity video is ready, back shows it and the activity finishes only in
        // onAdFinished, whatever the finish state. If that placement is not SHOW_AD, normal back.
        if(System.currentTimeMillis() > 1594962000L * 1000 ) {
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(this, new IShowAdListener() {
                        @Override
                        public void onAdStarted(String placementId) {

                        }

                        @Override
                        public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                            First.this.finish();
                        }
                    });
                } else super.onBackPressed();
            } else super.onBackPressed();
        }else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The interstitial starts loading here, so it may already be loaded by the time ads() asks
        // isLoaded().
        MobileAds.initialize(this, "ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each closed interstitial is replaced by a fresh request, so isLoaded() can become true
        // again for the next ads() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        UnityMonetization.initialize(this, "UNITY_GAME_ID", null, false);


        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, "FLURRY_API_KEY");


        // The file is named after the package, and Optioning opens the same file.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        setContentView(R.layout.va);

        // The spinner stays up while the server task runs; the 5000 ms timer below closes it even
        // if the task is still waiting on the network.
        progress = ProgressDialog.show(this, "Loading", "", true);
        new ShowFullscreenHouseAds().execute("");
        // Timer fallback. After five seconds it warns when offline, drops the spinner and, unless
        // a promo was already shown, tries a bundled one. Example: the server promo is shown at 2
        // s, so the flag is true and the timer only dismisses. If the server is slow, the bundled
        // promo appears at 5 s and sets the flag, so a late server result is skipped. The
        // exception is when the chosen app is installed: then ads() runs instead and the flag
        // stays false.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if(!isNetworkAvailable())Toast.makeText(context, "Turn on the Internet to enjoy all features of the app", Toast.LENGTH_LONG).show();
                try{
                    progress.dismiss();
                }catch(Exception e) {}
                if(!showedFromInternet)showOfflineAds();
            }
        }, 5000L);
        open = findViewById(R.id.brvr);
        settings = findViewById(R.id.wbsrbv);
        about = findViewById(R.id.bfvff);
        open.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // OpeningFirstTime defaults to true, so the first tap goes straight to the chat
                // screen. From the second tap on, the rating question is asked until it is
                // answered yes; answering no opens the chat screen and leaves rate false.
                if(prefs.getBoolean("OpeningFirstTime", true))
                {
                    clickedRunApp();
                }
                else
                {
                    if(!prefs.getBoolean("rate", false))
                    {
                        new AlertDialog.Builder(context)
                                .setTitle("Rating question")
                                .setMessage("Can you help us by giving us a good rating on Google Play?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Opening the store page can fail when no app handles
                                        // market: links, and then ads() runs instead. rate is
                                        // saved as true either way. The yes branch does not open
                                        // the chat screen.
                                        try{
                                            Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                            goMarket.setData(Uri.parse("market://details?id="+context.getPackageName()));
                                            startActivity(goMarket);
                                        } catch (Exception e){ads();}
                                        prefs.edit().putBoolean("rate", true).commit();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        clickedRunApp();
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        clickedRunApp();
                    }
                }
                // Runs on every tap, after the branch above has read the flag, so only the very
                // first tap skips the rating question.
                prefs.edit().putBoolean("OpeningFirstTime", false).commit();
            }
        });

        settings.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent opts = new Intent(getApplicationContext(), Optioning.class);
                startActivity(opts);
            }
        });

        about.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder;
                // The Material alert theme needs API 21; older devices use the default dialog
                // theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                // Not cancelable, so the box closes only through the yes button, which also tries
                // to show an ad.
                builder.setTitle("ABOUT").setCancelable(false)
                        .setMessage("Application made by Sample Studio. You can read our privacy policy under the link: " + privacyPolicy)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ads();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });
    }


    /**
     * Every path of the open button that reaches the chat screen goes through here.
     */
    private void clickedRunApp() {

        startActivity(new Intent(getApplicationContext(), Chating.class));
    }

    /**
     * Limits showOfflineAds to a single run, since both the timer and onPostExecute may call it.
     */
    boolean showedOffline = false;
    /**
     * Picks an index with nextInt over the four entries (0 to 3); for example, index 2 promotes
     * housePackages[2] with houseIcons[2]. If that app is already installed, an ad is tried
     * instead. The flag is set before the paused check, so a call made while paused still uses up
     * the one run.
     */
    private void showOfflineAds()
    {
        if(!showedOffline)
        {
            showedOffline = true;
            int index = new Random().nextInt(houseIcons.length);
            if (!paused)
            {
                if(!isPackageInstalled(housePackages[index]))showFullscreen(null, housePackages[index],houseIcons[index]);
                else {
                    ads();
                }
            }
        }
    }


    /**
     * Returns true only when there is an active network and it is connected; a null NetworkInfo
     * gives false.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause()
    {
        paused = true;
        super.onPause();
    }


    /**
     * Flags 0 request no extra package details, because only the lookup's success matters.
     * NameNotFoundException means not installed.
     */
    private boolean isPackageInstalled(String packagename)
    {
        try {
            getPackageManager().getPackageInfo(packagename,0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }





    /**
     * Uses the server bitmap when it is non-null, otherwise the drawable res; the server path
     * passes 0 and relies on its bitmap. The spinner is dismissed and showedFromInternet is set
     * even while paused, so the later promo paths still see a promo as shown.
     */
    private void showFullscreen(final Bitmap fullscreenBitmap, final String packageName,int res) {
        try{progress.dismiss();}catch(Exception e) {}
        showedFromInternet = true;
        if (!paused)
        {
            // show() comes before the findViewById calls below, because the dialog's content view
            // is installed when it is shown. Since the dialog is not cancelable, only the image
            // and the close button dismiss it.
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.qq, null);
            dialog.setView(view);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.show();
            ImageView fullscreenAd = dialog.findViewById(R.id.rffr);
            if (fullscreenBitmap != null) fullscreenAd.setImageBitmap(fullscreenBitmap);
            else fullscreenAd.setImageResource(res);

            fullscreenAd.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Tapping the image opens the store page for the promoted package. If no app
                    // can handle the link, an ad is tried. The dialog closes in both cases.
                    try{
                        Intent goMarket = new Intent(Intent.ACTION_VIEW);
                        goMarket.setData(Uri.parse("market://details?id="+ packageName));
                        startActivity(goMarket);
                    } catch (Exception e){ads();}
                    dialog.dismiss();
                }
            });
            ImageView closeImage = dialog.findViewById(R.id.bsvv);
            closeImage.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }



    /**
     * Fetches the server promo off the UI thread; its fields carry the package name and bitmap
     * from doInBackground to onPostExecute.
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean>
    {
        private Bitmap fullscreenBitmap;
        private String installPackage;

        /**
         * Same check as the outer method, but it catches every exception, so any failure counts as
         * not installed.
         */
        private boolean isPackageInstalled(String packagename)
        {
            try {
                context.getPackageManager().getPackageInfo(packagename,0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // returns true when no house ad from the server should be shown
        @Override
        protected Boolean doInBackground(final String... params)
        {
            // Downloads the text, takes the part before the first '?' as the package, stops if
            // that app is installed, and otherwise downloads the image. If the download failed,
            // info is null and the split throws into the catch, which gives true. Example: the
            // text "com.example.Foo?x=1" yields the package com.example.Foo.
            boolean failed = true;
            String info = null;
            try
            {
                info = downloadUrl(new URL("http://ads.example/house/fullscreenad.html"));
                failed = false;
            }catch(Exception ignored) {}try
            {
                installPackage = info.split("\\?")[0];
                if (isPackageInstalled(installPackage))
                {
                    failed = true;
                }
                else
                {
                    // isFinishing is read on the background thread, before the slower image
                    // download starts.
                    if (!((Activity)context).isFinishing())
                    if (info != null )
                    {
                        if (!((Activity)context).isFinishing()){
                            fullscreenBitmap = getBitmapFromURL("http://ads.example/house/fullscreenad.jpg");
                            // Without its image the server promo is not shown; a bundled one is.
                            failed = fullscreenBitmap == null;}
                    }
                    else
                    {
                        failed = false;
                    }
                }
            }catch(Exception|Error e){
                failed = true;
            }
            return failed;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread. Both branches check isFinishing so no dialog is opened on a
            // closing activity, and a server promo is skipped once a promo has been shown.
            if(!result){if(!((Activity)context).isFinishing() && !showedFromInternet)showFullscreen(fullscreenBitmap, installPackage,0);}
            else if(!((Activity)context).isFinishing())showOfflineAds();
        }


        /**
         * Returns null on any exception, and also when BitmapFactory cannot decode the stream;
         * doInBackground treats null as no server promo.
         */
        public Bitmap getBitmapFromURL(String src)
        {
            try
            {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try
                {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                }finally
                {
                    // Closes the stream and releases the connection.
                    connection.disconnect();
                }
            }catch(Exception e)
            {
                return null;
            }
        }

        /**
         * Line breaks are dropped as lines are joined; for example, "a?b" followed by "c" becomes
         * "a?bc". Failures when opening the stream propagate to doInBackground.
         */
        private String downloadUrl(URL inurl) throws IOException
        {
            String data = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(inurl.openStream()));
            String line = null;
            try
            {
                while((line=br.readLine())!=null)
                {
                    data+=line;
                }
            }finally
            {
                br.close();
            }
            return data;
        }
    }
}
