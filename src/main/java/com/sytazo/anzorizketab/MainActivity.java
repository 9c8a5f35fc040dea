/*
 * Hosts the navigation drawer and the fragment area that make up the main screen. onCreate wires
 * the toolbar, drawer and menu. It then loads app details when online, which in turn loads ads, or
 * restores saved details and loads ads when offline. Finally it shows the home fragment and asks
 * for storage permission. Drawer choices either swap fragments through showFragment or start other
 * activities, and onBackPressed walks back through the fragments' back-stack entries before
 * offering to exit. The login and profile items mirror AppConfig.isLogged and are refreshed on
 * every resume.
 */
package com.sytazo.anzorizketab;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sytazo.fragments.CategoryFragment;
import com.sytazo.fragments.CategoryPagerFragment;
import com.sytazo.fragments.HomeFragment;
import com.sytazo.fragments.CategoryFragment2;
import com.sytazo.fragments.CategoryFragment3;
import com.sytazo.fragments.CategoryFragment4;
import com.sytazo.interfaces.AdListener;
import com.sytazo.interfaces.AppDetailsListener;
import com.sytazo.network.AppDetailsTask;
import com.sytazo.utils.AdHelper;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pairs the storage request issued in checkStoragePermission with its answer in
     * onRequestPermissionsResult.
     */
    final int storagePermissionRequestCode = 102;
    DrawerLayout drawerLayout;
    UiHelper uiHelper;
    ProgressDialog progressDialog;
    FragmentManager fragmentManager;
    NavigationView navigationView;
    AppStartup appStartup;
    MenuItem loginMenuItem, profileMenuItem;
    private LinearLayout adContainer;
    AdHelper adHelper;

    /**
     * The null check skips the update until onCreate has looked up the menu items; profileMenuItem
     * is used whenever loginMenuItem is set. When logged in, the item offers logout and the
     * profile entry is shown. Otherwise it offers login and the profile entry is hidden.
     */
    private void updateLoginMenu() {
        if (this.loginMenuItem != null) {
            if (AppConfig.isLogged) {
                this.profileMenuItem.setVisible(true);
                this.loginMenuItem.setTitle(getResources().getString(R.string.logout));
                this.loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                return;
            }
            this.profileMenuItem.setVisible(false);
            this.loginMenuItem.setTitle(getResources().getString(R.string.login));
            this.loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
        }
    }

    /**
     * The exit button finishes this activity, while cancel only closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Unlike the about screen, this callback never reads resultCode. Any resultId other than "-1"
     * loads ads and saves the details, and only "-1" shows the unauthorized-access dialog. The
     * banner appears later, when AdHelper reports its ads ready through the listener set in
     * onCreate.
     */
    private void loadAppDetails() {
        new AppDetailsTask(new AppDetailsListener() {
            @Override
            public void onStart() {
                MainActivity.this.progressDialog.show();
            }

            @Override
            public void onEnd(String resultCode, String resultId, String resultMsg) {
                MainActivity.this.progressDialog.dismiss();
                if (!resultId.equals("-1")) {
                    MainActivity.this.adHelper.loadAds();
                    MainActivity.this.appStartup.saveAppDetails();
                    return;
                }
                MainActivity.this.uiHelper.showErrorDialog(MainActivity.this.getString(R.string.error_unauth_access), resultMsg);
            }
        }, uiHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Back-stack entries are first popped synchronously, with the count re-read on each pass. The
     * home tag replaces the container's contents and adds no back-stack entry. Any other tag is
     * added on top and recorded on the back stack under that tag. Before it is added, the fragment
     * at the list position equal to the current back-stack count is hidden. The tag also becomes
     * the toolbar title.
     */
    public void showFragment(Fragment fragment, String tag) {
        for (int i = 0; i < this.fragmentManager.getBackStackEntryCount(); i++) {
            this.fragmentManager.popBackStackImmediate();
        }
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!tag.equals(getString(R.string.home))) {
            transaction.hide(fragmentManager.getFragments().get(this.fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.frame_layout, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.frame_layout, fragment, tag);
        }
        transaction.commit();
        getSupportActionBar().setTitle(tag);
    }

    /**
     * Fragment items go through showFragment, with their string resource as both tag and title.
     * The other items start activities or toggle login. The drawer is closed after any choice, and
     * returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_home) {
            showFragment(new HomeFragment(), getString(R.string.home));
        } else if (id == R.id.nav_category) {
            showFragment(new CategoryFragment(), getString(R.string.categories));
        } else if (id == R.id.nav_latest) {
            showFragment(new CategoryFragment2(), getString(R.string.latest));
        } else if (id == R.id.nav_topLiked) {
            showFragment(new CategoryFragment4(), getString(R.string.topliked));
        } else if (id == R.id.nav_fav) {
            showFragment(new CategoryPagerFragment(), getString(R.string.favourites));
        } else if (id == R.id.nav_myCollection) {
            // Without the permission, the request is issued and the fragment is not opened. A
            // later grant does not open it either, so the item must be chosen again.
            if (checkStoragePermission()) {
                showFragment(new CategoryFragment3(), getString(R.string.my_collection));
            }
        } else if (id == R.id.nav_uploads) {
            intent = new Intent(this, UploadQuotes.class);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_login) {
            uiHelper.handleLoginClick();
            // Refreshes the menu at once, so the item reflects whatever state handleLoginClick
            // left in AppConfig.isLogged.
            updateLoginMenu();
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_quotemaker) {
            intent = new Intent(this, MakeQuotesActivity.class);
            startActivity(intent);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns true when the permission is held, or when the device is below Android M, where
     * permissions are granted at install. On M and later without the permission, it starts the
     * runtime request and returns false.
     */
    public Boolean checkStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.storagePermissionRequestCode);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Back first closes an open drawer, then pops one back-stack entry. Only when the back stack
     * is empty does it ask to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The title is taken from the fragment at index count minus one, before popping. When
            // that tag is home, the home item is checked again in the drawer.
            String fragmentTag = this.fragmentManager.getFragments().get(this.fragmentManager.getBackStackEntryCount() - 1).getTag();
            if (fragmentTag.equals(getString(R.string.home))) {
                fragmentTag = getString(R.string.home);
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(fragmentTag);
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.appStartup = new AppStartup(this);
        this.uiHelper = new UiHelper(this);
        this.uiHelper.applyWindowTheme(getWindow());
        this.uiHelper.applyWindowSettings(getWindow());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.loading));
        this.progressDialog.setCancelable(false);
        this.fragmentManager = getSupportFragmentManager();
        this.adContainer = findViewById(R.id.ll_adView);
        this.adHelper = new AdHelper(this, new AdListener() {
            @Override
            public void onAdsReady() {
                uiHelper.showBannerAd(adContainer);
            }
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle's own indicator is off, so the custom ic_nav icon is shown and its click
        // opens the drawer explicitly.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        updateLoginMenu();
        // Exceptions from either branch are only logged, so startup goes on even if the details
        // request or the restore throws.
        try {
            if (this.uiHelper.isNetworkAvailable()) {
                loadAppDetails();
            } else {
                this.appStartup.restoreAppDetails();
                this.adHelper.loadAds();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The home fragment is shown whichever branch ran above, including after a caught
        // exception.
        showFragment(new HomeFragment(), getString(R.string.home));
        navigationView.setCheckedItem(R.id.nav_home);
        // Storage permission is asked for at startup as well as when My Collection is chosen.
        checkStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.storagePermissionRequestCode) {
            // Only the first result is read. An empty array, as when the request is interrupted,
            // counts as denied and shows the toast.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshing on resume picks up logins or logouts made in LoginActivity or elsewhere while
        // this screen was in the background.
        updateLoginMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The app-details request may still be running; its dialog goes with this window.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
