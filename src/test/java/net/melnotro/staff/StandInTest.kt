/*
 * Base class for the flow tests. Before each test it starts a StaffApiServer on the host and port
 * of the app's configured server URL, so the app's own ApiSession calls reach it, and it stops the
 * server afterwards. Helpers log in, open the personal info screen, drive views and fake the
 * gallery and camera results. The app posts background results to the main looper, which
 * Robolectric only runs when idled, so waitUntil alternates idling and sleeping until a condition
 * holds.
 */
package net.melnotro.staff

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import net.melnotro.staff.stub.StaffApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs each test against the stand-in staff API server, started on the app's configured address. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    /**
     * Rebuilt before every test from stubs/staff.json, so each test starts with the seed record
     * and no sessions or images.
     */
    lateinit var server: StaffApiServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        val url = URL(StaffServerUrl.base(app))
        server = StaffApiServer(File("stubs/staff.json"), url.host, url.port).apply { start() }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Saves a session cookie in the app's preferences the same way the login screen would, using
     * the credentials the tests treat as valid.
     */
    fun logIn() {
        ApiSession.postJson(app, "${StaffServerUrl.staffApiBase(app)}/login",
            JSONObject().put("id", "staff01").put("password", "password123"))
    }

    /** Logs in, opens the personal info screen and waits for the profile to load. */
    fun open(): PersonalInfoActivity {
        logIn()
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        waitUntil { text(activity, R.id.etName).isNotEmpty() }
        return activity
    }

    /** Idles the main looper until the background threads' results make the condition true. */
    fun waitUntil(condition: () -> Boolean) {
        // Ten seconds in all; when they run out, check throws IllegalStateException with "timed
        // out" and the test fails.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives background threads time to post their results before the looper is
            // idled again.
            Thread.sleep(20)
        }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int) = activity.findViewById<EditText>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun image(color: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG ignores the quality value, while JPEG uses 92, which tests comparing bytes rely on.
        bitmap(color).compress(format, 92, out)
        return out.toByteArray()
    }

    fun bitmap(color: Int): Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Taps a gallery button and hands the picker's answer back, as the system would. */
    fun pickFromGallery(activity: Activity, button: Int, bytes: ByteArray) {
        click(activity, button)
        // The button id in the URI keeps each slot's stream apart. The stream is registered before
        // the result is delivered so that the screen can read it while handling the result.
        val uri = Uri.parse("content://gallery/$button")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The click must have started an activity for result, or this is null. Its intent is
        // answered with RESULT_OK and the URI as data.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Taps a camera button and hands the camera's preview bitmap back. */
    fun takePicture(activity: Activity, button: Int, picture: Bitmap) {
        click(activity, button)
        val request = shadowOf(activity).nextStartedActivityForResult
        // A camera intent without an output URI returns its thumbnail bitmap in the "data" extra,
        // which is what this imitates.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
    }

    /** Puts an image on the stand-in, as an earlier upload would have, and points the record at it. */
    fun storeOnServer(urlKey: String, bytes: ByteArray) {
        // The path depends only on the key, so a repeat call for that key replaces the image.
        // Because images holds it, a GET on the path returns it as PNG.
        val path = "/uploads/$urlKey"
        server.images[path] = "image/png" to bytes
        server.staff.put(urlKey, path)
    }
}
