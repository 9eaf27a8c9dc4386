// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, which
// needs Google Play services). The clients hand on to Android's LocationManager; API is added to a
// GoogleApiClient like any Api, and its client, having no Google Play services to bind to (the
// location is the device's own), connects at once.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(final Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, final GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    final Handler handler = new Handler(looper);
                    return new Api.Client() {
                        private boolean connected;

                        @Override
                        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks reportCallbacks) {
                            // Reports on the client's own thread, as a bound client would.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    connected = true;
                                    reportCallbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                                    callbacks.onConnected(null);
                                }
                            });
                        }

                        @Override
                        public void disconnect() {
                            connected = false;
                        }

                        @Override
                        public boolean isConnected() {
                            return connected;
                        }

                        @Override
                        public boolean isConnecting() {
                            return false;
                        }

                        @Override
                        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
                        }

                        @Override
                        public boolean requiresSignIn() {
                            return false;
                        }

                        @Override
                        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
                            callbacks.onSignOutComplete();
                        }

                        @Override
                        public boolean requiresAccount() {
                            return false;
                        }

                        @Override
                        public boolean requiresGooglePlayServices() {
                            return false;
                        }

                        @Override
                        public boolean providesSignIn() {
                            return false;
                        }

                        @Override
                        public Intent getSignInIntent() {
                            return null;
                        }

                        @Override
                        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
                        }

                        @Override
                        public IBinder getServiceBrokerBinder() {
                            return null;
                        }

                        @Override
                        public Feature[] getRequiredFeatures() {
                            return new Feature[0];
                        }

                        @Override
                        public String getEndpointPackageName() {
                            return context.getPackageName();
                        }

                        @Override
                        public int getMinApkVersion() {
                            return 0;
                        }

                        @Override
                        public Feature[] getAvailableFeatures() {
                            return new Feature[0];
                        }
                    };
                }
            }, new Api.ClientKey<Api.Client>());

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
