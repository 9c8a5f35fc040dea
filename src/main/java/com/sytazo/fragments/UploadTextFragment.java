/*
 * Lets a logged-in user type a quote, pick a category from a spinner that the server fills, and
 * send both as a "text_quotes" request. onCreateView wires the views and starts loadCategories
 * when the network is up. It also sets a submit handler that checks login, network and non-blank
 * text before calling uploadQuote. loadCategories fills categoryNames and categoryIds in the same
 * order, so a spinner position puts the matching id into selectedCategoryId, which uploadQuote
 * sends. Both network calls share loadingDialog, shown in onStart and dismissed in onEnd.
 */
package com.sytazo.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.util.ArrayList;

public class UploadTextFragment extends Fragment {

    int sectionIndex;

    UiHelper helper;
    AppCompatButton submitButton;
    EditText quoteInput;


    ProgressDialog loadingDialog;

    /**
     * Parallel lists: index i of categoryNames is the label at spinner position i, and index i of
     * categoryIds is the id sent for it.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;

    String selectedCategoryId;
    Spinner categorySpinner;

    String defaultText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_uploads_text, container, false);

        // Reads the value newInstance stores under "someInt" and falls back to 0 when the key is
        // absent; getArguments() is used directly, so the fragment needs an arguments bundle.
        sectionIndex = getArguments().getInt("someInt", 0);

        helper = new UiHelper(getActivity());

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        // Not cancelable, so the back key cannot hide it while a task runs; only the onEnd
        // callbacks dismiss it.
        loadingDialog.setCancelable(false);

        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_text_submit);
        quoteInput = (EditText) rootView.findViewById(R.id.editText_upload_text);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();

        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_textcat);

        // Categories are fetched once per view creation; with no network the spinner stays empty
        // and only a toast appears.
        if (helper.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is checked first, so a guest goes to the login screen even with empty text
                // or no network.
                if (AppConfig.isLogged) {

                    if (helper.isNetworkAvailable()) {

                        // Trimming rejects whitespace-only input such as "   ", but uploadQuote
                        // sends the untrimmed text.
                        if (!quoteInput.getText().toString().trim().isEmpty()) {

                            uploadQuote();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_quote), Toast.LENGTH_SHORT).show();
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

                // If i falls outside categoryIds, the exception is printed and selectedCategoryId
                // keeps its previous value.
                try {
                    selectedCategoryId = categoryIds.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return rootView;
    }


    private void uploadQuote() {

        // The request arguments are evaluated here, before the task runs, so the text,
        // selectedCategoryId and user id are captured at tap time; currentUser is read only after
        // the isLogged check.
        QuotesDiaryTask3 task = new QuotesDiaryTask3(new LikeResultListener() {

            @Override
            public void onStart() {

                loadingDialog.show();
            }

            @Override
            public void onEnd(String status, String result_code, String message) {

                if (getActivity() != null) {

                    // A status of "1" means the server answered; a result_code of "1" is then
                    // success and any other code shows the server's message, while any other
                    // status shows err_server.
                    if (status.equals("1")) {

                        if (result_code.equals("1")) {

                            // Clearing the field means a second tap fails the non-blank check
                            // instead of resending the same quote.
                            quoteInput.setText("");

                            showSuccessDialog();

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }

                    loadingDialog.dismiss();
                }
            }
        }, helper.getApiRequest("text_quotes", 0,
                "", "", quoteInput.getText().toString(),
                "", selectedCategoryId,
                "", "", "",
                "", "", AppConfig.currentUser.getId(),
                "", null));
        task.execute();

    }

    /**
     * The OK button has an empty handler; an AlertDialog button still closes the dialog when
     * tapped.
     */
    private void showSuccessDialog() {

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

    private void loadCategories() {

        CategoryTask task = new CategoryTask(new CategoryListener() {
            @Override
            public void onStart() {

                loadingDialog.show();
            }

            @Override
            public void onEnd(String status, String result_code, String message, ArrayList<CategoryItem> item) {

                if (getActivity() != null) {

                    loadingDialog.dismiss();

                    if (status.equals("1")) {

                        // A result_code of "-1" shows the unauthorized-access dialog with the
                        // server message; any other code fills the spinner. A status other than
                        // "1" only dismisses the progress dialog.
                        if (!result_code.equals("-1")) {

                            // Names and ids are appended in the same order to keep the index
                            // pairing; items A (id "7") and B (id "9") give [A, B] and ["7", "9"].
                            for (int i = 0; i < item.size(); i++) {
                                categoryNames.add(item.get(i).getName());
                                categoryIds.add(item.get(i).getId());
                            }

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                            categorySpinner.setAdapter(spinnerArrayAdapter);


                            // Preselects the first id, "7" in that example, so an upload without
                            // touching the spinner still carries a category; an empty list leaves
                            // the id null.
                            if (categoryIds.size() > 0) {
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
     * Builds a new fragment instead of configuring this one, storing someInt under the key
     * onCreateView reads.
     */
    public UploadTextFragment newInstance(int someInt) {
        UploadTextFragment myFragment = new UploadTextFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }
}
