/*
 * Manages the app's sign-in session: it keeps a Cognito caching credentials provider behind a
 * stable holder, turns an identity provider's sign-in into Cognito logins, and then loads the
 * signed-in user's or business's record and lookup lists. A provider's result reaches
 * SignInResultsAdapter, whose onSuccess calls loginWithProvider. That method records the provider
 * as current, rebuilds the Cognito provider, and on a pool thread refreshes credentials before it
 * reports to the wrapped handler and the state listeners. currentIdentityProvider is state shared
 * by the refreshing Cognito provider, signOut and the loaders, and setResultsHandler must run
 * before loginWithProvider. Sign-out clears the provider, the cached Cognito identity, the saved
 * user id and the cached vehicle list.
 */
package com.amazonaws.mobile.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSBasicCognitoIdentityProvider;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobile.util.ThreadUtils;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State is touched from the caller's thread, the two-thread pool and the raw threads started by
 * getUserID. Only the listener set is guarded by a lock.
 */
public class IdentityManager {

    private static final String LOG_TAG = IdentityManager.class.getSimpleName();

    /* Background threads for AWS service calls. */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * getCredentialsProvider hands out this object. It stays the same object while
     * initializeCognito swaps the Cognito provider inside it, so clients built on it pick up each
     * new login.
     */
    private final AWSCredentialsProviderHolder credentialsProviderHolder;
    private final Context appContext;
    private final ClientConfiguration clientConfiguration;
    /* List of sign-in state change listeners. */
    private final HashSet<SignInStateChangeListener> signInStateChangeListeners =
            new HashSet<SignInStateChangeListener>();
    /**
     * Set by loginWithProvider before Cognito is rebuilt and cleared by signOut. Null means no
     * provider sign-in, which isUser treats as a plain user.
     */
    private IdentityProvider currentIdentityProvider = null;
    /**
     * Null until setResultsHandler runs. The login worker calls it without a null check.
     */
    private SignInResultsAdapter resultsAdapter;
    private Bitmap userImage = null;
    private Business mBusiness = null;
    /**
     * Null until a load sets it. getmLoggedInUser replaces a null with a guest placeholder.
     */
    private User mLoggedInUser;

    private CognitoUser mCognitoUser;

    public CognitoUser getmCognitoUser() {
        return mCognitoUser;
    }

    public void setmCognitoUser(CognitoUser mCognitoUser) {
        this.mCognitoUser = mCognitoUser;
    }

    /**
     * Sign-In provider result handler. Propagates the sign-in result to
     * the wrapped handler.
     */
    public class SignInResultsAdapter implements SignInResultsHandler {
        /**
         * The caller's handler. Success is forwarded only after the Cognito login finishes, not
         * when the provider itself reports success.
         */
        private final SignInResultsHandler handler;

        public SignInResultsAdapter(final SignInResultsHandler handler) {
            this.handler = handler;
        }

        /**
         * If sign-in succeeds, log in with Cognito
         * provider.
         *
         * @param provider authentication provider
         */
        @Override
        public void onSuccess(IdentityProvider provider) {
            Log.d(LOG_TAG, String.format(
                    "SignInResultsAdapter.onSuccess(): %s provider sign-in succeeded.",
                    provider.getDisplayName()));
            // Starts the Cognito exchange. The wrapped handler's onSuccess comes later from the
            // worker, through onCognitoSuccess.
            loginWithProvider(provider);
        }

        /**
         * Log in with Cognito succeeded.
         */
        private void onCognitoSuccess() {
            Log.d(LOG_TAG, "SignInResultsAdapter.onCognitoSuccess()");
            // Called only from the login worker, so the handler runs on that pool thread and not
            // on the caller's thread.
            handler.onSuccess(currentIdentityProvider);
        }

