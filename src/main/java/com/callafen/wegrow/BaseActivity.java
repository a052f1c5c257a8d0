package com.callafen.wegrow;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.furiash.requestutils.RequestUtils;

/**
 * What every screen shares: unit conversion, the connection check, the info dialog and calls to
 * the data server.
 */
public class BaseActivity extends AppCompatActivity {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showInfoDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * One JSON-RPC call to the data server; the callback gets the call's result on the main thread.
     */
    public void sendRequest(RequestUtils.JsonRpcRequest request, RequestUtils.RequestCallback callback) {
        RequestUtils.sendRequest("https://data.example/api/app-data", request, callback);
    }

    /**
     * The plain form that AndroidAnnotations' generated activities implement.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
