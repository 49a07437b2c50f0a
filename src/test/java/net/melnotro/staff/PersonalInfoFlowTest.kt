/*
 * Tests the personal info screen against the test server: loading the profile, identity status and
 * photos; saving the profile; changing the password; and choosing, previewing and submitting the
 * three identity photos. Each test starts from StandInTest.open, then checks either the screen's
 * views and toasts or the server's stored record and images. Checks that need no request are
 * asserted right after the click, while anything that depends on a reply goes through waitUntil.
 */
package net.melnotro.staff

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PersonalInfoFlowTest : StandInTest() {

    private fun visibility(activity: PersonalInfoActivity, id: Int) = activity.findViewById<View>(id).visibility

    private fun label(activity: PersonalInfoActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun opensFilledFromServerWithItsPhotos() {
        // Only face_url points at a stored image, so only the face preview should appear, while
        // the id card preview stays hidden.
        storeOnServer("face_url", image(Color.BLUE))
        val activity = open()

        assertEquals("010-1234-5678", text(activity, R.id.etPhone))
        assertEquals("서울시 중구 세종대로 1", text(activity, R.id.etAddress))
        assertEquals("김영희", text(activity, R.id.etEmgName))
        assertEquals("배우자", text(activity, R.id.etEmgRelation))
        assertEquals("010-8765-4321", text(activity, R.id.etEmgPhone))
        assertEquals(View.GONE, visibility(activity, R.id.sectionVehicle))
        assertEquals(View.GONE, visibility(activity, R.id.tvVehicleSection))
        assertEquals("인증 상태: 미인증", label(activity, R.id.tvVerifyStatus))
        assertEquals(View.GONE, visibility(activity, R.id.tvVerifyRejectReason))
        // The preview appears in a later background step than the text fields that open already
        // waited for, so it needs its own wait.
        waitUntil { visibility(activity, R.id.ivPreviewFace) == View.VISIBLE }
        assertEquals(View.GONE, visibility(activity, R.id.ivPreviewIdCard))
    }

    @Test
    fun statusLabelAndReasonLineFollowTheRecord() {
        // Each row gives the status and reject reason put on the record, the expected status
        // label, and the expected reason line, or null when that line must stay hidden. "Rejected"
        // shows that status matching ignores case, the padded reason shows it is trimmed, and
        // approved shows a line even with an empty reason.
        val cases = listOf(
            listOf("pending", "", "인증 상태: 검토 대기중", null),
            listOf("approved", "", "인증 상태: 인증 완료", "관리자에 의해 본인인증이 승인되었습니다."),
            listOf("Rejected", " 흐린 사진 ", "인증 상태: 반려", "반려 사유: 흐린 사진"),
        )
        for ((status, reason, statusLabel, reasonLine) in cases) {
            // Both keys are among those GET /me returns, and a fresh screen is opened per row, so
            // each row is read as loaded from the server.
            server.staff.put("identity_status", status).put("identity_reject_reason", reason)
            val activity = open()
            assertEquals(statusLabel, label(activity, R.id.tvVerifyStatus))
            if (reasonLine == null) {
                assertEquals(View.GONE, visibility(activity, R.id.tvVerifyRejectReason))
            } else {
                assertEquals(View.VISIBLE, visibility(activity, R.id.tvVerifyRejectReason))
                assertEquals(reasonLine, label(activity, R.id.tvVerifyRejectReason))
            }
        }
    }

    @Test
    fun saveProfileSendsTheFormAndCloses() {
        val activity = open()
        // The name is typed with spaces around it and asserted on the server without them, so the
        // screen must trim it before the PATCH.
        type(activity, R.id.etName, " 이철수 ")
        type(activity, R.id.etEmgPhone, "010-1111-2222")
        click(activity, R.id.btnSave)

        waitUntil { activity.isFinishing }
        assertEquals("저장되었습니다.", lastToast())
        assertEquals("이철수", server.staff.getString("name"))
        assertEquals("010-1111-2222", server.staff.getString("emergency_phone"))
    }

    @Test
    fun saveProfileRefusesEmptyName() {
        val activity = open()
        // A name of spaces only counts as empty. It is refused before any request, so the button
        // stays enabled, the screen stays open and the record keeps its old name.
        type(activity, R.id.etName, "  ")
        click(activity, R.id.btnSave)

        assertEquals("이름을 입력하세요.", lastToast())
        assertTrue(activity.findViewById<View>(R.id.btnSave).isEnabled)
        assertFalse(activity.isFinishing)
        assertEquals("김민수", server.staff.getString("name"))
    }

    @Test
    fun changePasswordChangesItOnTheServerAndClearsTheFields() {
        val activity = open()
        type(activity, R.id.etCurrentPassword, "password123")
        type(activity, R.id.etNewPassword, "newpass-456")
        type(activity, R.id.etConfirmPassword, "newpass-456")
        click(activity, R.id.btnChangePassword)

        waitUntil { lastToast() == "비밀번호가 변경되었습니다." }
        // Read back from the test server's record, which changes only when its own checks pass;
        // the three fields are emptied only after that success.
        assertEquals("newpass-456", server.staff.getString("password"))
        assertEquals("", text(activity, R.id.etCurrentPassword))
        assertEquals("", text(activity, R.id.etNewPassword))
        assertEquals("", text(activity, R.id.etConfirmPassword))
    }

    @Test
    fun changePasswordRefusesBadInputAndShowsTheServersMessage() {
        val activity = open()
        fun attempt(current: String, new: String, confirm: String) {
            type(activity, R.id.etCurrentPassword, current)
            type(activity, R.id.etNewPassword, new)
            type(activity, R.id.etConfirmPassword, confirm)
            click(activity, R.id.btnChangePassword)
        }
        // A new password of one space counts as empty, and that message wins even though the
        // confirmation differs.
        attempt("password123", " ", "short")
        assertEquals("현재 비밀번호와 새 비밀번호를 입력하세요.", lastToast())
        attempt("password123", "short", "short")
        // Five characters fail the 8-character minimum on the screen, before any request.
        assertEquals("새 비밀번호는 8자 이상이어야 합니다.", lastToast())
        attempt("password123", "newpass-456", "newpass-789")
        assertEquals("새 비밀번호 확인이 일치하지 않습니다.", lastToast())

        // Only the server can check the current password, so this attempt does go out. Its 400
        // message is shown after the screen's failure prefix, the stored password is unchanged and
        // the fields keep their text.
        attempt("not-my-password", "newpass-456", "newpass-456")
        waitUntil { lastToast() == "비밀번호 변경 실패: 현재 비밀번호가 올바르지 않습니다." }
        assertEquals("password123", server.staff.getString("password"))
        assertEquals("not-my-password", text(activity, R.id.etCurrentPassword))
        assertEquals("newpass-456", text(activity, R.id.etNewPassword))
    }

    @Test
    fun galleryPicksPreviewEachSlotAndEnableSubmitOnceAllAreReady() {
        val activity = open()
        val submit = activity.findViewById<Button>(R.id.btnVerifySubmit)
        // Each gallery button is paired with the preview it fills. Submit must stay disabled until
        // the last of the three is picked, and then shows the submit label.
        val slots = listOf(
            R.id.btnIdGallery to R.id.ivPreviewIdCard,
            R.id.btnFaceGallery to R.id.ivPreviewFace,
            R.id.btnResidenceGallery to R.id.ivPreviewResidence,
        )
        for ((button, preview) in slots) {
            assertFalse(submit.isEnabled)
            pickFromGallery(activity, button, image(Color.RED))
            assertEquals(View.VISIBLE, visibility(activity, preview))
        }
        assertTrue(submit.isEnabled)
        assertEquals("본인인증 제출", submit.text.toString())
    }

    @Test
    fun cameraPictureIsPreviewedAndUploaded() {
        // Face and residence images are already on the record, so the camera shot for the id card
        // is all that submit still needs.
        storeOnServer("face_url", image(Color.BLUE))
        storeOnServer("residence_copy_url", image(Color.GREEN))
        val activity = open()
        val picture = bitmap(Color.YELLOW)
        // The camera result carries only a bitmap in the "data" extra, so the screen has to encode
        // the upload itself.
        takePicture(activity, R.id.btnIdCamera, picture)
        assertEquals(View.VISIBLE, visibility(activity, R.id.ivPreviewIdCard))
        assertEquals("주민등록증 사진 촬영됨", lastToast())

        click(activity, R.id.btnVerifySubmit)
        waitUntil { server.staff.getString("identity_status") == "pending" }
        val uploaded = server.images.getValue(server.staff.getString("id_card_url"))
        assertEquals("image/jpeg", uploaded.first)
        // The uploaded bytes must equal the same yellow bitmap compressed to JPEG by the test's
        // image helper at quality 92, so the screen's encoding has to match byte for byte.
        assertArrayEquals(image(Color.YELLOW, Bitmap.CompressFormat.JPEG), uploaded.second)
    }

    @Test
    fun submitIdentityPatchesProfileAndUploadsTheImages() {
        val activity = open()
        // Each gallery button maps to the record key that should point at its upload and to the
        // bytes that must be stored there.
        val picks = mapOf(
            R.id.btnIdGallery to ("id_card_url" to image(Color.RED)),
            R.id.btnFaceGallery to ("face_url" to image(Color.BLUE)),
            R.id.btnResidenceGallery to ("residence_copy_url" to image(Color.GREEN)),
        )
        picks.forEach { (button, pick) -> pickFromGallery(activity, button, pick.second) }
        type(activity, R.id.etAddress, "부산시 해운대구 1")
        click(activity, R.id.btnVerifySubmit)

        waitUntil { lastToast() == "본인인증이 제출되었습니다." }
        // The address typed just before submit reaches the record, so submit also sends the
        // profile, not only the photos.
        assertEquals("부산시 해운대구 1", server.staff.getString("home_address"))
        picks.values.forEach { (key, bytes) ->
            assertArrayEquals(bytes, server.images.getValue(server.staff.getString(key)).second)
        }
        assertEquals("pending", server.staff.getString("identity_status"))
        assertEquals("인증 상태: 검토 대기중", label(activity, R.id.tvVerifyStatus))
    }

    @Test
    fun submitIdentityRefusesMissingImageAndApprovedWithoutNewResidence() {
        val activity = open()
        // Only the id card is chosen, so the refusal names the face photo, the first one missing,
        // without any request.
        pickFromGallery(activity, R.id.btnIdGallery, image(Color.RED))
        click(activity, R.id.btnVerifySubmit)
        assertEquals("본인 얼굴 사진을 선택하세요.", lastToast())

        storeOnServer("id_card_url", image(Color.RED))
        storeOnServer("face_url", image(Color.BLUE))
        storeOnServer("residence_copy_url", image(Color.GREEN))
        server.staff.put("identity_status", "approved")
        val approved = open()
        val submit = approved.findViewById<Button>(R.id.btnVerifySubmit)
        assertFalse(submit.isEnabled)
        assertEquals("인증 완료", submit.text.toString())
        // performClick runs the click listener even on a disabled button, which is how the test
        // reaches the already-approved refusal; the status stays approved.
        submit.performClick()
        assertEquals("이미 본인인증이 완료되었습니다.", lastToast())
        assertEquals("approved", server.staff.getString("identity_status"))
    }

    @Test
    fun tappingAPreviewShowsItFullSize() {
        val activity = open()
        pickFromGallery(activity, R.id.btnResidenceGallery, image(Color.RED))
        click(activity, R.id.ivPreviewResidence)
        // The full-size view is a dialog, found through Robolectric's record of the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backButtonFinishesTheScreen() {
        val activity = open()
        click(activity, R.id.btnBack)
        assertTrue(activity.isFinishing)
    }
}
