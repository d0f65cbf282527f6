/*
 * Runs the app's screens under Robolectric against DriverServer, which startBackEnd launches once
 * for the whole class. Each test first calls logIn to leave the session and user row that
 * MapActivity needs, then reaches a screen through the start screen's buttons with open. It waits
 * with waitUntil for network answers delivered on the main looper. ConscryptMode OFF keeps
 * Robolectric from installing Conscrypt, so HTTPS runs through the JDK's own TLS. Tests assert
 * only what is shown: titles, texts, list rows, toasts, visibility and the intents that buttons
 * start.
 */
package com.lorvetro.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvetro.drivers.db.DBHelper;
import com.lorvetro.drivers.utills.PreferenceHelper;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import stubs.DriverServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, screen by screen, against the back-end stand-in in stubs/ (driver 7 of stubs/drivers.txt). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DriversAppTest {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        // The servers stay up for all tests of the class, and the data file path is relative to
        // the working directory.
        DriverServer.start("stubs/drivers.txt");
    }

    /** What the login screen, not part of this app, leaves behind; the host points at the stand-in. */
    static void logIn(String token) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any screen reads them;
        // HOST is the host DriverServer listens on.
        app.getSharedPreferences(PreferenceHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceHelper.USER_ID, "7")
                .putString(PreferenceHelper.SESSION_TOKEN, token)
                .putString(PreferenceHelper.HOST, "127.0.0.1").commit();
        DBHelper dbHelper = new DBHelper(app);
        // getWritableDatabase runs DBHelper.onCreate on first open, which creates the table this
        // insert needs; every "Ravi Kumar" asserted later comes from this row.
        dbHelper.getWritableDatabase().execSQL("INSERT INTO user VALUES (?, ?)", new Object[] {"Ravi", "Kumar"});
        dbHelper.close();
    }

    /** Opens a screen from the start screen's button, with the intent that the app sends. */
    static <T extends Activity> T open(int button, Class<T> screen) {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(button).performClick();
        // Robolectric only records started intents, so the target is built from the recorded one
        // and receives exactly the extras the app sent.
        return Robolectric.buildActivity(screen, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, so it gives up after about 5 seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling runs the callbacks posted to the main looper, where Volley delivers answers;
            // without it the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a month in the screen's list, presses its button and returns the rows shown. */
    static List<String> rowsOfMonth(Login_Hr_Activity screen, int position) throws InterruptedException {
        ListView list = screen.findViewById(R.id.loginhrlist);
        // The wait below ends only when the screen installs a different adapter object, not when
        // this one changes its contents.
        ListAdapter shown = list.getAdapter();
        screen.month_list.setSelection(position);
        // Lets any callback posted by the selection run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.loginhr).performClick();
        waitUntil(() -> list.getAdapter() != shown);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each row directly, so reading does not
            // depend on which rows the ListView holds as children.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtAmt)).getText().toString());
        }
        return rows;
    }

    @Test
    public void startOpensMyAccountAndLoginDetails() throws Exception {
        logIn("tok7");
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, launcher).setup().get();
        // The manifest's launcher entry must name MapActivity.
        assertEquals(MapActivity.class.getName(), launcher.getComponent().getClassName());

        map.findViewById(R.id.btnMyAccount).performClick();
        Intent account = shadowOf(map).getNextStartedActivity();
        assertEquals(MyAccount.class.getName(), account.getComponent().getClassName());
        assertEquals("7", account.getStringExtra("id"));
        assertEquals("tok7", account.getStringExtra("token"));
        assertEquals("Ravi Kumar", account.getStringExtra("dname"));
        MyAccount myAccount = Robolectric.buildActivity(MyAccount.class, account).setup().get();
        waitUntil(() -> !text(myAccount, R.id.currentbal).isEmpty());

        // getNextStartedActivity consumed the My Account intent, so this call returns the Login
        // Details one.
        map.findViewById(R.id.btnLoginDetails).performClick();
        Intent login = shadowOf(map).getNextStartedActivity();
        Login_Hr_Activity loginHours = Robolectric.buildActivity(Login_Hr_Activity.class, login).setup().get();
        waitUntil(() -> !text(loginHours, R.id.textdate1).isEmpty());
    }

    @Test
    public void latestLoginHours() throws Exception {
        logIn("tok7");
        Login_Hr_Activity screen = open(R.id.btnLoginDetails, Login_Hr_Activity.class);
        assertEquals("Login Details", screen.getActionBar().getTitle());
        assertEquals("Ravi Kumar", text(screen, R.id.name));
        waitUntil(() -> !text(screen, R.id.textdate1).isEmpty());
        // DriverServer sends the latest day with sessions in LocalDate's ISO form and login_hours
        // as whole hours, so "1" means that day totals 60 to 119 minutes.
        assertEquals("2016-02-03", text(screen, R.id.textdate1));
        assertEquals("1", text(screen, R.id.loginhour));
    }

    @Test
    public void loginHoursOfAMonth() throws Exception {
        logIn("tok7");
        Login_Hr_Activity screen = open(R.id.btnLoginDetails, Login_Hr_Activity.class);
        View button = screen.findViewById(R.id.loginhr);
        // The fetch button stays hidden until the date field is pressed, which also shows the
        // month list.
        assertEquals(View.GONE, button.getVisibility());
        screen.findViewById(R.id.input_date).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, screen.month_list.getVisibility());

        // Reset ensures the toast read below comes from this press, not an earlier one.
        ShadowToast.reset();
        button.performClick();
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());

        // DriverServer formats Time as minutes / 60 and minutes % 60 padded to two digits, so 285
        // minutes give 4:45 and 170 give 2:50.
        assertEquals(List.of("4/1/2016\n\nLogin Hour: 4:45", "9/1/2016\n\nLogin Hour: 2:50"), rowsOfMonth(screen, 1));
        // This month yields the screen's single placeholder row instead of day rows.
        assertEquals(List.of("No wallet history"), rowsOfMonth(screen, 3));
    }

    @Test
    public void myAccountShowsBalanceAndOpensDetailsAndTopUp() throws Exception {
        logIn("tok7");
        MyAccount screen = open(R.id.btnMyAccount, MyAccount.class);
        waitUntil(() -> !text(screen, R.id.currentbal).isEmpty());
        // DriverServer passes the balance text through unchanged; the leading space and rupee sign
        // come from the screen.
        assertEquals(" ₹ 1520.75", text(screen, R.id.currentbal));
        assertEquals("Ravi Kumar", text(screen, R.id.name));
        assertEquals("My Account", screen.getActionBar().getTitle());

        for (int button : new int[] {R.id.account, R.id.topup}) {
            assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
            screen.findViewById(button).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(button == R.id.account ? AccountDetailClass.class.getName() : TopupDetail.class.getName(),
                    started.getComponent().getClassName());
            assertEquals("7", started.getStringExtra("id"));
            assertEquals("tok7", started.getStringExtra("token"));
        }
    }

    @Test
    public void wrongTokenShowsTheServersError() throws Exception {
        // A token that does not match makes DriverServer answer HTTP 200 with success false and
        // the error text, so screens must react to the body, not the status.
        logIn("stolen");
        open(R.id.btnLoginDetails, Login_Hr_Activity.class);
        waitUntil(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));

        MyAccount account = open(R.id.btnMyAccount, MyAccount.class);
        // With a rejected answer, My Account shows the empty-history text and keeps both detail
        // buttons invisible.
        waitUntil(() -> account.findViewById(R.id.tvHistoryEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, account.findViewById(R.id.account).getVisibility());
        assertEquals(View.INVISIBLE, account.findViewById(R.id.topup).getVisibility());
    }

    /** The connection drops halfway through the account's answer: a server of its own on 127.0.0.2, with its own key. */
    @Test
    public void myAccountShowsAnErrorWhenTheAnswerBreaksOff() throws Exception {
        logIn("tok7");
        // Moves the saved host off DriverServer, so the account call reaches only the server built
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceHelper.HOST, "127.0.0.2").commit();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("target/tls-127.0.0.2.p12"), "stubpass".toCharArray()), "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the JDK defaults; only the server key is
        // needed here.
        tls.init(keys.getKeyManagers(), null, null);
        // Same port as DriverServer's account listener but on the other host, so the two don't
        // clash; backlog 0 takes the system default.
        HttpsServer cutOff = HttpsServer.create(new InetSocketAddress("127.0.0.2", 9090), 0);
        cutOff.setHttpsConfigurator(new HttpsConfigurator(tls));
        cutOff.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Transfer-Encoding", "chunked");
            exchange.getResponseHeaders().set("Connection", "close");
            // The length 5 matches the five bytes written below, so all of them are sent; the
            // client, told the body is chunked, then meets the close instead of the rest of the
            // chunk.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("10\r\n{".getBytes()); // a chunk of 16 bytes, cut off after the first
            exchange.close();
        });
        cutOff.start();
        MyAccount account = open(R.id.btnMyAccount, MyAccount.class);
        waitUntil(() -> account.findViewById(R.id.tvHistoryEmpty).getVisibility() == View.VISIBLE);
        // A broken answer gives a toast starting with "Error..." and the same empty-history text
        // as a rejected token.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error..."));
        cutOff.stop(0);
    }

    @Test
    public void backButtonGoesToTheStartScreen() {
        logIn("tok7");
        // Both screens are built before the loop runs, each from its own fresh start screen.
        for (Activity screen : new Activity[] {
                open(R.id.btnLoginDetails, Login_Hr_Activity.class), open(R.id.btnMyAccount, MyAccount.class)}) {
            // The base class turns this button into onBackPressed. Each screen is expected to
            // start MapActivity, pass the id back only from My Account, slide in from the left and
            // finish.
            screen.findViewById(R.id.btnActionNotification).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(screen instanceof MyAccount ? "7" : null, started.getStringExtra("id"));
            assertEquals(R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
            assertTrue(screen.isFinishing());
        }
    }
}
