package me.norderex.norderex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import me.norderex.norderex.R;
import me.norderex.norderex.socket.BaseClient;

public class Network {

    /**
     * True when the device has a connected active network. It says nothing about the server.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a snackbar in parent (a CoordinatorLayout or any view inside the content). Without a
     * network it says so; with one, the server is what cannot be reached.
     */
    public static void showNetworkSnackBar(Context context, View parent) {
        String text;
        if (!checkConnection(context)) {
            text = context.getString(R.string.error_no_network_connection);
        } else {
            text = Utils.getString(context, BaseClient.NO_CONNECTION_ERROR);
        }
        Snackbar.make(parent, text, Snackbar.LENGTH_LONG).show();
    }
}