        /**
         * Log in with Cognito failed. Clear out the Identity Manager.
         * @param ex the exception
         */
        private void onCognitoError(final Exception ex) {
            Log.d(LOG_TAG, "SignInResultsAdapter.onCognitoError()", ex);
            // Captured first because signOut sets currentIdentityProvider to null, and the handler
            // still has to learn which provider failed.
            IdentityProvider idProvider = currentIdentityProvider;
            // Also signs out of the provider and notifies listeners of sign-out, all on this
            // worker thread.
            signOut();
            handler.onError(idProvider, ex);
        }

        /**
         * Sign-In process was cancelled.
         *
         * @param provider that was cancelled
         */
        @Override
        public void onCancel(IdentityProvider provider) {
            Log.d(LOG_TAG, String.format(
                    "SignInResultsAdapter.onCancel(): %s provider sign-in canceled.",
                    provider.getDisplayName()));
            handler.onCancel(provider);
        }

        @Override
        public void onError(IdentityProvider provider, final Exception ex) {
            Log.e(LOG_TAG, String.format(
                    "SignInResultsAdapter.onError(): %s provider error. %s",
                    provider.getDisplayName(), ex.getMessage()), ex);
            handler.onError(provider, ex);
        }
    }

    /**
     * The caller's side of sign-in. SignInResultsAdapter wraps one, so onSuccess fires only after
     * Cognito credentials are obtained.
     */
    public interface SignInResultsHandler {
        /**
         * Receives the successful sign-in result and continues the
         * authentication process with the AWS SDK for Android.
         */
        void onSuccess(IdentityProvider provider);

        /**
         * Receives the canceled sign-in result and 
         * determines next action.
         */
        void onCancel(final IdentityProvider provider);

        /**
         * Receives the sign-in error result, logs the error and
         * determines next action.
         */
        void onError(final IdentityProvider provider, final Exception ex);
    }


    /**
     * Notified when the user signs in or out.
     */
    public interface SignInStateChangeListener {
        /**
         * Invoked if the user signed-in.
         */
        void onUserSignedIn();

        /**
         * Invoked if the user signed-out.
         */
        void onUserSignedOut();
    }

    /**
     * The entry point to Amazon Web Services. Maintains both the 
     * application session and the identity provider sessions.
     * 
     * @param context the Android application context
     * @param configuration client configuration for AWS calls
     */
    public IdentityManager(final Context context, final ClientConfiguration configuration) {
        Log.d(LOG_TAG, "IdentityManager init");
        appContext = context;
        clientConfiguration = configuration;

        credentialsProviderHolder = new AWSCredentialsProviderHolder();
        // Installs a Cognito provider that has no logins yet.
        initializeCognito(this.appContext, clientConfiguration);
        // hit getIdentity so that credentialsProviderHolder.getUnderlyingProvider().getCachedIdentityId()
        // is cached properly.
        getUserID(null);
    }

    /*
     * Wires the Cognito credentials provider to the provided underlying provider.
     */
    private void setCredentialsProvider(final Context context,
            final CognitoCachingCredentialsProvider underlyingProvider) {
        credentialsProviderHolder.setUnderlyingProvider(underlyingProvider);
    }

    /**
     * Each call builds a fresh identity provider and caching credentials provider and swaps them
     * into the holder. loginWithProvider calls it again, so a new login starts from a new provider
     * instead of reusing the old one.
     */
    private void initializeCognito(final Context context, final ClientConfiguration configuration) {
        // create the underlying credentials provider with credentials
        AWSRefreshingCognitoIdentityProvider cibProvider =
                new AWSRefreshingCognitoIdentityProvider(
                        null,
                        "COGNITO_IDENTITY_POOL_ID",
                        configuration,
                        AWSConfiguration.AMAZON_COGNITO_REGION);

        CognitoCachingCredentialsProvider sessionCredentialsProvider =
                new CognitoCachingCredentialsProvider(
                        context,
                        cibProvider,
                        AWSConfiguration.AMAZON_COGNITO_REGION,
                        configuration);

        setCredentialsProvider(context, sessionCredentialsProvider);
    }

