package in.calbelio.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import in.calbelio.callerid.activity.LoginActivity;
import in.calbelio.callerid.activity.MainActivity;
import in.calbelio.callerid.global.Database;
import in.calbelio.callerid.global.G;
import in.calbelio.callerid.models.DBIDModel;
import in.calbelio.callerid.models.UserModel;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Runs the app's screens and call receiver through its own classes against the stand-in server, stubs/ApiServer.java.
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    /**
     * Holds the server's stdout and stderr; the tests check its contents and its length.
     */
    static final File SERVER_LOG = new File("target/api-server.log");
    static Process server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/ApiServer.java").redirectErrorStream(true)
                .redirectOutput(SERVER_LOG).start();
        // Polls port 8089 at most 200 times at 100 ms each, which is about 20 s. If the server
        // never listens, the loop ends quietly and the tests fail later.
        for (int i = 0; i < 200 && !listening(); i++)
            Thread.sleep(100);
    }

    static boolean listening() {
        // A successful connect means something accepts connections on the port; any exception
        // counts as not listening yet.
        try (Socket socket = new Socket("127.0.0.1", 8089)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        // Runs AsyncTasks synchronously, so their HTTP calls finish inside the click or idle()
        // that started them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("111");
        // Every test starts with phone state denied, and a test that needs the device id "111"
        // calls grantPhoneState first.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
    }

    // as on a device, reading the device id throws until the permission is granted
    void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both steps are needed: one grants the app permission and the other makes the shadow
        // TelephonyManager stop throwing on reads.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
    }

    /**
     * Each call appends rows, so the latest company ID is the one G.DBID returns. A null uid
     * leaves User_Master empty, which G.UserID reports as "".
     */
    void saved(String dbid, String uid) {
        Database db = new Database(app);
        db.DBID_insertData(new DBIDModel(dbid));
        if (uid != null)
            db.User_insertData(new UserModel(uid, "Someone"));
    }

    LoginActivity login() {
        // setup() runs create, start and resume, and idle() then runs the work they posted,
        // including the server requests.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(LoginActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean hasLogo(android.app.Activity activity) {
        // Any BitmapDrawable in ivlogo counts as a loaded logo; any other drawable, or none,
        // counts as absent.
        return ((ImageView) activity.findViewById(R.id.ivlogo)).getDrawable() instanceof BitmapDrawable;
    }

    static String alert() {
        // Reads the message of the most recent AlertDialog and throws if no dialog was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void assertOpensMain(LoginActivity activity) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static void assertOnlyAsksForPhoneState(LoginActivity activity) {
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent and allows only the permission-request action, so no other
        // screen was opened.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
    }

    @Test
    public void launcherShowsCompanyIdFormAndAsksForPhoneState() {
        LoginActivity activity = login();

        assertTrue(shows(activity, R.id.lldbid));
        assertTrue(!shows(activity, R.id.llloginform) && !shows(activity, R.id.llnointernetconnection));
        assertOnlyAsksForPhoneState(activity);
    }

    @Test
    public void withoutNetworkOnlyTheNoInternetPanelAndAlertShow() {
        LoginActivity running = login();
        // The network is removed only after the first launch, so both the button alerts and a
        // fresh launch run without a connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        click(running, R.id.btnDone);
        assertEquals(app.getString(R.string.alertbox_nointernet_message), alert());
        click(running, R.id.btnlogin);
        assertTrue(shows(running, R.id.llnointernetconnection) && !shows(running, R.id.lldbid));

        LoginActivity activity = login();
        assertTrue(shows(activity, R.id.llnointernetconnection));
        assertTrue(!shows(activity, R.id.lldbid) && !shows(activity, R.id.llloginform));
    }

    @Test
    public void companyIdLoadsLogoAndShowsLoginFormUnknownOneLeavesIdForm() {
        LoginActivity activity = login();

        // "9999" is not accepted: the form stays on the company ID panel and no logo loads.
        type(activity, R.id.txtDBID, "9999");
        click(activity, R.id.btnDone);
        assertTrue(shows(activity, R.id.lldbid) && !shows(activity, R.id.llloginform));
        assertTrue(!hasLogo(activity));

        type(activity, R.id.txtDBID, "1001");
        click(activity, R.id.btnDone);
        // Once "1001" is accepted it is saved as the newest DBID_Master row.
        assertEquals("1001", G.DBID(G.CallerDB));
        assertTrue(hasLogo(activity));
        assertTrue(shows(activity, R.id.llloginform) && !shows(activity, R.id.lldbid));
    }

    /**
     * Grants phone state, saves company 1001 with no user, launches, types the credentials and
     * presses login.
     */
    LoginActivity logIn(String username, String password) {
        grantPhoneState();
        saved("1001", null);
        LoginActivity activity = login();
        type(activity, R.id.txtUserName, username);
        type(activity, R.id.txtPassword, password);
        click(activity, R.id.btnlogin);
        return activity;
    }

    @Test
    public void activeLoginSavesUserAndOpensMainOncePhoneStateIsGranted() {
        saved("1001", null);
        LoginActivity asking = login();
        type(asking, R.id.txtUserName, "asha");
        type(asking, R.id.txtPassword, "asha123");
        // Without phone state the first attempt only asks for the permission and opens nothing.
        click(asking, R.id.btnlogin);
        assertOnlyAsksForPhoneState(asking);

        LoginActivity activity = logIn("asha", "asha123");

        assertOpensMain(activity);
        // The uid "11" from the server's answer is what lands in User_Master.
        assertEquals("11", G.UserID(G.CallerDB));
    }

    @Test
    public void refusedLoginsShowTheirAlertsAndSaveNoUser() {
        assertEquals("Sorry! Incorrect user or password.", alertOf(logIn("asha", "wrong")));
        assertEquals("User Account Expired.", alertOf(logIn("meena", "meena123")));
        assertEquals("User Already Registered", alertOf(logIn("kiran", "kiran123")));
        // None of the three refused logins stored a user.
        assertEquals("", G.UserID(G.CallerDB));
    }

    static String alertOf(LoginActivity activity) {
        // First checks that no screen was started, then returns the alert message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return alert();
    }

    @Test
    public void reopenWithActiveUserGoesStraightToMainOncePhoneStateIsGranted() {
        saved("1001", "11");
        LoginActivity asking = login();
        // Without the permission the saved user is not sent to MainActivity yet, and the login
        // form stays visible.
        assertOnlyAsksForPhoneState(asking);
        assertTrue(shows(asking, R.id.llloginform));

        grantPhoneState();
        LoginActivity activity = login();

        assertOpensMain(activity);
        assertTrue(hasLogo(activity));
    }

    @Test
    public void reopenWithExpiredOrInactiveUserAlertsAndRemovesUser() {
        grantPhoneState();
        // User "13" is reported as expired, so the app shows the alert and deletes the saved row.
        saved("1001", "13");
        login();
        assertEquals("User Account Expired.", alert());
        assertEquals("", G.UserID(G.CallerDB));

        // This adds a second 1001 row, and G.DBID still returns "1001".
        saved("1001", "12");
        LoginActivity activity = login();
        assertEquals("User Account Inactive", alert());
        assertEquals("", G.UserID(G.CallerDB));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainScreenHasCallerIdToolbarAndLogo() {
        saved("1001", "11");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals("Caller ID", activity.getSupportActionBar().getTitle());
        assertTrue(hasLogo(activity));
    }

    void call(String state, String number) {
        // Sends the broadcast the phone-state receiver listens for, with the state and the
        // incoming number as extras.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    @Test
    public void incomingCallToastsAndIdentifiesCaller() throws Exception {
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("Call started...", ShadowToast.getTextOfLatestToast());
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("Call ended...", ShadowToast.getTextOfLatestToast());

        saved("1001", "11");
        call(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");
        // The "+91" prefix is dropped: "+919876543210" shows as "9876543210", and the server log
        // records the lookup for user 11 under that number.
        assertEquals("Incoming call...9876543210", ShadowToast.getTextOfLatestToast());
        assertTrue(Files.readString(SERVER_LOG.toPath()).contains("Call for user 11 from 9876543210: Vikram Singh"));

        call(TelephonyManager.EXTRA_STATE_RINGING, "9123456780");
        assertEquals("Incoming call...9123456780", ShadowToast.getTextOfLatestToast());
        // A ringing broadcast with no number only has to pass without an exception.
        call(TelephonyManager.EXTRA_STATE_RINGING, null);
    }

    @Test
    public void ringingWithoutSavedUserSendsNothing() throws Exception {
        saved("1001", null);
        // The server prints one line per caller lookup, so an unchanged log length means no
        // request reached it.
        long before = SERVER_LOG.length();

        call(TelephonyManager.EXTRA_STATE_RINGING, "+919123456780");

        // No toast was shown at all, not even the incoming-call one.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, SERVER_LOG.length());
    }
}
