/*
 * Launch screen that decides which screen the user sees next. onCreate prepares startup state and
 * records whether the launch came from a push notification. After a 500 ms delay it takes one of
 * three paths: on first open it requests app details from the server; with auto-login and a
 * network it logs in with stored credentials; otherwise it waits a further 2000 ms. Every path
 * ends in an error dialog, or in openNextScreen or openQuotesOrMain, which start the next activity
 * and finish this one, with results shared through static fields of AppConfig.
 */
package com.sytazo.anzorizketab;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.sytazo.interfaces.AppDetailsListener;
import com.sytazo.interfaces.LoginListener;
import com.sytazo.items.UserInfo;
import com.sytazo.network.AppDetailsTask;
import com.sytazo.network.LoginTask;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.LoginPrefs;
import com.sytazo.utils.UiHelper;

public class SplashActivity extends AppCompatActivity
{
    AppStartup appStartup;
    LoginPrefs userPrefs;
    UiHelper uiHelper;
    ProgressBar progressBar;

    /**
     * The dialog is not cancelable, so back or an outside touch cannot dismiss it and the user
     * must pick a button. Try again is offered only when the title matches the internet or server
     * error string exactly, so callers must pass getString of those resources. The
     * unauthorised-access case gets only Exit.
     */
    private void showErrorDialog(String title, String msg)
    {
        AlertDialog.Builder b=new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        b.setTitle(title);
        b.setMessage(msg);
        b.setCancelable(false);
        if(title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.err_server)))
        {
            b.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Retrying reruns the whole fetch, including the connectivity check, so a
                    // repeated failure shows a fresh dialog.
                    SplashActivity.this.fetchAppDetails();
                }
            });
        }
        b.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SplashActivity.this.finish();
            }
        });
        b.show();
    }
    /**
     * Without network no request is sent. When a response arrives, status "1" means the server
     * answered; within that, success "-1" means access denied, and any other success value saves
     * details and moves on. Any status other than "1" is shown as a server error.
     */
    private void fetchAppDetails()
    {
        if(uiHelper.isNetworkAvailable())
        {
            new AppDetailsTask(new AppDetailsListener()
            {
                @Override
                public void onStart()
                {
                }

                @Override
                public void onEnd(String status, String success, String message)
                {
                    if(status.equals("1"))
                    {
                        if(!success.equals("-1"))
                        {
                            // Details are saved before navigating.
                            appStartup.saveAppDetails();
                            openNextScreen();
                        }
                        else
                            showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                    else
                        showErrorDialog(getString(R.string.err_server), getString(R.string.err_server));
                }
            }, uiHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
        else
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.err_connect_net_try));
    }
    /**
     * Sends the stored email and password as a "user_login" request. A status other than "1" falls
     * back to openNextScreen. Status "1" goes to openQuotesOrMain even when success is not "1",
     * leaving AppConfig.isLogged and currentUser as they were.
     */
    private void loginUser()
    {
        new LoginTask(new LoginListener()
        {
            @Override
            public void onStart()
            {
            }
            @Override
            public void onEnd(String status, String success, String message, String userId, String userName)
            {
                if(status.equals("1"))
                {
                    if(success.equals("1"))
                    {
                        //logged in
                        AppConfig.currentUser=new UserInfo(userId, userName, userPrefs.getEmail(), "");
                        AppConfig.isLogged=true;
                        uiHelper.showToast(getString(R.string.login_success));
                    }
                    openQuotesOrMain();
                }
                else
                {
                    openNextScreen();
                }
            }
        }, uiHelper.getApiRequest("user_login", 0, "", "", "", "", "", "", userPrefs.getEmail(), userPrefs.getPassword(), "", "", "", "", null)).execute();
    }
    /**
     * The first-open flag is cleared here, so only this launch routes to LoginActivity and later
     * launches go to MainActivity.
     */
    private void openNextScreen()
    {
        Intent intentNext;
        if(userPrefs.isFirstOpen())
        {
            userPrefs.setFirstOpen(false);
            intentNext=new Intent(SplashActivity.this, LoginActivity.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentNext.putExtra("from", "");
        }
        else
            intentNext=new Intent(SplashActivity.this, MainActivity.class);

        startActivity(intentNext);
        finish();
    }
    /**
     * pushCid "0" means no pending category, so MainActivity opens. Any other value opens
     * QuotesByCategory for that category id and name at position 0.
     */
    private void openQuotesOrMain()
    {
        Intent intentNext;
        if(AppConfig.pushCid.equals("0"))
            intentNext=new Intent(SplashActivity.this, MainActivity.class);
        else
        {
            intentNext=new Intent(SplashActivity.this, QuotesByCategory.class);
            intentNext.putExtra("cid", AppConfig.pushCid);
            intentNext.putExtra("cname", AppConfig.pushCname);
            intentNext.putExtra("pos", 0);
        }

        startActivity(intentNext);
        finish();
    }
    void hideSystemUi()
    {
        int uiOptions= View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appStartup=new AppStartup(this);
        appStartup.prepare();

        // getExtras returns null for a launch with no extras, so the catch also covers a plain
        // start and defaults the flag to false.
        try
        {
            AppConfig.isFromPushNoti=getIntent().getExtras().getBoolean("ispushnoti", false);
        }
        catch (Exception e)
        {
            AppConfig.isFromPushNoti=false;
        }
        userPrefs=new LoginPrefs(this);
        uiHelper=new UiHelper(this);
        uiHelper.applyWindowSettings(getWindow());
        hideSystemUi();

        progressBar=(ProgressBar) findViewById(R.id.progressbar_login);

        // The Handler is created in onCreate on the main thread, so both delayed runnables run on
        // the UI thread.
        final Handler h=new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(userPrefs.isFirstOpen())
                    fetchAppDetails();
                else
                {
                    // Without auto-login the app waits another 2000 ms, 2.5 s in all, before
                    // navigating; with auto-login but no network it navigates at once.
                    if(!userPrefs.isAutoLogin())
                    {
                        h.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                openQuotesOrMain();
                            }
                        }, 2000);
                    }
                    else
                    {
                        if(uiHelper.isNetworkAvailable())
                            loginUser();
                        else
                            openQuotesOrMain();
                    }
                }
            }
        }
        , 500);
    }
}