    /**
     * Compares the session expiration with a clock corrected by the SDK's global time offset,
     * which is in seconds. Example: with offset 5, now is the system time minus 5000 ms; an
     * expiration 2000 ms after that gives delta 2000 and is not expired, while a delta of -1 is
     * expired. A missing expiration counts as expired.
     */
    public boolean areCredentialsExpired() {
        final Date expirationDate = credentialsProviderHolder.getUnderlyingProvider()
                .getSessionCredentitalsExpiration();

        if (null == expirationDate) {
            Log.d(LOG_TAG, "Credentials are EXPIRED.");
            return true;
        }

        final long now = System.currentTimeMillis()
                - (SDKGlobalConfiguration.getGlobalTimeOffset() * 1000);

        final long delta = expirationDate.getTime() - now;
        // A delta of exactly zero still counts as valid.
        final boolean expired = delta >= 0 ? false : true;

        Log.d(LOG_TAG, "Credentials are " + (expired ? "EXPIRED." : "OK"));
        return expired;
    }

    /**
     * Returns the holder rather than the Cognito provider, so the reference stays valid when the
     * provider is rebuilt.
     */
    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProviderHolder;
    }

    /*
     * Gets the underlying CognitoCachingCredentialsProvider.
     */
    public CognitoCachingCredentialsProvider getUnderlyingProvider() {
        // Returns the instance that is current at call time. A caller that keeps it will not see a
        // later replacement by initializeCognito.
        return credentialsProviderHolder.getUnderlyingProvider();
    }

    public String getCachedUserID() {
        // Reads only the cached id, so it can be null until a getIdentityId call has completed.
        return credentialsProviderHolder.getUnderlyingProvider().getCachedIdentityId();
    }

    public static interface IdentityHandler {
        public void handleIdentityID(String identityId);

        public void handleError(Exception exception);
    }

    /**
     * Fetches the Cognito identity id on a new thread for each call, because getIdentityId can
     * block on the network. With a null handler it only warms the cache. Otherwise the result or
     * the caught exception goes to the handler through ThreadUtils.runOnUiThread, and a stored
     * exception takes precedence over the id.
     */
    public void getUserID(final IdentityHandler handler) {
        new Thread(new Runnable() {
            // Kept as a field of the Runnable so the inner UI Runnable can read it after the catch
            // block assigns it. Captured locals must be final.
            Exception exception = null;

            @Override
            public void run() {
                String result = null;
                try {
                    result = credentialsProviderHolder.getUnderlyingProvider()
                            .getIdentityId();
                } catch (Exception ex) {
                    exception = ex;
                    Log.e(LOG_TAG, ex.getMessage(), ex);
                } finally {
                    if (handler == null) {
                        return;
                    }

                    // Copied into a final local because the inner Runnable captures it.
                    final String identityId = result;
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (exception != null) {
                                handler.handleError(exception);
                                return;
                            }

                            handler.handleIdentityID(identityId);
                        }
                    });
                }
            }
        }).start();
    }

    public void addSignInStateChangeListener(final SignInStateChangeListener listener) {
        // The set itself is the lock, and it is also held while signOut and the login worker
        // iterate it. A listener must not add or remove listeners from inside its callback,
        // because that would change the set mid-iteration.
        synchronized(signInStateChangeListeners) {
            signInStateChangeListeners.add(listener);
        }
    }

    public void removeSignInStateChangeListener(final SignInStateChangeListener listener) {
        synchronized(signInStateChangeListeners) {
            signInStateChangeListeners.remove(listener);
        }
    }

    /**
     * Sets the sign-in result handler.
     *
     * @param signInResultsHandler handler to receive sign-in results
     */
    public void setResultsHandler(final SignInResultsHandler signInResultsHandler) {
        // Rejects null because the login worker calls resultsAdapter directly. The worker reads
        // the field when it finishes, so it uses the latest handler set by then.
        if (null == signInResultsHandler) {
            throw new IllegalArgumentException("signInResultsHandler cannot be null.");
        } else {
            resultsAdapter = new SignInResultsAdapter(signInResultsHandler);
        }
    }

    public SignInResultsAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    /**
     * This denotes if the user is signed in or not.
     * @return true if signed in
     */
    public boolean isUserSignedIn() {
        // Signed in means the current Cognito provider carries at least one login token. A null or
        // empty map means not signed in.
        Map<String,String> logins = credentialsProviderHolder.getUnderlyingProvider().getLogins();
        return logins != null && logins.size() != 0;
    }

    /**
     * Signs out from the current identity provider.
     */
    public void signOut() {
        Log.d(LOG_TAG, "Signing out...");

        // With no current provider it does nothing, including no listener calls.
        if (currentIdentityProvider != null) {
            currentIdentityProvider.signOut();
            // Drops the cached Cognito identity and credentials, so the next identity fetch starts
            // over.
            this.credentialsProviderHolder.getUnderlyingProvider().clear();
            currentIdentityProvider = null;
            // The cached vehicles are the signed-out user's.
            VehicloUtils.getmVehicleList().clear();
            // The values become the guest's, and the signed-out user's saved id goes.
            new VehicloUtils();
            // Removes the id that getUserName falls back to, so it returns null while no provider
            // is set.
            appContext.getSharedPreferences("VEHICLO_PREFERENCES", Context.MODE_PRIVATE).edit().remove("VEHICLO_USER_ID").apply();

            // hit getIdentity to refresh the cached identity id
            getUserID(null);

            // Listeners run on whichever thread called signOut, including the login worker when
            // the Cognito login fails.
            synchronized(signInStateChangeListeners) {
                for (final SignInStateChangeListener listener : signInStateChangeListeners) {
                    listener.onUserSignedOut();
                }
            }
        }
    }

    /**
     * Blocking, and called only from the executor. Clearing first discards the previous identity
     * and credentials, so refresh obtains new ones for exactly these logins.
     */
    private void refreshCredentialWithLogins(Map<String, String> logins) {
        final CognitoCachingCredentialsProvider cp = getUnderlyingProvider();
        cp.clear();
        cp.withLogins(logins);
        Log.d(this.getClass().getSimpleName(), "refresh credentials");
        cp.refresh();
        Log.d(this.getClass().getSimpleName(), "Cognito ID: " + cp.getIdentityId());
        Log.d(this.getClass().getSimpleName(), "Cognito Credentials: "
                + (cp.getCredentials() != null ? "available" : "none"));
    }

    /**
     * Logs into Cognito with the provided sign-in provider
     * token and optional developer-provided Cognito identity.
     *
     * @param signInProvider authentication provider
     */
    public void loginWithProvider(final IdentityProvider signInProvider) {
        Log.d(LOG_TAG, "loginWithProvider");

        // Holds exactly one entry: the provider's Cognito login key mapped to its current token.
        final Map<String, String> loginsMap = new HashMap<String, String>();
        loginsMap.put(signInProvider.getCognitoLoginKey(), signInProvider.getToken());

        // Must be set before initializeCognito and the worker run, because the refreshing provider
        // reads it on each refresh to renew the token.
        currentIdentityProvider = signInProvider;

        initializeCognito(appContext, clientConfiguration);
        // The network exchange runs on the two-thread pool. On failure onCognitoError signs out
        // and reports the error. Listeners hear onUserSignedIn only after success and after the
        // handler's onSuccess.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshCredentialWithLogins(loginsMap);
                } catch(Exception ex) {
                    resultsAdapter.onCognitoError(ex);
                    return;
                }

                resultsAdapter.onCognitoSuccess();

                synchronized (signInStateChangeListeners) {
                    for (final SignInStateChangeListener listener : signInStateChangeListeners) {
                        listener.onUserSignedIn();
                    }
                }
            }
        });
    }

    public IdentityProvider getCurrentIdentityProvider() {
        return currentIdentityProvider;
    }

    /*
     * Refreshes the current sign-in provider token before
     * refreshing the Cognito identity.
     */
    public class AWSRefreshingCognitoIdentityProvider extends AWSBasicCognitoIdentityProvider {
        /**
         * Shadows the outer LOG_TAG so this class logs under its own name.
         */
        private final String LOG_TAG = AWSRefreshingCognitoIdentityProvider.class.getSimpleName();

        public AWSRefreshingCognitoIdentityProvider(
                String accountId,
                String identityPoolId,
                ClientConfiguration clientConfig,
                Regions region) {
            super(accountId, identityPoolId, clientConfig);
            // cib is the identity client inherited from the base class. Its region is set here,
            // after super has built it.
            cib.setRegion(Region.getRegion(region));
        }

        @Override
        public String refresh() {
            Log.d(LOG_TAG, "Refreshing token...");
            // Before each Cognito refresh, renews the current provider's token and overwrites its
            // entry in the logins map. With no current provider the logins are left as they are.
            if (currentIdentityProvider != null) {
                final String token = currentIdentityProvider.refreshToken();
                getLogins().put(currentIdentityProvider.getCognitoLoginKey(), token);
            }
            return super.refresh();
        }
    }

    /**
     * A blocking download that runs on the executor. A null URL or any IOException sets userImage
     * to null rather than keeping an older image.
     */
    private void loadUserImage(String userImageUrl) {
        if (userImageUrl == null) {
            userImage = null;
            return;
        }
        try {
            InputStream input = new URL(userImageUrl).openStream();
            // BitmapFactory returns null for data it cannot decode, so userImage can also end up
            // null here.
            userImage = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            userImage = null;
            Log.w(LOG_TAG, "Failed to prefetch user image: " + userImageUrl, e);
        }
    }

    /**
     * Provider info is reloaded first because the loaders read the provider's user name and id.
     * isUser checks currentIdentityProvider, not the provider argument: a business account goes to
     * loadBusiness and others to loadVehicloUser. After the load returns, onReloadComplete is
     * passed to ThreadUtils.runOnUiThread.
     */
    public void loadUserInfoAndImage(final IdentityProvider provider, final Runnable onReloadComplete) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                provider.reloadUserInfo();
                loadUserImage(provider.getUserImageUrl());

                if (!isUser()) {
                    loadBusiness();
                } else {
                    loadVehicloUser();
                }

                ThreadUtils.runOnUiThread(onReloadComplete);
            }
        });
    }

    private void loadBusiness() {
        // The business id is the user name, so it comes from the current provider or, failing
        // that, from the id saved in preferences.
        final String businessId  = getUserName();
        final BusinessMgmt businessMgmt = new BusinessMgmt();
        final AdminMgmt adminMgmt = new AdminMgmt();

        try {
            // Each service call authenticates with the current provider's login key and token.
            // Here businessId fills both id arguments.
            mBusiness = businessMgmt.fetchBusiness(getCurrentIdentityProvider().getCognitoLoginKey(),
                    getCurrentIdentityProvider().getToken(),
                    businessId,
                    businessId);
            // Reset only after the business fetch returns. A throwing fetch keeps the earlier
            // values and skips every step below.
            VehicloUtils.resetUserValues();

            SharedPreferences sharedPreferences = appContext.
                    getSharedPreferences("VEHICLO_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VEHICLO_USER_ID", businessId);
            editor.apply();

            List<String> jobTypes = adminMgmt.fetchJobTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                    getCurrentIdentityProvider().getToken(),
                    businessId);
            // Each lookup list is replaced only when the service returns one, and null keeps the
            // previous contents. An exception in one fetch skips the later ones: for example, a
            // failing fetchTaxes leaves the vehicle types unrefreshed.
            if (jobTypes != null) {
                VehicloUtils.getJobTypes().clear();
                VehicloUtils.getJobTypes().addAll(jobTypes);
            }
            List<String> taxTypes = adminMgmt.fetchTaxes(getCurrentIdentityProvider().getCognitoLoginKey(),
                    getCurrentIdentityProvider().getToken(),
                    businessId);
            if (taxTypes != null) {
                VehicloUtils.getTaxTypes().clear();
                VehicloUtils.getTaxTypes().addAll(taxTypes);
            }
            List<String> vehicleTypes = adminMgmt.fetchVehicleTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                    getCurrentIdentityProvider().getToken(),
                    businessId);
            if (vehicleTypes != null) {
                VehicloUtils.getVehicleTypes().clear();
                VehicloUtils.getVehicleTypes().addAll(vehicleTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVehicloUser() {
        // Unlike loadBusiness, this is keyed by the provider's user id, and nothing happens when
        // that id is null.
        final String userId = getCurrentIdentityProvider().getUserId();

        if (userId != null) {

            // Saved before the fetch, so the id stays saved even when the user cannot be fetched.
            SharedPreferences sharedPreferences = appContext.
                    getSharedPreferences("VEHICLO_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VEHICLO_USER_ID", userId);
            editor.apply();

            final UserMgmt userMgmt = new UserMgmt();
            final AdminMgmt adminMgmt = new AdminMgmt();
            try {
                mLoggedInUser = userMgmt.fetchUser(getCurrentIdentityProvider().getCognitoLoginKey(),
                        getCurrentIdentityProvider().getToken(),
                        userId);
                // From here on, the provider's user id is the fetched record's email.
                getCurrentIdentityProvider().setUserId(mLoggedInUser.getEmailId());
                VehicloUtils.resetUserValues();

                // On the user path only job and vehicle types are loaded; tax types are left
                // untouched.
                List<String> jobTypes = adminMgmt.fetchJobTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                        getCurrentIdentityProvider().getToken(),
                        userId);
                if (jobTypes != null) {
                    VehicloUtils.getJobTypes().clear();
                    VehicloUtils.getJobTypes().addAll(jobTypes);
                }

                List<String> vehicleTypes = adminMgmt.fetchVehicleTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                        getCurrentIdentityProvider().getToken(),
                        userId);
                if (vehicleTypes != null) {
                    VehicloUtils.getVehicleTypes().clear();
                    VehicloUtils.getVehicleTypes().addAll(vehicleTypes);
                }
            } catch (Exception e) {
                // User could not be fetched: create it from the Cognito user attributes
                getCurrentIdentityProvider()
                        .getCognitoUser()
                        .getDetails(new GetDetailsHandler() {
                            @Override
                            public void onSuccess(CognitoUserDetails cognitoUserDetails) {

                                User vehicloUser = new User();
                                Map<String, String> userAttributes = cognitoUserDetails.getAttributes().getAttributes();
                                // Without an email attribute, the record's email id falls back to
                                // the user id. Display name and contact are set only when their
                                // attributes are present.
                                String email = userAttributes.get("email");
                                if (email != null) {
                                    vehicloUser.setContactEmail(email);
                                    vehicloUser.setEmailId(email);
                                } else {
                                    vehicloUser.setEmailId(userId);
                                }
                                String userName = userAttributes.get("given_name");
                                if (userName != null) {
                                    vehicloUser.setDisplayName(userName);
                                }
                                String phoneNumber = userAttributes.get("phone_number");
                                if (phoneNumber != null) {
                                    vehicloUser.setDefaultUserContact(phoneNumber);
                                }

                                try {
                                    // Creates or updates the record under the original userId. If
                                    // a record comes back, it repeats the success path's loading;
                                    // a null result leaves mLoggedInUser null and the lists
                                    // unchanged.
                                    mLoggedInUser = userMgmt.createOrupdateUser(getCurrentIdentityProvider().getCognitoLoginKey(),
                                            getCurrentIdentityProvider().getToken(),
                                            userId,
                                            vehicloUser);
                                    if (mLoggedInUser != null) {
                                        getCurrentIdentityProvider().setUserId(mLoggedInUser.getEmailId());
                                        VehicloUtils.resetUserValues();

                                        List<String> jobTypes = adminMgmt.fetchJobTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                                                getCurrentIdentityProvider().getToken(),
                                                userId);
                                        if (jobTypes != null) {
                                            VehicloUtils.getJobTypes().clear();
                                            VehicloUtils.getJobTypes().addAll(jobTypes);
                                        }

                                        List<String> vehicleTypes = adminMgmt.fetchVehicleTypes(getCurrentIdentityProvider().getCognitoLoginKey(),
                                                getCurrentIdentityProvider().getToken(),
                                                userId);
                                        if (vehicleTypes != null) {
                                            VehicloUtils.getVehicleTypes().clear();
                                            VehicloUtils.getVehicleTypes().addAll(vehicleTypes);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // If the details fetch fails, mLoggedInUser and the lists stay as
                                // they were.
                                Log.e("IdentityManager", e.getLocalizedMessage());
                            }
                        });

                // Logs the original fetch error after the details request has been issued.
                Log.e("IdentityManager", e.getLocalizedMessage());
            }
        }
    }

    public Bitmap getUserImage() {
        return userImage;
    }

    public String getUserName() {
        // Prefers the provider's name. With no provider, or a null name, it falls back to the id
        // saved by the loaders, and returns null if none is saved.
        if (currentIdentityProvider != null && currentIdentityProvider.getUserName() != null) {
            return currentIdentityProvider.getUserName();
        }
        else {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("VEHICLO_PREFERENCES", Context.MODE_PRIVATE);
            return sharedPreferences.getString("VEHICLO_USER_ID", null);
        }
    }

    public Business getmBusiness() {
        return mBusiness;
    }

    public void setmBusiness(Business mBusiness) {
        this.mBusiness = mBusiness;
    }

    /**
     * Never returns null. A missing user is replaced by a guest placeholder stored in the field,
     * so later calls return that same object until a load or setmLoggedInUser replaces it.
     */
    public User getmLoggedInUser() {
        if (mLoggedInUser == null) {
            mLoggedInUser = new User();
            mLoggedInUser.setEmailId("guest@guest.com");
            mLoggedInUser.setEmergencyContact("9999999999");
        }
        return mLoggedInUser;
    }

    public void setmLoggedInUser(User mLoggedInUser) {
        this.mLoggedInUser = mLoggedInUser;
    }

    /**
     * True when there is no current provider, so sessions with no provider take the user path;
     * otherwise the provider decides.
     */
    public boolean isUser() {
        return currentIdentityProvider == null || currentIdentityProvider.isUser();
    }
    /*
     * Holds the current underlying credentials provider so that it
     * can be replaced on re-initialization.
     */
    private class AWSCredentialsProviderHolder implements AWSCredentialsProvider {
        /**
         * Null until the constructor's initializeCognito sets it. The delegating methods below
         * assume it is set.
         */
        private CognitoCachingCredentialsProvider underlyingProvider;

        @Override
        public AWSCredentials getCredentials() {
            return underlyingProvider.getCredentials();
        }

        @Override
        public void refresh() {
            underlyingProvider.refresh();
        }

        public CognitoCachingCredentialsProvider getUnderlyingProvider() {
            return underlyingProvider;
        }

        public void setUnderlyingProvider(CognitoCachingCredentialsProvider underlyingProvider) {
            this.underlyingProvider = underlyingProvider;
        }

    }

}
