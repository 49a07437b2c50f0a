/*
 * Checks the generated binding for the personal info layout under Robolectric. inflate links each
 * field to the matching view, and bind on a view tree that lacks a required id throws with that
 * id's full resource name.
 */
package net.melnotro.staff

import android.view.LayoutInflater
import android.view.ViewGroup
import net.melnotro.staff.databinding.ActivityPersonalInfoBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingTest {

    @Test
    fun inflateBindsEveryViewAndBindNamesAMissingOne() {
        val binding = ActivityPersonalInfoBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()))
        assertSame(binding.btnVehicleYes.parent, binding.sectionVehicle)
        assertEquals(R.id.etConfirmPassword, binding.etConfirmPassword.id)

        (binding.btnSave.parent as ViewGroup).removeView(binding.btnSave)
        // btnSave has just been detached from its parent, so bind finds no view with its id and
        // throws NullPointerException.
        val e = assertThrows(NullPointerException::class.java) { ActivityPersonalInfoBinding.bind(binding.root) }
        assertEquals("Missing required view with ID: net.melnotro.staff:id/btnSave", e.message)
    }
}
