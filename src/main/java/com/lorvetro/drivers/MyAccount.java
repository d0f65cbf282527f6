/*
 * Shows the driver's account balance and name, and offers buttons that lead to the account detail
 * and top-up screens. onCreate reads the driver id, token and name from the starting intent, fills
 * in the name from the local user record and starts JsonReadTask. That task posts the id and token
 * to the account details endpoint twice in the background. The first response decides success, and
 * onPostExecute then calls showAccountDetails on the UI thread, which either shows the balance and
 * reveals the buttons or shows the empty image. Back returns to MapActivity with the driver id.
 */
package com.lorvetro.drivers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvetro.drivers.base.ActionBarBaseActivitiy;
import com.lorvetro.drivers.db.DBHelper;
import com.lorvetro.drivers.model.User;
import com.lorvetro.drivers.utills.PreferenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends ActionBarBaseActivitiy {
    String test,responseText;
    protected PreferenceHelper preferenceHelper;
    JSONObject object1;
    JSONObject object2;
    String driverid, drivertoken, drivername, success;
    ImageView noitem;
    /**
     * Name of the response member whose value, read as a string, decides whether account details
     * are shown.
     */
    private final String KEY_SUCCESS = "success";
    ProgressBar progressBar;
    DBHelper dbHelper;
    private Button btnaccount, btntop;
    TextView tvname, tvcurr;
    private String url;
    private String id;
    private String token;
    HttpClient httpclient ;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    private String jsonResult;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        setActionBarTitle("My Account");
        setActionBarIcon(R.drawable.ic_rupee);

        // The starting intent must carry extras; a missing id, token or dname key leaves the
        // matching field null.
        driverid = getIntent().getExtras().getString("id", null);
        drivertoken = getIntent().getExtras().getString("token", null);
        drivername = getIntent().getExtras().getString("dname", null);
        tvname = (TextView) findViewById(R.id.name);
        tvcurr = (TextView) findViewById(R.id.currentbal);
        btnaccount = (Button) findViewById(R.id.account);
        noitem = (ImageView) findViewById(R.id.tvHistoryEmpty);
        btntop = (Button) findViewById(R.id.topup);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        dbHelper = new DBHelper(getApplication());
        User user = dbHelper.getUser();
        // Shows the stored first name at once; showAccountDetails replaces it with the server's
        // full name on success.
        tvname.setText(user.getFname());

        // The argument is ignored, because doInBackground builds its own address from the stored
        // host.
        JsonReadTask task = new JsonReadTask();
        task.execute(new String[]{url});



        // Both buttons forward the same driver id and token, under the keys id and token, to the
        // next screen.
        btnaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyAccount.this, AccountDetailClass.class);
                i.putExtra("id", driverid);
                i.putExtra("token", drivertoken);
                startActivity(i);

            }
        });

        btntop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent j = new Intent(MyAccount.this, TopupDetail.class);
                j.putExtra("id", driverid);
                j.putExtra("token", drivertoken);

                startActivity(j);
            }
        });


    }

    private class JsonReadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The buttons stay hidden while loading and come back only when showAccountDetails
            // finds success equal to "true".
            progressBar.setVisibility(View.VISIBLE);
            btnaccount.setVisibility(View.GONE);
            btntop.setVisibility(View.GONE);
        }

        protected String doInBackground(String... params) {

            httpclient = new DefaultHttpClient();
            // POST to port 9090 of the stored host with form fields driverid and token;
            // nameValuePairs is sized for these two.
            httppost = new HttpPost("https://" + new PreferenceHelper(MyAccount.this).getHost() + ":9090/DriverApp/rest/service/accountdetails");
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("driverid", driverid));
            nameValuePairs.add(new BasicNameValuePair("token", drivertoken));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                // This local jsonResult shadows the field of the same name and feeds only the
                // success check.
                String jsonResult = inputStreamToString(
                        response.getEntity().getContent()).toString();



                    object1 = new JSONObject(jsonResult);
                     responseText = object1+ "";
                 // optString turns a boolean true into "true" and a missing key into an empty
                 // string, so only a true success passes the check in showAccountDetails.
                 success= object1.optString(KEY_SUCCESS);
                MyAccount.this.runOnUiThread(new Runnable() {
                    public void run() {

                    } });

            } catch (UnsupportedEncodingException e) {
                // A failure in this block is only printed. success keeps its previous value, which
                // on a first load is null and leads showAccountDetails to the empty state.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Second request; its body is kept for showAccountDetails
            try {
                HttpResponse response = httpclient.execute(httppost);
                jsonResult = inputStreamToString(
                        response.getEntity().getContent()).toString();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Results travel through fields rather than the return value, so onPostExecute ignores
            // its argument.
            return null;
        }

        /**
         * Joins the body's lines with no separators between them. On a read error it posts a toast
         * on the UI thread and returns what was read so far.
         */
        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            } catch (final IOException e) {
                MyAccount.this.runOnUiThread(new Runnable() {
                    public void run() {
                Toast.makeText(getApplicationContext(),
                        "Error..." + e.toString(), Toast.LENGTH_LONG).show();
                    } });
            }
            return answer;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after both requests, so showAccountDetails can touch views and
            // read the fields set in the background.
            showAccountDetails();
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    public void showAccountDetails() {

        // Null, or any value other than "true", takes the else branch.
        if ("true".equals(success)) {

            try {

                JSONObject jsonResponse = new JSONObject(jsonResult);

                // Only the first element of the types array is used; it carries the balance and
                // the name fields.
                JSONArray jsonMainNode = jsonResponse.optJSONArray("types");


                JSONObject jsonChildNode = jsonMainNode.getJSONObject(0);
                String balance = jsonChildNode.optString("accountbalance");
                String firstName = jsonChildNode.optString("first_name");
                String lastName = jsonChildNode.optString("last_name");
                String mobile = jsonChildNode.optString("mobile");

                // The balance arrives as text and is parsed to a double before formatting.
                Double bal = Double.parseDouble(balance);

                 // The ##.## pattern keeps all integer digits and up to two decimals and drops
                 // trailing zeros, so 250.0 shows as "₹ 250" and 1234.5 as "₹ 1234.5".
                 tvcurr.setText(" ₹ " + new DecimalFormat("##.##").format(bal));
                tvname.setText(firstName+" "+lastName);

                btnaccount.setVisibility(View.VISIBLE);
                btntop.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                // Only JSON errors are caught here and shown as a short toast; in that case the
                // buttons stay hidden.
                Toast.makeText(getApplicationContext(), "Error" + e.toString(),
                        Toast.LENGTH_SHORT).show();
            }

        } else {

            // Without success the empty-state image shows. INVISIBLE keeps the buttons' layout
            // space, unlike the GONE used while loading.
            noitem.setVisibility(View.VISIBLE);
            btntop.setVisibility(View.INVISIBLE);
            btnaccount.setVisibility(View.INVISIBLE);

        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The action-bar notification button acts as back.
            case R.id.btnActionNotification:
                onBackPressed();
                MyAccount.this.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
                break;

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen before opening MapActivity with the driver id, so this screen does
        // not stay on the back stack.
        finish();
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("id", driverid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

}
