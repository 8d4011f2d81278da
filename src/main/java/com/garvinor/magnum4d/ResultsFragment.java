/*
 * Shows the latest draw results on one screen: three prize numbers in text views and two lists of
 * number pairs in vertically scrolling recycler views. It registers with the shared ResultsManager
 * when its view is created. It asks for a forced network load then, again on every resume, and on
 * each refresh-button tap. Each request first swaps the results area for a loading indicator and a
 * modal LoadingDialog. Results arrive through onResultsUpdated, possibly off the main thread, and
 * are posted to the UI thread, drawn, and followed by hiding the dialog. The listener is removed
 * in onDestroyView, so updates stop once the view is gone.
 */
package com.garvinor.magnum4d;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ResultsFragment extends Fragment implements ResultsManager.ResultsUpdateListener {
    
    private RecyclerView rvSpecialNumbers, rvConsolationNumbers;
    private TextView tvFirstPrize, tvSecondPrize, tvThirdPrize;
    private LinearLayout loadingIndicator;
    private ScrollView resultsScrollView;
    private ImageView btnRefresh;
    private LotteryNumberAdapter specialAdapter, consolationAdapter;
    /**
     * Holds at most the one dialog opened by showLoadingDialog, and is set back to null once that
     * dialog is hidden.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The views must be looked up before setupRecyclerViews and the refresh listener touch
        // them.
        initializeViews(view);
        setupRecyclerViews();
        
        // Add as listener and force refresh results
        ResultsManager.getInstance().addListener(this);
        
        // Setup refresh button click listener
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(v -> {
                System.out.println("ResultsFragment: Refresh button clicked");
                showLoadingDialog("Refreshing results...", "Please wait while we fetch the latest results");
                // forceRefresh true skips the stored two-minute copy; if a request is already
                // running, ResultsManager returns at once and that running request's notification
                // is what hides this dialog.
                ResultsManager.getInstance().loadResults(getContext(), true);
            });
        }
        
        // Force refresh results from API when the view is created
        System.out.println("ResultsFragment: Refreshing results from API");
        showLoadingDialog("Loading results...", "Please wait while we fetch the latest results");
        // onResume normally follows straight after, and its call then finds this request in flight
        // and is skipped, though it still replaces this dialog with a fresh one.
        ResultsManager.getInstance().loadResults(getContext(), true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("ResultsFragment: onResume - refreshing results");
        // Refresh results when fragment becomes visible
        showLoadingDialog("Loading results...", "Please wait while we fetch the latest results");
        // Runs on every return to the foreground, so results are fetched again each time the
        // screen becomes visible.
        ResultsManager.getInstance().loadResults(getContext(), true);
    }
    
    private void initializeViews(View view) {
        System.out.println("ResultsFragment: initializeViews called");
        rvSpecialNumbers = view.findViewById(R.id.rvSpecialNumbers);
        rvConsolationNumbers = view.findViewById(R.id.rvConsolationNumbers);
        tvFirstPrize = view.findViewById(R.id.tvFirstPrize);
        tvSecondPrize = view.findViewById(R.id.tvSecondPrize);
        tvThirdPrize = view.findViewById(R.id.tvThirdPrize);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        resultsScrollView = view.findViewById(R.id.resultsScrollView);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        
        System.out.println("ResultsFragment: Views initialized - rvSpecial: " + (rvSpecialNumbers != null) + 
                          ", rvConsolation: " + (rvConsolationNumbers != null) +
                          ", tvFirst: " + (tvFirstPrize != null) +
                          ", tvSecond: " + (tvSecondPrize != null) +
                          ", tvThird: " + (tvThirdPrize != null) +
                          ", loadingIndicator: " + (loadingIndicator != null) +
                          ", resultsScrollView: " + (resultsScrollView != null));
    }
    
    private void setupRecyclerViews() {
        System.out.println("ResultsFragment: setupRecyclerViews called");
        // Setup Special Numbers RecyclerView with vertical orientation
        if (rvSpecialNumbers != null) {
            rvSpecialNumbers.setLayoutManager(new LinearLayoutManager(getContext()));
            // Empty adapters let the lists bind before any results exist; updateResultsDisplay
            // replaces them with new adapters rather than refilling these.
            specialAdapter = new LotteryNumberAdapter(new ArrayList<>());
            rvSpecialNumbers.setAdapter(specialAdapter);
            System.out.println("ResultsFragment: Special RecyclerView setup complete");
        } else {
            System.out.println("ResultsFragment: rvSpecialNumbers is null!");
        }
        
        // Setup Consolation Numbers RecyclerView with vertical orientation
        if (rvConsolationNumbers != null) {
            rvConsolationNumbers.setLayoutManager(new LinearLayoutManager(getContext()));
            consolationAdapter = new LotteryNumberAdapter(new ArrayList<>());
            rvConsolationNumbers.setAdapter(consolationAdapter);
            System.out.println("ResultsFragment: Consolation RecyclerView setup complete");
        } else {
            System.out.println("ResultsFragment: rvConsolationNumbers is null!");
        }
    }
    
    @Override
    public void onResultsUpdated(ResultsManager.ResultsData results) {
        // The manager may call back after the fragment has been detached; without an activity
        // there is nothing to post to, so the update is dropped.
        if (isAdded() && getActivity() != null) {
            // The callback can come from OkHttp's worker thread, and views may only be touched on
            // the main thread.
            getActivity().runOnUiThread(() -> {
                System.out.println("ResultsFragment: onResultsUpdated called with data");
                updateResultsDisplay(results);
                // Hidden only after drawing, so the loading indicator stays up until the new
                // numbers are in place.
                hideLoadingDialog();
            });
        }
    }
    
    private void updateResultsDisplay(ResultsManager.ResultsData results) {
        System.out.println("ResultsFragment: updateResultsDisplay called");
        // Update prize numbers
        tvFirstPrize.setText(results.firstPrize);
        tvSecondPrize.setText(results.secondPrize);
        tvThirdPrize.setText(results.thirdPrize);
        
        System.out.println("ResultsFragment: Prize numbers - 1st: " + results.firstPrize + 
                          ", 2nd: " + results.secondPrize + 
                          ", 3rd: " + results.thirdPrize);
        
        // Update special numbers
        System.out.println("ResultsFragment: Special numbers count: " + results.specialNumbers.size());
        // Each row is a two-element array, so the list shows numbers in pairs; the adapter is
        // handed the manager's own list object.
        specialAdapter = new LotteryNumberAdapter(results.specialNumbers);
        rvSpecialNumbers.setAdapter(specialAdapter);
        System.out.println("ResultsFragment: Special numbers adapter set");
        
        // Update consolation numbers
        System.out.println("ResultsFragment: Consolation numbers count: " + results.consolationNumbers.size());
        consolationAdapter = new LotteryNumberAdapter(results.consolationNumbers);
        rvConsolationNumbers.setAdapter(consolationAdapter);
        System.out.println("ResultsFragment: Consolation numbers adapter set");
    }
    
    private void showLoadingDialog(String message, String subtitle) {
        if (getContext() != null) {
            // Show loading indicator and hide results
            if (loadingIndicator != null && resultsScrollView != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
                resultsScrollView.setVisibility(View.GONE);
            }
            
            // A previous dialog is closed before the field is overwritten; otherwise it would stay
            // on screen with no reference left to dismiss it.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(getContext(), message, subtitle);
            loadingDialog.show();
            System.out.println("ResultsFragment: Loading dialog and indicator shown");
        }
    }
    
    private void hideLoadingDialog() {
        // Only a showing dialog is dismissed and cleared, so a second call leaves the dialog state
        // alone and just resets the two views.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        // Hide loading indicator and show results
        if (loadingIndicator != null && resultsScrollView != null) {
            loadingIndicator.setVisibility(View.GONE);
            resultsScrollView.setVisibility(View.VISIBLE);
        }
        System.out.println("ResultsFragment: Loading dialog and indicator hidden, results shown");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("ResultsFragment: onDestroyView called");
        // Closes the dialog while the context is still valid, then stops updates so a late reply
        // no longer reaches views that are gone.
        hideLoadingDialog(); // Clean up loading dialog
        ResultsManager.getInstance().removeListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ResultsFragment: onDestroy called");
        // Called again in case a dialog was opened after onDestroyView; with none open it only
        // resets the visibility of the still-referenced views.
        hideLoadingDialog(); // Clean up loading dialog
    }
}
