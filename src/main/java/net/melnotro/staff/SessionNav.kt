/*
 * Returns the app to login when the session is gone: besides clearing the cookie and starting
 * LoginActivity as a fresh task, it toasts the exception's message and finishes the calling
 * activity.
 */
package net.melnotro.staff

import android.app.Activity
import android.content.Intent
import android.widget.Toast

object SessionNav {

    /** Clears the session and opens the login screen as a new task, so back can't return here. */
    fun relaunchToLogin(activity: Activity, e: Exception) {
        ApiSession.clearSession(activity)
        activity.startActivity(
            Intent(activity, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}
