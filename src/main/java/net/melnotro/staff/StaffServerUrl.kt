/*
 * Builds the server's URLs from the staff_server_url string resource; trimming every trailing
 * slash keeps the appended "/api/staff" from producing a double slash.
 */
package net.melnotro.staff

import android.content.Context

object StaffServerUrl {

    /** The staff server's base URL, from the staff_server_url setting, without a trailing slash. */
    fun base(context: Context): String = context.getString(R.string.staff_server_url).trimEnd('/')

    /** The staff API's root under the base URL. */
    fun staffApiBase(context: Context): String = "${base(context)}/api/staff"
}
