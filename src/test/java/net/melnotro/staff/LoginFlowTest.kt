/*
 * Runs the login flows against the test server from StandInTest: starting the app with no session,
 * logging in, refusing bad input, and losing the session during use. Each test drives real
 * activities through Robolectric and awaits background results with waitUntil. It then judges
 * where the app went from the next started activity and the last toast.
 */
package net.melnotro.staff

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginFlowTest : StandInTest() {

    @Test
    fun launcherWithoutSessionLandsOnLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()

        // The launcher finishing marks the hand-off. The flags then show that login was started as
        // a cleared new task, matching what SessionNav.relaunchToLogin sets.
        waitUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun loginOpensPersonalInfoFilledFromServer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etLoginId, "staff01")
        type(login, R.id.etLoginPassword, "password123")
        click(login, R.id.btnLogin)

        waitUntil { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(PersonalInfoActivity::class.java.name, next.component!!.className)
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java, next).setup().get()
        // The new screen loads its profile with the cookie saved by this login, so the name field
        // fills from the server's record.
        waitUntil { text(info, R.id.etName) == "김민수" }
    }

    @Test
    fun loginRefusesEmptyFieldAndWrongPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etLoginId, "staff01")
        // With only the id typed, the check fails before any thread starts, so the toast is there
        // at once and the button was never disabled.
        click(login, R.id.btnLogin)
        assertEquals("아이디와 비밀번호를 입력하세요.", lastToast())
        assertTrue(login.findViewById<View>(R.id.btnLogin).isEnabled)

        type(login, R.id.etLoginPassword, "wrong-password")
        click(login, R.id.btnLogin)
        // The test server answers a wrong password with 401, so ApiSession throws
        // SessionExpiredException carrying the server's message, and LoginActivity shows it after
        // its failure prefix.
        waitUntil { lastToast() == "로그인 실패: 아이디 또는 비밀번호가 올바르지 않습니다." }
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun sessionTheServerForgotLandsOnLogin() {
        val activity = open()
        // Forgetting every session makes the test server answer the save with 401, although the
        // app still holds its cookie.
        server.sessions.clear()
        click(activity, R.id.btnSave)

        waitUntil { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // That 401 removed the stored cookie, so sessionCookieHeader is back to an empty string.
        assertEquals("", ApiSession.sessionCookieHeader(app))
        assertEquals("로그인이 필요합니다.", lastToast())
    }
}
