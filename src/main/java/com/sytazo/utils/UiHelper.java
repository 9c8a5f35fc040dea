package com.sytazo.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.anzorizketab.LoginActivity;
import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.ItemClickListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Helpers the screens share: network state, the API form, dialogs and toasts, window look,
 * images, sharing, login and the banner.
 */
public class UiHelper {

    private Context context;
    private ItemClickListener listener;

    public UiHelper(Context context) {
        this.context = context;
    }

    public UiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds the multipart form every API call sends. The fields go by position; the 14th is not
     * sent, the file goes as quote_image when given. null values are sent as "".
     */
    public RequestBody getApiRequest(String method, int page, String deviceId, String quoteId, String quote, String like,
                                     String catId, String searchText, String email, String password, String name,
                                     String phone, String userId, String unused, File file) {
        // Every field is added even when empty, so the server gets the same keys on each call;
        // package_name always comes from the context.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("method_name", text(method))
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("device_id", text(deviceId))
                .addFormDataPart("quote_id", text(quoteId))
                .addFormDataPart("quote", text(quote))
                .addFormDataPart("like", text(like))
                .addFormDataPart("cat_id", text(catId))
                .addFormDataPart("search_text", text(searchText))
                .addFormDataPart("email", text(email))
                .addFormDataPart("password", text(password))
                .addFormDataPart("name", text(name))
                .addFormDataPart("phone", text(phone))
                .addFormDataPart("user_id", text(userId))
                .addFormDataPart("package_name", context.getPackageName());
        if (file != null) {
            builder.addFormDataPart("quote_image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    private String text(String value) {
        return value == null ? "" : value;
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The device's Android id, which the server keeps likes by; "" when there is none.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and callers get "" instead.
        return id == null ? "" : id;
    }

    /**
     * Short form of a count: 950 stays "950", 1200 gives "1.2K", 3500000 gives "3.5M" (rounded
     * down to one decimal).
     */
    public String formatCount(double n) {
        String[] suffixes = {"", "K", "M", "B"};
        int i = 0;
        // Divides by 1000 at most three times, so values stop at B: 5e12 gives "5000B".
        while (n >= 1000 && i < suffixes.length - 1) {
            n = n / 1000;
            i++;
        }
        // Rounds down, not to nearest: 1999 gives 1.999, then floor(19.99) / 10 = 1.9, shown as
        // "1.9K".
        double shown = Math.floor(n * 10) / 10;
        // Whole values go through long so 2000 shows "2K", not "2.0K".
        String number = shown == Math.floor(shown) ? String.valueOf((long) shown) : String.valueOf(shown);
        return number + suffixes[i];
    }

    /**
     * Hands a click to the ItemClickListener given to the constructor.
     */
    public void handleItemClick(int position, String tag) {
        if (listener != null) {
            listener.onItemClick(position, tag);
        }
    }

    /**
     * Status-bar colour.
     */
    public void applyWindowTheme(Window window) {
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /**
     * Window flags: the window draws the system bar background itself, without a translucent
     * status bar.
     */
    public void applyWindowSettings(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The server sends whole image URLs; a path without a scheme is taken as relative to
     * AppConfig.SERVER_URL. from names the list asking.
     */
    public String getImageUrl(String image, String from) {
        // image must not be null. "/img/a.png" gives SERVER_URL + "/img/a.png", so SERVER_URL's
        // trailing slash decides how the two join.
        if (image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        return AppConfig.SERVER_URL + image;
    }

    /**
     * Downloads an image; null when that fails. Call it off the main thread.
     */
    public Bitmap getBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, so a non-image answer also
            // gives null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A gradient from the first colour (top) to the second (bottom).
     */
    public GradientDrawable getBackgroundDrawable(int topColor, int bottomColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
    }

    /**
     * Shares an image file through the app's FileProvider.
     */
    public void shareImage(String path) {
        // The authority must match the provider's authority in the manifest; getUriForFile throws
        // for a path outside the provider's configured folders.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // Without this grant the receiving app cannot open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Downloads a quote's image into the app's cache folder, then shares it.
     */
    public void shareQuoteImage(final String tag, final String imageUrl, final String quoteId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The external cache can be unavailable and return null; the internal cache is
                // used then.
                File folder = context.getExternalCacheDir();
                if (folder == null) {
                    folder = context.getCacheDir();
                }
                String path = Uri.parse(imageUrl).getLastPathSegment();
                // The extension keeps its dot: ".../photo.png?x=1" has last segment "photo.png"
                // and gives ".png"; no dot gives ".jpg".
                String extension = path != null && path.contains(".") ? path.substring(path.lastIndexOf('.')) : ".jpg";
                // The name comes from tag and quoteId, so sharing the same quote again overwrites
                // the earlier copy.
                File file = new File(folder, tag + "_" + quoteId + extension);
                try {
                    // Connect timeout 30 s and read timeout 60 s, in milliseconds.
                    FileUtils.copyURLToFile(new URL(imageUrl), file, 30000, 60000);
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                // onPostExecute runs on the main thread, where the toast and the chooser can be
                // started.
                if (path != null) {
                    shareImage(path);
                } else {
                    showToast(context.getString(R.string.err_server));
                }
            }
        }.execute();
    }

    /**
     * A file path for a picked image: a file Uri's own path; other content is copied into the
     * cache folder and that copy's path is returned; "" when it can't be read.
     */
    public String getPathFromUri(Uri uri) {
        // A file Uri already names a path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // The time in the name gives each pick its own file; an unknown type falls back to ".jpg".
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The drawer's login entry: logs out when logged in, else opens the login screen.
     */
    public void handleLoginClick() {
        if (AppConfig.isLogged) {
            // Clears the in-memory user and logged_in only; email, password and remember me stay
            // saved, so the login form can be filled again.
            AppConfig.isLogged = false;
            AppConfig.currentUser = null;
            new LoginPrefs(context).setLoggedIn(false);
            showToast(context.getString(R.string.logout_success));
        } else {
            openLogin();
        }
    }

    /**
     * Opens the login screen, which goes back to the caller after logging in.
     */
    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // With from set to "app", a successful login finishes the login screen instead of starting
        // MainActivity.
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /**
     * Shows the banner in container when the app details turn it on. There is no ad network: the
     * banner is a plain placeholder view.
     */
    public void showBannerAd(LinearLayout container) {
        // appDetails is null until the app details have loaded; the container is then left as it
        // is.
        if (AppConfig.appDetails == null || !AppConfig.appDetails.isBannerAd()) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 8 dp in pixels: at density 2.0 this is 16 px.
        int padding = (int) (8 * metrics.density);
        TextView banner = new TextView(context);
        banner.setText(context.getString(R.string.banner_placeholder));
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(padding, padding, padding, padding);
        // Clearing first keeps repeated calls from stacking banners.
        container.removeAllViews();
        container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }
}
