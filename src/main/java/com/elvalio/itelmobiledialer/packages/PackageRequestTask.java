/*
 * Runs one call to the billing server's package API in the background, using a two-step nonce
 * login. The first request sends the stored username and password and reads a nonce from the JSON
 * reply. The second request sends the MD5 of nonce, username and password, plus the request type
 * and, for subscriptions, the package ID. Its reply goes to onPostExecute, which parses it
 * according to the request type and reports through the PackageListener. A loading dialog is shown
 * before the call and dismissed afterwards.
 */
package com.elvalio.itelmobiledialer.packages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.asyncloading.AsyncTask;
import com.elvalio.itelmobiledialer.dialer.LoadingDialog;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.tecknovate.glinggring.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageRequestTask extends AsyncTask {
	/**
	 * This is the base endpoint built from the SIPProvider billing URL. It ends in "?", so query
	 * parameters are appended directly to it.
	 */
	private final String packageApiUrl;
    private Activity activity;
    private final String username;
    private final String password;
    /**
     * This nonce request carries the stored password as plain text and is used only for the first
     * call.
     */
    private final String firstRequestUrl;
    /**
     * This prefix holds only the username; each run appends the hashed password, the nonce and the
     * type.
     */
    private final String secondRequestUrl;
    /**
     * Chooses both the type parameter sent and how onPostExecute parses the reply:
     * getAvailablePackages, getSubscribedPackages or subscribePackage. Any other value is still
     * sent, but its reply reaches no listener.
     */
    private String requestType;
    /**
     * Only the constructor sets this, to true, so the loading dialog is always shown.
     */
    private boolean showProgress;
    private final LoadingDialog progressDialog;
    private PackageListener listener;
    /**
     * Read only for subscribePackage requests; it stays null until setPackageId is called.
     */
    private String packageId;

    /**
     * Reads the credentials from the MobileDialer preferences once, so later changes don't reach
     * this task. A missing entry becomes an empty string and is still put into both URLs.
     */
    public PackageRequestTask(Activity context,
                              final String requestType,
                              PackageListener listener) {
        // billingUrl is read once here, so a later change to it doesn't affect a task that already
        // exists.
        packageApiUrl = SIPProvider.getInstance().billingUrl + "api/packageHandler.jsp?";
        Log.i("PackageAsyncTask", "PACKAGE_BASE_URL = " + packageApiUrl);
        activity = context;
        this.requestType = requestType;
        showProgress = true;
        this.listener = listener;
        SharedPreferences sp = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = sp.getString("username", "");
        password = sp.getString("password", "");

        firstRequestUrl = packageApiUrl +
                "user=" + username + "&password=" + password;

        secondRequestUrl =
                packageApiUrl + "user=" + username;

        // Built eagerly so that onPreExecute and onPostExecute act on the same dialog instance.
        progressDialog = new LoadingDialog(context, getResourceString(R.string.please_wait));
    }

    public final void setPackageId(final String packageId) {
        this.packageId = packageId;
    }

    private String getResourceString(int resId) {
        return activity.getString(resId);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog.show();
        }
    }

    /**
     * The dialog is dismissed first, so it closes even when nothing is reported. Only a non-empty
     * String result is parsed, so an empty result, as after a failed fetch, reaches no listener
     * method. The offline marker "-1" is not a JSON object, so it ends in the JSONException path
     * of whichever branch runs.
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (result instanceof String) {
            String parseResponse = (String) result;
            if (!TextUtils.isEmpty(parseResponse)) {
                Log.i("PackageAsyncTask", "parseResponse = "
                        + parseResponse);
                // A missing key throws JSONException and stops the loop, keeping the items parsed
                // so far. A status other than "0" reports onFailure and then still delivers an
                // empty list below.
                if (requestType.equals("getAvailablePackages")) {
                    ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
                    try {
                        JSONObject statusObj = new JSONObject(parseResponse);
                        String status = statusObj.getString("status").trim();
                        Log.i("PackageAsyncTask", "status should be 0 = " + status);

                        if (status.equals("0")) {
                            JSONArray respones = statusObj
                                    .getJSONArray("response");

                            for (int i = 0; i < respones.length(); i++) {
                                Log.i("PackageAsyncTask", String.valueOf(i));

                                JSONObject singlePackage = respones
                                        .getJSONObject(i);
                                PackageItem singlePackageItem = new PackageItem();
                                singlePackageItem.setPackageId(singlePackage.getString("packageID"));

                                singlePackageItem.setPackageName(singlePackage.getString("packageName"));
                                singlePackageItem.setPackageValue(singlePackage.getString("totalPackageValue"));
                                singlePackageItem.setAutoRenew(singlePackage.getString("autoRenew"));
                                singlePackageItem.setActivationDate(singlePackage
                                        .getString("activationDate"));
                                singlePackageItem
                                        .setDeactivationDate(singlePackage.getString("deActivationDate"));
                                singlePackageItem
                                        .setValidity(singlePackage.getString("validityPeriod"));
                                singlePackageItem.setThumbnail(singlePackage.getString("thumbnail"));
                                singlePackageItem.setGroupId(singlePackage.getString("groupID"));
                                singlePackageItem.setGroupName(singlePackage.getString("groupName"));

                                singlePackageItem.setSubtitle(singlePackage.getString("subtitle"));
                                singlePackageItem.setPackageType(singlePackage.getString("packageType"));
                                singlePackageItem.setPackageMinutes(singlePackage.getString("packageMins"));
                                singlePackageItem
                                        .setCurrencySymbol(singlePackage.getString("currencySymbol"));
                                singlePackageItem
                                        .setDestinationCodes(singlePackage.getString("destinationCodes"));

                                packages.add(singlePackageItem);
                            }
                        } else {
                            listener.onFailure(getResourceString(R.string.there_was_something_wrong));
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }

                    // Reached on every path of this branch, so the listener always gets a list,
                    // possibly empty, even after onFailure.
                    listener.onAvailablePackages(packages);
                } else if (requestType.equals("getSubscribedPackages")) {
                    parseSubscribedPackages(parseResponse);
                } else if (requestType.equals("subscribePackage")) {
                    String status = "";
                    try {
                        JSONObject statusObj = new JSONObject(parseResponse);
                        status = statusObj.getString("status").trim();

                        // Status "0" means success here, as in the list requests; any other status
                        // reports the server's msg text.
                        if (status.equals("0")) {
                            listener.onSubscribeResponse(status);
                        } else {
                            listener.onFailure(statusObj.getString("msg").trim());
                        }

                    } catch (JSONException e) {
                        // do nothing
                    }
                    // This also runs after the success call and after onFailure above. When the
                    // reply isn't JSON or has no status, the status sent is the empty string.
                    listener.onSubscribeResponse(status);
                }

            }
        }
    }

    /**
     * Uses the subscribed list's own key names, such as activationTime instead of activationDate,
     * and deActivationTime fills both the deactivation time and the deactivation date. A missing
     * key throws, ends the loop and keeps the earlier items. The list reaches the listener on
     * every path; it is empty when the status isn't "0" or the reply isn't JSON.
     */
    private void parseSubscribedPackages(String parseResponse) {
        ArrayList<PackageItem> subscribedPackageList = new ArrayList<PackageItem>();
        if (parseResponse != null) {
            try {
                JSONObject jsonObj = new JSONObject(parseResponse);
                String status = jsonObj.getString("status").trim();
                if (status.equals("0")) {
                    // Getting JSON Array node
                    JSONArray packages = jsonObj.getJSONArray("response");

                    // looping through all packages
                    for (int i = 0; i < packages.length(); i++) {
                        Log.e("Response", String.valueOf(i));

                        JSONObject singlePackage = packages.getJSONObject(i);
                        PackageItem singlePackageItem = new PackageItem();

                        if (singlePackage.getString("thumbnail") != null) {
                            singlePackageItem.setThumbnail(singlePackage
                                    .getString("thumbnail"));
                        }
                        if (singlePackage.getString("groupID") != null) {
                            singlePackageItem.setGroupId(singlePackage.getString("groupID"));
                        }

                        if (singlePackage.getString("packageID") != null) {
                            singlePackageItem.setPackageId(singlePackage
                                    .getString("packageID"));
                        }
                        if (singlePackage.getString("unUsedMin") != null) {
                            singlePackageItem
                                    .setUnusedMinutes(singlePackage.getString("unUsedMin"));
                        }

                        if (singlePackage.getString("availableMins") != null) {
                            singlePackageItem
                                    .setAvailableMinutes(singlePackage.getString("availableMins"));
                        }
                        if (singlePackage.getString("packageType") != null) {
                            singlePackageItem
                                    .setPackageType(singlePackage.getString("packageType"));
                        }
                        if (singlePackage.getString("packageMins") != null) {
                            singlePackageItem
                                    .setPackageMinutes(singlePackage.getString("packageMins"));
                        }
                        if (singlePackage.getString("packageValue") != null) {
                            singlePackageItem
                                    .setPackageValue(singlePackage.getString("packageValue"));
                        }
                        if (singlePackage.getString("deActivationTime") != null) {
                            singlePackageItem.setDeactivationTime(singlePackage
                                    .getString("deActivationTime"));
                        }
                        if (singlePackage.getString("subtitle") != null) {
                            singlePackageItem.setSubtitle(singlePackage.getString("subtitle"));
                        }
                        if (singlePackage.getString("packageName") != null) {
                            singlePackageItem
                                    .setPackageName(singlePackage.getString("packageName"));
                        }
                        if (singlePackage.getString("activationTime") != null) {
                            singlePackageItem
                                    .setActivationDate(singlePackage.getString("activationTime"));
                        }
                        if (singlePackage.getString("unUsedBalance") != null) {
                            singlePackageItem
                                    .setUnusedBalance(singlePackage.getString("unUsedBalance"));
                        }
                        if (singlePackage.getString("validity") != null) {
                            singlePackageItem.setValidity(singlePackage
                                    .getString("validity"));
                        }

                        if (singlePackage.getString("activationTime") != null) {
                            singlePackageItem
                                    .setActivationDate(singlePackage.getString("activationTime"));
                        }
                        if (singlePackage.getString("deActivationTime") != null) {
                            singlePackageItem
                                    .setDeactivationDate(singlePackage.getString("deActivationTime"));
                        }

                        subscribedPackageList.add(singlePackageItem);
                    }
                }
            } catch (JSONException e) {
                Log.e("Connection Manager", "Json parsing error: "
                        + e.getMessage());
            }
        }
        listener.onSubscribedPackages(subscribedPackageList);
    }

    /**
     * Hashes the nonce, username and password, joined in that order with no separators and encoded
     * as UTF-8, and returns 32 lowercase hex characters.
     */
    private static String md5Digest(String nonce, String username, String password) {
        String md5Data = (nonce + username + password);
        Log.d("PackageAsyncTask", "String to be md5 for user " + username);
        // Create MD5 Hash
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(md5Data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero.
        // Byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
        for (int i = 0; i < messageDigest.length; i++)
            hexString.append(Integer.toString((
                            messageDigest[i] & 0xFF) + 0x100,
                    16).substring(1));
        return hexString.toString();
    }

    /**
     * Sends a GET with the default connection settings and reads the body either as a nonce or as
     * joined lines. Any IOException, including one thrown for an HTTP error status, yields an
     * empty string.
     */
    private static String fetchUrl(String urlString, boolean firstRequest) {
        String jsonResponse = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            BufferedInputStream in =
                    new BufferedInputStream(connection.getInputStream());

            if (firstRequest) {
                jsonResponse = readNonce(in);
            } else {
                jsonResponse = readStreamLines(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * Joins the non-empty lines with no separator, which keeps a multi-line JSON body parseable.
     * If reading fails, it returns what was read up to that point.
     */
    private static String readStreamLines(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String buffer;
        String readLine = "";
        try {
            while ((buffer = reader.readLine()) != null) {
                if (!buffer.isEmpty()) {
                    Log.d("PackageAsyncTask", "doInBackground:  buffer " + buffer);
                    readLine += buffer;
                }
            }

        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return readLine;
    }

    /**
     * Reads the whole body, then takes the trimmed nonce field. A body that isn't JSON or has no
     * nonce gives an empty string.
     */
    private static String readNonce(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String buffer;
        String readStreamFirstRequest = "";
        String nonceRecieved = "";
        try {
            while ((buffer = reader.readLine()) != null) {
                readStreamFirstRequest += buffer;
            }
            Log.d("PackageAsyncTask",
                    "readStreamFirstRequest: " + readStreamFirstRequest);
            JSONObject obj = new JSONObject(readStreamFirstRequest);
            nonceRecieved = obj.getString("nonce").trim();

            // The nonce is already stored at this point, so a missing status throws here but the
            // nonce is still returned.
            String status = obj.getString("status").trim();
            Log.d("PackageAsyncTask", "nonceReceived: " + nonceRecieved);
            Log.d("PackageAsyncTask", "status: " + status);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (JSONException e) {
            Log.e("PackageAsyncTask", "Json parsing error: " + e.getMessage());
        }
        return nonceRecieved;
    }

    /**
     * Returns "-1" without any request when no network is connected or connecting. Otherwise the
     * second call runs even if the nonce call failed, and the empty nonce is hashed and sent.
     */
    @Override
    protected final Object doInBackground() {
        ConnectivityManager connManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return "-1";
        }

        // Logs the second prefix with a masked password instead of firstRequestUrl, which holds
        // the plain password.
        Log.d("PackageAsyncTask", "doInBackground: firstUrl: " + secondRequestUrl + "&password=***");
        String nonceRecieved = fetchUrl(firstRequestUrl, true);
        Log.e("PackageAsyncTask", "nonceReceived= " + nonceRecieved);
        String md5 = md5Digest(nonceRecieved, username, password);
        Log.e("PackageAsyncTask", "md5= " + md5);

        String secondurlString;
        if (requestType.equals("subscribePackage")) {
            // A packageId that was never set is written as the text null by string concatenation.
            secondurlString = secondRequestUrl + "&password=" + md5 + "&nonce=" + nonceRecieved + "&type=" + requestType + "&packageID=" + packageId;
        } else {
            secondurlString = secondRequestUrl + "&password=" + md5 + "&nonce=" + nonceRecieved + "&type=" + requestType;
        }

        Log.d("PackageAsyncTask", "doInBackground: secondUrl: " + secondurlString);

        // The reply is returned unparsed; onPostExecute parses it according to the request type.
        String secondResponse = fetchUrl(secondurlString, false);
        Log.d("PackageAsyncTask", "doInBackground: secondresponse " + secondResponse);

        return secondResponse;
    }
}
