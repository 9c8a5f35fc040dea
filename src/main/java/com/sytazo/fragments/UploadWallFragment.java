/*
 * Lets a logged-in user pick an image, preview it, choose a category and upload the file as an
 * "image_quotes" request. Tapping the browse button or the preview checks storage permission and
 * opens a system chooser; onActivityResult turns the returned Uri into imagePath and shows the
 * bitmap. loadCategories fills the spinner through parallel name and id lists. The submit handler
 * checks login, network and a non-empty imagePath before uploadImage sends the file with
 * selectedCategoryId. Category loading and uploading both show uploadDialog, and a successful
 * upload resets the preview and imagePath.
 */
package com.sytazo.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.sytazo.anzorizketab.R;
import com.sytazo.interfaces.CategoryListener;
import com.sytazo.interfaces.LikeResultListener;
import com.sytazo.items.CategoryItem;
import com.sytazo.network.CategoryTask;
import com.sytazo.network.QuotesDiaryTask3;
import com.sytazo.utils.AppConfig;
import com.sytazo.utils.UiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadWallFragment extends Fragment {


    int sectionIndex;

    UiHelper helper;

    Bitmap previewBitmap;
    AppCompatButton browseButton;
    AppCompatButton submitButton;
    ImageView imagePreview;

    Spinner categorySpinner;

    /**
     * Request code that openImagePicker passes to startActivityForResult and that onActivityResult
     * matches.
     */
    private int pickImageRequestCode = 1;

    String selectedCategoryId;
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;

    ProgressDialog loadingDialog;
    ProgressDialog uploadDialog;

    /**
     * An empty string means no image is chosen; onActivityResult sets it and a successful upload
     * resets it.
     */
    String imagePath = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_uploads, container, false);

        sectionIndex = getArguments().getInt("someInt", 0);

        helper = new UiHelper(getActivity());

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        browseButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_submit);
        imagePreview = (ImageView) rootView.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_wallcat);

        if (helper.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkStoragePermission returns false while it asks for access, so the picker
                // opens only on a later tap, after permission is granted.
                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppConfig.isLogged) {

                    if (helper.isNetworkAvailable()) {

                        // Only the presence of a path is checked; the category is whatever
                        // selectedCategoryId holds, which is null if no list loaded.
                        if (!imagePath.equals("")) {

                            uploadImage(imagePath);

                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    helper.openLogin();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes categoryIds because loadCategories appends names and ids in
                // the same order.
                selectedCategoryId = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a different request code leaves the current imagePath and preview
        // unchanged.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {

                    Uri resultUri = data.getData();

                    // The path is stored before the bitmap is decoded, so if decoding throws
                    // IOException the image can still be uploaded, just without a preview.
                    imagePath = helper.getPathFromUri(resultUri);

                    try {

                        previewBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                        imagePreview.setImageBitmap(previewBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 102 is the code checkStoragePermission passes. An empty grantResults, as when the
        // request is interrupted, counts as denied; a grant shows nothing and the user taps browse
        // again.
        if (requestCode == 102) {
            boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!storageAccepted) {

                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openImagePicker() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), pickImageRequestCode);
    }

    /**
     * Sends "get_category_users" and shows uploadDialog while it runs. Items A (id "7") and B (id
     * "9") make the spinner show A, B and start selectedCategoryId at "7"; an empty list leaves it
     * null.
     */
    private void loadCategories() {

        CategoryTask task = new CategoryTask(new CategoryListener() {
            @Override
            public void onStart() {

                uploadDialog.show();
            }

            @Override
            public void onEnd(String status, String result_code, String message, ArrayList<CategoryItem> item) {

                if (getActivity() != null) {

                    uploadDialog.dismiss();

                    if (status.equals("1")) {

                        // With status "1", a result_code of "-1" shows the unauthorized-access
                        // dialog and any other code fills the lists; another status only dismisses
                        // the dialog.
                        if (!result_code.equals("-1")) {

                            for (int i = 0; i < item.size(); i++) {
                                categoryNames.add(item.get(i).getName());
                                categoryIds.add(item.get(i).getId());
                            }

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                            categorySpinner.setAdapter(spinnerArrayAdapter);


                            if(categoryIds.size() > 0) {
                                selectedCategoryId = categoryIds.get(0);
                            }

                        } else {

                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    }
                }
            }
        }, helper.getApiRequest("get_category_users",
                0,
                "", "", "",
                "", "", "", "",
                "", "", "", "",
                "", null));
        task.execute();
    }

    /**
     * Wraps the path in a File without testing that it exists. All request arguments, including
     * selectedCategoryId and the user id, are evaluated now, before the task starts.
     */
    public void uploadImage(String path) {

        File file = new File(path);

        QuotesDiaryTask3 task = new QuotesDiaryTask3(new LikeResultListener() {
            @Override
            public void onStart() {

                uploadDialog.show();
            }

            @Override
            public void onEnd(String status, String result_code, String message) {

                if (getActivity() != null) {

                    // A status of "1" means the server answered; a result_code of "1" is then
                    // success and any other code shows the server's message, while any other
                    // status shows err_server.
                    if (status.equals("1")) {

                        if (result_code.equals("1")) {

                            // Restoring the placeholder and clearing imagePath makes the next
                            // submit report select_wallpaper until a new image is picked.
                            imagePreview.setImageResource(R.drawable.placeholder_upload);
                            imagePath = "";

                            showUploadSuccess();

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }

                    uploadDialog.dismiss();
                }
            }
        }, helper.getApiRequest("image_quotes", 0,
                "",
                "", "",
                "", selectedCategoryId, "", "", "", "", "", AppConfig.currentUser.getId(), "", file));

        task.execute();

    }

    /**
     * The OK button has an empty handler; an AlertDialog button still closes the dialog when
     * tapped.
     */
    private void showUploadSuccess() {

        AlertDialog.Builder dialog;

        dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        dialog.setTitle(getString(R.string.upload_success));
        dialog.setMessage(getString(R.string.upload_success_message));


        dialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        });

        dialog.show();

    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise, on API 23 and up, it
     * starts a runtime request with code 102 and returns false, leaving the answer to
     * onRequestPermissionsResult. Below API 23 permissions are granted at install, so it returns
     * true.
     */
    public Boolean checkStoragePermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

                return false;
            } else {

                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Builds a new fragment instead of configuring this one, storing someInt under the key
     * onCreateView reads.
     */
    public UploadWallFragment newInstance(int someInt) {
        UploadWallFragment myFragment = new UploadWallFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }
}
