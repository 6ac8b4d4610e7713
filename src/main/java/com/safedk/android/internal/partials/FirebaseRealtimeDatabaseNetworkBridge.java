/*
 * Wraps the socket and channel calls made by the Firebase Realtime Database library so that each
 * call first passes a per-library network check. Every method writes a debug log line and asks
 * NetworkBridge.isNetworkEnabled with the fixed key "com.google.firebase.database". It then either
 * makes the original call unchanged or throws IOException. The check runs on every call, so a
 * socket obtained while access was on cannot have its streams fetched through this bridge once the
 * check returns false. No state is kept here, and every method is static.
 */
package com.safedk.android.internal.partials;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.SocketFactory;

public class FirebaseRealtimeDatabaseNetworkBridge {


    public static Socket socketFactoryCreateSocket(SocketFactory instance, String peerHost, int peerPort) throws IOException {
        Logger.d("FirebaseRealtimeDatabaseNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;Ljava/lang/String;I)Ljava/net/Socket;");

        // A refusal surfaces as an IOException, which the method already declares, so the caller's
        // existing I/O error handling receives it. The check comes before createSocket, so no
        // socket is opened when access is off.
        if (!NetworkBridge.isNetworkEnabled("com.google.firebase.database")){
            throw new IOException("Network access denied");
        }

        return instance.createSocket(peerHost, peerPort);
    }

    public static Socket socketCtor(String dstName, int dstPort) throws IOException {
        Logger.d("FirebaseRealtimeDatabaseNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseNetworkBridge;->socketCtor(Ljava/lang/String;I)Ljava/net/Socket;");

        // This is the same gate as the factory path. The Socket(String, int) constructor both
        // creates and connects, so denying access before construction means no connection attempt
        // is made.
        if (!NetworkBridge.isNetworkEnabled("com.google.firebase.database")){
            throw new IOException("Network access denied.");
        }

        return new Socket(dstName, dstPort);
    }

    public static InputStream socketGetInputStream(Socket instance) throws IOException {
        Logger.d("FirebaseRealtimeDatabaseNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseNetworkBridge;->socketGetInputStream(Ljava/net/Socket;)Ljava/io/InputStream;");

        // The stream request is checked again here, whether the socket came from the factory, from
        // socketCtor or from anywhere else.
        if (!NetworkBridge.isNetworkEnabled("com.google.firebase.database")){
            throw new IOException("Network access denied.");
        }

        return instance.getInputStream();
    }

    public static OutputStream socketGetOutputStream(Socket instance) throws IOException {
        Logger.d("FirebaseRealtimeDatabaseNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseNetworkBridge;->socketGetOutputStream(Ljava/net/Socket;)Ljava/io/OutputStream;");

        if (!NetworkBridge.isNetworkEnabled("com.google.firebase.database")){
            throw new IOException("Network access denied.");
        }

        return instance.getOutputStream();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static WritableByteChannel channelsNewChannel(OutputStream out) throws IOException {
        Logger.d("FirebaseRealtimeDatabaseNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FirebaseRealtimeDatabaseNetworkBridge;->channelsNewChannel(Ljava/io/OutputStream;)Ljava/nio/channels/WritableByteChannel;");
        // Only the wrapping step is gated. The returned channel writes to the given stream with no
        // further checks.
        if (!NetworkBridge.isNetworkEnabled("com.google.firebase.database")){
            throw new IOException("Network access denied.");
        }

        return Channels.newChannel(out);
    }

}
