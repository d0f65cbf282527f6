/*
 * Shows a driver's login hours. On opening, it fetches a summary over HTTPS and puts the date and
 * hours into two text views. After the user taps the date field, picks a month and presses the
 * button, it fetches that month's per-day login times and lists them. The spinner callback turns
 * the month label into item_month_number, which the button handler checks and the monthly task
 * reads when it builds its query. Both tasks use the user id and session token loaded in onCreate
 * and the host from PreferenceHelper, and show a progress dialog while they run.
 */
package com.lorvetro.drivers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvetro.drivers.adapter.Logih_Hr_Adapter;
import com.lorvetro.drivers.base.ActionBarBaseActivitiy;
import com.lorvetro.drivers.db.DBHelper;
import com.lorvetro.drivers.model.Login_hr;
import com.lorvetro.drivers.model.User;
import com.lorvetro.drivers.parse.ParseContent;
import com.lorvetro.drivers.utills.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login_Hr_Activity extends ActionBarBaseActivitiy implements AdapterView.OnItemSelectedListener {
    TextView tx1, tx2, spinner_year;
    EditText edtxt1;
    Button bt1;
    private ArrayList<Login_hr> loginList ;
    private Logih_Hr_Adapter loginAdapter;
    TextView tvname;
    public Spinner month_list;
    String date;
    String login_hours;
    String login_min;
    String heading;
    ListView logindetaillistView;
    /**
     * Session token and user id are read once in onCreate and sent as the token and id query
     * parameters of both requests.
     */
    String tokens;
    private ParseContent parseContent;
    String user_id;
    DBHelper dbHelper;
    /**
     * Rows for the monthly list. Each newCallWebservice_byget run replaces it with a fresh list in
     * doInBackground, and onPostExecute hands that list to a new AmountAdapter.
     */
    ArrayList<String> loginHistory;
    /**
     * item_month_number holds the chosen month as a string from "1" to "12". It is null until a
     * month is picked, and the button handler refuses to fetch while it is null or "0".
     */
    String item_month_number,item_month;
    List<String> month_options;

    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    TextView year_list;
    List<String>   year_options=new ArrayList<String>();
    private String mCustomText = ""; //for custom text in header
    String getmonth,getyear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.login_hr_detail);
        tx1 = (TextView) findViewById(R.id.textdate1);
        tx2 = (TextView) findViewById(R.id.loginhour);
        spinner_year = (TextView) findViewById(R.id.spinner_year);
        month_list=(Spinner)findViewById(R.id.month_list);

        edtxt1 = (EditText) findViewById(R.id.input_date);

        // Tapping the date field swaps it for the month spinner, the year label and the fetch
        // button. bt1 is assigned a few lines below, and this listener only reads it on a later
        // click.
        edtxt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edtxt1.setVisibility(View.GONE);
                bt1.setVisibility(View.VISIBLE);
                spinner_year.setVisibility(View.VISIBLE);
                month_list.setVisibility(View.VISIBLE);
            }
        });

        bt1 = (Button) findViewById(R.id.loginhr);
        tvname = (TextView) findViewById(R.id.name);

        year_list = (TextView) findViewById(R.id.spinner_year);
        // Index 0 is the placeholder "Select Date" and indices 1 to 12 are the months in calendar
        // order; onItemSelected treats position 0 as no choice.
        month_options=new ArrayList<String>();
        month_options.add("Select Date");
        month_options.add("Jan");
        month_options.add("Feb");
        month_options.add("March");
        month_options.add("April");
        month_options.add("May");
        month_options.add("June");
        month_options.add("July");
        month_options.add("Aug");
        month_options.add("Sep");
        month_options.add("Oct");
        month_options.add("Nov");
        month_options.add("Dec");
        year_options.add("2016");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, month_options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month_list.setAdapter(dataAdapter);
        // The activity itself receives selections. A Spinner reports its initial item once laid
        // out, so onItemSelected also runs with position 0 when the screen opens.
        month_list.setOnItemSelectedListener(this);

        setActionBarTitle ("Login Details");
        setActionBarIcon(R.drawable.promotion);
        tokens = new PreferenceHelper(this).getSessionToken();
        user_id = new PreferenceHelper(this).getUserId();
        logindetaillistView = (ListView) findViewById(R.id.loginhrlist);
        dbHelper = new DBHelper(getApplication());
        // The name label comes from the locally stored user record, and getUser's result is
        // dereferenced directly, so DBHelper must already hold a user.
        User user = dbHelper.getUser();
        tvname.setText(user.getFname() + " " + user.getLname());
        bt1.setOnClickListener(this);

        // Loads the summary as soon as the screen opens, independent of any month selection.
        new CallWebservice_byget().execute();

    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onClick(View view) {
        // Treats the action-bar notification button as a back action and handles the fetch button;
        // other ids fall through with no effect.
        switch (view.getId()) {

            case R.id.btnActionNotification:
                onBackPressed();
                Login_Hr_Activity.this.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.loginhr:

                // Blocks the monthly fetch until onItemSelected has set a month. Picking the
                // placeholder later shows a toast but keeps the earlier month number, so a fetch
                // then uses that month.
                if(item_month_number == null || item_month_number.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this,"Please Select Date",Toast.LENGTH_LONG).show();
                }else {
                    new newCallWebservice_byget().execute();
                }

                break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the overridden onBackPressed, which opens MapActivity; the
                // call to super below still runs afterwards.
                onBackPressed();


                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back always starts MapActivity and finishes this activity, with a left-slide transition,
        // instead of just popping this screen.
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fetches the current login summary. Its dialog is not cancelable, so the user waits until
     * onPostExecute dismisses it.
     */
    class CallWebservice_byget extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        String getResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login_Hr_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // GET with id and token as query parameters on port 8686 of the stored host; for
                // id 42 the address ends get_login_hours?id=42&token=<token>.
                String url = "https://" + new PreferenceHelper(Login_Hr_Activity.this).getHost() + ":8686/ridz/public/provider/get_login_hours?" + "id="+  user_id+"&token="+  tokens;
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                // Any failure here is only printed, which leaves getResponse null for
                // onPostExecute.
                getResponse = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return getResponse;
        }

        /**
         * Runs on the UI thread. The dialog is dismissed first, so it closes even when parsing
         * fails.
         */
        protected void onPostExecute(String getResponse) {
            pDialog.dismiss();
            try {

                JSONObject jsonObj = new JSONObject(getResponse);
                // The body must be a JSON object with a boolean success. A missing or malformed
                // body ends in the catch below, and the text views keep their current text.
                boolean strStatus = jsonObj.getBoolean("success");
                if(strStatus)
                {
                    date = jsonObj.getString("date");
                    login_hours = jsonObj.getString("login_hours");
                    login_min= jsonObj.getString("login_min");
                    heading = jsonObj.getString("Heading");
                    // Only date and login_hours reach the screen; login_min and heading are kept
                    // in activity fields.
                    tx1.setText(date);
                    tx2.setText(login_hours);

                }else{
                    // When success is false, the server's error string is shown as a toast; a
                    // missing error key throws and is logged instead.
                    Toast.makeText(Login_Hr_Activity.this,""+jsonObj.getString("error"),Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.e("response issue", e.getMessage());
            }

        }

    }


    /**
     * List adapter that shows each string of data in the txtAmt view of the given row layout.
     * getItem and getItemId both return the position index, so row text is reached only through
     * getView.
     */
    public class AmountAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> data;
        private LayoutInflater inflater = null;
        private int m_nlayoutID = 0;

        public AmountAdapter(Activity context, ArrayList<String> items,
                             int listRow) {
            activity = context;
            data = items;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_nlayoutID = listRow;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // Reuses the recycled row when one is offered and inflates the row layout otherwise;
            // that layout must contain a TextView with id txtAmt.
            if (convertView == null)
                vi = inflater.inflate(m_nlayoutID, null);
            TextView rowTitle = (TextView) vi.findViewById(R.id.txtAmt);

            rowTitle.setText(data.get(position));


            return vi;
        }

    }
    /**
     * Fetches per-day login times for the selected month. Unlike the summary task, its dialog can
     * be cancelled by the user.
     */
    class newCallWebservice_byget extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        String getResponse = null;
        boolean strStatus = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login_Hr_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            // A new list is made on each run, so rows from a previous month never mix with the
            // current ones.
            loginHistory = new ArrayList<String>();

            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The month comes from item_month_number and the year is written in as 2016; for
                // March the query ends &month=3&year=2016.
                String url = "https://" + new PreferenceHelper(Login_Hr_Activity.this).getHost() + ":8686/ridz/public/provider/get_monthlylogin_hours?" + "id="+  user_id+"&token="+  tokens  +"&month="+ item_month_number+  "&year="+  "2016";
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                getResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObj = new JSONObject(getResponse);
                strStatus = jsonObj.getBoolean("success");
                if (strStatus) {

                    JSONArray harray = jsonObj.getJSONArray("login_detaild");
                    for (int ind = 0; ind < harray.length(); ind++) {
                        JSONObject transObj = harray.getJSONObject(ind);

                        String getDate = transObj.getString("Date");
                        String getTime = transObj.getString("Time");
                        // For Date "5", month "3" and Time "6:30", the row reads "5/3/2016", then
                        // a blank line, then "Login Hour: 6:30".
                        String hTxt = getDate+"/"+ item_month_number +"/2016"+"\n\n"+"Login Hour: "+getTime;
                        loginHistory.add(hTxt);
                    }
                }
                // A false success gives a single placeholder row; a true success with an empty
                // login_detaild array leaves the list empty.
                if (!strStatus) {
                    loginHistory.add("No wallet history");
                }


            } catch (Exception e) {
                e.printStackTrace();
                // An exception keeps any rows already added and appends one error row with the
                // exception text.
                loginHistory.add("Error..." + e.toString());
            }
            return getResponse;
        }

        protected void onPostExecute(String getResponse) {
            pDialog.dismiss();
            // A fresh AmountAdapter over loginHistory replaces the previous one each time a month
            // is fetched.
            Login_Hr_Activity.this.runOnUiThread(new Runnable() {
                public void run() {
                    AmountAdapter myadapter = new AmountAdapter(Login_Hr_Activity.this, loginHistory, R.layout.row_wallet_amt);
                    logindetaillistView.setAdapter(myadapter);

                }
            });
        }

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Reads the label at the chosen index. The chain below maps each month label to its number
        // as a string, and position 0 leaves item_month_number unchanged.
        item_month = parent.getItemAtPosition(position).toString();
        if(position==0){

            Toast.makeText(this,"Please Select Date",Toast.LENGTH_LONG).show();

        }
        else if (item_month == "Jan"){
            item_month_number="1";
        }
        else if (item_month == "Feb"){
            item_month_number="2";
        }
        else if (item_month == "Feb"){
            item_month_number="0";
        }
        else if (item_month == "March"){
            item_month_number="3";
        }
        else if (item_month == "April"){
            item_month_number="4";
        }
        else if (item_month == "May"){
            item_month_number="5";
        }
        else if (item_month == "June"){
            item_month_number="6";
        }
        else if (item_month == "July"){
            item_month_number="7";
        }
        else if (item_month == "Aug"){
            item_month_number="8";
        }
        else if (item_month == "Sep"){
            item_month_number="9";
        }
        else if (item_month == "Oct"){
            item_month_number="10";
        }
        else if (item_month == "Nov"){
            item_month_number="11";
        }
        else if (item_month == "Dec"){
            item_month_number="12";
        }

    }
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    public void setCustomText(String customText)
    {
        this.mCustomText = customText;
        this.notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {

    }
}
